/*
 * Shows live arrival data for one bus station on one route, taken from the launching intent, in a
 * two-page pager with a bookmark star, a station-map action, a route-map action and a home-screen
 * shortcut action. Database lookups run on two short-lived daemon threads, BookmarkThread and
 * LocationThread. Each thread writes its result into activity fields, then posts numbered messages
 * to handler. MessageCallback reads those fields on the main thread and updates the menu, shows a
 * toast or opens the map. Each thread first schedules a delayed timeout message that its success
 * or failure path cancels. The bookmark lookup starts from onCreateOptionsMenu because its results
 * change menu items, and onPause and onDestroy interrupt both threads.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.common.view.ViewPagerFixed;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class StationRealOnlyMain extends AppCompatActivity {

	/**
	 * Set only in onCreateOptionsMenu and null until then; the handler, the page listener and the
	 * bookmark dialogs toggle the star, refresh and map items through it.
	 */
	Menu menu;

	/**
	 * Created in initAds and forwarded the onResume, onPause and onDestroy lifecycle calls.
	 */
	private AdlibManager adlibManager;

	BookmarkThread bookmarkThread;

	LocationThread locationThread;

	StationPagerAdapter pagerAdapter;

	ViewPagerFixed pager;

	PageIndicator pageIndicator;

	public static String TAG = "StationRealOnlyMain";

	/**
	 * Static and shared by every instance. One toast is reused through setText, so a new message
	 * replaces the visible one instead of queuing behind it; onCreate seeds it, so the null
	 * branches below only run if it was never created.
	 */
	static public Toast mToast = null;

	/**
	 * Station and route identity copied from the launching intent in onCreate; they build the
	 * bookmark key, the shortcut extras, the page title and the intents to the map screen.
	 */
	String region;
	String stationId;
	String stationIdSub;
	String stationQr;
	String stationName;
	String stationArea;
	String stationType;
	String stationTemp;
	String stationOrder;
	String routeType;
	String routeId;
	String routeIdSub;
	String routeNumber;
	String routeNumberSub;
	String routeClass;
	String routeDirection;
	String routeArea;
	String routeTemp;

	/**
	 * Replaced by LocationThread with the rows found for this station, then read by message 20 on
	 * the main thread.
	 */
	ArrayList<BaseVo> stationList = new ArrayList<BaseVo>();

	/**
	 * Title of the second pager page, loaded from resources in onCreate.
	 */
	String routeRunInfo = "";
	/**
	 * Set on timeout and shown by message 500 only when non-empty; cleared at thread start and
	 * before lifecycle interrupts, so interrupts from onPause or onDestroy show no toast.
	 */
	String bookmarkErrorMessage = "";
	/**
	 * Written by BookmarkThread before it posts message 50, which picks the visible star item from
	 * it.
	 */
	boolean bookMarked = false;

	/**
	 * Same role as bookmarkErrorMessage for the location lookup, shown by message 200 when
	 * non-empty.
	 */
	String locationErrorMessage = "";

	/**
	 * Built while the activity is created on the main thread, so messages posted by the worker
	 * threads run the callback there, where it may touch the menu and start activities.
	 */
	Handler handler = new Handler(new MessageCallback());
	/**
	 * Dispatches worker results by code: 50, 500, 5000 and 50000 belong to the bookmark lookup
	 * (done, interrupted, failed, timed out), and 20, 200, 2000 and 20000 belong to the station
	 * location lookup in the same order.
	 */
	class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Bookmark lookup failed: the star falls back to the not-bookmarked item and a generic
			// error toast is shown.
			case 5000:
				AppLog.i(TAG, "Exception error ");

				if (bookmarkThread != null && bookmarkThread.isAlive()) {
					bookmarkThread.interrupt();
				}

				menu.findItem(R.id.ic_action_important).setVisible(false);
				menu.findItem(R.id.ic_action_not_important).setVisible(true);
				if (mToast == null) {
					mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_error);
				}
				mToast.show();
				break;
			case 50000:
				// x분동안 로딩을 못받음.
				AppLog.i(TAG, "timeout" + " timeout" + "timeout" + "timeout");

				// The timeout only records the message and interrupts; the toast appears through
				// message 500, and only if the thread reaches its InterruptedException handler.
				if (bookmarkThread != null && bookmarkThread.isAlive()) {
					bookmarkErrorMessage = getString(R.string.msg_timeout);
					bookmarkThread.interrupt();
				}
				break;
			case 50:
				AppLog.i(TAG, "sBookMarkKey " + bookMarked);

				// Cancels the pending timeout so it cannot fire later against a newer
				// BookmarkThread started from a recreated menu.
				handler.removeMessages(50000);

				// Exactly one of the two star items is visible at a time; the important item means
				// the key is stored.
				if (bookMarked) {
					menu.findItem(R.id.ic_action_important).setVisible(true);
					menu.findItem(R.id.ic_action_not_important).setVisible(false);
				} else {
					menu.findItem(R.id.ic_action_important).setVisible(false);
					menu.findItem(R.id.ic_action_not_important).setVisible(true);
				}
				break;
			case 500:
				AppLog.i(TAG, "InterruptedException cancel" + " timeout " + bookmarkErrorMessage);

				menu.findItem(R.id.ic_action_important).setVisible(false);
				menu.findItem(R.id.ic_action_not_important).setVisible(true);

				// The message is empty when the interrupt came from onPause or onDestroy, so those
				// cancellations stay silent.
				if (!TextUtils.isEmpty(bookmarkErrorMessage)) {
					if (mToast == null) {
						mToast = Toast.makeText(StationRealOnlyMain.this, bookmarkErrorMessage, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(bookmarkErrorMessage);
					}
					mToast.show();
				}
				break;
			case 200:
				AppLog.i(TAG, "InterruptedException cancel timeout");

				if (!TextUtils.isEmpty(locationErrorMessage)) {
					if (mToast == null) {
						mToast = Toast.makeText(StationRealOnlyMain.this, locationErrorMessage, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(locationErrorMessage);
					}
					mToast.show();
				}
				break;
			case 20000:
				// x분동안 로딩을 못받음.
				AppLog.i(TAG, "timeout" + " timeout" + "timeout" + "timeout");

				// Location timeout, posted 5000 ms after LocationThread starts; it follows the
				// same pattern as 50000.
				if (locationThread != null && locationThread.isAlive()) {
					locationErrorMessage = getString(R.string.msg_timeout);
					locationThread.interrupt();
				}
				break;

			case 20:
				AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");

				// Cancels the 5 second timeout now that the lookup has finished.
				handler.removeMessages(20000);

				String comd = "";
				String comd1 = "";
				String ss1 = "";
				String ssName = "";
				String ssArea = "";
				String ssType = "";
				double ssLatx = 0.0;
				double ssLongY = 0.0;
				String stationTemp = "";

				// Keeps the values of the last row only. For rows A then B, B's id, name and
				// coordinates are sent. With an empty list every variable keeps its default, so
				// the coordinates stay 0.0 and the no-info toast below is shown.
				for (int i = 0; i < stationList.size(); i++) {
					BaseVo vo = stationList.get(i);

					ss1 = vo.getStationId();
					comd1 = vo.getStationIdSub();
					comd = vo.getStationQr();
					ssName = vo.getStationName();
					ssArea = vo.getStationArea();
					ssType = vo.getStationType();
					ssLatx = vo.getLatX();
					ssLongY = vo.getLongY();
					stationTemp = vo.getStationTemp();
				}

				// A coordinate of exactly 0.0 on either axis counts as unknown, so a row with
				// latitude 37.5 and longitude 0.0 still gets the toast and no map.
				if (ssLatx == 0.0 || ssLongY == 0.0) {
					if (mToast == null) {
						mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_station_no_info, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_station_no_info);
					}
					mToast.show();
					break;
				}

				// Opens the map on this station; the left-in/left-out animation pairs with the
				// right-in/right-out animation used when going back.
				Intent intent = new Intent(StationRealOnlyMain.this, GoogleMapView.class);
				intent.putExtra("REGION", region);
				intent.putExtra("STATION_ID", ss1);
				intent.putExtra("STATION_ID_SUB", comd1);
				intent.putExtra("STATION_QR", comd);
				intent.putExtra("STATION_NAME", ssName);
				intent.putExtra("STATION_AREA", ssArea);
				intent.putExtra("STATION_TYPE", ssType);
				intent.putExtra("STATION_TEMP", stationTemp);
				intent.putExtra("LAT_X", ssLatx);
				intent.putExtra("LONG_Y", ssLongY);
				startActivity(intent);
				StationRealOnlyMain.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case 2000:
				AppLog.i(TAG, "Exception error ");

				// Generic location failure: the thread is stopped if it is still running, and the
				// error toast is shown.
				if (locationThread != null && locationThread.isAlive()) {
					locationThread.interrupt();
				}

				if (mToast == null) {
					mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_error);
				}
				mToast.show();
				break;
			}
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.i(TAG, "StationRealInfoMain onCreate");
		setContentView(R.layout.activity_station_real_only_main);

		// Seeds the shared toast with the application context, so the handler's later calls take
		// the setText branch.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		routeRunInfo = getString(R.string.msg_route_run_info);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.stationRealOnlyMain);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Page 0 is the live station view and page 1 the route info; the indicator titles come
		// from the adapter's getPageTitle.
		pagerAdapter = new StationPagerAdapter(getSupportFragmentManager());

		pager = (ViewPagerFixed) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		TitlePageIndicator pageIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(pager);

		// The database helpers are static fields on MainActivity shared across screens. Each
		// helper is opened here only when its flag says it is closed, and the flag stores dbOpen's
		// result, which the threads and dialogs check before every query.
		if (!MainActivity.isInfoOpen) {
			MainActivity.dbInfoHelper = new DbInfo(StationRealOnlyMain.this);
			MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
		}

		if (!MainActivity.isUserOpen) {
			MainActivity.dbUserHelper = new UserDbHelper(StationRealOnlyMain.this);
			MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
		}

		// These fields are read only here, so onNewIntent changes what getIntent returns but not
		// the values already loaded.
		Intent intent = getIntent();
		region = intent.getStringExtra("REGION");

		stationId = intent.getStringExtra("STATION_ID");
		stationIdSub = intent.getStringExtra("STATION_ID_SUB");
		stationQr = intent.getStringExtra("STATION_QR");
		stationName = intent.getStringExtra("STATION_NAME");
		stationArea = intent.getStringExtra("STATION_AREA");
		stationType = intent.getStringExtra("STATION_TYPE");
		stationTemp = intent.getStringExtra("STATION_TEMP");
		// The extra key for the station order is STATION_ORD.
		stationOrder = intent.getStringExtra("STATION_ORD");

		routeType = intent.getStringExtra("ROUTE_TYPE");
		routeId = intent.getStringExtra("ROUTE_ID");
		routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
		routeNumber = intent.getStringExtra("ROUTE_NUMBER");
		routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
		routeClass = intent.getStringExtra("ROUTE_CLASS");
		routeDirection = intent.getStringExtra("ROUTE_DIRECTION");
		routeArea = intent.getStringExtra("ROUTE_AREA");
		routeTemp = intent.getStringExtra("ROUTE_TEMP");

		pageIndicator.setTextColor(Color.parseColor("#AA000000"));
		// The selected title color follows the route type through CommonUtil.getRouteTypeColor,
		// whose result must be a string that Color.parseColor accepts.
		pageIndicator.setSelectedColor(Color.parseColor(CommonUtil.getRouteTypeColor(routeType)));
		pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			/**
			 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
			 */
			@Override
			public void onPageSelected(int position) {
				// Refresh applies only to the live page 0, and the route map only to page 1. The
				// empty catch absorbs a page change that arrives while menu is still null.
				switch (position) {
				case 0:
					try {
						menu.findItem(R.id.ic_action_refresh).setVisible(true);
						menu.findItem(R.id.ic_action_map).setVisible(false);
					} catch (Exception e) {
					}
					break;
				case 1:
					try {
						menu.findItem(R.id.ic_action_refresh).setVisible(false);
						menu.findItem(R.id.ic_action_map).setVisible(true);
					} catch (Exception e) {
					}
					break;
				}
			}
		});

		// Google Analytics update
		Tracker mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		mTracker.setScreenName("StationRealOnlyMain");
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		CommonUtil.checkPackageSetting(this);

		// Shows a notice each time the screen is created, lifted 50 dp (converted to pixels) above
		// the bottom edge and stretched to the full width.
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_stationrealonly_notice,
				Snackbar.LENGTH_LONG);

		View snackbarView = snackbar.getView();
		FrameLayout.LayoutParams layouParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
		layouParams.bottomMargin = CommonUtil.getDpToPixel(this, 50);
		layouParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		snackbarView.setLayoutParams(layouParams);
		snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background_color));
		// R.id.snackbar_text is the support library's id for the message TextView inside the
		// snackbar view.
		TextView mainTextView = (TextView) (snackbarView).findViewById(R.id.snackbar_text);
		mainTextView.setTextColor(Color.WHITE);
		snackbar.show();

		initAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu creation is where the bookmark lookup starts, because its result messages change
		// menu items and menu is only set here.
		this.menu = menu;

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.station_real_only_main, menu);

		startBookmarkThread();

		return super.onCreateOptionsMenu(menu);
	}

	protected void initAds() {
		// Creates the ad manager with the key from CommonUtil and attaches it to this activity
		// before any container or handler is set.
		adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		adlibManager.onCreate(this);

		setAdsContainer(R.id.ads);

		// Ad platforms are bound to their adapter classes only while the static flag is true; it
		// is cleared afterwards, so later creations of any screen that checks it skip the binding.
		if (CommonUtil.B_AD_CHECK) {
			AppLog.i(
					TAG,
					CommonUtil.B_MARKET_CHECK + " : " + "adadad" + " CommonUtil.B_AD_CHECK true : "
							+ CommonUtil.B_AD_CHECK);
			// ADAM
			AdlibConfig.getInstance().bindPlatform("ADAM", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdam");
			// ADMOB
			AdlibConfig.getInstance().bindPlatform("ADMOB", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdmob");
			// TNK
			AdlibConfig.getInstance().bindPlatform("TNK", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewTNK");
			if (CommonUtil.B_MARKET_CHECK) {

			}
			CommonUtil.B_AD_CHECK = false;
		} else {
			AppLog.i(
					TAG,
					CommonUtil.B_MARKET_CHECK + " : " + "adadad" + " CommonUtil.B_AD_CHECK false : "
							+ CommonUtil.B_AD_CHECK);
		}

		// Ad results come back to AdsHandler, which only logs them.
		adlibManager.setAdsHandler(new AdsHandler(StationRealOnlyMain.this));
	}

	/**
	 * Called from the place menu item. A running lookup is interrupted and replaced, and daemon
	 * status keeps the worker from holding the process open.
	 */
	public void callGetLocationThread() {
		if (locationThread != null && locationThread.isAlive()) {
			locationThread.interrupt();
		}

		locationThread = new LocationThread();
		locationThread.setDaemon(true);
		locationThread.start();
	}

	/**
	 * Static, with a weak reference to the activity, so a queued ad message does not keep the
	 * activity alive. A message with what 1 reports a received ad and -1 a failed one; each logs
	 * msg.obj cast to String.
	 */
	static class AdsHandler extends Handler {

		private final WeakReference<StationRealOnlyMain> activityRef;

		AdsHandler(StationRealOnlyMain activity) {
			activityRef = new WeakReference<StationRealOnlyMain>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The catch swallows any exception from the handling, including a msg.obj that is not
			// a String.
			try {
				switch (msg.what) {
				case 1: {
					AppLog.i(TAG, "StationRealOnlyMain.java " + "adadad" + " onReceivedAd:" + (String) msg.obj);
					break;
				}
				case -1: {
					AppLog.i(TAG, "StationRealOnlyMain.java " + "adadad" + " onFailedAd:" + (String) msg.obj);
					break;
				}
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Packs the intent-supplied station and route fields into a new BaseVo on every call, so
	 * callers do not share one object.
	 */
	public BaseVo getInfo() {
		BaseVo vo = new BaseVo();

		vo.setRegion(region);
		vo.setStationId(stationId);
		vo.setStationIdSub(stationIdSub);
		vo.setStationQr(stationQr);
		vo.setStationName(stationName);
		vo.setStationArea(stationArea);
		vo.setStationType(stationType);
		vo.setStationTemp(stationTemp);
		vo.setStationOrder(stationOrder);
		vo.setRouteType(routeType);
		vo.setRouteId(routeId);
		vo.setRouteIdSub(routeIdSub);
		vo.setRouteNumber(routeNumber);
		vo.setRouteNumberSub(routeNumberSub);
		vo.setRouteClass(routeClass);
		vo.setRouteDirection(routeDirection);
		vo.setRouteArea(routeArea);
		vo.setRouteTemp(routeTemp);

		return vo;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only logs; after recreation the fields are rebuilt from the intent in onCreate.
		AppLog.i(TAG, "StationRealOnlyMain.java | onSaveInstanceState (line 543) | = ");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Reverse of the left-in/left-out transition used when this screen opens others.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);

	}

	@Override
	public void onNewIntent(Intent intent) {
		AppLog.i(TAG, "StationRealOnlyMain onNewIntent");
		super.onNewIntent(intent);

		// Keeps the newest intent for getIntent; a null intent leaves the old one in place.
		if (intent != null) {
			setIntent(intent);
		}

	}

	private void startBookmarkThread() {
		// Any running lookup is interrupted before a new one starts, since onCreateOptionsMenu can
		// run more than once.
		if (bookmarkThread != null && bookmarkThread.isAlive()) {
			bookmarkThread.interrupt();
		}

		bookmarkThread = new BookmarkThread();
		bookmarkThread.setDaemon(true);
		bookmarkThread.start();
	}

	/**
	 * Reads whether this route and station pair is bookmarked and reports the result through
	 * handler.
	 */
	private class BookmarkThread extends Thread {

		/**
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			bookmarkErrorMessage = "";

			// The timeout is AUTO_RELOAD seconds minus 10 seconds in milliseconds; if AUTO_RELOAD
			// were 30, it would be 30 * 1000 - 10000 = 20000 ms.
			handler.sendEmptyMessageDelayed(50000, MainActivity.AUTO_RELOAD * 1000 - 10000);

			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

			try {
				if (false) {
					throw (InterruptedException) null;
				}
				// The key is routeId + routeIdSub + "_" + stationId + stationIdSub, the same
				// string the delete and insert dialogs use; for R1, A, S9 and B it is R1A_S9B.
				// With the user database closed, bookMarked keeps its earlier value.
				if (MainActivity.isUserOpen) {
					bookMarked = MainActivity.dbUserHelper.selectBookMarkKey(region, routeId + routeIdSub + "_"
							+ stationId + stationIdSub);
				}

				// Posted only after bookMarked is written, so the handler reads the new value.
				handler.sendEmptyMessage(50);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(500);
				// Each failure path posts its own code, then cancels the pending timeout.
				handler.removeMessages(50000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				handler.sendEmptyMessage(5000);
				handler.removeMessages(50000);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up this station's coordinates on demand for the place item, with a fixed 5000 ms
	 * timeout.
	 */
	private class LocationThread extends Thread {

		/**
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			locationErrorMessage = "";

			handler.sendEmptyMessageDelayed(20000, 5000);

			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

			try {
				if (false) {
					throw (InterruptedException) null;
				}
				if (false) {
					throw (UnknownHostException) null;
				}
				if (MainActivity.isInfoOpen) {
					// stationList is replaced as a whole; if the info database is closed, the
					// previous list stays and message 20 still runs on it.
					stationList = MainActivity.dbInfoHelper.getStationLocationStationId(region, stationId, stationIdSub);
				}
				handler.sendEmptyMessage(20);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(200);
				handler.removeMessages(20000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.i(TAG, "UnknownHostException");
				// A network failure gets its own message text, then shares code 200 with
				// interruption.
				locationErrorMessage = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(200);
				handler.removeMessages(20000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				handler.sendEmptyMessage(2000);
				handler.removeMessages(20000);
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each empty part is dropped together with its separator. For example, region name N,
		// stationQr 123, routeNumber 7, station name Main and no area or type give [N123] 7 /
		// Main.
		String routeInfo = "[" + CommonUtil.getRegionName(region) + (TextUtils.isEmpty(stationQr) ? "" : stationQr)
				+ "]" + (TextUtils.isEmpty(routeNumber) ? "" : " " + routeNumber)
				+ (TextUtils.isEmpty(stationName) ? "" : " / " + stationName)
				+ (TextUtils.isEmpty(stationArea) ? "" : " / " + stationArea)
				+ (TextUtils.isEmpty(stationType) ? "" : " / " + CommonUtil.getStationTypeName(stationType));

		AppLog.i(TAG, "acd " + routeInfo);
		switch (item.getItemId()) {
		case android.R.id.home:
			AppLog.i(TAG, "home");

			// Returns to an existing MainActivity, closing the screens above it instead of
			// stacking a new copy.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			StationRealOnlyMain.this.startActivity(intent);
			// 전환 효과
			StationRealOnlyMain.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.ic_action_refresh:
			AppLog.i(TAG, "ic_action_refresh");

			// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
			// this finds page 0's fragment; the page listener shows the refresh item on page 0.
			StationRealOnlyFragment stationRealInfoFragment = (StationRealOnlyFragment) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + pager.getId() + ":0");

			stationRealInfoFragment.callRouteRealTimeThread();
			break;
		case R.id.ic_action_place:
			AppLog.i(TAG, "ic_action_place");
			callGetLocationThread();
			break;
		case R.id.ic_action_important:
			AppLog.i(TAG, "ic_action_important");
			AlertDialog.Builder builder1;

			// The themed builder is tried first, with a fall back to the default theme if it
			// throws.
			try {
				builder1 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			} catch (Exception e) {
				builder1 = new AlertDialog.Builder(this);
			}

			builder1.setMessage(getString(R.string.msg_bookmark_remove));
			builder1.setPositiveButton(getString(R.string.msg_remove), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (MainActivity.isUserOpen) {
							// Removes the same key BookmarkThread checks, then switches the star
							// items to not-bookmarked.
							MainActivity.dbUserHelper.deleteBookMarkKey(region, routeId + routeIdSub + "_" + stationId
                                    + stationIdSub);

							if (mToast == null) {
								mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_bookmark_remove_ok,
										Toast.LENGTH_SHORT);
							} else {
								mToast.setText(R.string.msg_bookmark_remove_ok);
							}
							mToast.show();
							menu.findItem(R.id.ic_action_important).setVisible(false);
							menu.findItem(R.id.ic_action_not_important).setVisible(true);
						}
					} catch (Exception e) {
						if (mToast == null) {
							mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(R.string.msg_error);
						}
						mToast.show();
						e.printStackTrace();
					}
				}
			});
			builder1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog alert = builder1.create();
			alert.show();
			break;
		case R.id.ic_action_not_important:
			AppLog.i(TAG, "ic_action_not_important");
			AlertDialog.Builder builder;
			try {
				builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			} catch (Exception e) {
				builder = new AlertDialog.Builder(this);
			}

			builder.setTitle(getString(R.string.msg_bookmark_insert));

			// Set up the input
			final EditText input = new EditText(this);
			// The suggested name is set as both text and hint, so a field cleared by the user
			// falls back to the hint on save.
			input.setText(routeInfo);
			input.setHint(routeInfo);

			input.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			input.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
			builder.setView(input);

			// Set up the buttons
			builder.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = input.getText().toString();
					if (TextUtils.isEmpty(text)) {
						text = input.getHint().toString();
					}
					try {
						if (MainActivity.isUserOpen) {
							// Stores the key under the type string routeId_stationId, together
							// with the user's label and every field needed to reopen this screen
							// later.
							MainActivity.dbUserHelper.insertBookMarkRouteIdStationId("routeId_stationId", routeId
									+ routeIdSub + "_" + stationId + stationIdSub, text, region, routeType, routeId,
									routeIdSub, routeNumber, routeNumberSub, routeClass, routeDirection, routeArea,
									stationId, stationIdSub, stationQr, stationName, stationArea, stationType,
									stationOrder, routeTemp, stationTemp);

							if (mToast == null) {
								mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_bookmark_insert_ok,
										Toast.LENGTH_SHORT);
							} else {
								mToast.setText(R.string.msg_bookmark_insert_ok);
							}
							mToast.show();
							menu.findItem(R.id.ic_action_important).setVisible(true);
							menu.findItem(R.id.ic_action_not_important).setVisible(false);
						}
					} catch (Exception e) {
						if (mToast == null) {
							mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(R.string.msg_error);
						}
						mToast.show();
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.ic_action_make_available_offline:
			AppLog.i(TAG, "ic_action_make_available_offline");

			AlertDialog.Builder mBuilder;
			try {
				mBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			} catch (Exception e) {
				mBuilder = new AlertDialog.Builder(this);
			}

			mBuilder.setTitle(getString(R.string.msg_shortcut_insert));

			// Set up the input
			final EditText mInput = new EditText(this);
			mInput.setText(routeInfo);
			mInput.setHint(routeInfo);
			mInput.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			mInput.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
			mBuilder.setView(mInput);

			// Set up the buttons
			mBuilder.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = mInput.getText().toString();
					if (TextUtils.isEmpty(text)) {
						text = mInput.getHint().toString();
					}
					// The shortcut relaunches this activity with the same extras that onCreate
					// reads, so it opens directly on this station and route; CLEAR_TOP drops
					// screens above an existing copy.
					Intent shortCutIntent = new Intent(getApplicationContext(), StationRealOnlyMain.class);
					shortCutIntent.setAction(Intent.ACTION_MAIN);
					shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					shortCutIntent.putExtra("REGION", region);
					shortCutIntent.putExtra("STATION_ID", stationId);
					shortCutIntent.putExtra("STATION_ID_SUB", stationIdSub);
					shortCutIntent.putExtra("STATION_QR", stationQr);
					shortCutIntent.putExtra("STATION_NAME", stationName);
					shortCutIntent.putExtra("STATION_AREA", stationArea);
					shortCutIntent.putExtra("STATION_TYPE", stationType);
					shortCutIntent.putExtra("STATION_TEMP", stationTemp);
					shortCutIntent.putExtra("ROUTE_TYPE", routeType);
					shortCutIntent.putExtra("ROUTE_ID", routeId);
					shortCutIntent.putExtra("ROUTE_ID_SUB", routeIdSub);
					shortCutIntent.putExtra("ROUTE_NUMBER", routeNumber);
					shortCutIntent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
					shortCutIntent.putExtra("ROUTE_CLASS", routeClass);
					shortCutIntent.putExtra("ROUTE_DIRECTION", routeDirection);
					shortCutIntent.putExtra("ROUTE_AREA", routeArea);
					shortCutIntent.putExtra("ROUTE_TEMP", routeTemp);

					// Then, set up the container intent
					Intent intent1 = new Intent();
					intent1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
					intent1.putExtra(Intent.EXTRA_SHORTCUT_NAME, text);

					// Now, define the shortcut's icon(s)
					Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
							R.drawable.ic_custom_widget_shortcut);

					intent1.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
					// With duplicate set to true, the launcher may add another icon even when one
					// with the same name exists.
					intent1.putExtra("duplicate", true);

					// The launcher handles this broadcast action; the activity gets no result
					// back.
					intent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

					// Now, ask the launcher to install the shortcut
					sendBroadcast(intent1);
				}
			});
			mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog mDialog = mBuilder.create();
			mDialog.show();
			break;
		case R.id.ic_action_map:
			AppLog.i(TAG, "ic_action_map");

			// For an empty route number or one of the listed numbers, the toast is shown and
			// returning false skips the super call.
			if (TextUtils.isEmpty(routeNumber) || routeNumber.equals("1") || routeNumber.equals("2000-1")
					|| routeNumber.equals("2000-2") || routeNumber.equals("202") || routeNumber.equals("5")
					|| routeNumber.equals("65") || routeNumber.equals("7") || routeNumber.equals("88")) {

				if (mToast == null) {
					mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_route_info_no, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_route_info_no);
				}
				mToast.show();
				return false;
			}

			// Unlike the station map opened by message 20, this intent carries CALL_TYPE ROUTE and
			// only the route fields.
			Intent intentRoute = new Intent(this, GoogleMapView.class);
			intentRoute.putExtra("CALL_TYPE", "ROUTE");
			intentRoute.putExtra("REGION", region);
			intentRoute.putExtra("ROUTE_TYPE", routeType);
			intentRoute.putExtra("ROUTE_ID", routeId);
			intentRoute.putExtra("ROUTE_ID_SUB", routeIdSub);
			intentRoute.putExtra("ROUTE_NUMBER", routeNumber);
			intentRoute.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
			intentRoute.putExtra("ROUTE_CLASS", routeClass);
			intentRoute.putExtra("ROUTE_DIRECTION", routeDirection);
			intentRoute.putExtra("ROUTE_AREA", routeArea);
			intentRoute.putExtra("ROUTE_TEMP", routeTemp);
			StationRealOnlyMain.this.startActivity(intentRoute);
			// 전환 효과
			StationRealOnlyMain.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		}


		// Every item except the early map return also reaches the super call.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.i(TAG, "StationRealInfoMain_onResume");

		// adlibManager is created in onCreate through initAds, so it exists in every later
		// lifecycle call.
		adlibManager.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop for analytics.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		adlibManager.onPause(this);
		// Error messages are cleared before interrupting, so the handler's 500 and 200 paths stay
		// silent for this cancellation.
		if (bookmarkThread != null && bookmarkThread.isAlive()) {
			bookmarkErrorMessage = "";
			bookmarkThread.interrupt();
		}
		if (locationThread != null && locationThread.isAlive()) {
			locationErrorMessage = "";
			locationThread.interrupt();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.i(TAG, "MainActivity_ onDestroy");

		adlibManager.onDestroy(this);

		// Repeats the interrupt from onPause for a thread that is still alive.
		if (bookmarkThread != null && bookmarkThread.isAlive()) {
			bookmarkErrorMessage = "";
			bookmarkThread.interrupt();
		}
		if (locationThread != null && locationThread.isAlive()) {
			locationErrorMessage = "";
			locationThread.interrupt();
		}
	}
	/**
	 * Tells the ad manager which view id holds the banner; adlibManager must already exist.
	 */
	public void setAdsContainer(int layout) {
		adlibManager.setAdsContainer(layout);
	}

	/**
	 * Fixed two-page adapter whose fragments are created only when the pager first asks for a
	 * position.
	 */
	class StationPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		Context context;

		public StationPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public CharSequence getPageTitle(int position) {
			String routeInfo = null;

			String regionName = TextUtils.isEmpty(region) ? "" : CommonUtil.getRegionName(region);
			String stationName = TextUtils.isEmpty(stationQr) ? "" : stationQr;
			String tempRouteNumber = TextUtils.isEmpty(routeNumber) ? "" : (" " + routeNumber);

			switch (position) {
			case 0:
				routeInfo = "[ " + regionName + stationName + " ]" + tempRouteNumber;
				break;
			case 1:
				routeInfo = routeRunInfo;
				break;
			}

			return routeInfo;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = new StationRealOnlyFragment();
				break;
			case 1:
				fragment = new StationRouteInfoFragment();
				break;
			}

			return fragment;
		}


		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle, which handle only positions 0 and
			// 1.
			return 2;
		}


		@Override
		public int getIconResId(int index) {
			// IconPagerAdapter requires this method; every page gets 0, meaning no icon.
			int iconId = 0;
			return iconId;
		}

	}

}
