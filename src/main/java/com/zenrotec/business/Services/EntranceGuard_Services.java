/*
 * Wraps the door-access API. It covers listing a user's gate key chains, fetching the Units,
 * UnitNos and CBNO lists for a community, adding a door-access device, and posting door-open logs
 * to three endpoints. Each method builds a path or form parameters and sends one request through
 * AsyncHttpClient with the caller's appid and appkey. The outcome goes to the caller's Handler.
 * Lookups send DATA_SUCCESS with a deserialised list or a null obj, DATA_FAILURE with the server's
 * Message text, or REQUEST_FAILURE on transport errors and parse exceptions. Write calls send
 * DATA_SUCCESS or DATA_FAILURE carrying the Message text. No state is kept between calls except
 * the context.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.BaseObject;
import com.zenrotec.business.Entities.EntranceGuardInfo;
import com.zenrotec.business.Entities.KeyChain;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.util.List;

/**
 * 门禁数据请求
 */
public class EntranceGuard_Services extends BaseServices {

    /**
     * Context held by this class itself, set by the constructor and passed to every request below.
     */
    private Context mContext;

    public EntranceGuard_Services(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 根据小区ID获取钥匙串列表
     *
     * @param appid
     * @param appkey
     * @param userid
     * @param handler
     */
    public void getKeyChainByCommunityId(String appid, String appkey, String userid, final Handler handler) {
        // The userid argument fills the path segment unencoded; for example userid 7 gives
        // API/EntranceGuard/GetGateCommunitylst/7.
        String path = String.format("API/EntranceGuard/GetGateCommunitylst/%s", userid);
        Log.e("GetGateCommunitylst", "url===" + path);

        // One Message is obtained per call, before the request, and captured by both callbacks; it
        // is filled in only when a reply or a failure arrives.
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, appid, appkey, path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject jsonObject) {
                Log.e("GetGateCommunitylst", "服务器返回数据===" + jsonObject.toString());
                // If parsing throws, the exception is printed and sent on as a request failure.
                try {
                    // When Status is missing or not true, the branch below sends DATA_FAILURE with
                    // the server's Message text.
                    if (jsonObject.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // When Obj is absent or JSON null, what is still DATA_SUCCESS and obj
                        // keeps the null it had from Message.obtain.
                        if (!jsonObject.isNull("Obj")) {
                            // optString renders an empty JSON array as the text "[]", which is
                            // mapped to a null obj rather than an empty list. Callers therefore
                            // see null both for a missing Obj and for no key chains.
                            if (jsonObject.optString("Obj").equals("[]")) {
                                message.obj = null;
                            } else {
                                // Any other Obj text is parsed into KeyChain objects; a parse
                                // exception goes to the catch below.
                                JSONDeserialize<KeyChain> dataParser = new JSONDeserialize<KeyChain>(KeyChain.class, jsonObject.optString("Obj"));
                                List<KeyChain> query = dataParser.toObjects();
                                message.obj = query;
                            }
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = jsonObject.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }
            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  org.json.JSONObject jsonObject) {
                // Only what is set here; obj is left as it was.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /***
     * 记录开门日志
     *
     * @param appid
     * @param appkey
     * @param communityId 小区ID
     * @param residentId  住户Id
     * @param egId        当前钥匙串Id
     * @param date        当前日期
     * @param handler
     */
    public void AddOpenDoorLog(String appid, String appkey, String communityId, String residentId, String egId, String date, final Handler handler) {
        // Four form fields keyed exactly as written; date is sent in whatever format the caller
        // passes.
        RequestParams params = new RequestParams();

        params.put("CommunityId", communityId);
        params.put("residentId", residentId);
        params.put("egId", egId);
        params.put("date", date);

        AsyncHttpClient.post(mContext, appid, appkey, "API/EntranceGuard/EGLog", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                Log.i("devtag0828", "服务器==" + response.toString());
                try {
                    String msg = response.optString("Message");
                    // The reply's Message text is forwarded in both outcomes, so the handler has
                    // text to show either way.
                    if (response.optBoolean("Status")) {
                        Message message = new Message();
                        message.what = DATA_SUCCESS;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = DATA_FAILURE;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // An exception is only printed; in that case no message reaches the handler.
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  org.json.JSONObject errorResponse) {
                // Transport failures send REQUEST_FAILURE with obj null.
                Message message = new Message();
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取小区内单元号服务
     *
     * @param appid
     * @param appkey
     * @param communityId 小区ID
     * @param handler
     */
    public void getUnitsByCID(String appid, String appkey, String communityId, final Handler handler) {

        // communityId goes into the query string unencoded; for example 5 gives
        // API/EntranceGuard/Units?communityid=5. This endpoint's parameter is spelled communityid
        // in lower case, while UnitNos and CBNO use communityId.
        String path = String.format("API/EntranceGuard/Units?communityid=%s", communityId);
        Log.i("kkkkkkkjjjjj", "参数===" + path);

        AsyncHttpClient.get(mContext, appid, appkey, path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject jsonObject) {
                Log.i("kkkkkkkjjjjj", "服务器返回数据===" + jsonObject.toString());
                try {
                    if (jsonObject.optBoolean("Status")) {
                        // Each branch obtains its own Message, so success and failure never share
                        // one.
                        Message message = Message.obtain();
                        message.what = DATA_SUCCESS;
                        // An absent or null Obj gives DATA_SUCCESS with obj null. An empty array
                        // is not special-cased here as it is for key chains, and goes to the
                        // parser.
                        if (!jsonObject.isNull("Obj")) {
                            // Items are deserialised as BaseObject, the same type the UnitNos and
                            // CBNO lookups use, so the handler receives the same list type from
                            // all three.
                            List<BaseObject> baseObjects = new JSONDeserialize<BaseObject>(BaseObject.class, jsonObject.optString("Obj")).toObjects();
                            message.obj = baseObjects;
                        }
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = DATA_FAILURE;
                        message.obj = jsonObject.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The parse error is passed to onFailure below, so the handler sees it as
                    // REQUEST_FAILURE.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }

            }

            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  org.json.JSONObject jsonObject) {
                Message message = Message.obtain();
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 根据小区ID获取小区内所有的楼栋号
     *
     * @param appid
     * @param appkey
     * @param communityId 小区Id
     */
    public void getUnitNosByCID(String appid, String appkey, String communityId, final Handler handler) {

        // Same flow as getUnitsByCID but for the UnitNos endpoint; for example communityId 5 gives
        // API/EntranceGuard/UnitNos?communityId=5.
        String path = String.format("API/EntranceGuard/UnitNos?communityId=%s", communityId);
        Log.i("kkkkkkkjjjjj", "参数===" + path);

        AsyncHttpClient.get(mContext, appid, appkey, path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject jsonObject) {
                Log.i("kkkkkkkjjjjj", "服务器返回数据===" + jsonObject.toString());
                try {
                    if (jsonObject.optBoolean("Status")) {
                        Message message = Message.obtain();
                        message.what = DATA_SUCCESS;

                        // Absent or null Obj leaves obj null while what stays DATA_SUCCESS.
                        if (!jsonObject.isNull("Obj")) {
                            List<BaseObject> baseObjects = new JSONDeserialize<BaseObject>(BaseObject.class, jsonObject.optString("Obj")).toObjects();
                            message.obj = baseObjects;
                        }
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = DATA_FAILURE;
                        message.obj = jsonObject.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The parse error is reported as REQUEST_FAILURE through the method below.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  org.json.JSONObject errorResponse) {
                Message message = Message.obtain();
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 根据楼栋号获取该楼栋的所有单元号
     *
     * @param appid
     * @param appkey
     * @param communityId 小区ID
     * @param unitId      楼栋Id
     * @param handler
     */
    public void getCBNosByUid(String appid, String appkey, String communityId, String unitId, final Handler handler) {

        // Both ids are formatted into the query in order, without encoding; for example
        // communityId 5 and unitId 3 give API/EntranceGuard/CBNO?communityId=5&unitId=3.
        String path = String.format("API/EntranceGuard/CBNO?communityId=%s&unitId=%s", communityId, unitId);
        Log.i("getCBNosByUid", "参数===" + path);

        AsyncHttpClient.get(mContext, appid, appkey, path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject jsonObject) {
                Log.i("getCBNosByUid", "服务器返回数据===" + jsonObject.toString());
                try {
                    if (jsonObject.optBoolean("Status")) {
                        Message message = Message.obtain();
                        message.what = DATA_SUCCESS;

                        // As in the other list lookups, an absent Obj gives DATA_SUCCESS with obj
                        // null.
                        if (!jsonObject.isNull("Obj")) {
                            List<BaseObject> baseObjects = new JSONDeserialize<BaseObject>(BaseObject.class, jsonObject.optString("Obj")).toObjects();
                            message.obj = baseObjects;
                        }
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = DATA_FAILURE;
                        message.obj = jsonObject.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse exception reaches the handler as REQUEST_FAILURE.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  org.json.JSONObject errorResponse) {
                Message message = Message.obtain();
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 添加门禁地址
     *
     * @param appid
     * @param appkey
     * @param eg
     * @param handler
     */
    public void insertEntranceGuardInfo(String appid, String appkey, EntranceGuardInfo eg, final Handler handler) {
        RequestParams params = new RequestParams();

        // eg is dereferenced directly, so a null eg throws here, before any request is sent.
        params.put("Name", eg.Name);
        params.put("Community_Id", eg.Community_Id);
        params.put("Type", eg.Type);
        //EntranceGuardId
        params.put("EntranceGuardId", eg.EntranceGuardId);
        //EntranceGuardPassword
        params.put("EntranceGuardPassword", eg.EntranceGuardPassword);
        //UnitId
        params.put("UnitId", eg.UnitId);
        //CommunityNo
        params.put("CommunityNo", eg.CommunityNo);
        //BuildingNo
        params.put("BuildingNo", eg.BuildingNo);

        // Obtained once per call and captured by both callbacks below. The catch in onSuccess only
        // prints, so an exception there sends nothing.
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, appid, appkey, "API/EntranceGuard/Add", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.i("devtag0828", "服务器==" + response.toString());
                        try {
                            String msg = response.optString("Message");
                            // Status true sends DATA_SUCCESS and anything else sends DATA_FAILURE;
                            // both carry the Message text.
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = msg;
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = msg;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // Only printed; the handler receives no message on this path.
                            e.printStackTrace();
                        }
                    }
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          Throwable throwable,
                                          org.json.JSONObject errorResponse) {
                        // Sets what to REQUEST_FAILURE on the shared Message; obj is not touched.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /***
     * (每次开门之后上传门禁日志)
     *
     * @param appid
     * @param appkey
     * @param communityId     所属小区ID
     * @param userID          用户ID
     * @param gateCommunityID 门禁ID
     * @param created        创建
     * @param handler
     */
    public void setGateCommunityLog(String appid,
                                    String appkey,
                                    String communityId,
                                    String userID,
                                    String gateCommunityID,
                                    String created,
                                    final Handler handler) {
        // Four form fields for the SetGateCommunityLog endpoint. The overload below adds Status,
        // USecond, Memo and AppType and posts to SetGateCommunityLog2 instead.
        RequestParams params = new RequestParams();

        params.put("CommunityId", communityId);
        params.put("UserID", userID);
        params.put("GateCommunityID", gateCommunityID);
        params.put("Created", created);

        Log.e("pfpfpf", "上传门禁日志,提交参数===" + params);
        AsyncHttpClient.post(mContext, appid, appkey, "API/EntranceGuard/SetGateCommunityLog", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                Log.i("devtag0828", "服务器==" + response.toString());
                try {
                    String msg = response.optString("Message");
                    // Message text goes to the handler whichever way Status falls.
                    if (response.optBoolean("Status")) {
                        Message message = new Message();
                        message.what = DATA_SUCCESS;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = DATA_FAILURE;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // An exception is only printed and no message is sent.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  org.json.JSONObject errorResponse) {
                // A transport failure sends REQUEST_FAILURE with no payload.
                Message message = new Message();
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /***
     * (每次开门之后上传门禁日志)
     *
     * @param Status          开门状态
     * @param USecond   开门时间
     * @param Memo      备注信息
     * @param AppType  标识app类型
     * @param CommunityId     所属小区ID
     * @param UserID          用户ID
     * @param GateCommunityID 门禁ID
     * @param Created        创建
     * @param handler
     */
    public void setGateCommunityLog(String appid,
                                    String appkey,
                                    boolean Status,
                                    String USecond,
                                    String Memo,
                                    int AppType,
                                    String CommunityId,
                                    String UserID,
                                    String GateCommunityID,
                                    String Created,
                                    final Handler handler) {

        // Outcome handling matches the overload above; only the fields and the endpoint differ.
        RequestParams params = new RequestParams();

        // Status is boxed with Boolean.valueOf, so the Object overload of put is chosen for it.
        params.put("Status", Boolean.valueOf(Status));
        params.put("USecond", USecond);
        params.put("Memo", Memo);
        // AppType is an int and goes through the int overload of put.
        params.put("AppType", AppType);

        params.put("CommunityId", CommunityId);
        params.put("UserID", UserID);
        params.put("GateCommunityID", GateCommunityID);
        params.put("Created", Created);

        Log.e("pfpfpf", "上传门禁日志,提交参数===" + params);
        AsyncHttpClient.post(mContext, appid, appkey, "API/EntranceGuard/SetGateCommunityLog2", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                Log.i("devtag0828", "服务器==" + response.toString());
                try {
                    String msg = response.optString("Message");
                    // Both branches forward the Message text, as in the four-field overload.
                    if (response.optBoolean("Status")) {
                        Message message = new Message();
                        message.what = DATA_SUCCESS;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = DATA_FAILURE;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Only printed; the handler gets no message for an exception here.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  org.json.JSONObject errorResponse) {
                Message message = new Message();
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

}
