/*
 * Displays one community's fee report for a day, a month or a longer period, as a list of rows
 * that each hold a pie chart and a small table. initView binds the views and creates
 * Report_Services, then initData reads the Intent extras, turns the date into a display label and
 * requests the report with the handler as callback, and initAdapter binds the outer list. On
 * DATA_SUCCESS the handler parses the JSON with Gson, getAdapterData appends FeeDetail rows to
 * feeDetailAdapterList, and the outer adapter is refreshed. Each bound row configures its chart
 * through setChart and setAllChartData and fills a nested ListView. The fields date, amount and
 * ifShowMore are set in initData and read later when rows are built.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.Arith;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.ChartUtil;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeeDetail;
import com.zenrotec.business.Entities.FeeDetailTable;
import com.zenrotec.business.Entities.ReportFeeCommunityDetail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：报表中心->收费情况详情（收费详情）
 */

@SuppressLint("SimpleDateFormat")
public class ReportFeeQueryDetail extends DefaultBaseActivity {
    private String tag = ReportFeeQueryDetail.class.getSimpleName();
    private ImageButton back;
    private List<ReportFeeCommunityDetail.ChargesBean> feeDetailList = new ArrayList<>();
    private ReportFeeCommunityDetail reportFeeCommunityDetail;
    /**
     * Parsing always uses format3, which reads the incoming yyyy-MM-dd extra; format renders the
     * day label and format2 the month label.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月");
    private SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
    private String communityName; //社区名
    private List<FeeDetail> feeDetailAdapterList = new ArrayList<>();
    private ListView chargeListView;
    private BaseListViewAdapter<FeeDetail> mAdapter;
    private List<FeeDetailTable> tableDataList = new ArrayList<>();
    private TextView title;
    /**
     * Comes from the Intent, not from the report response, and becomes the value of the
     * charge-total row.
     */
    private String amount;//收费总额
    /**
     * True for every type except "0", so the two arrears rows are added only for month and longer
     * reports.
     */
    private boolean ifShowMore;
    /**
     * After initData this holds the display label used as a row prefix, not the raw yyyy-MM-dd
     * string sent to the service.
     */
    private String date;
    /**
     * Slice colors used in order; with more slices than its 13 entries, setAllChartData wraps back
     * to the start.
     */
    public static final int[] COLORS = {
            Color.rgb(244, 161, 100), Color.rgb(87, 255, 191), Color.rgb(254, 224, 90), Color.rgb(240, 58, 63),
            Color.rgb(147, 111, 255), Color.rgb(255, 255, 191), Color.rgb(90, 159, 229),
            Color.rgb(100, 230, 95), Color.rgb(33, 255, 255), Color.rgb(249, 110, 176),
            Color.rgb(192, 168, 250), Color.rgb(166, 134, 54),
            Color.rgb(99, 106, 192)
    };
    private Report_Services services;

    @Override
    public void initView() {
        super.initView();
        // The layout must be inflated before the findViewById calls, and title must be bound
        // before initData, which sets its text.
        setContentView(R.layout.activity_report_fee_query_detail);
        title = (TextView) findViewById(R.id.header_title);
        back = (ImageButton) findViewById(R.id.header_back);
        chargeListView = (ListView) findViewById(R.id.lv_report_fee_detail);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        services = new Report_Services(this);
        // initAdapter runs after initData, and the handler relies on mAdapter having been assigned
        // by then when it calls notifyDataSetChanged.
        initData();
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<FeeDetail>(this, R.layout.item_report_fee_detail, feeDetailAdapterList) {
            @Override
            public void convert(BaseViewHolder holder, FeeDetail feeDetail) {
                holder.setText(R.id.tv_date, feeDetail.getDate());
                // The row kind is picked from the label text that getAdapterData puts in the date
                // field: the two amount rows get a yuan prefix and the rooms row gets a household
                // suffix.
                if (feeDetail.getDate().contains("收费总计")) {
                    holder.setText(R.id.tv_value, "¥" + feeDetail.getCount());
                } else if (feeDetail.getDate().contains("欠费总计")) {
                    holder.setText(R.id.tv_value, "¥" + feeDetail.getCount());
                } else {
                    holder.setText(R.id.tv_value, feeDetail.getCount() + "户");
                }
                holder.setText(R.id.tv_percent, feeDetail.getPercent());
                ListView listView = (ListView) holder.getView(R.id.lv_report_fee_detail);
                //饼图
                PieChart chart = (PieChart) holder.getView(R.id.spread_pie_chart);
                setChart(chart);
                setAllChartData(feeDetail, chart);

                //收费统计 隐藏不需要的控件
                if (feeDetail.getNames() == null || feeDetail.getNames().size() == 0) {
                    holder.getView(R.id.ll_table_header2).setVisibility(View.GONE);
                    holder.getView(R.id.tv_table_header1).setVisibility(View.GONE);
                    holder.getView(R.id.tv_table_header2).setVisibility(View.GONE);
                    holder.getView(R.id.tv_table_header3).setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.ll_table_header2).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_table_header1).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_table_header2).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_table_header3).setVisibility(View.VISIBLE);
                    // The header string must hold at least three comma-separated parts, such as
                    // "收费项目,金额,占比" built in getAdapterData; fewer parts would throw
                    // ArrayIndexOutOfBoundsException.
                    holder.setText(R.id.tv_table_header1, feeDetail.getTableHeader().split(",")[0]);
                    holder.setText(R.id.tv_table_header2, feeDetail.getTableHeader().split(",")[1]);
                    holder.setText(R.id.tv_table_header3, feeDetail.getTableHeader().split(",")[2]);
                    listView.setVisibility(View.VISIBLE);
                }
                // Declared final so the anonymous inner adapter can read it when summing the
                // percent total.
                final List<FeeDetailTable> rowTableList = new ArrayList<>();
                BaseListViewAdapter<FeeDetailTable> mAdapter = new BaseListViewAdapter<FeeDetailTable>(ReportFeeQueryDetail.this, R.layout.item_report_fee_deatil_table, rowTableList) {
                    @Override
                    public void convert(BaseViewHolder holder, FeeDetailTable feeDetailTable) {
                        holder.setText(R.id.tv_charge_title, feeDetailTable.getName());
                        holder.setText(R.id.tv_charge_amount, feeDetailTable.getValue());
                        double total = 0;

                        // The percent is this entry's value over the sum of all entries in
                        // this row's table list. For example, values "60" and "40" give a total of 100, so
                        // the first shows 60.0%. Every value must parse as a double.
                        for (FeeDetailTable f : rowTableList) {
                            total = total + Double.parseDouble(f.getValue());
                        }
                        if (total != 0) {
                            double itemCharge = Double.parseDouble(feeDetailTable.getValue());
                            double percent = Arith.mul((Arith.div(itemCharge, total)), 100);
                            holder.setText(R.id.tv_charge_percent, percent + "%");
                        }
                    }
                };
                listView.setAdapter(mAdapter);
                // rowTableList belongs to this row's inner adapter alone, and its percent total
                // reads only this row's table.
                rowTableList.clear();
                rowTableList.addAll(feeDetail.getTableList());
                mAdapter.notifyDataSetChanged();
            }
        };
        chargeListView.setAdapter(mAdapter);
    }

    private void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            String commID = intent.getStringExtra("COMMUNITY_ID");
            date = intent.getStringExtra("DATE");
            String oldDate = date;
            String type = intent.getStringExtra("TYPE");
            amount = intent.getStringExtra("AMOUNT");
            communityName = intent.getStringExtra("COMMUNITY_NAME");
            // The TYPE extra must be present, since equals is called on it directly.
            ifShowMore = type.equals("0") ? false : true;

            if (!TextUtils.isEmpty(communityName)) {
                title.setText(communityName);
            }

            try {
                switch (type) {
                    case "0"://日
                        // If parsing fails, the catch below only prints the stack trace and date
                        // keeps the raw string.
                        date = format.format(format3.parse(date));
                        break;
                    case "1"://月
                        date = format2.format(format3.parse(date));
                        break;
                    default:
                        // Keeps the text before the first hyphen, which is the year part of a
                        // yyyy-MM-dd value; a date with no hyphen makes indexOf return -1 and
                        // substring throw, which the ParseException catch does not handle.
                        date = date.substring(0, date.indexOf("-"));
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The request is sent only when the ID, label and type are all non-empty, and it
            // passes oldDate, the unformatted string, rather than the display label.
            if (!TextUtils.isEmpty(commID) && !TextUtils.isEmpty(date) && !TextUtils.isEmpty(type)) {
                showProgressDialog();
                services.getFeeReportDataCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), commID, oldDate, type, handler);
            }
        }
    }

    /**
     * Sets only the chart's fixed appearance; the convert method calls it on every bind, just
     * before setAllChartData supplies the entries.
     */
    public void setChart(PieChart income) {
        income.setFocusable(true);
        income.setFocusableInTouchMode(true);
        income.requestFocus();
        ///设置内容为百分数
        income.setUsePercentValues(true);

        income.getDescription().setEnabled(false);
        income.setExtraOffsets(5, 5, 5, 5);
        income.setDragDecelerationFrictionCoef(0.95f);

        //设置中间部分是否铲一个洞
        income.setDrawHoleEnabled(true);
        income.setHoleColor(Color.WHITE);

        //设置透明圆的透明度
        income.setTransparentCircleAlpha(110);

        //设置洞和透明圆的半径，以便两圈同心圆
        income.setHoleRadius(58f);
        // The transparent circle is a little larger than the hole, so it shows as a thin ring
        // around it.
        income.setTransparentCircleRadius(61f);

        //设置中心文字
        income.setDrawCenterText(true);
        income.setCenterTextSize(16); //设置中心文字的大小

        //设置圆形的开始角度
        income.setRotationAngle(0);
        //设置是否可以通过触摸旋转
        income.setRotationEnabled(true);
        //点击时是否高亮显示
        income.setHighlightPerTapEnabled(true);

        //动画
        income.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        income.setDrawEntryLabels(false);
        //设置外环需要绘制的情况
        income.setDrawSlicesUnderHole(false);
        income.setNoDataText("");
        //Legend 图例
        Legend l = income.getLegend();

        l.setEnabled(true);
        //设置图例位置：图表下方靠左
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        l.setYOffset(10f);
        l.setWordWrapEnabled(true);

        //扇区标签文字颜色和大小
        income.setEntryLabelColor(getResources().getColor(R.color.green_1));
        income.setEntryLabelTextSize(16f);

    }

    /**
     * Only the header back button is handled here, and it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * The no-argument constructor binds to the Looper of the thread that creates the activity
     * instance, so handleMessage runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed for every message, including ones that are not
            // DATA_SUCCESS, which leave the list unchanged.
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        reportFeeCommunityDetail = new Gson().fromJson(msg.obj.toString(), ReportFeeCommunityDetail
                                .class);
                        feeDetailList.clear();
                        if (reportFeeCommunityDetail.getCharges() != null) {
                            feeDetailList.addAll(reportFeeCommunityDetail.getCharges());
                        }
                        getAdapterData(reportFeeCommunityDetail, ifShowMore);
                        // Only the outer adapter is refreshed here; each row rebuilds its own
                        // nested adapter when it is bound.
                        mAdapter.notifyDataSetChanged();

                        Log.e(tag, "费用详情：" + msg.obj.toString());
                    }
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * 构造pieChart适配器的加载数据
     *
     * @param reportFeeCommunityDetail
     */
    private void getAdapterData(ReportFeeCommunityDetail reportFeeCommunityDetail, boolean ifShowMore) {
        //PieChart相关信息

        List<String> chargeNames = new ArrayList<>();
        List<String> chargeValues = new ArrayList<>();

        List<String> collectAndArrears1 = new ArrayList<>();//已收、欠费的名字
        List<String> collectAndArrears2 = new ArrayList<>();
        List<String> arrearsHouse1 = new ArrayList<>();
        List<String> arrearsHouse2 = new ArrayList<>();

        double arrearPercent = 0;//欠费占比
        double arrearHousePercent = 0;//欠费户数占比

        List<FeeDetailTable> chargeTable = new ArrayList<>();
        // Reassigns the field to the response's own list, replacing the list filled in the handler
        // just before; it is null when the response has no charges.
        feeDetailList = reportFeeCommunityDetail.getCharges();
        if (feeDetailList != null && feeDetailList.size() > 0) {
            for (ReportFeeCommunityDetail.ChargesBean bean : feeDetailList) {
                chargeNames.add(bean.getItemName());
                chargeValues.add(bean.getAmount());
                chargeTable.add(new FeeDetailTable(bean.getItemName(), bean.getAmount()));
            }
        }

        //加入收费统计数据
        feeDetailAdapterList.add(new FeeDetail(date + "收费总计：", amount, "", chargeNames, chargeValues, "收费统计", chargeTable, "收费项目,金额,占比"));

        //加入欠费统计数据
        if (ifShowMore) {
            collectAndArrears1.add("已收");
            collectAndArrears1.add("欠费");
            // The collected amount is the total minus arrears, computed in decimal. For example,
            // "1000" minus "250" gives the text "750".
            String tempCount = new BigDecimal(reportFeeCommunityDetail.getTotalAmount()).subtract(new BigDecimal(reportFeeCommunityDetail.getArrearageAmount())).toPlainString();
            collectAndArrears2.add(tempCount + "");
            collectAndArrears2.add(reportFeeCommunityDetail.getArrearageAmount());
            List<FeeDetailTable> table = new ArrayList<>();
            table.add(new FeeDetailTable("已收", tempCount + ""));
            table.add(new FeeDetailTable("欠费", reportFeeCommunityDetail.getArrearageAmount()));

            // A missing or zero total gives 0% arrears, which avoids dividing by zero.
            if (TextUtils.isEmpty(reportFeeCommunityDetail.getTotalAmount()) || (Double.parseDouble(reportFeeCommunityDetail.getTotalAmount()) == 0) || (Double.parseDouble(reportFeeCommunityDetail.getTotalAmount()) == 0)) {
                arrearPercent = 0;
            } else {
                double total = Double.parseDouble(reportFeeCommunityDetail.getTotalAmount());
                double arrear = Double.parseDouble(reportFeeCommunityDetail.getArrearageAmount());
                // Arrears over total, scaled to a percentage through Arith; for example, 250
                // arrears out of 1000 gives a 25 percent share.
                arrearPercent = Arith.mul((Arith.div(arrear, total)), 100);
            }
            feeDetailAdapterList.add(new FeeDetail(date + "欠费总计：", reportFeeCommunityDetail.getArrearageAmount(), "占比：" + arrearPercent + "%", collectAndArrears1, collectAndArrears2, "欠费统计", table, "收欠费用,金额,占比"));
        }

        //加入欠费户数统计数据
        if (ifShowMore) {
            arrearsHouse1.add("已缴费户数");
            arrearsHouse1.add("欠费户数：");
            // Paid households are total rooms minus arrears rooms, for example "120" and "30" give
            // "90"; both must parse as integers.
            arrearsHouse2.add((Integer.parseInt(reportFeeCommunityDetail.getTotalRooms()) - Integer.parseInt(reportFeeCommunityDetail.getArrearageRooms())) + "");
            arrearsHouse2.add(reportFeeCommunityDetail.getArrearageRooms());
            List<FeeDetailTable> table = new ArrayList<>();
            table.add(new FeeDetailTable("已缴费户数", (Integer.parseInt(reportFeeCommunityDetail.getTotalRooms()) - Integer.parseInt(reportFeeCommunityDetail.getArrearageRooms())) + ""));
            table.add(new FeeDetailTable("欠费户数", reportFeeCommunityDetail.getArrearageRooms()));

            // Only an empty string or the exact text "0" counts as zero rooms here.
            if (TextUtils.isEmpty(reportFeeCommunityDetail.getTotalRooms()) || "0".equals(reportFeeCommunityDetail.getTotalRooms())) {
                arrearHousePercent = 0.0;
            } else {
                double totalRooms = Double.parseDouble(reportFeeCommunityDetail.getTotalRooms());
                double arrearRooms = Double.parseDouble(reportFeeCommunityDetail.getArrearageRooms());
                arrearHousePercent = Arith.mul((Arith.div(arrearRooms, totalRooms)), 100);
            }

            // This row's date label contains neither total marker, so the outer adapter shows its
            // count with the household suffix.
            feeDetailAdapterList.add(new FeeDetail(date + "欠费户数:", reportFeeCommunityDetail.getArrearageRooms(), "占比" + arrearHousePercent + "%", arrearsHouse1, arrearsHouse2, "欠费户数统计", table, "缴欠户数,户数,占比"));
        }

    }

    private void setAllChartData(FeeDetail bean, PieChart income) {
        ArrayList<PieEntry> pieEntryList = new ArrayList<>();
        ArrayList<Integer> colorList = new ArrayList<Integer>();

        // Names and values are parallel lists read by the same index, and each value must parse as
        // a float; the original string is kept as the entry's data.
        for (int i = 0; i < bean.getNames().size(); i++) {
            float data = Float.parseFloat(bean.getValues().get(i));
            if (data >= 1 && data <= ChartUtil.FLOAT_EPSILON) {
                data = 1.0000002f;
            }
            pieEntryList.add(new PieEntry(data, bean.getNames().get(i), bean.getValues().get(i)));
        }
        int dataSize = bean.getNames().size();
        int colorLenth = COLORS.length;
        for (int i = 0; i < dataSize; i++) {
            //颜色不够时循环使用
            if (i < colorLenth) {
                colorList.add((COLORS[i]));
            } else if (i >= colorLenth) {
                // Wraps the index the same way as i % colorLenth; with 13 colors, slice 15 takes
                // COLORS[2].
                int mul = i / colorLenth;
                colorList.add(COLORS[i - (mul * colorLenth)]);
            }
        }

        // Chart height and padding depend on the slice count: under 5 uses 350dp with 30 offsets,
        // 5 to 14 uses 360dp, and 15 or more uses 400dp, the last two with 10 offsets.
        if (bean.getNames() != null && bean.getNames().size() > 0) {
            income.setCenterText(bean.getTitle());
            if (pieEntryList.size() >= 15) {
                income.setMinimumHeight(Utility.dip2px(this, 400));
                income.setExtraOffsets(10, 10, 10, 10);
            }
            if (pieEntryList.size() < 5) {
                income.setMinimumHeight(Utility.dip2px(this, 350));
                income.setExtraOffsets(30, 30, 30, 30);
            }
            if (pieEntryList.size() >= 5 && pieEntryList.size() < 10) {
                income.setMinimumHeight(Utility.dip2px(this, 360));
                income.setExtraOffsets(10, 10, 10, 10);
            }

            if (pieEntryList.size() >= 10 && pieEntryList.size() < 15) {
                income.setMinimumHeight(Utility.dip2px(this, 360));
                income.setExtraOffsets(10, 10, 10, 10);
            }
        } else {
            // Reached only when names is empty, since the loops above already call size() on a
            // non-null list.
            income.setCenterText("暂无相关数据");
        }


        Legend legend = income.getLegend();
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(5f);

        // An empty label is passed so the data set adds no name of its own to the legend, which
        // lists the slice names.
        PieDataSet pieDataSet = new PieDataSet(pieEntryList, "");

        pieDataSet.setSelectionShift(5f);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueLineColor(getResources().getColor(R.color.green_1));

        pieDataSet.setColors(colorList);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new MyValueFormatter());
        // The formatter applied last is the one the data keeps, so slice values show as
        // percentages.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(getResources().getColor(R.color.green_1));

        income.setData(pieData);
        //清除高亮
        income.highlightValues(null);
        //刷新数据
        income.invalidate();
    }

    /**
     * Formats a value with grouping and one decimal place and a trailing " $"; for example,
     * 1234.56 becomes "1,234.6 $".
     */
    public class MyValueFormatter implements IValueFormatter {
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
