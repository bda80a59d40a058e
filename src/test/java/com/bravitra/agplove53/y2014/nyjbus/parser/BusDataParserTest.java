/*
 * Calls BusDataParser's static fetchers for each region's source and checks the BaseVo rows they
 * build: route number, type and id, arrival time, position and fields such as intervals, seats,
 * coordinates and turn stops. Before each test the server from StandIn is started and the info
 * database installed and opened through MainActivity's static helper, which nyjGoogleMapView reads
 * coordinates from. After each test the Incheon host's injected failure is cleared and the
 * database closed. The last test checks the error codes carried in ApiException's message.
 */
package com.bravitra.agplove53.y2014.nyjbus.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** BusDataParser against the stand-in server: a bus k stops before a stop arrives in 2k minutes (Seoul: 120k s). */
@RunWith(RobolectricTestRunner.class)
public class BusDataParserTest {

    @Before
    public void openInfoDb() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("new_info.db");
        StandIn.installInfoDb(db);
        MainActivity.dbInfoHelper = new DbInfo(app);
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
    }

    @After
    public void closeInfoDb() throws Exception {
        // Clears the 500 that the error test sets on the Incheon host, so it cannot leak into
        // later tests even when that test fails midway.
        StandIn.start().fail("bus.incheon.go.kr", 0);
        MainActivity.dbInfoHelper.dbClose();
        // The helper is nulled as well as closed, so no test sees a database a previous test
        // opened.
        MainActivity.dbInfoHelper = null;
        MainActivity.isInfoOpen = false;
    }

    @Test
    public void nyjStationRealGivesEachRouteItsNearestBusSortedByType() throws Exception {
        // 금곡역 227000110: route 30 (type 1) has a bus 2 stops before, route 1000 (type 3) one at the stop.
        List<BaseVo> l = BusDataParser.nyjStationReal("227000110");
        assertEquals(2, l.size());
        // Route 30, 2 stops before, arrives in 2 × 2 = 4 minutes; type "1" sorts ahead of type
        // "3", so it is the first row.
        assertRow(l.get(0), "30", "1", "229000003", "4", "2");
        assertEquals("25", l.get(0).getWeekInterval());
        assertEquals("마석역", l.get(0).getStartStation());
        assertEquals("008", l.get(0).getRegion());
        // A bus already at the stop has 0 stops and 0 minutes.
        assertRow(l.get(1), "1000", "3", "229000002", "0", "0");
        assertEquals("20", l.get(1).getWeekInterval());
    }

    @Test
    public void nyjStationRealOnlyKeepsTheRouteWithABusOnly() throws Exception {
        // Takes the stop id, route id, an empty value and the route number; only that route's row
        // is kept.
        List<BaseVo> l = BusDataParser.nyjStationRealOnly("227000103", "229000001", "", "9-2");
        assertEquals(1, l.size());
        assertEquals("4", l.get(0).getArrivalTime1());
        assertEquals("2", l.get(0).getCurrentPosition1());
        assertEquals("15", l.get(0).getWeekInterval());
        // Route 7 has no bus on the road: no "분" on the page, so no row.
        assertTrue(BusDataParser.nyjStationRealOnly("227000106", "229000004", "", "7").isEmpty());
    }

    @Test
    public void nyjRouteRealMarksBusesTurnAndDirection() throws Exception {
        // Rows come back in stop order, numbered from 1.
        List<BaseVo> l = BusDataParser.nyjRouteReal("229000001", "2");
        assertEquals(7, l.size());
        String[] ids = {"227000101", "227000102", "227000103", "227000104", "227000203", "227000202", "227000201"};
        for (int i = 0; i < ids.length; i++) {
            BaseVo v = l.get(i);
            assertEquals(ids[i], v.getStationId());
            assertEquals(String.valueOf(i + 1), v.getStationOrder());
            // Rows 1 and 5 carry a bus and have drivingYn "true"; the other rows have it empty.
            assertEquals(i == 0 || i == 4 ? "true" : "", v.getDrivingYn());
            // Only the fourth stop, 227000104, names itself as the turn stop; stops before it are
            // "up" and it and those after are "down".
            assertEquals(i == 3 ? "227000104" : "", v.getTurnStationId());
            assertEquals(i < 3 ? "up" : "down", v.getUpDown());
            assertEquals("남양주시", v.getStationArea());
        }
        assertEquals("광릉내", l.get(1).getStationName());
        assertEquals("31102", l.get(1).getStationQr());
    }

    @Test
    public void nyjGoogleMapViewTakesCoordinatesFromTheInfoDb() throws Exception {
        List<BaseVo> l = BusDataParser.nyjGoogleMapView("229000003", "", "1");
        // Five stops of route 229000003, with latitude and longitude read from the info database.
        assertEquals(5, l.size());
        assertEquals("227000109", l.get(0).getStationId());
        assertEquals(37.6520, l.get(0).getLatX(), 1e-6);
        assertEquals(127.3120, l.get(0).getLongY(), 1e-6);
        assertEquals("227000110", l.get(2).getTurnStationId());
        assertEquals("1", l.get(4).getRouteType());
    }

    @Test
    public void seoulStationRealApiGivesSecondsAndStopsBefore() throws Exception {
        // 망우역 (arsId 07103) on route 261: a low-floor bus at 상봉역, 2 stops before.
        List<BaseVo> l = BusDataParser.seoulStationRealApi("07103");
        assertEquals(1, l.size());
        // Seoul gives seconds, not minutes: 2 stops × 120 s = 240.
        assertRow(l.get(0), "261", "3", "100100261", "240", "2");
        assertEquals("1", l.get(0).getRouteCategory1());
        assertEquals("상봉역", l.get(0).getStationName1());
        assertEquals("9", l.get(0).getWeekInterval());
    }

    @Test
    public void gyeonggiStationRealMobileGivesMinutesAndSeats() throws Exception {
        // 구리역 218000101 on route 8012: a low-floor bus with 12 seats at 별내역, 2 stops before.
        List<BaseVo> l = BusDataParser.gyeonggiStationRealMobile("218000101", "");
        assertEquals(1, l.size());
        // Gyeonggi gives minutes: 2 stops × 2 = 4, with the seat count of that bus.
        assertRow(l.get(0), "8012", "11", "234000001", "4", "2");
        assertEquals("12", l.get(0).getRemainSeatCnt1());
        assertEquals("별내역", l.get(0).getStationName1());
        assertEquals("인창동", l.get(0).getRouteDestName());
        assertEquals("002", l.get(0).getRegion());
    }

    @Test
    public void incheonStationRealHomepageMergesArrivalText() throws Exception {
        // 백운역 163000103 on route 6-1: a bus at 부평역, 2 stops before.
        List<BaseVo> l = BusDataParser.incheonStationRealHomepage("163000103", "89103");
        assertEquals(1, l.size());
        assertEquals("6-1", l.get(0).getRouteNumber());
        // Unlike the other sources, the Incheon arrival keeps its unit as text, "4분".
        assertEquals("4분", l.get(0).getArrivalTime1());
        assertEquals("부평역", l.get(0).getStationName1());
        assertEquals("동암역", l.get(0).getRouteDestName());
        assertEquals("3", l.get(0).getStationOrder());
        assertEquals("3", l.get(0).getRouteType());
    }

    @Test
    public void unknownStopIs1000AndFailingHostIs1500() throws Exception {
        // A stop the server does not know gives code 1000.
        assertCode("1000", () -> BusDataParser.nyjStationReal("227999999"));
        StandIn.start().fail("bus.incheon.go.kr", 500);
        // An HTTP 500 from the Incheon host gives code 1500.
        assertCode("1500", () -> BusDataParser.incheonStationRealHomepage("163000103", "89103"));
    }

    /**
     * fail throws AssertionError, which is not an ApiException, so a call that returns normally
     * still fails the test; any other exception propagates out.
     */
    private static void assertCode(String code, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals(code, e.getMessage());
        }
    }

    private static void assertRow(BaseVo v, String number, String type, String routeId, String time, String pos) {
        assertEquals(number, v.getRouteNumber());
        assertEquals(type, v.getRouteType());
        assertEquals(routeId, v.getRouteId());
        assertEquals(time, v.getArrivalTime1());
        assertEquals(pos, v.getCurrentPosition1());
    }
}
