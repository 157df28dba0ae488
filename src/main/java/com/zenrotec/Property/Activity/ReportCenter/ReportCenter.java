/*
 * Shows a grid of report entries handed over in the launching Intent and opens the screen each
 * entry names when it is tapped. initView reads the list stored under the "ReportCenter" extra,
 * looks up the header and grid views, then builds the adapter. initEvent hooks the back button to
 * onClick, which closes the activity. The adapter and the click listener share the list in mDatas,
 * so a grid position indexes straight into it.
 */
package com.zenrotec.Property.Activity.ReportCenter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Home_Item;
import com.zenrotec.business.Services.BaseServices;

import java.util.List;

/**
 * 报表中心
 * <p>
 * 1.获取跳转页面传递的数据
 * 2.初始化界面/适配器
 * 3.处理界面逻辑
 * 4.条目点击事件
 */
public class ReportCenter extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private GridView mGvReport;

    private List<Home_Item> mDatas;
    private BaseListViewAdapter<Home_Item> mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_report_cf);

        //1.获取跳转页面传递的数据
        mDatas = (List<Home_Item>) getIntent().getSerializableExtra("ReportCenter");

        //2.初始化界面/适配器
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("报表中心");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mGvReport = (GridView) findViewById(R.id.gv_report_cf);
        initAdapter();
    }

    private void initAdapter() {
        // With no data the grid gets neither an adapter nor a click listener, so it stays empty
        // and taps do nothing.
        if (mDatas == null) return;
        //功能列表适配器
        mAdapter = new BaseListViewAdapter<Home_Item>(this, R.layout.item_home, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, Home_Item module) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_function_icon);
                holder.setText(R.id.tv_function_title, module.NAME);
                BaseServices services = new BaseServices();
                String FormatUrl = services.GetImageUrl(module.IMAGE);
                Glide.with(ReportCenter.this).load(FormatUrl).into(imageView);
            }
        };
        mGvReport.setAdapter(mAdapter);
        mGvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the same mDatas list the adapter draws from, so it
                // matches that list's rows.
                Home_Item itemObject = mDatas.get(position);
                // Opens the screen named by ANDROND_CONTROLLER and passes no extra values.
                gotoActivity(itemObject.ANDROND_CONTROLLER, null);
            }
        });
    }

    @Override
    public void initEvent() {
        // mIBtnBack is assigned in initView, so this needs initView to have run first.
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this class handles only the back button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
