package com.melmeria.db.cls;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.DaoSession;

/**
 * One opened database with its write and read masters and sessions.
 */
public interface GeenDaoMovieOpCls {

	DaoMaster getRDaoMaster();

	DaoSession getRDaoSession();

	DaoMaster getWDaoMaster();

	DaoSession getWDaoSession();

	void release();
}
