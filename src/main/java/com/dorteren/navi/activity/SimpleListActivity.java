/*
 * A list screen that ignores screen density: init always takes the 240-dpi setup, which loads
 * simple_list, binds its list view and uses the platform one-line item layout before the base
 * class finishes setup.
 */
package com.dorteren.navi.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.Navi.R;

public class SimpleListActivity extends BaseListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(m_dmScreen.densityDpi);
	}

	@Override
	protected boolean init(int dpiMode) {
		return init240();
	}

	@Override
	protected boolean init240() {
		setContentView(R.layout.simple_list);
		m_lvList = (ListView) findViewById(R.id.list);
		m_iLayout = android.R.layout.simple_list_item_1;
		return super.init240();
	}
}
