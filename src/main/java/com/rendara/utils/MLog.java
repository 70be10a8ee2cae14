/*
 * Thin wrapper over android.util.Log that prints a null message as the text null. The WithLog
 * variants also pass the message to ActCls.wLog with the context set by init, which is null until
 * init runs.
 */
package com.rendara.utils;

import android.content.Context;
import android.util.Log;

import com.rendara.cls.ActCls;

/**
 * 日志; *WithLog 同时写入 dream_log.txt (登录失败时上传)
 */
public class MLog {
    public static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void dWithLog(String tag, String msg) {
        d(tag, msg);
        ActCls.wLog(context, msg);
    }

    public static void eWithLog(String tag, String msg) {
        e(tag, msg);
        ActCls.wLog(context, msg);
    }
}
