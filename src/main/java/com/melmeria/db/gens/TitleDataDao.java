/*
 * Maps TitleData objects to rows of TITLE_DATA for greenDAO. createTable and dropTable manage the
 * table. bindValues writes an entity into a statement by column position, readEntity fills an
 * entity from a cursor at the same positions, and updateKeyAfterInsert stores the generated row id
 * back. Column order is a single contract shared by Properties, the CREATE statement, the bind
 * indexes (ordinal plus one) and the cursor offsets, so any column change must be made in all four
 * places together.
 */
package com.melmeria.db.gens;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melmeria.db.datas.TitleData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access for TitleData rows in table TITLE_DATA, keyed by a Long id.
 */
public class TitleDataDao extends AbstractDao<TitleData, Long> {

    public static final String TABLENAME = "TITLE_DATA";

    /**
     * Properties of entity TitleData.<br/>
     * Can be used for QueryBuilder and for referencing column names. Ordinals follow the column
     * order in createTable and the arguments of TitleData's full constructor.
     */
    public static class Properties {
        /**
         * Only Id is the primary key, mapped to the _id column; its ordinal 0 is the cursor offset
         * that readKey uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcText = new Property(1, String.class, "srcText", false, "SRC_TEXT");
        public final static Property ChsText = new Property(2, String.class, "chsText", false, "CHS_TEXT");
        public final static Property PinYin = new Property(3, String.class, "pinYin", false, "PIN_YIN");
        public final static Property PinYinNoSpace = new Property(4, String.class, "pinYinNoSpace", false, "PIN_YIN_NO_SPACE");
        public final static Property Letter = new Property(5, String.class, "letter", false, "LETTER");
        public final static Property TextType = new Property(6, String.class, "textType", false, "TEXT_TYPE");
        public final static Property Pid = new Property(7, String.class, "pid", false, "PID");
        public final static Property Cid = new Property(8, String.class, "cid", false, "CID");
        public final static Property Year = new Property(9, String.class, "year", false, "YEAR");
        public final static Property Language = new Property(10, String.class, "language", false, "LANGUAGE");
        public final static Property Director = new Property(11, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(12, String.class, "actor", false, "ACTOR");
        public final static Property Area = new Property(13, String.class, "area", false, "AREA");
        public final static Property Img = new Property(14, String.class, "img", false, "IMG");
        public final static Property Timestamp = new Property(15, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property ShowName = new Property(16, String.class, "showName", false, "SHOW_NAME");
        /**
         * The last four properties are primitives and are stored as NOT NULL columns; the boolean
         * is held as an INTEGER of 0 or 1.
         */
        public final static Property PinYinNum = new Property(17, int.class, "pinYinNum", false, "PIN_YIN_NUM");
        public final static Property Mid = new Property(18, int.class, "mid", false, "MID");
        public final static Property Secore = new Property(19, float.class, "secore", false, "SECORE");
        public final static Property IsCategory = new Property(20, boolean.class, "isCategory", false, "IS_CATEGORY");
    }

    public TitleDataDao(DaoConfig config) {
        super(config);
    }

    public TitleDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite assign _id values that are never reused after deletes.
        // SRC_TEXT and the four primitive columns reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TITLE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_TEXT\" TEXT NOT NULL ," + // 1: srcText
                "\"CHS_TEXT\" TEXT," + // 2: chsText
                "\"PIN_YIN\" TEXT," + // 3: pinYin
                "\"PIN_YIN_NO_SPACE\" TEXT," + // 4: pinYinNoSpace
                "\"LETTER\" TEXT," + // 5: letter
                "\"TEXT_TYPE\" TEXT," + // 6: textType
                "\"PID\" TEXT," + // 7: pid
                "\"CID\" TEXT," + // 8: cid
                "\"YEAR\" TEXT," + // 9: year
                "\"LANGUAGE\" TEXT," + // 10: language
                "\"DIRECTOR\" TEXT," + // 11: director
                "\"ACTOR\" TEXT," + // 12: actor
                "\"AREA\" TEXT," + // 13: area
                "\"IMG\" TEXT," + // 14: img
                "\"TIMESTAMP\" TEXT," + // 15: timestamp
                "\"SHOW_NAME\" TEXT," + // 16: showName
                "\"PIN_YIN_NUM\" INTEGER NOT NULL ," + // 17: pinYinNum
                "\"MID\" INTEGER NOT NULL ," + // 18: mid
                "\"SECORE\" REAL NOT NULL ," + // 19: secore
                "\"IS_CATEGORY\" INTEGER NOT NULL );"); // 20: isCategory
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TITLE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, TitleData entity) {
        // Bindings stay on a statement until cleared. Clearing them first lets each skipped null
        // field below go in as NULL, instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, which is NULL, so SQLite assigns the next id on
        // insert.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // srcText must be non-null: it is bound without a check, and its column is NOT NULL.
        stmt.bindString(2, entity.srcText);

        String chsText = entity.chsText;
        if (chsText != null) {
            stmt.bindString(3, chsText);
        }

        String pinYin = entity.pinYin;
        if (pinYin != null) {
            stmt.bindString(4, pinYin);
        }

        String pinYinNoSpace = entity.pinYinNoSpace;
        if (pinYinNoSpace != null) {
            stmt.bindString(5, pinYinNoSpace);
        }

        String letter = entity.letter;
        if (letter != null) {
            stmt.bindString(6, letter);
        }

        String textType = entity.textType;
        if (textType != null) {
            stmt.bindString(7, textType);
        }

        String pid = entity.pid;
        if (pid != null) {
            stmt.bindString(8, pid);
        }

        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(9, cid);
        }

        String year = entity.year;
        if (year != null) {
            stmt.bindString(10, year);
        }

        String language = entity.language;
        if (language != null) {
            stmt.bindString(11, language);
        }

        String director = entity.director;
        if (director != null) {
            stmt.bindString(12, director);
        }

        String actor = entity.actor;
        if (actor != null) {
            stmt.bindString(13, actor);
        }

        String area = entity.area;
        if (area != null) {
            stmt.bindString(14, area);
        }

        String img = entity.img;
        if (img != null) {
            stmt.bindString(15, img);
        }

        String timestamp = entity.timestamp;
        if (timestamp != null) {
            stmt.bindString(16, timestamp);
        }

        String showName = entity.showName;
        if (showName != null) {
            stmt.bindString(17, showName);
        }
        // A parameter's index is its property ordinal plus one; for example, pinYinNum has ordinal
        // 17 and binds at 18.
        stmt.bindLong(18, entity.pinYinNum);
        stmt.bindLong(19, entity.mid);
        stmt.bindDouble(20, entity.secore);
        // true is stored as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(21, entity.isCategory ? 1L : 0L);
    }

    /**
     * Same binding as the DatabaseStatement version, for a plain Android statement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TitleData entity) {
        // Wrapping the statement lets both statement types share the single binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column read, so this entity's columns can start anywhere in the row;
        // the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TitleData readEntity(Cursor cursor, int offset) {
        TitleData entity = new TitleData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TitleData entity, int offset) {
        // Each field is read at offset plus its property ordinal. Nullable columns map SQL NULL to
        // null explicitly, while srcText and the primitive columns are read directly, matching
        // their NOT NULL constraints.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.srcText = cursor.getString(offset + 1);
        entity.chsText = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.pinYin = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.pinYinNoSpace = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.letter = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.textType = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.pid = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.cid = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.year = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.language = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.director = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.actor = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.area = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.img = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.timestamp = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.showName = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.pinYinNum = cursor.getInt(offset + 17);
        entity.mid = cursor.getInt(offset + 18);
        entity.secore = cursor.getFloat(offset + 19);
        // Any non-zero stored value reads as true.
        entity.isCategory = cursor.getShort(offset + 20) != 0;
    }

    @Override
    public final Long updateKeyAfterInsert(TitleData entity, long rowId) {
        // The generated row id is written into the entity, so a newly inserted TitleData carries
        // its id without a reload.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(TitleData entity) {
        // A null entity gives a null key rather than an exception; hasKey, by contrast, requires a
        // non-null entity.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TitleData entity) {
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }

}
