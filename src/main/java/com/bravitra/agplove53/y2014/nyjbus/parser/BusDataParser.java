/*
 * Fetches live bus data from several regional transit web pages and Open APIs, and turns each
 * response into an ArrayList of BaseVo: one row per station along a route, or one row per route
 * arriving at a station. Text is fetched through getStringFromURL (HttpURLConnection) or
 * getOkHttpClient (OkHttp), and both map HTTP 500, 503 and every other non-200 status to
 * ApiException codes "1500", "1503" and "1003". Most region methods retry a failed fetch-and-parse
 * once after a 500 ms sleep, and several then hand the whole call to another method that reads the
 * same data from a different source. When the shared static MainActivity.isInfoOpen is set, rows
 * are completed from MainActivity.dbInfoHelper lookups keyed by a region code, and many
 * station-level lists are then sorted with CommonUtil.RouteTypeAscComparator. The class keeps no
 * state of its own apart from the static TAG and serviceKey fields.
 */
package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.geo.CoordinateConverter;
import com.bravitra.agplove53.y2014.nyjbus.geo.GeoPoint;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.Source;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BusDataParser {

    /**
     * Log tag passed to every AppLog call in this class. It is public, static and not final, so
     * any code can reassign it, and a new value affects later log lines from all methods here.
     */
    public static String TAG = "HTMLParser";
    /**
     * Key placed in the serviceKey or ServiceKey query parameter of each Open API URL built below.
     * It is read when a URL is concatenated, so a new value takes effect on the next request. It
     * is inserted without URL encoding.
     */
    static String serviceKey = "";

    // 모든 인증서와 호스트명을 통과시키도록 설정
    public static OkHttpClient.Builder configureClient(final OkHttpClient.Builder client) {
        AppLog.info(TAG, "CommonHTMLParser.java | configureClient (line 150)| = 인증서 통과");
        final TrustManager[] certs = new TrustManager[]{new X509TrustManager() {

            @Override public void checkServerTrusted(final X509Certificate[] chain,
                                                     final String authType) {}

            @Override public void checkClientTrusted(final X509Certificate[] chain,
                                                     final String authType) {}

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        }
        };

        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, certs, new SecureRandom());
        } catch (final java.security.GeneralSecurityException ex) {
        }

        try {
            final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(final String hostname, final SSLSession session) {
                    return true;
                }
            };
            client.sslSocketFactory(ctx.getSocketFactory()).hostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
        }
        // The same builder instance that was passed in is returned, so the call can sit inside a
        // builder chain.
        return client;
    }



    /*************************************************************
     *
     * 3. Network 통신
     *
     *************************************************************/
    public static String getOkHttpClient(int timeout, String sURL, String sCharsetName, String sParam, String sReferer)
            throws ApiException, IOException {
        // Builds a new OkHttpClient on every call, sends one GET or form POST, and returns the
        // body text of a 200 response. sCharsetName appears only in the log line below; the body
        // is decoded by ResponseBody.string(), which uses the response's own charset.
        AppLog.info(TAG, "####################################################################################");
        AppLog.info(TAG, "CommonHTMLParser.getOkHttpClient" + "\n 1.sURL : " + sURL + "\n 2.sCharsetName : " + sCharsetName + "\n 3.sParam : " + sParam + "\n 4.sReferer : " + sReferer);
        AppLog.info(TAG, "####################################################################################");

        // 1. 변수선언
        String result = null;

        /**
         * 2. Timeout값 Setting(default : 5초)
         */
        if (timeout < 1) {
            // timeout is given in seconds. Any value below 1, such as 0 or -3, falls back to 5000
            // ms, so callers can pass 0 to mean "use the default".
            timeout = 5000;
        } else {
            // Seconds become milliseconds, so timeout 5 gives 5000 and 10 gives 10000. The same
            // value is then used for the connect, write and read timeouts of the client built
            // below.
            timeout *= 1000;
        }

        // 3. http body logging setting
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level.NONE makes the interceptor log nothing. Raising the level here turns on request
        // and body logging for every call made through this method.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // The client is built per call and is not shared, so nothing from one call, such as
        // timeouts or connections held by this client, carries over to the next.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS) // 연결 timeout
                .writeTimeout(timeout, TimeUnit.MILLISECONDS) // 쓰기 timeout
                .readTimeout(timeout, TimeUnit.MILLISECONDS) // 읽기 timeout
                .build();


        Request.Builder builder = new Request.Builder();
        // noStore() asks OkHttp neither to store the response nor to answer from a cache, so every
        // call reaches the server and live data is not served stale.
        builder.cacheControl(new CacheControl.Builder().noStore().build());
        builder.url(sURL);

        // A null or empty sParam selects GET. Any other value is sent as a form-encoded POST body
        // built from its key=value pairs.
        if (TextUtils.isEmpty(sParam)) {
            AppLog.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 70) | = GET방식 \n");
            builder.get();
        } else {
            AppLog.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 75) | = POST 방식 \n");
            FormBody.Builder bodyBuilder = new FormBody.Builder();

            // 4. Body Parameter 분리
            String[] pamArr = sParam.split("&");

            String key, value;
            int i = 0;
            for (String arr : pamArr) {
                // Splitting on "=" gives the key at index 0. A value is taken only when there are
                // exactly two parts: "a=b" gives key "a" and value "b", while "a=" (trailing empty
                // part dropped), "a" and "a=b=c" all leave the value "".
                String[] arrTmp = arr.split("=");
                key = arrTmp[0];

                value = "";
                if (arrTmp.length == 2) {
                    value = arrTmp[1];
                }

                // FormBody.Builder.add() form-encodes the key and value itself, so sParam is
                // expected to hold plain, not percent-encoded, text.
                bodyBuilder.add(key, value);

                AppLog.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 89) | param["+i+"] key=" + key + ",value=" + value);

                i++;
            }
            builder.post(bodyBuilder.build());
        }

        // The Referer header is added only when sReferer is non-empty; null or "" leaves it out.
        if (!TextUtils.isEmpty(sReferer)) {
            builder.header("Referer", sReferer);
        }

        // 3. 네트워크를 통해 데이터 가져오기.
        while (true) {
            Response response;
            try {
                // The loop body runs once: the switch below either stores the body and reaches the
                // break, or throws. No request is repeated here; callers do their own retrying.
                response = client.newCall(builder.build()).execute();
            } catch (Exception e) {

                AppLog.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 130) | = 알수없는 오류 발생");
                e.printStackTrace();
                // Network and I/O failures from execute(), such as a timeout or unknown host, are
                // printed and rethrown unchanged, so callers see the original IOException.
                throw e;
            }

            // A non-200 response is closed at once because its body is never read. code() stays
            // readable after close, so the switch below still works.
            if (response.code() != HttpURLConnection.HTTP_OK) {
                response.close();
            }
            // Status mapping: 200 returns the body, 500 throws "1500", 503 throws "1503", and 401
            // and every other status, e.g. 404, throw "1003".
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    // string() reads the whole body and closes it, so the 200 response needs no
                    // separate close call.
                    result = response.body().string();
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    throw new ApiException("1500");
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    throw new ApiException("1503");
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                default:
                    throw new ApiException("1003");
            }
            // Reached only after the 200 case; every other branch has already thrown, so result is
            // never null when returned.
            break;
        }
        return result;
    }

    /**
     * function : getStringFromURL
     * param : sURL(접속 url), sCharsetName(Character Encoding), sParam(POST파라미터)
     * memo : POST파라미터는 optional한 값이며 null로 입력 가능
     */
    public static String getStringFromURL(String sURL, String sCharsetName, String sParam) throws ApiException, IOException {
        /**
         * 1. 변수선언
         */
        HttpURLConnection http = null;
        InputStreamReader stream = null;
        BufferedReader br = null;
        StringBuilder sb = null;
        String result;
        sb = new StringBuilder();

        /**
         * 2. 데이터 불러오기
         */
        String line = null;

        // Opens a new HttpURLConnection per call with fixed 5-second connect and read timeouts,
        // optionally writes sParam as a POST body, maps the status like getOkHttpClient, and
        // returns the whole body with a "\n" after each line.
        AppLog.info(TAG, "********** HTMLParser.getStringFromURL sURL : "+sURL +"\n sCharsetName : "+sCharsetName+"\n sParam : "+sParam);
        try {
            http = (HttpURLConnection) (new URL(sURL).openConnection());

            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            // Both cache switches are off so every request reaches the server, which matters
            // because all callers read live data.
            http.setUseCaches(false);
            http.setDefaultUseCaches(false);

            http.setDoInput(true);

            // A null or empty sParam means GET. Otherwise sParam is written unchanged in
            // sCharsetName, so it must already be in "k=v&k2=v2" form; no encoding happens here.
            if (TextUtils.isEmpty(sParam)) {
                AppLog.info(TAG, "GET 방식 \n");
                http.setRequestMethod("GET");
            } else {
                AppLog.info(TAG, "POST 방식\n");
                http.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(http.getOutputStream(), sCharsetName);
                PrintWriter writer = new PrintWriter(wr);
                writer.write(sParam.toString());
                writer.flush();
            }

            // getResponseCode() completes the request and waits for the status. The switch mirrors
            // getOkHttpClient: only 200 falls through to the read below, 500 and 503 get their own
            // codes and everything else becomes "1003".
            final int status = http.getResponseCode();
            AppLog.info(TAG, "status " + status);
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    throw new ApiException("1500");
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    throw new ApiException("1503");
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                default:
                    throw new ApiException("1003");
            }
            // The body is decoded with the caller's charset: "UTF-8" for most callers and "EUC-KR"
            // for several regional pages. A wrong charset garbles non-ASCII text such as station
            // names.
            stream = new InputStreamReader(http.getInputStream(), sCharsetName);
            br = new BufferedReader(stream);
            // readLine() drops each line terminator and one "\n" is appended per line, so "a\r\nb"
            // comes back as "a\nb\n" and an empty body as "".
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }

            // The result is built before disconnecting; the finally block below runs even after
            // this return.
            result = sb.toString();
            http.disconnect();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Cleanup runs on every path. disconnect() may already have run before the return, and
            // calling it again here is harmless; the reader and stream are closed afterwards so
            // they are released even after a failure.
            if (http != null) {
                http.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //region ▶ 날씨 이미지
    public static Bitmap getWeatherImage(String icon) throws IOException {

        // http://openweathermap.org/img/w/10d.png
        BufferedInputStream bis = null;
        // Downloads the icon image for a weather icon code and decodes it into a Bitmap. Any
        // failure, including a non-200 status, leaves bmp null, so callers must handle a null
        // result.
        Bitmap bmp = null;
        HttpURLConnection huc = null;

        try {
            AppLog.info(TAG, "getWeatherImage" + " " + "http://openweathermap.org/img/w/" + icon + ".png");
            // icon is concatenated into the file name as given, without URL encoding, and ".png"
            // is appended.
            huc = (HttpURLConnection) (new URL("http://openweathermap.org/img/w/" + icon + ".png").openConnection());
            if (huc != null) {
                huc.setConnectTimeout(5000);
                huc.setReadTimeout(20000);
                // Accept-Encoding gzip is requested; HttpURLConnection's stream is read as
                // returned, so decoding relies on the platform handling a compressed reply.
                huc.setRequestProperty("Accept-Encoding", "gzip");
                huc.setUseCaches(false);
                huc.setRequestProperty("Connection", "Keep-Alive");
                // Only a 200 response is decoded. Other statuses skip decoding and return null
                // without throwing.
                if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    bis = new BufferedInputStream(huc.getInputStream());
                    // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                    // image, so a 200 with unexpected content also yields null.
                    bmp = BitmapFactory.decodeStream(bis);
                }
            }
        } catch (Exception e) {
            // Exceptions from connecting or reading are only printed. The only way an IOException
            // leaves this method is bis.close() failing in the finally block.
            e.printStackTrace();
        } finally {
            if (huc != null) {
                huc.disconnect();
            }
            if (bis != null) {
                bis.close();
            }
        }
        return bmp;
    }
    //endregion ▶ 날씨 이미지

    //region  ▶  Gyeonggi BusGoogleMapList
    /*************************************************************
     *
     * 5. 경기 버스 정류장 리스트
     *
     ***************************************************************/
    public static ArrayList<BaseVo> gyeonggiGoogleMapViewHomepage(String p_strMyStationNo, String stationNm, String p_strBusRouteId) throws ApiException, JSONException {

        /**
         * 1. 변수선언
         */
        String strBusGoogleMapViewHomeURI = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchRouteJson&" + "routeId=" + p_strMyStationNo;
        // Builds the station list of one route for the map view from the homepage JSON: the whole
        // "up" list, then the "down" list minus its first entry, and, with isInfoOpen, coordinates
        // from the local DB. p_strMyStationNo is what is sent as the routeId query value, and
        // p_strBusRouteId is stored as the route type.
        int iRepeat = 1;
        JSONArray jsonArray = null;
        boolean isFailer = false;
        BaseVo vo = null;
        JSONObject jsonObject = new JSONObject();
        ArrayList<BaseVo> results = new ArrayList<>();
        jsonArray = new JSONArray();

        // 2. 네트워크를 통해 데이터 가져오기.
        while (true) {
            // Fetch and JSON parse are retried together. iRepeat starts at 1, so the first failure
            // sleeps 500 ms and tries again, and the second failure throws ApiException("1000"),
            // which replaces the original cause.
            try {
                /**
                 * 3. Json 파싱
                 */
                JSONObject json = null;
                Source source = null;
                int iCount = 0;

                // 3-1. 데이터를 가져와 JSON으로 변환
                source = new Source(getStringFromURL(strBusGoogleMapViewHomeURI, "UTF-8", null));
                // The body goes through a Jericho Source and fullSequentialParse();
                // Source.toString() returns the source text, which is then parsed as JSON.
                source.fullSequentialParse();
                jsonObject = new JSONObject(source.toString());

                // 3-2. Json파싱 결과 셋팅
                json = jsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("up");
                jsonArray = json.getJSONArray("list");
                // count is read and logged only; the loops below use the actual list lengths.
                iCount = json.getInt("count");

                AppLog.info(TAG, "iCount " + iCount);
                isFailer = false;
            } catch (Exception e) {
                // 2회 실패 시 오류
                if (iRepeat >= 2) {
                    ApiException error = new ApiException("1000");
                    error.printStackTrace();
                    throw error;
                }
                iRepeat++;

                // 실패시 TIME WAIT
                SystemClock.sleep(500);
                isFailer = true;
            }

            AppLog.info(TAG, isFailer + "  iCnt   " + iRepeat);
            if (!isFailer) {
                break;
            }
        }

        // 5. 결과 시작 태그 할당
        try {
            String strStationId, strStationSeq, strStationNm, strStationNo, strGnm;
            // 5-2. 결과 tag값 추출.
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each up station is read with getString, so a missing key throws JSONException,
                // which the catch below rethrows unchanged and the whole call fails.
                JSONObject order = jsonArray.getJSONObject(i);
                strStationId = order.getString("stationId");            // 정류장ID
                strStationSeq = order.getString("stationSeq");           // 정류장ORDER
                strStationNm = order.getString("stationNm");
                strStationNo = order.getString("stationNo");
                strGnm = order.getString("gnm");


                vo = null;
                vo = new BaseVo();

                vo.setRegion("002");
                vo.setStationId(strStationId);
                vo.setStationName(strStationNm);
                vo.setStationQr(strStationNo);
                vo.setStationOrder(strStationSeq);

                // Only the last up station gets its own id as turnStationId, marking where the
                // route turns; e.g. with 12 up entries, index 11 is marked and indices 0 to 10 get
                // "".
                if (i == jsonArray.length() - 1) {
                    vo.setTurnStationId(strStationId);
                } else {
                    vo.setTurnStationId("");
                }
                vo.setSectionId("");
                vo.setStationArea(strGnm);

                results.add(vo);
            }

            // jsonObject still holds the response parsed in the retry loop, so the down list comes
            // from the same response with no second request.
            JSONArray downArray = new JSONArray();
            JSONObject json = jsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("down");
            downArray = json.getJSONArray("list");

            // The down loop starts at index 1, so the first down entry is left out; e.g. 10 down
            // entries add 9 stations after the up stations, and the list keeps up-then-down order.
            for (int i = 1; i < downArray.length(); i++) {
                JSONObject order = downArray.getJSONObject(i);
                strStationId = order.getString("stationId");            // 정류장ID
                strStationSeq = order.getString("stationSeq");           // 정류장ORDER
                strStationNm = order.getString("stationNm");
                strStationNo = order.getString("stationNo");
                strGnm = order.getString("gnm");


                vo = null;
                vo = new BaseVo();

                vo.setRegion("002");
                vo.setStationId(strStationId);
                vo.setStationName(strStationNm);
                vo.setStationQr(strStationNo);
                vo.setStationOrder(strStationSeq);

                vo.setTurnStationId("");
                vo.setSectionId("");
                vo.setStationArea(strGnm);

                results.add(vo);
            }

            /** DB의 정류장 정보 수정 **/
            if (MainActivity.isInfoOpen) {
                // The list is walked from the end so that results.remove(i) does not shift entries
                // still to be visited. Each station is looked up by region "002", station id and
                // sub id.
                BaseVo vo1;
                for (int i = results.size() - 1; i >= 0; i--) {
                    vo1 = null;
                    vo1 = results.get(i);

                    vo1.setRegion("002");
                    // The route type stored here is the third argument, applied only when
                    // isInfoOpen is set.
                    vo1.setRouteType(p_strBusRouteId);

                    String strStation = vo1.getStationId();
                    String strStation2 = TextUtils.isEmpty(vo1.getStationIdSub()) ? "" : vo1.getStationIdSub();

                    vo1 = null;
                    vo1 = MainActivity.dbInfoHelper.getStationIdPk("002", strStation, strStation2);

                    // The DB row is used without a null check, so getStationIdPk must return a
                    // BaseVo even for an unknown station.
                    results.get(i).setStationIdSub(vo1.getStationIdSub());
                    results.get(i).setStationType(vo1.getStationType());
                    results.get(i).setStationTemp(vo1.getStationTemp());

                    // A station whose stored latitude or longitude is exactly 0.0 is removed, so
                    // only stations with both coordinates reach the map; the others get the stored
                    // coordinates.
                    if (vo1.getLatX() == 0.0 || vo1.getLongY() == 0.0) {
                        results.remove(i);
                    } else {
                        results.get(i).setLatX(vo1.getLatX());
                        results.get(i).setLongY(vo1.getLongY());
                    }
                }
            }
        } catch (Exception e) {
            // Errors while building rows, such as a missing key or a missing "down" object, are
            // rethrown unchanged; only fetch and parse failures in the loop become "1000".
            e.printStackTrace();
            throw e;
        }
        return results;
    }
    //endregion  ▶  Gyeonggi BusGoogleMapList



	/**
	 * 경기도 노선 상태(막차, 저상버스, 만차, 버스위치, 잔여좌석수)
	 *
	 * @param routeId
	 *            노선 ID
	 * @param routeType
	 *            노선 유형
	 * @return 정류장 목록
	 * @throws ApiException
	 */
	public static ArrayList<BaseVo> gyeonggiRouteRealHomepage(String routeId, String region, String routeType)
			throws ApiException, JSONException {

		// Builds a route's station list with live bus data from the homepage JSON: up stations,
		// down stations without the first entry, then live buses from result.realTime.list in the
		// same response. If two attempts fail, the whole call is handed to
		// gyeonggiRouteRealMobile.
		String sUrl = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchRouteJson&routeId="+ routeId;
		ArrayList<BaseVo> mBusStopList = new ArrayList<BaseVo>();
		try {
			String source = null;
			JSONObject sJsonObject = new JSONObject();
			JSONObject jUpObject = new JSONObject();
			JSONObject jDownObject = new JSONObject();
			JSONObject jRealObject = new JSONObject();

			JSONArray jUpArray = new JSONArray();
			JSONArray jDownArray = new JSONArray();
			JSONArray jRealArray = new JSONArray();
			int iCount = 0;

			int iCnt = 1;
			boolean bStatus = false;
			// Up to two attempts. A count of 0 or less throws ApiException("1000") into the same
			// catch, so an empty up list is treated like a failed fetch: it is retried once and
			// then sent to the mobile fallback.
			do {
				try {
					source = getStringFromURL(sUrl, "UTF-8", null);
					Source mSource = new Source(source);
					mSource.fullSequentialParse();

					sJsonObject = new JSONObject(mSource.toString());
					jUpObject = sJsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("up");
					jUpArray = jUpObject.getJSONArray("list");
					iCount = jUpObject.getInt("count");
					AppLog.i(TAG, "iCount " + iCount);
					if (iCount > 0) {
						bStatus = false;
					} else {
						throw new ApiException("1000");

					}

				} catch (Exception e) {
					// iCnt starts at 1, so this branch is taken on the second failure; the first
					// failure sleeps 500 ms and sets bStatus to loop again.
					if (iCnt >= 2) {
						// 두 번 실패하면 모바일 페이지로 조회
						try {

							// After the second failure the mobile result is returned directly and
							// none of the code below runs. An exception from the fallback is
							// printed and rethrown as it is.
							return gyeonggiRouteRealMobile(routeId, routeType);
						} catch (Exception e1) {
							e1.printStackTrace();
							throw e1;
						}
					} else {
						iCnt++;
						android.os.SystemClock.sleep(500);
						bStatus = true;
					}
				}
				AppLog.i(TAG, bStatus + "  iCnt   " + iCnt);

			} while (bStatus == true);

			// Up stations are built in feed order; the last one carries its own id as
			// turnStationId, every other one "".
			for (int i = 0; i < jUpArray.length(); i++) {

				JSONObject item = jUpArray.getJSONObject(i);
				String stationId = item.getString("stationId");
				String sequence = item.getString("stationSeq");
				String stationName = item.getString("stationNm");
				String stationQr = item.getString("stationNo");
				String stationArea = item.getString("gnm");

				BaseVo mBusStop = new BaseVo();

				mBusStop.setRegion("002");
				mBusStop.setStationId(stationId);
				mBusStop.setStationName(stationName);
				mBusStop.setStationQr(stationQr);
				mBusStop.setStationOrder(sequence);
				if(i== (jUpArray.length()-1)){
					mBusStop.setTurnStationId(stationId);
				}else{
					mBusStop.setTurnStationId("");
				}
				mBusStop.setSectionId("");
				mBusStop.setStationArea(stationArea);
				mBusStopList.add(mBusStop);
			}

			jDownArray = new JSONArray();
			jDownObject = sJsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("down");
			jDownArray = jDownObject.getJSONArray("list");

			// The down list skips index 0; e.g. 8 down entries add 7 stations. Down stations get
			// no setTurnStationId call.
			for (int i =1; i < jDownArray.length(); i++) {

				JSONObject item = jDownArray.getJSONObject(i);
				String stationId = item.getString("stationId");
				String sequence = item.getString("stationSeq");
				String stationName = item.getString("stationNm");
				String stationQr = item.getString("stationNo");
				String stationArea = item.getString("gnm");

				BaseVo mBusStop = new BaseVo();

				mBusStop.setRegion("002");
				mBusStop.setStationId(stationId);
				mBusStop.setStationName(stationName);
				mBusStop.setStationQr(stationQr);
				mBusStop.setStationOrder(sequence);
				mBusStop.setSectionId("");
				mBusStop.setStationArea(stationArea);
				mBusStopList.add(mBusStop);
			}

			jRealArray = new JSONArray();
			// Live buses come from result.realTime of the same response, so stations and bus
			// positions belong to one snapshot.
			jRealObject = sJsonObject.getJSONObject("result").getJSONObject("realTime");
			jRealArray = jRealObject.getJSONArray("list");
			ArrayList<BaseVo> mBusRealList = new ArrayList<BaseVo>();

			// Each real-time entry becomes a BaseVo keyed by fromStationId, which is later
			// compared with station ids.
			for (int i = 0; i < jRealArray.length(); i++) {

				JSONObject item = jRealArray.getJSONObject(i);
				// getJSONObject throws rather than returning null for a missing or non-object
				// entry, so entries reach the else branch or end the method with an exception.
				if (item == null) {

				} else {

					String fromStationId = item.getString("fromStationId");
					// Only index 0 of each per-bus array (busPosition, busNo, lowBusYn) is used.
					// An empty array throws JSONException, which fails the whole call through the
					// outer catch.
					String busPosition = item.getJSONArray("busPosition").get(0).toString();
					String busNo = item.getJSONArray("busNo").get(0).toString();
					String lowBusYn = item.getJSONArray("lowBusYn").get(0).toString();
					String remainSeatCnt1 ="";
					// Seat count is optional: a missing busSapceList, an empty array or a
					// non-string value leaves "" (the ClassCastException is caught too), and the
					// value "-1" is also turned into "".
					try {
						JSONObject busSapceList = item.getJSONArray("busSapceList").getJSONObject(0);

						remainSeatCnt1 = (String)busSapceList.get("remainSeatCnt1");
						if("-1".equals(remainSeatCnt1)) {
							remainSeatCnt1 ="";
						}
					}catch(Exception e) {
						// 잔여좌석 정보가 없으면 빈 값
					}

					BaseVo mBusReal = new BaseVo();
					mBusReal.setStationId(fromStationId);
					// busPosition "2" is stored as stopFlag1 "1", any other value as "0"; lowBusYn
					// "Y" becomes routeCategory1 "1", anything else "0".
					mBusReal.setStopFlag1(("2".equals(busPosition)) ? "1" : "0"); // 정차
					mBusReal.setVehicleNumber1(busNo);
					mBusReal.setRouteCategory1(("Y".equals(lowBusYn)) ? "1" : "0");
					mBusReal.setIsLast1("");
					mBusReal.setRemainSeatCnt1((remainSeatCnt1));
					mBusRealList.add(mBusReal);

				}
			}

			// Every station is compared with every live bus by station id. When several buses
			// share a station, each match overwrites the previous one, so the last matching entry
			// in mBusRealList wins.
			for (BaseVo mBus : mBusStopList) {
				mBus.setRegion("002");
				mBus.setRouteType(routeType);
				for (BaseVo mBusReal : mBusRealList) {

					// Station ids here come from getString, so they are non-null and equals()
					// cannot throw.
					if (mBus.getStationId().equals(mBusReal.getStationId())) {
						mBus.setDrivingYn("true");
						mBus.setVehicleNumber1(mBusReal.getVehicleNumber1());
						mBus.setRouteCategory1(mBusReal.getRouteCategory1());
						mBus.setIsLast1(mBusReal.getIsLast1());
						mBus.setStopFlag1(mBusReal.getStopFlag1()); // 정차
						mBus.setArrivalTime1(mBusReal.getArrivalTime1());
						mBus.setRemainSeatCnt1(mBusReal.getRemainSeatCnt1());
					}
				}
			}

			// Unlike the map view, no station is dropped here; only sub id, type and temp are
			// copied from the DB row for region "002".
			if (MainActivity.isInfoOpen) {
				for (BaseVo mBus : mBusStopList) {

					String stationId = mBus.getStationId();
					String stationSubId = TextUtils.isEmpty(mBus.getStationIdSub()) ? "" : mBus.getStationIdSub();

					BaseVo mBusId = MainActivity.dbInfoHelper.getStationIdPk("002", stationId, stationSubId);

					mBus.setStationIdSub(mBusId.getStationIdSub());
					mBus.setStationType(mBusId.getStationType());
					mBus.setStationTemp(mBusId.getStationTemp());
				}
			}

		} catch (Exception e1) {
			// Errors after the retry loop, e.g. a missing "down" or "realTime" key, are printed
			// and rethrown unchanged.
			e1.printStackTrace();
			throw e1;
		}

		return mBusStopList;

	}




	/**
	 * 노선 실시간 정보 모바일 페이지 조회(경기버스)
	 *
	 * @param routeId
	 *            노선 ID
	 * @param routeType
	 *            노선 유형
	 * @return 정류장 목록
	 * @throws ApiException
	 */
	public static ArrayList<BaseVo> gyeonggiRouteRealMobile(String routeId, String routeType) throws ApiException {

		// Builds the route's station list by scraping the mobile search page, then marks stations
		// holding a bus using gyeonggiRouteRealPositionApi. Any failure outside a single link is
		// reported as ApiException("1000").
		String sUrl = "http://mobile.gbis.go.kr/search/getBusRouteStaionList.do?routeName=&regionName=&routeType=&stationId=&osInfoType=M&mode=realTimeMap&routeId="
				+ routeId;
		ArrayList<BaseVo> mBusStopList = new ArrayList<BaseVo>();

		String source = null;

		try {
			source = getStringFromURL(sUrl, "UTF-8", null);
			// This exact empty div is removed before parsing. The literal must match the page text
			// exactly, including the missing space before class, or it is left in place.
			source = source.replace("<div id=\"startBus\"class=\"busline-type02\"></div>", "");
			Source mSource = new Source(source);
			mSource.fullSequentialParse();

			// Station links are taken from the second ul element (index 1). A page with fewer than
			// two ul elements throws and ends as "1000".
			List<Element> liList = mSource.getAllElements("ul");
			Element ulElement = liList.get(1);
			List<Element> aList = ulElement.getAllElements("a");

			// Stations are numbered by link position, so stationOrder is "1", "2", "3" ... rather
			// than a value from the page.
			for (int i = 0; i < aList.size(); i++) {

				Element aElement = aList.get(i);
				try {
					// The href is expected to look like
					// javascript:detailBusStationInfo('a','b','c','d','e','f'...). After the
					// prefix is removed and the text split on commas, index 0 is taken as station
					// id, 2 as QR number, 4 as area and 5 as name, each with single quotes
					// stripped. A comma inside a value shifts these indexes.
					String tmp = aElement.getAttributeValue("href").toString()
							.replace("javascript:detailBusStationInfo(", "");
					String[] tmps = tmp.split(",");

					String stationId = tmps[0].replace("'", "");
					String sequence = (i + 1) + "";
					String stationName = tmps[5].replace("'", "");
					String stationQr = tmps[2].replace("'", "");
					String stationArea = tmps[4].replace("'", "");

					BaseVo mBusStop = new BaseVo();

					mBusStop.setStationId(stationId);
					mBusStop.setStationName(stationName);
					mBusStop.setStationQr(stationQr);
					mBusStop.setStationOrder(sequence);
					mBusStop.setTurnStationId("");
					mBusStop.setSectionId("");
					mBusStop.setStationArea(stationArea);
					mBusStop.setStationTemp("");

					mBusStopList.add(mBusStop);

				} catch (Exception e1) {
					// A link without an href or with fewer than six parts is printed and skipped
					// while the others are still added. Because stationOrder is i + 1, a skipped
					// link leaves a gap in the numbering.
					e1.printStackTrace();
				}

			}

			ArrayList<BaseVo> mBusRealList = new ArrayList<BaseVo>();
			// The position call catches its own errors and returns an empty or partial list, so
			// stations are still returned when positions cannot be read.
			mBusRealList = gyeonggiRouteRealPositionApi(routeId);

			for (BaseVo mBus : mBusStopList) {
				mBus.setRegion("002");
				mBus.setRouteType(routeType);
				for (BaseVo mBusReal : mBusRealList) {
					// Matching is by station id only. A matched station gets vehicle number,
					// low-floor flag and last-bus flag, while stop flag, arrival time and seat
					// count are set to "".
					if (mBus.getStationId().equals(mBusReal.getStationId())) {
						mBus.setDrivingYn("true");
						mBus.setVehicleNumber1(mBusReal.getVehicleNumber1());
						mBus.setRouteCategory1(mBusReal.getRouteCategory1());
						mBus.setIsLast1(mBusReal.getIsLast1());
						mBus.setStopFlag1(""); // 정차
						mBus.setArrivalTime1("");
						mBus.setRemainSeatCnt1("");
					}
				}
			}

			// Here the DB also supplies stationArea, replacing the area scraped from the link.
			if (MainActivity.isInfoOpen) {
				for (BaseVo mBus : mBusStopList) {

					String stationId = mBus.getStationId();
					String stationSubId = TextUtils.isEmpty(mBus.getStationIdSub()) ? "" : mBus.getStationIdSub();

					BaseVo mBusId = MainActivity.dbInfoHelper.getStationIdPk("002", stationId, stationSubId);

					mBus.setStationIdSub(mBusId.getStationIdSub());
					mBus.setStationArea(mBusId.getStationArea());
					mBus.setStationType(mBusId.getStationType());
					mBus.setStationTemp(mBusId.getStationTemp());
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new ApiException("1000");
		}
		return mBusStopList;
	}

	/**
	 * 버스위치 조회(포지션) 경기버스
	 *
	 * @param routeId
	 *            노선 ID
	 * @return 버스 위치 목록
	 */
	public static ArrayList<BaseVo> gyeonggiRouteRealPositionApi(String routeId)  {

		// Reads the bus location XML Open API for a route and returns one BaseVo per
		// busLocationList element. It declares no exceptions: a second failed fetch returns an
		// empty list and any later error returns the buses parsed so far.
		String sUrl = "http://openapi.gbis.go.kr/ws/rest/buslocationservice?serviceKey=" + serviceKey+"&routeId="
				+ routeId;

		ArrayList<BaseVo> mBusList = new ArrayList<BaseVo>();
		try {
			int iCnt = 1;
			boolean bStatus = false;
			XmlPullParser xpp = null;
			// Only the fetch and the parser setup are retried. Errors met while stepping through
			// events happen after this loop and are not retried.
			do {
				try {
					String source = getStringFromURL(sUrl, "UTF-8", null);
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

					parserCreator.setNamespaceAware(true);
					xpp = parserCreator.newPullParser();

					xpp.setInput(new StringReader(source));
					bStatus = false;
				} catch (Exception e) {
					if (iCnt >= 2) {
						// On the second failure the empty list is returned instead of throwing, so
						// gyeonggiRouteRealMobile can still show stations without positions.
						return mBusList;
					} else {
						bStatus = true;
						android.os.SystemClock.sleep(500);
						iCnt++;
					}
				}
				AppLog.i(TAG, bStatus + "  iCnt   " + iCnt);

			} while (bStatus == true);

			// Parsing starts from the first event of the document handed to the parser in the last
			// successful attempt.
			int eventType = xpp.getEventType();
			boolean bStart = false;
			String busLocationList_stationSeq = "";
			String busLocationList_stationId = "";
			String busLocationList_lowPlate = "";
			String busLocationList_plateNo = "";
			String busLocationList_endBus = "";
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// tagName is updated on start and end tags, and TEXT events are stored
						// under it. bStart turns on at msgHeader or busLocationList and off at the
						// end of each busLocationList.
						tagName = xpp.getName();

						if (tagName.equals("msgHeader")) {
							bStart = true;
						} else if (tagName.equals("busLocationList")) {
							bStart = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (bStart) {
							if (tagName.equals("resultCode")) {
								String sRet = xpp.getText();
								AppLog.i(TAG, "resultCode " + sRet);
								// resultCode "0" or "4" lets parsing go on. Any other code throws
								// ApiException("1000"), which the outer catch swallows, so the
								// method returns whatever has been collected before that point.
								if (("0").equals(sRet) || ("4").equals(sRet)) {
									bStart = true;
								} else {
									throw new ApiException("1000");
								}
							} else if (tagName.equals("stationSeq")) {// 연번
								busLocationList_stationSeq = xpp.getText();
							} else if (tagName.equals("stationId")) {// stationId
								busLocationList_stationId = xpp.getText();
							} else if (tagName.equals("lowPlate")) {
								busLocationList_lowPlate = xpp.getText();
							}else if (tagName.equals("plateNo")) {
								busLocationList_plateNo = xpp.getText();
							}else if (tagName.equals("endBus")) {
								busLocationList_endBus = xpp.getText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();

						// Closing busLocationList emits one BaseVo and resets the five values to
						// "", so a field missing from the next bus stays "" instead of carrying
						// over.
						if (tagName.equals("busLocationList")) {
							bStart = false;

							BaseVo mBusReal = new BaseVo();
							// stationSeq becomes stationOrder, lowPlate routeCategory1, plateNo
							// vehicleNumber1 and endBus isLast1; these are the fields
							// gyeonggiRouteRealMobile copies after matching on stationId.
							mBusReal.setStationOrder(busLocationList_stationSeq);
							mBusReal.setRouteCategory1(busLocationList_lowPlate);
							mBusReal.setStationId(busLocationList_stationId);
							mBusReal.setVehicleNumber1(busLocationList_plateNo);
							mBusReal.setIsLast1(busLocationList_endBus);

							mBusList.add(mBusReal);

							busLocationList_stationSeq = "";
							busLocationList_stationId = "";
							busLocationList_lowPlate = "";
							busLocationList_plateNo = "";
							busLocationList_endBus = "";

						}
						break;
				}

				// next() moves to the following event; an XML error here throws into the outer
				// catch and ends parsing.
				eventType = xpp.next();
			}
			AppLog.i(TAG, ">>>>>>>>>>>size33333333333> " + mBusList.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return mBusList;
	}


	/**
	 * 버스 도착 예정 정보(경기도 버스)
	 *
	 * @param stationId
	 *            정류장 ID
	 * @return 도착 예정 노선 목록
	 * @throws ApiException
	 */

	public static ArrayList<BaseVo> gyeonggiStationRealAPI(String stationId) throws ApiException, IOException, XmlPullParserException {

		  // Reads the arrival XML Open API for one station and returns one BaseVo per
		  // busArrivalList element with route id, low-floor flags, predicted times and positions
		  // for the next two buses; the other route fields are "". Failures reach the caller.
		  String sUrl = "http://openapi.gbis.go.kr/ws/rest/busarrivalservice/station?serviceKey="
		  		+ serviceKey+"&stationId=" +stationId;

		ArrayList<BaseVo> mBusStopList = new ArrayList<BaseVo>();
		try {
			int iCnt = 1;
			boolean bStatus = false;
			XmlPullParser xpp = null;
			// Two attempts with a 500 ms pause between them; the second failure rethrows the
			// original exception, which may be an IOException, ApiException or
			// XmlPullParserException.
			do {
				try {
					String source = getStringFromURL(sUrl, "UTF-8", null);
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

					parserCreator.setNamespaceAware(true);
					xpp = parserCreator.newPullParser();

					xpp.setInput(new StringReader(source));
					bStatus = false;
				} catch (Exception e) {
					if (iCnt >= 2) {
						throw e;
					} else {
						iCnt++;
						android.os.SystemClock.sleep(500);
						bStatus = true;
					}
				}
				AppLog.i(TAG, bStatus + "  iCnt   " + iCnt);

			} while (bStatus == true);

			// Parsing state for one busArrivalList element; each value is cleared when the element
			// closes.
			int eventType = xpp.getEventType();
			boolean bStart = false;
			String busArrivalList_lowPlate1 = "";
			String busArrivalList_lowPlate2 = "";
			String busArrivalList_predictTime1 = "";
			String busArrivalList_predictTime2 = "";
			String busArrivalList_routeId = "";
			String busArrivalList_locationNo1 = "";
			String busArrivalList_locationNo2 = "";

			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tagName = xpp.getName();

						if (tagName.equals("msgHeader")) {
							bStart = true;
						} else if (tagName.equals("busArrivalList")) {
							bStart = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (bStart) {
							if (tagName.equals("resultCode")) {
								String sRet = xpp.getText();
								AppLog.i(TAG, "resultCode " + sRet);
								// A resultCode other than "0" or "4" throws ApiException("1000"),
								// which the outer catch prints and rethrows to the caller.
								if (("0").equals(sRet) || ("4").equals(sRet)) {
									bStart = true;
								} else {
									throw new ApiException("1000");
								}
							} else if (tagName.equals("routeId")) {
								busArrivalList_routeId = xpp.getText();
							} else if (tagName.equals("lowPlate1")) {
								busArrivalList_lowPlate1 = xpp.getText();
							} else if (tagName.equals("lowPlate2")) {
								busArrivalList_lowPlate2 = xpp.getText();
							} else if (tagName.equals("predictTime1")) {// predictTime1
								busArrivalList_predictTime1 = xpp.getText();
							} else if (tagName.equals("predictTime2")) {// predictTime2
								busArrivalList_predictTime2 = xpp.getText();
							} else if (tagName.equals("locationNo1")) {// locationNo1
								busArrivalList_locationNo1 = xpp.getText();
							} else if (tagName.equals("locationNo2")) {// locationNo2
								busArrivalList_locationNo2 = xpp.getText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();

						// The end of busArrivalList builds the row from the seven collected values
						// and clears them, so values never leak into the next route.
						if (tagName.equals("busArrivalList")) {
							bStart = false;

							BaseVo mBus = new BaseVo();
							mBus.setRouteId(busArrivalList_routeId);
							mBus.setRouteIdSub("");
							mBus.setRouteNumber("");
							mBus.setRouteNumberSub("");
							mBus.setRouteClass("");
							mBus.setRouteDirection("");
							// routeType is left "", so with isInfoOpen the DB step below always
							// decides it.
							mBus.setRouteType("");
							mBus.setRouteCategory1(busArrivalList_lowPlate1);
							mBus.setRouteCategory2(busArrivalList_lowPlate2);
							mBus.setIsLast1("");
							mBus.setIsLast2("");
							mBus.setStopFlag1("");
							mBus.setStopFlag2("");
							mBus.setStationName1("");
							mBus.setStationName2("");
							mBus.setArrivalTime1(busArrivalList_predictTime1);
							mBus.setCurrentPosition1(busArrivalList_locationNo1);
							mBus.setArrivalTime2(busArrivalList_predictTime2);
							mBus.setCurrentPosition2(busArrivalList_locationNo2);
							mBus.setRemainSeatCnt1("");
							mBus.setRemainSeatCnt2("");
							mBus.setRouteTemp("");
							mBus.setRouteDestName("");
							mBus.setStationOrder("");
							mBusStopList.add(mBus);

							busArrivalList_lowPlate1 = "";
							busArrivalList_lowPlate2 = "";
							busArrivalList_predictTime1 = "";
							busArrivalList_predictTime2 = "";
							busArrivalList_routeId = "";
							busArrivalList_locationNo1 = "";
							busArrivalList_locationNo2 = "";
						}
						break;
				}

				eventType = xpp.next();
			}

			// With isInfoOpen, each row is looked up by region "002", route id and sub id; the
			// route number comes only from the DB, or "" when it has none.
			if (MainActivity.isInfoOpen) {
				for (BaseVo mBus : mBusStopList) {
					String routeId = mBus.getRouteId();
					String routeIdSub = mBus.getRouteIdSub();

					BaseVo mBusRoute = MainActivity.dbInfoHelper.getRouteIdPk("002",routeId, routeIdSub);

					mBus.setRegion("002");
					mBus.setRouteNumber(TextUtils.isEmpty(mBusRoute.getRouteNumber()) ? "" : mBusRoute.getRouteNumber());
					if(TextUtils.isEmpty(mBus.getRouteType())) {
						// routeType is empty for every row built above, so it becomes the DB type,
						// or "99" when the DB has none.
						mBus.setRouteType(TextUtils.isEmpty(mBusRoute.getRouteType()) ? "99" : mBusRoute.getRouteType());
					}
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		AppLog.i(TAG, ">>>>>>>>>>>size1234> " + mBusStopList.size());
		return mBusStopList;
	}

	/**
	 * 	웹사이트에서 버스 정보 파싱해서 가져오기
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealHomepage(String stationId) throws ApiException, IOException, JSONException {

		// Reads arrivals at one station from the homepage JSON feed: result.busStationInfo holds
		// one object per route with upper-case keys. Two attempts are made and the second failure
		// is rethrown. No DB lookup or sorting happens here; callers do that.
		String strUrl = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchBusStationJson"
        		+ "&stationId=" + stationId;

		ArrayList<BaseVo> busInfoList = new ArrayList<BaseVo>();
		
		try {
			JSONObject busInfos = new JSONObject();
			JSONArray busInfoArray = new JSONArray();
			
			int iCntup = 1;
	        // chkWhile is reset to false at the top of each pass and set only by a first failure,
	        // so the loop ends after any successful pass or after the second failure has been
	        // thrown.
	        while (true) {
	        	boolean chkWhile = false;
	        	try {
	        		
					Source source = new Source(getStringFromURL(strUrl, "UTF-8", null));
					source.fullSequentialParse();
	
					busInfos = new JSONObject(source.toString());
			        busInfoArray = busInfos.getJSONObject("result").getJSONArray("busStationInfo");
					
	        	} catch (Exception e) {
	        		if (iCntup >= 2) {
	        			throw e;
	        		} else {
	        			chkWhile = true;
		        		iCntup++;
		        		SystemClock.sleep(500);
	        		}
				}
	 
				AppLog.info(TAG, chkWhile + "  iCntup   " + iCntup);
				
				if (!chkWhile) {
					break;
				}
			} 
	        
	        for (int i=0; i<busInfoArray.length(); i++) {
	        	JSONObject busInfo = busInfoArray.getJSONObject(i);
	        	// busInfos was assigned a new JSONObject before this loop, so this check passes
	        	// and every element is converted.
	        	if (busInfos != null) {

	        		String routeId = busInfo.getString("ROUTE_ID");
	        		String routeNumber = busInfo.getString("ROUTE_NM");
	        		// Only the route type is trimmed; the other values are stored as sent.
	        		String routeType = busInfo.getString("ROUTE_TP").trim();
	
	        		String routeCategory1 = busInfo.getString("LOW_PLATE_1");
	        		String routeCategory2 = busInfo.getString("LOW_PLATE_2");
	        		
	        		String arrivalTime1 = busInfo.getString("PREDICTTRAVEL_TIME_1");
	        		String arrivalTime2 = busInfo.getString("PREDICTTRAVEL_TIME_2");
	        		
	        		String currentPosition1 = busInfo.getString("LOCATION_NO_1");
	        		String currentPosition2 = busInfo.getString("LOCATION_NO_2");
	        		
	        		String remainSeatCnt1; 
	        		// remainSeatCnt1 and remainSeatCnt2 are optional and become "" when missing.
	        		// Every other key is required, and a missing one fails the whole call through
	        		// the outer catch.
	        		try {
	        			remainSeatCnt1 = busInfo.getString("remainSeatCnt1");
	        		} catch (Exception e) {
	        			remainSeatCnt1 = "";
	        		}
	        		
	        		String remainSeatCnt2;
	        		try {
	        			remainSeatCnt2 = busInfo.getString("remainSeatCnt2");
	        		} catch (Exception e) {
	        			remainSeatCnt2 = "";
	        		}
	        		
	        		String stationNm1 = busInfo.getString("LASTSTATION_NM_1");
	        		String stationNm2 = busInfo.getString("LASTSTATION_NM_2");
	        		
	        		// The destination comes from DIRECTION_DESC_1 only; the second bus has no
	        		// separate destination field.
	        		String routeDestName = busInfo.getString("DIRECTION_DESC_1");
	        		
	        		BaseVo vo = new BaseVo();
	        		
	        		vo.setRouteId(routeId);
	        		vo.setRouteIdSub("");
	        		vo.setRouteNumber(routeNumber);
	        		vo.setRouteNumberSub("");
	        		vo.setRouteClass("");
	        		vo.setRouteDirection("");
	        		vo.setRouteType(routeType);
	        		vo.setRouteCategory1(routeCategory1);
	        		vo.setRouteCategory2(routeCategory2);
	        		vo.setIsLast1("");
	        		vo.setIsLast2("");
	        		vo.setStopFlag1("");
	        		vo.setStopFlag2("");
	        		vo.setStationName1(stationNm1);
	        		vo.setStationName2(stationNm2);
	        		vo.setArrivalTime1(arrivalTime1);
	        		vo.setCurrentPosition1(currentPosition1);
	        		vo.setArrivalTime2(arrivalTime2);
	        		vo.setCurrentPosition2(currentPosition2);
	        		vo.setRemainSeatCnt1(remainSeatCnt1);
	        		vo.setRemainSeatCnt2(remainSeatCnt2);
	        		vo.setRouteTemp("");
	        		vo.setRouteDestName(routeDestName);
	        		vo.setStationOrder("");
	        		
	        		busInfoList.add(vo);
	        	}
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return busInfoList;
	}

	/**
	 * 	웹사이트에서 버스 정보 파싱해서 가져오기
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealMobile(String stationId, String stationName) {

		// Builds the arrival list for a station in two parts: arrivals from a mobile JSON page,
		// then routes that only pass through, read from a second page; the list is then completed
		// from the DB and sorted. Errors in either part are printed, and the method declares no
		// checked exceptions.
		String strUrl = "http://mobile.gbis.go.kr/search/getBusStationArrival.do?"
        		+ "osInfoType=M&stationId=" + stationId;
		
		// Second page, listing the routes that serve this station; only the route id, number and
		// type of each are read.
		String strUrlVia = "http://mobile.gbis.go.kr/search/StationArrivalViaList.do?"
        		+ "districtCd=&mobileNo=&mobileNoSi=&regionName=&stationName=&x=&y=&search=&osInfoType=M&stationId=" + stationId;

		ArrayList<BaseVo> busInfoList = new ArrayList<BaseVo>();
		
		try {
			JSONObject busInfos = new JSONObject();
			JSONArray busInfoArray = new JSONArray();
			
			// Two tries at the arrival page. On the second failure the fallback chain below runs
			// instead of throwing.
			int iCntup = 1;
	        while (true) {
	        	boolean chkWhile = false;
	        	try {
	        		
					Source source = new Source(getStringFromURL(strUrl, "UTF-8", null));
					source.fullSequentialParse();
	
					busInfos = new JSONObject(source.toString());
			        busInfoArray = busInfos.getJSONObject("busStationArrivalInfo").getJSONArray("arrivalList");
					
	        	} catch (Exception e) {
	        		// After the second failure the other sources are tried in turn:
	        		// gyeonggiStationRealMobile_New_temp, then gyeonggiStationRealHomepage, then
	        		// gyeonggiStationRealAPI. Each is tried only when the one before threw, and an
	        		// error from the last is ignored, leaving busInfoList as it was.
	        		if (iCntup >= 2) {
	        			// 재시도 실패 시 다른 소스에서 가져오기
	        			try {
	        				// A result from this source is returned at once, so the pass-through
	        				// step, DB completion and sort below are skipped; that method does its
	        				// own pass-through step, DB completion and sort.
	        				return gyeonggiStationRealMobile_New_temp(stationId);
	        			} catch (Exception e2) {
	        				try {
	        					busInfoList = gyeonggiStationRealHomepage(stationId);
	        				} catch (Exception e3) {
	        					try {
	        						busInfoList = gyeonggiStationRealAPI(stationId);
	        					} catch (Exception e4) {
	        					}
	        				}
	        			}
	        		} else {
	        			// The first failure sleeps 500 ms and loops again.
	        			chkWhile = true;
		        		iCntup++;
		        		SystemClock.sleep(500);
	        		}
				}
	 
				AppLog.info(TAG, chkWhile + "  iCntup   " + iCntup);
				
				if (!chkWhile) {
					break;
				}
			} 
	        
	        // When a fallback filled busInfoList, busInfoArray is still the empty initial array,
	        // so this loop adds nothing and the fallback rows are kept.
	        for (int i=0; i<busInfoArray.length(); i++) {
	        	JSONObject busInfo = busInfoArray.getJSONObject(i);
	        	if (busInfos != null) {

	        		// Keys on this page are camelCase (routeId, predictTime1, ...), unlike the
	        		// homepage feed. All are required, including the seat counts, so a missing key
	        		// jumps to the catch below and rows after that point are not added.
	        		String routeId 			= busInfo.getString("routeId");
	        		String routeNumber 		= busInfo.getString("routeName");
	        		String routeType 		= busInfo.getString("routeTypeCd").trim();

	        		String routeCategory1 	= busInfo.getString("lowPlate1");
	        		String routeCategory2 	= busInfo.getString("lowPlate2");
	        		
	        		String arrivalTime1 	= busInfo.getString("predictTime1");
	        		String arrivalTime2 	= busInfo.getString("predictTime2");
	        		
	        		String currentPosition1 = busInfo.getString("locationNo1");
	        		String currentPosition2 = busInfo.getString("locationNo2");
	        		
	        		String remainSeatCnt1 	= busInfo.getString("remainSeatCnt1");
	        		String remainSeatCnt2	= busInfo.getString("remainSeatCnt2");
	        		
	        		String stationNm1 		= busInfo.getString("stationNm1");
	        		String stationNm2 		= busInfo.getString("stationNm2");
	        		
	        		String routeDestName 	= busInfo.getString("routeDestName");
	        		
	        		BaseVo vo = new BaseVo();
	        		
	        		vo.setRouteId(routeId);
	        		vo.setRouteIdSub("");
	        		vo.setRouteNumber(routeNumber);
	        		vo.setRouteNumberSub("");
	        		vo.setRouteClass("");
	        		vo.setRouteDirection("");
	        		vo.setRouteType(routeType);
	        		vo.setRouteCategory1(routeCategory1);
	        		vo.setRouteCategory2(routeCategory2);
	        		vo.setIsLast1("");
	        		vo.setIsLast2("");
	        		vo.setStopFlag1("");
	        		vo.setStopFlag2("");
	        		vo.setStationName1(stationNm1);
	        		vo.setStationName2(stationNm2);
	        		vo.setArrivalTime1(arrivalTime1);
	        		vo.setArrivalTime2(arrivalTime2);
	        		vo.setCurrentPosition1(currentPosition1);
	        		vo.setCurrentPosition2(currentPosition2);
	        		vo.setRemainSeatCnt1(remainSeatCnt1);
	        		vo.setRemainSeatCnt2(remainSeatCnt2);
	        		vo.setRouteTemp("");
	        		vo.setRouteDestName(routeDestName);
	        		vo.setStationOrder("");
	        		
	        		busInfoList.add(vo);
	        	}
	        }
			
		} catch (Exception e) {
			// A failure in the arrival part is only printed; the pass-through part still runs with
			// the rows already collected.
			e.printStackTrace();
		}

		try {
			AppLog.info(TAG, "경유 정보 가져오기 실행 시작");
			
			try {
				// 경유노선
				List<Element> eleElements = new ArrayList<Element>();
				
				// Two tries at the pass-through page. On the second failure chkWhile stays false,
				// so the code goes on with eleElements, which is then still the empty initial list
				// and adds nothing.
				int iCntup = 1;
				while (true) {
					boolean chkWhile = false;
					try {
						Source source = new Source(getStringFromURL(strUrlVia, "UTF-8", null));
						source.fullSequentialParse();
						
						eleElements = source.getAllElementsByClass("favinfor-list01");
						
					} catch (Exception e) {
						if (iCntup >= 2) {
							e.printStackTrace();
						} else {
							chkWhile = true;
							iCntup++;
							SystemClock.sleep(500);
						}
					}
					
					AppLog.info(TAG, chkWhile + "  iCntVia   " + iCntup);
					// continue repeats the fetch after the first failure; the break at the end of
					// the body leaves after one processed pass.
					if (chkWhile) {
						continue;
					}
					
					AppLog.info(TAG, " _listVia " + eleElements.size());

					// Each element with class favinfor-list01 gives one route, read from the href
					// of its first a element.
					for (int cnt = 0; cnt < eleElements.size(); cnt++ ) {
						List<Element> eleElementList = (eleElements.get(cnt)).getAllElements("a");
						// The href is expected as
						// javascript:detailBusStaionArrivalInfo('id','number','x','type',...).
						// After the prefix is removed and the text split on "','", index 0 is the
						// route id, 1 the route number and 3 the route type; an empty type becomes
						// "99". Fewer than four parts throws and ends this step.
						String strSaveFunction = (eleElementList.get(0)).getAttributeValue("href").toString()
								.replace("javascript:detailBusStaionArrivalInfo('", "");
						String busArr[] = strSaveFunction.split("','");
						
						String routeId = 		(TextUtils.isEmpty(busArr[0]) ? "" : busArr[0].trim());
						String routeNumber = 	(TextUtils.isEmpty(busArr[1]) ? "" : busArr[1].trim());
						String routeType = 		(TextUtils.isEmpty(busArr[3]) ? "99" : busArr[3].trim());

						// A pass-through route is added only when no row has the same route id, so
						// a route with live arrivals is listed once; e.g. arrivals for routes A
						// and B plus pass-through A and C add only C.
						boolean chkContains = true;
						for (BaseVo vo : busInfoList) {
							if (routeId.equals(vo.getRouteId())) {
								chkContains = false;
								break;
							}
						}
						
						if (chkContains) {
							
							// Pass-through rows carry only id, number and type; every live field
							// is "", so the screen can show them without arrival data.
							BaseVo vo = new BaseVo();
							
							vo.setRouteId(routeId);
							vo.setRouteIdSub("");
							vo.setRouteNumber(routeNumber);
							vo.setRouteNumberSub("");
							vo.setRouteClass("");
							vo.setRouteDirection("");
							vo.setRouteType(routeType);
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
							vo.setStationOrder("");
							
							busInfoList.add(vo);
						}

					}
					
					break;
				}
			} catch (Exception e) {
				// Any error while reading pass-through links stops that step; rows already added
				// stay in the list.
				e.printStackTrace();
			}
			
			// DB completion for region "002": weekInterval defaults to "0" and the station and
			// area fields to "" when the DB row has no value.
			if (MainActivity.isInfoOpen) {
				for (BaseVo infoVo : busInfoList) {
					String routeId 				= infoVo.getRouteId();
					String routeIdSub 			= infoVo.getRouteIdSub();

					BaseVo vo = MainActivity.dbInfoHelper.getRouteIdPk("002", routeId, routeIdSub);
					
					infoVo.setRegion("002");
					infoVo.setWeekInterval(TextUtils.isEmpty(vo.getWeekInterval()) ? "0" : vo.getWeekInterval());
					infoVo.setStartStation(TextUtils.isEmpty(vo.getStartStation()) ? "" : vo.getStartStation());
					infoVo.setLastStation(TextUtils.isEmpty(vo.getLastStation()) ? "" : vo.getLastStation());
					infoVo.setRouteArea(TextUtils.isEmpty(vo.getRouteArea()) ? "" : vo.getRouteArea());
					// The route type is replaced when it is empty or not exactly two characters
					// long, using the DB type or "99"; e.g. "13" is kept, while "1" or "" is
					// replaced.
					if (TextUtils.isEmpty(infoVo.getRouteType()) || infoVo.getRouteType().length() != 2) {
						infoVo.setRouteType(TextUtils.isEmpty(vo.getRouteType()) ? "99" : vo.getRouteType());
					}
				}
			}
			
			// Sorting runs last, after the DB step may have changed route types, so the order
			// reflects the final types.
			Collections.sort(busInfoList, new CommonUtil.RouteTypeAscComparator());

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return busInfoList;
	}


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
		// Same two-part build as gyeonggiStationRealMobile, against a different mobile host:
		// arrivals, then pass-through routes, DB completion and sorting. Here an arrivals failure
		// is rethrown, which lets gyeonggiStationRealMobile move on to its next fallback.
		String			sQryURL				= "http://m.gbis.go.kr/search/getBusStationArrival.do?osInfoType=M&stationId=" + sStId;		

		// Pass-through route page for the same station on this host.
		String			sQryURL2			= "http://m.gbis.go.kr/search/StationArrivalViaList.do?districtCd=&mobileNo=&mobileNoSi=&regionName=&stationName=&x=&y=&search=&osInfoType=M&stationId=" + sStId;

		JSONObject jsonObj = new JSONObject();
		JSONArray arrArrivalList = new JSONArray();

		ArrayList<BaseVo> lstBusInfo = new ArrayList<BaseVo>();

		try {
			try {
				// Two tries; iCnt counts attempts starting at 1.
				int iCnt = 1;
				while(true){
					boolean bFlag = false;
					try {
						Source		source		= new Source(getStringFromURL(sQryURL, "UTF-8", null));
						source.fullSequentialParse();

						jsonObj = new JSONObject(source.toString());
						JSONObject busStationArrivalInfo = jsonObj.getJSONObject("busStationArrivalInfo");                             
						arrArrivalList = busStationArrivalInfo.getJSONArray("arrivalList");
					} catch (Exception e) {
						// The second failure is rethrown; the catches around this block print it
						// and rethrow it to the caller.
						if (iCnt >= 2) throw e;
						bFlag = true;
						SystemClock.sleep(500);
						iCnt++;
					}
					AppLog.i(TAG, bFlag + "  iCntup   " + iCnt);
					if ( !bFlag ) break;
				}
						
				// One BaseVo per arrivalList element in feed order. jsonObj was parsed above and
				// is non-null here, so every element is converted.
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
				// An arrivals failure, including a missing key in any row, is printed and
				// rethrown, so no partial arrival list is returned from here.
				e.printStackTrace();
				throw e;
			}
			
			AppLog.i( TAG, "경유 정보 가져오기 실행 kkkk");							

			// 별도로 정보 : 경유값 추가
			try {
				Source		busViaSource;

				List<Element>	aEtcNodeList			= new ArrayList<Element>();

				// Two tries at the pass-through page. The second failure leaves bFlag false, so
				// the loop ends and aEtcNodeList is still the empty initial list.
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
						
				// When both tries failed, aEtcNodeList is empty and this loop adds nothing.
				for (int iRoute = 0 ; iRoute < aEtcNodeList.size() ; iRoute++ ){
					Element				aAElement			= aEtcNodeList.get(iRoute);
					List<Element>	aElementA			= aAElement.getAllElements(HTMLElementName.A);

					Element				aElement			= aElementA.get(0);
					String				sAttribute			= aElement.getAttributeValue("href");

					// Same href layout as in gyeonggiStationRealMobile: split on "','", index 0
					// route id, 1 route number, 3 route type; fewer than four parts throws and
					// ends this step.
					String				sURLFC = sAttribute.toString().replace("javascript:detailBusStaionArrivalInfo('", "");
					String[]				pFilterCond			=  sURLFC.split("','");

					String sRouteId = "";
					String sRouteNumber = "";
					String sRouteType = "";

					// Empty id and number parts become ""; otherwise they are trimmed.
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
					
					// An empty route type becomes "99", the same value the DB step uses when it
					// has no type.
					if( TextUtils.isEmpty(pFilterCond[3])){
						sRouteType		= "99";
					}else{
						sRouteType	= pFilterCond[3].trim();
					}

					// Pass-through rows have no live times, so both arrival times stay "".
					String arrivalTime1 = "";
					String arrivalTime2 = "";

					// 이미 목록에 있는 노선이면 추가하지 않음
					int iFlag = 1;
					// iFlag starts at 1 and drops to 0 on the first arrival row with the same
					// route id.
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
				// Errors in the pass-through step are only printed; the arrival rows are still
				// completed and returned.
				e.printStackTrace();
			}

			
			//=====================================
			// 버스 노선 info
			//=====================================
			
			if (MainActivity.isInfoOpen) {
			
				// DB completion for region "002", as in gyeonggiStationRealMobile.
				for(BaseVo baseVonew : lstBusInfo){
					
					String sRouteId = baseVonew.getRouteId();
		        	String sRouteIdSub = baseVonew.getRouteIdSub();
		         	
		        	String sAreaCode = "002";
		        	
		         	BaseVo baseVoInfo = MainActivity.dbInfoHelper.getRouteIdPk(sAreaCode, sRouteId, sRouteIdSub);		         	
		         	
		         	baseVonew.setRegion(sAreaCode);	//region code set
		         		
		         	baseVonew.setWeekInterval( TextUtils.isEmpty(baseVoInfo.getWeekInterval()) ? "0" : baseVoInfo.getWeekInterval() );    
		         	baseVonew.setStartStation( TextUtils.isEmpty(baseVoInfo.getStartStation()) ? "" : baseVoInfo.getStartStation() );  
		         	baseVonew.setLastStation( TextUtils.isEmpty(baseVoInfo.getLastStation()) ? "" : baseVoInfo.getLastStation() );   	
		         	baseVonew.setRouteArea( TextUtils.isEmpty(baseVoInfo.getRouteArea()) ? "" : baseVoInfo.getRouteArea() );         
		         	    	
		         	
					//혹시나 정보가 없을 때 노선 구분
		         	if( TextUtils.isEmpty(baseVonew.getRouteType()) || !(baseVonew.getRouteType().length() == 2) ){
		         		// A route type that is empty or not two characters long is replaced by the
		         		// DB type, or "99" when the DB has none; e.g. "9" becomes the stored type.
		         		baseVonew.setRouteType(TextUtils.isEmpty(baseVoInfo.getRouteType()) ? "99": baseVoInfo.getRouteType()); 
		         	}			

				}
			
			}  //--  MainActivity.isInfoOpen	
			
			//==> 해당 노선 순위로 정렬이 된다.		
			Collections.sort(lstBusInfo, new CommonUtil.RouteTypeAscComparator());
			
		} catch (Exception e) {
			e.printStackTrace();
			// Errors from any step that reached this catch are printed and rethrown to the caller.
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

		// Reads the arrival XML Open API for one route at one station and returns one BaseVo per
		// busArrivalItem element. The plate numbers fill both the vehicle id and vehicle number
		// fields, and the route number comes only from the DB.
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
			// Two attempts at fetch and parser setup.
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
					// bFlag is set before this check, so the loop condition is true only when
					// another try follows; the second failure is rethrown to the caller.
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


			// Event loop: START_TAG sets the current element name and may start capture, TEXT
			// stores values, and END_TAG of busArrivalItem emits a row.
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

					// when an XML is an element (i.e. <seq>)
					case XmlPullParser.START_TAG:
						// Both msgHeader and busArrivalItem turn on value capture; only the close
						// of busArrivalItem turns it off, so header values are read from msgHeader
						// onward.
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

							// One row per busArrivalItem; fields not in this API are set to "" so
							// the BaseVo has no null strings.
							BaseVo baseVo = new BaseVo();
							baseVo.setRouteId(routeId);
							baseVo.setRouteIdSub("");
							baseVo.setRouteNumber("");
							baseVo.setRouteNumberSub("");
							baseVo.setRouteClass("");
							baseVo.setRouteDirection("");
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

							// plateNo1 and plateNo2 are used both as vehicle ids and as vehicle
							// numbers.
							baseVo.setVehicleId1(plateNo1);
							baseVo.setVehicleId2(plateNo2);
							baseVo.setVehicleNumber1(plateNo1);
							baseVo.setVehicleNumber2(plateNo2);

							lstBusInfo.add(baseVo);

							// The collected values are cleared after each item, so a field missing
							// from the next item stays "".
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
							// Text is stored under the last element name seen; names not listed
							// are ignored.
							switch ( xmlTagName ) {
								case "resultCode":
									resultCode = value;
									AppLog.i(TAG, "resultCode " + resultCode);
									// A resultCode other than "0" or "4" throws
									// ApiException("1003"), which the outer catch rethrows to the
									// caller.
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

				// DB completion for region "002". The row's routeIdSub is "" here, so the lookup
				// uses the route id with an empty sub id.
				for(BaseVo baseVonew : lstBusInfo){

					String sRouteId = baseVonew.getRouteId();
					String sRouteIdSub = baseVonew.getRouteIdSub();

					String sAreaCode = "002";

					BaseVo baseVoInfo = MainActivity.dbInfoHelper.getRouteIdPk(sAreaCode, sRouteId, sRouteIdSub);

					baseVonew.setRegion(sAreaCode);	//region code set

					// routeNumber is set only from the DB, since the API row leaves it "".
					baseVonew.setRouteNumber( TextUtils.isEmpty(baseVoInfo.getRouteNumber()) ? "" : baseVoInfo.getRouteNumber() );

					baseVonew.setWeekInterval( TextUtils.isEmpty(baseVoInfo.getWeekInterval()) ? "0" : baseVoInfo.getWeekInterval() );
					baseVonew.setStartStation( TextUtils.isEmpty(baseVoInfo.getStartStation()) ? "" : baseVoInfo.getStartStation() );
					baseVonew.setLastStation( TextUtils.isEmpty(baseVoInfo.getLastStation()) ? "" : baseVoInfo.getLastStation() );
					baseVonew.setRouteArea( TextUtils.isEmpty(baseVoInfo.getRouteArea()) ? "" : baseVoInfo.getRouteArea() );


					//혹시나 정보가 없을 때 노선 구분
					if( TextUtils.isEmpty(baseVonew.getRouteType()) || !(baseVonew.getRouteType().length() == 2) ){
						// routeType is "" for every API row, so it always becomes the DB type or
						// "99".
						baseVonew.setRouteType(TextUtils.isEmpty(baseVoInfo.getRouteType()) ? "99": baseVoInfo.getRouteType());
					}

				}

			}  //--  MainActivity.isInfoOpen

		} catch (Exception e) {
			e.printStackTrace();
			// Errors are printed and rethrown unchanged.
			throw e;
		}

		AppLog.i( TAG, ">>>>>>>>>>>size> " + lstBusInfo.size());
		return lstBusInfo;

	} //-- gyeonggiStationRealOnlyAPI

	

	/**
	 * Fetches arrivals for one route at one station from the homepage JSON endpoint. It returns
	 * one BaseVo per entry in result.busStationInfo. After two failed fetches the exception
	 * reaches the caller.
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealOnlyHomepage(
            String _stationId, String _busRouteId)
			throws ApiException, IOException, JSONException {
		// routeId is added to the homepage feed query; the response is still read as the
		// result.busStationInfo array and every element is converted.
		String sub_url = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchBusStationJson&stationId="
				+ _stationId + "&routeId=" + _busRouteId;

		ArrayList<BaseVo> _list = new ArrayList<BaseVo>();
		try {
			JSONObject jSrcArray = new JSONObject();
			JSONArray data = new JSONArray();
			boolean bTmp = true;
			int iCntup = 1;
			// bTmp starts true; a successful pass clears it, and a first failure sets it again
			// after a 500 ms sleep.
			do {
				try {
					Source source = new Source(getStringFromURL(sub_url, "UTF-8", null));
					source.fullSequentialParse();
					jSrcArray = new JSONObject(source.toString());

					data = jSrcArray.getJSONObject("result").getJSONArray(
							"busStationInfo");
					bTmp = false;
				} catch (Exception exa) {
					// iCntup starts at 1, so the second failure is rethrown.
					if (iCntup >= 2)
						throw exa;
					else {
						bTmp = true;
						SystemClock.sleep(500);
						iCntup++;
					}
				}
				AppLog.info(TAG, bTmp + "  iCntup   " + iCntup);
			} while (bTmp);

			// One BaseVo is built per element of busStationInfo, in feed order. An empty array
			// gives an empty list.
			for (int i = 0; i < data.length(); i++) {
				// jSrcArray is non-null after parsing, so every element is converted in feed
				// order.
				JSONObject jSrc = data.getJSONObject(i);
				if (jSrcArray != null) {
					String routeId = jSrc.getString("ROUTE_ID");
					String routeNumber = jSrc.getString("ROUTE_NM");
					String routeType = jSrc.getString("ROUTE_TP").trim();
					String routeCategory1 = jSrc.getString("LOW_PLATE_1");
					String routeCategory2 = jSrc.getString("LOW_PLATE_2");
					String arrivalTime1 = jSrc
							.getString("PREDICTTRAVEL_TIME_1");
					String arrivalTime2 = jSrc
							.getString("PREDICTTRAVEL_TIME_2");
					String currentPosition1 = jSrc.getString("LOCATION_NO_1");
					String currentPosition2 = jSrc.getString("LOCATION_NO_2");
					// Seat counts and the END_BUS_1/2 flags are optional and fall back to "";
					// every other key is required and a missing one fails the whole call.
					String remainSeatCnt1 = "";
					try {
						remainSeatCnt1 = jSrc.getString("remainSeatCnt1");
					} catch (Exception ex) {
						remainSeatCnt1 = "";
					}
					String remainSeatCnt2 = "";
					try {
						remainSeatCnt2 = jSrc.getString("remainSeatCnt2");
					} catch (Exception ex) {
						remainSeatCnt2 = "";
					}
					String stationName1 = jSrc.getString("LASTSTATION_NM_1");
					String stationName2 = jSrc.getString("LASTSTATION_NM_2");
					String routeDestName = jSrc.getString("DIRECTION_DESC_1");
					// PLATE_NO_1 and PLATE_NO_2 fill both the vehicle id and the vehicle number
					// fields.
					String vehicleId1 = jSrc.getString("PLATE_NO_1");
					String vehicleId2 = jSrc.getString("PLATE_NO_2");
					String vehicleNumber1 = jSrc.getString("PLATE_NO_1");
					String vehicleNumber2 = jSrc.getString("PLATE_NO_2");
					String isLast1 = "";
					try {
						isLast1 = jSrc.getString("END_BUS_1");
					} catch (Exception ex) {
						isLast1 = "";
					}
					String isLast2 = "";
					try {
						isLast2 = jSrc.getString("END_BUS_2");
					} catch (Exception ex) {
						isLast2 = "";
					}

					// Destination names go to stationName1/2 and the direction text to
					// routeDestName.
					BaseVo bus = new BaseVo();
					bus.setRouteId(routeId); // 노선 ID
					bus.setRouteIdSub(""); // 노선 ID SUB
					bus.setRouteNumber(routeNumber); // 노선 번호
					bus.setRouteNumberSub(""); // 광역버스번호
					bus.setRouteClass(""); // 노선 구분
					bus.setRouteDirection(""); // 상행, 하행정보
					bus.setRouteType(routeType.trim()); // 노선유형
					bus.setRouteCategory1(routeCategory1); // 기종1
					bus.setRouteCategory2(routeCategory2); // 기종2
					bus.setIsLast1(isLast1); // 막차1
					bus.setIsLast2(isLast2); // 막차2
					bus.setStopFlag1("");
					bus.setStopFlag2("");
					bus.setStationName1(stationName1); // 행선지1
					bus.setStationName2(stationName2); // 행선지2
					bus.setArrivalTime1(arrivalTime1); // 도착예정소요시간1
					bus.setArrivalTime2(arrivalTime2); // 도착예정소요시간2
					bus.setCurrentPosition1(currentPosition1); // 현재위치1
					bus.setCurrentPosition2(currentPosition2); // 현재위치2
					bus.setRemainSeatCnt1(remainSeatCnt1); // 1번차량 잔여석 수
					bus.setRemainSeatCnt2(remainSeatCnt2); // 2번차량 잔여석 수
					bus.setRouteTemp(""); // 종류 plain / hybrid / cng/ lng/ 수소
					bus.setRouteDestName(routeDestName); // 행선지 정류장(회차지정류장명)
					bus.setStationOrder(""); // 출발정규장까지 정류장 수
					bus.setVehicleId1(vehicleId1); // 버스 ID1
					bus.setVehicleId2(vehicleId2); // 버스 ID2
					bus.setVehicleNumber1(vehicleNumber1); // 버스 번호1
					bus.setVehicleNumber2(vehicleNumber2); // 버스 번호2
					bus.setStationOrder("");

					_list.add(bus);
				}
			}
			// 노선 정보 가져오기
			if (MainActivity.isInfoOpen) {
				for (BaseVo _bus : _list) {
					String busRouteId = _bus.getRouteId();
					String busRoutePkId = _bus.getRouteIdSub();

					// The lookup key is region "002", the route id and the empty sub id set above.
					BaseVo bus = MainActivity.dbInfoHelper
							.getRouteIdPk("002", busRouteId, busRoutePkId);
					_bus.setRegion("002");
					_bus.setWeekInterval(TextUtils
							.isEmpty(bus.getWeekInterval()) ? "0" : bus
							.getWeekInterval()); // 배차시간
					_bus.setStartStation(TextUtils
							.isEmpty(bus.getStartStation()) ? "" : bus
							.getStartStation()); // 시작역
					_bus.setLastStation(TextUtils.isEmpty(bus.getLastStation()) ? ""
							: bus.getLastStation()); // 종점
					_bus.setRouteArea(TextUtils.isEmpty(bus.getRouteArea()) ? ""
							: bus.getRouteArea()); // 지역
					// The route type is replaced only when empty or not two characters long, with
					// the DB type or "99".
					if (TextUtils.isEmpty(_bus.getRouteType())
							|| _bus.getRouteType().length() != 2) // 노선유형
						_bus.setRouteType(TextUtils.isEmpty(bus.getRouteType()) ? "99"
								: bus.getRouteType());
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			// Errors are printed and rethrown unchanged.
			throw e;
		}

		AppLog.info(TAG, "_list.size() " + _list.size());

		return _list;
	}

	/**
	 * Reads arrivals for one route at one station from a mobile JSON item endpoint and returns at
	 * most one row, completed from the DB. After two failures it fills the list from
	 * gyeonggiStationRealOnlyMobile_New_Temp, then gyeonggiStationRealOnlyHomepage, then
	 * gyeonggiStationRealOnlyAPI, each tried only if the one before threw. Checked exceptions
	 * leave through rethrow$.
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealOnlyMobile(
            String _stationId, String _busRouteId, String return_type) {
		try {
			// The route and station ids go into the query as given.
			String sub_url = "http://m.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId="
					+ _busRouteId + "&stationId=" + _stationId;

			ArrayList<BaseVo> _list = new ArrayList<BaseVo>();

			try {
				JSONObject jSrcArray = new JSONObject();
				JSONObject jSrcInfo = new JSONObject();
				JSONObject jSrc1 = null;
				boolean bTmp = true;
				int iCnt = 1;
				// Up to two attempts; the loop also ends after the fallback chain runs.
				do {
					try {

						Source source = new Source(getStringFromURL(sub_url, "UTF-8", null));
						source.fullSequentialParse();
						jSrcArray = new JSONObject(source.toString());

						jSrcInfo = jSrcArray.getJSONObject("busStationArrivalInfo");
						AppLog.info(TAG, "resultCode " + jSrcInfo.getString("resultCode"));
						// Only resultCode "0" is accepted here; any other code, such as "4",
						// throws ApiException("1003") and counts as a failed attempt.
						if (!"0".equals(jSrcInfo.getString("resultCode")))
							throw new ApiException("1003");
						// arrivalItem is a single object, so this path yields at most one row.
						jSrc1 = jSrcInfo.getJSONObject("arrivalItem");
						bTmp = false;
					} catch (Exception ex) {
						if (iCnt >= 2) {
							// bTmp is cleared before the fallbacks so the loop ends even when one
							// of them succeeds. jSrc1 stays null, so no row is added below and the
							// fallback's list goes through DB completion again.
							bTmp = false;
							// retries used up: fall back to the other sources in turn
							try {
								// A fallback's list replaces _list entirely.
								_list = gyeonggiStationRealOnlyMobile_New_Temp(_stationId, _busRouteId);
							} catch (Exception ex2) {
								try {
									_list = gyeonggiStationRealOnlyHomepage(_stationId, _busRouteId);
								} catch (Exception ex3) {
									// If the API fallback also throws, the exception leaves the
									// loop and is printed and rethrown by the catch below.
									_list = gyeonggiStationRealOnlyAPI(_stationId, _busRouteId, return_type);
								}
							}
						} else {
							iCnt++;
							SystemClock.sleep(500);
							bTmp = true;
						}
					}
					AppLog.info(TAG, bTmp + "  iCnt   " + iCnt);
				} while (bTmp);
				// At most one BaseVo is added, for the single arrivalItem.
				if (jSrc1 != null) {
					// All keys of arrivalItem are required; a missing one fails the whole call.
					String routeId = jSrc1.getString("routeId");
					AppLog.info(TAG, "routeId " + routeId);
					String routeNumber = jSrc1.getString("routeName");
					String routeType = jSrc1.getString("routeTypeCd").trim();
					String vehicleNumber1 = jSrc1.getString("plateNo1");
					String vehicleNumber2 = jSrc1.getString("plateNo2");
					String arrivalTime1 = jSrc1.getString("predictTime1");
					String arrivalTime2 = jSrc1.getString("predictTime2");
					String currentPosition1 = jSrc1.getString("locationNo1");
					String currentPosition2 = jSrc1.getString("locationNo2");
					String stationName1 = jSrc1.getString("stationNm1");
					String stationName2 = jSrc1.getString("stationNm2");
					String vehicleId1 = jSrc1.getString("vehId1");
					String vehicleId2 = jSrc1.getString("vehId2");
					String routeCategory1 = jSrc1.getString("lowPlate1");
					String routeCategory2 = jSrc1.getString("lowPlate2");
					// endBus1 and endBus2 become isLast1 and isLast2.
					String isLast1 = jSrc1.getString("endBus1");
					String isLast2 = jSrc1.getString("endBus2");
					String remainSeatCnt1 = jSrc1.getString("remainSeatCnt1");
					String remainSeatCnt2 = jSrc1.getString("remainSeatCnt2");


	                BaseVo bus = new BaseVo();
					bus.setRouteId(routeId); // 노선 ID
					bus.setRouteIdSub(""); // 노선 ID PK
					bus.setRouteNumber(routeNumber); // 노선 번호
					bus.setRouteNumberSub(""); // 광역버스번호
					bus.setRouteClass(""); // 노선 구분
					bus.setRouteDirection(""); // 상행, 하행정보
					bus.setRouteType(routeType.trim()); // 노선유형
					bus.setRouteCategory1(routeCategory1);
					bus.setRouteCategory2(routeCategory2);
					bus.setIsLast1(isLast1);
					bus.setIsLast2(isLast2);
					bus.setStopFlag1("");
					bus.setStopFlag2("");
					bus.setStationName1(stationName1);
					bus.setStationName2(stationName2);
					bus.setArrivalTime1(arrivalTime1);
					bus.setArrivalTime2(arrivalTime2);
					bus.setCurrentPosition1(currentPosition1);
					bus.setCurrentPosition2(currentPosition2);
					bus.setRemainSeatCnt1(remainSeatCnt1);
					bus.setRemainSeatCnt2(remainSeatCnt2);
					bus.setRouteTemp(""); // 종류 plain / hybrid / cng/ lng/ 수소
					bus.setRouteDestName(""); // 행선지 정류장(회차지정류장명)
					bus.setStationOrder(""); // 출발정규장까지 정류장 수
					bus.setVehicleId1(vehicleId1); // 버스 ID1
					bus.setVehicleId2(vehicleId2); // 버스 ID2
					bus.setVehicleNumber1(vehicleNumber1); // 버스 번호1
					bus.setVehicleNumber2(vehicleNumber2); // 버스 번호2

					_list.add(bus);
				}

				// 노선 정보 가져오기
				if (MainActivity.isInfoOpen) {
					// DB completion for region "002", using the same rules as
					// gyeonggiStationRealOnlyHomepage.
					for (BaseVo _bus : _list) {
						String busRouteId = _bus.getRouteId();
						String busRoutePkId = _bus.getRouteIdSub();

						BaseVo bus = MainActivity.dbInfoHelper
								.getRouteIdPk("002", busRouteId, busRoutePkId);
						_bus.setRegion("002");
						_bus.setWeekInterval(TextUtils
								.isEmpty(bus.getWeekInterval()) ? "0" : bus
								.getWeekInterval()); // 배차시간
						_bus.setStartStation(TextUtils
								.isEmpty(bus.getStartStation()) ? "" : bus
								.getStartStation()); // 시작역
						_bus.setLastStation(TextUtils.isEmpty(bus.getLastStation()) ? ""
								: bus.getLastStation()); // 종점
						_bus.setRouteArea(TextUtils.isEmpty(bus.getRouteArea()) ? ""
								: bus.getRouteArea()); // 지역
						if (TextUtils.isEmpty(_bus.getRouteType())
								|| _bus.getRouteType().length() != 2) // 노선유형
							_bus.setRouteType(TextUtils.isEmpty(bus.getRouteType()) ? "99"
									: bus.getRouteType());
					}
				}
			} catch (Exception e) {
				// Errors are printed and rethrown; the outer catch passes them to rethrow$.
				e.printStackTrace();
				throw e;
			}

			AppLog.info(TAG, "_list.size() " + _list.size());

			return _list;
		} catch (Throwable thrown) {
			// rethrow$ throws the caught Throwable itself and never returns, so callers receive
			// the original exception type even though this method declares none. The throw keyword
			// only marks this path as ending here.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Same single-item read as gyeonggiStationRealOnlyMobile against another mobile host, but with
	 * no fallbacks: the second failure is rethrown. It returns at most one row, completed from the
	 * DB.
	 */
	public static ArrayList<BaseVo> gyeonggiStationRealOnlyMobile_New_Temp(
            String _stationId, String _busRouteId)
			throws ApiException, IOException, JSONException {

		String sub_url = "http://mobile.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId="
				+ _busRouteId + "&stationId=" + _stationId;

		ArrayList<BaseVo> _list = new ArrayList<BaseVo>();
		try {
			JSONObject jSrcArray = new JSONObject();
			JSONObject jSrc1 = new JSONObject();
			boolean bTmp = true;
			int iCnt = 1;
			// Two attempts; iCnt counts them starting at 1.
			do {
				try {

					Source source = new Source(getStringFromURL(sub_url, "UTF-8", null));
					source.fullSequentialParse();
					jSrcArray = new JSONObject(source.toString());

					// jSrc1 first holds busStationArrivalInfo for the resultCode check and is then
					// replaced by its arrivalItem.
					jSrc1 = jSrcArray.getJSONObject("busStationArrivalInfo");
					AppLog.info(TAG, "resultCode " + jSrc1.getString("resultCode"));
					// Only resultCode "0" is accepted; any other value throws ApiException("1003")
					// and counts as a failed attempt.
					if (!"0".equals(jSrc1.getString("resultCode")))
						throw new ApiException("1003");
					jSrc1 = jSrc1.getJSONObject("arrivalItem");
					bTmp = false;

				} catch (Exception ex) {
					// The second failure is rethrown and reaches the caller through the outer
					// catch.
					if (iCnt >= 2)
						throw ex;
					else {
						iCnt++;
						SystemClock.sleep(500);
						bTmp = true;
					}
				}
				AppLog.info(TAG, bTmp + "  iCnt   " + iCnt);
			} while (bTmp);
			// getJSONObject throws instead of returning null, so jSrc1 is non-null here after a
			// successful loop.
			if (jSrc1 != null) {
				String routeId = jSrc1.getString("routeId");
				AppLog.info(TAG, "routeId " + routeId);
				String routeNumber = jSrc1.getString("routeName");
				// routeTypeCd is stored trimmed below.
				String routeType = jSrc1.getString("routeTypeCd");
				String vehicleNumber1 = jSrc1.getString("plateNo1");
				String vehicleNumber2 = jSrc1.getString("plateNo2");
				String arrivalTime1 = jSrc1.getString("predictTime1");
				String arrivalTime2 = jSrc1.getString("predictTime2");
				String currentPosition1 = jSrc1.getString("locationNo1");
				String currentPosition2 = jSrc1.getString("locationNo2");
				String stationName1 = jSrc1.getString("stationNm1");
				String stationName2 = jSrc1.getString("stationNm2");
				String vehicleId1 = jSrc1.getString("vehId1");
				String vehicleId2 = jSrc1.getString("vehId2");
				String routeCategory1 = jSrc1.getString("lowPlate1");
				String routeCategory2 = jSrc1.getString("lowPlate2");
				String isLast1 = jSrc1.getString("endBus1");
				String isLast2 = jSrc1.getString("endBus2");
				String remainSeatCnt1 = jSrc1.getString("remainSeatCnt1");
				String remainSeatCnt2 = jSrc1.getString("remainSeatCnt2");


                BaseVo bus = new BaseVo();
				bus.setRouteId(routeId); // 노선 ID
				bus.setRouteIdSub(""); // 노선 ID PK
				bus.setRouteNumber(routeNumber); // 노선 번호
				bus.setRouteNumberSub(""); // 광역버스번호
				bus.setRouteClass(""); // 노선 구분
				bus.setRouteDirection(""); // 상행, 하행정보
				bus.setRouteType(routeType.trim()); // 노선유형
				bus.setRouteCategory1(routeCategory1);
				bus.setRouteCategory2(routeCategory2);
				bus.setIsLast1(isLast1);
				bus.setIsLast2(isLast2);
				bus.setStopFlag1("");
				bus.setStopFlag2("");
				bus.setStationName1(stationName1);
				bus.setStationName2(stationName2);
				bus.setArrivalTime1(arrivalTime1);
				bus.setArrivalTime2(arrivalTime2);
				bus.setCurrentPosition1(currentPosition1);
				bus.setCurrentPosition2(currentPosition2);
				bus.setRemainSeatCnt1(remainSeatCnt1);
				bus.setRemainSeatCnt2(remainSeatCnt2);
				bus.setRouteTemp(""); // 종류 plain / hybrid / cng/ lng/ 수소
				bus.setRouteDestName(""); // 행선지 정류장(회차지정류장명)
				bus.setStationOrder(""); // 출발정규장까지 정류장 수
				bus.setVehicleId1(vehicleId1); // 버스 ID1
				bus.setVehicleId2(vehicleId2); // 버스 ID2
				bus.setVehicleNumber1(vehicleNumber1); // 버스 번호1
				bus.setVehicleNumber2(vehicleNumber2); // 버스 번호2

				_list.add(bus);
			}

			// 노선 정보 가져오기
			if (MainActivity.isInfoOpen) {
				// DB completion for region "002"; the route type is replaced when empty or not two
				// characters long.
				for (BaseVo _bus : _list) {
					String busRouteId = _bus.getRouteId();
					String busRoutePkId = _bus.getRouteIdSub();

					BaseVo bus = MainActivity.dbInfoHelper
							.getRouteIdPk("002", busRouteId, busRoutePkId);
					_bus.setRegion("002");
					_bus.setWeekInterval(TextUtils
							.isEmpty(bus.getWeekInterval()) ? "0" : bus
							.getWeekInterval()); // 배차시간
					_bus.setStartStation(TextUtils
							.isEmpty(bus.getStartStation()) ? "" : bus
							.getStartStation()); // 시작역
					_bus.setLastStation(TextUtils.isEmpty(bus.getLastStation()) ? ""
							: bus.getLastStation()); // 종점
					_bus.setRouteArea(TextUtils.isEmpty(bus.getRouteArea()) ? ""
							: bus.getRouteArea()); // 지역
					if (TextUtils.isEmpty(_bus.getRouteType())
							|| _bus.getRouteType().length() != 2) // 노선유형
						_bus.setRouteType(TextUtils.isEmpty(bus.getRouteType()) ? "99"
								: bus.getRouteType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return _list;
	}


    /**
     * 노선 경유 정류소 파싱 (xml) - 인천 구글맵뷰
     * 
     * @param pRouteId
     * @return ArrayList<BaseVo>
     * @throws ApiException
     */
    public static ArrayList<BaseVo> incheonGoogleMapViewHomepage(String pRouteId,
            String pRouteDir, String routeType) throws ApiException {
        // Fetches the station list of an Incheon route as EUC-KR XML, converts each station's
        // coordinates with CoordinateConverter, and with isInfoOpen completes stations from the DB
        // under region "003". No retry is made, and every failure becomes ApiException("1002").
        String urlStr = "";
        urlStr = "http://bus.incheon.go.kr/iw/jsp/mapService/retrieveBstopResult.ajax?"
                + "BeforeAction=listBstopResult" + "&routeid=" + pRouteId;

        ArrayList<BaseVo> items = new ArrayList<BaseVo>();
        try {
            // The response is decoded as EUC-KR before being handed to the pull parser as a
            // string.
            String contents = getStringFromURL(urlStr, "EUC-KR", null);

            // A namespace-aware pull parser is created for each call.
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            XmlPullParser xpp = parserCreator.newPullParser();

            xpp.setInput(new StringReader(contents));
            int eventType = xpp.getEventType();

            // Values are collected into parallel lists while inside LMultiData; index i of each
            // list is meant to belong to the same station.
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
                        // LMultiData opens the capture region for station values.
                        if (tagName.equals("LMultiData")) {
                            isTagLMultiData = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        // On a closing LMultiData every value collected so far is turned into
                        // rows.
                        if (tagName.equals("LMultiData")) {
                            isTagLMultiData = false;

                            for (int i = 0; i < routeid_temp.size(); i++) {
                                // Entries whose routeid text is blank are skipped. The other lists
                                // are read at the same index, so each must have received one value
                                // per entry or the get calls shift or throw.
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
                                    // lat_temp comes from posx and lng_temp from posy. The
                                    // GeoPoint is converted with CoordinateConverter.convert(3, 0,
                                    // gp), and the result's y becomes latX and its x becomes
                                    // longY.
                                    GeoPoint gp = new GeoPoint(lat_temp, lng_temp);
                                    GeoPoint tm = CoordinateConverter.convert(3, 0, gp);
                                    vo.setLatX(tm.getY());
                                    vo.setLongY(tm.getX());
                                    items.add(vo);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text is stored only inside LMultiData, under the element name last seen.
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
                // With isInfoOpen each station gets region "003", the given route type, and sub
                // id, area, type and temp from the DB.
                for (BaseVo vo : items) {
                    vo.setRegion("003");
                    vo.setRouteType(routeType);

                    String stationId_pk = vo.getStationId();
                    // An empty or null sub id is normalised to "" before the lookup.
                    String stationIdSub_pk = TextUtils.isEmpty(vo.getStationIdSub()) ? ""
                            : vo.getStationIdSub();
                    BaseVo stationLocalData = MainActivity.dbInfoHelper.getStationIdPk("003",
                            stationId_pk, stationIdSub_pk);
                    vo.setStationIdSub(stationLocalData.getStationIdSub());
                    vo.setStationArea(stationLocalData.getStationArea());

                    vo.setStationType(stationLocalData.getStationType());
                    vo.setStationTemp(stationLocalData.getStationTemp());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including XML and number-format errors, is reported as
            // ApiException("1002").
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
        // Reads an Incheon route page that returns "||"-separated text rather than HTML. Station
        // rows come from the first part and buses from the vehicle part; only rows whose diff
        // field is "2" are kept. No retry is made.
        String urlStr = "";

        urlStr = "http://bus.incheon.go.kr/iwcm/retrieverouteruninfolist.laf?" + "routeid="
                + pRouteId;
        ArrayList<BaseVo> items = new ArrayList<BaseVo>();
        try {
            // The page is decoded as EUC-KR.
            String html = getStringFromURL(urlStr, "EUC-KR", null);
            // Newlines are removed so they cannot end up inside the split fields.
            html = html.replace("\n", "");

            // The text splits into parts on "||"; e.g. "routeData=1;A;Name;2|2;B;Name2;1||...".
            // Part 0 holds the stations as "order;id;name;diff" entries separated by "|".
            String[] tmp = html.split("\\|\\|");

            String[] dataList = null;
            // The "routeData=" prefix is removed before splitting part 0 on "|".
            dataList = tmp[0].replace("routeData=", "").split("\\|");

            String[] mulDataList = null;
            String[] lastStationList = null;
            // Six parts: part 4 is the vehicle list and part 5 the last-station record. Five
            // parts: there is no vehicle list and part 4 is the last-station record. Any other
            // count leaves lastStationList null and throws at the log line below.
            if (tmp.length == 6) {
                mulDataList = tmp[4].split("\\|");
                lastStationList = tmp[5].split(";");
            } else if (tmp.length == 5) {
                lastStationList = tmp[4].split(";");
            }
            // lastStationList[1] is given to every row as turnStationId.
            AppLog.i(TAG, "lastStop " + lastStationList[1]);

            for (int i = 0; i < dataList.length; i++) {
                // Each station entry splits on ";" into order, id, name and diff (indexes 0 to 3);
                // a shorter entry throws.
                String[] dl = dataList[i].split(";");
                BaseVo vo = new BaseVo();
                vo.setStationId(dl[1]);
                vo.setStationName(dl[2]);
                vo.setStationQr("");
                vo.setStationOrder(dl[0]);
                vo.setTurnStationId(lastStationList[1]);
                vo.setSectionId("");
                // The diff value is kept in stationDiff; it decides both bus placement and which
                // rows survive.
                vo.setStationDiff(dl[3]);
                items.add(vo);
            }

            // 차량위치 파싱후 정류소 리스트에 APPEND
            if (mulDataList != null) {
                // Each vehicle entry splits on ";"; index 0 is the vehicle code and index 2 the
                // station order it is at.
                for (String str : mulDataList) {
                    String vehicleNumber = "";
                    String[] str2 = str.split(";");
                    // A 7-character code becomes "인천" + its first two characters + a letter chosen
                    // by its third character ("0" to "8" select the letters below, anything else
                    // "X") + its last four characters; e.g. "1234567" gives "인천12아4567". Codes of
                    // other lengths are handled below.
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
						// A 9-character code keeps only its last four characters after "인천 "; e.g.
						// "123456789" gives "인천 6789". Any other length leaves the number "".
						vehicleNumber = "인천 " + str2[0].substring(str2[0].length()-4);
					}
                    // flag records that the vehicle's station order was found on a row whose diff
                    // is not "2".
                    boolean flag = false;

                    for (BaseVo vo : items) {
                        // The first row with the vehicle's order and diff "2" gets the bus and the
                        // loop stops. Only one row is marked per vehicle.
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
                                // When the matching row has another diff, flag lets the next later
                                // row with diff "2" take the bus instead; e.g. order 5 (diff "1")
                                // followed by order 6 (diff "2") puts the bus on 6.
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
            // Rows whose diff is not "2" are removed, walking backwards so removals do not skip
            // rows; e.g. diffs "2","1","2" keep the first and third rows.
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

                    // Here the DB also replaces stationQr, which the page left "".
                    vo.setStationQr(stationLocalData.getStationQr());
                    vo.setStationType(stationLocalData.getStationType());
                    vo.setStationTemp(stationLocalData.getStationTemp());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors, such as a short entry or an unexpected part count, are printed and rethrown
            // unchanged.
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
        // Lists the routes at an Incheon stop from EUC-KR XML, copies destination, arrival time
        // and destination name from incheonStationRealTimeByArriveHomepage by route number,
        // completes from the DB under region "003" and sorts by route type.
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
                    // Fetch and parser setup are retried together.
                    String contents = getStringFromURL(urlStr, "EUC-KR", null);
                    XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                    parserCreator.setNamespaceAware(true);
                    xpp = parserCreator.newPullParser();

                    xpp.setInput(new StringReader(contents));
                    attemptAgain = false;
                } catch (Exception e) {
                    // The second failure is rethrown unchanged; the first sleeps 500 ms and loops
                    // again.
                    if ((iCntup >= 2)) {
                        throw e;
                    }
                    iCntup = iCntup + 1;
                    SystemClock.sleep(500);

                    attemptAgain = true;
                }
                AppLog.i(TAG, attemptAgain + "  iCntup   " + iCntup);
            }
            // Same parallel-list parsing as incheonGoogleMapViewHomepage; rows use routeid,
            // routeno and bstopseq at the same index.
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
                                // Entries with a blank routeid are skipped.
                                if (TextUtils.isEmpty(routeid_temp.get(i).trim())) {
                                    continue;
                                } else {
                                    BaseVo vo = new BaseVo();
                                    vo.setRouteId(routeid_temp.get(i));
                                    vo.setRouteIdSub("");
                                    // The route number is trimmed because it is compared with the
                                    // arrival rows below.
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
                                    // bstopseq becomes stationOrder.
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
            // The arrival helper makes its own request and throws on failure, which aborts this
            // method too.
            mergeLineVo = incheonStationRealTimeByArriveHomepage(pStId);
            for (BaseVo lineVo : items) {
                for (BaseVo mergeVo : mergeLineVo) {
                    AppLog.i(TAG, "lineVo.getRouteNumber() " + lineVo.getRouteNumber() + " : " + mergeVo.getRouteNumber());
                    // Matching is by exact route number; the first arrival row with the same
                    // number is copied and the inner loop stops. Both sides are trimmed, so "10"
                    // matches "10" but not "10-1".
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
                    vo.setWeekInterval(TextUtils.isEmpty(routeLocalData.getWeekInterval()) ? "0"
                            : routeLocalData.getWeekInterval());
                    
                    vo.setStartStation(TextUtils.isEmpty(routeLocalData.getStartStation()) ? ""
                            : routeLocalData.getStartStation());
                    vo.setLastStation(TextUtils.isEmpty(routeLocalData.getLastStation()) ? ""
                            : routeLocalData.getLastStation());
                    vo.setRouteArea(TextUtils.isEmpty(routeLocalData.getRouteArea()) ? ""
                            : routeLocalData.getRouteArea());

                    // Here the route type is always replaced: the DB type trimmed, or "999" when
                    // the DB has none.
                    vo.setRouteType(TextUtils.isEmpty(routeLocalData.getRouteType()) ? "999"
                            : routeLocalData.getRouteType().trim());
                }
            }
            // Sorting runs after the DB types are set.
            Collections.sort(items, new CommonUtil.RouteTypeAscComparator());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        AppLog.i(TAG, ">>>>>>>>>>>size> " + items.size());
        return items;
    }

	/**
	 * Scrapes the Incheon arrival page for one stop and route. Table cells are read six at a time
	 * into rows and the first row is dropped. If any row has targetRouteNumber, the list is
	 * narrowed to that route and given a current position from another table; otherwise an empty
	 * list is returned.
	 */
	public static ArrayList<BaseVo> incheonStationRealOnlyHomepage(String stationId, String routeId, String area,
			String targetRouteNumber) throws ApiException, IOException {
		// bstopid and routeid go into the query as given.
		String url = "http://bus.incheon.go.kr/iwcm/retrievebusstopcararriveinfo.laf?bstopid=" + stationId
				+ "&routeid=" + routeId;

		BaseVo baseVo;
		ArrayList<BaseVo> arraylist = new ArrayList<BaseVo>();
		try {
			// Up to two attempts; the second failure is rethrown.
			int iCnt = 1;
			boolean bLoop = false;

			Source source = null;
			List<Element> element = null;
			do {
				try {
					source = new Source(getStringFromURL(url, "EUC-KR", null));
					source.fullSequentialParse();
					// Cells come from the second table inside the first div. The attempt fails
					// when either is missing, which triggers the single retry.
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
				AppLog.info(TAG, bLoop + "  iCnt   " + iCnt);
			} while (bLoop);

			// bIsFind records whether any parsed row has targetRouteNumber.
			boolean bIsFind = false;
			String routeNumber = "";
			String routeDestName = "";
			String stationName = "";
			List<Element> element2 = null;

			// each row has six cells: number, destination, two unused cells, station, arrival time
			for (int i = 0; i < element.size(); i++) {

				Element e = element.get(i);
				// i % 6 picks the column; e.g. with 12 cells, cells 5 and 11 each finish a row,
				// giving two rows. Trailing cells that do not complete a row are dropped.
				switch (i % 6) {
				case 0:
					// The route number is trimmed here and again when stored.
					routeNumber = e.getContent().toString().trim();
					break;
				case 1:
					routeDestName = e.getContent().toString();
					break;
				case 2:
					// Columns 2 and 3 are read but not stored.
					e.getContent().toString();
					break;
				case 3:
					e.getContent().toString();
					break;
				case 4:
					stationName = e.getContent().toString();
					break;
				case 5:
					String traTime1 = e.getContent().toString();
					// Each row takes routeId from the argument, not from the page; number and
					// destination are stored trimmed.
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
					// Row values are cleared after each row so the next row starts empty.
					routeNumber = "";
					routeDestName = "";
					stationName = "";
					break;
				}

			}
			// bIsFind is computed before the first row is removed, so a match found only in that
			// first row still counts.
			for (BaseVo vo : arraylist) {
				if (targetRouteNumber.equals(vo.getRouteNumber())) {
					bIsFind = true;
					break;
				}
			}
			// The first parsed row is dropped.
			if (arraylist.size() > 0) {
				arraylist.remove(0);
			}
			// With no match the else branch clears the list and an empty list is returned.
			if (bIsFind) {

				// The fourth table (index 3) is read row by row. Each row's first td should hold
				// two font elements, the first taken as position and the second as time.
				Element rs2 = source.getAllElements("table").get(3);
				element2 = rs2.getAllElements("tr");
				baseVo = new BaseVo();
				for (int i = 0; i < element2.size(); i++) {

					Element children = element2.get(i);
					String tdCnt = "";
					String tdCntM = "";

					try {
						// A row without those elements gives position "-1" and time "".
						tdCnt = children.getAllElements("td").get(0).getAllElements("font").get(0).getContent().toString();
						tdCntM = children.getAllElements("td").get(0).getAllElements("font").get(1).getContent().toString();
					} catch (Exception ee) {
						tdCnt = "-1";
						tdCntM = "";
						ee.printStackTrace();
					}

					// baseVo is replaced on each row, so the values of the last table row are the
					// ones used below.
					baseVo = new BaseVo();
					baseVo.setCurrentPosition1(tdCnt);
					baseVo.setArrivalTime1(tdCntM);

				}
				// Walking backwards, rows for other route numbers are removed and each remaining
				// row gets the position from the last table row.
				for (int i = arraylist.size() - 1; i >= 0; i--) {
					BaseVo vo = arraylist.get(i);
					if (targetRouteNumber.equals(vo.getRouteNumber())) {
						vo.setCurrentPosition1(baseVo.getCurrentPosition1());
					} else {
						arraylist.remove(i);
					}
				}
			} else {
				arraylist.clear();
			}

			if (MainActivity.isInfoOpen) {
				for (BaseVo vo : arraylist) {
					String rId = vo.getRouteId();
					String rIdSub = vo.getRouteIdSub();
					// 정보 참조
					BaseVo dbVo = MainActivity.dbInfoHelper.getRouteIdPk("003", rId, rIdSub);
					vo.setRegion("003");
					vo.setWeekInterval(TextUtils.isEmpty(dbVo.getWeekInterval()) ? "0" : dbVo.getWeekInterval());
					vo.setStartStation(TextUtils.isEmpty(dbVo.getStartStation()) ? "" : dbVo.getStartStation());
					vo.setLastStation(TextUtils.isEmpty(dbVo.getLastStation()) ? "" : dbVo.getLastStation());
					vo.setRouteArea(TextUtils.isEmpty(dbVo.getRouteArea()) ? "" : dbVo.getRouteArea());
					// With isInfoOpen the route type always becomes the DB type or "999".
					vo.setRouteType(TextUtils.isEmpty(dbVo.getRouteType()) ? "999" : dbVo.getRouteType());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return arraylist;
	}

	/**
	 * Scrapes the Incheon arrival page for all routes at a stop. It returns one row per six table
	 * cells with route number, destination, station name and arrival time, all trimmed, minus the
	 * first row. incheonStationRealHomepage uses it to fill its rows.
	 */
	public static ArrayList<BaseVo> incheonStationRealTimeByArriveHomepage(String stationId) throws ApiException,
			IOException {
		// stationId goes into the bstopid query value.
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
					// Cells come from the second table in the first div; a missing element fails
					// the attempt, which is retried once.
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

			// Same six-column layout as incheonStationRealOnlyHomepage: 0 number, 1 destination, 4
			// station name, 5 arrival time; columns 2 and 3 are only logged.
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

					// Only four fields are set on these rows, since callers copy just those.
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

			// The first row is dropped; an empty list is left empty.
			if (arraylist.size() > 0) {
				arraylist.remove(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return arraylist;
	}

	/**
	 * Scrapes the route page of region "008" into station rows numbered by position and marks
	 * turning points. With isInfoOpen it fills coordinates from the DB and drops stations that
	 * have none.
	 */
	public static ArrayList<BaseVo> nyjGoogleMapView(String routeId, String turn, String routeType) throws ApiException {
		// routeId goes into the page query as given.
		String url = "http://bis.nyj.go.kr/mobile/service/m6_s03.htm?routeid=" + routeId;
		ArrayList<BaseVo> arraylist = new ArrayList<BaseVo>();

		BaseVo vo;
		try {
			int iCnt = 1;
			boolean bLoop = false;
			List<Element> element = null;
			do {
				try {
					// getOkHttpClient with 5 means a 5-second connect, write and read timeout; the
					// null sParam makes the request a GET.
					Source source = new Source(getOkHttpClient(5, url, "UTF-8", null, null));
					source.fullSequentialParse();
					// Stations are the li elements of the first ul; a page without a ul fails the
					// attempt.
					Element rs = source.getAllElements("ul").get(0);
					element = rs.getAllElements("li");
					bLoop = false;
				} catch (Exception e) {
					// The second failure throws ApiException("1000"), which replaces the original
					// cause.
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
			// order counts li elements from 1, so stationOrder reflects page position.
			for (Element e : element) {
				order += 1;
				vo = new BaseVo();

				// Each li must have a div whose id is the station id and, inside it, at least two
				// p elements holding the name and QR number; otherwise the call fails.
				stationId = e.getAllElements("div").get(0).getAttributeValue("id");
				stationName = e.getAllElements("div").get(0).getAllElements("p").get(0).getTextExtractor().toString();
				stationQr = e.getAllElements("div").get(0).getAllElements("p").get(1).getTextExtractor().toString();

				// idx is the position of "col_b02" in the first p's markup, or -1 when absent.
				int idx = e.getAllElements("div").get(0).getAllElements("p").get(0).getContent().toString()
						.indexOf("col_b02");

				vo.setDrivingYn("");
				// replace("S", "") removes every "S" in the id, not only a leading one.
				vo.setStationId(stationId.replace("S", "")); // 고유번호에 S 붙어있어서 지움.
				vo.setStationName(stationName);
				vo.setStationQr(stationQr);
				vo.setStationOrder(String.valueOf(order));
				vo.setTurnStationId("");
				vo.setSectionId("");
				// A station is a turning point only when its first p contains col_b02 and it is
				// neither the first nor the last station; e.g. with 20 stations, col_b02 at order
				// 1 or 20 is ignored.
				if (idx != -1 && order != 1 && order != element.size()) {
					vo.setTurnStationId(stationId.replace("S", ""));
				}
				arraylist.add(vo);
			}

			if (MainActivity.isInfoOpen) {

				// Walking backwards lets arraylist.remove(i) run without skipping entries.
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
					// Stations whose stored latitude or longitude is exactly 0 are removed, so the
					// map gets only placeable stations.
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

	/**
	 * Scrapes the same route page as nyjGoogleMapView, marks stations holding a running bus from
	 * ids found in the page script and, with isInfoOpen, labels stations up or down around the
	 * first turning point. No station is removed here.
	 */
	public static ArrayList<BaseVo> nyjRouteReal(String routeId, String routeType) throws ApiException {

		Source source = null;

		// Same page as nyjGoogleMapView; source is kept after the loop because the script block is
		// read from it.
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
					// A 5-second timeout GET through getOkHttpClient, retried once; the second
					// failure throws ApiException("1000").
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
				// The third script element (index 2) is read. If it is missing, the catch leaves
				// drivingArr empty and no station is marked.
				String locJavascript = source.getAllElements("script").get(2).getContent().toString();
				// Runs of two or more whitespace characters become one space before matching.
				Pattern p = Pattern.compile("\\s\\s+");
				Matcher m = p.matcher(locJavascript);
				String test = m.replaceAll(" ");
				// Every "S" followed by exactly nine digits is collected, e.g. "S123456789".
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

			// Stations are built as in nyjGoogleMapView, including the turning-point rule.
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
				if (idx != -1 && order != 1 && order != element.size()) {
					vo.setTurnStationId(stationId.replace("S", ""));
				}
				// The raw id, still carrying its "S", is compared with the script matches, so
				// drivingYn is "true" only on an exact match.
				for (String s : drivingArr) {
					if (stationId.equals(s)) {
						vo.setDrivingYn("true");
						break;
					}

				}
				arraylist.add(vo);
			}

			if (MainActivity.isInfoOpen) {
				// updown stays "up" until the first station with a non-empty turnStationId; that
				// station and all later ones get "down", and seq makes the switch happen once.
				// E.g. with a turning point at order 10, orders 1 to 9 are up and 10 onward down.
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
					// Sub id, area, type and temp come from the DB row for region "008".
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

    /**
     * Scrapes the stop page of region "008" by ARS number: each li of the first ul gives a route
     * number, arrival minutes, stops away and a route type derived from an icon class. With
     * isInfoOpen, route data comes from the DB by route number, and results are sorted by route
     * type.
     */
    public static ArrayList<BaseVo> nyjStationReal(String arsNumber) throws ApiException {
        ArrayList<BaseVo> items = new ArrayList<>();
        // arsNumber is placed in the stationid query value.
        String serviceUrl = String.format("http://bis.nyj.go.kr/mobile/service/m3_s03.htm?stationid=%s", arsNumber);

        Source siteSource;
        List<Element> list = null;

        boolean isException;
        int iCnt = 1;

        try {
            // Retry the request once after a short pause
            do {
                // isException is reset at the top of each pass; the second failure throws
                // ApiException("1000").
                isException = false;

                try {
                    siteSource = new Source(getOkHttpClient(5, serviceUrl, "UTF-8", null, null));
                    siteSource.fullSequentialParse();

                    // Each li of the first ul is one route.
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


            // Each li must have at least two span elements; a missing one fails the whole call.
            for (Element item : list) {
                BaseVo baseVo = new BaseVo();
                String routeNumber = "", arrivalTime = "", currentPosition = "";

                // The text of the first span is the route number.
                routeNumber = item.getAllElements("span").get(0).getTextExtractor().toString();

                // The second span's text holds the arrival description parsed below.
                String infoText = item.getAllElements("span").get(1).getTextExtractor().toString();

                // Every match of 1 to 4 digits followed by "분" is visited and the last one wins;
                // e.g. "3분 ... 15분" gives arrivalTime "15". No match leaves "".
                Pattern p = Pattern.compile("[0-9]{1,4}분");
                Matcher m = p.matcher(infoText);

                while (m.find()) {
                    String timeCut = m.group();
                    timeCut = timeCut.replace("분","");
                    arrivalTime = timeCut;
                }

                // Same last-match rule for 1 to 3 digits followed by "번째"; e.g. "2번째" gives
                // currentPosition "2".
                p = Pattern.compile("[0-9]{1,3}번째");
                m = p.matcher(infoText);

                while (m.find()) {
                    String bi = m.group();
                    bi = bi.replace("번째", "");
                    currentPosition = bi;
                }

                // The class of the first strong in the first span picks the route type: col_b and
                // col_r give "3", col_g "2", col_y "1", and anything else "9". A missing class
                // gives null, and switching on null throws NullPointerException.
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
                // The page gives no route id, so it stays "" until the DB step.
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

            if(MainActivity.isInfoOpen) {
                String region, routeNumber, routeNumberSub, weekInterval, startStation,
                        lastStation, routeArea;

                for(BaseVo bv : items) {
                    region = "008"; //'008': nyj
                    routeNumber = bv.getRouteNumber();
                    routeNumberSub = bv.getRouteNumberSub();

                    // Lookup is by route number and sub number, since the page has no route id;
                    // the DB supplies the route id and sub id.
                    BaseVo bvDB = MainActivity.dbInfoHelper.getRouteNumberPk(region, routeNumber, routeNumberSub);

                    bv.setRegion(region);
                    bv.setRouteId(TextUtils.isEmpty(bvDB.getRouteId())?"":bvDB.getRouteId());
                    bv.setRouteIdSub(TextUtils.isEmpty(bvDB.getRouteIdSub())?"":bvDB.getRouteIdSub());

                    // For an empty route number or one of the numbers listed here, interval,
                    // start, last station and area stay ""; every other route takes them from the
                    // DB, with interval "0" when empty.
                    if(TextUtils.isEmpty(routeNumber) || routeNumber.equals("1") || routeNumber.equals("2000-1") || routeNumber.equals("2000-2")
                            || routeNumber.equals("202") || routeNumber.equals("5") || routeNumber.equals("65")
                            || routeNumber.equals("7") || routeNumber.equals("88")) {
                        weekInterval = "";
                        startStation = "";
                        lastStation = "";
                        routeArea = "";
                    } else {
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

            // Rows are sorted by route type after the DB step.
            Collections.sort(items, new CommonUtil.RouteTypeAscComparator());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return items;
    }

    /**
     * Same stop scrape as nyjStationReal, filtered to the requested routeNumber; with isInfoOpen
     * rows are completed from the DB. The region parameter is reassigned to "008" in the DB step.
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
            // Walking backwards, rows of other routes and rows without arrival minutes are
            // removed; e.g. rows for 11, 23 and 23 with times "", "5", "" leave only the 23 with
            // "5".
            for(int a=iCnt2-1; a>=0; a--) {
                BaseVo bv = items.get(a);

                if(!routeNumber.equals(bv.getRouteNumber())) {
                    items.remove(a);
                } else {
                    if(TextUtils.isEmpty(bv.getArrivalTime1())) {
                        items.remove(a);
                    }
                }
            }

            if(MainActivity.isInfoOpen) {
                String routeId, routeIdSub, routeNumberTmp, routeNumberSub;

                for(BaseVo bv : items) {
                    routeId = bv.getRouteId();
                    routeIdSub = bv.getRouteIdSub();
                    // region is overwritten with "008" for every row.
                    region = "008"; //'008': nyj
                    routeNumberTmp = bv.getRouteNumber();
                    routeNumberSub = bv.getRouteNumberSub();

                    // Unlike nyjStationReal, the route id and sub id are not copied back, no route
                    // number gets blank fields, and no sort follows.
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
     * Reads the station list of a route from the XML Open API, including GPS coordinates, for the
     * map view. With isInfoOpen it stamps region "001", the given routeType and DB fields on each
     * station.
     */
    public static ArrayList<BaseVo> seoulGoogleMapViewApi(String routeId, String region,
                                                          String routeType) throws ApiException, IOException, XmlPullParserException {
        ArrayList<BaseVo> items = new ArrayList<>();
        XmlPullParserFactory factory;
        XmlPullParser xpp = null;

        // serviceKey and routeId are concatenated into the URL as given.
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
                    // The second failed fetch or parser setup throws ApiException("1001"), which
                    // replaces the cause.
                    isException = true;
                    if(iCnt>=2) {
                        throw new ApiException("1001");
                    }
                    SystemClock.sleep(500L);
                    iCnt++;

                }
                AppLog.i(TAG, isException + "  iCnt   " + iCnt);
            } while(isException);

            // Parsing starts from the document parsed in the last successful attempt.
            int eventType = xpp.getEventType();

            String stationId = "", stationName = "", stationQr = "", stationOrder = "", section = "";
            String gpsX = "", gpsY = "", turnStationId = "";
            String tagNm = "";

            // Values are stored under the name of the last start or end tag while capture is on.
            // Capture starts at msgHeader or itemList and stops at the end of each itemList.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        tagNm  = xpp.getName();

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
                                    // A zero headerCd lets parsing go on.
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

                        // The end of itemList builds one station row and clears the collected
                        // values.
                        if(tagNm.equals("itemList")) {
                            BaseVo baseVo = new BaseVo();

                            baseVo.setStationId(stationId);
                            baseVo.setStationName(stationName);
                            baseVo.setStationQr(stationQr);
                            baseVo.setStationOrder(stationOrder);
                            baseVo.setTurnStationId(turnStationId);
                            baseVo.setSectionId(section);
                            // gpsY becomes latX and gpsX longY. An item without them still holds
                            // "", and Double.parseDouble("") throws NumberFormatException, failing
                            // the whole call.
                            baseVo.setLatX(Double.parseDouble(gpsY));
                            baseVo.setLongY(Double.parseDouble(gpsX));

                            items.add(baseVo);

                            // Capture is turned off until the next itemList opens.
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


            if(MainActivity.isInfoOpen) {
                String stationIdSub, rRouteType;
                // The caller's routeType is applied to every station.
                rRouteType = routeType;

                for(BaseVo bv : items) {
                    // The region parameter is reassigned to "001" for the lookup and the row.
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
     * Reads the station list of a route from a mobile JSON page decoded as EUC-KR and builds
     * stations with coordinates. With isInfoOpen each station gets region "001", route type "2"
     * and DB fields.
     */
    public static ArrayList<BaseVo> seoulGoogleMapViewMobile(String routeId, String region) throws ApiException, JSONException {
        ArrayList<BaseVo> items = new ArrayList<>();
        Source siteSource;
        JSONArray jsonArray = null;
        JSONObject jRouteInfo;
        boolean isException;

        // routeId goes into the busRouteId query value as given.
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
                    siteSource = new Source(getStringFromURL(serviceUrl, "EUC-KR", null));
                    siteSource.fullSequentialParse();
                    jsonArray = new JSONObject(siteSource.toString()).getJSONArray("resultList");

                } catch (Exception e) {
                    isException = true;
                    // iCnt starts at 1, so four attempts are made and the fourth failure throws
                    // ApiException("1001").
                    if(iCnt>=4) {
                        throw new ApiException("1001");
                    }
                    iCnt++;
                    SystemClock.sleep(500L);

                }
                AppLog.i(TAG, isException + "  iCnt   " + iCnt);
            } while(isException);


            // Every key read below is required; a missing one throws JSONException and fails the
            // whole call.
            for (int i=0; i<jsonArray.length(); i++) {
                jRouteInfo = jsonArray.getJSONObject(i);

                stationId = jRouteInfo.getString("station");
                stationOrder = jRouteInfo.getString("seq");
                stationName = jRouteInfo.getString("stationNm");
                // gpsY is taken as latitude and gpsX as longitude, parsed to double below; a
                // non-numeric value throws.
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
                baseVo.setLatX(Double.parseDouble(latX));
                baseVo.setLongY(Double.parseDouble(longY));

                items.add(baseVo);

            }


            if(MainActivity.isInfoOpen) {
                String stationIdSub;
                // The route type is fixed to "2" here rather than taken from a parameter.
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



    /**
     * XML 방식 서울정류소 실시간
     */
    public static ArrayList<BaseVo>  seoulRouteRealApi(String routeId, String routeName, String routeType) throws ApiException, IOException, XmlPullParserException {
        // Builds a route's station list from the XML Open API, then marks stations holding a bus
        // by matching seoulRouteRealPositionApi rows on station order and section id. A second
        // failed fetch or a non-zero headerCd hands the whole call to seoulRouteRealMobile.
        String apiUrl =   "http://ws.bus.go.kr/api/rest/busRouteInfo/getStaionByRoute?ServiceKey="+serviceKey+"&busRouteId="+routeId;
        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();
        try {
            XmlPullParser xpp = null;

            String result = null;
            int iCnt = 1;
            boolean isRetry = false;
            // isRetry is reset at the top of each pass.
            do {
                isRetry = false;
                try {
                    result = getStringFromURL(apiUrl, "UTF-8", null);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(result)) ;
                } catch (Exception e) {
                    // On the second failure the mobile result is returned. If that also fails, the
                    // ApiException carries the message of the fetch exception, not the mobile one.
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

            // Same capture rules as seoulGoogleMapViewApi: msgHeader or itemList starts capture,
            // the end of itemList stops it.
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
                                // A non-zero headerCd returns the mobile result at once and drops
                                // anything parsed; if the mobile call fails, its message is
                                // wrapped in ApiException.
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

                        // The end of itemList emits a station row and clears all six values.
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

            // The position call returns an empty list on failure, so stations are still returned
            // without live data.
            infoArray = seoulRouteRealPositionApi(routeId);

            //위치 정보와 조합
            for (BaseVo vo : arrList) {
                // Region "001" and the given route type are set on every station, with or without
                // isInfoOpen.
                vo.setRegion("001");
                vo.setRouteType(routeType);
                for (BaseVo infoVo : infoArray) {
                    String infoOrder = infoVo.getStationOrder();
                    String infoSection = infoVo.getSectionId();
                    String stonOrder = vo.getStationOrder();
                    String stonSection = vo.getSectionId();

                    // A bus is placed on a station only when both station order and section id
                    // match; e.g. order "12" in section "S1" matches only a position row with the
                    // same two values. A later matching bus overwrites an earlier one.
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
                // With isInfoOpen, sub id, area, type and temp come from the DB row for region
                // "001".
                for (BaseVo vo : arrList) {
                    String stationArsId = vo.getStationId();
                    String stationArsSubId = "";
                    if (TextUtils.isEmpty(vo.getStationIdSub())) {
                        stationArsSubId = "";
                    } else {
                        stationArsSubId = vo.getStationIdSub();
                    }

                    BaseVo idVo = MainActivity.dbInfoHelper.getStationIdPk("001", stationArsId, stationArsSubId);

                    vo.setStationIdSub(idVo.getStationIdSub());
                    vo.setStationArea(idVo.getStationArea());
                    vo.setStationType(idVo.getStationType());
                    vo.setStationTemp(idVo.getStationTemp());
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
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
        // Reads route stations and bus positions together from a mobile JSON page: each resultList
        // entry is a station, and a busType other than "N" marks it as holding a bus with plate,
        // bus type and stop flag. Every failure becomes ApiException("1001").
        String url =   "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId="+routeId;

        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();
        try {
            // The page is decoded as UTF-8 and passed through a Jericho Source before JSON
            // parsing.
            Source src = new Source(getStringFromURL(url, "UTF-8", null));
            src.fullSequentialParse();
            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // A body that isn't JSON, or has no resultList, is logged and rethrown, so the
            // method fails with ApiException("1001").
            try {
                result = new JSONObject(src.toString());
                jsonArray = result.getJSONArray("resultList");
            }catch(Exception e){
                e.printStackTrace();
                throw e;
            }

            // Each entry becomes one station in feed order; every key read is required.
            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jObject = (JSONObject)jsonArray.getJSONObject(i);
                if (result != null) {
                    // 정류장 번호 검색을 결과 확인
                    String stationId = jObject.getString("station");
                    String stationOrder = jObject.getString("seq");
                    String stationName = jObject.getString("stationNm");
                    // busType is read into stationDirection and used both as the has-bus test and
                    // as routeCategory1.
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

                    // Only stations holding a bus get drivingYn "true" and live fields; the others
                    // keep BaseVo defaults for them.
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
            // Every failure, including a missing key in any entry, is reported as
            // ApiException("1001").
            throw new ApiException("1001");
        }

        return arrList;
    }
    /**
     * XML 방식 서울정류소 실시간 위치 조회
     */
    public static ArrayList<BaseVo>  seoulRouteRealPositionApi(String routeId) {
        // Reads bus positions for a route from the XML Open API; each itemList becomes a BaseVo
        // keyed by station order (from sectOrd) and sectionId. It never throws: the second failed
        // fetch or a non-zero headerCd switches to seoulRouteRealPositionMobile, and if that fails
        // too, the list is returned as it stands.
        String apiUrl =   "http://ws.bus.go.kr/api/rest/buspos/getBusPosByRtid?ServiceKey="+serviceKey+"&busRouteId="+routeId;
        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();

        try {
            XmlPullParser xpp = null;

            String result = null;
            int iCnt = 1;
            boolean isRetry = false;
            // Two attempts at fetch and parser setup.
            do {
                isRetry = false;
                try {
                    result = getStringFromURL(apiUrl, "UTF-8", null);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(result)) ;
                } catch (Exception e) {

                    // On the second failure the mobile positions are returned; if that call
                    // throws, the empty list is returned.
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

            // Same capture rules as the other Seoul XML parsers.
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
                                // A non-zero headerCd returns the mobile positions, or the list
                                // collected so far if that call throws.
                                if (!"0".equals(resultCode)) {
                                    try {
                                        return  seoulRouteRealPositionMobile(routeId);
                                    } catch (Exception e) {
                                        return arrList;
                                    }
                                }
                            }
                            // sectOrd becomes stationOrder, busType routeCategory1, plainNo
                            // vehicleNumber1, lstbusyn isLast1 and nextStTm arrivalTime1;
                            // seoulRouteRealApi matches on stationOrder and sectionId.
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
                        // The end of itemList emits one row and clears all seven values.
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
            // Errors after the fetch, such as XML errors, are printed and the buses parsed so far
            // are returned.
            e.printStackTrace();
        }
        AppLog.info(TAG, ">>>>>>>>>>>size> "+ arrList.size());
        return arrList;
    }
    /**
     * 모바일 방식 서울 정류소 실시간 위치 RouteId 정류장 정보 조회
     */
    public static ArrayList<BaseVo>  seoulRouteRealPositionMobile(String routeId) {
        // Reads the same mobile JSON page as seoulRouteRealMobile but keeps only entries whose
        // busType is not "N", one row per station holding a bus. It never throws; any error
        // returns what was collected.
        String url =   "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId="+routeId;
        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();

        try{

            Source src =
                    new Source(getStringFromURL(url, "UTF-8", null)); // 순차 구문 분석을 실행합니다.
            src.fullSequentialParse();

            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // If the body is not JSON or lacks resultList, the error is printed and jsonArray
            // stays empty, so an empty list is returned.
            try {
                result = new JSONObject(src.toString());
                jsonArray = result.getJSONArray("resultList");
            }catch(Exception e){
                e.printStackTrace();
            }

            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jObject = (JSONObject)jsonArray.getJSONObject(i);
                if (result != null) {
                    // Entries with busType "N" are skipped.
                    if(!"N".equals(jObject.getString("busType"))) {
                        BaseVo baseVo = new BaseVo();

                        baseVo.setStationId(jObject.getString("station"));
                        baseVo.setStationOrder(jObject.getString("seq"));
                        // section is required here; a missing key throws, stops the loop and
                        // returns the rows already built.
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
            // Errors are printed only.
            e.printStackTrace();
        }
        return arrList;
    }

    /**
     * 셔틀의 경우 사용
     */
    public static ArrayList<BaseVo>  seoulRouteRealShuttleHomepage(String routeId, String routeType) throws ApiException {
        // Scrapes an EUC-KR route page: each element with class pointerCursor gives a station from
        // its onclick arguments, and each hCursor element gives the order of a station holding a
        // bus. Matching stations get drivingYn "true" with empty live fields.
        String url =   "http://bus.go.kr/realBusLine6.jsp?wbustp=N&strbusid="+routeId;

        ArrayList<BaseVo> arrList = new ArrayList<BaseVo>();

        ArrayList<BaseVo> positionList = new ArrayList<BaseVo>();
        try {

            List<Element> elements = new ArrayList<Element>();
            List<Element> changeElements = new ArrayList<Element>();

            int iCnt = 1;
            boolean isRetry = false;
            // Up to two attempts; the second failure throws ApiException("1001").
            do {
                isRetry = false;
                try {
                    Source source = new Source(getStringFromURL(url, "EUC-KR", null)); // 순차 구문 분석을 실행합니다.
                    source.fullSequentialParse();

                    // Station elements are found by the pointerCursor class.
                    elements = source.getAllElementsByClass("pointerCursor");

                    // A failure reading hCursor elements only leaves changeElements empty, so
                    // stations come back with no bus marked.
                    try {
                        changeElements = source.getAllElementsByClass("hCursor");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                    if(iCnt >=2 ) {
                        throw new ApiException("1001");
                    }
                    isRetry = true;
                    iCnt++;
                    SystemClock.sleep(500);
                }
                AppLog.info(TAG, isRetry + "  iCnt   " + iCnt);
            } while (isRetry);

            // Each station element must have an onclick attribute; a missing one gives null and
            // the replace call throws, failing the whole call.
            for(int i = 0; i < elements.size(); i++) {
                Element element = (Element)elements.get(i);
                String href = element.getAttributeValue("onclick");
                // onclick is expected as busRoutePopup('a','b','c','d','e','f'); with the wrapper
                // and quotes removed and the text split on commas, index 0 is the station order, 2
                // the station id and 5 the name.
                String rawRouteStationInfo = href.replace("busRoutePopup(","").replace(");","").replace("'","");
                String[] routeStationInfoList=rawRouteStationInfo.split(",");

                AppLog.info(TAG, rawRouteStationInfo);

                String src = "";
                try {
                    // A missing src gives null, which simply fails the equals check below.
                    src = element.getAttributeValue("src");
                } catch (Exception e) {

                }
                BaseVo baseVo = new BaseVo();

                baseVo.setStationId(routeStationInfoList[2]);
                baseVo.setStationName(routeStationInfoList[5]);
                baseVo.setStationOrder(routeStationInfoList[0]);
                //회차여부 image/bus/Change.png, 회차에서는 회차지점 아이디만 추출하고 일반은 없음
                if("image/bus/Change.png".equals(src)) {
                    // Only turning points carry their own id as turnStationId; other stations get
                    // "".
                    baseVo.setTurnStationId(routeStationInfoList[2]);
                }else {
                    baseVo.setTurnStationId("");
                }

                arrList.add(baseVo);
            };

            //위치정보 조회
            for(int i = 0; i < changeElements.size(); i++) {
                // onMouseOver is expected as helpOn(n,...); after the wrapper is removed, index 0
                // is the order of a station holding a bus, kept in stationDiff.
                Element element = (Element)changeElements.get(i);
                String href = element.getAttributeValue("onMouseOver");
                String rawRouteStationInfo = href.replace("helpOn(","").replace(")","");
                String[] routeStationInfoList=rawRouteStationInfo.split(",");

                AppLog.info(TAG, rawRouteStationInfo);

                BaseVo baseVo = new BaseVo();

                baseVo.setStationDiff(routeStationInfoList[0]);

                positionList.add(baseVo);
            };

            // Each station is compared with every position entry.
            for (BaseVo changeVo : arrList) {
                for (BaseVo baseVo : positionList) {

                    String stationOrder = changeVo.getStationOrder();
                    String positionOrder = baseVo.getStationDiff();

                    // Orders are compared as strings, so "05" would not match "5".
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
                // With isInfoOpen each station gets region "001", route type "2", and QR number,
                // sub id, area, type and temp from the DB.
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
            throw e;
        }

        return arrList;
    }

	/**
	 * 노선의 실시간 운행정보를 모바일 페이지에서 조회한다. 조회가 계속 실패하면 홈페이지를 파싱하여 조회한다.
	 * 
	 */

	public static ArrayList<BaseVo> seoulRouteRealShuttleMobile(String routeId, String routeType)
			throws ApiException, JSONException {
		// Reads the stations of a route from a mobile JSON page with up to four attempts; existYn
		// "Y" marks a station holding a bus. After the fourth failure the homepage scrape takes
		// over, and if that also fails the ApiException carries the last mobile error's message.
		String url = "http://m.bus.go.kr/mBus/bus/getRttpRouteAndPos.bms?stRttp=2&busRouteId=" + routeId;
		String encoding = "EUC-KR";
		ArrayList<BaseVo> vos = new ArrayList<BaseVo>();

		try {
			Source html = null;
			JSONObject reader = null;
			JSONArray resultList = new JSONArray();

			// 0.5초 기다렸다 다시 시도한다.
			int iCnt = 1;
			// flag is set by a failure and cleared by a success, so the loop ends on success or on
			// the fallback's return or throw.
			boolean flag = false;
			do {

				try {
					html = new Source(getStringFromURL(url, encoding, null));
					html.fullSequentialParse();
					String xmlString = html.toString();
					reader = new JSONObject(xmlString);
					resultList = reader.getJSONArray("resultList");
					flag = false;
				} catch (Exception e) {
					// 네 번째 시도도 실패하면 홈페이지에서 실시간정보를 조회한다.
					if (iCnt >= 4) {
						// iCnt starts at 1, so this branch runs on the fourth failure.
						try {
							return seoulRouteRealShuttleHomepage(routeId, routeType);
						} catch (Exception e1) {
							// The message wrapped here is the mobile failure's, not the
							// homepage's.
							throw new ApiException(e.getMessage());
						}
					} else {
						SystemClock.sleep(500L);
						flag = true;
						iCnt++;
					}
				}

				AppLog.info(TAG, flag + "  iCnt   " + iCnt);
			} while (flag);

			// Every key read below is required; a missing one fails the whole call through the
			// catch below.
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject object = resultList.getJSONObject(i);
				String station = object.getString("station");
				String seq = object.getString("seq");
				String stationNm = object.getString("stationNm");
				String stationNo = object.getString("stationNo");
				String trnstnid = object.getString("trnstnid");
				String existYn = object.getString("existYn");

				BaseVo vo = new BaseVo();
				vo.setRegion("001");
				vo.setStationId(station);
				vo.setStationName(stationNm);
				vo.setStationQr(stationNo);
				vo.setStationOrder(seq);
				vo.setTurnStationId(trnstnid);
				vo.setRouteType("2");
				// Only stations with existYn "Y" get drivingYn "true" and empty live fields.
				if ("Y".equals(existYn)) {
					vo.setDrivingYn("true");
					vo.setVehicleNumber1("");
					vo.setRouteCategory1("");
					vo.setIsLast1("");
					vo.setStopFlag1("");
					vo.setArrivalTime1("");
				}

				vos.add(vo);
			}

			// 추가 정보를 보여줄 경우 정류장 정보를 DB에서 가져온다.
			if (MainActivity.isInfoOpen) {
				// With isInfoOpen, sub id, area, type and temp come from the DB row for region
				// "001".
				for (BaseVo v : vos) {
					String stationId = v.getStationId();
					String stationIdSub = TextUtils.isEmpty(v.getStationIdSub()) ? "" : v.getStationIdSub();
					BaseVo stationIdPk = MainActivity.dbInfoHelper.getStationIdPk("001", stationId, stationIdSub);
					v.setStationIdSub(stationIdPk.getStationIdSub());
					v.setStationArea(stationIdPk.getStationArea());
					v.setStationType(stationIdPk.getStationType());
					v.setStationTemp(stationIdPk.getStationTemp());
				}

			}

			return vos;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 정류장 실시간
	 * 
	 * @param stationId
	 * @return
	 * @throws ApiException
	 */
	public static ArrayList<BaseVo> seoulStationRealApi(String stationId) throws ApiException {

		// Reads arrivals at a stop by ARS id from the XML Open API: one row per itemList with
		// route data, bus types, arrival texts, last-bus and arrival flags, station names and the
		// number of stops left for the next two buses. A second failed fetch or a non-zero
		// headerCd returns seoulStationRealMobile's result.
		String url = "http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid?ServiceKey=" + serviceKey + "&arsId="
				+ stationId;
		String encoding = "UTF-8";
		ArrayList<BaseVo> vos = new ArrayList<BaseVo>();

		try {
			XmlPullParser myParser = null;
			int iCnt = 1;
			boolean flag = false;
			// Two attempts at fetch and parser setup, 500 ms apart.
			do {

				try {
					String html = getStringFromURL(url, encoding, null);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					myParser = factory.newPullParser();
					myParser.setInput(new StringReader(html));
					flag = false;
				} catch (Exception e) {
					// 두 번째 시도도 실패하면 모바일홈페이지에서 실시간정보 조회
					if (iCnt >= 2) {
						try {
							return seoulStationRealMobile(stationId);
						} catch (Exception e1) {
							e1.printStackTrace();
							// The wrapped message is the fetch failure's, not the mobile
							// failure's; the outer catch turns it into "1001" anyway.
							throw new ApiException(e.getMessage());
						}
					} else {
						iCnt++;
						SystemClock.sleep(500L);
						flag = true;
					}
				}

				AppLog.info(TAG, flag + "  iCnt   " + iCnt);
			} while (flag);

			// Parsing starts from the document set in the last successful attempt.
			int parserEvent = myParser.getEventType();
			String tag = "";
			// inItem turns on at msgHeader or itemList and off at the end of each itemList.
			boolean inItem = false;
			String routeId = "";
			String routeNumber = "";
			String routeType = "";
			String stationOrder = "";
			String routeCategory1 = "";
			String routeCategory2 = "";
			String isLast1 = "";
			String isLast2 = "";
			String stopFlag1 = "";
			String stopFlag2 = "";
			String arrivalTime1 = "";
			String arrivalTime2 = "";
			String sectOrd1 = "";
			String sectOrd2 = "";
			String stationName1 = "";
			String stationName2 = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = myParser.getName();
					if (tag.equals("msgHeader")) {
						inItem = true;
					}
					if (tag.equals("itemList")) {
						inItem = true;
					}
					break;
				case XmlPullParser.TEXT:
					if (inItem) {
						switch (tag) {
						case "headerCd":
							// 정상 응답이 아니면 모바일홈페이지에서 조회한다.
							if (!"0".equals(myParser.getText())) {
								// A non-zero headerCd returns the mobile result immediately,
								// dropping anything parsed.
								try {
									return seoulStationRealMobile(stationId);
								} catch (Exception e) {
									AppLog.info(TAG, "resultCode " + e.getMessage());
									throw new ApiException(e.getMessage());
								}
							}

							break;
						case "busRouteId":
							routeId = myParser.getText();
							break;
						case "rtNm":
							routeNumber = myParser.getText();
							break;
						case "routeType":
							routeType = myParser.getText();
							break;
						case "staOrd":
							// staOrd and both sectOrd values are trimmed because they are parsed
							// as integers below.
							stationOrder = myParser.getText().trim();
							break;
						case "busType1":
							routeCategory1 = myParser.getText();
							break;
						case "busType2":
							routeCategory2 = myParser.getText();
							break;
						case "traTime1":
							arrivalTime1 = myParser.getText();
							break;
						case "isLast1":
							isLast1 = myParser.getText();
							break;
						case "isLast2":
							isLast2 = myParser.getText();
							break;
						case "isArrive1":
							stopFlag1 = myParser.getText();
							break;
						case "isArrive2":
							stopFlag2 = myParser.getText();
							break;
						case "traTime2":
							arrivalTime2 = myParser.getText();
							break;
						case "sectOrd1":
							sectOrd1 = myParser.getText().trim();
							break;
						case "sectOrd2":
							sectOrd2 = myParser.getText().trim();
							break;
						case "stationNm1":
							stationName1 = myParser.getText();
							break;
						case "stationNm2":
							stationName2 = myParser.getText();
							break;
						default:
							break;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tag = myParser.getName();

					if (tag.equals("itemList")) {
						// Stops left = staOrd minus sectOrd, with empty or negative values taken
						// as 0. Note infoSectOrd1 holds staOrd and infoStaOrd1/2 hold sectOrd1/2.
						int infoSectOrd1;
						if (TextUtils.isEmpty(stationOrder)) {
							infoSectOrd1 = 0;
						} else if (Integer.parseInt(stationOrder) < 0) {
							infoSectOrd1 = 0;
						} else {
							infoSectOrd1 = Integer.parseInt(stationOrder);
						}

						int infoStaOrd1;
						if (TextUtils.isEmpty(sectOrd1)) {
							infoStaOrd1 = 0;
						} else if (Integer.parseInt(sectOrd1) < 0) {
							infoStaOrd1 = 0;
						} else {
							infoStaOrd1 = Integer.parseInt(sectOrd1);
						}

						int infoStaOrd2;
						if (TextUtils.isEmpty(sectOrd2)) {
							infoStaOrd2 = 0;
						} else if (Integer.parseInt(sectOrd2) < 0) {
							infoStaOrd2 = 0;
						} else {
							infoStaOrd2 = Integer.parseInt(sectOrd2);
						}

						// A zero sectOrd is replaced by staOrd, making the result 0; e.g. staOrd
						// 15 with sectOrd1 12 gives "3", and sectOrd1 "" gives "0". A non-numeric
						// value throws NumberFormatException.
						if (infoStaOrd1 == 0) {
							infoStaOrd1 = infoSectOrd1;
						}
						String numberOfRemainingStations1 = String.valueOf(infoSectOrd1 - infoStaOrd1);
						if (infoStaOrd2 == 0) {
							infoStaOrd2 = infoSectOrd1;
						}
						String numberOfRemainingStations2 = String.valueOf(infoSectOrd1 - infoStaOrd2);
						// Each itemList yields one row; fields this API does not supply are "".
						BaseVo vo = new BaseVo();

						vo.setRouteId(routeId);
						vo.setRouteIdSub("");
						vo.setRouteNumber(routeNumber);
						vo.setRouteNumberSub("");
						vo.setRouteClass("");
						vo.setRouteDirection("");
						vo.setRouteType(routeType);
						vo.setRouteCategory1(routeCategory1);
						vo.setRouteCategory2(routeCategory2);
						vo.setIsLast1(isLast1);
						vo.setIsLast2(isLast2);
						vo.setStopFlag1(stopFlag1);
						vo.setStopFlag2(stopFlag2);
						vo.setStationName1(stationName1);
						vo.setStationName2(stationName2);
						vo.setArrivalTime1(arrivalTime1);
						vo.setCurrentPosition1(numberOfRemainingStations1);
						vo.setArrivalTime2(arrivalTime2);
						vo.setCurrentPosition2(numberOfRemainingStations2);
						vo.setRemainSeatCnt1("");
						vo.setRemainSeatCnt2("");
						vo.setRouteTemp("");
						vo.setRouteDestName("");
						vo.setStationOrder(stationOrder);
						vos.add(vo);

						// All sixteen collected values are cleared so a missing field in the next
						// item stays "".
						routeId = "";
						routeNumber = "";
						routeType = "";
						stationOrder = "";
						arrivalTime1 = "";
						arrivalTime2 = "";
						routeCategory1 = "";
						routeCategory2 = "";
						sectOrd1 = "";
						sectOrd2 = "";
						isLast1 = "";
						isLast2 = "";
						stopFlag1 = "";
						stopFlag2 = "";
						stationName1 = "";
						stationName2 = "";
						inItem = false;
					}
					break;
				default:
					break;
				}
				parserEvent = myParser.next();
			}

			if (MainActivity.isInfoOpen) {
				// 해당 노선아이디의 노선정보를 조회
				for (BaseVo v : vos) {
					String routeIdValue = v.getRouteId();
					String routeIdSub = v.getRouteIdSub();
					BaseVo routeIdPk = MainActivity.dbInfoHelper.getRouteIdPk("001", routeIdValue, routeIdSub);
					v.setRegion("001");
					v.setWeekInterval(TextUtils.isEmpty(routeIdPk.getWeekInterval()) ? "0" : routeIdPk.getWeekInterval());
					v.setStartStation(TextUtils.isEmpty(routeIdPk.getStartStation()) ? "" : routeIdPk.getStartStation());
					v.setLastStation(TextUtils.isEmpty(routeIdPk.getLastStation()) ? "" : routeIdPk.getLastStation());
					v.setRouteArea(TextUtils.isEmpty(routeIdPk.getRouteArea()) ? "" : routeIdPk.getRouteArea());
					// With isInfoOpen, an empty route type becomes the DB type, or "9" when the DB
					// has none.
					if (TextUtils.isEmpty(v.getRouteType())) {
						v.setRouteType(TextUtils.isEmpty(routeIdPk.getRouteType()) ? "9" : routeIdPk.getRouteType());
					}
				}
			}
			// Sorting runs after the DB step.
			Collections.sort(vos, new CommonUtil.RouteTypeAscComparator());
		} catch (Exception e) {
			// Every failure is replaced here with code "1001", including a ApiException from the
			// mobile fallback. The fallback's own message never reaches the caller.
			throw new ApiException("1001");
		}
		AppLog.info(TAG, ">>>>>>>>>>>size> " + vos.size());
		return (ArrayList<BaseVo>) vos;

	}

	/**
	 * 정류장 실시간 정보를 모바일 페이지에서 조회한다.
	 * 
	 * @param stationId
	 * @return
	 * @throws ApiException
	 */
	public static ArrayList<BaseVo> seoulStationRealMobile(String stationId) throws ApiException {

		// Mobile JSON counterpart of seoulStationRealApi with the same stops-left arithmetic.
		// Three attempts are made, and every failure ends as ApiException("1001").
		String url = "http://m.bus.go.kr/mBus/bus/getStationByUid.bms?arsId=" + stationId;
		String encoding = "EUC-KR";
		Source html = null;
		ArrayList<BaseVo> vos = new ArrayList<BaseVo>();

		try {
			JSONObject jsonObject = null;
			JSONArray resultList = new JSONArray();

			// 0.5초 기다렸다 다시 시도한다.
			int iCnt = 1;
			// flag is cleared by a success and set by a retried failure.
			boolean flag = false;
			do {

				try {
					html = new Source(getStringFromURL(url, encoding, null));
					html.fullSequentialParse();
					String xmlString = html.toString();
					jsonObject = new JSONObject(xmlString);
					resultList = jsonObject.getJSONArray("resultList");
					flag = false;
				} catch (Exception e) {
					// 세 번째 시도도 실패하면 오류를 던진다.
					if (iCnt >= 3) {
						// iCnt starts at 1, so the third failure throws here.
						throw new ApiException("1001");
					} else {
						iCnt++;
						SystemClock.sleep(500L);
						flag = true;
					}
				}

				AppLog.info(TAG, flag + "  iCnt   " + iCnt);
			} while (flag);

			// One row per resultList entry in feed order.
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject object = resultList.getJSONObject(i);

				// jsonObject was parsed above and is non-null here, so every entry is converted.
				if (jsonObject != null) {
					String isLast1 = object.getString("isLast1");
					String busType2 = object.getString("busType2");
					String busRouteId = object.getString("busRouteId");
					String stationNm1 = "";
					try {
						// stationNm1 and stationNm2 are optional and default to ""; every other
						// key is required, and a missing one fails the whole call with "1001".
						stationNm1 = object.getString("stationNm1");
					} catch (Exception e) {
					}
					String busType1 = object.getString("busType1");
					String sectOrd1 = object.getString("sectOrd1");
					String traTime1 = object.getString("traTime1");
					String traTime2 = object.getString("traTime2");
					String rtNm = object.getString("rtNm");
					String isLast2 = object.getString("isLast2");
					String stationNm2 = "";
					try {
						stationNm2 = object.getString("stationNm2");
					} catch (Exception e) {
					}
					String isArrive1 = object.getString("isArrive1");
					String routeType = object.getString("routeType");
					String staOrd = object.getString("staOrd");
					String sectOrd2 = object.getString("sectOrd2");
					String isArrive2 = object.getString("isArrive2");

					// Same arithmetic as seoulStationRealApi; e.g. staOrd "20" with sectOrd2 "-1"
					// treats sectOrd2 as 0, replaces it with 20, and gives "0".
					int infoSectOrd1;
					if (TextUtils.isEmpty(staOrd)) {
						infoSectOrd1 = 0;
					} else if (Integer.parseInt(staOrd) < 0) {
						infoSectOrd1 = 0;
					} else {
						infoSectOrd1 = Integer.parseInt(staOrd);
					}

					int infoStaOrd1;
					if (TextUtils.isEmpty(sectOrd1)) {
						infoStaOrd1 = 0;
					} else if (Integer.parseInt(sectOrd1) < 0) {
						infoStaOrd1 = 0;
					} else {
						infoStaOrd1 = Integer.parseInt(sectOrd1);
					}

					int infoStaOrd2;
					if (TextUtils.isEmpty(sectOrd2)) {
						infoStaOrd2 = 0;
					} else if (Integer.parseInt(sectOrd2) < 0) {
						infoStaOrd2 = 0;
					} else {
						infoStaOrd2 = Integer.parseInt(sectOrd2);
					}

					if (infoStaOrd1 == 0) {
						infoStaOrd1 = infoSectOrd1;
					}
					String numberOfRemainingStations1 = String.valueOf(infoSectOrd1 - infoStaOrd1);
					if (infoStaOrd2 == 0) {
						infoStaOrd2 = infoSectOrd1;
					}
					String numberOfRemainingStations2 = String.valueOf(infoSectOrd1 - infoStaOrd2);

					BaseVo vo = new BaseVo();

					vo.setRouteId(busRouteId);
					vo.setRouteIdSub("");
					vo.setRouteNumber(rtNm);
					vo.setRouteNumberSub("");
					vo.setRouteClass("");
					vo.setRouteDirection("");
					vo.setRouteType(routeType);
					vo.setRouteCategory1(busType1);
					vo.setRouteCategory2(busType2);
					vo.setIsLast1(isLast1);
					vo.setIsLast2(isLast2);
					vo.setStopFlag1(isArrive1);
					vo.setStopFlag2(isArrive2);
					vo.setStationName1(stationNm1);
					vo.setStationName2(stationNm2);
					vo.setArrivalTime1(traTime1);
					vo.setArrivalTime2(traTime2);
					vo.setCurrentPosition1(numberOfRemainingStations1);
					vo.setCurrentPosition2(numberOfRemainingStations2);
					vo.setRemainSeatCnt1("");
					vo.setRemainSeatCnt2("");
					vo.setRouteTemp("");
					vo.setRouteDestName("");
					// staOrd is kept as the row's stationOrder.
					vo.setStationOrder(staOrd);
					vos.add(vo);
				}
			}

			// 추가 정보를 보여줄 경우 노선정보를 DB에서 가져온다.
			if (MainActivity.isInfoOpen) {
				// 해당 노선아이디의 노선정보를 조회
				for (BaseVo v : vos) {
					String routeId = v.getRouteId();
					String routeIdSub = v.getRouteIdSub();
					// Lookup by region "001", route id and the empty sub id set above.
					BaseVo routeIdPk = MainActivity.dbInfoHelper.getRouteIdPk("001", routeId, routeIdSub);
					v.setRegion("001");
					v.setWeekInterval(TextUtils.isEmpty(routeIdPk.getWeekInterval()) ? "0" : routeIdPk
							.getWeekInterval());
					v.setStartStation(TextUtils.isEmpty(routeIdPk.getStartStation()) ? "" : routeIdPk
							.getStartStation());
					v.setLastStation(TextUtils.isEmpty(routeIdPk.getLastStation()) ? "" : routeIdPk.getLastStation());
					v.setRouteArea(TextUtils.isEmpty(routeIdPk.getRouteArea()) ? "" : routeIdPk.getRouteArea());
					if (TextUtils.isEmpty(v.getRouteType())) {
						v.setRouteType(TextUtils.isEmpty(routeIdPk.getRouteType()) ? "9" : routeIdPk.getRouteType());
					}
				}
			}
			// Rows are sorted by route type after the DB step.
			Collections.sort(vos, new CommonUtil.RouteTypeAscComparator());

			return (ArrayList<BaseVo>) vos;
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is printed and replaced by code "1001".
			throw new ApiException("1001");
		}
	}


	/**
	 * <pre>
	 * 서울시 버스정보 Open API 호출 처리
	 * Open API 호출이 실패하면 모바일 버스 정보로 다시 조회한다.
	 * </pre>
	 * @param stationId
	 * @param busRouteId
	 * @param stationName
	 * @param ord
	 * @return
	 * @throws ApiException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static ArrayList<BaseVo> seoulStationRealOnlyApi(String stationId, String busRouteId, String stationName, String ord) throws ApiException,
			IOException, XmlPullParserException {

		// resultCode keeps the last headerCd read. This method returns arrivals for one route at
		// one stop and position ord; each itemList becomes a row with vehicle ids, plates and
		// stops left.
		String resultCode = "0";
		// 버스 실시간 도착 정보 Open API 호출 ( 전체 정보 리턴 )
		String url = "http://ws.bus.go.kr/api/rest/arrive/getArrInfoByRoute?ServiceKey=" + serviceKey + "&stId=" + stationId + "&busRouteId=" + busRouteId + "&ord=" + ord;

		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		ArrayList<BaseVo> mUserDataList = new ArrayList<BaseVo>();

		// Per-item values collected from TEXT events; all are cleared after each itemList.
		String stationOrder = "";

		String vehicleId1 = "";
		String plainNo1 = "";
		String sectOrd1 = "";
		String stationNm1 = "";
		String arrivalTime1 = "";
		String routeCategory1 = "";
		String stopFlag1 = "";
		String isLast1 = "";

		String vehicleId2 = "";
		String plainNo2 = "";
		String sectOrd2 = "";
		String stationNm2 = "";
		String arrivalTime2 = "";
		String routeCategory2 = "";
		String stopFlag2 = "";
		String isLast2 = "";
		BaseVo baseVo;
		String remainOrder1 = "";
		String remainOrder2 = "";

		String routeId = "";
		String routeNumber = "";

		String routeType = "";

		try {
			// Two attempts at fetch and parser setup, 500 ms apart.
			int iCnt = 1;
			boolean retry;
			do {
				try {
					String strXml = getStringFromURL(url, "UTF-8", null);

					factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					xpp = factory.newPullParser();

					xpp.setInput(new StringReader(strXml));
					retry = false;
				} catch (Exception e) {
					// The first failure sleeps 500 ms and tries once more. The second failure
					// switches to the mobile source, and any error from that source is wrapped in
					// ApiException.
					if (iCnt >= 2) {
						// On the second failure the mobile result is returned; if that throws, its
						// message is wrapped in ApiException.
						try {
							// Open API가 느릴 경우 모바일 버스 정보 처리로 또 한번 실행한다.
							return seoulStationRealOnlyMobile(stationId, busRouteId, ord);
						} catch (Exception ee) {
							AppLog.info(TAG, "resultCode " + ee.getMessage());
							throw new ApiException(ee.getMessage());
						}
					}
					// 2번 호출 후 모바일 처리
					retry = true;
					SystemClock.sleep(500);
					iCnt++;
				}
				AppLog.info(TAG, retry + "  iCnt   " + iCnt);
			} while (retry);

			// Parsing starts from the document set in the last successful attempt.
			int eventType = xpp.getEventType();
			String tName = "";
			boolean isItem = false;

			// Each event passes through two switches. The first handles item boundaries and builds
			// the row at the end of itemList; the second, run only while isItem is true, stores
			// text under the last start tag. The row is built before the second switch runs.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tName = xpp.getName();
					if (tName.equals("msgHeader"))
						isItem = true;

					if (tName.equals("itemList"))
						isItem = true;
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					tName = xpp.getName();
					// The end of itemList builds a row and turns isItem off, so the second switch
					// skips this event.
					if (tName.equals("itemList")) {

						int intRemainOrder1 = 0;
						int intRemainOrder2 = 0;
						// Empty or negative staOrd counts as 0; a non-numeric value throws
						// NumberFormatException.
						int iStationOrder = TextUtils.isEmpty(stationOrder) ? 0 : (Integer.parseInt(stationOrder) < 0 ? 0 : Integer.parseInt(stationOrder));

						int iSectOrd1 = TextUtils.isEmpty(sectOrd1) ? 0 : Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
						int iSectOrd2 = TextUtils.isEmpty(sectOrd2) ? 0 : Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

						// A zero sectOrd becomes staOrd, so the stops left become 0; e.g. staOrd
						// "53" with sectOrd1 "50" gives "3".
						iSectOrd1 = iSectOrd1 == 0 ? iStationOrder : iSectOrd1;
						intRemainOrder1 = iStationOrder - iSectOrd1;
						remainOrder1 = String.valueOf(intRemainOrder1);

						// The same rule for the second bus: sectOrd2 "" with staOrd "53" gives
						// "0".
						iSectOrd2 = iSectOrd2 == 0 ? iStationOrder : iSectOrd2;
						intRemainOrder2 = iStationOrder - iSectOrd2;
						remainOrder2 = String.valueOf(intRemainOrder2);

						baseVo = new BaseVo();
						baseVo.setRouteId(routeId);
						baseVo.setRouteIdSub("");
						baseVo.setRouteNumber(routeNumber);
						baseVo.setRouteNumberSub("");
						baseVo.setRouteClass("");

						baseVo.setRouteDirection("");

						baseVo.setRouteType(routeType);

						baseVo.setRouteCategory1(routeCategory1);
						baseVo.setRouteCategory2(routeCategory2);

						baseVo.setIsLast1(isLast1);
						baseVo.setIsLast2(isLast2);

						baseVo.setStopFlag1(stopFlag1);
						baseVo.setStopFlag2(stopFlag2);

						baseVo.setStationName1(stationNm1);
						baseVo.setStationName2(stationNm2);

						baseVo.setArrivalTime1(arrivalTime1);
						baseVo.setCurrentPosition1(remainOrder1);

						baseVo.setArrivalTime2(arrivalTime2);
						baseVo.setCurrentPosition2(remainOrder2);

						baseVo.setRemainSeatCnt1("");
						baseVo.setRemainSeatCnt2("");

						baseVo.setRouteTemp("");
						baseVo.setRouteDestName("");

						baseVo.setStationOrder(stationOrder);

						baseVo.setVehicleId1(vehicleId1);
						baseVo.setVehicleId2(vehicleId2);
						baseVo.setVehicleNumber1(plainNo1);
						baseVo.setVehicleNumber2(plainNo2);

						mUserDataList.add(baseVo);

						///////////////////////////////

						routeId = "";
						routeNumber = "";
						routeType = "";

						stationOrder = "";
						arrivalTime1 = "";
						arrivalTime2 = "";
						routeCategory1 = "";
						routeCategory2 = "";
						sectOrd1 = "";
						sectOrd2 = "";
						isLast1 = "";
						isLast2 = "";
						vehicleId1 = "";
						plainNo1 = "";
						stationNm1 = "";
						vehicleId2 = "";
						plainNo2 = "";
						stationNm2 = "";

						stopFlag1 = "";
						stopFlag2 = "";
						isItem = false;
					}
					break;

				case XmlPullParser.COMMENT:
					break;
				}
				// Text is stored only while inside msgHeader or itemList.
				if (isItem) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// The current tag is updated again here; the second switch stores text
						// under it.
						tName = xpp.getName();
						break;
					case XmlPullParser.TEXT:
						switch (tName) {

						case "headerCd":
							resultCode = xpp.getText();
							// A non-zero headerCd returns the mobile result at once and drops
							// anything parsed.
							if (!"0".equals(resultCode)) {
								try {
									// Open API가 느릴 경우 모바일 버스 정보 처리로 또 한번 실행한다.
									return seoulStationRealOnlyMobile(stationId, busRouteId, ord);
								} catch (Exception ee) {
									AppLog.info(TAG, "resultCode " + ee.getMessage());
									throw new ApiException(ee.getMessage());
								}
							}

							break;

						case "busRouteId":
							routeId = xpp.getText();
							break;

						case "rtNm":
							routeNumber = xpp.getText();
							break;

						case "routeType":
							routeType = xpp.getText();
							break;

						case "staOrd":
							stationOrder = xpp.getText();
							break;

						case "vehId1":
							vehicleId1 = xpp.getText();
							break;

						case "plainNo1":
							plainNo1 = xpp.getText();
							break;

						case "sectOrd1":
							sectOrd1 = xpp.getText();
							break;

						case "stationNm1":
							stationNm1 = xpp.getText();
							break;

						case "traTime1":
							arrivalTime1 = xpp.getText();
							break;

						case "busType1":
							routeCategory1 = xpp.getText();
							break;

						case "isLast1":
							isLast1 = xpp.getText();
							break;

						case "isArrive1":
							stopFlag1 = xpp.getText();
							break;

						case "vehId2":
							vehicleId2 = xpp.getText();
							break;

						case "plainNo2":
							plainNo2 = xpp.getText();
							break;

						case "sectOrd2":
							sectOrd2 = xpp.getText();
							break;

						case "stationNm2":
							stationNm2 = xpp.getText();
							break;

						case "traTime2":
							arrivalTime2 = xpp.getText();
							break;

						case "busType2":
							routeCategory2 = xpp.getText();
							break;

						case "isLast2":
							isLast2 = xpp.getText();
							break;

						case "isArrive2":
							stopFlag2 = xpp.getText();
							break;

						default:
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
				}
				eventType = xpp.next();
			}

			if (MainActivity.isInfoOpen) {
				// 노선 정보와 구간, 배차시간, 지역 정보 가져오기 위해 업데이트한다.
				for (int i = 0; i < mUserDataList.size(); i++) {
					String srouteid = mUserDataList.get(i).getRouteId();
					String sroutesubid = mUserDataList.get(i).getRouteIdSub();
					// With isInfoOpen each row gets region "001" and interval, start, last station
					// and area from the DB, with interval "0" when empty.
					BaseVo baseVo2 = MainActivity.dbInfoHelper.getRouteIdPk("001", srouteid, sroutesubid);
					mUserDataList.get(i).setRegion("001");

					mUserDataList.get(i).setWeekInterval(TextUtils.isEmpty(baseVo2.getWeekInterval()) ? "0" : baseVo2.getWeekInterval());
					mUserDataList.get(i).setStartStation(TextUtils.isEmpty(baseVo2.getStartStation()) ? "" : baseVo2.getStartStation());
					mUserDataList.get(i).setLastStation(TextUtils.isEmpty(baseVo2.getLastStation()) ? "" : baseVo2.getLastStation());
					mUserDataList.get(i).setRouteArea(TextUtils.isEmpty(baseVo2.getRouteArea()) ? "" : baseVo2.getRouteArea());

					if (TextUtils.isEmpty(mUserDataList.get(i).getRouteType())) {
						// 타입이 공백이면 DB의 노선 타입으로, 그것도 없으면 "9"로 채운다.
						mUserDataList.get(i).setRouteType(TextUtils.isEmpty(baseVo2.getRouteType()) ? "9" : baseVo2.getRouteType());
					}
				}
			}
		} catch (Exception e) {
			// Errors are printed and rethrown unchanged.
			e.printStackTrace();
			// The original exception is rethrown unchanged, so callers see the IOException,
			// XmlPullParserException or ApiException as it was thrown.
			throw e;
		}

		AppLog.info(TAG, ">>>>>>>>>>>size> " + mUserDataList.size());
		return mUserDataList;
	}

	/**
	 * <pre>
	 * 모바일 버스 정보 API
	 * </pre>
	 * @param stationId
	 * @param busRouteId
	 * @param ord
	 * @return
	 * @throws ApiException
	 */
	public static ArrayList<BaseVo> seoulStationRealOnlyMobile(String stationId, String busRouteId, String ord) throws ApiException {
		// Mobile JSON counterpart of seoulStationRealOnlyApi: each resultList entry becomes a row
		// with the same fields and stops-left arithmetic. A row missing a required key is skipped
		// by the inner catch, and no DB completion is done here.
		String url = "http://m.bus.go.kr/mBus/bus/getArrInfoByRoute.bms?stId=" + stationId + "&busRouteId=" + busRouteId + "&ord=" + ord;

		// http://m.bus.go.kr/mBus/bus/getArrInfoByRoute.bms?stId=106141&busRouteId=102000044&ord=53

		BaseVo baseVo;

		// Rows are added in feed order.
		ArrayList<BaseVo> mUserDataList = new ArrayList<BaseVo>();

		String stationOrder = "";

		String vehicleId1 = "";
		String plainNo1 = "";
		String sectOrd1 = "";
		String stationNm1 = "";
		String arrivalTime1 = "";
		String routeCategory1 = "";
		String stopFlag1 = "";
		String isLast1 = "";

		String vehicleId2 = "";
		String plainNo2 = "";
		String sectOrd2 = "";
		String stationNm2 = "";
		String arrivalTime2 = "";
		String routeCategory2 = "";
		String stopFlag2 = "";
		String isLast2 = "";

		String remainOrder1 = "";
		String remainOrder2 = "";

		String routeId = "";
		String routeNumber = "";

		String routeType = "";

		JSONObject jsonObject = null;
		JSONArray jsonArray = new JSONArray();

		try {
			// Up to four attempts, 500 ms apart.
			int iCnt = 1;
			boolean retry;
			do {
				try {
					String data = getStringFromURL(url, "EUC-KR", null);

					// Html Data 처리
					Source source = new Source(data);
					source.fullSequentialParse();

					// The body passes through a Jericho Source and is then parsed as JSON.
					jsonObject = new JSONObject(source.toString());
					jsonArray = jsonObject.getJSONArray("resultList");
					retry = false;
				} catch (Exception e) {
					// Up to four attempts are made, with 500 ms between them. The last failure is
					// rethrown, and the outer catch turns it into ApiException "1001".
					if (iCnt >= 4) {
						// 4회 이상시 Exception 처리를 위해
						throw e;
					}
					// retry is set only on a failure that will be retried.
					retry = true;
					SystemClock.sleep(500);
					iCnt++;
				}
				AppLog.info(TAG, retry + "  iCnt   " + iCnt);
			} while (retry);

			// The collected variables are method-level and reassigned for each row, so a row that
			// fails part way adds nothing and the next row overwrites them.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonBusInfo = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					// Required keys: a missing one skips this row through the inner catch.
					try {
						isLast1 = jsonBusInfo.getString("isLast1");
						routeCategory2 = jsonBusInfo.getString("busType2");

						routeId = jsonBusInfo.getString("busRouteId");

						vehicleId2 = jsonBusInfo.getString("vehId2");

						// stationNm1/2 and plainNo1/2 are optional and default to "".
						try {
							stationNm1 = jsonBusInfo.getString("stationNm1");
						} catch (Exception e) {
							stationNm1 = "";
						}
						routeCategory1 = jsonBusInfo.getString("busType1");

						sectOrd1 = jsonBusInfo.getString("sectOrd1");
						arrivalTime1 = jsonBusInfo.getString("traTime1");
						arrivalTime2 = jsonBusInfo.getString("traTime2");
						routeNumber = jsonBusInfo.getString("rtNm");
						isLast2 = jsonBusInfo.getString("isLast2");
						try {
							plainNo1 = jsonBusInfo.getString("plainNo1");
						} catch (Exception e) {
							plainNo1 = "";
						}
						try {
							stationNm2 = jsonBusInfo.getString("stationNm2");
						} catch (Exception e) {
							stationNm2 = "";
						}

						stopFlag1 = jsonBusInfo.getString("isArrive1");
						routeType = jsonBusInfo.getString("routeType");

						vehicleId1 = jsonBusInfo.getString("vehId1");

						try {
							plainNo2 = jsonBusInfo.getString("plainNo2");
						} catch (Exception e) {
							plainNo2 = "";
						}

						stationOrder = jsonBusInfo.getString("staOrd");
						sectOrd2 = jsonBusInfo.getString("sectOrd2");
						stopFlag2 = jsonBusInfo.getString("isArrive2");

						// Same stops-left arithmetic as seoulStationRealOnlyApi; e.g. staOrd "10"
						// with sectOrd1 "7" gives "3".
						int intRemainOrder1 = 0;
						int intRemainOrder2 = 0;
						int iStationOrder = TextUtils.isEmpty(stationOrder) ? 0 : (Integer.parseInt(stationOrder) < 0 ? 0 : Integer.parseInt(stationOrder));

						int iSectOrd1 = TextUtils.isEmpty(sectOrd1) ? 0 : Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
						int iSectOrd2 = TextUtils.isEmpty(sectOrd2) ? 0 : Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

						iSectOrd1 = iSectOrd1 == 0 ? iStationOrder : iSectOrd1;
						intRemainOrder1 = iStationOrder - iSectOrd1;
						remainOrder1 = String.valueOf(intRemainOrder1);

						iSectOrd2 = iSectOrd2 == 0 ? iStationOrder : iSectOrd2;
						intRemainOrder2 = iStationOrder - iSectOrd2;
						remainOrder2 = String.valueOf(intRemainOrder2);

						baseVo = new BaseVo();
						baseVo.setRouteId(routeId);
						baseVo.setRouteIdSub("");
						baseVo.setRouteNumber(routeNumber);
						baseVo.setRouteNumberSub("");
						baseVo.setRouteClass("");

						baseVo.setRouteDirection("");

						baseVo.setRouteType(routeType);

						baseVo.setRouteCategory1(routeCategory1);
						baseVo.setRouteCategory2(routeCategory2);

						baseVo.setIsLast1(isLast1);
						baseVo.setIsLast2(isLast2);

						baseVo.setStopFlag1(stopFlag1);
						baseVo.setStopFlag2(stopFlag2);

						baseVo.setStationName1(stationNm1);
						baseVo.setStationName2(stationNm2);

						baseVo.setArrivalTime1(arrivalTime1);
						baseVo.setCurrentPosition1(remainOrder1);

						baseVo.setArrivalTime2(arrivalTime2);
						baseVo.setCurrentPosition2(remainOrder2);

						baseVo.setRemainSeatCnt1("");
						baseVo.setRemainSeatCnt2("");

						baseVo.setRouteTemp("");
						baseVo.setRouteDestName("");

						baseVo.setStationOrder(stationOrder);

						baseVo.setVehicleId1(vehicleId1);
						baseVo.setVehicleId2(vehicleId2);
						baseVo.setVehicleNumber1(plainNo1);
						baseVo.setVehicleNumber2(plainNo2);

						// The row is added only when every required key was read.
						mUserDataList.add(baseVo);
					} catch (Exception e) {
						// 데이터 파싱 실패시
					}
				}
			}
		} catch (Exception e) {
			// Any failure outside a single row, including a parse or network error after four
			// attempts, is reported only as ApiException "1001".
			e.printStackTrace();
			// 전체 실패시 Exception
			throw new ApiException("1001");
		}

		return mUserDataList;
	}

	// 검사 예외를 선언 없이 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The cast to T has no effect at run time because T is erased, so thrown leaves here
		// unchanged. At the call site T is inferred as RuntimeException, which is why callers need
		// no throws clause.
		throw (T) thrown;
	}

}
