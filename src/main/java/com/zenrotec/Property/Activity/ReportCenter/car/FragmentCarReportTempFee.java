/*
 * Lists parking records, one row per vehicle with entry time, plate, parking time, amount paid and
 * payment type, fed only by the event bus with no request of its own. onCreateView inflates or
 * reuses the view and binds the ListView, onActivityCreated registers for
 * CarReportDayTempFeeEvent, each event swaps in its list and installs a new adapter, and onDestroy
 * unregisters. The list stays empty until an event is posted after registration.
 */
package com.zenrotec.Property.Activity.ReportCenter.car;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrotec.Property.Activity.eventbus.carreport.CarReportDayTempFeeEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.business.Entities.CarReportDayTempFee;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCarReportTempFee extends BaseFragment {
    private View mContentView;

    private ListView mLv;
    private List<CarReportDayTempFee> mDatas;
    private BaseListViewAdapter<CarReportDayTempFee> mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused when onCreateView runs again. initView still runs
        // each time so mLv is re-bound.
        if (mContentView == null) {
            mContentView = inflater.inflate(
                    R.layout.module_fragment_car_report1, container, false);
        }

        initView(mContentView);

        return mContentView;
    }

    /**
     * The parameter shadows the field of the same name. The lookup runs on every onCreateView, so
     * mLv always points at the ListView inside the view currently returned.
     */
    private void initView(View mContentView) {
        mLv = (ListView) mContentView.findViewById(R.id.lv_listview);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check matters because EventBus rejects registering the same
            // subscriber twice, which would otherwise happen if onActivityCreated ran again before
            // onDestroy.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * This subscription is not sticky, so a CarReportDayTempFeeEvent posted before registration in
     * onActivityCreated is never received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CarReportDayTempFeeEvent carReportlist) {
        // Each event replaces the list and builds a new adapter rather than updating the old one.
        mDatas = carReportlist.getList();
        initAdapter();
    }

    private void initAdapter() {
        // mDatas is the exact list the last event carried, passed in without a copy.
        mAdapter = new BaseListViewAdapter<CarReportDayTempFee>(getActivity(), R.layout.list_item_car_report_day1, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final CarReportDayTempFee item) {
                holder.setText(R.id.tv1, item.EnterTime);
                holder.setText(R.id.tv2, item.VehiclePlate);
                holder.setText(R.id.tv3, item.parkingTime);
                holder.setText(R.id.tv4, item.payValue);
                holder.setText(R.id.tv5, item.payType);

            }
        };
        // mLv is already set here, because onCreateView runs before onActivityCreated and so
        // before any event can arrive.
        mLv.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this);
    }
}
