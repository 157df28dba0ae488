/*
 * Activity that shows an inspection report for one day or one month, as a community list and a pie
 * chart. obtainData sends the query date mCurTimeStr and the mode (1 for day, 2 for month) to the
 * community request. HanlderGetCommunity fills the list and then requests the chart details, and
 * HanlderGetData sums the list into mTotalCount and builds the chart. The step buttons and the
 * picker both move a day or month offset counted from today and rebuild mCurTimeStr from it. The
 * popup picks the mode and then opens the picker.
 */
package com.zenrotec.Property.Activity.ReportCenter.newpolling;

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
import com.zenrotec.business.Entities.PollingReportCommunityDatas;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PollingReportList extends DefaultBaseActivity implements PopupWindow.OnDismissListener {
    /**
     * Sum of AddressCount over the loaded community rows; it is set only when the chart reply
     * arrives and stays 0 before the first success.
     */
    private int mTotalCount;
    private ImageButton mIBtnBack;
    private ImageButton mIBtnSwitch;
    private CustomerListView mLv;
    View mPopupWindowView;                         //PopupWindow视图
    PopupWindow mPopupWindow;
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvLast;
    private TextView mTvNext;
    /**
     * Sent to the server as 1 or 2, and it decides the step labels, the picker's day column and
     * whether the shown time keeps its day.
     */
    private boolean isDay = true;//当前显示的是日报还是月报的吗？
    private Report_Services mServices;
    private List<PollingReportPieChartDetails> mDatas;
    private SimpleDateFormat mFormat;
    /**
     * Query date in yyyy-MM-dd form; in month mode it still carries a day, and only the first
     * seven characters are shown.
     */
    private String mCurTimeStr;
    // 当前的时间
    private Calendar mCurTime;
    // 起始时间
    private Calendar mStartTime;
    // 终止时间
    private Calendar mEndTime;
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    private PieChart mPieChart;
    private List<PollingReportCommunityDatas> mDatas2;
    private BaseListViewAdapter<PollingReportCommunityDatas> mAdapter;

    PieChartUtil util;
    /**
     * Each offset counts from today, not from the shown date; choosing a mode in the popup resets
     * the other mode's offset to 0.
     */
    private int mIndex = 0;//前一天或后一天的标志位
    private int mIndex2 = 0;//前一月或后一月的标志位

    @Override
    public void initView() {
        setContentView(R.layout.activity_newpolling_report_list);
        mDatas = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mServices = new Report_Services(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mTvTitle = findViewById(R.id.header_title);
        mTvTime = findViewById(R.id.tv_polling_report_showTime);
        mTvLast = findViewById(R.id.tv_polling_report_last_day);
        mTvNext = findViewById(R.id.tv_polling_report_next_day);
        mIBtnBack = findViewById(R.id.header_back);
        mIBtnSwitch = findViewById(R.id.header_edit);
        mIBtnSwitch.setVisibility(View.VISIBLE);
        mIBtnSwitch.setImageResource(R.mipmap.report_center_1);

        mPieChart = findViewById(R.id.spread_pie_chart);//饼形图控件
        mLv = findViewById(R.id.lv_listview);

        // Must be set before initCalendar, which reads the year, month and day from fixed
        // positions of this string.
        mCurTimeStr = mFormat.format(new Date());
        mTvTitle.setText("巡检报表");
        mTvTime.setText(mCurTimeStr);
        initCalendar();
        initAdapter();
        obtainData();
    }

    private void initAdapter() {
        // The adapter holds the same mDatas2 instance, so the handler refills that list in place
        // instead of replacing it.
        mAdapter = new BaseListViewAdapter<PollingReportCommunityDatas>(this, R.layout.polling_report_item, mDatas2) {
            @Override
            public void convert(BaseViewHolder holder, PollingReportCommunityDatas item) {
                holder.setText(R.id.tv_polling_report_item_communityName, item.CommunityName);
                holder.setText(R.id.tv_polling_report_item_num, String.valueOf(item.AddressCount));
            }
        };
        mLv.setAdapter(mAdapter);
        //跳转到小区巡检详情页
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row's community id and name with the current total to the
                // details screen.
                startActivity(new Intent(PollingReportList.this, PollingReportDetails.class)
                        .putExtra("CID", mDatas2.get(position).CommunityId)
                        .putExtra("TotalCount", mTotalCount)
                        .putExtra("CName", mDatas2.get(position).CommunityName));
            }
        });
    }

    private void obtainData() {
        // When offline nothing is requested and no loading indicator is shown.
        if (iSInternetState) {
            showLoading();
            //获取小区接口
            mServices.obtainCommunityReports(mTel, mToken, mPid, isDay ? 1 : 2, mCurTimeStr, HanlderGetCommunity);
        }
    }

    @Override
    public void initEvent() {
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIBtnSwitch.setOnClickListener(this);


    }


    private void initCalendar() {
        mStartTime = Calendar.getInstance();
        mCurTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        // In yyyy-MM-dd, characters 0–3 are the year, 5–6 the month and 8–9 the day.
        mCurrentYear = Integer.parseInt(mCurTimeStr.substring(0, 4));
        mCurrentMonth = Integer.parseInt(mCurTimeStr.substring(5, 7));
        mCurrentDay = Integer.parseInt(mCurTimeStr.substring(8, 10));
        mStartTime.set(2019, 11, 1);//设置起始时间
        // Calendar months are zero-based, hence minus one. Both the initial selection and the
        // upper bound of the picker are today, so later dates cannot be picked.
        mCurTime.set(mCurrentYear, mCurrentMonth - 1, mCurrentDay);
        mEndTime.set(mCurrentYear, mCurrentMonth - 1, mCurrentDay);//设置截止时间
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit:
                //弹妙窗口，选择日月
                openPopupWindow(v);
                break;
            case R.id.tv_polling_report_last_day:
                if (iSInternetState) {
                    if (isDay) {
                        // Example: after a picker choice three days before today sets mIndex to
                        // -3, this makes it -4, which is four days before today.
                        --mIndex;

                        mCurTimeStr = obtainTime(mIndex);
                        mTvTime.setText(mCurTimeStr);
                        Log.e("copcop", "111mIndex==" + mIndex);
                    } else {

                        // Month mode counts whole months from today, so the query keeps today's
                        // day of the month.
                        mCurTimeStr = getMonthAgo(--mIndex2);
                        mTvTime.setText(mCurTimeStr.substring(0, 7));
                    }
                    obtainData();
                } else {
                    showTip("无网络");
                }
                break;
            case R.id.tv_polling_report_next_day:
                if (iSInternetState) {
                    if (isDay) {
                        ++mIndex;
                        mCurTimeStr = obtainTime(mIndex);
                        mTvTime.setText(mCurTimeStr);
                    } else {
                        mCurTimeStr = getMonthAgo(++mIndex2);
                        mTvTime.setText(mCurTimeStr.substring(0, 7));
                    }
                    obtainData();
                } else {
                    showTip("无网络");
                }
                break;
        }
    }

    /**
     * Turns a date picked in the picker into the offset the step buttons use. The offset is
     * measured from today, so the passed old value is replaced by today. In day mode mIndex is
     * replaced by the day difference; in month mode mIndex2 is replaced by the month difference.
     */
    private void computeTwoTime(String old, String newTime) {
        old = mFormat.format(new Date());
        long time1 = 0;
        try {
            if (isDay) {
                time1 = mFormat.parse(old).getTime();
                long time2 = mFormat.parse(newTime).getTime();
                Log.e("copcop", "oldTime==" + old);
                Log.e("copcop", "newTime==" + newTime);
                // Both dates are parsed at midnight, so the millisecond difference divided by
                // 86,400,000 gives whole days. A date two days before today gives -2.
                int i = (int) ((time2 - time1) / (1000 * 60 * 60 * 24));
                mIndex = i;
                Log.e("copcop", "333mIndex==" + mIndex);
            } else {
                Log.e("copcop", "oldStr==" + old);
                Log.e("copcop", "newStr==" + newTime);
                Integer y1 = Integer.valueOf(newTime.substring(0, 4));
                Integer y2 = Integer.valueOf(old.substring(0, 4));
                Log.e("copcop", "yearNew==" + y1);
                Log.e("copcop", "yearOld==" + y2);
                Integer m1 = Integer.valueOf(newTime.substring(5, 7));
                Integer m2 = Integer.valueOf(old.substring(5, 7));
                Log.e("copcop", "monthNew==" + m1);
                Log.e("copcop", "monthOld==" + m2);
                // Example: today in month 2 and a pick in month 11 of the year before gives
                // (-1)*12 + 11 - 2 = -3.
                mIndex2 = (y1 - y2) * 12 + m1 - m2;
                Log.e("copcop", "333mIndex2==" + mIndex2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前日期加i个月后的日期字符串
     */
    public String getMonthAgo(int i) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add carries across years and clamps the day to the target month's length.
        calendar.add(Calendar.MONTH, i);
        Date m = calendar.getTime();
        return simpleDateFormat.format(m);
    }

    /**
     * 打开日历选择器
     */
    private void openSelectDate() {

        // Set at each show: the details screen that this list opens sets its own listener.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String newTime = mFormat.format(date);
                // The offset is updated before the date is replaced, so the later step buttons
                // continue from the picked date.
                computeTwoTime(mCurTimeStr, newTime);
                mCurTimeStr = newTime;
                if (isDay) {
                    mTvTime.setText(newTime);
                } else {
                    mTvTime.setText(newTime.substring(0, 7));
                }
                obtainData();
            }
        });
        //参数依次是 1.上下文，2.标题 3.是否显示年月日时分秒（true表示显示，false表示不显示）
        PickViewUtils.showTimePickView(PollingReportList.this, "选择日期", new boolean[]{true, true, isDay, false, false, false}, mCurTime, mStartTime, mEndTime);
    }

    /**
     * 弹妙窗口，选择日月
     */
    private void openPopupWindow(View v) {
        // Returns early so that a second popup is not stacked over an open one.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }

        mPopupWindowView = LayoutInflater.from(this).inflate(
                R.layout.popup_item_patrols_report, null);

        mPopupWindow = new PopupWindow(mPopupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // With no focus and no outside-touch dismissal, the popup closes only through its three
        // rows.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);  //点击PopupWindow外面PopupWindow不消失
        //设置动画
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        //窗口关闭监听
        mPopupWindow.setOnDismissListener(this);

        setOnPopupViewClick(mPopupWindowView);
        // The window is dimmed while the popup is open; onDismiss restores full opacity.
        setBackgroundAlpha(0.5f);

    }

    /*
     * 为弹出窗口实现监听类
     */
    private void setOnPopupViewClick(View v) {
        LinearLayout llDay = v.findViewById(R.id.ll_polling_report_day);
        LinearLayout llMonth = v.findViewById(R.id.ll_polling_report_month);
        LinearLayout llCancel = v.findViewById(R.id.ll_polling_report_cancel);
        llDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDay = true;
                mTvNext.setText("后一天");
                mTvLast.setText("前一天");
                // The day picker then sets mIndex through computeTwoTime, so the stale month
                // offset is cleared here.
                mIndex2 = 0;
                //打开日历选择器
                openSelectDate();
                // Dismissal fires onDismiss, which undims the window.
                mPopupWindow.dismiss();
            }
        });
        llMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDay = false;
                mIndex = 0;
                mTvLast.setText("前一月");
                mTvNext.setText("后一月");
                //打开日历选择器
                openSelectDate();
                mPopupWindow.dismiss();
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }

    /*
     * 更改屏幕背景色
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // lp.alpha changes the opacity of the whole activity window, 0.5 while the popup is up and
        // 1.0 after.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 拿到今天往前或往后i天的时间：往前减一天，就是前一天，加一天是后一天。
     */
    private String obtainTime(int i) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();// 日历对象
        calendar.setTime(date);// 设置当前日期
        // A lenient Calendar rolls an out-of-range day into the adjacent month. For example, day 1
        // with i = -1 becomes the last day of the previous month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + i);
        Date m = null;
        try {
            // Formatting and then parsing drops the time of day before the final yyyy-MM-dd
            // formatting.
            m = mFormat.parse(mFormat.format(calendar.getTime()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return (mFormat.format(m));// 转换成yyyy-MM-dd格式，并返回。
    }

    Handler HanlderGetCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:    //成功
                    // A success with a null body ends loading without the chart request, and the
                    // list and chart keep their previous content.
                    if (msg.obj != null) {
                        mDatas2.clear();
                        List<PollingReportCommunityDatas> list = (List<PollingReportCommunityDatas>) msg.obj;
                        mDatas2.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        //获取饼图详情
                        mServices.obtainDayReport(mTel, mToken, mPid, isDay ? 1 : 2, mCurTimeStr, HanlderGetData);
                    } else {
                        closeLoading();
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // A failure here stops the chain, so the chart request is never sent.
                    closeLoading();
                    showTip("失败");
                    break;
            }
        }
    };

    Handler HanlderGetData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is closed for every reply, whatever its result.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:    //成功
                    mDatas.clear();
                    List<PollingReportPieChartDetails> list = (List<PollingReportPieChartDetails>) msg.obj;
                    mDatas.addAll(list);
                    // Reset before summing so the totals of earlier loads do not add up. Rows with
                    // 3 and 5 addresses give 8.
                    mTotalCount = 0;
                    for (PollingReportCommunityDatas data : mDatas2) {
                        mTotalCount += data.AddressCount;
                    }
                    //获取后饼形图展示
                    util = new PieChartUtil(PollingReportList.this, mPieChart, mDatas);
                    util.setTotalCount(mTotalCount);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("失败");
                    break;
            }
        }
    };
}
