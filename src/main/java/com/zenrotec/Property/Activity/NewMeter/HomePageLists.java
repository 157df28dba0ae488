/*
 * Shows one community's meter-reading tasks, read from the local NewMeterTask table, in two pager
 * tabs: current tasks and history. The rows for the selected community are loaded into mAllDatas.
 * On first entry, each task with IsFee 0 is checked remotely one at a time through checkIsFee and
 * HandlerGetIsFee, and each positive answer is written back to the table. handleDataSource then
 * splits the list and posts the result as a sticky EventBus event, so subscribers that register
 * later still get the latest lists. A drop-down on the title lists the communities: picking
 * another one reloads the data, and onNewIntent reloads without the remote checks.
 */
package com.zenrotec.Property.Activity.NewMeter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.eventbus.newmeter.HomePageTaskAndHistory;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp2;
import com.zenrotec.business.Entities.Communitys;
import com.zenrotec.business.Entities.NewMeterHistoryTask;
import com.zenrotec.business.Entities.NewMeterTaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class HomePageLists extends DefaultBaseActivity {

    private static final int BACK = R.id.header_back;
    private static final int TITLE = R.id.header_title;
    private static final int TAB_LEFT = R.id.tv_tab_left;
    private static final int TAB_RIGHT = R.id.tv_tab_right;
    private static final int ADD_TASK = R.id.tv_add_task;

    private QueryMeter_Services mServices;//业务类

    private ImageButton mIBtnBack;//返回按钮
    private TextView mTvTitle, mTvCreateTask, mTvTabLeft, mTvTabRight;//抬头，创建任务，任务和历史TAB
    private ViewPager mViewPager;//容器

    private SimpleDateFormat mFormat;//日期时间格式化

    private List<NewMeterTaskList> mAllDatas;//所有列表数据
    private List<NewMeterTaskList> mCurTaskDatas;//当前待处理的任务数据
    private List<NewMeterHistoryTask> mHistoryDatas;//历史任务数据
    private List<String> mTimeStrDatas;//创建时间集合

    private List<Communitys> mComminityLists;//小区数据
    private SQLiteDatabase mDatabase;//数据库

    private List<Fragment> mFragmentLists;//片段集合

    private RelativeLayout mRe;//下拉布局
    private PopupWindow mPopupWindow;//下拉视图
    private View view;//填充视图

    private Drawable drawableRight1, drawableRight2;//上下箭头
    private String mCname, mCid;//小区名称和小区id

    private boolean isFirstEnter;//首次进入

    /**
     * Position in mAllDatas of the task whose fee status is being checked. checkIsFee and
     * HandlerGetIsFee share it, and only the first-entry fee check chain moves it forward.
     */
    int mCurIndex = 0;
    /**
     * UUID of the task whose remote fee request is pending. updateFeeStatus reads it when a
     * positive answer comes back.
     */
    String mCurUUID = null;

    /**
     * Receives each remote fee reply and either starts the check for the next task or, after the
     * last one, builds the lists.
     */
    Handler HandlerGetIsFee = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The index moves forward before the switch, so a success and every failure alike move
            // on to the next task.
            mCurIndex++;
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A success leaves no break on purpose: after an optional status update it
                    // falls into the failure cases, which continue the chain.
                    boolean isFee = Boolean.parseBoolean(msg.obj.toString());
                    if (isFee)
                        updateFeeStatus();
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    // Worked example with three tasks whose IsFee values are 1, 0, 0. Index 0 is
                    // skipped locally, and index 1 sends a request. Its reply makes the index 2,
                    // which is not 3, so index 2 is checked. That reply makes the index 3, which
                    // equals the size, so the lists are built.
                    if (mCurIndex == mAllDatas.size())
                        handleDataSource();
                    else
                        checkIsFee(mAllDatas);
                    break;
            }
        }
    };

    @Override
    public void initView() {
        this.setContentView(R.layout.module_activity_newmeter_homepage);

        mAllDatas = new ArrayList<>();
        mCurTaskDatas = new ArrayList<>();
        mHistoryDatas = new ArrayList<>();
        mTimeStrDatas = new ArrayList<>();
        mFragmentLists = new ArrayList<>();

        mServices = new QueryMeter_Services(this);
        // Every task's endTime must match this pattern, or handleDataSource skips that task.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mIBtnBack = (ImageButton) findViewById(BACK);
        mTvTitle = (TextView) findViewById(TITLE);
        mTvCreateTask = (TextView) findViewById(ADD_TASK);
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        mTvTabLeft = (TextView) findViewById(TAB_LEFT);
        mTvTabRight = (TextView) findViewById(TAB_RIGHT);
        mRe = (RelativeLayout) findViewById(R.id.layout_header);

        drawableRight1 = getResources().getDrawable(R.mipmap.parking_up);
        drawableRight2 = getResources().getDrawable(R.mipmap.parking_down);

        // Only the first load runs the remote fee checks. onNewIntent clears this flag.
        isFirstEnter = true;

        initViewPager();

        setCommunityDatas();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        isFirstEnter = false;
        obtainData();
    }

    //初始化容器
    private void initViewPager() {
        // The database must be opened before setCommunityDatas, because that method goes on to
        // call obtainData, which queries it.
        mDatabase = new ZenroTecDBhelp2(this).getWritableDatabase();

        mFragmentLists.clear();
        FragmentTask fragment1 = new FragmentTask();
        FragmentHistory fragment2 = new FragmentHistory();
        mFragmentLists.add(fragment1);
        mFragmentLists.add(fragment2);

        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentLists.get(position);
            }

            @Override
            public int getCount() {
                // Fixed at two pages, matching the two fragments added to mFragmentLists above.
                return 2;
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab colours in step with the page, whether the user swipes or taps a
                // tab.
                resetTextStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //重置Tab状态
    private void resetTextStatus(int pos) {
        if (pos == 0) {
            mTvTabLeft.setTextColor(getResources().getColor(R.color.status_3));
            mTvTabRight.setTextColor(getResources().getColor(R.color.black));
        } else {
            mTvTabLeft.setTextColor(getResources().getColor(R.color.black));
            mTvTabRight.setTextColor(getResources().getColor(R.color.status_3));
        }
    }

    //初始化小区数据
    private void setCommunityDatas() {
        // A null result stops loading here. Otherwise the first community becomes the default
        // selection, so the list must hold at least one entry.
        mComminityLists = obtainCommunitysForChild();
        if (mComminityLists == null)
            return;
        mCid = mComminityLists.get(0).CId;
        mCname = mComminityLists.get(0).CName;
        mTvTitle.setText(mCname);
        obtainData();
    }

    @Override
    public void initEvent() {
        // 设置返回和下拉
        mTvTitle.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvTabLeft.setOnClickListener(this);
        mTvTabRight.setOnClickListener(this);
        mTvCreateTask.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case BACK:
                finish();
                break;
            case TITLE:
                dropDownMenu(mRe);
                break;
            case ADD_TASK:
                startActivity(new Intent(this, SelectTemplets.class).putExtra("CID", mCid).putExtra("Cname", mCname));
                break;
            case TAB_LEFT:
                mViewPager.setCurrentItem(0);
                break;
            case TAB_RIGHT:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    //判断任务是否收费
    private void checkIsFee(List<NewMeterTaskList> datas) {
        // Checks fee status for tasks from mCurIndex onward. Tasks already marked paid (isFee not
        // 0) are skipped locally by recursing. The first unpaid task starts an asynchronous
        // request and returns, and HandlerGetIsFee resumes the chain.
        NewMeterTaskList task = datas.get(mCurIndex);

        if (task.isFee == 0) {
            // Saved so that updateFeeStatus knows which row to mark when the reply arrives.
            mCurUUID = task.mUUID;
            mServices.isFee(mTel, mToken, task.buildingId, task.createTime, task.mCid, task.meterTempletId, task.meterType, HandlerGetIsFee);
        } else {
            mCurIndex++;
            // If the last task is already paid, the lists are built at once, without any request.
            if (datas.size() == mCurIndex)
                handleDataSource();
            else
                checkIsFee(datas);
        }
    }

    //获取所有数据
    private void obtainData() {
        // The loading indicator is closed by handleDataSource, or right here when the table has no
        // rows for this community.
        showLoading();
        mAllDatas.clear();

        String[] args = {mTel, mCid};
        // Loads only the rows matching both mTel and the selected community id.
        Cursor cursor = mDatabase.query("NewMeterTask", null, "Tel = ? and CID = ?", args, null, null, null);
        if (!cursor.moveToFirst()) {
            // With no rows, a sticky event with null lists is still posted, so the tabs are told
            // the community is empty.
            EventBus.getDefault().postSticky(new HomePageTaskAndHistory(mCid, null, null));
            closeLoading();
        } else {
            do {
                int meterType = cursor.getInt(cursor.getColumnIndex("MeterType"));//抄表类型
                int isFee = cursor.getInt(cursor.getColumnIndex("IsFee"));//是否收费(1收费 0未收费)

                String mUUID = cursor.getString(cursor.getColumnIndex("UUID"));
                String mCid = cursor.getString(cursor.getColumnIndex("CID"));
                String taskName = cursor.getString(cursor.getColumnIndex("TaskName"));

                int isReading = cursor.getInt(cursor.getColumnIndex("IsReading"));
                int meterCount = cursor.getInt(cursor.getColumnIndex("MeterCount"));

                String createTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
                String createTimeStr = cursor.getString(cursor.getColumnIndex("CreateTimeStr"));
                String endTime = cursor.getString(cursor.getColumnIndex("EndTime"));
                String workingTime = cursor.getString(cursor.getColumnIndex("WorkingTime"));

                // Only meter type 0 stores template, range and building fields. Other types use
                // the shorter constructor.
                if (meterType == 0) {
                    String meterTempletName = cursor.getString(cursor.getColumnIndex("MeterTempletName"));
                    String meterTempletId = cursor.getString(cursor.getColumnIndex("MeterTempletId"));
                    String meterRange = cursor.getString(cursor.getColumnIndex("MeterRange"));
                    String buildingId = cursor.getString(cursor.getColumnIndex("BuildingID"));

                    mAllDatas.add(new NewMeterTaskList(mUUID, mCid, taskName, meterType, isReading, meterCount, createTime, createTimeStr, endTime, workingTime, meterTempletName, meterTempletId, meterRange, buildingId, isFee));
                } else {
                    mAllDatas.add(new NewMeterTaskList(mUUID, mCid, taskName, meterType, isReading, meterCount, createTime, createTimeStr, endTime, workingTime, isFee));
                }
            } while (cursor.moveToNext());

            // After a community switch or a new intent, the stored IsFee values are used as they
            // are.
            if (isFirstEnter) {
                // 从第一条任务开始逐条查询收费状态
                mCurIndex = 0;
                checkIsFee(mAllDatas);
            } else
                handleDataSource();
        }
        // The cursor can be closed while fee checks are still running, because they only use the
        // copied tasks in mAllDatas.
        cursor.close();
    }

    //组装所有数据
    private void handleDataSource() {
        mCurTaskDatas.clear();
        mHistoryDatas.clear();
        mTimeStrDatas.clear();

        long sysTime = System.currentTimeMillis();

        for (NewMeterTaskList task : mAllDatas) {
            try {
                long endTime = mFormat.parse(task.endTime).getTime();
                // A task counts as current only when IsFee is 0 and the time now is strictly
                // before its endTime.
                if (task.isFee == 0 && sysTime < endTime) {
                    if (task.meterType == 0)
                        mCurTaskDatas.add(new NewMeterTaskList(task.mUUID, task.mCid, task.taskName, task.meterType, task.isReading, task.meterCount, task.createTime, task.createTimeSrtr, task.endTime, task.workingTime, task.meterTempletName, task.meterTempletId, task.meterRange, task.buildingId, task.isFee));
                    else
                        mCurTaskDatas.add(new NewMeterTaskList(task.mUUID, task.mCid, task.taskName, task.meterType, task.isReading, task.meterCount, task.createTime, task.createTimeSrtr, task.endTime, task.workingTime, task.isFee));
                } else {
                    // mTimeStrDatas makes sure each creation-time group is built once, on the
                    // first finished task that has that key. Example: tasks A-current, A-paid and
                    // B-expired give current [A-current] and history [A:[A-paid], B:[B-expired]].
                    if (!mTimeStrDatas.contains(task.createTimeSrtr)) {
                        mTimeStrDatas.add(task.createTimeSrtr);

                        List<NewMeterTaskList> mStepList = new ArrayList<>();

                        for (NewMeterTaskList task2 : mAllDatas) {
                            long endTime2 = mFormat.parse(task2.endTime).getTime();

                            // The inner filter is the exact opposite of the current-task test, so
                            // a group never includes current tasks that share its key.
                            if (task2.isFee == 1 || endTime2 <= sysTime) {
                                if (task.createTimeSrtr.equals(task2.createTimeSrtr)) {
                                    if (task2.meterType == 0)
                                        mStepList.add(new NewMeterTaskList(task2.mUUID, task2.mCid, task2.taskName, task2.meterType, task2.isReading, task2.meterCount, task2.createTime, task2.createTimeSrtr, task2.endTime, task2.workingTime, task2.meterTempletName, task2.meterTempletId, task2.meterRange, task2.buildingId, task2.isFee));
                                    else
                                        mStepList.add(new NewMeterTaskList(task2.mUUID, task2.mCid, task2.taskName, task2.meterType, task2.isReading, task2.meterCount, task2.createTime, task2.createTimeSrtr, task2.endTime, task2.workingTime, task2.isFee));
                                }
                            }
                        }
                        mHistoryDatas.add(new NewMeterHistoryTask(task.createTimeSrtr, mStepList));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The current list is shown in reverse of the order the table returned.
        Collections.reverse(mCurTaskDatas);
        EventBus.getDefault().postSticky(new HomePageTaskAndHistory(mCid, mCurTaskDatas, mHistoryDatas));

        closeLoading();
    }

    //更新收费状态
    private void updateFeeStatus() {
        ContentValues values = new ContentValues();
        values.put("IsFee", 1);
        // Both the stored row and the in-memory task are marked as charged.
        mDatabase.update("NewMeterTask", values, "UUID=?", new String[]{mCurUUID});
        for (NewMeterTaskList task : mAllDatas)
            if (mCurUUID.equals(task.mUUID))
                task.isFee = 1;
    }

    //显示下拉控件
    private void dropDownMenu(View v) {
        // The popup and its inflated view are created once and reused each time the drop-down
        // opens.
        if (mPopupWindow == null)
            mPopupWindow = new PopupWindow();
        if (view == null)
            view = LayoutInflater.from(this).inflate(R.layout.popupwindow_community, null);

        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(view);
        mPopupWindow.setTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // On dismiss, the window dimming is undone and the title arrow is turned back to
                // down.
                resetBackground(1.0f);
                mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight2, null);
            }
        });

        mPopupWindow.setAnimationStyle(R.style.PopupWindow3);
        // The window is dimmed to half alpha while the popup is showing.
        resetBackground(0.5f);
        initPopupView(view);
        mPopupWindow.showAsDropDown(v);
    }

    //显示下拉
    private void initPopupView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.lv_listview);

        // 设置抬头箭头向上
        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight1, null);

        // 加载每个条目数据
        listView.setAdapter(new SimAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Data is reloaded only when a different community is picked. Picking the current
                // one just closes the popup.
                if (!TextUtils.isEmpty(mCid) && !mCid.equals(mComminityLists.get(position).CId)) {
                    mCname = mComminityLists.get(position).CName;
                    mCid = mComminityLists.get(position).CId;
                    mTvTitle.setText(mComminityLists.get(position).CName);

                    obtainData();
                }
                mPopupWindow.dismiss();
            }
        });

    }

    /**
     * Lists the communities in the drop-down and highlights the one whose CId equals mCid.
     */
    class SimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mComminityLists == null ? 0 : mComminityLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mComminityLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(HomePageLists.this).inflate(R.layout.list_item_shenqing_community, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_community_name);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(mComminityLists.get(position).CName);
            // mCid must already be set, which setCommunityDatas does before the title can open
            // this list.
            if (mCid.equals(mComminityLists.get(position).CId)) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_3));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_5));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            ImageView iv;
        }
    }

    // 阴影效果
    private void resetBackground(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // FLAG_DIM_BEHIND is added together with the alpha, so 0.5 darkens the window and 1.0
        // restores it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
}
