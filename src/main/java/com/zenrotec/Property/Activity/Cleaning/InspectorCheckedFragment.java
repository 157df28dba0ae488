/*
 * Lists the tasks under inspection for the current inspector and refreshes the list when a custom
 * broadcast arrives. When its view is created, the fragment registers MyCustomBroadCaseReceiver
 * and, if the network is available, asks CleaningServices for tasks by checker id. The handler
 * replaces mDatas and rebuilds the adapter. The receiver repeats the same request, so any sender
 * of that action triggers a reload. A row click opens the details activity with "TaskID", and a
 * row's scan button opens the exception screen with "TaskID1". The receiver is unregistered in
 * onDestroy.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.InspectorCheckedTaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 巡检员考核中任务页面
 */
public class InspectorCheckedFragment extends BaseFragment {

    private ListView mLvChecked;
    //扫一扫按钮
    private Button mBtnScan;
    //暂无数据
    private TextView mTvNoCheckedTask;

    private GSApplication gsApplication;
    private BaseListViewAdapter<InspectorCheckedTaskList> mAdapter;
    private List<InspectorCheckedTaskList> mDatas;
    private CleaningServices mServices;
    //无网提示
    private TextView mTvNoNet;
    /**
     * Created once per fragment instance; the null check below keeps a second onCreateView from
     * registering it again.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Dispatches on msg.what. Only success touches the list; data failure is just logged and
     * network failure shows a toast.
     */
    private Handler handler_getCleanTaskByCheckerId = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Unchecked cast: on success the payload is expected to be a collection of
                        // InspectorCheckedTaskList.
                        mDatas.addAll((Collection<? extends InspectorCheckedTaskList>) msg.obj);
                        mLvChecked.setVisibility(View.VISIBLE);
                        mTvNoCheckedTask.setVisibility(View.GONE);
                        // A new adapter is built on every successful response rather than
                        // refreshing the existing one.
                        setListView();
                    } else {
                        // A null payload is treated as no tasks: the list is hidden and the
                        // empty-state text is shown.
                        mLvChecked.setVisibility(View.GONE);
                        mTvNoCheckedTask.setVisibility(View.VISIBLE);
                    }
                    break;
                case BaseServices.DATA_FAILURE://失败
                    Log.i("hagsdajs", "jahsdjkhajkshdjkhaskjdhjkas");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://网络异常
                    showToast("请检查网络");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied against a
        // container.
        View view = inflater.inflate(R.layout.module_fragment_inspector_checked, null);
        initView(view);
        return view;
    }

    private void initView(View view) {


        //动态注册广播
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zenrotec.my.test.broadcast111");
            if (mReceiver == null) {
                mReceiver = new MyCustomBroadCaseReceiver();
                getActivity().registerReceiver(mReceiver, intentFilter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        mDatas = new ArrayList<InspectorCheckedTaskList>();
        mServices = new CleaningServices(getActivity());
        gsApplication = (GSApplication) getActivity().getApplication();
        mLvChecked = (ListView) view.findViewById(R.id.lv_fragment_inspector_checked_task_list);
        mTvNoCheckedTask = (TextView) view.findViewById(R.id.tv_fragment_inspector_checked_task_show);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_fragment_inspector_checked_task_show2);
        // Connectivity is checked only once, when the view is created. Without it, no request is
        // made and the no-network text is shown instead, though a later broadcast can still
        // trigger the request.
        if (isNetworkAvailable(getActivity())) {
            mTvNoNet.setVisibility(View.GONE);
            mLvChecked.setVisibility(View.VISIBLE);
            mServices.getCleanTaskByCheckerId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo()
                    .Id, handler_getCleanTaskByCheckerId);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvChecked.setVisibility(View.GONE);
        }

    }

    private void setListView() {
        // The adapter wraps mDatas itself, the same list the handler clears and refills.
        mAdapter = new BaseListViewAdapter<InspectorCheckedTaskList>(getActivity(), R.layout.module_list_item_inspector_checked, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final InspectorCheckedTaskList ict) {
                mBtnScan = (Button) holder.getView(R.id.btn_inspector_checked_item_Scan);
                holder.setText(R.id.tv_inspector_checked_item_taskName, ict.Title);
                holder.setText(R.id.tv_inspector_checked_item_tasTime, ict.WorkDate + " " + ict.WorkTime);
                // The third line shows the cleaner's name and Updated, joined by a space.
                holder.setText(R.id.tv_inspector_checked_item_commitTime, ict.Cleaner + " " + ict.Updated);

                // Each listener captures its own row's ict, so a button opens the exception screen
                // for that row's Id even though mBtnScan is shared.
                mBtnScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //扫描
                        Intent intent = new Intent(getActivity(), InspectorCommitExceptionActivity.class);
                        intent.putExtra("TaskID1", ict.Id);
                        startActivity(intent);
                    }
                });
            }
        };
        mLvChecked.setAdapter(mAdapter);

        //条目点击事件
        mLvChecked.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), InspectorCheckedDetailsActivity.class);
                intent.putExtra("TaskID", mDatas.get(position).Id);
                startActivity(intent);
            }
        });
    }


    public class MyCustomBroadCaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is re-checked here even though the filter only admits this one action.
            if ("com.zenrotec.my.test.broadcast111".equals(intent.getAction())) {

                // Same request as initView, but sent without a connectivity check.
                mServices.getCleanTaskByCheckerId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo()
                        .Id, handler_getCleanTaskByCheckerId);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView and uses the same host activity.
        getActivity().unregisterReceiver(mReceiver);
    }
}
