/*
 * Robolectric tests that feed satellite status events and simulated fixes through the shadowed
 * LocationManager, then check the GPS satellite screen, the times CjtFactory records and where the
 * engine puts the car. Each test first calls start, which fixes the time zone, resets the device
 * and sets whether the GPS provider is enabled before the app launches. The first test checks that
 * closing the screen and removing the listeners stops updates. The second checks the network
 * fallback while GPS is off, and that it ends once GPS reports a first fix. restoreZone then puts
 * back the default zone saved in the field.
 */
package com.dorteren.navi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.GpsSatelliteActivity;
import com.dorteren.navi.data.PoiInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.device.ShadowGpsLocationManager;

/** The GPS satellites chart and the coarse fallback through LocationManagerProxy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {
    private ContainerActivity map;
    private ShadowGpsLocationManager location;
    /**
     * Read when the test instance is built, before start changes the default, so restoreZone can
     * put back whatever zone was in effect before.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Starts the app on a phone in China with GPS on or off. */
    private void start(boolean gps) {
        // Local and UTC times then differ by eight hours: 9:05:03 in Shanghai is 1:05:03 UTC,
        // which is what the two time assertions below rely on.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Host.freshDevice();
        location = (ShadowGpsLocationManager) shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        // Set before startApp, so the provider state is already in place when the app launches.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        map = Host.startApp().get();
    }

    @Test
    public void gpsTabDrawsABarPerHeardSatelliteThenShowsTheFix() {
        start(true);
        ActivityController<GpsSatelliteActivity> screen = Robolectric.buildActivity(GpsSatelliteActivity.class).setup();
        GpsSatelliteActivity gps = screen.get();
        GnssStatus sky = new GnssStatus.Builder() // PRN, SNR, elevation, azimuth, ...
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 32, 40, 120, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 0, 10, 200, false, false, false, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 23, 48, 70, 300, true, true, true, false, 0, false, 0)
                .build();
        // Three satellites are sent but the expected count is 2, leaving out PRN 12, which has SNR
        // 0 and its used-in-fix flag off.
        location.status(GpsStatus.GPS_EVENT_SATELLITE_STATUS, sky, 0);
        assertEquals("卫星：2 颗", text(gps, R.id.satNumber));
        // Only the chart's first child is drawn and measured.
        List<Integer> heights = barHeights(((LinearLayout) gps.findViewById(R.id.chart)).getChildAt(0));
        assertEquals(2, heights.size()); // PRN 12 is heard with SNR 0: no bar
        // Only the ratio is checked: bars must scale with SNR, so 48 against 32 gives 1.5, within
        // 0.05; the pixel scale itself is left free.
        assertEquals(48.0 / 32, heights.get(1) / (double) heights.get(0), 0.05);

        Calendar time = Calendar.getInstance();
        // Calendar months are zero-based, hence the constant; the time is read in the Shanghai
        // zone set in start.
        time.set(2024, Calendar.MARCH, 5, 9, 5, 3);
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 39.91, 116.41, time.getTimeInMillis()));
        ShadowLooper.idleMainLooper();
        assertEquals("状态：" + gps.getString(R.string.gpsNormal), text(gps, R.id.state));
        assertEquals("卫星：2 颗", text(gps, R.id.satNumber));
        assertEquals("时间：2024年3月5日 9:5:3", text(gps, R.id.time));
        assertEquals("2024-3-5T1:5:3Z", CjtFactory.gpsKMLTime); // in UTC, as its Z says

        // After destroy, the screen's text views keep their last values, so any change below could
        // only come from a listener that is still registered.
        screen.pause().stop().destroy(); // a closed screen hears no more
        // An empty status would drop the count from 2 if the screen still listened.
        location.status(GpsStatus.GPS_EVENT_SATELLITE_STATUS, new GnssStatus.Builder().build(), 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A fix one minute later would show 9:6:3 if it got through; the unchanged 9:5:3 below
        // proves it did not.
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 39.91, 116.41, time.getTimeInMillis() + 60000));
        ShadowLooper.idleMainLooper();
        assertEquals("卫星：2 颗", text(gps, R.id.satNumber));
        assertEquals("时间：2024年3月5日 9:5:3", text(gps, R.id.time));

        // torn down, the handler passes no more fixes on, coarse ones included
        PoiInfo car = CjtFactory.jni.getCarInfo();
        CjtFactory.loc.removeGpsStatusListener();
        CjtFactory.loc.removeGpsLocListener();
        // Waits past the 2 s spacing of coarse updates, so the network fix below is not held back
        // by timing alone.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        location.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.625, 116.125, System.currentTimeMillis()));
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 39.625, 116.125, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        assertCarAt(car.poiLon, car.poiLat);
    }

    /**
     * Runs even when a test fails, so the Shanghai zone does not leak into later tests in the same
     * JVM.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void withGpsOffACoarseFixReachesTheEngineAndTheCellToastShowsOnce() {
        start(false);
        // The engine stores degrees times 100000 as integers, lon first: 116.5 gives 11650000 and
        // 39.875 gives 3987500.
        location.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.875, 116.5, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        assertCarAt(11650000, 3987500); // degrees exact in float
        assertTrue(ShadowToast.showedToast(map.getString(R.string.cellNormal)));
        // The count after the first toast is kept, so the second coarse fix can be checked to add
        // none.
        int toasts = ShadowToast.shownToastCount();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // coarse updates come at most every 2 s
        location.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.75, 116.25, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        assertCarAt(11625000, 3975000);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // GPS is switched on and gets its first fix: coarse fixes are no longer asked for
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // After this first-fix event, the network fix at 116.125 must leave the car at 11625000,
        // the previous coarse position.
        location.status(GpsStatus.GPS_EVENT_FIRST_FIX, new GnssStatus.Builder().build(), 1000);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        location.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.625, 116.125, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        assertCarAt(11625000, 3975000);
    }

    private static Location fix(String provider, double lat, double lng, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(time);
        // Uses the same SystemClock that the looper idling advances, so a fix built after an idle
        // carries the later stamp.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    private static void assertCarAt(int lon, int lat) {
        // Reads the engine's current car point each call, not a cached copy.
        PoiInfo car = CjtFactory.jni.getCarInfo();
        assertEquals(lon, car.poiLon);
        assertEquals(lat, car.poiLat);
    }

    private static String text(GpsSatelliteActivity gps, int id) {
        return ((TextView) gps.findViewById(id)).getText().toString();
    }

    /** Draws the chart at 480 x 300 and measures each green bar standing on the x axis. */
    private static List<Integer> barHeights(View chart) {
        // The class runs in native graphics mode, so drawing into this bitmap produces real pixels
        // to inspect.
        Bitmap shot = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 300);
        chart.draw(new Canvas(shot));
        // Row 283 is scanned; a column starts a bar when it is green there and the column to its
        // left is not.
        int base = 300 - 15 - 2; // just above the axis (bottom margin 15)
        List<Integer> heights = new ArrayList<Integer>();
        for (int x = 0; x < 480; x++) {
            // At x = 0 the left neighbour is treated as not green, so a bar touching the left edge
            // still counts.
            if (green(shot, x, base) && !green(shot, x - 1, base)) {
                int mid = x + 10; // bars are 25 px wide
                int y = base;
                // Climbs from the base while the pixel stays green; if the top green row is 200, y
                // stops at 199 and the height is 84.
                while (green(shot, mid, y)) {
                    y--;
                }
                heights.add(base - y);
            }
        }
        return heights;
    }

    private static boolean green(Bitmap shot, int x, int y) {
        // Any pixel colour other than exact opaque green counts as not green, so anti-aliased
        // edges end the climb.
        return x >= 0 && shot.getPixel(x, y) == Color.GREEN;
    }
}
