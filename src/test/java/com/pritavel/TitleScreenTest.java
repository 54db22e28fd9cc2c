/*
 * Tests the udrawtitle screen, building a new activity for each test after setting the external
 * storage state. Mounted storage should give the folders and the free label's font, and missing
 * storage a toast and no folder. The buy and rate dialogs lead to store pages, and the screen
 * finishes on back or pause. Started activities are read through the shadow's queue, so each read
 * consumes one intent.
 */
package com.pritavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

	/**
	 * The storage state is set before setup because the folders and toast checked below come from
	 * creating the activity.
	 */
	private static udrawtitle open(String storage) {
		ShadowEnvironment.setExternalStorageState(storage);
		return Robolectric.buildActivity(udrawtitle.class).setup().get();
	}

	@Test
	public void mountedStorageGetsTheFoldersAndTheFreeLabelItsFont() {
		udrawtitle title = open(Environment.MEDIA_MOUNTED);
		// Album is the deepest folder checked, so its presence also shows that Udraw was made.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Udraw/Album").isDirectory());
		TextView free = (TextView) title.findViewById(R.id.freetextid);
		assertEquals("FREE VERSION", free.getText().toString());
		// Robolectric's legacy typeface shadow keeps the asset path the font was made from, which
		// is compared here.
		ShadowLegacyTypeface font = Shadow.extract(free.getTypeface());
		assertEquals("fonts/PermanentMarker.ttf", font.getFontDescription().getFamilyName());
		// No toast is shown when storage is present.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutStorageNoFolderIsMadeAndAToastSaysSo() {
		udrawtitle title = open(Environment.MEDIA_UNMOUNTED);
		// Not even the top folder is made.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Udraw").exists());
		assertEquals(title.getString(R.string.sdcarderror_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyOpensTheBuyDialogWhoseBadgeOpensThePaidVersionsStorePage() {
		udrawtitle title = open(Environment.MEDIA_MOUNTED);
		title.findViewById(R.id.buyid).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		assertEquals(title.getString(R.string.buytext_prompt), ((TextView) buy.findViewById(R.id.buydialogtextid)).getText().toString());
		// The badge both starts the store page and closes the dialog, as the assertions after it
		// check.
		buy.findViewById(R.id.buyviewbuttonid).performClick();
		Intent store = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.udrawproversion"), store.getData());
		assertFalse(buy.isShowing());
	}

	@Test
	public void rateDialogIgnoresBackYesOpensTheStorePageAndNoCloses() {
		udrawtitle title = open(Environment.MEDIA_MOUNTED);
		title.findViewById(R.id.ilove_button).performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title.getString(R.string.lovealert_prompt), shadowOf(rate).getMessage());
		// Back is ignored, so the dialog stays up until one of its buttons is pressed.
		rate.onBackPressed();
		assertTrue(rate.isShowing());
		ScreenHost.press(rate, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.pritavel"), shadowOf(title).getNextStartedActivity().getData());
		assertFalse(rate.isShowing());

		// The same dialog object is shown again rather than a new one, since rate itself is
		// checked.
		title.findViewById(R.id.ilove_button).performClick();
		assertTrue(rate.isShowing());
		ScreenHost.press(rate, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(rate.isShowing());
		// The intent from the positive press was consumed above, so an empty queue shows that the
		// negative press started nothing.
		assertEquals(null, shadowOf(title).getNextStartedActivity());
	}

	@Test
	public void backOrLeavingClosesTheScreen() {
		udrawtitle title = open(Environment.MEDIA_MOUNTED);
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(title.isFinishing());

		// A second activity checks that pausing alone, without back, finishes the screen.
		ActivityController<udrawtitle> left = Robolectric.buildActivity(udrawtitle.class).setup();
		left.pause();
		assertTrue(left.get().isFinishing());
	}
}
