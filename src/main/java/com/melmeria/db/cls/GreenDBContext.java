/*
 * Redirects database files to a "databases" folder under a given root path, so database calls made
 * through this context open files there instead of in the app's default location. When the path is
 * empty or the folder or file cannot be made, calls fall back to the wrapped context's default
 * paths.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class GreenDBContext extends ContextWrapper {

	public String dbRootPath;
	public static final String TAG = GreenDBContext.class.getSimpleName();

	public GreenDBContext(Context base, String rootPath) {
		super(base);

		if (!TextUtils.isEmpty(rootPath)) {
			File dir = new File(rootPath, "databases");
			boolean isExists = dir.exists();
			boolean isOK = isExists || dir.mkdirs();

			// dbRootPath stays null when rootPath is empty and becomes "" when the folder cannot
			// be created; both mean the default paths are used.
			dbRootPath = isOK ? dir.getAbsolutePath() : "";
		}
	}

	/**
	 * 获得数据库路径，如果不存在，则创建对象
	 */
	@Override
	public File getDatabasePath(String name) {
		if (TextUtils.isEmpty(dbRootPath)) {
			return super.getDatabasePath(name);
		}

		File dir = new File(dbRootPath);
		// Recreates the folder in case it was removed after construction.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File dbf = new File(dbRootPath, name);
		boolean isExists = dbf.exists();
		if (!isExists) {
			// Creates an empty file. If that fails or throws, the wrapped context's default path
			// is returned instead.
			try {
				isExists = dbf.createNewFile();
			} catch (IOException e) {
			}
		}

		return isExists ? dbf : super.getDatabasePath(name);
	}

	// 重载这个方法，是用来打开 dbRootPath 下的数据库的，
	// 而不是默认的数据库路径
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// The mode argument is not passed on, and neither is the error handler in the overload
		// below.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
				factory);
	}

	public void release() {
		// After this, every call uses the wrapped context's default paths.
		dbRootPath = null;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
				factory);
	}
}
