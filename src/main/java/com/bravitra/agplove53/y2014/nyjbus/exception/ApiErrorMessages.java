/*
 * Returns fixed screen text for an ApiException code by exact string match on six known codes.
 * Because equals is called on the literals, a null code does not throw.
 */
package com.bravitra.agplove53.y2014.nyjbus.exception;

/**
 * Screen text for an ApiException code. Never returns null.
 */
public class ApiErrorMessages {

	public static String getErrorMessage(String code) {
		if ("1000".equals(code)) {
			return "버스 정보를 가져오지 못했습니다.";
		} else if ("1001".equals(code)) {
			return "서울 버스 정보를 가져오지 못했습니다.";
		} else if ("1002".equals(code)) {
			return "인천 버스 정보를 가져오지 못했습니다.";
		} else if ("1003".equals(code)) {
			return "서버 응답이 올바르지 않습니다.";
		} else if ("1500".equals(code)) {
			return "서버 오류입니다. (500)";
		} else if ("1503".equals(code)) {
			return "서버 점검 중입니다. (503)";
		}
		// Any other code, including null or a passed-on exception text, gets the generic fallback
		// text.
		return "알 수 없는 오류가 발생했습니다.";
	}
}
