/*
 * Settings screen for local options and push notifications. onCreate loads the layout, creates the
 * account service and calls initViewInfo, which seeds five switches from UserInformation and then
 * attaches listeners that write each change back. Four switches only store a flag; the fifth
 * starts or stops JPush, and turning it on also registers the device's registration ID with the
 * server. The server's reply on handler_login_user_push sets the push alias. A row click requests
 * storage and location permissions through XXPermissions.
 */
package com.zenrotec.Property.Activity.Settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.LoginJpushAlias;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.List;

public class PermissionActivity extends DefaultBaseActivity {
    private Switch mSwitch;
    private Switch mSwitch2;
    private Switch mSwitch3;
    private Switch mSwitch4;
    private Switch mSwitch5;

    //    注册成员接口
    private Account_Services mServices1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
//        注册成员接口
        mServices1 = new Account_Services(this);

        initViewInfo();
    }

    private void initViewInfo() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("权限配置");
        // Tapping this row asks for the storage and location permissions together.
        findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filePermission();
            }
        });
        mSwitch = (Switch) findViewById(R.id.s_switch);
        mSwitch2 = (Switch) findViewById(R.id.s_switch2);
        mSwitch3 = (Switch) findViewById(R.id.s_switch3);
        mSwitch4 = (Switch) findViewById(R.id.s_switch4);
        mSwitch5 = (Switch) findViewById(R.id.s_switch5);
        // States are set before the listeners are attached, so loading the screen does not call
        // the setters again; push counts as on only when its stored status is 1.
        mSwitch.setChecked(UserInformation.getPollingUploadType());
        mSwitch2.setChecked(UserInformation.getPatrolUploadType());
        mSwitch3.setChecked(UserInformation.getPollingNfc());
        mSwitch4.setChecked(UserInformation.getPatrolNfc());
        mSwitch5.setChecked(UserInformation.getPushStatus() == 1);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserInformation.setPollingUploadType(b);
            }
        });
        mSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserInformation.setPatrolUploadType(b);
            }
        });
        mSwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserInformation.setPollingNfc(b);
            }
        });
        mSwitch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserInformation.setPatrolNfc(b);
            }
        });
        mSwitch5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning on shows a loading indicator that the reply handler closes, resumes
                // JPush, sends the registration ID and stores status 1; turning off stops JPush
                // and stores 0 with no server call.
                if (b) {
                    showLoading();
                    JPushInterface.resumePush(PermissionActivity.this);
                    getDeviceId_2();
                    UserInformation.setPushStatus(1);
                } else {
                    JPushInterface.stopPush(PermissionActivity.this);
                    UserInformation.setPushStatus(0);
                }
            }
        });
    }

    /**
     * hasPermission shows the success tip regardless of the all flag; on denial, a never value of
     * true opens the app's permission settings, otherwise a failure tip is shown.
     */
    private void filePermission() {
        XXPermissions.with(this).permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION").request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                showTip("获取权限成功");
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    XXPermissions.gotoPermissionSettings(PermissionActivity.this);
                } else {
                    showTip("获取权限失败");
                }
            }
        });
    }

    /**
     * Same flow for the phone-state permission; once granted, it goes straight to registering the
     * device.
     */
    private void requestPermission1() {
        XXPermissions.with(this).permission("android.permission.READ_PHONE_STATE").request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                getDeviceId_2();
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    XXPermissions.gotoPermissionSettings(PermissionActivity.this);
                } else {
                    showTip("获取权限失败");
                }
            }
        });
    }

    /**
     * Sends the phone, app label, JPush registration ID and user id; gsApplication is inherited
     * from the base activity, and the reply arrives on handler_login_user_push.
     */
    private void getDeviceId_2() {
        Log.e("JIGUANG", JPushInterface.getRegistrationID(PermissionActivity.this));
        mServices1.setLoginUserPush(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), JPushInterface.getRegistrationID(PermissionActivity.this), UserInformation.getUserInfo().Id, handler_login_user_push);
    }

    /**
     * Closes the loading indicator first for every reply, so it goes away on success and failure
     * alike.
     */
    Handler handler_login_user_push = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The alias object from UserInformation is updated in place with the
                        // server's string, which is then registered with JPush under sequence
                        // number 1.
                        LoginJpushAlias myJpushAlias = UserInformation.getAlias();
                        myJpushAlias.JpushAlias = ((String) msg.obj);
                        Log.e("JIGUANG", myJpushAlias.JpushAlias);
                        JPushInterface.setAlias(PermissionActivity.this, 1, myJpushAlias.JpushAlias);
                    }
                    break;
                // Failures are only logged; the switch stays on and the stored push status stays
                // 1.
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
}
