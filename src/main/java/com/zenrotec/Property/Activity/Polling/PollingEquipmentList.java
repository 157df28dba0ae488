/*
 * Shows the devices of one inspection task and sends inspections that were saved offline. The task
 * id from the intent keys the cache: mId alone holds the device list for offline use, and mId plus
 * a device FID holds one saved submission. The list comes from Polling_Services when online or
 * from that cache when not. Tapping a pending row with a saved submission replays it. Local photos
 * in type "4" fields go through handler_UploadFile, exception images through handler_UploadFile2
 * or handler_UploadFile3, and subInspectionInfo ends the chain. Any other pending row, or the
 * header button, starts a QR scan whose result opens PollingSubmit.
 */
package com.zenrotec.Property.Activity.Polling;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Entities.NotNetSubPollingInfo;
import com.zenrotec.business.Entities.PollingCacheTemplate;
import com.zenrotec.business.Entities.PollingDetailList;
import com.zenrotec.business.Entities.SubPollingObj;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Both item clicks and header clicks go through this activity, and replay state is kept in fields
 * that the upload handlers read later.
 */
public class PollingEquipmentList extends DefaultBaseActivity {

    private ListView lv_polling_detail;
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ImageButton mIBtnScan;

    /**
     * Bound to mDatas; refreshes clear and refill that same list so the adapter keeps its
     * reference.
     */
    private BaseListViewAdapter<PollingDetailList> mAdapter;
    private List<PollingDetailList> mDatas;

    /**
     * Comma-joined server ids of exception images returned so far in the current replay; nulled
     * before each replay so counts start from zero.
     */
    private String mImageIds;
    /**
     * Task id from the "ID" extra, used as the cache key for the device list and as the prefix of
     * every saved submission key.
     */
    private String mId;
    private Polling_Services mServices;

    /**
     * TEID, TEdition and FID describe the chosen device, set by a row tap or a scan, and are read
     * by toTarget and by every subInspectionInfo call.
     */
    private String TEID;
    private String TEdition;
    private String FID;

    /**
     * Second element of the scanned text, as split by getImage.
     */
    private String mScanResultId;
    private String mWFName;
    //缓存数据
    private ACache aCache;
    /**
     * The saved submission being replayed; the upload handlers read its DateTime, ImageIds, Remark
     * and location when they submit.
     */
    private NotNetSubPollingInfo notNetSubPollingInfo;
    private List<SubPollingObj> subPollingObjs;
    private String mUploadImageId;
    private String mUploadImageId2;
    /**
     * Exception image paths whose returned ids handler_UploadFile2 counts against.
     */
    private String[] imageIds;
    /**
     * Exception image paths whose returned ids handler_UploadFile3 counts against, used when no
     * field photo needs uploading.
     */
    private String[] imageIDs;
    /**
     * True while type "4" fields hold local photos still to be uploaded; while set, the item click
     * leaves submission to handler_UploadFile.
     */
    boolean flag = false;
    private List<String> imgIds;
    /**
     * Number of local photo paths queued in one replay; handler_UploadFile waits until it holds
     * this many distinct ids.
     */
    private int allImageCount;
    private String allImageIds;
    /**
     * Maps each field TFTID to the comma-joined server image ids that will become that field's
     * Values.
     */
    private HashMap<String, String> imgId = new HashMap<>();
    /**
     * Set by the header scan button and cleared by a row tap, so onActivityResult knows whether
     * the scan must match a chosen row.
     */
    private boolean mScanStatus = false;
    @Override
    public void initView() {
        // mDatas, mServices and aCache are created before initAdapter, because convert reads
        // aCache and the click listener reads mDatas; initData runs last so the adapter exists
        // when results arrive.
        setContentView(R.layout.module_activity_polling_equipmentlist);
        mDatas = new ArrayList<>();
        mServices = new Polling_Services(this);
        aCache = ACache.get(this);

        mId = getIntent().getStringExtra("ID");
        mWFName = getIntent().getStringExtra("WFName");

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        // An empty or missing "WFName" extra falls back to the generic inspection title string.
        if (!TextUtils.isEmpty(mWFName)) {
            mTvTitle.setText(mWFName);
        } else {
            mTvTitle.setText(R.string.home_item_Polling);
        }
        mIBtnScan = (ImageButton) findViewById(R.id.header_edit);
        mIBtnScan.setVisibility(View.VISIBLE);
        mIBtnScan.setImageResource(R.mipmap.cleaning_scan);
        lv_polling_detail = (ListView) findViewById(R.id.lv_polling_detail);
        initAdapter();
        initData();
    }

    private void initAdapter() {
        // Each row's status comes from item.Status and from whether a saved submission exists
        // under mId plus the item's FID.
        mAdapter = new BaseListViewAdapter<PollingDetailList>(this, R.layout.list_item_pollingdetail2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, PollingDetailList item) {
                holder.setText(R.id.tv_polling_Title, item.FName);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_polling_status);
                TextView tvStatus = (TextView) holder.getView(R.id.tv_polling_status);
                String oldPolling = aCache.getAsString(mId + item.FID);
                if (item.Status == true) {
                    imageView.setImageResource(R.mipmap.complete_task);
                    tvStatus.setText("完成");
                } else {
                    imageView.setImageResource(R.mipmap.scan_green);
                    tvStatus.setText("待巡检");
                }
                // A saved submission overrides either status, so a device inspected offline shows
                // as waiting to upload until handlerSubPolling removes its cache entry.
                if (oldPolling != null) {
                    tvStatus.setText("待上传");
                    imageView.setImageResource(R.mipmap.upload);
                }
            }

        };
        lv_polling_detail.setAdapter(mAdapter);

        lv_polling_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A completed row only shows a tip; a pending row either replays its saved
                // submission or starts a scan.
                final boolean status = mDatas.get(position).Status;
                // Clearing this makes a following scan result be checked against the FID set
                // below.
                mScanStatus = false;
                if (status) {
                    showTip("已经巡检此设备");
                } else {
                    FID = mDatas.get(position).FID;
                    TEID = mDatas.get(position).TEID;
                    TEdition = mDatas.get(position).TEdition;
                    // A non-null value here is a submission saved offline for this device, which
                    // is replayed instead of scanning.
                    String oldPolling = aCache.getAsString(mId + FID);
                    if (oldPolling != null) {
                        if (iSInternetState) {
                            try {
                                notNetSubPollingInfo = new JSONDeserialize<NotNetSubPollingInfo>(NotNetSubPollingInfo.class, oldPolling).toObject();
                                Set<String> sets = new HashSet<>();
                                // JsonStr is an array text; its outer brackets are cut off and the
                                // set's toString adds them back, e.g. "[{a},{b}]" becomes
                                // "{a},{b}" and then "[{a},{b}]" for toObjects.
                                sets.add(notNetSubPollingInfo.JsonStr.substring(1, notNetSubPollingInfo.JsonStr.length() - 1));
                                subPollingObjs = new JSONDeserialize<SubPollingObj>(SubPollingObj.class, sets.toString()).toObjects();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //缓存当前上传数据的 所有图片数量
                            allImageCount = 0;
                            //缓存当前上传数据的 所有图片ID
                            allImageIds = "";
                            // Each upload starts without the photo ids of an earlier one.
                            imgId.clear();
                            mImageIds = null;
                            flag = false;
                            // Local photos are counted and uploaded here; entries that are already
                            // server ids go straight into imgId under their field.
                            for (final SubPollingObj subPollingObj : subPollingObjs) {
                                if (subPollingObj.TFTTYPE.equals("4")) {
                                    flag = true;
                                    imgIds = getJsonStr(subPollingObj.Values);
                                    for (int j = 0; j < imgIds.size(); j++) {
                                        final String path = imgIds.get(j);
                                        // An entry holding "." is taken as a local file path and
                                        // uploaded; any other entry is kept as an existing server
                                        // id. E.g. Values "[a.jpg,88]" uploads a.jpg and keeps 88.
                                        if (path.contains(".")) {
                                            allImageCount++;
                                            // While BaseServices.isStop is set, the dialog is
                                            // cancelled and the path is counted but not uploaded.
                                            if (BaseServices.isStop) {
                                                dialog.cancel();
                                            } else {
                                                Log.e("rprprp", "~~~模板内容中的图片path==" + path);
                                                // TFTID is passed so the success message comes back
                                                // as "imageId,tftId", which handler_UploadFile
                                                // splits to file the id under its field.
                                                mServices.UploadFile(mTel, mToken, imgIds.get(j), subPollingObj.TFTID, handler_UploadFile, 0);
                                            }
                                        } else {
                                            Log.e("rprprp", "???");
                                            // The first id for a field is stored alone; later ones
                                            // are appended with a comma, the same format
                                            // handler_UploadFile writes.
                                            if (TextUtils.isEmpty(imgId.get(subPollingObj.TFTID))) {
                                                imgId.put(subPollingObj.TFTID, path);
                                            } else {
                                                imgId.put(subPollingObj.TFTID, imgId.get(subPollingObj.TFTID) + "," + path);
                                            }
                                        }
                                    }
                                }
                            }
                            // Type-4 fields without a new local photo take their kept server IDs
                            // here, as no upload callback will set them.
                            if (flag && allImageCount == 0) {
                                for (SubPollingObj item : subPollingObjs) {
                                    if (item.TFTTYPE.equals("4")) {
                                        item.Values = imgId.get(item.TFTID);
                                    }
                                }
                                flag = false;
                            }
                            // With no type-4 field, or none holding a new local photo, the
                            // submission is sent directly if there are no exception images.
                            // Otherwise those images are uploaded first through
                            // handler_UploadFile3.
                            if (!flag) {
                                //没有图片类型
                                if (TextUtils.isEmpty(notNetSubPollingInfo.ImageIds)) {
                                    // The cached ImageIds is empty here, so the submission is
                                    // posted after one second with the saved values unchanged.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("xpxpxp", "111===" + notNetSubPollingInfo.DateTime);
                                            mServices.subInspectionInfo(mTel, mToken, mSid, TEdition, FID, notNetSubPollingInfo.IsError, notNetSubPollingInfo.Remark, notNetSubPollingInfo.ID, TEID, subPollingObjs, notNetSubPollingInfo.DateTime, notNetSubPollingInfo.ImageIds, notNetSubPollingInfo.Longitude, notNetSubPollingInfo.Latitude, handlerSubPolling);
                                        }
                                    }, 1000);
                                } else {
                                    // Its length is the count handler_UploadFile3 waits for before
                                    // it submits.
                                    imageIDs = notNetSubPollingInfo.ImageIds.split(",");
                                    for (String path : imageIDs) {
                                        Log.e("rprprp", "图片路径==" + path);
                                        mServices.UploadFile(mTel, mToken, path, null, handler_UploadFile3);
                                    }
                                }
                            }
                        } else {
                            // Replaying needs the network; offline, the saved submission stays in
                            // the cache and the row keeps its upload status.
                            showTip(getString(R.string.network_error));
                        }
                    } else {
                        // No saved submission, so the device must be scanned before PollingSubmit
                        // can open.
                        if (isHasPermission(PollingEquipmentList.this, Manifest.permission.CAMERA)) {
                            openScan();
                        } else {
                            // The confirm button asks for the camera permission; the cancel
                            // listener does nothing.
                            new AletDialog(PollingEquipmentList.this, "提示", "扫描二维码需要相机权限，请给予相机权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                                @Override
                                public void Confirm() {
                                    requestPermission();
                                }
                            }, new AletDialog.OnAlertDialogListener() {
                                @Override
                                public void Confirm() {

                                }
                            }).show();
                        }
                    }
                }
            }
        });
    }

    private void openScan() {
        // Request code 0; onActivityResult handles any OK result without checking the code.
        startActivityForResult(new Intent(PollingEquipmentList.this, CaptureActivity.class), 0);
    }

    private void requestPermission() {
        // On grant the scan opens at once; on denial, quick chooses between opening the app's
        // permission settings and a failure tip.
        XXPermissions.with(PollingEquipmentList.this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        openScan();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(PollingEquipmentList.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // Reloading on each resume shows status changes made in PollingSubmit or by an upload.
        super.onResume();
        initData();

    }

    public void initData() {
        // Online it asks the service and handlerPollingDetail fills the list; offline it reads the
        // list cached under mId, and a missing entry leaves the list as it was.
        if (iSInternetState) {
            mServices.getDetailList(mTel, mToken, mId, handlerPollingDetail);
        } else {
            String asString = aCache.getAsString(mId);
            if (asString != null) {
                try {
                    List<PollingDetailList> objects = new JSONDeserialize<PollingDetailList>(PollingDetailList.class, asString).toObjects();
                    mDatas.clear();
                    mDatas.addAll(objects);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the list only on success with a non-null result; failures only show a tip and keep
     * the current rows.
     */
    Handler handlerPollingDetail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<PollingDetailList>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取失败，请检查网络");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 扫码结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean flag = false;
        boolean editFlag = false;
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = null;
            if (bundle != null)
                scanResult = bundle.getString("result");
            // E.g. "[x|F01|y]" gives x, F01, y, so F01 becomes mScanResultId; any other part count
            // is rejected.
            if (scanResult != null && getImage(scanResult).size() == 3) {
                mScanResultId = getImage(scanResult).get(1);
                // A scan from the header button accepts any listed device, so the FID left by an
                // earlier row tap is cleared first.
                if (mScanStatus) {
                    FID = "";
                }
                // After a row tap, the scanned device must be the tapped one.
                if (!TextUtils.isEmpty(FID) && !FID.equals(mScanResultId)) {
                    showTip("扫描不正确");
                } else {
                    // The loop does not stop at a match, so if two rows share the FID the last one
                    // sets TEID and TEdition.
                    for (PollingDetailList item : mDatas) {
                        if (mScanResultId.equals(item.FID)) {
                            editFlag = item.Status;
                            flag = true;
                            TEID = item.TEID;
                            TEdition = item.TEdition;
                            FID = mScanResultId;
                        }
                    }
                    if (flag) {
                        if (editFlag) {
                            showTip("已经巡检此设备");
                        } else {
                            // Templates are read from the cache under "PollingCache"; toTarget
                            // shows a tip when that entry is absent.
                            String asString = aCache.getAsString("PollingCache");
                            toTarget(asString);
                        }
                    } else {
                        showTip("扫描不正确");
                    }
                }
            } else {
                showTip("扫描不正确");
            }
        }
    }

    /**
     * Looks for a cached template whose EditionID equals TEID and whose Edition equals TEdition
     * and that has a non-empty ITFT field list. On a match it opens PollingSubmit with that list
     * and the ids and finishes this activity; with no match nothing is shown.
     */
    private void toTarget(String asString) {
        if (asString != null) {
            try {
                List<PollingCacheTemplate> objects = new JSONDeserialize<PollingCacheTemplate>(PollingCacheTemplate.class, asString).toObjects();
                for (int i = 0; i < objects.size(); i++) {
                    if (objects.get(i).EditionID.equals(TEID) && objects.get(i).Edition.equals(TEdition)) {
                        if (objects.get(i).ITFT != null && objects.get(i).ITFT.size() != 0) {
                            Intent intent = new Intent(this, PollingSubmit.class);
                            intent.putExtra("FID", FID);
                            intent.putExtra("TEID", TEID);
                            intent.putExtra("TEdition", TEdition);
                            intent.putExtra("ID", objects.get(i).ID);
                            // The ITFT list is sent as a Serializable extra, so PollingSubmit
                            // receives it without fetching it again.
                            intent.putExtra("subList", (Serializable) objects.get(i).ITFT);
                            intent.putExtra("detailID", mId);
                            intent.putExtra("WFName", mWFName);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTip("模板没有缓存成功，请重新缓存");
        }
    }

    /**
     * 处理扫描结果
     */
    public List<String> getImage(String result) {
        // Square brackets are dropped and "|" becomes a comma before splitting, e.g. "[a|b|c]"
        // gives a, b, c; an empty remainder gives an empty list, which the size check then
        // rejects.
        String[] split;
        String substring = result.replace("[", "").replace("]", "").replace("|", ",");
        if (!TextUtils.isEmpty(substring)) {
            split = substring.split(",");
            // Arrays.asList returns a fixed-size view of the split array, so callers only read it.
            return Arrays.asList(split);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Drops square brackets and splits on commas with no empty check, so "[]" or "" gives a single
     * empty entry; the replay treats such an entry as a kept id because it has no ".".
     */
    public List<String> getJsonStr(String result) {
        String[] split;
        String s = result.replace("[", "").replace("]", "");
        split = s.split(",");
        return Arrays.asList(split);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                // Back returns to PollingTaskList and closes this screen.
                gotoActivityAndFinish(PollingTaskList.class.getName(), null);
                break;
            case R.id.header_edit:
                // Marks the scan as started from the header so onActivityResult clears any FID
                // left by a row tap.
                mScanStatus = true;
                if (isHasPermission(this, Manifest.permission.CAMERA)) {
                    openScan();
                } else {
                    new AletDialog(this, "提示", "扫描二维码需要相机权限，请给予相机权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission();
                        }
                    }, new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {

                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * Final step of every replay path.
     */
    Handler handlerSubPolling = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    //清除缓存数据
                    aCache.remove(mId);
                    aCache.remove(mId + FID);
                    showTip(getString(R.string.succeed));
                    initData();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.un_succeed));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Each success carries "imageId,tftId". Once the distinct ids collected reach allImageCount,
     * the field Values are filled from imgId and the chain moves on to the exception images.
     */
    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mUploadImageId = msg.obj.toString().split(",")[0];
                        String tftId = msg.obj.toString().split(",")[1];
                        if (TextUtils.isEmpty(imgId.get(tftId))) {
                            imgId.put(tftId, mUploadImageId);
                        } else {
                            imgId.put(tftId, imgId.get(tftId) + "," + mUploadImageId);
                        }
                        if (TextUtils.isEmpty(allImageIds)) {
                            allImageIds = mUploadImageId;
                        } else if (!allImageIds.contains(mUploadImageId)) {
                            allImageIds += "," + mUploadImageId;
                        }
                    }
                    // E.g. two local photos: the first reply gives "11", length 1 of 2, and the
                    // handler waits; the second gives "11,12", length 2, so the fields are filled
                    // and the chain goes on.
                    if (allImageIds.split(",").length == allImageCount) {
                        for (SubPollingObj item : subPollingObjs) {
                            if (item.TFTTYPE.equals("4")) {
                                item.Values = imgId.get(item.TFTID);
                            }
                        }
                        Log.e("rprprp", "~~~异常是否有图片" + notNetSubPollingInfo.ImageIds);
                        // With exception images they are uploaded next through
                        // handler_UploadFile2; without them the inspection is submitted now with
                        // an empty image id string.
                        if (!TextUtils.isEmpty(notNetSubPollingInfo.ImageIds)) {
                            imageIds = notNetSubPollingInfo.ImageIds.split(",");
                            for (String imagePath : imageIds) {
                                if (!TextUtils.isEmpty(imagePath)) {
                                    Log.i("xpxpxp", "333===" + notNetSubPollingInfo.DateTime);
                                    mServices.UploadFile(mTel, mToken, imagePath, null, handler_UploadFile2);
                                }
                            }
                        } else {
                            Log.i("xpxpxp", "222===" + notNetSubPollingInfo.DateTime);
                            mServices.subInspectionInfo(mTel, mToken, mSid, TEdition, FID, notNetSubPollingInfo.IsError, notNetSubPollingInfo.Remark, notNetSubPollingInfo.ID, TEID, subPollingObjs, notNetSubPollingInfo.DateTime, "", notNetSubPollingInfo.Longitude, notNetSubPollingInfo.Latitude, handlerSubPolling);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // An upload failure clears isStop and cancels the dialog, so the replay stops
                    // here and the saved submission stays cached for another try.
                    BaseServices.isStop = false;
                    dialog.cancel();
                    showTip("图片上传失败，请检查网络");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    BaseServices.isStop = false;
                    dialog.cancel();
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Collects the server ids of the exception images uploaded after the field photos and submits
     * once their count equals imageIds.length.
     */
    Handler handler_UploadFile2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave imgSave = (ImgIDAndPatrolSave) msg.obj;
                        mUploadImageId2 = imgSave.getServiceImageId();
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId2;
                        } else {
                            mImageIds += "," + mUploadImageId2;
                        }
                        // E.g. ImageIds "p1,p2" sends two uploads; after the second reply
                        // mImageIds is "s1,s2", length 2, and the inspection is submitted.
                        if (mImageIds.split(",").length == imageIds.length) {
                            Log.e("rprprp", "~~异常图片ID===" + mImageIds);
                            mServices.subInspectionInfo(mTel, mToken, mSid, TEdition, FID, notNetSubPollingInfo.IsError, notNetSubPollingInfo.Remark, notNetSubPollingInfo.ID, TEID, subPollingObjs, notNetSubPollingInfo.DateTime, mImageIds, notNetSubPollingInfo.Longitude, notNetSubPollingInfo.Latitude, handlerSubPolling);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Same as handler_UploadFile2, but for replays with no field photo to upload, so it counts
     * against imageIDs, which the item click split from ImageIds.
     */
    Handler handler_UploadFile3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave imgSave = (ImgIDAndPatrolSave) msg.obj;
                        mUploadImageId2 = imgSave.getServiceImageId();
                        if (TextUtils.isEmpty(mImageIds)) {
                            mImageIds = mUploadImageId2;
                        } else {
                            mImageIds += "," + mUploadImageId2;
                        }
                        int imageIdsLength = mImageIds.split(",").length;
                        Log.e("ipipip", "返回图片ID==" + mImageIds);
                        // Only when every exception image has returned an id is the inspection
                        // sent, with those ids in place of the local paths.
                        if (imageIdsLength == imageIDs.length) {
                            mServices.subInspectionInfo(mTel, mToken, mSid, TEdition, FID, notNetSubPollingInfo.IsError, notNetSubPollingInfo.Remark, notNetSubPollingInfo.ID, TEID, subPollingObjs, notNetSubPollingInfo.DateTime, mImageIds, notNetSubPollingInfo.Longitude, notNetSubPollingInfo.Latitude, handlerSubPolling);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
