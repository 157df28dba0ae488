/*
 * Shows complaint counts for the user's communities as a list and as a pie chart, for one day or
 * one month. Every change of period starts two requests in a chain. The first handler fills
 * mDatas1, totals its CNT values into mPatrolsPointCount and rebuilds the list, and only then asks
 * for chart data. The chart handler fills mDatas2, updates the period label and redraws the pie,
 * with the total in the centre. Day or month mode is held only by the text of the previous and
 * next buttons, and mCurrentDayIndex and mCurrentMonthIndex hold the offset from today; requests
 * pass "1" for a day and "2" for a month.
 */
package com.zenrotec.Property.Activity.ReportCenter.complaint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ComplaintReportCommunityData;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PopupWindow.OnDismissListener so that closing the mode popup restores the window
 * alpha that openPopupWindow lowered.
 */
public class ComplaintReportActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {
    // 存放colorArr的数据
    public static final int[] COLORS = {
            Color.rgb(240, 76, 124),
            Color.rgb(0, 191, 255),
            Color.rgb(245, 166, 35),
            Color.rgb(200, 214, 64),
    };
    /**
     * Header title, set once in initView.
     */
    private TextView mTvTitle;
    /**
     * The edit button opens the day or month popup, and the back button finishes the activity.
     */
    private ImageButton mIbtnSwitchMode, mIBtnBack;
    /**
     * Per-community list; its adapter is replaced after every count response.
     */
    private CustomerListView mLvCommunityInfo;
    /**
     * The last and next labels are read as mode flags ("前一天"/"后一天" for days, "前一月"/"后一月" for
     * months) by onClick and the list click handler; mTvShowTime shows the current period.
     */
    private TextView mTvLastDay, mTvNextDay, mTvShowTime;
    /**
     * Redrawn from mDatas2 by setPieChartData each time a chart response arrives.
     */
    private PieChart mPieChart;
    /**
     * Per-community rows from the latest count response. Each count handler clears and refills
     * this same list, and the list adapter and item click handler both read it.
     */
    private List<ComplaintReportCommunityData> mDatas1;
    /**
     * Pie slices from the latest chart response; each chart handler clears and refills it before
     * setPieChartData.
     */
    private List<PollingReportPieChartDetails> mDatas2;
    /**
     * Rebuilt on every setListViewData call, wrapping the shared mDatas1 instance.
     */
    private BaseListViewAdapter<ComplaintReportCommunityData> mAdapter;
    private Customer_Services mServices;
    /**
     * Used only by getCurDate; the other date helpers build their own formatters.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sum of CNT over mDatas1. Every count handler recomputes it before it sends the chart
     * request, so setAllChartData reads the total for the same period when it sets the centre
     * text.
     */
    private int mPatrolsPointCount = 0;
    /**
     * Days from today for the shown day: 0 is today and -1 is yesterday. The day arrows move it by
     * one, and selectDate sets it from the picked date.
     */
    private int mCurrentDayIndex = 0;
    /**
     * Months from the current month, set by the month arrows and by selectMonth, and turned into a
     * date by getMonthAgo.
     */
    private int mCurrentMonthIndex = 0;
    /**
     * The mode popup; kept so that openPopupWindow can refuse a second copy while one is showing,
     * and so its option clicks can dismiss it.
     */
    private PopupWindow mPopupWindow;
    private View mPopupWindowView;
    /**
     * mRecordDayTime and mRecordMonthTime hold the last picked day or month as yyyy-MM-dd.
     * mPassMonth holds the month sent with the last month request and is passed on when a list
     * item is opened in month mode.
     */
    private String mRecordDayTime, mRecordMonthTime, mPassMonth;

    @Override
    public void initView() {
        // The layout must be set before any findViewById below, or those calls return null.
        setContentView(R.layout.activity_complaint_report_show);
        mDatas1 = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mServices = new Customer_Services(this);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("投诉报表");
        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);
        mLvCommunityInfo = (CustomerListView) findViewById(R.id.lv_listview);
        mTvLastDay = (TextView) findViewById(R.id.tv_complaint_report_last_day);
        mTvNextDay = (TextView) findViewById(R.id.tv_complaint_report_next_day);
        mTvShowTime = (TextView) findViewById(R.id.tv_complaint_report_showTime);
        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);
        // With flag true the date is "yyyy年MM月dd日". That display form is shown, and the first
        // request's time uses yyyy-MM-dd.
        String strDate = getCurDate(true);
        mTvShowTime.setText(strDate);
        // Sends the first request for today; both offsets start at 0, which matches this date.
        obtainData(getCurDate(false));
    }

    /**
     * 初始化数据
     */
    private void obtainData(String time) {
        // iSInternetState comes from the base activity; when it is false, no loading indicator is
        // shown and nothing is requested.
        if (iSInternetState) {
            showLoading();
            // "1" asks for a one-day period. The reply goes to handlerGetCommunityComplaintByPID,
            // which then requests today's chart.
            mServices.getCommunityComplaintByPID(mTel, mToken, mPid, time, "1", handlerGetCommunityComplaintByPID);
        }
    }

    /**
     * 得到当前的系统时间
     */
    private String getCurDate(boolean flag) {
        // Formats the current time as yyyy-MM-dd. With flag set, it cuts the year (0–4), month
        // (5–7) and day (8–10) out of that string and joins them with 年, 月 and 日.
        String strDate = sdf.format(new Date(System.currentTimeMillis()));
        if (flag) {
            String str1 = strDate.substring(0, 4) + "年";
            String str2 = strDate.substring(5, 7) + "月";
            String str3 = strDate.substring(8, 10) + "日";
            strDate = str1 + str2 + str3;
        }
        return strDate;
    }

    /**
     * 当天投诉数返回后，再请求当天的饼图数据
     */
    private Handler handlerGetCommunityComplaintByPID = new Handler() {
        // Handles the first count response for today. A null payload on success leaves the old
        // list and skips the chart request.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            // Runs before the switch so the loading indicator goes away whatever the outcome; the
            // chart request below does not show it again.
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas1.clear();
                        // Reset before summing so totals from an earlier period do not carry over.
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((List<ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).CNT;
                        }
                        // The list is rebuilt before the chart request so that the total and the
                        // list agree when the chart is drawn.
                        setListViewData();
                        String strDate = getCurDate(false);
                        // Today's date is computed again rather than passed along, and the chart
                        // reply goes to handlerGetReportChartByPID.
                        mServices.getReportChartByPID(mTel, mToken, mPid, strDate, "1", handlerGetReportChartByPID);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);

        }
    };
    /**
     * 当天饼图数据
     */
    private Handler handlerGetReportChartByPID = new Handler() {
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            // Chart response for the initial day. It redraws only the pie, because initView
            // already set the date label.
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * handlerGetCommunityPollingCountsByPID：得到投诉数接口
     */
    private Handler handlerGetCommunityPollingCountsByPID2 = new Handler() {
        // Count response after a day arrow click. It asks for the chart of the same offset, so the
        // list and the pie cover the same day.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((List<ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        // Uses UserInformation and the application label for the credentials, as
                        // onClick does, and reads mCurrentDayIndex again; onClick changed it
                        // before the count request.
                        mServices.getReportChartByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, getDistanceDay(mCurrentDayIndex), "1", handlerGetReportChartByPID2);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 按天的饼图数据，并显示所选日期
     */
    private Handler handlerGetReportChartByPID2 = new Handler() {
        // Chart response for a day other than the first. The date label changes only here, so a
        // failed request leaves the previous date shown.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        // For offset -1 this gives yesterday as yyyy-MM-dd; the three substrings
                        // turn it into the 年月日 form used by initView.
                        String str = getDistanceDay(mCurrentDayIndex);
                        String str1ForShow = str.substring(0, 4) + "年";
                        String str2ForShow = str.substring(5, 7) + "月";
                        String str3ForShow = str.substring(8, 10) + "日";
                        String strForShow = str1ForShow + str2ForShow + str3ForShow;
                        mTvShowTime.setText(strForShow);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 选择日期后的投诉数
     */
    private Handler handlerGetCommunityPollingCountsByPID3 = new Handler() {
        // Count response for a day picked in selectDate. That method sets mRecordDayTime before
        // the request, so the chart request below goes out on this path.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((List<ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        if (mRecordDayTime != null) {
                            // mCurrentDayIndex was derived in selectDate from the picked date, so
                            // getDistanceDay gives back that same date.
                            mServices.getReportChartByPID(mTel, mToken, mPid, getDistanceDay(mCurrentDayIndex), "1", handlerGetReportChartByPID2);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * handlerGetCommunityPollingCountsByPID4：得到投诉数接口
     */
    private Handler handlerGetCommunityPollingCountsByPID4 = new Handler() {
        // Count response after a month arrow click; the chart is then requested with type "2" for
        // the same month offset.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((List<ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        Date today = new Date(System.currentTimeMillis());
                        // Recomputed from the current date and the month offset; this gives the
                        // same string that onClick stored in mPassMonth, as long as the date has
                        // not changed in between.
                        String strMonth = getMonthAgo(today, mCurrentMonthIndex);
                        mServices.getReportChartByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, strMonth, "2", handlerGetReportChartByPID4);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 按月的饼图数据，并显示当前月份
     */
    private Handler handlerGetReportChartByPID4 = new Handler() {
        // Chart response for a month arrow. It shows the month as yyyy年MM月, using the first seven
        // characters of the date from getMonthAgo.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        Date today = new Date(System.currentTimeMillis());
                        String strMonth = getMonthAgo(today, mCurrentMonthIndex);
                        String strYear = strMonth.substring(0, 4) + "年";
                        String strMonthForShow = strMonth.substring(5, 7) + "月";
                        String strMonthShow = strYear + strMonthForShow;
                        mTvShowTime.setText(strMonthShow);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * handlerGetCommunityPollingCountsByPID5：得到投诉数接口
     */
    private Handler handlerGetCommunityPollingCountsByPID5 = new Handler() {
        // Count response for a month picked in selectMonth; the chart request reuses
        // mRecordMonthTime rather than the month offset.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((List<ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        mServices.getReportChartByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, mRecordMonthTime, "2", handlerGetReportChartByPID5);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 选择月份后的饼图数据，并切换为按月显示
     */
    private Handler handlerGetReportChartByPID5 = new Handler() {
        // Chart response for a picked month. It switches the arrow labels to month mode, so later
        // arrow clicks and list clicks take their month branches.
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        // These labels are the only record of month mode; onClick and the item
                        // click handler compare against them.
                        mTvLastDay.setText("前一月");
                        mTvNextDay.setText("后一月");
                        String strMonth = mRecordMonthTime;
                        String strYear = strMonth.substring(0, 4) + "年";
                        String strMonthForShow = strMonth.substring(5, 7) + "月";
                        String strMonthShow = strYear + strMonthForShow;
                        mTvShowTime.setText(strMonthShow);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置显示数据
     */
    private void setListViewData() {
        // A new adapter over the same mDatas1 list; convert shows each community's name and count.
        mAdapter = new BaseListViewAdapter<ComplaintReportCommunityData>(this, R.layout.polling_report_item, mDatas1) {
            @Override
            public void convert(BaseViewHolder holder, ComplaintReportCommunityData item) {
                holder.setText(R.id.tv_polling_report_item_communityName, item.CName);
                holder.setText(R.id.tv_polling_report_item_num, String.valueOf(item.CNT));
            }
        };
        //添加数据
        mLvCommunityInfo.setAdapter(mAdapter);
        //ListView项单击事件的处理方法
        mLvCommunityInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a count of 0 only show a tip. Rows with a positive count open the
                // details screen.
                int patrolsCount = mDatas1.get(position).CNT;
                // The next button's text tells which mode is active, and so which date form and
                // Type value to send.
                String lastDay = mTvNextDay.getText().toString();
                if (patrolsCount > 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Title", mDatas1.get(position).CName);
                    map.put("CommunityId", mDatas1.get(position).CID);
                    map.put("AddressCount", String.valueOf(patrolsCount));
                    if (lastDay.equals("后一天")) {
                        // In day mode the date is sent as the displayed 年月日 text, with Type "1".
                        map.put("Day", mTvShowTime.getText().toString());
                        map.put("Type", "1");
                        gotoActivity(ComplaintReportDetailsActivity.class.getName(), map);
                    } else if (lastDay.equals("后一月")) {
                        // In month mode the yyyy-MM-dd string in mPassMonth is sent, with Type
                        // "2". It was set by the month arrow or by selectMonth.
                        map.put("Day", mPassMonth);
                        map.put("Type", "2");
                        gotoActivity(ComplaintReportDetailsActivity.class.getName(), map);
                    }
                } else if (patrolsCount == 0) {
                    showTip("该小区暂无数据，请查看其它小区", 1000);
                }
            }
        });
    }

    /**
     * 初始化，Chart自定义设置信息
     */
    private void setPieChartData() {
        // Styling is applied again before each new data set, and that also restarts the 1 s Y-axis
        // animation.
        setChart(mPieChart);
        setAllChartData(mDatas2, mPieChart);
    }

    /**
     * Applies styling only, with no data. With percent values on, each slice value is shown as its
     * share of the total rather than as a raw count.
     */
    public void setChart(PieChart chart) {
        chart.setFocusable(true);
        chart.setFocusableInTouchMode(true);
        chart.requestFocus();
        chart.setUsePercentValues(true);//设置value是否用显示百分数,默认为false
        chart.getDescription().setEnabled(false);//设置pieChart图表的描述
        chart.setExtraOffsets(8, 8, 8, 8);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawHoleEnabled(true);//设置pieChart图表是否是空心
        // The hole and the translucent circle share a radius of 61, so the ring and the hole edge
        // coincide.
        chart.setHoleRadius(61f);                       //半径
        chart.setHoleColor(Color.WHITE);                //实心圆
        chart.setTransparentCircleAlpha(110);      //透明圈
        chart.setTransparentCircleRadius(61f);     //半径
        chart.setDrawCenterText(true);                  //饼状图中间显示的文字
        chart.setCenterTextSize(16f);
        chart.setRotationAngle(0);                      // 初始旋转角度
        chart.setRotationEnabled(true);                 // 可以手动旋转
        chart.setHighlightPerTapEnabled(true);          // 点击时高亮效果
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuad);        // 旋转方式
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawEntryLabels(true);
        chart.setEntryLabelColor(R.color.green_1);
        chart.setEntryLabelTextSize(10);
        chart.setDrawSlicesUnderHole(false);
        // An empty no-data text leaves a blank area when setData gets no entries.
        chart.setNoDataText("");
        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        // The legend sits centred below the chart and wraps, so many community names do not
        // overflow sideways.
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setDrawInside(false);
        legend.setYOffset(10f);
        legend.setWordWrapEnabled(true);
        //图表上的名称颜色，及大小
        chart.setEntryLabelColor(getResources().getColor(R.color.green_1));
        chart.setEntryLabelTextSize(16f);
    }

    /**
     * 设置饼状图的数据
     */
    private void setAllChartData(List<PollingReportPieChartDetails> mDatas2, PieChart pieChart) {
        //添加实体和标签
        ArrayList<PieEntry> entries = new ArrayList<>();
        // One colour per row of mDatas2, including rows with a count of 0.
        ArrayList<Integer> colors = new ArrayList<>();
        float sum = 0;
        for (int i = 0; i < mDatas2.size(); i++) {
            // Holds one row's count at a time, not a running sum; rows with 0 get no slice, so
            // they add no empty segments or labels.
            sum = mDatas2.get(i).Count;
            if (sum != 0) {
                entries.add(new PieEntry(sum, mDatas2.get(i).Name));
            }
        }
        //设置颜色
        for (int i = 0; i < mDatas2.size(); i++) {
            // The colours cycle through the four in COLORS.
            if (i < COLORS.length) {
                colors.add(COLORS[i]);
            } else {
                // i / 4 * 4 rounds i down to a multiple of 4, so i - index equals i % 4; for i = 5
                // it gives 4, and COLORS[1] is used.
                int index = i / COLORS.length * COLORS.length;
                colors.add(COLORS[i - index]);
            }
        }
        // With an empty response, the centre text and size stay as they were for the previous
        // period.
        if (mDatas2.size() > 0) {
            // The centre shows the list total from mPatrolsPointCount, not a sum of the slices; 0
            // shows the no-data text in green.
            if (mPatrolsPointCount == 0) {
                pieChart.setCenterText("暂无相关数据");
                pieChart.setCenterTextColor(Color.parseColor("#15B59E"));
                pieChart.setCenterTextSize(14f);
            } else if (mPatrolsPointCount > 0) {
                pieChart.setCenterText(mPatrolsPointCount + "\n" + "投诉总数");
                pieChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                pieChart.setCenterTextSize(14f);
            }
            // Height grows with the number of slices: under 5 gives 350 dp and wide 30 offsets, 5
            // to 14 give 360 dp, and 15 or more give 400 dp. For example, 12 slices give 360 dp
            // with offsets of 10.
            if (entries.size() >= 15) {
                pieChart.setMinimumHeight(Utility.dip2px(this, 400));
                pieChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (entries.size() < 5) {
                pieChart.setMinimumHeight(Utility.dip2px(this, 350));
                pieChart.setExtraOffsets(30, 30, 30, 30);
            }
            if (entries.size() >= 5 && entries.size() < 10) {
                pieChart.setMinimumHeight(Utility.dip2px(this, 360));
                pieChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (entries.size() >= 10 && entries.size() < 15) {
                pieChart.setMinimumHeight(Utility.dip2px(this, 360));
                pieChart.setExtraOffsets(10, 10, 10, 10);
            }
        }
        // Legend spacing is set again here with values that replace the 7f and 0f from setChart.
        Legend l = pieChart.getLegend();
        l.setXEntrySpace(3f);
        l.setYEntrySpace(5f);
        // Empty label, so the data set adds no name of its own to the legend.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(5f);
        // Values and names are drawn outside the slices, joined by value lines, so small slices
        // stay readable.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);//设置饼图 y 轴的对齐方式
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);//设置饼图 x 轴的对齐方式
        dataSet.setValueLineColor(getResources().getColor(R.color.green_1));//设置连接线颜色
        dataSet.setColors(colors);// 添加颜色，饼图图表颜色的设置
        PieData data = new PieData(dataSet);
        //设置value格式和字体属性
        data.setValueFormatter(new MyValueFormatter());
        // setValueFormatter applies to all data sets, so this PercentFormatter replaces
        // MyValueFormatter and values show as percentages.
        data.setValueFormatter(new PercentFormatter());//设置饼图百分比
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.green_1));
        pieChart.setData(data);
        // undo all highlights
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * 用来格式化饼图value
     */
    public class MyValueFormatter implements IValueFormatter {

        /**
         * Formats pie values to one decimal place with grouping, e.g. 1234.56 becomes "1,234.6 $".
         */
        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0"); // use one decimal
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            //进行自己的显示样式，如下
            return mFormat.format(value) + " $";
        }

    }

    /**
     * 设置监听事件
     */
    @Override
    public void initEvent() {
        // The activity is the listener for all four views, and onClick dispatches on the view id.
        mIBtnBack.setOnClickListener(this);
        mTvNextDay.setOnClickListener(this);
        mTvLastDay.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }


    /**
     * 处理监听事件
     */
    @Override
    public void onClick(View v) {
        // The base activity handles the click first, then the ids below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit:
                openPopupWindow(v);
                break;
            case R.id.tv_complaint_report_last_day:
                // With no network, the tip shows and neither the offset nor the loading indicator
                // changes.
                if (!iSInternetState) {
                    showTip("当前网络不可用");
                    return;
                }
                showLoading();
                // Mode is read from the button text; if the text matches neither form, loading is
                // shown but nothing is requested.
                String lastDay = mTvLastDay.getText().toString().trim();
                if (lastDay.equals("前一天")) {
                    // The offset changes before the request because both the request and
                    // handlerGetReportChartByPID2 read mCurrentDayIndex.
                    mCurrentDayIndex--;
                    Log.i("xunjiandianshu", "mCurrentDayIndex===" + mCurrentDayIndex);
                    mServices.getCommunityComplaintByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, getDistanceDay(mCurrentDayIndex), "1", handlerGetCommunityPollingCountsByPID2);
                } else if (lastDay.equals("前一月")) {
                    mCurrentMonthIndex--;
                    Log.i("xunjiandianshu", "mCurrentMonthIndex===" + mCurrentMonthIndex);
                    Date today = new Date(System.currentTimeMillis());
                    // Kept so that the list click handler can send this month to the details
                    // screen.
                    mPassMonth = getMonthAgo(today, mCurrentMonthIndex);
                    mServices.getCommunityComplaintByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, mPassMonth, "2", handlerGetCommunityPollingCountsByPID4);
                }
                break;
            case R.id.tv_complaint_report_next_day:
                if (!iSInternetState) {
                    showTip("当前网络不可用");
                    return;
                }
                showLoading();
                String nextDay = mTvNextDay.getText().toString().trim();
                if (nextDay.equals("后一天")) {
                    // There is no upper bound, so the offset can move past today.
                    mCurrentDayIndex++;
                    mServices.getCommunityComplaintByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, getDistanceDay(mCurrentDayIndex), "1", handlerGetCommunityPollingCountsByPID2);
                } else if (nextDay.equals("后一月")) {
                    mCurrentMonthIndex++;
                    Date today = new Date(System.currentTimeMillis());
                    // getMonthAgo keeps the current day of the month and clamps it in shorter
                    // months.
                    mPassMonth = getMonthAgo(today, mCurrentMonthIndex);
                    mServices.getCommunityComplaintByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, mPassMonth, "2", handlerGetCommunityPollingCountsByPID4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示PopupWindow基本方法
     *
     * @param v View
     */
    private void openPopupWindow(View v) {
        // Ignores a second tap while the popup is open, so only one popup and one dim state exist
        // at a time.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_item_patrols_report, null);
        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is not focusable and not touchable outside, so it closes only through one of
        // its three options.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        // Anchored to the bottom of the window, full width, with the PopupWindow1 animation.
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        //添加pop窗口关闭事件
        mPopupWindow.setOnDismissListener(this);
        setOnPopupViewClick(mPopupWindowView);
        // Dims the activity window while the popup is open; onDismiss puts it back to 1.0.
        setBackgroundAlpha(0.5F);
    }

    /**
     * 监听popupWindow点击事件
     *
     * @param view
     */
    private void setOnPopupViewClick(View view) {
        LinearLayout spinnerDay, spinnerMonth, spinnerCancel;

        spinnerDay = (LinearLayout) view.findViewById(R.id.ll_polling_report_day);
        spinnerMonth = (LinearLayout) view.findViewById(R.id.ll_polling_report_month);
        spinnerCancel = (LinearLayout) view.findViewById(R.id.ll_polling_report_cancel);

        // The day and month options open their picker dialog and then dismiss the popup, which
        // triggers onDismiss and restores the alpha.
        spinnerDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate();
                mPopupWindow.dismiss();
            }
        });

        spinnerMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMonth();
                mPopupWindow.dismiss();
            }
        });

        spinnerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Shows a date picker. The negative button confirms and the positive button cancels.
     */
    public void selectDate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View finalV = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) finalV.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(finalV);
        builder.setTitle("选择日期");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    showLoading();
                    StringBuilder builder = new StringBuilder();
                    // DatePicker months are zero-based, hence +1; %02d pads, so the result is
                    // always yyyy-MM-dd.
                    builder.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    mRecordDayTime = String.valueOf(builder);
                    // Puts the arrows back in day mode; a month request may have switched them.
                    mTvLastDay.setText("前一天");
                    mTvNextDay.setText("后一天");
                    String strDate = String.valueOf(builder);
                    // Both the picked date and today are parsed from yyyyMMdd at midnight, so
                    // their difference is a whole number of days.
                    String str = strDate.replace("-", "");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String afterDate = sdf.format(new Date(System.currentTimeMillis()));
                    Date date, odate;
                    date = sdf.parse(str);
                    odate = sdf.parse(afterDate);

                    GregorianCalendar aftercal = new GregorianCalendar();
                    GregorianCalendar tocal = new GregorianCalendar();
                    aftercal.setTime(date);
                    tocal.setTime(odate);
                    //转化成天数的格式
                    mCurrentDayIndex = (int) ((aftercal.getTimeInMillis() - tocal.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                    // Sends the picked date string directly; the chart request in
                    // handlerGetCommunityPollingCountsByPID3 rebuilds it from the offset.
                    mServices.getCommunityComplaintByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, strDate, "1", handlerGetCommunityPollingCountsByPID3);
                    dialog.cancel();
                } catch (ParseException e) {
                    // On a parse error the request is not sent, and the stack trace is only
                    // printed.
                    e.printStackTrace();
                }
            }
        }).setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Uses the same date picker as selectDate; only the year and month count toward the offset,
     * but the full picked date is stored and sent.
     */
    public void selectMonth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View finalV = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) finalV.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(finalV);
        builder.setTitle("选择月份");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                StringBuilder builder = new StringBuilder();
                builder.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                String strMonth = String.valueOf(builder);
                String str = String.valueOf(builder);
                mRecordMonthTime = String.valueOf(builder);
                // Set here so that a list click after a month is picked sends this month.
                mPassMonth = mRecordMonthTime;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String afterDate = sdf.format(new Date(System.currentTimeMillis()));
                String thisDate = sdf.format(new Date(System.currentTimeMillis()));
                int thisYear, afterYear, thisMonth, afterMonth;
                thisYear = Integer.parseInt(str.substring(0, 4));
                afterYear = Integer.parseInt(thisDate.substring(0, 4));
                thisMonth = Integer.parseInt(strMonth.substring(5, 7));
                afterMonth = Integer.parseInt(afterDate.substring(5, 7));
                // Months from now: a pick in November of last year while the current month is
                // February gives (-1 × 12) + 11 - 2 = -3.
                mCurrentMonthIndex = ((thisYear - afterYear) * 12) + thisMonth - afterMonth;
                // Type "2" asks for a month period; handlerGetCommunityPollingCountsByPID5 then
                // requests that month's chart.
                mServices.getCommunityComplaintByPID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, mRecordMonthTime, "2", handlerGetCommunityPollingCountsByPID5);
                dialog.cancel();
            }
        }).setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 设置PopupWindow背景的透明度
     *
     * @param alpha float类型
     */
    public void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window and sets FLAG_DIM_BEHIND; both the popup
        // and onDismiss go through this method.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 窗口关闭事件，主要是恢复背景透明度
     */
    @Override
    public void onDismiss() {
        // Undoes the 0.5 dim that openPopupWindow set.
        setBackgroundAlpha(1.0F);
    }

    /**
     * Adds a month offset to the date and formats it as yyyy-MM-dd; a negative offset moves back.
     * Calendar.add clamps the day, so the 31st moved one month into a 30-day month becomes the
     * 30th.
     */
    public String getMonthAgo(Date date, int month) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, month);
        return sdf.format(calendar.getTime());
    }

    /**
     * 得到距今天指定天数的日期（yyyy-MM-dd）
     */
    public static String getDistanceDay(int day) {
        // Returns today moved by the given number of days, as yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(today);
        // Setting DATE past the month's range rolls into the next or previous month, so offset -1
        // on the 1st gives the last day of the month before.
        instance.set(Calendar.DATE, instance.get(Calendar.DATE) + day);
        Date lastDay;
        try {
            // Formatting and parsing again drops the time of day; the result is the same string
            // that sdf.format gives.
            lastDay = sdf.parse(sdf.format(instance.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
            lastDay = null;
        }
        return sdf.format(lastDay);
    }
}
