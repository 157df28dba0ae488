/*
 * Shows one month of inspection task plans in an expandable list, with each plan as a group and
 * each staff member's completion status as a child row. The list loads once a sticky
 * NewPollingPlanEvent supplies a cid. obtainTaskPlan then requests the plans for
 * mCurrentYear/mCurrentMonth, and HandlerGetTaskPlan swaps them into mTaskDatas and refreshes
 * CustomAdapter. The previous/next buttons and the date picker each rewrite mCurTimeStr, call
 * handleTime to re-derive the year and month, and reload. On plans where the user is principal, an
 * apply button calls getCanApplyTask, and HandlerCanApply either opens KX_ShenQingCommit or shows
 * a toast.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.newpolling.NewPollingPlanEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Inspection_NewTask_Staff_CompletedStatus;
import com.zenrotec.business.Entities.NewPolling_KX_Commit;
import com.zenrotec.business.Entities.NewPolling_TaskPlan;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPlanTask extends BaseFragment {

    /**
     * Tel, token and user id are read once in initView and sent with every service request.
     */
    private String mTel;
    private Polling_Services mServices;
    private String mToken;
    private Calendar mStartTime, mCurTime, mEndTime;
    private SimpleDateFormat mFormat;
    private int mCurrentYear, mCurrentMonth;
    /**
     * Holds the displayed month as yyyyMM; handleTime parses mCurrentYear and mCurrentMonth back
     * out of it.
     */
    private String mCurTimeStr; //当前时间yyyyMM
    private ExpandableListView mLvTask;
    private CustomAdapter mAdapter;
    private List<NewPolling_TaskPlan> mTaskDatas;
    private TextView mTvTime;
    private TextView mTvEmptyData;
    private TextView mTvNoNet;
    private View mContentView;
    /**
     * Stays null until onEvent receives a cid, and every reload and apply request sends this
     * value.
     */
    private String mCurrentCid = null;
    private String mSid;
    private TextView mTvLast, mTvNext;
    /**
     * Holds the last result from HandlerCanApply and is passed as an extra to KX_ShenQingCommit.
     */
    private NewPolling_KX_Commit mData;

    /**
     * Offset in months from the real current month, used by the previous/next buttons through
     * getMonthAgo; 0 means this month.
     */
    private int mIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflates only once, so a recreated view hierarchy reuses the same root view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_activity_newpolling_taskplan, parent, false);
        }
        return mContentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields must be set before registering, because registering delivers the last sticky
        // event at once and onEvent calls obtainTaskPlan, which uses them.
        initView(mContentView);
        initEvent();
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(NewPollingPlanEvent event) {
        mCurrentCid = event.getCid();
        if (!TextUtils.isEmpty(mCurrentCid)) {
            obtainTaskPlan(mCurrentCid);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Seeds the displayed month from today's date and sets the picker bounds, then wires the
     * clicks and the adapter.
     */
    private void initView(View view) {
        mStartTime = Calendar.getInstance();
        mCurTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        mTel = UserInformation.getUserInfo().Tel;
        mToken = UserInformation.getUserInfo().Token;
        mSid = UserInformation.getUserInfo().Id;
        mTaskDatas = new ArrayList<>();
        mServices = new Polling_Services(getActivity());
        mLvTask = view.findViewById(R.id.elv_expandlistview);
        mTvTime = view.findViewById(R.id.tv_cur_time);
        mTvEmptyData = view.findViewById(R.id.tv_no_data);
        mTvNoNet = view.findViewById(R.id.tv_no_net);
        mTvLast = view.findViewById(R.id.tv_last_month);
        mTvNext = view.findViewById(R.id.tv_next_month);
        mFormat = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        mCurTimeStr = mFormat.format(new Date());
        mCurrentYear = Integer.parseInt(mCurTimeStr.substring(0, 4));
        mCurrentMonth = Integer.parseInt(mCurTimeStr.substring(4, 6));
        // The initial label uses unpadded integers, so a single-digit month shows without a
        // leading zero, while handleTime keeps the zero from the string.
        mTvTime.setText(mCurrentYear + "年" + mCurrentMonth + "月");
        // Calendar months are zero-based, so the month argument 11 is the twelfth month. These two
        // calls fix the earliest and latest months the picker offers.
        mStartTime.set(2019, 11, 1);
        // mCurrentMonth is 1-based, so it is lowered by one to preselect the current month in the
        // picker.
        mCurTime.set(mCurrentYear, mCurrentMonth - 1, 1);
        mEndTime.set(2029, 11, 31);
        mTvTime.setOnClickListener(this);
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        initAdapter();
    }

    /**
     * Registers the picker callback that moves the view to a chosen month, using the same
     * handleTime-then-reload sequence as the buttons.
     */
    private void initEvent() {
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date dateTime, View v) {
                if (!iSInternetState) {
                    showToast("请检查网络");
                    return;
                }
                //选择时间后回调的时间,与当前显示的年月相同时不处理
                String polledTime = mFormat.format(dateTime);
                // A change of year or of month counts as a new month. mIndex is shifted by the
                // signed month difference from the displayed month, so the later previous/next
                // steps continue from the picked month.
                if (Integer.parseInt(polledTime.substring(0, 4)) != mCurrentYear || Integer.parseInt(polledTime.substring(4, 6)) != mCurrentMonth) {
                    try {
                        Date curDate = mFormat.parse(mCurTimeStr);
                        mIndex += getMonth(curDate, dateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Picking the month already shown returns early, so no reload is sent.
                    return;
                }
                mCurTimeStr = polledTime;
                handleTime();
                obtainTaskPlan(mCurrentCid);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three clicks that initView registers on this fragment.
        switch (v.getId()) {
            case R.id.tv_cur_time:
                openSelectDate();
                break;
            case R.id.tv_last_month:
                if (!iSInternetState) {
                    showToast("请检查网络");
                    return;
                }
                // Steps one month back relative to today's month. For example, with mIndex 0 it
                // becomes -1, and getMonthAgo returns last month's yyyyMM.
                mIndex--;
                mCurTimeStr = getMonthAgo(mIndex);
                handleTime();
                obtainTaskPlan(mCurrentCid);
                break;
            case R.id.tv_next_month:
                if (!iSInternetState) {
                    showToast("请检查网络");
                    return;
                }
                // The network check above runs first, so mIndex only moves when a reload can
                // actually be sent.
                mIndex++;
                mCurTimeStr = getMonthAgo(mIndex);
                handleTime();
                obtainTaskPlan(mCurrentCid);
                break;
        }
    }

    /**
     * Ignores mCurTimeStr and starts from today's date. Calendar.add rolls the year over, so
     * adding -1 in the first month gives the last month of the previous year.
     */
    private String getMonthAgo(int num) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, num);
        Date monthAgo = calendar.getTime();
        String result = sdf.format(monthAgo);
        return result;

    }

    /**
     * Unlike initView, this writes the year and month from the zero-padded substrings, so the
     * label reads like 05 rather than 5.
     */
    private void handleTime() {
        String year = mCurTimeStr.substring(0, 4);
        String month = mCurTimeStr.substring(4, 6);
        mCurrentYear = Integer.parseInt(mCurTimeStr.substring(0, 4));
        mCurrentMonth = Integer.parseInt(mCurTimeStr.substring(4, 6));
        mTvTime.setText(year + "年" + month + "月");
    }


    /**
     * Returns the signed whole-month difference from date1 to date2, ignoring days. For example,
     * with month1 = 2, month2 = 10 and year2 one below year1, the result is 8 - 12 = -4.
     */
    public int getMonth(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date1);
        c2.setTime(date2);
        int month1 = c1.get(Calendar.MONTH);
        int month2 = c2.get(Calendar.MONTH);
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        return month2 - month1 + (year2 - year1) * 12;
    }

    private void openSelectDate() {
        // The flags array shows only the year and month wheels, and mCurTime, mStartTime and
        // mEndTime give the preselected month and the allowed range.
        PickViewUtils.showTimePickView(getActivity(), "选择日期", new boolean[]{true, true, false, false, false, false}, mCurTime, mStartTime,
                mEndTime);
    }

    private void initAdapter() {
        mAdapter = new CustomAdapter();
        mLvTask.setAdapter(mAdapter);
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructed
     * the fragment.
     */
    Handler HandlerGetTaskPlan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null result replaces the whole list, while a null result shows the
                    // empty view and leaves the old list data in place.
                    if (msg.obj != null) {
                        mTvEmptyData.setVisibility(View.GONE);
                        mLvTask.setVisibility(View.VISIBLE);
                        mTaskDatas.clear();
                        mTaskDatas.addAll((List<NewPolling_TaskPlan>) (msg.obj));
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mTvEmptyData.setVisibility(View.VISIBLE);
                        mLvTask.setVisibility(View.GONE);
                    }
                    break;
                // Both failure kinds only show a toast, so the previously shown list stays
                // visible.
                case BaseServices.DATA_FAILURE:
                    showToast("获取计划数据出错");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("获取计划数据出错");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler HandlerCanApply = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message type, so the loading dialog opened by the apply button always
            // closes.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mData = (NewPolling_KX_Commit) msg.obj;
                        // IsPrincipal on the returned object decides whether the application
                        // screen opens. Otherwise the toast reports that the task is already being
                        // applied for.
                        if (mData.IsPrincipal) {
                            startActivity(new Intent(getActivity(), KX_ShenQingCommit.class).putExtra(
                                    "KX_ShenQingCommit", mData).putExtra(
                                    "CID", mCurrentCid));
                        } else {
                            showToast("当前任务正在申请中");
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showToast("当前任务申请失败，请重新申请");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("当前任务申请失败，请重新申请");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Without a network connection it shows the no-network view and hides the list, and no request
     * is made.
     */
    private void obtainTaskPlan(String CID) {
        if (iSInternetState) {
            mServices.obtainTaskByYear_Month(mTel, mToken, CID, mSid, mCurrentYear, mCurrentMonth, HandlerGetTaskPlan);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvTask.setVisibility(View.GONE);
        }
    }

    /**
     * Backs the expandable list directly with mTaskDatas, so it reflects a change only after
     * notifyDataSetChanged.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mTaskDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A plan with a null staff list counts as having no children, so getChild is never
            // called for it.
            return mTaskDatas.get(groupPosition).Inspection_NewTask_Staff_CompletedStatus == null ? 0 : mTaskDatas.get(groupPosition).Inspection_NewTask_Staff_CompletedStatus.size();
        }

        @Override
        public NewPolling_TaskPlan getGroup(int groupPosition) {
            return mTaskDatas.get(groupPosition);
        }

        @Override
        public Inspection_NewTask_Staff_CompletedStatus getChild(int groupPosition, int childPosition) {
            return mTaskDatas.get(groupPosition).Inspection_NewTask_Staff_CompletedStatus.get(childPosition);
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
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(getActivity(), convertView, parent, R.layout.list_item_newpolling_task_plan, groupPosition);
            // Expands each group as it is drawn, so child rows show without a tap.
            mLvTask.expandGroup(groupPosition);
            final NewPolling_TaskPlan tp = getGroup(groupPosition);
            // Titles of 14 or more characters are cut to 13 plus an ellipsis. For example, a
            // 20-character title shows its first 13 characters and then the ellipsis, while a
            // 13-character title shows whole.
            if (TextUtils.isEmpty(tp.Title) || tp.Title.length() < 14) {
                holder.setText(R.id.tv_newpolling_taskname, tp.Title);
            } else {
                holder.setText(R.id.tv_newpolling_taskname, tp.Title.substring(0, 13) + "…");
            }
            holder.setText(R.id.tv_newpolling_device_count, "设备总数：" + tp.AllCnt);
            holder.setText(R.id.tv_newpolling_taskstarttime, "开始时间：" + tp.transformDate(tp.BeginDate));
            holder.setText(R.id.tv_newpolling_taskendtime, "截止时间：" + tp.transformDate(tp.EndDate));
            //负责人才显示旷巡申请按钮
            TextView tvApply = (TextView) holder.getView(R.id.tv_kxshenqing);
            if (tp.IsPrincipal) {
                tvApply.setVisibility(View.VISIBLE);
                tvApply.setText("旷巡申请");
                tvApply.setTextColor(getResources().getColor(R.color.status_3));
                // The listener captures this row's tp, so the request carries that plan's ID along
                // with the fragment-wide mCurrentCid.
                tvApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        mServices.getCanApplyTask(mTel, mToken, mCurrentCid, tp.ID, HandlerCanApply);
                    }
                });
            } else {
                tvApply.setVisibility(View.GONE);
            }


            TextView status = (TextView) holder.getView(R.id.tv_status);
            status.setText(tp.StatusName);
            // Only status codes 1 to 5 set colors, with 3 and 5 sharing one style. Any other code
            // leaves the text and background colors unchanged.
            switch (tp.Status) {
                case 1:
                    status.setTextColor(getResources().getColor(R.color.status_1));
                    status.setBackground(getResources().getDrawable(R.color.status_16));
                    break;
                case 2:
                    status.setTextColor(getResources().getColor(R.color.status_2));
                    status.setBackground(getResources().getDrawable(R.color.status_17));
                    break;
                case 3:
                    status.setTextColor(getResources().getColor(R.color.status_3));
                    status.setBackground(getResources().getDrawable(R.color.status_12));
                    break;
                case 4:
                    status.setTextColor(getResources().getColor(R.color.status_4));
                    status.setBackground(getResources().getDrawable(R.color.status_13));
                    break;
                case 5:
                    status.setTextColor(getResources().getColor(R.color.status_3));
                    status.setBackground(getResources().getDrawable(R.color.status_12));
                    break;
            }
            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(getActivity(), convertView, parent, R.layout.list_item_newpolling_task_plan_child, childPosition);
            NewPolling_TaskPlan groupItem = getGroup(groupPosition);
            Inspection_NewTask_Staff_CompletedStatus child = getChild(groupPosition, childPosition);
            if (TextUtils.isEmpty(child.StaffName) || child.StaffName.length() < 14) {
                holder.setText(R.id.tv_staff_name, child.StaffName);
            } else {
                holder.setText(R.id.tv_staff_name, child.StaffName.substring(0, 13) + "…");
            }
            // Caps the displayed completed count at the plan's device total. For example,
            // CompletedCnt 12 with AllCnt 10 shows 10.
            if (child.CompletedCnt > groupItem.AllCnt) {
                holder.setText(R.id.tv_complete_count, "已完成：" + groupItem.AllCnt);
            } else {
                holder.setText(R.id.tv_complete_count, "已完成：" + child.CompletedCnt);
            }

            holder.setText(R.id.tv_status, child.StatusName);
            // Colors are chosen by the status name text rather than a code, and a name outside
            // these four leaves the color unchanged.
            switch (child.StatusName) {
                case "未开始":
                    holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.status_1));
                    break;
                case "进行中":
                    holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.status_2));
                    break;
                case "已完成":
                    holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.status_3));
                    break;
                case "未完成":
                    holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.status_4));
                    break;
            }
            // Only the last child of a group gets the border2 drawable, and every other child is
            // reset to white so recycled rows do not keep the border.
            if (getChildrenCount(groupPosition) - 1 == childPosition) {
                holder.setBackgroundResouse(R.id.rl, getResources().getDrawable(R.drawable.border2));
            } else {
                holder.getView(R.id.rl).setBackgroundResource(R.color.white);
            }
            return holder.getConvertView();
        }
    }

}
