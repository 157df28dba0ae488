/*
 * Static HTTP wrapper around one shared loopj client. get and post put mHost in front of a path
 * and attach Tel and Token headers; get2 sends to a full URL with Token and CardNo headers
 * instead. The static block sets up the underlying httpclient once, before any request, with a
 * 20-second timeout, no user token handler and no connection reuse. mHost must be set before get
 * or post is called, or the URL starts with the text "null". Every call is asynchronous and
 * returns a RequestHandle that can cancel the request.
 */
package com.zenrotec.httputils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.NoConnectionReuseStrategy;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The app's HTTP client: requests to the WYAPI host ({@link #mHost}) over loopj's client. The two
 * strings before the path identify the caller (the user's phone and token); they travel as the
 * Tel and Token headers. Replies reach the handler on the calling thread's looper.
 */
public class AsyncHttpClient {

    /**
     * Result codes declared for callers; nothing in this class reads them.
     */
    public static final int REQUEST_SUCCESS = 1000;
    public static final int REQUEST_FAILURE = 1001;

    /** The WYAPI host, ending in '/', set from the area type at start and at login. */
    public static String mHost;

    /** loopj's client, with an HttpContext of its own for each request: a shared one hands one
     *  request the connection state of another, already closed. */
    private static final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext shared,
                                                       HttpUriRequest request, String contentType,
                                                       ResponseHandlerInterface handler, Context context) {
            // The shared context argument is dropped, and a fresh BasicHttpContext is passed for
            // each request.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(), request, contentType, handler, context);
        }
    };

    static {
        // A timeout of 20000 ms applies to every request this client sends.
        client.setTimeout(20 * 1000);
        // No client certificates or user tokens here. httpclient's default handler reads the SSL
        // session of a connection that a not-kept-alive reply has already closed, and fails the
        // request with "Connection has been shut down".
        ((DefaultHttpClient) client.getHttpClient()).setUserTokenHandler(context -> null);
        // A connection a request at a time: a pooled connection that another request's end shut
        // down is never handed out again.
        ((DefaultHttpClient) client.getHttpClient()).setReuseStrategy(new NoConnectionReuseStrategy());
    }

    /**
     * A null phone or token becomes an empty header value, so both headers are always sent, never
     * as the text "null".
     */
    private static Header[] headers(String tel, String token) {
        return new Header[]{new BasicHeader("Tel", tel == null ? "" : tel),
                new BasicHeader("Token", token == null ? "" : token)};
    }

    /** GET mHost + path (the path may carry a query string). */
    public static RequestHandle get(Context context, String tel, String token, String path,
                                    ResponseHandlerInterface handler) {
        // No RequestParams are passed, because any query string is already part of path.
        return client.get(context, mHost + path, headers(tel, token), null, handler);
    }

    /** POST params as a form to mHost + path. */
    public static RequestHandle post(Context context, String tel, String token, String path,
                                     RequestParams params, ResponseHandlerInterface handler) {
        // With a null content type, loopj builds the body from params as form data.
        return client.post(context, mHost + path, headers(tel, token), params, null, handler);
    }

    /** GET a whole URL on another host, with the token and card number as headers. */
    public static RequestHandle get2(Context context, String token, String cardNo, String url,
                                     ResponseHandlerInterface handler) {
        // Neither mHost nor the Tel header is used here, so url must be a complete address.
        Header[] headers = {new BasicHeader("Token", token == null ? "" : token),
                new BasicHeader("CardNo", cardNo == null ? "" : cardNo)};
        return client.get(context, url, headers, null, handler);
    }
}
