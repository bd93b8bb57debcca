package com.dorteren.navi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.CommActivity;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.InboxTabHostActivity;
import com.dorteren.navi.activity.RecordsListActivity;
import com.dorteren.navi.jni.Jni_Cross;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The collections screen over the engine's stored lists. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    static final Point HOTEL = new Point(11640900, 3990900), TRADE = new Point(11646100, 3990900),
            STATION = new Point(11642700, 3990500);

    @After
    public void leaveMap() {
        MapDriver.stop();
    }

    /** The title of the first row, and how many rows there are. */
    private static String firstRow(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        TextView title = rows.getView(0, null, list).findViewById(R.id.tvTitle);
        return title.getText() + " " + rows.getCount();
    }

    @Test
    public void tabsListTheStoredListsSwipeBetweenThemAndCommonRoutesChange() {
        ContainerActivity map = MapDriver.start();
        Jni_Cross jni = CjtFactory.jni;
        jni.saveAddr(-1, "", "", HOTEL.x, HOTEL.y);
        jni.saveHisTarget(0, 0, STATION, "北京站");
        jni.saveHisQuery(0, 0, TRADE, "国贸商城");
        jni.saveCommonRoute("北京饭店", "上班", HOTEL);
        jni.saveCommonRoute("国贸商城", "购物", TRADE);
        jni.saveCommonRoute("北京站", "出差", STATION);

        MapDriver.menu(map, R.id.home_menu_inbox);
        InboxTabHostActivity inbox = MapDriver.next(map, InboxTabHostActivity.class);
        assertEquals("北京饭店 1", firstRow(shown(inbox)));
        swipe(inbox, -300);
        assertEquals("北京站 1", firstRow(shown(inbox)));
        swipe(inbox, -300);
        Activity queries = shown(inbox);
        assertEquals("国贸商城 1", firstRow(queries));
        ListView rows = queries.findViewById(R.id.list);
        rows.performItemClick(null, 0, 0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(0, jni.queryHisSearch().mNum);
        swipe(inbox, 300);
        swipe(inbox, 300);
        swipe(inbox, 300); // from the first tab back round to the last
        CommActivity comm = (CommActivity) shown(inbox);

        select(comm, 1);
        comm.findViewById(R.id.btnDelSelect).performClick();
        confirm(null);
        assertEquals("北京饭店 2", firstRow(comm));
        assertEquals("北京站", jni.getCommonRoute().mPoiName[1]);

        select(comm, 1);
        comm.findViewById(R.id.btnRemameSelect).performClick();
        confirm("火车站");
        assertEquals("火车站", jni.getCommonRoute().mPoiName[1]);
        assertEquals("出差", jni.getCommonRoute().mPoiDesc[1]);

        ListView list = comm.findViewById(R.id.list);
        list.performItemClick(null, 1, 1);
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("operate_type", 0));
        assertEquals(STATION.x, open.getIntExtra("lng", 0));

        comm.findViewById(R.id.btnDelete).performClick();
        confirm(null);
        assertEquals(0, jni.getCommonRoute().mNum);
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        comm.findViewById(R.id.btnDelSelect).performClick(); // no route is left to delete
        assertSame(asked, ShadowAlertDialog.getLatestDialog());

        inbox.getTabWidget().getChildTabViewAt(1).performClick(); // a tapped tab, then a swipe
        swipe(inbox, -300);
        assertEquals(2, inbox.getTabHost().getCurrentTab());

        inbox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ContainerActivity.class.getName(), Shadows.shadowOf((Activity) inbox).getNextStartedActivity().getComponent().getClassName());
        assertTrue(inbox.isFinishing());
    }

    /** The screen of the tab shown now. */
    private static Activity shown(InboxTabHostActivity inbox) {
        ShadowLooper.idleMainLooper();
        return inbox.getLocalActivityManager().getCurrentActivity();
    }

    /** A quick horizontal swipe over the screen; negative dx is to the left. */
    private static void swipe(InboxTabHostActivity inbox, int dx) {
        long t = SystemClock.uptimeMillis();
        int x = dx < 0 ? 400 : 40;
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent m = MotionEvent.obtain(t, t + e[1], e[0], x + dx * e[1] / 100f, 200, 0);
            inbox.dispatchTouchEvent(m);
            m.recycle();
        }
    }

    /** Checks the radio button of a row. */
    private static void select(CommActivity comm, int row) {
        ListView list = comm.findViewById(R.id.list);
        ((RadioButton) list.getAdapter().getView(row, null, list).findViewById(row)).setChecked(true);
    }

    /** Confirms the dialog just shown, after typing the text into its field when given. */
    private static void confirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.commcollector_edittext)).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsSurviveARestart() {
        ContainerActivity map = MapDriver.start();
        MapDriver.menu(map, R.id.home_menu_collect);
        CjtFactory.jni.saveCommonRoute("北京站", "出差", STATION);
        MapDriver.stop();
        MapDriver.start();
        assertEquals(1, CjtFactory.jni.getAddrNum());
        assertEquals("长安街", CjtFactory.jni.addrDetail(0).poiName);
        assertEquals("出差", CjtFactory.jni.getCommonRoute().mPoiDesc[0]);
    }
}
