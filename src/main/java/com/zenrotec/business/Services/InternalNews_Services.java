/*
 * Wraps four calls to the server's WFInternalNews endpoints: a paged list for a staff member,
 * creating an item, fetching one item's detail, and closing one item. Each public method builds a
 * relative path (and, for posts, a RequestParams body), starts an asynchronous request through
 * AsyncHttpClient with mContext, and returns at once. The result reaches the caller later, only as
 * a Message on the supplied Handler. Every reply is read as JSON with a boolean Status and becomes
 * DATA_SUCCESS (carrying a deserialized Obj for the two reads), DATA_FAILURE carrying the server's
 * Message text, or AsyncHttpClient.REQUEST_FAILURE with no obj.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.InternalNewsDetail;
import com.zenrotec.business.Entities.Internal_News;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext is set only by the constructor and is passed to every request. Each RequestHandle field
 * is overwritten on every call of its method, so it refers only to the latest request of that
 * kind.
 */
public class InternalNews_Services extends BaseServices {
    public InternalNews_Services(Context context) {
        this.mContext = context;
    }

    //业务事件
    public RequestHandle Handle_InternalNews_List; //员工内闻列表

    //业务普通方法
    public void InternalNews(String Host,String PMC_ID,String StaffIDs,String LastID,final Handler handler){

        // The page size is fixed at 10. String.format inserts each argument unencoded, and a null
        // argument becomes the text null. For StaffIDs "5" and LastID "0", the path is
        // WFInternalNews/APP_WY_GetMyList?StaffID=5&LastID=0&PageCnt=10.
        String Params = String.format("WFInternalNews/APP_WY_GetMyList?StaffID=%s&LastID=%s&PageCnt=%s",StaffIDs,LastID,10);
        Log.i("wodebaoshi","url=="+Params);
        Handle_InternalNews_List =AsyncHttpClient.get(mContext, Host, PMC_ID, Params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("wodebaoshi","response=="+response.toString());
                try {
                    // A false Status is a refusal reported by the server rather than a transport
                    // error, so it becomes DATA_FAILURE carrying the server's own text.
                    if(response.getBoolean("Status"))
                    {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        // isNull is true both when Obj is absent and when it is JSON null, and
                        // either case still sends DATA_SUCCESS, so the handler must accept a null
                        // obj. Otherwise getString hands Obj to JSONDeserialize as its JSON text.
                        if (!response.isNull("Obj")) {
                            msg.obj = new JSONDeserialize<>(Internal_News.class, response.getString("Obj")).toObjects();
                        } else {
                            msg.obj = null;
                        }
                        handler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // If Status or Message is absent or the list cannot be parsed, the exception
                    // is printed and passed to onFailure.
                    e.printStackTrace();
                    // Calling onFailure directly makes an unreadable reply look the same to the
                    // handler as a network error.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("asdasdasdasa","InternalNews");
                Message msg = new Message();
                // Only the what code is sent, so the handler gets no status code, throwable or
                // error body and cannot tell the failure kinds apart.
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }
    public RequestHandle Handle_Add_InternalNews;// 新增员工内闻

    /**
     * The new item's six fields travel as one JSON object under the form key JSONSTR, not as
     * separate form fields. DATA_SUCCESS carries no obj.
     */
    public void addInternalNews(String Host,String PMC_ID,String Name,String Tel,String Content,String CommunityId,String StaffId,String ContentImg,final Handler handler){
        final String Params = "WFInternalNews/APP_WY_CreateInternalNews";
        RequestParams params = new RequestParams();
        JSONObject jsonobj = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a null argument such as Tel
            // leaves that key out of the JSON instead of sending null.
            jsonobj.put("Name", Name);
            jsonobj.put("Tel", Tel);
            jsonobj.put("Content", Content);
            jsonobj.put("CommunityId", CommunityId);
            jsonobj.put("StaffId", StaffId);
            jsonobj.put("ContentImg", ContentImg);
            params.put("JSONSTR",jsonobj);

        } catch (JSONException e) {
            // With literal keys and String values, put does not throw here; the catch exists
            // because put declares JSONException.
            e.printStackTrace();
        }

        // The request is sent even if building the JSON failed. Only this call's handle is kept.
        Handle_Add_InternalNews = AsyncHttpClient.post(mContext,Host,PMC_ID,Params,params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("LD.NET_DEBUG_INFO",response.toString());
                try {
                    if(response.getBoolean("Status"))
                    {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        handler.sendMessage(msg);
                    }
                    else{
                        Message msg = new Message();
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("asdasdasdasa","addInternalNews");
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 员工内闻详情. DATA_SUCCESS carries one InternalNewsDetail, or null when Obj is null.
     */
    public void getInternalNewsDetail(String Host,String PMC_ID,String ID,final Handler handler){
        // ID is the only query value, and the returned RequestHandle is discarded rather than
        // stored in a field.
        String Params = String.format("WFInternalNews/APP_WY_GetInternalNewsDetail?ID=%s",ID);
        Log.i("wodebaoshi","url=="+Params);
        AsyncHttpClient.get(mContext, Host, PMC_ID, Params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("wodebaoshi","response=="+response.toString());
                try {
                    if(response.getBoolean("Status"))
                    {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // toObject, not the list call's toObjects, turns the single Obj record
                            // into one InternalNewsDetail.
                            msg.obj = new JSONDeserialize<>(InternalNewsDetail.class, response.getString("Obj")).toObject();
                        } else {
                            msg.obj = null;
                        }
                        handler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("asdasdasdasa","getInternalNewsDetail");
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 关闭员工内闻. DATA_SUCCESS carries no obj.
     */
    public void closeInternalNews(String Host,String PMC_ID,String ID,final Handler handler){
        // Unlike addInternalNews, ID is sent as a plain form field rather than inside a JSON
        // string, and the returned handle is discarded.
        final String Params = "WFInternalNews/APP_WY_CloseInternalNews";
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        AsyncHttpClient.post(mContext,Host,PMC_ID,Params,params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("LD.NET_DEBUG_INFO",response.toString());
                try {
                    if(response.getBoolean("Status"))
                    {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        handler.sendMessage(msg);
                    }
                    else{
                        Message msg = new Message();
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("asdasdasdasa","closeInternalNews");
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }
}
