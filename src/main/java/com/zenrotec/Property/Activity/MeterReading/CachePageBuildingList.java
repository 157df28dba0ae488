/*
 * Shows a community's buildings and lets the user cache each building's rooms, units and meters in
 * local SQLite tables for offline meter reading, then upload the readings saved offline. initView
 * loads the building list from the server, or from the local building table when there is no
 * network, and setBuildingListDatas labels each row from the local tables and the ACache key
 * "BuildingID". Caching chains two requests: handlerGetUnitAndRoom rewrites the room and unit rows
 * and then starts the meter request, whose handlerGetMeter rewrites the meter rows. Uploading
 * sends the building's saved readings, and handlerAddMeasure deletes the accepted ones and copies
 * the rejected ones to the failure table. The handlers key their writes on mCurrentId, which is
 * set by the row click that started the request.
 */
package com.zenrotec.Property.Activity.MeterReading;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CacheGuidData;
import com.zenrotec.business.Entities.CacheMeterData;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.MeterListData;
import com.zenrotec.business.Entities.UnitAndRoom;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.business.Services.QueryMeter_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 楼栋列表
 */
public class CachePageBuildingList extends DefaultBaseActivity {

    /**
     * Buildings shown in the list; the adapter is built over this same list object, so the
     * handlers refill it in place with clear and addAll.
     */
    private List<FeeQuery> mDatas;
    /**
     * Rooms with their unit ids from the unit-and-room request, refilled on each success.
     */
    private List<UnitAndRoom> mDatas5;
    /**
     * Unit ids already written during one unit-and-room response, so each unit gets one
     * MeterReadingUnit row however many rooms share it.
     */
    private List<String> mUnitID = new ArrayList<>();
    /**
     * Meters parsed from the meter request's JSON, refilled on each success.
     */
    private List<MeterListData> mDatas2;
    private BaseListViewAdapter<FeeQuery> mAdapter;
    private ListView mLvBuildingList;
    /**
     * Service used for all three per-building requests: units and rooms, meters, and upload.
     */
    private QueryMeter_Services mServices2;
    /**
     * Database used for every local read and write here; it is opened in initView, so the handlers
     * and the adapter depend on initView having run.
     */
    private SQLiteDatabase db;
    /**
     * Key-value cache whose "BuildingID" entry holds the last building uploaded; "0" is written
     * after a successful meter cache.
     */
    private ACache mCache;
    private ImageButton mIBtnBack;
    private ImageButton mIbtnFailData;//回到上传失败的数据界面
    private String mCommunityID;
    /**
     * Set on each online click and read later by the handlers, so a response is stored under
     * whichever building was clicked last.
     */
    private String mCurrentId;//每个item的id，Building
    private List<CacheMeterData> mCacheData;//要上传到服务器的数据
    private List<CacheGuidData> mGuidDatas;//服务器返回的上传结果
    private SimpleDateFormat mFormat; //时间格式化
    /**
     * Formatted with mFormat on every click and passed to both caching requests, so the
     * unit-and-room call and the meter call use the same date.
     */
    private String requestTimeStr; //抄表请求时的格式化时间


    /**
     * 添加抄表操作
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerAddMeasure = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading dialog for every message type, success or failure.
            CachePageBuildingList.this.closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // One result per uploaded reading: Status true removes the local offline
                        // row with the same GUID, while false copies the returned fields into the
                        // failure table under the current building id.
                        mGuidDatas.clear();
                        mGuidDatas.addAll((List<CacheGuidData>) msg.obj);
                        // A single ContentValues serves all failed rows; every key is put again
                        // for each row, so no value carries over from the previous one.
                        ContentValues cv = new ContentValues();
                        /**
                         * Status为false的是上传失败的数据，存入上传失败表
                         */
                        int k = 0; //记录上传失败的数据
                        for (CacheGuidData ga : mGuidDatas) {
                            if (ga.Status) {
                                /**
                                 * 上传成功的数据，删除掉本地缓存的对应数据
                                 */
                                db.delete("MeterReadingSaveOfflineData", "GUID=?", new String[]{ga.Id});
                            } else {
                                k++;
                                cv.put("PrevRecord", ga.PrevRecord); //存入上传失败的数据
                                cv.put("ThisRecord", ga.ThisRecord);
                                cv.put("MeterRoomName", ga.MeterRoomName);
                                cv.put("Reason", ga.Reason);
                                cv.put("CreatedStr",ga.CreatedStr);
                                cv.put("RoomAbb", ga.RoomAbb);
                                // Failed rows are tagged with the building that was clicked, not
                                // with anything the server returned.
                                cv.put("BuildingID",mCurrentId);//每条Itm的ID_Building
                                db.insert("MeterReadingSaveOfflineUploadFailData", null, cv);
                            }
                        }
                        // Storing this id makes the row show the update label on redraw, because
                        // setBuildingListDatas checks this key last.
                        mCache.put("BuildingID", mCurrentId);//记录最后点击上传的itm的id
                        // Success count is results minus failures: 5 results with 2 of them false
                        // gives 3 succeeded and 2 failed.
                        showInfo(mGuidDatas.size() - k, k);
                        // Redraws the rows so their labels reflect the deleted offline rows and
                        // the new cache key.
                        mAdapter.notifyDataSetChanged();

                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // For DATA_FAILURE the message object carries the server's text, which is
                    // shown as is.
                    showTip(msg.obj.toString(), 0);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //显示上传结果
    private void showInfo(int sus, int fail) {
        // Builds a dialog with the success and failure counts that a touch outside cannot close;
        // the left button only closes it, and the right one opens UploadFailDataList and then
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.show_upload_info, null);
        builder.setView(mView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView mTvSusData = (TextView) mView.findViewById(R.id.tv_upload_succeed);
        TextView mTvFailData = (TextView) mView.findViewById(R.id.tv_upload_fail);
        mTvSusData.setText(sus + "条");//上传成功的条数
        mTvFailData.setText(fail + "条");//上传失败的条数
        Button mBtnLeft = (Button) mView.findViewById(R.id.btn_dialog_left);
        Button mBtnRight = (Button) mView.findViewById(R.id.btn_dialog_right);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CachePageBuildingList.this, UploadFailDataList.class));
                dialog.cancel();
            }
        });
    }

    /**
     * 第一个接口，楼栋
     */
    Handler handlerGetBuilding = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Loading is closed for every outcome; on failure only a log line is written and the
            // list keeps its current rows.
            CachePageBuildingList.this.closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求成功
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<FeeQuery>) msg.obj);
                        // Rebuilds the adapter over the refilled mDatas, so each load creates a
                        // new adapter.
                        setBuildingListDatas();
                    }
                    break;
                case BaseServices.DATA_FAILURE://请求失败
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lll", "0");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 第二个接口，获取楼栋下的房间和单元
     */
    Handler handlerGetUnitAndRoom = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // No closeLoading on success; the dialog opened by the click stays up until handlerGetMeter
            // has stored the meters.
            switch (msg.what) {
                // On success the meter request always follows, even when msg.obj is null, and its
                // handler closes the loading dialog; on failure the chain stops here and the
                // dialog is closed.
                case BaseServices.DATA_SUCCESS://请求成功
                    if (msg.obj != null) {
                        // A null msg.obj on success skips the local rewrite below, but the meter
                        // request still runs.
                        mDatas5.clear();
                        mDatas5.addAll((List<UnitAndRoom>) msg.obj);//里面没有表信息
                        /**
                         * 这个接口是用来获得房间信息的
                         */
                        db.delete("MeterReadingUnit", "BuildingID=?", new String[]{mCurrentId});//先删除原数据，防止重复添加
                        // Both the unit rows and the room rows of this building are deleted before
                        // inserting, so caching again replaces them rather than duplicating them.
                        db.delete("MeterReadingRoom", "BuildingID=?", new String[]{mCurrentId});//先删除原数据，防止重复添加
                        mUnitID.clear();
                        // cv and cv1 are reused for every room and unit; all their keys are set
                        // again on each pass.
                        ContentValues cv = new ContentValues();
                        ContentValues cv1 = new ContentValues();
                       Log.e("huancunloudong", "源数据大小=="+mDatas5.size());
                        for (UnitAndRoom room : mDatas5) {
                            /**
                             * 存入的是RoomID
                             */
                            cv.put("BuildingID", mCurrentId);//当前的楼栋ID
                            cv.put("RoomID", room.RoomId);
                            cv.put("RoomName", room.RoomTitle);
                            /**
                             * 单元ID第一次出现时，存入单元
                             */
                            long roomlength=  db.insert("MeterReadingRoom", null, cv);
                            Log.e("huancunloudong", "房屋=="+roomlength);
                            // Example: rooms in units A, A and B give three room rows and two unit
                            // rows, A and B, in first-seen order.
                            if (!mUnitID.contains(room.UnitId)) {
                                mUnitID.add(room.UnitId);
                                cv1.put("BuildingID", mCurrentId);//当前的楼栋ID
                                cv1.put("UnitID", room.UnitId);
                                cv1.put("UnitName", room.UnitTitle);
                                long unitlength= db.insert("MeterReadingUnit", null, cv1);
                                Log.e("huancunloudong", "单元=="+unitlength);
                            }
                        }
                    }
                    /**
                     * 执行下一个接口
                     */
                    mServices2.getLastRecordNewByBuildingIds(DefaultBaseActivity.mTel, DefaultBaseActivity.mToken, mCurrentId, requestTimeStr, handlerGetMeter);
                    break;
                case BaseServices.DATA_FAILURE://请求失败
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lll", "0");
                    closeLoading();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 第三个接口 表数据
     */
    Handler handlerGetMeter = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求成功
                    // This handler reads the JSON text and the server message from the message's
                    // Bundle rather than from msg.obj.
                    String obj = msg.getData().getString("Obj");
                    String s = msg.getData().getString("Message");
                    Log.e("spspsp", "obj==" + obj);
                    // An empty Obj together with an empty Message shows a tip that the building
                    // has no meters bound; with a non-empty Message nothing is shown.
                    if (!TextUtils.isEmpty(obj)) {
                        try {
                            mDatas2.clear();
                            // Any exception in parsing or storing is caught and printed, so a bad
                            // response keeps whatever rows were already written and skips the
                            // cache reset below.
                            mDatas2.addAll(new JSONDeserialize(MeterListData.class, obj).toObjects());
                            for (MeterListData data:mDatas2) {
                                Log.e("spspsp", "Spin==" + data.Spin+"     表名=="+data.MeterRoomName);
                            }
                            /**
                             * 删除原始数据，防止重复添加
                             */
                            db.delete("MeterReadingMeter", "BuildingID=?", new String[]{mCurrentId});
                            // The building's old meter rows are deleted just before this insert
                            // loop, so each cache replaces them.
                            ContentValues cv = new ContentValues();
                            for (MeterListData data:mDatas2) {
                                cv.put("BuildingID",mCurrentId);//当前楼栋ID
                                cv.put("ID",data.MeterRoomID);//当前表ID
                                cv.put("MeterNo",data.No);//表编号
                                cv.put("RoomId",data.RoomId);
                                cv.put("IniValue", data.IniValue); //起始值
                                cv.put("MeterRange",data.MeterRange);
                                cv.put("LastRecord",data.LastRecord);//上次记录值
                                cv.put("MeterTypeName", data.MeterRoomName);//表名/表类型
                                // Spin is stored as the text true or false.
                                if (data.Spin){
                                    cv.put("Spin","true");
                                }else {
                                    cv.put("Spin","false");
                                }
                                cv.put("MeterRange",data.MeterRange);
                                // Keeps the first ten characters of translateTime's result; a
                                // shorter result throws, and the catch below absorbs it, skipping
                                // the remaining meters.
                                cv.put("LastTime", data.translateTime(data.LastReadingTime).substring(0, 10)); //上次的抄表时间
                                db.insert("MeterReadingMeter", null, cv);
                            }
                            // Resetting the key to "0" clears the update label left by an earlier
                            // upload, so the row now shows cached, or upload if offline readings
                            // exist.
                            mCache.put("BuildingID", "0");//缓存成功,没有点击上传按钮
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (TextUtils.isEmpty(s)) {
                            showTip("该栋暂未绑定仪表", 1000);
                        }
                    }
                    // Closes the dialog opened by the click and redraws the rows, where isCaching
                    // now finds the new meter rows.
                    closeLoading();
                    mAdapter.notifyDataSetChanged();
                    break;
                case BaseServices.DATA_FAILURE://请求失败
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lll", "0");
                    closeLoading();
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void initView() {
        setContentView(R.layout.module_activity_meter_reading_cache_building);
        // Every building request and every local building query is filtered by this community id.
        mCommunityID = getIntent().getStringExtra("CommunityID");
        mCache = ACache.get(this);
        mDatas = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mDatas5 = new ArrayList<>();
        mCacheData = new ArrayList<>();
        mGuidDatas = new ArrayList<>();
        Fee_Services services = new Fee_Services(this);
        mServices2 = new QueryMeter_Services(this);
        // Date-only pattern, so requestTimeStr carries the day with no time of day.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        //初始化标题布局
        TextView mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("楼栋");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIbtnFailData = (ImageButton) findViewById(R.id.header_edit);
        mIbtnFailData.setVisibility(View.VISIBLE);
        mIbtnFailData.setImageResource(R.mipmap.fail_data);
        mLvBuildingList = (ListView) findViewById(R.id.lv_cachebuilding);//楼栋列表
        /**
         * 创建table，并判断哪些item已经点击缓存
         */
        ZenroTecDBhelp helper = new ZenroTecDBhelp(this);
        // db has to be set before the building response arrives, since setBuildingListDatas
        // queries it while drawing rows.
        db = helper.getReadableDatabase();
        // Online, the buildings come from the server through handlerGetBuilding; offline, they
        // come from the local MeterReadingBuiding table for this community.
        if (isNetworkAvailable(this)) { //有网络
            showLoading();
            services.getBuildByCID(mTel, mToken, mCommunityID, handlerGetBuilding);//先获取楼栋
        } else {
            /**
             * 没有网络时，从本地读取之前保存的楼栋
             */
            Cursor c = db.query("MeterReadingBuiding", null, "CommunityID=?", new String[]{mCommunityID}, null, null, null);
            // With no local rows, setBuildingListDatas is not called and the list gets no adapter.
            if (c.moveToFirst()) {
                do {
                    String mBuidingID = c.getString(c.getColumnIndex("BuildingID"));
                    String mBuildingName = c.getString(c.getColumnIndex("BuildingName"));
                    FeeQuery fq = new FeeQuery(mBuidingID, mBuildingName);
                    mDatas.add(fq);
                } while (c.moveToNext());
                setBuildingListDatas();
            }
            c.close();
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIbtnFailData.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, then the two header buttons are handled; other ids fall
        // through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back: //返回按钮
                finish();
                break;
            case R.id.header_edit://上传失败列表
                startActivity(new Intent(this, UploadFailDataList.class));
                break;
        }
    }

    //加载楼栋列表
    private void setBuildingListDatas() {
        // Each row's status text is both its label and the action chosen on click, so the labels
        // set here and the switch below must use the same strings.
        mAdapter = new BaseListViewAdapter<FeeQuery>(this, R.layout.communitylist2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final FeeQuery fq) {
                //设置楼栋的状态
                final TextView mtv = (TextView) holder.getView(R.id.tv_meter_reading_cacheStatus);
                holder.setText(R.id.tv_meter_reading_community_name, fq.Name);
                // Label order: no meter rows gives the cache label; meter rows give the disabled
                // cached label, which becomes upload when offline readings exist and becomes
                // update when ACache's BuildingID equals this building.
                if (isCaching(fq.Id)) {
                    mtv.setEnabled(false);
                    mtv.setText("已缓存");
                    mtv.setBackgroundResource(R.drawable.border19);
                    /**
                     * 判断是否有需要上传的数据，如果有，显示上传
                     */
                    if (isHavingUploadDatas(fq.Id)) { //需要显示为可点击的上传功能
                        mtv.setEnabled(true); //设置可用
                        mtv.setText("上传");
                        mtv.setBackgroundResource(R.drawable.border5);
                    }
                    // Checked after the upload test, so a building just uploaded shows update even
                    // while its rejected readings remain in the offline table.
                    String s =mCache.getAsString("BuildingID");
                    if (s!=null &&s.equals(fq.Id)){
                        mtv.setEnabled(true); //设置可用
                        mtv.setText("更新");
                        mtv.setBackgroundResource(R.drawable.border5);
                    }
                } else {
                    mtv.setEnabled(true);
                    mtv.setText("缓存");
                    mtv.setBackgroundResource(R.drawable.border5);
                }

                mtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action is chosen from the current label text; the cached label has
                        // no case here and does nothing.
                        String s = mtv.getText().toString();
                        // Set before the network check, on every click.
                        requestTimeStr = mFormat.format(new Date()); //设置时间
                        if (isNetworkAvailable(CachePageBuildingList.this)) { //有网络的情况可以更新、缓存、上传
                            // Set only when online, right before the request whose handlers will
                            // store data under it.
                            mCurrentId = fq.Id; //每个item存入自己的ID
                            switch (s) {
                                case "更新":
                                case "缓存":
                                    showLoading("缓存中");
                                    mServices2.getUnitAndRoomInfoByBuildingIds(DefaultBaseActivity.mTel, DefaultBaseActivity.mToken, mCurrentId, mCommunityID,requestTimeStr , true,handlerGetUnitAndRoom);
                                    break;
                                case "上传":
                                    showLoading("上传中");
                                    /**
                                     * 一旦点击上传就把本地保存的数据添加到AddMeasure里传给服务器，根据服务器的返回来判断上传成功还是失败
                                     * 删除上传成功的数据，保存上传失败的数据
                                     */
                                    List<CacheMeterData> cacheUploadDatas = getCacheUploadDatas(mCurrentId);
                                    // Sends every offline reading of this building, possibly as an
                                    // empty list, with the user's phone and the application label.
                                    mServices2.addMeasure2(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), cacheUploadDatas, handlerAddMeasure);
                                    break;
                            }
                        } else { //没有网络则提示操作失败
                            // Offline, only a tip naming the failed action is shown, and nothing
                            // else changes.
                            switch (s) {
                                case "更新":
                                    showTip("更新失败，请检查网络",1000);
                                    break;
                                case "缓存":
                                    showTip("缓存失败，请检查网络",1000);
                                    break;
                                case "上传":
                                    showTip("上传失败，请检查网络",1000);
                                    break;
                            }
                        }
                    }
                });
            }
        };
        mLvBuildingList.setAdapter(mAdapter);
    }

    /**
     * 保存的离线数据
     */
    private List<CacheMeterData> getCacheUploadDatas(String itemId) {
        // Reads every saved offline reading of the building, in cursor order, into CacheMeterData
        // objects.
        Cursor c = db.query("MeterReadingSaveOfflineData", new String[]{"GUID", "MeterRoomID", "ThisReading", "ThisTime", "Memo", "Created", "Updated"}, "BuildingID=?", new String[]{itemId}, null, null, null);

        // mCacheData is cleared and refilled on each call, and that same list is returned and
        // passed to the upload request.
        mCacheData.clear();
        if (c.moveToFirst()) {
            do {
                String guid = c.getString(c.getColumnIndex("GUID"));
                String meterRoomID = c.getString(c.getColumnIndex("MeterRoomID"));
                String thisReading = c.getString(c.getColumnIndex("ThisReading"));
                String thisTime = c.getString(c.getColumnIndex("ThisTime"));
                String memo = c.getString(c.getColumnIndex("Memo"));
                String created = c.getString(c.getColumnIndex("Created"));
                String updated = c.getString(c.getColumnIndex("Updated"));
                // Every reading is tagged with the logged-in user's Id.
                String onlyTag = UserInformation.getUserInfo().Id;
                CacheMeterData cacheData = new CacheMeterData(onlyTag, thisTime, guid, thisReading, meterRoomID, created, updated, memo);
                mCacheData.add(cacheData);
            } while (c.moveToNext());
        }
        c.close();
        return mCacheData;
    }
    /**
     * 判断楼栋数据是否已缓存,根据表里的数据
     */
    private boolean isCaching(String buildingID) {
        // A building counts as cached when at least one meter row exists for it, so a building
        // whose meter response had no meters stays uncached.
        Cursor c = db.query("MeterReadingMeter", new String[]{"ID"}, "BuildingID=?", new String[]{buildingID}, null, null, null);

        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * 判断楼栋数据是否需要上传
     */
    private boolean isHavingUploadDatas(String buildingID) {
        // True when at least one saved offline reading exists for the building; the cursor is
        // closed on both paths.
        Cursor c = db.query("MeterReadingSaveOfflineData", new String[]{"ThisReading"}, "BuildingID=?", new String[]{buildingID}, null, null, null);
        boolean b = false;
        if (c.moveToFirst()) {
            b = true;
        }
        c.close();
        return b;
    }



}
