/*
 * Lists the messages of one mail box, the inbox or the sent box as chosen by the type extra, and
 * lets the user open an entry, delete all entries or delete the checked ones. The entry names
 * arrive as a string array extra. initViewData turns each name into a row map and creates a
 * checkbox adapter, and init wires the buttons and row clicks. checkBoxs holds the positions of
 * checked rows and is shared by the adapter and the delete-selected button. After any deletion, or
 * when the detail screen comes back with RESULT_FIRST_USER, reload fetches the names again from
 * the message manager, clears the checks and rebuilds the view.
 */
package com.dorteren.navi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.utils.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MailBoxActivity extends ComplexListActivity {

    /**
     * Box type read from the intent. It is compared with MapView's inbox and sent box constants to
     * choose a folder and to decide whether the shared inbox count changes.
     */
    private int m_iType;
    public static final String RESULT_KEY = "list_ret";
    public static final String TYPE_KEY = "type";

    /**
     * Positions of checked rows, as indexes into m_asResult. Cleared on each reload so positions
     * from the old name array are never reused.
     */
    private ArrayList<Integer> checkBoxs = new ArrayList<Integer>();

    public static final int MENU_RETURN_NAVIGATION = Menu.FIRST;
    public static final int MENU_DELETE_ALL = Menu.FIRST + 1;

    public static final int ACTIVITY_REQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViewData runs before super.onCreate, so m_listData and m_adapter are already set
        // when the base class's own creation steps run.
        Intent intent = getIntent();
        m_asResult = intent.getStringArrayExtra(RESULT_KEY);
        m_iType = intent.getIntExtra(TYPE_KEY, 0);
        initViewData();
        super.onCreate(savedInstanceState);
        // m_lvList is assigned only in init(). If it is still null after super.onCreate, an error
        // dialog is shown whose only button closes the activity.
        if (m_lvList == null) {
            UIUtil.showDialog(this, getString(R.string.dialogTitle),
                    getString(R.string.errorCode5), R.drawable.icon, true,
                    false, false, R.string.dialogCfmBtn, 0, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            finish();
                        } /* onClick */
                    }, null, null);
        }
    }
    @Override
    protected boolean init(int dpiMode) {
        // This screen's layout and listeners are set up before the base class init runs.
        if (!init()) {
            return false;
        }
        return super.init(dpiMode);
    }

    protected boolean init() {
        // Each reload calls setContentView again, which replaces the whole view, so every listener
        // below is wired again on the new widgets.
        setContentView(R.layout.sms_list);
        m_lvList = (ListView) findViewById(R.id.list);
        Button btnDel = (Button) findViewById(R.id.btnDelete);
        Button btnDelSel = (Button) findViewById(R.id.btnDelSelect);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除所有
                File fileRoot = null;
                // Any type other than the inbox and the sent box leaves fileRoot null and shows an
                // error instead.
                if (m_iType == MapView.PERSON_MANAGE_INBOX) {
                    fileRoot = CocFactory.fileInbox;
                } else if (m_iType == MapView.PERSON_MANAGE_SENT) {
                    fileRoot = CocFactory.fileSentBox;
                }
                Resources res = getResources();
                if (fileRoot == null) {
                    showDialog(res, res.getString(R.string.errorCode11));
                } else {
                    final File rootDir = fileRoot;
                    showDialog(res, res.getString(R.string.delAllTip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                            // Removes every file in the chosen folder directly, without going
                            // through the message manager.
                            File[] files = rootDir.listFiles();
                            // The inbox counter reset and the reload happen only when the box held
                            // files. An empty or unreadable box changes nothing.
                            if (files != null && files.length > 0) {
                                for (File file : files) {
                                    file.delete();
                                }
                                if (m_iType == MapView.PERSON_MANAGE_INBOX) {
                                    // The inbox is now empty, so its shared count is set to zero.
                                    CocFactory.curInboxCount = 0;
                                }
                                reload();
                            }
                        }
                    }, null);
                }
            }
        });
        btnDelSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除选中
                Resources res = getResources();
                showDialog(res, res.getString(R.string.delTip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Each checked position is mapped back to its entry name. The
                                // inbox counter drops by one per deleted inbox entry.
                                for (int i = 0; i < checkBoxs.size(); i++) {
                                    // Positions index m_asResult as it was when the rows were
                                    // drawn. The array is reloaded only after the loop, so each
                                    // position still names the right entry. With no row checked,
                                    // the loop does nothing but the list is still reloaded.
                                    int position = checkBoxs.get(i);
                                    CjtFactory.mgrCoc.deleteCoc(m_asResult[position],
                                            m_iType);
                                    if (m_iType == MapView.PERSON_MANAGE_INBOX) {
                                        CocFactory.curInboxCount--;
                                    }
                                }
                                reload();
                            }
                        }, null);
            }
        });
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The entry name is passed as the item id, and MailDetailActivity uses it as a
                // file name inside the box folder.
                String sItem = m_asResult[position];
                Intent intent = new Intent();
                intent.putExtra(MailDetailActivity.ITEM_ID, sItem);
                intent.putExtra(MailDetailActivity.TYPE, m_iType);
                intent.setClass(MailBoxActivity.this, MailDetailActivity.class);
                startActivityForResult(intent, ACTIVITY_REQ_CODE);
            } /* onItemClick */
        });
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MailDetailActivity sets RESULT_FIRST_USER when closed with the back key, so the list is
        // refreshed after each visit to a message.
        if (requestCode == ACTIVITY_REQ_CODE
                && resultCode == RESULT_FIRST_USER) {
            reload();
            return;
        }
    }
    protected void reload() {
        // Old checked positions are dropped first, since they index the previous name array.
        checkBoxs.clear();
        m_asResult = CjtFactory.mgrCoc.load(m_iType);
        initViewData();
        // init(dpiMode) inflates the layout again and rewires the listeners, then runs the base
        // init with the current screen density.
        init(m_dmScreen.densityDpi);
    }

    private void initViewData() {
        m_listData = new ArrayList<HashMap<String, Object>>();
        // With a null name array no rows are added and the column keys, view ids and item layout
        // are left as they were, but a new adapter is still made over the empty list.
        if (m_asResult != null && !m_asResult.equals("")) {
            int len = m_asResult.length;
            for (int i = 0; i < len; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // An entry reads "title date time", separated by spaces. For example, "abc d1 t1"
                // gives title "abc" and desc "d1 t1", "abc d1" gives desc "d1". A single token gives
                // an empty desc.
                String[] asPart = m_asResult[i].split(" ");
                map.put("title", asPart[0]);
                map.put("desc", asPart.length > 2 ? asPart[1] + " " + asPart[2]
                        : asPart.length > 1 ? asPart[1] : "");
                map.put("img", R.drawable.sms);
                m_listData.add(map);
            }
            // Row map keys, their target view ids and the row layout, kept in matching order.
            m_asTitle = new String[] { "title", "desc", "img" };
            m_aiResId = new int[] { R.id.tvTitle, R.id.tvDesc, R.id.ibIcon };
            m_iLayout = R.layout.img_title_desc_cb_list_item;
        }
        m_adapter = new CheckBoxMultipleAdapter();
    }

    /**
     * Draws each row with icon, title, description and a checkbox. The check state lives in
     * checkBoxs rather than in the row views, which the list recycles.
     */
    private class CheckBoxMultipleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listData.size();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are simply the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int m_position = position;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.img_title_desc_cb_list_item, null);
            }
            ImageView iconView = (ImageView) convertView
                    .findViewById(R.id.ibIcon);
            TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView desc = (TextView) convertView.findViewById(R.id.tvDesc);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cbSelector);
            iconView.setImageResource(R.drawable.sms);
            title.setText(m_listData.get(position).get("title").toString());
            desc.setText(m_listData.get(position).get("desc").toString());
            // The listener is replaced before setChecked below, so the state restored there is
            // recorded for this row's position, not for the position the recycled view showed
            // before.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (isChecked) {
                        if (!checkBoxs.contains(m_position)) {
                            checkBoxs.add(m_position);
                        }
                    } else {
                        // Integer.valueOf makes remove match by value; remove(int) would drop the
                        // element at that index instead.
                        checkBoxs.remove(Integer.valueOf(m_position));
                    }
                }
            });
            // Check state is taken from checkBoxs, so a recycled view never shows another row's
            // check.
            if (checkBoxs.contains(position)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            return convertView;
        }
    }
}
