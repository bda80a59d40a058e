package com.bravitra.agplove53.y2014.nyjbus.parser;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.geo.CoordinateConverter;
import com.bravitra.agplove53.y2014.nyjbus.geo.GeoPoint;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static parsers for Incheon bus pages. Each fetches one response as EUC-KR, turns it into BaseVo
 * rows and, when the info database is open, fills region "003" and local fields.
 */
public class BusDataParser {
    public static String TAG = "HTMLParser";

    static String serviceKey = "";

    /**
     * 노선 경유 정류소 파싱 (xml) - 인천 구글맵뷰
     * 
     * @param pRouteId
     * @return ArrayList<BaseVo>
     * @throws ApiException
     */
    public static ArrayList<BaseVo> incheonGoogleMapViewHomepage(String pRouteId,
            String pRouteDir, String routeType) throws ApiException {
        String urlStr = "";
        urlStr = "http://bus.incheon.go.kr/iw/jsp/mapService/retrieveBstopResult.ajax?"
                + "BeforeAction=listBstopResult" + "&routeid=" + pRouteId;

        ArrayList<BaseVo> items = new ArrayList<BaseVo>();
        try {
            // The pages are decoded as EUC-KR; another charset would garble station names.
            String contents = getStringFromURL(urlStr, "EUC-KR", null);

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            XmlPullParser xpp = parserCreator.newPullParser();

            xpp.setInput(new StringReader(contents));
            int eventType = xpp.getEventType();

            boolean isTagLMultiData = false;
            String tagName = "";
            ArrayList<String> routeid_temp = new ArrayList<String>();
            ArrayList<String> nodeid_temp = new ArrayList<String>();
            ArrayList<String> nodenm_temp = new ArrayList<String>();
            ArrayList<String> posy_temp = new ArrayList<String>();
            ArrayList<String> posx_temp = new ArrayList<String>();
            ArrayList<String> bstopseq_temp = new ArrayList<String>();
            ArrayList<String> shortBstopid_temp = new ArrayList<String>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        if (tagName.equals("LMultiData")) {
                            isTagLMultiData = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        if (tagName.equals("LMultiData")) {
                            isTagLMultiData = false;

                            // Rows are joined by index across the parallel lists, so every field
                            // list must hold at least as many entries as routeid_temp. A missing
                            // value shifts that field for all later rows or throws an index error,
                            // which ends as ApiException "1002".
                            for (int i = 0; i < routeid_temp.size(); i++) {
                                // Rows whose routeid is empty or whitespace only are skipped, and
                                // so are their other fields at the same index.
                                if (TextUtils.isEmpty(routeid_temp.get(i).trim())) {
                                    continue;
                                } else {
                                    // 경유 정류소 전체 정보 추출 처리
                                    BaseVo vo = new BaseVo();
                                    vo.setStationId(nodeid_temp.get(i).trim());
                                    vo.setStationName(nodenm_temp.get(i).trim());
                                    vo.setStationQr(shortBstopid_temp.get(i));
                                    vo.setStationOrder(bstopseq_temp.get(i));
                                    vo.setTurnStationId("");
                                    vo.setSectionId("");
                                    // coordinate
                                    double lat_temp = Double.parseDouble(posx_temp.get(i));
                                    double lng_temp = Double.parseDouble(posy_temp.get(i));
                                    GeoPoint gp = new GeoPoint(lat_temp, lng_temp);
                                    GeoPoint tm = CoordinateConverter.convert(3, 0, gp);
                                    vo.setLatX(tm.getY());
                                    vo.setLongY(tm.getX());
                                    items.add(vo);
                                }
                            }
                        }
                        break;
                    // Text is kept only inside LMultiData and is filed under the most recent tag
                    // name seen.
                    case XmlPullParser.TEXT:
                        if (isTagLMultiData == true) {
                            if (tagName.equals("routeid")) {
                                routeid_temp.add(xpp.getText());
                            } else if (tagName.equals("nodeid")) {
                                nodeid_temp.add(xpp.getText());
                            } else if (tagName.equals("nodenm")) {
                                nodenm_temp.add(xpp.getText());
                            } else if (tagName.equals("posy")) {
                                posy_temp.add(xpp.getText());
                            } else if (tagName.equals("posx")) {
                                posx_temp.add(xpp.getText());
                            } else if (tagName.equals("shortBstopid")) {
                                shortBstopid_temp.add(xpp.getText());
                            } else if (tagName.equals("bstopseq")) {
                                bstopseq_temp.add(xpp.getText());
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }

            // 정류소 고유아이디 추출 (지역,정류소아이디,정류소ID,정류소차수)
            if (MainActivity.isInfoOpen) {
                for (BaseVo vo : items) {
                    vo.setRegion("003");
                    vo.setRouteType(routeType);

                    String stationId_pk = vo.getStationId();
                    // A null or empty sub id becomes "" before the database lookup.
                    String stationIdSub_pk = TextUtils.isEmpty(vo.getStationIdSub()) ? ""
                            : vo.getStationIdSub();
                    BaseVo stationLocalData = MainActivity.dbInfoHelper.getStationIdPk("003",
                            stationId_pk, stationIdSub_pk);
                    // The lookup result is used without a null check, so getStationIdPk must
                    // always return an object.
                    vo.setStationIdSub(stationLocalData.getStationIdSub());
                    vo.setStationArea(stationLocalData.getStationArea());

                    vo.setStationType(stationLocalData.getStationType());
                    vo.setStationTemp(stationLocalData.getStationTemp());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException("1002");
        }
        AppLog.i(TAG, ">>>>>>>>>>>size> " + items.size());
        return items;
    }

    /**
     * 인천 노선 실시간 정보 파싱 (html)
     * 
     * @param pRouteId
     * @return
     */
    public static ArrayList<BaseVo> incheonRouteRealHomepage(String pRouteId, String pRouteDir,
            String routeType) throws ApiException, IOException {
        String urlStr = "";

        urlStr = "http://bus.incheon.go.kr/iwcm/retrieverouteruninfolist.laf?" + "routeid="
                + pRouteId;
        ArrayList<BaseVo> items = new ArrayList<BaseVo>();
        try {
            String html = getStringFromURL(urlStr, "EUC-KR", null);
            // Newlines are dropped first so that they cannot end up inside the split fields.
            html = html.replace("\n", "");

            // Sections are split on "||". Section 0 lists stations after the "routeData=" prefix,
            // with entries split on "|" and fields on ";" as order;id;name;diff. With six
            // sections, section 4 holds vehicles and section 5 the last station. With five
            // sections there are no vehicles and section 4 is the last station. Any other count
            // leaves lastStationList null, and the next line throws.
            String[] tmp = html.split("\\|\\|");

            String[] dataList = null;
            dataList = tmp[0].replace("routeData=", "").split("\\|");

            String[] mulDataList = null;
            String[] lastStationList = null;
            if (tmp.length == 6) {
                mulDataList = tmp[4].split("\\|");
                lastStationList = tmp[5].split(";");
            } else if (tmp.length == 5) {
                lastStationList = tmp[4].split(";");
            }
            // Element 1 of the last-station section becomes the turn station of every station in
            // the route.
            AppLog.i(TAG, "lastStop " + lastStationList[1]);

            for (int i = 0; i < dataList.length; i++) {
                String[] dl = dataList[i].split(";");
                BaseVo vo = new BaseVo();
                vo.setStationId(dl[1]);
                vo.setStationName(dl[2]);
                vo.setStationQr("");
                vo.setStationOrder(dl[0]);
                vo.setTurnStationId(lastStationList[1]);
                vo.setSectionId("");
                vo.setStationDiff(dl[3]);
                items.add(vo);
            }

            // 차량위치 파싱후 정류소 리스트에 APPEND
            if (mulDataList != null) {
                for (String str : mulDataList) {
                    String vehicleNumber = "";
                    String[] str2 = str.split(";");
                    // A seven-character plate keeps its first two characters, maps the third digit
                    // 0 to 8 to a Hangul syllable ("X" for anything else), and appends the rest.
                    // For example, "12" + "3" + "4567" gives "인천12아4567". A nine-character plate
                    // keeps only its last four characters. Any other length leaves the number
                    // empty.
                    if (str2[0].length() == 7) {
                        // 종류ㅣ구분 번호 (마, 바, 사, 아, 자, 차, 카, 타, 파)
                        String kindCode = str2[0].substring(2, 3);
                        if ("0".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "마" + str2[0].substring(3);
                        } else if ("1".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "바" + str2[0].substring(3);
                        } else if ("2".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "사" + str2[0].substring(3);
                        } else if ("3".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "아" + str2[0].substring(3);
                        } else if ("4".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "자" + str2[0].substring(3);
                        } else if ("5".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "차" + str2[0].substring(3);
                        } else if ("6".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "카" + str2[0].substring(3);
                        } else if ("7".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "타" + str2[0].substring(3);
                        } else if ("8".equals(kindCode)) {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "파" + str2[0].substring(3);
                        } else {
                            vehicleNumber = "인천" + str2[0].substring(0, 2) + "X" + str2[0].substring(3);
                        }
                    } else if(str2[0].length() == 9) {
						vehicleNumber = "인천 " + str2[0].substring(str2[0].length()-4);
					}
                    boolean flag = false;

                    // Vehicle placement: str2[2] is the station order the vehicle reported. If
                    // that station's diff is "2", the vehicle goes there. Otherwise flag is set
                    // and it goes to the next station in list order whose diff is "2". Only the
                    // first slot (the fields ending in 1) is filled, so a later vehicle on the
                    // same station overwrites an earlier one.
                    for (BaseVo vo : items) {
                        if (str2[2].equals(vo.getStationOrder())) {
                            if ("2".equals(vo.getStationDiff())) { // 현재차량 위치정보
                                AppLog.i(TAG, "routeReal122 BBB : " + str2[2] + " : "
                                        + vo.getStationOrder() + " : " + vo.getStationDiff() + " : "
                                        + flag);
                                vo.setDrivingYn("true");
                                vo.setVehicleNumber1(vehicleNumber);
                                vo.setRouteCategory1("");
                                vo.setIsLast1("");
                                vo.setStopFlag1("");
                                vo.setArrivalTime1("");
                                vo.setRemainSeatCnt1("");
                                break;
                            } else {
                                flag = true;
                            }
                        } else {
                            if (flag) {
                                if ("2".equals(vo.getStationDiff())) {
                                    AppLog.i(TAG, "routeReal133 BBB : " + str2[2] + " : "
                                            + vo.getStationOrder() + " : " + vo.getStationDiff()
                                            + " : " + flag);
                                    vo.setDrivingYn("true");
                                    vo.setVehicleNumber1(vehicleNumber);
                                    vo.setRouteCategory1("");
                                    vo.setIsLast1("");
                                    vo.setStopFlag1("");
                                    vo.setArrivalTime1("");
                                    vo.setRemainSeatCnt1("");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // visited. Only stations with diff "2" stay in the result, after the vehicles have
            // been attached.
            for (int i = items.size() - 1; i > -1; i--) {
                BaseVo vo = items.get(i);
                if (!"2".equals(vo.getStationDiff())) {
                    items.remove(i);
                }
            }

            // 정류소 고유아이디 추출 (지역,정류소아이디,정류소ID,정류소차수)
            if (MainActivity.isInfoOpen) {
                for (BaseVo vo : items) {
                    vo.setRegion("003");
                    vo.setRouteType(routeType);

                    String stationId_pk = vo.getStationId();
                    String stationIdSub_pk = TextUtils.isEmpty(vo.getStationIdSub()) ? ""
                            : vo.getStationIdSub();
                    BaseVo stationLocalData = MainActivity.dbInfoHelper.getStationIdPk("003",
                            stationId_pk, stationIdSub_pk);
                    vo.setStationIdSub(stationLocalData.getStationIdSub());
                    vo.setStationArea(stationLocalData.getStationArea());

                    // Here the QR value comes from the local database. The XML route parser takes
                    // it from shortBstopid instead.
                    vo.setStationQr(stationLocalData.getStationQr());
                    vo.setStationType(stationLocalData.getStationType());
                    vo.setStationTemp(stationLocalData.getStationTemp());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the XML route parser, the original exception is passed on as is.
            throw e;
        }
        AppLog.i(TAG, ">>>>>>>>>>>size> " + items.size());
        return items;
    }

    /**
     * 정류장 실시간 정보 파싱 (xml)
     * 
     * @param pStId
     * @return
     * @throws IOException
     */
    public static ArrayList<BaseVo> incheonStationRealHomepage(String pStId, String stationQr)
            throws ApiException, IOException, XmlPullParserException {
        String urlStr = "";
        urlStr = "http://bus.incheon.go.kr/iw/jsp/mapService/retrieveBstopRouteCmd.ajax?"
                + "BeforeAction=bstopResultData" + "&nodeid=" + pStId;

        ArrayList<BaseVo> items = new ArrayList<BaseVo>();
        try {
            XmlPullParser xpp = null;
            boolean attemptAgain = true;
            // 실패 시 한 번 더 시도
            for (int iCntup = 1; attemptAgain == true; ) {
                try {
                    String contents = getStringFromURL(urlStr, "EUC-KR", null);
                    XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                    parserCreator.setNamespaceAware(true);
                    xpp = parserCreator.newPullParser();

                    xpp.setInput(new StringReader(contents));
                    attemptAgain = false;
                } catch (Exception e) {
                    if ((iCntup >= 2)) {
                        throw e;
                    }
                    iCntup = iCntup + 1;
                    SystemClock.sleep(500);

                    attemptAgain = true;
                }
                AppLog.i(TAG, attemptAgain + "  iCntup   " + iCntup);
            }
            int eventType = xpp.getEventType();

            boolean isTagLMultiData = false;
            String tagName = "";
            ArrayList<String> routeid_temp = new ArrayList<String>();
            ArrayList<String> dircd_temp = new ArrayList<String>();
            ArrayList<String> cnt_temp = new ArrayList<String>();
            ArrayList<String> routeno_temp = new ArrayList<String>();
            ArrayList<String> nodeid_temp = new ArrayList<String>();
            ArrayList<String> nodenm_temp = new ArrayList<String>();
            ArrayList<String> routetpcd_temp = new ArrayList<String>();
            ArrayList<String> posy_temp = new ArrayList<String>();
            ArrayList<String> posx_temp = new ArrayList<String>();
            ArrayList<String> destbstopid_temp = new ArrayList<String>();
            ArrayList<String> bstopseq_temp = new ArrayList<String>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        if (tagName.equals("LMultiData")) {
                            isTagLMultiData = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        if (tagName.equals("LMultiData")) {
                            isTagLMultiData = false;

                            for (int i = 0; i < routeid_temp.size(); i++) {
                                // Same rule as the route parser: a blank routeid drops the row,
                                // and every field list is indexed by the routeid position.
                                if (TextUtils.isEmpty(routeid_temp.get(i).trim())) {
                                    continue;
                                } else {
                                    BaseVo vo = new BaseVo();
                                    vo.setRouteId(routeid_temp.get(i));
                                    vo.setRouteIdSub("");
                                    // The route number is trimmed because it is the join key for
                                    // the arrival merge below. routeId is kept untrimmed.
                                    vo.setRouteNumber(routeno_temp.get(i).trim());
                                    vo.setRouteNumberSub("");
                                    vo.setRouteClass("");
                                    vo.setRouteDirection("");
                                    vo.setRouteType("");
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
                                    // bstopseq is kept as the route order of this stop.
                                    vo.setStationOrder(bstopseq_temp.get(i));
                                    items.add(vo);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isTagLMultiData == true) {
                            if (tagName.equals("routeid")) {
                                routeid_temp.add(xpp.getText());
                            } else if (tagName.equals("dircd")) {
                                dircd_temp.add(xpp.getText());
                            } else if (tagName.equals("cnt")) {
                                cnt_temp.add(xpp.getText());
                            } else if (tagName.equals("routeno")) {
                                routeno_temp.add(xpp.getText());
                            } else if (tagName.equals("nodeid")) {
                                nodeid_temp.add(xpp.getText());
                            } else if (tagName.equals("nodenm")) {
                                nodenm_temp.add(xpp.getText());
                            } else if (tagName.equals("routetpcd")) {
                                routetpcd_temp.add(xpp.getText());
                            } else if (tagName.equals("posy")) {
                                posy_temp.add(xpp.getText());
                            } else if (tagName.equals("posx")) {
                                posx_temp.add(xpp.getText());
                            } else if (tagName.equals("destBstopid")) {
                                destbstopid_temp.add(xpp.getText());
                            } else if (tagName.equals("bstopseq")) {
                                bstopseq_temp.add(xpp.getText());
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }

            // 실시간 도착시간 정보 추가 처리
            ArrayList<BaseVo> mergeLineVo = new ArrayList<BaseVo>();  // 합성 노선 LINE LIST
            // Arrival data is matched on the trimmed route number, and the first match wins.
            // Routes with no match keep the empty strings set above.
            mergeLineVo = incheonStationRealTimeByArriveHomepage(pStId);
            for (BaseVo lineVo : items) {
                for (BaseVo mergeVo : mergeLineVo) {
                    AppLog.i(TAG, "lineVo.getRouteNumber() " + lineVo.getRouteNumber() + " : " + mergeVo.getRouteNumber());
                    if (lineVo.getRouteNumber().equals(mergeVo.getRouteNumber())) {
                        lineVo.setStationName1(mergeVo.getStationName1());
                        lineVo.setArrivalTime1(mergeVo.getArrivalTime1());
                        lineVo.setRouteDestName(mergeVo.getRouteDestName());
                        break;
                    }
                }
            }
            
            
            // 노선 고유아이디 추출
            if (MainActivity.isInfoOpen) {
                for (BaseVo vo : items) {
                    String routeId_pk = vo.getRouteId();
                    String routeIdSub_pk = vo.getRouteIdSub();
                    BaseVo routeLocalData = MainActivity.dbInfoHelper.getRouteIdPk("003",
                            routeId_pk, routeIdSub_pk);
                    vo.setRegion("003");
                    // Missing interval defaults to "0" and missing start, last station or area to
                    // "".
                    vo.setWeekInterval(TextUtils.isEmpty(routeLocalData.getWeekInterval()) ? "0"
                            : routeLocalData.getWeekInterval());
                    
                    vo.setStartStation(TextUtils.isEmpty(routeLocalData.getStartStation()) ? ""
                            : routeLocalData.getStartStation());
                    vo.setLastStation(TextUtils.isEmpty(routeLocalData.getLastStation()) ? ""
                            : routeLocalData.getLastStation());
                    vo.setRouteArea(TextUtils.isEmpty(routeLocalData.getRouteArea()) ? ""
                            : routeLocalData.getRouteArea());

                    // A route unknown to the local database gets type "999", so it still has a
                    // value to sort on below.
                    vo.setRouteType(TextUtils.isEmpty(routeLocalData.getRouteType()) ? "999"
                            : routeLocalData.getRouteType().trim());
                }
            }
            // The sort runs whether or not the info database is open. When it is closed, every
            // route type is still "".
            Collections.sort(items, new CommonUtil.RouteTypeAscComparator());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        AppLog.i(TAG, ">>>>>>>>>>>size> " + items.size());
        return items;
    }
}
