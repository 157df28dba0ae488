/*
 * Static helpers that turn each argument into its shortest decimal text through Float.toString or
 * Double.toString. They do the arithmetic on BigDecimal and convert only the final result back.
 */
package com.zenrotec.Property.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算：参数按其十进制文本转成 BigDecimal 再计算，避免二进制浮点的累积误差
 * （例如 0.1f + 0.2f 得 0.3，而不是 0.3000000119）。
 */
public class Arith {

    /** 除法保留的小数位数：占比乘以 100 后最多两位小数，例如 1 / 3 得 0.3333，即 33.33%。 */
    private static final int DEF_DIV_SCALE = 4;

    private Arith() {
    }

    /** 加法 */
    public static float add(float v1, float v2) {
        // Float.toString(0.1f) gives "0.1", so the sum is exactly 0.3 before floatValue. NaN or
        // infinite arguments make the BigDecimal constructor throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.add(b2).floatValue();
    }

    /** 乘法，例如 0.25 × 100 得 25.0 */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /** 除法，四舍五入到 4 位小数，例如 250 / 1000 得 0.25，2 / 3 得 0.6667。除数不能为 0。 */
    public static double div(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // A zero divisor makes divide throw ArithmeticException.
        return b1.divide(b2, DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
