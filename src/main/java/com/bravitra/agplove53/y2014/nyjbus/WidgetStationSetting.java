/*
 * A widget configuration screen: the user searches stations by text, taps a station to load its
 * live routes from a region-specific source, then taps a route to bind that station and route into
 * the widget that launched the screen. The route choice is pushed to the widget as RemoteViews,
 * saved to SharedPreferences under keys suffixed with the widget id, and followed by the
 * color-setting screen. Searches and live lookups run on daemon threads that report to one
 * main-thread Handler through integer codes, which ResultCallback dispatches. Station data comes
 * from MainActivity's static database helpers, which onCreate opens here if they are not open yet.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.adapter.StationAdapter;
import com.bravitra.agplove53.y2014.nyjbus.adapter.StationRealAdapter;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.parser.WidgetStationStackViewService;
import com.bravitra.agplove53.y2014.nyjbus.parser.WidgetStationThreeService;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Started by the widget host with EXTRA_APPWIDGET_ID in its extras; onCreate reads that id and the
 * provider's class name, and the route click handler needs both to choose a layout and to key the
 * saved settings.
 */
public class WidgetStationSetting extends AppCompatActivity {

	//common
	public static String TAG = "WidgetStationSetting";

	//adapter
	StickyListHeadersListView stationListView;
	/**
	 * The lower list, filled with the live routes of the station tapped in the upper list;
	 * routeAdapter renders routeList.
	 */
	StickyListHeadersListView routeListView;
	StationAdapter stationAdapter;
	StationRealAdapter routeAdapter;

	//Dialog
	ProgressDialog progressDialog;

	//AppWidget
	AppWidgetManager appWidgetManager;

	/**
	 * Copied from the tapped station row by the station click listener. RealStationThread reads
	 * them to choose and call a parser, and the route click handler writes them into the widget
	 * and preferences. They stay null until a station is tapped; stationOrder is not assigned
	 * anywhere in this class.
	 */
	String region,stationId,stationIdSub,stationQr,stationName,stationArea,stationType,stationOrder,stationTemp;
	//view
	public static Toast mToast = null;
	private SearchView searchView;
	TextView stationEmptyView;
	TextView routeEmptyView;


	/**
	 * Worker threads replace these fields with new lists rather than filling them, and the Handler
	 * then hands the current list to its adapter on the main thread; clear() empties whichever
	 * list the field holds at that moment.
	 */
	ArrayList<BaseVo> stationList = new ArrayList<BaseVo>();
	ArrayList<BaseVo> routeList = new ArrayList<BaseVo>();

	/**
	 * Stays -1 and the class name stays empty when the launching intent carries no extras; the
	 * name is compared against the four widget provider class names on a route click.
	 */
	int appWidgetId = -1;
	String widgetClassName = "";

	/**
	 * Drives the station search from the SearchView; each listener returns false so the SearchView
	 * also runs its default handling.
	 */
	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			AppLog.i(TAG, "newText " + newText);
			// Clearing the query empties both lists and resets both empty views, so no stale
			// station or routes stay on screen.
			if (TextUtils.isEmpty(newText)) {
				stationList.clear();
				stationAdapter.updateArrayList(stationList);
				stationEmptyView.setText(R.string.msg_no_data);


				routeList.clear();
				routeAdapter.updateArrayListUp(routeList);
				routeEmptyView.setText(R.string.msg_no_data);
			} else {
				// Any non-empty text first drops the routes of the previously chosen station, then
				// starts a fresh station search; callStationThread interrupts a search still
				// running, so typing "ab" starts one search for "a" and then one for "ab".
				routeList.clear();
				routeAdapter.updateArrayList(routeList);
				routeEmptyView.setText(R.string.msg_no_data);
				callStationThread(newText);
			}
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			AppLog.i(TAG, "query " + query);
			// An empty submit only shows a hint toast; no search thread starts.
			if (TextUtils.isEmpty(query)) {
				if (mToast == null) {
					mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_search_input, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_search_input);
				}
				mToast.show();
			} else {
				AppLog.i(TAG, "I_SEARCH_TYPEI_SEARCH_TYPE " + searchType);
				// A submit runs the same station search as typing, after dropping any shown
				// routes.
				routeList.clear();
				routeAdapter.updateArrayList(routeList);
				callStationThread(query);
			}
			return false;
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; all thread results arrive in ResultCallback and run on the UI thread.
	 */
	Handler handler = new Handler(new ResultCallback());

	/*****************************************************************************************
	 * @description Thread & Handler
	 * @detail
	 */
	//station search
	StationListThread stationListThread;
	/**
	 * Text the interrupt case (500) shows in the station empty view; reset to empty at the start
	 * of each run so an old timeout text does not carry over.
	 */
	String stationListMessage = "";

	/**
	 * Station search by text via selectStationListNotMetro. Reports 50 on success, 500 when
	 * interrupted, 5000 on any other exception, and arms 50000 as its timeout.
	 */
	private class StationListThread extends Thread {
		String query;
		public StationListThread(String query){
			this.query = query;
		}
		@Override
		public void run() {
			stationListMessage = "";
			// Arms a 10 s timeout as message 50000. Case 50 removes it on success and the catch
			// blocks remove it on failure, so it only fires while the query is still running.
			handler.sendEmptyMessageDelayed(50000, 10000L);
			// Views may only be touched on the main thread, so the loading text is posted instead
			// of set here.
			handler.post(new Runnable() {
				@Override
				public void run() {
					stationEmptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the checked-exception handlers below valid
				if (false) {
					throw new InterruptedException();
				}
				if (false) {
					throw new UnknownHostException();
				}
				AppLog.i(TAG, "MainActivity.isInfoOpen222 " + MainActivity.isInfoOpen);
				// When the info database is not open, stationList is left as it was and success
				// (50) is still reported, so the previous results are shown again.
				if (MainActivity.isInfoOpen) {
					stationList = MainActivity.dbInfoHelper.selectStationListNotMetro(query);
				}
				handler.sendEmptyMessage(50);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(500);
				handler.removeMessages(50000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.i(TAG, "UnknownHostException");
				stationNameMessage = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(500);
				handler.removeMessages(50000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				// Any failure from the query ends as 5000, which clears the list and shows an
				// error toast.
				handler.sendEmptyMessage(5000);
				handler.removeMessages(50000);
				e.printStackTrace();
			}
		}
	}

	//stationName search
	StationNameThread stationNameThread;
	/**
	 * Text the interrupt case (200) shows in the station empty view; reset at the start of each
	 * name search.
	 */
	String stationNameMessage = "";

	/**
	 * Station search by name via selectStationNameList, following the same pattern as
	 * StationListThread with codes 20 (success), 200 (interrupted), 2000 (error) and 20000 (10 s
	 * timeout).
	 */
	private class StationNameThread extends Thread {
		String query;
		public StationNameThread(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			stationNameMessage = "";
			handler.sendEmptyMessageDelayed(20000, 10000L);
			handler.post(new Runnable() {
				@Override
				public void run() {
					stationEmptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the checked-exception handlers below valid
				if (false) {
					throw new InterruptedException();
				}
				if (false) {
					throw new UnknownHostException();
				}
				AppLog.i(TAG, "MainActivity.isInfoOpen222 " + MainActivity.isInfoOpen);

				if (MainActivity.isInfoOpen) {
					stationList = MainActivity.dbInfoHelper.selectStationNameList(query);
				}
				handler.sendEmptyMessage(20);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(200);
				handler.removeMessages(20000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.i(TAG, "UnknownHostException");
				stationNameMessage = getString(R.string.msg_network_check);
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

	//SearchStationId
	SearchIdThread searchIdThread;
	/**
	 * Text the interrupt case (300) shows; set to the timeout text by case 30000 and reset at the
	 * start of each run.
	 */
	String searchIdMessage = "";

	/**
	 * Station search by station number via selectStationQrList, with codes 30 (success), 300
	 * (interrupted), 3000 (error) and 30000 (10 s timeout).
	 */
	private class SearchIdThread extends Thread {
		String query;

		public SearchIdThread(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			searchIdMessage = "";
			handler.sendEmptyMessageDelayed(30000, 10000L);
			handler.post(new Runnable() {
				@Override
				public void run() {
					stationEmptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the checked-exception handler below valid
				if (false) {
					throw new InterruptedException();
				}

				if (MainActivity.isInfoOpen) {
					stationList = MainActivity.dbInfoHelper.selectStationQrList(query);
				}
				handler.sendEmptyMessage(30);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(300);
				handler.removeMessages(30000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				handler.sendEmptyMessage(3000);
				handler.removeMessages(30000);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each of the three call methods interrupts its previous thread if still alive, then starts a
	 * new one and keeps it in the field, so the Handler cases and the lifecycle methods always act
	 * on the latest thread of that kind.
	 */
	public void callStationNameThread(String query) {
		if (stationNameThread != null && stationNameThread.isAlive()) {
			stationNameThread.interrupt();
		}
		stationNameThread = new StationNameThread(query);
		// setDaemon must come before start(); calling it on a started thread throws
		// IllegalThreadStateException.
		stationNameThread.setDaemon(true);
		stationNameThread.start();
	}

	public void callStationQrThread(String query) {
		if (searchIdThread != null && searchIdThread.isAlive()) {
			searchIdThread.interrupt();
		}
		searchIdThread = new SearchIdThread(query);
		searchIdThread.setDaemon(true);
		searchIdThread.start();
	}

	public void callStationThread(String query) {
		if (stationListThread != null && stationListThread.isAlive()) {
			stationListThread.interrupt();
		}
		stationListThread = new StationListThread(query);
		stationListThread.setDaemon(true);
		stationListThread.start();
	}

	//stationRealThread
	RealStationThread stationRealThread;
	/**
	 * Text the interrupt case (100) shows in the route empty view: the network text, a mapped API
	 * error, the cancel text or the timeout text.
	 */
	String realStationMessage = "";

	/**
	 * Loads the live routes of the station chosen in the upper list, under a blocking progress
	 * dialog. Reports 10 on success, 100 when interrupted or on a network or API error, 1000 on
	 * other exceptions, and arms 10000 as its timeout.
	 */
	private class RealStationThread extends Thread {
		@Override
		public void run() {
			realStationMessage = "";
			// The timeout is MainActivity.AUTO_RELOAD seconds less 10 s; for a value of 30 it
			// fires after 30 * 1000 - 10000 = 20000 ms. A value of 10 or less gives a delay of
			// zero or below, which delivers the timeout at once.
			handler.sendEmptyMessageDelayed(10000, MainActivity.AUTO_RELOAD * 1000 - 10000);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The dialog is built in a runnable posted before the result message is sent,
					// so on the same looper it exists and is showing by the time case 10, 100 or
					// 1000 dismisses it.
					progressDialog = new ProgressDialog(WidgetStationSetting.this, 5);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Back cannot close the dialog; the Cancel button is the only way out, and the
					// text it stores is what case 100 later shows.
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getString(R.string.msg_searching));
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							realStationMessage = getString(R.string.msg_cancel);
							if (stationRealThread != null && stationRealThread.isAlive()) {
								stationRealThread.interrupt();
							}
						}
					});
					progressDialog.show();
				}
			});

			try {
				// never taken; keeps the checked-exception handler below valid
				if (false) {
					throw new InterruptedException();
				}
				// The region code picks the data source: "001" uses the station QR value, "002"
				// and "003" use the id pair, and any other code uses only the station id. A null
				// region throws NullPointerException from the switch, which the generic catch
				// turns into code 1000.
				switch (region) {
					case "001":
						routeList = BusDataParser.seoulStationRealApi(stationQr);
						break;
					case "002":
						routeList = BusDataParser.gyeonggiStationRealMobile(stationId, stationIdSub);
						break;
					case "003":
						routeList = BusDataParser.incheonStationRealHomepage(stationId, stationIdSub);
						break;
					default:
						routeList = BusDataParser.nyjStationReal(stationId);
						break;
				}
				// The parser's list has replaced routeList by now; case 10 passes it to the
				// adapter.
				handler.sendEmptyMessage(10);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.i(TAG, "UnknownHostException");
				// A failed host lookup is shown as the network-check text through case 100.
				realStationMessage = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (ApiException excpetion) {
				AppLog.i(TAG, "AAA " + ApiErrorMessages.getErrorMessage(excpetion.getMessage()));
				// API errors are turned into user text by ApiErrorMessages and reported through
				// the same code 100 as an interruption, so the message reaches the route empty
				// view.
				realStationMessage = ApiErrorMessages.getErrorMessage(excpetion.getMessage());
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				// Any other failure becomes 1000, which shows an error toast and clears the route
				// list.
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Replaces any running live lookup, so tapping another station restarts the load for the new
	 * one.
	 */
	private void startStationRealThread() {
		if (stationRealThread != null && stationRealThread.isAlive()) {
			stationRealThread.interrupt();
		}
		stationRealThread = new RealStationThread();
		stationRealThread.setDaemon(true);
		stationRealThread.start();
	}

	/**
	 * getCurrentFocus() can return null, which would throw here; the only caller, case 10, wraps
	 * this in a try.
	 */
	private void hideKeyboard() {
		searchView.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/*****************************************************************************************
	 * @description system method
	 * @detail
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs the slide animation right after the activity finishes, to replace the default exit
		// transition.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.i(TAG, "onConfigurationChanged");
		AppLog.i(TAG, "newConfig.orientation " + newConfig.orientation);
		//다른 xml을 생성하지 않고 조절가능한 요소
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else {
		}
	}

	//Activity 호출 시 한번만 호출 되는 콜백메서드
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, and the databases are opened
		// before any search thread can query them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_main);

		// mToast is static and shared, so it is made with the application context, not this
		// activity.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		//toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setLogo(R.mipmap.ic_launcher);
		toolbar.setTitle(getString(R.string.msg_widget_info_insert));
		setSupportActionBar(toolbar);

		// The info and user databases are static in MainActivity and shared by both screens; they
		// are opened here only when this screen starts before MainActivity has opened them.
		if (!MainActivity.isInfoOpen) {
			MainActivity.dbInfoHelper = new DbInfo(WidgetStationSetting.this);
			MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
		}

		if (!MainActivity.isUserOpen) {
			MainActivity.dbUserHelper = new UserDbHelper(WidgetStationSetting.this);
			MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
		}

		// Get the intent that started this activity
		Intent intent = getIntent();

		// Find widget id from intent.
		appWidgetManager = AppWidgetManager.getInstance(WidgetStationSetting.this);

		// Reads the widget id and resolves the provider class name for that id; the name later
		// selects one of four widget layouts.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
			widgetClassName = appWidgetInfo.provider.getClassName();
		}

		AppLog.i(TAG, "callClassName : " + widgetClassName + " widgetId : " + appWidgetId);


		//station
		stationListView = (StickyListHeadersListView) findViewById(R.id.stStationListView);
		stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the tapped station's fields into the activity fields before starting the
				// live route load, since RealStationThread and the route click handler read them
				// from there.
				region = ((BaseVo) parent.getItemAtPosition(position)).getRegion();
				stationId = ((BaseVo) parent.getItemAtPosition(position)).getStationId();
				stationIdSub = ((BaseVo) parent.getItemAtPosition(position)).getStationIdSub();
				stationQr = ((BaseVo) parent.getItemAtPosition(position)).getStationQr();
				stationName = ((BaseVo) parent.getItemAtPosition(position)).getStationName();
				stationArea= ((BaseVo) parent.getItemAtPosition(position)).getStationArea();
				stationType= ((BaseVo) parent.getItemAtPosition(position)).getStationType();
				stationTemp= ((BaseVo) parent.getItemAtPosition(position)).getStationTemp();		
		
				//적용 화면
				startStationRealThread();

			}
		});

		// Hides the keyboard on any touch of the station list; returning false leaves the touch to
		// the list, so scrolling and clicks still work.
		stationListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		stationEmptyView = (TextView) findViewById(R.id.empty);
		// The empty view shows while the adapter is empty, so the loading, no-data, error and
		// timeout texts set on it are visible only then.
		stationListView.setEmptyView(stationEmptyView);
		stationListView.setDrawingListUnderStickyHeader(true);
		stationListView.setAreHeadersSticky(true);
		stationAdapter = new StationAdapter(WidgetStationSetting.this, stationList);

		stationListView.setAdapter(stationAdapter);


		//react View
		routeListView = (StickyListHeadersListView) findViewById(R.id.routeListView);
		// Builds the widget from the tapped route and the stored station fields, saves the choice,
		// returns RESULT_OK to the host and opens the color setting screen.
		routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseVo item = (BaseVo) parent.getItemAtPosition(position);

				// Construct the RemoteViews object
				Intent reloadIntent = null;
				Intent alarmIntent = null;
				Intent startIntent = null;
				PendingIntent reloadPending;
				PendingIntent alarmPending;
				PendingIntent startPending;

				RemoteViews remoteViews=null;

				// The One and Two layouts show only text. With stationName "A", region name "R"
				// and QR "12" the title reads "A[R12]"; an empty QR drops that part, giving
				// "A[R]".
				if("com.bravitra.agplove53.y2014.nyjbus.WidgetStationOne".equals(widgetClassName)) {
					remoteViews = new RemoteViews(getPackageName(), R.layout.activity_widget_station_one);

					reloadIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD1");
					alarmIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM1");
					startIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START1");
					String regionName = CommonUtil.getRegionName(region);
					String stationOrdStr ="";
					String routeTypeNameStr="";

					if (!TextUtils.isEmpty(stationQr)) {
						stationOrdStr = stationOrdStr + stationQr;
					}
					if(!TextUtils.isEmpty(item.getRouteType())) {
						routeTypeNameStr = routeTypeNameStr + CommonUtil.getRouteTypeName(item.getRouteType());
					}

					remoteViews.setTextViewText(R.id.tvStationName, stationName + "["+regionName+stationOrdStr+"]");
					// The route line is the route number, a space, then region name and route type
					// name in brackets; an empty route type leaves just the region name inside the
					// brackets.
					remoteViews.setTextViewText(R.id.tvRouteNumber, item.getRouteNumber()+ " ["+regionName+routeTypeNameStr+"]");
					remoteViews.setTextViewText(R.id.tvRouteTime, getString(R.string.msg_touch));
					remoteViews.setTextViewText(R.id.tvRoutePlace, "");
				} else if ("com.bravitra.agplove53.y2014.nyjbus.WidgetStationTwo".equals(widgetClassName)) {

					remoteViews = new RemoteViews(getPackageName(), R.layout.activity_widget_station_two);

					reloadIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD2");
					alarmIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM2");
					startIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START2");
					String regionName = CommonUtil.getRegionName(region);
					String stationOrdStr ="";
					String routeTypeNameStr="";

					if (!TextUtils.isEmpty(stationQr)) {
						stationOrdStr = stationOrdStr + stationQr;
					}
					if(!TextUtils.isEmpty(item.getRouteType())) {
						routeTypeNameStr = routeTypeNameStr + CommonUtil.getRouteTypeName(item.getRouteType());
					}

					remoteViews.setTextViewText(R.id.tvStationName, stationName + "["+regionName+stationOrdStr+"]");
					remoteViews.setTextViewText(R.id.tvRouteNumber, item.getRouteNumber()+ " ["+regionName+routeTypeNameStr+"]");
					remoteViews.setTextViewText(R.id.tvRouteTime, getString(R.string.msg_touch));
					remoteViews.setTextViewText(R.id.tvRoutePlace, "");
				} else if("com.bravitra.agplove53.y2014.nyjbus.WidgetStationThree".equals(widgetClassName)) {
					// The Three and StackView layouts hold a collection filled by a
					// RemoteViewsService and get their own list, reload and title-click broadcasts
					// to their provider classes, besides the shared intents set further down.
					remoteViews = new RemoteViews(getPackageName(), R.layout.activity_widget_station_three);

					reloadIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD3");
					alarmIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM3");
					startIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START3");

					// Set up the collection
					Intent intent = new Intent(WidgetStationSetting.this, WidgetStationThreeService.class);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

					// Intent equality ignores extras, so the widget id is also put into the data
					// URI; without it every widget of this type would share one service intent and
					// one list factory.
					intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					remoteViews.setRemoteAdapter(R.id.list, intent);

					remoteViews.setEmptyView(R.id.list, R.id.empty_view);
					// ListView의 Item의 Intent
					Intent clickIntent = new Intent(WidgetStationSetting.this, WidgetStationThree.class);
					// These per-item, reload and title broadcasts reuse the service intent's URI
					// as data, which carries the widget id, so with request code 0 they still
					// differ between widgets.
					clickIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST3");
					clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					clickIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent clickPI = PendingIntent
							.getBroadcast(WidgetStationSetting.this, 0,
									clickIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					// The template is completed by the fill-in intent of each list row when it is
					// tapped.
					remoteViews.setPendingIntentTemplate(R.id.list, clickPI);

					//새로고침 버튼의 Intent
					Intent reloadClickIntent = new Intent(WidgetStationSetting.this, WidgetStationThree.class);
					reloadClickIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD3");
					reloadClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					reloadClickIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent reloadClickPI = PendingIntent
							.getBroadcast(WidgetStationSetting.this, 0,
									reloadClickIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadClickPI);

					//Start Page 이동 Intent
					Intent startClickIntent = new Intent(WidgetStationSetting.this, WidgetStationThree.class);
					startClickIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START3");
					startClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					startClickIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent startClickPI = PendingIntent.getBroadcast(WidgetStationSetting.this, 0, startClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startClickPI);
				} else if("com.bravitra.agplove53.y2014.nyjbus.WidgetStationStackView".equals(widgetClassName)) {
					// Same setup as the Three layout, pointed at the StackView service and
					// provider class with the ACTION_*4 actions.
					remoteViews = new RemoteViews(getPackageName(), R.layout.activity_widget_station_stackview);

					reloadIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD4");
					alarmIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM4");
					startIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START4");

					// Set up the collection
					Intent intent = new Intent(WidgetStationSetting.this, WidgetStationStackViewService.class);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					remoteViews.setRemoteAdapter(R.id.list, intent);

					remoteViews.setEmptyView(R.id.list, R.id.empty_view);
					// ListView의 Item의 Intent
					Intent clickIntent = new Intent(WidgetStationSetting.this, WidgetStationStackView.class);
					clickIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST4");
					clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					clickIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent clickPI = PendingIntent
							.getBroadcast(WidgetStationSetting.this, 0,
									clickIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setPendingIntentTemplate(R.id.list, clickPI);

					//새로고침 버튼의 Intent
					Intent reloadClickIntent = new Intent(WidgetStationSetting.this, WidgetStationStackView.class);
					reloadClickIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD4");
					reloadClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					reloadClickIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent reloadClickPI = PendingIntent
							.getBroadcast(WidgetStationSetting.this, 0,
									reloadClickIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadClickPI);

					//Start Page 이동 Intent
					Intent startClickIntent = new Intent(WidgetStationSetting.this, WidgetStationStackView.class);
					startClickIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START4");
					startClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					startClickIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent startClickPI = PendingIntent.getBroadcast(WidgetStationSetting.this, 0, startClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startClickPI);
				}

				// Every branch fills these three intents; they carry the id as an extra, and since
				// extras do not count in PendingIntent matching, the widget id is also used as the
				// request code below to keep each widget's intents separate.
				reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);


				reloadPending = PendingIntent.getBroadcast(WidgetStationSetting.this, appWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmPending = PendingIntent.getBroadcast(WidgetStationSetting.this, appWidgetId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				startPending = PendingIntent.getBroadcast(WidgetStationSetting.this, appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Tapping the main area reloads, the alarm button sends the alarm broadcast, and
				// tapping the station name sends the start broadcast.
				remoteViews.setOnClickPendingIntent(R.id.LLMain, reloadPending);
				remoteViews.setOnClickPendingIntent(R.id.ibAlarm, alarmPending);
				remoteViews.setOnClickPendingIntent(R.id.tvStationName, startPending);

				// Pushes the finished views to the one widget being configured.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

				// Keys are the field name plus the widget id, so id 7 saves its region under
				// "WIDGET_REGION_7". Station fields are stored as they are and may be null; route
				// fields are stored as "" when empty.
				SharedPreferences pref = getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// The call type is "ONE" in all four widget branches.
				editor.putString("WIDGET_CALL_TYPE_" + appWidgetId, "ONE");
				editor.putString("WIDGET_REGION_" + appWidgetId, region);
				editor.putString("WIDGET_STATION_ID_" + appWidgetId, stationId);
				editor.putString("WIDGET_STATION_ID_SUB_" + appWidgetId, stationIdSub);
				editor.putString("WIDGET_STATION_QR_" + appWidgetId, stationQr);
				editor.putString("WIDGET_STATION_NAME_" + appWidgetId, stationName);
				editor.putString("WIDGET_STATION_AREA_" + appWidgetId, stationArea);
				editor.putString("WIDGET_STATION_TYPE_" + appWidgetId, stationType);
				editor.putString("WIDGET_STATION_TEMP_" + appWidgetId, stationTemp);
				editor.putString("WIDGET_STATION_ORD_" + appWidgetId, TextUtils.isEmpty(item.getStationOrder()) ? "" : item.getStationOrder());
				editor.putString("WIDGET_ROUTE_TYPE_" + appWidgetId, TextUtils.isEmpty(item.getRouteType()) ? "" : item.getRouteType());
				editor.putString("WIDGET_ROUTE_ID_" + appWidgetId, TextUtils.isEmpty(item.getRouteId()) ? "" : item.getRouteId());
				editor.putString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, TextUtils.isEmpty(item.getRouteIdSub()) ? "" : item.getRouteIdSub());
				editor.putString("WIDGET_ROUTE_NUMBER_" + appWidgetId, TextUtils.isEmpty(item.getRouteNumber()) ? "" : item.getRouteNumber());
				editor.putString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, TextUtils.isEmpty(item.getRouteNumberSub()) ? "" : item.getRouteNumberSub());
				editor.putString("WIDGET_ROUTE_CLASS_" + appWidgetId, TextUtils.isEmpty(item.getRouteClass()) ? "" : item.getRouteClass());
				editor.putString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, TextUtils.isEmpty(item.getRouteDirection()) ? "" : item.getRouteDirection());
				editor.putString("WIDGET_ROUTE_AREA_" + appWidgetId, TextUtils.isEmpty(item.getRouteArea()) ? "" : item.getRouteArea());
				editor.putString("WIDGET_ROUTE_TEMP_" + appWidgetId, TextUtils.isEmpty(item.getRouteTemp()) ? "" : item.getRouteTemp());
				// commit() writes synchronously, so the values are on disk before the color screen
				// starts and before any reload broadcast from the widget reads them.
				editor.commit();

				// Return Appwidget Result OK
				Intent resultIntent = new Intent();
				// The host adds the widget only when the configuration activity returns RESULT_OK
				// with the widget id.
				resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultIntent);

				// Hands the same widget id to the color screen, then finishes this one so Back
				// does not return to the search.
				Intent colorSetting = new Intent(WidgetStationSetting.this, WidgetStationSettingColor.class);
				colorSetting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				startActivity(colorSetting);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		routeEmptyView = (TextView) findViewById(R.id.emptyRoute);
		routeListView.setEmptyView(routeEmptyView);
		routeListView.setDrawingListUnderStickyHeader(true);
		routeListView.setAreHeadersSticky(true);

		// Closes the keyboard whenever the route list's scroll state changes.
		routeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// 키보드가 있을때 스크롤시 닫기
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(absListView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i2, int i3) {

			}
		});

		// The route adapter starts bound to the current, empty routeList; later results arrive
		// through updateArrayListUp in the Handler.
		routeAdapter = new StationRealAdapter(WidgetStationSetting.this, routeList);
		routeListView.setAdapter(routeAdapter);

		// Sends one screen-view hit each time the activity is created.
		Tracker tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("WidgetStationSetting");
		tracker.enableAdvertisingIdCollection(true);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The ad manager is created here and gets onResume, onPause and onDestroy from the
		// matching lifecycle methods below.
		adManager = new AdlibManager(CommonUtil.getAdlibManagerKey(WidgetStationSetting.this));
		adManager.onCreate(this);
		setAdsContainer(R.id.ads);
		adManager.setAdsHandler(new AdsHandler(this));

	}

	/**
	 * Static and holding only a WeakReference, so a queued ad message does not keep the finished
	 * activity alive.
	 */
	static class AdsHandler extends Handler {
		private final WeakReference<WidgetStationSetting> activityRef;

		AdsHandler(WidgetStationSetting activity) {
			activityRef = new WeakReference<WidgetStationSetting>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				String str;
				// Code 1 is a received ad and -1 a failed one; both only log the text in msg.obj,
				// and any other code is ignored.
				switch (msg.what) {
					// ad received
					case 1:
						str = "onReceivedAd:" + (String) msg.obj;
						AppLog.i(TAG, "WidgetStationSetting.java adadad " + str);
						break;

					// ad failed
					case -1:
						str = "onFailedAd:" + (String) msg.obj;
						AppLog.i(TAG, "WidgetStationSetting.java adadad " + str);
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search item is expanded and de-iconified right away so the field is open and ready
		// for input when the screen appears.
		getMenuInflater().inflate(R.menu.schedule_dialog_list, menu);

		menu.findItem(R.id.ic_action_search).expandActionView();
		searchView = (SearchView) menu.findItem(R.id.ic_action_search).getActionView();
		searchView.setQueryHint(getString(R.string.msg_station_check));
		searchView.setOnQueryTextListener(queryListener);
		searchView.setIconified(false);
		searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.textfield_searchview_holo_light);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Interrupts any live thread. Each message field is reset first, so an interrupt case
		// handled afterwards shows the no-data text instead of a stale timeout or cancel text.
		super.onDestroy();
		adManager.onDestroy(this);
		AppLog.i(TAG, "onDestroy");


		if (stationListThread != null && stationListThread.isAlive()) {
			AppLog.i(TAG, "_stationThread not null");
			stationListMessage = "";
			stationListThread.interrupt();
		}

		if (stationNameThread != null && stationNameThread.isAlive()) {
			AppLog.i(TAG, "_stationNameThread not null");
			stationNameMessage = "";
			stationNameThread.interrupt();
		}
		if (searchIdThread != null && searchIdThread.isAlive()) {
			AppLog.i(TAG, "_searchStationIdThread not null");
			searchIdMessage = "";
			searchIdThread.interrupt();
		}
		if (stationRealThread != null && stationRealThread.isAlive()) {
			AppLog.i(TAG, " _stationRealThread not null");
			realStationMessage = "";
			stationRealThread.interrupt();
		}

	}

	// 0: search by station name, 1: search by station number
	int searchType = 0;

	/**
	 * 액션버튼 클릭 이벤트 콜백 메소드
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search-type item clears the query and toggles searchType between 0 and 1, swapping
		// the icon, hint and keyboard type; selecting it again swaps back.
		switch (item.getItemId()) {
			case android.R.id.home:
				AppLog.i(TAG, "home");
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;
			case R.id.ic_action_search:
				AppLog.i(TAG, "action_map");
				break;
			case R.id.menu_station_search_type:
				AppLog.i(TAG, "menu_station_search_type");
				searchView.setQuery("", false);
				if (searchType == 0) {
					item.setIcon(R.drawable.ic_custom_action_number);
					searchView.setQueryHint(getString(R.string.msg_stationNumber_check));
					searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
					searchType = 1;
				} else {
					item.setIcon(R.drawable.ic_custom_action_hangul);
					searchView.setQueryHint(getString(R.string.msg_stationName_check));
					searchView.setInputType(InputType.TYPE_CLASS_TEXT);
					searchType = 0;
			    }
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Leaving the foreground stops every running thread the same way onDestroy does, resetting
		// each message field before the interrupt.
		super.onPause();
		AppLog.i(TAG, "onPause");
		adManager.onPause(this);


		if (stationListThread != null && stationListThread.isAlive()) {
			AppLog.i(TAG, "_stationThread not null");
			stationListMessage = "";
			stationListThread.interrupt();
		}

		if (stationNameThread != null && stationNameThread.isAlive()) {
			AppLog.i(TAG, "_stationNameThread not null");
			stationNameMessage = "";
			stationNameThread.interrupt();
		}
		if (searchIdThread != null && searchIdThread.isAlive()) {
			AppLog.i(TAG, "_searchStationIdThread not null");
			searchIdMessage = "";
			searchIdThread.interrupt();
		}

		if (stationRealThread != null && stationRealThread.isAlive()) {
			AppLog.i(TAG, " _stationRealThread not null");
			realStationMessage = "";
			stationRealThread.interrupt();
		}
	}

	@Override
	protected void onResume() {
		// Resumes the ad manager paused in onPause.
		super.onResume();
		AppLog.i(TAG, "onResume");
		adManager.onResume(this);
	}

	@Override
	protected void onStart() {
		// reportActivityStart and reportActivityStop bracket the visible period of the activity
		// for Google Analytics.
		super.onStart();
		//GA Start 부분과 시작 Activity명만 변경
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Assigned in onCreate and used by every lifecycle method after it.
	 */
	private AdlibManager adManager;

	/**
	 * Sets the layout container the ad manager shows ads in; onCreate passes R.id.ads.
	 */
	public void setAdsContainer(int containerId) {
		adManager.setAdsContainer(containerId);
	}

	 /*****************************************************************************************
     * @description Message Handler Callback Class
     * @detail
     */
	class ResultCallback implements Handler.Callback {
		/**
		 * The codes follow one scheme per thread, with base N equal to 50, 20, 30 or 10: N is
		 * success, N*10 is interrupted or a handled network or API error, N*100 is any other
		 * exception, and N*1000 is the delayed timeout. Returning true marks every message as
		 * handled, so Handler.handleMessage is not called.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// station list loaded
				case 50:
					AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");
					// Removing the pending timeout keeps a late 50000 from interrupting a thread
					// that already reported success.
					handler.removeMessages(50000);
					stationAdapter.updateArrayList(stationList);
					// An empty result is shown as the no-data text through the empty view.
					if (stationList.size() <= 0) {
						stationEmptyView.setText(R.string.msg_no_data);

					}

					break;
				// station list interrupted
				case 500:
					AppLog.i(TAG, "InterruptedException cancel timeout");
					// An empty list plus either the stored reason or the no-data text; the reason
					// is set by the timeout case 50000.
					stationList.clear();
					stationAdapter.updateArrayList(stationList);
					if (TextUtils.isEmpty(stationListMessage)) {
						stationEmptyView.setText(R.string.msg_no_data);
					} else {
						stationEmptyView.setText(stationListMessage);
					}
					break;
				// station list failed
				case 5000:
					AppLog.i(TAG, "Exception error ");
					// Interrupts the failed thread if it is still running, then clears the list
					// and shows the error toast and text.
					if (stationListThread != null && stationListThread.isAlive()) {
						stationListThread.interrupt();
					}
					stationList.clear();
					stationAdapter.updateArrayList(stationList);

					if (mToast == null) {
						mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
					stationEmptyView.setText(R.string.msg_error);
					break;
				// station list timeout
				case 50000:
					// Acts only while the thread is still alive. It stores the timeout text first,
					// so case 500 can show it once the thread reports.
					AppLog.i(TAG, "timeout timeouttimeouttimeout");
					if (stationListThread != null && stationListThread.isAlive()) {
						stationListMessage = getString(R.string.msg_timeout);
						stationListThread.interrupt();
					}
					break;
				// station name loaded
				case 20:
					AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(20000);
					stationAdapter.updateArrayList(stationList);
					if (stationList.size() <= 0) {
						stationEmptyView.setText(R.string.msg_no_data);
					}
					break;
				// station name failed
				case 2000:
					AppLog.i(TAG, "Exception error ");
					if (stationNameThread != null && stationNameThread.isAlive()) {
						stationNameThread.interrupt();
					}
					stationList.clear();
					stationAdapter.updateArrayList(stationList);
					if (mToast == null) {
						mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
					stationEmptyView.setText(R.string.msg_error);
					break;
				// station name timeout
				case 20000:
					AppLog.i(TAG, "timeout timeouttimeouttimeout");
					if (stationNameThread != null && stationNameThread.isAlive()) {
						stationNameMessage = getString(R.string.msg_timeout);
						stationNameThread.interrupt();
					}
					break;
				// station name interrupted
				case 200:
					AppLog.i(TAG, "InterruptedException cancel timeout");
					// Same handling as case 500, for the name search.
					stationList.clear();
					stationAdapter.updateArrayList(stationList);
					if (TextUtils.isEmpty(stationNameMessage)) {
						stationEmptyView.setText(R.string.msg_no_data);
					} else {
						stationEmptyView.setText(stationNameMessage);
					}
					break;
				// station number loaded
				case 30:
					AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(30000);
					stationAdapter.updateArrayList(stationList);
					if (stationList.size() <= 0) {
						stationEmptyView.setText(R.string.msg_no_data);
					}
					break;
				// station number failed
				case 3000:
					AppLog.i(TAG, "Exception error ");
					if (searchIdThread != null & searchIdThread.isAlive()) {
						searchIdThread.interrupt();
					}
					stationList.clear();
					stationAdapter.updateArrayList(stationList);
					if (mToast == null) {
						mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
					stationEmptyView.setText(R.string.msg_error);
					break;
				// station number timeout
				case 30000:
					AppLog.i(TAG, "timeout timeouttimeouttimeout");
					if (searchIdThread != null & searchIdThread.isAlive()) {
						searchIdMessage = getString(R.string.msg_timeout);
						searchIdThread.interrupt();
					}
					break;
				// station number interrupted
				case 300:
					AppLog.i(TAG, "InterruptedException cancel timeout");
					stationList.clear();
					stationAdapter.updateArrayList(stationList);
					if (TextUtils.isEmpty(searchIdMessage)) {
						stationEmptyView.setText(R.string.msg_no_data);
					} else {
						stationEmptyView.setText(searchIdMessage);
					}
					break;

				// real-time arrivals loaded
				case 10:
					AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");
					// The dialog was shown by the runnable posted at the start of
					// RealStationThread, so it is dismissed before the routes are shown.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					handler.removeMessages(10000);
					// The route list uses updateArrayListUp in every route case, while the station
					// list uses updateArrayList.
					routeAdapter.updateArrayListUp(routeList);
					// The keyboard is hidden only when routes were found, leaving it up for
					// another search when the station has none; the try absorbs the null-focus
					// case in hideKeyboard.
					if (routeList.size() > 0) {
						try {
							hideKeyboard();
						} catch (Exception e) {

						}
					} else {
						routeEmptyView.setText(R.string.msg_no_data);
					}

					break;
				// real-time arrivals failed
				case 1000:
					AppLog.i(TAG, "Exception error ");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Interrupts the live thread if still running, then clears the routes and
					// shows the error.
					if (stationRealThread != null && stationRealThread.isAlive()) {
						stationRealThread.interrupt();
					}
					routeList.clear();
					routeAdapter.updateArrayListUp(routeList);

					if (mToast == null) {
						mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
					routeEmptyView.setText(R.string.msg_error);
					break;
				// real-time arrivals timeout
				case 10000:
					AppLog.i(TAG, "timeout timeouttimeouttimeout");
					// Stores the timeout text for case 100 before interrupting, and only if the
					// live lookup is still running.
					if (stationRealThread != null && stationRealThread.isAlive()) {
						realStationMessage = getString(R.string.msg_timeout);
						stationRealThread.interrupt();
					}
					break;
				// real-time arrivals interrupted or rejected
				case 100:
					AppLog.i(TAG, "InterruptedException cancel timeout");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					routeList.clear();
					routeAdapter.updateArrayListUp(routeList);
					// Shows the stored reason (network, API error, cancel or timeout) when there
					// is one, otherwise the no-data text, over the now empty route list.
					if (TextUtils.isEmpty(realStationMessage)) {
						routeEmptyView.setText(R.string.msg_no_data);
					} else {
						routeEmptyView.setText(realStationMessage);
					}
					break;
			}
			return true;
		}
	}

}
