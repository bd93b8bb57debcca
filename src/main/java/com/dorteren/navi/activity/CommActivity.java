package com.dorteren.navi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.data.SearchResult;
import com.dorteren.navi.utils.UIUtil;

import java.util.ArrayList;

/**
 * Screen listing the saved common routes, one selectable at a time through a radio button per row;
 * rows can be deleted all at once or singly, renamed, or tapped to open ContainerActivity.
 */
public class CommActivity extends ComplexListActivity {
	// collection activity code
	public static final int ACTIVITY_REQ_CODE = 1;
	protected int m_iPosition;
	private int cpostion = 0;
	private int prevPosition = -1;
	private PoiInfo poi = null;
	private Point point = null;
	private int[] m_lats;
	private int[] m_lngs;
	private Intent intent = new Intent();
	private Bundle gpsBundle = new Bundle();
	private int len;
	private ArrayList<PoiInfo> items = null;
	protected Context m_ctx;

	protected void onCreate(Bundle savedInstanceState) {
		// Set before initViewData, which reads a string through m_ctx.
		m_ctx = this;

		// Must run before super.onCreate, because that call reaches init240, which calls
		// m_adapter.getCount() and needs the adapter to exist.
		initViewData();
		super.onCreate(savedInstanceState);
		// Add exception process
		if (m_lvList == null) {
			UIUtil.showDialog(CommActivity.this,
					getString(R.string.dialogTitle),
					getString(R.string.errorCode5), R.drawable.icon, true,
					false, false, R.string.dialogCfmBtn, 0, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}, null, null);
		}
	}

	/**
	 * Builds the layout and listeners first, then lets the base class attach the adapter to
	 * m_lvList.
	 */
	protected boolean init(int dpiMode) {
		if (!init())
			return false;

		return super.init(dpiMode);
	}

	/**
	 * Runs again on every reload, so the content view is inflated anew and every listener is bound
	 * again.
	 */
	protected boolean init() {
		setContentView(R.layout.comm_list);
		m_lvList = (ListView) findViewById(R.id.list);
		// Relative event between Item and Checkbox
		m_lvList.setItemsCanFocus(false);
		m_lvList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final Button btnDel = (Button) findViewById(R.id.btnDelete);
		final Button btnReSel = (Button) findViewById(R.id.btnRemameSelect);
		final Button btnDelSel = (Button) findViewById(R.id.btnDelSelect);

		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete all collects
				Resources res = getResources();
				showDialog(res, res.getString(R.string.delAllTip),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The same native call as a single delete, with -1 instead of a
								// row index; the local list is cleared to match without a reload,
								// and no row stays selected.
								CjtFactory.jni.deleteCommonRoute(-1);
								items.clear();
								prevPosition = -1;
								m_adapter.notifyDataSetChanged();
							}
						}, null);
			}
		});

		btnDelSel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// prevPosition stays -1 from a reload until a radio button reports a check, so
				// delete and rename do nothing until then.
				if (prevPosition != -1) {
					// delete current select collects

					Resources res = getResources();
					showDialog(res, res.getString(R.string.delTip),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes natively first, then locally; reload then re-reads
									// the list and moves the selection back to row 0.
									CjtFactory.jni.deleteCommonRoute(cpostion);
									items.remove(cpostion);
									reload();
								}
							}, null);
				}
			}
		});

		btnReSel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (prevPosition != -1) {
					LayoutInflater factory = LayoutInflater
							.from(CommActivity.this);
					final View textEntryView = factory.inflate(
							R.layout.commcollector, null);
					final TextView textView = (TextView) textEntryView
							.findViewById(R.id.commcollector_textview);
					textView.setText(getString(R.string.commcollector_rename));
					new AlertDialog.Builder(CommActivity.this)
							.setIcon(R.drawable.icon)
							.setTitle(R.string.dialogTitle)
							.setView(textEntryView)
							.setPositiveButton(R.string.dialogCfmBtn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											/* User clicked OK: rename the selected route */
											EditText editText = (EditText) textEntryView
													.findViewById(R.id.commcollector_edittext);

											String name = editText.getText()
													.toString();
											// An empty name only shows a toast; nothing is
											// renamed.
											if (name == null
													|| "".equals(name)) {
												Toast
														.makeText(
																CommActivity.this,
																getString(R.string.commcollector),
																Toast.LENGTH_LONG)
														.show();
											} else {

												CjtFactory.jni
														.renameCommonRoute(
																cpostion, name);
												Toast.makeText(
														getApplicationContext(),
														getString(R.string.renamecollet),
														Toast.LENGTH_LONG)
														.show();
												reload();
												dialog.dismiss();
											}
										}
									})
							.setNegativeButton(R.string.dialogCancelBtn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											/* User clicked cancel */
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		});

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Type 121 records the tapped row as a history target; Point takes longitude as x
				// and latitude as y.
				if (m_iSearchType == 121) {
					point = new Point(items.get(position).poiLon, items.get(
							position).poiLat);
					CjtFactory.jni
							.saveHisTarget(
									0,
									CjtFactory.jni.getDistrictId(point),
									point,
									items.get(position).poiName);
				} else if (m_iSearchType == 1) {
					point = new Point(poi.poiLon, poi.poiLat);
					CjtFactory.jni.saveHisTarget(poi.poiId,
							poi.poiDistrictId, point, poi.poiName);
				}

				// intent and gpsBundle are fields reused across taps; every key is written again
				// on each tap.
				gpsBundle.putBoolean("queryType", true);
				gpsBundle.putInt("position", position);
				gpsBundle.putInt("qType", m_iSearchType);
				gpsBundle.putInt("operate_type", 2);

				if (m_iSearchType == 121) {
					gpsBundle.putInt("lat", items.get(position).poiLat);
					gpsBundle.putInt("lng", items.get(position).poiLon);
				} else {
					// m_lats and m_lngs come from the same result as items, so a list position
					// indexes all of them alike.
					gpsBundle.putInt("lat", m_lats[position]);
					gpsBundle.putInt("lng", m_lngs[position]);
				}
				intent.putExtras(gpsBundle);
				intent.setClass(m_ctx, ContainerActivity.class);
				m_ctx.startActivity(intent);
			}
		});
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == ACTIVITY_REQ_CODE) {
			// Reloads only when the result code equals the request constant, 1.
			if (resultCode == ACTIVITY_REQ_CODE) {
				reload();
			}
		}
	}

	protected void reload() {
		// Resetting prevPosition turns delete and rename off again; cpostion 0 makes the first row
		// show as checked.
		prevPosition = -1;
		cpostion = 0;

		initViewData();
		init(m_dmScreen.densityDpi);
	}

	private void initViewData() {
		SearchResult result = CjtFactory.jni.getCommonRoute();
		// Reset on every load, so the type-121 branches depend on it being changed later.
		m_iSearchType = 131;

		if (result == null) {
			Toast.makeText(this, R.string.errorCode9, Toast.LENGTH_LONG).show();
			m_asResult = new String[0];

		} else {
			String[] asResult = new String[result.mNum];
			String[] asPntDesc = new String[result.mNum];
			int[] asPoiPosX = new int[result.mNum];
			int[] asPoiPosY = new int[result.mNum];

			m_asPntDesc = asPntDesc;
			m_asResult = asResult;
			// Latitude is taken from y and longitude from x of mPoiPos.
			m_lats = asPoiPosY;
			m_lngs = asPoiPosX;

			for (int i = 0; i < result.mNum; i++) {

				asResult[i] = result.mPoiName[i];
				asPntDesc[i] = result.mPoiDesc[i];
				asPoiPosX[i] = result.mPoiPos[i].x;
				asPoiPosY[i] = result.mPoiPos[i].y;
			}
		}// end if (result == null)
		items = new ArrayList<PoiInfo>();
		len = m_asResult.length;
		String defDesc = m_ctx.getString(R.string.defPoiDescTip);

		for (int i = 0; i < len; i++) {
			PoiInfo p = new PoiInfo();
			p.poiName = m_asResult[i];
			// A row without a description shows the default tip text.
			p.poiAddress = (m_asPntDesc[i] != null) ? m_asPntDesc[i] : defDesc;
			items.add(p);
		}
		m_adapter = new CheckBoxMultipleAdapter();
	}

	private class CheckBoxMultipleAdapter extends BaseAdapter {

		/**
		 * how many items are in the data set represented by this Adapter.
		 */
		public int getCount() {
			return items.size();
		}

		/**
		 * Get the data item associated with the specified position in the data
		 * set.
		 */
		public Object getItem(int position) {
			// Returns the boxed position, not the PoiInfo.
			return position;
		}

		/**
		 * 
		 * Get the row id associated with the specified position in the list.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the
		 * data set.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Main idea: every content has a radio button
			convertView = getLayoutInflater().inflate(R.layout.comm_list_item,
					null);

			TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
			TextView desc = (TextView) convertView.findViewById(R.id.dist);

			// Set the check status of check boxes according to their position
			RadioButton cb = ((RadioButton) convertView
					.findViewById(R.id.checkBox));

			if (cb != null) {

				// The row position doubles as the button's view id, so the listener learns its row
				// from getId and findViewById(prevPosition) finds the previously checked button.
				// Example: checking row 3 after row 0 gives prevPosition 0 and cpostion 3, and
				// unchecks the button with id 0.
				cb.setId(position);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							prevPosition = cpostion;
							cpostion = buttonView.getId();
							if (prevPosition != -1 && prevPosition != cpostion) {
								RadioButton prevButton = (RadioButton) findViewById(prevPosition);
								if (prevButton != null) {
									prevButton.setChecked(false);
								}
							}
						}

					}
				});

				// The listener is already attached, so checking the cpostion row fires it if the
				// button starts unchecked; prevPosition then equals cpostion.
				if (cpostion == position) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}

			}
			// Bind title
			title.setText(items.get(position).poiName);
			desc.setText(items.get(position).poiAddress);

			return convertView;
		}
	}
}
