/*
 * Shared numeric constants: FDEG2RAD turns degrees into radians by multiplication, and the epsilon
 * fields hold the next double and float after 1.0.
 */
package com.zenrotec.Property.Utils;

public class ChartUtil {
    public static final float FDEG2RAD = ((float) Math.PI / 180f);

    // smallest representable step above 1.0
    public static final double DOUBLE_EPSILON = Double.longBitsToDouble(Double.doubleToLongBits(1.0) + 1L);
    public static final float FLOAT_EPSILON = Float.intBitsToFloat(Float.floatToIntBits(1.0f) + 1);
}
