/*
 * Shows the environment report screen: a pie chart of task status counts and a list of communities
 * with their counts, for one day or one month. initView builds the date state and the list
 * adapter, then obtainData sends two requests with the selected date and a mode flag.
 * HanlderGetMain fills mStatusData and rebuilds the chart, and HanlderGetChild fills mDatas and
 * refreshes the list. The previous/next buttons move an offset from today (mIndex for days,
 * mIndex2 for months), while the header button opens a popup that switches mode and opens a date
 * picker, whose choice resets that offset through computeTwoTime before fetching again.
 */
package com.zenrotec.Property.Activity.ReportCenter.enviroment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.EnviromentReportHomeStatus;
import com.zenrotec.business.Entities.EnviromentReportHomeCommunity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered as its own popup dismiss listener, so the dimmed window is restored whenever the mode
 * popup closes.
 */
public class EnviromentHome extends DefaultBaseActivity implements PopupWindow.OnDismissListener {
    private SimpleDateFormat mFormat;
    private CustomerListView mLv;
    private ImageButton mIBtnBack;
    private Report_Services mServices;
    //日/月报
    private ImageButton mIBtnSwitch; //日月报表
    private TextView mTvLast;
    private TextView mTvNext;
    private TextView mTvTime;  //显示日期  月份
    private boolean isDay = true;   //是否是 日
    /**
     * Day offset from today, used by the previous/next buttons in day mode; 0 is today and -1 is
     * yesterday, and it is raised only while the shown day differs from today.
     */
    private int mIndex = 0;
    /**
     * Month offset from the current month, used in month mode; getMonthAgo(mIndex2) turns it into
     * a full date string.
     */
    private int mIndex2 = 0;
    //相关日期
    private String mCurTimeStr;  //当前选择的时间
    private String mTodayTimeStr;//当前时间
    /**
     * Starting selection of the picker; it and the range fields below are set once in initCalendar
     * and are not moved by later picks.
     */
    private Calendar mCurTime;   //当前日期
    private Calendar mStartTime;
    private Calendar mEndTime;
    PopupWindow mPopupWindow;
    View mPopupWindowView;
    /**
     * Backing list handed to mAdapter; HanlderGetChild clears and refills it in place, and item
     * clicks read it by position.
     */
    private List<EnviromentReportHomeCommunity> mDatas;
    private List<EnviromentReportHomeStatus> mStatusData;
    private PieChart mPieChart;
    private BaseListViewAdapter<EnviromentReportHomeCommunity> mAdapter;
    /**
     * Rebuilt on every successful status response, so the latest instance holds the chart's
     * current data.
     */
    PieChartUtil util;


    public void initView() {
        setContentView(R.layout.module_activity_enviroment_report_home);
        mDatas = new ArrayList<>();
        mStatusData = new ArrayList<>();
        mServices = new Report_Services(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);   //时间格式    年月日
        mLv = findViewById(R.id.lv_listview);
        mPieChart = findViewById(R.id.spread_pie_chart);  //饼状图
        mTvLast = findViewById(R.id.tv_report_last_day);  //日月 前一天  前一个月
        mTvNext = findViewById(R.id.tv_report_next_day);
        mTvTime = findViewById(R.id.tv_report_showTime);
        TextView tvTitle = findViewById(R.id.header_title);   //标题
        mIBtnBack = findViewById(R.id.header_back);       //返回
        mIBtnSwitch = findViewById(R.id.header_edit);
        mIBtnSwitch.setVisibility(View.VISIBLE);
        mIBtnSwitch.setImageResource(R.mipmap.report_center_1);
        tvTitle.setText("环境报表");        //标题
        //当前时间
        String time = mFormat.format(new Date());  //当前时间年月日
        mCurTimeStr = time;
        mTodayTimeStr = time;
        mTvTime.setText(time);
        // The adapter is created before obtainData so that mAdapter exists before any list
        // response can be handled.
        initAdapter();
        obtainData();  //获取数据
        // initCalendar parses mCurTimeStr, so it relies on the value assigned just above.
        initCalendar();
    }

    //饼状 listview
    private void initAdapter() {
        // Each row shows a community name and its count; tapping a row passes that community's CId
        // and Name to EnviromentDetail.
        mAdapter = new BaseListViewAdapter<EnviromentReportHomeCommunity>(this, R.layout.polling_report_item, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, EnviromentReportHomeCommunity item) {
                helper.setText(R.id.tv_polling_report_item_communityName, item.Name);
                helper.setText(R.id.tv_polling_report_item_num, item.Count);
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(EnviromentHome.this, EnviromentDetail.class)
                        .putExtra("CID", mDatas.get(position).CId).putExtra("CName", mDatas.get(position).Name));
            }
        });
    }

    private void initCalendar() {
        mStartTime = Calendar.getInstance();
        mCurTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        //当前年
        int curYear = Integer.parseInt(mCurTimeStr.substring(0, 4));
        int curMonth = Integer.parseInt(mCurTimeStr.substring(5, 7));
        int curDay = Integer.parseInt(mCurTimeStr.substring(8, 10));
        // Calendar months are zero-based, hence curMonth - 1 below; mStartTime is the earliest
        // date the picker allows and mEndTime, today, the latest.
        mStartTime.set(2019, 11, 1);
        mCurTime.set(curYear, curMonth - 1, curDay);
        //结束日期为当天
        mEndTime.set(curYear, curMonth - 1, curDay);
    }

    //饼状图数据
    Handler HanlderGetMain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mStatusData.clear();
                        // The unchecked cast relies on the service posting a collection of status
                        // entries to this handler.
                        mStatusData.addAll((Collection<? extends EnviromentReportHomeStatus>) msg.obj);
                        // totalCount sums Count over all status entries; counts 3, 5 and 0 give 8,
                        // which setTotalCount shows in the chart centre, while 0 shows the no-data
                        // text.
                        int totalCount = 0;
                        for (EnviromentReportHomeStatus data : mStatusData) {
                            totalCount = totalCount + data.Count;
                        }
                        // A new PieChartUtil reapplies chart settings and data from mStatusData on
                        // each success; a null obj leaves the previous chart as it was.
                        util = new PieChartUtil(EnviromentHome.this, mPieChart, mStatusData);
                        util.setTotalCount(totalCount);
                    }
                    break;
                // Transport failures and failures reported by the service share one tip.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
        }
    };

    //获取 主页数据 小区 列表
    Handler HanlderGetChild = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Cleared only when a result is present, so a null obj keeps the old rows.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends EnviromentReportHomeCommunity>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
        }
    };

    //获取数据
    private void obtainData() {
        // Both requests send the inherited mTel, mToken and mSid with the same date and mode flag
        // (0 for day, 1 for month); each answer goes to its own handler, so the chart and the list
        // update independently.
        mServices.obtainEnviroTaskStatus1(mTel, mToken, mSid, mCurTimeStr, isDay ? 0 : 1, HanlderGetMain);
        mServices.obtainEnviroTaskStatus2(mTel, mToken, mSid, mCurTimeStr, isDay ? 0 : 1, HanlderGetChild);
    }

    public void initEvent() {
        // The activity itself handles these four clicks in onClick.
        mIBtnBack.setOnClickListener(this);
        mIBtnSwitch.setOnClickListener(this);
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit://切换
                openPopupWindow(view);
                break;
            case R.id.tv_report_last_day:  //前一天 日或月
                // Without network, neither the offset nor the shown date changes.
                if (!iSInternetState) {
                    showTip("无网络");
                    return;
                }
                if (isDay) {
                    // The date is recomputed as today plus the offset rather than from
                    // mCurTimeStr, which is why computeTwoTime must keep mIndex in step with
                    // picker choices.
                    mIndex--;
                    mCurTimeStr = obtainTime(mIndex);
                    mTvTime.setText(mCurTimeStr);
                } else {
                    mIndex2--;
                    mCurTimeStr = getMonthAgo(mIndex2);
                    // Month mode shows only yyyy-MM, the first seven characters, while mCurTimeStr
                    // keeps the full date for the requests.
                    mTvTime.setText(mCurTimeStr.substring(0, 7));
                }
                obtainData();
                break;
            case R.id.tv_report_next_day:  //NEXT
                if (!iSInternetState) {
                    showTip("无网络");
                    return;
                }
                if (isDay) {
                    // Day mode stops at today by comparing the two date strings.
                    if (mTodayTimeStr.equals(mCurTimeStr)) {
                        showTip("最多只能查询当天的情况");
                        return;
                    }
                    mIndex++;
                    mCurTimeStr = obtainTime(mIndex);
                    mTvTime.setText(mCurTimeStr);
                } else {
                    mIndex2++;
                    mCurTimeStr = getMonthAgo(mIndex2);
                    mTvTime.setText(mCurTimeStr.substring(0, 7));
                }
                obtainData();
                break;
        }
    }

    //切换选择 POP
    private void openPopupWindow(View view) {
        // A second tap while the popup is showing does nothing, so at most one popup is open at a
        // time.
        if (mPopupWindow != null && mPopupWindow.isShowing())
            return;
        mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_item_patrols_report, null);
        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // Neither focusable nor outside-touchable, so it is closed through its rows, each of which
        // calls dismiss.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The dismiss listener restores the full alpha that setBackgroundAlpha(0.5f) lowers just
        // below.
        mPopupWindow.setOnDismissListener(this);
        setOnPopupViewClick(mPopupWindowView);
        setBackgroundAlpha(0.5f);
    }

    //PopUPwindow  点击事件
    private void setOnPopupViewClick(View contentView) {
        LinearLayout llDay = contentView.findViewById(R.id.ll_polling_report_day);
        LinearLayout llMonth = contentView.findViewById(R.id.ll_polling_report_month);
        LinearLayout llCancel = contentView.findViewById(R.id.ll_polling_report_cancel);
        llDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing day mode clears the month offset and relabels the buttons; the day
                // offset is set later by computeTwoTime when a date is picked.
                isDay = true;
                mTvNext.setText("后一天");
                mTvLast.setText("前一天");
                mIndex2 = 0;
                openSelectDate();
                mPopupWindow.dismiss();

            }
        });
        llMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Month mode mirrors the day branch: mIndex is cleared and the labels switch to
                // previous/next month.
                isDay = false;
                mIndex = 0;
                mTvLast.setText("前一月");
                mTvNext.setText("后一月");
                openSelectDate();
                mPopupWindow.dismiss();
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Sets the window alpha with FLAG_DIM_BEHIND added: 0.5f while the popup shows and 1f on
     * dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    //打开日期选择器
    private void openSelectDate() {
        // Set at each show: the details screen that this list opens sets its own listener.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String newTime = mFormat.format(date);
                // This must run before mCurTimeStr is overwritten. It sets the prev/next offsets
                // relative to today.
                computeTwoTime(mTodayTimeStr, newTime);
                mCurTimeStr = newTime;
                // Month mode displays only yyyy-MM, but mCurTimeStr keeps the full picked date
                // sent to the services.
                if (isDay)
                    mTvTime.setText(newTime);
                else mTvTime.setText(newTime.substring(0, 7));
                obtainData();
            }
        });
        // The flag array carries isDay in third place, so the third picker column follows the
        // mode; mCurTime is the starting selection and mStartTime to mEndTime the allowed range.
        PickViewUtils.showTimePickView(this, "选择日期",
                new boolean[]{true, true, isDay, false, false, false}, mCurTime, mStartTime, mEndTime);
    }

    //选择的时间和 晚的时间差  日月选择
    private void computeTwoTime(String old, String newTie) {
        try {
            if (isDay) {
                long oldTime = mFormat.parse(old).getTime();
                long newTime = mFormat.parse(newTie).getTime();
                // Day mode stores the difference directly. Example: a date three days after old
                // gives 3. Integer division drops partial days.
                mIndex = (int) ((newTime - oldTime) / (1000 * 60 * 60 * 24));
            } else {
                // Month mode counts whole months between the yyyy-MM parts and ignores the day: if
                // today is month 3 and the pick is month 11 of the year before, (-1)*12 + 11 - 3 =
                // -4.
                int oldYear = Integer.valueOf(old.substring(0, 4));
                int newYear = Integer.valueOf(newTie.substring(0, 4));
                int oldMonth = Integer.valueOf(old.substring(5, 7));
                int newMonth = Integer.valueOf(newTie.substring(5, 7));
                int indexMonth = (newYear - oldYear) * 12 + newMonth - oldMonth;
                mIndex2 = indexMonth;
                Log.e("vipvip", "mIndex2==" + mIndex2);
            }
        } catch (ParseException e) {
            // A parse failure leaves both offsets unchanged.
            e.printStackTrace();
        }
    }

    //计算月份
    private String getMonthAgo(int index) {
        // Adds index months to the current date; Calendar.add keeps the day of month but clamps it
        // when the target month is shorter, so day 31 with index -1 into a 30-day month gives day
        // 30.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar rightNow = Calendar.getInstance();
        Date date = new Date();
        rightNow.setTime(date);
        rightNow.add(Calendar.MONTH, index);
        return simpleDateFormat.format(rightNow.getTime());
    }

    //计算时间  前一天   后一天
    private String obtainTime(int ly_day) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar is lenient by default, so a DATE outside the month rolls over: day 2 with
        // offset -3 sets -1, the second-to-last day of the previous month.
        int day = cal.get(Calendar.DATE);
        cal.set(Calendar.DATE, day + ly_day);
        String yesterday = mFormat.format(cal.getTime());
        // The round trip through mFormat keeps only the yyyy-MM-dd part for the returned string.
        try {
            date = mFormat.parse(yesterday);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return mFormat.format(date);
    }
}
