package com.dorteren.navi.web;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host stand-in for the device's GpsStatus API, which a device still serves to this app
 * (targetSdkVersion 10) but Robolectric refuses above API 30. The simulated GNSS events also reach
 * the GpsStatus listeners, and getGpsStatus reads the latest satellite report.
 */
@Implements(LocationManager.class)
public class ShadowLegacyGpsLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> gpsListeners = new CopyOnWriteArrayList<GpsStatus.Listener>();
    private GnssStatus latest = new GnssStatus.Builder().build();
    private int timeToFirstFix;

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(latest, timeToFirstFix);
    }

    @Override
    public void simulateGnssStatusStarted() {
        super.simulateGnssStatusStarted();
        tell(GpsStatus.GPS_EVENT_STARTED);
    }

    @Override
    public void simulateGnssStatusFirstFix(int ttff) {
        super.simulateGnssStatusFirstFix(ttff);
        timeToFirstFix = ttff;
        tell(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        super.simulateGnssStatus(status);
        latest = status;
        tell(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    @Override
    public void simulateGnssStatusStopped() {
        super.simulateGnssStatusStopped();
        tell(GpsStatus.GPS_EVENT_STOPPED);
    }

    private void tell(int event) {
        for (GpsStatus.Listener listener : gpsListeners) {
            listener.onGpsStatusChanged(event);
        }
    }
}
