/*
 * Checks the preferences screen and that its bitmap size setting reaches the drawing screen. The
 * first pattern thumbnail of the background dialog is measured, the size is changed from 256 to
 * 1024 through the first list item, and the thumbnail is measured again on a newly built activity.
 * Also checks that back finishes the preferences.
 */
package com.pritavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrefsTest {

	/** Width of the first landscape thumbnail that a new drawing screen shows. */
	private static int landscapeThumbnailWidth() {
		FingerPaint paint = Robolectric.buildActivity(FingerPaint.class).setup().get();
		// Opens the background menu item, then the pattern choice, and asks the grid's adapter for
		// its first cell directly, so the cell's bitmap width can be read without laying out the
		// grid.
		shadowOf(paint).clickMenuItem(R.id.backgroundid);
		ShadowDialog.getLatestDialog().findViewById(R.id.patternid).performClick();
		AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.patternsgridview);
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		return ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void showsSizeAndWelcomeWithoutTheNoteAndTheChosenSizeIsReadOnTheNextStart() {
		// A 320 px landscape goes above half the default limit of 256 and is sampled down to 80.
		assertEquals(80, landscapeThumbnailWidth());

		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		assertNotNull(prefs.findPreference("display_box"));
		assertNull(prefs.findPreference("display_note"));
		ListPreference size = (ListPreference) prefs.findPreference("bitmap_size");
		assertEquals("256", size.getValue());
		ListView list = prefs.getListView();
		// Item 0 is taken to be the bitmap size entry, and tapping it opens its choice dialog.
		ScreenHost.tapItem(list, 0);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Runs the work posted on the main looper so the choice dialog is set up before its list
		// is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		// Choice 3 is the entry whose value is 1024, as the next assertion checks.
		ScreenHost.tapItem(choices, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1024", size.getValue());

		// A new activity reads the size again; 320 is below half of 1024, so the same landscape
		// now keeps its full width.
		assertEquals(320, landscapeThumbnailWidth());
	}

	@Test
	public void backClosesThePreferences() {
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		prefs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(prefs.isFinishing());
	}
}
