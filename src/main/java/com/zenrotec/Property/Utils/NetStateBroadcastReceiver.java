/*
 * On each connectivity broadcast it checks whether Wi-Fi or mobile data is connected and, if so,
 * signs the stored user in again. A token request for the user's Tel is answered on token_handler,
 * which saves the token as SignToken and then calls Login. mContext and services are reset on
 * every broadcast, and token_handler uses the services created by the latest broadcast.
 */
package com.zenrotec.Property.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;

import java.util.Objects;

/**
 * 网络状态变更广播
 */
public class NetStateBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;
    private Account_Services services;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            mContext=context;
            services=new Account_Services(mContext);
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Both states stay null when there is no ConnectivityManager or no info for that
            // network type, and null counts as not connected.
            NetworkInfo.State wifi = null;
            NetworkInfo.State mobile=null;
            if (manager != null) {
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                wifi = wifiInfo != null ? wifiInfo.getState() : null;
                mobile = mobileInfo != null ? mobileInfo.getState() : null;
            }
            // 如果是连接状态
            if (NetworkInfo.State.CONNECTED == wifi || NetworkInfo.State.CONNECTED == mobile) {
                services.getToken(UserInformation.getUserInfo().Tel,token_handler);

            }
        }
    }
    /**
     * Only a DATA_SUCCESS reply leads to Login, which is passed the Tel, the application label and
     * the stored Token.
     */
    private Handler token_handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==BaseServices.DATA_SUCCESS){
                Login_Info info= UserInformation.getUserInfo();
                info.SignToken=(String) msg.obj;
                UserInformation.setUserInfo(info);
               services.Login(UserInformation.getUserInfo().Tel, GSApplication.getInstance().getLabel(),UserInformation.getUserInfo().Token,login_handler);
            }
            super.handleMessage(msg);
        }
    };
    private Handler login_handler=new Handler();
}
