/*
 * Opens one named greenDAO database and exposes separate write and read DaoMaster and DaoSession
 * pairs, all built from one open helper. release closes both databases and sets all four
 * references to null, so the getters return null afterwards.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.DaoSession;

public class GeenDaoDB implements GeenDaoMovieOpCls {

	public static final String TAG = "GeenDaoDB";
	public DaoMaster mWDaoMaster;
	public DaoMaster mRDaoMaster;
	public DaoSession mWDaoSession;
	public DaoSession mRDaoSession;
	public String dbName;

	public GeenDaoDB(Context cont, String dbName) {
		this(cont, dbName, false);
	}

	public GeenDaoDB(Context cont, String dbName, boolean isCheckedForUpdate) {
		this.dbName = dbName;

		SQLiteOpenHelper helper = null;
		// With the flag set, the upgrade helper keeps TITLE_DATA rows on a version change.
		// Otherwise greenDAO's DevOpenHelper is used, which drops and recreates all tables on
		// upgrade.
		if (isCheckedForUpdate) {
			helper = new DatabaseUpgradeHelper(cont, dbName);
		} else {
			helper = new DaoMaster.DevOpenHelper(cont, dbName, null);
		}

		// Both calls go to the same helper, and the database is opened here, so any upgrade runs
		// during construction.
		mWDaoMaster = new DaoMaster(helper.getWritableDatabase());
		mRDaoMaster = new DaoMaster(helper.getReadableDatabase());

		mWDaoSession = mWDaoMaster.newSession();
		mRDaoSession = mRDaoMaster.newSession();
	}

	@Override
	public DaoMaster getRDaoMaster() {
		return mRDaoMaster;
	}

	@Override
	public DaoSession getRDaoSession() {
		return mRDaoSession;
	}

	@Override
	public DaoMaster getWDaoMaster() {
		return mWDaoMaster;
	}

	@Override
	public DaoSession getWDaoSession() {
		return mWDaoSession;
	}

	@Override
	public void release() {
		// Each master is null-checked, so a second release closes nothing and only assigns nulls
		// again.
		if (mRDaoMaster != null) {
			mRDaoMaster.getDatabase().close();
		}

		if (mWDaoMaster != null) {
			mWDaoMaster.getDatabase().close();
		}

		mWDaoMaster = null;
		mRDaoMaster = null;
		mWDaoSession = null;
		mRDaoSession = null;
	}

	@Override
	public String toString() {
		return String.format("GeenDaoDB[%s]", dbName);
	}
}
