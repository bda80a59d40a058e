/*
 * Shows one stored notice in a fixed-size, title-less window filled from Intent extras. The read
 * button starts a background thread that marks the notice as read through MainActivity's shared
 * user database helper. That thread then sends message 10 to a handler on the UI thread, which
 * finishes the activity with a slide animation. The close button finishes the activity at once
 * with the same animation.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;

public class Notice extends Activity implements View.OnClickListener{

	public static String TAG = "Notice";
	int noticeId;
	Button readButton, closeButton;
	
    class FinishCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
            
            case 10: // 읽음 처리후 창닫기 신호 받음
            	finish();
		        overridePendingTransition(R.anim.right_in,R.anim.right_out);
            	break;
            }
            return true;
        }
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * FinishCallback's finish() runs on the UI thread even though message 10 comes from
     * ReadNoticeThread.
     */
    Handler handler = new Handler(new FinishCallback());
    
    private class ReadNoticeThread extends Thread {
		public void run() {

			try{
				// The update runs only when MainActivity reports its user database open, but
				// message 10 is sent in every case, so the window closes whether or not the update
				// happened.
				if(MainActivity.isUserOpen){    // db open ok!!
					MainActivity.dbUserHelper.updateNotice(noticeId, "Y");
				}
			}catch(Exception ex){
				AppLog.i(TAG, "readNoticeThread Exception");
				ex.printStackTrace();
			}
			
			handler.sendEmptyMessage(10);
		}
	}
	
	ReadNoticeThread readThread;

	public void callreadNoticeThread(){
		// A still-running earlier read thread is joined first, so repeated taps run their updates
		// one after another; the join blocks the UI thread while it waits.
		if (readThread != null && readThread.isAlive())	{
			try {readThread.join();} catch (InterruptedException e) {e.printStackTrace();}
		}
		
		readThread = new ReadNoticeThread();
		// Made a daemon so this thread does not keep the process alive.
		readThread.setDaemon(true);
		readThread.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRead: 
			callreadNoticeThread();
			break;
		case R.id.btnClose: 
			finish();
	        overridePendingTransition(R.anim.right_in,R.anim.right_out);
			break;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		
		int iWidth = CommonUtil.getDpToPixel(Notice.this, 310);
		int iHeight = CommonUtil.getDpToPixel(Notice.this, 400);
		
		AppLog.i(TAG, "iWidth " + iWidth);
		AppLog.i(TAG, "iHeight " + iHeight);
		
		getWindow().setLayout(iWidth, iHeight);

		// 상세화면 데이터 String 파라미터 수신...
		Intent intent = getIntent();

		// The ID extra falls back to -1 when it is missing, and that value is what
		// ReadNoticeThread then passes to updateNotice.
		noticeId = intent.getIntExtra("ID", -1); // 공지사항 id
		String title = intent.getStringExtra("TITLE");
		String contents = intent.getStringExtra("CONTENT");
		String url = intent.getStringExtra("URL");
		String fcmSelectDate = intent.getStringExtra("REG_SELECT_DATE");
		String fcmSelectTime = intent.getStringExtra("REG_SSELECT_TIME");
		
		TextView noticeTitle = (TextView)findViewById(R.id.tvTitle);
		TextView noticeContent =(TextView)findViewById(R.id.tvContent);
		TextView noticeUrl = (TextView)findViewById(R.id.tvUrl);
		TextView noticeDate = (TextView)findViewById(R.id.tvDate);
		
		noticeTitle.setText(title);
		noticeContent.setText(contents);
		
		AppLog.i(TAG, "url " + url);
		// A null or empty URL hides the link row; otherwise the URL is wrapped in an anchor and
		// LinkMovementMethod makes it tappable.
		if(TextUtils.isEmpty(url))
			noticeUrl.setVisibility(View.GONE);
		else{
			noticeUrl.setText(CommonUtil.fromHtml("<a href=\""+url+"\"> 링크 연결 : "+url+" </a>"));
			noticeUrl.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		// A missing date or time extra appears as the text "null", because string concatenation
		// renders null that way.
		noticeDate.setText(fcmSelectDate+" "+fcmSelectTime);
	    
		readButton = (Button)findViewById(R.id.btnRead);
		closeButton = (Button)findViewById(R.id.btnClose);
		readButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	
}
