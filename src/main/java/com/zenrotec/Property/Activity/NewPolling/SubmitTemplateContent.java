/*
 * Lets the user answer a list of template items passed in the intent, attach photos to items and
 * to an exception report, then either uploads everything or stores it in local SQLite tables. The
 * header submit button checks that every item has a value, turns the items into TaskDetailerInfo
 * rows and collects each photo item's comma-joined paths by item ID. It then opens a popup for the
 * exception flag, the reason and the exception photos. Online upload is a chain of handler
 * callbacks: exception photos go up all at once, template photos go up one at a time item by item,
 * and the task is submitted only when all IDs are back. Photos from GalleryFinal are compressed,
 * time-stamped and rewritten before their paths are added to a template item or the exception
 * list, and a one-shot AMap location supplies the coordinates sent with the task.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.Property.Utils.WaterMarkUtils;
import com.zenrotec.Property.Utils.commonpopupwindow.PopupUtils;
import com.zenrotec.business.Entities.ITFT;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Entities.TaskDetailerInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// 提交模版-任务内容
public class SubmitTemplateContent extends DefaultBaseActivity implements RadioGroup.OnCheckedChangeListener, AMapLocationListener {

    private static final String TAG = "SubmitTemplateContent";
    private TextView mTvTitle, mTvSubmit;
    /**
     * Read from the intent extras CID, FName, MainID and DetailID; they are written into both the
     * upload call and the local tables.
     */
    private String mDetailID, mCid, mFName, mMainID;
    private ImageButton mIBtnBack;
    private ListView mLv;
    private PopupWindow mPopupWindow;
    /**
     * Template items from the intent extra ITFT. Each item's Values holds its answer, and for
     * photo items a comma-joined list of local paths that the photo callback and long-press
     * removal keep in step with the thumbnails.
     */
    private List<ITFT> mDatas;

    /**
     * mHashMap maps each photo item's ID to its comma-joined local paths and is filled on submit.
     * mHashMap2 maps the item ID returned by the server to the comma-joined server image IDs as
     * each item's uploads finish.
     */
    private HashMap<String, String> mHashMap, mHashMap2;
    /**
     * Photo item IDs in template order with no duplicates; the upload walks this list by mIndex,
     * so it fixes the order in which items are uploaded.
     */
    private List<String> mItftIds;
    /**
     * Local paths of the photo item now being uploaded, split from its mHashMap entry.
     */
    private String[] mCurPicArr;
    /**
     * mIndex is the position in mItftIds of the item being uploaded and mCurIndex the position in
     * mCurPicArr. mCurrentCounts is that item's photo count, mCurrentTotalPicCounts the number of
     * photo items and mCurrentExcepCounts the number of exception photos.
     */
    private int mIndex, mCurrentCounts, mCurrentTotalPicCounts,
            mCurrentExcepCounts, mCurIndex; // 当前图片下标

    /**
     * Created only once location permission is held; stopped and dropped in onDestroy.
     */
    private AMapLocationClient mlocationClient;
    /**
     * Coordinates kept as strings and set by onLocationChanged; they stay null if no location or
     * fallback has arrived before submitting.
     */
    private String mLongitude, mLatitude;
    private Polling_Services mServices;
    TaskDetailerInfo info;
    private List<TaskDetailerInfo> mSubmitLists;
    /**
     * Upload scratch state: the last returned image and item IDs, the joined IDs of the current
     * item's photos, and the last and joined exception image IDs. resetParams empties all of them.
     */
    private String mResultPicId, mResultPics, mResultItftId,
            mResultExcepPicId, mResultExcepPics; // 上传图片的id和拼接字符串
    boolean isException;

    private SimpleDateFormat mFormat;
    /**
     * Saved setting for online upload; together with network state it chooses between uploading
     * and saving to SQLite.
     */
    private boolean mUploadStatus;
    String timeStr;

    ImageButton mIBtnPic;
    TextView tvSubmit;
    ITFT itft;

    // 弹窗ui
    RadioButton mRb_yes, mRb_no;
    RadioGroup mRg;
    EditText mEtReason;
    LinearLayout mLineException, mLinePics, mLinearPics;
    ImageButton mIBtnAddPic;
    /**
     * Routes the next captured photo: true sends it to the template row at mPosition, false sends
     * it to the exception photos in the popup.
     */
    boolean isTempOpenCamera = false;
    /**
     * Adapter position of the template row whose photo button was last tapped, or whose thumbnail
     * was last long-pressed.
     */
    int mPosition;
    /**
     * Paths of the thumbnails shown; showImage adds to it and long-press removes from it.
     */
    private List<String> mImagePathList = new ArrayList<>();
    /**
     * mReason is the trimmed exception reason, cleared when no exception is chosen. mExceptionPic
     * holds comma-joined local paths of the exception photos.
     */
    String mReason, mExceptionPic = "";
    View mContentView;
    private int mPicTotalCount;
    private int mPicTempCount;
    /**
     * Writable database opened once in initView and used only by the offline save.
     */
    private SQLiteDatabase mDataBase;
    private ZenroTecDBhelp mHelp;

    @Override
    public void initView() {
        // The layout must be set before any findViewById call; the extras are read alongside so
        // the title and adapter can use them.
        setContentView(R.layout.module_activity_newpolling_temp);
        mCid = getIntent().getStringExtra("CID");
        mFName = getIntent().getStringExtra("FName");
        mMainID = getIntent().getStringExtra("MainID");
        mDetailID = getIntent().getStringExtra("DetailID");
        // Unchecked cast of the serialized list; an absent extra leaves null, which obtainTemplate
        // replaces with an empty list.
        mDatas = (List<ITFT>) getIntent().getSerializableExtra("ITFT");
        mHashMap = new HashMap<>();
        mHashMap2 = new HashMap<>();
        mItftIds = new ArrayList<>();
        mSubmitLists = new ArrayList<>();
        mServices = new Polling_Services(this);
        mUploadStatus = UserInformation.getPollingUploadType();
        // One pattern serves the completion time, the photo watermark and the stored CompleteDay.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mTvSubmit = findViewById(R.id.header_text);
        mTvSubmit.setVisibility(View.VISIBLE);
        mTvSubmit.setText("提交");
        mLv = findViewById(R.id.lv_listview);
        mTvTitle.setText(mFName);

        if (mHelp == null) {
            mHelp = new ZenroTecDBhelp(this);
        }
        if (mDataBase == null) {
            mDataBase = mHelp.getWritableDatabase();
        }

        // With location permission the one-shot location starts at once. Otherwise a dialog
        // explains why, and only its confirm button requests permission, while cancel leaves the
        // coordinates unset.
        if (isHasPermission(this, Permission.Group.LOCATION)){
            initLocation();
        }else {
            new AletDialog(this, "提示", "获取位置信息需要定位权限，请给予定位权限", "取消", "确定",
                    new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission2();
                        }
                    }, new AletDialog.OnAlertDialogListener() {
                @Override
                public void Confirm() {
                }
            }).show();
        }
        // The template list is shown whether or not location is available.
        obtainTemplate();
    }

    private void requestPermission2(){
        // On grant the location client starts. On a permanent denial the app settings screen
        // opens; otherwise a tip reports the failure.
        XXPermissions.with(this)
                .permission(Permission.Group.LOCATION)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        initLocation();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never){
                            XXPermissions.gotoPermissionSettings(SubmitTemplateContent.this);
                        }else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    private void obtainTemplate() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // The adapter reports a tap on a row's photo button with that row's picture container, add
        // button and position. These are kept so the photo callback and creationImg put the new
        // thumbnail and path into that row.
        TemplateAdapter3 adapter = new TemplateAdapter3(this, mDatas);
        mLv.setAdapter(adapter);
        adapter.setOnSelectPicListener((linearPics, iBtnPic, position) -> {
            mPosition = position;
            isTempOpenCamera = true;
            mLinearPics = linearPics;
            mIBtnPic = iBtnPic;
            // For this one mPid value the user picks camera or gallery from a bottom popup; for
            // every other value the camera opens directly. Both use request code 101 and
            // ResultCallback.
            if (mPid.equals("4e955073bd9f49548a2acfe93bed1185")) {
                imageAdd(iBtnPic);
            } else {
                GalleryFinal.openCamera(101, ResultCallback);
            }
        });
    }
    private void imageAdd(View view) {
        // Shows the bottom camera or gallery chooser anchored to the tapped button; initEvent
        // wires its two choices.
        PopupUtils.bottomSelectPic(SubmitTemplateContent.this, view);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);

        // The chooser's camera and gallery actions are wired only for the same mPid value that
        // opens it.
        if(mPid.equals("4e955073bd9f49548a2acfe93bed1185")) {
            PopupUtils.setOnPictureListener(new PopupUtils.IPicture() {
                @Override
                public void takePhoto() {
                    GalleryFinal.openCamera(101, ResultCallback);
                }

                @Override
                public void selectPic() {
                    GalleryFinal.openGallerySingle(101, ResultCallback);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client ends any pending request, so no location is delivered after
        // destruction.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient = null;
        }
    }

    private void initLocation() {
        try {
            // A constructor failure is rethrown unchecked, which aborts initView or the permission
            // callback.
            mlocationClient = new AMapLocationClient(this);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        mlocationClient.setLocationListener(this);
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);//设置定位间隔
        // A single reading is requested, so onLocationChanged runs once per start; the 2000 ms
        // interval is set alongside it.
        mLocationOption.setOnceLocation(true);//设置单次定位
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Leaving discards the unsaved answers, so a confirm dialog guards it.
                new AletDialog(this, "提示", "当前任务未提交，是否退出", getString(R.string.cancel),
                        getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {
                    @Override
                    public void Confirm() {
                        finish();
                    }
                }, new AletDialog.OnAlertDialogListener() {
                    @Override
                    public void Confirm() {
                    }
                }).show();

                break;
            case R.id.header_text:
                boolean isFinish = true;
                // The lists and map are cleared before every pass, so repeated taps do not pile up
                // duplicate rows.
                mPicTotalCount = 0;
                mPicTempCount = 0;
                mSubmitLists.clear();
                mHashMap.clear();
                mItftIds.clear();
                for (int i = 0; i < mDatas.size(); i++) {
                    itft = mDatas.get(i);
                    // Any item with an empty Values ends the scan at once, and isFinish false then
                    // keeps the popup closed.
                    if (TextUtils.isEmpty(itft.Values)) {
                        isFinish = false;
                        break;
                    }
                    // Type 1 and 2 answers go in the fourth constructor slot, type 3 in the fifth,
                    // and type 4 photo paths in the sixth; any other type adds no row. Example: a
                    // type 4 item with Values a.jpg,b.jpg becomes a row with that string in the
                    // last slot plus an mHashMap entry under its ID.
                    switch (itft.Types) {
                        case "1":
                            info = new TaskDetailerInfo(itft.TID, itft.ID, 1, itft.Values, "", "");
                            mSubmitLists.add(info);
                            break;
                        case "2":
                            info = new TaskDetailerInfo(itft.TID, itft.ID, 2, itft.Values, "", "");
                            mSubmitLists.add(info);
                            break;
                        case "3":
                            info = new TaskDetailerInfo(itft.TID, itft.ID, 3, "", itft.Values, "");
                            mSubmitLists.add(info);
                            break;
                        case "4":
                            info = new TaskDetailerInfo(itft.TID, itft.ID, 4, "", "", itft.Values);
                            // The contains check keeps one entry per ID even if two items share
                            // it; mHashMap then keeps the later Values.
                            if (!mItftIds.contains(itft.ID))
                                mItftIds.add(itft.ID);
                            mHashMap.put(itft.ID, itft.Values);
                            mSubmitLists.add(info);
                            break;
                    }
                }

                if (!isFinish) {
                    showTip("尚有未处理的问题");
                    return;
                }

                // Only a fully answered template reaches the exception popup.
                commit(v);
                break;
        }
    }

    private void commit(View v) {
        // The popup and its inflated view are created once and reused, so text and thumbnails from
        // an earlier opening stay in place.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        if (mContentView == null) {
            mContentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_submit_polling, null);
        }
        // Width is the screen width in pixels less 30 px. Focusable plus a background drawable
        // lets a tap outside or the back key close it.
        mPopupWindow.setWidth(Utility.getScreenWidthforPX(this) -  30);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Dims the activity to half opacity while the popup is open; the dismiss listener restores
        // full opacity.
        resetBackground(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetBackground(1f);
                mPopupWindow.dismiss();
            }
        });
        // Views and listeners are bound again on every opening, so the submit label follows the
        // current upload setting and network state.
        initPopupwindowView(mContentView);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    private void commit2() {
        // A new dialog offers camera (tv1) or gallery (tv2) for exception photos, both using
        // request code 101.
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_submit_polling2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

        view.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                GalleryFinal.openCamera(101, ResultCallback);
            }
        });

        view.findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryFinal.openGallerySingle(101, ResultCallback);
            }
        });
    }

    // 设置窗口背景色透明度（灰色）
    private void resetBackground(float alpha)
    {
        // Lowering the activity window's alpha with FLAG_DIM_BEHIND set fades the screen behind
        // the popup; passing 1f undoes the fade.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    private void initPopupwindowView(View mContentView) {
        tvSubmit = mContentView.findViewById(R.id.tv_submit);
        // This sets the label only; the same test runs again on tap to choose between upload and
        // local save.
        if (mUploadStatus && iSInternetState) {
            tvSubmit.setText("上传");
        } else {
            tvSubmit.setText("保存");
        }
        mRb_no = mContentView.findViewById(R.id.rb_no);
        mRb_yes = mContentView.findViewById(R.id.rb_yes);
        mRg = mContentView.findViewById(R.id.rg_group);
        mRg.setOnCheckedChangeListener(this);
        mEtReason = mContentView.findViewById(R.id.et_exception_reason);
        mLinePics = mContentView.findViewById(R.id.ll_picture_list);
        mIBtnAddPic = mContentView.findViewById(R.id.ibtn_add_pic);
        mLineException = mContentView.findViewById(R.id.ll_exception);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time is stamped at the tap, so the upload call or both local rows share it.
                // An exception needs a reason; without an exception the reason is cleared even if
                // text was typed.
                mReason = mEtReason.getText().toString().trim();
                isException = mRb_yes.isChecked();
                timeStr = mFormat.format(new Date());
                if (isException) {
                    if (TextUtils.isEmpty(mReason)) {
                        showTip("请填写异常原因");
                        return;
                    }
                } else {
                    mReason = "";
                }

                if (mUploadStatus && iSInternetState) {
                    // 上传数据
                    uploadTaskOnline();
                } else {
                    // 存本地
                    ContentValues values = new ContentValues();
                    values.put("Tel", mTel);
                    values.put("CID", mCid);
                    values.put("TMID", mMainID);
                    values.put("NDID", mDetailID);
                    values.put("Remark", mReason);
                    values.put("IsError", !isException ? 1 : 0);
                    values.put("RemarkErrorImg", mExceptionPic);
                    values.put("longitude", mLongitude);
                    values.put("latitude", mLatitude);
                    values.put("CompleteDay", timeStr);
                    values.put("FacilitierName", mFName);
                    mDataBase.insert("NewPollingUploadTask", null, values);

                    // values2 is reused, but every key is put again on each pass, so each insert
                    // carries only the current item's fields.
                    ContentValues values2 = new ContentValues();
                    for (TaskDetailerInfo item : mSubmitLists) {
                        values2.put("Tel", mTel);
                        values2.put("TID", item.TID);
                        values2.put("NDID", mDetailID);
                        values2.put("Type", item.Type);
                        values2.put("TFID", item.TFID);
                        values2.put("SelID", item.SelID);
                        values2.put("Txt", item.Txt);
                        values2.put("ImgTxt", item.ImgTxt);
                        mDataBase.insert("NewPollingUploadTaskDetails", null, values2);
                    }
                    showTip("数据保存成功");
                    if (mPopupWindow != null)
                        mPopupWindow.dismiss();
                    // After saving, the task list opens with Status 1.
                    startActivity(new Intent(SubmitTemplateContent.this, TodayTaskList.class).putExtra("Status", 1));
                }
            }
        });
        mIBtnAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the next photo as an exception photo, shown in the popup's own picture
                // strip.
                isTempOpenCamera = false;
                if(mPid.equals("4e955073bd9f49548a2acfe93bed1185")) {
                    commit2();
                } else {
                    GalleryFinal.openCamera(101, ResultCallback);
                }

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both buttons are set explicitly, and the reason and photo section is shown only when yes
        // is checked; submit reads the exception flag from rb_yes.
        switch (checkedId) {
            case R.id.rb_yes:
                mRb_no.setChecked(false);
                mRb_yes.setChecked(true);
                mLineException.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_no:
                mRb_no.setChecked(true);
                mRb_yes.setChecked(false);
                mLineException.setVisibility(View.GONE);
                break;
        }
    }

    GalleryFinal.OnHanlderResultCallback ResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Only the first returned photo is used.
            if (requestCode == 101) {
                // 照相机或者相册
                if (resultList != null) {
                    String path = resultList.get(0).getPhotoPath();
                    if (TextUtils.isEmpty(path))
                        return;
                    File file = new File(path);
                    Log.e("tupianyasuo", "111tupianyasuo==" + file.length() / 1024);
                    // The picked file is compressed to a bitmap, stamped with the current time at
                    // top left, then written as JPEG at quality 20.
                    Bitmap newBitmap = CompressHelper.getDefault(SubmitTemplateContent.this).compressToBitmap(file);
                    newBitmap = addWaterMark(newBitmap);

                    // 生成图片存储路径
                    String imgPath = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath()
                                        + File.separator + file.getName();
                    File cacheFile = new File(imgPath);
                    FileOutputStream outputStream;
                    try {
                        outputStream = new FileOutputStream(cacheFile);
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A template row's Values gets the path, joined by commas after the first.
                    // Example: empty, then x.jpg, then y.jpg gives x.jpg,y.jpg. Otherwise the path
                    // extends mExceptionPic the same way.
                    if (isTempOpenCamera) {
                        if (TextUtils.isEmpty(mDatas.get(mPosition).Values)) {
                            mDatas.get(mPosition).Values = "";
                            mDatas.get(mPosition).Values = imgPath;
                        } else {
                            mDatas.get(mPosition).Values += "," + imgPath;
                        }
                    } else {
                        if (TextUtils.isEmpty(mExceptionPic)) {
                            mExceptionPic = imgPath;
                        } else {
                            mExceptionPic += "," + imgPath;
                        }
                    }
                    // The thumbnail is added after the path, so its place in the strip matches its
                    // place in the comma list.
                    showImage(imgPath);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showTip(errorMsg);
        }
    };

    private void showImage(String picturePath) {
        Log.e("tupianyasuo", "222tupianyasuo==" + picturePath.length() / 1024);
        creationImg(picturePath);
        mImagePathList.add(picturePath);
    }

    /**
     * Draws the current time at top left of the bitmap through WaterMarkUtils and returns the
     * stamped bitmap.
     */
    private Bitmap addWaterMark(Bitmap bm) {
        // 添加时间水印
        bm = WaterMarkUtils.drawTextToLeftTop(this, bm, mFormat.format(new Date()));
        return bm;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // 定位失败时使用已保存的经纬度
            if (amapLocation.getErrorCode() == 0) {
                mLongitude = String.valueOf(amapLocation.getLongitude());
                mLatitude = String.valueOf(amapLocation.getLatitude());
            } else {
                mLongitude = UserInformation.getLngLat(mCid).split(",")[0];
                mLatitude = UserInformation.getLngLat(mCid).split(",")[1];
            }
        }
    }

    public void creationImg(final String path) {
        // For template photos the strip and add button fields are pointed at the tapped row's
        // views, so the rest of this method and later long-presses work on that row.
        if (isTempOpenCamera) {
            // 填充到模板中的照相机
            mLinePics = mLinearPics;
            mIBtnAddPic = mIBtnPic;
        }

        final ImageView mImg = new ImageView(this);
        mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Inserting at childCount minus 1 keeps the add button last. The new view copies the add
        // button's size and gets margins of 2 dp right and 12 dp top and bottom.
        mLinePics.addView(mImg, mLinePics.getChildCount() - 1);
        int margin = Utility.dip2px(this, 2);
        int paddingValue = Utility.dip2px(this, 12);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImg.getLayoutParams();
        params.setMargins(0, paddingValue, margin, paddingValue);
        LinearLayout.LayoutParams paramsAdd = (LinearLayout.LayoutParams) mIBtnAddPic.getLayoutParams();
        params.width = paramsAdd.width;
        params.height = paramsAdd.height;
        mImg.setLayoutParams(params);
        if (TextUtils.isEmpty(path)) {
            Glide.with(this).load(mServices.GetImageUrl(path))
                    .into(mImg);
        } else {
            Glide.with(this).load("file://" + path)
                    .into(mImg);
        }
        // Six children means five photos plus the add button, so the strip takes no more photos.
        if (mLinePics.getChildCount() == 6) {
            mIBtnAddPic.setVisibility(View.GONE);
        }
        // On each call every child except the add button gets a fresh long-press listener. The
        // cast relies on all children being ImageView or its subclass ImageButton.
        for (int i = 0; i < mLinePics.getChildCount(); i++) {
            final ImageView itemView = (ImageView) mLinePics.getChildAt(i);
            if (itemView != mIBtnAddPic) {
                // Pictures of a template row (also those the adapter drew) carry its position;
                // exception pictures carry none.
                if (isTempOpenCamera) {
                    itemView.setTag(mPosition);
                }
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Tagged views are template photos and restore mPosition to their row
                        // before its Values are edited.
                        final boolean isTemp = itemView.getTag() != null;
                        if (isTemp) {
                            mPosition = (int) itemView.getTag();
                        }
                        final LinearLayout parent = (LinearLayout) itemView.getParent();
                        // The view's index in its strip is the index of its path in the comma
                        // list, because thumbnails are added in path order before the add button.
                        final int index = parent.indexOfChild(v);
                        if (index == -1) {
                            return true;
                        }
                        mImagePathList.remove(path);
                        parent.removeViewAt(index);

                        String values = isTemp ? mDatas.get(mPosition).Values : mExceptionPic;
                        String newValues;
                        // Removes the entry at that index. Example: a.jpg,b.jpg,c.jpg with the
                        // second thumbnail pressed gives index 1, list [a.jpg, c.jpg], and
                        // a.jpg,c.jpg once brackets and spaces are stripped. A single entry clears
                        // the value instead.
                        if (!TextUtils.isEmpty(values) && values.contains(",")) {
                            List<String> temps = new ArrayList<String>(Arrays.asList(values.split(",")));
                            temps.remove(index);
                            newValues = temps.toString().replace("[", "")
                                                                .replace("]", "").replace(" ", "");
                        } else {
                            // For a template row null makes Values empty, so the submit check
                            // reports that row as unanswered again; for exception photos an empty
                            // string is stored.
                            newValues = null;
                        }
                        if (isTemp) {
                            mDatas.get(mPosition).Values = newValues;
                        } else {
                            mExceptionPic = newValues == null ? "" : newValues;
                        }
                        // Dropping below six children brings the add button back.
                        if (parent.getChildCount() < 6) {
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

    // ----------------------------一键上传-----------------------------------
    private boolean isBothHava; //是否既有异常原因图片也有模板中的图片

    // 重置参数
    private void resetParams() {
        // Runs at the start of every upload and after any upload failure, so a retry starts from
        // the first item and first photo with no stale IDs.
        isBothHava = false;
        mHashMap2.clear();
        mIndex = 0;
        mCurPicArr = null;
        mCurIndex = 0;
        mCurrentCounts = 0;
        mCurrentExcepCounts = 0;
        mCurrentTotalPicCounts = 0;
        mResultExcepPicId = "";
        mResultExcepPics = "";
        mResultPicId = "";
        mResultPics = "";
        mResultItftId = "";

    }

    /**
     * Picks one of four starts, depending on whether photo items exist and whether exception
     * photos exist. After the first call the work continues inside the handlers, which always end
     * with submit and HandlerUploadTask.
     */
    private void uploadTaskOnline() {
        resetParams();
        showLoading();
        // 按模板中是否有图片、是否有异常图片分四种情况处理
        if (mHashMap.isEmpty() && TextUtils.isEmpty(mExceptionPic)) {
            // 模板中无图片，异常图片为空，直接提交数据
            Log.e("xcvxcv", "-------------------------情况1-------------------------");
            // Case 1 sends the task at once; mExceptionPic is empty here.
            mServices.submit(mTel, mToken, mCid, mMainID, mDetailID, mSid, isException, mReason, mExceptionPic, mLongitude, mLatitude,
                    timeStr, mTel, mSname, mFName, mSubmitLists, HandlerUploadTask);
        } else if (!mHashMap.isEmpty() && TextUtils.isEmpty(mExceptionPic)) {
            // 模板中有图片，异常图片为空
            Log.e("xcvxcv", "-------------------------情况2-------------------------");
            // Case 2 starts the sequential chain with the first path of the first photo item;
            // HandlerUploadPic sends the rest, one per reply.
            mCurPicArr = mHashMap.get(mItftIds.get(0)).split(",");
            mCurrentCounts = mCurPicArr.length;
            mCurrentTotalPicCounts = mItftIds.size();
            Log.e("xcvxcv", "第一项key==" + mItftIds.get(0));
            Log.e("xcvxcv", "第一项mCurrentCounts==" + mCurrentCounts);
            Log.e("xcvxcv", "总项数mCurrentTotalPicCounts==" + mCurrentTotalPicCounts);
            Log.e("xcvxcv", "当前第 " + (mIndex + 1) + " 项，当前项mCurPicArr==" + Arrays.toString(mCurPicArr));
            // 先上传第一张图片
            mServices.UploadFile(mTel, mToken, mCurPicArr[0], mItftIds.get(0), HandlerUploadPic, 0);
        } else if (!TextUtils.isEmpty(mExceptionPic) && mHashMap.isEmpty()) {
            // 模板中无图片，异常图片不为空
            isBothHava = false;
            Log.e("xcvxcv", "-------------------------情况3-------------------------");
            String[] mCuExcepPics = mExceptionPic.split(",");
            Log.e("xcvxcv", "待上传的图片数组==" + Arrays.toString(mCuExcepPics));
            mCurrentExcepCounts = mCuExcepPics.length;
            // Case 3 sends every exception photo at once with no item ID; HandlerUploadExcepPic
            // counts the replies.
            for (String s : mCuExcepPics) {
                mServices.UploadFile(mTel, mToken, s, null, HandlerUploadExcepPic);
            }
        } else {
            // 模板中有图片，错误原因也有图片
            isBothHava = true;
            Log.e("xcvxcv", "-------------------------情况4-------------------------");
            String[] mCuExcepPics = mExceptionPic.split(",");
            Log.e("xcvxcv", "待上传的图片数组==" + Arrays.toString(mCuExcepPics));
            mCurrentExcepCounts = mCuExcepPics.length;
            // Case 4 sends the exception photos first, all at once. When the last reply arrives,
            // the handler starts the template chain because isBothHava is true.
            for (String path : mCuExcepPics) {
                Log.e("xcvxcv", "path==" + path);
                mServices.UploadFile(mTel, mToken, path, null, HandlerUploadExcepPic);
            }
        }
    }

    // 批量上传异常图片
    Handler HandlerUploadExcepPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These handlers use the no-argument constructor, so they run on the looper of the
            // thread that built the activity, the main thread. The shared counters are therefore
            // changed on one thread.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Log.e("xcvxcv", "服务器返回的元数据==" + msg.obj);
                        mResultExcepPicId = ((ImgIDAndPatrolSave) msg.obj).serviceImageId;
                        Log.e("xcvxcv", "服务器返回的Result==" + mResultExcepPicId);
                        // With one exception photo its ID is used directly. It is kept in
                        // mResultExcepPics for the later submit when template photos follow, or
                        // passed straight to submit.
                        if (mCurrentExcepCounts == 1) {
                            // 只有一张异常图片，处理完成，才可进行下一步操作
                            Log.e("xcvxcv", "拼接mResultPics==" + mResultExcepPicId);

                            if (isBothHava) {
                                // 既有模板中图片，又有异常图片
                                mResultExcepPics = mResultExcepPicId;
                                // 则新添加模板分类中的图片
                                mCurPicArr = mHashMap.get(mItftIds.get(0)).split(",");
                                mCurrentCounts = mCurPicArr.length;
                                mCurrentTotalPicCounts = mItftIds.size();
                                Log.e("xcvxcv", "第一项key==" + mItftIds.get(0));
                                Log.e("xcvxcv", "第一项mCurrentCounts==" + mCurrentCounts);
                                Log.e("xcvxcv", "总项数mCurrentTotalPicCounts==" + mCurrentTotalPicCounts);
                                Log.e("xcvxcv", "当前第 " + (mIndex + 1) + " 项，当前项mCurPicArr==" + Arrays.toString(mCurPicArr));
                                mServices.UploadFile(mTel, mToken, mCurPicArr[0], mItftIds.get(0), HandlerUploadPic, 0);
                            } else {
                                mServices.submit(mTel, mToken, mCid, mMainID, mDetailID, mSid, isException, mReason, mResultExcepPicId, mLongitude, mLatitude,
                                        timeStr, mTel, mSname, mFName, mSubmitLists, HandlerUploadTask);
                            }
                        } else {
                            // With several photos, IDs are joined in the order replies arrive, and
                            // the batch is done when the joined count equals the number sent,
                            // which relies on IDs having no commas. Example: three photos give
                            // id1, then id1,id2, then id1,id2,id3, and only the third reply moves
                            // on.
                            if (TextUtils.isEmpty(mResultExcepPics)) {
                                mResultExcepPics = mResultExcepPicId;
                            } else {
                                mResultExcepPics += "," + mResultExcepPicId;
                            }
                            Log.e("xcvxcv", "临时拼接mResultPics==" + mResultExcepPics);
                            if (mResultExcepPics.split(",").length == mCurrentExcepCounts) {
                                // 全部处理完成
                                Log.e("xcvxcv", "异常图片至少2张，且全部上传完成");
                                // Both kinds of photo are present, so the template chain starts
                                // now, as in case 2.
                                if (isBothHava) {
                                    mCurPicArr = mHashMap.get(mItftIds.get(0)).split(",");
                                    mCurrentCounts = mCurPicArr.length;
                                    mCurrentTotalPicCounts = mItftIds.size();
                                    Log.e("xcvxcv", "第一项key==" + mItftIds.get(0));
                                    Log.e("xcvxcv", "第一项mCurrentCounts==" + mCurrentCounts);
                                    Log.e("xcvxcv", "总项数mCurrentTotalPicCounts==" + mCurrentTotalPicCounts);
                                    Log.e("xcvxcv", "当前第 " + (mIndex + 1) + " 项，当前项mCurPicArr==" + Arrays.toString(mCurPicArr));
                                    // 先上传第一张图片
                                    mServices.UploadFile(mTel, mToken, mCurPicArr[0], mItftIds.get(0), HandlerUploadPic, 0);
                                } else {
                                    mServices.submit(mTel, mToken, mCid, mMainID, mDetailID, mSid, isException, mReason, mResultExcepPics, mLongitude, mLatitude,
                                            timeStr, mTel, mSname, mFName, mSubmitLists, HandlerUploadTask);
                                }
                            }
                        }
                    }
                    break;
                // A failed upload closes the loading view and resets the progress state, which
                // ends the chain; the user can submit again.
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.e("xcvxcv", "1111111111");
                    closeLoading();
                    resetParams();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 远程批量上传图片
    Handler HandlerUploadPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Each success reply is the string "image ID,item ID". The item ID keys
                    // mHashMap2, and the final rewrite looks it up by each row's TFID.
                    if (msg.obj != null) {
                        // 每个条目图片上传完成
                        mResultPicId = ((String) msg.obj).split(",")[0];
                        mResultItftId = ((String) msg.obj).split(",")[1];
                        Log.e("xcvxcv", "111服务器返回的Result==" + mResultPicId);
                        Log.e("xcvxcv", "222服务器返回的Result==" + mResultItftId);
                        // A one-photo item is done on its first reply: its ID goes into mHashMap2,
                        // mIndex moves on and mCurIndex returns to 0.
                        if (mCurrentCounts == 1) {
                            mCurIndex = 0;
                            Log.e("xcvxcv", "当前图片项=1已经处理完成");
                            mIndex++; // mIndex 代表总项中的第几项
                            // 图片张数为1，处理完成，才可进行下一步操作
                            mResultPics = "";
                            mHashMap2.put(mResultItftId, mResultPicId);
                            // With all items done, each row with a non-empty ImgTxt gets the
                            // mHashMap2 entry for its TFID. The task is then submitted with the
                            // joined exception IDs.
                            if (mIndex == mCurrentTotalPicCounts) {
                                // 所有图片项处理完毕，开始上传原数据
                                Log.e("xcvxcv", "=1所有图片项已处理完毕==" + mHashMap2.size());
                                Log.e("xcvxcv", "----------------------mSubmitLists------------------------");
                                for (TaskDetailerInfo item : mSubmitLists) {
                                    if (!TextUtils.isEmpty(item.ImgTxt)) {
                                        item.ImgTxt = mHashMap2.get(item.TFID);
                                        Log.e("xcvxcv", "key==" + item.TFID + "  value==" + item.ImgTxt);
                                    }
                                }
                                Log.e("xcvxcv", "----------------------mSubmitLists------------------------");
                                mServices.submit(mTel, mToken, mCid, mMainID, mDetailID, mSid, isException, mReason, mResultExcepPics, mLongitude, mLatitude,
                                        timeStr, mTel, mSname, mFName, mSubmitLists, HandlerUploadTask);
                            } else {
                                Log.e("xcvxcv", "=1还有待处理的图片项");
                                // Next item: its paths are split and its first photo, at mCurIndex
                                // 0, is sent.
                                mCurPicArr = mHashMap.get(mItftIds.get(mIndex)).split(",");
                                mCurrentCounts = mCurPicArr.length;
                                Log.e("xcvxcv", "当前第 " + (mIndex + 1) + " 项，当前项mCurPicArr==" + Arrays.toString(mCurPicArr));
                                mServices.UploadFile(mTel, mToken, mCurPicArr[mCurIndex],
                                                            mItftIds.get(mIndex), HandlerUploadPic, 0);
                            }
                        } else {
                            // 图片张数大于1，当图片项全部处理完成，才可进行下一步操作
                            if (TextUtils.isEmpty(mResultPics)) {
                                mResultPics = mResultPicId;
                            } else {
                                mResultPics += "," + mResultPicId;
                            }
                            Log.e("xcvxcv", "临时mResultPics==" + mResultPics);
                            // Example with mItftIds [A, B], A holding p1,p2 and B holding p3. p1's
                            // reply gives id1, one of two, so mCurIndex becomes 1 and p2 is sent.
                            // That reply makes id1,id2, two of two, so A maps to id1,id2, mIndex
                            // becomes 1 and p3 goes up. Its reply takes the one-photo branch,
                            // mIndex reaches 2 and the task is submitted.
                            if (mCurrentCounts == mResultPics.split(",").length) {
                                Log.e("xcvxcv", "当前图片项>=2已经处理完成");
                                // 当前图片项处理完成，将返回值与HashMap中进行处理
                                mHashMap2.put(mResultItftId, mResultPics);
                                mCurIndex = 0;
                                mIndex++; // mIndex 代表总项中的第几项
                                mResultPics = "";
                                if (mIndex == mCurrentTotalPicCounts) {
                                    // 所有分类项的图片上传完成，开始第二步上传原数据
                                    Log.e("xcvxcv", ">=2所有图片项已处理完毕==" + mHashMap2.size());
                                    Log.e("xcvxcv", "----------------------mSubmitLists------------------------");
                                    for (TaskDetailerInfo item : mSubmitLists) {
                                        if (!TextUtils.isEmpty(item.ImgTxt)) {
                                            item.ImgTxt = mHashMap2.get(item.TFID);
                                            Log.e("xcvxcv", "key==" + item.TFID + "  value==" + item.ImgTxt);
                                        }
                                    }
                                    mServices.submit(mTel, mToken, mCid, mMainID, mDetailID, mSid, isException, mReason, mResultExcepPics, mLongitude, mLatitude,
                                            timeStr, mTel, mSname, mFName, mSubmitLists, HandlerUploadTask);
                                    Log.e("xcvxcv", "----------------------mSubmitLists------------------------");
                                } else if (mIndex < mCurrentTotalPicCounts){
                                    Log.e("xcvxcv", ">=2还有待处理的图片项");
                                    // 当前项数未达到总项数，取下一项的图片路径数组
                                    mCurPicArr = mHashMap.get(mItftIds.get(mIndex)).split(",");
                                    Log.e("xcvxcv", "当前第 " + (mIndex + 1) + " 项，当前项mCurPicArr==" + Arrays.toString(mCurPicArr));
                                    mCurrentCounts = mCurPicArr.length;
                                    mServices.UploadFile(mTel, mToken, mCurPicArr[mCurIndex],
                                                                mItftIds.get(mIndex), HandlerUploadPic, 0);
                                }

                            } else {
                                // 当前图片项尚未处理完成，将图片下标++ 继续
                                mCurIndex++;
                                Log.e("xcvxcv", "当前图片项>=2没有处理完成，继续处理当前项的下一张图片==" + mCurIndex);
                                // Sends the next photo of the same item. Only one upload of this
                                // chain is in flight at a time, so mCurIndex moves in step with
                                // the replies.
                                mServices.UploadFile(mTel, mToken, mCurPicArr[mCurIndex],
                                                            mItftIds.get(mIndex), HandlerUploadPic, 0);
                            }
                        }
                    }

                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.e("xcvxcv", "222222222");
                    closeLoading();
                    resetParams();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 提交数据
    Handler HandlerUploadTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading closes on any reply, since this handler is the last step of every upload
            // path.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The result code in msg.obj picks the tip: 0 system error or bad content,
                        // 1 already submitted, 2 failure, 3 success. Only 3 closes the popup and
                        // opens the task list with Status 1; other codes show nothing.
                        switch ((Integer) msg.obj) {
                            case 0:
                                showTip("失败系统异常或提交内容有误");
                                break;
                            case 1:
                                showTip("当前任务已提交");
                                break;
                            case 2:
                                showTip("失败");
                                break;
                            case 3:
                                showTip("上传成功");
                                if(mPopupWindow != null)
                                    mPopupWindow.dismiss();
                                startActivity(new Intent(SubmitTemplateContent.this, TodayTaskList.class).putExtra("Status", 1));
                                break;
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("数据提交失败，请重新提交");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("数据提交失败，请重新提交");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
