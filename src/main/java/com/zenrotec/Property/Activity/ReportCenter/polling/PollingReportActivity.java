/*
 * Shows a property company's inspection report for a chosen day or month: a list of communities
 * with their address counts, and a ring pie chart of status counts. Each query is two chained
 * network requests. A counts handler fills mDatas1, totals mPatrolsPointCount, rebuilds the list
 * and then sends a chart request. The matching chart handler fills mDatas2, updates the date
 * caption and draws the chart, which reads that total for its center text. The previous and next
 * captions decide whether stepping moves by day or by month, and mCurrentDayIndex or
 * mCurrentMonthIndex holds the offset from today.
 */
package com.zenrotec.Property.Activity.ReportCenter.polling;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zenrotec.business.Entities.PollingReportCommunityDatas;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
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
import java.util.HashMap;
import java.util.List;

/**
 * 巡检报表
 */
public class PollingReportActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ImageButton mIbtnSwitchMode;
    /**
     * The three popup rows are looked up again in setOnPopupViewClick each time the popup is
     * opened, because the popup view is inflated anew on every open.
     */
    private LinearLayout mllPollingReportDay;
    private LinearLayout mllPollingReportMonth;
    private LinearLayout mllPollingReportCancel;
    private CustomerListView mLvCommunityInfo;
    /**
     * The same list object is passed to every new adapter, so the counts handlers clear and refill
     * it rather than replacing it, and list clicks index into it by position.
     */
    private List<PollingReportCommunityDatas> mDatas1;  // listview的数据
    /**
     * Cleared and refilled by the chart handlers, then read by setAllChartData through
     * setPieChartData.
     */
    private List<PollingReportPieChartDetails> mDatas2;  // 饼状图的数据
    /**
     * Rebuilt by setListViewData on every successful counts response.
     */
    private BaseListViewAdapter<PollingReportCommunityDatas> mAdapter;

    /**
     * Null until the popup is first opened; afterwards openPopupWindow checks it to avoid stacking
     * a second popup.
     */
    private PopupWindow mPopupWindow;
    private View mPopupWindowView;

    /*表头的控件*/
    private TextView mTvLastDay;
    /**
     * Besides being tapped, its text acts as the mode flag: onClick steps by day when it reads
     * "后一天" and by month when it reads "后一月". mTvLastDay works the same way.
     */
    private TextView mTvNextDay;
    /*日期选择的控件*/
    private TextView mTvShowTime;

    private PieChart mPieChart;

    /**
     * Created in initView. Each request is given one of the Handlers below, and that handler's
     * handleMessage receives the result.
     */
    private Polling_Services mServices;

    /**
     * Holds the picked date as yyyy-MM-dd and stays null until a date is confirmed in selectDate.
     * handlerGetCommunityPollingCountsByPID3 checks it before requesting the chart.
     */
    private  String mRecordDayTime;   // 记录按天查询 选择的日期
    /**
     * Holds the full picked date as yyyy-MM-dd, day included. Month requests send the whole
     * string, and handlerGetPollingChartByPID5 slices out only the year and month for the caption.
     */
    private  String mRecordMonthTime; // 记录按月查询  选择的日期
    /**
     * Sum of AddressCount over mDatas1, reset and recomputed by every counts handler before its
     * chart request. setAllChartData shows it as the center text, or shows the no-data text when
     * it is 0.
     */
    private int mPatrolsPointCount = 0 ;   // 记录巡检住所的总数
    /**
     * Offset in days from today: 0 is today, -1 yesterday, 2 the day after tomorrow.
     * getDistanceDay turns it into a date, and selectDate resets it to the picked date's offset.
     */
    private int mCurrentDayIndex = 0;     // 标记当前的天数(包括每次点击按钮进去，进去当前的那天)
    /**
     * Offset in months from today's date, turned into a date by getMonthAgo. Stepping changes it
     * by one, and selectMonth resets it to the picked month's offset.
     */
    private int mCurrentMonthIndex = 0;  // 标记前几个月(包括每次点击按钮进去，进去当前的那个月 [默认值为0 ])
    /**
     * Four slice colors that setAllChartData repeats in order when there are more than four status
     * items.
     */
    public static final int[] COLORS = {
            Color.rgb(240,76,124), Color.rgb(0, 191, 255), Color.rgb(245,166,35),Color.rgb(200, 214, 64)
    };

    /**
     * Its fixed yyyy-MM-dd layout is what the caption code relies on when it cuts the year, month
     * and day out by character position.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Builds the views, captions today's date, and sends the first day query ("1", today) only
     * when the network flag is set; without a connection, the list and chart stay empty.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_polling_report_show);
        mDatas1 = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mServices = new Polling_Services(this);

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("巡检报表");

        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);

        mLvCommunityInfo = (CustomerListView) findViewById(R.id.lv_listview);

        // 表头的控件
        mTvLastDay = (TextView) findViewById(R.id.tv_polling_report_last_day);
        mTvNextDay = (TextView) findViewById(R.id.tv_polling_report_next_day);
        mTvShowTime = (TextView) findViewById(R.id.tv_polling_report_showTime);
        // 饼状图的控件
        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);


        // 默认展示当前的时间
        String currentTime = sdf.format(new Date(System.currentTimeMillis()));
        // The yyyy-MM-dd string is cut at fixed offsets: characters 0-3 give the year, 5-6 the
        // month and 8-9 the day, each followed by its Chinese unit.
        String showTime = currentTime.substring(0,4) + "年" + currentTime.substring(5, 7) + "月" + currentTime.substring(8,10) +"日" ;
        mTvShowTime.setText(showTime);
        // The response goes to handlerGetCommunityPollingCountsByPID, which then requests today's
        // chart.
        if (iSInternetState == true) {
            showLoading();
            //  获取小区巡检数量by物业公司 (根据物业公司的ID查询该物业公司所有小区待巡检数量)
            mServices.getCommunityPollingCountsByPID ( mTel, mToken , mPid, "1" , currentTime ,  handlerGetCommunityPollingCountsByPID);
        }

    }

    /*加载所有的小区信息的数据(记录巡检小区列表)*/
    private void setListViewData(){
        /*获取给listView适配的数据*/
        mAdapter = new BaseListViewAdapter<PollingReportCommunityDatas>(this, R.layout.polling_report_item, mDatas1) {
            @Override
            public void convert(BaseViewHolder holder, PollingReportCommunityDatas  info) {
                // Each row shows the community name and its AddressCount as text.
                holder.setText(R.id.tv_polling_report_item_communityName, info.CommunityName);
                holder.setText(R.id.tv_polling_report_item_num, String.valueOf(info.AddressCount));
            }
        };
        // A new adapter over mDatas1 is set on every counts response. The click listener is
        // registered again each time, replacing the previous one.
        mLvCommunityInfo.setAdapter(mAdapter);

        mLvCommunityInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //item的点击事件

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a count above 0, the detail screen opens and receives the community name as
                // Title and its CommunityId. With exactly 0, a one-second tip is shown. Any other
                // value does nothing.
                int  count= mDatas1.get(position).AddressCount;
                if (count  > 0) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Title", mDatas1.get(position).CommunityName);
                    params.put("CommunityId", mDatas1.get(position).CommunityId);
                    gotoActivity(PollingReportDetailsActivity.class.getName(), params);
                }else if(count == 0 ){
                    showTip("该小区暂无数据，请查看其它小区",1000);
                }
            }

        });

    }

    /*加载饼状图的数据*/
    private void setPieChartData(){
        // The chart styling is reapplied before the data on every chart response, so
        // setAllChartData's size and center-text settings are applied on top of the defaults.
        setChart(mPieChart);
        setAllChartData(mDatas2, mPieChart);
    }

    @Override
    public void initEvent() {
        // The activity itself is the listener for these four views; onClick dispatches on the view
        // id.
        mIBtnBack.setOnClickListener(this);
        mTvNextDay.setOnClickListener(this);
        mTvLastDay.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first, before this class's own cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            // The header edit button acts here as the mode switch and opens the bottom popup.
            case R.id.header_edit:
                openPopupWindow(v);
                break;
            // Step backward: this checks the network, shows the loading indicator, then lets the
            // previous-caption text choose between a day step and a month step.
            case R.id.tv_polling_report_last_day: //向过去查询
                if (iSInternetState == false) {
                    showTip("当前网络不可用");
                    return;
                }
                showLoading();
                String lastTime = mTvLastDay.getText().toString().trim();  // 显示的名称
                // The index is decremented before the request, so with index 0 the query asks for
                // getDistanceDay(-1), yesterday. handlerGetCommunityPollingCountsByPID2 reuses the
                // same index for the chart date and the caption.
                if(lastTime.equals("前一天")){
                    mCurrentDayIndex--;
                    //  获取小区巡检数量by物业公司 (根据物业公司的ID查询该物业公司所有小区待巡检数量)
                    mServices.getCommunityPollingCountsByPID ( mTel, mToken, mPid, "1", getDistanceDay(mCurrentDayIndex),  handlerGetCommunityPollingCountsByPID2);
                }else if(lastTime.equals("前一月")){
                    // The month is always counted from today's date, not from the shown caption.
                    // For example, index -2 asks for the date two months before today. The answer
                    // goes to handlerGetCommunityPollingCountsByPID4.
                    mCurrentMonthIndex--;
                    Date date = new Date(System.currentTimeMillis());
                    String time =  getMonthAgo(date,  mCurrentMonthIndex );  //前几个月的时间
                    mServices.getCommunityPollingCountsByPID ( mTel, mToken, mPid, "2", time,  handlerGetCommunityPollingCountsByPID4);
                }
                break;
            // Step forward: this mirrors the backward case, but the index is incremented.
            case R.id.tv_polling_report_next_day: //向将来查询
                if (iSInternetState == false) {
                    showTip("当前网络不可用");
                    return;
                }
                showLoading();
                String nextTime = mTvNextDay.getText().toString().trim();  // 显示的名称
                // From index -3 this moves to -2, two days before today, through the same day
                // handlers as the backward step.
                if(nextTime.equals("后一天")){
                    mCurrentDayIndex++;
                    //  获取小区巡检数量by物业公司 (根据物业公司的ID查询该物业公司所有小区待巡检数量)
                    mServices.getCommunityPollingCountsByPID ( mTel, mToken, mPid, "1", getDistanceDay(mCurrentDayIndex),  handlerGetCommunityPollingCountsByPID2);
                }else if(nextTime.equals("后一月")){
                    // Increments the month offset; the request again goes through
                    // handlerGetCommunityPollingCountsByPID4.
                    mCurrentMonthIndex++;
                    Date date = new Date(System.currentTimeMillis());
                    String time =  getMonthAgo(date,  mCurrentMonthIndex );  //前几个月的时间
                    mServices.getCommunityPollingCountsByPID ( mTel, mToken, mPid, "2", time,  handlerGetCommunityPollingCountsByPID4);
                }
                break;
            default:
            break;
        }
    }

    /**
     * Opens the bottom mode popup, unless it is already showing. The popup is not focusable and
     * ignores outside touches, so only its three rows close it. The window is dimmed to half alpha
     * while it shows.
     */
    private void openPopupWindow(View v) {
        // 防止重复按按钮
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        // 获取弹窗布局的视图
        mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_item_patrols_report,
                    null, false);
        // 创建PopupWindow实例
        mPopupWindow = new PopupWindow(mPopupWindowView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 设置背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
      // 设置模式
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        // 显示位置
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // 设置消失监听
        mPopupWindow.setOnDismissListener(this);
        setOnPopupViewClick(mPopupWindowView);
        // 设置背景半透明
        setBackgroundAlpha(0.5f);
    }

    /**
     * Binds the popup's three rows. The day and month rows first open their picker dialog and then
     * close the popup, and the cancel row only closes it.
     */
    private void setOnPopupViewClick(View view) {
        mllPollingReportDay = (LinearLayout) view.findViewById(R.id.ll_polling_report_day);
        mllPollingReportMonth = (LinearLayout) view.findViewById(R.id.ll_polling_report_month);
        mllPollingReportCancel = (LinearLayout) view.findViewById(R.id.ll_polling_report_cancel);

        // 按天
        mllPollingReportDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectDate();
                mPopupWindow.dismiss();

            }
        });
        // 按月
        mllPollingReportMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth();
             mPopupWindow.dismiss();
            }
        });
        // 取消
        mllPollingReportCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /*自定义日期选择的对话框(按天查询)*/
    public void selectDate() {
        // Builds a dialog around a spinner-only DatePicker. The negative button carries the
        // confirm label and the positive button the cancel label.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final  DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        dialog.setView(view);
        dialog.setTitle("选择日期");
        dialog.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    //  比较两个日期的大小(选择的日期和当前的日期进行比较)
                    showLoading();
                    StringBuilder sb = new StringBuilder();
                    // DatePicker months are zero-based, so 1 is added. %02d pads the month and
                    // day, which gives yyyy-MM-dd.
                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                            datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()));
                    mRecordDayTime  =  String.valueOf(sb);   //记录用户选择的日期
                    // The captions switch to day mode as soon as the date is confirmed, before any
                    // response arrives.
                    mTvLastDay.setText("前一天");
                    mTvNextDay.setText("后一天");
                    String dateTime1 = String.valueOf(sb);  //用户选择的日期
                    // Both the picked date and today are parsed from yyyyMMdd strings, so each
                    // Date is midnight and their difference is a whole number of days.
                    String dateTime = dateTime1.replace("-","");
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd");
                    String dateTime2 = simpleDateFormat1.format(new Date(System.currentTimeMillis())); //当前的日期
                    Date selectTime = simpleDateFormat1.parse(dateTime); // 选择的日期

                    Date currentTime = simpleDateFormat1.parse(dateTime2);
                    GregorianCalendar mySelectTime = new GregorianCalendar();
                    GregorianCalendar myCurrentTime = new GregorianCalendar();
                    //使用给定的 Date 设置此 Calendar 的时间。
                    mySelectTime.setTime(selectTime);
                    myCurrentTime.setTime(currentTime);
                    /*  标记选择时间的当前的天数 ( 用来控制 前一天和后一天)*/
                    mCurrentDayIndex =(int) ((mySelectTime.getTimeInMillis() - myCurrentTime.getTimeInMillis())/ (1000 * 3600 * 24));
                     //获取小区巡检数量by物业公司 (根据物业公司的ID查询该物业公司所有小区待巡检数量)
                    mServices.getCommunityPollingCountsByPID ( mTel, mToken, mPid, "1", String.valueOf(sb),  handlerGetCommunityPollingCountsByPID3);

                    dialog.cancel();
                }catch (ParseException e){
                    // A parse failure is only printed. In that case, no request is sent and the
                    // dialog is not cancelled from this handler.
                    e.printStackTrace();
                }
            }
        });
        dialog.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
    /*自定义日期选择的对话框(按月查询)*/
    public void selectMonth() {
        // Uses the same picker layout as selectDate. The day is still selectable, but only its
        // year and month feed the month offset, and the whole date is sent with "2".
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final  DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);

        dialog.setView(view);
        dialog.setTitle("选择月份");
        dialog.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                String  time1 = String.valueOf(sb);
                String  time2 = String.valueOf(sb);
                // The captions are not changed here. They switch to month mode only in
                // handlerGetPollingChartByPID5, after a successful chart response.
                mRecordMonthTime = String.valueOf(sb);   //记录用户选择的日期
                SimpleDateFormat  sdf1 =new SimpleDateFormat("yyyy-MM-dd");
                String  currentTime1 = sdf1.format(new Date(System.currentTimeMillis()));
                String  currentTime2 = sdf1.format(new Date(System.currentTimeMillis()));
                int  year1 = Integer.parseInt(time2.substring(0, 4));
                int  year2 = Integer.parseInt(currentTime2.substring(0, 4));
                int  month1 = Integer.parseInt(time1.substring(5, 7));
                int  month2 = Integer.parseInt(currentTime1.substring(5, 7));
                // Example: picking month 11 of the previous year while the current month is 2
                // gives (-1)×12 + 11 − 2 = -3. Later steps then call getMonthAgo(today, -4) or
                // (today, -2).
                mCurrentMonthIndex = (year1- year2)*12 + month1 - month2 ;

                //  获取小区巡检数量by物业公司 (按月查询)
                mServices.getCommunityPollingCountsByPID ( mTel, mToken, mPid, "2", mRecordMonthTime,  handlerGetCommunityPollingCountsByPID5);
                dialog.cancel();
            }
        });
        dialog.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * 设置屏幕背景透明度
     */
    public void setBackgroundAlpha(float f) {
        // Sets the activity window's alpha and adds FLAG_DIM_BEHIND. The popup passes 0.5 and
        // onDismiss passes 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Undoes the dimming from openPopupWindow, whichever popup row caused the dismiss.
        setBackgroundAlpha(1.0f);
    }

    // 获取某个日期的上几个月是几号
    public  String  getMonthAgo(Date date, int  monthAgo)  {
        // Calendar.add accepts negative or positive months and clamps the day to the target
        // month's length. For example, the 31st moved into a 30-day month becomes the 30th.
        SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendar.MONTH, monthAgo);// 加几个月
        String time1=time.format(calendar.getTime());
        return  time1;
    }

    /**
     * 获取指定日期数的日期
     *
     * @param day  0今天，1明天，2后天，-1昨天，-2前天
     */
    public static String  getDistanceDay(int day) {

        // Adds the offset to today's day of month. The lenient Calendar carries overflow into the
        // month and year, so day 1 with -1 becomes the last day of the previous month. The result
        // is formatted as yyyy-MM-dd.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.DATE, calendar.get(calendar.DATE) + day);
        Date date1 = null;
        try {
            date1 = df.parse(df.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return df.format(date1);
    }

    /*巡检报表的主页图标*/
    private Handler handlerGetCommunityPollingCountsByPID = new Handler() {
        // Handles the first day query. REQUEST_FAILURE is only logged with 0, and DATA_FAILURE
        // shows a tip. On success with a non-null list, mDatas1 is replaced, the total recomputed
        // and the list rebuilt, then today's chart is requested with "1".
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                       Log.i("polling333",0+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0 ;
                        mDatas1.addAll((Collection<? extends PollingReportCommunityDatas>) message.obj);
                        for (int i = 0 ; i < mDatas1.size() ; i++){
                            // Example: communities with counts 2, 0 and 5 give a total of 7, which
                            // the chart shows as its center number.
                            mPatrolsPointCount = mPatrolsPointCount + (int)mDatas1.get(i).AddressCount;
                        }
                        setListViewData();
                        // Today is formatted again here, so the chart asks for the same day as the
                        // initial counts request.
                        String  cutTime = sdf.format(new Date(System.currentTimeMillis()));
                        // 获取巡检报表饼状图的数据(本日)
                        mServices.getPollingReportChartByPID(mTel , mToken , mPid , "1" , cutTime ,  handlerGetPollingChartByPID);
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };

    /*获取巡检报表饼状图的数据*/
    private Handler handlerGetPollingChartByPID = new Handler() {
        // Chart counterpart of the first query. It replaces mDatas2 and redraws, leaving the
        // caption as initView set it. Request failures log 1, to tell them apart from the counts
        // handlers.
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                       Log.i("polling333",1+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) message.obj);
                        setPieChartData(); // 设置饼状图的数据
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };
    /*巡检报表的主页图标(点击向前查询、向后查询)*/
    private Handler handlerGetCommunityPollingCountsByPID2 = new Handler() {
        // Same list handling as the first query, but the chart date comes from
        // getDistanceDay(mCurrentDayIndex). The chart therefore matches the day the counts were
        // fetched for, as long as the index has not moved in between.
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("polling333",0+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0 ;
                        mDatas1.addAll((Collection<? extends PollingReportCommunityDatas>) message.obj);
                        for (int i = 0 ; i < mDatas1.size() ; i++){
                            mPatrolsPointCount = mPatrolsPointCount + (int)mDatas1.get(i).AddressCount;
                        }
                        setListViewData();
                        // 获取巡检报表饼状图的数据(按天)
                        mServices.getPollingReportChartByPID(mTel, mToken, mPid, "1", getDistanceDay(mCurrentDayIndex),handlerGetPollingChartByPID2);
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };

    /*获取巡检报表饼状图的数据(按天查询)*/
    private Handler handlerGetPollingChartByPID2 = new Handler() {
        // Besides redrawing, this rebuilds the day caption from mCurrentDayIndex. The caption
        // therefore only changes when a chart response succeeds.
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("polling333",1+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) message.obj);
                        String time2 = getDistanceDay(mCurrentDayIndex);
                        String showTime = time2.substring(0,4) + "年" + time2.substring(5, 7) + "月" + time2.substring(8,10) +"日" ;
                        mTvShowTime.setText(showTime);
                        setPieChartData(); // 设置饼状图的数据
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };


    /*巡检报表的主页图标(根据用户选择的日期获取数据)*/
    private Handler handlerGetCommunityPollingCountsByPID3 = new Handler() {
        // Handles a picked day. The chart request goes to handlerGetPollingChartByPID2, which
        // captions from the offset selectDate computed. mRecordDayTime is assigned in selectDate
        // before this request is sent.
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("polling333",0+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0 ;
                        mDatas1.addAll((Collection<? extends PollingReportCommunityDatas>) message.obj);
                        for (int i = 0 ; i < mDatas1.size() ; i++){
                            mPatrolsPointCount = mPatrolsPointCount + (int)mDatas1.get(i).AddressCount;
                        }
                        setListViewData();

                        if (mRecordDayTime != null) {
                      // 获取巡检报表饼状图的数据(按天)
                        mServices.getPollingReportChartByPID(mTel, mToken, mPid, "1", getDistanceDay(mCurrentDayIndex), handlerGetPollingChartByPID2);
                        }

                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };

    /*巡检报表的主页图标(点击前一月、后一月)*/
    private Handler handlerGetCommunityPollingCountsByPID4 = new Handler() {
        // Handles a month step. The chart date is recomputed from today and mCurrentMonthIndex,
        // then sent with "2" to handlerGetPollingChartByPID4.
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("polling333",0+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0 ;
                        mDatas1.addAll((Collection<? extends PollingReportCommunityDatas>) message.obj);
                        for (int i = 0 ; i < mDatas1.size() ; i++){
                            mPatrolsPointCount = mPatrolsPointCount + (int)mDatas1.get(i).AddressCount;
                        }
                        setListViewData();

                        Date date = new Date(System.currentTimeMillis());
                        String time =  getMonthAgo(date,  mCurrentMonthIndex );  //前几个月的时间
                        // 获取巡检报表饼状图的数据(按月)
                        mServices.getPollingReportChartByPID(mTel, mToken, mPid, "2", time,handlerGetPollingChartByPID4);

                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };

    /*获取巡检报表饼状图的数据(点击前一月、后一月)*/
    private Handler handlerGetPollingChartByPID4 = new Handler() {
        // The caption shows only the year and month of the date derived from mCurrentMonthIndex.
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("polling333",1+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) message.obj);
                        Date date = new Date(System.currentTimeMillis());
                        String time =  getMonthAgo(date,  mCurrentMonthIndex );  //前几个月的时间
                        String showTime = time.substring(0,4) + "年" + time.substring(5, 7) + "月";
                        mTvShowTime.setText(showTime);
                        setPieChartData(); // 设置饼状图的数据
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };

    /*巡检报表的主页图标(根据用户选择的月份获取数据)*/
    private Handler handlerGetCommunityPollingCountsByPID5 = new Handler() {
        // Handles a picked month. The chart request sends the stored picked date unchanged, with
        // "2".
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("polling333",0+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas1.clear();
                        mPatrolsPointCount = 0 ;
                        mDatas1.addAll((Collection<? extends PollingReportCommunityDatas>) message.obj);
                        for (int i = 0 ; i < mDatas1.size() ; i++){
                            mPatrolsPointCount = mPatrolsPointCount + (int)mDatas1.get(i).AddressCount;
                        }
                        setListViewData();
                        // 获取巡检报表饼状图的数据(按月)
                        mServices.getPollingReportChartByPID(mTel, mToken, mPid, "2", mRecordMonthTime,handlerGetPollingChartByPID5);

                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };


    /*获取巡检报表饼状图的数据(下拉列表按月查询)*/
    private Handler handlerGetPollingChartByPID5 = new Handler() {
        // This is where the captions switch to month mode. Month stepping therefore becomes
        // possible only after a picked month's chart has loaded.
        public void handleMessage(Message message) {
            closeLoading();
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("polling333",1+"");
                    break;
                case BaseServices.DATA_SUCCESS: {
                    if(message.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) message.obj);
                        mTvLastDay.setText("前一月");
                        mTvNextDay .setText("后一月");

                        // The caption comes from the picked string itself, not from
                        // mCurrentMonthIndex, although both refer to the same month.
                        String showTime = mRecordMonthTime.substring(0,4) + "年" + mRecordMonthTime.substring(5, 7) + "月";
                        mTvShowTime.setText(showTime);
                        setPieChartData(); // 设置饼状图的数据
                    }
                   break;
                }
                case BaseServices.DATA_FAILURE:{
                    showTip("失败",1000);
                    break;
                }
            }
            super.handleMessage(message);
        }

    };



    /*设置饼状图的样式*/
    public void setChart(PieChart mPieChart) {
        // Sets the chart's appearance: percentage values, no description, a white center hole of
        // radius 61, center text, manual rotation, tap highlighting, entry labels and a wrapped
        // legend below the chart. The empty no-data text means an empty chart draws nothing.
        mPieChart.setFocusable(true);
        mPieChart.setFocusableInTouchMode(true);
        mPieChart.requestFocus();
        mPieChart.setUsePercentValues(true);//设置使用百分比
        mPieChart.getDescription().setEnabled(false);//设置隐藏描述
        mPieChart.setExtraOffsets(8.f, 8.f, 8.f, 8.f);//设置饼状图四周的偏移量
        mPieChart.setDragDecelerationFrictionCoef(0.95f); //设置触摸阻力系数
        // 中间圆洞
        mPieChart.setDrawHoleEnabled(true);//设置图表是否有洞，圆洞
        mPieChart.setHoleRadius(61f); //设置图表中圆洞的半径
        mPieChart.setHoleColor(Color.WHITE);//设置图表中圆洞的颜色
        mPieChart.setTransparentCircleAlpha(110); //设置图表中圆洞周围的“虚化圈”的透明度，范围[0-255]
        mPieChart.setTransparentCircleRadius(61f);
        // 圆洞中的文字
        mPieChart.setDrawCenterText(true);//设置是否绘制中心文本
        mPieChart.setCenterTextSize(16);
        // 饼状图的转动
        mPieChart.setRotationAngle(0);//设置饼状图旋转的角度
        mPieChart.setRotationEnabled(true);//设置饼状图是否能手动旋转
        mPieChart.setHighlightPerTapEnabled(true);//设置高亮

        mPieChart.setDragDecelerationFrictionCoef(0.95f);//设置触摸阻力系数

        mPieChart.setDrawEntryLabels(true);// 设置是否绘制Label
        mPieChart.setEntryLabelColor(R.color.green_1);//设置Label的颜色
        mPieChart.setEntryLabelTextSize(10f); //设置Label的大小

        mPieChart.setDrawSlicesUnderHole(false);// 设置孔下方是否的切片
        mPieChart.setNoDataText(""); //设置显示的文本数据
        // 饼状图下面的下放的描述
        Legend l = mPieChart.getLegend();
        l.setEnabled(true);
        // The legend sits centered below the chart and wraps long rows of entries.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        // 设置偏移量
        l.setYOffset(10f);
        // 换行
        l.setWordWrapEnabled(true);

        // The color resource is resolved to an ARGB int here. Together with the 16f size, these
        // label settings are the ones in effect after this method.
        mPieChart.setEntryLabelColor(getResources().getColor(R.color.green_1));
        mPieChart.setEntryLabelTextSize(16f);

    }
    /*加载所有的内容数据*/
    private void setAllChartData( List<PollingReportPieChartDetails>  data, PieChart mPieChart) {
        // 分割Entry[value (状态的数量） data (状态的名称)]
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // Items with a Count of 0 are left out, so no zero-width slices are drawn. For example,
        // counts 4, 0 and 6 give two slices of 40% and 60%.
        for (int i = 0; i < data.size(); i++) {
            float dataItem = data.get(i).Count;
            Log.i("pollingChart","dataItem==="+dataItem);
            if ( dataItem != 0) {
                entries.add(new PieEntry(data.get(i).Count, data.get(i).Name));
            }
        }
        ArrayList<Integer> colors = new ArrayList<>();
        // Colors are assigned per data item, zero items included. The expression i − (i/l)×l is i
        // mod l, so with four colors item 5 gets COLORS[1].
        for (int i = 0; i < data.size(); i++) {

            if (i < COLORS.length) {
                colors.add(COLORS[i]);
            } else {
                final int l = COLORS.length;
                colors.add(COLORS[i - ((i / l) * l)]);
            }
        }


        // Center text, minimum height and offsets change only when there is at least one data
        // item. With an empty list, the chart keeps whatever those were before.
        if(data.size()>0){

            if(mPatrolsPointCount == 0){
                mPieChart.setCenterText("暂无相关数据");
                mPieChart.setCenterTextColor(Color.parseColor("#15B59E"));
                mPieChart.setCenterTextSize(14);

            }else if(mPatrolsPointCount >0 ) {
                mPieChart.setCenterText(mPatrolsPointCount + "\n巡检任务总数");
                mPieChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mPieChart.setCenterTextSize(14);
            }
            // Size bands by slice count: under 5 slices uses 350 dp with wide 30 offsets, 5–14
            // uses 360 dp, and 15 or more uses 400 dp, both with 10 offsets.
            if(entries.size()>=15){
                mPieChart.setMinimumHeight(Utility.dip2px(this, 400));
                mPieChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);//设置饼状图四周的偏移量
            }
            if(entries.size()<5){
                mPieChart.setMinimumHeight(Utility.dip2px(this, 350));
                mPieChart.setExtraOffsets(30.f, 30.f, 30.f, 30.f);//设置饼状图四周的偏移量
            }
            if(entries.size()>=5 && entries.size()<10){

                mPieChart.setMinimumHeight(Utility.dip2px(this, 360));
                mPieChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);//设置饼状图四周的偏移量
            }
            if(entries.size()>=10 && entries.size()<15){
                mPieChart.setMinimumHeight(Utility.dip2px(this, 360));
                mPieChart.setExtraOffsets(10.f, 10.f, 10.f, 10.f);//设置饼状图四周的偏移量
            }

        }
        //  设置底部图例的间距
        Legend l = mPieChart.getLegend();
        l.setXEntrySpace(3f);
        l.setYEntrySpace(5f);

        // The dataset has an empty label. Values and names are drawn outside the slices, joined by
        // green lines, and a tapped slice moves out by 5.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(5f);
        //数值和标签显示在扇区外侧
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(getResources().getColor(R.color.green_1));
        dataSet.setColors(colors);
        PieData data1 = new PieData(dataSet);
        data1.setValueFormatter(new MyValueFormatter());
        // The formatter set last is the one the data keeps. PercentFormatter shows the percentages
        // produced by setUsePercentValues(true) in setChart.
        data1.setValueFormatter(new PercentFormatter());
        data1.setValueTextSize(14f);
        data1.setValueTextColor(getResources().getColor(R.color.green_1));
        mPieChart.setData(data1);
        // Clears any slice highlighted from the previous data, then forces a redraw with the new
        // data.
        mPieChart.highlightValues(null);
        mPieChart.invalidate();

    }

    /**
     * Formats a value with grouping and one decimal and appends " $". For example, 1234.56 becomes
     * "1,234.6 $".
     */
    public static class MyValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $"; // 追加美元符号
        }
    }

}
