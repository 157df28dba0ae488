/*
 * Shows one day's vehicle entries and exits in a ListView fed by EventBus. The fragment registers
 * once its activity exists and receives the sticky CarReportDayInOutEvent on the main thread. It
 * then rebuilds the adapter from the event's list, one row per record, showing EnterDateTime,
 * VehiclePlate, PassportName and InOutTypeName. It unregisters in onDestroy.
 */
package com.zenrotec.Property.Activity.ReportCenter.car;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrotec.Property.Activity.eventbus.carreport.CarReportDayInOutEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.business.Entities.CarReportDayInOut;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCarReportInOut extends BaseFragment {
    private View mContentView;

    private ListView mLv;
    /**
     * Replaced as a whole by each event, never changed in place; null until the first event
     * arrives.
     */
    private List<CarReportDayInOut> mDatas;
    private BaseListViewAdapter<CarReportDayInOut> mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused when onCreateView runs again. initView still runs
        // each time so mLv is re-bound.
        if (mContentView == null) {
            mContentView = inflater.inflate(
                    R.layout.module_fragment_car_report2, container, false);
        }

        initView(mContentView);

        return mContentView;
    }

    private void initView(View mContentView) {
        mLv = (ListView) mContentView.findViewById(R.id.lv_listview);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky: the last CarReportDayInOutEvent posted is delivered at once on registration, so data
     * sent before this fragment existed is still shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CarReportDayInOutEvent carReportlist) {
        // Each event replaces the list and builds a new adapter rather than updating the old one.
        mDatas = carReportlist.getList();
        // Delivery starts only after onActivityCreated, which follows onCreateView, so mLv is
        // already bound when this runs.
        initAdapter();
    }

    private void initAdapter() {
        // The row layout list_item_car_report_day2 must contain tv1 to tv4, which are filled in
        // that order.
        mAdapter = new BaseListViewAdapter<CarReportDayInOut>(getActivity(), R.layout.list_item_car_report_day2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final CarReportDayInOut item) {
                holder.setText(R.id.tv1, item.EnterDateTime);
                holder.setText(R.id.tv2, item.VehiclePlate);
                holder.setText(R.id.tv3, item.PassportName);
                holder.setText(R.id.tv4, item.InOutTypeName);


            }
        };
        mLv.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this);
    }
}
