/*
 * Shows bus stops on a Google map in one of three modes, chosen in initGoogleMap from the
 * launching intent's CALL_TYPE extra: a whole route ("ROUTE"), a line from a start point to one
 * stop ("ALIGHT"), or one stop with the stops around it. Lookups run on worker threads
 * (LineSearchThread, AroundStationThread, MapClickSearchThread) that replace the shared results
 * list and then post a numeric code to handler, whose MessageCallback draws markers, polylines and
 * radius circles on the main thread. Each worker also schedules a timeout message that interrupts
 * it and sets an error string for the error codes to show. Marker titles carry a stop's fields as
 * comma-separated text, which StationInfoAdapter and onInfoWindowClick split apart again.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crash.FirebaseCrash;
import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.AdlibIconAd;
import com.mocoplex.adlib.AdlibManager;

import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

import kr.co.gapping.GappingAdListener;
import kr.co.gapping.GappingConstans;

/**
 * Google Map View를 보여주는 Activity
 */

public class GoogleMapView extends AppCompatActivity implements
		GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
	
	/**
	 * Log tag; it is static, so the static AdHandler can use it as well.
	 */
	public static String TAG = "GoogleMapView";

    /**
     * Null until onMapReady assigns it, and nulled again in onDestroy, so menu handlers check it
     * before use.
     */
    GoogleMap googleMap;													// 구글맵
    /**
     * Position of the most recently placed marker; drawRoute and message 30 center the camera on
     * it when fitting bounds fails.
     */
    LatLng currentLatLng;
    CameraPosition cameraPosition;

	private AdlibManager adlibManager;
	private AdlibIconAd adlibIconAd;
	MapClickSearchThread mapClickThread;			// 맵 클릭시 주변 정류장 정보 조회 스레드
	AroundStationThread stationThread;			// 외부에서 호출한 주변 정류장 정보 조회 스레드
	LineSearchThread lineThread;					// 선택한 경로의 정류장 정보 조회 스레드
	/**
	 * Default center used when the intent gives no coordinates; initGoogleMap may overwrite it.
	 * StationInfoAdapter prints it for the "00000" my-location marker, and message 20 centers and
	 * draws circles on it.
	 */
	double startLat = 37.636003, startLng = 127.216528;

	final int TYPE_ROUTE = 1;
	final int TYPE_ALIGHT = 2;
	final int TYPE_STATION = 3;
	final int TYPE_AROUND = 4;

	/**
	 * A single static toast that is reused by calling setText, so a new message replaces the one
	 * on screen instead of queuing behind it.
	 */
	public static Toast mToast = null;
	/**
	 * Created only inside LineSearchThread's posted runnable. Messages 30, 300 and 3000 dismiss
	 * it, and they are sent only by that thread.
	 */
	ProgressDialog progressDialog;

	/**
	 * Fields of the selected stop, read from the intent. They make up the title of the
	 * selected-stop marker in drawRoute and message 20. In ROUTE mode REGION stays "", because
	 * that branch reads into a local variable.
	 */
	String REGION = "", STATION_ID = "", STATION_ID_SUB = "", STATION_QR = "";
	String STATION_NAME = "", STATION_AREA = "", STATION_TYPE = "", STATION_TEMP = "";
	/**
	 * Shared between worker threads and the main thread. Workers assign a new list and the handler
	 * cases read it; the error cases clear it.
	 */
	ArrayList<BaseVo> results = new ArrayList<BaseVo>();					// 정류장 정보 저장 리스트
	/**
	 * Mode chosen from the intent. When it is "ROUTE" or "ALIGHT", map clicks are ignored so the
	 * drawn line stays on the map.
	 */
	String CALL_TYPE = "";
	/**
	 * Search radius in meters, read from preferences. Message 10 and message 20 draw one circle
	 * per 100 m step up to this value.
	 */
	int RADIUS = 500;
	/**
	 * Center of the last map-click search. MapClickSearchThread's constructor sets it, and message
	 * 10 draws the radius circles around it.
	 */
	LatLng searchLatLng = null;
	/**
	 * Texts shown by error messages 100, 200 and 300. An empty string means the interruption shows
	 * no toast, so onPause and onDestroy clear them before interrupting a worker.
	 */
	String mapClickError = "", aroundError = "", lineError = "";
	/**
	 * Built on the main thread, so every posted code is handled there by MessageCallback. The
	 * callback always returns true, so Handler.handleMessage is never reached.
	 */
	Handler handler = new Handler(new MessageCallback());

	/**
	 * Sets up the toolbar, the search radius, the asynchronous map load, analytics and ads.
	 * Drawing waits for onMapReady, which leads through startGoogleMap to initGoogleMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.i(TAG, "GoogleMapView_onCreate");
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map_view);	// 구글맵을 보여줄 레이아웃

		// Creates the shared toast early so later code normally reaches the setText path. The null
		// checks elsewhere still cover the case where it is unset.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// 속성파일에서 주변 검색 범위를 조회한다.
		SharedPreferences pref = getSharedPreferences("pref",
				Activity.MODE_PRIVATE);
		// Falls back to 500 m when the "RADIUS" preference is absent.
		RADIUS = pref.getInt("RADIUS", 500);

		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later through onMapReady. Until then googleMap is null.
		fragment.getMapAsync(this);

		AppLog.i(TAG, "2222222222222222  : " +STATION_NAME+" : "+ STATION_QR+" : "+startLat+" : "+startLng+" : "+STATION_ID );

		// Obtain the shared Tracker instance.
		Tracker t = ((GoogleAnalyticsApp) GoogleMapView.this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		t.setScreenName("GoogleMapView");
		t.enableAdvertisingIdCollection(true);
		HitBuilders.ScreenViewBuilder contentViewBuilder = new HitBuilders.ScreenViewBuilder();
		t.send(contentViewBuilder.build());
		
		// The banner manager is created, given the ads container and a handler before ads run;
		// onResume, onPause and onDestroy forward the lifecycle to it.
		adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(GoogleMapView.this));
		adlibManager.onCreate(GoogleMapView.this);
		setAdsContainer(R.id.ads);
		adlibManager.setAdsHandler(new AdHandler(this));
		adlibManager.setAdlibTestMode(false);

		// The floating icon ad is created only when MainActivity's flag is set. Otherwise
		// adlibIconAd stays null, which is why each lifecycle method checks it.
		if(MainActivity.LOADFULL_INTERSTITIAL_AD) {
			adlibIconAd = new AdlibIconAd(GoogleMapView.this, CommonUtil.getAdlibManagerKey(GoogleMapView.this));
			adlibIconAd.setTestMode(false);
			adlibIconAd.setAlign(GappingConstans.FloatingAlign.LEFT);
			adlibIconAd.setAdListener(new GappingAdListener() {
				@Override
				public void onReceiveAd() {
					AppLog.i(TAG, "GoogleMapView.java | onReceiveAd (line 1966) | 아이콘 광고 가져옴. onReceiveAd");
				}

				@Override
				public void onFailedToReceiveAd(AdError adError) {
					AppLog.i(TAG, "GoogleMapView.java | onFailedToReceiveAd (line 1972) | 아이콘 광고 못 가져옴. onFailedToReceiveAd "+adError.getErrorMessage());
				}

				@Override
				public void onReceivedInteraction(String s) {
					AppLog.i(TAG, "GoogleMapView.java | onReceivedInteraction (line 2001) | ");
				}

				@Override
				public void onReceiveEvent(GappingConstans.AdEvent adEvent) {
					AppLog.i(TAG, "GoogleMapView.java | onReceiveEvent (line 2011) | ");
				}

				@Override
				public void onChangeStatus(GappingConstans.AdStatus adStatus) {
					AppLog.i(TAG, "GoogleMapView.java | onChangeStatus (line 2006) | ");
				}
			});

			adlibIconAd.loadAd();
		}
	}

	/**
	 * Reloads the icon ad after a configuration change; the activity itself is not recreated here.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		AppLog.i(TAG, "GoogleMapView.java | onConfigurationChanged (line 347) | " );

		if (adlibIconAd != null) {
			adlibIconAd.reloadAd();
		}

		super.onConfigurationChanged(config);
	}

	// 액션버튼 메뉴
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.google_map_view, menu);
		return true;
	}

	// 액션버튼 클릭
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppLog.i(TAG, "item.getItemId() " + item.getItemId());
		// The home arrow closes the screen with a slide animation. The map-type items change the
		// layer only once the map exists, since it loads asynchronously.
		switch (item.getItemId()) {
		case android.R.id.home:
			AppLog.i(TAG, "home");
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;

		case R.id.map_normal:
			if (googleMap != null) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			break;
		case R.id.map_geo:
			if (googleMap != null) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
			break;
		case R.id.map_hybrid:
			if (googleMap != null) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			break;
		case R.id.map_terrain:
			if (googleMap != null) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}
			break;
		case R.id.map_none:
			if (googleMap != null) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
			}
			break;	
	
		}

        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	
	/**
	 * Resumes the banner and icon ads. The map null check here only logs.
	 */
	@Override
	protected void onResume() {
		AppLog.i(TAG, "GoogleMapView_onResume");
		super.onResume();
		adlibManager.onResume(GoogleMapView.this);

		if (adlibIconAd != null) {
			adlibIconAd.resumeAd();
		}
		
		if (googleMap == null) {
			AppLog.i(TAG, "GoogleMapView_onResume _googleMap null");
		} else {
			AppLog.i(TAG, "GoogleMapView_onResume _googleMap not null");
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppLog.i(TAG, "GoogleMapView_onPause");
		adlibManager.onPause(GoogleMapView.this);
		if(adlibIconAd != null) {
			adlibIconAd.pauseAd();
		}
		
		// The error string is cleared before each interrupt, so the worker's interrupted path
		// posts 100, 200 or 300 without showing a toast when the screen merely pauses.
		if (mapClickThread != null && mapClickThread.isAlive()) {
			mapClickError = "";
			mapClickThread.interrupt();
		}
		if (stationThread != null && stationThread.isAlive()) {
			aroundError = "";
			stationThread.interrupt();
		}
		if (lineThread != null && lineThread.isAlive()) {
			lineError = "";
			lineThread.interrupt();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.i(TAG, "GoogleMapView_onDestroy");

		adlibManager.onDestroy(GoogleMapView.this);
		if(adlibIconAd != null) {
			adlibIconAd.destroyAd();
		}
		
		// Drops pending result and timeout messages, so none of them reaches MessageCallback after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if(googleMap != null) {
			googleMap = null;
		}
		// Uses the same silent-interrupt pattern as onPause, for the case where a worker is still
		// running at destruction.
		if (mapClickThread != null && mapClickThread.isAlive()) {
			mapClickError = "";
			mapClickThread.interrupt();
		}
		if (stationThread != null && stationThread.isAlive()) {
			aroundError = "";
			stationThread.interrupt();
		}
		if (lineThread != null && lineThread.isAlive()) {
			lineError = "";
			lineThread.interrupt();
		}
	}
	
	// 기기 자체 버튼 클릭시
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * Returning false keeps the map's default marker click behaviour, which centers the marker and
	 * opens its info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		AppLog.i(TAG, marker.toString());
		return false;
	}
	
	/**
	 * Opens StationReal for the clicked stop. The marker title is split on commas, and positions 0
	 * to 7 become the intent extras; the ninth field, the distance, is not passed.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent intent = new Intent(GoogleMapView.this, StationReal.class);
		try {
			String[] dataList = null;
			String[] data = {"","","","","","","",""};
			// Relies on no field containing a comma, since fields are recovered by position. A
			// title with fewer than eight parts throws here, and the catch shows the generic error
			// toast.
			dataList = marker.getTitle().split(",");

			intent.putExtra("REGION", dataList[0]);
			intent.putExtra("STATION_ID", dataList[1]);
			intent.putExtra("STATION_ID_SUB", dataList[2]);
			intent.putExtra("STATION_QR", dataList[3]);
			intent.putExtra("STATION_NAME", dataList[4]);
			intent.putExtra("STATION_AREA", dataList[5]);
			intent.putExtra("STATION_TYPE", dataList[6]);
			intent.putExtra("STATION_TEMP", dataList[7]);

			// "00000" in the station-id slot marks the my-location marker drawn by drawRoute, so
			// it shows a toast instead of opening a stop screen.
			if("00000".equals(dataList[1])) {
				if(mToast == null) {
					mToast = Toast.makeText(GoogleMapView.this, R.string.msg_curront_location, Toast.LENGTH_SHORT);
				}
				else {
					mToast.setText(R.string.msg_curront_location);
				}
				mToast.show();
			}
			else {
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);	
			}
		} catch (Exception e) {
			// Covers a null title or too few fields.
			e.printStackTrace();
			if(mToast == null) {
				mToast = Toast.makeText(GoogleMapView.this, R.string.msg_error, Toast.LENGTH_SHORT);
			}
			else {
				mToast.setText(R.string.msg_error);
			}
			mToast.show();
		}
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		// Only the around-stops mode reacts to taps. In it the map is cleared and a new search is
		// centered on the tapped point.
		if(googleMap != null && !"ROUTE".equals(CALL_TYPE) && !"ALIGHT".equals(CALL_TYPE)) {
			new MarkerOptions().position(latLng);
			// clear() also removes the previous radius circles, so each search redraws them around
			// the new point.
			googleMap.clear();			
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			callSearchMapClickThread(latLng);
		}
	}
	
	@Override
	public boolean onMyLocationButtonClick() {
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
		// Returning false lets the map's default my-location camera move run as well as the zoom
		// to 16.
		return false;
	}
	
	/**
	 * Callback from getMapAsync. It stores the map and then configures and draws it.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		AppLog.i(TAG, "GoogleMapView.java | onMapReady (line 1233) | abcd");

		this.googleMap = map;
    	startGoogleMap();
	}

	// 구글맵 설정 및 화면 이동 & 고급 기능
	@SuppressWarnings("MissingPermission")
	private void startGoogleMap() {
		// Enables the location layer only when fine or coarse location permission is granted. It
		// then registers this activity for all four listeners and installs the custom info window
		// before drawing by mode.
		AppLog.i(TAG, "GoogleMapView.java | startGoogleMap (line 1242) | abcd");
		try {
			if (googleMap != null) {				
				// Any exception from enabling the location layer is caught here, so the listeners
				// below are still registered.
				try {
                    //noinspection ConstantConditions
                    if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }
                } catch (Exception e) {
					e.printStackTrace();
				}
				
				// 이 리스너를 설정하면, 지도에서 "내 위치" 버튼을 클릭할 때마다 미리 정해진 이벤트가 발생합니다.
				googleMap.setOnMyLocationButtonClickListener(this);
				// Map clicks feed onMapClick, which starts a new around-stops search.
				googleMap.setOnMapClickListener(this);
				googleMap.setOnMarkerClickListener(this);
				googleMap.setOnInfoWindowClickListener(this);				
				
				// 줌 컨트롤과 나침반을 표시합니다.
				UiSettings settings = googleMap.getUiSettings();
				settings.setZoomControlsEnabled(true);
				settings.setCompassEnabled(true);
				// A single adapter instance serves every marker's info window.
				googleMap.setInfoWindowAdapter(new StationInfoAdapter(GoogleMapView.this));
				// Runs only after the map is configured, because every branch it starts draws on
				// googleMap.
				initGoogleMap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 구글맵 초기화
	@SuppressWarnings("MissingPermission")
	private void initGoogleMap() {
		AppLog.i(TAG, "GoogleMapView.java | initGoogleMap (line 1279) | abcd");
		try {
			Intent intent = getIntent();
			// A missing extra gives null, which matches neither "ROUTE" nor "ALIGHT", so it falls
			// to the around-stops branch.
			CALL_TYPE = intent.getStringExtra("CALL_TYPE");
			AppLog.i(TAG, ">>>>>>>>>>>>>sCallType "+CALL_TYPE);
			if ("ROUTE".equals(CALL_TYPE)) {
				
				// 노선에 대한 전체 정류장 조회
				String REGION = intent.getStringExtra("REGION");
				String ROUTE_TYPE = intent.getStringExtra("ROUTE_TYPE");
				String ROUTE_ID = intent.getStringExtra("ROUTE_ID");
				String ROUTE_ID_SUB = intent.getStringExtra("ROUTE_ID_SUB");
				String ROUTE_NUMBER = intent.getStringExtra("ROUTE_NUMBER");
				String ROUTE_NUMBER_SUB = intent.getStringExtra("ROUTE_NUMBER_SUB");
				String ROUTE_CLASS = intent.getStringExtra("ROUTE_CLASS");
				String ROUTE_DIRECTION = intent.getStringExtra("ROUTE_DIRECTION");
				String ROUTE_AREA = intent.getStringExtra("ROUTE_AREA");
				String ROUTE_TEMP = intent.getStringExtra("ROUTE_TEMP");
				
				// The route fields are locals that shadow the activity fields, so only
				// LineSearchThread sees them. startLat and startLng keep their defaults, which
				// message 30 centers on when the route comes back empty.
				callSelectLineThread(REGION, ROUTE_TYPE, ROUTE_ID, ROUTE_ID_SUB, ROUTE_NUMBER, ROUTE_NUMBER_SUB, ROUTE_CLASS, ROUTE_DIRECTION, ROUTE_AREA, ROUTE_TEMP);
				
			} else if ("ALIGHT".equals(CALL_TYPE)) {
				// 하차 모드: 출발 위치와 선택한 정류장을 함께 표시
				REGION = intent.getStringExtra("REGION");
				// ALIGHT mode copies the selected stop into the activity fields, because drawRoute
				// builds its marker title from them.
				STATION_ID = intent.getStringExtra("STATION_ID");
				STATION_ID_SUB = intent.getStringExtra("STATION_ID_SUB");
				STATION_QR = intent.getStringExtra("STATION_QR");
				STATION_NAME = intent.getStringExtra("STATION_NAME");
				STATION_AREA = intent.getStringExtra("STATION_AREA");
				STATION_TYPE = intent.getStringExtra("STATION_TYPE");
				STATION_TEMP = intent.getStringExtra("STATION_TEMP");
				
				// 출발 위치
				startLat = intent.getDoubleExtra("START_LAT_X", startLat);
				// The start point comes from START_LAT_X and START_LONG_Y, falling back to the
				// current defaults.
				startLng = intent.getDoubleExtra("START_LONG_Y", startLng);
				
				// 선택한 정류장의 위치
				double selectLat = intent.getDoubleExtra("LAT_X", startLat);
				// The target falls back to the start point just read. With no LAT_X or LONG_Y the
				// two markers coincide and the line has zero length.
				double selectLng = intent.getDoubleExtra("LONG_Y", startLng);
				AppLog.i(TAG, "start : >>> " + selectLat +":"+selectLng+ "target : >>>> "+startLat + ":" +startLng);
				// Draws on the main thread directly. ALIGHT mode needs no lookup.
				drawRoute(startLat, startLng, selectLat, selectLng);
			} else {
				// 선택한 정류장과 주변 정류장을 지도에 보여줌
				REGION = intent.getStringExtra("REGION");
				STATION_ID = intent.getStringExtra("STATION_ID");
				STATION_ID_SUB = intent.getStringExtra("STATION_ID_SUB");
				STATION_QR = intent.getStringExtra("STATION_QR");
				STATION_NAME = intent.getStringExtra("STATION_NAME");
				STATION_AREA = intent.getStringExtra("STATION_AREA");
				STATION_TYPE = intent.getStringExtra("STATION_TYPE");
				STATION_TEMP = intent.getStringExtra("STATION_TEMP");
				
				// In this mode the selected stop's own position becomes startLat and startLng,
				// which message 20 centers on and marks.
				startLat = intent.getDoubleExtra("LAT_X", startLat);
				startLng = intent.getDoubleExtra("LONG_Y", startLng);

				// The around-stops search result comes back as message 20.
				callSelectStationThread(startLat, startLng);
			}
		} catch(Exception e) {
				
				e.printStackTrace();
		}
	}
	
	/**
	 * 출발지와 도착지의 경로를 그린다.
	 * @param startX 출발지 X좌표
	 * @param startY 출발지 Y좌표
	 * @param destX 선택한 정류장 X좌표
	 * @param destY 선택한 정류장 Y좌표
	 */
	void drawRoute(double startX, double startY, double destX, double destY) {
        // Adds two markers and a red polyline between them, then fits the camera to both. The
        // target stop gets the region icon, and the start gets the default marker with the "00000"
        // title.
        try
        {
            //현재 위치 Marker options 설정            
            PolylineOptions rectOptions = new PolylineOptions(); 
            // Width 3 is in screen pixels.
            rectOptions.color(Color.RED);
            rectOptions.width(3);          
            
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The x/y parameters are used as latitude and longitude in that order.
            currentLatLng = new LatLng(destX, destY);

			// Returns a drawable resource id for the region, which fromResource turns into the
			// marker icon.
			int mDivId = CommonUtil.getRegionMapIcon(REGION);

            // The title packs eight fields plus a trailing distance of 0. Because the last field
            // is non-empty, String.split keeps the empty fields in between, so indexes 0 to 7
            // always exist.
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(mDivId)).position(currentLatLng).title(REGION+","+STATION_ID+","+STATION_ID_SUB+","+STATION_QR+","+STATION_NAME+","+STATION_AREA+","+STATION_TYPE+","+STATION_TEMP+",0"));
            rectOptions.add(currentLatLng);
            builder.include(currentLatLng);

			// currentLatLng ends on the start point, so the fallback camera below centers there.
			currentLatLng = new LatLng(startX, startY);
			// Title "00000,00000,,00000,<my location>,,,,0" sets the region and station-id slots
			// to "00000". The adapter then shows coordinates, and onInfoWindowClick shows a toast
			// instead of opening a stop. Its info window opens immediately.
			googleMap.addMarker(new MarkerOptions().position(currentLatLng).title("00000,00000,,00000,"+getString(R.string.msg_my_location)+",,,,0")).showInfoWindow();
			rectOptions.add(currentLatLng);
			builder.include(currentLatLng);

            // The line has exactly two points, destination then start.
            googleMap.addPolyline(rectOptions);
            
            try {
            	// The builder always holds two points here, so build() does not fail for an empty
            	// set.
            	LatLngBounds bounds = builder.build();
                int padding = 150;
                // Keeps 150 px between the markers and the map edge.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.moveCamera(cameraUpdate);
                googleMap.animateCamera(cameraUpdate);
			}
			catch(Exception e) {
				e.printStackTrace();
				FirebaseCrash.log("283="+e.toString());
				// newLatLngBounds throws if the map has not been laid out yet. In that case it
				// centers on the start point at zoom 11.
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
	            googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
			}
	            	            
           
        }
        catch(Exception e)
        {       	
        	e.printStackTrace();
			FirebaseCrash.log("289="+e.toString());
        	
        }
	}
	
	 /**
     * 주변 정류장 마커 안에 insert할 정류장의 구조를 정의하는 class
     * */
    public class StationInfoAdapter implements GoogleMap.InfoWindowAdapter {
    	/**
    	 * Holds one inflated view that is refilled for each marker rather than inflating a new one
    	 * per call.
    	 */
    	LayoutInflater inflater = null;
    	TextView distanceView, stationNameView, areaView, typeView, qrView, extraView;
    	View view = null;
    	/**
    	 * Inflates the info layout once and caches its text views. distanceView is always hidden
    	 * later, and extraView is never looked up.
    	 */
    	public StationInfoAdapter(Context context) {
    		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		view = inflater.inflate(R.layout.activity_google_map_info_adapter, null);
    		
    		// 정류장 이름
    		stationNameView = (TextView) view.findViewById(R.id.tvStationName);
    		
    		// 관할지역명
    		areaView = (TextView) view.findViewById(R.id.tvStationArea);
    		
    		// 정류장 구분
    		typeView = (TextView) view.findViewById(R.id.tvStationType);
    		
    		// 정류장 QR
    		qrView = (TextView) view.findViewById(R.id.tvStationQr);
    		
    		// 거리 또는 정보
    		distanceView = (TextView) view.findViewById(R.id.tvDistance);  		
    	}
    	
    	@Override
        public View getInfoWindow(Marker arg0) {
    		String[] dataList = null;
    		// The view is reused for every marker, so each call resets every field and visibility
    		// below.
    		view.setEnabled(false);
	    	try {
	    		// Expects the nine-field title format built by drawRoute and MessageCallback. A
	    		// shorter title throws inside the try, and the view is returned with whatever the
	    		// previous marker left in it.
	    		dataList = arg0.getTitle().split(",");
	    		
	    		String region = "", stationName = "", stationQr = "", stationArea = "", stationType = "";
	    		
	    		// An empty region slot is treated like the "00000" my-location code.
	    		String regionCode = TextUtils.isEmpty(dataList[0]) ? "00000" : dataList[0];
	    		region = CommonUtil.getRegionName(regionCode);	    		
	    		
	    		stationName = TextUtils.isEmpty(dataList[4]) ? "" : dataList[4];
	    		stationQr = TextUtils.isEmpty(dataList[3]) ? "" : dataList[3];
	    		// Area and type get bracketed only when present, for example "Jung-gu" becomes "[
	    		// Jung-gu ]". Empty values stay "" and their views are hidden.
	    		stationArea = TextUtils.isEmpty(dataList[5]) ? "" : "[ " + dataList[5] + " ]";
	    		stationType = TextUtils.isEmpty(dataList[6]) ? "" : "[ " + CommonUtil.getStationTypeName(dataList[6]) + " ]";
	    		
	    		
	    		if (TextUtils.isEmpty(stationArea)) {
	    			areaView.setVisibility(View.GONE);
	    		}
	    		else {
	    			areaView.setVisibility(View.VISIBLE);
	    		}
	    		if (TextUtils.isEmpty(stationType)) {
	    			typeView.setVisibility(View.GONE);
	    		}
	    		else {
	    			typeView.setVisibility(View.VISIBLE);
	    		}
	    		
	    		// The my-location marker shows the activity's startLat and startLng, formatted
	    		// with the ".0000" pattern, in place of a QR code.
	    		if("00000".equals(regionCode)) {
	    			stationNameView.setText(stationName);
		    		areaView.setText(stationArea);
		    		typeView.setText(stationType);
	    			// These are the activity's current coordinates, not the marker's own position.
	    			String lat = CommonUtil.decimailDouble(startLat, ".0000");
	    			String lng = CommonUtil.decimailDouble(startLng, ".0000");
	    			qrView.setText("[ "+lat+" / "+lng+" ]");
	    			distanceView.setVisibility(View.GONE);
	    		}
	    		else {
	    			stationNameView.setText(stationName);
		    		areaView.setText(stationArea);
		    		typeView.setText(stationType);
	    			
					// Ordinary stops show the region name directly followed by the QR value inside
					// brackets.
					qrView.setText("[ "+region+stationQr+" ]");
	    			distanceView.setVisibility(View.GONE);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        // Returning the view containing InfoWindow contents
	        return view;
        }

        /**
         * Returning null here is fine because getInfoWindow always returns a view, and the map
         * then uses that as the whole window.
         */
        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }

    }
    
    protected boolean checkFlag(int iCurrentFlag) {
    	return true;
    }
    
    /**
     * Interrupts any earlier map-click search before replacing the reference, so only the newest
     * thread is tracked for timeouts and lifecycle interrupts.
     */
    public void callSearchMapClickThread(LatLng latLng) {
		if (mapClickThread != null && mapClickThread.isAlive()) {
			mapClickThread.interrupt();
		}
		// The constructor also stores latLng into searchLatLng on this main thread, before the
		// worker starts.
		mapClickThread = new MapClickSearchThread(latLng);
		// Daemon threads do not keep the process alive.
		mapClickThread.setDaemon(true);
		mapClickThread.start();
	}
    
    /**
     * Same replace-and-start pattern, for the route lookup. The old thread's reference is dropped
     * after the interrupt.
     */
    public void callSelectLineThread(String REGION, String ROUTE_TYPE, String ROUTE_ID, String ROUTE_ID_SUB, String ROUTE_NUMBER, String ROUTE_NUMBER_SUB, String ROUTE_CLASS, String ROUTE_DIRECTION, String ROUTE_AREA, String ROUTE_TEMP) {
		if (lineThread != null && lineThread.isAlive()) {
			lineThread.interrupt();
		}
		lineThread = new LineSearchThread(REGION, ROUTE_TYPE, ROUTE_ID, ROUTE_ID_SUB, ROUTE_NUMBER, ROUTE_NUMBER_SUB, ROUTE_CLASS, ROUTE_DIRECTION, ROUTE_AREA, ROUTE_TEMP);
		lineThread.setDaemon(true);
		lineThread.start();
	}
    
    /**
     * Same replace-and-start pattern, for the around-stops lookup at the given point.
     */
    public void callSelectStationThread(Double latitude, Double longitude) {
		if (stationThread != null && stationThread.isAlive()) {
			stationThread.interrupt();
		}
		stationThread = new AroundStationThread(latitude, longitude);
		stationThread.setDaemon(true);
		stationThread.start();
	}
    
    /**
     * Must run after adlibManager is created in onCreate.
     */
    public void setAdsContainer(int containerId) {
        adlibManager.setAdsContainer(containerId);
    }
    
    /** 외부 배너 광고시 AdlibManager 핸들러 메세지 수신 **/
	static class AdHandler extends Handler{
		/**
		 * Only a weak reference, so messages queued by the ad manager do not keep a finished
		 * activity in memory.
		 */
		private final WeakReference<GoogleMapView> activityRef;
		
		AdHandler(GoogleMapView activity){
			activityRef = new WeakReference<GoogleMapView>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			try {
				// Each recognised code is only logged. Exceptions are reported to FirebaseCrash
				// instead of being thrown.
				switch(msg.what){
				case 1:
					AppLog.i(TAG, "GoogleMapView.java adadad onReceivedAd:"+(String)msg.obj);
					break;
				case -1:
					AppLog.i(TAG, "GoogleMapView.java adadad onFailedAd:"+(String)msg.obj);
					break;
				case 8527:
					AppLog.i(TAG, "GoogleMapView.java adadad INTERSTITIAL_CLOSED:"+(String)msg.obj);
					break;
				case 8526: 
					AppLog.i(TAG, "GoogleMapView.java adadad INTERSTITIAL_FAILED: 모든 전면광고를 가져오지 못했다. ㅠ.ㅠ ");
					break;
				default:
					break;
				}
			}
			catch(Exception e) {
				FirebaseCrash.report(e);
				FirebaseCrash.log("1283="+e.toString());
			}
		}
	}
	
	/**
	 * Runs on the main thread and handles three families of codes. 10, 20 and 30 draw the
	 * map-click, around-stop and route results. 100/200/300 and 1000/2000/3000 report
	 * interruptions and exceptions for the same three workers. 10000/20000/30000 are the delayed
	 * timeouts.
	 */
	class MessageCallback implements Handler.Callback {
		
		@Override
	    public boolean handleMessage(Message msg) {
			
			switch(msg.what) {
			// Success of a map-click search. It first cancels that search's pending timeout, then
			// adds one region-icon marker per stop.
			case 10: { // 검색 성공 결과 업데이트
				AppLog.i(TAG, "지도 클릭 - 주변 정류장 조회 okOkokOkokOkokOkokOkokOk 11111");
				// Removing 10000 here keeps a late timeout from interrupting or labelling a search
				// that already finished.
				handler.removeMessages(10000);
	            for (int i = 0; i < results.size(); i++) {

	                String region = results.get(i).getRegion();
	                String stationId = results.get(i).getStationId();
	                String stationIdSub = results.get(i).getStationIdSub();
	                String stationQr = results.get(i).getStationQr();
	                String stationName = results.get(i).getStationName();
	                String stationArea = results.get(i).getStationArea();
	                String stationType = results.get(i).getStationType();
	                String stationTemp = results.get(i).getStationTemp();
	                double lat = results.get(i).getLatX();
	                double lng = results.get(i).getLongY();

					// Rounds the stop distance to a whole number for the last title field, so
					// 123.6 becomes 124.
					int dis = Integer.parseInt(String.valueOf(Math.round(results.get(i).getStationDistance())));

	                 try {
						currentLatLng = new LatLng(lat, lng);

						int mDivId = CommonUtil.getRegionMapIcon(region);

						// A failure on one marker is logged, and the loop continues with the next
						// stop.
						googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(mDivId)).position(currentLatLng).title(region+","+stationId+","+stationIdSub+","+stationQr+","+stationName+","+stationArea+","+stationType+","+stationTemp+","+dis));
						
		            } catch (Exception e) {
		            	e.printStackTrace();
						FirebaseCrash.log("753="+e.toString());
					}
	            }
	            
	            try {
            		// searchLatLng is set by MapClickSearchThread's constructor, so it is non-null
            		// for any map-click result.
            		if(searchLatLng != null) {
            			// Integer division sets the ring count. RADIUS 500 gives i = 0 to 5, so
            			// radii 0, 100, …, 500 m. RADIUS 250 gives 0, 100 and 200; the 50 is
            			// dropped. The i = 0 circle has radius 0.
            			for (int i = 0; i <= RADIUS/100; i++) {
            				try {
            					googleMap.addCircle(new CircleOptions()
	                            	.center(new LatLng(searchLatLng.latitude, searchLatLng.longitude))
	                            	.radius(i*100)
	                            	.fillColor(Color.TRANSPARENT)
	                            	.strokeColor(0x4D4B8DF8)
	                            	.strokeWidth(2));
            				}
            				catch(Exception e) {
            					e.printStackTrace();
								FirebaseCrash.log("770="+e.toString());
	            			}
            			}
		            }
	            } catch (Exception e) {
					FirebaseCrash.log("775="+e.toString());
	            }
	            break;
			}	
			
			// Around-stops result for the stop passed in the intent. It cancels timeout 20000,
			// then marks every nearby stop with its region icon.
			case 20: {
				AppLog.i(TAG, "주변정류장 목록에서 정류장 선택한다. okOkokOkokOkokOkokOkokOk 22222222");
				handler.removeMessages(20000);
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (int i = 0; i < results.size(); i++) {
					
					String region = results.get(i).getRegion();
	                String stationId = results.get(i).getStationId();
	                String stationIdSub = results.get(i).getStationIdSub();
	                String stationQr = results.get(i).getStationQr();
	                String stationName = results.get(i).getStationName();
	                String stationArea = results.get(i).getStationArea();
	                String stationType = results.get(i).getStationType();
	                String stationTemp = results.get(i).getStationTemp();
	                double lat = results.get(i).getLatX();
	                double lng = results.get(i).getLongY();

					int dis = Integer.parseInt(String.valueOf(Math.round(results.get(i).getStationDistance())));

	                 try {
						currentLatLng = new LatLng(lat, lng);
						builder.include(currentLatLng);

						int mDivId = CommonUtil.getRegionMapIcon(region);

						googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(mDivId)).position(currentLatLng).title(region+","+stationId+","+stationIdSub+","+stationQr+","+stationName+","+stationArea+","+stationType+","+stationTemp+","+dis));
						
		            } catch (Exception e) {
		            	e.printStackTrace();
						FirebaseCrash.log("856="+e.toString());
					}
				}
				
	            try {
	            	// The selected stop sits at startLat/startLng. It gets the default marker with
	            	// distance 0 and an open info window, and the camera centers on it at zoom 16.
	            	LatLng latLng = new LatLng(startLat, startLng);
	            	googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));	            
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
                    googleMap.addMarker(new MarkerOptions().position(latLng).title(REGION+","+STATION_ID+","+STATION_ID_SUB+","+STATION_QR+","+STATION_NAME+","+STATION_AREA+","+STATION_TYPE+","+STATION_TEMP+","+0)).showInfoWindow();
	            } catch (Exception e) {
	            	e.printStackTrace();
					FirebaseCrash.log("885="+e.toString());
	            }
	            
	            try {
            		// Same ring rule as message 10, but centered on the selected stop.
            		for (int i = 0; i <= RADIUS/100; i++) {
            			googleMap.addCircle(new CircleOptions()
	                            .center(new LatLng(startLat, startLng))
	                            .radius(i*100)
	                            .fillColor(Color.TRANSPARENT)
	                            .strokeColor(0x4D4B8DF8)
	                            .strokeWidth(2));	            			
		            }
	            } catch (Exception e) {
	            	// 반경 원을 그리지 못하면 무시한다.
	            }
	            break;
			}	
			
			// Route lookup finished. The progress dialog from LineSearchThread's post is
			// dismissed; it already exists, because that runnable was queued on this handler
			// before this message.
			case 30: {
				AppLog.i(TAG, "전체 경로 조회 okOkokOkokOkokOkokOkokOk 3333333333");
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				handler.removeMessages(30000);
				// Stops here if onDestroy has already nulled the map.
				if(googleMap == null) {
					break;
				}
				PolylineOptions rectOptions = new PolylineOptions(); 
	            rectOptions.color(Color.BLUE);
	            rectOptions.width(3);
	            
	            // An empty route centers on startLat/startLng, the defaults in ROUTE mode, at zoom
	            // 18, and shows the no-route toast.
	            if(results.size() == 0) {	
	            	googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(startLat, startLng)));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                    if(mToast == null) {
						mToast = Toast.makeText(GoogleMapView.this, R.string.msg_route_info_no, Toast.LENGTH_SHORT);
					}
					else {
						mToast.setText(R.string.msg_route_info_no);
					}
					mToast.show();
	            }
	            else {	  
	            	LatLngBounds.Builder builder = new LatLngBounds.Builder();
    				for (int i = 0; i < results.size(); i++) {
    					
    					// Empty or null fields become "", so the title never contains the text
    					// "null".
    					String region = TextUtils.isEmpty(results.get(i).getRegion()) ? "" : results.get(i).getRegion();
    	                String stationId = TextUtils.isEmpty(results.get(i).getStationId()) ? "" : results.get(i).getStationId();
    	                String stationIdSub = TextUtils.isEmpty(results.get(i).getStationIdSub()) ? "" : results.get(i).getStationIdSub();
    	                String stationQr = TextUtils.isEmpty(results.get(i).getStationQr()) ? "" : results.get(i).getStationQr();
    	                String stationName = TextUtils.isEmpty(results.get(i).getStationName()) ? "" : results.get(i).getStationName();
    	                String stationArea = TextUtils.isEmpty(results.get(i).getStationArea()) ? "" : results.get(i).getStationArea();
    	                String stationType = TextUtils.isEmpty(results.get(i).getStationType()) ? "" : results.get(i).getStationType();
    	                String stationTemp = TextUtils.isEmpty(results.get(i).getStationTemp()) ? "" : results.get(i).getStationTemp();
    	                double lat = results.get(i).getLatX();
    	                double lng = results.get(i).getLongY();
    	                
    					int dis = Integer.parseInt(String.valueOf(Math.round(results.get(i).getStationDistance())));
    					
    	                 try {
    						currentLatLng = new LatLng(lat, lng);
    						builder.include(currentLatLng);

							int mDivId = CommonUtil.getRegionMapIcon(region);
    						
    						googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(mDivId)).position(currentLatLng).title(region+","+stationId+","+stationIdSub+","+stationQr+","+stationName+","+stationArea+","+stationType+","+stationTemp+","+dis));
    						// Stops are joined by a blue line in the order the parser returned
    						// them.
    						rectOptions.add(currentLatLng);
    		            } catch (Exception e) {
    		            	e.printStackTrace();
    					}
    				}
	            	
	            	try {
		            	googleMap.addPolyline(rectOptions);
		            	
		            	// If every marker add failed, the builder is empty. build() then throws,
		            	// and the catch falls back to the last position.
		            	LatLngBounds bounds = builder.build();
		                int padding = 50;
		                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		                googleMap.moveCamera(cameraUpdate);
		                googleMap.animateCamera(cameraUpdate);
					}
					catch(Exception e) {
						e.printStackTrace();
						// Also covers the map not yet being laid out. It centers on the last stop
						// added at zoom 11.
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
			            googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
					}		            	
	            }
	            break;
			}
			
			// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 네트워크 에러
			case 100: {
				// Interrupted map-click search. The toast appears only if mapClickError was set:
				// "" after onPause, the timeout text, or the network-check text.
				AppLog.i(TAG, "InterruptedException cancel timeout "+mapClickError);
				results.clear();
				if(!TextUtils.isEmpty(mapClickError)) {	
					if(mToast == null) {
						mToast = Toast.makeText(GoogleMapView.this, mapClickError, Toast.LENGTH_SHORT);
					}
					else {
						mToast.setText(mapClickError);
					}
					mToast.show();
				}
				break;
			}
			
			// Around-stops counterpart of message 100. The text comes from aroundError.
			case 200: {
				AppLog.i(TAG, "InterruptedException cancel timeout");
				results.clear();
				if(!TextUtils.isEmpty(aroundError)) {	
					if(mToast == null) {
						mToast = Toast.makeText(GoogleMapView.this, aroundError, Toast.LENGTH_SHORT);
					}
					else {
						mToast.setText(aroundError);
					}
					mToast.show();
				}
				break;
			}
			
			// Route counterpart. It also dismisses the dialog. lineError may hold the timeout,
			// cancel, network or API message.
			case 300: {
				AppLog.i(TAG, "InterruptedException cancel timeout "+lineError);
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				results.clear();		
				if(!TextUtils.isEmpty(lineError)) {	
					if(mToast == null) {
						mToast = Toast.makeText(GoogleMapView.this, lineError, Toast.LENGTH_SHORT);
					}
					else {
						mToast.setText(lineError);
					}
					mToast.show();
				}	
				break;
			}
			
			// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Exception 에러
			case 1000: {
				// Unexpected exception in the map-click worker. It interrupts the worker if it is
				// still alive, clears results and shows the generic error.
				AppLog.i(TAG, "Exception error ");
				if (mapClickThread != null && mapClickThread.isAlive()) {
					mapClickThread.interrupt();
				}
				results.clear();				
				if(mToast == null) {
					mToast = Toast.makeText(GoogleMapView.this, R.string.msg_error, Toast.LENGTH_SHORT);
				}
				else {
					mToast.setText(R.string.msg_error);
				}
				mToast.show();
				break;
			}
			
			// Same handling for the around-stops worker.
			case 2000: {
				AppLog.i(TAG, "Exception error ");
				if (stationThread != null && stationThread.isAlive()) {
					stationThread.interrupt();
				}
				results.clear();				
				if(mToast == null) {
					mToast = Toast.makeText(GoogleMapView.this, R.string.msg_error, Toast.LENGTH_SHORT);
				}
				else {
					mToast.setText(R.string.msg_error);
				}
				mToast.show();
				break;
			}
			
			// Same handling for the route worker, plus closing its progress dialog.
			case 3000: {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AppLog.i(TAG, "Exception error ");
				if (lineThread != null && lineThread.isAlive()) {
					lineThread.interrupt();
				}
				results.clear();				
				if(mToast == null) {
					mToast = Toast.makeText(GoogleMapView.this, R.string.msg_error, Toast.LENGTH_SHORT);
				}
				else {
					mToast.setText(R.string.msg_error);
				}
				mToast.show();
				break;
			}
			
			// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ timeout
			case 10000: {
				// Fires 5 s after a map-click search starts unless message 10 or the catch blocks
				// removed it first. It acts only if the thread is still running.
				AppLog.i(TAG, "timeout timeouttimeouttimeout3333333");
				// The text is set before the interrupt, so the later message 100 can show it.
				if (mapClickThread != null && mapClickThread.isAlive()) {
					mapClickError = getString(R.string.msg_timeout);
					mapClickThread.interrupt();
				}
				break;
			}
			
			// Timeout for the around-stops worker, with the same order: set the text, then
			// interrupt.
			case 20000: {
				AppLog.i(TAG, "timeout timeouttimeouttimeout3332222222222");
				if (stationThread != null && stationThread.isAlive()) {
					aroundError = getString(R.string.msg_timeout);
					stationThread.interrupt();
				}
				break;
			}
			
			// Timeout for the route worker. The cancel button in its dialog follows the same
			// pattern with a different text.
			case 30000: {
				if (lineThread != null && lineThread.isAlive()) {
					lineError = getString(R.string.msg_timeout);
					lineThread.interrupt();
				}
				break;
			}
			
			default:
				break;
			}
			
			// Every code, known or not, counts as handled.
			return true;
		}
	}
	
	/**
	 * Looks up stops near a tapped point and reports through handler: 10 on success, 100 when
	 * interrupted or the host is unknown, 1000 on any other exception.
	 */
	private class MapClickSearchThread extends Thread {
		
		/**
		 * Sets the activity-wide searchLatLng instead of a thread field, so message 10 can center
		 * its circles there.
		 */
		public MapClickSearchThread(LatLng currentLatLng) {
			searchLatLng = currentLatLng;
		}

		@Override
		public void run() {
			// Resets the error so a text left over from an earlier search is not shown.
			mapClickError = "";
			// Schedules the 5-second timeout that message 10 or the catch blocks cancel.
			handler.sendEmptyMessageDelayed(10000, 5000L);
			// Posts an empty runnable; nothing depends on it running.
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			try {
				// 실행되지 않는 분기: 아래 catch 블록을 유지하기 위한 것
				if (false) {
					throw new InterruptedException();
				}
				if (false) {
					throw new UnknownHostException();
				}
				
				// The around-stops query runs only when MainActivity reports its info store open.
				if(MainActivity.isInfoOpen){
					// The worker swaps in a new list and only then posts message 10, so the main
					// thread reads the list after it is assigned. When MainActivity.isInfoOpen is
					// false, results keeps whatever it held before.
					results = MainActivity.dbInfoHelper.selectMyAround(searchLatLng.latitude, searchLatLng.longitude);
				}
								
				// Success is posted even when the lookup was skipped, so message 10 then draws
				// whatever results already held.
				handler.sendEmptyMessage(10);
				
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				// The error code is posted before the timeout is removed, so a timeout that fires
				// in between finds the thread finishing and only sets the text.
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.i(TAG, "InterruptedException");
				mapClickError = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				// Any other failure, including a null dbInfoHelper or searchLatLng, ends up in
				// message 1000.
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern as MapClickSearchThread for the stop passed in the intent. Its codes are 20,
	 * 200, 2000 and 20000.
	 */
	private class AroundStationThread extends Thread {
		double lat;
		double lng;
		
		/**
		 * Boxed Double arguments are unboxed into primitive fields here.
		 */
		public AroundStationThread(Double latitude, Double longitude) {
			this.lat = latitude;
			this.lng = longitude;
		}

		@Override
		public void run() {
			aroundError = "";
			// Timeout of 5 s, cancelled by message 20 or by the catch blocks.
			handler.sendEmptyMessageDelayed(20000, 5000L);
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			try {
				// 실행되지 않는 분기: 아래 catch 블록을 유지하기 위한 것
				if (false) {
					throw new InterruptedException();
				}
				if (false) {
					throw new UnknownHostException();
				}
				
				// Like the map-click search, it leaves results unchanged when the info store is
				// closed.
				if(MainActivity.isInfoOpen){
					results = MainActivity.dbInfoHelper.selectMyAround(lat, lng);
				}				
								
				// Message 20 then draws the nearby stops plus the selected stop at
				// startLat/startLng.
				handler.sendEmptyMessage(20);
				
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(200);
				handler.removeMessages(20000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.i(TAG, "UnknownHostException");
				aroundError = getString(R.string.msg_network_check);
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
	
	/**
	 * Fetches every stop of one route through BusDataParser, choosing the parser by region code.
	 * It reports 30, 300, 3000 or timeout 30000, and shows a cancellable progress dialog while it
	 * runs.
	 */
	private class LineSearchThread extends Thread {
		String region;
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
		 * The parameter REGION_NAME is stored as routeArea. Only region, routeType, routeId and
		 * routeIdSub are read in run().
		 */
		public LineSearchThread(String REGION, String ROUTE_TYPE,
				String ROUTE_ID, String ROUTE_ID_SUB, String ROUTE_NUMBER,
				String ROUTE_NUMBER_SUB, String ROUTE_CLASS, String ROUTE_DIRECTION,
				String REGION_NAME, String ROUTE_TEMP) {
			this.region = REGION;
			this.routeType = ROUTE_TYPE;
			this.routeId = ROUTE_ID;
			this.routeIdSub = ROUTE_ID_SUB;
			this.routeNumber = ROUTE_NUMBER;
			this.routeNumberSub = ROUTE_NUMBER_SUB;
			this.routeClass = ROUTE_CLASS;
			this.routeDirection = ROUTE_DIRECTION;
			this.routeArea = REGION_NAME;
			this.routeTemp = ROUTE_TEMP;
		}

		@Override
		public void run() {
			lineError = "";
			// The timeout scales with MainActivity.AUTO_RELOAD in seconds minus 10 s. For example,
			// 30 gives 20000 ms. A value of 10 or less gives a zero or negative delay, which
			// Handler treats as immediate.
			handler.sendEmptyMessageDelayed(30000, MainActivity.AUTO_RELOAD*1000 - 10000);
			// The dialog must be built on the main thread, so it is posted to handler. Because it
			// is queued before any result message, the progressDialog field is set before 30, 300
			// or 3000 is handled.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Cancelling is allowed only through the negative button, because
					// setCancelable(false) blocks the back key and outside touches.
					progressDialog = new ProgressDialog(GoogleMapView.this, 5);
			        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			        progressDialog.setCancelable(false);
					progressDialog.setMessage(getString(R.string.msg_map_Line_searching));
					progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel sets the text first and then interrupts, so message 300 shows
							// the cancel message.
							lineError = getString(R.string.msg_cancel);
							if (lineThread != null && lineThread.isAlive()) {
								lineThread.interrupt();
							}							
						}
					});
					progressDialog.show();
				}
			});
			try {
				// 실행되지 않는 분기: 아래 catch 블록을 유지하기 위한 것
				if (false) {
					throw new InterruptedException();
				}
				
				// Switching on a null region throws NullPointerException, which the last catch
				// turns into message 3000.
				switch(region) {
					case "001":
						// 서울 API
						if("2".equals(routeType)) {
							// For region "001", route type "2" uses the mobile parser and every
							// other type uses the API parser.
							results = BusDataParser.seoulGoogleMapViewMobile(routeId, routeIdSub);
						}
						else {
							results = BusDataParser.seoulGoogleMapViewApi(routeId, routeIdSub, routeType);
						}
						break;
					case "002":
						// "002" and "003" each map to their own homepage parser.
						results = BusDataParser.gyeonggiGoogleMapViewHomepage(routeId, routeIdSub, routeType);
						break;
					case "003":
						results = BusDataParser.incheonGoogleMapViewHomepage(routeId, routeIdSub, routeType);
						break;
					default:
						// Any other region code, including "", goes to this parser.
						results = BusDataParser.nyjGoogleMapView(routeId, routeIdSub, routeType);
						break;
				}
								
				// Posted even for an empty list. Message 30 then shows the no-route toast.
				handler.sendEmptyMessage(30);
				
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(300);
				handler.removeMessages(30000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.i(TAG, "UnknownHostException");
				lineError = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(300);
				handler.removeMessages(30000);
				e.printStackTrace();
			} catch (ApiException e) {
	            // An ApiException's message is translated through ApiErrorMessages. The same text
	            // is logged and then shown by message 300.
	            AppLog.i(TAG, "AAA "+ApiErrorMessages.getErrorMessage(e.getMessage()));
	            lineError = ApiErrorMessages.getErrorMessage(e.getMessage());
	            handler.sendEmptyMessage(300);
				handler.removeMessages(30000);
	        }
			catch (Exception e) {
				AppLog.i(TAG, "Exception");
				// Any other failure shows the generic error through message 3000.
				handler.sendEmptyMessage(3000);
				handler.removeMessages(30000);
				e.printStackTrace();
			}
		}
	}
	
}
