/*
 * mDatas is final and is only ever cleared and refilled, so the instance given to the adapter is
 * the one that changes. getStewards runs once in initView and again after every return from a
 * conversation. mHandler then replaces the rows, notifies the adapter and switches the no-data
 * text. Tapping a row passes that row's ids and names to PropetryCommunication.
 */
package com.zenrotec.Property.Activity.Steward;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Stewards;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主沟通：业主与物业的会话列表（最后一条消息、未读数），点开进入 PropetryCommunication，返回时刷新。
 */
public class Steward extends DefaultBaseActivity {
    private final List<Stewards> mDatas = new ArrayList<>();
    private BaseListViewAdapter<Stewards> mAdapter;
    private Customer_Services mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_steward);
        ((TextView) findViewById(R.id.header_title)).setText("业主沟通");
        mServices = new Customer_Services(this);
        ListView listView = (ListView) findViewById(R.id.lv_steward);
        mAdapter = new BaseListViewAdapter<Stewards>(this, R.layout.list_item_steward, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, Stewards item) {
                holder.setText(R.id.tv_resident_name, item.ResidentName);
                holder.setText(R.id.tv_community_name, item.CommunityName);
                holder.setText(R.id.tv_last_message, item.Content);
                holder.setText(R.id.tv_time, item.Created);
                TextView unread = holder.getView(R.id.tv_unread);
                // NoReadCount may be null and counts as 0. A count of 3 shows the badge with 3,
                // while 0 or null hides it.
                int count = item.NoReadCount == null ? 0 : item.NoReadCount;
                unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                unread.setText(String.valueOf(count));
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stewards item = mDatas.get(position);
                // The RoomNo extra is filled from CommunityName. The other extras carry the row's
                // property, community and resident ids and the resident name.
                startActivityForResult(new Intent(Steward.this, PropetryCommunication.class)
                        .putExtra("RoomNo", item.CommunityName)
                        .putExtra("Property_Id", item.PropertyId)
                        .putExtra("Community_Id", item.CommunityId)
                        .putExtra("Residentid", item.Residentid)
                        .putExtra("ResidentName", item.ResidentName), 1);
            }
        });
        mServices.getStewards(mTel, mToken, mPid, mHandler);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.header_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the header back button gets this listener in initEvent, and it just closes the
        // page.
        if (v.getId() == R.id.header_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so the list is fetched again after every
        // return from PropetryCommunication, including a plain back.
        mServices.getStewards(mTel, mToken, mPid, mHandler);
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other code shows the network error and leaves the current rows untouched.
            if (msg.what == BaseServices.DATA_SUCCESS) {
                mDatas.clear();
                if (msg.obj != null) {
                    // Unchecked cast. A null obj on success just leaves the list empty.
                    mDatas.addAll((List<Stewards>) msg.obj);
                }
                mAdapter.notifyDataSetChanged();
                // Shown for a null or empty reply, hidden otherwise.
                findViewById(R.id.tv_no_data).setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                showTip(getString(R.string.network_error));
            }
        }
    };
}
