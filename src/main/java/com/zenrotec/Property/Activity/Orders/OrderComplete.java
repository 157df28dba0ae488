/*
 * Marks a pending work order complete. The user enters the handling content, optional material,
 * labour and other fees, and photos. Each photo comes from the camera or gallery through a popup,
 * is recompressed in place, is shown as a thumbnail and is queued in imagePathList. On submit with
 * photos, every queued file is uploaded first, and handler_UploadFile joins the returned ids with
 * commas. Once the id count equals the queue size, it sends the completion request. Without photos
 * the request is sent at once, and service_completeWorkOrder_hander closes the loading dialog and
 * reports the result.
 */
package com.zenrotec.Property.Activity.Orders;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
 * 待处理订单 完成处理
 */
public class OrderComplete extends DefaultBaseActivity implements TextWatcher {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;

    private Button mBtnSubmit;//提交

    /**
     * Sends both the upload and the completion requests and is created in initView.
     */
    private Orders_Services mServices;
    /**
     * Order id taken from the launching intent's "ID" extra and sent with the completion request.
     */
    private String mId;

    private EditText completeOrder;//订单处理内容
    /**
     * Thumbnail row; each new thumbnail is inserted just before the row's current last child.
     */
    private LinearLayout mLlInternalPictureList;
    private ImageButton mBtInternalPictureAdd;

    /**
     * Fee inputs for material, labour and other costs, each held by setFilter to one point and at
     * most two decimals.
     */
    private EditText mclmoney,rgmoney,orthermoney;

    private String mContent;//处理内容
    private TextView mTvCount;//计数
    /**
     * Paths of the compressed photos in the order added; its size is the number of upload ids a
     * submission waits for before sending.
     */
    private List<String> imagePathList = new ArrayList<>();//图片地址集合
    /**************图片**************/
    private String mUploadImageId;
    /**
     * Comma-joined upload ids of the current submission, cleared at the start of every submit.
     */
    private String mImageIds;//图片ids
    /**
     * Fee strings sent with the completion request; obtainFee fills them and turns an empty field
     * into "0".
     */
    private String mHandleMoney, mPersonMoney, mOtherMoney;



    /**
     * Receives the photo chosen with request code 1 (camera) or 2 (gallery) and passes the path of
     * the first result to showImage.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null list or an empty first path adds no picture.
            if (resultList != null && !TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                String imagePath = resultList.get(0).getPhotoPath();
                showImage(imagePath);
            }
        }
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Picker errors reach the user as a tip carrying the library's message.
            showTip(errorMsg, 1000);
        }
    };
    /**
     * Inflates the layout, reads the order id, binds the views and attaches the fee filters before
     * any typing can happen.
     */
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_my_order_complete);

        mServices = new Orders_Services(this);
        Intent intent = getIntent();
        mId = intent.getStringExtra("ID");

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("完成");

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);

        mLlInternalPictureList =(LinearLayout)findViewById(R.id.ll_order_picture_list);//图片
        mBtInternalPictureAdd = (ImageButton) findViewById(R.id.btn_order_add_picture);

        completeOrder = (EditText) findViewById(R.id.et_order_complete);//处理内容
        mBtnSubmit = (Button) findViewById(R.id.btn_service_submit);//提交
        mclmoney = (EditText) findViewById(R.id.et_service_clmoney);//材料费
        rgmoney = (EditText) findViewById(R.id.et_service_rgmoney);//人工费
        orthermoney = (EditText) findViewById(R.id.et_service_orthermoney);//其他费用
        mTvCount = (TextView) findViewById(R.id.tv_count);

        setFilter(mclmoney);
        setFilter(rgmoney);
        setFilter(orthermoney);
    }

    /**
     * Sends back, submit and add-picture clicks to onClick, counts the content's characters
     * through this activity's TextWatcher, and links the picture popup to the camera and the
     * gallery.
     */
    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtInternalPictureAdd.setOnClickListener(this);
        //处理内容输入框监听
        completeOrder.addTextChangedListener(this);
        // Returning true for an Enter key event consumes it; all other editor actions get default
        // handling.
        completeOrder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // Both popup choices report to mOnHanlderResultCallback, so camera and gallery photos
        // follow the same path.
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
            case R.id.header_back://返回
                finish();
                break;
            case R.id.btn_service_submit://提交
                // Only the handling content is required; fees and photos may be left empty.
                mContent = completeOrder.getText().toString();
                if (TextUtils.isEmpty(mContent)) {
                    showTip("请输入完成内容");
                    return;
                }

                // The dialog stays up until a handler closes it: after an upload failure, or after
                // the completion reply.
                showLoading();

                // These fee values are the ones sent on the no-photo path; the upload handler
                // reads the fields again before it sends.
                obtainFee();
                // Clearing the ids here makes the count in handler_UploadFile start from zero on
                // each submit.
                mImageIds = "";

                if (imagePathList.size() > 0) {
                    // Only responses of the current submission reach handler_UploadFile.
                    Handler batchHandler = newBatch(handler_UploadFile);
                    // Issues one upload request per non-empty queued path, and all of them report
                    // to the same batch handler.
                    for (String imagePath : imagePathList) {
                        if (!TextUtils.isEmpty(imagePath)) {
                            mServices.UploadFile(mTel, mToken, imagePath, null, batchHandler);
                        }
                    }
                } else {
                    // Without pictures, mImageIds is passed empty.
                    mServices.completeWorkOrder(mTel, mToken, mId, mSid, mContent, mHandleMoney, mPersonMoney, mOtherMoney
                            , mImageIds, service_completeWorkOrder_hander);
                }
                break;
            case R.id.btn_order_add_picture://添加处理图片
                // The picker opens only when all three permissions are held; otherwise a dialog
                // explains the need, and its confirm button starts the request.
                if (isHasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    imageAdd(v);//相机调用
                } else {
                    new AletDialog(this, "提示",
                            "上传图片需要相机与文件访问权限，请给予相机与文件访问权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission();//获取权限
                        }}, new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                        }}).show();
                }
                break;
        }
    }

    /**
     * Keeps a money field to digits with at most one point and two decimals. Example: with "12.3"
     * in the box, typing "4" at the end gives "12.34"; its tail ".34" is 3 characters long, so the
     * edit is kept. Typing "5" next gives ".345", 4 characters, so the insertion is replaced with
     * nothing.
     */
    private void setFilter(EditText editText){
        InputFilter[] filters = {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // A point typed into an empty box becomes "0.", so the value never begins with a
                // point.
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // The text the edit would produce is measured from its first point onward. More
                // than two decimals or a second point rejects the insertion.
                String result = dest.toString().substring(0, dstart) + source.subSequence(start, end)
                        + dest.toString().substring(dend);
                if (result.contains(".")) {
                    int index = result.indexOf(".");
                    int mlength = result.substring(index).length();
                    if (mlength > 3 || result.indexOf(".", index + 1) >= 0) {
                        return "";
                    }
                }
                // Returning null keeps the insertion unchanged.
                return null;
            }
        }
        };

        // setFilters replaces the whole filter array, including any the layout had set.
        editText.setFilters(filters);
    }
    /**
     * 动态创建图片
     */
    public void creationImg(final String path) {
        ImageView mImageView = new ImageView(this);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Inserting at childCount - 1 puts the thumbnail before the row's current last child.
        mLlInternalPictureList.addView(mImageView, mLlInternalPictureList.getChildCount() - 1);
        // The params are read after addView, which is what assigns them.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, Utility.dip2px(this, getResources().getDimension(R.dimen.dimen_2dp)), params.bottomMargin);
        LinearLayout.LayoutParams addImgLp = (LinearLayout.LayoutParams) mBtInternalPictureAdd.getLayoutParams();
        // Copying the add button's width and height keeps all tiles the same size.
        params.width = addImgLp.width;
        params.height = addImgLp.height;
        mImageView.setLayoutParams(params);
        if (TextUtils.isEmpty(path)) {
            Glide.with(this).load(mServices.GetImageUrl(mUploadImageId)).into(mImageView);
        } else {
            Glide.with(this).load("file://" + path).into(mImageView);
        }
        // Once the row holds four children, the add button is hidden and no more photos can be
        // picked.
        if (mLlInternalPictureList.getChildCount() == 4) {
            mBtInternalPictureAdd.setVisibility(View.GONE);
        }
        // 长按删除：每张图片只绑定自己的路径
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The index is looked up at press time because earlier deletions shift the
                // positions.
                int index = mLlInternalPictureList.indexOfChild(v);
                // Removes the first queued entry equal to this tile's path, which keeps the upload
                // queue in step with the row.
                imagePathList.remove(path);
                mLlInternalPictureList.removeViewAt(index);
                showTip("已删除", 0);
                // The add button becomes visible again whenever fewer than five paths remain
                // queued.
                if (imagePathList.size() < 5) {
                    if (mBtInternalPictureAdd.getVisibility() != View.VISIBLE) {
                        mBtInternalPictureAdd.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }
    /**
     * 展示图片
     */
    private void showImage(String photoPath) {
        File file = new File(photoPath);
        //压缩图片
        Log.i("tupianyasuo","111tupianyasuo=="+file.length()/1024);
        Bitmap bitmap = CompressHelper.getDefault(OrderComplete.this).compressToBitmap(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG quality 20 of 100 keeps uploads small. A failure once the file is opened skips
            // showing and queuing it; an earlier failure leaves the file unchanged and queued.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) return;
        }
        Log.i("tupianyasuo","222tupianyasuo=="+file.length()/1024);
        creationImg(file.getAbsolutePath());
        if (imagePathList != null) {
            imagePathList.add(file.getAbsolutePath());
        }
    }
    /**
     * 添加图片
     *
     */
    private void imageAdd(View view) {
        PopupUtils.bottomSelectPic(this, view);
    }
    /**
     * 申请权限
     *
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        imageAdd(mBtInternalPictureAdd);//相机调用
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is set the user is sent to the app's permission settings;
                        // otherwise a failure tip is shown.
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(OrderComplete.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });

    }

    /**
     * 各价格输入框
     */
    private void obtainFee() {
        mHandleMoney = TextUtils.isEmpty(mclmoney.getText().toString()) ? "0" : mclmoney.getText().toString();//材料费
        mPersonMoney = TextUtils.isEmpty(rgmoney.getText().toString()) ? "0" : rgmoney.getText().toString();//工时费
        mOtherMoney = !TextUtils.isEmpty(orthermoney.getText().toString()) ? orthermoney.getText().toString() : "0";//其他费
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the content's current length, e.g. "abc" shows 3.
        mTvCount.setText(String.valueOf(s.length()));
    }
    /**
     * 完成订单异步回调
     */
    Handler service_completeWorkOrder_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("提交订单失败");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("提交订单失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("提交订单成功");
                    startActivity(new Intent(OrderComplete.this,OrderStatus.class));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 上传图片异步回调
     */
    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Any failed upload closes the dialog and stops the submission; the next submit
                // starts the ids over.
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error), 0);
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error), 0);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave mImgAndPatrolSave = (ImgIDAndPatrolSave) msg.obj;
                        // Each new id also replaces mUploadImageId, so that field holds the last
                        // id received.
                        mUploadImageId = mImgAndPatrolSave.getServiceImageId();
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId;
                        } else {
                            mImageIds += "," + mUploadImageId;
                        }
                        if (mImageIds.split(",").length == imagePathList.size()) {
                            // The fees are read again here, so changes made while the uploads ran
                            // are the ones sent.
                            obtainFee();
                            mServices.completeWorkOrder(mTel, mToken, mId, mSid, mContent,
                                    mHandleMoney, mPersonMoney, mOtherMoney,
                                    mImageIds, service_completeWorkOrder_hander);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
