/*
 * Lists car report summaries per community, daily or monthly, and opens the matching detail screen
 * when a row is tapped. The title text also holds the mode: "日报表" means daily and "月报表" means
 * monthly. Tapping the title opens an options picker that switches between the two. obtainFeeDatas
 * requests today's report of the chosen type for mSid, and HandlerGetData puts the returned rows
 * into mDatas, which the adapter draws. A row tap packs that row's community id, name and totals
 * into a map for CarReportDay or CarReportMonth.
 */
package com.zenrotec.Property.Activity.ReportCenter.car;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CarReport;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 车辆报表列表
 * <p>
 * 1.初始化界面
 * 2.绑定适配器
 * 3.初始化自定义picker
 * 4.触发点击事件
 */
public class CarReportHome extends DefaultBaseActivity {

    private TextView mTvTitle;
    private TextView mTvEmptyData;
    private TextView mTvNoNet;
    private ImageButton mIBtnBack;
    private ListView mLv;

    private List<CarReport> mDatas;
    /**
     * The picker options: index 0 is "日报表" and index 1 is "月报表".
     */
    private List<String> mFeeType;
    private BaseListViewAdapter<CarReport> mAdapter;
    private OptionsPickerView mPvOptions;

    private Report_Services mServices;
    private SimpleDateFormat mFormat;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_car_report_home);

        //1.初始化界面
        mDatas = new ArrayList<>();
        mFeeType = new ArrayList<>();
        mServices = new Report_Services(this);
        // Requests send only today's date, in this "yyyy-MM-dd" form.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLv = (ListView) findViewById(R.id.lv_listview);
        mTvEmptyData = (TextView) findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);

        mTvTitle.setText("日报表");
        mFeeType.clear();
        mFeeType.add("日报表");
        mFeeType.add("月报表");

        //2.绑定适配器
        initAdapter();

        //3.初始化自定义picker
        obtainFeeDatas(0);
        initCustomOptionPicker();
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CarReport>(this, R.layout.list_item_car_report_home, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CarReport module) {
                holder.setText(R.id.tv_community_name, module.name);
                // Each row shows the total payable and the in/out counts: "进：" followed by the in
                // count, then "出：" followed by the out count.
                holder.setText(R.id.tv_fee, module.totalPayable);
                String numStr = "进：" + module.totalCarIn + "     出：" + module.totalCarOut;
                holder.setText(R.id.tv_car_in_out, numStr);
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarReport model = mDatas.get(position);
                String title = mTvTitle.getText().toString();
                // These keys match the extras CarReportDay reads: CID, CName, TotalFee and
                // InOutTotalCar.
                HashMap<String, String> map = new HashMap<>();
                map.put("CID", model.communityId);
                map.put("CName", model.name);
                map.put("TotalFee", model.totalPayable);

                // The row's totalCarIn and totalCarOut are combined with + and turned into a
                // string. CarReportDay shows this as its starting car total.
                String totalCar = String.valueOf(model.totalCarIn + model.totalCarOut);
                map.put("InOutTotalCar", totalCar);

                // The current title picks the detail screen: "日报表" opens CarReportDay, and any
                // other title opens CarReportMonth.
                String className = title.equals("日报表") ? CarReportDay.class.getName() : CarReportMonth.class.getName();
                gotoActivity(className, map);
            }
        });
    }

    @Override
    public void initEvent() {
        mTvTitle.setOnClickListener(this);

        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_title:
                // mPvOptions is built in initView, so title taps depend on initView having run.
                mPvOptions.show();
                break;
        }
    }

    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        mPvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String currTitle = mTvTitle.getText().toString().trim();
                // options1 indexes mFeeType, so 0 selects daily and 1 selects monthly.
                String newTitle = mFeeType.get(options1);
                // Picking the mode already shown does nothing, so no repeat request is sent.
                if (currTitle.equals(newTitle)) {
                    return;
                }
                mTvTitle.setText(newTitle);
                boolean flag = newTitle.equals("月报表");
                // feeType 1 requests the monthly report and 0 the daily one.
                obtainFeeDatas(flag ? 1 : 0);
            }
        })

                .setLayoutRes(R.layout.popupwindow_report_type, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView cancelBt;
                        cancelBt = (TextView) v.findViewById(R.id.tv_cancel);
                        TextView okBt = (TextView) v.findViewById(R.id.tv_confirm);
                        okBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel choice to the select
                                // listener above. mPvOptions is read at click time, after build()
                                // has assigned it.
                                mPvOptions.returnData();
                                mPvOptions.dismiss();
                            }
                        });

                        cancelBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPvOptions.dismiss();
                            }
                        });

                    }
                })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();

        // The picker's single wheel shows the two entries of mFeeType.
        mPvOptions.setPicker(mFeeType);
    }

    private void obtainFeeDatas(final int feeType) {//获取日/月报表
        // With no network, the list is hidden and the no-network view is shown. No request is made
        // and no loading indicator appears.
        if (iSInternetState) {
            showLoading();
            // The request always uses today's date, whichever report type is chosen.
            String timeStr = mFormat.format(new Date());
            String sid = mSid;
            mServices.getCarFee(mTel, mToken, sid, timeStr, feeType, HandlerGetData);
        } else {
            mLv.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    Handler HandlerGetData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the loading indicator for every reply, whether it succeeded or failed.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null body hides the list and shows the empty view. mDatas is not cleared
                    // in that case, so its old rows remain behind the hidden list.
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Unchecked cast: on success, msg.obj is expected to hold a collection of
                        // CarReport rows.
                        mDatas.addAll((Collection<? extends CarReport>) msg.obj);
                        mLv.setVisibility(View.VISIBLE);
                        mTvEmptyData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLv.setVisibility(View.GONE);
                        mTvEmptyData.setVisibility(View.VISIBLE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // Failures show a tip and leave the list and view visibility as they were; the
                    // no-network view is not reset here.
                    showTip("获取数据失败，请重新加载");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败，请重新加载");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
