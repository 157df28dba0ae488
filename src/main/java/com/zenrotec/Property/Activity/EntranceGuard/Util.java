/*
 * Provides static helpers for device command strings: hex-string and byte conversion, an XOR
 * checksum, hex parsing, and a pair of byte-substitution routines. EnCode turns a hex command into
 * bytes, mixes each byte with the key and its index, and replaces it through a 16x16 table. DeCode
 * looks each byte up in another table, mixes it with the first key byte and the index, and returns
 * lowercase hex. The conversions differ on empty input: hexStringToBytes and bytesToHexString give
 * null, while toBytes gives an empty array.
 */
package com.zenrotec.Property.Activity.EntranceGuard;

public class Util {

    /**
     * 加密算法
     *
     * @param command 16进制的指令
     * @param key     16进制的秘钥
     * @return 加密后的byte数组
     */
    public static byte[] EnCode(String command, byte key) {
        // The row is the high nibble of the mixed byte and the column is the low nibble, so every
        // value from 0 to 255 picks one cell.
        byte[][] Function = {
                {56, 82, -42, -18, 14, 114, -110, 109,
                        -16, -1, 126, -23, 116, 124, -22, 96},
                {13, 99, 43, -77, 0, -45, 55, 86,
                        -69, -3, 71, 6, -128, 36, 24, -82},
                {-95, 59, 68, 108, -24, 15, 7, -80,
                        -61, -35, 40, 78, 91, 111, -88, -73},
                {-89, -71, 102, -120, -20, 73, 4, -21,
                        -119, -84, 69, -65, 94, 98, -76, 11},
                {119, 97, -114, 38, -113, 62, -66, 74,
                        -98, -62, 63, 1, 12, 101, -93, 112},
                {39, -26, 93, -43, -25, -15, -121, -37,
                        -13, -68, 83, 49, 90, -126, -48, -46},
                {35, -124, 3, 23, -74, 57, 89, 29,
                        48, -79, 16, -102, -83, 17, 8, -112},
                {110, 79, -52, -17, 26, 125, -104, -59,
                        85, -118, -32, 121, -103, -40, -33, 45},
                {-81, 9, 5, 103, -6, 52, 118, -115,
                        106, -111, 72, -5, -127, -4, 61, -85},
                {58, 87, 100, -55, -14, -91, 41, -41,
                        47, -108, -75, -47, -109, -29, -63, 92},
                {-100, -70, -60, 95, -30, -28, 33, 22,
                        64, 77, 88, -39, -44, -36, 117, -53},
                {27, 53, 19, -97, -94, -19, -78, 60,
                        -49, -7, -99, 105, -51, 42, 34, -125},
                {18, -9, -101, -92, -34, -58, 67, -8,
                        10, 81, -123, -56, 46, -27, 37, 120},
                {-2, 25, -10, 107, 127, 21, 20, 76,
                        123, -64, 115, -116, -72, -122, 51, 31},
                {80, -50, -106, 84, 54, 122, 2, -96,
                        -11, 66, -38, 70, 28, 30, -31, 50},
                {-67, 65, 104, 32, -105, -54, -12, 113,
                        44, -117, -57, 75, -107, -90, -86, -87}
        };
        byte[] buff = hexStringToBytes(command);
        byte[] result = new byte[buff.length];
        int index = 0;
        for (int i = 0; i < buff.length; i++) {
            // 查表下标 = 数据字节 ^ 秘钥 ^ 序号，高4位为行，低4位为列
            int point = (buff[i] & 0xff) ^ (key & 0xff) ^ i;
            int left = point >> 4;
            int right = point & 0x0f;

            result[index] = Function[left][right];
            index++;
        }
        return result;
    }

    /**
     * 解密算法
     *
     * @param command     16进制的指令
     * @param encryptByte 16进制的秘钥
     * @return 16进制的password
     */
    public static String DeCode(String command, String encryptByte) {
        byte[] deCode = toBytes(encryptByte);
        byte[] encryptData = hexStringToBytes(command);
        // Only the first key byte is used; the later & 0xff removes any sign extension from the
        // int widening.
        int encryFirstByte = deCode[0];
        byte[][] Function = {
                {20, 75, -26, 98, 54, -126, 27, 38,
                        110, -127, -56, 63, 76, 16, 4, 37},
                {106, 109, -64, -78, -42, -43, -89, 99,
                        30, -47, 116, -80, -20, 103, -19, -33},
                {-13, -90, -66, 96, 29, -50, 67, 80, 42, -106, -67, 18, -8, 127, -52, -104},
                {104, 91, -17, -34, -123, -79, -28, 22, 0, 101, -112, 33, -73, -114, 69, 74},
                {-88, -15, -23, -58, 34, 58, -21, 26, -118, 53, 71, -5, -41, -87, 43, 113},
                {-32, -55, 1, 90, -29, 120, 23, -111, -86, 102, 92, 44, -97, 82, 60, -93},
                {15, 65, 61, 17, -110, 77, 50, -125, -14, -69, -120, -45, 35, 7, 112, 45},
                {79, -9, 5, -38, 12, -82, -122, 64, -49, 123, -27, -40, 13, 117, 10, -44},
                {28, -116, 93, -65, 97, -54, -35, 86, 51, 56, 121, -7, -37, -121, 66, 68},
                {111, -119, 6, -100, -103, -4, -30, -12, 118, 124, 107, -62, -96, -70, 72, -77},
                {-25, 32, -76, 78, -61, -107, -3, 48, 46, -1, -2, -113, 57, 108, 31, -128},
                {39, 105, -74, 19, 62, -102, 100, 47, -36, 49, -95, 24, 89, -16, 70, 59},
                {-39, -98, 73, 40, -94, 119, -59, -6, -53, -109, -11, -81, 114, -68, -31, -72},
                {94, -101, 95, 21, -84, 83, 2, -105, 125, -85, -22, 87, -83, 41, -60, 126},
                {122, -18, -92, -99, -91, -51, 81, 84, 36, 11, 14, 55, 52, -75, 3, 115},
                {8, 85, -108, 88, -10, -24, -46, -63, -57, -71, -124, -117, -115, 25, -48, 9}
        };
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encryptData.length; i++) {
            // 数据字节高4位为行，低4位为列
            String hexStr = Integer.toHexString(Function[(encryptData[i] & 0xff) >> 4][encryptData[i] & 0x0f] & 0xff ^ encryFirstByte & 0xff ^ i).toLowerCase();
            // Single-digit results are padded so each byte takes two characters, for example 0x7
            // becomes "07".
            if (hexStr.length() % 2 != 0) {
                hexStr = "0" + hexStr;
            }
            sb.append(hexStr);
        }
        return sb.toString();
    }

    // 将16进制字符转化成对应的数值
    private static byte charToByte(char c) {
        // Gives 0..15 for uppercase hex digits and -1 for any other character, which is why
        // callers uppercase the string first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将byte[]转换成16进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (byte b : bytes) {
                // Masking with 0xff stops sign extension, so byte -1 gives "ff" rather than
                // "ffffffff".
                String hv = Integer.toHexString(b & 0xff);
                //每个byte转16进制是2位，通信协议里1个byte代表1个字节，也就是8位2进制数
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * 将16进制字符串转换为byte[]
     *
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd-length string loses its last character, for example "ABC" gives the single byte
        // 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // For example, "3F" gives 3<<4 | 15 = 0x3F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 获取校验码方法
     */
    public static int GetJiaoYanCode(String strHex) {
        // XORs every byte together, so the result is 0..255; for example "0102" gives 0x03.
        int allValue = 0;
        byte[] data = hexStringToBytes(strHex);
        for (int i = 0; i < data.length; i++) {
            allValue ^= data[i] & 0xFF;
        }
        return allValue;
    }

    /**
     * 计算十六进制字符串的值
     */
    public static int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Reads the digits right to left, weighting each by 16^(max-i); letters map through c-55
        // so 'A' (65) becomes 10. For example, "1F" gives 15 + 1*16 = 31.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    /**
     * 将一个16进制字符串转化为字节数组
     */
    public static byte[] toBytes(String strSource) {
        // An empty or whitespace-only string gives an empty array rather than null.
        if (strSource == null || strSource.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[strSource.length() / 2];
        for (int i = 0; i < strSource.length() / 2; i++) {
            String subStr = strSource.substring(i * 2, i * 2 + 2);
            // Each pair is parsed as base 16 and narrowed, so "ff" gives 255, which becomes byte
            // -1; a pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }
}
