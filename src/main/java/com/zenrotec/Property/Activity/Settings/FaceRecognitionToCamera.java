/*
 * A step before face capture: it reads room, person and community context from the intent extras
 * and holds it only in fields. Tapping the camera button checks for camera and storage
 * permissions. If any is missing, it shows an explanation dialog and then an XXPermissions
 * request. It then forwards every extra to FaceCameraActivity and finishes. The back button
 * depends on FromClass: when it is empty, a RoomPersonInfos page is rebuilt from the same extras;
 * otherwise the community list is opened. Each navigation finishes this activity, so the extras
 * are the only state passed between these pages.
 */
package com.zenrotec.Property.Activity.Settings;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.Activity.EntryManagement.RoomPersonInfos;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.PersonInfosOfRoom;

import java.io.Serializable;
import java.util.List;

/*人脸识别扫描人脸*/
public class FaceRecognitionToCamera extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvOpenCamera;
    /**
     * Each of these fields comes from an intent extra and is null when that extra is absent; they
     * are passed on unchanged.
     */
    private String mFaceInfo;
    private String mCurName;
    private String mCurTel;
    private String mRoomName;
    private String mRoomId;
    private String mCommunityId;
    private String mCommunityName;
    private List<PersonInfosOfRoom> mDatas;
    /**
     * The community list passes "1"; any non-empty value sends the back button to that list.
     */
    private String mFromClass;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_face_recognition_owners);

        mFaceInfo = getIntent().getStringExtra("FaceInfo");
        mCurName = getIntent().getStringExtra("Name");
        mFromClass = getIntent().getStringExtra("FromClass");
        mCurTel = getIntent().getStringExtra("Tel");
        mRoomName = getIntent().getStringExtra("RoomNo");
        mRoomId = getIntent().getStringExtra("RoomID");
        mCommunityId = getIntent().getStringExtra("CommunityID");
        mCommunityName = getIntent().getStringExtra("CommunityName");
        // Unchecked cast of the serializable extra; it is null when PersonInfos was not supplied.
        mDatas = (List<PersonInfosOfRoom>) getIntent().getSerializableExtra("PersonInfos");

        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mTvOpenCamera = findViewById(R.id.tv_open_camera);

        mTvTitle.setText("上传人脸");
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvOpenCamera.setOnClickListener(this);
    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                // TextUtils.isEmpty treats both a null and an empty FromClass as "not from the
                // community list".
                if (TextUtils.isEmpty(mFromClass))
                    goToLastPage();
                else
                    gotoActivityAndFinish(FaceRecognitionPropertyCommunityList.class.getName(), null);
                break;
            case R.id.tv_open_camera:
                requestPermission();
                break;
            default:
                break;
        }


    }

    /**
     * Rebuilds the room page from the extras received here; Name, Tel and FromClass are not passed
     * back.
     */
    private void goToLastPage() {
        Intent intent = new Intent(FaceRecognitionToCamera.this, RoomPersonInfos.class);
        intent.putExtra("FaceInfo", mFaceInfo);
        intent.putExtra("RoomID", mRoomId);
        intent.putExtra("RoomNo", mRoomName);
        intent.putExtra("CommunityID", mCommunityId);
        intent.putExtra("CommunityName", mCommunityName);
        // The cast chooses the Serializable overload of putExtra, because List itself is not
        // Serializable; the actual list object must be serializable at runtime.
        intent.putExtra("PersonInfos", (Serializable) mDatas);
        startActivity(intent);
        finish();
    }

    /*授权拍照*/
    private void requestPermission() {
        // 判断是否已经有相机与文件访问权限
        if (!isHasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The first listener starts the permission request; the second listener has an empty
            // body.
            new AletDialog(
                    this, "提示", "上传图片需要相机与文件访问权限，请给予相机与文件访问权限",
                    "取消", "确定",
                    new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            // 创建一个权限请求对象
                            XXPermissions.with(FaceRecognitionToCamera.this)
                                    // 申请多个权限
                                    .permission(Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .request(new OnPermission() {
                                        @Override
                                        public void hasPermission(List<String> granted, boolean isAll) {
                                            openCamera();
                                        }

                                        @Override
                                        public void noPermission(List<String> denied, boolean quick) {
                                            // Same handling as the scan permission: permanent
                                            // denial opens the settings page, and any other denial
                                            // shows a tip.
                                            if (quick) {
                                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                                XXPermissions.gotoPermissionSettings(FaceRecognitionToCamera.this);
                                            } else {
                                                showTip("获取权限失败");
                                            }
                                        }
                                    });
                        }
                    },
                    new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                        }
                    }
            ).show();
        } else {
            openCamera();
        }
    }

    /**
     * Forwards every extra, including FromClass, so the camera page gets the same context this
     * page received. This page then finishes.
     */
    private void openCamera() {
        Intent intent = new Intent(FaceRecognitionToCamera.this, FaceCameraActivity.class);
        intent.putExtra("FaceInfo", mFaceInfo);
        intent.putExtra("RoomID", mRoomId);
        intent.putExtra("FromClass", mFromClass);
        intent.putExtra("RoomNo", mRoomName);
        intent.putExtra("CommunityID", mCommunityId);
        intent.putExtra("CommunityName", mCommunityName);
        intent.putExtra("Name", mCurName);
        intent.putExtra("Tel", mCurTel);
        intent.putExtra("PersonInfos", (Serializable) mDatas);
        startActivity(intent);
        finish();
    }
}
