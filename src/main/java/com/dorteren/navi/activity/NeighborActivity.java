/*
 * Lists thirteen fixed nearby categories plus a free-text search box, each issuing Search.query
 * with the position and district name from the launching intent. onCreate reads the extras and
 * creates the Search object before init picks a layout by screen density. Low, medium and high
 * densities all build the screen with init240, and any other density shows an error dialog whose
 * button closes the activity. A tapped row position is mapped to a type code, which nameByCode
 * turns back into the label sent as query text. Back opens ContainerActivity with a queryType flag
 * copied from CjtFactory.isAlive, which a category tap sets.
 */
package com.dorteren.navi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.control.Search;
import com.dorteren.navi.utils.UIUtil;

public class NeighborActivity extends BaseActivity {

	private EditText m_edit;

	private ImageView m_img;

	private ListView m_list;

	private FuncAdapter m_adapter;

	private int[] typeId;

	private int m_lat;

	private int m_lng;

	private int m_iType;

	private String m_disName;

	private Search m_search;

	private Resources m_res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_res = getResources();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_lat = bundle.getInt("lat");
			m_lng = bundle.getInt("lng");
			m_disName = bundle.getString("districtName");
		}

		m_search = new Search(this);

		// init has already built the screen or shown the error dialog; the early return has no
		// further effect since nothing follows.
		if (!init(m_dmScreen.densityDpi))
			return;
	}

	@Override
	protected boolean init(int dpiMode) {
		super.init(dpiMode);
		switch (dpiMode) {
		case DisplayMetrics.DENSITY_LOW:
			return init240();

		case DisplayMetrics.DENSITY_MEDIUM:
			return init240();

		case DisplayMetrics.DENSITY_HIGH:
			return init240();

		// Any density other than the three cases shows a dialog whose confirm button calls finish,
		// and init returns false.
		default: {
			UIUtil.showDialog(this, getString(R.string.dialogTitle),
					getString(R.string.errorCode4), R.drawable.icon, true,
					false, false, R.string.dialogCfmBtn, 0, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}, null, null);
		}
			break;
		}

		return false;
	}

	protected boolean init240() {
		this.setContentView(R.layout.neighbor);

		m_edit = (EditText) findViewById(R.id.neighbor_edit);
		// Limits the search text to 14 characters.
		m_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });

		m_img = (ImageView) findViewById(R.id.neighbor_search);
		m_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the emptiness check and the query use the trimmed text.
				if (m_edit.getText().toString().trim().equals("")) {
					m_edit.setError(getString(R.string.errorCode6));
				} else {
					m_search.query(m_edit.getText().toString().trim(), m_lat,
							m_lng, -1, m_disName, "5");
				}
			}
		});

		m_list = (ListView) findViewById(R.id.neighbor_list);

		// initData must run before setAdapter, because the adapter's getCount reads typeId.
		initData();
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow typeId's order: row 0 (park) gives 12, row 4 (atmachine) gives
				// 66 and row 12 (healthkeep) gives 81. This chain, typeId and nameByCode must stay
				// in step.
				if (position == 0)
					m_iType = 12;
				if (position == 1)
					m_iType = 13;
				if (position == 2)
					m_iType = 14;
				if (position == 3)
					m_iType = 15;
				if (position == 4)
					m_iType = 66;
				if (position == 5)
					m_iType = 68;
				if (position == 6)
					m_iType = 72;
				if (position == 7)
					m_iType = 78;
				if (position == 8)
					m_iType = 75;
				if (position == 9)
					m_iType = 80;
				if (position == 10)
					m_iType = 63;
				if (position == 11)
					m_iType = 77;
				if (position == 12)
					m_iType = 81;

				// Sets the shared flag before querying; onKeyDown reads it to fill queryType.
				CjtFactory.isAlive = true;
				m_search.query(nameByCode(m_iType), m_lat, m_lng, m_iType,
						m_disName, "5");
			}

		});

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Display disp = getWindow().getWindowManager().getDefaultDisplay();

		// Refreshes the stored screen size, then runs init again, which calls setContentView and
		// rebuilds views, listeners and adapter.
		m_iHeight = disp.getHeight();
		m_iWidth = disp.getWidth();

		if (!init(m_dmScreen.densityDpi)) {
			this.finish();
			return;
		}
	}

	private void initData() {
		// String resource ids, one per list row; their order fixes the row-to-code mapping in the
		// click handler.
		typeId = new int[] { R.string.park, R.string.oil, R.string.fours,
				R.string.carepair, R.string.atmachine, R.string.drugstore,
				R.string.supermarket, R.string.hotels, R.string.restaurant,
				R.string.cinema, R.string.medical, R.string.drinkbar,
				R.string.healthkeep };

		m_adapter = new FuncAdapter();
	}

	public class FuncAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public FuncAdapter() {
			this.inflater = LayoutInflater.from(NeighborActivity.this);
		}

		public final int getCount() {
			return typeId.length;
		}

		/**
		 * Returns null; the click handler works only from the position.
		 */
		public final Object getItem(int position) {
			return null;
		}

		public final long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; the text is reset on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.neighbor_list, null);
			}
			TextView text = ((TextView) convertView
					.findViewById(R.id.neighbor_list_text));
			text.setText(getResources().getString(typeId[position]));

			return convertView;
		}
	}

	/**
	 * Inverse of the row-to-code mapping: each code the list produces returns its row's label, and
	 * a code with no branch returns null.
	 */
	private String nameByCode(int type) {
		if (type == 13) {
			return m_res.getString(R.string.oil);
		} else if (type == 81) {
			return m_res.getString(R.string.healthkeep);
		} else if (type == 78) {
			return m_res.getString(R.string.hotels);
		} else if (type == 66) {
			return m_res.getString(R.string.atmachine);
		} else if (type == 75) {
			return m_res.getString(R.string.restaurant);
		} else if (type == 79) {
			return m_res.getString(R.string.hostel);
		} else if (type == 12) {
			return m_res.getString(R.string.park);
		} else if (type == 14) {
			return m_res.getString(R.string.fours);
		} else if (type == 15) {
			return m_res.getString(R.string.carepair);
		} else if (type == 68) {
			return m_res.getString(R.string.drugstore);
		} else if (type == 72) {
			return m_res.getString(R.string.supermarket);
		} else if (type == 80) {
			return m_res.getString(R.string.cinema);
		} else if (type == 63) {
			return m_res.getString(R.string.medical);
		} else if (type == 77) {
			return m_res.getString(R.string.drinkbar);
		} else
			return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ContainerActivity and closes this screen; the method returns false for every
		// key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (!CjtFactory.isAlive) {
				bundle.putBoolean("queryType", false);
			} else {
				bundle.putBoolean("queryType", true);
			}
			intent.putExtras(bundle);
			intent.setClass(NeighborActivity.this, ContainerActivity.class);
			// CLEAR_TOP removes activities above an existing ContainerActivity instead of stacking
			// a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
		return false;
	}
}
