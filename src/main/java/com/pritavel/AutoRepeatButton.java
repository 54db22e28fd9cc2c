/*
 * Repeats clicks while held, using one runnable that runs performClick and reposts itself on the
 * view's own queue. Touch down schedules the first run, and release or cancel removes it. Every
 * event still reaches the normal Button handling, so a short tap clicks once through the usual
 * path.
 */
package com.pritavel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that repeats its click while it is held down: the first repeat comes after
 * INITIAL_DELAY, then one every REPEAT_INTERVAL until it is released. A plain tap clicks once.
 */
public class AutoRepeatButton extends Button {

	private static final long INITIAL_DELAY = 400, REPEAT_INTERVAL = 100;

	private final Runnable repeatClick = new Runnable() {
		public void run() {
			performClick();
			postDelayed(this, REPEAT_INTERVAL);
		}
	};

	public AutoRepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Drops any pending repeat first, so two downs in a row never leave two chains
			// running.
			removeCallbacks(repeatClick);
			postDelayed(repeatClick, INITIAL_DELAY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(repeatClick);
			break;
		}
		return super.onTouchEvent(event);
	}
}
