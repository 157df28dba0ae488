/*
 * Shows the details of one visitor record, which is fetched through OutInServices with the "ID"
 * extra. handler_record_byId fills the views when the reply arrives, and onRestart runs the same
 * fetch again. The two phone fields open the dialer. The scan button starts CaptureActivity, and
 * the text it returns in onActivityResult is looked up as a record ID. handler_visitor_record then
 * either shows a tip or opens VisitorOwnerRecordInformation with that record's fields. Both
 * handlers assign mDatas, so it holds whichever record arrived last.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.VisitorRecordInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.util.HashMap;

/**
 * 通行记录  详情
 */

public class VisitorOwnerRecordDetails extends DefaultBaseActivity {

    private ImageButton mIBtnback;
    private TextView mTvTitle;
    private TextView mTvInvitedName;
    private TextView mTvInvitedTel;
    private TextView mTvRoomNo;
    private TextView mTvItem;
    private TextView mTvArriveTime;
    private TextView mTvMoveTime;
    private TextView mTvInRemark;
    private TextView mTvOutRemark;
    private TextView mTvInType;
    private TextView mTvSponsorName;
    private TextView mTvSponsorTel;
    private TextView mTvCarNo;
    private LinearLayout mLiCarInfo;
    private LinearLayout mll_moveRemark;
    private LinearLayout mll_moveStatus;
    private TextView mTvScan;
    /**
     * Record ID read from the "ID" extra; VisitorOwnerRecordFragment supplies it on an item click.
     */
    private String mID;
    private OutInServices mServices;
    /**
     * Last record received by either handler; the scan handler reads it right after assigning it.
     */
    private VisitorRecordInfo mDatas;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_visitor_information);
        Intent intent = getIntent();
        mID = intent.getStringExtra("ID");
        mServices = new OutInServices(VisitorOwnerRecordDetails.this);
        mIBtnback = (ImageButton) findViewById(R.id.header_back);
        mIBtnback.setVisibility(View.VISIBLE);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("详情");
        mTvInvitedName = (TextView) findViewById(R.id.tv_visitorInfo_visitorName);
        mTvInvitedTel = (TextView) findViewById(R.id.tv_visitorInfo_visitorTel);
        mTvRoomNo = (TextView) findViewById(R.id.tv_inviterInfo_roomNum);
        mTvItem = (TextView) findViewById(R.id.tv_visitorInfo_item);
        mTvArriveTime = (TextView) findViewById(R.id.tv_visitorInfo_InTime);
        mTvMoveTime = (TextView) findViewById(R.id.tv_visitorInfo_OutTime);
        mTvInRemark = (TextView) findViewById(R.id.tv_visitorInfo_InRemark);
        mTvOutRemark = (TextView) findViewById(R.id.tv_visitorInfo_OutRemark);
        mTvInType = (TextView) findViewById(R.id.tv_visitorInfo_type);
        mTvSponsorName = (TextView) findViewById(R.id.tv_inviterInfo_visitorName);
        mTvSponsorTel = (TextView) findViewById(R.id.tv_inviterInfo_visitorTel);
        mTvCarNo = (TextView) findViewById(R.id.tv_visitorInfo_carNo);
        mLiCarInfo = (LinearLayout) findViewById(R.id.ll_car_no);
        mll_moveStatus = (LinearLayout) findViewById(R.id.ll_visitorInfo_moveStatus);
        mll_moveRemark = (LinearLayout) findViewById(R.id.ll_visitorInfo_moveRemark);
        mTvScan = (TextView) findViewById(R.id.tv_scan);
        // The request returns through handler_record_byId, so every view it touches must already
        // be looked up above this line.
        mServices.getVisitorRecordByID(mTel, mToken, mID, handler_record_byId);
    }

    @Override
    public void initEvent() {
        // initEvent registers the four clickable views; the onClick switch must have a case for
        // each id registered here.
        mTvScan.setOnClickListener(this);
        mIBtnback.setOnClickListener(this);
        mTvInvitedTel.setOnClickListener(this);
        mTvSponsorTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_visitorInfo_visitorTel:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; the number is whatever text the view currently shows.
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTvInvitedTel.getText().toString()));
                startActivity(intent1);
                break;
            case R.id.tv_scan:
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code 1 must match the check in onActivityResult, or the scan result is
                // ignored.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_inviterInfo_visitorTel:
                Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTvSponsorTel.getText().toString()));
                startActivity(intent2);
                break;
        }
    }

    /**
     * Fills the details screen when the record fetched by mID arrives; failure replies are only
     * logged.
     */
    private Handler handler_record_byId = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = (VisitorRecordInfo) msg.obj;
                        mTvInvitedName.setText(mDatas.InviterName);
                        mTvInvitedTel.setText(mDatas.InviterTel);
                        mTvRoomNo.setText(mDatas.RoomNo);
                        mTvItem.setText(mDatas.Reasons);
                        mTvArriveTime.setText(mDatas.TimeInStr);
                        mTvInRemark.setText(mDatas.Memo);
                        mTvSponsorName.setText(mDatas.SponsorName);
                        mTvSponsorTel.setText(mDatas.SponsorTel);
                        // Only a record flagged as driving shows the car row, so a stale car
                        // number is never displayed for a walking visitor.
                        if (mDatas.IsDriving) {
                            mLiCarInfo.setVisibility(View.VISIBLE);
                            mTvCarNo.setText(mDatas.CarNo);
                        } else {
                            mLiCarInfo.setVisibility(View.GONE);
                        }
                        // Status 2 is the value the list and the scan tip treat as "left": it
                        // reveals the out-time and out-remark rows and hides scanning. Status 3
                        // also hides scanning, statuses 0 and 1 show it, and any other value
                        // leaves the layout's default.
                        if (mDatas.Status == 2) {
                            mll_moveStatus.setVisibility(View.VISIBLE);
                            mll_moveRemark.setVisibility(View.VISIBLE);
                            mTvMoveTime.setText(mDatas.TimeOutStr);
                            mTvOutRemark.setText(mDatas.MemoOut);
                            mTvScan.setVisibility(View.GONE);
                        } else if (mDatas.Status == 3) {
                            mTvScan.setVisibility(View.GONE);
                        } else if (mDatas.Status == 0 || mDatas.Status == 1) {
                            mTvScan.setVisibility(View.VISIBLE);
                        }
                        // This check runs after the status check, so manual registration
                        // (InputType 1) hides the scan button even for status 0 or 1. For example,
                        // Status 1 with InputType 1 shows the button and then hides it again.
                        if (mDatas.InputType == 0) {
                            mTvInType.setText("扫一扫");
                        } else if (mDatas.InputType == 1) {
                            mTvInType.setText("手动登记");
                            mTvScan.setVisibility(View.GONE);
                        }
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("hkajshdkjahsjk", "--------2--------");
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("hkajshdkjahsjk", "--------1--------");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetching again when the activity comes back to the front means the status rows and scan
        // button reflect any change made on the screen that was just left.
        mServices.getVisitorRecordByID(mTel, mToken, mID, handler_record_byId);
    }

    //回调数据处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result stays empty when the scanner returned no extras; the scanned text is used
        // directly as the record ID in the same lookup the screen itself uses.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String result = "";
            if (data.getExtras() != null) {
                result = data.getExtras().getString("result");
            }
            mServices.getVisitorRecordByID(mTel, mToken, result, handler_visitor_record);
        }
    }

    /**
     * Handles the lookup of a scanned code. A record that has left (2) or expired (3) only shows a
     * tip, and any other status opens the information screen. A service-level failure is reported
     * as an invalid QR code, and a request failure as a network error.
     */
    private Handler handler_visitor_record = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = (VisitorRecordInfo) msg.obj;
                        if(mDatas.Status == 2){
                            showTip("访客已出门",1000);
                        }else if(mDatas.Status == 3){
                            showTip("访客证已过期",1000);
                        }else {
                            // All values are passed as strings, so Status is converted here and
                            // the receiving screen must parse it back.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Status", String.valueOf(mDatas.Status));
                            map.put("Id", mDatas.Id);
                            map.put("InviterName", mDatas.InviterName);
                            map.put("InviterTel", mDatas.InviterTel);
                            map.put("RoomNo", mDatas.RoomNo);
                            map.put("SponsorName", mDatas.SponsorName);
                            map.put("SponsorTel", mDatas.SponsorTel);
                            map.put("Reasons", mDatas.Reasons);
                            map.put("Memo", mDatas.Memo);
                            // The car number is trimmed, and when it is blank the "CarNo" key is
                            // stored with a null value, so the next screen can tell "no car" apart
                            // from a real number.
                            String carNo = mDatas.CarNo.trim();
                            if (TextUtils.isEmpty(carNo)) {
                                map.put("CarNo", null);
                            } else {
                                map.put("CarNo", carNo);
                            }
                            gotoActivity(VisitorOwnerRecordInformation.class.getName(), map);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("请出示有效二维码",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error),1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
