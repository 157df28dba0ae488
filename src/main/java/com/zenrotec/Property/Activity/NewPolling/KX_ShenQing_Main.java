/*
 * Runs the absence-patrol application screen for the task group in the "CID" extra. It loads the
 * tasks into an expandable list where each task's detail rows can be ticked, and collects the
 * ticked rows in mHashMap. Submitting opens a popup that takes a reason and approvers, then sends
 * both to the service. Approvers come back from ShenQingSelectMan as an EventBus event. Both
 * service calls answer through Handlers on the main thread. A successful submission stores the
 * approvers in SQLite, reloads the task list and clears all selection state.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotec.Property.Activity.eventbus.newpolling.SelectShenPiMan;
import com.zenrotec.Property.Activity.inventory.RvApprovalAdapter;
import com.zenrotec.Property.Activity.inventory.ShenQingSelectMan;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.Inspection_NewTask_Detailer_List;
import com.zenrotec.business.Entities.NewPolling_TaskList;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KX_ShenQing_Main extends DefaultBaseActivity {
    private TextView mTvTitle, mTvSubmit, mTvEmptyData, mTvSubmitData;
    private ImageButton mIBtnBack, mIBtnSelectMan;
    private ExpandableListView mELv;
    private RecyclerView mRecyclerView;
    private EditText mEtContent;
    private List<NewPolling_TaskList> mTaskDatas;
    private BaseServices mServices;
    private String mCid;
    private SQLiteDatabase mDatabase;
    private ZenroTecDBhelp mHelp;
    private ExpandAdapter mAdapter;
    private RvApprovalAdapter mSelectManAdapter;
    /**
     * Handed to ShenQingSelectMan as the current selection, swapped out whole by onEvent, and
     * backing the approver strip, so deleting from the strip edits this same list.
     */
    private List<ShenPiManDetails> mSelectedMans;
    /**
     * Keys are detail IDs, so a row can appear at most once. Only resetStatus adds or removes
     * entries, and the map is emptied after a successful submit.
     */
    private HashMap<String, String> mHashMap;// 存放选择的任务详情signId:parentId
    /**
     * Built on first use and then kept, so an unsent reason stays in the popup between openings.
     * Only a successful submit clears it.
     */
    PopupWindow mPopupWindow;
    View mContentView;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newpolling_kxsq);
        // The same CID is used for loading the list, for submitting, and as an extra for the
        // approver picker.
        mCid = getIntent().getStringExtra("CID");
        mHashMap = new HashMap<>();
        // Must be non-null before the first reply, because HandlerGetList calls clear() on it
        // rather than replacing it.
        mTaskDatas = new ArrayList<>();
        mSelectedMans = new ArrayList<>();
        mServices = new BaseServices();

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvSubmit = (TextView) findViewById(R.id.header_text);
        mELv = (ExpandableListView) findViewById(R.id.elv_expandlistview);
        mTvEmptyData = (TextView) findViewById(R.id.tv_no_data);

        mTvTitle.setText("旷巡申请");
        mTvSubmit.setText("提交");
        initAdapter();
        obtainShenQingList();
    }

    private void initAdapter() {
        mAdapter = new ExpandAdapter();
        mELv.setAdapter(mAdapter);
        // A child click only flips selection; returning false leaves the list's default click
        // handling in place.
        mELv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                resetStatus(groupPosition, childPosition);
                return false;
            }
        });
    }

    private void obtainShenQingList() {
        // The spinner shown here is closed by HandlerGetList whatever the reply's what value is.
        showLoading();
        mServices.getApplyForPatrolTask(mTel, mToken, mCid, mSid, HandlerGetList);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                // Starts KX_ShenQing as a new activity instead of finishing this one.
                startActivity(new Intent(this, KX_ShenQing.class));
                break;
            case R.id.header_text:
                // At least one detail row must be ticked before the popup opens.
                if (mHashMap.isEmpty()) {
                    showTip("请选择需要申请的任务");
                    return;
                }
                // Registration waits for the first submit so that events find the popup views
                // already inflated. The guard stops EventBus from throwing on a second
                // registration when the user submits again.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                submit(view);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectShenPiMan manEvent) {
        mSelectedMans = manEvent.getShenPiMan();
        mRecyclerView.setVisibility(View.VISIBLE);
        initRecyclerAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a submit click has registered the activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Groups are tasks and children are each task's detail entries. Every selection icon is drawn
     * from the entity's own isSelected flag.
     */
    private class ExpandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mTaskDatas == null ? 0 : mTaskDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when the task entry or its detail list is null, so getChild is never asked
            // for a row that does not exist.
            return mTaskDatas.get(groupPosition) == null ? 0 : mTaskDatas.get(groupPosition).Inspection_NewTask_Detailer_List == null ? 0 : mTaskDatas.get(groupPosition).Inspection_NewTask_Detailer_List.size();
        }

        @Override
        public NewPolling_TaskList getGroup(int groupPosition) {
            return mTaskDatas.get(groupPosition);
        }

        @Override
        public Inspection_NewTask_Detailer_List getChild(int groupPosition, int childPosition) {
            return mTaskDatas.get(groupPosition).Inspection_NewTask_Detailer_List.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            BaseViewHolder holder = BaseViewHolder.get(KX_ShenQing_Main.this, view, viewGroup, R.layout.list_item_newpolling_task, groupPosition);
            //默认展开组
            mELv.expandGroup(groupPosition);
            NewPolling_TaskList task = getGroup(groupPosition);
            holder.getConvertView().setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_newpolling_taskname, task.Title);
            holder.setText(R.id.tv_newpolling_taskstarttime, "开始时间：" + task.transformDate(task.BeginDate));
            holder.setText(R.id.tv_newpolling_taskendtime, "截止时间：" + task.transformDate(task.EndDate));
            View mView = holder.getView(R.id.tv_upload);
            // The upload control in the shared row layout is not used on this screen.
            mView.setVisibility(View.GONE);

            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            BaseViewHolder holder = BaseViewHolder.get(KX_ShenQing_Main.this, view, viewGroup, R.layout.list_item_newpolling_task_child3, childPosition);
            Inspection_NewTask_Detailer_List detailer = getChild(groupPosition, childPosition);
            ImageView mImageView = (ImageView) holder.getView(R.id.iv_select_status);
            holder.setText(R.id.tv_facility_name, detailer.FName);

            // For example, with 3 children endPosition is 2, so only child 2 gets the border2
            // background that closes the group. The other rows are reset to white because recycled
            // views may still carry the border.
            int endPosition = getChildrenCount(groupPosition) - 1;
            if (endPosition == childPosition) {
                holder.setBackgroundResouse(R.id.rl, getResources().getDrawable(R.drawable.border2));
            } else {
                View mTempView = holder.getView(R.id.rl);
                mTempView.setBackgroundResource(R.color.white);
            }

            if (detailer.isSelected) {
                mImageView.setImageResource(R.mipmap.selected);
            } else {
                mImageView.setImageResource(R.mipmap.unselected);
            }
            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private void submit(View view) {
        // The popup is set up again on every submit click, but the same window and content view
        // are reused.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        if (mContentView == null) {
            mContentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_submit_apply, null);
        }
        // Width is the screen width in pixels minus 30; height follows the content.
        mPopupWindow.setWidth(Utility.getScreenWidthforPX(this) - 30);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mContentView);
        // A background drawable is set so that outside touches and Back can dismiss the popup
        // along with setOutsideTouchable.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Dims the activity while the popup shows; the dismiss listener restores full opacity.
        resetBackground(0.5f);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Input and the approver strip are cleared only when the dismiss came from a
                // successful submit. The flag is then reset so that a later cancel keeps the typed
                // text.
                if (isSucceed) {
                    mEtContent.setText("");
                    mRecyclerView.setVisibility(View.GONE);
                    isSucceed = false;
                }
                resetBackground(1f);
                mPopupWindow.dismiss();
            }
        });
        initPopupwindowView(mContentView);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs on every submit and rebinds the listeners on the same reused views.
     */
    private void initPopupwindowView(View view) {
        mIBtnSelectMan = (ImageButton) view.findViewById(R.id.ibtn_add);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        mTvSubmitData = (TextView) view.findViewById(R.id.tv_submit);
        mEtContent = (EditText) view.findViewById(R.id.et_order_complete);

        mIBtnSelectMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current approvers so the picker can start from them. "FromClass" and
                // "Status" are passed exactly as shown.
                startActivity(new Intent(KX_ShenQing_Main.this, ShenQingSelectMan.class)
                        .putExtra("SelectMenSQ", (Serializable) mSelectedMans)
                        .putExtra("FromClass", "KX_ShenQing_Main")
                        .putExtra("CID", mCid)
                        .putExtra("Status", 2));
            }
        });
        mTvSubmitData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mEtContent.getText().toString();

                // Checks run in order: reason first, then approvers. The selected tasks were
                // already checked before the popup opened.
                if (TextUtils.isEmpty(content)) {
                    showTip("请填写申请原因");
                    return;
                }
                if (mSelectedMans == null || mSelectedMans.isEmpty()) {
                    showTip("请选择审批人");
                    return;
                }
                JSONArray mJSONArray = new JSONArray();
                JSONArray mJSONArraySPR = new JSONArray();
                // Makes one object per ticked row. For example, rows d1 and d2 under task t1 give
                // [{"TaskMainID":"t1","TaskDetailerID":"d1"},{"TaskMainID":"t1","TaskDetailerID":"d2"}],
                // in the HashMap's iteration order, which is not fixed.
                for (String key : mHashMap.keySet()) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("TaskMainID", mHashMap.get(key));
                        obj.put("TaskDetailerID", key);
                        mJSONArray.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only StaffID goes to the server; the other approver fields are kept for the
                // local insert after success.
                for (ShenPiManDetails sp : mSelectedMans) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("StaffID", sp.StaffID);
                        mJSONArraySPR.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // When offline, nothing is sent and no tip is shown.
                if (iSInternetState) {
                    showLoading();
                    mServices.submitApplyForPatrol(mTel, mToken, mCid, mSid, content, mJSONArray.toString(), mJSONArraySPR.toString(), HandlerCommitApply);
                }
            }
        });

    }

    private void initRecyclerAdapter() {
        // Shows approvers in a horizontal strip. Deleting removes by adapter position from
        // mSelectedMans itself, so the next submit uses the shortened list.
        mSelectManAdapter = new RvApprovalAdapter(this, mSelectedMans);
        mRecyclerView.setAdapter(mSelectManAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mSelectManAdapter.setOnItemDeleteListener(new RvApprovalAdapter.IDeleteItem() {
            @Override
            public void deteleItem(int position) {
                mSelectedMans.remove(position);
                mSelectManAdapter.notifyDataSetChanged();
                // The add button is shown again after any delete if it had been hidden.
                if (mIBtnSelectMan.getVisibility() == View.GONE) {
                    mIBtnSelectMan.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void resetBackground(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // FLAG_DIM_BEHIND is set on every call, so restoring alpha to 1 is what brings the window
        // back to full brightness.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    private void resetStatus(int groupPosition, int childPosition) {
        NewPolling_TaskList taskList = mAdapter.getGroup(groupPosition);
        Inspection_NewTask_Detailer_List taskChild = mAdapter.getChild(groupPosition, childPosition);
        // Flips the flag stored on the entity. Ticking puts detailID→taskID into mHashMap and
        // unticking removes it; the refresh then redraws the icon.
        taskChild.isSelected = !taskChild.isSelected;
        if (taskChild.isSelected) {
            mHashMap.put(taskChild.ID, taskList.ID);
        } else {
            mHashMap.remove(taskChild.ID);
        }
        mAdapter.notifyDataSetChanged();
    }

    Handler HandlerGetList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Always closes the spinner, including after the reload triggered by a successful
            // submit.
            closeLoading();
            if (msg.what == BaseServices.DATA_SUCCESS) {
                // A non-null result replaces the list, even when it is empty. A null result shows
                // the empty-data text. Replies other than DATA_SUCCESS leave both views as they
                // are.
                if (msg.obj != null) {
                    mTaskDatas.clear();
                    mTaskDatas.addAll((Collection<? extends NewPolling_TaskList>) msg.obj);
                    mTvEmptyData.setVisibility(View.GONE);
                    mELv.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mTvEmptyData.setVisibility(View.VISIBLE);
                    mELv.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set by HandlerCommitApply and read and reset by the popup's dismiss listener.
     */
    boolean isSucceed = false;
    Handler HandlerCommitApply = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if ((Boolean) msg.obj) {
                        // Set before the dismiss, whose listener clears the popup on success.
                        isSucceed = true;
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        // Writes one ShenPiManXJ row per approver. The single ContentValues can be
                        // reused because every key is overwritten on each pass. This has to run
                        // before mSelectedMans is cleared below.
                        mHelp = new ZenroTecDBhelp(KX_ShenQing_Main.this);
                        mDatabase = mHelp.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        for (ShenPiManDetails man : mSelectedMans) {
                            values.put("Tel", mTel);
                            values.put("ID", man.ID);
                            values.put("Remark", man.Remark);
                            values.put("STAFFNAME", man.StaffName);
                            values.put("StaffImg", man.StaffImg);
                            mDatabase.insert("ShenPiManXJ", null, values);
                        }
                        // The reload shows the spinner again, and HandlerGetList closes it; this
                        // branch therefore never calls closeLoading itself.
                        obtainShenQingList();
                        // Clearing instead of replacing also empties the strip adapter's list,
                        // which shares this object.
                        mSelectedMans.clear();
                        mHashMap.clear();
                        showTip("提交成功");
                    } else {
                        // A false result closes the spinner without any tip and leaves the popup
                        // open with its input.
                        closeLoading();
                    }
                    break;
                // Request failures and service-reported failures are handled the same way: a tip,
                // the spinner closed, and the popup and selections left as they were.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("提交失败，");
                    closeLoading();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，");
                    closeLoading();
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
