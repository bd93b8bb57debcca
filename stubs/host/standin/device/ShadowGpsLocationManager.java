package standin.device;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the device's GPS receiver status: the phones this app was made for report
 * satellites through GpsStatus, which the host (SDK 35) refuses. Listeners are kept here and
 * status() reports a satellite list to them the way such a receiver does.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private GnssStatus satellites = new GnssStatus.Builder().build();
    private int timeToFirstFix;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(satellites, timeToFirstFix);
    }

    /** The receiver reports an event (GpsStatus.GPS_EVENT_*) with the satellites it sees now. */
    public void status(int event, GnssStatus seen, int ttff) {
        satellites = seen;
        timeToFirstFix = ttff;
        for (GpsStatus.Listener l : new ArrayList<>(listeners)) {
            l.onGpsStatusChanged(event);
        }
    }
}
