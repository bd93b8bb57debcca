/*
 * Forwards every call unchanged to the platform LocationManager of the given context.
 */
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

/** Stand-in for the map vendor's location proxy: hands every call on to Android's LocationManager. */
public class LocationManagerProxy {
    private final LocationManager manager;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public String getBestProvider(Criteria criteria, boolean enabledOnly) {
        return manager.getBestProvider(criteria, enabledOnly);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            LocationListener listener) {
        manager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
    }
}
