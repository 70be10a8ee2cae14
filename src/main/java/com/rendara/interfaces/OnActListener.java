/*
 * Result callbacks; an implementation must supply all eight methods or extend OnSimpleActListener,
 * whose methods do nothing.
 */
package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/**
 * ActCls 通知登录结果, 公告, 图片, token, 日志上传, 更新, 支付和公网IP
 */
public interface OnActListener {
    void onAct(boolean dueTime, String act);

    void onInfo(String json, long intervalSeconds);

    void onImg(List<String> imgs);

    void onToken();

    void onFeedBackLogNotify(String result);

    void onUpdate(File apk, String message);

    void onPay(boolean success, String error);

    void onPubIpAddOver();
}
