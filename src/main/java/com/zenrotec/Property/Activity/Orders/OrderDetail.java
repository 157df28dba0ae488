package com.zenrotec.Property.Activity.Orders;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.Activity.Contacts.Contacts;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.ScrollListView;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.Property.Utils.imagescale.ImageScaleUtils;
import com.zenrotec.business.Entities.CustomerServices;
import com.zenrotec.business.Entities.Order;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Detail screen for one work order, fetched by the ID from the Intent. From here the order can be
 * accepted, refused, re-dispatched, reported on or completed. Repair and complaint orders are also
 * cached in the local OrderInfo table.
 */
public class OrderDetail extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private TextView mTvRefuse, mTvSecondDispatch, mTvAccept, mTvReport, mTvComplete;
    private HashMap<String, String> mExtras;
    private EditText mEtReason;
    private TextView mTvOwnerName;
    private TextView mTvOwnerTel;
    private TextView mTvOrderType;
    private TextView mTvOrderNo;
    private TextView mTvRoomNo;
    private TextView mTvContent;
    private TextView mTvCreateTime;
    private LinearLayout mOrderPictureList;
    private View mView;
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private LinearLayout mLinear1, mLinear2, mLinearRefresh;
    private TextView mTvRefresh;
    private ScrollView mSv;
    private SimpleDateFormat mFormat;
    private List<CustomerServices> mTimeLineDatas;
    private ScrollListView mSvTimeLine;
    private BaseListViewAdapter<CustomerServices> mAdapter;
    private TextView mTvStatus, mTvNode, mTvOperator, mTvOperateDesc, mTvMemo, mTvLeftK, mTvRightK, mTvTel, mTvMonth, mTvHour, mTvTipDetails;
    private String mOrderType;
    private String mId, mStatus, mStatusName;
    private int mCurrentPos = 0;
    private SQLiteDatabase mDatabase;
    private boolean isFromListPage;// 是否是来自订单列表的点击事件
    private Order mOrdersInfo;
    private Customer_Services mService;
    private Orders_Services mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_my_order_detail);
        isFromListPage = getIntent().getBooleanExtra("IsFromListPage", false);
        mId = getIntent().getStringExtra("ID");
        mStatus = getIntent().getStringExtra("STATUS");
        mOrderType = getIntent().getStringExtra("OrderType");
        mStatusName = getIntent().getStringExtra("STATUS_NAME");
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTimeLineDatas = new ArrayList<CustomerServices>();
        ZenroTecDBhelp dBhelp = new ZenroTecDBhelp(this);
        mDatabase = dBhelp.getWritableDatabase();
        mService = new Customer_Services(this);
        mServices = new Orders_Services(this);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        mIBtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);
        mTvOwnerTel = (TextView) findViewById(R.id.tv_owner_tel);
        mTvOrderType = (TextView) findViewById(R.id.tv_order_status);
        mTvRoomNo = (TextView) findViewById(R.id.tv_owner_room_num);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvTipDetails = (TextView) findViewById(R.id.tv_order_type_details);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_num);
        mTvCreateTime = (TextView) findViewById(R.id.tv_owner_commit_time);
        mOrderPictureList = (LinearLayout) findViewById(R.id.ll_house_inspection_picture_list);
        mSvTimeLine = (ScrollListView) findViewById(R.id.slv_timeline);

        mTvRefuse = (TextView) findViewById(R.id.tv_status1);
        mTvSecondDispatch = (TextView) findViewById(R.id.tv_status2);
        mTvAccept = (TextView) findViewById(R.id.tv_status3);
        mTvReport = (TextView) findViewById(R.id.tv_status4);
        mTvComplete = (TextView) findViewById(R.id.tv_status5);

        mLinear1 = (LinearLayout) findViewById(R.id.ll_1);
        mLinear2 = (LinearLayout) findViewById(R.id.ll_2);
        mLinearRefresh = (LinearLayout) findViewById(R.id.ll_refresh);

        mSv = (ScrollView) findViewById(R.id.sv_scrollview);
        mTvRefresh = (TextView) findViewById(R.id.tv_refresh);

        titleView.setText("详情");

        initTimeLines();
        // The timeline adapter must exist before the detail request, because the detail result
        // starts the timeline request, whose handler notifies mAdapter.
        obtainDetailData();
    }

    /**
     * Result of the order-detail request. 2000 with an Order fills the screen. 1001 and 2001 swap
     * the scroll view for the refresh panel. The loading indicator is closed for every message.
     */
    Handler Handler_GetOrderInfo = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    mSv.setVisibility(View.GONE);
                    mLinearRefresh.setVisibility(View.VISIBLE);
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A 2000 result without an Order changes nothing on screen.
                    if (msg.obj != null) {
                        mSv.setVisibility(View.VISIBLE);
                        mLinearRefresh.setVisibility(View.GONE);
                        ContentValues contentValues = new ContentValues();
                        mOrdersInfo = (Order) msg.obj;
                        // Status from the server replaces the value passed in the Intent. It
                        // drives the action bar, the badge, the stored row and the extras sent on
                        // second dispatch.
                        mStatus = mOrdersInfo.JSStatus;//获取工单的状态
                        mStatusName = mOrdersInfo.JSStatusName;//获取工单状态名称
                        //根据工单状态显示对应的操作栏
                        if (mStatus.equals("0")) {
                            mLinear1.setVisibility(View.VISIBLE);
                        } else if (mStatus.equals("1")) {
                            mLinear2.setVisibility(View.VISIBLE);
                        }
                        switch (mOrdersInfo.JSStatus) {
                            case "0"://待接受
                                mTvOrderType.setText("待接受");
                                mTvOrderType.setTextColor(Color.parseColor("#F7B500"));
                                break;
                            case "1"://已接受
                                mTvOrderType.setText("已接受");
                                mTvOrderType.setTextColor(Color.parseColor("#0091FF"));
                                break;
                            case "2"://已拒绝
                                mTvOrderType.setText("已拒绝");
                                mTvOrderType.setTextColor(Color.parseColor("#FF4D4D"));
                                break;
                            // Any status other than 0, 1 or 2 is shown as completed.
                            default://已完成
                                mTvOrderType.setText("已完成");
                                mTvOrderType.setTextColor(Color.parseColor("#1FB79F"));
                                break;
                        }
                        switch (mOrdersInfo.OrderType) {
                            case "0"://报修
                                mTvOwnerName.setText(mOrdersInfo.wfRepairs.Name);
                                mTvOwnerTel.setText(mOrdersInfo.wfRepairs.Tel);
                                // Node "4" turns second dispatch off. Nothing shown turns it back
                                // on for the life of this screen.
                                if (mOrdersInfo.wfRepairs.NodesID.equals("4")) {//如果节点为4，禁用二次派单功能
                                    mTvSecondDispatch.setEnabled(false);
                                }
                                if (mOrdersInfo.wfRepairs.CreateDay != null) {
                                    mTvCreateTime.setText(mFormat.format(mOrdersInfo.wfRepairs.CreateDay));
                                }
                                mTvTipDetails.setText("报修详情");
                                mTvOrderNo.setText("单号：" + mOrdersInfo.wfRepairs.OrderNumber);
                                mTvRoomNo.setText(mOrdersInfo.wfRepairs.CommunityName + mOrdersInfo.wfRepairs.RoomName);
                                mTvContent.setText(mOrdersInfo.wfRepairs.Content);
                                if (!TextUtils.isEmpty(mOrdersInfo.wfRepairs.ContentImg)) {//表示当前内容有图片需要处理
                                    ImageScaleUtils.picScale(OrderDetail.this, mOrdersInfo.wfRepairs.getImage(), mOrderPictureList);
                                }
                                //本地尚未保存时，将工单信息存入本地数据库
                                if (isFromListPage && isSaved(mOrdersInfo.ID)) {
                                    boolean isRoomEmpty = TextUtils.isEmpty(mOrdersInfo.wfRepairs.RoomName);
                                    try {
                                        String roomNo = mOrdersInfo.wfRepairs.RoomName;
                                        int i = roomNo.lastIndexOf("栋");
                                        int i1 = roomNo.lastIndexOf("元");
                                        int i2 = roomNo.lastIndexOf("室");
                                        // A null RoomName throws here and is caught; isRoomEmpty
                                        // then picks the "room number empty" tip. Markers in
                                        // another order make substring throw, and the catch shows
                                        // the generic storage-failure tip instead. Either way
                                        // nothing is inserted.
                                        if (i != -1 && i1 != -1 && i2 != -1) {
                                            String ss = roomNo.substring(0, i);
                                            // Rewrites the room as building-unit-room, e.g.
                                            // "3栋2单元501室": 栋 at 1, 元 at 4, 室 at 8, giving "3", "2"
                                            // (i1 - 1 also drops the 单 before 元) and "501", stored
                                            // as "3-2-501". If any marker is missing the name is
                                            // stored unchanged.
                                            String ss1 = roomNo.substring(i + 1, i1 - 1);
                                            String ss2 = roomNo.substring(i1 + 1, i2);
                                            roomNo = ss + "-" + ss1 + "-" + ss2;
                                        }
                                        contentValues.put("ID", mOrdersInfo.ID);
                                        contentValues.put("Tel", mOrdersInfo.wfRepairs.Tel);
                                        contentValues.put("Name", mOrdersInfo.wfRepairs.Name);
                                        contentValues.put("OrderNumber", mOrdersInfo.wfRepairs.OrderNumber);
                                        contentValues.put("RoomNo", roomNo);
                                        contentValues.put("OrderContent", mOrdersInfo.wfRepairs.Content);
                                        contentValues.put("Status", mStatus);
                                        contentValues.put("StatusName", mStatusName);
                                        // OrderType is the value passed in the launching Intent,
                                        // not mOrdersInfo.OrderType, while Status and StatusName
                                        // come from the fetched order because mStatus and
                                        // mStatusName were overwritten above.
                                        contentValues.put("OrderType", mOrderType);
                                        mDatabase.insert("OrderInfo", null, contentValues);
                                    } catch (Exception e) {
                                        if (isRoomEmpty) {
                                            showTip("房号信息不能为空");
                                        } else {
                                            showTip("当前订单信息存储失败");
                                        }
                                        e.printStackTrace();
                                    }
                                }
                                // The timeline request goes to a different service call for each
                                // order type, using the sub-record's own ID rather than the order
                                // ID.
                                mService.getOperateList(mTel, mToken, mOrdersInfo.wfRepairs.ID, true, HandlerGetTimeLine);
                                break;
                            case "1"://投诉
                                mTvOwnerName.setText(mOrdersInfo.wfComplaint.Name);
                                mTvOwnerTel.setText(mOrdersInfo.wfComplaint.Tel);
                                if (mOrdersInfo.wfComplaint.NodesID.equals("4")) {//如果节点为4，禁用二次派单功能
                                    mTvSecondDispatch.setEnabled(false);
                                }
                                if (mOrdersInfo.wfComplaint.CreateDay != null) {
                                    mTvCreateTime.setText(mFormat.format(mOrdersInfo.wfComplaint.CreateDay));
                                }
                                mTvTipDetails.setText("投诉详情");
                                mTvOrderNo.setText("单号：" + mOrdersInfo.wfComplaint.OrderNumber);
                                mTvRoomNo.setText(mOrdersInfo.wfComplaint.CommunityName + mOrdersInfo.wfComplaint.RoomName);
                                mTvContent.setText(mOrdersInfo.wfComplaint.Content);
                                if (!TextUtils.isEmpty(mOrdersInfo.wfComplaint.ContentImg)) {//表示当前内容有图片需要处理
                                    ImageScaleUtils.picScale(OrderDetail.this, mOrdersInfo.wfComplaint.getImage(), mOrderPictureList);
                                }
                                //本地尚未保存时，将工单信息存入本地数据库
                                if (isFromListPage && isSaved(mOrdersInfo.ID)) {
                                    boolean isRoomEmpty = TextUtils.isEmpty(mOrdersInfo.wfComplaint.RoomName);
                                    try {
                                        String roomNo = mOrdersInfo.wfComplaint.RoomName;
                                        int i = roomNo.lastIndexOf("栋");
                                        int i1 = roomNo.lastIndexOf("元");
                                        int i2 = roomNo.lastIndexOf("室");
                                        if (i != -1 && i1 != -1 && i2 != -1) {
                                            String ss = roomNo.substring(0, i);
                                            String ss1 = roomNo.substring(i + 1, i1 - 1);
                                            String ss2 = roomNo.substring(i1 + 1, i2);
                                            roomNo = ss + "-" + ss1 + "-" + ss2;
                                        }
                                        contentValues.put("ID", mOrdersInfo.ID);
                                        contentValues.put("Tel", mOrdersInfo.wfComplaint.Tel);
                                        contentValues.put("Name", mOrdersInfo.wfComplaint.Name);
                                        contentValues.put("OrderNumber", mOrdersInfo.wfComplaint.OrderNumber);
                                        contentValues.put("RoomNo", roomNo);
                                        contentValues.put("OrderContent", mOrdersInfo.wfComplaint.Content);
                                        contentValues.put("Status", mStatus);
                                        contentValues.put("StatusName", mStatusName);
                                        contentValues.put("OrderType", mOrderType);
                                        mDatabase.insert("OrderInfo", null, contentValues);
                                    } catch (Exception e) {
                                        if (isRoomEmpty) {
                                            showTip("房号信息不能为空");
                                        } else {
                                            showTip("当前订单信息存储失败");
                                        }
                                        e.printStackTrace();
                                    }
                                }
                                mService.getWFComplaintList(mTel, mToken, mOrdersInfo.wfComplaint.ID, true, HandlerGetTimeLine);
                                break;
                            case "2"://内部报事
                                mTvOwnerName.setText(mOrdersInfo.wfInternalNews.Name);
                                mTvOwnerTel.setText(mOrdersInfo.wfInternalNews.Tel);
                                if (mOrdersInfo.wfInternalNews.NodesID.equals("4")) {//如果节点为4，禁用二次派单功能
                                    mTvSecondDispatch.setEnabled(false);
                                }
                                if (mOrdersInfo.wfInternalNews.CreateDay != null) {
                                    mTvCreateTime.setText(mFormat.format(mOrdersInfo.wfInternalNews.CreateDay));
                                }
                                mTvTipDetails.setText("内部报事详情");
                                mTvOrderNo.setText("单号：" + mOrdersInfo.wfInternalNews.OrderNumber);
                                // Internal reports show only the community, with no room, and are
                                // stored with an empty RoomNo, so no room parsing is done for
                                // them.
                                mTvRoomNo.setText(mOrdersInfo.wfInternalNews.CommunityName);
                                mTvContent.setText(mOrdersInfo.wfInternalNews.Content);
                                if (!TextUtils.isEmpty(mOrdersInfo.wfInternalNews.ContentImg)) {//表示当前内容有图片需要处理
                                    ImageScaleUtils.picScale(OrderDetail.this, mOrdersInfo.wfInternalNews.getImage(), mOrderPictureList);
                                }
                                //本地尚未保存时，将工单信息存入本地数据库
                                if (isFromListPage && isSaved(mOrdersInfo.ID)) {
                                    try {
                                        contentValues.put("ID", mOrdersInfo.ID);
                                        contentValues.put("Tel", mOrdersInfo.wfInternalNews.Tel);
                                        contentValues.put("Name", mOrdersInfo.wfInternalNews.Name);
                                        contentValues.put("OrderNumber", mOrdersInfo.wfInternalNews.OrderNumber);
                                        String roomNo = "";
                                        contentValues.put("RoomNo", roomNo);
                                        contentValues.put("OrderContent", mOrdersInfo.wfInternalNews.Content);
                                        contentValues.put("Status", mStatus);
                                        contentValues.put("StatusName", mStatusName);
                                        contentValues.put("OrderType", mOrderType);
                                        mDatabase.insert("OrderInfo", null, contentValues);
                                    } catch (Exception e) {
                                        showTip("当前订单信息存储失败");
                                        e.printStackTrace();
                                    }
                                }
                                mService.getWFInternalNewsList(mTel, mToken, mOrdersInfo.wfInternalNews.ID, true, HandlerGetTimeLine);
                                break;
                        }
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Timeline result. The list is replaced wholesale, not merged, on each successful load. On
     * 1001 or 2001 the previous entries stay and only a tip is shown.
     */
    Handler HandlerGetTimeLine = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mTimeLineDatas.clear();
                        mTimeLineDatas.addAll((Collection<? extends CustomerServices>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * When iSInternetState is false this does nothing: no loading, no request, and the refresh
     * panel keeps its current state.
     */
    private void obtainDetailData() {
        if (iSInternetState) {
            showLoading();
            mServices.getWorkOrderInfo(mTel, mToken, mId, Handler_GetOrderInfo);
        }
    }

    private void initTimeLines() {
        mAdapter = new BaseListViewAdapter<CustomerServices>(this, R.layout.item_inspection_house_timeline, mTimeLineDatas) {
            @Override
            public void convert(BaseViewHolder helper, final CustomerServices timeLine) {
                mCurrentPos = mTimeLineDatas.indexOf(timeLine) + 1;//当前条目位置
                if (mCurrentPos > mTimeLineDatas.size()) {
                    mCurrentPos = 1;
                }
                mTvStatus = helper.getView(R.id.tv_status);
                mTvNode = helper.getView(R.id.tv_jiedian);
                mTvOperator = helper.getView(R.id.tv_caozuoren);
                mTvMemo = helper.getView(R.id.tv_beizhu);
                mTvLeftK = helper.getView(R.id.tv_left_kuohao);
                mTvRightK = helper.getView(R.id.tv_right_kuohao);
                mTvMonth = helper.getView(R.id.tv_month);
                mTvHour = helper.getView(R.id.tv_hour);
                mTvTel = helper.getView(R.id.tv_tel);
                mTvOperateDesc = helper.getView(R.id.tv_caozuoshuoming);

                // With the "yyyy-MM-dd HH:mm" pattern, chars 5-10 are "MM-dd" and chars 11-16 are
                // "HH:mm". Changing mFormat's pattern breaks these offsets.
                String s = mFormat.format(timeLine.OperateDay).substring(5, 10);
                String s1 = mFormat.format(timeLine.OperateDay).substring(11, 16);
                mTvMonth.setText(s);
                mTvHour.setText(s1);

                if (!TextUtils.isEmpty(timeLine.StaffTel)) {
                    mTvLeftK.setVisibility(View.VISIBLE);
                    mTvRightK.setVisibility(View.VISIBLE);
                    mTvTel.setVisibility(View.VISIBLE);
                    mTvTel.setText(timeLine.StaffTel);
                    mTvTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + timeLine.StaffTel)));
                        }
                    });
                } else {
                    mTvTel.setVisibility(View.GONE);
                    mTvLeftK.setVisibility(View.GONE);
                    mTvRightK.setVisibility(View.GONE);
                }

                mTvOperator.setText("操作人：" + timeLine.StaffName);
                mTvStatus.setText(timeLine.OperateName);
                mTvNode.setText("节点：" + timeLine.NodesName);
                // The material, labour and other fee amounts are appended only for internal-report
                // orders and only on the step named 处理完成. Every other step shows just the
                // explanation.
                if (mOrdersInfo != null && mOrdersInfo.wfInternalNews != null) {
                    if ("处理完成".equals(timeLine.OperateName)) {
                        mTvOperateDesc.setText("操作说明：" + timeLine.Explain + "材料费：【" + mOrdersInfo.CLMoeny + "】 人工费：【" + mOrdersInfo.RGMoeny + "】 其他费用：【" + mOrdersInfo.OrtherMoney + "】");
                    } else {
                        mTvOperateDesc.setText("操作说明：" + timeLine.Explain);
                    }
                } else {
                    mTvOperateDesc.setText("操作说明：" + timeLine.Explain);
                }


                if (TextUtils.isEmpty(timeLine.Remark)) {
                    mTvMemo.setText("备注：暂无备注");
                } else {
                    mTvMemo.setText("备注：" + timeLine.Remark);
                }
                ImageView mIvUp = helper.getView(R.id.iv_up);
                View mViewDown = helper.getView(R.id.view_down);
                // Only the first bound row of a pass is drawn dark with the active marker; later
                // rows are gray, and the last row hides its connecting line below. A single row is
                // dark with no line below.
                if (mTimeLineDatas.size() == 1) {//当存在一条数据时，颜色变深，底部线段不显示
                    // updateTextColorStatus colours the mTv* fields, which at this point hold the
                    // views of the row being bound, so it must run after the getView assignments
                    // above.
                    updateTextColorStatus(true);
                    mIvUp.setVisibility(View.VISIBLE);
                    mViewDown.setVisibility(View.GONE);
                } else if (mCurrentPos == 1) {//第一条则颜色变深,底部线段显示
                    mIvUp.setVisibility(View.VISIBLE);
                    mViewDown.setVisibility(View.VISIBLE);
                    updateTextColorStatus(true);
                    mIvUp.setImageResource(R.mipmap.timeline_green2);
                } else {
                    if (mCurrentPos == mTimeLineDatas.size()) {
                        mViewDown.setVisibility(View.GONE);
                    } else {//中间条目底部线段一直显示
                        mViewDown.setVisibility(View.VISIBLE);
                    }
                    updateTextColorStatus(false);
                    mIvUp.setImageResource(R.mipmap.timeline_gray2);
                }
            }
        };
        mSvTimeLine.setAdapter(mAdapter);
    }

    private void updateTextColorStatus(boolean mark) {
        if (mark) {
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


    @Override
    public void initEvent() {
        mTvRefuse.setOnClickListener(this);
        mTvAccept.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvReport.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        mTvOwnerTel.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mTvSecondDispatch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Extras are cleared on every click so keys from an earlier action are not carried into
        // the next screen.
        if (mExtras == null) {
            mExtras = new HashMap<String, String>();
        }
        mExtras.clear();
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.tv_owner_tel://电话拨出
                // Dials whatever text the owner-phone view currently shows, trimmed; before the
                // detail loads that is the layout's initial text.
                startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + mTvOwnerTel.getText().toString().trim())));
                break;
            case R.id.tv_status1://拒绝
                showInputBox();
                break;
            case R.id.tv_status2://二次派单
                // Contacts gets the ID, order type and current status so the order can be reopened
                // with the same extras afterward.
                mExtras.put("ID", mId);
                mExtras.put("FROM_CLASSNAME", OrderDetail.class.getName());
                mExtras.put("OrderType", mOrderType);
                mExtras.put("STATUS", mStatus);
                mExtras.put("STATUS_NAME", mStatusName);
                gotoActivity(Contacts.class.getName(), mExtras);
                break;
            case R.id.tv_status3://接受
                DialogUtils.secondConfirm(OrderDetail.this, "接受此次派单？", new DialogUtils.IDialogListener() {
                    @Override
                    public void confirm() {
                        showLoading();
                        // mSid is sent along with the order ID. The result arrives on
                        // HandlerAcceptOrder.
                        mServices.acceptWorkOrder(mTel, mToken, mId, mSid, HandlerAcceptOrder);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.tv_status4://执行
                mExtras.put("ID", mId);
                gotoActivity(InsertReport.class.getName(), mExtras);
                break;
            case R.id.tv_status5://完成
                mExtras.put("ID", mId);
                gotoActivity(OrderComplete.class.getName(), mExtras);
                break;
            case R.id.tv_refresh://点击刷新
                obtainDetailData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key-down and simply finishes the screen, so no other back handling
        // in the base class runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //接受工单结果
    Handler HandlerAcceptOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("工单接受失败,稍后请重试");
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("工单接受成功");
                    // After a successful accept the status screen is opened on top; this screen is
                    // not finished.
                    startActivity(new Intent(OrderDetail.this, OrderStatus.class));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showInputBox() {
        // The builder, the inflated view and the dialog are created once and reused on later
        // refusals. Text typed earlier stays in the field.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        if (mView == null) {
            mView = LayoutInflater.from(this).inflate(R.layout.module_dialog_my_order_add_remark, null);
        }
        mEtReason = (EditText) mView.findViewById(R.id.et_accept_remark);
        final TextView mTvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        final TextView mTvConfirm = (TextView) mView.findViewById(R.id.tv_confirm);

        mEtReason.setHint("请输入拒绝工单原因(必填，不超过150字)");

        // Listeners are reassigned on each call, so they always refer to the current mDialog.
        mTvCancel.setOnClickListener(new View.OnClickListener() {//对话框取消点击事件
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the text is sent exactly as typed, untrimmed, and the
                // 150-character limit in the hint is not checked here.
                String trim = mEtReason.getText().toString();
                if (TextUtils.isEmpty(trim)) {
                    showTip("请输入拒绝工单原因");
                    return;
                } else {
                    showLoading("提交中");
                    mServices.notAcceptWorkOrder(mTel, mToken, mId, mSid, trim, HandlerRefuseOrder);
                    // The dialog closes as soon as the request starts. On failure the user must
                    // open it again to retry.
                    mDialog.dismiss();
                }
            }
        });//对话框提交点击事件
        if (mDialog == null) {
            mDialog = mBuilder.create();
        }
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        }
        mDialog.setView(mView);
        // Not cancelable by back or an outside touch; only the dialog's own cancel and confirm
        // buttons close it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    //拒绝工单结果
    Handler HandlerRefuseOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("你拒绝了此次派单");
                    OrderDetail.this.finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //判断本地数据库中是否存在，存在则返回 false，不存在则返回 true
    private boolean isSaved(String id) {
        Cursor query = mDatabase.query("OrderInfo", new String[]{"ID"}, "ID=?", new String[]{id}, null, null, null);
        boolean b = query.moveToFirst();
        query.close();
        return !b;
    }
}
