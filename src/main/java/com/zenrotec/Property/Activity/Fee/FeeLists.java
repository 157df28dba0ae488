/*
 * Shows a house's fees as an expandable list of fee groups with their items, filtered by year and
 * by paid or unpaid status, and lets the user tick unpaid groups and pay for them by scanning a
 * code. initView reads the intent extras and calls isOpenPayable, whose handler records in isOpen
 * whether the community can take online payment and only then calls obtainData. HandlerGetFeeInfo
 * fills mFeeDatas, refreshes SimpleAdapter and calls handleReceiveData to total the amount and
 * rebuild the year filter. The submit button opens a payment sheet that starts CaptureActivity;
 * onActivityResult collects the ticked fee item IDs and sends the payment. Its handler then
 * reloads the list with the current filters.
 */
package com.zenrotec.Property.Activity.Fee;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.IpAddressInfo;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.AppFee;
import com.zenrotec.business.Entities.lstAPPFees;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 费用信息页面（未交、已交）
 */
public class FeeLists extends DefaultBaseActivity {
    /**
     * mEt1 and mEt2 are rebound in setOnPopupViewClick to the two text fields of the payment
     * sheet, and onActivityResult sends their text with the payment.
     */
    EditText mEt1;
    EditText mEt2;
    /**
     * mRe is the bottom submit bar, shown only while the unpaid status is selected. mRe1 and mRe2
     * are the anchors under which the year and status dropdowns open.
     */
    private RelativeLayout mRe;
    private RelativeLayout mRe1;
    private RelativeLayout mRe2;
    private ExpandableListView mLvFeeLists;       //展示费用信息
    private SimpleAdapter mAdapter;               //展示费用信息list的适配器
    private PopupWindow mPopupWindow;             //点击弹出框
    private ImageButton mIBtnBack;                //返回按钮
    private TextView mTvFeeYear;                  //展示年份的TextView
    private TextView mTvFeeStatus;                //展示状态的TextView
    private TextView mTvSubmit;                   //展示提交按钮的TextView
    private TextView mTvEmptyData;                //展示无信息的TextView
    private String mCurYear = "全部年份";         //当前的查询年限
    private String mCurStatus = "未交";           //当前的查询状态

    private String mHouseName;                    //房屋名称

    private String mHouseId;                      //房屋ID

    private String mCid;                          //小区ID

    /**
     * Stays -1 until the payment check answers. It becomes 0 when the service returned an object
     * and 1 when it returned null. The submit label is only rewritten for 0 or 1.
     */
    private int isOpen = -1;                      //是否可以在线上付费

    private List<String> mYears;                  //年份数据保存list
    private List<String> mStatus;                 //状态数据保存list
    private List<AppFee> mFeeDatas;               //显示的费用信息
    private Fee_Services mServices;               //获取费用信息的服务接口
    /**
     * Starts from the "FeeCount" extra. After each load, handleReceiveData sets it to the sum of
     * SumUnPaid over every fetched group, and ticking or unticking a group adds or subtracts that
     * group's amount.
     */
    private double mFeeCountDouble;               //费用信息，未点击查询时为0，点击查询后为总费用信息
    private DecimalFormat mDecimalFormat;              //对金额进行转换为保留两位小数的格式进行转换
    /**
     * Inflated once and reused each time the payment sheet opens, so it keeps whatever was typed
     * into its fields earlier.
     */
    View mView;
    private ImageView mIvGroupArrows;             //组中的显示箭头的布局
    /**
     * Holds the dropdown layout inflated most recently; a new one is inflated on every open.
     */
    View mContentView;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_fee_query_result);
        mCid = getIntent().getStringExtra("CID");
        mHouseId = getIntent().getStringExtra("HouseID");
        mHouseName = getIntent().getStringExtra("HouseName");
        mFeeCountDouble = getIntent().getDoubleExtra("FeeCount", 0);
        mYears = new ArrayList<String>();
        mStatus = new ArrayList<String>();
        mFeeDatas = new ArrayList<AppFee>();
        mServices = new Fee_Services(this);
        // "#0.00" keeps at least one integer digit and two decimals, so 5 renders as "5.00". It
        // uses the default locale's symbols, unlike plus and minus.
        mDecimalFormat = new DecimalFormat("#0.00");
        mRe = (RelativeLayout) findViewById(R.id.rl);
        mRe1 = (RelativeLayout) findViewById(R.id.rl1);
        mRe2 = (RelativeLayout) findViewById(R.id.rl2);
        TextView mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvFeeYear = (TextView) findViewById(R.id.tv_fee_year);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit_fee);
        mTvEmptyData = (TextView) findViewById(R.id.tv_no_data);
        mTvFeeStatus = (TextView) findViewById(R.id.tv_fee_status);
        mLvFeeLists = (ExpandableListView) findViewById(R.id.elv_expandlistview);
        mTvTitle.setText("费用详情");
        // The adapter is attached before any request is made, so the list can be refreshed as soon
        // as data arrives.
        initAdapter();
        isOpenPayable();
    }

    /**
     * 初始化查询条件，并判断小区是否开通线上付费功能
     */
    private void isOpenPayable() {
        // Resets the filter choices. The year list holds only "全部年份" until the first load adds the
        // years found in the data.
        mYears.clear();
        mYears.add("全部年份");
        mStatus.clear();
        mStatus.add("未交");
        mStatus.add("已交");
        showLoading();
        // Only the payment check is requested here. The fee request is made from
        // isOpeningHFPayHandler after it answers, so isOpen is already set when handleReceiveData
        // writes the submit label.
        mServices.isOpeningUnionPay(mTel, mToken, mPid, mCid, isOpeningHFPayHandler);
    }

    /**
     * 点击查询后更新数据
     */
    private void obtainData() {
        // Maps the filters to request values: "全部年份" becomes "0", any other year is sent as
        // chosen, "未交" becomes status "0" and any other status "1".
        mServices.getFeeByRoomID(mTel, mToken, mHouseId, mCurYear.equals("全部年份") ? "0" : mCurYear, !mCurStatus.equals("未交") ? "1" : "0", HandlerGetFeeInfo);
    }

    /**
     * 设置适配器
     */
    private void initAdapter() {
        // onGroupClick returns false, so the list still expands or collapses the group itself. The
        // arrow is set to the state after that toggle: a group that was expanded gets the down
        // arrow, and a collapsed one gets the up arrow.
        mAdapter = new SimpleAdapter();
        mLvFeeLists.setAdapter(mAdapter);
        mLvFeeLists.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                mIvGroupArrows = (ImageView) v.findViewById(R.id.iv_arrows);
                if (mLvFeeLists.isGroupExpanded(groupPosition)) {
                    mIvGroupArrows.setImageResource(R.mipmap.down_arrows);
                } else {
                    mIvGroupArrows.setImageResource(R.mipmap.up_arrows);
                }
                return false;
            }
        });
    }

    /**
     * 处理服务器返回的费用信息
     */
    private void handleReceiveData() {
        // plus rounds after each addition, so 0.1 + 0.2 adds up to 0.3 instead of
        // 0.30000000000000004.
        double feeSum = 0;
        for (AppFee fee : mFeeDatas) {
            feeSum = plus(feeSum, fee.SumUnPaid);
        }
        mFeeCountDouble = feeSum;
        // When isOpen is still -1, the label is left unchanged.
        if (isOpen == 0) {
            mTvSubmit.setText("扫码收款 (￥" + mDecimalFormat.format(mFeeCountDouble) + ")");
        } else if (isOpen == 1) {
            mTvSubmit.setText("暂未开通线上付功能(￥" + mDecimalFormat.format(mFeeCountDouble) + ")");
        }
        // The year choices are rebuilt only when all years are queried, so after one year is
        // picked the full list stays available for switching back. Each year is the first four
        // characters of FeeDate, kept in order of first appearance with duplicates skipped; a
        // FeeDate shorter than four characters would throw.
        if (mCurYear.equals("全部年份")) {
            mYears.clear();
            mYears.add("全部年份");
            for (AppFee fee : mFeeDatas) {
                String year = fee.FeeDate.substring(0, 4);
                if (!mYears.contains(year)) {
                    mYears.add(year);
                }
            }
        }
    }

    @Override
    public void initEvent() {
        // All four views route their taps to onClick below.
        mTvSubmit.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvFeeYear.setOnClickListener(this);
        mTvFeeStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            case R.id.tv_fee_year:               //查询的年份
                openPopupWindow(1);
                break;
            case R.id.tv_fee_status:             //查询的费用状态
                openPopupWindow(2);
                break;

            case R.id.tv_submit_fee:             //提交的费用信息
                // An exact comparison with zero, so the payment sheet opens for any nonzero total.
                if (mFeeCountDouble == 0) {
                    showTip("请选择需要交纳的费用");
                    return;
                }
                openPopupWindow(v);
                break;
        }
    }

    /**
     * 点击年份和状态后弹出的PopupWindow
     *
     * @param type 1为年份，其他为状态
     */
    private void openPopupWindow(final int type) {
        // One PopupWindow is shared by both dropdowns and by the payment sheet. A tap while any of
        // them is showing closes it instead of opening a new one.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {

            // The filter's arrow points up while its dropdown is open, and the dismiss listener
            // below turns it back down.
            Drawable drawable = getResources().getDrawable(R.mipmap.triangle_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (type == 1) {
                mTvFeeYear.setCompoundDrawables(null, null, drawable, null);
                mContentView = LayoutInflater.from(this).inflate(R.layout.list_item_fee_year, null);
            } else {
                mTvFeeStatus.setCompoundDrawables(null, null, drawable, null);
                mContentView = LayoutInflater.from(this).inflate(R.layout.list_item_fee_status, null);
            }

            mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setContentView(mContentView);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
            // The empty background is set together with outside touch so that a tap outside the
            // dropdown closes it.
            ColorDrawable dw = new ColorDrawable();
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Drawable drawable = getResources().getDrawable(R.mipmap.triangle_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    if (type == 1) {
                        mTvFeeYear.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        mTvFeeStatus.setCompoundDrawables(null, null, drawable, null);
                    }
                }
            });
            initPopView(mContentView, type);
            // Centers a dropdown 120dp wide under its anchor. For example, with a 600px anchor at
            // density 3, 120dp is 360px, so the offset is (600 - 360) / 2 = 120px.
            int offsetLength = mRe1.getWidth() - Utility.dip2px(FeeLists.this, 120);
            if (type == 1) {
                mPopupWindow.showAsDropDown(mRe1, offsetLength / 2, 0);
            } else {
                mPopupWindow.showAsDropDown(mRe2, offsetLength / 2, 0);
            }
        }
    }

    /**
     * 弹出框view的初始化
     *
     * @param source     弹出的view
     * @param resourceId 用于标记哪个view（展示状态或展示年份）
     */
    private void initPopView(View source, final int resourceId) {
        ListView lvData = (ListView) source.findViewById(R.id.lv_listview);
        // The adapter reads mYears or mStatus directly, so a clicked position indexes the same
        // list in handleFeeYearAndStatus.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(FeeLists.this, android.R.layout.simple_list_item_1, resourceId == 1 ? mYears : mStatus);
        lvData.setAdapter(adapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown is dismissed first, so its arrow resets before the reload starts.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                //点击查询后，更新数据
                handleFeeYearAndStatus(position, resourceId);
            }

        });
    }

    /**
     * 点击查询项之后的实现
     *
     * @param index 点击的位置
     * @param state 用来标志是查询年份还是查询状态
     */
    private void handleFeeYearAndStatus(int index, int state) {
        //当点击了年份后
        if (state == 1) {
            // A reload happens only when the choice changes; picking the current item again does
            // nothing. A specific year is shown with the "年" suffix.
            String before = mCurYear;
            String current = mYears.get(index);
            if (!before.equals(current)) {
                mCurYear = current;
                mTvFeeYear.setText(current.equals("全部年份") ? "全部年份" : mCurYear + "年");
                showLoading();
                obtainData();
            }
        } else {
            String before = mCurStatus;
            String current = mStatus.get(index);
            if (!before.equals(current)) {
                mCurStatus = current;
                mTvFeeStatus.setText(current);
                showLoading();
                obtainData();
            }
        }
    }


    /**
     * Closes the loading indicator for every reply. On success with a list, the reply replaces
     * mFeeDatas, and the submit bar is shown only for the unpaid status. A null list shows the
     * empty text instead. handleReceiveData runs in both success cases, while failures are only
     * logged.
     */
    Handler HandlerGetFeeInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:       //将获取的数据放入数据源,并显示在应用内
                    if (msg.obj != null) {
                        mTvEmptyData.setVisibility(View.GONE);
                        mLvFeeLists.setVisibility(View.VISIBLE);
                        mFeeDatas.clear();
                        // The cast is unchecked, so the service must deliver a List of AppFee
                        // here.
                        mFeeDatas.addAll((List<AppFee>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        if (mCurStatus.equals("未交")) {
                            mRe.setVisibility(View.VISIBLE);
                        } else {
                            mRe.setVisibility(View.GONE);
                        }
                    } else {//如果未收到数据，显示"暂无数据"
                        mRe.setVisibility(View.GONE);
                        mLvFeeLists.setVisibility(View.GONE);
                        mTvEmptyData.setVisibility(View.VISIBLE);
                    }
                    handleReceiveData();
                    break;
                case BaseServices.DATA_FAILURE://获取失败
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.e("bnmbnm", "2001--1001");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //判断是否开通线上付费功能
    Handler isOpeningHFPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    //判断是否已经开通第三方支付
                    if (msg.obj == null) {
                        isOpen = 1;
                        mTvSubmit.setEnabled(false);
                        mTvSubmit.setText("该小区暂未开通扫码支付功能");
                    } else {
                        isOpen = 0;
                    }
                    obtainData();//在判断用户是否具有在线、付费功能后保证服务器返回的数据现对于前面的一系列操作再进行相应的初始化操作
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("加载失败，请重新加载");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip("加载失败，请重新加载");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * On success the service's message is shown and the list is reloaded with the current filters.
     * DATA_FAILURE also shows msg.obj, so that reply must carry an object.
     */
    Handler mHandlerQRCodeFeesPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip(msg.obj.toString());
                    obtainData();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
        }
    };

    /**
     * Called when an activity launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.  The <var>resultCode</var>
     * will be {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for RESULT_OK, and the request code is not checked. The scanner's "result"
        // extra is sent as the scanned content.
        if (resultCode == RESULT_OK) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (data.getExtras() != null) {
                String result = data.getExtras().getString("result");
                StringBuilder feeIds = null;
                // Joins the IDs of all items in every ticked group with commas. For example, group
                // A with items 11 and 12 plus group B with item 20 gives "11,12,20".
                for (AppFee fees : mFeeDatas) {
                    if (fees.IsChecked) {
                        for (lstAPPFees lstAPPfee : fees.lstAPPFees) {
                            if (feeIds == null) {
                                feeIds = new StringBuilder(lstAPPfee.ID);
                            } else {
                                feeIds.append(",").append(lstAPPfee.ID);
                            }
                        }
                    }
                }
                // With no ticked group, nothing is sent and the loading indicator is never shown.
                if (feeIds == null) {
                    return;
                }

                String filenumber = mEt1.getText().toString();
                String beizhu = mEt2.getText().toString();

                showLoading();
                IpAddressInfo ipAddressInfo = new IpAddressInfo(this);
                // The amount sent is the running total in mFeeCountDouble, and the device IP
                // address comes from IpAddressInfo.
                mServices.QRCodeFeesPay(mTel, mToken, mFeeCountDouble, result, feeIds.toString(), mPid, mCid, mHouseId, mSid, mSname, filenumber, beizhu, ipAddressInfo.getIpAddress(), mHandlerQRCodeFeesPay);
            }
        }
    }


    /**
     * 在点击提交时弹出，确认费用，并显示所选的费用
     */
    private void openPopupWindow(View parent) {
        // Does nothing while any popup is showing. Afterwards mPopupWindow points to this new
        // sheet, and the filter dropdowns reuse that object by resetting its content, size and
        // listener.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        if (mView == null) {
            mView = LayoutInflater.from(this).inflate(R.layout.module_popup_window_fee_pay, null);
        }
        // A full-width sheet at the bottom of the screen. Outside taps do not close it; the close
        // icon does.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        setOnPopupViewClick(mView);
        // Dims the activity's window to half opacity while the sheet is up, and the dismiss
        // listener restores full opacity.
        setBackgroundAlpha(0.5f);//透明度
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 在PopupWindow中的各项元素点击事件
     */
    private void setOnPopupViewClick(View view) {
        // The commit check compares this rendered text with "0.00元", so it depends on
        // mDecimalFormat producing exactly that string for zero.
        final TextView mTv_showMoney = (TextView) view.findViewById(R.id.tv_payment_amount);
        Button btnPaymentCommit = (Button) view.findViewById(R.id.btn_payment_commit);
        ImageView closePopupWindow = (ImageView) view.findViewById(R.id.img_close);
        mEt1 = (EditText) view.findViewById(R.id.et_pingzhenghao);
        mEt2 = (EditText) view.findViewById(R.id.et_beizhu);

        mTv_showMoney.setText(mDecimalFormat.format(mFeeCountDouble) + "元");
        closePopupWindow.setOnClickListener(new View.OnClickListener() {//关闭弹出框的事件

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        btnPaymentCommit.setOnClickListener(new View.OnClickListener() {//提交

            @Override
            public void onClick(View v) {
                if (mTv_showMoney.getText().toString().equals("0.00元")) {
                    showTip("请选择费用");
                } else {
                    // Passes the displayed amount and the house name to the scanner. The scan
                    // result comes back through onActivityResult.
                    Intent intent1 = new Intent(FeeLists.this, CaptureActivity.class);
                    intent1.putExtra("ShowMoney", mTv_showMoney.getText().toString());
                    intent1.putExtra("HouseName", mHouseName);
                    startActivityForResult(intent1, 0);
                }
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the alpha of the activity's own window: 0.5 makes it half transparent and 1.0 fully
        // opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    /**
     * 加法，结果保留两位小数
     */
    private double plus(double a, double b) {
        // Locale.US fixes '.' as the decimal separator so parseDouble can read the text back; a
        // locale using ',' would produce "1,50". DecimalFormat rounds half-even by default, so
        // 0.125 becomes 0.12.
        DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(format.format(a + b));
    }

    /**
     * 减法，结果保留两位小数
     */
    private double minus(double a, double b) {
        // Rounds the same way as plus, and is used when a group is unticked.
        DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(format.format(a - b));
    }

    /**
     * 自定义的适配器，以适应expandableListView
     */
    class SimpleAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mFeeDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Expects every group to have a non-null lstAPPFees list.
            return mFeeDatas.get(groupPosition).lstAPPFees.size();
        }

        @Override
        public AppFee getGroup(int groupPosition) {
            return mFeeDatas.get(groupPosition);
        }

        @Override
        public lstAPPFees getChild(int groupPosition, int childPosition) {
            return mFeeDatas.get(groupPosition).lstAPPFees.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0, which goes with hasStableIds returning false.
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // tvFeeDate is bound to the amount view and tvFeeCount to the date view; they show the
            // group's total and its DateTime text respectively.
            BaseViewHolder holder = BaseViewHolder.get(FeeLists.this, convertView, parent, R.layout.list_item_fee_details_main, groupPosition);
            final ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);
            TextView tvFeeDate = (TextView) holder.getView(R.id.tv_fee_count);
            TextView tvFeeCount = (TextView) holder.getView(R.id.tv_time);
            final AppFee fee = getGroup(groupPosition);
            // Rows are recycled, so both branches set the margins. Unpaid mode shows the tick icon
            // with zero margins, and paid mode hides it and uses 15dp margins.
            if (mCurStatus.equals("未交")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvFeeCount.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                tvFeeCount.setLayoutParams(layoutParams);
                ivSelect.setVisibility(View.VISIBLE);
                if (fee.IsChecked) {
                    ivSelect.setImageResource(R.mipmap.selected);
                } else {
                    ivSelect.setImageResource(R.mipmap.unselected);
                }
            } else {
                ivSelect.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvFeeCount.getLayoutParams();
                int leftMarginPx = Utility.dip2px(FeeLists.this, 15);
                int rightMarginPx = Utility.dip2px(FeeLists.this, 15);
                int bottomMarginPx = Utility.dip2px(FeeLists.this, 15);
                int topMarginPx = Utility.dip2px(FeeLists.this, 15);
                layoutParams.setMargins(leftMarginPx, topMarginPx, rightMarginPx, bottomMarginPx);
                tvFeeCount.setLayoutParams(layoutParams);
            }
            tvFeeCount.setText(fee.DateTime());
            if (mCurStatus.equals("未交")) {
                tvFeeDate.setText("未交" + mDecimalFormat.format(fee.SumUnPaid) + "元");
                tvFeeDate.setTextColor(getResources().getColor(R.color.status_4));
            } else {
                tvFeeDate.setText("已交" + mDecimalFormat.format(fee.SumPaid) + "元");
                tvFeeDate.setTextColor(getResources().getColor(R.color.status_3));
            }
            // Toggles the group's tick and adjusts the total by its unpaid sum. For example, a
            // total of 100.00 minus a 30.50 group gives 69.50. Then it relabels the submit button
            // and redraws the list.
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFeeDatas.get(groupPosition).IsChecked = !mFeeDatas.get(groupPosition).IsChecked;
                    if (mFeeDatas.get(groupPosition).IsChecked) {//被选中
                        mFeeCountDouble = plus(mFeeCountDouble, fee.SumUnPaid);
                    } else { //去除选中
                        mFeeCountDouble = minus(mFeeCountDouble, fee.SumUnPaid);
                    }
                    if (isOpen == 0) {
                        mTvSubmit.setText("扫码收款 (￥" + mDecimalFormat.format(mFeeCountDouble) + ")");
                    } else if (isOpen == 1) {
                        mTvSubmit.setText("暂未开通线上付功能(￥" + mDecimalFormat.format(mFeeCountDouble) + ")");
                    }
                    mAdapter.notifyDataSetChanged();

                }
            });
            return holder.getConvertView();

        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each child row shows an item's title and payable amount. A true Status uses the paid
            // color status_3, and a false one uses status_4.
            BaseViewHolder holder = BaseViewHolder.get(FeeLists.this, convertView, parent, R.layout.list_item_fee_details_child, childPosition);
            lstAPPFees childFees = getChild(groupPosition, childPosition);
            TextView tvPayable = (TextView) holder.getView(R.id.tv_fee_count);
            holder.setText(R.id.tv_fee_name, childFees.ItemTitle);
            tvPayable.setText(mDecimalFormat.format(childFees.Payable) + "元");
            if (childFees.Status) {
                tvPayable.setTextColor(getResources().getColor(R.color.status_3));
            } else {
                tvPayable.setTextColor(getResources().getColor(R.color.status_4));
            }
            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Items cannot be selected; ticking is done only on group rows.
            return false;
        }

    }

}
