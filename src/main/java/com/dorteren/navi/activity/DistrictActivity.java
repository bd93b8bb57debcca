/*
 * Shows provinces as expandable groups built from the native province list, each group holding its
 * cities. A group's cities are fetched only the first time that group is clicked, and the group's
 * m_abFlag entry is then set so later clicks reuse them. Every child map holds a name and a code.
 */
package com.dorteren.navi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.data.CitysResult;
import com.dorteren.navi.data.ProvsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistrictActivity extends DistrictListActivity {
	protected ProvsResult provs;
	

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		
		// provs is kept in a field because fetchChildData looks up the clicked group's province
		// code by its position.
		provs = CjtFactory.jni.getProvs();
		if (provs != null) {
			int len = provs.mNum;
			m_listGroup = new ArrayList<Map<String, String>>();
			m_listChild = new ArrayList<List<Map<String, String>>>();

			// Initialize data of group
			for (int i = 0; i < len; i++) {
				Map<String, String> curGroupMap = new HashMap<String, String>();
				m_listGroup.add(curGroupMap);
				curGroupMap.put("name", provs.provName[i]);
				curGroupMap.put("code", String.valueOf(provs.provCode[i]));

				// Each group starts with an empty child list, which is filled on demand.
				List<Map<String, String>> children = new ArrayList<Map<String, String>>();
				m_listChild.add(children);
			}// end for

			// m_abFlag has one entry per group, each marking whether that group's cities have been
			// fetched.
			m_abFlag = new boolean[(m_listGroup == null) ? 0 : m_listGroup
					.size()];
			super.onCreate(savedInstanceState);
			
		} else {
			// Without provinces the screen opens with an empty list.
			m_listGroup = new ArrayList<Map<String, String>>();
			m_listChild = new ArrayList<List<Map<String, String>>>();
			super.onCreate(savedInstanceState);
		}
	}// end onCreate()

	/**
	 * Get data of child list based on the group which is clicked
	 */
	protected void fetchChildData() {
		List<Map<String, String>> children = m_listChild.get(m_iGroupPosition);
		children.clear();

		CitysResult citys = CjtFactory.jni
				.getCitys(provs.provCode[m_iGroupPosition]);

		if (citys != null) {
			// Row 0 is an "all" entry that carries the province code, so the cities shift down by
			// one. For example, with mNum 3 there are 4 children, and rows 1 to 3 take cities 0 to
			// 2.
			int dataSize = citys.mNum + 1;
			for (int i = 0; i < dataSize; i++) {
				if (i == 0) {
					Map<String, String> curChildMap = new HashMap<String, String>();
					children.add(curChildMap);
					curChildMap.put("name", getString(R.string.all));
					curChildMap.put("code", String
							.valueOf(provs.provCode[m_iGroupPosition]));
				} else {
					Map<String, String> curChildMap = new HashMap<String, String>();
					children.add(curChildMap);
					curChildMap.put("name", citys
							.cityName[i - 1]);
					curChildMap.put("code", String
							.valueOf(citys.cityCode[i - 1]));
				}

			}
		}
	}// end fetchChildData()

	/**
	 * @see com.dorteren.navi.activity.DistrictListActivity#doGroupClick(android.widget.ExpandableListView,
	 *      android.view.View, int, long)
	 */
	protected boolean doGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		
		// The flag is set even when getCitys returns null, so the fetch is not tried again.
		// Returning false lets the group expand as usual.
		if (!m_abFlag[groupPosition]) {
			m_iGroupPosition = groupPosition;
			fetchChildData();
			m_adapter.notifyDataSetChanged();
			m_abFlag[groupPosition] = true;
		}
		return false;
	}// end doGroupClick()

}// end class DistrictActivity
