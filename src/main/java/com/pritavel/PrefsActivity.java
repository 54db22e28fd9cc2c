/*
 * Shows the preferences screen built from the preferences XML resource, removes the display_note
 * checkbox from the credits_table screen, and finishes the activity on Back.
 */
package com.pritavel;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

public class PrefsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		addPreferencesFromResource(R.xml.preferences);

		// The note preference is not offered in this version
		CheckBoxPreference notePref=(CheckBoxPreference)findPreference("display_note");
		PreferenceScreen prefScreen=(PreferenceScreen)findPreference("credits_table");
		// If credits_table is not in the XML, prefScreen is null and this call throws.
		prefScreen.removePreference(notePref);

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent Event) {
		// Back key closes the preferences
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Even after finish(), every key, Back included, still goes to the superclass's default
		// handling.
		return super.onKeyDown(keyCode, Event);
	}
}
