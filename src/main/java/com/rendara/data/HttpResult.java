/*
 * Holds the outcome of one HTTP exchange as filled in by OKHttpUtils.getJsonUrlStrNew; result and
 * errMsg start as empty strings, so a field that is never set still reads as "" rather than null.
 */
package com.rendara.data;

/**
 * 一次请求的结果: HTTP状态码(网络错误为-1), 返回内容, 错误信息
 */
public class HttpResult {
    public int code;
    public String result = "";
    public String errMsg = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
