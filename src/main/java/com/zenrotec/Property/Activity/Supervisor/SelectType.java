/*
 * Shows the supervisor module as a grid with one hard-coded tile; tapping it opens
 * LeadingTaskLists. initView inflates the layout, sets the header title and back button, and then
 * calls initDatas. initDatas must run after mGv is looked up, because it sets the adapter and the
 * click listener on that grid.
 */
package com.zenrotec.Property.Activity.Supervisor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Home_Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：主管的module
 */
public class SelectType extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private GridView mGv;
    private List<Home_Item> mDatas;
    private BaseListViewAdapter<Home_Item> mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_supervisor_selecttype);
        mDatas = new ArrayList<>();
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mGv = (GridView) findViewById(R.id.gv_supervisor);

        mTvTitle.setText("主管模块");

        mIBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initDatas();

    }

    /**
     * Fills mDatas before the adapter is built on it. Calling clear first keeps a repeated call
     * from adding the tile twice.
     */
    private void initDatas() {
        // 模块列表写死在客户端
        mDatas.clear();
        mDatas.add(new Home_Item("巡检", R.mipmap.newpolling));

        // The adapter receives the mDatas list itself. convert puts each Home_Item's resId into
        // the icon and its NAME into the title of one item_home cell.
        mAdapter = new BaseListViewAdapter<Home_Item>(this, R.layout.item_home, mDatas) {

            @Override
            public void convert(BaseViewHolder holder, Home_Item itemDatas) {
                ImageView iv = holder.getView(R.id.iv_function_icon);
                iv.setImageResource(itemDatas.resId);
                holder.setText(R.id.tv_function_title, itemDatas.NAME);
            }
        };

        mGv.setAdapter(mAdapter);

        // The tapped position is ignored, so every tile opens LeadingTaskLists. That matches the
        // list while it holds a single entry.
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectType.this, LeadingTaskLists.class);
                startActivity(intent);
            }
        });

    }

}
