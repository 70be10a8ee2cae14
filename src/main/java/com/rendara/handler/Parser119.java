/*
 * Parses a 1-1-9 login answer into UsrInfo and a few result fields. Unlike LoginParser, it always
 * replaces the token and deadline, leaves the stored password alone and persists nothing. Keeping
 * the image list and notice is left to the caller. Both needUpdate flags are only ever set to true
 * here; the caller clears them through the setters after using the data.
 */
package com.rendara.handler;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.data.UsrInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 "1-1-9" (设备类型 17177173 的登录) 的回答, 格式同 {@link LoginParser.Answer}
 */
public class Parser119 {
    public Context context;
    public int code = -1;
    public String msgStr = "";
    public boolean loginSerErr;
    public boolean needUpdateImgUrl;
    public List<String> imgUrls = new ArrayList<>();
    public boolean needUpdateNotice;
    public String noticeStr;
    public long noticeTime;

    public Parser119(Context context) {
        this.context = context;
    }

    /**
     * A null answer returns false and leaves code, msgStr and all other fields as the previous
     * call left them.
     */
    public boolean parse(String json) {
        LoginParser.Answer answer = LoginParser.Answer.parse(json);
        if (answer == null) {
            return false;
        }
        UsrInfo usrInfo = UsrInfo.Ins();
        code = answer.code;
        msgStr = answer.message == null ? "" : answer.message;
        loginSerErr = code != 0;
        usrInfo.setNeedPay(answer.need_pay);
        if (!TextUtils.isEmpty(answer.client_id)) {
            usrInfo.setUsrID(answer.client_id);
        }
        // The token is always overwritten, with null on a nonzero code; expire seconds become an
        // absolute deadline in milliseconds.
        usrInfo.setUsrTOKEN(code == 0 ? answer.token : null);
        usrInfo.setTokenExpireTime(System.currentTimeMillis() + answer.expire * 1000L);
        if (answer.imgs != null) {
            // The list is kept as Gson built it, and there is no comparison with earlier data, so
            // any answer with imgs sets the flag.
            imgUrls = answer.imgs;
            needUpdateImgUrl = true;
        }
        if (answer.notice != null) {
            noticeStr = answer.notice.toString();
            noticeTime = answer.notice_duration;
            needUpdateNotice = true;
        }
        return code == 0 && !TextUtils.isEmpty(usrInfo.getUsrTOKEN());
    }

    public int getCode() {
        return code;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public boolean isLoginSerErr() {
        return loginSerErr;
    }

    public boolean needUpdateImgUrl() {
        return needUpdateImgUrl;
    }

    public void setNeedUpdateImgUrl(boolean needUpdateImgUrl) {
        this.needUpdateImgUrl = needUpdateImgUrl;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public boolean needUpdateNotice() {
        return needUpdateNotice;
    }

    public void setNeedUpdateNotice(boolean needUpdateNotice) {
        this.needUpdateNotice = needUpdateNotice;
    }

    public String getNoticeStr() {
        return noticeStr;
    }

    public long getNoticeTime() {
        return noticeTime;
    }
}
