/*
 * Gives list screens a shared setup that runs once the base activity is created: it attaches
 * m_adapter to m_lvList, or shows an error toast when the adapter has no rows, and detaches it
 * again on destroy.
 */
package com.dorteren.navi.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.android.Navi.R;
import com.dorteren.navi.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ComplexListActivity extends BaseListActivity {
	// Interface for Adapter
	protected BaseAdapter m_adapter;

	// Interface for SimpleAdapter
	protected ArrayList<HashMap<String, Object>> m_listData;
	protected String m_asTitle[], m_asPntDesc[], m_asPntCode[];
	protected int m_aiResId[];
	protected int m_iSearchType;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		init(m_dmScreen.densityDpi);

	}

	/**
	 * Every dpi value takes the same path to init240, so the argument does not change the layout.
	 */
	protected boolean init(int dpiMode) {
		return init240();
	}

	protected boolean init240() {
		
		// m_adapter must already be set before this runs. With zero rows the list is left without
		// an adapter.
		if (m_adapter.getCount() <= 0) {
			UIUtil.showToast(this, getResources().getString(
					R.string.errorCode9));

		} else {
			m_lvList.setAdapter(m_adapter);
			m_lvList.setTextFilterEnabled(true);
		}

		return true;
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {

		super.onDestroy();
		if (m_lvList != null) {
			m_lvList.setAdapter(null);
		}
	}
	
}
