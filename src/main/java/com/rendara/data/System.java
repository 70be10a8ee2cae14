/*
 * Holds the system block of a request. Because this class is named System, other code in this
 * package must write java.lang.System to reach the JDK class, as UsrInfo does.
 */
package com.rendara.data;

/**
 * 请求的system部分: 来源app, 接口版本, 随机串, 时间和签名
 */
public class System {
    public String from;
    public String version;
    public String nonce;
    public String time;
    public String sign;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
