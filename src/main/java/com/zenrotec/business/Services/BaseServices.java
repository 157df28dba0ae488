/*
 * Turns each server call into exactly one Message on a caller's Handler. A public method builds a
 * relative path or form fields and sends it with AsyncHttpClient, using the caller's Tel and
 * Token. It then hands the reply to replyHandler, which reads the {Status, Obj, Message} envelope
 * and lets an ObjReader decide what obj becomes. mHost and mCommunicationUrl are static and shared
 * by every service instance, so they must be assigned before the first call, while mContext
 * belongs to each instance and is set by the subclass constructor. Subclasses reuse replyHandler
 * and the readers instead of parsing replies themselves.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Entities.MY_KXSH;
import com.zenrotec.business.Entities.NewPolling_KX_Commit;
import com.zenrotec.business.Entities.NewPolling_TaskList;
import com.zenrotec.business.Entities.PatrolSave;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

/**
 * What every service shares: the hosts, the context, and the codes its replies reach a Handler
 * with (DATA_SUCCESS, DATA_FAILURE; a failed request is AsyncHttpClient.REQUEST_FAILURE).
 * Also the calls that several services' callers make: communities, buildings, units and rooms,
 * image addresses and uploads, small red dots, the app log, and the optional-inspection
 * (可选巡检) applications and approvals.
 * Every reply reaches the Handler as DATA_SUCCESS with the Obj read as the caller expects (null
 * when Obj is null), DATA_FAILURE with the server's Message text, or REQUEST_FAILURE with no obj.
 */
public class BaseServices {

    /**
     * Handlers switch on msg.what, so these two values must stay different from each other and
     * from AsyncHttpClient.REQUEST_FAILURE, or a screen can no longer tell a refused request from
     * a failed one.
     */
    public static final int DATA_SUCCESS = 2000;
    public static final int DATA_FAILURE = 2001;

    /** The WYAPI host, ending in '/'. */
    public static String mHost;
    /** The SignalR host of the chats. */
    public static String mCommunicationUrl;
    /** Set to stop a running batch of uploads. */
    public static boolean isStop = false;

    /**
     * Never assigned in this class; subclass constructors set it, and every request passes it to
     * AsyncHttpClient, so a subclass that skips the assignment sends null.
     */
    protected Context mContext;

    /** Reads a successful reply into what the Handler gets as obj (null when Obj is null). */
    protected interface ObjReader {
        /**
         * Any exception thrown here is caught in onSuccess and reported as REQUEST_FAILURE, so a
         * reply with Status true but an Obj that cannot be parsed reaches the screen as if the
         * request had failed.
         */
        Object read(JSONObject response) throws Exception;
    }

    /**
     * The reply handler every call here uses: {"Status","Obj","Message"} to DATA_SUCCESS or
     * DATA_FAILURE, and any failed request (no answer, an HTTP error) to REQUEST_FAILURE.
     */
    protected JsonHttpResponseHandler replyHandler(final String tag, final Handler handler, final ObjReader reader) {
        // Passing null as failureText makes every failure message from this handler carry a null
        // obj.
        return replyHandler(tag, handler, reader, null);
    }

    /** As above; a failed request carries failureText as obj (for screens that show it). */
    protected JsonHttpResponseHandler replyHandler(final String tag, final Handler handler, final ObjReader reader,
                                                   final String failureText) {
        // A new handler per call, so each reply stays tied to the tag, Handler and reader of the
        // call that sent it, and nothing is shared between requests running at the same time.
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(tag, "response==" + response);
                try {
                    // If getBoolean or the reader throws, this message is dropped before
                    // sendMessage and failure sends its own, so the Handler still receives exactly
                    // one message per reply.
                    Message msg = Message.obtain();
                    // getBoolean throws when Status is missing or is not a boolean, which lands in
                    // the catch below and becomes REQUEST_FAILURE.
                    if (response.getBoolean("Status")) {
                        msg.what = DATA_SUCCESS;
                        // A null reader is how plain actions ask for no obj; the Handler then gets
                        // DATA_SUCCESS with obj null.
                        msg.obj = reader == null ? null : reader.read(response);
                    } else {
                        msg.what = DATA_FAILURE;
                        // optString yields an empty string when Message is absent, so a
                        // DATA_FAILURE obj is never null.
                        msg.obj = response.optString("Message");
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(handler, failureText);
                }
            }

            // The three onFailure overloads cover a failed body that parsed as a JSON object, as a
            // JSON array, or not as JSON at all; each ends the same way, so the body itself never
            // reaches the Handler.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failure(handler, failureText);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                failure(handler, failureText);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failure(handler, failureText);
            }
        };
    }

    /**
     * Also called directly by UploadFile before any request is sent, in which case the message is
     * posted from the calling thread.
     */
    private static void failure(Handler handler, String failureText) {
        Message msg = Message.obtain();
        msg.what = AsyncHttpClient.REQUEST_FAILURE;
        msg.obj = failureText;
        handler.sendMessage(msg);
    }

    /** Obj as a list of the given entity. */
    protected static <T> ObjReader asList(final Class<T> type) {
        // isNull is true both when Obj is absent and when it is JSON null, so
        // {"Status":true,"Obj":null} gives DATA_SUCCESS with obj null and the Handler must allow
        // for that; otherwise getString passes the array's JSON text to JSONDeserialize.
        return response -> response.isNull("Obj") ? null : new JSONDeserialize<>(type, response.getString("Obj")).toObjects();
    }

    /** Obj as one entity. */
    protected static <T> ObjReader asObject(final Class<T> type) {
        // Same null rule as asList, but the text is read as a single object.
        return response -> response.isNull("Obj") ? null : new JSONDeserialize<>(type, response.getString("Obj")).toObject();
    }

    /** Obj as its text (a string, or the JSON text of an array or object). */
    protected static final ObjReader AS_TEXT = response -> response.isNull("Obj") ? null : response.getString("Obj");

    /** Obj as a Boolean. */
    protected static final ObjReader AS_BOOL = response -> response.isNull("Obj") ? null : response.optBoolean("Obj");

    /** The server's Message (a success that only reports). */
    protected static final ObjReader AS_MESSAGE = response -> response.getString("Message");

    //region 图片
    /**
     * The address an image id is shown from.
     */
    public String GetImageUrl(String imageId) {
        // mHost already ends in '/', so for id "f12" the result is mHost followed by
        // "API/File/GetImage/f12"; no request is made, and while mHost is null the text starts
        // with "null".
        return mHost + "API/File/GetImage/" + imageId;
    }

    /**
     * Uploads one picture. obj on success is an ImgIDAndPatrolSave with the new image id and the
     * given patrol record (the fourth argument, kept only when it is a PatrolSave).
     */
    public void UploadFile(String Tel, String Token, String filePath, final Object patrolSave, final Handler handler) {
        RequestParams params = new RequestParams();
        try {
            // new File throws NullPointerException for a null path, and putting a File that does
            // not exist throws FileNotFoundException; both are caught below.
            params.put("file", new File(filePath));
        } catch (FileNotFoundException | NullPointerException e) {
            e.printStackTrace();
            // The Handler gets REQUEST_FAILURE with a null obj and no request is sent, so a
            // missing file looks the same to the caller as a network error.
            failure(handler, null);
            return;
        }
        // The reader runs only when Status is true and bundles the new image id with the record
        // the caller passed in, so the Handler receives both together without keeping its own
        // mapping.
        AsyncHttpClient.post(mContext, Tel, Token, "API/File/Upload", params, replyHandler("UploadFile", handler, response -> {
            ImgIDAndPatrolSave result = new ImgIDAndPatrolSave();
            result.serviceImageId = response.getString("Obj");
            // instanceof is false for null and for any other type, and in those cases patrolSave
            // in the result is null.
            result.patrolSave = patrolSave instanceof PatrolSave ? (PatrolSave) patrolSave : null;
            return result;
        }));
    }

    /**
     * Uploads one picture for an item. obj on success is the text "imageId,itemId", for example
     * "f12,TF3".
     */
    public void UploadFile(String Tel, String Token, String filePath, final String itemId, final Handler handler, int type) {
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(filePath));
        } catch (FileNotFoundException | NullPointerException e) {
            e.printStackTrace();
            failure(handler, null);
            return;
        }
        // Only this overload sends a Type field with the file; the PatrolSave overload sends the
        // file alone.
        params.put("Type", type);
        // The reader appends ',' and itemId to Obj's text, so a Handler that receives several
        // uploads can match each image id to its item from the message alone.
        AsyncHttpClient.post(mContext, Tel, Token, "API/File/Upload", params,
                replyHandler("UploadFile", handler, response -> response.getString("Obj") + "," + itemId));
    }
    //endregion

    /**
     * 上传日志 (the patrol upload's trace). Only the reply code is sent to the handler.
     */
    public void SetLog(String Tel, String Token, String Content, String Remark, final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("Content", Content);
        params.put("Remark", Remark);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Common/AppLog", params, replyHandler("SetLog", handler, null));
    }

    //region 小区、楼栋、单元、房屋 (obj: List<FeeQuery>)
    /**
     * The communities the staff member may work in.
     */
    public void getPermissionCommunity(String Tel, String Token, String StaffId, final Handler handler) {
        // String.format inserts StaffId unchanged into a relative path; a null id becomes the text
        // "null" in the path instead of raising an error.
        String path = String.format("API/CommunityInfo/GetPermissionCommunity/%s", StaffId);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getPermissionCommunity", handler, asList(FeeQuery.class)));
    }

    /**
     * The communities of a staff member or, given a property company id, of that company.
     */
    public void getCommunityBySid(String Tel, String Token, String Id, final Handler handler) {
        String path = String.format("API/CommunityInfo/GetCommunityBySid/%s", Id);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getCommunityBySid", handler, asList(FeeQuery.class)));
    }

    /**
     * Building, unit and room follow the community pattern: one id in the path and a List of
     * FeeQuery back, so a screen can handle every level with the same Handler code.
     */
    public void getBuildByCID(String Tel, String Token, String CommunityId, final Handler handler) {
        String path = String.format("API/CommunityInfo/GetBuildByCID/%s", CommunityId);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getBuildByCID", handler, asList(FeeQuery.class)));
    }

    public void getUnitByBuildId(String Tel, String Token, String BuildId, final Handler handler) {
        String path = String.format("API/CommunityInfo/GetUnitByBuildId/%s", BuildId);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getUnitByBuildId", handler, asList(FeeQuery.class)));
    }

    public void getRoomByUnitId(String Tel, String Token, String UnitId, final Handler handler) {
        String path = String.format("API/CommunityInfo/GetRoomByUnitId/%s", UnitId);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getRoomByUnitId", handler, asList(FeeQuery.class)));
    }
    //endregion

    //region 小红点
    /**
     * The staff member's small red dots; obj is a List of SmallRedDot.
     */
    public void GetSmallRedWarn(String Tel, String Token, String StaffId, String Pid, final Handler handler) {
        // Both ids go into the query string exactly as given, while the community lookups put a
        // single id in the path.
        String path = String.format("API/Common/GetSmallRedWarn?StaffID=%s&PID=%s", StaffId, Pid);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("GetSmallRedWarn", handler, asList(SmallRedDot.class)));
    }

    /**
     * Clears the staff member's red dot of one type.
     */
    public void DelSmallRedWarn(String Tel, String Token, String StaffId, String Pid, String Type, final Handler handler) {
        String path = String.format("API/Common/DelSmallRedWarn?StaffID=%s&PID=%s&Type=%s", StaffId, Pid, Type);
        // A GET with the ids in the query. Customer_Services overrides this method with a POST of
        // form fields, so the request that goes out depends on the instance's class.
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("DelSmallRedWarn", handler, null));
    }
    //endregion

    //region 可选巡检申请与审批
    /**
     * The optional inspection tasks a staff member may apply for; obj is a List of
     * NewPolling_TaskList.
     */
    public void getApplyForPatrolTask(String Tel, String Token, String CID, String StaffID, final Handler handler) {
        String path = String.format("API/Inspection/GetApplyForPatrolTask?CID=%s&StaffID=%s", CID, StaffID);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getApplyForPatrolTask", handler, asList(NewPolling_TaskList.class)));
    }

    /**
     * Whether the plan's task can be applied for; obj is a NewPolling_KX_Commit.
     */
    public void getCanApplyTask(String Tel, String Token, String CID, String TPPID, final Handler handler) {
        String path = String.format("API/Inspection/GetCanApplyTask?CID=%s&TPPID=%s", CID, TPPID);
        // asObject, unlike the list readers around it, because Obj here is a single entity.
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getCanApplyTask", handler, asObject(NewPolling_KX_Commit.class)));
    }

    /**
     * Submits an application; Tasks and Approvers are JSON arrays
     * ([{"TaskMainID","TaskDetailerID"}], [{"StaffID"}]). obj is a Boolean.
     */
    public void submitApplyForPatrol(String Tel, String Token, String CID, String StaffID, String Remark,
                                     String Tasks, String Approvers, final Handler handler) {
        // Tasks and Approvers travel as ready-made JSON text in ordinary form fields; nothing here
        // builds or checks them.
        RequestParams params = new RequestParams();
        params.put("CID", CID);
        params.put("StaffID", StaffID);
        params.put("Remark", Remark);
        params.put("Tasks", Tasks);
        params.put("Approvers", Approvers);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Inspection/SubmitApplyForPatrol", params,
                replyHandler("submitApplyForPatrol", handler, AS_BOOL));
    }

    /**
     * The staff member's own applications, ten at a time after LastID; obj is a List of MY_KXSH.
     */
    public void getMyApply(String Tel, String Token, String CID, String StaffID, String LastID, final Handler handler) {
        String path = String.format("API/Inspection/GetMyApply?CID=%s&StaffID=%s&LastID=%s", CID, StaffID, LastID);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getMyApply", handler, asList(MY_KXSH.class)));
    }

    /**
     * One application; obj is a MY_KXSH.
     */
    public void getMyApplyDetails(String Tel, String Token, String ID, final Handler handler) {
        String path = String.format("API/Inspection/GetApplyDetails/%s", ID);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getMyApplyDetails", handler, asObject(MY_KXSH.class)));
    }

    /**
     * The applications the staff member approves: Type 1 pending (待办), 2 done (已办); obj is a
     * List of MY_KXSH.
     */
    public void getMyShenpi(String Tel, String Token, String CID, String StaffID, int Type, String LastID, final Handler handler) {
        // %s writes the int Type as its decimal text, so Type 1 becomes "Type=1" in the query.
        String path = String.format("API/Inspection/GetMyApproval?CID=%s&StaffID=%s&Type=%s&LastID=%s", CID, StaffID, Type, LastID);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("getMyShenpi", handler, asList(MY_KXSH.class)));
    }

    /**
     * Approves (Status 2) or refuses (Status 3) an application with a reason; obj is a Boolean.
     */
    public void submitResult(String Tel, String Token, String ID, String StaffID, String Remark, int Status, final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("StaffID", StaffID);
        params.put("Remark", Remark);
        // Status is sent as an int; only 2 and 3 are described, and any other value goes to the
        // server unchanged.
        params.put("Status", Status);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Inspection/SubmitApproval", params,
                replyHandler("submitResult", handler, AS_BOOL));
    }
    //endregion
}
