/*
 * Shows one stored message from the inbox or the sent box. The file named by the item id extra is
 * loaded from the box folder, and its title, time and content are shown. Inbox POI messages also
 * get two buttons that open ContainerActivity at the message's location. The layout is chosen by
 * comparing width and height and is rebuilt when the orientation changes. Pressing back returns
 * RESULT_FIRST_USER so MailBoxActivity reloads its list.
 */
package com.dorteren.navi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.coc.data.coc.Coc;
import com.dorteren.coc.data.coc.PoiCoc;
import com.dorteren.coc.utils.FileUtil;
import com.dorteren.navi.CjtFactory;

import java.io.File;

public class MailDetailActivity extends BaseActivity {
    public static final int OK = 0;
    public static final int DELETE_COC = 1;
    public static final int RET_NAVI = 2;
    public static final String ITEM_ID = "id";
    public static final String TYPE = "type";
    private Coc m_coc;
    private File m_fileCoc;
    private int type;
    private Button btnSave, btnView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The item id is the entry name from the box list, used here as the file name.
        String fname = intent.getStringExtra(ITEM_ID);
        type = intent.getIntExtra(TYPE, 0);
        Object obj = null;
        // Types other than the inbox and the sent box leave m_coc null.
        if (type == MapView.PERSON_MANAGE_INBOX) {
            m_fileCoc = new File(CocFactory.fileInbox, fname);
            obj = FileUtil.loadObject(m_fileCoc);
        } else if (type == MapView.PERSON_MANAGE_SENT) {
            m_fileCoc = new File(CocFactory.fileSentBox, fname);
            obj = FileUtil.loadObject(m_fileCoc);
        }
        // The file name replaces the loaded title, so the title and time shown later come from the
        // name. When loadObject gives null, m_coc stays null and adjustContentView shows an empty
        // layout and returns false.
        if (obj != null) {
            m_coc = (Coc) obj;
            m_coc.title = fname;
        }
        init(m_dmScreen.densityDpi);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // MailBoxActivity reloads its list on this result code.
                setResult(MailBoxActivity.RESULT_FIRST_USER);
                finish();
                break;
        }
        return false;
    }
    @Override
    protected boolean init(int dpiMode) {
        super.init(dpiMode);
        return adjustContentView(m_iWidth, m_iHeight);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (m_iOrient != newConfig.orientation) {
            m_iOrient = newConfig.orientation;
            // Width and height are passed swapped because the screen has turned. adjustContentView
            // stores them, so the next turn swaps them back.
            adjustContentView(m_iHeight, m_iWidth);
        }
    }
    @Override
    protected boolean adjustContentView(int width, int height) {
        super.adjustContentView(width, height);
        // Portrait layout when narrower than tall, landscape otherwise; equal sides pick
        // landscape.
        if (width < height) {
            setContentView(R.layout.mailbox_detail_ver);
        } else {
            setContentView(R.layout.mailbox_detail_hor);
        }
        // Stored before the null check, so a later orientation change swaps the right values even
        // when no message was loaded.
        m_iWidth = width;
        m_iHeight = height;
        if (m_coc == null) {
            return false;
        }
        EditText etTitle = (EditText) findViewById(R.id.etTitle);
        EditText etContent = (EditText) findViewById(R.id.etContent);
        EditText etTime = (EditText) findViewById(R.id.etTime);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnView = (Button) findViewById(R.id.btnView);
        // POI messages in the inbox can be saved or shown on the map
        if (type == MapView.PERSON_MANAGE_INBOX
                && m_coc.getCocCmd() == PoiCoc.CMD) {
            btnSave.setVisibility(View.VISIBLE);
            btnView.setVisibility(View.VISIBLE);
        } else {
            btnSave.setVisibility(View.GONE);
            btnView.setVisibility(View.GONE);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiCoc poi = (PoiCoc)m_coc;
                Point point = new Point();
                // The native library converts the city code into world coordinates and writes them
                // into point. x goes out as lng and y as lat.
                CjtFactory.jni.cjtCode2World(poi.cityCode, point);
                Intent intent = new Intent();
                Bundle gpsBundle = new Bundle();
                // Same coordinates as the view button, but with queryType false, operate_type 2
                // and no name.
                gpsBundle.putBoolean("queryType", false);
                gpsBundle.putInt("operate_type", 2);
                gpsBundle.putInt("lng", point.x);
                gpsBundle.putInt("lat", point.y);
                
                intent.putExtras(gpsBundle);
                intent.setClass(MailDetailActivity.this, ContainerActivity.class);
                startActivity(intent);
            }
        });
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiCoc poi = (PoiCoc)m_coc;
                Point point = new Point();
                CjtFactory.jni.cjtCode2World(poi.cityCode, point);
                Intent intent = new Intent();
                Bundle gpsBundle = new Bundle();
                // Differs from the save button by queryType true, operate_type 1, the qType value
                // and the POI name to display.
                gpsBundle.putBoolean("queryType", true);
                gpsBundle.putInt("qType", 999);
                gpsBundle.putInt("operate_type", 1);
                gpsBundle.putString("showName", poi.poiName);
                gpsBundle.putInt("lat", point.y);
                gpsBundle.putInt("lng", point.x);
                
                intent.putExtras(gpsBundle);
                intent.setClass(MailDetailActivity.this, ContainerActivity.class);
                startActivity(intent);
            }
        });
        // The title comes from the file name, read as "title date time". The second and third
        // tokens form the time, as the message box lists it (a name of two tokens: the second).
        String[] asParams = m_coc.title.split(" ");
        etTitle.setText(asParams[0]);
        etTime.setText(asParams.length > 2 ? asParams[1] + " " + asParams[2]
                : asParams.length > 1 ? asParams[1] : "");
        String content = m_coc.getCocContent();
        // Empty content is replaced by a default tip string.
        if ("".equals(content)) {
            content = getString(R.string.defPoiDescTip);
        }
        etContent.setText(content);
        return true;
    }
}
