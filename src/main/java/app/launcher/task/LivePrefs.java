/*
 * Reads live-feature settings from the private live_pref preferences file, with keys taken from
 * string resources; absent values default to a refresh interval of 2 and to enabled.
 */
package app.launcher.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrelia.R;
import com.calrelia.utils.AppMain;

public class LivePrefs {

	public SharedPreferences prefs;

	public LivePrefs(Context ctx) {
		prefs = ctx.getSharedPreferences("live_pref", Context.MODE_PRIVATE);
	}

	public int getRefreshInterval() {
		String key = AppMain.getAppResources().getString(R.string.prefs_live_refresh_interval);
		return prefs.getInt(key, 2);
	}


	public boolean isLiveEnabled() {
		String key = AppMain.getAppResources().getString(R.string.prefs_live_enabled);
		return prefs.getBoolean(key, true);
	}
}
