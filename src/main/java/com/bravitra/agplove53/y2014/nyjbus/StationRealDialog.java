/*
 * Shows one bus route's live arrival at one station in a dialog-sized window, refreshes it on a
 * timer, and starts or stops a matching alarm service. onCreate reads the station and route from
 * Intent extras and may start the first idle alarm service. onResume starts a Timer that launches
 * a FetchThread. Each FetchThread calls the region's BusDataParser method into _arrayList and
 * reports to the main-thread handler with a message code, while a delayed 10000 message interrupts
 * slow fetches. ArrivalHandler formats the first row, and timeoutMessage carries error text from
 * the worker to it. onPause, onDestroy and the alarm-end button stop the timer and the thread.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService0;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService1;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService2;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService3;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService4;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService5;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService6;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService7;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService8;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmService9;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule0;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule1;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule2;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule3;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule4;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule5;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule6;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule7;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule8;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule9;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationRealDialog extends Activity implements View.OnClickListener {

	public static String TAG = "StationRealDialog";

	/**
	 * Extras from the launching Intent; onCreate overwrites these "" defaults, and getStringExtra
	 * gives null for any key the sender left out. oCallClass "ACTIVITY" makes onCreate start an
	 * alarm service, oCallType "ONE" or "TWO" selects the first or second bus fields of each row,
	 * and oRegion picks both the parser and the display rules.
	 */
	String oCallClass = "";
	String oCallType = "";
	String oRegion = "";

	String oStationId = "";
	String oStationIdSub = "";
	String oStationQr = "";
	String oStationName = "";
	String oStationArea = "";
	String oStationType = "";
	String oStationOrd = "";
	String oStationTemp = "";
	String oRouteType = "";
	String oRouteId = "";
	String oRouteIdSub = "";
	String oRouteNumber = "";
	String oRouteNumberSub = "";
	String oRouteClass = "";
	String oRouteDirection = "";
	String oRouteArea = "";
	String oRouteTemp = "";

	/**
	 * oAlarmTypeYn "Y" stops scheduleAlarm from starting a service; oArrivalYn "-1" turns off both
	 * the timed and the tap-to-refresh fetches and makes onResume show the fixed
	 * msg_station_route_endIng and msg_station_route_next texts.
	 */
	String oAlarmTypeYn = "";
	String oArrivalYn = "";

	TextView tvStationName = null;
	TextView tvStationQr = null;
	TextView tvStationArea = null;
	TextView tvStationType = null;
	TextView tvRouteNumber = null;
	TextView tvRouteNumberSub = null;
	TextView tvRouteCategory = null;
	TextView tvRouteArea = null;
	TextView tvRouteDestName = null;
	/**
	 * tvInfo12 to tvInfo15 are rewritten on every handler result: the arrival sentence, the
	 * position and stop text, the vehicle line, and the seat, last-bus and low-floor tags.
	 */
	TextView tvInfo11 = null;
	TextView tvInfo12 = null;
	TextView tvInfo13 = null;
	TextView tvInfo14 = null;
	TextView tvInfo15 = null;

	LinearLayout llMain1 = null;
	RelativeLayout rl1 = null;
	RelativeLayout rl2 = null;
	ProgressBar pbLoading = null;

	Button btnAlarmEnd = null;
	Button btnClose = null;
	/**
	 * Timer and task exist only between onResume and onPause; every path cancels and nulls both
	 * before creating new ones, so two refresh timers never run at once.
	 */
	Timer tAutoRefresh = null;
	TimerTask tAutoRefreshTask = null;
	ProgressDialog progressDialog = null;

	/**
	 * Code of the alarm service this screen controls: 900000, 911111 up to 999999 for
	 * AlarmService0 to 9, and 700000 up to 799999 for AlarmServiceSchedule0 to 9; 0 when none. It
	 * comes from the ALARM_SERVICE_CLASS_NAME extra or from scheduleAlarm, and resetAlarm also
	 * uses it as the id of the notification to cancel.
	 */
	int iAlarmServiceClassName = 0;

	/**
	 * Static, so one Toast is shared by every instance and each new message replaces the shown one
	 * instead of queueing; onCreate rebuilds it on the application context, so the null checks
	 * elsewhere only matter before that.
	 */
	public static Toast mToast = null;

	/***
	 * 타이머 자동 리로드
	 */
	private void startAutoRefresh() {

		// The task runs on the Timer's own thread and only starts a FetchThread, so the network
		// call never blocks the timer or the main thread.
		tAutoRefreshTask = new TimerTask() {
			@Override
			public void run() {
				startFetchThread();
			}
		};

		tAutoRefresh = new Timer();
		// First fetch after 500 ms, then one every MainActivity.AUTO_RELOAD seconds; with a value
		// of 30 the task fires at 0.5 s, 30.5 s, 60.5 s and so on. Callers cancel any previous
		// timer first, as onResume does.
		tAutoRefresh.schedule(tAutoRefreshTask, 500, MainActivity.AUTO_RELOAD * 1000);
	}

	/**
	 * The most recent worker; replaced on every fetch and read by the handler and the lifecycle
	 * methods to interrupt it.
	 */
	FetchThread fetchThread = null;

	/**
	 * Starts a fresh fetch, asking a still-running older one to stop first; called from the timer
	 * task and from a tap on LLMain1.
	 */
	private void startFetchThread() {

		// 한번더 클릭했을때 이전 쓰레드는 interrupt 시켜버린다.
		if (fetchThread != null && fetchThread.isAlive()) {
			fetchThread.interrupt();
		}

		fetchThread = new FetchThread();
		// Daemon, so a stuck fetch does not on its own keep the JVM from exiting.
		fetchThread.setDaemon(true);
		fetchThread.start();
	}

	/**
	 * One fetch off the main thread: it writes _arrayList and timeoutMessage, then posts a message
	 * code, and every view change goes through handler so views are only touched on the main
	 * thread.
	 */
	private class FetchThread extends Thread {

		@Override
		public void run() {

			// Clears the previous error text, then arms the watchdog: message 10000 arrives 10 s
			// before the next timer tick, e.g. after 20000 ms when AUTO_RELOAD is 30. Each catch
			// below removes it, and the success path removes it in case 10.
			timeoutMessage = "";
			handler.sendEmptyMessageDelayed(10000, MainActivity.AUTO_RELOAD * 1000 - 10000);

			// The progress bar is shown through the handler because views may only change on the
			// main thread; handleMessage hides it again for any code.
			handler.post(new Runnable() {
				@Override
				public void run() {
					pbLoading.setVisibility(View.VISIBLE);
				}
			});

			try {
				if (false) { throw new InterruptedException(); }

				// Region "001", "002" and "003" each use their own parser call with a different
				// argument set, and any other code uses nyjStationRealOnly; only the "001" call
				// takes the station order.
				switch (oRegion) {
				// 서울특별시
				case "001":
					_arrayList = BusDataParser.seoulStationRealOnlyApi(oStationId, oRouteId, oRouteIdSub, oStationOrd);
					break;
				// 경기도
				case "002":
					_arrayList = BusDataParser.gyeonggiStationRealOnlyMobile(oStationId, oRouteId, oRouteIdSub);
					break;
				// 인천광역시
				case "003":
					_arrayList = BusDataParser.incheonStationRealOnlyHomepage(oStationId, oRouteId, oRouteIdSub, oRouteNumber);
					break;
				default:
					_arrayList = BusDataParser.nyjStationRealOnly(oStationId, oRouteId, oRouteIdSub, oRouteNumber);
					break;
				}
				// Code 10 tells the handler that _arrayList now holds this fetch's result; the
				// list is replaced, not appended to.
				handler.sendEmptyMessage(10);

			} catch (InterruptedException e) {
				// 쓰레드를 interrupt() 했기때문에 exception 이 발생함.
				AppLog.info(TAG, "InterruptedException");
				// Interruption can come from a newer fetch, the watchdog, onPause, onDestroy or
				// the alarm-end button; code 100 only shows an error when one of them left text in
				// timeoutMessage, so user-driven stops clear it first to stay silent.
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();

			} catch (UnknownHostException e) {
				AppLog.info(TAG, "UnknownHostException");
				// Network failures set a readable reason before sending code 100, so the handler
				// both toasts it and writes it into tvInfo12.
				timeoutMessage = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();

			} catch (SocketTimeoutException e) {
				AppLog.info(TAG, "SocketTimeoutException");
				timeoutMessage = getString(R.string.msg_data_response_no);
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();

			} catch (ApiException e) {

				AppLog.info(TAG, "AAA " + ApiErrorMessages.getErrorMessage(e.getMessage()));

				// ApiErrorMessages turns the exception message into user text; unlike the other
				// branches this one prints no stack trace.
				timeoutMessage = ApiErrorMessages.getErrorMessage(e.getMessage());
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);

			} catch (Exception e) {
				AppLog.info(TAG, "Exception");
				// Any other failure sends code 1000, which shows a fixed network-error text and
				// ignores timeoutMessage.
				handler.sendEmptyMessage(1000);
				handler.removeMessages(10000);
				e.printStackTrace();
			}

		}
	}

	/***
	 * 타임아웃 등 조회 실패의 원인을 설정하는 메시지
	 */
	String timeoutMessage = "";

	/***
	 * 핸들러
	 */
	Handler handler = new Handler(new ArrivalHandler());

	/**
	 * Runs on the main thread, since handler is built there without a Looper argument, and turns
	 * each FetchThread code into view updates; returning true marks every message as handled.
	 */
	private class ArrivalHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			// Every message, including the watchdog code 10000, hides the progress bar.
			if (pbLoading.getVisibility() == View.VISIBLE)
				pbLoading.setVisibility(View.INVISIBLE);

			switch (msg.what) {

			case 10:

				// The fetch has finished, so the pending watchdog is dropped before it can
				// interrupt a later fetch.
				handler.removeMessages(10000);

				// Locals start empty, so any value a region branch does not set renders as
				// nothing; sArrivalTime11 holds the bare minute value handed to addMinuteToTime,
				// the s…11 and s…21 tags the bracketed labels.
				String sIsLast11 = "";
				String sIsLast21 = "";
				String sArrivalTime11 = "";
				String sArrivalTime1 = "";
				String sCurrentPosition1 = "";
				String sRouteCategory1 = "";
				String sRouteCategory2 = "";
				String sRemainSeatCnt1 = "";
				String sRemainSeatCnt2 = "";
				String sStationName1 = "";
				String sVehicleNumber1 = "";

				AppLog.info(TAG, "_arrayList.size() " + _arrayList.size());

				// Only the first row is shown; an empty list falls through to the no-arrival text
				// in the else branch.
				if (_arrayList.size() > 0) {

					BaseVo vo = _arrayList.get(0);

					AppLog.info(TAG, vo.toString());

					// 지역에 따라 다르게 데이터를 셋팅해야하는 부분이 있다.
					switch (oRegion) {

					// 서울특별시
					case "001":

						// Region "001" signals state in isLast: "-1" and "-2" replace the arrival
						// with fixed texts in grey, and any other value is formatted through
						// CommonUtil.parserSecondtoTime for the display and parserSecondToMinute
						// for sArrivalTime11.
						if ("ONE".equals(oCallType)) {

							if ("-1".equals(vo.getIsLast1())) {
								sStationName1 = "";
								sCurrentPosition1 = getString(R.string.msg_route_start_stand_by);
								sArrivalTime1 = "";
								sVehicleNumber1 = "";

								tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
								sArrivalTime11 = "";

							} else if ("-2".equals(vo.getIsLast1())) {
								sStationName1 = "";
								sCurrentPosition1 = getString(R.string.msg_route_end);
								sArrivalTime1 = "";
								sVehicleNumber1 = "";

								tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
								sArrivalTime11 = "";
							} else {
								sStationName1 = vo.getStationName1();
								sCurrentPosition1 = vo.getCurrentPosition1();
								sArrivalTime1 = CommonUtil.parserSecondtoTime(vo.getArrivalTime1());
								sVehicleNumber1 = vo.getVehicleNumber1();

								tvInfo12.setTextColor(Color.parseColor("#FF000000"));
								sArrivalTime11 = CommonUtil.parserSecondToMinute(vo.getArrivalTime1());

							}

						} else if ("TWO".equals(oCallType)) {

							// Same rules as above, applied to the second bus fields.
							if ("-1".equals(vo.getIsLast2())) {
								sStationName1 = "";
								sCurrentPosition1 = getString(R.string.msg_route_start_stand_by);
								sArrivalTime1 = "";
								sVehicleNumber1 = "";

								tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
								sArrivalTime11 = "";
							} else if ("-2".equals(vo.getIsLast2())) {
								sStationName1 = "";
								sCurrentPosition1 = getString(R.string.msg_route_end);
								sArrivalTime1 = "";
								sVehicleNumber1 = "";

								tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
								sArrivalTime11 = "";
							} else {
								sStationName1 = vo.getStationName2();
								sCurrentPosition1 = vo.getCurrentPosition2();
								sArrivalTime1 = CommonUtil.parserSecondtoTime(vo.getArrivalTime2());
								sVehicleNumber1 = vo.getVehicleNumber2();

								tvInfo12.setTextColor(Color.parseColor("#FF000000"));
								sArrivalTime11 = CommonUtil.parserSecondToMinute(vo.getArrivalTime2());

							}
						}
						break;

					// 경기도
					case "002":
						// Region "002" shows the arrival value with msg_minute appended and passes
						// it unchanged to sArrivalTime11, always in black.
						if ("ONE".equals(oCallType)) {

							tvInfo12.setTextColor(Color.parseColor("#FF000000"));

							sStationName1 = vo.getStationName1();
							sCurrentPosition1 = vo.getCurrentPosition1();
							sArrivalTime1 = vo.getArrivalTime1() + getString(R.string.msg_minute);
							sVehicleNumber1 = vo.getVehicleNumber1();

							sArrivalTime11 = vo.getArrivalTime1();
						} else if ("TWO".equals(oCallType)) {

							tvInfo12.setTextColor(Color.parseColor("#FF000000"));

							sStationName1 = vo.getStationName2();
							sCurrentPosition1 = vo.getCurrentPosition2();
							sArrivalTime1 = vo.getArrivalTime2() + getString(R.string.msg_minute);
							sVehicleNumber1 = vo.getVehicleNumber2();

							sArrivalTime11 = vo.getArrivalTime2();
						}

						break;

					// 인천광역시
					case "003":
						// Region "003" marks a bus waiting at the start with currentPosition "-1":
						// the vehicle line then shows the start-station and stand-by texts,
						// tvInfo12 turns grey and no clock estimate is made.
						if ("ONE".equals(oCallType)) {

							// 종점대기 -1
							if ("-1".equals(vo.getCurrentPosition1())) {
								sStationName1 = vo.getStationName1();
								sCurrentPosition1 = "";
								sArrivalTime1 = vo.getArrivalTime1();
								sVehicleNumber1 = getString(R.string.msg_start_station) + " " + getString(R.string.msg_route_start_stand_by);

								tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
								sArrivalTime11 = "";
							} else {
								sStationName1 = vo.getStationName1();
								sCurrentPosition1 = vo.getCurrentPosition1();
								sArrivalTime1 = vo.getArrivalTime1();
								sVehicleNumber1 = "";

								tvInfo12.setTextColor(Color.parseColor("#FF000000"));

								sArrivalTime11 = "";

								// The arrival text is free-form here, so the minutes are pulled
								// out by regex after removing spaces; with "12분" the match is
								// "12분" and sArrivalTime11 becomes "12". With several matches the
								// last wins, and with none sArrivalTime11 stays empty.
								String regEx = "[0-9]+분";
								Pattern pattern = Pattern.compile(regEx);

								String tempArrivalTime1 = vo.getArrivalTime1().replace(" ", "");
								Matcher matcher = pattern.matcher(tempArrivalTime1);
								while (matcher.find()) {
									tempArrivalTime1 = matcher.group();
									tempArrivalTime1 = tempArrivalTime1.replace("분", "");

									sArrivalTime11 = tempArrivalTime1;
								}
							}
						} else if ("TWO".equals(oCallType)) {

						}

						break;
					default:
						// Any other region formats like "002"; here and in "003" a "TWO" call sets
						// nothing, so only the tags below can appear.
						if ("ONE".equals(oCallType)) {
							tvInfo12.setTextColor(Color.parseColor("#FF000000"));

							sStationName1 = vo.getStationName1();
							sCurrentPosition1 = vo.getCurrentPosition1();
							sArrivalTime1 = vo.getArrivalTime1() + getString(R.string.msg_minute);
							sVehicleNumber1 = vo.getVehicleNumber1();

							sArrivalTime11 = vo.getArrivalTime1();

						} else if ("TWO".equals(oCallType)) {

						}
						break;
					}

					// Seat count, last-bus and low-floor tags are built for the selected bus and
					// joined into tvInfo15 in that order.
					String tempStringRemainSeatCnt = "";
					String tempStringIsLastYn = "";
					String tempStringLowFloor = "";
					if ("ONE".equals(oCallType)) {

						if (!TextUtils.isEmpty(vo.getRemainSeatCnt1())) {
							// "0" and "-1" show no seat tag; any other non-empty value, e.g. "7",
							// gives "[ msg_empty_seat : 7 ] ".
							switch (vo.getRemainSeatCnt1()) {
							case "0":
								sRemainSeatCnt1 = "";
								break;
							case "-1":
								sRemainSeatCnt1 = "";
								break;
							default:
								sRemainSeatCnt1 = "[ " + getString(R.string.msg_empty_seat) + " : " + vo.getRemainSeatCnt1() + " ] ";
								break;
							}
						}

						// Only isLast "1" adds the last-bus tag; the "-1" and "-2" states used
						// above add nothing.
						if ("1".equals(vo.getIsLast1())) {
							sIsLast11 = "[ " + getString(R.string.msg_last_route) + " ] ";
						} else {
							sIsLast11 = "";
						}

						// 저상버스
						if ("1".equals(vo.getRouteCategory1())) {
							sRouteCategory1 = "[ " + getString(R.string.msg_low_floor) + " ] ";
						} else {
							sRouteCategory1 = "";
						}

						tempStringRemainSeatCnt = sRemainSeatCnt1;
						tempStringIsLastYn = sIsLast11;
						tempStringLowFloor = sRouteCategory1;

					} else if ("TWO".equals(oCallType)) {

						if (!TextUtils.isEmpty(vo.getRemainSeatCnt2())) {
							switch (vo.getRemainSeatCnt2()) {
							case "0":
								sRemainSeatCnt2 = "";
								break;
							case "-1":
								sRemainSeatCnt2 = "";
								break;
							default:
								sRemainSeatCnt2 = "[ " + getString(R.string.msg_empty_seat) + " : " + vo.getRemainSeatCnt2() + " ] ";
								break;
							}
						}

						if ("1".equals(vo.getIsLast2())) {
							sIsLast21 = "[ " + getString(R.string.msg_last_route) + " ] ";
						} else {
							sIsLast21 = "";
						}

						// 저상버스
						if ("1".equals(vo.getRouteCategory2())) {
							sRouteCategory2 = "[ " + getString(R.string.msg_low_floor) + " ] ";
						} else {
							sRouteCategory2 = "";
						}

						tempStringRemainSeatCnt = sRemainSeatCnt2;
						tempStringIsLastYn = sIsLast21;
						tempStringLowFloor = sRouteCategory2;

					}

					// CommonUtil.addMinuteToTime derives a clock text from the minute value; an
					// empty result is dropped, otherwise it is wrapped as " [ … ] " inside the
					// arrival sentence.
					String addMinuteToTime = CommonUtil.addMinuteToTime(sArrivalTime11);

					if (TextUtils.isEmpty(addMinuteToTime)) {
						addMinuteToTime = "";
					} else {
						addMinuteToTime = " [ " + addMinuteToTime + " ] ";
					}

					// Builds the position followed by msg_before_station, then the stop name in
					// brackets on a new line, skipping each part that is empty.
					String strStationName1 = "";
					if (!TextUtils.isEmpty(sCurrentPosition1)) {
						strStationName1 += sCurrentPosition1 + getString(R.string.msg_before_station) + " ";
					}
					if (!TextUtils.isEmpty(sStationName1)) {
						strStationName1 += "\n[ " + sStationName1 + " ] ";
					}
					String strArrivalTime1 = "";
					// The arrival sentence appears only when sArrivalTime1 is set, so grey
					// stand-by rows leave tvInfo12 empty.
					if (!TextUtils.isEmpty(sArrivalTime1)) {
						strArrivalTime1 += getString(R.string.msg_about) + " " + sArrivalTime1 + " " + getString(R.string.msg_after) + " " + addMinuteToTime + " "
								+ getString(R.string.msg_arrval);
					}

					tvInfo12.setText(strArrivalTime1);
					// msg_start is appended only when there is position or stop text.
					tvInfo13.setText(TextUtils.isEmpty(strStationName1) ? "" : strStationName1 + getString(R.string.msg_start));
					tvInfo14.setText(sVehicleNumber1);

					tvInfo15.setText(tempStringRemainSeatCnt + tempStringIsLastYn + tempStringLowFloor);

				} else {
					// No rows: a grey fixed no-arrival text and the other lines cleared.
					tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
					tvInfo12.setText(getString(R.string.msg_station_route_no_arrval));
					tvInfo13.setText("");
					tvInfo14.setText("");
					tvInfo15.setText("");
				}

				break;

			case 100:
				AppLog.info(TAG, "InterruptedException cancel" + " timeout " + timeoutMessage);

				// Errors show in red; when timeoutMessage is empty, as after a user-driven
				// interrupt, the lines are only cleared and no toast appears.
				tvInfo12.setTextColor(Color.parseColor("#FFFF0000"));
				tvInfo12.setText("");
				tvInfo13.setText("");
				tvInfo14.setText("");
				tvInfo15.setText("");

				if (!TextUtils.isEmpty(timeoutMessage)) {
					if (mToast == null) {
						mToast = Toast.makeText(StationRealDialog.this, timeoutMessage, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(timeoutMessage);
					}
					mToast.show();

					tvInfo12.setText(timeoutMessage);
				}

				break;

			case 1000:
				// 익셉션 에러 발생
				AppLog.info(TAG, "Exception error ");
				tvInfo12.setTextColor(Color.parseColor("#FFFF0000"));
				tvInfo12.setText(getString(R.string.msg_network_error_check_need));
				tvInfo13.setText("");
				tvInfo14.setText("");
				tvInfo15.setText("");

				if (fetchThread != null && fetchThread.isAlive()) {
					fetchThread.interrupt();
				}

				if (mToast == null) {
					mToast = Toast.makeText(StationRealDialog.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_network_error_check_need);
				}
				mToast.show();

				break;
			// Watchdog: a fetch still running gets the timeout text and an interrupt; if the
			// worker then lands in its InterruptedException branch it sends 100 and the text is
			// shown. For a finished fetch this only hides the progress bar.
			case 10000:
				AppLog.info(TAG, "timeout timeouttimeouttimeout");

				// 타임아웃인 경우
				if (fetchThread != null && fetchThread.isAlive()) {
					timeoutMessage = getString(R.string.msg_timeout);
					fetchThread.interrupt();
				}
				break;

			}

			return true;

		}

	}

	/**
	 * Result of the last fetch, written by the worker thread and read by case 10 on the main
	 * thread once the message arrives.
	 */
	ArrayList<BaseVo> _arrayList = new ArrayList<BaseVo>();
	boolean bEnterance = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_station_real_dialog);

		// Touches outside the window do not close this dialog-styled activity; only the buttons
		// and back do.
		setFinishOnTouchOutside(false);

		// Replaces any Toast kept from an earlier instance with one on the application context.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// ////////////////////////////////////////////////////////////////////

		AppLog.info(TAG, "StationRealDialog onCreate");

		// Fixes the window at 360 dp, converted to pixels, with the height following the content.
		int iWidth = CommonUtil.getDpToPixel(StationRealDialog.this, 360);
		AppLog.info(TAG, "iWidth " + iWidth);
		getWindow().setLayout(iWidth, WindowManager.LayoutParams.WRAP_CONTENT);

		// ////////////////////////////////////////////////////////////////////

		oCallClass = getIntent().getStringExtra("CALL_CLASS");
		oCallType = getIntent().getStringExtra("CALL_TYPE");
		oRegion = getIntent().getStringExtra("REGION");

		oStationId = getIntent().getStringExtra("STATION_ID");
		oStationIdSub = getIntent().getStringExtra("STATION_ID_SUB");
		oStationQr = getIntent().getStringExtra("STATION_QR");
		oStationName = getIntent().getStringExtra("STATION_NAME");
		oStationArea = getIntent().getStringExtra("STATION_AREA");
		oStationType = getIntent().getStringExtra("STATION_TYPE");
		oStationTemp = getIntent().getStringExtra("STATION_TEMP");
		oStationOrd = getIntent().getStringExtra("STATION_ORD");
		oRouteType = getIntent().getStringExtra("ROUTE_TYPE");
		oRouteId = getIntent().getStringExtra("ROUTE_ID");
		oRouteIdSub = getIntent().getStringExtra("ROUTE_ID_SUB");
		oRouteNumber = getIntent().getStringExtra("ROUTE_NUMBER");
		oRouteNumberSub = getIntent().getStringExtra("ROUTE_NUMBER_SUB");
		oRouteClass = getIntent().getStringExtra("ROUTE_CLASS");
		oRouteDirection = getIntent().getStringExtra("ROUTE_DIRECTION");
		oRouteArea = getIntent().getStringExtra("ROUTE_AREA");
		oRouteTemp = getIntent().getStringExtra("ROUTE_TEMP");

		oAlarmTypeYn = getIntent().getStringExtra("ALARM_TYPE_YN");
		oArrivalYn = getIntent().getStringExtra("ARRIVAL_YN");

		// 0 when absent; a SERVICE launch relies on this value to know which alarm to stop, while
		// an ACTIVITY launch may overwrite it in scheduleAlarm.
		iAlarmServiceClassName = getIntent().getIntExtra("ALARM_SERVICE_CLASS_NAME", 0);

		AppLog.info(TAG, "StationRealDialog.java_onCreate(184) :sAlarmServiceClassName " + iAlarmServiceClassName);

		// ////////////////////////////////////////////////////////////////////

		tvStationName = (TextView) findViewById(R.id.tvStationName);
		tvStationQr = (TextView) findViewById(R.id.tvStationQr);
		tvStationArea = (TextView) findViewById(R.id.tvStationArea);
		tvStationType = (TextView) findViewById(R.id.tvStationType);
		tvRouteNumber = (TextView) findViewById(R.id.tvRouteNumber);
		tvRouteNumberSub = (TextView) findViewById(R.id.tvRouteNumberSub);
		tvRouteCategory = (TextView) findViewById(R.id.tvRouteCategory);
		tvRouteArea = (TextView) findViewById(R.id.tvRouteArea);
		tvRouteDestName = (TextView) findViewById(R.id.tvRouteDestName);

		// The header puts region name and QR text in brackets; optional parts get their trailing
		// or leading space only when present, so empty values add no gaps.
		String sRegionName = CommonUtil.getRegionName(oRegion);
		String sStationQr = "";
		if (!TextUtils.isEmpty(oStationQr)) {
			sStationQr = oStationQr;
		}
		String sStationArea = "";
		if (!TextUtils.isEmpty(oStationArea)) {
			sStationArea = oStationArea + " ";
		}
		String sStationType = "";
		if (!TextUtils.isEmpty(oStationType)) {
			sStationType = CommonUtil.getStationTypeName(oStationType) + " ";
		}
		String sRouteType = "";
		if (!TextUtils.isEmpty(oRouteType)) {
			sRouteType = "[" + CommonUtil.getRouteTypeName(oRouteType) + "] ";
		}

		String sRouteArea = "";
		if (!TextUtils.isEmpty(oRouteArea)) {
			sRouteArea = " " + oRouteArea;
		}

		tvStationName.setText(oStationName);
		tvStationQr.setText("[ " + sRegionName + sStationQr + " ] ");
		tvStationArea.setText(sStationArea);
		tvStationType.setText(sStationType);

		tvRouteNumber.setText(sRouteType + oRouteNumber);

		// Color.parseColor throws IllegalArgumentException on text it cannot read, so
		// getRouteTypeColor must return a valid colour string for every route type.
		String routeColor = CommonUtil.getRouteTypeColor(oRouteType);
		tvRouteNumber.setTextColor(Color.parseColor(routeColor));

		tvRouteNumberSub.setText("");
		tvRouteCategory.setText("");
		tvRouteArea.setText(sRouteArea);
		tvRouteDestName.setText("");

		// ////////////////////////////////////////////////////////////////////

		tvInfo11 = (TextView) findViewById(R.id.tvInfo11);
		tvInfo12 = (TextView) findViewById(R.id.tvInfo12);
		tvInfo13 = (TextView) findViewById(R.id.tvInfo13);
		tvInfo14 = (TextView) findViewById(R.id.tvInfo14);
		tvInfo15 = (TextView) findViewById(R.id.tvInfo15);

		// The three tappable areas and both buttons share onClick, which dispatches on view id.
		llMain1 = (LinearLayout) findViewById(R.id.LLMain1);
		llMain1.setOnClickListener(this);

		rl1 = (RelativeLayout) findViewById(R.id.RL1);
		rl1.setOnClickListener(this);

		rl2 = (RelativeLayout) findViewById(R.id.RL2);
		rl2.setOnClickListener(this);

		btnAlarmEnd = (Button) findViewById(R.id.btnAlarmEnd);
		btnClose = (Button) findViewById(R.id.btnClose);

		btnAlarmEnd.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		AppLog.info(TAG, "context.getClass().getSimpleName().trim() " + getClass().getSimpleName().trim());

		// Only an ACTIVITY launch starts a new alarm service; a SERVICE launch starts nothing and
		// keeps the code from the extra.
		if ("ACTIVITY".equals(oCallClass)) {

			scheduleAlarm();

		} else if ("SERVICE".equals(oCallClass)) {

		}

		// ////////////////////////////////////////////////////////////////////

		// Google Analytics :: Start
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		// Reports one screen view per creation, with advertising id collection enabled.
		t.setScreenName("StationRealDialog");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// ////////////////////////////////////////////////////////////////////

		CommonUtil.checkPackageSetting(StationRealDialog.this);

		// ////////////////////////////////////////////////////////////////////

		initAds();

	}

	/**
	 * Compares the full class name inside the service package, e.g. "AlarmService3" becomes
	 * "com.bravitra.agplove53.y2014.nyjbus.service.AlarmService3".
	 */
	private boolean isServiceRunning(String name) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		String sCheckServiceName = "com.bravitra.agplove53.y2014.nyjbus.service." + name;

		// Scans every service the ActivityManager reports and matches by exact class name; a slot
		// counts as free when no match is found.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

			if (sCheckServiceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the lowest idle AlarmService0 to 9 and records its code, checking slots in order; an
	 * alarm type of "Y" skips all of this. With all ten running it toasts msg_alarm_max_count and
	 * returns, leaving the code from the intent unchanged.
	 */
	private void scheduleAlarm() {

		AppLog.info(TAG, "알람을 설정하였음");

		if (!"Y".equals(oAlarmTypeYn)) {

			Intent intentAlarmService = null;

			// 실행 중이지 않은 첫 번째 알람 서비스를 사용한다.
			if (!isServiceRunning("AlarmService0")) {
				intentAlarmService = new Intent(this, AlarmService0.class);
				iAlarmServiceClassName = 900000;
			} else if (!isServiceRunning("AlarmService1")) {
				intentAlarmService = new Intent(this, AlarmService1.class);
				iAlarmServiceClassName = 911111;
			} else if (!isServiceRunning("AlarmService2")) {
				intentAlarmService = new Intent(this, AlarmService2.class);
				iAlarmServiceClassName = 922222;
			} else if (!isServiceRunning("AlarmService3")) {
				intentAlarmService = new Intent(this, AlarmService3.class);
				iAlarmServiceClassName = 933333;
			} else if (!isServiceRunning("AlarmService4")) {
				intentAlarmService = new Intent(this, AlarmService4.class);
				iAlarmServiceClassName = 944444;
			} else if (!isServiceRunning("AlarmService5")) {
				intentAlarmService = new Intent(this, AlarmService5.class);
				iAlarmServiceClassName = 955555;
			} else if (!isServiceRunning("AlarmService6")) {
				intentAlarmService = new Intent(this, AlarmService6.class);
				iAlarmServiceClassName = 966666;
			} else if (!isServiceRunning("AlarmService7")) {
				intentAlarmService = new Intent(this, AlarmService7.class);
				iAlarmServiceClassName = 977777;
			} else if (!isServiceRunning("AlarmService8")) {
				intentAlarmService = new Intent(this, AlarmService8.class);
				iAlarmServiceClassName = 988888;
			} else if (!isServiceRunning("AlarmService9")) {
				intentAlarmService = new Intent(this, AlarmService9.class);
				iAlarmServiceClassName = 999999;
			} else {

				if (mToast == null) {
					mToast = Toast.makeText(StationRealDialog.this, R.string.msg_alarm_max_count, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.msg_alarm_max_count);
				}
				mToast.show();

				return;
			}

			AppLog.info(TAG, "StationRealDialog.java_resetAlarm(912) :iAlarmServiceClassName:" + iAlarmServiceClassName);

			// Forwards every station and route extra to the chosen service, with ALARM_TYPE fixed
			// to "N" and the code that resetAlarm later matches.
			intentAlarmService.putExtra("CALL_TYPE", oCallType);
			intentAlarmService.putExtra("REGION", oRegion);
			intentAlarmService.putExtra("STATION_ID", oStationId);
			intentAlarmService.putExtra("STATION_ID_SUB", oStationIdSub);
			intentAlarmService.putExtra("STATION_QR", oStationQr);
			intentAlarmService.putExtra("STATION_NAME", oStationName);
			intentAlarmService.putExtra("STATION_AREA", oStationArea);
			intentAlarmService.putExtra("STATION_TYPE", oStationType);
			intentAlarmService.putExtra("STATION_TEMP", oStationTemp);
			intentAlarmService.putExtra("STATION_ORD", oStationOrd);

			intentAlarmService.putExtra("ROUTE_TYPE", oRouteType);
			intentAlarmService.putExtra("ROUTE_ID", oRouteId);
			intentAlarmService.putExtra("ROUTE_ID_SUB", oRouteIdSub);
			intentAlarmService.putExtra("ROUTE_NUMBER", oRouteNumber);
			intentAlarmService.putExtra("ROUTE_NUMBER_SUB", oRouteNumberSub);
			intentAlarmService.putExtra("ROUTE_CLASS", oRouteClass);
			intentAlarmService.putExtra("ROUTE_DIRECTION", oRouteDirection);
			intentAlarmService.putExtra("ROUTE_AREA", oRouteArea);
			intentAlarmService.putExtra("ROUTE_TEMP", oRouteTemp);

			intentAlarmService.putExtra("ALARM_TYPE", "N");
			intentAlarmService.putExtra("ALARM_SERVICE_CLASS_NAME", iAlarmServiceClassName);

			startService(intentAlarmService);

		}

	}

	@Override
	public void onClick(View v) {

		// overridePendingTransition runs right after finish or startActivity so the slide
		// animations replace the default transition.
		switch (v.getId()) {

		case R.id.btnClose:
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;

		case R.id.RL2: {

			AppLog.info(TAG, "ic_action_directions");

			// The route screen opens only with a non-empty route id and a route number outside the
			// listed exclusions; otherwise msg_route_info_no is toasted. oRouteNumber must be
			// non-null whenever oRouteId is set.
			if (!TextUtils.isEmpty(oRouteId) && !oRouteNumber.equals("1") && !oRouteNumber.equals("2000-1") && !oRouteNumber.equals("2000-2")
					&& !oRouteNumber.equals("202") && !oRouteNumber.equals("5") && !oRouteNumber.equals("65") && !oRouteNumber.equals("7")
					&& !oRouteNumber.equals("88")) {

				Intent intent = new Intent(StationRealDialog.this, RouteRealMain.class);
				intent.putExtra("REGION", oRegion);

				intent.putExtra("ROUTE_TYPE", oRouteType);
				intent.putExtra("ROUTE_ID", oRouteId);
				intent.putExtra("ROUTE_ID_SUB", oRouteIdSub);
				intent.putExtra("ROUTE_NUMBER", oRouteNumber);
				intent.putExtra("ROUTE_NUMBER_SUB", oRouteNumberSub);
				intent.putExtra("ROUTE_CLASS", oRouteClass);
				intent.putExtra("ROUTE_DIRECTION", oRouteDirection);
				intent.putExtra("ROUTE_AREA", oRouteArea);
				intent.putExtra("ROUTE_TEMP", oRouteTemp);

				intent.putExtra("STATION_ID", oStationId);
				intent.putExtra("STATION_ID_SUB", oStationIdSub);
				intent.putExtra("STATION_QR", oStationQr);

				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

			} else {

				if (mToast == null) {
					mToast = Toast.makeText(StationRealDialog.this, getString(R.string.msg_route_info_no), Toast.LENGTH_SHORT);
				} else {
					mToast.setText(getString(R.string.msg_route_info_no));
				}
				mToast.show();
			}

			break;
		}

		case R.id.RL1: {

			// Opens the full station screen with the station and route extras; ROUTE_AREA and
			// ROUTE_TEMP are not passed on here.
			Intent intent = new Intent(StationRealDialog.this, StationReal.class);
			intent.putExtra("REGION", oRegion);

			intent.putExtra("STATION_ID", oStationId);
			intent.putExtra("STATION_ID_SUB", oStationIdSub);
			intent.putExtra("STATION_QR", oStationQr);
			intent.putExtra("STATION_NAME", oStationName);
			intent.putExtra("STATION_AREA", oStationArea);
			intent.putExtra("STATION_TYPE", oStationType);
			intent.putExtra("STATION_TEMP", oStationTemp);

			intent.putExtra("ROUTE_TYPE", oRouteType);
			intent.putExtra("ROUTE_ID", oRouteId);
			intent.putExtra("ROUTE_ID_SUB", oRouteIdSub);
			intent.putExtra("ROUTE_NUMBER", oRouteNumber);
			intent.putExtra("ROUTE_NUMBER_SUB", oRouteNumberSub);
			intent.putExtra("ROUTE_CLASS", oRouteClass);
			intent.putExtra("ROUTE_DIRECTION", oRouteDirection);

			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);

			break;
		}

		case R.id.LLMain1:

			// A tap forces an immediate fetch, except when arrivals are switched off with "-1".
			if (!"-1".equals(oArrivalYn)) {
				startFetchThread();
			}

			break;

		case R.id.btnAlarmEnd:

			// Stops the timer and any running fetch before resetAlarm, so no new fetch starts
			// while the screen finishes; clearing timeoutMessage keeps the interrupt silent.
			if (tAutoRefreshTask != null) {
				tAutoRefreshTask.cancel();
				tAutoRefreshTask = null;
			}

			if (tAutoRefresh != null) {
				tAutoRefresh.cancel();
				tAutoRefresh.purge();
				tAutoRefresh = null;
			}

			if (fetchThread != null && fetchThread.isAlive()) {
				timeoutMessage = "";
				fetchThread.interrupt();
			}

			resetAlarm();
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Plays the same slide-out animation for back as the close button does.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop report the activity's visibility to the analytics library.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Stores the new intent for later getIntent calls; the fields read in onCreate keep their old
	 * values.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		AppLog.info(TAG, "StationRealDialog onNewIntent");

		super.onNewIntent(intent);

		if (intent != null) {
			setIntent(intent);
		}
	}

	@Override
	protected void onPause() {

		AppLog.info(TAG, "StationRealDialog onPause");

		super.onPause();
		// adManager is set in initAds from onCreate, which always runs before this.
		adManager.onPause(StationRealDialog.this);

		if (tAutoRefreshTask != null) {
			tAutoRefreshTask.cancel();
			tAutoRefreshTask = null;
		}

		if (tAutoRefresh != null) {
			tAutoRefresh.cancel();
			tAutoRefresh.purge();
			tAutoRefresh = null;
		}

		// Clearing timeoutMessage before the interrupt means the resulting code 100 shows no
		// error; onResume restarts the refresh later.
		if (fetchThread != null && fetchThread.isAlive()) {
			timeoutMessage = "";
			fetchThread.interrupt();
		}
	}

	@Override
	protected void onResume() {

		AppLog.info(TAG, "StationRealDialog onResume");

		super.onResume();
		adManager.onResume(StationRealDialog.this);

		// Cancels any leftover timer before startAutoRefresh makes a new one, so repeated resumes
		// never stack two refresh timers.
		if (tAutoRefreshTask != null) {
			tAutoRefreshTask.cancel();
			tAutoRefreshTask = null;
		}

		if (tAutoRefresh != null) {
			tAutoRefresh.cancel();
			tAutoRefresh.purge();
			tAutoRefresh = null;
		}

		AppLog.info(TAG, "sArrivalYn >>> " + oArrivalYn);

		// "-1" shows fixed grey texts and hides the progress bar instead of fetching.
		if ("-1".equals(oArrivalYn)) {

			AppLog.info(TAG, "sArrivalYn 2222222222222>>> " + oArrivalYn);

			tvInfo12.setTextColor(Color.parseColor("#FFABABAB"));
			tvInfo13.setTextColor(Color.parseColor("#FFABABAB"));
			tvInfo12.setText(getString(R.string.msg_station_route_endIng));
			tvInfo13.setText(getString(R.string.msg_station_route_next));
			tvInfo14.setText("");
			tvInfo15.setText("");

			pbLoading.setVisibility(View.INVISIBLE);

		} else {

			AppLog.info(TAG, "sArrivalYn 333333333333333>>> " + oArrivalYn);

			startAutoRefresh();
		}

	}

	@Override
	protected void onDestroy() {
		AppLog.info(TAG, "StationRealDialog onDestroy");
		super.onDestroy();
		adManager.onDestroy(this);

		// Repeats the stop sequence of onPause; each step checks for null first, so running it
		// twice is harmless.
		if (tAutoRefreshTask != null) {
			tAutoRefreshTask.cancel();
			tAutoRefreshTask = null;
		}

		if (tAutoRefresh != null) {
			tAutoRefresh.cancel();
			tAutoRefresh.purge();
			tAutoRefresh = null;
		}

		if (fetchThread != null && fetchThread.isAlive()) {
			timeoutMessage = "";
			fetchThread.interrupt();
		}
	}

	/** 광고 애드립 */

	protected void initAds() {

		// Created here in onCreate because onPause, onResume and onDestroy call adManager without
		// a null check.
		adManager = new AdlibManager(CommonUtil.getAdlibManagerKey(StationRealDialog.this));
		adManager.onCreate(StationRealDialog.this);
		setAdsContainer(R.id.ads);

		// B_AD_CHECK is a static flag: the platform bindings happen on the first initAds in the
		// process, and clearing the flag makes later screens skip them.
		if (CommonUtil.B_AD_CHECK) {

			AppLog.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad " + "CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);

			AdlibConfig.getInstance().bindPlatform("ADAM", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdam");
			AdlibConfig.getInstance().bindPlatform("ADMOB", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdmob");
			AdlibConfig.getInstance().bindPlatform("TNK", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewTNK");

			if (CommonUtil.B_MARKET_CHECK) {

			}

			CommonUtil.B_AD_CHECK = false;

		} else {
			AppLog.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad " + "CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
		}

		adManager.setAdsHandler(new AdsHandler(StationRealDialog.this));

	}

	/**
	 * Logs ad results: code 1 with the network name, -1 with the error text, both read from
	 * msg.obj as a String; any exception, such as a non-String obj, is caught and ignored. The
	 * activity is held only through a WeakReference, so the handler does not keep it in memory.
	 */
	static class AdsHandler extends Handler {
		private final WeakReference<StationRealDialog> act;

		AdsHandler(StationRealDialog act) {
			this.act = new WeakReference<StationRealDialog>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// 광고 수신 성공
					String network = (String) msg.obj;
					AppLog.info(StationRealDialog.TAG, "StationRealDialog.java adadad onReceivedAd:" + network);
					break;
				case -1:
					// 광고 수신 실패
					String errmsg = (String) msg.obj;
					AppLog.info(StationRealDialog.TAG, "StationRealDialog.java adadad onFailedAd:" + errmsg);
					break;
				default:
					break;
				}
			} catch (Exception e) {

			}
		}
	}

	private AdlibManager adManager;

	/**
	 * Places ads in the given view; needs adManager from initAds.
	 */
	public void setAdsContainer(int containerId) {
		adManager.setAdsContainer(containerId);
	}

	/**
	 * Maps the stored code back to its service class, stops that service and cancels the
	 * notification with the same code as its id. Codes 900000 to 999999 belong to AlarmService0 to
	 * 9 as assigned in scheduleAlarm, 700000 to 799999 to AlarmServiceSchedule0 to 9; 0 or any
	 * other value only logs and returns. For example 933333 stops AlarmService3 and cancels
	 * notification 933333.
	 */
	public void resetAlarm() {

		AppLog.info(TAG, "알람을 종료하였음");

		Intent intentAlarmService = null;

		if (900000 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService0.class);
		} else if (911111 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService1.class);
		} else if (922222 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService2.class);
		} else if (933333 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService3.class);
		} else if (944444 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService4.class);
		} else if (955555 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService5.class);
		} else if (966666 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService6.class);
		} else if (977777 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService7.class);
		} else if (988888 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService8.class);
		} else if (999999 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmService9.class);
		} else if (700000 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule0.class);
		} else if (711111 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule1.class);
		} else if (722222 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule2.class);
		} else if (733333 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule3.class);
		} else if (744444 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule4.class);
		} else if (755555 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule5.class);
		} else if (766666 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule6.class);
		} else if (777777 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule7.class);
		} else if (788888 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule8.class);
		} else if (799999 == iAlarmServiceClassName) {
			intentAlarmService = new Intent(this, AlarmServiceSchedule9.class);
		} else {
			AppLog.info(TAG, " : StationRealDialog.java_resetAlarm(969) :iAlarmNumber no 없음 return iAlarmServiceClassName : " + iAlarmServiceClassName);
			return;
		}

		AppLog.info(TAG, "StationRealDialog.java_resetAlarm(912) :iAlarmServiceClassName:" + iAlarmServiceClassName);

		stopService(intentAlarmService);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification is cancelled by id separately from stopping the service.
		notificationManager.cancel(iAlarmServiceClassName);
	}

}
