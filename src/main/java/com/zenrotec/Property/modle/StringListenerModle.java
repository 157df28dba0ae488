/*
 * Sends form POST requests through one Volley queue per instance and passes the reply text or the
 * error to a listener.
 */
package com.zenrotec.Property.modle;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * 以表单 POST 请求一个地址、把回复原文交给监听的模型（Volley）。
 */
public class StringListenerModle {

    private final RequestQueue mQueue;

    public StringListenerModle(Context context) {
        // The application context is used so the long-lived queue does not hold on to an Activity.
        // newRequestQueue also starts the queue.
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * POSTs params as a form to url. The listener gets the reply text in onSuccess, or the
     * VolleyError in onError, on the main thread.
     */
    public void requestService(String url, final Map<String, String> params, final OnCallBackListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returned each time Volley builds the body, so the caller's map is read at send
                // time. A null or empty map sends no body.
                return params;
            }
        };
        // The request is queued asynchronously, so requestService returns at once.
        mQueue.add(request);
    }
}
