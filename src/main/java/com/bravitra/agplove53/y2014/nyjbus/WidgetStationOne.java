/*
 * Runs a home-screen widget that shows bus arrival data for one saved station and route. Each
 * broadcast reaches onReceive, which builds a fresh RemoteViews and reads the widget id from the
 * intent. It then does one of these: paints placeholder rows for every widget of this provider,
 * deletes that widget's saved settings, opens a detail screen, or starts a background fetch.
 * FetchThread copies the widget's settings from the widget_pref SharedPreferences into shared
 * fields, calls the BusDataParser method for the region, and reports back through mHandler with a
 * numeric code. MessageCallback then draws the first arrival or an error and pushes the views. A
 * delayed timeout message races each fetch, and mAwaitingAlarm makes a successful fetch go on to
 * open the alarm dialog.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 버스도착전광판
 * 
 */
public class WidgetStationOne extends AppWidgetProvider 
{
	public static final String TAG = "WidgetStationOne";
	
	/**
	 * Replaced by the parser result on the fetch thread and read on the handler thread after
	 * message 10; only element 0 is ever displayed.
	 */
	ArrayList<BaseVo> arrivalList = new ArrayList <BaseVo>();
	
	AppWidgetManager mAppWidgetManager;
	RemoteViews mRemoteViews;
	/**
	 * Stays -1 until a broadcast carries extras; a broadcast with extras but no EXTRA_APPWIDGET_ID
	 * sets it to 0. Every pref key, update and PendingIntent in the fetch path uses this single
	 * id.
	 */
	int mAppWidgetId = -1;
    /**
     * Filled by FetchThread from the prefs before the network call, so MessageCallback can rebuild
     * the labels even when the fetch then fails.
     */
    String callType, region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationTemp, stationOrd;
    String routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass, routeDirection, routeArea, routeTemp;
    String titleColor, contentColor;
	/**
	 * Empty means message 100 shows the generic network texts. Any other value is shown in a toast
	 * and in the time field instead. FetchThread resets it at the start of each run.
	 */
	String errorMessage = "";
	
	FetchThread mFetchThread;

	ProgressBar mProgressBar;
	/**
	 * A plain Handler bound to the looper of the thread that constructs the provider.
	 * MessageCallback does all view work, so updates happen on that thread rather than on
	 * FetchThread.
	 */
	Handler mHandler = new Handler(new MessageCallback());
	SharedPreferences mPrefs;
	
	public Context mContext;
	/**
	 * Static so one toast object is reused. setText replaces the message, so repeated taps do not
	 * queue several toasts.
	 */
	public static Toast mToast = null;
	
	// 선택한 알람 정보를 기다리고 있는지 여부.
	boolean mAwaitingAlarm = false;
	
	@Override
	public void onEnabled(Context context) 
	{
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "======================= onEnabled() =======================");
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) 
	{
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "======================= onDisabled() =======================");
		super.onDisabled(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "======================= onDeleted() =======================");
		
		super.onDeleted(context, appWidgetIds);
	}
	
	/**
	 * Only logs. super.onReceive dispatches here, and the real update work happens afterwards in
	 * onReceive's ACTION_APPWIDGET_UPDATE branch.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "======================= onUpdate() =======================");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Runs first so the logging lifecycle callbacks fire before the custom handling below.
		super.onReceive(context, intent);
		
		mContext = context;
		
		// Assigned on every broadcast, so the null checks before later toast calls normally find
		// this toast and reuse it through setText.
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		
		mAppWidgetManager = AppWidgetManager.getInstance(context);
		// A new RemoteViews per broadcast, so anything set on it must be set again before each
		// updateAppWidget; this is why MessageCallback rebinds the click intents and colors.
		mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_one);
		mPrefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		
		String action = intent.getAction();
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "WidgetStationOne.java onReceive() action = " + action);
		
		Bundle extra = intent.getExtras();
		if (extra != null) 
		{
			// The default of 0 applies when extras exist without an id. The reload, alarm and
			// start intents built in initUI and MessageCallback all carry this extra, so taps
			// resolve to the right widget.
			mAppWidgetId = extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "WidgetStationOne.java | onReceive (line 127) | " + mAppWidgetId);
		
		if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) 
		{
			
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) 
		{
			ComponentName thisWidget = new ComponentName(context, getClass());
			// Repaints every instance of this provider, not only the ids named in the broadcast.
			int[] allWidgetIds = mAppWidgetManager.getAppWidgetIds(thisWidget);
			
			initUI(context, mAppWidgetManager, allWidgetIds);
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) 
		{
			// Every key is the field name plus the widget id, for example WIDGET_STATION_ID_42 for
			// widget 42. Removing them all stops a later widget that reuses the id from inheriting
			// old settings.
			SharedPreferences.Editor editor = mPrefs.edit();
			
			editor.remove("WIDGET_CALL_TYPE_" + mAppWidgetId);
			editor.remove("WIDGET_REGION_" + mAppWidgetId);
			
			editor.remove("WIDGET_STATION_ID_" + mAppWidgetId);
			editor.remove("WIDGET_STATION_ID_SUB_" + mAppWidgetId);
			editor.remove("WIDGET_STATION_QR_" + mAppWidgetId);
			editor.remove("WIDGET_STATION_NAME_" + mAppWidgetId);
			editor.remove("WIDGET_STATION_AREA_" + mAppWidgetId);
			editor.remove("WIDGET_STATION_TYPE_" + mAppWidgetId);
			editor.remove("WIDGET_STATION_TEMP_" + mAppWidgetId);
			editor.remove("WIDGET_STATION_ORD_" + mAppWidgetId);
			
			editor.remove("WIDGET_ROUTE_TYPE_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_ID_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_ID_SUB_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_NUMBER_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_NUMBER_SUB_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_CLASS_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_DIRECTION_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_AREA_" + mAppWidgetId);
			editor.remove("WIDGET_ROUTE_TEMP_" + mAppWidgetId);
			
			editor.remove("WIDGET_TITLE_COLOR_" + mAppWidgetId);
			editor.remove("WIDGET_CONTENT_COLOR_" + mAppWidgetId);
			// commit writes synchronously, so the removal is on disk before the receiver returns.
			editor.commit();
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) 
		{
			
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) 
		{
			// A resize or options change triggers a new fetch, which redraws the widget with
			// current data.
			restartFetch();
		}
		else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD1".equals(action)) 
		{
			restartFetch();
		}
		else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM1".equals(action)) 
		{
			onAlarmClick(context);
		}
		else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START1".equals(action)) 
		{
			openStationReal(context);
		}
	}	
	
	/**
	 * Reads the saved station and route for mAppWidgetId and passes them as extras to StationReal.
	 * The prefs are reloaded here if onReceive has not set them yet.
	 */
	private void openStationReal(Context context) 
	{
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "callStartActivity()");
		
		if (mPrefs == null) 
		{
			mPrefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}
		
		String region = mPrefs.getString("WIDGET_REGION_" + mAppWidgetId, "");
		// 정류장정보
		String stationId = mPrefs.getString("WIDGET_STATION_ID_" + mAppWidgetId, "");
		String stationIdSub = mPrefs.getString("WIDGET_STATION_ID_SUB_" + mAppWidgetId, "");
		String stationQr = mPrefs.getString("WIDGET_STATION_QR_" + mAppWidgetId, "");
		String stationName = mPrefs.getString("WIDGET_STATION_NAME_" + mAppWidgetId, "");
		String stationArea = mPrefs.getString("WIDGET_STATION_AREA_" + mAppWidgetId, "");
		String stationType = mPrefs.getString("WIDGET_STATION_TYPE_" + mAppWidgetId, "");
		String stationTemp = mPrefs.getString("WIDGET_STATION_TEMP_" + mAppWidgetId, "");
		// 버스정보
		String routeType = mPrefs.getString("WIDGET_ROUTE_TYPE_" + mAppWidgetId, "");
		String routeId = mPrefs.getString("WIDGET_ROUTE_ID_" + mAppWidgetId, "");
		String routeIdSub = mPrefs.getString("WIDGET_ROUTE_ID_SUB_" + mAppWidgetId, "");
		String routeNumber = mPrefs.getString("WIDGET_ROUTE_NUMBER_" + mAppWidgetId, "");
		String routeNumberSub = mPrefs.getString("WIDGET_ROUTE_NUMBER_SUB_" + mAppWidgetId, "");
		String routeClass = mPrefs.getString("WIDGET_ROUTE_CLASS_" + mAppWidgetId, "");
		String routeDirection = mPrefs.getString("WIDGET_ROUTE_DIRECTION_" + mAppWidgetId, "");
		
		Intent intent = new Intent(mContext, StationReal.class);
		intent.setAction(Intent.ACTION_MAIN);
		// FLAG_ACTIVITY_NEW_TASK is required because a receiver context has no task of its own.
		// CLEAR_TOP brings back an existing StationReal instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("REGION", region);
		intent.putExtra("STATION_ID", stationId);
		intent.putExtra("STATION_ID_SUB", stationIdSub);
		intent.putExtra("STATION_QR", stationQr);
		intent.putExtra("STATION_NAME", stationName);
		intent.putExtra("STATION_AREA", stationArea);
		intent.putExtra("STATION_TYPE", stationType);
		intent.putExtra("STATION_TEMP", stationTemp);
		intent.putExtra("ROUTE_TYPE", routeType);
		intent.putExtra("ROUTE_ID", routeId);
		intent.putExtra("ROUTE_ID_SUB", routeIdSub);
		intent.putExtra("ROUTE_NUMBER", routeNumber);
		intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
		intent.putExtra("ROUTE_CLASS", routeClass);
		intent.putExtra("ROUTE_DIRECTION", routeDirection);

		mContext.startActivity(intent);
	}
	
	/**
	 * With no saved station, shows a toast and stops. Otherwise it sets mAwaitingAlarm and
	 * fetches; message 10 later decides whether the alarm dialog opens. Messages 100, 1000 and
	 * 10000 clear the flag without opening it.
	 */
	private void onAlarmClick(Context context) 
	{
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "callScheduleActivity()");
		
		String stationId = mPrefs.getString("WIDGET_STATION_ID_" + mAppWidgetId, "");
		
		if (TextUtils.isEmpty(stationId)) 
		{
			if (mToast == null) 
			{
				mToast = Toast.makeText(context, R.string.msg_widget_insert_message, Toast.LENGTH_SHORT);
			}
			else 
			{
				mToast.setText(R.string.msg_widget_insert_message);
			}
			mToast.show();
		} 
		else 
		{
			mAwaitingAlarm = true;
			restartFetch();
		}
	}
	
	/**
	 * Returns the UTF-8 byte length of data, or -1 if the encoding lookup throws. Characters
	 * outside ASCII count 2–4 bytes each, so this is not the character count.
	 */
	public int getRealSize(String data) 
	{
		int realSize = -1;
		try {
			realSize = data.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
		}
		return realSize;
	}

	/**
	 * For each id, binds the three click targets, applies the saved colors and writes the station
	 * and route labels with a touch prompt. It does not fetch; the first data arrives after a tap
	 * triggers ACTION_RELOAD1. The parameter mContext shadows the field of the same name.
	 */
	public void initUI(Context mContext, AppWidgetManager appWidgetManager, final int[] appWidgetIds) 
	{
		com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "======================= initUI() =======================");
		
		if (mRemoteViews == null) 
		{
			mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.activity_widget_station_one);
		}
		
		Intent alarmIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM1");
		Intent reloadIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD1");
		Intent startIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START1");
		
		for (int id : appWidgetIds) 
		{
			// The same three Intent objects are reused. Each iteration overwrites the id extra,
			// and FLAG_UPDATE_CURRENT copies the current extras into the PendingIntent.
			reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			
			// Using the widget id as the request code keeps each widget's PendingIntents distinct.
			// Extras alone do not make PendingIntents differ, so with a shared code every widget
			// would send the last id written.
			PendingIntent pendingintent_c_photo1 = PendingIntent.getBroadcast(mContext, id, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingintent_c_alarm1 = PendingIntent.getBroadcast(mContext, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingintent_c_start1 = PendingIntent.getBroadcast(mContext, id, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			mRemoteViews.setOnClickPendingIntent(R.id.LLMain, pendingintent_c_photo1);
			mRemoteViews.setOnClickPendingIntent(R.id.ibAlarm, pendingintent_c_alarm1);
			mRemoteViews.setOnClickPendingIntent(R.id.tvStationName, pendingintent_c_start1);
			
			String region = mPrefs.getString("WIDGET_REGION_" + id, "");
			// 정류장정보
			String stationName = mPrefs.getString("WIDGET_STATION_NAME_" + id, "");
			String stationQr = mPrefs.getString("WIDGET_STATION_QR_" + id, "");
			// 버스정보
			String routeType = mPrefs.getString("WIDGET_ROUTE_TYPE_" + id, "");
			String routeNumber = mPrefs.getString("WIDGET_ROUTE_NUMBER_" + id, "");
			
			String titleColor = mPrefs.getString("WIDGET_TITLE_COLOR_" + id, "");
			String contentColor = mPrefs.getString("WIDGET_CONTENT_COLOR_" + id, "");
			
			int titleColorInt;
			try 
			{
				// Color.parseColor throws on an empty or malformed string, which is what an unset
				// pref gives.
				titleColorInt = Color.parseColor(titleColor);
			} 
			catch (Exception e) 
			{
				// Alpha 00 makes the fallback fully transparent, so an unset or bad color leaves
				// the background showing through.
				titleColorInt = Color.parseColor("#00ffffff");
			}
			
			int contentColorInt;
			try 
			{
				contentColorInt = Color.parseColor(contentColor);
			} 
			catch (Exception e) 
			{
				contentColorInt = Color.parseColor("#00ffffff");
			}
			
			mRemoteViews.setInt(R.id.tvStationName, "setBackgroundColor", titleColorInt);
			mRemoteViews.setInt(R.id.tvRouteNumber, "setBackgroundColor", contentColorInt);
			mRemoteViews.setInt(R.id.tvRoutePlace, "setBackgroundColor", contentColorInt);
			mRemoteViews.setInt(R.id.tvRouteTime, "setBackgroundColor", contentColorInt);
			// Also alpha 00, so the alarm button background is always transparent.
			mRemoteViews.setInt(R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));

			String regionName = CommonUtil.getRegionName(region);
			String stationQrStr = "";
			String rtNmStr = "";
			
			if (!TextUtils.isEmpty(stationQr)) 
			{
				stationQrStr += stationQr;
			}
			
			if (!TextUtils.isEmpty(routeType)) 
			{
				rtNmStr += CommonUtil.getRouteTypeName(routeType);
			}
			
			// With name City Hall, region name X and QR 01234, this gives City Hall[X01234]; an
			// empty QR just drops that part.
			mRemoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + regionName + stationQrStr + "]");
			mRemoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + regionName + rtNmStr + "]");
			
			mRemoteViews.setTextViewText(R.id.tvRouteTime, mContext.getString(R.string.msg_touch));
			mRemoteViews.setTextViewText(R.id.tvRoutePlace, "");
			
			// Each pass sets every view property it uses, so values from one widget never reach
			// the next id's update.
			appWidgetManager.updateAppWidget(id, mRemoteViews);
		}
	}
	
	/**
	 * Handles the codes FetchThread and the timeout send: 10 success, 100 handled error, 1000
	 * other failure, 10000 timeout. Each message first reapplies the title size, click intents and
	 * colors to the fresh RemoteViews.
	 */
	class MessageCallback implements Handler.Callback 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			String savedStationName = mPrefs.getString("WIDGET_STATION_NAME_" + mAppWidgetId, "");
			// The saved name is measured in bytes, for example a four-letter Korean name is 12
			// bytes and gets the smaller text, while Main St is 7 bytes and stays single-line.
			int temp = getRealSize(savedStationName);
			
			com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "temp " + temp);
			
			// 정류장 이름이 길면 글자 크기를 줄인다.
			if (temp > 10) 
			{
				// The float overload of setTextSize takes scaled pixels, so this sets 10sp.
				mRemoteViews.setFloat(R.id.tvStationName, "setTextSize", 10);
			}
			else 
			{
				mRemoteViews.setBoolean(R.id.tvStationName, "setSingleLine", true);
			}
			
			Intent alarmIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM1");
			Intent reloadIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD1");
			Intent startIntent = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START1");
			
			reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			
			// Same per-widget request-code scheme as initUI. The new RemoteViews from onReceive
			// has no click targets until they are set again here.
			PendingIntent pendingintent_c_photo1 = PendingIntent.getBroadcast(mContext, mAppWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingintent_c_alarm1 = PendingIntent.getBroadcast(mContext, mAppWidgetId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingintent_c_start1 = PendingIntent.getBroadcast(mContext, mAppWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			mRemoteViews.setOnClickPendingIntent(R.id.LLMain, pendingintent_c_photo1);
			mRemoteViews.setOnClickPendingIntent(R.id.ibAlarm, pendingintent_c_alarm1);
			mRemoteViews.setOnClickPendingIntent(R.id.tvStationName, pendingintent_c_start1);
			
			com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "sTitleColor " + titleColor + contentColor);
			
			int titleColorInt;
			try 
			{
				// titleColor and contentColor are the fields FetchThread filled, not a fresh pref
				// read as in initUI.
				titleColorInt = Color.parseColor(titleColor);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				titleColorInt = Color.parseColor("#00ffffff");
			}
			
			int contentColorInt;
			try 
			{
				contentColorInt = Color.parseColor(contentColor);
			} 
			catch (Exception e) 
			{
				contentColorInt = Color.parseColor("#00ffffff");
			}
			
			mRemoteViews.setInt(R.id.tvStationName, "setBackgroundColor", titleColorInt);
			mRemoteViews.setInt(R.id.tvRouteNumber, "setBackgroundColor", contentColorInt);
			mRemoteViews.setInt(R.id.tvRoutePlace, "setBackgroundColor", contentColorInt);
			mRemoteViews.setInt(R.id.tvRouteTime, "setBackgroundColor", contentColorInt);
			mRemoteViews.setInt(R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));
			
			switch (msg.what) 
			{
				// 네트워크 오류
				case 100:
				{
					// Reached from FetchThread's catches or after a timeout interrupt. The labels
					// are rebuilt from the shared fields, then the result replaces the progress
					// bar.
					com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "InterruptedException cancel timeout " + errorMessage);
					
					String regionName = CommonUtil.getRegionName(region);
					String stationQrStr = "";
					String rtNmStr = "";
					
					if (!TextUtils.isEmpty(stationQr)) 
					{
						stationQrStr += stationQr;
					}
					
					if (!TextUtils.isEmpty(routeType)) 
					{
						rtNmStr += CommonUtil.getRouteTypeName(routeType);
					}
					
					mRemoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + regionName + stationQrStr + "]");
					mRemoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + regionName + rtNmStr + "]");
					
					// errorMessage holds the text set by the catch or by the timeout branch, for
					// example the no-response string after a SocketTimeoutException.
					if (TextUtils.isEmpty(errorMessage)) 
					{
						mRemoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
						mRemoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));
					} 
					else 
					{
						if (mToast == null) 
						{
							mToast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
						}
						else 
						{
							mToast.setText(errorMessage);
						}
						mToast.show();
						
						mRemoteViews.setTextViewText(R.id.tvRouteTime, errorMessage);
						mRemoteViews.setTextViewText(R.id.tvRoutePlace, "");
					}
					
					mRemoteViews.setViewVisibility(R.id.pbWidget, View.GONE);
					mAppWidgetManager.updateAppWidget(mAppWidgetId, mRemoteViews);
					
					if (mAwaitingAlarm) 
					{
						// An error ends any pending alarm request, so the next alarm tap starts
						// clean.
						mAwaitingAlarm = false;
					}

					break;
				}
				// 타임아웃
				case 10000:
				{
					// Scheduled by FetchThread as a watchdog. It only sets errorMessage and
					// interrupts. If the interrupt ends the fetch with an InterruptedException,
					// that catch posts 100, which shows the timeout text.
					com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "timeout timeouttimeouttimeout");
					
					if (mFetchThread != null && mFetchThread.isAlive()) 
					{
						// Set before the interrupt, so the message 100 that follows finds it
						// already set.
						errorMessage = mContext.getResources().getString(R.string.msg_timeout);
						mFetchThread.interrupt();
					}
					
					if (mAwaitingAlarm) 
					{
						mAwaitingAlarm = false;
					}
					
					break;
				}
				// 기타 예외
				case 1000:
				{
					// Used for any exception without a specific catch. It always shows the generic
					// network texts, because errorMessage is not consulted here.
					com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "Exception error ");
					
					if (mFetchThread != null && mFetchThread.isAlive()) 
					{
						mFetchThread.interrupt();
					}
					
					String regionName = CommonUtil.getRegionName(region);
					String stationQrStr = "";
					String rtNmStr = "";
					
					if (!TextUtils.isEmpty(stationQr)) 
					{
						stationQrStr += stationQr;
					}
					
					if (!TextUtils.isEmpty(routeType)) 
					{
						rtNmStr += CommonUtil.getRouteTypeName(routeType);
					}
					
					mRemoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + regionName + stationQrStr + "]");
					mRemoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + regionName + rtNmStr + "]");
					
					mRemoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
					mRemoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));
					mRemoteViews.setViewVisibility(R.id.pbWidget, View.GONE);
					mAppWidgetManager.updateAppWidget(mAppWidgetId, mRemoteViews);
					
					if (mAwaitingAlarm) 
					{
						mAwaitingAlarm = false;
					}
					
					break;
				}
				// 도착정보 수신 완료
				case 10:
				{
					// The fetch finished in time, so the pending watchdog is cancelled before it
					// can interrupt a later fetch.
					mHandler.removeMessages(10000);
					
					try 
					{
						String time = "";
						String place = "";
						String seat = "";
						
						// With an empty list, place and time stay empty, so the no-arrival texts
						// further down are shown.
						if (arrivalList.size() > 0) 
						{
							BaseVo item = arrivalList.get(0);
							com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, item.toString());
							
							switch (region) 
							{
								// 서울
								case "001":
									// place and time are only filled when the saved call type is
									// ONE; any other type falls through to the no-arrival texts.
									if ("ONE".equals(callType)) 
									{
										//서울 운행종료
										if("-1".equals(item.getIsLast1())) 
										{
											//기점 대기
											place = mContext.getResources().getString(R.string.msg_route_start_stand_by);
											// isLast1 values -1 and -2 select the two status
											// messages and leave time empty, which later swaps in
											// the no-arrival texts.
											time = "";
										}
										else if("-2".equals(item.getIsLast1())) 
										{
											//운행종료
											place = mContext.getResources().getString(R.string.msg_route_end);
											time = "";
										}
										else 
										{
											place = item.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
											// For this region, arrivalTime1 is passed through
											// CommonUtil.parserSecondtoTime, while the other
											// regions show it raw or with a minute suffix.
											time = CommonUtil.parserSecondtoTime(item.getArrivalTime1());
										}
									}
									break;
					
								// 경기
								case "002":
									com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, item.toString());
									
									if ("ONE".equals(callType)) 
									{
										place = item.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
										time = item.getArrivalTime1() + mContext.getResources().getString(R.string.msg_minute);
									}
									break;
									
								// 인천
								case "003":
									com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, item.toString());
									
									if ("ONE".equals(callType)) 
									{
										// An empty time or a position of -1 blanks both fields,
										// which again leads to the no-arrival texts.
										if (TextUtils.isEmpty(item.getArrivalTime1()) || "-1".equals(item.getCurrentPosition1())) 
										{
											place = "";
											time = "";
										}
										else 
										{
											// An empty position with a valid time shows the
											// unknown-place string instead of a bare suffix.
											place = TextUtils.isEmpty(item.getCurrentPosition1()) ? mContext.getResources().getString(R.string.msg_unknown) : (item.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before));
											time = item.getArrivalTime1();
										}
									}
									break;

								default:
									if ("ONE".equals(callType)) 
									{
										place = item.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
										time = item.getArrivalTime1() + mContext.getResources().getString(R.string.msg_minute);
									}
									break;
							}
							
							if (!TextUtils.isEmpty(item.getRemainSeatCnt1())) 
							{
								// 0 and -1 show no seat count. Any other value is wrapped as a
								// prefix, for example 12 gives [12] before the route number.
								switch (item.getRemainSeatCnt1()) 
								{
									case "0":
									case "-1":
										seat = "";
										break;
										
									default:
										seat = "[" + item.getRemainSeatCnt1() + "] ";
										break;
								}
							}
							
							//마지막차
							String isLast = "";
							if(!TextUtils.isEmpty(item.getIsLast1())) 
							{
								if("1".equals(item.getIsLast1())) 
								{
									isLast = "[" + mContext.getResources().getString(R.string.msg_last_route) + "] ";
								}
							}
							// 저상여부
							String routeCategoryName = "";
							if(!TextUtils.isEmpty(item.getRouteCategory1())) 
							{
								if("1".equals(item.getRouteCategory1())) 
								{
									routeCategoryName = "[" + mContext.getResources().getString(R.string.msg_low_floor) + "] ";
								} 
								else 
								{
									routeCategoryName = "";
								}
							}
						}
						
						String regionName = CommonUtil.getRegionName(region);
						String stationQrStr = "";
						String rtNmStr = "";
						
						if (!TextUtils.isEmpty(stationQr)) 
						{
							stationQrStr += stationQr;
						}
						
						if (!TextUtils.isEmpty(routeType)) 
						{
							rtNmStr += CommonUtil.getRouteTypeName(routeType);
						}
						
						mRemoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + regionName + stationQrStr + "]");
						// seat stays empty when the list is empty or the count is 0 or -1.
						mRemoteViews.setTextViewText(R.id.tvRouteNumber, seat + routeNumber + " [" + regionName + rtNmStr + "]");
						
						mRemoteViews.setTextViewText(R.id.tvRoutePlace, place);
						// An empty time replaces both the time and place rows, overwriting the
						// place set just above.
						if (TextUtils.isEmpty(time)) 
						{
							mRemoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
							mRemoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
						}
						else 
						{
							mRemoteViews.setTextViewText(R.id.tvRouteTime, time);
						}

					} 
					catch (Exception e) 
					{
						// Any failure while reading the item falls back to the same no-arrival
						// texts, and the widget is still updated below.
						e.printStackTrace();
						mRemoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
						mRemoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
					}
					
					com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, ">>>>>>>>>>>>>>> " + mAppWidgetId);
					
					mRemoteViews.setViewVisibility(R.id.pbWidget, View.GONE);
					// Hides the progress bar that FetchThread's posted runnable made visible.
					mAppWidgetManager.updateAppWidget(mAppWidgetId, mRemoteViews);
					
					if (mAwaitingAlarm) 
					{
						// Cleared first, so every exit below ends the alarm request whether or not
						// the dialog opens.
						mAwaitingAlarm = false;
						
						if(arrivalList.size() > 0)
						{
							switch (region) 
							{
								// Each region has its own no-service test on the first arrival,
								// matching how the display code above treats that region. A match
								// shows the no-alarm toast and stops.
								case "001":
								{
									// 정보가 없거나 기점 대기(-1), 운행종료(-2)인 경우
									if (TextUtils.isEmpty(arrivalList.get(0).getIsLast1())
											|| "-1".equals(arrivalList.get(0).getIsLast1())
											|| "-2".equals(arrivalList.get(0).getIsLast1()))
									{
										if (mToast == null) 
										{
											mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
										} 
										else 
										{
											mToast.setText(R.string.msg_station_route_no_alarm);
										}
										mToast.show();
										return false;
									}
									break;
								}
								case "002":
								{
									// For this region an empty vehicle id is the only test.
									if(TextUtils.isEmpty(arrivalList.get(0).getVehicleId1())) 
									{
										//운행대수 없는경우
										if (mToast == null) 
										{
											mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
										} 
										else 
										{
											mToast.setText(R.string.msg_station_route_no_alarm);
										}
										mToast.show();
										return false;
									}
									break;
								}
								case "003":
								{
									if (TextUtils.isEmpty(arrivalList.get(0).getArrivalTime1()) || "-1".equals(arrivalList.get(0).getCurrentPosition1())) 
									{
										if (mToast == null) 
										{
											mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
										}
										else 
										{
											mToast.setText(R.string.msg_station_route_no_alarm);
										}
										mToast.show();
										return false;
									}
									break;
								}
							}
							
							// Checked for every region after the region test. An empty time blocks
							// the alarm, and a position of -1 blocks it in the else branch below.
							if(TextUtils.isEmpty(arrivalList.get(0).getArrivalTime1()))
							{
								//도착시간 또는 예정시간이 없는경우
								if (mToast == null) 
								{
									mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
								} 
								else 
								{
									mToast.setText(R.string.msg_station_route_no_alarm);
								}
								mToast.show();
								return false;
							}
							else if(!"-1".equals(arrivalList.get(0).getCurrentPosition1()))
							{
								// Extras are read straight from the prefs rather than the fields,
								// and include order, area and temp. CALL_CLASS ACTIVITY and
								// CALL_TYPE ONE are passed as constants, and both YN flags are
								// empty.
								Intent intent = new Intent(mContext, StationRealDialog.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("CALL_CLASS", "ACTIVITY");
								intent.putExtra("CALL_TYPE", "ONE");
								intent.putExtra("REGION", mPrefs.getString("WIDGET_REGION_" + mAppWidgetId, ""));
								
								intent.putExtra("STATION_ID", mPrefs.getString("WIDGET_STATION_ID_" + mAppWidgetId, ""));
								intent.putExtra("STATION_ID_SUB", mPrefs.getString("WIDGET_STATION_ID_SUB_" + mAppWidgetId, ""));
								intent.putExtra("STATION_QR", mPrefs.getString("WIDGET_STATION_QR_" + mAppWidgetId, ""));
								intent.putExtra("STATION_NAME", mPrefs.getString("WIDGET_STATION_NAME_" + mAppWidgetId, ""));
								intent.putExtra("STATION_AREA", mPrefs.getString("WIDGET_STATION_AREA_" + mAppWidgetId, ""));
								intent.putExtra("STATION_TYPE", mPrefs.getString("WIDGET_STATION_TYPE_" + mAppWidgetId, ""));
								intent.putExtra("STATION_TEMP", mPrefs.getString("WIDGET_STATION_TEMP_" + mAppWidgetId, ""));
								intent.putExtra("STATION_ORD", mPrefs.getString("WIDGET_STATION_ORD_" + mAppWidgetId, ""));
								
								intent.putExtra("ROUTE_TYPE", mPrefs.getString("WIDGET_ROUTE_TYPE_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_ID", mPrefs.getString("WIDGET_ROUTE_ID_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_ID_SUB", mPrefs.getString("WIDGET_ROUTE_ID_SUB_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_NUMBER", mPrefs.getString("WIDGET_ROUTE_NUMBER_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_NUMBER_SUB", mPrefs.getString("WIDGET_ROUTE_NUMBER_SUB_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_CLASS", mPrefs.getString("WIDGET_ROUTE_CLASS_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_DIRECTION", mPrefs.getString("WIDGET_ROUTE_DIRECTION_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_AREA", mPrefs.getString("WIDGET_ROUTE_AREA_" + mAppWidgetId, ""));
								intent.putExtra("ROUTE_TEMP", mPrefs.getString("WIDGET_ROUTE_TEMP_" + mAppWidgetId, ""));
								
								intent.putExtra("ALARM_TYPE_YN", "");
								intent.putExtra("ARRIVAL_YN", "");
								
								mContext.startActivity(intent);
							}
							else
							{
								if (mToast == null) 
								{
									mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
								} 
								else 
								{
									mToast.setText(R.string.msg_station_route_no_alarm);
								}
								mToast.show();
								return false;
							}
						}
						else
						{
							// The alarm was requested but no arrival came back.
							if (mToast == null) 
							{
								mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
							} 
							else 
							{
								mToast.setText(R.string.msg_station_route_no_alarm);
							}
							mToast.show();
							return false;
						}
					}
					
					break;
				}
			}
			// Returning false above has the same effect. This Handler does not override
			// handleMessage, so the default handler called after a false return does nothing.
			return true;
		}
	}
	
	/**
	 * Runs one fetch for mAppWidgetId. It schedules the watchdog, shows the progress bar through
	 * the handler, loads settings into the shared fields, calls the parser, and ends with exactly
	 * one result message from the try or a catch.
	 */
	private class FetchThread extends Thread 
	{
		@Override
		public void run() 
		{
			// Cleared before any work, so a message from an earlier run cannot reach the 100
			// display.
			errorMessage = "";
			// The *1000 treats AUTO_RELOAD as seconds, and the watchdog fires 10 seconds before
			// that period ends. For example, 30 gives 20000 ms. A value of 10 or less makes the
			// delay zero or negative, and the Handler then delivers it at once.
			mHandler.sendEmptyMessageDelayed(10000, MainActivity.AUTO_RELOAD * 1000 - 10000);
			
			// Posted to the handler's looper because the views belong to that thread. It is queued
			// before message 10, so the bar is shown before case 10 hides it.
			mHandler.post(new Runnable() 
			{
				public void run() 
				{
					mRemoteViews.setViewVisibility(R.id.pbWidget, View.VISIBLE);
					mAppWidgetManager.updateAppWidget(mAppWidgetId, mRemoteViews);
				}
			});
			
			// Every pref is read again on each run, so a changed setting takes effect on the next
			// reload without recreating the widget.
			try 
			{
				if (false) { throw new InterruptedException(); }
				// 타입(한개, 한개이상)
				callType = mPrefs.getString("WIDGET_CALL_TYPE_" + mAppWidgetId, "");
				// 지역
				region = mPrefs.getString("WIDGET_REGION_" + mAppWidgetId, "");
				// 정류장정보
				stationId = mPrefs.getString("WIDGET_STATION_ID_" + mAppWidgetId, "");
				stationIdSub = mPrefs.getString("WIDGET_STATION_ID_SUB_" + mAppWidgetId, "");
				stationQr = mPrefs.getString("WIDGET_STATION_QR_" + mAppWidgetId, "");
				stationName = mPrefs.getString("WIDGET_STATION_NAME_" + mAppWidgetId, "");
				stationArea = mPrefs.getString("WIDGET_STATION_AREA_" + mAppWidgetId, "");
				stationType = mPrefs.getString("WIDGET_STATION_TYPE_" + mAppWidgetId, "");
				stationTemp = mPrefs.getString("WIDGET_STATION_TEMP_" + mAppWidgetId, "");
				stationOrd = mPrefs.getString("WIDGET_STATION_ORD_" + mAppWidgetId, "");
				// 버스정보
				routeType = mPrefs.getString("WIDGET_ROUTE_TYPE_" + mAppWidgetId, "");
				routeId = mPrefs.getString("WIDGET_ROUTE_ID_" + mAppWidgetId, "");
				routeIdSub = mPrefs.getString("WIDGET_ROUTE_ID_SUB_" + mAppWidgetId, "");
				routeNumber = mPrefs.getString("WIDGET_ROUTE_NUMBER_" + mAppWidgetId, "");
				routeNumberSub = mPrefs.getString("WIDGET_ROUTE_NUMBER_SUB_" + mAppWidgetId, "");
				routeClass = mPrefs.getString("WIDGET_ROUTE_CLASS_" + mAppWidgetId, "");
				routeDirection = mPrefs.getString("WIDGET_ROUTE_DIRECTION_" + mAppWidgetId, "");
				routeArea = mPrefs.getString("WIDGET_ROUTE_AREA_" + mAppWidgetId, "");
				routeTemp = mPrefs.getString("WIDGET_ROUTE_TEMP_" + mAppWidgetId, "");
				
				titleColor = mPrefs.getString("WIDGET_TITLE_COLOR_" + mAppWidgetId, "");
				contentColor = mPrefs.getString("WIDGET_CONTENT_COLOR_" + mAppWidgetId, "");
				
				// The region codes "001", "002" and "003" select the source. With any other code
				// the nyj source is used.
				switch (region) 
				{
					// 서울
					case "001":
					{
						// Each parser call blocks this thread until its data source answers or
						// throws. The result replaces arrivalList, which case 10 reads.
						arrivalList = BusDataParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrd);
						break;
					}
					// 경기
					case "002":
					{
						arrivalList = BusDataParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
						break;
					}
					// 인천
					case "003":
					{
						arrivalList = BusDataParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
						break;
					}
					default:
					{
						arrivalList = BusDataParser.nyjStationRealOnly(stationId, routeId, routeIdSub, routeNumber);
						break;
					}
				}
				
				// Sent only after arrivalList is assigned, so the handler sees the new list.
				mHandler.sendEmptyMessage(10);
			} 
			catch(InterruptedException e) 
			{
				com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "InterruptedException");
				// Each catch posts its result before removing the watchdog. Message 100 then shows
				// errorMessage, which is empty here unless the timeout branch set it.
				mHandler.sendEmptyMessage(100);
				mHandler.removeMessages(10000);
				e.printStackTrace();
			}
			catch (UnknownHostException e) 
			{
				com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "UnknownHostException 123 4 ");
				// Each specific catch sets errorMessage before posting 100, so case 100 shows this
				// text in a toast and in the time row.
				errorMessage = mContext.getResources().getString(R.string.msg_network_check);
				mHandler.sendEmptyMessage(100);
				mHandler.removeMessages(10000);
				e.printStackTrace();
			}
			catch (SocketTimeoutException e) 
			{
				com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "SocketTimeoutException");
				errorMessage = mContext.getResources().getString(R.string.msg_data_response_no);
				mHandler.sendEmptyMessage(100);
				mHandler.removeMessages(10000);
				e.printStackTrace();
			} 
			catch (ApiException e1) 
			{
				com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "AAA " + com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages.getErrorMessage(e1.getMessage()));
				// The ApiException message is mapped through ApiErrorMessages to the text that
				// case 100 shows.
				errorMessage = com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages.getErrorMessage(e1.getMessage());
				mHandler.sendEmptyMessage(100);
				mHandler.removeMessages(10000);
			}
			catch (Exception e) 
			{
				com.bravitra.agplove53.y2014.nyjbus.common.AppLog.i(TAG, "Exception");
				// Code 1000 makes the handler show the generic network texts instead of
				// errorMessage.
				mHandler.sendEmptyMessage(1000);
				mHandler.removeMessages(10000);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts a new FetchThread for the current mAppWidgetId. A still-running fetch is interrupted
	 * first so that two fetches rarely run at once.
	 */
	private void restartFetch() 
	{
		// 이미 도는 트렌젝션이 있다면
		if (mFetchThread != null && mFetchThread.isAlive()) 
		{
			// The interrupt only asks the old thread to stop. It ends early only if the parser
			// call responds to the interrupt.
			mFetchThread.interrupt();
		}
		
		mFetchThread = new FetchThread();
		// Marked daemon so the fetch never keeps the VM alive on its own.
		mFetchThread.setDaemon(true);
		mFetchThread.start();
	}
}
