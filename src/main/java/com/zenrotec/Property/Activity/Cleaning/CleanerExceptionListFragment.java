/*
 * Lists the current cleaner's exception tasks and opens one in CleanerExceptionListDetailsActivity
 * when tapped. initView registers a receiver on the host activity for the "handled" broadcast. If
 * the network is available, it then requests the list via getTaskCheckedInfoByCleanerId; otherwise
 * it only shows the no-network text. The handler copies the result into mDatas and builds a fresh
 * adapter each time. The receiver sends the same request again, so the list refreshes after a
 * detail screen reports an exception handled. The receiver is unregistered in onDestroyView.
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

/*
清洁员异常任务的fragment
 */
 public class CleanerExceptionListFragment extends BaseFragment {
   private ListView mLvExceptionList;
   private TextView mTvNoExceptionTask;
   private CleaningServices mServices;
   /**
    * Backs the adapter and the item-click lookup; each successful load replaces its whole
    * contents.
    */
   private List<CleanerExceptionList> mDatas;
   private BaseListViewAdapter<CleanerExceptionList> mAdapter;
   private TextView mTvNoNet;
   /**
    * Registered on the host activity in initView, and unregistered and nulled in onDestroyView so
    * a second unregister cannot happen.
    */
   private BroadcastReceiver mReceiver ;
   private GSApplication gsApplication;
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Inflated without a parent, so the root's layout params from XML are not applied.
       View view=inflater.inflate(R.layout.module_fragment_cleaner_exception_list,null);
      initView(view);
      return  view;
    }

   @Override
   public void onDestroyView() {
       super.onDestroyView();
       // mReceiver is assigned before registerReceiver runs, so if registration failed this still
       // tries to unregister, and that exception is caught below.
       if (mReceiver != null) {
           try {
               getActivity().unregisterReceiver(mReceiver);
           } catch (Exception e) {
               e.printStackTrace();
           }
           mReceiver = null;
       }
   }

     private   void initView(View view){
         try {
             IntentFilter filter = new IntentFilter();
             filter.addAction("com.zenrotec.my.test.broadcast444");
             mReceiver = new MyCustomBroadCaseReceiver();
             getActivity().registerReceiver(mReceiver, filter);
         }catch (Exception e){
             e.printStackTrace();
         }
         mLvExceptionList=(ListView)view.findViewById(R.id.lv_fragment_cleaner_exception_list);
         mTvNoExceptionTask=(TextView)view.findViewById(R.id.tv_fragment_cleaner_exception_show);
         mTvNoNet=(TextView)view.findViewById(R.id.tv_fragment_cleaner_exception_show2);
         mDatas=new ArrayList<>();//保存异常数据的集合
         mServices=new CleaningServices(getActivity());
         gsApplication=(GSApplication)getActivity().getApplication();
         // With no network, no request is sent and the list stays hidden; the receiver is still
         // registered, so a later broadcast still triggers a load.
         if(isNetworkAvailable(getActivity())){
             mLvExceptionList.setVisibility(View.VISIBLE);
             mTvNoNet.setVisibility(View.GONE);
             mServices.getTaskCheckedInfoByCleanerId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, handlerGetTaskCheckedInfoByCleanerId);
         }else {
             mLvExceptionList.setVisibility(View.GONE);
             mTvNoNet.setVisibility(View.VISIBLE);
         }
     }

     private void setListView() {
         // A new adapter is built over the shared mDatas list on every successful load, replacing
         // the previous one.
         mAdapter = new BaseListViewAdapter<CleanerExceptionList>(getActivity(),R.layout.module_list_item_cleaner_exception,mDatas) {
             @Override
             public void convert(BaseViewHolder holder, CleanerExceptionList cel) {
                 holder.setText(R.id.tv_cleaning_cleaner_exceptionlist_title,cel.Title);
                 holder.setText(R.id.tv_cleaning_cleaner_exceptionlist_memo, cel.Content);
                 holder.setText(R.id.tv_cleaning_cleaner_exceptionlist_time, cel.Created);
                 }
         };
         mLvExceptionList.setAdapter(mAdapter);
         mLvExceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                 Intent intent=new Intent(getActivity(),CleanerExceptionListDetailsActivity.class);
                 // position indexes mDatas, the same list the adapter was built on, so the item's
                 // Id is the one shown in that row.
                 intent.putExtra("ExceptionID",mDatas.get(position).Id);
                 intent.putExtra("Position", position);
                 startActivity(intent);
             }
         });
     }

     private Handler handlerGetTaskCheckedInfoByCleanerId=new Handler(){
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what){
                 case BaseServices.DATA_SUCCESS:
                     // A null result shows the empty-task text, while a non-null but empty
                     // collection shows the list with no rows.
                     if(msg.obj!=null){
                         mDatas.clear();
                         // The raw Collection cast relies on the service delivering
                         // CleanerExceptionList elements.
                         mDatas.addAll((Collection) msg.obj);
                         mLvExceptionList.setVisibility(View.VISIBLE);
                         mTvNoExceptionTask.setVisibility(View.GONE);
                         setListView();
                     }else {
                         mLvExceptionList.setVisibility(View.GONE);
                         mTvNoExceptionTask.setVisibility(View.VISIBLE);
                     }
                     break;
                 // Failures are only logged and leave the current visibility unchanged.
                 case BaseServices.DATA_FAILURE:
                     Log.i("tracer333","--------4--------");
                     break;
                 case AsyncHttpClient.REQUEST_FAILURE:
                     Log.i("tracer333","--------5--------");
                     break;
                 default:
                     break;
             }
             super.handleMessage(msg);
         }
     };


     /**
      * As an inner class it reaches the fragment's mServices, gsApplication and handler to re-run
      * the list request.
      */
     public class MyCustomBroadCaseReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
             if("com.zenrotec.my.test.broadcast444".equals(intent.getAction())){
                 Log.i("tracer52111","接收到消息了吗？");
                 // Sends the same request as initView, but without the network check made there.
                 mServices.getTaskCheckedInfoByCleanerId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, handlerGetTaskCheckedInfoByCleanerId);
             }
         }
     }

 }
