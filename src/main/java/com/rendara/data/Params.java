/*
 * Holds the params block of a request, which Gson writes inside REGCls. The @Since marks drop
 * newer fields only from a Gson built with a lower version. A plain Gson, as in REGCls.toString,
 * ignores them and writes every non-null field.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

/**
 * 请求的params部分; ActCls.genJsonStr 按方法选Gson版本:
 * 1.1 首次登录(无账号), 1.2 带账号登录, 1.3 心跳及其他, 1.4 支付, 1.5 "1-1-13"
 */
public class Params {
    public String device_id;
    public String sn;
    public String version;
    public String hardware;
    @Since(1.2)
    public String client_id;
    @Since(1.2)
    public String password;
    @Since(1.3)
    public String token;
    @Since(1.4)
    public String card_sn;
    @Since(1.4)
    public String card_pwd;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }
}
