/*
 * Shows one visitor pass built from the launching Intent's string extras and lets the user record
 * that visitor's entry or exit. initView copies the extras into views, hiding the car-number row
 * when no plate was passed, and initEvent routes four views' clicks into onClick. On commit, the
 * "Status" extra decides whether an entry record (with car number) or an exit record is sent,
 * stamped with the current time and the trimmed remark. The matching Handler receives the service
 * result: success broadcasts "com.zenrotec.visitor1" and closes the screen, while failures only
 * show a tip. Tapping either phone number opens the dialer with that number.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
    访客证访客信息
 */
public class VisitorOwnerRecordInformation extends DefaultBaseActivity {
    private ImageButton mIbtn_back;
    private OutInServices mServices;
    private SimpleDateFormat mFormat;
    /**
     * Record id from the "Id" extra, passed unchanged to both the entry and the exit call.
     */
    private String mId;
    /**
     * Starts as the "CarNo" extra; the entry branch replaces it with the car-number view's text
     * just before sending.
     */
    private String mCarNo;
    /**
     * Chooses the commit call: "0" sends an entry, "1" sends an exit, and any other value makes
     * the commit button do nothing.
     */
    private String mInOutStatus;

    private TextView mTv_visitorTel,mTv_ownerTel,mTvCarNo;
    private EditText mEt_remark;
    private Button mBtn_commit;
    @Override
    public void initView() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.module_activity_out_in_management_visitor_info);
        mId = getIntent().getStringExtra("Id");
        mCarNo = getIntent().getStringExtra("CarNo");
        String roomNo = getIntent().getStringExtra("RoomNo");
        String reasons = getIntent().getStringExtra("Reasons");
        mInOutStatus = getIntent().getStringExtra("Status");
        final String SponsorTel = getIntent().getStringExtra("SponsorTel");
        final String inviterTel = getIntent().getStringExtra("InviterTel");
        String inviterName = getIntent().getStringExtra("InviterName");
        String sponorName = getIntent().getStringExtra("SponsorName");
        mServices = new OutInServices(this);
        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        ((TextView) findViewById(R.id.header_title)).setText("访客证详情");
        TextView tv_visitorName = (TextView) findViewById(R.id.tv_visitorInfo_visitorName);
        mTv_visitorTel = (TextView) findViewById(R.id.tv_visitorInfo_visitorTel);
        TextView tv_ownerName = (TextView) findViewById(R.id.tv_visitorInfo_ownerName);
        mTv_ownerTel = (TextView) findViewById(R.id.tv_visitorInfo_ownerTel);
        TextView tv_roomNum = (TextView) findViewById(R.id.tv_visitorInfo_roomNum);
        TextView tv_item = (TextView) findViewById(R.id.tv_visitorInfo_item);
        mEt_remark = (EditText) findViewById(R.id.et_visitorInfo_remarkInfo);// 备注信息输入框
        mTvCarNo = (TextView) findViewById(R.id.tv_visitorInfo_carNum);
        mBtn_commit = (Button) findViewById(R.id.btn_visitorInfo_commit);
        LinearLayout llCarNo = (LinearLayout) findViewById(R.id.ll_car_no);
        // Formats times as zero-padded 24-hour date and time with seconds; built once and reused
        // for every commit.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        // TextUtils.isEmpty is true for both null and "", so a missing or blank "CarNo" extra
        // hides the whole car row.
        if (TextUtils.isEmpty(mCarNo)) {
            llCarNo.setVisibility(View.GONE);
        } else {
            llCarNo.setVisibility(View.VISIBLE);
            mTvCarNo.setText(mCarNo);
        }
        // Sponsor values fill the owner views and inviter values fill the visitor views.
        tv_ownerName.setText(sponorName);
        mTv_ownerTel.setText(SponsorTel);
        tv_visitorName.setText(inviterName);
        mTv_visitorTel.setText(inviterTel);
        tv_roomNum.setText(roomNo);
        tv_item.setText(reasons);

    }

    @Override
    public void initEvent() {
        // All four views share this activity as listener, and onClick tells them apart by view id.
        mIbtn_back.setOnClickListener(this);
        mBtn_commit.setOnClickListener(this);
        mTv_ownerTel.setOnClickListener(this);
        mTv_visitorTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_visitorInfo_commit:
                // Entry branch: sends the time in, remark and car number, with the reply going to
                // handler_visitor_in.
                if (mInOutStatus.equals("0")) {
                    String timeIn = mFormat
                            .format(new Date(System.currentTimeMillis()));
                    String remark = mEt_remark.getText().toString().trim();
                    // Re-reads the plate from the view, which initView filled from the same extra
                    // only when it was non-empty.
                    mCarNo = mTvCarNo.getText().toString();
                    mServices.commitVisitorInMessage(mTel, mToken, mId,
                            timeIn, remark, mSid, mSname, mCarNo,
                            handler_visitor_in);
                } else if (mInOutStatus.equals("1")) {
                    // Exit branch: same time and remark handling, but no car number is sent, and
                    // the reply goes to handler_visitor_out.
                    String timeout = mFormat
                            .format(new Date(System.currentTimeMillis()));
                    String remark = mEt_remark.getText().toString().trim();
                    mServices.commitVisitorOutMessage(mTel, mToken, mId,
                            timeout, remark, mSid, mSname, handler_visitor_out);
                }
                break;
            case R.id.tv_visitorInfo_visitorTel:
                // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in but
                // does not place the call.
                Uri data = Uri.parse("tel:"
                        + mTv_visitorTel.getText().toString().trim());
                Intent intent = new Intent(Intent.ACTION_DIAL, data);
                startActivity(intent);
                break;
            case R.id.tv_visitorInfo_ownerTel:
                Uri owner = Uri.parse("tel:"
                        + mTv_ownerTel.getText().toString().trim());
                Intent ownerIntent = new Intent(Intent.ACTION_DIAL, owner);
                startActivity(ownerIntent);
                break;
        }
    }

    /**
     * Receives the entry result; msg.what holds a BaseServices or AsyncHttpClient code, and any
     * other code is ignored.
     */
    private Handler handler_visitor_in = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功", 1000);
                    // Broadcasts before finish so receivers registered for this action hear of the
                    // change as the screen closes.
                    sendBroadcast(new Intent("com.zenrotec.visitor1"));
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，请稍后再试", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Same flow as handler_visitor_in for the exit result, except that showTip is called without
     * the duration argument.
     */
    private Handler handler_visitor_out = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功");
                    sendBroadcast(new Intent("com.zenrotec.visitor1"));
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，请稍后再试");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }

    };
}
