/*
 * Shows one goods out record. The record id comes from the "ID" intent extra and is fetched by
 * getGoodsRecordByID with the user's phone number and gsApplication.getLabel(), and the reply
 * handler fills the text views. Tapping the resident's phone number opens the dialer with it.
 * Network and data failures are only logged, so the views keep their layout text.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.GoodsOutInInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class GoodsInOutDetails extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvOwnerName,mTvOwnerTel,mTvRoomNo,mTvItem,mTvGoods,mTvCheckPerson,mTvCheckTime,mTvOutTime,mTvRemark;
    private OutInServices mServices;
    /**
     * Holds only the latest record, cleared before each add.
     */
    private List<GoodsOutInInfo> mDatas;
    private String mID;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_goods_details);
        // Null when the launching intent has no "ID" extra.
        mID = getIntent().getStringExtra("ID");
        mServices = new OutInServices(GoodsInOutDetails.this);
        mDatas = new ArrayList<GoodsOutInInfo>();
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("详情");

        mTvOwnerName = (TextView) findViewById(R.id.tv_goodsDetails_ownerName);
        mTvOwnerTel = (TextView) findViewById(R.id.tv_goodsDetails_ownerTel);
        mTvRoomNo = (TextView) findViewById(R.id.tv_goodsDetails_roomNo);
        mTvItem = (TextView) findViewById(R.id.tv_goodsDetails_item);
        mTvGoods = (TextView) findViewById(R.id.tv_goodsDetails_goods);
        mTvCheckPerson = (TextView) findViewById(R.id.tv_goodsDetails_checkPerson);
        mTvCheckTime = (TextView) findViewById(R.id.tv_goodsDetails_checkTime);
        mTvOutTime = (TextView) findViewById(R.id.tv_goodsDetails_outTime);
        mTvRemark = (TextView) findViewById(R.id.tv_goodsDetails_remark);

        // The request is sent last, after every view is bound, because the reply handler writes
        // straight into these fields.
        mServices.getGoodsRecordByID(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),mID,handler_goodsrecord_byId);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvOwnerTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; back and dial handling follow here.
        super.onClick(v);
        if (v.getId() == R.id.header_back) {
            finish();
        }else if(v.getId() == R.id.tv_goodsDetails_ownerTel){
            // Uses the text currently shown, so before the reply arrives it dials whatever the
            // layout holds. ACTION_DIAL only opens the dialer with the number filled in and places
            // no call.
            Uri uri = Uri.parse("tel:"+mTvOwnerTel.getText().toString().trim());
            Intent intent = new Intent(Intent.ACTION_DIAL,uri);
            startActivity(intent);
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so its messages and the view
     * updates run there.
     */
    private Handler handler_goodsrecord_byId = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null){
                        mDatas.clear();
                        mDatas.add((GoodsOutInInfo)msg.obj);
                        GoodsOutInInfo obj = mDatas.get(0);
                        mTvOwnerName.setText(obj.ResidentName);
                        mTvOwnerTel.setText(obj.ResidentTel);
                        mTvRoomNo.setText(obj.RoomNo);
                        mTvItem.setText(obj.Reasons);
                        mTvGoods.setText(obj.Goods);
                        // String concatenation turns a null field into text; for example, a null
                        // ApproveName shows as "审核人：null".
                        mTvCheckPerson.setText("审核人："+obj.ApproveName);
                        mTvCheckTime.setText("审核时间："+obj.ApproveTimeStr);
                        mTvRemark.setText(obj.PassMemo);
                        mTvOutTime.setText(obj.PassTimeStr);
                    }
                    break;
                // Failures are only logged, leaving the screen as laid out.
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("hkajshdkjahsjk","--------5--------");
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("hkajshdkjahsjk","--------4--------");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
