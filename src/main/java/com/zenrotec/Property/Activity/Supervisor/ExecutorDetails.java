/*
 * Shows one staff member's results for one supervised task. The name and phone come from the
 * extras. obtainPersonDetails, called with the TMID and ID extras, supplies the task name, date
 * range and checked items. HandlerGetDetails hands the StaffCompleteDetail to showDetails, which
 * rebuilds mLlItems with one inflated row per UserDetail. bindItem fills each row with completion
 * time, status, remark, internal report number, exception pictures and filled-in fields. Tapping
 * the phone number opens the dialer.
 */
package com.zenrotec.Property.Activity.Supervisor;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.StaffCompleteDetail;
import com.zenrotec.business.Entities.UserDetail;
import com.zenrotec.business.Entities.UserSubInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.SuperviorServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 执行人详情：监督工单里一个执行人在该任务下的完成情况
 */
public class ExecutorDetails extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvStaff;
    private TextView mTvTel;
    private TextView mTvTaskName;
    private TextView mTvTime;
    private TextView mTvEmpty;
    private LinearLayout mLlItems;

    private SuperviorServices mServices;
    private SimpleDateFormat mFormat;

    private String mStaffId;
    private String mTmid;
    private String mStaffTel;
    private String mStaffName;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_executor_details);

        // The extras LeadingTaskLists sends for the tapped staff member.
        mStaffId = getIntent().getStringExtra("ID");
        mTmid = getIntent().getStringExtra("TMID");
        mStaffTel = getIntent().getStringExtra("StaffTel");
        mStaffName = getIntent().getStringExtra("StaffName");

        mServices = new SuperviorServices(this);
        // formatDate uses it for both task dates: minute precision in a fixed pattern, whatever
        // the device locale.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mIBtnBack = findViewById(R.id.executor_details_back);
        mTvTitle = findViewById(R.id.executor_details_title);
        mTvStaff = findViewById(R.id.executor_details_staff);
        mTvTel = findViewById(R.id.executor_details_tel);
        mTvTaskName = findViewById(R.id.executor_details_task_name);
        mTvTime = findViewById(R.id.executor_details_time);
        mTvEmpty = findViewById(R.id.executor_details_empty);
        mLlItems = findViewById(R.id.executor_details_items);

        mTvTitle.setText("执行人详情");
        // A null extra shows nothing after the label rather than the text null.
        mTvStaff.setText("执行人：" + (mStaffName == null ? "" : mStaffName));
        mTvTel.setText("电话：" + (mStaffTel == null ? "" : mStaffTel));

        obtainDetails();
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.executor_details_back:
                finish();
                break;
            case R.id.executor_details_tel:
                // Opens the dialer with the number filled in; no call permission is needed.
                if (!TextUtils.isEmpty(mStaffTel)) {
                    startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + mStaffTel)));
                }
                break;
        }
    }

    private void obtainDetails() {
        // Offline, only a tip is shown. The header stays filled, the task fields keep their layout
        // defaults, and nothing on this page retries the request.
        if (iSInternetState) {
            showLoading();
            mServices.obtainPersonDetails(mTel, mToken, mTmid, mStaffId, HandlerGetDetails);
        } else {
            showTip(getString(R.string.network_error));
        }
    }

    Handler HandlerGetDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed for every reply, before the code is looked at.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null obj on success reaches showDetails, which shows the empty text
                    // instead of rows.
                    showDetails((StaffCompleteDetail) msg.obj);
                    break;
                case BaseServices.DATA_FAILURE:
                // Both failure kinds give the same tip. The empty text is not shown, so the item
                // area stays blank.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("数据请求出错");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showDetails(StaffCompleteDetail detail) {
        // Cleared first so that a repeated result replaces the rows rather than adding to them.
        mLlItems.removeAllViews();
        if (detail == null) {
            mTvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        mTvTaskName.setText("任务：" + (detail.Name == null ? "" : detail.Name));
        mTvTime.setText("时间：" + formatDate(detail.BeginDay) + " 至 " + formatDate(detail.EndDay));
        // The task name and dates stay filled even with no items; only the item area switches to
        // the empty text.
        if (detail.UserDetail == null || detail.UserDetail.isEmpty()) {
            mTvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        // Hidden explicitly, because an earlier result may have shown it.
        mTvEmpty.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (UserDetail userDetail : detail.UserDetail) {
            // Inflated against mLlItems for its layout params but not attached, so bindItem fills
            // it before addView attaches it.
            View item = inflater.inflate(R.layout.module_list_item_executor_details, mLlItems, false);
            bindItem(item, userDetail);
            mLlItems.addView(item);
        }
    }

    /**
     * One checked item: its name, when and how it was done (UserSubInfo), the values filled in
     * (UserSubTemp, shown by TemplateAdapter) and the exception pictures (RemarkErrorImg,
     * comma-separated image ids).
     */
    private void bindItem(View item, UserDetail userDetail) {
        ((TextView) item.findViewById(R.id.executor_details_item_name)).setText(userDetail.FName);

        UserSubInfo info = userDetail.UserSubInfo;
        TextView tvComplete = item.findViewById(R.id.executor_details_item_complete_time);
        TextView tvResult = item.findViewById(R.id.executor_details_item_result);
        TextView tvRemark = item.findViewById(R.id.executor_details_item_remark);
        TextView tvNews = item.findViewById(R.id.executor_details_item_news);
        LinearLayout llPics = item.findViewById(R.id.executor_details_item_pics);
        if (info == null) {
            tvComplete.setText("完成时间：-");
            tvResult.setText("状态：未完成");
            tvRemark.setVisibility(View.GONE);
            tvNews.setVisibility(View.GONE);
            llPics.setVisibility(View.GONE);
        } else {
            // The T between date and time becomes a space, so dayT08:30:00 shows as day 08:30:00.
            // An empty value shows -.
            tvComplete.setText("完成时间：" + (TextUtils.isEmpty(info.CompleteDay) ? "-" : info.CompleteDay.replace("T", " ")));
            // IsError may be null. Only TRUE gives 异常; false and null both give 正常.
            tvResult.setText(Boolean.TRUE.equals(info.IsError) ? "状态：异常" : "状态：正常");
            if (TextUtils.isEmpty(info.Remark)) {
                tvRemark.setVisibility(View.GONE);
            } else {
                tvRemark.setText("备注：" + info.Remark);
            }
            if (TextUtils.isEmpty(info.InternalNewsNumber)) {
                tvNews.setVisibility(View.GONE);
            } else {
                tvNews.setText("内部报事：" + info.InternalNewsNumber);
            }
            if (TextUtils.isEmpty(info.RemarkErrorImg)) {
                llPics.setVisibility(View.GONE);
            } else {
                // 80dp in pixels. At density 2.0 each thumbnail is 160 px square, and size / 8
                // gives a 20 px gap to its right.
                int size = (int) (80 * getResources().getDisplayMetrics().density);
                // Blank entries are skipped and ids are trimmed, so 'a, ,b' loads two pictures,
                // for ids a and b.
                for (String imageId : info.RemarkErrorImg.split(",")) {
                    if (TextUtils.isEmpty(imageId.trim())) {
                        continue;
                    }
                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.rightMargin = size / 8;
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The load uses the application context rather than this activity.
                    Glide.with(getApplicationContext()).load(mServices.GetImageUrl(imageId.trim())).into(iv);
                    llPics.addView(iv);
                }
            }
        }

        // The fields filled in, read-only, one TemplateAdapter row each (choices, text, pictures).
        LinearLayout llFields = item.findViewById(R.id.executor_details_item_fields);
        if (userDetail.UserSubTemp == null || userDetail.UserSubTemp.isEmpty()) {
            llFields.setVisibility(View.GONE);
        } else {
            // Each row comes from getView with no recycled view and is added directly to the
            // LinearLayout, so every field row is built and kept at once.
            TemplateAdapter adapter = new TemplateAdapter(this, userDetail.UserSubTemp);
            for (int i = 0; i < adapter.getCount(); i++) {
                llFields.addView(adapter.getView(i, null, llFields));
            }
        }
    }

    /**
     * A null date shows as -, so a missing end date reads as start 至 -.
     */
    private String formatDate(Date date) {
        return date == null ? "-" : mFormat.format(date);
    }
}
