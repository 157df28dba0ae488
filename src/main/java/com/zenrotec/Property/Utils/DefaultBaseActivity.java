/*
 * Base activity that loads the stored login into static fields on every creation, records whether
 * a network was up, then calls the initView and initEvent hooks in that order. It also offers
 * toasts posted to the main thread, reusable progress dialogs skipped while finishing, a batch
 * counter that drops stale handler replies, activity launch by class name, and helpers for
 * permissions, the cached community list and time strings. Empty onClick and refresh callbacks let
 * subclasses register this as a listener and override only what they need.
 */
package com.zenrotec.Property.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenrotec.business.Entities.Communitys;
import com.zenrotec.business.Entities.Login_Info;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：登录用户信息、网络状态、提示、加载框、界面跳转和下拉刷新/上拉加载的公共部分。
 * onCreate 依次调用子类的 initView() 和 initEvent()。
 */
public class DefaultBaseActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshLoadMoreListener {

    /**
     * 登录用户的电话、令牌、员工ID、所属物业ID、物业名称、员工姓名。每个界面创建时从存储的登录信息重新读取，
     * 所以登录（或换号登录）之后打开的界面都拿到新用户的值。
     */
    public static String mTel;
    /**
     * These fields are static, so every screen shares one copy and the most recent onCreate
     * overwrites it for all screens still open.
     */
    public static String mToken;
    public static String mSid;
    public static String mPid;
    public static String mPname;
    public static String mSname;

    protected GSApplication gsApplication;
    /** 界面创建时是否有网络 */
    protected boolean iSInternetState;
    /** 当前是否为下拉刷新（onRefresh 置为 true，onLoadMore 置为 false） */
    protected boolean mIsRefresh = false;

    /** showProgressDialog 打开的进度框，可按返回键取消 */
    protected ProgressDialog dialog;
    /** showLoading 打开的加载框 */
    private ProgressDialog mLoadingDialog;
    /**
     * Incremented by newBatch; only the handler made for the latest value passes messages on.
     */
    private int mUploadBatch;//当前提交批次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gsApplication = GSApplication.getInstance();
        // Loaded before initView so subclass setup code already sees the current user's values.
        loadUserInfo();
        // Checked once here; later network changes do not update it.
        iSInternetState = isNetworkAvailable(this);
        initView();
        initEvent();
    }

    /**
     * 从存储的登录信息读取当前用户
     */
    private static void loadUserInfo() {
        Login_Info info = UserInformation.getUserInfo();
        mTel = info.Tel;
        mToken = info.Token;
        mSid = info.Id;
        mPid = info.Pid;
        mPname = info.PCName;
        mSname = info.Name;
    }

    /**
     * 初始化界面（子类重写）
     */
    public void initView() {
    }

    /**
     * 初始化事件（子类重写）
     */
    public void initEvent() {
    }

    @Override
    public void onClick(View v) {
    }

    //region 下拉刷新、上拉加载
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Only the flag is set here; loading data and ending the refresh are left to subclasses
        // that override this.
        mIsRefresh = true;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mIsRefresh = false;
    }
    //endregion

    //region 提示
    public void showTip(String message) {
        showTip(message, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG，或以毫秒/秒计的时长
     */
    public void showTip(final String message, final int duration) {
        // Replies from device callbacks may arrive off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // toastLength maps the caller's duration, because Toast only distinguishes its two
                // length constants.
                Toast.makeText(DefaultBaseActivity.this, message, toastLength(duration)).show();
            }
        });
    }

    public void showToast(String message) {
        showTip(message, Toast.LENGTH_SHORT);
    }

    /**
     * 时长换成 Toast 的长短：LENGTH_LONG、2~10（秒）或 3000 毫秒以上为长，其余为短
     */
    static int toastLength(int duration) {
        // Examples: 0 (LENGTH_SHORT) stays short and 1 (LENGTH_LONG) stays long; 5 counts as
        // seconds and is long; 11 and 2999 are short; 3000 and above count as milliseconds and are
        // long.
        if (duration == Toast.LENGTH_LONG || (duration >= 2 && duration <= 10) || duration >= 3000) {
            return Toast.LENGTH_LONG;
        }
        return Toast.LENGTH_SHORT;
    }
    //endregion

    //region 加载框
    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        // Showing a dialog on a finishing activity can throw a bad-token error, so the call does
        // nothing then.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused; a call while it is showing only changes its message.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setMessage(message);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void closeLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Starts a new batch of requests (one press of submit): the handler returned passes replies on
     * to target only while no later batch has started, so replies of an earlier try are dropped.
     */
    protected Handler newBatch(final Handler target) {
        // Example: a first submit makes batch 1 and a retry makes batch 2; replies later sent to
        // the batch-1 handler fail the check and are dropped.
        final int batch = ++mUploadBatch;
        // The no-argument Handler binds to the calling thread's looper, so newBatch needs a thread
        // with a looper, such as the main thread; without one, construction throws.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The field is read at delivery time, not at creation, so a newer batch started in
                // between turns this handler off.
                if (batch == mUploadBatch) {
                    target.handleMessage(msg);
                }
            }
        };
    }

    public void showProgressDialog() {
        showProgressDialog("正在加载，请稍候...");
    }

    public void showProgressDialog(String message) {
        // Unlike mLoadingDialog this one can be closed with the back key, so it may disappear
        // without closeProgressDialog being called.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
        }
        dialog.setMessage(message);
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the activity's window goes away, which avoids a
        // leaked-window error for a dialog still on screen.
        closeLoading();
        closeProgressDialog();
        super.onDestroy();
    }
    //endregion

    //region 界面跳转
    /**
     * 打开界面，params 以字符串 extra 放入 Intent（可为 null）
     *
     * @param className 界面的完整类名
     */
    public void gotoActivity(String className, HashMap<String, String> params) {
        Intent intent = new Intent();
        // setClassName with this as the package context looks the class up inside this app; an
        // unknown name makes startActivity throw ActivityNotFoundException.
        intent.setClassName(this, className);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivity(intent);
    }

    /**
     * 打开界面并关闭当前界面
     */
    public void gotoActivityAndFinish(String className, HashMap<String, String> params) {
        gotoActivity(className, params);
        finish();
    }
    //endregion

    /**
     * 当前是否有可用网络
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否已获得全部所给权限
     */
    public boolean isHasPermission(Context context, String... permissions) {
        // With no permissions given the loop does not run and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 登录信息里缓存的小区列表；没有或解析失败时返回 null
     */
    public List<Communitys> obtainCommunitysForChild() {
        String json = UserInformation.getUserInfo().CurrentCommunity;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson throws a RuntimeException subclass on malformed JSON, which the catch turns
            // into null; a JSON null or an empty array also ends as null, so callers only need to
            // check for null.
            List<Communitys> list = new Gson().fromJson(json, new TypeToken<List<Communitys>>() {
            }.getType());
            return list == null || list.isEmpty() ? null : list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 格式化时间：把 "yyyy-MM-ddTHH:mm:ss" 变成 "dd日 HH:mm"
     */
    public static String subStr(String mTime) {
        // For an input shaped like yyyy-MM-ddTHH:mm:ss, the third date field becomes the day and
        // the first two time fields the hour and minute, dropping year, month and seconds; a
        // string without "T" or with too few fields throws ArrayIndexOutOfBoundsException.
        String[] dateAndTime = mTime.split("T");
        String[] date = dateAndTime[0].split("-");
        String[] time = dateAndTime[1].split(":");
        return date[2] + "日 " + time[0] + ":" + time[1];
    }
}
