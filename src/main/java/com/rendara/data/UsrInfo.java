/*
 * Account and device state shared through the Ins() singleton. LoginParser and Parser119 write the
 * server-issued account, token, deadline and pay flag into it. saveUserInfo persists only the
 * account id and password, which readUserInfo loads back together with a derived MAC and serial.
 * The MAC falls back from eth0 to wlan0 to ANDROID_ID, and the serial falls back to that MAC.
 * reset clears credentials but keeps the public IP and address; release clears those as well.
 */
package com.rendara.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;

/**
 * 用户信息: 服务器分配的账号/密码/token, 设备MAC和SN, 公网IP与地址, 是否需要支付
 */
public class UsrInfo {
    public static UsrInfo ins;

    public String usrID;
    public String usrPS;
    public String usrSN;
    public String usrTOKEN;
    public String usrMAC;
    public String xak;
    public String confName;
    public String ipStr;
    public String addStr;
    /**
     * Absolute deadline in epoch milliseconds, set by the parsers to now plus the answer's expire
     * seconds; after reset it is 0, so tokenExpired returns true.
     */
    public long tokenExpireTime;
    public boolean needPay;

    /**
     * Lazy singleton; the method is synchronized so two threads cannot each create an instance.
     */
    public static synchronized UsrInfo Ins() {
        if (ins == null) {
            ins = new UsrInfo();
        }
        return ins;
    }

    /**
     * confName is kept, so after a reset the same preferences file is read and written.
     */
    public void reset() {
        usrID = null;
        usrPS = null;
        usrSN = null;
        usrTOKEN = null;
        usrMAC = null;
        xak = null;
        tokenExpireTime = 0;
        needPay = false;
    }

    public void release() {
        reset();
        ipStr = null;
        addStr = null;
    }

    /**
     * A null or empty confName selects the file "usr"; to use another file, call setConfName
     * before readUserInfo or saveUserInfo.
     */
    public SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(TextUtils.isEmpty(confName) ? "usr" : confName,
                Context.MODE_PRIVATE);
    }

    /**
     * Missing stored values come back as empty strings, not null.
     */
    public void readUserInfo(Context context) {
        SharedPreferences sp = getSp(context);
        usrID = sp.getString("usr_id", "");
        usrPS = sp.getString("usr_ps", "");
        usrMAC = readMac("eth0");
        if (TextUtils.isEmpty(usrMAC)) {
            usrMAC = readMac("wlan0");
        }
        if (TextUtils.isEmpty(usrMAC)) {
            usrMAC = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        usrSN = Build.SERIAL;
        // Build.SERIAL can be empty or UNKNOWN. The fallback is the MAC with colons removed, so
        // 00:11:22:33:44:55 becomes 001122334455; an ANDROID_ID has no colons and passes through
        // unchanged.
        if (TextUtils.isEmpty(usrSN) || Build.UNKNOWN.equals(usrSN)) {
            usrSN = usrMAC == null ? "" : usrMAC.replace(":", "");
        }
    }

    public void saveUserInfo(Context context) {
        // Writes only the id and password. apply saves asynchronously, and a null value removes
        // its key.
        getSp(context).edit().putString("usr_id", usrID).putString("usr_ps", usrPS).apply();
    }

    /**
     * Returns the hardware address as lowercase colon-separated hex. It returns "" when the
     * interface is absent, has no address or throws. b & 0xff keeps bytes above 127 from printing
     * as negative values.
     */
    private static String readMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] bs = ni == null ? null : ni.getHardwareAddress();
            if (bs == null || bs.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean tokenExpired() {
        // The name is qualified because this package's own System class would otherwise be chosen.
        // An empty token, or a current time past the deadline, both count as expired.
        return TextUtils.isEmpty(usrTOKEN) || java.lang.System.currentTimeMillis() > tokenExpireTime;
    }

    public boolean isNeedPS() {
        // True when an account id is known but its password is not yet.
        return !TextUtils.isEmpty(usrID) && TextUtils.isEmpty(usrPS);
    }

    public boolean ipIsOK() {
        // Checks only for a '.' or ':' after the first character, so IPv4 and IPv6 text both pass.
        return !TextUtils.isEmpty(ipStr) && (ipStr.indexOf('.') > 0 || ipStr.indexOf(':') > 0);
    }

    public boolean addrIsOK() {
        return !TextUtils.isEmpty(addStr);
    }

    public String getUsrID() {
        return usrID;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public String getUsrSN() {
        return usrSN;
    }

    public void setUsrSN(String usrSN) {
        this.usrSN = usrSN;
    }

    public String getUsrTOKEN() {
        return usrTOKEN;
    }

    public void setUsrTOKEN(String usrTOKEN) {
        this.usrTOKEN = usrTOKEN;
    }

    public void setTokenExpireTime(long tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }

    public String getUsrMAC() {
        return usrMAC;
    }

    public String getXak() {
        return xak;
    }

    public void setXak(String xak) {
        this.xak = xak;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public String getIpStr() {
        return ipStr;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public String getAddStr() {
        return addStr;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    @Override
    public String toString() {
        return String.format("id=%s sn=%s mac=%s token=%s", usrID, usrSN, usrMAC, usrTOKEN);
    }
}
