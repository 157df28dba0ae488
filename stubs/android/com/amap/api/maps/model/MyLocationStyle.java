// Stand-in for the AMap SDK's com.amap.api.maps.model.MyLocationStyle (not served by Maven
// Central): how the map would show the user's position, as plain fields.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int mMyLocationType;
    private int mStrokeColor;
    private int mRadiusFillColor;
    private long mInterval = 1000;
    private BitmapDescriptor mMyLocationIcon;

    public MyLocationStyle myLocationType(int type) {
        mMyLocationType = type;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        mInterval = interval;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mMyLocationIcon = icon;
        return this;
    }
}
