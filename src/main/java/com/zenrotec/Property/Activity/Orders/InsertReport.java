/*
 * Lets the user write a report for the order whose ID came in the intent, attach pictures and
 * submit it. A shot or picked photo is compressed into the cache directory, shown as a thumbnail
 * in the picture row, and its path is added to mPaths. On submit with no pictures the text goes
 * straight to submitRemark. Otherwise each path is uploaded, the returned image Ids are joined
 * with commas in mImageIds, and submitRemark runs once the number of Ids equals the number of
 * paths. HandlerAddReport closes the loading dialog and, on success, closes the screen.
 */
package com.zenrotec.Property.Activity.Orders;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.Property.Utils.commonpopupwindow.PopupUtils;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 在工单详情里面的 添加报备
 */
public class InsertReport extends DefaultBaseActivity implements TextWatcher {

    private ImageButton mIBtnBack;
    private EditText mEtContent;
    private TextView mTvCount;
    private LinearLayout mLinePictureList;
    private ImageButton mIBtnAddPic;
    private TextView mTvSubmit;
    private Orders_Services mServices;
    /**
     * Order ID from the intent extra "ID", sent with the report.
     */
    private String mId;
    /**
     * Local paths of the attached pictures in pick order; the upload handler compares its Id count
     * against this list's size to know when every upload has replied.
     */
    private List<String> mPaths;
    /**
     * Comma-joined Ids of the uploads that have replied in the current submission.
     */
    private String mImageIds;
    /**
     * Id from the most recent upload reply; creationImg loads it when it is given an empty path.
     */
    private String mUploadImageId;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_my_order_insert_report);
        mId = getIntent().getStringExtra("ID");
        mPaths = new ArrayList<>();
        mServices = new Orders_Services(InsertReport.this);
        TextView tvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mLinePictureList = (LinearLayout) findViewById(R.id.ll_order_picture_list);
        mIBtnAddPic = (ImageButton) findViewById(R.id.btn_order_add_picture);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvTitle.setText("报备");
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnAddPic.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mEtContent.addTextChangedListener(this);
        mEtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed here, so the editor's default action does not run
                // for them.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //监听到回车键被按下，作相关操作并结束方法
                    return true;
                }
                return false;
            }
        });
        // Camera uses request code 1 and gallery code 2; both report to mOnHanlderResultCallback.
        PopupUtils.setOnPictureListener(new PopupUtils.IPicture() {
            @Override
            public void takePhoto() {
                GalleryFinal.openCamera(1, mOnHanlderResultCallback);
            }

            @Override
            public void selectPic() {
                GalleryFinal.openGallerySingle(2, mOnHanlderResultCallback);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_order_add_picture:
                if (isHasPermission(InsertReport.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    imageAdd(v);
                } else {
                    // Without all three permissions a dialog explains why; its confirm button
                    // starts the request and its cancel button does nothing.
                    final AletDialog aletDialog = new AletDialog(InsertReport.this, "提示", "上传图片需要相机与文件访问权限，请给予相机与文件访问权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission();
                        }
                    }, new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {

                        }
                    });
                    aletDialog.show();
                }
                break;
            case R.id.tv_submit:
                final String content = mEtContent.getText().toString();
                if (iSInternetState) {
                    // The network check comes first, so offline users see the network tip even
                    // when the content is empty.
                    if (TextUtils.isEmpty(content)) {
                        showTip("请填写报备内容");
                        return;
                    }
                    showLoading("提交中");
                    // Reset so that Ids gathered by an earlier attempt do not count toward this
                    // submission.
                    mImageIds = "";
                    if (mPaths.size() > 0) {
                        // Only responses of the current submission reach HandlerUploadPic.
                        Handler batchHandler = newBatch(HandlerUploadPic);
                        for (String path : mPaths) {
                            // One upload per attached path; each reply adds one Id to mImageIds.
                            mServices.UploadFile(mTel, mToken, path, null, batchHandler);
                        }
                    } else {
                        // With no pictures the report is sent at once with an empty Id string.
                        mServices.submitRemark(mTel, mToken, mId, mSid, content, "", HandlerAddReport);
                    }
                } else {
                    showTip("请检查网络");
                }
                break;
            default:
        }
    }

    /**
     * 创建ImageView以显示对应图片
     *
     * @param imagePath 本地图片路径，为空时按上传后的图片ID加载
     */
    public void creationImg(final String imagePath) {
        ImageView imageView = new ImageView(InsertReport.this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Inserted at index childCount - 1, i.e. just before the current last child, which
        // therefore stays at the end of the row.
        mLinePictureList.addView(imageView, mLinePictureList.getChildCount() - 1);
        int toPx = Utility.dip2px(InsertReport.this, InsertReport.this.getResources().getDimension(R.dimen.dimen_2dp));
        //为ImageView设置布局参数
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, toPx, layoutParams.bottomMargin);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mIBtnAddPic.getLayoutParams();
        // The thumbnail copies the add button's width and height, and a right margin derived from
        // the 2dp dimension separates it from the next child.
        layoutParams.width = layoutParams1.width;
        layoutParams.height = layoutParams1.height;
        imageView.setLayoutParams(layoutParams);
        if (TextUtils.isEmpty(imagePath)) {
            Glide.with(InsertReport.this).load(mServices.GetImageUrl(mUploadImageId)).into(imageView);
        } else {
            Glide.with(InsertReport.this).load("file://" + imagePath).into(imageView);
        }
        // Once the row holds four children the add button is hidden, e.g. three thumbnails plus
        // the original last child.
        if (mLinePictureList.getChildCount() == 4) {
            mIBtnAddPic.setVisibility(View.GONE);
        }
        // 长按删除本图片及其路径
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press removes both the view and the path string it was created with,
                // which keeps mPaths in step with the thumbnails.
                final int index = mLinePictureList.indexOfChild(v);
                mPaths.remove(imagePath);
                mLinePictureList.removeViewAt(index);
                showTip("已删除");
                // With fewer than 5 paths left, the add button is shown again if it was hidden.
                if (mPaths.size() < 5 && mIBtnAddPic.getVisibility() != View.VISIBLE) {
                    mIBtnAddPic.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                // Only the first result is used, and an empty path is ignored.
                if (!TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                    //将获取的图片展示到界面上
                    showImage(resultList.get(0).getPhotoPath());
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showTip(errorMsg, 1000);
        }
    };

    /**
     * Receives one reply per uploaded path and submits the report after the last one.
     */
    Handler HandlerUploadPic = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mUploadImageId = ((ImgIDAndPatrolSave) msg.obj).getServiceImageId();
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId;
                        } else {
                            mImageIds += "," + mUploadImageId;
                        }
                        // With two paths, the first reply makes mImageIds "a", so the split gives
                        // 1 and nothing is sent; the second makes "a,b", the split gives 2, and
                        // the report is submitted with the trimmed text.
                        if (mImageIds.split(",").length == mPaths.size()) {
                            String content = mEtContent.getText().toString().trim();
                            mServices.submitRemark(mTel, mToken, mId, mSid, content, mImageIds, HandlerAddReport);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    // Any failed upload ends the loading dialog and shows the network error; Ids
                    // already gathered stay until the next submit resets mImageIds.
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler HandlerAddReport = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is closed whatever the result; only success closes the screen.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功");
                    finish();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The picked file is compressed into a separate JPEG copy at quality 20 (the original is kept
     * and used if compression fails), then shown and
     * recorded. The log lines print the size in KB before and after, for example 2048000 bytes as
     * 2000.
     */
    private void showImage(String path) {
        File fSourceFile = new File(path);
        File fCompressedFile = fSourceFile;
        Log.i("tupianyasuo", "111tupianyasuo==" + (fCompressedFile.length() / 1024));
        // When CompressHelper returns null, no copy is written and the source file is used.
        Bitmap bitmap = CompressHelper.getDefault(InsertReport.this).compressToBitmap(fSourceFile);
        FileOutputStream fos;
        if (bitmap != null) {
            // The timestamp in the name gives each pick its own file in the app cache directory.
            File fTargetFile = new File(getCacheDir(), "report_" + System.currentTimeMillis() + ".jpg");
            try {
                fos = new FileOutputStream(fTargetFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                fos.flush();
                fos.close();
                // Switched only after the write and close succeed, so an exception leaves the
                // source path in use.
                fCompressedFile = fTargetFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("tupianyasuo", "222tupianyasuo==" + (fCompressedFile.length() / 1024));
        // The thumbnail and mPaths get the same absolute path string, which is what the long-press
        // removal matches on.
        creationImg(fCompressedFile.getAbsolutePath());
        if (null != mPaths) {
            mPaths.add(fCompressedFile.getAbsolutePath());
        }
    }


    private void imageAdd(View view) {
        // Opens the bottom popup; its choices call the listener set in initEvent.
        PopupUtils.bottomSelectPic(InsertReport.this, view);
    }

    private void requestPermission() {
        // Asks for the same three permissions that onClick checks.
        XXPermissions.with(InsertReport.this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // On a granted result the picker opens straight away, anchored to the add
                        // button.
                        imageAdd(mIBtnAddPic);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // When the user has denied for good, the system settings screen for this
                        // app is opened instead of showing a tip.
                        if (never) {
                            XXPermissions.gotoPermissionSettings(InsertReport.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter shows the current length, e.g. "12" after twelve characters.
        mTvCount.setText(String.valueOf(s.length()));
    }
}
