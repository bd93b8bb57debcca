/*
 * Lists the device's contacts as expandable groups, each opening to that contact's phone numbers.
 * Tapping a number copies it into the edit box. The send and request buttons text that number an
 * SMS, either with the car's current whereabouts or with a position request. initData fills two
 * index-aligned lists once from the contacts provider, and init binds the views to them. init runs
 * again after each orientation change, but the lists are not re-queried.
 */
package com.dorteren.navi.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.coc.data.coc.TermPosReqCoc;
import com.dorteren.coc.data.coc.TermPosSendCoc;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.common.Consts;
import com.dorteren.navi.data.PoiInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is itself the click listener for both buttons and tells them apart by view id.
 */
public class ContactsActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText m_edit;
	private Button m_send_button, m_request_button;
	private ExpandableListView m_list;
	private MyExpandAdapter adapter;
	private int m_orientation;
	private String m_desc, m_cjtCode;
	private RelativeLayout loadingLayout;
	private List<String> list;
	/**
	 * groupItem and childItem are parallel: entry i of groupItem is a contact's name and entry i
	 * of childItem holds that contact's numbers. The adapter relies on both having the same
	 * length.
	 */
	private ArrayList<String> groupItem = new ArrayList<String>();
	private ArrayList<List<String>> childItem = new ArrayList<List<String>>();
	private int expandedGroup = 0;
	int button_action;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both layouts must define the same view ids, because init looks them up the same way for
		// either orientation.
		m_orientation = this.getResources().getConfiguration().orientation;
		if (m_orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.contacts_hor);
		else
			setContentView(R.layout.contacts_ver);
		
		m_desc = getIntent().getStringExtra("desc");
		m_cjtCode = getIntent().getStringExtra("cjtCode");
		initData();
		init();
	}

	private void initData() {
		Cursor phoneCursor = null;
		// Clearing first means a repeated call rebuilds the lists instead of appending to them.
		groupItem.clear();
		childItem.clear();
		ContentResolver cr = getContentResolver();

		// Contacts come back sorted by display name with locale-aware collation, which gives the
		// group order.
		Cursor c = cr.query(Contacts.CONTENT_URI, null, null, null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		while (c.moveToNext()) {
			// A fresh list is added for every contact, even one without numbers, so that the two
			// lists stay aligned.
			list = new ArrayList<String>();
			String contactId = c.getString(c
					.getColumnIndex(Contacts._ID));
			int nameColumnIndex = c
					.getColumnIndex(Contacts.DISPLAY_NAME);
			String c_name = c.getString(nameColumnIndex);
			groupItem.add(c_name);

			int hasPhone = c.getInt(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			if (hasPhone > 0) {
				// This query selects only the phone rows whose contact id matches the current
				// contact.
				phoneCursor = getContentResolver()
						.query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = " + contactId,
								null, null);
				while (phoneCursor.moveToNext()) {
					int numbleColumnIndex = phoneCursor
							.getColumnIndexOrThrow(Phone.NUMBER);
					String c_numble = phoneCursor
							.getString(numbleColumnIndex);
					list.add(c_numble);
				}
				phoneCursor.close();
			}
			childItem.add(list);
		}
		c.close();
	}

	private void init() {
		m_edit = (EditText) findViewById(R.id.contacts_edit);
		m_list = (ExpandableListView) findViewById(R.id.contacts_list);
		adapter = new MyExpandAdapter(this);
		m_list.setAdapter(adapter);

		m_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				expandedGroup = groupPosition;

			}
		});

		m_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves expanding and collapsing to the list's default handling.
				return false;
			}

		});

		m_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The number is copied into the edit box and the cursor is placed at its end.
				// Returning true marks the click as handled.
				m_edit.setText(childItem.get(groupPosition).get(
						childPosition));
				Editable e = m_edit.getText();
				int length = e.length();
				Selection.setSelection(e, length);
				return true;
			}
		});

		m_send_button = (Button) findViewById(R.id.contacts_send_button);
		m_send_button.setOnClickListener(this);
		m_request_button = (Button) findViewById(R.id.contacts_request_button);
		m_request_button.setOnClickListener(this);

	}

	/**
	 * Request maps to action PERSON_MANAGE_REQ_POS and send maps to action PERSON_MANAGE_SENT_POS.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.contacts_request_button:
			button_action = MapView.PERSON_MANAGE_REQ_POS;
			sendAndRequest(button_action);
			break;
		case R.id.contacts_send_button:
			button_action = MapView.PERSON_MANAGE_SENT_POS;
			sendAndRequest(button_action);
			break;
		default:
			break;
		}

	}

	public void sendAndRequest(int action) {

		// A blank entry after trimming sends nothing and shows an error on the field instead.
		String mobile = m_edit.getText().toString().trim();

		if (mobile != null && !mobile.equals("")) {
			if (MapView.PERSON_MANAGE_SENT_POS == action) {
				TermPosSendCoc coc = new TermPosSendCoc();

				// The car's world position is converted to view coordinates, because the
				// nearest-place lookup takes view x and y.
				PoiInfo poiInfo = CjtFactory.jni.getCarInfo();

				Point wPoint = new Point(poiInfo.poiLon, poiInfo.poiLat);
				Point vPoint = new Point();
				CjtFactory.jni.world2View(wPoint, vPoint);

				coc.cityCode = poiInfo.poiCjtCode;
				// When no nearby place is found, a fixed text is sent. Otherwise the text combines
				// the car's district with the nearest place's name.
				if (CjtFactory.jni.nearest(vPoint.x, vPoint.y) == null) {
					coc.ps = "未知地点。";
				} else {
					coc.ps = "我在"
							+ poiInfo.poiDistrict
							+ CjtFactory.jni.nearest(vPoint.x, vPoint.y).poiName
							+ "附近。";
				}

				// The SMS body is the message's string form. After sending, a voice prompt plays
				// and the message is saved with the number and a formatted timestamp.
				CjtFactory.sms.sendSMS(mobile, coc.toCocString());
				CjtFactory.jni
						.composeAudioStream(getString(R.string.sending));

				// 保存发送信息
				CjtFactory.mgrCoc.save(coc, MapView.PERSON_MANAGE_SENT,
						mobile + " " + Consts.yy_MM_dd_HH_mm_ss.format(new Date()));
			} else if (MapView.PERSON_MANAGE_REQ_POS == action) {
				// A position request carries no location data, and it is not saved.
				TermPosReqCoc coc = new TermPosReqCoc();
				CjtFactory.sms.sendSMS(mobile, coc.toCocString());
				CjtFactory.jni.composeAudioStream(getString(R.string.reqing));
			}
		} else {
			m_edit.setError(getString(R.string.errorCode6));
		}
	}

	/**
	 * The layout is inflated again for the new orientation and init rebinds the new views. Because
	 * the edit box is a new view, text typed before the change does not carry over.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_orientation = this.getResources().getConfiguration().orientation;
		if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.contacts_hor);
			init();
		} else {
			setContentView(R.layout.contacts_ver);
			init();
		}
	}

	class MyExpandAdapter extends BaseExpandableListAdapter {
		Context m_ctx;

		public MyExpandAdapter(Context c) {
			m_ctx = c;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childItem.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions, and hasStableIds reports false to match.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String mobile = childItem.get(groupPosition).get(childPosition);

			return getGenericView(mobile);
		}

		public int getChildrenCount(int groupPosition) {
			return childItem.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groupItem.get(groupPosition);
		}

		public int getGroupCount() {
			return groupItem.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String name = groupItem.get(groupPosition);
			return getGenericView(name);
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * A new TextView is built on every call and convertView is ignored. The height of 64 and
		 * the padding are raw pixel values, not dp.
		 */
		public TextView getGenericView(String content) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);

			TextView text = new TextView(m_ctx);
			text.setLayoutParams(lp);
			text.setTextSize(20);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			text.setPadding(60, 15, 5, 15);
			text.setText(content);
			return text;
		}
	}
}
