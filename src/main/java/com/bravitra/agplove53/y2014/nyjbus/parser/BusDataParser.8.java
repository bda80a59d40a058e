package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers that fetch bus data from a web page, XML or JSON, and turn each entry into a
 * BaseVo. Every method rethrows its failures to the caller.
 */
public class BusDataParser {

    public static String TAG = "HTMLParser";

    static String serviceKey = "";

    /**
     * Lists the live arrivals at one stop. One BaseVo is made per <li> in the first <ul> of the
     * page, and the list is sorted by route type before it is returned.
     */
    public static ArrayList<BaseVo> nyjStationReal(String arsNumber) throws ApiException {
        ArrayList<BaseVo> items = new ArrayList<>();
        String serviceUrl = String.format("http://bis.nyj.go.kr/mobile/service/m3_s03.htm?stationid=%s", arsNumber);

        Source siteSource;
        List<Element> list = null;

        boolean isException;
        int iCnt = 1;

        try {
            // Retry the request once after a short pause
            do {
                isException = false;

                try {
                    siteSource = new Source(getOkHttpClient(5, serviceUrl, "UTF-8", null, null));
                    siteSource.fullSequentialParse();

                    // Only the first <ul> on the page is read. If the page has none, get(0)
                    // throws, and that counts as a failed attempt for the retry loop.
                    list = siteSource.getAllElements("ul").get(0).getAllElements("li");

                } catch (Exception e) {
                    isException = true;
                    // iCnt starts at 1, so only the second failure throws. That makes two attempts
                    // in all, with 500 ms between them.
                    if(iCnt>=2) {
                        throw new ApiException("1000");
                    }
                    iCnt++;
                    SystemClock.sleep(500L);

                }
                AppLog.i(TAG, isException + "  iCnt   " + iCnt);
            } while(isException);


            // The loop above only exits after a successful parse, so list is never null here.
            for (Element item : list) {
                BaseVo baseVo = new BaseVo();
                String routeNumber = "", arrivalTime = "", currentPosition = "";

                routeNumber = item.getAllElements("span").get(0).getTextExtractor().toString();

                String infoText = item.getAllElements("span").get(1).getTextExtractor().toString();

                // If the text holds more than one "N분", the loop keeps only the last one. If it
                // holds none, arrivalTime stays "". For example, "3분 후 (2번째 전)" gives arrivalTime
                // "3" and currentPosition "2".
                Pattern p = Pattern.compile("[0-9]{1,4}분");
                Matcher m = p.matcher(infoText);

                while (m.find()) {
                    String timeCut = m.group();
                    timeCut = timeCut.replace("분","");
                    arrivalTime = timeCut;
                }

                p = Pattern.compile("[0-9]{1,3}번째");
                m = p.matcher(infoText);

                while (m.find()) {
                    String bi = m.group();
                    bi = bi.replace("번째", "");
                    currentPosition = bi;
                }

                // The CSS class of the first <strong> in the first span sets the route type. col_b
                // and col_r both give "3", col_g gives "2", col_y gives "1", and any other class
                // gives "9".
                String rIconInfo1 = item.getAllElements("span").get(0).getAllElements("strong").get(0).getAttributeValue("class");

                String routeType;
                switch (rIconInfo1) {
                    case "col_b":
                    case "col_r":
                        routeType = "3";
                        break;
                    case "col_g":
                        routeType = "2";
                        break;
                    case "col_y":
                        routeType = "1";
                        break;
                    default:
                        routeType = "9";
                        break;
                }

                baseVo = new BaseVo();
                baseVo.setRouteId("");
                baseVo.setRouteIdSub("");
                baseVo.setRouteNumber(routeNumber);
                baseVo.setRouteNumberSub("");
                baseVo.setRouteClass("");
                baseVo.setRouteDirection("");
                baseVo.setRouteType(routeType);
                baseVo.setRouteCategory1("");
                baseVo.setRouteCategory2("");
                baseVo.setIsLast1("");
                baseVo.setIsLast2("");
                baseVo.setStopFlag1("");
                baseVo.setStopFlag2("");
                baseVo.setStationName1("");
                baseVo.setStationName2("");
                baseVo.setArrivalTime1(arrivalTime);
                baseVo.setCurrentPosition1(currentPosition);
                baseVo.setArrivalTime2("");
                baseVo.setCurrentPosition2("");
                baseVo.setRemainSeatCnt1("");
                baseVo.setRemainSeatCnt2("");
                baseVo.setRouteTemp("");
                baseVo.setRouteDestName("");
                baseVo.setStationOrder("");

                items.add(baseVo);

            }

            // Database enrichment only runs when MainActivity.isInfoOpen is set. Otherwise the
            // region, route id, interval and terminal fields keep the values set above.
            if(MainActivity.isInfoOpen) {
                String region, routeNumber, routeNumberSub, weekInterval, startStation,
                        lastStation, routeArea;

                for(BaseVo bv : items) {
                    region = "008"; //'008': nyj
                    routeNumber = bv.getRouteNumber();
                    routeNumberSub = bv.getRouteNumberSub();

                    BaseVo bvDB = MainActivity.dbInfoHelper.getRouteNumberPk(region, routeNumber, routeNumberSub);

                    bv.setRegion(region);
                    bv.setRouteId(TextUtils.isEmpty(bvDB.getRouteId())?"":bvDB.getRouteId());
                    bv.setRouteIdSub(TextUtils.isEmpty(bvDB.getRouteIdSub())?"":bvDB.getRouteIdSub());

                    // An empty route number and the route numbers listed here always get blank
                    // interval, start, last and area fields. Their stored values are not used,
                    // even when present.
                    if(TextUtils.isEmpty(routeNumber) || routeNumber.equals("1") || routeNumber.equals("2000-1") || routeNumber.equals("2000-2")
                            || routeNumber.equals("202") || routeNumber.equals("5") || routeNumber.equals("65")
                            || routeNumber.equals("7") || routeNumber.equals("88")) {
                        weekInterval = "";
                        startStation = "";
                        lastStation = "";
                        routeArea = "";
                    } else {
                        // A missing stored interval becomes "0" rather than "", unlike the other
                        // fields.
                        weekInterval = TextUtils.isEmpty(bvDB.getWeekInterval())?"0":bvDB.getWeekInterval();
                        startStation = TextUtils.isEmpty(bvDB.getStartStation())?"":bvDB.getStartStation();
                        lastStation = TextUtils.isEmpty(bvDB.getLastStation())?"":bvDB.getLastStation();
                        routeArea = TextUtils.isEmpty(bvDB.getRouteArea())?"":bvDB.getRouteArea();
                    }

                    bv.setWeekInterval(weekInterval);
                    bv.setStartStation(startStation);
                    bv.setLastStation(lastStation);
                    bv.setRouteArea(routeArea);

                    // Fall back to the stored route type when none was parsed
                    if(TextUtils.isEmpty(bv.getRouteType()))
                        bv.setRouteType(TextUtils.isEmpty(bvDB.getRouteType())?"9":bvDB.getRouteType());
                }

            }

            // Sorting comes after enrichment, so it sees the final route type of each entry.
            Collections.sort(items, new CommonUtil.RouteTypeAscComparator());

        } catch (Exception e) {
            // The trace is printed and the same exception is rethrown, so callers still see the
            // ApiException.
            e.printStackTrace();
            throw e;
        }

        return items;
    }

    /**
     * Same scrape as nyjStationReal, cut down to the one routeNumber. routeNumber must not be
     * null, or the filter below throws. This method does not sort its result.
     */
    public static ArrayList<BaseVo> nyjStationRealOnly(String arsNumber, String region, String type, String routeNumber) throws ApiException {
        ArrayList<BaseVo> items = new ArrayList<>();
        String serviceUrl = String.format("http://bis.nyj.go.kr/mobile/service/m3_s03.htm?stationid=%s", arsNumber);

        Source siteSource;
        List<Element> list = null;

        boolean isException;
        int iCnt = 1;

        try {

            // Retry the request once after a short pause
            do {
                isException = false;

                try {
                    siteSource = new Source(getOkHttpClient(5, serviceUrl, "UTF-8", null, null));
                    siteSource.fullSequentialParse();

                    list = siteSource.getAllElements("ul").get(0).getAllElements("li");

                } catch (Exception e) {
                    isException = true;
                    if(iCnt>=2) {
                        throw new ApiException("1000");
                    }
                    iCnt++;
                    SystemClock.sleep(500L);

                }
                AppLog.i(TAG, isException + "  iCnt   " + iCnt);
            } while(isException);


            for (Element item : list) {
                BaseVo baseVo = new BaseVo();
                String routeNumberTmp = "", arrivalTime = "", currentPosition = "";

                routeNumberTmp = item.getAllElements("span").get(0).getTextExtractor().toString();

                String infoText = item.getAllElements("span").get(1).getTextExtractor().toString();

                Pattern p = Pattern.compile("[0-9]{1,4}분");
                Matcher m = p.matcher(infoText);

                while (m.find()) {
                    String timeCut = m.group();
                    timeCut = timeCut.replace("분","");
                    arrivalTime = timeCut;
                }

                p = Pattern.compile("[0-9]{1,3}번째");
                m = p.matcher(infoText);

                while (m.find()) {
                    String bi = m.group();
                    bi = bi.replace("번째", "");
                    currentPosition = bi;
                }

                String rIconInfo1 = item.getAllElements("span").get(0).getAllElements("strong").get(0).getAttributeValue("class");

                String routeType;
                switch (rIconInfo1) {
                    case "col_b":
                    case "col_r":
                        routeType = "3";
                        break;
                    case "col_g":
                        routeType = "2";
                        break;
                    case "col_y":
                        routeType = "1";
                        break;
                    default:
                        routeType = "9";
                        break;
                }

                baseVo = new BaseVo();
                baseVo.setRouteId("");
                baseVo.setRouteIdSub("");
                baseVo.setRouteNumber(routeNumberTmp);
                baseVo.setRouteNumberSub("");
                baseVo.setRouteClass("");
                baseVo.setRouteDirection("");
                baseVo.setRouteType(routeType);
                baseVo.setRouteCategory1("");
                baseVo.setRouteCategory2("");
                baseVo.setIsLast1("");
                baseVo.setIsLast2("");
                baseVo.setStopFlag1("");
                baseVo.setStopFlag2("");
                baseVo.setStationName1("");
                baseVo.setStationName2("");
                baseVo.setArrivalTime1(arrivalTime);
                baseVo.setCurrentPosition1(currentPosition);
                baseVo.setArrivalTime2("");
                baseVo.setCurrentPosition2("");
                baseVo.setRemainSeatCnt1("");
                baseVo.setRemainSeatCnt2("");
                baseVo.setRouteTemp("");
                baseVo.setRouteDestName("");
                baseVo.setStationOrder("");

                items.add(baseVo);

            }

            // Keep only entries of the requested route that have an arrival time
            int iCnt2 = items.size();
            // The loop walks backwards so that removing by index never shifts an entry that has
            // not been checked yet.
            for(int a=iCnt2-1; a>=0; a--) {
                BaseVo bv = items.get(a);

                // An entry is dropped if its route differs or if no "N분" was found in its text.
                // The result can be empty.
                if(!routeNumber.equals(bv.getRouteNumber())) {
                    items.remove(a);
                } else {
                    if(TextUtils.isEmpty(bv.getArrivalTime1())) {
                        items.remove(a);
                    }
                }
            }

            // Filtering happens first, so database lookups only run for the entries that are kept.
            // The region argument is replaced by "008" here.
            if(MainActivity.isInfoOpen) {
                String routeId, routeIdSub, routeNumberTmp, routeNumberSub;

                for(BaseVo bv : items) {
                    routeId = bv.getRouteId();
                    routeIdSub = bv.getRouteIdSub();
                    region = "008"; //'008': nyj
                    routeNumberTmp = bv.getRouteNumber();
                    routeNumberSub = bv.getRouteNumberSub();

                    BaseVo bvDB = MainActivity.dbInfoHelper.getRouteNumberPk(region, routeNumberTmp, routeNumberSub);

                    bv.setRegion(region);
                    bv.setWeekInterval(TextUtils.isEmpty(bvDB.getWeekInterval())?"0":bvDB.getWeekInterval());
                    bv.setStartStation(TextUtils.isEmpty(bvDB.getStartStation())?"":bvDB.getStartStation());
                    bv.setLastStation(TextUtils.isEmpty(bvDB.getLastStation())?"":bvDB.getLastStation());
                    bv.setRouteArea(TextUtils.isEmpty(bvDB.getRouteArea())?"":bvDB.getRouteArea());

                    // Fall back to the stored route type when none was parsed
                    if(TextUtils.isEmpty(bv.getRouteType()))
                        bv.setRouteType(TextUtils.isEmpty(bvDB.getRouteType())?"9":bvDB.getRouteType());
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return items;
    }

    /**
     * Reads the stops of one Seoul route from the XML API. Each itemList element gives one BaseVo.
     */
    public static ArrayList<BaseVo> seoulGoogleMapViewApi(String routeId, String region,
                                                          String routeType) throws ApiException, IOException, XmlPullParserException {
        ArrayList<BaseVo> items = new ArrayList<>();
        XmlPullParserFactory factory;
        XmlPullParser xpp = null;

        // serviceKey and routeId are joined into the query string as they are, without URL
        // encoding.
        String serviceUrl = "http://ws.bus.go.kr/api/rest/busRouteInfo/getStaionByRoute?ServiceKey=" + serviceKey + "&busRouteId=" + routeId;
        String responseText = "";
        boolean itemTagYn = false;
        boolean isException;
        int iCnt = 1;
        try {

            // Retry the request once after a short pause
            do {
                isException = false;

                try {
                    responseText = getStringFromURL(serviceUrl, "UTF-8", null);
                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput( new StringReader(responseText) );
                } catch (Exception e) {
                    isException = true;
                    if(iCnt>=2) {
                        throw new ApiException("1001");
                    }
                    SystemClock.sleep(500L);
                    iCnt++;

                }
                AppLog.i(TAG, isException + "  iCnt   " + iCnt);
            } while(isException);

            // A successful attempt always leaves xpp set, so it is not null here.
            int eventType = xpp.getEventType();

            String stationId = "", stationName = "", stationQr = "", stationOrder = "", section = "";
            String gpsX = "", gpsY = "", turnStationId = "";
            String tagNm = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        // tagNm holds the name of the most recent start or end tag. TEXT events
                        // are routed by that name.
                        tagNm  = xpp.getName();

                        // Text is only taken inside msgHeader, and inside itemList until that
                        // item's end tag.
                        if(tagNm.equals("msgHeader"))
                            itemTagYn = true;

                        if(tagNm.equals("itemList"))
                            itemTagYn = true;

                        break;

                    case XmlPullParser.TEXT:
                        if(itemTagYn) {
                            switch (tagNm) {
                                case "headerCd":
                                    // A non-zero header code ends parsing with what was collected so far
                                    if (!"0".equals(xpp.getText()))
                                        return items;
                                    break;

                                case "station":
                                    stationId = xpp.getText();
                                    break;

                                case "stationNo":
                                    stationQr = xpp.getText();
                                    break;

                                case "stationNm":
                                    stationName = xpp.getText();
                                    break;

                                case "gpsX":
                                    gpsX = xpp.getText();
                                    break;

                                case "gpsY":
                                    gpsY = xpp.getText();
                                    break;

                                case "seq":
                                    stationOrder = xpp.getText();
                                    break;

                                case "section":
                                    section = xpp.getText();
                                    break;

                                case "trnstnid":
                                    turnStationId = xpp.getText();
                                    break;
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        tagNm  = xpp.getName();

                        // Every field is reset after each item, so a value missing in one item is
                        // never carried over from the one before it.
                        if(tagNm.equals("itemList")) {
                            BaseVo baseVo = new BaseVo();

                            baseVo.setStationId(stationId);
                            baseVo.setStationName(stationName);
                            baseVo.setStationQr(stationQr);
                            baseVo.setStationOrder(stationOrder);
                            baseVo.setTurnStationId(turnStationId);
                            baseVo.setSectionId(section);
                            // gpsY is the latitude and gpsX the longitude. If an item lacks either
                            // value, parseDouble("") throws NumberFormatException, and that fails
                            // the whole call.
                            baseVo.setLatX(Double.parseDouble(gpsY));
                            baseVo.setLongY(Double.parseDouble(gpsX));

                            items.add(baseVo);

                            itemTagYn = false;
                            stationId = "";
                            stationName = "";
                            stationQr = "";
                            stationOrder = "";
                            turnStationId = "";
                            gpsX = "";
                            gpsY = "";
                            section = "";
                        }

                        break;
                }


                eventType = xpp.next();
            }


            // The region argument is replaced by "001". Every stop gets the routeType passed in by
            // the caller.
            if(MainActivity.isInfoOpen) {
                String stationIdSub, rRouteType;
                rRouteType = routeType;

                for(BaseVo bv : items) {
                    region = "001"; //'001': seoul
                    stationId = bv.getStationId();
                    stationIdSub = TextUtils.isEmpty(bv.getStationIdSub())?"":bv.getStationIdSub();

                    BaseVo bvDb = MainActivity.dbInfoHelper.getStationIdPk(region, stationId, stationIdSub);
                    bv.setRegion(region);
                    bv.setRouteType(rRouteType);
                    bv.setStationIdSub(bvDb.getStationIdSub());
                    bv.setStationArea(bvDb.getStationArea());
                    bv.setStationType(bvDb.getStationType());
                    bv.setStationTemp(bvDb.getStationTemp());

                }
            }

            AppLog.i(TAG, ">>>>>>>>>>>size> " + items.size());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return items;
    }

    /**
     * Reads the stops of one Seoul route from the mobile JSON endpoint. Each element of resultList
     * gives one BaseVo.
     */
    public static ArrayList<BaseVo> seoulGoogleMapViewMobile(String routeId, String region) throws ApiException, JSONException {
        ArrayList<BaseVo> items = new ArrayList<>();
        Source siteSource;
        JSONArray jsonArray = null;
        JSONObject jRouteInfo;
        boolean isException;

        String serviceUrl = "http://m.bus.go.kr/mBus/bus/getRttpRouteAndPos.bms?stRttp=2&busRouteId=" + routeId;

        String stationId = "", stationName = "", stationQr = "", stationOrder = "";
        String latX = "", longY = "", turnStationId = "";

        String rRouteType;

        int iCnt = 1;
        try {
            // Retry the request up to three times after a short pause
            do {
                isException = false;

                try {
                    // The response is decoded as EUC-KR. Jericho's Source.toString() gives back
                    // the raw text, which is then parsed as JSON.
                    siteSource = new Source(getStringFromURL(serviceUrl, "EUC-KR", null));
                    siteSource.fullSequentialParse();
                    jsonArray = new JSONObject(siteSource.toString()).getJSONArray("resultList");

                } catch (Exception e) {
                    isException = true;
                    // iCnt starts at 1, so the fourth failure throws ApiException("1001"). That
                    // makes four attempts in all.
                    if(iCnt>=4) {
                        throw new ApiException("1001");
                    }
                    iCnt++;
                    SystemClock.sleep(500L);

                }
                AppLog.i(TAG, isException + "  iCnt   " + iCnt);
            } while(isException);


            for (int i=0; i<jsonArray.length(); i++) {
                jRouteInfo = jsonArray.getJSONObject(i);

                // getString throws JSONException if a key is missing. A single incomplete element
                // fails the whole call.
                stationId = jRouteInfo.getString("station");
                stationOrder = jRouteInfo.getString("seq");
                stationName = jRouteInfo.getString("stationNm");
                latX = jRouteInfo.getString("gpsY");
                stationQr = jRouteInfo.getString("stationNo");
                turnStationId = jRouteInfo.getString("trnstnid");
                longY = jRouteInfo.getString("gpsX");

                BaseVo baseVo = new BaseVo();

                baseVo.setStationId(stationId);
                baseVo.setStationName(stationName);
                baseVo.setStationQr(stationQr);
                baseVo.setStationOrder(stationOrder);
                baseVo.setTurnStationId(turnStationId);
                baseVo.setSectionId("");
                // Latitude comes from gpsY and longitude from gpsX, the same way as in
                // seoulGoogleMapViewApi.
                baseVo.setLatX(Double.parseDouble(latX));
                baseVo.setLongY(Double.parseDouble(longY));

                items.add(baseVo);

            }


            if(MainActivity.isInfoOpen) {
                String stationIdSub;
                // This method always sets route type "2" and does not look at any route type from
                // the caller.
                rRouteType = "2";

                for(BaseVo bv : items) {
                    region = "001"; //'001': seoul
                    stationId = bv.getStationId();
                    stationIdSub = TextUtils.isEmpty(bv.getStationIdSub())?"":bv.getStationIdSub();

                    BaseVo bvDb = MainActivity.dbInfoHelper.getStationIdPk(region, stationId, stationIdSub);
                    bv.setRegion(region);
                    bv.setRouteType(rRouteType);
                    bv.setStationIdSub(bvDb.getStationIdSub());
                    bv.setStationArea(bvDb.getStationArea());
                    bv.setStationType(bvDb.getStationType());
                    bv.setStationTemp(bvDb.getStationTemp());

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return items;
    }


}
