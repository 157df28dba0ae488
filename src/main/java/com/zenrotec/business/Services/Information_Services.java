package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.Information;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Industry information (资讯) lists. Replies reach the Handler as DATA_SUCCESS with a
 * List&lt;Information&gt; (null when Obj is null), DATA_FAILURE with the server's Message, or
 * AsyncHttpClient.REQUEST_FAILURE with a text obj, since the list screens toast obj on 1001 too.
 */
public class Information_Services extends BaseServices {

    public Information_Services(Context context) {
        mContext = context;
    }

    /**
     * One page of information of one type (100 行业动态 ... 105 求职招聘), after the item whose ID is
     * lastId; "" asks for the first page.
     */
    public void Informations(String tel, String token, int typeId, String lastId, final Handler handler) {
        String path = String.format("API/Information/GetInformations?typeId=%s&lastId=%s", typeId, lastId);
        Log.i("Informations", "url==" + path);
        AsyncHttpClient.get(mContext, tel, token, path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Informations", "response==" + response);
                try {
                    Message msg = Message.obtain();
                    if (response.getBoolean("Status")) {
                        msg.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            msg.obj = new JSONDeserialize<>(Information.class, response.getString("Obj")).toObjects();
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
        });
    }

    private static void sendRequestFailure(Handler handler) {
        Message msg = Message.obtain();
        msg.what = AsyncHttpClient.REQUEST_FAILURE;
        msg.obj = "网络连接失败，请检查网络";
        handler.sendMessage(msg);
    }
}
