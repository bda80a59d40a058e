package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.adapter.ScheduleAdapter;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.schedule.ScheduleManager;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

/**
 * Reorders (drag) and removes (fling) schedules, the schedule twin of BookMarkSort. Saving deletes
 * the removed rows with their alarms and stores the new order; row ids never change, so the alarms
 * of the remaining rows stay valid.
 */
public class ScheduleSort extends AppCompatActivity implements View.OnClickListener {

	public static String TAG = "ScheduleSort";

	public static Toast mToast = null;

	ArrayList<BaseVo> schedules = new ArrayList<BaseVo>();
	/** ids as loaded; a loaded id missing at save time is deleted */
	ArrayList<Integer> loadedIds = new ArrayList<Integer>();
	ScheduleAdapter scheduleAdapter;

	ProgressBar loadingBar;
	SelectScheduleThread selectThread;
	SaveScheduleThread saveThread;
	boolean schedulesLoaded = false;
	String timeoutMessage = "";

	Handler handler = new Handler(new ScheduleMessageCallback());
	private AdlibManager adlibManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_sort);

		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		if (MainActivity.isInfoOpen == false) {
			MainActivity.dbInfoHelper = new DbInfo(ScheduleSort.this);
			MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
		}
		if (MainActivity.isUserOpen == false) {
			MainActivity.dbUserHelper = new UserDbHelper(ScheduleSort.this);
			MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
		}

		scheduleAdapter = new ScheduleAdapter(this, schedules);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.schedule);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportFragmentManager().beginTransaction().add(R.id.container, new ScheduleListFragment()).commit();

		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);

		FloatingActionButton iconSave = (FloatingActionButton) findViewById(R.id.ic_action_save);
		iconSave.setColorNormalResId(R.color.fab_normal_color);
		iconSave.setColorPressedResId(R.color.colorControlHighlight);
		iconSave.setImageResource(R.drawable.ic_save_white_24dp);
		iconSave.setType(1);
		iconSave.setShadow(false);
		iconSave.setOnClickListener(this);

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		t.setScreenName(TAG);
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		adlibManager.onCreate(this);
		adlibManager.setAdsContainer(R.id.ads);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.schedule_sort, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/** No super call, as in BookMarkSort: after a rotation only the list fragment onCreate adds is shown. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		adlibManager.onResume(this);
		if (!schedulesLoaded) {
			callSelectScheduleThread();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		adlibManager.onPause(this);
		if (selectThread != null && selectThread.isAlive()) {
			timeoutMessage = "";
			selectThread.interrupt();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adlibManager.onDestroy(this);
		if (selectThread != null && selectThread.isAlive()) {
			timeoutMessage = "";
			selectThread.interrupt();
		}
	}

	public static class ScheduleListFragment extends ListFragment {
		private DragSortListView listView;

		ScheduleSort host() {
			return (ScheduleSort) getActivity();
		}

		private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					BaseVo schedule = host().scheduleAdapter.getItem(from);
					host().schedules.remove(from);
					host().schedules.add(to, schedule);
					host().scheduleAdapter.updateArrayList(host().schedules);
				}
			}
		};

		private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				host().schedules.remove(which);
				host().scheduleAdapter.updateArrayList(host().schedules);
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			listView = (DragSortListView) inflater.inflate(R.layout.activity_book_mark_sort_fragmnet, container, false);

			DragSortController controller = new DragSortController(listView);
			controller.setDragHandleId(R.id.drag_handle);
			controller.setClickRemoveId(R.id.click_remove);
			controller.setRemoveEnabled(true);
			controller.setSortEnabled(true);
			controller.setDragInitMode(DragSortController.ON_DOWN);
			controller.setRemoveMode(DragSortController.FLING_REMOVE);
			listView.setFloatViewManager(controller);
			listView.setOnTouchListener(controller);
			listView.setDragEnabled(true);

			listView.setAdapter(host().scheduleAdapter);
			return listView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			listView.setDropListener(dropListener);
			listView.setRemoveListener(removeListener);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;
			case R.id.ic_action_save:
				showSaveDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ic_action_save) {
			showSaveDialog();
		}
	}

	void showSaveDialog() {
		AlertDialog.Builder builderDialog;
		try {
			builderDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		} catch (Exception e) {
			builderDialog = new AlertDialog.Builder(this);
		}
		builderDialog.setMessage(getString(R.string.msg_save_want));
		builderDialog.setCancelable(false);
		builderDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callSaveScheduleThread();
			}
		});
		builderDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builderDialog.create().show();
	}

	void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(ScheduleSort.this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	class ScheduleMessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.GONE);
			}

			switch (msg.what) {
				case 10:
					AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(10000);
					schedulesLoaded = true;
					loadedIds.clear();
					for (BaseVo vo : schedules) {
						loadedIds.add(vo.getId());
					}
					scheduleAdapter.updateArrayList(schedules);
					break;

				case 100:
					AppLog.info(TAG, "InterruptedException cancel timeout " + timeoutMessage);
					schedules.clear();
					loadedIds.clear();
					scheduleAdapter.updateArrayList(schedules);
					if (!TextUtils.isEmpty(timeoutMessage)) {
						showToast(timeoutMessage);
					}
					break;

				case 1000:
					AppLog.info(TAG, "Exception error ");
					schedules.clear();
					loadedIds.clear();
					scheduleAdapter.updateArrayList(schedules);
					showToast(getString(R.string.msg_error));
					break;

				case 10000:
					AppLog.info(TAG, "timeout timeouttimeouttimeout");
					if (selectThread != null && selectThread.isAlive()) {
						timeoutMessage = getString(R.string.msg_timeout);
						selectThread.interrupt();
					}
					break;

				case 20:
					AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
					showToast(getString(R.string.msg_save_ok));
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					break;

				case 2000:
					AppLog.info(TAG, "Exception error ");
					showToast(getString(R.string.msg_error));
					break;
			}
			return true;
		}
	}

	public void callSelectScheduleThread() {
		if (selectThread != null && selectThread.isAlive())
			selectThread.interrupt();

		selectThread = new SelectScheduleThread();
		selectThread.setDaemon(true);
		selectThread.start();
	}

	private class SelectScheduleThread extends Thread {
		@Override
		public void run() {
			timeoutMessage = "";
			handler.sendEmptyMessageDelayed(10000, 5000);
			try {
				if (false) { throw new InterruptedException(); }
				if (MainActivity.isUserOpen) {
					schedules = MainActivity.dbUserHelper.selectScheduleList();
				}
				handler.sendEmptyMessage(10);
			} catch (InterruptedException e) {
				AppLog.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
			} catch (Exception e) {
				AppLog.info(TAG, "Exception");
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e.printStackTrace();
			}
		}
	}

	public void callSaveScheduleThread() {
		if (saveThread != null && saveThread.isAlive())
			saveThread.interrupt();

		saveThread = new SaveScheduleThread(new ArrayList<BaseVo>(schedules), new ArrayList<Integer>(loadedIds));
		saveThread.setDaemon(true);
		saveThread.start();
	}

	private class SaveScheduleThread extends Thread {
		ArrayList<BaseVo> rows;
		ArrayList<Integer> ids;

		SaveScheduleThread(ArrayList<BaseVo> rows, ArrayList<Integer> ids) {
			this.rows = rows;
			this.ids = ids;
		}

		@Override
		public void run() {
			try {
				ArrayList<Integer> kept = new ArrayList<Integer>();
				for (BaseVo vo : rows) {
					kept.add(vo.getId());
				}
				for (Integer id : ids) {
					if (!kept.contains(id)) {
						ScheduleManager.ScheduleManagerCancel(ScheduleSort.this, id);
						MainActivity.dbUserHelper.deleteSchedule(id);
					}
				}
				for (int i = 0; i < rows.size(); i++) {
					MainActivity.dbUserHelper.updateScheduleSort(rows.get(i).getId(), i);
				}
				handler.sendEmptyMessage(20);
			} catch (Exception e) {
				AppLog.info(TAG, "Exception");
				handler.sendEmptyMessage(2000);
				e.printStackTrace();
			}
		}
	}
}
