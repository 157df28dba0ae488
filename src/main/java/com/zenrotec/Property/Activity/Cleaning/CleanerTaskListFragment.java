/*
 * Lists the current user's cleaning tasks. Each row can start a QR scan to sign in or out, and
 * tapping a row opens CleanerTaskDetailsActivity. initView sets up a location client and, when the
 * network is available, requests the list. handler_cleaner_tasklist puts the reply into mDatas and
 * rebuilds the adapter through setListView. Scan results come back to onActivityResult, which
 * sends a sign request with the current time and the coordinates that onLocationChanged wrote
 * last. A successful sign, and every onResume, fetches the list again.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CleanerTaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 项目名称：Property
 */
@SuppressLint("SimpleDateFormat")
public class CleanerTaskListFragment extends BaseFragment implements AMapLocationListener {
	private ListView mLvCleanerTaskList;
	private TextView mTvNoTask, mTvNoNet;
	private Button mBtnSignIn;
	private BaseListViewAdapter<CleanerTaskList> mAdapter;
	/**
	 * The adapter and the item click listener share this list; a ListView position indexes
	 * straight into it.
	 */
	private List<CleanerTaskList> mDatas;

	private CleaningServices mServices;
	private GSApplication gsApplication;
	
	
	//高德地图
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption = null;	
	private String mLongitude, mLatitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.module_fragment_cleaner_task_list, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mServices = new CleaningServices(getActivity());
		gsApplication = (GSApplication) getActivity().getApplication();		
		mDatas = new ArrayList<CleanerTaskList>();
		mLvCleanerTaskList = (ListView) view
				.findViewById(R.id.lv_fragment_cleaner_task_list);
		mTvNoTask = (TextView) view.findViewById(R.id.tv_fragment_cleaner_show);
		mTvNoNet = (TextView) view.findViewById(R.id.tv_fragment_cleaner_show2);
		
		//获取地图信息-经纬度
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		mlocationClient = new AMapLocationClient(getActivity());
		mLocationOption = new AMapLocationClientOption();
		mlocationClient.setLocationListener(this);
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setInterval(2000);
		mlocationClient.setLocationOption(mLocationOption);	
		mlocationClient.startLocation();
		
		//Http请求
		if (isNetworkAvailable(getActivity())) {
			mLvCleanerTaskList.setVisibility(View.VISIBLE);
			mTvNoNet.setVisibility(View.GONE);
			mServices.getCleanTaskByCleanerId(UserInformation.getUserInfo().Tel,
					gsApplication.getLabel(), UserInformation.getUserInfo().Id,
					handler_cleaner_tasklist);
		} else {
			mLvCleanerTaskList.setVisibility(View.GONE);
			mTvNoNet.setVisibility(View.VISIBLE);
		}
	}	
	
	private Handler handler_cleaner_tasklist = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS:
				if (msg.obj != null) {
					mDatas.clear();
					// The success payload is cast to a collection of CleanerTaskList. Clearing
					// first makes a refresh replace the rows rather than add to them.
					mDatas.addAll((Collection<? extends CleanerTaskList>) msg.obj);
					mLvCleanerTaskList.setVisibility(View.VISIBLE);
					mTvNoTask.setVisibility(View.GONE);
					// A new adapter is built on every successful reply, and the item click
					// listener is registered again each time.
					setListView();
				} else {
					mLvCleanerTaskList.setVisibility(View.GONE);
					mTvNoTask.setVisibility(View.VISIBLE);
				}
				break;

			// Only the data-failure code is logged. A network-failure code reaches no case and
			// changes nothing on screen.
			case BaseServices.DATA_FAILURE:
				Log.i("devlog0828", "--------4--------");
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void setListView() {
		mAdapter = new BaseListViewAdapter<CleanerTaskList>(getActivity(),
				R.layout.module_list_item_cleaner_task, mDatas) {

			@Override
			public void convert(BaseViewHolder holder,
					final CleanerTaskList ct) {
				// mBtnSignIn is one field, overwritten for each row drawn. The click listener
				// below captures the row's own ct, so each button launches with its own task's
				// ids.
				mBtnSignIn = (Button) holder
						.getView(R.id.btn_cleaning_cleaner_signIn);
				holder.setText(R.id.tv_cleaning_cleaner_taskName, ct.Title);
				holder.setText(R.id.tv_cleaning_cleaner_taskDate, ct.WorkDate);
				holder.setText(R.id.tv_cleaning_cleaner_taskTime, ct.WorkTime);

				// IsSign 0 gives the green sign-in style and 1 the white sign-out style. Any other
				// value leaves the button's text and look as the reused view already had them.
				if (ct.IsSign == 0) {
					mBtnSignIn.setText("扫码签到");
					mBtnSignIn.setTextColor(getResources().getColor(
							R.color.green_2));
					mBtnSignIn
							.setBackgroundResource(R.drawable.btn_cleaning_sign_in);
				} else if (ct.IsSign == 1) {
					mBtnSignIn.setText("扫码签退");
					mBtnSignIn.setTextColor(getResources().getColor(
							R.color.white));
					mBtnSignIn
							.setBackgroundResource(R.drawable.btn_cleaning_sign_out);
				}

				mBtnSignIn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent scanQRCodeIntent = new Intent(getActivity(),
								CaptureActivity.class);
						scanQRCodeIntent.putExtra("TaskID", ct.Id);
						scanQRCodeIntent.putExtra("SignID", ct.SignID);
						// Started from the fragment, so the result is delivered to this fragment's
						// onActivityResult.
						startActivityForResult(scanQRCodeIntent, 0);
					}
				});
			}
		};
		mLvCleanerTaskList.setAdapter(mAdapter);
		mLvCleanerTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						CleanerTaskDetailsActivity.class);
				// position indexes mDatas directly, which holds because the adapter was built over
				// this same list.
				String taskId = mDatas.get(position).Id;
				String signId = mDatas.get(position).SignID;
				intent.putExtra("TaskId", taskId);
				intent.putExtra("SignId", signId);
				startActivity(intent);
			}
		});
	}

	// 获取二维码返回的结果
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // -1 is Activity.RESULT_OK. The ids sent are read from the result intent's extras
	        // under mTaskID and mSignID, not taken from the row.
	        if(resultCode==-1){
	        	String mTaskId = data.getExtras().getString("mTaskID");
	        	String mSignId = data.getExtras().getString("mSignID");
		        String ScanQRCodeSignInResult=data.getExtras().getString("result");
		        // Same timestamp format as the details screen: default time zone, 24-hour clock,
		        // to the second.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(System.currentTimeMillis());
				String signInTime = sdf.format(date);
				
				Log.i("jingweidu", "经度===" + mLongitude);
				Log.i("jingweidu", "纬度===" + mLatitude);
				
				// The coordinates can still be null if no successful fix has arrived yet.
				mServices.setTaskSign(UserInformation.getUserInfo().Tel,
						gsApplication.getLabel(), mTaskId, mSignId,
						ScanQRCodeSignInResult, UserInformation.getUserInfo().Id,
						signInTime, mLatitude, mLongitude, mHandler_signIn);
	        }
	    }
	 
	private Handler mHandler_signIn = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS:
				// Fetching the whole list again after a sign redraws every row's button from the
				// new IsSign values.
				mServices.getCleanTaskByCleanerId(UserInformation.getUserInfo().Tel,
						gsApplication.getLabel(), UserInformation.getUserInfo().Id,
						handler_cleaner_tasklist);
				break;

			case BaseServices.DATA_FAILURE:
				// A data failure is reported as a wrong QR code, separately from a network
				// failure.
				showToast("请扫描正确的二维码");
				break;
			
			case AsyncHttpClient.REQUEST_FAILURE:
				showToast("请检查网络");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * @Description: 高德地图定位-获取经纬度
	*/
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// A failed fix is only logged, so the previous coordinates stay in use for the next
			// sign request.
			if (amapLocation.getErrorCode() == 0) {
				mLongitude = String.valueOf(amapLocation.getLongitude());
				mLatitude = String.valueOf(amapLocation.getLatitude());
			} else {
				Log.e("devlog666", "错误码===" + amapLocation.getErrorCode()
						+ "\n错误信息===" + amapLocation.getErrorInfo());
			}
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, the first one included, so a sign made in the details activity
		// shows up on return. Unlike initView, it does not check the network first.
		mServices.getCleanTaskByCleanerId(UserInformation.getUserInfo().Tel,
				gsApplication.getLabel(), UserInformation.getUserInfo().Id,
				handler_cleaner_tasklist);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the location client created in initView.
		mlocationClient.onDestroy();
	}
}
