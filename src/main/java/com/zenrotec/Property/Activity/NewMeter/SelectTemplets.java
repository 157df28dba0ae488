/*
 * Runs the screen for creating a meter-reading task for one community. The user picks a meter
 * kind, selects entries from a list fetched through QueryMeter_Services, and enters a task name
 * and a duration in days. switchTabs resets the selection and requests the list, and
 * HandlerGetTemplets fills mTemplets when the reply arrives. Item clicks, select-all and the two
 * selection-type buttons flip each entry's isSelected flag and keep mTempletsNext in step with
 * those flags. next() validates the input and reads mTempletsNext. For kind 0 it passes the task
 * on to SelectBuilding; for kind 1 it writes the task, its meter list and per-meter rows into
 * local SQLite and opens HomePageLists.
 */
package com.zenrotec.Property.Activity.NewMeter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp2;
import com.zenrotec.business.Entities.NewMeterTemplet;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SelectTemplets extends DefaultBaseActivity {
    private QueryMeter_Services mServices;
    private EditText mEtTaskName;
    private EditText mEtNeedTime;
    private TextView mTvSelectAll;
    private TextView mTvNext;
    private TextView mTvYH;
    private TextView mTvGT;
    private TextView mTvSelectType1;
    private TextView mTvSelectType2;
    private TextView mTvSelectTip;
    private static final int SELECT_TYPE_1 = R.id.tv_fenpi;
    private static final int SELECT_TYPE_2 = R.id.tv_quanbu;
    private static final int SELECT_ALL = R.id.tv_select_all;
    private static final int NEXT = R.id.tv_next;
    private static final int YH_METER =R.id.tv_yehuyibiao;
    private static final int GT_METER = R.id.tv_gongtanyibiao;
    private static final int BACK = R.id.header_back;
    /**
     * Static, so the chosen kind (0 or 1) is shared by every instance and survives this screen
     * being closed and reopened in the same process; initView does not reset it.
     */
    private static int MeterType = 0;
    private String mCid;
    private SQLiteDatabase mDatabase;
    private String mTaskName;
    private SimpleDateFormat mFormat;
    private ListView mLvTemples;
    private ImageButton mIBtnBack;
    /**
     * True when every loaded entry is selected; it makes a second select-all click a no-op.
     */
    private boolean isSelectedAll = false;
    /**
     * True while the SELECT_TYPE_1 button is highlighted, which deselects everything; false while
     * SELECT_TYPE_2 is highlighted, which selects every entry.
     */
    private boolean isFirstSelectType = true;
    private List<NewMeterTemplet> mTemplets;
    private BaseListViewAdapter<NewMeterTemplet> mAdapter;
    /**
     * Holds the selected entries as the same objects stored in mTemplets, and is the list next()
     * validates and passes on.
     */
    private List<NewMeterTemplet> mTempletsNext;
    @Override
    public void initView() {
        this.setContentView(R.layout.module_activity_newmeter_create_task);
        mCid = getIntent().getStringExtra("CID");
        String mCname = getIntent().getStringExtra("Cname");
        // Minute precision; the same formatter stamps the create time, computes the end time in
        // obtainTime, and supplies the year-month prefix stored as CreateTimeStr.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        isFirstSelectType = true;
        mTemplets = new ArrayList<>();
        mTempletsNext = new ArrayList<>();
        mServices = new QueryMeter_Services(SelectTemplets.this);

        TextView mTvHeaderTitle = (TextView) findViewById(R.id.header_title);
        TextView mTvCommunityName = (TextView) findViewById(R.id.tv_community_name);
        mLvTemples = (ListView) findViewById(R.id.lv_listview);
        mTvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvYH = (TextView) findViewById(R.id.tv_yehuyibiao);
        mTvGT = (TextView) findViewById(R.id.tv_gongtanyibiao);
        mTvSelectTip = (TextView) findViewById(R.id.tv_select_template);
        mTvSelectType1 = (TextView) findViewById(R.id.tv_fenpi);
        mTvSelectType2 = (TextView) findViewById(R.id.tv_quanbu);
        mEtTaskName = (EditText) findViewById(R.id.et_input_task_name);
        mEtNeedTime = (EditText) findViewById(R.id.et_task_need_time);
        mTvHeaderTitle.setText("创建抄表任务");
        mTvCommunityName.setText(mCname);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);

        // Kept open for the activity's lifetime and used only by the kind-1 insert path.
        mDatabase = new ZenroTecDBhelp2(this).getWritableDatabase();
        initAdapter();
        // Performs the initial fetch for whichever MeterType is current, including one kept from
        // an earlier visit.
        switchTabs();
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<NewMeterTemplet>(this, R.layout.list_item_newmeter_templet, mTemplets) {
            @Override
            public void convert(BaseViewHolder holder, NewMeterTemplet item) {
                // Views may be recycled, so both branches set background and icon visibility
                // explicitly; otherwise a reused row could keep a stale highlight.
                RelativeLayout mRl = holder.getView(R.id.rl);
                ImageView mIv = holder.getView(R.id.iv_right_bottom_icon);
                holder.setText(R.id.tv_templet_name,item.name);
                if (item.isSelected == true) {
                    mRl.setBackgroundResource(R.drawable.border37);
                    mIv.setVisibility(View.VISIBLE);
                } else {
                    mRl.setBackgroundResource(R.drawable.border38);
                    mIv.setVisibility(View.GONE);
                }
            }
        };
        mLvTemples.setAdapter(mAdapter);
        mLvTemples.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelectedAll) {
                    isSelectedAll = false;
                } else {
                    isSelectedAll = judgeSelectAllStatus();
                }
                // Toggling the flag and adding or removing the same object keeps mTempletsNext
                // equal to the set of flagged entries.
                if (mTemplets.get(position).isSelected) {
                    mTemplets.get(position).isSelected = false;
                    mTempletsNext.remove(mTemplets.get(position));
                } else {
                    mTemplets.get(position).isSelected = true;
                    mTempletsNext.add(mTemplets.get(position));
                }
                // Recomputed from the flags after the toggle, so deselecting one entry re-enables
                // the select-all button and selecting the last one disables it.
                isSelectedAll = judgeSelectAllStatus();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void obtainTemplets() {
        // When the base class reports no connection, nothing is requested and the list keeps what
        // it already shows.
        if (iSInternetState==true){
            showLoading();
            mServices.obtainMeterTemplets(mTel,mToken,mCid,MeterType,HandlerGetTemplets);
        }
    }

    /**
     * Created during construction on the main thread, so replies are handled there and may touch
     * the adapter directly.
     */
    Handler HandlerGetTemplets = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            super.handleMessage(msg);
            // Only a success code with a non-null payload replaces the list; any other reply just
            // closes the loading indicator.
            if (msg.what==BaseServices.DATA_SUCCESS&&msg.obj!=null){
                mTemplets.clear();
                // The payload is assumed to be a collection of NewMeterTemplet; the new objects
                // carry their own isSelected values, and mTempletsNext was already cleared by
                // switchTabs.
                mTemplets.addAll((Collection<? extends NewMeterTemplet>) msg.obj);
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void initEvent() {
        mTvNext.setOnClickListener(this);
        mTvYH.setOnClickListener(this);
        mTvGT.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvSelectAll.setOnClickListener(this);
        mTvSelectType1.setOnClickListener(this);
        mTvSelectType2.setOnClickListener(this);
        mEtNeedTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the working time between 1 and 30 days
            @Override
            public void afterTextChanged(Editable s) {
                // Two or more characters are parsed and capped: typing "45" becomes "30" with the
                // cursor placed after its two digits. The setText call fires this watcher again,
                // but 30 is not above 30, so it stops. A lone "0" is cleared, while "05" parses to
                // 5 and is left as typed.
                if (s.length() > 1) {
                    if (Integer.parseInt(s.toString()) > 30) {
                        mEtNeedTime.setText("30");
                        mEtNeedTime.setSelection(2);
                    }
                } else {
                    if (s.toString().equals("0")) {
                        mEtNeedTime.setText("");
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSelectedAll = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case BACK:
                SelectTemplets.this.finish();
                break;
            case YH_METER:
                // Each tab guard returns early when that tab is already active, so a repeat tap
                // neither reloads the list nor drops the current selection.
                if (MeterType == 0) {
                    return;
                }
                MeterType = 0;
                switchTabs();
                break;
            case GT_METER:
                if (MeterType == 1) {
                    return;
                }
                MeterType = 1;
                switchTabs();
                break;
            case SELECT_ALL:
                if (isSelectedAll) {
                    return;
                }
                selectAllTemplets();
                break;
            case SELECT_TYPE_1:
                // Same guard for the selection-type pair; only a real change reaches switchTabs2.
                if (isFirstSelectType) {
                    return;
                }
                isFirstSelectType = true;
                switchTabs2();
                break;
            case SELECT_TYPE_2:
                if (!isFirstSelectType) {
                    return;
                }
                isFirstSelectType = false;
                switchTabs2();
                break;
            case NEXT:
                next();
                break;
            default:
                break;
        }
    }

    private void next() {
        mTaskName = mEtTaskName.getText().toString().trim();
        String mNeedTime = mEtNeedTime.getText().toString().trim();
        // Checks run in order (name, duration, selection) and stop at the first failure; the
        // selection tip wording depends on MeterType.
        if (TextUtils.isEmpty(mTaskName)) {
            showTip("请输入任务名称");
            return;
        }
        if (TextUtils.isEmpty(mNeedTime)) {
            showTip("请输入工期");
            return;
        }
        if (mTempletsNext.isEmpty()) {
            showTip(MeterType ==0?"请选择仪表模板":"请选择仪表");
            return;
        }
        String  mCreateTime = mFormat.format(new Date());
        // A duration of 5 with a create time on day 28 of a 30-day month gives an end time on day
        // 3 of the next month, at the same hour and minute.
        int mWokerTime = Integer.parseInt(mNeedTime);
        String mEndTime = obtainTime(mCreateTime,mWokerTime);
        if (MeterType==0){
            // The selected list travels as a Serializable extra, so its elements must be
            // serializable for the intent to carry them.
            startActivity(new Intent(SelectTemplets.this,SelectBuilding.class)
                    .putExtra("Cid",mCid)
                    .putExtra("Type",MeterType)
                    .putExtra("EndTime",mEndTime)
                    .putExtra("TaskName",mTaskName)
                    .putExtra("WorkingTime",mWokerTime)
                    .putExtra("TempletLists", (Serializable) mTempletsNext));
        }else {
            insertCommonMeterData(mCreateTime,mEndTime,mWokerTime);
        }
    }
    private void insertCommonMeterData(String mCreateTime, String mEndTime, int mWorkerTime) {
        // The dashes are removed, leaving 32 hex characters; this key links the task row to its
        // GT_MeterList and NewMeterInfo rows.
        String mUUID = String.valueOf(UUID.randomUUID()).replace("-", "");
        ContentValues cv = new ContentValues();
        cv.put("Tel",mTel);
        cv.put("UUID",mUUID);
        cv.put("CID",mCid);
        cv.put("IsReading",0);
        cv.put("IsFee",0);
        cv.put("TaskName",mTaskName);
        cv.put("MeterType",1);
        cv.put("MeterCount",mTempletsNext.size());
        cv.put("CreateTime",mCreateTime);
        cv.put("EndTime",mEndTime);
        // Stored as text with a unit suffix appended rather than as a number.
        cv.put("WorkingTime",mWorkerTime+"天");
        // The first seven characters of "yyyy-MM-dd HH:mm" are the "yyyy-MM" part.
        cv.put("CreateTimeStr",mCreateTime.substring(0,7));
        mDatabase.insert("NewMeterTask",null,cv);
        // Cleared so the task columns are not written into GT_MeterList rows. Inside the loop the
        // same four keys are simply overwritten for each meter.
        cv.clear();
        for (NewMeterTemplet item:mTempletsNext) {
            cv.put("Tel",mTel);
            cv.put("UUID",mUUID);
            cv.put("MeterID",item.id);
            cv.put("MeterName",item.name);
            mDatabase.insert("GT_MeterList",null,cv);
        }
        insertMeterInfo(mTempletsNext,mUUID);
    }

    private void insertMeterInfo(List<NewMeterTemplet> mTemplets, String mUUID) {
        // One compiled statement is rebound for each meter inside a single transaction, instead of
        // compiling a new insert every time.
        SQLiteStatement mSBinde = mDatabase.compileStatement("insert into NewMeterInfo" +
                "(UUID,MeterID,MeterStatus,MeterType) values(?,?,?,?)");
        mDatabase.beginTransaction();
        try {
            for (NewMeterTemplet item:mTemplets) {
                mSBinde.bindString(1,mUUID);
                mSBinde.bindString(2,item.id);
                // Status and type are bound as the strings "0" and "1"; each row is keyed by the
                // task UUID plus the meter id.
                mSBinde.bindString(3,"0");
                mSBinde.bindString(4,"1");
                mSBinde.executeInsert();
            }
        }catch (Exception e){
            showTip("仪表信息缓存出错，请重试");
            e.printStackTrace();
        }finally {
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
        // Opens the task list screen once the inserts have finished.
        startActivity(new Intent(SelectTemplets.this,HomePageLists.class));
    }

    private void switchTabs() {
        // Changing kind discards the previous selection before the new list loads, so entries from
        // the other kind can never reach next().
        mTempletsNext.clear();
        isSelectedAll = false;
        // The active tab gets border37 with colour status_3 and the inactive one border12 with
        // status_5. The button text and list tip also change, because kind 1 creates the task
        // directly while kind 0 goes on to a range selection step.
        if (MeterType==0){
            mTvYH.setBackgroundResource(R.drawable.border37);
            mTvYH.setTextColor(getResources().getColor(R.color.status_3));
            mTvGT.setBackgroundResource(R.drawable.border12);
            mTvGT.setTextColor(getResources().getColor(R.color.status_5));
            mTvNext.setText("下一步：选择抄表范围");
            mTvSelectTip.setText("选择仪表模版(多选)");
        }else {
            mTvGT.setBackgroundResource(R.drawable.border37);
            mTvGT.setTextColor(getResources().getColor(R.color.status_3));
            mTvYH.setBackgroundResource(R.drawable.border12);
            mTvYH.setTextColor(getResources().getColor(R.color.status_5));
            mTvNext.setText("确定创建");
            mTvSelectTip.setText("选择仪表(多选)");
        }
        obtainTemplets();
    }

    private void switchTabs2(){
        // Uses the same highlight scheme as switchTabs. SELECT_TYPE_1 clears every flag and
        // SELECT_TYPE_2 flags every entry.
        if (isFirstSelectType){
            mTvSelectType1.setBackgroundResource(R.drawable.border37);
            mTvSelectType1.setTextColor(getResources().getColor(R.color.status_3));
            mTvSelectType2.setBackgroundResource(R.drawable.border12);
            mTvSelectType2.setTextColor(getResources().getColor(R.color.status_5));
            selectNoneTemplets();
        }else {
            mTvSelectType2.setBackgroundResource(R.drawable.border37);
            mTvSelectType2.setTextColor(getResources().getColor(R.color.status_3));
            mTvSelectType1.setBackgroundResource(R.drawable.border12);
            mTvSelectType1.setTextColor(getResources().getColor(R.color.status_5));
            selectAllTemplets();
        }
    }

    /**
     * Stops at the first unselected entry. An empty list returns true, so with nothing loaded,
     * select-all does nothing until an entry is deselected.
     */
    private boolean judgeSelectAllStatus() {
        boolean isSelectAll = true;
        for (NewMeterTemplet item:mTemplets) {
            if (item.isSelected==false){
                isSelectAll = false;
                break;
            }
        }
        return isSelectAll;
    }

    private void selectAllTemplets() {
        for (NewMeterTemplet item:mTemplets) {
            item.isSelected = true;
        }
        mAdapter.notifyDataSetChanged();
        isSelectedAll = true;
        // mTempletsNext is cleared before adding all entries, so entries selected earlier are not
        // added twice.
        mTempletsNext.clear();
        mTempletsNext.addAll(mTemplets);
    }

    private void selectNoneTemplets(){
        for (NewMeterTemplet item:mTemplets) {
            item.isSelected = false;
        }
        mAdapter.notifyDataSetChanged();
        isSelectedAll = false;
        // Keeps mTempletsNext empty to match the flags just cleared.
        mTempletsNext.clear();
    }

    private String obtainTime(String mTime, int mDuration) {
        Date date = null;
        try {
            date = mFormat.parse(mTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // set(DATE, day + mDuration) relies on Calendar's lenient rollover to cross month and
            // year ends; formatting and reparsing brings the result back to minute precision.
            int day = calendar.get(Calendar.DATE);
            calendar.set(Calendar.DATE, day + mDuration);
            date = mFormat.parse(mFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return mFormat.format(date);
    }
}
