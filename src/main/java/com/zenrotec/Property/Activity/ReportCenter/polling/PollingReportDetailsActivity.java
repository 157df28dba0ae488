/*
 * Shows a community's patrol inspection report for one day or one month, as a pie chart of named
 * counts plus a per-person table. Each query is a chain of two service calls. A chart request's
 * Handler refills mDatas1, sums the counts into mPollingTaskCount and redraws the pie, and where
 * it continues, a staff request's Handler refills mDatas2 and rebuilds the table. Day and month
 * mode share the same widgets: the previous/next button text picks the mode, and mCurrentDayIndex
 * or mCurrentMonthIndex holds the offset from today. A bottom popup opens day or month pickers
 * that reset those offsets. showLoading is called before each chain, and closeLoading runs at its
 * last step or on a failure.
 */
package com.zenrotec.Property.Activity.ReportCenter.polling;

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
import com.zenrotec.Property.Utils.CustomChildListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Entities.PollingTableData;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements OnDismissListener so that however the popup closes, onDismiss runs and puts back the
 * window alpha that openPopupWindow lowered.
 */
public class PollingReportDetailsActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private ImageButton mIbtnSwitchMode;
    /**
     * Read once from the "CommunityId" intent extra and sent unchanged with every chart and staff
     * request.
     */
    private String mCommunityIdStr;
    private String mTitleStr;
    private Polling_Services mServices;
    private PopupWindow mPopupWindow;
    private TextView mTvLast;
    private TextView mTvNext;
    private TextView mTvShowTime;
    /**
     * Shared formatter whose yyyy-MM-dd output lets substring(0,4), (5,7) and (8,10) pick out
     * year, month and day throughout this class.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private PieChart mPieChart;
    private CustomChildListView mLv_chart;
    private LinearLayout mll;
    private LinearLayout mll2;
    /**
     * Set only by the day picker. It holds the picked date as yyyy-MM-dd and stays non-null from
     * then on.
     */
    private String mRecordDayTime;
    /**
     * Set only by the month picker. The full picked date is sent as the month query, and its first
     * seven characters build the month label.
     */
    private String mRecordMonthTime;
    /**
     * Replaced by a new adapter on every table refresh rather than updated in place.
     */
    private BaseListViewAdapter<PollingTableData> mAdapter;
    private View mPopupWindowView;
    /**
     * Pie rows; cleared and refilled from msg.obj on every successful chart response, so only the
     * latest query's data is kept.
     */
    private List<PollingReportPieChartDetails> mDatas1;
    /**
     * Table rows; cleared and refilled on every successful staff response and bound by
     * setTableData.
     */
    private List<PollingTableData> mDatas2;
    /**
     * Four slice colors reused in a cycle by setAllChartData when there are more rows than colors.
     */
    public final static int[] COLORS = {
            Color.rgb(240, 76, 124), Color.rgb(0, 191, 255),
            Color.rgb(245, 166, 35), Color.rgb(200, 214, 64)
    };
    //巡检任务总数
    private int mPollingTaskCount = 0;
    //按日查询相对当天的偏移天数
    private int mCurrentDayIndex = 0;//0则是当天
    //按月查询相对当月的偏移月数
    private int mCurrentMonthIndex = 0;//0则是当月

    /**
     * 1.初始化你的activity
     */
    @Override
    public void initView() {
        // The layout must be set before any findViewById below, or each lookup would return null.
        setContentView(R.layout.activity_report_polling_details_show);
        mTitleStr = getIntent().getStringExtra("Title");
        mCommunityIdStr = getIntent().getStringExtra("CommunityId");
        mDatas1 = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mServices = new Polling_Services(this);
        mLv_chart = (CustomChildListView) findViewById(R.id.lv_report_patrols_detail);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mTitleStr);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        // The header edit button is made visible and given the report icon; tapping it opens the
        // day/month popup.
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);
        mTvLast = (TextView) findViewById(R.id.tv_polling_report_last_day);
        mTvNext = (TextView) findViewById(R.id.tv_polling_report_next_day);
        mTvShowTime = (TextView) findViewById(R.id.tv_polling_report_showTime);
        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);
        mll = (LinearLayout) findViewById(R.id.ll_polling_report_table);
        mll2 = (LinearLayout) findViewById(R.id.ll_polling_report_tip);
        showLoading();
        // With the yyyy-MM-dd pattern, the three substrings are year, month and day, joined with
        // 年, 月 and 日 to form the starting date label.
        String str = sdf.format(new Date(System.currentTimeMillis()));// 获取系统时间
        String year = str.substring(0, 4);
        String month = str.substring(5, 7);
        String day = str.substring(8, 10);
        String currentTime = year + "年" + month + "月" + day + "日";
        mTvShowTime.setText(currentTime);
        // First query, for today in mode "1". Its Handler draws the pie and then chains to the
        // staff request that fills the table.
        mServices.getReportChartByCommunityID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "1", str, handlerGetReportChartByCommunityID);
    }

    /**
     * 2.初始化控件绑定事件（如果需要的話）
     */
    @Override
    public void initEvent() {
        // All four views share this activity's onClick, which tells them apart by view id.
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }

    /**
     * 3.重写点击事件（如果需要的話）
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch here handles the four views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit:
                openPopupWindow(v);
                break;
            case R.id.tv_polling_report_last_day:
                showLoading();
                // The mode comes from the button text. Day labels are set by selectDate and month
                // labels by handlerGetPollingChartByPID5, so the text always matches the last
                // chosen mode.
                String str1 = mTvLast.getText().toString().trim();//前一天或前一个月
                if (str1.equals("前一天")) {
                    // The index changes before the request. For example, going from 0 to -1 asks
                    // getDistanceDay(-1) for yesterday, and the response handler reads the same
                    // index to label the date.
                    mCurrentDayIndex--;
                    Log.i("ajsghdkjhagjks", "111mCurrentDayIndex===" + mCurrentDayIndex);
                    mServices.getReportChartByCommunityID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "1", getDistanceDay(mCurrentDayIndex), handlerGetReportChartByCommunityID2);
                } else if (str1.equals("前一月")) {
                    mCurrentMonthIndex--;
                    // getMonthAgo shifts the current date by the month offset, so an index of -2
                    // requests the date two months before today in mode "2".
                    String monthAgo = getMonthAgo(new Date(System.currentTimeMillis()), mCurrentMonthIndex);
                    mServices.getReportChartByCommunityID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "2", monthAgo, handlerGetReportChartByCommunityID4);
                }
                break;
            case R.id.tv_polling_report_next_day:
                showLoading();
                String str2 = mTvNext.getText().toString().trim();//后一天或后一个月
                if (str2.equals("后一天")) {
                    // Mirror of the previous-day branch. An index of 0 becomes 1, which is
                    // tomorrow.
                    mCurrentDayIndex++;
                    Log.i("ajsghdkjhagjks", "222mCurrentDayIndex===" + mCurrentDayIndex);
                    mServices.getReportChartByCommunityID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "1", getDistanceDay(mCurrentDayIndex), handlerGetReportChartByCommunityID2);
                } else if (str2.equals("后一月")) {
                    mCurrentMonthIndex++;
                    // Mirror of the previous-month branch, moving the offset forward by one month.
                    String monthAgo = getMonthAgo(new Date(System.currentTimeMillis()), mCurrentMonthIndex);
                    mServices.getReportChartByCommunityID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "2", monthAgo, handlerGetReportChartByCommunityID4);
                }
                break;
            default:
                break;
        }
    }

    //根据数据生成饼形图
    private void setPieChartData() {
        // The styling runs first, so the size-based offsets that setAllChartData applies
        // afterwards replace the base offsets set in setChart.
        setChart(mPieChart);
        setAllChartData(mDatas1, mPieChart);
    }

    //根据数据生成表格数据
    private void setTableData() {
        // Binds mDatas2 row by row. The fifth column's views are hidden, and the three numeric
        // fields are shown as plain numbers next to the name.
        mAdapter = new BaseListViewAdapter<PollingTableData>(this, R.layout.item_report_polling_deatil_table, mDatas2) {
            @Override
            public void convert(BaseViewHolder holder, PollingTableData item) {
                holder.getView(R.id.textview5).setVisibility(View.GONE);
                holder.getView(R.id.textview55).setVisibility(View.GONE);
                holder.setText(R.id.textview11, item.Name);
                holder.setText(R.id.textview22, String.valueOf(item.WWC));
                holder.setText(R.id.textview33, String.valueOf(item.JXZ));
                holder.setText(R.id.textview44, String.valueOf(item.YWC));
            }
        };
        mLv_chart.setAdapter(mAdapter);
    }

    //设置饼状图数据
    private void setAllChartData(List<PollingReportPieChartDetails> dataList, PieChart mChart) {
        // Only rows with a nonzero Count become entries, so an all-zero response draws no slices.
        ArrayList<PieEntry> entries = new ArrayList<>();    //用来记录图形数据
        ArrayList<Integer> colors = new ArrayList<>();  //用来记录每个饼Item的颜色值
        for (int i = 0; i < dataList.size(); i++) {
            // Count is widened to float, since PieEntry takes float values.
            float dataItem = dataList.get(i).Count;
            Log.e("iopiop", "dataItem==" + dataItem);
            if (dataItem != 0f) {
                PieEntry pieEntry = new PieEntry(dataItem, dataList.get(i).Name);
                entries.add(pieEntry);
            }
        }

        // One color is added for each row of dataList, taken from COLORS in a repeating cycle.
        for (int i = 0; i < dataList.size(); i++) {
            if (i < COLORS.length) {
                colors.add(COLORS[i]);
            } else {
                // Wraps the index around COLORS. For i = 5 with four colors: 5 - (5 / 4) * 4 = 5 -
                // 4 = 1, the second color.
                colors.add(COLORS[i - (i / COLORS.length) * COLORS.length]);
            }
        }
        if (dataList.size() > 0) {
            // mPollingTaskCount is summed by the calling Handler before this runs. A total of 0
            // shows the no-data text in the chart's hole instead of a count.
            if (mPollingTaskCount == 0) {
                mChart.setCenterText("暂无相关数据");
                mChart.setCenterTextColor(Color.parseColor("#15B59E"));
                mChart.setCenterTextSize(14);
            } else if (mPollingTaskCount > 0) {
                // A total of, say, 37 shows "37" above the caption on a second line.
                mChart.setCenterText(mPollingTaskCount + "\n巡检任务总数");
                mChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mChart.setCenterTextSize(14);
            }

            // The minimum height and padding depend on how many slices are drawn. Fewer than 5 get
            // 350dp with wide offsets, 5 to 14 get 360dp, and 15 or more get 400dp. Each extra
            // offset is the chart's padding around the pie.
            if (entries.size() >= 15) {
                mChart.setMinimumHeight(Utility.dip2px(this, 400));
                mChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }
            if (entries.size() < 5) {
                mChart.setMinimumHeight(Utility.dip2px(this, 350));
                mChart.setExtraOffsets(30.f, 30.f, 30.f, 30.f);
            }
            if (entries.size() >= 5 && entries.size() < 10) {
                mChart.setMinimumHeight(Utility.dip2px(this, 360));
                mChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }
            if (entries.size() >= 10 && entries.size() < 15) {
                mChart.setMinimumHeight(Utility.dip2px(this, 360));
                mChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }
        } else {
            // An empty list skips the sizing, so the chart keeps its previous minimum height and
            // the offsets from setChart.
            mChart.setCenterText("暂无相关数据");
        }

        // These spacing values replace the 7f/0f legend spacing that setChart set just before.
        Legend l = mChart.getLegend();
        l.setXEntrySpace(3f);
        l.setYEntrySpace(5f);

        // The empty label keeps the legend from showing a title for the data set. It shows only
        // the entry names.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(5f);
        //说明文本的位置
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Both the names and the percentages are drawn outside each slice, joined to it by value
        // lines.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        //饼块上引出的线的颜色
        dataSet.setValueLineColor(this.getResources().getColor(R.color.green_1));
        //设置颜色
        dataSet.setColors(colors);
        // Built fresh on every call, so earlier data is fully replaced rather than merged.
        PieData data = new PieData(dataSet);
        //饼状图的数字的格式化数据
        data.setValueFormatter(new MyValueFormatter());
        // This is the formatter in effect. With setUsePercentValues(true) from setChart, a slice
        // of 3 out of 12 tasks shows as 25.0 %.
        data.setValueFormatter(new PercentFormatter());  //百分数显示方式
        data.setValueTextSize(14f);
        data.setValueTextColor(this.getResources().getColor(R.color.green_1));
        // setData with a new PieData replaces the whole data set, so slices from the previous
        // query do not remain.
        mChart.setData(data);  //重新设置一下数据
        // undo all highlights
        mChart.highlightValues(null);
        // Forces a redraw so the new data and center text appear at once.
        mChart.invalidate();
    }

    /**
     * 说明文本(即文本N->%)格式化工具类
     */
    public static class MyValueFormatter implements IValueFormatter {
        private DecimalFormat format;
        public MyValueFormatter() {
            // The pattern groups thousands and keeps one decimal, so 1234.56 becomes "1,234.6".
            format = new DecimalFormat("###,###,##0.0");
        }
        // 自定义显示的数据内容
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            // Appends " $" after the formatted number, giving "1,234.6 $" for the example above.
            return format.format(value) + " $";
        }
    }

    //设置饼状图
    private void setChart(PieChart mChart) {
        // The chart takes focus so it can receive touch input for rotation and tapping.
        mChart.setFocusable(true);
        mChart.setFocusableInTouchMode(true);
        mChart.requestFocus();
        //使用百分比显示
        mChart.setUsePercentValues(true);
        //不显示描述
        mChart.getDescription().setEnabled(false);
        // Base padding. setAllChartData replaces it based on how many slices there are.
        mChart.setExtraOffsets(8.f, 8.f, 8.f, 8.f);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleAlpha(110);

        // A hole radius of 61 percent of the pie leaves a ring. The transparent circle has the
        // same radius, so no translucent band shows around the hole.
        mChart.setHoleRadius(61f);
        mChart.setTransparentCircleRadius(61f);

        //设置饼状图中间的文本
        mChart.setDrawCenterText(true);
        mChart.setCenterTextSize(14);

        // Starts the first slice at angle 0. Touch rotation and tap highlighting are then turned
        // on.
        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        //设置动画
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

        // Sets the spin friction coefficient. The value is the same as the earlier call.
        mChart.setDragDecelerationFrictionCoef(0.95f);

        //饼图描述的文字样式
        mChart.setDrawEntryLabels(true);//X轴label是否显示(即饼图某一快所占的部分的文字说明)
        mChart.setEntryLabelColor(R.color.green_1);
        mChart.setEntryLabelTextSize(10f);
        mChart.setDrawSlicesUnderHole(false);

        // An empty no-data text keeps the chart blank until the first response arrives.
        mChart.setNoDataText("");
        //左下角的说明文字
        Legend l = mChart.getLegend();
        //最下面的文本显示方式
        l.setEnabled(true); // 设置Legend可用，默认为true，如果设为false，则没有说明文字
        // The legend sits centered below the chart, outside the drawing area, and wraps long lists
        // onto several lines.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        l.setYOffset(10f);
        l.setWordWrapEnabled(true); // 设置图例换行

        // These calls come last, so the resolved green color and 16f are the entry label settings
        // in effect.
        mChart.setEntryLabelColor(this.getResources().getColor(R.color.green_1));
        mChart.setEntryLabelTextSize(16f);//说明文本的文字大小
    }

    //打开按日/按月查询选择
    private void openPopupWindow(View v) {
        // Returns early while a popup is already showing, so repeated taps cannot stack popups.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        int layout = R.layout.popup_item_patrols_report;
        mPopupWindowView = LayoutInflater.from(this).inflate(layout, null);
        // Full width, wrap-content height, inflated fresh each time it opens.
        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable and not closed by outside touches, so it closes only through its own rows.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);//点击外部区域不关闭弹窗
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        // Shown at the bottom of the window. The dismiss listener and row handlers are attached
        // after it appears.
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(this);
        // Wires the day, month and cancel rows. Each of them ends by calling dismiss, which
        // triggers onDismiss.
        setOnPopupViewClick(mPopupWindowView);
        //设置背景半透明
        setBackgroundAlpha(0.5f);
    }

    //popupWindow点击事件
    private void setOnPopupViewClick(View pview) {
        // The three rows are looked up in the popup's own view, not the activity layout.
        LinearLayout mllDay = (LinearLayout) pview.findViewById(R.id.ll_polling_report_day);
        LinearLayout mllMonth = (LinearLayout) pview.findViewById(R.id.ll_polling_report_month);
        LinearLayout mllCancel = (LinearLayout) pview.findViewById(R.id.ll_polling_report_cancel);
        mllDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog opens first, then the popup closes, and onDismiss puts the
                // background alpha back to full.
                selectDate();
                mPopupWindow.dismiss();
            }
        });

        mllMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order for month selection: open the picker, then close the popup.
                selectMonth();
                mPopupWindow.dismiss();
            }
        });

        mllCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without querying. onDismiss still puts the background alpha back.
                mPopupWindow.dismiss();
            }
        });
    }

    //按日查询
    public void selectDate() {
        // Day picker dialog. Confirming resets mCurrentDayIndex to the picked date's distance from
        // today and starts the day chain through handlerGetReportChartByCommunityID3.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        //隐藏当前在datePicker中的日历部分
        datePicker.setCalendarViewShown(false);

        builder.setView(view);
        builder.setTitle("选择日期");
        // The query runs from the negative button, which carries the confirm text. The positive
        // button set later closes the dialog.
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    showLoading();
                    StringBuilder dateTime = new StringBuilder();
                    // DatePicker months are zero-based, hence +1. Month 0 with day 5 formats as
                    // "-01-05".
                    dateTime.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    mRecordDayTime = String.valueOf(dateTime);
                    // The labels switch to day mode at once, before the response arrives, so the
                    // next previous/next tap moves by days.
                    mTvLast.setText("前一天");
                    mTvNext.setText("后一天");
                    String now = String.valueOf(dateTime);
                    // The dashes are removed so the string matches the yyyyMMdd parser below.
                    String aa = now.replace("-", "");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    //获取当前系统时间
                    long time = System.currentTimeMillis();
                    // Today is formatted and parsed back, so both dates fall at local midnight and
                    // their difference is in whole days.
                    String nowTime = simpleDateFormat.format(new Date(time));
                    // 将字符串转换为时间格式
                    Date date2 = simpleDateFormat.parse(aa);    //获取的时间
                    Date date1 = simpleDateFormat.parse(nowTime); //当前时间
                    //创建日历管理类
                    GregorianCalendar cl1 = new GregorianCalendar();
                    GregorianCalendar cl2 = new GregorianCalendar();
                    cl1.setTime(date2);
                    cl2.setTime(date1);

                    //选择的日期与当天相差的天数
                    long n = (cl1.getTimeInMillis() - cl2.getTimeInMillis()) / 86400000;
                    // The offset from today in days. A date three days back gives -259200000 /
                    // 86400000 = -3, which the chart Handler passes to getDistanceDay.
                    mCurrentDayIndex = (int) n;

                    // The picked date string is sent directly in mode "1".
                    // handlerGetReportChartByCommunityID3 then requests the staff data.
                    mServices.getReportChartByCommunityID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "1", now, handlerGetReportChartByCommunityID3);
                    dialog.cancel();
                } catch (ParseException e) {
                    // A parse failure only prints a stack trace. No request is sent and the dialog
                    // stays open.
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

    //按月查询
    public void selectMonth() {
        // Month picker dialog. It reuses the date layout, but only the year and month of the pick
        // count toward the offset.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        //隐藏当前在datePicker中的日历部分
        datePicker.setCalendarViewShown(false);
        builder.setView(view);
        builder.setTitle("选择月份");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shown before the month chain begins and closed by whichever Handler finishes it.
                showLoading();
                StringBuilder dateTime = new StringBuilder();
                dateTime.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                String nowMonth = String.valueOf(dateTime);
                String nowTime = String.valueOf(dateTime);
                mRecordMonthTime = String.valueOf(dateTime);
                //时间转换器
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                //获取当前系统时间
                long time = System.currentTimeMillis();
                String nowDay = simpleDateFormat.format(new Date(time));
                String nowMontd = simpleDateFormat.format(new Date(time));

                // The years and months of the pick and of today are compared. The picked day of
                // month is ignored.
                int a = Integer.parseInt(nowTime.substring(0, 4));    //选择的时间
                int b = Integer.parseInt(nowMontd.substring(0, 4));   //当前的时间
                int d = Integer.parseInt(nowMonth.substring(5, 7));
                int c = Integer.parseInt(nowDay.substring(5, 7));
                // Offset in months. A pick in month 11 of last year, viewed in month 2, gives (-1)
                // * 12 + (11 - 2) = -3.
                mCurrentMonthIndex = (a - b) * 12 + (d - c);

                // The full picked date is sent as the month in mode "2", and
                // handlerGetPollingChartByPID5 later switches the labels to month mode.
                mServices.getReportChartByCommunityID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "2", mRecordMonthTime, handlerGetReportChartByCommunityID5);
                dialog.cancel();
            }
        });
        // This button only closes the dialog. No offset or label changes.
        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // create() builds the dialog from everything set above, then shows it.
        builder.create().show();
    }

    //获取巡检的饼图数据报表
    private Handler handlerGetReportChartByCommunityID = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These Handlers are built during field initialization, so they use the looper of the
            // thread that creates the activity. What 0 is ignored; the other codes come from the
            // service layer.
            switch (msg.what) {
                case 0:
                    break;
                // A transport failure closes the loading indicator and logs it. No tip is shown.
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A null result ends the chain here, so loading is closed because no staff
                    // request follows.
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPollingTaskCount = 0;
                        // The service is expected to deliver a collection of chart rows. The cast
                        // is unchecked.
                        mDatas1.addAll((Collection<PollingReportPieChartDetails>) msg.obj);
                        // Sums every row's Count. Rows of 2, 0 and 5 give a total of 7, which
                        // appears in the pie's center.
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPollingTaskCount += mDatas1.get(i).Count;
                        }

                        // Drawn before the staff request, so the pie shows while the table is
                        // still loading.
                        setPieChartData();
                        String str = sdf.format(new Date());
                        // Chains to today's staff data in mode "1". Loading stays shown until
                        // handlerGetPollingChartByPID closes it.
                        mServices.getReportStaffSituation(mTel, mToken, mCommunityIdStr, "1", str, handlerGetPollingChartByPID);
                    } else {
                        closeLoading();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    // On failure a tip is shown and the chart keeps its previous data.
                    showTip("失败", 1000);
                    break;
            }
            // Passes the message on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

    //获取巡检的人员巡检报表
    private Handler handlerGetPollingChartByPID = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Last step of the initial chain, so loading closes before anything else, whatever the
            // outcome.
            closeLoading();
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        // An unchecked cast like the chart rows. The table is rebuilt only on
                        // success with a non-null result.
                        mDatas2.addAll((Collection<PollingTableData>) msg.obj);
                        setTableData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //前一天/后一天巡检任务情况
    private Handler handlerGetReportChartByCommunityID2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles previous/next day taps. Unlike the initial Handler, it can hide the table
            // when there are no tasks.
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPollingTaskCount = 0;
                        mDatas1.addAll((Collection<PollingReportPieChartDetails>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPollingTaskCount += mDatas1.get(i).Count;
                        }

                        // With at least one task, the table is shown and the staff request
                        // continues the chain for the same day offset.
                        if (mPollingTaskCount > 0) {
                            setPieChartData();
                            mll.setVisibility(View.VISIBLE);
                            mll2.setVisibility(View.GONE);
                            String str = getDistanceDay(mCurrentDayIndex);
                            // getDistanceDay(mCurrentDayIndex) gives the same date as the chart
                            // request, so both halves describe one day.
                            mServices.getReportStaffSituation(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "1", str, handlerGetPollingChartByPID2);
                        } else if (mPollingTaskCount == 0) {
                            // With no tasks, the chain stops here. Loading closes, the table gives
                            // way to the tip layout, and the date label is set here because the
                            // staff Handler will not run.
                            closeLoading();
                            setPieChartData();
                            mll.setVisibility(View.GONE);
                            mll2.setVisibility(View.VISIBLE);
                            String str = getDistanceDay(mCurrentDayIndex);
                            String year = str.substring(0, 4);
                            String month = str.substring(5, 7);
                            String day = str.substring(8, 10);
                            String currentTime = year + "年" + month + "月" + day + "日";
                            mTvShowTime.setText(currentTime);
                        }
                    } else {
                        closeLoading();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //按日人员巡检情况
    private Handler handlerGetPollingChartByPID2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends the day chain opened by the previous/next or picker Handlers, so loading closes
            // first.
            closeLoading();
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<PollingTableData>) msg.obj);
                        // The date label updates only when the table data succeeds, so it always
                        // names the day whose table is shown.
                        String str = getDistanceDay(mCurrentDayIndex);
                        String year = str.substring(0, 4);
                        String month = str.substring(5, 7);
                        String day = str.substring(8, 10);
                        String currentTime = year + "年" + month + "月" + day + "日";
                        mTvShowTime.setText(currentTime);
                        setTableData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //获取巡检的饼图数据报表2
    private Handler handlerGetReportChartByCommunityID3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles the day picked in selectDate. It chains to the staff request without
            // checking the task total.
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPollingTaskCount = 0;
                        mDatas1.addAll((Collection<PollingReportPieChartDetails>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPollingTaskCount += mDatas1.get(i).Count;
                        }
                        setPieChartData();
                        // selectDate sets mRecordDayTime before sending this request, so the check
                        // passes whenever this Handler runs.
                        if (mRecordDayTime != null) {
                            mll.setVisibility(View.VISIBLE);
                            mll2.setVisibility(View.GONE);
                            // mCurrentDayIndex was derived from the picked date, so getDistanceDay
                            // rebuilds that same date for the staff query.
                            String str = getDistanceDay(mCurrentDayIndex);
                            mServices.getReportStaffSituation(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "1", str, handlerGetPollingChartByPID2);
                        }
                    } else {
                        closeLoading();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 根据天数，算出指定接口中的时间参数
     *
     * @param day
     * @return
     */
    public static String getDistanceDay(int day) {
        // Static helper that returns today shifted by the given number of days, as yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The default lenient Calendar rolls out-of-range days into neighboring months. Day 1 with
        // -1 gives day 0, which becomes the last day of the previous month.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + day);

        Date endDate = null;
        try {
            // Formats and parses back, so endDate is midnight of the shifted day. Formatting it
            // again gives the same yyyy-MM-dd string.
            endDate = format.parse(format.format(cal.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String mYear = format.format(endDate);

        return mYear;
    }

    //获取巡检的饼图数据报表3
    private Handler handlerGetReportChartByCommunityID4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles previous/next month taps, recomputing the requested month from today and
            // mCurrentMonthIndex.
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPollingTaskCount = 0;
                        mDatas1.addAll((Collection<PollingReportPieChartDetails>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPollingTaskCount += mDatas1.get(i).Count;
                        }
                        setPieChartData();
                        Date date = new Date(System.currentTimeMillis());
                        // Recomputed rather than stored. It matches the date sent from onClick as
                        // long as the day has not changed in between.
                        String month = getMonthAgo(date, mCurrentMonthIndex);
                        if (mPollingTaskCount > 0) {
                            setPieChartData();
                            mll.setVisibility(View.VISIBLE);
                            mll2.setVisibility(View.GONE);
                            // Month staff query in mode "2" with the same shifted date, continued
                            // by handlerGetPollingChartByPID4.
                            mServices.getReportStaffSituation(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "2", month, handlerGetPollingChartByPID4);
                        } else if (mPollingTaskCount == 0) {
                            // With no tasks, the chain stops. The tip layout shows, and the label
                            // includes a day because getMonthAgo keeps today's day of month.
                            closeLoading();
                            setPieChartData();
                            mll.setVisibility(View.GONE);
                            mll2.setVisibility(View.VISIBLE);
                            String year = month.substring(0, 4);
                            String month2 = month.substring(5, 7);
                            String day = month.substring(8, 10);
                            String currentTime = year + "年" + month2 + "月" + day + "日";
                            mTvShowTime.setText(currentTime);
                        }
                    } else {
                        closeLoading();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //前一月/后一月人员巡检情况
    private Handler handlerGetPollingChartByPID4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends the previous/next month chain, so loading closes before the result is examined.
            closeLoading();
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<PollingTableData>) msg.obj);
                        Date date = new Date(System.currentTimeMillis());
                        // The label shows only year and month, taken from the first seven
                        // characters of the shifted date.
                        String month = getMonthAgo(date, mCurrentMonthIndex);
                        String year = month.substring(0, 4);
                        String month2 = month.substring(5, 7);
                        String currentTime = year + "年" + month2 + "月";
                        mTvShowTime.setText(currentTime);
                        setTableData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //获取巡检的饼图数据报表4
    private Handler handlerGetReportChartByCommunityID5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles the month picked in selectMonth. There is no zero-task branch, so the table
            // is always shown and the staff request always follows.
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("lipengfei333", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mPollingTaskCount = 0;
                        mDatas1.addAll((Collection<PollingReportPieChartDetails>) msg.obj);
                        for (int i = 0; i < mDatas1.size(); i++) {
                            mPollingTaskCount += mDatas1.get(i).Count;
                        }
                        setPieChartData();
                        mll.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        // mRecordMonthTime, the picked date, is sent unchanged as the month
                        // parameter.
                        mServices.getReportStaffSituation(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, "2", mRecordMonthTime, handlerGetPollingChartByPID5);
                    } else {
                        closeLoading();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //选择月份后人员巡检情况
    private Handler handlerGetPollingChartByPID5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends the picked-month chain, closing loading whatever the outcome.
            closeLoading();
            switch (msg.what) {
                case 0:
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333", "1");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<PollingTableData>) msg.obj);
                        // Month labels are set only after the staff data succeeds, so a failed
                        // pick leaves the buttons in their previous mode.
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        // The label is built from the picked year and month; the picked day is
                        // dropped.
                        String year = mRecordMonthTime.substring(0, 4);
                        String month2 = mRecordMonthTime.substring(5, 7);
                        String currentTime = year + "年" + month2 + "月";
                        mTvShowTime.setText(currentTime);
                        setTableData();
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
     * 1.设置背景半透明
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the whole activity window's alpha. 0.5 dims it while the popup is open, and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Adds the dim-behind flag before the new attributes are applied.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 获取上个月或下个月的时间
     *
     * @param d
     * @param n
     * @return
     */
    public String getMonthAgo(Date d, int n) {
        // Shifts by whole months with Calendar.add, which keeps the day of month where it exists
        // and clamps it otherwise. From day 31, -1 into a 30-day month gives day 30.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.MONTH, n);
        String nowTime = simpleDateFormat.format(calendar.getTime());
        return nowTime;
    }

    /**
     * Runs for every dismissal, whether from a row click or any other cause, so the dimmed
     * background is always restored.
     */
    @Override
    public void onDismiss() {
        //关闭后窗口后背景色透明度还原
        setBackgroundAlpha(1f);
    }
}
