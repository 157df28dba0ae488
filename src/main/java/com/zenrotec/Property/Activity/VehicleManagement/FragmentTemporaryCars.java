/*
 * Shows a paged list of temporary-car parking charge records for one parking ID inside a
 * SmartRefreshLayout. getInstance stores the parking ID in the arguments, and onActivityCreated
 * reads it, builds the adapter over mTempFeeDatas and then sends the first request.
 * getTempCarFeeHistory replies through Handler_TemporaryCarFeeHistory or
 * Handler_TemporaryCarFeeHistoryLoadMore. The first replaces the rows on the first load and on
 * pull-to-refresh, and the second appends the next page. Tapping a row opens ParkingFeeDetails for
 * that record.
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
import com.zenrotec.business.Entities.TemporaryChargeRecord;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FragmentTemporaryCars extends BaseFragment {
    private VehicleServices mServices;
    private DecimalFormat mDecimalFormat;
    private ListView mLvTemporaryCars;
    private View mContentView;
    /**
     * Used by the adapter, both handlers, the paging cursor in onLoadMore and the item click.
     */
    private List<TemporaryChargeRecord> mTempFeeDatas;
    private BaseListViewAdapter<TemporaryChargeRecord> mAdapter;
    private String mParkingId;
    private TextView mTvNoNet;
    private TextView mTvNoData;
    private SmartRefreshLayout mRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused on later calls. initView still runs each time, giving a new
        // empty mTempFeeDatas and a new VehicleServices.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_fragment_temporary_car, container, false);
        }
        initView(mContentView);
        return mContentView;
    }

    private void initView(View view) {
        mTempFeeDatas = new ArrayList<>();
        mServices = new VehicleServices(getActivity());
        mRefresh = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        // The fragment itself, through BaseFragment, receives the refresh and load-more callbacks
        // that onRefresh and onLoadMore handle.
        mRefresh.setOnRefreshLoadMoreListener(this);
        mLvTemporaryCars = (ListView)view.findViewById(R.id.lv_common_listview);
        mTvNoData = (TextView)view.findViewById(R.id.tv_no_record);
        mTvNoNet = (TextView)view.findViewById(R.id.tv_no_net);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mDecimalFormat == null) {
            mDecimalFormat  = new DecimalFormat("#0.00");
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            mParkingId = bundle.getString("ParkingID");
        }

        // The adapter is attached before the request is sent, so mAdapter is already set when the
        // reply handler runs.
        adapterDatas();
        obtainTemporaryCarsFeeHistory();
    }

    /**
     * Factory that puts the parking ID into the arguments, which Android keeps across fragment
     * re-creation; onActivityCreated reads it back.
     */
    static FragmentTemporaryCars getInstance(String mParkingId) {
        FragmentTemporaryCars fragment = new FragmentTemporaryCars();
        Bundle bundle = new Bundle();
        bundle.putString("ParkingID", mParkingId);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void obtainTemporaryCarsFeeHistory() {
        // iSInternetState, mTel and mToken are inherited from BaseFragment. Without network no
        // request is made and the no-network text replaces the refresh layout. The empty cursor
        // asks for the first page.
        if (iSInternetState) {
            showLoading();
            mServices.getTempCarFeeHistory(mTel, mToken, this.mParkingId, "", Handler_TemporaryCarFeeHistory);
        } else {
            //提示没有网络
            mRefresh.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private void adapterDatas() {
        // Binds plate number, parking duration, creation time and paid amount, each taken from the
        // record as text.
        mAdapter = new BaseListViewAdapter<TemporaryChargeRecord>(getActivity(), R.layout.list_item_temporarycars_fee_history, mTempFeeDatas) {
            @Override
            public void convert(BaseViewHolder holder, TemporaryChargeRecord d) {
                holder.setText(R.id.tv_car_number, d.CarNO);
                holder.setText(R.id.tv_parking_total_time, d.Time);
                holder.setText(R.id.tv_parking_fee_time, d.Created);
                holder.setText(R.id.tv_parking_fee_total_money, d.Paid);
            }
        };
        mLvTemporaryCars.setAdapter(mAdapter);
        mLvTemporaryCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到缴费详情 ParkingFeeDetails
                Intent intent = new Intent(getActivity(), ParkingFeeDetails.class);
                // Besides FeeID, the details screen receives Status "true" and a FromClassName
                // naming this fragment.
                intent.putExtra("Status", "true");
                intent.putExtra("FeeID", mTempFeeDatas.get(position).Id);
                intent.putExtra("FromClassName", "FragmentTemporaryCars");
                startActivity(intent);
            }
        });
    }

    //handler
    Handler Handler_TemporaryCarFeeHistory = new Handler() {
        // Serves both the first load and pull-to-refresh, told apart by the inherited mIsRefresh
        // flag. The loading dialog is closed only when mIsRefresh is false, and the refresh header
        // is finished only when it is true.
        @Override
        public void handleMessage(Message msg) {
            //只有在不是下拉刷新的时候才关闭
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null result replaces every row, so repeated refreshes do not duplicate
                    // records. A null result hides the list and shows the no-record text. An empty
                    // non-null list only clears the rows.
                    if (msg.obj != null){
                        mTempFeeDatas.clear();
                        mTempFeeDatas.addAll((List<TemporaryChargeRecord>)msg.obj);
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
                // Transport and service failures are handled alike: an active refresh header is
                // finished as failed and a toast is shown.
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
     * Replies to onLoadMore. A non-null page is appended and the footer is finished as a success.
     * A null page marks the footer as having no more data. Failures finish the footer as failed
     * and show a toast.
     */
    Handler Handler_TemporaryCarFeeHistoryLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefresh.finishLoadMore(true);
                        mTempFeeDatas.addAll((List<TemporaryChargeRecord>)msg.obj);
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
        // Refresh requests the first page again with an empty cursor, using the inherited mTel and
        // mToken just as the first load does.
        mServices.getTempCarFeeHistory(mTel, mToken, mParkingId, "", Handler_TemporaryCarFeeHistory);
    }

    //加载
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // The last record's Id is the paging cursor. With no record loaded there is no cursor, so
        // the load-more is simply finished.
        if (mTempFeeDatas.isEmpty()) {
            mRefresh.finishLoadMore();
            return;
        }
        mServices.getTempCarFeeHistory(mTel, mToken, mParkingId, mTempFeeDatas.get(mTempFeeDatas.size() - 1).Id, Handler_TemporaryCarFeeHistoryLoadMore);
    }
}
