/*
 * greenDAO mapping between CityBean objects and the CITY_BEAN table. createTable and dropTable
 * manage the schema. bindValues copies entity fields into statement parameters 1 to 9 for writes.
 * readEntity reads cursor columns offset+0 to offset+8 back into an entity. The Property ordinals,
 * the column order, the bind indexes and the cursor offsets must all match, so a new column has to
 * be added at the same position in each.
 */
package com.calrelia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrelia.datas.CityBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CityBeanDao extends AbstractDao<CityBean, Long> {

    public static final String TABLENAME = "CITY_BEAN";

    /**
     * Properties of entity CityBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, which readEntity uses as the cursor offset.
         * The last argument is the SQL column name, used by query builders such as DBMgr's.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name_en = new Property(1, String.class, "Name_en", false, "NAME_EN");
        public final static Property Name = new Property(2, String.class, "Name", false, "NAME");
        public final static Property Country_en = new Property(3, String.class, "Country_en", false, "COUNTRY_EN");
        public final static Property Country = new Property(4, String.class, "Country", false, "COUNTRY");
        public final static Property Adm1 = new Property(5, String.class, "Adm1", false, "ADM1");
        public final static Property Adm2 = new Property(6, String.class, "Adm2", false, "ADM2");
        /**
         * Declared as primitive double, matching the NOT NULL REAL columns; readEntity reads them
         * without a null check.
         */
        public final static Property Lat = new Property(7, double.class, "Lat", false, "LAT");
        public final static Property Lon = new Property(8, double.class, "Lon", false, "LON");
    }

    public CityBeanDao(DaoConfig config) {
        super(config);
    }

    public CityBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with no id gets the next row id
        // from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"CITY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME_EN\" TEXT," + // 1: nameEn
                "\"NAME\" TEXT," + // 2: name
                "\"COUNTRY_EN\" TEXT," + // 3: countryEn
                "\"COUNTRY\" TEXT," + // 4: country
                "\"ADM1\" TEXT," + // 5: adm1
                "\"ADM2\" TEXT," + // 6: adm2
                "\"LAT\" REAL NOT NULL ," + // 7: lat
                "\"LON\" REAL NOT NULL );"); // 8: lon
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, CityBean entity) {
        // Clears earlier bindings so a reused statement does not carry a previous entity's values
        // into parameters left unbound for null fields. Unbound parameters are written as NULL.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id leaves parameter 1 unbound, which lets SQLite assign the key.
        // updateKeyAfterInsert then copies it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String nameEn = entity.nameEn;
        if (nameEn != null) {
            stmt.bindString(2, nameEn);
        }

        // Field d goes into parameter 3, the NAME column that DBMgr filters on.
        String name = entity.d;
        if (name != null) {
            stmt.bindString(3, name);
        }

        String countryEn = entity.countryEn;
        if (countryEn != null) {
            stmt.bindString(4, countryEn);
        }

        String country = entity.country;
        if (country != null) {
            stmt.bindString(5, country);
        }

        // Field g goes into parameter 6, the ADM1 column.
        String adm1 = entity.g;
        if (adm1 != null) {
            stmt.bindString(6, adm1);
        }

        String adm2 = entity.adm2;
        if (adm2 != null) {
            stmt.bindString(7, adm2);
        }
        // Fields i and j go into LAT and LON with no null check, as those columns are NOT NULL.
        stmt.bindDouble(8, entity.i);
        stmt.bindDouble(9, entity.j);
    }

    /**
     * Same mapping for the platform SQLiteStatement; both overloads must be changed together or
     * the two write paths will store different rows.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CityBean entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String nameEn = entity.nameEn;
        if (nameEn != null) {
            stmt.bindString(2, nameEn);
        }

        String name = entity.d;
        if (name != null) {
            stmt.bindString(3, name);
        }

        String countryEn = entity.countryEn;
        if (countryEn != null) {
            stmt.bindString(4, countryEn);
        }

        String country = entity.country;
        if (country != null) {
            stmt.bindString(5, country);
        }

        String adm1 = entity.g;
        if (adm1 != null) {
            stmt.bindString(6, adm1);
        }

        String adm2 = entity.adm2;
        if (adm2 != null) {
            stmt.bindString(7, adm2);
        }
        stmt.bindDouble(8, entity.i);
        stmt.bindDouble(9, entity.j);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns, starting at offset within the cursor
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CityBean readEntity(Cursor cursor, int offset) {
        // Argument order follows the column order. String columns become null when SQL NULL; LAT
        // and LON are read directly.
        CityBean entity = new CityBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nameEn
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // countryEn
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // country
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // adm1
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // adm2
                cursor.getDouble(offset + 7), // lat
                cursor.getDouble(offset + 8) // lon
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CityBean entity, int offset) {
        // Refills an existing object with the same column-to-field mapping as the constructor call
        // above, field d from NAME and g from ADM1.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.nameEn = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.d = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.countryEn = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.country = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.g = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.adm2 = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.i = cursor.getDouble(offset + 7);
        entity.j = cursor.getDouble(offset + 8);
    }

    @Override
    public final Long updateKeyAfterInsert(CityBean entity, long rowId) {
        // For example, inserting an entity with a null id that SQLite stores as row 42 sets
        // entity.id to 42, so later updates and deletes find that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(CityBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CityBean entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets update() write changed entities back to their existing rows.
        return true;
    }

}
