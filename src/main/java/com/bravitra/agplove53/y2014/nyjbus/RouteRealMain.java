/*
 * Shows one bus route in two swipeable tabs: live positions on the first and run information on
 * the second. The route and station fields come from the launching intent's extras in onCreate,
 * and every other part of the screen reads them. Once the options menu exists, a background
 * BookmarkLoader checks the user database for the route's bookmark and reports back through
 * numbered messages to RouteMessageCallback. That callback runs on the UI thread and switches
 * which bookmark menu item is shown. Menu actions refresh the first tab's fragment, add or remove
 * the bookmark, install a home-screen shortcut, or open the map or main screen.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.common.view.ViewPagerFixed;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;

public class RouteRealMain extends AppCompatActivity {

	public static String TAG = "RouteRealMain";
	/**
	 * Shared by every instance and reused for each message by calling setText on it, so a new
	 * message replaces the one on screen instead of queueing behind it.
	 */
	public static Toast mToast = null;

	RoutePagerAdapter pagerAdapter;
	ViewPagerFixed viewPager;
	PageIndicator indicator;
	Menu menu;
	/**
	 * Holds the most recently started loader so later calls can interrupt it before starting
	 * another, on pause, on destroy or on timeout.
	 */
	BookmarkLoader bookmarkThread;

	/**
	 * Until onCreate runs these are empty. After it they hold the intent's extras, and any extra
	 * the intent lacks becomes null through getStringExtra.
	 */
	String region = "";
	String routeType = "";
	String routeId = "";
	String routeIdSub = "";
	String routeNumber = "";
	String routeNumberSub = "";
	String routeClass = "";
	String routeDirection = "";
	String routeArea = "";
	String routeTemp = "";
	String stationId = "";
	String stationIdSub = "";
	String stationQr = "";

	private String timeoutMessage = "";
	private String routeRunInfoTitle = "";
	/**
	 * Text the interrupted-loader message shows as a toast. The timeout path sets it first so the
	 * toast appears; onPause and onDestroy clear it so their interrupts stay silent.
	 */
	String statusMessage = "";

	boolean bookmarked = false;

	/**
	 * The Handler is built while the activity is constructed on the main thread, so it binds to
	 * the main looper and its callback may change the menu.
	 */
	Handler handler = new Handler(new RouteMessageCallback());

	/**
	 * Creates the ad manager with a key from CommonUtil and attaches it to the R.id.ads container.
	 * Platform bindings are registered only while the static B_AD_CHECK flag is true, and the flag
	 * is then cleared, so later screens in the same process skip this step.
	 */
	protected void setupAds() {
		adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		adlibManager.onCreate(this);

		setAdsContainer(R.id.ads);

		if(CommonUtil.B_AD_CHECK){
			AppLog.info(TAG, CommonUtil.B_MARKET_CHECK + " : " + "adadad CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);

			AdlibConfig.getInstance().bindPlatform("ADAM", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdam");
			AdlibConfig.getInstance().bindPlatform("ADMOB", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdmob");
			AdlibConfig.getInstance().bindPlatform("TNK", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewTNK");

			if(CommonUtil.B_MARKET_CHECK){
			}
			CommonUtil.B_AD_CHECK = false;
		}else{
			AppLog.info(TAG, CommonUtil.B_MARKET_CHECK + " : " + "adadad CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
		}

		// Ad results come back as messages to AdHandler, which only logs them.
		adlibManager.setAdsHandler(new AdHandler(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		AppLog.info(TAG, "RouteRealMain.java | onSaveInstanceState (line 480) | = ");
	}

	/**
	 * Uses the tag FragmentPagerAdapter gives its page fragments, "android:switcher:" plus the
	 * pager id plus the position. Position 0 is RouteRealFragment, so that page must already have
	 * been created for the cast and call to work.
	 */
	public void callGetLocationAlightThread(String routeId, String routeIdSub, String stationId){
		((RouteRealFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0)).callGetLocationAlightThread(routeId, routeIdSub, stationId);
	}

	/**
	 * Copies the current route and station fields into a new BaseVo on every call, so each caller
	 * gets its own object.
	 */
	public BaseVo getInfo(){

		BaseVo vo = new BaseVo();

		vo.setRegion(region);
		vo.setRouteType(routeType);
		vo.setRouteId(routeId);
		vo.setRouteIdSub(routeIdSub);
		vo.setRouteNumber(routeNumber);
		vo.setRouteNumberSub(routeNumberSub);
		vo.setRouteClass(routeClass);
		vo.setRouteDirection(routeDirection);
		vo.setRouteArea(routeArea);
		vo.setRouteTemp(routeTemp);
		vo.setStationId(stationId);
		vo.setStationIdSub(stationIdSub);
		vo.setStationQr(stationQr);

		return vo;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Called after super, which starts finishing the activity, so this exit animation replaces
		// the default one.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(TAG, "RouteRealMain onCreate");
		setContentView(R.layout.activity_route_real_main);

		// Creates the toast with an empty text. Later code only swaps its text through setText.
		mToast = Toast.makeText(getApplicationContext(), "" , Toast.LENGTH_SHORT);
    	timeoutMessage = getString(R.string.msg_timeout);
    	routeRunInfoTitle = getString(R.string.msg_route_run_info);

		// Set a Toolbar to replace the ActionBar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.routeRealMain);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pagerAdapter = new RoutePagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPagerFixed) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		// The database helpers are static on MainActivity, so they are opened only if no earlier
		// screen opened them. Each flag records whether dbOpen succeeded, and every later database
		// call checks it first.
		if (!MainActivity.isInfoOpen) {
			MainActivity.dbInfoHelper = new DbInfo(this);
			MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
		}

		if (!MainActivity.isUserOpen) {
			MainActivity.dbUserHelper = new UserDbHelper(this);
			MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
		}

		Intent intent = getIntent();

		region = intent.getStringExtra("REGION");
		routeType = intent.getStringExtra("ROUTE_TYPE");
		routeId = intent.getStringExtra("ROUTE_ID");
		routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
		routeNumber = intent.getStringExtra("ROUTE_NUMBER");
		routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
		routeClass = intent.getStringExtra("ROUTE_CLASS");
		routeDirection = intent.getStringExtra("ROUTE_DIRECTION");
		routeArea = intent.getStringExtra("ROUTE_AREA");
		routeTemp = intent.getStringExtra("ROUTE_TEMP");
		stationId = intent.getStringExtra("STATION_ID");
		stationIdSub = intent.getStringExtra("STATION_ID_SUB");
		stationQr = intent.getStringExtra("STATION_QR");


		// ARGB value: black with alpha 0xAA, so unselected titles appear dimmed. The selected
		// title takes the route type's color.
		indicator.setTextColor(0xAA000000);
		indicator.setSelectedColor(Color.parseColor(CommonUtil.getRouteTypeColor(routeType)));

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            	// Only the live tab can be refreshed, so the refresh item is hidden on tab 1. The
            	// try blocks cover a page change that happens before onCreateOptionsMenu has set
            	// menu.
            	switch (position) {

                    case 0:
                    	try{
                    		menu.findItem(R.id.ic_action_refresh).setVisible(true);
                    	}catch(Exception E){

                    	}
                        break;
                    case 1:
                    	try{
                    		menu.findItem(R.id.ic_action_refresh).setVisible(false);
                    	}catch(Exception E){

                    	}
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Obtain the shared Tracker instance.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        // Sends one screen-view hit per creation. Session start and stop are reported separately
        // in onStart and onStop.
        Tracker mTracker = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        mTracker.setScreenName("RouteRealMain");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        CommonUtil.checkPackageSetting(this);

		setupAds();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Kept because the page listener and RouteMessageCallback change item visibility long
		// after this method returns.
		this.menu = menu;

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.route_real, menu);

		// Started here rather than in onCreate because the loader's result messages call
		// menu.findItem, which needs the inflated menu.
		startBookmarkThread();

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Interrupts a still-running loader before replacing it, so a second call to
	 * onCreateOptionsMenu leaves only one loader active. The thread is a daemon, so it does not
	 * keep the JVM from exiting.
	 */
	private void startBookmarkThread() {

		if (bookmarkThread != null && bookmarkThread.isAlive()) {
			bookmarkThread.interrupt();
		}

		bookmarkThread = new BookmarkLoader();
		bookmarkThread.setDaemon(true);
		bookmarkThread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.info(TAG, "MainActivity_ onDestroy");
		adlibManager.onDestroy(this);

		if (bookmarkThread != null && bookmarkThread.isAlive()) {
			// Clearing statusMessage before the interrupt keeps the interrupted-loader message
			// from showing a toast during teardown.
			statusMessage = "";
			bookmarkThread.interrupt();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		AppLog.info(TAG, "RouteRealMain onNewIntent");
		super.onNewIntent(intent);
		if (intent != null) {
			// Only replaces the stored intent. The route fields are read in onCreate alone, so
			// they keep their earlier values.
			setIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Builds the default bookmark or shortcut name. For example, region name "R", type name
		// "T", number "10" and area "X" give "[RT] 10 / X", and an empty area gives "[RT] 10".
		String strRegion = CommonUtil.getRegionName(region);
		String strRouteType = CommonUtil.getRouteTypeName(routeType);
		String strRouteArea = "";
		if(!TextUtils.isEmpty(routeArea)){
			strRouteArea = " / " + routeArea;
		}
		String hint = "[" + strRegion + strRouteType + "] " + routeNumber + strRouteArea;

		switch (item.getItemId()) {

		// Shows the spinner on the live tab's fragment first, then asks that fragment to reload.
		case R.id.ic_action_refresh:
			((RouteRealFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0)).refreshLayout.setRefreshing(true);
			((RouteRealFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0)).callRouteRealThread();

			break;

		// This item is visible only when the route is bookmarked, so choosing it offers removal.
		// The bookmark key is the region plus routeId joined with routeIdSub, for example "123"
		// and "A" give "123A".
		case R.id.ic_action_important:// 저장

			AppLog.info(TAG, "action_important");

			AlertDialog.Builder alert;
			// Falls back to a builder without the AppCompat theme if creating the themed builder
			// throws.
			try{
				alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			}catch(Exception N){
				alert = new AlertDialog.Builder(this);
			}
			alert.setMessage(getString(R.string.msg_bookmark_remove));
			alert.setPositiveButton(getString(R.string.msg_remove), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					try {
						if(MainActivity.isUserOpen){
							MainActivity.dbUserHelper.deleteBookMarkKey(
									region, routeId + routeIdSub);
							if (mToast == null) {
								mToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_remove_ok,
										Toast.LENGTH_SHORT);
							} else {
								mToast.setText(R.string.msg_bookmark_remove_ok);
							}
							mToast.show();
							// After a successful delete, the items are swapped so the menu offers
							// adding the bookmark again.
							menu.findItem(R.id.ic_action_important)
									.setVisible(false);
							menu.findItem(R.id.ic_action_not_important).setVisible(true);
						}

					} catch (Exception E) {
						if (mToast == null) {
							mToast = Toast.makeText(RouteRealMain.this, R.string.msg_error,
									Toast.LENGTH_SHORT);
						} else {
							mToast.setText(R.string.msg_error);
						}
						mToast.show();
						E.printStackTrace();
					}

				}
			});

			alert.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							return;

						}
					});

			AlertDialog alertDialog = alert.create();
			alertDialog.show();


			break;

		// Visible only when no bookmark exists. The dialog's text field starts with the built
		// name, and an empty entry falls back to the hint, which holds the same name.
		case R.id.ic_action_not_important:// 저장해제

			AppLog.info(TAG, "ic_action_not_important");

			try{
				alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			}catch(Exception N){
				alert = new AlertDialog.Builder(this);
			}
			alert.setTitle(getString(R.string.msg_bookmark_insert));

			final EditText editText = new EditText(this);
			editText.setText(hint);
			editText.setHint(hint);
			editText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			editText.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
			alert.setView(editText);

			alert.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {

					String keyword = editText.getText().toString();
					if(TextUtils.isEmpty(keyword)){
						keyword = editText.getHint().toString();
					}

					try {

						if(MainActivity.isUserOpen){

							// Stores the same region and routeId+routeIdSub key that the loader
							// and the delete path use, together with every route field, so the
							// bookmark can rebuild this screen.
							MainActivity.dbUserHelper.insertBookMarkRouteId("routeId",
									routeId + routeIdSub, keyword, region, routeType,
									routeId, routeIdSub, routeNumber, routeNumberSub,
									routeClass, routeDirection, routeArea, routeTemp);

							if (mToast == null) {
								mToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_insert_ok,
										Toast.LENGTH_SHORT);
							} else {
								 mToast.setText(R.string.msg_bookmark_insert_ok);
							}
							mToast.show();
							menu.findItem(R.id.ic_action_important)
									.setVisible(true);
							menu.findItem(R.id.ic_action_not_important).setVisible(false);
						}

					} catch (Exception E) {
						if(mToast == null){
							mToast = Toast.makeText(RouteRealMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
						}else{
							 mToast.setText(R.string.msg_error);
						}
						mToast.show();
						E.printStackTrace();
					}

				}
			});

			alert.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							return;

						}
					});

			alertDialog = alert.create();
			alertDialog.show();

			break;

		// Installs a launcher shortcut that reopens this activity with the route extras only. The
		// station extras are not included, so a launch from the shortcut leaves the station fields
		// null.
		case R.id.ic_action_make_available_offline:  // 단축아이콘

			AppLog.info(TAG, "ic_action_make_available_offline");

			try{
				alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			}catch(Exception N){
				alert = new AlertDialog.Builder(this);
			}
			alert.setTitle(getString(R.string.msg_shortcut_insert));

			final EditText edittext2 = new EditText(this);
			edittext2.setText(hint);
			edittext2.setHint(hint);
			edittext2.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			edittext2.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
			alert.setView(edittext2);

			alert.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {

					String keyword = edittext2.getText().toString();
					if(TextUtils.isEmpty(keyword)){
						keyword = edittext2.getHint().toString();
					}


			        Intent shortcutIntent = new Intent(getApplicationContext(), RouteRealMain.class);
			        shortcutIntent.setAction(Intent.ACTION_MAIN);
			        // FLAG_ACTIVITY_CLEAR_TOP makes a shortcut launch clear any activities above
			        // an existing instance of this screen in the task.
			        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        shortcutIntent.putExtra("REGION", region);
			        shortcutIntent.putExtra("ROUTE_TYPE", routeType);
			        shortcutIntent.putExtra("ROUTE_ID", routeId);
			        shortcutIntent.putExtra("ROUTE_ID_SUB", routeIdSub);
			        shortcutIntent.putExtra("ROUTE_NUMBER", routeNumber);
			        shortcutIntent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
			        shortcutIntent.putExtra("ROUTE_CLASS", routeClass);
			        shortcutIntent.putExtra("ROUTE_DIRECTION", routeDirection);
			        shortcutIntent.putExtra("ROUTE_AREA", routeArea);
			        shortcutIntent.putExtra("ROUTE_TEMP", routeTemp);

			        Intent intent = new Intent();

			        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, keyword);
			        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
			                getApplicationContext(), R.drawable.ic_custom_widget_shortcut);
			        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

			        // Add it to the home screen
			        intent.putExtra("duplicate", true);
			        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			        // The shortcut is requested by broadcasting the launcher install action, so no
			        // result comes back to this method.
			        getApplicationContext().sendBroadcast(intent);

				}
			});

			alert.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							return;

						}
					});

			alertDialog = alert.create();
			alertDialog.show();

			break;

		case R.id.ic_action_map:

			AppLog.info(TAG, "ic_action_map");
			Intent intent = new Intent(RouteRealMain.this, GoogleMapView.class);
			// CALL_TYPE "ROUTE" is passed along with the route extras. The station extras are not
			// passed.
			intent.putExtra("CALL_TYPE", "ROUTE");
			intent.putExtra("ROUTE_TYPE", routeType);
			intent.putExtra("REGION", region);
			intent.putExtra("ROUTE_ID", routeId);
			intent.putExtra("ROUTE_ID_SUB", routeIdSub);
			intent.putExtra("ROUTE_NUMBER", routeNumber);
			intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
			intent.putExtra("ROUTE_CLASS", routeClass);
			intent.putExtra("ROUTE_DIRECTION", routeDirection);
			intent.putExtra("ROUTE_AREA", routeArea);
			intent.putExtra("ROUTE_TEMP", routeTemp);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);

			break;

		case android.R.id.home:

			AppLog.info(TAG, "home");
			intent = new Intent(RouteRealMain.this, MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP removes the screens above an existing
			// MainActivity and hands it the intent instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);

			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		adlibManager.onPause(this);

		// Stops a pending bookmark lookup when the screen leaves the foreground, with no toast
		// because statusMessage is cleared first.
		if (bookmarkThread != null && bookmarkThread.isAlive()) {
			statusMessage = "";
			bookmarkThread.interrupt();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adlibManager.onResume(this);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Register for analytics
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Unregister
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Two fixed pages: index 0 is the live route fragment and index 1 is the run-info fragment.
	 * FragmentPagerAdapter calls getItem only when no fragment with that position's tag exists,
	 * which is why the activity can look fragments up by tag.
	 */
	class RoutePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		Context context;

	    public RoutePagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
		public int getIconResId(int position) {

			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence item = null;
			switch (position) {
			case 0:
				// Uses the same bracketed region-and-type form as the menu's default name, without
				// the area.
				item = "[ " + CommonUtil.getRegionName(region) + CommonUtil.getRouteTypeName(routeType) + " ] " + routeNumber;
				break;
			case 1:
				// Read in onCreate, before the indicator first asks for titles.
				item = routeRunInfoTitle;
				break;
			}

			return item;
		}

	    @Override
	    public Fragment getItem(int index) {

	        Fragment item = null;
	        switch (index) {
	        case 0:
	            item = new RouteRealFragment();
	            break;
	        case 1:
	        	item = new RouteInfoFragment();
	            break;
	        }

	        return item;
	    }

	    @Override
	    public int getCount() {
	        // get item count - equal to number of tabs
	        return 2;
	    }

	}

	/**
	 * Reads whether the current route is bookmarked off the UI thread and reports the result only
	 * through handler messages: 50 for loaded, 500 for interrupted, 5000 for any other failure.
	 */
	private class BookmarkLoader extends Thread {


		@Override
		public void run() {
			statusMessage = "";

			// timeout
			handler.sendEmptyMessageDelayed(50000, MainActivity.AUTO_RELOAD * 1000 - 10000);

			handler.post(new Runnable() {

				@Override
				public void run() {

				}
			});

			try {

				if (false) {
					throw (InterruptedException) null;
				}

				if (MainActivity.isUserOpen) { 
					// The result is written to the shared field before message 50 is sent, so the
					// UI thread reads the new value when it handles that message.
					bookmarked = MainActivity.dbUserHelper.selectBookMarkKey(
							region, routeId + routeIdSub);
				}

				handler.sendEmptyMessage(50);

			} catch (InterruptedException E) {
				AppLog.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(500);
				// The timeout is cancelled here too, so a finished loader is never interrupted
				// later.
				handler.removeMessages(50000);
				E.printStackTrace();
			} catch (Exception E) {
				AppLog.info(TAG, "Exception");
				handler.sendEmptyMessage(5000);
				handler.removeMessages(50000);
				E.printStackTrace();
			}

		}
	}

	/**
	 * Runs on the main thread and turns each loader outcome into menu visibility. Every outcome
	 * except a successful load shows the add-bookmark item.
	 */
	class RouteMessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case 50000: // timeout
				AppLog.info(TAG, "timeout timeouttimeouttimeout");

				// statusMessage is set before the interrupt so the resulting message 500 shows the
				// timeout text as a toast.
				if(bookmarkThread != null &&  bookmarkThread.isAlive()){
					statusMessage = timeoutMessage;
					bookmarkThread.interrupt();
				}

				break;

			case 50: // bookmark state loaded

				// The lookup finished in time, so the pending timeout is dropped.
				handler.removeMessages(50000);
				AppLog.info(TAG, "sBookMarkKey " + bookmarked);
				if (bookmarked == true) {
					menu.findItem(R.id.ic_action_important).setVisible(true);
					menu.findItem(R.id.ic_action_not_important).setVisible(false);

				} else {
					menu.findItem(R.id.ic_action_important).setVisible(false);
					menu.findItem(R.id.ic_action_not_important).setVisible(true);

				}
				break;
			case 500: // loader interrupted
				AppLog.info(TAG, "InterruptedException cancel timeout " + statusMessage);
				menu.findItem(R.id.ic_action_important).setVisible(false);
				menu.findItem(R.id.ic_action_not_important).setVisible(true);

				// Shown only when a timeout set the message; interrupts from onPause or onDestroy
				// leave it empty.
				if(!TextUtils.isEmpty(statusMessage)){
					if (mToast == null) {
						mToast = Toast.makeText(RouteRealMain.this, statusMessage,
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(statusMessage);
					}
					mToast.show();
				}

				break;
			case 5000: // loader failed
				AppLog.info(TAG, "Exception error ");
				// Interrupts the loader if it is still running before the error toast is shown.
				if (bookmarkThread != null && bookmarkThread.isAlive()) {
					bookmarkThread.interrupt();
				}
				menu.findItem(R.id.ic_action_important).setVisible(false);
				menu.findItem(R.id.ic_action_not_important).setVisible(true);

				if(mToast == null){
					mToast = Toast.makeText(RouteRealMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
				}else{
					 mToast.setText(R.string.msg_error);
				}
				mToast.show();
				break;
			}

			return true;
		}
	}


	/**
	 * Holds the activity only through a weak reference, so a queued ad message does not keep a
	 * destroyed activity reachable.
	 */
	static class AdHandler extends Handler{
		   // WeakRefer 를 이용할 부분
		   private final WeakReference<RouteRealMain> _activity;

		   AdHandler(RouteRealMain activity){
		    _activity = new WeakReference<RouteRealMain>(activity);
		   }

		   @Override
		   public void handleMessage(Message msg) {

				try {
					// Code 1 reports a received ad and -1 a failed one; msg.obj is cast to String
					// for the log. Any exception, including a failed cast, is caught and ignored.
					switch (msg.what) {

					case 1:
						AppLog.info(TAG, "RouteRealMain.java adadad onReceivedAd:"+(String)msg.obj);
						break;

					case -1:
						AppLog.info(TAG, "RouteRealMain.java adadad onFailedAd:"+(String)msg.obj);
						break;
					}


				} catch (Exception e) {

				}

		   }

	}

	/**
	 * Created in setupAds. onResume, onPause and onDestroy forward the activity lifecycle to it.
	 */
	private AdlibManager adlibManager;

	public void setAdsContainer(int layoutId) {
		adlibManager.setAdsContainer(layoutId);
	}

	/**
	 * Forwards to the live tab's fragment, found by the same pager tag as position 0, so that
	 * fragment must exist.
	 */
	public void showSnackBarMessage(){
		RouteRealFragment selectedF = ((RouteRealFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0));
		selectedF.showSnackBarMessage();

	}

}
