// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (not served by
// Maven Central): only named in IValueFormatter's signature; the stand-in chart passes null.
package com.github.mikephil.charting.utils;

/**
 * Empty here; MPAndroidChart's ViewPortHandler holds the chart's drawing area and zoom.
 */
public class ViewPortHandler {
}
