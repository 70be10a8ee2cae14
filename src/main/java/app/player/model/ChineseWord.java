/*
 * Holds one numeral character with its neighbouring characters, plus a shared static table that
 * maps numeral characters to their values.
 */
package app.player.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A numeral character with the characters just before and after it, in constructor order.
 */
public class ChineseWord {
    /**
     * Covers 零 to 九 and the units 十, 百, 千 and 万; 亿 has no entry, so looking it up returns null.
     */
    public static Map<String, Integer> CHINESE_VALUES = new HashMap<>();
    public String prevChar;
    public String digit;
    public String nextChar;
    static {
        CHINESE_VALUES.put("零", 0);
        CHINESE_VALUES.put("一", 1);
        CHINESE_VALUES.put("二", 2);
        CHINESE_VALUES.put("三", 3);
        CHINESE_VALUES.put("四", 4);
        CHINESE_VALUES.put("五", 5);
        CHINESE_VALUES.put("六", 6);
        CHINESE_VALUES.put("七", 7);
        CHINESE_VALUES.put("八", 8);
        CHINESE_VALUES.put("九", 9);
        CHINESE_VALUES.put("十", 10);
        CHINESE_VALUES.put("百", 100);
        CHINESE_VALUES.put("千", 1_000);
        CHINESE_VALUES.put("万", 10_000);
    }

    public ChineseWord(String digit, String prevChar, String nextChar) {
        this.digit = digit;
        this.prevChar = prevChar;
        this.nextChar = nextChar;
    }
}
