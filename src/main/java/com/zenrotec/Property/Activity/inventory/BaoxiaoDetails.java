/*
 * Shows one reimbursement request: initView binds the views and, when a connection is reported,
 * asks InventoryServices for the details, with HandlerGetDetails receiving the reply. On success
 * the handler stores the CaiGouDetailsBean in mDatas and builds three lists: the items with their
 * running total, the approvers in a horizontal row and the reversed operation timeline. It then
 * fills the applicant header, status label and remark. The formatters created in initView are used
 * by the handler and the row binders, so initView has to run before a reply arrives. The cancel
 * button opens CaiGouCancel with the loaded ID and CID, and the back button closes the activity.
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
import com.zenrotec.Property.Utils.adapter.RvShowBaoXiaoShenPiManAdapter;
import com.zenrotec.business.Entities.CaiGouDetailsBean;
import com.zenrotec.business.Entities.Reimbursement_Detail_List;
import com.zenrotec.business.Entities.Reimbursement_Oper_List;
import com.zenrotec.business.Entities.Reimbursement_Staff_List;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 报销详情
 */
public class BaoxiaoDetails extends DefaultBaseActivity {

    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private TextView mTvName;
    private TextView mTvTime;//申请时间
    private TextView mTvStatus2;
    private TextView mTvOrderNo;
    private TextView mTvCommunityName;//小区名
    private TextView mTvExplain;//采购说明
    private CustomerListView mLvGoods,mLvTimeLines;//物品
    private RelativeLayout mRe;//取消申请按钮父布局
    private TextView mTvCancel;//取消申请按钮
    private CircleImageView mCivPic;
    private TextView mTvShenPiRenSize;//审批人数量
    private RecyclerView mRv;
    private InventoryServices mServices;
    private String mID;
    private String mCid;
    private String mCname;
    private CaiGouDetailsBean mDatas;
    private List<Reimbursement_Detail_List> mGoodsDatas;
    private BaseListViewAdapter<Reimbursement_Detail_List> mGoodsAdapter;
    private List<Reimbursement_Staff_List> mApprovalDatas;
    private RvShowBaoXiaoShenPiManAdapter mApprovalAdapter;
    private BaseListViewAdapter<Reimbursement_Oper_List> mTimeLineAdapter;
    private TextView mTvStatus;
    private SimpleDateFormat mFormat;
    /**
     * Holds the 1-based position of the timeline row being bound. The timeline convert rewrites it
     * for every row, so it only means something for the row currently being drawn.
     */
    private int mCurrentPos = 0;
    /**
     * These three views, together with mTvStatus and mTvMonth, point at the widgets of whichever
     * timeline row was bound last. updateTextColorStatus colors through them, so it must run after
     * convert has assigned them.
     */
    private TextView mTvMemo;
    private TextView mTvOperator;
    private TextView mTvHour;
    private TextView mTvMonth;
    private DecimalFormat mDecimalFormat;
    /**
     * Sum of all item amounts. It starts at 0 and initGoodsAdapter adds to it, so each success
     * reply adds to whatever value is already stored.
     */
    private double mTotalFee;
    private TextView mTvTotalFee;

    /**
     * The loading dialog is closed first for every message kind, so a failed request does not
     * leave it showing.
     */
    Handler HandlerGetDetails = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch(msg.what){
                case BaseServices.DATA_SUCCESS:
                    //获取采购详情接口对象
                    if (msg.obj != null){
                        // The three adapters are built before the header is filled, and each one
                        // reads its list straight off mDatas.
                        mDatas = (CaiGouDetailsBean)msg.obj;
                        //初始化物品适配器
                        initGoodsAdapter();
                        initShenPiRenAdapter();
                        initTimeLineAdapter();

                        Log.e("caigouxiangqing","mDatas.ApplicantImg==" + mDatas.ApplicantImg);
                        //显示头像
                        if (TextUtils.isEmpty(mDatas.ApplicantImg)){
                            mCivPic.setImageResource(R.mipmap.default_pic);
                        }else {
                            //load
                            Glide.with(getApplicationContext()).load(mServices.GetImageUrl(mDatas.ApplicantImg)).into(mCivPic);
                        }
                        //名字
                        mTvName.setText(mDatas.ApplicantName);
                        //状态 0：申请中1：审批通过2:审批不通过3：取消
                        //申请时间
                        mTvTime.setText("申请时间：" + mFormat.format(mDatas.CreateDay));
                        //status
                        switch (mDatas.Status){
                            case 0:
                                mRe.setVisibility(View.VISIBLE);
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
                        //申请编号
                        mTvOrderNo.setText(mDatas.Number);
                        //小区名
                        mTvCommunityName.setText(mCname);
                        //采购说明
                        if (TextUtils.isEmpty(mDatas.Remark)){
                            // An empty remark shows a placeholder text instead of a blank field.
                            mTvExplain.setText("暂无采购说明");
                        }else {
                            mTvExplain.setText(mDatas.Remark);
                        }
                    }
                    break;
                // Both failure kinds show the same retry tip. Any other message kind only closes
                // the loading dialog.
                case BaseServices.DATA_FAILURE:
                    showTip("请求出错,请稍后重试");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("请求出错,请稍后重试");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing_details);
        //获取ID
        mID = getIntent().getStringExtra("ID");
        mCid = getIntent().getStringExtra("CID");
        mCname = getIntent().getStringExtra("CName");
        //获取服务类
        mServices = new InventoryServices(this);
        //初始化
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
        //标题栏
        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("详情");
        mIBtnBack = findViewById(R.id.header_back);
        //申请人信息
        mTvName = findViewById(R.id.tv_name);
        mTvTime = findViewById(R.id.tv_time);
        mTvStatus2 = findViewById(R.id.tv_status);
        //采购信息
        mTvOrderNo = findViewById(R.id.tv_order_number);
        mTvCommunityName = findViewById(R.id.tv_community_name);
        mTvExplain = findViewById(R.id.tv_explain);
        //listview
        mLvGoods = findViewById(R.id.lv_listview);
        mLvTimeLines = findViewById(R.id.lv_listview2);
        //取消申请按钮父布局
        mRe = findViewById(R.id.rl);
        //取消申请按钮
        mTvCancel = findViewById(R.id.tv_cancel);
        //申请人头像
        mCivPic = findViewById(R.id.civ_pic);
        //审批人接收控件
        mTvShenPiRenSize = findViewById(R.id.tv_shenpi_size);
        mRv = findViewById(R.id.rv_recyclerview);


        // In this shared layout the use-unit row is hidden and the total row is shown, because
        // this screen reports a reimbursement total.
        findViewById(R.id.rl_useunit).setVisibility(View.GONE);
        findViewById(R.id.ll_total).setVisibility(View.VISIBLE);
        mTvTotalFee = findViewById(R.id.tv_baoxiao_total);

        // The pattern always prints two decimals and at least one integer digit: 0.5 becomes 0.50,
        // and 12 becomes 12.00.
        if (mDecimalFormat == null){
            mDecimalFormat = new DecimalFormat("#0.00");
        }

        //获取数据
        obtainDatas();
    }

    private void obtainDatas() {
        // Without a reported connection nothing is requested and no loading dialog appears, so the
        // screen stays unfilled. mTel and mToken come from the base activity, and the reply
        // arrives later on HandlerGetDetails.
        if (iSInternetState) {
            //加载框
            showLoading();
            //获取报销详情
            mServices.obtainBXDetail(mTel,mToken,mID,mCid,HandlerGetDetails);
        }
    }

    /**
     * 初始化物品适配器
     */
    private void initGoodsAdapter() {

        mGoodsDatas = mDatas.Reimbursement_Detail_List;
        //计算总金额
        for (Reimbursement_Detail_List goodsDatas : mGoodsDatas) {
            // Each amount goes through plus, so the sum stays rounded to cents. For example,
            // adding 12.5 and then 7.25 gives 19.75, which is shown as 报销总金额：19.75元.
            mTotalFee = plus(mTotalFee,goodsDatas.Money);
        }

        mTvTotalFee.setText("报销总金额：" + mDecimalFormat.format(mTotalFee) + "元");

        mGoodsAdapter = new BaseListViewAdapter<Reimbursement_Detail_List>(this, R.layout.list_item_baoxiao_details,mGoodsDatas) {


            @Override
            public void convert(BaseViewHolder holder, Reimbursement_Detail_List item) {
                // Each row shows the content, the date, the remark (a dash when empty), the amount
                // with two decimals and the kind.
                holder.setText(R.id.tv1,item.Context);
                holder.setText(R.id.tv2,item.PDate);

                if (TextUtils.isEmpty(item.Remark)){
                    holder.setText(R.id.tv3,"-");
                }else {
                    holder.setText(R.id.tv3,item.Remark);
                }
                holder.setText(R.id.tv4,mDecimalFormat.format(item.Money) + " 元");


                // Types 1 is labeled 普通报销. Every other value, including 0, falls through to 采购报销.
                if (item.Types == 1){
                    holder.setText(R.id.tv5,"普通报销");
                }else {
                    holder.setText(R.id.tv5,"采购报销");
                }
            }
        };
        mLvGoods.setAdapter(mGoodsAdapter);
    }

    /**
     * Adds one amount and rounds the running sum to two decimals through the same "#0.00" pattern,
     * so binary drift does not pile up: 0.1 + 0.2 gives 0.30000000000000004, formatted "0.30",
     * parsed back as 0.3. Double.parseDouble only reads '.' as the decimal separator, so this
     * formats with US symbols whatever the default locale is.
     */
    private double plus(double totalFee, double money) {
        double v = totalFee + money;
        String format = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
        double v1 = Double.parseDouble(format);
        return v1;
    }

    /**
     * 初始化审批人适配器
     */
    private void initShenPiRenAdapter() {
        mApprovalDatas = mDatas.Reimbursement_Staff_List;
        //申请的审批人数据条数
        mTvShenPiRenSize.setText("("+mApprovalDatas.size()+")");
        mApprovalAdapter = new RvShowBaoXiaoShenPiManAdapter(this, mApprovalDatas);
        mRv.setAdapter(mApprovalAdapter);
        //设置显示风格
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        // A horizontal, non-reversed layout keeps the approvers in one row in list order.
        mRv.setLayoutManager(layoutManager);
    }

    private void initTimeLineAdapter() {
        // The list is reversed in place, so the order inside mDatas itself changes, and the row
        // that comes first is the entry that came last in the reply. A null list, or one with 0 or
        // 1 entries, is left as it is.
        if (mDatas.Reimbursement_Oper_List != null && mDatas.Reimbursement_Oper_List.size() > 1){
            //反转导入的oper集合
            Collections.reverse(mDatas.Reimbursement_Oper_List);
        }
        mTimeLineAdapter = new BaseListViewAdapter<Reimbursement_Oper_List>(
                this,
                R.layout.item_inspection_house_timeline2,
                mDatas.Reimbursement_Oper_List
        ) {

            @Override
            public void convert(BaseViewHolder holder, final Reimbursement_Oper_List item) {
                //记录位置（mDatas 为适配器自身的数据列表）
                mCurrentPos = mDatas.indexOf(item) + 1;
                if (mCurrentPos > mDatas.size()) {
                    mCurrentPos = 1;
                }
                mTvStatus = holder.getView(R.id.tv_status);//状态
                mTvOperator = holder.getView(R.id.tv_caozuoren);//操作人
                mTvMemo = holder.getView(R.id.tv_beizhu);//备注
                mTvMonth = holder.getView(R.id.tv_month);//月
                mTvHour = holder.getView(R.id.tv_hour);//时

                //初始化时间
                String s = mFormat.format(item.CreateDay).substring(5, 10);
                String s1 = mFormat.format(item.CreateDay).substring(11, 16);
                mTvMonth.setText(s);
                mTvHour.setText(s1);
                mTvOperator.setText("操作人：" + item.StaffName);
                mTvStatus.setText(item.OperName);
                if (TextUtils.isEmpty(item.Remark)) {
                    mTvMemo.setVisibility(View.GONE);
                } else {
                    mTvMemo.setVisibility(View.VISIBLE);
                    mTvMemo.setText("备注：" + item.Remark);
                }

                //箭头
                ImageView iv = holder.getView(R.id.iv_up);
                //view
                View viewDown = holder.getView(R.id.view_down);
                //判断流程详情列表条数(只有一条)
                if (mDatas.size() == 1) {
                    // A single entry is highlighted, shows the arrow and hides the connecting line
                    // below it.
                    updateTextColorStatus(true);
                    iv.setVisibility(View.VISIBLE);
                    viewDown.setVisibility(View.GONE);
                } else {
                    // With several entries, row 1 gets the green arrow and highlighted text, and
                    // the later rows get the gray arrow and plain text. Only the last row, where
                    // the position equals the size, hides the line below it; for example, of three
                    // rows only row 3 has no line.
                    if (mCurrentPos == 1) {
                        iv.setVisibility(View.VISIBLE);
                        viewDown.setVisibility(View.VISIBLE);
                        iv.setImageResource(R.mipmap.timeline_green2);
                        updateTextColorStatus(true);
                    } else {
                        //判断当前位置
                        if (mCurrentPos == mDatas.size()) {
                            viewDown.setVisibility(View.GONE);
                        } else {
                            viewDown.setVisibility(View.VISIBLE);
                        }
                        iv.setImageResource(R.mipmap.timeline_gray2);
                        updateTextColorStatus(false);
                    }
                }
            }
        };
        mLvTimeLines.setAdapter(mTimeLineAdapter);
    }
    //修改文字颜色状态
    private void updateTextColorStatus(boolean isUpdate) {
        // Colors the views that the timeline convert assigned last. true applies #4A4A4A to all
        // five views and sets fake bold on the month, hour and status. false applies #9B9B9B to
        // all five without touching the bold flag.
        if (isUpdate) {
            //状态（身份）
            mTvMonth.setTextColor(Color.parseColor("#4A4A4A"));
            mTvMonth.getPaint().setFakeBoldText(true);
            mTvHour.setTextColor(Color.parseColor("#4A4A4A"));
            mTvHour.getPaint().setFakeBoldText(true);
            //状态（文字）
            mTvStatus.setTextColor(Color.parseColor("#4A4A4A"));
            mTvStatus.getPaint().setFakeBoldText(true);
            //操作人
            mTvOperator.setTextColor(Color.parseColor("#4A4A4A"));
            //备注
            mTvMemo.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            mTvMonth.setTextColor(Color.parseColor("#9B9B9B"));
            mTvHour.setTextColor(Color.parseColor("#9B9B9B"));
            //状态（文字）
            mTvStatus.setTextColor(Color.parseColor("#9B9B9B"));
            //操作人
            mTvOperator.setTextColor(Color.parseColor("#9B9B9B"));
            //备注
            mTvMemo.setTextColor(Color.parseColor("#9B9B9B"));
        }
    }


    @Override
    public void initEvent() {
        // Both clicks are handled by this activity's onClick.
        mTvCancel.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_cancel:
                 // Passes the loaded request's ID and CID with Status 1 to CaiGouCancel, so it
                 // needs mDatas from a successful reply. The handler only makes the cancel row
                 // visible for status 0, after mDatas has been set.
                 HashMap<String, String> map = new HashMap<>();
                 map.put("ID", mDatas.ID);
                 map.put("CID",mDatas.CID);
                 map.put("Status", "1"); //1代表取消申请
                 gotoActivity(CaiGouCancel.class.getName(),map);
                break;
        }
    }

}
