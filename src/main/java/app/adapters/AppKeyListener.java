/*
 * Key handling for one carousel shortcut cell. Left and right scroll the fragment's carouselList
 * one step from selectedIndex, and up calls MainActivity.selectRadioV(true, false) and clears
 * pendingFocus. Center or enter starts the app at selectedIndex, or AllActivity with TYPE 0 for
 * the "com.all.app" entry. The fragment and the app list are reached through
 * ShortcutAdapter.listener cast to AdapterItemSelectBridge. rt is never set to true, so onKey
 * returns false for every key.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.fragments.AdapterItemSelectBridge;

import com.calrelia.activities.AllActivity;
import com.calrelia.activities.MainActivity;

public class AppKeyListener implements View.OnKeyListener {
    public final ShortcutAdapter shortcutAdapter;
    /**
     * Bind-time position of this cell; on enter it is used only to check that the entry exists.
     */
    public final int position;

    public AppKeyListener(ShortcutAdapter.ShortcutViewHolder viewHolder, ShortcutAdapter shortcutAdapter, int position) {
        this.shortcutAdapter = shortcutAdapter;
        this.position = position;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only non-up events do any work, so a single press is not handled a second time on
        // release.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        boolean rt = false;
        if (null != shortcutAdapter) {
            ShortcutAdapter.ItemCallback listener = shortcutAdapter.listener;
            // The cast expects listener to be an AdapterItemSelectBridge; a null shortcutAdapter
            // skips every key.
            AdapterItemSelectBridge bridge = (AdapterItemSelectBridge) listener;

            switch (keyCode) {
                // Left scrolls to selectedIndex - 1 only above index 0, so 0 never passes -1.
                // Focus goes to carouselList in any case.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // 边界条件：最左侧
                    if (bridge.fragment.selectedIndex > 0) {
                        bridge.fragment.carouselList.smoothScrollToPosition(bridge.fragment.selectedIndex - 1);
                    }
                    bridge.fragment.carouselList.requestFocus();
                    break;
                // Right scrolls to selectedIndex + 1 while selectedIndex < getItemCount() - 1.
                // Unlike left, focus moves only when that check passes.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // 边界条件：最右侧
                    if (bridge.fragment.selectedIndex < bridge.adapter.getItemCount() - 1) {
                        bridge.fragment.carouselList.smoothScrollToPosition(bridge.fragment.selectedIndex + 1);
                        bridge.fragment.carouselList.requestFocus();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    try {
                        int selectedIndex = bridge.fragment.selectedIndex;
                        // Fetching this cell's entry and calling toString throws when position is
                        // out of range or the entry is null, sending control to the catch before
                        // anything starts.
                        bridge.adapter.apps.get(position).toString();
                        // As with a click, the started app is the one at fragment.selectedIndex,
                        // not necessarily this cell's position.
                        if (bridge.adapter.apps.get(bridge.fragment.selectedIndex).packageName.equals("com.all.app")) {
                            Intent intent = new Intent(bridge.fragment.getActivity(), AllActivity.class); //跳转到所有App列表页：AllActivity
                            Bundle bundle = new Bundle();
                            bundle.putInt("TYPE", 0);
                            intent.putExtras(bundle);
                            bridge.fragment.startActivity(intent);
                        } else {

                            Intent appIntent = bridge.fragment.getActivity().getPackageManager().getLaunchIntentForPackage(
                                    bridge.adapter.apps.get(bridge.fragment.selectedIndex).packageName
                            );
                            bridge.fragment.startActivity(appIntent);
                        }


                    } catch (Exception e) {
                        Toast.makeText(bridge.fragment.getContext(), "没有安装该应用程式。", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                // The fragment's activity must be a MainActivity, since this cast sits outside any
                // try; pendingFocus is cleared only after the call returns.
                case KeyEvent.KEYCODE_DPAD_UP:
                    ((MainActivity) bridge.fragment.getActivity()).selectRadioV(true, false);
                    bridge.fragment.pendingFocus = false;
                    break;
                default:
                    // 其他包括下键、返回键，不是在此处理
                    rt = false;
                    break;
            }
        }

        return rt;
    }
}
