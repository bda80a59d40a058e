/*
 * Unit tests for CommonUtil that need no Android runtime: the route-type comparator is checked for
 * antisymmetry and transitivity over numeric, text, empty and null types, then for the order it
 * sorts them into. The time helpers are fed malformed seconds, and diffOfDate is checked across
 * month, year and leap-day boundaries.
 */
package com.bravitra.agplove53.y2014.nyjbus.common;

import static org.junit.Assert.assertEquals;

import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CommonUtilTest {

	private static BaseVo vo(String routeType) {
		BaseVo vo = new BaseVo();
		vo.setRouteType(routeType);
		return vo;
	}

	@Test
	public void routeTypeComparatorIsATotalOrder() {
		String[] types = { "abc", "999", null, "11", "9", "", "99", "1", "02", "B" };
		List<BaseVo> list = new ArrayList<>();
		for (String t : types) {
			list.add(vo(t));
		}
		CommonUtil.RouteTypeAscComparator cmp = new CommonUtil.RouteTypeAscComparator();
		for (BaseVo a : list) {
			for (BaseVo b : list) {
				// compare(a, b) and compare(b, a) must have opposite signs, or equal zero
				// together.
				assertEquals(Integer.signum(cmp.compare(a, b)), -Integer.signum(cmp.compare(b, a)));
				for (BaseVo c : list) {
					// Transitivity is checked on every ordered triple, 10 × 10 × 10 = 1000 of
					// them.
					if (cmp.compare(a, b) <= 0 && cmp.compare(b, c) <= 0) {
						assertEquals(true, cmp.compare(a, c) <= 0);
					}
				}
			}
		}
		Collections.sort(list, cmp);
		List<String> sorted = new ArrayList<>();
		// null and "" come first in either order, so only positions from 2 on are compared
		// exactly.
		for (BaseVo v : list.subList(2, list.size())) {
			sorted.add(v.getRouteType());
		}
		assertEquals(true, list.get(0).getRouteType() == null || list.get(0).getRouteType().isEmpty());
		assertEquals(true, list.get(1).getRouteType() == null || list.get(1).getRouteType().isEmpty());
		// Numeric types sort by value ("02" lands between "1" and "9"), then text types, with "B"
		// before "abc".
		assertEquals(Arrays.asList("1", "02", "9", "11", "99", "999", "B", "abc"), sorted);
	}

	@Test
	public void secondsBadInputGivesEmpty() {
		for (String bad : new String[] { null, "", " ", "abc", "-5", "1.5" }) {
			assertEquals("", CommonUtil.parserSecondtoTime(bad));
			assertEquals("", CommonUtil.parserSecondToMinute(bad));
			assertEquals("", CommonUtil.addMinuteToTime(bad));
		}
		// 125 seconds is 2 minutes 5 seconds; the minute version drops the remaining seconds and
		// gives "2".
		assertEquals("2분 5초", CommonUtil.parserSecondtoTime("125"));
		assertEquals("2", CommonUtil.parserSecondToMinute("125"));
	}

	@Test
	public void diffOfDateCountsCalendarDays() throws Exception {
		assertEquals(0, CommonUtil.diffOfDate("20240301", "20240301"));
		// 2024 is a leap year, so 28 February to 1 March spans 29 February and counts 2.
		assertEquals(2, CommonUtil.diffOfDate("20240228", "20240301"));
		assertEquals(1, CommonUtil.diffOfDate("20231231", "20240101"));
		assertEquals(-1, CommonUtil.diffOfDate("20240101", "20231231"));
	}
}
