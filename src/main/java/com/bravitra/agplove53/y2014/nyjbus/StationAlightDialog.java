/*
 * Shows a dialog-styled screen for a bus-stop alight alarm. It reads the chosen station and its
 * coordinates from the launching intent, then either reports a finished alarm state ("-1" or "-2")
 * or runs a location lookup that starts the alarm. The lookup is a chain:
 * requestLocationPermission starts MyLocationTask, which checks that GPS or network location is on
 * and schedules LocationTask. LocationTask polls GPSService until a fix arrives, then schedules
 * AddressTask for reverse geocoding. The tasks share the activity's fields, notably gpsService,
 * the coordinate doubles and the bLocation flag that stops polling. With CALL_CLASS "ACTIVITY",
 * the first fix becomes the start point and setAlarm launches StationAlightService; resetAlarm
 * undoes that.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.location.GPSService;
import com.bravitra.agplove53.y2014.nyjbus.location.StationAlightService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that one onClick handles the root layout and all three
 * buttons, dispatching on the view id.
 */
public class StationAlightDialog extends Activity implements View.OnClickListener {

	/**
	 * Request code sent with both location permissions in requestLocationPermission;
	 * onRequestPermissionsResult dispatches on it.
	 */
	private static final int REQUEST_COARSE_LOCATION = 11;
	/**
	 * Handled in onRequestPermissionsResult exactly like the coarse code, though
	 * requestLocationPermission only ever passes REQUEST_COARSE_LOCATION.
	 */
	private static final int REQUEST_FINE_LOCATION = 12;
	
	public static String TAG = "StationAlightDialog";
	/**
	 * Static, so it is shared by every instance; onCreate replaces it with an application-context
	 * toast, and later messages reuse it through setText instead of building a new toast each
	 * time.
	 */
	public static Toast mToast = null;

	Spinner spinnerDistance;
	ArrayAdapter<CharSequence> spinnerAdapter;
	/**
	 * Parallel to spinnerAdapter: position n of the label array R.array.radius maps to the numeric
	 * string at position n of R.array.radiusValues; it is not attached to a view here and serves
	 * only for lookups by position.
	 */
	ArrayAdapter<CharSequence> spinnerAdapterValues;
	SharedPreferences prefs;
	
	MyLocationTask myLocationTask;
	LocationTask locationTask;
	AddressTask addressTask;
	LocationManager locationManager;
	
	Button btnClose;
	Button btnAlarmEnd;

	TextView  stationNameView , stationQrView
			, stationAreaView, stationTypeView, addressView, infoView,
			info11View, info22View, info33View;
	Button btnLocation;

	RelativeLayout rootRL;
	ProgressBar progressBar;

	/**
	 * CALL_CLASS extra. "ACTIVITY" makes the first fix the start point and arms the alarm;
	 * "SERVICE" keeps the start point passed in the intent.
	 */
	String callClass;
	/**
	 * ALIGHT_TYPE extra. "-1" and "-2" are the result modes, which show passed-in figures and
	 * reset the alarm on close. Any other non-null value runs the location lookup.
	 */
	String alightType;
	
	String region;
	String stationId;
	String stationIdSub;
	String stationQr;
	String stationName;
	String stationArea;
	String stationType;
	String stationTemp;

	/**
	 * Coordinates from the intent, where 0 is read as unknown. For example, a startLatX of 0 makes
	 * showLocation print the searching text instead of distances.
	 */
	double startLatX = 0;
	double startLongY = 0;
	double targetLatX = 0;
	double targetLongY = 0;
	double currentLatX = 0;
	double currentLongY = 0;

	
	/**
	 * Preformatted distance strings from the intent, shown as they are in the result modes.
	 */
	String allDistance = "";
	String alightDistance = "";
	double speed = 0;
	

	String sMyLocMessage = "";
	String sMessage = "";
	
	GPSService gpsService = null;
	
	/**
	 * One-element arrays because Location.distanceBetween writes the distance in meters into
	 * results[0].
	 */
	float[] distanceStartToTarget = new float[1];
	float[] distanceTargetToCurrent = new float[1];
	float[] distanceStartToCurrent = new float[1];
	/**
	 * Keeps LocationTask's polling loop alive. It is cleared by onPause, onDestroy, the task's
	 * cancel and after a fix is shown, and set again in onResume.
	 */
	boolean bLocation = true;
	
	private String locationProvider;
	
	/**
	 * Last fix copied from gpsService and used as the map's start point; 0 means no fix yet.
	 */
	double gpsLatX = 0;
	double gpsLongY = 0;

	String locationMessage = "";
	String addressMessage = "";

	private AdlibManager mAdsManager;
	
	
	/**
	 * First stage of the lookup: creates GPSService once, asks it for a location, and when done
	 * either prompts the user to enable location or hands over to LocationTask.
	 */
	public class MyLocationTask extends AsyncTask {
		
		String lastResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMyLocMessage = "";
			progressBar.setVisibility(View.VISIBLE);
			
			// Created lazily and kept across runs; LocationTask and AddressTask read gpsService
			// without null checks, so this must run before them.
			if (gpsService == null) {
				gpsService = new GPSService(StationAlightDialog.this);
			}
		}

		/**
		 * Runs on the worker thread but posts getLocationNoAsk to the main looper, so the
		 * GPSService call happens on the main thread; it returns null at once without waiting for
		 * a fix.
		 */
		protected String requestGpsUpdate(String... params) {
			AppLog.info(TAG, "doInBackground");
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

		        @Override
		        public void run() {
		        	gpsService.getLocationNoAsk();
		        }
		    }, 0);
			
			return null;
		}

		protected void updateProgress(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the main thread after requestGpsUpdate. When both the GPS and network flags are
		 * false, the user is asked to open location settings and the GPS is released; otherwise
		 * LocationTask is scheduled to start about one second later.
		 */
		protected void finishLookup(String results) {
			super.onPostExecute(results);
			AppLog.info(TAG, "onPostExecute");
			AppLog.info(TAG, gpsService.isGPSEnabled + " aaaaaaaa33333333333: " + gpsService.isNetworkEnabled +" : "+ gpsService.isLocationAvailable);
			if (!gpsService.isGPSEnabled && !gpsService.isNetworkEnabled) {
		        askUserToOpenGPS();
		        
				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				if (gpsService != null) {
					gpsService.closeGPS();
				}
			} else {
				AppLog.info(TAG, gpsService.isGPSEnabled + " aaaaaaaa: " + gpsService.isNetworkEnabled);
				   callGetLocationTask();
			}

		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			// The raw AsyncTask type passes Object arrays; the cast relies on callers passing a
			// String array, as callMyLocationTask does with new String[0].
			return requestGpsUpdate((String[]) params);
		}

		@Override
        protected void onPostExecute(final Object result) {
			finishLookup((String)result);
		}

        @Override
        protected void onCancelled() {
			super.onCancelled();
			AppLog.info(TAG, "onCancelled");
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			if (gpsService != null) {
				gpsService.closeGPS();
			}
			
        	if (!TextUtils.isEmpty(sMyLocMessage)) {
				if (mToast == null) {
					mToast = Toast.makeText(StationAlightDialog.this, sMyLocMessage,
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(sMyLocMessage);
				}
				mToast.show();
        	}
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public class LocationTask extends AsyncTask {

		protected void updateProgress(String... values) {
			super.onProgressUpdate(values);
			AppLog.info(TAG, "onProgressUpdate");
		}

		/**
		 * Runs on the main thread once polling ends. It schedules AddressTask and copies the fix
		 * into gpsLatX/gpsLongY. For the ACTIVITY caller it also makes that fix the start point
		 * with speed 0 and arms the alarm before distances are computed.
		 */
		protected void showLocation(String results) {
			super.onPostExecute(results);
			AppLog.info(TAG, "StationAlightDialog.java ** onPostExecute # :" + bLocation);
			callGetAddressTask();
			
			gpsLatX = gpsService.getLatitude();
			gpsLongY = gpsService.getLongitude();
			
			AppLog.info(TAG, callClass + " ############ getLocationTask "+gpsLatX+" : "+gpsLongY);
			
			if ("ACTIVITY".equals(callClass)) {
				startLatX = gpsLatX;
				startLongY = gpsLongY;
				speed = 0;

				setAlarm();
			} else if ("SERVICE".equals(callClass)) {
				
			}
			
			AppLog.info(
					TAG,
					"############ getLocationTask start :>>>  " + startLatX + " : "
							+ startLongY + " : target >>>> : " + targetLatX + " : "
							+ targetLongY);
			
			// In the ACTIVITY case start and current are the same point, so distanceStartToCurrent
			// comes out 0 and distanceTargetToCurrent equals distanceStartToTarget. Any exception
			// zeroes all three results.
			try {
				Location.distanceBetween(startLatX, startLongY,
						targetLatX, targetLongY, distanceStartToTarget);
				Location.distanceBetween(targetLatX, targetLongY,
						gpsLatX, gpsLongY, distanceTargetToCurrent);
				Location.distanceBetween(startLatX, startLongY,
						gpsLatX, gpsLongY, distanceStartToCurrent);
			} catch (Exception e) {
				distanceStartToTarget[0] = 0;
				distanceTargetToCurrent[0] = 0;
				distanceStartToCurrent[0] = 0;
			}

			// A start coordinate of 0 means no start point yet, so placeholder text is shown
			// instead of the two distances and the speed.
			if (startLatX != 0 && startLongY != 0) {
				info11View.setText(CommonUtil.decimailFloatDistance(distanceStartToTarget[0], ".00"));
				info22View.setText(CommonUtil.decimailFloatDistance(distanceTargetToCurrent[0], ".00"));
				info33View.setText(CommonUtil.decimailDoubleSpeed(speed, ".00"));
			} else {
				info11View.setText(getString(R.string.msg_searching));
				info22View.setText(getString(R.string.msg_searching));
				info33View.setText(getString(R.string.msg_searching));
			}


			
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			
			// GPS is released once one fix has been shown; onResume restarts the chain through
			// requestLocationPermission when MyLocationTask is no longer running.
			if (gpsService != null) {
				gpsService.closeGPS();
			}
			
			bLocation = false;
			
		}

		/**
		 * Polls on the worker thread: each pass posts getLocationNoAsk to the main looper and
		 * sleeps 2000 ms, until gpsService reports a location or bLocation is cleared. If the fix
		 * is first seen on the third check, the loop has slept about 4 s. SystemClock.sleep
		 * ignores interrupts, so cancel(true) alone does not end the loop; clearing bLocation
		 * does.
		 */
		protected String waitForLocation(String... params) {
			AppLog.info(TAG, "StationAlightDialog.java ** doInBackground # :" + "bLocation " + bLocation);
			
			// Ask the GPS service for a fix every two seconds until one is available
			while (!gpsService.isLocationAvailable
					 && bLocation) {

				AppLog.info(TAG, "onPostExecute AFTER 슬립 이전 " + gpsService.isLocationAvailable);
				new Handler(Looper.getMainLooper())
						.postDelayed(new Runnable() {

							@Override
							public void run() {
								gpsService.getLocationNoAsk();
							}
						}, 0);
				
				AppLog.info(TAG, "onPostExecute AFTER 슬립 이후 " + gpsService.isLocationAvailable);
				SystemClock.sleep(2000);

			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return waitForLocation((String[]) params);
		}

		@Override
        protected void onPostExecute(final Object result) {
			showLocation((String)result);
		}

        @Override
        protected void onCancelled() {
			super.onCancelled();
			AppLog.info(TAG, "StationAlightDialog.java ** onCancelled # :" + "3333");
			
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			if (gpsService != null) {
				gpsService.closeGPS();
			}
			
			bLocation = false;
			
			if (TextUtils.isEmpty(locationMessage)) {
				addressView.setText(R.string.msg_cancel);
			}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            locationMessage = "";
        }
        
        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

    }
	
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public class AddressTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addressMessage = "";
		}

		/**
		 * Reverse-geocodes the current gpsService position, asking for at most one result, and
		 * joins its address lines with spaces; lines "A" and "B" give "A B " with a trailing
		 * space. A null list publishes the failure text as progress and returns an empty string.
		 * An IOException returns the failure text as the result.
		 */
		protected String loadAddress(String... params) {
			AppLog.info(TAG, "doInBackground");
			String juso_temp = "";
			try {
				StringBuffer strBuf = new StringBuffer();
				List<Address> list = null;
				Geocoder geoCoder = new Geocoder(StationAlightDialog.this,
						Locale.getDefault());
				// getFromLocation blocks while it looks up the address, which is why this runs
				// inside doInBackground rather than on the main thread.
				list = geoCoder.getFromLocation(gpsService.getLatitude(), gpsService.getLongitude(), 1);
				if (list == null) {
					String[] sMessage = new String[1];
					sMessage[0] = getString(R.string.msg_address_loading_fail);
					publishProgress(sMessage);
				} else {
					for (Address addr : list) {
						int nMaxIndex = addr.getMaxAddressLineIndex();
						// getMaxAddressLineIndex is -1 for an address with no lines, so the loop
						// body is skipped and nothing is appended.
						for (int j = 0; j <= nMaxIndex; j++) {
							strBuf.append(addr.getAddressLine(j)).append(" ");
						}
					}
					juso_temp = String.valueOf(strBuf);
				}
			} catch (IOException err) {
				err.printStackTrace();
				juso_temp = getString(R.string.msg_address_loading_fail);
			}
			AppLog.info(TAG, "juso_temp " + juso_temp);
			return juso_temp;
		}

		/**
		 * Frames the result between the current-location and near strings. An empty result, as
		 * after a null list, is still framed and replaces the progress text published earlier.
		 */
		protected void showAddress(String result) {
			super.onPostExecute(result);
			AppLog.info(TAG, "onPostExecute " + result + ":");
			addressView.setText(getString(R.string.msg_alight_curront_location)+" [ "+ result+" ] "+getString(R.string.msg_near));
		}

		/**
		 * Shows the first published string, the failure text, on the main thread.
		 */
		protected void publishAddressProgress(String... values) {
			super.onProgressUpdate(values);
			AppLog.info(TAG, "onProgressUpdate");
			addressView.setText(values[0]);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadAddress((String[]) params);
		}

		@Override
        protected void onPostExecute(final Object result) {
			showAddress((String)result);
		}

        @Override
        protected void onCancelled() {
			super.onCancelled();
			AppLog.info(TAG, "onCancelled");
			if (TextUtils.isEmpty(addressMessage)) {
				addressView.setText(R.string.msg_address_loading_fail);
			}
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            publishAddressProgress((String[]) values);
        }

    }

	/**
	 * Shows a prompt that cannot be dismissed by back or outside taps. Settings opens the system
	 * location-source screen; Cancel closes the prompt and finishes this activity. The styled
	 * builder is tried first, and the plain one is used if it throws.
	 */
	public void askUserToOpenGPS() {
		AlertDialog.Builder gpsBuilder = null;

		try {
			gpsBuilder = new AlertDialog.Builder(this,
					R.style.AppCompatAlertDialogStyle);
		} catch (Exception e) {
			gpsBuilder = new AlertDialog.Builder(this);
		}
		
		gpsBuilder
				
				.setTitle(getString(R.string.title_location_services))
				.setCancelable(false)
				.setMessage(getString(R.string.msg_location_services))
				.setPositiveButton(getString(R.string.setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(

							@SuppressWarnings("unused")
							final DialogInterface dialog,

							@SuppressWarnings("unused")
							final int id) {
								final Intent i = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(i);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								dialog.cancel();
								
								finish();
							}
						}).show();
	}

	/**
	 * Starts a fresh AddressTask about one second later from a one-shot Timer, which has its own
	 * thread per call. A new task object is made each time because an AsyncTask instance can
	 * execute only once.
	 */
	public void callGetAddressTask() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {

				if (addressTask != null && addressTask.isCancelled()) {
					addressMessage = "";
					addressTask.cancel(true);
				}
				
				addressTask = new AddressTask();
				addressTask.execute(new String[0]);

			}
		}, 1000);
	}
	
	/**
	 * Same one-second delayed start, here for LocationTask; MyLocationTask calls it once GPS or
	 * network location is known to be enabled.
	 */
	public void callGetLocationTask() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {

				if (locationTask != null && locationTask.isCancelled()) {
					locationMessage = "";
					locationTask.cancel(true);
				}
				
				locationTask = new LocationTask();
				locationTask.execute(new String[0]);

			}
		}, 1000);
	}

	/**
	 * Starts the lookup chain immediately on the calling thread; the timeout message is prepared
	 * only when the previous task is already cancelled.
	 */
	public void callMyLocationTask() {
		
		if (myLocationTask != null && myLocationTask.isCancelled()) {
			sMyLocMessage = getString(R.string.msg_timeout);
			myLocationTask.cancel(true);
		}
		
		myLocationTask = new MyLocationTask();
		myLocationTask.execute(new String[0]);
	}
	

	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppLog.info(TAG, "StationAlightDialog onBackPressed");
		if ("-1".equals(alightType) || "-2".equals(alightType)) {
			resetAlarm();
		}
		
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	/**
	 * Every path finishes this activity after starting the next screen, except btnLocation in
	 * lookup mode without a fix, which does nothing. The result modes reset the alarm before
	 * leaving on every path, and btnAlarmEnd resets it in any mode.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.RL1:
			if ("-1".equals(alightType) || "-2".equals(alightType)) {
				resetAlarm();
			}
			
			// Opens StationReal with the same station extras this dialog received.
			intent = new Intent(this, StationReal.class);
			intent.putExtra("REGION", region);
			intent.putExtra("STATION_ID", stationId);
			intent.putExtra("STATION_ID_SUB", stationIdSub);
			intent.putExtra("STATION_QR", stationQr);
			intent.putExtra("STATION_NAME", stationName);
			intent.putExtra("STATION_AREA", stationArea);
			intent.putExtra("STATION_TYPE", stationType);
			intent.putExtra("STATION_TEMP", stationTemp);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
			
			break;
		case R.id.btnClose:
			
			if ("-1".equals(alightType) || "-2".equals(alightType)) {
				resetAlarm();
			}
			
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			
			
			break;
		case R.id.btnLocation:
			if ("-1".equals(alightType) || "-2".equals(alightType)) {
				resetAlarm();
			}
			
			intent = new Intent(this, GoogleMapView.class);
			intent.putExtra("CALL_TYPE", "ALIGHT");
			intent.putExtra("REGION", region);
			intent.putExtra("STATION_ID", stationId);
			intent.putExtra("STATION_ID_SUB", stationIdSub);
			intent.putExtra("STATION_QR", stationQr);
			intent.putExtra("STATION_NAME", stationName);
			intent.putExtra("STATION_AREA", stationArea);
			intent.putExtra("STATION_TYPE", stationType);
			intent.putExtra("STATION_TEMP", stationTemp);
			
			// Target comes from the intent and start from the last fix; a later putExtra on the
			// same key replaces these start values.
			intent.putExtra("LAT_X", targetLatX);
			intent.putExtra("LONG_Y", targetLongY);
			intent.putExtra("START_LAT_X", gpsLatX);
			intent.putExtra("START_LONG_Y", gpsLongY);
			AppLog.info(TAG, gpsLatX + " : " + gpsLongY);
			// Either coordinate being 0 counts as no fix. The result modes fall back to the
			// CURRENT_LAT_X/CURRENT_LONG_Y extras, while lookup mode leaves the switch without
			// opening the map and keeps the dialog open.
			if (gpsLatX == 0 || gpsLongY == 0) {
				if ("-1".equals(alightType) || "-2".equals(alightType)) {
					intent.putExtra("START_LAT_X", currentLatX);
					intent.putExtra("START_LONG_Y", currentLongY);
				} else {
					// No location yet: the map is not opened
					break;
				}
			}

			AppLog.info(TAG, intent.getDoubleExtra("START_LAT_X", 0) + " kkkkkkkkkkk: " + intent.getDoubleExtra("START_LONG_Y", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			finish();

			break;
		case R.id.btnAlarmEnd:
			resetAlarm();
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_station_alight);

		// Touches outside the dialog-shaped window do not close it.
		this.setFinishOnTouchOutside(false);

		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		AppLog.info(TAG, "StationAlightDialog onCreate");

		// Fixed width: 360 dp converted to pixels by CommonUtil; height wraps the content.
		int iWidth = CommonUtil.getDpToPixel(this, 360);
		AppLog.info(TAG, "iWidth " + iWidth);
		getWindow().setLayout(iWidth, LayoutParams.WRAP_CONTENT);

		// 선택한 스테이션
		Intent intent = getIntent();
		callClass = intent.getStringExtra("CALL_CLASS");
		alightType = intent.getStringExtra("ALIGHT_TYPE");
		region = intent.getStringExtra("REGION");
		stationId = intent.getStringExtra("STATION_ID");
		stationIdSub = intent.getStringExtra("STATION_ID_SUB");
		stationQr = intent.getStringExtra("STATION_QR");
		stationName = intent.getStringExtra("STATION_NAME");
		stationArea = intent.getStringExtra("STATION_AREA");
		stationType = intent.getStringExtra("STATION_TYPE");
		stationTemp = intent.getStringExtra("STATION_TEMP");
		// Missing double extras default to 0, which later code reads as unknown.
		startLatX = intent.getDoubleExtra("START_LAT_X", 0);
		startLongY = intent.getDoubleExtra("START_LONG_Y", 0);
		targetLatX = intent.getDoubleExtra("TARGET_LAT_X", 0);
		targetLongY = intent.getDoubleExtra("TARGET_LONG_Y", 0);
		currentLatX = intent.getDoubleExtra("CURRENT_LAT_X", 0);
		currentLongY = intent.getDoubleExtra("CURRENT_LONG_Y", 0);
		allDistance = intent.getStringExtra("ALL_DISTANCE");
		alightDistance  = intent.getStringExtra("ALIGHT_DISTANCE");
		speed = intent.getDoubleExtra("SPEED", 0);
		
		stationNameView = (TextView) findViewById(R.id.tvStationName);
		stationQrView = (TextView) findViewById(R.id.tvStationQr);
		stationAreaView = (TextView) findViewById(R.id.tvStationArea);
		stationTypeView = (TextView) findViewById(R.id.tvStationType);
		addressView = (TextView) findViewById(R.id.tvAddress);
		infoView = (TextView) findViewById(R.id.tvInfo);
		info11View = (TextView) findViewById(R.id.tvInfo11);
		info22View = (TextView) findViewById(R.id.tvInfo22);
		info33View = (TextView) findViewById(R.id.tvInfo33);

		rootRL = (RelativeLayout) findViewById(R.id.RL1);
		rootRL.setOnClickListener(this);

		String infoStr = "";
		infoStr += "★★★ 주의사항 ★★★\n";
		infoStr += "하차 알람 기능은 네트워크상태, GPS 수신상태에 따라 영향을 많이 받으니, 절대적으로 참고용으로만 사용하시기 바랍니다.\n";
		infoStr += "또한 차량속도, 교통상황, 도로상태등에 따라 알람거리를 설정하시기 바랍니다.";
		infoView.setText(infoStr);

		
		String regionName = CommonUtil.getRegionName(region);
		// Null or empty parts become empty strings; non-empty area and type get a trailing space.
		String qr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
		String area = TextUtils.isEmpty(stationArea) ? "" : (stationArea+ " ");
		String type = TextUtils.isEmpty(stationType) ? "" : (CommonUtil.getStationTypeName(stationType)+" ");
		
		stationNameView.setText(stationName);
		stationQrView.setText("[ " + regionName + qr
		 		+ " ] ");
		stationAreaView.setText(area);
		stationTypeView.setText(type);
		
		spinnerDistance = (Spinner) findViewById(R.id.spDistance);

		spinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.radius,
				R.layout.custom_simple_spinner_item );
		spinnerAdapter
				.setDropDownViewResource(R.layout.custom_simple_list_item_single_choice);
		spinnerDistance.setAdapter(spinnerAdapter);

		spinnerAdapterValues = ArrayAdapter.createFromResource(this,
				R.array.radiusValues,
				android.R.layout.simple_spinner_item);
		
		// Each selection stores the integer at the same position in radiusValues under
		// ALIGHT_DISTANCE; Integer.parseInt throws if that entry is not an integer string.
		spinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
		    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				AppLog.info(TAG, "Selected:spinKey "+String.valueOf(spinnerAdapterValues.getItem(position)));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("ALIGHT_DISTANCE", Integer.parseInt(spinnerAdapterValues.getItem(position).toString()));
		        editor.commit();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> adapterView) {
		    }
		});
		
		// Restores the saved distance, or 1000 when none is stored, by finding its string in
		// radiusValues; getPosition returns -1 when the value is not in the array.
		String spinStr = String.valueOf(prefs.getInt("ALIGHT_DISTANCE", 1000));
		spinnerDistance.setSelection(spinnerAdapterValues.getPosition(spinStr));
		
		
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(this);
		btnAlarmEnd = (Button) findViewById(R.id.btnAlarmEnd);
		btnClose = (Button) findViewById(R.id.btnClose);

		btnAlarmEnd.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.pbLoading);

		// alightType must be non-null, since a switch on a null String throws
		// NullPointerException. The result modes hide the progress bar, show a fixed red notice
		// with the passed-in distances and speed, and skip the lookup. Any other value starts the
		// permission check.
		switch (alightType) {
		case "-1":
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			addressView.setTextColor(Color.parseColor("#ffff0000"));
			addressView.setText("GPS가 OFF 되었습니다. 하차 알람을 종료합니다.");
			info11View.setText(allDistance);
			info22View.setText(alightDistance);
			info33View.setText(CommonUtil.decimailDoubleSpeed(speed, ".00"));

			break;
		case "-2":
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			addressView.setTextColor(Color.parseColor("#ffff0000"));
			addressView.setText("하차 알람을 지정한 정류장에 근접하였습니다.");
			info11View.setText(allDistance);
			info22View.setText(alightDistance);
			info33View.setText(CommonUtil.decimailDoubleSpeed(speed, ".00"));

			break;
		default:
			requestLocationPermission();
			break;

		}
		

		AppLog.info(
				TAG,
				"location " + startLatX + ":" + startLongY + ":::::::"
						+ " dTargetLatX : " + targetLatX + ":dTargetLongY:"
						+ targetLongY);
		
		
		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		// Sends one screen-view hit per creation, with advertising-ID collection turned on.
		Tracker mTracker = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		mTracker.setScreenName("StationAlightDialog");
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		CommonUtil.checkPackageSetting(this);
		initAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Releases the GPS and stops the location tasks. locationTask is cancelled when not already
	 * cancelled, and clearing bLocation ends its poll loop. In the result modes the alarm is also
	 * reset.
	 */
	protected void onDestroy() {
		AppLog.info(TAG, "StationAlightDialog onDestroy");
		super.onDestroy();
		mAdsManager.onDestroy(this);
		if (gpsService != null) {
			gpsService.closeGPS();
		}

		if (addressTask != null && addressTask.isCancelled()) {
			addressMessage = "";
			addressTask.cancel(true);
		}
		if (myLocationTask != null && myLocationTask.isCancelled()) {
			sMyLocMessage = "";
			myLocationTask.cancel(true);
		}
		if (locationTask != null && !locationTask.isCancelled()) {
			locationMessage = "";
			locationTask.cancel(true);
		}
		
		bLocation = false;
		
		if ("-1".equals(alightType) || "-2".equals(alightType)) {
			resetAlarm();
		}
	}

	/**
	 * Only replaces the stored intent; the fields read in onCreate are not reread here.
	 */
	protected void onNewIntent(Intent intent) {
		AppLog.info(TAG, "StationAlightDialog onNewIntent");
		super.onNewIntent(intent);
		if (intent != null) {
			setIntent(intent);
		}
	}

	/**
	 * Stops location work whenever the screen leaves the foreground, so onResume must set
	 * bLocation again before a new poll can run. The result modes reset the alarm here too.
	 */
	protected void onPause() {
		AppLog.info(TAG, "StationAlightDialog onPause");
		super.onPause();
		mAdsManager.onPause(this);
		if (gpsService != null) {
			gpsService.closeGPS();
		}
		if (addressTask != null && addressTask.isCancelled()) {
			addressMessage = "";
			addressTask.cancel(true);
		}
		if (myLocationTask != null && myLocationTask.isCancelled()) {
			sMyLocMessage = "";
			myLocationTask.cancel(true);
		}
		if (locationTask != null && !locationTask.isCancelled()) {
			locationMessage = "";
			locationTask.cancel(true);
		}
		bLocation = false;
		
		if ("-1".equals(alightType) || "-2".equals(alightType)) {
			resetAlarm();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AppLog.info(TAG, "StationAlightDialog.java_onRequestPermissionsResult(280) requestCode: " + requestCode + " : grantResults.length : " + grantResults.length);
		if (grantResults.length > 0) {
			AppLog.info(TAG, "StationAlightDialog.java_onRequestPermissionsResult() : grantResults.length > 0 때 grantResults[0] " + grantResults[0]);
		}
		switch (requestCode) {
			case REQUEST_COARSE_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {//허용 했을 경우
					// ACCESS_COARSE_LOCATION Granted
					
					callMyLocationTask();
					
				} else {//거부 했을 경우
					// ACCESS_COARSE_LOCATION 	Denied
					info11View.setText(R.string.msg_gps_permission_allow);
					info22View.setText(R.string.msg_gps_permission_allow);
					info33View.setText(R.string.msg_gps_permission_allow);
					
					if (mToast == null) {
						mToast = Toast.makeText(this, R.string.msg_gps_permission_allow,
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_gps_permission_allow);
					}
					mToast.show();

					
				}
				return;
			}
			case REQUEST_FINE_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {//허용 했을 경우
					// ACCESS_FINE_LOCATION Granted
					
					callMyLocationTask();
					
				} else {//거부 했을 경우
					// ACCESS_FINE_LOCATION 	Denied
					info11View.setText(R.string.msg_gps_permission_allow);
					info22View.setText(R.string.msg_gps_permission_allow);
					info33View.setText(R.string.msg_gps_permission_allow);
					
					if (mToast == null) {
						mToast = Toast.makeText(this, R.string.msg_gps_permission_allow,
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_gps_permission_allow);
					}
					mToast.show();

				}
				return;
			}
		}
	}

	/**
	 * Re-enables polling, then reruns the permission and lookup sequence only if a MyLocationTask
	 * exists and is not RUNNING, e.g. FINISHED after the user returns from the location settings
	 * screen. A null task, as in the result modes, starts nothing.
	 */
	protected void onResume() {
		AppLog.info(TAG, "StationAlightDialog onResume");
		super.onResume();
		mAdsManager.onResume(this);
		bLocation = true;
		if (myLocationTask != null) {
			AppLog.info(TAG, "StationAlightDialog.java ** onResume # _myLocationTask.getStatus() :" + myLocationTask.getStatus());
		}
		
		if (myLocationTask != null && myLocationTask.getStatus() != AsyncTask.Status.RUNNING) {
			AppLog.info(TAG, "StationAlightDialog.java ** onResume # :" + myLocationTask.getStatus());
			requestLocationPermission();
		}
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		// Reports activity start here and stop in onStop to Google Analytics, pairing with the
		// screen-view hit sent in onCreate.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * getBestProvider with enabledOnly set to true returns null when no provider is enabled.
	 * Permissions are requested only when neither coarse nor fine is granted, together in one
	 * request under the coarse code.
	 */
	public void requestLocationPermission() {
		//LocationManager 객체를 얻어 온다
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria(); //Criteria 객체 생성
		locationProvider = locationManager.getBestProvider(criteria, true); //가장 좋은 조건의 provider 얻어오기
		
		AppLog.info(TAG, "StationAlightDialog.java_onCreate(238) :" + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION));
		AppLog.info(TAG, "StationAlightDialog.java_onCreate(239) :" + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION));
		AppLog.info(TAG, "StationAlightDialog.java_onCreate(240) :" + PackageManager.PERMISSION_GRANTED);
		
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			AppLog.info(TAG, "StationAlightDialog.java_onCreate(206) :requestLocationPermission 권한 없음");
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_COARSE_LOCATION);
		}else{
			AppLog.info(TAG, "StationAlightDialog.java_onCreate(181) :requestLocationPermission 권한이 있음");
			if (locationProvider  == null) {
				AppLog.info(TAG, "StationAlightDialog.java_requestLocationPermission(249) :");
			} else {
				AppLog.info(TAG, "StationAlightDialog.java_requestLocationPermission(251) :" + locationProvider);
			}
			
			
			// With no enabled provider, the system location settings open and no MyLocationTask is
			// created.
			if (locationProvider == null || locationProvider.equals("")) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			} else {
				callMyLocationTask();
			}
			
		}
	}
	
	/**
	 * Finds StationAlightService among the running services by its fully qualified class name as a
	 * string, so that string must change if the class is moved or renamed.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.bravitra.agplove53.y2014.nyjbus.location.StationAlightService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Arms the alarm unless the static station keys on StationAlightService already match this
	 * station. Otherwise any running service is stopped through resetAlarm, the keys are set to
	 * this station, and the service is started with the station, start and target extras and
	 * ALARM_TYPE "N".
	 */
	private void setAlarm() {

		AppLog.info(TAG, "알림을 설정하였음");
		AppLog.info(TAG, "StationAlightDialog.java ** setAlarm # :"
				+ StationAlightService.STATION_ID
				+ " : " + StationAlightService.STATION_ID_SUB
				+ " : " + StationAlightService.STATION_QR);

		AppLog.info(TAG, "StationAlightDialog.java ** setAlarm # :"
				+ stationId
				+ " : " + stationIdSub
				+ " : " + stationQr);

		if (StationAlightService.STATION_ID.equals( stationId ) 
			&& StationAlightService.STATION_ID_SUB.equals( stationIdSub ) 
			&& StationAlightService.STATION_QR.equals( stationQr ) ) {
			AppLog.info(TAG, "동일한 버스정류장이 알림중이라서 리턴시킴");			
			
		} else {
			AppLog.info(TAG, " isMyServiceRunning  " + isMyServiceRunning());	
			if (isMyServiceRunning()) {
				resetAlarm();
			}
			
			// These static keys are what the match check above compares against, so they are set
			// before startService.
			StationAlightService.STATION_ID = stationId;
			StationAlightService.STATION_ID_SUB = stationIdSub;
			StationAlightService.STATION_QR = stationQr;
			
			AppLog.info(TAG, "StationAlightDialog.java ** setAlarmaaaaa # :"
					+ StationAlightService.STATION_ID
					+ " : " + StationAlightService.STATION_ID_SUB
					+ " : " + StationAlightService.STATION_QR);
			
			Intent intent = null;

			intent = new Intent(this, StationAlightService.class);

			intent.putExtra("REGION", region);
			intent.putExtra("STATION_ID", stationId);
			intent.putExtra("STATION_ID_SUB", stationIdSub);
			intent.putExtra("STATION_QR", stationQr);
			intent.putExtra("STATION_NAME", stationName);
			intent.putExtra("STATION_AREA", stationArea);
			intent.putExtra("STATION_TYPE", stationType);
			intent.putExtra("STATION_TEMP", stationTemp);

			intent.putExtra("START_LAT_X", startLatX);
			intent.putExtra("START_LONG_Y", startLongY);
			intent.putExtra("TARGET_LAT_X", targetLatX);
			intent.putExtra("TARGET_LONG_Y", targetLongY);
			intent.putExtra("ALARM_TYPE", "N");
			startService(intent);
		}
	}

 
	/**
	 * Clears the static station keys so the next setAlarm does not treat any station as already
	 * armed. It then stops the service, cancels the notification with id 999991234, cancels both
	 * location tasks and releases the GPS.
	 */
	public void resetAlarm() {

		AppLog.info(TAG, "알림을 종료하였음");
		
		StationAlightService.STATION_ID = "";
		StationAlightService.STATION_ID_SUB = "";
		StationAlightService.STATION_QR = "";
        
		stopService(new Intent(this, StationAlightService.class));

		NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		noti.cancel(999991234);

		if (myLocationTask != null) {
			sMyLocMessage = "";
			myLocationTask.cancel(true);
		}
		
		if (locationTask != null) {
			locationMessage = "";
			locationTask.cancel(true);
		}
		
		if (gpsService != null) {
			gpsService.closeGPS();
		}
				
	}
	/////////////////////////////////광고 부분///////////////
	protected void initAds() {
		
		// Built from the key CommonUtil supplies; its lifecycle is then driven from this
		// activity's onResume, onPause and onDestroy.
		mAdsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));

		mAdsManager.onCreate(this);
		setAdsContainer(R.id.ads);

		// CommonUtil.B_AD_CHECK is static and is set false after the first binding, so the
		// platform view classes are bound once per process rather than on every dialog.
		if( CommonUtil.B_AD_CHECK ) {
			
			AppLog.info(TAG, CommonUtil.B_MARKET_CHECK+" : adadad CommonUtil.B_AD_CHECK true : "+CommonUtil.B_AD_CHECK);
			
			AdlibConfig.getInstance().bindPlatform("ADAM", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdam");
			AdlibConfig.getInstance().bindPlatform("ADMOB", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdmob");
			AdlibConfig.getInstance().bindPlatform("TNK", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewTNK");
			
			if (CommonUtil.B_MARKET_CHECK) {
				
			}
			CommonUtil.B_AD_CHECK = false;
			
		} else {
			AppLog.info(TAG, CommonUtil.B_MARKET_CHECK+" : adadad CommonUtil.B_AD_CHECK false : "+CommonUtil.B_AD_CHECK);
		}
	
		
		mAdsManager.setAdsHandler(new AdsHandler(this));	

	}


	/**
	 * Static handler that holds the activity only through a WeakReference, so queued ad messages
	 * do not keep a finished dialog alive; it logs what 1 as a received ad and what -1 as a failed
	 * one.
	 */
	static class AdsHandler extends Handler {
		
	    private final WeakReference<StationAlightDialog> dialogRef;

	    AdsHandler(StationAlightDialog dialog) {
	    	dialogRef = new WeakReference<>(dialog);
	    }

		@Override
		public void handleMessage(Message msg) {
			try {
        		switch (msg.what) {
        			case 1:
            			AppLog.info(TAG, "StationAlightDialog.java adadad onReceivedAd:"+(String)msg.obj);
            			break;
            		case -1:
            			AppLog.info(TAG, "StationAlightDialog.java adadad onFailedAd:"+(String)msg.obj);
            			break;
        		}
			} catch (Exception e) {
				
			}
		}		
	}
	

	/**
	 * Passes the container view id to the ad manager, so initAds must create mAdsManager before
	 * this is called.
	 */
	public void setAdsContainer(int id) {
		mAdsManager.setAdsContainer(id);
	}
	/////////////////////////////////광고 부분///////////////
	
}
