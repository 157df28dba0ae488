/*
 * Shows a report for the entry whose id arrives in the CID intent extra, as two pie charts and two
 * tables for one day or one month. initView reads the extras, builds the four lists and adapters
 * and calls obtainData. obtainData sends four requests, each carrying the selected date string and
 * a day/month flag, and each reply comes back to its own Handler, which refills one list and
 * redraws its chart or table. The previous/next buttons and the date picker change mCurTimeStr
 * through the offsets mIndex and mIndex2, then call obtainData again. The header edit button opens
 * a bottom popup that switches between day and month mode and then opens the picker.
 */
package com.zenrotec.Property.Activity.ReportCenter.enviroment;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.EnviromentReportHomeStatus;
import com.zenrotec.business.Entities.PollingTableData;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EnviromentDetail  extends DefaultBaseActivity implements  PopupWindow.OnDismissListener{


    private SimpleDateFormat mFormat;
    private PieChart mPieChart1;
    private PieChart mPieChart2;

    private ImageButton mIBtnBack;
    private ImageButton mIBtnSwitch;

    /**
     * Data behind the two pie charts, replaced in full by Hanlder1 and Hanlder2 on each successful
     * reply.
     */
    private List<EnviromentReportHomeStatus> mDatas1;
    private List<EnviromentReportHomeStatus> mDatas2;
    /**
     * Table rows for mLv1 and mLv2. Hanlder3 and Hanlder4 clear and refill these same list objects
     * in place, because these are the objects handed to the adapters in initAdapter.
     */
    private List<PollingTableData> mDatas3;
    private List<PollingTableData> mDatas4;


    private TextView mTvLast;
    private TextView mTvNext;
    private TextView mTvTime;

    PopupWindow mPopupWindow;
    View mPopupWindowView;
    /**
     * Selected date as yyyy-MM-dd, sent with every request. In month mode the table header shows
     * only its first seven characters (yyyy-MM), but the full string is still sent.
     */
    private String mCurTimeStr;
    /**
     * Today's date, fixed when the screen opens; the next-day button compares against it to stop
     * at today.
     */
    private String mTodayTimeStr;
    private Calendar mCurTime;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mCid;
    private Report_Services mServices;
    /**
     * Chooses the mode: obtainData sends 0 for day mode and 1 for month mode.
     */
    private boolean isDay = true;
    /**
     * Day offset from the current date that the previous/next buttons step from; 0 means today, -3
     * means three days earlier.
     */
    private int mIndex;
    /**
     * Month offset from the current date used in month mode; getMonthAgo(-2) gives the date two
     * months back.
     */
    private int mIndex2 = 0;
    /**
     * Holds the helper for whichever pie chart reply was handled last; each reply replaces it.
     */
    PieChartUtil util;
    private CustomerListView mLv1;
    private CustomerListView mLv2;

    private BaseListViewAdapter<PollingTableData> mAdapter;
    private BaseListViewAdapter<PollingTableData> mAdapter2;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_enviroment_report_detail);
        // CID is passed to every request in obtainData; CName only fills the header title.
        mCid = getIntent().getStringExtra("CID");
        String  CName = getIntent().getStringExtra("CName");
        mDatas1 = new ArrayList<EnviromentReportHomeStatus>();
        mDatas2 = new ArrayList<EnviromentReportHomeStatus>();
        mDatas3 = new ArrayList<PollingTableData>();
        mDatas4 = new ArrayList<PollingTableData>();
        mServices = new Report_Services(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        mPieChart1 = findViewById(R.id.pie_chart1);
        mPieChart2 = findViewById(R.id.pie_chart2);
        mTvLast = findViewById(R.id.tv_report_last_day);
        mTvNext = findViewById(R.id.tv_report_next_day);
        mTvTime = findViewById(R.id.tv_report_showTime);
        TextView mHeader_title=findViewById(R.id.header_title);
        mIBtnBack =  findViewById(R.id.header_back);
        mIBtnSwitch =  findViewById(R.id.header_edit);
        //显示右面的按钮
        mIBtnSwitch.setVisibility(View.VISIBLE);
        mIBtnSwitch.setImageResource(R.mipmap.report_center_1);
        mLv1 = (CustomerListView)findViewById(R.id.lv_listview1);
        mLv2 = (CustomerListView)findViewById(R.id.lv_listview2);

        // mCurTimeStr must be set before initAdapter, obtainData and initCalendar run, because
        // obtainData sends it and initCalendar parses it.
        mCurTimeStr = mFormat.format(new Date());
        mTodayTimeStr = mCurTimeStr;
        mTvTime.setText(mCurTimeStr);
        mHeader_title.setText(CName);

        initAdapter();
        //获取数据
        obtainData();
        //初始化日期选择器
        initCalendar();
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<PollingTableData>(this, R.layout.item_report_polling_deatil_table2, mDatas3) {
            @Override
            public void convert(BaseViewHolder holder, PollingTableData data) {
                holder.setText(R.id.textview11, data.Name);
                holder.setText(R.id.textview22, data.NoSuccess);
                holder.setText(R.id.textview33, data.Success);
                holder.setText(R.id.textview44, data.ExNoSuccess);
                holder.setText(R.id.textview55, data.ExSuccess);
            }
        };
        mLv1.setAdapter(mAdapter);

        mAdapter2 = new BaseListViewAdapter<PollingTableData>(this, R.layout.item_report_polling_deatil_table3, mDatas4) {
            @Override
            public void convert(BaseViewHolder holder, PollingTableData data) {
                holder.setText(R.id.textview11, data.Name);
                holder.setText(R.id.textview22, data.CheckCount);
                holder.setText(R.id.textview33, data.ExCount);
            }
        };
        mLv2.setAdapter(mAdapter2);
    }

    /**
     * Fires four independent requests, two for the pie charts and two for the tables. They may
     * finish in any order, because each reply has its own handler and updates only its own list
     * and view.
     */
    private void obtainData() {
        //饼图
        mServices.obtainEnviroTaskStatus3(mTel, mToken, mCid, mCurTimeStr, isDay ? 0 : 1, Hanlder1);
        mServices.obtainEnviroTaskStatus4(mTel, mToken, mCid, mCurTimeStr, isDay ? 0 : 1, Hanlder2);
        //表格
        mServices.obtainEnviroTaskStatus5(mTel, mToken, mCid, mCurTimeStr, isDay ? 0 : 1, Hanlder3);
        mServices.obtainEnviroTaskStatus6(mTel, mToken, mCid, mCurTimeStr, isDay ? 0 : 1, Hanlder4);
    }


    private void initCalendar() {
        mStartTime = Calendar.getInstance();
        mCurTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        // Reads year, month and day out of the yyyy-MM-dd string by fixed character positions
        // (0–4, 5–7, 8–10), so the format set in initView must not change.
        int year = Integer.parseInt(mCurTimeStr.substring(0, 4));
        int month = Integer.parseInt(mCurTimeStr.substring(5, 7));
        int day = Integer.parseInt(mCurTimeStr.substring(8, 10));
        // Calendar months are zero-based, so the start bound passes its month as stored and the
        // two lines below subtract 1 from the parsed month. mStartTime and mEndTime are the bounds
        // passed to the picker, and the end bound is today.
        mStartTime.set(2019, 11, 1);
        mCurTime.set(year, month - 1, day);
        mEndTime.set(year, month - 1, day);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnSwitch.setOnClickListener(this);
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        // On a picked date, the offsets are recomputed, mCurTimeStr is replaced and all four
        // requests are sent again. This is the only place where a mode change from the popup
        // reaches the data.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = mFormat.format(date);
                // computeTwoTime sets the offsets from today to the new selection before
                // mCurTimeStr is overwritten.
                computeTwoTime(mCurTimeStr, time);
                mCurTimeStr = time;
                // In month mode only yyyy-MM is shown, although the full picked day is kept and
                // sent.
                if (isDay) {
                    mTvTime.setText(mCurTimeStr);
                } else {
                    mTvTime.setText(mCurTimeStr.substring(0, 7));
                }
                obtainData();
            }
        });
    }

    /**
     * Handlers made with the no-argument constructor bind to the Looper of the thread that creates
     * the activity, so the list and chart updates below run on that thread.
     */
    Handler Hanlder1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A success message with a null payload is ignored and leaves the previous
                    // chart as it was; any message code not listed here is ignored as well.
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mDatas1.addAll((Collection) msg.obj);
                        // Sums Count over all slices so the chart helper gets the overall total;
                        // for example, slices with counts 2, 3 and 5 give 10.
                        int totalCount = 0;
                        for (EnviromentReportHomeStatus data : mDatas1) {
                            totalCount += data.Count;
                        }

                        // The last argument tells the helper which of the two chart variants to
                        // draw: 0 here and 1 for mPieChart2.
                        util = new PieChartUtil(EnviromentDetail.this, mPieChart1, mDatas1, 0);
                        util.setTotalCount(totalCount);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
        }
    };
    Handler Hanlder2 = new  Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection) msg.obj);
                        int totalCount = 0;
                        for (EnviromentReportHomeStatus data : mDatas2) {
                            totalCount += data.Count;
                        }
                        util = new PieChartUtil(EnviromentDetail.this, mPieChart2, mDatas2, 1);
                        util.setTotalCount(totalCount);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
        }
    };

    /**
     * Table handlers refill the adapter's list in place and then call notifyDataSetChanged so the
     * list view redraws.
     */
    Handler Hanlder3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas3.clear();
                        mDatas3.addAll((Collection) msg.obj);

                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
        }
    };
    Handler Hanlder4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas4.clear();
                        mDatas4.addAll((Collection) msg.obj);
                        mAdapter2.notifyDataSetChanged();
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit:
                openPopupWindow(v);
                break;
            case R.id.tv_report_last_day:
                // iSInternetState is checked before the offset changes, so a tap while offline
                // leaves the date and the offsets as they were.
                if (!iSInternetState) {
                    showTip("无网络");
                    return;
                }
                if (isDay) {
                    // The pre-decrement moves the offset before the date is built: mIndex 0
                    // becomes -1, and obtainTime(-1) returns yesterday. The offset is applied to
                    // the current date at the time of the tap.
                    mCurTimeStr = obtainTime(--mIndex);
                    mTvTime.setText(mCurTimeStr);
                } else {
                    // In month mode the display shows yyyy-MM, but the string sent keeps today's
                    // day of the month, moved by mIndex2 months.
                    mCurTimeStr = getMonthAgo(--mIndex2);
                    mTvTime.setText(mCurTimeStr.substring(0, 7));
                }
                obtainData();
                break;
            case R.id.tv_report_next_day:
                if (!iSInternetState) {
                    showTip("无网络");
                    return;
                }
                if (isDay) {
                    // The day-mode limit stops at today. Month mode has no such check, so the
                    // next-month button can go past the current month.
                    if (mTodayTimeStr.equals(mCurTimeStr)) {
                        showTip("最多只能查询当天的情况");
                        return;
                    }
                    mCurTimeStr = obtainTime(++mIndex);
                    mTvTime.setText(mCurTimeStr);
                } else {
                    mCurTimeStr = getMonthAgo(++mIndex2);
                    mTvTime.setText(mCurTimeStr.substring(0, 7));
                }
                obtainData();
                break;
        }
    }

    /**
     * 打开PopWindow
     */
    private void openPopupWindow(View view) {
        // A second tap while the popup is showing is ignored, so only one popup exists at a time.
        if (mPopupWindow != null && mPopupWindow.isShowing()) return;
        mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_item_patrols_report, null);
        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // The popup is neither focusable nor dismissed by outside touches; it closes only through
        // its own three options, each of which calls dismiss.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(this);
        setOnPopupViewClick(mPopupWindowView);
        // Dims the activity while the popup is open; onDismiss restores full opacity.
        setBackgroundAlpha(0.5f);
    }

    /**
     * 设置按钮点击事件
     */
    private void setOnPopupViewClick(View view) {
        LinearLayout ll_day = view.findViewById(R.id.ll_polling_report_day);
        LinearLayout ll_month = view.findViewById(R.id.ll_polling_report_month);
        LinearLayout ll_cancel = view.findViewById(R.id.ll_polling_report_cancel);

        ll_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before openSelectDate so the picker shows the columns for the
                // new mode. The other mode's offset is reset, and computeTwoTime sets this mode's
                // offset once a date is picked.
                isDay = true;
                mTvNext.setText("后一天");
                mTvLast.setText("前一天");
                mIndex2 = 0;
                // If the picker is closed without a choice, the mode and labels have changed but
                // mCurTimeStr and the shown data stay as they were.
                openSelectDate();
                mPopupWindow.dismiss();
            }
        });
        ll_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDay = false;
                // Month mode clears the day offset; mIndex2 keeps its value until computeTwoTime
                // replaces it.
                mIndex = 0;
                mTvLast.setText("前一月");
                mTvNext.setText("后一月");
                openSelectDate();
                mPopupWindow.dismiss();
            }
        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * 设置背景透明度
     *
     * @param alpha
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // FLAG_DIM_BEHIND stays added after the alpha goes back to 1f; only the alpha value
        // changes between calls.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    private void openSelectDate() {
        boolean[] isCheck;
        // The six flags choose which picker columns are shown: day mode turns on one more column
        // than month mode. The range passed is the one set in initCalendar.
        if (isDay) {
            isCheck = new boolean[]{true, true, true, false, false, false};
        } else {
            isCheck = new boolean[]{true, true, false, false, false, false};
        }
        PickViewUtils.showTimePickView(EnviromentDetail.this,
                "选择日期", isCheck, mCurTime, mStartTime, mEndTime);
    }

    /**
     * Updates the offsets that the previous and next buttons step from. In day mode, mIndex is set
     * to the day difference from today, so picking three days earlier gives -3. In month mode,
     * mIndex2 is set to the month difference from the current month to the new selection. Both
     * strings must be in yyyy-MM-dd form.
     */
    private void computeTwoTime(String startTimeStr, String endTimeStr) {
        try {
            startTimeStr = obtainTime(0);
            if (isDay) {
                long startTime = mFormat.parse(startTimeStr).getTime();
                long endTime = mFormat.parse(endTimeStr).getTime();
                // The millisecond difference is divided by 86,400,000 and truncated toward zero by
                // the int cast. For example, a pick three days before today gives -259,200,000 ms,
                // which becomes -3.
                int days = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));
                mIndex = days;
            } else {
                // startYear and startMonth are read from the new selection and endYear and
                // endMonth from today, so the result is the selection minus today.
                Integer startYear = Integer.valueOf(endTimeStr.substring(0, 4));
                Integer endYear = Integer.valueOf(startTimeStr.substring(0, 4));
                Integer startMonth = Integer.valueOf(endTimeStr.substring(5, 7));
                Integer endMonth = Integer.valueOf(startTimeStr.substring(5, 7));
                // Worked example: selection in month 11 of the previous year, today in month 3
                // gives (-1)*12 + 11 - 3 = -4, so the next month tap gives -3.
                mIndex2 = (startYear - endYear) * 12 + startMonth - endMonth;
                Log.e("vipvip", "mIndex2==" + mIndex2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private String getMonthAgo(int size) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();

        calendar.setTime(now);
        // Calendar.add moves the month and clamps the day when the target month is shorter; for
        // example, stepping back one month from day 31 gives that month's last day.
        calendar.add(Calendar.MONTH, size);
        Date beforeDate = calendar.getTime();
        String chineseagobefore = sdf.format(beforeDate);
        return chineseagobefore;
    }

    private String obtainTime(int day) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 把日期移动day天,整数往后推,负数往前移动
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        date = null;
        try {
            // Formatting and then parsing with the same pattern drops the time of day. The
            // returned string is yyyy-MM-dd, and obtainTime(0) is today, as used by
            // computeTwoTime.
            date = mFormat.parse(mFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = mFormat.format(date);
        return dateString;
    }

}
