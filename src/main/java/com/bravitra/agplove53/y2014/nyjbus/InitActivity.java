/*
 * Runs the startup screen, which makes sure a local SQLite database is usable before the main
 * screen opens, and fetches and unpacks a zip of it when needed. onCreate sends a first-run user
 * to a permission notice, sometimes shows a recommendation dialog, and otherwise calls
 * checkDatabase. checkDatabase test-queries the Route table, then either starts DbCheckThread to
 * compare the server file's Last-Modified time with the one stored in preferences, or offers a
 * download. Background threads report outcomes as message codes to messageHandler, whose
 * MessageCallback runs on the main thread, shows the matching dialog and chains the next step. A
 * successful download records the server time, runs UnzipTask and, on success, restarts this
 * activity so the new file is checked again.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.common.UnZipHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

/*
 * 시작 화면.
 * DB 파일이 정상인지 확인하고, 없거나 손상된 경우 서버에서 내려받아 압축을 푼다.
 */
public class InitActivity extends AppCompatActivity {
    /**
     * Used both as the log tag and as the analytics screen name.
     */
    public static String TAG = "InitActivity";
    /**
     * Message codes handled by MessageCallback: each background step reports its outcome as
     * Message.what with one of these, and the handler picks a dialog or next step per code. Values
     * only need to stay distinct from each other and from the raw timer codes 20000 and 30000 used
     * by the download threads.
     */
    public final static int WHAT_DB_RECOVERY = 2; // db 오류
    public final static int WHAT_DB_UPDATE = 3; // 업데이트 체크 
    public final static int WHAT_DB_SKIP = 4; // 업데이트 스킵
    public final static int WHAT_DB_CHECK_ERROR = 5; // 네트워크 오류
    public final static int WHAT_DB_DOWNLOAD_ERROR = 6; // db 다운로드 오류
    public final static int WHAT_DB_DOWNLOAD_BACKUP_ERROR = 10; // db 다운로드 백업버전 오류
    public final static int WHAT_DB_DOWNLOAD_BACKUP_OK = 11; // db 다운로드 백업버전 성공
    public final static int WHAT_DB_DOWNLOAD_OK = 7; // db download 성공 
    public final static int WHAT_DB_UN_ZIP_FAIL_AND_RETRY = 8;
    /**
     * Posted with a 20-second delay by DbCheckThread as a timeout marker; every check result
     * removes it, and if it is delivered the handler only logs it.
     */
    public final static int WHAT_CONNECT_FAIL_AND_RETRY = 9;
    /**
     * One shared Toast reused through setText, so a new message replaces the text on screen
     * instead of queueing another toast.
     */
    public static Toast mToast = null;
	/**
	 * Built while the activity is constructed on the main thread, so the handler binds to the main
	 * Looper and MessageCallback may touch views.
	 */
	Handler messageHandler = new Handler(new MessageCallback());
	/**
	 * Each dialog is created by a runnable posted from the thread that uses it, and is later
	 * dismissed by the handler cases for that thread's results.
	 */
	ProgressDialog checkProgressDialog , downloadProgressDialog, unzipProgressDialog;
	Context appContext;
	SharedPreferences prefs;
	// 메인 사이트 주소
	static String svnUrl = "https://db-main.example/nyjBus/new_info.zip";
	// 백업용 사이트 주소 
	static String githubUrl = "https://db-backup.example/nyjBus/new_info.zip";
	/**
	 * Epoch milliseconds from the server's Last-Modified header. Static, so the value survives
	 * restartInitActivity's new instance in the same process; it is written to the
	 * "iLocalFileTime" preference after a download succeeds.
	 */
	static long dbLastModified;		// 다운 받을 file 의 시간
	static String zipFilePath = "";	// 저장될 압축파일 경로
	static String dbDirPath = "";	// 압축 파일이 풀어져야 할 db 위치
	static String dbFilePath = "";	// 풀어질 db 파일명
	/**
	 * Running byte count written by the download thread and read by the progress runnables it
	 * posts to the main thread.
	 */
	private int downloadedBytes = 0;
	/**
	 * 0 means normal; 2 is set just before a timeout cancel so onCancelled knows to report a
	 * failure. Cancels from onDestroy reset it to 0, which keeps them silent.
	 */
	int unzipStatus = 0;	// 2 : 압축 해제 시간 초과로 취소됨
	DbCheckThread dbCheckThread;
	DownloadThread downloadThread;
	BackupDownloadThread backupDownloadThread;
	UnzipTask unzipTask;
	/**
	 * Shared between doInBackground, which drives it, and onProgressUpdate, which reads its Info
	 * percentages.
	 */
	UnZipHelper zipExtractor;
	private FirebaseAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		appContext = this;
        // Created with empty text; later code only replaces the text and shows it again.
        mToast = Toast.makeText(getApplicationContext(),  "", Toast.LENGTH_SHORT);
        // Firebase setup and token logging are wrapped so that any exception there is only printed
        // and startup goes on.
        try{
			// firebase 분석
			analytics = FirebaseAnalytics.getInstance(this);

            AppLog.i(TAG, TAG + ".java | onCreate (line 84) FCM getToken | " + FirebaseInstanceId.getInstance().getToken());
        }catch (Exception e){
			e.printStackTrace();
        }

		// Private preferences file "pref" holds the B_PERMISSION_NOTICE flag and the
		// iLocalFileTime download timestamp.
		prefs = getSharedPreferences("pref", 0);

		// The zip goes to the app's external files directory; the database file path comes from
		// getDatabasePath, and its parent directory is where the zip is extracted.
		zipFilePath = appContext.getExternalFilesDir(null) + "/new_info.zip";
        dbDirPath = getDatabasePath("new_info.db").getParent();
        dbFilePath = getDatabasePath("new_info.db").getPath();
        AppLog.i(TAG, "ZIP_FILE_NAME================= " + zipFilePath);
        AppLog.i(TAG, "DB_PATH================= " + dbDirPath);
        AppLog.i(TAG, "DB_FILE_NAME================= " + dbFilePath);
       
        // Reports one screen view per onCreate to the app tracker.
        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        t.setScreenName(TAG);
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        CommonUtil.checkPackageSetting(this);

        // The default is true, so the first launch takes this branch; the flag is committed as
        // false before leaving, so the notice appears once.
        if (prefs.getBoolean("B_PERMISSION_NOTICE", true))
        {
			AppLog.i(TAG, TAG + ".java | onCreate (line 129) | = 최초 1회만 수행되도록 한다. 퍼미션 공지사항으로 이동하도록 한다.");
            Editor editor = prefs.edit();
            editor.putBoolean("B_PERMISSION_NOTICE", false);
            editor.commit();
            Intent i = new Intent(this, PermissionNotice.class);
            i.putExtra("TYPE", "INIT");
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        else
        {
            AppLog.i(TAG, TAG + ".java | onCreate (line 136) | = 2회부터는 퍼미션공지사항이 필요없다.");

            // nextInt(10) gives 0..9. When the database exists and CommonUtil.B_MARKET_CHECK is
            // true, the recommendation shows only when iRd is 0, about one launch in ten; its
            // "later" button still leads to checkDatabase.
            int iRd = new Random().nextInt(10);
            File dbFile = new File(dbFilePath);
            AppLog.i(TAG, TAG + ".java | onCreate (line 149) | dbFile.exists()=" + dbFile.exists() + " , CommonUtil.B_MARKET_CHECK=" + CommonUtil.B_MARKET_CHECK + " , iRd=" + iRd);
            if (dbFile.exists() && CommonUtil.B_MARKET_CHECK && iRd == 0)
                callRecommendSgiBus();
            else
                checkDatabase();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.i(TAG, "onDestroy ");
		// Interrupting asks the threads to stop; unzipStatus is reset before cancelling so
		// onCancelled does not raise the retry dialog while the activity is going away.
		if (dbCheckThread != null && dbCheckThread.isAlive()) {
			dbCheckThread.interrupt();
		}
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}
		if(unzipTask != null && !unzipTask.isCancelled()){
			unzipStatus = 0;
			unzipTask.cancel(true);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppLog.i(TAG, "onPause ");
		// Stops the server check and the download when the screen leaves the foreground.
		if (dbCheckThread != null && dbCheckThread.isAlive()) {
			dbCheckThread.interrupt();
		}
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}
		if(unzipTask != null && unzipTask.isCancelled()){
			unzipStatus = 0;
			unzipTask.cancel(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees the activity's visible span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    /**
     * Chooses between the update check and a first download. If the file exists, it is opened
     * read-only and probed; a working probe starts DbCheckThread, while a failed probe or any
     * exception (missing table, corrupt file) posts WHAT_DB_RECOVERY. If the file is missing, a
     * non-cancelable dialog offers download or exit.
     */
    private void checkDatabase()
    {
        File dbFile = new File(dbFilePath);
        AppLog.i(TAG, "dbFile.exists() : " + dbFile.exists());
        // DB가 정상적인지 확인
        if (dbFile.exists()) {
            SQLiteDatabase db = null;
            Cursor cursorRoute = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFilePath, null,
                        SQLiteDatabase.OPEN_READONLY
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // LIMIT 1, 10 skips the first row, so the count is positive only with at least two
                // rows: a Route table with one row yields 0 and goes to recovery.
                cursorRoute = db.rawQuery("SELECT * FROM Route LIMIT 1, 10", null);
                AppLog.i(TAG, "########################## db.isOpen() " + db.isOpen());
                AppLog.i(TAG, "########################## cursor.getCount() " + cursorRoute.getCount());
                if (db.isOpen() && cursorRoute.getCount() > 0) {
                    AppLog.i(TAG, "callDbCheckThreadcallDbCheckThreadcallDbCheckThread s");
                    //  db 정상인 경우 DB 업데이트 확인 후 MainActivity 실행
                    startDbCheckThread();
                    AppLog.i(TAG, "callDbCheckThreadcallDbCheckThreadcallDbCheckThread e");
                } else {
                    messageHandler.sendEmptyMessage(WHAT_DB_RECOVERY);
                    AppLog.i(TAG, "aaa111133377779999");
                }
            } catch (Exception e) {
                AppLog.i(TAG, "Exception Exception");
                messageHandler.sendEmptyMessage(WHAT_DB_RECOVERY);
                e.printStackTrace();
            } finally {
                AppLog.i(TAG, "finallyfinally");
                // The cursor is closed before the database that owns it, on both the success and
                // the exception paths.
                if (cursorRoute != null) {
                    cursorRoute.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        } else {
            // 최초 다운로드 등록

            AlertDialog.Builder builder = null;
            // If building with the custom dialog style throws, the default-styled builder is used
            // instead.
            try
            {
                builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            }catch (Exception e)
            {
                builder = new AlertDialog.Builder(this);
            }


            builder.setTitle(R.string.msg_alert_db);
            builder.setMessage(R.string.msg_alert_db_first);
            // Not cancelable, so the user must choose download or exit; there is no way to reach
            // the main screen without a database.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.msg_download, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownloadThread();
                }
            });
            builder.setNegativeButton(R.string.msg_exit, new OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();

            // The message view only exists once the dialog is shown, so the text size is changed
            // after show().
            TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
            msgTxt.setTextSize(14);
        }
        AppLog.i(TAG, "aaa11115555");
    }

	/**
	 * A still-running check is interrupted before a new one starts. Daemon threads do not keep the
	 * process alive on their own.
	 */
	private void startDbCheckThread()
	{
		if (dbCheckThread != null && dbCheckThread.isAlive()) {
			dbCheckThread.interrupt();
		}
		dbCheckThread = new DbCheckThread();
		dbCheckThread.setDaemon(true);
		dbCheckThread.start();
	}

	/**
	 * Same pattern as startDbCheckThread, for the primary download; called from the
	 * first-download, recovery, update and retry buttons.
	 */
	private void startDownloadThread()
	{
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}
		downloadThread = new DownloadThread();
		downloadThread.setDaemon(true);
		downloadThread.start();
	}

	/**
	 * Same pattern for the backup download, reached from the neutral button of the primary
	 * download error dialog and from the backup retry button.
	 */
	private void startBackupDownloadThread()
	{
		if (backupDownloadThread != null && backupDownloadThread.isAlive()) {
			backupDownloadThread.interrupt();
		}
		backupDownloadThread = new BackupDownloadThread();
		backupDownloadThread.setDaemon(true);
		backupDownloadThread.start();
	}


	/**
	 * Finishing here keeps this screen off the back stack, so Back from the main screen does not
	 * return to it.
	 */
	protected void startMainActivity()
	{
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * A fresh instance reruns onCreate and checkDatabase, so a newly extracted file is probed
	 * before use, while static fields such as dbLastModified keep their values.
	 */
	protected void restartInitActivity()
	{
		Intent i = new Intent(this, InitActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

    /**
     * Shows a non-cancelable HTML notice recommending another app. Download opens that app's store
     * page and finishes this activity; later closes the dialog and continues with checkDatabase.
     */
    public void callRecommendSgiBus()
    {
        AlertDialog.Builder builder = null;
        try
        {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }catch (Exception e)
        {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(CommonUtil.fromHtml("" +
                "<b>앱 사용에 감사드리며, 다음과 같이 안내해 드립니다.</b>" +
                "<br><br>" +
                "<font color=\"blue\">[ " + getString(R.string.app_name) + " ] 앱에서 제공하던 모든 버스정보를 포함하며," +
                " 향상된 다양한 기능과 실시간 정보의 정확도, 속도를 개선하여 [ 서울경기인천버스 ] 앱에서 서비스 제공 중입니다.</font>" +
                "<br><br>" +
                "불편하시더라도 다운로드 버튼을 통해 마켓에서 향상된 기능과 정확한 정보를 제공하는 [ 서울경기인천버스 ] 앱를 다운로드 받아 사용해 주시기를 추천해 드립니다."
                ));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.msg_download, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //다운로드 선택시 마켓으로 이동

                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // Opens the store's details page through the market URI scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("market://details?id=com.example.y2014.sgibus"));
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
            }
        });
        builder.setNegativeButton(R.string.msg_later, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkDatabase();
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Starts a new UnzipTask and a 10-second watchdog. If the task has not been cancelled when the
	 * watchdog runs, it sets unzipStatus to 2 and cancels it, so onCancelled reports a failure.
	 * Cancelling a task that has already finished has no effect, so after a normal finish the
	 * watchdog only changes unzipStatus.
	 */
	public void callUnZipTask()
	{
		if(unzipTask != null && unzipTask.isCancelled()){
			unzipStatus = 0;
			unzipTask.cancel(true);
		}
		unzipTask = new UnzipTask();
		// The watchdog holds this exact task, so a later retry that replaces unzipTask is not
		// cancelled by an earlier watchdog.
		final UnzipTask startedTask = unzipTask;
		try{
	        unzipTask.execute();
	        
	        // 10초 안에 끝나지 않으면 압축 해제를 취소한다
	        messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
		        	AppLog.i(TAG, "postDelayed callUnZipTask Exception " + startedTask.isCancelled());
					if(!startedTask.isCancelled()){
						unzipStatus = 2;
						startedTask.cancel(true);
					}
		        	AppLog.i(TAG, "postDelayed callUnZipTask Exception " + startedTask.isCancelled());
				}
	        }, 10*1000);
		}catch(Exception e){
        	// If execute or postDelayed throws, the task is cancelled the same way as on a
        	// timeout, so the retry dialog still appears.
        	AppLog.i(TAG, "callUnZipTask Exception " + unzipTask.isCancelled());
        	if(!unzipTask.isCancelled()){
				unzipStatus = 2;
				unzipTask.cancel(true);
        	}
        	AppLog.i(TAG, "callUnZipTask Exception " + unzipTask.isCancelled());
        	e.printStackTrace();
		}
	}
	
	/**
	 * Extracts the downloaded zip into the database directory off the main thread, with a
	 * horizontal progress dialog that has two bars.
	 */
	private class UnzipTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			AppLog.i(TAG, "onPreExecute");
			// Cleared at each start so a status left by an earlier task cannot make this one's
			// cancellation look like a timeout.
			unzipStatus = 0;
			unzipProgressDialog = new ProgressDialog(appContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			unzipProgressDialog.setMessage(getString(R.string.msg_alert_unziping));
			unzipProgressDialog.setIndeterminate(false);
			unzipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			unzipProgressDialog.setCancelable(false);
			unzipProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			AppLog.i(TAG, "doInBackground");
	        String result = "false";

			try{
				// After unZipStart, the loop waits until isUnzipWork() returns true, polling every
				// 10 ms and publishing progress on each pass.
				zipExtractor = new UnZipHelper(zipFilePath, dbDirPath);
				zipExtractor.unZipStart();

				while (!zipExtractor.isUnzipWork())
				{
					SystemClock.sleep(10);
					publishProgress();
				}
				// "true" is returned whenever the wait loop ends without an exception; any
				// exception leaves "false".
				result = "true";
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return result;
		}
		
		@Override 
		protected void onProgressUpdate(Void... values) {
	        // The primary bar follows getTotalsizePersent and the secondary bar follows
	        // getFileSizePersent, both read from the shared zipExtractor.
	        unzipProgressDialog.setProgress(zipExtractor.Info.getTotalsizePersent());
	        unzipProgressDialog.setSecondaryProgress(zipExtractor.Info.getFileSizePersent());
        } 

		@Override
		protected void onCancelled() {
		    super.onCancelled();
		    AppLog.i(TAG, "onCancelled");
		    
		    if (unzipProgressDialog.isShowing()) {
				unzipProgressDialog.dismiss();
			}
		    if(unzipStatus == 2){
				messageHandler.sendEmptyMessage(WHAT_DB_UN_ZIP_FAIL_AND_RETRY);

				if (mToast == null) {
					mToast = Toast.makeText(appContext, R.string.msg_alert_unzip_fail,
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_alert_unzip_fail);
				}
				mToast.show();
		    }
		}

		@Override
		protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppLog.i(TAG, "onPostExecute");
			if (unzipProgressDialog.isShowing()) {
				unzipProgressDialog.dismiss();
			}
            
            // Success restarts the activity so checkDatabase probes the new file. Failure sends
            // WHAT_DB_UN_ZIP_FAIL_AND_RETRY, whose retry resends WHAT_DB_DOWNLOAD_OK and extracts
            // the zip already on disk without downloading it again.
            if ("true".equals(result)) {
            	if (mToast == null) {
	                mToast = Toast.makeText(appContext, R.string.msg_alert_unzip_ok, Toast.LENGTH_SHORT);
	            } else {
	                mToast.setText(R.string.msg_alert_unzip_ok);
	            }
	            mToast.show();

	            restartInitActivity();
            } else {
				if (mToast == null) {
	                mToast = Toast.makeText(appContext, R.string.msg_alert_unzip_fail, Toast.LENGTH_SHORT);
	            } else {
	                mToast.setText(R.string.msg_alert_unzip_fail);
	            }
	            mToast.show();
	            messageHandler.sendEmptyMessage(WHAT_DB_UN_ZIP_FAIL_AND_RETRY);
            }
        }
	}
	
	/**
	 * Runs on the main thread for every code sent to messageHandler. A fresh builder is made per
	 * message. Returning true for every code means the Handler's own handleMessage is never
	 * called; codes with no case, such as the raw timers, leave the builder unused.
	 */
	class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg)
		{

			AlertDialog.Builder builder = null;
			try
			{
				builder = new AlertDialog.Builder(InitActivity.this, R.style.AppCompatAlertDialogStyle);
			}catch (Exception e)
			{
				builder = new AlertDialog.Builder(InitActivity.this);
			}

			switch (msg.what) {
				// Sent by checkDatabase when the probe fails; offers a fresh download or exit.
				case WHAT_DB_RECOVERY: 
				{
					AppLog.i(TAG, "WHAT_DB_RECOVERY ");
					builder.setMessage(R.string.msg_alert_db_recovery);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.msg_download, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startDownloadThread();
						}
					});
					builder.setNegativeButton(R.string.msg_exit, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
						}
					});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				break;

				case WHAT_DB_UPDATE: 
				{
					AppLog.i(TAG, "WHAT_DB_UPDATE ");
					
					// DbCheckThread posts the dialog's creation before it sends any result, and
					// the handler runs queued items in order, so the dialog exists by the time
					// this case runs.
					if(checkProgressDialog.isShowing()){
						checkProgressDialog.dismiss();
					}
					
					// A result has arrived, so the pending 20-second timeout marker is dropped.
					messageHandler.removeMessages(WHAT_CONNECT_FAIL_AND_RETRY);
					builder.setTitle(R.string.msg_dbupdate_title);
					// Both the stored local time and the server time are epoch milliseconds,
					// formatted with the Korean locale.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
					builder.setMessage(CommonUtil.fromHtml("Local DB Ver : "
							+ sdf.format(prefs.getLong("iLocalFileTime", 0))
							+ "<p><b>New DB Ver : <font color='#FF0000'>"
							+ sdf.format(dbLastModified) + "</font></b></p>"
							+ getString(R.string.msg_db_update)));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.msg_download, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startDownloadThread();
						}
					});
					// "Later" skips the update and opens the main screen with the current local
					// database.
					builder.setNegativeButton(R.string.msg_later, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							startMainActivity();
						}
					});
					final AlertDialog alert = builder.create();
					alert.show();
					TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
					msgTxt.setTextSize(14);
				}
				break;
				// The server file is not newer than the stored time, so the main screen opens
				// directly.
				case WHAT_DB_SKIP:{
					AppLog.i(TAG, "WHAT_DB_SKIP ");
					if(checkProgressDialog.isShowing()){
						checkProgressDialog.dismiss();
					}
					messageHandler.removeMessages(WHAT_CONNECT_FAIL_AND_RETRY);
					startMainActivity();
				}
				break;

                // The server could not be checked. The user can continue with the local database,
                // retry through checkDatabase (which probes again and starts a new DbCheckThread),
                // or take the shortcut, which shows a failure toast and then continues.
                case WHAT_DB_CHECK_ERROR: 
				{
					AppLog.i(TAG, "WHAT_DB_CHECK_ERROR ");
					messageHandler.removeMessages(WHAT_CONNECT_FAIL_AND_RETRY);
					if(checkProgressDialog.isShowing()){
						checkProgressDialog.dismiss();
					}
					builder.setMessage("\n" + getString(R.string.msg_network_check)+ "\n" );
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.msg_conntioning , new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startMainActivity();
						}
					});
					builder.setNegativeButton(R.string.msg_retry , new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            checkDatabase();
						}
					});
					builder.setNeutralButton(R.string.msg_shortcut, new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mToast == null) {
				    			mToast = Toast.makeText(appContext, getString(R.string.msg_alert_db_download_fail)
				    					+ "\n" + getString(R.string.msg_network_not_connect)+ "\n", Toast.LENGTH_SHORT);
				    		} else {
				    			mToast.setText(getString(R.string.msg_alert_db_download_fail)
				    					+ "\n" + getString(R.string.msg_network_not_connect)+ "\n");
				    		}
				    		mToast.show();
							startMainActivity();
						}
					});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				break;
				case WHAT_DB_DOWNLOAD_ERROR:
				{
					// msg.obj carries the short reason string DownloadThread built, for example
					// "Msg : 404", and it is appended to the dialog text.
					AppLog.i(TAG, "WHAT_DB_DOWNLOAD_ERROR " + msg.obj);
					//다운로드 전용 타이머 제거 
					messageHandler.removeMessages(20000);
					// DownloadThread posts this dialog's creation before it can send any result,
					// so it exists here.
					if (downloadProgressDialog.isShowing()) {
						downloadProgressDialog.dismiss();
					}
					builder.setMessage(getString(R.string.msg_alert_db_download_fail) + "\n" + msg.obj);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.msg_retry, new OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	startDownloadThread();
		                }
		            });
		            builder.setNegativeButton(R.string.msg_exit, new OnClickListener() {
		                @Override
		                public void onClick(final DialogInterface dialog, final int which) {
		                	finish();
		                }
		            });
		            // The neutral button switches to the backup server instead of retrying the
		            // primary one.
		            builder.setNeutralButton(R.string.msg_shortcut, new OnClickListener() {
		                @Override
		                public void onClick(final DialogInterface dialog, final int which) {
		                	startBackupDownloadThread();
		                }
		            });
					final AlertDialog alert = builder.create();
					alert.show();
				}
				break;
				// The server time is saved to preferences before extraction starts, so the next
				// DbCheckThread compares against it.
				case WHAT_DB_DOWNLOAD_OK: {
					AppLog.i(TAG, "WHAT_DB_DOWNLOADED_OK ");
					//다운로드 전용 타이머 제거 
					messageHandler.removeMessages(20000);
					if (downloadProgressDialog.isShowing()) {
						downloadProgressDialog.dismiss();
					}

					Editor editor = prefs.edit();
					editor.putLong("iLocalFileTime", dbLastModified);
					editor.commit();
					callUnZipTask();
				}
				break;
				case WHAT_DB_UN_ZIP_FAIL_AND_RETRY:{
					AppLog.i(TAG, "WHAT_DB_UN_ZIP_FAIL_AND_RETRY ");

					builder.setMessage(R.string.msg_alert_unzip_fail);
					builder.setCancelable(false);
					// Retry resends WHAT_DB_DOWNLOAD_OK, which saves the time again and reruns
					// extraction on the existing zip file.
					builder.setPositiveButton(R.string.msg_retry, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_OK);
						}
					});
					builder.setNegativeButton(R.string.msg_exit, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
						}
					});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				break;
				// Only logs; the marker exists to be removed by each check result.
				case WHAT_CONNECT_FAIL_AND_RETRY:
				{
					AppLog.i(TAG, "WHAT_CONNECT_FAIL_AND_RETRY");
				}
				break;
				
				case WHAT_DB_DOWNLOAD_BACKUP_ERROR:
				{
					AppLog.i(TAG, "WHAT_DB_DOWNLOAD_BACKUP_ERROR");
					//다운로드 전용 타이머 제거 
					messageHandler.removeMessages(30000);
					if (downloadProgressDialog.isShowing()) {
						downloadProgressDialog.dismiss();
					}
					builder.setMessage(R.string.msg_alert_db_download_fail);
					builder.setCancelable(false);
					// Retry goes to the backup server again; the neutral button gives up and opens
					// the main screen after a toast.
					builder.setPositiveButton(R.string.msg_retry, new OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	startBackupDownloadThread();
		                }
		            });
		            builder.setNegativeButton(R.string.msg_exit, new OnClickListener() {
		                @Override
		                public void onClick(final DialogInterface dialog, final int which) {
		                	finish();
		                }
		            });
		            builder.setNeutralButton(R.string.msg_shortcut, new OnClickListener() {
		                @Override
		                public void onClick(final DialogInterface dialog, final int which) {
		                    if (mToast == null) {
				    			mToast = Toast.makeText(appContext, getString(R.string.msg_alert_db_download_fail)
				    					+ "\n" + getString(R.string.msg_network_not_connect)+ "\n", Toast.LENGTH_SHORT);
				    		} else {
				    			mToast.setText(getString(R.string.msg_alert_db_download_fail)
				    					+ "\n" + getString(R.string.msg_network_not_connect)+ "\n");
				    		}
				    		mToast.show();
		                	startMainActivity();
		                }
		            });
					final AlertDialog alert = builder.create();
					alert.show();
				}
				break;
				// Same follow-up as the primary success: save the time, then unzip.
				case WHAT_DB_DOWNLOAD_BACKUP_OK:
				{
					AppLog.i(TAG, "WHAT_DB_DOWNLOAD_BACKUP_OK");
					//다운로드 전용 타이머 제거 
					messageHandler.removeMessages(30000);
					if (downloadProgressDialog.isShowing()) {
						downloadProgressDialog.dismiss();
					}

					Editor editor = prefs.edit();
					editor.putLong("iLocalFileTime", dbLastModified);
					editor.commit();
					
					callUnZipTask();
				}
				break;
			}
			
			return true;
		}
	}

	/**
	 * Downloads the zip from svnUrl into zipFilePath with a horizontal progress dialog. It reports
	 * WHAT_DB_DOWNLOAD_OK only when the byte count matches Content-Length; every failure reports
	 * WHAT_DB_DOWNLOAD_ERROR with a reason string.
	 */
	private class DownloadThread extends Thread {
		@Override
        public void run() {
			// 다운로드 전용 타이머 (120초)
			messageHandler.sendEmptyMessageDelayed(20000, 120000);
			// Dialog creation is posted to the main thread because views must be built there;
			// later progress updates go through runOnUiThread for the same reason.
			messageHandler.post(new Runnable() {
				public void run() {
					downloadProgressDialog = new ProgressDialog(InitActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					downloadProgressDialog.setMessage(getString(R.string.msg_progress_download));
					downloadProgressDialog.setIndeterminate(false);
					downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadProgressDialog.setCancelable(false);
					downloadProgressDialog.show();
				}
			});

			// One Message is obtained up front and filled in on whichever failure path runs; each
			// such path sends it once and then returns or ends.
			Message msg = messageHandler.obtainMessage();
			HttpURLConnection conn = null;
			BufferedOutputStream bos = null;
			FileOutputStream output = null;
	        InputStream input = null;

			try {
                // Connect and read each time out after 20 s, and both raise an IOException that
                // the catch below reports.
                conn = (HttpURLConnection) new URL(svnUrl).openConnection();
                conn.setConnectTimeout(20000); 
				conn.setReadTimeout(20000);
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setRequestMethod("GET");
				
				int status = conn.getResponseCode();
				AppLog.i(TAG, "다운로드 요청 결과 status : " + status);
				// Any non-200 status stops here; a 404 reaches the dialog as "Msg : 404".
				if (status != HttpURLConnection.HTTP_OK) {
					msg.what = WHAT_DB_DOWNLOAD_ERROR;
					msg.obj = new String("Msg : " + status);
					messageHandler.sendMessage(msg);
					return;
				}
				
				int fileSize = conn.getContentLength();
				// getContentLength is -1 when the header is absent, so both empty and
				// unknown-length responses are rejected; the size is needed later for the
				// completeness check.
				if (fileSize <= 0) {
					msg.what = WHAT_DB_DOWNLOAD_ERROR;
					msg.obj = new String("Msg : File size zero");
					messageHandler.sendMessage(msg);
					return;
				}
				
				InitActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						downloadProgressDialog.setMax(fileSize);
					}
				});
				// Keeps the time DbCheckThread already fetched. Only when no check ran, as on a
				// first install, does this response's header supply it.
				if (dbLastModified == 0) {
					dbLastModified = conn.getLastModified();
				}

				// 서버에서 압축 파일을 가져 오는 부분
				input = conn.getInputStream();
	            File df = new File(zipFilePath);
	            if (!df.exists()) {
	            	df.mkdir();
	            }
	            // Any zip left over from an earlier attempt is deleted and recreated empty before
	            // writing.
	            df = new File(zipFilePath);
	            if (df.exists()) {
	            	df.delete();
	            }
	            df.createNewFile();
	            output = new FileOutputStream(df);
	            bos = new BufferedOutputStream(output);
	            
	            downloadedBytes = 0;
	            byte[] buffer = new byte[1024];
	            int len1 = 0;
	            
	            // Copies in 1 KB chunks and posts one progress update per chunk, sleeping 1 ms
	            // each time. A 1,048,576-byte file takes 1024 passes and at least about one second
	            // of sleep.
	            while((len1 = input.read(buffer)) > 0) {
	                bos.write(buffer, 0, len1);
	                downloadedBytes += len1;
	                InitActivity.this.runOnUiThread(new Runnable() {
	    				public void run() {
	    					downloadProgressDialog.setProgress(downloadedBytes);
	    				}
	    			});
	                SystemClock.sleep(1);
	            }
	            
	            // Received bytes must equal Content-Length: expecting 500,000 bytes and receiving
	            // 499,000 gives "File size difference".
	            if (downloadedBytes == fileSize){
	            	//진행상태바를 끝까지 채워준다
	            	InitActivity.this.runOnUiThread(new Runnable() {
	    				public void run() {
	    					// The bar is set to its maximum explicitly, so the dialog shows full
	    					// before it is dismissed.
	    					downloadProgressDialog.setProgress(downloadProgressDialog.getMax());
	    				}
	    			});
	            	messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_OK);
	            } else {
	            	msg.what = WHAT_DB_DOWNLOAD_ERROR;
					msg.obj = new String("Msg : File size difference");
					messageHandler.sendMessage(msg);
	            }
	            
			} catch (MalformedURLException e) {
				// Each failure type sends a short tag and the exception text as the reason, for
				// example "Msg : ioE, " followed by the message.
				AppLog.i(TAG, "MalformedURLException");
				e.printStackTrace();
				msg.what = WHAT_DB_DOWNLOAD_ERROR;
				msg.obj = new String("Msg : malformdUrlE, " + e.getMessage());
				messageHandler.sendMessage(msg);
			} catch (IOException e) {
				AppLog.i(TAG, "IOException");
				e.printStackTrace();
				msg.what = WHAT_DB_DOWNLOAD_ERROR;
				msg.obj = new String("Msg : ioE, " + e.getMessage());
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				e.printStackTrace();
				msg.what = WHAT_DB_DOWNLOAD_ERROR;
				msg.obj = new String("Msg : e, " + e.getMessage());
				messageHandler.sendMessage(msg);
			} finally {
				// The buffered stream is closed first so its remaining bytes are flushed into the
				// file stream, which is closed after it.
				try {
		            if (bos != null) {
		            	bos.close();
		            }
		            if (output != null) {
		            	output.close();
		            }
		            if (input != null) {
		            	input.close();
		            }
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 백업용 서버에서 db 다운받는 부분
	private class BackupDownloadThread extends Thread {
		/**
		 * Same transfer as DownloadThread but against githubUrl, with timer code 30000 and the
		 * backup result codes. Every failure collapses into WHAT_DB_DOWNLOAD_BACKUP_ERROR with no
		 * reason attached.
		 */
		@Override
        public void run() {
			// 다운로드 전용 타이머 (120초)
			messageHandler.sendEmptyMessageDelayed(30000, 120000);
			messageHandler.post(new Runnable() {
				public void run() {
					downloadProgressDialog = new ProgressDialog(InitActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					downloadProgressDialog.setMessage(getString(R.string.msg_progress_download));
					downloadProgressDialog.setIndeterminate(false);
					downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadProgressDialog.setCancelable(false);
					downloadProgressDialog.show();
				}
			});

			HttpURLConnection conn = null;
			BufferedOutputStream bos = null;
			FileOutputStream output = null;
	        InputStream input = null;

			try {
                conn = (HttpURLConnection) new URL(githubUrl).openConnection();
                conn.setConnectTimeout(20000); 
				conn.setReadTimeout(20000);
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setRequestMethod("GET");

				int fileSize = conn.getContentLength();
				// A missing or zero Content-Length is rejected before any file is touched.
				if (fileSize <= 0) {
                    messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_BACKUP_ERROR);
					return;
				}
				
				InitActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						downloadProgressDialog.setMax(fileSize);
					}
				});
				// As in DownloadThread, an already known server time is kept.
				if (dbLastModified == 0) {
					dbLastModified = conn.getLastModified();
				}

				// 서버에서 압축 파일을 가져 오는 부분
				input = conn.getInputStream();
				File df = new File(zipFilePath);
	            if (!df.exists()) {
	            	df.mkdir();
	            }
	            df = new File(zipFilePath);
	            if (df.exists()) {
	            	df.delete();
	            }
	            df.createNewFile();
	            output = new FileOutputStream(df);
	            bos = new BufferedOutputStream(output);
	            
	            downloadedBytes = 0;
	            byte[] buffer = new byte[1024];
	            int len1 = 0;
	            
	            while((len1 = input.read(buffer)) > 0) {
	                bos.write(buffer, 0, len1);
	                downloadedBytes += len1;
	                InitActivity.this.runOnUiThread(new Runnable() {
	    				public void run() {
	    					downloadProgressDialog.setProgress(downloadedBytes);
	    				}
	    			});
	                SystemClock.sleep(1);
	            }
	            
	            // Completeness is judged the same way, by comparing the byte count with
	            // Content-Length.
	            if (downloadedBytes == fileSize){
	            	//진행상태바를 끝까지 채워준다
	            	InitActivity.this.runOnUiThread(new Runnable() {
	    				public void run() {
	    					downloadProgressDialog.setProgress(downloadProgressDialog.getMax());
	    				}
	    			});
	            	messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_BACKUP_OK);
	            } else {
                    messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_BACKUP_ERROR);
	            }
	            
			} catch (MalformedURLException e) {
				AppLog.i(TAG, "MalformedURLException");
				e.printStackTrace();
                messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_BACKUP_ERROR);
			} catch (IOException e) {
				AppLog.i(TAG, "IOException");
				e.printStackTrace();
                messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_BACKUP_ERROR);
			} catch (Exception e) {
				AppLog.i(TAG, "Exception");
				e.printStackTrace();
                messageHandler.sendEmptyMessage(WHAT_DB_DOWNLOAD_BACKUP_ERROR);
			} finally {
				try {
		            if (bos != null) {
		            	bos.close();
		            }
		            if (output != null) {
		            	output.close();
		            }
		            if (input != null) {
		            	input.close();
		            }
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks the server for the zip's Last-Modified time without reading the body, and turns the
	 * answer into WHAT_DB_UPDATE, WHAT_DB_SKIP or WHAT_DB_CHECK_ERROR.
	 */
	private class DbCheckThread extends Thread {
		@Override
        public void run() {
			AppLog.i(TAG, "dbCheckThread start");
			// 20초 동안 응답이 없으면 WHAT_CONNECT_FAIL_AND_RETRY 발생.
			messageHandler.sendEmptyMessageDelayed(WHAT_CONNECT_FAIL_AND_RETRY, 20000);
			messageHandler.post(new Runnable() {
				public void run() {
					// An indeterminate dialog is shown on the main thread while the request runs,
					// and the result cases dismiss it.
					checkProgressDialog = ProgressDialog.show(InitActivity.this, "",
							getString(R.string.msg_network_checking));
				}
			});
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(svnUrl).openConnection();
				// Short 5-second timeouts, because only headers are needed.
				conn.setConnectTimeout(5000); // 5초
				conn.setReadTimeout(5000); // 5초
				conn.setUseCaches(false);
				conn.connect();
				// Overwrites the shared static time, so a download started from the update dialog
				// saves this exact value.
				dbLastModified = conn.getLastModified();
				AppLog.i(TAG, "lastModifiedlastModified ::::::: " + dbLastModified);
				if (dbLastModified > 0) {
					// Newer only if strictly greater: a server time of 1,700,000,000,000 against a
					// stored 1,600,000,000,000 gives WHAT_DB_UPDATE, while equal or older gives
					// WHAT_DB_SKIP.
					if (dbLastModified > prefs.getLong("iLocalFileTime", 0)) {
						messageHandler.sendEmptyMessage(WHAT_DB_UPDATE);
					} else {
						messageHandler.sendEmptyMessage(WHAT_DB_SKIP);
					}
				}
				else{
					// A time of 0 means the header was missing or unreadable, which is treated as
					// a failed check.
					AppLog.i(TAG, " iServerFileTime > 0 " + "WHAT_DB_CHECK_ERROR ");
					messageHandler.sendEmptyMessage(WHAT_DB_CHECK_ERROR);
					messageHandler.removeMessages(WHAT_CONNECT_FAIL_AND_RETRY);
				}
			} catch (final UnknownHostException e) {
				// A host that cannot be resolved, as when the device is offline, gets the same
				// error result as other failures, and only the log line differs.
				AppLog.i(TAG, "dbCheckThread UnknownHostException");
				messageHandler.sendEmptyMessage(WHAT_DB_CHECK_ERROR);
				messageHandler.removeMessages(WHAT_CONNECT_FAIL_AND_RETRY);
				e.printStackTrace();
			}
			catch (final Exception e){
				AppLog.i(TAG, "dbCheckThread Exception");
				messageHandler.sendEmptyMessage(WHAT_DB_CHECK_ERROR);
				messageHandler.removeMessages(WHAT_CONNECT_FAIL_AND_RETRY);
				e.printStackTrace();
			}
			finally{
				AppLog.i(TAG, "finallyfinallyfinallyfinally");
				// The connection is released whether the check succeeded or failed.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
