/*
 * Gives drawing tests a freshly built FingerPaint activity, its drawing panel and render thread
 * before each test. The shared drawing state is reset through ScreenHost.freshDrawing, so nothing
 * drawn in an earlier test carries over. After each test the surface is destroyed, which stops the
 * render thread.
 */
package com.pritavel;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The drawing screen opened for each test on a fresh drawing, with the host's surface
 * (ScreenHost); subclasses carry @GraphicsMode(NATIVE) and @Config(shadows = ScreenHost.class).
 */
public abstract class DrawingTestBase {

	static final int WHITE = Color.WHITE;
	ActivityController<FingerPaint> controller;
	FingerPaint paint;
	FingerSurfaceView surface;
	FingerSurfaceView.FingerThread thread;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(FingerPaint.class).setup();
		paint = controller.get();
		surface = (FingerSurfaceView) paint.findViewById(R.id.drawpanelid);
		// The reset comes after setup because the panel and its thread exist only once the
		// activity has been created.
		thread = ScreenHost.freshDrawing(paint);
	}

	@After
	public void close() {
		ScreenHost.hide(paint);
	}

	/** A pixel of the picture the app exports, drawn at the current zoom and pan. */
	int pixel(int x, int y) {
		return thread.getFinalPicture().getPixel(x, y);
	}
}
