/*
 * Wraps the cleaning-task server endpoints used by cleaners and inspectors. Each method sends one
 * asynchronous GET or POST through AsyncHttpClient, using the caller's scheme code and session
 * token, and reports the outcome as an android.os.Message sent to the caller's Handler. Every
 * successful reply is a JSON envelope read through its Status, Obj and Message fields. Status true
 * gives DATA_SUCCESS, with obj set to the decoded Obj (an int, a list or an object) or to the
 * server's Message text. Status false gives DATA_FAILURE, and a request that fails in transport
 * gives AsyncHttpClient.REQUEST_FAILURE. The methods read no shared state apart from mContext, so
 * they can be called in any order; a receiver tells replies apart only by which Handler gets them
 * and which call it made.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrotec.business.Entities.CleanerAndInspectorExceptionDetail;
import com.zenrotec.business.Entities.CleanerExceptionList;
import com.zenrotec.business.Entities.CleanerTaskDetails;
import com.zenrotec.business.Entities.CleanerTaskList;
import com.zenrotec.business.Entities.InspectorCheckedTaskList;
import com.zenrotec.business.Entities.InspectorCheckingTaskList;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends BaseServices, which supplies the inherited mContext field and the DATA_SUCCESS and
 * DATA_FAILURE codes placed in every reply message.
 */
public class CleaningServices extends BaseServices {
    public CleaningServices(Context context) {
        // Stores the Context for every later AsyncHttpClient call; the constructor itself sends no
        // request.
        this.mContext = context;
    }

    /**
     * 查询保洁任务权限
     */

    public void getCleanTaskPermmission(String schemeCode, String sessionToken, String staffId, final Handler handler) {
        // The staff id becomes the last path segment as given; a null id is formatted as the text
        // null rather than throwing.
        String url = String.format("API/Clean/GetCleanTaskPermmission/%s", staffId);
        Log.e("yuangongzhuangtai", "参数===" + url);
        // One message is obtained before the request and captured by both callbacks, so whichever
        // callback runs fills in what and sends it. In this method obj is assigned only on the
        // success branch.
        final Message message = Message.obtain();
        // AsyncHttpClient.get receives the scheme code and session token alongside the relative
        // path; how they shape the final request is decided inside that client.
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("yuangongzhuangtai", "服务器返回的数据===" + response.toString());
                        // optBoolean reads a missing Status as false, so an envelope without it
                        // ends in the DATA_FAILURE branch.
                        if (response.optBoolean("Status")) {
                            message.what = DATA_SUCCESS;
                            // Obj is read as an int and boxed into obj. For example,
                            // {"Status":true,"Obj":3} reaches the handler as DATA_SUCCESS with
                            // Integer 3. A missing or non-numeric Obj yields 0, which looks the
                            // same to the receiver as a real 0.
                            message.obj = response.optInt("Obj");
                        } else {
                            // Unlike the other methods here, no server Message text is attached on
                            // this branch, so the receiver gets only the code.
                            message.what = DATA_FAILURE;
                        }

                        handler.sendMessage(message);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Only the code is passed on; statusCode, headers and errorResponse are
                        // not forwarded to the receiver.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }




    /**
     * 保洁员任务列表
     */
    public void getCleanTaskByCleanerId(String schemeCode, String sessionToken, String Id, final Handler handler) {
        // The cleaner id is inserted verbatim as the final path segment of the list endpoint.
        String url = String.format("API/Clean/GetCleanTaskByCleanerId/%s", Id);
        Log.i("baojieyuanrenwuliebiao", "111参数===" + url);
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("baojieyuanrenwuliebiao", "111服务器返回的数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                // Message.obtain returns a pooled message with cleared fields, so
                                // obj stays null unless a branch below assigns it.
                                Message message = Message.obtain();
                                message.what = DATA_SUCCESS;
                                // optString gives an empty string when Obj is absent. Decoding is
                                // then skipped and obj stays null, while what is still
                                // DATA_SUCCESS.
                                if (!TextUtils.isEmpty(response.optString("Obj"))) {
                                    Gson gson = new Gson();
                                    Type listType2 = new TypeToken<List<CleanerTaskList>>() {
                                    }.getType();
                                    // This first parse only decides between a list and null; the
                                    // object handed to the receiver comes from the second fromJson
                                    // call below. For example, Obj "[]" parses to an empty list,
                                    // so obj becomes null, while an Obj array of two task objects
                                    // ends as a two-element List<CleanerTaskList>.
                                    List<CleanerTaskList> userList = gson.fromJson(response.optString("Obj"), listType2);
                                    if (userList != null && userList.size() > 0) {
                                        message.obj = gson.fromJson(response.optString("Obj"), listType2);
                                    } else {
                                        message.obj = null;
                                    }

                                }

                                // The receiver therefore sees DATA_SUCCESS with either a non-empty
                                // List<CleanerTaskList> or null, never an empty list, and must
                                // null-check before casting.
                                handler.sendMessage(message);

                            }else {
                                Message message = Message.obtain();
                                message.what = DATA_FAILURE;
                                // On Status false the server's Message text is passed through as a
                                // String; optString supplies an empty string if the field is
                                // absent.
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A Gson syntax error, or any other exception while handling the body,
                            // is routed into this handler's own onFailure. The receiver then gets
                            // REQUEST_FAILURE, and the message built in the try block is never
                            // sent.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONObject errorResponse) {
                        Message message = Message.obtain();
                        // The same code is used whether the network call failed or decoding threw
                        // above, so the receiver cannot tell the two apart.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }



    /**
     * 保洁员异常信息列表
     */
    public void getTaskCheckedInfoByCleanerId(String schemeCode, String sessionToken,String Id, final Handler handler) {
        // Uses the same envelope handling as getCleanTaskByCleanerId, but Obj decodes into
        // CleanerExceptionList items for the given cleaner id.
        String url = String.format("API/Clean/GetTaskCheckedInfoByCleanerId/%s", Id);
        Log.i("cleaning333", "111参数===" + url);
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning333", "111服务器返回的数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                Message message = Message.obtain();
                                message.what = DATA_SUCCESS;
                                if (!TextUtils.isEmpty(response.optString("Obj"))) {
                                    Gson gson = new Gson();
                                    Type listType2 = new TypeToken<List<CleanerExceptionList>>() {
                                    }.getType();
                                    List<CleanerExceptionList> userList = gson.fromJson(response.optString("Obj"), listType2);
                                    // As in the task list, an empty array becomes null rather than
                                    // an empty list, so DATA_SUCCESS with null obj means "nothing
                                    // to show".
                                    if (userList != null && userList.size() > 0) {
                                        message.obj = gson.fromJson(response.optString("Obj"), listType2);
                                    } else {
                                        message.obj = null;
                                    }

                                }

                                handler.sendMessage(message);

                            }else {
                                Message message = Message.obtain();
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Decoding failures are reported as REQUEST_FAILURE through onFailure,
                            // not as DATA_FAILURE.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONObject errorResponse) {
                        Message message = Message.obtain();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }



//    查询检查员异常信息列表
    public void getTaskCheckedInfoByCheckerId(String schemeCode, String sessionToken,String Id, final Handler handler) {
        // Decodes into the same CleanerExceptionList element type as
        // getTaskCheckedInfoByCleanerId; only the endpoint path and the meaning of Id differ.
        String url = String.format("API/Clean/GetTaskCheckedInfoByCheckerId/%s", Id);
        Log.i("cleaning222", "111参数===" + url);
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning222", "111服务器返回的数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                Message message = Message.obtain();
                                message.what = DATA_SUCCESS;
                                if (!TextUtils.isEmpty(response.optString("Obj"))) {
                                    Gson gson = new Gson();
                                    Type listType2 = new TypeToken<List<CleanerExceptionList>>() {
                                    }.getType();
                                    List<CleanerExceptionList> userList = gson.fromJson(response.optString("Obj"), listType2);
                                    // If Obj decodes to null or to zero items, obj is set to null;
                                    // otherwise it holds the re-parsed list.
                                    if (userList != null && userList.size() > 0) {
                                        message.obj = gson.fromJson(response.optString("Obj"), listType2);
                                    } else {
                                        message.obj = null;
                                    }

                                }

                                handler.sendMessage(message);

                            }else {
                                Message message = Message.obtain();
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Exceptions thrown while decoding end up here as REQUEST_FAILURE.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONObject errorResponse) {
                        Message message = Message.obtain();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }


    /**
     * 检查员签到
     */

    public void setTaskSign(String schemeCode, String sessionToken, String TaskId, String SignId,String QrcodeId,String StaffId,String Created,String Lat,String Lng, final Handler handler) {
        // The values go out as form fields in a POST body rather than as path segments. Created,
        // Lat and Lng are already strings, so their format is whatever the caller built; nothing
        // here checks or converts them.
        RequestParams params = new RequestParams();
        params.put("TaskId", TaskId);
        params.put("SignId", SignId);
        params.put("QrcodeId", QrcodeId);
        params.put("StaffId", StaffId);
        params.put("Created", Created);
        params.put("Lat", Lat);
        params.put("Lng", Lng);
        // One message is obtained up front and shared by the success and failure callbacks, as in
        // getCleanTaskPermmission.
        final Message message = Message.obtain();
        Log.i("cleaning888", "222上传参数===" + params);
        AsyncHttpClient.post(mContext, schemeCode, sessionToken, "API/Clean/SetTaskSign", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning888", "222服务器返回数据===" + response.toString());
                        try {
                            // Status alone selects the code; there is no keyword check on the text
                            // in this method.
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                            }else {
                                message.what = DATA_FAILURE;
                            }
                            // Both outcomes carry the server Message text in obj, so the receiver
                            // can show it whether or not the sign-in was accepted.
                            message.obj = response.optString("Message");
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            // The exception is only printed here; it is not forwarded to onFailure
                            // as in the GET methods.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Transport failure leaves obj unset, unlike the success path, which
                        // always sets it to a String.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }






    // 签到（按 Type 区分）

    public void setTaskSign2(String schemeCode, String sessionToken, int Type,String TaskId, String SignId,String QrcodeId,String StaffId,String Created,String Lat,String Lng, final Handler handler) {
        RequestParams params = new RequestParams();
        // Type is the only field that sets this call apart from setTaskSign. Being an int, it is
        // posted as its decimal text, for example 2 becomes "2".
        params.put("Type", Type);
        params.put("TaskId", TaskId);
        params.put("SignId", SignId);
        params.put("QrcodeId", QrcodeId);
        params.put("StaffId", StaffId);
        params.put("Created", Created);
        params.put("Lat", Lat);
        params.put("Lng", Lng);
        final Message message = Message.obtain();
        Log.i("cleaning888", "222上传参数===" + params);
        // Posts to SetTaskSign2. Everything after the post, including the shared message and the
        // Message-text obj, matches setTaskSign.
        AsyncHttpClient.post(mContext, schemeCode, sessionToken, "API/Clean/SetTaskSign2", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning888", "222服务器返回数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                            }else {
                                message.what = DATA_FAILURE;
                            }
                            // Whatever Status is, obj is the server text, possibly empty when
                            // Message is absent.
                            message.obj = response.optString("Message");
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }





    /**
     * 保洁员任务结束
     */

        public void setTaskChecked(String schemeCode, String sessionToken, String TaskId, String SignId,String QrcodeId,String StaffId,String Created,String Lat,String Lng, final Handler handler) {
            // Posts the same seven fields as setTaskSign, but to SetTaskChecked.
            RequestParams params = new RequestParams();
            params.put("TaskId", TaskId);
            params.put("SignId", SignId);
            params.put("QrcodeId", QrcodeId);
            params.put("StaffId", StaffId);
            params.put("Created", Created);
            params.put("Lat", Lat);
            params.put("Lng", Lng);
            Log.i("cleaning888", "222上传参数===" + params);
            AsyncHttpClient.post(mContext, schemeCode, sessionToken, "API/Clean/SetTaskChecked", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            Log.i("cleaning888", "222服务器返回数据===" + response.toString());
                            try {
                                // The Message text is read once before branching, so both outcomes
                                // attach the same string.
                                String resultMessage = response.optString("Message");
                                if (response.optBoolean("Status")) {
                                    // A fresh Message is built for each branch instead of taking
                                    // one from the pool; the receiver sees the same what and obj
                                    // fields either way.
                                    Message message = new Message();
                                    message.what = DATA_SUCCESS;
                                    message.obj = resultMessage;
                                    handler.sendMessage(message);

                                } else {
                                    Message message = new Message();
                                    message.what = DATA_FAILURE;
                                    message.obj = resultMessage;
                                    handler.sendMessage(message);
                                }

                            } catch (Exception e) {
                                // Only printed; no message reaches the handler on this path.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // Only the code is sent, so obj is null for transport failures.
                            final Message message = new Message();
                            message.what = AsyncHttpClient.REQUEST_FAILURE;
                            handler.sendMessage(message);
                        }
                    });
        }





    /**
     * 查询保洁任务详情
     */
    public void getCleanTaskDetailsByTaskId(String schemeCode, String sessionToken,String TaskId, final Handler handler) {
        // Task details are fetched by task id and decoded as one CleanerTaskDetails object rather
        // than a list.
        String url = String.format("API/Clean/GetCleanTaskDetails/%s", TaskId);
        Log.i("cleaning666", "参数===" + url);
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning666", "服务器返回的数据===" + response.toString());
                        try {
                            // Status true is handled before Obj is inspected, so a success with
                            // empty Obj still sends DATA_SUCCESS.
                            if (response.optBoolean("Status")) {
                                Message message = Message.obtain();
                                message.what = DATA_SUCCESS;
                                if (!TextUtils.isEmpty(response.optString("Obj"))) {
                                    // getString is reached only after the non-empty check, so it
                                    // does not throw for a missing Obj. A deserialization error is
                                    // caught below and reported through onFailure.
                                    message.obj = new JSONDeserialize<>(CleanerTaskDetails.class, response
                                            .getString("Obj")).toObject();
                                } else {
                                    // A null obj on DATA_SUCCESS means the server returned no
                                    // details, so the receiver must check obj before casting it to
                                    // CleanerTaskDetails.
                                    message.obj = null;
                                }

                                handler.sendMessage(message);


                            }else {
                                Message message = Message.obtain();
                                message.what = DATA_FAILURE;
                                // On Status false the server's text is the payload, mirroring the
                                // list queries.
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A JSONDeserialize failure is converted into REQUEST_FAILURE here.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONObject errorResponse) {
                        Message message = Message.obtain();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }





/*-----------------------------检查员---------------------------*/

    //待检查任务
    public void obtainCheckingTask(String schemeCode, String sessionToken,String Id, final Handler handler) {
        // Lists an inspector's tasks from the NoChecked endpoint and decodes each item as
        // InspectorCheckingTaskList.
        String url = String.format("API/Clean/GetCleanTaskByCheckerIdNoChecked/%s", Id);
        Log.i("daixunshiliebiao", "参数===" + url);
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("daixunshiliebiao", "服务器返回的数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                Message message = Message.obtain();
                                message.what = DATA_SUCCESS;
                                if (!TextUtils.isEmpty(response.optString("Obj"))) {
                                    Gson gson = new Gson();
                                    Type listType2 = new TypeToken<List<InspectorCheckingTaskList>>() {
                                    }.getType();
                                    // As in the other list queries, this parse only tests for
                                    // emptiness; a second fromJson below produces the list that is
                                    // sent.
                                    List<InspectorCheckingTaskList> userList = gson.fromJson(response.optString("Obj"), listType2);
                                    if (userList != null && userList.size() > 0) {
                                        message.obj = gson.fromJson(response.optString("Obj"), listType2);
                                    } else {
                                        message.obj = null;
                                    }

                                }

                                // Sends DATA_SUCCESS with a non-empty list or null.
                                handler.sendMessage(message);

                            }else {
                                Message message = Message.obtain();
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors become REQUEST_FAILURE through this handler's
                            // onFailure.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONObject errorResponse) {
                        Message message = Message.obtain();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }


//    已检查任务
    public void getCleanTaskByCheckerId(String schemeCode, String sessionToken,String Id, final Handler handler) {
        // Queries GetCleanTaskByCheckerId and decodes InspectorCheckedTaskList items. Because this
        // element type differs from obtainCheckingTask, a receiver must know which request a
        // message answers before casting obj.
        String url = String.format("API/Clean/GetCleanTaskByCheckerId/%s", Id);
        Log.i("cleaning888", "参数===" + url);
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning888", "服务器返回的数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                Message message = Message.obtain();
                                message.what = DATA_SUCCESS;
                                if (!TextUtils.isEmpty(response.optString("Obj"))) {
                                    Gson gson = new Gson();
                                    Type listType2 = new TypeToken<List<InspectorCheckedTaskList>>() {
                                    }.getType();
                                    // A missing Obj skips this block entirely; an empty array
                                    // reaches it and yields null below.
                                    List<InspectorCheckedTaskList> userList = gson.fromJson(response.optString("Obj"), listType2);
                                    if (userList != null && userList.size() > 0) {
                                        message.obj = gson.fromJson(response.optString("Obj"), listType2);
                                    } else {
                                        message.obj = null;
                                    }

                                }

                                handler.sendMessage(message);

                            }else {
                                Message message = Message.obtain();
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Decoding exceptions take the same REQUEST_FAILURE path as a failed
                            // connection.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONObject errorResponse) {
                        Message message = Message.obtain();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }


    /**
     * 检查员提交异常信息
     */
    public void setCommitExceptionMessage(String schemeCode, String sessionToken,String TaskId,String StaffId,String Content,String Images, final Handler handler) {
        // Posts four form fields to SetTaskCheckMesg. Images is sent as one string field, exactly
        // as the caller passed it.
        RequestParams params = new RequestParams();
        params.put("TaskId", TaskId);
        params.put("StaffId", StaffId);
        params.put("Content", Content);
        params.put("Images", Images);
        Log.i("cleaning555", "222上传参数===" + params);
        AsyncHttpClient.post(mContext, schemeCode, sessionToken, "API/Clean/SetTaskCheckMesg", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning555", "222服务器返回数据===" + response.toString());
                        try {
                            // Read once and reused by all three branches below; optString makes it
                            // empty rather than null, so the contains check cannot throw.
                            String resultMessage = response.optString("Message");
                            // 返回信息含“拒绝”时按失败处理
                            if (!resultMessage.contains("拒绝")) {
                                // The keyword test runs before Status, so a Message containing 拒绝
                                // overrides Status true. For example, Status true with plain text
                                // gives DATA_SUCCESS, Status true with text containing 拒绝 gives
                                // DATA_FAILURE, and Status false gives DATA_FAILURE either way.
                                if (response.optBoolean("Status")) {
                                    Message message = new Message();
                                    message.what = DATA_SUCCESS;
                                    message.obj = resultMessage;
                                    handler.sendMessage(message);

                                } else {
                                    Message message = new Message();
                                    message.what = DATA_FAILURE;
                                    message.obj = resultMessage;
                                    handler.sendMessage(message);
                                }
                            } else {
                                // The server text is still passed along so the receiver can show
                                // why the request was rejected.
                                Message message = new Message();
                                message.what = DATA_FAILURE;
                                message.obj = resultMessage;
                                handler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Transport failure carries the code only, with no server text.
                        final Message message = new Message();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }





    /**
     * 根据Id查询异常信息
     */
    public void getTaskCheckedInfoDetailsById(String schemeCode, String sessionToken,String Id, final Handler handler) {
        // Looks up one exception record by its id, unlike the list queries above.
        String url = String.format("API/Clean/GetTaskCheckedInfoDetailsById/%s", Id);
        Log.i("cleaning888", "参数===" + url);
        AsyncHttpClient.get(mContext, schemeCode, sessionToken, url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning888", "服务器返回的数据===" + response.toString());
                        try {
                            if (response.optBoolean("Status")) {
                                Message message = Message.obtain();
                                message.what = DATA_SUCCESS;
                                if (!TextUtils.isEmpty(response.optString("Obj"))) {
                                    Gson gson = new Gson();
                                    // A TypeToken over a plain class yields that class itself, so
                                    // this decodes a single CleanerAndInspectorExceptionDetail
                                    // rather than a list.
                                    Type listType2 = new TypeToken<CleanerAndInspectorExceptionDetail>() {
                                    }.getType();
                                    // No emptiness check follows the decode. A JSON object Obj
                                    // gives an instance in obj, while an array or other non-object
                                    // Obj makes Gson throw, which the catch below turns into
                                    // REQUEST_FAILURE.
                                    message.obj = gson.fromJson(response.optString("Obj"), listType2);
                                } else {
                                    message.obj = null;
                                }

                                // Sends DATA_SUCCESS whether obj was decoded or left null.
                                handler.sendMessage(message);

                            }else {
                                Message message = Message.obtain();
                                message.what = DATA_FAILURE;
                                message.obj = response.optString("Message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Decoding errors reach the receiver as REQUEST_FAILURE.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONObject errorResponse) {
                        Message message = Message.obtain();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }




    /**
     * 检查员处理异常信息确定
     */
    public void setOperTaskCheckMesg(String schemeCode, String sessionToken,String Id,String StaffId, final Handler handler) {
        // Posts only two form fields, Id and StaffId, to SetOperTaskCheckMesg.
        RequestParams params = new RequestParams();
        params.put("Id", Id);
        params.put("StaffId", StaffId);
        Log.i("cleaning555", "222上传参数===" + params);
        AsyncHttpClient.post(mContext, schemeCode, sessionToken, "API/Clean/SetOperTaskCheckMesg", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.i("cleaning555", "222服务器返回数据===" + response.toString());
                        try {
                            // Read once so that every branch below reports the same server text.
                            String resultMessage = response.optString("Message");
                            // 返回信息含“拒绝”时按失败处理
                            if (!resultMessage.contains("拒绝")) {
                                // Reached only when the text lacks the keyword; Status then
                                // decides between success and failure, exactly as in
                                // setCommitExceptionMessage.
                                if (response.optBoolean("Status")) {
                                    Message message = new Message();
                                    message.what = DATA_SUCCESS;
                                    message.obj = resultMessage;
                                    handler.sendMessage(message);

                                } else {
                                    Message message = new Message();
                                    message.what = DATA_FAILURE;
                                    message.obj = resultMessage;
                                    handler.sendMessage(message);
                                }
                            } else {
                                // A keyword match reports DATA_FAILURE even when Status is true,
                                // with the server text attached.
                                Message message = new Message();
                                message.what = DATA_FAILURE;
                                message.obj = resultMessage;
                                handler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            // Only printed; the handler receives nothing on this path.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Only the code is sent; obj stays null for transport failures.
                        final Message message = new Message();
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }


}
