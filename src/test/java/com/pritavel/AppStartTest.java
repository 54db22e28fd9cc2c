/*
 * Asks the package manager for the launch intent and builds whatever activity it names, using that
 * intent. It then clicks Start, reads the next started intent and builds that activity in turn.
 * Only the class names and the drawing panel's presence are asserted. The button labels, the
 * pencil's selected state and the open dialogs are printed, so those lines never fail the test.
 */
package com.pritavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start in its host: the launcher entry of the manifest opens the title screen, and
 * its Start button opens the drawing screen. It prints what it saw.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensTitleAndStartOpensDrawingScreen() throws Exception {
		// Storage is marked mounted before the title screen is built, so setup sees writable
		// external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pritavel");
		// Null here means the manifest gives this package no launcher activity.
		assertNotNull("no launcher entry", launch);
		Activity title = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Launched " + title.getClass().getSimpleName() + ": "
				+ ((TextView) title.findViewById(R.id.freetextid)).getText() + " | buttons: "
				+ label(title, R.id.start_button) + ", " + label(title, R.id.buyid) + ", " + label(title, R.id.ilove_button));

		title.findViewById(R.id.start_button).performClick();
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(FingerPaint.class.getName(), next.getComponent().getClassName());
		// Built with the very intent Start sent, so any extras it carries reach the drawing
		// screen.
		FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, next).setup().get();
		assertNotNull(paint.findViewById(R.id.drawpanelid));
		System.out.println("Start opened " + paint.getClass().getSimpleName() + " | tools: "
				+ label(paint, R.id.pencilid) + ", " + label(paint, R.id.eraseid) + ", " + label(paint, R.id.zoomid)
				+ ", " + label(paint, R.id.textid) + ", " + label(paint, R.id.colorid) + ", " + label(paint, R.id.undoid)
				+ ", " + label(paint, R.id.redoid) + " | pencil selected: " + paint.findViewById(R.id.pencilid).isSelected());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog showing: " + dialog.isShowing() + " " + dialog.getClass().getSimpleName());
		}
	}

	/**
	 * A missing id gives a NullPointerException, and a view that is not a Button gives a
	 * ClassCastException.
	 */
	private static CharSequence label(Activity activity, int id) {
		return ((Button) activity.findViewById(id)).getText();
	}
}
