/*
 * Turns a login or heartbeat answer into UsrInfo updates, stored notice and image data, and flags
 * for the caller. parse clears its per-call flags and decodes the JSON through Answer.parse. It
 * then copies the account, pay flag and token into the UsrInfo singleton and persists the account.
 * It compares notice and image data with what AppAdapter already holds, so only a change sets
 * noticeHaveUpdate or imgHaveUpdate. The caller reads the results through the getters after parse
 * returns. noticeStr, noticeShowTimeout and nextHeartDelay keep their last values when an answer
 * omits them.
 */
package com.rendara.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendara.R;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;

import java.util.List;

/**
 * 解析登录("1-1-2")和心跳("1-1-3")的回答, 格式见 {@link Answer}
 */
public class LoginParser {
    public static final String TAG = "LoginParser";

    /**
     * 服务器回答 (JSON): code 0 为成功; client_id/password 为分配的账号; token 及其有效秒数 expire;
     * need_pay 需要支付; relogin 需要重新登录; heart 下次心跳秒数; notice 公告
     * ({"header","header_time","content","content_time"}) 及显示秒数 notice_duration;
     * imgs 图片地址; update 更新列表 ({"packageName","url","version","tips"})
     */
    public static class Answer {
        /**
         * Boxed, so a missing code stays null and can be told apart from 0.
         */
        public Integer code;
        public String message;
        public String client_id;
        public String password;
        public String token;
        public long expire;
        public boolean need_pay;
        public boolean relogin;
        public long heart;
        public JsonObject notice;
        public long notice_duration;
        public List<String> imgs;
        public List<UpdateApp> update;

        /**
         * Returns null for malformed JSON, for empty input, for a literal null and for an object
         * without code, so a non-null answer always has a code. Missing primitive fields are left
         * by Gson at 0 or false.
         */
        public static Answer parse(String json) {
            try {
                Answer answer = new Gson().fromJson(json, Answer.class);
                if (answer != null && answer.code != null) {
                    return answer;
                }
            } catch (Exception e) {
                MLog.e(TAG, "parse err: " + e.getMessage());
            }
            return null;
        }
    }

    public Context context;
    public String usrPS;
    /**
     * -1 means no answer could be parsed.
     */
    public int code = -1;
    public String msgStr = "";
    public boolean loginSerErr;
    public boolean needReLogin;
    public boolean noticeHaveUpdate;
    public String noticeStr;
    public long noticeShowTimeout;
    public boolean imgHaveUpdate;
    /**
     * Default heartbeat delay of 60 seconds, replaced only by a positive heart value.
     */
    public long nextHeartDelay = 60 * 1000L;
    public List<UpdateApp> updateApps;

    public LoginParser(Context context, String usrId, String usrPs) {
        this.context = context;
        this.usrPS = usrPs;
    }

    public boolean parse(String json, String method) {
        // Clearing the flags first means a failed parse never reports changes left over from the
        // previous call.
        needReLogin = false;
        noticeHaveUpdate = false;
        imgHaveUpdate = false;
        loginSerErr = false;
        updateApps = null;
        Answer answer = Answer.parse(json);
        if (answer == null) {
            code = -1;
            msgStr = "";
            return false;
        }
        UsrInfo usrInfo = UsrInfo.Ins();
        AppAdapter appAdapter = AppAdapter.getInstance();
        code = answer.code;
        msgStr = answer.message == null ? "" : answer.message;
        // Any nonzero code sets loginSerErr, yet the account, pay flag and token below are still
        // applied.
        loginSerErr = code != 0;
        needReLogin = answer.relogin;
        usrInfo.setNeedPay(answer.need_pay);
        // An empty value never overwrites the stored account, so a heartbeat answer without
        // client_id keeps the current one.
        if (!TextUtils.isEmpty(answer.client_id)) {
            usrInfo.setUsrID(answer.client_id);
        }
        if (!TextUtils.isEmpty(answer.password)) {
            usrPS = answer.password;
            usrInfo.setUsrPS(usrPS);
        }
        // Runs on every parsed answer, success or not.
        usrInfo.saveUserInfo(context);
        // A login answer always resets the token, to null on a nonzero code; other methods change
        // it only when the answer carries a token. Example: expire 7200 at time T gives a deadline
        // of T + 7,200,000 ms. A missing expire gives T, which counts as expired from the next
        // millisecond.
        if ("1-1-2".equals(method) || !TextUtils.isEmpty(answer.token)) {
            usrInfo.setUsrTOKEN(code == 0 ? answer.token : null);
            usrInfo.setTokenExpireTime(System.currentTimeMillis() + answer.expire * 1000L);
        }
        // heart is in seconds, so 30 becomes 30000 ms.
        if (answer.heart > 0) {
            nextHeartDelay = answer.heart * 1000L;
        }
        if (answer.notice != null) {
            // The notice is stored as its JSON text, and the comparison is on that exact text, so
            // an equal object with a different key order still counts as new.
            noticeStr = answer.notice.toString();
            noticeShowTimeout = answer.notice_duration;
            String key = context.getString(R.string.notice_text);
            if (!noticeStr.equals(appAdapter.getStr(key))) {
                appAdapter.saveStr(key, noticeStr);
                // The duration is saved only together with a changed notice.
                appAdapter.saveLong(context.getString(R.string.notice_duration), noticeShowTimeout);
                noticeHaveUpdate = true;
            }
        }
        if (answer.imgs != null) {
            // The list is compared as Gson JSON text under the same key that
            // AppAdapter.getSysImgUrls reads back.
            String imgs = new Gson().toJson(answer.imgs);
            String key = context.getString(R.string.cache_img_urls);
            if (!imgs.equals(appAdapter.getStr(key))) {
                appAdapter.saveStr(key, imgs);
                imgHaveUpdate = true;
            }
        }
        // Null when the answer has no update list.
        updateApps = answer.update;
        // Success needs code 0 and a token in UsrInfo. After a heartbeat answer without a token,
        // the token held from before satisfies this.
        return code == 0 && !TextUtils.isEmpty(usrInfo.getUsrTOKEN());
    }

    public int getCode() {
        return code;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public boolean isLoginSerErr() {
        return loginSerErr;
    }

    public boolean isNeedReLogin() {
        return needReLogin;
    }

    public boolean isNoticeHaveUpdate() {
        return noticeHaveUpdate;
    }

    public String getNoticeStr() {
        return noticeStr;
    }

    public long getNoticeShowTimeout() {
        return noticeShowTimeout;
    }

    public boolean isImgHaveUpdate() {
        return imgHaveUpdate;
    }

    public long getNextHeartDelay() {
        return nextHeartDelay;
    }

    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }
}
