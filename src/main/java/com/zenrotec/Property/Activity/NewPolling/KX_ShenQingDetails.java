/*
 * Shows the details of one patrol application and lets the user approve or reject it. initView
 * reads the application ID and an optional source marker from the launching Intent and starts a
 * detail request. HandlerGetList receives the result, stores it in mDetailDatas, fills the header
 * texts and then builds three list adapters for approvers, tasks and the operation timeline.
 * Clicking agree or refuse checks the reason text and sends a status code through submitResult,
 * and HandlerSubmit handles the reply. On success it posts two sticky EventBus events carrying the
 * application's CID and closes the screen.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.newpolling.KX_DB;
import com.zenrotec.Property.Activity.eventbus.newpolling.KX_YB;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Inspection_ApplyForPatrol_Approver_List;
import com.zenrotec.business.Entities.Inspection_ApplyForPatrol_Detailer_List;
import com.zenrotec.business.Entities.Inspection_ApplyForPatrol_Oper_List;
import com.zenrotec.business.Entities.MY_KXSH;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：已提交申请明细页上的申请明细
 */
public class KX_ShenQingDetails extends DefaultBaseActivity {
    private ImageButton mIBtnBack;//返回键
    private TextView mTvTitle, mTv1, mTv2, mTv3, mTv4, mTv5, mTvAgree, mTvRefuse;//title栏，申请人，审批状态，申请日期，申请单号，申请说明，同意，拒绝按钮
    private LinearLayout mLinear, mLinearReason; //底部onClick,填写理由
    private BaseServices mServices;
    /**
     * Null until HandlerGetList receives data; the three adapter builders and HandlerSubmit read
     * it afterwards.
     */
    private MY_KXSH mDetailDatas;
    /**
     * Application ID from the Intent extra "ID", sent with both the detail request and the
     * approval submit.
     */
    private String mID;
    /**
     * Shared by the header, the task rows and the timeline rows, which cut fixed character ranges
     * out of its output.
     */
    private SimpleDateFormat mFormat;
    private EditText mEtReason;
    /**
     * Intent extra "FromClass"; only its being empty or not is checked, to decide whether the
     * approve/reject controls appear.
     */
    private String mFromClass;
    private CustomerListView mLvMan, mLvTask, mLvOperate;
    private BaseListViewAdapter<Inspection_ApplyForPatrol_Detailer_List> mAdapter;
    private BaseListViewAdapter<Inspection_ApplyForPatrol_Oper_List> mOperAdapter;//操作人
    private BaseListViewAdapter<Inspection_ApplyForPatrol_Approver_List> mManAdapter;//审批人

    @Override
    public void initView() {
        // The layout must be set before any findViewById call below, or each lookup would find
        // nothing.
        setContentView(R.layout.module_activity_newpolling_mykxsq_details);
        mID = getIntent().getStringExtra("ID");
        mFromClass = getIntent().getStringExtra("FromClass");
        // Pattern "yyyy-MM-dd HH:mm" puts MM-dd at indices 5–9 and HH:mm at 11–15, which the
        // timeline's substring calls rely on.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mServices = new BaseServices();
        // 初始化控件
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvMan = (CustomerListView) findViewById(R.id.lv_listview_man);//审批人
        mLvOperate = (CustomerListView) findViewById(R.id.lv_listview);//操作人
        mLvTask = (CustomerListView) findViewById(R.id.lv_listview_task);//任务ListView
        mTv1 = (TextView) findViewById(R.id.tv_shenqingren);
        mTv2 = (TextView) findViewById(R.id.tv_shenpizhuangtai);
        mTv3 = (TextView) findViewById(R.id.tv_shenqingriqi);
        mTv4 = (TextView) findViewById(R.id.tv_shenqingdanhao);
        mTv5 = (TextView) findViewById(R.id.tv_shenqingshuoming);
        mLinear = (LinearLayout) findViewById(R.id.ll_bottom);
        mLinearReason = (LinearLayout) findViewById(R.id.ll_reason);
        mEtReason = (EditText) findViewById(R.id.et_reason);
        mTvAgree = (TextView) findViewById(R.id.tv_agree);
        mTvRefuse = (TextView) findViewById(R.id.tv_refuse);
        mTvTitle.setText("详情");
        
        // Runs last, because the reply handler writes into the views looked up above.
        obtainMyShenQingList();
    }

    Handler HandlerGetList = new Handler() {
        public void handleMessage(Message msg) {
            // The loading indicator is closed first, so it disappears whatever the reply is.
            closeLoading();
            switch (msg.what) {
                // What -998 is for is not shown here; it only dismisses the loading indicator and
                // shows nothing else.
                case -998:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                
                    showTip("详情页数据获取失败");
                
                    break;
                case BaseServices.DATA_SUCCESS: // 成功
                    if (msg.obj != null) {
                        mDetailDatas = (MY_KXSH) msg.obj;
                        mTv1.setText("申请人：" + mDetailDatas.StaffName); //申请人
                        // Codes 1, 2 and 3 map to in-approval, passed and not passed. Any other
                        // value leaves the status text and colour as the layout sets them.
                        switch (mDetailDatas.Status) { // 申请状态(1审批中 2通过 3未通过)
                            case 1:
                                mTv2.setText("审批中");
                                mTv2.setTextColor(getResources().getColor(R.color.status_2));
                                break;
                            case 2:
                                mTv2.setText("已通过");
                                mTv2.setTextColor(getResources().getColor(R.color.status_3));
                                break;
                            case 3:
                                mTv2.setText("未通过");
                                mTv2.setTextColor(getResources().getColor(R.color.status_4));
                        
                                break;
                            default:
                                break;
                        }
			
			// Both bars are only ever made visible here. Example: with a FromClass given and
			// Status 1, the reason box and buttons appear, while with Status 3 they stay as laid
			// out.
			if (!TextUtils.isEmpty(mFromClass) && mDetailDatas.Status != 3) { //有来源页时显示底部按钮和理由，未通过时不显示
			    mLinear.setVisibility(View.VISIBLE);
			    mLinearReason.setVisibility(View.VISIBLE);
			}
                        mTv3.setText("申请日期：" + mFormat.format(mDetailDatas.CreateDate)); //申请时间
                        mTv4.setText("申请单号：" + mDetailDatas.OrderNumber); // 申请单号
                        mTv5.setText("申请说明：" + mDetailDatas.Remark); // 申请说明
                        
                        // The adapters are built only after data arrives because each one binds a
                        // list field of mDetailDatas.
                        initShenPiManAdapter(); //审批人adapter
                        initTaskAdapter(); //任务adapter
                        initOperateListAdapter();//操作人adapter
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("详情页数据获取失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Binds one row per approver with their name and a dial button that uses the StaffTel of that
     * row's item.
     */
    private void initShenPiManAdapter() {
        mManAdapter = new BaseListViewAdapter<Inspection_ApplyForPatrol_Approver_List>(this,
                R.layout.list_item_newpolling_shenpiren, mDetailDatas.Inspection_ApplyForPatrol_Approver_List) {
            @Override
            public void convert(BaseViewHolder holder, final Inspection_ApplyForPatrol_Approver_List al) {
                holder.setText(R.id.tv_name,al.StaffName);//姓名
                View mIBtnDial =  holder.getView(R.id.ibtn_dial); //拨打电话
                mIBtnDial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is requested.
                        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel: " + al.StaffTel)));
                    }
                });
            }
        };
        mLvMan.setAdapter(mManAdapter);
    }
    /**
     * Binds one row per task with name, start time, end time and device name, all formatted
     * through mFormat.
     */
    private void initTaskAdapter() {
        mAdapter = new BaseListViewAdapter<Inspection_ApplyForPatrol_Detailer_List>(this,
                R.layout.list_item_newpolling_shenpi_task, mDetailDatas.Inspection_ApplyForPatrol_Detailer_List) {
            @Override
            public void convert(BaseViewHolder holder, Inspection_ApplyForPatrol_Detailer_List al) {
                holder.setText(R.id.tv_renwumingcheng,al.TaskMainName);//任务名称
                holder.setText(R.id.tv_kaishishijian,"开始时间：" + mFormat.format(al.TaskBegindate));//开始时间
                holder.setText(R.id.tv_jieshushijian,"结束时间：" + mFormat.format(al.TaskEnddate));//结束时间
                holder.setText(R.id.tv_shebeimingcheng,al.TaskDetailerName); //设备名称
            }

        };
        mLvTask.setAdapter(mAdapter);
    }
    /**
     * Written by each convert call of the operation adapter, so it only holds the 1-based position
     * of the row bound most recently.
     */
    int mCurrentPos = 0;
    /**
     * Set to the views of the row being bound just before updateTextColorStatus is called, so that
     * method styles only that row.
     */
    private TextView mTvMonth, mTvHour, mTvStatus, mTvOperator, mTvMemo;
    //操作人adapter
   private void initOperateListAdapter() {
       // Reverses the list in place inside mDetailDatas, so the timeline lists entries in the
       // opposite order to the one received and the first row shown is the server's last entry.
       if(mDetailDatas.Inspection_ApplyForPatrol_Oper_List != null){
           Collections.reverse(mDetailDatas.Inspection_ApplyForPatrol_Oper_List);
       }
        mOperAdapter = new BaseListViewAdapter<Inspection_ApplyForPatrol_Oper_List>(this,
                R.layout.item_inspection_house_timeline2, mDetailDatas.Inspection_ApplyForPatrol_Oper_List) {
            @Override
            public void convert(BaseViewHolder holder, Inspection_ApplyForPatrol_Oper_List al) {
                // Row position is the item's index in mDatas plus 1, so it matches the real row
                // index however often or in whatever order rows are bound.
                mCurrentPos = mDatas.indexOf(al) + 1;
                if (mCurrentPos > mDatas.size()) {
                    mCurrentPos = 1;
                }
                if (mCurrentPos > 1) {
                    Log.e("bipbip", "操作人：" + al.StaffName);
                }
                mTvStatus = (TextView) holder.getView(R.id.tv_status);
                mTvOperator = (TextView) holder.getView(R.id.tv_caozuoren);
                mTvMemo = (TextView) holder.getView(R.id.tv_beizhu);
                mTvMonth = (TextView) holder.getView(R.id.tv_month);
                mTvHour = (TextView) holder.getView(R.id.tv_hour);
                // Example: the formatted text "yyyy-MM-dd HH:mm" gives "MM-dd" from characters 5
                // to 9 and "HH:mm" from characters 11 to 15.
                String month = mFormat.format(al.CreateDate).substring(5, 10);
                String hour = mFormat.format(al.CreateDate).substring(11, 16);
                mTvMonth.setText(month);
                mTvHour.setText(hour);
                mTvOperator.setText("操作人：" + al.StaffName);
                Log.e("bipbip", "操作人：" + al.StaffName);
                mTvStatus.setText(al.Oper);
                
                if (TextUtils.isEmpty(al.Remark)) {
                    mTvMemo.setVisibility(View.GONE);
                } else {
                    mTvMemo.setVisibility(View.VISIBLE);
                    mTvMemo.setText("备注：" + al.Remark);
                }
                ImageView ivUp = (ImageView) holder.getView(R.id.iv_up);
                View viewDown = holder.getView(R.id.view_down);
                // A single entry shows the top marker without the connecting line below it and
                // uses dark text. The first of several gets the green marker and dark text. Every
                // other row is grey, and the last row also hides the line below.
                if (mDatas.size() == 1) {
                    updateTextColorStatus(true);
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.GONE);
                } else if (mCurrentPos == 1) {
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.VISIBLE);
                    ivUp.setImageResource(R.mipmap.timeline_green2);
                    updateTextColorStatus(true);
                } else {
                    if (mCurrentPos == mDatas.size()) {
                        viewDown.setVisibility(View.GONE);
                    } else {
                        viewDown.setVisibility(View.VISIBLE);
                    }
                    ivUp.setImageResource(R.mipmap.timeline_gray2);
                    updateTextColorStatus(false);
                }
            }
        };
        mLvOperate.setAdapter(mOperAdapter);
   }
    //动态改变时间、状态、操作人、备注文字颜色
    private void updateTextColorStatus(boolean isColor) {
        if (isColor) {
            mTvMonth.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMonth.getPaint().setFakeBoldText(true);  //字体加粗
            mTvHour.setTextColor(Color.parseColor("#4A4A4A"));
            mTvHour.getPaint().setFakeBoldText(true);
            mTvStatus.setTextColor(Color.parseColor("#4A4A4A"));
            mTvStatus.getPaint().setFakeBoldText(true);
            mTvOperator.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMemo.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            mTvMonth.setTextColor(Color.parseColor("#9B9B9B"));
            mTvHour.setTextColor(Color.parseColor("#9B9B9B"));
            mTvStatus.setTextColor(Color.parseColor("#9B9B9B"));
            mTvOperator.setTextColor(Color.parseColor("#9B9B9B"));
            mTvMemo.setTextColor(Color.parseColor("#9B9B9B"));
        }
    }
    
    /**
     * mTel and mToken are not declared in this class; the reply comes back through HandlerGetList,
     * which reads the ID's details.
     */
    private void obtainMyShenQingList() {
        showLoading();
        mServices.getMyApplyDetails(mTel, mToken, mID, HandlerGetList);
    }
    
    
    @Override
    public void initEvent() {
        // The activity itself is the listener, so every click goes through onClick and is told
        // apart by the view ID.
        mTvAgree.setOnClickListener(this);
        mTvRefuse.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_agree:
                submitResult(2); //2代表通过
                break;
            case R.id.tv_refuse:
                submitResult(3); //3代表拒绝
                break;
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * status is 2 for agree or 3 for refuse, the same codes the header maps to passed and not
     * passed. An empty or whitespace-only reason stops the request before the loading indicator is
     * shown.
     */
    private void submitResult(int status) {
        String reason = mEtReason.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            showTip("请填写同意或拒绝原因");
            return;
        }
        showLoading();
        // mSid is also not declared here; the reply is handled by HandlerSubmit.
        mServices.submitResult(mTel, mToken, mID, mSid, reason,status, HandlerSubmit);
    }
    
    /**
     * Unlike HandlerGetList, this handler does not close the loading indicator for every message.
     * On a true success it finishes the screen instead.
     */
    Handler HandlerSubmit = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -998:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip("审核失败、请稍后重试");
                    break;
                case BaseServices.DATA_SUCCESS: // 提交审核
                    // On DATA_SUCCESS the payload is expected to be a Boolean saying whether the
                    // server accepted the decision; false is handled the same way as a failure.
                    boolean isOrNo = (boolean) msg.obj;
                    if (isOrNo) {
                        showTip("审核成功");
                        // Sticky posts stay held by EventBus, so a subscriber that registers after
                        // this screen closes still receives the latest KX_DB and KX_YB events for
                        // this CID.
                        EventBus.getDefault().postSticky(new KX_DB(mDetailDatas.CID));
                        EventBus.getDefault().postSticky(new KX_YB(mDetailDatas.CID));
                        KX_ShenQingDetails.this.finish();
                    } else {
                        closeLoading();
                        showTip("审核失败、请稍后重试");
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("审核失败、请稍后重试");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
}
