/*
 * Fetches one visitor record by the "ID" extra, shows it, and lets the user scan a QR code to open
 * another record for entry or exit. initView binds views and requests the record;
 * handler_record_byId fills the fields and sets the car row, exit rows and scan button from Status
 * and InputType. onRestart repeats the same request, so the screen is refreshed whenever it
 * returns to the foreground. The scan button starts CaptureActivity with request code 1;
 * onActivityResult looks up the scanned "result" id with handler_visitor_record, which either
 * shows a tip for status 2 or 3 or opens VisitorPropertyRecordInformation with the record's
 * fields. Both handlers write to mDatas, so it holds whichever response arrived last.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/*
    访客记录扫一扫
 */
public class VisitorPropertyRecordDetails extends DefaultBaseActivity {
    private ImageButton mIBtnback;
    private TextView mTvInvitedName,
            mTvTitle,
            mTvInvitedTel,
            mTvRoomNo,
            mTvItem,
            mTvArriveTime,
            mTvMoveTime,
            mTvInRemark,
            mTvOutRemark,
            mTvInType;
    private LinearLayout mll_moveRemark, mll_moveStatus, mLiCarInfo;
    private OutInServices mServices;
    /**
     * Last record received by either handler; a scan lookup overwrites the record loaded for this
     * screen.
     */
    private VisitorRecordInfo mDatas;
    private TextView mTvScan, mTvSponsorName, mTvSponsorTel, mTvCarNo;
    /**
     * Id of the record this screen shows, from the "ID" extra; used by initView and onRestart, and
     * never replaced by a scanned id.
     */
    private String mID;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_visitor_information);
        mID = getIntent().getStringExtra("ID");
        mServices = new OutInServices(this);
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
        mll_moveStatus = (LinearLayout) findViewById(R.id.ll_visitorInfo_moveStatus);
        mll_moveRemark = (LinearLayout) findViewById(R.id.ll_visitorInfo_moveRemark);
        mTvScan = (TextView) findViewById(R.id.tv_scan);
        mTvSponsorName = (TextView) findViewById(R.id.tv_inviterInfo_visitorName);
        mTvSponsorTel = (TextView) findViewById(R.id.tv_inviterInfo_visitorTel);
        mTvCarNo = (TextView) findViewById(R.id.tv_visitorInfo_carNo);
        mLiCarInfo = (LinearLayout) findViewById(R.id.ll_car_no);
        // Asynchronous: the views stay as the layout defines them until handler_record_byId gets
        // DATA_SUCCESS.
        mServices.getVisitorRecordByID(mTel, mToken, mID, handler_record_byId);
    }

    @Override
    public void initEvent() {
        mTvScan.setOnClickListener(this);
        mIBtnback.setOnClickListener(this);
        mTvInvitedTel.setOnClickListener(this);
        mTvSponsorTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Calls the base onClick before handling this screen's own view ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_scan:
                Intent mIntent = new Intent(this, CaptureActivity.class);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(mIntent, 1);
                break;

            case R.id.tv_visitorInfo_visitorTel:
                // Dials whatever text the view shows at the moment of the tap, so before the
                // record loads the number comes from the layout.
                Intent inTelIn = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"
                                + mTvInvitedTel.getText().toString()));
                startActivity(inTelIn);
                break;
            case R.id.tv_inviterInfo_visitorTel:
                Intent inTelOut = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"
                                + mTvSponsorTel.getText().toString()));
                startActivity(inTelOut);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the record whenever the activity restarts after being stopped, for example on
        // return from the entry/exit screen, so status rows and the scan button reflect any
        // change.
        mServices.getVisitorRecordByID(mTel, mToken, mID, handler_record_byId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Bundle bundle = data.getExtras();
            String id = null;
            if (bundle != null)
                id = bundle.getString("result");
            // Uses handler_visitor_record, not handler_record_byId, so the scanned record is
            // routed to another screen instead of replacing this one.
            mServices.getVisitorRecordByID(mTel, mToken, id,
                    handler_visitor_record);
        }
    }

    private Handler handler_record_byId = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // DATA_SUCCESS without a record object leaves every view unchanged.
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
                        // The car row is shown only when the record says the visitor is driving.
                        if (mDatas.IsDriving) {
                            mLiCarInfo.setVisibility(View.VISIBLE);
                            mTvCarNo.setText(mDatas.CarNo);
                        } else {
                            mLiCarInfo.setVisibility(View.GONE);
                        }
                        // Status 2 reveals the exit time and remark rows and hides scanning; 3
                        // hides scanning; 0 or 1 shows it; any other value leaves visibility as it
                        // was.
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
                        // Runs after the status check, so InputType 1 hides the scan button even
                        // for status 0 or 1; e.g. Status 0 with InputType 1 ends with scanning
                        // hidden.
                        if (mDatas.InputType == 0) {
                            mTvInType.setText("扫一扫");
                        } else if (mDatas.InputType == 1) {
                            mTvInType.setText("手动登记");
                            mTvScan.setVisibility(View.GONE);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取访客记录失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取访客记录失败");
                    break;
            }
            super.handleMessage(msg);
        }

    };
    private Handler handler_visitor_record = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = (VisitorRecordInfo) msg.obj;
                        // Only 2 and 3 stop with a tip; every other status, including unexpected
                        // values, takes the default branch and opens the record.
                        int outInStatus = mDatas.Status;
                        switch (outInStatus) {
                            case 2:
                                showTip("访客已出门");
                                break;
                            case 3:
                                showTip("访客证已过期");
                                break;
                            default:
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Status is passed as text, e.g. 1 becomes "1".
                                map.put("Status", String.valueOf(mDatas.Status));
                                map.put("Id", mDatas.Id);
                                map.put("InviterName", mDatas.InviterName);
                                map.put("InviterTel", mDatas.InviterTel);
                                map.put("RoomNo", mDatas.RoomNo);
                                map.put("SponsorName", mDatas.SponsorName);
                                map.put("SponsorTel", mDatas.SponsorTel);
                                map.put("Reasons", mDatas.Reasons);
                                map.put("Memo", mDatas.Memo);
                                // A plate that is blank after trimming, such as "  ", is passed as
                                // null rather than as an empty string.
                                String CarNo = mDatas.CarNo.trim();
                                if (TextUtils.isEmpty(CarNo)) {
                                    map.put("CarNo", null);
                                } else {
                                    map.put("CarNo", CarNo);
                                }
                                // Opens VisitorPropertyRecordInformation with the map above; this
                                // screen stays open beneath it, and its onRestart reloads the
                                // record on return.
                                gotoActivity(
                                        VisitorPropertyRecordInformation.class
                                                .getName(), map);
                                break;
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // Here a failure means the scanned id did not resolve to a record, so the user
                    // is asked for a valid QR code.
                    showTip("请出示有效二维码");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
