/*
 * Replaces common Chinese characters with lower-case pinyin initials by locating each one's GB2312
 * code among sorted section starts; other characters pass through unchanged.
 */
package com.zenrotec.Property.Utils.searchbox;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母，供联系人按拼音搜索：getSelling("张三") 得 "zs"，所以输入 "z" 或 "zs" 都能找到。
 * 一级汉字（GB2312 编码 B0A1 至 D7F9 的 3755 个常用字）按拼音排序，编码落在哪个声母的区间就取哪个首字母；
 * 不在其中的字（二级汉字、生僻字）、字母、数字和符号原样保留。
 */
public class CharacterParser {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 每个首字母的第一个字的 GB2312 编码（啊 芭 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝） */
    private static final int[] SECTION_STARTS = {
            45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
            50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481};
    /**
     * Parallel to SECTION_STARTS, with 23 entries each: entry i covers codes from
     * SECTION_STARTS[i] up to the next start.
     */
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    /** 一级汉字的最后一个字“座”的编码 */
    private static final int LAST_LEVEL_ONE = 55289;

    private static CharacterParser characterParser;

    private CharacterParser() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    /** 把字符串里的常用汉字换成小写拼音首字母，其余字符不变；null 得空串。 */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            buffer.append(c < 0x80 ? c : initialOf(c));
        }
        return buffer.toString();
    }

    /** 一个汉字的首字母；不是一级汉字时返回字符本身 */
    private char initialOf(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // A character GB2312 cannot map encodes to a single replacement byte, so any length other
        // than 2 returns c unchanged.
        if (bytes.length != 2) {
            return c;
        }
        // Masking with 0xff undoes sign extension, and the two bytes form one big-endian code.
        int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
        if (code < SECTION_STARTS[0] || code > LAST_LEVEL_ONE) {
            return c;
        }
        // Searching from the end returns the last start that is not above code: a code of exactly
        // 45253 gives 'b', and 45252 gives 'a'.
        for (int i = SECTION_STARTS.length - 1; i >= 0; i--) {
            if (code >= SECTION_STARTS[i]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
