/*
 * Lets the user pick buildings for a new meter-reading task and then saves that task as a row in
 * the local SQLite table NewMeterTask. initView reads the task settings from the intent and builds
 * the list. It then asks QueryMeter_Services for per-building meter counts under the comma-joined
 * template ids. The reply reaches HandlerGetMeterCount, which refills the list. Each tap on an
 * unselected building with meters adds its count, id and name to running totals. The create button
 * writes those totals in one insert and opens HomePageLists.
 */
package com.zenrotec.Property.Activity.NewMeter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp2;
import com.zenrotec.business.Entities.NewMeterTemplet;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SelectBuilding extends DefaultBaseActivity {


    private ImageButton mIBtnBack;

    private TextView mTvTip,mTvSubmit;

    private ListView mLvMeterCount;

    /**
     * mDatas is the list the adapter shows and the handler refills, while mTemplets is the
     * template list passed in through the intent.
     */
    private List<NewMeterTemplet> mDatas, mTemplets;

    private BaseListViewAdapter<NewMeterTemplet> mAdapter;

    private QueryMeter_Services mServices;



    private String mCid;

    /**
     * Running sum of the counts of every building picked so far.
     */
    private int mTotalMeterCounts = 0;

    private int mType = -1;

    private String mTaskName;

    private int mTotalBuildingCount = 0;

    /**
     * Comma-joined buffers. They stay null until the first value is added, and the tap handler and
     * insertTaskInfo test that null to tell "nothing yet" apart.
     */
    private StringBuilder mBuildingIds = null, mMeterRangeStr = null, mTempletId = null, mTempletName = null;

    private SQLiteDatabase mDatabase;

    private String mEndTime;

    private int mWorkingTime;

    /**
     * Resource ids held as constants so onClick can switch on them.
     */
    private static final int BACK = R.id.header_back;

    private static final int CREATE = R.id.tv_confirm_create;



    @Override
    public void initView() {

        setContentView(R.layout.module_activity_newmeter_selectbuilding);
        // 获取 intent 参数
        Intent intent = getIntent();
        mCid = intent.getStringExtra("Cid");
        mType = intent.getIntExtra("Type", -1);
        mTaskName = intent.getStringExtra("TaskName");
        mEndTime = intent.getStringExtra("EndTime");
        mWorkingTime = intent.getIntExtra("WorkingTime", -1);
        mTemplets = (List<NewMeterTemplet>) intent.getSerializableExtra("TempletLists");

        mDatas = new ArrayList<>();
        mServices = new QueryMeter_Services(this);

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        ((TextView) findViewById(R.id.header_title)).setText("选择抄表范围");

        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvSubmit = (TextView) findViewById(R.id.tv_confirm_create);

        mLvMeterCount = (ListView) findViewById(R.id.lv_listview);

        // The writable database is kept open for the insert done in insertTaskInfo.
        mDatabase = new ZenroTecDBhelp2(this).getWritableDatabase();

        // The adapter must exist before the request starts, because the reply handler calls
        // notifyDataSetChanged on it.
        initAdapter();

        obtainMeterCount();
    }

    // 初始化楼栋列表
    private void initAdapter() {

        mAdapter = new BaseListViewAdapter<NewMeterTemplet>(this, R.layout.list_item_newmeter_building, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, NewMeterTemplet item) {

                TextView tvSelected = (TextView) helper.getView(R.id.tv_text);
                ImageView ivStatus   = (ImageView) helper.getView(R.id.iv_icon);

                helper.setText(R.id.tv_building_name, item.name);
                helper.setText(R.id.tv_meter_count, "仪表总数：" + item.count);

                // The isSelected flag alone decides the label, icon and colour, so a row stays
                // marked after notifyDataSetChanged redraws it.
                if (item.isSelected) {
                    tvSelected.setText("已选");
                    ivStatus.setImageResource(R.mipmap.duihao32);
                    tvSelected.setTextColor(getResources().getColor(R.color.status_20));

                } else {
                    tvSelected.setText("选择");
                    ivStatus.setImageResource(R.mipmap.jiahao32);
                    tvSelected.setTextColor(getResources().getColor(R.color.status_3));
                }

            }
        };

        mLvMeterCount.setAdapter(mAdapter);
        mLvMeterCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A building already picked returns early, so its count and id are never added
                // twice. No code here clears the flag again.
                if (mDatas.get(position).isSelected) {
                    showTip("数据已保存");
                    return;
                }

                // Buildings with a count of zero or less cannot be picked, so MeterCount only sums
                // buildings that have meters.
                if (mDatas.get(position).count <= 0) {
                    showTip("当前楼栋暂未关联仪表");
                    return;
                }
                if (mTvTip.getVisibility() == View.GONE) mTvTip.setVisibility(View.VISIBLE);

                // For example, picking a building with 12 meters and then one with 30 gives a
                // total of 42 and a building count of 2, and the ids join as "id1,id2".
                mTotalMeterCounts += mDatas.get(position).count;

                // The first pick creates both builders. Every later pick appends a comma and then
                // the value, so ids and names stay in the same order.
                if (mMeterRangeStr == null) {
                    mBuildingIds = new StringBuilder(mDatas.get(position).id);
                    mMeterRangeStr = new StringBuilder(mDatas.get(position).name);
                } else {
                    mBuildingIds.append(",").append(mDatas.get(position).id);
                    mMeterRangeStr.append(",").append(mDatas.get(position).name);
                }
                mTotalBuildingCount++;

                mTvTip.setText("已选择 " + mTotalBuildingCount + " 栋，共 " + mTotalMeterCounts + " 仪表");
                mDatas.get(position).isSelected = true;
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    // 获取指定模板下的楼栋的仪表总数
    private void obtainMeterCount() {

        // The request is sent only when the device is online. Otherwise no loading indicator is
        // shown and the list stays empty.
        if (iSInternetState) {

            showLoading();

            // Ids are joined from the templates before the request, which also fills mTempletName
            // for the later insert.
            String templetId = obtainTempletId();

            mServices.obtainMeterCounts(mTel, mToken, mCid, templetId, HandlerGetMeterCount);
        }
    }

    // 获取模板的id
    private String obtainTempletId() {
        // Templates with ids "a" and "b" and names "x" and "y" give "a,b" and "x,y".
        for (NewMeterTemplet templet : mTemplets) {
            if (mTempletId == null) {
                mTempletId = new StringBuilder(templet.id);
                mTempletName = new StringBuilder(templet.name);
            } else {
                mTempletId.append(",").append(templet.id);
                mTempletName.append(",").append(templet.name);
            }
        }

        // An empty template list leaves the builder null, so a tip is shown and null is returned.
        if (mTempletId == null) {
            showTip("模板数据出现异常");
            return null;
        }

        return mTempletId.toString();
    }

    // 完成任务的创建
    private void insertTaskInfo() {

        // Creation requires at least one picked building and non-empty template data. Each failed
        // check shows a tip and writes nothing.
        if (mTotalMeterCounts == 0 || mMeterRangeStr == null) {
            showTip("请选择抄表范围");
            return;
        }

        if (mTemplets == null || mTemplets.isEmpty() || mTempletId == null || mTempletName == null) {
            showTip("模板数据不能为空，请返回上一页面重新选择模板");
            return;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // The random UUID, with its hyphens removed, serves as the task's key.
        String taskId = String.valueOf(UUID.randomUUID()).replace("-", "");
        ContentValues cv = new ContentValues();
        cv.put("Tel", mTel);
        cv.put("UUID", taskId);
        cv.put("CID", mCid);
        cv.put("IsReading", 0);
        cv.put("IsFee", 0);
        cv.put("TaskName", mTaskName);
        cv.put("MeterType", mType);
        cv.put("BuildingID", mBuildingIds.toString());
        cv.put("MeterCount", mTotalMeterCounts);
        cv.put("MeterRange", mMeterRangeStr.toString());
        cv.put("CreateTime", date);
        // The first seven characters of the "yyyy-MM-dd HH:mm" text are the year and month, stored
        // for grouping by month.
        cv.put("CreateTimeStr", date.substring(0, 7));
        cv.put("EndTime", mEndTime);   // 结束时间
        // The working time is stored as text, with the day unit appended to the number.
        cv.put("WorkingTime", mWorkingTime + "天");
        cv.put("MeterTempletId", mTempletId.toString());   // 模板id
        cv.put("MeterTempletName", mTempletName.toString());
        mDatabase.insert("NewMeterTask", null, cv);

        // The home list screen opens once the row has been inserted.
        startActivity(new Intent(this, HomePageLists.class));
    }


    @Override
    public void initEvent() {

        mIBtnBack.setOnClickListener(this);

        mTvSubmit.setOnClickListener(this);
    }


    /**
     * The handler is created as the activity is built, so its messages are handled on the main
     * thread, where the adapter can be changed.
     */
    Handler HandlerGetMeterCount = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // The loading indicator closes for any message, before its result code is checked.
            closeLoading();

            switch (msg.what) {

                case BaseServices.DATA_SUCCESS:    //获取数据成功

                    if (msg.obj != null) {
                        // The list is replaced as a whole, so rows start with the selection flags
                        // of the new items.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends NewMeterTemplet>) msg.obj);
                        mAdapter.notifyDataSetChanged();

                    }

                    break;
            }

        }

    };

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case BACK:

                finish();  // 关闭当前页面
                break;

            case CREATE:   // 确认创建

                insertTaskInfo();

                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The template list is cleared and the meter counters reset when the screen is torn down.
        if (mTemplets != null) mTemplets.clear();

        mType = -1;

        mTotalMeterCounts = 0;
    }
}
