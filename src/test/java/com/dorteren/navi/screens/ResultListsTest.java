/*
 * Drives the searched-result list, the stored history and common-route lists, and the road list
 * through their real screens under Robolectric, checking both what each screen shows and what
 * reaches the CjtFactory.jni store. The first two tests start the app on a fresh device and hop
 * from screen to screen by building each activity from the intent its parent last started. The
 * private helpers tap a row and pick an entry from the menu dialog it opens. The road-list test
 * builds its screen directly from a hand-made bundle, so it needs no running app.
 */
package com.dorteren.navi.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.POIDetailActivity;
import com.dorteren.navi.activity.RecordsListActivity;
import com.dorteren.navi.activity.RoadsListActivity;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Host;

/** Result lists and the road list's formatting. */
@RunWith(RobolectricTestRunner.class)
public class ResultListsTest {

    @Test
    public void resultRowsOfferViewPlanDetailAndStoredListsRemoveRenameAndDeleteAll() {
        Host.freshDevice();
        // Starting from a fresh device means the history lists checked below hold only what this
        // test adds, such as the single query row expected later.
        ActivityController<ContainerActivity> map = Host.startApp();
        ContainerActivity.s_edit.setText("医院");
        ContainerActivity.searchbt.performClick();
        // The search started the result list, so that list is built from the intent the map
        // activity fired last.
        RecordsListActivity found = open(RecordsListActivity.class, map.get());
        // This is the record that result row 0 stands for; every later check compares screen text
        // and intent extras against its fields.
        PoiInfo poi = CjtFactory.jni.keySearchDetail(0);

        choose(found, 0, 2); // detail
        POIDetailActivity detail = open(POIDetailActivity.class, found);
        assertEquals(poi.poiName, text(detail, R.id.etName));
        assertEquals(poi.poiMobile, text(detail, R.id.etTel));
        assertEquals(poi.poiAddress, text(detail, R.id.etAddr));
        assertEquals(poi.poiDesc, text(detail, R.id.etDesc));

        choose(found, 0, 0); // view on map: the map centres on it, and it joins the query history
        // Wait.next returns the intent the result list started for this choice; operate_type 1
        // marks a view, and the plan below uses 2.
        Intent view = Wait.next(found);
        assertEquals(ContainerActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("operate_type", 0));
        assertEquals(poi.poiLat, view.getIntExtra("lat", 0));
        choose(found, 0, 1); // plan: the route's target, and it joins the target history
        Intent plan = Wait.next(found);
        assertEquals(2, plan.getIntExtra("operate_type", 0));
        assertEquals(poi.poiLon, plan.getIntExtra("lng", 0));

        RecordsListActivity queries = stored("QUERY_HISTORY_ACTION");
        // The only query-history row comes from the view choice made above; the plan choice adds
        // to the target history instead.
        assertEquals(1, rows(queries).getAdapter().getCount());
        choose(queries, 0, 2); // history lists: the third entry removes
        assertEquals(0, rows(queries).getAdapter().getCount());
        // Checking the jni store as well as the adapter shows that the removal is stored, not
        // merely dropped from the list.
        assertEquals(0, CjtFactory.jni.queryHisSearch().mNum);

        RecordsListActivity targets = stored("TARGET_HISTORY_ACTION");
        assertEquals(poi.poiName, CjtFactory.jni.targetHisSearch().mPoiName[0]);
        shadowOf(targets).clickMenuItem(0); // delete all
        assertEquals(0, rows(targets).getAdapter().getCount());
        assertEquals(0, CjtFactory.jni.targetHisSearch().mNum);

        // The point is built as (longitude, latitude), so x holds poiLon and y holds poiLat.
        CjtFactory.jni.saveCommonRoute("上班", poi.poiAddress, new Point(poi.poiLon, poi.poiLat));
        RecordsListActivity routes = stored("COMM_COLLECTOR_ACTION");
        choose(routes, 0, 2); // common routes: the third entry renames
        // After the rename choice, the newest alert dialog is the rename prompt, not the action
        // menu that opened it.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.commcollector_edittext)).setText("回家");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets any work the positive button posted finish before the
        // stored name and the row title are read.
        ShadowLooper.idleMainLooper();
        assertEquals("回家", CjtFactory.jni.getCommonRoute().mPoiName[0]);
        assertEquals("回家", ((TextView) rows(routes).getAdapter().getView(0, null, rows(routes))
                .findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void rowsBelowARemovedOneOpenTheirOwnRecord() {
        Host.freshDevice();
        Host.startApp();
        CjtFactory.jni.saveHisTarget(0, 0, new Point(11642700, 3990500), "北京站");
        // Because the latest entry is listed first, 国贸商城 is row 0 and 北京站 is row 1 until the
        // removal below.
        CjtFactory.jni.saveHisTarget(0, 0, new Point(11646100, 3990900), "国贸商城"); // the latest is first
        RecordsListActivity targets = stored("TARGET_HISTORY_ACTION");
        choose(targets, 0, 2); // remove
        // Once row 0 is removed, 北京站 moves up to row 0, so viewing row 0 must open 北京站 and not the
        // record that was removed.
        choose(targets, 0, 0); // view the row now first
        Intent view = Wait.next(targets);
        assertEquals("北京站", view.getStringExtra("showName"));
        // After the removal, the store's first position belongs to 北京站, and its x value is the
        // longitude sent as lng.
        assertEquals(CjtFactory.jni.targetHisSearch().mPoiPos[0].x, view.getIntExtra("lng", 0));
    }

    @Test
    public void roadListShowsEachRoadWithDistanceAndTimeAsTheMapDoes() {
        // The keys are N for names, D for distances in metres and time for seconds, plus totals
        // and a count of three rows.
        Bundle roads = new Bundle();
        roads.putStringArray("N", new String[] {"长安街", "北二环", "京通快速路"});
        roads.putIntArray("D", new int[] {999, 1000, 12345});
        roads.putIntArray("time", new int[] {59, 3725, 360000});
        roads.putInt("totalDist", 14344);
        roads.putInt("totalTime", 363784);
        roads.putInt("num", 3);
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.dorteren.navi", RoadsListActivity.class.getName());
        RoadsListActivity list = Robolectric.buildActivity(RoadsListActivity.class, intent.putExtras(roads)).setup().get();
        ListView rows = rows(list);
        assertEquals(3, rows.getAdapter().getCount());
        // Distances under 1000 m print as whole metres (999 gives 999m), and larger ones as km
        // with one decimal (1000 gives 1.0km, 12345 gives 12.3km). Times print as hours:minutes:
        // 59 s gives 00:00, 3725 s gives 01:02, and 360000 s gives 100:00, so the hour field is
        // not capped at two digits.
        assertEquals("长安街  999m  00:00", rows.getAdapter().getItem(0));
        assertEquals("北二环  1.0km  01:02", rows.getAdapter().getItem(1));
        assertEquals("京通快速路  12.3km  100:00", rows.getAdapter().getItem(2));
    }

    /** Taps a row and picks an entry of the action menu it opens. */
    private static void choose(RecordsListActivity list, int row, int entry) {
        // Position and id are both the row index, and no view is passed in.
        rows(list).performItemClick(null, row, row);
        // The latest alert dialog is the action menu that the row tap just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }

    /** A stored list, opened as the collections tab host opens it. */
    private static RecordsListActivity stored(String action) {
        Intent intent = new Intent(action).setClassName("com.dorteren.navi", RecordsListActivity.class.getName());
        // setup() takes the activity through create, start and resume, so its list is filled
        // before it is returned.
        return Robolectric.buildActivity(RecordsListActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Builds whichever screen the given activity started most recently.
        return Robolectric.buildActivity(screen, Wait.next(from)).setup().get();
    }

    private static ListView rows(Activity list) {
        // Every list screen tested here puts its rows in a ListView with the id R.id.list.
        return list.findViewById(R.id.list);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
