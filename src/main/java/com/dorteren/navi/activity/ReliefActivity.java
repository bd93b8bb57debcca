package com.dorteren.navi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.dorteren.navi.CjtFactory;

/**
 * Launcher: fixes the app's data folder and sets the app up, then opens the map. On an unsupported
 * device the setup's error dialog closes this screen instead. ContainerActivity reads its extras
 * unconditionally, so the intent always carries some.
 */
public class ReliefActivity extends BaseActivity {
	public static String res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CityExpress/";
		init(-1);
		if (CjtFactory.initilized) {
			Intent intent = new Intent(this, ContainerActivity.class);
			intent.putExtra("operate_type", 0);
			startActivity(intent);
			finish();
		}
	}
}
