// Stand-in for the AMap SDK's com.amap.api.maps.AMap (not served by Maven Central; the map is a
// hosted service). It draws nothing: it keeps the markers, lines, camera and settings it is given.
// Like the real map, once a LocationSource is set and my-location is enabled it activates the
// source (posted to the main looper) and keeps the positions the source reports.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private float mMaxZoomLevel = 19f;
    private float mMinZoomLevel = 3f;
    private LatLng mCameraTarget;
    private float mCameraZoom = 10f;
    private MyLocationStyle mMyLocationStyle;
    private boolean mMyLocationEnabled;
    private LocationSource mLocationSource;
    private boolean mSourceActive;
    private Location mMyLocation;

    private final LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
        }
    };

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public void setMaxZoomLevel(float zoom) {
        mMaxZoomLevel = zoom;
    }

    public void setMinZoomLevel(float zoom) {
        mMinZoomLevel = zoom;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateSource();
    }

    public void setLocationSource(LocationSource source) {
        if (mSourceActive && mLocationSource != source) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        updateSource();
    }

    public Location getMyLocation() {
        return mMyLocation;
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    /** The zoom is kept within the min and max zoom levels. */
    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mCameraZoom = Math.max(mMinZoomLevel, Math.min(mMaxZoomLevel, update.zoom));
    }

    /** Called by MapView.onDestroy: deactivates the location source. */
    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mSourceActive) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
    }

    private void updateSource() {
        if (mLocationSource == null) return;
        if (mMyLocationEnabled && !mSourceActive) {
            mSourceActive = true;
            final LocationSource source = mLocationSource;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    source.activate(mLocationListener);
                }
            });
        } else if (!mMyLocationEnabled && mSourceActive) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
    }
}
