/*
 * Shows the bus stations near the device's current position, chosen by a search radius picked in a
 * spinner. A lookup runs as a chain. requestLocationPermission checks permissions and providers
 * and starts MyLocationTask. That task wakes the GPS service, and on success LocationTask polls
 * until a fix exists. The fix then starts AddressTask, which reverse-geocodes it, and
 * LocationThread, which loads stations from the database. LocationThread reports back through
 * numbered messages to MessageCallback on the main thread, which updates the list. The tasks, the
 * thread and the callback share the stations list, the gpsService instance, locationFlag and the
 * error strings. onPause and onDestroy cancel every stage.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.adapter.AroundAdapter;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.location.GPSService;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles swipe-to-refresh, the floating place button and list taps itself. A tap opens the live
 * station screen and a long press opens the map.
 */
public class MyAround extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		ListView.OnItemClickListener, ListView.OnItemLongClickListener {

	public static String TAG = "MyAround";

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult treats it the same as
	 * REQUEST_FINE_LOCATION.
	 */
	private static final int REQUEST_COARSE_LOCATION = 11;
	private static final int REQUEST_FINE_LOCATION = 12;

	/**
	 * Shared across the class and reused through setText at every call site, so a new message
	 * replaces the one on screen instead of queuing behind it.
	 */
	public static Toast mToast = null;

	ArrayAdapter<CharSequence> unusedAdapter;
	ArrayAdapter<CharSequence> radiusAdapter;
	ArrayAdapter<CharSequence> radiusValuesAdapter;
	AroundAdapter adapter;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private AdlibManager adlibManager;

	ListView listView;
	TextView emptyView;
	ProgressBar progressBar;
	String unusedS = "";
	String unusedTextC;
	String unusedTextD;
	String unusedTextE;
	GPSService gpsService = null;
	String myLocationError = "";
	String locationError = "";
	String addressError = "";
	String timeoutError = "";
	MyLocationTask myLocationTask;
	LocationTask locationTask;
	LocationThread locationThread;
	TextView addressView;
	AddressTask addressTask;
	/**
	 * Written by LocationThread on a background thread and read by MessageCallback once message 10
	 * arrives; other handlers clear it and push it to the adapter.
	 */
	ArrayList<BaseVo> stations = new ArrayList<BaseVo>();
	SwipeRefreshLayout refreshLayout;
	/**
	 * While true, LocationTask keeps polling for a fix. Clearing it makes that loop exit and makes
	 * LocationTask.onPostExecute skip starting the address and station lookups.
	 */
	boolean locationFlag = true;

	LocationManager locationManager;
	private String bestProvider;

	/**
	 * Receives LocationThread's result codes on the main thread: 10 success, 100 interrupted, 1000
	 * other failure, 10000 the delayed timeout check.
	 */
	Handler handler = new Handler(new MessageCallback());

	/**
	 * Interrupts a still-running earlier lookup before replacing it, so only the newest thread
	 * holds the locationThread reference that the timeout and error handlers act on.
	 */
	private void startLocationThread(double latitude, double longitude) {
		if (locationThread != null && locationThread.isAlive()) {
			locationThread.interrupt();
		}
		locationThread = new LocationThread(latitude, longitude);
		// As a daemon, the thread does not keep the process alive on its own.
		locationThread.setDaemon(true);
		locationThread.start();
	}

	/**
	 * Offers the system location settings when neither GPS nor network location is enabled; the
	 * dialog cannot be dismissed by tapping outside it.
	 */
	public void askUserToOpenGPS() {
		AlertDialog.Builder builder;
		try {
			// If building with the custom dialog style throws, the default dialog style is used
			// instead.
			builder = new AlertDialog.Builder(MyAround.this, R.style.AppCompatAlertDialogStyle);
		} catch (Exception e) {
			builder = new AlertDialog.Builder(MyAround.this);
		}
		builder.setTitle(getString(R.string.title_location_services)).setCancelable(false)
				.setMessage(getString(R.string.msg_location_services))
				.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Starts a fresh AddressTask after a delay on a new Timer thread; each call creates its own
	 * Timer.
	 */
	public void callGetAddressTask() {
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (addressTask != null && addressTask.isCancelled()) {
					addressError = "";
					addressTask.cancel(true);
				}
				addressTask = new AddressTask();
				addressTask.execute();
			}
		};
		// 1000 ms delay before the address lookup starts.
		timer.schedule(timerTask, 1000);
	}

	/**
	 * Starts a fresh LocationTask 500 ms later on a new Timer thread; called from
	 * MyLocationTask.onPostExecute once a provider is enabled.
	 */
	public void callGetLocationTask() {
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (locationTask != null && locationTask.isCancelled()) {
					locationError = "";
					locationTask.cancel(true);
				}
				locationTask = new LocationTask();
				locationTask.execute();
			}
		};
		timer.schedule(timerTask, 500);
	}

	/**
	 * Entry point of each lookup, reached from requestLocationPermission or from a granted
	 * permission result.
	 */
	public void callMyLocationTask() {
		// Re-arms the flag that onPause, onDestroy or the previous LocationTask cleared, so the
		// new LocationTask will poll.
		locationFlag = true;
		AppLog.info(TAG, "MyAround.java ** callMyLocationTask # :bLocation " + locationFlag);

		if (myLocationTask != null && myLocationTask.isCancelled()) {
			myLocationError = getString(R.string.msg_timeout);
			myLocationTask.cancel(true);
		}
		// A new task is created every time because an AsyncTask instance can run only once.
		myLocationTask = new MyLocationTask();
		myLocationTask.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_action_place:
			// Location use counts as agreed only when the stored GPS_USE string is exactly "1"; a
			// missing key reads as "-1" and is refused.
			if (!"1".equals(prefs.getString("GPS_USE", "-1"))) {
				addressView.setText(R.string.msg_location_no_agree);

				if (mToast == null) {
					mToast = Toast.makeText(MyAround.this, getString(R.string.msg_location_no_agree),
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(getString(R.string.msg_location_no_agree));
				}
				mToast.show();
			} else {
				// Nothing happens when no lookup has created the GPS service yet.
				if (gpsService != null) {
					if (!gpsService.isLocationAvailable) {
						if (mToast == null) {
							mToast = Toast.makeText(MyAround.this, getString(R.string.msg_location_no_info),
									Toast.LENGTH_SHORT);
						} else {
							mToast.setText(getString(R.string.msg_location_no_info));
						}
						mToast.show();
						return;
					}

					// Opens the map on the device's own position, using placeholder "00000"
					// identifiers and the "my location" label instead of a station.
					Intent intent = new Intent(MyAround.this, GoogleMapView.class);
					intent.putExtra("REGION", "00000");
					intent.putExtra("STATION_ID", "00000");
					intent.putExtra("STATION_ID_SUB", "");
					intent.putExtra("STATION_QR", "00000");
					intent.putExtra("STATION_NAME", getString(R.string.msg_my_location));
					intent.putExtra("STATION_AREA", "");
					intent.putExtra("STATION_TYPE", "");
					intent.putExtra("STATION_TEMP", "");
					intent.putExtra("LAT_X", gpsService.getLatitude());
					intent.putExtra("LONG_Y", gpsService.getLongitude());
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}
			break;
		default:
			// do nothing
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		AppLog.info(TAG, "MyAround.java ** onCreate # :");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_around);

		// Replaces any toast left from an earlier instance; the static field holds the
		// application context, not this activity.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.myaround).toUpperCase(Locale.getDefault()));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setFastScrollEnabled(true);

		// The adapter wraps the same list object that later handlers clear and pass back through
		// updateArrayList.
		adapter = new AroundAdapter(this, stations);
		listView.setAdapter(adapter);

		Spinner spinner = (Spinner) findViewById(R.id.spRadius);
		radiusAdapter = ArrayAdapter.createFromResource(this, R.array.radius, android.R.layout.simple_spinner_item);
		radiusAdapter.setDropDownViewResource(R.layout.custom_simple_list_item_single_choice);
		spinner.setAdapter(radiusAdapter);

		radiusValuesAdapter = ArrayAdapter.createFromResource(this, R.array.radiusValues,
				android.R.layout.simple_spinner_item);
		// A selection stores the matching numeric value from the parallel radiusValues array and
		// restarts the lookup. The display array and the value array must stay in the same order.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				AppLog.info(TAG, "Selected:spinKey " + radiusValuesAdapter.getItem(position));
				prefsEditor = prefs.edit();
				// For example, if the entry at the selected position in radiusValues is "1000",
				// RADIUS is stored as the int 1000. A value that is not a number throws here.
				prefsEditor.putInt("RADIUS", Integer.parseInt((String) radiusValuesAdapter.getItem(position)));
				prefsEditor.commit();

				// Changing the radius re-runs the whole chain, including the permission check.
				requestLocationPermission();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		addressView = (TextView) findViewById(R.id.tvAddress);
		addressView.setSelected(true);
		prefs = getSharedPreferences("pref", 0);
		// Defaults to 500 when no radius has been saved. That value is turned back into a string
		// so it can be found among the radiusValues entries.
		final String myspinin = String.valueOf(prefs.getInt("RADIUS", 500));
		// For a saved radius of 500 the spinner is positioned on the "500" entry of radiusValues,
		// which shares its index with the entry shown from the radius array.
		spinner.setSelection(radiusValuesAdapter.getPosition(myspinin));

		AppLog.info(TAG, ">>>>>>>>>>>2>>> " + prefs.getString("GPS_USE", "-1"));
		// Without agreement, the address line and the empty-list text both show the no-agreement
		// message before any lookup.
		if (!"1".equals(prefs.getString("GPS_USE", "-1"))) {
			addressView.setText(R.string.msg_location_no_agree);
			emptyView.setText(R.string.msg_location_no_agree);
		}

		progressBar = (ProgressBar) findViewById(R.id.pbLoading);

		final FloatingActionButton gpsFab = (FloatingActionButton) findViewById(R.id.ic_action_place);
		gpsFab.attachToListView(listView);
		gpsFab.setColorNormalResId(R.color.fab_normal_color);
		gpsFab.setColorPressedResId(R.color.colorControlHighlight);
		gpsFab.setImageResource(R.drawable.ic_place_white_24dp);
		gpsFab.setType(1);
		gpsFab.setShadow(false);
		gpsFab.setOnClickListener(this);

		// Sends one screen-view hit for this screen to the application's analytics tracker.
		Tracker tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("MyAround");
		tracker.enableAdvertisingIdCollection(true);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// 애드립 광고
		adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		// The ad manager also receives onResume, onPause and onDestroy from this activity's
		// matching lifecycle methods.
		adlibManager.onCreate(this);
		setAdsContainer(R.id.ads);
		adlibManager.setAdsHandler(new AdHandler(this));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_around, menu);
		return true;
	}

	/**
	 * Stops every stage of the lookup chain, with the same steps as onPause.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppLog.info(TAG, "MyAround_onDestory");

		adlibManager.onDestroy(this);

		// Emptying timeoutError first means message 100 from the interrupted thread shows the
		// plain "not loaded" text instead of a timeout toast.
		if (locationThread != null && locationThread.isAlive()) {
			timeoutError = "";
			locationThread.interrupt();
		}

		// Emptying myLocationError first keeps MyLocationTask.onCancelled from showing its error
		// toast.
		if (myLocationTask != null && !myLocationTask.isCancelled()) {
			myLocationError = "";
			myLocationTask.cancel(true);
		}

		if (addressTask != null && !addressTask.isCancelled()) {
			addressError = "";
			addressTask.cancel(true);
		}

		if (locationTask != null && !locationTask.isCancelled()) {
			locationError = "";
			locationTask.cancel(true);
		}

		// Needed because cancel(true) alone does not end LocationTask's loop: SystemClock.sleep
		// ignores interrupts, and the loop exits only on a fix or a cleared flag.
		locationFlag = false;

		if (gpsService != null) {
			gpsService.closeGPS();
		}
	}

	/**
	 * Passes the tapped station's fields to the live station screen. The ternaries turn null or
	 * empty values into "" so every extra is present.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseVo vo = (BaseVo) parent.getItemAtPosition(position);
		String mRegion = TextUtils.isEmpty(vo.getRegion()) ? "" : vo.getRegion();
		String mStationId = TextUtils.isEmpty(vo.getStationId()) ? "" : vo.getStationId();
		String mStationIdSub = TextUtils.isEmpty(vo.getStationIdSub()) ? "" : vo.getStationIdSub();
		String mStationQr = TextUtils.isEmpty(vo.getStationQr()) ? "" : vo.getStationQr();
		String mStationName = TextUtils.isEmpty(vo.getStationName()) ? "" : vo.getStationName();
		String mStationArea = TextUtils.isEmpty(vo.getStationArea()) ? "" : vo.getStationArea();
		String mStationType = TextUtils.isEmpty(vo.getStationType()) ? "" : vo.getStationType();
		String mStationTemp = TextUtils.isEmpty(vo.getStationTemp()) ? "" : vo.getStationTemp();
		Intent intent = new Intent(MyAround.this, StationReal.class);
		intent.putExtra("REGION", mRegion);
		intent.putExtra("STATION_ID", mStationId);
		intent.putExtra("STATION_ID_SUB", mStationIdSub);
		intent.putExtra("STATION_QR", mStationQr);
		intent.putExtra("STATION_NAME", mStationName);
		intent.putExtra("STATION_AREA", mStationArea);
		intent.putExtra("STATION_TYPE", mStationType);
		intent.putExtra("STATION_TEMP", mStationTemp);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Same field handling as onItemClick, plus the station coordinates, sent to the map screen.
	 * Returning true consumes the long press so a normal click does not follow.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		BaseVo vo = (BaseVo) parent.getItemAtPosition(position);
		String mRegion = TextUtils.isEmpty(vo.getRegion()) ? "" : vo.getRegion();
		String mStationId = TextUtils.isEmpty(vo.getStationId()) ? "" : vo.getStationId();
		String mStationIdSub = TextUtils.isEmpty(vo.getStationIdSub()) ? "" : vo.getStationIdSub();
		String mStationQr = TextUtils.isEmpty(vo.getStationQr()) ? "" : vo.getStationQr();
		String mStationName = TextUtils.isEmpty(vo.getStationName()) ? "" : vo.getStationName();
		String mStationArea = TextUtils.isEmpty(vo.getStationArea()) ? "" : vo.getStationArea();
		String mStationType = TextUtils.isEmpty(vo.getStationType()) ? "" : vo.getStationType();
		String mStationTemp = TextUtils.isEmpty(vo.getStationTemp()) ? "" : vo.getStationTemp();
		double mLatX = vo.getLatX();
		double mLongY = vo.getLongY();
		Intent intent = new Intent(MyAround.this, GoogleMapView.class);
		intent.putExtra("REGION", mRegion);
		intent.putExtra("STATION_ID", mStationId);
		intent.putExtra("STATION_ID_SUB", mStationIdSub);
		intent.putExtra("STATION_QR", mStationQr);
		intent.putExtra("STATION_NAME", mStationName);
		intent.putExtra("STATION_AREA", mStationArea);
		intent.putExtra("STATION_TYPE", mStationType);
		intent.putExtra("STATION_TEMP", mStationTemp);
		intent.putExtra("LAT_X", mLatX);
		intent.putExtra("LONG_Y", mLongY);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		return true;
	}

	/**
	 * The home item closes the screen with the reverse slide animation. The refresh item shows the
	 * spinner and restarts the lookup.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRtn = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			AppLog.info(TAG, "home");
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;

		// Same behaviour as the floating button in onClick, reached from the toolbar item with the
		// same id.
		case R.id.ic_action_place:
			if (!"1".equals(prefs.getString("GPS_USE", "-1"))) {
				addressView.setText(R.string.msg_location_no_agree);

				if (mToast == null) {
					mToast = Toast.makeText(MyAround.this, getString(R.string.msg_location_no_agree),
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(getString(R.string.msg_location_no_agree));
				}
				mToast.show();
				// Returns false without calling the superclass, as the other exit of this case
				// does.
				return bRtn;
			} else {
				if (gpsService != null) {
					if (!gpsService.isLocationAvailable) {
						if (mToast == null) {
							mToast = Toast.makeText(MyAround.this, getString(R.string.msg_location_no_info),
									Toast.LENGTH_SHORT);
						} else {
							mToast.setText(getString(R.string.msg_location_no_info));
						}
						mToast.show();
						break;
					}
					Intent intent = new Intent(MyAround.this, GoogleMapView.class);
					intent.putExtra("REGION", "00000");
					intent.putExtra("STATION_ID", "00000");
					intent.putExtra("STATION_ID_SUB", "");
					intent.putExtra("STATION_QR", "00000");
					intent.putExtra("STATION_NAME", getString(R.string.msg_my_location));
					intent.putExtra("STATION_AREA", "");
					intent.putExtra("STATION_TYPE", "");
					intent.putExtra("STATION_TEMP", "");
					intent.putExtra("LAT_X", gpsService.getLatitude());
					intent.putExtra("LONG_Y", gpsService.getLongitude());
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					break;
				}

			}
			return bRtn;

		// The refresh indicator is turned on here and turned off by whichever later stage finishes
		// or fails.
		case R.id.ic_action_refresh:
			refreshLayout.setRefreshing(true);
			requestLocationPermission();
			break;

		default:
			// do nothing
			break;
		}

		bRtn = super.onOptionsItemSelected(item);

		return bRtn;
	}

	/**
	 * Runs the same teardown as onDestroy, so leaving the screen abandons any lookup in progress.
	 * onResume starts a new one.
	 */
	protected void onPause() {
		super.onPause();
		AppLog.info(TAG, "MyAround_onPause");

		adlibManager.onPause(this);

		if (locationThread != null && locationThread.isAlive()) {
			AppLog.info(TAG, "aaaaaaaaaaa 11");
			timeoutError = "";
			locationThread.interrupt();
		}

		if (myLocationTask != null && !myLocationTask.isCancelled()) {
			AppLog.info(TAG, "aaaaaaaaaaa 22");
			myLocationError = "";
			myLocationTask.cancel(true);
		}

		if (addressTask != null && !addressTask.isCancelled()) {
			AppLog.info(TAG, "aaaaaaaaaaa 33");
			addressError = "";
			addressTask.cancel(true);
		}

		if (locationTask != null && !locationTask.isCancelled()) {
			locationError = "";
			locationTask.cancel(true);
		}

		// Makes a polling LocationTask exit at its next check and keeps its onPostExecute from
		// starting the address and station stages.
		locationFlag = false;

		if (gpsService != null) {
			gpsService.closeGPS();
		}
	}

	public void onRefresh() {
		requestLocationPermission();
	}

	/**
	 * call requestLocationPermission when first start app and when touch btn
	 * refresh again
	 */
	public void requestLocationPermission() {
		// With enabledOnly true, getBestProvider considers only providers that are currently
		// enabled, so a missing name means none is switched on.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		bestProvider = locationManager.getBestProvider(criteria, true);

		AppLog.info(TAG, "MyAround.java_onCreate(238) :" + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION));
		AppLog.info(TAG, "MyAround.java_onCreate(239) :" + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION));
		AppLog.info(TAG, "MyAround.java_onCreate(240) :" + PackageManager.PERMISSION_GRANTED);

		// Permission is requested only when both fine and coarse are missing; holding either one
		// is enough to continue.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			AppLog.info(TAG, "MyAround.java_onCreate(206) :requestLocationPermission 권한 없음");

			if (bestProvider == null) {
				AppLog.info(TAG, "MyAround.java_requestLocationPermission(1150) :");
			} else {
				AppLog.info(TAG, "MyAround.java_requestLocationPermission(1152) :" + bestProvider);
			}

			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_COARSE_LOCATION);
		} else {
			AppLog.info(TAG, "MyAround.java_onCreate(181) :requestLocationPermission 권한이 있음");

			if (bestProvider == null) {
				AppLog.info(TAG, "MyAround.java_requestLocationPermission(249) :");
			} else {
				AppLog.info(TAG, "MyAround.java_requestLocationPermission(251) :" + bestProvider);
			}

			// With permission held but no enabled provider, the user is sent to location settings
			// and no lookup starts.
			if (bestProvider == null || bestProvider.equals("")) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			} else {
				callMyLocationTask();
			}

		}

	}

	/**
	 * Re-arms locationFlag and restarts the lookup after a pause.
	 */
	protected void onResume() {
		super.onResume();
		AppLog.info(TAG, "MyAround_onResume");

		adlibManager.onResume(this);

		locationFlag = true;
		// The lookup restarts only if one has run before; the first lookup comes from the radius
		// spinner's listener instead.
		if (myLocationTask != null) {
			requestLocationPermission();
		}
	}

	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Loads the stations near a fixed latitude and longitude from the database and reports the
	 * outcome to handler as a message code.
	 */
	private class LocationThread extends Thread {
		double latitude;
		double longitude;

		public LocationThread(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/**
		 * Clearing timeoutError means an interrupt from anywhere other than the timeout check
		 * later shows the plain "not loaded" text.
		 */
		public void run() {
			timeoutError = "";
			// Schedules the timeout check: if message 10000 is still pending after 5000 ms and
			// this thread is alive, it is interrupted with the timeout text set. Both exit paths
			// remove the pending message.
			handler.sendEmptyMessageDelayed(10000, 5000);

			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

			try {
				if (false) { throw new InterruptedException(); }
				// When the info database is not open, stations keeps its previous contents and the
				// success message still goes out.
				if (MainActivity.isInfoOpen) {
					stations = MainActivity.dbInfoHelper.selectMyAround(latitude, longitude);
				}

				// Message 10 cancels the pending timeout and shows whatever stations now holds.
				handler.sendEmptyMessage(10);

			} catch (InterruptedException e) {
				AppLog.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();

			} catch (Exception e) {
				AppLog.info(TAG, "Exception");
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every message, the timeout check included, first hides the progress bar and stops the
	 * refresh indicator.
	 */
	class MessageCallback implements Handler.Callback {
		public boolean handleMessage(Message msg) {

			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}

			refreshLayout.setRefreshing(false);

			switch (msg.what) {
			// On success the station list is shown. The address text is set back to "loading"
			// until AddressTask overwrites it.
			case 10:
				handler.removeMessages(10000);
				adapter.updateArrayList(stations);

				addressView.setText(R.string.msg_address_loading);

				// A non-empty list gets a hint snackbar about long pressing. An empty list gets
				// the "not loaded" text through the empty view.
				if (stations.size() > 0) {
					Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
							R.string.msg_myaround_icon_click, Snackbar.LENGTH_LONG);
					View sbView = snackbar.getView();
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
					// 50 dp bottom margin, converted to pixels for the current screen density.
					params.bottomMargin = CommonUtil.getDpToPixel(MyAround.this, 50);
					params.width = FrameLayout.LayoutParams.MATCH_PARENT;
					sbView.setLayoutParams(params);
					sbView.setBackgroundColor(ContextCompat.getColor(MyAround.this, R.color.snackbar_background_color));
					TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
					textView.setTextColor(Color.WHITE);
					snackbar.show();
				} else {
					emptyView.setText(R.string.msg_location_not_load);
				}

				break;
			// Clears the list. A set timeoutError is shown as a toast and as the empty text;
			// otherwise the plain "not loaded" text is used.
			case 100:
				AppLog.info(TAG, "InterruptedException cancel timeout " + timeoutError);

				stations.clear();
				adapter.updateArrayList(stations);
				if (TextUtils.isEmpty(timeoutError)) {
					emptyView.setText(R.string.msg_location_not_load);
				} else {
					if (mToast == null) {
						mToast = Toast.makeText(MyAround.this, timeoutError, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(timeoutError);
					}
					mToast.show();

					emptyView.setText(timeoutError);
				}
				break;
			// Stops the thread if it is still running, clears the list and shows the generic error
			// as a toast and as the empty text.
			case 1000:
				AppLog.info(TAG, "Exception error ");
				if (locationThread != null && locationThread.isAlive()) {
					locationThread.interrupt();
				}
				stations.clear();
				adapter.updateArrayList(stations);

				if (mToast == null) {
					mToast = Toast.makeText(MyAround.this, R.string.msg_error, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_error);
				}
				mToast.show();

				emptyView.setText(getString(R.string.msg_error));
				break;
			// Interrupts the thread only if it is still alive; otherwise this only hides the
			// progress bar and stops the refresh indicator.
			case 10000:
				AppLog.info(TAG, "timeout timeouttimeouttimeout");
				if (locationThread != null && locationThread.isAlive()) {
					timeoutError = getString(R.string.msg_timeout);
					locationThread.interrupt();
				}
				break;
			default:
				// do nothing
				break;
			}
			return true;
		}
	}

	/**
	 * First stage of a lookup: shows the loading state, creates the GPS service once, asks it for
	 * a location and then chooses between polling and the settings dialog.
	 */
	public class MyLocationTask extends AsyncTask<String, String, String> {

		String pendingMessage;

		@Override
		protected String doInBackground(String... params) {
			AppLog.info(TAG, "doInBackground");

			// getLocationNoAsk runs on the main thread through this posted runnable, not on the
			// task's worker thread.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					gpsService.getLocationNoAsk();
				}
			}, 0);

			return null;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);

			addressView.setText(progress[0]);
		}

		/**
		 * Hides the loading indicators and closes the GPS service. The error toast appears only
		 * when myLocationError is non-empty, as set by callMyLocationTask.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppLog.info(TAG, "MyAround.java ** onCancelled # :_myLocationTask");

			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}

			refreshLayout.setRefreshing(false);
			gpsService.closeGPS();

			if (!TextUtils.isEmpty(myLocationError)) {
				if (mToast == null) {
					mToast = Toast.makeText(MyAround.this, myLocationError, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(myLocationError);
				}
				mToast.show();

				emptyView.setText(myLocationError);
			}
		}

		/**
		 * Runs after doInBackground has only posted the location request, so it checks provider
		 * state rather than waiting for a fix.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppLog.info(TAG, "onPostExecute");

			// If the stored agreement is missing, every loading indicator is reset, the
			// no-agreement message is shown, and the GPS service is closed.
			if (!"1".equals(prefs.getString("GPS_USE", "-1"))) {
				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				refreshLayout.setRefreshing(false);
				emptyView.setText(R.string.msg_location_no_agree);

				addressView.setText(getString(R.string.msg_location_no_agree));

				if (mToast == null) {
					mToast = Toast.makeText(MyAround.this, getString(R.string.msg_location_no_agree),
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(getString(R.string.msg_location_no_agree));
				}
				mToast.show();

				if (gpsService != null) {
					gpsService.closeGPS();
				}
			} else {
				// One enabled provider, GPS or network, is enough to start polling for a fix.
				if (gpsService.isGPSEnabled || gpsService.isNetworkEnabled) {
					callGetLocationTask();
				} else {
					askUserToOpenGPS();

					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
					refreshLayout.setRefreshing(false);

					stations.clear();
					adapter.updateArrayList(stations);

					emptyView.setText(R.string.msg_location_services);
					addressView.setText(getString(R.string.msg_location_services));

					if (mToast == null) {
						mToast = Toast.makeText(MyAround.this, getString(R.string.msg_location_services),
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(getString(R.string.msg_location_services));
					}
					mToast.show();

					if (gpsService != null) {
						gpsService.closeGPS();
					}
				}
			}
		}

		/**
		 * Creates the GPS service only on the first lookup; later lookups reuse it after closeGPS.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myLocationError = "";

			emptyView.setText(R.string.msg_dataing);
			addressView.setText(R.string.msg_address_loading);
			progressBar.setVisibility(View.VISIBLE);

			if (gpsService == null) {
				gpsService = new GPSService(MyAround.this);
			}
		}

	}

	/**
	 * Waits for the GPS service to report a fix, then starts the address and station lookups with
	 * those coordinates.
	 */
	public class LocationTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			AppLog.info(TAG, "doInBackground");
			// Every 2000 ms it asks again on the main thread. For example, a fix that arrives
			// about 5 s in is seen on the third check.
			while (true) {
				// Ends either on a fix or when locationFlag is cleared by onPause, onDestroy or an
				// earlier task.
				if (gpsService.isLocationAvailable || !locationFlag) {
					break;
				}

				AppLog.info(TAG, locationFlag + " onPostExecute AFTER 슬립 이전 " + gpsService.isLocationAvailable);

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						gpsService.getLocationNoAsk();
					}
				}, 0);

				AppLog.info(TAG, locationFlag + " onPostExecute AFTER 슬립 이후 " + gpsService.isLocationAvailable);
				SystemClock.sleep(2000);
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			AppLog.info(TAG, "onProgressUpdate");
		}

		/**
		 * Resets the list and indicators and reports a location failure whenever the task is
		 * cancelled, whatever the value of locationError.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppLog.info(TAG, "MyAround.java ** onCancelled # :_getLocationTask");

			if (gpsService != null) {
				gpsService.closeGPS();
			}
			// Clearing the flag also ends the polling loop if it is still sleeping.
			locationFlag = false;

			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}

			refreshLayout.setRefreshing(false);

			stations.clear();
			adapter.updateArrayList(stations);

			emptyView.setText(R.string.msg_location_loading_fail);
			addressView.setText(getString(R.string.msg_location_loading_fail));

			if (mToast == null) {
				mToast = Toast.makeText(MyAround.this, getString(R.string.msg_location_loading_fail),
						Toast.LENGTH_SHORT);
			} else {
				mToast.setText(getString(R.string.msg_location_loading_fail));
			}
			mToast.show();

		}

		/**
		 * Runs on the main thread once polling stops.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppLog.info(TAG, "MyAround.java ** onPostExecute # :Aaaaaaaaa " + locationFlag);

			// A false flag means polling stopped because the screen paused rather than because a
			// fix arrived, so no lookups start.
			if (locationFlag) {
				double lat = gpsService.getLatitude();
				double lon = gpsService.getLongitude();

				callGetAddressTask();
				startLocationThread(lat, lon);
			}

			if (gpsService != null) {
				gpsService.closeGPS();
			}
			// Each lookup uses the flag once; callMyLocationTask sets it again for the next
			// lookup.
			locationFlag = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			locationError = "";
		}

	}

	/**
	 * Turns the current GPS coordinates into a readable address for the address line. On failure
	 * it shows the failure text.
	 */
	public class AddressTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			AppLog.info(TAG, "doInBackground");

			String temp = "";
			List<Address> addresses = null;

			try {
				// Geocoder results use the device's default locale.
				Geocoder geoCoder = new Geocoder(MyAround.this, Locale.getDefault());
				StringBuffer buffer = new StringBuffer();
				// At most one result is requested for the current coordinates.
				addresses = geoCoder.getFromLocation(gpsService.getLatitude(), gpsService.getLongitude(), 1);

				// A null result publishes the failure text at once; the empty temp returned
				// afterwards then clears the address line in onPostExecute.
				if (addresses == null) {
					publishProgress(getString(R.string.msg_address_loading_fail));
				} else {
					// Each address line is followed by a space and each address by a newline. For
					// example, lines "A" and "B" become "A B \n".
					for (Address addr : addresses) {
						int addrLength = addr.getMaxAddressLineIndex();
						for (int i = 0; i <= addrLength; i++) {
							buffer.append(addr.getAddressLine(i));
							buffer.append(" ");
						}
						buffer.append("\n");
					}
					temp = String.valueOf(buffer);
				}
			} catch (IOException e) {
				e.printStackTrace();
				temp = getString(R.string.msg_address_loading_fail);
			}

			AppLog.info(TAG, "juso_temp " + temp);

			return temp;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			AppLog.info(TAG, "onProgressUpdate");

			addressView.setText(progress[0]);
		}

		/**
		 * Shows the failure text unless addressError is non-empty. onPause and onDestroy empty it
		 * before cancelling, so their cancellation still shows the failure text.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppLog.info(TAG, "MyAround.java ** onCancelled # :_getAddressTask");

			if (TextUtils.isEmpty(addressError)) {
				addressView.setText(R.string.msg_address_loading_fail);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppLog.info(TAG, "onPostExecute");

			addressView.setText(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addressError = "";
		}

	}

	/**
	 * Handles the answer to the request made in requestLocationPermission.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AppLog.info(TAG, "MyAround.java_onRequestPermissionsResult(280) requestCode: " + requestCode  + " : grantResults.length : " + grantResults.length );
		if (grantResults.length > 0) {
			AppLog.info(TAG, "MyAround.java_onRequestPermissionsResult() : grantResults.length > 0 때 grantResults[0] " + grantResults[0]);
		}
		
		// Both request codes share the same handling.
		switch (requestCode) {
			case REQUEST_COARSE_LOCATION:
			case REQUEST_FINE_LOCATION:
				// Coarse is listed first in the request, so only grantResults[0] is checked.
				// An empty array, which is what a cancelled request returns, counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callMyLocationTask();
				} else {
					AppLog.info(TAG, "MyAround.java requestCode >>> " + requestCode + " <<<< _onRequestPermissionsResult(1180) :");

					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
					refreshLayout.setRefreshing(false);

					if (!"1".equals(prefs.getString("GPS_USE", "-1"))) {
						emptyView.setText(R.string.msg_location_no_agree);
						String msg = getString(R.string.msg_location_no_agree);
						if (mToast == null) {
							mToast = Toast.makeText(MyAround.this, msg, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(msg);
						}
						mToast.show();
					} else {
						emptyView.setText(R.string.msg_gps_permission_allow);
						Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
								R.string.msg_gps_permission_allow, Snackbar.LENGTH_LONG);
						View sbView = snackbar.getView();
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
						// 60 dp bottom margin, converted to pixels.
						params.bottomMargin = CommonUtil.getDpToPixel(MyAround.this, 60);
						params.width = FrameLayout.LayoutParams.MATCH_PARENT;
						sbView.setLayoutParams(params);
						sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background_color));
						TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
						textView.setTextColor(Color.WHITE);
						snackbar.setActionTextColor(Color.YELLOW);

						String str = getString(R.string.setting);
						// Opens this app's details page in system settings. If no activity can
						// handle that, the general app list opens instead.
						snackbar.setAction(str, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
											.setData(Uri.parse("package:" + getPackageName()));
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
									Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
									startActivity(intent);
								}
							}
						}).show();

					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Places ads in the view with the given id through the ad manager.
	 */
	public void setAdsContainer(int resId) {
		// 애드립 광고
		adlibManager.setAdsContainer(resId);
	}

	/**
	 * Receives the ad manager's load results; code 1 and code -1 are each logged with the message
	 * text.
	 */
	static class AdHandler extends Handler {
		/**
		 * A weak reference does not keep the activity reachable while messages are queued.
		 */
		private final WeakReference<MyAround> activityRef;

		AdHandler(MyAround activity) {
			activityRef = new WeakReference<MyAround>(activity);
		}

		/**
		 * A message whose obj is not a String would throw on the cast; the surrounding catch drops
		 * that exception.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					AppLog.info(TAG, "MyAround.java adadad onReceivedAd:" + ((String) msg.obj));
					break;
				case -1:
					AppLog.info(TAG, "MyAround.java adadad onFailedAd:" + ((String) msg.obj));
					break;
				default:
					// do nothing
					break;
				}
			} catch (Exception e) {
				// do nothing
			}
		}
	}

}
