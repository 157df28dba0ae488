/*
 * Fetches patrol tasks, history and points with GET, and records scanned points with POST, all
 * through AsyncHttpClient. The three list fetches share listReply. It parses Obj into an entity
 * list and, only for a successful reply with a non-null Obj, writes the whole reply to ACache
 * under the given key, so an offline screen can read the last good reply. The static fields pass
 * the chosen patrol from the task lists to the point screen and are shared by every instance. Each
 * list fetch stores its RequestHandle in a public field so the latest one can be cancelled.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.business.Entities.PatrolInfo;
import com.zenrotec.business.Entities.PatrolPoint;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Patrol (巡更) tasks, their points and the records of scanned points, for the patrol screens
 * that also work offline. Successful list replies are kept whole (Status, Obj, Message) in ACache,
 * where the screens read them without a network: today's tasks under "patrolInfos", the first
 * page of the history under "patrolHistory", a task's points under the key the caller passes
 * (its WTId). Replies reach the Handler as DATA_SUCCESS, DATA_FAILURE with the server's Message, or
 * AsyncHttpClient.REQUEST_FAILURE with no obj.
 */
public class Patrol_Services extends BaseServices {

    /** The patrol the point screen works on, set by the task lists before they open it. */
    public static String CommunityId;
    /**
     * The WTId of the patrol being worked on. Being static, it is shared by every instance and
     * kept until the next assignment.
     */
    public static String wId;
    /** "start,end" of the patrol's time window. */
    public static String time;
    /** The ACache key the point list is kept under ("" keeps nothing). */
    public static String cache;
    /** The cached point list handed to the point screen offline. */
    public static String patrolStr;
    /** The Id(s) of the last scanned point(s). */
    public static String pos;

    /** The latest request of each kind, for cancelling. */
    public RequestHandle Handle_PatrolInfo;
    /**
     * Each field is replaced on every call, so only the newest request of each kind can be
     * cancelled through it.
     */
    public RequestHandle Handle_PatrolHistoryInfo;
    public RequestHandle Handle_PatrolPoint;

    public Patrol_Services(Context context) {
        mContext = context;
    }

    /** Today's patrol tasks of a staff member. obj: List&lt;PatrolInfo&gt;, null when Obj is null. */
    public void getPatrolInfos(String tel, String token, String staffId, final Handler handler) {
        // For example, staffId "12" gives "API/Patrol/GetTodayPatrol/12".
        String url = String.format("API/Patrol/GetTodayPatrol/%s", staffId);
        // Only a successful reply with a non-null Obj overwrites "patrolInfos". A failure or an
        // empty day leaves the previously cached tasks in place.
        Handle_PatrolInfo = AsyncHttpClient.get(mContext, tel, token, url,
                listReply(url, PatrolInfo.class, "patrolInfos", handler));
    }

    /**
     * Past patrol tasks of a staff member, after the task whose WTId is lastId ("" for the first
     * page). obj: List&lt;PatrolInfo&gt;, null when Obj is null.
     */
    public void getPatrolHistoryInfos(String tel, String token, String staffId, String lastId, final Handler handler) {
        String url = String.format("API/Patrol/GetHistoryPatrol/%s?lastId=%s", staffId, lastId);
        // Only the first page is cached. An empty lastId uses the key "patrolHistory"; later pages
        // pass null and are not stored, so the cache never holds a later page.
        Handle_PatrolHistoryInfo = AsyncHttpClient.get(mContext, tel, token, url,
                listReply(url, PatrolInfo.class, TextUtils.isEmpty(lastId) ? "patrolHistory" : null, handler));
    }

    /**
     * The points of one patrol task (wId) for a staff member; the whole reply is kept in ACache
     * under cacheKey unless it is empty. obj: List&lt;PatrolPoint&gt;, null when Obj is null.
     */
    public void getPatrolPoint(String tel, String token, String staffId, String wId, String cacheKey,
                               final Handler handler) {
        String url = String.format("API/Patrol/GetPatrolAddress/%s?WTId=%s", staffId, wId);
        // An empty or null cacheKey becomes null, which listReply treats as no caching.
        Handle_PatrolPoint = AsyncHttpClient.get(mContext, tel, token, url,
                listReply(url, PatrolPoint.class, TextUtils.isEmpty(cacheKey) ? null : cacheKey, handler));
    }

    /**
     * Records a scanned point. pwaId is the point's Id, image the uploaded photo id(s) or "".
     * obj on success: the whole reply as JSON text, whose Obj the screens read as the point's new
     * {Id, Status}.
     */
    public void setPatrolRecord(String tel, String token, String staffId, String appDate, String communityId,
                                String companyId, String image, String pwaId, String lng, String lat,
                                final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("StaffId", staffId);
        params.put("AppDate", appDate);
        params.put("CommunityId", communityId);
        params.put("CompanyId", companyId);
        params.put("Image", image);
        // The key is spelled "PWAID" in capitals, unlike the pwaId parameter.
        params.put("PWAID", pwaId);
        params.put("Lng", lng);
        params.put("Lat", lat);
        Log.i("setPatrolRecord", "params==" + params);
        AsyncHttpClient.post(mContext, tel, token, "API/Patrol/SetPatrolRecord", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("setPatrolRecord", "response==" + response);
                try {
                    Message msg = Message.obtain();
                    // getBoolean throws when Status is missing or is not a boolean. The catch
                    // below turns that into a request failure.
                    if (response.getBoolean("Status")) {
                        msg.what = DATA_SUCCESS;
                        // The whole reply, not only Obj, is handed over as text, so the receiving
                        // screen parses it again to reach Obj.
                        msg.obj = response.toString();
                    } else {
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be read is reported the same way as a network error:
                    // REQUEST_FAILURE with no obj.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            // Both failure forms map to REQUEST_FAILURE, and any error body the server sent is
            // dropped.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                sendRequestFailure(handler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sendRequestFailure(handler);
            }
        });
    }

    /** A list reply; a successful one is also kept whole in ACache under cacheKey when not null. */
    private <T> JsonHttpResponseHandler listReply(final String url, final Class<T> type, final String cacheKey,
                                                  final Handler handler) {
        // Logged when the handler is built, which is before the request is sent.
        Log.i("Patrol_Services", "url==" + url);
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Patrol_Services", "response==" + response);
                try {
                    Message msg = Message.obtain();
                    if (response.getBoolean("Status")) {
                        msg.what = DATA_SUCCESS;
                        // isNull is true both for a missing Obj and for a JSON null. Either case
                        // gives DATA_SUCCESS with a null obj and leaves the cache untouched.
                        if (!response.isNull("Obj")) {
                            // A parse error here jumps to the catch and becomes REQUEST_FAILURE,
                            // and nothing is cached.
                            msg.obj = new JSONDeserialize<>(type, response.getString("Obj")).toObjects();
                            if (cacheKey != null) {
                                // The cache is written only after parsing succeeded. The whole
                                // reply is stored rather than just Obj, so a reader of the cache
                                // sees the same Status, Obj and Message.
                                ACache.get(mContext).put(cacheKey, response.toString());
                            }
                        } else {
                            msg.obj = null;
                        }
                    } else {
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same fallback as in setPatrolRecord: an unreadable reply counts as a
                    // failed request.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                sendRequestFailure(handler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sendRequestFailure(handler);
            }
        };
    }

    /**
     * Static and shared by every handler, so every failure path sends the same message: what is
     * REQUEST_FAILURE and obj is null.
     */
    private static void sendRequestFailure(Handler handler) {
        Message msg = Message.obtain();
        msg.what = AsyncHttpClient.REQUEST_FAILURE;
        handler.sendMessage(msg);
    }
}
