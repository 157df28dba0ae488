/*
 * Hosts three swipeable record pages: owner visitor records at index 0, goods in/out at 1 and
 * property visitor records at 2, with the tab labels, scan controls and invite button switched to
 * match the page. A scan launches CaptureActivity with request code 6, keeps the returned text in
 * mScanResult and sends it to getStatusByGuid. HandlerGetStatus then picks a second lookup with
 * that same text: status 1 fetches a goods record, and 2 or 3 fetch a visitor record. Each record
 * handler either shows a tip for a finished or expired pass or opens a detail screen with the
 * record's fields passed as strings.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.MyViewPager;
import com.zenrotec.Property.Utils.adapter.MFragmentPagerAdapter;
import com.zenrotec.business.Entities.GoodsOutInInfo;
import com.zenrotec.business.Entities.VisitorRecordInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntryManagement extends DefaultBaseActivity {
	private ImageButton mIBtn_back;
	private TextView mTvVisitorOwner,mTvVisitorProperty,mTvGoods,mTvRegister,mTvInviter,mTvScanQRCode;
	private RelativeLayout mReScan;
	private LinearLayout mLiScan;
	private MyViewPager mViewPager;
	/**
	 * Page index from 0 to 2, set by both the swipe listener and the tab clicks; the register
	 * button reads it to pick its target screen.
	 */
	private int mCurrentPageIndex;
    private OutInServices mServices;
	/**
	 * Status of the last fetched record, overwritten by whichever record handler ran last.
	 */
	private int mStatus;
	/**
	 * Each list holds at most one record, since the handlers clear it before adding.
	 */
	private List<VisitorRecordInfo> mDatas1;
	private List<GoodsOutInInfo> mDatas2;
	/**
	 * Scanned text, kept because the record lookup chosen after the status reply reuses it as the
	 * id.
	 */
	private String mScanResult;

	@Override
	public void initView() {
		setContentView(R.layout.module_activity_out_in_management_main);
		mServices = new OutInServices(this);
		mDatas1 = new ArrayList<VisitorRecordInfo>();
		mDatas2 = new ArrayList<GoodsOutInInfo>();

		mIBtn_back = (ImageButton) findViewById(R.id.header_back);
		mIBtn_back.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.entry_management);

		mTvVisitorOwner = (TextView) findViewById(R.id.tv_entrymanagement_visits_owner);
		mTvVisitorProperty = (TextView) findViewById(R.id.tv_entrymanagement_visits_property);
		mTvGoods = (TextView) findViewById(R.id.tv_entrymanagement_goods);
		mReScan = (RelativeLayout) findViewById(R.id.rl_scan);
		mLiScan = (LinearLayout) findViewById(R.id.ll_scan);
		mTvScanQRCode = (TextView) findViewById(R.id.tv_scan);
		mTvRegister = (TextView) findViewById(R.id.tv_visitor_register);
		mTvInviter = (TextView) findViewById(R.id.tv_property_invite);
		mViewPager = (MyViewPager)findViewById(R.id.vp_viewpager);
		mViewPager.setScrollble(true);
		
		// Highlights page 0 by hand, since the page listener is not called for the first page
		// shown.
		resetTextViewTextColor();
		mTvVisitorOwner.setTextColor(getResources().getColor(R.color.green_1));

		// The add order fixes the page indices that the tab listeners, onPageSelected and the
		// register button all hard-code.
		ArrayList<Fragment> fragList = new ArrayList<Fragment>();
		VisitorOwnerRecordFragment frag_ownerVistorsRecord = new VisitorOwnerRecordFragment();
		GoodsInOutFragment frag_goodsInOut = new GoodsInOutFragment();
		VisitorPropertyRecordFragment frag_propertyVistorsRecord = new VisitorPropertyRecordFragment();
		fragList.add(frag_ownerVistorsRecord);
		fragList.add(frag_goodsInOut);
		fragList.add(frag_propertyVistorsRecord);

		FragmentManager fragManager = getSupportFragmentManager();
		mViewPager.setAdapter(new MFragmentPagerAdapter(fragManager, fragList));
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void initEvent() {
		mIBtn_back.setOnClickListener(this);
		mReScan.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mTvScanQRCode.setOnClickListener(this);
		mTvInviter.setOnClickListener(this);
		// Tabs use their own listener carrying the page index; the other views share the
		// activity's onClick.
		mTvVisitorOwner.setOnClickListener(new MyOnClickListener(0));
		mTvGoods.setOnClickListener(new MyOnClickListener(1));
		mTvVisitorProperty.setOnClickListener(new MyOnClickListener(2));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
			case R.id.tv_scan:
		case R.id.rl_scan:
			scan();
			break;
		case R.id.tv_visitor_register:
			// On page 1 the register button does nothing.
			if(mCurrentPageIndex==0){
				gotoActivity(SearchRoomNo.class.getName(), null);
			}else if(mCurrentPageIndex==2){
				gotoActivity(PropertyContacts.class.getName(), null);
			}
			break;
		case R.id.tv_property_invite:
			gotoActivity(InviteVistors.class.getName(), null);
			break;
		default:
			break;
		}
	}

	private void scan(){
		Intent openCameraIntent = new Intent(EntryManagement.this,
				CaptureActivity.class);
		// Request code 6 is the one onActivityResult checks.
		startActivityForResult(openCameraIntent, 6);
	}
	
	private void resetTextViewTextColor(){
		mTvVisitorOwner.setTextColor(getResources().getColor(R.color.transparent_1));
		mTvVisitorProperty.setTextColor(getResources().getColor(R.color.transparent_1));
		mTvGoods.setTextColor(getResources().getColor(R.color.transparent_1));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {// 返回扫描结果
			if (requestCode == 6) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					mScanResult = extras.getString("result");
				}
				// If the result carries no extras, mScanResult keeps its earlier value, and that
				// value is what gets sent.
				mServices.getStatusByGuid(mTel,mToken,mScanResult,HandlerGetStatus);
			}
		}
	}

	/**
	 * Runs when the shown page changes, by swipe or by setCurrentItem from a tab. It clears all
	 * tab colours, highlights the new tab and records the index. On pages 0 and 2 it shows mLiScan
	 * and hides mReScan, and on page 1 it does the reverse; the invite button shows only on page
	 * 2.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public MyOnPageChangeListener() {
		}

		@Override
		public void onPageSelected(int arg0) {
			resetTextViewTextColor();
			switch (arg0) {
			case 0:
			case 2:
                mLiScan.setVisibility(View.VISIBLE);
				mReScan.setVisibility(View.GONE);
				if (arg0 == 0) {
                    mCurrentPageIndex = 0;
                    mTvInviter.setVisibility(View.GONE);
                    mTvVisitorOwner.setTextColor(getResources().getColor(R.color.green_1));
                } else {
                    mCurrentPageIndex = 2;
                    mTvInviter.setVisibility(View.VISIBLE);
                    mTvVisitorProperty.setTextColor(getResources().getColor(R.color.green_1));
                }

				mViewPager.setCurrentItem(arg0);
				break;
			case 1:
                mCurrentPageIndex = 1;
                mTvInviter.setVisibility(View.GONE);
				mTvGoods.setTextColor(getResources().getColor(R.color.green_1));
				mLiScan.setVisibility(View.GONE);
				mReScan.setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(arg0);
				break;

			default:
                mViewPager.setCurrentItem(arg0);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * Tab click: jumps to its page and sets scan and invite visibility at once. The tab colour
	 * changes come from onPageSelected, which runs only when the page actually changes.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private final int index;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mCurrentPageIndex = index;
				mViewPager.setCurrentItem(index);
				if (index == 0) {
					// 业主访客
					mLiScan.setVisibility(View.VISIBLE);
					mReScan.setVisibility(View.GONE);
				} else if (index != 2) {
					// 物品进出
					mTvInviter.setVisibility(View.GONE);
					mLiScan.setVisibility(View.GONE);
					mReScan.setVisibility(View.VISIBLE);
				} else {
					// 物业宾客
					mLiScan.setVisibility(View.VISIBLE);
					mReScan.setVisibility(View.GONE);
					if(index==2){
						mTvInviter.setVisibility(View.VISIBLE);
					}
				}
		}
	}
	/**
	 * On DATA_SUCCESS the payload is a status code: -1 shows an invalid-code tip, 1 leads to a
	 * goods record lookup, 2 or 3 lead to a visitor record lookup, and any other value is ignored.
	 * Both lookups deliver their results to the handlers below.
	 */
	Handler HandlerGetStatus = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BaseServices.DATA_SUCCESS:
					// The cast unboxes, so msg.obj must be a non-null Integer here.
					int status= (int) msg.obj;
					switch (status){
						case -1:
							showTip("请出示有效二维码", 1000);
							break;
						case 1:
							mServices.getGoodsRecordByID(mTel, mToken, mScanResult, handler_goods_record);
							break;
						case 2:
						case 3:
							mServices.getVisitorRecordByID(mTel, mToken, mScanResult, handler_visitor_record);
							break;
						default:
							break;
					}
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					showTip(getString(R.string.network_error), 1000);
					break;
				case BaseServices.DATA_FAILURE:
					showTip("失败", 1000);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Receives one visitor record: status 2 or 3 only shows a tip, and any other status opens
	 * VisitorOwnerRecordInformation with the fields as strings. These record statuses are separate
	 * from the status codes in HandlerGetStatus.
	 */
	Handler handler_visitor_record = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BaseServices.DATA_SUCCESS:
					if(msg.obj!=null){
						mDatas1.clear();
					mDatas1.add((VisitorRecordInfo)msg.obj);
					mStatus = mDatas1.get(0).Status;
					if(mStatus == 2){
						showTip("访客已出门", 1000);
					}else if(mStatus == 3){
						showTip("访客证已过期", 1000);
					}else{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Status", String.valueOf(mDatas1.get(0).Status));
						map.put("Id", mDatas1.get(0).Id);
						map.put("InviterName", mDatas1.get(0).InviterName);
						map.put("InviterTel", mDatas1.get(0).InviterTel);
						map.put("RoomNo", mDatas1.get(0).RoomNo);
						map.put("SponsorName", mDatas1.get(0).SponsorName);
						map.put("SponsorTel", mDatas1.get(0).SponsorTel);
						map.put("Reasons", mDatas1.get(0).Reasons);
						map.put("Memo", mDatas1.get(0).Memo);
						// CarNo must not be null here. A blank number is passed as null; for
						// example, "  " trims to "" and becomes null.
						String mCarNo = mDatas1.get(0).CarNo.trim();
						if(TextUtils.isEmpty(mCarNo)){
							map.put("CarNo", null);
						}else{
							map.put("CarNo", mCarNo);
						}
						gotoActivity(VisitorOwnerRecordInformation.class.getName(), map);
					}
					}
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					showTip(getString(R.string.network_error), 1000);
					break;
				case BaseServices.DATA_FAILURE:
					// A data failure here is reported as an invalid QR code, not as a generic
					// failure.
					showTip("请出示有效二维码", 1000);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Receives one goods record: status 3 or 4 only shows a tip, and any other status opens
	 * GoodsInOutInformation. Unlike the visitor map, this map does not pass Status.
	 */
	Handler handler_goods_record = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BaseServices.DATA_SUCCESS:
					if(msg.obj!=null){
						mDatas2.clear();
					mDatas2.add((GoodsOutInInfo)msg.obj);
					mStatus = mDatas2.get(0).Status;
					if(mStatus == 3){
						showTip("物品已放行", 1000);
					}else if(mStatus == 4){
						showTip("出门证已失效", 1000);
					}else{
						HashMap<String, String> map = new HashMap<String, String>();;
						map.put("Id", mDatas2.get(0).Id);
						map.put("ResidentName", mDatas2.get(0).ResidentName);
						map.put("ResidentTel", mDatas2.get(0).ResidentTel);
						map.put("RoomNo", mDatas2.get(0).RoomNo);
						map.put("Reasons", mDatas2.get(0).Reasons);
						map.put("Goods", mDatas2.get(0).Goods);
						map.put("ApproveName", mDatas2.get(0).ApproveName);
						map.put("ApproveTimeStr", mDatas2.get(0).ApproveTimeStr);
						gotoActivity(GoodsInOutInformation.class.getName(), map);
					}
					}
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					showTip(getString(R.string.network_error), 1000);
					break;
				case BaseServices.DATA_FAILURE:
					showTip("请出示有效二维码", 1000);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

}
