/*
 * Sends account and property lookup requests through AsyncHttpClient and reports the results to a
 * Handler supplied by the caller. getToken parses the reply itself and posts a Message whose what
 * is REQUEST_SUCCESS or REQUEST_FAILURE; the other calls hand parsing to JsonResponseHandler with
 * an entity class. Each call keeps its RequestHandle in a public field, and getToken and login
 * share handleLogin, so the later call replaces the earlier handle.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.Property.Activity.EntranceGuard.Model.Login_Info;
import com.zenrotec.Property.Activity.EntranceGuard.Utils.AsyncHttpClient;
import com.zenrotec.Property.Activity.EntranceGuard.Utils.JsonResponseHandler;
import com.zenrotec.business.Entities.BaseObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PropertyServices {
    public Context mContext;

    public PropertyServices(Context context) {
        this.mContext = context;
    }
    public RequestHandle handleCommunity;
    public RequestHandle handleProperty;
    public RequestHandle handleLogin;
    public RequestHandle handleUnit;

    public void getToken(String phone, final Handler handler) {
        String url = "GetToken?phone=%s&clientType=22";
        url = String.format(url, phone);
        handleLogin = AsyncHttpClient.get(mContext, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d("D", response.toString());
                    // A reply with Status true yields REQUEST_SUCCESS carrying the Obj string;
                    // otherwise REQUEST_FAILURE carrying the Message text.
                    if (response.getBoolean("Status")) {
                        Message message = new Message();
                        message.what = AsyncHttpClient.REQUEST_SUCCESS;
                        message.obj = response.getString("Obj");
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        message.obj = response.getString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception ex) {
                    // If Status, Obj or Message is absent or of the wrong type, the exception is
                    // only printed and no Message is sent, so the caller receives nothing for that
                    // request.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures send REQUEST_FAILURE with obj left null, unlike the
                // Status-false case, which carries the server's text.
                Message message = new Message();
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });

    }

    public void login(String userName, String passwords, Handler handler) {
        String url = "API/Account/Login";
        RequestParams params = new RequestParams();
        params.put("UserName", userName);
        params.put("PassWord", passwords);
        // Overwrites handleLogin, which getToken also uses.
        handleLogin = AsyncHttpClient.post(mContext, url, params, new JsonResponseHandler<Login_Info>(Login_Info.class, handler, false));
    }

    public void getProperties(Handler handler) {

        String url = "API/EntranceGuard/Companies";
        // The companies list takes no parameters; the reply is parsed as BaseObject.
        handleProperty = AsyncHttpClient.get(mContext, url, new JsonResponseHandler<BaseObject>(BaseObject.class, handler, true));
    }

    public void getCommunitiesByPCID(String id, Handler handler) {
        String url = "API/EntranceGuard/Communities?companyid=%s";
        url = String.format(url, id);
        handleCommunity = AsyncHttpClient.get(mContext, url, new JsonResponseHandler<BaseObject>(BaseObject.class, handler, true));
    }
    public void getUnitsByCID(String id, Handler handler) {
        String url = "API/EntranceGuard/Units?communityid=%s";
        url = String.format(url, id);
        // Logs the full request URL before sending.
        Log.e("kkkkkkk","提交参数==="+url);
        handleUnit = AsyncHttpClient.get(mContext, url, new JsonResponseHandler<BaseObject>(BaseObject.class, handler, true));
    }
}
