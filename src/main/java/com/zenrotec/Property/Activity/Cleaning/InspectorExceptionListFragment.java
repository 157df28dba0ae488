/*
 * Lists the current inspector's exceptions and opens the detail screen for a tapped row. initView
 * registers a broadcast receiver on the host activity and, when the network is available, requests
 * the list. handler_getTaskCheckedInfoByCheckerId copies the reply into mDatas and rebuilds the
 * adapter. A matching broadcast re-sends the same request into the same handler, and onDestroy
 * unregisters the receiver.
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
import java.util.Collection;
import java.util.List;

/**
 * Lists the exceptions for the current inspector, and reloads whenever the
 * "com.zenrotec.my.test.broadcast222" broadcast arrives.
 */
public class InspectorExceptionListFragment extends BaseFragment {
    private ListView mLvInspectorExceptionList;
    private TextView mTvNoExceptionTask;
    private TextView mTvNoNet;
    private List<CleanerExceptionList> mDatas;
    private CleaningServices mServices;
    private BaseListViewAdapter<CleanerExceptionList> mAdapter;
    private BroadcastReceiver mReceiver;
    /**
     * Taken from the host activity's Application and used for the label sent with each request.
     */
    private GSApplication gsApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not resolved
        // against a container.
        View view=inflater.inflate(R.layout.module_fragment_inspector_exception,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // A failure while registering only prints the stack trace; the rest of setup still runs.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenrotec.my.test.broadcast222");
            if (mReceiver != null) {
                getActivity().unregisterReceiver(mReceiver);
            }
            mReceiver = new MyCustomBroadCaseReceiver();
            // The receiver is registered on the activity; an earlier one is removed here, the last
            // in onDestroy. This action must match the check in onReceive.
            getActivity().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();}
        mDatas=new ArrayList<CleanerExceptionList>();
        mServices=new CleaningServices(getActivity());
        gsApplication = (GSApplication) getActivity().getApplication();
        mLvInspectorExceptionList=(ListView) view.findViewById(R.id.lv_fragment_inspector_exception_list);
        mTvNoExceptionTask=(TextView) view.findViewById(R.id.tv_fragment_inspector_exception_show);
        mTvNoNet=(TextView) view.findViewById(R.id.tv_fragment_inspector_exception_show2);
        // Without network the request is skipped and only the no-network text shows. A later
        // broadcast can still trigger a load.
        if (isNetworkAvailable(getActivity())){
            mTvNoNet.setVisibility(View.GONE);
            mLvInspectorExceptionList.setVisibility(View.VISIBLE);
            mServices.getTaskCheckedInfoByCheckerId(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),UserInformation.getUserInfo().Id,handler_getTaskCheckedInfoByCheckerId);
        }else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvInspectorExceptionList.setVisibility(View.GONE);
        }
    }
    private void setListView(){
        // A fresh adapter over mDatas is built on each successful reply; each row shows Title,
        // Content and Created.
        mAdapter=new BaseListViewAdapter<CleanerExceptionList>(getActivity(),R.layout.module_list_item_inspector_exception,mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final CleanerExceptionList cel) {
                holder.setText(R.id.tv_cleaning_inspector_exceptionlist_title,cel.Title);
                holder.setText(R.id.tv_cleaning_inspector_exceptionlist_memo,cel.Content);
                holder.setText(R.id.tv_cleaning_inspector_exceptionlist_time,cel.Created);
            }
        };
        mLvInspectorExceptionList.setAdapter(mAdapter);
        mLvInspectorExceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),InspectorExceptionListDetailsActivity.class);
                // The key must match the "ExceptionID" extra read by
                // InspectorExceptionListDetailsActivity. The Id is looked up in mDatas by the
                // clicked position.
                intent.putExtra("ExceptionID",mDatas.get(position).Id);
                startActivity(intent);
            }
        });
    }
    private Handler handler_getTaskCheckedInfoByCheckerId=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求到数据
                    // A null obj shows the no-exception text. A non-null but empty collection
                    // still shows the list, with no rows, and hides that text.
                    if (msg.obj!=null){
                        mDatas.clear();
                        // The reply replaces the previous contents, so a reload triggered by the
                        // broadcast does not duplicate rows.
                        mDatas.addAll((Collection<? extends CleanerExceptionList>) msg.obj);
                        mLvInspectorExceptionList.setVisibility(View.VISIBLE);
                        mTvNoExceptionTask.setVisibility(View.GONE);
                        setListView();
                    }else {
                        mLvInspectorExceptionList.setVisibility(View.GONE);
                        mTvNoExceptionTask.setVisibility(View.VISIBLE);
                    }
                    break;
                // Failures are only logged, and whatever list was shown before stays on screen.
                case BaseServices.DATA_FAILURE:
                    Log.i("devlog333","--------4--------");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("devlog333","--------5--------");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters from the same activity the receiver was registered on in initView.
        getActivity().unregisterReceiver(mReceiver);
    }
    public class MyCustomBroadCaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked before reloading. The reload sends the same Tel, label and Id
            // as the first request.
            if ("com.zenrotec.my.test.broadcast222".equals(intent.getAction())) {
                Log.i("devlog521","222接收到消息了吗？");
                mServices.getTaskCheckedInfoByCheckerId(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),UserInformation.getUserInfo().Id,handler_getTaskCheckedInfoByCheckerId);
            }
        }
    }
}
