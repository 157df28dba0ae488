/*
 * Entry page for face recognition with three actions: the user's own face (community list),
 * residents (SearchRoomNo with a FaceInfo entry), and, for admins only, a QR scan. On start it
 * asks FaceServices.isOpenFace; a null result swaps the opened layout for the not-opened one. The
 * scan path runs requestPermission, then openCamera, which starts CaptureActivity with request
 * code 1. onActivityResult then reads sn and timeStamp from either a URL query or a JSON object.
 * It passes them to getDevicePassword, and HandlerGetDevicePsw shows the returned password in a
 * dialog.
 */
package com.zenrotec.Property.Activity.Settings;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.Activity.EntryManagement.SearchRoomNo;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.FaceServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*人脸识别默认页*/
public class FaceRecognitionSelectType extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private RelativeLayout mReUnOpen;
    private LinearLayout mLiOpen;
    private FaceServices mService;
    private TextView mTvScan;
    private TextView mTvResident;
    private TextView mTvOwner;

    /**
     * Filled from the scan result in onActivityResult and sent to getDevicePassword.
     */
    String mScanResult;
    String mTimestamp;
    String mDeviceSn;

    /**
     * Refilled in place by GetPermissionCommunity when the request succeeds with data.
     */
    private List<FeeQuery> mDatas;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_face_recognition);

        mDatas = new ArrayList<>();

        mService = new FaceServices(this);

        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mReUnOpen = findViewById(R.id.rl_unopen);
        mLiOpen = findViewById(R.id.ll_open);

        mTvScan = findViewById(R.id.tv_scan);
        // The scan entry is visible only when IsAdmin equals 1; every other value hides it.
        if (UserInformation.getUserInfo().IsAdmin == 1)
            mTvScan.setVisibility(View.VISIBLE);
        else
            mTvScan.setVisibility(View.GONE);
        mTvResident = findViewById(R.id.tv_residential_owners);
        mTvOwner = findViewById(R.id.tv_my_face);

        mTvTitle.setText("人脸识别");

        // Without network no request is made, so both layouts keep the visibility they have in the
        // layout file.
        if (iSInternetState) {
            mService.isOpenFace(mTel, mToken, mSid, GetPermissionCommunity);
        }

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvOwner.setOnClickListener(this);
        mTvScan.setOnClickListener(this);
        mTvResident.setOnClickListener(this);
    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_my_face:
                gotoActivity(FaceRecognitionPropertyCommunityList.class.getName(), null);
                break;
            case R.id.tv_residential_owners:
                HashMap<String, String> map = new HashMap<>();
                // FaceInfo is the only entry passed; FaceRecognitionToCamera carries the same key
                // on to the camera and room pages.
                map.put("FaceInfo", "FaceInfo");
                gotoActivity(SearchRoomNo.class.getName(), map);
                break;
            case R.id.tv_scan:
                requestPermission();
                break;
            default:
                break;
        }
    }

    /*授权扫一扫*/
    private void requestPermission() {
        // 判断是否已经有相机权限
        if (!isHasPermission(this, Manifest.permission.CAMERA)) {
            // 获取相机权限
            // 创建一个权限请求对象
            XXPermissions.with(this)
                    // 申请相机权限
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            openCamera();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // quick means permanent denial, so the app's permission settings are
                            // opened instead of asking again.
                            if (quick) {
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(FaceRecognitionSelectType.this);
                            } else {
                                showTip("获取权限失败");
                            }
                        }
                    });
        } else {
            openCamera();
        }
    }

    /**
     * Unlike the community list, this handler closes no loading indicator. A success with data
     * replaces mDatas and leaves the layouts as they are. A null obj shows the not-opened layout
     * and hides the opened one. Both failure kinds show the same tip.
     */
    Handler GetPermissionCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // 操作成功后的处理
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Unchecked cast: a successful result is expected to be a List of
                        // FeeQuery.
                        mDatas.addAll((List<FeeQuery>) msg.obj);
                    } else {
                        mReUnOpen.setVisibility(View.VISIBLE);
                        mLiOpen.setVisibility(View.GONE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    //显示提示信息
                    showTip("设备信息出错");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // 网络异常
                    showTip("设备信息出错");
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    //获取设备ID密码
    Handler HandlerGetDevicePsw = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // 弹窗，
                    DialogUtils.showMessageWithoutOperate(
                            FaceRecognitionSelectType.this,
                            "密码有效期2分钟且只能使用一次" + "\n\n" + msg.obj);
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("设备信息出错");
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    public Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                // An empty segment, such as the one between "&&", splits to a single "" and is
                // skipped.
                if (!"".equals(arrSplitEqual[0])) {
                    //只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    private String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        strURL = strURL.trim();

        String[] arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    private void openCamera() {
        Intent intent = new Intent(FaceRecognitionSelectType.this, CaptureActivity.class);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data.getExtras() != null) {
                    mScanResult = data.getExtras().getString("result");
                }

                if (TextUtils.isEmpty(mScanResult)) {
                    showTip("请扫描正确的二维码");
                    return;
                }
                Log.e("kpkpkp", "mScanResult==" + mScanResult);
                // This is a plain substring test made before any parsing; any result containing
                // "sn" anywhere passes on to the URL or JSON branch.
                if (!mScanResult.contains("sn")) {
                    showTip("请扫描正确的二维码");
                    return;
                }

                // Results containing "http" are parsed as URL query strings; all others are parsed
                // as JSON objects.
                if (mScanResult.contains("http")) {
                    Map<String, String> map = URLRequest(mScanResult);
                    // map.get gives null for a missing key, whereas optString in the JSON branch
                    // gives an empty string.
                    mDeviceSn = map.get("sn");
                    mTimestamp = map.get("timeStamp");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(mScanResult);
                        mDeviceSn = jsonObject.optString("sn");
                        mTimestamp = jsonObject.optString("timeStamp");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The password request goes out with whatever sn and timestamp were parsed, and
                // the reply is delivered to HandlerGetDevicePsw.
                mService.getDevicePassword(mTel, mToken, mDeviceSn, mTimestamp, HandlerGetDevicePsw);

            }
        }
    }
}
