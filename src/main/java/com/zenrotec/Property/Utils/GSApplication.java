/*
 * Stores itself as the process-wide instance on start, sets the image loader's default caching
 * options, and exposes the current sign token.
 */
package com.zenrotec.Property.Utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序入口：保存全局实例、地域类型和网络图片的显示配置。
 */
public class GSApplication extends Application {

    /**
     * Null until onCreate runs, so anything that calls getInstance earlier gets null.
     */
    private static GSApplication instance;

    /**
     * 地域类型（1 或 2），决定服务器地址；启动页和登录页写入。
     */
    public int areaType = 1;

    /**
     * 网络图片的显示配置（内存和磁盘缓存）。
     */
    public DisplayImageOptions imageOptions;

    public static GSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // UserInformation reads its preferences through getInstance(), so this comes first.
        instance = this;

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // ImageLoader must be initialised before first use; doing it here gives every activity a
        // ready loader with memory and disk caching as the default for each display call.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(imageOptions)
                .build());
    }

    /**
     * 接口调用凭证：登录用户当前的签名令牌（GetToken 取得后存入 SignToken），未取得时为空串。
     */
    public String getLabel() {
        // Read afresh on every call, so a token stored after login is picked up without a restart.
        String label = UserInformation.getUserInfo().SignToken;
        return label == null ? "" : label;
    }
}
