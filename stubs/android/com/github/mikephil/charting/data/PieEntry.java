// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (not served by Maven
// Central): one slice's value, label and attached object.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String mLabel;
    private final Object mData;

    public PieEntry(float value, String label) {
        this(value, label, null);
    }

    /** data is any object the caller keeps with the slice. */
    public PieEntry(float value, String label, Object data) {
        super(value);
        mLabel = label;
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return mLabel;
    }
}
