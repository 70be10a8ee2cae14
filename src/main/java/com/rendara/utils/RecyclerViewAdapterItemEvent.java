package com.rendara.utils;

/**
 * 列表项事件类型, 对应 OnAdapterItemListener 的四个回调
 */
public enum RecyclerViewAdapterItemEvent {
    CLICK,
    SELECTED,
    LONG_CLICK,
    KEYCODE
}
