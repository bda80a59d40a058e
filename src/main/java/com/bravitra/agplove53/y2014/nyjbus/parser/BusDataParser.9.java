package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds per-stop lists for a Seoul bus route from the XML API, the mobile JSON page or the
 * shuttle HTML page. Every stop is tagged with region "001".
 */
public class BusDataParser {

    static String serviceKey = "";

    /**
     * XML 방식 서울정류소 실시간
     */
    public static ArrayList<BaseVo>  seoulRouteRealApi(String routeId, String routeName, String routeType) throws ApiException, IOException, XmlPullParserException {
        // The service key and route ID are appended to the URL without encoding.
        String apiUrl =   "http://ws.bus.go.kr/api/rest/busRouteInfo/getStaionByRoute?ServiceKey="+serviceKey+"&busRouteId="+routeId;
        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();
        try {
            XmlPullParser xpp = null;

            String result = null;
            int iCnt = 1;
            boolean isRetry = false;
            do {
                isRetry = false;
                try {
                    result = getStringFromURL(apiUrl, "UTF-8", null);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(result)) ;
                } catch (Exception e) {
                    // There are at most two API attempts, with a 500 ms pause between them. A
                    // second failure falls back to the mobile source. If that also fails, the
                    // ApiException carries the first exception's message, not the fallback's.
                    if(iCnt >=2 ) {
                        try {
                            return  seoulRouteRealMobile(routeId, routeType);
                        } catch (Exception e1) {
                            throw new ApiException(e.getMessage());
                        }
                    }
                    isRetry = true;
                    iCnt++;
                    SystemClock.sleep(500);
                }
                AppLog.info(TAG, isRetry + "  iCnt   " + iCnt);
            } while (isRetry);

            // The loop only exits with a parser set up, because every failure path either retries
            // or returns.
            int eventType = xpp.getEventType();
            boolean isItemTag = false;

            String stationId = "";
            String stationName = "";
            String stationQr = "";
            String stationOrder = "";
            String turnStationId = "";
            String sectionId = "";
            String currentTag = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The tag name is remembered so that the following TEXT event can be
                        // routed to the matching field.
                        currentTag = xpp.getName();

                        if (currentTag.equals("msgHeader")) {
                            // Header text is read too, so a nonzero headerCd can end parsing
                            // early. The flag stays set until the first itemList closes.
                            isItemTag = true;
                        }
                        if (currentTag.equals("itemList")) {
                            isItemTag = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isItemTag) {
                            if ("headerCd".equals(currentTag)) {
                                String resultCode = xpp.getText();
                                // Any result code other than "0" drops the XML and returns the
                                // mobile result directly. If that call fails, the method throws
                                // ApiException.
                                if (!"0".equals(resultCode)) {
                                    try {
                                        return  seoulRouteRealMobile(routeId, routeType);
                                    } catch (Exception e) {
                                        AppLog.info(TAG, "resultCode " + e.getMessage());
                                        throw new ApiException(e.getMessage());
                                    }
                                }
                            }
                            if ("section".equals(currentTag)) {
                                sectionId = xpp.getText();
                            }
                            if ("seq".equals(currentTag)) {
                                stationOrder = xpp.getText();
                            }
                            if ("station".equals(currentTag)) {
                                stationId = xpp.getText();
                            }
                            if ("stationNm".equals(currentTag)) {
                                stationName = xpp.getText();
                            }
                            if ("stationNo".equals(currentTag)) {
                                stationQr = xpp.getText();
                            }
                            if ("trnstnid".equals(currentTag)) {//회차 정보
                                turnStationId = xpp.getText();
                            }

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        currentTag = xpp.getName();

                        // All six fields are cleared after each item. An item that lacks a tag
                        // then gets an empty string, not the previous item's value. Clearing
                        // isItemTag also stops header text from being read as item data.
                        if (currentTag.equals("itemList")) {
                            BaseVo baseVo = new BaseVo();

                            baseVo.setStationId(stationId);
                            baseVo.setStationName(stationName);
                            baseVo.setStationQr(stationQr);
                            baseVo.setStationOrder(stationOrder);
                            baseVo.setTurnStationId(turnStationId);
                            baseVo.setSectionId(sectionId);
                            arrList.add(baseVo);

                            //초기화
                            stationId = "";
                            stationName = "";
                            stationQr = "";
                            stationOrder = "";
                            turnStationId = "";
                            sectionId = "";
                            isItemTag = false;
                        }

                        break;
                }
                eventType = xpp.next();
            }
            ArrayList<BaseVo> infoArray = new ArrayList<BaseVo>();

            // The position call returns a list even on failure. Stops then simply stay without
            // driving data.
            infoArray = seoulRouteRealPositionApi(routeId);

            //위치 정보와 조합
            for (BaseVo vo : arrList) {
                // Region and route type are set on every stop, whether or not a bus matches it.
                vo.setRegion("001");
                vo.setRouteType(routeType);
                for (BaseVo infoVo : infoArray) {
                    String infoOrder = infoVo.getStationOrder();
                    String infoSection = infoVo.getSectionId();
                    String stonOrder = vo.getStationOrder();
                    String stonSection = vo.getSectionId();

                    // A stop matches a position entry only when both its order and its section ID
                    // are equal. When several entries match, the last one's vehicle fields win.
                    if (stonOrder.equals(infoOrder) &&
                        stonSection.equals(infoSection) ) {
                        vo.setDrivingYn("true");
                        vo.setVehicleNumber1(infoVo.getVehicleNumber1());
                        vo.setRouteCategory1(infoVo.getRouteCategory1());
                        vo.setIsLast1(infoVo.getIsLast1());
                        vo.setStopFlag1(infoVo.getStopFlag1());
                        vo.setArrivalTime1(infoVo.getArrivalTime1());
                    }
                }
            }


            //인포 및 정보 검증 및 생성 처리
            if (MainActivity.isInfoOpen) {
                for (BaseVo vo : arrList) {
                    String stationArsId = vo.getStationId();
                    String stationArsSubId = "";
                    // Null and empty sub IDs are both passed as an empty string to the lookup.
                    if (TextUtils.isEmpty(vo.getStationIdSub())) {
                        stationArsSubId = "";
                    } else {
                        stationArsSubId = vo.getStationIdSub();
                    }

                    // The lookup runs once per stop and only while the info view is open. Its sub
                    // ID, area, type and temp values overwrite those on the stop.
                    BaseVo idVo = MainActivity.dbInfoHelper.getStationIdPk("001", stationArsId, stationArsSubId);

                    vo.setStationIdSub(idVo.getStationIdSub());
                    vo.setStationArea(idVo.getStationArea());
                    vo.setStationType(idVo.getStationType());
                    vo.setStationTemp(idVo.getStationTemp());
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
            // The caught exception is rethrown unchanged, so callers see the original exception
            // type.
            throw e;
        }
        AppLog.info(TAG, ">>>>>>>>>>>size> "+ arrList.size());
        return arrList;
    }

    /**
     * 모바일 방식 서울 정류소 실시간 RouteId 정류장 정보 조회
     *
     */
    public static ArrayList<BaseVo>  seoulRouteRealMobile(String routeId, String routeType) throws ApiException {
        String url =   "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId="+routeId;

        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();
        try {
            // The page goes through the HTML parser first, and its text is then read as JSON.
            Source src = new Source(getStringFromURL(url, "UTF-8", null));
            src.fullSequentialParse();
            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // A body that isn't JSON, or has no resultList, is only logged. The loop then sees an
            // empty array, and the method returns an empty list instead of failing.
            try {
                result = new JSONObject(src.toString());
                jsonArray = result.getJSONArray("resultList");
            }catch(Exception e){
                e.printStackTrace();
            }

            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jObject = (JSONObject)jsonArray.getJSONObject(i);
                if (result != null) {
                    // 정류장 번호 검색을 결과 확인
                    String stationId = jObject.getString("station");
                    // getString throws when a key is missing. In this method that exception
                    // becomes ApiException("1001").
                    String stationOrder = jObject.getString("seq");
                    String stationName = jObject.getString("stationNm");
                    String stationDirection = jObject.getString("busType");
                    String stationQr = jObject.getString("stationNo");
                    String stationTurnFlag = jObject.getString("trnstnid");


                    BaseVo baseVo = new BaseVo();
                    baseVo.setRegion("001");
                    baseVo.setStationId(stationId);
                    baseVo.setStationName(stationName);
                    baseVo.setStationQr(stationQr);
                    baseVo.setStationOrder(stationOrder);
                    baseVo.setTurnStationId(stationTurnFlag);
                    baseVo.setRouteType(routeType);

                    // Any busType other than "N" marks a bus at this stop. Its busType is then
                    // stored as the route category. Arrival time and last-bus status are left
                    // empty because this source does not supply them.
                    if(!"N".equals(stationDirection)) {
                        baseVo.setDrivingYn("true");
                        baseVo.setVehicleNumber1(jObject.getString("plainNo"));
                        baseVo.setRouteCategory1(stationDirection);
                        baseVo.setIsLast1("");
                        baseVo.setStopFlag1(jObject.getString("stopFlag"));
                        baseVo.setArrivalTime1("");
                    }

                    arrList.add(baseVo);
                }
            }

            //인포 및 정보 검증 및 생성 처리
            if(MainActivity.isInfoOpen) {
                for (BaseVo vo : arrList) {
                    String stationArsId = vo.getStationId();
                    String stationArsSubId = "";
                    if(TextUtils.isEmpty(vo.getStationIdSub()))
                        stationArsSubId = "";
                    else
                        stationArsSubId = vo.getStationIdSub();

                    BaseVo idVo = MainActivity.dbInfoHelper.getStationIdPk("001", stationArsId, stationArsSubId);

                    vo.setStationIdSub(idVo.getStationIdSub());
                    vo.setStationArea(idVo.getStationArea());
                    vo.setStationType(idVo.getStationType());
                    vo.setStationTemp(idVo.getStationTemp());
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            // Any failure after the fetch, including a failed station lookup, is reported as
            // ApiException("1001").
            throw new ApiException("1001");
        }

        return arrList;
    }
    /**
     * XML 방식 서울정류소 실시간 위치 조회
     */
    public static ArrayList<BaseVo>  seoulRouteRealPositionApi(String routeId) {
        // This request uses the same unencoded key and route ID as the route request.
        String apiUrl =   "http://ws.bus.go.kr/api/rest/buspos/getBusPosByRtid?ServiceKey="+serviceKey+"&busRouteId="+routeId;
        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();

        try {
            XmlPullParser xpp = null;

            String result = null;
            int iCnt = 1;
            boolean isRetry = false;
            do {
                isRetry = false;
                try {
                    result = getStringFromURL(apiUrl, "UTF-8", null);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(result)) ;
                } catch (Exception e) {

                    // The same two-attempt rule applies here, but this method never throws. A
                    // failed fallback returns the empty list, so the caller merges no vehicle
                    // positions.
                    if(iCnt >=2 ) {
                        try {
                            return  seoulRouteRealPositionMobile(routeId);
                        } catch (Exception e1) {
                            return arrList;
                        }
                    }
                    isRetry = true;
                    iCnt++;
                    SystemClock.sleep(500);
                }
                AppLog.info(TAG, isRetry + "  iCnt   " + iCnt);
            } while (isRetry);

            int eventType = xpp.getEventType();
            boolean isItemTag = false;

            String stationOrder = "";
            String sectionId = "";
            String routeCategory = "";
            String vehicleNumber = "";
            String isLast = "";
            String stopFlag = "";
            String arrivalTime = "";
            String currentTag = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = xpp.getName();

                        if (currentTag.equals("msgHeader")) {
                            isItemTag = true;
                        }

                        if (currentTag.equals("itemList")) {
                            isItemTag = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isItemTag) {
                            if ("headerCd".equals(currentTag)) {
                                String resultCode = xpp.getText();
                                if (!"0".equals(resultCode)) {
                                    try {
                                        return  seoulRouteRealPositionMobile(routeId);
                                    } catch (Exception e) {
                                        return arrList;
                                    }
                                }
                            }
                            // Here sectOrd and sectionId carry the order and section that the
                            // route merge compares with seq and section.
                            if ("sectOrd".equals(currentTag)) {
                                stationOrder = xpp.getText();
                            }
                            if ("busType".equals(currentTag)) {
                                routeCategory = xpp.getText();
                            }
                            if ("sectionId".equals(currentTag)) {
                                sectionId = xpp.getText();
                            }
                            if ("plainNo".equals(currentTag)) {//차량번호
                                vehicleNumber = xpp.getText();
                            }
                            if ("lstbusyn".equals(currentTag)) {//막차여부
                                isLast = xpp.getText();
                            }
                            if ("stopFlag".equals(currentTag)) {
                                stopFlag = xpp.getText();
                            }
                            if ("nextStTm".equals(currentTag)) {
                                arrivalTime = xpp.getText();
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        currentTag = xpp.getName();
                        if (currentTag.equals("itemList")) {
                            //결과 데이터 조합
                            BaseVo baseVo = new BaseVo();

                            baseVo.setStationOrder(stationOrder);
                            baseVo.setRouteCategory1(routeCategory);
                            baseVo.setSectionId(sectionId);
                            baseVo.setVehicleNumber1(vehicleNumber);
                            baseVo.setIsLast1(isLast);
                            baseVo.setStopFlag1(stopFlag);
                            baseVo.setArrivalTime1(arrivalTime);

                            arrList.add(baseVo);

                            //초기화
                            stationOrder = "";
                            routeCategory = "";
                            sectionId = "";
                            vehicleNumber = "";
                            isLast = "";
                            stopFlag = "";
                            arrivalTime = "";
                            isItemTag = false;
                        }

                        break;
                }
                eventType = xpp.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.info(TAG, ">>>>>>>>>>>size> "+ arrList.size());
        return arrList;
    }
    /**
     * 모바일 방식 서울 정류소 실시간 위치 RouteId 정류장 정보 조회
     */
    public static ArrayList<BaseVo>  seoulRouteRealPositionMobile(String routeId) {
        // This is the same page the route fallback reads. It is reduced here to vehicle positions
        // only.
        String url =   "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId="+routeId;
        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();

        try{

            Source src =
                    new Source(getStringFromURL(url, "UTF-8", null)); // 순차 구문 분석을 실행합니다.
            src.fullSequentialParse();

            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                result = new JSONObject(src.toString());
                jsonArray = result.getJSONArray("resultList");
            }catch(Exception e){
                e.printStackTrace();
            }

            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jObject = (JSONObject)jsonArray.getJSONObject(i);
                if (result != null) {
                    // Rows whose busType is "N" are skipped, so the list holds only stops that
                    // have a vehicle. This source sets no arrival time.
                    if(!"N".equals(jObject.getString("busType"))) {
                        BaseVo baseVo = new BaseVo();

                        baseVo.setStationId(jObject.getString("station"));
                        baseVo.setStationOrder(jObject.getString("seq"));
                        // Unlike the route fallback, this method keeps section, so its rows can
                        // satisfy the order-and-section match.
                        baseVo.setSectionId(jObject.getString("section"));
                        baseVo.setVehicleNumber1(jObject.getString("plainNo"));
                        baseVo.setRouteCategory1(jObject.getString("busType"));
                        baseVo.setIsLast1("");
                        baseVo.setStopFlag1(jObject.getString("stopFlag"));

                        arrList.add(baseVo);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return arrList;
    }

    /**
     * 셔틀의 경우 사용
     */
    public static ArrayList<BaseVo>  seoulRouteRealShuttleHomepage(String routeId, String routeType) throws ApiException {
        String url =   "http://bus.go.kr/realBusLine6.jsp?wbustp=N&strbusid="+routeId;

        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();

        ArrayList<BaseVo> positionList = new ArrayList<BaseVo>();
        try {

            List<Element> elements = new ArrayList<Element>();
            List<Element> changeElements = new ArrayList<Element>();

            int iCnt = 1;
            boolean isRetry = false;
            do {
                isRetry = false;
                try {
                    // This page is decoded as EUC-KR, while the other sources are decoded as
                    // UTF-8.
                    Source source = new Source(getStringFromURL(url, "EUC-KR", null)); // 순차 구문 분석을 실행합니다.
                    source.fullSequentialParse();

                    elements = source.getAllElementsByClass("pointerCursor");

                    try {
                        // A failure reading the position elements is caught on its own. The
                        // station list can still be built, just without positions.
                        changeElements = source.getAllElementsByClass("hCursor");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                    // The shuttle page gets two attempts 500 ms apart and has no fallback source.
                    if(iCnt >=2 ) {
                        throw new ApiException("1001");
                    }
                    isRetry = true;
                    iCnt++;
                    SystemClock.sleep(500);
                }
                AppLog.info(TAG, isRetry + "  iCnt   " + iCnt);
            } while (isRetry);

            for(int i = 0; i < elements.size(); i++) {
                Element element = (Element)elements.get(i);
                String href = element.getAttributeValue("onclick");
                // The onclick value is stripped of its call wrapper and quotes, then split on
                // every comma. For example, busRoutePopup('12','a','345','b','c','Stop'); gives 12
                // as the order (field 0), 345 as the station ID (field 2) and Stop as the name
                // (field 5). A value with fewer than six fields throws, and the outer catch
                // rethrows it.
                String rawRouteStationInfo = href.replace("busRoutePopup(","").replace(");","").replace("'","");
                String[] routeStationInfoList=rawRouteStationInfo.split(",");

                AppLog.info(TAG, rawRouteStationInfo);

                String src = "";
                try {
                    // The image source marks a turn point. A lookup failure leaves it empty, so
                    // the stop counts as an ordinary stop.
                    src = element.getAttributeValue("src");
                } catch (Exception e) {

                }
                BaseVo baseVo = new BaseVo();

                baseVo.setStationId(routeStationInfoList[2]);
                baseVo.setStationName(routeStationInfoList[5]);
                baseVo.setStationOrder(routeStationInfoList[0]);
                //회차여부 image/bus/Change.png, 회차에서는 회차지점 아이디만 추출하고 일반은 없음
                if("image/bus/Change.png".equals(src)) {
                    baseVo.setTurnStationId(routeStationInfoList[2]);
                }else {
                    baseVo.setTurnStationId("");
                }

                arrList.add(baseVo);
            };

            //위치정보 조회
            for(int i = 0; i < changeElements.size(); i++) {
                Element element = (Element)changeElements.get(i);
                String href = element.getAttributeValue("onMouseOver");
                // The first field of the helpOn(...) argument is compared with each stop's order,
                // so it must use the same numbering as field 0 of the onclick value.
                String rawRouteStationInfo = href.replace("helpOn(","").replace(")","");
                String[] routeStationInfoList=rawRouteStationInfo.split(",");

                AppLog.info(TAG, rawRouteStationInfo);

                BaseVo baseVo = new BaseVo();

                baseVo.setStationDiff(routeStationInfoList[0]);

                positionList.add(baseVo);
            };

            for (BaseVo changeVo : arrList) {
                for (BaseVo baseVo : positionList) {

                    String stationOrder = changeVo.getStationOrder();
                    String positionOrder = baseVo.getStationDiff();

                    // A match marks the stop as driving but leaves the vehicle fields empty,
                    // because this page gives only the bus position.
                    if (stationOrder.equals(positionOrder)) {
                        changeVo.setDrivingYn("true");
                        changeVo.setVehicleNumber1("");
                        changeVo.setRouteCategory1("");
                        changeVo.setIsLast1("");
                        changeVo.setStopFlag1("");
                        changeVo.setArrivalTime1("");
                    }
                }
            }
            //인포 및 정보 검증 및 생성 처리
            if(MainActivity.isInfoOpen) {
                // Region, route type and QR are set only inside this block. With the info view
                // closed, the returned items carry none of them.
                for (BaseVo vo : arrList) {
                    vo.setRegion("001");
                    vo.setRouteType("2");

                    String stationArsId = vo.getStationId();
                    String stationArsSubId = "";
                    if(TextUtils.isEmpty(vo.getStationIdSub()))
                        stationArsSubId = "";
                    else
                        stationArsSubId = vo.getStationIdSub();

                    BaseVo idVo = MainActivity.dbInfoHelper.getStationIdPk("001", stationArsId, stationArsSubId);

                    vo.setStationQr(idVo.getStationQr());
                    vo.setStationIdSub(idVo.getStationIdSub());
                    vo.setStationArea(idVo.getStationArea());
                    vo.setStationType(idVo.getStationType());
                    vo.setStationTemp(idVo.getStationTemp());
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            // Failures such as a missing onclick value or too few fields propagate unchanged.
            throw e;
        }

        return arrList;
    }

    public static String TAG = "HTMLParser";
}
