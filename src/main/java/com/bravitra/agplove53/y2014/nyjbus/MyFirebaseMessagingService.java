/*
 * Handles incoming Firebase data messages. onMessageReceived logs the payload and passes it to
 * handleMessageData, which URL-decodes the title, content, url and comboType fields and branches
 * on comboType. "Y" stores the notice in the user database, and "N" posts a status-bar
 * notification that opens InitActivity. "Q" and "Q1" split content on "^^^" and run each piece
 * through queryExcute on the user database or the info database. Any other comboType is only
 * logged. Each decode and each database step is wrapped in its own catch, so a bad field or a
 * failing statement is printed or skipped and the service keeps running.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;

import java.net.URLDecoder;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * A single fixed id, so each new "N" message replaces the notification already shown instead
     * of adding another one.
     */
    public static final int NOTIFICATION_ID = 1; // 상태바 알림 통지 현재 통지 번호


    /**
     *  comboType 에 따라 처리한다.
     *  Y  : 공지사항 테이블에 insert
     *  N  : 상태바 알림 표시
     *  Q  : 받은 쿼리를 사용자 DB 에서 실행
     *  Q1 : 받은 쿼리를 정보 DB 에서 실행
     */
    private void handleMessageData(RemoteMessage remoteMessage){


        try{
            URLDecoder.decode(remoteMessage.getData().toString(), "UTF-8");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Each field starts as "" and stays "" when decoding throws, for example when the key is
        // absent (decode of null throws) or holds a malformed % escape; a value such as a+b%21
        // decodes to "a b!".
        String title = "";
        try{
            title = URLDecoder.decode((String)remoteMessage.getData().get("title"), "UTF-8");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        String content ="";
        try{
            content = URLDecoder.decode((String)remoteMessage.getData().get("content"), "UTF-8");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        String url = "";
        try{
            url = URLDecoder.decode((String)remoteMessage.getData().get("url"), "UTF-8");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // The literal-first equals comparisons below let "" or any unknown code fall through to
        // the final else branch.
        String comboType = "";  // 노티 유형 구분 코드
        try{
            comboType = URLDecoder.decode((String)remoteMessage.getData().get("comboType"), "UTF-8");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // 새글 추가 거나 노티 공지사항에 내리게 하거나
        if( "Y".equals(comboType)){
            AppLog.i(TAG, "MyFirebaseMessagingService.java |  YYYYYYYYYYYYYYYYYYY");
            try{
                UserDbHelper dbAdapter = new UserDbHelper(MyFirebaseMessagingService.this);
                // insertNotice runs only if dbOpen reports success; otherwise the notice is
                // dropped without a log line.
                if(dbAdapter.dbOpen()){
                	AppLog.i(TAG, "MyFirebaseMessagingService.java |  YYYYYYYYYYYYYYYYYYY12345 insertNotice ok ");
                    dbAdapter.insertNotice(title, content, url); // 공지사항 테이블에 insert ...
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }else if( "N".equals(comboType) ){
            AppLog.i(TAG, "MyFirebaseMessagingService.java |  NNNNNNNNNNNNNNNNNNNNNNN");
            NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            Intent playIntent;
            PendingIntent appIntent;

            // Tapping the notification starts InitActivity, and setAutoCancel(true) below removes
            // the notification after that tap.
            playIntent = new Intent(this, InitActivity.class);

            appIntent = PendingIntent.getActivity(this,0, playIntent, 0);
            // compatBuilder 에 Notification 정보를 설정한다.

            android.support.v4.app.NotificationCompat.Builder compatBuilder =

                    new android.support.v4.app.NotificationCompat.Builder(this)
                            .setAutoCancel(true)        // 클릭후 사라지게 할것인가
                            .setSmallIcon(R.drawable.ic_stat_name)  // 아이콘 the icon for the status bar
                            .setContentTitle(title)     // title to be shown in the notification
                            .setContentText(content);   // the body text to show in the notification

            compatBuilder.setContentIntent(appIntent);
            notificationManager.notify(NOTIFICATION_ID, compatBuilder.build());

        }else if( "Q".equals(comboType)){
        	AppLog.i(TAG, "MyFirebaseMessagingService.java | DbUser QQQQQQQQQ ");
            try{
            	UserDbHelper dbAdapter = new UserDbHelper(MyFirebaseMessagingService.this);
                if(dbAdapter!=null){
                    if(dbAdapter.dbOpen()){
                    	AppLog.i(TAG, "MyFirebaseMessagingService.java | DbUser QQQQQQQQQ queryExcute ok "); // 리스트 db up-date
                        if(content!=null){
                            // split takes a regex, so each ^ is escaped; for example "A^^^B" gives
                            // ["A","B"], and trailing empty pieces are dropped, so "A^^^B^^^" also
                            // gives two statements.
                            String[] arr = content.split("\\^\\^\\^"); // 문자열 ^^^ 구분자 split
                            AppLog.i(TAG, "MyFirebaseMessagingService.java | DbUser ** sendNotification arr.length # :"+arr.length);
                            for(int i=0;i<arr.length;i++){
                                try{
                                    AppLog.i(TAG, "MyFirebaseMessagingService.java | DbUser ** sendNotification # :"+i+" :");
                                    // Statements run one at a time in order, and each has its own
                                    // empty catch, so a failing statement is skipped while the
                                    // ones before it stay applied and the ones after it still run.
                                    dbAdapter.queryExcute(arr[i]);  // 받은 쿼리 실행 db up-date
                                }catch(Exception ex){}
                            }
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }else if( "Q1".equals(comboType)){
        	AppLog.i(TAG, "MyFirebaseMessagingService.java | DbInfo Q1Q1Q1Q1Q1Q1 ");
            try{
            	// Same splitting and per-statement execution as the "Q" branch, but against the
            	// DbInfo database instead of the user database.
            	DbInfo dbInfoAdapter = new DbInfo(MyFirebaseMessagingService.this);
                if(dbInfoAdapter!=null){
                    if(dbInfoAdapter.dbOpen()){
                    	AppLog.i(TAG, "MyFirebaseMessagingService.java | DbInfo Q1Q1Q1Q1Q1 queryExcute ok "); // 리스트 db up-date
                        if(content!=null){
                        	String[] arr = content.split("\\^\\^\\^");	// 문자열 ^^^ 구분자 split
                            AppLog.i(TAG, "MyFirebaseMessagingService.java | DbInfo ** sendNotification arr.length # :"+arr.length);
                            for(int i=0;i<arr.length;i++){
                                try{
                                    AppLog.i(TAG, "MyFirebaseMessagingService.java | DbInfo ** sendNotification # :"+i+" :");
                                    dbInfoAdapter.queryExcute(arr[i]);  // 받은 쿼리 실행 db up-date
                                }catch(Exception ex){}
                            }
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }else{
        	// Messages with no comboType, or an unrecognised one, do nothing beyond this log line.
        	AppLog.i(TAG, "MyFirebaseMessagingService.java |  comboType 값이 없으므로 아무 작업도 하지 않는다..");
        }

        AppLog.i(TAG, "MyFirebaseMessagingService.java |  ok");
    }//end of handleMessageData()-------------------------

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.i(TAG, TAG+".java | onMessageReceived (line 43) | onMessageReceived");


		// The catch keeps any exception from the logging or from handleMessageData out of the
		// Firebase callback.
		try{
			AppLog.i(TAG, TAG + ".java | "  +"From: " + remoteMessage.getFrom());
			AppLog.i(TAG, TAG + ".java | "  +"Message data remoteMessage.getData().size() : "+remoteMessage.getData().size());
			if (remoteMessage.getData().size() > 0) {
				AppLog.i(TAG, TAG + ".java | " +"Message data payload: " + remoteMessage.getData());
			}

			if (remoteMessage.getNotification() != null) {
				AppLog.i(TAG, TAG + ".java | " +"Message Notification Body: " + remoteMessage.getNotification().getBody());
			}

			AppLog.i(TAG, "#########################################################################################");

			AppLog.i(TAG, TAG + ".java | " + "onMessageReceived 0 toString="+remoteMessage.getData().toString());
			AppLog.i(TAG, TAG + ".java | " + "onMessageReceived 1 title="+remoteMessage.getData().get("title"));
			AppLog.i(TAG, TAG + ".java | " + "onMessageReceived 2 content="+remoteMessage.getData().get("content"));
			AppLog.i(TAG, TAG + ".java | " + "onMessageReceived 3 url="+remoteMessage.getData().get("url"));
			AppLog.i(TAG, TAG + ".java | " + "onMessageReceived 4 comboType="+remoteMessage.getData().get("comboType"));

			AppLog.i(TAG, "#########################################################################################");
			// The message is handled only after every field has been logged, so the log shows the
			// raw, still-encoded values.
			this.handleMessageData(remoteMessage);
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }//end of onMessageReceived()---------------------

}
