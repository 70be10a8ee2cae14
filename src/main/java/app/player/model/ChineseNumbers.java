package app.player.model;

import android.text.TextUtils;

public class ChineseNumbers {
    public static final String[] DIGIT_CHARS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    public static final String[][] UNIT_CHARS = {{"", "万", "亿"}, {"", "十", "百", "千"}};

    /**
     * Converts the integer part of a number string to Chinese numerals, e.g. "10500" -> "一万零五百".
     * Empty, negative or unparsable input gives "", and so does ".5", since a leading dot is not cut off.
     */
    public static String toChineseNumber(String arabicNumber) {
        if (TextUtils.isEmpty(arabicNumber)) return "";
        long value = 0L;
        String chinese = "";
        String integerPart = arabicNumber;
        int dotIndex = arabicNumber.indexOf(".");
        if (dotIndex > 0) {
            integerPart = arabicNumber.substring(0, dotIndex);
        }
        try {
            value = Long.parseLong(integerPart);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        if (value == 0L) return DIGIT_CHARS[0];

        for (int i = 0; i < UNIT_CHARS[0].length; i++) {
            if (value <= 0L) break;
            String section = "";
            //　构造千 百 十位
            for (int j = 0; j < UNIT_CHARS[1].length; j++) {
                // Lowest digit first, each with its unit, zeros included: 0500 -> 零千五百零十零.
                section = DIGIT_CHARS[(int) (value % 10)] + UNIT_CHARS[1][j] + section;
                value = value / 10;
            }
            // Drops trailing zeros with their units: 零千五百零十零 -> 零千五百.
            section = section.replaceAll("(零.)*零$", "");
            // An all-zero section adds nothing, not even its unit: 300000020 -> 三亿零二十.
            if (!section.isEmpty()) chinese = section + UNIT_CHARS[0][i] + chinese;
        }
        // Each run of zero plus unit becomes one 零: 零千零百零十一万 -> 零一万.
        chinese = chinese.replaceAll("(零.)+", "零");
        if (chinese.startsWith("零")) {
            chinese = chinese.substring(1);
        }
        // 以"一十"开始时去掉"一"
        if (!chinese.startsWith("一十")) {
            return chinese;
        } else {
            // So 12 gives 十二, while 112 keeps 一百一十二.
            return chinese.substring(1);
        }

    }


}
