/*
 * Opens a door lock over Bluetooth using keys cached in the local EntranceGuardKeyChains table,
 * showing the result in a status text and animation. When Bluetooth is on, a BLE search looks for
 * a device whose name contains ZENROTEC. The first match is looked up by device id and mTel,
 * connected to, and driven through a two-frame exchange: openCpu writes the first frame,
 * mNotifyRsp decodes the lock's 38-character reply to build and write a second frame, and a
 * 14-character reply counts as success. If the search finds no such device, a BlueLockPub scan
 * runs instead, and LocalCallBack opens its first device through openDH and reports the result
 * code. Both paths share mCpuDeviceID as a once-only marker, and the lookup fills mID and
 * mCommunityId for the open-door log sent through EntranceGuard_Services.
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
import com.zenrotec.Property.R;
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

public class EntranceGuardShortCut extends DefaultBaseActivity{

    private EntranceGuard_Services mServices;
    private ZenroTecDBhelp mHelp;
    private BluetoothClient mClient;
    private SQLiteDatabase mDatabase;
    private BlueLockPub mBlueLockPub;
    private String mCurPsw;
    private String mID;
    private SimpleDateFormat mFormat;
    private String mCommunityId;
    private TextView mTvClose;
    private TextView mTvStatusTip;
    private GifImageView mGivAnimation;
    /**
     * Address that notify, write and disconnect use. The search callback reassigns it from every
     * ZENROTEC device it reports, not only the one chosen.
     */
    String mCurMac;
    /**
     * Acts as a once-only marker: the first device id chosen by either scan is added, and while it
     * is non-empty later devices and the fallback scan are ignored.
     */
    private List<String> mCpuDeviceID;
    /**
     * Service and characteristic UUIDs used for both enabling notifications and writing frames on
     * the ZENROTEC lock.
     */
    private UUID mServiceUUID;
    private UUID mCharacterUUID;
    /**
     * Last notification payload as a string; its length selects the protocol step.
     */
    String mReceiveStr;
    /**
     * Check code of the most recently built frame, held as two lowercase hex digits from
     * String.format("%02x").
     */
    String JYM;
    /**
     * Counts protocol replies handled. openNotify's onNotify requires it to be 0 for the first
     * reply and 1 for the final one.
     */
    int mCurIndex=0;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_entrance_guard_splash);
        mHelp = new ZenroTecDBhelp(this);
        mServices = new EntranceGuard_Services(this);
        // One writable database is kept open for both the key lookups and the delete done on a
        // wrong-password result.
        mDatabase = mHelp.getWritableDatabase();
        mCpuDeviceID = new ArrayList<>();
        mServiceUUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
        mCharacterUUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
        // Open-door log times use minute precision, for example 2-digit hour and minute after the
        // date, with Locale.CHINA.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvClose = (TextView) findViewById(R.id.tv_entrance_guard_close);
        mTvStatusTip = (TextView) findViewById(R.id.tv_entrance_guard_staus);
        mGivAnimation = (GifImageView) findViewById(R.id.giv_gifImageView);
        //-------------------------------------第三方初始化---------------------------------
        mBlueLockPub = BlueLockPub.bleLockInit(this);
        // Sets LocalCallBack as the result callback, so BlueLockPub scan and open results come
        // back to this activity.
        BlueLockPub.bleLockInit(this).setResultCallBack(new LocalCallBack());
        mClient = new BluetoothClient(this);
        // Nothing is scanned while Bluetooth is off; the user must reopen the screen after
        // enabling it.
        if (mClient.isBluetoothOpened()) {
            scan();
        } else {
            mTvStatusTip.setText("请打开蓝牙，再重新扫描~_~");
            mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
        }
    }

    @Override
    public void initEvent() {
        mTvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_entrance_guard_close:
                finish();
                break;
        }
    }
    /**
     * Runs the primary BLE search. onDeviceFounded and onSearchStopped decide whether the ZENROTEC
     * path or the BlueLockPub fallback handles the door.
     */
    private void scan(){
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(2000,  1).build();
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }
            @Override
            public void onDeviceFounded(SearchResult device) {
                // Only named devices whose name contains ZENROTEC qualify. This also means the
                // name has at least 8 characters, so substring(7) below cannot go out of range.
                if (!TextUtils.isEmpty(device.getName())&&device.getName().contains("ZENROTEC")){
                    mCurMac= device.getAddress();
                    // The lookup key is the name from index 7 to the end, trimmed at both ends; it
                    // must equal a stored EntranceGuardId.
                    final String mDeviceID = device.getName().substring(7).trim();
                    // Only the first qualifying device is handled. Adding its id here also stops
                    // onSearchStopped from starting the fallback scan.
                    if(mCpuDeviceID.size()==0){
                        Log.e("spspsp", "==mDeviceID==" + mDeviceID);
                        mCpuDeviceID.add(mDeviceID);
                        // The filter is device id plus the current phone number mTel, so keys
                        // cached for another account are not used.
                        Cursor cursor = mDatabase.query("EntranceGuardKeyChains", new String[]{"EntranceGuardPassword", "CommunityID", "ID"}, "EntranceGuardId=? and Tel=?", new String[]{mDeviceID, mTel}, null, null, null);
                        // If several rows match, the last one read wins for password, community
                        // and ID.
                        while (cursor.moveToNext()) {
                            mCurPsw = cursor.getString(cursor.getColumnIndex("EntranceGuardPassword"));
                            mCommunityId = cursor.getString(cursor.getColumnIndex("CommunityID"));
                            mID = cursor.getString(cursor.getColumnIndex("ID"));
                        }
                        cursor.close();
                        // No matching row leaves mCurPsw null, and TextUtils.isEmpty treats null
                        // as empty, so the user is told to cache keys first and no connection is
                        // made.
                        if (TextUtils.isEmpty(mCurPsw)) {
                            mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                            mTvStatusTip.setText("未找到钥匙，请先缓存数据~_~");
                            return;
                        }
                        openCpu(device.getAddress());
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                // The BlueLockPub scan is the fallback and runs only when the 2-second search
                // found no ZENROTEC device.
                if(mCpuDeviceID.size()==0){//未扫描到CPU锁
                    // Switches BlueLockPub to lock mode 2 before its 2000 ms scan; results arrive
                    // in LocalCallBack.
                    mBlueLockPub.setLockMode(2, null, false);
                    mBlueLockPub.scanDevice(2000);
                }
            }

            @Override
            public void onSearchCanceled() {
            }
        });
    }
    /**
     * Connects to devAddr and, on success, enables notifications and writes the first frame. The
     * reply handling continues in mNotifyRsp, and write failures are handled by mWriteRsp.
     */
    private void openCpu(final String devAddr){
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(3000)   // 连接超时3s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(3000)  // 发现服务超时3s
                .build();
        //-----------第1步
        String firstData = "00" + mCurPsw + "0021";
        // The first payload is "00" + password + "0021", encoded with the fixed key byte from "89"
        // and turned back into a hex string.
        String firstEncodeData = Util.bytesToHexString(Util.EnCode(firstData, Util.hexStringToBytes("89")[0]));
        // The check code covers the header, the encoded payload and the key byte, in the same
        // order they are sent.
        String firstDataJYM = "06" + firstEncodeData + "89";
        int str_GetJYM1 = Util.GetJiaoYanCode(firstDataJYM);
        JYM = String.format("%02x", str_GetJYM1);
        // Frame layout: "06" header, encoded payload, key byte, then the two-digit check code. The
        // second frame uses the same layout with a different key byte.
        final String firstSendStr = "06" + firstEncodeData + "89" + JYM;

        final BleConnectResponse bleConnectResponse = new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == BluetoothClient.REQUEST_SUCCESS) {
                    Log.e("spspsp", "connect--->REQUEST_SUCCESS");
                    // Notifications must be on before the write, because the lock answers the
                    // first frame through mNotifyRsp.
                    ClientManager.getClient().notify(mCurMac, mServiceUUID, mCharacterUUID, mNotifyRsp);
                    try {
                        // This pause blocks the thread running the connect callback for 500 ms
                        // between enabling notifications and writing.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only failures are acted on by mWriteRsp; success waits for the lock's
                    // notification.
                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(firstSendStr), mWriteRsp);
                } else {//连接失败--
                    Log.e("spspsp", "connect--->REQUEST_FAILED");
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("开门失败，请重新尝试~_~");
                }
            }
        };

        //-------------------------------------第一步：连接-------------
        mClient.connect(devAddr, options, bleConnectResponse);
    }
    /**
     * Enables notifications on devAddr and sends the first frame once that succeeds. The exchange
     * then runs inside onNotify, gated by mCurIndex, and disconnects from devAddr after success.
     */
    private void openNotify(final String devAddr) {
        BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
                if (code == BluetoothClient.REQUEST_SUCCESS) {
                    Log.e("spspsp", "notify--->REQUEST_SUCCESS");

                    //-----------第1步
                    String firstData = "00" + mCurPsw + "0021";
                    String firstEncodeData = Util.bytesToHexString(Util.EnCode(firstData, Util.hexStringToBytes("89")[0]));
                    String firstDataJYM = "06" + firstEncodeData + "89";
                    int str_GetJYM1 = Util.GetJiaoYanCode(firstDataJYM);
                    JYM = String.format("%02x", str_GetJYM1);
                    String firstSendStr = "06" + firstEncodeData + "89" + JYM;
                    Log.e("spspsp", "firstSendStr==" + firstSendStr);
                    ClientManager.getClient().writeNoRsp(devAddr, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(firstSendStr), new BleWriteResponse() {
                                @Override
                                public void onResponse(int code) {
                                    if (code == BluetoothClient.REQUEST_SUCCESS) {
                                        Log.e("spspsp", "111write--->REQUEST_SUCCESS");
                                    } else {
                                        Log.e("spspsp", "111write--->REQUEST_FAILED");
                                        mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                                        mTvStatusTip.setText("开门失败，请重新尝试~_~");
                                    }
                                }
                            });
                } else {
                    Log.e("spspsp", "notify--->REQUEST_FAILED");
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("开门失败，请重新尝试~_~");
                }
            }

            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                // Each notification overwrites mReceiveStr, so only the current payload is
                // examined.
                mReceiveStr = ByteUtils.byteToString(value);
                Log.e("spspsp", "mReceiveStr==" + mReceiveStr);
                Log.e("spspsp", "mCurIndex==" + mCurIndex);
                // The first reply is taken only at step 0 and only when 38 characters long; any
                // other payload at this step is ignored.
                if (mCurIndex == 0 && mReceiveStr.length() == 38) {
                    mCurIndex++;
                    // Characters 2 to 33 are the encoded body and characters 34 and 35 are the key
                    // used to decode it; characters 0, 1, 36 and 37 are not read.
                    String strEncodeData = mReceiveStr.substring(2, 34);
                    String strEncodeData_jym = mReceiveStr.substring(34, 36);
                    String str_DeCodeData = Util.DeCode(strEncodeData, strEncodeData_jym);
                    // Characters 30 and 31 of the decoded text hold the 1-based position of the
                    // key byte the lock asks for.
                    String secondRequestData = str_DeCodeData.substring(30, 32);
                    int mSencodRequestPos = Util.hexStringToAlgorism(secondRequestData);
                    String str_OneKey = str_DeCodeData.substring(8, 30);
                    // Characters 8 to 29 of the decoded text are 11 two-character bytes. If the
                    // position is 3, characters 4 and 5 of that block are taken; a position
                    // outside 1 to 11 would make substring throw.
                    String mSencodRequest_OneKey = str_OneKey.substring((mSencodRequestPos - 1) * 2, (mSencodRequestPos) * 2);
                    String secondRequestStr = "00" + mCurPsw + mSencodRequest_OneKey + "15";
                    // The second payload is "00" + password + selected byte + "15", encoded with
                    // the selected byte as key.
                    String secondEncodeRequestStr = Util.bytesToHexString(Util.EnCode(secondRequestStr, Util.hexStringToBytes(mSencodRequest_OneKey)[0]));
                    String secondRequest_JYM = "06" + secondEncodeRequestStr + mSencodRequest_OneKey;
                    int str_GetJYM2 = Util.GetJiaoYanCode(secondRequest_JYM);
                    JYM = String.format("%02x", str_GetJYM2);
                    ClientManager.getClient().writeNoRsp(devAddr, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes("06" + secondEncodeRequestStr + mSencodRequest_OneKey + JYM), new BleWriteResponse() {
                                @Override
                                public void onResponse(int code) {
                                    if (code == BluetoothClient.REQUEST_SUCCESS) {
                                        Log.e("spspsp", "222write--->REQUEST_SUCCESS");
                                    } else {
                                        Log.e("spspsp", "222write--->REQUEST_FAILED");
                                        mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                                        mTvStatusTip.setText("开门失败，请重新尝试~_~");
                                    }
                                }
                            });
                } else if (mCurIndex == 1 && mReceiveStr.length() == 14) {
                    mCurIndex++;
                    mReceiveStr = "";
                    mGivAnimation.setImageResource(R.drawable.shortcut_opendoor_success);
                    mTvStatusTip.setText("开门成功^_^");
                    Log.e("spspsp", "=====开门成功=====");
                    insertCPUOpenDoorLog();
                    mClient.disconnect(devAddr);//断开
                }

            }

        };
        // Notifications are requested through mClient here, while openCpu uses
        // ClientManager.getClient().
        mClient.notify(devAddr, mServiceUUID, mCharacterUUID, mNotifyRsp);
    }

    /**
     * Shared by both frame writes. Success is silent, and failure shows the error and disconnects
     * from mCurMac, ending the exchange.
     */
    private BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if(code!=BluetoothClient.REQUEST_SUCCESS){
                Log.e("spspsp", "111write--->REQUEST_FAILED");
                mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                mTvStatusTip.setText("开门失败，请重新尝试~_~");
                ClientManager.getClient().disconnect(mCurMac);
            }
        }
    };


    /**
     * Handles the lock's replies for openCpu. It chooses the step by payload length alone;
     * mCurIndex is only incremented here, never checked.
     */
    private BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            mReceiveStr = ByteUtils.byteToString(value);
            if (!TextUtils.isEmpty(mReceiveStr)) {
                // A copy is kept because the 14-character branch clears mReceiveStr before the
                // 38-character check runs.
                String temStr=mReceiveStr;
                // A 14-character reply is the open result: success is shown, the CPU log is sent
                // and the link is closed.
                if (mReceiveStr.length() == 14) {//接收开门结果
                    mCurIndex++;
                    mReceiveStr = "";
                    mGivAnimation.setImageResource(R.drawable.shortcut_opendoor_success);
                    mTvStatusTip.setText("开门成功^_^");
                    Log.e("spspsp", "=====开门成功=====");
                    insertCPUOpenDoorLog();
                    ClientManager.getClient().disconnect(mCurMac);//断开
                }
                // A 38-character reply carries the challenge for the second frame, decoded exactly
                // as in openNotify.
                if (temStr.length() == 38) {//接收第一次返回来的数据
                    mCurIndex++;
                    // Since the length is 38, the branch above did not clear mReceiveStr, so it
                    // still holds this payload.
                    String strEncodeData = mReceiveStr.substring(2, 34);
                    String strEncodeData_jym = mReceiveStr.substring(34, 36);
                    String str_DeCodeData = Util.DeCode(strEncodeData, strEncodeData_jym);
                    String secondRequestData = str_DeCodeData.substring(30, 32);
                    int mSencodRequestPos = Util.hexStringToAlgorism(secondRequestData);
                    String str_OneKey = str_DeCodeData.substring(8, 30);
                    // Picks the requested byte from the 11-byte block. For example, position 1
                    // takes characters 0 and 1.
                    String mSencodRequest_OneKey = str_OneKey.substring((mSencodRequestPos - 1) * 2, (mSencodRequestPos) * 2);
                    String secondRequestStr = "00" + mCurPsw + mSencodRequest_OneKey + "15";
                    String secondEncodeRequestStr = Util.bytesToHexString(Util.EnCode(secondRequestStr, Util.hexStringToBytes(mSencodRequest_OneKey)[0]));
                    String secondRequest_JYM = "06" + secondEncodeRequestStr + mSencodRequest_OneKey;
                    int str_GetJYM2 = Util.GetJiaoYanCode(secondRequest_JYM);
                    JYM = String.format("%02x", str_GetJYM2);
                    String secondSendStr = "06" + secondEncodeRequestStr + mSencodRequest_OneKey + JYM;
                    Log.e("spspsp", "secondSendStr==" + secondSendStr);
                    // The second frame goes to mCurMac, and the 14-character reply that follows
                    // lands back in this handler.
                    ClientManager.getClient().write(mCurMac, mServiceUUID, mCharacterUUID, ByteUtils.stringToBytes(secondSendStr), mWriteRsp);
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("spspsp", "onDestroy");
        // The null check on mCurMac covers the case where no ZENROTEC device was found; the
        // BlueLockPub connection is not disconnected here.
        if(null!=mClient&&null!=mCurMac)
            mClient.disconnect(mCurMac);
    }

    //-------------------------------------------------------蓝牙锁回掉类---------------------------------------------------------
    class LocalCallBack extends BlueLockPubCallBackBase {
        //----------------------------------回掉--------
        @Override
        public void openCloseDeviceCallBack(int errorCode, int lockModel, String... mac) {
            // Codes not listed leave the screen unchanged.
            switch (errorCode) {
                case 4://密码错误
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("密码错误，请重新尝试~_~");
                    // Deletes every cached key chain for all devices and accounts, not just this
                    // lock, so the user must cache the data again.
                    mDatabase.execSQL("delete from EntranceGuardKeyChains");
                    showTip("密码已被修改，请重新缓存数据");
                    break;
                case 1://失败
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("开门失败，请重新尝试~_~");
                    break;
                case 5://时间无效
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("时间无效，请重新尝试~_~");
                    break;

                case 101://通用错误
                    mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                    mTvStatusTip.setText("通用错误，请重新尝试~_~");
                    break;
                case 0://成功
                    mGivAnimation.setImageResource(R.drawable.shortcut_opendoor_success);
                    mTvStatusTip.setText("开门成功^_^");
                    insertDhOpenDoorLog();
                    break;
            }
        }

        @Override
        public void scanDeviceEndCallBack(int scanErrorCode) {//扫描不到设备
            // This reports failure only if neither scan picked a device. It relies on the same
            // flag list as the ZENROTEC search.
            if(mCpuDeviceID.size()==0){//未扫描到蓝牙锁的情况
                mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
                mTvStatusTip.setText("未扫描到设备，请重新尝试~_~");
            }
        }

        @Override
        public void scanDeviceCallBack(LEDevice leDevice, int rssi, int tag) {
            // Only the first scanned device is used. Adding its id also keeps
            // scanDeviceEndCallBack from reporting that nothing was found.
            if(mCpuDeviceID.size()==0) {
                mCpuDeviceID.add(leDevice.getDeviceId());
                openDH(leDevice.getDeviceId(), leDevice);
                Log.e("spspsp", "mCpuDeviceID==" + leDevice.getDeviceId());
            }
        }

    }
    //-------------------------------------------------------蓝牙锁回掉类结束-------------------------------------------------------


    //------------------开锁（大华）----
    private void openDH(String mDeviceID, LEDevice mLeDevice) {
        // If no row matches, the fail tip is shown and the lock is not opened.
        Cursor cursor = mDatabase.query("EntranceGuardKeyChains", new String[]{"EntranceGuardPassword", "CommunityID"}, "EntranceGuardId=? and Tel=?", new String[]{mDeviceID, mTel}, null, null, null);
        // Starts empty so that no matching row is caught by the isEmpty check below.
        String psw = "";
        while (cursor.moveToNext()) {
            psw = cursor.getString(cursor.getColumnIndex("EntranceGuardPassword"));
            // mID is given the password value here, and insertDhOpenDoorLog later passes mID as
            // its ID argument.
            mID=psw;
            mCommunityId = cursor.getString(cursor.getColumnIndex("CommunityID"));
        }
        cursor.close();
        if (TextUtils.isEmpty(psw)) {
            mGivAnimation.setImageResource(R.drawable.shortcut_open_fail);
            mTvStatusTip.setText("未找到钥匙，请先缓存数据~_~");
            return;
        }
        Log.e("spspsp", "leDevice==" + mLeDevice);
        // Opens with the stored password, and the outcome arrives in
        // LocalCallBack.openCloseDeviceCallBack.
        mBlueLockPub.oneKeyOpenDevice(mLeDevice, mDeviceID, psw);
    }

    /**
     * 增加开门日志(CPU)
     */
    private void insertCPUOpenDoorLog() {
        // mID and mCommunityId come from the earlier key lookup in onDeviceFounded, so a log is
        // only sent after that lookup ran.
        String temID = mID;
        String openTime = mFormat.format(new Date());
        // The request is sent with a new Handler created on the calling thread; mTel, mToken and
        // mSid are passed through unchanged.
        mServices.setGateCommunityLog(mTel, mToken, mCommunityId, mSid, temID, openTime, new Handler());
    }

    /**
     * 增加开门日志（大华某社区开门）
     */
    private void insertDhOpenDoorLog() {
        // For this path mID holds the value that openDH stored, which is the password.
        String temID = mID;
        String openTime = mFormat.format(new Date());
        // Same arguments as the CPU log, but sent through AddOpenDoorLog instead of
        // setGateCommunityLog.
        mServices.AddOpenDoorLog(mTel, mToken, mCommunityId, mSid, temID, openTime, new Handler());
    }
}
