/*
 * Takes one face photo and uploads it for a person in a room of a community, then returns to the
 * page that opened it. initView reads the extras and shows who is being captured. The capture
 * button opens the camera through GalleryFinal, whose callback previews the photo with Glide and
 * calls FaceServices.UploadFace. HandlerUploadPic closes the loading overlay and, on a non-empty
 * success, runs goToLastPage, the same path the back button takes. The fields filled from the
 * extras are the only state, read by the upload and by goToLastPage.
 */
package com.zenrotec.Property.Activity.Settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.EntryManagement.RoomPersonInfos;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.PersonInfosOfRoom;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.FaceServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.util.List;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/*人脸采集：拍照并上传人脸照片*/
public class FaceCameraActivity extends DefaultBaseActivity {

    /**
     * Passed to GalleryFinal.openCamera. The callback below never checks it, since this is the
     * only camera request made here.
     */
    private static final int REQUEST_CAMERA_CODE = 1;

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvPerson;
    private ImageView mIvFace;
    private Button mBtnCapture;
    private FaceServices mService;

    private String mFaceInfo;
    private String mCurName;
    private String mCurTel;
    private String mRoomName;
    private String mRoomId;
    private String mCommunityId;
    private String mCommunityName;
    private List<PersonInfosOfRoom> mDatas;
    private String mFromClass;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_face_camera);

        // The extras FaceRecognitionToCamera sends; they are handed back unchanged to the page
        // this one returns to.
        mFaceInfo = getIntent().getStringExtra("FaceInfo");
        mCurName = getIntent().getStringExtra("Name");
        mFromClass = getIntent().getStringExtra("FromClass");
        mCurTel = getIntent().getStringExtra("Tel");
        mRoomName = getIntent().getStringExtra("RoomNo");
        mRoomId = getIntent().getStringExtra("RoomID");
        mCommunityId = getIntent().getStringExtra("CommunityID");
        mCommunityName = getIntent().getStringExtra("CommunityName");
        // Unchecked cast of the serialized list. This page never reads it and only carries it back
        // in goToLastPage.
        mDatas = (List<PersonInfosOfRoom>) getIntent().getSerializableExtra("PersonInfos");

        mService = new FaceServices(this);

        mIBtnBack = findViewById(R.id.face_camera_back);
        mTvTitle = findViewById(R.id.face_camera_title);
        mTvPerson = findViewById(R.id.face_camera_person);
        mIvFace = findViewById(R.id.face_camera_photo);
        mBtnCapture = findViewById(R.id.face_camera_capture);

        mTvTitle.setText("人脸采集");
        // Residents come with a name and phone; the staff member's own face (from the community
        // list) comes without them.
        if (TextUtils.isEmpty(mCurName)) {
            mTvPerson.setText("采集人：" + mSname);
        } else {
            // The phone follows the name after two spaces and is dropped when empty: name A with
            // tel 123 shows 采集人：A  123, and without a tel shows 采集人：A.
            mTvPerson.setText("采集人：" + mCurName + (TextUtils.isEmpty(mCurTel) ? "" : "  " + mCurTel));
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCapture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.face_camera_back:
                goToLastPage();
                break;
            case R.id.face_camera_capture:
                // The photo comes back asynchronously to mOnHanlderResultCallback, not through
                // onActivityResult.
                GalleryFinal.openCamera(REQUEST_CAMERA_CODE, mOnHanlderResultCallback);
                break;
            default:
                break;
        }
    }

    /**
     * The page before this one finished when it opened this one, so it is started again: the
     * community list when FromClass is set, otherwise the room's residents with every room extra.
     */
    private void goToLastPage() {
        if (!TextUtils.isEmpty(mFromClass)) {
            gotoActivityAndFinish(FaceRecognitionPropertyCommunityList.class.getName(), null);
            return;
        }
        Intent intent = new Intent(FaceCameraActivity.this, RoomPersonInfos.class);
        intent.putExtra("FaceInfo", mFaceInfo);
        intent.putExtra("RoomID", mRoomId);
        intent.putExtra("RoomNo", mRoomName);
        intent.putExtra("CommunityID", mCommunityId);
        intent.putExtra("CommunityName", mCommunityName);
        intent.putExtra("PersonInfos", (Serializable) mDatas);
        startActivity(intent);
        // Finishing after the start leaves only the restarted page, so back does not return to
        // this one.
        finish();
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only the first photo is used. A null or empty result, or a blank path, ends here
            // with nothing previewed or uploaded.
            if (resultList == null || resultList.isEmpty() || TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                return;
            }
            String path = resultList.get(0).getPhotoPath();
            Glide.with(FaceCameraActivity.this).load("file://" + path).into(mIvFace);
            if (!iSInternetState) {
                showTip(getString(R.string.network_error));
                return;
            }
            showLoading("上传中...");
            // mCurName and mCurTel are sent as received and may be null when capturing from the
            // community list. The reply arrives on HandlerUploadPic.
            mService.UploadFace(mTel, mToken, path, mCommunityId, mRoomId, mCurName, mCurTel, HandlerUploadPic);
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showTip(errorMsg);
        }
    };

    /**
     * Built on the main thread with the default constructor, so it uses that thread's looper and
     * the UI calls below run there.
     */
    Handler HandlerUploadPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed before the switch, so every reply removes the overlay whatever its code.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Success needs a non-empty reply object. An empty one is treated as a failed
                    // upload, and the user stays here to retake.
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        showTip("人脸上传成功");
                        goToLastPage();
                    } else {
                        showTip("人脸上传失败，请重新拍照");
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // The service's failure text is preferred; a null one falls back to the retry
                    // prompt.
                    showTip(msg.obj == null ? "人脸上传失败，请重新拍照" : msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
