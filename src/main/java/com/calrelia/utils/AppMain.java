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
    }

    public static Resources getAppResources() {
        return context.getResources();
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
