/*
 * Wraps the work order endpoints: three reads (a list filtered by JSStatus, one order's details
 * and a status count) and five posts that act on an order identified by ID and UID. Every method
 * builds a path, fills a RequestParams form for posts, starts an asynchronous request through
 * AsyncHttpClient, stores the returned RequestHandle in its own field and returns immediately.
 * Each reply is a JSON object whose boolean Status selects DATA_SUCCESS or DATA_FAILURE, with the
 * server's Message text for failures. Transport errors and unreadable replies reach the Handler as
 * AsyncHttpClient.REQUEST_FAILURE with no obj. Only the list and detail calls deserialize Obj into
 * Order objects; the count call passes Obj on as text.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.Order;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext is set once here and used by every request. Each Handle_ field below is replaced on
 * every call of its method, so it refers only to the most recent request of that kind.
 */
public class Orders_Services extends BaseServices {
    public Orders_Services(Context context) {
        mContext = context;
    }

    //业务事件
    public RequestHandle Handle_Orders_New;//获取最新数据

    public RequestHandle Handle_Orders_Info;//获取工单详情

    public RequestHandle Handle_Orders_JSStatusCnt;//工单角标

    public RequestHandle Handle_Orders_AcceptWorkOrder;//接受工单

    public RequestHandle Handle_Orders_notAcceptWorkOrder;//不接受工单

    public RequestHandle Handle_Orders_TwoWorkOrder;//二次转单

    public RequestHandle Handle_Orders_CompleteWorkOrder;//完成工单

    public RequestHandle Handle_Orders_SubmitRemark;//提交进度备注

    public void myOrdersNew(String Host, String PMC_ID, String JSStatus, final String UID, String LastID, int PageSize, final Handler handler) {
        // PageSize is an int formatted with %s, so it appears as decimal text. For JSStatus "1",
        // UID "42", LastID "0" and PageSize 10, the path is
        // WorkOrder/APP_WY_GetMyWorkOrder?JSStatus=1&UID=42&LastID=0&PageCnt=10. Arguments are not
        // URL-encoded, and a null String becomes the text null.
        String Params = String.format("WorkOrder/APP_WY_GetMyWorkOrder?JSStatus=%s&UID=%s&LastID=%s&PageCnt=%s", JSStatus, UID, LastID, PageSize);
        Log.i("gongdanliebiao","url=="+Params);
        Handle_Orders_New = AsyncHttpClient.get(mContext, Host, PMC_ID, Params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("gongdanliebiao","response=="+response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        // An absent or JSON-null Obj still counts as DATA_SUCCESS, and the handler
                        // then gets a null obj rather than a deserialized result.
                        if (!response.isNull("Obj")) {
                            msg.obj = new JSONDeserialize<>(Order.class, response.getString("Obj")).toObjects();
                        } else {
                            msg.obj = null;
                        }
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // If Status or Message is absent or the list cannot be parsed, the exception
                    // is printed and sent on as a request failure. The same holds for every
                    // onSuccess in this class.
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The catch above also ends here, so the handler cannot tell a bad reply from a
                // network error; no status code or throwable is passed on.
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches one order by ID. Obj is deserialized with toObject into a single Order, the same
     * entity type the list call produces.
     */
    public void getWorkOrderInfo(String Host, String PMC_ID, String ID, final Handler handler) {

        String Params = String.format("WorkOrder/APP_WY_GetWorkOrderInfo?ID=%s", ID);
        Log.i("gongdanxiangqing","url=="+Params);
        Handle_Orders_Info = AsyncHttpClient.get(mContext, Host, PMC_ID, Params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("gongdanxiangqing",response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        // Message.obtain reuses a pooled Message instead of allocating one as the
                        // other methods do; the handler receives it the same way.
                        Message msg = Message.obtain();
                        msg.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // Unlike getString, optString cannot throw for a missing key, but
                            // isNull has already excluded that case, so both would yield Obj's
                            // JSON text.
                            msg.obj = new JSONDeserialize<>(Order.class, response.optString("Obj")).toObject();
                        } else {
                            msg.obj = null;
                        }
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            // A reply missing Status or Message, or an Obj the Order deserialization rejects, also
            // arrives here through the catch above.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Message msg = Message.obtain();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    public void getJSStatusCnt(String Host, String PMC_ID, String JSStatus, String UID, final Handler handler) {

        // Takes the same JSStatus and UID as myOrdersNew but no paging values. Obj is handed to
        // the handler undeserialized.
        String Params = String.format("WorkOrder/APP_WY_GetJSStatusCnt?JSStatus=%s&UID=%s", JSStatus, UID);
        Log.e("tptptp", "url==" + Params);
        Handle_Orders_JSStatusCnt = AsyncHttpClient.get(mContext, Host, PMC_ID, Params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("LD.NET_DEBUG_INFO", response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // getString returns Obj's JSON text whatever its type, so a numeric
                            // count of 3 reaches the handler as the String "3".
                            msg.obj = response.getString("Obj");
                        } else {
                            msg.obj = null;
                        }
                        handler.sendMessage(msg);
                    } else {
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
                Log.i("asdasdasdasa","getJSStatusCnt");
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    public void acceptWorkOrder(String Host, String PMC_ID, String ID, String UID, final Handler handler) {

        // ID and UID are plain form fields. DATA_SUCCESS carries no obj, and that holds for every
        // post in this class.
        final String Params = "WorkOrder/APP_WY_AcceptWorkOrder";
        RequestParams params = new RequestParams();
        // loopj's RequestParams skips a null String value, so a null ID or UID is left out of the
        // form rather than sent empty.
        params.put("ID", ID);
        params.put("UID", UID);
        Log.i("rtrtrt","params=="+params);
        Handle_Orders_AcceptWorkOrder = AsyncHttpClient.post(mContext, Host, PMC_ID, Params, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("rtrtrt","response=="+response.toString());
                try {
                    // Only Status decides the outcome; any Obj in the reply is ignored.
                    if (response.getBoolean("Status")) {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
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
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    public void notAcceptWorkOrder(String Host, String PMC_ID, String ID, String UID,String Remark, final Handler handler) {

        final String Params = "WorkOrder/APP_WY_NotAcceptWorkOrder";
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("UID", UID);
        // The decline reason uses the upper-case key REMARK, which completeWorkOrder and
        // submitRemark also use for their text.
        params.put("REMARK",Remark);
        Handle_Orders_notAcceptWorkOrder = AsyncHttpClient.post(mContext, Host, PMC_ID, Params, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("jujuegongdan","response=="+response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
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
                Log.i("asdasdasdasa","notAcceptWorkOrder");
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    public void twoWorkOrder(String Host, String PMC_ID, String ID, String UID, String Name,String TEL,String StaffId, final Handler handler) {

        // Name, StaffId and TEL are packed into one JSON object under the lower-case form key
        // jsonstr, while ID and UID stay separate form fields.
        final String Params = "WorkOrder/APP_WY_TwoWorkOrder";
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("UID", UID);
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("Name",Name);
            // A null argument removes its key from the JSON object instead of storing null.
            jsonobj.put("StaffId",StaffId);
            jsonobj.put("TEL",TEL);
            params.put("jsonstr",jsonobj);
        } catch (JSONException e) {
            // With literal keys and String values, put does not throw here, so jsonstr is added;
            // the catch exists because put declares JSONException.
            e.printStackTrace();
        }
        Log.i("ypypyp","params=="+params);
        Handle_Orders_TwoWorkOrder = AsyncHttpClient.post(mContext, Host, PMC_ID, Params, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("ypypyp",response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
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
                Log.i("asdasdasdasa","twoWorkOrder");
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }

    public void completeWorkOrder(String Host, String PMC_ID, String ID, String UID, String REMARK, String CLMoney, String RGMoney,String OrtherMoney,String RemarkImgs, final Handler handler) {

        // The three money amounts arrive as Strings and are sent unparsed, in whatever format the
        // caller supplies. RemarkImgs goes out under the key REMARKIMG.
        final String Params = "WorkOrder/APP_WY_CompleteWorkOrder";
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("UID", UID);
        params.put("REMARK",REMARK);
        params.put("CLMoney",CLMoney);
        params.put("RGMoney",RGMoney);
        params.put("OrtherMoney",OrtherMoney);
        params.put("REMARKIMG",RemarkImgs);
        Log.i("OrderDebug0828","参数==="+params);

        Handle_Orders_CompleteWorkOrder = AsyncHttpClient.post(mContext, Host, PMC_ID, Params, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("OrderDebug0828","返回数据==="+response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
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
                Log.i("asdasdasdasa","completeWorkOrder");
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }
    public void submitRemark(String Host, String PMC_ID, String ID, String UID, String REMARK, String REMARKIMG, final Handler handler) {

        // Sends the same REMARK and REMARKIMG fields as completeWorkOrder, but to
        // APP_WY_WorkOrderReport and without the money fields.
        final String Params = "WorkOrder/APP_WY_WorkOrderReport";
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("UID", UID);
        params.put("REMARK",REMARK);
        params.put("REMARKIMG", REMARKIMG);
        Log.i("upupup","ID=="+ID);
        Log.i("upupup","UID=="+UID);
        Log.i("upupup","REMARKIMG=="+REMARKIMG);
        Log.i("upupup",params.toString());
        Handle_Orders_SubmitRemark = AsyncHttpClient.post(mContext, Host, PMC_ID, Params, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("upupup",response.toString());
                try {
                    if (response.getBoolean("Status")) {
                        Message msg = new Message();
                        msg.what = DATA_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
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

            // Unlike most failure handlers in this class, this one logs nothing; the handler still
            // receives REQUEST_FAILURE with no obj.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(msg);
            }
        });
    }
}
