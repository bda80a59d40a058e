package com.bravitra.agplove53.y2014.nyjbus.parser;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.BusApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches real-time arrival data for one route at one stop and turns each item into a BaseVo that
 * holds the next two buses.
 */
public class BusDataParser {

	public static String TAG = "HTMLParser";

	/**
	 * This value is appended as-is to the query string of every XML request.
	 */
	static String serviceKey = "";

	/**
	 * <pre>
	 * 서울시 버스정보 Open API 호출 처리
	 * Open API 호출이 실패하면 모바일 버스 정보로 다시 조회한다.
	 * </pre>
	 * @param stationId
	 * @param busRouteId
	 * @param stationName
	 * @param ord
	 * @return
	 * @throws BusApiException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static ArrayList<BaseVo> seoulStationRealOnlyApi(String stationId, String busRouteId, String stationName, String ord) throws BusApiException,
			IOException, XmlPullParserException {

		// "0" is the header code the XML check treats as success.
		String resultCode = "0";
		// 버스 실시간 도착 정보 Open API 호출 ( 전체 정보 리턴 )
		String url = "http://ws.bus.go.kr/api/rest/arrive/getArrInfoByRoute?ServiceKey=" + serviceKey + "&stId=" + stationId + "&busRouteId=" + busRouteId + "&ord=" + ord;

		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		ArrayList<BaseVo> mUserDataList = new ArrayList<BaseVo>();

		String stationOrder = "";

		String vehicleId1 = "";
		String plainNo1 = "";
		String sectOrd1 = "";
		String stationNm1 = "";
		String arrivalTime1 = "";
		String routeCategory1 = "";
		String stopFlag1 = "";
		String isLast1 = "";

		String vehicleId2 = "";
		String plainNo2 = "";
		String sectOrd2 = "";
		String stationNm2 = "";
		String arrivalTime2 = "";
		String routeCategory2 = "";
		String stopFlag2 = "";
		String isLast2 = "";
		BaseVo baseVo;
		String remainOrder1 = "";
		String remainOrder2 = "";

		String routeId = "";
		String routeNumber = "";

		String routeType = "";

		try {
			int iCnt = 1;
			boolean retry;
			do {
				try {
					String strXml = getStringFromURL(url, "UTF-8", null);

					factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					xpp = factory.newPullParser();

					xpp.setInput(new StringReader(strXml));
					retry = false;
				} catch (Exception e) {
					// The first failure sleeps 500 ms and tries once more. The second failure
					// switches to the mobile source, and any error from that source is wrapped in
					// BusApiException.
					if (iCnt >= 2) {
						try {
							// Open API가 느릴 경우 모바일 버스 정보 처리로 또 한번 실행한다.
							return seoulStationRealOnlyMobile(stationId, busRouteId, ord);
						} catch (Exception ee) {
							AppLog.info(TAG, "resultCode " + ee.getMessage());
							throw new BusApiException(ee.getMessage());
						}
					}
					// 2번 호출 후 모바일 처리
					retry = true;
					SystemClock.sleep(500);
					iCnt++;
				}
				AppLog.info(TAG, retry + "  iCnt   " + iCnt);
			} while (retry);

			int eventType = xpp.getEventType();
			String tName = "";
			boolean isItem = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tName = xpp.getName();
					// Both msgHeader and itemList turn capture on, so headerCd is read as well as
					// the item fields. Capture is turned off only when itemList closes.
					if (tName.equals("msgHeader"))
						isItem = true;

					if (tName.equals("itemList"))
						isItem = true;
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					tName = xpp.getName();
					if (tName.equals("itemList")) {

						int intRemainOrder1 = 0;
						int intRemainOrder2 = 0;
						// A non-numeric staOrd makes parseInt throw NumberFormatException, which
						// the outer catch rethrows. Negative values are clamped to 0, and an empty
						// value counts as 0.
						int iStationOrder = TextUtils.isEmpty(stationOrder) ? 0 : (Integer.parseInt(stationOrder) < 0 ? 0 : Integer.parseInt(stationOrder));

						int iSectOrd1 = TextUtils.isEmpty(sectOrd1) ? 0 : Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
						int iSectOrd2 = TextUtils.isEmpty(sectOrd2) ? 0 : Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

						// A sectOrd of 0 or empty is replaced by the station order, so the
						// remaining count becomes 0. For example, staOrd 53 with sectOrd1 48 gives
						// 5 stops left, while staOrd 53 with sectOrd1 0 gives 0.
						iSectOrd1 = iSectOrd1 == 0 ? iStationOrder : iSectOrd1;
						intRemainOrder1 = iStationOrder - iSectOrd1;
						remainOrder1 = String.valueOf(intRemainOrder1);

						iSectOrd2 = iSectOrd2 == 0 ? iStationOrder : iSectOrd2;
						intRemainOrder2 = iStationOrder - iSectOrd2;
						remainOrder2 = String.valueOf(intRemainOrder2);

						baseVo = new BaseVo();
						baseVo.setRouteId(routeId);
						baseVo.setRouteIdSub("");
						baseVo.setRouteNumber(routeNumber);
						baseVo.setRouteNumberSub("");
						baseVo.setRouteClass("");

						baseVo.setRouteDirection("");

						baseVo.setRouteType(routeType);

						baseVo.setRouteCategory1(routeCategory1);
						baseVo.setRouteCategory2(routeCategory2);

						baseVo.setIsLast1(isLast1);
						baseVo.setIsLast2(isLast2);

						baseVo.setStopFlag1(stopFlag1);
						baseVo.setStopFlag2(stopFlag2);

						baseVo.setStationName1(stationNm1);
						baseVo.setStationName2(stationNm2);

						baseVo.setArrivalTime1(arrivalTime1);
						baseVo.setCurrentPosition1(remainOrder1);

						baseVo.setArrivalTime2(arrivalTime2);
						baseVo.setCurrentPosition2(remainOrder2);

						baseVo.setRemainSeatCnt1("");
						baseVo.setRemainSeatCnt2("");

						baseVo.setRouteTemp("");
						baseVo.setRouteDestName("");

						baseVo.setStationOrder(stationOrder);

						baseVo.setVehicleId1(vehicleId1);
						baseVo.setVehicleId2(vehicleId2);
						baseVo.setVehicleNumber1(plainNo1);
						baseVo.setVehicleNumber2(plainNo2);

						mUserDataList.add(baseVo);

						///////////////////////////////

						routeId = "";
						routeNumber = "";
						routeType = "";

						stationOrder = "";
						arrivalTime1 = "";
						arrivalTime2 = "";
						routeCategory1 = "";
						routeCategory2 = "";
						sectOrd1 = "";
						sectOrd2 = "";
						isLast1 = "";
						isLast2 = "";
						vehicleId1 = "";
						plainNo1 = "";
						stationNm1 = "";
						vehicleId2 = "";
						plainNo2 = "";
						stationNm2 = "";

						stopFlag1 = "";
						stopFlag2 = "";
						isItem = false;
					}
					break;

				case XmlPullParser.COMMENT:
					break;
				}
				// This block runs after the switch above for the same event. An itemList start tag
				// therefore turns capture on and records its name in one pass.
				if (isItem) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tName = xpp.getName();
						break;
					case XmlPullParser.TEXT:
						// tName holds the name of the most recent start tag, so each text event is
						// stored under the element it follows.
						switch (tName) {

						case "headerCd":
							resultCode = xpp.getText();
							// Any header code other than "0" abandons the XML result and returns
							// the mobile source's list instead.
							if (!"0".equals(resultCode)) {
								try {
									// Open API가 느릴 경우 모바일 버스 정보 처리로 또 한번 실행한다.
									return seoulStationRealOnlyMobile(stationId, busRouteId, ord);
								} catch (Exception ee) {
									AppLog.info(TAG, "resultCode " + ee.getMessage());
									throw new BusApiException(ee.getMessage());
								}
							}

							break;

						case "busRouteId":
							routeId = xpp.getText();
							break;

						case "rtNm":
							routeNumber = xpp.getText();
							break;

						case "routeType":
							routeType = xpp.getText();
							break;

						case "staOrd":
							stationOrder = xpp.getText();
							break;

						case "vehId1":
							vehicleId1 = xpp.getText();
							break;

						case "plainNo1":
							plainNo1 = xpp.getText();
							break;

						case "sectOrd1":
							sectOrd1 = xpp.getText();
							break;

						case "stationNm1":
							stationNm1 = xpp.getText();
							break;

						case "traTime1":
							arrivalTime1 = xpp.getText();
							break;

						case "busType1":
							routeCategory1 = xpp.getText();
							break;

						case "isLast1":
							isLast1 = xpp.getText();
							break;

						case "isArrive1":
							stopFlag1 = xpp.getText();
							break;

						case "vehId2":
							vehicleId2 = xpp.getText();
							break;

						case "plainNo2":
							plainNo2 = xpp.getText();
							break;

						case "sectOrd2":
							sectOrd2 = xpp.getText();
							break;

						case "stationNm2":
							stationNm2 = xpp.getText();
							break;

						case "traTime2":
							arrivalTime2 = xpp.getText();
							break;

						case "busType2":
							routeCategory2 = xpp.getText();
							break;

						case "isLast2":
							isLast2 = xpp.getText();
							break;

						case "isArrive2":
							stopFlag2 = xpp.getText();
							break;

						default:
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
				}
				eventType = xpp.next();
			}

			// Rows are enriched from the local route table only while this flag is set; otherwise
			// region, interval and terminal stations stay unset.
			if (MainActivity.isInfoOpen) {
				// 노선 정보와 구간, 배차시간, 지역 정보 가져오기 위해 업데이트한다.
				for (int i = 0; i < mUserDataList.size(); i++) {
					String srouteid = mUserDataList.get(i).getRouteId();
					// This is always "" here, because every row is built with an empty routeIdSub.
					String sroutesubid = mUserDataList.get(i).getRouteIdSub();
					BaseVo baseVo2 = MainActivity.dbInfoHelper.getRouteIdPk("001", srouteid, sroutesubid);
					mUserDataList.get(i).setRegion("001");

					// A missing week interval becomes "0", and missing station or area names
					// become "".
					mUserDataList.get(i).setWeekInterval(TextUtils.isEmpty(baseVo2.getWeekInterval()) ? "0" : baseVo2.getWeekInterval());
					mUserDataList.get(i).setStartStation(TextUtils.isEmpty(baseVo2.getStartStation()) ? "" : baseVo2.getStartStation());
					mUserDataList.get(i).setLastStation(TextUtils.isEmpty(baseVo2.getLastStation()) ? "" : baseVo2.getLastStation());
					mUserDataList.get(i).setRouteArea(TextUtils.isEmpty(baseVo2.getRouteArea()) ? "" : baseVo2.getRouteArea());

					if (TextUtils.isEmpty(mUserDataList.get(i).getRouteType())) {
						// 타입이 공백이면 DB의 노선 타입으로, 그것도 없으면 "9"로 채운다.
						mUserDataList.get(i).setRouteType(TextUtils.isEmpty(baseVo2.getRouteType()) ? "9" : baseVo2.getRouteType());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is rethrown unchanged, so callers see the IOException,
			// XmlPullParserException or BusApiException as it was thrown.
			throw e;
		}

		AppLog.info(TAG, ">>>>>>>>>>>size> " + mUserDataList.size());
		return mUserDataList;
	}

	/**
	 * <pre>
	 * 모바일 버스 정보 API
	 * </pre>
	 * @param stationId
	 * @param busRouteId
	 * @param ord
	 * @return
	 * @throws BusApiException
	 */
	public static ArrayList<BaseVo> seoulStationRealOnlyMobile(String stationId, String busRouteId, String ord) throws BusApiException {
		String url = "http://m.bus.go.kr/mBus/bus/getArrInfoByRoute.bms?stId=" + stationId + "&busRouteId=" + busRouteId + "&ord=" + ord;

		// http://m.bus.go.kr/mBus/bus/getArrInfoByRoute.bms?stId=106141&busRouteId=102000044&ord=53

		BaseVo baseVo;

		ArrayList<BaseVo> mUserDataList = new ArrayList<BaseVo>();

		String stationOrder = "";

		String vehicleId1 = "";
		String plainNo1 = "";
		String sectOrd1 = "";
		String stationNm1 = "";
		String arrivalTime1 = "";
		String routeCategory1 = "";
		String stopFlag1 = "";
		String isLast1 = "";

		String vehicleId2 = "";
		String plainNo2 = "";
		String sectOrd2 = "";
		String stationNm2 = "";
		String arrivalTime2 = "";
		String routeCategory2 = "";
		String stopFlag2 = "";
		String isLast2 = "";

		String remainOrder1 = "";
		String remainOrder2 = "";

		String routeId = "";
		String routeNumber = "";

		String routeType = "";

		JSONObject jsonObject = null;
		JSONArray jsonArray = new JSONArray();

		try {
			int iCnt = 1;
			boolean retry;
			do {
				try {
					// This source is read as EUC-KR, while the XML source is read as UTF-8.
					String data = getStringFromURL(url, "EUC-KR", null);

					// Html Data 처리
					Source source = new Source(data);
					source.fullSequentialParse();

					// The text is run through a full sequential parse, and the resulting source
					// text must be a JSON object that holds a resultList array.
					jsonObject = new JSONObject(source.toString());
					jsonArray = jsonObject.getJSONArray("resultList");
					retry = false;
				} catch (Exception e) {
					// Up to four attempts are made, with 500 ms between them. The last failure is
					// rethrown, and the outer catch turns it into BusApiException "1001".
					if (iCnt >= 4) {
						// 4회 이상시 Exception 처리를 위해
						throw e;
					}
					retry = true;
					SystemClock.sleep(500);
					iCnt++;
				}
				AppLog.info(TAG, retry + "  iCnt   " + iCnt);
			} while (retry);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonBusInfo = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					try {
						// getString throws when a key is missing, and the catch below then drops
						// that whole row without a log entry. Only the station names and plate
						// numbers are optional and default to "".
						isLast1 = jsonBusInfo.getString("isLast1");
						routeCategory2 = jsonBusInfo.getString("busType2");

						routeId = jsonBusInfo.getString("busRouteId");

						vehicleId2 = jsonBusInfo.getString("vehId2");

						try {
							stationNm1 = jsonBusInfo.getString("stationNm1");
						} catch (Exception e) {
							stationNm1 = "";
						}
						routeCategory1 = jsonBusInfo.getString("busType1");

						sectOrd1 = jsonBusInfo.getString("sectOrd1");
						arrivalTime1 = jsonBusInfo.getString("traTime1");
						arrivalTime2 = jsonBusInfo.getString("traTime2");
						routeNumber = jsonBusInfo.getString("rtNm");
						isLast2 = jsonBusInfo.getString("isLast2");
						try {
							plainNo1 = jsonBusInfo.getString("plainNo1");
						} catch (Exception e) {
							plainNo1 = "";
						}
						try {
							stationNm2 = jsonBusInfo.getString("stationNm2");
						} catch (Exception e) {
							stationNm2 = "";
						}

						stopFlag1 = jsonBusInfo.getString("isArrive1");
						routeType = jsonBusInfo.getString("routeType");

						vehicleId1 = jsonBusInfo.getString("vehId1");

						try {
							plainNo2 = jsonBusInfo.getString("plainNo2");
						} catch (Exception e) {
							plainNo2 = "";
						}

						stationOrder = jsonBusInfo.getString("staOrd");
						sectOrd2 = jsonBusInfo.getString("sectOrd2");
						stopFlag2 = jsonBusInfo.getString("isArrive2");

						// This uses the same remaining-stop rule as the XML parser: clamp
						// negatives to 0, treat a sectOrd of 0 as the station order, and subtract.
						int intRemainOrder1 = 0;
						int intRemainOrder2 = 0;
						int iStationOrder = TextUtils.isEmpty(stationOrder) ? 0 : (Integer.parseInt(stationOrder) < 0 ? 0 : Integer.parseInt(stationOrder));

						int iSectOrd1 = TextUtils.isEmpty(sectOrd1) ? 0 : Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
						int iSectOrd2 = TextUtils.isEmpty(sectOrd2) ? 0 : Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

						iSectOrd1 = iSectOrd1 == 0 ? iStationOrder : iSectOrd1;
						intRemainOrder1 = iStationOrder - iSectOrd1;
						remainOrder1 = String.valueOf(intRemainOrder1);

						iSectOrd2 = iSectOrd2 == 0 ? iStationOrder : iSectOrd2;
						intRemainOrder2 = iStationOrder - iSectOrd2;
						remainOrder2 = String.valueOf(intRemainOrder2);

						baseVo = new BaseVo();
						baseVo.setRouteId(routeId);
						baseVo.setRouteIdSub("");
						baseVo.setRouteNumber(routeNumber);
						baseVo.setRouteNumberSub("");
						baseVo.setRouteClass("");

						baseVo.setRouteDirection("");

						baseVo.setRouteType(routeType);

						baseVo.setRouteCategory1(routeCategory1);
						baseVo.setRouteCategory2(routeCategory2);

						baseVo.setIsLast1(isLast1);
						baseVo.setIsLast2(isLast2);

						baseVo.setStopFlag1(stopFlag1);
						baseVo.setStopFlag2(stopFlag2);

						baseVo.setStationName1(stationNm1);
						baseVo.setStationName2(stationNm2);

						baseVo.setArrivalTime1(arrivalTime1);
						baseVo.setCurrentPosition1(remainOrder1);

						baseVo.setArrivalTime2(arrivalTime2);
						baseVo.setCurrentPosition2(remainOrder2);

						baseVo.setRemainSeatCnt1("");
						baseVo.setRemainSeatCnt2("");

						baseVo.setRouteTemp("");
						baseVo.setRouteDestName("");

						baseVo.setStationOrder(stationOrder);

						baseVo.setVehicleId1(vehicleId1);
						baseVo.setVehicleId2(vehicleId2);
						baseVo.setVehicleNumber1(plainNo1);
						baseVo.setVehicleNumber2(plainNo2);

						mUserDataList.add(baseVo);
					} catch (Exception e) {
						// 데이터 파싱 실패시
					}
				}
			}
		} catch (Exception e) {
			// Any failure outside a single row, including a parse or network error after four
			// attempts, is reported only as BusApiException "1001".
			e.printStackTrace();
			// 전체 실패시 Exception
			throw new BusApiException("1001");
		}

		// The list can be empty when resultList is empty or every row failed to parse.
		return mUserDataList;
	}

	// 검사 예외를 선언 없이 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
