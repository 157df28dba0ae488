// Stand-in for the AMap SDK's com.amap.api.maps.LocationSource (not served by Maven Central): a
// source of the user's position that the map activates while it shows that position.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
