/*
 * Shows a visitor pass passed in through Intent extras and records that visitor's entry or exit.
 * initView copies the extras into fields and fills the read-only text views, and initEvent routes
 * the back button, both phone numbers and the commit button to onClick. On commit, the Status
 * extra picks between the entry call and the exit call. Each call is stamped with the current
 * time, the typed remark and the logged-in user's Tel, Id and Name. Replies go to one of two
 * handlers that show a tip only on network or data failure, while the activity opens
 * EntryManagement and finishes right after sending.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 访客证详情，登记访客进出
 *
 */
public class VisitorRecordInformation extends DefaultBaseActivity {
    private TextView mTv_Title;
    private ImageButton mIbtn_back;
    private TextView mTv_visitorName, mTv_ownerName, mTv_roomNum, mTv_visitorTel, mTv_ownerTel, mTv_item;
    /**
     * Values copied from the launching Intent. mId identifies the pass in both service calls.
     * mInOutStatus decides what commit does: "0" sends an entry, "1" sends an exit, and any other
     * value sends nothing.
     */
    private String mInviterName, mInviterTel, mRoomNo, mSponsorName, mSponsorTel, mReasons, mId, mInOutStatus;
    /**
     * These are filled only at commit time, just before the matching service call, and nothing
     * else in this class reads them.
     */
    private String inTime, inRemark, outTime, outRemark, carNum;
    private EditText mEt_remark, mEt_carNum;
    private Button mBtn_commit;

    /**
     * 网络请求
     */
    private OutInServices mServices;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void initView() {
        // The layout must be set before any of the findViewById calls below, or they return null.
        setContentView(R.layout.module_activity_out_in_management_visitor_info);
        mInviterName = getIntent().getStringExtra("InviterName");
        mInviterTel = getIntent().getStringExtra("InviterTel");
        mRoomNo = getIntent().getStringExtra("RoomNo");
        mSponsorName = getIntent().getStringExtra("SponsorName");
        mSponsorTel = getIntent().getStringExtra("SponsorTel");
        mReasons = getIntent().getStringExtra("Reasons");
        mId = getIntent().getStringExtra("Id");
        mInOutStatus = getIntent().getStringExtra("Status");
        mTv_visitorName = (TextView) findViewById(R.id.tv_visitorInfo_visitorName);
        mTv_visitorTel = (TextView) findViewById(R.id.tv_visitorInfo_visitorTel);
        mTv_ownerName = (TextView) findViewById(R.id.tv_visitorInfo_ownerName);
        mTv_ownerTel = (TextView) findViewById(R.id.tv_visitorInfo_ownerTel);
        mTv_roomNum = (TextView) findViewById(R.id.tv_visitorInfo_roomNum);
        mTv_item = (TextView) findViewById(R.id.tv_visitorInfo_item);
        mEt_remark = (EditText) findViewById(R.id.et_visitorInfo_remarkInfo);
        mEt_carNum = (EditText) findViewById(R.id.et_visitorInfo_carNum);
        mBtn_commit = (Button) findViewById(R.id.btn_visitorInfo_commit);
        mTv_ownerName.setText(mSponsorName);
        mTv_ownerTel.setText(mSponsorTel);
        mTv_visitorName.setText(mInviterName);
        mTv_visitorTel.setText(mInviterTel);
        mTv_roomNum.setText(mRoomNo);
        mTv_item.setText(mReasons);
        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        mIbtn_back.setVisibility(View.VISIBLE);
        mTv_Title = (TextView) findViewById(R.id.header_title);
        mTv_Title.setText("访客证详情");
        // Created once per activity. Both commit branches reuse it and pass it the handler that
        // should receive that request's reply.
        mServices = new OutInServices(this);

    }

    @Override
    public void initEvent() {
        // The activity itself listens to all four views, so any new clickable view needs a
        // matching case in onClick.
        mIbtn_back.setOnClickListener(this);
        mBtn_commit.setOnClickListener(this);
        mTv_ownerTel.setOnClickListener(this);
        mTv_visitorTel.setOnClickListener(this);
    }

    /**
     * Receives the entry request's reply. Success has no case, so only the two failure codes give
     * the user feedback.
     */
    private Handler handler_visitor_in = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("操作失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles the exit request's reply the same way the entry handler does.
     */
    private Handler handler_visitor_out = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("操作失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_visitorInfo_visitorTel: {
                // The number is read back from the view, so the dialer gets the InviterTel text
                // that initView displayed.
                String tel2 = mTv_visitorTel.getText().toString().trim();
                Uri uri2 = Uri.parse("tel:" + tel2);
                // ACTION_DIAL opens the dialer prefilled with the number and does not place the
                // call.
                Intent intentCall2 = new Intent(Intent.ACTION_DIAL, uri2);
                startActivity(intentCall2);
            }
            break;
            case R.id.tv_visitorInfo_ownerTel: {
                String tel = mTv_ownerTel.getText().toString().trim();
                Uri uri = Uri.parse("tel:" + tel);
                Intent intentCall = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intentCall);
            }
            break;
            case R.id.btn_visitorInfo_commit:
                // Status "0" sends an entry that includes the car number. Status "1" sends an
                // exit, whose call has no car number argument even though the field is read. Any
                // other value leaves the screen open with nothing sent.
                if (mInOutStatus.equals("0")) {
                    // Formats the current local time as a 19-character "yyyy-MM-dd HH:mm:ss"
                    // string, which is the form both service calls receive.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    inTime = sdf.format(new Date(System.currentTimeMillis()));
                    inRemark = mEt_remark.getText().toString().trim();
                    carNum = mEt_carNum.getText().toString().trim();
                    mServices.commitVisitorInMessage(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mId, inTime, inRemark, UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Name, carNum, handler_visitor_in);
                    // Navigation does not wait for the reply: EntryManagement starts and this
                    // screen finishes as soon as the request has been handed to the service.
                    Intent intent = new Intent(this, EntryManagement.class);
                    startActivity(intent);
                    finish();
                } else if (mInOutStatus.equals("1")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    outTime = sdf.format(new Date(System.currentTimeMillis()));
                    outRemark = mEt_remark.getText().toString().trim();
                    carNum = mEt_carNum.getText().toString().trim();
                    mServices.commitVisitorOutMessage(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mId, outTime, outRemark, UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Name, handler_visitor_out);
                    Intent intent = new Intent(this, EntryManagement.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
