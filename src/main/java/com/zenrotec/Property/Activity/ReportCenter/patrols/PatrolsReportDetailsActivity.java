/*
 * Shows a community's patrol report for one day or one month as a pie chart plus a table. initView
 * requests today's day report, and later requests come from the previous/next labels or from the
 * date and month pickers in a popup. Each request has its own Handler, and on success every
 * handler stores the response in mDatas1, mDatas2 and mDatas3, sums the first four pie counts into
 * mPatrolsDotCount, then rebuilds the table and the chart. mCurrentDayIndex and mCurrentMonthIndex
 * hold offsets from today: the previous/next labels step them and the pickers reset them. The
 * current text of those labels decides whether a step moves by day or by month.
 */
package com.zenrotec.Property.Activity.ReportCenter.patrols;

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
import com.zenrotec.business.Entities.PatrolsReportPieChartDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.PatrolServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 描述：巡更报表
 */

public class PatrolsReportDetailsActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    private String mTitleStr;
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private PatrolServices mServices;
    /**
     * Read from the "CommunityId" intent extra in initView and passed unchanged to every report
     * request.
     */
    private String mCommunityIdStr;
    private CustomChildListView mLv_chart;
    private TextView mTvShowTime;
    private TextView mTvLast;
    private TextView mTvNext;
    private PieChart mPieChart;
    /**
     * A new adapter is built over mDatas2 after every successful response rather than being
     * refreshed in place.
     */
    private BaseListViewAdapter<PatrolsReportPieChartDetails.PieTableBean> mAdapter;
    // 声明 SimpleDateFormat对象
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The whole response last received; mDatas2 and mDatas3 are taken from it in each handler.
     */
    private PatrolsReportPieChartDetails mDatas1;//总数据
    /**
     * Each handler sets this to the sum of the counts of the first four pie items; 0 makes the
     * chart show the no-data centre text instead of a total.
     */
    private int mPatrolsDotCount = 0;//巡更点个数
    /**
     * @fiels mCurrentDayIndex
     * @Description	定义一个当前天数的索引
     *
     */
    private int mCurrentDayIndex = 0;
    /**
     * @fiels mCurrentMonthIndex
     * @Description	定义一个当前月份的索引
     *
     */
    private int mCurrentMonthIndex = 0;
    /**
     * Header edit button, made visible in initView and used here to open the period popup.
     */
    private ImageButton mIbtnSwitchMode;
    /**
     * Kept as a field so openPopupWindow can skip opening a second popup while one is showing, and
     * so the popup's click listeners can dismiss it.
     */
    private PopupWindow mPopupWindow;
    private View mPopupWindowView;
    /**
     * Table rows; starts empty and is replaced by the response's table list on each success.
     */
    private List<PatrolsReportPieChartDetails.PieTableBean> mDatas2 = new ArrayList<>();
    /**
     * Pie items; starts empty and is replaced by the response's pie list on each success.
     */
    private List<PatrolsReportPieChartDetails.PieDateBean> mDatas3 = new ArrayList<>();
    /**
     * Date picked in selectMonth as yyyy-MM-dd; handlerGetPartolPieChart5 reads its year and month
     * to label the shown period.
     */
    private String mRecordMonthTime;

    /**
     * Slice colours, reused in cycles when there are more items than colours.
     */
    public static final int[] COLORS = {
            Color.rgb(240, 76, 124),//红色
            Color.rgb(0, 191, 255),//蓝色
            Color.rgb(245, 166, 35),//黄色
            Color.rgb(200, 214, 64)//绿色
    };
    @Override
    public void initView() {
        setContentView(R.layout.activity_report_patrols_details_show);
        // Both extras are read once here; a missing "Title" only leaves the header empty, while
        // the community id goes into every request.
        mTitleStr = getIntent().getStringExtra("Title");
        mCommunityIdStr = getIntent().getStringExtra("CommunityId");
        mServices = new PatrolServices(PatrolsReportDetailsActivity.this);
        mLv_chart = (CustomChildListView) findViewById(R.id.lv_report_patrols_detail);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mTitleStr);//标题名称
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);

        mTvShowTime = (TextView) findViewById(R.id.tv_patrol_report_showTime);//显示的时间
        mTvLast = (TextView) findViewById(R.id.tv_patrol_report_last_day);
        mTvNext = (TextView) findViewById(R.id.tv_patrol_report_next_day);
        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);//饼图
        // The loading mask is closed at the start of whichever handler receives the response.
        showLoading();
        //先默认获取当前一天的数据
        Date currentTime = new Date(System.currentTimeMillis());
        String nowTime = sdf.format(currentTime);
        // Rebuilds today's yyyy-MM-dd string as year, month and day joined by Chinese unit
        // characters, using fixed character positions.
        String reallyTime =   nowTime.substring(0, 4) + "年"
                + nowTime.substring(5, 7) + "月"
                + nowTime.substring(8, 10) + "日";
        // The request for today's report passes "0" and is handled by handlerGetPartolPieChart,
        // which does not touch this label, so the date set here stays in place.
        mTvShowTime.setText(reallyTime);
        //调用接口，传入当前天数
        mServices.getPartolPieChart(UserInformation.getUserInfo().Tel,
                gsApplication.getLabel(),
                mCommunityIdStr,
                nowTime,
                "0",
                handlerGetPartolPieChart);

    }

    /*
    *描述 设置饼图数据
    *
    */
    private void setPieChartData() {
        // The chart is fully reconfigured before each data load, so its styling and animation are
        // applied again on every refresh.
        setChart(mPieChart);
        setAllChartData(mDatas3,mPieChart);
    }

    /**
     * Turns the pie items into slices and colours, sizes the chart by slice count, and chooses the
     * centre text from mPatrolsDotCount.
     */
    private void setAllChartData(List<PatrolsReportPieChartDetails.PieDateBean> mDatas, PieChart mPieChart) {

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            // Counts of 0 are skipped, so a list of four items with one zero count produces three
            // slices.
            float index = mDatas.get(i).getCount();//个数为0的项不加入饼图
            if(index!=0){
                entries.add(new PieEntry(index, mDatas.get(i).getName()));
            }
        }
        // One colour is added per input item, including zero-count items that get no slice, so
        // colours are assigned by the item's position in the list.
        for (int i = 0; i < mDatas.size(); i++) {
            if(i < COLORS.length){
                colors.add(COLORS[i]);
            }else{
                // Equivalent to i modulo COLORS.length; for example i = 5 gives 5 - (5/4)*4 = 1,
                // so the fifth slot reuses the second colour.
                colors.add(COLORS[i - (i/COLORS.length) * COLORS.length]);
            }
        }
        // An empty list only sets the no-data centre text and leaves the chart's previous height
        // and offsets unchanged.
        if(mDatas.size()>0){
            // A non-empty list whose first four counts sum to 0 is also shown as no data.
            if(mPatrolsDotCount == 0){
                Log.i("hajkhsdjkahsdjk","11111");
                mPieChart.setCenterText("暂无相关数据");
                mPieChart.setCenterTextColor(Color.parseColor("#15B59E"));
                mPieChart.setCenterTextSize(14);
            }else if(mPatrolsDotCount >0){
                mPieChart.setCenterText(mPatrolsDotCount + "\n" + "巡更点总数");
                mPieChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mPieChart.setCenterTextSize(14);
            }
           // Height and padding depend on the number of non-zero slices: 15 or more get 400dp, 5
           // to 14 get 360dp, and fewer than 5 get 350dp with wider 30-unit offsets. For example,
           // 3 slices take the branch below.
           if(entries.size() >= 15){
               mPieChart.setMinimumHeight(Utility.dip2px(PatrolsReportDetailsActivity.this, 400f));
               mPieChart.setExtraOffsets(10, 10, 10, 10);
            }
           if(entries.size() < 5){
               mPieChart.setMinimumHeight(Utility.dip2px(PatrolsReportDetailsActivity.this, 350f));
               mPieChart.setExtraOffsets(30, 30, 30, 30);
            }
           if(entries.size() >= 5&&entries.size()<10){
               mPieChart.setMinimumHeight(Utility.dip2px(PatrolsReportDetailsActivity.this, 360f));
               mPieChart.setExtraOffsets(10, 10, 10, 10);
            }
           if(entries.size() >= 10&&entries.size()<15){
               mPieChart.setMinimumHeight(Utility.dip2px(PatrolsReportDetailsActivity.this, 360f));
               mPieChart.setExtraOffsets(10, 10, 10, 10);
            }
        }else{
            mPieChart.setCenterText("暂无相关数据");
        }
        // Replaces the legend spacing that setChart just set (7 and 0) with 3 and 5.
        Legend l = mPieChart.getLegend();
        l.setXEntrySpace(3f);
        l.setYEntrySpace(5f);
        // The empty label keeps the data set from adding a named entry of its own to the legend.
        PieDataSet d = new PieDataSet(entries, "");
        d.setSelectionShift(5f);
        // Values and names are drawn outside the slices and joined to them by lines in the green_1
        // colour.
        d.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);//设置饼图最上空显示详情
        d.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        d.setValueLineColor(getResources().getColor(R.color.green_1));
        d.setColors(colors);
        PieData data = new PieData(d);
        data.setValueFormatter(new MyValueFormatter());
        // Because setChart enables percent values, the slice values shown are percentages; counts
        // of 3 and 1 display as 75 % and 25 %.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.green_1));
        mPieChart.setData(data);
        // undo all highlights
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }

    /*
     *描述 格式化数值格式
     */
    public class MyValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;
        public MyValueFormatter() {
            // Groups thousands and keeps one decimal place; for example 1234567.89 becomes
            // "1,234,567.9".
            mFormat = new DecimalFormat("###,###,##0.0"); // 设置数值的小数位数
        }
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $";// e.g. append a dollar-sign
        }
    }

    /*
     *描述饼图初始化
     *
     */
    private void setChart(PieChart chart) {
        //具体配置
        chart.setFocusable(true);
        chart.setFocusableInTouchMode(true);
        chart.requestFocus();
        // Slice values are converted to shares of the total before formatting.
        chart.setUsePercentValues(true);//使用百分比显示
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(8f, 8f, 8f, 8f);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawHoleEnabled(true);//绘制饼图中间的圈
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        // The hole and the transparent ring share the same radius, so only the white hole is
        // visible around the centre text.
        chart.setHoleRadius(61f);
        chart.setTransparentCircleRadius(61f);
        chart.setDrawCenterText(true);
        chart.setCenterTextSize(16.0f);//设置中间提示文字的样式
        chart.setRotationAngle(0);// 设置旋转角度
        chart.setRotationEnabled(true);// 设置可以旋转
        chart.setHighlightPerTapEnabled(true);

        // 绘制数据
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        chart.setDragDecelerationFrictionCoef(0.95f);//设置摩擦系数(手松开后饼图将平滑滚动)   设置范围为0～1 1表示无摩擦  0表示根本不会旋转

        // 注意：显示文字详情及样式
        chart.setDrawEntryLabels(true);
        chart.setEntryLabelColor(R.color.green_1);
        chart.setEntryLabelTextSize(10f);
        chart.setDrawSlicesUnderHole(false);

        //如果没有数据的时候，会显示这个空的文本内容
        chart.setNoDataText("");

        // 配置图表描述
        Legend l = chart.getLegend();
        l.setEnabled(true);
        // The legend sits under the chart and wraps long names onto more lines.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        l.setYOffset(10f);//设置饼图标签的高度
        l.setWordWrapEnabled(true);//设置是否超出换行 针对文字标签类型

        // These two calls run last, so they decide the entry label colour and size used on the
        // chart.
        chart.setEntryLabelColor(getResources().getColor(R.color.green_1));//饼图文字的颜色
        chart.setEntryLabelTextSize(16f);
    }

    /**
    *描述 设置表格数据
    */
    private void setTableData() {
        // Binds each table row's name and its per-type counts to fixed text views in the item
        // layout.
        mAdapter = new BaseListViewAdapter<PatrolsReportPieChartDetails.PieTableBean>(PatrolsReportDetailsActivity.this, R.layout.item_report_patrols_deatil_table, mDatas2) {
            @Override
            public void convert(BaseViewHolder holder, PatrolsReportPieChartDetails.PieTableBean item) {
                    holder.setText(R.id.textview11, item.getName());
                    // Each DataBean's type selects a column: 0 fills textview22, 1 fills
                    // textview44, 3 fills textview55 and 4 fills textview33. Any other type leaves
                    // no column set, and a later bean with the same type overwrites an earlier
                    // one.
                    for(PatrolsReportPieChartDetails.PieTableBean.DataBean bean : item.getData()){
                        if(bean.getType() == 0){
                            holder.setText(R.id.textview22, String.valueOf(bean.getCount()));
                        } else if(bean.getType() == 1){
                            holder.setText(R.id.textview44, String.valueOf(bean.getCount()));
                        }else if(bean.getType() == 3){
                            holder.setText(R.id.textview55, String.valueOf(bean.getCount()));
                        }else if(bean.getType() == 4){
                            holder.setText(R.id.textview33, String.valueOf(bean.getCount()));
                        }
               }
            }
        };
        mLv_chart.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        // All four views share this activity's onClick, which switches on the view id.
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.header_back:
                finish();
                break;
                // The header edit button opens the popup for choosing between a day and a month
                // report.
                case R.id.header_edit:
                    openPopupWindow(view);
                    break;
            case R.id.tv_patrol_report_last_day:
                showLoading();
                // The label text chooses the step: selectDate sets day labels and
                // handlerGetPartolPieChart5 sets month labels, so previous and next follow the
                // last picker used.
                String labelMsgLast = mTvLast.getText().toString().trim();
                if(labelMsgLast.equals("前一天")){//如果是前一天

                    // The offset changes before the request is sent; getDistanceDay turns it into
                    // a date relative to today, and handlerGetPartolPieChart2 later shows that
                    // same date.
                    mCurrentDayIndex--;
                mServices.getPartolPieChart(UserInformation.getUserInfo().Tel,
                        gsApplication.getLabel(),
                        mCommunityIdStr,
                        getDistanceDay(mCurrentDayIndex),
                        "0",
                        handlerGetPartolPieChart2);
                } else if(labelMsgLast.equals("前一月")){
                    //先获取当前时间
                    mCurrentMonthIndex--;
                    Date currentTime = new Date(System.currentTimeMillis());
                    // The month is always computed from the current time plus the offset, so
                    // repeated steps move one month each, independent of the picked day.
                    String lastMonth = getMonthAgo(currentTime, mCurrentMonthIndex);

                        mServices.getPartolPieChart(UserInformation.getUserInfo().Tel,
                        gsApplication.getLabel(),
                        mCommunityIdStr,
                                lastMonth,
                        "1",
                        handlerGetPartolPieChart4);
                }

                break;
            case R.id.tv_patrol_report_next_day:
                showLoading();
                String labelMsgNext = mTvNext.getText().toString().trim();
                // Mirrors the previous-day branch with the offset increased by one.
                if(labelMsgNext.equals("后一天")){
                    mCurrentDayIndex++;
                    Log.i("ajsghdkjhagjks","222mCurrentDayIndex===" + mCurrentDayIndex);
                    mServices.getPartolPieChart(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(),
                            mCommunityIdStr,
                            getDistanceDay(mCurrentDayIndex),
                            "0",
                            handlerGetPartolPieChart2);
                } else if(labelMsgNext.equals("后一月")){
                    // Mirrors the previous-month branch; handlerGetPartolPieChart4 recomputes the
                    // label from the same offset after the response.
                    mCurrentMonthIndex++;
                    //先获取当前时间
                    Date currentTime = new Date(System.currentTimeMillis());
                    String nextMonth = getMonthAgo(currentTime, mCurrentMonthIndex);
                    mServices.getPartolPieChart(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(),
                            mCommunityIdStr,
                            nextMonth,
                            "1",
                            handlerGetPartolPieChart4);
                }
                break;
        }
    }

    /**
    * 描述日期格式弹框
    *
    */
    private void openPopupWindow(View view){
        // Prevents stacking a second popup, and a second dimming, while one is already showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        mPopupWindowView = LayoutInflater.from(PatrolsReportDetailsActivity.this).inflate(R.layout.popup_item_patrols_report, null);
        mPopupWindow = new PopupWindow(mPopupWindowView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The popup is given a background drawable here, alongside its focus and outside-touch
        // settings.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景
        //设置点击外部不能消失
        mPopupWindow.setFocusable(false);
        // With outside touches ignored, the popup only closes through one of its three items.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(this);
        setOnPopupViewClick(mPopupWindowView);
        // Dims the activity window while the popup is open; onDismiss restores full opacity.
        setBackgroundAlpha(0.5f);
    }

    /**
     *注释   点击事件 处理
     */
    private void setOnPopupViewClick(View view) {
        // Each item dismisses the popup, and the day and month items first open their picker
        // dialogs.
        LinearLayout lltLabelDay = (LinearLayout) view.findViewById(R.id.ll_polling_report_day);
        LinearLayout lltLabelMonth = (LinearLayout) view.findViewById(R.id.ll_polling_report_month);
        LinearLayout lltLabelCancelData = (LinearLayout) view.findViewById(R.id.ll_polling_report_cancel);
        lltLabelDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
                mPopupWindow.dismiss();
            }
        });
        lltLabelMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth();
                mPopupWindow.dismiss();
            }
        });
        lltLabelCancelData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    //datapicker默认确定取消按钮
    public void selectDate() {
        // Shows a date picker dialog; confirming computes the day offset from today and requests
        // that day's report with "0".
        final AlertDialog.Builder builder = new AlertDialog.Builder(PatrolsReportDetailsActivity.this);
        LayoutInflater inflater = LayoutInflater.from(PatrolsReportDetailsActivity.this);
        final View v = inflater.inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_picker);
        // Shows only the spinner fields, without the calendar view.
        datePicker.setCalendarViewShown(false);
        builder.setView(v);
        builder.setTitle("选择日期");
        // The confirming action sits in the negative button slot and cancelling in the positive
        // slot; only the labels show which is which.
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    showLoading();
                    StringBuilder time = new StringBuilder();
                    // DatePicker months start at 0, hence the +1. The result is zero-padded
                    // yyyy-MM-dd, which is the string sent in the request.
                    time.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    String timeStr = String.valueOf(time);
                    mTvLast.setText("前一天");
                    mTvNext.setText("后一天");
                    //进行字符串转换
                    timeStr = timeStr.replace("-","");
                    //获取当前日期
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
                    // Today is formatted and parsed again so that both dates are midnights and the
                    // offset counts whole days.
                    long nowTime=System.currentTimeMillis();
                    Date curStr=new Date(nowTime);
                    String nowTimeStr=simpleDateFormat.format(curStr);

                    //定义两个时间
                    Date dateAfter=simpleDateFormat.parse(timeStr);
                    Date dateBefore=simpleDateFormat.parse(nowTimeStr);
                    GregorianCalendar ca1 = new GregorianCalendar();
                    GregorianCalendar ca2 = new GregorianCalendar();
                    ca1.setTime(dateAfter);
                    ca2.setTime(dateBefore);
                    // Millisecond difference divided by one day; for example, a date picked three
                    // days before today gives -3, which previous/next then step from.
                    mCurrentDayIndex =(int) ((ca1.getTimeInMillis() - ca2.getTimeInMillis()) / (24 * 60 * 60 * 1000));

                    // The picked date is sent with dashes, while the compact form above is used
                    // only to compute the offset.
                    mServices.getPartolPieChart(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(),
                            mCommunityIdStr,
                            String.valueOf(time),
                            "0",
                            handlerGetPartolPieChart3);
                    dialog.cancel();
                } catch (ParseException e) {
                    // A parse failure only prints the trace; the loading mask stays shown and the
                    // dialog stays open because no request is made.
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

    //datapicker默认确定取消按钮
    public void selectMonth() {
        // Shows the same date picker for choosing a month; the chosen day is kept in the string,
        // but the offset and the label use only the year and month.
        final AlertDialog.Builder builder = new AlertDialog.Builder(PatrolsReportDetailsActivity.this);
        LayoutInflater inflater = LayoutInflater.from(PatrolsReportDetailsActivity.this);
        final View v = inflater.inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(v);
        builder.setTitle("选择月份");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                StringBuilder time = new StringBuilder();
                time.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                String timeStr = String.valueOf(time);

                String recordTime = String.valueOf(time);
                // Saved so handlerGetPartolPieChart5 can label the result with the picked year and
                // month.
                mRecordMonthTime = String.valueOf(time);
                //获取当前时间
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                long nowTime=System.currentTimeMillis();
                Date curStr=new Date(nowTime);
                String nowTimeStr=simpleDateFormat.format(curStr);
                String nowMonth=simpleDateFormat.format(curStr);

                // Year and month are read by fixed positions, which works because both strings are
                // zero-padded yyyy-MM-dd.
                int tempYear1 = Integer.parseInt(recordTime.substring(0,4));
                int tempYear2 = Integer.parseInt(nowMonth.substring(0,4));

                int tempMonth1 = Integer.parseInt(timeStr.substring(5,7));
                int tempMonth2 = Integer.parseInt(nowTimeStr.substring(5,7));
                // Months from now to the picked month; for example, month 11 of last year seen
                // from month 2 gives (-1)*12 + 11 - 2 = -3.
                mCurrentMonthIndex =(tempYear1 - tempYear2) * 12 + tempMonth1 - tempMonth2;

                // The full picked date is sent with "1", and handlerGetPartolPieChart5 also
                // switches the navigation labels to month mode.
                mServices.getPartolPieChart(UserInformation.getUserInfo().Tel,
                        gsApplication.getLabel(),
                        mCommunityIdStr,
                        mRecordMonthTime,
                        "1",
                       handlerGetPartolPieChart5);
                dialog.cancel();
            }
        });
        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the window's alpha with FLAG_DIM_BEHIND added; 0.5 while the popup is open and 1
        // when it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Restores the window once the popup is dismissed, however it was closed.
        setBackgroundAlpha(1f);
    }

    /*
     *描述 网络请求返回数据 (获取月报数据)
     */
    private Handler handlerGetPartolPieChart5 = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // Handles the response to a month picked in selectMonth. The mask is closed first for
            // every outcome, and a request failure is only logged.
            closeLoading();// 关闭遮罩
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.i("reportlog333", "--------5--------");
                }
                break;
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        // The response object replaces all three data fields before any view is
                        // rebuilt.
                        mDatas1 = (PatrolsReportPieChartDetails) msg.obj;
                        mDatas2 = mDatas1.getPieTable();
                        mDatas3 = mDatas1.getPieDate();

                        // Reads positions 0 to 3 directly, so a response with fewer than four pie
                        // items throws here.
                        int onTime = mDatas1.getPieDate().get(0).getCount();
                        int delay = mDatas1.getPieDate().get(1).getCount();
                        int lost = mDatas1.getPieDate().get(2).getCount();
                        int actual = mDatas1.getPieDate().get(3).getCount();

                        // This total is shown in the pie centre; a total of 0 shows the no-data
                        // text.
                        mPatrolsDotCount = onTime + delay + lost + actual;

                        //表格数据设置
                        setTableData();
                        //饼图数据设置
                        setPieChartData();
                        // Switches the navigation labels so that later previous/next clicks step
                        // by month.
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        //显示时间
                        String reallyTime =   mRecordMonthTime.substring(0, 4) + "年"
                                + mRecordMonthTime.substring(5, 7) + "月";
                        // Built from mRecordMonthTime, so it shows the year and month that were
                        // picked, not today's.
                        mTvShowTime.setText(reallyTime);

                    }
                }
                break;
                case BaseServices.DATA_FAILURE: {
                    // 接口异常操作
                    showTip("失败", Integer.valueOf(1000));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*
     *描述 网络请求返回数据 (获取月报数据)
     */
    private Handler handlerGetPartolPieChart4 = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // Handles previous/next month responses; it works like handlerGetPartolPieChart5
            // except for how the label is chosen.
            closeLoading();// 关闭遮罩
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.i("reportlog333", "--------5--------");
                }
                break;
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        mDatas1 = (PatrolsReportPieChartDetails) msg.obj;
                        mDatas2 = mDatas1.getPieTable();
                        mDatas3 = mDatas1.getPieDate();

                        int onTime = mDatas1.getPieDate().get(0).getCount();
                        int delay = mDatas1.getPieDate().get(1).getCount();
                        int lost = mDatas1.getPieDate().get(2).getCount();
                        int actual = mDatas1.getPieDate().get(3).getCount();

                        mPatrolsDotCount = onTime + delay + lost + actual;

                        //表格数据设置
                        setTableData();
                        //饼图数据设置
                        setPieChartData();

                        //先获取当前时间
                        Date currentTime = new Date(System.currentTimeMillis());
                        // Recomputes the shown month from today plus mCurrentMonthIndex, the same
                        // value used for the request.
                        String lastLastMonth = getMonthAgo(currentTime, mCurrentMonthIndex);
                        //显示时间
                        String reallyTime =   lastLastMonth.substring(0, 4) + "年"
                                + lastLastMonth.substring(5, 7) + "月";
                        mTvShowTime.setText(reallyTime);


                    }
                }
                break;
                case BaseServices.DATA_FAILURE: {
                    // 接口异常操作
                    showTip("失败", Integer.valueOf(1000));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 计算出对应日期n个月后的日期
     *
     * @param date
     * @param n 向后推算的月数,如果想向前算日期,则n为负数
     */
    public String getMonthAgo(Date date,int n) {
        // Adds n months to the given date with Calendar, so the year changes as needed; for
        // example, month 1 with n = -2 becomes month 11 of the previous year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add keeps the day within the target month, so day 31 moved back one month lands
        // on that month's last day; callers only use the year and month.
        c.add(Calendar.MONTH, n);
        return sdf.format(c.getTime());
    }

    /**
     * 计算出对应日期n天后的日期
     *
     * @param n
     *            指定的天数 负数按往前推算
     * @return "yyyy-MM-dd"
     */
    public static String getDistanceDay(int n) {
        // Returns today plus n days as yyyy-MM-dd. It is static and always counts from the current
        // time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int day = c.get(Calendar.DATE);
        // Sets the day of the month directly and relies on Calendar's default leniency to roll
        // over; on the 31st of a 31-day month, n = 1 gives day 32, which becomes the 1st of the
        // next month.
        c.set(Calendar.DATE, day + n);
        Date dd = null;
        try {
            // Formatting and parsing again yields the same yyyy-MM-dd string that is returned
            // below.
            dd = df.parse(df.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return df.format(dd);
    }

    /*
     *描述 网络请求返回数据 (获取日报数据)
     */
    private Handler handlerGetPartolPieChart = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // Handles the first day report from initView; unlike the other handlers it leaves the
            // date label unchanged, because initView already set it to today.
            closeLoading();// 关闭遮罩
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.i("reportlog333", "--------5--------");
                }
                break;
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        mDatas1 = (PatrolsReportPieChartDetails) msg.obj;
                        mDatas2 = mDatas1.getPieTable();
                        mDatas3 = mDatas1.getPieDate();

                        int onTime = mDatas1.getPieDate().get(0).getCount();
                        int delay = mDatas1.getPieDate().get(1).getCount();
                        int lost = mDatas1.getPieDate().get(2).getCount();
                        int actual = mDatas1.getPieDate().get(3).getCount();

                        mPatrolsDotCount = onTime + delay + lost + actual;

                        //表格数据设置
                        setTableData();
                        //饼图数据设置
                        setPieChartData();

                    }
                }
                break;
                case BaseServices.DATA_FAILURE: {
                    // 接口异常操作
                    showTip("失败", Integer.valueOf(1000));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*
     *描述 网络请求返回数据 (获取日报数据)
     */
    private Handler handlerGetPartolPieChart2 = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // Handles previous/next day responses and labels the result with the date derived from
            // mCurrentDayIndex.
            closeLoading();// 关闭遮罩
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.i("reportlog333", "--------5--------");
                }
                break;
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        mDatas1 = (PatrolsReportPieChartDetails) msg.obj;
                        mDatas2 = mDatas1.getPieTable();
                        mDatas3 = mDatas1.getPieDate();

                        int onTime = mDatas1.getPieDate().get(0).getCount();
                        int delay = mDatas1.getPieDate().get(1).getCount();
                        int lost = mDatas1.getPieDate().get(2).getCount();
                        int actual = mDatas1.getPieDate().get(3).getCount();

                        mPatrolsDotCount = onTime + delay + lost + actual;

                        //表格数据设置
                        setTableData();
                        //饼图数据设置
                        setPieChartData();

                        //显示当前索引对应的日期
                        String beforeDayTime = getDistanceDay(mCurrentDayIndex);
                        // getDistanceDay uses the same offset that built the request, so the label
                        // matches the requested day.
                        String reallyTime =   beforeDayTime.substring(0, 4) + "年"
                                + beforeDayTime.substring(5, 7) + "月"
                                + beforeDayTime.substring(8, 10) + "日";
                        mTvShowTime.setText(reallyTime);

                    }
                }
                break;
                case BaseServices.DATA_FAILURE: {
                    // 接口异常操作
                    showTip("失败", Integer.valueOf(1000));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*
     *描述 网络请求返回数据 (获取日报数据)
     */
    private Handler handlerGetPartolPieChart3 = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // Handles the response to a date picked in selectDate; it differs from
            // handlerGetPartolPieChart2 only in which request it answers.
            closeLoading();// 关闭遮罩
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE: {
                    Log.i("reportlog333", "--------5--------");
                }
                break;
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        mDatas1 = (PatrolsReportPieChartDetails) msg.obj;
                        mDatas2 = mDatas1.getPieTable();
                        mDatas3 = mDatas1.getPieDate();

                        int onTime = mDatas1.getPieDate().get(0).getCount();
                        int delay = mDatas1.getPieDate().get(1).getCount();
                        int lost = mDatas1.getPieDate().get(2).getCount();
                        int actual = mDatas1.getPieDate().get(3).getCount();

                        mPatrolsDotCount = onTime + delay + lost + actual;

                        //表格数据设置
                        setTableData();
                        //饼图数据设置
                        setPieChartData();
                        //显示当前索引对应的日期
                        String beforeDayTime = getDistanceDay(mCurrentDayIndex);
                        // mCurrentDayIndex was set from the picked date in selectDate, so this
                        // rebuilds the picked date as the label.
                        String reallyTime =   beforeDayTime.substring(0, 4) + "年"
                                + beforeDayTime.substring(5, 7) + "月"
                                + beforeDayTime.substring(8, 10) + "日";
                        mTvShowTime.setText(reallyTime);




                    }
                }
                break;
                case BaseServices.DATA_FAILURE: {
                    // 接口异常操作
                    showTip("失败", Integer.valueOf(1000));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
