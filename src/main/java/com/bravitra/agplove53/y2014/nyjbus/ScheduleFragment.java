/*
 * Shows the user's saved schedules in a swipe-to-refresh list and reloads them on a background
 * thread each time the fragment resumes or the user pulls to refresh. SearchThread reads the list
 * from MainActivity.dbUserHelper and reports back through integer codes sent to handler: 10 for
 * success, 100 for interruption, 1000 for any other exception, and 10000 for a timeout queued 5
 * seconds after each load starts. ScheduleHandlerCallback handles those codes by updating the
 * adapter, the empty-view text and a shared toast. The fields scheduleList, message and
 * searchThread are shared by the worker thread and the handler. Two floating buttons open the sort
 * screen and the new-event dialog.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.adapter.ScheduleAdapter;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

public class ScheduleFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	public static String TAG = "Schedule";
	/**
	 * SearchThread replaces this reference rather than filling the list, so the adapter is updated
	 * by passing the new list to updateArrayList.
	 */
	ArrayList<BaseVo> scheduleList = new ArrayList<BaseVo>();
	View rootView;
	ListView listView;
	TextView emptyView;
	ScheduleAdapter scheduleAdapter;
	SearchThread searchThread = null;
	/**
	 * Text for the interruption case: set to the timeout string by the 10000 case and reset to
	 * empty before every load and on pause or destroy, so that case 100 shows it only after a
	 * timeout.
	 */
	String message = "";
	/**
	 * Static, so one toast instance is shared by every instance of this fragment and is reused by
	 * setText instead of creating a new one for each message.
	 */
	public static Toast mToast = null;
	SwipeRefreshLayout refreshLayout;

	/**
	 * Created when the fragment is constructed, so messages and posted runnables run on that
	 * thread's looper, which is where the views are touched.
	 */
	Handler handler = new Handler(new ScheduleHandlerCallback());

	@Override
	public final Context getContext() {
		// When the fragment is detached, the view's context is used if a view still exists;
		// otherwise the activity's application context is used. If either step throws, for example
		// because there is no activity, the exception is printed and null is returned, so callers
		// must check for null.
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

	public void callSearchScheduleThread() {
		// Interrupts any load that is still running before it replaces searchThread, so later
		// timeout or error handling only ever acts on the newest thread.
		if (searchThread != null && searchThread.isAlive()) {
			searchThread.interrupt();
		}
		searchThread = new SearchThread();
		// As a daemon thread it does not keep the JVM alive by itself.
		searchThread.setDaemon(true);
		searchThread.start();
	}

	private class SearchThread extends Thread {
		public void run() {
			message = "";
			// Queues the timeout code first so it can fire even if the database read blocks, and
			// the success, interruption and error paths each remove it.
			handler.sendEmptyMessageDelayed(10000, 5000);
			// Runs on the handler's thread because this worker thread must not touch the empty
			// view or the refresh spinner.
			handler.post(new Runnable() {

				@Override
				public void run() {
					emptyView.setText(R.string.msg_dataing);
					refreshLayout.setRefreshing(true);
				}
			});
			
			try {
				// never runs; lets the InterruptedException handler below compile
				if (false) {
					throw new InterruptedException();
				}

				if (MainActivity.isUserOpen) {
					scheduleList = MainActivity.dbUserHelper.selectScheduleList();
				}
				
				// When MainActivity.isUserOpen is false, no read is made and the success path
				// shows whatever scheduleList already holds.
				handler.sendEmptyMessage(10);

			} catch (InterruptedException e) {
				AppLog.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Logs each key of the restored state, including the "text" key written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			for (String key : savedInstanceState.keySet()) {
				AppLog.i(TAG, "savedInstanceState key : " + key);
			}
		}
		super.onActivityCreated(savedInstanceState);
		AppLog.i(TAG, "Schedule_onActivityCreated");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppLog.i(TAG, "Schedule_onAttach");
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.i(TAG, "Schedule_onPause");
		// Clearing message before the interrupt makes a later case 100 show the no-schedule text
		// rather than a timeout toast.
		if (searchThread != null && searchThread.isAlive()) {
			AppLog.i(TAG, " _searchHistoryThread not null");
			
			// 검색 interrupt() 이후 메시지 전송 방지
			message = "";
			searchThread.interrupt();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.i(TAG, "Schedule_onResume");
		callSearchScheduleThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.i(TAG, "Schedule_onDestroy");
		// A pending timeout would call getString on the detached fragment.
		handler.removeMessages(10000);
		if (searchThread != null && searchThread.isAlive()) {
			AppLog.i(TAG, " _searchHistoryThread not null");
			// 검색 interrupt() 이후 메시지 전송 방지
			message = "";			
			searchThread.interrupt();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Needs getContext to return non-null here; a null result would throw on
		// getApplicationContext.
		mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

		AppLog.i(TAG, "Schedule_onCreateView");
		rootView = inflater.inflate(R.layout.activity_schedule, container,
				false);

		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_layout);

		refreshLayout.setColorSchemeResources(
				android.R.color.holo_green_dark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark,
				android.R.color.holo_red_dark);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) rootView.findViewById(R.id.list);

		emptyView = (TextView) rootView.findViewById(R.id.empty);
		// The list shows emptyView whenever the adapter is empty, which is why each handler case
		// sets its text.
		listView.setEmptyView(emptyView);
		listView.setFastScrollEnabled(true);
		// The adapter starts with the empty initial list and receives later results through
		// updateArrayList.
		scheduleAdapter = new ScheduleAdapter(getActivity(), scheduleList);
		listView.setAdapter(scheduleAdapter);

		
		// ===================================================//
		// Set up a sort FAB
		// ===================================================//
		FloatingActionButton Bookmark = (FloatingActionButton) rootView.findViewById(R.id.ic_action_sort_by_size);
		Bookmark.attachToListView(listView);
		Bookmark.setColorNormalResId(R.color.fab_normal_color);
		Bookmark.setColorPressedResId(R.color.colorControlHighlight);
		Bookmark.setImageResource(R.drawable.ic_sort_white_24dp);
		Bookmark.setType(1);
		Bookmark.setShadow(false);
		
		// Both buttons route to onClick in this fragment, which tells them apart by view id.
		Bookmark.setOnClickListener(this);
		
		// ===================================================//
		// Set up a new event FAB
		// ===================================================//
		FloatingActionButton newEvent = (FloatingActionButton) rootView.findViewById(R.id.ic_action_new_event);
		newEvent.attachToListView(listView);
		newEvent.setColorNormalResId(R.color.fab_normal_color);
		newEvent.setColorPressedResId(R.color.colorControlHighlight);
		newEvent.setImageResource(R.drawable.ic_add_circle_outline_white_24dp);
		newEvent.setType(1);	
		newEvent.setShadow(false);

		newEvent.setOnClickListener(this);

		

		// ===================================================//
		// Send screen view to GoogleAnalytics
		// 트래픽 수집이 가능할 수 있도록 설정한다.
		// ===================================================//
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity()
				.getApplication();
		// Sends one screen-view hit each time the view is created, after turning on advertising-id
		// collection for this tracker.
		Tracker t = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);

		t.setScreenName("Schedule");

		t.enableAdvertisingIdCollection(true);

		t.send(new HitBuilders.ScreenViewBuilder().build());
		return rootView;
	}

	class ScheduleHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Every code, including the timeout, stops the refresh spinner before its own case
			// runs.
			refreshLayout.setRefreshing(false);
			switch (msg.what) {
			case 10:
				AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");
				// 제한 시간 초과 핸들 취소
				handler.removeMessages(10000);
				// Success also cancels the pending timeout; an empty result switches the empty
				// view to the no-schedule text.
				scheduleAdapter.updateArrayList(scheduleList);
				if (scheduleList.size() <= 0) {

					emptyView.setText(R.string.msg_schedule_no);
				}
				break;

			case 100:
				AppLog.i(TAG, "InterruptedException cancel timeout "
						+ message);
				// Clears the shared list before passing it to the adapter, so the list empties.
				// The toast is shown only when a timeout message was set and a context exists, but
				// the empty view shows the message either way.
				scheduleList.clear();
				scheduleAdapter.updateArrayList(scheduleList);
				if (TextUtils.isEmpty(message)) {
					emptyView.setText(R.string.msg_schedule_no);
				} else {
					if (getContext() != null) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), message,
									Toast.LENGTH_SHORT);
						} else {
							mToast.setText(message);
						}
						mToast.show();
					}
					emptyView.setText(message);
				}
				break;

			case 1000:
				AppLog.i(TAG, "Exception error ");
				// Stops the load if it is still alive, empties the list and shows the error string
				// both as a toast and in the empty view.
				if (searchThread != null & searchThread.isAlive()) {
					searchThread.interrupt();
				}
				scheduleList.clear();
				scheduleAdapter.updateArrayList(scheduleList);
				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(),
								R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				emptyView.setText(getString(R.string.msg_error));
				break;

			case 10000:
				AppLog.i(TAG, "timeout timeouttimeouttimeout");
				// Acts only on a live thread: it stores the timeout text for case 100 and
				// interrupts the thread, so an already finished load is left alone.
				if (searchThread != null && searchThread.isAlive()) {
					message = getString(R.string.msg_timeout);
					searchThread.interrupt();
				}
				break;
			}
			return true;
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Writes a fixed placeholder value under "text"; nothing shown here reads it back.
		bundle.putInt("text", 0);

		AppLog.i(TAG, "Schedule_onSaveInstanceState");
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with reportActivityStop in onStop so analytics sees the hosting activity start
		// and stop together with this fragment.
		AppLog.i(TAG, "Schedule_onStart");

		// ===================================================//
		// Google Analytics에 액티비티 시작 알림
		// ===================================================//
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.i(TAG, "Schedule_onStop");

		// ===================================================//
		// Google Analytics에 액티비티 중지 알림
		// ===================================================//
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}

	@Override
	public void onRefresh() {
		callSearchScheduleThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ic_action_sort_by_size:
				// Both screens are started through MainActivity with request code 100, so the
				// activity, not this fragment, receives the result, and both use the left-in and
				// left-out slide animation. The new-event dialog is also told TYPE is INSERT.
				Intent i = new Intent(getActivity(), ScheduleSort.class);
				((MainActivity) getActivity()).startActivityForResult(i, 100);
				getActivity().overridePendingTransition(R.anim.left_in,
						R.anim.left_out);
				break;

			case R.id.ic_action_new_event:
				i = new Intent(getActivity(), ScheduleDialog.class);
				i.putExtra("TYPE", "INSERT");
				((MainActivity) getActivity()).startActivityForResult(i, 100);
				getActivity().overridePendingTransition(R.anim.left_in,
						R.anim.left_out);
				break;
		}
	}
}
