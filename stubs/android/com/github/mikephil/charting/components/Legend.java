// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (not served by Maven
// Central): the legend settings the app makes, kept as plain fields; the stand-in chart draws no
// legend.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Two values only; MPAndroidChart's LegendPosition has many more.
     */
    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_CENTER
    }

    private boolean mEnabled = true;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mXEntrySpace;
    private float mYEntrySpace;
    private float mYOffset;
    private boolean mDrawInside;
    private boolean mWordWrapEnabled;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    /**
     * Stored but never read here; MPAndroidChart spaces legend entries with it.
     */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    public void setDrawInside(boolean drawInside) {
        mDrawInside = drawInside;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }
}
