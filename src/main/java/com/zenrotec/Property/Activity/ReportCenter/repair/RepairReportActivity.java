/*
 * Shows repair-report statistics for mPid as a per-community list and a pie chart, one day or one
 * month at a time. Every query is a two-step chain. A community-list request goes first; its
 * Handler replaces mDatas1, sums the CNT counts, rebuilds the list adapter and then requests pie
 * data for the same period. The pie Handler fills mDatas2, updates the period label and redraws
 * the chart through setChart and setAllChartData. The period in view is kept as an offset from
 * today (mCurrentDayIndex, mCurrentMonthIndex), which the previous/next buttons step and the
 * pickers reset, and the text of those buttons also serves as the day/month mode flag.
 */
package com.zenrotec.Property.Activity.ReportCenter.repair;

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
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * 报修报表
 */

public class RepairReportActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener{
    /**
     * Slice palette; setAllChartData cycles through these four colors by item index, so the fifth
     * item reuses the first color.
     */
    public static final int[] COLORS = {Color.rgb(240, 76, 124), Color.rgb(0, 191, 255), Color.rgb(245, 166, 35),
            Color.rgb(200, 214, 64)};
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private CustomerListView mLvCommunityInfo;
    private BaseListViewAdapter<ComplaintReportCommunityData> mAdapter;
    /**
     * Community rows shown in the list; each list Handler clears and refills it, and the item
     * click listener reads it by position.
     */
    private List<ComplaintReportCommunityData> mDatas1;
    /**
     * Slice data for the pie chart, refilled by the pie Handlers just before setPieChartData runs.
     */
    private List<PollingReportPieChartDetails> mDatas2;
    private Customer_Services mServices;
    /**
     * Shared yyyy-MM-dd formatter for today's date in initView and the first list Handler; the
     * date helpers below build their own local formatter with the same pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private TextView mTvLastDay,mTvNextDay;
    private TextView mTvShowTime;
    private PieChart mPieChart;
    /**
     * Sum of CNT over mDatas1, recomputed by each list Handler and read by setAllChartData for the
     * center text; the chain always sends the pie request after the list response, so the total
     * matches the period being drawn.
     */
    private int mPatrolsPointCount = 0;//报修总数
    /**
     * Offset in days from today of the day in view: 0 is today, -1 yesterday. The arrows step it,
     * selectDate resets it, and getDistanceDay turns it into a date string.
     */
    private int mCurrentDayIndex = 0;
    /**
     * Offset in months from the current month of the month in view. The arrows step it in month
     * mode, selectMonth resets it, and getMonthAgo turns it into a date string.
     */
    private int mCurrentMonthIndex = 0;
    /**
     * Both hold a picked value as yyyy-MM-dd; mRecordMonthTime is also the value the selectMonth
     * chain queries and displays.
     */
    private String mRecordDayTime,mRecordMonthTime;//记录点击的选择的日期
    private ImageButton mIbtnSwitchMode;
    private PopupWindow mPopupWindow;
    private View mPopupWindowView;
    /**
     * yyyy-MM-dd string of the month in view, passed as Day to the details screen in month mode;
     * it is set by the month arrows and selectMonth and is null until one of them runs.
     */
    private String mPassMonth;
    //初始化view
    @Override
    public void initView() {
        // Creates both lists and the service before any request, since the Handlers below write
        // into them. It then shows today's date and, when online, starts the day chain for today
        // (type "1") through handlerGetCommunityRepairList.
        setContentView(R.layout.activity_repair_report_show);
        mDatas1 = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mServices = new Customer_Services(this);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("报修报表");
        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);
        mLvCommunityInfo = (CustomerListView) findViewById(R.id.lv_listview);
        mTvLastDay = (TextView) findViewById(R.id.tv_repair_report_last_day);
        mTvNextDay = (TextView) findViewById(R.id.tv_repair_report_next_day);
        mTvShowTime = (TextView) findViewById(R.id.tv_repair_report_showTime);
        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);
        String date = sdf.format(new Date(System.currentTimeMillis()));
        // Rebuilds yyyy-MM-dd as yyyy年MM月dd日 by fixed positions: characters 0–3 are the year, 5–6
        // the month and 8–9 the day.
        String str1 = date.substring(0,4) + "年" + date.substring(5,7) + "月" + date.substring(8,10) + "日";
        mTvShowTime.setText(str1);
        // Offline, no request is made and the list and chart stay empty until a later request
        // succeeds.
        if (iSInternetState) {
            showLoading();
            mServices.getCommunityRepairListByPID(mTel,mToken,mPid,date,"1",handlerGetCommunityRepairList);
        }

    }

    /**
     * Builds a new adapter over mDatas1 on every list response, showing each community's name and
     * count, and registers the click listener again. A row with CNT above zero opens
     * RepairReportDetailsActivity with its name, id and count. The mode comes from the next
     * button's text, not from a separate flag.
     */
    private void setListViewData() {
        mAdapter = new BaseListViewAdapter<ComplaintReportCommunityData>(RepairReportActivity.this, R.layout.polling_report_item, mDatas1) {
            @Override
            public void convert(BaseViewHolder holder, ComplaintReportCommunityData o) {
                holder.setText(R.id.tv_polling_report_item_communityName,o.CName);
                holder.setText(R.id.tv_polling_report_item_num, String.valueOf(o.CNT));
            }
        };
        mLvCommunityInfo.setAdapter(mAdapter);
        mLvCommunityInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                int communityNum = mDatas1.get(position).CNT;
                String nextDay = mTvNextDay.getText().toString();
                if (communityNum > 0) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("Title", mDatas1.get(position).CName);
                    hashMap.put("CommunityId", mDatas1.get(position).CID);
                    hashMap.put("AddressCount",String.valueOf(communityNum));
                    // Day mode sends the on-screen yyyy年MM月dd日 text with Type "1"; month mode
                    // sends the yyyy-MM-dd string in mPassMonth with Type "2". If the label
                    // matches neither, nothing opens.
                    if (nextDay.equals("后一天")) {
                        hashMap.put("Day", mTvShowTime.getText().toString());
                        hashMap.put("Type", "1");
                        gotoActivity(RepairReportDetailsActivity.class.getName(), hashMap);
                    } else if(nextDay.equals("后一月")) {
                        hashMap.put("Day", mPassMonth);
                        hashMap.put("Type", "2");
                        gotoActivity(RepairReportDetailsActivity.class.getName(), hashMap);
                    }
                } else if (communityNum == 0) {
                    showTip("该小区暂无数据，请查看其它小区", 1000);
                }
            }
        });
    }

    /**
     * Applies the chart styling and then the data; each pie Handler calls it after refilling
     * mDatas2.
     */
    private void setPieChartData() {
        setChart(mPieChart);
        setAllChartData(mDatas2,mPieChart);
    }

    /**
     * Configures a donut chart: a white hole of radius 61 with a translucent ring of the same
     * radius, center text, touch rotation, tap highlighting, a one-second eased Y animation and a
     * wrapping legend centered below the chart. It runs on every refresh, so the animation replays
     * whenever new data arrives.
     */
    public void setChart(PieChart mChart) {
        mChart.setFocusable(true);
        mChart.setFocusableInTouchMode(true);
        mChart.requestFocus();
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(8.f, 8.f, 8.f, 8.f);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        //设置为true，即饼状图中间是空心
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleRadius(61f);
        mChart.setHoleColor(Color.WHITE);

        // Ring alpha of 110 out of 255.
        mChart.setTransparentCircleAlpha(70 + 40);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        //设置饼状图中间的文字大小
        mChart.setCenterTextSize(16f);

        mChart.setRotationAngle(0);
        // 触摸旋转
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        mChart.setDragDecelerationFrictionCoef(0.95f);

        //设置可展示文字
        mChart.setDrawEntryLabels(true);
        mChart.setEntryLabelColor(R.color.green_1);
        mChart.setEntryLabelTextSize(10f);
        // With this off, slices are not painted beneath the hole, so only the outer ring shows.
        mChart.setDrawSlicesUnderHole(false);

        //设置饼状图数据集合为空时的默认提示文字
        mChart.setNoDataText("");

        Legend mLegend = mChart.getLegend();
        //显示图例
        mLegend.setEnabled(true);
        //设置显示位置
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        //图例项横向间距
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(0f);
        mLegend.setDrawInside(false);
        mLegend.setYOffset(10f);
        mLegend.setWordWrapEnabled(true);

        // These later calls replace the label color and size set above, so entry labels end up in
        // the green_1 color at size 16.
        mChart.setEntryLabelColor(getResources().getColor(R.color.green_1));
        mChart.setEntryLabelTextSize(16f);
    }

    /**
     * Turns the slice list into PieEntry values, assigns colors, sizes the chart by slice count
     * and sets the center text from mPatrolsPointCount. It then passes the data to the chart and
     * redraws it. The legend spacing set here replaces the spacing chosen in setChart.
     */
    private void setAllChartData(List<PollingReportPieChartDetails> patrolsPointDetailsList, PieChart mPieChart) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colorlList = new ArrayList<>();
        for (int i = 0; i < patrolsPointDetailsList.size(); i++) {
            int count = patrolsPointDetailsList.get(i).Count;
            float v = (float) count;
            // Items with a zero count get no slice, so only categories that had repairs appear.
            if (v != 0)
                entries.add(new PieEntry(v, patrolsPointDetailsList.get(i).Name));
        }
        // Colors are assigned one per source item by its index, counting items that got no slice
        // above.
        for (int i = 0; i < patrolsPointDetailsList.size(); i++) {
            if (i < COLORS.length) {
                colorlList.add(COLORS[i]);
            } else {
                // Wraps the index into COLORS, the same as i % COLORS.length: for i = 5, 5 / 4 * 4
                // = 4, so COLORS[1] is used.
                colorlList.add(COLORS[i - i / COLORS.length * COLORS.length]);
            }
        }
        // With an empty slice list the center text and chart size are left as they were for the
        // previous period.
        if (patrolsPointDetailsList.size() > 0) {
            String desc = "";
            // A zero total shows the no-data message. A positive total shows the number with the
            // label on the next line: 12 reports render as "12" above "报修总数".
            if (mPatrolsPointCount == 0) {
                desc = "暂无相关数据";
                mPieChart.setCenterText(desc);
                mPieChart.setCenterTextColor(Color.parseColor("#15B59E"));
                mPieChart.setCenterTextSize(14f);
            } else if (mPatrolsPointCount > 0){
                desc = mPatrolsPointCount+"\n报修总数";
                mPieChart.setCenterText(desc);
                mPieChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mPieChart.setCenterTextSize(14f);
            }

            // Height and padding follow the number of non-zero slices: fewer than 5 get 350 dp and
            // 30 padding, 5 to 14 get 360 dp, and 15 or more get 400 dp, both with 10 padding. The
            // ranges don't overlap, so exactly one applies.
            if (entries.size() >= 15) {
                mPieChart.setMinimumHeight(Utility.dip2px(RepairReportActivity.this, 400));
                mPieChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }
            if (entries.size() < 5) {
                mPieChart.setMinimumHeight(Utility.dip2px(RepairReportActivity.this, 350));
                mPieChart.setExtraOffsets(30.f, 30.f, 30.f, 30.f);
            }
            if (entries.size() >= 5  && entries.size() < 10) {
                mPieChart.setMinimumHeight(Utility.dip2px(RepairReportActivity.this, 360));
                mPieChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }
            if (entries.size() >= 10 && entries.size() < 15) {
                mPieChart.setMinimumHeight(Utility.dip2px(RepairReportActivity.this, 360));
                mPieChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }
        }
        Legend legend = mPieChart.getLegend();    //设置比例图
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(5f);    //图例项纵向间距
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        //选中时扇区的偏移量
        pieDataSet.setSelectionShift(5f);
        // Values and names are drawn outside the slices and joined to them by green_1 lines.
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);//文字数据放到外部
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueLineColor(getResources().getColor(R.color.green_1));
        pieDataSet.setColors(colorlList);

        //创建数据集
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new MyValueFormatter());
        //百分比显示
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(getResources().getColor(R.color.green_1));
        //设置饼状图数据
        mPieChart.setData(pieData);
        //清除高亮
        mPieChart.highlightValues(null);
        //刷新饼状图
        mPieChart.invalidate();
    }

    /**
     * Formats a value with thousands grouping and one decimal, then appends " $"; for example,
     * 1234.5 becomes "1,234.5 $".
     */
    public class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $";
        }
    }


    //设置点击事件
    @Override
    public void initEvent() {
        // All four views route to onClick below, which dispatches on view id.
        mIBtnBack.setOnClickListener(this);
        mTvNextDay.setOnClickListener(this);
        mTvLastDay.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            // The header edit button opens the bottom popup for choosing day or month.
            case R.id.header_edit:
                openPopupWindow(v);
                break;
            // The label text picks the mode. 前一天 steps the day offset back and runs the day chain
            // through handlerGetCommunityRepairList2. 前一月 steps the month offset back and runs the
            // month chain through handlerGetCommunityRepairList4.
            case R.id.tv_repair_report_last_day:
                if (iSInternetState) {
                    showLoading();
                    String lastStr1 = mTvLastDay.getText().toString().trim();
                    if (lastStr1.equals("前一天") ) {
                        --mCurrentDayIndex;
                        String distanceDay = getDistanceDay(mCurrentDayIndex);
                        mServices.getCommunityRepairListByPID(mTel,mToken,mPid,distanceDay,"1",handlerGetCommunityRepairList2);
                    } else {
                        if (lastStr1.equals("前一月")) {
                            --mCurrentMonthIndex;
                            // Today's date shifted by the month offset, so it keeps today's day of
                            // month, clamped by Calendar to the target month's length.
                            mPassMonth = getMonthAgo(new Date(System.currentTimeMillis()), mCurrentMonthIndex);
                            mServices.getCommunityRepairListByPID(mTel,mToken,mPid,mPassMonth,"2",handlerGetCommunityRepairList4);
                        }
                    }
                } else {
                    showTip("当前网络不可用");
                }
                break;
            // Mirrors the previous button in the other direction; offsets may become positive,
            // which queries days or months after today.
            case R.id.tv_repair_report_next_day:
                if (iSInternetState) {
                    showLoading();
                    String nextStr1 = mTvNextDay.getText().toString().trim();
                    if (nextStr1.equals("后一天")) {
                        ++mCurrentDayIndex;
                        String distanceDay = getDistanceDay(mCurrentDayIndex);//获取当前点的后一天
                        mServices.getCommunityRepairListByPID(mTel,mToken,mPid,distanceDay,"1",handlerGetCommunityRepairList2);
                    } else {
                        if (nextStr1.equals("后一月")) {
                            ++mCurrentMonthIndex;
                            mPassMonth = getMonthAgo(new Date(System.currentTimeMillis()), mCurrentMonthIndex);
                            mServices.getCommunityRepairListByPID(mTel,mToken,mPid,mPassMonth,"2",handlerGetCommunityRepairList4);
                        }
                    }
                } else {
                    showTip("当前网络不可用");
                }
                break;
        }
    }

    /**
     * Does nothing while the popup is showing. Otherwise it inflates a new popup at the bottom of
     * the screen, wires its three rows and dims the window to half alpha; onDismiss restores full
     * alpha.
     */
    private void openPopupWindow(View v) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        } else {
            mPopupWindowView = LayoutInflater.from(RepairReportActivity.this).inflate(R.layout.popup_item_patrols_report, null);
            mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setAnimationStyle(R.style.PopupWindow1); // 设置动画
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            mPopupWindow.setOnDismissListener(this);
            setOnPopupViewClick(mPopupWindowView);
            setBackgroundAlpha(0.5f);
        }
    }

    /**
     * The day and month rows open the matching picker and then close the popup; cancel only closes
     * it. Each dismiss fires onDismiss, which undims the window.
     */
    private void setOnPopupViewClick(View view) {
        LinearLayout daysLayout = (LinearLayout) view.findViewById(R.id.ll_polling_report_day);
        LinearLayout monthLayout = (LinearLayout) view.findViewById(R.id.ll_polling_report_month);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.ll_polling_report_cancel);
        daysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate();
                mPopupWindow.dismiss();
            }
        });
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMonth();
                mPopupWindow.dismiss();
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Shows a date-picker dialog. On confirm it switches the arrows to day mode and stores the
     * pick. It then recomputes mCurrentDayIndex as the whole-day difference from today and runs
     * the day chain through handlerGetCommunityRepairList3. The confirm action is on the negative
     * button and cancel on the positive one.
     */
    public void selectDate() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);
        builder.setTitle("选择日期");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    showLoading();
                    StringBuilder sb = new StringBuilder();
                    // DatePicker months are zero-based, hence the + 1; the result is zero-padded
                    // yyyy-MM-dd, the form the service receives.
                    sb.append(String.format("%d-%02d-%02d",
                            datePicker.getYear(),
                            datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()));
                    mRecordDayTime = String.valueOf(sb);
                    mTvLastDay.setText("前一天");
                    mTvNextDay.setText("后一天");
                    String clickDay = String.valueOf(sb);
                    // Both dates are reparsed from yyyyMMdd, so each is at midnight and the
                    // millisecond difference covers whole days.
                    String clickDay1 = clickDay.replace("-","");
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
                    String now = sdf.format(new Date(System.currentTimeMillis()));
                    Date d1 = sdf.parse(clickDay1);
                    Date d2 = sdf.parse(now);
                    GregorianCalendar gc1=new GregorianCalendar();
                    GregorianCalendar gc2=new GregorianCalendar();
                    gc1.setTime(d1);
                    gc2.setTime(d2);
                    // For a day three days before today the difference is -3 × 86,400,000 ms,
                    // which divides to -3, so the arrows then step from the picked day.
                    mCurrentDayIndex = (int)((gc1.getTimeInMillis()-gc2.getTimeInMillis())/(1000*60*60*24));

                    mServices.getCommunityRepairListByPID(mTel,mToken,mPid,clickDay,"1", handlerGetCommunityRepairList3);
                    dialogInterface.cancel();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reuses the date-picker layout. Only the picked year and month set the offset, while the full
     * yyyy-MM-dd string is sent with type "2". Unlike selectDate, the arrow labels change to month
     * mode only once the pie response arrives, in handlerGetRepairPieChart5.
     */
    public void selectMonth() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);
        builder.setTitle("选择月份");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showLoading();
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                String clickMonth = String.valueOf(sb);
                String showTimeStr = String.valueOf(sb);
                mRecordMonthTime = String.valueOf(sb);
                // mPassMonth takes the picked string so row clicks in month mode pass this month
                // to the details screen.
                mPassMonth = mRecordMonthTime;

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String now,now2;
                now = format.format(new Date(System.currentTimeMillis()));
                now2 = format.format(new Date(System.currentTimeMillis()));

                int clickDateYear = Integer.parseInt(showTimeStr.substring(0,4));//选择的年
                int nowYear = Integer.parseInt(now2.substring(0,4));//当前年

                int clickDateMonth = Integer.parseInt(clickMonth.substring(5,7));//选择的月
                int nowMonth = Integer.parseInt(now.substring(5,7));//当前的月
                // Months between the pick and now; picking month 11 of last year while in month 2
                // gives (-1) × 12 + 11 - 2 = -3.
                mCurrentMonthIndex = (clickDateYear-nowYear)*12 + clickDateMonth - nowMonth;
                mServices.getCommunityRepairListByPID(mTel,mToken,mPid,mRecordMonthTime,"2",handlerGetCommunityRepairList5);
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Sets the activity window's alpha with dimming enabled: 0.5 while the popup is open, and 1
     * again when onDismiss runs.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * First step of the initial day chain. On success it replaces mDatas1, recomputes the total
     * and requests today's pie data through handlerGetRepairPieChart.
     */
    private Handler handlerGetCommunityRepairList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any outcome other than a non-null success sends no pie request, so the chain ends
            // here and the indicator must close now.
            if (msg.what != BaseServices.DATA_SUCCESS || msg.obj == null) closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        // The service delivers a collection of community rows in msg.obj for this
                        // request.
                        mDatas1.addAll((Collection<? extends ComplaintReportCommunityData>) msg.obj);
                        // Rows with CNT 3, 0 and 5 give a total of 8, later shown in the chart
                        // center.
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount +=mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        String date = sdf.format(new Date(System.currentTimeMillis()));
                        // The pie request uses today's date, the same date the initView request
                        // used.
                        mServices.getRepairPieChartByPID(mTel,mToken,mPid,date,"1",handlerGetRepairPieChart);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                // A request failure is only logged; log value 0 marks the list Handlers and 1
                // marks the pie Handlers.
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","0");
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Final step of each chain. The pie handlers close the loading indicator after a list succeeds.
     */
    private Handler handlerGetRepairPieChart = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        // The period label is not touched here; initView already set it to today,
                        // and this chain serves only that first load.
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","1");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Day chain for the arrow buttons: the same list handling, followed by a pie request for the
     * offset day through handlerGetRepairPieChart2.
     */
    private Handler handlerGetCommunityRepairList2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != BaseServices.DATA_SUCCESS || msg.obj == null) closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((Collection<? extends ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount +=mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        mServices.getRepairPieChartByPID(mTel,mToken,mPid,getDistanceDay(mCurrentDayIndex),"1",handlerGetRepairPieChart2);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","0");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ends both day chains. It derives the date from mCurrentDayIndex and shows it as yyyy年MM月dd日,
     * so the label changes only once pie data has arrived.
     */
    private Handler handlerGetRepairPieChart2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        String distanceDay = getDistanceDay(mCurrentDayIndex);
                        String s1 = distanceDay.substring(0, 4) + "年" + distanceDay.substring(5, 7) + "月" + distanceDay.substring(8,10) + "日";
                        mTvShowTime.setText(s1);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","1");
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Day chain started by selectDate. It hands off to handlerGetRepairPieChart2, which formats
     * the date from the offset selectDate computed.
     */
    private Handler handlerGetCommunityRepairList3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != BaseServices.DATA_SUCCESS || msg.obj == null) closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((Collection<? extends ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount +=mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        // mRecordDayTime is set in selectDate before this chain's request is sent.
                        if (mRecordDayTime != null) {
                            mServices.getRepairPieChartByPID(mTel,mToken,mPid,getDistanceDay(mCurrentDayIndex),"1",handlerGetRepairPieChart2);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","0");
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Month chain for the arrows: after the list, it recomputes the offset month's date and
     * requests its pie data through handlerGetRepairPieChart4.
     */
    private Handler handlerGetCommunityRepairList4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != BaseServices.DATA_SUCCESS || msg.obj == null) closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((Collection<? extends ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount +=mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        Date date=new Date(System.currentTimeMillis());
                        String monthAgo = getMonthAgo(date, mCurrentMonthIndex);
                        mServices.getRepairPieChartByPID(mTel,mToken,mPid,monthAgo,"2",handlerGetRepairPieChart4);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","0");
            }
            super.handleMessage(msg);
        }
    };

    private Handler handlerGetRepairPieChart4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        Date date1 = new Date(System.currentTimeMillis());
                        String monthAgo2 = getMonthAgo(date1, mCurrentMonthIndex);
                        // Shows only year and month, turning yyyy-MM-dd into yyyy年MM月.
                        String s2 = monthAgo2.substring(0,4) + "年" +monthAgo2.substring(5,7)+"月";
                        mTvShowTime.setText(s2);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","1");
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Month chain from selectMonth; the pie request uses the picked string directly instead of the
     * month offset.
     */
    private Handler handlerGetCommunityRepairList5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != BaseServices.DATA_SUCCESS || msg.obj == null) closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0;
                        mDatas1.addAll((Collection<? extends ComplaintReportCommunityData>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPatrolsPointCount +=mDatas1.get(i).CNT;
                        }
                        setListViewData();
                        mServices.getRepairPieChartByPID(mTel,mToken,mPid,mRecordMonthTime,"2",handlerGetRepairPieChart5);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","0");
            }
            super.handleMessage(msg);
        }
    };
    private Handler handlerGetRepairPieChart5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        // Only here do the arrows switch to month mode, after both responses
                        // succeed; until then the arrows keep stepping days.
                        mTvLastDay.setText("前一月");
                        mTvNextDay.setText("后一月");
                        String showTime2 = mRecordMonthTime;
                        String s3 = showTime2.substring(0,4) + "年" +showTime2.substring(5,7)+"月";
                        mTvShowTime.setText(s3);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("ReportDebug","1");
            }
            super.handleMessage(msg);
        }
    };

    // ============计算相对当前月偏移若干个月的时间 ======
    public String getMonthAgo(Date date, int index) {
        // Shifts date by index months with Calendar.add, which keeps the day of month but clamps
        // it to the target month's length: day 31 shifted into a 30-day month becomes day 30.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, index);
        return sdf.format(cal.getTime());

    }

    // ========计算和当前日期的下N天时间===========
    public String getDistanceDay(int distanceDay) {

        String longTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        // Starts from the current moment, so every offset is counted from today at call time.
        Calendar theCa = Calendar.getInstance();
        theCa.setTime(date);
        // Adds the offset to today's day of month. The lenient Calendar rolls overflow into
        // neighbouring months and years, so -1 on the 1st gives the previous month's last day.
        theCa.set(Calendar.DATE, theCa.get(Calendar.DATE) + distanceDay);
        Date d1 = null;

        try {
            // The format-then-parse round trip drops the time of day, and the final format returns
            // the yyyy-MM-dd string the services and labels expect.
            d1 = sdf.parse(sdf.format(theCa.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        longTime = sdf.format(d1);
        return longTime;
    }


}
