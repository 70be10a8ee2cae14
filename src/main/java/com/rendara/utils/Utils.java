/*
 * Static helpers for posting and removing Handler messages, changing focus, reading and writing
 * UTF-8 files under the app's storage root, looking up package versions and APK archives, checking
 * the network, fetching the public IP and launching apps. Many methods catch every exception and
 * return a neutral value ("", 0, null or false) instead of throwing, so callers must check those
 * values.
 */
package com.rendara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 通用工具: 消息, 文件, 版本, 网络, 公网IP, 启动应用
 */
public class Utils {
    public static final String TAG = "Utils";
    /** 公网IP服务, 答 {"ip":..,"country":..,"region":..,"city":..}; 设置 rendara.pubip.url 可改 */
    public static final String PUB_IP_URL = "http://pubip.example/geoip";

    public static void sendMsg(Handler handler, int what) {
        // Delegates with no payload, so the message goes out at once with obj left null.
        sendMsg(handler, null, what);
    }

    /**
     * A null handler is ignored, as in every message helper here.
     */
    public static void sendMsg(Handler handler, int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /** Bundle 放入 data, 其他放入 obj */
    public static void sendMsg(Handler handler, Object data, int what) {
        if (handler == null) {
            return;
        }
        // obtainMessage takes a Message from the pool with its target handler and what already
        // set.
        Message msg = handler.obtainMessage(what);
        if (data instanceof Bundle) {
            msg.setData((Bundle) data);
        } else {
            msg.obj = data;
        }
        handler.sendMessage(msg);
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public static void changeViewFocus(View view, boolean focusable, boolean requestFocus) {
        if (view == null) {
            return;
        }
        view.setFocusable(focusable);
        // Both flags get the same value, and requestFocus runs after them because a view that is
        // not focusable cannot take focus.
        view.setFocusableInTouchMode(focusable);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    public static String getRootPath(Context context) {
        // The external files directory is null when shared storage is unavailable; the internal
        // files directory is used then.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String genGMT8_FullTime() {
        // Gives 14 digits from year to second, so a time of 14:05:09 ends in 140509. A new
        // formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /**
     * 16 characters drawn with SecureRandom from 36 lowercase letters and digits.
     */
    public static String genNonceStr() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static int getVerCode(Context context, String packageName) {
        try {
            // Returns 0 when the package is not installed or the lookup fails.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static PackageInfo getDiskApkPackageInfo(Context context, String path) {
        try {
            // Reads an APK file's package info without installing it; returns null when the file
            // cannot be parsed.
            return context.getPackageManager().getPackageArchiveInfo(path, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileContentForPath(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is sized to the file length. The loop repeats read because one call may
            // return fewer bytes, stops at end of stream, and only the off bytes actually read are
            // decoded.
            byte[] bs = new byte[(int) file.length()];
            int off = 0, len;
            while (off < bs.length && (len = is.read(bs, off, bs.length - off)) > 0) {
                off += len;
            }
            return new String(bs, 0, off, "UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean saveFileContentForPath(String path, String content) {
        FileOutputStream fos = null;
        try {
            // Creates or truncates the file; a missing parent directory makes this throw, and the
            // method returns false.
            fos = new FileOutputStream(path);
            fos.write(content.getBytes("UTF-8"));
            fos.flush();
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "saveFileContentForPath err: " + e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void saveDataToSD(Context context, String name, String data) {
        saveFileContentForPath(new File(getRootPath(context), name).getAbsolutePath(), data);
    }

    public static void deleteFilePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // delete removes a directory only if it is empty.
            file.delete();
        }
    }

    /** 不能解析为JSON对象时为true */
    public static boolean jsonIsErr(String json) {
        try {
            // Arrays, primitives, empty text and malformed text all count as errors, so "[1]"
            // gives true and "{}" gives false.
            return !new JsonParser().parse(json).isJsonObject();
        } catch (Exception e) {
            return true;
        }
    }

    public static NetworkInfo isNetAvailableWithInfo(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when no network is active, and isConnected excludes one
            // that is still connecting.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isNetAvailable(Context context) {
        return isNetAvailableWithInfo(context) != null;
    }

    /**
     * @return {地址, IP}, 取不到的为空串
     */
    public static String[] getPubIPInfo() {
        // Both entries start empty, so a failed request or bad JSON still returns a two-element
        // array.
        String[] data = {"", ""};
        try {
            String json = OKHttpUtils.getIns().getUrlStr(
                    System.getProperty("rendara.pubip.url", PUB_IP_URL));
            // An empty response parses to JSON null, and getAsJsonObject then throws, which lands
            // in the catch with both entries empty.
            JsonObject answer = new JsonParser().parse(json).getAsJsonObject();
            StringBuilder addr = new StringBuilder();
            for (String key : new String[]{"country", "region", "city"}) {
                JsonElement value = answer.get(key);
                if (value != null && !value.isJsonNull() && !TextUtils.isEmpty(value.getAsString())) {
                    // Non-empty parts are joined with single spaces; country X, an empty region
                    // and city Z give "X Z".
                    addr.append(addr.length() > 0 ? " " : "").append(value.getAsString());
                }
            }
            data[0] = addr.toString();
            // If reading ip throws after the address is built, data[0] keeps the address and
            // data[1] stays empty.
            data[1] = answer.has("ip") ? answer.get("ip").getAsString() : "";
        } catch (Exception e) {
            MLog.e(TAG, "getPubIPInfo err: " + e.getMessage());
        }
        return data;
    }

    public static boolean startApp(Context context, String packageName) {
        return startAppWithData(context, null, packageName);
    }

    public static boolean startAppWithData(Context context, Bundle bundle, String packageName) {
        try {
            // Null when the package is not installed or has no launcher activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (!(context instanceof Activity)) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity, and throws otherwise.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "startApp err: " + e.getMessage());
            return false;
        }
    }
}
