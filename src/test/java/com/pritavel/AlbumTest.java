/*
 * Runs the album screen under Robolectric against images written into Udraw/Album on mounted host
 * storage. Each image gets its own width and last-modified date, so the width tells which file is
 * shown. Every test writes its files before open() builds the screen. The tests check which files
 * are listed, the large view after a tap, the date and undate items, the wallpaper and share
 * items, and Back.
 */
package com.pritavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Native graphics mode gives decoded bitmaps their real pixel sizes, which every width check
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

	private File albumDir;

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Built after the state is set to mounted; mkdirs creates the folder under the host
		// storage root for each test.
		albumDir = new File(Environment.getExternalStorageDirectory(), "Udraw/Album");
		albumDir.mkdirs();
	}

	/** A drawing of the given width, dated year, month (0-based), day. */
	private File drawing(String name, int width, int year, int month, int day) throws Exception {
		File file = new File(albumDir, name);
		// Height is fixed at 40; only the width varies, and it serves as the file's identity in
		// the assertions.
		ScreenHost.writeImage(file, width, 40);
		Calendar date = Calendar.getInstance();
		// Calendar.set keeps the current time of day, so only the date is controlled; month 5
		// means June.
		date.set(year, month, day);
		file.setLastModified(date.getTimeInMillis());
		return file;
	}

	private static int shownWidth(ImageView view) {
		// Assumes the view holds a BitmapDrawable; any other drawable fails with a
		// ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private album open() {
		return Robolectric.buildActivity(album.class).setup().get();
	}

	@Test
	public void listsOnlyTheSavedDrawingsAndATapShowsOneLarge() throws Exception {
		drawing("out_a.jpg", 40, 2024, 0, 1);
		drawing("out_b.png", 80, 2024, 0, 1);
		drawing("out_c.gif", 120, 2024, 0, 1);
		// cat.jpg has no out_ prefix and out_d.bmp is a .bmp; the count of 3 and the width set
		// show that neither is listed.
		drawing("cat.jpg", 160, 2024, 0, 1);
		drawing("out_d.bmp", 200, 2024, 0, 1);
		album screen = open();
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallerybgcam);
		assertEquals(3, gallery.getCount());
		// A set, because gallery order is not asserted; the three taps together must show each
		// listed drawing once.
		Set<Integer> shown = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			ScreenHost.tapItem(gallery, i);
			shown.add(shownWidth((ImageView) screen.findViewById(R.id.imageview)));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(40, 80, 120)), shown);
	}

	@Test
	public void dateMovesToTheNearestDrawingAndUndateBackToTheFirst() throws Exception {
		drawing("out_1.jpg", 40, 2020, 0, 1);
		drawing("out_2.jpg", 80, 2023, 5, 15);
		drawing("out_3.jpg", 120, 2025, 11, 1);
		album screen = open();
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallerybgcam);
		shadowOf(screen).clickMenuItem(R.id.dateid);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// May 20 2023 is 26 days before the mid-June 2023 file and years from the others, so the
		// 80-wide drawing is nearest and its thumbnail is 20 wide.
		picker.updateDate(2023, 4, 20);
		ScreenHost.press(picker, DialogInterface.BUTTON_POSITIVE);
		int nearest = gallery.getSelectedItemPosition();
		// Thumbnails are decoded at a quarter of the width.
		assertEquals(20, shownWidth((ImageView) gallery.getAdapter().getView(nearest, null, gallery)));

		shadowOf(screen).clickMenuItem(R.id.undateid);
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	@Test
	public void wallpaperNeedsAChosenDrawingThenYesSetsIt() throws Exception {
		drawing("out_a.png", 60, 2024, 0, 1);
		album screen = open();
		shadowOf(screen).clickMenuItem(R.id.wallpaperid);
		// With nothing tapped yet, the wallpaper item answers with this toast instead of a dialog.
		assertEquals("Please choose an image first", ShadowToast.getTextOfLatestToast());

		ScreenHost.tapItem((Gallery) screen.findViewById(R.id.gallerybgcam), 0);
		shadowOf(screen).clickMenuItem(R.id.wallpaperid);
		// Yes on the confirm dialog sets the tapped 60-wide drawing as the system wallpaper, read
		// back through the shadow wallpaper manager.
		ScreenHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(60, wallpaper.getWidth());
		assertEquals("Wallpaper changed!)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheChosenDrawingWithItsName() throws Exception {
		File cat = drawing("out_Cat.png", 60, 2024, 0, 1);
		album screen = open();
		ScreenHost.tapItem((Gallery) screen.findViewById(R.id.gallerybgcam), 0);
		shadowOf(screen).clickMenuItem(R.id.shareid);
		Intent share = ScreenHost.shared(screen);
		assertEquals(Uri.fromFile(cat), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// The subject loses the out_ prefix and is lower-cased: out_Cat.png gives cat.png.
		assertEquals("cat.png", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backClosesTheAlbum() {
		album screen = open();
		// A single key-down is enough to finish the album.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
