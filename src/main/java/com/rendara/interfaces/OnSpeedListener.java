/*
 * A single callback that receives the speed as a string.
 */
package com.rendara.interfaces;

/**
 * ActCls.SpeedTask 每轮通知当前下载速度
 */
public interface OnSpeedListener {
    void onSpeed(String speed);
}
