/*
 * Shows a paged list of fixed-car fee records for one parking ID inside a SmartRefreshLayout.
 * getInstance stores the parking ID in the fragment arguments, and onActivityCreated reads it
 * back, sends the first request and builds the list adapter over mDatas.
 * VehicleServices.getFixedCarFeeInfo replies through one of two Handlers.
 * Handler_FixedCarFeeHistory replaces the rows on the first load and on pull-to-refresh, and
 * Handler_FixedCarFeeHistoryLoadMore appends the next page. mDatas is the one list used by the
 * adapter, both handlers, the paging cursor and the item click, which opens FixedCarFeeDetails for
 * the tapped record.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.FixedCarsFeeHistory;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FragmentFixedCars extends BaseFragment {
    private VehicleServices mServices;
    /**
     * Formats Paid with two decimals; it is created once in onActivityCreated and kept across
     * later calls.
     */
    private DecimalFormat mDecimalFormat;
    private GSApplication mGs;
    /**
     * Parking ID passed in through the "ParkingID" argument and sent with every fee request.
     */
    private String mParkingId;
    private ListView mLvTemporaryCars;
    private View mContentView;
    private List<FixedCarsFeeHistory> mDatas;
    private BaseListViewAdapter<FixedCarsFeeHistory> mAdapter;
    private TextView mTvNoNet;
    private TextView mTvNoData;
    private SmartRefreshLayout mRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls. initView still runs each
        // time, so every call starts with a new empty mDatas and a new VehicleServices.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_fragment_temporary_car, container, false);
        }
        initView(mContentView);
        return mContentView;
    }

    private void initView(View view) {
        mDatas = new ArrayList<>();
        mServices = new VehicleServices(getActivity());
        mRefresh = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        // The fragment itself, through BaseFragment, receives the pull-to-refresh and load-more
        // callbacks that onRefresh and onLoadMore handle below.
        mRefresh.setOnRefreshLoadMoreListener(this);
        mLvTemporaryCars = (ListView)view.findViewById(R.id.lv_common_listview);
        mTvNoData = (TextView)view.findViewById(R.id.tv_no_record);
        mTvNoNet = (TextView)view.findViewById(R.id.tv_no_net);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pattern "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 5
        // becomes "5.00" and 0.5 becomes "0.50".
        if (mDecimalFormat == null) {
            mDecimalFormat  = new DecimalFormat("#0.00");
        }

        if (getActivity() != null) {
            // mGs supplies the label that onRefresh and onLoadMore send in place of the inherited
            // mToken.
            mGs = (GSApplication)getActivity().getApplication();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            mParkingId = bundle.getString("ParkingID");
        }

        obtainFixedCarsFeeHistory();
        adapterDatas();
    }

    /**
     * Factory used instead of a constructor so the parking ID lives in the fragment arguments,
     * which Android keeps when it re-creates the fragment.
     */
    static FragmentFixedCars getInstance(String mParkingId) {
        FragmentFixedCars fragment = new FragmentFixedCars();
        Bundle bundle = new Bundle();
        bundle.putString("ParkingID", mParkingId);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void obtainFixedCarsFeeHistory() {
        // iSInternetState, mTel and mToken come from BaseFragment. Without network no request is
        // sent, and the no-network text replaces the refresh layout. The empty cursor asks for the
        // first page.
        if (iSInternetState) {
            showLoading();
            mServices.getFixedCarFeeInfo(mTel, mToken, this.mParkingId, "", Handler_FixedCarFeeHistory);
        } else {
            //提示没有网络
            mRefresh.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private void adapterDatas() {
        // Binds each record to one row: plate number, creation time, the paid amount through
        // mDecimalFormat, and FeeCount turned into text.
        mAdapter = new BaseListViewAdapter<FixedCarsFeeHistory>(getActivity(), R.layout.list_item_fixedcars_fee_history, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, FixedCarsFeeHistory d) {
                holder.setText(R.id.tv_car_number, d.CarNO);
                holder.setText(R.id.tv_parking_fee_time, d.Created);
                holder.setText(R.id.tv_parking_fee_total_money, mDecimalFormat.format(d.Paid));
                holder.setText(R.id.tv_parking_total_month, String.valueOf(d.FeeCount));
            }
        };
        mLvTemporaryCars.setAdapter(mAdapter);
        mLvTemporaryCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到缴费详情 FixedCarFeeDetails
                Intent intent = new Intent(getActivity(), FixedCarFeeDetails.class);
                // position indexes straight into mDatas because the adapter is built over that
                // same list.
                intent.putExtra("FeeID", mDatas.get(position).Id);
                startActivity(intent);
            }
        });
    }

    //handler
    Handler Handler_FixedCarFeeHistory = new Handler() {
        // Handles both the first load and pull-to-refresh, told apart by the inherited mIsRefresh
        // flag. The loading dialog shown by obtainFixedCarsFeeHistory is closed only when
        // mIsRefresh is false, and the refresh header is finished only when it is true.
        @Override
        public void handleMessage(Message msg) {
            //只有在不是下拉刷新的时候才关闭
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null result replaces all rows, so a refresh does not duplicate
                    // records. A null result hides the list and shows the no-record text. A
                    // non-null but empty list takes the first branch and only clears the rows.
                    if (msg.obj != null){
                        mDatas.clear();
                        mDatas.addAll((List<FixedCarsFeeHistory>)msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        //无数据
                        mRefresh.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    //只有在下拉刷新的时候才关闭
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(true);
                    }
                    break;
                // Transport failure and service failure are handled alike: the refresh header, if
                // active, is finished as failed and a toast is shown.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    //只有在下拉刷新的时候才关闭
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(false);
                    }
                    showToast("获取数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Replies to onLoadMore. A non-null page is appended after the current rows and the footer is
     * finished as a success. A null page instead marks the footer as having no more data. Failures
     * finish the footer as failed and show a toast.
     */
    Handler Handler_FixedCarFeeHistoryLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefresh.finishLoadMore(true);
                        mDatas.addAll((List<FixedCarsFeeHistory>)msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefresh.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    mRefresh.finishLoadMore(false);
                    showToast("数据加载失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //刷新
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Refresh sends the user's Tel from UserInformation and the label from mGs, not mTel and
        // mToken. It sends an empty cursor, so the first page is fetched again and replaces the
        // rows.
        String number = UserInformation.getUserInfo().Tel;
        String label = mGs.getLabel();
        mServices.getFixedCarFeeInfo(number, label, mParkingId, "", Handler_FixedCarFeeHistory);
    }

    //加载
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        String number = UserInformation.getUserInfo().Tel;
        String label = mGs.getLabel();
        // The last record's Id is the paging cursor. With an empty list the empty cursor asks for
        // the first page instead.
        mServices.getFixedCarFeeInfo(number, label, mParkingId, mDatas.isEmpty() ? "" : mDatas.get(mDatas.size() - 1).Id, Handler_FixedCarFeeHistoryLoadMore);
    }
}
