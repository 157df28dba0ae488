/*
 * Shows one repair order's details and its processing timeline. initView reads the "ID" extra and
 * requests the order; handlerGetRepairDetails fills the header fields, builds a row of square
 * thumbnails from the order's image ids, and then asks for the operation list. handlerRepairList
 * puts that list into mDatas2 and calls setScrollListViewData, which binds each entry to an
 * item_timeline row with a tap-to-dial staff phone. mDatas holds the loaded order and mDatas2 the
 * timeline entries, and both are shared by the handlers and the adapter.
 */
package com.zenrotec.Property.Activity.ReportCenter.repair;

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
import java.util.List;

public class RepairReportSpecificDetailsActivity extends DefaultBaseActivity {

    private ImageButton mIbtn_back;
    private TextView mTvTitle;
    /**
     * Order id taken from the "ID" intent extra. It is sent unchanged with both the details
     * request and the timeline request, and is null if the extra is absent.
     */
    private String mID;

    private TextView mTvNo;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvRoomNo;
    private TextView mTvTime;
    private TextView mTvContent;
    private LinearLayout mll_imagelist;

    private ScrollListView mSvTimeLine;
    /**
     * Timeline entries. The instance is created once in initView and refilled in place, and the
     * same list is handed to the adapter.
     */
    private List<CustomerServices> mDatas2;
    private BaseListViewAdapter mAdapter;
    private Customer_Services mService;
    /**
     * The order returned by the details request. It stays null until the first successful response
     * with a non-null object.
     */
    private CustomerServices mDatas;

    @Override
    public void initView() {
        setContentView(R.layout.activity_report_repair_day_details_show);
        mID = getIntent().getStringExtra("ID");
        mDatas2 = new ArrayList<>();
        mService = new Customer_Services(this);
        mIbtn_back = findViewById(R.id.header_back);
        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("详情");
        mTvNo = findViewById(R.id.tv_repair_day_report_No);
        mTvName = findViewById(R.id.tv_repair_day_report_name);
        mTvPhone = findViewById(R.id.tv_repair_day_report_phone);
        mTvRoomNo = findViewById(R.id.tv_repair_day_report_roomNum);
        mTvTime = findViewById(R.id.tv_repair_day_report_time);
        mTvContent = findViewById(R.id.tv_repair_day_report_content);
        mll_imagelist = findViewById(R.id.ll_repair_day_report_imagelist);
        mSvTimeLine = findViewById(R.id.lv_repair_day_report_timeline);

        showLoading();
        // Loading runs in two steps. This call fetches the order; only its success handler
        // requests the timeline. The spinner shown above is closed in handlerRepairList, or in
        // handlerGetRepairDetails when the order does not load.
        mService.getWFRepairsDetail(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mID, handlerGetRepairDetails);
    }


    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's Looper and can update views directly.
     */
    Handler handlerGetRepairDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A success message with no object ends the load here: the spinner is closed
                    // and the timeline is never requested.
                    if (msg.obj != null) {
                        mDatas = (CustomerServices) msg.obj;

                        mTvNo.setText(mDatas.OrderNumber);
                        mTvName.setText("[" + mDatas.Name + "] ");
                        mTvPhone.setText((mDatas.Tel));  //手机号
                        mTvRoomNo.setText(mDatas.RoomName);
                        // SimpleDateFormat.format accepts a Date or a Number of epoch
                        // milliseconds; any other CreateDay type throws IllegalArgumentException.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String sd = sdf.format(mDatas.CreateDay);
                        mTvTime.setText(sd);
                        mTvContent.setText(mDatas.Content);

                        // With no image ids the whole thumbnail row is hidden rather than left
                        // empty.
                        if (mDatas.getImage().size() > 0) {
                            mll_imagelist.setVisibility(View.VISIBLE);

                            for (final String imageid : mDatas.getImage()) {
                                final ImageView img = new ImageView(RepairReportSpecificDetailsActivity.this);

                                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                img.setPadding(2, 2, 2, 2);
                                mll_imagelist.addView(img);
                                // Layout params are read only after addView, because a fresh
                                // ImageView has none until the LinearLayout gives it default
                                // LinearLayout.LayoutParams.
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
                                lp.setMargins(0, 8, 0, 8);

                                // Each side is a quarter of the screen width in dp minus 16 dp,
                                // converted to pixels. For example, a 360 dp wide screen gives 90
                                // - 16 = 74 dp per thumbnail, and the next line makes the height
                                // match.
                                lp.width = Utility.dip2px(RepairReportSpecificDetailsActivity.this,
                                        (Utility.getScreenWidthforDIP(RepairReportSpecificDetailsActivity.this) / 4) - 16);
                                lp.height = lp.width;
                                img.setLayoutParams(lp);
                                // Glide is given the application context, so the load is tied to
                                // the application rather than to this activity's lifecycle.
                                Glide.with(getApplicationContext()).load(mService.GetImageUrl(imageid)).into(img);
                                img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(RepairReportSpecificDetailsActivity.this, SpaceImageDetailActivity.class);

                                        // Sends the image id under the key "position", plus the
                                        // thumbnail's on-screen X/Y and its pixel size, to
                                        // SpaceImageDetailActivity. overridePendingTransition(0,
                                        // 0) then turns off the default window animation.
                                        intent.putExtra("position", imageid);
                                        Log.i("imageid", imageid);
                                        int[] location = new int[2];
                                        img.getLocationOnScreen(location);
                                        intent.putExtra("locationX", location[0]);
                                        intent.putExtra("locationY", location[1]);
                                        intent.putExtra("width", img.getWidth());
                                        intent.putExtra("height", img.getHeight());
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                    }
                                });
                            }
                        } else {
                            mll_imagelist.setVisibility(View.GONE);
                        }
                        // The timeline is requested only from this point, after the header has
                        // been filled, and uses the same phone, label and order id as the details
                        // call.
                        mService.getOperateList(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mID, true, handlerRepairList);
                    } else {
                        closeLoading();
                    }
                    break;
                // A network failure on the details call closes the spinner without showing a tip.
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler handlerRepairList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the spinner closes for every result, including message
            // codes not listed below.
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Clears and refills the list in place instead of replacing it, so mDatas2
                        // stays the same object the adapter is built on.
                        mDatas2.clear();
                        // Unchecked cast: msg.obj must be a List of CustomerServices, or a
                        // ClassCastException is thrown here.
                        mDatas2.addAll((List<CustomerServices>) msg.obj);
                        setScrollListViewData();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;
            }
            super.handleMessage(msg);

        }
    };

    private void setScrollListViewData() {
        // A new adapter is built over mDatas2 every time a list arrives, so each successful
        // response rebinds the whole timeline.
        mAdapter = new BaseListViewAdapter<CustomerServices>(RepairReportSpecificDetailsActivity.this, R.layout.item_timeline, mDatas2) {
            @Override
            public void convert(BaseViewHolder viewHolder, final CustomerServices servicesTimeLine) {
                TextView tv_StaffTel = (TextView) viewHolder.getView(R.id.tv_StaffTel);
                viewHolder.setText(R.id.tv_NodesName, "节点：" + servicesTimeLine.NodesName);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                viewHolder.setText(R.id.tv_operateName, "操作：" + servicesTimeLine.OperateName + " [" + sdf.format(servicesTimeLine.OperateDay) + "]");
                // Only a non-null StaffTel gets the blue, underlined link styling. The staff name
                // line is set the same way in both branches.
                if (servicesTimeLine.StaffTel != null) {
                    viewHolder.setText(R.id.tv_StaffName, "操作人：" + servicesTimeLine.StaffName);
                    tv_StaffTel.setText(servicesTimeLine.StaffTel);
                    tv_StaffTel.setTextColor(Color.parseColor("#0000FF"));
                    tv_StaffTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                } else {
                    viewHolder.setText(R.id.tv_StaffName, "操作人：" + servicesTimeLine.StaffName);
                }
                viewHolder.setText(R.id.tv_Explain, "操作说明：" + servicesTimeLine.Explain);
                viewHolder.setText(R.id.tv_Remark, "备注：" + servicesTimeLine.Remark);

                //拨打电话
                tv_StaffTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty or null number does nothing. ACTION_DIAL only opens the dialer
                        // with the number filled in and does not place the call.
                        if (!TextUtils.isEmpty(servicesTimeLine.StaffTel)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicesTimeLine.StaffTel));
                            startActivity(intent);
                        }
                    }
                });

                View view_up = viewHolder.getView(R.id.view_up);
                View view_down = viewHolder.getView(R.id.view_down);
                View view_down2 = viewHolder.getView(R.id.view_down2);

                if (mDatas.get(mDatas.size() - 1).ID.equals(servicesTimeLine.ID)) {
                    view_down.setVisibility(View.GONE);
                    view_down2.setVisibility(View.GONE);
                } else {
                    view_down.setVisibility(View.VISIBLE);
                    view_down2.setVisibility(View.VISIBLE);
                }

                if (mDatas.get(0).ID.equals(servicesTimeLine.ID)) {
                    view_up.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    view_up.setBackgroundColor(getResources().getColor(R.color.gray_deep_0));
                }
            }
        };
        mSvTimeLine.setAdapter(mAdapter);
        mSvTimeLine.setFocusable(false);
    }

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then adds only the header back
        // button, which closes the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
