/*
 * Shows the read-only details of an inspected cleaning task: task name, place, time, instructions,
 * check standard, inspector and inspection time, and, for type-0 tasks, the cleaner's sign-in and
 * sign-out times. initView binds the views and calls obtainDetails, which asks CleaningServices
 * for the task. The result comes back as a Message to HandlerGetCheckedDetails, which fills the
 * views. The "add exception" label opens InspectorCommitException for the same task id.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CleanerTaskDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;

/**
 * 清洁模块 - 巡视员 - 首页任务（我的任务）-已巡视 - 已完成详情
 */

public class InspectorCheckedDetails extends DefaultBaseActivity{
    private ImageButton mIbtn_back;
    private CleaningServices mServices;
    private TextView mTvTaskName,
                        mTvTaskLocation,
                            mTvTaskTime,
                                mTvInspectTime,
                                    mTvOperateInstruction,
                                        mTvCheckStandard,
                                            mTvInspectorName,
                                                mTvAddException,
                                                    mTvCleanerName,
                                                        mTvCleanerSignInTime,
                                                            mTvCleanerCompleteTime;
    private LinearLayout mLinearType;

    /**
     * Read from the "TaskID" intent extra. It is used for the details request and passed on as
     * "TaskID2" when an exception is added.
     */
    private String mTaskId;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inspector_checked_details2);
        mTaskId=getIntent().getStringExtra("TaskID");
        mServices=new CleaningServices(InspectorCheckedDetails.this);
        mIbtn_back = findViewById(R.id.header_back);
        ((TextView)findViewById(R.id.header_title)).setText("详情");
        mTvInspectorName = findViewById(R.id.tv_inspector_name);
        mTvInspectTime = findViewById(R.id.tv_inspector_signin_time);
        mTvCleanerName = findViewById(R.id.tv_operator_name);
        mTvCleanerCompleteTime = findViewById(R.id.tv_signout_time);
        mTvCleanerSignInTime = findViewById(R.id.tv_signin_time);
        mTvTaskName = findViewById(R.id.tv_task_name);
        mTvTaskLocation = findViewById(R.id.tv_task_address);
        mTvTaskTime = findViewById(R.id.tv_task_time);
        mTvOperateInstruction = findViewById(R.id.tv_operate_instruction);
        mTvCheckStandard = findViewById(R.id.tv_standard);
        mTvAddException = findViewById(R.id.tv_commit_exception);

        // Holds the cleaner's fields. It is shown only for tasks whose Type is 0.
        mLinearType=findViewById(R.id.ll3);
        obtainDetails();
    }

    /**
     * Sends the request only when the inherited iSInternetState flag is set. Otherwise no spinner
     * is shown and the views keep their layout defaults.
     */
    private void obtainDetails() {
        if(iSInternetState){
            showLoading();
            mServices.getCleanTaskDetailsByTaskId(mTel, mToken, mTaskId, HandlerGetCheckedDetails);
        }
    }

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
        mTvAddException.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.header_back){
            finish();
        }else if(v.getId()==R.id.tv_commit_exception){
            // The extra key differs from the one this screen reads ("TaskID2" rather than
            // "TaskID"), so the receiving activity must read "TaskID2".
            startActivity(new Intent(this,InspectorCommitException.class)
            .putExtra("TaskID2",mTaskId));
        }
    }

    /**
     * Receives the result of getCleanTaskDetailsByTaskId. REQUEST_FAILURE means a network error,
     * DATA_SUCCESS carries a CleanerTaskDetails in obj, and DATA_FAILURE shows a generic failure
     * tip.
     */
    Handler HandlerGetCheckedDetails=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The spinner is closed before the switch, so it closes for every message type,
            // including unrecognised ones.
            closeLoading();
            switch (msg.what){
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null){
                        CleanerTaskDetails details= (CleanerTaskDetails)msg.obj;
                        if(details.Type==0){
                            mLinearType.setVisibility(View.VISIBLE);
                            mTvCleanerName.setText("操作人员：" + details.CleanerName);
                            // Sign-out is tested first because it implies both sign entries exist:
                            // Sign index 0 is read as sign-in and index 1 as sign-out. When only
                            // cleaner_signIn is true, only index 0 is read. For example, a
                            // two-entry Sign list with both flags true shows both times.
                            if (details.cleaner_signOut) {
                                mTvCleanerCompleteTime.setText("签退时间：" + details.Sign.get(1).Created);
                                mTvCleanerSignInTime.setText("签到时间：" + details.Sign.get(0).Created);
                            } else if (details.cleaner_signIn) {
                                mTvCleanerCompleteTime.setText("签退时间：-");
                                mTvCleanerSignInTime.setText("签到时间：" + details.Sign.get(0).Created);
                            } else {
                                mTvCleanerCompleteTime.setText("签退时间：-");
                                mTvCleanerSignInTime.setText("签到时间：-");
                            }
                        }else{
                            mLinearType.setVisibility(View.GONE);
                        }
                        mTvInspectorName.setText("巡视人员：" + details.CheckerName);                               //巡视人员
                        // The inspection time is taken from the first CheckInfo entry, and only
                        // when checkeder is true; otherwise a dash is shown.
                        if (details.checkeder) {
                            mTvInspectTime.setText("巡视时间：" + details.CheckInfo.get(0).Created);             //巡视时间
                        } else {
                            mTvInspectTime.setText("巡视时间：-");
                        }
                        mTvTaskName.setText("任务名称：" + details.Title);                                                 //任务名称
                        mTvTaskLocation.setText("任务地点：" + details.Place);                                           //任务地点
                        mTvTaskTime.setText("任务时间：" + details.WorkDate + " " + details.WorkTime);                //任务时间
                        mTvOperateInstruction.setText(details.Memo);                                             //操作说明
                        mTvCheckStandard.setText(details.Standard);                                              //检查标准
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
