/*
 * Lets the user pick a vehicle charge type, a parking space or fee package, and a start and end
 * date for a parking lot, then hands those choices to InsertCarInfo. initView reads the earlier
 * choices from the launching intent, sets the start date to today and requests the lot's charge
 * types; HandlerGetCarType fills the list and preselects the type with id 0. The other selection
 * screens are opened from onClick, and their results come back through onNewIntent, keyed by a
 * Status extra. Both date fields share one picker, with mIsStartTime recording which field it
 * fills and mTime1/mTime2 holding the start and end in milliseconds for the order check.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CarChargeType;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectStandard extends DefaultBaseActivity {

    private RelativeLayout mRlParkingLot;
    private RelativeLayout mRlParkingSpace;
    /**
     * The second view shows the parking space name when the selected type's id is 0, and the fee
     * package name for the other types that show the row.
     */
    private TextView mTvParkingLot, mTvParkingSpaceOrFeeStandardName;
    private ListView mLv;
    private Button mBtnSave;
    private TextView mTvStartTime, mTvEndTime;
    private String mCurTimeStr;//当前时间
    private int mCurrentYear, mCurrentMonth, mCurrentDay;//记录当前时间的年,月,日
    private Calendar mCurTime;//当前时间记录
    private Calendar mEndTime;//截止时间记录
    /**
     * Set in onClick just before the picker opens, and read in onTimeSelect to decide which field
     * the chosen date fills.
     */
    private boolean mIsStartTime;//当前是否在选择开始时间

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    /**
     * Null until a loaded list contains a type with id 0; while it is null, list taps, the save
     * button and the space row do nothing.
     */
    private CarChargeType mCurFeeType;//当前选中的收费类型
    private List<CarChargeType> mFeeTypeLists;
    private BaseListViewAdapter<CarChargeType> mAdapter;
    private VehicleServices mServices;

    private String mCommunityID;//小区ID
    private String mParkingLotId;//车场ID
    private String mParkingLotName;//车场名称
    private String mCheWeiId;//车位ID
    private String mCheWeiName;//车位名称
    private String mTaoCanId;//套餐ID
    private String mTaoCanName;//套餐名称
    private SimpleDateFormat mFormat;
    /**
     * mTime1 holds the start in milliseconds and begins as the current time; mTime2 holds the end,
     * and 0 means no end date has been chosen yet.
     */
    private long mTime1;
    private long mTime2;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_fee_standard);

        Intent intent = this.getIntent();
        mCommunityID = intent.getStringExtra("CommunityID");
        mParkingLotId = intent.getStringExtra("ParkingLotID");
        mParkingLotName = intent.getStringExtra("ParkingLotName");
        mCheWeiId = intent.getStringExtra("ParkingSpaceID");
        mCheWeiName = intent.getStringExtra("ParkingSpaceName");
        mTaoCanId = intent.getStringExtra("ParkingFeeStandardID");
        mTaoCanName = intent.getStringExtra("ParkingFeeStandardName");

        mFeeTypeLists = new ArrayList<>();
        mServices = new VehicleServices(this);
        // The same yyyy-MM-dd format is used for display and for parsing back, so parsed values
        // fall at the start of the day.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("收费类型");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mRlParkingLot = (RelativeLayout) findViewById(R.id.rl_parking_lot);
        mRlParkingSpace = (RelativeLayout) findViewById(R.id.rl_parking_space);

        mTvParkingLot = (TextView) findViewById(R.id.tv_parking_lot);
        mTvParkingSpaceOrFeeStandardName = (TextView) findViewById(R.id.tv_parking_space_or_fee_standard);
        mLv = (ListView) findViewById(R.id.lv_listview);
        mBtnSave = (Button) findViewById(R.id.btn_fee_standard_save);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);


        mTvParkingLot.setText(mParkingLotName);
        // The start date defaults to today, while the end date stays empty and must be picked
        // before saving.
        mCurTimeStr = mFormat.format(new Date());
        mTvStartTime.setText(mCurTimeStr);

        mTime1 = System.currentTimeMillis();

        // In yyyy-MM-dd text, characters 0-4 hold the year, 5-7 the month and 8-10 the day.
        mCurrentYear = Integer.parseInt(mCurTimeStr.substring(0, 4));
        mCurrentMonth = Integer.parseInt(mCurTimeStr.substring(5, 7));
        mCurrentDay = Integer.parseInt(mCurTimeStr.substring(8, 10));
        mCurTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        // Calendar months count from zero, so month 3 is stored as 2; only the date fields are
        // set, and the time of day keeps its current value.
        mCurTime.set(mCurrentYear, mCurrentMonth - 1, mCurrentDay);
        // The picker range ends on December 31 of the year after the current one.
        mEndTime.set(mCurrentYear + 1, Calendar.DECEMBER, 31);

        // The adapter must exist before the request, because the response handler calls
        // notifyDataSetChanged on it.
        initAdapter();
        obtainCarType();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Status tells which choice the intent carries: 2 a fee package, 1 a parking space, 0 a
        // parking lot; any other value, including the default -1 when the extra is absent, is
        // ignored.
        int status = intent.getIntExtra("Status", -1);
        if (status == 2) {
            mTaoCanId = intent.getStringExtra("TaoCanID");
            mTaoCanName = intent.getStringExtra("TaoCanName");
            if (TextUtils.isEmpty(mTaoCanName)) {
                mTvParkingSpaceOrFeeStandardName.setText("");
            } else {
                mTvParkingSpaceOrFeeStandardName.setText(mTaoCanName);
            }
        } else if (status == 1) {
            mCheWeiId = intent.getStringExtra("CheWeiID");
            mCheWeiName = intent.getStringExtra("CheWeiName");
            if (TextUtils.isEmpty(mCheWeiName)) {
                mTvParkingSpaceOrFeeStandardName.setText("");
            } else {
                mTvParkingSpaceOrFeeStandardName.setText(mCheWeiName);
            }
        } else if (status == 0) {
            mParkingLotId = intent.getStringExtra("ParkingLotID");
            mParkingLotName = intent.getStringExtra("ParkingLotName");
            mTvParkingLot.setText(mParkingLotName);
            //重新选择车场后清空车位和套餐
            mTaoCanId = null;
            mTaoCanName = null;
            mCheWeiId = null;
            mCheWeiName = null;
            mTvParkingSpaceOrFeeStandardName.setText("");
            // Charge types are fetched per lot, so a new lot reloads the list.
            obtainCarType();
        }
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CarChargeType>(this, R.layout.list_item_car_type, mFeeTypeLists) {

            @Override
            public void convert(BaseViewHolder holder, CarChargeType item) {
                ImageView iv = (ImageView) holder.getView(R.id.iv_select);
                holder.setText(R.id.tv_name, item.name);
                // The icon follows the isSelected flag, which resetStatus and the load handler
                // maintain.
                boolean selected = item.isSelected;
                if (selected) {
                    iv.setImageResource(R.mipmap.selected);
                } else {
                    iv.setImageResource(R.mipmap.unselected);
                }
            }

        };

        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarChargeType carChargeType = mFeeTypeLists.get(position);
                resetStatus(carChargeType);
            }
        });
    }

    private void resetStatus(CarChargeType carChargeType) {
        // Returns early when nothing is selected yet or when the tapped type is already the
        // current one, so repeated taps cause no redraw.
        if (mCurFeeType == null || mCurFeeType.id.equals(carChargeType.id)) {
            return;
        }
        mCurFeeType = carChargeType;
        // Each item's flag becomes true only when its id matches the tapped type, which clears the
        // previous selection.
        for (CarChargeType fee : mFeeTypeLists) {
            fee.isSelected = carChargeType.id.equals(fee.id);
        }

        if (mCurFeeType.id == 2 || mCurFeeType.id == 3) {
            //类型2和3不显示车位或套餐信息
            mRlParkingSpace.setVisibility(View.GONE);
        } else {
            mRlParkingSpace.setVisibility(View.VISIBLE);
            // Id 0 shows the remembered space name and any other visible type shows the package
            // name; an empty name clears the text.
            if (mCurFeeType.id == 0) {
                if (TextUtils.isEmpty(mCheWeiName)) {
                    mTvParkingSpaceOrFeeStandardName.setText("");
                } else {
                    mTvParkingSpaceOrFeeStandardName.setText(mCheWeiName);
                }
            } else {
                if (TextUtils.isEmpty(mTaoCanName)) {
                    mTvParkingSpaceOrFeeStandardName.setText("");
                } else {
                    mTvParkingSpaceOrFeeStandardName.setText(mTaoCanName);
                }
            }
        }


        // Redraws the rows so the selected and unselected icons match the new flags.
        mAdapter.notifyDataSetChanged();
    }


    //获取车辆收费类型的接口
    private void obtainCarType() {
        // Without a connection no request is made and the current list stays as it is.
        if (iSInternetState) {
            showLoading();
            // The result arrives as a message on HandlerGetCarType.
            mServices.ontainCarType(mTel, mToken, mParkingLotId, HandlerGetCarType);
        }
    }

    Handler HandlerGetCarType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first so the loading indicator from obtainCarType closes on every outcome,
            // including failures.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Clearing before adding replaces the previous lot's types, and the
                        // adapter sees the change because it wraps this same list.
                        mFeeTypeLists.clear();
                        mFeeTypeLists.addAll((Collection<? extends CarChargeType>) msg.obj);
                        for (CarChargeType type : mFeeTypeLists) {
                            // The type with id 0 becomes the default selection and shows the space
                            // row; if several have id 0, the last one becomes mCurFeeType.
                            if (type.id == 0) {
                                mCurFeeType = type;
                                type.isSelected = true;
                                mRlParkingSpace.setVisibility(View.VISIBLE);
                            } else {
                                type.isSelected = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A success message with no payload counts as no charge types.
                        showTip("暂无车辆收费类型");
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取车辆收费类型失败");
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取车辆收费类型失败");
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void initEvent() {
        mBtnSave.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mRlParkingLot.setOnClickListener(this);
        mRlParkingSpace.setOnClickListener(this);

        // The picker calls back with the chosen date, and mIsStartTime, set in onClick, tells
        // which field it belongs to.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (mIsStartTime) {
                    //选择的开始时间
                    if (mTime2 == 0) {
                        //未选择结束时间
                        mTime1 = date.getTime();
                        mTvStartTime.setText(mFormat.format(date));
                        return;
                    }
                    // Once an end date exists, formatting and parsing the chosen date removes its
                    // time of day, so picking the same day as the end gives equal values and
                    // passes the <= check.
                    long temp = 0;
                    try {
                        temp = mFormat.parse(mFormat.format(date)).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (temp <= mTime2) {
                        mTime1 = temp;
                        mTvStartTime.setText(mFormat.format(date));
                    } else {
                        showTip("开始时间不能大于结束时间");
                    }
                } else {
                    //选择的结束时间
                    long temp2 = 0;
                    try {
                        // The start is read again from its text, which gives the start of that
                        // day, replacing any raw millisecond value stored while no end existed;
                        // choosing the start day as the end gives equal values and is accepted.
                        mTime1 = mFormat.parse(mTvStartTime.getText().toString()).getTime();
                        temp2 = mFormat.parse(mFormat.format(date)).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (temp2 >= mTime1) {
                        mTime2 = temp2;
                        mTvEndTime.setText(mFormat.format(date));
                    } else {
                        showTip("结束时间不能小于开始时间");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_parking_lot:
                // The current lot id is passed so the lot screen can show it.
                startActivity(new Intent(this, SelectParkingLot.class).putExtra("ParkingLotID", mParkingLotId).putExtra("CommunityID", mCommunityID));
                break;
            case R.id.tv_start_time:
                mIsStartTime = true;
                openSelectDate();
                break;

            case R.id.tv_end_time:
                mIsStartTime = false;
                openSelectDate();
                break;

            case R.id.btn_fee_standard_save:
                // Saving does nothing until a charge type is selected.
                if (mCurFeeType == null) {
                    return;
                }
                // The start text is always filled because initView sets it to today, so only the
                // end date is checked.
                String mEndTimeStr = mTvEndTime.getText().toString().trim();
                String mStartTimeStr = mTvStartTime.getText().toString().trim();
                if (TextUtils.isEmpty(mEndTimeStr)) {
                    showTip("请选择结束时间");
                    return;
                }
                int type = mCurFeeType.id;
                // Type 0 needs a parking space and drops the package, and type 1 needs a package
                // and drops the space, so only the matching pair is sent; other types are sent
                // with both pairs as they stand.
                if (type == 0) {
                    if (TextUtils.isEmpty(mCheWeiName)) {
                        showTip("车位不能为空");
                        return;
                    } else {
                        mTaoCanId = null;
                        mTaoCanName = null;
                    }
                } else if (type == 1) {
                    if (TextUtils.isEmpty(mTaoCanName)) {
                        showTip("收费套餐不能为空");
                        return;
                    } else {
                        mCheWeiId = null;
                        mCheWeiName = null;
                    }
                }

                // The space and package values go out under the same extra names that initView
                // reads.
                startActivity(new Intent(this, InsertCarInfo.class)
                        .putExtra("Type", type)
                        .putExtra("StartTime", mStartTimeStr)
                        .putExtra("EndTime", mEndTimeStr)
                        .putExtra("ParkingLotID", mParkingLotId)
                        .putExtra("ParkingLotName", mParkingLotName)
                        .putExtra("ParkingSpaceID", mCheWeiId)
                        .putExtra("ParkingSpaceName", mCheWeiName)
                        .putExtra("ParkingFeeStandardID", mTaoCanId)
                        .putExtra("ParkingFeeStandardName", mTaoCanName));
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.rl_parking_space:
                if (mCurFeeType == null) {
                    return;
                }
                // Only types 0 and 1 open a screen from this row; for types 2 and 3 the row is
                // hidden by resetStatus.
                if (mCurFeeType.id == 0) {
                    startActivity(new Intent(this, SelectParkingSpace.class)
                            .putExtra("ParkingLotID", mParkingLotId)
                            .putExtra("CheWeiID", mCheWeiId));
                } else if (mCurFeeType.id == 1) {
                    startActivity(new Intent(this, SelectParkingFeeStandard.class)
                            .putExtra("ParkingLotID", mParkingLotId)
                            .putExtra("TaoCanID", mTaoCanId));
                }
                break;
        }
    }

    private void openSelectDate() {
        boolean[] type = {true, true, true, false, false, false};
        // One picker serves both date fields, and the chosen date goes to onTimeSelect, which
        // fills the field named by mIsStartTime.
        PickViewUtils.showTimePickView(this, "选择日期", type, mCurTime, mCurTime, mEndTime);
    }
}
