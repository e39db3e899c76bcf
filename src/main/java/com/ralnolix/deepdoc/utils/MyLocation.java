package com.ralnolix.deepdoc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One location fix from the GPS or network provider. The first fix wins; if none comes within
 * TIMEOUT_MS the newest last-known location (or null) is delivered. Callbacks run on the main
 * thread. The caller must hold the location permission.
 */
@SuppressLint("MissingPermission")
public class MyLocation {
    private static final long TIMEOUT_MS = 20000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager lm;
    private LocationResult locationResult;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            cancelTimer();
            locationResult.gotLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = () -> {
        cancelTimer();
        locationResult.gotLocation(lastKnown());
    };

    /**
     * @return false when neither provider is on; the last-known location (or null) is then
     * delivered at once.
     */
    public boolean getLocation(Context context, LocationResult result) {
        cancelTimer();
        locationResult = result;
        lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            handler.post(timeout);
            return false;
        }
        if (gps) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        }
        if (network) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        }
        handler.postDelayed(timeout, TIMEOUT_MS);
        return true;
    }

    /**
     * Stops waiting: no callback comes after this.
     */
    public void cancelTimer() {
        handler.removeCallbacks(timeout);
        if (lm != null) {
            lm.removeUpdates(listener);
        }
    }

    private Location lastKnown() {
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return net;
        }
        return net != null && net.getTime() > gps.getTime() ? net : gps;
    }
}
