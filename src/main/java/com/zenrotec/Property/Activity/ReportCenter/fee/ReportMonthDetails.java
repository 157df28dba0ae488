/*
 * Shows a monthly fee report for one community, with previous and next controls to move between
 * months. initView reads the community and an opening total from the launching intent, formats the
 * current month as yyyy-MM and requests it; onClick shifts mCurrentMonthIndex and requests the
 * month that getMonthAgo derives from it. Each request runs through two handlers in order:
 * HandlerGetFeeDetails2 builds a three-section amount table and a net total, then asks for
 * household payment counts for the same month, saved in mTimeStr. HandlerGetFeeDetails turns those
 * counts into paid and owing shares. The loading indicator opened by obtainTodayFeeChart is closed
 * by whichever handler ends the chain, and both switch to the no-data layout on a null result or a
 * failure.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeeMap;
import com.zenrotec.business.Entities.ReportFeeMonth;
import com.zenrotec.business.Entities.ReportFeeMonthTwo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 描述：月缴费统计
 */

public class ReportMonthDetails extends DefaultBaseActivity {
    /**
     * mTvTime shows the selected month as year年month月; mTvNext and mTvLast are the tap targets
     * that step forward and back by one month.
     */
    private TextView mTvTime, mTvNext, mTvLast, mTvTitle;
    private ScrollView mSv;//顶层 ScrollView
    private ImageButton mIBtnBack;//返回按钮
    private TextView mTvTodayTotalFee;//今日收费合计
    private LinearLayout mLinearEmptyDatas;
    private String mPayTotal;//今日收费合计
    private String mCommunityId;//小区ID
    private String mCommunityName;//小区名称
    /**
     * Current month in yyyy-MM form, captured once in initView and used only for the first
     * request.
     */
    private String mCurTime;
    /**
     * The yyyy-MM pattern is shared by initView and getMonthAgo. The substring(0,4) and
     * substring(5,7) calls that build the month label depend on this exact layout.
     */
    private SimpleDateFormat mFormat;
    private Report_Services mServices;
    private TextView mTv1, mTv2, mTv3, mTv4, mTv5, mTv6, mTv7;

    private TextView mTv11, mTv22, mTv33, mTv44, mTv55, mTv66;

    /**
     * Month offset from the present month: 0 is the current month, -1 the one before, and so on.
     * onClick never lets it rise above 0, so the report can't reach future months.
     */
    private int mCurrentMonthIndex = 0;

    /**
     * mView receives this month's owing share and mView2 the cumulative owing share, both through
     * startAngle in HandlerGetFeeDetails.
     */
    private CirCleView mView, mView2;
    /**
     * Formats percentages with exactly two decimals and at least one integer digit, so 0.5 prints
     * as 0.50 and 25 as 25.00.
     */
    private DecimalFormat mDecimalFormat;

    /**
     * Container rebuilt on every HandlerGetFeeDetails2 message. It is emptied first, then filled
     * with the header, item and subtotal rows of the three sections.
     */
    private LinearLayout ll_report;
    /**
     * Net total of collections plus account credits minus refunds; cleared at the start of every
     * reply.
     */
    private TextView tv_all_pay;
    /**
     * Binds the views, reads the CommunityID, CommunityName and PayTotal extras, and requests the
     * current month. onClick, getMonthAgo and both handlers rely on mFormat, mServices and the
     * views set here.
     */
    @Override
    public void initView() {

        setContentView(R.layout.module_activity_fee_report_month_details);
        // Created before the request at the end of this method, which sends the first report call
        // through it.
        mServices = new Report_Services(this);



        //各个控件的初始化
        this.mPayTotal = this.getIntent().getStringExtra("PayTotal");
        this.mCommunityId = this.getIntent().getStringExtra("CommunityID");
        this.mCommunityName = this.getIntent().getStringExtra("CommunityName");
        // A fixed locale keeps the formatted month text independent of the device locale, so the
        // substring positions used for the label hold.
        this.mFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(this.mCommunityName);
        this.mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        this.mSv = (ScrollView) findViewById(R.id.sv_scrollview);
        this.mTvTime = (TextView) findViewById(R.id.tv_time);
        this.mTvNext = (TextView) findViewById(R.id.tv_nextday);
        this.mTvLast = (TextView) findViewById(R.id.tv_lastday);
        this.mTvTodayTotalFee = (TextView) findViewById(R.id.tv_report_today_fee_total);
        this.mLinearEmptyDatas = (LinearLayout) this.findViewById(R.id.ll_no_data);
        ll_report = (LinearLayout) findViewById(R.id.ll_report);
        mTv1 = (TextView) findViewById(R.id.tv1);
        mTv2 = (TextView) findViewById(R.id.tv2);
        mTv3 = (TextView) findViewById(R.id.tv3);
        mTv4 = (TextView) findViewById(R.id.tv4);
        mTv5 = (TextView) findViewById(R.id.tv5);
        mTv6 = (TextView) findViewById(R.id.tv6);
        mTv7 = (TextView) findViewById(R.id.tv7);

        mTv11 = (TextView) findViewById(R.id.tv11);
        mTv22 = (TextView) findViewById(R.id.tv22);
        mTv33 = (TextView) findViewById(R.id.tv33);
        mTv44 = (TextView) findViewById(R.id.tv44);
        mTv55 = (TextView) findViewById(R.id.tv55);
        mTv66 = (TextView) findViewById(R.id.tv66);
        //校验费用保留格式
        if (this.mDecimalFormat==null){
            this.mDecimalFormat=new DecimalFormat("#0.00");
        }

        mView = (CirCleView) findViewById(R.id.view);
        mView2 = (CirCleView) findViewById(R.id.view2);
        tv_all_pay= (TextView) findViewById(R.id.tv_all_pay);
        // Shows the intent's PayTotal until a successful reply overwrites it with the computed net
        // total, or an empty or failed one with 0.00.
        this.mTvTodayTotalFee.setText(this.mPayTotal);

        this.mCurTime = this.mFormat.format(new Date());
        // In yyyy-MM, characters 0 to 3 are the year and 5 to 6 the month, skipping the hyphen at
        // index 4. The label keeps the month's leading zero, as in 05月.
        mTvTime.setText(mCurTime.substring(0,4)+"年"+mCurTime.substring(5,7)+"月");
        // The first request is for offset 0, matching the initial value of mCurrentMonthIndex.
        this.obtainTodayFeeChart(this.mCurTime);

    }

    @Override
    public void initEvent() {
        // All three controls share this activity as their listener, so their taps arrive in
        // onClick below.
        this.mTvNext.setOnClickListener(this);
        this.mTvLast.setOnClickListener(this);
        this.mIBtnBack.setOnClickListener(this);
    }



    /**
     * Handles back, previous-month and next-month taps. Previous and next change
     * mCurrentMonthIndex by one, rebuild the label from getMonthAgo and start a new two-step
     * request. Both are ignored when iSInternetState is false, so the index and the label stay on
     * the last requested month.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //点击返回
            case R.id.header_back:
                this.finish();
                break;
            //上一时间
            case R.id.tv_lastday:
                if (!iSInternetState) {
                    break;
                }

                // Going back has no lower bound. From 0, three taps give -3, which is three months
                // before the current one.
                mCurrentMonthIndex--;
                Log.e("upupup","mCurrentMonthIndex=="+mCurrentMonthIndex);
                String monthAgo = getMonthAgo(mCurrentMonthIndex);
                Log.e("upupup","monthAgo=="+monthAgo);
                mTvTime.setText(monthAgo.substring(0,4)+"年"+monthAgo.substring(5,7)+"月");
                // After any step back a later month exists, so the next control is recoloured with
                // #1FB79F.
                mTvNext.setTextColor(Color.parseColor("#1FB79F"));
                this.obtainTodayFeeChart(monthAgo);
                break;
            //下一时间
            case R.id.tv_nextday:
                if (!iSInternetState) {
                    break;
                }

                // At offset 0 the current month is already shown, so the tap shows a tip and
                // returns without changing the index or sending a request.
                if (mCurrentMonthIndex==0){
                    showTip("最多展示到当前日期");
                    return;
                }
                // This is checked before the increment. Stepping from -1 lands on 0, the last
                // allowed month, so the next control is recoloured with #CCCCCC at that point.
                if (mCurrentMonthIndex==-1){
                    mTvNext.setTextColor(Color.parseColor("#CCCCCC"));
                   }


                mCurrentMonthIndex++;
                Log.e("upupup","mCurrentMonthIndex=="+mCurrentMonthIndex);
                // For example, at -2 a tap gives -1 and requests the month before the current one.
                String monthAgo_2 = getMonthAgo(mCurrentMonthIndex);
                Log.e("upupup","monthAgo=="+monthAgo_2);
                mTvTime.setText(monthAgo_2.substring(0,4)+"年"+monthAgo_2.substring(5,7)+"月");

                this.obtainTodayFeeChart(monthAgo_2);

                break;
            default:
                break;
        }
    }

    /**
     * 得到相应时间的date
     * @param mCurrentMonthIndex
     * @return
     */
    public String getMonthAgo(int mCurrentMonthIndex) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, mCurrentMonthIndex);
        return mFormat.format(calendar.getTime());
    }




    /**
     * Starts the chain for one month: it stores the month, shows the loading indicator and calls
     * getMonthPayable, whose reply goes to HandlerGetFeeDetails2. When offline it does nothing, so
     * no indicator is shown and no handler runs.
     */
    private void obtainTodayFeeChart(String time) {
        if (iSInternetState) {
            // Must be set before the request, because HandlerGetFeeDetails2 reads it to issue the
            // second request for the same month.
            this.mTimeStr = time;
            this.showLoading();
            this.mServices.getMonthPayable(DefaultBaseActivity.mTel,
                    DefaultBaseActivity.mToken,
                    this.mCommunityId,
                    time,
                    this.HandlerGetFeeDetails2);
        }
    }
    /**
     * Month (yyyy-MM) of the latest request; written only by obtainTodayFeeChart.
     */
    String mTimeStr;
    /**
     * Second step of the chain. It receives the household counts requested at the end of
     * HandlerGetFeeDetails2's success branch and fills the two share views and their four labels.
     * The no-argument Handler constructor ties it to the looper of the thread that constructs the
     * activity, so the view updates run on that thread.
     */
    Handler HandlerGetFeeDetails = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Closed for every result, because this handler ends the chain on success as well as
            // on failure.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mSv.setVisibility(View.VISIBLE);
                        mLinearEmptyDatas.setVisibility(View.GONE);
                        ReportFeeMonth report = (ReportFeeMonth) msg.obj;




                        // Owing share equals owe count divided by total count: 5 owing out of 20
                        // households gives 0.25. mView gets the month's share and mView2 the
                        // cumulative one.
                        mView.startAngle(Float.valueOf(report.monthOweCount)/Float.valueOf(report.monthCount));
                        mView2.startAngle(Float.valueOf(report.totalOweCount)/Float.valueOf(report.totalCount));


                        // The headings embed the total household counts as received, for this
                        // month and cumulatively.
                        mTv11.setText("本月交清户数占比图（总户数："+report.monthCount+"）");
                        mTv22.setText("累计交清户数占比图（总户数："+report.totalCount+"）");
                        // The paid share is printed as 100% minus the owing share, not from the
                        // paid count. With 5 of 20 owing, (1 - 0.25) * 100 gives 75.00%, while the
                        // household number beside it comes from monthPayCount.
                        mTv33.setText("交清户数："+report.monthPayCount+"户  "+mDecimalFormat.format((1-Float.valueOf(report.monthOweCount)/Float.valueOf(report.monthCount))*100)+"%");
                        mTv44.setText("欠费户数："+report.monthOweCount+"户  "+mDecimalFormat.format(Float.valueOf(report.monthOweCount)/Float.valueOf(report.monthCount)*100)+"%");
                        // The same arithmetic as the monthly lines, applied to the cumulative
                        // counts.
                        mTv55.setText("交清户数："+report.totalPayCount+"户  "+mDecimalFormat.format((1-Float.valueOf(report.totalOweCount)/Float.valueOf(report.totalCount))*100)+"%");
                        mTv66.setText("欠费户数："+report.totalOweCount+"户  "+mDecimalFormat.format(Float.valueOf(report.totalOweCount)/Float.valueOf(report.totalCount)*100)+"%");



                    } else {
                        // Empty reply: the total label is reset to 0.00 and the scroll view is
                        // swapped for the no-data layout.
                        mTvTodayTotalFee.setText("0.00");
                        mSv.setVisibility(View.GONE);
                        mLinearEmptyDatas.setVisibility(View.VISIBLE);
                    }
                    break;
                // A service-level failure and an HTTP failure (REQUEST_FAILURE) get the same
                // treatment as an empty reply.
                case BaseServices.DATA_FAILURE:
                    mTvTodayTotalFee.setText("0.00");
                    mSv.setVisibility(View.GONE);
                    mLinearEmptyDatas.setVisibility(View.VISIBLE);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    mTvTodayTotalFee.setText("0.00");
                    mSv.setVisibility(View.GONE);
                    mLinearEmptyDatas.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * First step of the chain. It turns the monthly amount report into three table sections, each
     * with a header row, one row per FeeMap and a bold subtotal row, then computes the net total
     * and requests household counts. On success it leaves the loading indicator for
     * HandlerGetFeeDetails to close; on an empty or failed reply it closes it itself.
     */
    Handler HandlerGetFeeDetails2 = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Cleared for every message, before the result is checked, so rows from the previously
            // shown month never pile up with new ones.
            ll_report.removeAllViews();
            tv_all_pay.setText("");
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mSv.setVisibility(View.VISIBLE);
                        mLinearEmptyDatas.setVisibility(View.GONE);
                        ReportFeeMonthTwo report = (ReportFeeMonthTwo) msg.obj;

                        Log.e("npnpnp",report.toString());


                        // The three lists are walked with size(), so each must be non-null. An
                        // empty list yields only its header and a subtotal row.
                        List<FeeMap> totalPay = report.getTotalPay();//list收费
                        List<FeeMap> accountInTotal = report.getAccountInTotal();//list账户入账
                        List<FeeMap> backFeeTotal = report.getBackFeeTotal();//list退费汇总

                        // The running totals start at scale 0 and each add is re-rounded to two
                        // places. A section with no items therefore prints 0, while any item makes
                        // it print two decimals.
                        BigDecimal total_shou=new BigDecimal(0);
                        BigDecimal total_ru=new BigDecimal(0);
                        BigDecimal total_tui=new BigDecimal(0);
                        // Section header rows span the full width with a 20dp top margin that
                        // separates the sections. The same params object is given to all three
                        // headers.
                        LinearLayout.LayoutParams View_lay_params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        View_lay_params.setMargins(0, Utility.dip2px(ReportMonthDetails.this, 20), 0, 0);                             //用于设置所包含子组件的布局------根线性布局


                        // Item and subtotal rows use full-width params with no margin, so rows
                        // within a section sit flush.
                        ViewGroup.LayoutParams ll_params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);                    //用于设置线性布局-----根布局展示的每一行


                        // Each cell gets width 0 and weight 1, so the two cells split a row into
                        // equal title and amount columns whatever the text length.
                        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                1);                                                      //用于设置线性布局-----根布局展示的每一行里面的tv的属性


                        // These three resource colours are used for the subtotal text, the item
                        // text and the header text, in that order.
                        int textColor_white = getResources().getColor(R.color.status_3);
                        int textColor_ocbc53 = getResources().getColor(R.color.status_5);
                        int textColor_fefeff = getResources().getColor(R.color.status_6);
                        int padding = Utility.dip2px(ReportMonthDetails.this, 10);      //获得padding值


                        //收费大标签
                        LinearLayout ll1 = new LinearLayout(ReportMonthDetails.this);
                        ll1.setLayoutParams(View_lay_params);
                        ll1.setOrientation(LinearLayout.HORIZONTAL);
                        ll1.setBackgroundResource(R.color.white345);

                        //收费汇总+金额
                        TextView tv1 = new TextView(ReportMonthDetails.this);
                        TextView tv2 = new TextView(ReportMonthDetails.this);

                        tv1.setGravity(Gravity.CENTER);
                        tv1.setTextSize(14);
                        tv1.setPadding(padding, padding, padding, padding);
                        tv1.setTextColor(textColor_fefeff);

                        tv2.setGravity(Gravity.CENTER);
                        tv2.setTextSize(14);
                        tv2.setPadding(padding, padding, padding, padding);
                        tv2.setTextColor(textColor_fefeff);

                        tv1.setText("收费汇总");
                        tv2.setText("费用金额(元)");
                        ll1.addView(tv1, tv_params);
                        ll1.addView(tv2, tv_params);
                        ll_report.addView(ll1);

                        double temp=0.00;
                            // One row per collection item, using the item colour and the border22
                            // cell background.
                            for (int i =0;i<totalPay.size();i++){
                                FeeMap item = totalPay.get(i);

                                LinearLayout ll2 = new LinearLayout(ReportMonthDetails.this);
                                ll2.setLayoutParams(ll_params);
                                ll2.setOrientation(LinearLayout.HORIZONTAL);

                                //收费汇总+金额
                                TextView tv21 = new TextView(ReportMonthDetails.this);
                                TextView tv22 = new TextView(ReportMonthDetails.this);

                                tv21.setGravity(Gravity.CENTER);
                                tv21.setTextSize(14);
                                tv21.setPadding(padding, padding, padding, padding);
                                tv21.setTextColor(textColor_ocbc53);
                                tv21.setBackgroundResource(R.drawable.border22);

                                tv22.setGravity(Gravity.CENTER);
                                tv22.setTextSize(14);
                                tv22.setPadding(padding, padding, padding, padding);
                                tv22.setTextColor(textColor_ocbc53);
                                tv22.setBackgroundResource(R.drawable.border22);


                                //赋值
                                temp=temp+item.getValue();
                                // new BigDecimal(double) takes the exact binary value, so rounding
                                // after every add keeps two places. Items 10.5 and 20.25 give
                                // 10.50, then 30.75.
                                total_shou=total_shou.add(new BigDecimal(item.getValue())).setScale(2, BigDecimal.ROUND_HALF_UP);

                                if (i==backFeeTotal.size()-1){
                                    tv21.setText("总计");
                                    tv22.setText(String.valueOf(temp));
                                    };

                                // Each row shows the raw double through String.valueOf, so 10.5
                                // appears as 10.5, unlike the two-place subtotal.
                                tv21.setText(item.getTitle());
                                tv22.setText(String.valueOf(item.getValue()));


                                ll2.addView(tv21, tv_params);
                                ll2.addView(tv22, tv_params);

                                ll_report.addView(ll2);

                    }

                        //收费合计
                        LinearLayout ll2 = new LinearLayout(ReportMonthDetails.this);
                        ll2.setLayoutParams(ll_params);
                        ll2.setOrientation(LinearLayout.HORIZONTAL);
                        ll2.setBackgroundResource(R.color.colorAccent);

                        //收费汇总+金额
                        TextView tv21 = new TextView(ReportMonthDetails.this);
                        TextView tv22 = new TextView(ReportMonthDetails.this);

                        tv21.setGravity(Gravity.CENTER);
                        tv21.setTextSize(14);
                        tv21.setBackgroundResource(R.drawable.border23);
                        tv21.setPadding(padding, padding, padding, padding);
                        tv21.setTextColor(textColor_white);
                        tv21.setTypeface(null, Typeface.BOLD);
                        tv22.setGravity(Gravity.CENTER);
                        tv22.setTextSize(14);
                        tv22.setBackgroundResource(R.drawable.border23);
                        tv22.setPadding(padding, padding, padding, padding);
                        tv22.setTextColor(textColor_white);
                        tv22.setTypeface(null, Typeface.BOLD);

                        tv21.setText("合计：");
                        // Prints the rounded collection subtotal, or 0 when the list was empty.
                        tv22.setText(total_shou.toString());

                        ll2.addView(tv21, tv_params);
                        ll2.addView(tv22, tv_params);
                        ll_report.addView(ll2);


                        //账户入账大标签
                        LinearLayout ll3 = new LinearLayout(ReportMonthDetails.this);
                        ll3.setLayoutParams(View_lay_params);
                        ll3.setOrientation(LinearLayout.HORIZONTAL);
                        ll3.setBackgroundResource(R.color.white345);

                        //账户入账+金额
                        TextView tv3 = new TextView(ReportMonthDetails.this);
                        TextView tv4 = new TextView(ReportMonthDetails.this);

                        tv3.setGravity(Gravity.CENTER);
                        tv3.setTextSize(14);
                        tv3.setPadding(padding, padding, padding, padding);
                        tv3.setTextColor(textColor_fefeff);

                        tv4.setGravity(Gravity.CENTER);
                        tv4.setTextSize(14);
                        tv4.setPadding(padding, padding, padding, padding);
                        tv4.setTextColor(textColor_fefeff);

                        tv3.setText("账户入账");
                        tv4.setText("费用金额(元)");
                        ll3.addView(tv3, tv_params);
                        ll3.addView(tv4, tv_params);
                        ll_report.addView(ll3);

                        // One row per account credit item, using the same item styling as the
                        // collection rows.
                        for (int i =0;i<accountInTotal.size();i++){
                            FeeMap item =  accountInTotal.get(i);

                            LinearLayout ll4 = new LinearLayout(ReportMonthDetails.this);
                            ll4.setLayoutParams(ll_params);
                            ll4.setOrientation(LinearLayout.HORIZONTAL);

                            //账户入账+金额
                            TextView tv41 = new TextView(ReportMonthDetails.this);
                            TextView tv42 = new TextView(ReportMonthDetails.this);

                            tv41.setGravity(Gravity.CENTER);
                            tv41.setTextSize(14);
                            tv41.setPadding(padding, padding, padding, padding);
                            tv41.setTextColor(textColor_ocbc53);
                            tv41.setBackgroundResource(R.drawable.border22);

                            tv42.setGravity(Gravity.CENTER);
                            tv42.setTextSize(14);
                            tv42.setPadding(padding, padding, padding, padding);
                            tv42.setTextColor(textColor_ocbc53);
                            tv42.setBackgroundResource(R.drawable.border22);


                            //赋值
                            total_ru=total_ru.add(new BigDecimal(item.getValue())).setScale(2, BigDecimal.ROUND_HALF_UP);
                            tv41.setText(item.getTitle());
                            tv42.setText(String.valueOf(item.getValue()));


                            ll4.addView(tv41, tv_params);
                            ll4.addView(tv42, tv_params);

                            ll_report.addView(ll4);

                        }

                        //账户入账合计
                        LinearLayout ll5 = new LinearLayout(ReportMonthDetails.this);
                        ll5.setLayoutParams(ll_params);
                        ll5.setOrientation(LinearLayout.HORIZONTAL);
                        ll5.setBackgroundResource(R.color.colorAccent);

                        //账户入账汇总+金额
                        TextView tv51 = new TextView(ReportMonthDetails.this);
                        TextView tv52 = new TextView(ReportMonthDetails.this);

                        tv51.setGravity(Gravity.CENTER);
                        tv51.setTextSize(14);
                        tv51.setBackgroundResource(R.drawable.border23);
                        tv51.setPadding(padding, padding, padding, padding);
                        tv51.setTextColor(textColor_white);
                        tv51.setTypeface(null, Typeface.BOLD);
                        tv52.setGravity(Gravity.CENTER);
                        tv52.setTextSize(14);
                        tv52.setBackgroundResource(R.drawable.border23);
                        tv52.setPadding(padding, padding, padding, padding);
                        tv52.setTextColor(textColor_white);
                        tv52.setTypeface(null, Typeface.BOLD);



                        tv51.setText("合计：");
                        // Prints the credit subtotal, with the same 0 versus two-decimal behaviour
                        // as the collection total.
                        tv52.setText(total_ru.toString());

                        ll5.addView(tv51, tv_params);
                        ll5.addView(tv52, tv_params);
                        ll_report.addView(ll5);


                        //退费汇总大标签
                        LinearLayout ll6 = new LinearLayout(ReportMonthDetails.this);
                        ll6.setLayoutParams(View_lay_params);
                        ll6.setOrientation(LinearLayout.HORIZONTAL);
                        ll6.setBackgroundResource(R.color.white345);

                        //退费汇总+金额
                        TextView tv6 = new TextView(ReportMonthDetails.this);
                        TextView tv7 = new TextView(ReportMonthDetails.this);

                        tv6.setGravity(Gravity.CENTER);
                        tv6.setTextSize(14);
                        tv6.setPadding(padding, padding, padding, padding);
                        tv6.setTextColor(textColor_fefeff);

                        tv7.setGravity(Gravity.CENTER);
                        tv7.setTextSize(14);
                        tv7.setPadding(padding, padding, padding, padding);
                        tv7.setTextColor(textColor_fefeff);

                        tv6.setText("退费汇总");
                        tv7.setText("费用金额(元)");
                        ll6.addView(tv6, tv_params);
                        ll6.addView(tv7, tv_params);
                        ll_report.addView(ll6);

                        // One row per refund item. The values are added as they come, and the net
                        // total below subtracts this subtotal as a whole.
                        for (int i =0;i<backFeeTotal.size();i++){
                            FeeMap item = backFeeTotal.get(i);

                            LinearLayout ll7 = new LinearLayout(ReportMonthDetails.this);
                            ll7.setLayoutParams(ll_params);
                            ll7.setOrientation(LinearLayout.HORIZONTAL);

                            //退费汇总+金额
                            TextView tv71 = new TextView(ReportMonthDetails.this);
                            TextView tv72 = new TextView(ReportMonthDetails.this);

                            tv71.setGravity(Gravity.CENTER);
                            tv71.setTextSize(14);
                            tv71.setPadding(padding, padding, padding, padding);
                            tv71.setTextColor(textColor_ocbc53);
                            tv71.setBackgroundResource(R.drawable.border22);

                            tv72.setGravity(Gravity.CENTER);
                            tv72.setTextSize(14);
                            tv72.setPadding(padding, padding, padding, padding);
                            tv72.setTextColor(textColor_ocbc53);
                            tv72.setBackgroundResource(R.drawable.border22);


                            //赋值
                            total_tui=total_tui.add(new BigDecimal(item.getValue())).setScale(2, BigDecimal.ROUND_HALF_UP);

                            tv71.setText(item.getTitle());
                            tv72.setText(String.valueOf(item.getValue()));


                            ll7.addView(tv71, tv_params);
                            ll7.addView(tv72, tv_params);

                            ll_report.addView(ll7);

                        }

                        //退费合计
                        LinearLayout ll7 = new LinearLayout(ReportMonthDetails.this);
                        ll7.setLayoutParams(ll_params);
                        ll7.setOrientation(LinearLayout.HORIZONTAL);
                        ll7.setBackgroundResource(R.color.colorAccent);

                        //退费汇总+金额
                        TextView tv71 = new TextView(ReportMonthDetails.this);
                        TextView tv72 = new TextView(ReportMonthDetails.this);

                        tv71.setGravity(Gravity.CENTER);
                        tv71.setTextSize(14);
                        tv71.setBackgroundResource(R.drawable.border23);
                        tv71.setPadding(padding, padding, padding, padding);
                        tv71.setTextColor(textColor_white);
                        tv71.setTypeface(null, Typeface.BOLD);

                        tv72.setGravity(Gravity.CENTER);
                        tv72.setTextSize(14);
                        tv72.setBackgroundResource(R.drawable.border23);
                        tv72.setPadding(padding, padding, padding, padding);
                        tv72.setTextColor(textColor_white);
                        tv72.setTypeface(null, Typeface.BOLD);

                        tv71.setText("合计：");
                        // Prints the refund subtotal, which is subtracted from the net total
                        // below.
                        tv72.setText(total_tui.toString());

                        //退费合计
                        ll7.addView(tv71, tv_params);
                        ll7.addView(tv72, tv_params);
                        ll_report.addView(ll7);


                        //合计
                        tv_all_pay.setText(total_shou.add(total_ru).subtract(total_tui).setScale(2,BigDecimal.ROUND_HALF_UP).toString());//合计
                        //合计
                        mTvTodayTotalFee.setText(total_shou.add(total_ru).subtract(total_tui).setScale(2,BigDecimal.ROUND_HALF_UP).toString());//合计


                        // Sent only after the table is built, and for mTimeStr, so the shares
                        // match the month just drawn. Its reply goes to HandlerGetFeeDetails,
                        // which closes the loading indicator.
                        mServices.getRoomFeeDatas(DefaultBaseActivity.mTel, DefaultBaseActivity.mToken, mCommunityId, mTimeStr, HandlerGetFeeDetails);
                    } else {
                        // A null result ends the chain here, so the loading indicator must be
                        // closed before the no-data layout is shown.
                        closeLoading();
                        mTvTodayTotalFee.setText("0.00");
                        mSv.setVisibility(View.GONE);
                        mLinearEmptyDatas.setVisibility(View.VISIBLE);
                        Log.e("iopiop","222");
                    }
                    break;
                // The failure codes also end the chain, so they close the indicator, reset the
                // total and show the no-data layout.
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    mTvTodayTotalFee.setText("0.00");
                    mSv.setVisibility(View.GONE);
                    mLinearEmptyDatas.setVisibility(View.VISIBLE);
                    break;
                // An HTTP-level failure is handled exactly like the service failure above.
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    mTvTodayTotalFee.setText("0.00");
                    mSv.setVisibility(View.GONE);
                    mLinearEmptyDatas.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
