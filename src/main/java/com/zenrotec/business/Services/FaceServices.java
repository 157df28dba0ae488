/*
 * Calls the face-recognition endpoints: checking a community's face-recognition record, fetching a
 * device's password by serial number and timestamp, and uploading a face photo. Each call sends
 * one request through AsyncHttpClient with the caller's appId and key. It reports through the
 * caller's Handler with DATA_SUCCESS, DATA_FAILURE or REQUEST_FAILURE in what. The success
 * payloads differ: a FeeQuery list or null for the community check, the Password string for the
 * device, and the Obj text for an upload. UploadFace can fail before any request is made, when the
 * file cannot be attached.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 人脸识别的业务
 */
public class FaceServices extends BaseServices {

    /**
     * Context passed to every request; in the shown code it is set only by the constructor.
     */
    private Context mContext;

    /**
     * 面部识别的业务
     */
    public FaceServices(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 根据社区ID获取社区对象判断该社区是面部识别的功能
     *
     * @param appId
     * @param key
     * @param communityId  社区Id key
     * @param handler
     */
    public void isOpenFace(String appId, String key, String communityId, final Handler handler) {
        // communityId fills the path unencoded; for example 12 gives
        // API/CommunityInfo/GetPermissionAndFaceCommunity/12.
        String path = String.format("API/CommunityInfo/GetPermissionAndFaceCommunity/%s", communityId);
        Log.i("cpcpcp", "提交参数===" + path);

        AsyncHttpClient.get(mContext, appId, key, path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject jsonObject) {
                Log.e("cpcpcp", "服务器返回数据===" + jsonObject.toString());
                try {
                    if (jsonObject.optBoolean("Status")) {
                        Message message = Message.obtain();
                        message.what = DATA_SUCCESS;
                        // A null Obj and an empty array (optString renders it as "[]") both give
                        // DATA_SUCCESS with obj null, so the handler cannot tell them apart; a
                        // non-empty array becomes a FeeQuery list.
                        if (!jsonObject.isNull("Obj")) {
                            if (jsonObject.optString("Obj").equals("[]")) {
                                message.obj = null;
                            } else {
                                List<FeeQuery> query = new JSONDeserialize<FeeQuery>(FeeQuery.class, jsonObject.optString("Obj")).toObjects();
                                message.obj = query;
                            }
                        } else {
                            message.obj = null;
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
                    // The parse error goes to onFailure, so the handler sees REQUEST_FAILURE.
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
     * 根据设备的ＩＤ获取对应的设备的秘钥
     *
     * @param appId
     * @param key
     * @param DeviceSn
     * @param Timestamp
     * @param handler
     */
    public void getDevicePassword(String appId, String key,
                                  String DeviceSn, String Timestamp, final Handler handler) {
        // Both values are posted as form fields exactly as given; the caller supplies the
        // timestamp string.
        RequestParams params = new RequestParams();

        params.put("DeviceSn", DeviceSn);
        params.put("Timestamp", Timestamp);

        Log.e("kpkpkp", "参数==" + params.toString());

        // One Message per call, captured by both callbacks and filled in when the reply or failure
        // arrives.
        final Message message = Message.obtain();
        AsyncHttpClient.post(mContext, appId, key, "API/VerfiyFace/GetDevicePassword", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject jsonObject) {
                        // 返回数据含设备密码，只记录状态
                        Log.e("kpkpkp", "返回数据" + jsonObject.optBoolean("Status"));
                        try {
                            // getBoolean throws when Status is absent or not a boolean, unlike the
                            // optBoolean checks elsewhere. The catch then prints the exception and
                            // calls onFailure.
                            if (jsonObject.getBoolean("Status")) {
                                message.what = DATA_SUCCESS;
                                // Obj must hold a JSON object as text. An absent Obj yields "",
                                // the JSONObject constructor throws, and again onFailure is called.
                                // An absent Password yields an empty string.
                                String data = new JSONObject(jsonObject.optString("Obj")).optString("Password");
                                // obj is a String here, unlike the list payloads of the lookups.
                                message.obj = data;
                                handler.sendMessage(message);
                            } else {
                                // DATA_FAILURE here carries no Message text, so obj stays null.
                                message.what = DATA_FAILURE;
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
                        // Only what is set; obj is not touched.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 上传人脸：the photo and whose face it is: the staff member's own for a community (roomId,
     * name and tel null), or a resident's of a room. obj on success: the face's member id.
     */
    public void UploadFace(String appId, String key, String filePath, String communityId, String roomId,
                           String name, String tel, final Handler handler) {
        // Form parameters carry the file and the four text fields in a single post.
        RequestParams params = new RequestParams();
        try {
            // loopj's put for a File throws FileNotFoundException when the file does not exist,
            // and a null filePath makes new File throw NullPointerException. Either way
            // REQUEST_FAILURE is sent before this method returns and nothing is posted.
            params.put("file", new File(filePath));
        } catch (FileNotFoundException | NullPointerException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(AsyncHttpClient.REQUEST_FAILURE);
            return;
        }
        params.put("CommunityID", communityId);
        params.put("RoomID", roomId);
        params.put("Name", name);
        params.put("Tel", tel);
        AsyncHttpClient.post(mContext, appId, key, "API/VerfiyFace/UploadFace", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                        Message message = Message.obtain();
                        // No try block is needed: optBoolean and optString return defaults instead
                        // of throwing on missing keys. Status is read twice, once to pick what and
                        // once to pick the payload: Obj text on success, Message text otherwise.
                        message.what = jsonObject.optBoolean("Status") ? DATA_SUCCESS : DATA_FAILURE;
                        message.obj = jsonObject.optBoolean("Status") ? jsonObject.optString("Obj") : jsonObject.optString("Message");
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        // sendEmptyMessage gives what REQUEST_FAILURE with obj null, the same
                        // shape as the Message.obtain failure paths elsewhere.
                        handler.sendEmptyMessage(AsyncHttpClient.REQUEST_FAILURE);
                    }
                });
    }
}
