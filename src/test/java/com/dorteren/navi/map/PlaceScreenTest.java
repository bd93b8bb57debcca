/*
 * Drives the map screen through the place screen's buttons and checks the engine's answers after
 * each one. The actions covered are collecting a place, setting an origin, planning a route,
 * passing by a place and avoiding one, nearby search and saving a common route, plus the refusal
 * once the collection is full. Each test starts the map with MapDriver.start and the @After method
 * stops it. CjtFactory.jni is the engine that every assertion reads back from.
 */
package com.dorteren.navi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.NaviListActivity;
import com.dorteren.navi.activity.NearbyActivity;
import com.dorteren.navi.data.SearchResult;
import com.dorteren.navi.jni.Jni_Cross;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The place screen's actions as the map carries them out. */
@RunWith(RobolectricTestRunner.class)
public class PlaceScreenTest {
    // places of the map data
    static final int[] HOTEL = {11640900, 3990900}, MALL = {11641100, 3991400}, STATION = {11640200, 3990800},
            TRADE = {11646100, 3990900}, PETROL = {11643600, 3990700};

    @After
    public void leaveMap() {
        // Runs after each test whether it passed or failed, so a failed assertion still stops the
        // map.
        MapDriver.stop();
    }

    @Test
    public void placeScreenActions() {
        ContainerActivity map = MapDriver.start();
        Jni_Cross jni = CjtFactory.jni;
        MapDriver.choose(map, MapDriver.openPlace(map, MALL[0], MALL[1]), R.id.navi_list_through);
        // Passing through a place before any route exists gives the errorCode44 toast.
        assertEquals(map.getString(R.string.errorCode44), MapDriver.toast());

        MapDriver.choose(map, MapDriver.openPlace(map, HOTEL[0], HOTEL[1]), R.id.navi_list_collection);
        assertEquals(map.getString(R.string.toastcollet), MapDriver.toast());
        // Collecting the same place a second time toasts that it already exists and leaves the
        // count at 1, so duplicates are not stored.
        MapDriver.openPlace(map, HOTEL[0], HOTEL[1]).findViewById(R.id.navi_list_collection).performClick();
        assertEquals(map.getString(R.string.toastcollectexist), MapDriver.toast());
        assertEquals(1, jni.getAddrNum());
        assertEquals("北京饭店", jni.addrDetail(0).poiName);

        // from the station, not the car, to the trade centre; then by the mall; then avoiding
        // 长安街 at the petrol station
        MapDriver.choose(map, MapDriver.openPlace(map, STATION[0], STATION[1]), R.id.navi_list_origin);
        MapDriver.choose(map, MapDriver.openPlace(map, TRADE[0], TRADE[1]), R.id.navi_list_gohere);
        MapDriver.routed();
        // After routing the engine reports moving mode 2; each distance check below is read only
        // after MapDriver.routed returns.
        assertEquals(2, jni.getMovingMode());
        int direct = jni.getPathDetails().mTotalDistance;
        assertTrue(direct > 5000);
        MapDriver.choose(map, MapDriver.openPlace(map, MALL[0], MALL[1]), R.id.navi_list_through);
        MapDriver.routed();
        int byMall = jni.getPathDetails().mTotalDistance;
        // Each added condition must lengthen the path: direct is over 5000 m, the detour by the
        // mall is longer than that, and avoiding 长安街 is longer again.
        assertTrue(byMall > direct);
        MapDriver.choose(map, MapDriver.openPlace(map, PETROL[0], PETROL[1]), R.id.navi_list_avoid);
        MapDriver.routed();
        assertTrue(jni.getPathDetails().mTotalDistance > byMall);
        // The road names are joined with commas so that one contains check covers every road of
        // the avoiding path.
        assertTrue(String.join(",", jni.getPathDetails().mRoadName).contains("二环"));

        NaviListActivity place = MapDriver.openPlace(map, HOTEL[0], HOTEL[1]);
        place.findViewById(R.id.navi_list_periphery).performClick();
        Intent nearby = Shadows.shadowOf(place).getNextStartedActivity();
        assertEquals(NearbyActivity.class.getName(), nearby.getComponent().getClassName());
        // The nearby screen receives the place's longitude and its district name in the intent.
        assertEquals(HOTEL[0], nearby.getIntExtra("lng", 0));
        assertEquals("东城区", nearby.getStringExtra("districtName"));

        // a common route saved without a name gets the default name
        place.findViewById(R.id.navi_list_comm).performClick();
        // The latest dialog is the name prompt; emptying its text is what leads to the default
        // name.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commcollector_edittext)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK button before the engine's common routes are read.
        ShadowLooper.idleMainLooper();
        SearchResult routes = jni.getCommonRoute();
        assertEquals(1, routes.mNum);
        assertEquals("北京饭店", routes.mPoiName[0]);
        // The default name is the gohome string followed by 1: with routes.mNum at 1, this is the
        // first saved route.
        assertEquals(map.getString(R.string.gohome) + 1, routes.mPoiDesc[0]);
    }

    @Test
    public void collectingRefusesAFullList() {
        ContainerActivity map = MapDriver.start();
        Jni_Cross jni = CjtFactory.jni;
        // All 99 saves must succeed; with the menu's collect below, the list then holds 100
        // entries, which the hotel can no longer join.
        for (int i = 0; i < 99; i++) {
            assertTrue(jni.saveAddr(-2, "地点" + i, "", 11600000 + i, 3990000));
        }
        MapDriver.menu(map, R.id.home_menu_collect);
        assertEquals(map.getString(R.string.toastcollet), MapDriver.toast());
        assertEquals("东城区", jni.addrDetail(0).poiDistrict);
        // Index 0 holds the entry collected last, the map's own place on 长安街 in 东城区, rather than
        // one of the 地点 entries.
        assertEquals("长安街", jni.addrDetail(0).poiName);
        MapDriver.choose(map, MapDriver.openPlace(map, HOTEL[0], HOTEL[1]), R.id.navi_list_collection);
        // A full list refuses with the overstep toast, and the count stays at 100.
        assertEquals(map.getString(R.string.toastcollectoverstep), MapDriver.toast());
        assertEquals(100, jni.getAddrNum());
        // deleteAddr(-1) empties the whole list, as the count of 0 shows.
        jni.deleteAddr(-1);
        assertEquals(0, jni.getAddrNum());
    }
}
