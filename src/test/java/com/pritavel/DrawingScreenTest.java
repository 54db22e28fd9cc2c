/*
 * Drives the tool bar of the drawing screen with clicks and dispatched touches. Results are read
 * from the static paints in FingerSurfaceView, from the drawing thread's state and from rendered
 * pixels. The activity, surface, thread and pixel come from DrawingTestBase, and ScreenHost sizes
 * the surface and plays strokes through its points. Timed behaviour is checked by sleeping or by
 * advancing the main looper before the results are read.
 */
package com.pritavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.google.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The drawing screen's tool bar, driven by clicks and touches; the surface is the host's (ScreenHost). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenHost.class, qualifiers = "xhdpi")
public class DrawingScreenTest extends DrawingTestBase {

	private void click(int id) {
		paint.findViewById(id).performClick();
	}

	/**
	 * The one size bar; it holds the width of whichever tool is active.
	 */
	private SeekBar bar() {
		return (SeekBar) paint.findViewById(R.id.seekpencilbar);
	}

	@Test
	public void opensWithLoadingDialogForFiveSecondsWelcomeOnFirstLaunchAndBanner() throws Exception {
		// The loading dialog is the first one shown; the welcome AlertDialog comes after it.
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertNotNull(loading.findViewById(R.id.loadingtxtid));
		assertTrue(loading.isShowing());
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(paint.getString(R.string.welcometitle_prompt), shadowOf(welcome).getTitle());
		assertTrue(paint.findViewById(R.id.drawerdefaultadView).getTag() instanceof AdRequest);

		// Real sleeps each followed by an idle: at 4 s the dialog is still up and at 5.5 s it is
		// gone, which brackets a five-second dismissal.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loading.isShowing());
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());

		// A second screen built in the same run shows no new welcome, so it appears on the first
		// launch only.
		Robolectric.buildActivity(FingerPaint.class).setup();
		assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pencilStrokeIsDrawnInTheStrokeColourAndTheBarSetsItsWidth() {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 40, 100, 100, 100, 160, 100);
		assertEquals(FingerSurfaceView.mPaint.getColor(), pixel(100, 100));
		assertEquals(WHITE, pixel(100, 60));

		bar().setProgress(30);
		// The stroke width is twice the bar value: 30 gives 60.
		assertEquals(60f, FingerSurfaceView.mPaint.getStrokeWidth(), 0f);
		click(R.id.seekspencilid);
		// The minus button steps the bar down one, so 29 gives 58; plus steps back to 30 and 60.
		assertEquals(29, bar().getProgress());
		assertEquals(58f, FingerSurfaceView.mPaint.getStrokeWidth(), 0f);
		click(R.id.seekhpencilid);
		assertEquals(60f, FingerSurfaceView.mPaint.getStrokeWidth(), 0f);
	}

	@Test
	public void holdingPlusRepeatsAndATapStepsOnce() {
		View plus = paint.findViewById(R.id.seekhpencilid);
		int start = bar().getProgress();
		long down = SystemClock.uptimeMillis();
		plus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Held for one second. With a 400 ms first delay and 100 ms repeats, as AutoRepeatButton
		// uses, that allows up to seven repeats; more than one step proves repetition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		plus.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		int held = bar().getProgress();
		assertTrue("held + gave " + (held - start), held - start > 1);

		down = SystemClock.uptimeMillis();
		plus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Up after 50 ms removes the pending repeat well before 400 ms, so the extra second adds
		// nothing and the tap gives exactly one step.
		plus.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(held + 1, bar().getProgress());
	}

	@Test
	public void eraserStrokesInTheBackgroundAndKeepsItsOwnSize() {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 40, 100, 160, 100);
		click(R.id.eraseid);
		// On a plain background the eraser paints in the background colour with no shader.
		assertEquals(thread.getColor(), FingerSurfaceView.erPaint.getColor());
		assertNull(FingerSurfaceView.erPaint.getShader());
		ScreenHost.stroke(surface, 40, 100, 160, 100);
		assertEquals(WHITE, pixel(100, 100));

		bar().setProgress(5);
		// The eraser width also doubles the bar value: 5 gives 10.
		assertEquals(10f, FingerSurfaceView.erPaint.getStrokeWidth(), 0f);
		click(R.id.pencilid);
		bar().setProgress(30);
		click(R.id.eraseid);
		// Each tool keeps its own bar value: switching back restores 5 for the eraser and 30 for
		// the pencil.
		assertEquals(5, bar().getProgress());
		click(R.id.pencilid);
		assertEquals(30, bar().getProgress());

		// With a background picture the eraser paints with that picture.
		thread.setBackground(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		click(R.id.eraseid);
		assertTrue(FingerSurfaceView.erPaint.getShader() instanceof BitmapShader);
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1, both fingers on row y, at x0 and x1.
	 */
	private static MotionEvent twoFingers(long down, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		// Meta and button state 0, x and y precision 1, and device, edge flags, source and flags
		// all 0.
		return MotionEvent.obtain(down, down, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void zoomPansWithOneFingerScalesWithTwoAndRescaleResets() {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 110, 100, 130, 100);
		assertNotEquals(WHITE, pixel(120, 100));
		click(R.id.zoomid);
		assertEquals(View.VISIBLE, paint.findViewById(R.id.rescaleid).getVisibility());

		// In zoom mode a drag from 50,50 to 80,70 pans by 30 and 20 instead of drawing, so the ink
		// at 120,100 moves to 150,120.
		ScreenHost.stroke(surface, 50, 50, 80, 70);
		assertNotEquals(WHITE, pixel(150, 120));
		assertEquals(WHITE, pixel(120, 100));
		// Rescale undoes the pan and puts the ink back at 120,100.
		click(R.id.rescaleid);
		assertNotEquals(WHITE, pixel(120, 100));

		long down = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 80, 100, 0));
		// The second finger goes down at pointer index 1, packed into the action with
		// ACTION_POINTER_INDEX_SHIFT.
		surface.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 120, 100));
		// The fingers spread from 40 apart (80 to 120) to 80 apart (60 to 140), which doubles the
		// scale.
		surface.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 60, 140, 100));
		surface.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 140, 100));
		surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 60, 100, 0));
		// Twice the spacing: the stroke 10 to 30 right of the centre now spans 20 to 60.
		assertNotEquals(WHITE, pixel(155, 100));
		click(R.id.rescaleid);
		// Back at scale 1, x 155 is blank again.
		assertEquals(WHITE, pixel(155, 100));
	}

	@Test
	public void colourPickerSetsTheStrokeColourAndInTextModeTheTextColour() {
		click(R.id.colorid);
		ScreenHost.pickColour(Color.RED);
		assertEquals(Color.RED, FingerSurfaceView.mPaint.getColor());

		click(R.id.textid);
		click(R.id.colorid);
		Dialog picker = ShadowDialog.getLatestDialog();
		List<SeekBar> bars = ScreenHost.views(picker.getWindow().getDecorView(), SeekBar.class);
		// In text mode the picker opens on the text colour, with red at 255 and green at 0.
		assertEquals(255, bars.get(0).getProgress());
		assertEquals(0, bars.get(1).getProgress());
		ScreenHost.pickColour(Color.GREEN);
		assertEquals(Color.GREEN, FingerSurfaceView.fgtxtPaint.getColor());
	}

	@Test
	public void textToolDrawsTheTextAlongTheNextStroke() {
		ScreenHost.show(paint, 200, 200);
		click(R.id.textid);
		Dialog textDialog = ShadowDialog.getLatestDialog();
		GridView fonts = (GridView) textDialog.findViewById(R.id.fontsgridview);
		ScreenHost.tapItem(fonts, 1);
		// A font tap with no text entered keeps the dialog open and shows this toast.
		assertEquals("Enter a text please", ShadowToast.getTextOfLatestToast());
		assertTrue(textDialog.isShowing());

		((EditText) textDialog.findViewById(R.id.entry_txt)).setText("Hello");
		ScreenHost.tapItem(fonts, 1);
		assertFalse(textDialog.isShowing());
		assertEquals("Hello", thread.getTextPath());
		ScreenHost.stroke(surface, 20, 40, 100, 40, 180, 40);
		// The text stands on a line 30 below the stroke; a plain path would only mark the stroke's row.
		boolean inked = false;
		Bitmap picture = thread.getFinalPicture();
		// The band 50 to 74 covers text standing on row 70, 30 below the stroke at row 40; the
		// loops stop at the first inked pixel.
		for (int y = 50; y < 75 && !inked; y++) {
			for (int x = 20; x < 180 && !inked; x++) {
				inked = picture.getPixel(x, y) != WHITE;
			}
		}
		assertTrue(inked);
	}

	@Test
	public void textDialogsMoreCellBuysAndCancelLeaveTextMode() {
		click(R.id.textid);
		Dialog textDialog = ShadowDialog.getLatestDialog();
		GridView fonts = (GridView) textDialog.findViewById(R.id.fontsgridview);
		// The last font cell opens the buy dialog, closes the text dialog and leaves text mode
		// with the button deselected.
		ScreenHost.tapItem(fonts, fonts.getCount() - 1);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyviewbuttonid));
		assertFalse(textDialog.isShowing());
		assertNull(thread.getmode());
		assertFalse(paint.findViewById(R.id.textid).isSelected());

		click(R.id.textid);
		assertEquals("TEXT", thread.getmode());
		textDialog.cancel();
		// Dialog cancellation is delivered through a message on the main looper, so idle has to
		// run before the mode is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(thread.getmode());
		assertFalse(paint.findViewById(R.id.textid).isSelected());
	}

	@Test
	public void undoRemovesTheLastStrokeRedoBringsItBackAndANewStrokeEmptiesRedo() {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 40, 50, 160, 50);
		ScreenHost.stroke(surface, 40, 150, 160, 150);
		// Undo drops the later stroke on row 150 and keeps the one on row 50.
		click(R.id.undoid);
		assertEquals(WHITE, pixel(100, 150));
		assertNotEquals(WHITE, pixel(100, 50));
		click(R.id.redoid);
		assertNotEquals(WHITE, pixel(100, 150));

		click(R.id.undoid);
		// A new stroke after an undo empties redo, so redo restores nothing and row 150 stays
		// white.
		ScreenHost.stroke(surface, 40, 100, 160, 100);
		click(R.id.redoid);
		assertEquals(WHITE, pixel(100, 150));
		assertNotEquals(WHITE, pixel(100, 100));
	}
}
