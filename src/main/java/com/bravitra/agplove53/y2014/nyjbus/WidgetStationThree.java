/*
 * Runs a home-screen app widget that shows one station's title bar and a list fed by
 * WidgetStationThreeService. Colours and station details are read per widget id from the
 * "widget_pref" shared preferences. onUpdate and onReceive both rebuild the same views and wire
 * three broadcasts back to this class: ACTION_LIST3 for list items, ACTION_RELOAD3 for the reload
 * button and ACTION_START3 for the title. onReceive stores the broadcast's widget id in widgetId
 * and sets mContext and prefs before anything else runs. callStartActivity,
 * callRouteRealMainActivity and onDeleted key their preference reads or removals on that field, so
 * they depend on onReceive having run first for the same broadcast.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.parser.WidgetStationThreeService;

public class WidgetStationThree extends AppWidgetProvider {

	public static final String TAG = "WidgetStationThree";

	/**
	 * Replaced with a fresh empty-text toast on every onReceive.
	 */
	public static Toast mToast = null;
	/**
	 * One views object, reused across calls and across the iterations of onUpdate's loop. Every
	 * setter is rerun for each id before the push, so each push carries that id's own settings.
	 */
	RemoteViews remoteViews;
	public Context mContext;
	/**
	 * Id of the widget the current broadcast targets. It starts at 0 and keeps its last value when
	 * a broadcast arrives without extras.
	 */
	int widgetId = 0;

	/**
	 * Loaded lazily from "widget_pref" by whichever method first needs it. The "_" + widgetId
	 * suffix on every key keeps each widget's settings separate.
	 */
	SharedPreferences prefs;
	AppWidgetManager appWidgetManager;

	/**
	 * Opens StationReal for the widget's saved station. It copies eight saved station values,
	 * keyed by widgetId, into intent extras, and absent keys go as empty strings. The context
	 * argument is used only to load prefs, while the intent is built and started with mContext, so
	 * onReceive must have set mContext first.
	 */
	private void callStartActivity(Context context) {

		AppLog.info(TAG, "======================= WidgetStationThree callStartActivity =====" + widgetId);

		if (prefs == null) {
			prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}
		String region = prefs.getString("WIDGET_REGION_" + widgetId, "");
		String station_id = prefs.getString("WIDGET_STATION_ID_" + widgetId, "");
		String station_id_sub = prefs.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
		String station_qr = prefs.getString("WIDGET_STATION_QR_" + widgetId, "");
		String station_name = prefs.getString("WIDGET_STATION_NAME_" + widgetId, "");
		String station_area = prefs.getString("WIDGET_STATION_AREA_" + widgetId, "");
		String station_type = prefs.getString("WIDGET_STATION_TYPE_" + widgetId, "");
		String station_temp = prefs.getString("WIDGET_STATION_TEMP_" + widgetId, "");

		Intent intent = new Intent(mContext, StationReal.class);
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK is required because the start comes from a receiver context, not an activity.
		// CLEAR_TOP brings an existing StationReal in the task forward instead of stacking another
		// copy.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP
		);
		intent.putExtra("REGION", region);
		intent.putExtra("STATION_ID", station_id);
		intent.putExtra("STATION_ID_SUB", station_id_sub);
		intent.putExtra("STATION_QR", station_qr);
		intent.putExtra("STATION_NAME", station_name);
		intent.putExtra("STATION_AREA", station_area);
		intent.putExtra("STATION_TYPE", station_type);
		intent.putExtra("STATION_TEMP", station_temp);

		mContext.startActivity(intent);

	}

	/**
	 * Handles a tapped list item. The template PendingIntent carries only the widget id, so the
	 * route and vehicle extras read here come from the item's fill-in intent, which the framework
	 * merges into the broadcast. They are forwarded to RouteRealMain together with the widget's
	 * saved station id, sub id and QR.
	 */
	private void callRouteRealMainActivity(Intent intent) {

		AppLog.info(TAG, "======================= WidgetStationThree callRouteRealMainActivity =====" + widgetId);

		String region = "",
				routeType = "",
				routeId = "",
				routeIdSub = "",
				routeNumber = "",
				routeNumberSub = "",
				routeClass = "",
				routeDirection = "",
				routeArea = "",
				routeTemp = "",
				vehicleId = "",
				vehicleNumber = "",
				routeInfo = ""
		;

		// Without extras every field keeps its empty default. With extras, getStringExtra returns
		// null for each missing key, so any field may be null from here on.
		if (intent.getExtras() != null) {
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
			vehicleId = intent.getStringExtra("VEHICLE_ID");
			vehicleNumber = intent.getStringExtra("VEHICLE_NUMBER");
			routeInfo = intent.getStringExtra("ROUTE_INFO");
		}


		// 같이 보내기 위해서 미리 읽어 둔다... ㅡㅡ
		if (prefs == null) {
			// Uses mContext rather than a context argument, so it relies on onReceive having set
			// mContext for this broadcast.
			prefs = mContext.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}
		String mStationId = prefs.getString("WIDGET_STATION_ID_" + widgetId, "");
		String mStationIdSub = prefs.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
		String mStationQr = prefs.getString("WIDGET_STATION_QR_" + widgetId, "");


		// Only a region and a route id together start the activity. For example, an item with
		// REGION set but no ROUTE_ID opens nothing.
		if ( !TextUtils.isEmpty(region) && !TextUtils.isEmpty(routeId) ) {
			// 경로/차량 메인 실행

			Intent intentMain = new Intent(mContext, RouteRealMain.class);
			intentMain.setAction(Intent.ACTION_MAIN);
			intentMain.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			// Nulls from missing extras are turned back into empty strings, so every extra
			// RouteRealMain receives is a non-null string.
			intentMain.putExtra("REGION", TextUtils.isEmpty(region) ? "" : region);
			intentMain.putExtra("ROUTE_TYPE", TextUtils.isEmpty(routeType) ? "" : routeType);
			intentMain.putExtra("ROUTE_ID", TextUtils.isEmpty(routeId) ? "" : routeId);
			intentMain.putExtra("ROUTE_ID_SUB", TextUtils.isEmpty(routeIdSub) ? "" : routeIdSub);
			intentMain.putExtra("ROUTE_NUMBER", TextUtils.isEmpty(routeNumber) ? "" : routeNumber);
			intentMain.putExtra("ROUTE_NUMBER_SUB", TextUtils.isEmpty(routeNumberSub) ? "" : routeNumberSub);
			intentMain.putExtra("ROUTE_CLASS", TextUtils.isEmpty(routeClass) ? "" : routeClass);
			intentMain.putExtra("ROUTE_DIRECTION", TextUtils.isEmpty(routeDirection) ? "" : routeDirection);
			intentMain.putExtra("ROUTE_AREA", TextUtils.isEmpty(routeArea) ? "" : routeArea);
			intentMain.putExtra("ROUTE_TEMP", TextUtils.isEmpty(routeTemp) ? "" : routeTemp);
			intentMain.putExtra("VEHICLE_ID", TextUtils.isEmpty(vehicleId) ? "" : vehicleId);
			intentMain.putExtra("VEHICLE_NUMBER", TextUtils.isEmpty(vehicleNumber) ? "" : vehicleNumber);
			intentMain.putExtra("ROUTE_INFO", TextUtils.isEmpty(routeInfo) ? "" : routeInfo);

			intentMain.putExtra("STATION_ID", TextUtils.isEmpty(mStationId) ? "" : mStationId);
			intentMain.putExtra("STATION_ID_SUB", TextUtils.isEmpty(mStationIdSub) ? "" : mStationIdSub);
			intentMain.putExtra("STATION_QR", TextUtils.isEmpty(mStationQr) ? "" : mStationQr);

			mContext.startActivity(intentMain);
		}
	}

	/**
	 * Only logs. widgetId here is whatever onReceive last stored, while appWidgetId is the widget
	 * whose options changed.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

		AppLog.info(TAG, "=================== WidgetStationThree onAppWidgetOptionsChanged =====" + " widgetId " + widgetId + " : appWidgetId=" + appWidgetId);
	}

	/**
	 *
	 * 위젯이 삭제 될때
	 *
	 * */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		AppLog.info(TAG, "======================= WidgetStationThree onDeleted() ======================= " + widgetId);

		// prefs and widgetId were set by the onReceive call whose super.onReceive dispatched here.
		// So the keys removed belong to the single id in that broadcast's EXTRA_APPWIDGET_ID, not
		// to each entry of appWidgetIds.
		SharedPreferences.Editor e = prefs.edit();
		e.remove("WIDGET_CALL_TYPE_" + widgetId);

		e.remove("WIDGET_REGION_" + widgetId);
		e.remove("WIDGET_STATION_ID_" + widgetId);
		e.remove("WIDGET_STATION_ID_SUB_" + widgetId);
		e.remove("WIDGET_STATION_QR_" + widgetId);
		e.remove("WIDGET_STATION_NAME_" + widgetId);
		e.remove("WIDGET_STATION_AREA_" + widgetId);
		e.remove("WIDGET_STATION_TYPE_" + widgetId);
		e.remove("WIDGET_STATION_TEMP_" + widgetId);
		e.remove("WIDGET_STATION_ORD_" + widgetId);

		e.remove("WIDGET_ROUTE_TYPE_" + widgetId);
		e.remove("WIDGET_ROUTE_ID_" + widgetId);
		e.remove("WIDGET_ROUTE_ID_SUB_" + widgetId);
		e.remove("WIDGET_ROUTE_NUMBER_" + widgetId);
		e.remove("WIDGET_ROUTE_NUMBER_SUB_" + widgetId);
		e.remove("WIDGET_ROUTE_CLASS_" + widgetId);
		e.remove("WIDGET_ROUTE_DIRECTION_" + widgetId);
		e.remove("WIDGET_ROUTE_AREA_" + widgetId);
		e.remove("WIDGET_ROUTE_TEMP_" + widgetId);

		e.remove("WIDGET_VEHICLE_ID_" + widgetId);
		e.remove("WIDGET_VEHICLE_NUMBER_" + widgetId);
		e.remove("WIDGET_ROUTE_INFO_" + widgetId);

		e.remove("WIDGET_TITLE_COLOR_" + widgetId);
		e.remove("WIDGET_CONTENT_COLOR_" + widgetId);

		// commit writes synchronously, so the keys are removed before this method returns.
		e.commit();
	}

	@Override
	public void onDisabled(Context context) {
		AppLog.info(TAG, "======================= WidgetStationThree onDisabled() =======================");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		AppLog.info(TAG, "======================= WidgetStationThree onEnabled() =======================");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		Bundle extras = intent.getExtras();
		// Only a broadcast with extras changes widgetId. If the extras lack the id key, the field
		// becomes INVALID_APPWIDGET_ID, and the view push at the end is skipped.
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		AppLog.info(TAG, "===== WidgetStationThree onReceive() widgetId = " + widgetId + " : action = " + action);

		// Stored for the helper methods, which start activities through mContext rather than
		// taking a context argument.
		mContext = context;
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		// Each shared object is created once and then reused by later calls on the same instance.
		if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}


		String region = prefs.getString("WIDGET_REGION_" + widgetId, "");
		String station_qr = prefs.getString("WIDGET_STATION_QR_" + widgetId, "");
		String station_name = prefs.getString("WIDGET_STATION_NAME_" + widgetId, "");

		String vTitleColor = prefs.getString("WIDGET_TITLE_COLOR_" + widgetId, "");
		String vContentColor = prefs.getString("WIDGET_CONTENT_COLOR_" + widgetId, "");


		/**
		 *
		 * 백그라운드 색상 설정
		 *
		 *
		 *
		 * */
		int vTitleColor2, vContentColor2;
		// parseColor throws on an empty or unrecognised string, so an unset colour falls back to
		// the default below. For example, "#FF0000" gives opaque red, and "" gives 0x7fffffff.
		try {
			vTitleColor2 = Color.parseColor(vTitleColor);
		} catch (Exception e) {
			vTitleColor2 =  0x7fffffff ; // semi-transparent white
		}
		try {
			vContentColor2 = Color.parseColor(vContentColor);
		} catch (Exception e) {
			vContentColor2 =  0x7fffffff; // semi-transparent white
		}

		// The reload button and the title share the title colour; the list takes the content
		// colour.
		remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", vTitleColor2);
		remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", vTitleColor2);
		remoteViews.setInt(R.id.list, "setBackgroundColor", vContentColor2);



		String regionName = CommonUtil.getRegionName(region);
		station_qr = TextUtils.isEmpty(station_qr) ? "" : station_qr;

		// The title reads name[region name + QR]. With name "A", region name "B" and an empty QR,
		// it shows A[B].
		remoteViews.setTextViewText(R.id.tvStationTitle, station_name + "[" + regionName + station_qr + "]");
		Intent svcIntent = new Intent(context, WidgetStationThreeService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				widgetId);
		// Putting the intent's own URI into its data makes the intent differ per widget id. Extras
		// are ignored when intents are compared, so without this all widgets would share one
		// adapter binding or PendingIntent.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(R.id.list,
				svcIntent);
		remoteViews.setEmptyView(R.id.list, R.id.empty_view);



		/*
		 *
		 * 리스트의 각각의 아이템을 클릭 실시간 실행 브로드 캐스트를 받기 위해서 pendIntent 를 설정
		 * */
		Intent toastIntent = new Intent(context, WidgetStationThree.class);
		toastIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST3");
		toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		toastIntent.setData(Uri.parse(toastIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// All three PendingIntents use request code 0. Their distinct actions and data URIs keep
		// them apart, and FLAG_UPDATE_CURRENT replaces the extras of an existing match.
		PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// A template rather than a per-item intent: list items supply only fill-in extras, which
		// reach callRouteRealMainActivity.
		remoteViews.setPendingIntentTemplate(R.id.list, toastPendingIntent);

		Intent intentReload = new Intent(context, WidgetStationThree.class);
		intentReload.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD3");
		intentReload.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intentReload.setData(Uri.parse(intentReload.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pIntentReload = PendingIntent.getBroadcast(context, 0, intentReload,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ibReRoad, pIntentReload);


		Intent intentStart = new Intent(context, WidgetStationThree.class);
		intentStart.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START3");
		intentStart.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intentStart.setData(Uri.parse(intentStart.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pIntentStart = PendingIntent.getBroadcast(context, 0, intentStart,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, pIntentStart);

		// Every branch falls through to the shared view push below. Update and options-changed
		// broadcasts need nothing beyond the rebuild above and super's dispatch.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

			AppLog.info(TAG, "======================= WidgetStationThree onReceive() ACTION_APPWIDGET_UPDATE===== " + widgetId);
			// 여기서 아무런 일도 할 필요가 없음.

		} else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {

			AppLog.info(TAG, "======================= WidgetStationThree onReceive() ACTION_APPWIDGET_OPTIONS_CHANGED===== " + widgetId);
			// 여기서 아무런 일도 할 필요가 없음.

		} else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST3".equals(action)) {

			AppLog.info(TAG, "getAction()==ACTION_LIST3");
			callRouteRealMainActivity(intent);


		} else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD3".equals(action)) {

			AppLog.info(TAG, "======================= WidgetStationThree onReceive() getAction()==ACTION_RELOAD3== " + widgetId);
			// Asks the list's remote adapter to fetch its data again. The progress bar and loading
			// text set next take effect only through the updateAppWidget push at the end.
			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,
					R.id.list);

			remoteViews.setViewVisibility(R.id.pbWidget, View.VISIBLE);
			remoteViews.setTextViewText(R.id.empty_view, this.mContext.getString(R.string.msg_dataing));

		} else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START3".equals(action)) {

			AppLog.info(TAG, "======================= WidgetStationThree onReceive() getAction()==ACTION_START3 =====" + widgetId);
			// Passes the receiving context, which callStartActivity uses only to load prefs when
			// they are not yet loaded.
			callStartActivity(context);

		} else {
			AppLog.info(TAG, "======================= WidgetStationThree onReceive() OTHER >>>>> ===== " + widgetId + " : action = " + action);
		}


		// Runs for every action, including unrecognised ones, so the rebuilt views are pushed
		// whenever the broadcast names one widget id.
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		// super dispatches standard widget actions to onUpdate, onDeleted, onEnabled and
		// onDisabled. This happens after the fields above are set, so those callbacks can use
		// prefs and widgetId.
		super.onReceive(context, intent);
	}

	/**
	 * Builds and pushes the views for each id in appWidgetIds. It repeats the onReceive setup, but
	 * keys every preference read and intent on the loop's id instead of the widgetId field.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {

		AppLog.info(TAG, "======================= WidgetStationThree onUpdate() =====" + widgetId + " : appWidgetIds.length = " + appWidgetIds.length);

		for (int i = 0; i < appWidgetIds.length; i++) {

			AppLog.info(TAG, "WidgetStationThree   onUpdate() appWidgetIds[i] " + appWidgetIds[i]);


			// A separate service intent per id, made distinct by its data URI, so each widget's
			// list binds to its own adapter.
			Intent svcIntent = new Intent(context, WidgetStationThreeService.class);

			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

			// Only the first iteration creates the views; later iterations overwrite the same
			// object's settings.
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
			}

			remoteViews.setRemoteAdapter(R.id.list,
					svcIntent);
			remoteViews.setEmptyView(R.id.list, R.id.empty_view);

			/*
			 *
			 * 리스트의 각각의 아이템을 클릭 실시간 실행 브로드 캐스트를 받기 위해서 pendIntent 를 설정
			 *
			 * */
			Intent toastIntent = new Intent(context, WidgetStationThree.class);
			toastIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST3");
			// The template carries this iteration's id, so taps on an item identify which widget
			// they came from.
			toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			toastIntent.setData(Uri.parse(toastIntent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.list, toastPendingIntent);

			Intent intentReload = new Intent(context, WidgetStationThree.class);
			intentReload.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD3");
			intentReload.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intentReload.setData(Uri.parse(intentReload.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pIntentReload = PendingIntent.getBroadcast(context, 0, intentReload,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibReRoad, pIntentReload);


			Intent intentStart = new Intent(context, WidgetStationThree.class);
			intentStart.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START3");
			intentStart.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intentStart.setData(Uri.parse(intentStart.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pIntentStart = PendingIntent.getBroadcast(context, 0, intentStart,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, pIntentStart);


			if (prefs == null) {
				prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
			}
			// An id with no saved settings reads empty strings. That yields default colours and a
			// title made of just the brackets and the region name for "".
			String region = prefs.getString("WIDGET_REGION_" + appWidgetIds[i], "");
			String station_qr = prefs.getString("WIDGET_STATION_QR_" + appWidgetIds[i], "");
			String station_name = prefs.getString("WIDGET_STATION_NAME_" + appWidgetIds[i], "");
			String vTitleColor = prefs.getString("WIDGET_TITLE_COLOR_" + appWidgetIds[i], "");
			String vContentColor = prefs.getString("WIDGET_CONTENT_COLOR_" + appWidgetIds[i], "");


			/**
			 *
			 * 백그라운드 색상 설정
			 *
			 * */
			int vTitleColor2, vContentColor2;
			try {
				vTitleColor2 = Color.parseColor(vTitleColor);
			} catch (Exception e) {
				vTitleColor2 =  0x7fffffff ; // semi-transparent white
			}
			try {
				vContentColor2 = Color.parseColor(vContentColor);
			} catch (Exception e) {
				vContentColor2 =  0x7fffffff; // semi-transparent white
			}

			remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", vTitleColor2);
			remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", vTitleColor2);
			remoteViews.setInt(R.id.list, "setBackgroundColor", vContentColor2);


			String regionName = CommonUtil.getRegionName(region);
			station_qr = TextUtils.isEmpty(station_qr) ? "" : station_qr;

			remoteViews.setTextViewText(R.id.tvStationTitle, station_name + "[" + regionName + station_qr + "]");

			// The push has to happen inside the loop, before the next iteration overwrites the
			// shared views with the next id's settings.
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
