/*
 * Implements every OnActListener method with an empty body, so a subclass or anonymous class
 * overrides only the callbacks it handles, and every other event is dropped without effect.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

/**
 * OnActListener 的空实现, 子类只覆盖需要的回调
 */
public class OnSimpleActListener implements OnActListener {
    @Override
    public void onAct(boolean dueTime, String act) {
    }

    @Override
    public void onInfo(String json, long intervalSeconds) {
    }

    @Override
    public void onImg(List<String> imgs) {
    }

    @Override
    public void onToken() {
    }

    @Override
    public void onFeedBackLogNotify(String result) {
    }

    @Override
    public void onUpdate(File apk, String message) {
    }

    @Override
    public void onPay(boolean success, String error) {
    }

    @Override
    public void onPubIpAddOver() {
    }
}
