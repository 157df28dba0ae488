/*
 * Configures a donut chart and fills it with one slice for each named count from the polling
 * report. Building a PieChartUtil does all the work. The constructor stores the context, chart and
 * rows, then setChart applies styling, legend and label settings. Next, setAllChartData builds the
 * entries, colors and sizing, hands the data set to the chart and redraws it. The caller sets the
 * hole's center text afterwards through setTotalCount, which reads the same stored chart.
 */
package com.zenrotec.Property.Activity.ReportCenter.newpolling;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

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
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChartUtil {
    /*
    * 周期报表：饼状图
    * */

    private Context mContext;
    private PieChart mPieChart;

    private List<PollingReportPieChartDetails> mDatas;

    /**
     * Four-color palette. The row at position i takes COLORS[i mod 4], so colors repeat from the
     * fifth row on.
     */
    public static final int[] COLORS = {Color.rgb(240, 76, 124), Color.rgb(0, 191, 255), Color.rgb(245, 166, 35),Color.rgb(200, 214, 64)};

    /**
     * The list is kept by reference, not copied. The chart is fully styled and filled before the
     * constructor returns.
     */
    public PieChartUtil(Context context, PieChart pc, List<PollingReportPieChartDetails> data) {
        mContext = context;
        mPieChart = pc;
        mDatas = data;
        setPieChartData();
    }

    /**
     * Styling must run first, because setAllChartData later overrides the extra offsets and legend
     * spacing that setChart sets.
     */
    private void setPieChartData() {
        setChart(mPieChart);
        setAllChartData(mDatas, mPieChart);
    }

    public void setChart(PieChart mChart) {
        mChart.setFocusable(true);
        mChart.setFocusableInTouchMode(true);
        mChart.requestFocus();
        // Percent mode makes the chart pass each slice's share of the total to the value formatter
        // instead of its raw count.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(8.f, 8.f, 8.f, 8.f);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);   //空心、实心
        mChart.setHoleRadius(61f);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleAlpha(110);

        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setCenterTextSize(16f);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawEntryLabels(true);
        mChart.setEntryLabelColor(R.color.green_1);
        mChart.setEntryLabelTextSize(10f);

        // Slices stay out of the hole area, leaving room for the center text written by
        // setTotalCount.
        mChart.setDrawSlicesUnderHole(false);
        //设置，若没有数据显示内容
        mChart.setNoDataText("");
        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        l.setYOffset(10f);
        l.setWordWrapEnabled(true);
        // These calls come after the earlier label color and size, so entry labels end up in the
        // resolved green at size 16.
        mChart.setEntryLabelColor(mContext.getResources().getColor(R.color.green_1));
        mChart.setEntryLabelTextSize(16f);
    }

    /**
     * Turns each row with a non-zero count into a slice labelled with its Name. It then assigns
     * colors and a minimum height, and the new data replaces whatever the chart showed before.
     */
    private void setAllChartData(List<PollingReportPieChartDetails> mDatas, PieChart mChart) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            // Count is read through intValue, so a null Count throws here.
            float y = mDatas.get(i).Count.intValue();
            Log.e("uiouio", "名称：" + mDatas.get(i).Name + "   数量：" + y);
            // Zero-count rows are left out, so no empty slice or label is drawn.
            if (y != 0) {
                entries.add(new PieEntry(y, mDatas.get(i).Name));
            }
        }
        // cycle through the palette
        for (int i = 0; i < mDatas.size(); i++) {
            // Colors are assigned per input row, including the zero-count rows skipped above. Past
            // the palette, i - (i / 4) * 4 is i mod 4: for example, i = 6 gives z = 1, v = 4 and
            // COLORS[2].
            if (i < COLORS.length)
                colors.add(COLORS[i]);
            else {
                int z = i / COLORS.length;
                int v = z * COLORS.length;
                colors.add(COLORS[i - v]);
            }
        }

        // Height and padding are chosen by slice count only when rows exist. Under 5 slices gives
        // 350 dp with padding 30. From 5 to 14 gives 360 dp, and 15 or more gives 400 dp, both
        // with padding 10. Rows that are all zero give 0 slices and so fall into the 350 dp case.
        if (mDatas.size() > 0) {
            if (entries.size() >= 15) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 400));
                mChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }

            if (entries.size() < 5) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 350));
                mChart.setExtraOffsets(30.f, 30.f, 30.f, 30.f);
            }

            if (entries.size() >= 5 && entries.size() < 10) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 360));
                mChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }

            if (entries.size() >= 10 && entries.size() < 15) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 360));
                mChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);
            }

        }

        // Replaces the legend spacing set in setChart.
        Legend l = mChart.getLegend();
        l.setXEntrySpace(3f);
        l.setYEntrySpace(5f);
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(5f);
        // Percent values and names are drawn outside their slices, joined to them by value lines
        // in the same green.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(mContext.getResources().getColor(R.color.green_1));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyValueFormatter());
        // With counts 3 and 1, the slices read 75.0 % and 25.0 %.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(mContext.getResources().getColor(R.color.green_1));
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);
        // Forces a redraw so the new data and sizes appear at once.
        mChart.invalidate();
    }

    /**
     * Writes the total into the hole's center, for example 8 on one line and the label on the
     * next. A zero or negative total shows the no-data message in a different color instead.
     */
    public void setTotalCount(int total_count) {
        if (total_count <= 0) {
            mPieChart.setCenterText("暂无相关数据");
            mPieChart.setCenterTextColor(Color.parseColor("#15B59E"));
            mPieChart.setCenterTextSize(14);
        } else {
            mPieChart.setCenterText(total_count + "\n巡检任务总数");
            mPieChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
            mPieChart.setCenterTextSize(14);
        }

    }

    public static class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            // The pattern groups thousands and keeps one decimal, so 1234.5 becomes 1,234.5
            // followed by the dollar sign.
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $";
        }
    }

}
