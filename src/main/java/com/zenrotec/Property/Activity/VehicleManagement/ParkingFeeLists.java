/*
 * Screen that lists a parking lot's pending temporary parking fees and collects them, either
 * manually or by scanning a code. On start it loads this user's last-used community and lot from a
 * local SQLite table keyed by Tel. It then fetches the community/lot list and checks that the
 * saved pair still exists; if not, it falls back to the first community's first lot and stores
 * that pair. It then requests the fee list for the current lot. Every network call answers on one
 * of three Handlers, which update the views, and a successful charge reloads the fee list.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.IpAddressInfo;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CommunityContainParkingLot;
import com.zenrotec.business.Entities.Parking;
import com.zenrotec.business.Entities.TemporaryChargeRecord;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describe:车辆停车费收费列表
 */

public class ParkingFeeLists extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private LinearLayout mLineNoNet, mLineNoData,mLSwitchParkingLot;
    private SmartRefreshLayout mRefresh;
    private ImageButton mIBtnAddCarInfo, mIBtnFeeHistory;
    private TextView mTvParkingLot,mTvCommunityName;
    private ListView mLvTemporaryCharge;
    private RelativeLayout mRlSearch;

    /**
     * Issues every network request; the result comes back later as a Message on the Handler passed
     * in.
     */
    private VehicleServices mServices;
    private DecimalFormat mDecimalFormat;
    /**
     * Backing list for mAdapter, which holds this same list, so refreshes clear and refill it in
     * place and then notify the adapter rather than replacing it.
     */
    private List<TemporaryChargeRecord> mTempFeeDatas;
    private BaseListViewAdapter<TemporaryChargeRecord> mAdapter;
    /**
     * Communities returned by the server, each with its Parking list; only used to check the saved
     * selection and pick a fallback.
     */
    private List<CommunityContainParkingLot> mDatas;

    /**
     * The current selection, shared by the click handlers, the Handlers and the database methods;
     * mCurrentCarNo and mScanResult are set just before a charge is sent.
     */
    private String mCurrentParkingId, mCurrentParkingName,mCurrentCommunityId,mCurrentCommunityName,mCurrentCarNo,mScanResult;
    /**
     * isSavedParking records whether queryRecord found a stored row for this user; it decides
     * which branch the parking-lot Handler takes.
     */
    private boolean isOpenUnion = false,isSavedParking = false;

    /**
     * Binds views, applies any selection passed in the intent, asks for storage permission if
     * needed, then builds the adapter and starts loading. The adapter must exist before
     * obtainListDatas, because the fee Handler calls notifyDataSetChanged on it.
     */
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_parking_fee_lists);
        mDatas=new ArrayList<>();
        mTempFeeDatas = new ArrayList<>();
        mServices = new VehicleServices(this);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnAddCarInfo = (ImageButton) findViewById(R.id.ibtn_add_carinfo);
        mIBtnFeeHistory = (ImageButton) findViewById(R.id.ibtn_query_history);
        mTvParkingLot = (TextView) findViewById(R.id.tv_parking_lot);
        mTvCommunityName = (TextView) findViewById(R.id.tv_community);
        mLSwitchParkingLot=(LinearLayout) findViewById(R.id.ll_change_parkinglot_community);
        mRefresh = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLvTemporaryCharge = (ListView) findViewById(R.id.lv_common_listview);
        mLineNoNet = (LinearLayout) findViewById(R.id.ll_no_net);
        mLineNoData=(LinearLayout)findViewById(R.id.ll_no_data);
        mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);

        // Fees are shown with two decimals, e.g. 3 becomes "3.00" and 0.5 becomes "0.50".
        if (mDecimalFormat == null) {
            mDecimalFormat = new DecimalFormat("#0.00");
        }
        // The extras are applied only when ParkingLotID is non-empty. A row stored in the database
        // still overwrites them, because obtainListDatas calls queryRecord afterwards.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ParkingLotID"))) {
            mCurrentCommunityId=getIntent().getStringExtra("CommunityID");
            mCurrentCommunityName=getIntent().getStringExtra("CommunityName");
            mCurrentParkingName = getIntent().getStringExtra("ParkingLotName");
            mCurrentParkingId = getIntent().getStringExtra("ParkingLotID");
            isOpenUnion = Boolean.parseBoolean(getIntent().getStringExtra("IsOpenUnion"));
            mTvCommunityName.setText(mCurrentCommunityName);
            mTvParkingLot.setText(mCurrentParkingName);
        }
        // 申请访问和写入本地数据库权限
        if (!isHasPermission(ParkingFeeLists.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Of the dialog's two listeners, one starts the permission request and the other sets
            // the push status to 0.
            AletDialog reqDialog = new AletDialog(ParkingFeeLists.this, "提示", "访问数据库需要文件访问权限，请给予文件访问权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                @Override
                public void Confirm() {
                    requestPermission();
                }
            }, new AletDialog.OnAlertDialogListener() {
                @Override
                public void Confirm() {
                    UserInformation.setPushStatus(0);
                }
            });
            reqDialog.show();
        }
        // 初始化列表适配器
        initAdapter();
        // 获取数据
        obtainListDatas();

    }

    //请求权限
    private void requestPermission() {
        // Asks for camera permission together with the two storage permissions. The scan flow
        // opens CaptureActivity, and queryRecord and the other database methods use local storage.
        XXPermissions.with(ParkingFeeLists.this)
                // 申请相机及存储权限
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermission() {

                    // Nothing is done when permission is granted; loading already started in
                    // initView.
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                    }

                    // never is true when the user chose not to be asked again, in which case only
                    // the system settings page can grant the permission.
                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        /*获取权限失败*/
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(ParkingFeeLists.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    /**
     * Handles a selection coming back to this running activity. Nothing changes unless IsChanged
     * is true.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("IsChanged",false)){
            mCurrentCommunityId=intent.getStringExtra("CommunityID");
            mCurrentCommunityName=intent.getStringExtra("CommunityName");
            mCurrentParkingName =intent.getStringExtra("ParkingLotName");
            mCurrentParkingId=intent.getStringExtra("ParkingLotID");
            isOpenUnion =Boolean.parseBoolean(intent.getStringExtra("IsOpenUnion"));
            mTvCommunityName.setText(mCurrentCommunityName);
            mTvParkingLot.setText(mCurrentParkingName);
            // Saves the new pair over this user's stored row before reloading, so the next launch
            // starts from it. Only the fee list is reloaded, not the community list.
            updateUserOperateRecord(mCurrentCommunityId,mCurrentCommunityName,mCurrentParkingId,mCurrentParkingName,String.valueOf(isOpenUnion));
            obtainFeeList();
        }

    }

    /**
     * The refresh layout and the clickable views all report to this activity, which is why onClick
     * and onRefresh are overridden here.
     */
    @Override
    public void initEvent() {
        // 设置监听
        mRefresh.setOnRefreshLoadMoreListener(this);
        mIBtnBack.setOnClickListener(this);
        mRlSearch.setOnClickListener(this);
        mIBtnAddCarInfo.setOnClickListener(this);
        mIBtnFeeHistory.setOnClickListener(this);
        mLSwitchParkingLot.setOnClickListener(this);
    }

    /**
     * Every navigation passes the current selection as extras. IsOpenUnion is sent as a String,
     * matching the Boolean.parseBoolean reads in initView and onNewIntent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            finish();
        } else if (id == R.id.ibtn_add_carinfo) {
            startActivity(new Intent(this, InsertCarInfo.class).putExtra("CommunityID",mCurrentCommunityId).putExtra("CommunityName",mCurrentCommunityName).putExtra("ParkingLotID", mCurrentParkingId).putExtra("ParkingLotName", mCurrentParkingName));
        } else if (id == R.id.ibtn_query_history) {
            startActivity(new Intent(this, FeeHistory.class).putExtra("ParkingName", mCurrentParkingName).putExtra("CommunityName",mCurrentCommunityName).putExtra("IsOpenUnion", String.valueOf(isOpenUnion)).putExtra("ParkingID", mCurrentParkingId));
        } else if (id == R.id.ll_change_parkinglot_community) {
            startActivity(new Intent(this, CommunityAndParkingLot.class).putExtra("ParkingID", mCurrentParkingId).putExtra("CommunityID", mCurrentCommunityId).putExtra("CommunityName",mCurrentCommunityName).putExtra("IsOpenUnion", String.valueOf(isOpenUnion)).putExtra("ParkingName", mCurrentParkingName));
        } else if (id == R.id.rl_search) {
            // Search needs the network; iSInternetState comes from the base class.
            if (iSInternetState) {
                startActivity(new Intent(this, SearchCarInfo.class).putExtra("ParkingID", mCurrentParkingId).putExtra("CommunityID",mCurrentCommunityId).putExtra("CommunityName",mCurrentCommunityName));
            } else
                showTip("请检查网络");
        }
    }

    /**
     * 获取停车场数据
     */
    private void obtainListDatas() {
        // With no network, only the no-network view is shown and nothing is requested.
        if (iSInternetState) {
            mRefresh.setVisibility(View.VISIBLE);
            mLineNoNet.setVisibility(View.GONE);
            showLoading();
            // Must run before the request, because the Handler compares the fetched list against
            // the ids this call loads into the fields.
            isSavedParking = queryRecord();
            mServices.getParkinglotInfo(mTel, mToken, mSid, HandlerGetPrrkingLot);
        } else {
            mRefresh.setVisibility(View.GONE);
            mLineNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取待缴纳临时收费列表
     */
    private void obtainFeeList() {
        // Depends on mCurrentParkingId being set; it is called only after the parking-lot Handler,
        // onNewIntent, refresh or a charge has fixed the selection.
        mServices.getTemporaryCarFeeInfo(mTel, mToken, mCurrentParkingId, Handler_GetTemporaryCharge);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Each row shows plate, parking time, formatted amount and creation time, plus two pay
        // buttons bound to that row's record.
        mAdapter = new BaseListViewAdapter<TemporaryChargeRecord>(this, R.layout.list_item_parking_fee, mTempFeeDatas) {
            @Override
            public void convert(BaseViewHolder holder, final TemporaryChargeRecord tc) {
                holder.setText(R.id.tv_car_number, tc.CarPlateNo);
                holder.setText(R.id.tv_parking_total_time, tc.ParkingTime);
                holder.setText(R.id.tv_parking_fee_total_money, mDecimalFormat.format(tc.PayValue));         //临时费用
                holder.setText(R.id.tv_parking_fee_time, tc.Created);
                Button btn_Type=(Button)holder.getView(R.id.btn_payment_type_2);
                // The scan button's background reflects whether the current community has online
                // payment enabled.
                if(isOpenUnion){
                    btn_Type.setBackgroundResource(R.drawable.border5);
                }else{
                    btn_Type.setBackgroundResource(R.drawable.border19);
                }

                holder.getView(R.id.btn_payment_type_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//操作人工收费
                        // The plate is stored in a field because doCharge reads it from there
                        // instead of taking it as a parameter.
                        mCurrentCarNo = tc.CarPlateNo;
                        doCharge(0);
                    }
                });
                // Scan payment needs both the network and isOpenUnion. The plate is saved before
                // the scanner opens so that onActivityResult can charge it.
                btn_Type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//操作扫码收费
                        if (iSInternetState) {
                            if (isOpenUnion) {
                                mCurrentCarNo = tc.CarPlateNo;
                                startActivityForResult(new Intent(ParkingFeeLists.this, CaptureActivity.class), 0);
                            } else showTip("该小区未开通线上支付功能");
                        } else showTip("暂无网络连接,请稍后重试");
                    }
                });

            }
        };
        mLvTemporaryCharge.setAdapter(mAdapter);
    }

    /**
     * 刷新
     **/
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads only the fees for the current lot; the community list is not
        // fetched again.
        super.onRefresh(refreshLayout);
        obtainFeeList();
    }

    /**
     * A back key press finishes the activity on the down event and consumes it, so the up event
     * and any base-class back handling never see it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only the result code is checked. -1 is Activity.RESULT_OK; cancelled scans return a
     * different code and are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) { //扫码返回
            // The scanned text is read from the "result" extra. When the extras are missing,
            // mScanResult keeps its previous value.
            if (data.getExtras() != null) mScanResult = data.getExtras().getString("result");
            if (TextUtils.isEmpty(mScanResult)) showTip("扫描出错请重新扫描");
            else {
                //扫码收费
                doCharge(13);
            }
        }
    }

    //确认收费,0.人工，13.扫码收费
    private void doCharge(int type) {
        // type 0 sends an empty scan code; type 13 sends mScanResult. The device IP is sent with
        // the operator's mSid and mSname.
        if (iSInternetState) {
            showLoading();
            String ip = new IpAddressInfo(ParkingFeeLists.this).getIpAddress();
            mServices.quickPayment(mTel, mToken, mCurrentParkingId, mCurrentCarNo, type == 0 ? "" : mScanResult, type, mSid, mSname, ip, Handler_DoCharge);
        } else showTip("请检查网络");
    }


    /**
     * Handles the community/lot list. On success it settles the current selection, updates the
     * labels and chains into obtainFeeList. Both failure codes only close the loading view and
     * show a tip.
     */
    Handler HandlerGetPrrkingLot = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefresh.setVisibility(View.VISIBLE);
                        mLineNoData.setVisibility(View.GONE);
                        mDatas.clear();
                        mDatas.addAll((Collection) msg.obj);
                        // Example: stored pair C1/P2, fetched list C1{P1,P3}, C2{P2}. P2 is not
                        // listed under C1, so the row is deleted and C1/P1 is selected and
                        // inserted.
                        if(isSavedParking){
                            boolean isHaveParkingId=false;
                            // A match needs the lot id inside the community with the saved id; the
                            // same lot id under another community does not count.
                            for (CommunityContainParkingLot temp:mDatas) {
                                if(temp.Id.equals(mCurrentCommunityId)){
                                    for (Parking p:temp.Parking) {
                                        if (p.Id.equals(mCurrentParkingId)){
                                            isHaveParkingId=true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // deleteLastRecord runs before the insert below, so this user is left
                            // with exactly one row.
                            if(!isHaveParkingId){
                                deleteLastRecord();
                                // The fallback is the first community and its first parking lot.
                                // If that community has no parking lot, the no-data view is
                                // shown instead.
                                if (mDatas.get(0).Parking.isEmpty()) {
                                    closeLoading();
                                    mRefresh.setVisibility(View.GONE);
                                    mLineNoData.setVisibility(View.VISIBLE);
                                    break;
                                }
                                mCurrentCommunityId=mDatas.get(0).Id;
                                mCurrentParkingId= mDatas.get(0).Parking.get(0).Id;
                                mCurrentCommunityName=mDatas.get(0).Name;
                                mCurrentParkingName= mDatas.get(0).Parking.get(0).Name;
                                isOpenUnion=mDatas.get(0).OpenUnionPay;
                                insertUserOperateRecord(mCurrentCommunityId,mCurrentCommunityName,mCurrentParkingId,mCurrentParkingName,String.valueOf(isOpenUnion));
                            }
                        }else{
                            // With no stored row, the first community's first lot is taken and
                            // inserted as this user's record. A break here exits the switch, so
                            // the labels and fee list below are skipped.
                            if (mDatas.get(0).Parking.isEmpty()) {
                                closeLoading();
                                mRefresh.setVisibility(View.GONE);
                                mLineNoData.setVisibility(View.VISIBLE);
                                break;
                            }
                            mCurrentCommunityId=mDatas.get(0).Id;
                            mCurrentParkingId= mDatas.get(0).Parking.get(0).Id;
                            mCurrentCommunityName=mDatas.get(0).Name;
                            mCurrentParkingName= mDatas.get(0).Parking.get(0).Name;
                            isOpenUnion=mDatas.get(0).OpenUnionPay;
                            insertUserOperateRecord(mCurrentCommunityId,mCurrentCommunityName,mCurrentParkingId,mCurrentParkingName,String.valueOf(isOpenUnion));
                        }
                        // Reached only after a selection is settled. obtainFeeList is chained here
                        // so the fee request uses the chosen lot id.
                        mTvCommunityName.setText(mCurrentCommunityName);
                        mTvParkingLot.setText(mCurrentParkingName);
                        obtainFeeList();
                    } else {
                        closeLoading();
                        mRefresh.setVisibility(View.GONE);
                        mLineNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("获取数据失败");
                    break;
                // A transport failure and a data failure get the same treatment here.
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip("获取数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 获取待缴纳临时收费列表的handler
     */
    Handler Handler_GetTemporaryCharge = new Handler() {

        // Handles the pending-fee list for the current lot. The labels are rewritten on both
        // success and failure.
        @Override
        public void handleMessage(Message msg) {
            // During pull-to-refresh no loading dialog was shown, so only a non-refresh load
            // closes it.
            if (!mIsRefresh) closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefresh.setVisibility(View.VISIBLE);
                        mLineNoData.setVisibility(View.GONE);
                        // A null payload switches to the no-data view and leaves the previous rows
                        // in the list.
                        mTempFeeDatas.clear();
                        mTempFeeDatas.addAll((Collection) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefresh.setVisibility(View.GONE);
                        mLineNoData.setVisibility(View.VISIBLE);
                    }
                    // The refresh spinner is stopped only on the success path.
                    if (mIsRefresh) mRefresh.finishRefresh(true);
                    mTvCommunityName.setText(mCurrentCommunityName);
                    mTvParkingLot.setText(mCurrentParkingName);
                    break;
                // Both failure codes fall through to the same no-data display.
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    mRefresh.setVisibility(View.GONE);
                    mLineNoData.setVisibility(View.VISIBLE);
                    mTvCommunityName.setText(mCurrentCommunityName);
                    mTvParkingLot.setText(mCurrentParkingName);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 确认收费/扫码收费的Handler
     */
    Handler Handler_DoCharge = new Handler() {
        // Closes the loading view shown by doCharge. On success it reloads the fees, which removes
        // the paid record from the list.
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("收费成功");
                    // The fee Handler later calls closeLoading only when no refresh is in
                    // progress.
                    obtainFeeList();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("收费失败");
                    break;
            }

            super.handleMessage(msg);
        }
    };
    //数据库帮助类
    private ZenroTecDBhelp mHelp;
    //创建数据操作类
    private SQLiteDatabase mDatabase;

    //判断数据库中有无缓存的小区及停车场信息
    private boolean queryRecord(){
        // The helper and database are opened lazily by whichever database method runs first and
        // then reused. The query loads the stored selection for mTel into the current fields.
        if(mHelp==null?true:false)
            mHelp=new ZenroTecDBhelp(this);
        if(mDatabase==null?true:false)
            mDatabase=mHelp.getReadableDatabase();
        // Rows are filtered by Tel, so each user of the device keeps their own last selection.
        Cursor cursor=mDatabase.query("VehicleManagementCommunityAndParkingLot",new String[]{"CommunityID","CommunityName","ParkingLotID","ParkingLotName","isOpenUnion"},"Tel=?",new String[]{mTel},null,null,null);
        boolean isExistRecord=cursor.moveToFirst();
        if(isExistRecord){
            // Every matching row is read in turn, so if several exist, the last one's values are
            // the ones kept.
            do{
                mCurrentCommunityId = cursor.getString(cursor.getColumnIndex("CommunityID"));
                mCurrentCommunityName = cursor.getString(cursor.getColumnIndex("CommunityName"));
                mCurrentParkingId = cursor.getString(cursor.getColumnIndex("ParkingLotID"));
                mCurrentParkingName = cursor.getString(cursor.getColumnIndex("ParkingLotName"));
                isOpenUnion=Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isOpenUnion")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        // The return value becomes isSavedParking.
        if(isExistRecord)  return true;
        else return false;
    }

    //插入某用户最近访问小区及停车场,若某个用户第一访问系统的话
    private void insertUserOperateRecord(String communityID, String communityName, String parkingLotID, String parkingLotName, String isOpenUnion){
        // Adds a row for mTel. It is called only when no row exists or right after
        // deleteLastRecord, which keeps one row per user.
        if(mHelp==null?true:false)
            mHelp=new ZenroTecDBhelp(this);
        if(mDatabase==null?true:false)
            mDatabase=mHelp.getReadableDatabase();
        ContentValues values=new ContentValues();
        values.put("Tel",mTel);
        values.put("CommunityID",communityID);
        values.put("CommunityName",communityName);
        values.put("ParkingLotID",parkingLotID);
        values.put("ParkingLotName",parkingLotName);
        values.put("isOpenUnion",isOpenUnion);
        // isOpenUnion is stored as text, matching the Boolean.parseBoolean read in queryRecord.
        mDatabase.insert("VehicleManagementCommunityAndParkingLot",null,values);
    }
    //更新当前用户的操作信息
    private void updateUserOperateRecord(String communityID, String communityName, String parkingLotID, String parkingLotName, String isOpenUnion){
        // Rewrites the stored selection for every row whose Tel matches. Tel itself is not
        // changed, and no row is created if none exists.
        if(mHelp==null?true:false)
            mHelp=new ZenroTecDBhelp(this);
        if(mDatabase==null?true:false)
            mDatabase=mHelp.getReadableDatabase();
        ContentValues values=new ContentValues();
        values.put("CommunityID",communityID);
        values.put("CommunityName",communityName);
        values.put("ParkingLotID",parkingLotID);
        values.put("ParkingLotName",parkingLotName);
        values.put("isOpenUnion",isOpenUnion);
        mDatabase.update("VehicleManagementCommunityAndParkingLot",values,"Tel=?",new String[]{mTel});
    }
    //删除当前用户的记录
    private void deleteLastRecord(){
        // Removes this user's stored selection so a fallback pair can be inserted.
        if(mHelp==null?true:false)
            mHelp=new ZenroTecDBhelp(this);
        if(mDatabase==null?true:false)
            mDatabase=mHelp.getReadableDatabase();
        // The selection argument is mTel, so only rows for the current user are removed.
        mDatabase.delete("VehicleManagementCommunityAndParkingLot","Tel=?",new String[]{mTel});
    }
}
