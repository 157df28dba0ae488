/*
 * Shows one visitor record and lets the guard scan a pass to continue. initView reads the record
 * ID from the "ID" extra and asks OutInServices for it; handler_record_byId then fills the text
 * views and uses Status to decide whether the scan button and the leave rows show. Tapping scan
 * opens CaptureActivity with request code 1. onActivityResult treats the scanned text as another
 * record ID and looks it up through handler_visitor_record. That handler either shows a tip for a
 * visitor who has left or whose pass has expired, or hands the record's fields to
 * VisitorRecordInformation. Both handlers reuse mDatas, which holds at most one record at a time.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.VisitorRecordInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 访客详情,扫描二维码获取访客记录详情
 */
@SuppressLint("SimpleDateFormat")public class VisitorRecordDetails extends DefaultBaseActivity {
    private ImageButton mIBtnback;
    private TextView mTvTitle;
    /**
     * Holds null if the launching intent had no "ID" extra; the value is passed to the service
     * unchanged.
     */
    private String mID;//访客ID
    /**
     * One service instance serves both lookups: the one by the passed ID and the one by the
     * scanned code.
     */
    private OutInServices mServices;
    /**
     * 访客姓名、访客电话、 被访房号、来访事由 、到访时间、 到访备注、离开时间、离开备注
     */
    private TextView mTvInvitedName,mTvInvitedTel,mTvRoomNo,mTvItem,mTvArriveTime,mTvInRemark,mTvMoveTime,mTvOutRemark;
    private TextView mTvScan;//扫描二维码
    /**
     * Rows for the leave time and leave remark; only a record with Status 2 makes them visible.
     */
    private LinearLayout mll_moveStatus,mll_moveRemark;
    /**
     * Holds the latest record returned by either handler; each success clears it before adding, so
     * it never has more than one entry.
     */
    private List<VisitorRecordInfo> mDatas;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_visitor_information);
        //接收传入的记录ID
        mID=getIntent().getStringExtra("ID");
        // Must exist before the request at the end of initView, which goes through it.
        mServices=new OutInServices(this);
        mDatas=new ArrayList<>();
        //头部内容
        mIBtnback=(ImageButton) findViewById(R.id.header_back);
        mIBtnback.setVisibility(View.VISIBLE);//显示返回图片
        mTvTitle=(TextView)findViewById(R.id.header_title);
        mTvTitle.setText("详情");
        //访客详细信息
        mTvInvitedName=(TextView)findViewById(R.id.tv_visitorInfo_visitorName);
        mTvInvitedTel=(TextView)findViewById(R.id.tv_visitorInfo_visitorTel);
        mTvRoomNo=(TextView)findViewById(R.id.tv_visitorInfo_roomNum);
        mTvItem=(TextView)findViewById(R.id.tv_visitorInfo_item);
        mTvArriveTime=(TextView)findViewById(R.id.tv_visitorInfo_InTime);
        mTvMoveTime=(TextView)findViewById(R.id.tv_visitorInfo_OutTime);
        mTvInRemark=(TextView)findViewById(R.id.tv_visitorInfo_InRemark);
        mTvOutRemark=(TextView)findViewById(R.id.tv_visitorInfo_OutRemark);
        mll_moveStatus=(LinearLayout)findViewById(R.id.ll_visitorInfo_moveStatus);
        mll_moveRemark=(LinearLayout)findViewById(R.id.ll_visitorInfo_moveRemark);
        mTvScan=(TextView)findViewById(R.id.tv_scan);
        //请求得到数据
        mServices.getVisitorRecordByID(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),mID,handler_record_byId);

    }

    @Override
    public void initEvent() {
        // All three views share onClick below, which tells them apart by view ID.
        mTvScan.setOnClickListener(this);
        mIBtnback.setOnClickListener(this);
        mTvInvitedTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_scan://跳转到扫描界面
                Intent intent=new Intent(this,CaptureActivity.class);
                // Request code 1 is what onActivityResult checks before it reads the scan result.
                startActivityForResult(intent,1);
                break;
            case R.id.tv_visitorInfo_visitorTel:
            	// 打电话
            	String tel = mTvInvitedTel.getText().toString().trim();
            	Uri uri = Uri.parse("tel:" + tel);
            	// ACTION_DIAL only opens the dialer with the number filled in; the user still
            	// places the call.
            	Intent intentCall = new Intent(Intent.ACTION_DIAL, uri);
            	startActivity(intentCall);
            	break;
            default:
                break;

        }
    }
    //请求ID返回
    private Handler handler_record_byId=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // DATA_SUCCESS carries the record in msg.obj; the two failure codes only write to the
            // log, so the views keep their layout text.
            switch (msg.what){
                case BaseServices.DATA_SUCCESS://有数据返回
                	
                    if (msg.obj!=null){//根据ID查询到数据，给组件赋值
                        mDatas.clear();
                        mDatas.add((VisitorRecordInfo)msg.obj);
                        // Reads back the single entry just added, the same object as msg.obj.
                        VisitorRecordInfo vr=mDatas.get(0);
                        mTvInvitedName.setText(vr.InviterName);
                        mTvInvitedTel.setText(vr.InviterTel);
                        mTvRoomNo.setText(vr.RoomNo);
                        mTvItem.setText(vr.Reasons);
                        mTvArriveTime.setText(vr.TimeInStr);
                        mTvInRemark.setText(vr.Memo);
                        //已离开时显示离开时间和备注
                        if(vr.Status == 2){
                            mll_moveStatus.setVisibility(View.VISIBLE);
                            mll_moveRemark.setVisibility(View.VISIBLE);
                            mTvMoveTime.setText(vr.TimeOutStr);
                            mTvOutRemark.setText(vr.MemoOut);
                            // The scan button is hidden because a scan of a visitor who has left
                            // would only end in the "visitor has left" tip in
                            // handler_visitor_record.
                            mTvScan.setVisibility(View.GONE);
                        }else if(vr.Status == 3){
                            // Status 3 hides the scan button but leaves the leave rows as they
                            // are; handler_visitor_record reports this status as an expired pass.
                            mTvScan.setVisibility(View.GONE);
                        }else if(vr.Status == 0||vr.Status==1){
                            // Only statuses 0 and 1 show the scan button; any other value leaves
                            // its visibility as the layout set it.
                            mTvScan.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE://无数据返回
                	Log.i("hkajshdkjahsjk","--------1--------");

                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("hkajshdkjahsjk","--------2--------");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    //在扫描二维码返回数据时调用
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据扫描结果查询访客记录
        if (resultCode == RESULT_OK&&requestCode==1) {
            // The scanner hands back its decoded text under the "result" key.
            Bundle bundle = data.getExtras();
            String ScanQRCodeVisitorRecordResult = bundle.getString("result");
            // The scanned text is used directly as the record ID. The reply goes to
            // handler_visitor_record, not the display handler, so this screen's fields are not
            // refilled.
            mServices.getVisitorRecordByID(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),ScanQRCodeVisitorRecordResult,handler_visitor_record);
        }
    }
    //处理二维码所带ID
    private Handler handler_visitor_record=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Unlike handler_record_byId, every handled outcome here gives the user feedback: a
            // tip for each failure code, or a move to the next screen.
            switch (msg.what){
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas.clear();
                        mDatas.add((VisitorRecordInfo)msg.obj);
                        VisitorRecordInfo vr=mDatas.get(0);
                        if (vr.Status == 2){//离开
                            showTip("访客已出门",1000);
                        }else if (vr.Status == 3){
                            showTip("访客证已过期",1000);
                        }else{
                            // Reached for any Status other than 2 or 3, for example 0 or 1.
                            try {
                                HashMap<String, String> extras = new HashMap<String, String>();
                                // The map holds only Strings, so Status is converted; for example
                                // 1 becomes "1".
                                extras.put("Status", String.valueOf(vr.Status));
                                extras.put("Id", vr.Id);
                                extras.put("InviterName", vr.InviterName);
                                extras.put("InviterTel", vr.InviterTel);
                                extras.put("RoomNo", vr.RoomNo);
                                extras.put("SponsorName", vr.SponsorName);
                                extras.put("SponsorTel", vr.SponsorTel);
                                extras.put("Reasons", vr.Reasons);
                                extras.put("Memo", vr.Memo);
                                // Passes the target class name and the extras map; a null field
                                // such as a missing Memo goes into the map as null.
                                gotoActivityAndFinish(VisitorRecordInformation.class.getName(), extras);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // Tip asking the user to show a valid QR code, shown when the lookup by the
                    // scanned text returns no record.
                    showTip("请出示有效二维码",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // A request failure shows the app's network error string.
                    showTip(getString(R.string.network_error), 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
