/*
 * Shows the detail screen for one inventory requisition. initView binds the views, reads the
 * request ID from the launching intent and asks InventoryServices for the record. When the reply
 * arrives, HandlerGetDetails fills the header, the goods list, the horizontal approver strip and a
 * reversed operation timeline. All three adapters are built only in the success branch, reading
 * the ShenQingDetailsBean kept in mDatas, which the cancel action also needs for its ID and CID.
 * Timeline rows are colored through activity fields that each row bind overwrites before
 * updateTextColorStatus reads them.
 */
package com.zenrotec.Property.Activity.inventory;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.adapter.RvShowShenPiManAdapter;
import com.zenrotec.business.Entities.Inventory_Approval_List;
import com.zenrotec.business.Entities.Inventory_Approval_Oper_List;
import com.zenrotec.business.Entities.Inventory_Use_Detail_List;
import com.zenrotec.business.Entities.ShenQingDetailsBean;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 功能: 库存申请 我的申请 申请详情
 */
public class ShenQingDetails extends DefaultBaseActivity {

    private CircleImageView mCivPic;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvStatus2;
    private TextView mTvOrderNo;
    private TextView mTvCommunityName;
    private TextView mTvCompanyName;
    private TextView mTvExplain;
    private CustomerListView mLvGoods;
    private BaseListViewAdapter<Inventory_Use_Detail_List> mGoodsAdapter;
    private List<Inventory_Use_Detail_List> mGoodsDatas;

    /**
     * Approver entries taken straight from the loaded bean; its size is shown next to the approver
     * heading.
     */
    private List<Inventory_Approval_List> mApprovalDatas;


    private CustomerListView mLvTimeLines;
    private BaseListViewAdapter<Inventory_Approval_Oper_List> mTimeLineAdapter;
    private List<Inventory_Approval_Oper_List> mTimeLineDatas;

    private InventoryServices mServices;

    private ShenQingDetailsBean mDatas;
    private TextView mTv11;
    private TextView mTv22;

    private RelativeLayout mRe;
    private TextView mTvCancel;

    /*标题栏*/
    private TextView mTvTitle;
    private ImageButton mIBtnBack;

    /**
     * Request ID from the launching intent's "ID" extra, sent with the details request;
     * getStringExtra yields null when the extra is absent.
     */
    private String mID;

    /*适配器中的时间轴布局的控件*/
    private TextView mTvStatus;
    private TextView mTvOperator;
    private TextView mTvMemo;
    private TextView mTvMonth;
    private TextView mTvHour;
    /**
     * 1-based position of the timeline row being bound, recomputed on every convert call and used
     * to choose first, middle or last styling.
     */
    private int mCurrentPos = 0;


    private TextView mTvShenPiRenSize;
    private RecyclerView mRv;
    private RvShowShenPiManAdapter mApprovalAdapter;


    /**
     * The timeline cuts fixed character ranges out of this pattern's output, so the pattern and
     * those substrings must change together.
     */
    private SimpleDateFormat mFormat;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing_details);
        mID=getIntent().getStringExtra("ID");
        mServices = new InventoryServices(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("详情");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvStatus2 = (TextView) findViewById(R.id.tv_status);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_number);
        mTvCommunityName = (TextView) findViewById(R.id.tv_community_name);
        mTvCompanyName = (TextView) findViewById(R.id.tv_company);
        mTvExplain = (TextView) findViewById(R.id.tv_explain);
        mLvGoods = (CustomerListView) findViewById(R.id.lv_listview);
        mLvTimeLines = (CustomerListView) findViewById(R.id.lv_listview2);
        mRe = (RelativeLayout) findViewById(R.id.rl);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mCivPic = (CircleImageView) findViewById(R.id.civ_pic);
        mTvShenPiRenSize = (TextView) findViewById(R.id.tv_shenpi_size);
        mRv = (RecyclerView) findViewById(R.id.rv_recyclerview);
        mTv11 = (TextView) findViewById(R.id.tv11);
        mTv22 = (TextView) findViewById(R.id.tv22);

        mTv11.setText("物品明细");
        mTv22.setText("领用说明");

        // The request starts here, so every view field above must be bound before the reply can
        // arrive.
        obtainDatas();
    }

    private void obtainDatas() {
        // Without network nothing is requested and no loading indicator appears, so the screen
        // keeps its layout defaults.
        if (iSInternetState) {
            showLoading();
            mServices.obtainShenQingDetails(mTel, mToken, mID, HandlerGetDetails);

        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the activity; the service reports its outcome through msg.what.
     */
    Handler HandlerGetDetails = new Handler() {
        public void handleMessage(Message msg) {
            // Closed before the switch so the loading indicator goes away for success, both
            // failure codes and unknown codes alike.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas = (ShenQingDetailsBean) msg.obj;
                        // Adapters are built from the fresh bean before the header is filled; a
                        // success message with a null obj leaves the screen untouched.
                        initGoodsAdapter();
                        initShenPiRenAdapter();
                        initTimeLineAdapter();

                        //头像
                        if (TextUtils.isEmpty(mDatas.ApplicantImg)) {
                            mCivPic.setImageResource(R.mipmap.default_pic);
                        } else {
                            Glide.with(getApplicationContext()).load(new BaseServices().GetImageUrl(mDatas.ApplicantImg)).into(mCivPic);
                        }

                        mTvName.setText(mDatas.ApplicantName);
                        mTvTime.setText("申请时间：" + mFormat.format(mDatas.CreateDay));

                        // Only status 0 makes mRe visible. 1 and 2 map to approved and rejected,
                        // and any other value, such as 3 or -1, falls through to the cancelled
                        // label.
                        if (mDatas.ApprovalStatus == 0) {
                            mRe.setVisibility(View.VISIBLE);
                            mTvStatus2.setText("申请中");
                            mTvStatus2.setTextColor(getResources().getColor(R.color.status_2));
                        } else if (mDatas.ApprovalStatus == 1) {
                            mTvStatus2.setText("审批通过");
                            mTvStatus2.setTextColor(getResources().getColor(R.color.status_3));
                        } else if (mDatas.ApprovalStatus == 2) {
                            mTvStatus2.setText("审批未通过");
                            mTvStatus2.setTextColor(getResources().getColor(R.color.status_4));
                        } else {
                            mTvStatus2.setText("取消申请");
                            mTvStatus2.setTextColor(getResources().getColor(R.color.status_6));
                        }

                        mTvOrderNo.setText(mDatas.Number);
                        mTvCommunityName.setText(mDatas.CName);
                        mTvCompanyName.setText(mDatas.UseUnitName);

                        if (TextUtils.isEmpty(mDatas.Remark)) {
                            mTvExplain.setText("暂无领用说明");
                        } else {
                            mTvExplain.setText(mDatas.Remark);
                        }
                    }

                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("请求出错,请稍后重试");
                    break;
                case BaseServices.DATA_FAILURE:
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    showTip(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 物品明细
     */
    private void initGoodsAdapter() {
        // The bean's list is used as is, without copying, so the adapter shows the same list
        // object the bean holds.
        mGoodsDatas = mDatas.Inventory_Use_Detail_List;
        mGoodsAdapter = new BaseListViewAdapter<Inventory_Use_Detail_List>(this, R.layout.list_item_shenpi_details, mGoodsDatas) {
            @Override
            public void convert(BaseViewHolder holder, Inventory_Use_Detail_List ck) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_pic);
                if (TextUtils.isEmpty(ck.AssetImgs)) {
                    imageView.setImageResource(R.mipmap.default_pic_goods);
                } else {
                    // Keeps only the first of several comma-separated image names and writes it
                    // back into the item. For example, "a.jpg,b.jpg" becomes "a.jpg", so later
                    // binds of the same item skip the split.
                    if (ck.AssetImgs.contains(",")) {
                        ck.AssetImgs = ck.AssetImgs.split(",")[0];
                    }
                    Glide.with(ShenQingDetails.this).load(new BaseServices().GetImageUrl(ck.AssetImgs)).into(imageView);
                }

                holder.setText(R.id.tv_ck_name, ck.WareHouseName);
                Log.e("testsss","ck.cnt=="+ck.cnt);
                holder.setText(R.id.tv_count, "申请数量：" + ck.cnt);
                holder.setText(R.id.tv_goods_name, ck.AssetName);
                // Brand and model share one line, joined by a spaced vertical bar.
                holder.setText(R.id.tv_brand_model, ck.AssetBrand + "  |  " + ck.AssetModel);
            }
        };
        mLvGoods.setAdapter(mGoodsAdapter);
    }

    /**
     * 审批人
     */
    private void initShenPiRenAdapter() {
        mApprovalDatas = mDatas.Inventory_Approval_List;
        // The count is shown in parentheses; three approvers give "(3)".
        mTvShenPiRenSize.setText("(" + mApprovalDatas.size() + ")");

        mApprovalAdapter = new RvShowShenPiManAdapter(this, mApprovalDatas);
        mRv.setAdapter(mApprovalAdapter);

        // A horizontal layout makes the approvers scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRv.setLayoutManager(layoutManager);

    }

    /**
     * 时间轴
     */
    private void initTimeLineAdapter() {
        int size = mDatas.Inventory_Approval_Oper_List.size();
        // A new list is made on every load, so clear() has nothing to remove here.
        mTimeLineDatas = new ArrayList<>();
        mTimeLineDatas.clear();

        //倒序放入时间轴数据
        int currentKey = size;
        // currentKey runs from size-1 down to 0, so with size 3, positions 0, 1 and 2 receive
        // source items 2, 1 and 0, reversing the source order.
        for (int i = 0; i < size; i++) {
            currentKey--;
            mTimeLineDatas.add(i, mDatas.Inventory_Approval_Oper_List.get(currentKey));

        }

        mTimeLineAdapter = new BaseListViewAdapter<Inventory_Approval_Oper_List>(this, R.layout.item_inspection_house_timeline2, mTimeLineDatas) {
            @Override
            public void convert(BaseViewHolder holder, Inventory_Approval_Oper_List back) {
                // The position comes from looking the item up in mDatas and adding one; a result
                // above mDatas.size() is reset to 1, the first-row value.
                mCurrentPos = mDatas.indexOf(back) + 1;
                if (mCurrentPos > mDatas.size()) {
                    mCurrentPos = 1;//把计数器置为默认值
                }

                // These fields must be set before the color update below, which reads them;
                // calling updateTextColorStatus earlier would restyle the previously bound row.
                mTvStatus = (TextView) holder.getView(R.id.tv_status);
                mTvOperator = (TextView) holder.getView(R.id.tv_caozuoren);
                mTvMemo = (TextView) holder.getView(R.id.tv_beizhu);
                mTvMonth = (TextView) holder.getView(R.id.tv_month);
                mTvHour = (TextView) holder.getView(R.id.tv_hour);

                // In yyyy-MM-dd HH:mm output, characters 5 to 10 hold MM-dd and 11 to 16 hold
                // HH:mm, so a different pattern would break both substrings.
                String month = mFormat.format(back.CreateDay).substring(5, 10);
                String hour = mFormat.format(back.CreateDay).substring(11, 16);
                mTvMonth.setText(month);
                mTvHour.setText(hour);
                mTvOperator.setText("操作人：" + back.StaffName);
                mTvStatus.setText(back.OperName);

                // An empty or null remark hides the memo line. The else branch re-shows it because
                // list rows can be reused for other items.
                if (TextUtils.isEmpty(back.Remark)) {
                    mTvMemo.setVisibility(View.GONE);
                } else {
                    mTvMemo.setVisibility(View.VISIBLE);
                    mTvMemo.setText("备注：" + back.Remark);
                }

                ImageView background = (ImageView) holder.getView(R.id.iv_up);
                View view = holder.getView(R.id.view_down);

                // Single-entry case: dark text, top marker shown, and the downward connector
                // hidden since nothing follows.
                if (mDatas.size() == 1) {//只有一条数据
                    updateTextColorStatus(true);
                    background.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                } else if (mCurrentPos == 1) {//时间线的第一个位置
                    // First row of several: green marker, dark text and connector shown.
                    background.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    background.setImageResource(R.mipmap.timeline_green2);
                    updateTextColorStatus(true);
                } else {
                    // Every later row gets a gray marker and gray text; only the last one hides
                    // its downward connector.
                    if (mCurrentPos == mDatas.size()) {//时间线的最后一个位置
                        view.setVisibility(View.GONE);
                    } else {//时间线的中间位置
                        view.setVisibility(View.VISIBLE);
                    }
                    background.setImageResource(R.mipmap.timeline_gray2);
                    updateTextColorStatus(false);
                }
            }
        };

        mLvTimeLines.setAdapter(mTimeLineAdapter);
    }

    //修改时间轴中文字的颜色
    private void updateTextColorStatus(boolean flag) {
        // true gives dark #4A4A4A text plus fake bold on month, hour and status; false only sets
        // the gray #9B9B9B color.
        if (flag) {
            mTvMonth.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMonth.getPaint().setFakeBoldText(true);
            mTvHour.setTextColor(Color.parseColor("#4A4A4A"));
            mTvHour.getPaint().setFakeBoldText(true);
            mTvStatus.setTextColor(Color.parseColor("#4A4A4A"));
            mTvStatus.getPaint().setFakeBoldText(true);
            mTvOperator.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMemo.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            mTvMonth.setTextColor(Color.parseColor("#9B9B9B"));
            mTvHour.setTextColor(Color.parseColor("#9B9B9B"));
            mTvStatus.setTextColor(Color.parseColor("#9B9B9B"));
            mTvOperator.setTextColor(Color.parseColor("#9B9B9B"));
            mTvMemo.setTextColor(Color.parseColor("#9B9B9B"));
        }
    }

    @Override
    public void initEvent() {
        // Both views route their clicks to this activity's onClick.
        mTvCancel.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:

                // Passes the request ID and CID to ShenQingCancel, so mDatas must already hold a
                // loaded record when this is tapped.
                HashMap<String ,String>map=new HashMap<>();
                map.put("ID",mDatas.ID);
                map.put("CID",mDatas.CID);
                gotoActivity(ShenQingCancel.class.getName(),map);
                break;
            case R.id.header_back:
                // Back closes only this screen.
                finish();
                break;
            default:
                break;
        }
    }
}
