package com.pritavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class udrawtitle extends Activity {

private Button buttonStart, buttonLove, buttonBuy;

private static final int DIALOG_RATE = 11;
private Dialog BuyDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		
		setContentView(R.layout.udrawtitle);
		
		//Check sdcard availability
		// mkdirs also creates missing parents. The album screen lists Udraw/Album.
		if(checksdcard())
		{
			 //Create Folder
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Udraw");
			// Create the storage directory if it does not exist
		       if (!mediaStorageDir.exists()){
		    	   mediaStorageDir.mkdirs();
		       }
		    //Create album
			File iconStorageDir = new File(Environment.getExternalStorageDirectory(), "Udraw/Album");
			// Create the storage directory if it does not exist
		       if (!iconStorageDir.exists()){
		    	   iconStorageDir.mkdirs();
		       }
			
		}
		else
		{
			// Without storage the folders are not created, but the screen still loads.
			Toast.makeText(this, R.string.sdcarderror_prompt, Toast.LENGTH_SHORT).show();
		}
		
		//trial
		TextView freetext = (TextView) findViewById(R.id.freetextid);
		Typeface _tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/PermanentMarker.ttf");
		freetext.setTypeface(_tf);
		freetext.setText("FREE VERSION");

			
		 buttonStart = (Button) findViewById(R.id.start_button);
		 buttonStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				//call next activity
	            Intent fingerpaintintent = new Intent(udrawtitle.this, FingerPaint.class);
	            startActivity(fingerpaintintent);
				}
			});
		 
		 buttonBuy = (Button) findViewById(R.id.buyid);
		 // BuyDialog is assigned further down in onCreate. Clicks only arrive after onCreate
		 // returns, so it is set by then.
		 buttonBuy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				//show buy dialog
					BuyDialog.show();
				}
			});
		 
		 buttonLove = (Button) findViewById(R.id.ilove_button);
		 buttonLove.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	            // Show alert
	            showDialog(DIALOG_RATE);
	            }
	        });
		 
		 //ALERT DIALOG BUY BOX
		 BuyDialog= new Dialog(this);

		   BuyDialog.setTitle(R.string.buytitle_prompt);
		   BuyDialog.setContentView(getLayoutInflater().inflate(
		   R.layout.buydialog, null));
		   
		   
		   //button view
		   ImageView googleplayimage = (ImageView)
		   BuyDialog.findViewById(R.id.buyviewbuttonid);
		   // The dialog's findViewById only finds this view because its content view was set just
		   // above.
		   googleplayimage.setOnClickListener(new View.OnClickListener() {
		   		public void onClick(View v) 
		   	   {
		   			//open in google play store
		   			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.udrawproversion")));
		   			BuyDialog.dismiss();
		   		}
		   	});
		 
	}
	
	//External Storage Check Availability Read/write
		public boolean checksdcard(){
				boolean mExternalStorageWriteable = false;
				String state = Environment.getExternalStorageState();

				// Only the mounted state counts as writeable. Shared (over USB), read-only and every
				// other state return false.
				if (Environment.MEDIA_MOUNTED.equals(state)){
				    //We can read and write the media
				    mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				    mExternalStorageWriteable = false;
				} else {
				    //Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
					mExternalStorageWriteable = false;
				}
			 return mExternalStorageWriteable;
		 }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		
		switch (id) {
		
		// showDialog calls this only the first time for an id and reuses the dialog afterwards.
		// Other ids return null.
		case DIALOG_RATE:   
			
			builder = new AlertDialog.Builder(this);
   		    DialogInterface.OnClickListener alertListener =
   			     new DialogInterface.OnClickListener() {
   			     public void onClick(DialogInterface dialog, int which) {
   					
   				  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pritavel")));
   			      dialog.cancel();  
   			 }
   			 };
   		    
   		 // The dialog is not cancelable, so back does not close it and one of the two buttons must
   		 // be pressed.
   		 builder.setMessage(R.string.lovealert_prompt)
   		 	.setCancelable(false)
   		    .setPositiveButton(R.string.lovealertyes_prompt, alertListener)
   		    .setNegativeButton(R.string.lovealertno_prompt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
   		 dialog = builder.create();
		    
			break;
			
		}
		
		return dialog;
	
	      
	}

	//--------------MENU BACK BUTTON-----------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent Event) {
    	// Back finishes, and the key is still passed to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    	}
		return super.onKeyDown(keyCode, Event);
       } 
    
    @Override
    public void onPause() {
    	
        super.onPause();
        //dismiss the buy dialog so it is not leaked
        if (BuyDialog.isShowing()) {
            BuyDialog.dismiss();
        }
        // Finishing on every pause closes this screen as soon as another activity covers it,
        // FingerPaint or the store included. It is then no longer on the back stack when they
        // close.
        finish();
    }
    
}
