/*
 * Shows a two-level list in which each group row displays a name and a description and each child
 * row a name, and turns a child tap into a choice dialog. Subclasses supply m_listGroup and
 * m_listChild before super.onCreate and decide group-tap behaviour in doGroupClick. Tapping a
 * child stores its name and code, then a list dialog of query actions lets the user view or plan.
 * Either choice opens ContainerActivity with the child code, m_iType and a display name.
 */
package com.dorteren.navi.activity;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.android.Navi.R;
import com.dorteren.navi.utils.UIUtil;

import java.util.List;
import java.util.Map;

public abstract class ExpandListActivity extends ExpandableListActivity {
	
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
	protected String m_sGroupRoadName; //选中city的名字
	protected String childName;   //选择的子项的名字
	protected String childCode;  //选择的子项的代码
	protected int m_iType;       
	
	public static final int SELECT_VIEW = 0; //选择操作类型
	public static final int SELECT_PLANNING = 1;
	public static final int SELECT_DOOR = 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Group rows use the two-line layout with NAME in text1 and DESC in text2, while child
		// rows use the one-line layout. The lists are taken at this point, so they must already be
		// assigned.
		m_adapter = new SimpleExpandableListAdapter(this, m_listGroup,
				android.R.layout.simple_expandable_list_item_2, new String[] { NAME,
						DESC }, new int[] { android.R.id.text1,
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
						// Kept for the crossroad title built in the dialog when a child of this
						// group is chosen.
						m_sGroupRoadName=m_listGroup.get(groupPosition).get("name");
						return doGroupClick(parent, v, groupPosition, id);
					}
				});

		// 对于 ExpandableListView ，只能处理二层节点的监听事件 -- onChildClick
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child maps come from m_listChild through the adapter, so they carry the NAME and
				// CODE keys.
				Map<String, String> childMap = (Map<String, String>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				childName = childMap.get("name");
				childCode = childMap.get("code");
				String title="";
				title=m_res.getString(R.string.opTitle);
				// The dialog index follows the order of R.array.query: index 0 is handled as
				// SELECT_VIEW and 1 as SELECT_PLANNING, and any further entry does nothing.
				UIUtil.showListDialog(ExpandListActivity.this,title,m_res.getStringArray(R.array.query),
        		new DialogInterface.OnClickListener(){
        			public void onClick(DialogInterface dialog, int which) {
        				String showname = null;
        				Intent intent = new Intent();
        				Bundle bundle = new Bundle();
        				switch (which){
        				case SELECT_VIEW: //选择查看
							// For type 6 the title fills the two placeholders of crossRoadName
							// with the group road name and then the child name; other types show
							// the child name alone.
							if (m_iType==6)  //十字路口显示特殊处理
							{
							showname=String.format(getString(R.string.crossRoadName), m_sGroupRoadName,childName);
							}
							else showname=childName;
							bundle.putBoolean("queryType", true);
							bundle.putString("childCode", childCode);
							bundle.putInt("qType", m_iType);
							// operate_type 1 marks viewing; the planning branch sends the same
							// extras with 2.
							bundle.putInt("operate_type", 1);
							bundle.putString("showName", showname);
							intent.putExtras(bundle);
							// A fresh intent and bundle are built for each dialog click, so extras
							// from an earlier choice never carry over.
							intent.setClass(m_ctx, ContainerActivity.class);
							startActivity(intent);
        					break;
        				case SELECT_PLANNING:  //选择规划
							if (m_iType==6)  //十字路口显示特殊处理
							{
								showname=String.format(m_res.getString(R.string.crossRoadName), m_sGroupRoadName,childName);
							}
							else showname=childName;
							bundle.putBoolean("queryType", true);
							bundle.putString("childCode", childCode);
							bundle.putInt("qType", m_iType);
							bundle.putInt("operate_type", 2);
							bundle.putString("showName", showname);
							intent.putExtras(bundle);
							intent.setClass(m_ctx, ContainerActivity.class);
							startActivity(intent);
        					break;
        				default:
        					break;
        				}    				
        			}
				});
				// Returning false leaves the child click unconsumed; the dialog is already showing
				// and runs its callback later.
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setListAdapter(null);
	}
	
	protected abstract boolean doGroupClick(ExpandableListView parent, View v,int groupPosition, long id);
}
