/*
 * Launches the app at the carousel's selected index when a shortcut icon is clicked. It reaches
 * the fragment and the app list through the bridge held in ShortcutAdapter.itemListener. An entry
 * whose package name is "com.all.app" opens AllActivity with TYPE 0 instead, and any failure
 * becomes a short toast plus a logged trace.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.fragments.AdapterItemClickBridge;
import app.launcher.task.TaskManager;

import com.calrelia.activities.AllActivity;

public class AppClickListener implements View.OnClickListener {

        public final ShortcutAdapter shortcutAdapter;

        public AppClickListener(ShortcutAdapter.ShortcutViewHolder viewHolder, ShortcutAdapter shortcutAdapter) {
            this.shortcutAdapter = shortcutAdapter;
        }

        @Override
        public void onClick(View v) {
            // The cast runs outside the try, so itemListener must already be an
            // AdapterItemClickBridge when a click arrives.
            AdapterItemClickBridge bridge = (AdapterItemClickBridge) shortcutAdapter.itemListener;
            Intent appIntent;


            try {
                // The entry comes from fragment.selectedIndex, not from which icon was clicked; an
                // index outside apps throws and lands in the catch.
                if (bridge.adapter.apps.get(bridge.fragment.selectedIndex).packageName.equals("com.all.app")) {
                    // com.all.app
                    TaskManager.getInstance().delAppListener(bridge.fragment.appsListener);
                    Intent intent = new Intent(bridge.fragment.getActivity(), AllActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("TYPE", 0);
                    intent.putExtras(bundle);
                    bridge.fragment.startActivity(intent);
                } else{
                   appIntent = bridge.fragment.getActivity().getPackageManager().getLaunchIntentForPackage(bridge.adapter.apps.get(bridge.fragment.selectedIndex).packageName);
                    bridge.fragment.startActivity(appIntent);
                }

            } catch (Exception e){
                Toast.makeText(bridge.fragment.getContext(), "没有安装该应用程式。", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
