/*
 * Shows per-community fee amounts and their total for one day, month or year, and lets the user
 * step or jump between periods. Every request goes through Report_Services.getFeeReportDataCompany
 * with the user's Tel and Pid, the application label, a yyyy-MM-dd date string and a mode string
 * ("0" with day requests, "1" with month, "2" with year). The reply comes back on one of five
 * Handlers, chosen by how the period was picked. Each handler sums the amounts, rewrites the
 * period caption and rebuilds the list from mDatas2. The period is kept as signed offsets from
 * today in the three index fields, while the text on the previous/next buttons records which unit
 * those buttons step.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.ReportFee;
import com.zenrotec.business.Entities.ReportFeeCompany;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnDismissListener so that closing the popup calls back into onDismiss, which undoes
 * the dimming applied when the popup opened.
 */
public class FeeReportActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    /**
     * 返回、标题、调整视图样式（listView、图标）
     */
    private ImageButton mIbtnBack, mIbtnSwitchMode;
    /**
     * mTvLast and mTvNext also hold state: onClick matches their exact text to decide whether a
     * step is by day, month or year, so their labels must stay equal to the strings compared
     * there.
     */
    private TextView mTvTitle, mTvShowTime, mTvLast, mTvNext, mTvFeeTotal;
    private CustomerListView mLvCommunityFee;

    /**
     * 定义累加变量，日
     */
    private int mCurrentDayIndex = 0;

    /**
     * 定义累加变量，月
     */
    private int mCurrentMonthIndex = 0;

    /**
     * 定义累加变量，年
     */
    private int mCurrentYearIndex = 0;

    /**
     * 报表类
     */
    private Report_Services mServices;

    /**
     * 存放各个小区的费用信息
     */
    private List<ReportFee> mDatas2;
    /**
     * mDatas holds the last successful response and mDatas2 its community list. That list backs
     * both the adapter and the item-click lookup by position, so it is only replaced together with
     * a freshly built adapter.
     */
    private ReportFeeCompany mDatas;

    /**
     * 适配器
     */
    private BaseListViewAdapter<ReportFee> mAdapter;

    /**
     * 用于接收“日”
     */
    private String mRecordDayTime;

    /**
     * 用于接收“月”
     */
    private String mRecordMonthTime;

    /**
     * 用于接收“年”
     */
    private String mRecordYearTime;

    /**
     * 用于计数，算总费用
     */
    private float mTotalFee;

    /**
     * 点击弹出对话框
     */
    private PopupWindow mPopupWindow;
    private View mPopupWindowView;

    /**
     * The fixed yyyy-MM-dd pattern puts year, month and day at character ranges 0-4, 5-7 and 8-10,
     * which every substring call in this class relies on.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds the screen, then shows progress and asks for today's day report; the progress dialog
     * is closed by whichever handler receives the reply.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_fee_report_show);

        /**
         * 初始化对象
         */
        mServices = new Report_Services(this);

        /**
         * 返回、标题、调整视图样式（listView、图标）
         */
        mIbtnBack = (ImageButton) findViewById(R.id.header_back);
        // The shared header's back and edit buttons are made visible here; the edit button gets a
        // report icon and opens the day/month/year chooser.
        mIbtnBack.setVisibility(View.VISIBLE);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("费用报表");
        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);

        mLvCommunityFee = (CustomerListView) findViewById(R.id.lv_listview);
        // The list is made non-focusable.
        mLvCommunityFee.setFocusable(false);

        /**
         * 用于显示日期滑动后的日期改变、费用统计改变
         */
        mTvShowTime = (TextView) findViewById(R.id.tv_fee_report_showTime);
        mTvLast = (TextView) findViewById(R.id.tv_fee_report_last_day);
        mTvNext = (TextView) findViewById(R.id.tv_fee_report_next_day);
        mTvFeeTotal = (TextView) findViewById(R.id.tv_fee_report_feeCount);

        showProgressDialog();
        // Today's date in sdf form is both the request parameter and the source of the caption.
        String time = sdf.format(new Date(System.currentTimeMillis()));
        // Slices the yyyy-MM-dd string into year 年 month 月 day 日, keeping the zero-padded digits.
        String s = time.substring(0, 4) + "年" + time.substring(5, 7) + "月" + time.substring(8, 10) + "日";
        mTvShowTime.setText(s);
        // Mode "0" with today's date requests the day report. Its reply goes to
        // handlerFeeReportDataCompany, which leaves the caption and button labels as set here and
        // in the layout.
        mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                UserInformation.getUserInfo().Pid, time, "0", handlerFeeReportDataCompany);
    }

    /**
     * 接收“日”结果
     */
    Handler handlerFeeReportDataCompany = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress closes for any message. Only DATA_SUCCESS with a non-null payload touches
            // the screen; any other reply leaves the previous list, total and caption showing.
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas = (ReportFeeCompany) msg.obj;
                        mDatas2 = mDatas.getCommunities();
                        // Each ChargeAmount must parse as a decimal. The total covers only this
                        // response, not the previous one.
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++) {
                            total = total.add(new BigDecimal(mDatas2.get(i).ChargeAmount.trim()));
                        }
                        // toPlainString keeps the sum out of exponent notation, and an empty
                        // community list shows the zero sum.
                        mTvFeeTotal.setText(total.toPlainString());
                        // Rebuilds the adapter over the new mDatas2 so the list and its click
                        // lookup see the same data.
                        setListViewData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 接收“日”前进或后退结果
     */
    Handler handlerFeeReportDataCompany2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives day replies from the step buttons and the day picker. Unlike the first
            // handler, it also rewrites the caption.
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas = (ReportFeeCompany) msg.obj;
                        mDatas2 = mDatas.getCommunities();
                        // BigDecimal addition keeps the amounts exact; for example, 10.5 and 0.25
                        // sum to 10.75 with no float rounding.
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++) {
                            total = total.add(new BigDecimal(mDatas2.get(i).ChargeAmount.trim()));
                        }
                        mTvFeeTotal.setText(total.toPlainString());

                        // The caption comes from mCurrentDayIndex, not from the reply, so it names
                        // the offset current when the reply arrives; index -2 shows the date two
                        // days before today.
                        String currentCalendar = getDistanceDay(mCurrentDayIndex);
                        String s = currentCalendar.substring(0, 4) + "年" + currentCalendar.substring(5, 7) + "月" + currentCalendar.substring(8, 10) + "日";
                        mTvShowTime.setText(s);
                        setListViewData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 接收“年”前进或后退结果
     */
    Handler handlerFeeReportDataCompany3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives year replies from the step buttons and the year picker.
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas = (ReportFeeCompany) msg.obj;
                        mDatas2 = mDatas.getCommunities();
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++) {
                            total = total.add(new BigDecimal(mDatas2.get(i).ChargeAmount.trim()));
                        }
                        mTvFeeTotal.setText(total.toPlainString());

                        // Only the year is shown: getDistanceYear(-1) returns today's date one
                        // year back, and its first four characters become the caption.
                        String currentCalendar = getDistanceYear(mCurrentYearIndex);
                        String s = currentCalendar.substring(0, 4) + "年";
                        mTvShowTime.setText(s);
                        setListViewData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 接收“月”前进或后退结果
     */
    Handler handlerFeeReportDataCompany4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives month replies from the step buttons only; a month chosen in the picker goes
            // to handlerFeeReportDataCompany5 instead.
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas = (ReportFeeCompany) msg.obj;
                        mDatas2 = mDatas.getCommunities();
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++) {
                            total = total.add(new BigDecimal(mDatas2.get(i).ChargeAmount.trim()));
                        }
                        mTvFeeTotal.setText(total.toPlainString());

                        // The caption is recomputed from now plus mCurrentMonthIndex; getMonthAgo
                        // adds the index as months, so -1 names the previous month.
                        java.util.Date date = new java.util.Date(System.currentTimeMillis());
                        String monthAgo = getMonthAgo(date, mCurrentMonthIndex);
                        String s = monthAgo.substring(0, 4) + "年" + monthAgo.substring(5, 7) + "月";
                        mTvShowTime.setText(s);
                        setListViewData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 用于接收对话框“月”结果
     */
    Handler handlerFeeReportDataCompany5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives the month picked in the dialog, and is the only handler that also switches
            // the buttons to month stepping.
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = null;
                        mTotalFee = 0;
                        mDatas = (ReportFeeCompany) msg.obj;
                        mDatas2 = mDatas.getCommunities();
                        BigDecimal total = BigDecimal.ZERO;
                        for (int i = 0; i < mDatas2.size(); i++) {
                            total = total.add(new BigDecimal(mDatas2.get(i).ChargeAmount.trim()));
                        }
                        mTvFeeTotal.setText(total.toPlainString());
                        // The month labels are set only once a successful reply arrives, whereas
                        // the day and year pickers set their labels before sending the request.
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        // The caption is taken from the picked date in mRecordMonthTime;
                        // selectMonth set mCurrentMonthIndex to the same month, so later steps
                        // continue from it.
                        String str = mRecordMonthTime;
                        String s = str.substring(0, 4) + "年" + str.substring(5, 7) + "月";
                        mTvShowTime.setText(s);
                        setListViewData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置ListView数据，动态绑定
     */
    private void setListViewData() {
        // A new adapter is made for each reply over the current mDatas2. It reuses the polling
        // report item layout and fills in only the community name and its amount text.
        mAdapter = new BaseListViewAdapter<ReportFee>(this, R.layout.polling_report_item, mDatas2) {
            @Override
            public void convert(BaseViewHolder holder, final ReportFee rf) {
                holder.setText(R.id.tv_polling_report_item_communityName, rf.CommunityName);
                holder.setText(R.id.tv_polling_report_item_num, rf.ChargeAmount);
            }
        };
        mLvCommunityFee.setAdapter(mAdapter);
        // The listener is set again on each rebuild and reads mDatas2 at click time, which matches
        // the rows because both are replaced together.
        mLvCommunityFee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the exact string "0" counts as no data; a value such as "0.00" still opens
                // the details screen, and anything else shows a tip instead.
                if (!mDatas2.get(position).ChargeAmount.equals("0")) {
                    try {
                        // Community id, name and amount are handed to gotoActivity as string
                        // extras for FeeReportDetailsActivity; any exception is printed and the
                        // click is dropped.
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("CommunityID", mDatas2.get(position).CommunityId);
                        extras.put("CommunityName", mDatas2.get(position).CommunityName);
                        extras.put("TotalFee", mDatas2.get(position).ChargeAmount);
                        gotoActivity(FeeReportDetailsActivity.class.getName(), extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTip("该小区暂无数据，请查看其它小区", 1000);
                }
            }
        });
    }

    @Override
    public void initEvent() {
        // The activity is the click listener for both step buttons, back and the mode switch;
        // onClick dispatches by view id.
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIbtnBack.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class's onClick runs first, before this class's own dispatch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                FeeReportActivity.this.finish();
                break;
            case R.id.tv_fee_report_last_day:
                // Progress is shown before the label is checked, ahead of whichever request
                // follows.
                showProgressDialog();
                String str = mTvLast.getText().toString().trim();
                // The button text picks the unit: 前一天 steps one day with mode "0", 前一月 one month
                // with "1", 前一年 one year with "2". Each case moves its own offset first and then
                // requests the period that offset now names.
                switch (str) {
                    case "前一天":
                        // The offset changes before the request, and the handler reads it again
                        // for the caption, so the caption matches the period that was requested.
                        this.mCurrentDayIndex--;
                        mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid, getDistanceDay(mCurrentDayIndex), "0", handlerFeeReportDataCompany2);
                        break;
                    case "前一月":
                        this.mCurrentMonthIndex--;
                        // Months count from the current time: with mCurrentMonthIndex at -1,
                        // getMonthAgo returns today's day of month one month earlier, moved to
                        // that month's last day when it is shorter.
                        Date date = new Date(System.currentTimeMillis());
                        String monthAgo = getMonthAgo(date, mCurrentMonthIndex);
                        mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid, monthAgo, "1", handlerFeeReportDataCompany4);
                        break;
                    case "前一年":
                        this.mCurrentYearIndex--;
                        Log.i("hjagsdasdas", "111mCurrentYearIndex===" + mCurrentYearIndex);
                        mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid, getDistanceYear(mCurrentYearIndex), "2", handlerFeeReportDataCompany3);
                        break;
                }
                break;
            case R.id.tv_fee_report_next_day:
                showProgressDialog();
                // Mirrors the backward branch but increases the offset; nothing here stops
                // stepping past today.
                String str2 = mTvNext.getText().toString().trim();
                switch (str2) {
                    case "后一天":
                        this.mCurrentDayIndex++;
                        mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid, getDistanceDay(mCurrentDayIndex), "0", handlerFeeReportDataCompany2);
                        break;
                    case "后一月":
                        this.mCurrentMonthIndex++;
                        Date date = new Date(System.currentTimeMillis());
                        String monthAgo = getMonthAgo(date, mCurrentMonthIndex);
                        mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid, monthAgo, "1", handlerFeeReportDataCompany4);
                        break;
                    case "后一年":
                        this.mCurrentYearIndex++;
                        Log.i("hjagsdasdas", "222mCurrentYearIndex===" + mCurrentYearIndex);
                        mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid, getDistanceYear(mCurrentYearIndex), "2", handlerFeeReportDataCompany3);
                        break;
                }
                break;
            case R.id.header_edit:
                // Opens the bottom chooser for switching between day, month and year.
                openPopupWindow(v);
                break;
        }
    }

    /**
     * 弹出对话框，“日、月、年”
     *
     * @param v
     */
    private void openPopupWindow(View v) {
        // A new popup is inflated only when none is showing, so tapping again while it is open
        // does nothing.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            mPopupWindowView = LayoutInflater.from(FeeReportActivity.this).
                    inflate(R.layout.popup_item_patrols_report2, null);
            mPopupWindow = new PopupWindow(mPopupWindowView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Neither focusable nor dismissed by outside touches, so the popup closes through its
            // own rows, each of which calls dismiss.
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
            // Anchored to the bottom, full width, with a height that wraps its content.
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            // The dismiss listener is registered after showing, so any row's dismiss triggers
            // onDismiss and restores full opacity.
            mPopupWindow.setOnDismissListener(this);
            setOnPopupViewClick(mPopupWindowView);
            // Dims the activity window to half opacity while the popup is up.
            setBackgroundAlpha(0.5f);
        }
    }

    /**
     * 弹出对话框，“日、月、年”，监听点击事件
     *
     * @param view
     */
    private void setOnPopupViewClick(View view) {
        // Each of the four rows dismisses the popup; the day, month and year rows first open their
        // own picker dialog.
        LinearLayout mll_day = (LinearLayout) view.findViewById(R.id.ll_polling_report_day);
        LinearLayout mll_month = (LinearLayout) view.findViewById(R.id.ll_polling_report_month);
        LinearLayout mll_year = (LinearLayout) view.findViewById(R.id.ll_polling_report_year);
        LinearLayout mll_cancel = (LinearLayout) view.findViewById(R.id.ll_polling_report_cancel);

        mll_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the popup is dismissed, so the undimming from onDismiss
                // happens with the dialog already shown.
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
     * 点击对话框“天”，选择日期
     */
    public void selectDate() {
        // The dialog holds a spinner-style DatePicker with its calendar view hidden.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);
        builder.setTitle("选择日期");
        // The confirm action sits on the negative button and cancel on the positive one, each
        // labelled by its text.
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    showProgressDialog();
                    StringBuilder sb = new StringBuilder();
                    // DatePicker months are zero-based, hence +1. The result is zero-padded
                    // yyyy-MM-dd, the same form sdf produces.
                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    mRecordDayTime = String.valueOf(sb);
                    mTvLast.setText("前一天");
                    mTvNext.setText("后一天");
                    String s = String.valueOf(sb);
                    // The dashes are stripped so both dates parse with yyyyMMdd at local midnight,
                    // leaving whole days between them.
                    s = s.replace("-", "");
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
                    long currentTimeMillis = System.currentTimeMillis();
                    String now = df.format(new Date(currentTimeMillis));// new Date()为获取当前系统时间
                    Date d1 = df.parse(s);
                    Date d2 = df.parse(now);
                    GregorianCalendar cd1 = new GregorianCalendar();
                    GregorianCalendar cd2 = new GregorianCalendar();
                    cd1.setTime(d1);
                    cd2.setTime(d2);
                    // The millisecond difference is divided by one day and truncated: a pick three
                    // days before today gives -3, and a future pick gives a positive index. Later
                    // step buttons move from this value.
                    mCurrentDayIndex = (int) ((cd1.getTimeInMillis() - cd2.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                    // The picked date is sent directly with mode "0"; handlerFeeReportDataCompany2
                    // then builds the caption from mCurrentDayIndex.
                    mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                            UserInformation.getUserInfo().Pid, mRecordDayTime, "0", handlerFeeReportDataCompany2);
                    dialog.cancel();
                } catch (ParseException e) {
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
     * 点击对话框“月”，选择月份
     */
    public void selectMonth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);
        builder.setTitle("选择日期");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                StringBuilder sb = new StringBuilder();
                // Same format as the day picker; the full date is sent, but only its year and
                // month feed the offset.
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                String month = String.valueOf(sb);
                String year = String.valueOf(sb);
                mRecordMonthTime = String.valueOf(sb);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                long currentTimeMillis = System.currentTimeMillis();
                String month2 = df.format(new Date(currentTimeMillis));
                String year2 = df.format(new Date(currentTimeMillis));
                int o1 = Integer.parseInt(year.substring(0, 4));
                int o2 = Integer.parseInt(year2.substring(0, 4));
                int o3 = Integer.parseInt(month.substring(5, 7));
                int o4 = Integer.parseInt(month2.substring(5, 7));
                // The offset is (picked year - this year) * 12 + picked month - this month; a pick
                // one year back in month 11, made in month 2, gives -12 + 11 - 2 = -3.
                mCurrentMonthIndex = ((o1 - o2) * 12 + o3) - o4;
                // Mode "1" with the picked date; handlerFeeReportDataCompany5 sets the month
                // labels and the caption.
                mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                        UserInformation.getUserInfo().Pid, mRecordMonthTime, "1", handlerFeeReportDataCompany5);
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
     * 点击对话框“年”，选择年份
     */
    public void selectYear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(view);
        builder.setTitle("选择日期");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                mRecordYearTime = String.valueOf(sb);
                // The year labels are set before the request, so the buttons switch to year
                // stepping even if the reply fails.
                mTvLast.setText("前一年");
                mTvNext.setText("后一年");
                String s = String.valueOf(sb);
                String now = sdf.format(new Date(System.currentTimeMillis()));
                int year1 = Integer.parseInt(s.substring(0, 4));
                int year2 = Integer.parseInt(now.substring(0, 4));
                // The offset is the picked year minus the current year; picking two years back
                // gives -2.
                mCurrentYearIndex = year1 - year2;
                Log.i("hjagsdasdas", "333mCurrentYearIndex===" + mCurrentYearIndex);
                // Mode "2" with the full picked date; handlerFeeReportDataCompany3 shows only the
                // year derived from mCurrentYearIndex.
                mServices.getFeeReportDataCompany(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                        UserInformation.getUserInfo().Pid, mRecordYearTime, "2", handlerFeeReportDataCompany3);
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
     * 设置弹出对话框背景透明
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha is applied to the whole activity window's attributes: 0.5 while the popup is
        // shown, 1 after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Runs on every popup dismissal, whichever row caused it.
        setBackgroundAlpha(1f);
    }

    /**
     * 得到与给定日期相隔若干个月的日期
     *
     * @param date
     * @return
     */
    public String getMonthAgo(Date date, int montAgo) {
        // Returns yyyy-MM-dd, the form the month request sends and the month caption slices.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // month holds -montAgo, and the next line negates it again, so the calendar moves by
        // montAgo months: -1 goes one month back and 2 goes two months ahead.
        int month = -montAgo;
        // Calendar.add keeps the day valid; day 31 moved into a 30-day month becomes day 30.
        c.add(Calendar.MONTH, -month);
        return df.format(c.getTime());
    }

    /**
     * 从系统当前时间推算
     *
     * @param distanceDay 相隔的天数
     * @return
     */
    public static String getDistanceDay(int distanceDay) {
        // Builds a yyyy-MM-dd date that lies distanceDay days from the current date, negative
        // values going into the past.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // Setting DATE to today's day plus the offset relies on the lenient default Calendar to
        // roll over month and year bounds; day 30 plus 5 lands in the following month.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            // Formatting and parsing back drops the time of day; formatting the result again
            // yields the same string as the first format.
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    /**
     * 从系统当前时间推算
     *
     * @param distanceDay 相隔的年数
     * @return
     */
    public static String getDistanceYear(int distanceDay) {
        // Works like getDistanceDay, but shifts the year field by distanceDay years.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // Only the year changes; a lenient calendar turns 29 February in a non-leap target year
        // into 1 March.
        date.set(Calendar.YEAR, date.get(Calendar.YEAR) + distanceDay);
        Date endDate = null;
        try {
            // The same format-and-parse round trip as getDistanceDay; callers use only the first
            // four characters.
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

}
