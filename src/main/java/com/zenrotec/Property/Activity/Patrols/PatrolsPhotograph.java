/*
 * initView reads the point's data from the intent. The take button opens the GalleryFinal camera,
 * and its callback stores and previews the first photo. Submit checks for a photo and a network
 * connection, shows a loading dialog and uploads the file. HandlerUploadPic takes the returned
 * image id and sends the patrol record. HandlerSetPatrol marks the point done locally and returns
 * to PatrolPoint. The loading dialog stays up across both requests: every outcome closes it,
 * except an upload success, which hands over to the second request.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.DbManater.SQLitePatrolsInfo;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Patrol_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.HashMap;
import java.util.List;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * 巡更拍照：扫描成功且需要拍照的巡更点，拍照上传后提交巡更记录，再回到巡更点列表
 */
public class PatrolsPhotograph extends DefaultBaseActivity {

    /**
     * The request code GalleryFinal echoes back; the callback does not check it.
     */
    private static final int REQUEST_CAMERA_CODE = 1;

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ImageView mIvPhoto;
    private Button mBtnTake;
    private Button mBtnSubmit;

    private Patrol_Services mServices;

    /**
     * Values carried over from PatrolPoint and sent unchanged with the patrol record. mEdLvId keys
     * the local row and the cache entry, and mPosition is used only for the way back.
     */
    private String mPatrolsTime;
    private String mCommunityId;
    private String mPwaId;
    private String mLongitude;
    private String mLatitude;
    private String mEdLvId;
    private String mPosition;
    /** The photo taken, null until the camera returns one. */
    private String mPhotoPath;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_patrols_photograph);

        // The extras PatrolPoint sends after a successful scan of a point that needs a photo.
        mPatrolsTime = getIntent().getStringExtra("patrolsTime");
        mCommunityId = getIntent().getStringExtra("CommunityId");
        mPwaId = getIntent().getStringExtra("mPwaId");
        mLongitude = getIntent().getStringExtra("mGetLongitude");
        mLatitude = getIntent().getStringExtra("mGetLatitude");
        mEdLvId = getIntent().getStringExtra("EdLvId");
        mPosition = getIntent().getStringExtra("position");

        mServices = new Patrol_Services(this);

        mIBtnBack = findViewById(R.id.patrols_photograph_back);
        mTvTitle = findViewById(R.id.patrols_photograph_title);
        mIvPhoto = findViewById(R.id.patrols_photograph_photo);
        mBtnTake = findViewById(R.id.patrols_photograph_take);
        mBtnSubmit = findViewById(R.id.patrols_photograph_submit);

        mTvTitle.setText("巡更拍照");
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnTake.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patrols_photograph_back:
                goBackToPatrolPoint();
                break;
            case R.id.patrols_photograph_take:
                // The photo comes back asynchronously through mOnHanlderResultCallback, not
                // through onActivityResult.
                GalleryFinal.openCamera(REQUEST_CAMERA_CODE, mOnHanlderResultCallback);
                break;
            case R.id.patrols_photograph_submit:
                if (TextUtils.isEmpty(mPhotoPath)) {
                    showTip("请先拍照");
                    return;
                }
                // iSInternetState, mTel, mToken, mSid and mPid are not declared in this class but
                // inherited.
                if (!iSInternetState) {
                    showTip(getString(R.string.network_error));
                    return;
                }
                showLoading("正在上传数据...");
                // Starts the first of two chained requests; the reply arrives on HandlerUploadPic.
                mServices.UploadFile(mTel, mToken, mPhotoPath, null, HandlerUploadPic);
                break;
            default:
                break;
        }
    }

    /**
     * PatrolPoint finished when it opened this page, so it is started again; FROMCLASSNAME and
     * position bring its list back to the same row.
     */
    private void goBackToPatrolPoint() {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("FROMCLASSNAME", PatrolsPhotograph.class.getName());
        extras.put("position", mPosition);
        gotoActivityAndFinish(PatrolPoint.class.getName(), extras);
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only the first photo is used. A null or empty list, or a blank path, leaves any
            // earlier photo in place.
            if (resultList != null && !resultList.isEmpty() && !TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                mPhotoPath = resultList.get(0).getPhotoPath();
                Glide.with(PatrolsPhotograph.this).load("file://" + mPhotoPath).into(mIvPhoto);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showTip(errorMsg);
        }
    };

    /**
     * The photo's upload reply: with its image id the patrol record is sent, as PatrolPoint sends
     * it for points without a photo.
     */
    Handler HandlerUploadPic = new Handler() {
        // Created as a field initializer with the no-argument Handler constructor, so it uses the
        // looper of the thread that builds the activity.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A success with no body counts as a failed upload: the dialog is closed and
                    // the record is not sent.
                    if (msg.obj == null) {
                        closeLoading();
                        showTip("图片上传失败");
                        break;
                    }
                    String imageId = ((ImgIDAndPatrolSave) msg.obj).getServiceImageId();
                    // The loading dialog is left open; HandlerSetPatrol closes it when the record
                    // reply arrives.
                    mServices.setPatrolRecord(mTel, mToken, mSid, mPatrolsTime, mCommunityId, mPid,
                            imageId, mPwaId, mLongitude, mLatitude, HandlerSetPatrol);
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    // Shows the server's message when one is given, otherwise a fixed text.
                    showTip(msg.obj == null ? "图片上传失败" : msg.obj.toString());
                    break;
                // A failure reported by the httputils client itself is shown as the generic
                // network error.
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler HandlerSetPatrol = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first because every outcome of the record request ends the two-step
            // submission.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // 更改数据库状态，与 PatrolPoint 提交成功时相同
                    SQLitePatrolsInfo.getInstance().setPatrolId(mEdLvId, 1);
                    // The cache entry under the same mEdLvId key is removed together with the
                    // database update.
                    ACache.get(PatrolsPhotograph.this).remove(mEdLvId);
                    showTip("提交成功");
                    // Returns only on success. After a failure the user stays here with the photo
                    // already taken and can submit again.
                    goBackToPatrolPoint();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj == null ? "提交失败" : msg.obj.toString());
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
