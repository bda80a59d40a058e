/*
 * Shows live arrival information for one route at one stop: the two next buses go into two rows of
 * text views, and taps open related screens. The station and route fields are copied from the host
 * activity's BaseVo in onCreateView. onResume starts a Timer that keeps launching
 * RouteRealTimeThread. That thread calls the region-specific BusDataParser method, replaces
 * _arrayList and reports back to the main thread through handler with a message code.
 * MessageHandler turns those codes into row text, colours and toasts. onPause and onDestroy cancel
 * the timer and interrupt the running fetch.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingScrollView;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Listens for its own swipe-to-refresh gesture and for clicks on the two header blocks, the two
 * arrival rows and the refresh button; onCreateView registers it for all of them.
 */
public class StationRealOnlyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	public static String TAG = "StationRealOnly";
	/**
	 * Static, so one toast is shared across instances; each message path either creates it or
	 * replaces its text, so repeated taps update one toast instead of queueing new ones.
	 */
	public static Toast mToast = null;

	/**
	 * Replaced whole by each fetch, on the worker thread; only element 0 is read, holding both the
	 * first and the second bus for the route.
	 */
	private ArrayList<BaseVo> _arrayList = new ArrayList<BaseVo>();
	
	/**
	 * Row 1 (tvInfo11 to tvInfo15) describes the first bus and row 2 (tvInfo21 to tvInfo25) the
	 * second; the handler writes positions 2 to 5 of each row.
	 */
	TextView tvInfo11;
	TextView tvInfo12;
	TextView tvInfo13;
	TextView tvInfo14;
	TextView tvInfo15;
	TextView tvInfo21;
	TextView tvInfo22;
	TextView tvInfo23;
	TextView tvInfo24;
	TextView tvInfo25;

	ProgressBar pbLoading;

	LinearLayout llMain1;
	LinearLayout llMain2;
	RelativeLayout rl1;
	RelativeLayout rl2;

	TextView tvStationName;
	TextView tvStationQr;
	TextView tvStationArea;
	TextView tvStationType;
	TextView tvRouteNumber;
	TextView tvRouteNumberSub;
	TextView tvRouteCategory;
	TextView tvRouteArea;
	TextView tvRouteDestName;


	/**
	 * Timer and task for auto reload; both are nulled after cancel so that onResume, onPause and
	 * onDestroy can test them before cancelling again.
	 */
	TimerTask timerTask;
	Timer timer;

	SwipeRefreshLayout refreshLayout;
	StickyListHeadersListView listView;
	
	/**
	 * Localized texts, cached in onAttach so the handler and click paths can build strings without
	 * calling getString on each refresh.
	 */
	private String msgNetworkCheck;
	private String msgTimeout;
	private String msgDataResponseNo;
	private String msgMinute;
	private String msgLastRoute;
	private String msgLowFloor;
	private String msgRouteStartStandBy;
	private String msgRouteEnd;
	private String msgEmptySeat;
	private String msgBeforeStation;
	private String msgAbout;
	private String msgAfter;
	private String msgArrival;
	private String msgStart;
	private String msgNoArrival;

	private String msgStartStation;
	private String msgNetworkErrorCheckNeed;

	/**
	 * Copied from the host activity's BaseVo in onCreateView, with null or empty values turned
	 * into "", so the String switches and equals calls below never see null.
	 */
	String region;
	String stationId;
	String stationIdSub;
	String stationQr;
	String stationName;
	String stationArea;
	String stationType;
	String stationOrder;
	String stationTemp;
	String routeType;
	String routeId;
	String routeIdSub;
	String routeNumber;
	String routeNumberSub;
	String routeClass;
	String routeDirection;
	String routeArea;
	String routeTemp;

	FloatingScrollView svMain;
	/**
	 * The fetch currently in flight, or the last one; callRouteRealTimeThread replaces it and the
	 * lifecycle methods interrupt it.
	 */
	private RouteRealTimeThread routeRealTimeThread;
	
	/**
	 * Returns the view's context when the fragment is detached (null if there is no view),
	 * otherwise the application context. If getActivity() returns null, the NullPointerException
	 * is caught and null is returned, which is why the error paths test getContext() before
	 * showing a toast.
	 */
	@Override
	public final Context getContext() {

		if (isDetached() == true) {
			View view = getView();
			if (view == null) {

				return null;
			} else {

				return getView().getContext();
			}
		}
		Context context = null;
		try {
			if (getActivity().getApplicationContext() != null) {
				context = getActivity().getApplicationContext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return context;
	}

	/**
	 * Instance method that builds a separate fragment carrying the int under the "text" argument
	 * key; the receiver itself is not changed.
	 */
	public StationRealOnlyFragment newInstance(int text) {
		AppLog.i(TAG, "StationRealOnly newInstance >>>>> text : " + text);

		StationRealOnlyFragment f = new StationRealOnlyFragment();
		Bundle args = new Bundle();
		args.putInt("text", text);

		f.setArguments(args);

		return f;
	}

	/**
	 * Only logs each saved key before handing over to the superclass.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		if (savedInstanceState != null) {
			Set<String> keys = savedInstanceState.keySet();
			for (String key : keys) {
				AppLog.v(TAG, "savedInstanceState key : " + key);
			}
		}
		super.onActivityCreated(savedInstanceState);
		AppLog.i(TAG, "StationRealOnly_onActivityCreated");
	}

	/**
	 * getString needs an attached fragment, so every message used later by the handler and the
	 * click paths is resolved here, before onCreateView runs.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		AppLog.i(TAG, "StationRealOnly_onAttach");
		
		msgNetworkCheck = getString(R.string.msg_network_check);
		msgTimeout = getString(R.string.msg_timeout);
		msgDataResponseNo = getString(R.string.msg_data_response_no);
		msgMinute = getString(R.string.msg_minute);
		msgBeforeStation = getString(R.string.msg_before_station);

		msgLastRoute = getString(R.string.msg_last_route);
		msgLowFloor = getString(R.string.msg_low_floor);
		msgRouteStartStandBy = getString(R.string.msg_route_start_stand_by);
		msgRouteEnd = getString(R.string.msg_route_end);
		msgEmptySeat = getString(R.string.msg_empty_seat);

		msgAbout = getString(R.string.msg_about);
		msgAfter = getString(R.string.msg_after);
		msgArrival = getString(R.string.msg_arrval);
		msgStart = getString(R.string.msg_start);
		msgNoArrival = getString(R.string.msg_station_route_no_arrval);

		msgStartStation = getString(R.string.msg_start_station);
		msgNetworkErrorCheckNeed = getString(R.string.msg_network_error_check_need);

	}

	/**
	 * Handles clicks on the station header, the route header, the refresh button and the two
	 * arrival rows. A row opens StationRealDialog only after checks that depend on the region show
	 * that the bus has real arrival data; otherwise it toasts msgNoArrival.
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		// Station header: opens StationReal with the station fields and the route identity.
		case R.id.RL1:

			intent = new Intent(getActivity(), StationReal.class);

			intent.putExtra("REGION", region);
			intent.putExtra("STATION_ID", stationId);
			intent.putExtra("STATION_ID_SUB", stationIdSub);
			intent.putExtra("STATION_QR", stationQr);
			intent.putExtra("STATION_NAME", stationName);
			intent.putExtra("STATION_AREA", stationArea);
			intent.putExtra("STATION_TYPE", stationType);
			intent.putExtra("STATION_TEMP", stationTemp);

			intent.putExtra("ROUTE_TYPE", routeType);
			intent.putExtra("ROUTE_ID", routeId);
			intent.putExtra("ROUTE_ID_SUB", routeIdSub);
			
			intent.putExtra("ROUTE_NUMBER", routeNumber);
			intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
			intent.putExtra("ROUTE_CLASS", routeClass);
			
			intent.putExtra("ROUTE_DIRECTION", routeDirection);
			

			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		// Route header: opens RouteRealMain for the full route view, unless the route cannot be
		// shown there.
		case R.id.RL2:
			AppLog.i(TAG, "ic_action_directions");
			// An empty routeId, or a routeNumber in this fixed set, gets a "no route info" toast
			// instead; routeNumber is "" rather than null after onCreateView, so these equals
			// calls cannot throw.
			if (TextUtils.isEmpty(routeId) || routeNumber.equals("1") || routeNumber.equals("2000-1")
					|| routeNumber.equals("2000-2") || routeNumber.equals("202") || routeNumber.equals("5")
					|| routeNumber.equals("65") || routeNumber.equals("7") || routeNumber.equals("88")
				) {
				if (mToast == null) {
					mToast = Toast.makeText(getActivity(),getString(R.string.msg_route_info_no),
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(getString(R.string.msg_route_info_no));
				}
				mToast.show();
				return;
			}

			intent = new Intent(getActivity(), RouteRealMain.class);
			intent.putExtra("ROUTE_TYPE", routeType);

			intent.putExtra("REGION", region);
			intent.putExtra("ROUTE_ID", routeId);
			intent.putExtra("ROUTE_ID_SUB", routeIdSub);
			intent.putExtra("ROUTE_NUMBER", routeNumber);
			intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
			intent.putExtra("ROUTE_CLASS", routeClass);
			intent.putExtra("ROUTE_DIRECTION", routeDirection);
			intent.putExtra("ROUTE_AREA", routeArea);
			intent.putExtra("ROUTE_TEMP", routeTemp);

			intent.putExtra("STATION_ID", stationId);
			intent.putExtra("STATION_ID_SUB", stationIdSub);
			intent.putExtra("STATION_QR", stationQr);

			startActivity(intent);

			getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		// Same path as a swipe refresh: interrupts any live fetch and starts a new one.
		case R.id.ic_action_refresh:
			callRouteRealTimeThread();
			break;
		// First bus row. With an empty list it falls through to the final msgNoArrival toast.
		case R.id.LLMain1:

			if (_arrayList.size() > 0) {
				AppLog.i(TAG, _arrayList.get(0).toString());
				// Region "001" rejects an empty IsLast1 or the values "-1" and "-2", which the
				// handler shows as stand-by or end texts. "002" needs a vehicle id, and "003"
				// needs an arrival time and a position other than "-1". Other regions skip
				// straight to the common check.
				switch (region) {
				case "001":
					if (TextUtils.isEmpty(_arrayList.get(0).getIsLast1()) || "-1".equals(_arrayList.get(0).getIsLast1())
							|| "-2".equals(_arrayList.get(0).getIsLast1())) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(msgNoArrival);
						}
						mToast.show();
						return;
					}
					break;
				case "002":
					if (TextUtils.isEmpty(_arrayList.get(0).getVehicleId1())) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(msgNoArrival);
						}
						mToast.show();
						return;
					}
					break;
				case "003":
					if (TextUtils.isEmpty(_arrayList.get(0).getArrivalTime1()) || "-1".equals(_arrayList.get(0).getCurrentPosition1())) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(msgNoArrival);
						}
						mToast.show();
						return;
					}
					break;
				}

				// Common gate for every region: an arrival time must be present and the current
				// position must not be "-1".
				if (!TextUtils.isEmpty(_arrayList.get(0).getArrivalTime1())
						&& !"-1".equals(_arrayList.get(0).getCurrentPosition1())) {
					// NO_HISTORY keeps the dialog activity off the back stack; CALL_TYPE "ONE"
					// selects the first bus, and the two empty flags are passed as blank values.
					intent = new Intent(getActivity(), StationRealDialog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("CALL_CLASS", "ACTIVITY");
					intent.putExtra("CALL_TYPE", "ONE");

					intent.putExtra("REGION", region);
					intent.putExtra("STATION_ID", stationId);
					intent.putExtra("STATION_ID_SUB", stationIdSub);
					intent.putExtra("STATION_QR", stationQr);
					intent.putExtra("STATION_NAME", stationName);
					intent.putExtra("STATION_AREA", stationArea);
					intent.putExtra("STATION_TYPE", stationType);
					intent.putExtra("STATION_TEMP", stationTemp);
					intent.putExtra("STATION_ORD", stationOrder);

					intent.putExtra("ROUTE_TYPE", routeType);
					intent.putExtra("ROUTE_ID", routeId);
					intent.putExtra("ROUTE_ID_SUB", routeIdSub);
					
					intent.putExtra("ROUTE_NUMBER", routeNumber);
					intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
					intent.putExtra("ROUTE_CLASS", routeClass);
					intent.putExtra("ROUTE_DIRECTION", routeDirection);
					intent.putExtra("ROUTE_AREA", routeArea);
					intent.putExtra("ROUTE_TEMP", routeTemp);

					intent.putExtra("ALARM_TYPE_YN", "");
					intent.putExtra("ARRIVAL_YN", "");

					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
				} else {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), R.string.msg_station_route_no_arrval, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_station_route_no_arrval);
					}
					mToast.show();
				}
			} else {
				if (mToast == null) {
					mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(msgNoArrival);
				}
				mToast.show();
			}
			break;
		case R.id.LLMain2:

			// These are the same region checks as for LLMain1, applied to the second bus. The common
			// check after them needs an arrival time for the second bus.
			if (_arrayList.size() > 0) {
				AppLog.i(TAG, _arrayList.get(0).toString());
				switch (region) {
				case "001":
					if (TextUtils.isEmpty(_arrayList.get(0).getIsLast2()) || "-1".equals(_arrayList.get(0).getIsLast2())
							|| "-2".equals(_arrayList.get(0).getIsLast2())) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(msgNoArrival);
						}
						mToast.show();
						return;
					}
					break;
				case "002":
					if (TextUtils.isEmpty(_arrayList.get(0).getVehicleId2())) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(msgNoArrival);
						}
						mToast.show();
						return;
					}
					break;
				case "003":
					if (TextUtils.isEmpty(_arrayList.get(0).getArrivalTime2())) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(msgNoArrival);
						}
						mToast.show();
						return;
					}
					break;
				}
				// The "003" case already rejected an empty time; this repeats the test for "001",
				// "002" and every other region.
				if (TextUtils.isEmpty(_arrayList.get(0).getArrivalTime2())) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(msgNoArrival);
					}
					mToast.show();
					return;
				}

				intent = new Intent(getActivity(), StationRealDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("CALL_CLASS", "ACTIVITY");
				// CALL_TYPE "TWO" selects the second bus; the other extras match the first-row
				// dialog.
				intent.putExtra("CALL_TYPE", "TWO");

				intent.putExtra("REGION", region);
				intent.putExtra("STATION_ID", stationId);
				intent.putExtra("STATION_ID_SUB", stationIdSub);
				intent.putExtra("STATION_QR", stationQr);
				intent.putExtra("STATION_NAME", stationName);
				intent.putExtra("STATION_AREA", stationArea);
				intent.putExtra("STATION_TYPE", stationType);
				intent.putExtra("STATION_TEMP", stationTemp);
				intent.putExtra("STATION_ORD", stationOrder);

				intent.putExtra("ROUTE_ID", routeId);
				intent.putExtra("ROUTE_ID_SUB", routeIdSub);
				intent.putExtra("ROUTE_NUMBER", routeNumber);
				intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
				intent.putExtra("ROUTE_CLASS", routeClass);
				intent.putExtra("ROUTE_DIRECTION", routeDirection);
				intent.putExtra("ROUTE_AREA", routeArea);
				intent.putExtra("ROUTE_TYPE", routeType);
				intent.putExtra("ROUTE_TEMP", routeTemp);

				intent.putExtra("ALARM_TYPE_YN", "");
				intent.putExtra("ARRIVAL_YN", "");

				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
			} else {
				if (mToast == null) {
					mToast = Toast.makeText(getContext(), msgNoArrival, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(msgNoArrival);
				}
				mToast.show();
			}
			break;
		}
	}

	/**
	 * Inflates the layout, copies the station and route identity from the host, fills the header
	 * and wires the click targets. It does not fetch; the first fetch comes from the timer that
	 * onResume starts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppLog.i(TAG, "StationRealOnly_onCreateView");
		// Resets the shared static toast to one built on the application context, so a toast left
		// from another instance is not reused.
		mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

		View view = inflater.inflate(R.layout.activity_station_real_only, container, false);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
		refreshLayout.setOnRefreshListener(this);

		// The host activity must be a StationRealOnlyMain, or this cast throws; getInfo() supplies
		// every identifier used by the fetch and the intents.
		BaseVo item = ((StationRealOnlyMain) getActivity()).getInfo();
		region = TextUtils.isEmpty(item.getRegion()) ? "" : item.getRegion();
		stationId = TextUtils.isEmpty(item.getStationId()) ? "" : item.getStationId();
		stationIdSub = TextUtils.isEmpty(item.getStationIdSub()) ? "" : item.getStationIdSub();
		stationQr = TextUtils.isEmpty(item.getStationQr()) ? "" : item.getStationQr();
		stationName = TextUtils.isEmpty(item.getStationName()) ? "" : item.getStationName();
		stationArea = TextUtils.isEmpty(item.getStationArea()) ? "" : item.getStationArea();
		stationType = TextUtils.isEmpty(item.getStationType()) ? "" : item.getStationType();
		stationTemp = TextUtils.isEmpty(item.getStationTemp()) ? "" : item.getStationTemp();
		stationOrder = TextUtils.isEmpty(item.getStationOrder()) ? "" : item.getStationOrder();

		routeType = TextUtils.isEmpty(item.getRouteType()) ? "" : item.getRouteType();
		routeId = TextUtils.isEmpty(item.getRouteId()) ? "" : item.getRouteId();
		routeIdSub = TextUtils.isEmpty(item.getRouteIdSub()) ? "" : item.getRouteIdSub();
		routeNumber = TextUtils.isEmpty(item.getRouteNumber()) ? "" : item.getRouteNumber();
		routeNumberSub = TextUtils.isEmpty(item.getRouteNumberSub()) ? "" : item.getRouteNumberSub();
		routeClass = TextUtils.isEmpty(item.getRouteClass()) ? "" : item.getRouteClass();
		routeDirection = TextUtils.isEmpty(item.getRouteDirection()) ? "" : item.getRouteDirection();
		routeArea = TextUtils.isEmpty(item.getRouteArea()) ? "" : item.getRouteArea();
		routeTemp = TextUtils.isEmpty(item.getRouteTemp()) ? "" : item.getRouteTemp();

		tvStationName = (TextView) view.findViewById(R.id.tvStationName);
		tvStationQr = (TextView) view.findViewById(R.id.tvStationQr);
		tvStationArea = (TextView) view.findViewById(R.id.tvStationArea);
		tvStationType = (TextView) view.findViewById(R.id.tvStationType);
		tvRouteNumber = (TextView) view.findViewById(R.id.tvRouteNumber);
		tvRouteNumberSub = (TextView) view.findViewById(R.id.tvRouteNumberSub);
		tvRouteCategory = (TextView) view.findViewById(R.id.tvRouteCategory);
		tvRouteArea = (TextView) view.findViewById(R.id.tvRouteArea);
		tvRouteDestName = (TextView) view.findViewById(R.id.tvRouteDestName);

		// The header pieces carry their own spacing so that missing parts leave no gaps. For
		// example, with stationArea empty and stationType set, tvStationArea gets "" and
		// tvStationType gets the type name plus a trailing space.
		String strRegion = CommonUtil.getRegionName(region);
		String strStationQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
		String strStationArea = TextUtils.isEmpty(stationArea) ? "" : stationArea + " ";
		String strStationType = TextUtils.isEmpty(stationType) ? "" : CommonUtil.getStationTypeName(stationType) + " ";
		// With routeType set, tvRouteNumber reads "[" + type name + "] " + routeNumber, coloured
		// by CommonUtil.getRouteTypeColor; with it empty, just the number.
		String strRouteNumber = TextUtils.isEmpty(routeType) ? "" : "[" + CommonUtil.getRouteTypeName(routeType) + "] ";
		String strRouteArea = TextUtils.isEmpty(routeArea) ? "" : " " + routeArea;

		tvStationName.setText(stationName);
		tvStationQr.setText("[ " + strRegion + strStationQr + " ] ");
		tvStationArea.setText(strStationArea);
		tvStationType.setText(strStationType);
		tvRouteNumber.setText(strRouteNumber + routeNumber);
		tvRouteNumber.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(routeType)));

		tvRouteNumberSub.setText("");
		tvRouteCategory.setText("");
		tvRouteArea.setText(strRouteArea);
		tvRouteDestName.setText("");

		tvInfo11 = (TextView) view.findViewById(R.id.tvInfo11);
		tvInfo12 = (TextView) view.findViewById(R.id.tvInfo12);
		tvInfo13 = (TextView) view.findViewById(R.id.tvInfo13);
		tvInfo14 = (TextView) view.findViewById(R.id.tvInfo14);
		tvInfo15 = (TextView) view.findViewById(R.id.tvInfo15);

		tvInfo21 = (TextView) view.findViewById(R.id.tvInfo21);
		tvInfo22 = (TextView) view.findViewById(R.id.tvInfo22);
		tvInfo23 = (TextView) view.findViewById(R.id.tvInfo23);
		tvInfo24 = (TextView) view.findViewById(R.id.tvInfo24);
		tvInfo25 = (TextView) view.findViewById(R.id.tvInfo25);

		// Both arrival rows and both header blocks send clicks to onClick above, which tells them
		// apart by view id.
		llMain1 = (LinearLayout) view.findViewById(R.id.LLMain1);
		llMain1.setOnClickListener(this);

		llMain2 = (LinearLayout) view.findViewById(R.id.LLMain2);
		llMain2.setOnClickListener(this);

		rl1 = (RelativeLayout) view.findViewById(R.id.RL1);
		rl1.setOnClickListener(this);

		rl2 = (RelativeLayout) view.findViewById(R.id.RL2);
		rl2.setOnClickListener(this);

		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		svMain = (FloatingScrollView) view.findViewById(R.id.svMain);
		// The floating refresh button is tied to the scroll view and also routes its clicks to
		// onClick.
		FloatingActionButton actionButton = (FloatingActionButton) view.findViewById(R.id.ic_action_refresh);
		actionButton.attachToScrollView(svMain);

		actionButton.setColorNormalResId(R.color.fab_normal_color);
		actionButton.setColorPressedResId(R.color.colorControlHighlight);
		actionButton.setImageResource(R.drawable.ic_autorenew_white_24dp);
		actionButton.setType(1);
		actionButton.setShadow(false);
		actionButton.setOnClickListener(this);

		// Sends one screen-view hit to the app tracker each time the view is created.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);

		t.setScreenName("StationRealOnly");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return view;
	}

	/**
	 * Same cleanup as onPause; clearing errorMessage before the interrupt makes case 100 show the
	 * generic network text without a toast.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.i(TAG, "StationRealOnly onDestroy");
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (routeRealTimeThread != null && routeRealTimeThread.isAlive()) {
			errorMessage = "";
			routeRealTimeThread.interrupt();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Stops auto reload while the screen is not visible. A fetch in flight is interrupted, with
	 * errorMessage cleared, so that if it stops it reports through case 100 with the generic text
	 * rather than a toast.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppLog.i(TAG, "StationRealOnly onPause");

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (routeRealTimeThread != null && routeRealTimeThread.isAlive()) {
			errorMessage = "";
			routeRealTimeThread.interrupt();
		}
	}

	/**
	 * The swipe spinner is turned off at once; the new thread's posted runnable turns it back on
	 * while the fetch runs, and every handler message turns it off again.
	 */
	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(false);
		callRouteRealTimeThread();
	}

	/**
	 * Cancels any leftover timer before startAutoReload, so at most one timer drives fetches, even
	 * if onResume runs twice without onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppLog.i(TAG, "StationRealOnly_onResume");

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		startAutoReload();
	}

	/**
	 * Saves only a fixed "text" value of 0; the station and route fields are read again from the
	 * host in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("text", 0);
		AppLog.i(TAG, "StationRealOnly_onSaveInstanceState");
	}

	@Override
	public void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.i(TAG, "StationRealOnly_onStop");
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	/**
	 * Runs on the handler's looper and takes the worker thread's result codes: 10 success, 100
	 * interrupted or known error, 1000 any other exception, 10000 watchdog timeout. Every code
	 * first hides the progress bar and stops the swipe spinner.
	 */
	class MessageHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			if (pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);
			}
			refreshLayout.setRefreshing(false);

			switch (msg.what) {
			// Success. The watchdog is removed here on the main thread, so a late timeout cannot
			// interrupt the next fetch.
			case 10:
				handler.removeMessages(10000);

				AppLog.i(TAG, "_arrayList.size() " + _arrayList.size());

				String strLB2 = "";
				String strLC2 = "";
				String strLD2 = "";
				String strLE2 = "";
				String strLF2 = "";
				// For each bus, B is the station text, C the position, D the arrival text, E the
				// status line and F the minutes given to addMinuteToTime. Empty values drop out of
				// the strings assembled below.
				if (_arrayList.size() > 0) {
					BaseVo vo = _arrayList.get(0);
					AppLog.i(TAG, vo.toString());

					String strLB1 = "";
					String strLC1 = "";
					String strLD1 = "";
					String strLE1 = "";
					String strLF1 = "";

					// Reset to black before the region branch; the branches grey out rows for
					// buses that are not running.
					tvInfo12.setTextColor(Color.parseColor("#FF000000"));

					switch (region) {
					case "001":

						// Region "001": IsLast "-1" shows msgRouteStartStandBy and "-2" shows
						// msgRouteEnd in grey. Otherwise the arrival value goes through
						// parserSecondtoTime for display and parserSecondToMinute for the
						// clock-time estimate.
						if ("-1".equals(vo.getIsLast1())) {
							tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
							strLE1 = msgRouteStartStandBy;
						} else {
							if ("-2".equals(vo.getIsLast1())) {
								tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
								strLE1 = msgRouteEnd;
							} else {
								tvInfo12.setTextColor(Color.parseColor("#FF000000"));
								strLB1 = vo.getStationName1();
								strLC1 = vo.getCurrentPosition1();
								strLD1 = CommonUtil.parserSecondtoTime(vo.getArrivalTime1());
								strLE1 = vo.getVehicleNumber1();

								strLF1 = CommonUtil.parserSecondToMinute(vo.getArrivalTime1());
							}
						}

						if ("-1".equals(vo.getIsLast2())) {
							tvInfo22.setTextColor(Color.parseColor("#FFABABAB"));
							strLB2 = "";
							strLC2 = "";
							strLD2 = "";
							strLE2 = msgRouteStartStandBy;
							strLF2 = "";
						} else {
							if ("-2".equals(vo.getIsLast2())) {
								tvInfo22.setTextColor(Color.parseColor("#FFABABAB"));
								strLB2 = "";
								strLC2 = "";
								strLD2 = "";
								strLE2 = msgRouteEnd;
								strLF2 = "";
							} else {
								tvInfo22.setTextColor(Color.parseColor("#FF000000"));
								strLB2 = vo.getStationName2();
								strLC2 = vo.getCurrentPosition2();
								strLD2 = CommonUtil.parserSecondtoTime(vo.getArrivalTime2());
								strLE2 = vo.getVehicleNumber2();

								strLF2 = CommonUtil.parserSecondToMinute(vo.getArrivalTime2());
							}
						}
						break;
					// Region "002": an empty arrival time shows msgNoArrival. Otherwise the raw
					// value is shown with msgMinute appended and is passed on unchanged as F.
					case "002":
						if (TextUtils.isEmpty(_arrayList.get(0).getArrivalTime1())) {
							strLE1 = msgNoArrival;
						} else {
							tvInfo12.setTextColor(Color.parseColor("#FF000000"));
							strLB1 = vo.getStationName1();
							strLC1 = vo.getCurrentPosition1();
							// The inner empty check can never be true here, since the branch
							// already required a non-empty time.
							strLD1 = TextUtils.isEmpty(vo.getArrivalTime1()) ? ""
									: vo.getArrivalTime1() + msgMinute;
							strLE1 = vo.getVehicleNumber1();

							strLF1 = vo.getArrivalTime1();
						}
						if (TextUtils.isEmpty(_arrayList.get(0).getArrivalTime2())) {
							strLB2 = "";
							strLC2 = "";
							strLD2 = "";
							strLE2 = msgNoArrival;
							strLF2 = "";
						} else {
							tvInfo22.setTextColor(Color.parseColor("#FF000000"));
							strLB2 = vo.getStationName2();
							strLC2 = vo.getCurrentPosition2();
							strLD2 = TextUtils.isEmpty(vo.getArrivalTime2()) ? ""
									: vo.getArrivalTime2() + msgMinute;
							strLE2 = vo.getVehicleNumber2();

							strLF2 = vo.getArrivalTime2();
						}
						break;
					// Region "003" fills only the first row; the second row's strings stay empty,
					// so row 2 shows blank text in black.
					case "003":
						if ("-1".equals(vo.getCurrentPosition1())) {
							tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
							strLB1 = vo.getStationName1();
							strLD1 = vo.getArrivalTime1();
							strLE1 = msgStartStation + " " + msgRouteStartStandBy;
						} else {
							tvInfo12.setTextColor(Color.parseColor("#FF000000"));
							strLB1 = vo.getStationName1();
							strLC1 = vo.getCurrentPosition1();
							strLD1 = vo.getArrivalTime1();

							// minutes part of an arrival text such as "5분"
							Pattern p = Pattern.compile("[0-9]+분");
							// Spaces are removed before matching, and the loop keeps the last
							// match. For example, "5 분" becomes "5분" and F becomes "5"; with two
							// matches, the later number wins.
							Matcher m = p.matcher(strLD1.replace(" ", ""));
							while (m.find()) {
								strLF1 = m.group().replace("분", "");
							}
						}

						tvInfo22.setTextColor(Color.parseColor("#FF000000"));
						break;
					// Any other region fills only the first row, with the raw time plus msgMinute,
					// as in "002".
					default:
						strLB1 = vo.getStationName1();
						strLC1 = vo.getCurrentPosition1();
						strLD1 = TextUtils.isEmpty(vo.getArrivalTime1()) ? ""
								: vo.getArrivalTime1() + msgMinute;
						strLE1 = vo.getVehicleNumber1();
						strLF1 = vo.getArrivalTime1();
						break;
					}

					// Seat counts of "0" or "-1" are hidden. Any other value, for example "12",
					// becomes "[ " + msgEmptySeat + " : 12 ] ".
					String string6 = TextUtils.isEmpty(vo.getRemainSeatCnt1()) ? ""
							: vo.getRemainSeatCnt1();

					if (!TextUtils.isEmpty(string6)) {

						if ("0".equals(string6) || "-1".equals(string6)) {
							string6 = "";
						} else {
							string6 = "[ " + msgEmptySeat + " : " + string6 + " ] ";
						}
					}

					String string7 = TextUtils.isEmpty(vo.getRemainSeatCnt2()) ? ""
							: vo.getRemainSeatCnt2();

					if (!TextUtils.isEmpty(string7)) {

						if ("0".equals(string7) || "-1".equals(string7)) {
							string7 = "";
						} else {
							string7 = "[ " + msgEmptySeat + " : " + string7 + " ] ";
						}
					}

					// An IsLast value of "1" adds the last-route tag and a RouteCategory value of
					// "1" adds the low-floor tag; both sit after the seat tag in the fifth view of
					// each row.
					String string8 = "";
					if ("1".equals(vo.getIsLast1())) {
						string8 = "[ " + msgLastRoute + " ] ";
					}

					String string9 = "";
					if ("1".equals(vo.getIsLast2())) {
						string9 = "[ " + msgLastRoute + " ] ";
					}

					String string10 = "";
					if ("1".equals(vo.getRouteCategory1())) {
						string10 = "[ " + msgLowFloor + " ] ";
					}

					String string11 = "";
					if ("1".equals(vo.getRouteCategory2())) {
						string11 = "[ " + msgLowFloor + " ] ";
					}

					// F in minutes becomes a clock time through addMinuteToTime and is bracketed
					// as " [ time ] " when non-empty.
					String string12 = CommonUtil.addMinuteToTime(strLF1);
					String string13 = CommonUtil.addMinuteToTime(strLF2);

					string12 = TextUtils.isEmpty(string12) ? ""
							: " [ " + string12 + " ] ";
					string13 = TextUtils.isEmpty(string13) ? ""
							: " [ " + string13 + " ] ";

					// For example, C "3" with station name S yields "3" + msgBeforeStation + " "
					// followed by "\n[ S ] ". If both parts are empty, tvInfo13 is left blank
					// instead of showing msgStart alone.
					String string1_2 = TextUtils.isEmpty(strLC1) ? ""
							: strLC1 + msgBeforeStation + " ";
					String string1_1 = TextUtils.isEmpty(strLB1) ? ""
							: "\n[ " + strLB1 + " ] ";

					String string2_2 = TextUtils.isEmpty(strLC2) ? ""
							: strLC2 + msgBeforeStation + " ";
					String string2_1 = TextUtils.isEmpty(strLB2) ? ""
							: "\n[ " + strLB2 + " ] ";

					// The arrival line reads msgAbout, D, msgAfter, the optional clock time and
					// msgArrival; it is blank when D is empty, so stand-by and end statuses show
					// only in the fourth view.
					tvInfo12.setText(TextUtils.isEmpty(strLD1) ? ""
							: msgAbout + " " + strLD1 + " " + msgAfter + " " + string12
							+ " " + msgArrival);
					tvInfo13.setText(TextUtils.isEmpty(string1_2 + string1_1) ? ""
							: string1_2 + string1_1 + msgStart);
					tvInfo14.setText(strLE1);
					tvInfo15.setText(string6 + string8 + string10);

					tvInfo22.setText(TextUtils.isEmpty(strLD2) ? "" : msgAbout + " "
							+ strLD2 + " " + msgAfter + " " + string13 + " " + msgArrival);
					tvInfo23.setText(TextUtils.isEmpty(string2_2 + string2_1) ? ""
							: string2_2 + string2_1 + msgStart);
					tvInfo24.setText(strLE2);
					tvInfo25.setText(string7 + string9 + string11);
				} else {
					// An empty result greys out both rows and shows msgNoArrival in both.
					tvInfo12.setTextColor(Color.parseColor("#ffABABAB"));

					tvInfo12.setText(msgNoArrival);
					tvInfo13.setText("");
					tvInfo14.setText("");
					tvInfo15.setText("");

					tvInfo22.setTextColor(Color.parseColor("#ffABABAB"));

					tvInfo22.setText(msgNoArrival);
					tvInfo23.setText("");
					tvInfo24.setText("");
					tvInfo25.setText("");
				}
				break;
			// Interrupted or known error: both rows are cleared and turned red.
			case 100:
                AppLog.i(TAG, "InterruptedException cancel timeout " + errorMessage);

                tvInfo12.setTextColor(Color.parseColor("#FFFF0000"));
                tvInfo22.setTextColor(Color.parseColor("#FFFF0000"));

                tvInfo12.setText("");
                tvInfo13.setText("");
                tvInfo14.setText("");
                tvInfo15.setText("");

                tvInfo22.setText("");
                tvInfo23.setText("");
                tvInfo24.setText("");
                tvInfo25.setText("");

                // An empty errorMessage, as set by onPause, onDestroy and the interrupt path,
                // gives the generic text with no toast. Otherwise the specific message is toasted,
                // when a context is available, and shown in both rows.
                if (TextUtils.isEmpty(errorMessage)) {
                    tvInfo12.setText(msgNetworkErrorCheckNeed);
                    tvInfo22.setText(msgNetworkErrorCheckNeed);
                } else {
                    if (getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), errorMessage,
                                    Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(errorMessage);
                        }
                        mToast.show();
                    }

                    tvInfo12.setText(errorMessage);
                    tvInfo22.setText(errorMessage);
                }
				break;
			// Watchdog fired while a fetch may still run: setting msgTimeout before the interrupt
			// makes a later case 100 report the timeout.
			case 10000:
                AppLog.i(TAG, "timeout timeouttimeouttimeout");
                // If the thread already ended, nothing happens beyond the spinner reset done
                // above.
                if (routeRealTimeThread != null && routeRealTimeThread.isAlive()) {
                    errorMessage = msgTimeout;
                    routeRealTimeThread.interrupt();
                }
				break;
			// Unexpected exception: both rows show the network-error text in red, and a toast
			// repeats it when a context is available.
			case 1000:
                AppLog.i(TAG, "Exception error ");

				tvInfo12.setTextColor(Color.parseColor("#FFFF0000"));

				tvInfo12.setText(msgNetworkErrorCheckNeed);
				tvInfo13.setText("");
				tvInfo14.setText("");
				tvInfo15.setText("");

				tvInfo22.setTextColor(Color.parseColor("#FFFF0000"));

				tvInfo22.setText(msgNetworkErrorCheckNeed);
				tvInfo23.setText("");
				tvInfo24.setText("");
				tvInfo25.setText("");

				// Normally the sending thread has already finished its catch block, so isAlive is
				// usually false here.
				if (routeRealTimeThread != null && routeRealTimeThread.isAlive()) {
					routeRealTimeThread.interrupt();
				}

				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), msgNetworkErrorCheckNeed,
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(msgNetworkErrorCheckNeed);
					}
					mToast.show();
				}

				break;
			}
			return true;
		}
	}

	/**
	 * Created when the fragment is constructed, with no Looper given, so it uses that thread's
	 * looper; all view updates go through it, which requires that thread to be the main thread.
	 */
	Handler handler = new Handler(new MessageHandler());

	/**
	 * Set by the worker thread, by the watchdog case and by the lifecycle methods, and read by
	 * case 100 to choose between the specific and the generic error text.
	 */
	private String errorMessage = "";

	/**
	 * One fetch: it arms a watchdog, shows the progress state, calls the parser for the region,
	 * then posts exactly one result code.
	 */
	private class RouteRealTimeThread extends Thread {

		@Override
		public void run() {
			// Cleared at the start so an error message from a previous fetch cannot reach this
			// fetch's case 100.
			errorMessage = "";

			// timeout watchdog, cancelled once a result or an error arrives
			handler.sendEmptyMessageDelayed(10000, MainActivity.AUTO_RELOAD * 1000 - 10000);
			// Views may only be touched on the main thread, so the loading state is posted to the
			// handler rather than set here.
			handler.post(new Runnable() {

				@Override
				public void run() {
					pbLoading.setVisibility(View.VISIBLE);
					refreshLayout.setRefreshing(true);
				}
			});

			try {
				// The throw is never taken, but under Java's rules it keeps the
				// InterruptedException catch legal whatever the parser methods declare.
				if (false) {
					throw new InterruptedException();
				}

				// Region decides the parser and its arguments: "001" also passes stationOrder,
				// "003" and the default pass routeNumber, and "002" passes neither.
				switch (region) {
				case "001":

					_arrayList = BusDataParser.seoulStationRealOnlyApi(
							stationId, routeId, routeIdSub, stationOrder);
					break;
				case "002":

					_arrayList = BusDataParser.gyeonggiStationRealOnlyMobile(stationId,
							routeId, routeIdSub);
					break;
				case "003":

					_arrayList = BusDataParser.incheonStationRealOnlyHomepage(stationId, routeId,
							routeIdSub, routeNumber);
					break;
				default:
					_arrayList = BusDataParser.nyjStationRealOnly(stationId, routeId, routeIdSub,
							routeNumber);
					break;
				}

				// Sent only when the parser returned without throwing; case 10 removes the
				// watchdog.
				handler.sendEmptyMessage(10);

			} catch (InterruptedException e) {
				// Reached when an interrupt makes the parser throw; errorMessage is left as the
				// interrupter set it (msgTimeout from the watchdog, "" from the lifecycle
				// methods).
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				// Name resolution failed: msgNetworkCheck is reported through case 100.
				AppLog.i(TAG, "UnknownHostException");
				errorMessage = msgNetworkCheck;
				handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				// The socket timed out: msgDataResponseNo is reported through case 100.
				AppLog.i(TAG, "SocketTimeoutException");
				errorMessage = msgDataResponseNo;
				handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
				e.printStackTrace();
			} catch (ApiException e) {
				// The exception message is mapped through ApiErrorMessages, and the result is both
				// logged and reported.
				AppLog.i(TAG, "AAA " + ApiErrorMessages.getErrorMessage(e.getMessage()));
				errorMessage = ApiErrorMessages.getErrorMessage(e.getMessage());
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				
			} catch (Exception e) {
				// Any other failure goes to case 1000, which always shows the generic
				// network-error text.
				AppLog.i(TAG, "Exception");
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared by the timer, the refresh button and swipe refresh. Any live fetch is interrupted
	 * before a new thread replaces the reference, so only the newest thread is tracked, though the
	 * old one may still post its result.
	 */
	public void callRouteRealTimeThread() {

		if (routeRealTimeThread != null && routeRealTimeThread.isAlive()) {
			routeRealTimeThread.interrupt();
		}

		routeRealTimeThread = new RouteRealTimeThread();
		// A daemon thread does not keep the process alive if a fetch hangs.
		routeRealTimeThread.setDaemon(true);
		routeRealTimeThread.start();
	}

	/**
	 * The first fetch runs one second after resume, then one every MainActivity.AUTO_RELOAD
	 * seconds. The watchdog in run() fires ten seconds before the next tick, for example after 20
	 * seconds when AUTO_RELOAD is 30.
	 */
	private void startAutoReload() {

		timerTask = new TimerTask() {

			@Override
			public void run() {
				callRouteRealTimeThread();
			}
		};

		timer = new Timer();
		timer.schedule(timerTask, 1000, MainActivity.AUTO_RELOAD * 1000);
	}

}
