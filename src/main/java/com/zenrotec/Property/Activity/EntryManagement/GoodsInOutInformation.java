/*
 * Shows one goods-out request whose fields arrive as intent extras, and lets the staff member
 * confirm the exit with an optional remark. initView reads the extras and fills the views.
 * initEvent depends on the views looked up there and wires the back button, the submit button and
 * the phone number to onClick. Submitting sends the record Id, the current user's identity, the
 * current time and the remark through OutInServices. handler_goods_out then reports a failure, or
 * on success broadcasts com.zenrotec.visitor3 and closes the screen.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GoodsInOutInformation extends DefaultBaseActivity{

    private OutInServices mServices;

    private ImageButton mIBtnBack;
    private TextView mTvTitle;

    private TextView mTvResidentName;   //业主姓名
    private TextView mTvResidentTel;    //业主电话
    private TextView mTvRoomNo;         //门牌地址
    private TextView mTvReasons;        //申请出门原因
    private TextView mTvGoods;          //申请带客物品
    private TextView mTvApproveName;    //审核人
    private TextView mTvApproveTime;    //审核时间

    private EditText mEtRemark;         //备注信息
    private Button mBtnSubmit;          //确认提交



    private String mResidentName;
    private String mResidentTel;
    private String mRoomNo;
    private String mReasons;
    private String mGoods;
    private String mApproveName;
    private String mApproveTime;
    /**
     * Id of the record being confirmed; it is the only extra sent back on submit.
     */
    private String mId;

    /**
     * Set just before each submit to the moment the button was tapped.
     */
    private String outTime;//离开时间


    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_goods_information);

        //获取传入的数据
        mResidentName = getIntent().getStringExtra("ResidentName");
        // Any missing extra leaves its field null.
        mResidentTel = getIntent().getStringExtra("ResidentTel");
        mRoomNo = getIntent().getStringExtra("RoomNo");
        mReasons = getIntent().getStringExtra("Reasons");
        mGoods = getIntent().getStringExtra("Goods");
        mApproveName = getIntent().getStringExtra("ApproveName");
        mId = getIntent().getStringExtra("Id");
        mApproveTime = getIntent().getStringExtra("ApproveTimeStr");

        mServices = new OutInServices(this);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("详情");

        mTvResidentName = (TextView) findViewById(R.id.tv_goodsInfo_ownerName);
        mTvResidentTel = (TextView) findViewById(R.id.tv_goodsInfo_ownerTel);
        mTvRoomNo = (TextView) findViewById(R.id.tv_goodsInfo_roomNo);
        mTvReasons = (TextView) findViewById(R.id.tv_goodsInfo_item);
        mTvGoods = (TextView) findViewById(R.id.tv_goodsInfo_goods);
        mTvApproveName = (TextView) findViewById(R.id.tv_goodsInfo_checkperson);
        mTvApproveTime = (TextView) findViewById(R.id.tv_goodsInfo_checktime);

        mEtRemark = (EditText) findViewById(R.id.et_goodsInfo_remark);

        mBtnSubmit = (Button) findViewById(R.id.btn_goodsInfo_commit);


        mTvResidentName.setText(mResidentName);
        mTvResidentTel.setText(mResidentTel);
        mTvRoomNo.setText(mRoomNo);
        mTvReasons.setText(mReasons);
        mTvGoods.setText(mGoods);
        // A null extra shows here as the text null after the label, because string concatenation
        // turns null into "null". The plain setText calls above show empty text for null instead.
        mTvApproveName.setText("审核人："+mApproveName);
        mTvApproveTime.setText("审核时间："+mApproveTime);

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mTvResidentTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.header_back){
            this.finish();
        }else if (view.getId() == R.id.btn_goodsInfo_commit){
            // Uses the device clock and default locale at second precision, in the same pattern
            // that getOldDate in GoodsInOutFragment uses.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            outTime = timeFormat.format(curDate);

            // Trimmed, so a remark of only spaces is sent as an empty string.
            String remark = mEtRemark.getText().toString().trim();
            // gsApplication is inherited from DefaultBaseActivity, and its label fills the same
            // slot that the list screen fills. Each tap sends a new request.
            mServices.commitGoodsOutMessage(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),mId, UserInformation.getUserInfo().Id,UserInformation.getUserInfo().Name,outTime,remark,handler_goods_out);
        }else if (view.getId() == R.id.tv_goodsInfo_ownerTel){
            //调用系统的拨打电话功能:

            //指定动作和数据
            Uri data = Uri.parse("tel:" + mTvResidentTel.getText().toString().trim());

            Intent intent = new Intent(Intent.ACTION_DIAL, data);
            startActivity(intent);
        }
    }

    private Handler handler_goods_out = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On either failure the screen stays open, so the user can submit again.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error),0);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("操作失败",1000);
                    break;
                case BaseServices.DATA_SUCCESS:
                    // GoodsInOutFragment's receiver listens for this broadcast and reloads its
                    // list when it arrives.
                    Intent mIntent = new Intent("com.zenrotec.visitor3");
                    sendBroadcast(mIntent);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
