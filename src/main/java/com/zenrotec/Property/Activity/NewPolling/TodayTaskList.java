/*
 * Runs the inspection task screen: a two-page pager (today's tasks and planned tasks) under a
 * header that shows the current community. On start it loads the communities the user may access,
 * from the server when online or from the local SQLite cache otherwise, and makes the first one
 * current. It then reads that community's pending-upload rows from the local database and hands
 * them to the pages through EventBus. A QR scan or an NFC tag yields a "|"-separated string whose
 * middle field is looked up among cached device rows; one open task goes straight to the template
 * form, and several go through a chooser popup. These paths share state: obtainUploadData fills
 * mDetailids, which queryTemplateData uses to skip details already saved, and mMainId, mDetailId
 * and mTname must be set before queryTaskTemplateData builds its intent.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.Activity.eventbus.newpolling.NewPollingHomeEvent;
import com.zenrotec.Property.Activity.eventbus.newpolling.NewPollingPlanEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.NfcUtil;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ITF;
import com.zenrotec.business.Entities.ITFT;
import com.zenrotec.business.Entities.Inspection_NewTask_Detailer_List;
import com.zenrotec.business.Entities.NewPollingUploadTask;
import com.zenrotec.business.Entities.NewPolling_TaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：巡检任务列表(新版)
 */

public class TodayTaskList extends DefaultBaseActivity {

    private TextView mTvTabOne, mTvTabTwo, mTvTitle, mTvRefresh;
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    /**
     * Kept so the upload-count button can ask the today page for its own list of pending rows.
     */
    private FragmentTodayTask fragmentTodayTask;
    private ImageButton mIBtnBack, mIBtnScan, mIBtnUploadCount;
    private LinearLayout mLinearSelect, mLineRefresh;
    private ImageView mIvArrows;
    /**
     * Communities in load order; index 0 becomes current after each load, and the community popup
     * reads this list by row position.
     */
    private List<FeeQuery> mCommunityDatas;
    private Polling_Services mServices;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;
    View mAnchorView;// PopupWindow视图
    /**
     * Writable handle opened in initView before any query; every table read and write in this
     * class goes through it.
     */
    private SQLiteDatabase mDatabase;
    private PopupWindow mPopupWindow;
    /**
     * Device detail rows for the last scanned id whose detail id is not yet in mDetailids; cleared
     * and rebuilt on every scan.
     */
    private List<Inspection_NewTask_Detailer_List> mDetailers;
    /**
     * Parses BeginDate strings in the "yyyy-MM-dd HH:mm" pattern; a row whose date fails to parse
     * is logged and skipped.
     */
    private SimpleDateFormat mFormat;

    private List<NewPolling_TaskList> mDatas; // 工单类表中所有子类的Task
    /**
     * Taken from a non-NFC new intent's "Status" extra. 0 makes onNewIntent return at once, 1
     * marks the next broadcast as following an offline save, and any other value, including the -1
     * default, reloads without that mark.
     */
    int mStatus;
    private String mMainId;// 工单主键
    private String mDetailId;// 二维码指向的id
    private String mTname;  // 设备名称
    private String mCurrentCid;// 当前小区id
    private String mCurrentCname;// 当前小区名称
    /**
     * The three lists here are rebuilt together by obtainUploadData; mTmids and mDetailids hold
     * distinct TMID and NDID values in first-seen order.
     */
    private List<String> mTmids;//主表
    private List<String> mDetailids;//子表
    /**
     * One entry per distinct NDID, paired with the TMID and FacilitierName of the first row that
     * carried it; the upload button replaces it with the today page's list.
     */
    private List<NewPollingUploadTask> mDetailNames;//子表

    /**
     * Lists, services and the database are created before initViewPager and obtainCommunityData,
     * because the load path reads and fills them. NFC is set up only when
     * UserInformation.getPollingNfc() is true; otherwise nfcAdapter stays null, and onResume and
     * onPause skip foreground dispatch.
     */
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newpolling_home);
        mDatas = new ArrayList<>();
        mTmids = new ArrayList<>();
        mDetailids = new ArrayList<>();
        mFragments = new ArrayList<>();
        mDetailers = new ArrayList<>();
        mDetailNames = new ArrayList<>();
        mCommunityDatas = new ArrayList<>();
        mServices = new Polling_Services(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnUploadCount = (ImageButton) findViewById(R.id.ibtn_upload_count);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnScan = (ImageButton) findViewById(R.id.header_scan);
        mIvArrows = (ImageView) findViewById(R.id.iv_arrows);
        mLinearSelect = (LinearLayout) findViewById(R.id.ll_change_community);
        mTvTabOne = (TextView) findViewById(R.id.tv1);
        mTvTabTwo = (TextView) findViewById(R.id.tv2);
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        mLineRefresh = (LinearLayout) findViewById(R.id.ll_refresh);
        mTvRefresh = (TextView) findViewById(R.id.tv_refresh);
        mDatabase = new ZenroTecDBhelp(TodayTaskList.this).getWritableDatabase();
        if (UserInformation.getPollingNfc()) {
            nfcAdapter = NfcUtil.NfcCheck(this);// 开启Nfc
            // The pending intent targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a
            // tag read while it is on top arrives in onNewIntent; the "from" extra is how
            // onNewIntent tells these intents apart from status returns.
            Intent intent = new Intent(this, TodayTaskList.this.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("from", "TodayTaskList");
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            intentFiltersArray = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),};
            techListsArray = new String[][]{new String[]{NfcF.class.getName()}};// 允许扫描的标签类型
        }
        // The pager is built before the community load, since the load result may hide it and show
        // the refresh bar instead.
        initViewPager();
        obtainCommunityData();
    }

    /**
     * Every clickable header and tab view is routed to onClick below.
     */
    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnScan.setOnClickListener(this);
        mTvTabOne.setOnClickListener(this);
        mTvTabTwo.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        mLinearSelect.setOnClickListener(this);
        mIBtnUploadCount.setOnClickListener(this);
    }

    /**
     * Two kinds of new intent arrive here. NFC intents from the pending intent carry "from" =
     * "TodayTaskList", and their payload must split on "|" into exactly three parts, the middle
     * one being the device id; for example, "a|D7|b" queries device D7, while "a|D7" only shows a
     * tip. Any other intent is read as a status return that reloads the pending-upload data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("TodayTaskList".equals(intent.getStringExtra("from"))) {
            String mResult = NfcUtil.parse(intent);
            if (!TextUtils.isEmpty(mResult)) {
                // A hidden pager means the community load failed, so scans are refused until a
                // refresh succeeds.
                if (mViewPager.getVisibility() == View.GONE) {
                    showTip("请点击刷新按钮重新拉取数据");
                    return;
                }
                // The scan button serves as the anchor for the chooser popup, since an NFC read
                // has no tapped view of its own.
                mAnchorView = findViewById(R.id.header_scan);
                if (mResult.split("\\|").length == 3) {
                    String tid = mResult.split("\\|")[1];
                    queryTemplateData(tid);
                } else {
                    showTip("当前NFC设备非巡检模块的NFC设备");
                }
            }
        } else {
            // isFromSaveData is set before obtainUploadData, which reads it to pick the event type
            // and then resets it.
            mStatus = intent.getIntExtra("Status", -1);
            if (mStatus == 0)  return;
            isFromSaveData = mStatus == 1;
            obtainUploadData();
        }
    }

    /**
     * Set only in onNewIntent when Status is 1, and cleared by obtainUploadData once it has posted
     * the type 1 event.
     */
    private boolean isFromSaveData = false;//网络异常:离线保存

    /**
     * Foreground dispatch is enabled here and disabled in onPause, so tags are captured only while
     * this screen is in front; both steps are skipped whenever nfcAdapter is null, as it is when
     * NFC polling is off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {// 开启前台调度，这样该应用可以拦截所有的 nfc intent
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
        }
    }

    /**
     * Android requires foreground dispatch to be disabled before the activity leaves the
     * foreground, which pairs this call with the one in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);  //关闭前台调度
        }
    }

    /**
     * Tab taps switch the pager page, which also fires onPageSelected and resetTextColor; the scan
     * and upload buttons are shown only for page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv1:
                mViewPager.setCurrentItem(0);
                mIBtnScan.setVisibility(View.VISIBLE);
                mIBtnUploadCount.setVisibility(View.VISIBLE);
                break;
            case R.id.tv2:
                mViewPager.setCurrentItem(1);
                mIBtnScan.setVisibility(View.GONE);
                mIBtnUploadCount.setVisibility(View.GONE);
                break;
            case R.id.tv_refresh:
                obtainCommunityData();
                break;
            // Scanning needs a visible pager and camera permission; without permission, a dialog
            // offers to request it, and its cancel callback sets the push status to 0.
            case R.id.header_scan://扫描二维码
                if (mViewPager.getVisibility() == View.GONE) {
                    showTip("请点击刷新按钮重新拉取数据");
                    return;
                }
                mAnchorView = v;
                if (isHasPermission(this, Manifest.permission.CAMERA)) {
                    openScan();
                } else {
                    new AletDialog(TodayTaskList.this, "提示", "扫描二维码需要相机权限，请给予相机的权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission();
                        }
                    }, new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            UserInformation.setPushStatus(0);
                        }
                    }).show();
                }
                break;
            // The pending list comes from the today page, not from this activity's own copy; it is
            // passed as a Serializable extra, and an empty or null list only shows a tip.
            case R.id.ibtn_upload_count:// 待上传工单
                mDetailNames = fragmentTodayTask.obtainUploadData();
                if (mDetailNames != null && !mDetailNames.isEmpty()) {
                    startActivity(new Intent(TodayTaskList.this, UploadTask.class).putExtra("UploadTask", (Serializable) mDetailNames));
                } else {
                    showTip("暂无待提交的数据");
                }
                break;
            // Switching is allowed only while the pager is visible, which is after a successful
            // community load.
            case R.id.ll_change_community:// 切换小区
                if (mViewPager.getVisibility() == View.VISIBLE) {
                    dropDownMenu(v, true);
                } else {
                    showTip("请点击刷新按钮重新拉取数据");
                }
                break;
        }
    }

    /**
     * The online flag decides the source: either a server request answered by HandlerGetCommunity,
     * or the local NewPollingCommunity cache. Both paths end in obtainUploadData when at least one
     * community is found.
     */
    private void obtainCommunityData() {
        if (iSInternetState) {
            showLoading();
            mServices.getPermissionCommunity(mTel, mToken, mSid, HandlerGetCommunity);
        } else {
            queryCommunityData();
        }
    }

    /**
     * 获取到待上传的Titles
     */
    private void obtainUploadData() {
        // Rebuilds the three pending-upload lists from NewPollingUploadTask rows for this Tel and
        // the current community, dropping repeats. For rows (T1,N1,A), (T1,N2,B) and (T2,N1,C),
        // the result is mTmids [T1, T2], mDetailids [N1, N2] and mDetailNames [(T1,N1,A),
        // (T1,N2,B)]. The lists are then posted as a home event, whose first argument is 1 after
        // an offline save and 0 otherwise, plus a plan event with the same ids.
        mTmids.clear();
        mDetailids.clear();
        mDetailNames.clear();
        Cursor query = mDatabase.query("NewPollingUploadTask",
                new String[]{"TMID", "NDID", "FacilitierName"}, "Tel=? and CID=?",
                new String[]{mTel, mCurrentCid}, null, null, null);
        while (query.moveToNext()) {
            String tmid = query.getString(0);
            String ndid = query.getString(1);
            String FacilitierName = query.getString(2);
            if (!mTmids.contains(tmid)) mTmids.add(tmid);
            if (!mDetailids.contains(ndid)) {
                mDetailids.add(ndid);
                mDetailNames.add(new NewPollingUploadTask(tmid, ndid, FacilitierName));
            }
        }
        Log.e("nbanba", "mTmids==" + mTmids.size());
        Log.e("nbanba", "mDetailids==" + mDetailids.size());
        Log.e("nbanba", "mDetailNames==" + mDetailNames.size());
        Log.e("wuwangluo", "isFromSaveData==" + isFromSaveData);
        Log.e("wuwangluo", "==发送==");
        query.close();
        // A plain post reaches only subscribers registered at that moment, while postSticky keeps
        // the last event of each type so that subscribers registering later still receive it.
        if (iSInternetState) {//若网络可用,不需等待粘性事件的接收
            if (isFromSaveData) {
                isFromSaveData = false;
                EventBus.getDefault().post(new NewPollingHomeEvent(1, mCurrentCid, mTmids, mDetailids, mDetailNames));// 待提交
            } else {
                EventBus.getDefault().post(new NewPollingHomeEvent(0, mCurrentCid, mTmids, mDetailids, mDetailNames));// 待提交
            }
            EventBus.getDefault().post(new NewPollingPlanEvent(mCurrentCid, mTmids, mDetailids));// 情况一：打开计划界面使用
        } else {
            if (isFromSaveData) {
                isFromSaveData = false;
                EventBus.getDefault().postSticky(new NewPollingHomeEvent(1, mCurrentCid, mTmids, mDetailids, mDetailNames));// 待提交
            } else {
                EventBus.getDefault().postSticky(new NewPollingHomeEvent(0, mCurrentCid, mTmids, mDetailids, mDetailNames));// 待提交
            }
            EventBus.getDefault().postSticky(new NewPollingPlanEvent(mCurrentCid, mTmids, mDetailids));// 情况一：打开计划界面使用
        }
    }

    /**
     * Reads the cached communities for this Tel; these rows were written by insertCommunityData
     * during the last successful online load.
     */
    private void queryCommunityData() {//查询小区数据
        mCommunityDatas.clear();
        Cursor query = mDatabase.query("NewPollingCommunity", null, "Tel=?", new String[]{mTel}, null, null, null);
        while (query.moveToNext()) {
            // Columns are read by name, so the column order of the cached table does not matter
            // here.
            String cid = query.getString(query.getColumnIndex("ID"));
            String name = query.getString(query.getColumnIndex("Name"));
            mCommunityDatas.add(new FeeQuery(cid, name));
        }
        query.close();
        // With no cached community row for this Tel, the refresh bar is shown instead. The first
        // row becomes the current community.
        if (mCommunityDatas.isEmpty()) {
            mViewPager.setVisibility(View.GONE);
            mLineRefresh.setVisibility(View.VISIBLE);
            showTip("暂无权限小区");
            return;
        }
        mCurrentCid = mCommunityDatas.get(0).Id;
        mCurrentCname = mCommunityDatas.get(0).Name;
        mTvTitle.setText(mCurrentCname);
        obtainUploadData();
    }

    /**
     * Created on the main thread, so server results are handled there and may touch views;
     * closeLoading runs first for every result code. A non-empty list hides the refresh bar,
     * replaces mCommunityDatas, makes the first entry current and rewrites the cache. An empty or
     * null list only shows a tip and leaves the pager as it was. Both failure codes hide the pager
     * and show the refresh bar, which blocks scanning and community switching.
     */
    Handler HandlerGetCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null && !((List<FeeQuery>) msg.obj).isEmpty()) {
                        mLineRefresh.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.VISIBLE);
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((List<FeeQuery>) msg.obj);
                        mCurrentCid = mCommunityDatas.get(0).Id;
                        mCurrentCname = mCommunityDatas.get(0).Name;
                        mTvTitle.setText(mCurrentCname);
                        Log.e("spspsp", "222");
                        insertCommunityData();//可以进行数据查询
                    } else {
                        showTip("暂无权限小区");
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    mViewPager.setVisibility(View.GONE);
                    mLineRefresh.setVisibility(View.VISIBLE);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    mViewPager.setVisibility(View.GONE);
                    mLineRefresh.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Deletes every row of NewPollingCommunity, whatever its Tel, then inserts one row per
     * community under the current Tel, so the cache holds only the latest online list. The single
     * ContentValues is reused; each loop overwrites the same three keys before inserting.
     */
    private void insertCommunityData() {//插入小区数据
        mDatabase.execSQL("delete from " + "NewPollingCommunity");
        ContentValues cv = new ContentValues();
        int i = 0;
        for (FeeQuery feeQuery : mCommunityDatas) {
            Log.e("cipcip", "有网络插入数据==" + i++);
            cv.put("Tel", mTel);
            cv.put("ID", feeQuery.Id);
            cv.put("Name", feeQuery.Name);
            mDatabase.insert("NewPollingCommunity", null, cv);
        }
        obtainUploadData();
    }

    /**
     * Page 0 is FragmentTodayTask, kept in a field for the upload button, and page 1 is
     * FragmentPlanTask. Tab one starts in the selected colour because ViewPager fires no
     * page-selected callback for the initial page.
     */
    private void initViewPager() {
        mFragments.clear();
        fragmentTodayTask = new FragmentTodayTask();
        FragmentPlanTask fragmentPlanTask = new FragmentPlanTask();
        mFragments.add(0, fragmentTodayTask);
        mFragments.add(1, fragmentPlanTask);
        mTvTabOne.setTextColor(TodayTaskList.this.getResources().getColor(R.color.status_3));
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both end here, recolouring the tabs and toggling the header
                // buttons.
                resetTextColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Request code 0 is the one onActivityResult matches for scan results.
     */
    private void openScan() {
        Intent intent = new Intent(TodayTaskList.this, CaptureActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Granting the permission opens the scanner at once. On denial, the library's quick flag sends
     * the user to the app's permission settings; otherwise only a tip is shown.
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        openScan();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(TodayTaskList.this);
                        } else {
                            //说明权限请求失败
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    /**
     * Only RESULT_OK with request code 0 is handled. As with NFC, the scanner's "result" extra
     * must split on "|" into exactly three parts, and its middle part is the device id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String mResult;
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0: // 二维码扫描
                        if (data.getExtras() != null)
                            mResult = data.getExtras().getString("result");
                        else mResult = null;
                        Log.e("uiouio", "全局扫描--mResult==" + mResult);
                        if (!TextUtils.isEmpty(mResult) && mResult.split("\\|").length == 3) {
                            queryTemplateData(mResult.split("\\|")[1]);
                        } else {
                            showTip("当前二维码非巡检模块的二维码");
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Looks up device rows whose FID is the scanned id for this Tel, keeping only details not
     * already in mDetailids, which obtainUploadData filled with the details saved locally for the
     * current community. If no row is kept, one of two tips is shown; one kept row opens its
     * template after a start-time check, and several fill mDatas for the chooser popup.
     */
    private void queryTemplateData(String mTID) {
        String[] columns = new String[]{"TEID", "FName", "TEdition", "TMID", "TNAME", "ID",};
        String[] selectionArgs = new String[]{mTel, mTID};
        Cursor query = mDatabase.query("NewPollingTaskListDevice", columns, "Tel=? and FID=?", selectionArgs, null, null, null);
        mDatas.clear();
        mDetailers.clear();
        // isHasData separates "device known but every detail already saved" from "device not in
        // any cached task", and the two cases lead to different tips.
        boolean isHasData = query.moveToFirst();// 是否查询到该设备的数据
        if (isHasData) {
            do {
                String cDetailID = query.getString(5);// 当前子表id
                if (!mDetailids.contains(cDetailID)) {
                    String FName = query.getString(0);
                    String TEID = query.getString(1);
                    String TEdition = query.getString(2);
                    String TMID = query.getString(3);
                    String TNAME = query.getString(4);
                    Inspection_NewTask_Detailer_List listDevice = new Inspection_NewTask_Detailer_List(TNAME, TMID, cDetailID, TEID, FName, TEdition);
                    mDetailers.add(listDevice);
                }
            } while (query.moveToNext());
        }
        if (mDetailers.isEmpty()) {// 没有未缓存的子表数据
            if (isHasData) {// 该二维码已经添加到本地 || 不再待上传数据中（不再待上传数据中，上传后会清除本地数据）
                showTip("该设备已缓存,无需重复扫描");
            } else {
                showTip("当前任务不包含此二维码或任务已上传");
            }
        } else if (mDetailers.size() == 1) {// 只有一个 直接跳页面
            // These fields must be set before queryTaskTemplateData, which copies them into the
            // form's intent extras.
            Inspection_NewTask_Detailer_List listDevice = mDetailers.get(0);
            mMainId = listDevice.TMID;
            mDetailId = listDevice.ID;
            mTname = listDevice.FName;
            // The parent task is found by TMID to read its BeginDate, and if no row matches,
            // nothing is shown. A start time later than now only shows a tip; for example, a task
            // starting one hour from now gives the not-started tip instead of the form.
            Cursor query1 = mDatabase.query("NewPollingTaskList", new String[]{"BeginDate",},
                    "Tel=? and ID=?",
                    new String[]{mTel, listDevice.TMID}, null, null, null);
            Log.e("svipsvip", "000query==" + query1.getCount());
            while (query1.moveToNext()) {
                String beginDate = query1.getString(0);
                try {
                    long longTime = mFormat.parse(beginDate).getTime();
                    if (System.currentTimeMillis() < longTime) {
                        showTip("当前任务尚未开始");
                    } else {
                        // 查询模板的数据
                        queryTaskTemplateData(listDevice.TEdition, listDevice.TEID);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            query1.close();
        } else {// 多个 弹出PopupWindow
            Log.e("vipvip", "--------111-------");
            Cursor query1 = null;
            for (Inspection_NewTask_Detailer_List items : mDetailers) {
                query1 = mDatabase.query("NewPollingTaskList", new String[]{"Title", "BeginDate", "EndDate",},
                        "Tel=? and ID=?",
                        new String[]{mTel, items.TMID}, null, null, null);
                Log.e("vipvip", "query==" + query1.getCount());
                while (query1.moveToNext()) {
                    String title = query1.getString(0);
                    String beginDate = query1.getString(1);
                    String endDate = query1.getString(2);
                    try {
                        long longTime = mFormat.parse(beginDate).getTime();
                        if (System.currentTimeMillis() >= longTime) { // 未开始的工单不显示
                            NewPolling_TaskList taskList = new NewPolling_TaskList(title, beginDate, endDate, items);
                            mDatas.add(taskList);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                query1.close();
                Log.e("vipvip", "-------222--------" + mDatas.size());
            }
            if (query1 != null) query1.close();
            openSelectPopupwindow();
        }
        query.close();
    }

    /**
     * Shows the task chooser centred on the window of mAnchorView, which the scan button or an NFC
     * read set beforehand.
     */
    private void openSelectPopupwindow() {
        dropDownMenu(mAnchorView, false);
    }

    /**
     * Finds the template for the detail's edition and edition id, using the first match only. Its
     * options are read in table order; types 1 and 2 also load their choice rows, while every
     * other type gets a null choice list. The chooser popup is closed before the form opens, and a
     * missing template only shows a tip.
     */
    private void queryTaskTemplateData(String TEdition, String TEID) {
        Cursor query2 = mDatabase.query("NewPollingTaskTemplate", new String[]{"ID",},
                "Edition=? and EditionID=?",
                new String[]{TEdition, TEID}, null, null, null);
        if (query2.moveToFirst()) {
            String tid = query2.getString(0);
            List<ITFT> itftList = new ArrayList<>();
            Cursor query3 = mDatabase.query("NewPollingTaskTemplateOption",
                    new String[]{"Title", "Types", "ID"},
                    "TID=?", new String[]{tid}, null, null, null);
            Cursor query4 = null;
            List<ITF> itfList = null;
            while (query3.moveToNext()) {
                String title = query3.getString(0);
                int types = query3.getInt(1);
                String iTid = query3.getString(2);
                if (types == 1 || types == 2) {// 1：单选题 2：多选题
                    itfList = new ArrayList<>();
                    query4 = mDatabase.query("NewPollingTaskTemplateOptionSingleMulti",
                            new String[]{"Option,ID"}, "TID=? and TFID=?",
                            new String[]{tid, iTid}, null, null, null);
                    while (query4.moveToNext()) {
                        String option = query4.getString(0);
                        String OID = query4.getString(1);
                        ITF itf = new ITF(option, OID);
                        itfList.add(itf);
                    }
                    query4.close();
                } else {
                    itfList = null;
                }
                ITFT itft = new ITFT(tid, iTid, title, types, itfList);
                itftList.add(itft);
            }
            query2.close();
            query3.close();
            if (query4 != null) query4.close();
            if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
            // The form receives the current community, the built option list, and the fields the
            // caller set: the chosen detail's FName, the main task id and the detail id.
            startActivity(new Intent(TodayTaskList.this, SubmitTemplateContent.class)
                    .putExtra("CID", mCurrentCid)
                    .putExtra("ITFT", (Serializable) itftList)
                    .putExtra("FName", mTname)
                    .putExtra("MainID", mMainId)
                    .putExtra("DetailID", mDetailId));
        } else {
            query2.close();
            showTip("未找到匹配的模板");
        }
    }

    /**
     * Both tabs are first reset to the unselected colour, then the selected one gets the highlight
     * colour; the scan and upload buttons appear only on page 0.
     */
    private void resetTextColor(int position) {
        mTvTabOne.setTextColor(TodayTaskList.this.getResources().getColor(R.color.status_5));
        mTvTabTwo.setTextColor(TodayTaskList.this.getResources().getColor(R.color.status_5));
        if (position == 0) {
            mIBtnScan.setVisibility(View.VISIBLE);
            mIBtnUploadCount.setVisibility(View.VISIBLE);
            mTvTabOne.setTextColor(TodayTaskList.this.getResources().getColor(R.color.status_3));
        } else {
            mIBtnScan.setVisibility(View.GONE);
            mIBtnUploadCount.setVisibility(View.GONE);
            mTvTabTwo.setTextColor(TodayTaskList.this.getResources().getColor(R.color.status_3));
        }
    }

    /**
     * 功能：PopupWindow,切换小区和扫码选择任务
     *
     * @param parent 父控件
     * @param isMenu true:表示PopupWindow展示的是小区列表，false:展示任务列表
     */
    private void dropDownMenu(View parent, boolean isMenu) {
        // A new PopupWindow replaces mPopupWindow on every call. The community menu is full width
        // with wrapped height; the task chooser is the screen width minus 60 pixels and half the
        // screen height, so a 1080 by 1920 screen gives 1020 by 960.
        mPopupWindow = new PopupWindow();
        View inflate;
        if (isMenu) {
            inflate = LayoutInflater.from(this).inflate(R.layout.popupwindow_community, null);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//宽度
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高度
        } else {
            inflate = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_equipment, null);
            mPopupWindow.setWidth(Utility.getScreenWidthforPX(this) - 60);//宽度
            mPopupWindow.setHeight(Utility.getScreenHeightforPX(this) / 2);//高度
        }
        mPopupWindow.setContentView(inflate);//设置显示的布局
        mPopupWindow.setTouchable(true);//让pop获得焦点，设置了才有效
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());//设置点击外部收回
        mPopupWindow.setFocusable(true);//设置这个，可以获取焦点
        mPopupWindow.setOutsideTouchable(true);//设置这个，可以点击外部
        // Dismissing restores full window opacity and, for the community menu, the down arrow that
        // initPopupView swapped for the up arrow.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupWindow消失->改变透明度
                resetBackground(1f);
                if (isMenu) mIvArrows.setImageResource(R.mipmap.parking_down);//恢复
            }
        });
        mPopupWindow.setAnimationStyle(R.style.PopupWindow3);//设置动画
        // 改变背景透明度
        resetBackground(0.5f);
        initPopupView(inflate, isMenu);
        // The community menu drops below the tapped view, while the chooser is centred in the
        // window holding mAnchorView.
        if (isMenu) {
            mPopupWindow.showAsDropDown(parent);
        } else {
            mPopupWindow.showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * In the community list, tapping a different community makes it current, retitles the header
     * and reloads pending uploads; tapping the current one, or any row while mCurrentCid is empty,
     * only dismisses the popup. In the task list, tapping a row sets the main id, detail id and
     * FName from that row's detail and opens its template.
     */
    private void initPopupView(View view, boolean isMenu) {
        ListView lvListView = view.findViewById(R.id.lv_listview);
        if (isMenu) {
            mIvArrows.setImageResource(R.mipmap.parking_up);//收回
            lvListView.setAdapter(new SimAdapter());
            lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!TextUtils.isEmpty(mCurrentCid) && !mCurrentCid.equals(mCommunityDatas.get(position).Id)) {//切换了新的小区
                        mCurrentCname = mCommunityDatas.get(position).Name;
                        mCurrentCid = mCommunityDatas.get(position).Id;
                        mTvTitle.setText(mCommunityDatas.get(position).Name);
                        obtainUploadData();
                    }
                    mPopupWindow.dismiss();
                }
            });
        } else {
            lvListView.setAdapter(new SimAdapter2());
            lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Inspection_NewTask_Detailer_List items = mDatas.get(position).list;
                    mMainId = items.TMID;
                    mDetailId = items.ID;
                    mTname = items.FName;
                    queryTaskTemplateData(items.TEdition, items.TEID);
                }
            });
        }
    }

    // 改变背景透明度
    private void resetBackground(final float alpha) {
        // Sets the alpha of this whole window: 0.5 while a popup shows and 1 after dismissal.
        // FLAG_DIM_BEHIND is added again on each call.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    /**
     * Lists communities for the switch menu. The current one shows its image and is drawn bold in
     * the highlight colour; the rest are drawn plain in the unselected colour.
     */
    class SimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCommunityDatas == null ? 0 : mCommunityDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mCommunityDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag instead of looking up their child
            // views again.
            if (null == convertView) {
                convertView = LayoutInflater.from(TodayTaskList.this).inflate(R.layout.list_item_shenqing_community, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_community_name);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(mCommunityDatas.get(position).Name);
            if (mCurrentCid.equals(mCommunityDatas.get(position).Id)) {//当前小区
                holder.iv.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(TodayTaskList.this.getResources().getColor(R.color.status_3));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tvName.setTextColor(TodayTaskList.this.getResources().getColor(R.color.status_5));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            ImageView iv;
        }
    }


    /**
     * Lists the tasks gathered for the scanned device, showing the task title, its formatted begin
     * and end times, and the FName of the row's detail.
     */
    class SimAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // As in the community adapter, recycled rows reuse the holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(TodayTaskList.this).inflate(R.layout.list_item_select_task, parent, false);
                holder = new ViewHolder();
                holder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_startTime);
                holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_endTime);
                holder.tvChild = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NewPolling_TaskList task = mDatas.get(position);
            holder.tvTaskName.setText(task.Title);
            holder.tvStartTime.setText("开始时间：" + task.transformDate(task.BeginDate));
            holder.tvEndTime.setText("截止时间：" + task.transformDate(task.EndDate));
            holder.tvChild.setText(task.list.FName);
            return convertView;
        }

        class ViewHolder {
            TextView tvTaskName, tvStartTime, tvEndTime, tvChild;
        }
    }

}
