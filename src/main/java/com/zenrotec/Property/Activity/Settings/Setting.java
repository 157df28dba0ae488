/*
 * Settings screen that routes each menu row to another screen or action, and can download door
 * keys into a local SQLite table. initEvent uses the views that initView looks up, so initView
 * must run first. Creating the entrance-guard shortcut starts a chain of requests: the community
 * list comes first, then the key table is wiped, then one key-chain request goes out per
 * community. Each key response inserts its rows and asks for the next community through the shared
 * index mCurIndex until the list runs out. Logout clears the stored user and cache before opening
 * Login.
 */
package com.zenrotec.Property.Activity.Settings;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.Activity.EntranceGuard.EntranceGuardShortCut2;
import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.Activity.Login;
import com.zenrotec.Property.Activity.PrivacyPolicy;
import com.zenrotec.Property.Activity.Settings.tk.TK_select_house;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.TipsDialog;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.KeyChain;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.EntranceGuard_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页
 */
public class Setting extends DefaultBaseActivity {
    /**
     * Menu rows whose clicks all go to onClick; mRe22 is hidden or shown in initView depending on
     * mPid.
     */
    private RelativeLayout mRe1, mRe2, mRe3, mRe4, mRe5, mRe6, mRe7, mRe8,mRe22;
    private ImageButton mIBtnBack;
    private TipsDialog dialog;
    /**
     * Key list from the most recent key-chain response only; it is cleared and refilled for each
     * community before its rows are inserted.
     */
    private List<KeyChain> mKeyChanDatas;
    /**
     * Community list from the first request; mCurIndex walks through it to choose which
     * community's keys to fetch next.
     */
    private List<FeeQuery> mCommunityDatas;
    private EntranceGuard_Services mServices;
    private ZenroTecDBhelp mHelp;
    /**
     * Stays null until openDatabase runs, which happens on an already held or newly granted
     * storage permission, before the key wipe, or on the clear-data row.
     */
    private SQLiteDatabase mDatabase;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);

        mKeyChanDatas = new ArrayList<>();
        mCommunityDatas = new ArrayList<>();
        mServices = new EntranceGuard_Services(this);

        RelativeLayout reHeader = (RelativeLayout) findViewById(R.id.ll_action_header);
        reHeader.setBackgroundColor(Color.TRANSPARENT); //透明背景

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setText(getString(R.string.settings));
        TextView mTvAppVersion = (TextView) findViewById(R.id.settings_tv_app_version);
        try {
            // The version name is read from the package manager for this app's own package; if
            // that lookup throws, the label keeps its layout text.
            mTvAppVersion.setText("版本号：" + getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView mTvEmployee = (TextView) findViewById(R.id.settings_tv_employee);
        mTvEmployee.setText(UserInformation.getUserInfo().Name);

        mRe1 = (RelativeLayout) findViewById(R.id.rl1);
        mRe22 = (RelativeLayout) findViewById(R.id.rl22);
        mRe2 = (RelativeLayout) findViewById(R.id.rl2);
        mRe3 = (RelativeLayout) findViewById(R.id.rl3);
        mRe4 = (RelativeLayout) findViewById(R.id.rl4);
        mRe5 = (RelativeLayout) findViewById(R.id.rl5);
        mRe6 = (RelativeLayout) findViewById(R.id.rl6);
        mRe7 = (RelativeLayout) findViewById(R.id.rl7);
        mRe8 = (RelativeLayout) findViewById(R.id.rl8);

        // The extra row appears only when mPid equals one of these two fixed ids; any other value
        // hides it.
        if(mPid.equals("3d36eb78fd1048c5ae6e744019c083c5") || mPid.equals("f3ad8ad0bf514a73a1d94ffc52171dc3")){
            mRe22.setVisibility(View.VISIBLE);
        }else{
            mRe22.setVisibility(View.GONE);
        }
        // With the permission held the database opens at once; otherwise a dialog explains why
        // access is needed before asking.
        if(isHasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            openDatabase();

        }else{
            // One listener starts the permission request and the other does nothing, which leaves
            // mDatabase null for now.
            new AletDialog(this, "提示", "请给予文件的访问权限，目的用于生成软件数据库", "取消", "确定", new AletDialog.OnAlertDialogListener() {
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

    @Override
    public void initEvent() {
        mRe1.setOnClickListener(this);
        mRe22.setOnClickListener(this);
        mRe2.setOnClickListener(this);
        mRe3.setOnClickListener(this);
        mRe4.setOnClickListener(this);
        mRe5.setOnClickListener(this);
        mRe6.setOnClickListener(this);
        mRe7.setOnClickListener(this);
        mRe8.setOnClickListener(this);
        findViewById(R.id.rl12).setOnClickListener(this);
        findViewById(R.id.rl9).setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    private void createShortCut() {
        // API 25 and later use ShortcutManager; older systems fall back to the launcher broadcast
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> list = new ArrayList<>();
            Intent intent = new Intent(this, EntranceGuardShortCut2.class);
            intent.setAction(Intent.ACTION_VIEW);
            // The shortcut id and all its labels come from the same string, and tapping it opens
            // EntranceGuardShortCut2.
            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(this, getResources().getString(R.string.addcut_name))
                    .setShortLabel(getResources().getString(R.string.addcut_name))
                    .setLongLabel(getResources().getString(R.string.addcut_name))
                    .setIcon(Icon.createWithResource(this, R.mipmap.home_entrance_guard))
                    .setIntent(intent)
                    .build();
            list.add(pinShortcutInfo);
            if (shortcutManager != null) {
                // setDynamicShortcuts replaces every dynamic shortcut the app has published with
                // this one-item list.
                shortcutManager.setDynamicShortcuts(list);
            }
        } else {
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            String title = getResources().getString(R.string.addcut_name);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.mipmap.home_entrance_guard);
            Intent shortcutLink = new Intent(this, EntranceGuardShortCut2.class);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutLink);
            // Asks the launcher not to add a second icon if one with the same name already exists.
            shortcutIntent.putExtra("duplicate", false);
            sendBroadcast(shortcutIntent);
        }
        // The key download runs after either branch, so creating the shortcut also refreshes the
        // stored keys.
        insertKeychains();
    }


    //请求权限
    private void requestPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermission() {
                             @Override
                             public void hasPermission(List<String> granted, boolean isAll) {
                                 openDatabase();
                             }

                             @Override
                             public void noPermission(List<String> denied, boolean quick) {
                                 // When the library reports quick the app's permission settings
                                 // page opens; otherwise only a failure tip is shown.
                                 if (quick) {
                                     XXPermissions.gotoPermissionSettings(Setting.this);
                                 } else {
                                     showTip("获取权限失败");
                                 }
                             }
                         }
                );
    }

    //打开数据库
    private void openDatabase() {
        // A new helper is created on each call, so opening again replaces both mHelp and
        // mDatabase.
        mHelp = new ZenroTecDBhelp(this);
        mDatabase = mHelp.getWritableDatabase();
    }


    //下载该用户下的钥匙并写入数据库
    private void insertKeychains() {
        // Without a network the method returns silently, and the stored keys are left as they
        // were.
        if (iSInternetState == true) {
            // Restarts the community walk; HandlerGetKeyChain raises this index after each key
            // response.
            mCurIndex = 0;
            showLoading("加载中");
            mServices.getPermissionCommunity(mTel, mToken, mSid, HandlerGetCommunity);
        }
    }

    int mCurIndex = 0;
    String mCommunityId;
    /**
     * Receives the community list; success wipes the key table and fetches keys for the first
     * community.
     */
    Handler HandlerGetCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading indicator is closed on every community response, including success,
            // before any key request starts.
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:{
                    showTip("小区数据请求失败");
                    break;
                }
                case BaseServices.DATA_SUCCESS: {
                    if (msg.obj != null) {
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((List<FeeQuery>) msg.obj);
                        // The table is wiped only after a community list arrives, so a failed
                        // request keeps the old keys.
                        deleteKeyChainDatas();
                        // The first community is fetched with mCurIndex still 0; the later ones
                        // are fetched by index from the key handler.
                        mCommunityId = mCommunityDatas.get(0).Id;
                        mServices.getKeyChainByCommunityId(mTel, mToken, mCommunityId, HandlerGetKeyChain);
                    }else{
                        showTip("当前账号没有任何小区权限");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Receives one community's key list and moves on to the next community, so the requests run
     * strictly one after another.
     */
    Handler HandlerGetKeyChain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:{
                    closeLoading();
                    showTip("获取密钥失败,请重新获取");
                    break;
                }
                case BaseServices.DATA_SUCCESS: {
                    // Raised before the branch, so it already points at the next community: with 3
                    // communities the responses give 1, 2 and 3, and at 3 the walk stops.
                    mCurIndex++;
                    if (msg.obj != null) {
                        mKeyChanDatas.clear();
                        mKeyChanDatas.addAll((List<KeyChain>) msg.obj);
                        insertKeyChainDatas();
                    } else {
                        // A community that returns no list is skipped by requesting the next one
                        // straight away.
                        if (mCurIndex < mCommunityDatas.size()) {
                            mCommunityId = mCommunityDatas.get(mCurIndex).Id;
                            mServices.getKeyChainByCommunityId(mTel, mToken, mCommunityId, HandlerGetKeyChain);
                        }else{
                            // Loading closes here only when the last community had no list;
                            // otherwise insertKeyChainDatas closes it.
                            closeLoading();
                        }
                    }
                    break;
                }
            }
        }
    };

    //删除所有数据
    private void deleteKeyChainDatas(){
        if (mDatabase == null) openDatabase();
        // Removes every stored key for every phone number, not only the rows for mTel.
        mDatabase.execSQL("delete from EntranceGuardKeyChains");
        // Resets SQLite's AUTOINCREMENT counter for the table so that new rows are numbered from 1
        // again.
        mDatabase.execSQL("update sqlite_sequence SET seq = 0 where name ='EntranceGuardKeyChains';");
    }

    //插入剩下的钥匙
    int index=0;
    private void insertKeyChainDatas() {
        // One ContentValues is reused; each put overwrites the same five keys, so every insert
        // writes the current key's values.
        ContentValues value = new ContentValues();
        for (KeyChain keyChain : mKeyChanDatas) {
            index++;
            value.put("Tel", mTel);
            value.put("ID", keyChain.Id);
            value.put("CommunityID", keyChain.CommunityId);
            value.put("EntranceGuardId", keyChain.EntranceGuardId);
            value.put("EntranceGuardPassword", keyChain.EntranceGuardPassword);
            mDatabase.insert("EntranceGuardKeyChains", null, value);
        }
        // Uses the index already raised in HandlerGetKeyChain to request the next community, or
        // ends the walk.
        if (mCurIndex < mCommunityDatas.size()) {
            mCommunityId = mCommunityDatas.get(mCurIndex).Id;
            mServices.getKeyChainByCommunityId(mTel, mToken, mCommunityId, HandlerGetKeyChain);
        } else {
            closeLoading();
        }
    }






    @Override
    public void onClick(View v) {
        // Rows that open screens pass no extras; the shortcut, logout, account-deletion and
        // clear-data rows act in place.
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.rl12: //隐私政策
                gotoActivity(PrivacyPolicy.class.getName(), null);
                break;
            case R.id.rl1: //人脸识别页
                gotoActivity(FaceRecognitionSelectType.class.getName(),null);
                break;
            case R.id.rl22:
                gotoActivity(TK_select_house.class.getName(),null);
                break;
            case R.id.rl2: //创建快捷方式
                secondConfirm();
                break;
            case R.id.rl3: //更改密码
                gotoActivity(UpdatePassword.class.getName(), null);
                break;
            case R.id.rl4: //邀请好友
                gotoActivity(Invite.class.getName(), null);
                break;
            case R.id.rl5: //反馈
                gotoActivity(Feedback.class.getName(),null);
                break;
            case R.id.rl6: //版本更新
                gotoActivity(VersionUpdate.class.getName(),null);
                break;
            case R.id.rl7: //退出登录
                exist();
                break;
            case R.id.rl8: //注销账号
                // The account-deletion tip dialog is built on the first click and reused after
                // that.
                if (dialog == null)
                    dialog = new TipsDialog(this, "提示", "如需注销账号，请通知所在的物业公司后台管理者进行账号停用。", "确定");
                dialog.show();
                break;
            case R.id.rl9: //清理数据
                // Opens a fresh helper and database each time and hands them to the helper's
                // delete before the success tip shows.
                openDatabase();
                mHelp.delete(mDatabase);
                showTip("清理成功");
                break;
        }
    }

    private void secondConfirm() {
        // Confirm creates the shortcut and closes the dialog; the cannot-create link opens the
        // permission help screen and leaves the dialog open.
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_create_shortcut, null);
        TextView tvCannotCreate = (TextView) view.findViewById(R.id.tv_cannot_create);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvCannotCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(OpenCreateShortcutPermission.class.getName(), null);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShortCut();
                mDialog.dismiss();
            }
        });
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        // Without a window the custom view is never set, so the dialog stays in its default form.
        if (mDialog.getWindow() == null) return;
        // A ColorDrawable with no color is transparent, so only the inflated layout's own
        // background shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        // Width in pixels is the screen width minus 240, so a 1080 px screen gives an 840 px
        // dialog.
        int screenWidth = Utility.getScreenWidthforPX(this) - 48 * 5;
        attributes.width = screenWidth;
        mDialog.getWindow().setAttributes(attributes);
        // The content is set after show because the dialog window is set up only once the dialog
        // is shown.
        mDialog.getWindow().setContentView(view);
    }

    private void exist() {
        // Logout confirmation; a touch outside does not close it, so one of its two buttons must
        // be used.
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_second_confirm, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_content_message);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvMessage.setText(R.string.logout_message);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User info and cache are cleared before navigating, so Login starts with no
                // stored session.
                UserInformation.clearUserInfo();
                ACache mCache = ACache.get(Setting.this);
                mCache.clear();
                // Finishes Home through its static reference so the stack is empty once Login
                // opens and this screen finishes.
                Home.mHome.finish();
                gotoActivityAndFinish(Login.class.getName(), null);
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                mDialog.dismiss();
            }
        });
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        if (mDialog.getWindow() == null) return;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        // Screen width minus 120 px: 1080 px gives a 960 px dialog.
        int screenWidth = Utility.getScreenWidthforPX(this) - 60 * 2;
        attributes.width = screenWidth;
        mDialog.getWindow().setAttributes(attributes);
        mDialog.getWindow().setContentView(view);
    }
}
