/*
 * Base class for fragments. At onCreate it copies the login fields from UserInformation and checks
 * the network once. It also gives toast helpers that post to the UI thread, two separate progress
 * dialogs, activity launching by class name, and refresh and load-more callbacks that only set
 * mIsRefresh. Subclasses that act as the refresh listener should call super first in those
 * callbacks, so reply handlers can tell which gesture they are answering. Both dialogs are closed
 * in onDestroy.
 */
package com.zenrotec.Property.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenrotec.business.Entities.Login_Info;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有 Fragment 的基类：登录用户信息、网络状态、提示、加载框、界面跳转和下拉刷新/上拉加载的公共部分，
 * 与 DefaultBaseActivity 相同。用户信息和网络状态在 onCreate 时读取。
 */
public class BaseFragment extends Fragment implements View.OnClickListener, OnRefreshLoadMoreListener {

    /** 登录用户的电话、令牌、员工ID、所属物业ID、物业名称、员工姓名 */
    protected String mTel;
    /**
     * These values are a snapshot taken in onCreate, so a later change of login is not seen until
     * the fragment is created again.
     */
    protected String mToken;
    protected String mSid;
    protected String mPid;
    protected String mPname;
    protected String mSname;

    protected GSApplication gsApplication;
    /** 创建时是否有网络 */
    protected boolean iSInternetState;
    /** 当前是否为下拉刷新（onRefresh 置为 true，onLoadMore 置为 false） */
    protected boolean mIsRefresh = false;

    /** showProgressDialog 打开的进度框，可按返回键取消 */
    protected ProgressDialog dialog;
    /** showLoading 打开的加载框 */
    private ProgressDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gsApplication = GSApplication.getInstance();
        Login_Info info = UserInformation.getUserInfo();
        // UserInformation.getUserInfo() must return an object here, because a null result throws
        // on the first field read.
        mTel = info.Tel;
        mToken = info.Token;
        mSid = info.Id;
        mPid = info.Pid;
        mPname = info.PCName;
        mSname = info.Name;
        // requireContext is valid here because onCreate runs after the fragment is attached.
        iSInternetState = isNetworkAvailable(requireContext());
    }

    /**
     * This is an empty default, so subclasses can pass this as a click listener and override only
     * when needed.
     */
    @Override
    public void onClick(View v) {
    }

    //region 下拉刷新、上拉加载
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The flag keeps its value until the other gesture flips it, so it shows the last gesture
        // rather than the request being answered.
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

    public void showTip(final String message, final int duration) {
        final Activity activity = getActivity();
        // A detached fragment drops the message rather than failing.
        if (activity == null) {
            return;
        }
        // runOnUiThread lets background threads call this method, and on the UI thread the toast
        // is shown immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, DefaultBaseActivity.toastLength(duration)).show();
            }
        });
    }

    public void showToast(String message) {
        showTip(message, Toast.LENGTH_SHORT);
    }
    //endregion

    //region 加载框
    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        // No dialog is opened when there is no activity or it is finishing, and a later
        // closeLoading then does nothing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is created once and reused, and only its message changes on later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setMessage(message);
        // A second call while the dialog is showing only updates the text, so nested calls still
        // need just one closeLoading.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void closeLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        showProgressDialog("正在加载，请稍候...");
    }

    public void showProgressDialog(String message) {
        if (getActivity() == null) {
            return;
        }
        // This dialog is separate from mLoadingDialog, so closeLoading does not close it.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
        }
        dialog.setMessage(message);
        if (!getActivity().isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed before the fragment goes away, so neither stays on screen
        // without its fragment.
        closeLoading();
        closeProgressDialog();
        super.onDestroy();
    }
    //endregion

    //region 界面跳转
    /**
     * 打开界面，params 以字符串 extra 放入 Intent（可为 null）
     */
    public void gotoActivity(String className, HashMap<String, String> params) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        // The class is given by name, so an unknown name fails at startActivity with
        // ActivityNotFoundException.
        intent.setClassName(getActivity(), className);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivity(intent);
    }

    /**
     * 打开界面并关闭所在的 Activity
     */
    public void gotoActivityAndFinish(String className, HashMap<String, String> params) {
        // The new screen is started before the host activity finishes.
        gotoActivity(className, params);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    //endregion

    /**
     * 当前是否有可用网络
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns true only when there is an active network and it reports itself connected.
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        // getContext is null when the fragment is detached, and the overload then returns false.
        return isNetworkAvailable(getContext());
    }

    /**
     * 格式化时间：把 "yyyy-MM-ddTHH:mm:ss" 变成 "dd日 HH:mm"
     */
    public static String subStr(String mTime) {
        return DefaultBaseActivity.subStr(mTime);
    }
}
