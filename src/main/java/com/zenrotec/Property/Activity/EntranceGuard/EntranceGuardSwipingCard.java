/*
 * Registers one Bluetooth door controller for a community. It loads the community's units and
 * numbering codes from the server, scans for the device whose id came in the intent, and writes
 * community, building and unit numbers to that device. It then changes the device password, and
 * only after that does it store the new key locally and send the record to the server. Loading
 * runs as a chain of handlers (units, then unit numbers, then community and building numbers), and
 * the search button is enabled only at the end of that chain. Submit starts a second chain of
 * BlueLockPub callbacks: configure the device, send unit batches when needed, then change the
 * password. The "是"/"否" value in psw decides, on every device call, whether the literal password
 * or devicePsw is sent.
 */
package com.zenrotec.Property.Activity.EntranceGuard;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.zenrotec.Property.Activity.EntranceGuard.Utils.Utilities;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.BaseObject;
import com.zenrotec.business.Entities.EntranceGuardInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.EntranceGuard_Services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EntranceGuardSwipingCard extends DefaultBaseActivity {
    /**
     * Id of the one device this screen accepts; scanDeviceEndCallBack selects only the scanned
     * device with this id.
     */
    private String deviceId;
    /**
     * Current device password, sent with each device command when the reset picker is set to "否".
     */
    private String devicePsw;
    private BlueLockPubCB blCallBack;
    private BlueLockPub blueLockPub;
    private EditText mEtEntranceName;
    private Button mBtnClear;
    private ImageButton mIBtnBack;
    private TextView mEtEntranceId;
    private TextView mTvReader;
    private TextView mTvSector;
    private Button mBtnSearch;
    private Button mBtnSubmit;
    private TextView mTvUnit;
    private TextView mTvDoorType;
    private TextView mTvResetPsw;
    private RelativeLayout mReSelectUnit,mReDoorType,mReResetPsw;
    private OptionsPickerView mPvOptions1,mPvOptions2,mPvOptions3;
    /**
     * mType is the picked door type, with Id "0" or "1" as built in initCustomOptionPicker1. mUnit
     * is the picked unit and defaults to the first loaded unit.
     */
    private BaseObject mType, mUnit;
    private List<BaseObject> mData;
    private List<String> mDatas;
    /**
     * Holds "是" or "否" from the second picker; every device call compares it with "是" to choose
     * between the literal password and devicePsw.
     */
    private String psw ;
    private final int DEVICE_LIST_REQUEST_CODE = 1;
    private Handler mBlueLockHandler;
    /**
     * Devices seen by scans, one per id; the list is kept across scans, so a device found earlier
     * can still be matched.
     */
    private final List<LEDevice> devices = new ArrayList<>();
    private EntranceGuard_Services mServices;
    private String communityid;
    private SQLiteDatabase mDatabase;
    /**
     * cbnos holds the coded numbers from the server, with Ids CNO, PBNO and UBNO. unitnos pairs
     * each unit Id with its number in Name. units feeds the unit picker.
     */
    private List<BaseObject> cbnos,unitnos,units;
    /**
     * Unit numbers split into batches of at most 10; a public door receives them one batch per
     * oneKeyConfCommunityUnit call.
     */
    private List<List<Integer>> unos;
    /**
     * Community number, plus the building numbers used for public doors (pbno) and unit doors
     * (ubno); each stays null until cbnosHandler sets it.
     */
    private Integer cno,pbno,ubno;
    /**
     * Index of the next batch in unos to send; each oneKeyConfCommunityUnit call advances it by
     * one.
     */
    private Integer munosindex = 0;
    /**
     * Set only when the scan finds deviceId. The clear and submit buttons stay disabled until
     * then, so their handlers do not run before a device exists.
     */
    private LEDevice currentDevice;
    /**
     * Record built on submit and held until the password change succeeds; it is cleared after
     * sending so it goes to the server once.
     */
    private EntranceGuardInfo mPendingEg;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_entrance_guard_swipingcard);
        mServices = new EntranceGuard_Services(this);
        deviceId = getIntent().getStringExtra("DeviceID");
        devicePsw = getIntent().getStringExtra("DevicePsw");
        communityid = getIntent().getStringExtra("COMMUNITYID");
        String communityName = getIntent().getStringExtra("COMMUNITYNAME");
        ((TextView) findViewById(R.id.header_title)).setText("新增门禁");
        mIBtnBack = findViewById(R.id.header_back);
        ((TextView)findViewById(R.id.tv_community_name)).setText(communityName);
        mEtEntranceName = findViewById(R.id.et_eg_name);
        mEtEntranceId = findViewById(R.id.tv_eg_id);
        mTvReader = findViewById(R.id.tv_reader);
        mTvSector = findViewById(R.id.tv_sector);
        mBtnSearch = findViewById(R.id.btn_search);
        mBtnSearch.setEnabled(false);
        mBtnClear = findViewById(R.id.btn_clear_unitno);
        mBtnClear.setEnabled(false);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setEnabled(false);
        mTvDoorType = findViewById(R.id.tv_entrance_guard_type);
        mTvResetPsw = findViewById(R.id.tv_reset_psw);
        mTvUnit = findViewById(R.id.tv_unit);
        mReDoorType = findViewById(R.id.rl_door_type);
        mReResetPsw = findViewById(R.id.rl_resetPsw);
        mReSelectUnit = findViewById(R.id.rl_select_unit);
        ZenroTecDBhelp help = new ZenroTecDBhelp(this);
        // Kept open for the activity's life; modifyDevicePasswordCallBack writes the new device
        // password through it.
        mDatabase = help.getWritableDatabase();
        cbnos = new ArrayList<>();
        unitnos = new ArrayList<>();
        unos = new ArrayList<>();
        units = new ArrayList<>();
        mData = new ArrayList<>();
        mDatas = new ArrayList<>();
        // These labels match the defaults the two pickers below set in mType and psw, so screen
        // and state agree before any pick.
        mTvDoorType.setText("公共门");
        mTvResetPsw.setText("是");
        initCustomOptionPicker1();
        initCustomOptionPicker2();
        // First step of the load chain; unitsHandler continues it.
        mServices.getUnitsByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), communityid, unitsHandler);

    }

    /**
     * Door type picker over two fixed entries. Confirm calls returnData, which fires
     * onOptionsSelect and updates mType and the label. Cancel only dismisses and outside taps are
     * ignored, so mType keeps its last value.
     */
    private void initCustomOptionPicker1() {//条件选择器初始化，自定义布局
        if (mData == null) mData = new ArrayList<>();
        mData.clear();
        mData.add(new BaseObject("0", "公共门"));
        mData.add(new BaseObject("1", "单元门"));
        //选项选择器
        mType = mData.get(0);
        mPvOptions1 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mType = mData.get(options1);
                mTvDoorType.setText(mData.get(options1).Name);
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tvTilte = (TextView) v.findViewById(R.id.tv_title);
                tvTilte.setText("门禁类型");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPvOptions1.returnData();
                        mPvOptions1.dismiss();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {@Override
                    public void onClick(View view) {mPvOptions1.dismiss();}
                });
            }
        })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        mPvOptions1.setPicker(mData);
    }
    /**
     * Same pattern as the door type picker, for the reset question. Its choice lands in psw and
     * steers which password later device calls send.
     */
    private void initCustomOptionPicker2() {//条件选择器初始化，自定义布局
        if (mDatas == null) mDatas = new ArrayList<>();
        mDatas.clear();
        mDatas.add("是");
        mDatas.add("否");
        //选项选择器
        psw = mDatas.get(0);
        mPvOptions2 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                psw = mDatas.get(options1);
                mTvResetPsw.setText(psw);
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tvTilte = (TextView) v.findViewById(R.id.tv_title);
                tvTilte.setText("是否已重置密码");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPvOptions2.returnData();
                        mPvOptions2.dismiss();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {@Override
                    public void onClick(View view) {mPvOptions2.dismiss();}
                });
            }
        })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        mPvOptions2.setPicker(mDatas);
    }
    /**
     * Unit picker over units. It is built only after units load, which is why onClick checks
     * mPvOptions3 for null.
     */
    private void initCustomOptionPicker3() {//条件选择器初始化，自定义布局
        mPvOptions3 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mUnit = units.get(options1);
                mTvUnit.setText(units.get(options1).Name);
                // Looks up the picked unit's number in unitnos by Id and overwrites the UBNO value
                // from cbnosHandler. If no Id matches, ubno keeps its earlier value; a non-numeric
                // Name makes Integer.valueOf throw.
                for(int i=0;i<unitnos.size();i++){
                    BaseObject item = unitnos.get(i);
                    if(item.Id.equals(mUnit.Id)){
                        ubno = Integer.valueOf(item.Name);
                        break;
                    }
                }
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tvTilte = (TextView) v.findViewById(R.id.tv_title);
                tvTilte.setText("所属单元");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPvOptions3.returnData();
                        mPvOptions3.dismiss();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {@Override
                    public void onClick(View view) {mPvOptions3.dismiss();}
                });
            }
        })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        mPvOptions3.setPicker(units);
    }

    /**
     * Result of the final server insert: success needs no action, and failure shows the server
     * message.
     */
    private Handler egHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:

                    break;
                case BaseServices.DATA_FAILURE:

                    showTip(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Step one of the load chain: fills units, selects the first unit, builds the unit picker,
     * then asks for unit numbers. A null result on success also ends the chain here.
     */
    private Handler unitsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        units.clear();
                        units.addAll(((Collection<? extends BaseObject>) msg.obj));
                        // An empty list stops the chain here, so search stays disabled.
                        if (units.isEmpty())
                            break;
                        mUnit = units.get(0);
                        mTvUnit.setText(mUnit.Name);
                        initCustomOptionPicker3();
                        mServices.getUnitNosByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), communityid, unitnosHandler);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString());
                    break;
            }
        }
    };
    private Handler unitnosHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        unitnos.clear();
                        unitnos.addAll(((Collection<? extends BaseObject>) msg.obj));
                        // 单元编号按每组10个分批
                        List<Integer> lst = new ArrayList<>();
                        // Starts a new batch at every tenth index and saves the previous one; the
                        // last partial batch is added after the loop. Example: 23 numbers give
                        // batches of 10, 10 and 3.
                        for(int i=0;i<unitnos.size();i++){
                            if (i%10 == 0){
                                if (i > 0)
                                    unos.add(lst);
                                lst = new ArrayList<>();
                            }
                            lst.add(Integer.parseInt(unitnos.get(i).Name));
                        }
                        if (!lst.isEmpty())
                            unos.add(lst);
                        // The numbering request uses the first unit, not a later picked one; its
                        // reply ends the load chain.
                        mServices.getCBNosByUid(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), communityid, units.get(0).Id, cbnosHandler);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Step three: reads the coded numbers by Id. An absent Id leaves its field null, and a
     * repeated Id keeps the last value.
     */
    private Handler cbnosHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        cbnos.clear();
                        cbnos.addAll(((Collection<? extends BaseObject>) msg.obj));
                        for (BaseObject item : cbnos) {
                            if (item.Id.equals("CNO"))
                                cno = Integer.valueOf(item.Name);
                            if (item.Id.equals("PBNO"))
                                pbno = Integer.valueOf(item.Name);
                            if (item.Id.equals("UBNO"))
                                ubno = Integer.valueOf(item.Name);
                        }
                        // Search is enabled only here, after all three replies have arrived.
                        mBtnSearch.setEnabled(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString());
                    break;
            }
        }
    };
    @Override
    public void initEvent() {
        mReDoorType.setOnClickListener(this);
        mReResetPsw.setOnClickListener(this);
        mReSelectUnit.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBlueLockHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Message 1 is sent only by the search button; scan results come back through
                    // BlueLockPubCB.
                    blueLockPub.scanDevice(3000);
                }
            }
        };
        initBlueLockSDK();
    }

    /*********************************************************************
     * 初始化蓝牙信息
     **********************************************************************/
    private void initBlueLockSDK() {
        blueLockPub = BlueLockPub.bleLockInit(getApplicationContext());
        // The callback object is created here but registered only in onResume.
        blCallBack = new BlueLockPubCB();

        blueLockPub.setLockMode(2, null, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.rl_door_type:
                mPvOptions1.show();
                break;
            case R.id.rl_resetPsw:
                mPvOptions2.show();
                break;
            case R.id.rl_select_unit:
                // Null until units load.
                if (mPvOptions3 != null)
                    mPvOptions3.show();
                break;
            case R.id.btn_search:
                mBlueLockHandler.sendEmptyMessage(1);
                // Submit is disabled while a new scan runs and is enabled again only when
                // scanDeviceEndCallBack matches the device.
                mBtnSubmit.setEnabled(false);
                break;
            case R.id.btn_clear_unitno://清除单元号信息
                // Deletes the unit numbers stored on the device, sending the literal password when
                // the reset answer is "是" and devicePsw otherwise. The reply only shows a tip.
                if(psw.equals("是"))
                    blueLockPub.oneKeyDelCommunityUnit(currentDevice, currentDevice.getDeviceId(), "12345678",0,1); //清除设备原来的设置!
                else
                    blueLockPub.oneKeyDelCommunityUnit(currentDevice, currentDevice.getDeviceId(), devicePsw,0,1); //清除设备原来的设置!
                break;
            case R.id.btn_submit:
                // The new password is first stored on the device object. oneKeyChangeDevPsw writes
                // it to the device later, and modifyDevicePasswordCallBack reads it back from
                // there.
                currentDevice.setDevicePsw(Utilities.GetNumberLen8());
                EntranceGuardInfo eg = new EntranceGuardInfo();
                eg.Name = mEtEntranceName.getText().toString().trim();
                eg.Type = Integer.valueOf(mType.Id);
                eg.Community_Id = communityid;
                eg.CommunityNo = cno;
                // Unit doors record the picked unit and its building number ubno. Any other type
                // leaves UnitId empty and uses pbno.
                if (eg.Type.equals(1)) {
                    eg.UnitId = mUnit.Id;
                    eg.BuildingNo = ubno;
                }else {
                    eg.UnitId = "";
                    eg.BuildingNo = pbno;
                }
                eg.EntranceGuardId = currentDevice.getDeviceId();
                eg.EntranceGuardPassword = currentDevice.getDevicePsw();
                // Reader and sector texts are passed as read from the labels, in this order.
                String[] sectors = new String[] {mTvReader.getText().toString().trim(), mTvSector.getText().toString().trim()};
                // Starts the device chain; its result arrives in confDeviceIdAndUnitCallBack.
                if(psw.equals("是"))
                    blueLockPub.oneKeyConfDeviceIdAndUnit(currentDevice, currentDevice.getDeviceId(), "12345678", eg.CommunityNo, eg.BuildingNo, "", sectors);
                else
                    blueLockPub.oneKeyConfDeviceIdAndUnit(currentDevice, currentDevice.getDeviceId(), devicePsw, eg.CommunityNo, eg.BuildingNo, "", sectors);
                // The record is kept here and sent to the server in modifyDevicePasswordCallBack,
                // once the device has accepted the new password.
                mPendingEg = eg;
                break;
        }
    }
    @Override
    protected void onResume() {
        // The callback is registered only while the screen is in front and is removed in onPause.
        blueLockPub.setResultCallBack(blCallBack);
        super.onResume();
    }

    @Override
    protected void onPause() {
        blueLockPub.removeResultCallBack(blCallBack);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops any running scan when the screen goes away.
        blueLockPub.stopScanDevice();
        super.onDestroy();
    }
    /**
     * Receives BlueLockPub results and drives the device steps. The scan callbacks move their work
     * to the UI thread; the configuration callbacks do not.
     */
    public class BlueLockPubCB extends BlueLockPubCallBackBase {
        //扫描到设备回调
        @Override
        public void scanDeviceCallBack(final LEDevice device, int onScantype, int errorCode) {
            runOnUiThread(new Runnable() {      //在UI主线程中执行
                @Override
                public void run() {
                    // Skips devices already listed by id, since a device can be reported more than
                    // once.
                    boolean isAdd = false;
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getDeviceId().equals(device.getDeviceId())) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (isAdd)
                        return;
                    devices.add(device);
                }
            });
        }
        //结束扫描
        @Override
        public void scanDeviceEndCallBack(int onScantype) {
            runOnUiThread(new Runnable() {      //在UI主线程中执行
                @Override
                public void run() {
                    if (devices.size() == 0) {
                        return;
                    }
                    int selectNo = 0;
                    // Walks the whole list for the intent's device id. On a match it records the
                    // device, shows its id and enables clear and submit; other devices are
                    // ignored.
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getDeviceId().equals(deviceId)) {
                            selectNo = i;
                            currentDevice = devices.get(selectNo);
                            mEtEntranceId.setText(devices.get(selectNo).getDeviceId());
                            mBtnClear.setEnabled(true);
                            mBtnSubmit.setEnabled(true);
                        }
                    }
                    // The id label is empty only if no scan so far has matched, which decides the
                    // tip. A match also sets the device clock to the current time.
                    if (TextUtils.isEmpty(mEtEntranceId.getText().toString()))
                        showTip("未扫描到设备");
                    else {
                        showTip("扫描到设备");
                        Date dt = new Date(System.currentTimeMillis());
                        blueLockPub.oneKeySetClock(currentDevice,currentDevice.getDeviceId(),psw.equals("是")?"12345678":devicePsw,dt);
                    }
                }
            });

        }
        //连接设备回调
        @Override
        public void connectDeviceCallBack(int error, int errorCode) {
            super.connectDeviceCallBack(error, errorCode);
        }

        //断开设备回调
        @Override
        public void disconnectDeviceCallBack(int error, int errorCode) {
            super.disconnectDeviceCallBack(error, errorCode);
        }

        //连接上设备回调
        @Override
        public void connectingDeviceCallBack(int erroCode) {
            super.connectingDeviceCallBack(erroCode);
        }

        //开关门回调
        @Override
        public void openCloseDeviceCallBack(int openCloseType, int openCloseCode, String... args) {

        }

        @Override
        public void confDeviceIdAndUnitCallBack(int status) {//配置小区编号
            // A refused configuration ends the set-up here: the door is not registered.
            if (status != 0) {
                showTip("配置小区及楼栋编号失败");
                return;
            }
            showTip("配置小区及楼栋编号成功");
            if(psw.equals("是")){
                if ( Integer.valueOf(mType.Id).equals(1)) {
                    blueLockPub.oneKeyChangeDevPsw(currentDevice, currentDevice.getDeviceId(), "12345678", currentDevice.getDevicePsw());
                }else{
                    if(unos.size() > 0){
                        blueLockPub.oneKeyConfCommunityUnit(currentDevice, currentDevice.getDeviceId(), "12345678", unos.get(munosindex));
                        munosindex++;
                    }else{
                        blueLockPub.oneKeyChangeDevPsw(currentDevice, currentDevice.getDeviceId(), "12345678", currentDevice.getDevicePsw());
                    }
                }
            }else{
                if ( Integer.valueOf(mType.Id).equals(1)) {
                    blueLockPub.oneKeyChangeDevPsw(currentDevice, currentDevice.getDeviceId(), devicePsw, currentDevice.getDevicePsw());
                }else{
                    if(unos.size() > 0){
                        blueLockPub.oneKeyConfCommunityUnit(currentDevice, currentDevice.getDeviceId(), devicePsw, unos.get(munosindex));
                        munosindex++;
                    }else{
                        blueLockPub.oneKeyChangeDevPsw(currentDevice, currentDevice.getDeviceId(), devicePsw, currentDevice.getDevicePsw());
                    }
                }

            }
        }

        @Override
        public void modifyDevicePasswordCallBack(int status) {//修改连接密码
            if (status != 0)
                return;
            ContentValues cv = new ContentValues();
            cv.put("EntranceGuardPassword",currentDevice.getDevicePsw());
            // Updates the stored key for this user and device; no row is inserted, and the tip
            // shows only when exactly one row changed.
            int result = mDatabase.update("EntranceGuardKeyChains",cv,"Tel=? and EntranceGuardId=?",new String[]{UserInformation.getUserInfo().Tel,currentDevice.getDeviceId()});
            if (result == 1){
                showTip("密码已修改,并且更新成功");
            }
            if (mPendingEg != null) {
                mServices.insertEntranceGuardInfo(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mPendingEg, egHandler);
                mPendingEg = null;
            }

        }
        @Override
        public void confCommunityUnitCallBack(int status) {//配置小区单元号
            if (status != 0) {
                showTip("公共门单元编号配置失败");
                return;
            }
            showTip("公共门单元编号配置成功");
            if(psw.equals("是")){
                if(munosindex <= unos.size()-1 && munosindex < 6){
                    blueLockPub.oneKeyConfCommunityUnit(currentDevice, currentDevice.getDeviceId(), "12345678", unos.get(munosindex));
                    munosindex++;
                }else {
                    blueLockPub.oneKeyChangeDevPsw(currentDevice, currentDevice.getDeviceId(), "12345678", currentDevice.getDevicePsw());
                }
            }else{
                if(munosindex <= unos.size()-1 && munosindex < 6){
                    blueLockPub.oneKeyConfCommunityUnit(currentDevice, currentDevice.getDeviceId(), devicePsw, unos.get(munosindex));
                    munosindex++;
                }else {
                    blueLockPub.oneKeyChangeDevPsw(currentDevice, currentDevice.getDeviceId(), devicePsw, currentDevice.getDevicePsw());
                }
            }
        }
        @Override
        public void delCommunityUnitCallBack(int status) {//删除小区单元号
            showTip("清除门禁单元信息成功");
        }
        @Override
        public void setClockCallBack(int status) { //设置时间 成功
            super.setClockCallBack(status);
        }
    }
}
