/*
 * Tracks the device position from the GPS and network providers without asking for permission.
 * getLocationNoAsk rechecks the providers and registers this listener for updates. It then seeds
 * the position at once from the last known fix, preferring GPS. onLocationChanged stores latitude
 * and longitude and sets isLocationAvailable, and the getters read those fields, which stay 0
 * until a fix arrives. closeGPS unregisters the listener but keeps the last values readable.
 */
package com.bravitra.agplove53.y2014.nyjbus.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;

/**
 * Device fix without any UI. getLocationNoAsk is called on the main looper; the last fix stays
 * readable after closeGPS.
 */
public class GPSService implements LocationListener {

    public static String TAG = "GPSService";
    /**
     * Passed to requestLocationUpdates as 5000 ms and 10 metres, the minimum time and distance
     * between updates.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES = 5000;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * Set in the constructor and refreshed on each getLocationNoAsk, so a provider switched on or
     * off in between is seen on the next call.
     */
    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;
    public boolean isLocationAvailable = false;

    private Context appContext;
    protected LocationManager locationManager;
    /**
     * Both stay 0 until the first fix, so check isLocationAvailable before using them.
     */
    private double currentLatitude = 0;
    private double currentLongitude = 0;

    public GPSService(Context context) {
        appContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Either fine or coarse permission is enough. Without one, the LocationManager request calls
     * would throw a SecurityException.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void getLocationNoAsk() {
        try {
            // Returns without prompting the user, and the position fields keep their earlier
            // values.
            if (!hasPermission()) {
                return;
            }
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            AppLog.info(TAG, "getLocationNoAsk isGPSEnabled:" + isGPSEnabled + " isNetworkEnabled:" + isNetworkEnabled);

            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }

            // The GPS last fix wins. The network fix is used only when GPS is off or has none, and
            // if both are null the position waits for a listener callback.
            Location location = null;
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                // The cached fix goes through the same path as a live update, so the fields and
                // flag are set the same way.
                onLocationChanged(location);
            }
        } catch (Exception e) {
            // Failures are only printed. The caller sees no error and finds isLocationAvailable
            // unchanged.
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return currentLatitude;
    }

    public double getLongitude() {
        return currentLongitude;
    }

    public void closeGPS() {
        // Skipped without permission, which matches getLocationNoAsk: it never registers in that
        // case.
        if (locationManager != null && hasPermission()) {
            locationManager.removeUpdates(GPSService.this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLog.info(TAG, "onLocationChanged " + location.getLatitude() + " : " + location.getLongitude());
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        isLocationAvailable = true;
    }

    /**
     * Provider events are ignored. The enabled flags change only on the next getLocationNoAsk.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
