package app.weather;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Shared state and small helpers of the weather SDK: the app context, the account id and secret
 * key that sign requests, device identifiers and JSON reads.
 */
public class WeatherSdk {
    public static Context appContext;
    public static String accountId;
    public static String secretKey;

    /** The phone's device id, or "unknown" when there is none or it may not be read. */
    public static String deviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return valueOr(tm == null ? null : tm.getDeviceId(), "unknown");
        } catch (Exception e) {
            return "unknown";
        }
    }

    /** A fresh random identifier, used when the device has no id of its own. */
    public static String generatedId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String valueOr(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static String str(Object value) {
        return String.valueOf(value);
    }

    public static String appLabel(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The array under key, or null when it is missing or not an array. */
    public static JsonArray getArray(JsonObject obj, String key) {
        JsonElement element = obj == null ? null : obj.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /** The text under key, or null when it is missing or JSON null. */
    public static String getString(JsonObject obj, String key) {
        JsonElement element = obj == null ? null : obj.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
