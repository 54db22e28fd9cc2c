/*
 * Shows the endingscreen layout full screen with no title bar; the title request has to come
 * before setContentView. Back finishes it, and the key is still passed on to the default handling.
 */
package com.pritavel;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shown after the user quits the drawing screen. Back closes it.
 */
public class endingscreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.endingscreen);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent Event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, Event);
	}
}
