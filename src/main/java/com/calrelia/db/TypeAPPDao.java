/*
 * greenDAO mapping between the TYPE_APP table and AppEntry objects, keyed by packageId in column
 * _id. Field and column names differ; for example, sortIndex is stored in TYPE. Each Property
 * ordinal is both the cursor column after offset and one less than the bind index. So createTable,
 * both bindValues overloads and both readEntity methods must list the four columns in the same
 * order.
 */
package com.calrelia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.models.AppEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access for the category apps (AppEntry) in table TYPE_APP, keyed by packageId; the
 * category number is AppEntry.sortIndex, stored as TYPE.
 */
public class TypeAPPDao extends AbstractDao<AppEntry, Long> {

    public static final String TABLENAME = "TYPE_APP";

    /**
     * Property names are AppEntry field names and the last arguments are column names, so a query
     * on Type filters by sortIndex.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "packageId", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Type = new Property(2, int.class, "sortIndex", false, "TYPE");
        public final static Property UseCount = new Property(3, int.class, "useCount", false, "USE_COUNT");
    }

    public TypeAPPDao(DaoConfig config) {
        super(config);
    }

    public TypeAPPDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TYPE and USE_COUNT are NOT NULL, matching their int fields; PACKAGE_NAME may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TYPE_APP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: packageId
                "\"PACKAGE_NAME\" TEXT," + // 1: packageName
                "\"TYPE\" INTEGER NOT NULL ," + // 2: sortIndex
                "\"USE_COUNT\" INTEGER NOT NULL );"); // 3: useCount
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TYPE_APP\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AppEntry entity) {
        // Clearing first keeps a reused statement from carrying the previous row's values into
        // slots left unbound.
        stmt.clearBindings();

        Long packageId = entity.packageId;
        if (packageId != null) {
            stmt.bindLong(1, packageId);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        // The int fields are always bound, 0 included. A null packageId or packageName is left as
        // SQL NULL, and a null packageId lets AUTOINCREMENT pick the key.
        stmt.bindLong(3, entity.sortIndex);
        stmt.bindLong(4, entity.useCount);
    }

    /**
     * Same binding as above, for a raw SQLiteStatement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, AppEntry entity) {
        stmt.clearBindings();

        Long packageId = entity.packageId;
        if (packageId != null) {
            stmt.bindLong(1, packageId);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        stmt.bindLong(3, entity.sortIndex);
        stmt.bindLong(4, entity.useCount);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppEntry readEntity(Cursor cursor, int offset) {
        // The int columns are read without a null check because createTable makes them NOT NULL.
        AppEntry entity = new AppEntry( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // packageId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
                cursor.getInt(offset + 2), // sortIndex
                cursor.getInt(offset + 3) // useCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppEntry entity, int offset) {
        // Overwrites every field of the given object, so a refreshed entry keeps no stale value.
        entity.packageId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.sortIndex = cursor.getInt(offset + 2);
        entity.useCount = cursor.getInt(offset + 3);
    }

    @Override
    public final Long updateKeyAfterInsert(AppEntry entity, long rowId) {
        // Puts the new row id into packageId, so the object matches its row after the insert.
        entity.packageId = rowId;
        return rowId;
    }

    @Override
    public Long getKey(AppEntry entity) {
        if (entity != null) {
            return entity.packageId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppEntry entity) {
        // True once packageId is set.
        return entity.packageId != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
