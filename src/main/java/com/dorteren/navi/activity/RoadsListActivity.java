package com.dorteren.navi.activity;

import android.os.Bundle;

import java.text.DecimalFormat;

/**
 * The route's roads (map menu "road condition"): one row per road with its distance and time.
 * Extras: N road names, D distances in metres, time in seconds, num roads; totalDist and
 * totalTime are not shown.
 */
public class RoadsListActivity extends SimpleListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		String[] names = bundle.getStringArray("N");
		int[] dists = bundle.getIntArray("D");
		int[] times = bundle.getIntArray("time");
		m_asResult = new String[bundle.getInt("num")];
		for (int i = 0; i < m_asResult.length; i++) {
			m_asResult[i] = names[i] + "  " + formatDistance(dists[i]) + "  " + formatTime(times[i]);
		}
		super.onCreate(savedInstanceState);
	}

	/** As the map shows distances: 850 gives "850m", 1234 gives "1.2km". */
	static String formatDistance(int metres) {
		return metres >= 1000 ? new DecimalFormat("##0.0").format(metres / 1000.0) + "km" : metres + "m";
	}

	/** As the map shows times: hours:minutes, seconds dropped; 3725 gives "01:02". */
	static String formatTime(int seconds) {
		return String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60);
	}
}
