/*
 * Loads every row of the MeterReadingSaveOfflineUploadFailData table once, in initView, into
 * CacheGuidData objects. It then shows them in a list, or shows the empty layout when the table
 * has none. The cursor and helper are closed before any view is looked up, so the screen is a
 * snapshot: rows added later appear only when the activity is created again.
 */
package com.zenrotec.Property.Activity.MeterReading;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.CacheGuidData;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传失败数据界面
 */
public class UploadFailDataList extends DefaultBaseActivity {

    /**
     * Shows the meter readings whose upload failed, as CachePageBuildingList keeps them in the
     * MeterReadingSaveOfflineUploadFailData table, with the reason for each.
     */
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLvFailDatas;
    private List<CacheGuidData> mDatas;
    private BaseListViewAdapter<CacheGuidData> mAdapter;
    private LinearLayout mll;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_meter_reading_meter_fail);

        mDatas = new ArrayList<>();
        ZenroTecDBhelp helper = new ZenroTecDBhelp(this);
        // A query with all null arguments returns every column of every row, unfiltered and in
        // table order.
        Cursor c = helper.getReadableDatabase().query("MeterReadingSaveOfflineUploadFailData", null, null, null, null, null, null);
        // moveToNext on a fresh cursor moves to the first row, so an empty table skips the loop
        // entirely.
        while (c.moveToNext()) {
            CacheGuidData data = new CacheGuidData();
            // Values are read by column name, so these six columns must exist in the table;
            // otherwise getColumnIndex returns -1.
            data.RoomAbb = c.getString(c.getColumnIndex("RoomAbb"));
            data.CreatedStr = c.getString(c.getColumnIndex("CreatedStr"));
            data.MeterRoomName = c.getString(c.getColumnIndex("MeterRoomName"));
            data.PrevRecord = c.getString(c.getColumnIndex("PrevRecord"));
            data.ThisRecord = c.getString(c.getColumnIndex("ThisRecord"));
            data.Reason = c.getString(c.getColumnIndex("Reason"));
            mDatas.add(data);
        }
        c.close();
        // Closed here because every value has already been copied into mDatas.
        helper.close();
        Log.e("uuuuuuuuuuuu", "mDatas==" + mDatas.size());
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("上传失败数据");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvFailDatas = (ListView) findViewById(R.id.lv_fail_data);
        mll = (LinearLayout) findViewById(R.id.ll_no_fail_info);
        // A size of zero shows ll_no_fail_info and hides the list, and no adapter is built.
        if (mDatas.size() == 0) {
            mll.setVisibility(View.VISIBLE);
            mLvFailDatas.setVisibility(View.GONE);
            Log.e("uuuuuuuuuuuu", "无数据");
        } else {
            mll.setVisibility(View.GONE);
            mLvFailDatas.setVisibility(View.VISIBLE);
            setFailInfoDatas();
        }
    }

    private void setFailInfoDatas() {
        // Each row shows the six stored strings exactly as saved, with no formatting.
        mAdapter = new BaseListViewAdapter<CacheGuidData>(this, R.layout.module_list_meter_reading_fail_info, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, CacheGuidData item) {
                helper.setText(R.id.tv_meter_reading_failInfo_room_name, item.RoomAbb);
                helper.setText(R.id.tv_meter_reading_failInfo_time, item.CreatedStr);
                helper.setText(R.id.tv_meter_reading_failInfo_meter_name, item.MeterRoomName);
                helper.setText(R.id.tv_meter_reading_failInfo_last_reading, item.PrevRecord);
                helper.setText(R.id.tv_meter_reading_failInfo_this_reading, item.ThisRecord);
                helper.setText(R.id.tv_meter_reading_failInfo_error_reason, item.Reason);
            }
        };
        mLvFailDatas.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_back) {
            finish();
        }
    }

}
