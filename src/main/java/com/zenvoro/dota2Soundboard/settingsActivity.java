package com.zenvoro.dota2Soundboard;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/// User's settings: hide the background and leave sound categories out, read back by getPrefs
public class settingsActivity extends SherlockPreferenceActivity {
	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity in favour of fragments,
	 * though it still works.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
