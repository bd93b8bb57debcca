package com.dorteren.navi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.NaviListActivity;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.jni.Jni_Cross;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The map screen over the engine: location labels, map controls, tapping places. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {
    @After
    public void leaveMap() {
        MapDriver.stop();
    }

    @Test
    public void gpsFixMovesTheCarAndItsLabels() {
        ContainerActivity map = MapDriver.start();
        MapDriver.gps(map, 116.434, 39.93, 10, 90);
        MapDriver.until(() -> ContainerActivity.speedInfo.getText().toString().equals("36km/h"));
        assertEquals("东城区 东二环", ContainerActivity.locationText.getText().toString());
        assertEquals("36km/h", ContainerActivity.speedInfo.getText().toString());
        assertEquals("正东", ContainerActivity.carDirection.getText().toString());
    }

    @Test
    public void zoomPanBackToCarNorthUpAndDayNight() {
        ContainerActivity map = MapDriver.start();
        Jni_Cross jni = CjtFactory.jni;
        int level = jni.zoomLevel();
        ContainerActivity.zoomin.performClick();
        assertEquals(level - 1, jni.zoomLevel());
        assertTrue(MapDriver.shows(ContainerActivity.scale, 0x7f0200d8 + level - 1));
        for (int i = 0; i < 12; i++) {
            ContainerActivity.zoomout.performClick();
        }
        assertEquals(10, jni.zoomLevel());
        assertTrue(MapDriver.shows(ContainerActivity.scale, R.drawable.scale010));
        pinch(50, 100);
        assertEquals(9, jni.zoomLevel());
        assertTrue(MapDriver.shows(ContainerActivity.scale, R.drawable.scale009));
        pinch(100, 50);
        assertEquals(10, jni.zoomLevel());

        // a drag moves the map with the finger, a fling carries it on; back to car recentres
        Point centre = new Point(jni.g_iWidth / 2, jni.g_iHeight / 2);
        Point before = new Point(centre);
        jni.view2World(before);
        long t = SystemClock.uptimeMillis();
        MapDriver.touch(MotionEvent.ACTION_DOWN, t, t, 100, 200);
        MapDriver.touch(MotionEvent.ACTION_MOVE, t, t + 10, 140, 200);
        Point dragged = new Point(centre);
        jni.view2World(dragged);
        assertEquals(before.x - 40 * 512, dragged.x);
        MapDriver.touch(MotionEvent.ACTION_MOVE, t, t + 20, 180, 200);
        MapDriver.touch(MotionEvent.ACTION_UP, t, t + 30, 180, 200);
        Point flung = new Point(centre);
        jni.view2World(flung);
        assertTrue(flung.x < before.x - 80 * 512);
        assertFalse(jni.isInCarPos());
        ContainerActivity.curreturn.performClick();
        assertTrue(jni.isInCarPos());
        Point back = new Point(centre);
        jni.view2World(back);
        PoiInfo car = jni.getCarInfo();
        assertEquals(new Point(car.poiLon, car.poiLat), back);

        ContainerActivity.mode.performClick();
        assertFalse(jni.getMapMode());
        MapDriver.until(() -> MapDriver.shows(ContainerActivity.mode, R.drawable.point0));
        assertTrue(MapDriver.shows(ContainerActivity.mode, R.drawable.point0));
        ContainerActivity.mode.performClick();
        assertTrue(jni.getMapMode());
        assertTrue(MapDriver.shows(ContainerActivity.mode, R.drawable.north));

        ContainerActivity.scale.performClick();
        assertEquals(1, jni.getConfigInfor(1));
        ContainerActivity.scale.performClick();
        assertEquals(0, jni.getConfigInfor(1));
    }

    @Test
    @Config(qualifiers = "w854dp-h480dp-land")
    public void inLandscapeTheDirectionBoxSitsBelowTheRoadNameBar() {
        MapDriver.start();
        MapDriver.until(() -> ContainerActivity.locationText.isShown());
        View roadNameBar = (View) ContainerActivity.locationText.getParent();
        View directionBox = (View) ContainerActivity.car2Direction.getParent();
        assertTrue(directionBox.isShown());
        assertTrue(directionBox.getTop() >= roadNameBar.getBottom());
    }

    /** Two fingers around the screen centre, from half-distance a to b, then lifted. */
    private static void pinch(float a, float b) {
        long t = SystemClock.uptimeMillis();
        MapDriver.touch(MotionEvent.ACTION_DOWN, t, t, 160 - a, 200);
        fingers(MotionEvent.ACTION_POINTER_2_DOWN, t, t + 10, a);
        fingers(MotionEvent.ACTION_MOVE, t, t + 20, b);
        fingers(MotionEvent.ACTION_POINTER_2_UP, t, t + 30, b);
        MapDriver.touch(MotionEvent.ACTION_UP, t, t + 40, 160 - b, 200);
    }

    private static void fingers(int action, long down, long at, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -half : half);
            coords[i].y = 200;
        }
        MotionEvent e = MotionEvent.obtain(down, at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        CjtFactory.mapView.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapShowsTheNearestPlaceAndLongPressOpensIt() {
        ContainerActivity map = MapDriver.start();
        // 北京饭店 of the map data
        MapDriver.tap(11640900, 3990900);
        assertEquals(View.VISIBLE, ContainerActivity.paopao.getVisibility());
        assertEquals("北京饭店", ContainerActivity.paopao.getText().toString());
        ContainerActivity.paopao.performClick();
        Intent place = Shadows.shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(NaviListActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("东长安街33号", ((PoiInfo) place.getParcelableExtra("poi")).poiAddress);

        // 北京协和医院, pressed long
        Point p = MapDriver.view(11641700, 3991200);
        long t = SystemClock.uptimeMillis();
        MapDriver.touch(MotionEvent.ACTION_DOWN, t, t, p.x, p.y);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        place = Shadows.shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(3, place.getIntExtra("qType", 0));
        assertEquals("北京协和医院", ((PoiInfo) place.getParcelableExtra("poi")).poiName);

        // an empty spot far from every place shows no bubble
        ContainerActivity.paopao.setVisibility(View.GONE);
        MapDriver.tap(11641500, 3999000);
        assertEquals(View.GONE, ContainerActivity.paopao.getVisibility());
    }
}
