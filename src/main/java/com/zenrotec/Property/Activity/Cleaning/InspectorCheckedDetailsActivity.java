/*
 * Shows the details of one task under inspection and lets the inspector go on to report an
 * exception for it. initView reads the task id from the launching intent, binds the views and asks
 * CleaningServices for that task's details, passing the handler. The handler receives the result
 * on its message and fills the text views. onClick either closes the screen or opens
 * InspectorCommitExceptionActivity with the same task id. initEvent relies on the views found in
 * initView, because it sets click listeners on them.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CleanerTaskDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 巡检员的考核中任务的详情并且有按钮跳转至附带任务id到添加异常界面
 */
public class InspectorCheckedDetailsActivity extends DefaultBaseActivity {

    private ImageButton mIbtn_back;
    private TextView mTvtitle;
    private CleaningServices mServices;
    /**
     * Holds at most the one detail object from the latest response; it is cleared before each add,
     * so index 0 is the current task.
     */
    private List<CleanerTaskDetails> mDatas;
    //巡检员名字
    private TextView mTvInspectorName;
    //巡检时间
    private TextView mTvInspectTime;
    //保洁员名字
    private TextView mTvCleanerName;
    //保洁员完成时间
    private TextView mTvCleanerCompleteTime;
    //保洁员签到时间
    private TextView mTvCleanerSignInTime;
    //任务名称
    private TextView mTvTaskName;
    //任务地点
    private TextView mTvTaskLocation;
    //任务时间
    private TextView mTvTaskTime;
    //操作指令
    private TextView mTvOperateInstruction;
    //考核标准
    private TextView mTvCheckStandard;
    //保洁员名字标签的父布局
    private LinearLayout mllcleanerName;

    private RelativeLayout mRladdException;

    /**
     * Task id taken from the intent extra "TaskID". It is used for the details request and is also
     * forwarded to the exception screen.
     */
    private String mTaskId;

    /**
     * The no-arg Handler binds to the looper of the thread that creates the activity, so the view
     * updates below run on that thread. The handler dispatches on msg.what: success fills the
     * views, data failure shows a short tip, and network failure shows the network error string.
     */
    private Handler handler_getCleanTaskDetailsByTaskId = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null payload changes nothing, so the views keep whatever text they had.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.add((CleanerTaskDetails) msg.obj);
                        CleanerTaskDetails ct = mDatas.get(0);
                        // Type 1 hides the cleaner block and Type 0 shows and fills it. Any other
                        // Type leaves its visibility as the layout set it.
                        if (ct.Type == 1) {
                            mllcleanerName.setVisibility(View.GONE);
                        } else if (ct.Type == 0) {
                            mllcleanerName.setVisibility(View.VISIBLE);
                            // When present, Sign entry 0 gives the cleaner's name and sign-in
                            // time, and entry 1 gives the completion time.
                            if (ct.Sign.size() > 0) {
                                mTvCleanerName.setText(ct.Sign.get(0).name);
                                mTvCleanerSignInTime.setText(ct.Sign.get(0).Created);
                            }
                            if (ct.Sign.size() > 1) {
                                mTvCleanerCompleteTime.setText(ct.Sign.get(1).Created);
                            }
                        }
                        // The inspector's name and inspection time come from the first CheckInfo
                        // entry.
                        mTvInspectorName.setText(ct.CheckInfo.get(0).name);
                        mTvInspectTime.setText(ct.CheckInfo.get(0).Created);
                        mTvTaskName.setText(ct.Title);
                        mTvTaskLocation.setText(ct.Place);
                        // Task time is WorkDate and WorkTime joined by a single space.
                        mTvTaskTime.setText(ct.WorkDate + " " + ct.WorkTime);
                        mTvOperateInstruction.setText(ct.Memo);
                        mTvCheckStandard.setText(ct.Standard);
                    }
                    break;
                case BaseServices.DATA_FAILURE://失败
                    // Both error cases call showTip with a duration argument of 1000.
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://网络异常
                    showTip(getString(R.string.network_error), 1000);
                    break;
            }
            // The base handleMessage is called after the switch for every message, whichever case
            // matched.
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        // Reuses the add-exception layout; every view id below belongs to it.
        setContentView(R.layout.module_activity_inspector_add_exception);
        // If the extra is absent, mTaskId is null. That null is then passed both to the request
        // and to the exception screen.
        mTaskId = getIntent().getStringExtra("TaskID");
        Log.i("devlog666", "添加异常页面接收的mTaskId===" + mTaskId);
        mDatas = new ArrayList<CleanerTaskDetails>();
        mServices = new CleaningServices(this);
        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        mIbtn_back.setVisibility(View.VISIBLE);
        mTvtitle = (TextView) findViewById(R.id.header_title);
        mTvtitle.setText("详情");
        mTvInspectorName = (TextView) findViewById(R.id.tv_inspector_addException_inspectName);
        mTvInspectTime = (TextView) findViewById(R.id.tv_inspector_addException_inspectTime);
        mTvCleanerName = (TextView) findViewById(R.id.tv_inspector_addException_cleanerName);
        mTvCleanerCompleteTime = (TextView) findViewById(R.id.tv_inspector_addException_completeTime);
        mTvCleanerSignInTime = (TextView) findViewById(R.id.tv_inspector_addException_signTime);
        mTvTaskName = (TextView) findViewById(R.id.tv_inspector_addException_taskName);
        mTvTaskLocation = (TextView) findViewById(R.id.tv_inspector_addException_taskLocation);
        mTvTaskTime = (TextView) findViewById(R.id.tv_inspector_addException_taskTime);
        mTvOperateInstruction = (TextView) findViewById(R.id.tv_inspector_addException_operateInstruction);
        mTvCheckStandard = (TextView) findViewById(R.id.tv_inspector_addException_standard);
        mllcleanerName = (LinearLayout) findViewById(R.id.ll_inspector_addException_cleanerName);
        mRladdException = (RelativeLayout) findViewById(R.id.rl_inspector_addException_add);
        // The request carries the current user's Tel, the application label and the task id. The
        // result arrives later through the handler, not as a return value.
        mServices.getCleanTaskDetailsByTaskId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mTaskId,
                handler_getCleanTaskDetailsByTaskId);
    }

    @Override
    public void initEvent() {
        // The activity itself is the listener, so both clicks are routed to onClick below.
        mIbtn_back.setOnClickListener(this);
        mRladdException.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the view id selects the action.
        super.onClick(v);
        if (v.getId() == R.id.header_back) {
            finish();
        } else if (v.getId() == R.id.rl_inspector_addException_add) {
            //跳转到添加异常页面
            try {
                HashMap<String, String> extras = new HashMap<String, String>();
                // The id is passed under key "TaskID2", while the fragment's scan button passes it
                // to the same activity under "TaskID1".
                extras.put("TaskID2", mTaskId);
                gotoActivity(InspectorCommitExceptionActivity.class.getName(), extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
