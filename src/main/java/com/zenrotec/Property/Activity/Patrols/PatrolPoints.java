/*
 * Shows the checkpoints of one patrol task, chosen by the WTID extra, as a list and as a map of
 * the recorded route, and lets the guard open a checkpoint by tapping a row, scanning a QR code or
 * reading an NFC tag. With a network connection the points come from PatrolServices into
 * handlerPatrolPoint, which rewrites the PatrolPointCacheDatas table. Without one the list is
 * rebuilt from that table, and each status is worked out locally from the task's start and end
 * times. Counts, times, distance and coordinates are read from other SQLite tables keyed by WTID
 * and the user's Tel. Fields such as mUUID, mCurrentPointName and mStatus are written by query
 * helpers and read by the callers right after, so the order of those calls matters.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.NfcUtil;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.PatrolPoint;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.PatrolServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡更点
 */
public class PatrolPoints extends DefaultBaseActivity implements LocationSource, AMapLocationListener {

    private ListView mLvPatrolsPoint;
    /**
     * Points shown in the list; the handler refills this same instance, and the click and NFC
     * handlers index it by row position.
     */
    private List<PatrolPoint> mPatrolsPointDatas;
    private AMap aMap;
    private MapView mMapView;

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;

    private TextView mTvCompleteCounts;
    private TextView mTvShowDistance;
    private TextView mTvPatrolsTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;

    /**
     * Display text of the task window, built by subStr from the start and end times, e.g. "06日
     * 08:00-06日 10:00"; it stays null when neither time source applies.
     */
    private String mTime = null;
    /**
     * Row to scroll to once the adapter is set; it comes from the Position extra, and the click
     * handler sends the tapped row index onward under the same key.
     */
    private int mCurrentPosition = 0;

    private SimpleDateFormat mFormat;
    /**
     * Current time cut to whole seconds, compared with mStartTime and mEndTime (epoch millis, 0
     * when never loaded) to derive offline statuses.
     */
    private long mCurrentTime;
    private long mStartTime;
    private long mEndTime;
    private String mCurCid;

    /**
     * Id of the tapped or scanned point; the click listener and judgeScanResult set it, and
     * judgeIfNeedPic, judgeSignInStatus and insertSignInStatus read it.
     */
    private String mUUID;
    private String mWTID;
    /**
     * Scratch holder for a cached status; judgePatrolPointWhenCached writes and returns it, so a
     * lookup that finds no row returns whatever the previous lookup left.
     */
    private String mStatus;
    private String mCurrentPointID;
    private String mCurrentPointName;

    /**
     * Filled only by obtainLatLng, which appends rows and never clears it.
     */
    private final List<LatLng> mLatlngLists = new ArrayList<LatLng>();//经纬度集合
    /**
     * Subset of those coordinates with a nonzero longitude, rebuilt in showInfoOnMap and used for
     * the markers and the polyline.
     */
    private final List<LatLng> mLatlng = new ArrayList<LatLng>();//保存的经纬度集合
    private PolylineOptions mPolylineOptions;//用于画点与点的连线
    private TextView mTvTotalCounts;

    private SQLiteDatabase db;

    /**
     * Cached point rows for this task and user; obtainPatrolPointCounts refreshes it, and
     * obtainTime also writes it.
     */
    private int mTotalPatrolPointCounts = 0;
    /**
     * Points whose server status is "1"; reset to zero on every handler message and added to the
     * saved count in showInfoOnMap.
     */
    private int succeedCount = 0;
    /**
     * Set by onNewIntent when a tag matches a point, so the simulated row tap forwards isNfc as
     * "1".
     */
    private boolean isNfc = false;

    /**
     * Receives the reply of PatrolServices.getPatrolPoint. A successful load refreshes the list,
     * the cache table, the map and the adapter in that order; both failure codes only dismiss the
     * loading indicator.
     */
    Handler handlerPatrolPoint = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            succeedCount = 0;
            switch (msg.what) {
                //巡更点列表加载完成
                case BaseServices.DATA_SUCCESS:
                    // Cleared and refilled in place rather than replaced, so the click and NFC
                    // handlers keep reading the same list instance.
                    mPatrolsPointDatas.clear();
                    mPatrolsPointDatas.addAll((Collection<PatrolPoint>) msg.obj);
                    // Only status "1", shown as complete, counts toward succeedCount.
                    for (PatrolPoint patrolPoint : mPatrolsPointDatas) {
                        if (patrolPoint.Status.equals("1"))
                            succeedCount++;
                    }
                    int position = 0;
                    // All cached rows for this task and user are removed before the new list is
                    // written, so the cache holds exactly the latest server reply.
                    db.delete("PatrolPointCacheDatas", "WTID=? and Tel=?", new String[]{mWTID, mTel});
                    // One ContentValues is reused; each put overwrites the same keys, so every
                    // insert carries only the current point's values.
                    ContentValues cv = new ContentValues();
                    for (PatrolPoint point : mPatrolsPointDatas) {
                        position++;
                        cv.put("WTID", mWTID);
                        cv.put("ID", point.Id);
                        cv.put("Status", point.Status);
                        cv.put("AddressID", point.AddressId);
                        cv.put("AddressName", point.AddressName);
                        cv.put("ImgType", point.ImgType);
                        cv.put("Memo", point.Memo);
                        cv.put("IsException", point.IsException);
                        cv.put("Tel", mTel);
                        // Position is zero-based because the counter is incremented before the
                        // put: the first point stores 0, the second 1, and so on.
                        cv.put("Position", position - 1);
                        db.insert("PatrolPointCacheDatas", null, cv);
                    }
                    // Runs after the cache rewrite because its total is counted from
                    // PatrolPointCacheDatas; calling it earlier would show the previous load's
                    // total.
                    showInfoOnMap();
                    //判断是否获得定位权限
                    if (XXPermissions.isHasPermission(PatrolPoints.this, Permission.Group.LOCATION)) {
                        // With location permission already granted, location starts at once;
                        // otherwise a dialog offers to request it.
                        initLocation();
                    } else {
                        // One listener requests the location permission and the other does
                        // nothing.
                        new AletDialog(PatrolPoints.this, "提示", "获取位置信息需要定位权限，请给予定位权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                            @Override
                            public void Confirm() {
                                requestPermission2();// 获取定位权限
                            }
                        }, new AletDialog.OnAlertDialogListener() {
                            @Override
                            public void Confirm() {
                            }
                        }).show();
                    }
                    // After the loop position always equals the list size, including 0 for an
                    // empty list, so the loading indicator is closed here.
                    if (position == mPatrolsPointDatas.size()) {
                        closeLoading();
                    }
                    // A new adapter is built on each successful load, so the status logic runs
                    // again for every row.
                    setPatrolsPointDatas();
                    break;
                //巡更点列表加载错误
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE: {
                    closeLoading();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sets up the screen in a required order: the map and its TextViews first, since the offline
     * branch writes to them; then NFC, the database and the extras; then the task window, which
     * the adapter's time checks need; and last either a server request or a cache read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_patrol_point);
        initGaodeMap(savedInstanceState);
        //判断机器是否支持nfc，用户权限是否开启
        if (UserInformation.getPatrolNfc()) {
            // NFC is prepared only when the user setting allows it; otherwise nfcAdapter stays
            // null, which onResume and onPause check before touching foreground dispatch.
            nfcAdapter = NfcUtil.NfcCheck(this);
            // SINGLE_TOP makes a tag read while this screen is in front arrive at onNewIntent of
            // this same activity instead of starting a new copy.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFiltersArray = new IntentFilter[]{ndef,};
            techListsArray = new String[][]{new String[]{NfcF.class.getName()},};
        }
        ZenroTecDBhelp DBHelp = new ZenroTecDBhelp(this);
        // This one database handle serves every query, insert, update and delete in the activity.
        db = DBHelp.getReadableDatabase();
        //活动详情传过来的巡更总任务id、活动详情、活动历史
        mWTID = getIntent().getStringExtra("WTID");
        String fromClassName = getIntent().getStringExtra("FROMCLASSNAME");
        mPatrolsPointDatas = new ArrayList<>();
        PatrolServices patrolServices = new PatrolServices(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.home_item_Patrol_page));
        ((ImageButton) findViewById(R.id.header_back)).setOnClickListener(this);
        ImageButton btnHelp = (ImageButton) findViewById(R.id.header_edit);
        btnHelp.setVisibility(View.VISIBLE);
        btnHelp.setImageResource(R.mipmap.patrol_help);
        btnHelp.setOnClickListener(this);
        mTvPatrolsTime = (TextView) findViewById(R.id.tv_patrol_time);
        mLvPatrolsPoint = (ListView) findViewById(R.id.can_content_view);
        mCurCid = getIntent().getStringExtra("CID");
        // Position arrives as a string; a non-numeric value would make parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Position"))) {
            mCurrentPosition = Integer.parseInt(getIntent().getStringExtra("Position"));
        }
        // The window comes from the task cache for PatrolTask and PatrolsDetails, or from extras
        // for PatrolHistory; for any other or missing caller mStartTime and mEndTime stay 0.
        if (fromClassName != null) {
            if (fromClassName.equals("PatrolTask") || fromClassName.equals("PatrolsDetails")) {
                obtainTime();
            } else if (fromClassName.equals("PatrolHistory")) {
                try {
                    String startTime = getIntent().getStringExtra("StartTime");
                    String endTime = getIntent().getStringExtra("EndTime");
                    // Server times put a T between date and time; replacing it with a space lets
                    // the "yyyy-MM-dd HH:mm:ss" pattern parse them.
                    mStartTime = mFormat.parse(startTime.replace("T", " ")).getTime();
                    mEndTime = mFormat.parse(endTime.replace("T", " ")).getTime();
                    mTime = subStr(startTime) + "-" + subStr(endTime);
                    mTvPatrolsTime.setText(mTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Formatting and then parsing drops the milliseconds, e.g. 09:00:00.750 becomes
            // 09:00:00.000, so a current time in the same second as the start compares as equal.
            mCurrentTime = mFormat.parse(mFormat.format(new Date())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //判断网络是否连接
        if (isNetworkAvailable(PatrolPoints.this)) {
            //加载等待
            showLoading();
            //获取巡更点
            patrolServices.getPatrolPoint(mTel, mToken, mSid, mWTID, handlerPatrolPoint);
        } else {
            //获取缓存
            Cursor cursor = db.query("PatrolPointCacheDatas", new String[]{"ID", "Status", "AddressName", "AddressId", "ImgType"}, "WTID=? and Tel=?", new String[]{mWTID, mTel}, null, null, null);
            // Offline, points are rebuilt in the table's row order; the Position column is not
            // used for sorting.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("ID"));
                String status = cursor.getString(cursor.getColumnIndex("Status"));
                String addressName = cursor.getString(cursor.getColumnIndex("AddressName"));
                String addressId = cursor.getString(cursor.getColumnIndex("AddressId"));
                String imgType = cursor.getString(cursor.getColumnIndex("ImgType"));
                boolean pandanImgType = true;
                // Any ImgType other than "0" becomes true; the stored value comes from the boolean
                // put into ContentValues during the online load.
                if (imgType.equals("0"))
                    pandanImgType = false;
                PatrolPoint patrolPoint = new PatrolPoint(id, status, pandanImgType, addressName, addressId);
                mPatrolsPointDatas.add(patrolPoint);
            }
            //总的巡更点个数
            int totalCounts = obtainPatrolPointCounts();
            //保存的巡更点总数
            int savedPatrolPoints = obtainSavedPatrolPoints(mWTID);
            // Completed offline is save records plus cached status "1" rows, e.g. 2 saved and 3
            // completed displays 5.
            int completedPatrolPoints = obtainCompletedPatrolPoints(mWTID);
            mTvCompleteCounts.setText(String.valueOf(savedPatrolPoints + completedPatrolPoints));
            mTvTotalCounts.setText(String.valueOf(totalCounts));

            setPatrolsPointDatas();
            cursor.close();
        }
    }

    /**
     * 申请定位权限
     */

    private void requestPermission2() {
        // On grant location starts; on a permanent denial (quick) the app's settings page opens;
        // otherwise a failure tip is shown.
        XXPermissions.with(PatrolPoints.this)
                // 申请定位权限
                .permission(Permission.Group.LOCATION)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        initLocation();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            //被永久拒绝授权，请手动授予定位权限
                            XXPermissions.gotoPermissionSettings(PatrolPoints.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    /**
     * 地图的初始化
     */
    private void initGaodeMap(Bundle savedInstanceState) {
        // The counter and time TextViews are looked up here, so this must run before anything
        // writes to them.
        mMapView = findViewById(R.id.mapview);
        mPolylineOptions = new PolylineOptions();
        //更新信息显示控件
        mTvCompleteCounts = findViewById(R.id.tv_completeCounts);
        mTvShowDistance = findViewById(R.id.tv_showDistance);
        mTvTotalCounts = findViewById(R.id.tv_totalCounts);
        mTvStartTime = findViewById(R.id.tv_startTime);
        mTvEndTime = findViewById(R.id.tv_endTime);

        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        aMap = mMapView.getMap();
        aMap.setTrafficEnabled(false);// 关闭实时交通状况
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 地图模式
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        // 定位蓝点模式
        myLocationStyle.myLocationType(1);
        // Alpha 0 hides the accuracy circle's border and fill, leaving only the custom icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.interval(2000);// 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dingwei));// 设置定位蓝点的图标
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示，非必需设置。
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        //固定缩放级别
        aMap.setMaxZoomLevel(15);
        // Equal minimum and maximum lock the zoom at 15, the same level used when
        // onLocationChanged moves the camera; registering this activity as the location source
        // makes the map call activate and deactivate here.
        aMap.setMinZoomLevel(15);
        // 自定义系统定位查询方法
        aMap.setLocationSource(this);
    }

    /**
     * 在地图上显示定位
     */
    private void showInfoOnMap() {
        // Fills the counters, times and distance from SQLite, then draws markers and the route.
        // Completed is save records plus the server's status "1" count, e.g. 1 saved and 4
        // succeeded shows 5 against the cached total.
        List<LatLng> latlngLists = obtainLatLng();
        int totalCounts = obtainPatrolPointCounts();
        int savedPatrolPoints = obtainSavedPatrolPoints(mWTID);
        int completePoints = savedPatrolPoints + succeedCount;
        mTvTotalCounts.setText(totalCounts + "");
        mTvCompleteCounts.setText(completePoints + "");
        String startTime = obtainStartTime();
        String endTime = obtainEndTime();
        String totalDistance = obtainDistance();
        // The start and end lines are hidden when no row exists for this task and user.
        if (startTime != null) {
            mTvStartTime.setVisibility(View.VISIBLE);
            mTvStartTime.setText("开始时间:" + startTime);
        } else {
            mTvStartTime.setVisibility(View.GONE);
        }
        if (endTime != null) {
            mTvEndTime.setVisibility(View.VISIBLE);
            mTvEndTime.setText("结束时间:" + endTime);
        } else {
            mTvEndTime.setVisibility(View.GONE);
        }
        if (totalDistance != null) {
            mTvShowDistance.setVisibility(View.VISIBLE);
            // Distance is stored as text in meters and parsed as a double, so it always prints
            // with a decimal point.
            double v = Double.parseDouble(totalDistance);
            // Below 1000 it stays in meters, e.g. 850 shows "850.0 m"; from 1000 up it is divided,
            // e.g. 2500 shows "2.5 km". A value of 0 or less leaves the view visible with its text
            // unchanged.
            if (v > 0) {
                if (v < 1000) {
                    mTvShowDistance.setText("行走距离:" + v + " m");
                } else {
                    mTvShowDistance.setText("行走距离:" + v / 1000 + " km");
                }
            }
        } else {
            mTvShowDistance.setVisibility(View.GONE);
        }

        //标记点
        if (latlngLists.size() > 0) {
            // A longitude of exactly 0 marks a point without a usable location, so it gets no
            // marker and stays out of the route.
            mLatlng.clear();
            for (int i = 0; i < latlngLists.size(); i++) {
                //地图添加标记
                if (!(latlngLists.get(i).longitude == 0)) {
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.map_point)));
                    //设置坐标
                    markerOption.position(latlngLists.get(i));
                    aMap.addMarker(markerOption);
                    //保存可用的经纬度
                    mLatlng.add(latlngLists.get(i));
                }
            }
        }
        //画横线
        if (mLatlng.size() > 1) {
            // A route line needs at least two usable points.
            mPolylineOptions.addAll(mLatlng);
            mPolylineOptions.width(5)
                    .color(Color.argb(255, 244, 0, 255));
            aMap.addPolyline(mPolylineOptions);
        }
        // Warns only when every point is done yet at least one recorded coordinate was skipped for
        // a zero longitude.
        if (completePoints == totalCounts && mLatlng.size() < latlngLists.size())
            showTip("个别巡更点没有获取到经纬度信息");
    }

    /**
     * Builds a fresh adapter over mPatrolsPointDatas, restores the scroll position and installs
     * the row click handler.
     */
    private void setPatrolsPointDatas() {
        BaseListViewAdapter<PatrolPoint> patrolPointAdapter = new BaseListViewAdapter<PatrolPoint>(this, R.layout.list_item_patrol_point, mPatrolsPointDatas) {
            // Runs each time a row is bound: it checks whether the point has a save record in
            // PatrolUpdateCacheDatas, then picks the label and icon.
            @Override
            public void convert(BaseViewHolder baseViewHolder, final PatrolPoint patrolsDatas) {
                //是否有保存的点
                int count = isHavingSavaPatrolPoints(mWTID, patrolsDatas.Id);
                baseViewHolder.setText(R.id.tv_patrol_point_name, patrolsDatas.AddressName);
                // Online, the server status decides directly: 0 not started, 1 complete, 4
                // awaiting patrol (or awaiting upload when saved), 2 and 3 missed.
                if (isNetworkAvailable(PatrolPoints.this)) {
                    String status = patrolsDatas.Status;
                    switch (status) {
                        case "0": {
                            baseViewHolder.setText(R.id.tv_patrol_point_status, "未开始");
                            baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_gray);
                            break;
                        }
                        case "1": {
                            baseViewHolder.setText(R.id.tv_patrol_point_status, "完成");
                            baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.status_complete_icon);
                            break;
                        }
                        case "4": {
                            baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_green);
                            baseViewHolder.setText(R.id.tv_patrol_point_status, "待巡更");
                            if (count > 0) {
                                baseViewHolder.setText(R.id.tv_patrol_point_status, "待上传");
                                baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.status_upload_icon);
                            }
                            break;
                        }
                        case "3":
                        case "2": {
                            baseViewHolder.setText(R.id.tv_patrol_point_status, "旷巡");
                            baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_gray);
                            break;
                        }
                    }
                } else {
                    // Offline, the cached status is combined with the task window, and any change
                    // is written back to the cache so later binds and taps see it.
                    mStatus = judgePatrolPointWhenCached(patrolsDatas.Id);
                    // The window includes the start and excludes the end. With start 08:00 and end
                    // 10:00: at 09:00 a cached 0 becomes 4; at exactly 10:00 anything but 1
                    // becomes 3; at 07:59 the row shows not started and the cache is left alone.
                    // If the window was never loaded both bounds are 0, so every point not
                    // complete becomes 3.
                    if (mCurrentTime == mStartTime || mCurrentTime > mStartTime) {
                        if (mCurrentTime < mEndTime) {//当前时间处于开始和结束时间范围内
                            switch (mStatus) {
                                case "0": {
                                    changePatrolPointStatus(mWTID, patrolsDatas.Id, "4");
                                    baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_green);
                                    baseViewHolder.setText(R.id.tv_patrol_point_status, "待巡更");
                                    break;
                                }
                                case "1": {
                                    baseViewHolder.setText(R.id.tv_patrol_point_status, "完成");
                                    baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.status_complete_icon);
                                    break;
                                }
                                case "4": {
                                    baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_green);
                                    baseViewHolder.setText(R.id.tv_patrol_point_status, "待巡更");
                                    break;
                                }
                            }
                        } else {
                            switch (mStatus) {
                                case "3":
                                case "4":
                                case "0": {//只要不是完成，状态都是旷巡
                                    changePatrolPointStatus(mWTID, patrolsDatas.Id, "3");
                                    baseViewHolder.setText(R.id.tv_patrol_point_status, "旷巡");
                                    baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_gray);
                                    break;
                                }
                                case "1": {
                                    baseViewHolder.setText(R.id.tv_patrol_point_status, "完成");
                                    baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.status_complete_icon);
                                    break;
                                }
                            }
                        }
                    } else {
                        baseViewHolder.setText(R.id.tv_patrol_point_status, "未开始");
                        baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_gray);
                    }
                    //未完成的已缓存
                    if (count > 0) {
                        // A save record overrides every other offline label with awaiting upload.
                        baseViewHolder.setText(R.id.tv_patrol_point_status, "待上传");
                        baseViewHolder.setImage(R.id.tv_patrol_point_icon, R.mipmap.status_upload_icon);
                    }
                }

            }

        };
        //显示巡更点
        mLvPatrolsPoint.setAdapter(patrolPointAdapter);
        // setSelection jumps and smoothScrollToPosition then animates to the row passed in the
        // Position extra.
        mLvPatrolsPoint.setSelection(mCurrentPosition);
        mLvPatrolsPoint.smoothScrollToPosition(mCurrentPosition);
        mLvPatrolsPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Stores the point's Id, AddressId and name in fields; the status is looked at
                // only when the point has no save record.
                mUUID = mPatrolsPointDatas.get(position).Id;
                int count = isHavingSavaPatrolPoints(mWTID, mUUID);
                mCurrentPointID = mPatrolsPointDatas.get(position).AddressId;
                mCurrentPointName = mPatrolsPointDatas.get(position).AddressName;
                if (count == 0) {
                    // Online uses the in-memory server status; offline re-reads the cache, which
                    // convert may already have changed to 4 or 3.
                    String status = isNetworkAvailable(PatrolPoints.this) ? mPatrolsPointDatas.get(position).Status : judgePatrolPointWhenCached(mUUID);
                    switch (status) {
                        //未到开始时间
                        case "0": {
                            showTip("该点未到开始时间");
                            break;
                        }
                        //旷巡，给出提示。
                        case "2":
                        case "3": {
                            showTip("该点已旷巡");
                            break;
                        }
                        //已经完成
                        case "1": {
                            showTip("该点已完成");
                            break;
                        }
                        //待巡更
                        case "4": {
                            // Only status 4 opens the detail screen; Flag 0 marks a list tap, and
                            // Position lets that screen send the row back for scrolling.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("WTID", mWTID);
                            map.put("UUID", mUUID);
                            map.put("Flag", "0");
                            map.put("FROMCLASSNAME", PatrolPoints.class.getName());
                            map.put("PointID", mCurrentPointID);
                            map.put("EndTime", String.valueOf(mEndTime));
                            map.put("StartTime", String.valueOf(mStartTime));
                            map.put("PointName", mCurrentPointName);
                            map.put("Position", String.valueOf(position));
                            // A true ImgType, which caches as 1 and so needs a picture, is sent as
                            // "0", matching onActivityResult, which also sends "0" when a picture
                            // is required.
                            map.put("ImgType", mPatrolsPointDatas.get(position).ImgType ? "0" : "1");
                            map.put("isNfc", !isNfc ? "0" : "1");
                            gotoActivityAndFinish(PatrolsDetails.class.getName(), map);
                            break;
                        }
                    }
                } else {
                    showTip("该点已缓存", 1000);
                }
            }
        });
    }

    //获取巡更开始时间
    private String obtainStartTime() {
        // If several rows match, the last one read wins; returns null when none exists. The end
        // time and distance lookups below work the same way.
        Cursor cursor = db.query("PatrolStartTime", new String[]{"StartTime"}, "WTID=? and Tel=?", new String[]{mWTID, mTel}, null, null, null);
        String startTime = null;
        while (cursor.moveToNext()) {
            startTime = cursor.getString(cursor.getColumnIndex("StartTime"));
        }
        cursor.close();
        return startTime;
    }

    //获取巡更结束时间
    private String obtainEndTime() {
        Cursor cursor = db.query("PatrolEndTime", new String[]{"EndTime"}, "WTID=? and Tel=?", new String[]{mWTID, mTel}, null, null, null);
        String endTime = null;
        while (cursor.moveToNext()) {
            endTime = cursor.getString(cursor.getColumnIndex("EndTime"));
        }
        cursor.close();
        return endTime;
    }

    //获取巡更里程
    private String obtainDistance() {
        Cursor cursor = db.query("PatrolDistance", new String[]{"Distance"}, "WTID=? and Tel=?", new String[]{mWTID, mTel}, null, null, null);
        String distance = null;
        while (cursor.moveToNext()) {
            distance = cursor.getString(cursor.getColumnIndex("Distance"));
        }
        cursor.close();
        return distance;
    }

    private int obtainPatrolPointCounts() {
        // The total is the number of cached point rows for this task and user, so it reflects the
        // last successful load, or 0 before any.
        Cursor cursor = db.query("PatrolPointCacheDatas", null, "WTID=? and Tel=?", new String[]{mWTID, mTel}, null, null, null);
        mTotalPatrolPointCounts = cursor.getCount();
        cursor.close();
        return mTotalPatrolPointCounts;
    }

    private void obtainTime() {
        // Reads the window by WTID alone; the first row whose times both parse is used and the
        // loop stops, while a row that fails to parse is skipped.
        Cursor cursor = db.query("PatrolTaskCacheDatas", new String[]{"StartTime", "EndTime"}, "WTID=?", new String[]{mWTID}, null, null, null);
        // This row count is overwritten by later calls to obtainPatrolPointCounts.
        mTotalPatrolPointCounts = +cursor.getCount();
        if (cursor.moveToFirst()) {
            do {
                try {
                    String startTime = cursor.getString(cursor.getColumnIndex("StartTime"));
                    String endTime = cursor.getString(cursor.getColumnIndex("EndTime"));
                    mStartTime = mFormat.parse(startTime.replace("T", " ")).getTime();
                    mEndTime = mFormat.parse(endTime.replace("T", " ")).getTime();
                    mTime = subStr(startTime) + "-" + subStr(endTime);
                    break;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // mTime stays null when no row parses.
        mTvPatrolsTime.setText(mTime);
        cursor.close();

    }

    //查看缓存中的巡更点的状态
    private String judgePatrolPointWhenCached(String UUID) {
        // Looks up by point ID only, across all tasks; with several rows the last one read wins.
        Cursor cursor = db.query("PatrolPointCacheDatas", new String[]{"Status"}, "ID=?", new String[]{UUID}, null, null, null);
        while (cursor.moveToNext()) {
            mStatus = cursor.getString(cursor.getColumnIndex("Status"));
        }
        cursor.close();
        return mStatus;
    }

    //改变缓存中的巡更点的状态
    private void changePatrolPointStatus(String WTID, String UUID, String status) {
        ContentValues content = new ContentValues();
        content.put("Status", status);
        // Updates only the row for this task and point.
        db.update("PatrolPointCacheDatas", content, "WTID=? and ID=?", new String[]{WTID, UUID});
    }

    /**
     * 二维码返回数据
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the scanner's reply; requestCode is not checked, so any OK result with a
        // "result" extra is treated as a scan.
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果（在界面上显示）
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            String result = bundle.getString("result");
            if (!TextUtils.isEmpty(result)) {
                try {
                    // The scanned text must be a JSON object whose ID is matched against cached
                    // AddressId values; a non-JSON string only logs a JSONException.
                    JSONObject jsonObject = new JSONObject(result);
                    String pointId = jsonObject.optString("ID");
                    // judgeScanResult also sets mUUID and mCurrentPointName from the matching row,
                    // so the lines below depend on running after it.
                    int count = judgeScanResult(pointId);
                    if (count == 0) {
                        showTip("扫描点不正确，请重新扫描");
                    } else {
                        int countPatrolPoint = isHavingSavaPatrolPoints(mWTID, mUUID);
                        // The save check and status lookup use the mUUID just found, not the last
                        // tapped row, and the status comes from the cache even when online.
                        String status = judgePatrolPointWhenCached(mUUID);
                        //判断当前扫描点是否被缓存
                        if (countPatrolPoint == 1) {
                            showTip("该点已缓存");
                        } else {
                            switch (status) {
                                case "0": {
                                    showTip("该点未到开始时间");
                                    break;
                                }
                                //旷巡，给出提示。
                                case "3": {
                                    showTip("该点已旷巡");
                                    break;
                                }
                                //已经完成
                                case "1": {
                                    showTip("该点已完成");
                                    break;
                                }
                                //待巡更
                                case "4": {
                                    HashMap<String, String> map = new HashMap<>();
                                    // Flag 2 with ImgType 0 means a picture is required; Flag 1
                                    // with ImgType 1 means none is needed, and then a sign-in row
                                    // is added for the point unless one already exists.
                                    if (judgeIfNeedPic()) {//需要图片
                                        map.put("Flag", "2");
                                        map.put("ImgType", "0");
                                    } else {//不需要图片
                                        map.put("Flag", "1");
                                        map.put("ImgType", "1");
                                        if (!judgeSignInStatus())
                                            insertSignInStatus();
                                    }
                                    map.put("WTID", mWTID);
                                    map.put("UUID", mUUID);
                                    map.put("Time", mTime);
                                    map.put("PointID", pointId);
                                    map.put("PointName", mCurrentPointName);
                                    map.put("StartTime", String.valueOf(mStartTime));
                                    map.put("EndTime", String.valueOf(mEndTime));
                                    map.put("FROMCLASSNAME", PatrolPoints.class.getName());
                                    gotoActivityAndFinish(PatrolsDetails.class.getName(), map);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showTip("二维码已失效", 1000);
            }
        }
    }

    //判断当前巡更点是否需要拍照
    private boolean judgeIfNeedPic() {
        // True if any cached row for mUUID has ImgType 1; the last row's value is also left in the
        // imgType field.
        Cursor cursor = db.query("PatrolPointCacheDatas", new String[]{"ImgType"}, "ID=?", new String[]{mUUID}, null, null, null);
        boolean judgeIfNeedPic = false;
        while (cursor.moveToNext()) {
            imgType = cursor.getInt(cursor.getColumnIndex("ImgType"));
            if (imgType == 1) {
                judgeIfNeedPic = true;
            }
        }
        cursor.close();
        return judgeIfNeedPic;
    }

    //判断当前巡更点是否有签到状态
    private boolean judgeSignInStatus() {
        // moveToFirst is true exactly when at least one sign-in row exists for mUUID.
        Cursor cursor = db.query("PatrolSignIn", null, "ID=?", new String[]{mUUID}, null, null, null);
        boolean judgeSignInStatus = cursor.moveToFirst();
        cursor.close();
        return judgeSignInStatus;
    }

    //给当前巡更点插入签到状态
    private void insertSignInStatus() {
        // The sign-in row holds only WTID and ID, and judgeSignInStatus matches on ID alone.
        ContentValues contentValues = new ContentValues();
        contentValues.put("WTID", mWTID);
        contentValues.put("ID", mUUID);
        db.insert("PatrolSignIn", null, contentValues);
    }

    /**
     * Last ImgType read by judgeIfNeedPic.
     */
    int imgType;

    //扫描巡更点判断
    private int judgeScanResult(String Result) {
        // Searches this task's cached rows for the scanned AddressId and returns the row count, so
        // 0 means the code is not part of this task; on a match mUUID and mCurrentPointName take
        // the last row's values.
        Cursor cursor = db.query("PatrolPointCacheDatas", new String[]{"Position", "ID", "AddressName"}, "WTID=? and AddressId=?", new String[]{mWTID, Result}, null, null, null);
        int count;
        while (cursor.moveToNext()) {
            mUUID = cursor.getString(cursor.getColumnIndex("ID"));
            mCurrentPointName = cursor.getString(cursor.getColumnIndex("AddressName"));
        }
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    //判断是否有被保存的巡更点
    private int isHavingSavaPatrolPoints(String WTID, String homeSiteId) {
        int count;
        // Counts save records whose PWAID equals the point's Id; a nonzero count is what the list
        // shows as awaiting upload.
        Cursor cursor = db.query("PatrolUpdateCacheDatas", new String[]{"WTID", "PWAID"}, "WTID=? and PWAID=?", new String[]{WTID, homeSiteId}, null, null, null, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    //获取保存的巡更点数量
    private int obtainSavedPatrolPoints(String WTID) {
        // Only the row count matters; the selected columns are not read.
        Cursor cursor = db.query("PatrolUpdateCacheDatas", new String[]{"Lng", "Lat", "AddressName"}, "WTID=?", new String[]{WTID}, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    //获取完成的巡更点数量
    private int obtainCompletedPatrolPoints(String WTID) {
        Cursor cursor = db.query("PatrolPointCacheDatas", null, "WTID=? and Tel=?", new String[]{WTID, mTel}, null, null, null, null);
        int count = 0;
        while (cursor.moveToNext()) {
            // Status is read as an int, so the stored text "1" counts as complete.
            int caseVariable = cursor.getInt(cursor.getColumnIndex("Status"));
            if (caseVariable == 1)
                count++;
        }
        cursor.close();
        return count;
    }

    //从数据库取出经纬度
    private List<LatLng> obtainLatLng() {
        // Appends every recorded coordinate for this task and user to mLatlngLists and returns
        // that same list.
        Cursor cursor = db.query("PatrolLatlng", null, "WTID=? and Tel=?", new String[]{mWTID, mTel}, null, null, null);
        while (cursor.moveToNext()) {
            double lat = cursor.getDouble(cursor.getColumnIndex("Lat"));
            double lng = cursor.getDouble(cursor.getColumnIndex("Lng"));
            mLatlngLists.add(new LatLng(lat, lng));
        }
        cursor.close();
        return mLatlngLists;
    }


    /**
     * 申请相机权限
     */

    private void requestPermission() {
        // On grant the scanner opens; on a permanent denial the settings page opens; otherwise a
        // failure tip is shown.
        XXPermissions.with(PatrolPoints.this)
                // 申请相机权限
                .permission(Permission.CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        toCaptureActivity();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            //被永久拒绝授权，请手动授予相机权限
                            XXPermissions.gotoPermissionSettings(PatrolPoints.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    /**
     * 跳转到扫码界面扫码
     */
    private void toCaptureActivity() {
        // Request code 0; the window goes along as epoch-millisecond strings, and the reply
        // arrives in onActivityResult.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("StartTime", String.valueOf(mStartTime));
        intent.putExtra("EndTime", String.valueOf(mEndTime));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen; the help icon, set up in onCreate, opens the usage
        // dialog.
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit:
                showHelpDialog();
                break;
        }
    }

    /**
     * 使用说明弹窗
     */
    private void showHelpDialog() {
        // The dialog can be dismissed with back or by a tap outside it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_help, null);
        alertDialog.setView(dialog);
        alertDialog.setCancelable(true);
        AlertDialog dialog2 = alertDialog.create();
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
    }

    public void onScan(View v) {
        // Without the camera permission a dialog is shown whose two listeners both lead to
        // scanning, one after requesting the permission and the other directly.
        boolean hasPermission = isHasPermission(this, "android.permission.CAMERA");
        if (hasPermission) {
            toCaptureActivity();
        } else {
            new AletDialog(this, "提示", "扫描二维码需要相机权限，请给予相机权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                @Override
                public void Confirm() {
                    requestPermission();// 获取相机权限
                }
            }, new AletDialog.OnAlertDialogListener() {
                @Override
                public void Confirm() {
                    toCaptureActivity();
                }
            }).show();
        }
    }

    /**
     * 格式化时间辅助类
     */
    public static String subStr(String mTime) {
        // Expects "yyyy-MM-ddTHH:mm:ss" and keeps the day plus hours and minutes, e.g. day 06 at
        // 08:30:15 gives "06日 08:30"; a string without T throws ArrayIndexOutOfBoundsException.
        String[] s1 = mTime.split("T");
        String[] s2 = s1[1].split(":");
        String[] s3 = s1[0].split("-");
        return s3[2] + "日 " + s2[0] + ":" + s2[1];
    }

    //重写onResume,onPause等方法，保证在activity的前后台切换和生命周期管理时地图也执行相应的操作
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is enabled here and disabled in onPause, since Android allows it
        // only while the activity is resumed.
        mMapView.onResume();
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
    }

    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle that its onCreate receives.
        mMapView.onSaveInstanceState(outState);
    }

    protected void onDestroy() {
        super.onDestroy();
        //销毁地图
        mMapView.onDestroy();
        // Dismisses the loading indicator in case the screen closes before the server replies.
        closeLoading();
    }

    /**
     * 定位
     */
    OnLocationChangedListener mListener;
    /**
     * Callback from the map that moves the location dot; null while deactivated.
     */
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this after setLocationSource; the handler may also call initLocation, and
        // its null check keeps a single client.
        mListener = listener;
        initLocation();
    }

    private void initLocation() {
        if (mlocationClient == null) {
            try {
                // A failed construction is rethrown unchecked, ending the activity rather than
                // running without location.
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            mLocationOption = new AMapLocationClientOption();

            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();

        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and clears it, so a later activate builds a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;

    }

    /**
     * Becomes 1 after the first location callback and is never reset, so the camera is centred
     * only once, even after deactivate and activate.
     */
    private int index = 0;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only error-free results are passed to the map's dot.
        if (mListener != null && amapLocation.getErrorCode() == 0) {
            mListener.onLocationChanged(amapLocation);
        }
        // After the first callback only the forwarding above runs.
        if (index != 0)
            return;
        index++;
        // If the first fix fails, the camera falls back to coordinates stored for the current CID
        // as "lng,lat" text split on ",".
        if (amapLocation.getErrorCode() != 0) {
            // Example: stored "10.5,20.25" gives latitude 20.25 and longitude 10.5.
            double lat = Double.parseDouble(UserInformation.getLatLng(mCurCid).split(",")[1]);
            double lng = Double.parseDouble(UserInformation.getLatLng(mCurCid).split(",")[0]);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        } else
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 15));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached through the SINGLE_TOP PendingIntent when a tag is read; the tag's parsed text
        // is compared with each point's AddressId.
        super.onNewIntent(intent);
        // Reset first, so a tag that matches no point leaves isNfc false.
        isNfc = false;
        String nfcResult = NfcUtil.parse(intent);
        for (int i = 0; i < mPatrolsPointDatas.size(); i++) {
            if (mPatrolsPointDatas.get(i).AddressId.equals(nfcResult)) {
                isNfc = true;
                // A match simulates a tap on row i, so it passes the same status checks as a
                // manual tap and sends isNfc "1" for status 4.
                mLvPatrolsPoint.performItemClick(mLvPatrolsPoint.getChildAt(i), i, mLvPatrolsPoint.getItemIdAtPosition(i));
                return;
            }
        }
        // No point of this task uses the tag that was read.
        showTip("此nfc设备不属于该巡更任务", 1000);

    }
}
