package com.bravitra.agplove53.y2014.nyjbus.parser;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.BusException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.util.Comparators;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers that fetch Seoul bus real-time data and turn it into BaseVo lists. Station
 * lookups try the REST API first and then the mobile page. Route lookups try the mobile page first
 * and then the homepage.
 */
public class BusDataParser {

	public static String TAG = "HTMLParser";
	static String serviceKey = "";

	/**
	 * 노선의 실시간 운행정보를 모바일 페이지에서 조회한다. 조회가 계속 실패하면 홈페이지를 파싱하여 조회한다.
	 * 
	 */

	public static ArrayList<BaseVo> seoulRouteRealShuttleMobile(String routeId, String routeType)
			throws BusException, JSONException {
		String url = "http://m.bus.go.kr/mBus/bus/getRttpRouteAndPos.bms?stRttp=2&busRouteId=" + routeId;
		String encoding = "EUC-KR";
		ArrayList<BaseVo> vos = new ArrayList<BaseVo>();

		try {
			Source html = null;
			JSONObject reader = null;
			JSONArray resultList = new JSONArray();

			// 0.5초 기다렸다 다시 시도한다.
			int iCnt = 1;
			boolean flag = false;
			// Up to four attempts, with 0.5 s sleeps on the calling thread between them. That is
			// at most 1.5 s of waiting before the homepage fallback. flag is true only after a
			// failed attempt that can still be retried.
			do {

				try {
					html = new Source(getStringFromURL(url, encoding, null));
					html.fullSequentialParse();
					String xmlString = html.toString();
					reader = new JSONObject(xmlString);
					resultList = reader.getJSONArray("resultList");
					flag = false;
				} catch (Exception e) {
					// 네 번째 시도도 실패하면 홈페이지에서 실시간정보를 조회한다.
					if (iCnt >= 4) {
						try {
							return seoulRouteRealShuttleHomepage(routeId, routeType);
						} catch (Exception e1) {
							// If the homepage fallback also fails, the exception carries the
							// mobile-page error message, not the fallback's.
							throw new BusException(e.getMessage());
						}
					} else {
						SystemClock.sleep(500L);
						flag = true;
						iCnt++;
					}
				}

				AppLog.info(TAG, flag + "  iCnt   " + iCnt);
			} while (flag);

			// getString throws when a key is missing. A single incomplete element aborts the whole
			// list, and the exception is rethrown unchanged at the end.
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject object = resultList.getJSONObject(i);
				String station = object.getString("station");
				String seq = object.getString("seq");
				String stationNm = object.getString("stationNm");
				String stationNo = object.getString("stationNo");
				String trnstnid = object.getString("trnstnid");
				String existYn = object.getString("existYn");

				BaseVo vo = new BaseVo();
				// Region "001" and route type "2" are fixed for every entry from this page.
				vo.setRegion("001");
				vo.setStationId(station);
				vo.setStationName(stationNm);
				vo.setStationQr(stationNo);
				vo.setStationOrder(seq);
				vo.setTurnStationId(trnstnid);
				vo.setRouteType("2");
				// Only "Y" marks a bus as present. For those entries the vehicle and arrival
				// fields are set to empty strings rather than left unset.
				if ("Y".equals(existYn)) {
					vo.setDrivingYn("true");
					vo.setVehicleNumber1("");
					vo.setRouteCategory1("");
					vo.setIsLast1("");
					vo.setStopFlag1("");
					vo.setArrivalTime1("");
				}

				vos.add(vo);
			}

			// 추가 정보를 보여줄 경우 정류장 정보를 DB에서 가져온다.
			if (MainActivity.isInfoOpen) {
				// This runs one DB lookup per station, and only while the extra-info panel is
				// open.
				for (BaseVo v : vos) {
					String stationId = v.getStationId();
					// A null or empty sub-id is passed to the DB lookup as "".
					String stationIdSub = TextUtils.isEmpty(v.getStationIdSub()) ? "" : v.getStationIdSub();
					BaseVo stationIdPk = MainActivity.dbInfoHelper.getStationIdPk("001", stationId, stationIdSub);
					v.setStationIdSub(stationIdPk.getStationIdSub());
					v.setStationArea(stationIdPk.getStationArea());
					v.setStationType(stationIdPk.getStationType());
					v.setStationTemp(stationIdPk.getStationTemp());
				}

			}

			return vos;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 정류장 실시간
	 * 
	 * @param stationId
	 * @return
	 * @throws BusException
	 */
	public static ArrayList<BaseVo> seoulStationRealApi(String stationId) throws BusException {

		String url = "http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid?ServiceKey=" + serviceKey + "&arsId="
				+ stationId;
		String encoding = "UTF-8";
		ArrayList<BaseVo> vos = new ArrayList<BaseVo>();

		try {
			XmlPullParser myParser = null;
			int iCnt = 1;
			boolean flag = false;
			// This allows two attempts 0.5 s apart. If the second one also fails, the mobile page
			// is used instead.
			do {

				try {
					String html = getStringFromURL(url, encoding, null);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					myParser = factory.newPullParser();
					myParser.setInput(new StringReader(html));
					flag = false;
				} catch (Exception e) {
					// 두 번째 시도도 실패하면 모바일홈페이지에서 실시간정보 조회
					if (iCnt >= 2) {
						try {
							return seoulStationRealMobile(stationId);
						} catch (Exception e1) {
							e1.printStackTrace();
							throw new BusException(e.getMessage());
						}
					} else {
						iCnt++;
						SystemClock.sleep(500L);
						flag = true;
					}
				}

				AppLog.info(TAG, flag + "  iCnt   " + iCnt);
			} while (flag);

			int parserEvent = myParser.getEventType();
			String tag = "";
			boolean inItem = false;
			String routeId = "";
			String routeNumber = "";
			String routeType = "";
			String stationOrder = "";
			String routeCategory1 = "";
			String routeCategory2 = "";
			String isLast1 = "";
			String isLast2 = "";
			String stopFlag1 = "";
			String stopFlag2 = "";
			String arrivalTime1 = "";
			String arrivalTime2 = "";
			String sectOrd1 = "";
			String sectOrd2 = "";
			String stationName1 = "";
			String stationName2 = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				// tag keeps the name of the last element seen, so each TEXT event is stored under
				// that element's field.
				case XmlPullParser.START_TAG:
					tag = myParser.getName();
					if (tag.equals("msgHeader")) {
						inItem = true;
					}
					if (tag.equals("itemList")) {
						inItem = true;
					}
					break;
				case XmlPullParser.TEXT:
					if (inItem) {
						switch (tag) {
						case "headerCd":
							// 정상 응답이 아니면 모바일홈페이지에서 조회한다.
							if (!"0".equals(myParser.getText())) {
								try {
									return seoulStationRealMobile(stationId);
								} catch (Exception e) {
									AppLog.info(TAG, "resultCode " + e.getMessage());
									throw new BusException(e.getMessage());
								}
							}

							break;
						case "busRouteId":
							routeId = myParser.getText();
							break;
						case "rtNm":
							routeNumber = myParser.getText();
							break;
						case "routeType":
							routeType = myParser.getText();
							break;
						case "staOrd":
							// Order values are trimmed because they are later passed to
							// Integer.parseInt.
							stationOrder = myParser.getText().trim();
							break;
						case "busType1":
							routeCategory1 = myParser.getText();
							break;
						case "busType2":
							routeCategory2 = myParser.getText();
							break;
						case "traTime1":
							arrivalTime1 = myParser.getText();
							break;
						case "isLast1":
							isLast1 = myParser.getText();
							break;
						case "isLast2":
							isLast2 = myParser.getText();
							break;
						case "isArrive1":
							stopFlag1 = myParser.getText();
							break;
						case "isArrive2":
							stopFlag2 = myParser.getText();
							break;
						case "traTime2":
							arrivalTime2 = myParser.getText();
							break;
						case "sectOrd1":
							sectOrd1 = myParser.getText().trim();
							break;
						case "sectOrd2":
							sectOrd2 = myParser.getText().trim();
							break;
						case "stationNm1":
							stationName1 = myParser.getText();
							break;
						case "stationNm2":
							stationName2 = myParser.getText();
							break;
						default:
							break;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tag = myParser.getName();

					// Each closing itemList finishes one arrival entry. A remaining-stations count
					// is derived for each of the two buses, e.g. staOrd 15 with sectOrd1 12 gives
					// "3".
					if (tag.equals("itemList")) {
						// Despite its name, infoSectOrd1 holds the parsed staOrd. Empty or
						// negative values become 0. A non-numeric value makes parseInt throw,
						// which ends the whole call as "1001".
						int infoSectOrd1;
						if (TextUtils.isEmpty(stationOrder)) {
							infoSectOrd1 = 0;
						} else if (Integer.parseInt(stationOrder) < 0) {
							infoSectOrd1 = 0;
						} else {
							infoSectOrd1 = Integer.parseInt(stationOrder);
						}

						int infoStaOrd1;
						if (TextUtils.isEmpty(sectOrd1)) {
							infoStaOrd1 = 0;
						} else if (Integer.parseInt(sectOrd1) < 0) {
							infoStaOrd1 = 0;
						} else {
							infoStaOrd1 = Integer.parseInt(sectOrd1);
						}

						int infoStaOrd2;
						if (TextUtils.isEmpty(sectOrd2)) {
							infoStaOrd2 = 0;
						} else if (Integer.parseInt(sectOrd2) < 0) {
							infoStaOrd2 = 0;
						} else {
							infoStaOrd2 = Integer.parseInt(sectOrd2);
						}

						// When sectOrd is missing, zero or negative, it takes the staOrd value, so
						// the count comes out as "0" rather than the full staOrd.
						if (infoStaOrd1 == 0) {
							infoStaOrd1 = infoSectOrd1;
						}
						String numberOfRemainingStations1 = String.valueOf(infoSectOrd1 - infoStaOrd1);
						if (infoStaOrd2 == 0) {
							infoStaOrd2 = infoSectOrd1;
						}
						String numberOfRemainingStations2 = String.valueOf(infoSectOrd1 - infoStaOrd2);
						BaseVo vo = new BaseVo();

						vo.setRouteId(routeId);
						vo.setRouteIdSub("");
						vo.setRouteNumber(routeNumber);
						vo.setRouteNumberSub("");
						vo.setRouteClass("");
						vo.setRouteDirection("");
						vo.setRouteType(routeType);
						vo.setRouteCategory1(routeCategory1);
						vo.setRouteCategory2(routeCategory2);
						vo.setIsLast1(isLast1);
						vo.setIsLast2(isLast2);
						vo.setStopFlag1(stopFlag1);
						vo.setStopFlag2(stopFlag2);
						vo.setStationName1(stationName1);
						vo.setStationName2(stationName2);
						vo.setArrivalTime1(arrivalTime1);
						vo.setCurrentPosition1(numberOfRemainingStations1);
						vo.setArrivalTime2(arrivalTime2);
						vo.setCurrentPosition2(numberOfRemainingStations2);
						vo.setRemainSeatCnt1("");
						vo.setRemainSeatCnt2("");
						vo.setRouteTemp("");
						vo.setRouteDestName("");
						vo.setStationOrder(stationOrder);
						vos.add(vo);

						// Reset every field so values from this item cannot carry into the next
						// one. inItem goes false so text is ignored until the next itemList opens.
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
						stopFlag1 = "";
						stopFlag2 = "";
						stationName1 = "";
						stationName2 = "";
						inItem = false;
					}
					break;
				default:
					break;
				}
				parserEvent = myParser.next();
			}

			// DB route data fills in the blanks. A missing week interval becomes "0", and a route
			// type still empty after the lookup becomes "9".
			if (MainActivity.isInfoOpen) {
				// 해당 노선아이디의 노선정보를 조회
				for (BaseVo v : vos) {
					String routeIdValue = v.getRouteId();
					String routeIdSub = v.getRouteIdSub();
					BaseVo routeIdPk = MainActivity.dbInfoHelper.getRouteIdPk("001", routeIdValue, routeIdSub);
					v.setRegion("001");
					v.setWeekInterval(TextUtils.isEmpty(routeIdPk.getWeekInterval()) ? "0" : routeIdPk.getWeekInterval());
					v.setStartStation(TextUtils.isEmpty(routeIdPk.getStartStation()) ? "" : routeIdPk.getStartStation());
					v.setLastStation(TextUtils.isEmpty(routeIdPk.getLastStation()) ? "" : routeIdPk.getLastStation());
					v.setRouteArea(TextUtils.isEmpty(routeIdPk.getRouteArea()) ? "" : routeIdPk.getRouteArea());
					if (TextUtils.isEmpty(v.getRouteType())) {
						v.setRouteType(TextUtils.isEmpty(routeIdPk.getRouteType()) ? "9" : routeIdPk.getRouteType());
					}
				}
			}
			// Sorting happens after the DB fill, so route types filled from the DB take part in
			// the ordering.
			Collections.sort(vos, new Comparators.RouteTypeAscComparator());
		} catch (Exception e) {
			// Every failure is replaced here with code "1001", including a BusException from the
			// mobile fallback. The fallback's own message never reaches the caller.
			throw new BusException("1001");
		}
		AppLog.info(TAG, ">>>>>>>>>>>size> " + vos.size());
		return (ArrayList<BaseVo>) vos;

	}

	/**
	 * 정류장 실시간 정보를 모바일 페이지에서 조회한다.
	 * 
	 * @param stationId
	 * @return
	 * @throws BusException
	 */
	public static ArrayList<BaseVo> seoulStationRealMobile(String stationId) throws BusException {

		String url = "http://m.bus.go.kr/mBus/bus/getStationByUid.bms?arsId=" + stationId;
		String encoding = "EUC-KR";
		Source html = null;
		ArrayList<BaseVo> vos = new ArrayList<BaseVo>();

		try {
			JSONObject jsonObject = null;
			JSONArray resultList = new JSONArray();

			// 0.5초 기다렸다 다시 시도한다.
			int iCnt = 1;
			boolean flag = false;
			// Up to three attempts, 0.5 s apart. This is the last step of the station chain, so a
			// third failure throws "1001" with no further fallback.
			do {

				try {
					html = new Source(getStringFromURL(url, encoding, null));
					html.fullSequentialParse();
					String xmlString = html.toString();
					jsonObject = new JSONObject(xmlString);
					resultList = jsonObject.getJSONArray("resultList");
					flag = false;
				} catch (Exception e) {
					// 세 번째 시도도 실패하면 오류를 던진다.
					if (iCnt >= 3) {
						// This is thrown inside the outer try and rewrapped there with the same
						// code.
						throw new BusException("1001");
					} else {
						iCnt++;
						SystemClock.sleep(500L);
						flag = true;
					}
				}

				AppLog.info(TAG, flag + "  iCnt   " + iCnt);
			} while (flag);

			for (int i = 0; i < resultList.length(); i++) {
				JSONObject object = resultList.getJSONObject(i);

				if (jsonObject != null) {
					String isLast1 = object.getString("isLast1");
					String busType2 = object.getString("busType2");
					String busRouteId = object.getString("busRouteId");
					String stationNm1 = "";
					// The station names are optional and stay "" when absent. Every other key is
					// required.
					try {
						stationNm1 = object.getString("stationNm1");
					} catch (Exception e) {
					}
					String busType1 = object.getString("busType1");
					String sectOrd1 = object.getString("sectOrd1");
					String traTime1 = object.getString("traTime1");
					String traTime2 = object.getString("traTime2");
					String rtNm = object.getString("rtNm");
					String isLast2 = object.getString("isLast2");
					String stationNm2 = "";
					try {
						stationNm2 = object.getString("stationNm2");
					} catch (Exception e) {
					}
					String isArrive1 = object.getString("isArrive1");
					String routeType = object.getString("routeType");
					String staOrd = object.getString("staOrd");
					String sectOrd2 = object.getString("sectOrd2");
					String isArrive2 = object.getString("isArrive2");

					// This uses the same remaining-stations rule as the API parse: staOrd minus
					// sectOrd. A missing or non-positive sectOrd gives "0".
					int infoSectOrd1;
					if (TextUtils.isEmpty(staOrd)) {
						infoSectOrd1 = 0;
					} else if (Integer.parseInt(staOrd) < 0) {
						infoSectOrd1 = 0;
					} else {
						infoSectOrd1 = Integer.parseInt(staOrd);
					}

					int infoStaOrd1;
					if (TextUtils.isEmpty(sectOrd1)) {
						infoStaOrd1 = 0;
					} else if (Integer.parseInt(sectOrd1) < 0) {
						infoStaOrd1 = 0;
					} else {
						infoStaOrd1 = Integer.parseInt(sectOrd1);
					}

					int infoStaOrd2;
					if (TextUtils.isEmpty(sectOrd2)) {
						infoStaOrd2 = 0;
					} else if (Integer.parseInt(sectOrd2) < 0) {
						infoStaOrd2 = 0;
					} else {
						infoStaOrd2 = Integer.parseInt(sectOrd2);
					}

					if (infoStaOrd1 == 0) {
						infoStaOrd1 = infoSectOrd1;
					}
					String numberOfRemainingStations1 = String.valueOf(infoSectOrd1 - infoStaOrd1);
					if (infoStaOrd2 == 0) {
						infoStaOrd2 = infoSectOrd1;
					}
					String numberOfRemainingStations2 = String.valueOf(infoSectOrd1 - infoStaOrd2);

					BaseVo vo = new BaseVo();

					vo.setRouteId(busRouteId);
					vo.setRouteIdSub("");
					vo.setRouteNumber(rtNm);
					vo.setRouteNumberSub("");
					vo.setRouteClass("");
					vo.setRouteDirection("");
					vo.setRouteType(routeType);
					vo.setRouteCategory1(busType1);
					vo.setRouteCategory2(busType2);
					vo.setIsLast1(isLast1);
					vo.setIsLast2(isLast2);
					vo.setStopFlag1(isArrive1);
					vo.setStopFlag2(isArrive2);
					vo.setStationName1(stationNm1);
					vo.setStationName2(stationNm2);
					vo.setArrivalTime1(traTime1);
					vo.setArrivalTime2(traTime2);
					vo.setCurrentPosition1(numberOfRemainingStations1);
					vo.setCurrentPosition2(numberOfRemainingStations2);
					vo.setRemainSeatCnt1("");
					vo.setRemainSeatCnt2("");
					vo.setRouteTemp("");
					vo.setRouteDestName("");
					vo.setStationOrder(staOrd);
					vos.add(vo);
				}
			}

			// 추가 정보를 보여줄 경우 노선정보를 DB에서 가져온다.
			if (MainActivity.isInfoOpen) {
				// 해당 노선아이디의 노선정보를 조회
				for (BaseVo v : vos) {
					String routeId = v.getRouteId();
					String routeIdSub = v.getRouteIdSub();
					BaseVo routeIdPk = MainActivity.dbInfoHelper.getRouteIdPk("001", routeId, routeIdSub);
					v.setRegion("001");
					v.setWeekInterval(TextUtils.isEmpty(routeIdPk.getWeekInterval()) ? "0" : routeIdPk
							.getWeekInterval());
					v.setStartStation(TextUtils.isEmpty(routeIdPk.getStartStation()) ? "" : routeIdPk
							.getStartStation());
					v.setLastStation(TextUtils.isEmpty(routeIdPk.getLastStation()) ? "" : routeIdPk.getLastStation());
					v.setRouteArea(TextUtils.isEmpty(routeIdPk.getRouteArea()) ? "" : routeIdPk.getRouteArea());
					if (TextUtils.isEmpty(v.getRouteType())) {
						v.setRouteType(TextUtils.isEmpty(routeIdPk.getRouteType()) ? "9" : routeIdPk.getRouteType());
					}
				}
			}
			Collections.sort(vos, new Comparators.RouteTypeAscComparator());

			return (ArrayList<BaseVo>) vos;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusException("1001");
		}
	}

}
