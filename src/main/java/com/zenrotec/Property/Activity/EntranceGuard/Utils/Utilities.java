/*
 * Static helpers only; the private constructor prevents instances.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Utils;

import java.security.SecureRandom;

/**
 * 门禁模块的小工具。
 */
public class Utilities {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Utilities() {
    }

    /** 随机的 8 位数字串（可以 0 开头），用作门禁设备的新密码，例如 "04718326"。 */
    public static String GetNumberLen8() {
        // Each digit is drawn on its own by SecureRandom.nextInt(10), evenly over 0 to 9. That
        // gives 10^8 equally likely strings, leading zeros included.
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
