/*
 * Sends loopj's string-body failure into the JSON failure callback with a null JSONObject, so a
 * subclass needs to override only that one failure method.
 */
package com.zenrotec.httputils;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * loopj's JSON reply handler, as the services use it: a reply whose body is not JSON (an HTML
 * error page, plain text) reaches the handler's failure with no JSON, as a failed request does.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The cast picks the JSONObject overload; the response text is dropped.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }
}
