package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/**
 * Scrapes bus pages into BaseVo lists by fixed element positions: div 0, table 1, table 3, ul 0,
 * script 2. A page whose layout shifts these indexes either throws or reads the wrong cells.
 */
public class BusDataParser {

	public static String TAG = "HTMLParser";

	static String serviceKey = "";

	/**
	 * Returns arrivals at stationId for targetRouteNumber only. The list is empty when that route
	 * is not on the page, and targetRouteNumber must not be null.
	 */
	public static ArrayList<BaseVo> incheonStationRealOnlyHomepage(String stationId, String routeId, String area,
			String targetRouteNumber) throws ApiException, IOException {
		String url = "http://bus.incheon.go.kr/iwcm/retrievebusstopcararriveinfo.laf?bstopid=" + stationId
				+ "&routeid=" + routeId;

		BaseVo baseVo;
		ArrayList<BaseVo> arraylist = new ArrayList<BaseVo>();
		try {
			int iCnt = 1;
			boolean bLoop = false;

			Source source = null;
			List<Element> element = null;
			do {
				try {
					source = new Source(getStringFromURL(url, "EUC-KR", null));
					source.fullSequentialParse();
					Element rs = source.getAllElements("div").get(0);
					element = rs.getAllElements("table").get(1).getAllElements("td"); // 검색된
																						// 결과
					bLoop = false;
				} catch (Exception e) {
					// At most two requests are made, 500 ms apart. A second failure is rethrown to
					// the outer catch, which logs it and rethrows it again.
					if (iCnt >= 2)
						throw e;
					iCnt++;
					SystemClock.sleep(500); // NOT NORMAL HTML, REPEAT REQUEST
					bLoop = true;
				}
				AppLog.info(TAG, bLoop + "  iCnt   " + iCnt);
			} while (bLoop);

			boolean bIsFind = false;
			String routeNumber = "";
			String routeDestName = "";
			String stationName = "";
			List<Element> element2 = null;

			// each row has six cells: number, destination, two unused cells, station, arrival time
			for (int i = 0; i < element.size(); i++) {

				Element e = element.get(i);
				switch (i % 6) {
				case 0:
					routeNumber = e.getContent().toString().trim();
					break;
				case 1:
					routeDestName = e.getContent().toString();
					break;
				case 2:
					e.getContent().toString();
					break;
				case 3:
					e.getContent().toString();
					break;
				case 4:
					stationName = e.getContent().toString();
					break;
				case 5:
					// A row becomes an entry only on its sixth cell, so a trailing group of fewer
					// than six cells is ignored. The three fields are cleared afterwards so a row
					// never inherits values from the one before.
					String traTime1 = e.getContent().toString();
					baseVo = new BaseVo();
					baseVo.setRouteId(routeId);
					baseVo.setRouteIdSub("");
					baseVo.setRouteNumber(routeNumber.trim());
					baseVo.setRouteNumberSub("");
					baseVo.setRouteClass("");
					baseVo.setRouteDirection("");
					baseVo.setRouteType("");
					baseVo.setRouteCategory1("");
					baseVo.setRouteCategory2("");
					baseVo.setIsLast1("");
					baseVo.setIsLast2("");
					baseVo.setStopFlag1("");
					baseVo.setStopFlag2("");
					baseVo.setStationName1(stationName);
					baseVo.setStationName2("");
					baseVo.setArrivalTime1(traTime1);
					baseVo.setCurrentPosition1("");
					baseVo.setArrivalTime2("");
					baseVo.setCurrentPosition2("");
					baseVo.setRemainSeatCnt1("");
					baseVo.setRemainSeatCnt2("");
					baseVo.setRouteTemp("");
					baseVo.setRouteDestName(routeDestName.trim());
					baseVo.setStationOrder("");
					baseVo.setVehicleId1("");
					baseVo.setVehicleId2("");
					baseVo.setVehicleNumber1("");
					baseVo.setVehicleNumber2("");
					arraylist.add(baseVo);
					routeNumber = "";
					routeDestName = "";
					stationName = "";
					break;
				}

			}
			// The search runs before the first row is dropped below, so a match found only in that
			// first row still counts as found.
			for (BaseVo vo : arraylist) {
				if (targetRouteNumber.equals(vo.getRouteNumber())) {
					bIsFind = true;
					break;
				}
			}
			// The first parsed row is always discarded. An empty list stays empty.
			if (arraylist.size() > 0) {
				arraylist.remove(0);
			}
			if (bIsFind) {

				// baseVo is replaced on every tr, so only the last row of the fourth table
				// survives this loop. Its position is then copied onto every matching route row. A
				// row lacking two font elements gives position "-1".
				Element rs2 = source.getAllElements("table").get(3);
				element2 = rs2.getAllElements("tr");
				baseVo = new BaseVo();
				for (int i = 0; i < element2.size(); i++) {

					Element children = element2.get(i);
					String tdCnt = "";
					String tdCntM = "";

					try {
						tdCnt = children.getAllElements("td").get(0).getAllElements("font").get(0).getContent().toString();
						tdCntM = children.getAllElements("td").get(0).getAllElements("font").get(1).getContent().toString();
					} catch (Exception ee) {
						tdCnt = "-1";
						tdCntM = "";
						ee.printStackTrace();
					}

					baseVo = new BaseVo();
					baseVo.setCurrentPosition1(tdCnt);
					baseVo.setArrivalTime1(tdCntM);

				}
				// Walks backwards so that remove(i) does not shift rows not yet visited. Only rows
				// whose number equals targetRouteNumber remain.
				for (int i = arraylist.size() - 1; i >= 0; i--) {
					BaseVo vo = arraylist.get(i);
					if (targetRouteNumber.equals(vo.getRouteNumber())) {
						vo.setCurrentPosition1(baseVo.getCurrentPosition1());
					} else {
						arraylist.remove(i);
					}
				}
			} else {
				// With no matching route the result is empty rather than the other routes at the
				// stop.
				arraylist.clear();
			}

			if (MainActivity.isInfoOpen) {
				for (BaseVo vo : arraylist) {
					String rId = vo.getRouteId();
					String rIdSub = vo.getRouteIdSub();
					// 정보 참조
					BaseVo dbVo = MainActivity.dbInfoHelper.getRouteIdPk("003", rId, rIdSub);
					vo.setRegion("003");
					// Empty stored fields fall back to defaults: interval "0", type "999", and ""
					// for the rest.
					vo.setWeekInterval(TextUtils.isEmpty(dbVo.getWeekInterval()) ? "0" : dbVo.getWeekInterval());
					vo.setStartStation(TextUtils.isEmpty(dbVo.getStartStation()) ? "" : dbVo.getStartStation());
					vo.setLastStation(TextUtils.isEmpty(dbVo.getLastStation()) ? "" : dbVo.getLastStation());
					vo.setRouteArea(TextUtils.isEmpty(dbVo.getRouteArea()) ? "" : dbVo.getRouteArea());
					vo.setRouteType(TextUtils.isEmpty(dbVo.getRouteType()) ? "999" : dbVo.getRouteType());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return arraylist;
	}

	public static ArrayList<BaseVo> incheonStationRealTimeByArriveHomepage(String stationId) throws ApiException,
			IOException {
		String url = "http://bus.incheon.go.kr/iwcm/retrievebusstopcararriveinfo.laf?routeid=000000000&bstopid="
				+ stationId;
		BaseVo baseVo;
		ArrayList<BaseVo> arraylist = new ArrayList<BaseVo>();
		try {
			int iCnt = 1;
			boolean bLoop = false;

			List<Element> element = null;
			do {
				try {
					Source source = new Source(getStringFromURL(url, "EUC-KR", null));
					source.fullSequentialParse();
					Element rs = source.getAllElements("div").get(0);
					element = rs.getAllElements("table").get(1).getAllElements("td"); // 검색된
																						// 결과
					bLoop = false;
				} catch (Exception e) {
					if (iCnt >= 2)
						throw e;
					iCnt++;
					SystemClock.sleep(500); // NOT NORMAL HTML, REPEAT REQUEST
					bLoop = true;
				}
				AppLog.info(TAG, bLoop + "  iCntup   " + iCnt);
			} while (bLoop);

			String routeNumber = "";
			String routeDestName = "";
			String stationName = "";

			// Same six-cell grouping as the first method, but every field is trimmed here and all
			// rows are kept except the first.
			for (int i = 0; i < element.size(); i++) {

				Element e = element.get(i);
				switch (i % 6) {
				case 0:
					routeNumber = e.getContent().toString();
					AppLog.info(TAG, "cccccc " + e.getContent().toString());
					break;
				case 1:
					routeDestName = e.getContent().toString();
					AppLog.info(TAG, "AAA2 " + e.toString());
					break;
				case 2:
					e.getContent().toString();
					AppLog.info(TAG, "AAA3 " + e.getContent().toString());
					break;
				case 3:
					e.getContent().toString();
					AppLog.info(TAG, "AAA4 " + e.getContent().toString());
					break;
				case 4:
					stationName = e.getContent().toString();
					AppLog.info(TAG, "AAA5 " + e.getContent().toString());
					break;
				case 5:
					AppLog.info(TAG, "abcdtraTime1 " + e.getContent().toString());
					String traTime1 = e.getContent().toString();

					baseVo = new BaseVo();
					baseVo.setRouteNumber(routeNumber.trim());
					baseVo.setRouteDestName(routeDestName.trim());
					baseVo.setStationName1(stationName.trim());
					baseVo.setArrivalTime1(traTime1.trim());
					arraylist.add(baseVo);
					routeNumber = "";
					routeDestName = "";
					stationName = "";
					AppLog.info(TAG, "AAA0 " + baseVo.getRouteNumber());
					break;
				}

			}

			// As in the first method, the first parsed row is dropped.
			if (arraylist.size() > 0) {
				arraylist.remove(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return arraylist;
	}

	public static ArrayList<BaseVo> nyjGoogleMapView(String routeId, String turn, String routeType) throws ApiException {
		String url = "http://bis.nyj.go.kr/mobile/service/m6_s03.htm?routeid=" + routeId;
		ArrayList<BaseVo> arraylist = new ArrayList<BaseVo>();

		BaseVo vo;
		try {
			int iCnt = 1;
			boolean bLoop = false;
			List<Element> element = null;
			do {
				try {
					Source source = new Source(getOkHttpClient(5, url, "UTF-8", null, null));
					source.fullSequentialParse();
					Element rs = source.getAllElements("ul").get(0);
					element = rs.getAllElements("li");
					bLoop = false;
				} catch (Exception e) {
					// Two attempts, 500 ms apart. After the second failure the cause is replaced
					// by ApiException("1000").
					if (iCnt >= 2)
						throw new ApiException("1000");
					iCnt++;
					SystemClock.sleep(500); // NOT NORMAL HTML, REPEAT REQUEST
					bLoop = true;
				}
				AppLog.info(TAG, bLoop + "  iCnt   " + iCnt);
			} while (bLoop);

			int order = 0;
			String stationId;
			String stationName;
			String stationQr;
			for (Element e : element) {
				order += 1;
				vo = new BaseVo();

				stationId = e.getAllElements("div").get(0).getAttributeValue("id");
				stationName = e.getAllElements("div").get(0).getAllElements("p").get(0).getTextExtractor().toString();
				stationQr = e.getAllElements("div").get(0).getAllElements("p").get(1).getTextExtractor().toString();

				int idx = e.getAllElements("div").get(0).getAllElements("p").get(0).getContent().toString()
						.indexOf("col_b02");

				vo.setDrivingYn("");
				// replace removes every "S" in the id, not just a leading one.
				vo.setStationId(stationId.replace("S", "")); // 고유번호에 S 붙어있어서 지움.
				vo.setStationName(stationName);
				vo.setStationQr(stationQr);
				vo.setStationOrder(String.valueOf(order));
				vo.setTurnStationId("");
				vo.setSectionId("");
				// order is 1-based. A station counts as a turn point only if its first p markup
				// contains "col_b02" and it is neither the first station (order 1) nor the last
				// (order element.size()).
				if (idx != -1 && order != 1 && order != element.size()) {
					vo.setTurnStationId(stationId.replace("S", ""));
				}
				arraylist.add(vo);
			}

			if (MainActivity.isInfoOpen) {

				for (int i = arraylist.size() - 1; i >= 0; i--) {

					vo = arraylist.get(i);
					vo.setRegion("008");
					vo.setRouteType(routeType);
					String stId = vo.getStationId();
					String stIdSub = TextUtils.isEmpty(vo.getStationIdSub()) ? "" : vo.getStationIdSub();
					// 정보 참조
					BaseVo dbVo = MainActivity.dbInfoHelper.getStationIdPk("008", stId, stIdSub);
					vo.setStationIdSub(dbVo.getStationIdSub());
					vo.setStationArea(dbVo.getStationArea());
					vo.setStationType(dbVo.getStationType());
					vo.setStationTemp(dbVo.getStationTemp());
					// A station is dropped when either stored coordinate is 0. Walking backwards
					// keeps remove(i) from skipping entries.
					if (dbVo.getLatX() != 0d && dbVo.getLongY() != 0d) {
						vo.setLatX(dbVo.getLatX());
						vo.setLongY(dbVo.getLongY());
					} else {
						arraylist.remove(i);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return arraylist;
	}

	public static ArrayList<BaseVo> nyjRouteReal(String routeId, String routeType) throws ApiException {

		Source source = null;

		String url = "http://bis.nyj.go.kr/mobile/service/m6_s03.htm?routeid=" + routeId;
		ArrayList<BaseVo> arraylist = new ArrayList<BaseVo>();
		BaseVo vo;

		try {
			ArrayList<String> drivingArr = new ArrayList<String>();

			int iCnt = 1;
			boolean bLoop = false;
			List<Element> element = null;
			do {
				try {
					source = new Source(getOkHttpClient(5, url, "UTF-8", null, null));
					source.fullSequentialParse();
					Element rs = source.getAllElements("ul").get(0);
					element = rs.getAllElements("li");
					bLoop = false;
				} catch (Exception e) {
					if (iCnt >= 2)
						throw new ApiException("1000");
					iCnt++;
					SystemClock.sleep(500); // NOT NORMAL HTML, REPEAT REQUEST
					bLoop = true;
				}
				AppLog.info(TAG, bLoop + "  iCnt   " + iCnt);
			} while (bLoop);

			// station ids of running buses are taken from the page's third script block
			try {
				// If this script is absent or unreadable, the error is swallowed, drivingArr stays
				// empty, and no station is marked as driving.
				String locJavascript = source.getAllElements("script").get(2).getContent().toString();
				Pattern p = Pattern.compile("\\s\\s+");
				Matcher m = p.matcher(locJavascript);
				String test = m.replaceAll(" ");
				// Ids are collected with their "S" prefix, so below they are compared with the raw
				// div id, not the stripped one.
				Pattern n = Pattern.compile("S[0-9]{9}");
				Matcher l = n.matcher(test);
				while (l.find()) {
					drivingArr.add(l.group());
				}

			} catch (Exception e) {

			}

			int order = 0;
			String stationId;
			String stationName;
			String stationQr;

			for (Element e : element) {
				order += 1;
				vo = new BaseVo();

				stationId = e.getAllElements("div").get(0).getAttributeValue("id");
				stationName = e.getAllElements("div").get(0).getAllElements("p").get(0).getTextExtractor().toString();
				stationQr = e.getAllElements("div").get(0).getAllElements("p").get(1).getTextExtractor().toString();

				int idx = e.getAllElements("div").get(0).getAllElements("p").get(0).getContent().toString()
						.indexOf("col_b02");

				vo.setDrivingYn("");
				vo.setStationId(stationId.replace("S", "")); // 고유번호에 S 붙어있어서 지움.
				vo.setStationName(stationName);
				vo.setStationQr(stationQr);
				vo.setStationOrder(String.valueOf(order));
				vo.setTurnStationId("");
				vo.setSectionId("");
				// Same turn-point rule as in nyjGoogleMapView: first and last stations never get a
				// turn id.
				if (idx != -1 && order != 1 && order != element.size()) {
					vo.setTurnStationId(stationId.replace("S", ""));
				}
				for (String s : drivingArr) {
					if (stationId.equals(s)) {
						vo.setDrivingYn("true");
						break;
					}

				}
				arraylist.add(vo);
			}

			if (MainActivity.isInfoOpen) {
				int seq = 1;
				String updown = "up";
				for (BaseVo bv : arraylist) {
					bv.setRegion("008");
					bv.setRouteType(routeType);
					// 순서 판별하여 업 다운 설정
					if (!TextUtils.isEmpty(bv.getTurnStationId()) && seq == 1) {
						updown = "down";
						seq = 0;
					}
					bv.setUpDown(updown);

					String stId = bv.getStationId();
					String stIdSub = TextUtils.isEmpty(bv.getStationIdSub()) ? "" : bv.getStationIdSub();

					// 정보 참조
					BaseVo dbVo = MainActivity.dbInfoHelper.getStationIdPk("008", stId, stIdSub);
					bv.setStationIdSub(dbVo.getStationIdSub());
					bv.setStationArea(dbVo.getStationArea());
					bv.setStationType(dbVo.getStationType());
					bv.setStationTemp(dbVo.getStationTemp());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return arraylist;
	}
}
