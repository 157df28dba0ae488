/*
 * Runs the add-vehicle form: initView reads the community, parking lot and optional plate from the
 * launching intent, builds the car-type picker and registers a receiver for building, unit and
 * room selection broadcasts. Charge type, plan ids and validity dates arrive later through
 * onNewIntent, under the same extra keys that passData sends to the charge-standard screen.
 * Tapping the attribution row opens a bottom popup whose ViewPager pages through mFragmentLists.
 * FragmentReceiver grows that list and advances the page as each level is chosen, leaving the
 * chosen room in mRoomId and mRoomName. The confirm button validates the form in a fixed order and
 * hands the data to VehicleServices, whose reply arrives in Handler_AddCarInfo. A plate keyboard
 * replaces the system input method for the plate field, and the back key and the other fields hide
 * it first.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加车辆信息
 */

public class InsertCarInfo extends DefaultBaseActivity implements PopupWindow.OnDismissListener, View.OnTouchListener {
    /**
     * Registered in initView and unregistered in onDestroy; it receives the three selection
     * actions and applies them to the popup.
     */
    private FragmentReceiver mReceiver;
    View contentView;
    /**
     * Building, unit and room ids are written by FragmentReceiver; a new building or unit choice
     * resets mRoomId and mRoomName to null, and of these only mRoomId is sent with the new
     * vehicle.
     */
    public String mBuildingId;
    public String mUnitId;
    public String mRoomId;
    public String mRoomName;
    private String mCarNo;
    /**
     * -1 means no charge type has been chosen yet; confirm refuses to submit while it stays -1,
     * and onNewIntent also falls back to -1 when the Type extra is absent.
     */
    private int mType = -1;//收费类型 0:固定车位 1:包月车辆 2:业主临停 其他:免费车辆
    private String mStartTime;
    private String mEndTime;
    /**
     * Created lazily and then reused, so the same instances are re-added to mFragmentLists on each
     * broadcast and detached together in onDismiss.
     */
    private FragmentUnit mFragmentUnit;
    private FragmentRoom mFragmentRoom;
    private FragmentBuilding mFragmentBuilding;

    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private TextView mTvCommunityName;//小区名称
    private TextView mTvParkingSpaceAndFeeStandard;//车位或收费标准
    private TextView mTvCarType;//车辆类型
    private EditText mEtCarNo;//车牌号
    private EditText mEtContacts;//联系人
    private EditText mEtTel;//联系电话
    private EditText mEtBrand;//车辆品牌
    private EditText mEtType;//车辆类型
    private EditText mEtColor;//车辆颜色
    private EditText mEtMemo;//备注
    private RelativeLayout mRlAttribution;//归属 RoomName

    private RelativeLayout mRlChargeStandard;
    private Button mBtnConfirmInsertInfo;
    /**
     * Holds exactly the two picker labels added in initView; index 0 is the motor-vehicle label,
     * which confirm maps to type 0.
     */
    private List<String> mCarTypeLists;

    private OptionsPickerView mPvCarType;//车辆类型选择器
    private VehicleServices mServices;

    private String mCommunityId;//小区id
    private String mCommunityName;//小区名称
    private String mParkingLotId;//车场id
    private String mParkingLotName;//车场名称

    private String mParkingSpaceId;//车位id
    private String mParkingSpaceName;//车位名

    private String mParkingFeeStandardName;//包月收费名称
    private String mParkingFeeStandardId;//包月id


    private FragmentManager mManager;
    private FragmentTransaction mTransaction;
    /**
     * Page source for the popup ViewPager, ordered building, unit, room; the adapter reads it
     * live, so FragmentReceiver calls notifyDataSetChanged after rebuilding it when the page count
     * changes.
     */
    private List<Fragment> mFragmentLists;

    private ViewPager mViewPager;
    private TextView mTvBuilding;
    private TextView mTvUnit;
    private TextView mTvRoom;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    /**
     * Kept across openings; showPopupWindow builds a new window only when none is showing, and
     * findViewById redirects the popup ids once this is non-null.
     */
    private PopupWindow popupWindow;
    private FragmentPagerAdapter mViewPagerAdapter;
    /**
     * Plate keyboard bound to mEtCarNo, created on the first touch of that field; while it is
     * null, back and the other fields skip the hide step.
     */
    private KeyboardUtil keyboardUtil;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_add_cars_info);
        mCarTypeLists = new ArrayList<>();
        mFragmentLists = new ArrayList<>();
        mServices = new VehicleServices(this);
        mCarNo = getIntent().getStringExtra("CarNo");
        // Community and parking lot come from the launching intent here; onNewIntent can later
        // replace the parking lot but never the community.
        mCommunityId = getIntent().getStringExtra("CommunityID");
        mCommunityName = getIntent().getStringExtra("CommunityName");
        mParkingLotId = getIntent().getStringExtra("ParkingLotID");
        mParkingLotName = getIntent().getStringExtra("ParkingLotName");

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("添加车辆");

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mEtCarNo = (EditText) findViewById(R.id.et_parking_fee_add_car_number);
        mEtContacts = (EditText) findViewById(R.id.et_parking_fee_add_contacts);
        mEtTel = (EditText) findViewById(R.id.et_parking_fee_add_tel);
        mEtBrand = (EditText) findViewById(R.id.et_parking_fee_add_car_brand);
        mEtType = (EditText) findViewById(R.id.et_parking_fee_add_car_type);
        mEtColor = (EditText) findViewById(R.id.et_parking_fee_add_car_color);
        mEtMemo = (EditText) findViewById(R.id.et_memo);

        mRlChargeStandard = (RelativeLayout) findViewById(R.id.rl_charge_standard);
        mRlAttribution = (RelativeLayout) findViewById(R.id.rl_attribution);

        mTvAttribution = (TextView) findViewById(R.id.tv_attribution);
        mTvCommunityName = (TextView) findViewById(R.id.tv_community_name);
        mTvParkingSpaceAndFeeStandard = (TextView) findViewById(R.id.tv_parkingspace_feestandard);
        mTvCarType = (TextView) findViewById(R.id.tv_car_type);
        mBtnConfirmInsertInfo = (Button) findViewById(R.id.btn_confirm_add);

        mTvCommunityName.setText(mCommunityName);
        // When the plate extra is absent or empty the plate field is set to an empty string,
        // otherwise it is prefilled with the passed plate.
        if (TextUtils.isEmpty(mCarNo)) {
            mEtCarNo.setText("");
        } else {
            mEtCarNo.setText(mCarNo);
        }
        // Building, unit and room choices reach this activity only as broadcasts with these three
        // actions.
        mReceiver = new FragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("FragmentBuilding");
        filter.addAction("FragmentUnit");
        filter.addAction("FragmentRoom");
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        // The list is cleared before filling so the picker always gets exactly these two labels,
        // in the order confirm relies on.
        mCarTypeLists.clear();
        mCarTypeLists.add("机动车");
        mCarTypeLists.add("非机动车");

        // Runs after the list is filled, since the picker is handed the list inside
        // initCarTypePicker.
        initCarTypePicker();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the intent passed in rather than getIntent(), so these values change only when a
        // new intent is delivered; an absent Type extra becomes -1, which blocks submission.
        mType=intent.getIntExtra("Type", -1);
        mStartTime = intent.getStringExtra("StartTime");
        mEndTime = intent.getStringExtra("EndTime");

        mParkingLotId = intent.getStringExtra("ParkingLotID");
        mParkingLotName = intent.getStringExtra("ParkingLotName");

        mParkingSpaceId = intent.getStringExtra("ParkingSpaceID");
        mParkingSpaceName = intent.getStringExtra("ParkingSpaceName");

        mParkingFeeStandardId = intent.getStringExtra("ParkingFeeStandardID");
        mParkingFeeStandardName = intent.getStringExtra("ParkingFeeStandardName");

        // Fixed space shows the space name, monthly shows the fee standard name, type 2 shows a
        // fixed owner-temporary label, and every other value, including -1, shows the free-vehicle
        // label.
        if (mType== 0) {
            mTvParkingSpaceAndFeeStandard.setText("固定车位：" + mParkingSpaceName);
        } else if (mType==1) {
            mTvParkingSpaceAndFeeStandard.setText("包月车辆：" + mParkingFeeStandardName);
        } else if (mType==2) {
            mTvParkingSpaceAndFeeStandard.setText("业主临停");
        } else {
            mTvParkingSpaceAndFeeStandard.setText("免费车辆");
        }
    }

    private TextView mTvAttribution;

    @Override
    public void initEvent() {
        // All seven fields get the touch listener, but the plate field gets no click listener, so
        // its touch case alone swaps in the plate keyboard.
        mEtCarNo.setOnTouchListener(this);
        mEtContacts.setOnTouchListener(this);
        mEtTel.setOnTouchListener(this);
        mEtBrand.setOnTouchListener(this);
        mEtType.setOnTouchListener(this);
        mEtColor.setOnTouchListener(this);
        mEtMemo.setOnTouchListener(this);

        // Clicks on these fields, including those forwarded by onTouch on ACTION_UP, hide the
        // plate keyboard if it is open.
        mEtContacts.setOnClickListener(this);
        mEtTel.setOnClickListener(this);
        mEtBrand.setOnClickListener(this);
        mEtType.setOnClickListener(this);
        mEtColor.setOnClickListener(this);
        mEtMemo.setOnClickListener(this);
        mTvCarType.setOnClickListener(this);

        mIBtnBack.setOnClickListener(this);
        mRlAttribution.setOnClickListener(this);
        mRlChargeStandard.setOnClickListener(this);
        mBtnConfirmInsertInfo.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The false return at the end lets each EditText still handle the touch itself, so focus
        // and cursor placement keep working.
        switch (v.getId()) {
            // This case has no action check, so it runs for every touch event on the plate field,
            // hiding the system input method and showing the plate keyboard each time.
            case R.id.et_parking_fee_add_car_number:
                InputMethodManager systemService = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏系统输入法，改用车牌键盘
                boolean b = systemService != null;
                if (b) {
                    b = systemService.isActive();
                    if (b) {
                        systemService.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }


                // The first touch creates the keyboard and calls hideSoftInputMethod once; later
                // touches only show it again.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(this, mEtCarNo);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.showKeyboard();
                }

                break;
            case R.id.et_parking_fee_add_contacts:
                // performClick on ACTION_UP routes the touch into onClick, where the plate
                // keyboard is hidden.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEtContacts.performClick();
                }
                break;
            case R.id.et_parking_fee_add_tel:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEtTel.performClick();
                }
                break;
            case R.id.et_parking_fee_add_car_brand:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEtBrand.performClick();
                }
                break;
            case R.id.et_parking_fee_add_car_type:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEtType.performClick();
                }
                break;
            case R.id.et_parking_fee_add_car_color:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEtColor.performClick();
                }
                break;
            case R.id.et_memo:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEtMemo.performClick();
                }
                break;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_parking_fee_add_contacts:
            case R.id.et_parking_fee_add_tel:
            case R.id.et_parking_fee_add_car_brand:
            case R.id.et_parking_fee_add_car_type:
            case R.id.et_parking_fee_add_car_color:
            case R.id.et_memo:
                // The null check covers the case where the plate field was never touched, so no
                // keyboard exists yet.
                if (keyboardUtil != null) {
                    if (keyboardUtil.isShow()) {
                        keyboardUtil.hideKeyboard();
                    }
                }
                break;
            case R.id.tv_car_type:
                mPvCarType.show();
                break;
            case R.id.header_back:
                if (keyboardUtil != null) {
                    if (keyboardUtil.isShow()) {
                        keyboardUtil.hideKeyboard();
                    }
                }
                finish();
                break;
            // Opening the attribution popup needs mCommunityId; the building fragment is added to
            // mFragmentLists only when first created, so later openings do not add it twice.
            case R.id.rl_attribution:
                if (keyboardUtil != null) {
                    if (keyboardUtil.isShow()) {
                        keyboardUtil.hideKeyboard();
                    }
                }
                if (TextUtils.isEmpty(mCommunityId)) {
                    showTip("请先选择小区");
                    return;
                }
                if (mFragmentBuilding == null) {
                    mFragmentBuilding = new FragmentBuilding();
                    mFragmentLists.add(mFragmentBuilding);
                }
                // The community id is passed to the building fragment on every opening, before the
                // popup is shown.
                mFragmentBuilding.register(mCommunityId);
                showPopupWindow(view);
                break;
            case R.id.rl_charge_standard:
                if (keyboardUtil != null) {
                    if (keyboardUtil.isShow()) {
                        keyboardUtil.hideKeyboard();
                    }
                }
                // This check uses the community name shown on screen rather than mCommunityId, so
                // a name without an id still passes here.
                if (TextUtils.isEmpty(mTvCommunityName.getText().toString())) {
                    showTip("请先选择小区");
                    return;
                }
                // Sends the current dates, community, lot, space and fee standard values under the
                // same keys that onNewIntent reads back.
                passData(SelectStandard.class.getName());
                break;
            // Checks run in this order and stop at the first failure with a tip: car type, plate
            // presence, plate length, community id, parking lot id, charge type, then phone
            // format.
            case R.id.btn_confirm_add:
                String carType = mTvCarType.getText().toString().trim();//车辆类型
                String carNo = mEtCarNo.getText().toString().trim();//车牌号
                String contacts = mEtContacts.getText().toString().trim();//联系人
                String tel = mEtTel.getText().toString().trim();//手机号
                String carBrand = mEtBrand.getText().toString().trim();//车辆品牌
                String carType1 = mEtType.getText().toString().trim();
                String carColor = mEtColor.getText().toString().trim();//车辆颜色
                String memo = mEtMemo.getText().toString().trim();//备注

                if (TextUtils.isEmpty(carType)) {
                    showTip("车辆类型不能为空");
                    return;
                }
                // Only the exact motor-vehicle label maps to 0; any other text, including the
                // non-motor label, maps to 1.
                int type = carType.equals("机动车") ? 0 : 1;

                if (TextUtils.isEmpty(carNo)) {
                    showTip("车牌号不能为空");
                    return;
                }
                // Plate length is counted after trimming and must be 7 or 8: a 7-character entry
                // passes, while a 6-character entry stops with the invalid-plate tip.
                if (carNo.length() == 7 || carNo.length() == 8) {

                } else {
                    showTip("请输入正确的车牌号");
                    return;
                }

                if (TextUtils.isEmpty(mCommunityId)) {
                    showTip("小区不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mParkingLotId)) {
                    showTip("车场不能为空");
                    return;
                }

                // mType stays -1 until onNewIntent delivers a Type extra, so a form with no charge
                // type chosen is rejected here.
                if (mType== -1) {
                    showTip("车辆收费类型不能为空");
                    return;
                }

                // planId depends on mType: 0 sends mParkingSpaceId, 1 sends mParkingFeeStandardId,
                // and any other type sends an empty string.
                String planId = "";
                if (mType==0) {
                    /*
                    *
                    * 固定车位的车辆
                    * */
                    planId = mParkingSpaceId;

                } else if (mType==1) {
                    /*
                    * 包月车辆
                    * */
                    planId = mParkingFeeStandardId;
                } else {
                    /*
                    * 临停免费和业主临停测planId都为 ""
                    * */
                }

                // Phone is optional: an empty value skips validation, while a non-empty one must
                // pass Valid.isTelNumber.
                if (!TextUtils.isEmpty(tel)) {
                    if (!Valid.isTelNumber(tel)) {
                        showTip("请输入正确的手机号");
                        return;
                    }
                }
                // The loading indicator shown here is closed first thing in Handler_AddCarInfo for
                // every message; mTel, mToken and mSid are inherited from DefaultBaseActivity, and
                // mRoomId is null if no room was chosen.
                showLoading();
                // 非机动车 1  机动车 0
                mServices.insertCarInfo(mTel, mToken, carNo, mParkingLotId, planId, mType, mRoomId,
                        contacts, tel, carBrand, carType1, carColor, memo, type, mStartTime, mEndTime, mSid, Handler_AddCarInfo);

                break;
        }
    }

    /**
     * The map keys match the extras onNewIntent reads; mType and the community name are not put in
     * the map.
     */
    private void passData(String passPage) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("EndTime", mEndTime);
        maps.put("StartTime", mStartTime);

        maps.put("CommunityID", mCommunityId);

        maps.put("ParkingLotID", mParkingLotId);
        maps.put("ParkingLotName", mParkingLotName);

        maps.put("ParkingSpaceID", mParkingSpaceId);
        maps.put("ParkingSpaceName", mParkingSpaceName);

        maps.put("ParkingFeeStandardID", mParkingFeeStandardId);

        maps.put("ParkingFeeStandardName", mParkingFeeStandardName);

        gotoActivity(passPage, maps);
    }

    /**
     * 设置车辆类型
     */
    private void initCarTypePicker() {//车辆类型选择器
        // The select callback writes the label at options1 into mTvCarType; options2 and options3
        // are ignored since only one wheel is set.
        mPvCarType = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mTvCarType.setText(mCarTypeLists.get(options1));
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                        tvTitle.setText("选择车辆类型");
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData reports the current wheel position to the select
                                // callback above before the picker closes; cancel only dismisses,
                                // leaving the previous text in place.
                                mPvCarType.returnData();
                                mPvCarType.dismiss();
                            }
        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPvCarType.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .setOutSideCancelable(false) //点击外部dismiss default true
                .build();
        // setPicker is given the two-entry list after build, so the single wheel offers both car
        // types.
        mPvCarType.setPicker(mCarTypeLists);
    }

    /*碎片弹出框*/
    private void showPopupWindow(View parent) {
        // Each call inflates a fresh content view and adapter and rebinds the popup text views, so
        // mViewPager, mTvBuilding, mTvUnit and mTvRoom always point at the latest inflation.
        contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_guishutaohu, null);
        mViewPager = (ViewPager) contentView.findViewById(R.id.vp_viewpager);
        mTvBuilding = (TextView) contentView.findViewById(R.id.tv_buildings);
        mTvUnit = (TextView) contentView.findViewById(R.id.tv_unit);
        mTvRoom = (TextView) contentView.findViewById(R.id.tv_room);
        mTvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        // The adapter reads mFragmentLists on every call, so the page count follows the list that
        // FragmentReceiver rebuilds.
        mViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentLists.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentLists.size();
            }


        };
        mViewPager.setAdapter(mViewPagerAdapter);
        //如果PopupWindow在显示以前已经存在着，就dismiss之
        if (popupWindow != null && popupWindow.isShowing()) {
            // If the popup is already showing, it is closed and the method returns, so the freshly
            // inflated view is never shown.
            popupWindow.dismiss();
            return;
        } else {
            // A ColorDrawable background together with outside-touchable lets a touch outside the
            // popup dismiss it.
            popupWindow = new PopupWindow();
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);//wrap_content
            popupWindow.setAnimationStyle(R.style.PopupWindow1);//设置进场和退场动画
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            //设置弹出窗体的背景
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            //设置点击弹窗外隐藏自身
            popupWindow.setOutsideTouchable(true);
        }
        // With the activity as dismiss listener, every way of closing the popup runs onDismiss,
        // which detaches the fragments and restores full opacity.
        popupWindow.setOnDismissListener(this);
        // Dims the activity to half opacity while the popup is up; onDismiss sets it back to 1.
        resetBackground(0.5f);
        // Listeners are attached after each inflation because mTvCancel and mTvConfirm were just
        // rebound to new views.
        initListener();
        //设置好参数之后再show
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void initListener() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs a room: mRoomName is set only by a FragmentRoom broadcast and
                // cleared by a new building or unit choice, so choosing only a building keeps the
                // popup open with a tip.
                if (!TextUtils.isEmpty(mRoomName)) {
                    mTvAttribution.setText(mRoomName);
                    popupWindow.dismiss();
                } else {
                    showTip("请选择房屋");
                }
            }
        });
    }


    @Override
    public void onDismiss() {

        // Whichever of the three fragments exist are detached in one transaction when the popup
        // closes, while the instances are kept for the next opening.
        mManager = getSupportFragmentManager();
        mTransaction = mManager.beginTransaction();
        if (mFragmentBuilding!=null){
            mTransaction.detach(mFragmentBuilding);
        }
        if (mFragmentUnit!=null){
            mTransaction.detach(mFragmentUnit);
        }
        if (mFragmentRoom!=null){
            mTransaction.detach(mFragmentRoom);
        }

        mTransaction.commit();
        resetBackground(1f);
    }

    //设置屏幕背景透明效果
    private void resetBackground(float alpha) {
        // Changes the alpha of the activity window itself, where 0.5 halves it and 1 restores it;
        // FLAG_DIM_BEHIND is added on every call and never cleared here.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;//0.0透明，1.0原来不透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    // 弹出框中的控件从弹出框的布局中查找
    @Override
    public <T extends View> T findViewById(int id) {
        // For the four popup ids, lookups resolve inside contentView once a popup window exists;
        // before the first popup, these ids and all others fall through to the activity layout, as
        // the lookups in initView do.
        if (id == R.id.vp_viewpager) {
            if (popupWindow != null) {
                return (T) contentView.findViewById(id);
            }
        } else if (id == R.id.tv_buildings) {
            if (popupWindow != null) {
                return (T) contentView.findViewById(id);
            }
        } else if (id == R.id.tv_unit) {
            if (popupWindow != null) {
                return (T) contentView.findViewById(id);
            }
        } else if (id == R.id.tv_room) {
            if (popupWindow != null) {
                return (T) contentView.findViewById(id);
            }
        }
        return super.findViewById(id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键先收起车牌键盘，否则关闭页面
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // On back key down an open plate keyboard is hidden and the event consumed; otherwise,
            // or when no keyboard exists, the activity finishes. Back key up and all other keys go
            // to the default dispatch.
            if (keyboardUtil != null) {
                if (keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /*添加车辆handler*/
    Handler Handler_AddCarInfo = new Handler() {
        public void handleMessage(Message msg) {
            // The loading indicator is closed for every message, including any whose what value
            // the switch does not handle.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("添加车辆信息成功");
                    finish();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // Request and data failures are treated alike, except that a reply whose text
                    // contains the already-exists phrase is reported as a plate that was already
                    // entered.
                    if (!TextUtils.isEmpty(msg.obj.toString())){
                        if (msg.obj.toString().contains("已存在")) {
                            showTip("车牌号已被录入");
                        } else {
                            showTip("添加车辆信息失败");
                        }
                    }else {
                        showTip("添加车辆信息失败");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in initView; the fragment manager and
        // transaction references are simply dropped.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mManager!=null){
            mManager = null;
        }
        if (mTransaction!=null){
            mTransaction = null;
        }
    }

    /**
     * Rebuilds mFragmentLists on every broadcast so the pages stay in building, unit, room order,
     * reusing each fragment once created. It writes to the popup views, so showPopupWindow must
     * have inflated them before a broadcast arrives.
     */
    class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After the next two blocks the list always holds building at 0 and unit at 1; only
            // the unit and room actions add the room at 2, so a building broadcast drops the room
            // page.
            mFragmentLists.clear();
            if (mFragmentBuilding == null) {
                mFragmentBuilding = new FragmentBuilding();
                mFragmentLists.add(0,mFragmentBuilding);
            } else {
                mFragmentLists.add(0,mFragmentBuilding);
            }

            if (mFragmentUnit == null) {
                mFragmentUnit = new FragmentUnit();
                mFragmentLists.add(1,mFragmentUnit);
            } else {
                mFragmentLists.add(1,mFragmentUnit);
            }

            // A broadcast without an action still rebuilds the two-page list but changes no labels
            // and does not notify the adapter.
            if (action != null) {
                String unitName = "";
                String buildingName;
                String roomId;
                String roomName;
                switch (action) {
                    case "FragmentBuilding":
                        // A building choice shows the unit prompt, hides the room label and moves
                        // to page 1, the unit fragment.
                        mBuildingId = intent.getStringExtra("BuildingID");
                        buildingName = intent.getStringExtra("BuildingName");
                        // A room of the building picked before is no longer the choice.
                        mRoomId = null;
                        mRoomName = null;
                        mTvBuilding.setText("楼栋：" + buildingName);
                        mTvUnit.setVisibility(View.VISIBLE);
                        mTvUnit.setText("请选择单元");
                        mTvRoom.setVisibility(View.GONE);
                        // notifyDataSetChanged is needed because the list was rebuilt; the count
                        // drops to two here even if a room page was showing.
                        mViewPagerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(1);
                        break;
                    case "FragmentUnit":
                        // A unit choice clears any room, shows the room prompt, inserts the room
                        // page at index 2 and moves to it.
                        mUnitId = intent.getStringExtra("UnitID");
                        unitName = intent.getStringExtra("UnitName");
                        mRoomId = null;
                        mRoomName = null;
                        mTvUnit.setText("单元：" + unitName);
                        mTvRoom.setVisibility(View.VISIBLE);
                        mTvRoom.setText("请选择房屋");
                        if (mFragmentRoom == null) {
                            mFragmentRoom = new FragmentRoom();
                            mFragmentLists.add(2, mFragmentRoom);
                        } else {
                            mFragmentLists.add(2, mFragmentRoom);
                        }
                        mViewPagerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(2);
                        break;
                    case "FragmentRoom":
                        // A room choice stores the id and name used by confirm and by the popup's
                        // confirm button; the room page is re-added at 2, but the adapter is not
                        // notified and the page does not change.
                        roomId = intent.getStringExtra("RoomID");
                        roomName = intent.getStringExtra("RoomName");
                        mRoomId = roomId;
                        mRoomName = roomName;
                        mTvRoom.setText("房屋：" + roomName);
                        if (mFragmentRoom == null) {
                            mFragmentRoom = new FragmentRoom();
                            mFragmentLists.add(2, mFragmentRoom);
                        } else {
                            mFragmentLists.add(2, mFragmentRoom);
                        }
                        break;
                    default:
                        break;

                }

            }
        }
    }
}
