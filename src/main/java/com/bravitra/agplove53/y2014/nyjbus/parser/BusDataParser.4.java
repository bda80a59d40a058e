package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <PRE>
 *	HTML 파서
 * </PRE>
 */
public class BusDataParser {

	public static String TAG = "HTMLParser";

	// 공공 API 서비스 키
	static String serviceKey = "";


	/**
	 * 경기도 버스 노선, 정류장 별 
	 * <PRE>
	 *	모바일 페이지에서 도착 정보를 가져오고, 경유 노선을 추가
	 * </PRE>
	 * @param sStId 정류장 아이디
	 * @return ArrayList<BaseVo> 
	 * @throws IOException	 
	 * @throws JSONException 
	 * @throws ApiException 
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	public static ArrayList<BaseVo> gyeonggiStationRealMobile_New_temp(final String sStId) throws ApiException, IOException, JSONException{
		// Arrival rows come from this JSON endpoint. The second URL lists the routes that stop
		// here, so routes with no arrival right now still appear in the result.
		String			sQryURL				= "http://m.gbis.go.kr/search/getBusStationArrival.do?osInfoType=M&stationId=" + sStId;		

		String			sQryURL2			= "http://m.gbis.go.kr/search/StationArrivalViaList.do?districtCd=&mobileNo=&mobileNoSi=&regionName=&stationName=&x=&y=&search=&osInfoType=M&stationId=" + sStId;

		JSONObject jsonObj = new JSONObject();
		JSONArray arrArrivalList = new JSONArray();

		ArrayList<BaseVo> lstBusInfo = new ArrayList<BaseVo>();

		try {
			try {
				// At most two attempts, with a 500 ms pause between them. A second failure is
				// rethrown, so unlike the via fetch below, a failed arrival fetch fails the whole
				// call.
				int iCnt = 1;
				while(true){
					boolean bFlag = false;
					try {
						Source		source		= new Source(getStringFromURL(sQryURL, "UTF-8", null));
						source.fullSequentialParse();

						// Source is only used to get the body text back. A response without
						// busStationArrivalInfo.arrivalList counts as a failed attempt and is
						// retried.
						jsonObj = new JSONObject(source.toString());
						JSONObject busStationArrivalInfo = jsonObj.getJSONObject("busStationArrivalInfo");                             
						arrArrivalList = busStationArrivalInfo.getJSONArray("arrivalList");
					} catch (Exception e) {
						if (iCnt >= 2) throw e;
						bFlag = true;
						SystemClock.sleep(500);
						iCnt++;
					}
					AppLog.i(TAG, bFlag + "  iCntup   " + iCnt);
					if ( !bFlag ) break;
				}
						
				for(int i = 0 ; i < arrArrivalList.length() ; i++){
					JSONObject row = arrArrivalList.getJSONObject(i);
					if (jsonObj != null) {
								
						String routeId			= row.getString("routeId");
						String routeNumber		= row.getString("routeName");						
						String routeType		= row.getString("routeTypeCd").trim();						
						
						String routeCategory1	= row.getString("lowPlate1");			//저상여부 
						String routeCategory2	= row.getString("lowPlate2");
						String arrivalTime1		= row.getString("predictTime1");		//도착예정시간 
						String arrivalTime2		= row.getString("predictTime2");		
						String currentPosition1	= row.getString("locationNo1");			//현재(전) 정류장 
						String currentPosition2	= row.getString("locationNo2");					
						
						String remainSeatCnt1	= row.getString("remainSeatCnt1");		//재석여부 
						String remainSeatCnt2	= row.getString("remainSeatCnt2");
						String stationName1		= row.getString("stationNm1");			//현재(전) 정류장 
						String stationName2		= row.getString("stationNm2");	
						String routeDestName	= row.getString("routeDestName");		//(종점)

						BaseVo baseVo	= new BaseVo();
						baseVo.setRouteId(routeId);
						baseVo.setRouteIdSub("");
						baseVo.setRouteNumber(routeNumber);
						baseVo.setRouteNumberSub("");
						baseVo.setRouteClass("");
						baseVo.setRouteDirection("");
						baseVo.setRouteType(routeType);  
						
						baseVo.setRouteCategory1(routeCategory1);
						baseVo.setRouteCategory2(routeCategory2);

						baseVo.setIsLast1("");
						baseVo.setIsLast2("");
						baseVo.setStopFlag1("");
						baseVo.setStopFlag2("");

						baseVo.setStationName1(stationName1);
						baseVo.setStationName2(stationName2);
						
						baseVo.setArrivalTime1(arrivalTime1);					
						baseVo.setCurrentPosition1(currentPosition1);
						baseVo.setArrivalTime2(arrivalTime2);
						baseVo.setCurrentPosition2(currentPosition2);
						
						baseVo.setRemainSeatCnt1(remainSeatCnt1);
						baseVo.setRemainSeatCnt2(remainSeatCnt2);
								
						baseVo.setRouteTemp("");					
						baseVo.setRouteDestName(routeDestName);					
						baseVo.setStationOrder("");

						lstBusInfo.add(baseVo);

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			
			AppLog.i( TAG, "경유 정보 가져오기 실행 kkkk");							

			// 별도로 정보 : 경유값 추가
			try {
				Source		busViaSource;

				List<Element>	aEtcNodeList			= new ArrayList<Element>();

				// Same two-attempt pattern, but a second failure ends the loop without throwing.
				// aEtcNodeList then stays empty and only the arrival rows are returned.
				int iCnt = 1;
				while(true){
					boolean bFlag = false;
					try {
						busViaSource		= new Source(getStringFromURL(sQryURL2, "UTF-8", null));
						busViaSource.fullSequentialParse();

						aEtcNodeList = busViaSource.getAllElementsByClass("favinfor-list01");
					} catch (Exception e) {
						// 두 번째 실패 시에는 재시도 없이 진행
						if (iCnt >= 2) {
							bFlag = false;
						} else {
							SystemClock.sleep(500);
							bFlag = true;
							iCnt++;
						}
					}
					AppLog.i(TAG, bFlag + "  iCntVia   " + iCnt);
					if ( !bFlag ) break;			
				}
						
				for (int iRoute = 0 ; iRoute < aEtcNodeList.size() ; iRoute++ ){
					Element				aAElement			= aEtcNodeList.get(iRoute);
					List<Element>	aElementA			= aAElement.getAllElements(HTMLElementName.A);

					// Only the first anchor of each favinfor-list01 element is read. Its href
					// carries the route fields as quoted arguments of a JavaScript call.
					Element				aElement			= aElementA.get(0);
					String				sAttribute			= aElement.getAttributeValue("href");

					String				sURLFC = sAttribute.toString().replace("javascript:detailBusStaionArrivalInfo('", "");
					// Index 0 is the route id, index 1 the route number and index 3 the route
					// type. Index 2 is not read.
					String[]				pFilterCond			=  sURLFC.split("','");

					String sRouteId = "";
					String sRouteNumber = "";
					String sRouteType = "";

					if( TextUtils.isEmpty(pFilterCond[0])){
						sRouteId		= "";
					}else{
						sRouteId		= pFilterCond[0].trim();		//RouteId
					}
					if( TextUtils.isEmpty(pFilterCond[1])){
						sRouteNumber		= "";
					}else{
						sRouteNumber		= pFilterCond[1].trim();		//sRouteNumber				
					}
					
					// A blank route type becomes "99", the same fallback used when the route
					// database has no type.
					if( TextUtils.isEmpty(pFilterCond[3])){
						sRouteType		= "99";
					}else{
						sRouteType	= pFilterCond[3].trim();
					}

					String arrivalTime1 = "";
					String arrivalTime2 = "";

					// 이미 목록에 있는 노선이면 추가하지 않음
					int iFlag = 1;
					for(BaseVo baseVonew : lstBusInfo){							
						String sRouteIdtemp = baseVonew.getRouteId();

						if( sRouteId.equals(sRouteIdtemp)){
							iFlag = 0;
							break;
						}						
					} 
					
					if( iFlag == 1){
						BaseVo baseVo	= new BaseVo();
						baseVo.setRouteId(sRouteId);
						baseVo.setRouteIdSub("");
						baseVo.setRouteNumber(sRouteNumber);
						baseVo.setRouteNumberSub("");
						baseVo.setRouteClass("");
						baseVo.setRouteDirection("");
						baseVo.setRouteType(sRouteType);
						baseVo.setRouteCategory1("");
						baseVo.setRouteCategory2("");

						baseVo.setIsLast1("");
						baseVo.setIsLast2("");
						baseVo.setStopFlag1("");
						baseVo.setStopFlag2("");

						baseVo.setStationName1("");	
						baseVo.setStationName2("");
						
						baseVo.setArrivalTime1(arrivalTime1);
						baseVo.setCurrentPosition1("");
						baseVo.setArrivalTime2(arrivalTime2);
						baseVo.setCurrentPosition2("");
						
						baseVo.setRemainSeatCnt1("");
						baseVo.setRemainSeatCnt2("");
								
						baseVo.setRouteTemp("");					
						baseVo.setRouteDestName("");					
						baseVo.setStationOrder("");

						lstBusInfo.add(baseVo);
					}							

				}	//-- for (int iRoute = 0 ;
				
			} catch (Exception e) {
				// Any exception in the via merge, such as an href with fewer than four fields, is
				// only printed. Rows already added stay in the list and the method returns
				// normally.
				e.printStackTrace();
			}

			
			//=====================================
			// 버스 노선 info
			//=====================================
			
			if (MainActivity.isInfoOpen) {
			
				for(BaseVo baseVonew : lstBusInfo){
					
					String sRouteId = baseVonew.getRouteId();
		        	String sRouteIdSub = baseVonew.getRouteIdSub();
		         	
		        	// The same region code is stored on each row and used as the database lookup
		        	// key.
		        	String sAreaCode = "002";
		        	
		         	BaseVo baseVoInfo = MainActivity.dbInfoHelper.getRouteIdPk(sAreaCode, sRouteId, sRouteIdSub);		         	
		         	
		         	baseVonew.setRegion(sAreaCode);	//region code set
		         		
		         	baseVonew.setWeekInterval( TextUtils.isEmpty(baseVoInfo.getWeekInterval()) ? "0" : baseVoInfo.getWeekInterval() );    
		         	baseVonew.setStartStation( TextUtils.isEmpty(baseVoInfo.getStartStation()) ? "" : baseVoInfo.getStartStation() );  
		         	baseVonew.setLastStation( TextUtils.isEmpty(baseVoInfo.getLastStation()) ? "" : baseVoInfo.getLastStation() );   	
		         	baseVonew.setRouteArea( TextUtils.isEmpty(baseVoInfo.getRouteArea()) ? "" : baseVoInfo.getRouteArea() );         
		         	    	
		         	
					//혹시나 정보가 없을 때 노선 구분
		         	if( TextUtils.isEmpty(baseVonew.getRouteType()) || !(baseVonew.getRouteType().length() == 2) ){
		         		baseVonew.setRouteType(TextUtils.isEmpty(baseVoInfo.getRouteType()) ? "99": baseVoInfo.getRouteType()); 
		         	}			

				}
			
			}  //--  MainActivity.isInfoOpen	
			
			//==> 해당 노선 순위로 정렬이 된다.		
			Collections.sort(lstBusInfo, new CommonUtil.RouteTypeAscComparator());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return lstBusInfo; 		
	}
	
	
	/**
	 * 경기도 버스 노선, 정류장 별 ==> APIOnly
	 * <PRE>
	 *   - API에서 값 가져옴
	 *   - routeType 이 없으면 DB -> 노선정보 select (없으면 99)
	 * </PRE>
	 * @param sStId 정류장 아이디
	 * @param RouteId 버스 노선 아이디
	 * @return ArrayList<BaseVo>
	 * @throws IOException 
	 * @throws ApiException 
	 * @throws XmlPullParserException 
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealOnlyAPI(final String sStId, final String RouteId, final String sVal) throws ApiException, IOException, XmlPullParserException {

		String url = "http://openapi.gbis.go.kr/ws/rest/busarrivalservice" +
				"?" +
				"serviceKey=" + serviceKey +
				"&stationId=" + sStId +
				"&routeId=" + RouteId;

		int iCnt = 0;
		boolean bFlag = false;

		ArrayList<BaseVo> lstBusInfo = new ArrayList<BaseVo>();

		try {
			XmlPullParser xmlPullParser = null;
			iCnt = 1;
			// Only the download and setInput are retried. Errors raised in the parsing loop below
			// are not retried; they are printed and rethrown by the outer catch.
			do {
				try {
					String xmlResponseString = getStringFromURL(url, "UTF-8", null);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					xmlPullParser = factory.newPullParser();
					xmlPullParser.setInput(new StringReader(xmlResponseString));
					bFlag = false;
				} catch (Exception e) {
					bFlag = true;
					if (iCnt >= 2) throw e;
					iCnt++;
					SystemClock.sleep(500);
				}
				AppLog.i(TAG, bFlag + "  iCnt   " + iCnt);
			} while (bFlag);

			// the following variables are used during parsing
			boolean xmlisParsingItem = false;

			// store data temporarily to add it to list once complete
			String resultCode = "";
			String locationNo1 = ""; //위치
			String locationNo2 = "";
			String lowPlate2 = "";
			String lowPlate1 = "";
			String plateNo1 = ""; //차량 번호
			String plateNo2 = "";
			String predictTime1 = ""; //도착예정시간
			String predictTime2 = "";
			String routeId = "";
			String xmlTagName = "";

			final String TAG_COMMON_HEADER = "msgHeader";
			final String TAG_ITEM = "busArrivalItem";


			// xmlPullParser is non-null here, because the retry loop either assigns it or throws.
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

					// when an XML is an element (i.e. <seq>)
					case XmlPullParser.START_TAG:
						xmlTagName = xmlPullParser.getName();

						// 에러메시지 체크용
						if (xmlTagName.equals(TAG_COMMON_HEADER))
							xmlisParsingItem = true;

						// store data in the right variable
						if (xmlTagName.equals(TAG_ITEM))
							xmlisParsingItem = true;
						break;

					// when an XML is the closing tag of an element (i.e. </seq>)
					case XmlPullParser.END_TAG:
						xmlTagName = xmlPullParser.getName();

						// if closing element is an item, add the item to list and reset variables
						if (xmlTagName.equals(TAG_ITEM)) {

							BaseVo baseVo = new BaseVo();
							baseVo.setRouteId(routeId);
							baseVo.setRouteIdSub("");
							baseVo.setRouteNumber("");
							baseVo.setRouteNumberSub("");
							baseVo.setRouteClass("");
							baseVo.setRouteDirection("");
							// Route type and route number stay blank here and are filled only from
							// the route database below. While the info database is closed, they
							// remain "".
							baseVo.setRouteType("");
							baseVo.setRouteCategory1(lowPlate1);
							baseVo.setRouteCategory2(lowPlate2);

							baseVo.setIsLast1("");
							baseVo.setIsLast2("");
							baseVo.setStopFlag1("");
							baseVo.setStopFlag2("");

							baseVo.setStationName1("");
							baseVo.setStationName2("");

							baseVo.setArrivalTime1(predictTime1);
							baseVo.setArrivalTime2(predictTime2);

							baseVo.setCurrentPosition1(locationNo1);
							baseVo.setCurrentPosition2(locationNo2);

							baseVo.setRemainSeatCnt1("");
							baseVo.setRemainSeatCnt2("");

							baseVo.setRouteTemp("");
							baseVo.setRouteDestName("");
							baseVo.setStationOrder("");

							// The API's plate number fills both the vehicle id and the vehicle
							// number.
							baseVo.setVehicleId1(plateNo1);
							baseVo.setVehicleId2(plateNo2);
							baseVo.setVehicleNumber1(plateNo1);
							baseVo.setVehicleNumber2(plateNo2);

							lstBusInfo.add(baseVo);

							locationNo1 = "";
							locationNo2 = "";
							lowPlate2 = "";
							lowPlate1 = "";
							plateNo1 = "";
							plateNo2 = "";
							predictTime1 = "";
							predictTime2 = "";
							routeId = "";
							xmlisParsingItem = false;
						}
						break;

					// when XML data is text (i.e. '1')
					case XmlPullParser.TEXT:
						String value = xmlPullParser.getText();

						// if Item is being parsed, store data into variables
						if (xmlisParsingItem) {
							switch ( xmlTagName ) {
								case "resultCode":
									resultCode = value;
									AppLog.i(TAG, "resultCode " + resultCode);
									if (!"0".equals(resultCode) && !"4".equals(resultCode))
										throw new ApiException("1003");
									break;
								case "locationNo1": locationNo1 = value; break;
								case "locationNo2": locationNo2 = value; break;
								case "lowPlate1": lowPlate1 = value; break;
								case "lowPlate2": lowPlate2 = value; break;
								case "plateNo1": plateNo1 = value; break;
								case "plateNo2": plateNo2 = value; break;
								case "predictTime1": predictTime1 = value; break;
								case "predictTime2": predictTime2 = value; break;
								case "routeId": routeId = value; break;
							}
						}
						break;

				}  //-- switch

				eventType = xmlPullParser.next();
			} //-- while

			//=====================================
			// 버스 노선 info
			//=====================================


			if (MainActivity.isInfoOpen) {

				for(BaseVo baseVonew : lstBusInfo){

					String sRouteId = baseVonew.getRouteId();
					String sRouteIdSub = baseVonew.getRouteIdSub();

					String sAreaCode = "002";

					BaseVo baseVoInfo = MainActivity.dbInfoHelper.getRouteIdPk(sAreaCode, sRouteId, sRouteIdSub);

					baseVonew.setRegion(sAreaCode);	//region code set

					// The route number is taken from the database because the API rows carry none.
					baseVonew.setRouteNumber( TextUtils.isEmpty(baseVoInfo.getRouteNumber()) ? "" : baseVoInfo.getRouteNumber() );

					// A missing weekday interval defaults to "0"; the other text fields default to
					// "".
					baseVonew.setWeekInterval( TextUtils.isEmpty(baseVoInfo.getWeekInterval()) ? "0" : baseVoInfo.getWeekInterval() );
					baseVonew.setStartStation( TextUtils.isEmpty(baseVoInfo.getStartStation()) ? "" : baseVoInfo.getStartStation() );
					baseVonew.setLastStation( TextUtils.isEmpty(baseVoInfo.getLastStation()) ? "" : baseVoInfo.getLastStation() );
					baseVonew.setRouteArea( TextUtils.isEmpty(baseVoInfo.getRouteArea()) ? "" : baseVoInfo.getRouteArea() );


					//혹시나 정보가 없을 때 노선 구분
					if( TextUtils.isEmpty(baseVonew.getRouteType()) || !(baseVonew.getRouteType().length() == 2) ){
						baseVonew.setRouteType(TextUtils.isEmpty(baseVoInfo.getRouteType()) ? "99": baseVoInfo.getRouteType());
					}

				}

			}  //--  MainActivity.isInfoOpen

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		// Rows are not sorted here, so they keep the order of the API response.
		AppLog.i( TAG, ">>>>>>>>>>>size> " + lstBusInfo.size());
		return lstBusInfo;

	} //-- gyeonggiStationRealOnlyAPI

	
}
