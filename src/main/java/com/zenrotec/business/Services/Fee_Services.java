/*
 * Builds request paths and form bodies for the room-fee endpoints and hands each call to
 * AsyncHttpClient, together with a BaseServices reply handler that delivers the result in the
 * shape each method names. Apart from the Context set at construction, no state is kept between
 * calls, so the methods may be called in any order. Every result arrives later through the
 * caller's Handler. The two fee queries share one path builder, and both pay overloads end in
 * payFees.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenrotec.business.Entities.AppFee;
import com.zenrotec.business.Entities.RoomInfoList;
import com.zenrotec.httputils.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Property fees of a room: the room's details, its fees, whether the community takes QR-code
 * payments, and the payment itself. Replies reach the Handler as DATA_SUCCESS with the parsed Obj,
 * DATA_FAILURE with the server's Message, or AsyncHttpClient.REQUEST_FAILURE with no obj. The
 * community, building, unit and room pickers are inherited from BaseServices.
 */
public class Fee_Services extends BaseServices {

    public Fee_Services(Context context) {
        // Kept in the inherited mContext, which every request below passes to AsyncHttpClient, so
        // it must be set before any call.
        mContext = context;
    }

    /**
     * Whether the community takes QR-code (union) payments. obj: the Obj text when it does, null
     * when Obj is null (not open).
     */
    public void isOpeningUnionPay(String tel, String token, String pid, String cid, Handler handler) {
        // String.format inserts pid and cid into the query exactly as given; a null argument
        // becomes the text "null".
        String path = String.format("API/Fee/IsOpeningUnionPay?pid=%s&cid=%s", pid, cid);
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("Fee_Services", handler, AS_TEXT));
    }

    /** The room's owner, residents, cars and car ports. obj: RoomInfoList. */
    public void getRoomInfo(String tel, String token, String roomId, Handler handler) {
        String path = String.format("API/Fee/GetRoomInfo/%s", roomId);
        // Parsed as one RoomInfoList object rather than a list, so the owner, residents, cars and
        // car ports arrive together.
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("Fee_Services", handler, asObject(RoomInfoList.class)));
    }

    /**
     * The room's fees grouped by month. year "0" means all years, status "0" unpaid, "1" paid.
     * obj: List&lt;AppFee&gt;.
     */
    public void getFeeByRoomID(String tel, String token, String roomId, String year, String status, Handler handler) {
        // Delegates with month "0". For example, year "0" and status "0" give
        // "...?year=0&month=0&status=0": unpaid fees of every month of every year.
        getFeeByRoomID(tel, token, roomId, year, "0", status, handler);
    }

    /** As above with a month too; month "0" means all months. obj: List&lt;AppFee&gt;. */
    public void getFeeByRoomID(String tel, String token, String roomId, String year, String month, String status,
                               Handler handler) {
        // Worked example: roomId "R1", year "0", month "0" and status "1" give
        // "API/Fee/GetFeeByRoomID/R1?year=0&month=0&status=1".
        String path = String.format("API/Fee/GetFeeByRoomID/%s?year=%s&month=%s&status=%s", roomId, year, month, status);
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("Fee_Services", handler, asList(AppFee.class)));
    }

    /**
     * Pays the fees feeIds (comma-separated lstAPPFees IDs) with the scanned payment code authCode.
     * obj on success: the server's Message.
     */
    public void QRCodeFeesPay(String tel, String token, double money, String authCode, String feeIds, String pid,
                              String cid, String roomId, String staffId, String staffName, String fileNumber,
                              String remark, String ip, Handler handler) {
        // String.valueOf(double) formats the amount, so 12.5 is sent as "12.5" and 30 as "30.0". A
        // caller who needs other formatting passes text to the String overload.
        payFees(tel, token, String.valueOf(money), authCode, feeIds, pid, cid, roomId, staffId, staffName,
                fileNumber, remark, ip, handler);
    }

    /** As above, with the amount as text and no client IP. */
    public void QRCodeFeesPay(String tel, String token, String money, String authCode, String feeIds, String pid,
                              String cid, String roomId, String staffId, String staffName, String fileNumber,
                              String remark, Handler handler) {
        // Ip is sent as an empty string rather than left out, so the form always carries all
        // eleven fields.
        payFees(tel, token, money, authCode, feeIds, pid, cid, roomId, staffId, staffName, fileNumber, remark, "",
                handler);
    }

    /**
     * Both pay overloads pass through here, so the form's field names are defined in this one
     * place.
     */
    private void payFees(String tel, String token, String money, String authCode, String feeIds, String pid,
                         String cid, String roomId, String staffId, String staffName, String fileNumber,
                         String remark, String ip, Handler handler) {
        // The form keys are sent exactly as spelled below, with capitalised names.
        RequestParams params = new RequestParams();
        params.put("Money", money);
        params.put("AuthCode", authCode);
        params.put("FeeIds", feeIds);
        params.put("Pid", pid);
        params.put("Cid", cid);
        params.put("RoomId", roomId);
        params.put("StaffId", staffId);
        params.put("StaffName", staffName);
        params.put("FileNumber", fileNumber);
        params.put("Remark", remark);
        params.put("Ip", ip);
        String path = "API/Fee/QRCodeFeesPay";
        Log.i("Fee_Services", "params==" + params);
        // This is a POST, so the fee IDs and the payment code travel in the request body, not in
        // the path.
        AsyncHttpClient.post(mContext, tel, token, path, params, replyHandler("Fee_Services", handler, AS_MESSAGE));
    }
}
