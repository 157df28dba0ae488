/*
 * Shows the supervision tasks of one community for one day, with count tabs for four statuses and
 * each task expanded into its staff rows. Start-up first asks for the communities the user may
 * see. That handler picks the first community and then requests both the status counts and the
 * task list for the chosen date and status tab. Date moves and community changes request both
 * again, while a tab switch requests only the list. mCurCid, mCurTimeStr, mCurStatus and mIndex
 * feed every request, and the two adapters read mDatas and mCommunityDatas, which the handlers
 * refill in place.
 */
package com.zenrotec.Property.Activity.Supervisor;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.StaffInfo;
import com.zenrotec.business.Entities.SupervisorStatus;
import com.zenrotec.business.Entities.SupervisorTaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.SuperviorServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 监督工单
 */

public class LeadingTaskLists extends DefaultBaseActivity {
    /**
     * mTv1 to mTv4 take the status names and mTv11 to mTv44 the matching counts, both filled by
     * HandlerGetStatus.
     */
    private TextView mTvTitle,mTv1,mTv11,mTv2,mTv22,mTv3,mTv33,mTv4,mTv44;
    private LinearLayout mLinear1,mLinear2,mLinear3,mLinear4,mLinearSelect;
    private ExpandableListView mElv;
    private SuperviorServices mServices;
    /**
     * Cleared and refilled in place by HandlerGetLists, so the expandable list adapter always
     * reads this same list object.
     */
    private List<SupervisorTaskList> mDatas;
    private ImageButton mIBtnBack;
    //小区列表
    private List<FeeQuery> mCommunityDatas;
    /**
     * mCurCid stays null until HandlerGetCommunity picks a community, and every task request sends
     * it along with mCurTimeStr in yyyy-MM-dd form.
     */
    private String mCurCid,mCurCname,mCurTimeStr;
    private SupervisorStatus mStatusDatas;
    private SimpleDateFormat mFormat,mFormat2;
    /**
     * mIndex is the shown day's offset from today, used by obtainTime; mCurStatus is the tab
     * number 1 to 4 sent with list requests.
     */
    private int mCurrentYear,mCurrentDay,mCurrentMonth,mIndex = 0,mCurStatus;
    private SimpleAdapter mAdapter;
    /**
     * The unnamed view field holds the inflated content of the community popup while it is built.
     */
    private View mView1,mView2,mView3,mView4,view;
    private PopupWindow mPopupWindow;
    private TextView mTvCurTime,mTvLast,mTvNext,mTvEmptyData;
    private ImageView mIvArrows;
    /**
     * Current, lower and upper bounds passed to the date picker.
     */
    private Calendar mStartTime, mEndTime, mCurTime;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_supervisor_main);
        mDatas=new ArrayList<>();
        mCommunityDatas=new ArrayList<>();
        mServices=new SuperviorServices(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvTitle =  findViewById(R.id.header_title);
        mIBtnBack =  findViewById(R.id.header_back);
        mElv =  findViewById(R.id.elv_expandlistview);
        mTv1 =  findViewById(R.id.tv1);
        mTv2 =  findViewById(R.id.tv2);
        mTv3 =  findViewById(R.id.tv3);
        mTv4 =  findViewById(R.id.tv4);
        mTv11 =  findViewById(R.id.tv11);
        mTv22 = findViewById(R.id.tv22);
        mTv33 =  findViewById(R.id.tv33);
        mTv44 =  findViewById(R.id.tv44);
        mLinear1 =  findViewById(R.id.ll1);
        mLinear2 =  findViewById(R.id.ll2);
        mLinear3 =  findViewById(R.id.ll3);
        mLinear4 =  findViewById(R.id.ll4);
        mView1=findViewById(R.id.view1);
        mView2=findViewById(R.id.view2);
        mView3=findViewById(R.id.view3);
        mView4=findViewById(R.id.view4);
        mIvArrows = (ImageView) findViewById(R.id.iv_arrows);
        mTvCurTime = (TextView) findViewById(R.id.tv_cur_time);
        mLinearSelect = (LinearLayout) findViewById(R.id.ll_change_community);
        mTvLast = (TextView) findViewById(R.id.tv_lastday);
        mTvNext = (TextView) findViewById(R.id.tv_nextday);
        mTvEmptyData = (TextView) findViewById(R.id.tv_no_data);

        // mFormat gives yyyy-MM-dd, so the substrings at 0–4, 5–7 and 8–10 below are the year,
        // month and day digits.
        mCurTimeStr = mFormat.format(new Date());
        mTvCurTime.setText(mCurTimeStr);

        mCurTime = Calendar.getInstance();  //默认系统当前时间
        mEndTime = Calendar.getInstance();
        mStartTime = Calendar.getInstance();
        mCurrentYear = Integer.parseInt(mCurTimeStr.substring(0,4));
        mCurrentMonth = Integer.parseInt(mCurTimeStr.substring(5,7));
        mCurrentDay = Integer.parseInt(mCurTimeStr.substring(8,10));
        // The picker range runs from January 1 of the first bound year to December 31 of the last,
        // as Calendar months count from 0.
        mStartTime.set(2020,0,1);
        // The month from the string counts from 1, so 1 is subtracted for Calendar's zero-based
        // month.
        mCurTime.set(mCurrentYear, mCurrentMonth - 1, mCurrentDay);
        mEndTime.set(2029, 11, 31);
        // Tab 1 is the status filter until another tab is clicked.
        mCurStatus = 1;

        // The adapter is attached before any request so the list handler can notify it when data
        // arrives.
        initAdapter();
        // isFirst true fetches only the community list; task requests wait until the community
        // handler sets mCurCid.
        obtainTaskList(true,true);
    }

    private void initAdapter(){
        mAdapter = new SimpleAdapter();
        mElv.setAdapter(mAdapter);
    }

    /**
     * With isFirst, requests only the permitted communities; otherwise requests the status counts
     * when isNeedOne is set, and the task list for mCurCid, mCurTimeStr and mCurStatus. Nothing is
     * sent and no loading indicator shows while offline.
     */
    private void obtainTaskList(boolean isFirst,boolean isNeedOne){
        if (isFirst){
            if (iSInternetState) {
                showLoading();
                mServices.getPermissionCommunity (mTel,mToken, mSid, HandlerGetCommunity);
            }

        }else {
            if (iSInternetState) {
                showLoading();
                // The counts request takes no status argument, so a tab switch passes false and
                // skips it.
                if (isNeedOne)
                mServices.obtainTaskStatus (mTel,mToken,mCurCid, mSid,mCurTimeStr, HandlerGetStatus);
                mServices.obtainTaskLists(mTel,mToken,mCurCid, mSid,mCurTimeStr,mCurStatus, HandlerGetLists);
            }
        }

    }

    @Override
    public void initEvent() {
        mTvLast.setOnClickListener (this);
        mTvNext.setOnClickListener (this);
        mIBtnBack.setOnClickListener(this);
        mTvCurTime.setOnClickListener (this);
        mLinear1.setOnClickListener(this);
        mLinear2.setOnClickListener(this);
        mLinear3.setOnClickListener(this);
        mLinear4.setOnClickListener(this);
        mLinearSelect.setOnClickListener(this);
        PickViewUtils.setOnTimeSelect (new PickViewUtils.ITimeSelect () {
            @Override
            public void onTimeSelect (Date date, View v) {
                String time = mFormat.format (date);
                // Picking the day already shown returns early and sends no request.
                if(time.equals (mCurTimeStr))
                    return;
                // mIndex (counted from today, see obtainTime) moves by the whole days from the
                // previously shown date to the picked one, negative when the picked date is earlier.
                mIndex += minusTwoDate (mCurTimeStr,time);
                Log.e ("iopiop","333mIndex=="+mIndex);
                mCurTimeStr = time;
                mTvCurTime.setText (mCurTimeStr);
                obtainTaskList (false,true);
            }
        });
        // A staff row opens ExecutorDetails with the staff ID, the staff's NTMID as TMID, phone
        // and name; returning false leaves default click handling in place.
        mElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View and, int groupPosition, int childPosition, long l) {
                StaffInfo staffInfo = mAdapter.getChild(groupPosition,childPosition);
                HashMap<String,String> map = new HashMap<>();
                map.put("ID",staffInfo.StaffID);
                map.put("TMID",staffInfo.NTMID);
                map.put("StaffTel",staffInfo.Tel);
                map.put("StaffName",staffInfo.Name);
                gotoActivity(ExecutorDetails.class.getName(),map);
                return false;
            }
        });
    }

    /**
     * 时间选择器，配置样式，滚轮选择
     */
    private void selectDate() {
        //配置TimePickView,设置 上、下 限
        PickViewUtils.showTimePickView(this,"选择日期", new boolean[]{true, true, true, false, false, false},
                mCurTime, mStartTime, mEndTime);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_back:
                finish();
                break;
            // Each tab row sets its status number 1 to 4 and reloads the list for that status.
            case R.id.ll1:
                resetColor(1);
                break;
            case R.id.ll2:
                resetColor(2);
                break;
            case R.id.ll3:
                resetColor(3);
                break;
            case R.id.ll4:
                resetColor(4);
                break;
            case R.id.ll_change_community:
                changeCommunity(view);
                break;
            case R.id.tv_cur_time:
                selectDate();
                break;
            case R.id.tv_lastday:
                // Offline returns before mIndex moves, so the shown day never changes without a
                // request.
                if(!iSInternetState)
                    return;
                mIndex--;
                Log.e ("iopiop","111mIndex=="+mIndex);
                // obtainTime rebuilds the day from today plus mIndex and also writes it to
                // mTvCurTime; mIndex -1 gives yesterday.
                mCurTimeStr = obtainTime(mIndex);
                obtainTaskList(false,true);
                break;
            case R.id.tv_nextday:
                if(!iSInternetState)
                    return;
                mIndex++;
                Log.e ("iopiop","222mIndex=="+mIndex);
                mCurTimeStr = obtainTime(mIndex);
                obtainTaskList(false,true);
                break;
        }
    }

    /**
     * Stores the tab as the list filter, hides all four underline views and shows only the
     * matching one, then reloads the list without the counts. A value outside 1 to 4 leaves every
     * underline hidden.
     */
    private void resetColor(int position){
        mCurStatus = position;
        mView1.setVisibility(View.GONE);
        mView2.setVisibility(View.GONE);
        mView3.setVisibility(View.GONE);
        mView4.setVisibility(View.GONE);
        switch (position){
            case 1:
                mView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                mView3.setVisibility(View.VISIBLE);
                break;
            case 4:
                mView4.setVisibility(View.VISIBLE);
                break;
        }
        obtainTaskList(false,false);
    }

    /**
     * Parses both yyyy-MM-dd strings and divides the millisecond gap by 86,400,000, cutting toward
     * zero; a date one day after date1 gives 1, one day before gives -1. A parse failure returns
     * 0, leaving mIndex unchanged in the picker callback.
     */
    private int minusTwoDate(String date1,String date2){
        try {
            Date dateFirst = mFormat.parse(date1);
            Date dateLast = mFormat.parse(date2);
            long between = (dateLast.getTime() - dateFirst.getTime())/(24*3600*1000);
            return  (int)between;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Starts from the current date and adds offset to the day of month; the lenient Calendar rolls
     * past month ends, so day 31 plus 1 becomes day 1 of the next month. Formatting and parsing
     * again keeps only the date part. Writing the result to mTvCurTime is a side effect the day
     * buttons rely on.
     */
    private String obtainTime(int offset){
        String time = null;
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE,day+offset);
        try {
            date = mFormat.parse(mFormat.format (calendar.getTime ()));
        } catch (ParseException e) {
            e.printStackTrace ();
            date = null;
        }
        time = mFormat.format(date);
        mTvCurTime.setText (time);
        return time;
    }

    //选择小区弹出框
    private void changeCommunity(View view){
        // A new popup and list are built on every click, so the list always shows the current
        // mCommunityDatas.
        mPopupWindow = new PopupWindow();
        this.view = LayoutInflater.from(this).inflate(R.layout.popupwindow_community, null);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(this.view);
        // 设置popWindow可触摸
        mPopupWindow.setTouchable(true);
        // 必须设置背景才能获取焦点
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        // Touching outside dismisses it, which runs onDismiss below to undim the window and turn
        // the arrow back down.
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetBackground(1.0f);
                mIvArrows.setImageResource(R.mipmap.parking_down);
            }
        });
        //设置动画效果
        mPopupWindow.setAnimationStyle(R.style.PopupWindow3);
        //设置背景色
        resetBackground(0.5f);
        initPopupView(this.view);
        // Anchored below the community selector row that was clicked.
        mPopupWindow.showAsDropDown(view);
    }

    /**
     * Points the arrow up while the popup is open and fills the list from mCommunityDatas via
     * SimAdapter.
     */
    private void initPopupView(View view){
        ListView tv = (ListView) view.findViewById(R.id.lv_listview);
        mIvArrows.setImageResource(R.mipmap.parking_up);
        tv.setAdapter(new SimAdapter());
        tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A pick changes anything only when a community is already selected and the pick
                // differs. Choosing the current one only closes the popup, and so does any pick
                // before a selection exists.
                if(!TextUtils.isEmpty (mCurCid)){
                    if(!mCurCid.equals (mCommunityDatas.get (i).Id)){
                        mCurCid = mCommunityDatas.get (i).Id;
                        mCurCname = mCommunityDatas.get (i).Name;
                        mTvTitle.setText (mCommunityDatas.get (i).Name);
                        // A new community needs both its counts and its list for the shown day.
                        obtainTaskList(false,true);
                    }
                }
                mPopupWindow.dismiss();
            }
        });
    }
    //设置popWindow的背景色
    private void resetBackground(float alpha){
        //设置popWindow以外的背景色
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.alpha = alpha;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(attributes);
    }

    /**
     * Counts replies for closeLoading1, going back to 0 each time it reaches 2.
     */
    int mNetRequestCount = 0;
    /**
     * Fills the four tab labels and their counts from a SupervisorStatus on success; either
     * failure code shows the same error tip, and the old counts stay.
     */
    Handler HandlerGetStatus = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeLoading1();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mStatusDatas = (SupervisorStatus) msg.obj;
                    mTv1.setText("未开始");
                    mTv11.setText(mStatusDatas.NotStartedCnt);
                    mTv2.setText("进行中");
                    mTv22.setText(mStatusDatas.ProcessingCnt);
                    mTv3.setText("已完成");
                    mTv33.setText(mStatusDatas.CompletedCnt);
                    mTv4.setText("未完成");
                    mTv44.setText(mStatusDatas.UndoneCnt);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("数据请求出错");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip( "数据请求出错");
                    break;
            }
            return false;
        }
    });

    //状态与列表两个请求都返回后才关闭加载框
    private void closeLoading1(){
        // Only the status handler calls this, so closeLoading runs on every second status reply,
        // after which the counter resets.
        mNetRequestCount++;
        if (mNetRequestCount == 2){
            closeLoading();
            mNetRequestCount = 0;
        }
    }

    /**
     * A non-null success replaces mDatas and shows the list. A null result hides the list and
     * shows the empty-data text, leaving mDatas as it was. Failures only show a tip.
     */
    Handler HandlerGetLists = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas.clear();
                        mDatas.addAll((List<SupervisorTaskList>)msg.obj);
                        mElv.setVisibility(View.VISIBLE);
                        mTvEmptyData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }else
                    {
                        mElv.setVisibility(View.GONE);
                        mTvEmptyData.setVisibility(View.VISIBLE);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("数据请求出错");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip( "数据请求出错");
                    break;
            }
            return false;
        }
    });

    Handler HandlerGetCommunity = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null or empty result leaves the previous community list and selection untouched.
                    if (msg.obj!=null && !((List<FeeQuery>)msg.obj).isEmpty()){
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((List<FeeQuery>)msg.obj);
                        // The first community becomes the selection, and the count and list
                        // requests follow it at once.
                        mCurCid = mCommunityDatas.get(0).Id;
                        mCurCname = mCommunityDatas.get(0).Name;
                        mTvTitle.setText(mCurCname);
                        obtainTaskList(false,true);
                    }else {
                        showTip("暂无权限小区");
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("数据请求出错");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip( "数据请求出错");
                    break;
            }
            return false;
        }
    });
    /**
     * Feeds the expandable list: each group is a SupervisorTaskList from mDatas and its children
     * are that task's StaffInfo entries.
     */
    private class SimpleAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return mDatas==null?0:mDatas.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A task with a null staff list shows no child rows instead of throwing.
            return mDatas.get(i).StaffInfo==null?0:mDatas.get(i).StaffInfo.size();
        }

        @Override
        public SupervisorTaskList getGroup(int i) {
            return mDatas.get(i);
        }

        @Override
        public StaffInfo getChild(int i, int j) {
            return mDatas.get (i).StaffInfo.get (j);
        }

        @Override
        public long getGroupId(int i) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return i;
        }

        @Override
        public long getChildId(int i, int j) {
            return j;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(LeadingTaskLists.this, view, parent, R.layout.module_list_item_supervisor_main, i);
            // Expanding on every bind keeps each task group open, so a collapse lasts only until
            // the group is drawn again.
            mElv.expandGroup(i);
            final TextView mTvTaskName = (TextView)holder.getView(R.id.tv_task_name);
            final SupervisorTaskList st = getGroup(i);
            mTvTaskName.setText(st.Title);
            holder.setText(R.id.tv_device_count,"设备总数："+st.FCnt);
            // BeginDate and EndDate are shown to the minute through mFormat2.
            holder.setText(R.id.tv_start_time,"开始时间："+mFormat2.format(st.BeginDate));
            holder.setText(R.id.tv_end_time,"截止时间："+mFormat2.format(st.EndDate));
            // Tapping the title opens TaskDetails with the task ID as TMID; taps elsewhere on the
            // group row keep default group behavior.
            mTvTaskName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("TMID",st.ID);
                    gotoActivity(TaskDetails.class.getName(),map);
                }
            });
            return holder.getConvertView();
        }

        @Override
        public View getChildView(int i, int j, boolean b, View view, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(LeadingTaskLists.this, view, parent, R.layout.module_list_item_supervisor_child, j);
            StaffInfo staffInfo = mDatas.get (i).StaffInfo.get (j);
            holder.setText (R.id.tv_name,staffInfo.Name);
            holder.setText (R.id.tv_complete,"已完成："+staffInfo.CompletedCnt);
            holder.setText (R.id.tv_uncomplete,"未完成："+staffInfo.NotStartedCnt);
            // The last staff row of a group gets the border36 background and the rest get
            // border35, so the group's closing row is drawn differently.
            if (getChildrenCount (i) == j+1){
                holder.setBackgroundResouse (R.id.rl,getResources ().getDrawable (R.drawable.border36));
            }else {
                holder.setBackgroundResouse (R.id.rl,getResources ().getDrawable (R.drawable.border35));
            }
            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int i, int j) {
            return true;
        }
    }

    /**
     * Feeds the community popup list from mCommunityDatas, marking the selected community.
     */
    class SimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCommunityDatas==null?0:mCommunityDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mCommunityDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and reused, with their views kept in a ViewHolder stored as
            // the row's tag.
            if (view == null){
                view = LayoutInflater.from(LeadingTaskLists.this).inflate(R.layout.list_item_shenqing_community,viewGroup,false);
                holder = new ViewHolder();
                holder.tvName = (TextView)view.findViewById(R.id.tv_community_name);
                holder.iv = (ImageView)view.findViewById(R.id.iv);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvName.setText(mCommunityDatas.get(i).Name);
            // mCurCid is always set when this runs, since mCommunityDatas is only filled in the
            // same step that sets it; the selected community gets the visible icon, status_3
            // colour and bold text.
            if (mCurCid.equals(mCommunityDatas.get(i).Id)){
                holder.iv.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_3));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else {
                holder.iv.setVisibility(View.GONE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_5));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return view;
        }

        class ViewHolder{
            TextView tvName;
            ImageView iv;
        }
    }
}
