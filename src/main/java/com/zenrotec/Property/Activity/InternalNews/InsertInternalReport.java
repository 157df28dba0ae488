/*
 * Runs the screen for writing an internal report, made of a text body, pictures from camera or
 * gallery and a chosen community, and sends it through InternalNews_Services. On start it loads
 * the permitted communities, makes the first one the default and builds the picker for switching.
 * Each picture is recompressed in place, shown as a thumbnail before the add button and queued in
 * mPathList. The add button is hidden once five thumbnails are shown. On confirm, the trimmed text
 * is captured; with no pictures it is sent at once, otherwise each picture is uploaded and
 * handler_UploadFile sends the report only after it has collected one id per queued path.
 */
package com.zenrotec.Property.Activity.InternalNews;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.CloseDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.Property.Utils.commonpopupwindow.PopupUtils;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InternalNews_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements TextWatcher only to keep the character counter in step with the report text; clicks
 * for the header, picture, confirm and community views all arrive at onClick, registered in
 * initEvent.
 */
public class InsertInternalReport extends DefaultBaseActivity implements TextWatcher{

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private EditText mEtInternalNews;
    private TextView mTvCount;
    private ImageButton mIBtnPic;
    private LinearLayout mLlInternalPictureList;
    private Button mBtnConfirm;
    private LinearLayout mLinearNoNet;
    private TextView mTvNoNet;
    /**
     * Id from the most recent successful upload; creationImg loads the server copy of this id when
     * it is given an empty path.
     */
    private String mUploadImageId;
    private InternalNews_Services mServices;
    /**
     * Trimmed text captured when confirm is pressed; the upload handler later sends this captured
     * value, so edits made while pictures are uploading are not included.
     */
    private String mCommitContent;
    /**
     * Comma-joined server ids collected for the current attempt, for example "a,b" after two
     * successful uploads; null or empty means none yet.
     */
    private String mImageIds;
    /**
     * Local paths of the thumbnails currently shown, in the order they were added; its size
     * decides both when all uploads are done and when the add button comes back.
     */
    private List<String> mPathList;
    private TextView mTvSelectCommunity;
    private RelativeLayout mReSelectCommunity;
    private TextView mTvSelf;
    private TextView mTvTel;
    /**
     * Community sent with the report: the first loaded community by default, then whatever the
     * picker selects; it stays null if the list is never loaded or comes back empty.
     */
    private String mCommunityId;
    private List<FeeQuery> mCommunityDatas;
    /**
     * Created only after a non-empty community list arrives, so it can still be null when the
     * community row is tapped.
     */
    private OptionsPickerView mPvOptions;

    /**
     * Shared by the camera and gallery requests; the request code is ignored and only the first
     * returned photo is processed.
     */
    GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int i, List<PhotoInfo> list) {
            if(list != null){
                if(!TextUtils.isEmpty(list.get(0).getPhotoPath())){
                    showImage(list.get(0).getPhotoPath());
                }
            }
        }

        @Override
        public void onHanlderFailure(int i, String s) {

        }
    };


    @Override
    public void initView() {

        setContentView(R.layout.module_activity_add_internal_report);
        mPathList = new ArrayList<>();
        mCommunityDatas = new ArrayList<>();
        mServices = new InternalNews_Services(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(getString(R.string.edit_internal_news));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mEtInternalNews = (EditText) findViewById(R.id.et_internal_news_content);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mIBtnPic = (ImageButton) findViewById(R.id.btn_internal_picture_add);
        mLlInternalPictureList = (LinearLayout) findViewById(R.id.ll_internal_picture_list);
        mBtnConfirm = (Button) findViewById(R.id.btn_internal_confirm);
        mLinearNoNet = (LinearLayout) findViewById(R.id.ll_no_net);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvSelectCommunity = findViewById(R.id.tv_community_name);
        mReSelectCommunity = findViewById(R.id.rl_select_community);
        mTvSelf = findViewById(R.id.tv_self);
        mTvTel = findViewById(R.id.tv_tel);
        mTvSelf.setText(mSname);
        mTvTel.setText(mTel);
        // Without a connection the community list is never requested, so the picker is never built
        // and mCommunityId stays null.
        if(iSInternetState){
            showLoading();
            mServices.getPermissionCommunity(mTel,mToken,mSid,handlerCommunity);
        }else{
            mLinearNoNet.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {

        mIBtnPic.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mReSelectCommunity.setOnClickListener(this);
        mEtInternalNews.addTextChangedListener(this);
        // The bottom popup opened by selectPic reports the user's choice here; both routes return
        // through mOnHanlderResultCallback.
        PopupUtils.setOnPictureListener(new PopupUtils.IPicture() {
            @Override
            public void takePhoto() {
                GalleryFinal.openCamera(1,mOnHanlderResultCallback);
            }

            @Override
            public void selectPic() {
                GalleryFinal.openGallerySingle(2,mOnHanlderResultCallback);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                // Confirmation is asked only when iSInternetState is set; otherwise the screen
                // closes at once. The system back key follows the same rule in onBackPressed but
                // with a different dialog.
                if(iSInternetState){
                    //弹出提示框
                    DialogUtils.secondConfirm(this, "确定要退出编辑？", new DialogUtils.IDialogListener() {
                        @Override
                        public void confirm() {
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }else{
                    finish();
                }
                break;
            case R.id.btn_internal_confirm:
                // Text made only of whitespace trims to empty and is rejected below.
                mCommitContent = mEtInternalNews.getText().toString().trim();
                if(isNetworkAvailable(this)){
                    if(TextUtils.isEmpty(mCommitContent)){
                        showTip("输入内容不能为空",1000);
                    }else{
                        showLoading();
                        // Ids of an earlier attempt are dropped. With no pictures, the content is
                        // sent directly without ids; with pictures, sending waits for the uploads.
                        mImageIds = null;
                        if(mPathList.size() > 0){
                            // One upload is started per non-empty path; each reply reaches
                            // handler_UploadFile, which sends the report once its id count matches
                            // the path count.
                            for(String path : mPathList){
                                if(!TextUtils.isEmpty(path)){
                                    mServices.UploadFile(mTel,mToken,path,null,handler_UploadFile);
                                }
                            }
                        }else{
                            //直接提交内容
                            mServices.addInternalNews(mTel,mToken,mSname,mTel,mCommitContent,mCommunityId,mSid,mImageIds,add_internalNews_handler);
                        }
                    }
                }else{
                    showTip(getString(R.string.network));
                }
                break;
            case R.id.btn_internal_picture_add:
                // When isHasPermission reports false, a dialog explains the need, its confirm
                // button starts the runtime request and its cancel listener does nothing.
                if(isHasPermission(this,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)){
                    selectPic(v);
                }else{
                    new AletDialog(this, "提示", "上传图片需要相机与文件访问权限，请给予相机与文件访问权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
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
                break;
            case R.id.rl_select_community:
                //小区列表未加载时选择器尚未创建
                if(mPvOptions != null){
                    mPvOptions.show();
                }
                break;
            default:
                break;
        }
    }
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        // Only the first column is used: options1 indexes mCommunityDatas as it stands when the
        // selection is delivered, giving both the id to send and the label to show.
        mPvOptions = new OptionsPickerBuilder(InsertInternalReport.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mCommunityId = mCommunityDatas.get(options1).Id;
                mTvSelectCommunity.setText(mCommunityDatas.get(options1).Name);
            }
        })
                .setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
                    @Override
                    public void customLayout(View v) {

                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        final TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        tvTitle.setText("选择小区");
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData hands the current wheel position to the select
                                // listener above, which updates mCommunityId and the label before
                                // the picker closes.
                                mPvOptions.returnData();
                                mPvOptions.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mPvOptions.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        // The picker is bound to the same list object that handlerCommunity refills, with a single
        // column.
        mPvOptions.setPicker(mCommunityDatas);
    }
    /**
     * 请求权限
     */
    private void requestPermission() {


        XXPermissions.with(InsertInternalReport.this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {

                        selectPic(mIBtnPic);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if(quick){
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(InsertInternalReport.this);
                        }else{
                            // After an ordinary denial only a tip is shown; tapping the add button
                            // again repeats the explanation and the request.
                            showTip("获取权限失败");
                        }
                    }
                });
    }
    private void selectPic(View view){
        PopupUtils.bottomSelectPic(this,view);
    }
    private void crenteCencalDialog(){
        // Confirming finishes the activity; dismissing leaves the draft and the chosen pictures as
        // they are.
        new CloseDialog(this,"您确定要退出添加吗？").setDialogCallback(new CloseDialog.Dialogcallback() {
            @Override
            public void dialogdo() {
                finish();
            }

            @Override
            public void dialogDismiss() {


            }
        });
    }
    @Override
    public void onBackPressed() {
        if(iSInternetState){
            // Uses CloseDialog, unlike the header back button, which uses
            // DialogUtils.secondConfirm; both finish the activity on confirm.
            crenteCencalDialog();
        }else{
            finish();
        }
    }
    /**
     * 添加图片条目
     * @param imagePath
     */
    public void creationImg(final String imagePath){


        //条目
        final ImageView imageView = new ImageView(this);

        // Center crop fills the slot, sized like the add button below, by cutting the edges rather
        // than stretching the picture.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //插入到添加按钮之前
        mLlInternalPictureList.addView(imageView, mLlInternalPictureList.getChildCount() - 1);

        //条目大小
        LinearLayout.LayoutParams imageViewParam = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        // The view was added first, so getLayoutParams returns the LinearLayout.LayoutParams this
        // cast needs; only the right margin changes, spacing this thumbnail from the next one.
        imageViewParam.setMargins(imageViewParam.leftMargin,
                imageViewParam.topMargin,
                Utility.dip2px(this, getResources().getDimension(R.dimen.dimen_2dp)),
                imageViewParam.bottomMargin);

        //设置添加按钮和条目的大小一样
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIBtnPic.getLayoutParams();

        imageViewParam.width = layoutParams.width;
        imageViewParam.height = layoutParams.height;

        imageView.setLayoutParams(imageViewParam);

        //加载图片
        if(TextUtils.isEmpty(imagePath)){
            // An empty path falls back to the server copy of the last uploaded id; showImage
            // always passes a file path, so thumbnails made on this screen take the file branch.
            Glide.with(this).load(mServices.GetImageUrl(mUploadImageId)).into(imageView);
        }else{
            Glide.with(this).load("file://" + imagePath).into(imageView);
        }
        //判断按钮是否显示
        if(mLlInternalPictureList.getChildCount() == 6){

            // Six children means five thumbnails plus the add button: adding the fifth picture
            // raises the count from 5 to 6 and hides the button.
            mIBtnPic.setVisibility(View.GONE);
        }

        for(int i = 0; i < mLlInternalPictureList.getChildCount(); i++){

            // The cast holds for every child, because the add button is an ImageButton and so also
            // an ImageView.
            ImageView childAt = (ImageView) mLlInternalPictureList.getChildAt(i);

            //只给新条目设置，避免覆盖其他条目对应的图片路径
            if(childAt == imageView){

                // The listener captures imagePath, so a long press removes the first matching
                // entry from mPathList together with this view, reading the view's index at press
                // time because earlier removals shift later thumbnails.
                childAt.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        //获得当前位置
                        int index = mLlInternalPictureList.indexOfChild(v);

                        //移除条目
                        mPathList.remove(imagePath);
                        mLlInternalPictureList.removeViewAt(index);
                        showTip("已删除");
                        // The add button returns once fewer than five paths remain; removing one
                        // of five leaves 4 and shows it again, in line with the six-child limit
                        // above.
                        if (mPathList.size() < 5 && mIBtnPic.getVisibility() != View.VISIBLE) {
                            mIBtnPic.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                });
            }
        }

    }
    /**
     * 压缩并展示照片
     *
     * @param photoPath
     */
    private void showImage(String photoPath) {
        // The file at photoPath is overwritten: CompressHelper decodes and shrinks it to a bitmap,
        // which is then written back to the same file as JPEG at quality 20.
        File oldFile = new File(photoPath);
        Bitmap bitmap = CompressHelper.getDefault(this).compressToBitmap(oldFile);
        try {
            FileOutputStream out = new FileOutputStream(oldFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG,20 , out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thumbnail and the queued entry use the same absolute path, which the long-press
        // removal relies on to find the entry.
        creationImg(oldFile.getAbsolutePath());
        if(mPathList != null){
            mPathList.add(oldFile.getAbsolutePath());
        }
    }

    Handler add_internalNews_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is closed for every reply, which also ends the indicator left open by
            // successful uploads.
            closeLoading();
            int what = msg.what;
            switch (what) {
                case BaseServices.DATA_SUCCESS:
                    // finish is called before showTip, so the tip is shown from an activity that
                    // is already finishing.
                    finish();
                    showTip(getString(R.string.internal_news_succeed));
                    break;
                // Both failure kinds show the same network message and keep the draft, so confirm
                // can be pressed again.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("添加失败,请检查您的网络");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("添加失败,请检查您的网络");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler handlerCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    //获取成功
                    if (msg.obj != null) {
                        // Refilled in place rather than replaced, so the picker and its select
                        // listener, which read this same list object, see the new rows.
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        if (!mCommunityDatas.isEmpty()) {
                            // The first community becomes the default, so a report can be sent
                            // without ever opening the picker.
                            mCommunityId = mCommunityDatas.get(0).Id;
                            mTvSelectCommunity.setText(mCommunityDatas.get(0).Name);
                            // Building the picker only here is why mPvOptions is null until the
                            // data arrives; an empty list leaves no picker at all.
                            initCustomOptionPicker();
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // For this reply msg.obj is shown as the message text.
                    showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(InsertInternalReport.this.getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 上传图片
     */
    Handler handler_UploadFile = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 2000 means the upload succeeded. 2001 and 1001 show an error, close loading and
                // never submit.
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // A successful upload keeps the loading indicator open;
                        // add_internalNews_handler closes it when the report reply arrives.
                        mUploadImageId = ((ImgIDAndPatrolSave) msg.obj).getServiceImageId();
                        // Ids are joined in the order success replies are handled: three uploads
                        // give "a", then "a,b", then "a,b,c".
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId;
                        } else {
                            mImageIds = mImageIds + "," + mUploadImageId;
                        }
                        //判断是否上传成功，然后提交内容
                        if(mImageIds.split(",").length == mPathList.size()){
                            mServices.addInternalNews(mTel,mToken,mSname,mTel,mCommitContent,mCommunityId,mSid,mImageIds,add_internalNews_handler);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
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
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Counts every character of the raw text, including the spaces that confirm later trims;
        // "ab " shows 3.
        mTvCount.setText(String.valueOf(s.toString().length()));
    }
}
