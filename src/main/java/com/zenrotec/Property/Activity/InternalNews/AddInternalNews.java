/*
 * Lets a user compose an internal notice: a text body, a community picked from a spinner filled by
 * a server call, and up to five photos taken or picked through GalleryFinal. Adding a photo first
 * checks storage and camera permissions, then opens a context menu, compresses the chosen file in
 * place and adds a thumbnail before the add button. On confirm, each stored photo path is uploaded
 * separately and the returned server ids are joined with commas in mImageIds. Once the number of
 * ids equals the number of stored paths, the notice is submitted and its result handler returns to
 * the InternalNews screen.
 */
package com.zenrotec.Property.Activity.InternalNews;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.CloseDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.business.Services.InternalNews_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddInternalNews extends DefaultBaseActivity {
    private InternalNews_Services services;
    private Fee_Services fee_services;

    private TextView header_title;
    private ImageButton header_back;

    private EditText mEtInternalNews;
    private ImageButton mBtInternalPictureAdd;
    private LinearLayout mLlInternalPictureList;
    private Button mBtinternalconfirm;

    private Spinner mCommunity;
    private List<FeeQuery> mCommunityDatas;
    private ArrayAdapter<FeeQuery> mAdapterCommunity;

    private String Tag = AddInternalNews.class.getSimpleName();
    /**
     * Set only by the spinner's selection listener, so it stays null until the community list has
     * loaded and an item has been selected.
     */
    private String mCommunityId;
    /**
     * Comma-joined server image ids collected by handler_UploadFile; reset to null on each confirm
     * so a retry starts from an empty list.
     */
    private String mImageIds;
    /**
     * Id of the most recent successful upload; creationImg also reads it when it is given an empty
     * path.
     */
    private String mUploadImageId;
    /**
     * Kept in a field because the notice body is read on confirm but may be submitted later from
     * handler_UploadFile, after the last upload returns.
     */
    private String content;

    // 内部通知图片临时存放路径
    private File mFileCacheDirectory;
    // 内部通知图片文件名称
    private static final String IMAGE_FILE_NAME = "InternalImage.jpg";
    // 照片调整临时文件
    private static final String IMAGE_TEMP_FILE_NAME = "RCITemplate.jpg";
    // 拍摄图片临时路径
    private Uri mImageUri;
    // 模版图片临时路径
    private Uri mTemplateImageUri;
    /**
     * Both permissions must be granted before the photo menu opens; requestPermission asks only
     * for those not yet granted.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private List<String> permissionsList = new ArrayList<>();
    /**
     * Local paths of the attached photos in the order they were added; its size is the target
     * count that triggers submission once uploads finish.
     */
    private List<String> imagePathList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_add_internal_notification);
        services = new InternalNews_Services(this);
        fee_services = new Fee_Services(this);
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getString(R.string.edit_internal_news));
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);
        mEtInternalNews = (EditText) findViewById(R.id.et_internal_news_content);
        mBtInternalPictureAdd = (ImageButton) findViewById(R.id.btn_internal_picture_add);
        mLlInternalPictureList = (LinearLayout) findViewById(R.id.ll_internal_picture_list);
        mBtinternalconfirm = (Button) findViewById(R.id.btn_internal_confirm);
        initCommunity();
        // Loads the communities this user may post to; handlerCommunity fills the spinner when the
        // reply arrives.
        fee_services.getPermissionCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, handlerCommunity);
    }

    @Override
    public void initEvent() {
        header_back.setOnClickListener(this);
        mBtinternalconfirm.setOnClickListener(this);
        mBtInternalPictureAdd.setOnClickListener(this);
        // Registered here as well as in imageAdd, so a long press on the add button also opens the
        // photo menu without going through the permission check.
        registerForContextMenu(mBtInternalPictureAdd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: //返回
                crenteCencalDialog();
                break;
            case R.id.btn_internal_picture_add: //添加图片
                requestPermission();
                break;
            case R.id.btn_internal_confirm: //确认添加通知

                // 内容
                content = mEtInternalNews.getText().toString().trim();
                // The network check comes before the empty-content check, so an empty body with no
                // network shows only the network tip.
                if (isNetworkAvailable(this)) {

                    if (TextUtils.isEmpty(content)) {
                        showTip("输入内容不能为空", 1000);
                    } else {
                        // This dialog is closed in add_internalNews_handler, whatever the result
                        // code, or in handler_UploadFile when an upload fails.
                        showProgressDialog();
                        // Without this reset, ids from an earlier failed attempt would be counted
                        // again and the notice could be submitted before all new uploads finish.
                        mImageIds = null;
                        if (imagePathList.size() > 0) {
                            for (String img : imagePathList) {
                                if (!TextUtils.isEmpty(img)) {
                                    services.UploadFile(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), img, null, handler_UploadFile);
                                }
                            }
                        } else {
                            // With no images, the notice is submitted at once with no image ids.
                            services.addInternalNews(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Name, UserInformation.getUserInfo().Tel, content, mCommunityId, UserInformation.getUserInfo().Id, mImageIds, add_internalNews_handler);
                        }
                    }
                } else {
                    showTip(getString(R.string.network), 0);
                }
                break;
        }
    }

    private void imageAdd() {
        //注册上下文菜单
        registerForContextMenu(mBtInternalPictureAdd);
        // Opens the same menu that onCreateContextMenu builds, so a tap behaves like a long press
        // once permissions are granted.
        openContextMenu(mBtInternalPictureAdd);
    }

    /**
     * 长按创建弹出菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("请选择照片").setHeaderIcon(R.mipmap.camera1);
        // Ids 101 (pick) and 102 (capture) are the values matched in onContextItemSelected.
        menu.add(0, 101, 1, R.string.action_pick);
        menu.add(0, 102, 2, R.string.action_capture);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isOpen = false;
        //设置
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                // 是否打开相机
                .setEnableCamera(true)
                // 是否打开编辑
                .setEnableEdit(false)
                // 是否打开裁剪
                .setEnableCrop(false)
                // 是否打开旋转
                .setEnableRotate(false)
                // 是否裁剪为正方形
                .setCropSquare(false)
                // 是否打开预览
                .setEnablePreview(true)
                .build();
        // 首先，判断存储卡是否存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 存放照片的文件夹
            mFileCacheDirectory = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath(), getPackageName());
            // mkdir creates only the last folder; this works because its parent is the external
            // storage root, which exists whenever the state is MEDIA_MOUNTED.
            if (!mFileCacheDirectory.exists()) {
                mFileCacheDirectory.mkdir();
            }
            // 存放拍摄图片的文件
            mImageUri = Uri.fromFile(new File(mFileCacheDirectory.getPath(), IMAGE_FILE_NAME));

            mTemplateImageUri = Uri.fromFile(new File(mFileCacheDirectory.getPath(), IMAGE_TEMP_FILE_NAME));

            switch (item.getItemId()) {
                case 101://选择照片
                    // Both menu choices pass request code 101 to GalleryFinal; the shared callback
                    // ignores the code, so picked and captured photos are handled the same way.
                    GalleryFinal.openGallerySingle(101, functionConfig, mOnHanlderResultCallback);

                    break;
                case 102://拍摄照片
                    GalleryFinal.openCamera(101, functionConfig, mOnHanlderResultCallback);

                    break;
            }
            // The return value from the base class is passed back as is; the gallery or camera has
            // already been launched by this point.
            isOpen = super.onContextItemSelected(item);
        } else {
            isOpen = false;
            Toast.makeText(getApplicationContext(), R.string.not_find_phone_sd, Toast.LENGTH_LONG).show();
        }
        return isOpen;
    }

    //加载图片
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only the first result is used, which matches openGallerySingle and openCamera
            // returning a single photo.
            if (resultList != null && !TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                showImage(resultList.get(0).getPhotoPath());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(AddInternalNews.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


    private void crenteCencalDialog() {
        // The confirm callback leaves by opening InternalNews and finishing this screen; the
        // dismiss callback does nothing, so cancelling keeps the user's draft.
        CloseDialog dialog = new CloseDialog(this, "您确定要退出添加吗？");
        dialog.setDialogCallback(new CloseDialog.Dialogcallback() {
            @Override
            public void dialogdo() {
                try {
                    gotoActivityAndFinish(InternalNews.class.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dialogDismiss() {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back is routed through the same confirmation as the header back button, so the draft is
        // not dropped without asking.
        crenteCencalDialog();
    }


    //选择小区
    private void initCommunity() {
        mCommunity = (Spinner) findViewById(R.id.select_community);
        mCommunityDatas = new ArrayList<>();
        // The adapter is backed by mCommunityDatas, so handlerCommunity refreshes the spinner by
        // changing that list in place and calling notifyDataSetChanged.
        mAdapterCommunity = new ArrayAdapter<FeeQuery>(this, R.layout.dropdown_check_item, mCommunityDatas);
        mAdapterCommunity.setDropDownViewResource(R.layout.dropdown_item);
        mCommunity.setAdapter(mAdapterCommunity);
        mCommunity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position indexes mCommunityDatas directly, which holds because the adapter shows
                // that same list.
                FeeQuery feequery = mCommunityDatas.get(position);
                mCommunityId = feequery.Id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }


    Handler add_internalNews_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed first, for every result code, so it is never left open
            // after the submit reply arrives.
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:

                    try {
                        // Navigation happens before the tip; if it throws, the exception is only
                        // printed and the success tip is not shown.
                        gotoActivityAndFinish(InternalNews.class.getName(), null);
                        showTip(getString(R.string.internal_news_succeed), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("上传失败,请检查您的网络", 0);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    Handler handlerCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The list is cleared and refilled rather than replaced, because the
                        // adapter keeps a reference to this list object.
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((Collection<FeeQuery>) msg.obj);
                        mAdapterCommunity.notifyDataSetChanged();
                    }
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
                case BaseServices.DATA_FAILURE:
                    // Assumes the service puts a message object in msg.obj on DATA_FAILURE;
                    // toString is called on it directly.
                    showTip(msg.obj.toString(), 0);
            }
            super.handleMessage(msg);
        }
    };


    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Each successful upload appends one id, for example paths [a.jpg, b.jpg]
                        // give "17" after the first reply, then "17,23" after the second.
                        ImgIDAndPatrolSave imgSave = (ImgIDAndPatrolSave) msg.obj;
                        mUploadImageId = imgSave.getServiceImageId();
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId;
                        } else {
                            mImageIds = mImageIds + "," + mUploadImageId;
                        }
                        // 所有图片上传完成后再提交通知
                        int count = mImageIds.split(",").length;
                        // In the example above, split gives 1 after the first reply, which does
                        // not match the size of 2, so nothing is sent; after the second reply 2
                        // equals 2 and the notice is submitted with "17,23".
                        if (count == imagePathList.size()) {
                            services.addInternalNews(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Name, UserInformation.getUserInfo().Tel, content, mCommunityId, UserInformation.getUserInfo().Id, mImageIds, add_internalNews_handler);
                        }
                    }

                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // Any failed upload closes the progress dialog and stops the submission path,
                    // because the id count can no longer reach the path count.
                    closeProgressDialog();
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //拍摄或选择图片
    public void creationImg(final String imagePath) {

        final ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 记录图片路径，长按删除时使用
        iv.setTag(imagePath);
        // Inserting at childCount - 1 keeps the add button as the last child, so new thumbnails
        // always appear before it; the tag holds the path that a long press later removes from
        // imagePathList.
        mLlInternalPictureList.addView(iv, mLlInternalPictureList.getChildCount() - 1);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv.getLayoutParams(); //取控件当前的布局参数

        linearParams.setMargins(linearParams.leftMargin, linearParams.topMargin, Utility.dip2px(this, getResources().getDimension(R.dimen.dimen_2dp)), linearParams.bottomMargin);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtInternalPictureAdd.getLayoutParams(); //取添加按钮当前的布局参数
        // Thumbnails copy the add button's width and height so every tile in the row is the same
        // size.
        linearParams.width = params.width;
        linearParams.height = params.height;
        iv.setLayoutParams(linearParams);

        if (TextUtils.isEmpty(imagePath)) {
            ImageLoader.getInstance().displayImage(services.GetImageUrl(mUploadImageId), iv, GSApplication.getInstance().imageOptions);
        } else {
            ImageLoader.getInstance().displayImage("file://" + imagePath, iv, GSApplication.getInstance().imageOptions);
        }

        // Six children means five thumbnails plus the add button, so the button is hidden at the
        // five-photo limit.
        if (mLlInternalPictureList.getChildCount() == 6) {
            mBtInternalPictureAdd.setVisibility(View.GONE);
        }
        // Every thumbnail gets its listener again on each add; the add button is skipped by
        // reference so a long press on it still opens the context menu.
        for (int i = 0; i < mLlInternalPictureList.getChildCount(); i++) {
            final ImageView itemView = (ImageView) mLlInternalPictureList.getChildAt(i);
            if (itemView != mBtInternalPictureAdd) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The index is looked up at press time, not stored, because earlier
                        // removals shift the positions of the remaining children.
                        int index = mLlInternalPictureList.indexOfChild(v);
                        imagePathList.remove((String) v.getTag());
                        mLlInternalPictureList.removeViewAt(index);
                        showTip("已删除", 0);
                        // The add button comes back once fewer than five paths remain, which
                        // undoes the hide done at six children.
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
     * 根据路径压缩并显示图片
     *
     * @param path 图片路径
     */
    private void showImage(String path) {
        // The selected or captured file is overwritten with its compressed version, so the path
        // stored below points to the smaller file that will be uploaded.
        File file = new File(path);
        //压缩图片
        Bitmap bitmap = CompressHelper.getDefault(this).compressToBitmap(file);

        try {
            FileOutputStream fileOutStream = new FileOutputStream(file);
            // JPEG quality 80 is applied on top of CompressHelper's own scaling before the bytes
            // are written back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutStream);
            fileOutStream.flush();
            fileOutStream.close();
            Log.e("demouser333222", "图片大小==" + new File(path).length() / 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thumbnail is created before the path is added to the list, so the list and the
        // visible tiles stay in the same order.
        creationImg(file.getAbsolutePath());

        if (imagePathList != null) {
            imagePathList.add(file.getAbsolutePath());
        }
    }

    private void requestPermission() {
        //获得权限列表
        permissionsList.clear();
        // Before Android 6.0, permissions are granted at install time, so the menu opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int p = ContextCompat.checkSelfPermission(this, permission);
                if (p != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            if (permissionsList.size() == 0) {
                imageAdd();
            } else {
                String[] permission = permissionsList.toArray(new String[permissionsList.size()]);
                // Request code 123 is the value onRequestPermissionsResult checks before it
                // handles the reply.
                ActivityCompat.requestPermissions(this, permission, 123);
            }
        } else {
            imageAdd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int okcount = 0;
        int deniedCount = 0;
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                Log.e(Tag, permissions[i] + "权限是否开启" + grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // For a denied permission, false here means the user chose not to be asked
                    // again, which is counted; true means a plain denial, which triggers another
                    // request straight away.
                    boolean remind = shouldShowRequestPermissionRationale(permissions[i]);
                    Log.e(Tag, permissions[i] + "权限是否不再提醒" + remind);
                    if (!remind) {//选中不再提醒
                        deniedCount++;
                    } else {
                        requestPermission();
                    }
                } else {//权限被开启才执行
                    okcount++;
                }
            }
            // The menu opens only if every requested permission was granted in this reply; with
            // mixed results and no never-ask denials, nothing further happens here.
            if (okcount == permissions.length && deniedCount == 0) {//所有权限都已经被同意才执行
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_LONG).show();
                imageAdd();
            } else if (deniedCount > 0) {//点击了不再提醒的情况
                // At least one permission can no longer be requested from the app, so the user is
                // sent to the system settings instead.
                toSetOpenPermission("");
            }
        }
    }

    /**
     * 跳转设置界面开启权限
     */
    private void toSetOpenPermission(String title) {
        AletDialog dialog = new AletDialog(this, "权限申请", "请在系统设置中手动开启存储和相机权限", getString(R.string.cancel), getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {
            @Override
            public void Confirm() {
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens this app's details page in system settings, identified by a package: URI
                // built from getPackageName.
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
                // This screen is finished once settings opens, so the user comes back to the
                // previous screen rather than this form.
                finish();
            }
        });
        dialog.show();
    }
}
