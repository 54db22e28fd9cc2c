/*
 * Drives the drawing screen's options menu through the shadow activity. Results are read from the
 * static paints in FingerSurfaceView, from pixels of the rendered surface, from files under Udraw
 * on host storage, and from the intents and dialogs that follow. The helpers chain: menu clicks an
 * item and returns the newest dialog, and effect picks a radio choice in that dialog and then its
 * OK button. restart cycles the activity so that camera and gallery results take effect. The
 * screen, its surface, its drawing thread and pixel come from DrawingTestBase; ScreenHost,
 * registered as a shadow, supplies the show, stroke, tap, press and colour helpers.
 */
package com.pritavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The drawing screen's options menu and the dialogs it opens, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenHost.class, qualifiers = "xhdpi")
public class DrawingMenuTest extends DrawingTestBase {

	/**
	 * Udraw root on host storage: camera photos are expected directly in it, and saved drawings in
	 * its Album folder.
	 */
	private File udraw;

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		udraw = new File(Environment.getExternalStorageDirectory(), "Udraw");
	}

	private Dialog menu(int id) {
		// Fails if the activity reports the item as not handled; if the item opens no dialog, the
		// one returned is whichever was opened last.
		assertTrue(shadowOf(paint).clickMenuItem(id));
		return ShadowDialog.getLatestDialog();
	}

	/** Picks one choice in the effects dialog of the current tool and confirms it. */
	private void effect(int choice, int okay) {
		Dialog fx = menu(R.id.effectid);
		// The choice is clicked before OK, so the OK handler reads the new selection.
		fx.findViewById(choice).performClick();
		fx.findViewById(okay).performClick();
	}

	@Test
	public void pencilEffectsSetTheStrokePaint() {
		// Held once, so every assertion below passes only if each effect changes this same static
		// Paint object and does not replace it.
		Paint stroke = FingerSurfaceView.mPaint;
		effect(R.id.normalshadowrb, R.id.okayfxid);
		assertEquals(3f, stroke.getShadowLayerDx(), 0f);
		effect(R.id.blurrb, R.id.okayfxid);
		assertTrue(stroke.getMaskFilter() instanceof BlurMaskFilter);
		// Blur clears the shadow that normal shadow set, so effects replace one another and do not
		// stack.
		assertEquals(0f, stroke.getShadowLayerRadius(), 0f);
		effect(R.id.embossrb, R.id.okayfxid);
		assertTrue(stroke.getMaskFilter() instanceof EmbossMaskFilter);
		effect(R.id.neonrb, R.id.okayfxid);
		assertNull(stroke.getMaskFilter());
		assertEquals(stroke.getColor(), FingerSurfaceView.bgPaint.getColor());
		// Neon moves the glow into bgPaint in the stroke colour and 24 wider: a stroke width of 20
		// gives 44.
		assertEquals(stroke.getStrokeWidth() + 24f, FingerSurfaceView.bgPaint.getStrokeWidth(), 0f);
		assertTrue(FingerSurfaceView.bgPaint.getMaskFilter() instanceof BlurMaskFilter);
		effect(R.id.areashadowrb, R.id.okayfxid);
		assertEquals(Paint.Style.FILL, stroke.getStyle());
		assertEquals(3f, stroke.getShadowLayerDx(), 0f);
		// Area shadow fills the shape with a 3-pixel shadow offset and sets bgPaint's colour to 0,
		// so the neon glow is gone.
		assertEquals(0, FingerSurfaceView.bgPaint.getColor());
		effect(R.id.normalrb, R.id.okayfxid);
		assertEquals(Paint.Style.STROKE, stroke.getStyle());
		assertEquals(0f, stroke.getShadowLayerRadius(), 0f);

		effect(R.id.areapattenrb, R.id.okayfxid);
		// The pattern choices open a grid dialog; its first cell gives the stroke a bitmap shader
		// and fill style.
		AdapterView<?> patterns = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.patternsgridview);
		ScreenHost.tapItem(patterns, 0);
		assertEquals(Paint.Style.FILL, stroke.getStyle());
		assertTrue(stroke.getShader() instanceof BitmapShader);
		effect(R.id.patternrb, R.id.okayfxid);
		// The same grid reference is tapped at its last cell, which opens the dialog holding the
		// buy button; the stroke ends with no shader.
		ScreenHost.tapItem(patterns, patterns.getCount() - 1);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyviewbuttonid));
		assertNull(stroke.getShader());
	}

	@Test
	public void eachMirrorGivesAStrokeItsMirroredCopies() {
		// At 200×200 the centre is 100,100, and the stroke below runs from 120,60 to 160,60.
		ScreenHost.show(paint, 200, 200);
		// A stroke right of and above the centre; copies land left, below, or both.
		int[][] copies = {{60, 60}, {140, 140}, {60, 140}};
		int[] mirrors = {R.id.nonemirrorrb, R.id.mirrorhorizontalrb, R.id.mirrorverticalrb, R.id.mirrordiagonalrb, R.id.mirrorhorizontalverticalrb};
		// Rows follow mirrors and columns follow copies. Horizontal flips across the horizontal
		// centre line, so 140,60 lands on 140,140; vertical gives 60,60; diagonal gives only the
		// point opposite through the centre, 60,140; the combined choice gives all three.
		boolean[][] expected = {{false, false, false}, {false, true, false}, {true, false, false}, {false, false, true}, {true, true, true}};
		for (int m = 0; m < mirrors.length; m++) {
			// Clearing before each mirror keeps copies from the last pass from being taken for
			// this one's.
			menu(R.id.clearallid);
			effect(mirrors[m], R.id.okayfxid);
			ScreenHost.stroke(surface, 120, 60, 140, 60, 160, 60);
			assertNotEquals(WHITE, pixel(140, 60));
			for (int c = 0; c < copies.length; c++) {
				assertEquals("mirror " + m + " copy " + c, expected[m][c], pixel(copies[c][0], copies[c][1]) != WHITE);
			}
		}
	}

	@Test
	public void mirroredCopiesOfAnEraserOrTextStrokeTakeThatToolAndItsMirroredPath() {
		// A 200×400 canvas, so a horizontal mirror sends row 60 to row 400 − 60 = 340.
		ScreenHost.show(paint, 200, 400);
		effect(R.id.mirrorhorizontalrb, R.id.okayfxid);
		ScreenHost.stroke(surface, 40, 60, 100, 60, 160, 60);
		assertNotEquals(WHITE, pixel(100, 340));
		// The tools turn mirroring off; the thread still takes a mirror while they are on.
		paint.findViewById(R.id.eraseid).performClick();
		// Forced back on after the tool click; the eraser's mirrored copy then clears row 340 as
		// well as row 60.
		thread.setmirror(1);
		ScreenHost.stroke(surface, 40, 60, 100, 60, 160, 60);
		assertEquals(WHITE, pixel(100, 60));
		assertEquals(WHITE, pixel(100, 340));

		paint.findViewById(R.id.textid).performClick();
		Dialog text = ShadowDialog.getLatestDialog();
		((EditText) text.findViewById(R.id.entry_txt)).setText("Hello");
		// Tapping a font once text is entered arms the text tool with Hello.
		ScreenHost.tapItem((AdapterView<?>) text.findViewById(R.id.fontsgridview), 1);
		paint.findViewById(R.id.colorid).performClick();
		// Picked while the text tool is armed, so green becomes the text colour.
		ScreenHost.pickColour(Color.GREEN);
		thread.setmirror(1);
		ScreenHost.stroke(surface, 20, 60, 100, 60, 180, 60);
		// The copy's text runs along the mirrored stroke, in the text colour, and nowhere between.
		Bitmap picture = thread.getFinalPicture();
		boolean green = false;
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 200; x++) {
				// Row 60 mirrors to row 340, so the original's text lies above row 120 and the
				// copy's below row 300.
				assertTrue(x + "," + y, y < 120 || y > 300 || picture.getPixel(x, y) == WHITE);
				green |= y > 300 && picture.getPixel(x, y) == Color.GREEN;
			}
		}
		assertTrue(green);
	}

	@Test
	public void eraserAndTextEffectsSetTheirOwnPaints() {
		paint.findViewById(R.id.eraseid).performClick();
		// The eraser and the text tool each have their own effects dialog, confirmed by their own
		// OK id, and each sets its own static paint.
		effect(R.id.areablureraserrb, R.id.okayfxeraserid);
		assertEquals(Paint.Style.FILL, FingerSurfaceView.erPaint.getStyle());
		assertTrue(FingerSurfaceView.erPaint.getMaskFilter() instanceof BlurMaskFilter);

		paint.findViewById(R.id.textid).performClick();
		effect(R.id.embosstxtrb, R.id.okayfxtxtid);
		assertTrue(FingerSurfaceView.fgtxtPaint.getMaskFilter() instanceof EmbossMaskFilter);
		effect(R.id.neontxtrb, R.id.okayfxtxtid);
		// Neon text gives its glow paint the text colour and a blur.
		assertEquals(FingerSurfaceView.fgtxtPaint.getColor(), FingerSurfaceView.bgtxtPaint.getColor());
		assertTrue(FingerSurfaceView.bgtxtPaint.getMaskFilter() instanceof BlurMaskFilter);
		assertEquals(Paint.Style.FILL_AND_STROKE, FingerSurfaceView.fgtxtPaint.getStyle());
	}

	@Test
	public void solidColourBecomesTheBackground() {
		// A picture background is set first, so the last check shows the solid colour removing it.
		thread.setBackground(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		menu(R.id.backgroundid).findViewById(R.id.solidcolorid).performClick();
		// The first seek bar in the picker is red; it opens at 255.
		SeekBar red = ScreenHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).get(0);
		assertEquals(255, red.getProgress());
		ScreenHost.pickColour(Color.BLUE);
		assertEquals(Color.BLUE, thread.getColor());
		// The colour becomes the background, and the picture background is dropped to null.
		assertNull(FingerSurfaceView.bggraphic);
	}

	@Test
	public void landscapeBecomesTheBackgroundAndItsLastCellBuys() {
		menu(R.id.backgroundid).findViewById(R.id.patternid).performClick();
		AdapterView<?> landscapes = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.patternsgridview);
		// Landscape cell 1 is the bkg4 drawable; choosing it also sets the background colour to
		// black.
		ScreenHost.tapItem(landscapes, 1);
		Bitmap bkg4 = BitmapFactory.decodeResource(paint.getResources(), R.drawable.bkg4);
		assertTrue(FingerSurfaceView.bggraphic.getGraphic().sameAs(bkg4));
		assertEquals(Color.BLACK, thread.getColor());

		menu(R.id.backgroundid).findViewById(R.id.patternid).performClick();
		// The grid found in the first dialog is tapped at its last cell, which opens the buy
		// dialog.
		ScreenHost.tapItem(landscapes, landscapes.getCount() - 1);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyviewbuttonid));
	}

	private void restart() {
		// Pause, stop, restart and resume, as when the screen comes back from the camera or the
		// gallery; results handed back are checked after this cycle.
		controller.pause().stop().restart().resume();
	}

	/** The file the camera is asked to write. */
	private static File output(ShadowActivity.IntentForResult capture) {
		// The camera intent carries a file Uri in EXTRA_OUTPUT; its path is where the photo is
		// expected.
		return new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** The last broadcast asked the media scanner to scan file. */
	private void assertScanned(File file) {
		List<Intent> sent = shadowOf(paint).getBroadcastIntents();
		// Only the last broadcast is checked: it must be a media-scanner scan of exactly this
		// file's Uri.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(file), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void cameraPhotoBecomesTheBackgroundWhenTheScreenComesBack() throws Exception {
		menu(R.id.backgroundid).findViewById(R.id.cameraid).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(paint).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File photo = output(capture);
		assertEquals(udraw, photo.getParentFile());
		// IMG_, eight digits, an underscore, six digits and .jpg, placed directly in Udraw.
		assertTrue(photo.getName(), photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));

		ScreenHost.writeImage(photo, 300, 150);
		// The result carries no data intent, so the photo is found only through the file named in
		// EXTRA_OUTPUT.
		shadowOf(paint).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertScanned(photo);
		restart();
		assertEquals(300, FingerSurfaceView.bggraphic.getGraphic().getWidth());
		// A camera photo also sets the background colour to black, as a landscape does.
		assertEquals(Color.BLACK, thread.getColor());

		// A photo that does not decode leaves the last background in place.
		menu(R.id.backgroundid).findViewById(R.id.cameraid).performClick();
		capture = shadowOf(paint).getNextStartedActivityForResult();
		// Text bytes in place of an image do not decode, so the 300-wide photo must remain.
		Files.write(output(capture).toPath(), "no picture".getBytes());
		shadowOf(paint).receiveResult(capture.intent, Activity.RESULT_OK, null);
		restart();
		assertEquals(300, FingerSurfaceView.bggraphic.getGraphic().getWidth());

		// Without writable storage the camera is not started, and a toast says why.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		menu(R.id.backgroundid).findViewById(R.id.cameraid).performClick();
		assertNull(shadowOf(paint).getNextStartedActivityForResult());
		assertEquals(paint.getString(R.string.sdcarderror_prompt), ShadowToast.getTextOfLatestToast());
	}

	/** Hands the gallery's pick of uri back, whose provider answers value in column (null: no answer), and comes back. */
	private void picked(ShadowActivity.IntentForResult pick, Uri uri, String column, Object value) {
		// Registers a one-row, one-column cursor for this Uri holding the value the app will read.
		if (column != null) {
			RoboCursor row = new RoboCursor();
			row.setColumnNames(Collections.singletonList(column));
			row.setResults(new Object[][] {{value}});
			shadowOf(paint.getContentResolver()).setCursor(uri, row);
		}
		// The result intent carries only the Uri, which the app has to resolve through the content
		// resolver.
		shadowOf(paint).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		restart();
	}

	@Test
	public void galleryPictureBecomesTheBackgroundWhenTheScreenComesBack() throws Exception {
		menu(R.id.backgroundid).findViewById(R.id.galleryid).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(paint).getNextStartedActivityForResult();
		// The started intent wraps the GET_CONTENT request in EXTRA_INTENT, as a chooser intent
		// does.
		Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("image/*", content.getType());

		File picture = new File(paint.getCacheDir(), "picked.jpg");
		ScreenHost.writeImage(picture, 120, 90);
		// A documents-provider Uri whose DATA column is answered with the picture's real path.
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		picked(pick, uri, MediaStore.Images.Media.DATA, picture.getAbsolutePath());
		assertEquals(120, FingerSurfaceView.bggraphic.getGraphic().getWidth());

		// A square picture spans the width of a tall canvas and keeps its shape.
		ScreenHost.show(paint, 200, 400);
		ScreenHost.writeImage(picture, 100, 100);
		picked(pick, uri, MediaStore.Images.Media.DATA, picture.getAbsolutePath());
		// Waits up to five seconds for the background's tag to turn non-zero before its scale is
		// read.
		for (long end = System.currentTimeMillis() + 5000; FingerSurfaceView.bggraphic.getTag() == 0 && System.currentTimeMillis() < end; ) {
			thread.getColor();
		}
		// A 100×100 picture on a 200-wide canvas is scaled by 200 / 100 = 2, and the same factor
		// on y keeps it square.
		assertEquals(2f, FingerSurfaceView.bggraphic.getScale().getsX(), 0f);
		assertEquals(2f, FingerSurfaceView.bggraphic.getScale().getsY(), 0f);

		// A picker that gives no file path, no path column or no answer leaves the background as it is.
		picked(pick, uri, MediaStore.Images.Media.DATA, null);
		picked(pick, uri, MediaStore.Images.Media.DISPLAY_NAME, "cat.jpg");
		picked(pick, Uri.parse("content://cloud/photo/1"), null, null);
		// None of the three picks replaced the 100-wide picture.
		assertEquals(100, FingerSurfaceView.bggraphic.getGraphic().getWidth());
	}

	@Test
	public void clearAllRemovesEveryStroke() {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 40, 50, 160, 50);
		ScreenHost.stroke(surface, 40, 150, 160, 150);
		menu(R.id.clearallid);
		assertEquals(WHITE, pixel(100, 50));
		assertEquals(WHITE, pixel(100, 150));
	}

	private AlertDialog saveAs(String name) {
		menu(R.id.saveshareid);
		// The name is typed into the save dialog's field before Yes is pressed.
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.picture_name)).setText(name);
		ScreenHost.press(save, DialogInterface.BUTTON_POSITIVE);
		return save;
	}

	@Test
	public void saveWritesAJpegInTheAlbumAndSharesIt() {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 40, 100, 160, 100);
		File album = new File(udraw, "Album");
		// An empty name keeps the dialog open, writes no out_.jpg and starts no share.
		assertFalse(saveAs("").isShowing());
		assertFalse(new File(album, "out_.jpg").exists());
		assertNull(shadowOf(paint).getNextStartedActivity());

		saveAs("cat");
		// Saved as out_ plus the given name plus .jpg in Udraw/Album.
		File saved = new File(album, "out_cat.jpg");
		assertScanned(saved);
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertNotNull(picture);
		// OR-ing 0x0f0f0f turns near-white JPEG noise such as 0xFFF4F6F8 into white, while black
		// ink becomes 0xFF0F0F0F and still differs.
		assertNotEquals(WHITE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) | 0x0f0f0f);
		Intent share = ScreenHost.shared(paint);
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// The share subject is the bare name, with no prefix or extension.
		assertEquals("cat", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void albumAndPreferencesOpenTheirScreens() {
		menu(R.id.albumid);
		assertEquals(album.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.prefsid);
		assertEquals(PrefsActivity.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpListsTheEightToolsAndATapShowsItsDefinition() {
		AdapterView<?> tools = (AdapterView<?>) menu(R.id.helpid).findViewById(R.id.helplistid);
		// Eight tools; cell 3 is the colour tool, whose title and definition open in an
		// AlertDialog.
		assertEquals(8, tools.getCount());
		ScreenHost.tapItem(tools, 3);
		AlertDialog definition = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(paint.getString(R.string.color_prompt), shadowOf(definition).getTitle());
		assertEquals(paint.getString(R.string.color_definition), shadowOf(definition).getMessage());
	}

	@Test
	public void quitYesClearsDrawingBackgroundAndCameraPhotosThenTheNoteRatesAndCloses() throws Exception {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 40, 100, 160, 100);
		thread.setBackground(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// A photo directly in Udraw and a saved drawing in Album; quit must delete the first and
		// keep the second.
		File photo = new File(udraw, "IMG_20260101_101010.jpg");
		File saved = new File(udraw, "Album/out_keep.jpg");
		ScreenHost.writeImage(photo, 4, 4);
		ScreenHost.writeImage(saved, 4, 4);

		menu(R.id.quitid);
		ScreenHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(WHITE, pixel(100, 100));
		assertNull(FingerSurfaceView.bggraphic);
		assertFalse(photo.exists());
		assertTrue(saved.exists());

		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(paint.getString(R.string.notealert_prompt), shadowOf(note).getMessage());
		ScreenHost.press(note, DialogInterface.BUTTON_POSITIVE);
		// Yes on the note opens the market page, turns display_note off and finishes the screen.
		assertEquals(Uri.parse("market://details?id=com.pritavel"), shadowOf(paint).getNextStartedActivity().getData());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(paint).getBoolean("display_note", true));
		assertTrue(paint.isFinishing());
	}

	@Test
	public void quitWithTheNoteOffOpensTheEndingScreenWhichBackCloses() {
		// The note is turned off before a fresh screen is built, so that screen reads the new
		// value; commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(paint).edit().putBoolean("display_note", false).commit();
		paint = Robolectric.buildActivity(FingerPaint.class).setup().get();
		menu(R.id.quitid);
		ScreenHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(paint).getNextStartedActivity();
		assertEquals(endingscreen.class.getName(), next.getComponent().getClassName());
		assertTrue(paint.isFinishing());

		endingscreen ending = Robolectric.buildActivity(endingscreen.class, next).setup().get();
		assertEquals(paint.getString(R.string.ending_prompt), ((TextView) ending.findViewById(R.id.ending_text)).getText().toString());
		ending.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ending.isFinishing());
	}

	@Test
	public void backAsksFirstNoKeepsTheDrawingAndYesLeavesThroughTheNote() {
		ScreenHost.show(paint, 200, 200);
		ScreenHost.stroke(surface, 40, 100, 160, 100);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back first asks; No keeps the stroke on screen and the activity running.
		paint.dispatchKeyEvent(back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(paint.getString(R.string.drawbackalert_prompt), shadowOf(ask).getMessage());
		ScreenHost.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertNotEquals(WHITE, pixel(100, 100));
		assertFalse(paint.isFinishing());

		paint.dispatchKeyEvent(back);
		// The same dialog object is pressed again: Yes clears the drawing and then shows the note,
		// whose No finishes without starting anything.
		ScreenHost.press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(WHITE, pixel(100, 100));
		ScreenHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(paint.isFinishing());
		assertNull(shadowOf(paint).getNextStartedActivity());
	}
}
