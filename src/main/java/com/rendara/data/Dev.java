/*
 * Holds device and access settings in one lazily created shared instance. Callers store the host,
 * device type, app ID and key, provider, content tag and tips flag through setters. checkHardware
 * fills hardware and verCode from the Build fields and the package's version. Until checkHardware
 * runs, hardware is the bare Build.HARDWARE value and verCode is "0".
 */
package com.rendara.data;

import android.content.Context;
import android.os.Build;

import com.rendara.utils.Utils;

/**
 * 设备与接入信息: init时传入的主机, 设备类型, appID/appKey等, checkHardware读取的硬件和版本号
 */
public class Dev {
    public static Dev ins;

    public String innerHost;
    public int devType;
    public String appID;
    public String appKey;
    public String provider;
    public String contentTag;
    public boolean showTips;
    public String hardware = Build.HARDWARE;
    public String verCode = "0";

    /**
     * synchronized keeps two first calls on different threads from creating two instances.
     */
    public static synchronized Dev Ins() {
        if (ins == null) {
            ins = new Dev();
        }
        return ins;
    }

    public void checkHardware(Context context) {
        // Joins hardware and model with a dash; for example, hardware qcom and model X1 give
        // qcom-X1.
        hardware = String.format("%s-%s", Build.HARDWARE, Build.MODEL);
        // The version code is read for this app's own package and kept as a string.
        verCode = String.valueOf(Utils.getVerCode(context, context.getPackageName()));
    }

    public String getInnerHost() {
        return innerHost;
    }

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public String getHardware() {
        return hardware;
    }

    public String getVerCode() {
        return verCode;
    }
}
