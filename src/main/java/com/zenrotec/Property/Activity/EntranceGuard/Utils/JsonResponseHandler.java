/*
 * Turns a JSON HTTP reply into a Message posted to the given Handler. A reply whose Status is true
 * becomes a success message carrying the Obj text deserialized into type, as a list when isList is
 * set and as one object otherwise. A false Status becomes a failure message carrying the Message
 * text. A transport failure becomes a failure message with no payload.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zenrotec.httputils.JSONDeserialize;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

import org.json.JSONObject;

/****
 * Service返回Json结果解析
 ****/
public class JsonResponseHandler<T extends Serializable> extends JsonHttpResponseHandler {
    //消息处理句柄
    private Handler handler;
    //数据类型
    private Class<T> type;
    //返回数据类型 true数组 false 对象
    private boolean isList;
    /****
     * 构造函数
     *****/
    public JsonResponseHandler(Class<T> type,Handler handler,boolean isList) {
        this.handler=handler;
        this.type=type;
        this.isList=isList;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            Log.d("D",handler.toString()+response.toString());
            // Any missing key or parse error below lands in the catch, which only prints the
            // trace, so the handler then receives no message at all.
            if (response.getBoolean("Status")) {
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_SUCCESS;
                JSONDeserialize<T> json=new JSONDeserialize(type, response.getString("Obj"));
                if(isList){
                    msg.obj = json.toObjects();//成功
                }else{
                    msg.obj =json.toObject();
                }
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;//失败
                msg.obj=response.getString("Message");
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // obj stays null here, unlike the Status-false case, so receivers get no server text to
        // show.
        Message msg = new Message();
        msg.what = AsyncHttpClient.REQUEST_FAILURE;//失败
        handler.sendMessage(msg);
    }

}
