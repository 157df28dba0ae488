/*
 * Shows the details of a cleaning exception and lets the user mark it handled. initView reads the
 * exception id from the launching intent and binds the views. When the base class reports a
 * connection, it shows a loading indicator and asks CleaningServices for the details. The reply
 * arrives on HandlerGetException, which fills the content, inspector, task and sign fields.
 * Tapping the complete label opens a confirm dialog, and confirming sends the exception id to the
 * service; HandlerComplete then shows a tip, sends a broadcast and closes the screen. Both
 * handlers close the loading indicator first, whatever the reply.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.Property.Utils.imagescale.ImageScaleUtils;
import com.zenrotec.business.Entities.CleanerAndInspectorExceptionDetail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;

/*
  保洁异常详情
 */
public class CleanerExceptionDetails extends DefaultBaseActivity {
    private ImageButton mIbtnback;
    private TextView mTvtittle;
    private TextView mTvContent;//异常内容
    private TextView mTvComplete;//处理完成
    private LinearLayout mlImagelists;//图片信息
    private CleaningServices mServices;
    /**
     * Read from the ExceptionID intent extra; the same id goes to both the detail request and the
     * completion request, so both act on one exception.
     */
    private String exceptionId;
    /**
     * Holds the last successful detail reply and is set only inside HandlerGetException.
     */
    private CleanerAndInspectorExceptionDetail mDatas;
    //巡视人员
    private TextView mTvInspector;
    private TextView mTvInspectTime;
    //任务信息
    private TextView mTvTaskTitle;//任务名称
    private TextView mTvPlace;//任务地点
    private TextView mTvWorkDate;//任务时间
    private TextView mTvSignInTime;//签到时间
    private TextView mTvSignOutTime;//签退时间
    /**
     * The builder and dialog are created on the first confirm and then kept, so later taps reuse
     * one dialog instead of stacking new ones.
     */
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_clean_cleaner_exception_details2);

        Intent intent = getIntent();
        exceptionId = intent.getStringExtra("ExceptionID");
        mServices = new CleaningServices(this);
        mIbtnback = findViewById(R.id.header_back);
        mIbtnback.setVisibility(View.VISIBLE);
        mTvtittle = findViewById(R.id.header_title);
        mTvtittle.setText("详情");
        mTvContent = findViewById(R.id.tv_exception_content);
        mlImagelists = findViewById(R.id.ll_cleaner_exception_imagelist);
        mTvInspector = findViewById(R.id.tv_inspector_name);
        mTvInspectTime = findViewById(R.id.tv_inspector_time);
        mTvTaskTitle = findViewById(R.id.tv_task_name);
        mTvPlace = findViewById(R.id.tv_task_address);
        mTvWorkDate = findViewById(R.id.tv_task_time);
        mTvSignInTime = findViewById(R.id.tv_signin_time);
        mTvSignOutTime = findViewById(R.id.tv_signout_time);
        mTvComplete = findViewById(R.id.tv_handle_complete);


        // Without a connection nothing is requested, so the screen keeps its layout defaults and
        // no loading indicator is shown.
        if (iSInternetState) {
            showLoading();
            mServices.getTaskCheckedInfoDetailsById(mTel, mToken, exceptionId, HandlerGetException);
        }
    }

    @Override
    public void initEvent() {
        mIbtnback.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.header_back) {
            finish();
        } else if (view.getId() == R.id.tv_handle_complete) {
            secondConfirm();
        }
    }

    //二次确认
    private void secondConfirm() {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        if (mDialog == null) {
            mDialog = mBuilder.create();
        }
        // The content view is inflated anew on each call, so the listeners set below belong to the
        // view the dialog actually shows.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_handle, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                showLoading();
                // The loading indicator shown here is closed by HandlerComplete when the reply
                // arrives.
                mServices.setOperTaskCheckMesg(mTel, mToken, exceptionId, mSid, HandlerComplete);
            }
        });

        mDialog.setCanceledOnTouchOutside(true);
        // The content view is set only after show, because AlertDialog builds its own layout when
        // first shown and would replace a view set earlier.
        mDialog.show();
        if (mDialog.getWindow() == null) {
            return;
        }
        // A plain ColorDrawable gives the window a transparent background, so only the inflated
        // layout's own shape is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Leaves 240 px of margin in total; on a 1080 px wide screen the dialog is 840 px wide.
        params.width = Utility.getScreenWidthforPX(this) - 240;
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setContentView(view);
    }

    private Handler HandlerGetException = new Handler() {
        public void handleMessage(Message msg) {
            closeLoading();
            // Only DATA_SUCCESS is handled; any other result leaves the fields as they were once
            // the loading indicator closes.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = (CleanerAndInspectorExceptionDetail) msg.obj;
                        mTvContent.setText(mDatas.Content);
                        // Only the first CheckInfo entry is shown, as the inspector name and its
                        // Created time; an empty list leaves both views unchanged.
                        if (mDatas.CheckInfo.size() > 0) {
                            mTvInspector.setText("巡视人员：" + mDatas.CheckInfo.get(0).name);
                            mTvInspectTime.setText(mDatas.CheckInfo.get(0).Created);
                        }
                        mTvTaskTitle.setText("任务名称：" + mDatas.Title);
                        mTvPlace.setText("任务地点：" + mDatas.Place);
                        mTvWorkDate.setText("任务时间：" + mDatas.WorkDate + " " + mDatas.WorkTime);
                        // Sign entries are read by position, with index 0 as sign-in and index 1
                        // as sign-out; a missing entry shows as a dash.
                        if (mDatas.Sign.size() == 2) {//有签到和签退
                            mTvSignInTime.setText("签到时间：" + mDatas.Sign.get(0).Created);
                            mTvSignOutTime.setText("签退时间：" + mDatas.Sign.get(1).Created);
                        } else if (mDatas.Sign.size() == 1) {//只有签到
                            mTvSignInTime.setText("签到时间：" + mDatas.Sign.get(0).Created);
                            mTvSignOutTime.setText("签退时间：-");
                        } else {//未签到
                            mTvSignInTime.setText("签到时间：-");
                            mTvSignOutTime.setText("签退时间：-");
                        }

                        ImageScaleUtils.picScale(CleanerExceptionDetails.this, mDatas.Image, mlImagelists);
                    }
                    break;

            }
            super.handleMessage(msg);
        }

        ;

    };
    /**
     * On success, a broadcast with a fixed action reports that the exception was handled, and then
     * the screen closes; any other reply only closes the loading indicator.
     */
    private Handler HandlerComplete = new Handler() {//异常处理
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("异常处理完毕");
                    Intent intent = new Intent();
                    intent.setAction("com.zenrotec.my.test.broadcast444");
                    sendBroadcast(intent);
                    finish();
                    break;

            }
            super.handleMessage(msg);
        }

        ;

    };
}
