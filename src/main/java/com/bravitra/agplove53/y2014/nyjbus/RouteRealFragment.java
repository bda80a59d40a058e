/*
 * Shows the live stop list of one bus route and refreshes it on a fixed period. onResume copies
 * the route and station fields from the host RouteRealMain and starts a Timer whose every tick
 * starts a fresh RouteRealThread. That thread fetches the stop list through BusDataParser
 * according to the region, then posts a numeric code to handler, and ResponseHandler updates the
 * adapter, toasts and scrolls on the main thread. Each fetch first arms a delayed timeout code
 * that interrupts the fetch if it is still running. A long press looks up the stop's coordinates
 * on a LocationAlightThread and opens StationAlightDialog, while a tap opens StationReal.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.adapter.RouteInfoHolder;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RouteRealFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static String TAG = "RouteReal";

	ListView listView;
	Context context;
	ProgressBar progressBar;
	SwipeRefreshLayout refreshLayout;

	/**
	 * Static, so every instance of this fragment shares one toast; reusing it through setText
	 * makes a new text replace the one on screen instead of queueing another toast.
	 */
	public static Toast mToast = null;

	/**
	 * Created by startRouteRealTimer and cancelled and nulled by onResume, onPause and onDestroy,
	 * so at most one refresh timer is kept by this fragment.
	 */
	Timer timer;
	TimerTask refreshTask;

	TextView emptyView;

    /**
     * Set in onResume to the host's station id; unlike stationId it is never cleared here, so the
     * beenhere button can scroll back to that station after any number of refreshes.
     */
    public static String S_STATION_DIFF = "";

	/**
	 * Only one thread of each kind is tracked; the call methods interrupt the running one before
	 * replacing it.
	 */
	RouteRealThread routeRealThread;
	LocationAlightThread locationAlightThread;

	/**
	 * Replaced wholesale by RouteRealThread with the parser's list and then read on the main
	 * thread by the code 10 handler, which passes it to the adapter.
	 */
	ArrayList<BaseVo> routeList = new ArrayList<BaseVo>();
	ArrayList<BaseVo> locationList = new ArrayList<BaseVo>();
    RouteInfoHolder routeAdapter;

    /**
     * Filled from string resources in onAttach; the worker threads copy these values into
     * errorMessage and locationErrorMessage.
     */
    private String networkErrorMessage = "", timeoutMessage = "", routeOperatedMessage = "";

	String region = "";
	String routeType = "";
	String routeId = "";
	String routeIdSub = "";
	String routeNumber = "";
	String routeNumberSub = "";
	String routeClass = "";
	String routeDirection = "";
	String routeArea = "";
	String routeTemp = "";
	/**
	 * Station to scroll to on the next successful result; the code 10 handler clears it after that
	 * scroll, so later refreshes leave the list position alone until onResume sets it again.
	 */
	String stationId = "";
	String stationIdSub = "";
	String stationQr = "";
	/**
	 * Cleared at the start of each fetch and set on timeout, unknown host or API error; the code
	 * 100 handler shows it, and an empty value means showing only the no-data text without a
	 * toast.
	 */
	String errorMessage = "";
    String statusText;
	/**
	 * Built on the thread that creates the fragment, so its callbacks run on the main thread and
	 * may touch views; the worker threads only send codes and post runnables to it.
	 */
	Handler handler = new Handler(new ResponseHandler());

	/**
	 * Codes 10, 100, 1000 and 10000 are route fetch success, reported failure, unexpected failure
	 * and timeout; 30, 300, 3000 and 30000 are the same four for the location lookup. Every code,
	 * the timeout codes included, first hides the progress bar and stops the swipe indicator.
	 */
	class ResponseHandler implements Handler.Callback{ 
		@Override 
		public boolean handleMessage(Message message) { 
			
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			refreshLayout.setRefreshing(false);
			
			switch(message.what){
				case 10 :
					this.sendResendRouteRealResultMessage();
					break;
				case 100 :
					this.sendResendErrorMessage();
					break;
				case 1000 :
					this.sendMessageRouteError();
					break;
				case 10000 :
					this.sendMessageTimeout();
					break;
				case 30 :
					// Returns the method's result as is, so a missing-coordinates case returns
					// false from the callback instead of true.
					return this.sendResendLocationResultMessage();
				case 300 :
					this.sendResendLocationErrorMessage();
					break;
				case 3000 :
					this.sendMessageLocationError();
					break;
				case 30000 :
					this.sendMessageLocationTimeout();
					break;
			}
			
			return true; 
		}

		/**
		 * Removes the pending timeout first so it cannot interrupt a later fetch. The toast counts
		 * rows whose drivingYn is the text "true", e.g. 3 such rows of 40 show 3 followed by
		 * routeOperatedMessage.
		 */
		private void sendResendRouteRealResultMessage(){
			handler.removeMessages(10000);
			routeAdapter.updateArrayList(routeList);
			if (routeList.size() > 0) {
                if (getContext() != null) {
                    int _count = 0;
                    for (BaseVo vo : routeList) {
                        _count = ("true".equals(vo.getDrivingYn()) ? (_count+1) : _count);
                    }

                    if (mToast == null) {
                        mToast = Toast.makeText(getContext(), _count + routeOperatedMessage, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(_count+routeOperatedMessage);
                    }
                    mToast.show();
                }

				if (!TextUtils.isEmpty(stationId)) {
					int calcHeight = CommonUtil.calcListviewRowHeight(listView);
					int listViewHeight = listView.getHeight();
					// Worked example: a list 800 px tall with a row height of 100 gives 700, and
					// the offset of 350 places the target row about mid-list; a row height of 0
					// gives offset 0, putting the row at the top.
					int topSpaceHeight = calcHeight == 0 ? 0 : (listViewHeight - calcHeight);
					int selected = -1;
					for (int i=0; i<routeList.size(); i++) {
						BaseVo vo = routeList.get(i);
						if (stationId.equals(vo.getStationId())) {
							selected = i;
							break;
						}
					}
					if (selected != -1) {
						listView.setSelectionFromTop(selected, topSpaceHeight/2);
					}
					// Cleared so the next periodic refresh does not jump back to this station.
					stationId = "";
					stationIdSub = "";
					stationQr = "";
				}
			} else {
				emptyView.setText(R.string.msg_no_data);
			}
		}
		
		/**
		 * Empties the list so rows from an earlier fetch are not left on screen beside the error
		 * text.
		 */
		private void sendResendErrorMessage(){
			AppLog.info(TAG, "InterruptedException cancel timeout "+errorMessage);
			routeList.clear();
			routeAdapter.updateArrayList(routeList);
			if (TextUtils.isEmpty(errorMessage)) {
				emptyView.setText(R.string.msg_no_data);
				return;
			}

            if (getContext() != null) {
                if (mToast == null) {
                    mToast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(errorMessage);
                }
                mToast.show();
            }

            emptyView.setText(errorMessage);
		}
		
		/**
		 * Reached only on an unexpected lookup failure; it stops a still-running lookup and shows
		 * the fixed network message, ignoring locationErrorMessage.
		 */
		private void sendMessageLocationError(){
			AppLog.info(TAG, "Exception error " );
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			if (locationAlightThread != null && locationAlightThread.isAlive()) {
				locationAlightThread.interrupt();
			}

			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(R.string.msg_network_error_check_need);
			}
			mToast.show();
		}
		
		/**
		 * Shows the fixed network message both as a toast and in the empty view, and errorMessage
		 * plays no part here.
		 */
		private void sendMessageRouteError(){
			AppLog.info(TAG, "Exception error ");
			if (routeRealThread != null && routeRealThread.isAlive()) {
				routeRealThread.interrupt();
			}
			routeList.clear();
			routeAdapter.updateArrayList(routeList);
            if (getContext() != null) {
                if (mToast == null) {
                    mToast = Toast.makeText(getContext(), R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(R.string.msg_network_error_check_need);
                }
                mToast.show();
            }

			emptyView.setText(R.string.msg_network_error_check_need);
			
		}
		
		/**
		 * Sets the timeout text before interrupting; if the running fetch then ends in
		 * InterruptedException, the code 100 handler shows this text. If the thread has already
		 * finished, nothing changes.
		 */
		private void sendMessageTimeout(){
			AppLog.info(TAG, "timeout timeouttimeouttimeout");
			if (routeRealThread != null && routeRealThread.isAlive()) {				
				errorMessage = timeoutMessage;
				routeRealThread.interrupt();
			}
		}
		
		private void sendMessageLocationTimeout(){
			AppLog.info(TAG, "timeout timeouttimeouttimeout");
			
			if (locationAlightThread != null && locationAlightThread.isAlive()) {
				// Same pattern as the route timeout, with the text read from resources here on the
				// main thread.
				locationErrorMessage = getString(R.string.msg_timeout);
				locationAlightThread.interrupt();
			}
		}
		
		/**
		 * The loop keeps only the last row's values. With an empty list the coordinates stay 0,
		 * and a 0 in either coordinate is treated as no location, showing the no-info toast and
		 * returning false.
		 */
		private boolean sendResendLocationResultMessage(){
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			handler.removeMessages(30000);
			String stationId = "";
			String stationIdSub = "";
			String stationQr = "";
			String stationName = "";
			String stationArea = "";
			String stationType = "";
			String stationTemp = "";
			double latX = 0d;
			double longY = 0d;
			AppLog.info(TAG, "_locationList "+locationList.size());
			for (int i=0; i<locationList.size(); i++) {
				BaseVo vo = locationList.get(i);
				
				stationId = vo.getStationId();
				stationIdSub = vo.getStationIdSub();
				stationQr = vo.getStationQr();
				stationName = vo.getStationName();
				stationArea = vo.getStationArea();
				stationType = vo.getStationType();
				latX = vo.getLatX();
				longY = vo.getLongY();
				stationTemp = vo.getStationTemp();
				
			}
			
			if (latX == 0 || longY == 0) {
				if (mToast == null) {
					mToast = Toast.makeText(getActivity(), getString(R.string.msg_station_no_info), Toast.LENGTH_SHORT);
				} else {
					mToast.setText(getString(R.string.msg_station_no_info));
				}
				mToast.show();
				return false;
			}
			
			// Opens the alighting dialog with the stop as target; the start coordinates and speed
			// are passed as 0 and both distances as empty text.
			Intent intent = new Intent(getActivity(), StationAlightDialog.class);
			intent.putExtra("CALL_CLASS","ACTIVITY");
			intent.putExtra("ALIGHT_TYPE", "");
			intent.putExtra("REGION", region);
			intent.putExtra("STATION_ID", stationId);
			intent.putExtra("STATION_ID_SUB", stationIdSub);
			intent.putExtra("STATION_QR", stationQr);
			intent.putExtra("STATION_NAME", stationName);
			intent.putExtra("STATION_AREA", stationArea);
			intent.putExtra("STATION_TYPE", stationType);
			intent.putExtra("STATION_TEMP", stationTemp);
			intent.putExtra("START_LAT_X", 0d);
			intent.putExtra("START_LONG_Y", 0d);
			intent.putExtra("TARGET_LAT_X", latX);
			intent.putExtra("TARGET_LONG_Y", longY);
			intent.putExtra("ALL_DISTANCE", "");
			intent.putExtra("ALIGHT_DISTANCE", "");
			intent.putExtra("SPEED", 0d);
			CommonUtil.printInent(intent);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
			return true;
		}
		
		/**
		 * On an empty locationErrorMessage only the no-data text is shown; otherwise the text goes
		 * both to the toast and to the empty view.
		 */
		private void sendResendLocationErrorMessage(){
			AppLog.info(TAG, "InterruptedException cancel timeout "+locationErrorMessage);
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(locationErrorMessage)) {
				emptyView.setText(R.string.msg_no_data);
				return;
			}

			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), locationErrorMessage, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(locationErrorMessage);
			}
			mToast.show();
			emptyView.setText(locationErrorMessage);
		}

	}
	
	/**
	 * Plays the same role for the location lookup as errorMessage does for the route fetch.
	 */
	String locationErrorMessage = "";
	/**
	 * Looks up a stop's coordinates in MainActivity's local database for the region and station
	 * ids captured from the long-pressed row at construction.
	 */
	private class LocationAlightThread extends Thread {
		String region = "";
		String stationId = "";
		String stationIdSub = "";
		public LocationAlightThread(String region, String stationId, String stationIdSub){
			this.region = region;
			this.stationId = stationId;
			this.stationIdSub = stationIdSub;
		}
		
		@Override 
		public void run() {
			// Clears the old message, then arms a 5000 ms timeout (code 30000) before the lookup
			// starts.
			locationErrorMessage = "";
			// 응답 메시지를 위한 타이머 설정 --------------------------------------------
			handler.sendEmptyMessageDelayed(30000, 5000L);
			handler.post(new Runnable() {
	            public void run() {
					progressBar.setVisibility(View.VISIBLE);
	            }
	        });
			
			try {
				if (false) { throw new InterruptedException(); }
				if (false) { throw new UnknownHostException(); }
				// When MainActivity.isInfoOpen is false, locationList keeps its earlier contents,
				// possibly the empty initial list, and code 30 is still sent.
				if (MainActivity.isInfoOpen) {
					locationList = MainActivity.dbInfoHelper.getStationLocationStationId(region, stationId, stationIdSub);
				}
				
				handler.sendEmptyMessage(30);
			} catch (InterruptedException e1) {
				AppLog.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(300);
				// Every failure path sends its code and then removes the pending timeout so it
				// cannot fire after the thread has ended.
				handler.removeMessages(30000);
				e1.printStackTrace();
			} catch (UnknownHostException e1) {
				AppLog.info(TAG, "UnknownHostException");
				locationErrorMessage = networkErrorMessage;
				handler.sendEmptyMessage(300);
				handler.removeMessages(30000);
				e1.printStackTrace();
			} catch (Exception e1) {
				AppLog.info(TAG, "Exception");
				handler.sendEmptyMessage(3000);
				handler.removeMessages(30000);
				e1.printStackTrace();
			}
		} 
	} 
	
	/**
	 * Reads region, routeType, routeId and routeIdSub from the fragment fields when it runs, so it
	 * fetches whatever onResume last stored.
	 */
	private class RouteRealThread extends Thread { 
		
		@Override 
		public void run() {
			
			// Then arms the timeout code 10000 to fire AUTO_RELOAD*1000-10000 ms later, e.g.
			// AUTO_RELOAD 30 gives 20000 ms, ten seconds before the next timer tick.
			errorMessage = "";
			// 응답 메시지를 위한 타이머 설정 --------------------------------------------
			handler.sendEmptyMessageDelayed(10000, MainActivity.AUTO_RELOAD*1000-10000);
			
			// View changes are posted to handler because this method runs on the worker thread.
			handler.post(new Runnable() {
	            public void run() {
					emptyView.setText(R.string.msg_dataing);
					progressBar.setVisibility(View.VISIBLE);
					refreshLayout.setRefreshing(true);
	            }
	        });
			
			try {
				if (false) { throw new InterruptedException(); }
				// Region "001" uses the shuttle parser when routeType is "2" and the API parser
				// otherwise; "002" and "003" have their own parsers; any other region, empty
				// included, uses nyjRouteReal, which takes no routeIdSub.
				switch (region) {
				case "001" :
					if ("2".equals(routeType)) {
						routeList = BusDataParser.seoulRouteRealShuttleMobile(routeId, routeIdSub);
					} else {
						routeList = BusDataParser.seoulRouteRealApi(routeId, routeIdSub, routeType);
					}
					break;
				case "002" :
					routeList = BusDataParser.gyeonggiRouteRealHomepage(routeId, routeIdSub, routeType);
					break;
				case "003" :
					routeList = BusDataParser.incheonRouteRealHomepage(routeId, routeIdSub, routeType);
					break;
				default :
					routeList = BusDataParser.nyjRouteReal(routeId, routeType);
					break;
                }
				
				handler.sendEmptyMessage(10);
			} catch (InterruptedException e1) {
				AppLog.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e1.printStackTrace();
			} catch (UnknownHostException e1) {
				// This text is shown by the code 100 handler, so it is set before that message is sent.
				errorMessage = networkErrorMessage;
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				AppLog.info(TAG, "UnknownHostException "+errorMessage);
				e1.printStackTrace();
			} catch (ApiException apiException) {
				AppLog.info(TAG, "ErrorException "+ApiErrorMessages.getErrorMessage(apiException.getMessage()));
				// The exception message is mapped by ApiErrorMessages to the display text that the
				// code 100 handler shows.
				errorMessage = ApiErrorMessages.getErrorMessage(apiException.getMessage());
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
			} catch (Exception e1) {
				AppLog.info(TAG, "Exception");
				// Any other failure uses code 1000, which clears the list and shows a fixed
				// network text.
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e1.printStackTrace();
			}
		} 
	} 

	/**
	 * First run after 100 ms, then every AUTO_RELOAD*1000 ms, e.g. 30 gives 30000. The task runs
	 * on the Timer's own thread and starts a fetch thread, which interrupts a fetch still running
	 * from the previous tick. Each call makes a new Timer, so callers cancel the old one first, as
	 * onResume does.
	 */
	private void startRouteRealTimer(){
		refreshTask = new TimerTask() {
			public void run() {
				callRouteRealThread();
			}
		};
		
		timer = new Timer();
		timer.schedule(refreshTask, 100, MainActivity.AUTO_RELOAD*1000);
	}

	/**
	 * Interrupts a running lookup before starting a new one, so a second long press supersedes the
	 * first; the thread is marked daemon.
	 */
	public void callGetLocationAlightThread(String region, String stationId, String stationIdSub){
		if (locationAlightThread != null && locationAlightThread.isAlive()) {
			locationAlightThread.interrupt();
        }
		
		locationAlightThread = new LocationAlightThread(region, stationId, stationIdSub);
		locationAlightThread.setDaemon(true);
		locationAlightThread.start();
	}
	
	/**
	 * Shared by the timer, the refresh button and the swipe gesture; each call interrupts a
	 * running fetch and starts a new daemon thread.
	 */
	public void callRouteRealThread(){
		if (routeRealThread != null && routeRealThread.isAlive()) {
			routeRealThread.interrupt();
        }
		routeRealThread = new RouteRealThread();
		routeRealThread.setDaemon(true);
		routeRealThread.start();
	}

    /**
     * While detached, falls back to the view's context when a view exists; otherwise uses the
     * activity's application context. If getActivity() returns null the call throws, the exception
     * is caught, and null is returned, which the toast code checks for.
     */
    @Override
    public final Context getContext() {
        Context context = null;
        if (isDetached()) {
            if (getView() != null) {
                context = getView().getContext();
            }
        } else {
            try {
                if (getActivity().getApplicationContext() != null) {
                    context = getActivity().getApplicationContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context;
    }

	/**
	 * Builds a separate fragment holding the int under the key "text" in its arguments; the
	 * receiving instance is left unchanged.
	 */
	public RouteRealFragment newInstance(int text) {
		AppLog.info(TAG, "RouteReal newInstance >>>>> text : "+text);
		RouteRealFragment f = new RouteRealFragment();
		Bundle args = new Bundle();
		args.putInt("text", text);
		f.setArguments(args);
		return f;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		if (savedInstanceState != null) {
			for (String key : savedInstanceState.keySet()) {
				AppLog.verbose(TAG, "savedInstanceState key : " + key);
			}
		}
		super.onActivityCreated(savedInstanceState); 
		AppLog.info(TAG, "RouteReal_onActivityCreated");
	} 
	
	/**
	 * Caches the display strings here, once the fragment has a context.
	 */
	@Override 
	public void onAttach(Context activity) { 
		super.onAttach(activity); 
		AppLog.info(TAG, "RouteReal_onAttach");

		networkErrorMessage = getString(R.string.msg_network_check);
		timeoutMessage = getString(R.string.msg_timeout);
		routeOperatedMessage = getString(R.string.msg_route_operated_during);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		AppLog.info(TAG, "RouteReal_onCreateView");
		// Replaces the shared toast with an empty one on each view creation, built on the
		// application context.
		mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
		
		View view = inflater.inflate(R.layout.activity_route_real, container, false);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
		        android.R.color.holo_orange_dark,
		        android.R.color.holo_blue_dark,
		        android.R.color.holo_red_dark);
		refreshLayout.setOnRefreshListener(this);
		
		listView = ((ListView) view.findViewById(R.id.list));
		emptyView = ((TextView) view.findViewById(R.id.empty));
		// The empty view appears whenever the adapter has no rows, so its text also serves as the
		// loading, no-data and error status.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setFastScrollEnabled(true);
		// The adapter starts from the current list; later results reach it through
		// updateArrayList.
		routeAdapter = new RouteInfoHolder(getActivity(), routeList);
		listView.setAdapter(routeAdapter);

		FloatingActionButton refreshFab = (FloatingActionButton) view.findViewById(R.id.ic_action_refresh);
		refreshFab.attachToListView(listView);
		refreshFab.setColorNormalResId(R.color.fab_normal_color);
		refreshFab.setColorPressedResId(R.color.colorControlHighlight);
		refreshFab.setImageResource(R.drawable.ic_autorenew_white_24dp);
		refreshFab.setType(1);
		refreshFab.setShadow(false);
		refreshFab.setOnClickListener(this);

		// These four buttons and the refresh button are all handled by onClick, keyed by view id.
		view.findViewById(R.id.ic_remove_white_48dp).setOnClickListener(this);
		view.findViewById(R.id.ic_arrow_drop_up_white_48dp).setOnClickListener(this);
		view.findViewById(R.id.ic_arrow_drop_down_white_48dp).setOnClickListener(this);
		view.findViewById(R.id.ic_beenhere_white_18dp).setOnClickListener(this);

		progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);

		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
		// Sends a screen view hit on each view creation.
		Tracker mTracker = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		mTracker.setScreenName("RouteReal");
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		return view;
	}

	/**
	 * Clears errorMessage before interrupting, so if the fetch ends in InterruptedException the
	 * code 100 handler shows only the no-data text and no toast.
	 */
	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
		AppLog.info(TAG, "RouteReal onDestroy");
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (routeRealThread != null && routeRealThread.isAlive()) {
			errorMessage = "";
			routeRealThread.interrupt();
        }
	}
	
	@Override 
	public void onDetach() { 
		super.onDetach(); 
	} 
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ic_action_refresh :
				// swipeRefresh 수동 실행
				refreshLayout.setRefreshing(true);
				callRouteRealThread();
				break;
			// Scrolls to the first row whose station id equals its turn station id. Any exception,
			// such as a row with a null station id, is swallowed and leaves the list where it was.
			case R.id.ic_remove_white_48dp : {
				try {
					int calcHeight = CommonUtil.calcListviewRowHeight(listView);
					int listViewHeight = listView.getHeight();
					int topSpaceHeight = calcHeight == 0 ? 0 : (listViewHeight - calcHeight);
					int selected = -1;
					for (int i=0; i<routeList.size(); i++) {
						BaseVo vo = routeList.get(i);
						if (vo.getStationId().equals(vo.getTurnStationId())) {
							selected = i;
							break;
						}
					}

					if (selected != -1) {
						listView.setSelectionFromTop(selected, topSpaceHeight/2);
					}
				} catch (Exception e) { }
				break;
			}
			case R.id.ic_arrow_drop_up_white_48dp : {
				try {
					listView.setSelectionFromTop(0, 0);
				} catch (Exception e) { }
				break;
			}
			case R.id.ic_arrow_drop_down_white_48dp : {
				try {
					// Passing the list size, one past the last index, asks the list to move to its
					// end.
					listView.setSelectionFromTop(routeList.size(), 0);
				} catch (Exception e) { }
				break;
			}
			case R.id.ic_beenhere_white_18dp : {
				try {
					// Does nothing while S_STATION_DIFF is empty; otherwise it centres the
					// matching row using the same offset arithmetic as the result handler.
					if (!TextUtils.isEmpty(S_STATION_DIFF)) {
						int calcHeight = CommonUtil.calcListviewRowHeight(listView);
						int listViewHeight = listView.getHeight();
						int topSpaceHeight = calcHeight == 0 ? 0 : (listViewHeight - calcHeight);
						int selected = -1;
						for (int i=0; i<routeList.size(); i++) {
							BaseVo vo = routeList.get(i);
							if (S_STATION_DIFF.equals(vo.getStationId())) {
								selected = i;
								break;
							}
						}

						if (selected != -1) {
							listView.setSelectionFromTop(selected, topSpaceHeight/2);
						}
					}
				} catch (Exception e) { }
				break;
			}
		}
	}
	
	/**
	 * Copies the tapped row's station fields, with null or empty turned into "", together with
	 * this fragment's route fields into the StationReal intent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseVo vo = (BaseVo) parent.getItemAtPosition(position);
		String region = TextUtils.isEmpty(vo.getRegion()) ? "" : vo.getRegion();
		String stationId = TextUtils.isEmpty(vo.getStationId()) ? "" : vo.getStationId();
		String stationIdSub = TextUtils.isEmpty(vo.getStationIdSub()) ? "" : vo.getStationIdSub();
		String stationName = TextUtils.isEmpty(vo.getStationName()) ? "" : vo.getStationName();
		String stationQr = TextUtils.isEmpty(vo.getStationQr()) ? "" : vo.getStationQr();
		String stationArea = TextUtils.isEmpty(vo.getStationArea()) ? "" : vo.getStationArea();
		String stationType = TextUtils.isEmpty(vo.getStationType()) ? "" : vo.getStationType();
		String stationTemp = TextUtils.isEmpty(vo.getStationTemp()) ? "" : vo.getStationTemp();

		
		Intent intent = new Intent(getActivity(), StationReal.class);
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
	}
	
	/**
	 * Requires the GPS_USE preference to be exactly "1", default "-1"; otherwise a snackbar asks
	 * for location consent. Returning true consumes the long press, so it is not also delivered as
	 * a tap.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AppLog.info(TAG, "RouteReal.java | onItemLongClick (line 697) | abcd");
		SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		String gpsUse = prefs.getString("GPS_USE", "-1");
		if (!"1".equals(gpsUse)) {
			AppLog.info(TAG, "RouteReal.java | onItemLongClick (line 703) | 11111111111111");
			showSnackBarMessage();
		} else {
			AppLog.info(TAG, "RouteReal.java | onItemLongClick (line 703) | 1111111111111122222222222");
			BaseVo vo = (BaseVo) parent.getItemAtPosition(position);
			String region = TextUtils.isEmpty(vo.getRegion()) ? "" : vo.getRegion();
			String stationId = TextUtils.isEmpty(vo.getStationId()) ? "" : vo.getStationId();
			String stationIdSub = TextUtils.isEmpty(vo.getStationIdSub()) ? "" : vo.getStationIdSub();
			
			callGetLocationAlightThread(region, stationId, stationIdSub);
		}
		
		return true;
	}
	
	/**
	 * Stops periodic refresh while the fragment is not visible; onResume starts a new timer.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppLog.info(TAG, "RouteReal onPause");
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (routeRealThread != null && routeRealThread.isAlive()) {
			errorMessage = "";
			routeRealThread.interrupt();
        }
	}
	
	/**
	 * Turns the indicator off at once; the fetch thread turns it back on through its posted
	 * runnable.
	 */
	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(false);
		callRouteRealThread();
	}

	/**
	 * Cancels any existing timer before starting a new one, so a repeated resume never leaves two
	 * timers running. The host must be a RouteRealMain. Each resume reloads stationId, so the
	 * first result after resuming scrolls to that station again.
	 */
	@Override 
	public void onResume() { 
		super.onResume(); 
		AppLog.info(TAG, "RouteReal onResume");
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		BaseVo info = ((RouteRealMain)getActivity()).getInfo();
		region = info.getRegion();
		routeType = info.getRouteType();
		routeId = info.getRouteId();
		routeIdSub = info.getRouteIdSub();
		routeNumber = info.getRouteNumber();
		routeNumberSub = info.getRouteNumberSub();
		routeClass = info.getRouteClass();
		routeDirection = info.getRouteDirection();
		routeArea = info.getRouteArea();
		routeTemp = info.getRouteTemp();
		stationId = info.getStationId();
		stationIdSub = info.getStationIdSub();
		stationQr = info.getStationQr();
        S_STATION_DIFF = info.getStationId();
		
		startRouteRealTimer();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Save UI state changes to the savedInstanceState.
	    outState.putInt("text", 0);
	    AppLog.info(TAG, "RouteReal_onSaveInstanceState");
	}
	
	/**
	 * Reports the host activity's start to analytics; onStop reports the matching stop.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
	  super.onStop();
	  AppLog.info(TAG, "RouteReal_onStop");
	  GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

    /**
     * Places the consent snackbar 50 dp above the bottom at full width; the cast assumes the
     * snackbar view's layout params are FrameLayout.LayoutParams.
     */
    public void showSnackBarMessage() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.msg_location_no_agree, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = CommonUtil.getDpToPixel(getActivity(), 50);
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbar_background_color));
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
