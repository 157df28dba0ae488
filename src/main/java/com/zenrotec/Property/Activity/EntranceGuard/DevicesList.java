/*
 * Lists the community's door devices and opens them or syncs their clocks over Bluetooth LE. Two
 * scans run side by side: a library search whose device names yield IDs and MAC addresses, and a
 * BlueLockPub scan that yields LEDevice objects. When the BlueLockPub scan ends, the community's
 * key chain is fetched, and initAdapter moves in-range devices to the top. Tapping a type 1 device
 * connects, enables notifications and writes a first command; it answers the 38-char reply with a
 * second command and treats a 14-char reply as success. Other types go through BlueLockPub and
 * report back in LocalCallBack, while a Timer driving TimerHandler ends waits that run too long.
 */
package com.zenrotec.Property.Activity.EntranceGuard;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ClientManager;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.business.Entities.KeyChain;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.EntranceGuard_Services;
import com.zenrotec.goldensteward.library.BluetoothClient;
import com.zenrotec.goldensteward.library.connect.listener.BluetoothStateListener;
import com.zenrotec.goldensteward.library.connect.options.BleConnectOptions;
import com.zenrotec.goldensteward.library.connect.response.BleNotifyResponse;
import com.zenrotec.goldensteward.library.connect.response.BleWriteResponse;
import com.zenrotec.goldensteward.library.search.SearchRequest;
import com.zenrotec.goldensteward.library.search.SearchResult;
import com.zenrotec.goldensteward.library.search.response.SearchResponse;
import com.zenrotec.goldensteward.library.utils.ByteUtils;
import com.zenrotec.httputils.AsyncHttpClient;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 门禁设备列表
 */
public class DevicesList extends DefaultBaseActivity {
    private static final String TAG = "DevicesList";
    private TextView mTvRefresh,mTvEmptyData;
    private ImageButton mIBtnBack;
    private RecyclerView mRv;
    private EntranceGuard_Services mServices;
    private String mCommunityName, mCommunityId;
    //扫描到的门禁设备ID
    private String mDeviceID;
    /**
     * Backs the adapter; after initAdapter it also holds empty KeyChain placeholders used as
     * full-width header rows.
     */
    private List<KeyChain> mKeyChanDatas;
    /**
     * Maps a scanned device ID to its MAC address; only the library search fills it, so only type
     * 1 devices are looked up here.
     */
    private HashMap<String, String> mMac;
    //上个界面传过来的标识
    private String mFromClass;
    //当前正在连接的蓝牙设备的mac、密码
    private String mCurMac, mCurPsw, mID;
    //读写服务的uuid
    private UUID mServiceUUID, mCharacterUUID;
    /**
     * Two-digit lowercase hex check code of the most recently built command; every command build
     * overwrites it.
     */
    private String JYM;
    //开门等待时显示
    private AlertDialog.Builder mBuilder;
    //加载对话框
    private AlertDialog mDialog;
    //传输过程中接收返回值存储
    private String mReceiveStr;
    //加载动画
    private ObjectAnimator animator;
    //记录一次开门具体通信的哪一步
    private int mCurIndex = 0;
    //扫描到的设备ID
    private List<String> mScanedDeviceID, mTransDeviceIDList;
    private TextView tvMsg;

    //上传日志后台需要的时间格式(yyyy-MM-dd HH:mm)
    private SimpleDateFormat mFormat;
    /**
     * Recreated each time a clock-sync second command is built.
     */
    SimpleDateFormat mFormat2;
    private MyTimerTask mTask;
    //用于超时没开门成功就自动退出
    private Timer mTimer;
    //计时次数
    private int mTimerCount;

    /**
     * Built only when online in initView; it stays null otherwise.
     */
    private BleConnectOptions mOptions;
    private BluetoothClient mClient;
    private BlueLockPub mBlueLockPub;
    /**
     * Maps device ID to LEDevice, filled by LocalCallBack.scanDeviceCallBack and read when a
     * non-type-1 device is tapped.
     */
    private HashMap<String, LEDevice> mDhDevices;


    /**
     * Reads the intent extras, creates the collections and fixes the service and characteristic
     * UUIDs used for both notify and write. It starts the first scan only when online; offline,
     * the no-network hint replaces the list and mOptions stays null.
     */
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_entrance_guard_deviceslist);
        mFromClass = getIntent().getStringExtra("FromClass");
        mCommunityId = getIntent().getStringExtra("CommunityID");
        mCommunityName = getIntent().getStringExtra("CommunityName");
        mMac = new HashMap<>();
        mDhDevices = new HashMap<>();
        mKeyChanDatas = new ArrayList<>();
        mScanedDeviceID = new ArrayList<>();
        mTransDeviceIDList = new ArrayList<>();
        mServiceUUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
        mCharacterUUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Registering here means any Bluetooth on/off change reruns initBluetoothParams through
        // mBluetoothStateListener.
        mClient = new BluetoothClient(this);
        mClient.registerBluetoothStateListener(mBluetoothStateListener);
        mServices = new EntranceGuard_Services(this);
        TextView mTitle = findViewById(R.id.header_title);
        mTvRefresh = findViewById(R.id.header_text);
        mIBtnBack = findViewById(R.id.header_back);
        TextView mTvHint = findViewById(R.id.tv_no_net);
        mTvEmptyData = findViewById(R.id.tv_no_data);
        mTitle.setText(mCommunityName);
        mTvRefresh.setText("刷新");
        mRv = findViewById(R.id.rv_recyclerview);
        mBlueLockPub = BlueLockPub.bleLockInit(this);
        // The callback has to be set before any scan or open starts, since scan hits, scan end and
        // open results arrive only through LocalCallBack.
        BlueLockPub.bleLockInit(this).setResultCallBack(new LocalCallBack());
        if (iSInternetState) {
            Log.e(TAG, "initView: ");
            initBluetoothParams();//初始化蓝牙参数
            mOptions = new BleConnectOptions.Builder()
                    .setConnectRetry(3)   // 连接如果失败重试3次
                    .setConnectTimeout(3000)   // 连接超时3s
                    .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                    .setServiceDiscoverTimeout(3000)  // 发现服务超时3s
                    .build();
        } else {
            mTvHint.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
        }
    }

    /**
     * Rescans only when no FromClass extra is set (the swap-card path clears it) and the device is
     * online. The scanned-ID lists are cleared, but mMac and mDhDevices keep entries from earlier
     * scans.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(mFromClass) && iSInternetState) {
            mScanedDeviceID.clear();
            mTransDeviceIDList.clear();
            mBlueLockPub = BlueLockPub.bleLockInit(this);
            BlueLockPub.bleLockInit(this).setResultCallBack(new LocalCallBack());
            initBluetoothParams();//初始化蓝牙参数
        }
    }

    /**
     * Returns early when mClient is null. Otherwise it unregisters the state listener, stops the
     * dialog and spinner, and drops the connection and queued requests for the last MAC used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mClient==null)
            return;
        mClient.unregisterBluetoothStateListener(mBluetoothStateListener);
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        if (animator != null && animator.isRunning())
            animator.end();
        if (!TextUtils.isEmpty(mCurMac)) {
            mClient.disconnect(mCurMac);
            mClient.clearRequest(mCurMac, 0);
        }
    }

    /**
     * 将扫描到并且钥匙里面还在钥匙链里面的设备移动到列表最上面
     */
    private void initAdapter() {
        boolean getTrans = false;
        mTransDeviceIDList.clear();
        // Matched items are removed and reinserted at index 0, so items further along keep their
        // index and none are skipped. Later matches end up ahead of earlier ones.
        for (int i = 0; i < mKeyChanDatas.size(); i++) {
            if (mScanedDeviceID.contains(mKeyChanDatas.get(i).EntranceGuardId)) {
                mTransDeviceIDList.add(mKeyChanDatas.get(i).EntranceGuardId);
                KeyChain mKeyChain = mKeyChanDatas.get(i);
                mKeyChanDatas.remove(i);
                mKeyChanDatas.add(0, mKeyChain);
                getTrans = true;
            }
        }
        if (getTrans) {
            // The separator is added only when some keys are out of range, so it splits the
            // scanned group from the rest.
            if (mTransDeviceIDList.size() > 0 && mKeyChanDatas.size() > mTransDeviceIDList.size())
                mKeyChanDatas.add(mTransDeviceIDList.size(), new KeyChain());
        } else {
            mTransDeviceIDList.clear();
        }
        mKeyChanDatas.add(0, new KeyChain());
        RvDeviceAdapter adapter = new RvDeviceAdapter(this, mTransDeviceIDList, mKeyChanDatas);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // Two columns; header rows take both. In the example above, positions 0 and 2 (trans size
        // 1 + 1) span 2 and the device rows span 1.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When every key was scanned, or none was, only the head row at position 0 is full
                // width.
                if (mTransDeviceIDList.size() > 0 && mTransDeviceIDList.size() < mKeyChanDatas.size()) {
                    return position == 0 || position == mTransDeviceIDList.size() + 1 ? 2 : 1;
                } else {
                    return position == 0 ? 2 : 1;
                }

            }
        });
        mRv.setLayoutManager(manager);
        mRv.setAdapter(adapter);
        adapter.setOnItemOnClicListener(new RvDeviceAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                // Marks this as an open rather than a clock sync, which selects the dialog text,
                // the second command's form and the outcome messages.
                isResetClock = false;
                // With Bluetooth off, no door attempt is made on this tap; confirming turns
                // Bluetooth on and rescans.
                if (!mClient.isBluetoothOpened()) {
                    DialogUtils.secondConfirm(DevicesList.this, "当前蓝牙处于关闭状态，请先打开蓝牙扫描门禁设备，再进行开门", new DialogUtils.IDialogListener() {
                        @Override
                        public void confirm() {
                            mClient.openBluetooth();
                            initBluetoothParams();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    // Restarting the timer and zeroing the count makes TimerHandler's limit count
                    // from this tap, not from an earlier operation.
                    if (mTimer != null) mTimer.cancel();
                    mTimerCount = 0;
                    mTimer = new Timer();
                    mTask = new MyTimerTask();
                    mTimer.schedule(mTask, 1000, 3000);
                    // Type 1 doors use the two-step command exchange over mClient and need a MAC
                    // from the ZENROTEC scan. Every other type goes through BlueLockPub and needs an
                    // LEDevice from its scan.
                    if (mKeyChanDatas.get(pos).DeviceType == 1) {
                        mCurIndex = 0;
                        mID = mKeyChanDatas.get(pos).Id;
                        // Empty when the library search has not seen a name carrying this
                        // EntranceGuardId, which is reported as out of range.
                        mCurMac = mMac.get(mKeyChanDatas.get(pos).EntranceGuardId);
                        mCurPsw = mKeyChanDatas.get(pos).EntranceGuardPassword;
                        Log.e("spspsp", "mCurMac==" + mCurMac);
                        Log.e("spspsp", "Name==" + mKeyChanDatas.get(pos).Name);
                        Log.e("spspsp", "mID==" + mID);
                        if (TextUtils.isEmpty(mCurMac)) {
                            showTip("当前设备不在扫描范围内");
                        } else {
                            showLoadingCannotCancel();
                            // First command layout: "00" + password + "0021" run through
                            // Util.EnCode with the byte parsed from "89" and hex-encoded; the
                            // whole is framed as "06" + payload + "89" + check code. The check
                            // code is Util.GetJiaoYanCode over everything before it.
                            String mOpenSendStr = Util.bytesToHexString(Util.EnCode("00" + mCurPsw + "0021", Util.hexStringToBytes("89")[0]));
                            int firstJY = Util.GetJiaoYanCode("06" + mOpenSendStr + "89");
                            // %02x pads to two lowercase digits, e.g. 10 becomes "0a".
                            JYM = String.format("%02x", firstJY);
                            //开门第一条指令
                            final String mFirstSendCmd = "06" + mOpenSendStr + "89" + JYM;
                            // On success, notifications go to mNotifyRsp before the write, with a
                            // 500 ms pause between them. The device's replies are then handled by
                            // mNotifyRsp.onNotify, and write failures by mWriteRsp.
                            mClient.connect(mCurMac, mOptions, (code, profile) -> {
                                if (code == BluetoothClient.REQUEST_SUCCESS) {
                                    //连接成功
                                    Log.e("opopop", "connect--->REQUEST_SUCCESS");
                                    ClientManager.getClient().notify(mCurMac, mServiceUUID, mCharacterUUID, mNotifyRsp);
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(mFirstSendCmd), mWriteRsp);
                                } else {
                                    // Connection failure ends the attempt here: the dialog closes,
                                    // the timer stops and a failed-open log with the connection
                                    // reason is sent.
                                    if (mDialog != null && mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                    showTip("开门失败");
                                    mTimer.cancel();
                                    insertCPUOpenDoorFailedLog("连接失败");
                                    Log.e("spspsp", "connect--->REQUEST_FAILED");
                                }
                            });
                        }
                    } else {
                        // For these devices the EntranceGuardId is both the log ID (mID) and the
                        // key into mDhDevices.
                        String mEntranceGuardId = mKeyChanDatas.get(pos).EntranceGuardId;
                        String mDHEntranceGuardPsw = mKeyChanDatas.get(pos).EntranceGuardPassword;
                        mID = mEntranceGuardId;
                        LEDevice mLEDevice = mDhDevices.get(mEntranceGuardId);
                        Log.e("spspsp", "leDevice==" + mLEDevice);
                        Log.e("spspsp", "mDHEntranceGuardId==" + mEntranceGuardId);
                        if (null == mLEDevice) {
                            showTip("当前设备不在扫描范围内");
                            return;
                        }
                        showLoadingCannotCancel();
                        // The outcome arrives in LocalCallBack.openCloseDeviceCallBack, which
                        // closes the dialog and cancels the timer.
                        mBlueLockPub.oneKeyOpenDevice(mLEDevice, mEntranceGuardId, mDHEntranceGuardPsw);
                    }
                }
            }
        });
        // Clearing mFromClass makes onResume rescan on return. The target screen gets the
        // community and the tapped device's ID and password.
        adapter.setSwapCardOnClicListener(new RvDeviceAdapter.OnSwapCardClickListener() {
            @Override
            public void onSwapCardClick(int position) {
                mFromClass = null;
                HashMap<String, String> map = new HashMap<>();
                map.put("COMMUNITYID", mCommunityId);
                map.put("COMMUNITYNAME", mCommunityName);
                map.put("DeviceID", mKeyChanDatas.get(position).getEntranceGuardId());
                map.put("DevicePsw", mKeyChanDatas.get(position).getEntranceGuardPassword());
                gotoActivity(EntranceGuardSwipingCard.class.getName(), map);


            }
        });
        // Same flow as an open, but isResetClock is true, so mNotifyRsp builds the "0D" clock
        // command. Only type 1 devices are handled here.
        adapter.setClockOnClicListener(new RvDeviceAdapter.OnClock() {
            @Override
            public void onResetClock(int position) {
                isResetClock = true;
                if (!mClient.isBluetoothOpened()) {
                    DialogUtils.secondConfirm(DevicesList.this, "当前蓝牙处于关闭状态，请先打开蓝牙扫描门禁设备，再进行开门", new DialogUtils.IDialogListener() {
                        @Override
                        public void confirm() {
                            mClient.openBluetooth();
                            initBluetoothParams();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    if (mTimer != null) mTimer.cancel();
                    mTimerCount = 0;
                    mTimer = new Timer();
                    mTask = new MyTimerTask();
                    mTimer.schedule(mTask, 1000, 3000);
                    if (mKeyChanDatas.get(position).DeviceType == 1) {
                        mCurIndex = 0;
                        mID = mKeyChanDatas.get(position).Id;
                        mCurMac = mMac.get(mKeyChanDatas.get(position).EntranceGuardId);
                        mCurPsw = mKeyChanDatas.get(position).EntranceGuardPassword;
                        Log.e("opopop", "mCurMac==" + mCurMac);
                        if (TextUtils.isEmpty(mCurMac)) {
                            showTip("当前设备不在扫描范围内");
                        } else {
                            showLoadingCannotCancel();
                            String mOpenSendStr = Util.bytesToHexString(Util.EnCode("00" + mCurPsw + "0021", Util.hexStringToBytes("89")[0]));
                            int firstJY = Util.GetJiaoYanCode("06" + mOpenSendStr + "89");
                            JYM = String.format("%02x", firstJY);
                            //开门第一条指令
                            final String mFirstSendCmd = "06" + mOpenSendStr + "89" + JYM;
                            mClient.connect(mCurMac, mOptions, (code, profile) -> {
                                if (code == BluetoothClient.REQUEST_SUCCESS) {
                                    //连接成功
                                    Log.e("opopop", "connect--->REQUEST_SUCCESS");
                                    ClientManager.getClient().notify(mCurMac, mServiceUUID, mCharacterUUID, mNotifyRsp);
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(mFirstSendCmd), mWriteRsp);
                                } else {
                                    // Unlike the open path, a failed connect here only shows the
                                    // sync-failed tip and sends no server log.
                                    if (mDialog != null && mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                    showTip("同步失败");
                                    mTimer.cancel();
                                    Log.e("opopop", "connect--->REQUEST_FAILED");
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示loading对话框(不能取消)
     */
    public void showLoadingCannotCancel() {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_anim, null);
        tvMsg = view.findViewById(R.id.tv_message);
        if (isResetClock) {
            tvMsg.setText("同步中");
        } else {
            tvMsg.setText("开门中");
        }

        if (mDialog == null) {
            mDialog = mBuilder.create();
        }
        mDialog.setCanceledOnTouchOutside(false);
        // The window's content view is replaced after show(), so the 240x240 px dialog displays
        // the inflated loading view on a default ColorDrawable background.
        mDialog.show();
        // Without a window it returns before the spinner starts or the view is attached.
        if (mDialog.getWindow() == null) return;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.height = 240;
        lp.width = 240;
        mDialog.getWindow().setAttributes(lp);
        startAnimation(view);
        mDialog.getWindow().setContentView(view);
    }

    /**
     * 开始自定制动画
     *
     * @param view
     */
    private void startAnimation(View view) {

        ImageView img = view.findViewById(R.id.iv);
        float start = 0;
        animator = ObjectAnimator.ofFloat(img, "Rotation", start, 360);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1500);
        animator.start();
    }

    /**
     * 通知开启后进行一次操作
     */
    private void openNotify() {

        mClient.notify(mCurMac, mServiceUUID, mCharacterUUID, new BleNotifyResponse() {
            @Override
            public void onResponse(int i) {
                if (i == BluetoothClient.REQUEST_SUCCESS) {
                    //通知开启成功
                    Log.e("spspsp", "notify--->REQUEST_SUCCESS");
                    String mOpenSendStr = Util.bytesToHexString(Util.EnCode("00" + mCurPsw + "0021", Util.hexStringToBytes("89")[0]));
                    int firstJY = Util.GetJiaoYanCode("06" + mOpenSendStr + "89");
                    JYM = String.format("%02x", firstJY);
                    //开门第一条指令
                    String mFirstSendCmd = "06" + mOpenSendStr + "89" + JYM;
                    Log.e("spspsp", "firstSendStr==" + mFirstSendCmd);
                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(mFirstSendCmd), new BleWriteResponse() {
                        @Override
                        public void onResponse(int i) {
                            if (i == BluetoothClient.REQUEST_SUCCESS) {
                                Log.e("spspsp", "第1次写入成功");
                            } else {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                showTip("开门失败");
                                mTimer.cancel();
                                insertCPUOpenDoorFailedLog("第1次写入失败");
                                mClient.disconnect(mCurMac);
                            }
                        }
                    });

                } else {
                    // Failure to enable notifications clears queued requests and disconnects
                    // before the failure is reported and logged.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    mClient.clearRequest(mCurMac, 4);
                    mClient.disconnect(mCurMac);
                    showTip("开门失败");
                    mTimer.cancel();
                    Log.e("spspsp", "notify--->REQUEST_FAILED");
                    insertCPUOpenDoorFailedLog("通知失败");
                }
            }

            @Override
            public void onNotify(UUID uuid, UUID uuid1, byte[] bytes) {
                mReceiveStr = ByteUtils.byteToString(bytes);
                Log.e("spspsp", "222mReceiveStr==" + mReceiveStr);
                // Step 0 accepts only a 38-char reply. Chars 2..34 are decoded with chars 34..36,
                // and decoded chars 30..32 give N through Util.hexStringToAlgorism. The key is the
                // Nth two-char byte of decoded chars 8..30, e.g. N=3 takes chars 4..6 of that
                // 22-char slice. N outside 1..11 makes substring throw.
                if (mCurIndex == 0 && mReceiveStr.length() == 38) {
                    mCurIndex++;

                    String mTemStr = Util.DeCode(mReceiveStr.substring(2, 34), mReceiveStr.substring(34, 36));
                    int Server_Length = Util.hexStringToAlgorism(mTemStr.substring(30, 32));
                    String EncryptionKey = mTemStr.substring(8, 30).substring((Server_Length - 1) * 2, Server_Length * 2);
                    String secondSendStr = "";
                    // Clock payload is two hex digits each for year (last two digits), month and
                    // day, then "0" + Calendar.DAY_OF_WEEK (1..7), then hour, minute and second.
                    // E.g. minute 23 gives "17" and minute 5 gives "05".
                    if (isResetClock) {
                        mFormat2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        Date mCurDate = new Date();
                        String mTime = mFormat2.format(mCurDate);
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        String mDate2 = operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(2, 4)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(4, 6)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(6, 8)))) + "0" + day +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(8, 10)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(10, 12)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(12, 14))));

                        // Clock command: "0D" + EnCode("00" + password + key + "03" + date, first
                        // key byte) + key + check code over all of that.
                        String mSecendSend = "00" + mCurPsw + EncryptionKey + "03" + mDate2;
                        secondSendStr = "0D" + Util.bytesToHexString(Util.EnCode(mSecendSend, Util.hexStringToBytes(EncryptionKey)[0])) + EncryptionKey;
                        int secondJY = Util.GetJiaoYanCode(secondSendStr);
                        JYM = String.format("%02x", secondJY);
                        secondSendStr = secondSendStr + JYM;

                        Log.e("opopop", "secondSendStr==" + secondSendStr);
                        Log.e("opopop", "secondSendStr==" + secondSendStr.length());
                    } else {
                        // Open command: "06" + EnCode("00" + password + key + "15", first key
                        // byte) + key + check code.
                        String mSecendSend = "00" + mCurPsw + EncryptionKey + "15";
                        secondSendStr = "06" + Util.bytesToHexString(Util.EnCode(mSecendSend, Util.hexStringToBytes(EncryptionKey)[0])) + EncryptionKey;
                        int secondJY = Util.GetJiaoYanCode(secondSendStr);
                        JYM = String.format("%02x", secondJY);
                        secondSendStr = secondSendStr + JYM;
                        Log.e("spspsp", "secondSendStr==" + secondSendStr);
                    }

                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(secondSendStr), new BleWriteResponse() {
                        @Override
                        public void onResponse(int i) {
                            if (i == BluetoothClient.REQUEST_SUCCESS) {
                                //写入成功
                                Log.e("opopop", "第2次写入成功");
                                Log.e("spspsp", "第2次写入成功");
                                // After the second write is acknowledged it disconnects straight
                                // away.
                                mClient.disconnect(mCurMac);
                            } else {
                                Log.e("opopop", "第2次写入失败");
                                Log.e("spspsp", "第2次写入失败");
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                showTip("开门失败");
                                mTimer.cancel();
                                mClient.disconnect(mCurMac);
                                insertCPUOpenDoorFailedLog("第2次写入失败");
                            }
                        }
                    });
                } else if (mCurIndex == 1 && mReceiveStr.length() == 14) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    mCurIndex++;
                    mReceiveStr = "";
                    if (isResetClock) {
                        showTip("同步成功");
                        isResetClock = false;
                    } else {
                        showTip("开门成功");
                        mTimer.cancel();
                        insertCPUOpenDoorSuccessLog();
                        mClient.disconnect(mCurMac);
                    }
                }
            }
        });
    }

    //一位的十六进制字符串前补0
    private String operateStr(String str) {
        if (str.length() == 1) {
            return "0" + str;
        }
        return str;
    }

    /**
     * Success log for type 1 opens: flag true, no reason, type 2, time to the minute through
     * mFormat.
     */
    private void insertCPUOpenDoorSuccessLog() {
        // 插入开门记录
        // 获取当前时间
        String mCurTime = mFormat.format(new Date());
        mServices.setGateCommunityLog(mTel, mToken, true, "", "", 2, mCommunityId, mSid, mID, mCurTime, new Handler());
    }

    /**
     * Same log call as the success case, but with flag false and the given reason.
     */
    private void insertCPUOpenDoorFailedLog(String Reason) {
        String mCurTime = mFormat.format(new Date());
        mServices.setGateCommunityLog(mTel, mToken, false, "", Reason, 2, mCommunityId, mSid, mID, mCurTime, new Handler());
    }

    /**
     * BlueLockPub opens are logged through AddOpenDoorLog instead of setGateCommunityLog.
     */
    private void insertDhOpenDoorLog() {
        String curTime = mFormat.format(new Date());
        mServices.AddOpenDoorLog(mTel, mToken, mCommunityId, mSid, mID, curTime, new Handler());
    }

    /**
     * Starts a 2 s LE search through mClient and a 1 s BlueLockPub scan on a new thread; both add
     * IDs to mScanedDeviceID. The key chain is requested when the BlueLockPub scan ends, or
     * directly if Bluetooth is off.
     */
    private void initBluetoothParams() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(2000).build();
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                // This spinner is closed by HandlerGetKeyChain once the key chain request answers.
                showLoading("扫描中");
            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                // Names without ZENROTEC are ignored. The ID is everything after the first seven
                // chars, trimmed, so a matching name shorter than seven chars throws.
                if (!TextUtils.isEmpty(searchResult.getName())) {
                    if (searchResult.getName().contains("ZENROTEC")) {
                        mDeviceID = searchResult.getName().substring(7).trim();
                        // The first MAC seen for an ID wins, until a refresh clears mMac.
                        if (!mScanedDeviceID.contains(mDeviceID)) {
                            mMac.put(mDeviceID, searchResult.getAddress());
                            mScanedDeviceID.add(mDeviceID);
                        }
                    }
                }
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchCanceled() {
            }
        });
        // The BlueLockPub mode and scan calls run off the calling thread; results come back
        // through LocalCallBack.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mBlueLockPub.setLockMode(2, null, false);
                mBlueLockPub.scanDevice(1000);
            }
        }).start();
        // With Bluetooth off, no scan callbacks will come to trigger the fetch, so the key chain
        // is requested here and shown with no device marked in range.
        if (!mClient.isBluetoothOpened()) {
            showLoading();
            //搜索到的设备ID
            mScanedDeviceID.clear();
            if (iSInternetState)
                mServices.getKeyChainByCommunityId(mTel, mToken, mCommunityId, HandlerGetKeyChain);
        }
    }

    //超时计时任务
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = mTimerCount;
            mHandler.sendMessage(msg);
            mTimerCount++;

        }
    }

    /**
     * Shared mode flag: true for clock sync, false for open. Both listeners set it, and the notify
     * handlers read it to pick the command and messages.
     */
    boolean isResetClock = false;
    Handler mHandler = new TimerHandler(this);

    /**
     * 计时超时后就自动退出操作，收回loading,取消计时器
     */
    static class TimerHandler extends Handler {
        WeakReference<DevicesList> mDevicesList;

        public TimerHandler(DevicesList devicesList) {
            mDevicesList = new WeakReference<DevicesList>(devicesList);
        }

        @Override
        public void handleMessage(Message msg) {
            DevicesList devicesList = mDevicesList.get();
            int timerCount = msg.what;
            // Ticks start 1 s after scheduling and come every 3 s, so count 9, the tenth tick,
            // arrives about 28 s in and ends the wait.
            if (timerCount > 8) {
                devicesList.mTimer.cancel();
                // The timeout tip appears only if the dialog is still showing, so operations that
                // already finished and dismissed it stay silent.
                if (devicesList.mDialog != null && devicesList.mDialog.isShowing()) {
                    devicesList.mDialog.dismiss();
                    if (devicesList.isResetClock) {
                        devicesList.showTip("同步失败");
                    } else {
                        devicesList.showTip("开门失败");
                    }
                }
            }
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
    }

    /**
     * Back finishes the screen. Refresh recreates the client if needed, drops a connection to the
     * current MAC in connect states 1, 2 or 3, clears mMac and the ID lists (not mDhDevices) and
     * rescans.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back) {
            finish();
        } else if (v.getId() == R.id.header_text) {
            if (mClient == null) {
                mClient = new BluetoothClient(this);
            }
            if (!TextUtils.isEmpty(mCurMac) && (1 == mClient.getConnectStatus(mCurMac) || 2 == mClient.getConnectStatus(mCurMac) || 3 == mClient.getConnectStatus(mCurMac))) {
                //当前正在连接则断开
                mClient.disconnect(mCurMac);
            }
            mMac.clear();
            mScanedDeviceID.clear();
            mTransDeviceIDList.clear();
            initBluetoothParams();

        }
    }

    /**
     * Every state change, on or off, reruns initBluetoothParams.
     */
    BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            Log.e(TAG, "onBluetoothStateChanged: ");
            initBluetoothParams();
        }
    };

    /**
     * Shared by the first and second writes of the mClient.connect path. A failed write closes the
     * dialog, stops the timer, logs a failure and disconnects; success only logs.
     */
    private BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int i) {
            if (i != BluetoothClient.REQUEST_SUCCESS) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                showTip("开门失败");
                mTimer.cancel();
                insertCPUOpenDoorFailedLog("第1次写入失败");
                ClientManager.getClient().disconnect(mCurMac);
            } else {
                Log.e(TAG, "onResponse: " + i);
            }

        }
    };

    /**
     * Dispatches on reply length alone. A 14-char reply completes the open or sync and
     * disconnects; a 38-char reply yields the key and triggers the second write, with the same
     * parsing and command forms as openNotify.
     */
    private BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID uuid, UUID uuid1, byte[] bytes) {
            mReceiveStr = ByteUtils.byteToString(bytes);
            Log.e(TAG, "onNotify: " + mReceiveStr);
            if (!TextUtils.isEmpty(mReceiveStr)) {
                if (mReceiveStr.length() == 14) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    mCurIndex++;
                    // Clearing the reply means the 38-char check below never sees this message.
                    mReceiveStr = "";
                    ClientManager.getClient().disconnect(mCurMac);
                    if (isResetClock) {
                        showTip("同步成功");
                        mTimer.cancel();
                        isResetClock = false;
                    } else {
                        showTip("开门成功");
                        mTimer.cancel();
                        insertCPUOpenDoorSuccessLog();
                    }

                }
                if (mReceiveStr.length() == 38) {
                    mCurIndex++;
                    String tem = Util.DeCode(mReceiveStr.substring(2, 34), mReceiveStr.substring(34, 36));
                    int Server_Length = Util.hexStringToAlgorism(tem.substring(30, 32));
                    String EncryptionKey = tem.substring(8, 30).substring((Server_Length - 1) * 2, Server_Length * 2);
                    String secondSendStr = "";
                    Log.e(TAG, "onNotify: " + isResetClock);
                    if (isResetClock) {
                        mFormat2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        Date mCurDate = new Date();
                        String mTime = mFormat2.format(mCurDate);
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        String mDate2 = operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(2, 4)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(4, 6)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(6, 8)))) + "0" + day +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(8, 10)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(10, 12)))) +
                                operateStr(Integer.toHexString(Integer.parseInt(mTime.substring(12, 14))));


                        String mSecendSend = "00" + mCurPsw + EncryptionKey + "03" + mDate2;
                        secondSendStr = "0D" + Util.bytesToHexString(Util.EnCode(mSecendSend, Util.hexStringToBytes(EncryptionKey)[0])) + EncryptionKey;
                        int secondJY = Util.GetJiaoYanCode(secondSendStr);
                        JYM = String.format("%02x", secondJY);
                        secondSendStr = secondSendStr + JYM;
                        Log.e(TAG, "secondSendStr==" + secondSendStr);
                        Log.e(TAG, "secondSendStr==" + secondSendStr.length());

                    } else {
                        String mSecendSend = "00" + mCurPsw + EncryptionKey + "15";
                        secondSendStr = "06" + Util.bytesToHexString(Util.EnCode(mSecendSend, Util.hexStringToBytes(EncryptionKey)[0])) + EncryptionKey;
                        int secondJY = Util.GetJiaoYanCode(secondSendStr);
                        JYM = String.format("%02x", secondJY);
                        secondSendStr = secondSendStr + JYM;
                        Log.e("spspsp", "secondSendStr==" + secondSendStr);

                    }
                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(secondSendStr), mWriteRsp);
                }
            }
        }

        @Override
        public void onResponse(int i) {

        }
    };

    /**
     * Receives BlueLockPub scan hits, scan end and open results; all of them run against this
     * activity's fields.
     */
    class LocalCallBack extends BlueLockPubCallBackBase {

        @Override
        public void openCloseDeviceCallBack(int i, int i1, String... strings) {
            Log.e("spspsp", "i==" + i);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Every open result closes the dialog and stops the timer. Code 0 also logs the open;
            // codes not listed show no tip.
            mTimer.cancel();

            switch (i) {
                case 0:
                    showTip("开门成功");
                    insertDhOpenDoorLog();
                    break;
                case 101:
                    showTip("通用错误");
                    break;
                case 1:
                    showTip("开门失败");
                    break;
                case 5:
                    showTip("时间无效");
                    break;
                case 4:
                    showTip("密码错误");
                    break;
            }
        }

        /**
         * The end of the 1 s BlueLockPub scan is what normally starts the key chain request when
         * online.
         */
        @Override
        public void scanDeviceEndCallBack(int i) {
            //获取所有修该小区的所有门禁设备
            if (iSInternetState)
                mServices.getKeyChainByCommunityId(mTel, mToken, mCommunityId, HandlerGetKeyChain);
        }

        @Override
        public void scanDeviceCallBack(LEDevice leDevice, int i, int i1) {
            // Because mScanedDeviceID is shared with the library search, an ID that search added
            // first gets no LEDevice here.
            if (!mScanedDeviceID.contains(leDevice.getDeviceId())) {
                mScanedDeviceID.add(leDevice.getDeviceId());
                mDhDevices.put(leDevice.getDeviceId(), leDevice);
            }
        }

    }

    /**
     * Closes the scan spinner on any answer. With data it replaces mKeyChanDatas and rebuilds the
     * list; a null payload shows the empty view, and failures show a retry tip.
     */
    Handler HandlerGetKeyChain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mKeyChanDatas.clear();
                        // The payload is cast unchecked; it must be a collection of KeyChain or
                        // iteration in initAdapter fails.
                        mKeyChanDatas.addAll((Collection<? extends KeyChain>) msg.obj);
                        initAdapter();
                    } else {
                        mTvEmptyData.setVisibility(View.VISIBLE);
                        mRv.setVisibility(View.GONE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取门禁信息失败,请重新获取");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取门禁信息失败,请重新获取");
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
