/*
 * Shows a community's complaint report for one day or one month: a list of complaints, a pie chart
 * of complaint categories and, in month mode, a second pie chart of owner ratings. Each load is a
 * chain of Handler callbacks. The complaint-list reply fills mDatas1 and the list, then requests
 * the category chart into mDatas2, and month chart replies go on to request rating rows into
 * mDatas3. The shown day and month are kept as offsets from the current date in mCurrentDayIndex
 * and mCurrentMonthIndex; the step buttons change them and the date pickers reset them. The
 * loading indicator opened before a request is closed by the handler that ends the chain, or
 * earlier on an empty list or a failure.
 */
package com.zenrotec.Property.Activity.ReportCenter.complaint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：投诉报表详情页
 *
 */
public class ComplaintReportDetailsActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    /**
     * Category chart, drawn from mDatas2; its center text shows mComplaintTaskCount.
     */
    private PieChart mPieChart;

    /**
     * Rating chart, drawn from mDatas3 inside mll3; it is filled only at the end of a month chain.
     */
    private PieChart mPieChart2;

    /**
     * Block with the complaint list and category chart, shown whenever a complaint reply carries a
     * list.
     */
    private LinearLayout mll1;

    /**
     * Shown together with mTv in place of mll1 when a complaint reply carries no list.
     */
    private LinearLayout mll2;

    /**
     * Rating block: selectMonth shows it, and handlerGetStarPieChart keeps it only while the
     * rating counts sum above zero; day mode, empty month replies and month steps hide it.
     */
    private LinearLayout mll3;

    /**
     * Slice colors, reused in order: source row j takes COLORS[j mod 4], so a fifth row wraps back
     * to the first color.
     */
    public static final int[] COLORS = new int[]{Color.rgb(240,76,124),  Color.rgb(0,191,255),  Color.rgb(245,166,35), Color.rgb(200,214,64)};

    private CustomChildListView mLv_complaintlist;
    private String mTitleStr;
    /**
     * Both values come from the launching intent; the community id goes with every report request.
     */
    private String mCommunityIdStr;
    /**
     * Replaced by a new adapter on each setListViewData call.
     */
    private BaseListViewAdapter<ComplaintListViewData> mAdapter;

    private Customer_Services mServices;
    /**
     * Rows for the category chart; mDatas1 holds list rows and mDatas3 rating rows. Each reply
     * clears and refills its list.
     */
    private List<PollingReportPieChartDetails> mDatas2;
    private List<ComplaintListViewData> mDatas1;
    private List<PollingReportPieChartDetails> mDatas3;
    private ImageButton mIBtnBack,mIbtnSwitchMode;
    private TextView mTvTitle;
    private TextView mTvLast;
    private TextView mTvNext;
    private TextView mTvShowTime;
    private TextView mTv;

    private PopupWindow mPopupWindow;
    private View mPopupWindowView;
    /**
     * Request dates all use this yyyy-MM-dd shape, and the display code cuts them up by fixed
     * character positions.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Day picked in selectDate; handlerGetReportComplaintByCID3 sends it with its chart request.
     */
    private String mRecordDayTime;
    /**
     * Full yyyy-MM-dd from selectMonth, picked day included; month requests send it whole, and
     * labels use only its year and month.
     */
    private String mRecordMonthTime;
    /**
     * Length of the latest complaint list, shown as the total in the category chart center.
     */
    private int mComplaintTaskCount=0;
    /**
     * Offset in days from today that getDistanceDay resolves: 0 is today, -1 yesterday.
     */
    private int mCurrentDayIndex = 0;
    /**
     * Offset in months from today that getMonthAgo resolves.
     */
    private int mCurrentMonthIndex = 0;
    /**
     * Sum of Count over mDatas3, shown in the rating chart center.
     */
    private int mCurrentComplaintCount=0;

    @Override
    public void initView() {
        // Reads the intent extras and binds the views, then starts the day chain for today with
        // both offsets still 0.
        setContentView(R.layout.activity_report_complaint_details_show);
        Intent intent = getIntent();
        mTitleStr = intent.getStringExtra("Title");
        mCommunityIdStr = intent.getStringExtra("CommunityId");

        mDatas1 = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mDatas3 = new ArrayList<>();

        mServices = new Customer_Services(this);

        mLv_complaintlist = findViewById(R.id.can_content_view);


        mTvTitle= (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mTitleStr);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
        mIbtnSwitchMode.setVisibility(View.VISIBLE);
        mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);


        mTvLast = (TextView) findViewById(R.id.tv_complaint_report_last_day);
        mTvNext = (TextView) findViewById(R.id.tv_complaint_report_next_day);
        mTvShowTime = (TextView) findViewById(R.id.tv_complaint_report_showTime);

        mTv = (TextView) findViewById(R.id.tv_complaint_report_1);

        mll1= (LinearLayout) findViewById(R.id.ll_complaint_report_1);

        mll2 = (LinearLayout) findViewById(R.id.ll_complaint_report_2);

        mll3 = (LinearLayout) findViewById(R.id.ll_complaint_report_3);

        mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);

        mPieChart2 = (PieChart) findViewById(R.id.spread_pie_chart2);

        showLoading();
        Date date = new Date(System.currentTimeMillis());
        String nowDayTime = sdf.format(date);
        // Characters 0-4, 5-7 and 8-10 of the yyyy-MM-dd string are year, month and day, so the
        // label reads yyyy年MM月dd日.
        String mTvText = nowDayTime.substring(0,4)+"年"+nowDayTime.substring(5,7)+"月"+nowDayTime.substring(8,10)+"日";
        mTvShowTime.setText(mTvText);
        // Type "1" asks for one day; month requests pass "2" in the same slot.
        mServices.getReportComplaintByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, nowDayTime, "1","","10000",handlerGetReportComplaintByCID);

    }

    @Override
    public void initEvent() {

        // All four views route to onClick below, which picks the action by view id.
        mTvLast.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIbtnSwitchMode.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, before the id switch here.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            case R.id.header_edit:
                openPopupWindow(view);
                break;
            case R.id.tv_complaint_report_last_day:
                showLoading();
                String tvText = mTvLast.getText().toString().trim();
                // The label text picks the mode. "前一天" steps by day and "前一月" by month. selectDate
                // and handlerGetReportComplaintByCID5/handlerGetReportChartByCID5 set these labels.
                if(tvText.equals("前一天")){
                    // The offset changes before the request because
                    // handlerGetReportComplaintByCID2 reads mCurrentDayIndex again to label and
                    // chart the same day.
                    mCurrentDayIndex--;
                    mServices.getReportComplaintByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, getDistanceDay(mCurrentDayIndex), "1","","10000",handlerGetReportComplaintByCID2);
                }else if(tvText.equals("前一月")){
                    mCurrentMonthIndex--;
                    // Counts from the current date, not from the day last shown; with -1, today's
                    // day in the month before, clamped to that month's length.
                    String month =getMonthAgo(new Date(System.currentTimeMillis()),mCurrentMonthIndex);
                    Log.i("kljlkjkljkljlkjlk","month==="+month);
                    // handlerGetReportComplaintByCID4 rebuilds the month from mCurrentMonthIndex,
                    // so the index must not change before the reply.
                    mServices.getReportComplaintByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, month,"2","","10000",handlerGetReportComplaintByCID4);

                }

                break;
            case R.id.tv_complaint_report_next_day:

                showLoading();
                String tvText2 = mTvNext.getText().toString().trim();
                if(tvText2.equals("后一天")){
                    // Mirror of the back step: raise the offset first, then the handler resolves
                    // the same day again.
                    mCurrentDayIndex++;
                    Log.i("absmnbdmnaasd","111mCurrentDayIndex=="+mCurrentDayIndex);

                    mServices.getReportComplaintByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, getDistanceDay(mCurrentDayIndex), "1","","10000",handlerGetReportComplaintByCID2);

                }else if(tvText2.equals("后一月")){
                    // Same as the month back step; the month is rebuilt from the index in each
                    // handler.
                    mCurrentMonthIndex++;
                    String month =getMonthAgo(new Date(System.currentTimeMillis()),mCurrentMonthIndex);
                    mServices.getReportComplaintByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr,month,"2","","10000",handlerGetReportComplaintByCID4);
                }

                break;
        }
    }


    /**
     * Handles the reply to the first day request. A non-null list shows the list block and chart,
     * fills the list, then requests today's chart; the loading indicator stays up until that chart
     * reply closes it. A null list hides both, shows the empty text and closes loading here. 2001
     * and 1001 close loading; 2001 also shows a failure tip.
     */
    private Handler handlerGetReportComplaintByCID=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Set only in the success case, which is the only case that reads it.
            String mDate = null;
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Today's date serves both the chart request and the empty-list label.
                    mDate = sdf.format(new Date(System.currentTimeMillis()));
                    if(msg.obj!=null){
                        mDatas1.clear();
                        mComplaintTaskCount=0;
                        mDatas1.addAll((List<ComplaintListViewData>)msg.obj);

                        // The list length, not a sum of chart counts, becomes the chart's center
                        // total.
                        mComplaintTaskCount=mDatas1.size();
                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();
                        // The chart reply reaches handlerGetReportChartByCID, which is what closes
                        // loading on this path.
                        mServices.getReportChartByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mDate, "1",handlerGetReportChartByCID);
                    }else{
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        // The empty case still labels today, since no chart reply will set the
                        // label.
                        String mTimeStr1 = mDate.substring(0,4)+"年"+mDate.substring(5,7)+"月"+mDate.substring(8,10)+"日";
                        mTvShowTime.setText(mTimeStr1);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ends the initial day chain: it closes loading on every outcome, then redraws the category
     * chart only when rows arrived.
     */
    private Handler handlerGetReportChartByCID=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reply to a day step. It follows the first-day handler, except that the day comes from
     * mCurrentDayIndex and the chart reply goes to handlerGetReportChartByCID2.
     */
    private Handler handlerGetReportComplaintByCID2=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String mDate2 = null;
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {

                        mDatas1.clear();
                        mComplaintTaskCount = 0;
                        mDatas1.addAll((List<ComplaintListViewData>) msg.obj);
                        mComplaintTaskCount = mDatas1.size();

                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();
                        // The date is rebuilt from the offset instead of being passed along with
                        // the message.
                        mDate2 = getDistanceDay(mCurrentDayIndex);
                        mServices.getReportChartByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mDate2, "1", handlerGetReportChartByCID2);
                    } else{
                        // With no list the chain stops here, so loading closes and the label is
                        // set now.
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        mDate2 = getDistanceDay(mCurrentDayIndex);
                        Log.i("absmnbdmnaasd","distanceDay=="+mDate2);
                        String mTimeStr1 = mDate2.substring(0,4)+"年"+mDate2.substring(5,7)+"月"+mDate2.substring(8,10)+"日";
                        mTvShowTime.setText(mTimeStr1);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("complaintReport", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by day steps and date picks. The date label changes only when chart rows arrive, so
     * after a failure the label keeps the previous day.
     */
    private Handler handlerGetReportChartByCID2=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            String mDate3 = null;
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        mDate3 = getDistanceDay(mCurrentDayIndex);
                        Log.i("absmnbdmnaasd","distanceDay=="+mDate3);
                        String mTimeStr2 = mDate3.substring(0,4)+"年"+mDate3.substring(5,7)+"月"+mDate3.substring(8,10)+"日";
                        mTvShowTime.setText(mTimeStr2);
                        setPieChartData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reply to a date picked in selectDate. The chart request uses mRecordDayTime, but the labels
     * here and in handlerGetReportChartByCID2 come from mCurrentDayIndex. selectDate sets both to
     * the same day.
     */
    private Handler handlerGetReportComplaintByCID3 =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String mDate3 = null;
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas1.clear();
                        mComplaintTaskCount = 0;
                        mDatas1.addAll((List<ComplaintListViewData>) msg.obj);
                        mComplaintTaskCount = mDatas1.size();

                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();

                        // The chart reply goes to the handler that day steps use, which relabels
                        // from mCurrentDayIndex.
                        mServices.getReportChartByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mRecordDayTime, "1", handlerGetReportChartByCID2);
                    } else{
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        mDate3 = getDistanceDay(mCurrentDayIndex);
                        String mTimeStr2 = mDate3.substring(0,4)+"年"+mDate3.substring(5,7)+"月"+mDate3.substring(8,10)+"日";
                        mTvShowTime.setText(mTimeStr2);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("complaintReport", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reply to a month step. It hides mll3 in both branches; only the later rating reply can show
     * it again.
     */
    private Handler handlerGetReportComplaintByCID4 =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null) {
                        mDatas1.clear();
                        mComplaintTaskCount=0;
                        mDatas1.addAll((List<ComplaintListViewData>)msg.obj);

                        mComplaintTaskCount=mDatas1.size();
                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        mll3.setVisibility(View.GONE);
                        setListViewData();
                        Date date = new Date(System.currentTimeMillis());
                        // The month is recomputed from the index, as the click handler did, so
                        // request and label agree while the index stays unchanged.
                        String month =getMonthAgo(date,mCurrentMonthIndex);
                        mServices.getReportChartByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, month, "2", handlerGetReportChartByCID4);
                    }else{
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        mll3.setVisibility(View.GONE);
                        Date date = new Date(System.currentTimeMillis());
                        String month =getMonthAgo(date,mCurrentMonthIndex);
                        // Month labels keep only characters 0-4 and 5-7, year and month, and drop
                        // the day.
                        String mTimeStr3 = month.substring(0,4)+"年"+month.substring(5,7)+"月";
                        mTvShowTime.setText(mTimeStr3);

                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Closes loading, then with rows sets the month label, draws the category chart and requests
     * rating rows for the same month. That request runs with no loading indicator shown.
     */
    private Handler handlerGetReportChartByCID4=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        Date date = new Date(System.currentTimeMillis());
                        String month =getMonthAgo(date,mCurrentMonthIndex);
                        String mTimeStr4 = month.substring(0,4)+"年"+month.substring(5,7)+"月";
                        mTvShowTime.setText(mTimeStr4);
                        setPieChartData();
                        // Same value as month above; the rating request and the chart share one
                        // date.
                        String mDate5 =  getMonthAgo(date,mCurrentMonthIndex);
                        mServices.getReportScoreByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mDate5, "2",handlerGetStarPieChart);                 }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reply to a month picked in selectMonth. Requests go out with mRecordMonthTime; with no list
     * the step buttons switch to month mode at once, because no chart reply will follow to do it.
     */
    private Handler handlerGetReportComplaintByCID5=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null) {
                        mDatas1.clear();
                        mComplaintTaskCount=0;
                        mDatas1.addAll((List<ComplaintListViewData>)msg.obj);

                        mComplaintTaskCount=mDatas1.size();
                        mll1.setVisibility(View.VISIBLE);
                        mPieChart.setVisibility(View.VISIBLE);
                        mll2.setVisibility(View.GONE);
                        mTv.setVisibility(View.GONE);
                        setListViewData();
                        mServices.getReportChartByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mRecordMonthTime, "2", handlerGetReportChartByCID5);
                    }else{
                        closeLoading();
                        mll1.setVisibility(View.GONE);
                        mPieChart.setVisibility(View.GONE);
                        mll2.setVisibility(View.VISIBLE);
                        mTv.setVisibility(View.VISIBLE);
                        mll3.setVisibility(View.GONE);
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        // The year and month come straight from the picked date, not from
                        // mCurrentMonthIndex.
                        String mTimeStr6 = mRecordMonthTime.substring(0,4)+"年"+mRecordMonthTime.substring(5,7)+"月";
                        mTvShowTime.setText(mTimeStr6);

                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The buttons switch to month mode here, after the month chart arrives, or on an empty month
     * in handlerGetReportComplaintByCID5. A month pick whose chart reply fails leaves them as they were.
     */
    private Handler handlerGetReportChartByCID5=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Loading closes before the switch, so a failed chart reply still ends the wait.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        mTvLast.setText("前一月");
                        mTvNext.setText("后一月");
                        String mTimeStr5 = mRecordMonthTime.substring(0,4)+"年"+mRecordMonthTime.substring(5,7)+"月";
                        mTvShowTime.setText(mTimeStr5);
                        setPieChartData();
                        // The rating rows are asked for with the picked date, matching the list
                        // and chart requests.
                        mServices.getReportScoreByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mRecordMonthTime, "2",handlerGetStarPieChart);                 }

                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };



    private Handler handlerGetStarPieChart=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Last step of both month chains; it closes loading again, although the chart handler
            // already closed it.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null) {
                        mDatas3.clear();
                        // The total is reset before summing, so rows from an earlier month are not
                        // added in.
                        mCurrentComplaintCount=0;
                        mDatas3.addAll((List<PollingReportPieChartDetails>) msg.obj);
                        for (int i = 0;i<mDatas3.size();i++){
                            // Rows with counts 3, 0 and 2 give 5 and keep mll3 shown; rows that
                            // are all zero give 0 and hide it.
                            mCurrentComplaintCount += mDatas3.get(i).Count;
                        }
                        mll3.setVisibility(View.VISIBLE);
                        if(mCurrentComplaintCount == 0){
                            mll3.setVisibility(View.GONE);
                        }
                        // The chart is still redrawn when mll3 has just been hidden.
                        setPieChartData2();
                    }
                    break;

                case BaseServices.DATA_FAILURE:
                    showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("complaintReport","0");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void setListViewData() {
        // Builds a new adapter over mDatas1 on every call and sets the item click listener again.
        mAdapter =new BaseListViewAdapter<ComplaintListViewData>(this,R.layout.complaint_report_item,mDatas1) {
            @Override
            public void convert(BaseViewHolder helper, ComplaintListViewData item) {

                TextView mTvType = helper.getView(R.id.tv_complaint_report_item_status);
                TextView mTvUName = helper.getView(R.id.tv_complaint_report_item_name);
                TextView mTvContent = helper.getView(R.id.tv_complaint_report_item_content);

                // Rows are styled by Type: red for 未处理, green for 已处理, orange for 进行中. Any other
                // Type leaves the three views untouched.
                switch (item.Type){
                    case "未处理":
                        mTvType.setText("["+item.Type+"]");
                        mTvUName.setText(item.UName);
                        mTvContent.setText(item.Content);

                        mTvType.setTextColor(Color.parseColor("#E13C3D"));
                        mTvUName.setTextColor(Color.parseColor("#9B9B9B"));
                        mTvContent.setTextColor(Color.parseColor("#9B9B9B"));
                        break;
                    case "已处理":
                        mTvType.setText("["+item.Type+"]");
                        mTvUName.setText(item.UName);
                        mTvContent.setText(item.Content);

                        mTvType.setTextColor(Color.parseColor("#45A18C"));
                        mTvUName.setTextColor(Color.parseColor("#9B9B9B"));
                        mTvContent.setTextColor(Color.parseColor("#9B9B9B"));
                        break;
                    case "进行中":
                        mTvType.setText("["+item.Type+"]");
                        mTvUName.setText(item.UName);
                        mTvContent.setText(item.Content);

                        mTvType.setTextColor(Color.parseColor("#F1961C"));
                        mTvUName.setTextColor(Color.parseColor("#9B9B9B"));
                        mTvContent.setTextColor(Color.parseColor("#9B9B9B"));
                        break;
                }
            }
        };
        mLv_complaintlist.setAdapter(mAdapter);
        mLv_complaintlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = new HashMap<>();
                // Looks up the row by position in mDatas1 and passes only its ID to the detail
                // screen.
                ComplaintListViewData item6=mDatas1.get(position);
                map.put("ID", item6.ID);
                gotoActivity(ComplaintReportSpecificDetailsActivity.class.getName(), map);
            }
        });
    }

    private void setPieChartData() {
        // Style goes on before data, so each reload styles the chart again and runs its entry
        // animation again.
        setChart(mPieChart);
        setAllChartData(mDatas2, mPieChart);
    }

    private void setPieChartData2() {
        setChart(mPieChart2);
        setAllChartData2(mDatas3, mPieChart2);
    }

    private void setChart(PieChart chart) {
        // Called for both charts before every data set, so all settings here are applied again on
        // each reload.
        chart.setFocusable(true);
        chart.setFocusableInTouchMode(true);
        chart.requestFocus();
        // In percent mode each slice value becomes its share of the total; counts 3 and 1 show as
        // 75 and 25.
        chart.setUsePercentValues(true);

        chart.getDescription().setEnabled(false);

        chart.setExtraOffsets(8.f, 8.f, 8.f, 8.f);

        chart.setDragDecelerationFrictionCoef(0.95f);


        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleAlpha(110);

        // Hole and transparent ring share one radius, 61 percent of the pie, which leaves room for
        // the two-line center text.
        chart.setHoleRadius(61f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);
        chart.setCenterTextSize(14f);

        chart.setRotationAngle(0);

        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);


        // Each reload replays a one-second vertical entry animation.
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawEntryLabels(true);
        chart.setEntryLabelColor(R.color.green_1);
        chart.setEntryLabelTextSize(10f);
        chart.setDrawSlicesUnderHole(false);
        chart.setNoDataText("");

        Legend l = chart.getLegend();
        l.setEnabled(true);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setDrawInside(false);
        l.setYOffset(10f);
        l.setWordWrapEnabled(true);

        // These two calls replace the label color and size set above; getColor turns the resource
        // id into a color value.
        chart.setEntryLabelColor(getResources().getColor(R.color.green_1));
        chart.setEntryLabelTextSize(16f);
    }

    private void setAllChartData(List<PollingReportPieChartDetails> mDatas, PieChart chart) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        List<Integer> mColors = new ArrayList<>();

        // Zero counts get no slice; rows with counts 4, 0 and 6 give two slices.
        for (int j = 0; j < mDatas.size(); j ++) {//根据数据进行填充
            float s = mDatas.get(j).Count;
            if(s!=0){
                entries.add(new PieEntry(s,mDatas.get(j).Name));
            }
        }

        // One color per source row, zero rows included; the else branch computes j mod
        // COLORS.length, so j = 5 gives 5 - 1*4 = 1.
        for (int j  = 0; j < mDatas.size(); j ++ ) {//颜色也进行相应的填充
            int color;
            if(j < COLORS.length){
                color = COLORS[j];
                mColors.add(color);
            } else {// 下标超出COLORS长度时，下标j对COLORS长度取余
                color = COLORS[j - j/COLORS.length * COLORS.length];
                mColors.add(color);
            }
        }
        // The test counts source rows, not slices, so a list of all-zero rows still gets the total
        // text over an empty pie.
        if(mDatas.size()>0){
            chart.setCenterText(mComplaintTaskCount+"\n"+"投诉总数");
            chart.setCenterTextColor(Color.parseColor("#4A4A4A"));
            chart.setCenterTextSize(14f);
            // Fewer than 5 slices: 350 dp height and 30 offsets; 5 to 14: 360 dp; 15 or more: 400
            // dp. The ranges don't overlap, so only one branch runs.
            if(entries.size()>=15){
                chart.setMinimumHeight(Utility.dip2px(this,400));
                chart.setExtraOffsets(10f, 10f, 10f, 10f);
            }
            if(entries.size()<5){
                chart.setMinimumHeight(Utility.dip2px(this,350));
                chart.setExtraOffsets(30f, 30f, 30f, 30f);
            }if(entries.size()>=5 && entries.size()<10){
                chart.setMinimumHeight(Utility.dip2px(this,360));
                chart.setExtraOffsets(10f, 10f, 10f, 10f);
            }if(entries.size()>=10 && entries.size()<15){
                chart.setMinimumHeight(Utility.dip2px(this,360));
                chart.setExtraOffsets(10f, 10f, 10f, 10f);
            }

        }else{
            chart.setCenterText("暂无相关数据");
        }
        Legend legend = chart.getLegend();
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(5f);

        // The data set label is empty; the legend lists the slice names.
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSelectionShift(5f);

        // Values and names sit outside the slices, tied to them by lines in green_1.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(getResources().getColor(R.color.green_1));

        dataSet.setColors(mColors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyValueFormatter());
        // This formatter replaces the one set just above, so slice values go through
        // PercentFormatter, matching the percent mode set in setChart.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.green_1));

        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        // Redraws the chart with the new data and the cleared highlights.
        chart.invalidate();
    }

    private void setAllChartData2(List<PollingReportPieChartDetails> mDatas, PieChart chart) {
        // Same steps as setAllChartData for the rating chart; the center text instead shows
        // mCurrentComplaintCount, the summed counts.
        ArrayList<PieEntry> entries = new ArrayList<>();
        List<Integer> mColors = new ArrayList<>();

        for (int j = 0; j < mDatas.size(); j ++) {//根据数据进行填充
            float z = mDatas.get(j).Count;
            if(z!=0){
                entries.add(new PieEntry(z,mDatas.get(j).Name));
            }
        }

        for (int j  = 0; j < mDatas.size(); j ++ ) {//颜色也进行相应的填充
            int color;
            if(j < COLORS.length){
                color = COLORS[j];
                mColors.add(color);
            } else {// 下标超出COLORS长度时，下标j对COLORS长度取余
                color = COLORS[j - j/COLORS.length * COLORS.length];
                mColors.add(color);
            }


        }
        if(mDatas.size()>0){
            // The total here is the sum of the rating counts, not a row count.
            chart.setCenterText(mCurrentComplaintCount+"\n"+"业主评价总数");
            chart.setCenterTextColor(Color.parseColor("#4A4A4A"));
            chart.setCenterTextSize(14f);
            if(entries.size()>=15){
                chart.setMinimumHeight(Utility.dip2px(this,400));
                chart.setExtraOffsets(10f, 10f, 10f, 10f);
            }
            if(entries.size()<5){
                chart.setMinimumHeight(Utility.dip2px(this,350));
                chart.setExtraOffsets(30f, 30f, 30f, 30f);
            }if(entries.size()>=5 && entries.size()<10){
                chart.setMinimumHeight(Utility.dip2px(this,360));
                chart.setExtraOffsets(10f, 10f, 10f, 10f);
            }if(entries.size()>=10 && entries.size()<15){
                chart.setMinimumHeight(Utility.dip2px(this,360));
                chart.setExtraOffsets(10f, 10f, 10f, 10f);
            }

        }else{
            chart.setCenterText("暂无相关数据");

        }
        Legend legend = chart.getLegend();
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(5f);

        PieDataSet dataSet = new PieDataSet(entries, "");


        dataSet.setSelectionShift(5f);

        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(getResources().getColor(R.color.green_1));

        dataSet.setColors(mColors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.green_1));

        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        chart.invalidate();
    }

    /**
     * Formats a value with one decimal and group separators; 1234.56 becomes "1,234.6 $".
     */
    public class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0"); // use one decimal
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + " $"; // append a dollar-sign
        }
    }


    /**
     * 打开弹出菜单
     */
    private void openPopupWindow(View parentView) {

        // The early return stops a second tap from stacking another popup on top of the open one.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }

        // A new popup view is inflated each time, so click listeners are bound to it again below.
        mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_item_patrols_report, null);

        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        // The dismiss listener is this activity, whose onDismiss sets the window back to full
        // opacity.
        mPopupWindow.setOnDismissListener(this);

        setOnPopupViewClick(mPopupWindowView);
        // Half opacity dims the screen while the popup is open.
        setBackgroundAlpha(0.5F);
    }

    private void setOnPopupViewClick(View view) {
        // Each of the three items dismisses the popup. Day and month first open their picker
        // dialog.
        LinearLayout mLLDayReport = view.findViewById(R.id.ll_polling_report_day);
        LinearLayout mLLMonthReport = view.findViewById(R.id.ll_polling_report_month);
        LinearLayout mLLCancel = view.findViewById(R.id.ll_polling_report_cancel);
        mLLDayReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
                mPopupWindow.dismiss();
            }
        });
        mLLMonthReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth();
                mPopupWindow.dismiss();
            }
        });

        mLLCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    public void selectDate() {
        // Date picker dialog for day mode; the confirm action sits on the negative button and
        // cancel on the positive one.
        AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintReportDetailsActivity.this);
        View dialogDateChooser = LayoutInflater.from(ComplaintReportDetailsActivity.this).inflate(R.layout.dialog_date,
                null);
        final DatePicker datePicker = (DatePicker) dialogDateChooser.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(dialogDateChooser);
        builder.setTitle ("选择日期");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    showLoading();
                    StringBuilder sb = new StringBuilder();
                    // DatePicker months start at 0, hence the +1, and %02d pads month and day so
                    // the string matches yyyy-MM-dd.
                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()));
                    mRecordDayTime = String.valueOf(sb);
                    // Switching the labels puts the step buttons into day mode for onClick.
                    mTvLast.setText("前一天");
                    mTvNext.setText("后一天");

                    String mTimeStr1 = String.valueOf(sb);
                    String mTimeStr2 = mTimeStr1.replace("-", "");
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    String s = format.format(new Date(System.currentTimeMillis()));
                    // Both dates are parsed from yyyyMMdd at midnight, so their difference is
                    // whole days; a date three days back gives -3.
                    Date date = format.parse(mTimeStr2);
                    Date nowDate = format.parse(s);
                    GregorianCalendar gcOne = new GregorianCalendar();
                    GregorianCalendar gcTwo = new GregorianCalendar();
                    gcOne.setTime(date);  //输入的时间
                    gcTwo.setTime(nowDate);  //当前时间
                    long timeOne = gcOne.getTimeInMillis();
                    long addOne = 24l * 60l * 60l * 1000l;
                    long timeTwo = gcTwo.getTimeInMillis();
                    // The integer division truncates toward zero, and the result lines up the step
                    // buttons with the picked day.
                    mCurrentDayIndex = (int) ((timeOne - timeTwo) / (addOne));
                    // Day mode shows no rating chart.
                    mll3.setVisibility(View.GONE);
                    mServices.getReportComplaintByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mTimeStr1, "1","","10000",handlerGetReportComplaintByCID3);

                    dialog.cancel();
                }catch (ParseException e) {
                    // On a parse failure the stack trace is printed and no request is sent.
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

    public void selectMonth() {
        // Same picker as selectDate; the picked day is kept in the date string, but only year and
        // month set the offset.
        AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintReportDetailsActivity.this);
        View dialogDateChooser = LayoutInflater.from(ComplaintReportDetailsActivity.this).inflate(R.layout.dialog_date,
                null);
        final DatePicker datePicker = (DatePicker) dialogDateChooser.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        builder.setView(dialogDateChooser);
        builder.setTitle ("选择月份");
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                String mTimeStr1 = String.valueOf(sb);
                String mTimeStr2 = String.valueOf(sb);
                mRecordMonthTime = String.valueOf(sb);
                Log.i("jkhajksdhjkash","mRecordMonthTime==="+mRecordMonthTime);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String mcurrentDate = format.format(new Date(System.currentTimeMillis()));
                String mcurrentDate2 = format.format(new Date(System.currentTimeMillis()));
                int yearCompare1 = Integer.parseInt(mTimeStr2.substring(0,4));
                int yearCompare2 = Integer.parseInt(mcurrentDate2.substring(0,4));
                Log.i("jkhajksdhjkash","yearCompare1==="+yearCompare1);

                int monthCompare1 = Integer.parseInt(mTimeStr1.substring(5,7));
                int monthCompare2 = Integer.parseInt(mcurrentDate.substring(5,7));

                // With the picked year one below the current one, picked month 11 and current
                // month 2: (-1)*12 + 11 - 2 = -3, three months back.
                mCurrentMonthIndex = (yearCompare1-yearCompare2) * 12 + monthCompare1 - monthCompare2;
                // mll3 is shown ahead of the reply; the rating reply can still hide it.
                mll3.setVisibility(View.VISIBLE);
                // Later month steps rebuild the date from today through getMonthAgo, so only this
                // first request carries the picked day.
                mServices.getReportComplaintByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCommunityIdStr, mRecordMonthTime, "2", "", "10000", handlerGetReportComplaintByCID5);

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
     *
     * @param alpha
     */
    public void setBackgroundAlpha(float alpha) {
        // Window alpha is 0.5 while the popup is open and 1.0 after onDismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Runs on every popup dismissal, from any of its three items.
        setBackgroundAlpha(1.0f);
    }

    public String getMonthAgo(Date date, int  monthAgo) {
        // Shifts the date by monthAgo months, backward when negative. Calendar.add clamps the day,
        // so day 31 moved into a 30-day month becomes 30. It also rolls the year, so month 1 minus
        // one gives month 12 of the year before.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, monthAgo);
        return dateFormat.format(calendar.getTime());

    }

    public static  String getDistanceDay(int  distanceDay){
        // Offset from the current moment in days; lenient Calendar rolls overflow into the next
        // month, so day 1 with -1 becomes the last day of the month before.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DATE, c.get(Calendar.DATE) + distanceDay);
        Date d = null;
        try {
            // The format-parse-format round trip returns the same yyyy-MM-dd text that a single
            // format call would.
            d = sdf.parse(sdf.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (sdf.format(d));
    }
}
