/*
 * Runs a home-screen widget that shows a station title bar and a scrolling list, with the list
 * rows supplied by WidgetStationStackViewService through a remote adapter. Each widget's settings
 * live in the "widget_pref" SharedPreferences under keys built as a prefix plus the widget id, and
 * the draw, click and delete paths all read or clear that set. Every broadcast goes through
 * onReceive, which rebuilds the views and click intents, handles the widget's own reload,
 * title-click and list-click actions, and then calls super.onReceive. super.onReceive in turn
 * dispatches to onUpdate, onDeleted and the other callbacks.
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

import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.parser.WidgetStationStackViewService;

public class WidgetStationStackView extends AppWidgetProvider {
	
	public static final String TAG = "WidgetStationStackView";
	
	/**
	 * Both fields are created lazily on first use and then reused, so a single RemoteViews object
	 * is changed in place for whichever widget id is being drawn.
	 */
	AppWidgetManager appWidgetManager;
	RemoteViews remoteViews;
	public Context mContext;
	
	public static Toast	mToast = null;
	
	/**
	 * Id of the widget the current broadcast targets. onReceive sets it from EXTRA_APPWIDGET_ID,
	 * and onDeleted, startStationRealActivity and startRouteRealMainActivity read it afterwards.
	 * If a broadcast has extras but no single id, it becomes INVALID_APPWIDGET_ID.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * Opened in onReceive before super.onReceive dispatches, so the callbacks reached through that
	 * dispatch find it already set.
	 */
	SharedPreferences sharedPreferences;

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		
		AppLog.i(TAG, "=================== WidgetStationStackView onAppWidgetOptionsChanged ====="+" widgetId " + widgetId + " : appWidgetId=" + appWidgetId);
	}

	/**
	 * Clears every stored setting of the removed widget. It uses the widgetId field, which
	 * onReceive filled from the delete broadcast's EXTRA_APPWIDGET_ID just before super.onReceive
	 * called this method.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		AppLog.i(TAG, "======================= WidgetStationStackView onDeleted() ======================= "+widgetId);

		// Removes the keys of all four groups (station, route, vehicle, colours), each suffixed
		// with the id. A key added elsewhere under a new prefix stays behind after deletion unless
		// it is also removed here.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("WIDGET_CALL_TYPE_"+widgetId);
		editor.remove("WIDGET_REGION_"+widgetId);
		editor.remove("WIDGET_STATION_ID_"+widgetId);
		editor.remove("WIDGET_STATION_ID_SUB_"+widgetId);
		editor.remove("WIDGET_STATION_QR_"+widgetId);
		editor.remove("WIDGET_STATION_NAME_"+widgetId);
		editor.remove("WIDGET_STATION_AREA_"+widgetId);
		editor.remove("WIDGET_STATION_TYPE_"+widgetId);
		editor.remove("WIDGET_STATION_TEMP_"+widgetId);
		editor.remove("WIDGET_STATION_ORD_"+widgetId);

		editor.remove("WIDGET_ROUTE_TYPE_"+widgetId);
		editor.remove("WIDGET_ROUTE_ID_"+widgetId);
		editor.remove("WIDGET_ROUTE_ID_SUB_"+widgetId);
		editor.remove("WIDGET_ROUTE_NUMBER_"+widgetId);
		editor.remove("WIDGET_ROUTE_NUMBER_SUB_"+widgetId);
		editor.remove("WIDGET_ROUTE_CLASS_"+widgetId);
		editor.remove("WIDGET_ROUTE_DIRECTION_"+widgetId);
		editor.remove("WIDGET_ROUTE_AREA_"+widgetId);
		editor.remove("WIDGET_ROUTE_TEMP_"+widgetId);

		editor.remove("WIDGET_VEHICLE_ID_"+widgetId);
		editor.remove("WIDGET_VEHICLE_NUMBER_"+widgetId);
		editor.remove("WIDGET_ROUTE_INFO_"+widgetId);

		editor.remove("WIDGET_TITLE_COLOR_"+widgetId);
		editor.remove("WIDGET_CONTENT_COLOR_"+widgetId);

		// commit writes synchronously, so the removals are on disk before the broadcast finishes.
		editor.commit();
	}

	@Override
	public void onDisabled(Context context) {
		AppLog.i(TAG, "======================= WidgetStationStackView onDisabled() =======================");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		AppLog.i(TAG, "======================= WidgetStationStackView onEnabled() =======================");
		super.onEnabled(context);
	}
	
	
	/**
	 * Handles every broadcast for this provider. It refreshes the shared fields, redraws the title
	 * bar, rewires the list adapter and the three click targets for widgetId, runs the branch for
	 * the action, and pushes the result. It then hands the intent to super.onReceive so the
	 * standard callbacks still fire.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// When extras are missing, widgetId keeps its earlier value. When extras lack
		// EXTRA_APPWIDGET_ID, as with an update broadcast that carries an id array, it becomes
		// INVALID_APPWIDGET_ID and the push near the end is skipped.
		Bundle bundle = intent.getExtras();
		if (null!=bundle) {
			widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		AppLog.i(TAG, "===== WidgetStationStackView onReceive() widgetId = " + widgetId+" : action = "+action);

		mContext 	= context;
		
	    mToast 		= Toast.makeText(context,"",Toast.LENGTH_SHORT);

	    if (null==appWidgetManager) {
	    	appWidgetManager = AppWidgetManager.getInstance(context);
		}
	    
	    if (null==remoteViews) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
		}

		if (null==sharedPreferences) {
			sharedPreferences = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}

		// getString falls back to "" for a widget that has no stored settings, so a fresh or
		// unknown id still yields a drawable, mostly empty title.
		String region = sharedPreferences.getString("WIDGET_REGION_" +  widgetId, "");
		String stationQr = sharedPreferences.getString("WIDGET_STATION_QR_" +  widgetId, "");
		String stationName = sharedPreferences.getString("WIDGET_STATION_NAME_" +  widgetId, "");
		String titleColor = sharedPreferences.getString("WIDGET_TITLE_COLOR_" +  widgetId, "");
		String contentColor = sharedPreferences.getString("WIDGET_CONTENT_COLOR_" +  widgetId, "");

		int resTitleColor;
		int resContentColor;
		// Color.parseColor throws IllegalArgumentException for "" or an unrecognised string, so a
		// missing or bad stored colour falls back to the fixed value in the catch.
		try {
			resTitleColor = Color.parseColor(titleColor);
		} catch (Exception e) {
			resTitleColor = Color.parseColor("#7fffffff");
		}
		try {
			resContentColor = Color.parseColor(contentColor);
		} catch (Exception e) {
			resContentColor =Color.parseColor("#7fffffff");
		}

		// The title colour paints both the reload button and the title text behind it, so the bar
		// reads as one strip.
		remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", resTitleColor);

		remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", resTitleColor);

		String regionNm = CommonUtil.getRegionName(region);
		// TextUtils.isEmpty also catches null, so a stored null is shown as nothing rather than
		// the text "null".
		stationQr = (TextUtils.isEmpty(stationQr))?"":stationQr;
		// Example: name "City Hall", region name "R" and QR "123" give "City Hall[R123]". An empty
		// QR gives "City Hall[R]".
		remoteViews.setTextViewText(R.id.tvStationTitle, stationName+"["+regionNm+stationQr+"]");
		
		Intent intentWidgetService = new Intent(context, WidgetStationStackViewService.class);
		intentWidgetService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Turning the intent into its own URI as data makes it differ per widget id under
		// Intent.filterEquals, so each widget binds its own list adapter instead of sharing one.
		intentWidgetService.setData(Uri.parse(intentWidgetService.toUri(Intent.URI_INTENT_SCHEME)));
		
		remoteViews.setRemoteAdapter(R.id.list, intentWidgetService);
		// R.id.empty_view is shown while the adapter has no rows. The reload branch reuses that
		// view for the loading message.
		remoteViews.setEmptyView(R.id.list, R.id.empty_view);
		
		//리스트 항목이 선택시 broadcast
		Intent intentListClick = new Intent(context, WidgetStationStackView.class);
		// Rows reuse this template, and the extras each row fills in are merged into it. The
		// ACTION_LIST4 branch reads its route fields from those merged extras.
		intentListClick.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST4");
		intentListClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intentListClick.setData(Uri.parse(intentListClick.toUri(Intent.URI_INTENT_SCHEME)));
		// Every PendingIntent here uses request code 0 and FLAG_UPDATE_CURRENT, so only the
		// widget-specific data URI keeps one widget's targets from replacing another's.
		PendingIntent pendingIntentListClick = PendingIntent.getBroadcast(context, 0, intentListClick, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setPendingIntentTemplate(R.id.list, pendingIntentListClick);
		
		Intent intentReload = new Intent(context, WidgetStationStackView.class);
		intentReload.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD4");
		intentReload.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intentReload.setData(Uri.parse(intentReload.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pendingIntentReload = PendingIntent.getBroadcast(context, 0, intentReload, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ibReRoad, pendingIntentReload);
		
		Intent intentStart = new Intent(context, WidgetStationStackView.class);
		intentStart.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START4");
		intentStart.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intentStart.setData(Uri.parse(intentStart.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pendingIntentStart= PendingIntent.getBroadcast(context, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, pendingIntentStart);
		
		// The standard update and options actions only log here. Their real work happens in
		// onUpdate and onAppWidgetOptionsChanged via super.onReceive below.
		if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			AppLog.i(TAG, "======================= WidgetStationStackView onReceive() ACTION_APPWIDGET_UPDATE===== "+widgetId);
		} else if(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
			AppLog.i(TAG, "======================= WidgetStationStackView onReceive() ACTION_APPWIDGET_OPTIONS_CHANGED===== "+widgetId);
		} else if("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST4".equals(action)) {
			AppLog.i(TAG, "getAction()==ACTION_LIST4");
			startRouteRealMainActivity(intent);
		} else if("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD4".equals(action)) {
			AppLog.i(TAG, "======================= WidgetStationStackView onReceive() getAction()==ACTION_RELOAD4== "+widgetId);

			// Tells the list's adapter to reload its data for this widget. The progress bar and
			// message below show while that runs.
			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list);

			// These changes only reach the screen through the updateAppWidget call after the
			// branches.
			remoteViews.setViewVisibility(R.id.pbWidget, View.VISIBLE);
			remoteViews.setTextViewText(R.id.empty_view, mContext.getString(R.string.msg_dataing));

		} else if("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START4".equals(action)) {
			AppLog.i(TAG, "======================= WidgetStationStackView onReceive() getAction()==ACTION_START4 ====="+widgetId);
			startStationRealActivity(context);
		} else {
			AppLog.i(TAG, "======================= WidgetStationStackView onReceive() OTHER >>>>> ===== " + widgetId + " : action = " + action);
		}

		//동적으로 전환할 데이터를 다시 불러와서 보여준다.
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			// The push is skipped for an invalid id, as an update with no single id leaves it.
			// onUpdate then draws each listed widget itself.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		
		// Must stay last: it dispatches to onUpdate or onDeleted, which depend on widgetId,
		// sharedPreferences and remoteViews set up above.
		super.onReceive(context, intent);
	}
	
	/**
	 * Opens the station screen for the widget's stored station, passing its region and station
	 * fields as extras.
	 */
	private void startStationRealActivity(Context context) {

		AppLog.i(TAG, "======================= WidgetStationStackView callStartActivity ====="+widgetId);

		if (null==sharedPreferences) {
			sharedPreferences = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}

		String region = sharedPreferences.getString("WIDGET_REGION_" +  widgetId, "");
		String stationId = sharedPreferences.getString("WIDGET_STATION_ID_" +  widgetId, "");
		String stationIdSub = sharedPreferences.getString("WIDGET_STATION_ID_SUB_" +  widgetId, "");
		String stationQr = sharedPreferences.getString("WIDGET_STATION_QR_" +  widgetId, "");
		String stationName = sharedPreferences.getString("WIDGET_STATION_NAME_" +  widgetId, "");
		String stationArea = sharedPreferences.getString("WIDGET_STATION_AREA_" +  widgetId, "");
		String stationType = sharedPreferences.getString("WIDGET_STATION_TYPE_" +  widgetId, "");
		String stationTemp = sharedPreferences.getString("WIDGET_STATION_TEMP_" +  widgetId, "");

		// mContext was set in onReceive before this is called. FLAG_ACTIVITY_NEW_TASK is required
		// to start an activity from a broadcast receiver's context.
		Intent intentNew = new Intent(mContext, StationReal.class);
		intentNew.setAction(Intent.ACTION_MAIN);
		intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TOP brings an existing StationReal in the task to the front and drops any
		// activities above it.
		intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intentNew.putExtra("REGION", region);
		intentNew.putExtra("STATION_ID", stationId);
		intentNew.putExtra("STATION_ID_SUB", stationIdSub);
		intentNew.putExtra("STATION_QR", stationQr);
		intentNew.putExtra("STATION_NAME", stationName);
		intentNew.putExtra("STATION_AREA", stationArea);
		intentNew.putExtra("STATION_TYPE", stationType);
		intentNew.putExtra("STATION_TEMP", stationTemp);

		mContext.startActivity(intentNew);
	}

	/**
	 * Opens the route screen for a tapped row. Route and vehicle fields come from the click
	 * intent, while the station ids and QR come from the widget's stored settings.
	 */
	private void startRouteRealMainActivity(Intent intent) {
		AppLog.i(TAG, "======================= WidgetStationStackView callRouteRealMainActivity ====="+widgetId);

		String region		= "";
		String routeType	= "";
		String routeId		= "";
		String routeIdSub	= "";
		String routeNumber	= "";
		String routeNumberSub	= "";
		String routeClass	= "";
		String routeDirection	= "";
		String routeArea	= "";
		String routeTemp	= "";
		String vehicleId	= "";
		String vehicleNumber	= "";
		String routeInfo	= "";

		// getStringExtra returns null for any key the row did not supply, so these locals can be
		// null past this point.
		Bundle bundle = intent.getExtras();
		if (null!=bundle) {
			region			= intent.getStringExtra("REGION");
			routeType		= intent.getStringExtra("ROUTE_TYPE");
			routeId			= intent.getStringExtra("ROUTE_ID");
			routeIdSub		= intent.getStringExtra("ROUTE_ID_SUB");
			routeNumber		= intent.getStringExtra("ROUTE_NUMBER");
			routeNumberSub	= intent.getStringExtra("ROUTE_NUMBER_SUB");
			routeClass		= intent.getStringExtra("ROUTE_CLASS");
			routeDirection	= intent.getStringExtra("ROUTE_DIRECTION");
			routeArea		= intent.getStringExtra("ROUTE_AREA");
			routeTemp		= intent.getStringExtra("ROUTE_TEMP");
			vehicleId		= intent.getStringExtra("VEHICLE_ID");
			vehicleNumber	= intent.getStringExtra("VEHICLE_NUMBER");
			routeInfo		= intent.getStringExtra("ROUTE_INFO");
		}

		if (null==sharedPreferences) {
			sharedPreferences = mContext.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}

		String stationId					= sharedPreferences.getString("WIDGET_STATION_ID_" +  widgetId, "");
		String stationIdSub				= sharedPreferences.getString("WIDGET_STATION_ID_SUB_" +  widgetId, "");
		String stationQr					= sharedPreferences.getString("WIDGET_STATION_QR_" +  widgetId, "");

		// Nothing starts unless both region and route id are non-empty. A row without them is
		// ignored.
		if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(routeId)) {
			Intent intentNew = new Intent(mContext, RouteRealMain.class);
			intentNew.setAction(Intent.ACTION_MAIN);
			intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Each ternary turns a null field into "", so the route screen never receives a null
			// string extra.
			intentNew.putExtra("REGION", 			(TextUtils.isEmpty(region))?"":region);
			intentNew.putExtra("ROUTE_TYPE", 		(TextUtils.isEmpty(routeType))?"":routeType);
			intentNew.putExtra("ROUTE_ID", 			(TextUtils.isEmpty(routeId))?"":routeId);
			intentNew.putExtra("ROUTE_ID_SUB", 		(TextUtils.isEmpty(routeIdSub))?"":routeIdSub);
			intentNew.putExtra("ROUTE_NUMBER", 		(TextUtils.isEmpty(routeNumber))?"":routeNumber);
			intentNew.putExtra("ROUTE_NUMBER_SUB", 	(TextUtils.isEmpty(routeNumberSub))?"":routeNumberSub);
			intentNew.putExtra("ROUTE_CLASS", 		(TextUtils.isEmpty(routeClass))?"":routeClass);
			intentNew.putExtra("ROUTE_DIRECTION", 	(TextUtils.isEmpty(routeDirection))?"":routeDirection);
			intentNew.putExtra("ROUTE_AREA", 		(TextUtils.isEmpty(routeArea))?"":routeArea);
			intentNew.putExtra("ROUTE_TEMP", 		(TextUtils.isEmpty(routeTemp))?"":routeTemp);
			intentNew.putExtra("VEHICLE_ID", 		(TextUtils.isEmpty(vehicleId))?"":vehicleId);
			intentNew.putExtra("VEHICLE_NUMBER", 	(TextUtils.isEmpty(vehicleNumber))?"":vehicleNumber);
			intentNew.putExtra("ROUTE_INFO", 		(TextUtils.isEmpty(routeInfo))?"":routeInfo);
			intentNew.putExtra("STATION_ID", 		(TextUtils.isEmpty(stationId))?"":stationId);
			intentNew.putExtra("STATION_ID_SUB", 	(TextUtils.isEmpty(stationIdSub))?"":stationIdSub);
			intentNew.putExtra("STATION_QR", 		(TextUtils.isEmpty(stationQr))?"":stationQr);

			mContext.startActivity(intentNew);
		}
	}
	
	/**
	 * Draws every widget id the system asks for, repeating onReceive's setup per id. It uses
	 * appWidgetIds[i] rather than the widgetId field, since an update can name several widgets at
	 * once.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AppLog.i(TAG, "======================= WidgetStationStackView onUpdate() ====="+widgetId+" : appWidgetIds.length = "+appWidgetIds.length);

		for(int i=0; i<appWidgetIds.length; i++) {
			AppLog.i(TAG, "WidgetStationStackView   onUpdate() appWidgetIds[i] "+appWidgetIds[i]);
			
			Intent intentWidgetService = new Intent(context, WidgetStationStackViewService.class);
			intentWidgetService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intentWidgetService.setData(Uri.parse(intentWidgetService.toUri(Intent.URI_INTENT_SCHEME)));
			
			// Normally already created by onReceive, which runs before this through
			// super.onReceive. The check covers a direct call.
			if (null==remoteViews) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
			}

			remoteViews.setRemoteAdapter(R.id.list, intentWidgetService);
			remoteViews.setEmptyView(R.id.list, R.id.empty_view);
			
			Intent intentListClick = new Intent(context, WidgetStationStackView.class);
			intentListClick.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST4");
			intentListClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intentListClick.setData(Uri.parse(intentListClick.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pendingIntentListClick = PendingIntent.getBroadcast(context, 0, intentListClick, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.list, pendingIntentListClick);
			
			Intent intentReload = new Intent(context, WidgetStationStackView.class);
			intentReload.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD4");
			intentReload.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intentReload.setData(Uri.parse(intentReload.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pendingIntentReload = PendingIntent.getBroadcast(context, 0, intentReload, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibReRoad, pendingIntentReload);
			
			Intent intentStart = new Intent(context, WidgetStationStackView.class);
			intentStart.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START4");
			intentStart.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intentStart.setData(Uri.parse(intentStart.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pendingIntentStart= PendingIntent.getBroadcast(context, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, pendingIntentStart);

			if (null==sharedPreferences) {
				sharedPreferences = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
			}

			String region = sharedPreferences.getString("WIDGET_REGION_" +  appWidgetIds[i], "");
			String stationQr = sharedPreferences.getString("WIDGET_STATION_QR_" +  appWidgetIds[i], "");
			String stationName = sharedPreferences.getString("WIDGET_STATION_NAME_" +  appWidgetIds[i], "");
			String titleColor = sharedPreferences.getString("WIDGET_TITLE_COLOR_" +  appWidgetIds[i], "");
			String contentColor = sharedPreferences.getString("WIDGET_CONTENT_COLOR_" +  appWidgetIds[i], "");

			int resTitleColor;
			int resContentColor;
			try {
				resTitleColor = Color.parseColor(titleColor);
			} catch (Exception e) {
				resTitleColor = Color.parseColor("#7fffffff");
			}
			try {
				resContentColor = Color.parseColor(contentColor);
			} catch (Exception e) {
				resContentColor =Color.parseColor("#7fffffff");
			}

			remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", resTitleColor);
			remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", resTitleColor);

			String regionNm = CommonUtil.getRegionName(region);
			stationQr = (TextUtils.isEmpty(stationQr))?"":stationQr;
			remoteViews.setTextViewText(R.id.tvStationTitle, stationName+"["+regionNm+stationQr+"]");

			// Pushed once per id inside the loop, because the same RemoteViews is rewritten for
			// the next id.
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}

		// The base onUpdate does nothing further for this provider.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
}
