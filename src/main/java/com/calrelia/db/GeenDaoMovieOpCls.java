package com.calrelia.db;

/**
 * One opened greenDAO database, with its reading and writing masters and sessions.
 */
public interface GeenDaoMovieOpCls {
    DaoMaster getRDaoMaster();

    DaoSession getRDaoSession();

    DaoMaster getWDaoMaster();

    DaoSession getWDaoSession();

    void release();
}
