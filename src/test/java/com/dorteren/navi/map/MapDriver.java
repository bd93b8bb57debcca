package com.dorteren.navi.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;

import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.NaviListActivity;

import standin.device.ShadowGpsLocationManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the map screen, as the tests need it. */
final class MapDriver {
    private MapDriver() {
    }

    private static ActivityController<ContainerActivity> running;
    private static boolean fixed;

    static ContainerActivity start() {
        standin.Host.freshDevice();
        running = standin.Host.startApp();
        fixed = false;
        return running.get();
    }

    /** Leaves the map, so its refresh timer stops before the next test. */
    static void stop() {
        if (running != null) {
            running.pause().stop();
            running = null;
        }
    }

    /** The text of the latest toast, also of one with its own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView own = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.toastContent);
        return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits in real time (SystemClock.sleep only moves the looper's clock), for the app's threads. */
    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the map's 200 ms timer refresh the screen once. */
    static void tick() {
        ShadowLooper.idleMainLooper();
        pause(250);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the map refresh until the condition holds (or two seconds have passed). */
    static void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            pause(50);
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
            pause(50);
        }
        throw new AssertionError("no activity started");
    }

    /** A GPS fix as the location service reports it; speed in m/s. */
    static void gps(Activity map, double lon, double lat, float speed, float bearing) {
        LocationManager lm = map.getSystemService(LocationManager.class);
        if (!fixed) {
            // a receiver reports its first fix before the fixes themselves
            ((ShadowGpsLocationManager) Shadow.extract(lm)).status(GpsStatus.GPS_EVENT_FIRST_FIX, new GnssStatus.Builder().build(), 1000);
            fixed = true;
        }
        // the app asks for a fix a second at most
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(lm).simulateLocation(fix);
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
            pause(50);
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
