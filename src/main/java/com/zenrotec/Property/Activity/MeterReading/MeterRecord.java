/*
 * Lists the readings recorded for one meter, identified by the "ID" intent extra, and lets the
 * user delete a reading by long-pressing it. initView starts the first fetch through
 * QueryMeter_Services. Pull-to-refresh repeats that fetch from the start, and load-more asks for
 * the page after the last held record. Each request answers on its own Handler: the list handler
 * replaces mDatas, the load-more handler appends to it, and the delete handler removes one entry.
 * All three share mDatas and the adapter built over it, so list positions and mDatas indexes must
 * stay in step.
 */
package com.zenrotec.Property.Activity.MeterReading;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CloseDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.MeterRecordList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 抄表记录界面
 */
public class MeterRecord extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLvMeterRecord;
    private SmartRefreshLayout mCrl;

    private List<MeterRecordList> mDatas;
    private BaseListViewAdapter<MeterRecordList> mAdapter;
    private String mId;
    private QueryMeter_Services mServices;
    /**
     * Set by a long press and read only when the user confirms the dialog, so it holds the last
     * long-pressed record until the next long press.
     */
    private String mCurrentDelRecordId;// 当前要删除的记录ID
    /**
     * Position of that record in mDatas. The delete handler removes by this index, so mDatas must
     * not be reordered or replaced between the long press and the delete response. Example: with
     * three records, pressing position 1 stores 1, and a successful delete calls remove(1),
     * leaving two.
     */
    private int mCurrentDelRecordIndex;// 当前要删除的条目
    private LinearLayout mLlNoNet;
    private LinearLayout mLlNoRecord;
    /**
     * Shared by every row's convert call; it prints the reading time as year, month and day joined
     * by dashes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_meter_reading_meter_record);

        mId = getIntent().getStringExtra("ID");
        mDatas = new ArrayList<>();
        mServices = new QueryMeter_Services(this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("抄表记录");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvMeterRecord = (ListView) findViewById(R.id.can_content_view);
        mCrl = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        mLlNoNet = (LinearLayout) findViewById(R.id.ll_no_net);
        mLlNoRecord = (LinearLayout) findViewById(R.id.ll_no_record);

        // Offline, the no-network view replaces the refresh layout and nothing is fetched. The
        // refresh layout is hidden, so no pull-to-refresh can start from this state.
        if (isNetworkAvailable(this)) {
            mLlNoNet.setVisibility(View.GONE);
            mCrl.setVisibility(View.VISIBLE);
            showLoading();
            // An empty paging point asks for the first page. The answer goes to
            // HandlerMeterRecordlist, which replaces mDatas.
            mServices.getLstMeasureByMeterRoomId(mTel, mToken, mId, "", HandlerMeterRecordlist);
        } else {
            mLlNoNet.setVisibility(View.VISIBLE);
            mCrl.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the adapter over mDatas; load-more only notifies it. List positions always index
     * straight into mDatas.
     */
    private void setMeterRecordListDatas() {
        // Rebuilt on every full load and every delete. Each row shows the meter name, the
        // formatted reading time, this and the previous reading, and paid or unpaid taken from
        // Status.
        mAdapter = new BaseListViewAdapter<MeterRecordList>(this, R.layout.list_meter_record, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, MeterRecordList meterRecordList) {
                helper.setText(R.id.tv_meterreading_meterName, meterRecordList.MeterRoomName);
                // ReadingTime goes through sdf, so it must be a value SimpleDateFormat.format
                // accepts, such as a Date.
                helper.setText(R.id.tv_meterreading_thisReadingTime, sdf.format(meterRecordList.ReadingTime)); // 日期形式处理
                helper.setText(R.id.tv_meterreading_thisReading, meterRecordList.ThisRecord);
                helper.setText(R.id.tv_meterreading_lastReading, meterRecordList.PrevRecord);
                if (meterRecordList.Status) {
                    helper.setText(R.id.tv_meterreading_isPaid, "已缴费");
                } else {
                    helper.setText(R.id.tv_meterreading_isPaid, "未缴费");
                }
            }
        };

        mLvMeterRecord.setAdapter(mAdapter);
        // 长按listView
        mLvMeterRecord.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is only created here. Its confirm callback runs later, after the two
                // fields below are set, so it reads this press's record.
                createDialog();
                mCurrentDelRecordId = mDatas.get(position).Id;// 获取当前要删除的记录ID
                mCurrentDelRecordIndex = position;// 获取当前要删除的条目
                // Returning true consumes the long press, so no ordinary item click follows.
                return true;
            }
        });
    }

    private void createDialog() {
        // Confirming sends the stored record ID with the user's phone, app label and user ID, and
        // the reply goes to HandlerDelMeterRecord. Dismissing does nothing, leaving the list and
        // the stored fields unchanged.
        new CloseDialog(this, "确认删除该条记录?").setDialogCallback(new CloseDialog.Dialogcallback() {
            @Override
            public void dialogdo() {
                mServices.delMeasure(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mCurrentDelRecordId, UserInformation.getUserInfo().Id, HandlerDelMeterRecord);
            }
            @Override
            public void dialogDismiss() {
            }
        });
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mCrl.setOnRefreshListener(this);
        mCrl.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_back) {
            finish();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Restarts from the first page with the same handler as the initial load, so the list is
        // replaced rather than extended.
        mServices.getLstMeasureByMeterRoomId(mTel, mToken, mId, "", HandlerMeterRecordlist);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // Uses the Id of the last loaded record as the paging point, or fetches from the start
        // when no record is held yet.
        String lastId = mDatas.isEmpty() ? "" : mDatas.get(mDatas.size() - 1).Id;
        // Appended results arrive in HandlerMeterRecordlistLoadMore.
        mServices.getLstMeasureByMeterRoomId(mTel, mToken, mId, lastId, HandlerMeterRecordlistLoadMore);
    }

    private Handler HandlerMeterRecordlist = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // mIsRefresh tells the two callers apart. The initial load closes the loading dialog
            // shown in initView, while a pull-to-refresh is ended with finishRefresh below.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        // clear then addAll keeps the same list object that the long-press
                        // listener indexes, so positions point into the new data.
                        mDatas.addAll((List<MeterRecordList>) msg.obj);
                        mLlNoRecord.setVisibility(View.GONE);
                        mCrl.setVisibility(View.VISIBLE);
                        setMeterRecordListDatas();
                    } else {
                        // A null result on success means there are no records, so the empty view
                        // replaces the list.
                        mCrl.setVisibility(View.GONE);
                        mLlNoRecord.setVisibility(View.VISIBLE);
                    }

                    if (mIsRefresh) {
                        mCrl.finishRefresh(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // Both failure kinds end the refresh as failed and show the same network error
                    // tip. mDatas keeps its previous contents.
                    mCrl.finishRefresh(false);
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler HandlerMeterRecordlistLoadMore = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The load-more spinner ends only when a page arrives. A null result
                        // instead marks that no more data remains.
                        mCrl.finishLoadMore(true);
                        mDatas.addAll((List<MeterRecordList>) msg.obj);
                        // If no full load has built the adapter yet, the first load-more page
                        // builds it here.
                        if (mAdapter == null) {
                            setMeterRecordListDatas();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mCrl.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    mCrl.finishLoadMore(false);
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler HandlerDelMeterRecord = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Removes by the stored position, not by ID, after the server reports success
                    // for the stored ID.
                    mDatas.remove(mCurrentDelRecordIndex);
                    // Rebuilding the adapter makes the list redraw from the shortened mDatas.
                    setMeterRecordListDatas();
                    // Deleting the last record swaps the list for the no-record view.
                    if (mDatas.size() == 0) {
                        mCrl.setVisibility(View.GONE);
                        mLlNoRecord.setVisibility(View.VISIBLE);
                    }
                    showTip("删除成功");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    // A data failure shows the text carried in msg.obj, while a request failure
                    // shows the generic network error.
                    showTip(msg.obj.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
