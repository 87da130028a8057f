/*
 * Holds the HTTP settings for the login flow in one process-wide instance and performs the login
 * request. A caller sets the host with setHost and the login URL with setLogInUrl. logIn then
 * builds the endpoint from the host, posts on a new thread, and reports the body or status code
 * through CallBack. parseData extracts the token from that body. read turns the response stream
 * into bytes.
 */
package com.melsatix.iot;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    public static final String TAG = "HttpManager";

    public static final String KEY_HOST = "host";
    public static final String KEY_LOGINURL = "loginUrl";
    public static final String LOG_IN_PATH = "/api/aiot-uaa/userLogin";


    /**
     * Holder class: the instance is created only when getInstance first touches Inner, and the
     * JVM's class initialisation makes that creation happen once.
     */
    private static class Inner {
        public static final HttpManager instance = new HttpManager();
    }

    private HttpManager() {

    }

    public static HttpManager getInstance() {
        return Inner.instance;
    }

    private String mCookie, mLogInUrl;

    public void setCookie(String cookie) {
        this.mCookie = cookie;
    }

    public void setLogInUrl(String url) {
        this.mLogInUrl = url;
    }

    public String getLogInUrl() {
        return mLogInUrl;
    }

    private String mHost;

    public void setHost(String host) {
        this.mHost = host;
    }

    /**
     * Plain concatenation with no separator added, so location must begin with a slash. If setHost
     * was never called, the host part is the text "null".
     */
    public String buildUrl(String location) {
        return mHost + location;
    }

    /**
     * Runs on a fresh thread, so cb is invoked off the main thread. A 200 reply with a non-empty
     * body goes to onSuccess, an empty body to onFailed(-1), and any other status to onFailed with
     * that code. An exception is only printed, and no callback fires.
     */
    public void logIn(final String cookie, final CallBack<String> cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String url = buildUrl(LOG_IN_PATH);
                    Log.d(TAG, "logIn url = " + url);
                    URL realUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
                    //打开和url之间的连接
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-type", "application/json");
                    conn.setRequestProperty("ACCOUNT_TYPE", "ksc");
                    // The cookie passed in is sent as given; the mCookie field is not used here.
                    conn.setRequestProperty("Cookie", cookie);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        byte[] data = read(is);
                        is.close();
                        String json = new String(data, "UTF-8");

                        Log.d(TAG, "logIn  response json = " + json);
                        if (TextUtils.isEmpty(json)) {
                            cb.onFailed(-1, "后台数据为空");
                        } else {
                            cb.onSuccess(json);
                        }

                    } else {
                        cb.onFailed(conn.getResponseCode(), "网络连接断开");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Expects a top-level "data" object holding "aiotToken". If a JSONException occurs, the empty
     * string set above is returned.
     */
    public String parseData(String jsonStr) {
        String token = "";
        try {
            JSONObject dataObj = new JSONObject(jsonStr);
            JSONObject data = (JSONObject) dataObj.get("data");

            token = (String) data.get("aiotToken");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes the
     * stream before returning the bytes.
     */
    public byte[] read(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        inputStream.close();
        return bout.toByteArray();
    }


    public interface CallBack<T> {
        void onSuccess(T data);

        void onFailed(int errCode, String errMsg);
    }
}
