/*
 * Shows the details of one purchase request. initView binds the views and asks InventoryServices
 * for the record named by the "ID" intent extra. HandlerGetDetails stores the reply as a
 * CaiGouDetailsBean in mDatas and builds three lists from it in order: the purchase rows with
 * their summed total, the approvers in a horizontal RecyclerView, and the operation history as a
 * timeline in reverse of the server order. It then fills the applicant header and the status.
 * mDatas stays as shared state that the timeline rows and the cancel click read later.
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
import com.zenrotec.business.Entities.CaiGouDetailsBean;
import com.zenrotec.business.Entities.Inventory_Approval_List;
import com.zenrotec.business.Entities.Inventory_Approval_Oper_List;
import com.zenrotec.business.Entities._Inventory_Purchase_DetailList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CaiGouDetails extends DefaultBaseActivity {
    private InventoryServices mServices;
    private SimpleDateFormat mFormat;
    private String mID;//申请id
    //返回按钮
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvOrderNo;//申请单编号
    private TextView mTvCommunityName;//入库项目
    private CircleImageView mCivPic;//头像
    private TextView mTvName;//姓名
    private TextView mTvTime;//时间
    private TextView mTvStatus, mTvOperator, mTvMemo;//时间线状态  操作人   备注
    //--------------申请单明细-----------------------------
    private CustomerListView mLvGoods;//申请单明细
    private BaseListViewAdapter<_Inventory_Purchase_DetailList> mGoodsAdapter;
    private List<_Inventory_Purchase_DetailList> mGoodsDatas;
    //-------------------------------------------------
    private TextView mTvShenPiRenSize;//审批人大小
    private RecyclerView mRv;
    private RvShowShenPiManAdapter mApprovalAdapter;
    private List<Inventory_Approval_List> mApprovalDatas;
    //------------time line---------------
    private int mCurrentPos = 0;
    private CustomerListView mLvTimeLines;
    private BaseListViewAdapter<Inventory_Approval_Oper_List> mTimeLineAdapter;
    private List<Inventory_Approval_Oper_List> mTimeLineDatas;
    private TextView mTvMonth, mTvHour;
    /**
     * Set only by HandlerGetDetails on success, and null until then; onClick and the timeline rows
     * both read it.
     */
    private CaiGouDetailsBean mDatas;
    private TextView mTvCancel;//取消申请
    private TextView mTvStatus2;//状态  申请中  审批通过
    private TextView mTvExplain;//采购说明
    private RelativeLayout mRe;
    private TextView mTvTotalFee, mTv11;
    private DecimalFormat mDecimalFormat;//金额转换

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing_details);
        // Read once here; obtainDatas sends it to the server together with mTel and mToken.
        mID = getIntent().getStringExtra("ID");
        mServices = new InventoryServices(CaiGouDetails.this);
        // The timeline cuts month and time out of this pattern by fixed character positions: 5–10
        // give MM-dd and 11–16 give HH:mm, so changing the pattern breaks those substrings.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("详情");
        mIBtnBack = findViewById(R.id.header_back);
        mTvName = findViewById(R.id.tv_name);
        mTvTime = findViewById(R.id.tv_time);
        mTvStatus2 = findViewById(R.id.tv_status);
        mTvOrderNo = findViewById(R.id.tv_order_number);
        mTvCommunityName = findViewById(R.id.tv_community_name);
        mTvExplain = findViewById(R.id.tv_explain);
        mLvGoods = findViewById(R.id.lv_listview);
        mLvTimeLines = findViewById(R.id.lv_listview2);
        mRe = findViewById(R.id.rl);
        mTvCancel = findViewById(R.id.tv_cancel);
        mCivPic = findViewById(R.id.civ_pic);
        mTvShenPiRenSize = findViewById(R.id.tv_shenpi_size);
        mRv = findViewById(R.id.rv_recyclerview);
        findViewById(R.id.rl_useunit).setVisibility(View.GONE);
        //--------------总金额------------
        findViewById(R.id.ll_total).setVisibility(View.VISIBLE);
        mTvTotalFee = findViewById(R.id.tv_baoxiao_total);
        mTv11 = findViewById(R.id.tv11);
        mTv11.setText("采购明细");

        // Built before obtainDatas runs, because the total, plus and every goods row format
        // through it.
        if (mDecimalFormat == null) {
            mDecimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        }
        obtainDatas();
    }

    private void obtainDatas() {
        // With no connection nothing is requested, the screen stays empty and no tip is shown.
        if (iSInternetState) {
            showLoading();
            mServices.obtainCaiGouDetails(mTel, mToken, mID, HandlerGetDetails);
        }
    }

    Handler HandlerGetDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, success or failure, closes the loading dialog opened in obtainDatas.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    //获人的物品申请详情信息
                    if (msg.obj != null) {
                        // Assigned before the three init methods because each of them reads
                        // mDatas.
                        mDatas = (CaiGouDetailsBean) msg.obj;

                        initGoodsAdapter();
                        initShenPiRenAdapter();
                        initTimeLineAdapter();
                        Log.e("caigouxiangqing", "mDatas.ApplicantImg==" + mDatas.ApplicantImg);
                        if (TextUtils.isEmpty(mDatas.ApplicantImg)) {
                            mCivPic.setImageResource(R.mipmap.default_pic);
                        } else {
                            Glide.with(getApplicationContext()).load(mServices.GetImageUrl(mDatas.ApplicantImg)).into(mCivPic);
                        }
                        mTvName.setText(mDatas.ApplicantName);

                        mTvTime.setText("申请时间：" + mFormat.format(mDatas.CreateDay));
                        // Only status 0 shows the cancel row mRe; a value outside 0–3 leaves the
                        // status text and colour as the layout set them.
                        switch (mDatas.Status) {
                            case 0:
                                mRe.setVisibility(View.VISIBLE);//显示取消按钮
                                mTvStatus2.setText("申请中");
                                mTvStatus2.setTextColor(getResources().getColor(R.color.status_2));
                                break;
                            case 1:
                                mTvStatus2.setText("审批通过");
                                mTvStatus2.setTextColor(getResources().getColor(R.color.status_3));
                                break;
                            case 2:
                                mTvStatus2.setText("审批未通过");
                                mTvStatus2.setTextColor(getResources().getColor(R.color.status_4));
                                break;
                            case 3:
                                mTvStatus2.setText("取消申请");
                                mTvStatus2.setTextColor(getResources().getColor(R.color.status_6));
                                break;
                        }
                        mTvOrderNo.setText(mDatas.Number);
                        mTvCommunityName.setText(mDatas.CName);
                        if (TextUtils.isEmpty(mDatas.Remark)) {
                            mTvExplain.setText("暂无采购说明");
                        } else {
                            mTvExplain.setText(mDatas.Remark);
                        }
                    }

                    break;
                case BaseServices.DATA_FAILURE:
                    // The service puts its failure text in msg.obj; String.valueOf turns a null
                    // into the text "null" instead of throwing.
                    showTip(String.valueOf(msg.obj));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("请求出错,请稍后重试");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reset to zero at the start of initGoodsAdapter, so a second load does not add onto the old
     * sum.
     */
    double mTotalFee;

    //采购明细
    private void initGoodsAdapter() {
        //====================== 处理采购金额    计算   采购申请详情
        mTotalFee = 0.00;
        mGoodsDatas = mDatas._Inventory_Purchase_DetailList;
        // Sums Cnt × Money for each row and rounds after each addition through plus; for example,
        // rows (2, "1.50") and (1, "0.25") give 3.0 and then 3.25, shown as "采购总金额：3.25元". A Money
        // string that is not a number throws here, before the adapter is built.
        for (_Inventory_Purchase_DetailList item : mGoodsDatas) {
            mTotalFee = plus(mTotalFee, item.Cnt * Double.parseDouble(item.Money));
        }
        mTvTotalFee.setText("采购总金额：" + mDecimalFormat.format(mTotalFee) + "元");//采购总金额

        mGoodsAdapter = new BaseListViewAdapter<_Inventory_Purchase_DetailList>(this, R.layout.list_item_caigou_details, mGoodsDatas) {

            @Override
            public void convert(BaseViewHolder holder, _Inventory_Purchase_DetailList item) {
                holder.setText(R.id.tv_goods_name, item.Context);
                holder.setText(R.id.tv_brand, TextUtils.isEmpty(item.Brand) ? "-" : item.Brand);
                holder.setText(R.id.tv_model, !TextUtils.isEmpty(item.Model) ? item.Model : "-");
                try {
                    // If Money does not parse, the unit-price cell keeps its previous text and the
                    // exception is only logged.
                    holder.setText(R.id.tv_money, mDecimalFormat.format(Double.valueOf(item.Money)) + "元");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                holder.setText(R.id.tv_count, item.Cnt + "");
                // The row total is computed again from Money × Cnt, not taken from mTotalFee, and
                // is formatted to two decimals only once.
                holder.setText(R.id.tv_total, mDecimalFormat.format(Double.parseDouble(item.Money) * item.Cnt) + " 元");
            }
        };
        mLvGoods.setAdapter(mGoodsAdapter);
    }

    /**
     * Rounds to two decimals after each addition: 0.1 + 0.2 gives 0.30000000000000004, which is
     * formatted to "0.30" and parsed back as 0.3. US symbols give the "." that the parse expects.
     */
    private double plus(double value1, double value2) {
        return Double.parseDouble(mDecimalFormat.format(value1 + value2));
    }

    //审批人
    private void initShenPiRenAdapter() {
        mApprovalDatas = mDatas.Inventory_Approval_List;

        // Shows the approver count in brackets; three approvers show "(3)".
        mTvShenPiRenSize.setText("(" + mApprovalDatas.size() + ")");
        mApprovalAdapter = new RvShowShenPiManAdapter(this, mApprovalDatas);
        mRv.setAdapter(mApprovalAdapter);

        //水平   横线排列
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal so that all approvers sit in one scrolling row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRv.setLayoutManager(manager);
    }

    //时间线
    private void initTimeLineAdapter() {
        //倒序排列操作记录
        int size = mDatas.Inventory_Approval_Oper_List.size();
        mTimeLineDatas = new ArrayList<Inventory_Approval_Oper_List>(size);
        mTimeLineDatas.clear();
        int pos = 0;
        int size2 = size;
        for (int i = 0; i < size; i++) {
            // Fills from the end: with size 3, i = 0, 1, 2 takes source positions 2, 1, 0, so the
            // timeline shows the operation list reversed.
            pos = --size2;
            mTimeLineDatas.add(i, mDatas.Inventory_Approval_Oper_List.get(pos));
        }
        mTimeLineAdapter = new BaseListViewAdapter<Inventory_Approval_Oper_List>(this, R.layout.item_inspection_house_timeline2, mTimeLineDatas) {
            @Override
            public void convert(BaseViewHolder holder, Inventory_Approval_Oper_List item) {
                // The row where mCurrentPos equals 1 gets the green icon and dark, bold text.
                mCurrentPos = mDatas.indexOf(item) + 1;
                // Any position past mDatas.size() wraps back to 1, so that row is drawn as the
                // highlighted first entry.
                if (mCurrentPos > mDatas.size()) {
                    mCurrentPos = 1;
                }
                // These views go into fields, not locals, because updateTextColorStatus styles
                // whatever the fields hold; they must be assigned in this convert call before it
                // is called.
                mTvStatus = holder.getView(R.id.tv_status);
                mTvOperator = holder.getView(R.id.tv_caozuoren);
                mTvMemo = holder.getView(R.id.tv_beizhu);

                mTvMonth = holder.getView(R.id.tv_month);
                mTvHour = holder.getView(R.id.tv_hour);
                // The date is formatted twice, once for each substring, and both cuts depend on
                // the fixed-width pattern set in initView.
                String month = mFormat.format(item.CreateDay).substring(5, 10);
                String hour = mFormat.format(item.CreateDay).substring(11, 16);
                mTvMonth.setText(month);
                mTvHour.setText(hour);


                mTvOperator.setText("操作人：" + item.StaffName);
                mTvStatus.setText(item.OperName);
                if (TextUtils.isEmpty(item.Remark)) {
                    mTvMemo.setVisibility(View.GONE);//备注为空的时候  不显示备注
                } else {
                    mTvMemo.setVisibility(View.VISIBLE);
                    mTvMemo.setText("备注：" + item.Remark);
                }

                final ImageView ivUp = holder.getView(R.id.iv_up);
                final View viewDown = holder.getView(R.id.view_down);
                // A single-entry timeline shows the top icon and hides the connector below it,
                // since no row follows.
                if (mDatas.size() == 1) {
                    updateTextColorStatus(true);
                    ivUp.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.GONE);
                } else {
                    // First position: green icon, connector kept, dark bold text.
                    if (mCurrentPos == 1) {
                        ivUp.setVisibility(View.VISIBLE);
                        viewDown.setVisibility(View.VISIBLE);

                        ivUp.setImageResource(R.mipmap.timeline_green2);
                        updateTextColorStatus(true);
                    } else {

                        // The last position drops the connector below it, while middle rows keep
                        // theirs.
                        if (mCurrentPos == mDatas.size()) {
                            viewDown.setVisibility(View.GONE);
                        } else {
                            viewDown.setVisibility(View.VISIBLE);
                        }
                        ivUp.setImageResource(R.mipmap.timeline_gray2);
                        updateTextColorStatus(false);
                    }
                }
            }
        };
        mLvTimeLines.setAdapter(mTimeLineAdapter);
    }

    /**
     * Styles the row views last stored in the five text fields. true gives #4A4A4A with fake bold
     * on month, hour and status; false gives #9B9B9B and sets no bold flag.
     */
    private void updateTextColorStatus(boolean isTrue) {
        if (isTrue) {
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
        // Both views use this activity as their listener, so their clicks land in onClick below.
        mTvCancel.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.tv_cancel:
                //取消申请  跳转界面
                HashMap<String, String> mHashMap = new HashMap<>();
                // Reads the loaded record, so this needs HandlerGetDetails to have set mDatas
                // first; ID and CID go to CaiGouCancel through gotoActivity.
                mHashMap.put("ID", mDatas.ID);
                mHashMap.put("CID", mDatas.CID);
                gotoActivity(CaiGouCancel.class.getName(), mHashMap);

                break;
            case R.id.header_back:
                finish();
                break;
        }
    }
}
