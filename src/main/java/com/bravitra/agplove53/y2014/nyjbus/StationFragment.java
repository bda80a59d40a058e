/*
 * Shows bus stations in a sticky-header list, filled by background threads that query either the
 * user's station history or the station info data (all stations, by query, by name or by QR
 * value). Each call method interrupts the previous thread of its kind and starts a new daemon
 * thread. That thread posts a delayed timeout and a loading text, assigns the shared items list,
 * then sends a result code to the handler. StationMessageHandler turns each code into list and
 * message updates on the handler's thread. Tapping a row opens StationReal and records it in
 * history; long-pressing a history row offers to delete it.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static String TAG = "Station";

	/**
	 * Latest thread of each search kind, kept so a new call, the handler or a lifecycle callback
	 * can interrupt it; each stays null until its first call.
	 */
	StationSearchThread stationThread;
	AllStationSearchThread allStationThread;
	NameSearchThread nameThread;
	QrSearchThread qrThread;
	HistorySearchThread historyThread;

	SwipeRefreshLayout refreshLayout;
	StickyListHeadersListView listView;
	TextView emptyView;
	FloatingActionButton fab;

	View rootView;

	/**
	 * Offset from the previous onScroll; comparing the new offset against it tells the scroll
	 * direction. Starts at 0.
	 */
	private int scrollOffset;

	com.bravitra.agplove53.y2014.nyjbus.adapter.StationAdapter stationAdapter;
	/**
	 * Shared result list: search threads replace this reference, the handler hands it to the
	 * adapter, and the long-press dialog removes rows from it.
	 */
	ArrayList<BaseVo> items = new ArrayList<BaseVo>();

	/**
	 * Static, so one toast is shared by every instance; it is reused, and setText then show
	 * updates that toast for each message.
	 */
	public static Toast mToast = null;

	/**
	 * Per-search text shown by the interrupted-path codes (100 to 500). A timeout stores the
	 * timeout string here; each thread, onPause and onDestroy reset it to empty, and an empty
	 * value makes the handler show the no-data text instead of a toast.
	 */
	String historyMessage = "";
	String allStationMessage = "";
	String stationMessage = "";
	String nameMessage = "";
	String qrMessage = "";
	/**
	 * Built with the looper of the thread that constructs the fragment, so worker threads use it
	 * to get view updates back onto that thread.
	 */
	Handler handler = new Handler(new StationMessageHandler());

	/**
	 * Estimates the list's scroll distance by treating every row as tall as the first visible
	 * child. Example: first visible position 3, child height 100 and child top -40 give 3 * 100 -
	 * (-40) = 340. With no children laid out it returns 0.
	 */
	protected int computeListScrollOffset() {
		View firstChild = listView.getChildAt(0);
		if (firstChild == null) {
			return 0;
		}
		int flvPos = listView.getFirstVisiblePosition();
		int scrollYOr = flvPos * firstChild.getHeight() - firstChild.getTop();

		return scrollYOr;
	}

	/**
	 * Maps result codes to UI work. Codes come in families per search: 10/100/1000/10000 for
	 * history, 20s for name, 30s for QR, 40s for all stations and 50s for the station query. The
	 * two-digit code is success, three-digit is the interrupted path, four-digit is an exception
	 * and five-digit is the timeout.
	 */
	class StationMessageHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Every code stops the refresh spinner first, timeouts included.
			refreshLayout.setRefreshing(false);
			switch (msg.what) {
			case 10:
				AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");
				// The result arrived, so the still-queued timeout for the same search is removed
				// and cannot fire later.
				handler.removeMessages(10000);
				stationAdapter.updateArrayList(items);
				// The list's empty view is visible only when the adapter is empty, so an empty
				// result replaces the loading text with the no-data text.
				if (items.size() <= 0) {
					emptyView.setText(R.string.msg_no_data);
				}
				break;
			case 20:
				AppLog.i(TAG, "ok20OkokOkokOkokOkokOkokOk");
				handler.removeMessages(20000);
				stationAdapter.updateArrayList(items);
				if (items.size() <= 0) {
					emptyView.setText(R.string.msg_no_data);
				}
				break;
			case 30:
				AppLog.i(TAG, "o234kOkokOkokOkokOkokOkokOk");
				handler.removeMessages(30000);
				stationAdapter.updateArrayList(items);
				if (items.size() <= 0) {
					emptyView.setText(R.string.msg_no_data);
				}
				AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk end");
				break;
			case 40:
				AppLog.i(TAG, "o234kOkokOkokOkokOkokOkokOk");
				handler.removeMessages(40000);
				stationAdapter.updateArrayList(items);
				if (items.size() <= 0) {
					emptyView.setText(R.string.msg_no_data);
				}
				AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk end");
				break;
			case 50:
				AppLog.i(TAG, "ok50OkokOkokOkokOkokOkokOk");
				handler.removeMessages(50000);
				stationAdapter.updateArrayList(items);
				if (items.size() <= 0) {
					emptyView.setText(R.string.msg_no_data);
				}
				break;
			// Exception path: stops the thread if it is still running, empties the list, and shows
			// the error both as a toast and in the empty view.
			case 1000:
				AppLog.i(TAG, "Exception error ");
				if (historyThread != null && historyThread.isAlive()) {
					historyThread.interrupt();
				}
				items.clear();
				stationAdapter.updateArrayList(items);

				// getContext can return null here, in which case only the toast is skipped and the
				// empty view still gets the error text.
				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				emptyView.setText(R.string.msg_error);
				break;
			case 2000:
				AppLog.i(TAG, "Exception error ");
				if (nameThread != null && nameThread.isAlive()) {
					nameThread.interrupt();
				}
				items.clear();
				stationAdapter.updateArrayList(items);

				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				emptyView.setText(R.string.msg_error);
				break;
			case 3000:
				AppLog.i(TAG, "Exception error ");
				if (qrThread != null & qrThread.isAlive()) {
					qrThread.interrupt();
				}
				items.clear();
				stationAdapter.updateArrayList(items);

				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				emptyView.setText(R.string.msg_error);
				break;

			case 4000:
				AppLog.i(TAG, "Exception error ");
				if (allStationThread != null & allStationThread.isAlive()) {
					allStationThread.interrupt();
				}
				items.clear();
				stationAdapter.updateArrayList(items);

				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				emptyView.setText(R.string.msg_error);
				break;
			case 5000:
				AppLog.i(TAG, "Exception error ");
				if (stationThread != null && stationThread.isAlive()) {
					stationThread.interrupt();
				}
				items.clear();
				stationAdapter.updateArrayList(items);

				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				emptyView.setText(R.string.msg_error);
				break;

			// Stores the timeout text, which the 100 case displays. Unlike the other timeout
			// cases, the text is set whether or not the thread is still alive.
			case 10000:
				AppLog.i(TAG, "timeout timeouttimeouttimeout");
				historyMessage = getString(R.string.msg_timeout);
				if (historyThread != null && historyThread.isAlive()) {
					historyThread.interrupt();
				}
				break;

			case 20000:
				AppLog.i(TAG, "timeout timeouttimeouttimeout");
				if (nameThread != null && nameThread.isAlive()) {
					nameMessage = getString(R.string.msg_timeout);
					nameThread.interrupt();
				}

				break;
			case 30000:
				AppLog.i(TAG, "timeout timeouttimeouttimeout");
				if (qrThread != null & qrThread.isAlive()) {
					qrMessage = getString(R.string.msg_timeout);
					qrThread.interrupt();
				}
				break;

			case 40000:
				AppLog.i(TAG, "timeout timeouttimeouttimeout");
				if (allStationThread != null & allStationThread.isAlive()) {
					allStationMessage = getString(R.string.msg_timeout);
					allStationThread.interrupt();
				}
				break;

			case 50000:
				AppLog.i(TAG, "timeout timeouttimeouttimeout");
				if (stationThread != null && stationThread.isAlive()) {
					stationMessage = getString(R.string.msg_timeout);
					stationThread.interrupt();
				}

				break;

			// Interrupted path: clears the list. An empty stored message shows the no-data text; a
			// non-empty one, such as the timeout text, is toasted and written to the empty view.
			case 100:
				AppLog.i(TAG, "InterruptedException cancel timeout " + historyMessage);
				items.clear();
				stationAdapter.updateArrayList(items);

				if (TextUtils.isEmpty(historyMessage)) {
					emptyView.setText(R.string.msg_no_data);
				} else {
					if (getContext() != null) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), historyMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(historyMessage);
						}
						mToast.show();
					}
					emptyView.setText(historyMessage);
				}

				break;
			case 200:
				AppLog.i(TAG, "InterruptedException cancel timeout");
				items.clear();
				stationAdapter.updateArrayList(items);

				if (TextUtils.isEmpty(nameMessage)) {
					emptyView.setText(R.string.msg_no_data);
				} else {
					if (getContext() != null) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), nameMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(nameMessage);
						}
						mToast.show();
					}
					emptyView.setText(nameMessage);
				}

				break;
			case 300:
				AppLog.i(TAG, "InterruptedException cancel timeout");
				items.clear();
				stationAdapter.updateArrayList(items);

				if (TextUtils.isEmpty(qrMessage)) {
					emptyView.setText(R.string.msg_no_data);
				} else {
					if (getContext() != null) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), qrMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(qrMessage);
						}
						mToast.show();
					}
					emptyView.setText(qrMessage);
				}

				break;

			case 400:
				AppLog.i(TAG, "InterruptedException cancel timeout");
				items.clear();
				stationAdapter.updateArrayList(items);

				if (TextUtils.isEmpty(allStationMessage)) {
					emptyView.setText(R.string.msg_no_data);
				} else {
					if (getContext() != null) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), allStationMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(allStationMessage);
						}
						mToast.show();
					}
					emptyView.setText(allStationMessage);
				}

				break;
			case 500:
				AppLog.i(TAG, "InterruptedException cancel timeout");
				items.clear();
				stationAdapter.updateArrayList(items);

				if (TextUtils.isEmpty(stationMessage)) {
					emptyView.setText(R.string.msg_no_data);
				} else {
					if (getContext() != null) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), stationMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(stationMessage);
						}
						mToast.show();
					}
					emptyView.setText(stationMessage);
				}
				break;

			// Unknown codes only stop the spinner, as done above the switch.
			default:
				break;

			}
			// Returning true marks every message as handled here.
			return true;
		}
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public StationFragment() {
	}

	/**
	 * Unlike the other call methods, this one does not turn the spinner on itself; onClick does
	 * that before calling it.
	 */
	public void callSearchHistoryThread() {
		if (historyThread != null && historyThread.isAlive()) {
			historyThread.interrupt();
		}
		historyThread = new HistorySearchThread();
		// Daemon threads do not keep the process alive when only they remain.
		historyThread.setDaemon(true);
		historyThread.start();
	}

	/**
	 * Shows the spinner, replaces any running name search and starts one for the given query; the
	 * result arrives as code 20, 200, 2000 or 20000.
	 */
	public void callSearchStationNameThread(String query) {
		refreshLayout.setRefreshing(true);
		if (nameThread != null && nameThread.isAlive()) {
			nameThread.interrupt();
		}
		nameThread = new NameSearchThread(query);
		nameThread.setDaemon(true);
		nameThread.start();
	}

	/**
	 * Same pattern for the station query search, reporting through the 50 family of codes.
	 */
	public void callSearchStationThread(String query) {
		refreshLayout.setRefreshing(true);
		if (stationThread != null && stationThread.isAlive()) {
			stationThread.interrupt();
		}
		stationThread = new StationSearchThread(query);
		stationThread.setDaemon(true);
		stationThread.start();
	}

	/**
	 * Same pattern for loading every station from the info data, reporting through the 40 family
	 * of codes.
	 */
	public void callSelectStationAllThread() {
		refreshLayout.setRefreshing(true);
		if (allStationThread != null && allStationThread.isAlive()) {
			allStationThread.interrupt();
		}
		allStationThread = new AllStationSearchThread();
		allStationThread.setDaemon(true);
		allStationThread.start();
	}

	/**
	 * Same pattern for the QR search, reporting through the 30 family of codes.
	 */
	public void callSelectStationQrThread(String query) {
		refreshLayout.setRefreshing(true);
		if (qrThread != null && qrThread.isAlive()) {
			qrThread.interrupt();
		}
		qrThread = new QrSearchThread(query);
		qrThread.setDaemon(true);
		qrThread.start();
	}

	/**
	 * When detached, falls back to the view's context, or null if there is no view. Otherwise it
	 * returns the activity's application context. An exception, such as a missing activity, is
	 * printed and yields null.
	 */
	@Override
	public final Context getContext() {
		if (isDetached()) {
			if (getView() != null) return getView().getContext();
		} else try {
			if (getActivity().getApplicationContext() != null) return getActivity().getApplicationContext();
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Saved-state keys are only logged; the saved values are not used.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			for (String key : savedInstanceState.keySet()) {
				AppLog.v(TAG, "savedInstanceState key : " + key);
			}
		}
		super.onActivityCreated(savedInstanceState);
		AppLog.i(TAG, "Station_onActivityCreated");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppLog.i(TAG, "Station_onAttach");
	}

	@Override
	public void onClick(View v) {
		// Only the history button is handled; it shows the spinner and reloads history.
		switch (v.getId()) {
		case R.id.ic_history_white_24dp:
			refreshLayout.setRefreshing(true);
			callSearchHistoryThread();
			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppLog.i(TAG, "Station_onCreateView");
		rootView = inflater.inflate(R.layout.activity_station, container, false);

		// Replaces the shared toast with one for the application context, with empty text until a
		// message sets it.
		mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
		refreshLayout.setOnRefreshListener(this);

		listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Any touch on the list hides the soft keyboard; returning false still lets the list
		// handle the touch.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		emptyView = (TextView) rootView.findViewById(R.id.empty);
		// The list shows emptyView only while the adapter is empty, so the texts the handler
		// writes there are seen only then.
		listView.setEmptyView(emptyView);
		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);

		// The adapter starts with the current items reference; because threads replace that
		// reference, the handler passes the new list in through updateArrayList.
		stationAdapter = new com.bravitra.agplove53.y2014.nyjbus.adapter.StationAdapter(getActivity(), items);
		listView.setAdapter(stationAdapter);
		listView.setOnScrollListener(this);

		fab = (FloatingActionButton) rootView.findViewById(R.id.ic_history_white_24dp);
		fab.setColorNormalResId(R.color.fab_normal_color);
		fab.setColorPressedResId(R.color.colorControlHighlight);
		fab.setImageResource(R.drawable.ic_history_white_24dp);
		fab.setType(1);
		fab.setShadow(false);
		fab.setOnClickListener(this);

		// Loads history at once; no spinner is shown for this first load.
		callSearchHistoryThread();

		// Sends one screen view hit under the name Station, with advertising ID collection
		// enabled.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		t.setScreenName("Station");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.i(TAG, "Station_onDestroy");
		// A pending timeout would call getString on the detached fragment.
		handler.removeMessages(10000);
		handler.removeMessages(20000);
		handler.removeMessages(30000);
		handler.removeMessages(40000);
		handler.removeMessages(50000);

		 // Messages are emptied before interrupting, so a later interrupted-path code shows the
		 // no-data text rather than a toast.
		 if (historyThread != null && historyThread.isAlive()) {
		 AppLog.i(TAG, "_searchHistoryTask not null");
		 historyMessage = "";
		 historyThread.interrupt();
		 }
		
		 if (stationThread != null && stationThread.isAlive()) {
		 AppLog.i(TAG, " _searchStationThread not null");
		 stationMessage = "";
		 stationThread.interrupt();
		 }
		
		 if (nameThread != null && nameThread.isAlive()) {
		 AppLog.i(TAG, " _searchStationNameThread not null");
		 nameMessage = "";
		 nameThread.interrupt();
		 }
		
		 if (qrThread != null && qrThread.isAlive()) {
		 AppLog.i(TAG, " _searchStationIdThread not null");
		 qrMessage = "";
		 qrThread.interrupt();
		 }
		
		 if (allStationThread != null && allStationThread.isAlive()) {
		 AppLog.i(TAG, " _searchAllStationThread not null");
		 allStationMessage = "";
		 allStationThread.interrupt();
		 }
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseVo tempVo = (BaseVo) parent.getItemAtPosition(position);

		// Null or empty fields become "", so every extra put on the intent below is a non-null
		// string.
		String region = TextUtils.isEmpty(tempVo.getRegion()) ? "" : tempVo.getRegion();
		String stationId = TextUtils.isEmpty(tempVo.getStationId()) ? "" : tempVo.getStationId();
		String stationIdSub = TextUtils.isEmpty(tempVo.getStationIdSub()) ? "" : tempVo.getStationIdSub();
		String stationQr = TextUtils.isEmpty(tempVo.getStationQr()) ? "" : tempVo.getStationQr();
		String stationName = TextUtils.isEmpty(tempVo.getStationName()) ? "" : tempVo.getStationName();
		String stationArea = TextUtils.isEmpty(tempVo.getStationArea()) ? "" : tempVo.getStationArea();
		String stationType = TextUtils.isEmpty(tempVo.getStationType()) ? "" : tempVo.getStationType();
		String stationTemp = TextUtils.isEmpty(tempVo.getStationTemp()) ? "" : tempVo.getStationTemp();

		Intent intent = new Intent(getActivity(), StationReal.class);
		intent.putExtra("REGION", region);
		intent.putExtra("STATION_ID", stationId);
		intent.putExtra("STATION_ID_SUB", stationIdSub);
		intent.putExtra("STATION_QR", stationQr);
		intent.putExtra("STATION_NAME", stationName);
		intent.putExtra("STATION_AREA", stationArea);
		intent.putExtra("STATION_TYPE", stationType);
		intent.putExtra("STATION_TEMP", stationTemp);

		startActivity(intent);

		// The slide animation replaces the default transition for the activity just started.
		getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);

		// History is written only when the user database is open. A failure is printed and
		// ignored, since the new screen has already started.
		try {
			if (MainActivity.isUserOpen) {
				MainActivity.dbUserHelper.insertStationHistory(region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationTemp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		String temp = ((BaseVo) parent.getItemAtPosition(position)).getRegSelectDate();

		if (TextUtils.isEmpty(temp)) {
			AppLog.i(TAG, "null");
			return true;
		}
		AppLog.i(TAG, "not null");

		final int itemId = ((BaseVo) parent.getItemAtPosition(position)).getId();
		String itemName = ((BaseVo) parent.getItemAtPosition(position)).getStationName();
		String itemQr = ((BaseVo) parent.getItemAtPosition(position)).getStationQr();

		AppLog.i(TAG, ">>>>>>>>>>>>>>>>> iId " + itemId);
		AppLog.i(TAG, ">>>>>>>>>>>>>>>>> positionTemp " + position);

		AlertDialog.Builder alertDialog;
		// Tries the styled dialog builder and falls back to the default builder if construction
		// throws.
		try {
			alertDialog = new AlertDialog.Builder(getActivity(),
					R.style.AppCompatAlertDialogStyle);
		} catch (Exception e) {
			alertDialog = new AlertDialog.Builder(getActivity());
		}
		// Message example: name "Central" and QR "123" give a newline, then "Central [123] "
		// followed by the delete prompt.
		alertDialog.setMessage("\n" + itemName + " [" + itemQr + "] " + getString(R.string.msg_del_station_history));
		// Non-cancelable, so the dialog closes only through one of its two buttons.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The database row is deleted only when the user database is open, but the
					// list row at the captured position is removed either way. An exception from
					// either is printed.
					if (MainActivity.isUserOpen) {
						MainActivity.dbUserHelper.deleteStationHistory(itemId);
					}

					items.remove(position);
					stationAdapter.updateArrayList(items);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();

			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.i(TAG, "Station_onPause");

		// cancel threads
		if (historyThread != null && historyThread.isAlive()) {
			AppLog.i(TAG, "_searchHistoryTask not null");
			// Messages are emptied before interrupting, as in onDestroy. Queued timeout messages
			// are left in place here, unlike in onDestroy.
			historyMessage = "";
			historyThread.interrupt();
		}

		if (stationThread != null && stationThread.isAlive()) {
			AppLog.i(TAG, " _searchStationThread not null");
			stationMessage = "";
			stationThread.interrupt();
		}

		if (nameThread != null && nameThread.isAlive()) {
			AppLog.i(TAG, " _searchStationNameThread not null");
			nameMessage = "";
			nameThread.interrupt();
		}

		if (qrThread != null && qrThread.isAlive()) {
			AppLog.i(TAG, " _searchStationIdThread not null");
			qrMessage = "";
			qrThread.interrupt();
		}

		if (allStationThread != null && allStationThread.isAlive()) {
			AppLog.i(TAG, " _searchAllStationThread not null");
			allStationMessage = "";
			allStationThread.interrupt();
		}

	}

	@Override
	public void onRefresh() {
		callSearchHistoryThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.i(TAG, "Station_onResume");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores a fixed 0 under "text"; onActivityCreated only logs the keys it finds.
		outState.putInt("text", 0);
		AppLog.i(TAG, "Station_onSaveInstanceState");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final int currentScrollOffset = computeListScrollOffset();
		if (currentScrollOffset != scrollOffset) {
			if (currentScrollOffset > scrollOffset) {
				// scrolling down: hide the button
				fab.hide(true);
			} else if (currentScrollOffset < scrollOffset) {
				// scrolling up: show the button again
				fab.show(true);
			}
			scrollOffset = currentScrollOffset;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.i(TAG, "Station_onStart");
		// Starts and stops analytics activity reporting together with the fragment's start and
		// stop.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.i(TAG, "Station_onStop");
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	/**
	 * Loads the user's station history and reports through the 10 family of codes. Its timeout is
	 * 5000 ms, half the 10000 ms used by the other searches.
	 */
	private class HistorySearchThread extends Thread {

		public HistorySearchThread() {
		}

		@Override
		public void run() {
			historyMessage = "";
			// Queues the timeout first, so a query that takes longer than the delay leads the
			// handler to store the timeout text and interrupt this thread.
			handler.sendEmptyMessageDelayed(10000, 5000);
			// Views may only be touched on the handler's thread, so the loading text is posted
			// there rather than set here.
			handler.post(new Runnable() {

				@Override
				public void run() {
					emptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the InterruptedException handler valid for the compiler
				if (false) {
					throw new InterruptedException();
				}

				// If the user database is closed, items keeps its current list and code 10 still
				// republishes it.
				if (MainActivity.isUserOpen) {
					items = MainActivity.dbUserHelper.selectStationHistory();
				}
				handler.sendEmptyMessage(10);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				// Removing only the timeout code after sending leaves the just-sent result code in
				// the queue.
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads every station from the info data. It sets items only when that database is open, then
	 * reports 40, or 4000 on an exception.
	 */
	private class AllStationSearchThread extends Thread {

		public AllStationSearchThread() {
		}

		@Override
		public void run() {
			allStationMessage = "";
			handler.sendEmptyMessageDelayed(40000, 10000);
			handler.post(new Runnable() {

				@Override
				public void run() {
					emptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the InterruptedException handler valid for the compiler
				if (false) {
					throw new InterruptedException();
				}

				if (MainActivity.isInfoOpen) {
					items = MainActivity.dbInfoHelper.selectStationListAll();
				}
				handler.sendEmptyMessage(40);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(400);
				handler.removeMessages(40000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				handler.sendEmptyMessage(4000);
				handler.removeMessages(40000);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs the station query against the info data and reports 50, or 5000 on an exception, with a
	 * 10000 ms timeout code of 50000.
	 */
	private class StationSearchThread extends Thread {
		String query = "";

		public StationSearchThread(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			nameMessage = "";
			handler.sendEmptyMessageDelayed(50000, 10000);
			handler.post(new Runnable() {

				@Override
				public void run() {
					emptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the InterruptedException handler valid for the compiler
				if (false) {
					throw new InterruptedException();
				}

				if (MainActivity.isInfoOpen) {
					items = MainActivity.dbInfoHelper.selectStationList(query);
				}
				handler.sendEmptyMessage(50);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(500);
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
	 * Runs the name search against the info data and reports 20, or 2000 on an exception, with a
	 * 10000 ms timeout code of 20000.
	 */
	private class NameSearchThread extends Thread {
		String query = "";

		public NameSearchThread(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			nameMessage = "";
			handler.sendEmptyMessageDelayed(20000, 10000);
			handler.post(new Runnable() {

				@Override
				public void run() {
					emptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the InterruptedException handler valid for the compiler
				if (false) {
					throw new InterruptedException();
				}

				if (MainActivity.isInfoOpen) {
					items = MainActivity.dbInfoHelper.selectStationNameList(query);
				}
				handler.sendEmptyMessage(20);
			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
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
	 * Runs the QR search against the info data and reports 30, or 3000 on an exception, with a
	 * 10000 ms timeout code of 30000.
	 */
	private class QrSearchThread extends Thread {
		String query = "";

		public QrSearchThread(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			qrMessage = "";
			handler.sendEmptyMessageDelayed(30000, 10000);
			handler.post(new Runnable() {

				@Override
				public void run() {
					emptyView.setText(R.string.msg_dataing);
				}
			});
			try {
				// never taken; keeps the InterruptedException handler valid for the compiler
				if (false) {
					throw new InterruptedException();
				}

				if (MainActivity.isInfoOpen) {
					items = MainActivity.dbInfoHelper.selectStationQrList(query);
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

}
