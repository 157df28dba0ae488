// Stand-in for the AMap SDK's com.amap.api.maps.model.PolylineOptions (not served by Maven Central):
// a line's points, width and colour, as plain fields.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private float mWidth = 10f;
    private int mColor = 0xFF000000;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) mPoints.add(p);
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }
}
