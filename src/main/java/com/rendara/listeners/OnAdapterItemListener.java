/*
 * Each callback gets the item view and its adapter position; onItemKeyCode also gets the key code
 * and the full KeyEvent.
 */
package com.rendara.listeners;

import android.view.KeyEvent;
import android.view.View;

/**
 * 列表项的点击, 选中, 长按和按键事件
 */
public interface OnAdapterItemListener {
    void onItemClick(View itemView, int position);

    void onItemSelected(View itemView, int position);

    void onItemLongClick(View itemView, int position);

    void onItemKeyCode(View itemView, int keyCode, KeyEvent keyEvent, int position);
}
