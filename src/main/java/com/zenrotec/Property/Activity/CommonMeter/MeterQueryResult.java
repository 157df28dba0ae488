/*
 * Records a new reading for one common meter chosen in MeterQuery, using that screen's extras for
 * the meter name, last reading, last date, community, staff and meter ids. The reading date starts
 * as today, and a picker can change it to any day from today to the end of next year. Commit sends
 * the reading only after comparing it with the previous one. After a successful commit the handler
 * returns to MeterQuery with the community id, so the same community is selected again. Back
 * returns without an id.
 */
package com.zenrotec.Property.Activity.CommonMeter;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Commonmeter_Service;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MeterQueryResult extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private Commonmeter_Service mService;
    /**
     * These three calendars are created the first time the picker opens and are reset to today on
     * every opening.
     */
    private Calendar mSelectedDate;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private SimpleDateFormat mFormat;
    private TextView mTvSelectTime;
    private RelativeLayout mRSelectTime;
    private EditText mEtRemark;
    private EditText mEtMeterReader;
    private Button mBtnCommit;
    private TextView mTvTitle;

    private TextView mTvMeterName;
    private TextView mTvLastMeterRead;
    private TextView mTvLastMeterTime;
    /**
     * Last reading date in yyyy-MM-dd form. When no earlier date exists it is replaced by a fixed
     * early date, so the date comparison at commit still parses.
     */
    private String mLastDate;
    /**
     * Last reading as text; commit parses it as a double, so it has to be numeric.
     */
    private String mLastRecord;
    private String communityId;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_commonmeter_add_degree);
        //传递过来的本次抄表业务点的名称
        String MeterName = getIntent().getStringExtra("ConsumeName");
        mLastDate = getIntent().getStringExtra("ConsumeLastDate");
        mLastRecord = getIntent().getStringExtra("ConsumeLastRecord");
        communityId = getIntent().getStringExtra("CommunityId");
        mService = new Commonmeter_Service(MeterQueryResult.this);
        // Dates are shown, parsed and sent with this one yyyy-MM-dd pattern, so the text view
        // value can be parsed back at commit.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(MeterName);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvMeterName = (TextView) findViewById(R.id.tv_meterName);
        mTvMeterName.setText(MeterName);
        mTvLastMeterRead = (TextView) findViewById(R.id.tv_lastMeterRead);
        mTvLastMeterRead.setText(mLastRecord);
        mTvLastMeterTime = (TextView) findViewById(R.id.tv_lastMeterTime);
        // "-1" is MeterQuery's marker for an empty last date. The screen shows nothing, and any
        // valid selected date then falls after the replacement date.
        if (mLastDate.equals("-1")) {
            mTvLastMeterTime.setText("");
            mLastDate = "1800-01-01";
        } else {
            mTvLastMeterTime.setText(mLastDate);
        }
        mBtnCommit = (Button) findViewById(R.id.btn_commonmeter_commit);
        mEtMeterReader = (EditText) findViewById(R.id.et_readMeter);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mRSelectTime = (RelativeLayout) findViewById(R.id.rl_selectTime);
        mTvSelectTime = (TextView) findViewById(R.id.tv_textView);
        //默认显示时间为当天时间
        Date date = new Date(System.currentTimeMillis());
        String timeNow = mFormat.format(date);
        // Commit reads the date from this text view, so it holds the reading date whether or not
        // the picker is used.
        mTvSelectTime.setText(timeNow);
    }


    private void showCalendar() {
        // The callback only updates the text and leaves the calendars unchanged, so reopening the
        // picker starts again at today.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mTvSelectTime.setText(mFormat.format(date));
            }
        });
        if (mSelectedDate == null) {
            mSelectedDate = Calendar.getInstance();
        }
        if (mStartDate == null) {
            mStartDate = Calendar.getInstance();
        }
        if (mEndDate == null) {
            mEndDate = Calendar.getInstance();
        }
        Date startDate = new Date();
        String formatDate = mFormat.format(startDate);
        // Substrings of the yyyy-MM-dd string: characters 0–3 give the year, 5–6 the month and 8–9
        // the day.
        int nowYear = Integer.valueOf(formatDate.substring(0, 4));
        int nowMonth = Integer.valueOf(formatDate.substring(5, 7));
        int nowDay = Integer.valueOf(formatDate.substring(8, 10));
        // Calendar months are zero-based, hence nowMonth - 1. The range runs from today to month
        // index 11, day 31, of the following year.
        mStartDate.set(nowYear, nowMonth - 1, nowDay);
        mEndDate.set(nowYear + 1, 11, 31);
        mSelectedDate.set(nowYear, nowMonth - 1, nowDay);
        PickViewUtils.showTimePickView(this, "选择抄表时间", new boolean[]{true, true, true, false, false, false}, mSelectedDate, mStartDate, mEndDate);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mRSelectTime.setOnClickListener(this);
        mEtMeterReader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Commit is enabled only while the reading field has text; input that is only
                // whitespace passes here but is rejected at click after trimming.
                mBtnCommit.setEnabled(!TextUtils.isEmpty(mEtMeterReader.getText().toString()));
            }
        });
    }

    private void commitNewMeterData() {
        String readMeter = mEtMeterReader.getText().toString().trim();
        String remark = mEtRemark.getText().toString().trim();
        String mTime = mTvSelectTime.getText().toString().trim();
        // Staff and meter ids are read from the intent on each commit rather than stored at start.
        String staffId = getIntent().getStringExtra("StaffId");
        String consumeId = getIntent().getStringExtra("ConsumeId");
        mService.commitNewMeterRecord(mTel, mToken, readMeter, consumeId, staffId, mTime, communityId, remark, mHandlerCommitData);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commonmeter_commit:
                //本次抄表数据
                String readMeter = mEtMeterReader.getText().toString().trim();
                if (TextUtils.isEmpty(readMeter)) {
                    showTip("抄表数据不能为空");
                    return;
                }
                double readMeter2 = Double.parseDouble(readMeter);
                //上次抄表数据:不大于0时直接提交
                double lastMeter2 = Double.parseDouble(mLastRecord);
                String selectDate = mTvSelectTime.getText().toString();
                //日期相比较
                Date mSelectDate;
                Date mLastDate2;
                // With a last reading of 120.5, an entry of 118 or 120.5 is refused and 130 is
                // submitted. A last reading of 0 or less skips both the date check and the value
                // check.
                if (lastMeter2 > 0) {
                    //新的读数不能等于或者小于上次的读数
                    try {
                        mSelectDate = mFormat.parse(selectDate);
                        mLastDate2 = mFormat.parse(mLastDate);
                        // Both dates come from yyyy-MM-dd text, so they compare by day: a date on
                        // or before the last reading day is refused as a repeat reading.
                        if (mSelectDate.getTime() <= mLastDate2.getTime()) {
                            showTip("不能重复抄表");
                            return;
                        }
                        if (readMeter2 <= lastMeter2) {
                            showTip("本期抄表数不能小于等于上次抄表数");
                            return;
                        }
                        if (readMeter2 > lastMeter2) {
                            commitNewMeterData();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    commitNewMeterData();
                }
                break;
            case R.id.rl_selectTime:
                showCalendar();
                break;
            case R.id.header_back:
                HashMap<String, String> info = new HashMap<>();
                // A null CommunityID makes MeterQuery fall back to its first community.
                info.put("CommunityID", null);
                gotoActivityAndFinish(MeterQuery.class.getName(), info);
                break;
        }
    }

    /**
     * On success this screen is finished and MeterQuery is restarted with this community
     * preselected. Failures show a tip and keep the entered data for a retry.
     */
    Handler mHandlerCommitData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    HashMap<String, String> info = new HashMap<>();
                    info.put("CommunityID", communityId);
                    gotoActivityAndFinish(MeterQuery.class.getName(), info);
                    showTip("提交成功");
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("网络异常，请稍后重试");
                    break;
                default:
                    break;
            }
        }
    };


}
