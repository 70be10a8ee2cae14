/*
 * Authorises the SDK with a remote server and signs request parameters using the account id and
 * secret key held in WeatherSdk. execute and enqueue both go through authorize. authorize first
 * checks a token and expiry cached in static fields, which it loads from shared preferences when
 * empty, and calls back at once while that token is unexpired. Otherwise it gathers device
 * identifiers and a hand-built JSON of build, app, telephony and display details, signs them with
 * signParams, and posts them as a form asynchronously. The reply handler stores a returned token
 * and its expiry, then calls back whether or not that worked.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import app.location.ResultCallback;
import app.location.WeatherClient;
import app.units.UnitsHolder;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 请求签名与SDK授权
 */
public class ApiRequest {
    /**
     * Used for preferences, system services and package details; each preference and identifier
     * read sits in its own try block, and the JSON section checks it for null.
     */
    public Context context;

    /**
     * Last stored auth token, shared by every instance in the process; while it is empty the next
     * authorize rereads preferences.
     */
    public static String cachedLocation;
    /**
     * Expiry of that token in epoch milliseconds; 0 when none is stored, which makes the expiry
     * check fail and forces a new request.
     */
    public static long cachedTime;

    public ApiRequest(Context context) {
        this.context = context;
        // Only the first application context seen is kept process-wide; the bid header read later
        // comes from it.
        if (WeatherSdk.appContext == null) {
            WeatherSdk.appContext = context.getApplicationContext();
        }
    }

    /**
     * Signs the map in place. It does nothing when params is null or when the secret key or
     * account id is empty; otherwise it adds username and t, drops key, and puts sign, replacing
     * any sign entry passed in.
     */
    public void signParams(Map<String, String> params) {
        if (params != null) {
            if (!TextUtils.isEmpty(WeatherSdk.secretKey) && !TextUtils.isEmpty(WeatherSdk.accountId)) {
                params.put("username", WeatherSdk.accountId);
                // Seconds, not milliseconds, since the epoch.
                long t = System.currentTimeMillis() / 1000;
                params.put("t", String.valueOf(t));
                params.remove("key"); // 清理
                String sign = "";

                String secretKey = WeatherSdk.secretKey;
                // The TreeMap copy sorts keys in natural String order, so the signed text does not
                // depend on the caller's map order; the caller's map still holds the untrimmed
                // values.
                Map<String, String> sortedParams = new TreeMap<>(params);
                // 将参数以参数名的字典升序排序
                Set<Map.Entry<String, String>> entries = sortedParams.entrySet();
                StringBuilder basestring = new StringBuilder();
                for (Map.Entry<String, String> param : entries) {
                    // Entries with a null value, a blank key or value, or the key sign are left
                    // out of the signed text, and keys and values are trimmed. Example: {b=2, a=1}
                    // plus t=100 and username=u gives a=1&b=2&t=100&username=u.
                    if (param.getValue() != null && !"".equals(param.getKey().trim()) && !"sign".equals(param.getKey().trim()) && !"".equals(param.getValue().trim())) {
                        basestring.append(param.getKey().trim()).append("=").append(param.getValue().trim()).append("&");
                    }
                }
                // t is always present, so the builder is non-empty here; the trailing & is dropped
                // and the secret is appended directly, with no separator.
                if (basestring.length() > 0) { // 去掉最后一个&
                    basestring.deleteCharAt(basestring.length() - 1).append(secretKey);
                }
                try {
                    // 使用MD5对待签名串求签
                    byte[] bytes;
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    // MD5 over the UTF-8 bytes yields 16 bytes, hence a 32-character signature.
                    bytes = md5.digest(basestring.toString().getBytes(StandardCharsets.UTF_8));

                    // 将MD5输出的二进制结果转换为小写的十六进制
                    // Convert to hexadecimal
                    final char[] DIGITS_LOWER ={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
                    int l = bytes.length;
                    char[] out = new char[l << 1];
                    int i = 0;
                    for (int j = 0; i < l; ++i) {
                        // High nibble: for byte 0xAB (-85), 240 & -85 is 160 and 160 >>> 4 is 10,
                        // giving 'a'; the int mask keeps sign bits out of the index.
                        out[j++] = DIGITS_LOWER[(240 & bytes[i]) >>> 4];
                        // Low nibble: 15 & -85 is 11, giving 'b', so 0xAB becomes "ab".
                        out[j++] = DIGITS_LOWER[15 & bytes[i]];
                    }
                    sign = new String(out);
                } catch (Exception ignored) { }
                // If digesting throws, sign stays empty and is still put.
                params.put("sign", sign);
            }
        }
    }

    /**
     * Runs the request once the SDK is authorised; a failed authorisation still runs it.
     */
    public void execute(ApiCallback callback) {
        authorize(callback);
    }

    /**
     * Identical to execute; authorize is itself asynchronous whenever it has to send a request.
     */
    public void enqueue(ApiCallback callback) {
        execute(callback);
    }

    /**
     * Calls back synchronously when the cached token is still valid, otherwise from the HTTP reply
     * handler once the reply arrives.
     */
    public void authorize(ApiCallback callback) {
        // isTokenOK
        if (TextUtils.isEmpty(cachedLocation)) {
            try {
                cachedLocation = context.getSharedPreferences("qweather_sp",
                        Context.MODE_PRIVATE).getString("he_l", null);
            } catch (Exception e) {
                cachedLocation = null;
            }
            try {
                cachedTime = context.getSharedPreferences("qweather_sp",
                        Context.MODE_PRIVATE).getLong("he_t", 0);
            } catch (Exception e) {
                cachedTime = 0;
            }
        }
        // Needs both a stored token and a current time before the stored expiry; with expiry 0 the
        // check fails and a new request goes out.
        if (!TextUtils.isEmpty(cachedLocation) && System.currentTimeMillis() < cachedTime) { // until the stored expiry time
            if (callback != null) {
                callback.onDone();
            }
            return; // 未过期先不刷新
        }

        // Stays "unknown" if WeatherSdk.deviceId throws.
        String deviceId = "unknown";
        try {
            String imei = WeatherSdk.deviceId(context);

            // Fall back to a generated identifier when no device id is available
            if ("unknown".equals(imei)) {
                // Only the exact string "unknown" switches to the generated id.
                imei = WeatherSdk.generatedId();
            }
            deviceId = imei;
        } catch (Exception ignored) { }

        String androidId;
        try {
            androidId = WeatherSdk.valueOr(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "unknown");
        } catch (Exception ignored) {
            androidId = "unknown";
        }

        String serial;
        try {
            // Read by reflection; any failure, including an absent field, yields the literal
            // "serial".
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception ignored) {
            serial = "serial";
        }
        // The sim field carries this serial value.
        String sim = WeatherSdk.valueOr(serial, "unknown");

        String wifiMac = null;
        // Three strategies chosen by API level; each leaves wifiMac null on failure, and "unknown"
        // is substituted afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InetAddress inetAddress = null; // 避免异常时inetAddress未赋值
            try {
                // Takes the first non-loopback address whose text has no colon, which rules out
                // IPv6; the inner break plus the outer null check leave both loops.
                for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); ) {
                    NetworkInterface networkInterface = nis.nextElement();
                    for (Enumeration<InetAddress> addrs = networkInterface.getInetAddresses(); addrs.hasMoreElements(); ) {
                        inetAddress = addrs.nextElement();
                        if (inetAddress != null) {
                            if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
                                break;
                            } else {
                                // Reset so that an unsuitable last address is not mistaken for a
                                // match when the inner loop ends.
                                inetAddress = null;
                            }
                        }
                    }
                    if (inetAddress != null) {
                        break;
                    }
                }
                // If no address matched, inetAddress is null and this lookup throws, as does a
                // null hardware address at mac.length; the catch then leaves wifiMac null.
                byte[] mac = NetworkInterface.getByInetAddress(inetAddress).getHardwareAddress();
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++) {
                    if (idx != 0) {
                        buf.append(':');
                    }
                    // & 0xff maps the signed byte to 0..255; one-digit results get a leading zero,
                    // e.g. 0x0A gives "0a", later uppercased to "0A".
                    String hex = Integer.toHexString(mac[idx] & 0xff);
                    if (hex.length() == 1) {
                        buf.append('0').append(hex);
                    } else {
                        buf.append(hex);
                    }
                }
                String str = buf.toString().toUpperCase();
                wifiMac = str;
            } catch (Exception ex) {
                wifiMac = null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For Android 6.0
            String wifiAddress = null;
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    // Only an interface named wlan0 is used; if several match, the last one wins.
                    if (intf.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = intf.getHardwareAddress();
                        if (macBytes != null) {
                            StringBuilder res1 = new StringBuilder();
                            for (byte b : macBytes) {
                                // Example: bytes 0x0A and 0xFF give "0A:FF:" before the trailing
                                // colon is removed.
                                res1.append(String.format("%02X:", b));
                            }
                            if (res1.length() > 0) {
                                res1.deleteCharAt(res1.length() - 1);
                            }
                            wifiAddress = res1.toString();
                        }
                    }
                }
            } catch (Exception ex) { }
            wifiMac = wifiAddress;
        } else {
            try {
                WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null && wifiMan.getConnectionInfo() != null) {
                    // On older levels the MAC comes from the current Wi-Fi connection info.
                    wifiMac = wifiMan.getConnectionInfo().getMacAddress();
                }
            } catch (Exception ex) {
                wifiMac = null;
            }
        }
        wifiMac = WeatherSdk.valueOr(wifiMac, "unknown");
        // Colons are stripped, so "0A:FF" becomes "0AFF"; "unknown" passes through unchanged.
        wifiMac = wifiMac.replace(":", "");

        // kvn equals the SdkVersion header value sent with the request.
        String kvn = "4.5";
        int kvc = 25;
        // Each field is appended with a trailing comma, so the single deleteCharAt after the try
        // removes the last one before the closing brace.
        StringBuilder json = new StringBuilder("{");
        try {
            // kvn
            json.append("\"kvn\":\"").append(kvn).append("\"");
            json.append(",");

            // kvc
            json.append("\"kvc\":\"").append(kvc).append("\"");
            json.append(",");

            // sid
            json.append("\"sid\":\"").append(WeatherSdk.str(Build.ID)).append("\"");
            json.append(",");

            // sdv
            json.append("\"sdv\":\"").append(WeatherSdk.str(Build.DEVICE)).append("\"");
            json.append(",");

            // sbr
            json.append("\"sbr\":\"").append(WeatherSdk.str(Build.BRAND)).append("\"");
            json.append(",");

            // smo
            json.append("\"smo\":\"").append(WeatherSdk.str(Build.MODEL)).append("\"");
            json.append(",");

            // spd
            json.append("\"spd\":\"").append(WeatherSdk.str(Build.PRODUCT)).append("\"");
            json.append(",");

            // smf
            json.append("\"smf\":\"").append(WeatherSdk.str(Build.MANUFACTURER)).append("\"");
            json.append(",");

            // shw
            json.append("\"shw\":\"").append(WeatherSdk.str(Build.HARDWARE)).append("\"");
            json.append(",");

            // sfp
            json.append("\"sfp\":\"").append(WeatherSdk.str(Build.FINGERPRINT)).append("\"");
            json.append(",");

            // stp
            json.append("\"stp\":\"").append(WeatherSdk.str(Build.TYPE)).append("\"");
            json.append(",");

            // shs
            json.append("\"shs\":\"").append(WeatherSdk.str(Build.HOST)).append("\"");
            json.append(",");

            // sbd
            json.append("\"sbd\":\"").append(WeatherSdk.str(Build.BOARD)).append("\"");
            json.append(",");

            // stm
            json.append("\"stm\":\"").append(WeatherSdk.str(Build.TIME)).append("\"");
            json.append(",");

            // sca
            json.append("\"sca\":\"").append(WeatherSdk.str(Build.CPU_ABI)).append("\"");
            json.append(",");

            // sbl
            json.append("\"sbl\":\"").append(WeatherSdk.str(Build.BOOTLOADER)).append("\"");
            json.append(",");

            // sdp
            json.append("\"sdp\":\"").append(WeatherSdk.str(Build.DISPLAY)).append("\"");
            json.append(",");

            // stg
            json.append("\"stg\":\"").append(WeatherSdk.str(Build.TAGS)).append("\"");
            json.append(",");

            // OS version
            // svr
            json.append("\"svr\":\"").append(WeatherSdk.str(Build.VERSION.RELEASE)).append("\"");
            json.append(",");

            // svs
            json.append("\"svs\":\"").append(WeatherSdk.str(Build.VERSION.SDK_INT)).append("\"");
            json.append(",");

            // svb
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                json.append("\"svb\":\"").append(WeatherSdk.str(Build.VERSION.BASE_OS)).append("\"");
                json.append(",");
            }

            // svc
            json.append("\"svc\":\"").append(WeatherSdk.str(Build.VERSION.CODENAME)).append("\"");
            json.append(",");

            // svi
            json.append("\"svi\":\"").append(WeatherSdk.str(Build.VERSION.INCREMENTAL)).append("\"");
            json.append(",");

            // svs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                json.append("\"svs\":\"").append(WeatherSdk.str(Build.VERSION.SECURITY_PATCH)).append("\"");
                json.append(",");
            }

            // App, telephony and display fields are skipped when context is null.
            if (context != null) {
                TelephonyManager tmgr = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);

                // avc
                json.append("\"avc\":\"").append(context.getPackageName()).append("\"");
                json.append(",");

                // avn
                String versionName = "";
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                json.append("\"avn\":\"").append(versionName).append("\"");
                json.append(",");

                // aan getName
                json.append("\"aan\":\"").append(WeatherSdk.appLabel(context)).append("\"");
                json.append(",");

                if (tmgr != null) {
                    // psn
                    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        String psn = tmgr.getSimSerialNumber();
                        if (!TextUtils.isEmpty(psn)) {
                            json.append("\"psn\":\"").append(WeatherSdk.str(psn)).append("\"");
                            json.append(",");
                        }

                        // psi
                        String psi = tmgr.getSubscriberId();
                        if (!TextUtils.isEmpty(psi)) {
                            json.append("\"psi\":\"").append(WeatherSdk.str(psi)).append("\"");
                            json.append(",");
                        }
                    }

                    // ppt
                    json.append("\"ppt\":\"").append(WeatherSdk.str(tmgr.getPhoneType())).append("\"");
                    json.append(",");

                    // psc
                    String psc = tmgr.getSimCountryIso();
                    if (!TextUtils.isEmpty(psc)) {
                        json.append("\"psc\":\"").append(WeatherSdk.str(psc)).append("\"");
                        json.append(",");
                    }

                    // pso
                    String pso = tmgr.getSimOperator();
                    if (!TextUtils.isEmpty(pso)) {
                        json.append("\"pso\":\"").append(WeatherSdk.str(pso)).append("\"");
                        json.append(",");
                    }

                    // psn
                    String psn = tmgr.getSimOperatorName();
                    if (!TextUtils.isEmpty(psn)) {
                        json.append("\"psn\":\"").append(WeatherSdk.str(psn)).append("\"");
                        json.append(",");
                    }
                }

                // Display density and dpi fields are added only when resources and metrics are
                // available.
                if (context.getResources() != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    if (dm != null) {
                        // dmd
                        json.append("\"dmd\":\"").append(WeatherSdk.str(dm.density)).append("\"");
                        json.append(",");
                        // ddp
                        json.append("\"ddp\":\"").append(WeatherSdk.str(dm.densityDpi)).append("\"");
                        json.append(",");

                        // dmx,dmy
                        json.append("\"dmx\":\"").append(WeatherSdk.str(dm.xdpi)).append("\"");
                        json.append(",");

                        json.append("\"dmy\":\"").append(WeatherSdk.str(dm.ydpi)).append("\"");
                        json.append(",");

                        // dsd
                        json.append("\"dsd\":\"").append(WeatherSdk.str(dm.scaledDensity)).append("\"");
                        json.append(",");
                    }
                }
            }
        } catch (Exception ignored) { }
        // 移除结尾的","
        json = json.deleteCharAt(json.length() - 1);
        json.append("}");

        // Five form fields go out; signing adds username, t and sign only when credentials are
        // set.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("androidId", androidId);
        params.put("sim", sim);
        params.put("wifiMac", wifiMac);
        params.put("other", json.toString());
        signParams(params);
        WeatherClient client = WeatherClient.getInstance();
        // Handles the reply; the parsed token becomes the cached value used by later expiry
        // checks.
        Wrapper resultCallback = new Wrapper(callback) {
                    @Override
                    public void onResponse(String response) {
                        try {
                            UnitsHolder unitsHolder;
                            // Any parse failure, including a missing field or bad expiry text,
                            // lands in the catch and nothing is stored.
                            unitsHolder = new Gson().fromJson(response, UnitsHolder.class);
                            String code=unitsHolder.code;
                            // Token and expiry are stored only for code "ok" together with a
                            // non-empty token.
                            if ("ok".equals(code)) { // 只记录授权成功后的结果，失败后不必强行保存
                                String expireTime=unitsHolder.expireTime;
                                // Expiry text is 14 digits, year through second; the formatter
                                // uses the device's default time zone.
                                Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(expireTime);
                                String authToken=unitsHolder.authToken;
                                if (!TextUtils.isEmpty(authToken)) {
                                    // Token and expiry are written to preferences with apply, and
                                    // also to the static fields so the next authorize sees them at
                                    // once.
                                    SharedPreferences.Editor editor = context.getSharedPreferences("qweather_sp",
                                            Context.MODE_PRIVATE).edit();
                                    editor.putString("he_l", authToken);
                                    editor.apply();
                                    long t = date.getTime();
                                    editor = (context.getSharedPreferences("qweather_sp",
                                            Context.MODE_PRIVATE)).edit();
                                    editor.putLong("he_t", t);
                                    editor.apply();
                                    cachedLocation = authToken;
                                    // Epoch milliseconds, compared directly with
                                    // System.currentTimeMillis in the expiry check.
                                    cachedTime = date.getTime();
                                }
                            }
                        } catch (Exception ignored) { }
                        // Runs after the try, so the caller continues after a failed reply as
                        // well.
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                };

        // 对参数进行表单编码
        FormBody.Builder form = new FormBody.Builder();
        // Iterates a HashMap, so form field order is unspecified; the signature does not depend on
        // it.
        for (String name : params.keySet()) {
            String value = params.get(name);
            // A null name or value throws here, synchronously and before anything is sent, so the
            // callback is never called.
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            if (value == null) {
                throw new NullPointerException("value == null");
            }
            form.add(name, value);
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.method("POST", form.build());
        // The endpoint comes from the weather.auth.url system property, with a built-in default.
        requestBuilder.url(System.getProperty("weather.auth.url", "https://auth.forecast.example/sdk/authorize"));
        requestBuilder.header("client", "android");
        requestBuilder.header("SdkVersion", "4.5");
        requestBuilder.header("version", Build.VERSION.RELEASE);
        Context appContext = WeatherSdk.appContext;
        if (appContext != null) {
            // bid is sent only when an application context has been recorded.
            requestBuilder.header("bid", appContext.getPackageName());
        }
        Request request = requestBuilder.build();
        // Uses the shared static HTTP client; ResultCallback is given the WeatherClient instance
        // and the reply handler.
        Call call = WeatherClient.httpClient.newCall(request);
        ResultCallback httpCallback = new ResultCallback(client, resultCallback);
        // 异步发送授权请求
        call.enqueue(httpCallback);
    }

    /**
     * A completion signal with no arguments; the caller is not told whether authorisation
     * succeeded.
     */
    public interface ApiCallback {
        void onDone();
    }

    /**
     * Receives the authorisation reply and then hands on to the request waiting for it.
     */
    public abstract static class Wrapper implements ResponseListener {
        /**
         * Invoked by the subclass's onResponse after handling; may be null.
         */
        public final ApiCallback callback;

        public Wrapper(ApiCallback callback) {
            this.callback = callback;
        }
    }
}
