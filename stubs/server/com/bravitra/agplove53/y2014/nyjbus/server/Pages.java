/*
 * Builds the HTTP answer for a host and path from a DataSet, and returns null for any pair it does
 * not know. Per-stop arrival answers all go through at(), which pairs each matching route at the
 * stop with its two nearest buses. Times come out as 2 minutes, or 120 seconds, for each stop
 * between bus and stop. Bodies are assembled by hand as JSON with obj/arr, as one-line XML with
 * el, or as HTML or plain text, then encoded as UTF-8 or EUC-KR to match the declared content
 * type. Region codes 001, 002 and 003 pick which routes each host family sees.
 */
package com.bravitra.agplove53.y2014.nyjbus.server;

import com.bravitra.agplove53.y2014.nyjbus.server.DataSet.Arrival;
import com.bravitra.agplove53.y2014.nyjbus.server.DataSet.Bus;
import com.bravitra.agplove53.y2014.nyjbus.server.DataSet.Route;
import com.bravitra.agplove53.y2014.nyjbus.server.DataSet.Stop;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the answers of the bus-information hosts, the database host, the push-token host and the ad host,
 * each computed from the DataSet. XML goes on one line without whitespace.
 */
final class Pages {

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One route at one stop: its index there and its two nearest buses. */
    private static final class At {
        Route r;
        Stop s;
        int j;
        Arrival a1, a2;
    }

    private static final Charset UTF8 = Charset.forName("UTF-8"), EUCKR = Charset.forName("EUC-KR");

    /** The answer for host + path, or null (404). */
    static Answer answer(DataSet d, boolean noAd, String host, String path, Map<String, String> q,
                         Map<String, String> form) {
        switch (host) {
            case "bis.nyj.go.kr":
                return nyj(d, path, q);
            case "www.gbis.go.kr":
                if (!path.equals("/gbis2014/schBusAPI.action")) {
                    return null;
                }
                if ("searchRouteJson".equals(q.get("cmd"))) {
                    return json(gbisRoute(d, q.get("routeId")), UTF8);
                }
                List<String> items = new ArrayList<>();
                for (At t : at(d, "002", q.get("stationId"), q.get("routeId"))) {
                    items.add(obj("ROUTE_ID", t.r.id, "ROUTE_NM", t.r.number, "ROUTE_TP", t.r.type,
                            "LOW_PLATE_1", low(t.a1), "LOW_PLATE_2", low(t.a2), "PREDICTTRAVEL_TIME_1", min(t.a1),
                            "PREDICTTRAVEL_TIME_2", min(t.a2), "LOCATION_NO_1", pos(t.a1), "LOCATION_NO_2", pos(t.a2),
                            "LASTSTATION_NM_1", name(t.a1), "LASTSTATION_NM_2", name(t.a2),
                            "DIRECTION_DESC_1", t.r.dest(t.j), "remainSeatCnt1", seats(t.a1), "remainSeatCnt2", seats(t.a2),
                            "PLATE_NO_1", plate(t.a1), "PLATE_NO_2", plate(t.a2), "END_BUS_1", end(t.a1), "END_BUS_2", end(t.a2)));
                }
                return json(obj("result", obj("busStationInfo", arr(items))), UTF8);
            case "mobile.gbis.go.kr":
            case "m.gbis.go.kr":
                return gbisMobile(d, path, q);
            case "openapi.gbis.go.kr":
                return gbisApi(d, path, q);
            case "ws.bus.go.kr":
                return seoulApi(d, path, q);
            case "m.bus.go.kr":
            case "m.seoul.go.kr":
            case "bus.go.kr":
                return seoulMobile(d, host, path, q);
            case "bus.incheon.go.kr":
                return incheon(d, path, q);
            case "db-main.example":
            case "db-backup.example":
                return path.equals("/nyjBus/new_info.zip") ? new Answer(200, "application/zip", null) : null;
            case "fcm-server.example":
                return path.equals("/fcm/fcm_common_reg.php") ? text("OK", "text/plain", UTF8) : null;
            case "ads.example":
                return path.equals("/imp") ? json(ad(noAd, form), UTF8) : null;
            case "ad-trace.example":
                return text("", "text/plain", UTF8);
            default:
                return null;
        }
    }

    // ---- bis.nyj.go.kr (I1, I2) ----

    private static Answer nyj(DataSet d, String path, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        if (path.equals("/mobile/service/m3_s03.htm") && d.stops.containsKey(q.get("stationid"))) {
            b.append("<html><body><ul>");
            for (At t : at(d, null, q.get("stationid"), null)) {
                b.append("<li><span><strong class=\"").append(cls(t.r.type)).append("\">").append(t.r.number)
                        .append("</strong></span><span>")
                        .append(t.a1 == null ? "도착 정보 없음" : 2 * t.a1.k + "분 후 도착 (" + t.a1.k + "번째 전)")
                        .append("</span></li>");
            }
        } else if (path.equals("/mobile/service/m6_s03.htm") && d.route(null, q.get("routeid")) != null) {
            Route r = d.route(null, q.get("routeid"));
            List<String> buses = new ArrayList<>();
            for (Bus bus : d.buses) {
                if (bus.route == r) {
                    buses.add("'S" + r.stops.get(bus.index).id + "'");
                }
            }
            b.append("<html><head><script></script><script></script><script>var buses=[")
                    .append(String.join(",", buses)).append("];</script></head><body><ul>");
            for (int i = 0; i < r.stops.size(); i++) {
                Stop s = r.stops.get(i);
                b.append("<li><div id=\"S").append(s.id).append("\"><p>")
                        .append(i == r.turn ? "<strong class=\"col_b02\">" + s.name + "</strong>" : s.name)
                        .append("</p><p>").append(s.qr).append("</p></div></li>");
            }
            // The timetable (WebBrowser) shows this page: times after the stop list, where the parser does not look.
            b.append("</ul><table><tr><th>첫차</th><td>").append(r.first).append("</td></tr><tr><th>막차</th><td>")
                    .append(r.last).append("</td></tr><tr><th>배차간격</th><td>").append(r.interval)
                    .append("분</td></tr></table></body></html>");
            return text(b.toString(), "text/html; charset=UTF-8", UTF8);
        } else if (path.startsWith("/mobile/service/")) {
            return text("<html><body><p>정보가 없습니다.</p></body></html>", "text/html; charset=UTF-8", UTF8);
        } else {
            return null;
        }
        return text(b.append("</ul></body></html>").toString(), "text/html; charset=UTF-8", UTF8);
    }

    private static String cls(String t) { return t.equals("1") ? "col_y" : t.equals("2") ? "col_g" : t.equals("3") ? "col_b" : "col_p"; }

    // ---- Gyeonggi (A1, B1-B4, C1-C3) ----

    private static String gbisRoute(DataSet d, String routeId) {
        Route r = d.route("002", routeId);
        List<String> up = new ArrayList<>(), down = new ArrayList<>(), real = new ArrayList<>();
        for (int i = 0; r != null && i < r.stops.size(); i++) {
            Stop s = r.stops.get(i);
            String item = obj("stationId", s.id, "stationSeq", String.valueOf(i + 1), "stationNm", s.name,
                    "stationNo", s.qr, "gnm", s.area);
            if (i <= r.turn) {
                up.add(item);
            }
            if (i >= r.turn) {
                down.add(item);
            }
            Bus b = d.busAt(r, i);
            if (b != null) {
                real.add(obj("fromStationId", s.id, "busPosition", "[\"1\"]", "busNo", "[\"" + b.plate + "\"]",
                        "lowBusYn", b.low ? "[\"Y\"]" : "[\"N\"]",
                        "busSapceList", "[{\"remainSeatCnt1\":\"" + (b.seats < 0 ? -1 : b.seats) + "\"}]"));
            }
        }
        return obj("result", obj("gg", obj("up", obj("count", up.size(), "list", arr(up)),
                "down", obj("count", down.size(), "list", arr(down))), "realTime", obj("list", arr(real))));
    }

    private static Answer gbisMobile(DataSet d, String path, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "/search/getBusStationArrival.do": {
                List<String> items = new ArrayList<>();
                for (At t : at(d, "002", q.get("stationId"), null)) {
                    items.add(obj("routeId", t.r.id, "routeName", t.r.number, "routeTypeCd", t.r.type,
                            "lowPlate1", low(t.a1), "lowPlate2", low(t.a2), "predictTime1", min(t.a1),
                            "predictTime2", min(t.a2), "locationNo1", pos(t.a1), "locationNo2", pos(t.a2),
                            "remainSeatCnt1", seats(t.a1), "remainSeatCnt2", seats(t.a2), "stationNm1", name(t.a1),
                            "stationNm2", name(t.a2), "routeDestName", t.r.dest(t.j)));
                }
                return json(obj("busStationArrivalInfo", obj("arrivalList", arr(items))), UTF8);
            }
            case "/search/getBusStationArrivalItem.do": {
                List<At> list = at(d, "002", q.get("stationId"), q.get("routeId"));
                if (list.isEmpty()) {
                    return json(obj("busStationArrivalInfo", obj("resultCode", "4")), UTF8);
                }
                At t = list.get(0);
                return json(obj("busStationArrivalInfo", obj("resultCode", "0", "arrivalItem", obj(
                        "routeId", t.r.id, "routeName", t.r.number, "routeTypeCd", t.r.type,
                        "plateNo1", plate(t.a1), "plateNo2", plate(t.a2), "predictTime1", min(t.a1),
                        "predictTime2", min(t.a2), "locationNo1", pos(t.a1), "locationNo2", pos(t.a2),
                        "stationNm1", name(t.a1), "stationNm2", name(t.a2), "vehId1", veh(t.a1), "vehId2", veh(t.a2),
                        "lowPlate1", low(t.a1), "lowPlate2", low(t.a2), "endBus1", end(t.a1), "endBus2", end(t.a2),
                        "remainSeatCnt1", seats(t.a1), "remainSeatCnt2", seats(t.a2)))), UTF8);
            }
            case "/search/StationArrivalViaList.do":
                b.append("<html><body>");
                for (At t : at(d, "002", q.get("stationId"), null)) {
                    b.append("<div class=\"favinfor-list01\"><a href=\"javascript:detailBusStaionArrivalInfo('")
                            .append(t.r.id).append("','").append(t.r.number).append("','").append(t.s.id).append("','")
                            .append(t.r.type).append("','0');\">").append(t.r.number).append("</a></div>");
                }
                return text(b.append("</body></html>").toString(), "text/html; charset=UTF-8", UTF8);
            case "/search/getBusRouteStaionList.do": {
                Route r = d.route("002", q.get("routeId"));
                b.append("<html><body><ul><li>노선</li></ul><div id=\"startBus\"class=\"busline-type02\"></div><ul>");
                for (int i = 0; r != null && i < r.stops.size(); i++) {
                    Stop s = r.stops.get(i);
                    b.append("<li><a href=\"javascript:detailBusStationInfo('").append(s.id).append("','")
                            .append(r.id).append("','").append(s.qr).append("','").append(i + 1).append("','")
                            .append(s.area).append("','").append(s.name).append("','0');\">").append(s.name)
                            .append("</a></li>");
                }
                return text(b.append("</ul></body></html>").toString(), "text/html; charset=UTF-8", UTF8);
            }
            default:
                return null;
        }
    }

    private static Answer gbisApi(DataSet d, String path, Map<String, String> q) {
        StringBuilder items = new StringBuilder();
        if (path.equals("/ws/rest/buslocationservice")) {
            Route r = d.route("002", q.get("routeId"));
            for (Bus b : d.buses) {
                if (b.route == r) {
                    items.append(el("busLocationList", "endBus", b.last ? "1" : "0", "lowPlate", b.low ? "1" : "0",
                            "plateNo", b.plate, "routeId", r.id, "stationId", r.stops.get(b.index).id,
                            "stationSeq", String.valueOf(b.index + 1)));
                }
            }
        } else if (path.equals("/ws/rest/busarrivalservice/station") || path.equals("/ws/rest/busarrivalservice")) {
            boolean one = path.endsWith("service");
            for (At t : at(d, "002", q.get("stationId"), one ? q.get("routeId") : null)) {
                items.append(el(one ? "busArrivalItem" : "busArrivalList", "locationNo1", pos(t.a1),
                        "locationNo2", pos(t.a2), "lowPlate1", low(t.a1), "lowPlate2", low(t.a2),
                        "plateNo1", plate(t.a1), "plateNo2", plate(t.a2), "predictTime1", min(t.a1),
                        "predictTime2", min(t.a2), "routeId", t.r.id, "stationId", t.s.id));
            }
        } else {
            return null;
        }
        return xml("<response><msgHeader><resultCode>" + (items.length() > 0 ? "0" : "4")
                + "</resultCode></msgHeader><msgBody>" + items + "</msgBody></response>", UTF8);
    }

    // ---- Seoul (D1-D4, E1-E3, F, G) ----

    private static Answer seoulApi(DataSet d, String path, Map<String, String> q) {
        StringBuilder items = new StringBuilder();
        Route r = d.route("001", q.get("busRouteId"));
        switch (path) {
            case "/api/rest/busRouteInfo/getStaionByRoute":
                for (int i = 0; r != null && i < r.stops.size(); i++) {
                    Stop s = r.stops.get(i);
                    items.append(el("itemList", "busRouteId", r.id, "busRouteNm", r.number, "gpsX", String.valueOf(s.lng),
                            "gpsY", String.valueOf(s.lat), "section", s.id, "seq", String.valueOf(i + 1),
                            "station", s.id, "stationNm", s.name, "stationNo", s.qr, "trnstnid", r.stops.get(r.turn).id));
                }
                break;
            case "/api/rest/buspos/getBusPosByRtid":
                for (Bus b : d.buses) {
                    if (b.route == r) {
                        items.append(el("itemList", "busType", b.low ? "1" : "0", "lstbusyn", b.last ? "1" : "0",
                                "nextStTm", "120", "plainNo", b.plate, "sectOrd", String.valueOf(b.index + 1),
                                "sectionId", r.stops.get(b.index).id, "stopFlag", "0", "vehId", b.vehId));
                    }
                }
                break;
            case "/api/rest/stationinfo/getStationByUid":
                Stop s = d.stopByQr(q.get("arsId"));
                for (At t : at(d, "001", s == null ? null : s.id, null)) {
                    items.append(el("itemList", seoulArrival(t)));
                }
                break;
            case "/api/rest/arrive/getArrInfoByRoute":
                for (At t : at(d, "001", q.get("stId"), q.get("busRouteId"))) {
                    items.append(el("itemList", seoulArrival(t)));
                }
                break;
            default:
                return null;
        }
        return xml("<ServiceResult><msgHeader><headerCd>" + (items.length() > 0 ? "0" : "4")
                + "</headerCd></msgHeader><msgBody>" + items + "</msgBody></ServiceResult>", UTF8);
    }

    private static Answer seoulMobile(DataSet d, String host, String path, Map<String, String> q) {
        List<String> items = new ArrayList<>();
        Route r = d.route("001", q.get(host.equals("bus.go.kr") ? "strbusid" : "busRouteId"));
        String target = host + path;
        if (target.equals("m.bus.go.kr/mBus/bus/getStationByUid.bms")
                || target.equals("m.bus.go.kr/mBus/bus/getArrInfoByRoute.bms")) {
            Stop s = path.endsWith("getStationByUid.bms") ? d.stopByQr(q.get("arsId")) : d.stops.get(q.get("stId"));
            for (At t : at(d, "001", s == null ? null : s.id, path.endsWith("Uid.bms") ? null : q.get("busRouteId"))) {
                items.add(obj((Object[]) seoulArrival(t)));
            }
        } else if (target.equals("m.bus.go.kr/mBus/bus/getRttpRouteAndPos.bms")
                || target.equals("m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do")) {
            for (int i = 0; r != null && i < r.stops.size(); i++) {
                Stop s = r.stops.get(i);
                Bus b = d.busAt(r, i);
                items.add(obj("station", s.id, "seq", String.valueOf(i + 1), "stationNm", s.name, "stationNo", s.qr,
                        "trnstnid", r.stops.get(r.turn).id, "gpsX", String.valueOf(s.lng), "gpsY", String.valueOf(s.lat),
                        "existYn", b == null ? "N" : "Y", "busType", b == null ? "N" : b.low ? "1" : "0",
                        "section", s.id, "plainNo", b == null ? "" : b.plate, "stopFlag", b == null ? "" : "0"));
            }
        } else if (target.equals("bus.go.kr/realBusLine6.jsp")) {
            StringBuilder b = new StringBuilder("<html><body><table>");
            for (int i = 0; r != null && i < r.stops.size(); i++) {
                Stop s = r.stops.get(i);
                b.append("<tr><td><img class=\"pointerCursor\" src=\"image/bus/")
                        .append(i == r.turn ? "Change" : "Stop").append(".png\" onclick=\"busRoutePopup('")
                        .append(i + 1).append("','").append(r.id).append("','").append(s.id).append("','")
                        .append(s.qr).append("','0','").append(s.name).append("');\"></td><td>");
                Bus bus = d.busAt(r, i);
                if (bus != null) {
                    b.append("<img class=\"hCursor\" src=\"image/bus/bus.png\" onMouseOver=\"helpOn(")
                            .append(i + 1).append(",'").append(bus.plate).append("')\">");
                }
                b.append(s.name).append("</td></tr>");
            }
            return text(b.append("</table></body></html>").toString(), "text/html; charset=EUC-KR", EUCKR);
        } else {
            return null;
        }
        return json(obj("resultList", arr(items)), host.equals("m.bus.go.kr") ? EUCKR : UTF8);
    }

    /** Key/value pairs of one Seoul arrival item (D3, D4, E2, E3); times in seconds, positions as stop orders. */
    private static String[] seoulArrival(At t) {
        return new String[]{"busRouteId", t.r.id, "rtNm", t.r.number, "routeType", t.r.type,
                "stId", t.s.id, "arsId", t.s.qr, "stNm", t.s.name, "staOrd", String.valueOf(t.j + 1),
                "busType1", t.a1 != null && t.a1.bus.low ? "1" : "0", "busType2", t.a2 != null && t.a2.bus.low ? "1" : "0",
                "traTime1", sec(t.a1), "traTime2", sec(t.a2), "isLast1", seoulLast(t.a1), "isLast2", seoulLast(t.a2),
                "isArrive1", t.a1 != null && t.a1.k == 0 ? "1" : "0", "isArrive2", t.a2 != null && t.a2.k == 0 ? "1" : "0",
                "stationNm1", name(t.a1), "stationNm2", name(t.a2), "sectOrd1", sectOrd(t.a1), "sectOrd2", sectOrd(t.a2),
                "vehId1", veh(t.a1), "vehId2", veh(t.a2), "plainNo1", plate(t.a1), "plainNo2", plate(t.a2)};
    }

    private static String sec(Arrival a) { return a == null ? "0" : String.valueOf(120 * a.k); }
    private static String sectOrd(Arrival a) { return a == null ? "0" : String.valueOf(a.bus.index + 1); }

    /** "1" last bus, "0" not; no bus: "-1" (waiting at the start point). */
    private static String seoulLast(Arrival a) { return a == null ? "-1" : a.bus.last ? "1" : "0"; }

    // ---- Incheon (H1-H5), EUC-KR ----

    private static Answer incheon(DataSet d, String path, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "/iw/jsp/mapService/retrieveBstopResult.ajax": {
                Route r = d.route("003", q.get("routeid"));
                for (int i = 0; r != null && i < r.stops.size(); i++) {
                    Stop s = r.stops.get(i);
                    double[] tm = tm(s.lat, s.lng);
                    b.append(el(null, "routeid", r.id, "nodeid", s.id, "nodenm", s.name, "posx", num(tm[0]),
                            "posy", num(tm[1]), "shortBstopid", s.qr, "bstopseq", String.valueOf(i + 1)));
                }
                return xml("<root><LMultiData>" + b + "</LMultiData></root>", EUCKR);
            }
            case "/iw/jsp/mapService/retrieveBstopRouteCmd.ajax":
                for (At t : at(d, "003", q.get("nodeid"), null)) {
                    double[] tm = tm(t.s.lat, t.s.lng);
                    b.append(el(null, "routeid", t.r.id, "dircd", t.j < t.r.turn ? "1" : "2", "cnt", "1",
                            "routeno", t.r.number, "nodeid", t.s.id, "nodenm", t.s.name, "routetpcd", t.r.type,
                            "posx", num(tm[0]), "posy", num(tm[1]),
                            "destBstopid", t.r.stops.get(t.j < t.r.turn ? t.r.turn : t.r.stops.size() - 1).id,
                            "bstopseq", String.valueOf(t.j + 1)));
                }
                return xml("<root><LMultiData>" + b + "</LMultiData></root>", EUCKR);
            case "/iwcm/retrieverouteruninfolist.laf": {
                Route r = d.route("003", q.get("routeid"));
                b.append("routeData=");
                if (r == null) {
                    return text(b.toString(), "text/plain; charset=EUC-KR", EUCKR);
                }
                List<String> stops = new ArrayList<>(), cars = new ArrayList<>();
                for (int i = 0; i < r.stops.size(); i++) {
                    stops.add((i + 1) + ";" + r.stops.get(i).id + ";" + r.stops.get(i).name + ";2");
                    Bus bus = d.busAt(r, i);
                    if (bus != null) {
                        cars.add(incheonPlate(bus.plate) + ";0;" + (i + 1));
                    }
                }
                b.append(String.join("|", stops)).append("||").append(r.number).append("||").append(r.company)
                        .append("||").append(r.first).append('~').append(r.last).append("||");
                if (!cars.isEmpty()) {
                    b.append(String.join("|", cars)).append("||");
                }
                b.append(r.stops.get(r.stops.size() - 1).id).append(';').append(r.stops.get(r.turn).id);
                return text(b.toString(), "text/plain; charset=EUC-KR", EUCKR);
            }
            case "/iwcm/retrievebusstopcararriveinfo.laf": {
                String only = "000000000".equals(q.get("routeid")) ? null : q.get("routeid");
                b.append("<html><body><div><table><tr><td>도착정보</td></tr></table><table>")
                        .append("<tr><td>노선</td><td>방면</td><td>-</td><td>-</td><td>위치</td><td>도착</td></tr>");
                At found = null;
                for (At t : at(d, "003", q.get("bstopid"), only)) {
                    if (only != null && t.a1 == null) {
                        continue;
                    }
                    found = t;
                    b.append("<tr><td>").append(t.r.number).append("</td><td>").append(t.r.dest(t.j))
                            .append("</td><td>-</td><td>-</td><td>").append(name(t.a1)).append("</td><td>")
                            .append(t.a1 == null ? "운행대기" : 2 * t.a1.k + "분").append("</td></tr>");
                }
                b.append("</table></div><table><tr><td>-</td></tr></table><table><tr><td>");
                if (only != null && found != null) {
                    b.append("<font>").append(found.a1.k).append("</font><font>").append(2 * found.a1.k).append("</font>");
                }
                return text(b.append("</td></tr></table></body></html>").toString(), "text/html; charset=EUC-KR", EUCKR);
            }
            default:
                return null;
        }
    }

    /** Incheon's plate code: "인천70아1234" → "7031234" (the letter as its index in 마바사아자차카타파). */
    private static String incheonPlate(String plate) {
        String digits = plate.replaceAll("[^0-9]", "");
        int kind = "마바사아자차카타파".indexOf(plate.replaceAll("[0-9]", "").replace("인천", "").trim());
        return digits.length() == 6 && kind >= 0 ? digits.substring(0, 2) + kind + digits.substring(2)
                : "00000" + digits.substring(Math.max(0, digits.length() - 4));
    }

    /** WGS84 degrees → GRS80 TM, central belt (lat0 38, lon0 127, k0 1, false easting 200000, northing 500000). */
    private static double[] tm(double latDeg, double lngDeg) {
        double a = 6378137.0, f = 1 / 298.257222101, e2 = 2 * f - f * f, ep2 = e2 / (1 - e2);
        double lat = Math.toRadians(latDeg), n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double t = Math.pow(Math.tan(lat), 2), c = ep2 * Math.pow(Math.cos(lat), 2);
        double x = (Math.toRadians(lngDeg) - Math.toRadians(127)) * Math.cos(lat);
        double m = meridian(lat, a, e2) - meridian(Math.toRadians(38), a, e2);
        double east = 200000 + n * (x + (1 - t + c) * Math.pow(x, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(x, 5) / 120);
        double north = 500000 + m + n * Math.tan(lat) * (x * x / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(x, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(x, 6) / 720);
        return new double[]{east, north};
    }

    private static double meridian(double lat, double a, double e2) {
        double e4 = e2 * e2, e6 = e4 * e2;
        return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * lat
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * lat)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * lat) - 35 * e6 / 3072 * Math.sin(6 * lat));
    }

    private static String num(double v) { return String.format(Locale.ROOT, "%.3f", v); }

    // ---- AdFit ----

    /** One plain ad naming the client id of the request, or "no ad" (status 301) when the test asks for none. */
    private static String ad(boolean noAd, Map<String, String> form) {
        if (noAd) {
            return obj("status", obj("code", 301), "impResponse", obj("totalAds", 0, "slot", obj("size", "320x480")));
        }
        String client = String.valueOf(form.get("client"));
        String html = "<html><body><a href='http://ad-click.example/?client=" + client + "'>AD " + client + "</a></body></html>";
        return obj("status", obj("code", 200), "impResponse", obj("totalAds", 1, "slot", obj("size", "320x480"),
                "ads", arr(java.util.Collections.singletonList(obj("html", html,
                        "turl", "http://ad-trace.example/click?client=" + client,
                        "vimpUrl", "http://ad-trace.example/vimp?client=" + client)))));
    }

    // ---- helpers ----

    /** Routes of a region (every region, if null) at a stop (only routeId's, if given), with their two nearest buses. */
    private static List<At> at(DataSet d, String region, String stopId, String routeId) {
        List<At> list = new ArrayList<>();
        if (stopId == null || !d.stops.containsKey(stopId)) {
            return list;
        }
        for (Route r : d.routesAt(region, stopId)) {
            if (routeId == null || routeId.equals(r.id)) {
                At t = new At();
                t.r = r;
                t.s = d.stops.get(stopId);
                t.j = r.stops.indexOf(t.s);
                List<Arrival> arrivals = d.arrivals(r, t.j);
                t.a1 = arrivals.size() > 0 ? arrivals.get(0) : null;
                t.a2 = arrivals.size() > 1 ? arrivals.get(1) : null;
                list.add(t);
            }
        }
        return list;
    }

    private static String min(Arrival a) { return a == null ? "" : String.valueOf(2 * a.k); }
    private static String pos(Arrival a) { return a == null ? "" : String.valueOf(a.k); }
    private static String low(Arrival a) { return a == null ? "" : a.bus.low ? "1" : "0"; }
    private static String end(Arrival a) { return a == null ? "" : a.bus.last ? "1" : "0"; }
    private static String seats(Arrival a) { return a == null || a.bus.seats < 0 ? "-1" : String.valueOf(a.bus.seats); }
    private static String plate(Arrival a) { return a == null ? "" : a.bus.plate; }
    private static String veh(Arrival a) { return a == null ? "" : a.bus.vehId; }

    /** Name of the stop where the bus is. */
    private static String name(Arrival a) { return a == null ? "" : a.at().name; }

    /** JSON object from key/value pairs: Integer values as numbers, values starting with { or [ as they are. */
    static String obj(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            String v = String.valueOf(kv[i + 1]);
            s.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":")
                    .append(kv[i + 1] instanceof Integer || v.startsWith("{") || v.startsWith("[") ? v
                            : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return s.append('}').toString();
    }

    private static String arr(List<String> items) { return "[" + String.join(",", items) + "]"; }

    /** XML element (or bare children when tag is null) from key/value pairs; empty values are left out. */
    private static String el(String tag, String... kv) {
        StringBuilder s = new StringBuilder(tag == null ? "" : "<" + tag + ">");
        for (int i = 0; i < kv.length; i += 2) {
            if (!kv[i + 1].isEmpty()) {
                s.append('<').append(kv[i]).append('>').append(kv[i + 1]).append("</").append(kv[i]).append('>');
            }
        }
        return s.append(tag == null ? "" : "</" + tag + ">").toString();
    }

    private static Answer json(String body, Charset cs) { return text(body, "application/json; charset=" + cs.name(), cs); }

    private static Answer xml(String body, Charset cs) { return text(body, "text/xml; charset=" + cs.name(), cs); }

    private static Answer text(String body, String type, Charset cs) { return new Answer(200, type, body.getBytes(cs)); }
}
