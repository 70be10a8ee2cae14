/*
 * Singleton key-value store over the act_conf preferences file, holding notice, image and host
 * data that LoginParser and HostUtil read and write. Each getter returns a fixed default for a
 * missing key: "", false or 0. Each save uses apply, so writes finish asynchronously. If init was
 * never called, or release dropped the instance, sp() opens the file through the application
 * context on first use.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ActCls 的本地存储 (SharedPreferences "act_conf")
 */
public class AppAdapter {
    public static AppAdapter instance;
    public SharedPreferences sp;

    public static synchronized AppAdapter getInstance() {
        if (instance == null) {
            instance = new AppAdapter();
        }
        return instance;
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("act_conf", Context.MODE_PRIVATE);
    }

    public void release() {
        sp = null;
        instance = null;
    }

    /**
     * Opens the file lazily so callers need not call init first; this relies on the application
     * context obtained from the utility library.
     */
    private SharedPreferences sp() {
        if (sp == null) {
            init(com.blankj.utilcode.util.Utils.getApp());
        }
        return sp;
    }

    public String getStr(String key) {
        return sp().getString(key, "");
    }

    public void saveStr(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean getB(String key) {
        return sp().getBoolean(key, false);
    }

    public void saveB(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * 登录/心跳保存的图片地址 (JSON数组)
     */
    public List<String> getSysImgUrls(Context context) {
        // A parse failure, or a missing key whose empty string Gson turns into null, yields an
        // empty list, never null.
        List<String> urls = null;
        try {
            urls = new Gson().fromJson(getStr(context.getString(R.string.cache_img_urls)),
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception e) {
        }
        return urls == null ? new ArrayList<String>() : urls;
    }
}
