/*
 * A WebView subclass that displays HTML ad markup, sends every link the page navigates to into an
 * in-app browser activity, and tells registered listeners when the page is ready or has timed out.
 * Construction runs init once, which sets up the settings, touch handling, the page client and the
 * chrome client. The page client's onPageStarted starts a 30-second watcher thread. onPageFinished
 * or onReceivedError cancels that watcher, and onPageFinished also sets the pageLoaded flag.
 * injectJavaScript runs nothing until that flag is set, so clear and any script calls have an
 * effect only after a page has finished loading.
 */
package com.kakao.adfit.publisher.impl;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.kakao.adfit.common.report.ErrorReporter;
import com.kakao.adfit.common.util.ReflectionUtil;
import com.kakao.adfit.common.util.UserAgentProvider;
import com.kakao.adfit.common.inappbrowser.activity.IABActivity;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdWebView extends WebView {
	private static final String TAG = AdWebView.class.getSimpleName();
	private OnSingleTapUpListener singleTapListener;
	private boolean showLoadingDialog;
	private GestureDetector gestureDetector;

	/**
	 * Keeps the ready, open, close and error callbacks in one object; the single-tap callback is a
	 * field of the view itself.
	 */
	static class ListenerHolder {
		private OnReadyListener readyListener;
		private OnOpenListener openListener;
		private OnCloseListener closeListener;
		private OnErrorListener errorListener;
	}

	/**
	 * Set by onPageFinished and checked by injectJavaScript; it is read from whichever thread
	 * calls injectJavaScript.
	 */
	private AtomicBoolean pageLoaded = new AtomicBoolean(false);
	private ListenerHolder listeners = new ListenerHolder();

	/**
	 * Returns true only when a single-tap listener is set and that listener consumes the tap; the
	 * result has no effect on dispatch because dispatchTouchEvent ignores the detector's return
	 * value.
	 */
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onSingleTapUp(MotionEvent e) {
			return (getOnGestureSingleTapUpListener() != null) && (getOnGestureSingleTapUpListener().onSingleTapUp(e));
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		// Shows page alerts as a modal native dialog titled with the page URL. Returning true
		// means the JsResult is handled here, so it must always end in confirm or cancel, or the
		// page's script stays blocked.
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (view != null) {
				try {
					new AlertDialog.Builder(view.getContext()).setTitle(url).setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
				} catch (Exception e) {
					// If the dialog cannot be shown, for example because the context cannot host a
					// window, cancelling releases the waiting script.
					result.cancel();
				}
				return true;
			}
			return false;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100)
				AdCommon.debug(TAG, "Contents has been loaded");
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof VideoView) {
					VideoView video = (VideoView) frame.getFocusedChild();
					frame.removeView(video);
					video.start();
				}
			}
		}
	};

	public AdWebView(Context context) {
		this(context, false);
	}

	@SuppressWarnings("deprecation")
	public AdWebView(Context context, boolean showLoadingDialog) {
		// The style argument -1 is passed straight to WebView.
		super(context, null, -1);
		try {
			// Any failure during setup is reported and swallowed, so the view can still exist in a
			// partly configured state.
			init(context, showLoadingDialog);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	private boolean isVideoUrl(String url) {
		return (".mov".endsWith(url) || ".avi".endsWith(url) || ".mpg".endsWith(url) || ".mpeg".endsWith(url)
				|| ".wmv".endsWith(url) || ".wma".endsWith(url) || ".mp4".endsWith(url) || ".3pg".endsWith(url));
	}

	private boolean getPageLoaded() {
		return pageLoaded.get();
	}

	private void setPageLoaded(boolean pageLoaded) {
		this.pageLoaded.getAndSet(pageLoaded);
	}

	/**
	 * Reads OVER_SCROLL_NEVER and calls setOverScrollMode by reflection, so the call is simply
	 * skipped when either is missing; every exception is ignored.
	 */
	private static void disableOverScroll(WebView target) {
		Class<?> targetClazz = target.getClass();
		try {
			int OVER_SCROLL_NEVER = (Integer) targetClazz.getField("OVER_SCROLL_NEVER").get(target);
			Method method = ReflectionUtil.getMethod(targetClazz, "setOverScrollMode", int.class);
			if (method != null)
				ReflectionUtil.invoke(target, method, new Object[] { OVER_SCROLL_NEVER });
		} catch (Exception e) {
		}
	}

	private static void enableSoftwareLayer(AdWebView target) {
		try {
			Method method = ReflectionUtil
					.getMethod(android.webkit.WebView.class, "setLayerType", new Class[] { Integer.TYPE, Paint.class });
			// The value 1 is WebView's software layer type, and the null Paint uses default layer
			// drawing.
			if (method != null)
				ReflectionUtil.invoke(target, method, new Object[] { Integer.valueOf(1), null });
		} catch (Exception e) {
		}
	}

	/**
	 * The blanking script runs only once a page has loaded, because injectJavaScript drops it
	 * before that; the drawing cache and child views are cleared either way.
	 */
	public void clear() {
		injectJavaScript("document.body.innerHTML='';");
		destroyDrawingCache();
		removeAllViews();
	}

	@SuppressWarnings("deprecation")
	protected void init(Context context, boolean showLoadingDialog) {
		setFocusable(false);
		setFocusableInTouchMode(true);
		setBackgroundColor(0);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUserAgentString(UserAgentProvider.getUserAgent(context));
		if (Build.VERSION.SDK_INT >= 7) {
			settings.setDomStorageEnabled(true);
		}

		settings.setSupportMultipleWindows(false);
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setAllowFileAccess(false);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// Cache mode comes from the global ad cache setting at construction time; setCache can
		// change it later.
		setCache(AdCommon.isUseAdCache());

		if (Build.VERSION.SDK_INT >= 9) {
			AdCommon.debug(TAG, "Disable WebView Overscroll");
			disableOverScroll(this);
		}

		// Software layer rendering is forced only below API 16.
		if (Build.VERSION.SDK_INT < 16) {
			enableSoftwareLayer(this);
		}

		// Requests focus on down and up events so the page can take input while the view is not
		// focusable by key; down deliberately falls through to up. Returning false lets the
		// WebView handle the event as usual.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!view.hasFocus())
						view.requestFocus();
				}
				return false;
			}
		});

		setWebViewClient(new AdWebViewClient());
		setWebChromeClient(this.chromeClient);

		// Built after the gesture listener field has been initialised, since field initialisers
		// run before the constructor calls init.
		this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);

		this.showLoadingDialog = showLoadingDialog;
	}

	public void injectJavaScript(String jsContent) {
		String param = "javascript:" + jsContent;
		if (URLUtil.isJavaScriptUrl(param)) {
			try {
				// Before onPageFinished sets the flag, the script is silently dropped rather than
				// queued.
				if (getPageLoaded()) {
					AdCommon.debug(TAG, "[InjectJavaScript] " + jsContent);
					super.loadUrl(param);
				}
			} catch (Exception e) {
				AdCommon.debug(TAG, e.toString(), e);
			}
		}
	}

	public boolean openInAppBrowser(String url) {
		try {
			Intent intent = new Intent(getContext(), IABActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("inAppBrowserUrl", url);
			// Launching through a PendingIntent with NEW_TASK lets this work from a non-activity
			// context. SINGLE_TOP and CLEAR_TOP reuse an existing browser activity that sits on
			// top of the stack.
			PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
		// Returns true even if the launch failed, so shouldOverrideUrlLoading always cancels the
		// WebView's own navigation.
		return true;
	}

	public void loadAdContent(String content) {
		String adUrl = AdCommon.getAdUrl();
		// Keep the scheme of the ad URL for the base URL
		String baseUrl = adUrl.substring(0, adUrl.indexOf(":")) + "://ad-display.example/";
		loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
	}

	@SuppressWarnings("deprecation")
	public void destroy() {
		// clear runs first because it needs the live page to inject its script; super.destroy
		// comes last.
		clear();
		this.chromeClient = null;
		setOnKeyListener(null);
		this.gestureDetector = null;
		super.destroy();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// The detector is null after destroy, hence the guard. Its exceptions are ignored so
			// that normal dispatch below still runs.
			if (this.gestureDetector != null)
				this.gestureDetector.onTouchEvent(event);
		} catch (Exception e) {
		}
		return super.dispatchTouchEvent(event);
	}

	@SuppressWarnings("deprecation")
	protected Display getDefaultDisplay() {
		// "window" is Context.WINDOW_SERVICE.
		return ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
	}

	public OnCloseListener getOnCloseListener() {
		return listeners.closeListener;
	}

	public OnErrorListener getOnErrorListener() {
		return listeners.errorListener;
	}

	public OnSingleTapUpListener getOnGestureSingleTapUpListener() {
		return singleTapListener;
	}

	public OnOpenListener getOnOpenListener() {
		return listeners.openListener;
	}

	public OnReadyListener getOnReadyListener() {
		return listeners.readyListener;
	}

	@SuppressWarnings("deprecation")
	public int getOrientation() {
		int orientation = getDefaultDisplay().getOrientation();
		switch (orientation) {
		case Surface.ROTATION_90:
			orientation = 90;
			break;
		case Surface.ROTATION_270:
			orientation = -90;
			break;
		case Surface.ROTATION_180:
			orientation = 180;
			break;
		case Surface.ROTATION_0:
			orientation = 0;
			break;
		}
		return orientation;
	}

	/**
	 * Checks the window visibility argument rather than the view's own visibility. Pausing through
	 * reflection stops page timers and media while hidden. Failures are ignored.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		try {
			if (visibility == View.VISIBLE)
				WebView.class.getMethod("onResume").invoke(this);
			else
				WebView.class.getMethod("onPause").invoke(this);
		} catch (Exception e) {
		}
	}

	/**
	 * The cache switch also turns the view's drawing cache on or off.
	 */
	public void setCache(boolean use) {
		if (use) {
			// -1 is WebSettings.LOAD_DEFAULT.
			getSettings().setCacheMode(-1);
			setDrawingCacheEnabled(true);
		} else {
			// 2 is LOAD_NO_CACHE, and clearCache(true) also deletes cached files on disk.
			getSettings().setCacheMode(2);
			clearCache(true);
			setDrawingCacheEnabled(false);
		}
	}

	public void setOnCloseListener(OnCloseListener closeListener) {
		listeners.closeListener = closeListener;
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		listeners.errorListener = errorListener;
	}

	public void setOnGestureSingleTapUpListener(OnSingleTapUpListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	public void setOnOpenListener(OnOpenListener openListener) {
		listeners.openListener = openListener;
	}

	public void setOnReadyListener(OnReadyListener readyListener) {
		listeners.readyListener = readyListener;
	}

	/**
	 * One client serves the view for its whole life, so its loading flag, watcher thread and
	 * progress dialog carry over from one page load to the next.
	 */
	private class AdWebViewClient extends WebViewClient {
		protected static final long TIMEOUT_MILLIS = 30000L;
		AtomicBoolean loading = null;
		Thread timeoutThread = null;
		ProgressDialog progressDialog = null;

		public AdWebViewClient() {
			this.loading = new AtomicBoolean(true);
		}

		/**
		 * Interrupts the watcher only while it is still running, which makes it skip the timeout
		 * report; a thread that has already finished is left in the field.
		 */
		private void cancelTimeoutThread() {
			if ((this.timeoutThread != null) && (this.timeoutThread.isAlive())) {
				this.timeoutThread.interrupt();
				this.timeoutThread = null;
			}
		}

		private void dismissProgress() {
			if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
				this.progressDialog.dismiss();
		}

		public void onLoadResource(WebView view, String url) {
			AdCommon.debug(AdWebView.TAG, "Loaded resource: " + url);
			super.onLoadResource(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			AdCommon.debug(AdWebView.TAG, "[onPageFinished] " + url);
			// Cleared before anything else so that a watcher about to wake sees the page as loaded
			// and reports success.
			this.loading.set(false);
			AdWebView must = (view instanceof AdWebView) ? (AdWebView) view : null;
			if (must != null) {
				view.requestLayout();
				view.invalidate();
				cancelTimeoutThread();
				try {
					if (showLoadingDialog)
						dismissProgress();
				} catch (Exception e) {
					AdCommon.debug(AdWebView.TAG, e.toString(), e);
				}
				// From here on injectJavaScript will run scripts, and the ready listener fires
				// once for each finished page load.
				setPageLoaded(true);
				if (getOnReadyListener() != null)
					getOnReadyListener().onReady();
			}
		}

		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			try {
				final AdWebView webView = (view instanceof AdWebView) ? (AdWebView) view : null;
				// A previous load's watcher is cancelled before the new one starts, so at most one
				// watcher is pending per client.
				cancelTimeoutThread();
				if (webView == null)
					return;
				this.loading.set(true);
				// Reports a timeout error if the page has not finished loading after 30 seconds
				this.timeoutThread = new Thread("CheckIfContentDelayLoading") {
					public void run() {
						long start = System.currentTimeMillis();
						try {
							AdCommon.debug(AdWebView.TAG, "++++++++++++++++++++ Contents Loading ++++++++++++++++++++");
							// Sleeps for the same 30 seconds as TIMEOUT_MILLIS.
							Thread.sleep(30000L);
						} catch (InterruptedException localInterruptedException) {
							AdCommon.debug(AdWebView.TAG,
									"++++++++++++++++++++ Thread has been interrupted ++++++++++++++++++++");
							// Restores the interrupt flag that the caught exception cleared, so
							// the Thread.interrupted check below sees the cancellation and clears
							// it again.
							Thread.currentThread().interrupt();
						}
						// An interrupted (cancelled) watcher reports nothing; otherwise the loading
						// flag decides whether a timeout is reported.
						if (Thread.interrupted()) {
							AdCommon.debug(AdWebView.TAG,
									System.currentTimeMillis() - start + " Millis");
						} else {
							AdCommon.debug(AdWebView.TAG,
									System.currentTimeMillis() - start + " Millis");
							if (AdWebViewClient.this.loading.get()) {
								AdCommon.debug(AdWebView.TAG,
										"++++++++++++++++++++ Thread timeout ++++++++++++++++++++");
								// The error listener is called on the main thread, because the
								// watcher runs on its own thread and listeners may touch UI.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
										if (webView.getOnErrorListener() != null)
											webView.getOnErrorListener().onError("Content Loading", "Timeout");
									}
								});
							} else {
								AdCommon.debug(AdWebView.TAG,
										"++++++++++++++++++++ Success Loading ++++++++++++++++++++");
							}
						}
					}
				};
				// If the priority from ThreadPriorityHolder cannot be applied, the watcher keeps
				// the priority it started with.
				int originalPriority = this.timeoutThread.getPriority();
				try {
					this.timeoutThread.setPriority(ThreadPriorityHolder.currentThreadPriority.get());
				} catch (Exception localException) {
					this.timeoutThread.setPriority(originalPriority);
				}
				this.timeoutThread.start();
				// Any previous dialog is dismissed before a new one is shown. Cancelling the
				// dialog with back stops the load without reporting an error.
				if (showLoadingDialog) {
					dismissProgress();
					this.progressDialog = ProgressDialog
							.show(webView.getContext(), "",
									"페이지를 불러오고 있습니다.\n잠시만 기다려주세요.", false);
					this.progressDialog.setCancelable(true);
					this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							AdCommon.debug(AdWebView.TAG, "Close window before expandable ad loaded");
							try {
								webView.stopLoading();
							} catch (Exception e) {
								ErrorReporter.getInstance().report(e);
							}
						}
					});
				}
			} catch (Exception e) {
				AdCommon.debug(AdWebView.TAG, e.toString(), e);
				ErrorReporter.getInstance().report(e);
			}
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// An error ends loading without setting pageLoaded or calling the ready listener, so
			// injected scripts stay disabled after a failed load.
			this.loading.set(false);
			cancelTimeoutThread();
			try {
				if (AdWebView.this.showLoadingDialog) {
					dismissProgress();
				}
			} catch (Exception e) {
				AdCommon.debug(AdWebView.TAG, e.toString(), e);
			}
			AdCommon.debug(AdWebView.TAG, "Error: " + description);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AdWebView must = (view instanceof AdWebView) ? (AdWebView) view : null;
			if (must == null)
				return false;

			// Returning true blocks the navigation: null URLs and file: URLs are never loaded or
			// opened.
			if (url == null || URLUtil.isFileUrl(url))
				return true;

			// "F" when the view is shown (foreground), "B" otherwise
			String m = must.isShown() ? "F" : "B";

			String content = url;

			AdCommon.debug(AdWebView.TAG, "[shouldOverrideUrlLoading] "
					+ content + (content.contains("?") ? "&" : "?") + "b=" + m);

			boolean open = must.openInAppBrowser(content + (url.contains("?") ? "&" : "?") + "b=" + m);
			return open;
		}
	}

	public static abstract interface OnReadyListener {
		public abstract void onReady();
	}

	public static abstract interface OnOpenListener {
		public abstract void onOpen();
	}

	public static abstract interface OnCloseListener {
		public abstract void onClose();
	}

	public static abstract interface OnErrorListener {
		public abstract void onError(String what, String reason);
	}

	public static abstract interface OnSingleTapUpListener {
		public abstract boolean onSingleTapUp(MotionEvent motionEvent);
	}
}
