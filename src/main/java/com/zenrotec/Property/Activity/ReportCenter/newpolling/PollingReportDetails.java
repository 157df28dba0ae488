/*
 * Shows one community's polling report for a chosen day or month: a donut chart of counts by
 * category and a table of task states per row. initView reads the community id and name from the
 * intent, starts at today's date and requests data. obtainData sends the chart request;
 * HanlderGetData then draws the chart and requests the table for the same type and date, and
 * HanlderGetTable fills the list and ends the loading indicator. The arrows step a day or month
 * offset from today. The header button opens a popup that picks day or month mode, then a date
 * picker whose callback recomputes the offsets and reloads.
 */
package com.zenrotec.Property.Activity.ReportCenter.newpolling;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomChildListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Entities.PollingTableData;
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

public class PollingReportDetails extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    private String mCurCid;   //传递过来的CID
    private String mCurCname;   //传递过来的Cname

    private TextView mTvTiTle;    //头部，CNAME
    private ImageButton mIBtnBack;//返回键
    private ImageButton mIBtnSwitch;//切换按钮

    private PieChart mPieChart;   //饼状图

    private TextView mTvTime, mTvLast, mTvNext, mTvTag,mTvEmptyData;
    private CustomChildListView mLv;
    private ScrollView mSv;

    private int mType = 1;   //日1   月2
    /**
     * Always a full yyyy-MM-dd string, even in month mode. Month mode only displays the first
     * seven characters, but the requests still get the full date.
     */
    private String mCurTimeStr;  //当前选中的日期（yyyy-MM-dd）
    /**
     * Picker bounds and initial date, filled by initCalendar. mCurTime is never moved by the
     * arrows or by later picks.
     */
    private Calendar mCurTime;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private Report_Services mServices;


    private List<PollingReportPieChartDetails> mDetail;
    private List<PollingTableData> mDatas;
    private BaseListViewAdapter<PollingTableData> mAdapter;

    PopupWindow mPopupWindow;
    View mPopupWindowView;
    private SimpleDateFormat mFormat;
    /**
     * Offsets from today: mIndex counts days in day mode and mIndex2 counts months in month mode.
     * Choosing a mode in the popup resets the other mode's offset to 0.
     */
    private int mIndex = 0, mIndex2 = 0;


    /**
     * Sum of the chart rows' counts, shown in the hole's center.
     */
    private int mTotalCount;  //工作总数

    /**
     * Today's year, month (1 to 12) and day, parsed from mCurTimeStr for the picker's initial
     * date.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    private boolean isDay = true;  //是否是日报表（true：日报表；false：月报表）

    @Override
    public void initView() {

        setContentView(R.layout.activity_report_newpolling_details_show);   //饼状统计图

        mCurCid = getIntent().getStringExtra("CID");
        mCurCname = getIntent().getStringExtra("CName");

        // Both lists are created once, then cleared and refilled in place, because the adapter and
        // the chart helper hold these same references.
        mDatas = new ArrayList<>();
        mDetail = new ArrayList<>();
        mServices = new Report_Services(this);
        // The formatter and today's string must exist before initCalendar parses the string and
        // before any offset calculation.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mCurTimeStr = mFormat.format(new Date());

        mTvTiTle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnSwitch = (ImageButton) findViewById(R.id.header_edit);
        // The header's edit button is reused as the day/month switch.
        mIBtnSwitch.setVisibility(View.VISIBLE);
        mIBtnSwitch.setImageResource(R.mipmap.report_center_1);

        mTvTime = (TextView) findViewById(R.id.tv_polling_report_showTime);
        mTvLast = (TextView) findViewById(R.id.tv_polling_report_last_day);
        mTvNext = (TextView) findViewById(R.id.tv_polling_report_next_day);

        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);
        mLv = (CustomChildListView) findViewById(R.id.lv_report_patrols_detail);
        mSv = (ScrollView)findViewById(R.id.sv_scrollview);
        mTvEmptyData = (TextView)findViewById(R.id.tv_no_data);

        mTvTag = (TextView) findViewById(R.id.tv_tag);
        mTvTiTle.setText(mCurCname);
        mTvTime.setText(mCurTimeStr);
        // The adapter must be set before obtainData, because the table handler notifies it.
        initCalendar();
        initAdapter();
        obtainData();
    }

    private void initAdapter() {
        // Each list row binds Name and the four state counts to five text columns.
        mAdapter = new BaseListViewAdapter<PollingTableData>(PollingReportDetails.this, R.layout.item_report_polling_deatil_table, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, PollingTableData pc) {
                Log.e("eeeeeee", "-------------------");
                Log.e("eeeeeee", "pc.NotStarted==" + pc.NotStarted);
                Log.e("eeeeeee", "pc.NotStarted==" + pc.Processing);
                Log.e("eeeeeee", "pc.NotStarted==" + pc.Completed);
                Log.e("eeeeeee", "pc.NotStarted==" + pc.Undone);
                Log.e("eeeeeee", "-------------------");
                holder.setText(R.id.textview11, pc.Name);
                holder.setText(R.id.textview22, String.valueOf(pc.NotStarted));
                holder.setText(R.id.textview33, String.valueOf(pc.Processing));
                holder.setText(R.id.textview44, String.valueOf(pc.Completed));
                holder.setText(R.id.textview55, String.valueOf(pc.Undone));
            }
        };
        mLv.setAdapter(mAdapter);
    }

    /**
     * Does nothing, not even showing the loading indicator, when there is no network. onClick
     * therefore checks iSInternetState itself to show a tip. mType is derived here, so it always
     * follows isDay.
     */
    private void obtainData() {
        if (iSInternetState) {
            mType = isDay ? 1 : 2;
            showLoading();
            // The reply arrives on HanlderGetData, which chains the table request.
            mServices.communityReportDetails(mTel, mToken, mCurCid, mType, mCurTimeStr, HanlderGetData);
        }
    }

    @Override
    public void initEvent() {
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIBtnSwitch.setOnClickListener(this);
        // Called after a date is picked in the picker opened from the popup. This is the only path
        // that reloads after a mode switch.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View view) {

                String obtainTimeStr = mFormat.format(date);
                Log.e("copcop", "当前报表类型==" + isDay);
                Log.e("copcop", "mCurTimeStr==" + mCurTimeStr);
                Log.e("copcop", "obtainTimeStr==" + obtainTimeStr);
                // This runs before mCurTimeStr is overwritten. It sets the offsets to the distance
                // from today to the picked date, so the arrows then step from the picked date.
                computeTwoTime(mCurTimeStr, obtainTimeStr);
                mCurTimeStr = obtainTimeStr;

                // mType is also set again from isDay inside obtainData.
                if (isDay) {
                    mType = 1;
                    mTvTag.setText("今日巡检情况");
                    mTvTime.setText(obtainTimeStr);
                } else {
                    mType = 2;
                    mTvTag.setText("该月巡检情况");
                    // Month mode displays only the yyyy-MM part.
                    mTvTime.setText(obtainTimeStr.substring(0, 7));
                }
                obtainData();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both arrows only show a tip when offline, leaving the offsets unchanged.
        switch (view.getId()) {
            case R.id.header_back:
                PollingReportDetails.this.finish();
                break;
            case R.id.header_edit:
                openPopupWindow(view);
                break;
            case R.id.tv_polling_report_last_day:
                if (!iSInternetState) {
                    showTip("无网络");
                    return;
                }
                if (isDay) {
                    // The pre-decrement moves the offset before the date is built: offset 0
                    // becomes -1, and the report shows yesterday.
                    mCurTimeStr = obtainTime(--mIndex);
                    mTvTime.setText(mCurTimeStr);
                    Log.e("copcop", "111mIndex==" + mIndex);
                } else {
                    // In month mode the date is today shifted by mIndex2 months.
                    mCurTimeStr = getMonthAgo(--mIndex2);
                    mTvTime.setText(mCurTimeStr.substring(0, 7));
                    Log.e("copcop", "111mCurTimeStr==" + mCurTimeStr);
                    Log.e("copcop", "111mIndex2==" + mIndex2);
                }
                obtainData();
                break;
            case R.id.tv_polling_report_next_day:
                if (!iSInternetState) {
                    showTip("无网络");
                    return;
                }
                if (isDay) {
                    // Next mirrors Last with a pre-increment, so offset 0 becomes 1.
                    mCurTimeStr = obtainTime(++mIndex);
                    mTvTime.setText(mCurTimeStr);
                } else {
                    mCurTimeStr = getMonthAgo(++mIndex2);
                    Log.e("copcop", "222mCurTimeStr==" + mCurTimeStr);
                    Log.e("copcop", "222mIndex2==" + mIndex2);
                    mTvTime.setText(mCurTimeStr.substring(0, 7));
                }

                obtainData();
                break;
        }
    }


    /**
     * Handles the chart reply. On success the loading indicator stays on because the table request
     * follows; only a failure closes it here.
     */
    Handler HanlderGetData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mTotalCount = 0;
                    // Expects msg.obj to be a non-null collection of chart rows. The old rows are
                    // cleared first so a reload does not add to them.
                    mDetail.clear();
                    mDetail.addAll((Collection<PollingReportPieChartDetails>) msg.obj);
                    for (PollingReportPieChartDetails detail : mDetail) {
                        // Rows of 3, 5 and 0 give a total of 8. Empty or all-zero rows give 0,
                        // which shows the no-data center text.
                        mTotalCount = mTotalCount + detail.Count.intValue();
                    }
                    // A new helper is built on each success, and its constructor restyles and
                    // refills the same chart view.
                    util = new PieChartUtil(PollingReportDetails.this, mPieChart, mDetail);
                    util.setTotalCount(mTotalCount);
                    // The table request reads mType and mCurTimeStr again.
                    mServices.tableDetails(mTel, mToken, mCurCid,mType,mCurTimeStr, HanlderGetTable);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败");
                    break;
            }

        }
    };

    /**
     * Latest chart helper, replaced on every successful chart reply.
     */
    PieChartUtil util;


    /**
     * Closes the loading indicator first for every reply, ending the load started in obtainData.
     */
    Handler HanlderGetTable = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null result replaces the rows in place and shows the list. A null
                    // result hides the scroll view and shows the empty text, leaving the old rows
                    // in mDatas.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<PollingTableData>) msg.obj);
                        mSv.setVisibility(View.VISIBLE);
                        mTvEmptyData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mSv.setVisibility(View.GONE);
                        mTvEmptyData.setVisibility(View.VISIBLE);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // On failure the views keep their previous state.
                    showTip("失败");
                    break;
            }
        }
    };

    //初始化日期选择器的起止及当前日期
    private void initCalendar() {
        // Calendar months count from 0, so 11 is December and the current month needs minus one.
        // The range runs from a fixed start to the last day of the year two years ahead.
        mStartTime = Calendar.getInstance();
        mCurTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();

        // Fixed positions in yyyy-MM-dd: characters 0-4 hold the year, 5-7 the month and 8-10 the
        // day.
        mCurrentYear = Integer.parseInt(mCurTimeStr.substring(0, 4));
        mCurrentMonth = Integer.parseInt(mCurTimeStr.substring(5, 7));
        mCurrentDay = Integer.parseInt(mCurTimeStr.substring(8, 10));

        mStartTime.set(2019, 11, 1);
        mCurTime.set(mCurrentYear, mCurrentMonth - 1, mCurrentDay);
        mEndTime.set(mCurrentYear + 2, 11, 31);
    }

    private void openSelectDate() {
        // Opens the picker with mCurTime as its initial date, limited by the start and end bounds.
        // The third flag follows isDay, so it changes with the report mode.
        PickViewUtils.showTimePickView(this, "选择日期", new boolean[]{true, true, isDay, false, false, false}, mCurTime, mStartTime, mEndTime);
    }

    //获取前一天、下一天的时间，格式
    private String obtainTime(int time) {
        // Builds today plus time days. The lenient Calendar rolls across month and year ends, so
        // -1 on the first of a month gives the last day of the month before.
        Date date = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) + time);
        Date date_new = null;
        try {
            date_new = mFormat.parse(mFormat.format(ca.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The label is set here as well as by the caller, and the same yyyy-MM-dd string is
        // returned.
        String obtainTime = mFormat.format(date_new);
        mTvTime.setText(obtainTime);
        return obtainTime;
    }

    //打开Pop进行选择日报还是选择
    private void openPopupWindow(View view) {
        // A tap while the popup is showing is ignored. Otherwise a fresh view and popup are built
        // each time, and the click handlers are attached to that new view.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        } else {
            mPopupWindowView = LayoutInflater.from(PollingReportDetails.this).inflate(R.layout.popup_item_patrols_report, null);
            mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());//这里如果不设置背景，popup不会消失
        mPopupWindow.setFocusable(false); // popupwindow是否获取焦点
        mPopupWindow.setOutsideTouchable(false); // 是否在区域外touch关闭
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);  //动画样式
        // Shown at the bottom of the window. Dismissal calls onDismiss, which undoes the dimming
        // set below.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(this); //popWindow消失监听方法
        setOnPopupViewClick(mPopupWindowView);   //设置点击事件
        //此处设置背景的透明度
        setBackgroundAlpha(0.5f);  //背景透明0.5
    }

    //设置Popup点击事件
    private void setOnPopupViewClick(View pView) {
        // Day and Month set the mode, relabel the arrows, reset the other mode's offset and open
        // the picker. The report reloads only when the picker returns a date.
        final LinearLayout llDay = (LinearLayout) pView.findViewById(R.id.ll_polling_report_day);  //日
        final LinearLayout llMonth = (LinearLayout) pView.findViewById(R.id.ll_polling_report_month);  //月
        LinearLayout llCancel = (LinearLayout) pView.findViewById(R.id.ll_polling_report_cancel);  //取消
        llDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Cancel only dismisses; the mode and offsets stay as they were.
                mPopupWindow.dismiss();
            }
        });

    }

    @Override
    public void onDismiss() {
        // Restores full opacity after any dismissal, including the ones caused by Day and Month
        // taps.
        setBackgroundAlpha(1.0f);
    }

    /**
     * 设置外部背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the whole window's alpha: 0.5 while the popup is up and 1.0 after.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /*
    * 计算日期间的天数/月份
    * */
    private void computeTwoTime(String oldStr, String newStr) {
        // The oldStr argument is replaced with today, so offsets are always measured from today,
        // as obtainTime and getMonthAgo expect.
        try {
            if (isDay) {
                oldStr = mFormat.format(new Date());
                long oldTime = mFormat.parse(oldStr).getTime();
                long newTime = mFormat.parse(newStr).getTime();
                Log.e("copcop", "oldTime==" + oldStr);
                Log.e("copcop", "newTime==" + newStr);
                // Both dates parse to local midnight, so the millisecond gap divided by 86,400,000
                // gives whole days. A date two days ahead gives 2, and one day back gives -1.
                int dayNum = (int) ((newTime - oldTime) / (24 * 60 * 60 * 1000));
                mIndex = dayNum;
                Log.e("copcop", "333mIndex==" + mIndex);
            } else {
                oldStr = mFormat.format(new Date());
                Log.e("copcop", "oldStr==" + oldStr);
                Log.e("copcop", "newStr==" + newStr);
                Integer new_year = Integer.valueOf(newStr.substring(0, 4));    //年份
                Integer old_year = Integer.valueOf(oldStr.substring(0, 4));
                Log.e("copcop", "yearNew==" + new_year);
                Log.e("copcop", "yearOld==" + old_year);
                Integer new_month = Integer.valueOf(newStr.substring(5, 7));   //月份
                Integer old_month = Integer.valueOf(oldStr.substring(5, 7));   //月份
                Log.e("copcop", "monthNew==" + new_month);
                Log.e("copcop", "monthOld==" + old_month);
                // The month gap counts calendar months and ignores days. With today in November
                // and a picked January of the next year, the result is 12 + 1 - 11 = 2.
                int monthNum = (new_year-old_year) * 12 + new_month - old_month;
                mIndex2 = monthNum;
                Log.e("copcop", "333mIndex2==" + mIndex2);
            }
        } catch (ParseException e) {
            // If a day-mode parse fails, mIndex keeps its old value.
            e.printStackTrace();
        }
    }

    //获取近几月前的日期
    //传入负数，相当于获取当前月前几月份
    //传入正数，相当于获取当前月后几月份
    public String getMonthAgo(int cardnumber) {
        // Shifts today by cardnumber months with Calendar.add, which clamps the day to the target
        // month's length. For example, the 31st minus one month lands on the 30th when that month
        // has 30 days. The result is a yyyy-MM-dd string in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar curr = Calendar.getInstance();
        curr.setTime(new Date());
        curr.add(Calendar.MONTH, cardnumber);   //正：加月  负:减月
        Date d = curr.getTime();
        String str = sdf.format(d);
        return str;
    }

}
