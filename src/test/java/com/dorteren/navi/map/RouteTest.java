/*
 * Plans a route from the place screen and checks what the map shows and what the engine reports
 * along the way. It covers the guidance panel, simulated driving, the bird's-eye view, the road
 * list and ending navigation, guidance that follows GPS fixes, and the no-route toast for a place
 * far from any road. The two tests that need a route share routeToStation, which leaves a finished
 * route to STATION, and @After stops the map. Native graphics mode runs drawing and bitmaps with
 * real pixel code.
 */
package com.dorteren.navi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.RoadsListActivity;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.jni.Jni_Cross;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Planning and driving a route from the place screen, and the route panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteTest {
    // 北京站 of the map data, south of 长安街 east of the car
    static final int[] STATION = {11642700, 3990500};

    @After
    public void leaveMap() {
        MapDriver.stop();
    }

    /**
     * Starts the map, asks for the way to STATION and returns once routing is done. The progress
     * dialog must be showing while routing and hidden afterwards.
     */
    private static ContainerActivity routeToStation() {
        ContainerActivity map = MapDriver.start();
        MapDriver.choose(map, MapDriver.openPlace(map, STATION[0], STATION[1]), R.id.navi_list_gohere);
        assertTrue(ShadowDialog.getShownDialogs().contains(ContainerActivity.m_routeProgressDialog));
        MapDriver.routed();
        assertFalse(ContainerActivity.m_routeProgressDialog.isShowing());
        return map;
    }

    @Test
    public void routePanelSimulationBirdsEyeRoadsAndEnd() {
        ContainerActivity map = routeToStation();
        Jni_Cross jni = CjtFactory.jni;
        assertEquals(2, jni.getMovingMode());
        // The panel is filled after routing, so the readings wait until its crossing distance is
        // shown.
        MapDriver.until(() -> ContainerActivity.crossingDistance.isShown());
        // down to 长安街, left along it, right to the station: 1580 m in 114 s
        assertEquals("222m", ContainerActivity.crossingDistance.getText().toString());
        // cdistanceText carries the same 222 as a bare number; this is the countdown, which the
        // other test shows is empty beyond 500 m.
        assertEquals("222", ContainerActivity.cdistanceText.getText().toString());
        // 1580 m is shown as 1.6km, one decimal of a kilometre, and 114 s is shown as 00:01, whole
        // minutes only.
        assertEquals("1.6km", ContainerActivity.distance.getText().toString());
        assertEquals("00:01", ContainerActivity.remainingTime.getText().toString());
        assertTrue(MapDriver.shows(ContainerActivity.idirection, R.drawable.id_7));

        MapDriver.menu(map, R.id.home_menu_imitateDriver);
        // Simulation moves the car along the route; a remaining distance under 1570 means it has
        // covered more than 10 of the 1580 m.
        MapDriver.until(() -> jni.getCarInfo().poiDistance < 1570);
        assertEquals(3, jni.getMovingMode());
        PoiInfo car = jni.getCarInfo();
        // On the first leg down to 长安街 the car keeps longitude 11641500 while its latitude falls
        // below 3991000, with rotation 180.
        assertEquals(11641500, car.poiLon);
        assertTrue(car.poiLat < 3991000);
        assertEquals(180, car.poiRotateDirection);
        // The same menu item toggles: a second press ends simulation and the mode returns to 2.
        MapDriver.menu(map, R.id.home_menu_imitateDriver);
        assertEquals(2, jni.getMovingMode());

        MapDriver.menu(map, R.id.home_menu_birds_eyeView);
        assertEquals(4, jni.getMovingMode());
        Point centre = new Point(jni.g_iWidth / 2, jni.g_iHeight / 2);
        jni.view2World(centre);
        // Bird's-eye mode 4 centres the view at 11642100, which is halfway between the car's
        // longitude 11641500 and the station's 11642700: (11641500 + 11642700) / 2.
        assertEquals(new Point(11642100, 3990750), centre);

        MapDriver.menu(map, R.id.home_menu_roadCondition);
        Intent roads = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals(RoadsListActivity.class.getName(), roads.getComponent().getClassName());
        // The road list receives one road, 长安街, and the route's whole 1580 m.
        assertEquals(1, roads.getIntExtra("num", 0));
        assertEquals("长安街", roads.getStringArrayExtra("N")[0]);
        assertEquals(1580, roads.getIntExtra("totalDist", 0));

        MapDriver.menu(map, R.id.home_menu_endNavigation);
        assertEquals(1, jni.getMovingMode());
        // Ending navigation sets the mode back to 1 at once, but the panel hides later, so the
        // test waits for that before checking that the location text has taken its place.
        MapDriver.until(() -> !ContainerActivity.crossingDistance.isShown());
        assertFalse(ContainerActivity.crossingDistance.isShown());
        assertTrue(ContainerActivity.locationText.isShown());
    }

    @Test
    public void guidanceFollowsTheCar() {
        ContainerActivity map = routeToStation();
        // A GPS fix on 长安街 heading 90 switches the engine to mode 3, following the car instead of
        // the plan.
        MapDriver.gps(map, 116.42, 39.908, 10, 90);
        assertEquals(3, CjtFactory.jni.getMovingMode());
        // The arrow changes only once guidance catches up with the fix, so the checks wait for
        // id_3.
        MapDriver.until(() -> MapDriver.shows(ContainerActivity.idirection, R.drawable.id_3));
        // on 长安街 600 m before turning right to the station; no countdown beyond 500 m
        assertTrue(MapDriver.shows(ContainerActivity.idirection, R.drawable.id_3));
        assertEquals("598m", ContainerActivity.crossingDistance.getText().toString());
        assertEquals("932m", ContainerActivity.distance.getText().toString());
        // 598 m is beyond 500 m, so the countdown text is empty while the crossing distance still
        // reads 598m; 932m is left to the station.
        assertEquals("", ContainerActivity.cdistanceText.getText().toString());
        // A fix past the turn, heading 180, leaves only the last 222 m, which is inside 500 m, so
        // the countdown shows again.
        MapDriver.gps(map, 116.427, 39.907, 10, 180);
        MapDriver.until(() -> MapDriver.shows(ContainerActivity.idirection, R.drawable.id_10));
        // turned: only the way to the station is left
        assertTrue(MapDriver.shows(ContainerActivity.idirection, R.drawable.id_10));
        assertEquals("222m", ContainerActivity.distance.getText().toString());
        assertEquals("222", ContainerActivity.cdistanceText.getText().toString());
    }

    @Test
    public void noRouteToAPlaceOffTheRoads() {
        ContainerActivity map = MapDriver.start();
        for (int i = 0; i < 6; i++) {
            // Zooms the map out six steps before the far place is opened.
            ContainerActivity.zoomout.performClick();
        }
        // 八达岭长城: no road of the map data comes near
        MapDriver.choose(map, MapDriver.openPlace(map, 11601650, 4035600), R.id.navi_list_gohere);
        MapDriver.routed();
        assertEquals(map.getString(R.string.noRouteData), MapDriver.toast());
        // With no route found, the mode stays at 1.
        assertEquals(1, CjtFactory.jni.getMovingMode());
    }

    @Test
    public void planningFromAListToAPlaceOffTheRoadsSaysNoRoute() {
        ContainerActivity map = MapDriver.start();
        // A second map screen, started with a planning intent to the same far place, must give the
        // same toast. The toast comes after setup returns, so the test waits for any toast first.
        Intent plan = new Intent(map, ContainerActivity.class).putExtra("queryType", true).putExtra("operate_type", 2)
                .putExtra("qType", 1).putExtra("lng", 11601650).putExtra("lat", 4035600);
        Robolectric.buildActivity(ContainerActivity.class, plan).setup();
        MapDriver.until(() -> MapDriver.toast() != null);
        assertEquals(map.getString(R.string.noRouteData), MapDriver.toast());
    }
}
