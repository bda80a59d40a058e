package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusDataParser {

	public static String TAG = "HTMLParser";
	static String serviceKey = "";
	/**
	 * 	웹사이트에서 버스 정보 파싱해서 가져오기
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealHomepage(String stationId) throws ApiException, IOException, JSONException {

		String strUrl = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchBusStationJson"
        		+ "&stationId=" + stationId;

		ArrayList<BaseVo> busInfoList = new ArrayList<BaseVo>();
		
		try {
			JSONObject busInfos = new JSONObject();
			JSONArray busInfoArray = new JSONArray();
			
			// Counts attempts; the loop makes at most two, 500 ms apart.
			int iCntup = 1;
	        while (true) {
	        	boolean chkWhile = false;
	        	try {
	        		
					Source source = new Source(getStringFromURL(strUrl, "UTF-8", null));
					source.fullSequentialParse();
	
					busInfos = new JSONObject(source.toString());
			        busInfoArray = busInfos.getJSONObject("result").getJSONArray("busStationInfo");
					
	        	} catch (Exception e) {
	        		// The second failure is rethrown, so the caller sees why the load failed.
	        		if (iCntup >= 2) {
	        			throw e;
	        		} else {
	        			chkWhile = true;
		        		iCntup++;
		        		SystemClock.sleep(500);
	        		}
				}
	 
				AppLog.info(TAG, chkWhile + "  iCntup   " + iCntup);
				
				if (!chkWhile) {
					break;
				}
			} 
	        
	        for (int i=0; i<busInfoArray.length(); i++) {
	        	JSONObject busInfo = busInfoArray.getJSONObject(i);
	        	if (busInfos != null) {

	        		String routeId = busInfo.getString("ROUTE_ID");
	        		String routeNumber = busInfo.getString("ROUTE_NM");
	        		String routeType = busInfo.getString("ROUTE_TP").trim();
	
	        		String routeCategory1 = busInfo.getString("LOW_PLATE_1");
	        		String routeCategory2 = busInfo.getString("LOW_PLATE_2");
	        		
	        		String arrivalTime1 = busInfo.getString("PREDICTTRAVEL_TIME_1");
	        		String arrivalTime2 = busInfo.getString("PREDICTTRAVEL_TIME_2");
	        		
	        		String currentPosition1 = busInfo.getString("LOCATION_NO_1");
	        		String currentPosition2 = busInfo.getString("LOCATION_NO_2");
	        		
	        		String remainSeatCnt1; 
	        		// These seat-count keys may be absent here; a missing one becomes "".
	        		try {
	        			remainSeatCnt1 = busInfo.getString("remainSeatCnt1");
	        		} catch (Exception e) {
	        			remainSeatCnt1 = "";
	        		}
	        		
	        		String remainSeatCnt2;
	        		try {
	        			remainSeatCnt2 = busInfo.getString("remainSeatCnt2");
	        		} catch (Exception e) {
	        			remainSeatCnt2 = "";
	        		}
	        		
	        		String stationNm1 = busInfo.getString("LASTSTATION_NM_1");
	        		String stationNm2 = busInfo.getString("LASTSTATION_NM_2");
	        		
	        		String routeDestName = busInfo.getString("DIRECTION_DESC_1");
	        		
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
	        		vo.setIsLast1("");
	        		vo.setIsLast2("");
	        		vo.setStopFlag1("");
	        		vo.setStopFlag2("");
	        		vo.setStationName1(stationNm1);
	        		vo.setStationName2(stationNm2);
	        		vo.setArrivalTime1(arrivalTime1);
	        		vo.setCurrentPosition1(currentPosition1);
	        		vo.setArrivalTime2(arrivalTime2);
	        		vo.setCurrentPosition2(currentPosition2);
	        		vo.setRemainSeatCnt1(remainSeatCnt1);
	        		vo.setRemainSeatCnt2(remainSeatCnt2);
	        		vo.setRouteTemp("");
	        		vo.setRouteDestName(routeDestName);
	        		vo.setStationOrder("");
	        		
	        		busInfoList.add(vo);
	        	}
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return busInfoList;
	}

	/**
	 * 	웹사이트에서 버스 정보 파싱해서 가져오기
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealMobile(String stationId, String stationName) {

		String strUrl = "http://mobile.gbis.go.kr/search/getBusStationArrival.do?"
        		+ "osInfoType=M&stationId=" + stationId;
		
		String strUrlVia = "http://mobile.gbis.go.kr/search/StationArrivalViaList.do?"
        		+ "districtCd=&mobileNo=&mobileNoSi=&regionName=&stationName=&x=&y=&search=&osInfoType=M&stationId=" + stationId;

		ArrayList<BaseVo> busInfoList = new ArrayList<BaseVo>();
		
		try {
			JSONObject busInfos = new JSONObject();
			JSONArray busInfoArray = new JSONArray();
			
			int iCntup = 1;
	        while (true) {
	        	boolean chkWhile = false;
	        	try {
	        		
					Source source = new Source(getStringFromURL(strUrl, "UTF-8", null));
					source.fullSequentialParse();
	
					busInfos = new JSONObject(source.toString());
			        busInfoArray = busInfos.getJSONObject("busStationArrivalInfo").getJSONArray("arrivalList");
					
	        	} catch (Exception e) {
	        		// After the second failed attempt, other sources are tried in turn. A list
	        		// returned by gyeonggiStationRealMobile_New_temp goes back to the caller at
	        		// once, without the via merge, the info lookup and the sort below.
	        		if (iCntup >= 2) {
	        			// 재시도 실패 시 다른 소스에서 가져오기
	        			try {
	        				return gyeonggiStationRealMobile_New_temp(stationId);
	        			} catch (Exception e2) {
	        				try {
	        					// If this or the API call succeeds, chkWhile stays false, so the
	        					// loop ends. busInfoArray is still the empty array from the start,
	        					// so the arrival loop adds nothing and the fallback list is kept.
	        					busInfoList = gyeonggiStationRealHomepage(stationId);
	        				} catch (Exception e3) {
	        					try {
	        						busInfoList = gyeonggiStationRealAPI(stationId);
	        					} catch (Exception e4) {
	        					}
	        				}
	        			}
	        		} else {
	        			chkWhile = true;
		        		iCntup++;
		        		SystemClock.sleep(500);
	        		}
				}
	 
				AppLog.info(TAG, chkWhile + "  iCntup   " + iCntup);
				
				if (!chkWhile) {
					break;
				}
			} 
	        
	        for (int i=0; i<busInfoArray.length(); i++) {
	        	JSONObject busInfo = busInfoArray.getJSONObject(i);
	        	if (busInfos != null) {

	        		String routeId 			= busInfo.getString("routeId");
	        		String routeNumber 		= busInfo.getString("routeName");
	        		String routeType 		= busInfo.getString("routeTypeCd").trim();

	        		String routeCategory1 	= busInfo.getString("lowPlate1");
	        		String routeCategory2 	= busInfo.getString("lowPlate2");
	        		
	        		String arrivalTime1 	= busInfo.getString("predictTime1");
	        		String arrivalTime2 	= busInfo.getString("predictTime2");
	        		
	        		String currentPosition1 = busInfo.getString("locationNo1");
	        		String currentPosition2 = busInfo.getString("locationNo2");
	        		
	        		// Unlike the homepage source, these seat keys are required here. A missing key
	        		// throws, ends the arrival loop, and keeps only the routes added so far, since
	        		// the catch below only logs.
	        		String remainSeatCnt1 	= busInfo.getString("remainSeatCnt1");
	        		String remainSeatCnt2	= busInfo.getString("remainSeatCnt2");
	        		
	        		String stationNm1 		= busInfo.getString("stationNm1");
	        		String stationNm2 		= busInfo.getString("stationNm2");
	        		
	        		String routeDestName 	= busInfo.getString("routeDestName");
	        		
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
	        		vo.setIsLast1("");
	        		vo.setIsLast2("");
	        		vo.setStopFlag1("");
	        		vo.setStopFlag2("");
	        		vo.setStationName1(stationNm1);
	        		vo.setStationName2(stationNm2);
	        		vo.setArrivalTime1(arrivalTime1);
	        		vo.setArrivalTime2(arrivalTime2);
	        		vo.setCurrentPosition1(currentPosition1);
	        		vo.setCurrentPosition2(currentPosition2);
	        		vo.setRemainSeatCnt1(remainSeatCnt1);
	        		vo.setRemainSeatCnt2(remainSeatCnt2);
	        		vo.setRouteTemp("");
	        		vo.setRouteDestName(routeDestName);
	        		vo.setStationOrder("");
	        		
	        		busInfoList.add(vo);
	        	}
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			AppLog.info(TAG, "경유 정보 가져오기 실행 시작");
			
			try {
				// 경유노선
				List<Element> eleElements = new ArrayList<Element>();
				
				int iCntup = 1;
				while (true) {
					boolean chkWhile = false;
					try {
						Source source = new Source(getStringFromURL(strUrlVia, "UTF-8", null));
						source.fullSequentialParse();
						
						eleElements = source.getAllElementsByClass("favinfor-list01");
						
					} catch (Exception e) {
						if (iCntup >= 2) {
							e.printStackTrace();
						} else {
							chkWhile = true;
							iCntup++;
							SystemClock.sleep(500);
						}
					}
					
					AppLog.info(TAG, chkWhile + "  iCntVia   " + iCntup);
					// Only the first failure retries. After the second failure eleElements is
					// still empty, so the pass adds nothing and the loop ends at the break below.
					if (chkWhile) {
						continue;
					}
					
					AppLog.info(TAG, " _listVia " + eleElements.size());

					for (int cnt = 0; cnt < eleElements.size(); cnt++ ) {
						List<Element> eleElementList = (eleElements.get(cnt)).getAllElements("a");
						// The href holds the call's arguments in single quotes. Once the call
						// prefix is removed, splitting on "','" leaves route id at index 0, route
						// number at 1 and route type at 3. An href with fewer than four parts
						// throws, which ends this whole pass; entries already added stay in the
						// list.
						String strSaveFunction = (eleElementList.get(0)).getAttributeValue("href").toString()
								.replace("javascript:detailBusStaionArrivalInfo('", "");
						String busArr[] = strSaveFunction.split("','");
						
						String routeId = 		(TextUtils.isEmpty(busArr[0]) ? "" : busArr[0].trim());
						String routeNumber = 	(TextUtils.isEmpty(busArr[1]) ? "" : busArr[1].trim());
						String routeType = 		(TextUtils.isEmpty(busArr[3]) ? "99" : busArr[3].trim());

						// Routes already listed with arrival data are skipped, so each route id
						// appears once. Via-only routes are added with empty arrival fields.
						boolean chkContains = true;
						for (BaseVo vo : busInfoList) {
							if (routeId.equals(vo.getRouteId())) {
								chkContains = false;
								break;
							}
						}
						
						if (chkContains) {
							
							BaseVo vo = new BaseVo();
							
							vo.setRouteId(routeId);
							vo.setRouteIdSub("");
							vo.setRouteNumber(routeNumber);
							vo.setRouteNumberSub("");
							vo.setRouteClass("");
							vo.setRouteDirection("");
							vo.setRouteType(routeType);
							vo.setRouteCategory1("");
							vo.setRouteCategory2("");
							vo.setIsLast1("");
							vo.setIsLast2("");
							vo.setStopFlag1("");
							vo.setStopFlag2("");
							vo.setStationName1("");
							vo.setStationName2("");
							vo.setArrivalTime1("");
							vo.setCurrentPosition1("");
							vo.setArrivalTime2("");
							vo.setCurrentPosition2("");
							vo.setRemainSeatCnt1("");
							vo.setRemainSeatCnt2("");
							vo.setRouteTemp("");
							vo.setRouteDestName("");
							vo.setStationOrder("");
							
							busInfoList.add(vo);
						}

					}
					
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Region "002" and the stored interval, terminals and area are set only while info is
			// open; blanks become "0" or "".
			if (MainActivity.isInfoOpen) {
				for (BaseVo infoVo : busInfoList) {
					String routeId 				= infoVo.getRouteId();
					String routeIdSub 			= infoVo.getRouteIdSub();

					BaseVo vo = MainActivity.dbInfoHelper.getRouteIdPk("002", routeId, routeIdSub);
					
					infoVo.setRegion("002");
					infoVo.setWeekInterval(TextUtils.isEmpty(vo.getWeekInterval()) ? "0" : vo.getWeekInterval());
					infoVo.setStartStation(TextUtils.isEmpty(vo.getStartStation()) ? "" : vo.getStartStation());
					infoVo.setLastStation(TextUtils.isEmpty(vo.getLastStation()) ? "" : vo.getLastStation());
					infoVo.setRouteArea(TextUtils.isEmpty(vo.getRouteArea()) ? "" : vo.getRouteArea());
					// A route type that is empty or not exactly two characters is replaced by the
					// stored one, or "99" when none is stored.
					if (TextUtils.isEmpty(infoVo.getRouteType()) || infoVo.getRouteType().length() != 2) {
						infoVo.setRouteType(TextUtils.isEmpty(vo.getRouteType()) ? "99" : vo.getRouteType());
					}
				}
			}
			
			// Sorting comes last so via-only routes mix in with the others by route type.
			Collections.sort(busInfoList, new CommonUtil.RouteTypeAscComparator());

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return busInfoList;
	}
}
