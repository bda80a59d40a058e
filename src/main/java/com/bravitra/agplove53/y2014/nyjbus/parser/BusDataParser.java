package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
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

public class BusDataParser {

    public static String TAG = "HTMLParser";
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
        return client;
    }



    /*************************************************************
     *
     * 3. Network 통신
     *
     *************************************************************/
    public static String getOkHttpClient(int timeout, String sURL, String sCharsetName, String sParam, String sReferer)
            throws ApiException, IOException {
        AppLog.info(TAG, "####################################################################################");
        AppLog.info(TAG, "CommonHTMLParser.getOkHttpClient" + "\n 1.sURL : " + sURL + "\n 2.sCharsetName : " + sCharsetName + "\n 3.sParam : " + sParam + "\n 4.sReferer : " + sReferer);
        AppLog.info(TAG, "####################################################################################");

        // 1. 변수선언
        String result = null;

        /**
         * 2. Timeout값 Setting(default : 5초)
         */
        if (timeout < 1) {
            timeout = 5000;
        } else {
            timeout *= 1000;
        }

        // 3. http body logging setting
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        final OkHttpClient client = configureClient(new OkHttpClient().newBuilder())
                .addInterceptor(interceptor)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS) // 연결 timeout
                .writeTimeout(timeout, TimeUnit.MILLISECONDS) // 쓰기 timeout
                .readTimeout(timeout, TimeUnit.MILLISECONDS) // 읽기 timeout
                .build();


        Request.Builder builder = new Request.Builder();
        builder.cacheControl(new CacheControl.Builder().noStore().build());
        builder.url(sURL);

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
                String[] arrTmp = arr.split("=");
                key = arrTmp[0];

                value = "";
                if (arrTmp.length == 2) {
                    value = arrTmp[1];
                }

                bodyBuilder.add(key, value);

                AppLog.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 89) | param["+i+"] key=" + key + ",value=" + value);

                i++;
            }
            builder.post(bodyBuilder.build());
        }

        if (!TextUtils.isEmpty(sReferer)) {
            builder.header("Referer", sReferer);
        }

        // 3. 네트워크를 통해 데이터 가져오기.
        while (true) {
            Response response;
            try {
                response = client.newCall(builder.build()).execute();
            } catch (Exception e) {

                AppLog.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 130) | = 알수없는 오류 발생");
                e.printStackTrace();
                throw e;
            }

            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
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

        AppLog.info(TAG, "********** HTMLParser.getStringFromURL sURL : "+sURL +"\n sCharsetName : "+sCharsetName+"\n sParam : "+sParam);
        try {
            http = (HttpURLConnection) (new URL(sURL).openConnection());

            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            http.setUseCaches(false);
            http.setDefaultUseCaches(false);

            http.setDoInput(true);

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
            stream = new InputStreamReader(http.getInputStream(), sCharsetName);
            br = new BufferedReader(stream);
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }

            result = sb.toString();
            http.disconnect();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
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
        Bitmap bmp = null;
        HttpURLConnection huc = null;

        try {
            AppLog.info(TAG, "getWeatherImage" + " " + "http://openweathermap.org/img/w/" + icon + ".png");
            huc = (HttpURLConnection) (new URL("http://openweathermap.org/img/w/" + icon + ".png").openConnection());
            if (huc != null) {
                huc.setConnectTimeout(5000);
                huc.setReadTimeout(20000);
                huc.setRequestProperty("Accept-Encoding", "gzip");
                huc.setUseCaches(false);
                huc.setRequestProperty("Connection", "Keep-Alive");
                if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    bis = new BufferedInputStream(huc.getInputStream());
                    bmp = BitmapFactory.decodeStream(bis);
                }
            }
        } catch (Exception e) {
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
        int iRepeat = 1;
        JSONArray jsonArray = null;
        boolean isFailer = false;
        BaseVo vo = null;
        JSONObject jsonObject = new JSONObject();
        ArrayList<BaseVo> results = new ArrayList<>();
        jsonArray = new JSONArray();

        // 2. 네트워크를 통해 데이터 가져오기.
        while (true) {
            try {
                /**
                 * 3. Json 파싱
                 */
                JSONObject json = null;
                Source source = null;
                int iCount = 0;

                // 3-1. 데이터를 가져와 JSON으로 변환
                source = new Source(getStringFromURL(strBusGoogleMapViewHomeURI, "UTF-8", null));
                source.fullSequentialParse();
                jsonObject = new JSONObject(source.toString());

                // 3-2. Json파싱 결과 셋팅
                json = jsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("up");
                jsonArray = json.getJSONArray("list");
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

                if (i == jsonArray.length() - 1) {
                    vo.setTurnStationId(strStationId);
                } else {
                    vo.setTurnStationId("");
                }
                vo.setSectionId("");
                vo.setStationArea(strGnm);

                results.add(vo);
            }

            JSONArray downArray = new JSONArray();
            JSONObject json = jsonObject.getJSONObject("result").getJSONObject("gg").getJSONObject("down");
            downArray = json.getJSONArray("list");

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

                if (i == jsonArray.length() - 1) {
                    vo.setTurnStationId(strStationId);
                } else {
                    vo.setTurnStationId("");
                }
                vo.setSectionId("");
                vo.setStationArea(strGnm);

                results.add(vo);
            }

            /** DB의 정류장 정보 수정 **/
            if (MainActivity.isInfoOpen) {
                BaseVo vo1;
                for (int i = results.size() - 1; i >= 0; i--) {
                    vo1 = null;
                    vo1 = results.get(i);

                    vo1.setRegion("002");
                    vo1.setRouteType(p_strBusRouteId);

                    String strStation = vo1.getStationId();
                    String strStation2 = TextUtils.isEmpty(vo1.getStationIdSub()) ? "" : vo1.getStationIdSub();

                    vo1 = null;
                    vo1 = MainActivity.dbInfoHelper.getStationIdPk("002", strStation, strStation2);

                    results.get(i).setStationIdSub(vo1.getStationIdSub());
                    results.get(i).setStationType(vo1.getStationType());
                    results.get(i).setStationTemp(vo1.getStationTemp());

                    if (vo1.getLatX() == 0.0 || vo1.getLongY() == 0.0) {
                        results.remove(i);
                    } else {
                        results.get(i).setLatX(vo1.getLatX());
                        results.get(i).setLongY(vo1.getLongY());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return results;
    }
    //endregion  ▶  Gyeonggi BusGoogleMapList

}
