package com.bravitra.agplove53.y2014.nyjbus.parser;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers that fetch Gyeonggi bus data (region code "002") from a homepage JSON page, a
 * mobile HTML page or open XML APIs. Each returns a list of BaseVo.
 */
public class BusDataParser {

	public static String TAG = "HTMLParser";
	/**
	 * Shared by both open API URLs and appended as is.
	 */
	static String serviceKey ="";


	/**
	 * 경기도 노선 상태(막차, 저상버스, 만차, 버스위치, 잔여좌석수)
	 *
	 * @param routeId
	 *            노선 ID
	 * @param routeType
	 *            노선 유형
	 * @return 정류장 목록
	 * @throws ApiException
	 */
	public static ArrayList<BaseVo> gyeonggiRouteRealHomepage(String routeId, String region, String routeType)
			throws ApiException, JSONException {

		// One response holds the up list, the down list and the real-time bus list for the route.
		String sUrl = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchRouteJson&routeId="+ routeId;
		ArrayList<BaseVo> mBusStopList = new ArrayList<BaseVo>();
		try {
			String source = null;
			JSONObject sJsonObject = new JSONObject();
			JSONObject jUpObject = new JSONObject();
			JSONObject jDownObject = new JSONObject();
			JSONObject jRealObject = new JSONObject();

			JSONArray jUpArray = new JSONArray();
			JSONArray jDownArray = new JSONArray();
			JSONArray jRealArray = new JSONArray();
			int iCount = 0;

			int iCnt = 1;
			boolean bStatus = false;
			// Makes at most two attempts, 500 ms apart. A zero count throws like a network or
			// parse failure does, so it is retried as well. The second failure hands the whole
			// call to the mobile page.
			do {
				try {
					source = getStringFromURL(sUrl, "UTF-8", null);
					Source mSource = new Source(source);
					mSource.fullSequentialParse();

					sJsonObject = new JSONObject(mSource.toString());
					jUpObject = sJsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("up");
					jUpArray = jUpObject.getJSONArray("list");
					iCount = jUpObject.getInt("count");
					AppLog.i(TAG, "iCount " + iCount);
					if (iCount > 0) {
						bStatus = false;
					} else {
						throw new ApiException("1000");

					}

				} catch (Exception e) {
					if (iCnt >= 2) {
						// 두 번 실패하면 모바일 페이지로 조회
						try {

							// Exceptions from the mobile fallback propagate to the caller as they
							// are.
							return gyeonggiRouteRealMobile(routeId, routeType);
						} catch (Exception e1) {
							e1.printStackTrace();
							throw e1;
						}
					} else {
						iCnt++;
						android.os.SystemClock.sleep(500);
						bStatus = true;
					}
				}
				AppLog.i(TAG, bStatus + "  iCnt   " + iCnt);

			} while (bStatus == true);

			for (int i = 0; i < jUpArray.length(); i++) {

				JSONObject item = jUpArray.getJSONObject(i);
				String stationId = item.getString("stationId");
				String sequence = item.getString("stationSeq");
				String stationName = item.getString("stationNm");
				String stationQr = item.getString("stationNo");
				String stationArea = item.getString("gnm");

				BaseVo mBusStop = new BaseVo();

				mBusStop.setRegion("002");
				mBusStop.setStationId(stationId);
				mBusStop.setStationName(stationName);
				mBusStop.setStationQr(stationQr);
				mBusStop.setStationOrder(sequence);
				// Only the last up station carries a turn station id. All other stations get "".
				if(i== (jUpArray.length()-1)){
					mBusStop.setTurnStationId(stationId);
				}else{
					mBusStop.setTurnStationId("");
				}
				mBusStop.setSectionId("");
				mBusStop.setStationArea(stationArea);
				mBusStopList.add(mBusStop);
			}

			jDownArray = new JSONArray();
			jDownObject = sJsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("down");
			jDownArray = jDownObject.getJSONArray("list");

			// Starts at 1, so the first entry of the down list never appears in the result. The
			// turn point is carried only by the last up entry.
			for (int i =1; i < jDownArray.length(); i++) {

				JSONObject item = jDownArray.getJSONObject(i);
				String stationId = item.getString("stationId");
				String sequence = item.getString("stationSeq");
				String stationName = item.getString("stationNm");
				String stationQr = item.getString("stationNo");
				String stationArea = item.getString("gnm");

				BaseVo mBusStop = new BaseVo();

				mBusStop.setRegion("002");
				mBusStop.setStationId(stationId);
				mBusStop.setStationName(stationName);
				mBusStop.setStationQr(stationQr);
				mBusStop.setStationOrder(sequence);
				mBusStop.setSectionId("");
				mBusStop.setStationArea(stationArea);
				mBusStopList.add(mBusStop);
			}

			jRealArray = new JSONArray();
			jRealObject = sJsonObject.getJSONObject("result").getJSONObject("realTime");
			jRealArray = jRealObject.getJSONArray("list");
			ArrayList<BaseVo> mBusRealList = new ArrayList<BaseVo>();

			for (int i = 0; i < jRealArray.length(); i++) {

				JSONObject item = jRealArray.getJSONObject(i);
				if (item == null) {

				} else {

					String fromStationId = item.getString("fromStationId");
					// Only element 0 of each array is read. An empty array throws, and the outer
					// catch rethrows that exception. It is not retried and does not fall back to
					// the mobile page.
					String busPosition = item.getJSONArray("busPosition").get(0).toString();
					String busNo = item.getJSONArray("busNo").get(0).toString();
					String lowBusYn = item.getJSONArray("lowBusYn").get(0).toString();
					String remainSeatCnt1 ="";
					try {
						JSONObject busSapceList = item.getJSONArray("busSapceList").getJSONObject(0);

						// If the value is not a String, the cast fails and the catch leaves the
						// count empty. "-1" is also shown as empty.
						remainSeatCnt1 = (String)busSapceList.get("remainSeatCnt1");
						if("-1".equals(remainSeatCnt1)) {
							remainSeatCnt1 ="";
						}
					}catch(Exception e) {
						// 잔여좌석 정보가 없으면 빈 값
					}

					BaseVo mBusReal = new BaseVo();
					mBusReal.setStationId(fromStationId);
					// Only position "2" gives stop flag "1". Any other value gives "0".
					mBusReal.setStopFlag1(("2".equals(busPosition)) ? "1" : "0"); // 정차
					mBusReal.setVehicleNumber1(busNo);
					mBusReal.setRouteCategory1(("Y".equals(lowBusYn)) ? "1" : "0");
					mBusReal.setIsLast1("");
					mBusReal.setRemainSeatCnt1((remainSeatCnt1));
					mBusRealList.add(mBusReal);

				}
			}

			for (BaseVo mBus : mBusStopList) {
				mBus.setRegion("002");
				mBus.setRouteType(routeType);
				// Every list entry with a matching station id gets the bus, including a station
				// listed in both directions. When several buses share a station, the last one in
				// the real-time list wins.
				for (BaseVo mBusReal : mBusRealList) {

					if (mBus.getStationId().equals(mBusReal.getStationId())) {
						mBus.setDrivingYn("true");
						mBus.setVehicleNumber1(mBusReal.getVehicleNumber1());
						mBus.setRouteCategory1(mBusReal.getRouteCategory1());
						mBus.setIsLast1(mBusReal.getIsLast1());
						mBus.setStopFlag1(mBusReal.getStopFlag1()); // 정차
						mBus.setArrivalTime1(mBusReal.getArrivalTime1());
						mBus.setRemainSeatCnt1(mBusReal.getRemainSeatCnt1());
					}
				}
			}

			// Station details are filled from the local DB only while the info DB is open. The
			// lookup result is dereferenced without a check.
			if (MainActivity.isInfoOpen) {
				for (BaseVo mBus : mBusStopList) {

					String stationId = mBus.getStationId();
					String stationSubId = TextUtils.isEmpty(mBus.getStationIdSub()) ? "" : mBus.getStationIdSub();

					BaseVo mBusId = MainActivity.dbInfoHelper.getStationIdPk("002", stationId, stationSubId);

					mBus.setStationIdSub(mBusId.getStationIdSub());
					mBus.setStationType(mBusId.getStationType());
					mBus.setStationTemp(mBusId.getStationTemp());
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}

		return mBusStopList;

	}




	/**
	 * 노선 실시간 정보 모바일 페이지 조회(경기버스)
	 *
	 * @param routeId
	 *            노선 ID
	 * @param routeType
	 *            노선 유형
	 * @return 정류장 목록
	 * @throws ApiException
	 */
	public static ArrayList<BaseVo> gyeonggiRouteRealMobile(String routeId, String routeType) throws ApiException {

		String sUrl = "http://mobile.gbis.go.kr/search/getBusRouteStaionList.do?routeName=&regionName=&routeType=&stationId=&osInfoType=M&mode=realTimeMap&routeId="
				+ routeId;
		ArrayList<BaseVo> mBusStopList = new ArrayList<BaseVo>();

		String source = null;

		try {
			source = getStringFromURL(sUrl, "UTF-8", null);
			// The match is literal, including the missing space before class. Any change in that
			// markup leaves the div in place.
			source = source.replace("<div id=\"startBus\"class=\"busline-type02\"></div>", "");
			Source mSource = new Source(source);
			mSource.fullSequentialParse();

			List<Element> liList = mSource.getAllElements("ul");
			// The station links are read from the second ul only. Fewer than two ul elements
			// throw, which ends up as ApiException "1000".
			Element ulElement = liList.get(1);
			List<Element> aList = ulElement.getAllElements("a");

			for (int i = 0; i < aList.size(); i++) {

				Element aElement = aList.get(i);
				try {
					// The href is split on commas after the call prefix is removed. Fields 0, 2, 4
					// and 5 are the id, number, area and name, with single quotes stripped. A link
					// with fewer fields throws, and the inner catch skips it.
					String tmp = aElement.getAttributeValue("href").toString()
							.replace("javascript:detailBusStationInfo(", "");
					String[] tmps = tmp.split(",");

					String stationId = tmps[0].replace("'", "");
					// The order comes from the link index, not from the page. A skipped link
					// therefore leaves a gap, e.g. 1, 2, 4.
					String sequence = (i + 1) + "";
					String stationName = tmps[5].replace("'", "");
					String stationQr = tmps[2].replace("'", "");
					String stationArea = tmps[4].replace("'", "");

					BaseVo mBusStop = new BaseVo();

					mBusStop.setStationId(stationId);
					mBusStop.setStationName(stationName);
					mBusStop.setStationQr(stationQr);
					mBusStop.setStationOrder(sequence);
					mBusStop.setTurnStationId("");
					mBusStop.setSectionId("");
					mBusStop.setStationArea(stationArea);
					mBusStop.setStationTemp("");

					mBusStopList.add(mBusStop);

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

			ArrayList<BaseVo> mBusRealList = new ArrayList<BaseVo>();
			// The position API returns an empty list on failure. Stops are then returned with no
			// buses, and the call does not fail.
			mBusRealList = gyeonggiRouteRealPositionApi(routeId);

			for (BaseVo mBus : mBusStopList) {
				mBus.setRegion("002");
				mBus.setRouteType(routeType);
				for (BaseVo mBusReal : mBusRealList) {
					if (mBus.getStationId().equals(mBusReal.getStationId())) {
						mBus.setDrivingYn("true");
						mBus.setVehicleNumber1(mBusReal.getVehicleNumber1());
						mBus.setRouteCategory1(mBusReal.getRouteCategory1());
						mBus.setIsLast1(mBusReal.getIsLast1());
						// The position API gives no stop flag, arrival time or seat count, so
						// these are cleared for matched stops.
						mBus.setStopFlag1(""); // 정차
						mBus.setArrivalTime1("");
						mBus.setRemainSeatCnt1("");
					}
				}
			}

			if (MainActivity.isInfoOpen) {
				for (BaseVo mBus : mBusStopList) {

					String stationId = mBus.getStationId();
					String stationSubId = TextUtils.isEmpty(mBus.getStationIdSub()) ? "" : mBus.getStationIdSub();

					BaseVo mBusId = MainActivity.dbInfoHelper.getStationIdPk("002", stationId, stationSubId);

					mBus.setStationIdSub(mBusId.getStationIdSub());
					// Unlike the homepage path, the area here is overwritten with the value from
					// the DB.
					mBus.setStationArea(mBusId.getStationArea());
					mBus.setStationType(mBusId.getStationType());
					mBus.setStationTemp(mBusId.getStationTemp());
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new ApiException("1000");
		}
		return mBusStopList;
	}

	/**
	 * 버스위치 조회(포지션) 경기버스
	 *
	 * @param routeId
	 *            노선 ID
	 * @return 버스 위치 목록
	 */
	public static ArrayList<BaseVo> gyeonggiRouteRealPositionApi(String routeId)  {

		String sUrl = "http://openapi.gbis.go.kr/ws/rest/buslocationservice?serviceKey=" + serviceKey+"&routeId="
				+ routeId;

		ArrayList<BaseVo> mBusList = new ArrayList<BaseVo>();
		try {
			int iCnt = 1;
			boolean bStatus = false;
			XmlPullParser xpp = null;
			do {
				try {
					String source = getStringFromURL(sUrl, "UTF-8", null);
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

					parserCreator.setNamespaceAware(true);
					xpp = parserCreator.newPullParser();

					xpp.setInput(new StringReader(source));
					bStatus = false;
				} catch (Exception e) {
					// Only the fetch and setInput are retried, at most twice. A second failure
					// returns the empty list.
					if (iCnt >= 2) {
						return mBusList;
					} else {
						bStatus = true;
						android.os.SystemClock.sleep(500);
						iCnt++;
					}
				}
				AppLog.i(TAG, bStatus + "  iCnt   " + iCnt);

			} while (bStatus == true);

			// xpp is non-null here, because the loop exits only after setInput succeeds.
			int eventType = xpp.getEventType();
			boolean bStart = false;
			String busLocationList_stationSeq = "";
			String busLocationList_stationId = "";
			String busLocationList_lowPlate = "";
			String busLocationList_plateNo = "";
			String busLocationList_endBus = "";
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					// The msgHeader or list element enables text capture, so the result code and
					// the record fields are read.
					case XmlPullParser.START_TAG:
						tagName = xpp.getName();

						if (tagName.equals("msgHeader")) {
							bStart = true;
						} else if (tagName.equals("busLocationList")) {
							bStart = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (bStart) {
							if (tagName.equals("resultCode")) {
								String sRet = xpp.getText();
								AppLog.i(TAG, "resultCode " + sRet);
								// Only result codes "0" and "4" are accepted. Any other code
								// throws, and the catch at the end returns the buses collected so
								// far.
								if (("0").equals(sRet) || ("4").equals(sRet)) {
									bStart = true;
								} else {
									throw new ApiException("1000");
								}
							} else if (tagName.equals("stationSeq")) {// 연번
								busLocationList_stationSeq = xpp.getText();
							} else if (tagName.equals("stationId")) {// stationId
								busLocationList_stationId = xpp.getText();
							} else if (tagName.equals("lowPlate")) {
								busLocationList_lowPlate = xpp.getText();
							}else if (tagName.equals("plateNo")) {
								busLocationList_plateNo = xpp.getText();
							}else if (tagName.equals("endBus")) {
								busLocationList_endBus = xpp.getText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();

						// Each list element makes one entry. The fields are reset afterwards, so a
						// tag missing from the next element yields "" and not the previous value.
						if (tagName.equals("busLocationList")) {
							bStart = false;

							BaseVo mBusReal = new BaseVo();
							mBusReal.setStationOrder(busLocationList_stationSeq);
							mBusReal.setRouteCategory1(busLocationList_lowPlate);
							mBusReal.setStationId(busLocationList_stationId);
							mBusReal.setVehicleNumber1(busLocationList_plateNo);
							mBusReal.setIsLast1(busLocationList_endBus);

							mBusList.add(mBusReal);

							busLocationList_stationSeq = "";
							busLocationList_stationId = "";
							busLocationList_lowPlate = "";
							busLocationList_plateNo = "";
							busLocationList_endBus = "";

						}
						break;
				}

				eventType = xpp.next();
			}
			AppLog.i(TAG, ">>>>>>>>>>>size33333333333> " + mBusList.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return mBusList;
	}


	/**
	 * 버스 도착 예정 정보(경기도 버스)
	 *
	 * @param stationId
	 *            정류장 ID
	 * @return 도착 예정 노선 목록
	 * @throws ApiException
	 */

	public static ArrayList<BaseVo> gyeonggiStationRealAPI(String stationId) throws ApiException, IOException, XmlPullParserException {

		  String sUrl = "http://openapi.gbis.go.kr/ws/rest/busarrivalservice/station?serviceKey="
		  		+ serviceKey+"&stationId=" +stationId;

		ArrayList<BaseVo> mBusStopList = new ArrayList<BaseVo>();
		try {
			int iCnt = 1;
			boolean bStatus = false;
			XmlPullParser xpp = null;
			do {
				try {
					String source = getStringFromURL(sUrl, "UTF-8", null);
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

					parserCreator.setNamespaceAware(true);
					xpp = parserCreator.newPullParser();

					xpp.setInput(new StringReader(source));
					bStatus = false;
				} catch (Exception e) {
					if (iCnt >= 2) {
						// Unlike the position API, a second fetch failure is rethrown to the
						// caller.
						throw e;
					} else {
						iCnt++;
						android.os.SystemClock.sleep(500);
						bStatus = true;
					}
				}
				AppLog.i(TAG, bStatus + "  iCnt   " + iCnt);

			} while (bStatus == true);

			int eventType = xpp.getEventType();
			boolean bStart = false;
			String busArrivalList_lowPlate1 = "";
			String busArrivalList_lowPlate2 = "";
			String busArrivalList_predictTime1 = "";
			String busArrivalList_predictTime2 = "";
			String busArrivalList_routeId = "";
			String busArrivalList_locationNo1 = "";
			String busArrivalList_locationNo2 = "";

			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tagName = xpp.getName();

						if (tagName.equals("msgHeader")) {
							bStart = true;
						} else if (tagName.equals("busArrivalList")) {
							bStart = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (bStart) {
							if (tagName.equals("resultCode")) {
								String sRet = xpp.getText();
								AppLog.i(TAG, "resultCode " + sRet);
								if (("0").equals(sRet) || ("4").equals(sRet)) {
									bStart = true;
								} else {
									// Other codes abort the whole call, because the outer catch
									// rethrows.
									throw new ApiException("1000");
								}
							} else if (tagName.equals("routeId")) {
								busArrivalList_routeId = xpp.getText();
							} else if (tagName.equals("lowPlate1")) {
								busArrivalList_lowPlate1 = xpp.getText();
							} else if (tagName.equals("lowPlate2")) {
								busArrivalList_lowPlate2 = xpp.getText();
							} else if (tagName.equals("predictTime1")) {// predictTime1
								busArrivalList_predictTime1 = xpp.getText();
							} else if (tagName.equals("predictTime2")) {// predictTime2
								busArrivalList_predictTime2 = xpp.getText();
							} else if (tagName.equals("locationNo1")) {// locationNo1
								busArrivalList_locationNo1 = xpp.getText();
							} else if (tagName.equals("locationNo2")) {// locationNo2
								busArrivalList_locationNo2 = xpp.getText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();

						// One entry per arrival element. Only the route id, low-floor flags,
						// predicted times and locations come from the response; every other field
						// starts as "".
						if (tagName.equals("busArrivalList")) {
							bStart = false;

							BaseVo mBus = new BaseVo();
							mBus.setRouteId(busArrivalList_routeId);
							mBus.setRouteIdSub("");
							mBus.setRouteNumber("");
							mBus.setRouteNumberSub("");
							mBus.setRouteClass("");
							mBus.setRouteDirection("");
							mBus.setRouteType("");
							mBus.setRouteCategory1(busArrivalList_lowPlate1);
							mBus.setRouteCategory2(busArrivalList_lowPlate2);
							mBus.setIsLast1("");
							mBus.setIsLast2("");
							mBus.setStopFlag1("");
							mBus.setStopFlag2("");
							mBus.setStationName1("");
							mBus.setStationName2("");
							mBus.setArrivalTime1(busArrivalList_predictTime1);
							mBus.setCurrentPosition1(busArrivalList_locationNo1);
							mBus.setArrivalTime2(busArrivalList_predictTime2);
							mBus.setCurrentPosition2(busArrivalList_locationNo2);
							mBus.setRemainSeatCnt1("");
							mBus.setRemainSeatCnt2("");
							mBus.setRouteTemp("");
							mBus.setRouteDestName("");
							mBus.setStationOrder("");
							mBusStopList.add(mBus);

							busArrivalList_lowPlate1 = "";
							busArrivalList_lowPlate2 = "";
							busArrivalList_predictTime1 = "";
							busArrivalList_predictTime2 = "";
							busArrivalList_routeId = "";
							busArrivalList_locationNo1 = "";
							busArrivalList_locationNo2 = "";
						}
						break;
				}

				eventType = xpp.next();
			}

			// Route number and type are filled from the local DB only while it is open. The lookup
			// result is dereferenced without a check.
			if (MainActivity.isInfoOpen) {
				for (BaseVo mBus : mBusStopList) {
					String routeId = mBus.getRouteId();
					String routeIdSub = mBus.getRouteIdSub();

					BaseVo mBusRoute = MainActivity.dbInfoHelper.getRouteIdPk("002",routeId, routeIdSub);

					mBus.setRegion("002");
					mBus.setRouteNumber(TextUtils.isEmpty(mBusRoute.getRouteNumber()) ? "" : mBusRoute.getRouteNumber());
					// Route type is always "" here, set above, so it is taken from the DB. "99" is
					// used when the DB has none.
					if(TextUtils.isEmpty(mBus.getRouteType())) {
						mBus.setRouteType(TextUtils.isEmpty(mBusRoute.getRouteType()) ? "99" : mBusRoute.getRouteType());
					}
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		AppLog.i(TAG, ">>>>>>>>>>>size1234> " + mBusStopList.size());
		return mBusStopList;
	}

}
