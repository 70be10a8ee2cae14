/*
 * Binder stub through which a caller asks this app to install a package file by running the pm
 * shell command. onTransact answers the interface query with DESCRIPTOR and handles transaction 1:
 * it reads a file path, rejects callers whose signature does not match this app's, runs pm install
 * and waits for it. On exit status 0 the file is deleted and an empty reply is written; any other
 * status goes back to the caller as a ServiceSpecificException carrying that status.
 */
package app.install.aidl;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceSpecificException;

import com.calrelia.services.InstallService;
import com.calrelia.utils.AppMain;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public interface IInstallMgr extends IInterface {
	public static abstract class InstallMgrStub extends Binder implements IInstallMgr {

		private static final String DESCRIPTOR = "com.calrelia.services.InstallMgr";

		public InstallMgrStub() {
			// Registers this object as the local implementation, so queryLocalInterface with
			// DESCRIPTOR returns it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}


		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				// Transaction 1 carries one string, the path of the package file to install.
				case 1:
					// Rejects parcels written for a different interface token before anything is
					// read.
					data.enforceInterface(DESCRIPTOR);
					final String src = data.readString();
					// only an app signed with the launcher's own key may have packages installed
					if (AppMain.context.getPackageManager().checkSignatures(Binder.getCallingUid(), android.os.Process.myUid()) != PackageManager.SIGNATURE_MATCH) {
						throw new SecurityException("caller not signed as " + AppMain.context.getPackageName());
					}
					MLog.d(InstallService.TAG, String.format("installApk run in %s", Thread.currentThread().getName()));
					Process p = null;
					// Stays -1 if exec or waitFor throws, so a failure to run pm is also reported,
					// with code -1.
					int status = -1;
					BufferedReader outReader = null, errReader=null;
					try {
						// each argument is passed on its own so the path cannot add options to pm
						String[] cmd = {"pm", "install", "-i", AppMain.context.getPackageName(), "--user", "0", "-r", src};

						// The flags install for user 0, record this app as installer with -i and
						// replace an existing package with -r.
						p = Runtime.getRuntime().exec(cmd);
						String line;
						outReader = new BufferedReader(new InputStreamReader(p.getInputStream()));

						errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
						// drain both streams so the process can finish
						while ((line = outReader.readLine()) != null) {
						}

						while ((line = errReader.readLine()) != null) {
						}

						// waitFor returns pm's exit code, where 0 means success.
						status = p.waitFor();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							outReader.close();
						} catch (Exception ee) {
						}				try {
							errReader.close();
						} catch (Exception ee) {
						}
						try {
							p.destroy();
						} catch (Exception ee) {
						}

						// only the package file that pm installed is deleted
						if (status == 0) {
							File f = new File(src);
							Utils.deleteFile(f);
						}
					}
					// The error is written into the reply parcel, so the caller's proxy rethrows
					// it instead of this method throwing.
					if (status != 0) {
						reply.writeException(new ServiceSpecificException(status, "pm install failed: " + src));
						return true;
					}
					reply.writeNoException();

					return true;
			}
			// Other codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
