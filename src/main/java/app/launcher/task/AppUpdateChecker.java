/*
 * Compares a server JSON list of apps with the installed versions of the system packages named in
 * a string array resource and queues downloads for newer ones. The JSON holds a data array whose
 * entries each carry an item array, and each item gives packagename, version and url. A package is
 * passed to TaskManager.downloadUpdate, with the fragment's activity, only when it is in the
 * resource list, its server version exceeds the local version code and its url is non-empty.
 */
package app.launcher.task;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.calrelia.R;
import com.calrelia.utils.AppMain;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.data.UpdateApp;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import app.weather.WeatherSdk;

import java.util.Arrays;
import java.util.List;

public class AppUpdateChecker {
	public Fragment fragment;

	public AppUpdateChecker(Fragment fragment) {
		this.fragment = fragment;
	}

	public void updateSystemApps(String json){
		if(TextUtils.isEmpty(json))
			return;
		try {
			List<String> sysApps = Arrays.asList(AppMain.getAppResources().getStringArray(R.array.sys_app_packages));
			// An empty package list can match nothing, so parsing is skipped.
			if(sysApps.size()==0)
				return;

			JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
			JsonArray dataArrb = WeatherSdk.getArray(obj,"data");
			int dataLen = dataArrb==null?0:dataArrb.size();
			for (int i = 0; i < dataLen; i++) {

				JsonObject dataObj = (JsonObject) dataArrb.get(i);
				String dataItemNameStr = WeatherSdk.getString(dataObj,"name");
				JsonArray sysRepoArrb = WeatherSdk.getArray(dataObj,"item");

				int kindAppNum = sysRepoArrb==null?0:sysRepoArrb.size();
				MLog.d("f", String.format("dataItemNameStr=%s kindAppNum=%d", dataItemNameStr, kindAppNum));
				for (int j = 0; j < kindAppNum; j++) {
					JsonObject itemObj = (JsonObject) sysRepoArrb.get(j);
					String pkgName = WeatherSdk.getString(itemObj,"packagename");
					// Items for packages outside the resource list are ignored.
					if (sysApps.indexOf(pkgName) < 0)
						continue;
					// Errors are caught per item, so a bad version string skips just that item;
					// server version 12 against local 11 downloads, 11 against 11 does not.
					try {
						int ver = Integer.parseInt(WeatherSdk.getString(itemObj,"version"));
						int localVer = Utils.getVerCode(AppMain.context, pkgName);
						if (ver > localVer) {
							String url = WeatherSdk.getString(itemObj,"url");
MLog.d("f", String.format("url %s", url));
							if (TextUtils.isEmpty(url))
								continue;
							UpdateApp app = new UpdateApp();
							app.setUrl(url);
							app.setPackageName(pkgName);
							TaskManager.getInstance().downloadUpdate(fragment.getActivity(), app);
							MLog.d("f", String.format("download sys app %s", app));
						}
					} catch (Exception e) {
						e.printStackTrace();
						MLog.e("f", "err");
					}
				}
			}
		}catch (Exception e){e.printStackTrace();}
	}
}
