// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (not served by Maven
// Central): one value of a data set.
package com.github.mikephil.charting.data;

public class Entry {
    /**
     * Only y is kept; MPAndroidChart's Entry also holds x.
     */
    private final float mY;

    public Entry(float y) {
        mY = y;
    }

    public float getY() {
        return mY;
    }
}
