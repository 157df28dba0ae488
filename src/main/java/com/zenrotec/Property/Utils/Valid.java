/*
 * Checks phone numbers and licence plates against precompiled patterns after trimming the input,
 * and always fails on null.
 */
package com.zenrotec.Property.Utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Valid {

    /** 大陆手机号：1 开头，第二位 3~9，共 11 位 */
    private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");

    /** 车牌号：省份简称 + 字母 + 5 位（新能源 6 位）字母或数字，末位也可为挂、学、警、港、澳 */
    private static final Pattern CAR_NUMBER = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z]"
                    + "([A-Z0-9]{4}[A-Z0-9挂学警港澳]|[A-Z0-9]{6})$");

    /**
     * 是否为有效的大陆手机号
     */
    public static boolean isTelNumber(String tel) {
        // Trimming first lets " 13900000000 " match, while an empty string fails.
        return tel != null && TEL.matcher(tel.trim()).matches();
    }

    /**
     * 是否非 null 且非空串
     */
    public static boolean isNotNullOrEmpty(String str) {
        // Whitespace counts here: " " has length 1, so it returns true.
        return str != null && str.length() > 0;
    }

    /**
     * 是否为有效车牌号（字母不区分大小写）
     */
    public static boolean isCarNumber(String carNumber) {
        // Uppercasing first lets "京a12345" match. A plate is 7 characters, or 8 in the
        // six-character form.
        return carNumber != null && CAR_NUMBER.matcher(carNumber.trim().toUpperCase(Locale.ROOT)).matches();
    }
}
