/*
 * Lists the inspection exception records for the signed-in checker with title, status, content,
 * place and time, and opens InspectorExceptionDetails for a tapped row. The list is fetched once
 * in onActivityCreated and again whenever a broadcast with action
 * com.zenrotec.my.test.broadcast222 arrives. Both paths deliver to the same handler, which
 * replaces mDatas and refreshes the adapter. The receiver is registered when the view is created
 * and unregistered in onDestroyView.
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
import com.zenrotec.business.Entities.CleanerExceptionList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * 保洁-巡检保洁任务-巡检-Fragment3-异常任务列表
 */
public class FragmentInspectorException extends BaseFragment {
    private ListView mLvInspectorExceptionList;
    private CleaningServices mServices;
    private List<CleanerExceptionList> mDatas;
    private BaseListViewAdapter<CleanerExceptionList> mAdapter;
    private TextView mTvNoExceptionTask;
    private BroadcastReceiver mReceiver;
    private View view;
    private TextView mTvNoNet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.module_fragment_inspector_exception, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenrotec.my.test.broadcast222");
            mReceiver = new MyCustomBroadCaseReceiver();
            // Registration repeats on every onCreateView and is paired with the unregister in
            // onDestroyView. If it throws, the exception is printed and setup continues.
            Objects.requireNonNull(getActivity()).registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new list is made each time the view is created, and initAdapter binds the adapter to
        // it afterwards, so both use the same list.
        mDatas = new ArrayList<>();
        mServices = new CleaningServices(getActivity());
        mLvInspectorExceptionList = (ListView) view.findViewById(R.id.lv_fragment_inspector_exception_list);
        mTvNoExceptionTask = (TextView) view.findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_no_net);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        // Offline, only the no-network text is shown and no request is sent.
        if (iSInternetState) {
            mLvInspectorExceptionList.setVisibility(View.VISIBLE);
            showLoading();
            mServices.getTaskCheckedInfoByCheckerId(mTel, mToken, mSid, HandlerGetInspectorExxception);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvInspectorExceptionList.setVisibility(View.GONE);
        }

    }

    /**
     * 巡检 获取异常任务信息表
     */
    private Handler HandlerGetInspectorExxception = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is closed first for every reply code. Both failure codes only log, leaving
            // the list unchanged.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null payload hides the list and shows the empty text without clearing
                    // mDatas.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends CleanerExceptionList>) msg.obj);
                        mLvInspectorExceptionList.setVisibility(View.VISIBLE);
                        mTvNoExceptionTask.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLvInspectorExceptionList.setVisibility(View.GONE);
                        mTvNoExceptionTask.setVisibility(View.VISIBLE);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("devlog333", "--------5--------");
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("devlog333", "--------5--------");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化adapter
     * 点击事件写这里
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CleanerExceptionList>(getActivity(), R.layout.module_list_item_inspector_exception2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CleanerExceptionList ce) {
                holder.setText(R.id.tv_task_name, ce.Title);
                // Status 0 is shown as pending in the status_1 color; any other value is shown as
                // handled in status_3.
                if (ce.Status == 0) {
                    holder.setText(R.id.tv_status, "待处理").setTextColor(R.id.tv_status, getResources().getColor(R.color.status_1));
                } else {
                    holder.setText(R.id.tv_status, "已处理").setTextColor(R.id.tv_status, getResources().getColor(R.color.status_3));
                }
                holder.setText(R.id.tv_exception_content, "异常情况：" + ce.Content)
                        .setText(R.id.tv_task_address, "任务地点：" + ce.Place)
                        .setText(R.id.tv_task_time, "任务时间：" + ce.WorkDate + " " + ce.WorkTime);

            }
        };
        mLvInspectorExceptionList.setAdapter(mAdapter);
        mLvInspectorExceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), InspectorExceptionDetails.class);
                // Position i indexes mDatas, the list the adapter shows.
                intent.putExtra("ExceptionID",mDatas.get(i).Id);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView","onDestroyView");
        // Undoes the registration made in initView, so each created view registers once and
        // unregisters once.
        Objects.requireNonNull(getActivity()).unregisterReceiver(mReceiver);
    }
    public class MyCustomBroadCaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here, although the filter admits only this action.
            if ("com.zenrotec.my.test.broadcast222".equals(intent.getAction())) {
                Log.i("devlog521","222接收到消息了吗？");
                // Fetches again without showLoading; the handler still calls closeLoading when the
                // reply arrives.
                mServices.getTaskCheckedInfoByCheckerId(mTel, mToken, mSid, HandlerGetInspectorExxception);
            }
        }
    }
}
