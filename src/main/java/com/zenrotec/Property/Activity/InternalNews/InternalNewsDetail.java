/*
 * Shows the details and processing timeline of one internal news record whose ID arrives in the
 * "ID" intent extra. initView builds the timeline adapter over an empty list and, only when
 * iSInternetState is set, asks Customer_Services for the details with HandlerGetDetails as the
 * callback. On success that handler fills the header views and then requests the timeline with
 * HandlerGetTimeLine, which refills the shared list and refreshes the adapter. So the timeline
 * always follows the details and uses the ID they return. Each adapter bind stores its row's views
 * in activity fields, which updateTextColorStatus then styles within the same bind.
 */
package com.zenrotec.Property.Activity.InternalNews;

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

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.ScrollListView;
import com.zenrotec.Property.Utils.imagescale.ImageScaleUtils;
import com.zenrotec.business.Entities.CustomerServices;
import com.zenrotec.business.Entities.Internal_News;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InternalNewsDetail extends DefaultBaseActivity {
    protected Customer_Services mServices;
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private String mId;
    /**
     * Holds the last record delivered to HandlerGetDetails. The field name is the same as its
     * type's name.
     */
    private Internal_News Internal_News;
    private TextView mTvOwnerName, mTvOwnerTel, mTvOrderType,mTvRoomNo, mTvContent, mTvOrderNo, mTvCreateTime,mTvTel;
    private LinearLayout mLinearPicList;
    private ScrollListView mSvTimeLine;
    private List<CustomerServices> mTimeLineDatas;
    private BaseListViewAdapter<CustomerServices> mAdapter;
    /**
     * Views of the row currently being bound. Each convert call overwrites them, so they only
     * point at the most recently bound row.
     */
    private TextView mTvMonth, mTvHour, mTvStatus, mTvNode, mTvOperator, mTvMemo, mTvLeftK, mTvRightK, mTvOperateDesc;
    /**
     * One-based position of the row being bound, set in convert and read there to pick the
     * timeline decoration.
     */
    private int mCurrentPos = 0;
    private SimpleDateFormat mFormat;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_internal_notification_detail);
        // Used only as the key of the details request.
        mId = getIntent().getStringExtra("ID");
        // The adapter is given this same list instance, so later updates must change its contents
        // rather than replace the reference.
        mTimeLineDatas = new ArrayList<>();
        mServices = new Customer_Services(this);
        // 时间格式
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getString(R.string.internalNews_details));
        mIBtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);// 负责人名字
        mTvOwnerTel = (TextView) findViewById(R.id.tv_owner_tel);// 负责人电话
        mTvOrderType = (TextView) findViewById(R.id.tv_order_status);// 状态
        mTvRoomNo = (TextView) findViewById(R.id.tv_owner_room_num); // 所属社区
        mTvContent = (TextView) findViewById(R.id.tv_content); // 描述
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_num); //编号
        mTvCreateTime = (TextView) findViewById(R.id.tv_owner_commit_time); //提交时间
        mSvTimeLine = (ScrollListView) findViewById(R.id.slv_timeline);
        mLinearPicList = (LinearLayout) findViewById(R.id.ll_house_inspection_picture_list);
        initTimeLines();
        // When the flag is false no request is sent and no tip is shown, so the screen stays
        // empty.
        if (iSInternetState) {
            mServices.getInternalNewsDetails(mTel, mToken, mId, HandlerGetDetails);
        }
    }

    /**
     * 初始化时间线列表
     */
    private void initTimeLines() {
        mAdapter = new BaseListViewAdapter<CustomerServices>(this, R.layout.item_inspection_house_timeline, mTimeLineDatas) {
            @Override
            public void convert(BaseViewHolder holder, final CustomerServices timeLine) {
                // Turns the item's index into a one-based position, e.g. the third item of a list
                // gives 3.
                mCurrentPos = mTimeLineDatas.indexOf(timeLine) + 1;
                if (mCurrentPos > mTimeLineDatas.size()) {
                    mCurrentPos = 1;
                }
                // Stored in fields rather than locals so updateTextColorStatus can reach the same
                // views.
                mTvStatus = holder.getView(R.id.tv_status);
                mTvNode = holder.getView(R.id.tv_jiedian);
                mTvOperator = holder.getView(R.id.tv_caozuoren);
                mTvMemo = holder.getView(R.id.tv_beizhu);
                mTvLeftK = holder.getView(R.id.tv_left_kuohao);
                mTvRightK = holder.getView(R.id.tv_right_kuohao);
                mTvMonth = holder.getView(R.id.tv_month);
                mTvHour = holder.getView(R.id.tv_hour);
                mTvTel = holder.getView(R.id.tv_tel);
                mTvOperateDesc = holder.getView(R.id.tv_caozuoshuoming);
                // 格式化时间格式为: MM-dd  HH:mm
                String month = mFormat.format(timeLine.OperateDay).substring(5, 10);
                // Pattern yyyy-MM-dd HH:mm puts MM-dd at characters 5 to 9 and HH:mm at 11 to 15,
                // which is what the two substring calls cut out.
                String hour = mFormat.format(timeLine.OperateDay).substring(11, 16);
                mTvMonth.setText(month);
                mTvHour.setText(hour);
                mTvTel.setText(timeLine.StaffTel);
                // A new listener is attached on every bind and captures this row's item, so a tap
                // dials that row's StaffTel. ACTION_DIAL only opens the dialer with the number
                // filled in.
                mTvTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + timeLine.StaffTel)));
                    }
                });
                mTvOperator.setText("操作人：" + timeLine.StaffName);
                mTvStatus.setText(timeLine.NodesName);
                mTvNode.setText("节点：" + timeLine.NodesName);
                mTvOperateDesc.setText("操作说明：" + timeLine.Explain);
                mTvMemo.setText("备注：" + timeLine.Remark);
                ImageView ivUp = holder.getView(R.id.iv_up);
                View viewDown = holder.getView(R.id.view_down);
                // A single entry gets the up icon, no connector below and dark bold text.
                // Otherwise, with three entries, position 1 gets the green icon, a connector below
                // and dark text. Position 2 gets the grey icon and a connector. Position 3 gets
                // the grey icon and no connector.
                if (mTimeLineDatas.size() == 1) {
                    updateTextColorStatus(true);
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.GONE);
                } else {
                    if (mCurrentPos == 1) {
                        ivUp.setVisibility(View.VISIBLE);
                        viewDown.setVisibility(View.VISIBLE);
                        updateTextColorStatus(true);
                        ivUp.setImageResource(R.mipmap.timeline_green2);
                    } else if (mCurrentPos == mTimeLineDatas.size()){
                        viewDown.setVisibility(View.GONE);
                        updateTextColorStatus(false);
                        ivUp.setImageResource(R.mipmap.timeline_gray2);
                    }else {
                        viewDown.setVisibility(View.VISIBLE);
                        updateTextColorStatus(false);
                        ivUp.setImageResource(R.mipmap.timeline_gray2);
                    }
                }
            }
        };
        mSvTimeLine.setAdapter(mAdapter);
    }

    /**
     * 返回键
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The Back key is handled on key down and the event is consumed, so super never sees it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 更新时间线条目的文字颜色
     *
     * @param isUpFirst
     */
    private void updateTextColorStatus(boolean isUpFirst) {
        // True gives the dark colour and fake bold on month, hour and status. False only sets the
        // lighter colour on the same views.
        if (isUpFirst) {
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
        // Both views route to onClick below, which tells them apart by view id.
        mIBtnBack.setOnClickListener(this);
        mTvOwnerTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The owner phone branch dials whatever text the view shows, trimmed, which is the Tel
        // value once the details have loaded.
        if (v.getId() == R.id.ibtn_back) {
            finish();
        } else if (v.getId() == R.id.tv_owner_tel) {
            // 拨打电话逻辑
            startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + mTvOwnerTel.getText().toString().trim())));
        }
    }

    /**
     * REQUEST_FAILURE and DATA_FAILURE share one path that shows the network error tip. Other
     * codes are ignored.
     */
    Handler HandlerGetDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE: // 网络故障处理
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS: // 正常返回数据处理
                    if (msg.obj != null) {
                        // msg.obj is cast directly, so DATA_SUCCESS for this request must carry an
                        // Internal_News.
                        Internal_News = (Internal_News) msg.obj;
                        mTvOwnerName.setText(Internal_News.Name);
                        mTvOwnerTel.setText(Internal_News.Tel);
                        // NodesName is shown first and kept, with the layout's colour, for any
                        // NodesID outside "1" to "9". The switch replaces it for IDs 1 to 9. A
                        // null NodesID would throw NullPointerException, because Java cannot
                        // switch on a null String.
                        mTvOrderType.setText(Internal_News.NodesName);
                        switch (Internal_News.NodesID) {
                            case "1":
                                mTvOrderType.setText("提交表单");
                                mTvOrderType.setTextColor(getResources().getColor(R.color.status_1));
                                break;
                            case "2":
                            case "3":
                            case "4":
                            case "5":
                                mTvOrderType.setText("派单中");
                                mTvOrderType.setTextColor(getResources().getColor(R.color.status_2));
                                break;
                            case "6":
                            case "7":
                            case "8":
                                mTvOrderType.setText("已完成");
                                mTvOrderType.setTextColor(getResources().getColor(R.color.status_3));
                                break;
                            case "9":
                                mTvOrderType.setText("无效报事");
                                mTvOrderType.setTextColor(getResources().getColor(R.color.status_4));
                                break;
                        }
                        mTvRoomNo.setText(Internal_News.CommunityName);
                        mTvContent.setText(Internal_News.Content);
                        // Pictures are added to mLinearPicList only when ContentImg is non-empty.
                        // The list passed comes from getImage rather than from the raw string.
                        if (!TextUtils.isEmpty(Internal_News.ContentImg)) {
                            ImageScaleUtils.picScale(InternalNewsDetail.this, Internal_News.getImage(), mLinearPicList);
                        }
                        mTvOrderNo.setText("单号:" + Internal_News.OrderNumber);
                        // Without CreateDay the time view keeps its layout text.
                        if (Internal_News.CreateDay != null) {
                            mTvCreateTime.setText(mFormat.format(Internal_News.CreateDay));
                        }
                        // The timeline request is keyed by the ID in the returned record and
                        // answers to HandlerGetTimeLine.
                        mServices.getWFInternalNewsList(mTel, mToken, Internal_News.ID, true, HandlerGetTimeLine);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Same failure handling as the details handler. Success replaces the timeline entries.
     */
    Handler HandlerGetTimeLine = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE: // 网络故障处理
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS: // 正常返回数据处理
                    if (msg.obj != null) {
                        // Clearing and refilling in place keeps the list instance the adapter was
                        // built with. notifyDataSetChanged then rebinds the rows, so convert runs
                        // again and recomputes every decoration.
                        mTimeLineDatas.clear();
                        // An unchecked cast that assumes msg.obj is a list of CustomerServices.
                        mTimeLineDatas.addAll((List<CustomerServices>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
