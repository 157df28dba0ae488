/*
 * Shows a month-by-month list of vehicle traffic and fees for one car park, starting at the
 * current month. initView reads the car park ID, title and starting totals from the launching
 * intent, builds the list adapter over the shared mDatas list and requests the current month. Each
 * reply arrives in HandlerGetData, which refills the list in place and overwrites the two totals.
 * onClick moves mDateIndex back or forward, recomputes mCurTimeStr through getMonthAgo and
 * requests again, so mDateIndex and mCurTimeStr must stay in step. The adapter must exist before
 * the first reply is handled, since the handler notifies it.
 */
package com.zenrotec.Property.Activity.ReportCenter.car;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CarMonth;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 车辆流水月报表
 */
public class CarReportMonth extends DefaultBaseActivity {

    private TextView mTvTitle;
    private ImageButton mIBtnBack;

    private String mCid;
    private String mCname;//标题名称
    private String mTotalFee;//合计金额
    private String mTotalCarCount;//进出车辆数

    private TextView mTvTotalFee;
    private TextView mTvTotalCar;

    private SimpleDateFormat mFormat;//时间格式

    private TextView mTvTimeStr;
    private TextView mTvLastDay;
    private TextView mTvNextDay;
    private ListView mLv;

    private Report_Services mServices;
    private String mCurTimeStr;//日期字符串拼接成的时间，只包含年月

    private String year, month;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_car_report_month);
        mCid = getIntent().getStringExtra("CID");
        mCname = getIntent().getStringExtra("CName");
        // These intent totals fill the header only until the first successful reply, which
        // overwrites both views with totalFee and totalInOut.
        mTotalFee = getIntent().getStringExtra("TotalFee");
        mTotalCarCount = getIntent().getStringExtra("InOutTotalCar");
        // mDatas must exist before initAdapter, because the adapter is built over this same list
        // object and the handler clears and refills it in place rather than replacing it.
        mDatas = new ArrayList<>();
        mServices = new Report_Services(this);
        // The yyyy-MM pattern gives a seven-character string: four-digit year, dash, two-digit
        // month. The substring(0, 4) and substring(5, 7) calls depend on that layout, and the same
        // string is sent as the month of the request.
        mFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTotalFee = (TextView) findViewById(R.id.tv_fee);
        mTvTotalCar = (TextView) findViewById(R.id.tv_car_count);
        mTvTimeStr = (TextView) findViewById(R.id.tv_time);
        mTvLastDay = (TextView) findViewById(R.id.tv_lastday);
        mTvNextDay = (TextView) findViewById(R.id.tv_nextday);
        mLv = (ListView) findViewById(R.id.lv_listview);

        mTvTitle.setText(mCname);
        mTvTotalFee.setText(mTotalFee);
        mTvTotalCar.setText(mTotalCarCount);

        mCurTimeStr = mFormat.format(new Date());
        mTvTimeStr.setText(mCurTimeStr.substring(0, 4) + "年" + mCurTimeStr.substring(5, 7) + "月");

        initAdapter();
        obtainData();
    }

    JSONObject jsonObject;
    /**
     * Built when the activity object is constructed, so it binds to that thread's looper, the main
     * thread for an activity, which lets the reply code update views directly.
     */
    Handler HandlerGetData = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // The previous month's rows are removed first so each reply fully replaces the
                    // list; a key missing from the JSON becomes an empty string through optString.
                    mDatas.clear();
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        String list = jsonObject.optString("data");
                        String totalFee = jsonObject.optString("totalFee");
                        String totalInOut = jsonObject.optString("totalInOut");
                        mTvTotalFee.setText(totalFee);
                        mTvTotalCar.setText(totalInOut);
                        // The data value is parsed as a JSON array of CarMonth rows; any parse
                        // error jumps to the catch, which only prints the trace and skips
                        // notifying the adapter.
                        JSONDeserialize<CarMonth> mDeserialize = new JSONDeserialize<CarMonth>(CarMonth.class, list);
                        List<CarMonth> mData = mDeserialize.toObjects();
                        mDatas.addAll(mData);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Both failure codes show the same retry tip and leave the rows and totals already
                // on screen.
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
    private BaseListViewAdapter<CarMonth> mAdapter;
    private List<CarMonth> mDatas;

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CarMonth>(this, R.layout.list_item_car_report_month, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final CarMonth item) {

                holder.setText(R.id.tv1, item.date);
                holder.setText(R.id.tv2, item.totalPayable);
                holder.setText(R.id.tv3, item.totalCarIn);
                holder.setText(R.id.tv4, item.totalCarOut);

            }
        };
        mLv.setAdapter(mAdapter);
    }

    /**
     * mCurTimeStr decides which month is fetched, so callers must update it before calling this.
     */
    private void obtainData() {
        mServices.getParkingInOutList(mTel, mToken, mCid, mCurTimeStr, HandlerGetData);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvLastDay.setOnClickListener(this);
        mTvNextDay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;

            case R.id.tv_lastday:

                // mDateIndex 0 is the current month and each press moves one month further back;
                // reaching -1 means a later month now exists, so the forward button is recolored
                // to look active.
                mDateIndex--;
                if (mDateIndex == -1) {
                    mTvNextDay.setTextColor(getResources().getColor(R.color.green_2));
                }
                //显示第n个月的时间，其中n为mDateIndex
                mCurTimeStr = getMonthAgo(mDateIndex);
                year = mCurTimeStr.substring(0, 4);
                month = mCurTimeStr.substring(5, 7);
                mTvTimeStr.setText(year + "年" + month + "月");
                obtainData();
                break;
            case R.id.tv_nextday:

                // Index 0 is the upper bound: at the current month the forward button only shows a
                // tip, so the index never becomes positive.
                if (mDateIndex == 0) {
                    showTip("最多展示到当前月份");
                    return;
                }
                mDateIndex++;
                // Back at the current month, the forward button is greyed again.
                if (mDateIndex == 0) {
                    mTvNextDay.setTextColor(getResources().getColor(R.color.gray_2));
                }
                //显示第n个月的时间，其中n为mDateIndex
                mCurTimeStr = getMonthAgo(mDateIndex);
                year = mCurTimeStr.substring(0, 4);
                month = mCurTimeStr.substring(5, 7);
                mTvTimeStr.setText(year + "年" + month + "月");
                obtainData();
                break;
            default:
                break;
        }
    }

    /**
     * Month offset from today, 0 or negative; for example -2 requests the month two before the
     * current one.
     */
    private int mDateIndex = 0;

    /**
     * 获得当前日期i个月后的的日期
     */
    public String getMonthAgo(int i) {
        // Calendar.add rolls the year when needed: from January, i = -1 gives December of the
        // previous year, formatted as yyyy-MM. The date is taken from the clock on every call, not
        // from the month on screen.
        Calendar Cal = Calendar.getInstance();
        Cal.setTime(new Date());
        Cal.add(Calendar.MONTH, i);
        return mFormat.format((Cal.getTime()));
    }
}
