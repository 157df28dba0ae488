/*
 * Lets a user write an exception note for a cleaning-inspection task, attach up to five photos and
 * submit it. Tapping the add button checks camera and storage permissions, then opens a context
 * menu that starts the GalleryFinal picker or camera. Each chosen photo is recompressed in place,
 * shown as a thumbnail in the photo row, and its path is kept in mImagePathList. On submit, each
 * path is uploaded separately and handler_UploadFile joins the returned ids with commas; once the
 * id count equals the path count it sends the commit. With no photos the commit is sent at once
 * with an empty id string, and a successful commit sends a broadcast and closes the screen.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe :保洁点巡检-添加异常
 */
public class InspectorCommitExceptionActivity extends DefaultBaseActivity {

    private TextView mTvtitle;//标题
    private ImageButton mIbtn_back;//返回键

    private EditText mEtContent;//异常内容
    private RelativeLayout mRlcommitException;

    private LinearLayout mLlInternalPictureList;//存放照片的list
    private ImageButton mBtInternalPictureAdd;  //添加照片按钮

    /**
     * Checked each time the add button is tapped, and only the ones not yet granted are requested.
     */
    private String[] permissions = new String[]{//敏感权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Holds the permissions found missing in the latest requestPermission call, and
     * onRequestPermissionsResult compares its grant count against this size.
     */
    private List<String> mPermissionsList;
    /**
     * Absolute paths of the recompressed photos in the order they were added; its size decides
     * when all uploads have answered, and long-press deletion removes entries by the thumbnail's
     * tag.
     */
    private List<String> mImagePathList;//照片list

    private Orders_Services mService;//上传图片
    private CleaningServices mServices;//保洁模块接口

    private static final String IMAGE_FILE_NAME = "InternalImage.jpg";
    /**
     * Folder named after the package under the external storage root, created on demand in
     * onContextItemSelected.
     */
    private File mFileCacheDirectory;
    private static final String IMAGE_TEMP_FILE_NAME = "RCITemplate.jpg";

    private String taskID;
    /**
     * Id from the most recent upload response; creationImg also reads it when given an empty path.
     */
    private String mUploadImageId;//图片id
    /**
     * Comma-joined ids gathered across upload responses; it is reset to null at the start of each
     * submit.
     */
    private String mImageIds;//图片id
    /**
     * Kept in a field because the upload handler sends it later, after all uploads have returned.
     */
    private String content;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inspector_add_exception_details);
        // When both extras are present TaskID2 wins, because it is assigned second; when neither
        // is present taskID stays null and only a log line is written.
        String taskID1 = getIntent().getStringExtra("TaskID1");
        String taskID2 = getIntent().getStringExtra("TaskID2");
        if (!TextUtils.isEmpty(taskID1)) {
            taskID = taskID1;
            Log.i("tag555", "taskID1===" + taskID);
        }
        if (!TextUtils.isEmpty(taskID2)) {
            taskID = taskID2;
            Log.i("tag555", "taskID2===" + taskID);
        }
        if (TextUtils.isEmpty(taskID1) && TextUtils.isEmpty(taskID2)) {
            Log.i("tag555", "这就尴尬了");
        }

        mImagePathList = new ArrayList<>();
        mPermissionsList = new ArrayList<>();
        mService = new Orders_Services(this);
        mServices = new CleaningServices(this);

        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        mIbtn_back.setVisibility(View.VISIBLE);
        mTvtitle = (TextView) findViewById(R.id.header_title);
        mTvtitle.setText("添加异常");

        mEtContent = (EditText) findViewById(R.id.et_add_exception_details_description);

        mRlcommitException = (RelativeLayout) findViewById(R.id.rl_add_exception_details_commit);
        mLlInternalPictureList = (LinearLayout) findViewById(R.id.ll_add_exception_details_photo);
        mBtInternalPictureAdd = (ImageButton) findViewById(R.id.ibtn_add_exception_details_photo);
    }

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
        mRlcommitException.setOnClickListener(this);
        mBtInternalPictureAdd.setOnClickListener(this);
        // Registering also makes a long press on the add button open the same photo menu directly.
        registerForContextMenu(mBtInternalPictureAdd);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_back) {//返回键
            finish();
        } else if (v.getId() == R.id.ibtn_add_exception_details_photo) {//添加照片
            requestPermission();//动态权限

        } else if (v.getId() == R.id.rl_add_exception_details_commit) {//提交
            content = mEtContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showTip("输入内容不能为空", 1000);
            } else {
                // Uploads all run at once and their answers can arrive in any order; the commit
                // waits in handler_UploadFile until every id has come back.
                if (mImagePathList.size() > 0) {//说明添加了图片
                    // Cleared so that ids from an earlier submit tap are not counted again.
                    mImageIds = null;
                    for (String img : mImagePathList) {
                        if (!TextUtils.isEmpty(img)) {
                            mService.UploadFile(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), img, null, handler_UploadFile);
                        }
                    }
                } else {//没有添加图片，图片id传空字符串
                    // With no photos the commit goes straight out with "" as the image id list.
                    mServices.setCommitExceptionMessage(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(),
                            taskID,
                            UserInformation.getUserInfo().Id,
                            content, "", handlerCommitExceptionMessage);
                }
            }
        }
    }

    /*上传图片*/
    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave uploadFile = (ImgIDAndPatrolSave) msg.obj;
                        mUploadImageId = uploadFile.getServiceImageId();//获取返回的图片id
                        Log.i("iiiiiiiiiiii", "mUploadImageId===" + mUploadImageId);
                        // Example with two photos: the first answer "a" gives mImageIds "a", and a
                        // count of 1 does not match 2; the second answer "b" gives "a,b", and
                        // splitting it gives 2, which matches, so the commit is sent.
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId;
                        } else {
                            mImageIds = mImageIds + "," + mUploadImageId;
                        }
                        // The count comes from splitting the joined string rather than from a
                        // separate counter.
                        String[] imageID = mImageIds.split(",");
                        int imageIDNumber = imageID.length;
                        if (imageIDNumber == mImagePathList.size()) {//上传的文件个数等于选择添加的文件个数，则执行接口
                            mServices.setCommitExceptionMessage(UserInformation.getUserInfo().Tel,
                                    gsApplication.getLabel(),
                                    taskID,
                                    UserInformation.getUserInfo().Id,
                                    content,
                                    mImageIds, handlerCommitExceptionMessage);
                        }
                    }
                    break;
                // A failed upload only shows a tip, so for this submit the count never matches and
                // no commit is sent.
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error), 0);//显示加载错误信息
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);//显示加载错误信息
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /*提交异常消息*/
    Handler handlerCommitExceptionMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the screen notifies any receiver registered for the action below,
                // then closes.
                case BaseServices.DATA_SUCCESS:
                    showTip("异常提交成功", 1000);
                    //发送提交成功的广播
                    Intent intent = new Intent();
                    intent.setAction("com.zenrotec.my.test.broadcast222");
                    sendBroadcast(intent);
                    Log.i("tag521", "222发送消息了吗？");
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("异常提交失败，请重新提交", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);//显示加载错误信息
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inserts a thumbnail just before the last child of the photo row, with the same size as the
     * add button and a small right margin. It then sets up long-press deletion on every thumbnail.
     */
    public void creationImg(final String imagePath) {//创建图片,加入到VIew中
        ImageView imageView = new ImageView(InspectorCommitExceptionActivity.this);//添加view
        imageView.setTag(imagePath);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Inserting at getChildCount() - 1 keeps the add button, the last child, at the end of the
        // row.
        this.mLlInternalPictureList.addView(imageView, this.mLlInternalPictureList.getChildCount() - 1);//资源文件

        // These params exist only because addView above gave the view default LinearLayout params,
        // so this read must come after the insert.
        android.widget.LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();    //取控件当前的布局参数

        linearParams.setMargins(linearParams.leftMargin, linearParams.topMargin, Utility.dip2px(this, getResources().getDimension(R.dimen.dimen_2dp)), linearParams.bottomMargin);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mBtInternalPictureAdd.getLayoutParams();

        linearParams.width = params.width;
        linearParams.height = params.height;

        imageView.setLayoutParams(linearParams);//必须要重新赋值，否则设置的属性无效

        if (TextUtils.isEmpty(imagePath)) {
            ImageLoader.getInstance().displayImage(mService.GetImageUrl(mUploadImageId), imageView, GSApplication.getInstance().imageOptions);//加载图片
        } else {
            ImageLoader.getInstance().displayImage("file://" + imagePath, imageView, GSApplication.getInstance().imageOptions);//加载图片
        }
        // Six children means five thumbnails plus the button, so the button is hidden once the
        // fifth photo is added.
        if (mLlInternalPictureList.getChildCount() == 6) {
            mBtInternalPictureAdd.setVisibility(View.GONE);
        }
        // Listeners are set again on every thumbnail at each call, so earlier thumbnails simply
        // get a new listener. The add button is an ImageButton, which is an ImageView, so the cast
        // holds, and it is skipped by the identity check.
        for (int i = 0; i < mLlInternalPictureList.getChildCount(); i++) {//循环遍历，添加监听
            ImageView itemView = (ImageView) mLlInternalPictureList.getChildAt(i);
            if (itemView != mBtInternalPictureAdd) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View vv) {
                        // The index is looked up at click time because earlier deletions shift the
                        // positions.
                        int index = mLlInternalPictureList.indexOfChild(vv);
                        // Removes the path by the tag set in creationImg, so the path list and the
                        // row stay in step; remove(Object) drops the first equal string.
                        mImagePathList.remove((String) vv.getTag());

                        mLlInternalPictureList.removeViewAt(index);
                        showTip("已删除", 0);

                        // Once fewer than five photos remain, the add button is shown again.
                        if (mImagePathList.size() < 5) {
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
     * Decodes a compressed bitmap from the file and writes it back over the same file as JPEG at
     * quality 50, so the picked file itself is replaced. Only after that does it add the thumbnail
     * and record the path.
     */
    private void showImage(String path) {//压缩图片后展示
        File file = new File(path);
        Bitmap bitmap = CompressHelper.getDefault(this).compressToBitmap(file);//压缩
        FileOutputStream fileOutStream = null;
        try {
            fileOutStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutStream);//压缩质量
            fileOutStream.flush();
            fileOutStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // If the write fails after the stream was opened, it returns and the photo is not
            // added; if the stream could not be created, it falls through and the file is still
            // added.
            if (fileOutStream != null) return;
        }
        //打印压缩后图片的大小
        File ff = new File(path);
        long fileSize = 0;
        fileSize = ff.length();
        // Logs the resulting size in KiB.
        Log.i("tag555", "tupianyasuo==" + fileSize / 1024);
        creationImg(file.getAbsolutePath());//创建图片
        if (mImagePathList != null) {//添加到图片集合
            mImagePathList.add(file.getAbsolutePath());
        }
    }

    /*弹出选择照片菜单*/
    private void imageAdd() {
        registerForContextMenu(this.mBtInternalPictureAdd);//添加照片、拍照片
        openContextMenu(this.mBtInternalPictureAdd);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("请选择照片").setHeaderIcon(R.mipmap.camera1);
        // Item ids 101 (pick) and 102 (capture) are matched in onContextItemSelected.
        menu.add(Menu.NONE, 101, 1, R.string.action_pick);
        menu.add(Menu.NONE, 102, 2, R.string.action_capture);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // The same request code goes to GalleryFinal for both actions, and the callback never
        // reads it.
        final int from = 101;
        // Single-photo picking with a camera entry in the picker, no editing, cropping or
        // rotation, and preview on.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)//裁剪
                .setEnableRotate(false)//旋转
                .setCropSquare(false)//正方形裁剪
                .setEnablePreview(true)//预览，使图片点击有反应
                .build();
        // Needs mounted external storage; otherwise a toast is shown, nothing is opened and false
        // is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFileCacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), this.getPackageName());
            if (!mFileCacheDirectory.exists()) {
                mFileCacheDirectory.mkdir();
            }
            Uri photoUri = Uri.fromFile(new File(mFileCacheDirectory.getPath(), IMAGE_FILE_NAME));
            Uri localUri = Uri.fromFile(new File(mFileCacheDirectory.getPath(), IMAGE_TEMP_FILE_NAME));
            switch (item.getItemId()) {
                case 101:
                    GalleryFinal.openGallerySingle(from, functionConfig, mOnHanlderResultCallback);
                    break;

                case 102:
                    GalleryFinal.openCamera(from, functionConfig, mOnHanlderResultCallback);
                    break;
            }
            result = super.onContextItemSelected(item);
        } else {
            Toast.makeText(getApplicationContext(), R.string.not_find_phone_sd, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only the first result is used, since the gallery is opened in single mode.
            if (resultList != null && !TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                showImage(resultList.get(0).getPhotoPath());//展示图片
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's error text is shown as is.
            Toast.makeText(InspectorCommitExceptionActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 动态权限
     */
    private void requestPermission() {
        // Cleared so the list holds only the permissions missing on this call.
        mPermissionsList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int status = ContextCompat.checkSelfPermission(this, permission);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    mPermissionsList.add(permission);
                }
            }

            if (mPermissionsList.size() == 0) {
                imageAdd();
            } else {//请求权限
                String[] permission = mPermissionsList.toArray(new String[mPermissionsList.size()]);
                // Request code 123 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(InspectorCommitExceptionActivity.this, permission, 123);
            }
        } else {
            // Below API 23 permissions are granted at install time, so the menu opens directly.
            imageAdd();
        }
    }

    /**
     * 动态权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int successCount = 0;
        int failCount = 0;
        // A denied permission whose rationale flag is false counts as a failure; if the flag is
        // true, requestPermission runs again at once. Example: both requested, camera granted and
        // storage denied with the flag false gives successCount 1 and failCount 1, so the settings
        // dialog appears.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        boolean isWarn = shouldShowRequestPermissionRationale(permissions[i]);
                        if (!isWarn) {
                            failCount++;
                        } else {
                            requestPermission();
                        }
                    } else {
                        successCount++;
                    }
                }
                // The menu opens only when every permission from the latest request was granted.
                if (successCount == mPermissionsList.size() && failCount == 0) {
                    Toast.makeText(InspectorCommitExceptionActivity.this, "权限获取成功", Toast.LENGTH_LONG).show();
                    imageAdd();
                } else if (failCount > 0) {
                    toSetOpenPermission("");
                }
            }
        }
    }

    /**
     * Shows a dialog whose confirm button opens this app's system settings page and closes this
     * screen.
     */
    private void toSetOpenPermission(String aTrim) {
        AletDialog aletDialog = new AletDialog(this, "权限申请", "请在系统设置中手动开启存储和相机权限", getString(R.string.cancel), getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {
            @Override
            @SuppressLint("ObsoleteSdkInt")
            public void Confirm() {
                Intent localIntent = new Intent();
                // Needed because the settings screen is started in its own task.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // API 9 and above use the app-details settings action with a package: URI, and
                // older versions use the legacy settings component with the package name as an
                // extra.
                if (Build.VERSION.SDK_INT >= 9) {
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(localIntent);
                // Closing here discards any typed note and added photos.
                finish();
            }
        });
        aletDialog.show();
    }
}
