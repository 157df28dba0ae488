/*
 * Shows one community's fee report for a single day and lets the user step back through earlier
 * days, up to today. initView reads the community and a total from the launching intent, builds
 * two list adapters over one shared list, and requests today's data. The day buttons change a
 * running day offset and request again. Each request goes through Report_Services with
 * HandlerGetFeeDetails as the callback, which refills the shared list and refreshes both adapters,
 * or shows the empty panel on null data or failure. The first adapter lists totals per staff row;
 * the second shows a payment-method breakdown only on the total row.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomChildListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.ReportFeeDay;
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

public class ReportDayDetails extends DefaultBaseActivity {
    /**
     * Backing list shared by both adapters. HandlerGetFeeDetails replaces its contents in place,
     * so both adapters must keep this same instance rather than a new list.
     */
    private List<ReportFeeDay> mFeeDatas;
    private TextView mTvTitle, mTvTime, mTvNext, mTvLast,mTvTodayTotalFee;
    private ImageButton mIBtnBack;
    /**
     * mCurTime holds the displayed day as yyyy-MM-dd text, the same form used for the request and
     * for the comparisons in onClick.
     */
    private String mCurTime,mCommunityId, mCommunityName;
    private SimpleDateFormat mFormat;
    private Report_Services mServices;
    private CustomChildListView mLv, mLvChart;
    private BaseListViewAdapter<ReportFeeDay> mChargeTotalAdapter, mChargeTypeAdapter;
    private LinearLayout mLinearEmptyDatas;
    /**
     * Offset in days from today of the displayed day: 0 is today and -1 is yesterday. onClick
     * keeps it at or below 0 by refusing to step past today.
     */
    private int mDateIndex = 0;
    private ScrollView mSv;
    /**
     * Total passed by the caller; used only to decide whether to show the empty panel before the
     * first response arrives.
     */
    private String mPayTotal;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_fee_report_day_details);
        mFeeDatas = new ArrayList<>();
        mServices = new Report_Services(this);
        mPayTotal=getIntent().getStringExtra("PayTotal");
        mCommunityId = getIntent().getStringExtra("CommunityID");
        mCommunityName = getIntent().getStringExtra("CommunityName");
        // Fixed yyyy-MM-dd pattern. obtainTodayFeeChart reads the month and day by character
        // position, so the layout of this pattern must stay as it is.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mCommunityName);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mSv= (ScrollView) findViewById(R.id.sv_scrollview);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvNext = (TextView) findViewById(R.id.tv_nextday);
        mTvLast = (TextView) findViewById(R.id.tv_lastday);
        mTvTodayTotalFee= (TextView) findViewById(R.id.tv_report_today_fee_total);
        mLinearEmptyDatas = (LinearLayout) findViewById(R.id.ll_no_data);
        mLv = (CustomChildListView) findViewById(R.id.lv_listview1);
        mLvChart = (CustomChildListView) findViewById(R.id.lv_listview2);
        // Start on today's date; mDateIndex stays 0 to match.
        mCurTime = mFormat.format(new Date());
        // The caller's text is compared exactly, so a total such as "0" or "0.0" does not show the
        // empty panel here. The response handler sets the panel again either way.
        if(mPayTotal.equals("0.00")){
            mLinearEmptyDatas.setVisibility(View.VISIBLE);
        }
        // The adapters must exist before the request, because the handler calls
        // notifyDataSetChanged on both.
        initAdapter();
        obtainTodayFeeChart(mCurTime);
    }

    private void initAdapter() {
        mChargeTotalAdapter = new BaseListViewAdapter<ReportFeeDay>(this, R.layout.list_item_today_staff_fee_toatal, mFeeDatas) {
            @Override
            public void convert(BaseViewHolder holder, ReportFeeDay item) {
                // Drops the last character of PayTotal, so for example "35.00元" shows as "35.00";
                // an empty PayTotal would give an end index of -1 and throw.
                holder.setText(R.id.text4, item.PayTotal.substring(0,item.PayTotal.length()-1));
                // Rows are recycled, so both branches set typeface, colour and background on each
                // bind. Leaving one out would let a reused total row keep its bold green style on
                // a staff row, or the reverse.
                if (item.StaffName.contains("合计")) {
                    // The label is forced to exactly "合计" even if StaffName holds more text around
                    // it.
                    holder.setText(R.id.text3, "合计");
                    TextView mTv1= (TextView) holder. getView(R.id.text3);
                    TextView mTv2= (TextView) holder. getView(R.id.text4);
            
                    mTv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mTv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mTv1.setTextColor(Color.parseColor("#1FB79F"));
                    mTv2.setTextColor(Color.parseColor("#1FB79F"));
    
                    holder.getView(R.id.text3).setBackground(getResources().getDrawable(R.drawable.border23));
                    holder.getView(R.id.text4).setBackground(getResources().getDrawable(R.drawable.border23));
                } else {
                    holder.setText(R.id.text3, item.StaffName);
                    TextView mTv1= (TextView) holder. getView(R.id.text3);
                    TextView mTv2= (TextView) holder. getView(R.id.text4);
        
                    mTv1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    mTv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    mTv1.setTextColor(Color.parseColor("#595959"));
                    mTv2.setTextColor(Color.parseColor("#595959"));
        
                    holder.getView(R.id.text3).setBackground(getResources().getDrawable(R.drawable.border22));
                    holder.getView(R.id.text4).setBackground(getResources().getDrawable(R.drawable.border22));
                }
    
            }
        };
        mLv.setAdapter(mChargeTotalAdapter);
        mChargeTypeAdapter = new BaseListViewAdapter<ReportFeeDay>(this, R.layout.list_item_today_fee, mFeeDatas) {
            @Override
            public void convert(BaseViewHolder holder, ReportFeeDay item) {
                // Only the total row carries the breakdown. A Type field whose first two
                // characters are "0笔" hides its row. Otherwise the amount is cut out between "："
                // and "元": "3笔：150.00元" gives start 3 and end 9, so "150.00" is shown. Each field
                // must have at least two characters, or substring throws.
                if (item.StaffName.contains("合计")) {
                    if(item.Type_0.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_1).setVisibility(View.GONE);
                    }else{
                        holder.getView(R.id.ll_1).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text1, "现金");
                        holder.setText(R.id.text111,item.Type_0.substring(startIndex(item.Type_0),endIndex(item.Type_0)));
                    }
                    if(item.Type_1.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_2).setVisibility(View.GONE);
                    }else{
                        holder.getView(R.id.ll_2).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text2, "转账");
                        holder.setText(R.id.text22,item.Type_1.substring(startIndex(item.Type_1), endIndex(item.Type_1)));
                    }
                    // Row numbers do not follow the Type numbers: Type_5 fills ll_3 and Type_2
                    // fills ll_4. Adding a method means pairing its own ll and text ids with the
                    // layout.
                    if(item.Type_5.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_3).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_3).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text3, "Pos");
                        holder.setText(R.id.text33,item.Type_5.substring(startIndex(item.Type_5), endIndex(item.Type_5)));
                    }
                    if(item.Type_2.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_4).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_4).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text4, "支票");
                        holder.setText(R.id.text44,item.Type_2.substring(startIndex(item.Type_2), endIndex(item.Type_2)));
                    }
                    if(item.Type_4.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_5).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_5).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text5, "代扣");
                        holder.setText(R.id.text55,item.Type_4.substring(startIndex(item.Type_4), endIndex(item.Type_4)));
                    }
                    if(item.Type_8.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_6).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_6).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text6, "减免");
                        holder.setText(R.id.text66,item.Type_8.substring(startIndex(item.Type_8), endIndex(item.Type_8)));
                    }
                    if(item.Type_13.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_7).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_7).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text7, "线上付");
                        holder.setText(R.id.text77,item.Type_13.substring(startIndex(item.Type_13), endIndex(item.Type_13)));
                    }

                    if(item.Type_6.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_8).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_8).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text8, "APP");
                        holder.setText(R.id.text88,item.Type_6.substring(startIndex(item.Type_6), endIndex(item.Type_6)));
                    }
                    if(item.Type_14.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_9).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_9).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text9, "银行托收");
                        holder.setText(R.id.text99,item.Type_14.substring(startIndex(item.Type_14), endIndex(item.Type_14)));
                    }

                    if(item.Type_3.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_10).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_10).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text10, "账扣");
                        holder.setText(R.id.text1010,item.Type_3.substring(startIndex(item.Type_3), endIndex(item.Type_3)));
                    }
                    if(item.Type_7.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_11).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_11).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text11, "其他");
                        holder.setText(R.id.text1111,item.Type_7.substring(startIndex(item.Type_7), endIndex(item.Type_7)));
                    }
                    if(item.Type_9.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_12).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_12).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text12, "退费");
                        holder.setText(R.id.text1212,item.Type_9.substring(startIndex(item.Type_9), endIndex(item.Type_9)));
                    }
                    if(item.Type__1.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_13).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_13).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text13, "作废");
                        holder.setText(R.id.text1313,item.Type__1.substring(startIndex(item.Type__1), endIndex(item.Type__1)));
                    }
                    if(item.Type_15.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_17).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_17).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text17, "微信转账");
                        holder.setText(R.id.text1717,item.Type_15.substring(startIndex(item.Type_15), endIndex(item.Type_15)));
                    }
                    if(item.Type_16.substring(0,2).equals("0笔")){
                        holder.getView(R.id.ll_18).setVisibility(View.GONE);}
                    else{
                        holder.getView(R.id.ll_18).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text18, "支付宝转账");
                        holder.setText(R.id.text1818,item.Type_16.substring(startIndex(item.Type_16), endIndex(item.Type_16)));
                    }

                        // The three summary rows are shown on the total row whatever the counts. A
                        // trimmed value of exactly "0" is shown as "0.00"; any other text, such as
                        // "0.0", passes through unchanged.
                        holder.getView(R.id.ll_14).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text14, "实收合计");
                        String mPayTotal=item.PayTotal.substring(0,item.PayTotal.length()-1);
                        holder.setText(R.id.text1414,mPayTotal.equals("0")?"0.00":mPayTotal);
                        holder.getView(R.id.ll_15).setVisibility(View.VISIBLE);
    
                        holder.setText(R.id.text15, "手续费总额");
                    // Same trimming as PayTotal: the last character is dropped before the "0"
                    // check.
                    String mHandlingTotal=item.HandlingTotal.substring(0,item.HandlingTotal.length()-1);
    
                    holder.setText(R.id.text1515,mHandlingTotal.equals("0")?"0.00":mHandlingTotal);
                        holder.getView(R.id.ll_16).setVisibility(View.VISIBLE);
                        holder.setText(R.id.text16, "清算合计");
            
                    String mLiquidationTotal=item.LiquidationTotal.substring(0,item.LiquidationTotal.length()-1);
                        holder.setText(R.id.text1616,mLiquidationTotal.equals("0")?"0.00":mLiquidationTotal);
                } else {
                    // Staff rows hide every breakdown row, including the summary rows, so a
                    // recycled view that last showed the total row is cleared.
                    holder.getView(R.id.ll_1).setVisibility(View.GONE);
                    holder.getView(R.id.ll_2).setVisibility(View.GONE);
                    holder.getView(R.id.ll_3).setVisibility(View.GONE);
                    holder.getView(R.id.ll_4).setVisibility(View.GONE);
                    holder.getView(R.id.ll_5).setVisibility(View.GONE);
                    holder.getView(R.id.ll_6).setVisibility(View.GONE);
                    holder.getView(R.id.ll_7).setVisibility(View.GONE);
                    holder.getView(R.id.ll_8).setVisibility(View.GONE);
                    holder.getView(R.id.ll_9).setVisibility(View.GONE);
                    holder.getView(R.id.ll_10).setVisibility(View.GONE);
                    holder.getView(R.id.ll_11).setVisibility(View.GONE);
                    holder.getView(R.id.ll_12).setVisibility(View.GONE);
                    holder.getView(R.id.ll_13).setVisibility(View.GONE);
                    holder.getView(R.id.ll_14).setVisibility(View.GONE);
                    holder.getView(R.id.ll_15).setVisibility(View.GONE);
                    holder.getView(R.id.ll_16).setVisibility(View.GONE);
                    holder.getView(R.id.ll_17).setVisibility(View.GONE);
                    holder.getView(R.id.ll_18).setVisibility(View.GONE);
                }
            }
        };
        mLvChart.setAdapter(mChargeTypeAdapter);
    }

    /**
     * Index just after the first full-width colon "：". When there is no colon, indexOf gives -1,
     * so the result is 0.
     */
    private int startIndex(String str) {
        return str.indexOf("：") + 1;
    }

    /**
     * Index of the first "元", or 0 when absent. With 0 as the end, substring returns "" only if
     * startIndex is also 0; if a colon was found, start exceeds end and substring throws.
     */
    private int endIndex(String str) {
        int index = str.indexOf("元");
        if (index == -1) {
            return 0;
        }
        return index;
    }

    @Override
    public void initEvent() {
        // All four views route to onClick below.
        mTvTime.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvLast.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then acts on this screen's own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_lastday://前一天
                // iSInternetState comes from the base class. When it is false, the day stays
                // unchanged and nothing is requested.
                if (!iSInternetState) {
                    break;
                }
                // The pre-decrement moves the offset first, for example from 0 to -1, and
                // obtainTime turns it into yesterday's date. Any earlier day has a later day to go
                // to, so the next-day label gets its active colour back.
                mCurTime = obtainTime(--mDateIndex);
                mTvNext.setTextColor(Color.parseColor("#1FB79F"));
                obtainTodayFeeChart(mCurTime);
                break;
            case R.id.tv_nextday://后一天
                if (!iSInternetState) {
                    break;
                }
                //获取当前日期
                String curTime = mFormat.format(new Date());

                // Already on today: stop here so the offset never goes above 0.
                if (mCurTime.equals(curTime)) {
                    showTip("最多展示到当前日期");
                    return;
                }
                //设置当前时间向后加天数
                mCurTime = obtainTime(++mDateIndex);
                // Today's date again, for dateDistance(mCurTime, today), which returns today minus
                // mCurTime in whole days. A result of 0 means this step landed on today, so the
                // next-day label turns grey. A parse failure also yields 0.
                String afterTime = mFormat.format(new Date());
                //已经到了当前时间
                if (0 == dateDistance(mCurTime, afterTime)) {
                    mTvNext.setTextColor(Color.parseColor("#CCCCCC"));
                }
                //传递参数 查询数据
                obtainTodayFeeChart(mCurTime);
                break;
        }
    }

    private void obtainTodayFeeChart(String time) {
        // The month comes from mCurTime and the day from time; every caller passes mCurTime, so
        // both match. In yyyy-MM-dd text, characters 5 and 6 are MM and characters 8 and 9 are dd.
        mTvTime.setText(mCurTime.substring(5, 7) + "月" + time.substring(8, 10) + "日");
        // Without a connection only the label changes. The lists keep the previous day's rows and
        // no loading dialog opens.
        if (iSInternetState) {
            showLoading();
            // mTel and mToken are inherited from the base class; the result arrives later through
            // HandlerGetFeeDetails.
            mServices.getTodayFeeDetails(mTel, mToken, mCommunityId, time, HandlerGetFeeDetails);
        }
    }

    /**
     * Returns date text for today plus days. Offsets count from the current clock, not from
     * mCurTime, which is why onClick keeps mDateIndex as a running total.
     */
    private String obtainTime(int days) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so a day of month outside the month rolls over. On the
        // 1st, days = -1 sets day 0, which becomes the last day of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + days);
        Date time = null;
        try {
            // Formatting and then parsing drops the time of day; formatting the result again gives
            // the same yyyy-MM-dd text.
            time = mFormat.parse(mFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mFormat.format(time);
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so
     * messages are handled on the main thread's looper, where views may be changed.
     */
    Handler HandlerGetFeeDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog closes for every message, including what codes the switch does
            // not list.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        // Using clear and addAll on the shared list, rather than assigning a new
                        // one, keeps both adapters pointing at the data they display.
                        mFeeDatas.clear();
                        mFeeDatas.addAll((Collection<? extends ReportFeeDay>) msg.obj);
                        mSv.setVisibility(View.VISIBLE);
                        mLinearEmptyDatas.setVisibility(View.GONE);
						// The last element is taken as the total row, so the header shows its
						// PayTotal minus the last character. An empty list would make get(-1)
						// throw.
						String total=mFeeDatas.get(mFeeDatas.size()-1).PayTotal;
						mTvTodayTotalFee.setText(total.substring(0,total.length()-1));
                        mChargeTotalAdapter.notifyDataSetChanged();
                        mChargeTypeAdapter.notifyDataSetChanged();

                    } else {
    	                // Null data, a service failure and a request failure all leave the same
    	                // state: total 0.00, lists hidden, empty panel shown. mFeeDatas is not
    	                // cleared, so the lists keep their old rows behind the panel.
    	                mTvTodayTotalFee.setText("0.00");
                        mSv.setVisibility(View.GONE);
                        mLinearEmptyDatas.setVisibility(View.VISIBLE);
                    }
                    break;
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
            }
            super.handleMessage(msg);
        }

    };

    //两个日期相差的天数
    public long dateDistance(String startDate, String endDate) {
        // Returns endDate minus startDate in whole days; the local start holds endDate and end
        // holds startDate. A startDate one day before endDate gives 86,400,000 / 86,400,000 = 1.
        // The division truncates toward zero, and a parse failure returns 0.
        long distance = 0;
        try {
            long start = mFormat.parse(endDate).getTime();
            long end = mFormat.parse(startDate).getTime();
            distance = (start - end) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return distance;
    }

}
