/*
 * Shows one house-inspection exception order, identified by the "UUID" intent extra, and lets
 * staff move it to another status. initView sends three requests (order details, owner score,
 * processing timeline), and each answer arrives on its own Handler, which fills its part of the
 * screen. HandlerGetInfo also stores the owner phone and order id, and sets the labels of the two
 * action buttons from the order status. onClick then acts on those labels: it dials the owner, or
 * opens a dialog whose confirm button sends a status change through HandlerChangeStatus. The
 * timeline list is drawn by an adapter over mTimeLineDatas, which HandlerTimeLine refills in
 * place.
 */
package com.zenrotec.Property.Activity.HouseInspection;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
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
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.InspectHouseDetails;
import com.zenrotec.business.Entities.InspectHouseTimeLine;
import com.zenrotec.business.Entities.YF_Score;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InspectHouseServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class HouseInspectionDetails extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvOwnerName;
    private TextView mTvOwnerTel;
    private TextView mTvOrderStatus;
    private TextView mTvRoomNo;
    private TextView mTvOrder;
    private TextView mTvScore;
    private TextView mTvRemark;
    private LinearLayout mLinearScore;
    private TextView mTvPlace;
    private TextView mTvList;
    private TextView mTvDesc;
    private TextView mTvExceptionNo;
    private TextView mTvTime;
    private TextView mTvPic;
    private HorizontalScrollView mHsv;
    private LinearLayout mExceptionPicture;
    private ScrollListView mSvTimeLine;
    private TextView mTvLeft;
    private TextView mTvRight;

    /**
     * Sends every request of this screen; each response is posted back to one of the Handler
     * fields below.
     */
    private InspectHouseServices mServices;
    /**
     * Record key read from the intent; the details, score and timeline requests all send it.
     */
    private String mUUID;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled rather than replaced, so the
     * adapter keeps seeing the same object.
     */
    private List<InspectHouseTimeLine> mTimeLineDatas;
    private BaseListViewAdapter<InspectHouseTimeLine> mAdapter;
    private InspectHouseDetails mDatas;
    private YF_Score mDatas2;
    /**
     * Formats the operation time sent with a status change.
     */
    private SimpleDateFormat mFormat;

    /**
     * These row views are reassigned on every convert call, so they point at the row being bound
     * at that moment; updateTextColorStatus styles whatever row they currently hold.
     */
    private TextView mTvStatus, mTvNode, mTvOperator, mTvLeftK, mTvRightK, mTvMemo;
    private TextView mTvOperate;
    private TextView mTvMonth;
    private TextView mTvHour;
    private TextView mTvTel;
    private LinearLayout mRl;
    /**
     * 1-based position of the timeline row being bound, recomputed in convert and used to pick its
     * styling.
     */
    private int mCurrentPos = 0;
    private String mCommunityName;
    /**
     * Set only when the details response succeeds; the dial action uses it, so it is null until
     * then.
     */
    private String mCurrentOwnerTel;
    /**
     * Server id of the order, filled from the details response and sent as the target of a status
     * change.
     */
    private String mCurrentOrderId;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_house_inspection_details);
        mTimeLineDatas = new ArrayList<>();
        mServices = new InspectHouseServices(this);
        // The fixed pattern and Locale.CHINA keep the timestamp format the same whatever the
        // device locale.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mUUID = getIntent().getStringExtra("UUID");
        // Prefixed to the room abbreviation when the details arrive, so the room line reads
        // community name plus room.
        mCommunityName = getIntent().getStringExtra("CommunityName");
        mIBtnBack = findViewById(R.id.ibtn_back);
        mTvOwnerName = findViewById(R.id.tv_owner_name);
        mTvOwnerTel = findViewById(R.id.tv_owner_tel);
        mTvOrderStatus = findViewById(R.id.tv_order_status);
        mTvRoomNo = findViewById(R.id.tv_owner_room_num);
        mTvOrder = findViewById(R.id.tv_leibie);
        mTvScore = findViewById(R.id.tv_score);
        mTvRemark = findViewById(R.id.tv_remark);
        mLinearScore = findViewById(R.id.ll);
        mTvPlace = findViewById(R.id.tv_buwei);
        mTvList = findViewById(R.id.tv_jianchaxiang);
        mTvDesc = findViewById(R.id.tv_miaoshu);
        mTvExceptionNo = findViewById(R.id.tv_exception_order_num);
        mTvTime = findViewById(R.id.tv_owner_commit_time);
        mTvPic = findViewById(R.id.tv_pic);
        mHsv = findViewById(R.id.hsv_scrollview);
        mExceptionPicture = findViewById(R.id.ll_house_inspection_picture_list);
        mSvTimeLine = findViewById(R.id.slv_house_inspection_timeline);
        mTvLeft = findViewById(R.id.tv_status1);
        mTvRight = findViewById(R.id.tv_status2);
        mRl = findViewById(R.id.rl);

        // iSInternetState, mTel and mToken come from DefaultBaseActivity; when offline no request
        // is sent and the views keep their layout defaults.
        if (iSInternetState) {
            mServices.getRecordInfoByUUID(mTel, mToken, mUUID, HandlerGetInfo);
            mServices.getScore(mTel, mToken, mUUID, HandlerGetScore);
            mServices.getTimeLineByUUID(mTel, mToken, mUUID, HandlerTimeLine);
        }

        // Builds mAdapter, which HandlerTimeLine needs to call notifyDataSetChanged when the
        // timeline arrives.
        initTimeLine();

    }

    private void initTimeLine() {
        mSvTimeLine.setDividerHeight(0);
        mCurrentPos = 0;
        // Renders one timeline entry per row, styling it by its position in mTimeLineDatas.
        mAdapter = new BaseListViewAdapter<InspectHouseTimeLine>(this, R.layout.item_inspection_house_timeline, mTimeLineDatas) {
            @Override
            public void convert(BaseViewHolder holder, InspectHouseTimeLine item) {
                // Position comes from indexOf: with three entries, the first item gets 1, the
                // second 2 and the third 3.
                mCurrentPos = mTimeLineDatas.indexOf(item) + 1;
                if (mCurrentPos > mTimeLineDatas.size()) mCurrentPos = 1;
                mTvOperate = holder.getView(R.id.tv_caozuoshuoming);
                mTvOperate.setVisibility(View.GONE);
                mTvStatus = holder.getView(R.id.tv_status);
                mTvNode = holder.getView(R.id.tv_jiedian);
                mTvOperator = holder.getView(R.id.tv_caozuoren);
                mTvMemo = holder.getView(R.id.tv_beizhu);
                mTvLeftK = holder.getView(R.id.tv_left_kuohao);
                mTvRightK = holder.getView(R.id.tv_right_kuohao);
                mTvMonth = holder.getView(R.id.tv_month);
                mTvHour = holder.getView(R.id.tv_hour);
                mTvTel = holder.getView(R.id.tv_tel);

                // With Created laid out as yyyy-MM-dd HH:mm:ss, characters 5–9 give MM-dd and
                // 11–15 give HH:mm; a value shorter than 16 characters throws
                // StringIndexOutOfBoundsException.
                String month = item.Created.substring(5, 10);
                String hour = item.Created.substring(11, 16);
                mTvMonth.setText(month);
                mTvHour.setText(hour);
                mTvMemo.setText("备注：" + item.Memo);
                mTvTel.setText(item.StaffTel);
                mTvOperator.setText("操作人：" + item.StaffName);

                // Maps the numeric status 0–3 to a label for the row; any other value leaves the
                // status and node texts untouched.
                switch (item.Status) {
                    case 0:
                        mTvStatus.setText("待处理");
                        mTvNode.setText("节点：待处理");
                        break;
                    case 1:
                        mTvStatus.setText("处理中");
                        mTvNode.setText("节点：" + "处理中");
                        break;
                    case 2:
                        mTvStatus.setText("已处理");
                        mTvNode.setText("节点：" + "已处理");
                        break;
                    case 3:
                        mTvStatus.setText("无效提交");
                        mTvNode.setText("节点：" + "无效提交");
                        break;
                }

                ImageView ivUp = holder.getView(R.id.iv_up);
                View viewDown = holder.getView(R.id.view_down);
                // A single entry is dark, shows the up marker and hides the down connector. With
                // three entries, row 1 is dark with the green marker and both connectors shown.
                // Row 2 is gray with the down connector shown. Row 3 is gray with the down
                // connector hidden, ending the line.
                if (mTimeLineDatas.size() == 1) {
                    updateTextColorStatus(true);
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.GONE);
                } else if (mCurrentPos == 1) {
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.VISIBLE);
                    updateTextColorStatus(true);
                    ivUp.setImageResource(R.mipmap.timeline_green2);
                } else {
                    if (mCurrentPos == mTimeLineDatas.size()) {
                        viewDown.setVisibility(View.GONE);
                    } else {
                        viewDown.setVisibility(View.VISIBLE);
                    }
                    updateTextColorStatus(false);
                    ivUp.setImageResource(R.mipmap.timeline_gray2);
                }
            }
        };
        mSvTimeLine.setAdapter(mAdapter);
        mSvTimeLine.setFocusable(false);

    }

    /**
     * Styles the row currently held in the shared view fields, so it must run after convert has
     * assigned them. true gives dark #4A4A4A with fake bold on month, hour and status; false gives
     * gray #9B9B9B on the same text views.
     */
    private void updateTextColorStatus(boolean flag) {
        if (flag) {
            mTvMonth.setTextColor(Color.parseColor("#4A4A4A"));
            TextPaint paint = mTvMonth.getPaint();
            paint.setFakeBoldText(true);
            mTvHour.setTextColor(Color.parseColor("#4A4A4A"));
            TextPaint paint2 = mTvHour.getPaint();
            paint2.setFakeBoldText(true);
            mTvStatus.setTextColor(Color.parseColor("#4A4A4A"));
            TextPaint paint3 = mTvStatus.getPaint();
            paint3.setFakeBoldText(true);
            mTvNode.setTextColor(Color.parseColor("#4A4A4A"));
            mTvOperator.setTextColor(Color.parseColor("#4A4A4A"));
            mTvLeftK.setTextColor(Color.parseColor("#4A4A4A"));
            mTvRightK.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMemo.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            mTvMonth.setTextColor(Color.parseColor("#9B9B9B"));
            mTvHour.setTextColor(Color.parseColor("#9B9B9B"));
            mTvStatus.setTextColor(Color.parseColor("#9B9B9B"));
            mTvNode.setTextColor(Color.parseColor("#9B9B9B"));
            mTvOperator.setTextColor(Color.parseColor("#9B9B9B"));
            mTvLeftK.setTextColor(Color.parseColor("#9B9B9B"));
            mTvRightK.setTextColor(Color.parseColor("#9B9B9B"));
            mTvMemo.setTextColor(Color.parseColor("#9B9B9B"));
        }
    }

    @Override
    public void initEvent() {
        // Both action buttons share this listener; onClick tells them apart by id and then by
        // their current label.
        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The action buttons act on their displayed text, so the literals here must match exactly
        // the labels HandlerGetInfo sets. The status codes sent are "1" (in progress), "2"
        // (handled) and "3" (invalid).
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.tv_status1:
                String leftText = mTvLeft.getText().toString().trim();
                switch (leftText) {
                    case "联系业主":
                        // ACTION_DIAL opens the dialer with the owner number filled in but does
                        // not place the call, so no call permission is needed.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCurrentOwnerTel)));
                        break;
                    case "更改为无效异常":
                        showAlertDialog("3");
                        break;
                }
                break;
            case R.id.tv_status2:
                String rightText = mTvRight.getText().toString().trim();
                switch (rightText) {
                    case "更改为处理中":
                        showAlertDialog("1");
                        break;
                    case "更改为已处理":
                        showAlertDialog("2");
                        break;
                }
                break;
        }
    }

    /**
     * The back key closes the screen as soon as it is pressed down; the release event never
     * reaches the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks for a description before changing the order to status, the code passed in by onClick.
     * The dialog ignores back presses and outside touches, so it closes only through its cancel or
     * confirm button.
     */
    private void showAlertDialog(final String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_inspection_house_change_status, null);
        builder.setView(view);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvAddDesc = view.findViewById(R.id.tv_add_desc);
        final EditText mEtDesc = view.findViewById(R.id.et_desc);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvAddDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each change record gets a new random UUID with its hyphens removed, leaving 32
                // hex characters.
                String uuid = String.valueOf(UUID.randomUUID()).replace("-", "");
                String time = mFormat.format(new Date());
                String desc = mEtDesc.getText().toString();
                // The dialog closes right after the request is sent; the result arrives later on
                // HandlerChangeStatus.
                mServices.changeOrderStatus(mTel, mToken, uuid, mCurrentOrderId, time, mSid, mSname, mTel, desc, status, HandlerChangeStatus);
                dialog.cancel();
            }
        });

    }

    /**
     * Handles the result of a status change. On success it hides the action bar mRl so the same
     * change cannot be sent again. It does not reload the details or the timeline, so the status
     * label keeps its old text.
     */
    private Handler HandlerChangeStatus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mRl.setVisibility(View.GONE);
                    showTip(String.valueOf(msg.obj));
                    showTip(String.valueOf(msg.obj));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(String.valueOf(msg.obj));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the timeline. On success the list contents are replaced in place and the adapter
     * redraws every row, which recomputes each row's position styling.
     */
    private Handler HandlerTimeLine = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mTimeLineDatas.clear();
                    // Unchecked cast: the service is expected to put a collection of
                    // InspectHouseTimeLine in msg.obj on success.
                    mTimeLineDatas.addAll((Collection<? extends InspectHouseTimeLine>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("数据请求失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the owner score. A successful but null result means no rating, so the score block is
     * hidden.
     */
    private Handler HandlerGetScore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mLinearScore.setVisibility(View.VISIBLE);
                        mDatas2 = (YF_Score) msg.obj;
                        // An empty memo or score is shown as "-" rather than left blank.
                        if (TextUtils.isEmpty(mDatas2.Memo)) mTvRemark.setText("评价内容：-");
                        else mTvRemark.setText("评价内容：" + mDatas2.Memo);
                        if (TextUtils.isEmpty(mDatas2.Score)) mTvScore.setText("业主评分：-");
                        else
                            mTvScore.setText("业主评分：" + mDatas2.Score + " (总分：5)");
                    } else {
                        mLinearScore.setVisibility(View.GONE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("数据请求失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the order details. It fills the text fields, sets the status label and action buttons,
     * and builds the photo strip.
     */
    private Handler HandlerGetInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mDatas = (InspectHouseDetails) msg.obj;
                    mCurrentOwnerTel = mDatas.Tel;
                    mCurrentOrderId = mDatas.Id;
                    mTvOwnerName.setText(mDatas.ResidentName);
                    mTvOwnerTel.setText(mDatas.Tel);
                    mTvRoomNo.setText(mCommunityName + mDatas.RoomAbb);
                    mTvOrder.setText(mDatas.TypeName);
                    mTvPlace.setText(mDatas.Position);
                    mTvList.setText(mDatas.InspectionItem);
                    mTvExceptionNo.setText(mDatas.OrderNumber);
                    mTvTime.setText(mDatas.Created);
                    mTvDesc.setText(mDatas.Content);
                    // Status "0" offers dial plus "move to in progress"; "1" offers "mark invalid"
                    // plus "mark handled". Statuses "2" and "3" hide the action bar because no
                    // further change is offered; other values leave the bar and buttons as they
                    // were.
                    switch (mDatas.Status) {
                        case "0":
                            mTvOrderStatus.setText("待处理");
                            mRl.setVisibility(View.VISIBLE);
                            mTvLeft.setText("联系业主");
                            mTvLeft.setBackground(getResources().getDrawable(R.drawable.border7));
                            mTvRight.setText("更改为处理中");
                            mTvRight.setBackground(getResources().getDrawable(R.drawable.border5));
                            break;
                        case "1":
                            mTvOrderStatus.setText("处理中");
                            mRl.setVisibility(View.VISIBLE);
                            mTvLeft.setText("更改为无效异常");
                            mTvLeft.setBackground(getResources().getDrawable(R.drawable.border10));
                            mTvRight.setText("更改为已处理");
                            mTvRight.setBackground(getResources().getDrawable(R.drawable.border5));
                            break;
                        case "2":
                            mTvOrderStatus.setText("已处理");
                            mRl.setVisibility(View.GONE);
                            break;
                        case "3":
                            mTvOrderStatus.setText("无效异常");
                            mRl.setVisibility(View.GONE);
                            break;
                    }

                    // ContentImg holds comma-separated image ids; when it is empty, the photo
                    // title and strip are both hidden.
                    if (TextUtils.isEmpty(mDatas.ContentImg)) {
                        mTvPic.setVisibility(View.GONE);
                        mHsv.setVisibility(View.GONE);
                    } else {//显示异常照片
                        mTvPic.setVisibility(View.VISIBLE);
                        mHsv.setVisibility(View.VISIBLE);

                        String spaceDesc = mDatas.ContentImg;
                        String[] imageIds = spaceDesc.split(",");

                        // Creates one thumbnail per id and appends it to the photo row in the
                        // order the ids appear.
                        for (final String imageid : imageIds) {
                            final ImageView iv = new ImageView(HouseInspectionDetails.this);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv.setPadding(2, 2, 2, 2);
                            mExceptionPicture.addView(iv);
                            // The layout params are read only after addView, because the
                            // LinearLayout gives the view its default LinearLayout.LayoutParams
                            // when adding it; before that the cast would receive null.
                            LinearLayout.LayoutParams ivLayoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                            ivLayoutParams.setMargins(0, 8, 0, 8);
                            // Each thumbnail is a square, a quarter of the screen width in dp
                            // minus 16, converted to pixels: on a 360 dp wide screen that is 360/4
                            // − 16 = 74 dp per side.
                            ivLayoutParams.width = Utility.dip2px(HouseInspectionDetails.this, Utility.getScreenWidthforDIP(HouseInspectionDetails.this) / 4 - 16);
                            ivLayoutParams.height = Utility.dip2px(HouseInspectionDetails.this, Utility.getScreenWidthforDIP(HouseInspectionDetails.this) / 4 - 16);
                            iv.setLayoutParams(ivLayoutParams);
                            Log.e("xpxpxp", "222imageIds==" + imageid);
                            // Glide is given the application context, so the load is not tied to
                            // this activity's lifecycle; the image URL is built from the id by the
                            // service.
                            Glide.with(getApplicationContext()).load(mServices.GetImageUrl(imageid)).into(iv);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passes the image id under "position", together with the
                                    // thumbnail's on-screen position and size, so the detail
                                    // screen can start from the thumbnail's location.
                                    Intent intent = new Intent(HouseInspectionDetails.this, SpaceImageDetailActivity.class);
                                    intent.putExtra("position", imageid);
                                    int[] location = new int[2];
                                    iv.getLocationOnScreen(location);
                                    intent.putExtra("locationX", location[0]);
                                    intent.putExtra("locationY", location[1]);
                                    intent.putExtra("width", iv.getWidth());
                                    intent.putExtra("height", iv.getHeight());
                                    startActivity(intent);
                                    /**
                                     * 去掉Activity跳转动画
                                     */
                                    overridePendingTransition(0, 0);
                                }
                            });
                        }
                    }
                    break;
                // Both failure kinds show the same network-error tip and leave the screen as it
                // was.
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
