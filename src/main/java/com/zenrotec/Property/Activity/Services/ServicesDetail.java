/*
 * Shows one work order (a repair, a complaint or an internal report, chosen by the SERVICE_TYPE
 * extra "0", "1" or "2") and lets staff act on it. initView reads the intent extras, sets the
 * labels and bottom buttons from the status and type, binds the timeline adapter, then starts the
 * detail request. service_hander fills the header and chains the timeline request.
 * service_operateList_hander fills mDatas and closes the loading indicator opened in obtainDatas.
 * The buttons dispatch to Contacts, mark the order invalid, close it through ServicesClose, or
 * return to ServicesList with the same status, status name and type.
 */
package com.zenrotec.Property.Activity.Services;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Contacts.Contacts;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.ScrollListView;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.Property.Utils.imagescale.ImageScaleUtils;
import com.zenrotec.business.Entities.CustomerServices;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 报事报修-报修详情
 */
public class ServicesDetail extends DefaultBaseActivity {
    /**
     * Header views are filled by service_hander; the three bottom labels are reused as buttons
     * whose meaning depends on mStatus.
     */
    private TextView mTvTitle, mTvOwnerName, mTvOwnerTel, mTvOrderStatus, mTvRoomNo, mTvOrderTypeName, mTvOrderTimeLine,
            mTvContent, mTvOrderNo, mTvTime, mTvSend, mTvInvalidate, mTvClose;
    private ImageButton mIBtnBack, mIBtnDial;
    /**
     * mId starts empty but is overwritten by the ID extra; mStatus holds "1" to "5", the codes
     * switched on in service_hander; mStatusName is set only for some callers and is otherwise
     * passed on as null.
     */
    private String mId = "", mFromClassName, mStatus, mStatusName;
    private Customer_Services mServices;
    private CustomerServices mCustomServices;
    private LinearLayout mLinearBottom, mLinearPicList;
    private ScrollListView mSvTimeLine;
    private BaseListViewAdapter mAdapter;
    private List<CustomerServices> mDatas;

    /**
     * These point at the views of the timeline row being bound; convert reassigns them on every
     * call, and updateTextColorStatus styles whatever row they last pointed at.
     */
    private TextView mTvStatus, mTvNode, mTvOperator, mTvMemo, mTvLeftK, mTvRightK, mTvMonth, mTvHour, mTvOperateDesc;

    /**
     * The 1-based position of the row currently being bound, used to pick the first, middle or
     * last timeline style.
     */
    private int mCurrentPos = 0;

    private String mServiceType;//0:报修，1：投诉 2:内部报事
    /**
     * The format yyyy-MM-dd HH:mm gives fixed offsets, so convert can cut MM-dd (chars 5 to 9) and
     * HH:mm (chars 11 to 15) from one string.
     */
    private SimpleDateFormat mFormat;

    /**
     * Reads the extras, binds views and starts loading; the STATUS and SERVICE_TYPE extras must be
     * present, because they are compared with equals below.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_services_detail);
        mDatas = new ArrayList<>();
        mServices = new Customer_Services(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mId = getIntent().getStringExtra("ID");
        mFromClassName = getIntent().getStringExtra("FROM_CLASSNAME");
        mStatus = getIntent().getStringExtra("STATUS");
        mServiceType = getIntent().getStringExtra("SERVICE_TYPE");
        // STATUS_NAME is read only when the page was opened from ServicesList or Contacts; from
        // any other caller mStatusName stays null.
        if (!TextUtils.isEmpty(mFromClassName) && (mFromClassName.equals(ServicesList.class.getName())
                || mFromClassName.equals(Contacts.class.getName()))) {
            mStatusName = getIntent().getStringExtra("STATUS_NAME");
        }
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIBtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIBtnDial = (ImageButton) findViewById(R.id.ibtn_dial);
        mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);
        mTvOwnerTel = (TextView) findViewById(R.id.tv_owner_tel);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mTvRoomNo = (TextView) findViewById(R.id.tv_owner_room_num);
        mTvOrderTypeName = (TextView) findViewById(R.id.tv1);
        mTvOrderTimeLine = (TextView) findViewById(R.id.tv2);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_num);
        mTvTime = (TextView) findViewById(R.id.tv_owner_commit_time);
        mSvTimeLine = (ScrollListView) findViewById(R.id.slv_timeline);
        mLinearBottom = (LinearLayout) findViewById(R.id.ll_3);
        mTvSend = (TextView) findViewById(R.id.tv_status7);
        mTvInvalidate = (TextView) findViewById(R.id.tv_status8);
        mTvClose = (TextView) findViewById(R.id.tv_status9);
        mLinearPicList = (LinearLayout) findViewById(R.id.ll_house_inspection_picture_list);

        mTvTitle.setText("详情");

        // Only status "1" (dispatch or mark invalid) and status "3" (re-dispatch or close after a
        // return visit) make the bottom bar visible here.
        if (mStatus.equals("1")) {
            mLinearBottom.setVisibility(View.VISIBLE);
            mTvSend.setText("派单");
            // Nested ternary: type "0" gives the repair wording, "1" the complaint wording, and
            // any other value the internal report wording.
            mTvInvalidate.setText(mServiceType.equals("0") ? "无效报修" : mServiceType.equals("1") ? "无效投诉" : "无效报事");
        } else if (mStatus.equals("3")) {
            mLinearBottom.setVisibility(View.VISIBLE);
            mTvSend.setText("重新派单");
            mTvInvalidate.setText("回访关闭");
        }

        mTvOrderTypeName.setText(mServiceType.equals("0") ? "报修详情" : mServiceType.equals("1") ? "投诉详情" : "内部报事详情");
        mTvOrderTimeLine.setText(mServiceType.equals("0") ? "报修处理进度" : mServiceType.equals("1") ? "投诉处理进度" : "内部报事处理进度");
        // The adapter must exist before the request goes out, because the timeline handler calls
        // mAdapter.notifyDataSetChanged.
        initAdapter();//初始化Adapter
        obtainDatas();//获取数据
    }

    /**
     * Binds each CustomerServices in mDatas to a timeline row, with the first entry highlighted
     * and the rest greyed.
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CustomerServices>(this, R.layout.item_inspection_house_timeline, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final CustomerServices timeLine) {
                // indexOf plus one makes the position 1-based; with three rows, the second gets
                // indexOf 1 and so mCurrentPos 2.
                mCurrentPos = mDatas.indexOf(timeLine) + 1;
                if (mCurrentPos > mDatas.size())
                    mCurrentPos = 1;
                mTvStatus = (TextView) holder.getView(R.id.tv_status);
                mTvNode = (TextView) holder.getView(R.id.tv_jiedian);
                mTvOperator = (TextView) holder.getView(R.id.tv_caozuoren);
                mTvMemo = (TextView) holder.getView(R.id.tv_beizhu);
                mTvLeftK = (TextView) holder.getView(R.id.tv_left_kuohao);
                mTvRightK = (TextView) holder.getView(R.id.tv_right_kuohao);
                mTvMonth = (TextView) holder.getView(R.id.tv_month);
                mTvHour = (TextView) holder.getView(R.id.tv_hour);
                mTvOperateDesc = (TextView) holder.getView(R.id.tv_caozuoshuoming);
                TextView textView = (TextView) holder.getView(R.id.tv_tel);
                // The date is formatted twice and sliced; OperateDay must be non-null or the
                // format call throws.
                String month = mFormat.format(timeLine.OperateDay).substring(5, 10);
                String hour = mFormat.format(timeLine.OperateDay).substring(11, 16);
                mTvMonth.setText(month);
                mTvHour.setText(hour);

                // The phone number and its bracket views are shown only when StaffTel is
                // non-empty; tapping the number opens the dialer with it filled in.
                if (!TextUtils.isEmpty(timeLine.StaffTel)) {
                    mTvLeftK.setVisibility(View.VISIBLE);
                    mTvRightK.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(timeLine.StaffTel);

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number prefilled, so no
                            // call permission is needed.
                            startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + timeLine.StaffTel)));
                        }
                    });
                } else {
                    textView.setVisibility(View.GONE);
                    mTvLeftK.setVisibility(View.GONE);
                    mTvRightK.setVisibility(View.GONE);
                }

                mTvOperator.setText("操作人：" + timeLine.StaffName);
                mTvStatus.setText(timeLine.OperateName);
                mTvNode.setText("节点：" + timeLine.NodesName);
                mTvOperateDesc.setText("操作说明：" + timeLine.Explain);
                // The remark line is hidden rather than shown with an empty "备注：" prefix.
                if (TextUtils.isEmpty(timeLine.Remark)) {
                    mTvMemo.setVisibility(View.GONE);
                } else {
                    mTvMemo.setVisibility(View.VISIBLE);
                    mTvMemo.setText("备注：" + timeLine.Remark);
                }

                ImageView ivUp = (ImageView) holder.getView(R.id.iv_up);
                View viewDown = holder.getView(R.id.view_down);
                // The single-row case is tested first, because one row is both position 1 and the
                // last position. With three rows, row 1 gets the green icon, bold dark text and a
                // down connector; row 2 gets grey with a connector; row 3 gets grey with no
                // connector.
                if (mDatas.size() == 1) {
                    updateTextColorStatus(true);
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.GONE);
                } else if (mCurrentPos == 1) {
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.VISIBLE);
                    ivUp.setImageResource(R.mipmap.timeline_green2);
                    updateTextColorStatus(true);
                } else if (mCurrentPos == mDatas.size()) {
                    viewDown.setVisibility(View.GONE);
                    ivUp.setImageResource(R.mipmap.timeline_gray2);
                    updateTextColorStatus(false);

                } else {
                    viewDown.setVisibility(View.VISIBLE);
                    ivUp.setImageResource(R.mipmap.timeline_gray2);
                    updateTextColorStatus(false);
                }
            }
        };
        mSvTimeLine.setAdapter(mAdapter);
    }

    /**
     * Sends the detail request for mId through the endpoint that matches the service type; a type
     * other than "0", "1" or "2" sends nothing, and with no network nothing is sent and no loading
     * indicator appears.
     */
    private void obtainDatas() {
        if (iSInternetState) {
            showLoading();

            switch (mServiceType) {
                case "0":
                    mServices.getWFRepairsDetail(mTel, mToken, mId, service_hander);
                    break;
                case "1":
                    mServices.getWFComplaintDetail(mTel, mToken, mId, service_hander);
                    break;
                case "2":
                    mServices.getWFInternalNewstDetai(mTel, mToken, mId, service_hander);
                    break;
            }
        }
    }

    /*更新显示状态*/
    private void updateTextColorStatus(boolean isHighlight) {
        // Highlight uses dark #4A4A4A text and fake bold on the date, time and status; otherwise
        // every text view gets grey #9B9B9B. The row fields must already point at the current row.
        if (isHighlight) {
            mTvMonth.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMonth.getPaint().setFakeBoldText(true);
            mTvHour.setTextColor(Color.parseColor("#4A4A4A"));
            mTvHour.getPaint().setFakeBoldText(true);
            mTvStatus.setTextColor(Color.parseColor("#4A4A4A"));
            mTvStatus.getPaint().setFakeBoldText(true);
            mTvNode.setTextColor(Color.parseColor("#4A4A4A"));
            mTvOperator.setTextColor(Color.parseColor("#4A4A4A"));
            mTvLeftK.setTextColor(Color.parseColor("#4A4A4A"));
            mTvRightK.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMemo.setTextColor(Color.parseColor("#4A4A4A"));
            mTvOperateDesc.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            mTvMonth.setTextColor(Color.parseColor("#9B9B9B"));
            mTvHour.setTextColor(Color.parseColor("#9B9B9B"));
            mTvStatus.setTextColor(Color.parseColor("#9B9B9B"));
            mTvNode.setTextColor(Color.parseColor("#9B9B9B"));
            mTvOperator.setTextColor(Color.parseColor("#9B9B9B"));
            mTvLeftK.setTextColor(Color.parseColor("#9B9B9B"));
            mTvRightK.setTextColor(Color.parseColor("#9B9B9B"));
            mTvMemo.setTextColor(Color.parseColor("#9B9B9B"));
            mTvOperateDesc.setTextColor(Color.parseColor("#9B9B9B"));
        }
    }

    /**
     * Routes every clickable view to this activity's onClick.
     */
    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnDial.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        mTvInvalidate.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the bottom-bar labels act as buttons.
        switch (v.getId()) {
            case R.id.ibtn_back:/*返回按钮*/
                backLastPage();
                break;
            case R.id.ibtn_dial:/*拨打电话*/
                // The number comes from the header field set by service_hander, so it is empty
                // until the detail has loaded.
                String tel = mTvOwnerTel.getText().toString();
                if (!TextUtils.isEmpty(tel)) {
                    startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + tel)));//直接跳到拨打电话界面
                } else
                    showTip("电话号码为空");
                break;
            case R.id.tv_status7:/*派单*/
                // Dispatch hands the order to Contacts, passing this class as FROM_CLASSNAME
                // instead of the original caller.
                HashMap<String, String> pair = new HashMap<>();
                pair.put("ID", mId);
                pair.put("SERVICE_TYPE", mServiceType);
                pair.put("STATUS", mStatus);
                pair.put("STATUS_NAME", mStatusName);
                pair.put("FROM_CLASSNAME", ServicesDetail.class.getName());
                gotoActivityAndFinish(Contacts.class.getName(), pair);
                break;
            case R.id.tv_status8:/*无效或关闭*/
                // Status "1" confirms in a dialog titled with the button's own text, then sends
                // the invalidation request for the current type together with mSid. Results arrive
                // in service_useless_hander.
                if (mStatus.equals("1")) {//无效
                    DialogUtils.secondConfirm(ServicesDetail.this, mTvInvalidate.getText()
                            .toString(), new DialogUtils.IDialogListener
                            () {
                        @Override
                        public void confirm() {
                            switch (mServiceType) {
                                case "0"://报修
                                    mServices.wXRepairs(mTel, mToken, mId, mSid, service_useless_hander);
                                    break;
                                case "1"://投诉
                                    mServices.wFComplaint(mTel, mToken, mId, mSid, service_useless_hander);
                                    break;
                                case "2"://内部报事
                                    mServices.wFInternalNews(mTel, mToken, mId, mSid, service_useless_hander);
                                    break;
                            }

                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {//关闭工单
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ID", mId);
                    map.put("STATUS", mStatus);
                    map.put("SERVICE_TYPE", mServiceType);
                    map.put("STATUS_NAME", mStatusName);
                    map.put("FROM_CLASSNAME", mFromClassName);
                    gotoActivityAndFinish(ServicesClose.class.getName(), map);
                }
                break;
            case R.id.tv_status9:/*关闭*/
                // This close path always passes STATUS "1" to ServicesClose, whatever mStatus is.
                HashMap<String, String> map = new HashMap<>();
                map.put("ID", mId);
                map.put("STATUS", "1");
                map.put("SERVICE_TYPE", mServiceType);
                map.put("FROM_CLASSNAME", mFromClassName);
                map.put("STATUS_NAME", mStatusName);
                gotoActivityAndFinish(ServicesClose.class.getName(), map);
                break;
        }
    }

    /*返回上一页*/
    private void backLastPage() {
        // Returns to ServicesList with the status, status name and type this page was opened with.
        HashMap<String, String> map = new HashMap<>();
        map.put("STATUS_NAME", mStatusName);
        map.put("SERVICE_TYPE", mServiceType);
        map.put("STATUS", mStatus);
        gotoActivityAndFinish(ServicesList.class.getName(), map);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is handled on ACTION_DOWN and returns true so the default back handling
        // does not also run; other keys and ACTION_UP go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                backLastPage();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Created in a field initializer on the UI thread, so this handler's messages are handled on
     * the main thread and can touch views directly.
     */
    Handler service_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both failure codes close the loading indicator and show the network-error tip.
                case AsyncHttpClient.REQUEST_FAILURE:/*返回失败*/
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:/*返回成功*/
                    // On success the loading indicator stays open, because the chained timeline
                    // request closes it. A null result closes it at once.
                    if (msg.obj != null) {
                        mCustomServices = (CustomerServices) msg.obj;
                        // The status label and colour come from the STATUS extra, not from the
                        // response; statuses "3" and "4" share the same colour.
                        switch (mStatus) {
                            case "1"://待处理
                                mTvOrderStatus.setText("待处理");
                                mTvOrderStatus.setTextColor(getResources().getColor(R.color.status_1));
                                break;
                            case "2"://处理中
                                mTvOrderStatus.setText("处理中");
                                mTvOrderStatus.setTextColor(getResources().getColor(R.color.status_2));
                                break;
                            case "3"://处理结束
                                mTvOrderStatus.setText("处理结束");
                                mTvOrderStatus.setTextColor(getResources().getColor(R.color.status_3));
                                break;
                            case "4"://已完成
                                mTvOrderStatus.setText("已完成");
                                mTvOrderStatus.setTextColor(getResources().getColor(R.color.status_3));
                                break;
                            case "5"://无效
                                mTvOrderStatus.setText(mServiceType.equals("0") ? "无效报修" : mServiceType.equals("1") ? "无效投诉" : "无效报事");
                                mTvOrderStatus.setTextColor(getResources().getColor(R.color.status_4));
                                break;
                        }
                        mTvOwnerName.setText(mCustomServices.Name);
                        mTvOwnerTel.setText(mCustomServices.Tel);
                        // Internal reports show only the community name; repairs and complaints
                        // append the room name straight after it.
                        if (mServiceType.equals("2")) {
                            mTvRoomNo.setText(mCustomServices.CommunityName);
                        } else {
                            mTvRoomNo.setText(mCustomServices.CommunityName + mCustomServices.RoomName);
                        }
                        mTvContent.setText(mCustomServices.Content);
                        mTvOrderNo.setText("单号：" + mCustomServices.OrderNumber);
                        if (mCustomServices.CreateDay != null)
                            mTvTime.setText(mFormat.format(mCustomServices.CreateDay));

                        // Pictures are hidden when ContentImg is empty; otherwise the list from
                        // getImage() is laid into mLinearPicList by ImageScaleUtils.
                        if (TextUtils.isEmpty(mCustomServices.ContentImg)) {
                            mLinearPicList.setVisibility(View.GONE);
                        } else {
                            ImageScaleUtils.picScale(ServicesDetail.this, mCustomServices.getImage(), mLinearPicList);
                        }
                        // The timeline is requested only after the detail succeeds, which keeps
                        // the two loads in order.
                        obtainTimeLineDatas();//获取timeline
                    } else {
                        closeLoading();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Requests the operation history for mId from the endpoint for the current type, with results
     * going to service_operateList_hander.
     */
    private void obtainTimeLineDatas() {
        switch (mServiceType) {
            case "0":
                mServices.getOperateList(mTel, mToken, mId, true, service_operateList_hander);
                break;
            case "1":
                mServices.getWFComplaintList(mTel, mToken, mId, true, service_operateList_hander);
                break;
            case "2":
                mServices.getWFInternalNewsList(mTel, mToken, mId, true, service_operateList_hander);
                break;
        }
    }

    Handler service_operateList_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is closed first, whatever the outcome, since this is the last
            // request in the chain.
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:/*获取失败*/
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:/*加载成功*/
                    if (msg.obj != null) {
                        // The list is cleared and refilled so a repeat load replaces rows instead
                        // of adding to them. msg.obj must be a collection of CustomerServices, and
                        // a null result leaves the old rows in place.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends CustomerServices>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the result of marking the order invalid; no loading indicator is involved, so
     * failures only show a tip.
     */
    Handler service_useless_hander = new Handler() {//设为无效
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:/*获取失败*/
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:/*加载成功*/
                    // On success a tip is shown and the page returns to ServicesList, carrying the
                    // status it was opened with.
                    showTip("设为无效");
                    backLastPage();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
