/*
 * Shows one point's name, phone, address and description in four edit fields, copied from a
 * PoiInfo parcelable in the intent extras along with the search type. onCreate reads these values
 * before super.onCreate, and init fills the views.
 */
package com.dorteren.navi.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.android.Navi.R;
import com.dorteren.navi.data.PoiInfo;

public class POIDetailActivity extends BaseActivity
{
	protected EditText m_name;

	protected EditText m_phone;

	protected EditText m_address;

	protected EditText m_desc;

	protected PoiInfo poi;
	
	protected String m_sPntName;

	protected String m_sPntCode;
	
	protected String m_sPntPhone;
	
	protected String m_sPntAddr;

	protected String m_sPntDesc;

	protected int m_iLat;
	
	protected int m_iLng;
	
	protected int m_iSearchType;

	public static final int MENU_SAVE_PNT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The intent must carry extras with a "poi" parcelable; otherwise bundle or poi is null
		// and these lines throw.
		Bundle bundle = this.getIntent().getExtras();
		m_iSearchType = bundle.getInt("SearchType");
		poi = (PoiInfo) bundle.getParcelable("poi");
		m_sPntName = poi.poiName;
		m_sPntCode = poi.poiCjtCode;
		m_sPntPhone = poi.poiMobile;
		m_sPntAddr = poi.poiAddress;
		m_sPntDesc = poi.poiDesc;
		m_iLat = poi.poiLat;
		m_iLng = poi.poiLon;
		
		super.onCreate(savedInstanceState);

		// Passes 0 rather than the screen density; init uses dpiMode only to call super.init.
		if (!init(0))
			return;
	}
		
	@Override
	protected boolean init(int dpiMode)
	{
		super.init(dpiMode);

		this.setContentView(R.layout.pnt_detail);

		m_name = (EditText) findViewById(R.id.etName);
		m_phone = (EditText) findViewById(R.id.etTel);
		m_address = (EditText) findViewById(R.id.etAddr);
		m_desc = (EditText) findViewById(R.id.etDesc);

		// 数据的初始化
		m_name.setText(m_sPntName);
		// The name is always set, but phone, address and description are set only when non-null,
		// so null fields keep the layout's default text.
		if (m_sPntPhone != null)
			m_phone.setText(m_sPntPhone);
		if (m_sPntAddr != null)
			m_address.setText(m_sPntAddr);
		if (m_sPntDesc != null)
			m_desc.setText(m_sPntDesc);

		return true;
	}
}
