package com.bravafen.fyh.tool;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A JsonHttpResponseHandler whose every failure reaches onFailure(int, Header[], String, Throwable),
 * the overload the screens override to close their dialog or refresh. loopj hands a failure with a
 * JSON body, or with no body at all (no network, a timeout), to the JSONObject overload instead;
 * here that body comes on as its text, or null.
 */
public class ApiResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
    }
}
