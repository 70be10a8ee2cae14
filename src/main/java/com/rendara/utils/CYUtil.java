/*
 * Builds request signatures from Dev's app id and key. genS returns the sign together with the
 * seconds timestamp it hashed, so the request must carry that same time. genXak stores its hash in
 * UsrInfo for later reads.
 */
package com.rendara.utils;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;

import java.security.MessageDigest;

/**
 * 请求签名: sign = md5(appID + method + time + appKey), time 为秒;
 * 支付请求头的 x-api-key = md5(appKey + usrID + token)
 */
public class CYUtil {

    /**
     * @return {sign, time}
     */
    public static String[] genS(String method) {
        Dev dev = Dev.Ins();
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        return new String[]{md5(dev.getAppID() + method + time + dev.getAppKey()), time};
    }

    public static void genXak(UsrInfo usrInfo) {
        usrInfo.setXak(md5(Dev.Ins().getAppKey() + usrInfo.getUsrID() + usrInfo.getUsrTOKEN()));
    }

    /**
     * Produces 32 lowercase hex characters from the UTF-8 bytes, or "" on any exception.
     */
    public static String md5(String str) {
        try {
            byte[] bs = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
