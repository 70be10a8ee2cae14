// Stand-in for the OpenCC Android library's conversion types (not served); only T2S is called.
package com.zqc.opencc.android.lib;

public enum ConversionType {
    T2S, // 繁体转简体
}
