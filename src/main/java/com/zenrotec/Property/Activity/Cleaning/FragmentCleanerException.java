/*
 * Shows the signed-in cleaner's exception records in a list and opens a record's details when its
 * row is tapped. On view creation, initView binds the widgets and registers a receiver for a
 * custom broadcast action. It then attaches the adapter and, when the inherited network flag is
 * set, asks CleaningServices for the records using the user's phone, the application label and the
 * user id. The answer comes back as a Message to HandlerGetCleanerException, which replaces the
 * list contents and chooses between the list and the no-data text. Each matching broadcast repeats
 * the same request, and onDestroyView unregisters the receiver.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.zenrotec.business.Entities.CleanerExceptionList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentCleanerException extends BaseFragment {
    /**
     * Cached so the layout is inflated once per fragment instance, but initView still runs on
     * every onCreateView and rebuilds the list, service, adapter and receiver.
     */
    private View view;
    private ListView mLvExceptionList;
    private TextView mTvNoExceptionTask,mTvNoNet;
    /**
     * The adapter is built over this exact list; the handler edits it in place and then notifies,
     * so it must not be swapped for a new instance.
     */
    private List<CleanerExceptionList> mDatas;
    private BaseListViewAdapter<CleanerExceptionList> mAdapter;
    private CleaningServices mServices;
    private GSApplication gsApplication;
    private BroadcastReceiver mReceiver;

    public FragmentCleanerException() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.module_fragment_cleaner_exception_list, null);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        mLvExceptionList = view.findViewById(R.id.lv_fragment_cleaner_exception_list);
        mTvNoExceptionTask = view.findViewById(R.id.tv_no_data);
        mTvNoNet = view.findViewById(R.id.tv_no_net);
        mDatas = new ArrayList<>();
        mServices = new CleaningServices(getActivity());
        // requireNonNull throws if the fragment is not attached to an activity at this point.
        gsApplication = (GSApplication) Objects.requireNonNull(getActivity()).getApplication();

        // A registration failure is only printed, and the screen still loads without the refresh
        // hook.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenrotec.my.test.broadcast444");
            mReceiver = new MyCustomBroadCaseReceiver();
            getActivity().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter must exist before the request goes out, because the handler calls
        // notifyDataSetChanged on it.
        setListView();
        if (iSInternetState) {
            mLvExceptionList.setVisibility(View.VISIBLE);
            mTvNoNet.setVisibility(View.GONE);
            showLoading();
            mServices.getTaskCheckedInfoByCleanerId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, HandlerGetCleanerException);
        } else {
            mLvExceptionList.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private Handler HandlerGetCleanerException = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every result code, including replies to broadcast refreshes, which never
            // called showLoading.
            closeLoading();
            switch (msg.what) {
                // Request and data failures are only logged, so rows from an earlier load stay on
                // screen.
                case AsyncHttpClient.REQUEST_FAILURE:
                    //请求失败
                    Log.i("tester333", "--------5--------");
                    break;
                case BaseServices.DATA_SUCCESS:
                    //请求成功
                    if (msg.obj != null) {
                        // A non-null but empty list still shows the list view with no rows; the
                        // no-data text appears only when obj is null.
                        mDatas.clear();
                        mDatas.addAll((List<CleanerExceptionList>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mLvExceptionList.setVisibility(View.VISIBLE);
                        mTvNoExceptionTask.setVisibility(View.GONE);
                    } else {
                        mLvExceptionList.setVisibility(View.GONE);
                        mTvNoExceptionTask.setVisibility(View.VISIBLE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("tester333", "--------5--------");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // Pairs with the registration in initView; skipped when the fragment is already
            // detached.
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    private void setListView() {
        mAdapter = new BaseListViewAdapter<CleanerExceptionList>(getActivity(), R.layout.module_list_item_cleaner_exception2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CleanerExceptionList list) {
                holder.setText(R.id.tv_task_name, list.Title);
                holder.setText(R.id.tv_task_address, "任务地点：" + list.Place);
                holder.setText(R.id.tv_exception, "异常情况：" + list.Content);
                holder.setText(R.id.tv_task_time, "任务时间：" + list.WorkDate + " " + list.WorkTime);
            }
        };
        mLvExceptionList.setAdapter(mAdapter);

        mLvExceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), CleanerExceptionDetails.class);
                // Position indexes mDatas directly, which holds because the adapter shows mDatas
                // in order with no header rows.
                intent.putExtra("ExceptionID", mDatas.get(position).Id);
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        });
    }

    /**
     * Inner (non-static) so it can reach mServices, gsApplication and the fragment's handler.
     */
    public class MyCustomBroadCaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenrotec.my.test.broadcast444".equals(action)) {
                // Same request as the initial load, but without the network check or the loading
                // indicator.
                mServices.getTaskCheckedInfoByCleanerId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, HandlerGetCleanerException);
            }
        }
    }
}
