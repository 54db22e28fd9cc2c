/*
 * Runs the drawing screen. It wires the toolbar buttons, a size seek bar, the options menu and a
 * set of dialogs to a FingerSurfaceView, whose FingerThread does the drawing and whose static
 * Paint objects (mPaint, bgPaint, erPaint, fgtxtPaint, bgtxtPaint) this activity edits directly.
 * The fields pencilbool, erasebool and tmptxtbool record which tool is active, and the effect,
 * colour, pattern and size handlers read them to decide which paints to change. Most dialogs are
 * built once in onCreate and only shown later, so onCreate must finish before any handler runs.
 * Camera and gallery results pass through static fields to onRestart, which loads the picture as
 * the background.
 */
package com.pritavel;

import static com.pritavel.FingerSurfaceView.bgPaint;
import static com.pritavel.FingerSurfaceView.bggraphic;
import static com.pritavel.FingerSurfaceView.bgtxtPaint;
import static com.pritavel.FingerSurfaceView.erPaint;
import static com.pritavel.FingerSurfaceView.fgtxtPaint;
import static com.pritavel.FingerSurfaceView.mCanvasHeight;
import static com.pritavel.FingerSurfaceView.mCanvasWidth;
import static com.pritavel.FingerSurfaceView.mPaint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FingerPaint extends Activity implements ColorPickerDialog.OnColorChangedListener {
    
	/**
	 * Holds the four tool buttons (pencil, eraser, zoom, text) that setButtonSelected treats as
	 * one group. The rescale, colour, undo and redo buttons are not in it, so setButtonSelected
	 * never changes their selected state.
	 */
	private ArrayList<Button> _buttons = new ArrayList<Button>();
	
	//seekbar pencil tool
	private int tmpSize = 10, tmptxtSize = 10, tmperaseSize = 10, tmpseekbarSize =10;
	/**
	 * Latest seek bar progress, read in onProgressChanged and also by the font picker, which sizes
	 * text as scale*(seekbarSize+15). The tmp* fields above keep one remembered size per tool,
	 * each starting at 10, so switching tools restores that tool's own size.
	 */
	private int seekbarSize;
	
	
	//shaders
	private BitmapShader fillBMPShader, PatternShader;
	/**
	 * The drawing surface and its render thread. The thread is fetched once in onCreate, and the
	 * drawing commands below (mode, mirror, colour, background, undo, redo, final picture) go
	 * through it.
	 */
	private FingerSurfaceView mfingersurfaceView;
    private FingerSurfaceView.FingerThread mfingerThread;
    /**
     * Mask filters built once in onCreate and shared by the effect helpers. mBlur is given to a
     * paint for blur and also to the glow paints by NeonFx, so every blurred paint points to this
     * same object.
     */
    private MaskFilter mEmboss, mBlur;
    
    //dpi
    private static float scale, lytdp = 85, paddp = 8;
    /**
     * Pixel sizes derived from the dp values above with +0.5 rounding. At density 1.5, 85 dp gives
     * (int)128.0 = 128 px for a grid cell and 8 dp gives (int)12.5 = 12 px of padding. They are
     * static and set in onCreate, before any grid adapter asks for a view.
     */
    private static int lytpix, padpix;
    
    //dialogs
    private Dialog FxDialog, FxDialogEraser, FxDialogTxt, BkgDialog, PatternsDialog, LandscapeDialog, TextDialog, BuyDialog,HelpDialog;
    /**
     * Builder for the quit confirmation. onOptionsItemSelected calls create() on it each time Quit
     * is picked, so a new AlertDialog is made on every use.
     */
    private static AlertDialog.Builder QuitDialog;
    /**
     * View inflated for the save-and-share dialog. The positive button reads the name field from
     * it, so it must be the view that dialog was built with.
     */
    private View alertDialogView;
    
    //text tool
    private String tmptxtstr;
    
    //onColorChanged
    private boolean erasebool = false, pencilbool = true;
    /**
     * Boxed flags. fgpathbool and bkgbool tell colorChanged whether the picker was opened for the
     * drawing colour or for the background, and each is cleared once used. tmptxtbool is true
     * while the text tool is active.
     */
    private Boolean fgpathbool = false, bkgbool = false, tmptxtbool = false;
	
    //Save n Share
    private FileOutputStream outputstream;
    /**
     * State for save and share. picture_Dir is only assigned when storage is writable, and it
     * keeps its last value between saves.
     */
    private File picture_File, picture_Dir;
    private EditText picture_Nameedit;
    private String picture_Name;
    /**
     * finalbitmap is the picture taken from the render thread, and picture_Bitmap is its trimmed
     * copy that gets compressed to JPEG.
     */
    private Bitmap finalbitmap, picture_Bitmap;

	//camera & gallery
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100, GALLERY_ACTIVITY_REQUEST_CODE = 99;
	/**
	 * Only this type makes getOutputMediaFile build a file; any other value gives null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Static, so these outlive this activity instance within the process. mediaFile is the picture
	 * path for the next background load, and boolCamera and boolGallery are set by
	 * onActivityResult, then consumed and reset by onRestart.
	 */
	private static File mediaFile = null;
	private static Boolean boolCamera = false, boolGallery = false;
	/**
	 * Uri of the file the camera app is asked to write to. It is null when storage is not
	 * writable, and in that case the camera is not launched.
	 */
	private Uri fileUri;
	
	//preferences
	private SharedPreferences sharedPrefs;
	/**
	 * dialogchoice gates the one-time welcome dialog, notechoice decides whether quitting shows
	 * the note dialog, and bitmapsizelimit is the size budget used by decodeThumbnail and passed
	 * to the render thread.
	 */
	private Boolean dialogchoice, notechoice;
	private int bitmapsizelimit;
	
	//dialogID
	private static final int DIALOG_TEXT_ENTRY_SAVE_SHARE = 7, DIALOG_BACK_KEY = 8, DIALOG_WELCOME = 9, DIALOG_NOTE = 10;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first. On
		// Honeycomb and later no title feature is requested.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){requestWindowFeature(Window.FEATURE_NO_TITLE);}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.drawer);
        
        AdView adView = (AdView)this.findViewById(R.id.drawerdefaultadView);
        adView.loadAd(new AdRequest());
        
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        dialogchoice = sharedPrefs.getBoolean("display_box", true);
        // The preference is stored as a string, so it is parsed here. The default "256" gives 256,
        // and a value that is not a number makes parseInt throw NumberFormatException.
        bitmapsizelimit = Integer.parseInt(sharedPrefs.getString("bitmap_size", "256"));
        notechoice = sharedPrefs.getBoolean("display_note", true);

        scale = getResources().getDisplayMetrics().density;
		// dp to px, rounded to nearest: 85 dp at density 2.0 is 170.5, which the cast turns into
		// 170.
		lytpix = (int) (lytdp * scale + 0.5f);
		padpix = (int) (paddp * scale + 0.5f);
		
		mfingersurfaceView = (FingerSurfaceView)findViewById(R.id.drawpanelid);
        mfingerThread = mfingersurfaceView.getThread();
        // The thread colour serves as the background colour: the eraser copies it and a background
        // colour pick replaces it. White is set before the size limit and pencil mode 1 are
        // applied.
        mfingerThread.setColor(Color.WHITE);
        // Shows a covering dialog for a fixed time while setup continues on this thread.
        FakeLoad();
        mfingerThread.setbmpsizelimit(bitmapsizelimit);
        mfingerThread.setmode(1);
        
        // The emboss light comes from direction (1,1,1) with ambient 0.4, specular 6 and blur
        // radius 3.5. The blur has radius 8 in NORMAL style.
        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
	    mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        // The welcome dialog shows only on the first run: the preference is switched to false
        // straight after, so later launches skip it.
        if(dialogchoice){showDialog(DIALOG_WELCOME); 
        SharedPreferences.Editor prefseditor = sharedPrefs.edit();
		prefseditor.putBoolean("display_box", false).commit();
		}
        
        BkgDialog = new Dialog(FingerPaint.this);
        BkgDialog.setTitle(R.string.dialog_prompt);
        BkgDialog.setContentView(getLayoutInflater().inflate(R.layout.backgrounddialog,null));
        final Button buttoncamera = (Button)BkgDialog.findViewById(R.id.cameraid);
        buttoncamera.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v){
    				// The camera app writes the full photo to fileUri. The result comes back to
    				// onActivityResult with CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
    				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    				// Without writable storage there is no file for the photo.
    				if (fileUri != null) startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    				else Toast.makeText(FingerPaint.this, R.string.sdcarderror_prompt, Toast.LENGTH_LONG).show();
    				BkgDialog.dismiss();
    			}
    		});
        final Button buttongallery = (Button)BkgDialog.findViewById(R.id.galleryid);
        buttongallery.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
        		// ACTION_GET_CONTENT with an image type lets the user pick a picture.
        		// onActivityResult turns the returned Uri into a file path.
        		Intent gallery_intent = new Intent();
					gallery_intent.setType("image/*");
					gallery_intent.setAction(Intent.ACTION_GET_CONTENT);
		            startActivityForResult(Intent.createChooser(gallery_intent,"Select a picture"), GALLERY_ACTIVITY_REQUEST_CODE);
				BkgDialog.dismiss();	
			}
        });
        final Button buttonsolidcolor = (Button)BkgDialog.findViewById(R.id.solidcolorid);
        buttonsolidcolor.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
        		// Marks the coming colour pick as a background colour. colorChanged reads this
        		// flag and then clears it.
        		bkgbool = true;
        		new ColorPickerDialog(FingerPaint.this, FingerPaint.this, mfingerThread.getColor()).show();    	        
				BkgDialog.dismiss();
			}
        });
        final Button buttonpattern = (Button)BkgDialog.findViewById(R.id.patternid);
        buttonpattern.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
				// Here "pattern" means a landscape picture used as the background, chosen from
				// LandscapeDialog.
				LandscapeDialog.show();
				BkgDialog.dismiss();
			}
        });

        FxDialog = new Dialog(FingerPaint.this);
        FxDialog.setTitle(R.string.fxdialogtitle0_prompt);
        FxDialog.setContentView(getLayoutInflater().inflate(R.layout.fxdialog,null));
        // Radio buttons of the pencil effect dialog. They keep their checked state between
        // openings because the dialog is built once. radioneon and radiomirrornone are also read
        // or set by the tool buttons further down.
        final RadioButton radionormal = (RadioButton)FxDialog.findViewById(R.id.normalrb);
        final RadioButton radionormalshadow = (RadioButton)FxDialog.findViewById(R.id.normalshadowrb);
        final RadioButton radioblur = (RadioButton)FxDialog.findViewById(R.id.blurrb);
        final RadioButton radioemboss = (RadioButton)FxDialog.findViewById(R.id.embossrb);
        final RadioButton radiopattern = (RadioButton)FxDialog.findViewById(R.id.patternrb);
        final RadioButton radiopatternblur = (RadioButton)FxDialog.findViewById(R.id.patternblurrb);
        final RadioButton radioneon = (RadioButton)FxDialog.findViewById(R.id.neonrb);
        final RadioButton radioarea = (RadioButton)FxDialog.findViewById(R.id.arearb);
        final RadioButton radioareapattern = (RadioButton)FxDialog.findViewById(R.id.areapattenrb);
        final RadioButton radioareablur = (RadioButton)FxDialog.findViewById(R.id.areablurrb);
        final RadioButton radioareashadow = (RadioButton)FxDialog.findViewById(R.id.areashadowrb);
        final RadioButton radioareapatternblur = (RadioButton)FxDialog.findViewById(R.id.areapatternblurrb);
        final RadioButton radiomirrornone = (RadioButton)FxDialog.findViewById(R.id.nonemirrorrb);
        final RadioButton radiomirrorhorizontal = (RadioButton)FxDialog.findViewById(R.id.mirrorhorizontalrb);
        final RadioButton radiomirrorvertical = (RadioButton)FxDialog.findViewById(R.id.mirrorverticalrb);
        final RadioButton radiomirrordiagonal = (RadioButton)FxDialog.findViewById(R.id.mirrordiagonalrb);
        final RadioButton radiomirrorhorizontalvertical = (RadioButton)FxDialog.findViewById(R.id.mirrorhorizontalverticalrb);
        final Button buttonokayfx = (Button)FxDialog.findViewById(R.id.okayfxid);
        buttonokayfx.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
        		// NormalFx runs first on every OK, so each choice starts from a plain stroke with
        		// no shader, mask, shadow or glow, and the checks below then add effects. For
        		// example, area plus blur sets FILL style and then the blur mask on top of that
        		// reset.
        		NormalFx(mPaint);
        		if(radionormal.isChecked()){
        			NormalFx(mPaint);
        			}
				if(radionormalshadow.isChecked()){
					NormalFx(mPaint);
					ShadowFx(mPaint);
					}
				if(radioblur.isChecked()){
					BlurFx(mPaint);
					}
				if(radioemboss.isChecked()){
					EmbossFx(mPaint);
					}
				if(radioneon.isChecked()){
					NeonFx(mPaint);
					}
				// The pattern choices only open the pattern grid. The shader is applied when a
				// tile is picked there, to mPaint only if the pencil is active.
				if(radiopattern.isChecked()){
					PatternsDialog.show();
					}
				if(radiopatternblur.isChecked()){
					BlurFx(mPaint);
					PatternsDialog.show();
					}
				if(radioarea.isChecked()){
					AreaFx(mPaint);
					}
				if(radioareapattern.isChecked()){
					AreaFx(mPaint);
					PatternsDialog.show();
					}
				if(radioareablur.isChecked()){
					AreaFx(mPaint);
					BlurFx(mPaint);
					}
				if(radioareashadow.isChecked()){
					AreaFx(mPaint);
					ShadowFx(mPaint);
					}
				if(radioareapatternblur.isChecked()){
					AreaFx(mPaint);
					BlurFx(mPaint);
					PatternsDialog.show();
					}
				// Mirror values passed to the render thread: 0 none, 1 horizontal, 2 vertical, 3
				// diagonal, 4 horizontal and vertical, following the radio ids.
				if(radiomirrornone.isChecked()){
					mfingerThread.setmirror(0);
					}
				if(radiomirrorhorizontal.isChecked()){
					mfingerThread.setmirror(1);
					}
				if(radiomirrorvertical.isChecked()){
					mfingerThread.setmirror(2);
					}
				if(radiomirrordiagonal.isChecked()){
					mfingerThread.setmirror(3);
					}
				if(radiomirrorhorizontalvertical.isChecked()){
					mfingerThread.setmirror(4);
					}
        		FxDialog.dismiss();
			}
        });
        final Button buttoncancelfx = (Button)FxDialog.findViewById(R.id.cancelfxid);
        buttoncancelfx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				FxDialog.dismiss();
			}
        });
        
        FxDialogEraser = new Dialog(FingerPaint.this);
        FxDialogEraser.setTitle(R.string.fxdialogtitle0_prompt);
        FxDialogEraser.setContentView(getLayoutInflater().inflate(R.layout.fxdialogeraser,null));
        final RadioButton radionormaleraser = (RadioButton)FxDialogEraser.findViewById(R.id.normaleraserrb);
        final RadioButton radioblureraser = (RadioButton)FxDialogEraser.findViewById(R.id.blureraserrb);
        final RadioButton radioareaeraser = (RadioButton)FxDialogEraser.findViewById(R.id.areaeraserrb);
        final RadioButton radioareablureraser = (RadioButton)FxDialogEraser.findViewById(R.id.areablureraserrb);
        final Button buttonokayfxeraser = (Button)FxDialogEraser.findViewById(R.id.okayfxeraserid);
        buttonokayfxeraser.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
        		// Same flow as the pencil dialog but on erPaint, with no shadow, emboss, neon or
        		// pattern choices.
        		NormalFx(erPaint);
        		if(radionormaleraser.isChecked()){
        			NormalFx(erPaint);
        			}
				if(radioblureraser.isChecked()){
					BlurFx(erPaint);
					}
				if(radioareaeraser.isChecked()){
					AreaFx(erPaint);
					}
				if(radioareablureraser.isChecked()){
					AreaFx(erPaint);
					BlurFx(erPaint);
					}
        		FxDialogEraser.dismiss();
			}
        });
        final Button buttoncancelfxeraser = (Button)FxDialogEraser.findViewById(R.id.cancelfxeraserid);
        buttoncancelfxeraser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				FxDialogEraser.dismiss();
			}
        });
        
        FxDialogTxt = new Dialog(FingerPaint.this);
        FxDialogTxt.setTitle(R.string.fxdialogtitle0_prompt);
        FxDialogTxt.setContentView(getLayoutInflater().inflate(R.layout.fxdialogtext,null));
        final RadioButton radionormaltxt = (RadioButton)FxDialogTxt.findViewById(R.id.normaltxtrb);
        final RadioButton radionormalshadowtxt = (RadioButton)FxDialogTxt.findViewById(R.id.normalshadowtxtrb);
        final RadioButton radioblurtxt = (RadioButton)FxDialogTxt.findViewById(R.id.blurtxtrb);
        final RadioButton radioembosstxt = (RadioButton)FxDialogTxt.findViewById(R.id.embosstxtrb);
        final RadioButton radiopatterntxt = (RadioButton)FxDialogTxt.findViewById(R.id.patterntxtrb);
        final RadioButton radiopatternblurtxt = (RadioButton)FxDialogTxt.findViewById(R.id.patternblurtxtrb);
        final RadioButton radioneontxt = (RadioButton)FxDialogTxt.findViewById(R.id.neontxtrb);        
        final Button buttonokayfxtxt = (Button)FxDialogTxt.findViewById(R.id.okayfxtxtid);
        buttonokayfxtxt.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
        		// For the text paint, NormalFx picks FILL_AND_STROKE style, because tmptxtbool is
        		// true whenever the menu opens this dialog.
        		NormalFx(fgtxtPaint);
        		if(radionormaltxt.isChecked()){
        			NormalFx(fgtxtPaint);
        			}
				if(radionormalshadowtxt.isChecked()){
					NormalFx(fgtxtPaint);
					ShadowFx(fgtxtPaint);
					}
				if(radioblurtxt.isChecked()){
					BlurFx(fgtxtPaint);
					}
				if(radioembosstxt.isChecked()){
					EmbossFx(fgtxtPaint);
					}
				if(radioneontxt.isChecked()){
					NeonFx(fgtxtPaint);
					}
				if(radiopatterntxt.isChecked()){
					PatternsDialog.show();
					}
				if(radiopatternblurtxt.isChecked()){
					BlurFx(fgtxtPaint);
					PatternsDialog.show();
					}
        		FxDialogTxt.dismiss();
			}
        });
        final Button buttoncancelfxtxt = (Button)FxDialogTxt.findViewById(R.id.cancelfxtxtid);
        buttoncancelfxtxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				FxDialogTxt.dismiss();
			}
        });

        PatternsDialog = new Dialog(FingerPaint.this);
        PatternsDialog.setTitle(R.string.patterntext_prompt);
        PatternsDialog.setContentView(getLayoutInflater().inflate(R.layout.gallerypatterns,null));
        GridView gridview = (GridView) PatternsDialog.findViewById(R.id.patternsgridview);
        gridview.setAdapter(new ImageAdapter(this));
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// The last tile is the "more" entry and opens the buy dialog instead of a pattern.
            	// Any other tile becomes a shader that repeats in both directions.
            	if (position == mThumbIds.length-1){
        			BuyDialog.show();
        		}
            	else{
            		PatternShader = new BitmapShader(BitmapFactory.decodeResource(getResources(), mThumbIds[position]),
   	      	      		   Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        		// The shader goes to whichever of the pencil and text tools is active. With
	        		// neither active, it is only kept in PatternShader, which the pencil button
	        		// reuses when mPaint already has a shader.
	        		if(pencilbool){mPaint.setShader(PatternShader);}
	        		if(tmptxtbool){fgtxtPaint.setShader(PatternShader);}
        		}
           	PatternsDialog.dismiss();
            }
        });

        LandscapeDialog = new Dialog(FingerPaint.this);
        LandscapeDialog.setTitle(R.string.landscapetext_prompt);
        LandscapeDialog.setContentView(getLayoutInflater().inflate(R.layout.gallerypatterns,null));
        GridView landview = (GridView) LandscapeDialog.findViewById(R.id.patternsgridview);
        landview.setAdapter(new LandAdapter(this));
        landview.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	if (position == mLandIds.length-1){
	    			BuyDialog.show();
	    		}
	        	else{
	        		// The thread colour is set to black before the landscape bitmap replaces the
	        		// background. setrescale follows, as after every background change in this
	        		// class.
	        		mfingerThread.setColor(Color.BLACK);
	        		mfingerThread.setBackground(BitmapFactory.decodeResource(getResources(), mLandIds[position]));
	        		mfingerThread.setrescale();
        		}
	        LandscapeDialog.dismiss();
            }
        });
        
        //Creating the text dialog
	    tmptxtstr = "";
	    // tmptxtstr holds the last text typed into the dialog's field. The font grid reads it to
	    // decide whether a text has been entered.
	    TextDialog = new Dialog(FingerPaint.this);
	    TextDialog.setTitle(R.string.texttext_prompt);
	    TextDialog.setContentView(getLayoutInflater().inflate(R.layout.textdialog, null));
	    EditText simpleEditText = (EditText)TextDialog.findViewById(R.id.entry_txt);
	    simpleEditText.addTextChangedListener(new TextWatcher() {
	            public void afterTextChanged(Editable s) {
	                if(!s.equals("")){
	                	tmptxtstr = s.toString();}
	        	}
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	    GridView textfontview = (GridView)TextDialog.findViewById(R.id.fontsgridview);
	    textfontview.setAdapter(new TextAdapter(this));
	    textfontview.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	// When text has been entered, a font tap sets the typeface, sizes both text
	            	// paints from the seek bar and hands the string to the render thread. Progress
	            	// 10 at density 2.0 gives 2.0*(10+15) = 50 px. With no text, a normal font
	            	// only shows a toast and leaves the dialog open.
	            	if (!tmptxtstr.equals("")){
	            		// "more" is the last font entry. It opens the buy dialog and drops back to
	            		// no tool: all tool buttons are deselected, the mode is 0 and the text
	            		// flag is off.
	            		if(mFontIds[position].equals("more")){
	            			BuyDialog.show();
	    	        		setButtonSelected(true,null);
	    	    	        mfingerThread.setmode(0);
	    	            	tmptxtbool = false;
	            		}
	            		else{
	            		Typeface _tf = Typeface.createFromAsset(getApplicationContext ().getAssets (), 
	            						"fonts/" + mFontIds[position] + ".ttf");
		    				fgtxtPaint.setTypeface(_tf);
		    				fgtxtPaint.setTextSize(scale*(seekbarSize+15));
		    				mfingerThread.setTextPath(tmptxtstr);
		    				bgtxtPaint.setTypeface(_tf);
		    				bgtxtPaint.setTextSize(scale*(seekbarSize+15));
		    				}
	                TextDialog.dismiss();}
	            	else{
	            		if(mFontIds[position].equals("more")){
	            			BuyDialog.show();
	    	        		setButtonSelected(true,null);
	    	    	        mfingerThread.setmode(0);
	    	            	tmptxtbool = false;
	    	            	TextDialog.dismiss();
	            		}
	            		else{
	            			Toast.makeText(FingerPaint.this, "Enter a text please", Toast.LENGTH_LONG).show();
	            		}
	            	}
            }
	    });
	    // Cancelling the text dialog, by back or by a touch outside, also leaves text mode and
	    // deselects every tool button.
	    TextDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	public void onCancel(DialogInterface dialog) {
	    		setButtonSelected(true,null);
		        mfingerThread.setmode(0);
            	tmptxtbool = false;
            }
	    });
	    
	    HelpDialog = new Dialog(FingerPaint.this);
	    HelpDialog.setTitle(R.string.helptitle_prompt);
	    HelpDialog.setContentView(getLayoutInflater().inflate(R.layout.helpdialog, null));
	    final ListView helplistview = (ListView)HelpDialog.findViewById(R.id.helplistid);
	    
	    // Each map is one help row. "titre" and "img" are shown in the list, while "definition"
	    // appears only in the popup opened on a tap. The image is a drawable id stored as a
	    // string, which SimpleAdapter turns back into a resource for the ImageView.
	    ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		
	    map.put("titre", getString(R.string.pencil_prompt));
	    map.put("definition", getString(R.string.pencil_definition));
	    map.put("img", String.valueOf(R.drawable.pencil));
	    listItem.add(map);
	    map = new HashMap<String, String>();
	    map.put("titre", getString(R.string.eraser_prompt));
	    map.put("definition", getString(R.string.eraser_definition));
	    map.put("img", String.valueOf(R.drawable.erase));
	    listItem.add(map);
	    map = new HashMap<String, String>();
	    map.put("titre",getString(R.string.zoom_prompt));
	    map.put("definition", getString(R.string.zoom_definition));
	    map.put("img", String.valueOf(R.drawable.zoom));
	    listItem.add(map);
	    map = new HashMap<String, String>();
	    map.put("titre", getString(R.string.color_prompt));
	    map.put("definition", getString(R.string.color_definition));
	    map.put("img", String.valueOf(R.drawable.colorchoice));
	    listItem.add(map);
	    map = new HashMap<String, String>();
	    map.put("titre", getString(R.string.fxeffect_prompt));
	    map.put("definition", getString(R.string.fxeffect_definition));
	    map.put("img", String.valueOf(R.drawable.fx));
	    listItem.add(map);
	    map = new HashMap<String, String>();
	    map.put("titre", getString(R.string.text_prompt));
	    map.put("definition", getString(R.string.text_definition));
	    map.put("img", String.valueOf(R.drawable.text));
	    listItem.add(map);
	    map = new HashMap<String, String>();
	    map.put("titre", getString(R.string.undo_prompt));
	    map.put("definition", getString(R.string.undo_definition));
	    map.put("img", String.valueOf(R.drawable.undo));
	    listItem.add(map);
	    map = new HashMap<String, String>();
	    map.put("titre", getString(R.string.redo_prompt));
	    map.put("definition", getString(R.string.redo_definition));
	    map.put("img", String.valueOf(R.drawable.redo));
	    listItem.add(map);

	    SimpleAdapter helpAdapter = new SimpleAdapter (getBaseContext(), listItem, R.layout.displayhelpitems,
		        new String[] {"img", "titre"}, new int[] {R.id.imgitemid, R.id.titreitemid});
	    helplistview.setAdapter(helpAdapter);
	    helplistview.setOnItemClickListener(new OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		        // The adapter returns the row's own map, so the title and definition come straight
		        // from it.
		        HashMap<String, String> map = (HashMap<String, String>) helplistview.getItemAtPosition(position);
		        AlertDialog.Builder adb = new AlertDialog.Builder(FingerPaint.this);
		        adb.setTitle(map.get("titre"));
		        adb.setMessage(map.get("definition"));
		        adb.setPositiveButton(getString(R.string.okay_prompt), null);
		        adb.show();
	        }
	    });
	    final Button buttonokayhelp = (Button)HelpDialog.findViewById(R.id.okayhelpid);
        buttonokayhelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				HelpDialog.cancel(); 
			}
        });
        
	    // Confirming the quit clears the drawing and the background, then deletes every .jpg
	    // directly in the app's camera folder. It then either opens the ending screen and
	    // finishes, or shows the note dialog while the note preference is still on.
	    QuitDialog = new AlertDialog.Builder(this);
        	QuitDialog.setMessage(R.string.quittext_prompt).setCancelable(false).
        	setPositiveButton(R.string.quityes_prompt, new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int id) {
	        		mfingerThread.setClean();
	            	mfingerThread.setBkgClean();
	            	//delete camera picture
	            	String tmpCamPath = Environment.getExternalStorageDirectory() + File.separator + "Udraw";
			        FilenameFilter tmpCamFilter = new FilenameFilter() {
		    			@Override
		    			public boolean accept(File dir, String name) {
		    			return name.endsWith(".jpg");
		    			}
			        };
			        File tmpCamFile = new File(tmpCamPath);
			        File[] tmpCamFiles = tmpCamFile.listFiles(tmpCamFilter);
			        if (tmpCamFiles != null) {
			        // listFiles gives null when the folder is missing or cannot be read, hence the
			        // check before deleting.
			        for (int i=0 ; i<tmpCamFiles.length ; i++) {tmpCamFiles[i].delete();}
			        }
			        //begin quit
	            	if(!notechoice){
			        	Intent final_Act = new Intent(FingerPaint.this, endingscreen.class); final_Act.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); startActivity(final_Act); finish();
			        	}
	            	else{
	            		showDialog(DIALOG_NOTE);
	            		dialog.dismiss();
	            		}
		       }
	    }).setNegativeButton(R.string.quitno_prompt, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		dialog.dismiss();
	        	}
	    });
            
        //buy
        BuyDialog = new Dialog(FingerPaint.this);
        BuyDialog.setTitle(R.string.buytitle_prompt);
        BuyDialog.setContentView(getLayoutInflater().inflate(R.layout.buydialog, null));
        final ImageView googleplayimage = (ImageView)BuyDialog.findViewById(R.id.buyviewbuttonid);
        googleplayimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Opens a market link through ACTION_VIEW. This dialog is reached from the last
				// tile of each grid and from the "more" font.
				startActivity(new Intent(Intent.ACTION_VIEW,
	        			Uri.parse("market://details?id=com.udrawproversion")));
				BuyDialog.dismiss();         			
			}
        });

        // The step buttons on each side of the seek bar change its progress by one, and the change
        // then goes through onProgressChanged just like a drag.
        final AutoRepeatButton buttonspencil = (AutoRepeatButton)findViewById(R.id.seekspencilid);
        final SeekBar seekbarpencil = (SeekBar)findViewById(R.id.seekpencilbar);
        final AutoRepeatButton buttonhpencil = (AutoRepeatButton)findViewById(R.id.seekhpencilid);
        final Button buttonpencil = (Button)findViewById(R.id.pencilid);
        final Button buttonerase = (Button)findViewById(R.id.eraseid);
        final Button buttonzoom = (Button)findViewById(R.id.zoomid);
        final Button buttonrescale = (Button)findViewById(R.id.rescaleid);
        final Button buttoncolor = (Button)findViewById(R.id.colorid);
        final Button buttontext = (Button)findViewById(R.id.textid);
        final Button buttonundo = (Button)findViewById(R.id.undoid);
        final Button buttonredo = (Button)findViewById(R.id.redoid);
        
        _buttons.add(buttonpencil);
		_buttons.add(buttonerase);
		_buttons.add(buttonzoom);
		_buttons.add(buttontext);
		// The pencil starts selected, to match mode 1 set on the thread above.
		setButtonSelected(true,buttonpencil);
		
        // One listener serves all toolbar buttons and switches on the view id. The four tool cases
        // share a shape: a tap on an unselected tool selects it alone, leaves text mode if it was
        // on, sets the thread mode and restores that tool's size on the seek bar. A tap on the
        // selected tool deselects it and sets mode 0.
        View.OnClickListener button_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        switch(v.getId()){
		        case R.id.seekspencilid:
		        	tmpseekbarSize = seekbarpencil.getProgress();
		        	// SeekBar.setProgress clamps its value to 0..max, so a step below 0 or above
		        	// the maximum leaves the bar where it is.
		        	if(tmpseekbarSize>=0){
    				seekbarpencil.setProgress(tmpseekbarSize-1);
		        }
		        	break;
		        case R.id.seekhpencilid:
		        	tmpseekbarSize = seekbarpencil.getProgress();
        			if(tmpseekbarSize<=100){
					seekbarpencil.setProgress(tmpseekbarSize+1);
        			}
		        	break;
		        case R.id.pencilid:
		        	if(!buttonpencil.isSelected()){
		        		setButtonSelected(true,buttonpencil);
		        		buttonrescale.setVisibility(View.INVISIBLE);
		    	        mfingerThread.setmode(1);	
		            	erasebool = false;
		            	pencilbool = true;
		            	// Leaving text mode puts mPaint and bgPaint back to stroke drawing at the
		            	// pencil width, and reapplies the glow if neon is still checked in the
		            	// effect dialog. For example, tmpSize 10 at density 2.0 gives a 20 px
		            	// stroke.
		            	if(tmptxtbool){
		            		tmptxtbool = false;
		                	mPaint.setTypeface(null);
		                	mPaint.setTextSize(0);
		                	mfingerThread.setTextPath(null);
		                	mPaint.setStyle(Paint.Style.STROKE);
				         	mPaint.setStrokeWidth(tmpSize*scale);
				         	mPaint.setAntiAlias(false);
		                	bgPaint.setTypeface(null);
		                	bgPaint.setTextSize(0);
		                	bgPaint.setStyle(Paint.Style.STROKE);
				         	bgPaint.setAntiAlias(false);
				         	if(radioneon.isChecked()){
				         		NeonFx(mPaint);
				         		}//fg & bg paint reset
		            	}
		            	// Restoring the pencil size fires onProgressChanged; since the value
		            	// equals tmpSize, nothing is reapplied there.
		            	seekbarpencil.setProgress(tmpSize);
		            	// If the pencil already has a shader, it is replaced by the last pattern
		            	// picked in the grid.
		            	if (mPaint.getShader()!=null){
		            		mPaint.setShader(PatternShader);
		            	}
		        	}
		        	else{buttonpencil.setSelected(false);mfingerThread.setmode(0);pencilbool = false;}
		        	break;
		        case R.id.eraseid:
		        	if(!buttonerase.isSelected()){
		        		setButtonSelected(true,buttonerase);
		        		buttonrescale.setVisibility(View.INVISIBLE);
		            	pencilbool = false;
		            	if(tmptxtbool){
		            		tmptxtbool = false;
		                	mPaint.setTypeface(null);
		                	mPaint.setTextSize(0);
		                	mfingerThread.setTextPath(null);
		                	mPaint.setStyle(Paint.Style.STROKE);
				         	mPaint.setStrokeWidth(tmpSize*scale);
				         	mPaint.setAntiAlias(false);
		                	bgPaint.setTypeface(null);
		                	bgPaint.setTextSize(0);
		                	bgPaint.setStyle(Paint.Style.STROKE);
				         	bgPaint.setAntiAlias(false);
				         	if(radioneon.isChecked()){
				         		NeonFx(mPaint);
				         		}//fg & bg paint reset
		            	}
		            	// The eraser gets its own size and always runs without mirroring. The
		            	// effect dialog's mirror radio is reset to none so it agrees with the
		            	// thread.
		            	seekbarpencil.setProgress(tmperaseSize);
		        		mfingerThread.setmode(2);
		        		erasebool = true;
		        		mfingerThread.setmirror(0);
		        		radiomirrornone.setChecked(true);
		        		// The eraser paints with the background colour. If a background picture is
		        		// loaded, it paints with that picture instead, as a repeating shader
		        		// shifted by half the canvas size: a 720x1280 canvas gives a translate of
		        		// (360, 640).
		        		erPaint.setColor(mfingerThread.getColor());
		        		if (bggraphic!=null){
		        			Matrix localmatrix = new Matrix();
	                        localmatrix.setTranslate(
	                        		mCanvasWidth/2f,
	                        		mCanvasHeight/2f);
		        			fillBMPShader = new BitmapShader(mfingerThread.getBackground(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		        			fillBMPShader.setLocalMatrix(localmatrix);
		    		        erPaint.setShader(fillBMPShader);
		    		        mfingerThread.setFinalPicture();
		    		        }
		        		else{
		        			erPaint.setShader(null);
		        			erPaint.setColor(mfingerThread.getColor());
		        			}
		        	}
		        	else{buttonerase.setSelected(false);mfingerThread.setmode(0);erasebool = false;}
		        	break;
		        case R.id.zoomid:
		        	if(!buttonzoom.isSelected()){
		        		setButtonSelected(true,buttonzoom);
		        		pencilbool = false;
		            	erasebool = false;
		        		if(tmptxtbool){
		            		tmptxtbool = false;
		                	mPaint.setTypeface(null);
		                	mPaint.setTextSize(0);
		                	mfingerThread.setTextPath(null);
		                	mPaint.setStyle(Paint.Style.STROKE);
				         	mPaint.setStrokeWidth(tmpSize*scale);
				         	mPaint.setAntiAlias(false);
		                	bgPaint.setTypeface(null);
		                	bgPaint.setTextSize(0);
		                	bgPaint.setStyle(Paint.Style.STROKE);
				         	bgPaint.setAntiAlias(false);
				         	if(radioneon.isChecked()){
				         		NeonFx(mPaint);
				         		}//fg & bg paint reset
		            	}
		        		// Zoom is mode 3 and is the only tool that shows the rescale button;
		        		// selecting any other tool hides it.
		        		mfingerThread.setmode(3);
				        buttonrescale.setVisibility(View.VISIBLE);
		        	}
		        	else{buttonzoom.setSelected(false);buttonrescale.setVisibility(View.INVISIBLE);mfingerThread.setmode(0);}
		        	break;
		        case R.id.rescaleid:
		        	mfingerThread.setrescale();
		        	break;
		        case R.id.colorid:
		        	// The colour picker starts from the pencil colour. The flag makes colorChanged
		        	// apply the result to the active pencil or text paint.
		        	fgpathbool = true;
		        	new ColorPickerDialog(FingerPaint.this, FingerPaint.this, mPaint.getColor()).show();
		        	break;
		        case R.id.textid:
		        	if(!buttontext.isSelected()){
		        		setButtonSelected(true,buttontext);
		        		buttonrescale.setVisibility(View.INVISIBLE);
		            	pencilbool = false;
		            	erasebool = false;
		            	// Text is mode 4, and like the eraser it forces mirroring off. The text
		            	// dialog opens at once, and the text flag is set right after show()
		            	// returns, before the user can pick a font.
		            	mfingerThread.setmode(4);
		            	mfingerThread.setmirror(0);
		        		radiomirrornone.setChecked(true);
		        		TextDialog.show();
		        		tmptxtbool = true;
		        		seekbarpencil.setProgress(tmptxtSize);
		        		}
		        	else{
		        		// Deselecting text restores mPaint to the pencil stroke, and mode 0 leaves
		        		// no tool active.
		        		buttontext.setSelected(false);
		        		mfingerThread.setmode(0);
		            	tmptxtbool = false;
		            	mPaint.setTypeface(null);
		            	mPaint.setTextSize(0);
		            	mfingerThread.setTextPath(null);
		            	mPaint.setStyle(Paint.Style.STROKE);
			         	mPaint.setStrokeWidth(tmpSize*scale);
			         	mPaint.setAntiAlias(false);
		        		}
		        	break;
		        case R.id.undoid:
		        	// Undo and redo are left entirely to the render thread.
		        	mfingerThread.undo();
		        	break;
		        case R.id.redoid:
		        	mfingerThread.redo();
		        	break;
		        default:
		        }
			}
		};
        buttonpencil.setOnClickListener(button_listener);
        buttonerase.setOnClickListener(button_listener);
        buttonzoom.setOnClickListener(button_listener);
        buttonrescale.setOnClickListener(button_listener);
		buttoncolor.setOnClickListener(button_listener);
		buttontext.setOnClickListener(button_listener);
        buttonundo.setOnClickListener(button_listener);
        buttonredo.setOnClickListener(button_listener);
        buttonspencil.setOnClickListener(button_listener);
        buttonhpencil.setOnClickListener(button_listener);
        
        seekbarpencil.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {}
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {}
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            // Only the paint of the active tool is resized, and only when the value differs
	            // from that tool's stored size. The pencil and eraser stroke is progress*scale.
	            // Text size is scale*(progress+15), so 20 at density 1.5 gives 52.5.
	            seekbarSize = seekbarpencil.getProgress();
	            	if(pencilbool){
	            		if(seekbarSize!=tmpSize){
	            			tmpSize=seekbarSize;
	                    	mPaint.setStrokeWidth(seekbarSize*scale);
	                    	// A glow stroke width of 0 means neon is off. While it is on, the glow
	                    	// is 12 dp wider than the stroke, as NeonFx sets it: progress 10 at
	                    	// density 2.0 gives 44 px.
	                    	if(bgPaint.getStrokeWidth()!=0){
	                    	bgPaint.setStrokeWidth((seekbarSize+12)*scale);}
	            			}
	        		}
	            	if(tmptxtbool){
	            		if(seekbarSize!=tmptxtSize){
	            			tmptxtSize=seekbarSize;
	            			fgtxtPaint.setTextSize(scale*(seekbarSize+15));
	            			// The text glow has no width; its colour 0 means neon is off.
	            			if(bgtxtPaint.getColor()!=0){
	            			bgtxtPaint.setTextSize(scale*(seekbarSize+15));}
	            			}
	            		}
	            	if(erasebool){
	    	            if(seekbarSize!=tmperaseSize){
	    	                tmperaseSize=seekbarSize;
	    	                erPaint.setStrokeWidth(seekbarSize*scale);
	    	           }
	            	}
	    }
        });
    }
	
	/**
	 * Callback from ColorPickerDialog; the flags set before the picker opened choose the target. A
	 * drawing colour goes to the active pencil or text paint, and to their glow paints only when a
	 * glow is on (colour not 0). A background colour clears the background, stores the colour on
	 * the thread and rescales. Each flag is reset after use, so a later pick is not sent to the
	 * wrong target.
	 */
	public void colorChanged(int color) {
        if(fgpathbool){
        	if(pencilbool){
        		mPaint.setColor(color);
        		if(bgPaint.getColor()!=0){bgPaint.setColor(color);}
        	}
        	if(tmptxtbool){
        		fgtxtPaint.setColor(color);
        		if(bgtxtPaint.getColor()!=0){bgtxtPaint.setColor(color);}
        	}
        	fgpathbool = false;
        }
        if(bkgbool){
        	mfingerThread.setBkgClean();
        	mfingerThread.setColor(color);
        	mfingerThread.setrescale();
        	bkgbool = false;
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menudrawer, menu);
	        return true;
	}
	
	/**
	 * Menu dispatch. Effects opens the dialog of each active tool flag, so with zoom or no tool
	 * active none is shown. Handled items return true, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case R.id.effectid:
        	if(pencilbool){
        		FxDialog.show();
        	}
        	if(erasebool){
        		FxDialogEraser.show();
        	}
        	if(tmptxtbool){
        		FxDialogTxt.show();
        	}
        	break;
        case R.id.backgroundid:
        	BkgDialog.show();
        	break;
        case R.id.clearallid:
        	mfingerThread.setClean();
        	break;
        case R.id.saveshareid:
        	// Managed dialog: showDialog builds it through onCreateDialog on first use and reuses
        	// it afterwards.
        	showDialog(DIALOG_TEXT_ENTRY_SAVE_SHARE);
        	break;
        case R.id.albumid:
    		Intent album_intent = new Intent(this,album.class);
    		FingerPaint.this.startActivity(album_intent);
    		break;
        case R.id.prefsid:
        	Intent pref_intent = new Intent(this,PrefsActivity.class);
    		FingerPaint.this.startActivity(pref_intent);
        	break;
        case R.id.helpid:
        	HelpDialog.show();
        	break;
        case R.id.quitid:
        	AlertDialog quit = QuitDialog.create();
        	quit.show();
        	break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
    /**
     * Returns true only for MEDIA_MOUNTED. Read-only media and every other state count as not
     * writable.
     */
    public static boolean checksdcard() {
        boolean mExternalStorageWriteable;
        String mEs = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(mEs)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mEs)) {
            // We can only read the media
        	mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
        	mExternalStorageWriteable = false;
        }
        return mExternalStorageWriteable;
    }
	/**
	 * Builds the managed dialogs by id for showDialog. Each is created once per activity instance
	 * and kept, so alertDialogView is inflated once and the same view is read on every save. An
	 * unknown id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
        switch(id) {
        case DIALOG_TEXT_ENTRY_SAVE_SHARE:
        	alertDialogView = LayoutInflater.from(this).inflate(R.layout.alertdialog, null);
        	((TextView)alertDialogView.findViewById(R.id.alertdialog_title)).setText(R.string.picalertdialogtext_prompt);
    		dialog = new AlertDialog.Builder(this)
        	.setView(alertDialogView)
        	.setTitle(R.string.picalertdialogtitle_prompt)
        	.setIcon(android.R.drawable.ic_dialog_alert)
        	.setCancelable(false)
        	.setPositiveButton(R.string.slockerapply_prompt, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			picture_Nameedit = (EditText)alertDialogView.findViewById(R.id.picture_name);
        			picture_Name = picture_Nameedit.getText().toString();
        			// An empty name skips saving and sharing entirely, and the dialog is simply
        			// dismissed.
        			if (picture_Name.compareTo("") != 0) {
	        			if(checksdcard()){
	        				picture_Dir = new File (Environment.getExternalStorageDirectory().getAbsolutePath(), "Udraw/Album/");
	        	        	if(!picture_Dir.exists()){picture_Dir.mkdirs();}
	        			}
		    			try {
		    				// The name becomes out_<name>.jpg, so "cat" gives out_cat.jpg.
		    				// FileOutputStream replaces any existing file with that name.
		    				picture_File = new File (picture_Dir, "out" + "_" + picture_Name + ".jpg");
		    				outputstream = new FileOutputStream(picture_File);
		    				finalbitmap = mfingerThread.getFinalPicture();
		    				mfingerThread.setFinalPicture();
		    				// The picture is cropped to its non-transparent pixels before JPEG
		    				// compression at quality 100.
		    				picture_Bitmap = Trim(finalbitmap);
		    				picture_Bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
		    				outputstream.flush();
		    				outputstream.close();
		    				if(checksdcard()){
		    					// The scan broadcast asks the media scanner to index the new file
		    					// so that gallery apps list it.
		    					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picture_File)));
		    				}
		    				//share
		    				Intent sharingIntent = new Intent(Intent.ACTION_SEND);	    				
		    				// The share intent carries the saved file as its stream, with the name
		    				// as subject and in the text.
		    				Uri screenshotUri = Uri.fromFile(picture_File);
		    				sharingIntent.setType("image/jpeg");
		    				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, picture_Name);
		    				sharingIntent.putExtra(Intent.EXTRA_TEXT, picture_Name + " made with Udraw!");
		    				sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		    				startActivity(Intent.createChooser(sharingIntent, "Share image using"));
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    				// The stream is closed on failure too, and the user is told that nothing was saved.
		    				try { if (outputstream != null) outputstream.close(); } catch (Exception x) {}
		    				Toast.makeText(FingerPaint.this, R.string.sdcarderror_prompt, Toast.LENGTH_LONG).show();
		    			}
        			}
        			dialog.dismiss();
        		}
        	})
            .setNegativeButton(R.string.slockerback_prompt, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
            		dialog.cancel();
            		}
            })
        	.create();
    		break;
        case DIALOG_BACK_KEY:
        	// Same sequence as the quit dialog in onCreate: clear the drawing and background,
        	// delete the camera .jpg files, then show the ending screen or the note dialog.
        	dialog = new AlertDialog.Builder(this)
        	.setMessage(R.string.drawbackalert_prompt).setCancelable(false)
        	.setPositiveButton(R.string.backalertyes_prompt, new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int id) {
	        		mfingerThread.setClean();
	            	mfingerThread.setBkgClean();
	            	//delete camera picture
	            	String tmpCamPath = Environment.getExternalStorageDirectory() + File.separator + "Udraw";
			        FilenameFilter tmpCamFilter = new FilenameFilter() {
		    			@Override
		    			public boolean accept(File dir, String name) {
		    			return name.endsWith(".jpg");
		    			}
			        };
			        File tmpCamFile = new File(tmpCamPath);
			        File[] tmpCamFiles = tmpCamFile.listFiles(tmpCamFilter);
			        if (tmpCamFiles != null) {
			        for (int i=0 ; i<tmpCamFiles.length ; i++) {tmpCamFiles[i].delete();}
			        }
			        //begin quit
	        		if(!notechoice){
			        	Intent final_Act = new Intent(FingerPaint.this, endingscreen.class); final_Act.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); startActivity(final_Act); finish();
			        	}
	            	else{
	            		showDialog(DIALOG_NOTE);
	            		dialog.dismiss();
	            		}
		       }
	    }).setNegativeButton(R.string.backalertno_prompt, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		dialog.dismiss();
	        	}
	    }).create();
		break;
        case DIALOG_WELCOME:
        	// Shown once from onCreate. The four welcome strings are joined with blank lines
        	// between them.
        	dialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.welcometitle_prompt)
        	.setMessage(getString(R.string.welcometextone_prompt)+"\n\n"
        			+getString(R.string.welcometexttwo_prompt)+"\n\n"
        			+getString(R.string.welcometextthree_prompt)+"\n\n"
        			+getString(R.string.welcometextfour_prompt)).setCancelable(false)
	        .setPositiveButton(R.string.welcomeletsgo_prompt, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		dialog.dismiss();
	        	}
	    }).create();
        	break;
        case DIALOG_NOTE:
        	// The note dialog always ends the activity. Only the positive answer turns the
        	// display_note preference off, so after a negative answer it appears again on the next
        	// quit.
        	dialog = new AlertDialog.Builder(this)
        	.setMessage(R.string.notealert_prompt).setCancelable(false)
        	.setPositiveButton(R.string.notealertyes_prompt, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		startActivity(new Intent(Intent.ACTION_VIEW,
		        			Uri.parse("market://details?id=com.pritavel")));
	        		SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("display_note", false);
                    editor.commit();
	        		finish();
	        	}
	    }).setNegativeButton(R.string.notealertno_prompt, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		finish();
        	}
	    }).create();
        	break;
        }

        return dialog;
    }

	/**
	 * Covers the screen with a non-cancellable dialog and closes it from a background thread after
	 * 5000 ms. Dialog.dismiss may be called from any thread, because it posts the close to the
	 * dialog's own thread.
	 */
	private void FakeLoad() {
		final Dialog progressDialog = new Dialog(FingerPaint.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    progressDialog.setContentView(getLayoutInflater().inflate(R.layout.customprogressdialog, null));
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	    final Thread timerthread = new Thread(){     
	        public void run(){
	        	try{
	        		sleep(5000);
	    		}
	        	catch (Exception e) {}
	            progressDialog.dismiss();
	        }
	    };
	    timerthread.start();
	}
	
	//Button Selected
    public void setButtonSelected(Boolean bvalue,Button _button) {
        // With bvalue true, the given button is selected and every other tool button deselected.
        // With null and true, all four are deselected, which is how the text handlers drop back to
        // no tool. With false the roles swap.
        if (_button != null){
            _button.setSelected(bvalue);
        }
        Boolean abvalue = true;
        if (bvalue){abvalue = false;}
        for(Button tmpbutton : _buttons){
            if (tmpbutton != _button){
                tmpbutton.setSelected(abvalue);
            }
        }
    }

    /**
     * Resets a paint to a plain look: FILL_AND_STROKE for text, STROKE otherwise, with no shader,
     * mask or shadow. It also turns the glow off for the active tool by setting the glow paint's
     * colour and width to 0. That 0 is the "neon off" test used by the seek bar and colorChanged.
     */
    private void NormalFx(Paint _paint){
    	if(tmptxtbool){_paint.setStyle(Style.FILL_AND_STROKE);}else{_paint.setStyle(Style.STROKE);}
        _paint.setShader(null);
        _paint.setMaskFilter(null);
		_paint.setShadowLayer(0f, 0f, 0f, 0);
        if(pencilbool){
        bgPaint.setColor(0);
        bgPaint.setStrokeWidth(0);
        }
        if(tmptxtbool){
        bgtxtPaint.setColor(0);
        bgtxtPaint.setStrokeWidth(0);
        }
        }
    
    /**
     * A radius of 0.01 gives an almost hard black shadow, offset 3 px right and 3 px down.
     */
    private void ShadowFx(Paint _paint){
    	_paint.setShadowLayer(0.01f, 3, 3, Color.BLACK);
    	}
    
    /**
     * Blur and emboss both replace any mask filter the paint had, so a paint can carry only one of
     * them at a time.
     */
    private void BlurFx(Paint _paint){
    	_paint.setMaskFilter(mBlur);
    	}
    
    private void EmbossFx(Paint _paint){
        _paint.setMaskFilter(mEmboss);
    	}

    /**
     * The glow is a second, blurred paint in the same colour. For the pencil, its width is the
     * stroke plus 12 dp, so a 20 px stroke at density 2.0 gets a 44 px glow. The text glow takes
     * only colour and blur, and the text handlers set its size.
     */
    private void NeonFx(Paint _paint){
		if(pencilbool){
		bgPaint.setColor(_paint.getColor());
    	bgPaint.setStrokeWidth(_paint.getStrokeWidth() + (12*scale));
        bgPaint.setMaskFilter(mBlur);
		}
		if(tmptxtbool){
		bgtxtPaint.setColor(_paint.getColor());
        bgtxtPaint.setMaskFilter(mBlur);
		}
    	}
    
    /**
     * FILL draws closed areas. The shadow is removed here, and the area plus shadow choice adds
     * one back afterwards.
     */
    private void AreaFx(Paint _paint){
        _paint.setStyle(Paint.Style.FILL);
		_paint.setShadowLayer(0f, 0f, 0f, 0);
    	}
    
    /**
     * Decodes a drawable at reduced size. A first pass reads only the bounds; if either side
     * exceeds half the limit, the sample size is 2 raised to round(log2(4*maxSide/limit)). With
     * limit 256, a 512 px image gives 256/2048 = 1/8, exponent 3 and sample 8, so it decodes at 64
     * px. A 200 px image gives exponent round(1.64) = 2 and sample 4.
     */
    private Bitmap decodeThumbnail(int _resindx) {
		BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), _resindx,o);
        int sampleSize=1;
        if (o.outHeight > bitmapsizelimit/2 || o.outWidth > bitmapsizelimit/2) {
            sampleSize=(int)Math.pow(2, Math.round(Math.log(bitmapsizelimit/ (4.0 * Math.max(o.outHeight, o.outWidth)))/Math.log(0.5)));
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize=sampleSize;
        return BitmapFactory.decodeResource(getResources(), _resindx,o2);
	}
        
    // Crop the bitmap to its non-transparent area, keeping a one pixel margin
    private Bitmap Trim(Bitmap original){
	     // The bounds start inverted (left = width, right = -1), and each non-transparent pixel
	     // widens them. The crop starts one pixel before the left and top edges, and the clamp
	     // keeps that start from going below 0. Content in columns 3..9 of a 10 px wide bitmap
	     // gives x from 2 and width 8, ending at 9. Content touching column 0 sets left to 1,
	     // which gives x 0 and width right+1.
	     int newleft = original.getWidth();
	     int newright = -1;
	     int newtop = original.getHeight();
	     int newbottom = -1;
	     for (int x=0;x<original.getWidth() ;x++ ) {
	         for (int y=0;y<original.getHeight();y++ ) {
	             int color = original.getPixel(x,y);
	             if (color!= Color.TRANSPARENT) {
	                 if (x < newleft) {newleft = x;}
	                 if (y < newtop) {newtop = y;}
	                 if (x > newright) {newright = x;}
	                 if (y > newbottom) {newbottom = y;}
	             }   
	         }
	     }      
	     if (newleft <= 0){newleft =1;}
	     if (newtop <= 0){newtop = 1;}
	     return Bitmap.createBitmap(original, newleft-1, newtop-1, (newright-newleft)+2, (newbottom-newtop)+2);
	}
    // Obtain the Uri to a file
    private static Uri getOutputMediaFileUri(int type){
    	// A null from getOutputMediaFile passes through as a null Uri, which the camera button
    	// checks before launching.
    	File file = getOutputMediaFile(type);
    	return file == null ? null : Uri.fromFile(file);
    }
 // Create a File for saving an image
    @SuppressLint("SimpleDateFormat")
	private static File getOutputMediaFile(int type){
    	// Builds the camera output file as Udraw/IMG_yyyyMMdd_HHmmss.jpg on external storage. Any
    	// .jpg already in that folder is deleted first, so at most one camera photo is kept there.
    	// Without writable storage mediaStorageDir stays null and there is no file.
    	File mediaStorageDir = null;
    	// file stays null when storage is not writable or the folder cannot be made.
    	File file = null;
    	if(checksdcard()){
       		mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Udraw");
    	}
    	// Create the storage directory if it does not exist
        if (mediaStorageDir != null && (mediaStorageDir.exists() || mediaStorageDir.mkdirs())) {
	        // Delete photo from previous one
	        String tmpCamPath = Environment.getExternalStorageDirectory() + File.separator + "Udraw";
	        FilenameFilter tmpCamFilter = new FilenameFilter() {
    			@Override
    			public boolean accept(File dir, String name) {
    			return name.endsWith(".jpg");
    			}
	        };
	        File tmpCamFile = new File(tmpCamPath);
	        File[] tmpCamFiles = tmpCamFile.listFiles(tmpCamFilter);
	        for (int i=0 ; i<tmpCamFiles.length ; i++) {
	        tmpCamFiles[i].delete();
	        }
	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        if (type == MEDIA_TYPE_IMAGE){
	        	if(checksdcard()){
		        	mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	        	}
		        file = mediaFile;
	        }
	        else {return null;}
	        return file;
        }
		return file;
    }
    
    /**
     * Only records the results; the background is loaded later in onRestart, when the activity
     * comes back to the foreground. A cancelled camera or gallery result leaves the flags false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
            if (resultCode == RESULT_OK){
            	// The photo is already at mediaFile, set when the camera was launched. The flag
            	// tells onRestart to use it.
            	boolCamera = true;
            	if(checksdcard()){
			        // Scan the photo
			        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
            	}
            }
        }
        else if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE){
            if (resultCode == RESULT_OK){
            	//Picture location
                Uri mImageUri = data.getData();
                //Picture columns to query
                String[] projection ={Media.DATA};
                // The cursor is positioned on its first row before the path column is read. A
                // provider with no file path (a documents or cloud picker) gives no cursor, no
                // path column or a null path, and the background then stays as it is.
                Cursor cursor = managedQuery(mImageUri, projection, null, null, null);
                int column_index = cursor == null ? -1 : cursor.getColumnIndex(Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
                boolGallery = true;
                //Movable picture
                mediaFile = new File(cursor.getString(column_index));
                }
            }
        }
    }
    
    /**
     * Runs when this activity comes back after being stopped, as after the camera or gallery.
     * Either flag loads mediaFile as the new background over a black colour, rescales, and clears
     * the flag so that a later restart does not load it again.
     */
    @Override
    public void onRestart() {
    	super.onRestart();
		if(boolCamera){
			//Backgrounds get background camera photo
			mfingerThread.setColor(Color.BLACK);
	        mfingerThread.setBackgroundCam(mediaFile.getAbsolutePath(),true);
	        mfingerThread.setrescale();
	        boolCamera = false;
        }
		if(boolGallery){
			//Backgrounds get background gallery photo
			mfingerThread.setColor(Color.BLACK);
	        mfingerThread.setBackgroundCam(mediaFile.getAbsolutePath(),true);
	        mfingerThread.setrescale();
	        boolGallery = false;
        }
    }

    /**
     * Restarts the activity with its own intent, suppressing transitions on both the finish and
     * the start.
     */
    public void reload(){
    	Intent intent = getIntent();overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);finish();overridePendingTransition(0, 0);startActivity(intent);
    	}
    
	/**
	 * Back opens the confirm dialog, and super is not called for that key, so the default back
	 * handling in onKeyDown does not run. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent KEvent) {
	   	boolean processed = false;
	   	if (keyCode ==  KeyEvent.KEYCODE_BACK) {
		    showDialog(DIALOG_BACK_KEY);
		}
		else
			processed = super.onKeyDown(keyCode, KEvent);
	   	return processed;
	}
	
	/**
	 * Dismisses each listed dialog that is open, so none is left showing over the paused activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(FxDialog.isShowing()){FxDialog.dismiss();}
		if(FxDialogEraser.isShowing()){FxDialogEraser.dismiss();}
		if(FxDialogTxt.isShowing()){FxDialogTxt.dismiss();}
		if(BkgDialog.isShowing()){BkgDialog.dismiss();}
		if(PatternsDialog.isShowing()){PatternsDialog.dismiss();}
		if(LandscapeDialog.isShowing()){LandscapeDialog.dismiss();}
		if(TextDialog.isShowing()){TextDialog.dismiss();}
		if(BuyDialog.isShowing()){BuyDialog.dismiss();}
  }

    /**
     * Pattern thumbnails. The last entry is the "more" tile that opens the buy dialog, so real
     * patterns are indices 0 to length-2.
     */
    private Integer[] mThumbIds = {
            R.drawable.pat1, R.drawable.pat2,
            R.drawable.pat3, R.drawable.pat4,
            R.drawable.pat5, R.drawable.pat6,
            R.drawable.pat7, R.drawable.pat8,
            R.drawable.pat9, R.drawable.morepattern
    };
    /**
     * Landscape backgrounds. As with the patterns, the last entry is the "more" tile and is never
     * loaded as a background.
     */
    private Integer[] mLandIds = {
    		R.drawable.bkg2, R.drawable.bkg4,
    		R.drawable.bkg5, R.drawable.bkg6,
    		R.drawable.bkg7, R.drawable.bkg8,
    		R.drawable.morepattern
    };
    /**
     * Font asset names, each loaded from fonts/<name>.ttf. "more" is a marker matched by name, not
     * a font file.
     */
    private String[] mFontIds = {
    		"3Dumb", "1942", "Airstream", "Amadeus",
    		"ArchitectsDaughter", "BlackCasper", "danielbd", 
    		"Dearest_open", "DESTROY", "more"
    };
    /**
     * Grid adapter for the pattern dialog. getItem and getItemId return constants because the
     * click handlers index mThumbIds directly by position.
     */
    public class ImageAdapter extends BaseAdapter {
    		private Context mContext;
           public ImageAdapter(Context c) {
                mContext = c;
            }
            @Override
            public int getCount() {
                return mThumbIds.length;
            }
            @Override
			public Object getItem(int position) {
                return null;
            }
            @Override
			public long getItemId(int position) {
                return 0;
            }
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView;
		        // New cells get a fixed lytpix square with padpix padding on every side. Recycled
		        // cells keep those settings and only get a new bitmap.
		        if (convertView == null) {  // if it's not recycled, initialize some attributes
		            imageView = new ImageView(mContext);
		            imageView.setLayoutParams(new GridView.LayoutParams(lytpix, lytpix));
		            imageView.setAdjustViewBounds(true);
		            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		            imageView.setPadding(padpix, padpix, padpix, padpix);
		            imageView.setBackgroundColor(0);
		        } else {
		            imageView = (ImageView) convertView;
		        }
		        // Each bind decodes the drawable again through decodeThumbnail, so thumbnails are not
		        // cached.
		        imageView.setImageBitmap(decodeThumbnail(mThumbIds[position]));
		        return imageView;	
			}
    }
    /**
     * Same layout as ImageAdapter, but over mLandIds, and it decodes each thumbnail again on every
     * bind.
     */
    public class LandAdapter extends BaseAdapter {
		private Context mContext;
       public LandAdapter(Context c) {
            mContext = c;
        }
        @Override
        public int getCount() {
            return mLandIds.length;
        }
        @Override
		public Object getItem(int position) {
            return null;
        }
        @Override
		public long getItemId(int position) {
            return 0;
        }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
	        if (convertView == null) {  // if it's not recycled, initialize some attributes
	            imageView = new ImageView(mContext);
	            imageView.setLayoutParams(new GridView.LayoutParams(lytpix, lytpix));
	            imageView.setAdjustViewBounds(true);
	            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	            imageView.setPadding(padpix, padpix, padpix, padpix);
	            imageView.setBackgroundColor(0);
	        } else {
	            imageView = (ImageView) convertView;
	        }
	        imageView.setImageBitmap(decodeThumbnail(mLandIds[position]));
	        return imageView;	
		}
    }
    
    /**
     * Font grid: cells are lytpix wide and lytpix/1.5 high, so 170 x 113 px at density 2.0. The
     * "more" entry is drawn as a coloured MORE tile. Every other cell shows a sample in its own
     * font, loaded from the assets on each bind.
     */
    public class TextAdapter extends BaseAdapter {
		private Context mContext;
       public TextAdapter(Context c) {
            mContext = c;
        }
        @Override
        public int getCount() {
            return mFontIds.length;
        }
        @Override
		public Object getItem(int position) {
            return null;
        }
        @Override
		public long getItemId(int position) {
            return 0;
        }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt;
	        if (convertView == null) {  // if it's not recycled, initialize some attributes
	            txt = new TextView(mContext);
	            txt.setLayoutParams(new GridView.LayoutParams(lytpix, (int) (lytpix/1.5f)));
	            txt.setPadding(padpix, padpix, padpix, padpix);
	            txt.setBackgroundColor(Color.WHITE);
	        } else {
	            txt = (TextView) convertView;
	        }
	        // Both branches set the text, size, typeface, text colour and background. A recycled
	        // cell that once showed MORE therefore does not keep its colours when reused for a
	        // font.
	        if (mFontIds[position].equals("more")) {
	        	txt.setText("MORE");
	        	txt.setTextSize(20);
	        	txt.setTypeface(Typeface.DEFAULT_BOLD);
	        	txt.setTextColor(Color.WHITE);
	        	txt.setBackgroundColor(0xFF00ADC2);
	        }
	        else {
	        	Typeface _tf = Typeface.createFromAsset(getApplicationContext ().getAssets (), 
						"fonts/" + mFontIds[position] + ".ttf");
	        	txt.setText("Ag");
	        	txt.setTypeface(_tf);
	        	txt.setTextSize(30);
	        	txt.setTextColor(Color.BLACK);
	        	txt.setBackgroundColor(0);
	        }
	        return txt;	
		}
    }
}
