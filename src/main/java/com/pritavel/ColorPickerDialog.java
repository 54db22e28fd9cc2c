/*
 * Builds its whole view in code inside onCreate. Three 0–255 seek bars are seeded from the red,
 * green and blue parts of the initial colour, and one shared listener recolours the swatch from
 * all three bars on any change. OK reads the bars the same way, reports once and dismisses.
 * Color.rgb always gives an opaque colour, so any alpha in the initial colour is dropped.
 */
package com.pritavel;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * Colour picker: a swatch of the colour so far above a red, a green and a blue bar, each from 0
 * to 255, starting on the given colour. OK hands the chosen colour to the listener once and
 * closes the dialog. The view is made in code.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.color_prompt);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// Splits the colour into channels: 0xFF3366CC gives {0x33, 0x66, 0xCC}, one start value
		// per bar.
		int[] start = {Color.red(mInitialColor), Color.green(mInitialColor), Color.blue(mInitialColor)};
		final View swatch = new View(getContext());
		swatch.setBackgroundColor(Color.rgb(start[0], start[1], start[2]));
		// The swatch is 60 dp tall in pixels; at density 2 that is 120 px, truncated by the cast.
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (60 * getContext().getResources().getDisplayMetrics().density));
		final SeekBar[] bars = new SeekBar[3];
		int[] tints = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(getContext());
			bars[i].setProgressTintList(ColorStateList.valueOf(tints[i]));
			// setMax comes before setProgress so that a start value above the default maximum is
			// not clamped.
			bars[i].setMax(255);
			bars[i].setProgress(start[i]);
			layout.addView(bars[i]);
		}
		OnSeekBarChangeListener update = new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				swatch.setBackgroundColor(Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress()));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
		// Listeners are attached after the bars are seeded, so seeding fires no update; the swatch
		// was coloured above.
		for (SeekBar bar : bars) {
			bar.setOnSeekBarChangeListener(update);
		}
		Button okay = new Button(getContext());
		okay.setText(R.string.okay_prompt);
		okay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the bars, not stored values, so the reported colour always matches the
				// swatch.
				mListener.colorChanged(Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress()));
				dismiss();
			}
		});
		layout.addView(okay);
		setContentView(layout);
	}
}
