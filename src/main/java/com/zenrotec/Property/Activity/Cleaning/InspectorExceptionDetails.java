/*
 * Shows the details of one cleaning exception and lets the user mark it as handled or share it.
 * initView binds the views and, when online, requests the record for the intent's ID.
 * HandlerGetException fills the screen from that record and stores it in mDatas, which the share
 * button reads. Tapping the handle-complete text opens a confirmation dialog. Confirming sends the
 * handling request, and HandlerComplete then runs the same fetch again so the screen shows the new
 * status.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BottomDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.Property.Utils.imagescale.ImageScaleUtils;
import com.zenrotec.business.Entities.CleanerAndInspectorExceptionDetail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;

public class InspectorExceptionDetails extends DefaultBaseActivity {
    private ImageButton mIBtnback;
    /**
     * Taken from the "ExceptionID" intent extra. The same value is sent with both the detail fetch
     * and the handling request.
     */
    private String      mExceptionID;
    private TextView    mTv1,mTv2,mTv3,mTv4,mTv5,mTv6,mTv7,mTv8,mTv9,mTv10,mTv11;
    private LinearLayout mLinearType1,mLinearType2;
    private RelativeLayout mReScan;
    private TextView    mTvScan;
    private LinearLayout mll;
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    /**
     * Becomes true as soon as the handle button is tapped, before the dialog is answered.
     * Cancelling the dialog therefore still makes the back button send the broadcast.
     */
    boolean isWB = false;
    private ImageButton mIBtnShare;
    private CleaningServices mServices;
    /**
     * Stays null until the first fetch succeeds. Until then, onClick ignores the share button.
     */
    private CleanerAndInspectorExceptionDetail mDatas;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inspector_exception_details2);
        mExceptionID = getIntent().getStringExtra("ExceptionID");
        mServices = new CleaningServices(this);
        mIBtnback = findViewById(R.id.header_back);
        mIBtnShare = findViewById(R.id.header_edit);
        mIBtnback.setVisibility(View.VISIBLE);
        mIBtnShare.setVisibility(View.VISIBLE);
        mIBtnShare.setImageResource(R.mipmap.share);
        TextView tvTitle = findViewById(R.id.header_title);
        tvTitle.setText("详情");
        mTv1=findViewById(R.id.tv_status);
        mTv2=findViewById(R.id.tv_cleaner_name);
        mTv3=findViewById(R.id.tv_handle_time);
        mTv4=findViewById(R.id.tv_exception_content);
        mTv5=findViewById(R.id.tv_inspector_name);
        mTv6=findViewById(R.id.tv_inspector_time);
        mTv7=findViewById(R.id.tv_task_name);
        mTv8=findViewById(R.id.tv_task_address);
        mTv9=findViewById(R.id.tv_task_time);
        mTv10=findViewById(R.id.tv_signin_time);
        mTv11=findViewById(R.id.tv_signout_time);
        mLinearType1=findViewById(R.id.ll0);
        mLinearType2=findViewById(R.id.ll3);
        mReScan=findViewById(R.id.rl);
        mTvScan=findViewById(R.id.tv_handle_complete);
        mll=findViewById(R.id.ll_cleaner_exception_imagelist);
        // When offline, no request or tip is made, so the views keep their layout defaults.
        if (iSInternetState) {
            showLoading();
            mServices.getTaskCheckedInfoDetailsById(mTel,mToken,mExceptionID,HandlerGetException);
        }
    }

    @Override
    public void initEvent() {
        mTvScan.setOnClickListener(this);
        mIBtnback.setOnClickListener(this);
        mIBtnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_back) {
            if(isWB){
                // Sent only after the handle button has been tapped on this screen, just before
                // the activity closes.
                Intent intent =new Intent().setAction("com.zenrotec.my.test.broadcast222");
                sendBroadcast(intent);
            }
            finish();
        }
        else if(v.getId()==R.id.tv_handle_complete){
            isWB = true;
            secondConfirm();
        }
        else if(v.getId()==R.id.header_edit && mDatas != null){
            BottomDialog dialog;
            // The last argument parses as CleanerName == null ? "外包任务" : (CleanerName + suffix).
            // With no cleaner, only "外包任务" is shared, without the deadline note.
            dialog = new BottomDialog(this,mDatas.SharedUrl,mDatas.Title,"",mDatas.CleanerName==null?"外包任务":mDatas.CleanerName+" 请当天处理，过期入档。");
            dialog.uploadImageUI(this);
        }
    }


    /**
     * Receives the detail fetch result. msg.what selects success, a service failure or an HTTP
     * failure, and on success msg.obj carries the record.
     */
    Handler HandlerGetException= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first so the loading indicator closes whatever the outcome.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = (CleanerAndInspectorExceptionDetail) msg.obj;
                        Log.e("iopiop", "CleanerAndInspectorExceptionDetail==" + mDatas.Image.size());
                        // Type 0 shows the cleaner and sign sections and always hides the rescan
                        // row. Any other type hides both sections and shows the rescan row only
                        // while Status is 0.
                        if (mDatas.Type==0){
                            mReScan.setVisibility(View.GONE);
                            mLinearType1.setVisibility(View.VISIBLE);
                            mLinearType2.setVisibility(View.VISIBLE);
                            if(mDatas.Status==0){
                                mTv1.setText("待处理");
                                mTv3.setText("处理时间：-");
                                mTv1.setTextColor(getResources().getColor(R.color.status_1));
                            }else{
                                mTv1.setText("已处理");
                                mTv1.setTextColor(getResources().getColor(R.color.status_3));
                                mTv3.setText("处理时间：" + mDatas.CleanerOperDate);
                            }
                            mTv2.setText("操作人员：" + mDatas.CleanerName);
                            // Index 0 is read as the sign-in and index 1 as the sign-out. For
                            // example, a size of 1 gives the sign-in time and "签退时间：-". Any size
                            // other than 1 or 2 shows "-" for both.
                            if (mDatas.Sign.size() == 2) {
                                mTv10.setText("签到时间：" + mDatas.Sign.get(0).Created);
                                mTv11.setText("签退时间：" + mDatas.Sign.get(1).Created);
                            } else {
                                if (mDatas.Sign.size() == 1) {
                                    mTv10.setText("签到时间：" + mDatas.Sign.get(0).Created);
                                } else {
                                    mTv10.setText("签到时间：-");
                                }
                                mTv11.setText("签退时间：-");
                            }
                        }else{
                            if(mDatas.Status==0){
                                mReScan.setVisibility(View.VISIBLE);
                            }else{
                                mReScan.setVisibility(View.GONE);
                            }
                            mLinearType1.setVisibility(View.GONE);
                            mLinearType2.setVisibility(View.GONE);
                        }
                        mTv4.setText(mDatas.Content);
                        // Only the first inspection entry is shown. If the list is empty, the
                        // inspector name and time views are left unchanged.
                        if (mDatas.CheckInfo.size() > 0) {
                            mTv5.setText("巡视人员：" + mDatas.CheckInfo.get(0).name);
                            mTv6.setText(mDatas.CheckInfo.get(0).Created);
                        }
                        mTv7.setText("任务名称：" + mDatas.Title);
                        mTv8.setText("任务地点：" + mDatas.Place);
                        mTv9.setText("任务时间：" + mDatas.WorkDate + " " + mDatas.WorkTime);
                        // Lays out the record's images inside mll.
                        ImageScaleUtils.picScale(InspectorExceptionDetails.this,mDatas.Image,mll);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
                // An HTTP failure shows the same tip as a service-level failure.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Receives the result of the handling request. On success it shows a tip and, when online,
     * fetches the details again. The loading indicator closed above is then shown again until
     * HandlerGetException closes it.
     */
    Handler HandlerComplete= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("异常处理完毕");
                    if (iSInternetState) {
                        showLoading();
                        mServices.getTaskCheckedInfoDetailsById(mTel,mToken,mExceptionID,HandlerGetException);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("异常处理失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("异常处理失败");
                    break;
            }
        }
    };

    /**
     * Builds the confirmation dialog once and reuses it on later taps. A fresh content view, with
     * new listeners, is inflated on every call.
     */
    private void secondConfirm() {
        if (mBuilder == null)
            mBuilder = new AlertDialog.Builder(this);
        if (mDialog == null)
            mDialog = mBuilder.create();

        View view =   LayoutInflater.from(this).inflate(R.layout.dialog_confirm_handle,null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Closes the dialog before the request starts. The handled state only appears on screen
        // after HandlerComplete refetches.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showLoading();
                mServices.setOperTaskCheckMesg(mTel,mToken,mExceptionID,mSid,HandlerComplete);
            }
        });
        // Tapping outside the dialog behaves like cancel: no request is sent.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        // Without a window, the dialog stays shown but without the custom view or sizing.
        if (mDialog.getWindow() == null)
            return;
        // The no-argument ColorDrawable is transparent, so only the inflated layout's own
        // background is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // The width is the screen width in pixels minus 240. For example, a 1080 px screen gives
        // an 840 px dialog.
        params.width=Utility.getScreenWidthforPX(this)-240;
        mDialog.getWindow().setAttributes(params);
        // The custom view is installed after show(), directly on the window.
        mDialog.getWindow().setContentView(view);
    }
}
