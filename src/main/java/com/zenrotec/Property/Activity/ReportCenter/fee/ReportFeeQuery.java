/*
 * Shows a fee report per community for a chosen day, month or year, and opens a per-community
 * detail screen when a row is tapped. initView builds the list adapter and the comma-joined month
 * and year choices, and then initType sends the default daily query for today. Each query goes
 * through Report_Services with the user's phone, label and Pid. The reply comes back to the
 * handler, which parses the JSON into reportFeeCompany and refills feeList. The adapter reads
 * reportFeeCompany's reporting type to lay out every row, while currentDate and currentType keep
 * the last query for the detail screen.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.ReportFee;
import com.zenrotec.business.Entities.ReportFeeCompany;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class ReportFeeQuery extends DefaultBaseActivity {

    private Spinner reportDate, reportType;
    private ListView lvReport;

    // Gives yyyy-MM-dd text for today in the date label and in the default daily query; setDate
    // builds the same shape by hand.
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    // Backing list shared with the adapter; it is replaced only in the handler and is indexed by
    // row position in the item click listener.
    private List<ReportFee> feeList = new ArrayList<>();
    private TextView tvDate;
    private BaseListViewAdapter<ReportFee> adapter;
    private TextView tv_title, tv_data_null;
    private ImageButton headerBack;
    private String tag = ReportFeeQuery.class.getSimpleName();
    private Report_Services services;
    private ArrayAdapter<String> mAdapterDate, mAdapterType;
    // Comma-joined year choices, newest first, built once by getYesrList.
    private String yearArr;
    // Comma-joined "year-month" choices, newest first, built once by getMonthList.
    private String monthArr;
    // Latest parsed response; convert reads its reporting type for every row, and rows exist only
    // after the handler has set it, since feeList starts empty.
    private ReportFeeCompany reportFeeCompany;
    // Date and type of the last request, passed on when a row is tapped; type is "0" for day, "1"
    // for month and "2" for year, matching the positions handled in getDate.
    private String currentDate = "", currentType = "";

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_report_fee_query);
        reportDate = (Spinner) findViewById(R.id.spinner_report_date);
        reportType = (Spinner) findViewById(R.id.spinner_report_type);
        lvReport = (ListView) findViewById(R.id.listview_report_community);
        tv_title = (TextView) findViewById(R.id.header_title);
        tv_title.setText("费用报表");
        headerBack = (ImageButton) findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);
        tvDate = (TextView) findViewById(R.id.tv_report_fee_day_date);
        tv_data_null = (TextView) findViewById(R.id.report_fee_null);
        // Starts at today, the same date the default daily query in initType sends.
        tvDate.setText(format.format(Calendar.getInstance().getTime()));

        services = new Report_Services(this);

        showProgressDialog();

        // Each row follows the reporting type of the latest response: 0 hides the arrears blocks
        // and shows only the day's charge, 1 shows month titles with arrears amount, arrears
        // households and two percentage bars, and any other value does the same with year titles.
        adapter = new BaseListViewAdapter<ReportFee>(this, R.layout.item_month_report_fee_query, feeList) {
            @Override
            public void convert(BaseViewHolder holder, ReportFee reportFee) {
                holder.setText(R.id.tv_fee_report_community_name, reportFee.getCommunityName());
                // Two fixed decimals for the daily charge, so 12.5 becomes "12.50"; the month and
                // year branches print the parsed double as it is.
                DecimalFormat df = new DecimalFormat("#0.00");
                double total;
                Log.i("tester000",String.valueOf(reportFeeCompany.getReportingType()));
                if (reportFeeCompany.getReportingType() == 0) {
                    holder.getView(R.id.ll_item_report_fee_query_arrearage_value).setVisibility(View.GONE);
                    holder.getView(R.id.ll_item_report_fee_query_arrearage_house).setVisibility(View.GONE);
                    holder.setText(R.id.tv_report_fee_month_tilte, "本日收费:");
                    total = Double.parseDouble(reportFee.getChargeAmount());
                    holder.setText(R.id.tv_report_fee_month_value, df.format(total));
                } else if (reportFeeCompany.getReportingType() == 1) {
                    holder.getView(R.id.ll_item_report_fee_query_arrearage_value).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_item_report_fee_query_arrearage_house).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_report_fee_month_tilte, "本月收费:");
                    total = Double.parseDouble(reportFee.getChargeAmount());
                    holder.setText(R.id.tv_report_fee_month_value, total + "");

                    holder.setText(R.id.tv_report_fee_month_arrearage_title, "本月欠费:");
                    holder.setText(R.id.tv_report_fee_month_arrearage_value, reportFee.getArrearageAmount());

                    holder.setText(R.id.tv_report_fee_month_arrearage_house_title, "本月欠费户数:");
                    holder.setText(R.id.tv_report_fee_month_arrearage_house_value, reportFee.getArrearageRooms());

                    ProgressBar progressBarHouse = (ProgressBar) holder.getView(R.id.pb_report_fee_arrearage_house);
                    double houses = Double.parseDouble(reportFee.getArrearageRooms());// 欠费户数
                    // Share of households in arrears, rounded to a whole percent: 3 of 40 rooms
                    // gives 3 / 40 * 100 = 7.5, rounded to 8, shown as "8%". An empty or "0" total
                    // skips the division and shows 0%.
                    if (!TextUtils.isEmpty(reportFee.getTotalRooms()) && !reportFee.getTotalRooms().equals("0")) {
                        double total_house = Double.parseDouble(reportFee.getTotalRooms());// 总户数
                        int h = (int) Math.round(houses / total_house * 100);
                        progressBarHouse.setProgress(h);
                        holder.setText(R.id.tv_report_fee_arrearage_house_percent, h + "%");
                    } else {
                        progressBarHouse.setProgress(0);
                        holder.setText(R.id.tv_report_fee_arrearage_house_percent, "0%");
                    }

                    ProgressBar progressBarAmount = (ProgressBar) holder.getView(R.id.pb_report_fee_arrearage_value);

                    // 总欠费
                    double arrearageAmount = Double.parseDouble(reportFee.getArrearageAmount());
                    // Same rounding for the amount in arrears against the total amount; a total
                    // that is empty or written as "0", "0.0" or "0.00" shows 0% instead of
                    // dividing.
                    if (!TextUtils.isEmpty(reportFee.getTotalAmount()) && !reportFee.getTotalAmount().equals("0.0")
                            && !reportFee.getTotalAmount().equals("0") && !reportFee.getTotalAmount().equals("0.00")) {
                        double total_amount = Double.parseDouble(reportFee.getTotalAmount());// 总费用
                        int totalArrearage = (int) Math.round(arrearageAmount / total_amount * 100);
                        progressBarAmount.setProgress(totalArrearage);
                        holder.setText(R.id.tv_report_fee_arrearage_value_percent, totalArrearage + "%");
                    } else {
                        progressBarAmount.setProgress(0);
                        holder.setText(R.id.tv_report_fee_arrearage_value_percent, "0%");
                    }

                } else {
                    //年报表
                    holder.getView(R.id.ll_item_report_fee_query_arrearage_value).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_item_report_fee_query_arrearage_house).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_report_fee_month_tilte, "本年收费:");
                    total = Double.parseDouble(reportFee.getChargeAmount());
                    holder.setText(R.id.tv_report_fee_month_value, total + "");

                    holder.setText(R.id.tv_report_fee_month_arrearage_title, "本年欠费:");
                    holder.setText(R.id.tv_report_fee_month_arrearage_value, reportFee.getArrearageAmount());

                    holder.setText(R.id.tv_report_fee_month_arrearage_house_title, "本年欠费户数:");
                    holder.setText(R.id.tv_report_fee_month_arrearage_house_value, reportFee.getArrearageRooms());

                    // Same household and amount percentages as the monthly branch, computed from
                    // the yearly figures.
                    ProgressBar progressBarHouse = (ProgressBar) holder.getView(R.id.pb_report_fee_arrearage_house);
                    double houses = Double.parseDouble(reportFee.getArrearageRooms());// 欠费户数
                    if (!TextUtils.isEmpty(reportFee.getTotalRooms()) && !reportFee.getTotalRooms().equals("0")) {
                        double total_house = Double.parseDouble(reportFee.getTotalRooms());// 总户数
                        int h = (int) Math.round(houses / total_house * 100);
                        progressBarHouse.setProgress(h);
                        holder.setText(R.id.tv_report_fee_arrearage_house_percent, h + "%");
                    } else {
                        progressBarHouse.setProgress(0);
                        holder.setText(R.id.tv_report_fee_arrearage_house_percent, "0%");
                    }

                    ProgressBar progressBarAmount = (ProgressBar) holder.getView(R.id.pb_report_fee_arrearage_value);

                    // 总欠费
                    double arrearageAmount = Double.parseDouble(reportFee.getArrearageAmount());
                    if (!TextUtils.isEmpty(reportFee.getTotalAmount()) && !reportFee.getTotalAmount().equals("0.00")
                            && !reportFee.getTotalAmount().equals("0.0") && !reportFee.getTotalAmount().equals("0")) {
                        double total_amount = Double.parseDouble(reportFee.getTotalAmount());// 总费用
                        int totalArrearage = (int) Math.round(arrearageAmount / total_amount * 100);
                        progressBarAmount.setProgress(totalArrearage);
                        holder.setText(R.id.tv_report_fee_arrearage_value_percent, totalArrearage + "%");
                    } else {
                        progressBarAmount.setProgress(0);
                        holder.setText(R.id.tv_report_fee_arrearage_value_percent, "0%");
                    }

                }
            }
        };
        lvReport.setAdapter(adapter);
        // Sends the tapped community with currentDate and currentType, so the detail screen gets
        // the date and type last recorded by the date and type controls.
        lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> extra = new HashMap<String, String>();
                // Position indexes feeList directly because the adapter is built on that same
                // list.
                extra.put("COMMUNITY_ID", feeList.get(position).getCommunityId());
                extra.put("COMMUNITY_NAME", feeList.get(position).getCommunityName());
                extra.put("DATE", currentDate);
                extra.put("TYPE", currentType);
                extra.put("AMOUNT", feeList.get(position).getChargeAmount());
                try {
                    gotoActivity(ReportFeeQueryDetail.class.getName(), extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both choice lists must exist before initType, because choosing month or year passes
        // monthArr or yearArr to initDate, which splits them on commas.
        getMonthList();
        getYesrList();
        initType();
    }

    // 获取指定查询日期的费用报表
    private void getData(String date, String type) {
        // Shows the progress dialog for each request; the handler closes it for every reply,
        // whatever its code.
        showProgressDialog();
        services.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid,
                date, type, handler);
    }

    // 费用报表
    Handler handler = new Handler() {
        // Only DATA_SUCCESS changes the screen. A reply with communities replaces feeList and
        // redraws; one with none hides the list and shows the empty label but leaves feeList as it
        // was; a null payload only shows a toast.
        public void handleMessage(android.os.Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        // Assigned before feeList is refilled and the adapter notified, because
                        // convert reads its reporting type for every row.
                        reportFeeCompany = gson.fromJson(msg.obj.toString(), ReportFeeCompany.class);
                        if (reportFeeCompany != null && reportFeeCompany.getCommunities() != null
                                && reportFeeCompany.getCommunities().size() > 0) {
                            lvReport.setVisibility(View.VISIBLE);
                            tv_data_null.setVisibility(View.GONE);
                            feeList.clear();
                            feeList.addAll(reportFeeCompany.getCommunities());
                            adapter.notifyDataSetChanged();
                        } else {
                            tv_data_null.setVisibility(View.VISIBLE);
                            lvReport.setVisibility(View.GONE);
                        }
                    } else {
                        showTip("暂时没有数据", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void initEvent() {
        super.initEvent();
        headerBack.setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_report_fee_day_date:
                setDate();
                break;
            default:
                break;
        }
    }

    public void setDate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);
        builder.setTitle("设置日期信息");
        // The button added as negative is the one labelled to confirm and runs the query; the
        // positive one is labelled to cancel and only dismisses.
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months count from 0, hence the +1; %02d pads month and day to the
                // same shape as format, so month index 2 and day 5 end in "-03-05".
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker
                        .getDayOfMonth()));
                tvDate.setText(sb);
                // Picking a date always means a daily query, so type "0" is recorded together with
                // the new date before the request goes out.
                currentType = "0";
                currentDate = tvDate.getText().toString();
                getData(tvDate.getText().toString(), "0");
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

    // Loads the day, month and year choices, selects the first and sends today's daily query
    // straight away; later selections switch between the date label and the date spinner and then
    // hand off to getDate.
    void initType() {
        mAdapterType = new ArrayAdapter<>(this, R.layout.dropdown_check_item, getResources().getStringArray(
                R.array.report_fee_type));
        mAdapterType.setDropDownViewResource(R.layout.dropdown_item);
        reportType.setAdapter(mAdapterType);
        reportType.setSelection(0);
        getData(format.format(Calendar.getInstance().getTime()), "0");// 默认按日查询
        reportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    tvDate.setVisibility(View.VISIBLE);
                    reportDate.setVisibility(View.GONE);
                    // Daily mode records the label's date here; monthly and yearly modes set
                    // currentDate only once an entry is chosen in the spinner built by initDate.
                    if (tvDate.getText() != null) {
                        currentType = "0";
                        currentDate = tvDate.getText().toString();
                    }
                } else {
                    tvDate.setVisibility(View.GONE);
                    reportDate.setVisibility(View.VISIBLE);
                }
                getDate(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Rebuilds the date spinner from a comma-joined list each time month or year mode is picked,
    // and sets currentType right away while currentDate changes only when an entry is selected.
    void initDate(final String data, final String type) {
        currentType = type;
        final String[] arr = data.split(",");
        mAdapterDate = new ArrayAdapter<>(this, R.layout.dropdown_check_item, arr);
        mAdapterDate.setDropDownViewResource(R.layout.dropdown_item);
        reportDate.setAdapter(mAdapterDate);
        reportDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The request date is padded to three parts: month entry "Y-3" becomes "Y-3-12",
                // year entry "Y" becomes "Y-12-12"; any other type sends no request.
                if (type.equals("1")) {
                    currentDate = arr[position] + "-12";
                    getData(currentDate, type);
                } else if (type.equals("2")) {
                    currentDate = arr[position] + "-12" + "-12";
                    getData(currentDate, type);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Maps the type spinner position to an action: 0 queries the label's date directly, while 1
    // and 2 only rebuild the date spinner, whose own selection sends the request.
    void getDate(int type) {
        switch (type) {
            case 0:
                getData(tvDate.getText().toString(), "0");
                break;
            case 1:
                initDate(monthArr, "1");
                break;
            case 2:
                initDate(yearArr, "2");
                break;

            default:
                break;
        }
    }

    // Builds years newest first down to 2015: length is the current year Y minus 2014, so a length
    // of 3 yields "Y,Y-1,Y-2". It appends to whatever yearArr already holds, so it runs once, from
    // initView; when length is 0 or less the loop never runs and yearArr stays null.
    private String getYesrList() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int length = currentYear - 2014;
        for (int i = 0; i < length; i++) {
            if (yearArr == null || TextUtils.isEmpty(yearArr)) {
                yearArr = String.valueOf((currentYear - i));
            } else {
                yearArr = yearArr + "," + String.valueOf((currentYear - i));
            }
        }
        return yearArr;
    }

    // Builds unpadded "year-month" entries newest first: the current year Y from this month down
    // to 1, then each earlier year down to 2015 with months 12 to 1. In month 3 with length 2 the
    // list runs Y-3, Y-2, Y-1, then (Y-1)-12 down to (Y-1)-1.
    private String getMonthList() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int length = currentYear - 2014;
        for (int j = currentMonth; j > 0; j--) {
            if (monthArr == null || TextUtils.isEmpty(monthArr)) {
                monthArr = String.valueOf(currentYear) + "-" + String.valueOf(j);
            } else {
                monthArr = monthArr + "," + String.valueOf(currentYear) + "-" + String.valueOf(j);
            }
        }
        for (int i = 1; i < length; i++) {
            for (int k = 12; k > 0; k--) {
                monthArr = monthArr + "," + String.valueOf(currentYear - i) + "-" + String.valueOf(k);
            }
        }
        return monthArr;
    }
}
