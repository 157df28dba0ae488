/*
 * Formats phone input in an EditText as 3-4-4 digit groups and reads it back without spaces.
 */
package com.zenrotec.Property.Utils;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号格式工具
 */

public class PhoneNumFormatUtils {

    /**
     * Keeps at most 11 digits and drops every other character, then inserts spaces after the third
     * and seventh digit, so "1381234 5678x" becomes "138 1234 5678".
     */
    public static void onTextChanged344(EditText editText, String s) {
        if (editText == null || s == null || s.length() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (sb.length() == 11) {
                break;
            }
            Matcher mat;
            //construct regex
            mat = Pattern.compile("^[0-9]*$").matcher(String.valueOf(s.charAt(i)));
            if (s.charAt(i) == ' ' || !mat.matches()) {
                continue;
            } else {
                sb.append(s.charAt(i));
            }
        }
        if (sb.length() > 3) {
            sb.insert(3, ' ');
        }
        if (sb.length() > 8) {
            sb.insert(8, ' ');
        }
        // Returning when the formatted text already equals the input skips setText, which would
        // fire the field's text watchers again.
        if (sb.toString().equals(s)) {
            return;
        }
        editText.setText(sb.toString());
        // 重新设置光标位置
        editText.setSelection(sb.length());
    }


    /**
     * 获取手机号，去掉空格
     */
    public static String getPhoneNumber(EditText editText) {
        // A null field or null text gives "" instead of null.
        if (editText == null || editText.getText() == null) {
            return "";
        }
        String s = editText.getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ' || s.charAt(i) == '\u0020') {
                continue;
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }
}
