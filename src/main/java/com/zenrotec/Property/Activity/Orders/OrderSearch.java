/*
 * Searches orders in the local SQLite table OrderInfo and lists the matches. Five option rows
 * choose the field to search; the choice is kept in mCurIndex and marked by the row icons. Options
 * 1, 2 and 4 match name, phone or order number exactly, while 3 and 5 match order content or room
 * number anywhere in the text. searchOrder refills mSearchDatas from a cursor and then shows
 * either the list or the empty page. Tapping a result opens OrderDetail with that order's id,
 * status, type and status name.
 */
package com.zenrotec.Property.Activity.Orders;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.OrderSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单模糊查询
 */
public class OrderSearch extends DefaultBaseActivity {

    private ImageButton mIBtnback;
    private TextView mTvSearch;//搜索
    private EditText mEtConent;//搜索内容

    private ListView mLv;
    private BaseListViewAdapter<OrderSearchBean> mAdapter;
    /**
     * Backing list shared with the adapter; searchOrder clears and refills it in place, so the
     * adapter and the click handler read the same entries.
     */
    private List<OrderSearchBean> mSearchDatas;


    private ImageView mIv1, mIv2, mIv3, mIv4, mIv5;//查询条件选中标记
    private LinearLayout mLinear1, mLinear2, mLinear3, mLinear4, mLinear5;//查询条件选项
    private String mSearchContent;//查询内容
    private RelativeLayout mReEmptyPage;//空页面

    /**
     * Opened writable in initView and reused by every search.
     */
    private SQLiteDatabase mDatabase;//sqlite 数据库

    @Override
    public void initView() {

        setContentView(R.layout.module_activity_my_order_search);

        // Must exist before initAdapter, which hands this same list to the adapter.
        mSearchDatas = new ArrayList<>();

        mIBtnback = (ImageButton) findViewById(R.id.ibtn_back);//返回
        mTvSearch = (TextView) findViewById(R.id.tv_search);//搜索
        mEtConent = (EditText) findViewById(R.id.et_search_order);//搜索内容

        mLv = (ListView) findViewById(R.id.lv_listview);

        mIv1 = (ImageView) findViewById(R.id.iv_select1);//选择按钮
        mIv2 = (ImageView) findViewById(R.id.iv_select2);
        mIv3 = (ImageView) findViewById(R.id.iv_select3);
        mIv4 = (ImageView) findViewById(R.id.iv_select4);
        mIv5 = (ImageView) findViewById(R.id.iv_select5);

        mLinear1 = (LinearLayout) findViewById(R.id.ll_1);//查询条件选项
        mLinear2 = (LinearLayout) findViewById(R.id.ll_2);
        mLinear3 = (LinearLayout) findViewById(R.id.ll_3);
        mLinear4 = (LinearLayout) findViewById(R.id.ll_4);
        mLinear5 = (LinearLayout) findViewById(R.id.ll_5);

        mReEmptyPage = (RelativeLayout) findViewById(R.id.rl_no_data);

        ZenroTecDBhelp dbHelper = new ZenroTecDBhelp(this);
        mDatabase = dbHelper.getWritableDatabase();

        initAdapter();
    }

    /**
     * Binds each bean's order number, submitter name, phone and content to a row.
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<OrderSearchBean>(this, R.layout.list_item_order_search, mSearchDatas) {
            @Override
            public void convert(BaseViewHolder holder, OrderSearchBean orderSearchBean) {
                TextView tvHouseNo = (TextView) holder.getView(R.id.tv_room_no);//房间号
                holder.setText(R.id.tv_order_no, orderSearchBean.orderNumber);//订单号
                holder.setText(R.id.tv_name, "提交人姓名：" + orderSearchBean.commitName);//提交人姓名
                holder.setText(R.id.tv_tel, "提交人电话：" + orderSearchBean.commitTel);//提交人电话

                // Visibility is set in both branches, so each row shows or hides the room line for
                // its own bean.
                if (TextUtils.isEmpty(orderSearchBean.roomNumber)) {
                    tvHouseNo.setVisibility(View.GONE);
                } else {
                    tvHouseNo.setVisibility(View.VISIBLE);
                    tvHouseNo.setText("提交人房号：" + orderSearchBean.roomNumber);//提交人房号
                }
                holder.setText(R.id.tv_order_content, orderSearchBean.commitContent);//描述
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mSearchDatas directly, because that list is the adapter's
                // data.
                OrderSearchBean bean = mSearchDatas.get(position);
                // OrderDetail receives the order's id, status, type and status name as extras.
                startActivity(new Intent(OrderSearch.this, OrderDetail.class).putExtra("ID", bean.id)
                        .putExtra("STATUS", bean.status).putExtra("OrderType", bean.orderType).putExtra("STATUS_NAME", bean.statusName));
            }
        });
    }


    @Override
    public void initEvent() {
        mTvSearch.setOnClickListener(this);
        mIBtnback.setOnClickListener(this);
        mLinear1.setOnClickListener(this);
        mLinear2.setOnClickListener(this);
        mLinear3.setOnClickListener(this);
        mLinear4.setOnClickListener(this);
        mLinear5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back://返回
                finish();
                break;
            case R.id.tv_search://搜索
                // The search text is trimmed, and blank input shows a tip without running a query.
                mSearchContent = mEtConent.getText().toString().trim();//搜索内容
                if (TextUtils.isEmpty(mSearchContent)) {
                    showTip("请输入搜索条件");
                    return;
                }
                searchOrder();
                break;
            case R.id.ll_1:
                // Clicking the option that is already selected changes nothing.
                if (mCurIndex == 1) {
                    return;
                }
                resetImageStatus(mCurIndex, 1);
                break;
            case R.id.ll_2:
                if (mCurIndex == 2) {
                    return;
                }
                resetImageStatus(mCurIndex, 2);
                break;
            case R.id.ll_3:
                if (mCurIndex == 3) {
                    return;
                }
                resetImageStatus(mCurIndex, 3);
                break;
            case R.id.ll_4:
                if (mCurIndex == 4) {
                    return;
                }
                resetImageStatus(mCurIndex, 4);
                break;
            case R.id.ll_5:
                if (mCurIndex == 5) {
                    return;
                }
                resetImageStatus(mCurIndex, 5);
                break;
        }
    }

    /**
     * Selected search option, 1 to 5, starting at 1, the name search.
     */
    private int mCurIndex = 1;

    /***
     * 重置 图片状态
     */
    private void resetImageStatus(int oldIndex, int newIndex) {
        if (oldIndex == 1) {
            mIv1.setImageResource(R.mipmap.unselected);
        } else if (oldIndex == 2) {
            mIv2.setImageResource(R.mipmap.unselected);
        } else if (oldIndex == 3) {
            mIv3.setImageResource(R.mipmap.unselected);
        } else if (oldIndex == 4) {
            mIv4.setImageResource(R.mipmap.unselected);
        } else {
            mIv5.setImageResource(R.mipmap.unselected);
        }
        if (newIndex == 1) {
            mIv1.setImageResource(R.mipmap.selected);
        } else if (newIndex == 2) {
            mIv2.setImageResource(R.mipmap.selected);
        } else if (newIndex == 3) {
            mIv3.setImageResource(R.mipmap.selected);
        } else if (newIndex == 4) {
            mIv4.setImageResource(R.mipmap.selected);
        } else {
            mIv5.setImageResource(R.mipmap.selected);
        }
        mCurIndex = newIndex;
    }

    private void searchOrder() {
        // Old results are cleared first, so a search with no matches leaves nothing from the
        // previous query.
        mSearchDatas.clear();
        Cursor cursor = null;
        // Content and room number are matched with LIKE and the text is wrapped in %, so "12"
        // finds room "1203". The column name comes from a fixed pair, and the text is bound as an
        // argument.
        if(mCurIndex==3||mCurIndex==5){
           String sql="SELECT  * FROM OrderInfo where "+(mCurIndex==3?"OrderContent":"RoomNo")+" like ?";
            cursor = mDatabase.rawQuery(sql,new String[]{"%"+mSearchContent+"%"});
        }
        else {
            // The other options match the whole column value exactly, again with the text bound as
            // an argument.
            String arg = "";
            switch (mCurIndex) {
                case 1://姓名
                    arg = "Name=?";
                    break;
                case 2://手机号
                    arg = "Tel=?";
                    break;
                default://订单编号
                    arg = "OrderNumber=?";
                    break;
            }
            cursor = mDatabase.query("OrderInfo", null, arg, new String[]{mSearchContent}, null, null, null);
        }
        // moveToFirst returns false when there are no rows, which shows the empty page instead of
        // the list.
        if (cursor.moveToFirst()) {
            mLv.setVisibility(View.VISIBLE);
            mReEmptyPage.setVisibility(View.GONE);
            do {
                // Each column is looked up by name for every row, and a NULL value in the table
                // comes back as null in the bean.
                String id = cursor.getString(cursor.getColumnIndex("ID"));//ID
                String tel = cursor.getString(cursor.getColumnIndex("Tel"));//电话
                String name = cursor.getString(cursor.getColumnIndex("Name"));//姓名
                String roomNo = cursor.getString(cursor.getColumnIndex("RoomNo"));//房号
                String status = cursor.getString(cursor.getColumnIndex("Status"));//状态
                String statusName = cursor.getString(cursor.getColumnIndex("StatusName"));//状态名称
                String orderType = cursor.getString(cursor.getColumnIndex("OrderType"));//订单类型
                String orderNumber = cursor.getString(cursor.getColumnIndex("OrderNumber"));//订单编号
                String orderContent = cursor.getString(cursor.getColumnIndex("OrderContent"));//描述

                OrderSearchBean bean = new OrderSearchBean(id, orderNumber, roomNo, orderContent, name, tel, status, statusName, orderType);
                mSearchDatas.add(bean);
            } while (cursor.moveToNext());
            // The adapter is notified only here; when there are no rows the list is hidden
            // instead.
            mAdapter.notifyDataSetChanged();
        } else {
            mLv.setVisibility(View.GONE);
            mReEmptyPage.setVisibility(View.VISIBLE);
        }
        // The cursor is closed after both the result branch and the empty branch.
        cursor.close();
    }
}
