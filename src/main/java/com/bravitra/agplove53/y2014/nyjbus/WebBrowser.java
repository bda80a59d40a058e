/*
 * Reads the route extras from the starting intent and titles the toolbar with the route number and
 * sub-number. It then gives the page to a WebView whose client keeps every link inside the same
 * view and hides the loading spinner when a page finishes. The toolbar up arrow and the back key
 * both close the screen with the same right-slide transition.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;

/**
 * Shows a page of the Namyangju bus-information site. TYPE "LineTime" loads the timetable page of
 * ROUTE_ID; any other TYPE closes the screen.
 */
public class WebBrowser extends AppCompatActivity {

	public static String TAG = "WebBrowser";

	/**
	 * The route id from the intent is appended to this prefix without encoding, as the value of
	 * the query parameter.
	 */
	static String LINE_TIME_URL = "http://bis.nyj.go.kr/mobile/service/m6_s03.htm?routeid=";

	WebView webView;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(TAG, "WebBrowser onCreate");
		setContentView(R.layout.activity_web_browser);

		Intent intent = getIntent();
		String type = intent.getStringExtra("TYPE");
		String routeId = intent.getStringExtra("ROUTE_ID");
		String routeNumber = intent.getStringExtra("ROUTE_NUMBER");
		String routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The number and sub-number are joined with no separator, so number "9" with sub "-1"
		// gives "[ 9-1 ] " followed by the timetable label.
		toolbar.setTitle("[ " + routeNumber + routeNumberSub + " ] " + getString(R.string.msg_line_time));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
		webView = (WebView) findViewById(R.id.webView);
		// Returning true after loading the URL in this view keeps link clicks inside this WebView
		// instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nothing in this class makes the spinner visible again, so later link loads show
				// no spinner.
				progressBar.setVisibility(View.GONE);
			}
		});

		if ("LineTime".equals(type)) {
			webView.loadUrl(LINE_TIME_URL + routeId);
		} else {
			// finish() does not stop onCreate, which still returns normally, but the screen closes
			// without loading a page.
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// The transition is set right after finish() so it replaces the default closing
			// animation, and onBackPressed uses the same pair.
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
}
