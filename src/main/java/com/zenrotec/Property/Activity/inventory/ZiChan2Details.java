/*
 * Loads and shows one record identified by the "ID" intent extra. initView wires up the views and
 * calls obtainDatas. When the inherited network flag is set, obtainDatas shows a loading indicator
 * and asks InventoryServices.obtainLingYongDetails to report back through HandlerGetDetails. That
 * handler closes the loading indicator for every message, then either fills the header from the
 * ZiChanBean and hands its _Inventory_OutLibrary_Detail list to SimExpandAdapter, or shows a tip.
 * The adapter reads mDatas directly, so the response list is assigned before initAdapter runs.
 */
package com.zenrotec.Property.Activity.inventory;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.ZiChanBean;
import com.zenrotec.business.Entities._Inventory_OutLibrary_Detail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 领用详情
 */
public class ZiChan2Details extends DefaultBaseActivity{

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private CustomerListView mLv;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvStatus;
    private TextView mTvOrderNo;
    private TextView mTvCommunityName;
    private String mOutID;
    private List<_Inventory_OutLibrary_Detail> mDatas;
    private CircleImageView mCiv;

    private ZiChanBean mDetailsDatas;
    private InventoryServices mServices;
    private SimpleDateFormat mFormat;

    private SimExpandAdapter mAdapter;

    /**
     * Built with the no-argument constructor when the activity is created, so it handles messages
     * on that thread's looper and can touch views directly. closeLoading runs first for every
     * message type, success or not.
     */
    Handler HandlerGetDetails = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what){
                case BaseServices.DATA_SUCCESS: // 请求成功
                    if(msg.obj != null){
                        mDetailsDatas = (ZiChanBean) msg.obj;
                        // Replaces the empty list from initView with the server's list, which the
                        // adapter then reads.
                        mDatas = mDetailsDatas._Inventory_OutLibrary_Detail;

                        // An empty image name shows the default picture; otherwise
                        // BaseServices.GetImageUrl turns the name into a URL that Glide loads
                        // under the application context.
                        if(TextUtils.isEmpty(mDetailsDatas.UseImg)){
                            mCiv.setImageResource(R.mipmap.default_pic);
                        }else {
                            Glide.with(getApplicationContext()).load(new BaseServices().GetImageUrl(mDetailsDatas.UseImg)).into(mCiv);
                        }

                        mTvName.setText(mDetailsDatas.UseUName);
                        mTvTime.setText("领用时间："+mFormat.format(mDetailsDatas.CreateDay));

                        // Record-level status mapping: 0 means items still due for return
                        // (status_1), 1 means returned (status_3), and any other value means no
                        // return needed (status_6). Each row applies the same mapping to its own
                        // item.
                        if(mDetailsDatas.Status == 0){
                            mTvStatus.setText("有待归还资产");
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_1));
                        }else if(mDetailsDatas.Status == 1){
                            mTvStatus.setText("已归还");
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_3));
                        }else {
                            mTvStatus.setText("无需归还");
                            mTvStatus.setTextColor(getResources().getColor(R.color.status_6));
                        }

                        mTvOrderNo.setText(mDetailsDatas.Number);
                        mTvCommunityName.setText(mDetailsDatas.CName);

                        // The adapter is attached only when there is at least one item, so an
                        // empty result leaves the list without an adapter.
                        if(mDatas.size() > 0){
                            initAdapter();
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE: // 请求失败
                    // Failure messages carry their text in msg.obj; String.valueOf turns a null
                    // obj into "null" instead of throwing.
                    showTip(String.valueOf(msg.obj));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE: // 请求出错
                    showTip("请求出错,请稍后重试");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_zichan2_details);
        mOutID = getIntent().getStringExtra("ID");
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(this);
        // Formats CreateDay for the header line with the "yyyy-MM-dd HH:mm" pattern.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLv = (CustomerListView) findViewById(R.id.lv_listview);
        mTvName = findViewById(R.id.tv_name);
        mTvTime = findViewById(R.id.tv_time);
        mTvStatus = findViewById(R.id.tv_status);
        mTvOrderNo = findViewById(R.id.tv_order_number);
        mTvCommunityName = findViewById(R.id.tv_community_name);
        mCiv = (CircleImageView) findViewById(R.id.civ_pic);

        mTvTitle.setText("详情");
        obtainDatas();
    }

    /*获取明细*/
    private void obtainDatas(){
        // When offline, nothing is requested and no loading indicator shows, so the screen keeps
        // its layout defaults.
        if(iSInternetState) {
            showLoading();
            mServices.obtainLingYongDetails(mTel,mToken,mOutID,HandlerGetDetails);
        }
    }

    private void initAdapter(){
        mAdapter = new SimExpandAdapter();
        mLv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * Renders each item with its warehouse, name, brand and model, quantity, per-item status and
     * first image.
     */
    class SimExpandAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(ZiChan2Details.this).inflate(R.layout.list_item_my_zichan2_details,parent,false);
                holder = new ViewHolder();
                holder.tvWareHouseName = (TextView) convertView.findViewById(R.id.tv_ck_name);
                holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.tvBrand = (TextView) convertView.findViewById(R.id.tv_goods_brand_model);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tvStstus = (TextView) convertView.findViewById(R.id.tv_status);
                holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            _Inventory_OutLibrary_Detail bean = mDatas.get(position);

            holder.tvWareHouseName.setText(bean.WareHouseName);
            holder.tvGoodsName.setText(bean.AssetName);
            // Brand and model share one line, separated by "  |  "; string concatenation prints a
            // null field as "null".
            holder.tvBrand.setText(bean.AssetBrand + "  |  "+bean.AssetModel);
            holder.tvCount.setText("领用数量：" + bean.OutCnt);

            if(bean.Status == 0){
                holder.tvStstus.setText("待归还");
                holder.tvStstus.setTextColor(getResources().getColor(R.color.status_1));
            }else if(bean.Status == 1){
                holder.tvStstus.setText("已归还");
                holder.tvStstus.setTextColor(getResources().getColor(R.color.status_3));
            }else {
                holder.tvStstus.setText("无需归还");
                holder.tvStstus.setTextColor(getResources().getColor(R.color.status_6));
            }

            // AssetImgs may list several image names separated by commas, and only the first is
            // shown: "a.jpg,b.jpg" loads "a.jpg". A single name without a comma is used whole, and
            // an empty value falls back to default_pic_goods.
            if(TextUtils.isEmpty(bean.AssetImgs)){
                holder.ivPic.setImageResource(R.mipmap.default_pic_goods);
            }else {
                if(bean.AssetImgs.contains(",")){
                    Glide.with(ZiChan2Details.this).load(mServices.GetImageUrl(bean.AssetImgs.split(",")[0])).into(holder.ivPic);
                }else {
                    Glide.with(ZiChan2Details.this).load(mServices.GetImageUrl(bean.AssetImgs)).into(holder.ivPic);
                }
            }

            return convertView;
        }
        class ViewHolder{
            TextView tvWareHouseName;
            ImageView ivPic;
            TextView tvGoodsName;
            TextView tvBrand;
            TextView tvCount;
            TextView tvStstus;
        }
    }
}
