package com.dorteren.navi.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.NaviListActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** What a user does on the map screen, as the tests need it. */
final class MapDriver {
    private MapDriver() {
    }

    static ContainerActivity start() {
        standin.Host.freshDevice();
        return standin.Host.startApp().get();
    }

    /** Lets the map's 200 ms timer refresh the screen once. */
    static void tick() {
        ShadowLooper.idleMainLooper();
        SystemClock.sleep(250);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the map refresh until the condition holds (or two seconds have passed). */
    static void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            SystemClock.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until a background thread of the app has started an activity, and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadow.peekNextStartedActivity();
            if (intent != null) {
                shadow.getNextStartedActivity();
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            SystemClock.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /** A GPS fix as the location service reports it; speed in m/s. */
    static void gps(Activity map, double lon, double lat, float speed, float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(map.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    static Point view(int lon, int lat) {
        Point v = new Point();
        CjtFactory.jni.world2View(new Point(lon, lat), v);
        return v;
    }

    static void touch(int action, long down, long at, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        CjtFactory.mapView.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the map where the world point is drawn. */
    static void tap(int lon, int lat) {
        Point p = view(lon, lat);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, p.x, p.y);
        touch(MotionEvent.ACTION_UP, t, t + 50, p.x, p.y);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a place and its bubble: the place screen that opens. */
    static NaviListActivity openPlace(ContainerActivity map, int lon, int lat) {
        tap(lon, lat);
        ContainerActivity.paopao.performClick();
        Intent intent = Shadows.shadowOf(map).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NaviListActivity.class, intent).setup().get();
    }

    /** Presses a button of the place screen and hands its answer back to the map. */
    static void choose(ContainerActivity map, NaviListActivity place, int button) {
        place.findViewById(button).performClick();
        ShadowActivity s = Shadows.shadowOf(place);
        Shadows.shadowOf(map).receiveResult(new Intent(map, NaviListActivity.class), s.getResultCode(), s.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of the map's menu. */
    static void menu(ContainerActivity map, int id) {
        View item = new View(map);
        item.setId(id);
        map.onClick(item);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a route search on a background thread to end. */
    static void routed() {
        for (int i = 0; i < 100 && ContainerActivity.m_routeProgressDialog.isShowing(); i++) {
            SystemClock.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        tick();
    }

    /** Whether the image view shows the app's image resource id (needs native graphics). */
    static boolean shows(ImageView v, int id) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(v.getResources().openRawResource(id)));
    }
}
