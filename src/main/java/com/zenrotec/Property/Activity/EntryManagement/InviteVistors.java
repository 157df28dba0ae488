/*
 * Lets a signed-in user invite a visitor: it collects the visitor's name, phone, optional plate
 * number, visit date, purpose and place, posts them through OutInServices, and on success opens
 * the visitor pass screen. initView builds the date formats, both pickers and the plate keyboard,
 * and, when online, requests the permitted communities, whose reply fills mDatas and preselects
 * the first one as the place. initEvent wires the clicks and touches. The confirm click validates
 * the form, creates a new id and posts the invite, and mHandlerAddVisiter then clears the form and
 * passes that id and the saved fields on as intent data.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.Activity.VehicleManagement.KeyboardUtil;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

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
 * Also acts as the touch listener for the form fields, so each touch decides whether the custom
 * plate keyboard is shown or hidden.
 */
public class InviteVistors extends DefaultBaseActivity implements View.OnTouchListener {

    private ImageButton mIBtnBack;//返回按钮
    private EditText mEtVisterCarNo, mEtInvisitorName, mEtInvisitorTel;//访客车牌，访客姓名，访客电话
    private TextView mTvInviteRecord, mTvChooseDate;//邀请记录，选择日期
    private Button mBtnConfirm;//确认按钮
    private TextView mTvArrivalPurpose, mTvArrivalPlace, mTvCarNo;//到访目的，到访地点
    private LinearLayout mLinear;
    private RadioGroup mRgIsDriving;//是否开车
    private RadioButton mRbNoCar;
    /**
     * Built once in initPurpose; its own confirm button calls returnData, which fires the select
     * listener that writes the chosen purpose into mTvArrivalPurpose.
     */
    private OptionsPickerView<String> mPvOptions;//到访目的选择
    /**
     * Lists the entries of mDatas; choosing one updates the shown place and both mCommunityName
     * and mCurrentCommunityId.
     */
    private OptionsPickerView<FeeQuery> mPvOptions2;//到访地点选择
    private List<String> mPurposeDatas;//目的数据集合
    private List<FeeQuery> mDatas;//地点数据集合
    /**
     * These three calendars are created on first use in showCalendar and reset to fresh values
     * each time the picker opens.
     */
    private Calendar mStartDate;//开始时间
    private Calendar mEndDate;//结束时间
    private Calendar mSelectedDate;//默认选中的时间
    /**
     * mFormat gives the full timestamp sent as the submit time; mFormat2 gives the date-only text
     * shown as the arrival date and written back by the date picker.
     */
    private SimpleDateFormat mFormat;//日期格式化
    private SimpleDateFormat mFormat2;//日期格式化
    private OutInServices mServices;
    private KeyboardUtil keyboardUtil;//键盘工具类
    /**
     * Filled by the confirm click and read again by mHandlerAddVisiter; mCurrentCommunityId and
     * mCommunityName stay null until the community list arrives or a place is picked.
     */
    private String mGuid, mArrivalTime, mInviterName, mInviteTel, mCurrentCommunityId, mCommunityName;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_invite_visitor);
        mDatas = new ArrayList<>();
        mPurposeDatas = new ArrayList<>();
        mServices = new OutInServices(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The yyyy-MM-dd pattern keeps year, month and day at offsets 0-4, 5-7 and 8-10, which
        // showCalendar relies on when it slices this format's output.
        mFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        ((TextView) findViewById(R.id.header_title)).setText("邀请访客");
        mTvInviteRecord = findViewById(R.id.header_text);
        mTvInviteRecord.setVisibility(View.VISIBLE);
        mTvInviteRecord.setText("邀请记录");
        mIBtnBack = findViewById(R.id.header_back);
        mTvChooseDate = findViewById(R.id.tv_invite_visitor_time);
        mTvCarNo = findViewById(R.id.tv_invite_visitor_car_no);
        mEtVisterCarNo = findViewById(R.id.et_invite_visitor_car_no);
        mEtInvisitorTel = findViewById(R.id.et_invite_visitor_tel);
        mEtInvisitorName = findViewById(R.id.et_invite_visitor_name);
        mBtnConfirm = findViewById(R.id.btn_invite_visitor_confirm);
        mTvArrivalPurpose = findViewById(R.id.tv_invite_visitor_purpose);
        mTvArrivalPlace = findViewById(R.id.tv_invite_visitor_place);
        mLinear = findViewById(R.id.ll_content);
        mRgIsDriving = findViewById(R.id.rg_isDriving);
        mRbNoCar = findViewById(R.id.rb_no_car);
        // Today's date is the default arrival date, so the date field is never empty on submit.
        String date = mFormat2.format(new Date(System.currentTimeMillis()));
        mTvChooseDate.setText(date);

        // Creating the plate keyboard here and hiding the system input method for that field means
        // only the custom keyboard appears for plate entry; onTouch repeats the null check as a
        // fallback.
        if (keyboardUtil == null) {
            keyboardUtil = new KeyboardUtil(this, mEtVisterCarNo);
            keyboardUtil.hideSoftInputMethod();
        }
        // The community list is requested only when the base class reports a connection; otherwise
        // mDatas stays empty and the community id sent with the invite stays null.
        if (iSInternetState) {
            showLoading();
            mServices.getPermissionCommunity(mTel, mToken, mSid, mHandlerGetCommunity);
        }

        // Both pickers are built here, so the show calls in onClick always find them set.
        initPurpose();
        initPlace();
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mTvChooseDate.setOnClickListener(this);
        mTvInviteRecord.setOnClickListener(this);
        mTvArrivalPlace.setOnClickListener(this);
        mTvArrivalPurpose.setOnClickListener(this);
        mRgIsDriving.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the no-car button hides the plate label and field; the confirm step
                // also ignores any plate text in that case.
                if (checkedId == R.id.rb_no_car) {
                    mTvCarNo.setVisibility(View.GONE);
                    mEtVisterCarNo.setVisibility(View.GONE);
                } else {
                    mTvCarNo.setVisibility(View.VISIBLE);
                    mEtVisterCarNo.setVisibility(View.VISIBLE);
                }
            }
        });
        // Every field and the content container report touches, so tapping anywhere other than the
        // plate field can close the custom keyboard.
        mEtVisterCarNo.setOnTouchListener(this);
        mEtInvisitorName.setOnTouchListener(this);
        mEtInvisitorTel.setOnTouchListener(this);
        mTvArrivalPurpose.setOnTouchListener(this);
        mTvChooseDate.setOnTouchListener(this);
        mTvArrivalPlace.setOnTouchListener(this);
        mLinear.setOnTouchListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Open pickers are dismissed before finishing so their views do not stay attached
                // after the activity closes.
                if (mPvOptions != null && mPvOptions.isShowing()) mPvOptions.dismiss();
                if (mPvOptions2 != null && mPvOptions2.isShowing()) mPvOptions2.dismiss();
                finish();
                break;
            case R.id.header_text:
                gotoActivity(InviteVistorsRecord.class.getName(), null);
                break;
            case R.id.tv_invite_visitor_purpose:
                mPvOptions.show();
                break;
            case R.id.tv_invite_visitor_place:
                mPvOptions2.show();
                break;
            case R.id.btn_invite_visitor_confirm:
                String guid;
                // sendTime is the moment of submitting, kept apart from the arrival date chosen in
                // the picker.
                String sendTime = mFormat.format(new Date());
                mArrivalTime = mTvChooseDate.getText().toString().trim();
                mInviterName = mEtInvisitorName.getText().toString().trim();
                mInviteTel = mEtInvisitorTel.getText().toString().trim();
                String carno = mEtVisterCarNo.getText().toString().trim();
                String visitPurpose = mTvArrivalPurpose.getText().toString();
                // Checks run in this order: name present, phone present, plate present and valid
                // when driving, then phone format; the first failure shows a tip and stops the
                // submit.
                if (TextUtils.isEmpty(mInviterName)) {
                    showTip("姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mInviteTel)) {
                    showTip("电话不能为空");
                    return;
                }
                // Driving is derived from the no-car button alone, so any other checked state
                // counts as driving.
                boolean isDriving = !mRbNoCar.isChecked();
                if (isDriving) {
                    if (TextUtils.isEmpty(carno)) {
                        showTip("车牌号不能为空");
                        return;
                    } else if (!Valid.isCarNumber(carno)) {
                        showTip("请输入正确的车牌号");
                        return;
                    }
                } else {
                    // A non-driving invite sends an empty plate even if text is still left in the
                    // hidden field.
                    carno = "";
                }
                if (!Valid.isTelNumber(mInviteTel)) {
                    showTip("请输入有效电话号码");
                    return;
                }
                // The UUID without hyphens gives a 32-character id, kept in mGuid because the
                // success handler passes it as ID, which the pass screen encodes in its QR code.
                guid = UUID.randomUUID() + "";
                mGuid = guid.replace("-", "");
                if (isNetworkAvailable(InviteVistors.this)) {
                    showLoading();
                    mServices.addVisisterOutIn(mTel, mToken, mGuid, sendTime, mCurrentCommunityId, mCommunityName, mSid, mSname, mTel, mInviterName,
                            mInviteTel, mArrivalTime, visitPurpose, isDriving, carno, mCurrentCommunityId, mHandlerAddVisiter);
                } else {
                    // When offline nothing is sent and the form keeps its values.
                    showTip("网络未连接", 1000);
                }
                break;
            case R.id.tv_invite_visitor_time:
                showCalendar();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPvOptions != null && mPvOptions.isShowing()) mPvOptions.dismiss();
        if (mPvOptions2 != null && mPvOptions2.isShowing()) mPvOptions2.dismiss();
    }

    /**
     * Runs on the main thread with the community list reply; closeLoading comes first because
     * initView showed the loading view before the request. Only DATA_SUCCESS changes state;
     * failures are logged and nothing else happens.
     */
    Handler mHandlerGetCommunity = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {

                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The contents are replaced in place, so the mDatas reference handed to
                        // the place picker in initPlace is still the same list object.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        // An empty list leaves the place text and both community fields unchanged.
                        if (!mDatas.isEmpty()) {
                            mCommunityName = mDatas.get(0).Name;
                            mCurrentCommunityId = mDatas.get(0).Id;
                            mTvArrivalPlace.setText(mCommunityName);
                        }
                    }

                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("laquxiaoqushuju", "服务器拒绝您的请求");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("menjinrizhi", "网络异常");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 添加邀请访客
     */
    Handler mHandlerAddVisiter = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Handles the reply to the invite post; closeLoading matches the showLoading called
            // before addVisisterOutIn.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功", 1000);
                    mEtInvisitorName.setText("");
                    mEtInvisitorTel.setText("");
                    // The plate field is cleared only when driving, since it is hidden otherwise.
                    if (!mRbNoCar.isChecked()) mEtVisterCarNo.setText("");
                    // Inviter name and phone come from the stored login info, while the visitor
                    // fields use the values saved at click time, so edits made after submitting do
                    // not change the pass.
                    Login_Info loginInfo = UserInformation.getUserInfo();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("ID", mGuid);
                    // Status "0" makes the pass screen use its first card background.
                    data.put("Status", "0");
                    data.put("Time", mArrivalTime);
                    data.put("InviterName", loginInfo.Name);
                    data.put("InviterTel", loginInfo.Tel);
                    data.put("VisiterName", mInviterName);
                    data.put("VisiterTel", mInviteTel);
                    data.put("VisiterPlace", mCommunityName);
                    gotoActivity(InviteVistorsGenerateQRCode.class.getName(), data);
                    break;
                case BaseServices.DATA_FAILURE:
                    // Shows the server's message from msg.obj as is; String.valueOf turns a
                    // missing message into the text "null".
                    showTip(String.valueOf(msg.obj), 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("网络异常", 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 日历控件弹框
     */
    private void showCalendar() {
        // The listener is set again on every open; it writes the chosen date in mFormat2 form, the
        // same text the confirm click reads as the arrival time.
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mTvChooseDate.setText(mFormat2.format(date));
            }
        });
        if (mSelectedDate == null) mSelectedDate = Calendar.getInstance();
        if (mStartDate == null) mStartDate = Calendar.getInstance();
        if (mEndDate == null) mEndDate = Calendar.getInstance();

        // substring(5, 7) yields the month as 1-12, hence the minus one for Calendar's zero-based
        // month; for example, month text "03" becomes index 2.
        String firstTime = mFormat2.format(new Date());
        int firstYear = Integer.parseInt(firstTime.substring(0, 4));
        int firstMonth = Integer.parseInt(firstTime.substring(5, 7));
        int firstDay = Integer.parseInt(firstTime.substring(8, 10));
        mStartDate.set(firstYear, firstMonth - 1, firstDay);
        // The selectable range runs from today to 31 December of next year; month index 11 is
        // December.
        int endYear = firstYear + 1;
        mEndDate.set(endYear, 11, 31);

        // The picker always opens on today rather than on the date picked last.
        mSelectedDate.set(firstYear, firstMonth - 1, firstDay);
        // The flags follow year, month, day, hour, minute, second, so only the date parts are
        // shown.
        boolean[] type = new boolean[]{true, true, true, false, false, false};
        PickViewUtils.showTimePickView(InviteVistors.this, "选择来访时间", type, mSelectedDate, mStartDate, mEndDate);
    }

    /**
     * 初始化到访目的
     */
    private void initPurpose() {
        // A fixed purpose list; the first entry is preselected, so the purpose is never empty on
        // submit.
        if (mPurposeDatas == null) mPurposeDatas = new ArrayList<>();
        mPurposeDatas.clear();
        mPurposeDatas.add("事项洽谈");
        mPurposeDatas.add("面试来访");
        mPurposeDatas.add("送货上门");
        mPurposeDatas.add("其他");
        mTvArrivalPurpose.setText(mPurposeDatas.get(0));
        //条件选择器初始化，自定义布局
        mPvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvArrivalPurpose.setText(mPurposeDatas.get(options1));
            }
        })
                .setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                        final TextView tvSubmit = v.findViewById(R.id.tv_confirm);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mPvOptions.returnData();
                                mPvOptions.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
     * 初始化到访地点
     */
    private void initPlace() {
        mPvOptions2 = new OptionsPickerBuilder(InviteVistors.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 < 0 || options1 >= mDatas.size()) return;
                mTvArrivalPlace.setText(mDatas.get(options1).Name);
                mCommunityName = mDatas.get(options1).Name;
                mCurrentCommunityId = mDatas.get(options1).Id;

            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                final TextView tvSubmit = v.findViewById(R.id.tv_confirm);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPvOptions2.returnData();
                        mPvOptions2.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPvOptions2.dismiss();
                    }
                });
            }
        })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        mPvOptions2.setPicker(mDatas);
    }

    /**
     * 触摸监听
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the plate field shows the custom keyboard, and a touch on any other wired
        // view hides it if it is showing. Returning false leaves the event unconsumed, so the
        // click listeners on the same views still fire.
        switch (v.getId()) {
            case R.id.et_invite_visitor_car_no:
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(this, mEtVisterCarNo);
                    keyboardUtil.hideSoftInputMethod();
                }
                keyboardUtil.showKeyboard();
                break;
            case R.id.et_invite_visitor_name:
            case R.id.et_invite_visitor_tel:
            case R.id.tv_invite_visitor_purpose:
            case R.id.tv_invite_visitor_time:
            case R.id.tv_invite_visitor_place:
            case R.id.ll_content:
                if (null != keyboardUtil && keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                }
                break;
        }

        return false;
    }
}
