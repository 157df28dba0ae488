/*
 * Shows one visitor pass from values passed in as intent extras, and lets staff record the
 * visitor's entry or exit. The commit button chooses entry when Status is "0" and exit when it is
 * "1". It sends the current timestamp, the remark text and the staff member's phone, id and name,
 * with the result going to handler_visitor_in or handler_visitor_out. On success, either handler
 * broadcasts the visitor refresh action, which the record list fragment turns into an autoRefresh,
 * and then closes the screen. Tapping the owner or visitor phone number opens the dialer.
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
 * 物业端，访客证详情
 */
public class VisitorPropertyRecordInformation extends DefaultBaseActivity
{
    private String mInviterName;
    private String mRoomNo;
    private String mSponsorName;
    private String mSponsorTel;
    private String mInviterTel;
    private String mReasons;
    private String mId;
    /**
     * The status arrives as a string. Only "0" and "1" lead to a submission; any other value makes
     * the commit button do nothing.
     */
    private String mInOutStatus;
    private String mCarNo;
    //访客详情控件定义
    private TextView mTv_visitorName, mTv_visitorTel, mTv_ownerName, mTv_ownerTel, mTv_roomNum, mTv_item, mTv_Title,mTvCarNo;
    private LinearLayout mLinearCarNo;
    private Button mBtn_commit;
    private ImageButton mIbtn_back;
    private EditText mEt_remark;
    /**
     * These hold the values of the last submission and are overwritten on each commit tap.
     */
    private String inTime;
    private String inRemark;
    private String outTime;
    private String outRemark;
    private String carNum;
    //创建网络请求的类对象
    private OutInServices mServices;

    /**
     * 提交访客进入的handler
     */
    private Handler handler_visitor_in = new Handler()
    {
        // Handles the entry result. Success broadcasts the refresh action before finishing, so the
        // list reloads. Both failure kinds only show a tip and keep the screen open, so the user
        // can retry.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功");
                    sendBroadcast(new Intent("com.zenrotec.visitor2"));
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，请稍后再试");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Same handling as handler_visitor_in, used for the exit submission.
     */
    private Handler handler_visitor_out = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功");
                    sendBroadcast(new Intent("com.zenrotec.visitor2"));
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，请稍后再试");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView()
    {
        setContentView(R.layout.module_activity_out_in_management_visitor_info);

        //接受传递进来的数据
        Intent intent = getIntent();
        // Each extra is null when the starting intent lacks that key. The extras are shown as they
        // arrive, with no formatting.
        mInviterName = intent.getStringExtra("InviterName");
        mInviterTel = intent.getStringExtra("InviterTel");
        mRoomNo = intent.getStringExtra("RoomNo");
        mSponsorName = intent.getStringExtra("SponsorName");
        mSponsorTel = intent.getStringExtra("SponsorTel");
        mReasons = intent.getStringExtra("Reasons");
        mId = intent.getStringExtra("Id");
        mInOutStatus = intent.getStringExtra("Status");
        mCarNo = intent.getStringExtra("CarNo");

        //访客详情控件的初始化
        mTv_visitorName = (TextView) findViewById(R.id.tv_visitorInfo_visitorName);
        mTv_visitorTel = (TextView) findViewById(R.id.tv_visitorInfo_visitorTel);
        mTv_ownerName = (TextView) findViewById(R.id.tv_visitorInfo_ownerName);
        mTv_ownerTel = (TextView) findViewById(R.id.tv_visitorInfo_ownerTel);
        mTv_roomNum = (TextView) findViewById(R.id.tv_visitorInfo_roomNum);
        mTv_item = (TextView) findViewById(R.id.tv_visitorInfo_item);
        mEt_remark = (EditText) findViewById(R.id.et_visitorInfo_remarkInfo);
        mTvCarNo= (TextView) findViewById(R.id.tv_visitorInfo_carNum);
        mBtn_commit = (Button) findViewById(R.id.btn_visitorInfo_commit);
        mLinearCarNo= (LinearLayout) findViewById(R.id.ll_car_no);
        //给访客详情赋值
        mTv_ownerName.setText(mSponsorName);
        mTv_ownerTel.setText(mSponsorTel);
        mTv_visitorName.setText(mInviterName);
        mTv_visitorTel.setText(mInviterTel);
        mTv_roomNum.setText(mRoomNo);
        mTv_item.setText(mReasons);
        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        mTv_Title = (TextView) findViewById(R.id.header_title);
        mTv_Title.setText("访客证详情");
        // The car number row appears only when a non-empty CarNo extra was passed.
        if(TextUtils.isEmpty(mCarNo))
        {
            mLinearCarNo.setVisibility(View.GONE);
        }
        else
        {
            mLinearCarNo.setVisibility(View.VISIBLE);
            mTvCarNo.setText(mCarNo);
        }
        mServices = new OutInServices(this);
    }

    @Override
    public void initEvent()
    {
        // This activity is the click listener for these four views, and every click is routed to
        // onClick.
        mIbtn_back.setOnClickListener(this);
        mBtn_commit.setOnClickListener(this);
        mTv_ownerTel.setOnClickListener(this);
        mTv_visitorTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_visitorInfo_commit:
                // String equals compares the content, so "0" selects entry and "1" selects exit.
                // Each status sends a different service call to a different handler.
                if (mInOutStatus.equals("0"))
                {
                    // The timestamp uses the device's local time zone. It is taken at tap time,
                    // not when the screen opened.
                    inTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    inRemark = mEt_remark.getText().toString().trim();
                    carNum=mTvCarNo.getText().toString().trim();
                    // The entry submission includes the car number read back from the text view,
                    // while the exit call below takes no car number. The staff user information is
                    // fetched again for each field.
                    mServices.commitVisitorInMessage(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mId, inTime, inRemark,
                            UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Name,carNum, handler_visitor_in);
                }
                else if (mInOutStatus.equals("1"))
                {
                    outTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    outRemark = mEt_remark.getText().toString().trim();
                    carNum=mTvCarNo.getText().toString().trim();
                    mServices.commitVisitorOutMessage(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mId, outTime, outRemark,
                            UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Name, handler_visitor_out);
                }
                break;

            case R.id.tv_visitorInfo_ownerTel:
                // ACTION_DIAL opens the dialer with the number already filled in, and the user
                // still places the call. The number is read from the displayed text, which is the
                // SponsorTel extra.
                Uri uriOwner = Uri.parse("tel:" + mTv_ownerTel.getText().toString().trim());
                Intent intentOwner = new Intent(Intent.ACTION_DIAL, uriOwner);
                startActivity(intentOwner);
                break;

            case R.id.tv_visitorInfo_visitorTel:
                // The same dial behavior applies to the visitor's number, which is taken from the
                // InviterTel extra shown in this view.
                Uri uriVisitor = Uri.parse("tel:" + mTv_visitorTel.getText().toString().trim());
                Intent intentVisitor = new Intent(Intent.ACTION_DIAL, uriVisitor);
                startActivity(intentVisitor);
                break;
        }
    }
}
