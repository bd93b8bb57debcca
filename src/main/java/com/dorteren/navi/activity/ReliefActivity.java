package com.dorteren.navi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

/**
 * Launcher: fixes the app's data folder, then opens the map. ContainerActivity reads its extras
 * unconditionally, so the intent always carries some.
 */
public class ReliefActivity extends Activity {
	public static String res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CityExpress/";
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("operate_type", 0);
		startActivity(intent);
		finish();
	}
}
