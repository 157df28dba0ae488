/*
 * Lists the signed-in staff member's visitor records from the last 30 days and opens
 * VisitorRecordDetails for a tapped row. initView checks the network and sends the first request.
 * Pull-to-refresh repeats the same request, and both replies land in
 * handler_visitorrecord_byStaffId, which replaces mDatas and builds a new adapter. Pulling up
 * sends the Id of the last loaded record, and handler_visitorrecord_loadmore appends the batch
 * that comes back. mDatas is shared by the handlers, the adapter and the click listener, so a
 * row's position indexes straight into it.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.VisitorRecordInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 访客记录展示Fragment
 */
@SuppressLint("SimpleDateFormat")public class VisitorRecordFragment extends BaseFragment implements CanRefreshLayout.OnLoadMoreListener,
        CanRefreshLayout.OnRefreshListener {
    private CanRefreshLayout mCrl;
    private ListView mLv_showVisitor;
    private TextView mTvShowTip;//当没有数据显示时，显示提示信息
    private TextView mTvNoNet;//无网络时显示信息
    private List<VisitorRecordInfo> mDatas;//列表数所用的数据
    /**
     * setListView rebuilds this on every successful first load or refresh; load more only notifies
     * it.
     */
    private BaseListViewAdapter<VisitorRecordInfo> mAdapter;
    private OutInServices mServices;
    private View view;
    /**
     * Taken from the host activity in initView; it supplies the label sent with every request.
     */
    private GSApplication gsApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view=inflater.inflate(R.layout.module_fragment_visitor_record,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The list starts empty here and stays empty until the first reply arrives.
        mDatas=new ArrayList<>();//列表所用到的数据
        mServices=new OutInServices(getActivity());
        gsApplication=(GSApplication)getActivity().getApplication();
        mLv_showVisitor=(ListView)view.findViewById(R.id.can_content_view);
        mCrl=(CanRefreshLayout)view.findViewById(R.id.crl_visitor_record);
        mCrl.setOnLoadMoreListener(this);
        mCrl.setOnRefreshListener(this);
        mTvShowTip=(TextView)view.findViewById(R.id.tv_visitor_fragment_show);
        mTvNoNet=(TextView)view.findViewById(R.id.tv_visitor_fragment_show2);
        //判断是否有网络连接，如何没有，显示没有网络
        if (isNetworkAvailable(getActivity())){
            mTvNoNet.setVisibility(View.GONE);
            mCrl.setVisibility(View.VISIBLE);//显示组件

            //请求数据
            mServices.getVisitorRecordByStaffID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id,"",getOldDate(-30), getOldDate(0),"","7",handler_visitorrecord_byStaffId);
        }else{
            // Offline: the list area is hidden and no request is sent from here.
            mCrl.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }

    }

    //初始化请求数据到时执行
    private Handler handler_visitorrecord_byStaffId=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Shared by the first load and onRefresh, so every success throws away what load more
            // had appended and starts over from the first page.
            switch (msg.what){
                case BaseServices.DATA_SUCCESS://ListView组件获得数据显示到组件上
                    //判断获得的数据是否为空
                    if (msg.obj!=null){
                        mDatas.clear();
                        // The cast expects the service to put a collection of VisitorRecordInfo in
                        // msg.obj on success.
                        mDatas.addAll((Collection<? extends VisitorRecordInfo>) msg.obj);
                        //给组件赋值
                        mCrl.setVisibility(View.VISIBLE);
                        mLv_showVisitor.setVisibility(View.VISIBLE);
                        mTvShowTip.setVisibility(View.GONE);
                        // A new adapter is built over mDatas each time rather than notifying the
                        // old one.
                        setListView();

                    }else{
                        //数据为空时
                        mCrl.setVisibility(View.GONE);
                        mLv_showVisitor.setVisibility(View.GONE);
                        mTvShowTip.setVisibility(View.VISIBLE);
                        // With no records there is no last Id to page from, so loading more is
                        // switched off.
                        mCrl.setLoadMoreEnabled(false);   //设置为不能加载跟多

                    }
                    //取消下拉刷新操作
                    mCrl.refreshComplete();
                    break;
                // Failures leave the current list and views as they are; only the spinner is
                // stopped.
                case BaseServices.DATA_FAILURE:
                    //取消下拉刷新操作
                    mCrl.refreshComplete();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    //取消下拉刷新操作
                    mCrl.refreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds mDatas to list_item_visitor rows. convert fills one row from one record, and both
     * branches of the Status check set the leave fields' visibility, so a row shows them only for
     * a visitor who has left.
     */
    private void setListView() {
        //数据绑定
        mAdapter=new BaseListViewAdapter<VisitorRecordInfo>(getActivity(),R.layout.list_item_visitor,mDatas) {
            @Override
            public void convert(BaseViewHolder holder, VisitorRecordInfo vr) {
                TextView mTvMoveStatus=(TextView)holder.getView(R.id.tv_visitor_fragment_moveStatus);//离开状态
                TextView mTvMoveTime=(TextView)holder.getView(R.id.tv_visitor_fragment_moveTime);//离开时间
                //为组件赋值
                holder.setText(R.id.tv_visitor_fragment_roomNo,vr.RoomNo);
                holder.setText(R.id.tv_visitor_fragment_ownerName,vr.SponsorName);
                holder.setText(R.id.tv_visitor_fragment_arriveTime,vr.TimeInStr);
                holder.setText(R.id.tv_visitor_fragment_invitedName,vr.InviterName);
                holder.setText(R.id.tv_visitor_fragment_reason,vr.Reasons);
                //已离开时显示离开时间
                if(vr.Status == 2){
                    mTvMoveStatus.setVisibility(View.VISIBLE);
                    mTvMoveStatus.setText("离开");
                    mTvMoveStatus.setTextColor(Color.parseColor("#1FB79F"));
                    mTvMoveTime.setVisibility(View.VISIBLE);
                    mTvMoveTime.setText(vr.TimeOutStr);
                }else{//未离开时隐藏
                    mTvMoveStatus.setVisibility(View.GONE);
                    mTvMoveTime.setVisibility(View.GONE);
                }
            }
        };
        mLv_showVisitor.setAdapter(mAdapter);
        mLv_showVisitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentTovisitorDetails=new Intent(getActivity(),VisitorRecordDetails.class);
                // position indexes mDatas directly, which lines up with the rows because the
                // adapter was built over this same list.
                String mID=mDatas.get(position).Id;  //得到访客记录ID
                //传值
                intentTovisitorDetails.putExtra("ID", mID);
                startActivity(intentTovisitorDetails);

            }
        });
    }
    /**
	 * 获取前后一段时间得到返回的参数是String，
	 * 其中distanceDay表示要截取一段时间差，如果时间相对当时时间大，就为正值， 如果时间相对当时时间小，就为负值
	 */

	public static String getOldDate(int distanceDay) {
		// Shifts the current moment by distanceDay days and keeps the time of day. The list uses
		// -30 for the start of its window and 0 for now. The result is formatted to the second,
		// for example "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beginDate = new Date();
		Calendar date = Calendar.getInstance();
		date.setTime(beginDate);
		// The default Calendar is lenient, so a day outside the month rolls over: day 10 plus -30
		// gives day -20, which becomes a day in the previous month.
		date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
		Date endDate = null;
		try {
			// Parsing the formatted text back only drops the sub-second part; the string returned
			// below reads the same either way.
			endDate = dft.parse(dft.format(date.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dft.format(endDate);
	}

    @Override
    public void onLoadMore() {
        //没有已加载的记录时无法确定分页位置
        if (mDatas.isEmpty()){
            mCrl.loadMoreComplete();
            return;
        }
        if (isNetworkAvailable(getActivity())){
            // The last loaded record's Id goes in the paging slot that the first load leaves
            // empty; the date window and other arguments match the first load.
            mServices.getVisitorRecordByStaffID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id,"",getOldDate(-30), getOldDate(0),mDatas.get(mDatas.size()-1).Id,"7",handler_visitorrecord_loadmore);
        }else{
            // Offline: no request is sent, and the load-more spinner is stopped after 2000 ms.
            Handler mHandler=new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCrl.loadMoreComplete();//取消上拉加载更多操作
                }
            },2000);
        }

    }
    private Handler handler_visitorrecord_loadmore=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Appends to mDatas and notifies the existing adapter instead of building a new one,
            // so earlier rows stay. A null result leaves the list unchanged.
            switch (msg.what){
                case BaseServices.DATA_SUCCESS:
                    //判断是否还有数据
                    if (msg.obj!=null){
                        //添加到ListView组件的赋值
                        mDatas.addAll((Collection<? extends VisitorRecordInfo>) msg.obj);
                        //刷新UI
                        mAdapter.notifyDataSetChanged();
                    }
                    //取消加载更多操作
                    mCrl.loadMoreComplete();
                    break;
                case BaseServices.DATA_FAILURE:
                    //取消加载更多操作
                    mCrl.loadMoreComplete();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    //取消加载更多操作
                    mCrl.loadMoreComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onRefresh() {
        if (isNetworkAvailable(getActivity())){
            // Same request and handler as the first load, so a refresh replaces the list with the
            // first page again.
            mServices.getVisitorRecordByStaffID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id,"",getOldDate(-30), getOldDate(0),"","7",handler_visitorrecord_byStaffId);
        }else{
            // Offline refresh: the list is kept and the pull spinner is stopped after 2000 ms.
            Handler mHandler=new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCrl.refreshComplete();//取消下拉刷新操作
                }
            },2000);
        }


    }
}
