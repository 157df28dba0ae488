/*
 * All module requests go through one process-wide loopj client, so every request shares its
 * settings. get and post only add the host in front of the path and forward the call, returning
 * loopj's RequestHandle, which the caller can use to cancel the request.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Utils;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 门禁模块的 HTTP 客户端（基于 loopj）：调用方给出 "API/EntranceGuard/..." 这样的相对路径，
 * 前面接上物业 API 的地址（{@link com.zenrotec.httputils.AsyncHttpClient#mHost}，启动页和登录页
 * 按地域设置）。回复在发起请求的线程的 Looper 上交给 handler。
 */
public class AsyncHttpClient {

    /** 请求成功、回复 Status 为 true 时给 Handler 的 what */
    public static final int REQUEST_SUCCESS = 1000;
    /** 请求失败或回复 Status 为 false 时给 Handler 的 what */
    public static final int REQUEST_FAILURE = 1001;

    /**
     * Static and shared: any setting made on it applies to every request from this module.
     */
    private static final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    static {
        // 20 * 1000 milliseconds is a twenty-second timeout.
        client.setTimeout(20 * 1000);
    }

    /** GET 物业 API 地址 + url（url 可带查询串） */
    public static RequestHandle get(Context context, String url, ResponseHandlerInterface handler) {
        // The context passed in is the one loopj uses to group requests, so they can later be
        // cancelled by context.
        return client.get(context, getAbsoluteUrl(url), handler);
    }

    /** 以表单 POST params 到物业 API 地址 + url */
    public static RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        return client.post(context, getAbsoluteUrl(url), params, handler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // mHost is read on every call, so a host changed at runtime applies to the next request.
        // The parts are joined as plain text, with no separator added.
        return com.zenrotec.httputils.AsyncHttpClient.mHost + relativeUrl;
    }
}
