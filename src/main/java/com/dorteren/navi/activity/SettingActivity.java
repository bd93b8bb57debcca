package com.dorteren.navi.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.android.Navi.R;

/**
 * The settings tab of SettingTabHostActivity: the lists of res/xml/setting.xml and
 * WorkingDialogPreference, kept in the app's default preferences (com.dorteren.navi_preferences).
 */
public class SettingActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
}
