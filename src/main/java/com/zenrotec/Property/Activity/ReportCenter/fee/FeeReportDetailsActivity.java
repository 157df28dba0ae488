/*
 * Shows one community's fees for a chosen day, month or year as a total plus a pie chart of the
 * charge items. Each request goes through Report_Services.getFeeReportDataCommunity with a
 * yyyy-MM-dd date and a mode string ("0" for day, "1" for month, "2" for year). The result arrives
 * at one of the Handler fields, which replaces the shared charge list, totals the amounts, updates
 * the period label and shows either the chart or the no-data layout. The period is kept as offsets
 * from today in the three index fields: the previous/next arrows step them, and the popup menu's
 * date pickers reset them from a picked date. The arrows' own text, which most handlers rewrite,
 * decides which offset an arrow tap steps.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.annotation.SuppressLint;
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
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ReportFeeCommunityDetail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Serves as the click listener for its header buttons and arrows, and as the dismiss listener of
 * its popup, so that the window dimming can be undone.
 */
public class FeeReportDetailsActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    /**
     * Sends every report request; it is created in initView with this activity as its context.
     */
    private Report_Services mServices;
    /**
     * Holds the period-mode popup, which is rebuilt each time it opens; openPopupWindow reads it
     * only to check whether it is already showing.
     */
    private PopupWindow mPopupWindow;
    private View mPopupWindowView;
    private ImageButton mIbtnBack, mIbtnSwitchMode;
    private TextView mTvTitle, mTvShowTime, mTvLast, mTvNext, mTv1;

    private LinearLayout mll_no_data;
    private PieChart mPieChart;
    /**
     * Shared yyyy-MM-dd pattern. It formats today for the first request in initView and for the
     * year comparison in selectYear.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Signed offsets from today for the period on screen: days, months and years. Negative values
     * are in the past, and 0 is the current period.
     */
    private int mCurrentDayIndex = 0, mCurrentMonthIndex = 0, mCurrentYearIndex = 0;
    /**
     * Last report received; each successful handler replaces it.
     */
    private ReportFeeCommunityDetail mDatas;
    /**
     * Charge items the chart is drawn from. Starts empty and is replaced, never appended to, by
     * each successful response.
     */
    private List<ReportFeeCommunityDetail.ChargesBean> mDatas2;
    /**
     * Float copy of the summed amounts. Its only use is the zero test that chooses between the
     * chart and the no-data layout.
     */
    private float mTotalFee;
    /**
     * Picked date strings in yyyy-MM-dd form from the three picker dialogs. Only the month one is
     * read back, by the fifth handler.
     */
    private String mRecordDayTime, mRecordMonthTime, mRecordYearTime;
    private String mTitleStr, mCommunityIdStr;

    /**
     * Binds the views, reads the community name and ID from the intent extras, and starts the
     * first request for today in day mode.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_report_fee_details_show);
        mTitleStr = getIntent().getStringExtra("CommunityName");
        mCommunityIdStr = getIntent().getStringExtra("CommunityID");
        // Starts as an empty list so the chart code has a list to read before any response
        // arrives.
        mDatas2 = new ArrayList<>();
        mServices = new Report_Services(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mTitleStr);
        mIbtnBack=(ImageButton)findViewById(R.id.header_back);
        mIbtnBack.setVisibility(View.VISIBLE);
        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);
        mTvShowTime = (TextView) findViewById(R.id.tv_fee_report_details_showTime);
        mTvLast = (TextView) findViewById(R.id.tv_fee_report_details_last_day);
        mTvNext = (TextView) findViewById(R.id.tv_fee_report_details_next_day);
        mTv1 = (TextView) findViewById(R.id.tv_fee_report_details_shoufei);
        mll_no_data = (LinearLayout) findViewById(R.id.ll_fee_report_details_3);
        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart3);
        // The dialog stays up until handlerGetFeeReportDataCommunity calls closeProgressDialog.
        showProgressDialog();
        String s= sdf.format(new Date(System.currentTimeMillis()));
        // Reorders the yyyy-MM-dd string into year, month and day with Chinese unit suffixes. The
        // slices 0–4, 5–7 and 8–10 rely on that fixed-width pattern.
        String s1= s.substring(0,4)+"年"+s.substring(5,7)+"月"+s.substring(8,10)+"日";
        mTvShowTime.setText(s1);
        // The first load goes to the first handler, which leaves the arrow labels as they already
        // are.
        mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, s, "0", handlerGetFeeReportDataCommunity);
    }

    /**
     * Registers this activity as the listener for both arrows and both header buttons, which
     * onClick then tells apart by view ID.
     */
    @Override
    public void initEvent() {
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIbtnBack.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }

    /**
     * Routes header and arrow taps. The text currently on an arrow ("day", "month" or "year" in
     * Chinese) decides which offset is stepped and which handler receives the reply.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_fee_report_details_last_day:
                showProgressDialog();
                // Trimmed label of the previous arrow. Labels that match none of the cases only
                // leave the progress dialog showing.
                String s = mTvLast.getText().toString().trim();

                switch (s) {
                    case "前一天":

                        // Stepped before the request, so the handler reads the new offset when it
                        // rebuilds the date label.
                        mCurrentDayIndex--;
                        mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, getDistanceDay(mCurrentDayIndex), "0", handlerGetFeeReportDataCommunity2);
                        break;
                    case "前一月":
                        mCurrentMonthIndex--;
                        // Month offsets are always applied to the current date, so stepping from
                        // offset -2 to -3 asks for three months before today.
                        Date date2 = new Date(System.currentTimeMillis());
                        String s3= getMonthAgo(date2, mCurrentMonthIndex);
                        // Month arrows reply to the fourth handler, which keeps the arrow labels
                        // and rebuilds the month label from mCurrentMonthIndex.
                        mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr,s3, "1", handlerGetFeeReportDataCommunity4);
                        break;

                    case "前一年":
                        mCurrentYearIndex--;
                        // Year mode sends a full date shifted by whole years, with mode "2".
                        mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, getDistanceYear(mCurrentYearIndex), "2", handlerGetFeeReportDataCommunity3);

                        break;

                    default:
                        break;
                }
                break;
            case R.id.tv_fee_report_details_next_day:
                showProgressDialog();
                // Same routing as the previous arrow, but each offset moves forward one unit.
                String s1 = mTvNext.getText().toString().trim();

                switch (s1) {
                    case "后一天":
                        mCurrentDayIndex++;
                        mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, getDistanceDay(mCurrentDayIndex), "0", handlerGetFeeReportDataCommunity2);
                        break;
                    case "后一月":
                        mCurrentMonthIndex++;
                        Date date2 = new Date(System.currentTimeMillis());
                        String s3= getMonthAgo(date2, mCurrentMonthIndex);
                        mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr,s3, "1", handlerGetFeeReportDataCommunity4);
                        break;

                    case "后一年":
                        mCurrentYearIndex++;
                        mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, getDistanceYear(mCurrentYearIndex), "2", handlerGetFeeReportDataCommunity3);


                        break;

                    default:
                        break;
                }
                break;
            case R.id.header_edit:
                // Opens the bottom menu for switching between day, month and year.
                openPopupWindow(v);
                break;
            default:
                break;
        }
    }

    //根据charge内条目数来选择饼图颜色数量
    public static final  int[] COLORS={Color.rgb(240,76,124),Color.rgb(0,191,255),
            Color.rgb(245,166,35),Color.rgb(200,214,64),Color.rgb(224,224,224),Color.rgb(250,114,66),
            Color.rgb(10,119,101),Color.rgb(31,183,159),Color.rgb(238,99,99),Color.rgb(139,115,85),
            Color.rgb(205,173,0),Color.rgb(205,0,0),Color.rgb(79,79,79),Color.rgb(108,123,139),
            Color.rgb(180,82,205),Color.rgb(244,161,100),Color.rgb(87,255,191),Color.rgb(254,224,90),
            Color.rgb(240,58,63),Color.rgb(147,111,255),Color.rgb(255,255,191),Color.rgb(90,159,229),
            Color.rgb(100,230,95),Color.rgb(33,255,255),Color.rgb(249,110,176),Color.rgb(192,168,250),
            Color.rgb(166,134,54),Color.rgb(99,106,192)};

    /**
     * Configures the chart before loading the data. setAllChartData later overrides the extra
     * offsets and legend spacing set here, so the two calls must keep this order.
     */
    private void setPieChartData() {
        setChart(mPieChart);
        setAllChartData(mDatas2,mPieChart);
    }

    /**
     * Builds the slices and colours from the charge list. Items whose amount parses to 0 get no
     * slice, while colours are chosen by position in the full list.
     */
    private void setAllChartData(List<ReportFeeCommunityDetail.ChargesBean> allChartDatas,PieChart pieChart) {
        ArrayList<PieEntry> entries=new ArrayList<>();
        ArrayList<Integer> colors =new ArrayList<>();
        for (int i = 0; i <allChartDatas.size() ; i++) {
            // Parses each amount again as a float for the slice value, separately from the decimal
            // total the handlers compute.
            float dataItem= Float.parseFloat(allChartDatas.get(i).getAmount());
            if(dataItem!=0){
                entries.add(new PieEntry(dataItem, allChartDatas.get(i).getItemName()));
            }
        }
        for (int i = 0; i < allChartDatas.size(); i++) {
            if(i<COLORS.length){
            colors.add(COLORS[i]);}
            else if(i>=COLORS.length){
                // Wraps indexes past the end of COLORS back to the start. With the table's 28
                // entries, i = 30 gives x = 1 and y = 2, so COLORS[2] is used.
                int x=i/COLORS.length;
                int y=i-COLORS.length*x;
                colors.add(COLORS[y]);
            }
        }
        // Chart size depends on the number of non-zero slices: under 5 gets 350dp and 30 offsets,
        // 5 to 14 get 360dp, and 15 or more get 400dp, each of those with 10 offsets.
        if(allChartDatas.size()>0){
            if (entries.size() >= 15) {
                pieChart.setMinimumHeight(Utility.dip2px(this, 400));
                pieChart.setExtraOffsets(10, 10, 10, 10);
            }
            if(entries.size() < 5){
                pieChart.setMinimumHeight(Utility.dip2px(this, 350));
                pieChart.setExtraOffsets(30, 30, 30, 30);
            }
            if(entries.size() >= 5&&entries.size() < 10){
                pieChart.setMinimumHeight(Utility.dip2px(this, 360));
                pieChart.setExtraOffsets(10, 10, 10, 10);
            }
            if(entries.size() >= 10&&entries.size() < 15){
                pieChart.setMinimumHeight(Utility.dip2px(this, 360));
                pieChart.setExtraOffsets(10, 10, 10, 10);
            }
        }
        Legend legend=pieChart.getLegend();
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(5f);
        // An empty label keeps the data set from adding a name of its own to the legend.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(5f);
        // Values and item names are drawn outside the slices, joined to them by lines in the same
        // colour.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(getResources().getColor(R.color.green_1));
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyValueFormatter());
        // Slice values are shown as percentages, which matches setUsePercentValues in setChart.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.green_1));
        pieChart.setData(data);
        // Clears any slice selected in the previous data before the chart is redrawn.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }


    /**
     * Applies the fixed chart style: a full pie without a centre hole, rotation and tap
     * highlighting, a one-second entry animation, and a wrapping legend below on the left.
     */
    private void setChart(PieChart pieChart) {
        pieChart.setFocusable(true);
        pieChart.setFocusableInTouchMode(true);
        pieChart.requestFocus();
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(8,8,8,8);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(61f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextSize(14);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        // Starts the entry animation on every reload, because setPieChartData calls this method
        // each time.
        pieChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawEntryLabels(true);
        // This receives a colour resource ID rather than a colour; the call further down with
        // getResources().getColor sets the label colour that stays in effect.
        pieChart.setEntryLabelColor(R.color.green_1);
        pieChart.setEntryLabelTextSize(10f);
        pieChart.setDrawSlicesUnderHole(false);
        // An empty no-data text keeps the chart blank when it has nothing to draw; the handlers
        // hide it and show the no-data layout instead.
        pieChart.setNoDataText("");

        Legend l = pieChart.getLegend();
        l.setEnabled(true);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        l.setYOffset(10);
        l.setWordWrapEnabled(true);
        pieChart.setEntryLabelColor(getResources().getColor(R.color.green_1));
        pieChart.setEntryLabelTextSize(16f);
    }


    /**
     * Receives the first load for today in day mode. It updates the total and the chart but leaves
     * the arrow labels and the date label that initView set.
     */
    Handler handlerGetFeeReportDataCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            // Any message other than DATA_SUCCESS, or a null payload, only closes the progress
            // dialog, so the previous figures stay on screen.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas=(ReportFeeCommunityDetail)(msg.obj);
                        // A missing charges list becomes an empty one, which gives a zero total
                        // and the no-data layout.
                        mDatas2=mDatas.getCharges() != null ? mDatas.getCharges() : new ArrayList<>();
                        // Each amount is summed as a decimal for the total. A non-numeric amount
                        // throws here.
                        BigDecimal total = BigDecimal.ZERO;
                        // Sums with BigDecimal so the total shown keeps the scale of the inputs.
                        // For example, "12.50" plus "7.5" shows as 20.00.
                        for (int i = 0; i < mDatas2.size(); i++) {
                            total = total.add(new BigDecimal(mDatas2.get(i).getAmount().trim()));
                        }
                        mTotalFee = total.floatValue();

                        Log.i("jkadshajksasd","实收费用==="+mTotalFee);
                        mTv1.setText(total.toPlainString());

                        // The choice rests on the sum, so a list of only zero amounts also shows
                        // the no-data layout.
                        if(mTotalFee==0){
                            mll_no_data.setVisibility(View.VISIBLE);
                            mPieChart.setVisibility(View.GONE);
                        }else {
                            mPieChart.setVisibility(View.VISIBLE);
                            mll_no_data.setVisibility(View.GONE);
                            setPieChartData();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives day-mode replies from both day arrows and from selectDate. It switches the arrows
     * to the day labels and rebuilds the date label from mCurrentDayIndex.
     */
    Handler handlerGetFeeReportDataCommunity2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas=(ReportFeeCommunityDetail)(msg.obj);
                        mDatas2=mDatas.getCharges() != null ? mDatas.getCharges() : new ArrayList<>();
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++)  {
                            total = total.add(new BigDecimal(mDatas2.get(i).getAmount().trim()));
                        }
                        mTotalFee = total.floatValue();
                     Log.i("jkadshajksasd","实收费用==="+mTotalFee);
                        mTv1.setText(total.toPlainString());
                        mTvLast.setText("前一天");
                        mTvNext.setText("后一天");
                        // The label comes from the offset rather than from the response, so the
                        // offset must already hold the requested day when this runs.
                        String showDay=getDistanceDay(mCurrentDayIndex);
                     String s= showDay.substring(0,4)+"年"+showDay.substring(5,7)+"月"+showDay.substring(8,10)+"日";
                        mTvShowTime.setText(s);
                        if(mTotalFee==0){
                            mll_no_data.setVisibility(View.VISIBLE);
                            mPieChart.setVisibility(View.GONE);
                        }else {
                            mPieChart.setVisibility(View.VISIBLE);
                            mll_no_data.setVisibility(View.GONE);
                            setPieChartData();
                        }

                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Receives year-mode replies from the year arrows and from selectYear. It sets the year labels
     * on the arrows and shows only the four-digit year of today shifted by mCurrentYearIndex.
     */
    Handler handlerGetFeeReportDataCommunity3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas=(ReportFeeCommunityDetail)(msg.obj);
                        mDatas2=mDatas.getCharges() != null ? mDatas.getCharges() : new ArrayList<>();
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++)  {
                            total = total.add(new BigDecimal(mDatas2.get(i).getAmount().trim()));
                        }
                        mTotalFee = total.floatValue();
                        Log.i("jkadshajksasd","实收费用==="+mTotalFee);
                        mTv1.setText(total.toPlainString());
                        mTvLast.setText("前一年");
                        mTvNext.setText("后一年");
                        String showYear=getDistanceYear(mCurrentYearIndex);
                        String s=showYear.substring(0,4)+"年";
                        mTvShowTime.setText(s);
                        if(mTotalFee==0){
                            mll_no_data.setVisibility(View.VISIBLE);
                            mPieChart.setVisibility(View.GONE);
                        }else {
                            mPieChart.setVisibility(View.VISIBLE);
                            mll_no_data.setVisibility(View.GONE);
                            setPieChartData();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Receives replies from the month arrows. It shows the year and month of today shifted by
     * mCurrentMonthIndex and relies on the arrows already carrying the month labels.
     */
    Handler handlerGetFeeReportDataCommunity4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas=(ReportFeeCommunityDetail)(msg.obj);
                        mDatas2=mDatas.getCharges() != null ? mDatas.getCharges() : new ArrayList<>();
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++)  {
                            total = total.add(new BigDecimal(mDatas2.get(i).getAmount().trim()));
                        }
                        mTotalFee = total.floatValue();
                        Log.i("jkadshajksasd","实收费用==="+mTotalFee);
                        mTv1.setText(total.toPlainString());
                        // getMonthAgo is called with the same current date and offset as the
                        // request, so both resolve to the same month unless the clock has crossed
                        // a month boundary in between.
                        Date date2 = new Date(System.currentTimeMillis());
                       String showMonth= getMonthAgo(date2, mCurrentMonthIndex);
                     String s= showMonth.substring(0,4)+"年"+showMonth.substring(5,7)+"月";
                        mTvShowTime.setText(s);
                        if(mTotalFee==0){
                            mll_no_data.setVisibility(View.VISIBLE);
                            mPieChart.setVisibility(View.GONE);
                        }else {
                            mPieChart.setVisibility(View.VISIBLE);
                            mll_no_data.setVisibility(View.GONE);
                             setPieChartData();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives the reply to a month picked in selectMonth. It sets the month labels on the arrows
     * and shows the picked year and month taken from mRecordMonthTime.
     */
    Handler handlerGetFeeReportDataCommunity5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas=(ReportFeeCommunityDetail)(msg.obj);
                        mDatas2=mDatas.getCharges() != null ? mDatas.getCharges() : new ArrayList<>();
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++)  {
                            total = total.add(new BigDecimal(mDatas2.get(i).getAmount().trim()));
                        }
                        mTotalFee = total.floatValue();
                        Log.i("jkadshajksasd","实收费用==="+mTotalFee);
                        mTv1.setText(total.toPlainString());
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        // mRecordMonthTime must already be set by selectMonth, since its
                        // substrings are read at fixed yyyy-MM-dd positions.
                        String showMonth=mRecordMonthTime;
                       String s= showMonth.substring(0,4)+"年"+showMonth.substring(5,7)+"月";
                        mTvShowTime.setText(s);
                        if(mTotalFee==0){
                            mll_no_data.setVisibility(View.VISIBLE);
                            mPieChart.setVisibility(View.GONE);
                        }else {
                            mPieChart.setVisibility(View.VISIBLE);
                            mll_no_data.setVisibility(View.GONE);
                            setPieChartData();

                        }

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Builds and shows a new popup only when none is showing, so a second tap on the header button
     * while the menu is open does nothing.
     */
    private void openPopupWindow(View v) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_item_patrols_report2, null);
            mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // With the popup neither focusable nor outside-touchable, it is closed through its own
            // options, each of which calls dismiss.
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            // The dismiss listener is this activity; its onDismiss undoes the 0.5 dimming applied
            // below.
            mPopupWindow.setOnDismissListener(this);
            setOnPopupViewClick(mPopupWindowView);
            setBackgroundAlpha(0.5f);
        }
    }

    /**
     * Wires the four menu rows. Each of the three period rows opens its picker dialog and then
     * dismisses the popup, and cancel only dismisses it.
     */
    private void setOnPopupViewClick(View v) {
        LinearLayout mll_day = (LinearLayout) v.findViewById(R.id.ll_polling_report_day);
        LinearLayout mll_month = (LinearLayout) v.findViewById(R.id.ll_polling_report_month);
        LinearLayout mll_year = (LinearLayout) v.findViewById(R.id.ll_polling_report_year);
        LinearLayout mll_cancel = (LinearLayout) v.findViewById(R.id.ll_polling_report_cancel);
        mll_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
                mPopupWindow.dismiss();
            }
        });

        mll_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth();
                mPopupWindow.dismiss();
            }
        });

        mll_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYear();
                mPopupWindow.dismiss();
            }
        });

        mll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Lets the user pick a day. It sets mCurrentDayIndex to the picked day's distance from today,
     * so the arrows step from there, then requests that day in mode "0".
     */
    public void selectDate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);

        //设置对话框标题
        builder.setTitle("选择日期");

        //添加按钮
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onClick(DialogInterface dialog, int which) {
                try{
                    showProgressDialog();
                    StringBuilder sb = new StringBuilder();
                    // DatePicker months are zero-based, hence the +1. The pattern gives the
                    // yyyy-MM-dd form the service is sent.
                    sb.append(String.format("%d-%02d-%02d",
                            datePicker.getYear(),
                            datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()));
                    mRecordDayTime=String.valueOf(sb);
                    String s= String.valueOf(sb);
                    String a=s.replace("-","");
                    SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd");
                    String s2= formatter.format(new Date(System.currentTimeMillis()));
                    // Both the picked day and today are parsed from day-only strings, so both fall
                    // at midnight and their difference is a whole number of days.
                    java.util.Date date1=formatter.parse(a);
                    java.util.Date date2= formatter.parse(s2);
                    GregorianCalendar cd1 = new GregorianCalendar();
                    GregorianCalendar cd2= new GregorianCalendar();
                    cd1.setTime(date1);
                     cd2.setTime(date2);
                    // The millisecond gap divided by 86,400,000 and cast to int gives the offset.
                    // Picking five days before today gives -5, and today gives 0.
                    mCurrentDayIndex=(int)((cd1.getTimeInMillis()-cd2.getTimeInMillis())/(1000*3600*24));//通过两个日期相减获取相差天数
                    mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mRecordDayTime, "0", handlerGetFeeReportDataCommunity2);
                    dialog.cancel();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        // 添加按钮
        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //创建对话框
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Lets the user pick a month. The day picked is sent with the date but plays no part in the
     * offset, which counts whole calendar months from today.
     */
    public void selectMonth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);

        //设置对话框标题
        builder.setTitle("选择日期");

        //添加按钮
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                String s1= String.valueOf(sb);
                String s=String.valueOf(sb);
                mRecordMonthTime=String.valueOf(sb);
                SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
                String s2= formatter.format(new Date(System.currentTimeMillis()));
                String y1= formatter.format(new Date(System.currentTimeMillis()));
                int s3= Integer.parseInt(s.substring(0,4));
                int s4= Integer.parseInt(y1.substring(0,4));
                int s5= Integer.parseInt(s1.substring(5,7));
                int s6= Integer.parseInt(s2.substring(5,7));
                // Month offset = year difference × 12 + month difference. For example, month 1 of
                // last year, picked while in month 3, gives -12 + 1 - 3 = -14.
                mCurrentMonthIndex=(s3-s4)*12+s5-s6;
                // Replies go to the fifth handler, the only one that reads mRecordMonthTime.
                mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mRecordMonthTime, "1", handlerGetFeeReportDataCommunity5);
                dialog.cancel();

            }
        });

        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //创建对话框
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Lets the user pick a year. mCurrentYearIndex becomes the picked year minus the current year,
     * and the full picked date is sent in mode "2".
     */
    public void selectYear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);

        //设置对话框标题
        builder.setTitle("选择日期");

        //添加按钮
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                mRecordYearTime=String.valueOf(sb);
                String s1= String.valueOf(sb);
                String s2= sdf.format(new Date(System.currentTimeMillis()));
                String y1=s1.substring(0,4);
                String y2=s2.substring(0,4);
                int y3=Integer.parseInt(y1);
                int y4=Integer.parseInt(y2);
                // For a picked year two before the current one, the offset is -2. The third
                // handler later rebuilds the same year from it.
                mCurrentYearIndex=y3-y4;
                mServices.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mRecordYearTime, "2", handlerGetFeeReportDataCommunity3);
                dialog.cancel();
            }
        });
        // 添加按钮
        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //创建对话框
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Formats a value with thousands grouping and one decimal place, followed by " $". For
     * example, 1234.56 becomes "1,234.6 $".
     */
    public class MyValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;

        MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0"); // use one decimal
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $";
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it while the popup is open, and 1.0
     * restores it.
     */
    public void setBackgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    /**
     * Runs on every popup dismissal, whichever option closed it, so the window is never left
     * dimmed.
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }
    /**
     * Shifts the given date by curMonth months using Calendar.add. Month lengths are clamped, so
     * adding -1 month to the 31st gives the last day of the previous month.
     */
    public String getMonthAgo(Date date, int curMonth) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);

        calendar.add(java.util.Calendar.MONTH, curMonth);

        return formatter.format(calendar.getTime());
    }
    /**
     * Returns today shifted by distanceDay days, as yyyy-MM-dd. The default lenient Calendar rolls
     * day values outside the month into the next or previous month, so day 1 plus -1 gives the
     * last day of the previous month.
     */
    public static String getDistanceDay(int distanceDay) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            // Formatting and then parsing drops the time of day, and formatting again gives the
            // same day string.
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    /**
     * Returns today shifted by distanceDay whole years, keeping the month and day, as yyyy-MM-dd.
     * On 29 February, a lenient Calendar moves a non-leap target year to 1 March.
     */
    public static String getDistanceYear(int distanceDay) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        date.set(Calendar.YEAR, date.get(Calendar.YEAR) + distanceDay);
        Date endDate = null;
        try {
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

}
