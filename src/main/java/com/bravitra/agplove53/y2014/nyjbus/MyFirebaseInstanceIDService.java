/*
 * Reacts to Firebase token refreshes by reading the current registration token and posting it,
 * together with a fixed region value, to a registration server as a form-encoded HTTP POST.
 * onTokenRefresh hands the token to an AsyncTask, so the network work in sendRegistrationToServer
 * runs in doInBackground, off the calling thread. The server's reply is read only to be logged.
 * Exceptions at each stage are caught and printed, so nothing is thrown back to Firebase.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String tag = "MyFirebaseInstanceIDService";

    /**
     * 비동기 방식으로 데이터를 전송하는 내부 클래스
     */
    private class SendTokenTask  extends AsyncTask<String, Void, Void> {

        /**
         * params[0] is the single token passed by sendTokenAsync; each execute call carries
         * exactly one token.
         */
        protected Void doInBackground(String... params) {
            AppLog.i(tag, tag + ".java | callSendHttpPostDataTask doInBackground (line 78) refreshedToken | "+params[0]);
            sendRegistrationToServer(params[0]);

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            AppLog.i(tag, "MyFirebaseInstanceIDService callSendHttpPostDataTask ");
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     *  send token async
     */
    private void sendTokenAsync(String refreshedToken){
        // A fresh task is built on every call because an AsyncTask instance can be executed only
        // once.
        SendTokenTask task = new SendTokenTask();
        task.execute(refreshedToken);
    }

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        try {
            // The token is read and sent on every refresh; the catch below stops a failure here
            // from escaping the Firebase callback.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            AppLog.i(tag, tag + ".java | Refreshed FCM getToken: " + refreshedToken);
            sendTokenAsync(refreshedToken); // getToken 을 서버로 전송한다.

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }//end of onTokenRefresh()-----

    /**
     * 실제 통신이 일어 나는 부분으로 직접 호출을 사용할 수 도 있다.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        try{
            StringBuffer postData =  new StringBuffer();
            AppLog.i(tag, tag+".java | sendRegistrationToServer (line 60) | token : "+refreshedToken);
            // Worked example: for token abc the body becomes region=nyjbus&fcm_id=abc; the token
            // text is appended exactly as received, and a null token would be appended as the text
            // "null".
            postData.append("region").append("=").append("nyjbus");
            postData.append("&");
            postData.append("fcm_id").append("=").append(refreshedToken);

            URL url = null;
            HttpURLConnection conn = null;
            PrintWriter writer = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            /** urlencoded 형식의 fcm token 을 http post 로 보내는 부분 */
            try {
                //서버로 파라미터 전달한다.
                url = new URL("http://fcm-server.example/fcm/fcm_common_reg.php");
                conn = (HttpURLConnection) url.openConnection();
                // 커넥션 기본값 설정
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                // setDoOutput(true) must be set before getOutputStream, or the connection will not
                // accept a request body.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                writer = new PrintWriter(outputStreamWriter);

                writer.write(postData.toString());
                // The flush pushes the buffered form data into the connection before
                // getInputStream sends the request and waits for the response.
                writer.flush();
                inputStreamReader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                // Each response line is rejoined with "\n", and the joined text is used only for
                // the log line below.
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                String myResult = builder.toString();
                conn.disconnect();
                AppLog.i(tag, tag+".java | myResult "+myResult);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs after both success and failure, so a connection opened
                // before an exception is still released; the null checks skip readers that were
                // never created.
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }//end of sendRegistrationToServer()----------.
}
