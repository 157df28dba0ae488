// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not served by
// Maven Central): the chart's description label, kept as a plain field.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Only the enabled flag is kept here; MPAndroidChart's Description also carries the text, font
     * and position it draws.
     */
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
