package com.calrelia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.install.aidl.IInstallMgr;

/**
 * The service through which another app asks the launcher to install an APK (IInstallMgr).
 */
public class InstallService extends Service {
	public static final String TAG = InstallService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return new IInstallMgr.InstallMgrStub() {
		};
	}
}
