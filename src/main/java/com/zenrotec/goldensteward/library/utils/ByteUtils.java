/*
 * Static helpers that convert between byte arrays and hex strings, with no shared state.
 */
package com.zenrotec.goldensteward.library.utils;

/**
 * Bytes to and from hex text, two characters a byte ("06a1" is {0x06, 0xa1}).
 */
public class ByteUtils {

    /**
     * Hex text to bytes; an odd last character is ignored.
     */
    public static byte[] stringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Integer division sets the length, so "abc" gives one byte and the trailing 'c' is never
        // read.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes from the first character shifted left 4, the low nibble from
            // the second: "a1" gives 10<<4 | 1 = 0xa1.
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Bytes to lower-case hex text; "" for null.
     */
    public static String byteToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf after the shift drops the sign bits, so byte 0xa1 (-95) gives 'a'
            // and then '1' instead of a negative digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
