/*
 * Shows regions as a two-level list of upper-level areas and the districts under them. Choosing a
 * child records it as the current district and closes the screen. Subclasses fill m_listGroup and
 * m_listChild and handle group taps through doGroupClick. On a child tap, the group name from the
 * last group tap is joined with the child name, and the child code becomes both the district id
 * and the native city id. The district is then written to a file before the activity finishes.
 */
package com.dorteren.navi.activity;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.dorteren.coc.utils.FileUtil;
import com.dorteren.navi.CjtFactory;

import java.util.List;
import java.util.Map;

//列出所有的省市县等信息
public abstract class DistrictListActivity extends ExpandableListActivity {
	
	/**
	 * Map keys used in each group and child row map; NAME and CODE are the ones bound to the row
	 * text views.
	 */
	protected static final String NAME = "name";
	protected static final String CODE = "code";
	protected static final String DESC = "desc";
	
	protected SimpleExpandableListAdapter m_adapter;
	protected List< Map<String, String> > m_listGroup;
	protected List< List< Map<String, String> > > m_listChild;
	protected Context m_ctx;
	protected Resources m_res;
	protected boolean[] m_abFlag;

	protected int m_iPosition; //radio选中的项的位置 0查看，1规划，2。。。其实还可以扩展
	protected int m_iGroupPosition; //选中city的位置
	protected String m_sGroupName; //选中city的名字
	protected String childName;   //选择的子项的名字
	protected String childCode;  //选择的子项的代码
	protected int m_iType;       
	
	public static final int SELECT_VIEW = 0; //选择操作类型
	public static final int SELECT_PLANNING = 1;
	public static final int SELECT_DOOR = 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setListAdapter below, which gives the activity its list layout;
		// requesting a window feature after content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The adapter takes whatever lists m_listGroup and m_listChild refer to at this point, so
		// a subclass must assign them before calling super.onCreate.
		m_adapter = new SimpleExpandableListAdapter(this, m_listGroup,
				android.R.layout.simple_expandable_list_item_1, new String[] { NAME,
						CODE }, new int[] { android.R.id.text1,
						android.R.id.text2 }, m_listChild,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { NAME, CODE }, new int[] {
						android.R.id.text1, android.R.id.text2 });
		setListAdapter(m_adapter);
		m_res = getResources();
		m_ctx = this;
		
		ExpandableListView expandList = getExpandableListView();
		expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		// 试验处理Group的单击事件，可以是折叠/展开
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
						// Saved here because the child handler builds the city text from it, so a
						// child tap is labelled with the group tapped last.
						m_sGroupName=m_listGroup.get(groupPosition).get("name");
						return doGroupClick(parent, v, groupPosition, id);
					}
				});

		// 对于 ExpandableListView ，只能处理二层节点的监听事件 -- onChildClick
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				Map<String, String> childMap = (Map<String, String>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				childName = childMap.get("name");
				childCode = childMap.get("code");
				CjtFactory.district.cityDist=childCode;
				CjtFactory.district.city=m_sGroupName+childName;
				// The code must be a decimal integer string or parseInt throws
				// NumberFormatException; for a code of "110101" the id set is 110101.
				CjtFactory.jni.setCdtId(Integer.parseInt(childCode));//设置城市id
				saveDistrict();
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setListAdapter(null);
	}
	
	/**
	 * Returning true consumes the tap, so the list does not expand or collapse the group; false
	 * keeps the default toggle.
	 */
	protected abstract boolean doGroupClick(ExpandableListView parent, View v,int groupPosition, long id);
	
	private void saveDistrict() {
		// Written before reset runs on the same object, so the file receives the values set in
		// onChildClick.
		FileUtil.saveObject(CjtFactory.fileDistrict, CjtFactory.district);
		CjtFactory.district.reset();
		finish();
	}
}
