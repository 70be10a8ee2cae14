/*
 * greenDAO master for schema version 50 covering the city, app and typed-app DAOs. The constructor
 * registers each DAO class so that sessions built from the shared config map can find their
 * configuration. OpenHelper creates all tables when a database file is first created.
 * DevOpenHelper answers an upgrade by dropping every table and creating them again, so all stored
 * rows are lost when the version rises.
 */
package com.calrelia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 50): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers as the database version; raising it triggers
     * DevOpenHelper.onUpgrade and so clears every table.
     */
    public static final int SCHEMA_VERSION = 50;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // onCreate passes false because the file is new, so an existing table would be an error
        // there.
        CityBeanDao.createTable(db, ifNotExists);
        MAPPDao.createTable(db, ifNotExists);
        TypeAPPDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CityBeanDao.dropTable(db, ifExists);
        MAPPDao.dropTable(db, ifExists);
        TypeAPPDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opens (or creates) a writable database through DevOpenHelper and returns a session with
        // the default Session identity scope.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Wraps the platform database in greenDAO's Database interface.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up its configs by these classes, so each DAO it builds must be
        // registered here.
        registerDaoClass(CityBeanDao.class);
        registerDaoClass(MAPPDao.class);
        registerDaoClass(TypeAPPDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With Session scope, loading the same key twice in one session returns the same object
        // until the cache is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            DaoMaster.createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // ifExists true stops tables missing from the old schema from failing the drop;
            // onCreate then makes them again, empty.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

}
