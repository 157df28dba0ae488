/*
 * Shows the list of cleaning tasks the signed-in inspector has already checked, fetched through
 * CleaningServices.getCleanTaskByCheckerId with the mTel, mToken and mSid values the fragment
 * inherits. onCreateView reuses one inflated view and calls initView, which registers a broadcast
 * receiver and looks up the widgets. onActivityCreated then starts the first request, and
 * handler_getCleanTaskByCheckerId copies each successful result into mDatas and rebuilds the
 * adapter. The receiver repeats the same request when FragmentInspectorChecking sends its refresh
 * action, so this list follows changes made there. Tapping a row opens InspectorCheckedDetails,
 * and the row's sign-in view opens InspectorCommitException.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.annotation.SuppressLint;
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
import com.zenrotec.business.Entities.InspectorCheckedTaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

@SuppressLint("ValidFragment")
public class FragmentInspectorChecked extends BaseFragment {

    /**
     * 布局文件
     */
    private View view;

    /**
     * 已巡视列表
     */
    private ListView mLvChecked;

    /**
     * 已巡视列表没有数据
     */
    private TextView mTvNoCheckedTask;

    /**
     * 没有网络状态展示
     */
    private TextView mTvNoNet;

    /**
     * 已巡视任务列表适配器
     */
    private BaseListViewAdapter<InspectorCheckedTaskList> mAdapter;

    /**
     * 清洁保洁员接口
     */
    private CleaningServices mServices;

    /**
     * 已巡视列表数据
     */
    private List<InspectorCheckedTaskList> mDatas;

    /**
     * Created and registered at most once because of the null check in initView, so calling
     * initView again on a reused view does not register a second receiver; onDestroy unregisters
     * it.
     */
    private BroadcastReceiver mReceiver;


    @SuppressLint("ValidFragment")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view survives repeated onCreateView calls and is inflated only the first time, but
        // initView still runs each time and replaces mDatas and mServices.
        if (view == null) {
            // Inflating with a null parent means the root element's layout_* attributes from XML
            // are not applied.
            view = inflater.inflate(R.layout.module_fragment_inspector_checked,
                    null);
        }
        initView(view);
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {

        // 注册广播
        try {
            // Matches only this one action string, which is the one FragmentInspectorChecking
            // broadcasts after each successful load of its pending list.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenrotec.my.test.broadcast111");
            if (mReceiver == null) {
                mReceiver = new MyCustomBroadCaseReceiver();
                // Registration is tied to the host activity; any exception is only printed, and
                // the fragment then runs without the refresh.
                Objects.requireNonNull(getActivity()).registerReceiver(mReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter built in setListView wraps this same list, so the handler must refill it
        // rather than replace it.
        mDatas = new ArrayList<>();
        mServices = new CleaningServices(getActivity());
        mLvChecked = (ListView) view.findViewById(R.id.lv_fragment_inspector_checked_task_list);
        mTvNoCheckedTask = (TextView) view.findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_no_net);


    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The connectivity flag is checked only here; when offline, the no-network text is shown
        // and no request is sent, but a later broadcast can still trigger one.
        if (iSInternetState) {
            mTvNoNet.setVisibility(View.GONE);
            mLvChecked.setVisibility(View.VISIBLE);
            mServices.getCleanTaskByCheckerId(mTel, mToken, mSid,
                    handler_getCleanTaskByCheckerId);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvChecked.setVisibility(View.GONE);
        }
    }

    /**
     * 获取已巡视数据
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_getCleanTaskByCheckerId = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only these three result codes are handled; any other code falls through with no
            // visible change.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null result shows the no-data text; a non-null result, even an empty list,
                    // shows the list view instead.
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Clearing first replaces the previous contents instead of appending to
                        // them; msg.obj is cast to a collection of checked-task entries.
                        mDatas.addAll((Collection<? extends InspectorCheckedTaskList>) msg.obj);
                        mLvChecked.setVisibility(View.VISIBLE);
                        mTvNoCheckedTask.setVisibility(View.GONE);
                        // A new adapter is built and attached on every successful load.
                        setListView();
                    } else {
                        mLvChecked.setVisibility(View.GONE);
                        mTvNoCheckedTask.setVisibility(View.VISIBLE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("hagsdajs", "jahsdjkhajkshdjkhaskjdhjkas");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("请检查网络");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 列表展示
     */
    private void setListView() {

        // Each row binds one entry; ict is final so the click listener below can read its Id.
        mAdapter = new BaseListViewAdapter<InspectorCheckedTaskList>(getActivity(), R.layout.module_list_item_inspector_checked2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final InspectorCheckedTaskList ict) {
                // 已巡视任务列表item
                TextView tv_signin = holder.getView(R.id.tv_signin);
                holder.setText(R.id.tv_task_name, ict.Title);
                // WorkDate and WorkTime are joined by a single space after the label.
                holder.setText(R.id.tv_task_time, "任务时间：" + ict.WorkDate + " " + ict.WorkTime);
                holder.setText(R.id.tv_cleaner_name, "操作人员：" + ict.Cleaner);
                holder.setText(R.id.tv_task_address, "任务地点：" + ict.Place);

                tv_signin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's task id goes into the TaskID3 extra, a different key from the
                        // TaskID used for the details screen.
                        Intent intent = new Intent(getActivity(), InspectorCommitException.class);
                        intent.putExtra("TaskID3", ict.Id);
                        startActivity(intent);
                    }
                });
            }
        };
        mLvChecked.setAdapter(mAdapter);
        mLvChecked.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), InspectorCheckedDetails.class);
                // The position indexes mDatas directly, so the list must not have header rows that
                // would shift the positions.
                intent.putExtra("TaskID", mDatas.get(position).Id);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView and uses the same activity.
        Objects.requireNonNull(getActivity()).unregisterReceiver(mReceiver);

    }

    public class MyCustomBroadCaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenrotec.my.test.broadcast111".equals(intent.getAction())) {

                // Uses the same handler as the first load, so the refreshed data takes the same
                // display path.
                mServices.getCleanTaskByCheckerId(mTel, mToken, mSid,
                        handler_getCleanTaskByCheckerId);
            }
        }
    }




}
