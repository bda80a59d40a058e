/*
 * Loads one interstitial ad on a background thread and opens a full-screen activity to show it.
 * Load, failure and close are reported through listeners on the main thread. loadAd checks, in
 * order, a 300-second throttle that all instances share through a static timestamp, then the
 * state, then an atomic loading flag, and only then starts the loader thread. The loader requests
 * the ad, records the request time, marks the instance READY and calls showAd, which registers a
 * local broadcast receiver and starts the activity. Show and dismiss broadcasts move the state to
 * ACTIVE and then back to INIT.
 */
package com.kakao.adfit.publisher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.kakao.adfit.common.LocalBroadcaster;
import com.kakao.adfit.common.report.ErrorReporter;
import com.kakao.adfit.publisher.impl.AdCommon;
import com.kakao.adfit.publisher.impl.AdError;
import com.kakao.adfit.publisher.impl.AdException;
import com.kakao.adfit.publisher.impl.AdInterstitialActivity;
import com.kakao.adfit.publisher.impl.AdItem;
import com.kakao.adfit.publisher.impl.AdParameterBuilder;
import com.kakao.adfit.publisher.impl.AdProtocolHandler;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final public class AdInterstitial {

	private static final String TAG = "AdInterstitial";

	/**
	 * 300 * 1000 ms is five minutes, the least gap between requests unless test mode is on.
	 */
	private static final long fetchInterval = 300*1000L;	// ms
	/**
	 * Static, so one successful request throttles every instance; starting at 0 lets the first
	 * call pass, because the gap then equals the current time.
	 */
	private static volatile long lastFetchTimestamp = 0L;	// 마지막 광고 요청 시각
	
	private final Activity activity;
	/**
	 * Set only in loadAd and cleared only by handleAdFailed or handleAdClosed, so after a
	 * successful show it stays true until the ad is dismissed.
	 */
	private final AtomicBoolean isLoading = new AtomicBoolean(false); 
	private String clientId;
	/**
	 * Volatile because it is written on the loader thread, the main thread and the receiver
	 * callback, and read in loadAd.
	 */
	private volatile InterstitialState state;
	private AdView.OnAdLoadedListener onAdLoadedListener;
	private AdView.OnAdFailedListener onAdFailedListener;
	private AdView.OnAdClosedListener onAdClosedListener;
	private final AdParameterBuilder paramBuilder;
	
	enum InterstitialState {
		INIT, READY, LOADING, ACTIVE
	}
	
	/**
	 * Registered only in showAd; maps the show broadcast to ACTIVE and the dismiss broadcast to
	 * onDismissed, and ignores any other action.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.kakao.adfit.publisher.action.interstitial.show")) {
					markActive();
				} else if (action.equals("com.kakao.adfit.publisher.action.interstitial.dismiss")) {
					onDismissed();
				}
			}
		}
	};
	
	/**
	 * 전면광고 인터페이스 생성자.
	 * 
	 * @param activity {@link android.app.Activity} 	전면광고를 호출할 activity 
	 */
	public AdInterstitial(Activity activity) {
		this(activity, null);
	}
	/**
	 * 전면광고 인터페이스 생성자.
	 * 
	 * <p>광고 식별자가 함께 셋팅 된 전면광고 인터페스를 생성한다.</p>
	 * 
	 * @param activity {@link android.app.Activity}	전면광고를 호출할 가능성이 있는 activity
	 * @param clientId 		애드핏 서버에 전달할 광고주 식별 ID
	 */
	public AdInterstitial(Activity activity, String clientId) {
		this.activity = activity;
		
		if (clientId != null) {
			setClientId(clientId);
		}
		this.paramBuilder = AdParameterBuilder.getInstance(this.activity);
		this.state = InterstitialState.INIT;
	}
	
	public boolean isReady() {
		return this.state == InterstitialState.READY;
	}

	private void markActive() {
		this.state = InterstitialState.ACTIVE;
	}

	/**
	 * 서버에 광고를 요청하고 결과를 콜백으로 전달한다.<p>
	 * 
	 * @see #setOnAdLoadedListener(AdView.OnAdLoadedListener)
	 * @see #setOnAdFailedListener(AdView.OnAdFailedListener)
	 * @see #setOnAdClosedListener(AdView.OnAdClosedListener)
	 */
	public void loadAd() {

		// Example: last request at 1,000,000 ms and a call at 1,200,000 ms gives a gap of 200,000,
		// which is below 300,000, so the call is rejected.
		if(!isFetchAllowed()) {
			AdCommon.warn("Interstitial Ad can be refreshed after 300 seconds");
			notifyRejected("Interstitial Ad can be refreshed after 300 seconds");
			return;
		}

		// READY is not rejected here, but isLoading is still true then, so such a call ends
		// silently at the next check.
		if (this.state.equals(InterstitialState.ACTIVE) || this.state.equals(InterstitialState.LOADING)) {
			notifyRejected("Interstitial Ad is showing now.");
			return;
		}

		// Returns without any callback, so a second concurrent call is dropped quietly.
		if (! isLoading.compareAndSet(false, true)) {
			return;
		}

		new Thread("AdInterstitialLoader") {
			public void run() {
				try {
					// Set inside the thread, so between start() and this line only isLoading keeps
					// a second call out.
					state = InterstitialState.LOADING;
					String hostUrl = AdCommon.getAdUrl();
					Map<String, Object> params = paramBuilder.makeAdParams(clientId);
					// An AdException from the request skips the timestamp update below, so the
					// next loadAd is not throttled.
					AdItem adItem = AdProtocolHandler.requestAd(getActivity(), hostUrl, params);

					//요청시간을 기록한다.
					lastFetchTimestamp = System.currentTimeMillis();

					// A null item is reported as no ad; an item without content is reported as an
					// invalid ad.
					if(adItem != null) {
						if(adItem.getContent() != null) {
							// The state is set here on the loader thread; OnAdLoaded is posted to
							// the main thread.
							markReady();
							
							//광고를 보여준다.
							showAd(adItem.getContent(), adItem.getContentTraceUrl());
						} else {
							notifyLoadError(AdError.AD_DOWNLOAD_ERROR_INVALIDAD);
						}
					} else {
						notifyLoadError(AdError.AD_DOWNLOAD_ERROR_NOAD);
					}
				} catch(AdException ae) {
					// The exception carries its own SDK error, which is passed through unchanged.
					notifyLoadError(ae.getSdkError());
				} catch(Exception e) {
					ErrorReporter.getInstance().report(e);
					notifyLoadError(AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION);
				}
			};
			
		}.start();
	}

	/**
	 * Runs on the main thread through notifyLoadError, and resets state and flag so that loadAd
	 * can run again.
	 */
	private void handleAdFailed(AdError error, String msg) {
		AdCommon.debug(TAG, "adFailed : " + msg);
		this.state = InterstitialState.INIT;
		isLoading.set(false);
		if (this.onAdFailedListener != null) {
			this.onAdFailedListener.OnAdFailed(error, msg);
		}
	}
	
	/**
	 * Leaves state and isLoading untouched, so an ad that is already loading or showing keeps
	 * going; always reports FAILTODRAW with the given message.
	 */
	private void notifyRejected(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AdCommon.debug(TAG, "adFailed : " + msg);
				if (onAdFailedListener != null) {
					onAdFailedListener.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW, msg);
				}
			}
		});
	}

	//실패를 UI 쓰레드에서 일어나도록 체킹하는 메소드
	private void notifyLoadError(final Object reason) {
		// The reason is either an AdError, whose toString becomes the message, or a String
		// reported as FAILTODRAW; any other type produces no callback.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (reason instanceof AdError) {
					final AdError err = (AdError)reason;
					handleAdFailed(err, err.toString());
				} else if (reason instanceof String) {
					final String msg = (String)reason;
					handleAdFailed(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW, msg);
				}
			}
		});
		// Runs at once on the calling thread, before the posted failure callback reaches the
		// listener.
		if(getActivity() != null && receiver != null) {
			LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(receiver);
		}
	}

	//캐쉬 설정
	/**
	 * 전면광고의 caching 여부를 지정한다.<p>
	 * 
	 * @param enable 	caching 할 경우 true, 하지 않을 경우 false
	 */
	public void setAdCache(boolean enable) {
		// Stored in AdCommon, so the setting applies beyond this instance.
		AdCommon.setUseAdCache(enable);
	}

	//광고를 보여주는 함수
	private void showAd(String content, String contentTraceUrl) {
		// Called on the loader thread right after markReady, so this check fails only if the state
		// changed in between.
		if(!isReady()) {
			notifyLoadError(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW);
			return;
		}
		
		final Activity activity = getActivity();
		final Intent intent = new Intent(activity, AdInterstitialActivity.class);
		// NEW_TASK and REORDER_TO_FRONT let the launch bring an existing ad activity to the front
		// instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("com.kakao.adfit.publisher.content", content);
		intent.putExtra("com.kakao.adfit.publisher.contentTraceUrl", contentTraceUrl);

		//인터페이스 액티비티를 실행하는 함수
		try {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("com.kakao.adfit.publisher.action.interstitial.show");
			filter.addAction("com.kakao.adfit.publisher.action.interstitial.dismiss");
			// Registered before startActivity so that the show broadcast sent by the new activity
			// is not missed.
			LocalBroadcaster.getInstance(activity).registerReceiver(receiver, filter);
			activity.startActivity(intent);
		} catch(Exception e) {
			// Any exception from registering or starting, such as the activity not being declared,
			// becomes a String reason and so FAILTODRAW.
			notifyLoadError("AdInterstitialActivity must be added in AndroidManifest.xml!");
			AdCommon.debug(TAG, e.toString(), e);
		}
	}

	/**
	 * Resets the state at once, on the receiver's thread; the close listener runs later through
	 * the main-thread post.
	 */
	private void onDismissed() {
		state = InterstitialState.INIT;

		if(getActivity() != null && receiver != null) {
			LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(receiver);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				handleAdClosed();
			}
		});
	}

	// 전면광고 호출을 허용하는 조건
	private boolean isFetchAllowed() {
		final long currentTimestamp = System.currentTimeMillis();
		final long gap = currentTimestamp - lastFetchTimestamp;
		AdCommon.debug(TAG, "Current time: " + currentTimestamp);
		AdCommon.debug(TAG, "mPrevAdFetchTimestamp: " + lastFetchTimestamp);
		AdCommon.debug(TAG, "gap: " + gap);
		// Test mode skips the throttle entirely.
		return AdCommon.isTestMode() || (gap >= fetchInterval);
	}

	private void markReady() {
		this.state = InterstitialState.READY;
		// Copied into a local variable so that the posted runnable calls the listener that was set
		// when loading finished.
		final AdView.OnAdLoadedListener listener = this.onAdLoadedListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.OnAdLoaded();
				}
			});
		}
	}
	
	private void handleAdClosed() {
		AdCommon.debug(TAG, "adClosed");
		// Clearing the flag here is what allows the next loadAd after a shown ad, still subject to
		// the throttle.
		isLoading.set(false);
		state = InterstitialState.INIT;
		if (this.onAdClosedListener != null) {
			this.onAdClosedListener.OnAdClosed();
		}
	}
	
	private Activity getActivity() {
		return this.activity;
	}
	
	/**
	 * 애드핏 서버에 전달할 광고주 식별 ID를 설정한다<p> 
	 * 
	 * @see #setOnAdClosedListener(AdView.OnAdClosedListener)
	 */
	public void setClientId(String clientId) {
		AdCommon.debug(TAG, "setClientId : " + clientId);
		// Read on the loader thread when the request parameters are built, so changing it during a
		// load may or may not affect that request.
		this.clientId = clientId;
	}	
	
	/**
	 * 광고 로딩 성공 시 호출되는 콜백을 지정한다.<p>
	 * 
	 * @param listener  콜백을 실행할 AdView.OnAdLoadedListener 인터페이스 
	 * @see #setOnAdClosedListener(AdView.OnAdClosedListener)
	 */
	public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
		this.onAdLoadedListener = listener;
	}
	
	/**
	 * 광고 로딩 실패 시 호출되는 콜백을 지정한다.<p>
	 * 
	 * @param listener 		콜백을 실행할 AdView.OnAdFailedListener 인터페이스
	 * @see #setOnAdClosedListener(AdView.OnAdClosedListener)
	 */
	public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
		this.onAdFailedListener = listener;
	}
	
	/**
	 * 광고 창 종료 시 호출되는 콜백을 지정한다.<p>
	 * 
	 * @param listener		콜백을 실행할 AdView.OnAdClosedListener 인터페이스
	 * @see #setOnAdClosedListener(AdView.OnAdClosedListener)
	 */
	public void setOnAdClosedListener(AdView.OnAdClosedListener listener) {
		this.onAdClosedListener = listener;
	}
}
