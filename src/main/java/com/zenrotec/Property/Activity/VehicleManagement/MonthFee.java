/*
 * A screen that lists per-month parking fees for one car in a chosen year, lets the user tick
 * months, shows a running total and hands the selected months and total to MonthFeePayment.
 * initView reads ParkingID and CarInfo from the launching intent and finds the views. Fee lists
 * arrive as Messages on Handler_FixedFee, which replaces mDatas and rebuilds the adapter through
 * setFixedFeeData. Selection lives on each Fee's isSelect flag, while mTotalFee and mIsAll mirror
 * it; row clicks, select-all/invert and a year change each update all three together. Picking a
 * year in the picker resets the total and selection display, then calls obtainSelectYearFixedFee
 * with that year.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CarInfo;
import com.zenrotec.business.Entities.Fee;
import com.zenrotec.business.Entities.FixedFeeList;
import com.zenrotec.business.Services.VehicleServices;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MonthFee extends DefaultBaseActivity {

    private TimePickerBuilder mBuilder;// 日期选择器
    private CarInfo mCarInfo;//车辆信息
    /**
     * The handler sets this true or false; while it is false, clicks on the select-all row are
     * ignored.
     */
    private boolean mIsExistFeeInfo = true;//是否存在计费信息
    private Calendar mSelectedDate; // 当前日历类
    private SimpleDateFormat mFormat;// 格式化日期
    private Calendar mStartDate;// 开始日期
    private Calendar mEndDate;// 终止日期
    private TextView mTvFeeYear;//年份
    private TextView mTvAllSelect;//全选
    private ImageButton mIBtnBack;//返回
    private ImageButton mIBtnCalendar;//日历
    private TextView mTvTotalFee;//总费用
    private TextView mTvCommitFee;//提交费用
    private TextView mTvNoData;
    private VehicleServices mServices;
    private FixedFeeList mFixedFeeList;
    private List<Fee> mDatas;
    private BaseListViewAdapter<Fee> mAdapter;
    private ImageView mIvSelect;//选择
    private CustomerListView mLvMonthFee;
    private LinearLayout mLinearAllSelect;//全选
    private ImageView mIvAllSelect;
    private DecimalFormat mDecimalFormat;
    /**
     * True when every row is selected; it is flipped by select-all clicks and recomputed by
     * judgeIsAll after each row click.
     */
    private boolean mIsAll = false;
    private String mParkingId;//停车场id
    //初始化价格
    private double mTotalFee = 0.0;
    /**
     * Comma-joined Month values of the selected fees, built by selectMonth and passed on as the
     * "Month" extra.
     */
    private String mMonthArr = null;
    private TextView mTvTitle;


    // 初始化数据加载
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_fee_payment);
        mParkingId = getIntent().getStringExtra("ParkingID");
        mCarInfo = (CarInfo) getIntent().getSerializableExtra("CarInfo");

        mDatas = new ArrayList<Fee>();
        mServices =new VehicleServices(this);
        // This format yields only the four-digit year, which is used for the title text, for
        // parsing the current year and for the query period.
        mFormat = new SimpleDateFormat("yyyy", Locale.CHINA);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("我要收费");

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnCalendar = (ImageButton) findViewById(R.id.ibtn_calendar);
        mLvMonthFee = (CustomerListView) findViewById(R.id.lv_listview);
        mLinearAllSelect = (LinearLayout) findViewById(R.id.ll_all_select);
        mIvAllSelect = (ImageView) findViewById(R.id.iv_all_select);
        mTvTotalFee = (TextView) findViewById(R.id.tv_total_fee);
        mTvCommitFee = (TextView) findViewById(R.id.tv_payment);
        mTvAllSelect = (TextView) findViewById(R.id.tv_all_select);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);

        mTvFeeYear = (TextView) findViewById(R.id.tv1);
        mTvFeeYear.setText(mFormat.format(new Date()) + "年停车费用");

        if (mDecimalFormat == null) {
            // "#0.00" always prints two decimals with at least one integer digit, e.g. 0 → "0.00"
            // and 12.5 → "12.50".
            mDecimalFormat = new DecimalFormat("#0.00");
        }
        mTvTotalFee.setText("¥ " + mDecimalFormat.format(0));

        obtainFixedFee();
    }

    // 绑定界面的点击事件。
    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvCommitFee.setOnClickListener(this);
        mIBtnCalendar.setOnClickListener(this);
        mLinearAllSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.header_back://返回
                intent=new Intent(this,SearchCarInfoResult.class);
                intent.putExtra("CarInfo",mCarInfo);
                startActivity(intent);
                finish();
                break;
            case R.id.ibtn_calendar://日历
                showCalendar();
                break;
            case R.id.ll_all_select://全选或者反选
                // The adapter exists only after a non-null fee list has been received, so a click
                // before then does nothing.
                if (mIsExistFeeInfo && mAdapter != null) {//存在,否则为"无"
                    if (mIsAll) {//全选->反选
                        allInvertSelect();
                        mIsAll = false;
                        mIvAllSelect.setImageResource(R.mipmap.parking_fee_unselected);
                    } else {
                        allSelect();
                        mIsAll = true;
                        mIvAllSelect.setImageResource(R.mipmap.parking_fee_selected);
                    }
                }
                break;
            case R.id.tv_payment://提交缴费
                // selectMonth returns the length of the joined month string, so 0 means that no
                // month is ticked.
                int result = selectMonth();//选择月份
                if (result == 0) {
                    showTip("请选择收费月份", 1000);
                    return;
                }
                intent = new Intent(this, MonthFeePayment.class);
                intent.putExtra("CarNo", mCarInfo.CarNo);
                intent.putExtra("Month", mMonthArr);
                intent.putExtra("CarInfo", mCarInfo);
                intent.putExtra("ParkingID", mParkingId);
                // The total is sent as String.valueOf of the double, e.g. 150.5 → "150.5", not in
                // the two-decimal display form.
                intent.putExtra("TotalFee", String.valueOf(mTotalFee));
                startActivity(intent);
                finish();
        }
    }

    // 获得固定车辆收费列表
    private void obtainFixedFee() {
        if (isNetworkAvailable(MonthFee.this)) {
            String userphone = UserInformation.getUserInfo().Tel;
            String label = gsApplication.getLabel();
            String durationStr = getCurrentYearMonth();
            String[] arr = durationStr.split("T");
        }
    }

    // 获得固定车辆收费列表
    private void obtainSelectYearFixedFee(String selectYear) {
        if (isNetworkAvailable(MonthFee.this)) {
            String userphone = UserInformation.getUserInfo().Tel;
            String label = gsApplication.getLabel();
        }
    }

    // 初始化月份收费
    private void setFixedFeeData() {
        // A new adapter is built on each call over the current mDatas object, because the handler
        // replaces that list rather than refilling it.
        mAdapter = new BaseListViewAdapter<Fee>(this, R.layout.list_item_parking_fee_payment, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, Fee fee) {
                mIvSelect=(ImageView)holder.getView(R.id.iv_select);
                // Month is read as "yyyy-MM…": characters 0–3 give the year and 5–6 the month. A
                // string shorter than 7 characters throws StringIndexOutOfBoundsException.
                holder.setText(R.id.tv_month, fee.Month.substring(0, 4) + "年" + fee.Month.substring(5, 7) + "月");
                holder.setText(R.id.tv_money, "¥ " + mDecimalFormat.format(fee.Payable));
                if (fee.isSelect) {
                    mIvSelect.setImageResource(R.mipmap.parking_fee_selected);
                } else {
                    mIvSelect.setImageResource(R.mipmap.parking_fee_unselected);
                }
            }
        };

        mLvMonthFee.setAdapter(mAdapter);
        mLvMonthFee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The total is adjusted using the flag before it is flipped below: a selected row
                // subtracts its Payable and an unselected row adds it.
                double money = mDatas.get(position).Payable;
                if (mDatas.get(position).isSelect) {
                    mIvSelect.setImageResource(R.mipmap.parking_fee_unselected);
                    mTotalFee = minus(mTotalFee, money);
                } else {
                    mIvSelect.setImageResource(R.mipmap.parking_fee_selected);
                    mTotalFee = add(mTotalFee, money);
                }
                mTvTotalFee.setText("¥ " + mDecimalFormat.format(mTotalFee));
                mDatas.get(position).isSelect = !mDatas.get(position).isSelect;
                // Redrawing the rows makes convert re-read every isSelect flag for the icons.
                mAdapter.notifyDataSetChanged();
                // judgeIsAll also stores its result in mIsAll, so the next select-all click
                // chooses the right direction.
                if (judgeIsAll()) {//如果全部选中
                    mIvAllSelect.setImageResource(R.mipmap.parking_fee_selected);
                    mTvAllSelect.setText("反选");
                } else {
                    mTvAllSelect.setText("全选");
                    mIvAllSelect.setImageResource(R.mipmap.parking_fee_unselected);
                }
            }

        });
    }

    /**
     * Created when the activity is constructed, so messages are handled on that thread's looper,
     * where touching views is allowed.
     */
    Handler Handler_FixedFee = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000://查看固定车辆收费成功
                    if (msg.obj != null) {
                        mIsExistFeeInfo = true;
                        mLvMonthFee.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                        mDatas.clear();
                        mFixedFeeList = (FixedFeeList) msg.obj;
                        // The field now points to the received list object, and setFixedFeeData
                        // wraps it in a new adapter.
                        mDatas = mFixedFeeList.Fee;
                        setFixedFeeData();
                    } else {
                        mDatas.clear();
                        mIsExistFeeInfo = false;
                        mLvMonthFee.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2001://查看固定车辆收费失败
                // Code 1001 takes the same path as 2001: the list is emptied and the no-data text
                // is shown.
                case 1001:
                    mDatas.clear();
                    mIsExistFeeInfo = false;
                    mLvMonthFee.setVisibility(View.GONE);
                    mTvNoData.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void showCalendar() {
        int currentYear = Integer.valueOf(mFormat.format(new Date()));
        if (mSelectedDate == null) {
            mSelectedDate = Calendar.getInstance();
        }
        if (mStartDate == null) {
            mStartDate = Calendar.getInstance();
        }
        if (mEndDate == null) {
            mEndDate = Calendar.getInstance();
        }

        // Calendar months are zero-based, so 0 is January and 11 is December.
        mStartDate.set(currentYear - 10, 0, 1);//开始日期:当前10年前1月1日
        mEndDate.set(currentYear + 10, 11, 31);//终止日期:当前10年后12月31日
        // The picker opens on January 1 of the current year every time, not on the year chosen
        // before.
        mSelectedDate.set(currentYear, 0, 1);
        // The builder and its listener are created once and reused; the options are applied again
        // and build() creates a fresh picker on every call.
        if (mBuilder == null) {
            mBuilder = new TimePickerBuilder(MonthFee.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    mTvFeeYear.setText(mFormat.format(date) + "年停车费用");
                    mTvAllSelect.setText("全选");
                    mIvAllSelect.setImageResource(R.mipmap.parking_fee_unselected);
                    mTvTotalFee.setText("¥ " + mDecimalFormat.format(0));
                    mTotalFee = 0.0;
                    mIsAll = false;
                    obtainSelectYearFixedFee(mFormat.format(date));
                }
            });
        }
        mBuilder
                .setType(new boolean[]{true, false, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("完成")
                .setTitleSize(20)
                .setTitleText("选择年份")
                .setLabel("", "", "", "", "", "")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.parseColor("#FF262626"))
                .setSubmitColor(Color.parseColor("#FF1FB79F"))
                .setCancelColor(Color.parseColor("#FF1FB79F"))
                .setTitleBgColor(Color.parseColor("#FFF0F0F0"))
                .setBgColor(Color.parseColor("#FFF0F0F0"))
                .setDate(mSelectedDate)
                .setRangDate(mStartDate, mEndDate)
                .isDialog(false)
                .build()
                .show();
    }

    // 获得查询时间段
    private String getCurrentYearMonth() {
        // For current year Y this returns "Y-01TY-12"; the caller splits it on "T" into a start
        // month and an end month.
        String startTime;
        String endTime;
        String currentYear = mFormat.format(new Date());
        startTime = currentYear + "-01";
        endTime = currentYear + "-12";
        return startTime + "T" + endTime;
    }

    private void allSelect() {
        // The total is rebuilt from zero rather than added to, so rows that were already selected
        // are not counted twice: rows of 100 and 50 with one already ticked give 150.
        mTotalFee = 0.0;//赋值为0.00
        for (Fee fee : mDatas) {
            fee.isSelect = true;//设置为全选
            mTotalFee = add(mTotalFee, fee.Payable);
        }
        mTvTotalFee.setText("¥ " + mDecimalFormat.format(mTotalFee));
        mAdapter.notifyDataSetChanged();
        mTvAllSelect.setText("反选");
    }

    private void allInvertSelect() {
        mTotalFee = 0.00;//赋值为0.00
        for (Fee fee : mDatas) {
            fee.isSelect = false;
        }
        mAdapter.notifyDataSetChanged();
        mTvTotalFee.setText("¥ " + mDecimalFormat.format(0));
        mTvAllSelect.setText("全选");
    }

    private int selectMonth() {
        // An empty list returns 0 at once, which the payment click treats as nothing selected.
        if (mDatas.size() == 0) {
            return 0;
        }
        for (Fee fee : mDatas) {
            if (fee.isSelect) {
                // The first selected month starts the string and later ones are appended after a
                // comma: with months A and B ticked the result is "A,B".
                if (TextUtils.isEmpty(mMonthArr)) {
                    mMonthArr = fee.Month;
                } else {
                    mMonthArr = mMonthArr + "," + fee.Month;
                }
            }
        }
        return TextUtils.isEmpty(mMonthArr) ? 0 : mMonthArr.length();
    }

    private boolean judgeIsAll() {
        // An empty list gives true, because the loop never runs.
        boolean isAll = true;
        for (Fee fee : mDatas) {
            if (!fee.isSelect) {
                isAll = false;
            }
        }
        mIsAll = isAll;
        return isAll;
    }

    //加法运算,结果保留两位小数
    private double add(double value1, double value2) {
        // US symbols make the decimal separator '.', so Double.valueOf can parse the text back.
        // Rounding to two places removes binary error: 0.1 + 0.2 = 0.30000000000000004 → "0.30" →
        // 0.3.
        return Double.valueOf(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(value1 + value2));
    }

    //减法运算,结果保留两位小数
    private double minus(double value1, double value2) {
        // The same rounding is used for subtraction: 0.3 − 0.1 = 0.19999999999999998 → "0.20" →
        // 0.2.
        return Double.valueOf(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(value1 - value2));
    }
}
