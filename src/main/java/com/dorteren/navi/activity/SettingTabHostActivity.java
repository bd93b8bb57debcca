package com.dorteren.navi.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;

/**
 * The map menu's "about": tabs over the user info (MapView.SYSTEM_USER_INFO), the inbox and sent
 * box (PERSON_MANAGE_INBOX, PERSON_MANAGE_SENT), the settings (SYSTEM_SETTING), the GPS
 * satellites (SYSTEM_GPS) and the system info (SYSTEM_SYS_INFO).
 */
public class SettingTabHostActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		AnimationTabHost tabHost = (AnimationTabHost) getTabHost();
		addTab(tabHost, "user", R.string.setting_tab_user, android.R.drawable.ic_menu_myplaces,
				new Intent(this, UserActivity.class));
		addTab(tabHost, "inbox", R.string.setting_tab_inbox, android.R.drawable.ic_dialog_email,
				mailBox(MapView.PERSON_MANAGE_INBOX));
		addTab(tabHost, "sent", R.string.setting_tab_sent, android.R.drawable.ic_menu_send,
				mailBox(MapView.PERSON_MANAGE_SENT));
		addTab(tabHost, "setting", R.string.setting_tab_setting, android.R.drawable.ic_menu_preferences,
				new Intent(this, SettingActivity.class));
		addTab(tabHost, "gps", R.string.setting_tab_gps, android.R.drawable.ic_menu_mylocation,
				new Intent(this, GpsSatelliteActivity.class));
		addTab(tabHost, "sysinfo", R.string.setting_tab_sysinfo, android.R.drawable.ic_menu_info_details,
				new Intent(this, SysDetailActivity.class));
		tabHost.setCurrentTab(0);
		tabHost.setOpenAnimation(true);
		// Each tab's screen is built once; a selected tab shows the registration and boxes as they are now.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tag) {
				Activity tab = getCurrentActivity();
				if (tab instanceof UserActivity) {
					((UserActivity) tab).refreshUI();
				} else if (tab instanceof MailBoxActivity) {
					((MailBoxActivity) tab).reload();
				}
			}
		});
	}

	private void addTab(AnimationTabHost tabHost, String tag, int title, int icon, Intent content) {
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(getString(title), getResources().getDrawable(icon))
				.setContent(content));
	}

	/** MailBoxActivity shows the box type (0 inbox, 1 sent box) with the entries it is given. */
	private Intent mailBox(int type) {
		return new Intent(this, MailBoxActivity.class)
				.putExtra(MailBoxActivity.RESULT_KEY, CjtFactory.mgrCoc.load(type))
				.putExtra(MailBoxActivity.TYPE_KEY, type);
	}
}
