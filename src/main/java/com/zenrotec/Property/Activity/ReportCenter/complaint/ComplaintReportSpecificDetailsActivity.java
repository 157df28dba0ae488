/*
 * Shows one complaint record with its photos and its handling timeline. initView opens a loading
 * indicator and requests the record for the ID from the launching intent.
 * handlerGetComplaintDetails fills the header views, adds one square thumbnail per image ID, each
 * opening a full-screen image view, and only then requests the timeline. handlerComplaintList
 * copies the timeline entries into mDatas2, and setScrollListViewData builds a fresh adapter over
 * them. The two requests therefore run in sequence, and the indicator is closed by whichever
 * handler ends the chain.
 */
package com.zenrotec.Property.Activity.ReportCenter.complaint;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.ScrollListView;
import com.zenrotec.Property.Utils.SpaceImageDetailActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.CustomerServices;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComplaintReportSpecificDetailsActivity extends DefaultBaseActivity {

    private TextView mTvTitle;

    private ImageButton mIbtn_back;

    private ScrollListView mSvTimeLine;


    private TextView mTvNo, mTvName, mTvPhone, mTvRoomNo, mTvTime, mTvContent;

    private LinearLayout mll_imagelist;
    private List<CustomerServices> mDatas2;//时间线

    private String mID;
    private BaseListViewAdapter mAdapter;
    /**
     * The detail record from the first reply; assigned only on a successful reply with a non-null
     * payload.
     */
    private CustomerServices mDatas;
    private Customer_Services mService;

    @Override
    public void initView() {
        setContentView(R.layout.activity_report_complaint_day_details_show);
        mID = getIntent().getStringExtra("ID");
        mDatas2 = new ArrayList<>();
        mService = new Customer_Services(this);

        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("详情");

        mTvNo = (TextView) findViewById(R.id.tv_complaint_day_report_No);
        mTvName = (TextView) findViewById(R.id.tv_complaint_day_report_name);
        mTvPhone = (TextView) findViewById(R.id.tv_complaint_day_report_phone);
        mTvRoomNo = (TextView) findViewById(R.id.tv_complaint_day_report_roomNum);
        mTvTime = (TextView) findViewById(R.id.tv_complaint_day_report_time);
        mTvContent = (TextView) findViewById(R.id.tv_complaint_day_report_content);

        //附图列表
        mll_imagelist = (LinearLayout) findViewById(R.id.ll_complaint_day_report_imagelist);

        //时间线
        mSvTimeLine = (ScrollListView) findViewById(R.id.lv_complaint_day_report_timeline);

        // The loading indicator is closed in handlerComplaintList, or in handlerGetComplaintDetails
        // when the detail reply fails or is null. The timeline is requested
        // only after a successful, non-null detail reply, so the two requests run one after the
        // other.
        showLoading();
        mService.getWFComplaintDetail(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mID,
                handlerGetComplaintDetails);
    }
    /**
     * Built when the activity object is constructed, so it runs on the main thread's looper and
     * may touch views directly.
     */
    Handler handlerGetComplaintDetails = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // With a success code but no payload, the header views keep their layout
                    // defaults and no timeline is requested.
                    if (msg.obj != null) {
                        mDatas = (CustomerServices) msg.obj;
                        // 进行绑定
                        mTvNo.setText(mDatas.OrderNumber);
                        mTvName.setText("[" + mDatas.Name + "] ");
                        mTvPhone.setText(mDatas.Tel);
                        mTvRoomNo.setText(mDatas.RoomName);

                        //上报日期格式化
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String dateString = dateFormat.format(mDatas.CreateDay);
                        mTvTime.setText(dateString);
                        mTvContent.setText(mDatas.Content);

                        // Each ID from getImage() becomes one thumbnail in the row; an empty list
                        // hides the whole image row instead.
                        if (mDatas.getImage().size() > 0) {
                            mll_imagelist.setVisibility(View.VISIBLE);
                            for (final String imageid : mDatas.getImage()) {
                                final ImageView imageview = new ImageView(ComplaintReportSpecificDetailsActivity.this);
                                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageview.setPadding(2, 2, 2, 2);
                                // The view is added before its layout params are read, because
                                // getLayoutParams returns null until addView supplies
                                // LinearLayout.LayoutParams; reading them first would throw.
                                mll_imagelist.addView(imageview);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageview
                                        .getLayoutParams();
                                layoutParams.setMargins(0, 8, 0, 8);
                                // The width is a quarter of the screen width in dip minus 16 dip,
                                // converted to pixels, and the height equals the width, so
                                // thumbnails are square. For example, a 360 dip wide screen gives
                                // 360 / 4 - 16 = 74 dip per side.
                                layoutParams.width = Utility
                                        .dip2px(
                                                ComplaintReportSpecificDetailsActivity.this,
                                                Utility.getScreenWidthforDIP(ComplaintReportSpecificDetailsActivity.this) / 4 - 16);
                                layoutParams.height = layoutParams.width;
                                imageview.setLayoutParams(layoutParams);

                                // Glide is given the application context, so the load is not tied
                                // to this activity's lifecycle.
                                Glide.with(getApplicationContext()).load(mService.GetImageUrl(imageid)).into(imageview);
                                imageview.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ComplaintReportSpecificDetailsActivity.this,
                                                SpaceImageDetailActivity.class);
                                        intent.putExtra("position", imageid);
                                        Log.i("imageid", imageid);
                                        // The thumbnail's screen position and pixel size are read
                                        // at click time, after layout, so getWidth and getHeight
                                        // return real values. They are passed along with the image
                                        // ID, which travels under the extra named position.
                                        int[] location = new int[2];
                                        imageview.getLocationOnScreen(location);
                                        intent.putExtra("locationX", location[0]);
                                        intent.putExtra("locationY", location[1]);

                                        intent.putExtra("width", imageview.getWidth());
                                        intent.putExtra("height", imageview.getHeight());
                                        startActivity(intent);

                                        // Passing zero for both animations turns off the default
                                        // transition when the image screen opens.
                                        overridePendingTransition(0, 0);

                                    }
                                });
                            }
                        } else {
                            mll_imagelist.setVisibility(View.GONE);
                        }
                        // The timeline is requested only here, after the header is bound, which
                        // keeps the two requests from running at once.
                        mService.getWFComplaintList(UserInformation.getUserInfo().Tel,
                                gsApplication.getLabel(), mID, true,
                                handlerComplaintList);

                    } else {
                        closeLoading();
                    }
                    break;

                // On either failure code the timeline request never starts, so the indicator
                // opened in initView must be closed here.
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:// 断网
                    closeLoading();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler handlerComplaintList = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every reply code, success or failure, so once the timeline is requested the
            // indicator opened in initView closes here.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        // The payload is cast to a collection of CustomerServices; a payload of
                        // another type throws ClassCastException here. The list is refilled in
                        // place, so earlier entries never mix with new ones.
                        mDatas2.addAll((Collection<? extends CustomerServices>) msg.obj);
                        // A new adapter is built on each successful reply instead of notifying an
                        // existing one.
                        setScrollListViewData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:// 断网
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 进行绑定时间线
     */
    private void setScrollListViewData() {
        // Binds each timeline entry from mDatas2 into one item_timeline row, formatting its
        // operation time with hours and minutes.
        mAdapter = new BaseListViewAdapter<CustomerServices>(this, R.layout.item_timeline,
                mDatas2) {

            @Override
            public void convert(BaseViewHolder holder, final CustomerServices servicesTimeLine) {
                final TextView textViewStaffTel = (TextView) holder
                        .getView(R.id.tv_StaffTel);
                holder.setText(R.id.tv_NodesName, "节点：" + servicesTimeLine.NodesName);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                holder.setText(R.id.tv_operateName, "操作：" + servicesTimeLine.OperateName + " [" + dateFormat.format
                        (servicesTimeLine.OperateDay) + "]");
				/* 电话有值时显示带下划线的电话，点击可拨打 */
                if (servicesTimeLine.StaffTel != null) {
                    holder.setText(R.id.tv_StaffName, "操作人：" + servicesTimeLine.StaffName);
                    textViewStaffTel.setText(servicesTimeLine.StaffTel);
                    textViewStaffTel.setTextColor(Color.parseColor("#0000FF"));
                    textViewStaffTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    holder.setText(R.id.tv_StaffName, "操作人：" + servicesTimeLine.StaffName);

                }
                holder.setText(R.id.tv_Explain, "操作说明：" + servicesTimeLine.Explain);
                holder.setText(R.id.tv_Remark, "备注：" + servicesTimeLine.Remark);
                // The click listener is attached whatever the phone value; the TextUtils check
                // makes a null or empty number do nothing, and ACTION_DIAL only opens the dialer
                // with the number filled in, without placing the call.
                textViewStaffTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(servicesTimeLine.StaffTel)) {
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicesTimeLine.StaffTel));
                            startActivity(dialIntent);
                        }
                    }
                });
                View view1 = holder.getView(R.id.view_up);// 上
                View view2 = holder.getView(R.id.view_down);// 下
                View view3 = holder.getView(R.id.view_down2);// 下
                if (mDatas.get(mDatas.size() - 1).ID
                        .equals(servicesTimeLine.ID)) {
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                } else {
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                }

                if (mDatas.get(0).ID.equals(servicesTimeLine.ID)) {
                    view1.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    view1.setBackgroundColor(getResources().getColor(R.color.gray_deep_0));
                }
            }
        };
        mSvTimeLine.setAdapter(mAdapter);
        // The timeline list is made non-focusable once its adapter is set, so it does not take
        // focus from the views around it.
        mSvTimeLine.setFocusable(false);
    }

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; header_back then closes this screen, and other
        // views need nothing more here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }
}
