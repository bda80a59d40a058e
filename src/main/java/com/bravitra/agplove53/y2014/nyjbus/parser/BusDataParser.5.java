package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.BusInfoException;
import com.bravitra.agplove53.y2014.nyjbus.model.BusInfo;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import java.io.IOException;
import java.util.ArrayList;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fetches and parses real-time bus arrival data for Gyeonggi stations from the GBIS web endpoints.
public class BusDataParser {
	public static String TAG = "HTMLParser";
	static String serviceKey = "";

	/**
	 * Fetches arrivals for one route at one station from the homepage JSON endpoint. It returns
	 * one BusInfo per entry in result.busStationInfo. After two failed fetches the exception
	 * reaches the caller.
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealOnlyHomepage(
            String _stationId, String _busRouteId)
			throws BusInfoException, IOException, JSONException {
		String sub_url = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchBusStationJson&stationId="
				+ _stationId + "&routeId=" + _busRouteId;

		ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
		try {
			JSONObject jSrcArray = new JSONObject();
			JSONArray data = new JSONArray();
			boolean bTmp = true;
			int iCntup = 1;
			// There are at most two fetches. The first failure sleeps 500 ms and loops; the second
			// rethrows. The worst case is two request times plus 500 ms.
			do {
				try {
					// The Jericho Source is only a pass-through: its text is parsed as JSON.
					Source source = new Source(getStringFromURL(sub_url, "UTF-8", null));
					source.fullSequentialParse();
					jSrcArray = new JSONObject(source.toString());

					data = jSrcArray.getJSONObject("result").getJSONArray(
							"busStationInfo");
					bTmp = false;
				} catch (Exception exa) {
					if (iCntup >= 2)
						throw exa;
					else {
						bTmp = true;
						SystemClock.sleep(500);
						iCntup++;
					}
				}
				AppLog.info(TAG, bTmp + "  iCntup   " + iCntup);
			} while (bTmp);

			// One BusInfo is built per element of busStationInfo, in feed order. An empty array
			// gives an empty list.
			for (int i = 0; i < data.length(); i++) {
				JSONObject jSrc = data.getJSONObject(i);
				if (jSrcArray != null) {
					String routeId = jSrc.getString("ROUTE_ID");
					String routeNumber = jSrc.getString("ROUTE_NM");
					String routeType = jSrc.getString("ROUTE_TP").trim();
					String routeCategory1 = jSrc.getString("LOW_PLATE_1");
					String routeCategory2 = jSrc.getString("LOW_PLATE_2");
					String arrivalTime1 = jSrc
							.getString("PREDICTTRAVEL_TIME_1");
					String arrivalTime2 = jSrc
							.getString("PREDICTTRAVEL_TIME_2");
					String currentPosition1 = jSrc.getString("LOCATION_NO_1");
					String currentPosition2 = jSrc.getString("LOCATION_NO_2");
					// remainSeatCnt and END_BUS are optional: getString throws on an absent key,
					// so they default to "". Every other key is required, and one missing key
					// fails the whole call.
					String remainSeatCnt1 = "";
					try {
						remainSeatCnt1 = jSrc.getString("remainSeatCnt1");
					} catch (Exception ex) {
						remainSeatCnt1 = "";
					}
					String remainSeatCnt2 = "";
					try {
						remainSeatCnt2 = jSrc.getString("remainSeatCnt2");
					} catch (Exception ex) {
						remainSeatCnt2 = "";
					}
					String stationName1 = jSrc.getString("LASTSTATION_NM_1");
					String stationName2 = jSrc.getString("LASTSTATION_NM_2");
					String routeDestName = jSrc.getString("DIRECTION_DESC_1");
					// Both vehicle ID and vehicle number are filled from PLATE_NO_1 and
					// PLATE_NO_2.
					String vehicleId1 = jSrc.getString("PLATE_NO_1");
					String vehicleId2 = jSrc.getString("PLATE_NO_2");
					String vehicleNumber1 = jSrc.getString("PLATE_NO_1");
					String vehicleNumber2 = jSrc.getString("PLATE_NO_2");
					String isLast1 = "";
					try {
						isLast1 = jSrc.getString("END_BUS_1");
					} catch (Exception ex) {
						isLast1 = "";
					}
					String isLast2 = "";
					try {
						isLast2 = jSrc.getString("END_BUS_2");
					} catch (Exception ex) {
						isLast2 = "";
					}

					BusInfo bus = new BusInfo();
					bus.setRouteId(routeId); // 노선 ID
					bus.setRouteIdSub(""); // 노선 ID SUB
					bus.setRouteNumber(routeNumber); // 노선 번호
					bus.setRouteNumberSub(""); // 광역버스번호
					bus.setRouteClass(""); // 노선 구분
					bus.setRouteDirection(""); // 상행, 하행정보
					bus.setRouteType(routeType.trim()); // 노선유형
					bus.setRouteCategory1(routeCategory1); // 기종1
					bus.setRouteCategory2(routeCategory2); // 기종2
					bus.setIsLast1(isLast1); // 막차1
					bus.setIsLast2(isLast2); // 막차2
					bus.setStopFlag1("");
					bus.setStopFlag2("");
					bus.setStationName1(stationName1); // 행선지1
					bus.setStationName2(stationName2); // 행선지2
					bus.setArrivalTime1(arrivalTime1); // 도착예정소요시간1
					bus.setArrivalTime2(arrivalTime2); // 도착예정소요시간2
					bus.setCurrentPosition1(currentPosition1); // 현재위치1
					bus.setCurrentPosition2(currentPosition2); // 현재위치2
					bus.setRemainSeatCnt1(remainSeatCnt1); // 1번차량 잔여석 수
					bus.setRemainSeatCnt2(remainSeatCnt2); // 2번차량 잔여석 수
					bus.setRouteTemp(""); // 종류 plain / hybrid / cng/ lng/ 수소
					bus.setRouteDestName(routeDestName); // 행선지 정류장(회차지정류장명)
					bus.setStationOrder(""); // 출발정규장까지 정류장 수
					bus.setVehicleId1(vehicleId1); // 버스 ID1
					bus.setVehicleId2(vehicleId2); // 버스 ID2
					bus.setVehicleNumber1(vehicleNumber1); // 버스 번호1
					bus.setVehicleNumber2(vehicleNumber2); // 버스 번호2
					bus.setStationOrder("");

					_list.add(bus);
				}
			}
			// 노선 정보 가져오기
			if (MainActivity.isInfoOpen) {
				for (BusInfo _bus : _list) {
					String busRouteId = _bus.getRouteId();
					String busRoutePkId = _bus.getRouteIdSub();

					// busRoutePkId is always "" here, because every row above sets RouteIdSub to
					// "". The lookup therefore always gets an empty PK argument.
					BusInfo bus = MainActivity.dbInfoHelper
							.getRouteIdPk("002", busRouteId, busRoutePkId);
					_bus.setRegion("002");
					// TextUtils.isEmpty is true for null as well as "". Missing stored values
					// become "0" for the interval and "" for the text fields.
					_bus.setWeekInterval(TextUtils
							.isEmpty(bus.getWeekInterval()) ? "0" : bus
							.getWeekInterval()); // 배차시간
					_bus.setStartStation(TextUtils
							.isEmpty(bus.getStartStation()) ? "" : bus
							.getStartStation()); // 시작역
					_bus.setLastStation(TextUtils.isEmpty(bus.getLastStation()) ? ""
							: bus.getLastStation()); // 종점
					_bus.setRouteArea(TextUtils.isEmpty(bus.getRouteArea()) ? ""
							: bus.getRouteArea()); // 지역
					// A feed route type that is empty or not exactly two characters is replaced by
					// the stored one, or by "99" when none is stored. For example, "13" is kept,
					// while "1" or "" takes the stored code.
					if (TextUtils.isEmpty(_bus.getRouteType())
							|| _bus.getRouteType().length() != 2) // 노선유형
						_bus.setRouteType(TextUtils.isEmpty(bus.getRouteType()) ? "99"
								: bus.getRouteType());
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		}

		AppLog.info(TAG, "_list.size() " + _list.size());

		return _list;
	}

	/**
	 * Fetches arrivals for one route at one station from the mobile endpoint. After two failed
	 * tries it falls back to gyeonggiStationRealOnlyMobile_New_Temp, then the homepage parser,
	 * then gyeonggiStationRealOnlyAPI. No checked exceptions are declared; any Throwable leaves
	 * through rethrow$.
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealOnlyMobile(
            String _stationId, String _busRouteId, String return_type) {
		try {
			String sub_url = "http://m.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId="
					+ _busRouteId + "&stationId=" + _stationId;

			ArrayList<BusInfo> _list = new ArrayList<BusInfo>();

			try {
				JSONObject jSrcArray = new JSONObject();
				JSONObject jSrcInfo = new JSONObject();
				JSONObject jSrc1 = null;
				boolean bTmp = true;
				int iCnt = 1;
				// There are at most two fetches, 500 ms apart. Only the second failure switches to
				// the fallbacks.
				do {
					try {

						Source source = new Source(getStringFromURL(sub_url, "UTF-8", null));
						source.fullSequentialParse();
						jSrcArray = new JSONObject(source.toString());

						jSrcInfo = jSrcArray.getJSONObject("busStationArrivalInfo");
						AppLog.info(TAG, "resultCode " + jSrcInfo.getString("resultCode"));
						// A non-zero resultCode becomes an exception, so the catch treats it like
						// a network or parse failure: one retry, then the fallback chain.
						if (!"0".equals(jSrcInfo.getString("resultCode")))
							throw new BusInfoException("1003");
						jSrc1 = jSrcInfo.getJSONObject("arrivalItem");
						bTmp = false;
					} catch (Exception ex) {
						// On the second failure the loop ends and the list comes from the fallback
						// chain. jSrc1 is still null then, so no row is parsed below, but the
						// route-info enrichment further down also runs over the fallback list.
						if (iCnt >= 2) {
							bTmp = false;
							// retries used up: fall back to the other sources in turn
							try {
								_list = gyeonggiStationRealOnlyMobile_New_Temp(_stationId, _busRouteId);
							} catch (Exception ex2) {
								try {
									_list = gyeonggiStationRealOnlyHomepage(_stationId, _busRouteId);
								} catch (Exception ex3) {
									_list = gyeonggiStationRealOnlyAPI(_stationId, _busRouteId, return_type);
								}
							}
						} else {
							iCnt++;
							SystemClock.sleep(500);
							bTmp = true;
						}
					}
					AppLog.info(TAG, bTmp + "  iCnt   " + iCnt);
				} while (bTmp);
				// At most one BusInfo is added, for the single arrivalItem.
				if (jSrc1 != null) {
					String routeId = jSrc1.getString("routeId");
					AppLog.info(TAG, "routeId " + routeId);
					String routeNumber = jSrc1.getString("routeName");
					String routeType = jSrc1.getString("routeTypeCd").trim();
					String vehicleNumber1 = jSrc1.getString("plateNo1");
					String vehicleNumber2 = jSrc1.getString("plateNo2");
					String arrivalTime1 = jSrc1.getString("predictTime1");
					String arrivalTime2 = jSrc1.getString("predictTime2");
					String currentPosition1 = jSrc1.getString("locationNo1");
					String currentPosition2 = jSrc1.getString("locationNo2");
					String stationName1 = jSrc1.getString("stationNm1");
					String stationName2 = jSrc1.getString("stationNm2");
					String vehicleId1 = jSrc1.getString("vehId1");
					String vehicleId2 = jSrc1.getString("vehId2");
					String routeCategory1 = jSrc1.getString("lowPlate1");
					String routeCategory2 = jSrc1.getString("lowPlate2");
					String isLast1 = jSrc1.getString("endBus1");
					String isLast2 = jSrc1.getString("endBus2");
					// These keys are required here, unlike in the homepage parser. A missing key
					// throws after the retry loop, so the outer catch rethrows it and the fallback
					// chain is not tried.
					String remainSeatCnt1 = jSrc1.getString("remainSeatCnt1");
					String remainSeatCnt2 = jSrc1.getString("remainSeatCnt2");


	                BusInfo bus = new BusInfo();
					bus.setRouteId(routeId); // 노선 ID
					bus.setRouteIdSub(""); // 노선 ID PK
					bus.setRouteNumber(routeNumber); // 노선 번호
					bus.setRouteNumberSub(""); // 광역버스번호
					bus.setRouteClass(""); // 노선 구분
					bus.setRouteDirection(""); // 상행, 하행정보
					bus.setRouteType(routeType.trim()); // 노선유형
					bus.setRouteCategory1(routeCategory1);
					bus.setRouteCategory2(routeCategory2);
					bus.setIsLast1(isLast1);
					bus.setIsLast2(isLast2);
					bus.setStopFlag1("");
					bus.setStopFlag2("");
					bus.setStationName1(stationName1);
					bus.setStationName2(stationName2);
					bus.setArrivalTime1(arrivalTime1);
					bus.setArrivalTime2(arrivalTime2);
					bus.setCurrentPosition1(currentPosition1);
					bus.setCurrentPosition2(currentPosition2);
					bus.setRemainSeatCnt1(remainSeatCnt1);
					bus.setRemainSeatCnt2(remainSeatCnt2);
					bus.setRouteTemp(""); // 종류 plain / hybrid / cng/ lng/ 수소
					bus.setRouteDestName(""); // 행선지 정류장(회차지정류장명)
					bus.setStationOrder(""); // 출발정규장까지 정류장 수
					bus.setVehicleId1(vehicleId1); // 버스 ID1
					bus.setVehicleId2(vehicleId2); // 버스 ID2
					bus.setVehicleNumber1(vehicleNumber1); // 버스 번호1
					bus.setVehicleNumber2(vehicleNumber2); // 버스 번호2

					_list.add(bus);
				}

				// 노선 정보 가져오기
				if (MainActivity.isInfoOpen) {
					for (BusInfo _bus : _list) {
						String busRouteId = _bus.getRouteId();
						String busRoutePkId = _bus.getRouteIdSub();

						BusInfo bus = MainActivity.dbInfoHelper
								.getRouteIdPk("002", busRouteId, busRoutePkId);
						_bus.setRegion("002");
						_bus.setWeekInterval(TextUtils
								.isEmpty(bus.getWeekInterval()) ? "0" : bus
								.getWeekInterval()); // 배차시간
						_bus.setStartStation(TextUtils
								.isEmpty(bus.getStartStation()) ? "" : bus
								.getStartStation()); // 시작역
						_bus.setLastStation(TextUtils.isEmpty(bus.getLastStation()) ? ""
								: bus.getLastStation()); // 종점
						_bus.setRouteArea(TextUtils.isEmpty(bus.getRouteArea()) ? ""
								: bus.getRouteArea()); // 지역
						if (TextUtils.isEmpty(_bus.getRouteType())
								|| _bus.getRouteType().length() != 2) // 노선유형
							_bus.setRouteType(TextUtils.isEmpty(bus.getRouteType()) ? "99"
									: bus.getRouteType());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			AppLog.info(TAG, "_list.size() " + _list.size());

			return _list;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Parses the same mobile arrival format from another host, without a fallback. After two
	 * failed fetches the exception reaches the caller. It is also the first fallback of
	 * gyeonggiStationRealOnlyMobile.
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealOnlyMobile_New_Temp(
            String _stationId, String _busRouteId)
			throws BusInfoException, IOException, JSONException {

		String sub_url = "http://mobile.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId="
				+ _busRouteId + "&stationId=" + _stationId;

		ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
		try {
			JSONObject jSrcArray = new JSONObject();
			JSONObject jSrc1 = new JSONObject();
			boolean bTmp = true;
			int iCnt = 1;
			do {
				try {

					Source source = new Source(getStringFromURL(sub_url, "UTF-8", null));
					source.fullSequentialParse();
					jSrcArray = new JSONObject(source.toString());

					jSrc1 = jSrcArray.getJSONObject("busStationArrivalInfo");
					AppLog.info(TAG, "resultCode " + jSrc1.getString("resultCode"));
					// A non-zero resultCode becomes an exception, so it is retried once like a
					// network or parse failure and then reaches the caller.
					if (!"0".equals(jSrc1.getString("resultCode")))
						throw new BusInfoException("1003");
					jSrc1 = jSrc1.getJSONObject("arrivalItem");
					bTmp = false;

				} catch (Exception ex) {
					if (iCnt >= 2)
						throw ex;
					else {
						iCnt++;
						SystemClock.sleep(500);
						bTmp = true;
					}
				}
				AppLog.info(TAG, bTmp + "  iCnt   " + iCnt);
			} while (bTmp);
			// jSrc1 is never null at this point: it starts non-null, and the loop either assigns
			// it or throws.
			if (jSrc1 != null) {
				String routeId = jSrc1.getString("routeId");
				AppLog.info(TAG, "routeId " + routeId);
				String routeNumber = jSrc1.getString("routeName");
				String routeType = jSrc1.getString("routeTypeCd");
				String vehicleNumber1 = jSrc1.getString("plateNo1");
				String vehicleNumber2 = jSrc1.getString("plateNo2");
				String arrivalTime1 = jSrc1.getString("predictTime1");
				String arrivalTime2 = jSrc1.getString("predictTime2");
				String currentPosition1 = jSrc1.getString("locationNo1");
				String currentPosition2 = jSrc1.getString("locationNo2");
				String stationName1 = jSrc1.getString("stationNm1");
				String stationName2 = jSrc1.getString("stationNm2");
				String vehicleId1 = jSrc1.getString("vehId1");
				String vehicleId2 = jSrc1.getString("vehId2");
				String routeCategory1 = jSrc1.getString("lowPlate1");
				String routeCategory2 = jSrc1.getString("lowPlate2");
				String isLast1 = jSrc1.getString("endBus1");
				String isLast2 = jSrc1.getString("endBus2");
				String remainSeatCnt1 = jSrc1.getString("remainSeatCnt1");
				String remainSeatCnt2 = jSrc1.getString("remainSeatCnt2");


                BusInfo bus = new BusInfo();
				bus.setRouteId(routeId); // 노선 ID
				bus.setRouteIdSub(""); // 노선 ID PK
				bus.setRouteNumber(routeNumber); // 노선 번호
				bus.setRouteNumberSub(""); // 광역버스번호
				bus.setRouteClass(""); // 노선 구분
				bus.setRouteDirection(""); // 상행, 하행정보
				bus.setRouteType(routeType.trim()); // 노선유형
				bus.setRouteCategory1(routeCategory1);
				bus.setRouteCategory2(routeCategory2);
				bus.setIsLast1(isLast1);
				bus.setIsLast2(isLast2);
				bus.setStopFlag1("");
				bus.setStopFlag2("");
				bus.setStationName1(stationName1);
				bus.setStationName2(stationName2);
				bus.setArrivalTime1(arrivalTime1);
				bus.setArrivalTime2(arrivalTime2);
				bus.setCurrentPosition1(currentPosition1);
				bus.setCurrentPosition2(currentPosition2);
				bus.setRemainSeatCnt1(remainSeatCnt1);
				bus.setRemainSeatCnt2(remainSeatCnt2);
				bus.setRouteTemp(""); // 종류 plain / hybrid / cng/ lng/ 수소
				bus.setRouteDestName(""); // 행선지 정류장(회차지정류장명)
				bus.setStationOrder(""); // 출발정규장까지 정류장 수
				bus.setVehicleId1(vehicleId1); // 버스 ID1
				bus.setVehicleId2(vehicleId2); // 버스 ID2
				bus.setVehicleNumber1(vehicleNumber1); // 버스 번호1
				bus.setVehicleNumber2(vehicleNumber2); // 버스 번호2

				_list.add(bus);
			}

			// 노선 정보 가져오기
			if (MainActivity.isInfoOpen) {
				for (BusInfo _bus : _list) {
					String busRouteId = _bus.getRouteId();
					String busRoutePkId = _bus.getRouteIdSub();

					BusInfo bus = MainActivity.dbInfoHelper
							.getRouteIdPk("002", busRouteId, busRoutePkId);
					_bus.setRegion("002");
					_bus.setWeekInterval(TextUtils
							.isEmpty(bus.getWeekInterval()) ? "0" : bus
							.getWeekInterval()); // 배차시간
					_bus.setStartStation(TextUtils
							.isEmpty(bus.getStartStation()) ? "" : bus
							.getStartStation()); // 시작역
					_bus.setLastStation(TextUtils.isEmpty(bus.getLastStation()) ? ""
							: bus.getLastStation()); // 종점
					_bus.setRouteArea(TextUtils.isEmpty(bus.getRouteArea()) ? ""
							: bus.getRouteArea()); // 지역
					if (TextUtils.isEmpty(_bus.getRouteType())
							|| _bus.getRouteType().length() != 2) // 노선유형
						_bus.setRouteType(TextUtils.isEmpty(bus.getRouteType()) ? "99"
								: bus.getRouteType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return _list;
	}

}
