/*
 * Opens a named database with DevOpenHelper using the context held in AppMain, which must be set
 * before construction. From the same helper it builds a write master and session and a separate
 * read master and session. The getters hand these out. release closes both databases and nulls all
 * four references, so every getter returns null afterwards.
 */
package com.calrelia.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.calrelia.utils.AppMain;

public class GeenDaoDB implements GeenDaoMovieOpCls {
    public static final String TAG = GeenDaoDB.class.getSimpleName();
    public String dbName;

    public DaoMaster mRDaoMaster;

    public DaoSession mRDaoSession;

    public DaoMaster mWDaoMaster;

    public DaoSession mWDaoSession;

    public GeenDaoDB(String movieInstanceName) {
        this.dbName = movieInstanceName;
        // A null cursor factory means the default cursors are used.
        SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(AppMain.context, movieInstanceName, null);
        this.mWDaoMaster = new DaoMaster(helper.getWritableDatabase());
        this.mRDaoMaster = new DaoMaster(helper.getReadableDatabase());
        // The write and read sessions each keep their own identity cache, so an entity loaded
        // through one is a different object from the same row loaded through the other.
        this.mWDaoSession = this.mWDaoMaster.newSession();
        this.mRDaoSession = this.mRDaoMaster.newSession();
    }

    @Override
    public DaoMaster getRDaoMaster() {
        return this.mRDaoMaster;
    }

    @Override
    public DaoSession getRDaoSession() {
        return this.mRDaoSession;
    }

    @Override
    public DaoMaster getWDaoMaster() {
        return this.mWDaoMaster;
    }

    @Override
    public DaoSession getWDaoSession() {
        return this.mWDaoSession;
    }

    @Override
    public void release() {
        // Both databases are closed before the references are cleared. DBMgr drops its own
        // reference to this object after calling this.
        if (this.mRDaoMaster != null) this.mRDaoMaster.getDatabase().close();
        if (this.mWDaoMaster != null) this.mWDaoMaster.getDatabase().close();
        this.mWDaoMaster = null;
        this.mRDaoMaster = null;
        this.mWDaoSession = null;
        this.mRDaoSession = null;
    }

    @Override
    public String toString() {
        // Shows only the database name, for example GeenDaoDB[type_app.db].
        return String.format("GeenDaoDB[%s]", new Object[]{this.dbName});
    }

}
