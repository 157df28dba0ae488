/*
 * Shows one task, picked by the TMID intent extra: its name, status, start, end and completion
 * times in header TextViews, and its sub-items with their staff in an ExpandableListView. initView
 * creates the service and date format, finds the views and sets up the adapter, and only then
 * calls obtainDetails, so the adapter already exists when the result comes in. The service hands
 * its result to HandlerGetDetails as a Message. The handler fills the headers and replaces mDatas
 * with the reply's Detail list. SimpleAdapter reads mDatas on every call, so notifyDataSetChanged
 * is enough to show the new list.
 */
package com.zenrotec.Property.Activity.Supervisor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Detail;
import com.zenrotec.business.Entities.Detail_User;
import com.zenrotec.business.Entities.TaskDetail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.SuperviorServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description：任务详情
 */
public class TaskDetails extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private ExpandableListView mElv;
    private SimpleAdapter mAdapter;
    /**
     * Starts as an empty list, so the adapter reports zero groups until the reply arrives. It is
     * later replaced by the reply's list, not filled in place.
     */
    private List<Detail> mDatas;
    private TextView mTvName;
    private TextView mTvStatus;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvCompleteTime;
    private SuperviorServices mServices;
    /**
     * Task id taken from the TMID extra and passed unchanged to the details request; it is null if
     * the extra is absent.
     */
    private String mTmid;
    private TaskDetail mDetailDatas;
    private SimpleDateFormat mFormat;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_task_details);

        mTmid = getIntent().getStringExtra("TMID");

        mDatas = new ArrayList<>();
        mServices = new SuperviorServices(this);
        // Formats BeginDate and EndDate as year-month-day hour:minute with Locale.CHINA.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mTvName = (TextView) findViewById(R.id.tv_task_name);
        mTvStatus = (TextView) findViewById(R.id.tv_task_status);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mTvCompleteTime = (TextView) findViewById(R.id.tv_complete_time);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mElv = (ExpandableListView) findViewById(R.id.elv_expandlistview);

        initAdapter();
        obtainDetails();

    }

    private void initAdapter() {
        mAdapter = new SimpleAdapter();
        mElv.setAdapter(mAdapter);
    }

    /**
     * 获得详情数据
     */
    private void obtainDetails() {
        // When iSInternetState is false, no request is sent and no tip is shown. The screen keeps
        // blank headers and an empty list.
        if (iSInternetState) {
            showLoading();
            mServices.obtainTaskDetails(mTel, mToken, mTmid, HandlerGetDetails);
        }
    }

    /**
     * closeLoading runs first for every message, so the loading indicator is cleared on success,
     * on data failure and on request failure alike. Any other what value only reaches
     * super.handleMessage.
     */
    Handler HandlerGetDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // 找到了数据
                    mDetailDatas = (TaskDetail) msg.obj;
                    String str = "";
                    // Status 1 to 3 map to their own labels; any other value, 4 included, is
                    // labelled 未完成.
                    if (mDetailDatas.Status == 1) {
                        str = "未开始";
                    } else if (mDetailDatas.Status == 2) {
                        str = "进行中";
                    } else if (mDetailDatas.Status == 3) {
                        str = "已完成";
                    } else {
                        str = "未完成";
                    }

                    mTvStatus.setText(str);
                    // Colors exist only for 1 to 4. For any other Status the label reads 未完成 and
                    // the TextView keeps whatever color it had before.
                    switch (mDetailDatas.Status) {
                        case 1:
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_6)); // 尚未开始
                            break;
                        case 2:
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_2)); // 进行中
                            break;
                        case 3:
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_3)); // 已完成
                            break;
                        case 4:
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_4)); // 未完成
                            break;
                    }

                    mTvName.setText(mDetailDatas.Title);
                    mTvStartTime.setText("开始时间：" + mFormat.format(mDetailDatas.BeginDate));
                    mTvEndTime.setText("截止时间：" + mFormat.format(mDetailDatas.EndDate));
                    // A CompleteDate made only of digits is treated as not completed and shows a
                    // dash. Any other text is shown exactly as received.
                    if (TextUtils.isDigitsOnly(mDetailDatas.CompleteDate)) {
                        mTvCompleteTime.setText("完成时间：-");
                    } else {
                        mTvCompleteTime.setText("完成时间：" + mDetailDatas.CompleteDate);
                    }

                    // Swaps the list reference instead of copying into it. If the reply's Detail
                    // is null, getGroupCount reports zero groups.
                    mDatas = mDetailDatas.Detail;
                    mAdapter.notifyDataSetChanged();
                    break;
                // A data failure and a request failure show the same tip and leave the previous
                // content on screen.
                case BaseServices.DATA_FAILURE:
                    showTip("数据请求出错");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // 请求出错
                    showTip("数据请求出错");
                    break;
            }

            super.handleMessage(msg);

        }
    };

    @Override
    public void initEvent() {
        // Sends the back button's clicks to onClick below, which finishes the activity.
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * 设置ExpandableListView的数据适配器
     */
    private class SimpleAdapter extends BaseExpandableListAdapter {
        /**
         * getGroupCount and getChildrenCount treat a null mDatas or a null Detail_User list as
         * zero. getChild and getChildView index Detail_User directly, so they expect that list to
         * be set.
         */
        @Override
        public int getGroupCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(groupPosition).Detail_User == null ? 0 : mDatas.get(groupPosition).Detail_User.size();
        }

        @Override
        public Detail getGroup(int groupPosition) {
            return mDatas.get(groupPosition);
        }

        @Override
        public Detail_User getChild(int groupPosition, int childPosition) {
            return mDatas.get(groupPosition).Detail_User.get(childPosition);
        }

        /**
         * Ids are plain positions, and hasStableIds returns false to match. The positions refer to
         * a different item once mDatas is replaced.
         */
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
            BaseViewHolder holder = BaseViewHolder.get(TaskDetails.this, convertView, parent,
                    R.layout.module_list_item_supervisor_main2, groupPosition);

            // Expands each group as it is drawn. Groups therefore open as they scroll into view,
            // and a group collapsed by the user opens again the next time it is drawn.
            mElv.expandGroup(groupPosition); // 一直展开

            Detail data = getGroup(groupPosition);

            // Uses the same 1 to 4 labels and colors as the header. Any other Status sets neither
            // text nor color on this row.
            switch (data.Status) { // 父状态
                case 1:
                    holder.setText(R.id.tv_status, "未开始")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_6)); // 尚未开始
                    break;
                case 2:
                    holder.setText(R.id.tv_status, "进行中")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_2)); // 进行中
                    break;
                case 3:
                    holder.setText(R.id.tv_status, "已完成")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_3)); // 已完成
                    break;
                case 4:
                    holder.setText(R.id.tv_status, "未完成")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_4)); // 未完成
                    break;
            }

            holder.setText(R.id.tv_task_name, data.FName);

            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(TaskDetails.this, convertView, parent,
                    R.layout.module_list_item_supervisor_child2, childPosition);
            Detail_User data = mDatas.get(groupPosition).Detail_User.get(childPosition);

            holder.setText(R.id.tv_task_name, data.StaffName);
            switch (data.Status) { // 子状态
                case 1:
                    holder.setText(R.id.tv_status, "未开始")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_6)); // 尚未开始
                    break;
                case 2:
                    holder.setText(R.id.tv_status, "进行中")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_2)); // 进行中
                    break;
                case 3:
                    holder.setText(R.id.tv_status, "已完成")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_3)); // 已完成
                    break;
                case 4:
                    holder.setText(R.id.tv_status, "未完成")
                            .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_4)); // 未完成
                    break;
            }

            // Finds the last child of its group. For example, with 3 children, childPosition 2
            // gives 3 == 2 + 1, so the divider is hidden and border2 is drawn. Earlier children
            // show the divider with border3. Both branches set both properties because rows are
            // reused between positions.
            if (getChildrenCount(groupPosition) == childPosition + 1) {
                holder.getView(R.id.view).setVisibility(View.GONE);
                holder.getView(R.id.ll).setBackground(getResources().getDrawable(R.drawable.border2));
            } else {
                holder.getView(R.id.view).setVisibility(View.VISIBLE);
                holder.getView(R.id.ll).setBackground(getResources().getDrawable(R.drawable.border3));

            }

            return holder.getConvertView();
        }

        /**
         * Returning true makes every child row selectable, although no child click listener is set
         * on mElv.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // 定义item项是否可以点击
            return true;
        }
    }

}
