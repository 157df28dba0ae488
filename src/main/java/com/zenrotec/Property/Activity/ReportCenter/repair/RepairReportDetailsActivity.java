/*
 * Shows the repair reports of one community as a list of rows and a pie chart, for a single day or
 * a whole month, and for a month also a second pie of owner ratings. Each request sends a
 * yyyy-MM-dd string with mode "1" for a day or "2" for a month to Customer_Services and names the
 * Handler whose handleMessage takes the reply. List handlers fill mDatas1 and then ask for pie
 * data, pie handlers fill mDatas2 and draw, and the month pie handlers go on to ask for rating
 * data, which is drawn from mDatas3. The offsets mCurrentDayIndex and mCurrentMonthIndex count
 * from today and are shared by the arrow clicks, the two pickers and the handlers.
 */
package com.zenrotec.Property.Activity.ReportCenter.repair;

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
import android.widget.AdapterView;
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
import com.zenrotec.business.Entities.ComplaintListViewData;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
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
 * Registers itself as the dismiss listener of the mode popup, so onDismiss can undo the dimming
 * that openPopupWindow applies.
 */
public class RepairReportDetailsActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener{
    private ImageButton mIBtnBack;
    private TextView  mTvTitle;
    private TextView mTvLast,mTvNext,mTvShowTime,mTv;
    /**
     * Rows of the list. Every adapter built in setListViewData wraps this same instance, and the
     * item click reads it by position, so the handlers clear and refill it rather than replace it.
     */
    private List<ComplaintListViewData>  mDatas1;
    /**
     * Categories of the first pie. Each entry with a non-zero Count becomes a slice in
     * setAllChartData.
     */
    private List<PollingReportPieChartDetails>  mDatas2;
    /**
     * Rating categories of the second pie. handlerGetStarPieChart sums their Count values into
     * mCurrentRepairScoreCount before drawing.
     */
    private List<PollingReportPieChartDetails>  mDatas3;
    private ImageButton mIbtnSwitchMode;
    private BaseListViewAdapter<ComplaintListViewData> mAdapter;
    private String mCommunityIdStr;
    private String mTitleStr;
    /**
     * Produces the yyyy-MM-dd strings sent to the service. The title code depends on that fixed
     * layout when it cuts the year, month and day out with substring ranges 0-4, 5-7 and 8-10.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Customer_Services       mServices;
    private PieChart mPieChart, mPieChart2;
    /**
     * Four slice colours, reused in turn by index in both chart builders once a list has more than
     * four entries.
     */
    public static final int[]       COLORS      = { Color.rgb (240, 76, 124), Color.rgb(0, 191, 255), Color
            .rgb(245, 166, 35), Color.rgb(200, 214, 64)};
    /**
     * The list whose adapter setListViewData replaces on every reply that carries rows.
     */
    private CustomChildListView mLv_complaintlist;
    //valuearraylist集合的size,维修任务总数
    private int mRepairTaskCount = 0;
   //定义当前日期下标 下标0表示今天
    private int mCurrentDayIndex = 0;
    //定义当前月份下标 下标0表示本月
    private int mCurrentMonthIndex = 0;
    //选择的月份和日期
    private String mRecordMonthTime,mRecordDayTime;
    /**
     * mll1 is shown together with the first chart when a list reply carries rows, and mll2 is
     * shown together with mTv when the reply object is null. mll3 holds the rating section: day
     * mode hides it, and in month mode handlerGetStarPieChart shows it only when the rating total
     * is above zero.
     */
    private LinearLayout mll1,mll2,mll3;
    //查询星评Count数量总数
    private int mCurrentRepairScoreCount=0;
    /**
     * Reads the Title and CommunityId extras before any request is sent, because every request
     * carries mCommunityIdStr. The loading indicator shown here is closed by
     * handlerGetRepairPieChartByCID or by the null or failure branch of handlerGetRepairListByCID.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_report_repair_details_show);

        mTitleStr = getIntent().getStringExtra("Title");
        mCommunityIdStr=getIntent().getStringExtra("CommunityId");

        mDatas1=new ArrayList<>();
        mDatas2=new ArrayList<>();
        mDatas3=new ArrayList<>();
        mServices=new Customer_Services(this);

        mLv_complaintlist=findViewById(R.id.can_content_view);
        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText(mTitleStr);
        mIBtnBack = findViewById(R.id.header_back);
        mIbtnSwitchMode = findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);
        mTvLast = findViewById(R.id.tv_repair_report_last_day);
        mTvNext = findViewById(R.id.tv_repair_report_next_day);
        mTvShowTime = findViewById(R.id.tv_repair_report_showTime);
        mTv = findViewById(R.id.tv_repair_report_1);
        mll1 = findViewById(R.id.ll_repair_report_1);
        mll2 = findViewById(R.id.ll_repair_report_2);
        mll3 = findViewById(R.id.ll_repair_report_3);
        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);
        mPieChart2 = (PieChart) findViewById(R.id.spread_pie_chart2);
        //查询数据
        showLoading();
        // Today's date in yyyy-MM-dd form. The title replaces its two dashes with 年 and 月 and
        // appends 日.
        String currentTimeMillis = sdf.format(new Date(System.currentTimeMillis()));
        String changeTime = currentTimeMillis.substring(0,4)+"年"+currentTimeMillis.substring(5,7)+"月"+currentTimeMillis.substring(8,10)+"日";
        mTvShowTime.setText(changeTime);
        // Opens in day mode ("1") for today, with the reply going to handlerGetRepairListByCID.
        // Every list request in this class passes the "" and "10000" arguments unchanged.
        mServices.getRepairListByCID(UserInformation.getUserInfo().Tel,
                gsApplication.getLabel(), mCommunityIdStr, currentTimeMillis, "1", "","10000",
                handlerGetRepairListByCID);
    }
    /**
     * All four clickable views are routed to onClick of this activity.
     */
    @Override
    public void initEvent() {
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The two arrows have no fixed meaning. Their current label text decides whether they step
        // by day or by month. The labels are switched in selectDate, in
        // handlerGetRepairListByCID5 and in handlerGetRepairPieChartByCID5.
        switch (view.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            case R.id.header_edit:
                openPopupWindow(view);
                break;
            // The offset is moved before the request is sent, so the handlers that later read
            // mCurrentDayIndex or mCurrentMonthIndex build their dates and titles from the new
            // value.
            case R.id.tv_repair_report_last_day:
                showLoading();
                String tv_repair_report_last_day = mTvLast.getText().toString().trim();

                // In day mode the reply goes to handlerGetRepairListByCID2, which recomputes the
                // same date from mCurrentDayIndex when it asks for the pie.
                if (tv_repair_report_last_day.equals("前一天")){
                    //每选择一次前一天，日期向前推一天
                    mCurrentDayIndex -= 1;
                    //加载当日报修明细
                    mServices.getRepairListByCID(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(), mCommunityIdStr, getDistanceDay(mCurrentDayIndex), "1", "","10000",
                            handlerGetRepairListByCID2);
                }else if (tv_repair_report_last_day.equals("前一月")){
                    //每选择一次前一月，日期向前推一月
                    mCurrentMonthIndex -= 1;
                    // The month offset is applied to the current moment through getMonthAgo. For
                    // example, an offset of -2 gives today's day of the month, two months back, as
                    // yyyy-MM-dd, and that string is sent with mode "2".
                    Date mDate = new Date(System.currentTimeMillis());
                  String month = getMonthAgo(mDate,mCurrentMonthIndex);
                    Log.i("kljlkjkljkljlkjlk","month==="+month);
                    mServices.getRepairListByCID(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(), mCommunityIdStr, month, "2", "","10000",
                            handlerGetRepairListByCID4);
                }
                break;
            // Moves the offset forward. The code sets no limit in either direction, so the arrows
            // can reach days or months after today.
            case R.id.tv_repair_report_next_day:
                showLoading();
                String tv_repair_report_next_day = mTvNext.getText().toString().trim();
                if (tv_repair_report_next_day.equals("后一天")){
                    //每选择一次后一天，日期向后推一天
                    mCurrentDayIndex += 1;
                    Log.i("absmnbdmnaasd","111mCurrentDayIndex=="+mCurrentDayIndex);
                    //加载当日报修明细
                    mServices.getRepairListByCID(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(), mCommunityIdStr, getDistanceDay(mCurrentDayIndex), "1", "","10000",
                            handlerGetRepairListByCID2);
                }else if (tv_repair_report_next_day.equals("后一月")){
                    //每选择一次后一月，日期向后推一月
                    mCurrentMonthIndex += 1;
                    Date mDate = new Date(System.currentTimeMillis());
                    String month = getMonthAgo(mDate,mCurrentMonthIndex);
                    mServices.getRepairListByCID(UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(), mCommunityIdStr, month, "2", "","10000",
                            handlerGetRepairListByCID4);
                }
                break;
        }
    }
    /**
     * Builds a new adapter over mDatas1 and sets it on the list, which redraws with the current
     * rows. It must run after mDatas1 has been refilled. The same listener is set again on every
     * call.
     */
    private void setListViewData() {
        mAdapter = new BaseListViewAdapter<ComplaintListViewData>(this,R.layout.complaint_report_item, mDatas1) {
            @Override
            public void convert(BaseViewHolder holder, ComplaintListViewData complaintListViewData) {

                TextView tv_complaint_report_item_status = holder.getView(R.id.tv_complaint_report_item_status);
                TextView tv_complaint_report_item_name = holder.getView(R.id.tv_complaint_report_item_name);
                TextView tv_complaint_report_item_content = holder.getView(R.id.tv_complaint_report_item_content);
                // The status label and its colour are chosen by three Type values: red for 未处理,
                // orange for 进行中 and green for 已处理. In all three cases the name and content are
                // grey. A Type outside these three leaves the row's views as the adapter passed
                // them in.
                switch (complaintListViewData.Type){
                    case "未处理":
                        tv_complaint_report_item_status.setText("["+complaintListViewData.Type+"]");
                        tv_complaint_report_item_name.setText(complaintListViewData.UName);
                        tv_complaint_report_item_content.setText(complaintListViewData.Content);
                        tv_complaint_report_item_status.setTextColor(Color.parseColor("#E13C3D"));
                        tv_complaint_report_item_name.setTextColor(Color.parseColor("#9B9B9B"));
                        tv_complaint_report_item_content.setTextColor(Color.parseColor("#9B9B9B"));
                        break;
                    case "进行中":
                        tv_complaint_report_item_status.setText("["+complaintListViewData.Type+"]");
                        tv_complaint_report_item_name.setText(complaintListViewData.UName);
                        tv_complaint_report_item_content.setText(complaintListViewData.Content);
                        tv_complaint_report_item_status.setTextColor(Color.parseColor("#F1961C"));
                        tv_complaint_report_item_name.setTextColor(Color.parseColor("#9B9B9B"));
                        tv_complaint_report_item_content.setTextColor(Color.parseColor("#9B9B9B"));
                        break;
                    case "已处理":
                        tv_complaint_report_item_status.setText("["+complaintListViewData.Type+"]");
                        tv_complaint_report_item_name.setText(complaintListViewData.UName);
                        tv_complaint_report_item_content.setText(complaintListViewData.Content);
                        tv_complaint_report_item_status.setTextColor(Color.parseColor("#45A18C"));
                        tv_complaint_report_item_name.setTextColor(Color.parseColor("#9B9B9B"));
                        tv_complaint_report_item_content.setTextColor(Color.parseColor("#9B9B9B"));
                        break;
                }
            }
        };
        mLv_complaintlist.setAdapter(mAdapter);
        // Opens RepairReportSpecificDetailsActivity with the clicked row's ID under the key "ID".
        // The position indexes mDatas1 directly, so the list and mDatas1 must stay in step.
        mLv_complaintlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> mHashMap = new HashMap<>();
                ComplaintListViewData mPropertyAnnouncement = mDatas1.get(position);
                mHashMap.put("ID", mPropertyAnnouncement.ID);
                gotoActivity(RepairReportSpecificDetailsActivity.class.getName(), mHashMap);
            }
        });
    }
    /**
     * Handles the first-day reply from initView. A non-null reply replaces the rows, records their
     * count, shows the list and the chart, and then chains the pie request. mRepairTaskCount must
     * be set before that request, because setAllChartData reads it for the centre text. A null
     * reply closes loading, shows the empty views and resets the title.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairListByCID = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    //查询日期总数的
                    String currentTimeMillis = sdf.format(new Date(System.currentTimeMillis()));
                    if (msg.obj!=null){
                        mDatas1.clear();
                        mRepairTaskCount=0;
                        mDatas1.addAll((Collection<? extends ComplaintListViewData>) msg.obj);
                        //报修总数
                        mRepairTaskCount=mDatas1.size();

                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();
                        //查询饼图数据
                            mServices.getRepairPieChartByCID(UserInformation.getUserInfo().Tel,
                                    gsApplication.getLabel(), mCommunityIdStr, currentTimeMillis, "1",
                                    handlerGetRepairPieChartByCID);
                    }else {
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        String month = currentTimeMillis.substring(0,4)+"年"+currentTimeMillis.substring(5,7)+"月"+currentTimeMillis.substring(8,10)+"日";
                        mTvShowTime.setText(month);
                    }
                    break;
                // A data failure closes the loading indicator and shows a short "失败" tip. The
                // REQUEST_FAILURE branch here, and in the other handlers, only writes a log line.
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Ends the opening chain. It closes loading for every message before the switch. A non-null
     * reply replaces mDatas2 and redraws the first chart. A null success leaves the chart as it
     * was.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairPieChartByCID = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles day-arrow replies. It works like handlerGetRepairListByCID, but takes its date from
     * getDistanceDay(mCurrentDayIndex) at reply time and sends the pie reply to
     * handlerGetRepairPieChartByCID2, which also updates the title.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairListByCID2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas1.clear();
                        mRepairTaskCount=0;
                        mDatas1.addAll((Collection<? extends ComplaintListViewData>) msg.obj);
                        //报修总数
                        mRepairTaskCount=mDatas1.size();
                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();
                        //查询饼图数据
                        mServices.getRepairPieChartByCID(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mCommunityIdStr, getDistanceDay(mCurrentDayIndex), "1",
                                handlerGetRepairPieChartByCID2);
                    }else {
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        // For an empty reply the title is rebuilt from the offset. For example, an
                        // offset of -1 shows yesterday in the 年月日 form.
                        String changeTime = getDistanceDay(mCurrentDayIndex);
                        String change = changeTime.substring(0,4)+"年"+changeTime.substring(5,7)+"月"+changeTime.substring(8,10)+"日";
                        mTvShowTime.setText(change);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Closes loading first. It updates the title only when the pie reply is non-null, so after a
     * null or failed pie reply the title keeps its earlier text.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairPieChartByCID2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        //每次获取的饼图日期
                        String distanceDay = getDistanceDay(mCurrentDayIndex);
                        Log.i("absmnbdmnaasd","distanceDay=="+distanceDay);
                        String change = distanceDay.substring(0,4)+"年"+distanceDay.substring(5,7)+"月"+distanceDay.substring(8,10)+"日";
                        mTvShowTime.setText(change);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles the reply to selectDate. The pie request uses mRecordDayTime, the exact picked
     * string, while the titles are rebuilt from mCurrentDayIndex, which selectDate set from the
     * gap between the picked day and today.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairListByCID3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas1.clear();
                        mRepairTaskCount=0;
                        mDatas1.addAll((Collection<? extends ComplaintListViewData>) msg.obj);
                        //报修总数
                        mRepairTaskCount=mDatas1.size();
                        setListViewData();
                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();
                        //查询饼图数据
                        mServices.getRepairPieChartByCID(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mCommunityIdStr, mRecordDayTime, "1",
                                handlerGetRepairPieChartByCID2);
                    }else {
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        String distanceDay = getDistanceDay(mCurrentDayIndex);
                        String change = distanceDay.substring(0,4)+"年"+distanceDay.substring(5,7)+"月"+distanceDay.substring(8,10)+"日";
                        mTvShowTime.setText(change);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles month-arrow replies. It hides mll3 in both branches, so no rating section is shown
     * until handlerGetStarPieChart decides from the new totals. The pie request uses today plus
     * mCurrentMonthIndex months, with mode "2".
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairListByCID4 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas1.clear();
                        mRepairTaskCount=0;
                        mDatas1.addAll((Collection<? extends ComplaintListViewData>) msg.obj);
                        //报修总数
                        mRepairTaskCount=mDatas1.size();
                        setListViewData();
                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        mll3.setVisibility(View.GONE);
                        setListViewData();
                        Date mDate1 = new Date(System.currentTimeMillis());
                        //查询当前月份下标对应月份的饼图数据
                        String month = getMonthAgo(mDate1,mCurrentMonthIndex);
                        mServices.getRepairPieChartByCID(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mCommunityIdStr, month, "2",
                                handlerGetRepairPieChartByCID4);
                    }else {
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        mll3.setVisibility(View.GONE);
                        Date mDate2 = new Date(System.currentTimeMillis());
                        String month = getMonthAgo(mDate2,mCurrentMonthIndex);
                        // A month title keeps only the year and month. The yyyy-MM-dd string is
                        // cut at 0-4 and 5-7 and shown with 年 and 月, and the day is dropped.
                        String change = month.substring(0,4)+"年"+month.substring(5,7)+"月";
                        mTvShowTime.setText(change);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * After drawing the month pie, it asks for the ratings of the same month string. Loading is
     * already closed at the top, so the rating request runs with no indicator shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairPieChartByCID4 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        //每次获取的饼图日期
                        Date mDate2 = new Date(System.currentTimeMillis());
                        String month = getMonthAgo(mDate2,mCurrentMonthIndex);
                        String change = month.substring(0,4)+"年"+month.substring(5,7)+"月";
                        mTvShowTime.setText(change);
                        setPieChartData();
                        //请求业主评价数据
                        mServices.getRepairScoreByCID(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mCommunityIdStr, month, "2",
                                handlerGetStarPieChart);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the reply to selectMonth, using mRecordMonthTime, which still holds the picked day.
     * On a null reply it switches the arrows to month labels here. On success the switch happens
     * only in handlerGetRepairPieChartByCID5, so a null or failed pie reply leaves the arrows in
     * their previous mode.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairListByCID5 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas1.clear();
                        mRepairTaskCount=0;
                        mDatas1.addAll((Collection<? extends ComplaintListViewData>) msg.obj);
                        //报修总数
                        mRepairTaskCount=mDatas1.size();
                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();
                        //查询所选月份的饼图数据
                        mServices.getRepairPieChartByCID(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mCommunityIdStr, mRecordMonthTime, "2",
                                handlerGetRepairPieChartByCID5);
                    }else {
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        mll3.setVisibility(View.GONE);
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        String change = mRecordMonthTime.substring(0,4)+"年"+mRecordMonthTime.substring(5,7)+"月";
                        mTvShowTime.setText(change);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Closes loading. A non-null reply switches the arrows to month stepping, sets the 年月 title
     * from mRecordMonthTime, draws the pie and then asks for that month's ratings.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetRepairPieChartByCID5 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas2.clear();
                        mDatas2.addAll((Collection<? extends PollingReportPieChartDetails>) msg.obj);
                        //每次获取的饼图日期
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        String change = mRecordMonthTime.substring(0,4)+"年"+mRecordMonthTime.substring(5,7)+"月";
                        mTvShowTime.setText(change);
                        setPieChartData();
                        //请求业主评价数据
                        mServices.getRepairScoreByCID(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mCommunityIdStr, mRecordMonthTime, "2",
                                handlerGetStarPieChart);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Closes loading and, on a non-null reply, replaces mDatas3 and sums its counts. For example,
     * counts 3, 0 and 2 give 5, so mll3 stays visible. If every count is 0 the section is hidden,
     * but the second chart is still rebuilt.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerGetStarPieChart = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        mDatas3.clear();
                        mCurrentRepairScoreCount = 0;
                        mDatas3.addAll((Collection<? extends PollingReportPieChartDetails>)msg.obj);
                        Log.i("asdasdfdsfgdfg","mDatas3.size()==="+mDatas3.size());
                        for (int i = 0; i < mDatas3.size(); i++)
                            mCurrentRepairScoreCount += mDatas3.get(i).Count;
                        mll3.setVisibility(View.VISIBLE);
                        if (mCurrentRepairScoreCount==0)
                            mll3.setVisibility(View.GONE);
                        setPieChartData2();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tester333", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * setChart restyles the chart and starts a 1000 ms vertical animation, so every refresh of the
     * first pie animates again before the data is loaded.
     */
    private void setPieChartData() {
        setChart(mPieChart);
        setAllChartData(mDatas2, mPieChart);
    }
    /**
     * Same sequence for the rating pie. It must follow the summing in handlerGetStarPieChart,
     * because setAllChartData2 reads mCurrentRepairScoreCount.
     */
    private void setPieChartData2() {
        setChart(mPieChart2);
        setAllChartData2(mDatas3, mPieChart2);
    }
    /**
     * Turns each non-zero Count into a slice labelled with its Name, picks colours by index in
     * listCount, sets the centre text from mRepairTaskCount and sizes the chart by the number of
     * slices.
     */
    private void setAllChartData(List<PollingReportPieChartDetails>listCount,PieChart mChart) {
        ArrayList<PieEntry> valuearraylist = new ArrayList<>();
        ArrayList<Integer>  colorslist     = new ArrayList<>();
        for (int i = 0; i < listCount.size(); i++) {
            float value = (float) listCount.get(i).Count;
            if (value != 0)
                valuearraylist.add(new PieEntry(value, listCount.get(i).Name));
        }
        // 设置颜色
        for (int i = 0; i < listCount.size(); i++) {
            if (i < COLORS.length) {
                colorslist.add(COLORS[i]);
            } else {
                // Integer division makes this index equal i modulo the colour count. For example,
                // i = 6 gives 6 - 1*4 = 2.
                colorslist.add(COLORS[i - i / COLORS.length * COLORS.length]);
            }
        }
        // An empty category list only sets the centre text. The data set below is then built from
        // an empty entry list.
        if (listCount.size() > 0) {
            if (mRepairTaskCount==0){
                mChart.setCenterText("暂无相关数据");
                mChart.setCenterTextColor(Color.parseColor("#15B59E"));
                mChart.setCenterTextSize(14f);
            }else if (mRepairTaskCount>0){
                mChart.setCenterText(mRepairTaskCount+"\n报修总数");
                mChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mChart.setCenterTextSize(14f);
            }
            // These ranges do not overlap. Fewer than 5 slices get a 350 dp minimum height and
            // offsets of 30, 5 to 14 slices get 360 dp, and 15 or more get 400 dp, the last two
            // both with offsets of 10.
            if (valuearraylist.size() >= 15 ) {
                mChart.setMinimumHeight(Utility.dip2px(this, 400));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (valuearraylist.size() < 5) {
                mChart.setMinimumHeight(Utility.dip2px(this, 350));
                mChart.setExtraOffsets(30, 30, 30, 30);
            }
            if (valuearraylist.size() >= 5 && valuearraylist.size() < 10) {
                mChart.setMinimumHeight(Utility.dip2px(this, 360));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (valuearraylist.size() >= 10 && valuearraylist.size() < 15) {
                mChart.setMinimumHeight(Utility.dip2px(this, 360));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
        } else {
            mChart.setCenterText("暂无相关数据");
        }
        Legend legend = mChart.getLegend();
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(5f);// 图例间距
        
        // The data set has an empty label. Slice values and labels are drawn outside the slices,
        // joined to them by lines in green_1.
        PieDataSet dataSet = new PieDataSet(valuearraylist, "");
        dataSet.setSelectionShift(5f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(getResources().getColor(R.color.green_1));
        dataSet.setColors(colorslist);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.green_1));
        mChart.setData(data);
        // 更新显示的数据
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Repeats the steps of setAllChartData over the rating categories. The centre shows the rating
     * total from mCurrentRepairScoreCount instead of the repair count.
     */
    private void setAllChartData2(List<PollingReportPieChartDetails>listCount,PieChart mChart) {
        ArrayList<PieEntry> valuearraylist = new ArrayList<>();
        ArrayList<Integer>  colorslist     = new ArrayList<>();
        for (int i = 0; i < listCount.size(); i++) {
            float value = (float) listCount.get(i).Count;
            if (value != 0)
                valuearraylist.add(new PieEntry(value, listCount.get(i).Name));
        }
        // 设置颜色
        for (int i = 0; i < listCount.size(); i++) {
            if (i < COLORS.length) {
                colorslist.add(COLORS[i]);
            } else {
                colorslist.add(COLORS[i - i / COLORS.length * COLORS.length]);
            }
        }
        if (listCount.size() > 0) {
            if (mCurrentRepairScoreCount==0){
                mChart.setCenterText("暂无相关数据");
                mChart.setCenterTextColor(Color.parseColor("#15B59E"));
                mChart.setCenterTextSize(14f);
            }else if (mCurrentRepairScoreCount>0){
                mChart.setCenterText(mCurrentRepairScoreCount+"\n业主评价总数");
                mChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
                mChart.setCenterTextSize(14f);
            }
            if (valuearraylist.size() >= 15 ) {
                mChart.setMinimumHeight(Utility.dip2px(this, 400));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (valuearraylist.size() < 5) {
                mChart.setMinimumHeight(Utility.dip2px(this, 350));
                mChart.setExtraOffsets(30, 30, 30, 30);
            }
            if (valuearraylist.size() >= 5 && valuearraylist.size() < 10) {
                mChart.setMinimumHeight(Utility.dip2px(this, 360));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
            if (valuearraylist.size() >= 10 && valuearraylist.size() < 15) {
                mChart.setMinimumHeight(Utility.dip2px(this, 360));
                mChart.setExtraOffsets(10, 10, 10, 10);
            }
        } else {
            mChart.setCenterText("暂无相关数据");
        }
        Legend legend = mChart.getLegend();
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(5f);// 图例间距

        PieDataSet dataSet = new PieDataSet(valuearraylist, "");
        dataSet.setSelectionShift(5f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(getResources().getColor(R.color.green_1));
        dataSet.setColors(colorslist);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.green_1));
        mChart.setData(data);
        // 更新显示的数据
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Styles a pie before its data is set. Called for each refresh, it also restarts the entry
     * animation.
     */
    private void setChart(PieChart mChart) {
        mChart.setFocusable(true);
        mChart.setFocusableInTouchMode(true);
        mChart.requestFocus();
        // With percent values on, the chart shows each slice as a share of the total. For example,
        // counts 3 and 1 become 75 and 25, which the PercentFormatter set later prints with a
        // percent sign.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(8, 8, 8, 8);
        // 设置图的松开减速的摩擦系数，系数越低，旋转的距离就越远
        mChart.setDragDecelerationFrictionCoef(0.95f);
        // 显示为空心图
        mChart.setDrawHoleEnabled(true);
        // 设置饼状图中间的颜色
        mChart.setHoleColor(Color.WHITE);
        // Both the hole and the translucent circle use a radius of 61 percent, so the translucent
        // ring sits on the edge of the hole.
        mChart.setTransparentCircleAlpha(110);
        // 设饼图中间那个空心的大小
        mChart.setHoleRadius(61f);
        // 设饼图中间的那个透明的空心的大小
        mChart.setTransparentCircleRadius(61f);
        // 显示图中央的文字
        mChart.setDrawCenterText(true);
        // 中间文字属性值
        mChart.setCenterTextSize(14f);

        // 设置图的初始旋转角度
        mChart.setRotationAngle(0);
        // 设置是否可以旋转
        mChart.setRotationEnabled(true);
        // 设置饼状图上的文字是否可以点击
        mChart.setHighlightPerTapEnabled(true);

        // Animates the slices along Y for 1000 ms with ease-in-out.
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        // 设置旋转的摩擦系数，摩擦系数[0,1]
        mChart.setDragDecelerationFrictionCoef(0.95f);
        // 显示扇区标签
        mChart.setDrawEntryLabels(true);
        // 设置label相关样式
        mChart.setEntryLabelColor(R.color.green_1);

        mChart.setEntryLabelTextSize(10f);

        mChart.setDrawSlicesUnderHole(false);

        mChart.setNoDataText("");

        // The legend sits centred below the chart and wraps across lines. The chart builders later
        // overwrite its X and Y spacing with 3 and 5.
        Legend l = mChart.getLegend();
        // 图例是否显示
        l.setEnabled(true);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        l.setYOffset(10f);
        // 可换行
        l.setWordWrapEnabled(true);

        mChart.setEntryLabelColor(getResources().getColor(R.color.green_1));
        mChart.setEntryLabelTextSize(16f);

    }

    /**
     * Created again on every open and null until the first one. The day, month and cancel
     * listeners dismiss this instance.
     */
    private PopupWindow mPopupWindow;
    private View        mPopupWindowView;
    /**
     * Returns early while a popup is showing, so two cannot stack. Otherwise it inflates the
     * layout, shows it full width at the bottom relative to the anchor's window, turns off focus
     * and outside touches, and dims the activity to 0.5 alpha.
     */
    private void openPopupWindow(View view) {
        if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
            return;
        }
        // 使用特定layout初始化PopupWindow
        mPopupWindowView = LayoutInflater.from (this)
                .inflate(R.layout.popup_item_patrols_report, null);
        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle (R.style.PopupWindow1);
        // 设置在某个指定位置弹出，0,0代表不偏移，相对于parent而言
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The listener is attached after showAtLocation, and it still runs on a later dismiss,
        // restoring the window alpha.
        mPopupWindow.setOnDismissListener(this);
        setOnPopupViewClick(mPopupWindowView);
        setBackgroundAlpha(0.5f);// 设置屏幕透明度

    }
    /** PopupWindow消失，屏幕透明度恢复 */
    @Override
    public void onDismiss() {
        // Runs on every dismiss, whether from the day, month or cancel button, and brings the
        // window back to full opacity.
        setBackgroundAlpha(1.0f);
    }
    /** 为弹出窗口实现监听类 */
    private void setOnPopupViewClick(View v) {
        // The day and month buttons open their dialog before dismissing the popup. All three
        // buttons end in dismiss, which triggers onDismiss.
        LinearLayout mLl_day = v.findViewById(R.id.ll_polling_report_day);
        LinearLayout mLl_month = v.findViewById(R.id.ll_polling_report_month);
        LinearLayout mLl_cancel = v.findViewById(R.id.ll_polling_report_cancel);
        // 选择日期按钮
        mLl_day.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectDate();
                mPopupWindow.dismiss();
            }
        });
        // 选择月份按钮
        mLl_month.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectMonth();
                mPopupWindow.dismiss();
            }
        });
        // 取消按钮
        mLl_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }
//选择具体天数弹框
    @SuppressLint("WrongConstant")
    public void selectDate(){
        // Opens a date dialog. On confirm it records the picked day, switches the arrows to day
        // stepping, converts the day into an offset from today for the arrows to continue from,
        // hides the rating section and requests that day's list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View timepickerview = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) timepickerview.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(timepickerview);
        builder.setTitle("选择日期");
        // The button slots carry swapped labels: the negative slot holds the confirm label and
        // runs the query, and the positive slot holds the cancel label.
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    showLoading();
                    StringBuilder stringBuilder = new StringBuilder();
                    // DatePicker months run from 0 to 11, hence the +1. For example, month index 2
                    // and day 5 give the suffix -03-05.
                    stringBuilder.append(String.format("%d-%02d-%02d",
                            datePicker.getYear(),
                            datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()));
                    mRecordDayTime = stringBuilder.toString();
                        mTvLast.setText("前一天");
                        mTvNext.setText("后一天");
                        String string = stringBuilder.toString();
                        // Both the picked day and today are parsed from yyyyMMdd, so each falls at
                        // local midnight before the millisecond gap is taken.
                        String subTime = string.replace("-","");
                        String yyyyMMdd = "yyyyMMdd";
                        SimpleDateFormat mSdf = new SimpleDateFormat(yyyyMMdd);
                        //获取系统本地时间
                        long currentTimeMillis = System.currentTimeMillis();
                        String currentTime = mSdf.format(new Date(currentTimeMillis));
                        Date time = mSdf.parse(subTime);
                        Date time1 = mSdf.parse(currentTime);
                        Calendar mCalendar = new GregorianCalendar();
                        Calendar mCalendar1 = new GregorianCalendar();
                        mCalendar.setTime(time);
                        mCalendar1.setTime (time1);
                        // The gap is divided by 86,400,000 ms per day. For example, a day three
                        // days before today gives -259,200,000 ms, which becomes -3.
                        long l = mCalendar.getTimeInMillis() - mCalendar1.getTimeInMillis();
                        long l1 = l / (1000 * 60 * 60 * 24);
                        //获取递增/减日期
                        mCurrentDayIndex = (int) l1;
                        // Day mode never shows the rating section.
                        mll3.setVisibility(View.GONE);
                        mServices.getRepairListByCID(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mCommunityIdStr, string, "1", "","10000",
                                handlerGetRepairListByCID3);
                    dialogInterface.cancel();
                } catch (ParseException e) {
                    // On a ParseException only the stack trace is printed. No request is sent, so
                    // nothing here closes the loading indicator shown above.
                    e.printStackTrace();
                }
            }
        });
        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();

    }

//选择月份弹框
    @SuppressLint("WrongConstant")
    public void selectMonth(){

        // Opens the same date dialog for a month. On confirm it records the full picked date,
        // derives the month offset from today, shows the rating section and requests the month's
        // list with mode "2".
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View timepickerview = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        final DatePicker monthPicker = (DatePicker) timepickerview.findViewById(R.id.date_picker);
        monthPicker.setCalendarViewShown(false);
        builder.setView(timepickerview);
        builder.setTitle("选择月份");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StringBuilder stringBuilder = new StringBuilder();
                showLoading();
                stringBuilder.append(String.format("%d-%02d-%02d",
                        monthPicker.getYear(),
                        monthPicker.getMonth() + 1,
                        monthPicker.getDayOfMonth()));
                // year, month and mRecordMonthTime all hold the same full date string. Only the
                // substrings taken below differ.
                String year = stringBuilder.toString();
                String month = stringBuilder.toString();
                mRecordMonthTime = stringBuilder.toString();
                Log.i("jkhajksdhjkash","mRecordMonthTime==="+mRecordMonthTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                long currentTimeMillis = System.currentTimeMillis();
                //获取系统本地时间的年份
                String changeYear=  sdf.format(new Date(currentTimeMillis));
                //获取系统本地时间的月份
                String changeMonth = sdf.format(new Date(currentTimeMillis));
                int yearCompare1 = Integer.parseInt(year.substring(0, 4));
                int yearCompare = Integer.parseInt(changeYear.substring(0, 4));
                Log.i("jkhajksdhjkash","yearCompare1==="+yearCompare1);
                int monthCompare1 = Integer.parseInt(month.substring(5, 7));
                int monthCompare = Integer.parseInt(changeMonth.substring(5, 7));
                // For example, picking month 1 of next year while the current month is 12 gives
                // 1*12 + 1 - 12 = 1, and picking the current month gives 0.
                mCurrentMonthIndex = ((yearCompare1-yearCompare) *12) + monthCompare1-monthCompare;
                // Shown before the reply arrives. The null branch of handlerGetRepairListByCID5
                // hides it again, and so does handlerGetStarPieChart when the total is 0.
                mll3.setVisibility(View.VISIBLE);
                mServices.getRepairListByCID(UserInformation.getUserInfo().Tel,
                        gsApplication.getLabel(), mCommunityIdStr, mRecordMonthTime, "2", "","10000",
                        handlerGetRepairListByCID5);
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton("取  消", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /** 设置添加屏幕的背景透明度 */
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 0.5 while the popup is open and 1.0
        // after it closes. FLAG_DIM_BEHIND is added on every call and never cleared here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Formats a slice value with grouping and one decimal place and appends " $". For example,
     * 1234.56f becomes "1,234.6 $".
     */
    public class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $"; // e.g. append a dollar-sign
        }
    }


    /**
     * Adds month months to d, going back for negative values, and returns yyyy-MM-dd. Calendar
     * clamps the day, so day 31 moved by one month into a 30-day month becomes day 30.
     */
    public String getMonthAgo(Date d, int month) {
        //SimpleDateFormat固定格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        //把传递过来的时间放入calendar
        calendar.setTime(d);
        //加上month个月
        calendar.add(Calendar.MONTH, month);
        //获得前month个月的当前时间
        String date = sdf.format(calendar.getTime());
        return date;
    }

    //当前日期可传负数，获取递增或减日期的String类型日期
    public static String getDistanceDay(int distance) {
        // Counts from the moment of the call, so the same offset gives the next day after
        // midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // A lenient Calendar carries overflow into the month. For example, the first of a month
        // with distance -1 gives the last day of the month before.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distance);
        Date endDate = null;
        try {
            // Formatting, parsing and formatting again yields the same yyyy-MM-dd string as
            // formatting once.
            endDate = sdf.parse(sdf.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(endDate);
    }

}
