/*
 * Builds account requests and hands them to HttpUtils, passing the context and phone number with
 * each, plus a token where the endpoint takes one. URLs are relative paths filled in with
 * String.format, and POST bodies are JSON objects built with org.json.
 */
package com.zenrotec.Property.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//http协议
public class HttpGet {
    Context context;

    public HttpGet(Context context) {
        this.context = context;
    }

    /*
        获取Token
     */
    public void getToken(String phone,HttpUtils.HttpCallBack httpCallBack){
        String url = "GetToken?phone=%s&clientType=%s";
        // The phone and a fixed client type of 12 fill the two %s slots, and an empty string goes
        // in the token argument.
        url = String.format(url, phone, 12);
        new HttpUtils().getJson(context,phone,url,"",httpCallBack);
    }

    /*
       获取权限
     */
    
    public void GetPermission(String phone, String Token, String userId,Callback listener){
        String url = "API/Account/GetMenuPermission/%s";
        url = String.format(url, userId);
        new HttpUtils().getJson1(context, phone, url, Token, listener);
    }

    /*
        获取用户信息
     */
    public void Login(String phone,String Token,String tokenold,HttpUtils.HttpCallBack jsonListhttpCallBack){
        String url = "API/Account/LoginToken";
        RequestParams params = new RequestParams();
        params.put("Token",tokenold);
        JSONObject jsonObject1=new JSONObject();
        try {
            jsonObject1.put("Token",tokenold);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Token is passed to postJson separately while tokenold travels in the body; backslashes
        // are stripped from the serialized JSON before it is posted.
        new HttpUtils().postJson(context,phone,Token,url,jsonObject1.toString().replace("\\",""),jsonListhttpCallBack);

    }
    /*
        获取用户信息
     */
    public void LoginApp(String phone, String Token, String LoginName, String Pwd, Callback listener){
        String url = "API/Account/Login";
        RequestParams params = new RequestParams();
        params.put("UserName",LoginName);
        params.put("PassWord",Pwd);
        HashMap<String, String> params1 = new HashMap<String, String>();
        params1.put("UserName",LoginName);
        params1.put("PassWord",Pwd);
        JSONObject jsonObject2=new JSONObject();
        try {
            jsonObject2.put("UserName",LoginName);
            jsonObject2.put("PassWord",Pwd);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The same credentials reach postJson2 twice, once as a JSON string and once as a string
        // map.
        new HttpUtils().postJson2(context,phone,Token,jsonObject2.toString(),params1,url,listener);

    }

}
