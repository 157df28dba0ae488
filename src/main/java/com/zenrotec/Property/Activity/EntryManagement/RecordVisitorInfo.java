/*
 * Collects a visitor's details, validates them and submits them through OutInServices, in one of
 * two modes chosen by the "Status" intent extra. Status "0" is a visit to a room: the room,
 * community, identity type and resident list come from the intent, and the address is fixed.
 * Status "1" or "2" is a visit to the property office: the address is picked from the communities
 * returned by getPermissionCommunity, and the first one is used until another is picked. initView
 * reads the extras and builds the purpose picker, and initEvent wires the listeners. The community
 * picker is built only once the asynchronous community reply arrives.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.Activity.VehicleManagement.KeyboardUtil;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.PersonInfosOfRoom;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordVisitorInfo extends DefaultBaseActivity implements View.OnTouchListener{
    private ImageButton mIBtnBack;

    /**
     * Mode flag read from the intent. It is compared as "0", "1" or "2" in initView, onClick and
     * the submit handler, and any other value skips both mode branches.
     */
    private String mStatus;

    private String mRoomId;
    private String mRoomName;

    /**
     * The inviter fields come from the intent in every mode and are sent unchanged with each
     * submission.
     */
    private String mInviterId;
    private String mInviterName;
    private String mInviterTel;

    private TextView mTvArrivalPlace, mTvArrivalTime;
    private EditText mEtVisitor, mEtVisitorTel;
    private EditText mEtCarNo;
    private LinearLayout mRbYes, mRbNo;
    private ImageView mIvYes, mIvNo;
    private TextView mTvYes, mTvNo;
    private RelativeLayout mReIsDriving;
    private EditText mEtMemo, mEtPurpose;

    private TextView mTvArrivalPurpose;
    private RelativeLayout mReOtherPurpose;
    private Button mBtnCommit;

    /**
     * Set only by resetColor. When false, the plate field is neither validated nor read, and an
     * empty plate is submitted.
     */
    private boolean isDriving = false;

    private String mIdentityType;
    private List<PersonInfosOfRoom> mDatas;     //从PersonInfosOfRoom那传过来的数据

    private OutInServices mServices;
    /**
     * Fixed from the intent in mode "0". In modes "1"/"2" they hold the community currently
     * chosen, first from the list reply and then from mPvOptions2.
     */
    private String mCommunityId, mCommunityName;

    private RelativeLayout mReArrivalAddress, mReVisitorPurpose;
    private List<String> mPurposeDatas;    //到访目的弹出的选择项
    private List<FeeQuery> mCommunityDatas;    //到达地址弹出的选择项

    /**
     * Created lazily on the first touch of the plate field, so every hide call checks it for null
     * first.
     */
    private KeyboardUtil keyboardUtil;
    private OptionsPickerView<String> mPvOptions;
    /**
     * Stays null until a non-empty community list arrives. onClick uses that null to ignore taps
     * on the address row.
     */
    private OptionsPickerView<FeeQuery> mPvOptions2;

    private RelativeLayout mRe1, mRe2;

    @Override
    public void initView() {

        setContentView(R.layout.module_activity_out_in_management_input_visitor_info);

        mStatus = getIntent().getStringExtra("Status");

        mInviterTel = getIntent().getStringExtra("InviterTel");
        mInviterId = getIntent().getStringExtra("InviterID");
        mInviterName = getIntent().getStringExtra("InviterName");

        mCommunityDatas = new ArrayList<>();

        mServices = new OutInServices(this);

        // Formats the arrival time shown to the user with the device's current clock, e.g.
        // "2024-03-05 14:07:09" style, 24-hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        TextView tittle = (TextView) findViewById(R.id.header_title);
        tittle.setText("录入访客信息");

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);

        TextView tvInviter = (TextView) findViewById(R.id.tv_inviter);
        TextView tvInviterTel = (TextView) findViewById(R.id.tv_inviter_tel);
        mTvArrivalPlace = (TextView) findViewById(R.id.tv_room);
        mTvArrivalTime = (TextView) findViewById(R.id.tv_visitor_time);
        mEtVisitor = (EditText) findViewById(R.id.et_visitor_name);
        mEtVisitorTel = (EditText) findViewById(R.id.et_visitor_tel);
        mEtCarNo = (EditText) findViewById(R.id.et_car_no);
        mRbYes = (LinearLayout) findViewById(R.id.rb_yes);
        mRbNo = (LinearLayout) findViewById(R.id.rb_no);
        mIvYes = (ImageView) findViewById(R.id.iv_yes);
        mIvNo = (ImageView) findViewById(R.id.iv_no);
        mTvYes = (TextView) findViewById(R.id.tv_yes);
        mTvNo = (TextView) findViewById(R.id.tv_no);
        mReIsDriving = (RelativeLayout) findViewById(R.id.rl_car_no);

        mEtMemo = (EditText) findViewById(R.id.et_memo);
        mTvArrivalPurpose = (TextView) findViewById(R.id.tv_visitor_purpose);
        mEtPurpose = (EditText) findViewById(R.id.et_visitor_purpose_other);
        mReOtherPurpose = (RelativeLayout) findViewById(R.id.rl_visitor_purpose_other);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);

        mReArrivalAddress = (RelativeLayout) findViewById(R.id.rl_arrival_address);
        mReVisitorPurpose = (RelativeLayout) findViewById(R.id.rl_visitor_purpose);

        mRe1 = (RelativeLayout) findViewById(R.id.rl1);
        mRe2 = (RelativeLayout) findViewById(R.id.rl2);

        ImageView ivArrows = (ImageView) findViewById(R.id.iv_arrows);

        tvInviter.setText(mInviterName);
        tvInviterTel.setText(mInviterTel);
        mTvArrivalTime.setText(format.format(new Date()));

        // Mode "0" shows community name and room name joined with no separator, and hides the
        // arrow because the address cannot be changed.
        if (mStatus.equals("0")) {      //到访房间，地址固定

            mRoomId = getIntent().getStringExtra("RoomID");
            mRoomName = getIntent().getStringExtra("RoomName");

            mCommunityId = getIntent().getStringExtra("CommunityID");
            mCommunityName = getIntent().getStringExtra("CommunityName");

            mIdentityType = getIntent().getStringExtra("IdentityType");
            mDatas = (List<PersonInfosOfRoom>) getIntent().getSerializableExtra("PersonInfos");

            ivArrows.setVisibility(View.GONE);
            // The default purpose matches entry 0 of the list built by initCustomOptionPicker1 for
            // this mode, so the text agrees with the picker's initial position.
            mTvArrivalPurpose.setText("朋友来访");
            mTvArrivalPlace.setText(mCommunityName + mRoomName);
        } else if (mStatus.equals("1") || mStatus.equals("2")) {     //到访物业，地址从有权限的小区中选择

            ivArrows.setVisibility(View.VISIBLE);
            mTvArrivalPurpose.setText("事项洽谈");

            // The loading indicator stays up until Handler_GetCommunity runs, and that handler
            // closes it on every reply type.
            showLoading();
            mServices.getPermissionCommunity(mTel, mToken, mSid, Handler_GetCommunity);
        }

        // Room visits get the room purpose list. Office visits get the office list, which has no
        // room-specific entries.
        if (mStatus.equals("0")) {
            initCustomOptionPicker1(true);
        } else if (mStatus.equals("1") || mStatus.equals("2")) {
            initCustomOptionPicker1(false);
        }

    }

    @Override
    public void initEvent() {
        mRbYes.setOnClickListener(this);
        mRbNo.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mReVisitorPurpose.setOnClickListener(this);
        mReArrivalAddress.setOnClickListener(this);

        mRe1.setOnTouchListener(this);
        mRe2.setOnTouchListener(this);
        mReArrivalAddress.setOnTouchListener(this);
        mEtVisitor.setOnTouchListener(this);
        mEtVisitorTel.setOnTouchListener(this);
        mEtCarNo.setOnTouchListener(this);
        mTvArrivalPurpose.setOnTouchListener(this);
        mTvArrivalTime.setOnTouchListener(this);
        mEtMemo.setOnTouchListener(this);
        mBtnCommit.setOnTouchListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Mode "0" rebuilds the extras RoomPersonInfos needs, including the resident list
                // it passed in, so that screen can redraw without reloading. Modes "1" and "2"
                // return to whichever contacts screen started this one.
                switch (mStatus) {
                    case "0":
                        Intent intent1 = new Intent(this, RoomPersonInfos.class);
                        intent1.putExtra("RoomNo", mRoomName);
                        intent1.putExtra("RoomID", mRoomId);
                        intent1.putExtra("CommunityID", mCommunityId);
                        intent1.putExtra("CommunityName", mCommunityName);
                        intent1.putExtra("PersonInfos", (Serializable) mDatas);
                        intent1.putExtra("Status", "0");
                        startActivity(intent1);
                        finish();
                        break;
                    case "1":
                        gotoActivityAndFinish(PropertyContacts.class.getName(), null);
                        break;
                    case "2":
                        gotoActivityAndFinish(PropertyContactsSearch.class.getName(), null);
                        break;
                }
                break;
            case R.id.rb_yes:
            case R.id.rb_no:
                // Both radio rows share one handler, and the id decides which option becomes
                // selected.
                resetColor(v.getId() == R.id.rb_yes);
                break;
            case R.id.rl_visitor_purpose:
                mPvOptions.show();
                break;
            case R.id.rl_arrival_address:
                // The address can only change in modes "1"/"2", and only after the community list
                // has loaded with at least one entry.
                if (mStatus.equals("0") || mPvOptions2 == null) return;
                mPvOptions2.show();
                break;
            case R.id.btn_commit:
                String visitor = mEtVisitor.getText().toString().trim();
                String visitorTel = mEtVisitorTel.getText().toString().trim();
                // Stays empty unless the driving option is selected, so a plate typed and then
                // hidden by choosing "no" is not submitted.
                String carNo = "";
                String arrivalPurpose = mTvArrivalPurpose.getText().toString();
                String memo = mEtMemo.getText().toString().trim();
                String arrivalPurpose2 = mEtPurpose.getText().toString().trim();
                // The checks run in a fixed order and stop at the first failure, so the user sees
                // one tip at a time: name, phone, phone format, then plate when driving, then the
                // free-text purpose.
                if (TextUtils.isEmpty(visitor)) {
                    showTip("来访者姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(visitorTel)) {
                    showTip("来访者电话不能为空");
                    return;
                }
                if (Valid.isTelNumber(visitorTel) == false) {
                    showTip("请填写有效电话号码");
                    return;
                }
                if (isDriving) {
                    carNo = mEtCarNo.getText().toString().trim();
                    if (TextUtils.isEmpty(carNo)) {
                        showTip("车牌号不能为空");
                        return;
                    }
                    if (Valid.isCarNumber(carNo) == false) {
                        showTip("请填写有效车牌号");
                        return;
                    }
                }

                // The extra purpose row is visible only after the "其他" entry is picked, and its
                // text is appended to the picked label. For example "其他" with detail "repair"
                // becomes "其他: repair".
                if (mReOtherPurpose.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(arrivalPurpose2)) {
                        showTip("来访目的不能为空");
                        return;
                    } else arrivalPurpose += ": " + arrivalPurpose2;
                }
                showLoading("提交中");
                // Both calls share Handler_AddPersonInfos. Mode "0" sends the room id, room name
                // and the identity type from the intent. Modes "1"/"2" put the chosen community in
                // the room slots and send identity type "3".
                if (mStatus.equals("0")) {
                    mServices.commitPersonInfo(
                            mTel, mToken, mRoomId, mRoomName, mInviterId, mInviterName, mInviterTel,
                            mIdentityType, visitor, visitorTel, arrivalPurpose, isDriving, carNo,
                            mSid, mSname, memo, mCommunityId, Handler_AddPersonInfos);
                } else if (mStatus.equals("1") || mStatus.equals("2")) {
                    mServices.commitPersonInfo(
                            mTel, mToken, mCommunityId, mCommunityName, mInviterId, mInviterName, mInviterTel,
                            "3", visitor, visitorTel, arrivalPurpose, isDriving, carNo,
                            mSid, mSname, memo, mCommunityId, Handler_AddPersonInfos);
                }
                break;
        }
    }

    /**
     * Runs on the main thread's looper because the activity creates it there, so it can touch
     * views directly. Every reply type closes the loading indicator started by the submit step.
     */
    Handler Handler_AddPersonInfos = new Handler() {
        @Override
        public void handleMessage(Message message) { // handle message
            closeLoading();
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("添加成功");
                    // The broadcast action differs by mode, so each listening screen refreshes
                    // only for its own kind of visitor. The activity finishes only on success, and
                    // after a failure the form stays filled for a retry.
                    if (mStatus.equals("1") || mStatus.equals("2")) {
                        sendBroadcast(new Intent("com.zenrotec.visitor2"));
                    } else sendBroadcast(new Intent("com.zenrotec.visitor1"));
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("添加失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("添加失败");
                    break;
            }
            super.handleMessage(message);
        }
    };

    /*
       该方法实现点击不同的端口对应不同的view的变色及字体颜色改变
     */
    private void resetColor(boolean flag) {

        // Both labels are reset to gray first, so only the chosen one ends up green whatever the
        // previous state was.
        mTvYes.setTextColor(getResources().getColor(R.color.gray_5));
        mTvNo.setTextColor(getResources().getColor(R.color.gray_5));

        // Choosing "yes" reveals the plate row. Choosing "no" hides it and clears isDriving, so
        // submission ignores the plate.
        if (flag) {
            isDriving = true;
            mReIsDriving.setVisibility(View.VISIBLE);
            mTvYes.setTextColor(getResources().getColor(R.color.green_1));
            mIvYes.setImageResource(R.drawable.radiobutton_background_checked);
            mIvNo.setImageResource(R.drawable.radiobutton_background_unchecked);
        } else {
            isDriving = false;
            mReIsDriving.setVisibility(View.GONE);
            mTvNo.setTextColor(getResources().getColor(R.color.green_1));
            mIvYes.setImageResource(R.drawable.radiobutton_background_unchecked);
            mIvNo.setImageResource(R.drawable.radiobutton_background_checked);
        }

        /*
        准备关闭键盘
         */
        if (keyboardUtil != null && keyboardUtil.isShow()) {
            keyboardUtil.hideKeyboard();
        }
    }

    /**
     * Builds the purpose picker for the current mode. isVisit true gives the room-visit list and
     * false gives the office list, and both lists end with "其他".
     */
    private void initCustomOptionPicker1(boolean isVisit) {  //条件选择器初始化，自定义布局

        // The list is cleared before filling, so a repeated call replaces the entries instead of
        // adding duplicates.
        if (mPurposeDatas == null) mPurposeDatas = new ArrayList<>();
        mPurposeDatas.clear();

        if (isVisit) {
            mPurposeDatas.add("朋友来访");
            mPurposeDatas.add("中介看房");
            mPurposeDatas.add("搬家放行");
            mPurposeDatas.add("送货上门");
            mPurposeDatas.add("其他");
        } else {
            mPurposeDatas.add("事项洽谈");
            mPurposeDatas.add("面试来访");
            mPurposeDatas.add("送货上门");
            mPurposeDatas.add("其他");
        }

        mPvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvArrivalPurpose.setText(mPurposeDatas.get(options1));
                // Only the "其他" entry opens the free-text purpose row. Any other pick hides it,
                // and the submit step then skips the extra text.
                if (mPurposeDatas.get(options1).equals("其他")) {
                    mReOtherPurpose.setVisibility(View.VISIBLE);
                } else mReOtherPurpose.setVisibility(View.GONE);
            }
        })
                .setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData triggers onOptionsSelect above with the current wheel
                                // position. Cancel only dismisses, so the shown purpose stays as
                                // it was.
                                mPvOptions.returnData();
                                mPvOptions.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPvOptions.dismiss();
                            }
                        });

                    }
                })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        mPvOptions.setPicker(mPurposeDatas);
    }

    /**
     * Builds the community picker from mCommunityDatas. It is called only after
     * Handler_GetCommunity has filled that list with at least one entry.
     */
    private void initCustomOptionPicker2() { //条件选择器初始化，自定义布局

        mPvOptions2 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                mCommunityName = mCommunityDatas.get(options1).Name;
                mCommunityId = mCommunityDatas.get(options1).Id;
                mTvArrivalPlace.setText(mCommunityDatas.get(options1).Name);

            }
        })
                .setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // As with the purpose picker, only confirm applies the choice, and
                                // cancel keeps the previous community.
                                mPvOptions2.returnData();
                                mPvOptions2.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPvOptions2.dismiss();
                            }
                        });

                    }
                })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        mPvOptions2.setPicker(mCommunityDatas);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching any other field or row hides the custom plate keyboard so it does not stay over
        // the input the user moved to.
        switch (v.getId()) {
            case R.id.et_visitor_name:
            case R.id.et_visitor_tel:
            case R.id.tv_visitor_purpose:
            case R.id.tv_visitor_time:
            case R.id.et_memo:
            case R.id.btn_commit:
            case R.id.rl1:
            case R.id.rl2:
            case R.id.rl_arrival_address:
                if (keyboardUtil != null && keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                }
                break;
            case R.id.et_car_no:
                // On first use the keyboard helper is bound to the plate field, and the system
                // input method is suppressed for it, so only the custom keyboard appears. Later
                // touches just show it again.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(this, mEtCarNo);
                    keyboardUtil.hideSoftInputMethod();
                }
                keyboardUtil.showKeyboard();
                break;
        }

        // Returning false leaves the touch unconsumed, so clicks, focus and text editing still
        // reach the views and the onClick listeners.
        return false;
    }

    Handler Handler_GetCommunity = new Handler() {
        @Override
        public void handleMessage(Message message) { // handle message
            closeLoading();
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null or empty reply leaves the address unset. Otherwise the first community
                    // becomes the default address until the user picks another.
                    if (message.obj != null && !((List<FeeQuery>) message.obj).isEmpty()) {
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((Collection<? extends FeeQuery>) message.obj);
                        mCommunityName = mCommunityDatas.get(0).Name;
                        mCommunityId = mCommunityDatas.get(0).Id;
                        mTvArrivalPlace.setText(mCommunityDatas.get(0).Name);
                        initCustomOptionPicker2();
                    }
                    break;
                // A failed community lookup leaves mPvOptions2 null and the address empty, so the
                // address row stays inert.
                case BaseServices.DATA_FAILURE:
                    showTip("添加失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("添加失败");
                    break;
            }
            super.handleMessage(message);
        }
    };

}
