/*
 * Wraps inventory, purchase and reimbursement HTTP endpoints in methods that each start one
 * asynchronous request through AsyncHttpClient and report the result to a Handler passed in by the
 * caller. GET methods build a relative path and query with String.format, while POST methods fill
 * a loopj RequestParams form; both pass on the stored Context together with the caller's SubURL
 * and Token. For each request, the JsonHttpResponseHandler callback fills one Message obtained
 * beforehand. It sends DATA_SUCCESS with deserialized beans or a fixed text, DATA_FAILURE with the
 * reply's Message text or a fixed text, or AsyncHttpClient.REQUEST_FAILURE when the request fails
 * or reading the reply throws. Apart from the Context, methods share no state, so they need no
 * call order and overlapping calls never touch each other's Message.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.CaiGouBaoXiao;
import com.zenrotec.business.Entities.CaiGouBean;
import com.zenrotec.business.Entities.CaiGouDetailsBean;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Entities.ShenQingBean;
import com.zenrotec.business.Entities.ShenQingCKGoods;
import com.zenrotec.business.Entities.ShenQingDetailsBean;
import com.zenrotec.business.Entities.ShenQingGetGoods;
import com.zenrotec.business.Entities.ZiChanBean;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Each public method derives everything from its arguments and the one field, starts one request
 * and returns before any reply arrives. Results come back only through the Handler, and no method
 * sets arg1, arg2 or any other tag saying which call produced a Message. A caller that shares one
 * Handler across several calls therefore has to tell replies apart by obj's type or by its own
 * bookkeeping.
 */
public class InventoryServices extends BaseServices {
    /**
     * Set only by the constructor and passed as the first argument to every AsyncHttpClient.get
     * and post call; no method reads it for anything else.
     */
    private Context mContext;

    /**
     * Keeps the given Context as it is, with no null check, for the life of this object, so every
     * later request uses this same Context.
     */
    public InventoryServices(Context context) {
        this.mContext = context;
    }

    /**
     * 1，获取申请记录
     */
    public void obtainShenQing(String SubURL, String Token, String UID,
                               String lastID, final Handler handler) {
        // PageCnt is the text "12", and every paged list method in this class sends the same
        // value. With UID "u7" and lastID "0" the path becomes
        // Inventory/APP_GetMyUSEApplyList?UID=u7&LastID=0&PageCnt=12. Because %s inserts each
        // argument as written, a null lastID appears as the text null.
        String PageCnt = 12 + "";
        String Url = String.format("Inventory/APP_GetMyUSEApplyList?UID=%s&LastID=%s&PageCnt=%s",
                UID, lastID, PageCnt);
        Log.i("getUsedList", "提交参数===" + Url);
        // The Message is obtained before the request starts and captured by both callbacks, so
        // each call sends at most one Message. Android refuses to queue the same Message twice.
        // The pattern is safe only because exactly one callback runs and each path calls
        // sendMessage once. If the success path throws before sendMessage, the handler receives
        // REQUEST_FAILURE for this request.
        final Message message = Message.obtain();
        // Only the relative path is built here; SubURL and Token are passed through untouched. The
        // call returns before any reply, and one of the two callbacks below later decides what the
        // Handler receives.
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // response.toString() serialises the whole reply for the log on every
                        // success, so a long list produces an equally long log line.
                        Log.e("getUsedList", "服务器返回数据===" + response.toString());
                        try {
                            // optBoolean gives false when Status is missing, JSON null or not
                            // readable as a boolean, so such replies land in the DATA_FAILURE
                            // branch and not in the catch. A Status holding the string "true" also
                            // counts as true.
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                // isNull is true both when Obj is absent and when it holds JSON
                                // null. In both cases the Handler still gets DATA_SUCCESS, with
                                // obj null, so a receiver has to accept a null obj on success.
                                if (!response.isNull("Obj")) {
                                    // optString renders a JSON array as its compact JSON text, so
                                    // JSONDeserialize receives the whole Obj array as one string
                                    // together with the ShenQingBean class.
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<ShenQingBean> deserialize = new JSONDeserialize<>(
                                            ShenQingBean.class, obj);
                                    // If toObjects throws on a malformed item, the exception skips
                                    // sendMessage and ends in the catch below. The what field has
                                    // already been set to DATA_SUCCESS at that point, but the
                                    // catch sends the Message as REQUEST_FAILURE.
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                // sendMessage queues the Message on the Handler's Looper, so
                                // handleMessage runs on that Looper's thread whatever thread this
                                // callback runs on. After dispatch the Looper recycles the
                                // Message, so a receiver should copy what and obj out and not keep
                                // the Message itself.
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                // optString returns a String even when Message is missing, so obj
                                // on this branch is never null. The failing Status value itself is
                                // not passed on.
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // This calls the anonymous handler's own onFailure, so a reply that
                            // could not be read is reported exactly like a failed request. The
                            // exception reaches only printStackTrace, because onFailure discards
                            // its throwable argument.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Only what is set here. throwable and errorResponse are ignored, so the
                        // Handler learns nothing about why the request failed, and obj carries
                        // nothing from this reply.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Purchase-request list with the same flow and page size as obtainShenQing, against
     * APP_GetMyPurchaseApplyList and with CaiGouBean items. With UID "u7" and lastID "35" the path
     * is Inventory/APP_GetMyPurchaseApplyList?UID=u7&LastID=35&PageCnt=12.
     */
    public void obtainCaiGou(String SubURL, String Token, String UID,
                             String lastID, final Handler handler) {
        String PageCnt = 12 + "";
        String Url = String.format("Inventory/APP_GetMyPurchaseApplyList?UID=%s&LastID=%s&PageCnt=%s",
                UID, lastID, PageCnt);
        Log.i("caigouliebiao", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("caigouliebiao", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<CaiGouBean> deserialize = new JSONDeserialize<>(
                                            CaiGouBean.class, obj);
                                    // Unlike obtainBXShenPi_DB and obtainBX, this method has no
                                    // empty-array test. An Obj of [] is passed to toObjects, and
                                    // whatever that returns for an empty array is what the Handler
                                    // gets.
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                // what is set to DATA_SUCCESS before the Obj check, so a parsed
                                // list and a null obj both go out under the same code.
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Fetches a single record by ID, so no LastID or page size is sent. Obj is parsed with
     * toObject and not toObjects, as in each of the four detail methods here, and the bean type is
     * ShenQingDetailsBean.
     */
    public void obtainShenQingDetails(String SubURL, String Token, String ID, final Handler handler) {
        // With ID "118" the path is Inventory/APP_GetUseApplyInfo?ID=118, and a null ID is written
        // as the text null by %s.
        String Url = String.format("Inventory/APP_GetUseApplyInfo?ID=%s", ID);
        Log.i("shenqingxiangqing", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("shenqingxiangqing", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<ShenQingDetailsBean> deserialize = new JSONDeserialize<>(
                                            ShenQingDetailsBean.class, obj);
                                    // A missing or JSON-null Obj still reaches the Handler as
                                    // DATA_SUCCESS with obj null, so the receiver gets a success
                                    // with no record and not an error.
                                    message.obj = deserialize.toObject();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Purchase detail by ID with the same single-record flow as obtainShenQingDetails, using
     * CaiGouDetailsBean as the bean type. obtainBXDetail parses its reply into the same type, so
     * one receiver can unpack either result.
     */
    public void obtainCaiGouDetails(String SubURL, String Token, String ID, final Handler handler) {
        // With ID "52" the path is Inventory/APP_GetPurchaseApplyInfo?ID=52.
        String Url = String.format("Inventory/APP_GetPurchaseApplyInfo?ID=%s", ID);
        Log.i("caigouxiangqing", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("caigouxiangqing", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<CaiGouDetailsBean> deserialize = new JSONDeserialize<>(
                                            CaiGouDetailsBean.class, obj);
                                    // toObject reads Obj as one record; if CaiGouDetailsBean
                                    // cannot be built from it, the exception ends in the catch and
                                    // the Handler receives REQUEST_FAILURE.
                                    message.obj = deserialize.toObject();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Approval list in which StaffID and the int selType choose the rows, and LastID with the
     * fixed 12 pages them. This endpoint's query keys are spelled selType and pageCnt with a
     * lower-case first letter, while the request-list methods send PageCnt, so keep each
     * endpoint's spelling as written.
     */
    public void obtainShenPi(String SubURL, String Token, String StaffID, final int selType, String LastID, final Handler handler) {
        // With StaffID "s3", selType 1 and LastID "0" the path is
        // Inventory/APP_GetUseWorkOrderList?StaffID=s3&selType=1&LastID=0&pageCnt=12, the int
        // going through %s as its decimal text.
        String PageCnt = 12 + "";
        String Url = String.format("Inventory/APP_GetUseWorkOrderList?StaffID=%s&selType=%s&LastID=%s&pageCnt=%s",
                StaffID, selType, LastID, PageCnt);
        Log.i("shenpishenpi", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("shenpishenpi", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    // Rows are parsed as ShenQingBean, the type also used by
                                    // obtainShenQing, obtainShenPi_CG and obtainUseUnitList, so
                                    // all four hand their receivers the same element type.
                                    JSONDeserialize<ShenQingBean> deserialize = new JSONDeserialize<>(
                                            ShenQingBean.class, obj);
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Purchase approval list, identical to obtainShenPi except for the endpoint
     * APP_GetPurchaseWorkOrderList and the log tag. It too parses rows as ShenQingBean and not
     * CaiGouBean.
     */
    public void obtainShenPi_CG(String SubURL, String Token, String StaffID, final int selType, String LastID, final Handler handler) {
        String PageCnt = 12 + "";
        // With StaffID "s3", selType 0 and LastID "12" the path ends in
        // ?StaffID=s3&selType=0&LastID=12&pageCnt=12.
        String Url = String.format("Inventory/APP_GetPurchaseWorkOrderList?StaffID=%s&selType=%s&LastID=%s&pageCnt=%s",
                StaffID, selType, LastID, PageCnt);
        Log.i("shenpishenpi_cg", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("shenpishenpi_cg", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<ShenQingBean> deserialize = new JSONDeserialize<>(
                                            ShenQingBean.class, obj);
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Reimbursement approval list on the Reimbursement path, not the Inventory one. CID and
     * StaffID choose the rows, and LastID with the fixed 12 pages them; PageCnt is capitalised
     * here, unlike in obtainShenPi. Rows are parsed as CaiGouBean.
     */
    public void obtainBXShenPi_DB(String SubURL, String Token, String CID, String StaffID, String LastID, final Handler handler) {
        String PageCnt = 12 + "";
        // With CID "c1", StaffID "s3" and LastID "0" the path is
        // Reimbursement/SP_Get_MyAgent?CID=c1&StaffID=s3&LastID=0&PageCnt=12.
        String Url = String.format("Reimbursement/SP_Get_MyAgent?CID=%s&StaffID=%s&LastID=%s&PageCnt=%s",
                CID, StaffID, LastID, PageCnt);
        Log.i("shenpishenpi_bx", "111提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("shenpishenpi_bx", "111服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    // The test compares text. An empty JSON array prints as [] and
                                    // matches, and so does an Obj that is the string "[]"; both
                                    // give DATA_SUCCESS with obj null. An array with items, or an
                                    // empty object {}, goes on to JSONDeserialize.
                                    // obtainBXShenPi_YB, obtainShenPiMan, obtainZiChanType,
                                    // obtainZiChanByType and obtainBX make the same test.
                                    if (response.optString("Obj").equals("[]")) {
                                        message.obj = null;
                                    } else {
                                        String obj = response
                                                .optString("Obj");
                                        JSONDeserialize<CaiGouBean> deserialize = new JSONDeserialize<>(
                                                CaiGouBean.class, obj);
                                        message.obj = deserialize.toObjects();
                                    }

                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Same as obtainBXShenPi_DB except for the endpoint SP_Get_MyDone and the 222 prefix in its
     * log lines, which tells them apart from the 111 lines the other method writes under the
     * shared tag shenpishenpi_bx.
     */
    public void obtainBXShenPi_YB(String SubURL, String Token, String CID, String StaffID, String LastID, final Handler handler) {
        String PageCnt = 12 + "";
        String Url = String.format("Reimbursement/SP_Get_MyDone?CID=%s&StaffID=%s&LastID=%s&PageCnt=%s",
                CID, StaffID, LastID, PageCnt);
        Log.i("shenpishenpi_bx", "222提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("shenpishenpi_bx", "222服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    // As in obtainBXShenPi_DB, an empty array is reported as a
                                    // success with obj null and is not passed to JSONDeserialize.
                                    if (response.optString("Obj").equals("[]")) {
                                        message.obj = null;
                                    } else {
                                        String obj = response
                                                .optString("Obj");
                                        JSONDeserialize<CaiGouBean> deserialize = new JSONDeserialize<>(
                                                CaiGouBean.class, obj);
                                        message.obj = deserialize.toObjects();
                                    }

                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Sends an int number where the other list methods send a LastID string, and obtainZiChanYHP
     * does the same. With UID "u7", CID "c1" and number 24 the path is
     * Inventory/APP_GetUsingAseet_GZ_ByUID?UID=u7&CID=c1&number=24&pageCnt=12.
     */
    public void obtainZiChanGZ(String SubURL, String Token, String UID, String CID, final int number, final Handler handler) {
        String PageCnt = 12 + "";
        String Url = String.format("Inventory/APP_GetUsingAseet_GZ_ByUID?UID=%s&CID=%s&number=%s&pageCnt=%s",
                UID, CID, number, PageCnt);
        Log.i("wodezichan_guzi", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("wodezichan_guzi", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    // Items are ZiChanBean, the type also used by obtainZiChanYHP,
                                    // obtainLingYong and obtainLingYongDetails. There is no
                                    // empty-array test, so [] goes to toObjects.
                                    JSONDeserialize<ZiChanBean> deserialize = new JSONDeserialize<>(
                                            ZiChanBean.class, obj);
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Differs from obtainZiChanGZ only in the endpoint APP_GetUsingAseet_YHP_ByUID and the log
     * tag. Parameters, page size, bean type and Message handling are the same.
     */
    public void obtainZiChanYHP(String SubURL, String Token, String UID, String CID, final int number, final Handler handler) {
        String PageCnt = 12 + "";
        // With UID "u7", CID "c1" and number 0 the path ends in
        // _YHP_ByUID?UID=u7&CID=c1&number=0&pageCnt=12.
        String Url = String.format("Inventory/APP_GetUsingAseet_YHP_ByUID?UID=%s&CID=%s&number=%s&pageCnt=%s",
                UID, CID, number, PageCnt);
        Log.i("wodezichan_yihaopin", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("wodezichan_yihaopin", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<ZiChanBean> deserialize = new JSONDeserialize<>(
                                            ZiChanBean.class, obj);
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * The query lists CID before UID, although the parameters arrive as UID then CID. With UID
     * "u7", CID "c1" and LastID "0" the path is
     * Inventory/APP_GetOutLibraryList?CID=c1&UID=u7&LastID=0&pageCnt=12. Both are Strings, so
     * swapping them at a call site is not caught by the compiler.
     */
    public void obtainLingYong(String SubURL, String Token, String UID, String CID, String LastID, final Handler handler) {
        String PageCnt = 12 + "";
        String Url = String.format("Inventory/APP_GetOutLibraryList?CID=%s&UID=%s&LastID=%s&pageCnt=%s",
                CID, UID, LastID, PageCnt);
        Log.i("wodezichan_lingyong", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("wodezichan_lingyong", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    // List items are ZiChanBean, the same type
                                    // obtainLingYongDetails parses its single record into.
                                    JSONDeserialize<ZiChanBean> deserialize = new JSONDeserialize<>(
                                            ZiChanBean.class, obj);
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Fetches one record by OID and parses it with toObject into ZiChanBean, the element type of
     * obtainLingYong, so list rows and the detail share a type.
     */
    public void obtainLingYongDetails(String SubURL, String Token, String OID, final Handler handler) {
        // With OID "9" the path is Inventory/APP_OutLibrary_Detail?OID=9.
        String Url = String.format("Inventory/APP_OutLibrary_Detail?OID=%s",
                OID);
        Log.i("wodezichan_lingyong_xq", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("wodezichan_lingyong_xq", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<ZiChanBean> deserialize = new JSONDeserialize<>(
                                            ZiChanBean.class, obj);
                                    message.obj = deserialize.toObject();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Unpaged list keyed only by CID; with CID "c1" the path is
     * Inventory/APP_GetUseUnitList?CID=c1. Items are parsed as ShenQingBean, and an empty array is
     * not filtered, so [] reaches toObjects.
     */
    public void obtainUseUnitList(String SubURL, String Token, String CID, final Handler handler) {
        String Url = String.format("Inventory/APP_GetUseUnitList?CID=%s", CID);
        Log.i("lingyongdanwei", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("lingyongdanwei", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<ShenQingBean> deserialize = new JSONDeserialize<>(
                                            ShenQingBean.class, obj);
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 获取审批人列表. Types is the caller's Status (0 领用申请, 1 采购, 2 可选巡检, 3 报销), an int
     * written with %s. An empty array gives obj null, the same as a missing Obj. Items are
     * ShenPiManDetails.
     */
    public void obtainShenPiMan(String SubURL, String Token, String CID, final int Types, final Handler handler) {
        // With CID "c1" and Types 3 the path is Inventory/APP_GetApprover?CID=c1&Types=3, the int
        // written as its decimal text.
        String Url = String.format("Inventory/APP_GetApprover?CID=%s&Types=%s", CID, Types);
        Log.i("shenpiren", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("shenpiren", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    if (response.optString("Obj").equals("[]")) {
                                        message.obj = null;
                                    } else {
                                        String obj = response
                                                .optString("Obj");
                                        JSONDeserialize<ShenPiManDetails> deserialize = new JSONDeserialize<>(
                                                ShenPiManDetails.class, obj);
                                        message.obj = deserialize.toObjects();
                                    }

                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * CID and the int Types go into the query, so CID "c1" with Types 1 gives
     * Inventory/APP_GetAssetType?CID=c1&Types=1. An empty array becomes a null obj, and any other
     * Obj is parsed as ShenQingGetGoods.
     */
    public void obtainZiChanType(String SubURL, String Token, String CID, final int Types, final Handler handler) {
        String Url = String.format("Inventory/APP_GetAssetType?CID=%s&Types=%s", CID, Types);
        Log.i("zichanfenlei", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("zichanfenlei", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    if (response.optString("Obj").equals("[]")) {
                                        message.obj = null;
                                    } else {
                                        String obj = response
                                                .optString("Obj");
                                        // Items here are ShenQingGetGoods; obtainZiChanByType,
                                        // which takes an ATID, yields ShenQingCKGoods instead.
                                        JSONDeserialize<ShenQingGetGoods> deserialize = new JSONDeserialize<>(
                                                ShenQingGetGoods.class, obj);
                                        message.obj = deserialize.toObjects();
                                    }

                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * ATID is a String passed through %s, so the caller supplies it already as text. ATID "4" with
     * CID "c1" gives Inventory/APP_GetAssetList?CID=c1&ATID=4. Non-empty results are parsed as
     * ShenQingCKGoods, and [] becomes obj null.
     */
    public void obtainZiChanByType(String SubURL, String Token, String CID, String ATID, final Handler handler) {
        String Url = String.format("Inventory/APP_GetAssetList?CID=%s&ATID=%s", CID, ATID);
        Log.i("zichanliebiaofenlei", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("zichanliebiaofenlei", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    if (response.optString("Obj").equals("[]")) {
                                        message.obj = null;
                                    } else {
                                        String obj = response
                                                .optString("Obj");
                                        JSONDeserialize<ShenQingCKGoods> deserialize = new JSONDeserialize<>(
                                                ShenQingCKGoods.class, obj);
                                        message.obj = deserialize.toObjects();
                                    }

                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 取消申请记录
     */
    public void cancelShenQing(String SubURL, String Token, String ID, String CID, String UID, String UName, String Remark, final Handler handler) {
        // Sends its five values as a form body and not in the path, so they do not go through
        // String.format. cancelCaiGou sends the same five keys and differs only in endpoint.
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("CID", CID);
        params.put("UID", UID);
        params.put("UName", UName);
        params.put("Remark", Remark);
        // cancelCaiGou logs under the same kpkpkp tag with the same text, so a log line does not
        // show which of the two methods wrote it.
        Log.e("kpkpkp", "参数：" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token,
                "Inventory/APP_CancelApplication", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("kpkpkp", "返回数据" + response.toString());
                        try {
                            // getBoolean throws JSONException when Status is absent or not
                            // boolean-convertible. The catch below reports it, so REQUEST_FAILURE
                            // is sent. This differs from the list methods, where optBoolean turns the
                            // same reply into DATA_FAILURE.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                // Success and failure carry fixed texts and not the reply's
                                // Message, so obj is one of two set strings whatever the server
                                // reported.
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                // obj is set before what on this branch. The order does not
                                // matter, because sendMessage comes after both.
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // The Handler gets REQUEST_FAILURE with no text both when the post fails
                        // and when the reply's Status cannot be read.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Cancels a purchase request with the same five form fields as cancelShenQing, posted to
     * Inventory/APP_PurchaseCancelApplication. The reply is read the same way.
     */
    public void cancelCaiGou(String SubURL, String Token, String ID, String CID, String UID, String UName, String Remark, final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("CID", CID);
        params.put("UID", UID);
        params.put("UName", UName);
        params.put("Remark", Remark);
        Log.e("kpkpkp", "参数：" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token, "Inventory/APP_PurchaseCancelApplication", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("kpkpkp", "返回数据" + response.toString());
                        try {
                            // getBoolean throws when Status is missing, and then REQUEST_FAILURE is
                            // sent.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /*
   * 审批页面
   */
    public void shenPi(String SubURL, String Token, String TID, String CID,
                       String UserID, String UserName, boolean Status, String Remark,
                       final Handler handler) {
        // The boolean Status argument is a form value sent to the server and is unrelated to the
        // Status field read from the reply below. RequestParams sends it as the text true or
        // false.
        RequestParams params = new RequestParams();
        params.put("TID", TID);
        params.put("CID", CID);
        params.put("UserID", UserID);
        params.put("UserName", UserName);
        params.put("Status", Status);
        params.put("Remark", Remark);
        Log.e("tongyihuojujueshenpi", "参数：" + params.toString());
        final Message message = Message.obtain();
        // Posted to Inventory/APP_Use_Approval. shenPiCG posts the same six fields to the purchase
        // endpoint, while shenPiBX uses a different field set.
        AsyncHttpClient.post(mContext, SubURL, Token, "Inventory/APP_Use_Approval", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("tongyihuojujueshenpi", "返回数据" + response.toString());
                        try {
                            // As in cancelShenQing, a missing Status throws inside the try, and
                            // the handler hears REQUEST_FAILURE.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Same six form fields and reply handling as shenPi, posted to Inventory/APP_Purchase_Approval
     * instead. Its log tag, with the trailing --, is shared with shenPiBX.
     */
    public void shenPiCG(String SubURL, String Token, String TID, String CID,
                         String UserID, String UserName, boolean Status, String Remark,
                         final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("TID", TID);
        params.put("CID", CID);
        params.put("UserID", UserID);
        params.put("UserName", UserName);
        params.put("Status", Status);
        params.put("Remark", Remark);
        Log.e("tongyihuojujueshenpi--", "参数：" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token, "Inventory/APP_Purchase_Approval", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("tongyihuojujueshenpi--", "返回数据" + response.toString());
                        try {
                            // A reply whose Status is missing or not boolean throws here, and the
                            // Handler receives REQUEST_FAILURE, not DATA_FAILURE.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * The record is named by ReimbursementID and the actor by StaffID and StaffName, and an int
     * OperID takes the place of the boolean that shenPi and shenPiCG send. cancelBX posts these
     * same six keys to a different endpoint.
     */
    public void shenPiBX(String SubURL, String Token, String ReimbursementID, String CID, String StaffID, String StaffName, int OperID,
                         String Remark, final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("CID", CID);
        params.put("ReimbursementID", ReimbursementID);
        params.put("StaffID", StaffID);
        params.put("StaffName", StaffName);
        // RequestParams sends the int as its decimal text, so OperID 2 goes out as 2; this method
        // does not check the value.
        params.put("OperID", OperID);
        params.put("Remark", Remark);
        Log.e("tongyihuojujueshenpi--", "参数：" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token, "Reimbursement/SQ_UpdApprovalStatus", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("tongyihuojujueshenpi--", "返回数据" + response.toString());
                        try {
                            // Success is read from Status here, while cancelBX, which posts the
                            // same fields, reads Obj instead. A reply lacking Status ends as
                            // REQUEST_FAILURE.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 提交领用申请
     */
    public void commitApplication(String SubURL, String Token, String CID, String ApplicantID, String ApplicantName, String Tel, String Remark,
                                  String UseUnitName, String RoomID, String RoomOwner, String ApprovalInfo, String UseAssetDetail, final Handler handler) {
        // Posts ten form fields to Inventory/APP_CreateUse. ApprovalInfo and UseAssetDetail are
        // single strings taken as the caller built them. This method neither builds nor checks
        // their contents, so their format is settled between the caller and the server.
        RequestParams params = new RequestParams();
        params.put("CID", CID);
        params.put("ApplicantID", ApplicantID);
        params.put("ApplicantName", ApplicantName);
        params.put("Tel", Tel);
        params.put("Remark", Remark);
        params.put("UseUnitName", UseUnitName);
        params.put("RoomID", RoomID);
        params.put("RoomOwner", RoomOwner);
        // commitPurchase sends ApprovalInfo under the same key; commitApply has no such field.
        params.put("ApprovalInfo", ApprovalInfo);
        params.put("UseAssetDetail", UseAssetDetail);
        Log.e("tijiaoshenqing", "参数：" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token, "Inventory/APP_CreateUse", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("tijiaoshenqing", "返回数据" + response.toString());
                        try {
                            // A reply without Status throws here, and the catch reports it
                            // to the handler as REQUEST_FAILURE.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 采购申请
     */
    public void commitPurchase(String SubURL, String Token, String CID, String ApplicantID, String ApplicantName, String Tel, String Remark,
                               String ApprovalInfo, String APP_PurchaseAssetDetail, final Handler handler) {
        // Posts seven form fields to Inventory/APP_CreatePurchase. These are the applicant fields
        // of commitApplication without UseUnitName, RoomID and RoomOwner, with the item detail
        // sent under the key APP_PurchaseAssetDetail instead of UseAssetDetail.
        RequestParams params = new RequestParams();
        params.put("CID", CID);
        params.put("ApplicantID", ApplicantID);
        params.put("ApplicantName", ApplicantName);
        params.put("Tel", Tel);
        params.put("Remark", Remark);
        params.put("ApprovalInfo", ApprovalInfo);
        params.put("APP_PurchaseAssetDetail", APP_PurchaseAssetDetail);
        Log.e("tijiaocaigoushenqing", "参数：" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token, "Inventory/APP_CreatePurchase", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("tijiaocaigoushenqing", "返回数据" + response.toString());
                        try {
                            // Reply handling matches commitApplication: a fixed success or failure
                            // text, and REQUEST_FAILURE when Status cannot be read as a boolean.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 报销列表
     */
    public void obtainBX(String SubURL, String Token, String StaffID, String CID,
                         String LastID, final Handler handler) {
        // Reimbursement list paged by LastID and the fixed 12. StaffID comes before CID in the
        // query, and PageCnt is capitalised. With StaffID "s3", CID "c1" and LastID "0" the path
        // is Reimbursement/SQ_GetMyApplication_List?StaffID=s3&CID=c1&LastID=0&PageCnt=12.
        String PageCnt = 12 + "";
        String Url = String.format("Reimbursement/SQ_GetMyApplication_List?StaffID=%s&CID=%s&LastID=%s&PageCnt=%s",
                StaffID, CID, LastID, PageCnt);
        Log.i("baoxiaoliebiao", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("baoxiaoliebiao", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    // As in obtainBXShenPi_DB, [] becomes obj null. Non-empty
                                    // arrays are parsed as CaiGouBean, the same element type as
                                    // the two approval lists on the Reimbursement path.
                                    if (response.optString("Obj").equals("[]")) {
                                        message.obj = null;
                                    } else {
                                        String obj = response
                                                .optString("Obj");
                                        JSONDeserialize<CaiGouBean> deserialize = new JSONDeserialize<>(
                                                CaiGouBean.class, obj);
                                        message.obj = deserialize.toObjects();
                                    }
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 提交报销申请
     */
    public void commitApply(String SubURL, String Token, String Reimbursement, String Reimbursement_Detail, String Reimbursement_Staff,
                            final Handler handler) {
        // Posts three form fields to Reimbursement/SQ_CreateApplyFor, each one string prepared by
        // the caller. Unlike the other posts, no CID or staff field is sent on its own, and the
        // caller's Token goes to AsyncHttpClient, not into the form.
        RequestParams params = new RequestParams();
        params.put("Reimbursement", Reimbursement);
        params.put("Reimbursement_Detail", Reimbursement_Detail);
        params.put("Reimbursement_Staff", Reimbursement_Staff);
        Log.e("tijiaobaoxiaoshenqing", "参数==" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token, "Reimbursement/SQ_CreateApplyFor", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("tijiaobaoxiaoshenqing", "服务器返回数据==" + response.toString());
                        try {
                            // As with the other posts, a missing Status throws and REQUEST_FAILURE
                            // is sent to the handler.
                            if (response.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 报销详情
     */
    public void obtainBXDetail(String SubURL, String Token, String ID, String CID,
                               final Handler handler) {
        // Fetches one reimbursement by ID and CID and parses it with toObject into
        // CaiGouDetailsBean, the type obtainCaiGouDetails also uses. With ID "52" and CID "c1" the
        // path is Reimbursement/SQ_GetApplication_Info?ID=52&CID=c1.
        String Url = String.format("Reimbursement/SQ_GetApplication_Info?ID=%s&CID=%s", ID, CID);
        // Logs the request path with Log.e, where most GET methods here use Log.i; only the log
        // level differs.
        Log.e("baoxiaoxiangqing", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("baoxiaoxiangqing", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<CaiGouDetailsBean> deserialize = new JSONDeserialize<>(
                                            CaiGouDetailsBean.class, obj);
                                    // A missing or JSON-null Obj still yields DATA_SUCCESS with
                                    // obj null, so the receiver has to handle a success without a
                                    // record.
                                    message.obj = deserialize.toObject();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /*
    * 取消报销申请
    */
    public void cancelBX(String SubURL, String Token, String CID, String ReimbursementID, String StaffID, String StaffName, int OperID, String Remark, final Handler handler) {
        // Cancels a reimbursement with the same six form keys as shenPiBX, posted to
        // Reimbursement/SQ_CancelApplication; OperID goes out as decimal text.
        RequestParams params = new RequestParams();
        params.put("CID", CID);
        params.put("ReimbursementID", ReimbursementID);
        params.put("StaffID", StaffID);
        params.put("StaffName", StaffName);
        params.put("OperID", OperID);
        params.put("Remark", Remark);
        Log.e("quxiaoshenqingbx", "参数：" + params.toString());
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, SubURL, Token, "Reimbursement/SQ_CancelApplication", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("quxiaoshenqingbx", "返回数据" + response.toString());
                        try {
                            // In this method success is read from Obj, not Status. getBoolean
                            // throws when Obj is missing or not a boolean, and then the catch
                            // reports it to the handler as REQUEST_FAILURE.
                            if (response.getBoolean("Obj")) {
                                message.what = DATA_SUCCESS;
                                message.obj = "成功";
                                handler.sendMessage(message);
                            } else {
                                message.obj = "失败";
                                message.what = DATA_FAILURE;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Unpaged list keyed by StaffID and CID, so StaffID "s3" with CID "c1" gives
     * Reimbursement/SQ_GetPurchase_detail?StaffID=s3&CID=c1. Items are parsed as CaiGouBaoXiao,
     * which no other method here uses, and [] is not filtered, so it goes to toObjects.
     */
    public void obtainBXLists(String SubURL, String Token, String StaffID, String CID, final Handler handler) {
        String Url = String.format("Reimbursement/SQ_GetPurchase_detail?StaffID=%s&CID=%s",
                StaffID, CID);
        Log.e("baoxiaowupinliebiao", "提交参数===" + Url);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, SubURL, Token, Url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("baoxiaowupinliebiao", "服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                if (!response.isNull("Obj")) {
                                    String obj = response
                                            .optString("Obj");
                                    JSONDeserialize<CaiGouBaoXiao> deserialize = new JSONDeserialize<>(
                                            CaiGouBaoXiao.class, obj);
                                    message.obj = deserialize.toObjects();
                                } else {
                                    message.obj = null;
                                }
                                handler.sendMessage(message);
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }
}
