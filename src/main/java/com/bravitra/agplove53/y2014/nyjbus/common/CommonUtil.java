package com.bravitra.agplove53.y2014.nyjbus.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: region and route type labels, colours and icons, time and number formats.
 * Regions: 001 Seoul, 002 Gyeonggi, 003 Incheon, 008 Namyangju, 000 metro.
 */
public class CommonUtil {

	private static final String TAG = "CommonUtil";

	/** True until the ad platforms are bound (once per process). */
	public static boolean B_AD_CHECK = true;

	/** True when the app was installed from the Play Store; set by checkPackageSetting. */
	public static boolean B_MARKET_CHECK = false;

	public static void checkPackageSetting(Context context) {
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			B_MARKET_CHECK = "com.android.vending".equals(installer);
			AppLog.i(TAG, "checkPackageSetting installer=" + installer + " B_MARKET_CHECK=" + B_MARKET_CHECK);
		} catch (Exception e) {
			AppLog.i(TAG, "checkPackageSetting " + e.getMessage());
			B_MARKET_CHECK = false;
		}
	}

	public static String getAdlibManagerKey(Context context) {
		return "000000000000000000000000";
	}

	public static int getDpToPixel(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Height in px of the list's first row; 0 when the list has no rows. */
	public static int calcListviewRowHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}
		View row = adapter.getView(0, null, listView);
		int widthSpec = listView.getWidth() > 0
				? MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		row.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return row.getMeasuredHeight();
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String source) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		}
		return Html.fromHtml(source);
	}

	/** Logs the action and every extra of the intent. */
	@SuppressWarnings("deprecation")
	public static void printInent(Intent intent) {
		if (intent == null) {
			AppLog.i(TAG, "printInent intent null");
			return;
		}
		AppLog.i(TAG, "printInent action : " + intent.getAction());
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			String text = value instanceof boolean[] ? Arrays.toString((boolean[]) value) : String.valueOf(value);
			AppLog.i(TAG, "printInent " + key + " : " + text);
		}
	}

	public static String getRegionName(String region) {
		if ("001".equals(region)) {
			return "서울";
		} else if ("002".equals(region)) {
			return "경기";
		} else if ("003".equals(region)) {
			return "인천";
		} else if ("008".equals(region)) {
			return "남양주";
		} else if ("000".equals(region)) {
			return "지하철";
		}
		return "";
	}

	public static int getRegionIcon(String region) {
		if ("001".equals(region)) {
			return R.drawable.ic_region_seoul;
		} else if ("002".equals(region)) {
			return R.drawable.ic_region_gyeonggi;
		} else if ("003".equals(region)) {
			return R.drawable.ic_region_incheon;
		} else if ("008".equals(region)) {
			return R.drawable.ic_region_nyj;
		} else if ("000".equals(region)) {
			return R.drawable.ic_region_metro;
		}
		return R.drawable.ic_region_etc;
	}

	/** Map marker icon; "00000" is the my-position marker. */
	public static int getRegionMapIcon(String region) {
		if ("001".equals(region)) {
			return R.drawable.ic_map_marker_seoul;
		} else if ("002".equals(region)) {
			return R.drawable.ic_map_marker_gyeonggi;
		} else if ("003".equals(region)) {
			return R.drawable.ic_map_marker_incheon;
		} else if ("008".equals(region)) {
			return R.drawable.ic_map_marker_nyj;
		} else if ("000".equals(region)) {
			return R.drawable.ic_map_marker_metro;
		} else if ("00000".equals(region)) {
			return R.drawable.ic_map_marker_my;
		}
		return R.drawable.ic_map_marker_etc;
	}

	/** Icon in the colour of getRouteTypeColor. */
	public static int getRouteTypeIcon(String routeType) {
		if ("1".equals(routeType)) {
			return R.drawable.ic_route_type_yellow;
		} else if ("2".equals(routeType)) {
			return R.drawable.ic_route_type_green;
		} else if ("3".equals(routeType)) {
			return R.drawable.ic_route_type_blue;
		}
		return R.drawable.ic_route_type_grey;
	}

	/**
	 * Label of a route type code: 1/2/3/9 as on the Namyangju pages, the other single digits as
	 * the Seoul codes, two digits as the Gyeonggi codes; anything else (incl. null, "", 99, 999)
	 * is "기타".
	 */
	public static String getRouteTypeName(String routeType) {
		if (routeType == null) {
			return "기타";
		}
		switch (routeType) {
			case "0": return "공용";
			case "1": return "마을";
			case "2": return "일반";
			case "3": return "좌석";
			case "4": return "지선";
			case "5": return "순환";
			case "6": return "광역";
			case "7": return "인천";
			case "8": return "경기";
			case "11": return "직행좌석";
			case "12": return "좌석";
			case "13": return "일반";
			case "14": return "광역급행";
			case "15": return "따복";
			case "16": return "순환";
			case "21": return "농어촌직행좌석";
			case "22": return "농어촌좌석";
			case "23": return "농어촌";
			case "30": return "마을";
			case "41": return "고속시외";
			case "42": return "좌석시외";
			case "43": return "일반시외";
			case "51": return "공항리무진";
			case "52": return "공항좌석";
			case "53": return "공항일반";
			default: return "기타";
		}
	}

	/** "#RRGGBB" for every input: 1 yellow, 2 green, 3 blue, other grey. */
	public static String getRouteTypeColor(String routeType) {
		if ("1".equals(routeType)) {
			return "#E5A800";
		} else if ("2".equals(routeType)) {
			return "#33A02C";
		} else if ("3".equals(routeType)) {
			return "#1F5FBF";
		}
		return "#808080";
	}

	public static String getStationTypeName(String stationType) {
		if ("0".equals(stationType)) {
			return "일반";
		} else if ("1".equals(stationType)) {
			return "중앙차로";
		} else if ("2".equals(stationType)) {
			return "가로변";
		} else if ("3".equals(stationType)) {
			return "마을";
		}
		return "";
	}

	/** Seconds as "N분 M초" (under a minute "M초"); ""/bad → "". */
	public static String parserSecondtoTime(String sec) {
		int seconds = parseNonNegative(sec);
		if (seconds < 0) {
			return "";
		}
		int minutes = seconds / 60;
		return minutes > 0 ? minutes + "분 " + (seconds % 60) + "초" : (seconds % 60) + "초";
	}

	/** Seconds as whole minutes; ""/bad → "". */
	public static String parserSecondToMinute(String sec) {
		int seconds = parseNonNegative(sec);
		if (seconds < 0) {
			return "";
		}
		return String.valueOf(seconds / 60);
	}

	/** Now plus the given minutes as "HH:mm"; ""/bad → "". */
	public static String addMinuteToTime(String minutes) {
		int add = parseNonNegative(minutes);
		if (add < 0) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, add);
		return new SimpleDateFormat("HH:mm", Locale.KOREA).format(calendar.getTime());
	}

	/** Whole days from fromDate to toDate, both "yyyyMMdd". */
	public static long diffOfDate(String fromDate, String toDate) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		Date from = format.parse(fromDate);
		Date to = format.parse(toDate);
		return (to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000);
	}

	public static String decimailDouble(double value, String pattern) {
		return new DecimalFormat("0" + pattern).format(value);
	}

	/** Metres with unit: under 1000 "850.00m", else "1.25km". */
	public static String decimailFloatDistance(float metres, String pattern) {
		DecimalFormat format = new DecimalFormat("0" + pattern);
		if (metres < 1000) {
			return format.format(metres) + "m";
		}
		return format.format(metres / 1000) + "km";
	}

	/** Speed with unit, e.g. "12.30km/h". */
	public static String decimailDoubleSpeed(double kmh, String pattern) {
		return new DecimalFormat("0" + pattern).format(kmh) + "km/h";
	}

	/** The number, or -1 when the text is null, empty, not a number or negative. */
	private static int parseNonNegative(String text) {
		if (text == null) {
			return -1;
		}
		try {
			int value = Integer.parseInt(text.trim());
			return value < 0 ? -1 : value;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Ascending route type: null and "" first, then numbers by value ("1" … "9", "11" … "99",
	 * "999"), then other text in string order. A total order, so sorting never fails.
	 */
	public static class RouteTypeAscComparator implements Comparator<BaseVo> {

		@Override
		public int compare(BaseVo lhs, BaseVo rhs) {
			return compareType(lhs.getRouteType(), rhs.getRouteType());
		}

		private static int compareType(String a, String b) {
			int rankA = rank(a);
			int rankB = rank(b);
			if (rankA != rankB) {
				return rankA < rankB ? -1 : 1;
			}
			if (rankA == 0) {
				return 0;
			}
			if (rankA == 1) {
				String na = stripZeros(a);
				String nb = stripZeros(b);
				if (na.length() != nb.length()) {
					return na.length() < nb.length() ? -1 : 1;
				}
				return na.compareTo(nb);
			}
			return a.compareTo(b);
		}

		/** 0 = null or "", 1 = digits only, 2 = other text. */
		private static int rank(String s) {
			if (s == null || s.isEmpty()) {
				return 0;
			}
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c < '0' || c > '9') {
					return 2;
				}
			}
			return 1;
		}

		private static String stripZeros(String s) {
			int i = 0;
			while (i < s.length() - 1 && s.charAt(i) == '0') {
				i++;
			}
			return s.substring(i);
		}
	}
}
