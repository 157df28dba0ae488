/*
 * Fetches the internal notice list for a staff member and delivers it to a caller's Handler as an
 * asynchronous Message. Before deserializing the list, it caches the raw Obj JSON text in ACache
 * under the key Notification_List. The constructor sets both mContext and mACache, and the success
 * callback needs both.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.NotificationLists;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import com.zenrotec.Property.Utils.ACache;

public class Notification_Services extends BaseServices {
    public Notification_Services(Context context) {
        this.mContext = context;
        mACache = ACache.get(mContext);
    }

    /**
     * This is the cache the success path writes the raw notice list text into. It is opened once
     * per service instance from the constructor's Context.
     */
    public ACache mACache;

    //业务事件
    public RequestHandle Handle_Notification_List; //内部通知列表

    //业务普通方法
    public void Notifications(String Host,final String PMC_ID,final String StaffIDs,final String Cid,final String LastID,final Handler handler) {
        // StaffIDs becomes a path segment, while Cid and LastID are query values. For StaffIDs
        // "7", Cid "3" and LastID "0", the path is
        // API/Property/GetInternalNotices_New/7?cid=3&lastId=0.
        String Params = String.format("API/Property/GetInternalNotices_New/%s?cid=%s&lastId=%s", StaffIDs,Cid,LastID);
        Log.i("noticedebug000857","url:"+Params);
        // One Message is obtained before the request and shared by the callbacks; whichever
        // callback runs sets what and obj on it before sending it.
        final Message msg = Message.obtain();
        Handle_Notification_List = AsyncHttpClient.get(mContext, Host, PMC_ID, Params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("noticedebug000857","Notifications:"+response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        msg.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // The cache is written before deserialization, so an Obj that then
                            // fails to parse stays cached even though the handler receives
                            // REQUEST_FAILURE. When Obj is null, the previously cached text is
                            // left untouched.
                            mACache.put("Notification_List",response.getString("Obj"));
                            msg.obj = new JSONDeserialize<>(NotificationLists.class, response.getString("Obj")).toObjects();
                        } else {
                            msg.obj = null;
                        }
                        handler.sendMessage(msg);
                    } else {
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // If Status or Message is absent or parsing throws, the exception is
                    // printed and the handler receives REQUEST_FAILURE.
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // obj stays null, as Message.obtain left it, because every step that can throw
                // comes before an obj assignment.
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }
}
