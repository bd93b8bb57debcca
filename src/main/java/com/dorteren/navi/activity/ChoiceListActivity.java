package com.dorteren.navi.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.Navi.R;

/**
 * 实现将String数组以列表的形式显示
 */
public abstract class ChoiceListActivity extends BaseListActivity {

	public static final String VIEW_DATA = "result";

	public static final String CHOICE_MODE = "mode";

	public static final String VIEW_LAYOUT = "layout";

	protected int m_iChoiceMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init(-1);
	}

	@Override
	protected boolean init(int dpiMode) {
		setContentView(R.layout.simple_list);

		// The intent must carry extras: the VIEW_DATA string array, the VIEW_LAYOUT item layout id
		// and the CHOICE_MODE list choice mode. Missing ints read as 0.
		Bundle bData = getIntent().getExtras();
		m_asResult = bData.getStringArray(VIEW_DATA);
		m_iLayout = bData.getInt(VIEW_LAYOUT);
		m_iChoiceMode = bData.getInt(CHOICE_MODE);
		m_lvList = (ListView) findViewById(R.id.list);
		m_lvList.setChoiceMode(m_iChoiceMode);
		return super.init240();
	}

}
