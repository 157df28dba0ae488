/*
 * Shows one cleaning or security task, fetched by its task id, and lets the worker sign in or out
 * of it by scanning a QR code. initView reads the TaskId and SignId extras, starts location
 * updates and asks for the task details, which handler_getCleanTaskDetails then puts into the
 * views. A tap on the sign bar opens CaptureActivity. Its result is sent through setTaskSign with
 * the current time and the last coordinates that onLocationChanged stored. A successful sign asks
 * for the details again, so the bar moves on to its next state.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CleanerTaskDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 项目名称：Property
 * 类描述：清洁保安任务详情界面
 */
@SuppressLint("SimpleDateFormat")
public class CleanerTaskDetailsActivity extends DefaultBaseActivity implements AMapLocationListener {
	private TextView mTvtittle;
	private ImageButton mIbtn_back;
	private TextView mTv_taskName, mTv_taskLocation, mTv_checkstandard,
			mTv_Scan;
	private TextView mTv_taskTime, mTv_operateInstruction;
	private RelativeLayout mRl_signIn;

	/**
	 * Holds at most one entry: the details handler clears the list before adding the single object
	 * it fetched, so index 0 is always the current task.
	 */
	private List<CleanerTaskDetails> mDatas;
	private CleaningServices mServices;

	/**
	 * Ids passed in by the caller's intent. Both go unchanged to setTaskSign, and taskId is the
	 * key for every details request.
	 */
	private String taskId, signId;
	
	//高德地图
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption = null;
	/**
	 * Last good fix, as decimal strings. They stay null until onLocationChanged gets a reading
	 * with error code 0, and setTaskSign receives null if a scan finishes before that.
	 */
	private String mLongitude, mLatitude;

	@Override
	public void initView() {
		setContentView(R.layout.module_activity_clean_cleaner_task_details);
		taskId = getIntent().getStringExtra("TaskId");
		signId = getIntent().getStringExtra("SignId");

		Log.i("devlog000", "TaskId===" + taskId);
		Log.i("devlog000", "SignId===" + signId);

		mDatas = new ArrayList<CleanerTaskDetails>();
		mServices = new CleaningServices(this);

		mIbtn_back = (ImageButton) findViewById(R.id.header_back);
		mIbtn_back.setVisibility(View.VISIBLE);
		mTvtittle = (TextView) findViewById(R.id.header_title);
		mTvtittle.setText("任务详情");
		mTv_taskName = (TextView) findViewById(R.id.tv_taskdetails_taskname);
		mTv_taskTime = (TextView) findViewById(R.id.tv_taskdetails_tasktime);
		mTv_taskLocation = (TextView) findViewById(R.id.tv_taskdetails_tasklocation);
		mTv_operateInstruction = (TextView) findViewById(R.id.tv_taskdetails_operateInstruction);
		mTv_checkstandard = (TextView) findViewById(R.id.tv_taskdetails_checkStandard);
		mRl_signIn = (RelativeLayout) findViewById(R.id.rl_taskdetails_sign);
		mTv_Scan = (TextView) findViewById(R.id.tv_taskdetails_sign);
		
		//获取地图信息-经纬度
		mlocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		mlocationClient.setLocationListener(this);
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setInterval(2000);
		mlocationClient.setLocationOption(mLocationOption);	
		mlocationClient.startLocation();
		
		//Http请求
		mServices.getCleanTaskDetailsByTaskId(UserInformation.getUserInfo().Tel,
				gsApplication.getLabel(), taskId,handler_getCleanTaskDetails);
	}

	@Override
	public void initEvent() {
		mIbtn_back.setOnClickListener(this);
		mRl_signIn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_back:
			this.finish();
			break;

		// onActivityResult does not check request code 0; only the result code decides whether a
		// sign request is sent.
		case R.id.rl_taskdetails_sign:
			Intent scanQRCodeIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(scanQRCodeIntent, 0);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here and restarting in onResume keeps location updates to the time the screen
		// is visible. onDestroy then releases the client.
		mlocationClient.stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mlocationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mlocationClient.onDestroy();
	}

	// 获取二维码返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. A cancelled scan returns another code, and nothing is sent.
		if (resultCode == -1) {
			String ScanQRCodeSignInResult = data.getExtras().getString("result");
			// Formats the device's local time in the default time zone, on a 24-hour clock, to the
			// second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			String signInTime = sdf.format(date);

			Log.i("devlog888", "taskId==" + taskId);
			Log.i("devlog888", "signId==" + signId);

			mServices.setTaskSign(UserInformation.getUserInfo().Tel,
					gsApplication.getLabel(), taskId, signId,
					ScanQRCodeSignInResult, UserInformation.getUserInfo().Id,
					signInTime, mLatitude, mLongitude, mHandler_signIn);
		}
	}
	
	private Handler mHandler_signIn = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS:
				// Fetching the details again after a successful sign lets the details handler
				// switch the bar from sign-in to sign-out, or hide it once the worker has signed
				// out.
				mServices.getCleanTaskDetailsByTaskId(UserInformation
						.getUserInfo().Tel, gsApplication.getLabel(), taskId,
						handler_getCleanTaskDetails);
				break;

			case BaseServices.DATA_FAILURE:
				showTip("签到失败，请稍请重试", 1000);
				break;
			
			case AsyncHttpClient.REQUEST_FAILURE:
				showTip("请检查网络", 1000);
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
			// A failed fix is only logged and the previous coordinates are kept, so a scan after
			// the signal is lost sends the last good position.
			if (amapLocation.getErrorCode() == 0) {
				mLongitude = String.valueOf(amapLocation.getLongitude());
				mLatitude = String.valueOf(amapLocation.getLatitude());
			} else {
				Log.e("devlog666", "错误码===" + amapLocation.getErrorCode()
						+ "\n错误信息===" + amapLocation.getErrorInfo());
			}
		}
	}

	private Handler handler_getCleanTaskDetails = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS:
				// A null payload leaves the earlier texts and bar state as they were.
				if (msg.obj != null) {
					mDatas.clear();
					mDatas.add((CleanerTaskDetails) msg.obj);
					
					mTv_taskName.setText(mDatas.get(0).Title);
					mTv_taskTime.setText(mDatas.get(0).WorkDate + " " + mDatas.get(0).WorkTime);
					mTv_taskLocation.setText(mDatas.get(0).Place);
					mTv_operateInstruction.setText(mDatas.get(0).Memo);
					mTv_checkstandard.setText(mDatas.get(0).Standard);
					
					// Sign-out is checked first, so a finished task hides the bar whatever
					// cleaner_signIn says. Otherwise a signed-in task shows the orange sign-out
					// label and an unsigned task the green sign-in label.
					if (mDatas.get(0).cleaner_signOut) {
						mRl_signIn.setVisibility(View.GONE);
					} else {
						mRl_signIn.setVisibility(View.VISIBLE);
						if (mDatas.get(0).cleaner_signIn) {
							mTv_Scan.setText("扫码签退");
							mRl_signIn.setBackgroundResource(R.color.orange);
						} else {
							mTv_Scan.setText("扫码签到");
							mRl_signIn.setBackgroundResource(R.color.green_2);
						}
					}
				}
				break;

			// Both failure codes only log, and the views keep their layout defaults or the values
			// shown last.
			case BaseServices.DATA_FAILURE:
				Log.i("sss", "sss");
				break;

			case AsyncHttpClient.REQUEST_FAILURE:
				Log.i("sss", "ssss");
				break;
			}
			super.handleMessage(msg);
		}
	};
}
