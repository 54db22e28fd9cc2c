/*
 * Shows the images saved under Udraw/Album on external storage as a horizontal gallery of
 * thumbnails, with the tapped image shown full size above it. ReadSDCard builds the path list and,
 * in the same pass, the tFileDate list that the date picker searches; onCreate fills both. Tapping
 * a thumbnail sets imageInSD and bitmapview, and the wallpaper and share menu items act on that
 * last tapped image. The date item seeds year, month and day and opens the date dialog. The
 * dialog's listener compares the chosen day with the file dates and moves the gallery selection.
 */
package com.pritavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class album extends Activity {

	private Gallery gallery;
	/**
	 * Path of the last tapped image; it stays null until a thumbnail is tapped, and the share item
	 * reads it.
	 */
	private String imageInSD=null;
	/**
	 * Scratch value for the date search: the last distance in milliseconds between the chosen date
	 * and a file date.
	 */
	private long dday;
	/**
	 * Gallery index chosen by the date search; being a field, it keeps the previous search's index
	 * when no file beats the new bound.
	 */
	private int tmpSelection;

	/**
	 * Date the picker dialog is built with; month is zero-based, as in Calendar and DatePicker.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * File modification dates, kept index for index with the path list that ReadSDCard returns.
	 */
	private List<Date> tFileDate;
	
	/**
	 * Full-size bitmap of the last tapped image; the wallpaper item checks it for null before use.
	 */
	private Bitmap bitmapview=null;
	
	//LAYOUT params
	private static float lytdpw=150; //in dp
	private static float lytdph=100;
	private static float scale;
	/**
	 * Thumbnail size in pixels, computed in onCreate from the dp values; the adapter reads these
	 * when it builds item views.
	 */
	private static int lytpixw;
	private static int lytpixh;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        //Fullscreen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.customalbum);
        
       //Density factor: convert thumbnail size from dp to pixels
        scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 2.0, 150 dp gives
        // 300.5, which becomes 300, and 100 dp gives 200.
        lytpixw = (int) (lytdpw * scale + 0.5f);
        lytpixh = (int) (lytdph * scale + 0.5f);
        
 
       final ImageView imageView = (ImageView) findViewById(R.id.imageview);
       gallery = (Gallery) findViewById(R.id.gallerybgcam);
	   // SD is final so the click listener can index into the same list the adapter shows, making
	   // a click position map straight to a path.
	   final List<String> SD = ReadSDCard();
	   gallery.setAdapter(new ImageAdapter(album.this, SD));
	   
	   tmpSelection=0;
	   dday=0;
        
	   //Listener for Gallery selection
       gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				imageInSD=SD.get(position);
				   // Get selected image
				   BitmapFactory.Options bgopts = new BitmapFactory.Options();
				   // Sample size 1 decodes at full resolution, unlike the quarter-size thumbnails;
				   // this bitmap is also the one the wallpaper item sets.
				   bgopts.inSampleSize = 1;
				   bitmapview = BitmapFactory.decodeFile(imageInSD,bgopts);
				   imageView.setImageBitmap(bitmapview);
			}
        });
    }
	
	//----------------------Read SDCard Directory
	private List<String> ReadSDCard() {
		
		List<String> tFileList = new ArrayList<String>();
		// The date list is recreated here, so each call replaces the dates the date picker
		// searches.
		tFileDate = new ArrayList<Date>();

		File f = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Udraw/Album/");

        // listFiles gives null when the folder is missing or unreadable; the empty list then
        // yields an empty gallery and an empty date list.
        File[] files = f.listFiles();
        if (files == null)
        {
        	return tFileList;
        }
       
        // Walks the array from its last entry to its first, so paths are listed in the reverse of
        // the order listFiles returned them.
        for (int i=files.length-1; i >= 0; i--)
        {
        	File file = new File(files[i].getAbsolutePath());
        	long lastModifiedTimestamp = file.lastModified();
            Date fdate = new Date(lastModifiedTimestamp);
            String curFile = file.getPath(); 
            // Text after the last dot, lowercased, so out_1.PNG gives png; a path with no dot
            // yields the whole path, which matches none of the extensions.
            String ext = curFile.substring(curFile.lastIndexOf(".") + 1,
            		curFile.length()).toLowerCase();

            if (  ext.equals("jpg") || ext.equals("gif") || ext.equals("png"))
            {
            	//only show names starting with out
            	if(curFile.substring(curFile.lastIndexOf("/") + 1,
                		curFile.lastIndexOf("/") + 4).equals("out"))
				    	{
			            	// Only files like /…/Album/out_cat.png reach here, with a listed
			            	// extension and a name beginning with out; path and date are added
			            	// together so both lists stay aligned.
			            	tFileList.add(file.getAbsolutePath());
			            	tFileDate.add(fdate);
				    	}
            }
        }
        
		
		return tFileList;
	}

	
	//----------------------Gallery Adapter
	public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * The same list the activity's click listener reads, so a position here is a position
         * there.
         */
        private List<String> FileList;
        int mGalleryItemBackground;

        public ImageAdapter(Context context, List<String> fList){
                mContext = context;
                FileList = fList;
                // This reads the theme's galleryItemBackground. getResourceId gives 0 when
                // it is unset, which leaves items with no background. The TypedArray is recycled
                // after use.
                TypedArray typedArray = obtainStyledAttributes(R.styleable.Theme);
                mGalleryItemBackground = typedArray.getResourceId(R.styleable.Theme_android_galleryItemBackground, 0);
                typedArray.recycle();
        }

        public int getCount() {
                return FileList.size();
        }

        public Object getItem(int position) {
                // Returns the position itself, not the path.
                return position;
        }

        public long getItemId(int position) {
                return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView;
            // A new view gets its size, scaling and background once; a recycled view already
            // carries them and only receives a new bitmap.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new Gallery.LayoutParams(lytpixw, lytpixh));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundResource(mGalleryItemBackground);
            } else {
                imageView = (ImageView) convertView;
            }
            
          //GalleryBitmap
            BitmapFactory.Options bgopts = new BitmapFactory.Options();
   		    // Sample size 4 keeps one pixel in four along each side, so a 1200x800 file decodes to
   		    // 300x200, which FIT_XY then stretches to the thumbnail size.
   		    bgopts.inSampleSize = 4;
   		    
   		    // The file is decoded again on each call, recycled views included.
   		    Bitmap bm = BitmapFactory.decodeFile(FileList.get(position), bgopts);
            
            imageView.setImageBitmap(bm);
            
            return imageView;
        }
       }
	

	//-------------------Options Menu-------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menugallery, menu);
	    return true;
	}

	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.dateid:

	            // Seeds the dialog with today's date; onCreateDialog reads these fields.
	            final Calendar cal = Calendar.getInstance();
	            year = cal.get(Calendar.YEAR);
	            month = cal.get(Calendar.MONTH);
	            day = cal.get(Calendar.DAY_OF_MONTH);
	            // Activity calls onCreateDialog only the first time this id is shown and reuses
	            // that dialog on later shows.
	            showDialog(DATE_DIALOG_ID);
	        
	        return true;
	        // Moves the gallery back to its first item; the full-size image, bitmapview and
	        // imageInSD stay as they were.
	        case R.id.undateid:
	            
	        	//resetgallery	
	        	gallery.setSelection(0);
	        
	       return true;
	       
	        case R.id.wallpaperid:
 
	        	// bitmapview is set only by tapping a thumbnail, so until then this item shows a
	        	// toast instead of the prompt.
	        	if (bitmapview!=null)
	        	{
		        	new AlertDialog.Builder(this)
						.setMessage(R.string.wallpapertext_prompt)
							.setCancelable(false)
								.setPositiveButton(R.string.backalertyes_prompt, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
							           
										
										//WallPaper setting
									   WallpaperManager myWallpaperManager = WallpaperManager.getInstance(album.this);
									   try {
				                             // Uses the full-resolution bitmap decoded on tap; an
				                             // IOException is reported by toast, and the dialog is
				                             // dismissed either way.
				                             myWallpaperManager.setBitmap(bitmapview);
				                             Toast.makeText(album.this, "Wallpaper changed!)", Toast.LENGTH_LONG).show();
				                   	    } catch (IOException e) {
				                   	    	Toast.makeText(album.this, "Error setting wallpaper!", Toast.LENGTH_LONG).show();
				                   	    	e.printStackTrace();
				                   	    }
									    dialog.dismiss();
									}
								})
									.setNegativeButton(R.string.backalertno_prompt, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
									.show();
	        	}
	        	else
	        	{
	        		Toast.makeText(this, "Please choose an image first", Toast.LENGTH_LONG).show();
	        	}
	        
	       return true;
	       
	        case R.id.shareid:
	        	
	        	// Any exception thrown while building or starting the intent is caught and
	        	// printed, and the item still reports that it was handled.
	        	try {
                    File picture_File = new File(imageInSD);
                    
                    // Create Intent
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    // Set Attachment
                    Uri screenshotUri = Uri.fromFile(picture_File);
                    
                    //Title of Image based on File Path
                	String picture_Name =imageInSD.substring(imageInSD.lastIndexOf("_") + 1,
                    		imageInSD.length()).toLowerCase();
                	
                    // Set Type
                    sharingIntent.setType("image/jpeg");
                   
                    // Add data to the intent, the receiving app will decide what to do with it.
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, picture_Name);
                    
                    // picture_Name is the text after the last underscore in the path, lowercased,
                    // so out_Cat.png becomes cat.png; it serves as both the subject and the start
                    // of this text.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, picture_Name + " made with Udraw!");
                    // The stream extra carries a file Uri built straight from the stored path.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    
                    //Start Activity
                    startActivity(Intent.createChooser(sharingIntent, "Share image using"));
                    
                } catch (Exception e) {
                	e.printStackTrace();
                }
                
	            
	        
	       return true;
	       
	       
	       
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	//------------------Date Dialog-----------
static final int DATE_DIALOG_ID = 1;

	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            // Built from the year, month and day fields as they are when the dialog is first
            // created.
            return new DatePickerDialog(this, dateListener, year, month, day);
        }
        // Any other id gets no dialog.
        return null;
    }
 
	
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
    	
        public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
            year = yr;
            month = monthOfYear;
            day = dayOfMonth;
            // new Date() keeps the current time of day; only the year, month and day are replaced,
            // and setYear takes the year minus 1900.
            Date tDate = new Date();
            tDate.setYear(yr - 1900);
            tDate.setMonth(monthOfYear);
            tDate.setDate(dayOfMonth);
            
            // The search bound starts at the chosen date's millisecond value.
            long tmpdday = tDate.getTime();
            
            //select the image whose date is closest to the chosen date
            if(!tFileDate.isEmpty())
			{
				for(int s=0; s<tFileDate.size(); s++)
				{
					dday = Math.abs(tDate.getTime() - tFileDate.get(s).getTime());
					// A file replaces the index when its distance is below the current bound, and
					// that distance becomes the new bound: with files 3 days and then 1 day away,
					// the bound drops to 3 days, then to 1, leaving the second index.
					if(dday<tmpdday)
					  {
						//change element
						tmpSelection=s;
						tmpdday=dday;
					  }
				}
			}	
            
           //reset Gallery
            gallery.setSelection(tmpSelection);
            
           }
    };
    
  //--------------MENU BACK BUTTON-----------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent Event) {
    	// Back finishes the activity, and the key event still goes on to the base class.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		//back to title
    		finish();
    	}
		return super.onKeyDown(keyCode, Event);
       } 

}
