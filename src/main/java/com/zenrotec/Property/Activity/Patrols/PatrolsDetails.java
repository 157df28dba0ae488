/*
 * Shows one patrol point of a task, records its sign-in, and sends or caches its normal or
 * exception report. Point facts such as the standard text, photo rule and status come from local
 * SQLite cache tables read through mDatabase, which is opened in initView and closed in onDestroy.
 * Sign-in follows a QR scan whose ID matches the point, or starts at once for NFC launches; points
 * with ImgType 1 first take a compressed, watermarked photo stored in PatrolSavePic. Confirm
 * either uploads through chained handlers (sign-in photo, then exception photos one by one, then
 * the task) or writes pending rows, start and end times, route points and walked distance to the
 * cache.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.Property.Utils.WaterMarkUtils;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.PatrolServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for location fixes and for the normal/exception radio switch; both listeners are
 * registered in initEvent, after initView has built the location client and the views.
 */
public class PatrolsDetails extends DefaultBaseActivity implements AMapLocationListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "PatrolsDetails";

    /**
     * Set only when the intent extra isNfc is exactly "1"; in that case initView signs the point
     * in without a scan, after a photo if the point needs one.
     */
    private boolean isNfc = false;
    private ImageButton mIBtnBack, mIBtnAddPic;
    private LinearLayout mLPicLists, mLShowException;
    private Button mBtnConfirm;
    private TextView mTvGoSignIn;
    /**
     * Path of the compressed, watermarked sign-in photo. The request-102 camera callback sets it,
     * and obtainPic refills it from PatrolSavePic when it is empty, for example when the photo was
     * taken by an earlier instance of this screen.
     */
    private String patrolWithPicPath = null;
    private EditText mEtDescription;
    /**
     * mImgType comes from the intent and selects the online upload branch. mStartTime and mEndTime
     * are buffers filled from cached AppDate values or from patrolTime before insertStartTime and
     * insertEndTime write them. patrolTime is the minute stamp used for the watermark and for
     * every saved or uploaded record.
     */
    private String mImgType, mUUID, mTaskID, mPointID, mTaskEndTime, mTaskStartTime, mPointName, mEndTime, mStartTime, mCommunityID, description, patrolTime;
    private SQLiteDatabase mDatabase;
    private FunctionConfig mConfig;
    /**
     * These default to the community coordinate from UserInformation.getLngLat and are replaced by
     * a successful location fix; they feed the watermark and every saved or uploaded record.
     */
    private double mCurrentLongitude;
    private double mCurrentLatitude;
    private SimpleDateFormat mFormart;
    private AMapLocationClient mLocationClient = null;
    /**
     * Route points read from PatrolLatlng. obtainLatLng appends to this list on each call and
     * returns the same list, so it also keeps whatever earlier reads in this activity added.
     */
    private final List<LatLng> list = new ArrayList<>();
    private ImageView mIvOne, mIvTwo;
    private RelativeLayout mRlExceptionStatus;
    private RadioGroup mRgStatus;
    private RadioButton mRbNormal;
    private PatrolServices mServices;
    /**
     * mExceptionPicStr collects the server image ids of exception photos joined by commas;
     * mCurrentTaskWithPicId holds the server id returned for the sign-in photo.
     */
    String mExceptionPicStr, mCurrentTaskWithPicId;
    /**
     * mCurUploadType tells the photo handlers what follows: 0 sends a normal task after the
     * sign-in photo, 2 sends an exception task after it, 3 continues with exception photos, and 1
     * uploads exception photos only with an empty sign-in id. mCurExcepPicIndex counts exception
     * photos already uploaded and mExceptionPicCounts is their total.
     */
    int mCurUploadType, mCurExcepPicIndex, mExceptionPicCounts;
    /**
     * Gets one entry per point row with Status 1, appended by queryPatrolPointCounts; its size
     * plus the cached report count gives the number of points done for the task.
     */
    private final List<Integer> mStatusSuccess = new ArrayList<>();
    /**
     * Local paths of watermarked exception photos in the order they were taken; the long-press
     * handler in creationImg takes a path out again.
     */
    private List<String> mExceptionPath;
    /**
     * Receives GalleryFinal camera results: request 101 adds an exception photo, request 102 is
     * the sign-in photo whose arrival completes sign-in.
     */
    private final GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            Log.e(TAG, "onHanlderSuccess: " + resultList.toString());
            Log.e(TAG, "onHanlderSuccess: " + reqeustCode);
            switch (reqeustCode) {
                case 101:
                    // Only the first photo of the result is used.
                    if (resultList != null && !TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                        show(resultList.get(0).getPhotoPath());
                    }
                    break;
                case 102:
                    if (!TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                        // The watermark needs a time, so patrolTime is stamped now if no earlier
                        // step set it.
                        if (TextUtils.isEmpty(patrolTime)) {
                            patrolTime = mFormart.format(new Date());
                        }
                        File file = new File(resultList.get(0).getPhotoPath());
                        // The photo is compressed to a bitmap, watermarked with time and
                        // coordinates, and written as a JPEG at quality 20 into the app's external
                        // Pictures folder under the original file name, so a later photo with the
                        // same name overwrites it.
                        CompressHelper h = CompressHelper.getDefault(PatrolsDetails.this);
                        Bitmap bmp = h.compressToBitmap(file);
                        Bitmap bpm1 = addWaterMark(bmp);
                        String picPath = PatrolsDetails.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + file.getName();
                        File newFile = new File(picPath);
                        try {
                            //生成文件
                            FileOutputStream fos = new FileOutputStream(newFile);
                            bpm1.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.i("tupianyasuo", "压缩后size==" + (file.length() / 1024L));
                        // The stored path lets obtainPic find the photo again for upload or
                        // caching; the sign-in row is written only after the photo has been
                        // handled.
                        patrolWithPicPath = picPath;
                        savePic(patrolWithPicPath);
                        insertSignInStatus();
                        // Switch the screen to the signed-in state: sign-in text disabled, second
                        // step icon lit, status choice shown and confirm enabled.
                        mTvGoSignIn.setEnabled(false);
                        mTvGoSignIn.setText("已签到");
                        mIvOne.setImageResource(R.mipmap.patrol_details_1_gray);
                        mIvTwo.setImageResource(R.mipmap.patrol_details_2_light);
                        mRlExceptionStatus.setVisibility(View.VISIBLE);
                        mBtnConfirm.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(PatrolsDetails.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Handles the response to the final task upload; the loading view is closed for every message,
     * and on success the activity finishes.
     */
    Handler HandlerUploadTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("任务上传失败,请重新上传");
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("任务上传成功");
                    finish();
                    break;
            }
        }
    };
    /**
     * Handles the sign-in photo upload. On success the server image id is kept, then
     * mCurUploadType 0 sends the task with status 0 and no text, 2 sends it with status 1 and the
     * description, and any other value uploads the exception photo at mCurExcepPicIndex. Loading
     * is closed only on failure because success starts another request, whose handler closes it.
     */
    Handler HandlerUploadPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("图片上传失败,请重新上传");
                    break;
                case BaseServices.DATA_SUCCESS:
                    mCurrentTaskWithPicId = ((ImgIDAndPatrolSave) msg.obj).getServiceImageId();
                    Log.e("zaixianshangchuan", "上传图片==" + mCurrentTaskWithPicId);
                    if (mCurUploadType == 0) {
                        Log.e("zaixianshangchuan", "000======================");
                        mServices.uploadPatrolTask(mTel, mToken, mSid, patrolTime, mCommunityID, mPid, mCurrentTaskWithPicId, mUUID, String.valueOf(mCurrentLongitude), String.valueOf(mCurrentLatitude), mPointName, 0, "", "", mSname, mTel, HandlerUploadTask);
                    } else if (mCurUploadType == 2) {
                        Log.e("zaixianshangchuan", "222======================");
                        mServices.uploadPatrolTask(mTel, mToken, mSid, patrolTime, mCommunityID, mPid, mCurrentTaskWithPicId, mUUID, String.valueOf(mCurrentLongitude), String.valueOf(mCurrentLatitude), mPointName, 1, description, "", mSname, mTel, HandlerUploadTask);
                    } else {
                        mServices.UploadFile(mTel, mToken, mExceptionPath.get(mCurExcepPicIndex), null, HandlerUploadExceptionPic);
                    }
                    break;
            }
        }
    };
    /**
     * Uploads exception photos one at a time. Each success advances the index and appends the
     * returned id, so ids a then b give "a,b". When the index reaches the total, the task is sent
     * with status 1, the description and those ids; type 1 sends an empty sign-in image id, other
     * types the id kept by HandlerUploadPic.
     */
    Handler HandlerUploadExceptionPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("异常图片上传失败,请重新上传");
                    break;
                case BaseServices.DATA_SUCCESS:
                    mCurExcepPicIndex++;
                    String pic = ((ImgIDAndPatrolSave) msg.obj).getServiceImageId();
                    if (TextUtils.isEmpty(mExceptionPicStr)) {
                        mExceptionPicStr = pic;
                    } else {
                        mExceptionPicStr = mExceptionPicStr + "," + pic;
                    }
                    Log.e("zaixianshangchuan", "上传异常图片==" + mExceptionPicStr);
                    Log.e("zaixianshangchuan", "mExceptionPicCounts==" + mExceptionPicCounts);
                    Log.e("zaixianshangchuan", "mCurExcepPicIndex==" + mCurExcepPicIndex);
                    if (mExceptionPicCounts == mCurExcepPicIndex) {
                        String taskImgId = mCurUploadType == 1 ? "" : mCurrentTaskWithPicId;
                        Log.e("zaixianshangchuan", "333或者000======================");
                        mServices.uploadPatrolTask(mTel, mToken, mSid, patrolTime, mCommunityID, mPid, taskImgId, mUUID, String.valueOf(mCurrentLongitude), String.valueOf(mCurrentLatitude), mPointName, 1, description, mExceptionPicStr, mSname, mTel, HandlerUploadTask);
                    } else if (mExceptionPicCounts > mCurExcepPicIndex) {
                        Log.e("zaixianshangchuan", "222mCurExcepPicIndex==" + mCurExcepPicIndex);
                        mServices.UploadFile(mTel, mToken, mExceptionPath.get(mCurExcepPicIndex), null, HandlerUploadExceptionPic);
                    }
                    break;
            }

        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_patrol_details);
        mExceptionPath = new ArrayList<>();
        // Opened first because every obtain and judge helper below queries through this handle.
        mDatabase = new ZenroTecDBhelp(this).getReadableDatabase();
        mServices = new PatrolServices(this);
        String flag = getIntent().getStringExtra("Flag");
        mUUID = getIntent().getStringExtra("UUID");
        mTaskID = getIntent().getStringExtra("WTID");
        mPointID = getIntent().getStringExtra("PointID");
        mTaskEndTime = getIntent().getStringExtra("EndTime");
        mTaskStartTime = getIntent().getStringExtra("StartTime");
        mPointName = getIntent().getStringExtra("PointName");
        String nfcLabel = getIntent().getStringExtra("isNfc");
        // mTaskID must already be set here, since obtainCommunityID below filters on it.
        if ("1".equals(nfcLabel)) {
            isNfc = true;
        }

        // onlineUploadTask compares this intent value with "1", while saveData and the sign-in
        // paths ask the database through judgeIfNeedPic instead.
        mImgType = getIntent().getStringExtra("ImgType");
        String mGetExtra = getIntent().getStringExtra("FROMCLASSNAME");

        // Takes the first CommunityID row for this task; it needs mDatabase and mTaskID set above,
        // and the coordinate defaults below need it.
        mCommunityID = obtainCommunityID();
        // Minute precision, so two records saved within the same minute share one patrolTime.
        mFormart = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        TextView mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("巡更详情");


        mIBtnBack = findViewById(R.id.header_back);
        mIBtnAddPic = findViewById(R.id.btn_patrol_details_add_picture);
        mLPicLists = findViewById(R.id.ll_patrol_details_picture_list);
        mEtDescription = findViewById(R.id.et_patrol_point_exception_content);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mLShowException = findViewById(R.id.ll_exceptionShow);
        mRlExceptionStatus = findViewById(R.id.rl_select);
        mRgStatus = findViewById(R.id.rg_exception);
        mRbNormal = findViewById(R.id.rb_normal);
        mIvOne = findViewById(R.id.iv_1);
        mIvTwo = findViewById(R.id.iv_2);
        TextView mTvPointName = findViewById(R.id.tv_patrol_details_pointName);
        mTvPointName.setText(mPointName);
        mTvGoSignIn = findViewById(R.id.tv_patrol_details_signIn);
        TextView mTvPatrolStandard = findViewById(R.id.tv_patrol_details_standard);
        TextView mTvStandards = findViewById(R.id.tv_patrol_details_standards);
        // The standard text is the point's Memo column; when none is stored, both its label and
        // its text are hidden.
        String patrolStandard = obtainPatrolStandard();
        if (!TextUtils.isEmpty(patrolStandard)) {
            mTvPatrolStandard.setVisibility(View.VISIBLE);
            mTvStandards.setVisibility(View.VISIBLE);
            mTvStandards.setText(patrolStandard);
        } else {
            mTvPatrolStandard.setVisibility(View.GONE);
            mTvStandards.setVisibility(View.GONE);
        }
        if (mRbNormal.isChecked()) {
            mLShowException.setVisibility(View.GONE);
        }

        // Until a location fix arrives, the coordinates default to the community value, read as
        // "longitude,latitude" and split on the comma.
        mCurrentLongitude = Double.parseDouble(UserInformation.getLngLat(mCommunityID).split(",")[0]);
        mCurrentLatitude = Double.parseDouble(UserInformation.getLngLat(mCommunityID).split(",")[1]);
        initLocation();
        // Camera settings shared by every openCamera call in this screen: editing, cropping and
        // rotation off, preview on.
        mConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();
        //判断当前点是否签到 没有则显示去签到按钮  已签到设置已签到且置灰,启用确定按钮
        if (judgeSignInStatus()) {
            // A PatrolSignIn row already exists, so the signed-in state is shown at once.
            mTvGoSignIn.setEnabled(false);
            mTvGoSignIn.setText("已签到");
            mIvOne.setImageResource(R.mipmap.patrol_details_1_gray);
            mIvTwo.setImageResource(R.mipmap.patrol_details_2_light);
            mRlExceptionStatus.setVisibility(View.VISIBLE);
            mBtnConfirm.setEnabled(true);
            // A pending cache row, or a point Status of 1, means this report was already saved or
            // uploaded, so confirm is disabled and the status choice hidden.
            if (judgThisPointCached() || (judgThisPointUploaded() == 1)) {
                mBtnConfirm.setEnabled(false);
                mRlExceptionStatus.setVisibility(View.GONE);
            }

        } else {
            // Not signed in yet: first step lit and confirm disabled until sign-in succeeds.
            mTvGoSignIn.setText("去签到");
            mIvOne.setImageResource(R.mipmap.patrol_details_1_light);
            mIvTwo.setImageResource(R.mipmap.patrol_details_2_gray);
            mRlExceptionStatus.setVisibility(View.GONE);
            mBtnConfirm.setEnabled(false);
            // NFC launches skip the QR scan: a point with ImgType 1 goes to the camera, asking
            // first for camera and storage permissions if they are missing, otherwise sign-in is
            // recorded right here.
            if (isNfc) {
                if (judgeIfNeedPic()) {
                    boolean hasPermission = isHasPermission(this, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                    if (hasPermission) {
                        GalleryFinal.openCamera(102, mConfig, mOnHanlderResultCallback);
                    } else {
                        new AletDialog(PatrolsDetails.this, "提示", "上传图片需要相机与文件访问权限，请给予相机与文件访问权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                            @Override
                            public void Confirm() {
                                XXPermissions.with(PatrolsDetails.this)
                                        .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                                        .request(new OnPermission() {
                                            @Override
                                            public void hasPermission(List<String> granted, boolean isAll) {
                                                GalleryFinal.openCamera(102, mConfig, mOnHanlderResultCallback);
                                            }

                                            @Override
                                            public void noPermission(List<String> denied, boolean quick) {
                                                if (quick) {
                                                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                                                    XXPermissions.gotoPermissionSettings(PatrolsDetails.this);
                                                } else {
                                                    showTip("获取权限失败");
                                                }
                                            }
                                        });
                            }
                        }, new AletDialog.OnAlertDialogListener() {
                            @Override
                            public void Confirm() {
                            }
                        }).show();
                    }
                } else {
                    insertSignInStatus();
                    mTvGoSignIn.setEnabled(false);
                    mTvGoSignIn.setText("已签到");
                    mIvOne.setImageResource(R.mipmap.patrol_details_1_gray);
                    mIvTwo.setImageResource(R.mipmap.patrol_details_2_light);
                    mRlExceptionStatus.setVisibility(View.VISIBLE);
                    mBtnConfirm.setEnabled(true);
                }


            }

        }

        // Coming from PatrolPoints with Flag "2" opens the sign-in camera directly when the point
        // is not yet signed in.
        if (mGetExtra.equals(PatrolPoints.class.getName()) && flag.equals("2") && !judgeSignInStatus()) {
            GalleryFinal.openCamera(102, mConfig, mOnHanlderResultCallback);
        }

    }

    @Override
    public void initEvent() {
        // mLocationClient is created by initLocation inside initView, so this must run after
        // initView.
        mIBtnBack.setOnClickListener(this);
        mIBtnAddPic.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mTvGoSignIn.setOnClickListener(this);
        mLocationClient.setLocationListener(this);
        mRgStatus.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the exception choice shows the description and exception photo area.
        switch (checkedId) {
            case R.id.rb_exception:
                mLShowException.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_normal:
                mLShowException.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Links the photo path to this point (ID) and task (WTID) in PatrolSavePic; each call adds a
     * row.
     */
    private void savePic(String url) {
        //保存关联签到后地址关联
        ContentValues values = new ContentValues();
        values.put("ID", mUUID);
        values.put("PicPath", url);
        values.put("WTID", mTaskID);
        mDatabase.insert("PatrolSavePic", null, values);
    }

    /**
     * Returns the PicPath of the last row the query yields for this point, or null when none is
     * stored.
     */
    private String obtainPic() {
        String photoPath = null;
        //查询当前保存的图片地址
        Cursor mCursor = mDatabase.query("PatrolSavePic", new String[]{"PicPath"}, "ID=?",
                new String[]{mUUID}, null, null, null);
        while (mCursor.moveToNext()) {
            photoPath = mCursor.getString(mCursor.getColumnIndex("PicPath"));
        }
        mCursor.close();
        return photoPath;
    }

    /**
     * True when PatrolUpdateCacheDatas holds any row for this point, that is when a report is
     * waiting in the local cache.
     */
    private boolean judgThisPointCached() {
        //正常未上传缓存数据
        Cursor mCursor = mDatabase.query("PatrolUpdateCacheDatas", null, "PWAID=?",
                new String[]{mUUID}, null, null, null);
        boolean state = mCursor.moveToFirst();
        mCursor.close();
        return state;
    }

    /**
     * Status of the point's cached row, the last one if several match, or -1 when the point is not
     * cached; initView treats 1 as already done.
     */
    private int judgThisPointUploaded() {
        int flag = -1;
        //查询当前点的状态
        Cursor mCursor = mDatabase.query("PatrolPointCacheDatas", new String[]{"Status"}, "ID=?",
                new String[]{mUUID}, null, null, null);
        while (mCursor.moveToNext()) {
            flag = mCursor.getInt(mCursor.getColumnIndex("Status"));

        }
        mCursor.close();
        return flag;
    }

    /**
     * Writes a normal report row, records the current coordinate as a route point, then updates
     * the task's start time, end time and walked distance. Below, the done count is m +
     * mStatusSuccess.size(): cached reports for the task plus points already at Status 1.
     */
    private void insertPendingUploadedDatas(String photoPath) {
        //插入正常未上传任务数据
        ContentValues values = new ContentValues();
        values.put("IsException", 0);
        values.put("WTID", mTaskID);
        values.put("CommunityId", mCommunityID);
        values.put("AppDate", patrolTime);
        values.put("PWAID", mUUID);
        values.put("AddressName", mPointName);
        values.put("Lng", mCurrentLongitude);
        values.put("Lat", mCurrentLatitude);
        values.put("Tel", UserInformation.getUserInfo().Tel);
        //当前点有图片时保存图片地址
        if(!TextUtils.isEmpty(photoPath)) {
            values.put("Image", photoPath);
        }
        mDatabase.insert("PatrolUpdateCacheDatas", null, values);

        // The route point is stored before the counts so that the list read below already contains
        // this visit.
        insertLatLng(mCurrentLatitude, mCurrentLongitude);
        //巡更点所有任务
        int allPointCache = queryPatrolPointCounts();
        //未上传任务数
        int m = obtainPendingUploadTaskCounts(allPointCache);

        boolean isExisting = isExistingDistance();
        List<LatLng> latLngs = obtainLatLng();
        // First point of the task: only a start time is written, plus the end time when the task
        // has a single point; one coordinate gives no distance yet.
        if ((m + mStatusSuccess.size()) == 1) {
            insertStartTime();
            //只有一条任务
            if (allPointCache == 1) {
                //正常任务完成
                insertEndTime();
            }
        } else if ((m + mStatusSuccess.size()) > 1) {
            //多条任务
            if ((m + mStatusSuccess.size()) == allPointCache) {
                //正常任务完成
                if (isExisting) {
                    // With a distance row present, the newest segment is added to the stored
                    // total. When the done count equals the number of route points the pair at
                    // indices done-1 and done-2 is used, otherwise the last two points. Example:
                    // done 3, three points, stored 120.5 m and a new segment of 80.25 m give
                    // 200.75 m.
                    if ((m + mStatusSuccess.size()) == latLngs.size()) {
                        double distance = obtainLastDistance();
                        LatLng sourceLatLng = latLngs.get(m + mStatusSuccess.size() - 1);
                        LatLng endLatLng = latLngs.get(m + mStatusSuccess.size() - 2);
                        // The segment is skipped when either point has latitude 0.0, leaving the
                        // stored total unchanged.
                        if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                            double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                            // Rounds to two decimals; Locale.US fixes the decimal point so
                            // parseDouble accepts the text, e.g. 123.456 becomes 123.46.
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            updateDistance(lineDistance + distance);
                        }
                    } else {
                        double distance = obtainLastDistance();
                        LatLng sourceLatLng = latLngs.get(latLngs.size() - 1);
                        LatLng endLatLng = latLngs.get(latLngs.size() - 2);
                        if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                            double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            updateDistance(lineDistance + distance);
                        }

                    }
                } else {
                    //第一条位置距离一定为0  因此从第二条位置开始计算
                    if (latLngs.size() > 1) {
                        // No distance row yet: the first segment becomes a new row, here whenever
                        // at least two route points exist.
                        if ((m + mStatusSuccess.size()) == latLngs.size()) {
                            double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(m + mStatusSuccess.size() - 1), latLngs.get(m + mStatusSuccess.size() - 2));
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            insertDistance(lineDistance);
                        } else {
                            double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(latLngs.size() - 1), latLngs.get(latLngs.size() - 2));
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            insertDistance(lineDistance);
                        }

                    }
                }
            } else {
                //正常任务未完成

                if (isExisting) {
                    // Same update rule as in the finished branch, used while the task still has
                    // points left.
                    if ((m + mStatusSuccess.size()) == latLngs.size()) {
                        double distance = obtainLastDistance();
                        LatLng sourceLatLng = latLngs.get(m + mStatusSuccess.size() - 1);
                        LatLng endLatLng = latLngs.get(m + mStatusSuccess.size() - 2);
                        if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                            double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            updateDistance(lineDistance + distance);
                        }
                    } else {
                        double distance = obtainLastDistance();
                        LatLng sourceLatLng = latLngs.get(latLngs.size() - 1);
                        LatLng endLatLng = latLngs.get(latLngs.size() - 2);
                        if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                            double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            updateDistance(lineDistance + distance);
                        }

                    }
                } else {
                    //第一条位置距离一定为0  因此从第二条位置开始计算
                    if (latLngs.size() == 2) {
                        // Unfinished task without a distance row: a row is inserted only when
                        // exactly two route points exist, i.e. for the first segment of the route.
                        if ((m + mStatusSuccess.size()) == latLngs.size()) {
                            double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(m + mStatusSuccess.size() - 1), latLngs.get(m + mStatusSuccess.size() - 2));
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            insertDistance(lineDistance);
                        } else {
                            double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(latLngs.size() - 1), latLngs.get(latLngs.size() - 2));
                            Log.e("sjsjsj", "正常删除数据库后[2]-----distance==" + lineDistance);
                            DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                            lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                            insertDistance(lineDistance);
                        }
                    }
                }
            }

            // A single route point means the first visit, so the start time falls back to
            // patrolTime when no cached AppDate set it.
            if (latLngs.size() == 1) {
                if (TextUtils.isEmpty(mStartTime)) {
                    mStartTime = patrolTime;
                }
                insertStartTime();
            }
            // The visit that completes every point also writes an end time, falling back to
            // patrolTime.
            if ((m + mStatusSuccess.size()) == allPointCache) {
                if (TextUtils.isEmpty(mEndTime)) {
                    mEndTime = patrolTime;
                }
                insertEndTime();
            }

        }
    }

    /**
     * Same bookkeeping as insertPendingUploadedDatas, for an exception report: IsException 1 and
     * the description, with the sign-in photo path in Image and the comma-joined exception photo
     * paths in ExceptionImage, each only when non-empty. Nothing is written when info is empty.
     */
    private void insertExceptionInfo(String info, String exceptionImages, String image) {
        if (!TextUtils.isEmpty(info)) {
            ContentValues values = new ContentValues();
            values.put("WTID", mTaskID);
            values.put("CommunityId", mCommunityID);
            values.put("AppDate", patrolTime);
            values.put("PWAID", mUUID);
            values.put("Lng", mCurrentLongitude);
            values.put("Lat", mCurrentLatitude);
            values.put("ExceptionContent", info);
            values.put("IsException", 1);
            values.put("AddressName", mPointName);
            values.put("Tel", mTel);
            if (!TextUtils.isEmpty(image)) {
                values.put("Image", image);
            }
            if (!TextUtils.isEmpty(exceptionImages)) {
                values.put("ExceptionImage", exceptionImages);
            }
            mDatabase.insert("PatrolUpdateCacheDatas", null, values);
            insertLatLng(mCurrentLatitude, mCurrentLongitude);
            int allPointCache = queryPatrolPointCounts();
            int m = obtainPendingUploadTaskCounts(allPointCache);

            boolean isExisting = isExistingDistance();
            List<LatLng> latLngs = obtainLatLng();
            // Start time, end time and distance updates below follow the same rules as in
            // insertPendingUploadedDatas.
            if ((m + mStatusSuccess.size()) == 1) {
                insertStartTime();
                //只有一条任务
                if (allPointCache == 1) {
                    insertEndTime();
                }
            } else if ((m + mStatusSuccess.size()) > 1) {
                //多条任务
                if ((m + mStatusSuccess.size()) == allPointCache) {
                    //任务完成
                    if (isExisting) {
                        if ((m + mStatusSuccess.size()) == latLngs.size()) {
                            double distance = obtainLastDistance();
                            LatLng sourceLatLng = latLngs.get(m + mStatusSuccess.size() - 1);
                            LatLng endLatLng = latLngs.get(m + mStatusSuccess.size() - 2);
                            if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                                double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                updateDistance(lineDistance + distance);
                            }
                        } else {
                            double distance = obtainLastDistance();
                            LatLng sourceLatLng = latLngs.get(latLngs.size() - 1);
                            LatLng endLatLng = latLngs.get(latLngs.size() - 2);
                            if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                                double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                updateDistance(lineDistance + distance);
                            }

                        }
                    } else {
                        //第一条位置距离一定为0  因此从第二条位置开始计算
                        if (latLngs.size() > 1) {
                            if ((m + mStatusSuccess.size()) == latLngs.size()) {
                                double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(m + mStatusSuccess.size() - 1), latLngs.get(m + mStatusSuccess.size() - 2));
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                insertDistance(lineDistance);
                            } else {
                                double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(latLngs.size() - 1), latLngs.get(latLngs.size() - 2));
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                insertDistance(lineDistance);
                            }
                        }
                    }
                } else {
                    //任务未完成
                    if (isExisting) {
                        if ((m + mStatusSuccess.size()) == latLngs.size()) {
                            double distance = obtainLastDistance();
                            LatLng sourceLatLng = latLngs.get(m + mStatusSuccess.size() - 1);
                            LatLng endLatLng = latLngs.get(m + mStatusSuccess.size() - 2);
                            if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                                double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                updateDistance(lineDistance + distance);
                            }
                        } else {
                            double distance = obtainLastDistance();
                            LatLng sourceLatLng = latLngs.get(latLngs.size() - 1);
                            LatLng endLatLng = latLngs.get(latLngs.size() - 2);
                            if (sourceLatLng.latitude != 0.0 && endLatLng.latitude != 0.0) {
                                double lineDistance = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                updateDistance(lineDistance + distance);
                            }

                        }
                    } else {
                        //第一条位置距离一定为0  因此从第二条位置开始计算
                        if (latLngs.size() == 2) {
                            if ((m + mStatusSuccess.size()) == latLngs.size()) {
                                double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(m + mStatusSuccess.size() - 1), latLngs.get(m + mStatusSuccess.size() - 2));
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                insertDistance(lineDistance);
                            } else {
                                double lineDistance = AMapUtils.calculateLineDistance(latLngs.get(latLngs.size() - 1), latLngs.get(latLngs.size() - 2));
                                DecimalFormat mFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                                lineDistance = Double.parseDouble(mFormat.format(lineDistance));
                                insertDistance(lineDistance);
                            }

                        }
                    }

                }

                if (latLngs.size() == 1) {
                    if (TextUtils.isEmpty(mStartTime)) {
                        mStartTime = patrolTime;
                    }
                    insertStartTime();
                }
                if ((m + mStatusSuccess.size()) == allPointCache) {
                    if (TextUtils.isEmpty(mEndTime)) {
                        mEndTime = patrolTime;
                    }
                    insertEndTime();
                }
            }

        }
    }

    //获取未上传的任务数，并记录开始/结束时间
    private int obtainPendingUploadTaskCounts(int allPointCache) {
        // m is the number of cached report rows for the task. The done count m +
        // mStatusSuccess.size() does not change inside the loop, so each row meets the same test
        // and the last row's AppDate wins: as start time when done is 1, as end time when done
        // equals all points.
        Cursor mCursor = mDatabase.query("PatrolUpdateCacheDatas", new String[]{"AppDate", "Lng", "Lat"}, "WTID=?", new String[]{mTaskID}, null, null, null);
        int m = mCursor.getCount();
        while (mCursor.moveToNext()) {
            if ((m + mStatusSuccess.size()) == 1) {
                mStartTime = mCursor.getString(mCursor.getColumnIndex("AppDate"));
            } else {
                if ((m + mStatusSuccess.size()) == allPointCache) {
                    mEndTime = mCursor.getString(mCursor.getColumnIndex("AppDate"));
                }
            }
        }
        mCursor.close();
        return m;
    }

    /**
     * Adds a PatrolStartTime row with mStartTime as it stands, so callers fill mStartTime first;
     * insertEndTime below works the same way for PatrolEndTime.
     */
    private void insertStartTime() {
        ContentValues values = new ContentValues();
        values.put("Tel", mTel);
        values.put("WTID", mTaskID);
        values.put("StartTime", mStartTime);
        mDatabase.insert("PatrolStartTime", null, values);
    }

    private void insertEndTime() {
        ContentValues values = new ContentValues();
        values.put("Tel", mTel);
        values.put("WTID", mTaskID);
        values.put("EndTime", mEndTime);
        mDatabase.insert("PatrolEndTime", null, values);
    }


    /**
     * Stores the given latitude and longitude as the next route point for this task and user.
     */
    private void insertLatLng(double latitude, double longitude) {
        if (latitude == 0.0 || longitude == 0.0) {
            mCurrentLongitude = Double.parseDouble(UserInformation.getLngLat(mCommunityID).split(",")[0]);
            mCurrentLatitude = Double.parseDouble(UserInformation.getLngLat(mCommunityID).split(",")[1]);
        }
        ContentValues values = new ContentValues();
        values.put("Tel", mTel);
        values.put("Lat", latitude);
        values.put("Lng", longitude);
        values.put("WTID", mTaskID);
        mDatabase.insert("PatrolLatlng", null, values);
    }

    /**
     * Reads this task's route points for the user in query order and appends them to list.
     */
    private List<LatLng> obtainLatLng() {
        Cursor mCursor = mDatabase.query("PatrolLatlng", null, "WTID=? and Tel=?", new String[]{mTaskID, mTel}, null, null, null);
        while (mCursor.moveToNext()) {
            double lat = mCursor.getDouble(mCursor.getColumnIndex("Lat"));
            double lng = mCursor.getDouble(mCursor.getColumnIndex("Lng"));
            list.add(new LatLng(lat, lng));
        }
        mCursor.close();
        return list;
    }

    /**
     * True when a PatrolDistance row exists; callers use it to choose between updateDistance and
     * insertDistance.
     */
    private boolean isExistingDistance() {
        Cursor mCursor = mDatabase.query("PatrolDistance", null, "WTID=? and Tel=?", new String[]{mTaskID, mTel}, null, null, null);
        boolean state = mCursor.moveToFirst();
        mCursor.close();
        return state;

    }

    private void insertDistance(double mCurrentDistance) {
        ContentValues values = new ContentValues();
        values.put("Tel", mTel);
        values.put("WTID", mTaskID);
        values.put("Distance", mCurrentDistance);
        mDatabase.insert("PatrolDistance", null, values);
    }

    /**
     * Overwrites Distance on every row for this task and user.
     */
    private void updateDistance(double mCurrentDistance) {
        ContentValues values = new ContentValues();
        values.put("Distance", mCurrentDistance);
        mDatabase.update("PatrolDistance", values, "WTID=? and Tel=?", new String[]{mTaskID, mTel});
    }


    /**
     * Stored total for the task and user in metres, as calculateLineDistance returns, or 0.0 when
     * no row exists; the last row read wins if several match.
     */
    private double obtainLastDistance() {
        double distance = 0.0;
        Cursor mCursor = mDatabase.query("PatrolDistance", new String[]{"Distance"}, "WTID=? and Tel=?", new String[]{mTaskID, mTel}, null, null, null);
        while (mCursor.moveToNext()) {
            distance = mCursor.getDouble(mCursor.getColumnIndex("Distance"));
        }
        mCursor.close();
        return distance;
    }

    /**
     * Returns how many points the task has for this user and, as a side effect, appends one entry
     * to mStatusSuccess per point with Status 1; each call appends again, so the save paths call
     * it once per save.
     */
    private int queryPatrolPointCounts() {
        int m = 0;
        Cursor cursor = mDatabase.query("PatrolPointCacheDatas", new String[]{"Status"}, "WTID=? and Tel=?", new String[]{mTaskID, mTel}, null, null, null);
        m = cursor.getCount();
        Log.i("cpcpcp", "mTaskID==" + mTaskID);
        while (cursor.moveToNext()) {
            int i = cursor.getInt(cursor.getColumnIndex("Status"));
            if (i == 1) {
                mStatusSuccess.add(i);
            }
        }

        cursor.close();
        return m;

    }

    /**
     * True when any cached row for this point has ImgType 1, which makes a sign-in photo required.
     */
    private boolean judgeIfNeedPic() {
        boolean state = false;
        Cursor mCursor = mDatabase.query("PatrolPointCacheDatas", new String[]{"ImgType"}, "ID=?", new String[]{mUUID}, null, null, null);
        while (mCursor.moveToNext()) {
            if (mCursor.getInt(mCursor.getColumnIndex("ImgType")) == 1) {
                state = true;
            }
        }
        mCursor.close();
        return state;
    }

    /**
     * Memo of the last matching row, or null when the point has no cached row.
     */
    private String obtainPatrolStandard() {
        String per = null;
        Cursor mCursor = mDatabase.query("PatrolPointCacheDatas", new String[]{"Memo"}, "ID=?", new String[]{mUUID}, null, null, null);
        while (mCursor.moveToNext()) {
            per = mCursor.getString(mCursor.getColumnIndex("Memo"));
        }
        mCursor.close();
        return per;
    }

    /**
     * index keeps only the first row's CommunityID; the result is null when the task is not
     * cached.
     */
    private String obtainCommunityID() {
        String id = null;
        int index = 0;
        Cursor mCursor = mDatabase.query("PatrolTaskCacheDatas", new String[]{"CommunityID"}, "WTID=?", new String[]{mTaskID}, null, null, null);
        while (mCursor.moveToNext()) {
            if (index == 0) {
                id = mCursor.getString(mCursor.getColumnIndex("CommunityID"));
            }
            index++;
        }
        mCursor.close();
        return id;
    }

    /**
     * Signed in means a PatrolSignIn row exists for this point.
     */
    private boolean judgeSignInStatus() {
        boolean state = false;
        //查询是否签到
        Cursor cursor = mDatabase.query("PatrolSignIn", null, "ID=?", new String[]{mUUID}, null, null, null);
        state = cursor.moveToFirst();
        cursor.close();
        return state;
    }

    /**
     * Marks the point signed in for this task; each call inserts a new PatrolSignIn row.
     */
    private void insertSignInStatus() {
        ContentValues values = new ContentValues();
        values.put("WTID", mTaskID);
        values.put("ID", mUUID);
        Log.e("vpvpvp", "insertSignInStatus     ID==" + mUUID);
        mDatabase.insert("PatrolSignIn", null, values);
    }

    /**
     * Position of the point within the task, passed back to PatrolPoints; -1 when no row matches.
     */
    private int checkThisPointPosition() {
        int position = -1;
        Cursor cursor = mDatabase.query("PatrolPointCacheDatas", new String[]{"Position"}, "WTID=? and ID=?", new String[]{mTaskID, mUUID}, null, null, null);
        while (cursor.moveToNext()) {
            position = cursor.getInt(cursor.getColumnIndex("Position"));
        }
        cursor.close();
        return position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Leaving after sign-in but before saving asks for confirmation first; both paths
                // return to PatrolPoints with the task extras and this point's position.
                if (judgeSignInStatus() && !"已保存".contentEquals(mBtnConfirm.getText())) {
                    new AletDialog(this, "提示", "当前任务未提交，是否退出", getString(R.string.cancel), getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("WTID", mTaskID);
                            map.put("EndTime", mTaskEndTime);
                            map.put("StartTime", mTaskStartTime);
                            map.put("FROMCLASSNAME", "PatrolsDetails");
                            map.put("CID", mCommunityID);
                            map.put("Position", String.valueOf(checkThisPointPosition()));
                            gotoActivityAndFinish(PatrolPoints.class.getName(), map);

                        }
                    }).show();

                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("WTID", mTaskID);
                    map.put("EndTime", mTaskEndTime);
                    map.put("StartTime", mTaskStartTime);
                    map.put("FROMCLASSNAME", "PatrolsDetails");
                    map.put("CID", mCommunityID);
                    map.put("Position", String.valueOf(checkThisPointPosition()));
                    gotoActivityAndFinish(PatrolPoints.class.getName(), map);
                }

                break;
            case R.id.btn_patrol_details_add_picture:
                // Exception photos use request 101 and are processed in show.
                GalleryFinal.openCamera(101, mConfig, mOnHanlderResultCallback);
                break;
            case R.id.btn_confirm:
                // Online upload needs both the upload setting and the inherited iSInternetState
                // flag; otherwise the report goes to the local cache.
                if (UserInformation.getPatrolUploadType() && iSInternetState) {
                    onlineUploadTask();
                } else {
                    saveData();
                }
                break;
            case R.id.tv_patrol_details_signIn:
                // The sign-in text doubles as state: only "去签到" starts a scan, and the scan needs
                // the camera permission.
                if (mTvGoSignIn.getText().toString().trim().equals("去签到")) {
                    boolean hasPermission = isHasPermission(this, "android.permission.CAMERA");
                    if (hasPermission) {
                        toCaptureActivity();
                        break;
                    } else {
                        new AletDialog(PatrolsDetails.this, "提示", "扫描二维码需要相机权限，请给予相机的权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                            @Override
                            public void Confirm() {
                                requestPermission();
                            }
                        }, new AletDialog.OnAlertDialogListener() {
                            @Override
                            public void Confirm() {
                            }
                        }).show();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Chooses one of six paths from the radio choice, mImgType and whether exception photos exist.
     * Each path ends in uploadPatrolTask with HandlerUploadTask; photo paths first go through
     * UploadFile and the photo handlers, which read mCurUploadType, mCurExcepPicIndex,
     * mExceptionPicCounts and mExceptionPicStr, so those are set before the first UploadFile.
     */
    private void onlineUploadTask() {
        showLoading();
        // patrolTime is restamped at confirm time, replacing the time drawn on the photo
        // watermark.
        patrolTime = mFormart.format(new Date());
        if (mRbNormal.isChecked()) {
            if (mImgType.equals("1")) {
                Log.e("zaixianshangchuan", "==========情况1：不需要上传图片，无异常==========");
                mServices.uploadPatrolTask(mTel, mToken, mSid, patrolTime, mCommunityID, mPid, "", mUUID, String.valueOf(mCurrentLongitude), String.valueOf(mCurrentLatitude), mPointName, 0, "", "", mSname, mTel, HandlerUploadTask);

            } else {
                Log.e("zaixianshangchuan", "==========情况2：需要上传图片，无异常==========");

                // The sign-in photo path is restored from PatrolSavePic when this instance did not
                // take it; without any path the upload stops with a tip.
                if (TextUtils.isEmpty(patrolWithPicPath)) {
                    patrolWithPicPath = obtainPic();
                    if (TextUtils.isEmpty(patrolWithPicPath)) {
                        showTip("图片地址为空，请重新拍照");
                        return;
                    }
                }
                mCurUploadType = 0;
                mServices.UploadFile(mTel, mToken, patrolWithPicPath, null, HandlerUploadPic);

            }
        } else {
            // An exception report needs text; without it nothing is sent.
            description = mEtDescription.getText().toString().trim();
            if (TextUtils.isEmpty(description)) {
                showTip("请填写异常内容");
                return;
            }
            if (mImgType.equals("1")) {


                if (mExceptionPath.isEmpty()) {
                    Log.e("zaixianshangchuan", "==========情况3：不需要上传图片，有异常，无异常图片==========");

                    mServices.uploadPatrolTask(mTel, mToken, mSid, patrolTime, mCommunityID, mPid, "", mUUID, String.valueOf(mCurrentLongitude), String.valueOf(mCurrentLatitude), mPointName, 1, description, "", mSname, mTel, HandlerUploadTask);

                } else {
                    Log.e("zaixianshangchuan", "==========情况4：不需要上传图片，有异常，有异常图片==========");

                    // Type 1 uploads only exception photos, starting at index 0 with an empty id
                    // string.
                    mCurUploadType = 1;
                    mCurExcepPicIndex = 0;
                    mExceptionPicStr = "";
                    mExceptionPicCounts = mExceptionPath.size();
                    String excep = mExceptionPath.get(mCurExcepPicIndex);
                    mServices.UploadFile(mTel, mToken, excep, null, HandlerUploadExceptionPic);

                }

            } else {
                if (TextUtils.isEmpty(patrolWithPicPath)) {
                    patrolWithPicPath = obtainPic();
                    if (TextUtils.isEmpty(patrolWithPicPath)) {
                        showTip("图片地址为空，请重新拍照");
                        return;
                    }
                }
                if (mExceptionPath.isEmpty()) {

                    Log.e("zaixianshangchuan", "==========情况5：需要上传图片，有异常，无异常图片==========");

                    mCurUploadType = 2;
                    mServices.UploadFile(mTel, mToken, patrolWithPicPath, null, HandlerUploadPic);
                } else {
                    Log.e("zaixianshangchuan", "==========情况6：需要上传图片，有异常，有异常图片==========");

                    // Type 3 uploads the sign-in photo first; HandlerUploadPic then starts the
                    // exception photo chain from index 0.
                    mCurUploadType = 3;
                    mCurExcepPicIndex = 0;
                    mExceptionPicStr = "";
                    mExceptionPicCounts = mExceptionPath.size();
                    mServices.UploadFile(mTel, mToken, patrolWithPicPath, null, HandlerUploadPic);

                }

            }
        }

    }

    /**
     * Offline save: reads the stored sign-in photo path, stamps patrolTime, writes a normal or
     * exception row through the insert helpers, then locks the form so the report is not saved
     * twice from this screen.
     */
    private void saveData() {
        patrolWithPicPath = obtainPic();
        patrolTime = mFormart.format(new Date());
        if (mRbNormal.isChecked()) {
            //当前巡更点不需要图片
            if (!judgeIfNeedPic()) {
                //插入巡更点中--因当前点正常巡更
                insertPendingUploadedDatas("");
            } else {
                //当前点需要图片，判断是否已拍照
                if (!TextUtils.isEmpty(patrolWithPicPath)) {
                    insertPendingUploadedDatas(patrolWithPicPath);
                }
            }


        } else {
            description = mEtDescription.getText().toString().trim();
            if (TextUtils.isEmpty(description)) {
                showTip("请填写异常内容");
                return;
            }
            //当前巡更点是否需要图片
            boolean need = judgeIfNeedPic();
            // Exception photo paths are joined with commas, e.g. paths p1 and p2 become "p1,p2";
            // with none, null is passed and the ExceptionImage column is left out.
            StringBuilder exExceptionImages = null;
            if (mExceptionPath.size() > 0) {
                for (int i = 0; i < mExceptionPath.size(); i++) {
                    if (exExceptionImages == null) {
                        exExceptionImages = new StringBuilder(mExceptionPath.get(i));
                    } else {
                        exExceptionImages.append(",");
                        exExceptionImages.append(mExceptionPath.get(i));
                    }
                }
                // The sign-in photo path is attached only when the point requires a photo.
                if (!need) {
                    insertExceptionInfo(description, String.valueOf(exExceptionImages), "");
                } else {
                    insertExceptionInfo(description, String.valueOf(exExceptionImages), patrolWithPicPath);
                }

            } else {
                if (!need) {
                    insertExceptionInfo(description, null, "");
                } else {

                    insertExceptionInfo(description, null, patrolWithPicPath);
                }
            }

        }

        // The back button checks for this "已保存" text to skip its unsaved-report warning.
        mBtnConfirm.setText("已保存");
        mBtnConfirm.setEnabled(false);
        mLShowException.setVisibility(View.GONE);
        mRlExceptionStatus.setVisibility(View.GONE);
        showTip("数据保存成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data == null || data.getExtras() == null) {
            return;
        }
        String result = data.getExtras().getString("result");
        if (!TextUtils.isEmpty(result)) {
            try {
                // The scanned text must be JSON whose ID field equals this point's PointID extra;
                // other JSON is reported as a mismatch and non-JSON as a foreign code.
                JSONObject nfcInfo = new JSONObject(result);
                String pointIDString = nfcInfo.optString("ID");
                if (pointIDString.equals(mPointID)) {
                    // A point needing a photo signs in from the camera callback (request 102);
                    // otherwise sign-in is recorded here unless it already exists.
                    if (judgeIfNeedPic()) {
                        GalleryFinal.openCamera(102, mConfig, mOnHanlderResultCallback);
                    } else {
                        if (!judgeSignInStatus()) {
                            insertSignInStatus();
                            mTvGoSignIn.setEnabled(false);
                            mTvGoSignIn.setText("已签到");
                            mIvOne.setImageResource(R.mipmap.patrol_details_1_gray);
                            mIvTwo.setImageResource(R.mipmap.patrol_details_2_light);
                            mRlExceptionStatus.setVisibility(View.VISIBLE);
                            mBtnConfirm.setEnabled(true);

                        }
                    }

                } else {
                    showTip("二维码与当前巡更点不匹配");
                }
            } catch (JSONException e) {
                showTip("当前二维码不是巡更模块的二维码");
                e.printStackTrace();

            }

        } else {
            showTip("当前二维码不是巡更模块的二维码");
        }
    }

    /**
     * Asks for one high-accuracy fix, allowing a cached location; the result is delivered to
     * onLocationChanged through the listener set in initEvent.
     */
    private void initLocation() {
        try {
            mLocationClient = new AMapLocationClient(this.getApplicationContext());

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //设置定位参数
        AMapLocationClientOption amapLocationOption = new AMapLocationClientOption();
        amapLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        amapLocationOption.setInterval(1000);
        amapLocationOption.setOnceLocation(true);
        amapLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(amapLocationOption);
        mLocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means a valid fix; on any other code the current coordinates, at first the
        // community default, stay in use.
        if (amapLocation.getErrorCode() == 0) {
            // 定位成功回调信息，设置相关消息
            mCurrentLongitude = amapLocation.getLongitude();
            mCurrentLatitude = amapLocation.getLatitude();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the shared database and stops location; the pic and task upload handlers are
        // dropped.
        super.onDestroy();
        if (mDatabase != null) {
            mDatabase.close();
        }
        if (mLocationClient != null) {
            //停止定位
            mLocationClient.stopLocation();
        }
        HandlerUploadPic = null;
        HandlerUploadTask = null;
    }

    /**
     * Asks for the camera permission and opens the scan screen once it is granted.
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        toCaptureActivity();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(PatrolsDetails.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    private void toCaptureActivity() {
        Intent intent1 = new Intent(this, CaptureActivity.class);

        // Request code 0; onActivityResult handles the scanned text.
        startActivityForResult(intent1, 0);
    }


    /**
     * Handles an exception photo with the same compress, watermark and JPEG write as the sign-in
     * photo, then adds a thumbnail and records the path in mExceptionPath for upload or caching.
     */
    private void show(String path) {
        if (TextUtils.isEmpty(patrolTime)) {
            patrolTime = mFormart.format(new Date());
        }
        File file = new File(path);
        CompressHelper h = CompressHelper.getDefault(this);
        Bitmap bmp = h.compressToBitmap(file);
        Bitmap bpm1 = addWaterMark(bmp);
        String savePath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + file.getName();
        File newFile = new File(savePath);
        try {
            //生成文件
            FileOutputStream fos = new FileOutputStream(newFile);
            bpm1.compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        creationImg(savePath);
        if (mExceptionPath != null) {
            mExceptionPath.add(savePath);
        }
    }

    /**
     * Draws patrolTime at the top left, then latitude and longitude at the bottom left, using the
     * current fields, so the coordinates are those of the latest fix or the community default.
     */
    private Bitmap addWaterMark(Bitmap bitmap) {
        Bitmap bpm1 = WaterMarkUtils.drawTextToLeftTop(this, bitmap, patrolTime);
        Log.e(TAG, "addWaterMark: " + mCurrentLatitude);
        Log.e(TAG, "addWaterMark: " + mCurrentLongitude);
        return WaterMarkUtils.drawTextToLeftBottom(this, bpm1, " 纬度：" + mCurrentLatitude, "经度：" + mCurrentLongitude);
    }

    /**
     * Adds a thumbnail just before the last child of the list, keeping the add button at the end,
     * and sizes it like the add button.
     */
    public void creationImg(String imgUrl) {
        ImageView imageView = new ImageView(PatrolsDetails.this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLPicLists.addView(imageView, mLPicLists.getChildCount() - 1);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin,
                Utility.dip2px(PatrolsDetails.this, this.getResources().getDimension(R.dimen.dimen_2dp)), params.bottomMargin);
        LinearLayout.LayoutParams paramsIBtn = (LinearLayout.LayoutParams) mIBtnAddPic.getLayoutParams();
        params.width = paramsIBtn.width;
        params.height = paramsIBtn.height;
        imageView.setLayoutParams(params);
        if (TextUtils.isEmpty(imgUrl)) {
            Glide.with(PatrolsDetails.this).load(mServices.GetImageUrl(imgUrl)).into(imageView);
        } else {
            Glide.with(PatrolsDetails.this).load("file://" + imgUrl).into(imageView);
        }

        // With the add button counted, four children means three photos, so the button is hidden.
        if (mLPicLists.getChildCount() == 4) {
            mIBtnAddPic.setVisibility(View.GONE);
        }
        // The loop finds the new view among the children; its long-press listener removes the path
        // by value and the view by its current index, then shows the add button again when fewer
        // than four paths remain.
        for (int i = 0; i < mLPicLists.getChildCount(); i++) {
            final ImageView iv = (ImageView) mLPicLists.getChildAt(i);
            if (iv == imageView) {
                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = mLPicLists.indexOfChild(v);
                        mExceptionPath.remove(imgUrl);
                        mLPicLists.removeViewAt(index);
                        if (mExceptionPath.size() < 4) {
                            if (mIBtnAddPic.getVisibility() != View.VISIBLE) {
                                mIBtnAddPic.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }
                });
            }
        }
    }


}
