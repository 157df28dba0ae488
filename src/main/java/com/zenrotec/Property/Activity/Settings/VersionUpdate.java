/*
 * Shows the installed app version and, when the server reports a newer one, an update button that
 * starts the download. initView looks up the widgets and, only when a network is available, asks
 * Account_Services for version data with handlerUploadAPK as the callback. That handler compares
 * the server versionCode with the installed one read through getVersionCode. It then either hides
 * the button or shows it. Tapping the button builds an UpdateApk around a readable database and
 * calls checkUpdate.
 */
package com.zenrotec.Property.Activity.Settings;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Service.UpdateApk;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.UpdateInformation;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;

/**
 * 功能：版本更新
 */
public class VersionUpdate extends DefaultBaseActivity {
    private TextView mTvTitle; //标题
    private ImageButton mIBtnBack; //返回按钮
    private TextView mTvCurrentVersionCode; //当前版本号
    private TextView mTvDesc; //更新描述信息
    private TextView mTvUpdate; //立即升级按钮
    /**
     * Filled from the server reply in handlerUploadAPK; its versionCode decides whether the update
     * button is shown.
     */
    private UpdateInformation mUpdateInformation; //更新版本信息
    /**
     * Set only as a side effect of getVersionCode, so it stays null until that method has run
     * without error.
     */
    private String mVersionName; ///当前版本名称
    private UpdateApk mUpdateApk; //自动更新类
    private Account_Services mServices; //账户业务
    private ZenroTecDBhelp mHelp;
    private SQLiteDatabase mDatabase;

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_version_update);
        mServices = new Account_Services(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("版本更新");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvCurrentVersionCode = (TextView) findViewById(R.id.tv_current_version_code);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvUpdate = (TextView) findViewById(R.id.tv_update);
        //检测网络
        if(isNetworkAvailable(this))
        {
            //获取版本信息
            mServices.getVersion(UserInformation.getUserInfo().Tel,gsApplication.getLabel(), handlerUploadAPK);
        }
    }

    @Override
    public void initEvent() {
        //返回事件绑定
        mIBtnBack.setOnClickListener(this);
        mTvUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_update: //开始下载并安装
                mHelp=new ZenroTecDBhelp(VersionUpdate.this);
                mDatabase=mHelp.getReadableDatabase();
                // The update helper is built anew on each tap, with a readable database from a
                // fresh ZenroTecDBhelp.
                mUpdateApk=new UpdateApk(this,gsApplication,mDatabase);
                // The download and install run inside UpdateApk; this screen only supplies the
                // activity, gsApplication and the database opened just above.
                mUpdateApk.checkUpdate();
                break;
        }
    }

    /**
     * 获取当前版本编号
     */
    private int getVersionCode() {
        // Stays 0 when the package lookup fails, so any server versionCode above 0 then counts as
        // newer.
        int verCode = 0;
        try {
            // Both values come from the package named by this literal and are looked up twice with
            // flags 0. On NameNotFoundException the trace is printed and mVersionName keeps
            // whatever it held before.
            verCode = this.getPackageManager().getPackageInfo("com.zenrotec.Property", 0).versionCode;
            mVersionName = this.getPackageManager().getPackageInfo("com.zenrotec.Property", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }


    Handler handlerUploadAPK = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: //接口成功返回信息
                    // A success reply with no object leaves every view as it was.
                    if (msg.obj != null) {
                        mUpdateInformation = (UpdateInformation) msg.obj;
                        // Must run before the next line, because getVersionCode is what fills
                        // mVersionName.
                        int versionCode = getVersionCode();
                        //设置显示版本编号
                        mTvCurrentVersionCode.setText(mVersionName);
                        // Example: installed 12 against server 12 or 11 hides the button and shows
                        // the up-to-date text; server 13 shows the button.
                        if(mUpdateInformation.getVersionCode()<=versionCode)
                        {
                            mTvUpdate.setVisibility(View.GONE);
                            mTvDesc.setText("当前为最新版本,不需要更新!");
                        }
                        else {
                            mTvUpdate.setVisibility(View.VISIBLE);
                            mTvDesc.setText("发现新版本,");
                            mTvUpdate.setText("立即更新");
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
