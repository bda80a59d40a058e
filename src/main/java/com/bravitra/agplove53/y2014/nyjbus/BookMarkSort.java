/*
 * Lets the user reorder, swipe-delete, save, reset, back up and restore a bookmark list kept in
 * the shared user database. A static list feeds a drag-sort list fragment; drag and swipe
 * callbacks edit that list in memory, and saving hands it to a worker thread that writes it to the
 * database. Database reads and writes run on plain threads that report to one main-thread handler
 * through numeric message codes, and a delayed message posted as each thread starts acts as a
 * 5-second timeout. Backup copies the database file to external storage. Restore cancels
 * registered schedules, copies the file back, re-registers active schedules and then reloads the
 * list.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.adapter.BookMarkAdapter;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.common.PermissionHelper;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.schedule.ScheduleManager;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public class BookMarkSort extends AppCompatActivity implements View.OnClickListener {

	public static String TAG = "BookMarkSort";

	/**
	 * One toast object is shared by the activity and its tasks; each message path calls setText on
	 * it when it exists rather than building a new toast per message.
	 */
	public static Toast mToast = null;

	//=============================================================

	private static ArrayList<BaseVo> bookMarks = new ArrayList<BaseVo>();
	/**
	 * Static so the static list fragment can reach it; it is rebuilt in every onCreate over the
	 * current bookmark list.
	 */
	private static BookMarkAdapter bookMarkAdapter;

	//=============================================================

	ListView listView = null;
	View emptyView;
	ProgressBar loadingBar;
	/**
	 * Progress dialog of the restore chain. ScheduleCancelTask shows it and ScheduleInsertTask
	 * dismisses it at the end; the cancelled paths of the three restore tasks also dismiss it.
	 */
	ProgressDialog progressDialog;

	//=============================================================

	ArrayList<BaseVo> scheduleList = new ArrayList<BaseVo>();
	/**
	 * Relative to the external storage root; onCreate appends the last segment of the package
	 * name.
	 */
	String backupPath = "/OuApps";

	//=============================================================

	SelectBookMarkThread selectThread;
	InsertBookMarkThread insertThread;

	//=============================================================
	boolean scheduleChanged = false;
	/**
	 * Becomes true only on the load-success message, so onResume stops reloading; a failed or
	 * timed-out load leaves it false and the next resume tries again.
	 */
	boolean bookMarksLoaded = false;
	/**
	 * Text shown by message 100. Empty means the interruption came from pause or destroy, so the
	 * list is cleared without a toast.
	 */
	String timeoutMessage = "";

	//=============================================================

	Handler handler = new Handler(new BookMarkMessageCallback());
	private AdlibManager adlibManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_mark_sort);

		// Builds the shared toast with the application context and sets a centered usage hint
		// about dragging items to reorder and swiping them to delete; the null branch builds it
		// with the activity context instead.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		if (mToast == null) {
			mToast = Toast.makeText(
					this,
					"\n\n1. 항목을 위.아래로 끌어다 놓아 순서 변경\n\n\n2. 항목을 좌.우로 밀어 삭제\n\n",
					Toast.LENGTH_LONG);
		} else {
			mToast.setText("\n\n1. 항목을 위.아래로 끌어다 놓아 순서 변경\n\n\n2. 항목을 좌.우로 밀어 삭제\n\n");
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();

		// Opens the shared info and user databases only when MainActivity's flags say they are
		// closed, so an already open helper is reused rather than replaced.
		if (MainActivity.isInfoOpen == false) {
			MainActivity.dbInfoHelper = new DbInfo(BookMarkSort.this);
			MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
		}

		if (MainActivity.isUserOpen == false) {
			MainActivity.dbUserHelper = new UserDbHelper(BookMarkSort.this);
			MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
		}

		// The adapter must exist before the fragment is added, because the fragment's onCreateView
		// puts it on the list.
		bookMarkAdapter = new BookMarkAdapter(this, bookMarks);

		/**************************************************
		 * Toolbar
		 **************************************************/
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Toolbar home arrow is handled in onOptionsItemSelected under android.R.id.home.
		toolbar.setTitle(R.string.bookmark);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportFragmentManager().beginTransaction().add(R.id.container, new BookMarkListFragment()).commit();

		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		progressDialog = new ProgressDialog(BookMarkSort.this, 5);

		/**************************************************
		 * Fab
		 **************************************************/
		FloatingActionButton iconSave = (FloatingActionButton) findViewById(R.id.ic_action_save);
		iconSave.setColorNormalResId(R.color.fab_normal_color);
		iconSave.setColorPressedResId(R.color.colorControlHighlight);
		iconSave.setImageResource(R.drawable.ic_save_white_24dp);
		iconSave.setType(1);
		iconSave.setShadow(false);
		// The floating save button routes to this activity's onClick, which shows the same save
		// confirmation as the menu item.
		iconSave.setOnClickListener(this);

		/**************************************************
		 * Google Analytics
		 **************************************************/
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		// Reports one screen view under this name each time the activity is created.
		t.setScreenName("BookMarkSort");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.ScreenViewBuilder().build());


		/**************************************************
		 * Advertisement
		 **************************************************/
		adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		// The ad manager's resume, pause and destroy calls follow the activity lifecycle below; ad
		// events arrive at AdsHandler.
		adlibManager.onCreate(this);
		setAdsContainer(R.id.ads);
		adlibManager.setAdsHandler(new AdsHandler(BookMarkSort.this));


		/**************************************************
		 * 스케줄 DB 백업 경로
		 **************************************************/
		String packageName = getPackageName();
		// Only the last package segment is appended: for a package name a.b.nyjbus, backupPath
		// becomes /OuApps/nyjbus. A name with no dot leaves it as /OuApps.
		if (packageName.lastIndexOf(".") != -1) {
			packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
			backupPath = backupPath + "/" + packageName;
		}
		AppLog.info(TAG, "BookMarkSort.java | onCreate (line 146) | " + backupPath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.book_mark_sort, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same slide-right animation as the toolbar home path.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.info(TAG, "BookMarkSort_ onNewIntent");
		// Keeps the newest intent so later getIntent calls return it; a null intent leaves the
		// previous one in place.
		if (intent != null) {
			setIntent(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.info(TAG, "BookMarkSort_ onSaveInstanceState");
		// Only a placeholder key is stored. A recreated activity starts with bookMarksLoaded false
		// and reloads the list in onResume.
		outState.putInt("text", 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Activity start and stop are reported to Analytics in pairs, here and in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onResume() {
		AppLog.info(TAG, "BookMarkSort.java | onResume (line 997) | ");
		super.onResume();

		adlibManager.onResume(this);

		// Loads once per activity instance, so coming back to the screen after a successful load
		// keeps the user's unsaved ordering.
		if (!bookMarksLoaded) {
			callSelectBookMarkThread();
		}
	}

	@Override
	public void onPause() {
		AppLog.info(TAG, "BookMarkSort.java | onPause (line 1004) | ");
		super.onPause();

		adlibManager.onPause(this);

		// Clearing timeoutMessage before the interrupt makes a resulting message 100 empty the
		// list without showing a toast.
		if (selectThread != null && selectThread.isAlive()) {
			AppLog.info(TAG," _searchHistoryThread not null");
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
		AppLog.info(TAG, "BookMarkSort.java | onDestroy (line 1016) | ");
		super.onDestroy();

		adlibManager.onDestroy(this);

		// Stops a load still running as the activity goes away, again with no toast text.
		if (selectThread != null && selectThread.isAlive()) {
			AppLog.info(TAG," _searchHistoryThread not null");
			timeoutMessage = "";
			selectThread.interrupt();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AppLog.info(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1049) |    " + requestCode);

		// Code 100 comes from the backup menu item with write permission and 200 from restore with
		// read permission. A grant continues into the matching confirmation dialog, and a denial
		// shows the helper's rationale dialog.
		switch (requestCode) {
			case 100:
				if (PermissionHelper.verifyPermissions(grantResults)) {
					AppLog.info(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1053) | 권한을 얻었다.");
					showBackupDialog();
				} else {
					AppLog.info(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1054) | 권한을 얻지 못했다. Dialog를 보여준다.");
					String rationalMessage = PermissionHelper.getRationalMessage(this, 100);
					AppLog.info(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1000) | " + rationalMessage);
					PermissionHelper.showRationalDialog(this, rationalMessage);
				}
				break;

			case 200:
				if (PermissionHelper.verifyPermissions(grantResults)) {
					AppLog.info(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1053) | 권한을 얻었다.");
					showRestoreDialog();
				} else {
					AppLog.info(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1054) | 권한을 얻지 못했다. Dialog를 보여준다.");
					String rationalMessage = PermissionHelper.getRationalMessage(this, 200);
					AppLog.info(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1000) | " + rationalMessage);
					PermissionHelper.showRationalDialog(this, rationalMessage);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Hosts the drag-sort list and works only through the outer class's static bookMarks and
	 * bookMarkAdapter, so the activity's onCreate must have built the adapter before this fragment
	 * creates its view.
	 */
	public static class BookMarkListFragment extends ListFragment {
		private DragSortListView listView;
		private DragSortController dragController;
		/**
		 * Flags read by buildController: a drag starts on touch down and a fling removes the item.
		 */
		public int dragStartMode = DragSortController.ON_DOWN;
		public boolean removeEnabled = true;
		public int removeMode = DragSortController.FLING_REMOVE;
		public boolean sortEnabled = true;
		public boolean dragEnabled = true;

		private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Moves one item. For [A, B, C] with from 0 and to 2, removing index 0 leaves [B,
				// C], and inserting at 2 gives [B, C, A].
				if (from != to) {
					AppLog.info(TAG, from + " aaaaaaaaaaaaaaaaaaa " + to);

					BaseVo bookmark = bookMarkAdapter.getItem(from);
					AppLog.info(TAG, ">>> " + bookMarkAdapter.getItem(from).toString());
					AppLog.info(TAG, ">>> " + bookmark.getViewName());

					bookMarks.remove(from);
					bookMarks.add(to, bookmark);

					// Changes stay in memory until saved; a new activity instance reloads the list
					// from the database in onResume and discards them.
					bookMarkAdapter.updateArrayList(bookMarks);
				}
			}
		};

		private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				// Only the in-memory list shrinks; the stored bookmark stays until the list is
				// saved.
				bookMarks.remove(which);
				bookMarkAdapter.updateArrayList(bookMarks);
			}
		};

		protected int getLayoutId() {
			return R.layout.activity_book_mark_sort_fragmnet;
		}

		/**
		 * The drag handle and click-remove view ids come from the item layout, and the fragment's
		 * flags decide when dragging starts and how removal works.
		 */
		public DragSortController buildController(DragSortListView dslv) {
			DragSortController controller = new DragSortController(dslv);
			controller.setDragHandleId(R.id.drag_handle);
			controller.setClickRemoveId(R.id.click_remove);
			controller.setRemoveEnabled(removeEnabled);
			controller.setSortEnabled(sortEnabled);
			controller.setDragInitMode(dragStartMode);
			controller.setRemoveMode(removeMode);
			return controller;
		}

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public BookMarkListFragment newInstance(int sectionNumber) {
			// Builds a separate fragment that carries the section number under the key text;
			// onCreate adds a fragment made with the no-argument constructor.
			AppLog.info(TAG, "BookMarkSort PlaceholderFragment newInstance >>>>> text : " + sectionNumber);

			BookMarkListFragment fragment = new BookMarkListFragment();
			Bundle args = new Bundle();
			args.putInt("text", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Saved keys are only logged; nothing is restored from them.
			if(savedInstanceState != null){
				Iterator<String> keys = savedInstanceState.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					AppLog.verbose(TAG, "savedInstanceState key : " + key);
				}
			}
			super.onActivityCreated(savedInstanceState);
			AppLog.info(TAG, "BookMarkSort_onActivityCreated");

			// Listeners are attached here, after onCreateView has built the list, and the adapter
			// is refreshed from the current static list.
			listView = (DragSortListView) getListView();
			listView.setDropListener(dropListener);
			listView.setRemoveListener(removeListener);
			setListAdapter();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			AppLog.info(TAG, "BookMarkSort_onCreateView");
			// The layout root must be a DragSortListView. One controller serves as both float view
			// manager and touch listener, so it handles every drag and remove gesture.
			listView = (DragSortListView) inflater.inflate(getLayoutId(), container, false);

			/** 	Drag Action Controller */
			dragController = buildController(listView);
			listView.setFloatViewManager(dragController);
			listView.setOnTouchListener(dragController);
			listView.setDragEnabled(dragEnabled);

			/** 	Adapter */
			listView.setAdapter(bookMarkAdapter);
			return listView;
		}

		@Override
		public void onResume() {
			super.onResume();
			AppLog.info(TAG, "PlaceholderFragment.java | onResume (line 882) | ");
		}

		@Override
		public void onPause() {
			super.onPause();
			AppLog.info(TAG, "PlaceholderFragment.java | onPause (line 891) | ");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			AppLog.info(TAG, "PlaceholderFragment.java | onDestroy (line 911) | ");
		}

		public void setListAdapter() {
			// Hands the adapter the current static list, which a load may have replaced since the
			// adapter was created.
			bookMarkAdapter.updateArrayList(bookMarks);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("text", 0);
			AppLog.info(TAG, "BookMarkSort_onSaveInstanceState");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builderDialog;
		try {
			// Uses the app dialog style and falls back to the default builder if that constructor
			// throws.
			builderDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		} catch (Exception e) {
			builderDialog = new AlertDialog.Builder(this);
		}

		switch (item.getItemId()) {
			case android.R.id.home:
				// ********************************************
				// Toolbar Home
				// ********************************************
				AppLog.info(TAG, "home");
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;

			// Same confirmation as the floating save button; OK starts the insert thread.
			case R.id.ic_action_save:
				AppLog.info(TAG, "ic_action_save");
				builderDialog.setMessage(getString(R.string.msg_save_want));
				builderDialog.setCancelable(false);
				builderDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								callInsertBookMarkListThread();
							}
						});
				builderDialog.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builderDialog.create().show();
				break;

			case R.id.ic_action_backup:
				AppLog.info(TAG, "ic_action_backup");
				// True only when write permission is already held; otherwise the grant result
				// arrives in onRequestPermissionsResult with code 100, which then opens the backup
				// dialog.
				if (PermissionHelper.checkAndRequestPermission(BookMarkSort.this, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
					showBackupDialog();
				} else {
					AppLog.info(TAG, "BookMarkSort.java | onOptionsItemSelected (line 195) | bbbbbbbbbbbbbbb false");
				}
				break;

			case R.id.ic_action_restore:
				AppLog.info(TAG, "ic_action_restore");
				/**
				 * 디렉토리 읽기 권한 확인
				 */
				if (PermissionHelper.checkAndRequestPermission(BookMarkSort.this, 200, Manifest.permission.READ_EXTERNAL_STORAGE) == true) {
					// With read permission held the restore prompt opens at once; otherwise code
					// 200 opens it after a grant.
					showRestoreDialog();
				} else {
					AppLog.info(TAG, "BookMarkSort.java | onOptionsItemSelected (line 230) | aaaaaaaaaaaaa false");
				}
				break;

			case R.id.ic_action_reset:
				AppLog.info(TAG, "ic_action_reset");
				builderDialog.setMessage(getString(R.string.msg_bookmark_init));
				builderDialog.setCancelable(false);
				builderDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						try {
							// Deletes every stored bookmark and reloads, which shows an empty
							// list; nothing happens while the user database is closed.
							if (MainActivity.isUserOpen) {
								MainActivity.dbUserHelper.deleteBookMarkAll();
								callSelectBookMarkThread();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builderDialog.create().show();

				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 스케줄 DB 백업 다이얼로그 표시
	 */
	void showBackupDialog() {

		// Yes starts BackupDbTask; the dialog cannot be cancelled by back or an outside touch, so
		// the user must press one of the buttons.
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(BookMarkSort.this, R.style.AppCompatAlertDialogStyle);
		} catch (Exception e) {
			builder = new AlertDialog.Builder(BookMarkSort.this);
		}

		builder.setMessage(getString(R.string.msg_bookmark_backup));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new BackupDbTask().execute();
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	void showRestoreDialog() {

		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(BookMarkSort.this, R.style.AppCompatAlertDialogStyle);
		} catch (Exception e) {
			builder = new AlertDialog.Builder(BookMarkSort.this);
		}

		builder.setMessage(getString(R.string.msg_bookmark_restore));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String destination = Environment.getExternalStorageDirectory().getAbsolutePath()
								+ backupPath
								+ "/new_user.db";
						// Restore starts only when a backup exists at the same path BackupDbTask
						// writes; otherwise a toast reports that there is no backup. The chain
						// starts with ScheduleCancelTask so the current database's schedules are
						// unregistered before the file is overwritten.
						File destinationFile = new File(destination);
						AppLog.info(TAG, "BookMarkSort.java | onClick (line 1062) | " + destinationFile);
						if (!destinationFile.exists()) {
							if (mToast == null) {
								mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_no_backup, Toast.LENGTH_SHORT);
							} else {
								mToast.setText(R.string.msg_bookmark_no_backup);
							}
							mToast.show();
						} else {
							new ScheduleCancelTask().execute();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	public void copyFile(File src, File dst) throws IOException {
		// Copies in 1024-byte chunks until read returns -1 (or 0), closing the output before the
		// input; an exception from either stream reaches the caller after both closes have run.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 스케줄 DB 백업 Task( Progress Dialog 표시 )
	 */
	private class BackupDbTask extends AsyncTask<String, String, Boolean> {

		/**
		 * This task's own dialog, separate from the activity's progressDialog field of the same
		 * name.
		 */
		ProgressDialog progressDialog = new ProgressDialog(BookMarkSort.this, 5);

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.msg_bookmark_backuping));
			progressDialog.show();
		}

		protected Boolean doInBackground(final String... args) {
			// The live database file is copied as it is, to a file of the same name in the backup
			// directory.
			String sourcePath = getDatabasePath("new_user.db").getPath();
			AppLog.info(TAG, "source " + sourcePath);

			File sourceFile = new File(sourcePath);
			File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), backupPath);
			AppLog.info(TAG, "exportDir " + exportDir);

			// The result of mkdirs is not checked; a directory that cannot be made shows up as an
			// IOException from createNewFile or the copy, and the task returns false.
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}

			File file = new File(exportDir, sourceFile.getName());

			try {
				// createNewFile returns false for an existing file without throwing, and
				// FileOutputStream then truncates and overwrites it.
				file.createNewFile();
				copyFile(sourceFile, file);
				return true;
			} catch (IOException e) {
				AppLog.info(TAG, e.getMessage(), e);
				return false;
			}
		}

		protected void onPostExecute(final Boolean success) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Rebuilds the same path doInBackground wrote to, only for display in the guide.
			String backupFilePath = "";
			try {
				backupFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ backupPath
						+ "/new_user.db";
			} catch (Exception e) {
				e.printStackTrace();
			}


			// Success shows a non-cancelable guide with the backup path and the steps for keeping
			// the file across a reinstall or phone change; failure shows only a toast.
			if (success) {
				AlertDialog.Builder builder;
				try {
					builder = new AlertDialog.Builder(BookMarkSort.this, R.style.AppCompatAlertDialogStyle);
				} catch (Exception e) {
					builder = new AlertDialog.Builder(BookMarkSort.this);
				}

				Spanned title = CommonUtil.fromHtml("사용자 DB 백업 가이드");
				Spanned message = CommonUtil.fromHtml(
						"<font color=\"#ff0000\"><strong>[ "
								+ getString(R.string.msg_bookmark_backup_ok)
								+ " ]</strong></font>"
								+ "<br><br><strong>- DB 백업 경로</strong><br>" + backupFilePath
								+ "<br><br><font color=\"#0054FF\">단순 어플 삭제 시에는 사용자 DB는 삭제되지 않으므로, 어플 재설치 후 사용자 DB 복구만 수행하면 됩니다.</font>"
								+ "<br><br><strong><font color=\"#ff0000\">- 스마트폰 외장 메모리 포맷(초기화), 스마트폰 교체 시 아래 내용 수행</font></strong>"
								+ "<br><br>1. 스마트폰을 PC와 연결 후 백업 경로의 DB 파일을 PC로 복사한다."
								+ "<br><br>2. 외장 메모리 포맷, 스마트폰 교체 완료 후 PC에 백업한 DB 파일을 스마트폰의 동일한 경로에 다시 복사한다."
								+ "<br><br>3. 어플 설치 후 <font color=\"#ff0000\">[ 사용자 DB 복구 ]</font> 를 수행한다."
				);

				builder.setCancelable(false);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(getString(R.string.msg_close), null);
				builder.show();

			} else {
				if (mToast == null) {
					mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_backup_false, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_bookmark_backup_false);
				}
				mToast.show();
			}
		}
	}

	/**
	 * 사용자 DB 파일 복구 Task
	 */
	private class RestoreDbTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		protected Boolean doInBackground(final String... args) {
			// Reads from the same path the backup task writes and copies over new_user.db in the
			// app's database directory.
			String backupFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ backupPath
					+ "/new_user.db";

			// getParent gives the database directory; the trailing slash makes no difference to
			// File.
			String targetFilePath = getDatabasePath("new_user.db").getParent() + "/";

			AppLog.info(TAG, "source " + backupFilePath);
			AppLog.info(TAG, "exportDir_temp " + targetFilePath);

			File sourceFile = new File(backupFilePath);
			File targetFileDir = new File(targetFilePath, "");

			if (!targetFileDir.exists()) {
				targetFileDir.mkdirs();
			}

			// The target takes the backup file's name, new_user.db, so it replaces the live
			// database file.
			File targetFile = new File(targetFileDir, sourceFile.getName());

			// 복사 중에는 사용자 DB를 닫고, 복사 후 다시 열어 복구된 파일을 읽는다
			MainActivity.dbUserHelper.dbClose();
			MainActivity.isUserOpen = false;
			try {
				targetFile.createNewFile();
				copyFile(sourceFile, targetFile);
				return true;
			} catch (IOException e) {
				AppLog.info(TAG, e.getMessage(), e);
				return false;
			} finally {
				// The helper is rebuilt and reopened even when the copy fails, so isUserOpen
				// afterwards shows whether a database could be opened.
				MainActivity.dbUserHelper = new UserDbHelper(BookMarkSort.this);
				MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
			}
		}

		protected void onPostExecute(final Boolean success) {
			// Both outcomes continue to ScheduleInsertTask, which re-registers the active
			// schedules of whatever database is now open and then dismisses the shared progress
			// dialog.
			if (success) {
				if (mToast == null) {
					mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_restore_ok, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_bookmark_restore_ok);
				}
				mToast.show();
				// 스케줄 복구
				new ScheduleInsertTask().execute();

			} else {
				if (mToast == null) {
					mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_restore_false, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_bookmark_restore_false);
				}
				mToast.show();
				// 스케줄 복구
				new ScheduleInsertTask().execute();

			}


		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismisses the activity's shared dialog that ScheduleCancelTask showed.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 사용자DB 복구 전 등록된 스케줄 해제
	 */
	private class ScheduleCancelTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reset at the start of every restore, so only failures in this run raise the final
			// toast.
			scheduleChanged = false;
			progressDialog.setMessage(getString(R.string.msg_bookmark_restoreing));
			progressDialog.show();
		}

		protected Integer doInBackground(final String... parms) {
			// Counts schedules whose cancel returned false. An exception stops the loop and
			// returns the count so far, and a closed user database cancels nothing and returns 0.
			int iCount = 0;
			try {
				if (MainActivity.isUserOpen) {

					// 1. 현재 알람 리스트를 읽어온 후 알람 매니저를 통해 모두 해제
					scheduleList = MainActivity.dbUserHelper.selectScheduleList();
					for (BaseVo schedule : scheduleList) {
						int scheduleId = schedule.getId();
						boolean bResult = ScheduleManager.ScheduleManagerCancel(BookMarkSort.this, scheduleId);
						AppLog.info(TAG, "searchScheduleThreadTask.java | doInBackground (line 1274) | " + scheduleId + " : " + bResult);
						if (bResult == false) {
							iCount++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppLog.info(TAG, "cancelScheduleTask.java | doInBackground (line 1242) iCount | " + iCount);
			return iCount;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Any failed cancel marks the schedules as changed; the file copy starts next in every
			// case.
			if (result > 0) {
				scheduleChanged = true;
			}

			new RestoreDbTask().execute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * 사용자DB 복구 후 스케줄 백업 내용 복구
	 */
	private class ScheduleInsertTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Counts schedules whose registration returned false; a closed database registers nothing
		 * and returns 0.
		 */
		protected Integer doInBackground(final String... parms) {
			int iCount = 0;
			try {
				if (MainActivity.isUserOpen) {

					// 1. 복구된 알람 리스트를 읽어온 후 사용 중인 알람을 알람 매니저에 다시 등록
					scheduleList = MainActivity.dbUserHelper.selectScheduleList();

					for (BaseVo schedule : scheduleList) {
						// Only schedules whose use flag is Y are registered again; the rest are
						// skipped.
						if ("Y".equals(schedule.getUseYn())) {

							// Index 0 is always false and indices 1 to 7 follow day1 to day7. A
							// schedule with only day1 set to Y gives [false, true, false, false,
							// false, false, false, false].
							boolean[] isRepeatDays = new boolean[]{  false
									, "Y".equals(schedule.getDay1())
									, "Y".equals(schedule.getDay2())
									, "Y".equals(schedule.getDay3())
									, "Y".equals(schedule.getDay4())
									, "Y".equals(schedule.getDay5())
									, "Y".equals(schedule.getDay6())
									, "Y".equals(schedule.getDay7())
							};

							int id = schedule.getId();
							String viewName = schedule.getViewName();
							String region = schedule.getRegion();
							String stationId = schedule.getStationId();
							String stationIdSub = schedule.getStationIdSub();
							String stationQr = schedule.getStationQr();
							String stationName = schedule.getStationName();
							String stationArea = schedule.getStationArea();
							String stationType = schedule.getStationType();
							String stationOrder = schedule.getStationOrder();
							String stationTemp = schedule.getStationTemp();
							String routeType = schedule.getRouteType();
							String routeId = schedule.getRouteId();
							String routeIdSub = schedule.getRouteIdSub();
							String routeNumber = schedule.getRouteNumber();
							String routeNumberSub = schedule.getRouteNumberSub();
							String routeClass = schedule.getRouteClass();
							String routeDirection = schedule.getRouteDirection();
							String routeArea = schedule.getRouteArea();
							String distance = schedule.getDistance();
							String drivingCount = schedule.getDrivingCount();
							String weekInterval = schedule.getWeekInterval();
							String saturInterval = schedule.getSaturInterval();
							String holiInterval = schedule.getHoliInterval();
							String startStationId = schedule.getStartStationId();
							String startStation = schedule.getStartStation();
							String lastStationId = schedule.getLastStationId();
							String lastStation = schedule.getLastStation();
							String turnStationId = schedule.getTurnStationId();
							String turnStation = schedule.getTurnStation();
							String routeTemp = schedule.getRouteTemp();
							String scheduleTemp = schedule.getScheduleTemp();
							String scheduleTime = schedule.getAlarmTime();

							// Passes every stored field, the repeat days and a literal Y; each
							// false result counts as one failure.
							boolean bResult = ScheduleManager.ScheduleManagerInsert(BookMarkSort.this
									, id
									, viewName
									, region
									, stationId
									, stationIdSub
									, stationQr
									, stationName
									, stationArea
									, stationType
									, stationOrder
									, stationTemp
									, routeType
									, routeId
									, routeIdSub
									, routeNumber
									, routeNumberSub
									, routeClass
									, routeDirection
									, routeArea
									, distance
									, drivingCount
									, weekInterval
									, saturInterval
									, holiInterval
									, startStationId
									, startStation
									, lastStationId
									, lastStation
									, turnStationId
									, turnStation
									, routeTemp
									, scheduleTime
									, isRepeatDays
									, "Y", scheduleTemp);

							AppLog.info(TAG, "searchScheduleThreadTask.java | doInBackground (line 1321) | " + id + " : " + bResult);
							if (bResult == false) {
								iCount++;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppLog.info(TAG, "cancelScheduleTask.java | doInBackground (line 1242) iCount | " + iCount);
			return iCount;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Ends the restore chain: the shared dialog is dismissed, the reboot prompt toast
			// shows if any cancel or insert failed, and bookmarks reload from the restored
			// database.
			if (result > 0) {
				scheduleChanged = true;
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (scheduleChanged) {
				if (mToast == null) {
					mToast = Toast.makeText(BookMarkSort.this, R.string.msg_reboot_ask, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_reboot_ask);
				}
				mToast.show();
			}
			callSelectBookMarkThread();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}
	}

	@Override
	public void onClick(View view) {
		// Floating save button: shows the same confirmation dialog as the save menu item.
		switch (view.getId()) {

			case R.id.ic_action_save:

				AlertDialog.Builder builderDialog;
				try {
					builderDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
				} catch (Exception e) {
					builderDialog = new AlertDialog.Builder(this);
				}

				builderDialog.setMessage(getString(R.string.msg_save_want));
				builderDialog.setCancelable(false);
				builderDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								callInsertBookMarkListThread();
							}
						});
				builderDialog.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builderDialog.create().show();
				break;

			default:
				break;
		}

	}

	/**
	 * Runs on the main thread for every worker message. Codes 10 and 20 mean load and save
	 * succeeded, 100 and 200 mean they were interrupted, 1000 and 2000 mean they failed, and 10000
	 * and 20000 are the 5-second timeouts posted when each thread starts.
	 */
	class BookMarkMessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			// The loading bar is hidden for any message, including the timeouts.
			if (loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.GONE);
			}

			switch (msg.what) {

				// Load failed: the shown list is emptied and the generic error toast appears.
				case 1000: {
					AppLog.info(TAG, "Exception error ");

					if (selectThread != null & selectThread.isAlive())
						selectThread.interrupt();

					bookMarks.clear();
					bookMarkAdapter.updateArrayList(bookMarks);

					if (mToast == null) {
						mToast = Toast.makeText(BookMarkSort.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				break;

				case 2000: {
					AppLog.info(TAG, "Exception error ");

					if (insertThread != null & insertThread.isAlive())
						insertThread.interrupt();

					if (mToast == null) {
						mToast = Toast.makeText(BookMarkSort.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}
				break;

				// Load interrupted: the list is emptied, and a toast appears only when
				// timeoutMessage was set by the timeout or by a network failure.
				case 100: {
					AppLog.info(TAG,"InterruptedException cancel timeout " + timeoutMessage);
					/**
					 * List setting
					 */
					bookMarks.clear();
					bookMarkAdapter.updateArrayList(bookMarks);

					if(!TextUtils.isEmpty(timeoutMessage)) {
						if (mToast == null) {
							mToast = Toast.makeText(BookMarkSort.this, timeoutMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(timeoutMessage);
						}
						mToast.show();
					}
				}
				break;

				case 200: {
					AppLog.info(TAG, "InterruptedException cancel timeout ");

					if (mToast == null) {
						mToast = Toast.makeText(BookMarkSort.this, R.string.msg_timeout, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_timeout);
					}
					mToast.show();
				}
				break;

				// Load done: cancels the pending timeout, marks the list loaded so onResume won't
				// reload it, and hands the new list object to the adapter.
				case 10: {
					AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(10000);
					bookMarksLoaded = true;
					bookMarkAdapter.updateArrayList(bookMarks);
				}
				break;

				// Save done: cancels the timeout, confirms with a toast and closes the screen.
				case 20: {
					AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(20000);

					if (mToast == null) {
						mToast = Toast.makeText(BookMarkSort.this, R.string.msg_save_ok, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_save_ok);
					}
					mToast.show();

					finish();
					overridePendingTransition(R.anim.right_in, R.anim.right_out);

				}
				break;

				// Fires only if the load has not already removed it. Setting timeoutMessage before
				// the interrupt makes message 100 show the timeout text, when the interrupt
				// reaches the worker as an InterruptedException.
				case 10000: {
					AppLog.info(TAG, "timeout timeouttimeouttimeout");

					if (selectThread != null && selectThread.isAlive()) {
						timeoutMessage = getString(R.string.msg_timeout);
						selectThread.interrupt();
					}
				}
				break;

				// Save timeout interrupts the insert thread without setting any text; the toast
				// comes from message 200 if the worker sees the interrupt.
				case 20000: {
					AppLog.info(TAG, "timeout timeouttimeouttimeout");

					if (insertThread != null && insertThread.isAlive())
						insertThread.interrupt();
				}
				break;

				default:
					break;
			}

			return true;
		}
	}

	public void callInsertBookMarkListThread() {
		// Interrupts an insert still running before starting a new one; the new thread is a
		// daemon.
		if (insertThread != null && insertThread.isAlive())
			insertThread.interrupt();

		insertThread = new InsertBookMarkThread();
		insertThread.setDaemon(true);
		insertThread.start();
	}

	private class InsertBookMarkThread extends Thread {

		public InsertBookMarkThread() {
		}

		@Override
		public void run() {

			// Arms the 5-second timeout; success sends 20, whose handler removes it, and each
			// failure path removes it directly.
			handler.sendEmptyMessageDelayed(20000, 5000);
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

			try {

				// A non-empty list is written with insertBookMarkList, and an empty one, after
				// every item was swiped away, deletes all stored bookmarks. With the database
				// closed nothing is written, yet success is still sent.
				if(bookMarks.size() != 0) {
					if (MainActivity.isUserOpen) {
						MainActivity.dbUserHelper.insertBookMarkList(bookMarks);
					}
				}else if (MainActivity.isUserOpen) {
					MainActivity.dbUserHelper.deleteBookMarkAll();
				}

				handler.sendEmptyMessage(20);

			} catch (InterruptedException e) {
				AppLog.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(200);
				handler.removeMessages(20000);
				e.printStackTrace();
			} catch (Exception e) {
				AppLog.info(TAG, "Exception");
				// Any other failure reports error 2000 and removes the pending timeout.
				handler.sendEmptyMessage(2000);
				handler.removeMessages(20000);
				e.printStackTrace();
			}

		}
	}

	public void callSelectBookMarkThread() {
		// Interrupts a load still running before starting a new one; the new thread is a daemon,
		// like the insert thread.
		if (selectThread != null && selectThread.isAlive())
			selectThread.interrupt();

		selectThread = new SelectBookMarkThread();
		selectThread.setDaemon(true);
		selectThread.start();
	}

	private class SelectBookMarkThread extends Thread {

		public SelectBookMarkThread() {
		}

		@Override
		public void run() {

			// Clears old timeout text, then arms the 5-second timeout message 10000.
			timeoutMessage = "";
			handler.sendEmptyMessageDelayed(10000, 5000);
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

			try {

				if (MainActivity.isUserOpen) {
					// Replaces the shared list with a new object from the database. If the
					// database is closed, the old list stays and success is still sent.
					bookMarks = MainActivity.dbUserHelper.selectBookMark();
				}

				handler.sendEmptyMessage(10);

			} catch (InterruptedException e) {
				AppLog.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				AppLog.info(TAG, "InterruptedException");
				// A host lookup failure reports through message 100 with the network-check text,
				// so the list is emptied and that text is shown.
				timeoutMessage = getString(R.string.msg_network_check);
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
	 * AdLib 관련 핸들러
	 */
	static class AdsHandler extends Handler {

		/**
		 * A weak reference lets the activity be collected while ad messages are still queued.
		 */
		private final WeakReference<BookMarkSort> activityRef;

		AdsHandler(BookMarkSort activity) {
			this.activityRef = new WeakReference<BookMarkSort>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Received (1) and failed (-1) ad events are only logged; any exception, such as
				// from a non-String obj, is swallowed.
				switch (msg.what) {
					case -1:
						AppLog.info(TAG, "BookMarkSort.java adadad onFailedAd:" + ((String) msg.obj));
						//don't need to do most cases.
						break;
					case 1:
						AppLog.info(TAG, "BookMarkSort.java adadad onReceivedAd:" + ((String) msg.obj));
						//don't need to do most cases.
						break;
					default:
						break;
				}
			} catch (Exception e) {
				//nothing to do.
			}
		}
	}

	public void setAdsContainer(int resId) {
		// Tells the ad manager which view holds the ads; onCreate calls this after
		// adlibManager.onCreate.
		adlibManager.setAdsContainer(resId);
	}
}
