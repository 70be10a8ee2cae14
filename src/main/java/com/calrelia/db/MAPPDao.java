/*
 * greenDAO mapping between the MAPP table and MAPP objects with id, appName and packageName. Each
 * Property ordinal is the cursor column, counted from offset, in readEntity, and one less than its
 * bind index in bindValues. So createTable, the bind indexes and the cursor reads must change
 * together.
 */
package com.calrelia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrelia.datas.MAPP;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access for MAPP rows in table MAPP, keyed by a Long id.
 */
public class MAPPDao extends AbstractDao<MAPP, Long> {

    public static final String TABLENAME = "MAPP";

    /**
     * Query properties for this table; the fourth argument marks Id as the primary key, stored in
     * column _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppName = new Property(1, String.class, "appName", false, "APP_NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
    }

    public MAPPDao(DaoConfig config) {
        super(config);
    }

    public MAPPDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, which does
     * nothing if the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAPP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"APP_NAME\" TEXT," + // 1: appName
                "\"PACKAGE_NAME\" TEXT);"); // 2: packageName
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAPP\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, MAPP entity) {
        // The statement is reused across rows, so its bindings are cleared first. A null field is
        // then left unbound and stored as SQL NULL rather than the previous row's value.
        stmt.clearBindings();

        Long id = entity.id;
        // When no id is bound, AUTOINCREMENT assigns the next _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String appName = entity.appName;
        if (appName != null) {
            stmt.bindString(2, appName);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; the two must stay
     * alike.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, MAPP entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String appName = entity.appName;
        if (appName != null) {
            stmt.bindString(2, appName);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; it is 0 for a plain query of
        // this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MAPP readEntity(Cursor cursor, int offset) {
        MAPP entity = new MAPP( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // packageName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MAPP entity, int offset) {
        // Fills an existing object in place instead of building a new one, with the same null
        // handling.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.appName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.packageName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    public final Long updateKeyAfterInsert(MAPP entity, long rowId) {
        // Copies the row id SQLite gave the new row back into the entity, so later updates and
        // deletes can find it.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(MAPP entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MAPP entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
