/*
 * Shows the details of one point of interest passed in by the caller and offers actions on it,
 * most of which report back through a result code and finish. initData must run before the views
 * are filled, since it reads qType, position and the poi parcel from the launching intent;
 * MapView's long press sends qType 3. Go here, origin, through and avoid return codes 3 to 6, the
 * collection and common-route buttons save through CjtFactory.jni, and periphery opens
 * NearbyActivity. Creating this screen also clears MapView's paopaoFlag.
 */
package com.dorteren.navi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.navi.CjtApplication;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.data.SearchResult;

public class NaviListActivity extends Activity {
	private Button bt_gohere;
	private Button bt_origin;
	private Button bt_through;
	private Button bt_avoid;
	private Button bt_collection;
	private Button bt_periphery;
	private Button bt_comm;
	private Button bt_send;
	private Button bt_home;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_desc;
	private PoiInfo poi = null;
	/**
	 * The qType extra; picks how collection saves the point and whether the description is
	 * blanked.
	 */
	private int m_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
            		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		// With the flag cleared, the next single-finger move on the map hides its label instead of
		// repositioning it.
		CjtFactory.mapView.paopaoFlag = false;

		init();
	}

	/**
	 * 所有控件初始化处理
	 */
	private void init() {
		// Runs first, since the text fields filled at the end read poi and m_type.
		initData();
		bt_gohere = (Button) findViewById(R.id.navi_list_gohere);
		bt_gohere.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(NaviListActivity.this, ContainerActivity.class);
				// Codes 3 to 6 tell the caller which route action was chosen; the intent carries
				// no extras.
				setResult(3, i);
				finish();
			}
		});

		bt_origin = (Button) findViewById(R.id.navi_list_origin);
		bt_origin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(NaviListActivity.this, ContainerActivity.class);
				setResult(4, i);
				finish();
			}
		});
		bt_through = (Button) findViewById(R.id.navi_list_through);
		bt_through.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(NaviListActivity.this, ContainerActivity.class);
				setResult(5, i);
				finish();
			}
		});
		bt_avoid = (Button) findViewById(R.id.navi_list_avoid);
		bt_avoid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(NaviListActivity.this, ContainerActivity.class);
				setResult(6, i);
				finish();
			}
		});
		bt_collection = (Button) findViewById(R.id.navi_list_collection);
		bt_collection.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				boolean b;
				// Types 121, 10, 101, 11 and 131 save a named entry in slot -2, with an empty
				// address if none; type 1 saves at position; any other type uses -1 with no name,
				// e.g. MapView's qType 3.
				if (m_type == 121 || m_type == 10 ||
						m_type == 101 || m_type == 11 || 
						m_type == 131)
					b = CjtFactory.jni.saveAddr(-2, poi.poiName, poi.poiAddress == null ? "" : poi.poiAddress,	poi.poiLon, poi.poiLat);
				else if ( m_type == 1 )
					b = CjtFactory.jni.saveAddr(position, "", "", poi.poiLon, poi.poiLat);
				else
					b = CjtFactory.jni.saveAddr(-1, "", "", poi.poiLon, poi.poiLat);
				if (b) {
					Intent i = new Intent(NaviListActivity.this, ContainerActivity.class);
					setResult(7, i);
					finish();
				} else {
					// A count of exactly 100 shows the over-limit message; any other failure shows
					// the already-exists message.
					if (CjtFactory.jni.getAddrNum() == 100)
					{
						Toast.makeText(NaviListActivity.this, getResources().getString(R.string.toastcollectoverstep), Toast.LENGTH_LONG).show();
					}	
					else
					{
						Toast.makeText(NaviListActivity.this, getResources().getString(R.string.toastcollectexist), Toast.LENGTH_LONG).show();
					}	
				}
				
				// Runs in both outcomes, so the screen also closes after a failure toast.
				finish();
			}
		});
		bt_periphery = (Button) findViewById(R.id.navi_list_periphery);
		bt_periphery.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Intent i = new Intent(NaviListActivity.this, NearbyActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("lat", poi.poiLat);
				bundle.putInt("lng", poi.poiLon);
				// get district name
				bundle.putString("districtName", CjtFactory.jni.getCdtNameById(poi.poiDistrictId));
				
				// If NearbyActivity is already in the task, the activities above it are closed and
				// it receives this intent.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		bt_comm = (Button) findViewById(R.id.navi_list_comm);
		bt_comm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final View textEntryView = LayoutInflater.from(NaviListActivity.this).inflate(R.layout.commcollector, null);
				AlertDialog dlg = new AlertDialog.Builder(NaviListActivity.this).setIcon(R.drawable.icon).setTitle(R.string.dialogTitle)
						.setView(textEntryView).setPositiveButton(R.string.dialogCfmBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								boolean b = true;
								EditText edittext = (EditText) textEntryView.findViewById(R.id.commcollector_edittext);
								String name = edittext.getText().toString();
								// A blank name defaults to the gohome string plus one more than
								// the saved route count, e.g. with 2 routes it ends in 3.
								if (name == null || "".equals(name)) {
									SearchResult rs = CjtFactory.jni.getCommonRoute();
									int i = rs.mNum + 1;
									name = getString(R.string.gohome) + i;
								}
								Point p = new Point(poi.poiLon, poi.poiLat); 
								b = CjtFactory.jni.saveCommonRoute(poi.poiName, name, p);
								if (b) {
									Intent i = new Intent(NaviListActivity.this, ContainerActivity.class);
									// Result 131 reports a saved common route.
									setResult(131, i);
									Toast.makeText(getApplicationContext(), getString(R.string.toastcollet), Toast.LENGTH_LONG).show();
									finish();
								} else {
									// Failure is told apart by getAddrNum, the same count used for
									// collections, compared with 100.
									if (CjtFactory.jni.getAddrNum() == 100)
									{
										Toast.makeText(NaviListActivity.this, getResources().getString(R.string.toastcollectoverstep), Toast.LENGTH_LONG).show();
									}	
									else
									{
										Toast.makeText(NaviListActivity.this, getResources().getString(R.string.toastcollectexist), Toast.LENGTH_LONG).show();
									}	
								}
								
								dialog.dismiss();
								
								finish();
							}
						}).setNegativeButton(R.string.dialogCancelBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
				dlg.show();
			}
		});
		tv_name = (TextView) findViewById(R.id.navi_list_name);
		tv_phone = (TextView) findViewById(R.id.navi_list_phone);
		tv_desc = (TextView) findViewById(R.id.navi_list_address);

		tv_name.setText(poi.poiName);
		tv_phone.setText(poi.poiMobile);
		// Type 121 shows no description.
		if (m_type == 121)
			tv_desc.setText("");
		else
			tv_desc.setText(poi.poiDesc);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		CjtApplication.getInstance().getImageCache().clear();
	}

	private int position;

	private void initData() {
		Bundle b = this.getIntent().getExtras();
		// getExtras is read without a null check, so the launching intent has to carry extras;
		// missing int keys read as 0.
		m_type = b.getInt("qType");

		position = b.getInt("position"); 
		poi = (PoiInfo) b.getParcelable("poi");
	}
}
