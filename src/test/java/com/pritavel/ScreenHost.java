/*
 * Replaces SurfaceView under Robolectric so that FingerSurfaceView's render thread draws into an
 * in-memory bitmap. getHolder returns a holder whose lockCanvas wraps that bitmap, and show and
 * hide drive the holder's callbacks. show must run before any drawing is expected, because
 * lockCanvas gives null until then; hide ends each test. The static helpers make touch strokes,
 * taps, dialog presses and colour picks, read shared intents and write image files for several
 * test classes.
 */
package com.pritavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's screen for FingerSurfaceView: its holder hands out a canvas on a bitmap, and
 * show/hide call the holder's callbacks as the system does. Also the user's touches and taps that
 * several test classes share.
 */
@Implements(SurfaceView.class)
public class ScreenHost extends ShadowSurfaceView {

	/**
	 * Null until show, so the render thread gets no canvas before then.
	 */
	private Bitmap screen;
	/**
	 * FakeSurfaceHolder keeps the registered callbacks; only lockCanvas is replaced.
	 */
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Each lock gets a new Canvas on the same bitmap, so every frame lands in screen.
			return screen == null ? null : new Canvas(screen);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * The drawing's state is static and outlives an activity: this starts a test on it as a new
	 * process would, with an empty, unzoomed, unmirrored drawing whose paints the first frame makes.
	 */
	static FingerSurfaceView.FingerThread freshDrawing(FingerPaint activity) {
		FingerSurfaceView.FingerThread thread = ((FingerSurfaceView) activity.findViewById(R.id.drawpanelid)).getThread();
		// Clears the drawing and its background, resets zoom and mirroring, and drops any text
		// path, because this state otherwise carries over from earlier tests.
		thread.setClean();
		thread.setBkgClean();
		thread.setrescale();
		thread.setmirror(0);
		thread.setTextPath(null);
		// The static flag is cleared directly, since an earlier activity in the same process
		// leaves it set.
		ReflectionHelpers.setStaticField(FingerSurfaceView.class, "firstCreated", false);
		return thread;
	}

	/** Creates and sizes the surface, then waits until the render thread has drawn a frame. */
	static void show(FingerPaint activity, int width, int height) {
		FingerSurfaceView view = (FingerSurfaceView) activity.findViewById(R.id.drawpanelid);
		ScreenHost host = Shadow.extract(view);
		// A new ARGB_8888 bitmap is fully transparent, which the wait below relies on.
		host.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : host.holder.getCallbacks()) {
			callback.surfaceCreated(host.holder);
		}
		// Sizing follows creation, the order in which the system calls these callbacks.
		host.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		// Polls the centre pixel until it has any alpha, meaning the render thread has drawn
		// there. yield lets that thread run, and the test fails after ten seconds instead of
		// hanging.
		long end = System.currentTimeMillis() + 10000;
		while (Color.alpha(host.screen.getPixel(width / 2, height / 2)) == 0) {
			if (System.currentTimeMillis() > end) {
				fail("the render thread drew no frame");
			}
			Thread.yield();
		}
	}

	/** Destroys the surface, which stops the render thread. */
	static void hide(FingerPaint activity) {
		ScreenHost host = Shadow.extract(activity.findViewById(R.id.drawpanelid));
		// The screen bitmap stays set, so a later show replaces it with a new one.
		for (SurfaceHolder.Callback callback : host.holder.getCallbacks()) {
			callback.surfaceDestroyed(host.holder);
		}
	}

	/** A one-finger stroke: down on x0, y0, moving through x1, y1, ..., up on the last point. */
	static void stroke(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		// The loop runs one step past the last pair. For four coordinates, i takes 0, 2 and 4,
		// giving DOWN at x0,y0, MOVE at x1,y1 and UP. at is clamped to the last pair, so UP
		// repeats the last point; with a single pair, DOWN is followed directly by UP.
		for (int i = 0; i <= xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int at = Math.min(i, xy.length - 2);
			// Event times advance by i milliseconds from the shared down time, so the events keep
			// their order.
			MotionEvent event = MotionEvent.obtain(down, down + i, action, xy[at], xy[at + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Every view of the given type under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first, with a parent listed before its children.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Taps the cell at position of a grid or list. */
	static void tapItem(AdapterView<?> grid, int position) {
		// A new cell view is built for the click rather than the one on screen.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	/** Presses a dialog button; the dialog hands the press on through the main looper. */
	static void press(AlertDialog dialog, int button) {
		// Idling runs the messages the click posted, so the dialog's listener has run by the time
		// this returns.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the colour picker that is showing to rgb and confirms it. */
	static void pickColour(int rgb) {
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		// The first three seek bars are taken as red, green and blue, and the first button as the
		// one that confirms.
		List<SeekBar> bars = views(picker.getWindow().getDecorView(), SeekBar.class);
		bars.get(0).setProgress(Color.red(rgb));
		bars.get(1).setProgress(Color.green(rgb));
		bars.get(2).setProgress(Color.blue(rgb));
		views(picker.getWindow().getDecorView(), Button.class).get(0).performClick();
		assertFalse(picker.isShowing());
	}

	/** The share intent inside the chooser that activity started last. */
	static Intent shared(Activity activity) {
		// Robolectric removes the intent from the started queue when it is read, so each call sees
		// the next one.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Writes a blank picture, a JPEG or else a PNG by the file's name, as the camera or a save would. */
	static void writeImage(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Names ending in jpg give JPEG and all others PNG; the quality of 90 matters only for
		// JPEG.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
				file.getName().endsWith("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		out.close();
	}
}
