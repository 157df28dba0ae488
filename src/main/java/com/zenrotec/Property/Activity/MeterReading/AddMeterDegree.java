/*
 * Records a new reading for one meter of a room. When the base class reports a connection, the
 * reading goes to the server; otherwise it is stored in the local SQLite table
 * MeterReadingSaveOfflineData. initView reads the intent extras and picks the mode, then loads the
 * previous reading, its date and the meter range, either from the server through handlerGetRoom or
 * from the local MeterReadingMeter table. The commit button's label records the chosen mode, and
 * onClick dispatches on it to online() or offline(). Both check range, rotation direction and date
 * order before saving, and offline any reading already cached for the meter must first be deleted
 * through a confirmation dialog.
 */
package com.zenrotec.Property.Activity.MeterReading;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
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
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.business.Entities.Meter;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 添加抄表及离线抄表
 */
public class AddMeterDegree extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private Button mBtnCommit;
    private ImageButton mIbtnReadingRecord;
    private EditText mEtCurrentReading;
    /**
     * Meters of the room as last returned by the server, refilled on each successful fetch and
     * indexed by mCurrentMeterIndex.
     */
    private List<Meter> mDatas;
    private QueryMeter_Services mServices;
    private String mId;
    private TextView mTvLastReadingTime;
    /**
     * True for forward-rotating meters, whose readings must rise; stays false (reverse, readings
     * must fall) when the Spin extra is absent or empty.
     */
    private boolean mIsForwardRotating;
    private TextView mTvLastReading;
    private TextView mTvRotateType;
    private TextView mTvCurrentReadingTime;
    private RelativeLayout mRlSelectTime;
    private SimpleDateFormat mFormat;
    private Calendar mSelectedDate;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private TextView mTvMeterNo;
    private EditText mEtRemark;
    private String mRoomId;
    private String mMeterName;
    private String mRange;
    private String mPosition;
    /**
     * Index into mDatas taken from the Position extra, selecting this activity's meter within the
     * room's list.
     */
    private Integer mCurrentMeterIndex;
    /**
     * Previous reading and its date that online() validates against, filled only by handlerGetRoom
     * together with mRange.
     */
    private String mLastRead;
    private String mLastReadTime;
    private TextView mTvTitle;
    private String  mBuildingID;
    private SQLiteOpenHelper helper;
    /**
     * Local database opened in initView and used for the offline reads, inserts and deletes.
     */
    private SQLiteDatabase db;
    /**
     * ThisReading of the cached offline row found by isHavingCacheData, shown in the delete
     * prompt.
     */
    private String thisReading;
    private SimpleDateFormat mFormat2;
    /**
     * Offline counterparts of mLastRead and mLastReadTime, read from MeterReadingMeter by
     * getLastReadingAndLastTime.
     */
    private String mLastReading;
    private String mLastReadingTime;

    /**
     * Receives the room's meter list from getLstMeterRoomByRoomId. On success it replaces mDatas
     * and copies the selected meter's number, last reading, last date and range into the views and
     * the fields that online() checks. Failures only show a tip and leave those fields as they
     * were, so before any success online() refuses to submit.
     */
    Handler handlerGetRoom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends Meter>) msg.obj);
                        mTvMeterNo.setText(mDatas.get(mCurrentMeterIndex).No);
                        mTvLastReading.setText(mDatas.get(mCurrentMeterIndex).LastRecord);
                        mRange = mDatas.get(mCurrentMeterIndex).MeterRange;
                        mLastRead = mDatas.get(mCurrentMeterIndex).LastRecord;
                        mLastReadTime = mDatas.get(mCurrentMeterIndex).lastTime();
                        mTvLastReadingTime.setText(mLastReadTime);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Result of addMeasure: success closes the activity, while both failure codes keep it open
     * with an error tip so the user can retry.
     */
    private Handler handlerAddMeasure = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.add_meter_failed));
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip(getString(R.string.add_meter_succeed));
                    finish();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.add_meter_failed));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_meter_reading_add_degree);
        mId = getIntent().getStringExtra("ID");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Spin"))) {
            mIsForwardRotating = Boolean.valueOf(getIntent().getStringExtra("Spin"));
        }
        // Date-only format for the reading date that is shown and compared; mFormat2, with
        // seconds, stamps the Created and Updated values.
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
        if (mFormat2 == null) {
            mFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }
        mPosition = getIntent().getStringExtra("Position");
        mRoomId = getIntent().getStringExtra("RoomID");
        mBuildingID = getIntent().getStringExtra("BuildingID");
        // Position must be a decimal integer string, since it becomes the index of this meter in
        // the fetched list.
        mCurrentMeterIndex = Integer.valueOf(mPosition);
        mMeterName = getIntent().getStringExtra("METER_TITLE");

        mDatas = new ArrayList<>();
        mServices = new QueryMeter_Services(this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mMeterName);
        //返回按钮
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        //抄表记录
        mIbtnReadingRecord = (ImageButton) findViewById(R.id.header_edit);
        mIbtnReadingRecord.setVisibility(View.VISIBLE);
        mIbtnReadingRecord.setImageResource(R.mipmap.meter_records);
        //抄表时间选择
        mRlSelectTime = (RelativeLayout) findViewById(R.id.rl_selectTime);
        mTvCurrentReadingTime = (TextView) findViewById(R.id.tv_meter_reading_currentreadtime);
        // The reading date defaults to today until the picker changes it.
        mTvCurrentReadingTime.setText(mFormat.format(new Date()));
        //本次读数
        mEtCurrentReading = (EditText) findViewById(R.id.et_meter_reading_currentread);
        //正反转
        mTvRotateType = (TextView) findViewById(R.id.tv_meter_is_forward);
        //户号
        mTvMeterNo = (TextView) findViewById(R.id.tv_meter_reading_no);
        //本次备注
        mEtRemark = (EditText) findViewById(R.id.et_meter_reading_remark);
        //上次读数
        mTvLastReading = (TextView) findViewById(R.id.tv_meter_reading_lastrecord);
        mTvLastReadingTime = (TextView) findViewById(R.id.tv_meter_reading_lastrecordtime);
        mBtnCommit = (Button) findViewById(R.id.btn_meter_reading_comfirm);

        // Commit starts disabled; the text watcher enables it once a reading has been typed.
        mBtnCommit.setEnabled(false);
        if (mIsForwardRotating) {
            mTvRotateType.setText("正转");
            mEtCurrentReading.setHint("新读数必须大于上次读数");
        } else {
            mTvRotateType.setText("反转");
            mEtCurrentReading.setHint("新读数必须小于上次读数");
        }
        helper = new ZenroTecDBhelp(this);
        db = helper.getReadableDatabase();
        // The button label set here is what onClick later tests to choose online or offline
        // saving, so the labels in both places must match.
        if(iSInternetState){
            mBtnCommit.setText("确定");
            showLoading();
            mServices.getLstMeterRoomByRoomId(mTel, mToken, mRoomId, handlerGetRoom);
        }else {
            mBtnCommit.setText("保存数据");
            //读取数据库中的最终数据
            Cursor cursor = db.query("MeterReadingMeter",new String[]{"MeterNo","LastRecord","LastTime"},"ID=?",new String[]{mId},null,null,null);
            String no = "";
            String lastRecord= "";
            String lastTime = "";
            while (cursor.moveToNext()){
                no = cursor.getString(cursor.getColumnIndex("MeterNo"));
                lastRecord = cursor.getString(cursor.getColumnIndex("LastRecord"));
                lastTime = cursor.getString(cursor.getColumnIndex("LastTime"));
                mTvMeterNo.setText(no);
                mTvLastReading.setText(lastRecord);
                mTvLastReadingTime.setText(lastTime);
            }
            cursor.close();
            // Loads the values that offline() validates against. Then, if a cached reading already
            // exists for this meter, it asks at once whether to delete it.
            getLastReadingAndLastTime();
            if(isHavingCacheData()){
                secondConfirm();
            }

        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mIbtnReadingRecord.setOnClickListener(this);
        mRlSelectTime.setOnClickListener(this);
        mEtCurrentReading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Button state follows the trimmed text, so input made only of whitespace keeps
                // the button disabled.
                if (!TextUtils.isEmpty(mEtCurrentReading.getText().toString().trim())) {
                    mBtnCommit.setEnabled(true);
                } else {
                    mBtnCommit.setEnabled(false);
                }
            }
        });
    }
    
    /**
     * Confirming deletes every cached offline row for this meter and saves nothing, so the user
     * must press commit again. Cancelling closes the activity, which keeps a new offline reading
     * from being stored next to an existing cached one.
     */
    private void secondConfirm(){
        DialogUtils.secondConfirm(this,
                "该表已经录有缓存数据 "+thisReading+",是否先将其删除再抄表？",
                new DialogUtils.IDialogListener() {
                    @Override
                    public void confirm() {
                        int delete = db.delete("MeterReadingSaveOfflineData", "MeterRoomID=?", new String[]{mId});
                        // Zero deleted rows means no row matched MeterRoomID, which is reported as
                        // a failed delete.
                        if(delete==0){
                            showTip("删除数据失败");
                        }
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit://抄表记录
                HashMap<String, String> map = new HashMap<>();
                // The record screen receives only this meter's ID.
                map.put("ID", mId);
                gotoActivity(MeterRecord.class.getName(), map);
                break;
            case R.id.rl_selectTime:
                showCalendar();
                break;
            case R.id.btn_meter_reading_comfirm:
                String s = mBtnCommit.getText().toString();
                //实时添加抄表
                String trim = mEtCurrentReading.getText().toString().trim();
                // Rejects input with nothing before the decimal point, such as ".5". Input such as
                // "12.5" passes because its prefix "12" is non-empty.
                if(trim.contains(".")){
                   String sub = trim.substring(0, trim.indexOf("."));
                   if(sub.length()==0){
                       showTip("本次抄表数有误，请填写正确读数",1000);
                       return;
                   }
                }
                // Branches on the label set in initView rather than checking connectivity again.
                if(s.equals("确定")){
                    online();
                }else {
                    //离线添加
                    offline();
                }
                break;
        }
    }

    private void showCalendar() {
        // The listener is registered before the picker is shown, so the chosen day is written back
        // in mFormat form.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mTvCurrentReadingTime.setText(mFormat.format(date));
            }
        });
        if (mSelectedDate == null)
            mSelectedDate = Calendar.getInstance();
        if (mStartDate == null)
            mStartDate = Calendar.getInstance();
        if (mEndDate == null)
            mEndDate = Calendar.getInstance();
        //正常情况下的时间
        String today = mFormat.format(new Date());
        // Splits today's yyyy-MM-dd string: characters 0-3 are the year, 5-6 the month and 8-9 the
        // day.
        int start_y = Integer.valueOf(today.substring(0, 4));
        int start_m = Integer.valueOf(today.substring(5, 7));
        int start_d = Integer.valueOf(today.substring(8, 10));
        // Calendar months are zero-based, hence the minus one. The range runs from today to month
        // 11, day 31 of the following year, so the picker offers no day before today.
        mStartDate.set(start_y, start_m - 1, start_d);
        mEndDate.set(start_y + 1, 11, 31);
        mSelectedDate.set(start_y, start_m - 1, start_d);
        PickViewUtils.showTimePickView(this, "选择抄表时间", new boolean[]{true, true, true, false, false, false}, mSelectedDate, mStartDate, mEndDate);
    }

    private void online(){
        // These fields are null until handlerGetRoom succeeds, so a failed or pending fetch blocks
        // submission.
        if (mLastReadTime == null || mLastRead == null || mRange == null) {
            showTip("获取数据失败");
            return;
        }
        //实时添加抄表
        String mThisReading = mEtCurrentReading.getText().toString().trim();
        String remark = mEtRemark.getText().toString().trim();
        String mThisTime = mTvCurrentReadingTime.getText().toString();
        String date = mFormat2.format(new Date());
        long currentTime = 0;
        long lastTime = 0;
        if (TextUtils.isEmpty(mThisReading))
            mThisReading = "0";
        // A random UUID with its hyphens removed gives a 32-character hex id for the new record.
        String guid = String.valueOf(UUID.randomUUID()).replace("-", "");
        // Both dates are parsed with the day-only format; a parse failure leaves that time at 0.
        try {
            lastTime = mFormat.parse(mLastReadTime).getTime();
            currentTime = mFormat.parse(mThisTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Double aDouble = Double.valueOf(mLastRead);       //上次读数
        Double aDouble1 = Double.valueOf(mThisReading);   //本次读数
        Double aDouble2 = Double.valueOf(mRange);        //量程
        // Forward example with last reading 120 and range 9999: a new reading of 150 passes the
        // range and direction checks and is sent only if its date is after the last reading's
        // date. A reading of 100 fails the direction check, and 10000 fails the range check.
        if (mIsForwardRotating) {//正转
            if (aDouble1 > aDouble2 || aDouble1 < 0) {
                showTip(getString(R.string.meter_value_over_range), 1000);
                return;
            }
            if (aDouble1 > aDouble) {
                // The comparison is strict and works at day precision, so a reading dated the same
                // day as the last one is rejected.
                if (currentTime > lastTime) {
                    showLoading();
                    // Created and Updated both get the current time with seconds;
                    // handlerAddMeasure finishes the activity on success.
                    mServices.addMeasure(mTel, mToken,guid, mId, mThisReading, mThisTime, remark, mSid,date,date, handlerAddMeasure);
                } else {
                    showTip(getString(R.string.meter_time_error), 1000);
                }
            } else {
                showTip(getString(R.string.meter_value_error), 1000);
            }
        } else {
            if (aDouble1 > aDouble2 || aDouble1 < 0) {
                showTip(getString(R.string.meter_value_over_range), 1000);
                return;
            }
            // Reverse meters need a reading below the last one, with the same range and date
            // checks.
            if (aDouble1 < aDouble) {
                if (currentTime > lastTime) {
                    showLoading();
                    mServices.addMeasure(mTel, mToken, guid,mId, mThisReading, mThisTime, remark, mSid,date,date, handlerAddMeasure);
                } else {
                    showTip(getString(R.string.meter_time_error), 1000);
                }
            } else {
                showTip(getString(R.string.meter_value_error2), 1000);
            }
        }
    }


    private void offline(){

        // A cached row for this meter blocks saving until the dialog has deleted it.
        if (isHavingCacheData()) {
            secondConfirm();
        }
         else {
            String mThisReading = mEtCurrentReading.getText().toString().trim();
            String remark = mEtRemark.getText().toString().trim();
            String mThisTime = mTvCurrentReadingTime.getText().toString();
            String date = mFormat2.format(new Date());
            long currentTime = 0;
            long lastTime = 0;
            if (TextUtils.isEmpty(mThisReading)) mThisReading = "0";
            String guid = String.valueOf(UUID.randomUUID()).replace("-", "");
            try {
                // Uses the values loaded from MeterReadingMeter, not the fields filled from the
                // server.
                lastTime = mFormat.parse(mLastReadingTime).getTime();
                currentTime = mFormat.parse(mThisTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Double aDouble = Double.valueOf(mLastReading);       //上次读数
            Double aDouble1 = Double.valueOf(mThisReading);   //本次读数
            Double aDouble2 = Double.valueOf(mRange);        //量程
            // Here the range check runs once before the direction branch; online() repeats it
            // inside each branch, with the same effect.
            if (aDouble1 > aDouble2 || aDouble1 < 0) {
                showTip(getString(R.string.meter_value_over_range), 1000);
                return;
            }
            if (mIsForwardRotating) {//正转
                if (aDouble1 > aDouble) {
                    if (currentTime > lastTime) {
                        // Stores one pending reading for the meter, keyed by MeterRoomID, with the
                        // building ID and a fresh GUID.
                        ContentValues values = new ContentValues();
                        values.put("BuildingID", mBuildingID);
                        values.put("GUID", guid);
                        values.put("MeterRoomID", mId);
                        values.put("Created", date);
                        values.put("Updated", date);
                        values.put("Memo",remark);
                        values.put("ThisTime", mThisTime);
                        values.put("ThisReading", aDouble1);
                        long me = db.insert("MeterReadingSaveOfflineData", null, values);
                        // insert returns -1 on failure; only a stored row finishes the activity
                        // with a success tip.
                        if(me!=-1){
                            finish();
                            showTip("数据保存成功",1000);
                        }
                    } else {
                        showTip(getString(R.string.meter_time_error), 1000);
                    }
                } else {
                    showTip(getString(R.string.meter_value_error), 1000);
                }
            } else {
                if (aDouble1 < aDouble) {
                    if (currentTime > lastTime) {
                        ContentValues values = new ContentValues();
                        values.put("BuildingID", mBuildingID);
                        values.put("GUID", guid);
                        values.put("MeterRoomID", mId);
                        values.put("Created", date);
                        values.put("Updated", date);
                        values.put("Memo",remark);
                        values.put("ThisTime", mThisTime);
                        values.put("ThisReading", aDouble1);
                        long me = db.insert("MeterReadingSaveOfflineData", null, values);
                        if(me!=-1){
                            finish();
                            showTip("数据保存成功",1000);
                        }
                    } else {
                        showTip(getString(R.string.meter_time_error), 1000);
                    }
                } else {
                    showTip(getString(R.string.meter_value_error2), 1000);
                }
            }
        }
    }
    
    /**
     * 为离线添加的LastTime 和LastRecord赋值
     */
    private void getLastReadingAndLastTime(){
      // The loop keeps the last matching row; if no row matches, the fields keep their previous
      // values.
      Cursor  cursor = db.query("MeterReadingMeter",new String[]{"LastRecord","LastTime","MeterRange"},"ID=?",new String[]{mId},null,null,null);
        while (cursor.moveToNext()){
            mLastReading = cursor.getString(cursor.getColumnIndex("LastRecord"));
            mLastReadingTime = cursor.getString(cursor.getColumnIndex("LastTime"));
            mRange = cursor.getString(cursor.getColumnIndex("MeterRange"));
        }
        cursor.close();
    }
    
    /**
     * Returns whether any cached offline reading exists for this meter, and leaves the last such
     * row's ThisReading in thisReading for the prompt text.
     */
    private boolean isHavingCacheData(){
        //判断该表是否已存在数据
        boolean mIsHavingCacheData = false;
        Cursor cursor = db.query("MeterReadingSaveOfflineData",new String[]{"ThisReading"},"MeterRoomID=?",new String[]{mId},null,null,null);
        mIsHavingCacheData = cursor.moveToFirst();
        if(mIsHavingCacheData){
            do {
                thisReading = cursor.getString(cursor.getColumnIndex("ThisReading"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mIsHavingCacheData;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches the room's meter list again whenever the activity is restarted, for example
        // after returning from the reading record screen, whatever the connection mode.
        mServices.getLstMeterRoomByRoomId(mTel, mToken, mRoomId, handlerGetRoom);
    }
}
