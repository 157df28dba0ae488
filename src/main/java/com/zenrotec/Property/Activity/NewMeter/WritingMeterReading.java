/*
 * Shows one meter's details and lets the user enter and submit its current reading. initView reads
 * the meter's identity, plus an optional list of meters with a position, from the launching
 * Intent. It then calls obtainData, whose reply in HandlerGetMeterInfo stores mDatas and fills the
 * labels. A submit is checked against the previous reading and date held in mDatas before
 * addMeterMeasure sends it. On success, HandlerAddMeterReading calls updateRecord, which marks the
 * meter and its task as read in local SQLite tables and opens TaskDetails. The last/next buttons
 * move mPosition through the passed list, swap in that meter's identity and fetch again.
 */
package com.zenrotec.Property.Activity.NewMeter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp2;
import com.zenrotec.business.Entities.NewMeterInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WritingMeterReading extends DefaultBaseActivity {
    /**
     * View ids used as the switch labels in onClick to choose the action for each registered view.
     */
    private static final int BACK = R.id.header_back;
    private static final int CLOSE = R.id.iv_close;
    private static final int PICK_LAST = R.id.tv_last_meter;
    private static final int PICK_NEXT = R.id.tv_next_meter;
    private static final int SUBMIT = R.id.tv_submit;
    private static final int SCAN = R.id.iv_scan;
    private QueryMeter_Services mServices;
    private String mCid;
    private String mUUID;
    private String mThisTimeStr;
    private String mThisReading;
    private String mMeterId;
    private String mRoomNo;
    private String mMeterNo;
    /**
     * Details of the meter currently shown. It is null until a fetch succeeds and is reset to null
     * before each new fetch, and submitReading refuses to submit while it is null.
     */
    private NewMeterInfo mDatas;
    private RelativeLayout mReTip;
    private SimpleDateFormat mFormat;
    private EditText mEtCurReading;
    private TextView mTvSubmit;
    private TextView mTvTitle;
    private ImageView mIvScan;
    private ImageView mIvClose;
    private ImageButton mIBtnBack;
    private TextView mTvLastReading;
    private TextView mTvLastReadingTime;
    private TextView mTvMeterTitle;
    private TextView mTvMeterRate;
    private TextView mTvMeterSpin;
    private TextView mTvMeterRange;
    private TextView mTvMeterNo;
    private TextView mTvLastMeter;
    private TextView mTvNextMeter;
    /**
     * True when the launching screen marked this meter as already read. It sets the submit label
     * and status icon in initView and is passed on to TaskDetails.
     */
    private boolean mIsWrited;
    private List<NewMeterInfo> mReceiveDatas;
    /**
     * Maps a meter's room id to a read flag, where the string "1" means already read; it is
     * consulted only when moving between meters.
     */
    private HashMap<String, String> mHashMap;
    private SQLiteDatabase mDatabase;
    /**
     * Index of the current meter in mReceiveDatas. The value -1, the default when no Position
     * extra is sent, disables last/next navigation.
     */
    private int mPosition;
    /**
     * Measure id taken from the fetched meter info and sent back with the submitted reading.
     */
    private String mMessureId;
    /**
     * Meter type from the Intent, with a default of -1. Type 0 makes the title carry the room
     * number and shows the meter number.
     */
    private int mMeterType;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newmeter_reading);
        mCid = getIntent().getStringExtra("CID");
        mUUID = getIntent().getStringExtra("UUID");
        mRoomNo = getIntent().getStringExtra("RoomNo");
        mMeterNo = getIntent().getStringExtra("MeterNo");
        mMeterId = getIntent().getStringExtra("MeterID");
        mIsWrited = getIntent().getBooleanExtra("IsWrited", false);
        mMeterType = getIntent().getIntExtra("MeterType", -1);
        // The list and map arrive as Serializable extras and are cast without a check; they are
        // read only when navigating, after the mPosition guard.
        mReceiveDatas = (List<NewMeterInfo>) getIntent().getSerializableExtra("Data");
        mHashMap = (HashMap<String, String>) getIntent().getSerializableExtra("HashMap");
        mPosition = getIntent().getIntExtra("Position", -1);

        mServices = new QueryMeter_Services(this);
        // Date-only pattern: it formats today's submit date and parses the previous reading date,
        // so submitReading compares days and ignores the time of day.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mTvTitle = this.findViewById(R.id.header_title);
        mIBtnBack = this.findViewById(R.id.header_back);
        mTvLastReading = this.findViewById(R.id.tv_last_reading);
        mTvLastReadingTime = this.findViewById(R.id.tv_last_reading_time);
        mTvMeterTitle = this.findViewById(R.id.tv_title);
        mTvMeterNo = this.findViewById(R.id.tv_meter_no);
        mTvMeterRange = this.findViewById(R.id.tv_meter_range);
        mTvMeterSpin = this.findViewById(R.id.tv_meter_spin);
        mTvMeterRate = this.findViewById(R.id.tv_meter_rate);
        mTvSubmit = this.findViewById(R.id.tv_submit);
        mEtCurReading = this.findViewById(R.id.et_current_reading);
        mReTip = this.findViewById(R.id.rl_tip);
        mIvClose = this.findViewById(R.id.iv_close);
        ImageView mIvStatus = this.findViewById(R.id.iv_meter_status);
        mTvLastMeter = this.findViewById(R.id.tv_last_meter);
        mTvNextMeter = this.findViewById(R.id.tv_next_meter);
        mIvScan = this.findViewById(R.id.iv_scan);

        // Opened once here and kept for updateRecord, which writes the read status after a
        // successful submit.
        mDatabase = new ZenroTecDBhelp2(this).getWritableDatabase();
        // The status icon and the submit button's word reflect whether this meter was already
        // read.
        if (mIsWrited) {
            mTvSubmit.setText("修改");
            mIvStatus.setVisibility(View.VISIBLE);
        } else {
            mTvSubmit.setText("提交");
            mIvStatus.setVisibility(View.GONE);
        }
        obtainData();
    }

    /**
     * 获取抄表信息
     */
    private void obtainData() {
        // When offline, nothing is requested and no tip is shown, so mDatas stays empty.
        mDatas = null;
        if (iSInternetState) {
            // The reply arrives on HandlerGetMeterInfo on the UI thread.
            mServices.obtainMeterReading(mTel, mToken, mMeterId, mMeterType, HandlerGetMeterInfo);
        }
    }

    /**
     * 提交抄表
     */
    private void addMeterMeasure() {
        // Offline, nothing is sent and no tip is shown; otherwise the result comes back through
        // HandlerAddMeterReading.
        if (iSInternetState) {
            mServices.addMeterMeasure(mTel, mToken, mMeterType, mMeterId, mThisTimeStr, mThisReading, mCid, mSid, mUUID, mMessureId, HandlerAddMeterReading);
        }
    }

    @Override
    public void initEvent() {
        mIvScan.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mTvLastMeter.setOnClickListener(this);
        mTvNextMeter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case BACK:
                finish();
                break;
            case CLOSE:
                mReTip.setVisibility(View.GONE);
                break;
            case PICK_LAST:
                obtainNextOrLastMeter(false);
                break;
            case PICK_NEXT:
                obtainNextOrLastMeter(true);
                break;
            case SUBMIT:
                submitReading();
                break;
            default:
                break;
        }
    }

    /**
     * 切换上下一条数据
     *
     * @param isNext true 下一个，false 上一个
     */
    private void obtainNextOrLastMeter(boolean isNext) {
        // Without a position there is no list to walk, so both buttons do nothing.
        if (mPosition == -1) return;
        if (isNext) {
            // Moving forward needs a later index. With 5 meters and mPosition 4, 4 > 4 fails and
            // the last-meter tip shows.
            if (mReceiveDatas.size() - 1 > mPosition) {
                mPosition += 1;
                NewMeterInfo info = mReceiveDatas.get(mPosition);
                // The new meter's id, room and number replace the current ones before obtainData,
                // because the fetch, the later submit and updateRecord all read these fields.
                mMeterId = info.meterRoomId;
                mRoomNo = info.roomName;
                mMeterNo = info.meterNo;
                mIsWrited = mHashMap.get(info.meterRoomId).equals("1");
                obtainData();
            } else {
                showTip("当前仪表已经是最后一个");
            }
        } else {
            // Moving back stops at index 0 with the first-meter tip.
            if (mPosition > 0) {
                mPosition -= 1;
                NewMeterInfo info = mReceiveDatas.get(mPosition);
                mMeterId = info.meterRoomId;
                mRoomNo = info.roomName;
                mMeterNo = info.meterNo;
                mIsWrited = mHashMap.get(info.meterRoomId).equals("1");
                obtainData();
            } else {
                showTip("当前仪表已经是第一个");
            }
        }
    }

    /**
     * 抄表提交
     */
    private void submitReading() {
        // Trimmed so that input made only of spaces counts as empty.
        mThisReading = mEtCurReading.getText().toString().trim();
        if (TextUtils.isEmpty(mThisReading)) {
            showTip("请输入本期读数");
            return;
        }
        // Submitting needs the fetched previous reading and date to compare against.
        if (mDatas == null) {
            showTip("获取仪表信息出错");
            return;
        }
        // Today's date is formatted and then parsed back, so it is compared at day precision like
        // the previous date.
        mThisTimeStr = mFormat.format(new Date());
        try {
            long curTimeLong = mFormat.parse(mThisTimeStr).getTime();
            double curReading = Double.parseDouble(mThisReading);
            // An empty previous reading counts as 0, so any positive reading passes on a meter
            // with no history. For example, "130" against a preData of "120.5" passes, while
            // "120.5" is refused because the check is strictly greater.
            double lastReading = TextUtils.isEmpty(mDatas.preData) ? 0 : Double.parseDouble(mDatas.preData);
            long lastTimeLong = TextUtils.isEmpty(mDatas.preDateTime) ? 0 : mFormat.parse(mDatas.preDateTime).getTime();
            // The submit day must be strictly later. If the previous reading was taken today, both
            // dates parse to the same midnight value and the submit is refused.
            if (curTimeLong > lastTimeLong) {
                if (curReading > lastReading) {
                    addMeterMeasure();
                } else {
                    showTip("本期读数应大于上期读数");
                }
            } else {
                showTip("本期抄表时间应该大于上期抄表时间");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            showTip("请输入本期读数");
        }
    }

    // 2000 成功，1001 / 2001 失败
    Handler HandlerGetMeterInfo = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取仪表信息出错");
                    break;
                case BaseServices.DATA_SUCCESS:
                    // Only code 2000 with a non-null payload updates the screen. Other codes leave
                    // mDatas empty.
                    if (message.obj != null) {
                        mDatas = (NewMeterInfo) message.obj;
                        // Kept separately because addMeterMeasure sends it as one of its
                        // identifiers.
                        mMessureId = mDatas.measures;
                        // Type 0 meters get the room number as a title prefix and show the meter
                        // number, or a dash when none was passed.
                        if (mMeterType == 0) {
                            mTvTitle.setText(mRoomNo + mDatas.title);
                            mTvMeterTitle.setText(mRoomNo + mDatas.title);
                            if (TextUtils.isEmpty(mMeterNo)) {
                                mTvMeterNo.setText("仪表编号：-");
                            } else {
                                mTvMeterNo.setText("仪表编号：" + mMeterNo);
                            }
                        } else {
                            mTvMeterNo.setText("仪表编号：-");
                            mTvTitle.setText(mDatas.title);
                            mTvMeterTitle.setText(mDatas.title);
                        }
                        // Each optional attribute shows a dash when the server leaves it empty.
                        if (TextUtils.isEmpty(mDatas.range)) {
                            mTvMeterRange.setText("最大量程：-");
                        } else {
                            mTvMeterRange.setText("最大量程：" + mDatas.range);
                        }
                        if (TextUtils.isEmpty(mDatas.spin)) {
                            mTvMeterSpin.setText("旋转方向：-");
                        } else {
                            mTvMeterSpin.setText("旋转方向：" + mDatas.spin);
                        }
                        if (TextUtils.isEmpty(mDatas.rate)) {
                            mTvMeterRate.setText("仪表倍率：-");
                        } else {
                            mTvMeterRate.setText("仪表倍率：" + mDatas.rate);
                        }
                        // The previous reading is shown as received, with no dash fallback.
                        mTvLastReading.setText("上期读数：" + mDatas.preData);
                        if (TextUtils.isEmpty(mDatas.preDateTime)) {
                            mTvLastReadingTime.setText("上期抄表时间：-");
                        } else {
                            mTvLastReadingTime.setText("上期抄表时间：" + mDatas.preDateTime);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Receives the submit result; only success changes local data.
     */
    Handler HandlerAddMeterReading = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("抄表失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    updateRecord();
                    break;
            }
        }
    };

    /**
     * Called only after the server accepts the reading.
     */
    private void updateRecord() {
        ContentValues values = new ContentValues();
        ContentValues itemValues = new ContentValues();
        // Marks this meter as read in the NewMeterInfo table, matched by UUID and MeterID. It then
        // marks the NewMeterTask row matching the UUID and mTel as reading.
        values.put("MeterStatus", 1);
        itemValues.put("IsReading", 1);
        mDatabase.update("NewMeterInfo", values, "UUID=? and MeterID=?", new String[]{mUUID, mMeterId});
        mDatabase.update("NewMeterTask", itemValues, "UUID=? and Tel=?", new String[]{mUUID, mTel});
        showTip("抄表成功");
        // Opens TaskDetails with the meter id and mIsWrited. This activity is not finished, so it
        // stays on the back stack.
        startActivity(new Intent(this, TaskDetails.class)
                .putExtra("MeterID", mMeterId)
                .putExtra("IsWrited", mIsWrited));
    }
}
