/*
 * Records an abnormal inspection result for one piece of equipment. The user must enter a remark
 * and can attach photos from the gallery or camera, after storage and camera permissions are
 * checked; a one-shot AMap location request supplies the coordinates. Online, submission runs
 * through three Handlers in turn. First the general photos are uploaded and handler_UploadFile
 * gathers their server ids. Next, every TFTTYPE "4" entry of list whose Values holds local paths
 * is uploaded, and handler_UploadFile2 swaps in the server ids. When none remain,
 * subInspectionInfo sends the record and handlerSubPolling returns to PollingEquipmentList.
 * Offline, the same data with local paths is stored as JSON in ACache instead.
 */
package com.zenrotec.Property.Activity.Polling;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Entities.SubPollingObj;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also its own AMap location listener; mTel, mToken, mSid, iSInternetState and
 * helpers such as showLoading, showTip and gotoActivityAndFinish are inherited rather than
 * declared here.
 */
public class PollingAddException extends DefaultBaseActivity implements AMapLocationListener {
    /**
     * 服务
     */
    private Polling_Services mServices;
    /**
     * 提交
     */
    private Button mBtnCommit;
    /**
     * 网络图片添加
     */
    private ImageButton mBtInternalPictureAdd;
    /**
     * 内部图片列表
     */
    private LinearLayout mLlInternalPictureList;
    /**
     * 标题
     */
    private TextView mTvTitle;
    /**
     * 返回
     */
    private ImageButton mIBtnBack;
    /**
     * 描述
     */
    private EditText mEtRemark;
    /**
     * 巡检版本
     */
    private String mTEdition;
    /**
     * 风机ID
     */
    private String mFID;
    /**
     * 巡检名称
     */
    private String mWFName;
    /**
     * ID
     */
    private String mId;
    /**
     * mTEIDID
     */
    private String mTEID;
    /**
     * 巡检详情ID
     */
    private String mPdetailID;
    /**
     * 图片IDs
     */
    private String mImageIds;
    /**
     * 上传图片返回的ID
     */
    private String mUploadImageId;
    /**
     * 缓存
     */
    private ACache mACache;
    /**
     * 缓存位置
     */
    private File mFileCacheDirectory;
    /**
     * 提交巡检实体类
     */
    private List<SubPollingObj> list;
    /**
     * 异常状态
     */
    private boolean mAbnormalStatus = true;
    /**
     * Absolute paths of the attached photos in the order added; long-press deletion removes by
     * path, and submit either uploads each one or, offline, joins them into imageIds.
     */
    private List<String> imagePathList;
    /**
     * Number of general photos expected in this submission; handler_UploadFile continues only when
     * the comma-separated ids in mImageIds reach it, e.g. 3 photos proceed after the third reply
     * makes "a,b,c".
     */
    private int mPicTotal;
    /**
     * Number of paths in the image field whose upload reply is being handled. handler_UploadFile2
     * uses it to decide when that field is complete.
     */
    private int mCurrentPicTotal;
    /**
     * Comma-joined server ids collected so far for the field whose reply is being handled; it is
     * reloaded from mTempMap on every reply, so replies of different fields do not mix.
     */
    private String mTempStr;
    /**
     * Server ids collected so far for each multi-picture field, keyed by TFTID.
     */
    private HashMap<String, String> mTempMap = new HashMap<>();
    //时间戳
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Local photo paths joined with commas, e.g. "/x/a.jpg,/x/b.jpg", stored as ImageIds when the
     * record is saved offline.
     */
    private String imageIds = "";

    /**
     * Reads the inspection context from the Intent extras, including the serialized SubPollingObj
     * list, and binds the views. It then starts a single high-accuracy location request whose
     * result arrives in onLocationChanged.
     */
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_polling_add_exception);
        mTEdition = getIntent().getStringExtra("mTEdition");
        mFID = getIntent().getStringExtra("mFID");
        mId = getIntent().getStringExtra("mId");
        mTEID = getIntent().getStringExtra("mTEID");
        mPdetailID = getIntent().getStringExtra("mPdetailID");
        mWFName = getIntent().getStringExtra("mWFName");

        // The list comes from the previous screen and is edited in place: TFTTYPE "4" entries get
        // their Values replaced by server image ids before submission.
        list = (List<SubPollingObj>) getIntent().getSerializableExtra("list");

        mACache = ACache.get(PollingAddException.this);
        imagePathList = new ArrayList<>();
        // permissionsList must exist before requestPermission clears it on the first add-picture
        // click.
        permissionsList = new ArrayList<>();
        mServices = new Polling_Services(PollingAddException.this);
        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("异常详情");
        mIBtnBack = findViewById(R.id.header_back);
        mBtnCommit = findViewById(R.id.btn_polling_submit);
        mEtRemark = findViewById(R.id.et_polling_sub_exceptionDetails);
        mLlInternalPictureList = findViewById(R.id.ll_order_picture_list);
        mBtInternalPictureAdd = findViewById(R.id.btn_order_add_picture);
        // The constructor can throw a checked exception; rethrowing it unchecked stops the screen,
        // because the listener setup below and onDestroy both dereference mlocationClient.
        try {
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //声明定位回调监听器
        mLocationOption = new AMapLocationClientOption();
        // The listener is registered before startLocation so the single result is delivered to
        // onLocationChanged.
        mlocationClient.setLocationListener(this);
        //高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //两次定位的时间间隔
        mLocationOption.setInterval(2000);
        //单次定位
        mLocationOption.setOnceLocation(true);//获取一次定位结果：
        // Options take effect only when applied before startLocation is called.
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();


        // This sets only the label; the submit click chooses between upload and local save by
        // iSInternetState, not by this check.
        if (isNetworkAvailable(this)) {
            mBtnCommit.setText("提交");
        } else {
            mBtnCommit.setText("保存");
        }
    }

    /**
     * 高德地图
     */
    private String mLatitude;
    /**
     * Coordinates are kept as strings. They are null until the first result, the decimal value on
     * success, and empty after a failed request; submit and cache both send whatever is present at
     * that moment.
     */
    private String mLongitude;
    /**
     * Created in initView and released in onDestroy.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * A non-zero error code clears both coordinates and logs the code and message; a null location
     * leaves them unchanged.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mLatitude = String.valueOf(amapLocation.getLatitude());
                mLongitude = String.valueOf(amapLocation.getLongitude());
            } else {
                //定位失败
                mLatitude = "";
                mLongitude = "";
                Log.e("geo_debug", "错误码===" + amapLocation.getErrorCode() + "\n" + "错误信息===" + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void initEvent() {
        // All three views route to onClick; the context menu is registered on the add button so
        // imageAdd can open it from code.
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mBtInternalPictureAdd.setOnClickListener(this);
        registerForContextMenu(mBtInternalPictureAdd);
    }

    /**
     * TFTTYPE "4" fields still waiting for their photos, keyed by TFTID with the comma-separated
     * local paths as value. handler_UploadFile2 removes a key once its field is complete, and an
     * empty map is the signal to submit.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();

    /**
     * Submit resets the counters and requires a non-empty trimmed remark. It then starts the
     * upload chain when online or caches the record when offline; the add-picture case first
     * passes through the permission check.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Back returns to the equipment list with the ID and name it needs, as PollingSubmit's does.
            case R.id.header_back:
                HashMap<String, String> map = new HashMap<>();
                map.put("ID", mPdetailID);
                map.put("WFName", mWFName);
                gotoActivityAndFinish(PollingEquipmentList.class.getName(), map);
                break;
            case R.id.btn_polling_submit:
                // Counters are reset so ids left by an earlier failed attempt do not count toward
                // this one.
                mPicTotal = 0;
                mTempMap.clear();
                String pollingExceptionRemark = mEtRemark.getText().toString().trim();
                if (TextUtils.isEmpty(pollingExceptionRemark)) {
                    showTip("请填写异常信息");
                    return;
                }
                //直接提交。没网络就缓存数据
                if (iSInternetState) {
                    // Loading stays visible until handlerSubPolling or a failure branch of an
                    // upload handler closes it.
                    showLoading();

                    //判断集合中有图片，就上传图片后提交数据。没有图片直接提交数据。要传图片就传递上传图片的ID
                    if (imagePathList.size() > 0) {
                        // mImageIds is cleared so handler_UploadFile counts only ids from this
                        // batch.
                        mPicTotal = imagePathList.size();
                        mImageIds = null;
                        // Only responses of the current submission reach handler_UploadFile.
                        Handler batchHandler = newBatch(handler_UploadFile);
                        for (String imagePath : imagePathList) {
                            mServices.UploadFile(mTel, mToken, imagePath, null, batchHandler);
                        }
                    } else {
                        // With no general photos, the field photos are the next step; each TFTTYPE
                        // "4" entry is copied in with Values still holding local paths.
                        mHashMap.clear();
                        for (SubPollingObj obj : list) {
                            // TFTTYPE is dereferenced, so every entry in list must carry one.
                            if (obj.TFTTYPE.equals("4")) {
                                mHashMap.put(obj.TFTID, obj.Values);
                            }
                        }
                        // No field photos either: the record is submitted at once with mImageIds
                        // passed as it stands.
                        if (mHashMap.isEmpty()) {
                            //提交数据
                            String format = sdf.format(new Date());
                            mServices.subInspectionInfo(mTel, mToken, mSid, mTEdition, mFID, mAbnormalStatus, pollingExceptionRemark, mId, mTEID, list, format, mImageIds, mLongitude, mLatitude, handlerSubPolling);
                        } else {
                            //否则就拿着HashMap循环上传图片。
                            for (String key : mHashMap.keySet()) {
                                // A value with commas holds several paths, each uploaded
                                // separately and tagged with its TFTID so the reply can be matched
                                // to its field; e.g. "p1,p2" sends two uploads for one key.
                                // mCurrentPicTotal set here is recomputed from mHashMap on each
                                // reply.
                                if (mHashMap.get(key).contains(",")) {
                                    mTempStr = "";
                                    String[] split = mHashMap.get(key).split(",");
                                    mCurrentPicTotal = split.length;
                                    for (int i = 0; i < split.length; i++) {
                                        //开始上传，上传完后返回图片的ID和TFTID
                                        mServices.UploadFile(mTel, mToken, split[i], key, handler_UploadFile2, 0);
                                    }
                                } else {
                                    mCurrentPicTotal = 1;
                                    mServices.UploadFile(mTel, mToken, mHashMap.get(key), key, handler_UploadFile2, 0);
                                }
                            }
                        }
                    }
                } else {
                    //判断集合中有图片，有图片缓存图片和其他数据。没有图片缓存其他数据
                    if (imagePathList.size() > 0) {
                        // Offline, the local paths themselves are joined and stored as ImageIds,
                        // e.g. two photos give "/x/a.jpg,/x/b.jpg".
                        for (String imagePath : imagePathList) {
                            if (TextUtils.isEmpty(imageIds)) {
                                imageIds = imagePath;
                            } else {
                                imageIds = imageIds + "," + imagePath;
                            }
                        }
                        aCacheSubPollingInfo(list, pollingExceptionRemark, imageIds);
                    } else {
                        Log.e("rprprp", "异常无图片保存数据");
                        aCacheSubPollingInfo(list, pollingExceptionRemark, "");
                    }
                }
                break;
            case R.id.btn_order_add_picture:
                // imageAdd runs directly only when storage and camera are already granted;
                // otherwise it waits for the permission result.
                requestPermission();
                break;
        }
    }

    /**
     * Receives one reply per general photo and appends each returned server id to mImageIds. Once
     * the count reaches mPicTotal, the flow continues like the no-photo branch of onClick: it
     * either submits or starts the field photo uploads. Any failure hides the loading view and
     * shows a network error tip.
     */
    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave obj = (ImgIDAndPatrolSave) msg.obj;
                        mUploadImageId = obj.getServiceImageId();
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId;
                        } else {
                            mImageIds = mImageIds + "," + mUploadImageId;
                        }
                        // Counting by split: with mPicTotal 2, the first reply gives "id1" (1) and
                        // the second "id1,id2" (2); only then does the chain move on.
                        if (mImageIds.split(",").length == mPicTotal) {
                            // The field map is rebuilt from list here, because field uploads may
                            // start only after every general photo has an id.
                            mHashMap.clear();
                            for (SubPollingObj obj1 : list) {
                                if (obj1.TFTTYPE.equals("4")) {
                                    mHashMap.put(obj1.TFTID, obj1.Values);
                                }
                            }
                            if (mHashMap.isEmpty()) {
                                //提交数据
                                String format = sdf.format(new Date());
                                String pollingExceptionRemark = mEtRemark.getText().toString().trim();
                                mServices.subInspectionInfo(mTel, mToken, mSid, mTEdition, mFID, mAbnormalStatus, pollingExceptionRemark, mId, mTEID, list, format, mImageIds, mLongitude, mLatitude, handlerSubPolling);
                            } else {
                                //否则就拿着HashMap循环上传图片。
                                for (String key : mHashMap.keySet()) {
                                    if (mHashMap.get(key).contains(",")) {
                                        mTempStr = "";
                                        String[] split = mHashMap.get(key).split(",");
                                        mCurrentPicTotal = split.length;
                                        for (int i = 0; i < split.length; i++) {
                                            //开始上传，上传完后返回图片的ID和TFTID
                                            mServices.UploadFile(mTel, mToken, split[i], key, handler_UploadFile2, 0);
                                        }
                                    } else {
                                        mCurrentPicTotal = 1;
                                        mServices.UploadFile(mTel, mToken, mHashMap.get(key), key, handler_UploadFile2, 0);

                                    }
                                }
                            }

                        }
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles each field photo reply, where msg.obj reads as "imageId,TFTID", e.g. "88,T1". The
     * expected count comes from the paths still held in mHashMap for that TFTID, and partial ids
     * are kept in mTempMap, so replies of several fields can interleave. A completed field has its
     * Values in list replaced and its key removed; when mHashMap becomes empty, the record is
     * submitted.
     */
    Handler handler_UploadFile2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        Log.e("cipcip", "==================服务器返货数据逻辑开始==================");
                        String[] s = msg.obj.toString().split(",");
                        mUploadImageId = s[0];
                        String tftId = s[1];
                        // The path count is read from mHashMap, so the key must still be present
                        // when its reply arrives.
                        mCurrentPicTotal = mHashMap.get(tftId).split(",").length;
                        mTempStr = mTempMap.get(tftId);
                        Log.e("cipcip", "前mHashMap==" + mHashMap.size());
                        Log.e("cipcip", "正在遍历中的选项中包含图片==" + mCurrentPicTotal);

                        // Single-photo field: the one server id replaces the local path directly.
                        if (mCurrentPicTotal == 1) {
                            for (SubPollingObj obj : list) {
                                if (obj.TFTID.equals(tftId)) {
                                    obj.Values = mUploadImageId;
                                    break;
                                }
                            }
                            mHashMap.remove(tftId);
                        } else {
                            if (TextUtils.isEmpty(mTempStr)) {
                                mTempStr = mUploadImageId;
                            } else {
                                mTempStr = mTempStr + "," + mUploadImageId;
                            }
                            mTempMap.put(tftId, mTempStr);

                            Log.e("cipcip", "mTempStr==" + mTempStr);
                            Log.e("cipcip", "mTempStrLength==" + mTempStr.split(",").length);
                            if (mTempStr.split(",").length == mCurrentPicTotal) {
                                for (SubPollingObj obj : list) {
                                    if (obj.TFTID.equals(tftId)) {
                                        obj.Values = mTempStr;
                                        break;
                                    }
                                }
                                mHashMap.remove(tftId);
                            }
                        }

                        Log.e("cipcip", "后mHashMap==" + mHashMap.size());
                        if (mHashMap.isEmpty()) {
                            // Only logs the Values of the first TFTTYPE "4" entry; nothing is
                            // changed.
                            for (SubPollingObj obj : list) {
                                if (obj.TFTTYPE.equals("4")) {
                                    Log.e("cipcip", "后mHashMap==" + obj.Values);
                                    break;
                                }
                            }

                            Log.e("cipcip", "全部图片上传完毕，准备提交数据");
                            //提交数据
                            String format = sdf.format(new Date());
                            String pollingExceptionRemark = mEtRemark.getText().toString().trim();
                            // Sends list with field ids already swapped in, plus mImageIds for the
                            // general photos.
                            mServices.subInspectionInfo(mTel, mToken, mSid, mTEdition, mFID, mAbnormalStatus, pollingExceptionRemark, mId, mTEID, list, format, mImageIds, mLongitude, mLatitude, handlerSubPolling);
                        }
                        Log.e("cipcip", "==================服务器返货数据逻辑结束==================");
                    }
                }
                break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Final reply for subInspectionInfo; loading is closed for every outcome. Success returns to
     * the equipment list for the same inspection detail, and a transport failure shows the network
     * error. A server failure shows the server's text, or a generic failure message when that text
     * is empty.
     */
    Handler handlerSubPolling = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {

                    showTip(getString(R.string.succeed), 0);
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("ID", mPdetailID); //巡检详情ID
                    map1.put("WFName", mWFName); //巡检名称
                    gotoActivityAndFinish(PollingEquipmentList.class.getName(), map1);
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
                case BaseServices.DATA_FAILURE:
                    //返回错误
                    if (TextUtils.isEmpty(msg.obj.toString())) {
                        showTip(getString(R.string.un_succeed), 0);
                    } else {
                        showTip(msg.obj.toString(), 0);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 保存标准巡检到缓存
     *
     * @param list
     * @param remark
     */
    public void aCacheSubPollingInfo(List<SubPollingObj> list, String remark, String imageids) {
        // Builds the offline record from the error flag, location, remark, image paths and a
        // timestamp in the same minute-precision format as online submits. A field entry is
        // included only when its TFTID, TFTTYPE and Values are all non-null.
        JSONObject SubPollingInfo = new JSONObject();
        try {
            SubPollingInfo.put("IsError", true);
            SubPollingInfo.put("ID", mId);
            SubPollingInfo.put("Longitude", mLongitude);
            SubPollingInfo.put("Latitude", mLatitude);
            SubPollingInfo.put("ImageIds", mImageIds);
            SubPollingInfo.put("Remark", remark);
            // JSONObject.put replaces an existing key, so ImageIds ends up as the imageids
            // argument and the mImageIds value written above does not remain.
            SubPollingInfo.put("ImageIds", imageids);
            JSONArray array = new JSONArray();
            for (SubPollingObj after : list) {
                JSONObject SubPollingObj = new JSONObject();
                SubPollingObj.put("TFTID", after.TFTID);
                SubPollingObj.put("TFTTYPE", after.TFTTYPE);
                SubPollingObj.put("Values", after.Values);
                if (after.TFTTYPE != null && after.TFTID != null && after.Values != null) {
                    array.put(SubPollingObj);
                }
            }
            SubPollingInfo.put("JsonStr", array);
            SubPollingInfo.put("DateTime", sdf.format(Calendar.getInstance().getTime()));
            //存储到缓存。 ID和风机ID 为必填项
            if (!TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mFID) && array.toString() != null) {
                mACache.put(mPdetailID + mFID, SubPollingInfo);

                //保存成功 并跳转让用户进行下一步操作
                Toast.makeText(PollingAddException.this, getString(R.string.data_saved_success), Toast.LENGTH_SHORT).show();
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("ID", mPdetailID); //巡检详情ID
                map1.put("WFName", mWFName); //巡检名称
                gotoActivityAndFinish(PollingEquipmentList.class.getName(), map1);
            } else {
                showTip(getString(R.string.data_saved_fial));
            }

        } catch (JSONException e) {
            // JSON errors are only printed; no tip is shown and the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * 添加的时候掉取
     *
     * @param imgPath
     */
    public void creationImg(final String imgPath) {
        // Adds a thumbnail for one photo, sized like the add button and with a right margin. It
        // shows the local file, or with an empty path the server image for mUploadImageId.
        final ImageView mImageView = new ImageView(PollingAddException.this);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Inserting at childCount - 1 keeps the row's last child at the end.
        mLlInternalPictureList.addView(mImageView, mLlInternalPictureList.getChildCount() - 1);
        // Layout params exist only after addView, which is why the view is added before they are
        // read.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, Utility.dip2px(PollingAddException.this, getResources().getDimension(R.dimen.dimen_2dp)), layoutParams.bottomMargin);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mBtInternalPictureAdd.getLayoutParams();
        layoutParams.width = param.width;
        layoutParams.height = param.height;
        mImageView.setLayoutParams(layoutParams);
        if (TextUtils.isEmpty(imgPath)) {
            String imgUrl = mServices.GetImageUrl(mUploadImageId);
            Glide.with(this).load(imgUrl).into(mImageView);
        } else {
            Glide.with(this).load("file://" + imgPath).into(mImageView);
        }

        // Six children means five thumbnails beside the button, so the button is hidden; the
        // long-click handler shows it again once fewer than five paths remain.
        if (mLlInternalPictureList.getChildCount() == 6) {
            mBtInternalPictureAdd.setVisibility(View.GONE);
        }
        // The loop only locates the view just added to attach its delete listener; earlier
        // thumbnails keep the listeners they already have.
        for (int i = 0; i < mLlInternalPictureList.getChildCount(); i++) {
            ImageView imageButton = (ImageView) mLlInternalPictureList.getChildAt(i);
            if (imageButton == mImageView) {
                imageButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The index is looked up at click time because earlier deletions shift
                        // positions; the path is removed by string, matching the one showImage
                        // added.
                        int index = mLlInternalPictureList.indexOfChild(view);
                        imagePathList.remove(imgPath);
                        mLlInternalPictureList.removeViewAt(index);
                        showTip("已删除");
                        if (imagePathList.size() < 5) {
                            if (mBtInternalPictureAdd.getVisibility() != View.VISIBLE) {
                                mBtInternalPictureAdd.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Recompresses the picked photo with CompressHelper and writes it back over the same file as a
     * JPEG at quality 50, then shows it and records its path. If writing fails after the stream
     * opened, the photo is not added. If opening the stream fails, the uncompressed file is still
     * added.
     */
    private void showImage(String imagePath) {
        File file = new File(imagePath);
        Bitmap mBitmap = CompressHelper.getDefault(this).compressToBitmap(file);
        //压缩后的数据重写写入文件
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) return;
        }
        // Logs the file size after rewriting, in kilobytes.
        Log.i("tupianyasuo", "tupianyasuo==" + (new File(imagePath).length() / 1024));
        creationImg(file.getAbsolutePath());
        if (imagePathList != null) {
            imagePathList.add(file.getAbsolutePath());
        }
    }

    /**
     * Opens from code the same context menu the add button offers.
     */
    private void imageAdd() {
        registerForContextMenu(mBtInternalPictureAdd);
        openContextMenu(mBtInternalPictureAdd);
    }

    /**
     * 创建上下文菜单回调此类
     *
     * @param menu          上下文的菜单，将在此类中被项目填充
     * @param v             针对所视图，上下文菜单被创建(如不能持长按的按钮)
     * @param menuInfo      额外的信息，用于将此菜单添加到view
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The two items, 101 for picking and 102 for capturing, are matched by id in
        // onContextItemSelected.
        menu.setHeaderTitle(getResources().getString(R.string.action_picture_select)); //创建上下文菜单的对话框标题
        menu.setHeaderIcon(R.mipmap.camera1);  //创建上下文菜单的对话框图标
        //添加选择图片和拍照功能
        menu.add(0, 101, 1, R.string.action_pick);
        menu.add(0, 102, 2, R.string.action_capture);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * 上下文某一项的选择
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The builder sets a single-photo picker with camera and preview on, and edit, crop and
        // rotate off.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();

        //假如有挂载SDcard，就初始化图片信息
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Requires mounted external storage; a folder named after the package is created there
            // when missing.
            mFileCacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), this.getPackageName());
            //假如图片文件夹不存在，就创建
            if (!mFileCacheDirectory.exists()) {
                mFileCacheDirectory.mkdir();
            }
            switch (item.getItemId()) {
                //从图库获取
                case 101:
                    int REQUEST_SINGLE_CODE = 101;
                    GalleryFinal.openGallerySingle(REQUEST_SINGLE_CODE, functionConfig, mOnHanlderResultCallback);
                    break;
                //照相获取
                case 102:
                    // Both picker calls use request code 101; either way the result goes to
                    // mOnHanlderResultCallback.
                    int REQUEST_CAMERA_CODE = 101;
                    GalleryFinal.openCamera(REQUEST_CAMERA_CODE, functionConfig, mOnHanlderResultCallback);
                    break;
            }
            // Returns the default result after starting the picker; without storage, it returns
            // false after a toast.
            return super.onContextItemSelected(item);
        } else {
            Toast.makeText(getApplicationContext(), R.string.not_find_phone_sd, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Only the first returned photo is used, and only when its path is non-empty; a non-null
     * resultList must hold at least one entry because get(0) is read.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && !TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                //顯示圖片
                showImage(resultList.get(0).getPhotoPath());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The picker's error text is shown as a toast.
            Toast.makeText(PollingAddException.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Permissions found missing at the last request; onRequestPermissionsResult compares its grant
     * count with this list's size.
     */
    private List<String> permissionsList;
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Before Android 6.0 (M), permissions are granted at install, so the menu opens directly. From
     * M on, any missing storage or camera permission is requested with code 123; otherwise the
     * menu opens at once.
     */
    private void requestPermission() {
        permissionsList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(PollingAddException.this, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            if (permissionsList.size() == 0) {
                imageAdd();
            } else {
                ActivityCompat.requestPermissions(PollingAddException.this, permissionsList.toArray(new String[permissionsList.size()]), 123);
            }
        } else {
            imageAdd();
        }
    }

    /**
     * Counts grants and denials for which no rationale may be shown; a denial that still allows a
     * rationale triggers requestPermission again. All granted opens the menu, while any denial
     * without rationale leads to the settings dialog. E.g. camera granted and storage denied
     * without rationale give count 1, count1 1, so the dialog appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                if (Build.VERSION.SDK_INT >= 23) {
                    int count = 0;
                    int count1 = 0;
                    for (int i = 0; i < permissions.length; i++) {
                        int ContextCompat = grantResults[i];
                        if (ContextCompat != PackageManager.PERMISSION_GRANTED) {
                            Boolean b = shouldShowRequestPermissionRationale(permissions[i]);
                            if (!b) {
                                count1++;
                            } else {
                                requestPermission();
                            }
                        } else {
                            count++;
                        }
                    }
                    // permissionsList here is whichever list the last requestPermission call
                    // built, which the re-request above may have rebuilt.
                    if (count == permissionsList.size() && count1 == 0) {
                        Toast.makeText(PollingAddException.this, "权限获取成功", Toast.LENGTH_LONG).show();
                        imageAdd();
                    } else {
                        if (count1 > 0) {
                            toSetOpenPermission();
                        }
                    }
                }

                return;
        }
    }

    /**
     * Confirming opens this app's details page in system settings and then finishes this activity.
     * API 9 and later use the settings action string; earlier versions use the InstalledAppDetails
     * component.
     */
    private void toSetOpenPermission() {
        AletDialog aletDialog = new AletDialog(PollingAddException.this, "权限申请", "请在系统设置中手动开启存储和相机权限", getString(R.string.cancel), getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {
            @Override
            public void Confirm() {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);

                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intent);
                finish();
            }
        });
        aletDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AMap client created in initView once the activity is destroyed.
        mlocationClient.onDestroy();
    }
}
