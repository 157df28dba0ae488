// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings (not served by Maven Central).
package com.amap.api.maps;

public class UiSettings {
    private boolean mMyLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
