/*
 * Runs as a started Android service that watches the device's position while the user rides toward
 * a chosen stop, and raises an alarm once the remaining distance to that stop drops below a
 * threshold read from preferences. onStartCommand reads the start and target coordinates and the
 * stop details from the intent, posts an ongoing notification, then runs a LocationTask whose
 * onPostExecute registers this service as a LocationListener through getLocation. Each fix in
 * onLocationChanged updates the current coordinates, the speed and three distances held in
 * one-element arrays. showAlightNotification turns these values into the notification, driven by
 * the alightType state string. Tracking ends through stopTracking, which removes location updates,
 * releases the partial wake lock taken in onCreate and stops the service.
 */
package com.bravitra.agplove53.y2014.nyjbus.location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.StationAlightDialog;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class StationAlightService extends Service implements LocationListener {

    public static String TAG = "StationAlightService";
    final Handler handler = new Handler();
    /**
     * Partial wake lock acquired in onCreate with no timeout and released only in stopTracking or
     * onDestroy; each release sets it to null, so the second of those calls skips the release.
     */
    PowerManager.WakeLock wakeLock = null;
    boolean gpsEnabled = false; // GPS On/Off 체크
    boolean networkEnabled = false; // Network On/Off 체크
    /**
     * Set by getLocation when a last-known fix was found, and cleared when no provider gave one or
     * an exception occurred; getLocationAddress returns a fixed text while it is false.
     */
    public boolean isLocationAvailable = false; // 위도 & 경도 check
    protected LocationManager locationManager;
    SharedPreferences preferences;
    /**
     * Message shown by LocationTask.onCancelled; onPreExecute clears it and callMyLocationTask
     * fills it from a string resource.
     */
    String timeoutMessage = "";
    String statusMessage = "";
    private Context appContext;
    /* Configuration variables */
    private static final long MIN_TIME_BETWEEN_UPDATES = 5000; /* minimum time interval between location updates, in milliseconds */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; /* minimum distance between location updates, in meters */
    /**
     * These static stop keys are emptied here when the provider is switched off and when the stop
     * is reached; nothing in this class sets them to any other value.
     */
    public static String STATION_ID = "";
    public static String STATION_ID_SUB = "";
    public static String STATION_QR = "";
    /**
     * Shared toast created in onCreate and reused by onCancelled, which only swaps its text, so
     * repeated messages replace one another instead of queueing.
     */
    public static Toast mToast = null;
    LocationTask locationTask;

    String region;
    String stationId;
    String stationIdSub;
    String stationQr;
    String stationName;
    String stationArea;
    String stationType;
    String stationTemp;

    /**
     * Start and target come from intent extras that default to 0; onLocationChanged treats a start
     * with a 0 coordinate as unknown and replaces it with the first fix.
     */
    double startLatitude;
    double startLongitude;
    double targetLatitude;
    double targetLongitude;
    /**
     * Updated on every fix; on the first fix they are overwritten with the start coordinates when
     * those are known, so the first distances are measured from the given start.
     */
    double currentLatitude;
    double currentLongitude;

    String extraText;

    Location currentLocation;
    /**
     * Previous fix, used as the origin of the next speed sample.
     */
    Location lastLocation;

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Notification notification;

    /**
     * Time of the previous fix in milliseconds; -1 marks that no fix has arrived yet, which both
     * onLocationChanged and the "searching" notification text test.
     */
    long startTime = -1;
    /**
     * Speed in km/h from the last pair of fixes; 0 when it could not be computed.
     */
    double speed = 0;
    float lastDistance = 0;

    /**
     * One-element arrays used as output buffers for Location.distanceBetween, which writes the
     * distance in meters into index 0; they hold the start-to-target, target-to-current and
     * start-to-current distances.
     */
    float[] startToTargetDistances = new float[1];
    float[] targetToCurrentDistances = new float[1];
    float[] startToCurrentDistances = new float[1];

    /**
     * showAlightNotification reads this to pick its branch and then resets it to the empty string,
     * so a later call posts nothing unless something sets a state again.
     */
    String alightType = "0"; // -1:stop, 0:init, 1:tracking, -2:arrived
    /**
     * Read by the vibration thread, hence volatile; setting it false ends that loop after its
     * current sleep.
     */
    volatile boolean running = true; // stopTracking 에 의해서 FALSE 로 변경됨.

    /**
     * Text placed in front of the notification title and content for one call;
     * showAlightNotification clears it at the end.
     */
    String statusPrefix = "";

    @Override
    public void onCreate() {
        AppLog.info(TAG, "StationAlightService onCreate");

        // Toast created with empty text so later code only needs setText and show.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        // CPU 가 계속 동작하도록 한다.
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StationAlightService");
            wakeLock.acquire();
        }

        // Opens the "pref" preferences in private mode; showAlightNotification reads the
        // ALIGHT_DISTANCE threshold from them.
        preferences = getSharedPreferences("pref", 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(TAG, "StationAlightService onStartCommand");

        // appContext and locationManager are first set here, so closeGPS, getLocation and the
        // notification code rely on onStartCommand having run; closeGPS returns early while
        // locationManager is still null.
        appContext = getApplicationContext();
        locationManager = (LocationManager)appContext.getSystemService(LOCATION_SERVICE);

        // Every station and coordinate field is overwritten from the intent on each start command;
        // with START_NOT_STICKY the system does not restart the service with a null intent.
        region = intent.getStringExtra("REGION");
        stationId = intent.getStringExtra("STATION_ID");
        stationIdSub = intent.getStringExtra("STATION_ID_SUB");
        stationQr = intent.getStringExtra("STATION_QR");
        stationName = intent.getStringExtra("STATION_NAME");
        stationArea = intent.getStringExtra("STATION_AREA");
        stationType = intent.getStringExtra("STATION_TYPE");
        stationTemp = intent.getStringExtra("STATION_TEMP");

        startLatitude = intent.getDoubleExtra("START_LAT_X", 0);
        startLongitude = intent.getDoubleExtra("START_LONG_Y", 0);
        targetLatitude = intent.getDoubleExtra("TARGET_LAT_X", 0);
        targetLongitude = intent.getDoubleExtra("TARGET_LONG_Y", 0);

        AppLog.info(TAG, "location1 " + startLatitude + ":" + startLongitude + ":::::::" + targetLatitude + ":" + targetLongitude);

        // Seeds the distances before any fix: start-to-target is the full route, target-to-current
        // uses the start as the current point, and start-to-current is 0. Example: a stop 800 m
        // from the start with the default 1000 m threshold makes the first notification already
        // take the arrival branch, posted silently because isFirst is true.
        Location.distanceBetween(startLatitude, startLongitude, targetLatitude, targetLongitude, startToTargetDistances);
        Location.distanceBetween(targetLatitude, targetLongitude, startLatitude, startLongitude, targetToCurrentDistances);
        Location.distanceBetween(startLatitude, startLongitude, startLatitude, startLongitude, startToCurrentDistances);

        // Posted with alightType "0" (or "-2" as above), so the user sees the notification before
        // any fix arrives.
        showAlightNotification(appContext, true);

        // Location updates are requested from the task's onPostExecute, which runs on the main
        // thread.
        callMyLocationTask();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.info(TAG, "StationAlightService.java ** onDestroy # :onDestroy");
        // stopTracking already clears running, removes updates and releases the wake lock; the
        // lines after it repeat these steps and have no further effect, because closeGPS can be
        // called again and the wake lock is null by then.
        stopTracking();

        this.running = false;

        this.closeGPS();

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLog.info(TAG, "StationAlightService.java ** onLocationChanged # :start");
        AppLog.info(TAG, gpsEnabled + " < isGPSEnabled : isNetworkEnabled > " + networkEnabled);

        // 센서값 저장
        currentLatitude = location.getLatitude();
        // Raw fix coordinates; they may be replaced below on the first fix.
        currentLongitude = location.getLongitude();

        if (location != null) {
            AppLog.info(TAG, "StationAlightService.java ** onLocationChanged startTime # :" + startTime + " : sAlightType " + this.alightType);

            // First fix only: starts the timing, makes lastLocation a copy placed at the start
            // point, and moves the state to tracking.
            if (startTime == -1) {
                startTime = location.getTime();
                lastLocation = new Location(location);

                // A known start wins over the fix, so distances begin at the given start; a start
                // with a 0 coordinate is replaced by the fix.
                if (startLatitude != 0 && startLongitude != 0 ) {
                    lastLocation.setLatitude(startLatitude);
                    lastLocation.setLongitude(startLongitude);
                    currentLatitude = startLatitude;
                    currentLongitude = startLongitude;
                } else {
                    lastLocation.setLatitude(currentLatitude);
                    lastLocation.setLongitude(currentLongitude);
                    startLatitude = currentLatitude;
                    startLongitude = currentLongitude;
                }

                this.alightType = "1";
            }

            AppLog.info(TAG, "startTime " + startTime + " : sAlightType " + this.alightType + " : " + lastLocation.getLatitude() + " : " + lastLocation.getLongitude() + " : " + currentLatitude + " : " + currentLongitude);

            float[] distance = new float[1];
            // Distance in meters from the previous fix (or from the start, on the first fix) to
            // the current position.
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), currentLatitude, currentLongitude, distance);
            long elapsedTime = location.getTime() - startTime;
            AppLog.info(TAG, "distance[0] 거리 : " + distance[0]);
            lastDistance = distance[0];

            // Meters per millisecond equals km per second, so multiplying by 3600 gives km/h.
            // Example: 100 m over 5000 ms gives 0.02 × 3600 = 72 km/h. On the first fix both
            // distance and elapsed time are 0, and 0/0 is NaN, which the next check turns into
            // speed 0.
            double speedKMH = distance[0] / elapsedTime * 3600.0;    // km/h
            AppLog.info(TAG, "speedKMH " + speedKMH);

            if (Double.isNaN(speedKMH)) {
                this.speed = 0;
            } else {
                this.speed = speedKMH;
            }

            // The next distance and elapsedTime are both measured from this fix.
            lastLocation = location;
            startTime = location.getTime();

            // Refreshes all three distances from the current position; any exception zeroes them,
            // and a remaining distance of 0 is below any positive threshold, so the next
            // notification then takes the arrival branch.
            try {
                Location.distanceBetween(startLatitude, startLongitude, targetLatitude, targetLongitude, startToTargetDistances);
                Location.distanceBetween(targetLatitude, targetLongitude, currentLatitude, currentLongitude, targetToCurrentDistances);
                Location.distanceBetween(startLatitude, startLongitude, currentLatitude, currentLongitude, startToCurrentDistances);
            } catch (Exception e) {
                startToTargetDistances[0] = 0;
                targetToCurrentDistances[0] = 0;
                startToCurrentDistances[0] = 0;
            }

            AppLog.info(TAG, "onLocationChanged:" + startLatitude + ":" + startLongitude + ":" + targetLatitude + ":" + targetLongitude + ":" + currentLatitude + ":" + currentLongitude);
            AppLog.info(TAG, "onLocationChanged:" + startToTargetDistances[0] + ":" + targetToCurrentDistances[0] + ":" + startToCurrentDistances[0]);

            // isFirst is false here, so an arrival detected on this fix plays the alarm, vibrates
            // and removes location updates.
            showAlightNotification(appContext, false);
        }

        AppLog.info(TAG, "StationAlightService.java ** onLocationChanged # :end");
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLog.info(TAG, "StationAlightService.java ** onProviderDisabled # :" + provider);

        // Switching the provider off cancels tracking: the keys are cleared and the state becomes
        // stop before the final notification.
        STATION_ID = "";
        STATION_ID_SUB = "";
        STATION_QR = "";

        this.alightType = "-1";

        // showAlightNotification checks the remaining distance before its branches, so if the stop
        // is already within the threshold, this call takes the arrival branch with alarm and
        // vibration instead of the stop branch.
        statusPrefix = "[GPS가 OFF 되었습니다] ";

        // 강제 취소처리
        showAlightNotification(appContext, false);

        // Ends tracking only after the final notification has been posted.
        stopTracking();
    }

    @Override
    public void onProviderEnabled(String provider) {
        AppLog.info(TAG, "StationAlightService.java ** onProviderEnabled # :" + provider);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AppLog.info(TAG, "StationAlightService.java ** onStatusChanged # :" + provider);
    }

    /**
     * Replaces the stored task with a new one on every call; the previous task is cancelled, with
     * the timeout message set, only when it already reports isCancelled.
     */
    public void callMyLocationTask() {
        if (this.locationTask != null &&  this.locationTask.isCancelled()) {
            this.timeoutMessage = getString(R.string.msg_timeout);
            this.locationTask.cancel(true);
        }

        this.locationTask = new LocationTask();
        this.locationTask.execute();
    }



    /**
     * Does no background work; what it provides is the callback order, with onPostExecute on the
     * main thread calling getLocation to register the listener and onCancelled removing it.
     */
    public class LocationTask extends AsyncTask<String, String, String> {
        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            timeoutMessage = "";

        }

        @Override
        protected String doInBackground(String... params) {
            AppLog.info(TAG, "StationAlightService.java ** myLocationTask doInBackground # :start");

            // Returns at once, so onPostExecute follows immediately.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppLog.info(TAG, "StationAlightService.java ** myLocationTask onPostExecute # :start");

            getLocation();

            if (isLocationAvailable) {
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppLog.info(TAG, "StationAlightService.java ** myLocationTask onCancelled # :start");

            // Cancellation removes location updates before showing any timeout message.
            closeGPS();

            if (!TextUtils.isEmpty(timeoutMessage)) {
                if(mToast == null) {
                    mToast =  Toast.makeText(StationAlightService.this, timeoutMessage, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(timeoutMessage);
                }

                mToast.show();
            }

        }
    }

    /**
     * The positive button opens the system location-source settings through appContext; the
     * negative button only dismisses. The themed builder is tried first, and the plain builder is
     * used if it throws.
     */
    public void askUserToOpenGPS() {
        AlertDialog.Builder alertDialogBuilder;
        try {
            alertDialogBuilder = new AlertDialog.Builder(appContext, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            alertDialogBuilder = new AlertDialog.Builder(appContext);
        }

        alertDialogBuilder.setTitle(appContext.getString(R.string.title_location_services))
                .setMessage(appContext.getString(R.string.msg_location_services))
                .setPositiveButton(appContext.getString(R.string.setting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        appContext.startActivity(callGPSSettingIntent);
                    }
                })
                .setNegativeButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Stop using GPS listener Must call this function to stop using GPS
     */
    public void closeGPS() {
        // No-op until onStartCommand sets locationManager; otherwise removes this listener from
        // every provider it was registered with, but only while fine or coarse location permission
        // is granted.
        if (locationManager != null) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(StationAlightService.this);
            }
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // Refreshes currentLatitude from the last-known fix stored by getLocation, overwriting the
        // value onLocationChanged keeps; without such a fix it returns the tracked value.
        if (currentLocation != null) {
            currentLatitude = currentLocation.getLatitude();
        }

        // return latitude
        return currentLatitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (currentLocation != null) {
            currentLongitude = currentLocation.getLongitude();
        }

        // return longitude
        return currentLongitude;
    }

    /**
     * Returns the last-known fix stored by getLocation, or null.
     */
    public Location getLocationFinish() {
        return currentLocation;
    }

    /**
     * Function to get latitude longitude coordinates
     */
    public Location getLocation() {
        // GPS is tried first: it registers for updates every 5 s or 10 m and returns the
        // last-known GPS fix if one exists. Only when that yields nothing is the network provider
        // checked, so both providers may end up registered to this listener.
        try {
            AppLog.info(TAG, "StationAlightService.java ** getLocation # :start");

            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // getting GPS status
                this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                AppLog.info(TAG, "StationAlightService.java ** getLocation isGPSEnabled # isGPSEnabled:" + gpsEnabled + " isNetworkEnabled: " + networkEnabled);

                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (currentLocation != null) {
                            currentLatitude = currentLocation.getLatitude();
                            currentLongitude = currentLocation.getLongitude();
                            isLocationAvailable = true;
                            return currentLocation;
                        }
                    }
                }

                // Reached when GPS is off or has no last-known fix.
                this.networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                AppLog.info(TAG, "StationAlightService.java ** getLocation isNetworkEnabled # isGPSEnabled:" + gpsEnabled + " isNetworkEnabled: " + networkEnabled);

                if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (currentLocation != null) {
                            currentLatitude = currentLocation.getLatitude();
                            currentLongitude = currentLocation.getLongitude();
                            isLocationAvailable = true;
                            return currentLocation;
                        }
                    }

                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on no permission, no enabled provider, no last-known fix or a caught exception.
        isLocationAvailable = false;
        return null;
    }

    /**
     * Reverse-geocodes the tracked coordinates to at most one address, joining its lines with
     * spaces and ending with a newline; an I/O failure, out-of-range coordinates or an empty
     * result give the failure string.
     */
    public String getLocationAddress() {
        String myAddress;
        if (isLocationAvailable) {
            Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());


            StringBuffer stringBuffer = new StringBuffer();

            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return appContext.getString(R.string.msg_address_loading_fail);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return appContext.getString(R.string.msg_address_loading_fail);
            }

            if (addresses != null && addresses.size() > 0) {
                for (Address appliedAddresses : addresses) {
                    int index;
                    // getMaxAddressLineIndex is the last valid index, hence the <= below; it is -1
                    // when there are no lines, so the loop is skipped.
                    int maxAddresses = appliedAddresses.getMaxAddressLineIndex();

                    for (index = 0; index <= maxAddresses; index++) {
                        stringBuffer.append(appliedAddresses.getAddressLine(index));
                        stringBuffer.append(" ");
                    }
                    stringBuffer.append("\n");
                }

                myAddress = String.valueOf(stringBuffer);
            } else {
                myAddress = appContext.getString(R.string.msg_address_loading_fail);
            }
        } else {
            myAddress = "Location Not available";
        }
        return myAddress;
    }

    /**
     * Refreshes both provider flags without registering for updates.
     */
    public void setGpsEnabled() {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Builds and posts the single notification; isFirst separates the silent post from
     * onStartCommand from later posts, which on arrival add the alarm sound, vibration and removal
     * of location updates.
     */
    private void showAlightNotification(Context context, boolean isFirst) {
        AppLog.info(TAG, "StationAlightService.java ** showNotification # :start");

        // Threshold in meters, default 1000.
        int ALIGHT_DISTANCE = preferences.getInt("ALIGHT_DISTANCE", 1000);

        // Truncated to whole meters. Example: 999.9 m becomes 999, which is below the default
        // 1000, so the stop counts as reached.
        int remainDistance = (int)targetToCurrentDistances[0];
        String remainDistanceString =  CommonUtil.decimailFloatDistance(targetToCurrentDistances[0], ".00");
        String speedString = CommonUtil.decimailDoubleSpeed(speed, ".00");
        String allDistanceString = CommonUtil.decimailFloatDistance(startToTargetDistances[0], ".00");

        AppLog.info(TAG, "alightdistance_check " + remainDistance + ":" + ALIGHT_DISTANCE);

        // 이미 정류장에 도착한 상태이므로, 종료 상태로 변경한다.
        if (remainDistance < ALIGHT_DISTANCE)  {
            this.alightType = "-2";

            StationAlightService.STATION_ID = "";
            STATION_ID_SUB = "";
            STATION_QR = "";
        }

        Intent notificationIntent;

        // The content intent carries the full tracking state so StationAlightDialog can show it;
        // CLEAR_TOP brings an existing instance forward by closing activities above it.
        notificationIntent = new Intent (getApplicationContext(), StationAlightDialog.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("CALL_CLASS", "SERVICE");
        notificationIntent.putExtra("ALIGHT_TYPE", this.alightType);
        notificationIntent.putExtra("REGION", TextUtils.isEmpty(region) ? "" : region);
        notificationIntent.putExtra("STATION_ID", TextUtils.isEmpty(stationId) ? "" : stationId);
        notificationIntent.putExtra("STATION_ID_SUB", TextUtils.isEmpty(stationIdSub) ? "" : stationIdSub);
        notificationIntent.putExtra("STATION_QR", TextUtils.isEmpty(stationQr) ? "" : stationQr);
        notificationIntent.putExtra("STATION_NAME", TextUtils.isEmpty(stationName) ? "" : stationName);
        notificationIntent.putExtra("STATION_AREA", TextUtils.isEmpty(stationArea) ? "" : stationArea);
        notificationIntent.putExtra("STATION_TYPE", TextUtils.isEmpty(stationType) ? "" : stationType);
        notificationIntent.putExtra("STATION_TEMP", TextUtils.isEmpty(stationTemp) ? "" : stationTemp);
        notificationIntent.putExtra("START_LAT_X", startLatitude);
        notificationIntent.putExtra("START_LONG_Y", startLongitude);
        notificationIntent.putExtra("TARGET_LAT_X", targetLatitude);
        notificationIntent.putExtra("TARGET_LONG_Y", targetLongitude);
        notificationIntent.putExtra("CURRENT_LAT_X", currentLatitude);
        notificationIntent.putExtra("CURRENT_LONG_Y", currentLongitude);
        notificationIntent.putExtra("ALL_DISTANCE", allDistanceString);
        notificationIntent.putExtra("ALIGHT_DISTANCE", remainDistanceString);
        notificationIntent.putExtra("SPEED", speed);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
        // replaced by the newest values on every call.
        PendingIntent pendingItent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AppLog.info(TAG, "StationAlightService.java ** showNotification # :" + startLatitude + " : " + startLongitude + " : " + currentLatitude + " : " + currentLongitude + " : " + "startTime " + startTime);

        // 알림을 표시할 title, text, ticker를 설정

        String content;
        String ticker;

        // Before any fix, and with an unknown start, the text says the location is being searched.
        if (startTime == -1 && (startLatitude == 0 || startLongitude == 0)) {
            content = getString(R.string.msg_my_location) + " " + getString(R.string.msg_searching);
            ticker = getString(R.string.msg_my_location) + " " + getString(R.string.msg_searching);
        } else {
            content = statusPrefix + getString(R.string.msg_total_distance) + allDistanceString + ", " + getString(R.string.msg_alarm_distance) + ALIGHT_DISTANCE + "m";
            ticker = statusPrefix + getString(R.string.msg_total_distance) + allDistanceString + " [" + stationName + "-" + stationQr + "]";
        }

        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(statusPrefix + "[" + getString(R.string.msg_alight) + "] " + stationName + "-" + stationQr)
                .setContentText(content)
                .setTicker(ticker)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(pendingItent)
                .setSmallIcon(R.drawable.ic_custom_route_color_ffffffff)
                ;

        AppLog.info(TAG, "StationAlightService.java ** showNotification # :" + "sAlightType " + this.alightType + " : " + content + " :" + ticker);

        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle("")
                .bigText(statusPrefix + "[" + getString(R.string.msg_alight) + "] " + stationName + "-" + stationQr + "\n\n" + content)
                .setSummaryText(stationName));

        // Every branch posts under the same ID 999991234, so each call replaces the one
        // notification. States "0" and "1" post it as built; "-1" adds auto-cancel; "-2" rebuilds
        // the texts with remaining distance and speed.
        if ("0".equals(alightType)) {
            AppLog.info(TAG, "StationAlightService.java ** showNotification # :" + "sAlightType 000000000");

            notificationManager.notify(999991234, notificationBuilder.build());
        } else if ("1".equals(alightType)) {
            AppLog.info(TAG, "StationAlightService.java ** showNotification # :" + "sAlightType 111111111");

            notificationManager.notify(999991234, notificationBuilder.build());
        } else if ("-1".equals(alightType)) {
            // 마지막 notification 에서 사라지도록 한다.
            notificationBuilder.setAutoCancel(true);

            notificationManager.notify(999991234, notificationBuilder.build());

        } else if ("-2".equals(alightType)) {
            // Prefix reassigned for the arrival texts; it is cleared again at the end of this
            // method.
            statusPrefix = " [" + getString(R.string.msg_alight_station_end) + "] ";

            // TITLE, TICKER, CONTENT
            notificationBuilder.setContentTitle("[" + getString(R.string.msg_alight) + "] " + getString(R.string.msg_alarm_distance) + ALIGHT_DISTANCE + "m, " + stationName + "-" + stationQr)
                    .setContentText(getString(R.string.msg_remain_distance) + remainDistanceString + statusPrefix + getString(R.string.msg_move_speed) + speedString + ", " + getString(R.string.msg_total_distance) + allDistanceString)
                    .setTicker(statusPrefix + getString(R.string.msg_total_distance) + allDistanceString + ", " + getString(R.string.msg_remain_distance) + remainDistanceString + ", " + getString(R.string.msg_move_speed) + speedString + " [" + stationName + "-" + stationQr + "]")
                    .setAutoCancel(true);

            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle("")
                    .bigText("[" + getString(R.string.msg_alight) + "] " + getString(R.string.msg_alarm_distance) + ALIGHT_DISTANCE + "m, " + stationName + "-" + stationQr + "\n\n" +
                            getString(R.string.msg_remain_distance) + remainDistanceString + statusPrefix + getString(R.string.msg_move_speed) + speedString + ", " + getString(R.string.msg_total_distance) + allDistanceString)
                    .setSummaryText(stationName));

            // The first post, from onStartCommand, is silent. Later posts play the default alarm
            // sound, with FLAG_INSISTENT repeating it until the notification is cancelled or the
            // shade is opened, then start vibration and remove location updates.
            if (isFirst) {
                AppLog.info(TAG, "StationAlightService.java | showNotification (line 646) | 최초수행");

                notificationManager.notify(999991234, notificationBuilder.build());
            } else {
                AppLog.info(TAG, "StationAlightService.java | showNotification (line 646) | 2번째 수행");
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                Notification notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_INSISTENT;

                notificationManager.notify(999991234, notification);

                startVibration();
                // Only the updates stop here; running and the wake lock stay on, so vibration
                // continues until stopTracking or onDestroy.
                closeGPS();
            }
        }

        // Reset after every post.
        this.alightType = "";
        statusPrefix = "";

        AppLog.info(TAG, "StationAlightService.java ** showNotification # :end");
    }

    /**
     * Vibrates on a background thread while running is true. vibrate returns without waiting, so
     * each pass starts a 2 s vibration and then sleeps 5 s, giving one buzz about every 5 seconds;
     * the loop ends within 5 s after running goes false.
     */
    private void startVibration() {
        // 클래스 내에서 Vibrator 객체를 정의한다.
        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 진동 실행을 비동기적으로 한다.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // 코드 실행을 캔슬하기 전까지 계속 진행하는 루프
                while (running) {

                    if (vibrator != null) {

                        // 진동
                        vibrator.vibrate(2000);
                    }

                    AppLog.info(TAG, "loadVibrate AFTER 슬립 이전 " + running);

                    // 5초간 쉰다.
                    SystemClock.sleep(1000 * 5);

                    AppLog.info(TAG, "loadVibrate AFTER 슬립 이후 " + running);
                }
            }
        }).start();

    }

    /**
     * Clears running first so the vibration thread ends, then drops location updates, releases the
     * wake lock, and calls stopSelf, which leads to onDestroy.
     */
    private void stopTracking() {
        AppLog.info(TAG, "StationAlightService stopTimer >>> isRunning " + this.running);

        this.running = false;

        this.closeGPS();

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        stopSelf();
    }
}
