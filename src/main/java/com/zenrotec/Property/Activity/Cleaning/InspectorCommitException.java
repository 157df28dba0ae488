/*
 * Lets an inspector record an exception for a cleaning task: a required text description plus one
 * or more photos taken with the camera. Each photo is compressed in place, shown as a thumbnail in
 * a row and tracked by path. Commit uploads the photos one after another through CleaningServices,
 * joins the returned image ids and then submits the text, task id and ids. Upload progress and the
 * collected ids live in activity fields shared by the click handler and the two response handlers,
 * so the upload chain must start from a reset index.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.Activity.eventbus.MessageEventChecking;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 清洁管理 - 工作巡视 - 添加异常 - 详情
 */

public class InspectorCommitException extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    private ImageButton mIBtnBack;
    private TextView mTvCommitException;
    private ImageButton mIBtnAddPic;
    private TextView mTvCount;
    private EditText mEtContent;
    private LinearLayout mLPicLists;

    private CleaningServices mServices;
    /**
     * Holds paths in the same order as the thumbnail views in mLPicLists, because the long-click
     * handler removes entries by view position.
     */
    private List<String> mImagePathList;/*上传图片集合*/

    /**
     * taskID1 is kept separately because only a TaskID1 launch sends the back button to
     * InspectSucceed; taskID is the id sent with the exception.
     */
    private String taskID1,taskID;

    /**
     * Receives the camera result; 101 matches the request code passed to GalleryFinal.openCamera
     * in setOnClick, and only the first returned photo is used.
     */
    GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (reqeustCode == 101) {
                if (resultList != null) {
                    String path = resultList.get(0).getPhotoPath();
                    if (!TextUtils.isEmpty(path)) {
                        showImage(path);
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showTip(errorMsg);
        }
    };

    private PopupWindow mPopupWindow;
    private String content;
    /**
     * Comma-joined server image ids gathered during one commit, for example "a,b,c" after three
     * uploads.
     */
    private String mImageIds;
    /**
     * Count of upload responses handled in the current commit; also the index of the next path to
     * upload.
     */
    private int mExceptionImageIndex = 0;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inspector_add_exception_details2);
        // The task id comes from the first non-empty extra. For example, TaskID1 empty and TaskID2
        // "7" gives taskID "7"; if all three are empty, taskID takes TaskID3's value.
        taskID1 = getIntent().getStringExtra("TaskID1");
        String taskID2 = getIntent().getStringExtra("TaskID2");
        String taskID3 = getIntent().getStringExtra("TaskID3");
        if(!TextUtils.isEmpty(taskID1)){
            taskID = taskID1;
        }else if(!TextUtils.isEmpty(taskID2)){
            taskID = taskID2;
        }else {
            taskID = taskID3;
        }
        mImagePathList = new ArrayList<>();
        mServices = new CleaningServices(this);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);

        TextView titleTV = (TextView) findViewById(R.id.header_title);
        titleTV.setText("添加异常");

        mEtContent = (EditText) findViewById(R.id.et_exception_info);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mTvCommitException = (TextView) findViewById(R.id.tv_commit_exception);
        mLPicLists = (LinearLayout) findViewById(R.id.ll_internal_picture_list);
        mIBtnAddPic = (ImageButton) findViewById(R.id.ibtn_internal_picture_add);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvCommitException.setOnClickListener(this);
        mIBtnAddPic.setOnClickListener(this);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the live character count of the description, including whitespace that
                // commit later trims.
                mTvCount.setText(String.valueOf(editable.toString().length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_back) {
            // Only a TaskID1 launch opens InspectSucceed on back; the other launches just close
            // this screen.
            if(!TextUtils.isEmpty(taskID1)){
                startActivity(new Intent(InspectorCommitException.this,InspectSucceed.class).putExtra("TaskID",taskID1));
            }
            finish();
        } else if (v.getId() == R.id.ibtn_internal_picture_add) {
            // The photo menu opens only when camera and both storage permissions are granted;
            // otherwise a dialog explains why and lets the user request them.
            if(isHasPermission(this,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)){
                showPopupWindow(v);
            }else {
                //权限弹框
                AletDialog mAlerDialog = new AletDialog(this,"提示","上传图片需要相机与文件访问权限，请给予相机与文件访问权限","取消","确定",new AletDialog.OnAlertDialogListener() {
                    @Override
                    public void Confirm() {
                        requestPermission();
                    }
                }, new AletDialog.OnAlertDialogListener() {
                    @Override
                    public void Confirm() {
                    }
                });
                mAlerDialog.show();
            }
        } else if (v.getId() == R.id.tv_commit_exception) {
            content = mEtContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showTip("输入内容不能为空");
                return;
            }

            if (mImagePathList.isEmpty()) {
                showTip("请添加异常图片");
                return;
            }

            showLoading();
            // Resets the chain state so a retry after a failed commit starts again from the first
            // photo with no leftover ids.
            mExceptionImageIndex = 0;
            mImageIds = null;
            String filePath = mImagePathList.get(0);
            // Starts the sequential upload with the first path; handler_UploadFile sends each
            // later path after the previous one succeeds.
            mServices.UploadFile(mTel, mToken, filePath, null, handler_UploadFile);
        }
    }
    /**
     * 请求权限
     **/
    private void requestPermission() {

        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Opens the menu anchored to the add button as soon as any result is
                        // granted, without checking the all flag.
                        showPopupWindow(mIBtnAddPic);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // When the user has permanently denied a permission, the system prompt
                        // cannot reappear, so the app settings page is opened instead.
                        if (never) {
                            XXPermissions.gotoPermissionSettings(InspectorCommitException.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    Handler handler_UploadFile = new Handler() {

        public void handleMessage(Message msg) {
            // The index is advanced for every message, before the result is checked, so after a
            // success it already points at the next path.
            mExceptionImageIndex++;
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        ImgIDAndPatrolSave result = (ImgIDAndPatrolSave) msg.obj;
                        String id = result.getServiceImageId();
                        // The first id is stored as it is and later ids are appended after a
                        // comma, so the list has no leading separator.
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = id;
                        } else {
                            mImageIds += "," + id;
                        }

                        // The chain ends once responses equal the number of paths. With three
                        // paths the third success makes the index 3 and the exception is
                        // submitted; after the first success the index is 1 and path 1 is uploaded
                        // next.
                        if (mExceptionImageIndex == mImagePathList.size()) {
                            mServices.setCommitExceptionMessage(mTel, mToken, taskID, mSid, content, mImageIds, handlerCommitExceptionMessage);
                        } else {
                            File file1 = null;
                            String filePath = mImagePathList.get(mExceptionImageIndex);
                            mServices.UploadFile(mTel, mToken, filePath, file1, handler_UploadFile);
                        }
                    } else {
                        // A success message with no result ends the chain silently: the loading
                        // view closes and nothing is submitted.
                        closeLoading();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // Any upload failure stops the chain; ids already collected are discarded when
                    // commit is pressed again.
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler handlerCommitExceptionMessage = new Handler() {

        public void handleMessage(Message msg) {
            // Loading is closed for every outcome, because this handler ends the whole commit
            // sequence.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("异常提交成功");
                    // Sticky posting lets a subscriber that registers later still receive the
                    // "have_exception" event.
                    EventBus.getDefault().postSticky(new MessageEventChecking("have_exception"));
                    sendBroadcast(new Intent().setAction("com.zenrotec.my.test.broadcast222"));
                    // The screen closes only on success; on failure the text and photos stay so
                    // the user can resubmit.
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("异常提交失败，请重新提交");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
        }
    };

    private void showPopupWindow(View view) {
        // Avoids stacking a second menu if the add button is tapped while one is already visible.
        if (mPopupWindow != null && mPopupWindow.isShowing()) return;
        View content = LayoutInflater.from(this).inflate(R.layout.bottom_popupwindow, null);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(content);

        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        // 设置弹出窗体可点击
        mPopupWindow.setTouchable(true);
        // With focus off and outside touch on, tapping outside the window closes the menu;
        // onDismiss then restores the window's full brightness.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        // 必须要给调用setOutsideTouchable来设置back键和其他地方有效
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(this);
        setOnClick(content);
        // Dims the activity while the menu is shown; onDismiss sets the alpha back to 1.0.
        setBackgroundAlpha(0.5f);

    }

    private void setOnClick(View contentView) {
        TextView tv_takePhoto, tv_fromGallery, tv_cancel;
        tv_takePhoto = (TextView) contentView.findViewById(R.id.tv_takePhoto);
        tv_fromGallery = (TextView) contentView.findViewById(R.id.tv_fromGallery);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        // Hides the divider and the gallery option, so a photo can only come from the camera.
        contentView.findViewById(R.id.view).setVisibility(View.GONE);
        tv_fromGallery.setVisibility(View.GONE);
        tv_takePhoto.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        tv_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is dismissed right after launching the camera, which also restores the
                // background through onDismiss.
                GalleryFinal.openCamera(101, mOnHanlderResultCallback);
                mPopupWindow.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Changes the alpha of the activity's own window, from 0.0 for fully transparent to 1.0 for
     * opaque, with dimming enabled for the area behind it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }

    /**
     * 压缩图片
     *
     * @param filePath 图片路径
     */
    private void showImage(String filePath) {
        // Compresses the photo with CompressHelper, then writes it back over the same file as a
        // JPEG at quality 20, so the uploaded file is the smaller version.
        File file = new File(filePath);
        Bitmap bm = CompressHelper.getDefault(this).compressToBitmap(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) return;
        }

        // The thumbnail is added before the path so that the view and list positions stay aligned.
        creationImg(file.getAbsolutePath());
        if(mImagePathList!=null){
            mImagePathList.add(file.getAbsolutePath());
        }
    }

    /**
     * 动态添加图片
     *
     * @param imagePath
     *            图片路径
     */
    public void creationImg(String imagePath){

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//显示图片的ImageView
        // Inserts before the last child, keeping the last child of the row at the end after each
        // new thumbnail.
        mLPicLists.addView(imageView,mLPicLists.getChildCount()-1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Only the right margin changes, giving a 2dp gap between thumbnails; the other margins
        // keep their existing values.
        params.setMargins(params.leftMargin,params.topMargin, Utility.dip2px(this, getResources().getDimension(R.dimen.dimen_2dp)),params.bottomMargin);

        // Thumbnails copy the add button's width and height so every cell in the row is the same
        // size.
        LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) mIBtnAddPic.getLayoutParams();
        params.width = temp.width;
        params.height = temp.height;
        imageView.setLayoutParams(params);

        // 加载文件
        if(TextUtils.isEmpty(imagePath)){
            Glide.with(this).load(mServices.GetImageUrl(imagePath)).into(imageView);
        }else{
            Glide.with(this).load("file://" + imagePath).into(imageView);
        }
        // When the row reaches four children, the add button is hidden and no more photos can be
        // added.
        if(mLPicLists.getChildCount()==4){
            mIBtnAddPic.setVisibility(View.GONE);
        }
        // Listeners are attached again to every thumbnail after each insertion; each one looks up
        // its position when pressed, so it stays correct after earlier removals shift the views.
        for (int temp1 = 0 ; temp1 < mLPicLists.getChildCount() ; temp1++){
            ImageView  temp2= (ImageView) mLPicLists.getChildAt(temp1);
            if(temp2!=mIBtnAddPic){
                temp2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The view's current position is used as the index into the path list;
                        // removing path 1 of three shifts the remaining two paths and views to
                        // positions 0 and 1 together.
                        int temp3 = mLPicLists.indexOfChild(v);
                        // 图片视图与路径集合顺序一致，按位置删除对应路径
                        if (temp3 >= 0 && temp3 < mImagePathList.size()) {
                            mImagePathList.remove(temp3);
                        }
                        mLPicLists.removeViewAt(temp3);
                        // Removing any photo below the limit shows the add button again; the
                        // button stays a child while hidden, so the row count above comes back
                        // below four.
                        if(mImagePathList.size()<4){
                            if(mIBtnAddPic.getVisibility()!=View.VISIBLE){
                                mIBtnAddPic.setVisibility(View.VISIBLE);
                            }
                        }
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            }
        }
    }
}
