/*
 * Shows one community's daily car report: the fee total and the vehicle in/out total for a chosen
 * day, with two ViewPager tabs for the detail lists. initView reads the community id, name and
 * starting totals from the Intent, builds two fragments and asks Report_Services for today's
 * temp-fee and in/out data. Each reply reaches its own Handler, which refreshes the matching
 * header total and posts the parsed list on the default EventBus. mDateIndex holds the chosen day
 * as an offset from today. The previous-day and next-day buttons move it and request both reports
 * again for the new date.
 */
package com.zenrotec.Property.Activity.ReportCenter.car;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.eventbus.carreport.CarReportDayTempFeeEvent;
import com.zenrotec.Property.Activity.eventbus.carreport.CarReportDayInOutEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CarReportDayTempFee;
import com.zenrotec.business.Entities.CarReportDayInOut;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 车辆报表日报
 * 1.获取页面传递过来的值
 * 2.初始化界面/请求数据
 * 3.处理界面逻辑
 * 4.初始化点击事件
 */
public class CarReportDay extends DefaultBaseActivity {

    private TextView mTvTitle;
    private TextView mTvTotalFee;
    private TextView mTvTimeStr;
    private TextView mTvLastDay;
    private TextView mTvNextDay;
    private TextView mTvTotalCar;
    private TextView mTvTabOne;
    private TextView mTvTabTwo;
    private ImageButton mIBtnBack;
    private ViewPager mViewPager;

    /**
     * These are the starting header values from the Intent. They are shown until the first replies
     * replace them.
     */
    private String mTotalFee;
    private String mTotalCarCount;
    /**
     * The community id sent with both report requests.
     */
    private String mCid;
    private String mCname;
    private Report_Services mServices;

    /**
     * Day offset from today: 0 is today, -1 is yesterday, and so on. It never rises above 0
     * because the next-day button refuses to move past today.
     */
    private int mDateIndex = 0;
    /**
     * mFormat renders the header date in "yyyy年MM月dd日" form; mFormat2 produces the "yyyy-MM-dd"
     * string sent in requests and used by obtainTime.
     */
    private SimpleDateFormat mFormat;
    private SimpleDateFormat mFormat2;
    /**
     * The handlers fill these lists and pass them in EventBus events. The same list instance is
     * cleared and refilled on each reply.
     */
    private List<CarReportDayTempFee> mDatas;
    private List<CarReportDayInOut> mDatas2;
    private List<Fragment> mFragmentLists;

    /**
     * Handles the temp-fee reply. It is created with the no-argument constructor while the
     * activity is being constructed, so it is bound to that thread's Looper and can update the
     * views directly.
     */
    Handler HandlerGetData1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Fallback total for a null body or a body that is not JSON. The list is
                    // cleared first, so a failed parse leaves it empty instead of holding the
                    // previous day's rows.
                    String currMoney = "0.00";
                    mDatas.clear();
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            // The reply is a JSON object. Its "totalFee" becomes the header fee,
                            // and its "data" string is deserialized into CarReportDayTempFee rows.
                            currMoney = json.optString("totalFee");
                            String ds = json.optString("data");
                            List<CarReportDayTempFee> totals = new JSONDeserialize<>(CarReportDayTempFee.class, ds).toObjects();
                            mDatas.addAll(totals);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mTvTotalFee.setText(currMoney);
                    // Posted even when the list is empty, so subscribers receive the cleared
                    // result for the new date too.
                    EventBus.getDefault().post(new CarReportDayTempFeeEvent(mDatas));
                    break;
                case BaseServices.DATA_FAILURE:
                    // Failure replies only show a tip; the header total and the list keep their
                    // previous values.
                    showTip("获取数据失败，请重新加载");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败，请重新加载");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same handling for the in/out reply. "0" is the fallback when the body is null or not JSON,
     * and the result is posted as CarReportDayInOutEvent for the second tab.
     */
    Handler HandlerGetData2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    String totalCar = "0";
                    mDatas2.clear();
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            totalCar = json.optString("totalInOut");
                            String ds = json.optString("data");
                            List<CarReportDayInOut> ds2 = new JSONDeserialize<>(CarReportDayInOut.class, ds).toObjects();
                            mDatas2.addAll(ds2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mTvTotalCar.setText(totalCar);
                    EventBus.getDefault().post(new CarReportDayInOutEvent(mDatas2));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败，请重新加载");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败，请重新加载");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_car_report_day);

        //1.获取页面传递过来的值
        mCid = getIntent().getStringExtra("CID");
        mCname = getIntent().getStringExtra("CName");
        mTotalFee = getIntent().getStringExtra("TotalFee");
        mTotalCarCount = getIntent().getStringExtra("InOutTotalCar");
        // The lists are created here, before obtainData runs, because the handlers clear and fill
        // them.
        mDatas = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mFragmentLists = new ArrayList<>();
        mServices = new Report_Services(this);
        //2.初始化界面
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTotalFee = (TextView) findViewById(R.id.tv_fee);
        mTvTotalCar = (TextView) findViewById(R.id.tv_car_count);
        mTvTimeStr = (TextView) findViewById(R.id.tv_time);
        mTvLastDay = (TextView) findViewById(R.id.tv_lastday);
        mTvNextDay = (TextView) findViewById(R.id.tv_nextday);
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        mTvTabOne = (TextView) findViewById(R.id.tv_tab1);
        mTvTabTwo = (TextView) findViewById(R.id.tv_tab2);

        // The header starts with the values passed from CarReportHome; the replies later overwrite
        // the fee and car totals.
        mTvTitle.setText(mCname);
        mTvTotalFee.setText(mTotalFee);
        mTvTotalCar.setText(mTotalCarCount);
        // Highlights tab one to match page 0, which the pager shows first.
        mTvTabOne.setTextColor(getResources().getColor(R.color.status_3));

        mFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        mFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Today's date in request form. The header shows the same day in the Chinese date form.
        String dateStr = mFormat2.format(new Date());
        mTvTimeStr.setText(mFormat.format(new Date()));

        // The order here sets the page order: position 0 is the temp-fee fragment and 1 is the
        // in/out fragment, matching tv_tab1 and tv_tab2.
        mFragmentLists.clear();
        FragmentCarReportTempFee fragment1 = new FragmentCarReportTempFee();
        FragmentCarReportInOut fragment2 = new FragmentCarReportInOut();
        mFragmentLists.add(fragment1);
        mFragmentLists.add(fragment2);

        // Data is requested before the pager is set up. Results come back only as messages to the
        // two handlers.
        obtainData(dateStr);
        initViewPager();
    }

    private void initViewPager() {
        // getItem returns the prebuilt instances from mFragmentLists instead of creating new ones,
        // and getCount is 2.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentLists.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentLists.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab colours in step with swipes, not only with tab taps.
                resetColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void obtainData(String dateStr) {
        // Both requests get callType 0; only the date changes between calls.
        int callType = 0;
        mServices.getTempFee(mTel, mToken, mCid, dateStr, callType, HandlerGetData1);
        mServices.getParkingInOut(mTel, mToken, mCid, dateStr, callType, HandlerGetData2);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvLastDay.setOnClickListener(this);
        mTvNextDay.setOnClickListener(this);
        mTvTabOne.setOnClickListener(this);
        mTvTabTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String dateStr;
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_lastday:
                // Moving back one day. The first step away from today (index 0 to -1) turns the
                // next-day button green to show it can be used again.
                mDateIndex--;
                if (mDateIndex == -1) {
                    mTvNextDay.setTextColor(getResources().getColor(R.color.green_2));
                }
                dateStr = obtainTime(mDateIndex);
                // Rebuilds the header text from the "yyyy-MM-dd" string: characters 0–4 are the
                // year, 5–7 the month and 8 onward the day. For example, "YYYY-MM-DD" becomes
                // "YYYY年MM月DD日".
                String timeStr = dateStr.substring(0, 4) + "年" + dateStr.substring(5, 7) + "月" + dateStr.substring(8) + "日";
                mTvTimeStr.setText(timeStr);
                obtainData(dateStr);
                break;
            case R.id.tv_nextday:
                // Today is the latest day allowed. At offset 0 the click only shows a tip and
                // returns without changing the date.
                if (mDateIndex == 0) {
                    showTip("最多展示到当前日期");
                    return;
                }
                mDateIndex++;
                // Returning to today greys the next-day button out again.
                if (mDateIndex == 0) {
                    mTvNextDay.setTextColor(getResources().getColor(R.color.gray_2));
                }
                dateStr = obtainTime(mDateIndex);
                String timeNext = dateStr.substring(0, 4) + "年" + dateStr.substring(5, 7) + "月" + dateStr.substring(8) + "日";
                mTvTimeStr.setText(timeNext);
                // Requests both reports again for the newly chosen date.
                obtainData(obtainTime(mDateIndex));
                break;
            case R.id.tv_tab1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab2:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Returns today shifted by distanceDay days, as "yyyy-MM-dd". The lenient Calendar resolves a
     * DATE value outside the month: day 1 with -1 gives day 0, which becomes the last day of the
     * previous month.
     */
    private String obtainTime(int distanceDay) {
        Date dat = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dat);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + distanceDay);
        Date dat2 = null;
        try {
            // Formatting and then parsing back drops the time of day. The returned string names
            // the same calendar date.
            dat2 = mFormat2.parse(mFormat2.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mFormat2.format(dat2);
    }

    private void resetColor(int position) {
        // Resets both tabs to black_gray, then colours only the selected one with status_3. Any
        // position other than 0 highlights tab two.
        mTvTabOne.setTextColor(getResources().getColor(R.color.black_gray));
        mTvTabTwo.setTextColor(getResources().getColor(R.color.black_gray));
        if (position == 0) {
            mTvTabOne.setTextColor(getResources().getColor(R.color.status_3));
        } else {
            mTvTabTwo.setTextColor(getResources().getColor(R.color.status_3));
        }
    }

}
