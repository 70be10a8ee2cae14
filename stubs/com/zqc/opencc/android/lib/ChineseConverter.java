// Stand-in for the OpenCC Android library's converter (not served); hands on to opencc4j.
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseConverter {

    public static String convert(String text, ConversionType type, Context context) {
        if (text == null || text.isEmpty()) return text;
        return ZhConverterUtil.toSimple(text);
    }
}
