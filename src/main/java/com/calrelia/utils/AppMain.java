package com.calrelia.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * The Application: holds the app context and package manager that the rest of the code reads.
 */
public class AppMain extends Application {
    public static Context context;
    public static PackageManager packageManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        packageManager = getPackageManager();
        com.blankj.utilcode.util.Utils.init(this);
        // Activation (ActCls): the licence API host, app id/key and user conf; device type 17177172 logs in with the server
        app.launcher.task.TaskManager.getInstance().init(this, com.rendara.utils.HostUtil.API_HOST, getPackageName(),
                System.getProperty("rendara.app.key", ""), "usr", "", "", true, 17177172);
        // The weather service account that signs every weather request (settings).
        app.weather.WeatherSdk.appContext = this;
        app.weather.WeatherSdk.accountId = System.getProperty("weather.account.id", "");
        app.weather.WeatherSdk.secretKey = System.getProperty("weather.secret.key", "");
    }

    public static Resources getAppResources() {
        return context.getResources();
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
