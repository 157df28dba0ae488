/*
 * Fetches a room's 梯控 information with one GET through AsyncHttpClient.get2, which takes the token
 * and card number instead of the tel and token used elsewhere. The reply is unwrapped twice. First
 * the outer Status is checked; then the Data field, itself JSON text, is parsed for Valid and Obj.
 * Only a valid inner object yields DATA_SUCCESS; every other outcome reaches the Handler as
 * DATA_FAILURE or REQUEST_FAILURE with no obj.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.TiKongInfoBean;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiKongServices extends BaseServices {


    public TiKongServices(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 获取房间对应的梯控信息，结果通过 hd 返回
     */
    public void obtainTkInfo(String token, String cardno, String roomid, final Handler hd) {
            // An absolute URL rather than a path relative to the client's base, with roomid
            // appended as given.
            String url = "https://apifive.backend.example/LadderControl/APP_YZ_GetKey?RoomID=" + roomid;
        Log.e("uiouio", "response==" + url);
        // One Message is obtained up front and filled in by whichever callback runs. Each branch
        // below sends it once.
        final Message message = Message.obtain();
        AsyncHttpClient.get2(mContext, token, cardno, url, new JsonHttpResponseHandler() {
            //正确返回事件
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Log.e("uiouio", "response==" + response);
                try {
                    if (response.optBoolean("Status")) {
                        // Data holds JSON as a string, so it is parsed a second time. Text that is
                        // not a JSON object makes the constructor throw, and the catch reports
                        // DATA_FAILURE.
                        JSONObject objInfo = new JSONObject(response.optString("Data"));
                        // optBoolean returns false when Valid is missing, so a reply without it
                        // counts as a failure.
                        if (objInfo.optBoolean("Valid")) {
                            message.what = BaseServices.DATA_SUCCESS;
                            if (!objInfo.isNull("Obj")) {
                                // The inner Obj text is parsed into TiKongInfoBean entities.
                                message.obj = new JSONDeserialize<TiKongInfoBean>(TiKongInfoBean.class, objInfo.optString("Obj")).toObjects();
                            } else {
                                message.obj = null;
                            }
                        } else {
                            // No obj is set on any failure, so the Handler cannot tell an invalid
                            // inner reply from a failed outer Status.
                            message.what = DATA_FAILURE;
                        }
                        hd.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        hd.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = DATA_FAILURE;
                    hd.sendMessage(message);
                }
            }

            //失败返回事件
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                hd.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                hd.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A top-level JSON array is not a usable reply. It is reported as DATA_FAILURE
                // rather than as a request failure.
                message.what = DATA_FAILURE;
                hd.sendMessage(message);
            }
        });
    }


}
