// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate (not served by Maven Central): where
// to move the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
