/*
 * Configures a PieChart from the MPAndroidChart library and fills it from a list of status
 * entries. Each constructor stores the chart and list and immediately runs setPieChartData, which
 * applies display settings in setChart and then builds slices, colours and size in
 * setAllChartData. Callers set the centre text afterwards with setTotalCount. Items with a zero
 * Count get no slice, and the optional isFirst value only chooses the centre label.
 */
package com.zenrotec.Property.Activity.ReportCenter.enviroment;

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
import com.zenrotec.business.Entities.EnviromentReportHomeStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChartUtil {
    private Context mContext;
    /**
     * Stays -1 with the three-argument constructor; -1 or 0 labels the centre as total environment
     * tasks, and any other value as total abnormal tasks.
     */
    private int isFirst = -1;

    private PieChart mPieChart;
    private List<EnviromentReportHomeStatus> mDatas;
    /**
     * Four slice colours, reused in order when there are more items.
     */
    public static final int[] COLORS = {
            Color.rgb(104, 217, 170),
            Color.rgb(103, 150, 249),
            Color.rgb(240, 76, 124),
            Color.rgb(00, 191, 255),
    };

    /**
     * Draws immediately from the given list, which is kept by reference.
     */
    PieChartUtil(Context context, PieChart pieChartView, List<EnviromentReportHomeStatus> datas) {
        this.mContext = context;
        mPieChart = pieChartView;
        mDatas = datas;
        setPieChartData();
    }

    PieChartUtil(Context context, PieChart pieChartView, List<EnviromentReportHomeStatus> datas, int isFirst) {
        this.mContext = context;
        mPieChart = pieChartView;
        mDatas = datas;
        this.isFirst = isFirst;
        setPieChartData();
    }

    private void setPieChartData() {
        setChart(mPieChart);
        setAllChartData(mDatas, mPieChart);
    }

    public void setChart(PieChart piechartview) {
        piechartview.setFocusable(true);
        piechartview.setFocusableInTouchMode(true);
        piechartview.requestFocus();
        // Percent values make the chart show each slice as its share of the total rather than its
        // raw Count.
        piechartview.setUsePercentValues(true);//设置是否是显示百分比
        piechartview.getDescription().setEnabled(false);
        //设置PieChart图表内容距离四周边界的距离
        piechartview.setExtraOffsets(8, 8, 8, 8);
        piechartview.setDragDecelerationFrictionCoef(0.95f);
        //中间是否空心
        piechartview.setDrawHoleEnabled(true);
        piechartview.setHoleRadius(61f);      //半径
        //设置环形的颜色
        piechartview.setHoleColor(Color.WHITE);
        piechartview.setTransparentCircleAlpha(110);
        piechartview.setTransparentCircleRadius(61f);
        piechartview.setDrawCenterText(true);   //饼状图中间可以添加文字
        piechartview.setCenterTextSize(16);
        //设置饼转过的角度
        piechartview.setRotationAngle(0);
        piechartview.setRotationEnabled(true);
        piechartview.setHighlightPerTapEnabled(true);
        piechartview.setDragDecelerationFrictionCoef(0.95f);
        //饼的文字的绘制的关联
        piechartview.setDrawEntryLabels(true);
        piechartview.setEntryLabelColor(R.color.green_1);
        piechartview.setEntryLabelTextSize(10f);
        piechartview.setDrawSlicesUnderHole(false);
        // An empty no-data text leaves the chart area blank until data is set.
        piechartview.setNoDataText("");
        Legend legend = piechartview.getLegend();
        legend.setEnabled(true);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        //图例横向间距
        legend.setXEntrySpace(7f);
        //图例纵向间距
        legend.setYEntrySpace(0f);
        legend.setDrawInside(false);
        //设置距离饼图的距离
        legend.setYOffset(10f);
        legend.setWordWrapEnabled(true);
        // These last two calls set the label colour from the resource and the size 16, replacing
        // the values set earlier in this method.
        piechartview.setEntryLabelColor(mContext.getResources().getColor(R.color.green_1)); //颜色
        piechartview.setEntryLabelTextSize(16f);
    }

    private void setAllChartData(List<EnviromentReportHomeStatus> list, PieChart mChart) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();//颜色
        // Zero counts are skipped so that empty statuses draw no slice or label; every raw value
        // is still logged.
        for (int i = 0; i < list.size(); i++) {
            float value = list.get(i).Count;
            Log.e("uiouio", "名称：" + list.get(i).Name + "   数量：" + value);
            if (value != 0)
                entries.add(new PieEntry(value, list.get(i).Name));
        }
        // One colour per list item, wrapping by index mod 4: item 5 gets 5 - (5/4)*4 = 1, the
        // second colour.
        for (int i = 0; i < list.size(); i++) {
            //设置颜色
            if (i < COLORS.length) {
                colors.add(COLORS[i]);
            } else {
                colors.add(COLORS[i - (i / COLORS.length) * COLORS.length]);
            }
        }
        // Minimum height and padding follow the number of non-zero slices: under 5 gives 350dp
        // with padding 30, 5 to 14 gives 360dp with 10, and 15 or more gives 400dp with 10; an
        // empty list keeps the current size.
        if (list.size() > 0) {
            if (entries.size() >= 15) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 400));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (entries.size() < 5) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 350));
                mChart.setExtraOffsets(30, 30, 30, 30);
            }
            if (entries.size() >= 5 && entries.size() < 10) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 360));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (entries.size() >= 10 && entries.size() < 15) {
                mChart.setMinimumHeight(Utility.dip2px(mContext, 360));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
        }

        Legend l = mChart.getLegend();
        l.setXEntrySpace(3);
        l.setYEntrySpace(5);

        PieDataSet dataSet = new PieDataSet(entries, "");
        // 设置每一部分离开中心距离
        dataSet.setSelectionShift(5f);
        // 设置区块文字位置(数据样式)
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        //设置线的颜色
        dataSet.setValueLineColor(mContext.getResources().getColor(R.color.green_1));
        //设置饼颜色

        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        // The second setValueFormatter call replaces the first, so slice values are shown through
        // PercentFormatter.
        data.setValueFormatter(new MyValueFormatter());
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(mContext.getResources().getColor(R.color.green_1));//设置饼文字颜色
        mChart.setData(data);
        // Clears any highlighted slice before invalidate redraws with the new data.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Changes only the centre text: a count of zero or less shows the no-data message in green,
     * and other counts show the number above a task label in grey.
     */
    public void setTotalCount(int count) {
        if (count <= 0) {
            mPieChart.setCenterText("暂无相关数据");
            mPieChart.setCenterTextColor(Color.parseColor("#15B59E"));
            mPieChart.setCenterTextSize(14);
        } else {
            if (isFirst == -1 || isFirst == 0) {
                mPieChart.setCenterText(count + "\n环境任务总数");
                mPieChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mPieChart.setCenterTextSize(14);
            } else {
                mPieChart.setCenterText(count + "\n异常任务总数");
                mPieChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mPieChart.setCenterTextSize(14);
            }
        }

    }

    /**
     * Formats a value with grouping and one decimal, then a space and a dollar sign, so 1234.56
     * becomes 1,234.6 with that suffix.
     */
    public static class MyValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0"); // use one decimal
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $";
        }

    }

}
