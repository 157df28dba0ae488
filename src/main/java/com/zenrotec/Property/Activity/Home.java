/*
 * Runs the app's home screen. On creation it sets up the map SDK, push, the GalleryFinal picker
 * and push registration, then checks free storage before it opens the database and builds the UI.
 * The grid menu comes from the server permission call, or from the cached JSON when offline.
 * Report-center entries are split out of that menu into mPermissions and handed to ReportCenter,
 * and the rest fill the grid, where a tap opens the activity named by the item's controller class.
 * Red dots are fetched only after the grid adapter exists, and the banner loads separately. The
 * Handler fields receive each service result on the main thread, keyed by msg.what.
 */
package com.zenrotec.Property.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.widget.GFImageView;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.MapsInitializer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.Activity.Contacts.Contacts;
import com.zenrotec.Property.Activity.Information.InformationDetails;
import com.zenrotec.Property.Activity.Notification.NotificationDetails;
import com.zenrotec.Property.Activity.ReportCenter.ReportCenter;
import com.zenrotec.Property.Activity.Services.ServicesStatus;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Service.UpdateApk;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.IpAddressInfo;
import com.zenrotec.Property.Utils.NetworkImageHolderView;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.Home_Banner;
import com.zenrotec.business.Entities.Home_Item;
import com.zenrotec.business.Entities.LoginJpushAlias;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class Home extends DefaultBaseActivity {
    /**
     * Static handle to the running home activity, assigned in initview so other screens can reach
     * it.
     */
    public static Activity mHome;
    private TextView mTvTitle;
    private ImageButton mIBtnBack;

    private ConvenientBanner mCBanner;
    private GridView mGvFunction;

    private BaseListViewAdapter mAdapter;

    private List<Home_Item> mHomeModuleDatas;//首页Grid模块集合
    private List<Home_Banner> mBannerDatas;//首页滚动图片数据集合
    private List<SmallRedDot> mSmallRedDatas;//小模块红点集合
    /**
     * Report-center items taken out of the grid menu. They are passed whole to ReportCenter as an
     * intent extra.
     */
    private List<Home_Item> mPermissions;//拥有的权限
    /**
     * Time in milliseconds of the last back press that showed the exit tip. Starting at 0 makes
     * the first press always show the tip.
     */
    private long mExitTime = 0;
    /**
     * Red-dot type codes from the last GetSmallRedWarn response, in server order. Both the dot
     * marking and the ServicesStatus extras read this list.
     */
    private List<Integer> mRedDots;//拥有的小红点
    private Account_Services mServices;

    private UpdateApk updateApk;
    private ZenroTecDBhelp mHelp;
    /**
     * Opened in createDB and handed to UpdateApk. It stays null when onCreate returns early on low
     * storage.
     */
    private SQLiteDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化服务
        mServices = new Account_Services(this);
        // Privacy consent flags are set before any other map call. The API key itself is applied
        // later, in handlerKey, once the server returns it.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        mServices.getAmapKey(handlerKey);

        // 初始化极光推送
        JPushInterface.setDebugMode(true);
        // Auto wakeup is turned off before JPushInterface.init so the setting is in place when
        // push starts.
        JCollectionAuth.enableAutoWakeup(this, false);
        JPushInterface.init(this);

        //配置gallery选择器
        ThemeConfig theme = new ThemeConfig.Builder().build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();
        CoreConfig coreConfig;
        // On API 23 and above, camera shots go to the app's own external Pictures directory. Older
        // versions keep the library's default photo folder.
        if (Build.VERSION.SDK_INT >= 23) {
            coreConfig = new CoreConfig.Builder(GSApplication.getInstance(), new GSImageLoader(), theme)
                    .setFunctionConfig(functionConfig)
                    .setTakePhotoFolder(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                    .build();
        } else {
            coreConfig = new CoreConfig.Builder(GSApplication.getInstance(), new GSImageLoader(), theme)
                    .setFunctionConfig(functionConfig)
                    .build();
        }
        GalleryFinal.init(coreConfig);

        IpAddressInfo ipAddressInfo = new IpAddressInfo(this);
        Log.e("ip", ipAddressInfo.getIpAddress());
        Log.e("JIGUANG", UserInformation.getPushStatus() + "");
        // Push status -1 means the user has not been asked yet, so the dialog is shown. Status 1
        // resumes push and registers this device's ID with the server again. Any other value, such
        // as 0 after a refusal, does nothing here.
        if (UserInformation.getPushStatus() == -1) {
            toSetPush();
        } else if (UserInformation.getPushStatus() == 1) {
            JPushInterface.resumePush(this);
            mServices.setLoginUserPush(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), JPushInterface.getRegistrationID(this), UserInformation.getUserInfo().Id, handler_login_user_push);
        }
        // 判断手机是否存在足够的存储空间（至少20M）
        if ((getAvailableInternalMemorySize() / 1024 / 1024) < 20) {
            showOutOfMemory();
            return;
        }
        // The database and update check run before the UI is built. requestPermission1 runs this
        // step again after a grant.
        createDB();
        initview();
    }


    public void initview() {
        // Assigned here rather than in onCreate, so mHome stays null if the low-storage branch
        // returned early.
        mHome = this;
        setContentView(R.layout.module_activity_home);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        // mPname is inherited from DefaultBaseActivity.
        mTvTitle.setText(mPname);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        // The back button is hidden but keeps its space, since home is the root screen. Exit is
        // handled in dispatchKeyEvent.
        mIBtnBack.setVisibility(View.INVISIBLE);

        mCBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        mGvFunction = (GridView) findViewById(R.id.gv_functions);

        // All lists are created fresh on each call, so no leftover items or dots carry over.
        mPermissions = new ArrayList<>();
        mRedDots = new ArrayList<>();
        mSmallRedDatas = new ArrayList<>();
        mHomeModuleDatas = new ArrayList<>();
        mBannerDatas = new ArrayList<>();

        //查询权限
        if (iSInternetState) {
            mServices.GetPermissionNew(UserInformation.getUserInfo().Tel, UserInformation.getUserInfo().SignToken, UserInformation.getUserInfo().Id, handlerPermission);
            initBannerData();
            mServices.Banner(UserInformation.getUserInfo().Tel, UserInformation.getUserInfo().SignToken, UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Pid, handlerBanner);
        } else {
            handleReportCenterPermission();
        }

    }

    // 登录后更新极光推送别名
    Handler handler_login_user_push = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        LoginJpushAlias loginJpushAlias = UserInformation.getAlias();
                        loginJpushAlias.JpushAlias = (String) msg.obj;
                        UserInformation.setAlias(loginJpushAlias);
                        JPushInterface.setAlias(Home.this, 1, loginJpushAlias.JpushAlias);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.e("oipoip", "111");
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.e("oipoip", "111");
                    break;

            }
            super.handleMessage(msg);
        }
    };

    // 获取高德地图Key
    Handler handlerKey = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    MapsInitializer.setApiKey((String) msg.obj);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.e("oipoip", "111");
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.e("oipoip", "111");
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Asks whether to allow push notifications. The first listener stores status 1 and registers
     * the user with the server. The second stores 0, which onCreate's check treats as "don't ask
     * again".
     */
    private void toSetPush() {

        AletDialog aletDialog = new AletDialog(Home.this, "提示",
                "是否允许推送通知消息，目的用于软件内部的消息提醒",
                getString(R.string.cancel), getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {

            @Override
            public void Confirm() {
                UserInformation.setPushStatus(1);
                mServices.setLoginUserPush(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), JPushInterface.getRegistrationID(Home.this), UserInformation.getUserInfo().Id, handler_login_user_push);

            }
        }, new AletDialog.OnAlertDialogListener() {

            @Override
            public void Confirm() {
                UserInformation.setPushStatus(0);
            }
        });
        aletDialog.show();


    }

    /**
     * Builds the grid menu from the server's permission JSON. Any response without data, and both
     * failure codes, fall back to a menu holding only the two local entries. In every branch the
     * resulting JSON is cached, which is what the offline path reads later.
     */
    Handler handlerPermission = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    Log.e("GetAPPMenu", "message.obj==" + msg.obj);
                    if (msg.obj != null) {

                        try {

                            // Both lists are cleared first so that a repeated response does not
                            // duplicate grid items or report entries.
                            mPermissions.clear();
                            mHomeModuleDatas.clear();
                            String dataStr = ((String) msg.obj);
                            // The two replace/append steps add local entries to the server's JSON
                            // array. "[{A}]" becomes "[{A}", then "[{A},{权限配置}]", then
                            // "[{A},{权限配置},{设置}]". An empty array takes the first entry
                            // without a leading comma. It also assumes the only ']' in the text is
                            // the closing bracket, since replace removes every one.
                            dataStr = dataStr.replace("]", "");
                            dataStr = dataStr + (dataStr.trim().endsWith("[") ? "" : ",") + "{\"NAME\":\"权限配置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.PermissionActivity\"}]";
                            dataStr = dataStr.replace("]", "");
                            dataStr = dataStr + ",{\"NAME\":\"设置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.Setting\"}]";
                            // The cache stores the text after the local entries are added, so the
                            // offline path shows the same two extra tiles.
                            UserInformation.setACachePermissionData(dataStr);
                            JSONDeserialize<Home_Item> jsonDeserialize = new JSONDeserialize(Home_Item.class, dataStr);
                            List<Home_Item> list = jsonDeserialize.toObjects();
                            mHomeModuleDatas.addAll(list);
                            // Items whose controller is one of the eight report-center classes are
                            // collected into mPermissions. They leave the grid but reach
                            // ReportCenter through the ReportCenter tile.
                            for (Home_Item item : mHomeModuleDatas) {
                                String androidController = item.ANDROND_CONTROLLER;

                                if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "polling.PollingReportActivity")) {

                                    mPermissions.add(item);

                                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "patrols.PatrolsReportActivity")) {

                                    mPermissions.add(item);

                                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "repair.RepairReportActivity")) {

                                    mPermissions.add(item);

                                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "complaint.ComplaintReportActivity")) {

                                    mPermissions.add(item);

                                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "fee.ReportDay")) {

                                    mPermissions.add(item);
                                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "enviroment.EnviromentHome")) {

                                    mPermissions.add(item);

                                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "car.CarReportHome")) {
                                    mPermissions.add(item);
                                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "newpolling.PollingReportList")) {
                                    mPermissions.add(item);
                                }

                            }
                            // removeAll drops exactly the instances just added to mPermissions,
                            // since both lists hold the same objects.
                            mHomeModuleDatas.removeAll(mPermissions);
                            //设置GridView数据
                            setGridViewDatas();
                            //处理小红点
                            if (iSInternetState) {
                                mServices.GetSmallRedWarn(mTel, mToken, mSid, mPid, HandlerGetSmallRedWarn);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //没有权限
                        try {
                            mHomeModuleDatas.clear();
                            // In this fallback, settings comes first and the permission config
                            // entry second, the reverse of the success path.
                            String dataStr = "[{\"NAME\":\"设置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.Setting\"}]";
                            dataStr = dataStr.replace("]", "");
                            // With the bracket removed and one entry appended, "[{S}]" becomes
                            // "[{S}" and then "[{S},{P}]".
                            dataStr = dataStr + ",{\"NAME\":\"权限配置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.PermissionActivity\"}]";
                            UserInformation.setACachePermissionData(dataStr);
                            JSONDeserialize<Home_Item> jsonDeserialize = new JSONDeserialize(Home_Item.class, dataStr);
                            List<Home_Item> list = jsonDeserialize.toObjects();
                            mHomeModuleDatas.addAll(list);
                            //设置GridView数据
                            setGridViewDatas();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A network failure produces the same two-entry menu, and that menu replaces the
                // cached JSON.
                case AsyncHttpClient.REQUEST_FAILURE:
                    try {
                        mHomeModuleDatas.clear();
                        String dataStr = "[{\"NAME\":\"设置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.Setting\"}]";
                        dataStr = dataStr.replace("]", "");
                        dataStr = dataStr + ",{\"NAME\":\"权限配置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.PermissionActivity\"}]";
                        UserInformation.setACachePermissionData(dataStr);
                        JSONDeserialize<Home_Item> jsonDeserialize = new JSONDeserialize(Home_Item.class, dataStr);
                        List<Home_Item> list = jsonDeserialize.toObjects();
                        mHomeModuleDatas.addAll(list);
                        //设置GridView数据
                        setGridViewDatas();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A service-level failure takes the same fallback as a network failure.
                case BaseServices.DATA_FAILURE:
                    try {
                        mHomeModuleDatas.clear();
                        String dataStr = "[{\"NAME\":\"设置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.Setting\"}]";
                        dataStr = dataStr.replace("]", "");
                        dataStr = dataStr + ",{\"NAME\":\"权限配置\",\"ANDROND_CONTROLLER\":\"com.zenrotec.Property.Activity.Settings.PermissionActivity\"}]";
                        UserInformation.setACachePermissionData(dataStr);
                        JSONDeserialize<Home_Item> jsonDeserialize = new JSONDeserialize(Home_Item.class, dataStr);
                        List<Home_Item> list = jsonDeserialize.toObjects();
                        mHomeModuleDatas.addAll(list);
                        //设置GridView数据
                        setGridViewDatas();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };


    /**
     * Offline path. It parses the cached menu JSON and splits out report-center items exactly as
     * the online handler does. If the cached text fails to parse, the trace is printed and no
     * adapter is set, so the grid stays empty.
     */
    private void handleReportCenterPermission() {
        try {

            mPermissions.clear();
            mHomeModuleDatas.clear();
            String dataStr = UserInformation.getACachePermissionData();
            Log.e("iopiop", "主页Item测试数据==" + dataStr);
            JSONDeserialize<Home_Item> jsonDeserialize = new JSONDeserialize(Home_Item.class, dataStr);
            List<Home_Item> list = jsonDeserialize.toObjects();
            mHomeModuleDatas.addAll(list);
            // This matches the same controllers as the online filter. Keep both lists in step when
            // adding a report type.
            for (Home_Item item : mHomeModuleDatas) {
                String androidController = item.ANDROND_CONTROLLER;

                if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "polling.PollingReportActivity")) {

                    mPermissions.add(item);

                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "patrols.PatrolsReportActivity")) {

                    mPermissions.add(item);

                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "repair.RepairReportActivity")) {

                    mPermissions.add(item);

                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "complaint.ComplaintReportActivity")) {

                    mPermissions.add(item);

                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "fee.ReportDay")) {

                    mPermissions.add(item);
                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "enviroment.EnviromentHome")) {

                    mPermissions.add(item);

                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "car.CarReportHome")) {

                    mPermissions.add(item);


                } else if (androidController.equals("com.zenrotec.Property.Activity.ReportCenter." + "newpolling.PollingReportList")) {
                    mPermissions.add(item);
                }

            }
            // Logged count is the number of tiles after report-center items are removed.
            mHomeModuleDatas.removeAll(mPermissions);
            Log.e("iopiop", "主页Item测试数据mHomeModuleDatas==" + mHomeModuleDatas.size());
            //设置GridView数据
            setGridViewDatas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks grid items that have pending work. The response's Type values are copied into
     * mRedDots, and each item is then checked against the code-to-controller pairs. For example,
     * types [0, 7] light the OrderStatus and ServicesStatus tiles. Flags are only ever set to true
     * here; a later response with fewer types does not clear them.
     */
    Handler HandlerGetSmallRedWarn = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mSmallRedDatas.clear();
                        // The unchecked cast relies on the service putting a collection of
                        // SmallRedDot in msg.obj.
                        mSmallRedDatas.addAll((Collection<? extends SmallRedDot>) msg.obj);
                        int size = mSmallRedDatas.size();
                        mRedDots.clear();
                        // Indexes run from 0 in order, so add(i, ...) appends and mRedDots keeps
                        // the response order.
                        for (int i = 0; i < size; i++) {
                            mRedDots.add(i, mSmallRedDatas.get(i).Type);
                        }
                        Log.e("xiaohongdian", "mRedDots==" + String.valueOf(mRedDots));
                        for (Home_Item item : mHomeModuleDatas) {
                            String controller = item.ANDROND_CONTROLLER;
                            //服务的6、7、8合为一个红点，其余类型对应各自模块
                            if ((mRedDots.contains(6) || mRedDots.contains(7) || mRedDots.contains(8)) && controller.equals("com.zenrotec.Property.Activity.Services.ServicesStatus")) {
                                item.isShowRedDot = true;
                            } else if (mRedDots.contains(0) && controller.equals("com.zenrotec.Property.Activity.Orders.OrderStatus")) {
                                item.isShowRedDot = true;
                            } else if (mRedDots.contains(1) && controller.equals("com.zenrotec.Property.Activity.Patrols.PatrolsNew")) {
                                item.isShowRedDot = true;
                            } else if (mRedDots.contains(2) && controller.equals("com.zenrotec.Property.Activity.Polling.PollingTaskList")) {
                                item.isShowRedDot = true;
                            } else if (mRedDots.contains(3) && controller.equals("com.zenrotec.Property.Activity.Notification.Notification")) {
                                item.isShowRedDot = true;
                            } else if (mRedDots.contains(4) && controller.equals("com.zenrotec.Property.Activity.InternalNews.InternalNews")) {
                                item.isShowRedDot = true;
                            } else if (mRedDots.contains(9) && controller.equals("com.zenrotec.Property.Activity.Steward.Steward")) {
                                item.isShowRedDot = true;
                            } else {
                                // The cleaning tile check and the adapter refresh sit inside the
                                // final branch. A refresh therefore runs once for each item that
                                // matched none of the earlier pairs.
                                if (mRedDots.contains(10) && controller.equals("com.zenrotec.Property.Activity.Cleaning.Clean")) {
                                    item.isShowRedDot = true;
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    break;
                case BaseServices.DATA_FAILURE:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Banner items are appended to mBannerDatas. They stay in step with click positions because
     * the same list is given to setPages. Pages turn every 3000 ms until onPause stops them.
     */
    Handler handlerBanner = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Not cleared before adding. The request is made once per initview, and
                        // initview starts with a fresh list.
                        mBannerDatas.addAll((Collection<? extends Home_Banner>) msg.obj);
                        mCBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, mBannerDatas).startTurning(3000);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    break;
                case BaseServices.DATA_FAILURE:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sets the banner height and its page indicator and click routing. The click handler reads
     * mBannerDatas by position, so it must be the same list later given to setPages.
     */
    private void initBannerData() {
        //设置1：2.42比例
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) mCBanner.getLayoutParams();
        // The height is the screen width in pixels divided by 2.42 and truncated to int. For
        // example, 1080 px gives 446.28, so 446.
        bannerParams.height = (int) (Utility.getScreenWidthforPX(this) / 2.42f);
        mCBanner.setLayoutParams(bannerParams);

        //分页指示器
        mCBanner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                //item点击监听
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Home_Banner banner = mBannerDatas.get(position);
                        // Type "N" opens NotificationDetails with id, Title, URL and ShareURL.
                        // Type "I" opens InformationDetails with a lowercase "url" key. Any other
                        // type does nothing. The key spellings must match what each target
                        // activity reads.
                        if (banner.type.equals("N")) {
                            HashMap<String, String> parm = new HashMap<>();
                            parm.put("id", banner.Id);
                            parm.put("Title", banner.Title);
                            parm.put("URL", banner.Url);
                            parm.put("ShareURL", banner.ShareURL);
                            parm.put("from_home", "true");
                            gotoActivity(NotificationDetails.class.getName(), parm);

                        } else if (banner.type.equals("I")) {
                            HashMap<String, String> parm = new HashMap<>();
                            parm.put("url", banner.Url);
                            parm.put("Title", banner.Title);
                            parm.put("ShareURL", banner.ShareURL);
                            parm.put("from_home", "true");
                            gotoActivity(InformationDetails.class.getName(), parm);
                        }
                    }
                });

    }


    /**
     * Builds a new adapter over mHomeModuleDatas itself rather than a copy, so later isShowRedDot
     * changes show up after notifyDataSetChanged. The click listener routes by controller name.
     */
    private void setGridViewDatas() {
        mAdapter = new BaseListViewAdapter<Home_Item>(Home.this, R.layout.item_home, mHomeModuleDatas) {
            @Override
            public void convert(BaseViewHolder helper, Home_Item item) {
                helper.setText(R.id.tv_function_title, item.NAME);
                ImageView iconImageView = helper.getView(R.id.iv_function_icon);
                ImageView smallRedDot = helper.getView(R.id.iv_small_red_dot);

                // The two locally added entries carry no IMAGE, so bundled icons are used for
                // them. Other items load their icon through Glide from the URL built by
                // GetImageUrl.
                if (item.ANDROND_CONTROLLER.equals("com.zenrotec.Property.Activity.Settings.Setting")){
                    iconImageView.setImageResource(R.mipmap.home_setting);
                }else if (item.ANDROND_CONTROLLER.equals("com.zenrotec.Property.Activity.Settings.PermissionActivity")){
                    iconImageView.setImageResource(R.mipmap.icon_config);
                }else if (item.IMAGE != null){
                    Glide.with(Home.this).load(mServices.GetImageUrl(item.IMAGE)).into(iconImageView);
                }
                // The dot is set both ways because grid cells are reused, and a recycled view
                // could otherwise keep another item's dot.
                if (item.isShowRedDot) {
                    smallRedDot.setVisibility(View.VISIBLE);
                } else {
                    smallRedDot.setVisibility(View.GONE);
                }
            }
        };
        mGvFunction.setAdapter(mAdapter);
        mGvFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //android_Controller路由
                Home_Item home_item = mHomeModuleDatas.get(position);
                String android_Controller = home_item.ANDROND_CONTROLLER;
                switch (android_Controller) {
                    case "com.zenrotec.Property.Activity.Contacts.Contacts":
                        HashMap<String, String> parm = new HashMap<>();
                        parm.put("FROM_CLASSNAME", Home.class.getName());
                        gotoActivity(Contacts.class.getName(), parm);
                        break;
                    case "com.zenrotec.Property.Activity.MeterReading.CommunityList":
                    case "com.zenrotec.Property.Activity.Patrols.PatrolsNew":
                    case "com.zenrotec.Property.Activity.EntranceGuard.EntranceGuardList":
                    case "com.zenrotec.Property.Activity.EntryManagement.EntryManagement":
                    case "com.zenrotec.Property.Activity.VehicleManagement.ParkingFeeLists":
                    case "com.zenrotec.Property.Activity.NewPolling.TodayTaskList":
                    case "com.zenrotec.Property.Activity.Cleaning.Clean":
                    // These modules need storage and camera access. Without it, a dialog leads to
                    // requestPermission1, whose grant callback only reruns createDB, so the user
                    // has to tap the tile again to open it.
                    case "com.zenrotec.Property.Activity.Fee.Query2":
                        //存储空间权限和相机权限
                        if (!isHasPermission(Home.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                            String leftString = getString(R.string.cancel);
                            String rightString = getString(R.string.confirm);
                            AletDialog.OnAlertDialogListener onAlertDialogListener = new AletDialog.OnAlertDialogListener() {

                                @Override
                                public void Confirm() {
                                    requestPermission1();
                                }
                            };
                            new AletDialog(Home.this, "提示",
                                    "请给予本应用访问储存空间的权限和相机权限，用于存储本地数据功能、扫码、拍照",
                                    leftString, rightString, onAlertDialogListener).show();
                        } else {
                            try {
                                // The activity is loaded by class name. An unknown name only
                                // prints the exception, and nothing opens.
                                Class<?> tClass = Class.forName(home_item.ANDROND_CONTROLLER);
                                startActivity(new Intent(Home.this,tClass));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Each of the service red-dot types 6, 7 and 8 that is present is passed as
                    // its own extra, so ServicesStatus can tell which ones are pending.
                    case "com.zenrotec.Property.Activity.Services.ServicesStatus":
                        HashMap<String, String> parm2 = new HashMap<>();
                        if (mRedDots.contains(6)){
                            parm2.put("SmallRedDot6", "6");
                        }
                        if (mRedDots.contains(7)){
                            parm2.put("SmallRedDot7", "7");
                        }
                        if (mRedDots.contains(8)){
                            parm2.put("SmallRedDot8", "8");
                        }
                        gotoActivity(ServicesStatus.class.getName(),parm2);
                        break;
                    case "com.zenrotec.Property.Activity.ReportCenter.ReportCenter":
                        Intent intent = new Intent(Home.this, ReportCenter.class);
                        // The report-center items filtered out of the menu travel as the
                        // "ReportCenter" extra.
                        intent.putExtra("ReportCenter", (Serializable) mPermissions);
                        startActivity(intent);
                        break;
                    default:
                        try {
                            Class<?> tClass = Class.forName(home_item.ANDROND_CONTROLLER);
                            startActivity(new Intent(Home.this,tClass));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止自动翻页
        if (mCBanner != null) {
            mCBanner.stopTurning();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showTip(getString(R.string.home_exit_app));
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Not cancelable, so one of the two buttons must be chosen. Confirm opens Login and finishes
     * this activity. Close only dismisses, leaving this activity without a layout, since onCreate
     * returned early.
     */
    public void showOutOfMemory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("手机内存不足，清理内存后重新登录").setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoActivityAndFinish(Login.class.getName(), null);
                            }
                        }).setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Requests storage and camera through XXPermissions. A grant reruns createDB, which builds a
     * new helper, database and UpdateApk and checks for updates again. A permanent denial opens
     * the app's system permission settings; any other denial shows a tip.
     */
    private void requestPermission1() {
        XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA
                )
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        Log.e("xpxpxp", "isAll==" + all);
                        Log.e("xpxpxp", "granted==" + granted.toString());
                        createDB();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(Home.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });

    }


    /**
     * Opens the local database and passes it to UpdateApk, which starts the update check. Called
     * from onCreate and after a permission grant.
     */
    private void createDB() {
        mHelp = new ZenroTecDBhelp(this);
        mDatabase = mHelp.getReadableDatabase();
        updateApk = new UpdateApk(Home.this, gsApplication, mDatabase);
        updateApk.checkUpdate();

    }

    /**
     * Returns the free bytes on the data partition as available blocks times block size. Both are
     * longs, so the product does not overflow int: 5,000,000 blocks of 4096 bytes gives
     * 20,480,000,000 bytes.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * GalleryFinal 使用的图片加载器，基于 Glide 实现。
     */
    class GSImageLoader implements ImageLoader {

        @Override
        public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
            Glide.with(Home.this.getApplicationContext())
                    .load("file://" + path)
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {
        }
    }


}
