/*
 * Wraps the house-inspection endpoints: list queries by staff member or community with status,
 * text, date and paging filters; single-record lookups by UUID; and a status change posted as a
 * form. Each call builds a path and hands it to AsyncHttpClient. A BaseServices reply handler
 * parses Obj into the named entity type and always supplies the same failure text. The
 * getCommunityBySid override keeps the inherited signature but changes the type the list is parsed
 * into. No state is shared between calls apart from the Context.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenrotec.business.Entities.HouseInspectCommunity;
import com.zenrotec.business.Entities.InspectHouse;
import com.zenrotec.business.Entities.InspectHouseDetails;
import com.zenrotec.business.Entities.InspectHouseTimeLine;
import com.zenrotec.business.Entities.YF_Score;
import com.zenrotec.httputils.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * House inspection (验房) records. Replies reach the Handler as DATA_SUCCESS with the parsed Obj,
 * DATA_FAILURE with the server's Message, or AsyncHttpClient.REQUEST_FAILURE; the failure carries a
 * text obj because the screens show obj for 1001 as well.
 */
public class InspectHouseServices extends BaseServices {

    public InspectHouseServices(Context context) {
        mContext = context;
    }

    /** What a failed request carries, as the screens show it. */
    private static final String FAILURE = "网络连接失败，请检查网络";

    /**
     * Records handled by one staff member. status is one status or several joined by commas
     * ("0,1,2,3"), key the search text ("" for all), startDate/endDate "yyyy-MM-dd HH:mm:ss",
     * lastId the Id of the last row loaded ("" for the first page). obj: List&lt;InspectHouse&gt;.
     */
    public void getRecordByStaffId(String tel, String token, String staffId, String status, String key,
                                   String startDate, String endDate, String lastId, String pageSize,
                                   Handler handler) {
        // String.format inserts every value verbatim. For example, staffId "7", status "0,1", key
        // "", lastId "" and pageSize "20" give
        // ".../GetRecordByStaffId/7?status=0,1&key=&startDate=...&endDate=...&lastId=&pageSize=20".
        String path = String.format("API/InspectHouse/GetRecordByStaffId/%s?status=%s&key=%s&startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
                staffId, status, key, startDate, endDate, lastId, pageSize);
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("InspectHouseServices", handler, asList(InspectHouse.class), FAILURE));
    }

    /** As getRecordByStaffId, for the records of one community. obj: List&lt;InspectHouse&gt;. */
    public void getRecordByCommunityID(String tel, String token, String communityId, String status, String key,
                                       String startDate, String endDate, String lastId, String pageSize,
                                       Handler handler) {
        // Uses the same query string as getRecordByStaffId and differs only in the path segment
        // and the ID in it, so a change to one filter has to be made in both methods.
        String path = String.format("API/InspectHouse/GetRecordByCommunityId/%s?status=%s&key=%s&startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
                communityId, status, key, startDate, endDate, lastId, pageSize);
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("InspectHouseServices", handler, asList(InspectHouse.class), FAILURE));
    }

    /**
     * The communities of a property company (id) or of a staff member, for the list's filter.
     * obj: List&lt;HouseInspectCommunity&gt; (BaseServices' version reads FeeQuery).
     */
    @Override
    public void getCommunityBySid(String tel, String token, String id, Handler handler) {
        // One endpoint serves both a company ID and a staff ID. The override changes only the type
        // the list is parsed into, not the request.
        String path = String.format("API/CommunityInfo/GetCommunityBySid/%s", id);
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("InspectHouseServices", handler, asList(HouseInspectCommunity.class), FAILURE));
    }

    /** One record. obj: InspectHouseDetails. */
    public void getRecordInfoByUUID(String tel, String token, String uuid, Handler handler) {
        String path = String.format("API/InspectHouse/GetRecordInfoByUUID/%s", uuid);
        // asObject rather than asList, because this returns a single record's details.
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("InspectHouseServices", handler, asObject(InspectHouseDetails.class), FAILURE));
    }

    /** The owner's score of one record. obj: YF_Score, null when not scored. */
    public void getScore(String tel, String token, String uuid, Handler handler) {
        String path = String.format("API/InspectHouse/GetScore/%s", uuid);
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("InspectHouseServices", handler, asObject(YF_Score.class), FAILURE));
    }

    /** The status changes of one record. obj: List&lt;InspectHouseTimeLine&gt;. */
    public void getTimeLineByUUID(String tel, String token, String uuid, Handler handler) {
        String path = String.format("API/InspectHouse/GetTimeLineByUUID/%s", uuid);
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("InspectHouseServices", handler, asList(InspectHouseTimeLine.class), FAILURE));
    }

    /**
     * Moves a record to a new status and logs the step. id is a new 32-hex id for the step,
     * orderId the record's Id, created "yyyy-MM-dd HH:mm:ss". obj on success: the server's Message.
     */
    public void changeOrderStatus(String tel, String token, String id, String orderId, String created,
                                  String staffId, String staffName, String staffTel, String memo,
                                  String status, Handler handler) {
        // Posted as a form body. The keys are sent exactly as spelled below.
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
        // Like every request in this class, a failure carries FAILURE. A success carries the
        // server's Message rather than a parsed entity.
        AsyncHttpClient.post(mContext, tel, token, path, params, replyHandler("InspectHouseServices", handler, AS_MESSAGE, FAILURE));
    }
}
