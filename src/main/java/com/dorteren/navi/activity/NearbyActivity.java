/*
 * Shows a two-level browser of nearby place categories and a keyword filter, each ending in a
 * Search.query call that carries the position and district name taken from the launching intent.
 * groups, icoArr, child and type are parallel arrays: groups[i] and icoArr[i] label group i,
 * child[i][j] is a category label and type[i][j] its type code. ExAdapter feeds the expandable
 * list straight from these arrays. Typing in the filter box swaps it for a flat ListView fed by
 * ListAdapter, which holds only the labels containing the typed text, and clearing the box swaps
 * back. The keyword button instead queries free text with type -1.
 */
package com.dorteren.navi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.navi.control.Search;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NearbyActivity extends BaseActivity {

	/**
	 * Reads the outer arrays directly, so group and child counts always follow groups and child,
	 * and ids are the positions themselves.
	 */
	protected class ExAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// groupPosition indexes child directly, so child needs one row for each entry in
			// groups (nine and nine here).
			return child[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child[groupPosition][childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Inflates only when the list has no recycled row to hand back, but text, icon and
			// arrow are still set on every call because a recycled row may show another group's
			// values.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.nearby_group_item, null);
			}
			TextView t = (TextView) view.findViewById(R.id.groupTV);
			t.setText(groups[groupPosition]);
			ImageView icoImg = (ImageView) view.findViewById(R.id.ico);
			ImageView arrowImg = (ImageView) view.findViewById(R.id.arrow);
			// icoArr is indexed by group position, so it needs at least as many entries as groups.
			icoImg.setImageResource(icoArr[groupPosition]);
			// The arrow swaps between two drawables by expanded state; this replaces the default
			// indicator removed in onCreate.
			if (isExpanded) {
				arrowImg.setBackgroundResource(R.drawable.nearbyico91);
			} else {
				arrowImg.setBackgroundResource(R.drawable.nearbyico90);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.nearby_child_item, null);
			}
			TextView t = (TextView) view.findViewById(R.id.childTV);
			t.setText(child[groupPosition][childPosition]);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

	/**
	 * Builds its filtered list once, in the constructor; afterTextChanged creates a new adapter
	 * for each edit rather than refiltering this one.
	 */
	protected class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<BasicNameValuePair> editlist = new ArrayList<BasicNameValuePair>();

		public ListAdapter(Context context, String keyword) {
			editlist.clear();
			mInflater = LayoutInflater.from(context);
			for (int i = 0; i < child.length; i++) {
				for (int j = 0; j < child[i].length; j++) {
					String label = child[i][j];
					// A case-sensitive substring test: for example, the keyword "汽车" keeps
					// "长途汽车站", "公共汽车站", "汽车4s店" and the other labels containing it.
					if (label.indexOf(keyword) >= 0) {
						// Name and value both hold the label; getView shows the value.
						editlist.add(new BasicNameValuePair(child[i][j], label));
					}
				}
			}
		}

		public int getCount() {
			return editlist.size();
		}

		/**
		 * Returns the position, not the pair, so the click handler reads the label back from the
		 * row's TextView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view = mInflater.inflate(R.layout.nearby_child_item, null);
			TextView title = (TextView) view.findViewById(R.id.childTV);
			title.setText(editlist.get(position).getValue());
			return view;
		}
	}

	private String[] groups = { "交通设施", "汽车相关", "公共服务", "商业机构", "教科文化",
			"休闲旅游", "餐饮住宿", "一般地名", "行政地名" };
	private String[][] child = {
			{ "火车站", "长途汽车站", "公共汽车站", "飞机场", "城铁地铁站", "码头", "高速收费站",
					"高速出入口", "高速服务区", "交通管理" },
			{ "停车场", "加油站", "汽车4s店", "汽车修理", "汽车服务", "汽车销售", "汽车救援" },
			{ "政府办公地点", "社会团体", "传播媒体", "邮政电信", "运动场所", "医疗卫生", "药店",
					"外交使馆" },
			{ "金融机构", "ATM", "证券机构", "票务中心", "购物中心", "商店", "超市", "图书音像店",
					"专业市场", "专业服务机构", "商业公司" },
			{ "大学", "研究机构", "中小学校", "幼儿园", "培训机构", "展览中心", "文化中心", "图书馆",
					"影剧院" },
			{ "旅游胜地", "博物馆", "风景点", "寺庙教堂", "户外娱乐设施", "疗养度假", "保健休闲",
					"夜生活" }, { "餐饮", "糕点小吃", "茶艺酒吧", "星级酒店", "旅馆" },
			{ "开发区", "居民小区", "城市地名店", "办公大厦", "农业牧渔", "公共厕所" },
			{ "省会", "市", "县", "乡镇", "村庄" } };

	/**
	 * type[i][j] is the code sent for child[i][j], so each row must match child's row length (10,
	 * 7, 8, 11, 9, 8, 5, 6, 5); for example, child[1][1] "加油站" goes out with code 13.
	 */
	private int[][] type = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 11 },
			{ 12, 13, 14, 15, 16, 17, 18 },
			{ 49, 50, 51, 48, 62, 63, 68, 52 },
			{ 65, 66, 67, 69, 70, 71, 72, 73, 74, 84, 85 },
			{ 42, 43, 44, 45, 83, 41, 46, 47, 80 },
			{ 29, 30, 31, 32, 61, 64, 81, 82 }, { 75, 76, 77, 78, 79 },
			{ 26, 27, 28, 33, 86, 34 }, { 21, 22, 23, 24, 25 } };

	private int[] icoArr = { R.drawable.nearbyico01, R.drawable.nearbyico02,
			R.drawable.nearbyico03, R.drawable.nearbyico04,
			R.drawable.nearbyico05, R.drawable.nearbyico06,
			R.drawable.nearbyico07, R.drawable.nearbyico08,
			R.drawable.nearbyico09 };

	private EditText keywordFind = null;
	private EditText txtFind = null;
	private Button keywordButton = null;

	private ExpandableListView exList;
	private ListView list;
	private Search m_search;
	/**
	 * m_lat, m_lng and m_disName are filled only when the intent has extras; otherwise they stay
	 * 0, 0 and null and are sent that way.
	 */
	private int m_lat;
	private int m_lng;
	private String m_disName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nearby_listview);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_lat = bundle.getInt("lat");
			m_lng = bundle.getInt("lng");
			m_disName = bundle.getString("districtName");
		}
		m_search = new Search(this);
		exList = (ExpandableListView) findViewById(R.id.nearby_exList);
		exList.setAdapter(new ExAdapter());
		// The default indicator is removed because getGroupView draws its own arrow.
		exList.setGroupIndicator(null);
		exList.setDivider(null);

		// 实现一次只能展开一个分项
		exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Walks every index in groups, so groups.length must equal the adapter's group
				// count.
				for (int i = 0; i < groups.length; i++) {
					if (groupPosition != i) {
						exList.collapseGroup(i);
					}

				}
			}
		});

		// 实现点击二级菜单
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Toast提示用户所点选的项目
				Toast.makeText(NearbyActivity.this,
						child[groupPosition][childPosition], Toast.LENGTH_SHORT)
						.show();

				// Sends the label as the query text with its type code; tapping group 1, child 1
				// queries "加油站" with code 13. All three queries in this class pass "5" as the last
				// argument.
				m_search.query(child[groupPosition][childPosition], m_lat,
						m_lng, type[groupPosition][childPosition], m_disName,
						"5");
				// 返回true表示事件在这里就被处理了，
				// 返回false表示界面上其他控件或其监听器也会处理这个事件
				return false;
			}

		});

		list = (ListView) findViewById(R.id.nearby_listfind);
		list.setVisibility(View.GONE);
		keywordFind = (EditText) findViewById(R.id.nearbyKeyword_editText);
		keywordButton = (Button) findViewById(R.id.keywordButton);
		keywordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box shows a toast and sends no query; any other text, spaces included,
				// is sent as typed.
				String keyword = keywordFind.getEditableText().toString();
				if ("".equals(keyword) || keyword == null) {
					Toast.makeText(NearbyActivity.this, "没有输入查询内容，请重新输入",
							Toast.LENGTH_SHORT).show();
				} else {
					// Free-text queries use type -1 rather than a code from type.
					m_search.query(keyword, m_lat, m_lng, -1, m_disName, "5");
				}
			}
		});
		txtFind = (EditText) findViewById(R.id.nearby_editText);
		txtFind.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box brings the category list back and hides the filtered list.
				if (s == null || s.toString().equals("")) {
					list.setVisibility(View.GONE);
					exList.setVisibility(View.VISIBLE);
				} else {
					// A new adapter is built on each edit, so the filtered list always matches the
					// current text.
					ListAdapter adapter = new ListAdapter(NearbyActivity.this,
							s.toString());
					list.setAdapter(adapter);
					list.setVisibility(View.VISIBLE);
					exList.setVisibility(View.GONE);
					// Setting the listener again on each edit replaces the previous one.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							TextView tv = (TextView) view
									.findViewById(R.id.childTV);
							// Recovers the label from the row's text, since getItem returns only
							// the position.
							String label = tv.getText().toString();
							if (label == null || label.equals("")) {
								return;
							} else {
								// Scans every cell of child and sends one query for each cell
								// equal to the label, which recovers that label's type code.
								for (int i = 0; i < child.length; i++) {
									for (int j = 0; j < child[i].length; j++) {
										if (label.equals(child[i][j])) {
											m_search.query(child[i][j], m_lat,
													m_lng, type[i][j],
													m_disName, "5");
										}
									}
								}
							}
						}

					});
				}
			}
		});

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
