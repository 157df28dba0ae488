/*
 * Lists cached inspection tasks waiting for upload and, when one is tapped, uploads its pictures
 * and then submits the task. The task's header and detail rows are read from local SQLite tables
 * keyed by NDID and Tel. Exception pictures in RemarkErrorImg go first through HandlerUploadPic2,
 * then each detail item's pictures go through HandlerUploadPic one file at a time, and each
 * callback saves the returned id and starts the next upload. The gathered details are then
 * submitted through HandlerUploadTask, and a success deletes the cached rows. Progress lives in
 * shared fields that uploadTask resets, so one upload chain runs at a time.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.NewPollingUploadTask;
import com.zenrotec.business.Entities.TaskDetailerInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UploadTask extends DefaultBaseActivity {

    private Polling_Services mServices;
    private TextView mTvEmpty;
    private ListView mLvUploadTask;
    private SQLiteDatabase mDatabase;

    private List<NewPollingUploadTask> mUploadTasks;
    private BaseListViewAdapter<NewPollingUploadTask> mAdapter;

    /**
     * Sent as the Status extra when the header back button opens TodayTaskList; starts at 0 and
     * becomes 2 after any DATA_SUCCESS submit response.
     */
    private int mStatus = 0;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newpolling_uploadtask);

        // Tasks come only from the intent; a missing or empty list leaves the list view without an
        // adapter or click handling.
        mUploadTasks = (List<NewPollingUploadTask>) getIntent().getSerializableExtra("UploadTask");
        mServices = new Polling_Services(this);

        TextView header_title = (TextView) findViewById(R.id.header_title);
        mTvEmpty = (TextView) findViewById(R.id.tv_no_data);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UploadTask.this, TodayTaskList.class).putExtra("Status", mStatus));
            }
        });
        mLvUploadTask = (ListView) findViewById(R.id.lv_listview);
        // One writable database serves every query, update and delete below.
        mDatabase = (new ZenroTecDBhelp(this)).getWritableDatabase();

        header_title.setText("待上传设备列表");
        obtainUploadTask();
    }

    private void obtainUploadTask() {
        if (mUploadTasks != null && !mUploadTasks.isEmpty()) {
            mAdapter = new BaseListViewAdapter<NewPollingUploadTask>(this, R.layout.list_item_device_name, mUploadTasks) {
                @Override
                public void convert(BaseViewHolder holder, NewPollingUploadTask item) {
                    holder.setText(R.id.tv_device_name, item.FacilitierName);
                }
            };
            mLvUploadTask.setAdapter(mAdapter);

            mLvUploadTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    // While iSInternetState is false, taps return before any loading indicator or
                    // upload chain starts.
                    if (!iSInternetState) {
                        showTip("请检查网络");
                        return;
                    }

                    // The position indexes mUploadTasks directly because the adapter wraps this
                    // same list, which deleteUploadCacheData shrinks before notifying the adapter.
                    NewPollingUploadTask curTask = mUploadTasks.get(position);
                    uploadTask(curTask.TMID, curTask.NDID);
                }
            });
        }
    }

    /**
     * Queue of TFIDs whose ImgTxt still holds a file path, paired with mHashMap from TFID to that
     * ImgTxt; the head is the item being uploaded, and it is removed once all its pictures are
     * saved.
     */
    private final List<String> mKeyIDs = new ArrayList<>();
    /**
     * Details ready for submit; submit runs only when its size equals count, the number of detail
     * rows.
     */
    private final List<TaskDetailerInfo> taskDetailerInfos = new ArrayList<>();
    private final HashMap<String, String> mHashMap = new HashMap<>();
    /**
     * Index in mCurValue of the picture in flight; -1 means none chosen yet, and the scan loops
     * count up from -1.
     */
    private int mIndex = -1;
    String curTmid;
    String curNdid;
    int count;
    boolean isHavingExceptionPic;

    private int mCurTotalCount;
    /**
     * Pictures still to upload for the current item, including the one in flight; 1 means the next
     * success finishes the item.
     */
    private int mCurPicCount;

    /**
     * The current item's comma-separated ImgTxt split into entries, each a file path or an id
     * already returned by the server; null when the item holds a single path.
     */
    private String[] mCurValue;
    String mCurExceptionPicIds;

    /**
     * Exception-picture counterparts of mIndex, mCurValue and mCurPicCount, used by
     * HandlerUploadPic2; mExcepPicIndex starts at 0, not -1.
     */
    int mExcepPicIndex;
    String[] mErrorPicArr;
    int mExcepPicCount;

    /**
     * 上传巡检任务详情接口
     */
    private void uploadTask(String TMID, String NDID) {

        // All per-upload state is reset first, because the handlers reuse these fields and an
        // earlier run may have stopped part way after a failed upload.
        showLoading("上传中");

        mKeyIDs.clear();
        mHashMap.clear();
        taskDetailerInfos.clear();
        count = 0;
        mCurPicCount = 0;
        mCurTotalCount = 0;
        mIndex = -1;

        curTmid = TMID;
        curNdid = NDID;

        // If several header rows match, the last one's values remain; with none, the fields keep
        // the previous task's values. isError becomes true when the stored IsError is 0.
        Cursor cursor = mDatabase.query("NewPollingUploadTask", null, "NDID=? and Tel=?", new String[]{NDID, mTel},
                null, null, null);
        while (cursor.moveToNext()) {
            cid = cursor.getString(cursor.getColumnIndex("CID"));
            isError = cursor.getInt(cursor.getColumnIndex("IsError")) == 0;
            remark = cursor.getString(cursor.getColumnIndex("Remark"));
            remarkErrorImg = cursor.getString(cursor.getColumnIndex("RemarkErrorImg"));
            longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            completeDay = cursor.getString(cursor.getColumnIndex("CompleteDay"));
            facilitierName = cursor.getString(cursor.getColumnIndex("FacilitierName"));
        }

        Cursor cursor1 = mDatabase.query("NewPollingUploadTaskDetails", new String[]{"TID", "TFID",
                        "SelID", "Txt", "ImgTxt"}, "NDID=? and Tel=?", new String[]{NDID, mTel}, null, null,
                null);
        count = cursor1.getCount();
        while (cursor1.moveToNext()) {
            String TID = cursor1.getString(0);
            String TFID = cursor1.getString(1);
            String SelID = cursor1.getString(2);
            String Txt = cursor1.getString(3);
            String ImgTxt = cursor1.getString(4);

            // Rows without ImgTxt are ready as they are; rows whose ImgTxt contains a dot still
            // hold a path and are queued; rows holding only ids join neither and are picked up by
            // checkContainerPicInfo if their Type is 4.
            if (TextUtils.isEmpty(ImgTxt)) {
                TaskDetailerInfo uploadTaskTemplate = new TaskDetailerInfo(TID, TFID, SelID, Txt, ImgTxt);
                taskDetailerInfos.add(uploadTaskTemplate);
            } else {
                if (ImgTxt.contains(".")) {
                    mKeyIDs.add(TFID);
                    mHashMap.put(TFID, ImgTxt);
                }
            }
        }

        Log.e("shangchuantupian", "111临时判断taskDetailerInfos==" + taskDetailerInfos.size());

        cursor.close();
        cursor1.close();

        // 拿到模板中共包含的图片项
        mCurTotalCount = mKeyIDs.size();

        // Exception pictures go first; their chain ends by calling uploadWithoutExceptionPic.
        if (TextUtils.isEmpty(remarkErrorImg)) {
            isHavingExceptionPic = false;
            uploadWithoutExceptionPic();
        } else {
            isHavingExceptionPic = true;
            uploadWithExceptionPic();
        }
    }

    /**
     * 上传巡检任务详情接口
     */
    private void uploadWithoutExceptionPic() {
        // Only the head of mKeyIDs is started here; HandlerUploadPic and updatePicIdByTFID
        // continue with the rest of this item and the following items.
        if (!mKeyIDs.isEmpty()) {
            String SID = mKeyIDs.get(0);
            String imgPath = mHashMap.get(SID);

            if (imgPath.contains(",")) {
                mCurValue = imgPath.split(",");

                // mIndex rises for each entry up to and including the first containing a dot, so
                // for 12,34,/a.jpg it ends at 2 and mCurPicCount is 3 - 2 = 1; earlier entries are
                // ids saved by a previous run.
                for (String s : mCurValue) {
                    if (s.contains(".")) {
                        mIndex++;

                        break;
                    } else {
                        mIndex++;
                    }
                }

                Log.e("shangchuantupian", "循环内判断mIndex最终值==" + mIndex);

                mCurPicCount = mCurValue.length - mIndex;
            } else {
                mCurValue = null;
                mCurPicCount = 1;
            }

            Log.e("shangchuantupian", "-------------模板中包含的图片项总数：" + mCurTotalCount + "-------------");
            Log.e("shangchuantupian", "-------------当前任务需要上传的图片数为：" + mCurPicCount + "-------------");
            Log.e("shangchuantupian", "-------------当前任务即将上传图片的索引：" + mIndex + "-------------");
            Log.e("shangchuantupian", "-------------当前仍需上传的图片数：" + mCurPicCount + "-------------");
            Log.e("shangchuantupian", "将要上传的图片路径path==" + (mCurPicCount == 1 ? imgPath : mCurValue[mIndex]));

            // The TFID is passed with the file, and HandlerUploadPic reads the second field of the
            // result as the TFID of the row to update.
            mServices.UploadFile(mTel, mToken, mCurValue == null ? imgPath : mCurValue[mIndex].trim(), SID,
                    HandlerUploadPic, 0);
        } else {
            // 如果都已经上传完成，就最后有一份数据库中存储的taskDetailerInfos
            if (count == taskDetailerInfos.size()) {
                // Reached when no picture was queued and every detail row is already gathered;
                // exception ids are sent only when the task had exception pictures.
                mServices.submit(mTel, mToken, cid, curTmid, curNdid, mSid, isError, remark,
                        isHavingExceptionPic ? mCurExceptionPicIds : "", longitude, latitude, completeDay, mTel, mSname,
                        facilitierName, taskDetailerInfos, HandlerUploadTask);
            } else {
                // Some rows held only ids, so the Type 4 scan adds them and submits if the counts
                // then match.
                checkContainerPicInfo(curNdid);
            }
        }
    }

    private void uploadWithExceptionPic() {
        mExcepPicIndex = 0;
        mExcepPicCount = 0;
        mErrorPicArr = null;

        // With several exception pictures and no dot, every entry is already an id from an earlier
        // run, so the stored value is read back and item uploads start at once.
        if (remarkErrorImg.contains(",")) {
            if (remarkErrorImg.contains(".")) {
                mErrorPicArr = remarkErrorImg.split(",");
                // mExcepPicIndex counts entries before the first path, so for 55,/x.jpg,/y.jpg it
                // is 1 and mExcepPicCount is 3 - 1 = 2; curNdid is sent as the second id.
                for (String s : mErrorPicArr) {
                    if (s.contains(".")) {
                        break;
                    } else {
                        mExcepPicIndex++;
                    }
                }

                mExcepPicCount = mErrorPicArr.length - mExcepPicIndex;
                mServices.UploadFile(mTel, mToken, mErrorPicArr[mExcepPicIndex], curNdid, HandlerUploadPic2, 0);
            } else {
                Log.e("shangchuantupian", "异常图片大于1张，且都已提交成功,可直接提交");

                // 已经提交成功的异常图片
                mCurExceptionPicIds = queryExceptionPicId();
                uploadWithoutExceptionPic();
            }

        } else {
            // A single entry is either one path to upload or one id already saved.
            mExcepPicCount = 1;
            if (remarkErrorImg.contains(".")) {
                mServices.UploadFile(mTel, mToken, remarkErrorImg, curNdid, HandlerUploadPic2, 0);
            } else {
                Log.e("shangchuantupian", "异常图片等于1张，且已提交成功,可直接提交");
                // 已经提交成功的异常图片
                mCurExceptionPicIds = queryExceptionPicId();
                uploadWithoutExceptionPic();
            }
        }
    }

    /**
     * Receives the submit result; loading closes for every message, and only an integer result of
     * 3 deletes the cached task.
     */
    Handler HandlerUploadTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            closeLoading();

            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        int result = (int) msg.obj;
                        switch (result) {
                            case 0:
                                showTip("失败系统异常或提交内容有误");
                                break;
                            case 1:
                                showTip("当前任务已提交");
                                break;
                            case 2:
                                showTip("失败");
                                break;
                            case 3:
                                showTip("成功");
                                deleteUploadCacheData(curNdid);
                                break;
                        }
                    }

                    mStatus = 2; // 强行重新加载数据
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("数据提交失败，请稍后重试");
                    break;
            }

            super.handleMessage(msg);
        }
    };

    // 删除上传单元的缓存数据
    private void deleteUploadCacheData(String NDID) {

        // Both the header row and all detail rows of this NDID for the current Tel are removed.
        mDatabase.delete("NewPollingUploadTask", "Tel=? and NDID=?", new String[]{mTel, NDID});
        mDatabase.delete("NewPollingUploadTaskDetails", "Tel=? and NDID=?", new String[]{mTel, NDID});

        Log.e("uiouio", "111mDetailids==" + mUploadTasks.size());

        // The loop stops at the first match, because continuing a for-each after remove would make
        // the list iterator throw ConcurrentModificationException.
        for (NewPollingUploadTask task : mUploadTasks) {
            if (task.TMID.equals(curTmid) && task.NDID.equals(curNdid)) {
                mUploadTasks.remove(task);

                break;
            }
        }

        Log.e("uiouio", "222mDetailids==" + mUploadTasks.size());

        if (mUploadTasks.isEmpty()) {
            mLvUploadTask.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Header values of the task being uploaded, filled by uploadTask and passed unchanged to
     * submit.
     */
    String cid = "";
    boolean isError = false;
    String remark = "";
    String remarkErrorImg = "";
    String longitude = "";
    String latitude = "";
    String completeDay = "";
    String facilitierName = "";

    /**
     * 上传图片
     */
    Handler HandlerUploadPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Log.e("shangchuantupian", "服务器返回的Result==" + msg.obj);

                        // 更新并获取下一个可上传的图片
                        Log.e("shangchuantupian", "222临时日志mCurPicCount：" + mCurPicCount);
                        // The result splits on commas into the new picture id and the TFID of the
                        // uploaded row. On an item's last picture a single-path item stores the id
                        // itself, while a list item swaps the path at mIndex for the id and
                        // rejoins the array; Arrays.toString adds spaces after commas, which
                        // updatePicIdByTFID strips.
                        if (mCurPicCount == 1) {
                            Log.e("shangchuantupian", "333临时日志mCurPicCount：" + mCurPicCount);
                            String[] split = ((String) msg.obj).split(",");
                            // 第一个表示上传后得到的图片id，第二个表示的SID
                            if (mCurValue == null) {
                                Log.e("shangchuantupian", "333临时日志mCurPicCount：" + mCurPicCount);
                                updatePicIdByTFID(split[1], split[0]);
                            } else {
                                Log.e("shangchuantupian", "444临时日志mCurPicCount：" + mCurPicCount);
                                mCurValue[mIndex] = split[0];
                                String tempValue = Arrays.toString(mCurValue).replace("[", "").replace("]", "");
                                updatePicIdByTFID(split[1], tempValue);
                            }
                        } else {
                            Log.e("shangchuantupian", "555临时日志mCurPicCount：" + mCurPicCount);
                            String[] split = ((String) msg.obj).split(",");
                            // 第一个表示上传后得到的图片id，第二个表示的SID
                            Log.e("shangchuantupian", "数组赋值前mCurValue==" + Arrays.toString(mCurValue));
                            // The path is swapped for its id in place, so the saved ImgTxt mixes
                            // ids and remaining paths and a later retry skips finished entries.
                            mCurValue[mIndex] = split[0];
                            Log.e("shangchuantupian", "数组赋值后mCurValue==" + Arrays.toString(mCurValue));
                            String tempValue = Arrays.toString(mCurValue).replace("[", "").replace("]", "");
                            Log.e("shangchuantupian", "更新的数据tempValue==" + tempValue);
                            updatePicIdByTFID(split[1], tempValue);
                        }
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // A failure ends the chain; ids saved so far stay in the database, so retrying
                    // the task resumes at the first remaining path.
                    closeLoading();
                    showTip("图片上传失败，请重新上传。");
                    break;
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Handles exception-picture uploads; unlike HandlerUploadPic it keeps ids only in mErrorPicArr
     * until the last picture, then writes RemarkErrorImg once through updateExceptionPic.
     */
    Handler HandlerUploadPic2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Log.e("shangchuantupian", "服务器返回的异常图片Result==" + msg.obj);

                        String[] split = ((String) msg.obj).split(",");
                        String SID = split[0]; // 第一个 表示上传后得到的图片id,第二个
                        // 表示的SID

                        // 更新并获取下一个可上传的图片
                        if (mExcepPicCount == 1) {
                            if (mErrorPicArr == null) {
                                Log.e("shangchuantupian", "111");
                                updateExceptionPic(curNdid, SID);
                            } else {
                                Log.e("shangchuantupian", "222");
                                mErrorPicArr[mExcepPicIndex] = SID;
                                String tempValue = Arrays.toString(mErrorPicArr).replace("[", "").replace("]", "");
                                updateExceptionPic(curNdid, tempValue);
                            }
                        } else {
                            Log.e("shangchuantupian", "数组更新前mErrorPicArr==" + Arrays.toString(mErrorPicArr));
                            // For 55,/x.jpg,/y.jpg, when /x.jpg returns 66 the array becomes
                            // 55,66,/y.jpg, the count drops from 2 to 1 and the index moves to 2,
                            // so /y.jpg is sent next.
                            mErrorPicArr[mExcepPicIndex] = SID;
                            mExcepPicCount--;
                            mExcepPicIndex++;
                            Log.e("shangchuantupian", "333");
                            Log.e("shangchuantupian", "mExcepPicCount==" + mExcepPicCount);
                            Log.e("shangchuantupian", "mExcepPicIndex==" + mExcepPicIndex);
                            Log.e("shangchuantupian", "数组更新后mErrorPicArr==" + Arrays.toString(mErrorPicArr));
                            mServices.UploadFile(mTel, mToken, mErrorPicArr[mExcepPicIndex], curNdid, HandlerUploadPic2, 0);
                        }
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("图片上传失败，请重新上传");
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 更新ImgTxt
     */
    private void updatePicIdByTFID(String TFID, String ImgTxt) {
        // 更新上传完成后的SID
        ContentValues contentValues = new ContentValues();
        Log.e("shangchuantupian", "111==ImgTxt==ImgTxt==" + ImgTxt);

        // Stripping spaces keeps stored lists as plain comma-separated ids and paths.
        if (!TextUtils.isEmpty(ImgTxt)) {
            ImgTxt = ImgTxt.replace(" ", "");
        }

        Log.e("shangchuantupian", "222==ImgTxt==ImgTxt==" + ImgTxt);
        contentValues.put("ImgTxt", ImgTxt);
        // Each id is written at once so it outlasts a later failed upload.
        mDatabase.update("NewPollingUploadTaskDetails", contentValues, "Tel=? and TFID=? and NDID=?", new String[]{mTel,
                TFID, curNdid});

        // A count of 1 means the saved picture was the item's last: the item leaves the queue and
        // either the next item starts or, once the queue is empty, checkContainerPicInfo gathers
        // Type 4 rows for submit.
        if (mCurPicCount == 1) {
            mIndex = -1;
            mKeyIDs.remove(TFID);
            mHashMap.remove(TFID);

            if (mKeyIDs.isEmpty()) {
                Log.e("shangchuantupian", "所有图片都已上传完毕==" + Arrays.toString(mCurValue));
                mCurValue = null;
                checkContainerPicInfo(curNdid);
            } else {
                Log.e("shangchuantupian", "===============模板中下一个图片项===============");
                String SID = mKeyIDs.get(0);
                String imgPath = mHashMap.get(SID);

                // A comma list for the next item starts uploading at its first entry still holding
                // a path. mIndex moves from -1 to that entry, and mCurPicCount counts from there.
                if (imgPath.contains(",")) {
                    mCurValue = imgPath.split(",");
                    for (String s : mCurValue) {
                        mIndex++;
                        if (s.contains(".")) {
                            break;
                        }
                    }
                    mCurPicCount = mCurValue.length - mIndex;
                } else {
                    mCurValue = null;
                    mCurPicCount = 1;
                }

                mServices.UploadFile(mTel, mToken, mCurValue == null ? imgPath : mCurValue[mIndex].trim(), SID,
                        HandlerUploadPic, 0);
            }
        } else {
            // Otherwise the next entry of the same list is sent, taken to be a path; for
            // 12,/a.jpg,/b.jpg the index goes 1 then 2 while the count goes 2 then 1.
            mCurPicCount--;
            mIndex++;
            Log.e("shangchuantupian", "-------------当前任务即将上传图片的索引：" + mIndex + "-------------");
            Log.e("shangchuantupian", "-------------当前仍需上传的图片数：" + mCurPicCount + "-------------");
            Log.e("shangchuantupian", "即将要上传的图片路径path==" + mCurValue[mIndex]);
            mServices.UploadFile(mTel, mToken, mCurValue[mIndex].trim(), TFID, HandlerUploadPic, 0);
        }
    }

    /**
     * 更新异常图片
     */
    private void updateExceptionPic(String TFID, String SelID) {
        // TFID here receives curNdid and matches the NDID column; the joined id list is stored
        // without spaces and kept for submit.
        mCurExceptionPicIds = "";
        mCurExceptionPicIds = SelID;
        Log.e("shangchuantupian", "111将要上传的图片IDmCurExceptionPicIds==" + mCurExceptionPicIds);
        mCurExceptionPicIds = mCurExceptionPicIds.replaceAll(" ", "");
        Log.e("shangchuantupian", "222将要上传的图片IDmCurExceptionPicIds==" + mCurExceptionPicIds);

        // 更新异常图片成功的SelID
        ContentValues contentValues = new ContentValues();
        contentValues.put("RemarkErrorImg", mCurExceptionPicIds);
        mDatabase.update("NewPollingUploadTask", contentValues, "NDID=? and Tel=?", new String[]{TFID,
                mTel});

        // Exception pictures are finished, so item pictures follow.
        uploadWithoutExceptionPic();
    }

    // 查询异常图片ID
    private String queryExceptionPicId() {
        // Returns the RemarkErrorImg of the last matching row, or an empty string when no row
        // matches.
        Cursor cursor = mDatabase.query("NewPollingUploadTask", new String[]{"RemarkErrorImg"},
                "NDID=? and Tel=?", new String[]{curNdid, mTel}, null, null, null);
        String exceptionPicId = "";
        while (cursor.moveToNext()) {
            exceptionPicId = cursor.getString(0);

            Log.e("shangchuantupian", "检测最后的图片ID==" + exceptionPicId);
        }
        cursor.close();
        return exceptionPicId;
    }

    /**
     * 判断所有的图片是否都已经上传成功
     *
     * @param NDID
     */
    private void checkContainerPicInfo(String NDID) {

        // Adds every Type 4 detail row with its current ImgTxt to taskDetailerInfos, which already
        // holds the rows that had no ImgTxt, then submits only if the total equals count. With 5
        // rows, 3 without ImgTxt and 2 of Type 4, 3 + 2 = 5 and submit runs; a row of another Type
        // with ImgTxt set is never added, so nothing is submitted.
        Cursor cursor = mDatabase.query("NewPollingUploadTaskDetails",
                new String[]{"TID", "TFID", "SelID", "Txt", "ImgTxt", "Type"}, "NDID=? and Tel=?",
                new String[]{NDID, mTel}, null, null, null);
        while (cursor.moveToNext()) {
            int Type = cursor.getInt(5);
            // 通过Type = 4来判断当前项是一个图片项
            if (Type == 4) {
                String TID = cursor.getString(0);
                String TFID = cursor.getString(1);
                String SelID = cursor.getString(2);
                String Txt = cursor.getString(3);
                String ImgTxt = cursor.getString(4);

                TaskDetailerInfo uploadTaskTemplate = new TaskDetailerInfo(TID, TFID, SelID, Txt, ImgTxt);

                taskDetailerInfos.add(uploadTaskTemplate);

            }
        }
        cursor.close();

        Log.e("shangchuantupian", "222临时判断taskDetailerInfos==" + taskDetailerInfos.size());

        // 条目数量全部相等，说明所有的图片已经提交成功
        if (taskDetailerInfos.size() == count) {
            mServices.submit(mTel, mToken, cid, curTmid, curNdid, mSid, isError, remark,
                    isHavingExceptionPic ? mCurExceptionPicIds : "", longitude, latitude, completeDay, mTel, mSname,
                    facilitierName, taskDetailerInfos, HandlerUploadTask);
        }

    }
}
