/*
 * Collects and submits a patrol-absence application for the tasks passed in as a
 * NewPolling_KX_Commit. The tasks are shown as one permanently expanded group, and the user enters
 * a reason and picks approvers. Approvers are chosen on ShenQingSelectMan and come back as a
 * SelectShenPiManKxsq EventBus event, which replaces mSelectedMans and rebuilds the horizontal
 * approver list. On submit, task and approver ids are serialized to JSON arrays and sent through
 * Polling_Services.submitApplyForPatrol. HandlerCommit then saves the approvers to the local
 * ShenPiManXJKXSQ table and closes the screen. The activity registers with EventBus in initView
 * and unregisters in onDestroy.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotec.Property.Activity.eventbus.newpolling.SelectShenPiManKxsq;
import com.zenrotec.Property.Activity.inventory.RvApprovalAdapter;
import com.zenrotec.Property.Activity.inventory.ShenQingSelectMan;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.listview.NestedExpandaleListView;
import com.zenrotec.business.Entities.Inspection_NewTask_Detailer_List;
import com.zenrotec.business.Entities.NewPolling_KX_Commit;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旷巡申请
 */

public class KX_ShenQingCommit extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private CustomAdapter mAdapter;
    private NestedExpandaleListView mELv;
    private Polling_Services mServices;
    /**
     * Task data from the intent; the adapter and the submit loop both read its
     * Inspection_NewTask_Detailer_List, so the extra must be present.
     */
    private NewPolling_KX_Commit mDatas;
    private TextView mTvSubmit;
    private EditText mEtReason;
    private SimpleDateFormat mFormat;
    private String mCid;
    private RecyclerView mRecyclerView;
    private ImageButton mIBtnSelectMan;
    /**
     * Selected approvers. The list starts empty, is replaced wholesale by each event and shrinks
     * through the delete callback. It is sent as StaffIDs and saved locally after a successful
     * submit.
     */
    private List<ShenPiManDetails> mSelectedMans;
    private RvApprovalAdapter mSelectManAdapter;
    private SQLiteDatabase mDatabase;
    private ZenroTecDBhelp mHelp;
    /**
     * Scratch JSON holders rebuilt on every submit click; only their serialized strings leave this
     * class.
     */
    JSONArray jsonArray;
    JSONObject jsonObject;
    JSONArray jsonArray2;
    JSONObject jsonObject2;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newpolling_mykxsq_commit);
        //接收传递过来的CID
        mCid = getIntent().getStringExtra("CID");
        //接收传递过来的待提交数据
        mDatas = (NewPolling_KX_Commit) getIntent().getSerializableExtra("KX_ShenQingCommit");
        //初始化审批人
        mSelectedMans = new ArrayList<>();
        //初始化服务
        mServices = new Polling_Services(this);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        //初始化时间格式化
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        //初始化控件
        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mELv = findViewById(R.id.elv_expandlistview);
        mTvSubmit = findViewById(R.id.tv_submit);
        mEtReason = findViewById(R.id.et_kx_reason);
        mRecyclerView = findViewById(R.id.rv_recyclerview);
        mIBtnSelectMan = findViewById(R.id.ibtn_add);
        //设置标题
        mTvTitle.setText("旷巡申请");

        //初始化适配器
        initAdapter();
    }

    /**
     * 接受添加审批人的事件
     *
     * @param selectShenPiManKxsq
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectShenPiManKxsq selectShenPiManKxsq) {
        // The event's list replaces the current selection rather than being merged into it.
        mSelectedMans = selectShenPiManKxsq.getShenPiMan();
        mRecyclerView.setVisibility(View.VISIBLE);
        // Each event builds a new adapter over the newly received list.
        initRecyclerAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering events to, or holding on to, a finished
        // activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

    }

    /**
     * 初始化选择人适配器
     */
    private void initRecyclerAdapter() {
        mSelectManAdapter = new RvApprovalAdapter(this, mSelectedMans);
        mRecyclerView.setAdapter(mSelectManAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectManAdapter.setOnItemDeleteListener(new RvApprovalAdapter.IDeleteItem() {
            @Override
            public void deteleItem(int position) {
                // Removes the approver from mSelectedMans, the same list this adapter was built
                // over, then redraws it.
                mSelectedMans.remove(position);
                mSelectManAdapter.notifyDataSetChanged();
                if (mIBtnSelectMan.getVisibility() == View.GONE)
                    mIBtnSelectMan.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化 适配器
     */
    private void initAdapter() {
        mAdapter = new CustomAdapter();
        mELv.setAdapter(mAdapter);
        mELv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops the single task group from being collapsed by
                // a tap.
                return true;
            }
        });
    }

    @Override
    public void initEvent() {
        mTvSubmit.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIBtnSelectMan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The reason is trimmed, so input made only of whitespace counts as missing.
                String mReason = this.mEtReason.getText().toString().trim();
                if (TextUtils.isEmpty(mReason)) {
                    showTip("请填写旷巡申请原因");
                    return;
                }
                if (mSelectedMans == null || mSelectedMans.isEmpty()) {
                    showTip("请选择审批人");
                    return;
                }
                jsonArray = new JSONArray();
                jsonArray2 = new JSONArray();
                // Builds one {TaskMainID, TaskDetailerID} object per task row. For example, two
                // detail rows produce a two-element array using each row's TMID and ID.
                for (Inspection_NewTask_Detailer_List inspection_newTask_detailer_list : mDatas.Inspection_NewTask_Detailer_List) {
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("TaskMainID", inspection_newTask_detailer_list.TMID);
                        jsonObject.put("TaskDetailerID", inspection_newTask_detailer_list.ID);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        // An entry that fails is logged and left out, while the remaining entries
                        // are still sent.
                        e.printStackTrace();
                    }
                }
                // Builds one {StaffID} object per selected approver, in the order they were
                // selected.
                for (ShenPiManDetails ShenPiManDetails : mSelectedMans) {
                    try {
                        jsonObject2 = new JSONObject();
                        jsonObject2.put("StaffID", ShenPiManDetails.StaffID);
                        jsonArray2.put(jsonObject2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showLoading();
                // Both arrays go as JSON strings, and the result arrives in HandlerCommit.
                mServices.submitApplyForPatrol(mTel, mToken, mCid, mSid, mReason, jsonArray.toString(), jsonArray2.toString(), HandlerCommit);
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.ibtn_add:
                // Passes the current selection, an origin tag, the CID and Status 2 to the picker
                // screen. Its choice returns through the SelectShenPiManKxsq event, not as an
                // activity result.
                startActivity(new Intent(this, ShenQingSelectMan.class)
                        .putExtra("SelectMenSQ", (Serializable) mSelectedMans)
                        .putExtra("FromClass", "KX_ShenQingCommit")
                        .putExtra("CID", mCid)
                        .putExtra("Status",2));
                break;
            default:
                break;
        }

    }

    /**
     * Adapter with exactly one group, the task header from mDatas, whose children are the task's
     * detail rows.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count follows the detail list, so an empty list shows the header alone.
            return mDatas.Inspection_NewTask_Detailer_List.size();
        }

        @Override
        public NewPolling_KX_Commit getGroup(int groupPosition) {
            return mDatas;
        }

        @Override
        public Inspection_NewTask_Detailer_List getChild(int groupPosition, int childPosition) {
            return mDatas.Inspection_NewTask_Detailer_List.get(childPosition);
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(KX_ShenQingCommit.this, convertView, parent,
                    R.layout.list_item_newpolling_task_commit_apply, groupPosition);
            // Expanding from within getGroupView keeps the group open whenever it is drawn;
            // together with the consumed group click, it never collapses.
            mELv.expandGroup(groupPosition);
            NewPolling_KX_Commit item = getGroup(groupPosition);
            holder.setText(R.id.tv_newpolling_taskname, item.Title)
                    .setText(R.id.tv_newpolling_taskstarttime, "开始时间：" + mFormat.format(item.BeginDate))
                    .setText(R.id.tv_newpolling_taskendtime, "截止时间：" + mFormat.format(item.EndDate));

            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(KX_ShenQingCommit.this, convertView, parent,
                    R.layout.list_item_newpolling_task_commit_child, childPosition);
            Inspection_NewTask_Detailer_List bean = getChild(groupPosition, childPosition);
            holder.setText(R.id.tv_device_name, "设备名称：" + bean.FName)
                    .setText(R.id.tv_temple_name, "模板名称：" + bean.TNAME)
                    .setText(R.id.tv_temple_version, "模板版本：" + bean.TEdition);
            // The last child gets border2 and all others get border3, so only the final row draws
            // the card's closing edge.
            if (getChildrenCount(groupPosition) - 1 == childPosition) {
                holder.getView(R.id.ll).setBackground(getResources().getDrawable(R.drawable.border2));
            } else {
                holder.getView(R.id.ll).setBackground(getResources().getDrawable(R.drawable.border3));
            }
            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * 提交旷巡申请的handler
     */
    Handler HandlerCommit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    // A successful reply carries a Boolean; false means the submit was not
                    // accepted, and the user is asked to retry with the inputs kept.
                    if ((Boolean) msg.obj) {
                        mHelp = new ZenroTecDBhelp(KX_ShenQingCommit.this);
                        mDatabase = mHelp.getWritableDatabase();
                        // One ContentValues is reused, but every iteration overwrites all five
                        // keys before inserting, so each row holds only that approver's values.
                        ContentValues values = new ContentValues();
                        for (ShenPiManDetails shenPiManDetails : mSelectedMans) {
                            values.put("Tel",mTel);
                            values.put("ID", shenPiManDetails.ID);
                            values.put("Remark", shenPiManDetails.Remark);
                            values.put("STAFFNAME", shenPiManDetails.StaffName);
                            values.put("StaffImg", shenPiManDetails.StaffImg);

                            // Inserts one row per approver, tagged with the user's Tel.
                            mDatabase.insert("ShenPiManXJKXSQ", null, values);
                        }
                        // The screen closes only after the server accepts the application and the
                        // approvers are saved.
                        finish();
                    } else {
                        showTip("请重新尝试");
                    }
                    break;
                }
                // Both failure kinds show the same tip and keep the screen open, so the user can
                // submit again.
                case BaseServices.DATA_FAILURE: {
                    showTip("旷巡任务提交失败，请重新尝试");
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    showTip("旷巡任务提交失败，请重新尝试");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

}
