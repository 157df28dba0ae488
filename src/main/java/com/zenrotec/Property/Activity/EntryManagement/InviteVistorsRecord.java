/*
 * Shows the current user's visitor invitations from the last 30 days in a pull-to-refresh list,
 * and opens a QR-code screen for a tapped record. initView builds the views and, when the network
 * is available, sends the first request for 12 records; initDatas then binds mDatas to the
 * adapter. All three request paths fill one shared list. The first load and pull-to-refresh both
 * reply to mHandlerGetInviteRecord, which replaces mDatas, while load-more replies to
 * mHandlerGetInviteRecordLoadMore, which appends to it. Every request asks for the window from
 * getOldDate(-30) to getOldDate(0), worked out again at the time of each call.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.InviteRecord;
import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InviteVistorsRecord extends DefaultBaseActivity {

    private TextView mTvNoRecord,mTvNoNet;
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLvVisiterRecord;
    /**
     * Backing list handed to the adapter; both handlers change it in place and then call
     * notifyDataSetChanged, so it has to stay the same instance.
     */
    private List<InviteRecord> mDatas;
    private BaseListViewAdapter<InviteRecord> mAdapter;
    private OutInServices mServices;
    private SmartRefreshLayout mRefreshLayout;

    @Override
    public void initView() {

        setContentView(R.layout.module_activity_invite_visitor_record);

        mDatas = new ArrayList<>();

        mServices = new OutInServices(this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("邀请记录");

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvVisiterRecord = (ListView) findViewById(R.id.lv_common_listview);
        mTvNoRecord = (TextView) findViewById(R.id.tv_no_visiter_record);
        mTvNoNet = (TextView)findViewById(R.id.tv_no_net);

        mRefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);

        // With no network the request is skipped and the no-network text replaces the refresh
        // layout, so no list is shown.
        if (isNetworkAvailable(InviteVistorsRecord.this)){
            showLoading();
            // An empty starting Id with a size of "12" asks for the first page; load-more later
            // passes the last record's Id instead.
            mServices.getInviteRecordBySponsorId(mTel,mToken,mSid,getOldDate(-30),getOldDate(0),"",
                    "12",mHandlerGetInviteRecord);
        }else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }

        // Sets mAdapter, which both handlers use when a reply arrives.
        initDatas();
    }

    private void initDatas() {
        mAdapter = new BaseListViewAdapter<InviteRecord>(InviteVistorsRecord.this, R.layout.list_visiter_record_item_layout,mDatas) {
            @Override
            public void convert(BaseViewHolder helper, InviteRecord item) {

                helper.setText(R.id.tv_visiter_record_name,item.InviterName);
                String date = item.CreatedStr;
                // Keeps only the first 10 characters, so "2017-10-10 09:40:42" shows as
                // "2017-10-10"; CreatedStr must be at least that long.
                helper.setText(R.id.tv_visiter_record_time,date.substring(0,10));
                helper.setText(R.id.tv_visiter_record_order,item.Reasons);
                helper.setText(R.id.tv_visiter_record_buildings,item.RoomNo);

                // Statuses 1 and 2 share the same label and colour, 3 gets its own, and 0 gets a
                // third.
                switch (item.Status){
                    case 1:
                    case 2:
                        helper.setText(R.id.tv_visiter_record_status,"已到访");
                        helper.setTextColor(R.id.tv_visiter_record_status,Color.parseColor("#1FB79F"));
                        break;
                    case 3:
                        helper.setText(R.id.tv_visiter_record_status,"已失效");
                        helper.setTextColor(R.id.tv_visiter_record_status,Color.parseColor("#9B9B9B"));
                        break;
                    case 0:
                        helper.setText(R.id.tv_visiter_record_status,"未到访");
                        helper.setTextColor(R.id.tv_visiter_record_status,Color.parseColor("#F5A623"));
                        break;

                }
            }
        };

        mLvVisiterRecord.setAdapter(mAdapter);

        mLvVisiterRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDatas directly, which matches because no header views are
                // added to this ListView.
                InviteRecord data = mDatas.get(position);
                Login_Info userInfo = UserInformation.getUserInfo();
                HashMap<String,String> params = new HashMap<>();
                params.put("ID",data.Id);
                params.put("Status",String.valueOf(data.Status));
                // The Inviter entries come from the logged-in user, while the Visiter entries are
                // taken from the record's InviterName and InviterTel fields.
                params.put("Time",data.DateStr);
                params.put("InviterName",userInfo.Name);
                params.put("InviterTel",userInfo.Tel);
                params.put("VisiterName",data.InviterName);
                params.put("VisiterTel",data.InviterTel);
                params.put("VisiterPlace",data.RoomNo);

                gotoActivity(InviteVistorsGenerateQRCode.class.getName(),params);
            }
        });
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        Login_Info userInfo = UserInformation.getUserInfo();
        // Same 30-day window and page size as initView, but the credentials are read from
        // UserInformation and gsApplication rather than the inherited mTel, mToken and mSid.
        mServices.getInviteRecordBySponsorId(userInfo.Tel,gsApplication.getLabel(),userInfo.Id,
                getOldDate(-30),getOldDate(0),"","12",mHandlerGetInviteRecord);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // With nothing loaded there is no last Id to page from, so load-more is reported as failed
        // and no request is sent.
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        Login_Info userInfo = UserInformation.getUserInfo();

        // Pages onward from the Id of the last loaded record with "10" per page.
        mServices.getInviteRecordBySponsorId(userInfo.Tel,gsApplication.getLabel(),userInfo.Id,
                getOldDate(-30),getOldDate(0), mDatas.get(mDatas.size()-1).Id,"10",mHandlerGetInviteRecordLoadMore);
    }

    /**
     *
     * @param date 相对今天偏移的天数
     * @return 返回2017-10-10 09:40:42格式
     */

    public static String getOldDate(int date) {
        // Calendar is lenient, so a day value outside the month rolls into neighbouring months. On
        // 2017-10-10 09:40:42, date -30 sets day -20, which normalises to 2017-09-10 09:40:42.
        SimpleDateFormat sm =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dBegin = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dBegin);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+date);
        Date d = null;
        try {
            // Formatting and then parsing drops the milliseconds; the returned string is the same
            // as formatting the calendar time once.
            d = sm.parse(sm.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sm.format(d);
    }

    /**
     * 首次数据
     */
    private  Handler mHandlerGetInviteRecord = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // When mIsRefresh is false, the loading view shown in initView is closed here; when it
            // is true, the refresh header is finished below on either outcome instead.
            if (!mIsRefresh) closeLoading();

            switch (msg.what){
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    if (mIsRefresh) mRefreshLayout.finishRefresh(false);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null){
                        // Clearing first makes a refresh replace the list rather than add
                        // duplicates of the records already shown.
                        mDatas.clear();;
                        mDatas.addAll((List<InviteRecord>)msg.obj);
                        Log.e("ioioio","mDatas=="+mDatas.size());
                        mAdapter.notifyDataSetChanged();
                    }else {
                        // A null result counts as no records: the empty-state text replaces the
                        // whole refresh layout.
                        mTvNoRecord.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    if (mIsRefresh) mRefreshLayout.finishRefresh(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载更多
     */
    private  Handler mHandlerGetInviteRecordLoadMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    // Ends the load-more animation as failed; mDatas is left unchanged.
                    mRefreshLayout.finishLoadMore(false);
                    break;
                case BaseServices.DATA_SUCCESS:
                    // New records are added after the existing ones so earlier pages stay visible;
                    // a null result marks the end, and further load-more is turned off.
                    if (msg.obj != null){;
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((List<InviteRecord>)msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
