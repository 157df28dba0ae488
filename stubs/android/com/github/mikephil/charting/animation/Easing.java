// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (not served by Maven
// Central): only the easing names the app passes; the stand-in chart does not animate.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        /**
         * MPAndroidChart's EasingOption has many more values than this one.
         */
        EaseInOutQuad
    }
}
