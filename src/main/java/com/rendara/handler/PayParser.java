/*
 * Keeps only the message of a payment answer. A null or unparsable answer leaves the previous msg
 * in place, and release clears it.
 */
package com.rendara.handler;

/**
 * 解析支付("1-1-6")的回答 ({"code","message"}); 支付成功时 message 为 pay_success 的文字
 */
public class PayParser {
    public String msg;

    public void parse(String json) {
        LoginParser.Answer answer = LoginParser.Answer.parse(json);
        if (answer != null) {
            msg = answer.message;
        }
    }

    public String getMsg() {
        return msg;
    }

    public void release() {
        msg = null;
    }
}
