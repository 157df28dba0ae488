// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (not served by
// Maven Central; location is a device and hosted service). startLocation() reports, on the main
// looper, the newest last-known location android.location.LocationManager has from any provider,
// or error 12 (no location permission) or 13 (no location available). Unless the option is
// once-only, it reports again every interval until stopLocation().
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = lastKnownLocation();
            if (mListener != null) mListener.onLocationChanged(location);
            if (!mOption.isOnceLocation() && mOption.getInterval() > 0) mHandler.postDelayed(this, mOption.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mReport);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * Gives a cached fix from LocationManager in the system's WGS-84 coordinates, with no fresh
     * positioning, while the real client locates actively and in mainland China reports GCJ-02
     * coordinates, so points here can look shifted on AMap's maps.
     */
    private AMapLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            if (manager != null) {
                for (String provider : manager.getProviders(false)) {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                }
            }
        } catch (SecurityException e) {
            AMapLocation error = new AMapLocation("");
            error.setErrorCode(12);
            error.setErrorInfo("缺少定位权限");
            return error;
        }
        if (best == null) {
            AMapLocation error = new AMapLocation("");
            error.setErrorCode(13);
            error.setErrorInfo("定位失败，无可用的位置信息");
            return error;
        }
        return new AMapLocation(best);
    }
}
