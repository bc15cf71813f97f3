package com.bravafen.fyh.tool;

import android.text.TextUtils;

import com.bravafen.fyh.db.DaoSharedPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * All API requests go through one shared client. The path is appended to the API base address,
 * which the system property fyh.api can override (for example http://127.0.0.1:8080/api).
 * The stored login token is sent as the HTTP header "token".
 */
public class RequestClient {

    public static final String DEFAULT_API = "http://api.example/api";

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static String getApi() {
        return System.getProperty("fyh.api", DEFAULT_API);
    }

    public static void get(String path, RequestParams params, ResponseHandlerInterface handler) {
        client.get(null, getApi() + path, headers(), params, handler);
    }

    public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
        client.post(null, getApi() + path, headers(), params, null, handler);
    }

    private static Header[] headers() {
        String token = DaoSharedPreferences.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return new Header[]{new BasicHeader("token", token)};
    }
}
