/*
 * Runs the trial application screen, where a user enters company, contact and phone details, picks
 * a province and city, verifies the phone by SMS and attaches a licence picture. Provinces load
 * when the screen opens, and the first province's cities load right after. The SMS button asks for
 * a token, and the token response then requests the SMS and starts a one-second countdown. Picked
 * photos are recompressed in place, previewed and their paths kept in mImagePath. On commit each
 * path is uploaded, and the application is submitted once the returned image IDs match the number
 * of paths.
 */
package com.zenrotec.Property.Activity;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Entities.Province;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 申请试用
 */
public class FreeTrial extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private EditText mEtCompanyName;
    private EditText mEtContacts;
    private EditText mEtTel;
    private EditText mEtIdentifyingCode;
    private Spinner mSpProvince;
    private Spinner mSpCity;
    private Button mBtnCommit;
    private Button mBtnIdentifyingCode;
    private LinearLayout mLPicLists;
    private ImageButton mIBtnAddPic;
    private FunctionConfig mConfig;
    private PopupWindow mPopupWindow;
    /**
     * Holds a TimerHandler, which receives the countdown ticks that CustomTimerTask sends from the
     * Timer thread.
     */
    private Handler nHandler;
    private ArrayAdapter<Province> mSpProvinceAdapter, mSpCityAdapter;
    private List<Province> mSpProvinceDatas, mSpCityDatas;
    private Timer mTimer; // 获取短信验证码用的
    private CustomTimerTask mTask;
    private int mCurrentSound; // 定时器变量
    /**
     * mImageIds is the comma-joined list of server image IDs that handler_UploadFile builds up
     * during one commit; mCurrentImageId is the most recent of those IDs.
     */
    private String mCurrentImageId, mImageIds;
    /**
     * Absolute paths of the attached pictures, in the order they were added; handler_UploadFile
     * compares its size with the number of returned IDs to decide when to submit.
     */
    private List<String> mImagePath;
    private Account_Services mServices;
    /**
     * Values copied from the form and spinners, so that the asynchronous upload and submit
     * handlers send what was on screen at commit time.
     */
    private String mProvinceId, mCityId, mCompanyName, mContactsName, mTel, mSMSCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_free_trial);

        // These lists must exist before initProvince and initCity wrap them in adapters, and the
        // province and city handlers later refill the same instances.
        mImagePath = new ArrayList<>();
        mSpCityDatas = new ArrayList<>();
        mSpProvinceDatas = new ArrayList<>();
        // The countdown handler keeps only a weak reference to this activity.
        nHandler = new TimerHandler(this);
        mServices = new Account_Services(this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("申请试用");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mEtCompanyName = (EditText) findViewById(R.id.et_company_name);
        mEtContacts = (EditText) findViewById(R.id.et_contacts);
        mEtTel = (EditText) findViewById(R.id.et_phone);
        mEtIdentifyingCode = (EditText) findViewById(R.id.et_identifying_code);
        mSpProvince = (Spinner) findViewById(R.id.select_province);
        mSpCity = (Spinner) findViewById(R.id.select_city);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        mBtnIdentifyingCode = (Button) findViewById(R.id.btn_identifying_code);
        mLPicLists = (LinearLayout) findViewById(R.id.ll_free_trial_picture_list);
        mIBtnAddPic = (ImageButton) findViewById(R.id.ibtn_free_trial_add_picture);

        // Without a network the province list stays empty, and no later call here requests it
        // again.
        if (isNetworkAvailable(this)) {
            mServices.getProvince(handlerGetProvince);
        }
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the SMS-code button enabled only while the typed phone number passes
                // Valid.isTelNumber; this is also how a disabled button becomes usable again after
                // a failed token request.
                if (Valid.isTelNumber(String.valueOf(s))) {
                    mBtnIdentifyingCode.setEnabled(true);
                } else {
                    mBtnIdentifyingCode.setEnabled(false);
                }
            }
        });

        // handlerGetProvince calls mSpProvinceAdapter.notifyDataSetChanged(), and that adapter is
        // created here.
        initProvince();
        initCity();

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mIBtnAddPic.setOnClickListener(this);
        mBtnIdentifyingCode.setOnClickListener(this);

        // These options are used by GalleryFinal's setup and by the camera and gallery picks in
        // setOnClick: no edit, crop or rotate, preview on.
        mConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();
    }

    private void initCity() {
        mSpCityAdapter = new ArrayAdapter<Province>(this, R.layout.dropdown_check_item, mSpCityDatas);
        mSpCityAdapter.setDropDownViewResource(R.layout.dropdown_item);
        mSpCity.setAdapter(mSpCityAdapter);
        mSpCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the ID of the chosen city, which is sent with the application.
                mCityId = mSpCityDatas.get(position).Id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initProvince() {
        mSpProvinceAdapter = new ArrayAdapter<Province>(this, R.layout.dropdown_check_item, mSpProvinceDatas);
        mSpProvinceAdapter.setDropDownViewResource(R.layout.dropdown_item);
        mSpProvince.setAdapter(mSpProvinceAdapter);
        mSpProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mProvinceId = mSpProvinceDatas.get(position).Id;
                // Loads the cities for each newly selected province. An empty province ID or no
                // network leaves the current city list unchanged.
                if (isNetworkAvailable(FreeTrial.this) && !TextUtils.isEmpty(mProvinceId)) {
                    mServices.getCityByProvinceId(mProvinceId, handlerGetCity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_commit:
                // Trimmed copies are stored in fields because handler_UploadFile reads them later,
                // when it submits the application.
                mCompanyName = mEtCompanyName.getText().toString().trim();
                mContactsName = mEtContacts.getText().toString().trim();
                mTel = mEtTel.getText().toString().trim();
                mSMSCode = mEtIdentifyingCode.getText().toString().trim();
                // Checks run in order and stop at the first empty field with a tip. Province and
                // city are not checked here.
                if (TextUtils.isEmpty(mCompanyName)) {
                    showTip("物业公司名称不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mContactsName)) {
                    showTip("联系人姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mTel)) {
                    showTip("电话号码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mSMSCode)) {
                    showTip("验证码不能为空");
                    return;
                }
                if (mImagePath.size() == 0) {
                    showTip("物业执照不能为空");
                    return;
                }
                mImagePath.size();
                // Clears the IDs from any earlier commit, so that the count check in
                // handler_UploadFile starts again from zero.
                mImageIds = null;
                mCurrentImageId = null;
                // Starts one upload per attached path. The uploads run in parallel, and their
                // results arrive one by one in handler_UploadFile.
                for (String p : mImagePath) {
                    mServices.UploadFile(mTel, mToken, p, null, handler_UploadFile);
                }
                break;
            case R.id.btn_identifying_code:
                mTel = mEtTel.getText().toString().trim();
                if (Valid.isTelNumber(mTel)) {
                    mServices.getToken(mTel, handlerGetToken);
                    // Stays disabled until the countdown reaches 60 or the phone text changes and
                    // passes validation again.
                    mBtnIdentifyingCode.setEnabled(false);
                } else {
                    showTip("请输入有效电话号码", 1000);
                }
                break;
            case R.id.ibtn_free_trial_add_picture:
                // The picker needs camera and storage access. Without all three permissions the
                // user is asked first.
                if (isHasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) { //有权限可以使用
                    initGalleryFinal();
                    showPopupWindow(v);
                } else {
                    requestPermission();
                }
                break;
        }
    }

    private void requestPermission() {
        AletDialog aletDialog = new AletDialog(this, "提示", "是否允许拍照/选择相册图片并上传图片", getString(R.string.cancel), getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {
            @Override
            public void Confirm() {
                //获取指定多个权限(摄像头和内存卡存储权限)
                XXPermissions.with(FreeTrial.this)
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // Once permissions are granted, it follows the same path as the
                                // direct case, with the popup anchored on the add-picture button.
                                initGalleryFinal();
                                showPopupWindow(mIBtnAddPic);
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // quick is true when XXPermissions reports a permanent denial, so
                                // the user is sent to the system settings page instead of seeing a
                                // tip.
                                if (quick) {
                                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.gotoPermissionSettings(FreeTrial.this);
                                } else {
                                    showTip("获取权限失败");
                                }
                            }
                        });
            }
        });
        aletDialog.show();
    }

    /** Sets up GalleryFinal for the licence picture picker, before the picker is shown. */
    private void initGalleryFinal() {
        // 设置主题
        ThemeConfig themeConfig = new ThemeConfig.Builder()
                .build();
        //配置imageloader
        CoreConfig coreConfig = null;
        // On API 23 and above, photos are saved in the app-specific external Pictures folder;
        // older versions use the library's default folder.
        if (Build.VERSION.SDK_INT >= 23) {
            coreConfig = new CoreConfig.Builder(GSApplication.getInstance(), new GSImageLoader(), themeConfig)
                    .setFunctionConfig(mConfig)
                    .setTakePhotoFolder(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                    .build();
        } else {
            coreConfig = new CoreConfig.Builder(GSApplication.getInstance(), new GSImageLoader(), themeConfig)
                    .setFunctionConfig(mConfig)
                    .build();
        }
        // Runs before each display of the picker, so the current mConfig and GSImageLoader are in
        // effect when openCamera or openGallerySingle is called.
        GalleryFinal.init(coreConfig);
    }

    private void showPopupWindow(View parent) {
        // Stops a second tap from stacking another popup on top of the one already showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) return;
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_popupwindow, null);
        //申明并设置PopuoWindow
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(view);//设置contentView
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);

        mPopupWindow.setTouchable(true);
        // Not focusable and not closed by outside touches, so the popup is meant to be closed
        // through its own three buttons.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        // PopupWindow needs a background drawable set for some touch handling; an empty
        // ColorDrawable adds none that can be seen.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置好参数之后再show，显示在底部
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The dismiss listener restores full window alpha, whichever button closes the popup.
        mPopupWindow.setOnDismissListener(this);
        setOnClick(view);
        // Dims the activity to half opacity while the popup is open; onDismiss sets it back to 1.
        setBackgroundAlpha(0.5f);
    }

    private void setOnClick(View v) {
        TextView tvTakePhoto = (TextView) v.findViewById(R.id.tv_takePhoto);
        TextView tvFromGallery = (TextView) v.findViewById(R.id.tv_fromGallery);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

        // A view keeps only one click listener, so the anonymous listeners set below replace these
        // and the activity's onClick does not receive the popup clicks.
        tvTakePhoto.setOnClickListener(this);
        tvFromGallery.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is the only code that mOnHanlderResultCallback acts on.
                GalleryFinal.openCamera(101, mConfig, mOnHanlderResultCallback);
                mPopupWindow.dismiss();
            }
        });
        tvFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openGallerySingle(101, mConfig, mOnHanlderResultCallback);
                mPopupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Sets alpha on the whole activity window, so 0.5f makes all content behind the popup
        // half-transparent.
        lp.alpha = bgAlpha;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Brings the window back to full opacity after the popup closes.
        setBackgroundAlpha(1f);
    }

    private final GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            switch (reqeustCode) {
                case 101:
                    // Only the first picked photo is used, and an empty path is ignored.
                    if (resultList != null) {
                        String path = resultList.get(0).getPhotoPath();
                        if (!TextUtils.isEmpty(path)) {
                            showImage(path);
                        }
                    }
                    break;
            }

        }

        @Override
        public void onHanlderFailure(int i, String s) {
            Toast.makeText(FreeTrial.this, s, Toast.LENGTH_SHORT).show();
        }
    };

    private void showImage(final String path) {
        File file = new File(path);
        // Logs the file size in KB before compression, and again after it further down, so the two
        // can be compared.
        Log.i("tupianyasuo", "111tupianyasuo==" + (file.length() / 1024));
        // The compressed bitmap is written back over the picked file as JPEG quality 20. If this
        // fails after the file was opened (truncated), the path is not previewed or added.
        Bitmap bitmap = CompressHelper.getDefault(FreeTrial.this).compressToBitmap(file);
        // Stays null if the output stream cannot be opened. In that case the catch block does not
        // return, and the unchanged file is still previewed and added.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 20 gives a heavily compressed JPEG, which keeps the upload small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) return;
        }
        Log.i("tupianyasuo", "222tupianyasuo==" + (file.length() / 1024));
        // The preview is created before the path is added to mImagePath, and both use the same
        // absolute path.
        creationImg(file.getAbsolutePath());
        if (mImagePath != null) mImagePath.add(file.getAbsolutePath());
    }

    public void creationImg(final String imagePath) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Inserts the preview just before the current last child. With the add button last,
        // previews always stay in front of it.
        mLPicLists.addView(imageView, mLPicLists.getChildCount() - 1);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, Utility.dip2px(this, getResources().getDimension(R.dimen.dimen_2dp)), lp.bottomMargin);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mIBtnAddPic.getLayoutParams();
        // Copies the add button's width and height, so each preview has the same size as the
        // button.
        lp.width = lp1.width;
        lp.height = lp1.height;
        imageView.setLayoutParams(lp);

        if (TextUtils.isEmpty(imagePath)) {
            Glide.with(this).load(mServices.GetImageUrl(imagePath)).into(imageView);
        } else {
            Glide.with(this).load("file://" + imagePath).into(imageView);
        }

        // The add button plus one preview makes two children, so the button is hidden and only one
        // picture can be attached at a time.
        if (mLPicLists.getChildCount() == 2) {
            mIBtnAddPic.setVisibility(View.GONE);
        }

        // Each call gives every preview child a new long-click listener bound to this call's
        // imagePath. A long press removes that path from mImagePath and the pressed view from the
        // row.
        for (int i = 0; i < mLPicLists.getChildCount(); i++) {
            ImageView view = (ImageView) mLPicLists.getChildAt(i);
            if (view != mIBtnAddPic) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = mLPicLists.indexOfChild(v);
                        mImagePath.remove(imagePath);
                        mLPicLists.removeViewAt(index);
                        // For example, removing the only picture leaves size 0, so the add button
                        // becomes visible again.
                        if (mImagePath.size() < 2 && mIBtnAddPic.getVisibility() != View.VISIBLE) {
                            mIBtnAddPic.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                });
            }
        }

    }

    /**
     * 获取短信验证码的Handler
     */
    Handler handlerGetSMS = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    // A cancelled Timer cannot schedule new tasks, so each successful SMS request
                    // cancels the old Timer, creates a new one and resets the tick counter to 0.
                    if (mTimer != null) mTimer.cancel();
                    mTimer = new Timer();
                    mCurrentSound = 0;
                    mTask = new CustomTimerTask();
                    // The first tick comes one second after the SMS is sent, and later ticks
                    // follow every second.
                    mTimer.schedule(mTask, 1000, 1000);
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    // Shows the failure message that the service put in msg.obj.
                    showTip(msg.obj.toString(), 1000);
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.e("ipipip", "1001");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 获取token的Handler
     */
    Handler handlerGetToken = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        Login_Info loginInfo = UserInformation.getUserInfo();
                        // Saves the token in the stored user info before using it, so other code
                        // that reads UserInformation sees the same token.
                        loginInfo.SignToken = (String) msg.obj;
                        UserInformation.setUserInfo(loginInfo);
                        // Sends the SMS to the number captured when the button was clicked, signed
                        // with the new token.
                        mServices.AppRequestSendSMS(mTel, loginInfo.SignToken, mTel, handlerGetSMS);
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    Log.e("ipipip", "2001");
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.e("ipipip", "1001");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 获取省份的Handler
     */
    Handler handlerGetProvince = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        // Refills the list instance that the adapter already holds, instead of
                        // replacing it, so notifyDataSetChanged reflects the new data.
                        mSpProvinceDatas.clear();
                        mSpProvinceDatas.addAll((List<Province>) msg.obj);
                        mSpProvinceAdapter.notifyDataSetChanged();
                        // Preselects the first province and loads its cities, so a city list
                        // appears without any user action.
                        if (!mSpProvinceDatas.isEmpty() && !TextUtils.isEmpty(mSpProvinceDatas.get(0).Id)) {
                            mProvinceId = mSpProvinceDatas.get(0).Id;
                            mServices.getCityByProvinceId(mSpProvinceDatas.get(0).Id, handlerGetCity);
                        }
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    Log.e("ipipip", "2001");
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.e("ipipip", "2001");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 获取市的Handler
     */
    Handler handlerGetCity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        mSpCityDatas.clear();
                        mSpCityDatas.addAll((List<Province>) msg.obj);
                        mSpCityAdapter.notifyDataSetChanged();
                        // Defaults to the first city so that mCityId is set even if the user never
                        // touches the city spinner. If the list is empty, the earlier mCityId is
                        // kept.
                        if (!mSpCityDatas.isEmpty() && !TextUtils.isEmpty(mSpCityDatas.get(0).Id)) {
                            mCityId = mSpCityDatas.get(0).Id;
                            mSpCity.setSelection(0);
                        }
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    Log.e("ipipip", "2001");
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.e("ipipip", "1001");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 申请试用的Handler
     */
    Handler handlerFreeTrial = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    showTip("提交成功");
                    // On success the user goes to the Login screen, and this activity is finished.
                    gotoActivityAndFinish(Login.class.getName(), null);
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    showTip("提交失败");
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    showTip("提交失败");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 上传图片的Handler
     */
    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave imgIDAndPatrolSave = (ImgIDAndPatrolSave) msg.obj;
                        mCurrentImageId = imgIDAndPatrolSave.getServiceImageId();
                        // Appends each returned ID, giving a comma-joined list. For example, "a"
                        // after the first upload becomes "a,b" after the second.
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mCurrentImageId;
                        } else {
                            mImageIds += "," + mCurrentImageId;
                        }
                        String[] ids = mImageIds.split(",");
                        // With two paths, the first success gives one ID (1 ≠ 2) and waits; the
                        // second gives two IDs, which matches, so the application is submitted.
                        if (mImagePath.size() == ids.length) {
                            mServices.SetAppRequest(mTel, gsApplication.getLabel(), mCompanyName, mProvinceId, mCityId, mContactsName, mTel, mImageIds, mSMSCode, handlerFreeTrial);
                        }
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    // A failed upload only shows a tip. The IDs collected so far are kept until
                    // the next commit clears them.
                    showTip("上传图片失败，请检查网络", Toast.LENGTH_SHORT);
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    showTip("上传图片失败，请检查网络", Toast.LENGTH_SHORT);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取短信验证码的定时器
     */
    class CustomTimerTask extends TimerTask {
        /**
         * Runs on the Timer's background thread and passes each tick to the main thread through
         * nHandler, because the button can only be changed on its own thread.
         */
        @Override
        public void run() {
            Message message = new Message();
            message.what = mCurrentSound;
            nHandler.sendMessage(message);
            // The counter goes up after each message is sent, and TimerHandler reads it directly
            // when building the countdown label.
            mCurrentSound++;
        }
    }

    static class TimerHandler extends Handler {
        /**
         * A weak reference, so that pending countdown messages do not keep a finished activity in
         * memory.
         */
        WeakReference<FreeTrial> mFreeTrial;

        public TimerHandler(FreeTrial trial) {
            mFreeTrial = new WeakReference<>(trial);
        }

        @Override
        public void handleMessage(Message msg) {
            FreeTrial freeTrial = mFreeTrial.get();
            // The tick numbered 60 ends the countdown: it cancels the Timer, restores the button
            // label and enables the button again if the phone field holds a valid number.
            if (msg.what == 60) {
                if (Valid.isTelNumber(freeTrial.mEtTel.getText().toString())) {
                    freeTrial.mBtnIdentifyingCode.setEnabled(true);
                }
                freeTrial.mTimer.cancel();
                freeTrial.mBtnIdentifyingCode.setText(freeTrial.getResources().getString(R.string.forgot_get_code));
            } else {
                // The remaining seconds are 60 minus the live counter; for example, a counter of 1
                // shows a remaining count of 59.
                freeTrial.mBtnIdentifyingCode.setText("重新发送(" + (60 - freeTrial.mCurrentSound) + ")");
            }
            super.handleMessage(msg);
        }
    }

    class GSImageLoader implements ImageLoader {
        @Override
        public void displayImage(Activity activity, String s, GFImageView gfImageView, Drawable drawable, int i, int i1) {
            // Displays the paths GalleryFinal supplies as local files with Glide, using the
            // application context; the placeholder and size arguments are ignored.
            Glide.with(getApplicationContext())
                    .load("file://" + s)
                    .into(gfImageView);
        }

        @Override
        public void clearMemoryCache() {

        }
    }

}
