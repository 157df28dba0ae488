/*
 * Opens a door lock with one tap over Bluetooth LE. On start it checks location permission and
 * whether Bluetooth is on, then searches for devices whose names carry a fixed marker. The first
 * such device is looked up in the local EntranceGuardKeyChains table by device id and the user's
 * phone. If a password is found, a two-packet encrypted challenge exchange runs over one GATT
 * characteristic, with replies handled in mNotifyRsp. If no marked device appears before the
 * search stops, BlueLockPub scans and opens instead, reporting through LocalCallBack. mCpuDeviceID
 * acts as a shared latch so only the first device from either path is handled, and the matched key
 * row's ids are kept in fields for the open-door log sent on success.
 */
package com.zenrotec.Property.Activity.EntranceGuard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.ClientManager;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Services.EntranceGuard_Services;
import com.zenrotec.goldensteward.library.BluetoothClient;
import com.zenrotec.goldensteward.library.connect.options.BleConnectOptions;
import com.zenrotec.goldensteward.library.connect.response.BleConnectResponse;
import com.zenrotec.goldensteward.library.connect.response.BleNotifyResponse;
import com.zenrotec.goldensteward.library.connect.response.BleWriteResponse;
import com.zenrotec.goldensteward.library.model.BleGattProfile;
import com.zenrotec.goldensteward.library.search.SearchRequest;
import com.zenrotec.goldensteward.library.search.SearchResult;
import com.zenrotec.goldensteward.library.search.response.SearchResponse;
import com.zenrotec.goldensteward.library.utils.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import pl.droidsonroids.gif.GifImageView;

//门禁快捷开门界面
public class EntranceGuardShortCut2 extends DefaultBaseActivity {
    /**
     * Step counter for device replies, incremented by the notification handlers as each reply is
     * accepted.
     */
    int mCurIndex = 0;//当前开门发送命令索引
    /**
     * mCurMac is the address of the matched device, used for notify, both writes and every
     * disconnect including onDestroy; mReceiveStr holds the latest notification as a string and is
     * cleared after a success reply.
     */
    String mCurMac, mReceiveStr;
    private TextView mTvClose, mTvStatusTip;
    private SimpleDateFormat mFormat;
    private GifImageView mGivAnimation;
    private BluetoothClient mClient;
    private BlueLockPub mBlueLockPub;
    private SQLiteDatabase mDatabase;
    private EntranceGuard_Services mServices;
    /**
     * Filled from the matched key row: mCurPsw goes into both outgoing packets, while mCommunityId
     * and mID are sent with the open-door log; openDH sets the two ids but not mCurPsw.
     */
    private String mCurPsw, mCommunityId, mID;//当前门禁
    /**
     * Two lowercase hex digits from Util.GetJiaoYanCode, appended to the packet last built and
     * overwritten for each new packet.
     */
    String JYM;//校验码
    /**
     * One service/characteristic pair serves both the notify subscription and the writes.
     */
    private UUID mServiceUUID, mCharacterUUID;
    /**
     * Acts as a first-device latch: whichever scan path adds an id first is the only device
     * handled, and a non-empty list also stops the fallback scan and its "nothing found" message.
     */
    private List<String> mCpuDeviceID;//扫描到的设备id
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_entrance_guard_splash);//使用打开门禁首页布局
        ZenroTecDBhelp mHelp = new ZenroTecDBhelp(this);
        mServices = new EntranceGuard_Services(this);
        // Shared by both key lookups and by the delete-all run when BlueLockPub reports code 4.
        mDatabase = mHelp.getWritableDatabase();//获取可写数据库
        mCpuDeviceID = new ArrayList<>();
        mServiceUUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
        mCharacterUUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
        // Log timestamps have minute precision; the fixed locale keeps the digit format
        // independent of the phone's settings.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvClose = findViewById(R.id.tv_entrance_guard_close);
        mTvStatusTip = findViewById(R.id.tv_entrance_guard_staus);
        mGivAnimation = findViewById(R.id.giv_gifImageView);
        // Scanning only starts once location permission is held; otherwise a dialog is shown whose
        // first listener asks for permission and whose second does nothing, leaving the screen
        // idle with no scan.
        if (isHasPermission(this, Permission.Group.LOCATION)) initInfos();
        else {
            new AletDialog(this, "提示", "扫描蓝牙需要位置信息权限，请给予位置信息的权限",
                    "取消", "确定", new AletDialog.OnAlertDialogListener() {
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

    private void initInfos() {
        // The controller is kept for the fallback scan and one-key open; its callback is attached
        // here, before any scan can start, so no result is missed.
        mBlueLockPub = BlueLockPub.bleLockInit(this);//初始化控制器
        BlueLockPub.bleLockInit(this).setResultCallBack(new LocalCallBack());//设置控制器回调
        mClient = new BluetoothClient(this);
        // With Bluetooth off, only a message and the failure image are shown, and no search is
        // ever started by this screen.
        if (!mClient.isBluetoothOpened()) {//是否打开蓝牙
            mTvStatusTip.setText("请打开蓝牙，再重新扫描~_~");
            mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
        } else scan();
    }

    private void requestPermission() {
        // A grant runs initInfos even when isAll is false; a quick denial sends the user to the
        // app's permission settings, and any other denial only shows a tip.
        XXPermissions.with(this).permission(Permission.Group.LOCATION).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                initInfos();
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                if (quick) XXPermissions.gotoPermissionSettings(EntranceGuardShortCut2.this);
                else showTip("获取权限失败");
            }
        });
    }

    @Override
    public void initEvent() {
        mTvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Closing finishes the activity, after which onDestroy drops any open connection.
        if (view.getId() == R.id.tv_entrance_guard_close) finish();

    }

    /**
     * Receives results only from the BlueLockPub fallback path started in onSearchStopped.
     */
    class LocalCallBack extends BlueLockPubCallBackBase {
        @Override
        public void openCloseDeviceCallBack(int i, int type, String... param) {
            // Only codes 0, 1, 4, 5 and 101 change the screen; any other code leaves the current
            // status text and animation in place.
            switch (i) {
                case 0:
                    mGivAnimation.setImageResource(R.drawable.shortcut_opendoor_success);
                    mTvStatusTip.setText("开门成功^_^");
                    insertDhOpenDoorLog();
                    break;
                case 1:
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("开门失败，请重新尝试~_~");
                    break;
                case 4:
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("密码错误，请重新尝试~_~");
                    // Deletes every row in the table, not just this user's or this device's, so
                    // the user must cache keys again before any door opens.
                    mDatabase.execSQL("delete from EntranceGuardKeyChains");//密码错误，清空密钥串
                    showTip("密码已被修改，请重新缓存数据");
                    break;
                case 5:
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("时间无效，请重新尝试~_~");
                    break;
                case 101:
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("通用错误，请重新尝试~_~");
                    break;
            }
        }

        @Override//扫描蓝牙设备回调
        public void scanDeviceCallBack(LEDevice ledevice, int strength, int type) {
            // Only the first reported device is opened; later scan reports are ignored once the
            // latch holds an id.
            if (mCpuDeviceID.size() == 0) {
                mCpuDeviceID.add(ledevice.getDeviceId());
                openDH(ledevice.getDeviceId(), ledevice);
                Log.e("spspsp", "mCpuDeviceID==" + ledevice.getDeviceId());
            }
        }

        @Override//扫描蓝牙设备超时/取消回调
        public void scanDeviceEndCallBack(int i) {
            // Shows "no device" only if neither scan path latched a device.
            if (mCpuDeviceID.size() == 0) {
                mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                mTvStatusTip.setText("未扫描到设备，请重新尝试~_~");
            }
        }
    }

    private void scan() {
        // A single LE search with a length of 3 * 500 = 1500; when it stops, onSearchStopped
        // decides whether to fall back.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3 * 500, 1).build();
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // Devices with no name, or without the fixed marker in their name, are skipped
                // before anything is recorded.
                if (TextUtils.isEmpty(device.getName()) || !device.getName().contains("ZENROTEC")) return;
                mCurMac = device.getAddress();
                // The first seven characters are dropped and the rest trimmed to form the
                // EntranceGuardId key, so a name "ABCDEFG 1234" gives "1234".
                String name = device.getName().substring(7).trim();
                // The latch is set before the lookup, so even a device without a stored password
                // blocks later devices and the fallback scan.
                if (mCpuDeviceID.size() == 0) {
                    mCpuDeviceID.add(name);
                    Cursor cursor = mDatabase.query("EntranceGuardKeyChains", new String[]{"EntranceGuardPassword",
                                    "CommunityID", "ID"}, "EntranceGuardId=? and Tel=?",
                            new String[]{name, mTel}, null, null, null);
                    // If several rows match, the last one wins; if none match, the fields keep
                    // their earlier values, which start out null.
                    while (cursor.moveToNext()) {
                        mCurPsw = cursor.getString(cursor.getColumnIndex("EntranceGuardPassword"));
                        mCommunityId = cursor.getString(cursor.getColumnIndex("CommunityID"));
                        mID = cursor.getString(cursor.getColumnIndex("ID"));//门禁表id
                    }
                    cursor.close();
                    // An empty or missing password ends the attempt here, with no connection made.
                    if (TextUtils.isEmpty(mCurPsw)) mTvStatusTip.setText("当前扫描到的设备密码为空，请前往设置中重新缓存钥匙串");
                    else {
                        openCpu(device.getAddress());
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                if (mCpuDeviceID.size() == 0) {
                    // Fallback runs only when the search found no marked device; the result then
                    // comes back through LocalCallBack.scanDeviceCallBack.
                    mBlueLockPub.setLockMode(2, null, false);
                    mBlueLockPub.scanDevice(2000);//如果cpu未扫描到设备，继续扫描大华
                }
            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }

    private void openCpu(String address) {
        // Allows up to three retries each for connecting and service discovery, each try with a
        // 3000 ms timeout.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(3000) // 连接超时3s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(3000)  // 发现服务超时3s
                .build();
        //发送命令
        String firstSendStr = "06" + Util.bytesToHexString(Util.EnCode("00" + mCurPsw + "0021",
                Util.hexStringToBytes("89")[0])) + "89";
        // First packet: "06", the hex of Util.EnCode applied to "00" + password + "0021" with the
        // key byte parsed from "89", then "89" and the check code. For example, a check code of 10
        // is appended as "0a".
        JYM = String.format(Locale.US, "%02x", Util.GetJiaoYanCode(firstSendStr));
        firstSendStr += JYM;
        // The callback can only capture an effectively final local, and firstSendStr is reassigned
        // above, hence the copy.
        String finalFirstSendStr = firstSendStr;
        mClient.connect(address, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                // On success it subscribes with mNotifyRsp before writing, so the device's reply
                // to the first packet reaches the handler.
                if (code == BluetoothClient.REQUEST_SUCCESS) {
                    mTvStatusTip.setText("设备连接成功");
                    ClientManager.getClient().notify(mCurMac, mServiceUUID, mCharacterUUID, mNotifyRsp);
                    try {//发送第一包数据太快，延迟500毫秒
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID,
                            ByteUtils.stringToBytes(finalFirstSendStr), mWriteRsp);
                } else {
                    // A failed connection ends the attempt; nothing is retried beyond the connect
                    // options.
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("开门失败(connect)，请重新尝试~_~");
                }
            }
        });
    }

    private void openNotify(String address) {
        mClient.notify(address, mServiceUUID, mCharacterUUID, new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
                if (code == BluetoothClient.REQUEST_SUCCESS) {
                    mTvStatusTip.setText("设备通知开启成功");
                    //发送数据
                    String firstSendStr = "06" + Util.bytesToHexString(Util.EnCode("00" + mCurPsw + "0021",
                            Util.hexStringToBytes("89")[0])) + "89";
                    JYM = String.format(Locale.US, "%02x", Util.GetJiaoYanCode(firstSendStr));
                    firstSendStr += JYM;
                    ClientManager.getClient().write(address, mServiceUUID, mCharacterUUID,
                            ByteUtils.stringToBytes(firstSendStr), new BleWriteResponse() {
                                @Override
                                public void onResponse(int code) {
                                    if (code == BluetoothClient.REQUEST_SUCCESS) mTvStatusTip.setText("发送成功1");
                                    else {
                                        mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                                        mTvStatusTip.setText("开门失败(write1)，请重新尝试~_~");
                                    }
                                }
                            });
                } else {
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("开门失败(notify)，请重新尝试~_~");
                }
            }

            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                mReceiveStr = ByteUtils.byteToString(value);
                if (mCurIndex == 0 && mReceiveStr.length() == 38) {
                    mCurIndex++;
                    String decrypted = Util.DeCode(mReceiveStr.substring(2, 34), mReceiveStr.substring(34, 36));//开始解密
                    int mFirstIndex = Util.hexStringToAlgorism(decrypted.substring(30, 32));
                    String mFirstRandom = decrypted.substring(8, 30).substring((mFirstIndex - 1) * 2, mFirstIndex * 2);
                    String secondSendStr = Util.bytesToHexString(Util.EnCode("00" + mCurPsw +
                            mFirstRandom + "15", Util.hexStringToBytes(mFirstRandom)[0]));
                    int mTempJYM = Util.GetJiaoYanCode("06" + secondSendStr + mFirstRandom);
                    JYM = String.format(Locale.US, "%02x", mTempJYM);
                    ClientManager.getClient().write(address, mServiceUUID, mCharacterUUID,
                            ByteUtils.stringToBytes("06" + secondSendStr + mFirstRandom + JYM), new BleWriteResponse() {
                                @Override
                                public void onResponse(int code) {
                                    if (code == BluetoothClient.REQUEST_SUCCESS) mTvStatusTip.setText("发送成功2");
                                    else {
                                        mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                                        mTvStatusTip.setText("开门失败(write2)，请重新尝试~_~");
                                    }
                                }
                            });
                } else if (mCurIndex == 1 && mReceiveStr.length() == 14) {
                    mCurIndex++;
                    mReceiveStr = "";
                    mGivAnimation.setImageResource(R.drawable.shortcut_opendoor_success);
                    mTvStatusTip.setText("开门成功^_^");
                    insertCPUOpenDoorLog();
                    mClient.disconnect(address);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCurMac is set only once a marked device was found, so the fallback path and an empty
        // search disconnect nothing here.
        if (mClient != null && mCurMac != null) mClient.disconnect(mCurMac);
    }

    /**
     * name is the LEDevice id, used as the EntranceGuardId in the key lookup together with the
     * user's phone.
     */
    private void openDH(String name, LEDevice ledevice) {
        Cursor cursor = mDatabase.query("EntranceGuardKeyChains", new String[]{"EntranceGuardPassword",
                        "CommunityID", "ID"}, "EntranceGuardId=? and Tel=?",
                new String[]{name, mTel}, null, null, null);
        // The password stays local and is passed straight to oneKeyOpenDevice; mCurPsw is not
        // changed on this path.
        String psw = "";
        while (cursor.moveToNext()) {
            psw = cursor.getString(cursor.getColumnIndex("EntranceGuardPassword"));
            mID = cursor.getString(cursor.getColumnIndex("ID"));//门禁表id
            mCommunityId = cursor.getString(cursor.getColumnIndex("CommunityID"));
        }
        cursor.close();
        // With no stored key nothing is sent to the lock, and the latch set by scanDeviceCallBack
        // keeps other devices from being tried.
        if (TextUtils.isEmpty(psw)) {
            mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
            mTvStatusTip.setText("未找到钥匙，请先缓存数据~_~");
            return;
        }
        Log.e("spspsp", "leDevice==" + ledevice);
        mBlueLockPub.oneKeyOpenDevice(ledevice, name, psw);
    }

    private void insertCPUOpenDoorLog() {
        String date = mFormat.format(new Date());
        // Success log for the packet-exchange path; the BlueLockPub path reports through
        // AddOpenDoorLog instead, both using the ids from the last key lookup.
        mServices.setGateCommunityLog(mTel, mToken, mCommunityId, mSid, mID, date, new Handler());
    }

    private void insertDhOpenDoorLog() {
        String date = mFormat.format(new Date());
        mServices.AddOpenDoorLog(mTel, mToken, mCommunityId, mSid, mID, date, new Handler());
    }

    /**
     * Shared by both packet writes: a successful write changes nothing, while a failed write shows
     * the failure state and drops the connection, ending the exchange.
     */
    private BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if (code != BluetoothClient.REQUEST_SUCCESS) {
                Log.e("spspsp", "111write--->REQUEST_FAILED");
                mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                mTvStatusTip.setText("开门失败，请重新尝试~_~");
                ClientManager.getClient().disconnect(mCurMac);
            }
        }
    };
    /**
     * The subscription result in onResponse is ignored; the whole exchange is driven from onNotify
     * by the reply's length as a string.
     */
    private BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {

        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            mReceiveStr = ByteUtils.byteToString(value);
            if (TextUtils.isEmpty(mReceiveStr)) return;
            // A 14-character reply means the door opened: log it, show success and disconnect.
            if (mReceiveStr.length() == 14) {
                mCurIndex++;//开门成功
                // Clearing the string makes the 38-character check below fail for this same reply.
                mReceiveStr = "";
                mGivAnimation.setImageResource(R.drawable.shortcut_opendoor_success);
                mTvStatusTip.setText("开门成功^_^");
                Log.e("spspsp", "=====开门成功=====");
                insertCPUOpenDoorLog();
                ClientManager.getClient().disconnect(mCurMac);
            }
            // A 38-character reply carries the device's challenge: characters 2 to 34 are
            // decrypted with the key at 34 to 36.
            if (mReceiveStr.length() == 38) {//第一包数据返回
                mCurIndex++;
                String decrypted = Util.DeCode(mReceiveStr.substring(2, 34), mReceiveStr.substring(34, 36));//开始解密
                // The decrypted characters 30 to 32 give a 1-based index into the 11 byte pairs at
                // 8 to 30; for example, index 3 selects characters 4 to 6 of that slice. An index
                // outside 1 to 11 makes substring throw.
                int mIndex = Util.hexStringToAlgorism(decrypted.substring(30, 32));
                String mRandomStr = decrypted.substring(8, 30).substring((mIndex - 1) * 2, mIndex * 2);
                // Second packet: "06", the hex of Util.EnCode applied to "00" + password + random
                // byte + "15" keyed with that random byte, then the random byte in clear and the
                // check code.
                String secondSendStr = "06" + Util.bytesToHexString(Util.EnCode("00" + mCurPsw
                        + mRandomStr + "15", Util.hexStringToBytes(mRandomStr)[0])) + mRandomStr;
                int mSecondJYM = Util.GetJiaoYanCode(secondSendStr);
                JYM = String.format(Locale.US, "%02x", mSecondJYM);
                secondSendStr += JYM;
                Log.e("spspsp", "secondSendStr==" + secondSendStr);
                // Sent to mCurMac, with failures handled by mWriteRsp; the success reply then
                // arrives here as a 14-character notification.
                ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID,
                        ByteUtils.stringToBytes(secondSendStr), mWriteRsp);
            }
        }
    };


}
