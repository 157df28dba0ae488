package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.HouseInspectCommunity;
import com.zenrotec.business.Entities.InspectHouse;
import com.zenrotec.business.Entities.InspectHouseDetails;
import com.zenrotec.business.Entities.InspectHouseTimeLine;
import com.zenrotec.business.Entities.YF_Score;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * House inspection (验房) records. Replies reach the Handler as DATA_SUCCESS with the parsed Obj,
 * DATA_FAILURE with the server's Message, or AsyncHttpClient.REQUEST_FAILURE; the failure carries a
 * text obj because the screens show obj for 1001 as well.
 */
public class InspectHouseServices extends BaseServices {

    public InspectHouseServices(Context context) {
        mContext = context;
    }

    /** What a DATA_SUCCESS carries as obj. */
    private static final int MESSAGE = 1, OBJECT = 2, LIST = 3;

    /**
     * Records handled by one staff member. status is one status or several joined by commas
     * ("0,1,2,3"), key the search text ("" for all), startDate/endDate "yyyy-MM-dd HH:mm:ss",
     * lastId the Id of the last row loaded ("" for the first page). obj: List&lt;InspectHouse&gt;.
     */
    public void getRecordByStaffId(String tel, String token, String staffId, String status, String key,
                                   String startDate, String endDate, String lastId, String pageSize,
                                   Handler handler) {
        String path = String.format("API/InspectHouse/GetRecordByStaffId/%s?status=%s&key=%s&startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
                staffId, status, key, startDate, endDate, lastId, pageSize);
        AsyncHttpClient.get(mContext, tel, token, path, reply(path, handler, LIST, InspectHouse.class));
    }

    /** As getRecordByStaffId, for the records of one community. obj: List&lt;InspectHouse&gt;. */
    public void getRecordByCommunityID(String tel, String token, String communityId, String status, String key,
                                       String startDate, String endDate, String lastId, String pageSize,
                                       Handler handler) {
        String path = String.format("API/InspectHouse/GetRecordByCommunityId/%s?status=%s&key=%s&startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
                communityId, status, key, startDate, endDate, lastId, pageSize);
        AsyncHttpClient.get(mContext, tel, token, path, reply(path, handler, LIST, InspectHouse.class));
    }

    /**
     * The communities of a property company (id) or of a staff member, for the list's filter.
     * obj: List&lt;HouseInspectCommunity&gt; (BaseServices' version reads FeeQuery).
     */
    @Override
    public void getCommunityBySid(String tel, String token, String id, Handler handler) {
        String path = String.format("API/CommunityInfo/GetCommunityBySid/%s", id);
        AsyncHttpClient.get(mContext, tel, token, path, reply(path, handler, LIST, HouseInspectCommunity.class));
    }

    /** One record. obj: InspectHouseDetails. */
    public void getRecordInfoByUUID(String tel, String token, String uuid, Handler handler) {
        String path = String.format("API/InspectHouse/GetRecordInfoByUUID/%s", uuid);
        AsyncHttpClient.get(mContext, tel, token, path, reply(path, handler, OBJECT, InspectHouseDetails.class));
    }

    /** The owner's score of one record. obj: YF_Score, null when not scored. */
    public void getScore(String tel, String token, String uuid, Handler handler) {
        String path = String.format("API/InspectHouse/GetScore/%s", uuid);
        AsyncHttpClient.get(mContext, tel, token, path, reply(path, handler, OBJECT, YF_Score.class));
    }

    /** The status changes of one record. obj: List&lt;InspectHouseTimeLine&gt;. */
    public void getTimeLineByUUID(String tel, String token, String uuid, Handler handler) {
        String path = String.format("API/InspectHouse/GetTimeLineByUUID/%s", uuid);
        AsyncHttpClient.get(mContext, tel, token, path, reply(path, handler, LIST, InspectHouseTimeLine.class));
    }

    /**
     * Moves a record to a new status and logs the step. id is a new 32-hex id for the step,
     * orderId the record's Id, created "yyyy-MM-dd HH:mm:ss". obj on success: the server's Message.
     */
    public void changeOrderStatus(String tel, String token, String id, String orderId, String created,
                                  String staffId, String staffName, String staffTel, String memo,
                                  String status, Handler handler) {
        RequestParams params = new RequestParams();
        params.put("Id", id);
        params.put("OrderId", orderId);
        params.put("Created", created);
        params.put("StaffId", staffId);
        params.put("StaffName", staffName);
        params.put("StaffTel", staffTel);
        params.put("Memo", memo);
        params.put("Status", status);
        String path = "API/InspectHouse/ChangeOrderStatus";
        Log.i("InspectHouseServices", "params==" + params);
        AsyncHttpClient.post(mContext, tel, token, path, params, reply(path, handler, MESSAGE, null));
    }

    private <T> JsonHttpResponseHandler reply(final String path, final Handler handler, final int kind,
                                              final Class<T> type) {
        Log.i("InspectHouseServices", "url==" + path);
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("InspectHouseServices", "response==" + response);
                try {
                    Message msg = Message.obtain();
                    if (response.getBoolean("Status")) {
                        msg.what = DATA_SUCCESS;
                        if (kind == MESSAGE) {
                            msg.obj = response.getString("Message");
                        } else if (response.isNull("Obj")) {
                            msg.obj = null;
                        } else if (kind == OBJECT) {
                            msg.obj = new JSONDeserialize<>(type, response.getString("Obj")).toObject();
                        } else {
                            msg.obj = new JSONDeserialize<>(type, response.getString("Obj")).toObjects();
                        }
                    } else {
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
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

    private static void sendRequestFailure(Handler handler) {
        Message msg = Message.obtain();
        msg.what = AsyncHttpClient.REQUEST_FAILURE;
        msg.obj = "网络连接失败，请检查网络";
        handler.sendMessage(msg);
    }
}
