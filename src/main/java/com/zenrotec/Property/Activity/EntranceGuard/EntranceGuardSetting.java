/*
 * Shows a settings screen whose switch adds a home-screen shortcut to EntranceGuardShortCut.
 * Turning the switch on first checks the launcher's INSTALL_SHORTCUT permission on API 23 and
 * later and asks for it if needed; the shortcut broadcast is sent either at once or from
 * onRequestPermissionsResult once the permission is granted. Turning the switch off only changes
 * the switch and removes nothing. initEvent relies on the views that initView finds, so initView
 * must run first.
 */
package com.zenrotec.Property.Activity.EntranceGuard;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

public class EntranceGuardSetting extends DefaultBaseActivity implements SwitchView.OnStateChangedListener {
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private SwitchView mSwitchView;
    private String title;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_entrance_guard_setting);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnBack.setVisibility(View.VISIBLE);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("门禁快捷方式");
        mSwitchView = (SwitchView) findViewById(R.id.sv_switchView);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mSwitchView.setOnStateChangedListener(this);
    }

    @Override
    public void toggleToOn(SwitchView view) {
        // The switch is set on before permission is asked, so it stays on even when the request is
        // then denied.
        view.toggleSwitch(true);
        requestPermission();
    }

    @Override
    public void toggleToOff(SwitchView view) {
        view.toggleSwitch(false);
    }

    @Override
    public void onClick(View v) {
        // Lets the base activity handle the click first; only the back button is handled here, by
        // closing the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void createShortCut() {
        Intent addSC = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        title = this.getResources().getString(R.string.addcut_name); //获取快捷键的标题
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.mipmap.home_entrance_guard); // 获取快捷键的图标
        // Explicit intent, so tapping the shortcut opens EntranceGuardShortCut directly.
        Intent launcherIntent = new Intent(this, EntranceGuardShortCut.class);// 设置
// 该快捷方式启动后跳转的界面
        addSC.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);// 快捷方式的标题
        addSC.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);// 快捷方式的图标
        addSC.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);// 快捷方式的操作
        addSC.putExtra("duplicate", false);
// 不允许重
// 复创建
        sendBroadcast(addSC);// 发送广播
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
// 获取创建快捷方式权限的方法
            int checkPermission = ContextCompat.checkSelfPermission(this, "com.android.launcher.permission.INSTALL_SHORTCUT");
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
// 弹出对话框，让用户授权创建快捷方式
                ActivityCompat.requestPermissions(this, new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT"}, 110);
            } else {
                createShortCut();
            }
        } else {
            createShortCut();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here once the base class has seen them.
        if (requestCode == 110) {
            // On API 23 and later, an empty result array, which Android returns when the request
            // is interrupted, counts as a refusal and shows the manual-enable tip instead of
            // creating the shortcut.
            if (Build.VERSION.SDK_INT >= 23) {
// 授权成功
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("tag", "权限申请成功");
                    createShortCut();
                } else {
                    showTip("请手动开启创建快捷方式权限", 0);
                }
            }
        }
    }
}
