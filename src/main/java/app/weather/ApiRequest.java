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

import androidx.appcompat.app.AppCompatDelegateImpl;

import com.google.gson.Gson;

import app.location.HttpCallback;
import app.location.WeatherClient;
import app.units.UnitsHolder;
import e.q;
import e.t;
import e.y;
import e.z;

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
    public Context context;

    public static String cachedLocation;
    public static long cachedTime;

    public ApiRequest(Context context) {
        this.context = context;
        if (AppCompatDelegateImpl.f_2.w == null) {
            AppCompatDelegateImpl.f_2.w = context.getApplicationContext();
        }
    }

    public void signParams(Map<String, String> params) {
        if (params != null) {
            if (!TextUtils.isEmpty(AppCompatDelegateImpl.f_2.v) && !TextUtils.isEmpty(AppCompatDelegateImpl.f_2.u)) {
                params.put("username", AppCompatDelegateImpl.f_2.u);
                long t = System.currentTimeMillis() / 1000;
                params.put("t", String.valueOf(t));
                params.remove("key"); // 清理
                String sign = "";

                String secretKey = AppCompatDelegateImpl.f_2.v;
                Map<String, String> sortedParams = new TreeMap<>(params);
                // 将参数以参数名的字典升序排序
                Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();
                StringBuilder basestring = new StringBuilder();
                for (Map.Entry<String, String> param : entrys) {
                    if (param.getValue() != null && !"".equals(param.getKey().trim()) && !"sign".equals(param.getKey().trim()) && !"".equals(param.getValue().trim())) {
                        basestring.append(param.getKey().trim()).append("=").append(param.getValue().trim()).append("&");
                    }
                }
                if (basestring.length() > 0) { // 去掉最后一个&
                    basestring.deleteCharAt(basestring.length() - 1).append(secretKey);
                }
                try {
                    // 使用MD5对待签名串求签
                    byte[] bytes;
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    bytes = md5.digest(basestring.toString().getBytes(StandardCharsets.UTF_8));

                    // 将MD5输出的二进制结果转换为小写的十六进制
                    // Convert to hexadecimal
                    final char[] DIGITS_LOWER ={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
                    int l = bytes.length;
                    char[] out = new char[l << 1];
                    int i = 0;
                    for (int j = 0; i < l; ++i) {
                        out[j++] = DIGITS_LOWER[(240 & bytes[i]) >>> 4];
                        out[j++] = DIGITS_LOWER[15 & bytes[i]];
                    }
                    sign = new String(out);
                } catch (Exception ignored) { }
                params.put("sign", sign);
            }
        }
    }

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
        if (!TextUtils.isEmpty(cachedLocation) && System.currentTimeMillis() - cachedTime <= 1_296_000_000L) { // 15 days
            if (callback != null) {
                callback.onDone();
            }
            return; // 不超过15天先不刷新
        }

        String deviceId = "unknown";
        try {
            String imei = AppCompatDelegateImpl.f_2.a(context);

            // Fall back to a generated identifier when no device id is available
            if ("unknown".equals(imei)) {
                imei = AppCompatDelegateImpl.f_2.a();
            }
            deviceId = imei;
        } catch (Exception ignored) { }

        String androidId;
        try {
            androidId = AppCompatDelegateImpl.f_2.a(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "unknown");
        } catch (Exception ignored) {
            androidId = "unknown";
        }

        String serial;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception ignored) {
            serial = "serial";
        }
        String sim = AppCompatDelegateImpl.f_2.a(serial, "unknown");

        String wifiMac = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InetAddress inetAddress = null; // 避免异常时inetAddress未赋值
            try {
                for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); ) {
                    NetworkInterface networkInterface = nis.nextElement();
                    for (Enumeration<InetAddress> addrs = networkInterface.getInetAddresses(); addrs.hasMoreElements(); ) {
                        inetAddress = addrs.nextElement();
                        if (inetAddress != null) {
                            if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
                                break;
                            } else {
                                inetAddress = null;
                            }
                        }
                    }
                    if (inetAddress != null) {
                        break;
                    }
                }
                byte[] mac = NetworkInterface.getByInetAddress(inetAddress).getHardwareAddress();
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++) {
                    if (idx != 0) {
                        buf.append(':');
                    }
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
                    if (intf.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = intf.getHardwareAddress();
                        if (macBytes != null) {
                            StringBuilder res1 = new StringBuilder();
                            for (byte b : macBytes) {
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
                    wifiMac = wifiMan.getConnectionInfo().getMacAddress();
                }
            } catch (Exception ex) {
                wifiMac = null;
            }
        }
        wifiMac = AppCompatDelegateImpl.f_2.a(wifiMac, "unknown");
        wifiMac = wifiMac.replace(":", "");

        String kvn = "4.5";
        int kvc = 25;
        StringBuilder json = new StringBuilder("{");
        try {
            // kvn
            json.append("\"kvn\":\"").append(kvn).append("\"");
            json.append(",");

            // kvc
            json.append("\"kvc\":\"").append(kvc).append("\"");
            json.append(",");

            // sid
            json.append("\"sid\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.ID)).append("\"");
            json.append(",");

            // sdv
            json.append("\"sdv\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.DEVICE)).append("\"");
            json.append(",");

            // sbr
            json.append("\"sbr\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.BRAND)).append("\"");
            json.append(",");

            // smo
            json.append("\"smo\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.MODEL)).append("\"");
            json.append(",");

            // spd
            json.append("\"spd\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.PRODUCT)).append("\"");
            json.append(",");

            // smf
            json.append("\"smf\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.MANUFACTURER)).append("\"");
            json.append(",");

            // shw
            json.append("\"shw\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.HARDWARE)).append("\"");
            json.append(",");

            // sfp
            json.append("\"sfp\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.FINGERPRINT)).append("\"");
            json.append(",");

            // stp
            json.append("\"stp\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.TYPE)).append("\"");
            json.append(",");

            // shs
            json.append("\"shs\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.HOST)).append("\"");
            json.append(",");

            // sbd
            json.append("\"sbd\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.BOARD)).append("\"");
            json.append(",");

            // stm
            json.append("\"stm\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.TIME)).append("\"");
            json.append(",");

            // sca
            json.append("\"sca\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.CPU_ABI)).append("\"");
            json.append(",");

            // sbl
            json.append("\"sbl\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.BOOTLOADER)).append("\"");
            json.append(",");

            // sdp
            json.append("\"sdp\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.DISPLAY)).append("\"");
            json.append(",");

            // stg
            json.append("\"stg\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.TAGS)).append("\"");
            json.append(",");

            // OS version
            // svr
            json.append("\"svr\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.VERSION.RELEASE)).append("\"");
            json.append(",");

            // svs
            json.append("\"svs\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.VERSION.SDK_INT)).append("\"");
            json.append(",");

            // svb
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                json.append("\"svb\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.VERSION.BASE_OS)).append("\"");
                json.append(",");
            }

            // svc
            json.append("\"svc\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.VERSION.CODENAME)).append("\"");
            json.append(",");

            // svi
            json.append("\"svi\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.VERSION.INCREMENTAL)).append("\"");
            json.append(",");

            // svs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                json.append("\"svs\":\"").append(AppCompatDelegateImpl.f_2.a((Object) Build.VERSION.SECURITY_PATCH)).append("\"");
                json.append(",");
            }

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
                json.append("\"aan\":\"").append(AppCompatDelegateImpl.f_2.b(context)).append("\"");
                json.append(",");

                if (tmgr != null) {
                    // psn
                    if (((a.g.b.a_2) null).a(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        String psn = tmgr.getSimSerialNumber();
                        if (!TextUtils.isEmpty(psn)) {
                            json.append("\"psn\":\"").append(AppCompatDelegateImpl.f_2.a((Object) psn)).append("\"");
                            json.append(",");
                        }

                        // psi
                        String psi = tmgr.getSubscriberId();
                        if (!TextUtils.isEmpty(psi)) {
                            json.append("\"psi\":\"").append(AppCompatDelegateImpl.f_2.a((Object) psi)).append("\"");
                            json.append(",");
                        }
                    }

                    // ppt
                    json.append("\"ppt\":\"").append(AppCompatDelegateImpl.f_2.a((Object) tmgr.getPhoneType())).append("\"");
                    json.append(",");

                    // psc
                    String psc = tmgr.getSimCountryIso();
                    if (!TextUtils.isEmpty(psc)) {
                        json.append("\"psc\":\"").append(AppCompatDelegateImpl.f_2.a((Object) psc)).append("\"");
                        json.append(",");
                    }

                    // pso
                    String pso = tmgr.getSimOperator();
                    if (!TextUtils.isEmpty(pso)) {
                        json.append("\"pso\":\"").append(AppCompatDelegateImpl.f_2.a((Object) pso)).append("\"");
                        json.append(",");
                    }

                    // psn
                    String psn = tmgr.getSimOperatorName();
                    if (!TextUtils.isEmpty(psn)) {
                        json.append("\"psn\":\"").append(AppCompatDelegateImpl.f_2.a((Object) psn)).append("\"");
                        json.append(",");
                    }
                }

                if (context.getResources() != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    if (dm != null) {
                        // dmd
                        json.append("\"dmd\":\"").append(AppCompatDelegateImpl.f_2.a((Object) dm.density)).append("\"");
                        json.append(",");
                        // ddp
                        json.append("\"ddp\":\"").append(AppCompatDelegateImpl.f_2.a((Object) dm.densityDpi)).append("\"");
                        json.append(",");

                        // dmx,dmy
                        json.append("\"dmx\":\"").append(AppCompatDelegateImpl.f_2.a((Object) dm.xdpi)).append("\"");
                        json.append(",");

                        json.append("\"dmy\":\"").append(AppCompatDelegateImpl.f_2.a((Object) dm.ydpi)).append("\"");
                        json.append(",");

                        // dsd
                        json.append("\"dsd\":\"").append(AppCompatDelegateImpl.f_2.a((Object) dm.scaledDensity)).append("\"");
                        json.append(",");
                    }
                }
            }

            // 移除结尾的","
            json = json.deleteCharAt(json.length() - 1);
        } catch (Exception ignored) { }
        json.append("}");

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("androidId", androidId);
        params.put("sim", sim);
        params.put("wifiMac", wifiMac);
        params.put("other", json.toString());
        signParams(params);
        WeatherClient client = WeatherClient.getInstance();
        ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            UnitsHolder unitsHolder;
                            unitsHolder = new Gson().fromJson(response, UnitsHolder.class);
                            String code=null;
                            if ("ok".equals(code)) { // 只记录授权成功后的结果，失败后不必强行保存
                                String expireTime=null;
                                Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(expireTime);
                                String authToken=null;
                                if (!TextUtils.isEmpty(authToken)) {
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
                                    cachedTime = date.getTime();
                                }
                            }
                        } catch (Exception ignored) { }
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                };

        // 对参数进行表单编码
        ArrayList<String> encodedNames = new ArrayList<>();
        ArrayList<String> encodedValues = new ArrayList<>();
        for (String name : params.keySet()) {
            String value = params.get(name);
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            if (value == null) {
                throw new NullPointerException("value == null");
            }
            encodedNames.add(t.a(name, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
            encodedValues.add(t.a(value, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
        }
        z.a_2 requestBuilder = new z.a_2();
        requestBuilder.a("POST", new q(encodedNames, encodedValues));
        requestBuilder.a("https://auth.forecast.example/sdk/authorize");
        requestBuilder.a("client", "android");
        requestBuilder.a("SdkVersion", "4.5");
        requestBuilder.a("version", Build.VERSION.RELEASE);
        Context appContext = AppCompatDelegateImpl.f_2.w;
        if (appContext != null) {
            requestBuilder.a("bid", appContext.getPackageName());
        }
        z request = requestBuilder.a();
        e.e_2 call = WeatherClient.httpClient.a(request);
        HttpCallback httpCallback = new HttpCallback(client, resultCallback);
        // 异步发送授权请求
        ((y) call).a(httpCallback);
    }

    public interface ApiCallback {
        void onDone();
    }
}
