/*
 * Lists the elevator controllers for one room and opens the one the user taps over Bluetooth.
 * initView starts a Bluetooth LE search and keeps the names of matching devices. It requests the
 * list from TiKongServices only when that search stops, and the handler refills the list shared
 * with the adapter. Rows for devices seen in the scan are drawn in a different colour. Only those
 * rows can be opened, through LibDevModel.openDoor. The SDK reports the outcome back to setResult,
 * which closes the loading indicator and shows the result code.
 */
package com.zenrotec.Property.Activity.Settings.tk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synotor.sdk.LibDevModel;
import com.synotor.sdk.LibInterface;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.TiKongInfoBean;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.TiKongServices;
import com.zenrotec.goldensteward.library.BluetoothClient;
import com.zenrotec.goldensteward.library.search.SearchRequest;
import com.zenrotec.goldensteward.library.search.SearchResult;
import com.zenrotec.goldensteward.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TK_list extends DefaultBaseActivity implements LibInterface.ManagerCallback {
    private ListView mLv;
    private TextView mTvTitle;
    private ImageButton mIBtnback;
    private BaseListViewAdapter<TiKongInfoBean> mAdapter;
    private TiKongServices mServices;
    /**
     * Read from the "RoomID" intent extra, the same key TK_select_house puts in the map it passes
     * to gotoActivity; it is sent with the list request.
     */
    private String mRoomId;
    /**
     * Backing list shared with mAdapter and indexed by openTK, so it is refilled in place rather
     * than replaced.
     */
    private List<TiKongInfoBean> mLists;
    private BluetoothClient mClient; //蓝牙客户端
    /**
     * Device names seen during the scan with their first three characters removed. They are
     * compared with TiKongInfoBean.devSN both for the row colour and for allowing an open.
     */
    private List<String> mScanedDeviceID; //扫描到的设备id号

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_tk_list);
        mLists = new ArrayList<>();
        mScanedDeviceID = new ArrayList<>();
        mServices = new TiKongServices(this);
        mRoomId = getIntent().getStringExtra("RoomID");
        mLv = (ListView) findViewById(R.id.lv_listview);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnback = (ImageButton) findViewById(R.id.header_back);
        mIBtnback.setOnClickListener(this);
        mTvTitle.setText("梯控列表");
        //初始化蓝牙参数
        mClient = new BluetoothClient(this);
        // The scan starts before the adapter is built. The list itself is requested only when the
        // scan stops, so it is empty until then.
        initBluetoothParams();
        initAdapter();
    }

    /**
     * 获取梯控列表
     */
    private void initData() {
        // Offline, no request is sent and the list stays empty.
        if (iSInternetState) {
            mServices.obtainTkInfo(mTel,
                    mToken,
                    mRoomId,
                    GetTkInfoHandler);
        }
    }

    Handler GetTkInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading indicator that onSearchStarted opened.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: //接口成功返回信息
                    mLists.clear();
                    // msg.obj is a collection of TiKongInfoBean, or null for none. The old list is
                    // replaced in place, since the adapter holds this same list.
                    if (msg.obj != null) mLists.addAll((Collection<? extends TiKongInfoBean>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<TiKongInfoBean>(this, R.layout.list_item_tk, mLists) {
            @Override
            public void convert(BaseViewHolder viewHolder, TiKongInfoBean item) {
                TextView mTvName = (TextView) viewHolder.getView(R.id.tv_name);
                mTvName.setText(item.LName);
                //已扫描到的设备使用不同颜色
                if (mScanedDeviceID.contains(item.devSN)) {
                    mTvName.setTextColor(getResources().getColor(R.color.status_3));
                } else {
                    mTvName.setTextColor(getResources().getColor(R.color.black_gray));
                }
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                openTK(position);
            }
        });
    }

    /**
     * 开启梯控
     */
    private void openTK(int position) {
        // Rows whose devSN was not seen in the scan are refused with a tip, and nothing is sent to
        // the device.
        if (!mScanedDeviceID.contains(mLists.get(position).devSN)) {
            showTip("未扫描到当前设备");
        } else {
            showLoading("处理中");
            TiKongInfoBean model = mLists.get(position);
            // The SDK model is filled from the row's MAC, serial, eKey and type. This activity is
            // passed as the ManagerCallback, so the outcome arrives in setResult.
            LibDevModel dev = new LibDevModel();
            dev.devMac = model.devMac;
            dev.devSn = model.devSN;
            dev.eKey = model.devEkey;
            dev.devType = model.devType;
            LibDevModel.openDoor(this, dev, this);
        }
    }

    /**
     * 初始化蓝牙参数
     */
    private void initBluetoothParams() {
        // A single LE search request, built with the arguments 1500 and 1, is handed to mClient
        // below.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(1500, 1)
                .build();

        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                showLoading();
            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                // The name must contain "XM-", and substring(3) drops its first three characters:
                // "XM-A1 " yields "A1" after trim. A name already collected is not added twice.
                if (!TextUtils.isEmpty(searchResult.getName()) && searchResult.getName().contains("XM-")) {
                    String deviceName = searchResult.getName().substring(3).trim();
                    if (!mScanedDeviceID.contains(deviceName)) {
                        mScanedDeviceID.add(deviceName);
                    }
                }

            }

            @Override
            public void onSearchStopped() {
                // Fetching only after the scan ends gives the colours and the open check the full
                // set of IDs. A cancelled scan never fetches the list.
                initData();
            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back) {
            finish();
        }
    }

    @Override
    public void setResult(int i, Bundle bundle) {
        closeLoading();
        // Code 0 means success. Any other value is shown in the failure tip, e.g. 5 gives the
        // failure text followed by 5.
        if (i == 0) {
            showTip("成功");
        } else {
            showTip("失败,错误代码为" + i);
        }
    }

}
