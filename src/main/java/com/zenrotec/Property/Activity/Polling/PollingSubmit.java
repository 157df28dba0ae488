/*
 * Collects one inspection form for one piece of equipment and either sends it to the server or
 * stores it for later. The form rows come in as a serializable ITFT list in the intent, and
 * ListviewAdapter shows and edits them. Picture rows get photos through a context menu and
 * GalleryFinal; each photo is recompressed in place and its path is appended to the row's Values.
 * On submit, the rows become SubPollingObj entries, every row must be filled in, and a dialog asks
 * whether anything is abnormal. An abnormal form goes to PollingAddException. A normal form is
 * uploaded (local images first, then the form with the resulting image IDs and the one-shot map
 * location) or, offline, cached in ACache.
 */
package com.zenrotec.Property.Activity.Polling;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.ListviewAdapter;
import com.zenrotec.business.Entities.ITF;
import com.zenrotec.business.Entities.ITFT;
import com.zenrotec.business.Entities.SubPollingObj;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location results arrive through onLocationChanged. initView hands this activity to
 * setOnClickListener, so the base class must supply the View.OnClickListener that onClick
 * overrides.
 */
public class PollingSubmit extends DefaultBaseActivity implements AMapLocationListener {

    private ImageButton header_back, subpolling, pictureAdd, mIbtnCamera;
    private TextView header_title;

    /**
     * Set by the radio group in the dialog from crenteEditDialog. false leads to upload or
     * caching, true to the exception screen, and it is sent as the error flag in both the online
     * and cached forms.
     */
    private Boolean mAbnormalStatus = false;//默认无异常
    /**
     * Formats the submission time to the second, for both the online request and the cached
     * record.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Reassigned for each type-4 row in submitDataOnLine to that row's Values split on commas.
     * Arrays.asList gives a fixed-size view, which is only read here.
     */
    private List<String> enableSubmitImageList = new ArrayList<String>();// 保存所有可用的待提交的图片
    private String enableSubmitImagePath;
    /**
     * Maps a row TFTID to a comma-joined list of server image IDs. Example: a row "T1" with Values
     * "a.jpg,9f2" starts as "9f2", and an upload reply "55,T1" turns it into "9f2,55".
     */
    private HashMap<String, String> imgId = new HashMap<String, String>();
    /**
     * Gets one entry per successful upload reply. When its size reaches allEnableSubmitImageCount,
     * the last image is done and the form is sent.
     */
    private List<String> allImageIdList = new ArrayList<String>();
    /**
     * Number of Values entries containing a dot, each of which was handed to UploadFile in the
     * current submission.
     */
    private int allEnableSubmitImageCount;
    /**
     * Holds the same list that submitDataOnLine received, so that handler_UploadFile can overwrite
     * the type-4 Values with image IDs before the final send.
     */
    private List<SubPollingObj> submitDataList = new ArrayList<SubPollingObj>();
    /**
     * Becomes true once submitDataOnLine meets a type-4 row; together with the image count it
     * decides whether the form goes out straight away.
     */
    boolean flag = false;

    RadioGroup radioGroup;    //单选按钮组
    RadioButton rb_is_abnormal, rb_is_not_abnormal;        //Radio按钮
    /**
     * Read from the same "detailID" extra as mPdetailID; used here only as the prefix of the
     * offline cache key.
     */
    private String pollingPlanID;

    private Polling_Services services;

    /**
     * Receives the paths of photos taken through the header camera button, after showImage2 has
     * recompressed them; these do not touch any form row.
     */
    private List<String> imagePathList = new ArrayList<>();

    /**
     * Set by the header camera button and cleared by the gallery callback, so that callback can
     * send the photo to showImage2 instead of to a form row.
     */
    private boolean FLAG = false;


    @Override
    public void initView() {
        setContentView(R.layout.module_activity_polling_submit_info);
        aCache = ACache.get(this);
        services = new Polling_Services(this);
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("巡检表单");
        subpolling = (ImageButton) findViewById(R.id.header_edit);
        subpolling.setVisibility(View.VISIBLE);
        subpolling.setImageResource(R.mipmap.order_complete);
        mIbtnCamera = (ImageButton) findViewById(R.id.header_edit1);
        mIbtnCamera.setVisibility(View.VISIBLE);
        mIbtnCamera.setImageResource(R.mipmap.camera);
        lv_polling_detail = (ListView) findViewById(R.id.lv_polling_sub);
        // pollingPlanID and mPdetailID both come from "detailID"; the first keys the cache, the
        // second is passed back when navigating.
        pollingPlanID = getIntent().getStringExtra("detailID");
        mId = getIntent().getStringExtra("ID");
        mFID = getIntent().getStringExtra("FID");
        mTEID = getIntent().getStringExtra("TEID");
        mTEdition = getIntent().getStringExtra("TEdition");
        // Unchecked cast; the caller must put a serializable List<ITFT> under "subList", since
        // every later step reads rows from it.
        subList = (List<ITFT>) getIntent().getSerializableExtra("subList");

        mPdetailID = getIntent().getStringExtra("detailID");
        mWFName = getIntent().getStringExtra("WFName");

        // The adapter calls OnClickImg when a row's add-picture button is tapped; checkbokData
        // does nothing here.
        ListviewAdapter.SubPollingInfo subPollingInfo = new ListviewAdapter.SubPollingInfo() {
            @Override
            public void checkbokData(int position) {

            }

            public void OnClickImg(int position, LinearLayout linearLayout, ImageButton imageButton,
                                   String OnClickImgitftID) {
                // The button, position and row ID are stored before the menu opens because the
                // photo arrives later in the gallery callback, and showImage finds the target row
                // through imgItftPosition and OnClickImgId. The row ID is taken from subList at
                // that position.
                pictureAdd = imageButton;
                imgItftPosition = position;
                registerForContextMenu(pictureAdd);
                openContextMenu(pictureAdd);
                OnClickImgId = subList.get(position).ID;
            }
        };

        adapter = new ListviewAdapter(PollingSubmit.this, subPollingInfo, subList);
        lv_polling_detail.setAdapter(adapter);
        // Sizes the ListView to the sum of its row heights (see setListViewHeight) so that every
        // row is laid out at once.
        setListViewHeight(lv_polling_detail);
        lv_polling_detail.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {// 滑动列表时及时关闭软键盘
                // A scroll state of 1 is SCROLL_STATE_TOUCH_SCROLL, so the keyboard is hidden as
                // soon as the user drags the list while a field has focus.
                if (scrollState == 1) {
                    View focusView = PollingSubmit.this.getCurrentFocus();
                    if (focusView != null) {
                        ((InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE)))
                                .hideSoftInputFromWindow(focusView.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        //初始化定位
        try {
            // The constructor declares a checked exception; any failure is rethrown unchecked, so
            // initView never continues without a client.
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置为单次定位
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        mlocationClient.startLocation();

        // Runs after startLocation has been called. If location permission is missing, a prompt is
        // shown whose first listener starts the permission request and whose second does nothing.
        boolean ishaslocation = isHasPermission(PollingSubmit.this, Permission.Group.LOCATION);
        if (!ishaslocation) {
            new AletDialog(this, "提示", "获取位置信息需要定位权限，请给予定位权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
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

    private void requestPermission() {
        // With XXPermissions, a "never" denial means the user blocked further prompts, so the
        // app's settings page is opened instead of just showing a tip.
        XXPermissions.with(PollingSubmit.this)
                .permission(Permission.Group.LOCATION).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                showTip("定位权限开启成功");
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    XXPermissions.gotoPermissionSettings(PollingSubmit.this);
                } else {
                    showTip("定位权限开启失败");
                }
            }
        });
    }

    /**
     * Used for images attached to a form row. The picked file is recompressed in place as JPEG at
     * quality 80 and replaces the original. If writing fails after the file was opened, the row
     * is left unchanged.
     */
    private void showImage(String imagePath) {
        File file = new File(imagePath);
        // Decodes the picked file through CompressHelper before the same path is reopened for
        // writing.
        Bitmap bitmap = CompressHelper.getDefault(this).compressToBitmap(file);
        FileOutputStream out = null;
        try {
            // Opening a FileOutputStream truncates the original file, so the compressed JPEG
            // replaces it under the same path.
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) return;
        }
        if (subList.get(imgItftPosition).TypesName.equals(getString(R.string.type_is_image))) {
            subList.get(imgItftPosition).TypesName += ",file://" + file.getAbsolutePath();
        } else {
            if (subList.get(imgItftPosition).TypesName.split(",").length > 1) {
                subList.get(imgItftPosition).TypesName += ",file://" + file.getAbsolutePath();
            }
        }
        for (ITFT tft : subList) {
            if (OnClickImgId.equals(tft.ID)) {
                if (TextUtils.isEmpty(tft.Values)) {
                    tft.Values = file.getAbsolutePath();
                } else {
                    tft.Values += "," + file.getAbsolutePath();
                }
            }
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(this, getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
    }

    private void showImage2(String imagePath) {
        File file = new File(imagePath);
        Bitmap bitmap = CompressHelper.getDefault(this).compressToBitmap(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Same recompression as showImage but at JPEG quality 50; the result only goes into
            // imagePathList.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) return;
        }

        if (imagePathList != null) {
            imagePathList.add(file.getAbsolutePath());
        }
    }


    @Override
    public void initEvent() {
        header_back.setOnClickListener(PollingSubmit.this);
        subpolling.setOnClickListener(PollingSubmit.this);
        mIbtnCamera.setOnClickListener(PollingSubmit.this);
    }

    /**
     * 物理返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the equipment list with the same ID and WFName that came in. The
        // event is still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ID", mPdetailID);
            map.put("WFName", mWFName);
            gotoActivityAndFinish(PollingEquipmentList.class.getName(), map);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                HashMap<String, String> map = new HashMap<>();
                map.put("ID", mPdetailID);
                map.put("WFName", mWFName);
                gotoActivityAndFinish(PollingEquipmentList.class.getName(), map);
                break;
            case R.id.header_edit:
                submitData();
                break;
            case R.id.header_edit1:
                // FLAG must be set before the menu opens so that the photo it produces is treated
                // as a header photo, not a row image.
                FLAG = true;
                imageAdd();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the submission in a fixed order: all type-2 rows first, then types 1, 3 and 4 in list
     * order. Rows of any other type are not sent, but they still take part in the completeness
     * check.
     */
    private void submitData() {
        boolean isIncomplete = false;
        List<SubPollingObj> list = new ArrayList<>();
        for (int i = 0; i < subList.size(); i++) {
            if (subList.get(i).Types.equals("2")) {
                List<String> ss = new ArrayList<>();
                for (ITF itf : subList.get(i).ITF) {
                    // Only checked options count; their IDs are collected in option order.
                    if (itf.IsChecked.equals(true)) {
                        ss.add(itf.ID);
                    }
                }
                SubPollingObj subPollingObj = new SubPollingObj();
                // List.toString joins with ", ", so checked IDs "a" and "b" give "[a, b]" and then
                // "a, b". Writing this back into the row lets the completeness check below see it;
                // no checked option gives "".
                subList.get(i).Values = ss.toString().replace("[", "").replace("]", "");
                subPollingObj.Values = subList.get(i).Values;
                subPollingObj.TFTID = subList.get(i).ID;
                subPollingObj.TFTTYPE = "2";
                list.add(subPollingObj);
            }
        }
        for (ITFT tft : subList) {
            if (tft.Types.equals("1")) {
                SubPollingObj subPollingObj = new SubPollingObj();
                subPollingObj.Values = tft.Values;
                subPollingObj.TFTID = tft.ID;
                subPollingObj.TFTTYPE = "1";
                list.add(subPollingObj);
            }
            if (tft.Types.equals("3")) {
                SubPollingObj subPollingObj = new SubPollingObj();
                subPollingObj.Values = tft.Values;
                subPollingObj.TFTID = tft.ID;
                subPollingObj.TFTTYPE = "3";
                list.add(subPollingObj);
            }
            if (tft.Types.equals("4")) {
                SubPollingObj subPollingObj = new SubPollingObj();
                subPollingObj.Values = tft.Values;
                subPollingObj.TFTID = tft.ID;
                subPollingObj.TFTTYPE = "4";
                list.add(subPollingObj);
            }
        }

        List<String> signNum = new ArrayList<>();
        for (SubPollingObj ss : list) {
            if (ss.Values != null) {
                signNum.add(ss.Values);
            }
        }

        // A single row with empty Values blocks the submission and shows one tip, even if that
        // row's type is not sent.
        for (ITFT tft : subList) {
            if (TextUtils.isEmpty(tft.Values)) {
                showTip(getString(R.string.submit_data_not_complete));
                isIncomplete = true;
                break;
            }
        }
        if (!isIncomplete) {
            crenteEditDialog(list);
        }
    }

    /**
     * Selecting the abnormal radio button already opens PollingAddException and closes this
     * screen, without waiting for the confirm button. The confirm button repeats that path when
     * abnormal is chosen; otherwise it uploads when online and caches when offline.
     */
    private void crenteEditDialog(List<SubPollingObj> list) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(PollingSubmit.this);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(PollingSubmit.this).inflate(R.layout.subpolling_iserror_dialog, null);
        radioGroup = linearLayout.findViewById(R.id.rg_abnormal);
        rb_is_abnormal = linearLayout.findViewById(R.id.rb_is_abnormal);
        rb_is_not_abnormal = linearLayout.findViewById(R.id.rb_is_not_abnormal);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_is_not_abnormal:
                        mAbnormalStatus = false;
                        break;
                    case R.id.rb_is_abnormal:
                        mAbnormalStatus = true;
                        Intent intent = new Intent(PollingSubmit.this, PollingAddException.class);
                        intent.putExtra("mTEdition", mTEdition);
                        intent.putExtra("mFID", mFID);
                        intent.putExtra("mId", mId);
                        intent.putExtra("mTEID", mTEID);
                        // ArrayList implements Serializable; the cast picks the Serializable
                        // overload of putExtra so the whole list travels to the exception screen.
                        intent.putExtra("list", (Serializable) list);
                        intent.putExtra("mPdetailID", mPdetailID);
                        intent.putExtra("mWFName", mWFName);
                        startActivity(intent);
                        PollingSubmit.this.finish();
                        break;
                }
            }
        });

        builder1.setCancelable(false).setMessage("是否有异常").setView(linearLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 is DialogInterface.BUTTON_POSITIVE.
                        if (which == -1) {
                            // iSInternetState is inherited and decides between uploading now and
                            // storing the form with aCacheSubPollingInfo.
                            if (iSInternetState) {
                                if (mAbnormalStatus.equals(false)) {
                                    // The progress dialog is cancelled by whichever of the two
                                    // handlers ends the upload.
                                    mDialog = ProgressDialog.show(PollingSubmit.this, "", "正在上传数据…",
                                            false, false);
                                    submitDataOnLine(list);
                                } else {
                                    Intent in = new Intent(PollingSubmit.this, PollingAddException.class);
                                    in.putExtra("mTEdition", mTEdition);
                                    in.putExtra("mFID", mFID);
                                    in.putExtra("mId", mId);
                                    in.putExtra("mTEID", mTEID);
                                    in.putExtra("list", (Serializable) list);
                                    in.putExtra("mPdetailID", mPdetailID);
                                    in.putExtra("mWFName", mWFName);
                                    startActivity(in);
                                    PollingSubmit.this.finish();
                                }
                            } else {
                                if (mAbnormalStatus.equals(false)) {
                                    aCacheSubPollingInfo(list);
                                } else {
                                    Intent in = new Intent(PollingSubmit.this, PollingAddException.class);
                                    in.putExtra("mTEdition", mTEdition);
                                    in.putExtra("mFID", mFID);
                                    in.putExtra("mId", mId);
                                    in.putExtra("mTEID", mTEID);
                                    in.putExtra("list", (Serializable) list);
                                    in.putExtra("mPdetailID", mPdetailID);
                                    in.putExtra("mWFName", mWFName);
                                    startActivity(in);
                                    PollingSubmit.this.finish();
                                }
                            }
                        }
                    }
                }).setNegativeButton("取消", null);
        builder1.show();

    }

    public void submitDataOnLine(List<SubPollingObj> List) {
        // Counters and maps are reset so that a second submission does not mix in IDs from an
        // earlier one.
        allEnableSubmitImageCount = 0;
        allImageIdList.clear();
        imgId.clear();
        // Aliases the caller's list; the upload handler later edits these same objects.
        submitDataList = List;
        for (SubPollingObj subPollingObj : List) {
            if (subPollingObj.TFTTYPE.equals("4")) {
                flag = true;
                enableSubmitImageList = Arrays.asList(subPollingObj.Values.split(","));
                Log.e("uiouio", "enableSubmitImageList==" + enableSubmitImageList);
                for (int i = 0; i < enableSubmitImageList.size(); i++) {
                    enableSubmitImagePath = enableSubmitImageList.get(i);
                    // An entry with a dot is taken as a local file and uploaded. Its reply arrives
                    // asynchronously in handler_UploadFile with the row ID passed along.
                    if (!TextUtils.isEmpty(enableSubmitImagePath) && enableSubmitImagePath.contains(".")) {
                        allEnableSubmitImageCount += 1;
                        Log.e("uiouio", "enableSubmitImagePath==" + enableSubmitImagePath);
                        Log.e("uiouio", "allEnableSubmitImageCount==" + allEnableSubmitImageCount);
                        // Both handlers are created on the main thread, and this method also runs
                        // there, so no reply is handled before the loop ends and the count is
                        // already final.
                        services.UploadFile(mTel, mToken, enableSubmitImagePath, subPollingObj.TFTID, handler_UploadFile, 0);
                    } else if (!TextUtils.isEmpty(enableSubmitImagePath) && !enableSubmitImagePath.contains(".")) {
                        if (TextUtils.isEmpty(imgId.get(subPollingObj.TFTID))) {
                            imgId.put(subPollingObj.TFTID, enableSubmitImagePath);
                        } else {
                            imgId.put(subPollingObj.TFTID, imgId.get(subPollingObj.TFTID) + "," + enableSubmitImagePath);
                        }
                    }
                }
            }
        }
        // With no local images to upload, the form is sent right away.
        if (!flag || allEnableSubmitImageCount == 0) {
            String format2 = format.format(Calendar.getInstance().getTime());
            // mTel, mToken and mSid are inherited. mLongitude and mLatitude are null until
            // onLocationChanged has run.
            services.subInspectionInfo(mTel, mToken, mSid, mTEdition, mFID, mAbnormalStatus, "", mId, mTEID, List, format2, "", mLongitude, mLatitude, handlerSubPolling);
        }
    }

    public void aCacheSubPollingInfo(List<SubPollingObj> List2) {
        // Stores the form as JSON with the keys IsError, ID, Longitude, Latitude, JsonStr and
        // DateTime. Type-4 Values still hold local paths, because nothing is uploaded on this
        // path.
        JSONObject obj = new JSONObject();
        try {
            obj.put("IsError", mAbnormalStatus);
            obj.put("ID", mId);
            obj.put("Longitude", mLongitude);
            // org.json's put with a null value removes the key, so the coordinates are missing
            // from the record until a location has arrived.
            obj.put("Latitude", mLatitude);
            JSONArray mJsonArray = new JSONArray();
            for (SubPollingObj user : List2) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TFTID", user.TFTID);
                jsonObject.put("TFTTYPE", user.TFTTYPE);
                jsonObject.put("Values", user.Values);
                // A row with a null type, ID or value is left out of JsonStr.
                if (user.TFTTYPE != null && user.TFTID != null && user.Values != null) {
                    mJsonArray.put(jsonObject);
                }
            }
            obj.put("JsonStr", mJsonArray);
            obj.put("DateTime", format.format(Calendar.getInstance().getTime()));
            if (mAbnormalStatus == null || TextUtils.isEmpty(mId) || TextUtils.isEmpty(mFID) || mJsonArray.toString() == null) {
                Toast.makeText(PollingSubmit.this, getString(R.string.data_saved_fial), Toast.LENGTH_SHORT).show();
            } else {
                // The key joins the plan ID and FID, e.g. "P7" and "F3" give "P7F3". Saving the
                // same equipment again under that plan replaces the earlier record.
                aCache.put(pollingPlanID + mFID, obj);
                Toast.makeText(PollingSubmit.this, getString(R.string.data_saved_success), Toast.LENGTH_SHORT).show();
                HashMap<String, String> map = new HashMap<>();
                map.put("ID", mPdetailID);
                map.put("WFName", mWFName);
                gotoActivityAndFinish(PollingEquipmentList.class.getName(), map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The form model shared with the adapter; showImage and submitData change its rows in place.
     */
    private List<ITFT> subList;
    private ACache aCache;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getResources().getString(R.string.action_picture_select));
        menu.setHeaderIcon(R.mipmap.camera1);
        menu.add(0, 101, 1, R.string.action_pick);
        menu.add(0, 102, 2, R.string.action_capture);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();
        // 保存文件的路径
        if (checkSdCard()) {
            switch (item.getItemId()) {
                // 从相册中拿照片
                case 101:
                    GalleryFinal.openGallerySingle(101, functionConfig, mOnHanlderResultCallback);
                    break;
                // 打开相机拍摄
                case 102:
                    GalleryFinal.openCamera(102, functionConfig, mOnHanlderResultCallback);
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    private File mFileCacheDirectory;

    private boolean checkSdCard() {
        // Returns true only when external storage is mounted, creating a folder named after the
        // package at its root if needed; otherwise it shows a long toast and returns false.
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {

            mFileCacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName());
            if (!mFileCacheDirectory.exists()) {
                mFileCacheDirectory.mkdirs();
            }

            return true;
        } else {
            Toast.makeText(getApplicationContext(), R.string.not_find_phone_sd, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * mTEdition, mFID, mId and mTEID come from the intent and go to the exception screen, the
     * server and the cache. OnClickImgId is set by the adapter callback.
     */
    private String OnClickImgId, mTEdition, mFID, mId, mTEID;


    /**
     * Adds up the measured height of every row plus one divider between each pair. Example: three
     * rows of 120 px with 2 px dividers give 360 + 2 × 2 = 364.
     */
    public void setListViewHeight(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Log.i("sss", String.valueOf(count));
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private ListviewAdapter adapter;
    private int imgItftPosition;

    private void imageAdd() {
        // Opens the same context menu as the row picture buttons, anchored to the header camera
        // button.
        registerForContextMenu(mIbtnCamera);
        openContextMenu(mIbtnCamera);
    }

    private ListView lv_polling_detail;

    /**
     * 巡检数据提交Handler
     */
    Handler handlerSubPolling = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 网络错误
                 */
                case AsyncHttpClient.REQUEST_FAILURE:
                    mDialog.cancel();
                    showTip(getString(R.string.network_error), 0);
                    break;
                /**
                 * 成功
                 */
                case BaseServices.DATA_SUCCESS:
                    mDialog.cancel();
                    showTip(getString(R.string.succeed), 0);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ID", mPdetailID);
                    map.put("WFName", mWFName);
                    gotoActivityAndFinish(PollingEquipmentList.class.getName(), map);
                    break;
                /**
                 * 失败
                 */
                case BaseServices.DATA_FAILURE:
                    mDialog.cancel();
                    if (TextUtils.isEmpty(msg.obj.toString())) {
                        showTip(getString(R.string.un_succeed), 0);
                    } else {
                        showTip(msg.obj.toString(), 0);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 图片上传Handler
     */
    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                /**
                 * 网络错误
                 */
                case AsyncHttpClient.REQUEST_FAILURE:
                    mDialog.cancel();
                    showTip(getString(R.string.network_error), 0);
                    Intent intent = new Intent(PollingSubmit.this, PollingTaskList.class);
                    startActivity(intent);
                    break;
                /**
                 * 请求服务器成功
                 */
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mUploadImageId = msg.obj.toString().split(",")[0];
                        String tftId = msg.obj.toString().split(",")[1];
                        Log.e("uiouio", "服务器返回tfid==" + tftId);
                        Log.e("uiouio", "服务器返回mUploadImageId==" + mUploadImageId);

                        if (TextUtils.isEmpty(imgId.get(tftId))) {
                            imgId.put(tftId, mUploadImageId);
                        } else {
                            imgId.put(tftId, imgId.get(tftId) + "," + mUploadImageId);
                        }

                        allImageIdList.add(mUploadImageId);
                        Log.e("uiouio", "准备提交的图片ID-allImageIdList==" + allImageIdList);
                        Log.e("uiouio", "准备提交的图片ID-allImageIdList.size()==" + allImageIdList.size());
                        try {
                            // Pauses the main thread for 100 ms on each reply before the
                            // completion check.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e("uiouio", "allEnableSubmitImageCount==" + allEnableSubmitImageCount);
                        // Example: with three local images, only the third successful reply makes
                        // the sizes equal and triggers the submit.
                        if (allEnableSubmitImageCount == allImageIdList.size()) {
                            for (SubPollingObj s : submitDataList) {
                                if (s.TFTTYPE.equals("4")) {
                                    // Replaces each type-4 row's Values with the comma-joined
                                    // server IDs, which include both the existing IDs and the new
                                    // ones.
                                    s.Values = imgId.get(s.TFTID);
                                    Log.e("uiouio", "Values==" + s.Values);
                                }
                            }
                            //设置提交的时间
                            String format2 = format.format(Calendar.getInstance().getTime());
                            Log.e("uiouio", "=================开始===============");
                            for (SubPollingObj s : submitDataList) {
                                Log.e("uiouio", "Values==" + s.TFTTYPE);
                                Log.e("uiouio", "Values==" + s.Values);
                                Log.e("uiouio", "-----------------------------------");
                            }
                            Log.e("uiouio", "=================结束===============");
                            services.subInspectionInfo(mTel, mToken, mSid, mTEdition, mFID, mAbnormalStatus, "", mId, mTEID, submitDataList, format2, "", mLongitude, mLatitude, handlerSubPolling);
                        }
                    }
                    break;
                /**
                 * 失败
                 */
                case BaseServices.DATA_FAILURE:
                    mDialog.cancel();
                    showTip(getString(R.string.upload_image_fail), 0);
                    Intent intent2 = new Intent(PollingSubmit.this, PollingTaskList.class);
                    startActivity(intent2);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String mPdetailID, mWFName;

    // 定位
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Set as text by onLocationChanged; "0.0" is stored when the location request fails.
     */
    private String mLatitude, mLongitude;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            //解析定位结果
            if (aMapLocation.getErrorCode() == 0) {
                mLatitude = String.valueOf(aMapLocation.getLatitude());
                mLongitude = String.valueOf(aMapLocation.getLongitude());
                Log.i("devuser666", "经度===" + aMapLocation.getLongitude());
                Log.i("devuser666", "纬度===" + aMapLocation.getLatitude());
            } else {
                mLatitude = "0.0";
                mLongitude = "0.0";
                Log.e("devuser666", "错误码===" + aMapLocation.getErrorCode() + "\n" +
                        "错误信息===" + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 图库选择
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                if (FLAG) {
                    FLAG = false;
                    //保存好的图片Url
                    showImage2(resultList.get(0).getPhotoPath());
                } else {
                    if (!TextUtils.isEmpty(resultList.get(0).getPhotoPath())) {
                        showImage(resultList.get(0).getPhotoPath());
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(PollingSubmit.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    private String mUploadImageId;
    private ProgressDialog mDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mlocationClient.onDestroy();
    }
}
