/*
 * Shows the details of one approval item, whose type comes from the "From" extra: 1 is a use
 * request, 2 a purchase and 3 a reimbursement. initView reads the intent, adapts the header rows
 * to the type and starts one service request, whose reply arrives in the matching Handler. That
 * Handler stores the returned bean in its own field and then calls initGoodsAdapter,
 * initShenPiRenAdapter and initTimeLineAdapter, which read that field, so the assignment has to
 * come first. The timeline row binders share mCurrentPos and the mTvStatus2, mTvOperator, mTvMemo,
 * mTvMonth and mTvHour fields with updateTextColorStatus. The agree and reject buttons pass the
 * result, the item ID, the type and the CID on to ShenPiResult.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zenrotec.Property.Utils.adapter.RvShowBaoXiaoShenPiManAdapter;
import com.zenrotec.business.Entities.CaiGouDetailsBean;
import com.zenrotec.business.Entities.Inventory_Approval_List;
import com.zenrotec.business.Entities.Inventory_Approval_Oper_List;
import com.zenrotec.business.Entities.Inventory_Use_Detail_List;
import com.zenrotec.business.Entities.Reimbursement_Detail_List;
import com.zenrotec.business.Entities.Reimbursement_Oper_List;
import com.zenrotec.business.Entities.ShenQingDetailsBean;
import com.zenrotec.business.Entities._Inventory_Purchase_DetailList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 审批详情页面（领用、采购、报销）
 */
public class ShenPiDetails extends DefaultBaseActivity {
    /**
     * mTvStatus2, mTvOperator, mTvMemo, mTvMonth and mTvHour are not looked up in initView. The
     * timeline binders point them at the current row's views, and updateTextColorStatus then
     * styles them.
     */
    private TextView mTvTitle, mTvName, mTvTime, mTvNum, mTvCname, mTvUseUnit, mTvUseExplain, mTvCancel,
            mTvAgree, mTvStatus, mTvStatus2, mTvOperator, mTvMemo, mTvMonth, mTvHour, mTvShenPiRenSize, mTv11, mTv22, mTvTotalFee;
    private ImageButton mIBtnBack;
    private CircleImageView mCivPic;
    private CustomerListView mLvGoods, mLvTimeLines;
    private BaseListViewAdapter<Inventory_Use_Detail_List> mGoodsAdapter;
    private BaseListViewAdapter<Inventory_Approval_Oper_List> mTimeLineAdapter;
    private BaseListViewAdapter<Reimbursement_Detail_List> mBXGoodsAdapter;
    private BaseListViewAdapter<Reimbursement_Oper_List> mBXTimeLineAdapter;
    private BaseListViewAdapter<_Inventory_Purchase_DetailList> mCaiGouAdapter;
    /**
     * Points at the approver list of the type 1 or type 2 bean. It is filled only by
     * initShenPiRenAdapter.
     */
    private List<Inventory_Approval_List> mApprovalDatas;
    private List<_Inventory_Purchase_DetailList> mCaiGouDatas;
    private RecyclerView mRv;
    private RvShowShenPiManAdapter mApprovalAdapter;
    private RvShowBaoXiaoShenPiManAdapter mApprovalAdapter2;
    private RelativeLayout mRe;
    private LinearLayout mLinear;
    private LinearLayout mLinear1;
    private InventoryServices mServices;
    private List<Inventory_Use_Detail_List> mGoodsDatas;
    /**
     * Each bean field is filled only by the Handler for its own type (mDatas for 1, mDatas2 for 2,
     * mBXDatas for 3). The other two stay null, and to() checks for that.
     */
    private ShenQingDetailsBean mDatas;
    private CaiGouDetailsBean mDatas2;
    private CaiGouDetailsBean mBXDatas;
    private String mID;
    private String mCname;
    private String mCid;
    /**
     * When true, the item has already been handled: the agree/reject bar is hidden and the stored
     * status is shown. When false, the bar is visible and the status is fixed to pending.
     */
    private boolean mStatus;
    /**
     * Comes from the "From" extra and defaults to -1. With -1, initView sends no request.
     */
    private int mType;
    /**
     * Counts the timeline rows bound so far and wraps back to 1, so it marks which position a row
     * holds when the row is styled.
     */
    private int mCurrentPos = 0;
    /**
     * The "#0.00" pattern always gives two decimals and at least one integer digit. For example, 5
     * becomes "5.00" and 0.456 becomes "0.46".
     */
    private DecimalFormat mDecimalFormat;
    /**
     * Running total for the type 2 or type 3 rows. It starts at 0, and initGoodsAdapter adds every
     * row onto whatever value it already holds.
     */
    double mTotalFee;
    private SimpleDateFormat mFormat;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenpi_details);
        // The ID and CID are sent to the service. Cname is shown only for reimbursements, and
        // Status sets mStatus.
        mID = getIntent().getStringExtra("ID");
        mCid = getIntent().getStringExtra("CID");
        mCname = getIntent().getStringExtra("Cname");
        mType = getIntent().getIntExtra("From", -1);
        mStatus = getIntent().getBooleanExtra("Status", false);
        mServices = new InventoryServices(this);
        // A fixed-width pattern, so the timeline binders can cut fixed character ranges out of its
        // output.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mCivPic = (CircleImageView) findViewById(R.id.civ_pic);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvNum = (TextView) findViewById(R.id.tv_order_number);
        mTvCname = (TextView) findViewById(R.id.tv_community_name);
        mTvUseUnit = (TextView) findViewById(R.id.tv_company);
        mTvUseExplain = (TextView) findViewById(R.id.tv_explain);

        mLvGoods = (CustomerListView) findViewById(R.id.lv_listview);
        mLvTimeLines = (CustomerListView) findViewById(R.id.lv_listview2);

        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvAgree = (TextView) findViewById(R.id.tv_agree);
        mTvStatus = (TextView) findViewById(R.id.tv_status);

        mLinear = (LinearLayout) findViewById(R.id.ll_jujue_tongyi);

        mTvShenPiRenSize = (TextView) findViewById(R.id.tv_shenpi_size);
        mRv = (RecyclerView) findViewById(R.id.rv_recyclerview);

        mRe = (RelativeLayout) findViewById(R.id.rl_useunit);

        mTv11 = (TextView) findViewById(R.id.tv11);
        mTv22 = (TextView) findViewById(R.id.tv22);

        mLinear1 = (LinearLayout) findViewById(R.id.ll1);
        mTvTotalFee = (TextView) findViewById(R.id.tv_baoxiao_total);

        mTvTitle.setText("详情");
        // Types 2 and 3 hide the use-unit row, show the total-amount row and relabel the two
        // section headers. Type 1 keeps the labels from the layout.
        if (mType == 2) {//采购
            mRe.setVisibility(View.GONE);
            mTv11.setText("采购明细");
            mTv22.setText("采购说明");
            mLinear1.setVisibility(View.VISIBLE);
        } else if (mType == 3) {//报销
            mRe.setVisibility(View.GONE);
            mLinear1.setVisibility(View.VISIBLE);
            mTv11.setText("报销明细");
            mTv22.setText("报销说明");
        }
        if (mStatus) {
            mLinear.setVisibility(View.GONE);
        } else {
            mLinear.setVisibility(View.VISIBLE);
        }
        // A request is sent only when iSInternetState is set, and only for types 1 to 3. Each
        // request names the Handler that matches its type.
        if (iSInternetState) {
            showLoading();
            if (mType == 1) {
                mServices.obtainShenQingDetails(mTel, mToken, mID, HandlerGetDetails);
            } else if (mType == 2) {
                mServices.obtainCaiGouDetails(mTel, mToken, mID, HandlerCGDetails);
            } else if (mType == 3) {
                // Only the reimbursement request also sends the CID extra.
                mServices.obtainBXDetail(mTel, mToken, mID, mCid, HandlerBXDetails);
            }
        }
        // Locale.US keeps the decimal point a dot, which lets plus parse the formatted text back.
        // This field must be set before any reply Handler runs initGoodsAdapter.
        mDecimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
    }

    @Override
    public void initEvent() {
        // All three views share onClick, which tells them apart by view ID.
        mIBtnBack.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);
    }

    /**
     * Receives the type 1 reply. msg.what chooses between a network failure, a server-side failure
     * that carries its text in obj, and success, which carries a ShenQingDetailsBean.
     */
    Handler HandlerGetDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is closed first, whatever the outcome.
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("请求出错,请稍后重试");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(String.valueOf(msg.obj));
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A successful reply with a null obj leaves the page unfilled.
                    if (msg.obj != null) {
                        mDatas = (ShenQingDetailsBean) msg.obj;
                        // mGoodsDatas must be set before initGoodsAdapter, which hands it to the
                        // list adapter.
                        mGoodsDatas = mDatas.Inventory_Use_Detail_List;
                        initGoodsAdapter();
                        initShenPiRenAdapter();
                        initTimeLineAdapter();
                        // An empty image name shows the bundled default avatar. Otherwise
                        // GetImageUrl turns the name into a URL that Glide loads.
                        if (TextUtils.isEmpty(mDatas.ApplicantImg)) {
                            mCivPic.setImageResource(R.mipmap.default_pic);
                        } else {
                            Glide.with(getApplicationContext())
                                    .load(mServices.GetImageUrl(mDatas.ApplicantImg))
                                    .into(mCivPic);
                        }
                        mTvName.setText(mDatas.ApplicantName);
                        mTvTime.setText("申请时间：" + mFormat.format(mDatas.CreateDay));
                        mTvNum.setText(mDatas.Number);
                        mTvCname.setText(mDatas.CName);
                        mTvUseUnit.setText(mDatas.UseUnitName);
                        // For handled items, ApprovalStatus 1, 2 and 3 map to passed, rejected and
                        // cancelled. Any other code, 0 included, shows as pending. Unhandled items
                        // always show pending.
                        if (mStatus) {
                            switch (mDatas.ApprovalStatus) {
                                case 1://已通过
                                    mTvStatus.setText("审批通过");
                                    mTvStatus.setTextColor(getResources().getColor(R.color.status_3));
                                    break;
                                case 2://被退回
                                    mTvStatus.setText("审批未通过");
                                    mTvStatus.setTextColor(getResources().getColor(R.color.status_4));
                                    break;
                                case 3://已取消
                                    mTvStatus.setText("取消申请");
                                    mTvStatus.setTextColor(getResources().getColor(R.color.status_6));
                                    break;
                                default://待审批
                                    mTvStatus.setText("待审批");
                                    mTvStatus.setTextColor(getResources().getColor(R.color.status_1));
                                    break;
                            }
                        } else {
                            mTvStatus.setText("待审批");
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_1));
                        }
                        // An empty remark falls back to fixed placeholder text.
                        if (TextUtils.isEmpty(mDatas.Remark)) {
                            mTvUseExplain.setText("暂无领用说明");
                        } else {
                            mTvUseExplain.setText(mDatas.Remark);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the type 2 reply. This switch on Status has no default branch, so a code outside 0
     * to 3 leaves the status view unchanged from the layout.
     */
    Handler HandlerCGDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("请求出错,请稍后重试");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(String.valueOf(msg.obj));
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2 = (CaiGouDetailsBean) msg.obj;
                        // mCaiGouDatas must be set before initGoodsAdapter sums and lists it.
                        mCaiGouDatas = mDatas2._Inventory_Purchase_DetailList;
                        initGoodsAdapter();
                        initShenPiRenAdapter();
                        initTimeLineAdapter();
                        if (TextUtils.isEmpty(mDatas2.ApplicantImg)) {
                            mCivPic.setImageResource(R.mipmap.default_pic);
                        } else {
                            Glide.with(getApplicationContext())
                                    .load(mServices.GetImageUrl(mDatas2.ApplicantImg))
                                    .into(mCivPic);
                        }
                        mTvName.setText(mDatas2.ApplicantName);
                        mTvTime.setText("申请时间：" + mFormat.format(mDatas2.CreateDay));
                        switch (mDatas2.Status) {
                            case 0://审批中
                                mTvStatus.setText("审批中");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_2));
                                break;
                            case 1://已通过
                                mTvStatus.setText("审批通过");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_3));
                                break;
                            case 2://被退回
                                mTvStatus.setText("审批未通过");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_4));
                                break;
                            case 3://已取消
                                mTvStatus.setText("取消申请");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_6));
                                break;
                        }
                        mTvNum.setText(mDatas2.Number);
                        mTvCname.setText(mDatas2.CName);
                        if (TextUtils.isEmpty(mDatas2.Remark)) {
                            mTvUseExplain.setText("暂无采购说明");
                        } else {
                            mTvUseExplain.setText(mDatas2.Remark);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the type 3 reply. The detail list is read straight from mBXDatas, and the community
     * name comes from the intent rather than the bean.
     */
    Handler HandlerBXDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("请求出错,请稍后重试");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(String.valueOf(msg.obj));
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mBXDatas = (CaiGouDetailsBean) msg.obj;
                        initGoodsAdapter();
                        initShenPiRenAdapter();
                        initTimeLineAdapter();
                        if (TextUtils.isEmpty(mBXDatas.ApplicantImg)) {
                            mCivPic.setImageResource(R.mipmap.default_pic);
                        } else {
                            Glide.with(getApplicationContext())
                                    .load(mServices.GetImageUrl(mBXDatas.ApplicantImg))
                                    .into(mCivPic);
                        }
                        mTvName.setText(mBXDatas.ApplicantName);
                        mTvTime.setText("申请时间：" + mFormat.format(mBXDatas.CreateDay));
                        switch (mBXDatas.Status) {
                            case 0://审批中
                                mTvStatus.setText("审批中");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_2));
                                break;
                            case 1://已通过
                                mTvStatus.setText("审批通过");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_3));
                                break;
                            case 2://被退回
                                mTvStatus.setText("审批未通过");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_4));
                                break;
                            case 3://已取消
                                mTvStatus.setText("取消申请");
                                mTvStatus.setTextColor(getResources().getColor(R.color.status_6));
                                break;
                        }
                        mTvNum.setText(mBXDatas.Number);
                        // Uses the Cname extra because this screen takes the community name from
                        // the intent.
                        mTvCname.setText(mCname);
                        if (TextUtils.isEmpty(mBXDatas.Remark)) {
                            mTvUseExplain.setText("暂无报销说明");
                        } else {
                            mTvUseExplain.setText(mBXDatas.Remark);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills the goods list for the current type. Type 1 lists requested items, type 2 lists
     * purchase rows and first sets the total, and every other value lists reimbursement rows, also
     * after setting the total.
     */
    private void initGoodsAdapter() {
        if (mType == 1) {//领用
            mLvGoods.setAdapter(mGoodsAdapter = new BaseListViewAdapter<Inventory_Use_Detail_List>(ShenPiDetails.this, R.layout.list_item_shenpi_details, mGoodsDatas) {
                @Override
                public void convert(BaseViewHolder holder, Inventory_Use_Detail_List item) {
                    ImageView iv_pic = holder.getView(R.id.iv_pic);
                    if (TextUtils.isEmpty(item.AssetImgs)) {
                        iv_pic.setImageResource(R.mipmap.default_pic_goods);
                    } else {
                        // Keeps only the text before the first comma and writes it back into the
                        // item, so any later bind of the same item skips the split.
                        if (item.AssetImgs.contains(",")) {//包含表示是多张图片，此处只加载第一张
                            item.AssetImgs = item.AssetImgs.split(",")[0];
                        }
                        Glide.with(ShenPiDetails.this).load(mServices.GetImageUrl(item.AssetImgs)).into(iv_pic);
                    }
                    holder.setText(R.id.tv_ck_name, item.WareHouseName);
                    holder.setText(R.id.tv_count, "申请数量：" + item.cnt);
                    holder.setText(R.id.tv_goods_name, item.AssetName);
                    // Brand and model are joined with a bar and spaces, for example "A  |  B".
                    holder.setText(R.id.tv_brand_model, item.AssetBrand + "  |  " + item.AssetModel);
                }
            });
        } else if (mType == 2) {//采购
            // Money is a string parsed to a double and multiplied by Cnt. For example, "12.50" × 3
            // gives 37.5, and a second row of "0.10" × 1 gives plus(37.5, 0.1) = 37.6, shown as
            // "37.60". A Money value that isn't numeric makes Double.parseDouble throw
            // NumberFormatException.
            for (_Inventory_Purchase_DetailList item : mCaiGouDatas) {
                double itemDatas = Double.parseDouble(item.Money) * item.Cnt;
                mTotalFee = plus(mTotalFee, itemDatas);
            }
            mTvTotalFee.setText("采购总金额：" + mDecimalFormat.format(mTotalFee) + " 元");
            mLvGoods.setAdapter(mCaiGouAdapter = new BaseListViewAdapter<_Inventory_Purchase_DetailList>(ShenPiDetails.this, R.layout.list_item_caigou_details, mCaiGouDatas) {
                @Override
                public void convert(BaseViewHolder holder, _Inventory_Purchase_DetailList item) {
                    holder.setText(R.id.tv_goods_name, item.Context);
                    // An empty brand or model is shown as "-".
                    holder.setText(R.id.tv_brand, (TextUtils.isEmpty(item.Brand)) ? "-" : item.Brand);
                    holder.setText(R.id.tv_model, (TextUtils.isEmpty(item.Model)) ? "-" : item.Model);
                    holder.setText(R.id.tv_money, item.Money + "元");
                    holder.setText(R.id.tv_count, item.Cnt + "");
                    // The row total is computed the same way as the sum, but without plus, and is
                    // rounded only for display. For example, "12.50" × 3 shows "37.50元".
                    double itemDatas = Double.parseDouble(item.Money) * item.Cnt;
                    holder.setText(R.id.tv_total, mDecimalFormat.format(itemDatas) + "元");
                }
            });
        } else {//报销
            // Reimbursement Money is already a number, so it goes straight into plus.
            for (Reimbursement_Detail_List item : mBXDatas.Reimbursement_Detail_List) {
                mTotalFee = plus(mTotalFee, item.Money);
            }
            mTvTotalFee.setText("报销总金额：" + mDecimalFormat.format(mTotalFee) + " 元");
            mLvGoods.setAdapter(mBXGoodsAdapter = new BaseListViewAdapter<Reimbursement_Detail_List>(ShenPiDetails.this, R.layout.list_item_baoxiao_details, mBXDatas.Reimbursement_Detail_List) {
                @Override
                public void convert(BaseViewHolder holder, Reimbursement_Detail_List item) {
                    holder.setText(R.id.tv1, item.Context);
                    holder.setText(R.id.tv2, item.PDate);
                    if (TextUtils.isEmpty(item.Remark)){
                        holder.setText(R.id.tv3, "-");
                    }else {
                        holder.setText(R.id.tv3, item.Remark);
                    }
                    holder.setText(R.id.tv4, mDecimalFormat.format(item.Money) + " 元");
                    // Types 1 is an ordinary reimbursement, and every other value is shown as a
                    // purchase reimbursement.
                    holder.setText(R.id.tv5, (item.Types == 1) ? "普通报销" : "采购报销");
                }
            });
        }
    }

    /**
     * Adds the two values, then rounds the sum to two decimals by formatting it and parsing it
     * back, which removes floating-point residue. For example, 0.1 + 0.2 = 0.30000000000000004
     * becomes "0.30" and then 0.3. The Locale.US symbols keep the text parseable.
     */
    private double plus(double value1, double value2) {
        return Double.parseDouble(mDecimalFormat.format(value1 + value2));

    }

    /**
     * Shows the approvers in a horizontal RecyclerView with the count in the header. Types 1 and 2
     * take Inventory_Approval_List from their bean, and any other type takes
     * Reimbursement_Staff_List.
     */
    private void initShenPiRenAdapter() {
        if (mType == 1 || mType == 2) {//领用|采购
            if (mType == 1) {
                mApprovalDatas = mDatas.Inventory_Approval_List;
            } else {
                mApprovalDatas = mDatas2.Inventory_Approval_List;
            }
            // The count is shown in brackets, for example three approvers give "(3)".
            mTvShenPiRenSize.setText("(" + mApprovalDatas.size() + ")");
            mRv.setAdapter(mApprovalAdapter = new RvShowShenPiManAdapter(ShenPiDetails.this, mApprovalDatas));
            LinearLayoutManager layoutManager = new LinearLayoutManager(ShenPiDetails.this, LinearLayoutManager.HORIZONTAL, false);
            mRv.setLayoutManager(layoutManager);
        } else {//报销
            mTvShenPiRenSize.setText("(" + mBXDatas.Reimbursement_Staff_List.size() + ")");
            mRv.setAdapter(mApprovalAdapter2 = new RvShowBaoXiaoShenPiManAdapter(ShenPiDetails.this, mBXDatas.Reimbursement_Staff_List));
            LinearLayoutManager layoutManager = new LinearLayoutManager(ShenPiDetails.this, LinearLayoutManager.HORIZONTAL, false);
            mRv.setLayoutManager(layoutManager);

        }
    }

    /**
     * Each operation list is reversed in place inside its bean before it reaches the adapter, so
     * rows appear in the opposite order to the reply. A second call on the same bean would restore
     * the original order.
     */
    private void initTimeLineAdapter() {
        if (mType == 1) {
            Collections.reverse(mDatas.Inventory_Approval_Oper_List);
        } else if (mType == 2) {
            Collections.reverse(mDatas2.Inventory_Approval_Oper_List);
        } else {
            Collections.reverse(mBXDatas.Reimbursement_Oper_List);
        }
        if (mType == 1 || mType == 2) {//领用|采购
            // Types 1 and 2 share one row layout and the Inventory_Approval_Oper_List row type,
            // and pick their list from mDatas or mDatas2.
            mLvTimeLines.setAdapter(mTimeLineAdapter = new BaseListViewAdapter<Inventory_Approval_Oper_List>(ShenPiDetails.this, R.layout.item_inspection_house_timeline2,
                    mType == 1 ? mDatas.Inventory_Approval_Oper_List : mDatas2.Inventory_Approval_Oper_List) {
                @Override
                public void convert(BaseViewHolder holder, Inventory_Approval_Oper_List item) {
                    // Increments on every convert call rather than from the row index. Once it
                    // exceeds mDatas.size() it goes back to 1, and the styling below branches on
                    // its value.
                    mCurrentPos++;//用于区分不同的TimeLine样式
                    if (mCurrentPos > mDatas.size()) {
                        mCurrentPos = 1;
                    }
                    // Repoints the shared fields at this row's views, so that
                    // updateTextColorStatus styles this row.
                    mTvStatus2 = holder.getView(R.id.tv_status);
                    mTvOperator = holder.getView(R.id.tv_caozuoren);
                    mTvMemo = holder.getView(R.id.tv_beizhu);
                    mTvMonth = holder.getView(R.id.tv_month);
                    mTvHour = holder.getView(R.id.tv_hour);
                    // In "yyyy-MM-dd HH:mm" output, characters 5 to 9 are the "MM-dd" part and 11
                    // to 15 are the "HH:mm" part.
                    String month = mFormat.format(item.CreateDay).substring(5, 10);
                    String hour = mFormat.format(item.CreateDay).substring(11, 16);

                    mTvMonth.setText(month);
                    mTvHour.setText(hour);
                    mTvOperator.setText("操作人：" + item.StaffName);
                    mTvStatus2.setText(item.OperName);
                    // The remark line is hidden when there is no remark, and otherwise shown with
                    // a prefix.
                    if (TextUtils.isEmpty(item.Remark)) {
                        mTvMemo.setVisibility(View.GONE);
                    } else {
                        mTvMemo.setVisibility(View.VISIBLE);
                        mTvMemo.setText("备注：" + item.Remark);
                    }
                    ImageView mIvUp = holder.getView(R.id.iv_up);
                    View mViewDown = holder.getView(R.id.view_down);
                    // When mDatas.size() is 1, the row is highlighted, its upper marker is shown
                    // and the connector below is hidden.
                    if (mDatas.size() == 1) {
                        updateTextColorStatus(true);
                        mIvUp.setVisibility(View.VISIBLE);
                        mViewDown.setVisibility(View.GONE);
                    } else {
                        // Position 1 gets the green marker, the connector below and highlighted
                        // text. Other positions get the grey marker and plain text, and the
                        // connector is hidden only at the position equal to mDatas.size().
                        if (mCurrentPos == 1) {
                            mIvUp.setVisibility(View.VISIBLE);
                            mViewDown.setVisibility(View.VISIBLE);
                            mIvUp.setImageResource(R.mipmap.timeline_green2);
                            updateTextColorStatus(true);
                        } else {
                            if (mCurrentPos == mDatas.size()) {
                                mViewDown.setVisibility(View.GONE);
                            } else {
                                mViewDown.setVisibility(View.VISIBLE);
                            }
                            mIvUp.setImageResource(R.mipmap.timeline_gray2);
                            updateTextColorStatus(false);
                        }
                    }
                }
            });
        } else {
            // Reimbursement operations are bound with the same counter, slicing and styling rules
            // as the branch above, using Reimbursement_Oper_List rows.
            mLvTimeLines.setAdapter(mBXTimeLineAdapter = new BaseListViewAdapter<Reimbursement_Oper_List>(ShenPiDetails.this, R.layout.item_inspection_house_timeline2, mBXDatas.Reimbursement_Oper_List) {
                @Override
                public void convert(BaseViewHolder holder, Reimbursement_Oper_List item) {
                    mCurrentPos++;//用于区分不同的TimeLine样式
                    if (mCurrentPos > mDatas.size()) {
                        mCurrentPos = 1;
                    }
                    mTvStatus2 = holder.getView(R.id.tv_status);
                    mTvOperator = holder.getView(R.id.tv_caozuoren);
                    mTvMemo = holder.getView(R.id.tv_beizhu);
                    mTvMonth = holder.getView(R.id.tv_month);
                    mTvHour = holder.getView(R.id.tv_hour);
                    // The same fixed slices of the mFormat output give the month-day and
                    // hour-minute labels.
                    String month = mFormat.format(item.CreateDay).substring(5, 10);
                    String hour = mFormat.format(item.CreateDay).substring(11, 16);

                    mTvMonth.setText(month);
                    mTvHour.setText(hour);
                    mTvOperator.setText("操作人：" + item.StaffName);
                    mTvStatus2.setText(item.OperName);
                    if (TextUtils.isEmpty(item.Remark)) {
                        mTvMemo.setVisibility(View.GONE);
                    } else {
                        mTvMemo.setVisibility(View.VISIBLE);
                        mTvMemo.setText("备注：" + item.Remark);
                    }
                    ImageView mIvUp = holder.getView(R.id.iv_up);
                    View mViewDown = holder.getView(R.id.view_down);
                    // The single-entry and position checks here also compare against
                    // mDatas.size(), just as in the type 1 and type 2 binder.
                    if (mDatas.size() == 1) {
                        updateTextColorStatus(true);
                        mIvUp.setVisibility(View.VISIBLE);
                        mViewDown.setVisibility(View.GONE);
                    } else {
                        if (mCurrentPos == 1) {
                            mIvUp.setVisibility(View.VISIBLE);
                            mViewDown.setVisibility(View.VISIBLE);
                            mIvUp.setImageResource(R.mipmap.timeline_green2);
                            updateTextColorStatus(true);
                        } else {
                            if (mCurrentPos == mDatas.size()) {
                                mViewDown.setVisibility(View.GONE);
                            } else {
                                mViewDown.setVisibility(View.VISIBLE);
                            }
                            mIvUp.setImageResource(R.mipmap.timeline_gray2);
                            updateTextColorStatus(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Back closes the page. Agree and reject both go through to(), with true and false.
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_agree:
                to(true);
                break;
            case R.id.tv_cancel:
                to(false);
                break;
        }
    }

    /**
     * Opens the result page. true means agree and false means reject, and the type and item ID are
     * passed along. The CID comes from whichever bean matches mType, so this does nothing until that
     * type's details have loaded.
     */
    private void to(boolean result) {
        if (mType == 1 ? mDatas == null : (mType == 2 ? mDatas2 == null : mBXDatas == null)) {
            return;
        }
        startActivity(new Intent(ShenPiDetails.this, ShenPiResult.class)
                .putExtra("Status", result)
                .putExtra("TID", mID)
                .putExtra("Type", mType)
                .putExtra("CID", mType == 1 ? mDatas.CID : (mType == 2 ? mDatas2.CID : mBXDatas.CID)));
    }

    /**
     * Styles whichever row views the binder last stored in the shared fields, so it must run after
     * those fields are set for the current row. With true, the first colour is applied and month,
     * hour and status get fake bold. With false, all five views get the second colour.
     */
    private void updateTextColorStatus(boolean needUpdate) {
        if (needUpdate) {
            mTvMonth.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMonth.getPaint().setFakeBoldText(true);
            mTvHour.setTextColor(Color.parseColor("#4A4A4A"));
            mTvHour.getPaint().setFakeBoldText(true);
            mTvStatus2.setTextColor(Color.parseColor("#4A4A4A"));
            mTvStatus2.getPaint().setFakeBoldText(true);
            mTvOperator.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMemo.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            // This branch changes only colours and doesn't touch the fake-bold flag.
            mTvMonth.setTextColor(Color.parseColor("#9B9B9B"));
            mTvHour.setTextColor(Color.parseColor("#9B9B9B"));
            mTvStatus2.setTextColor(Color.parseColor("#9B9B9B"));
            mTvOperator.setTextColor(Color.parseColor("#9B9B9B"));
            mTvMemo.setTextColor(Color.parseColor("#9B9B9B"));
        }
    }
}
