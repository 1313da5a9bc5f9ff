/*
 * Maps Table_Category objects to rows of the SQLite table TABLE__CATEGORY for greenDAO's
 * AbstractDao, which calls every method here. createTable and dropTable build and remove the
 * schema. The Properties ordinals, the statement bind positions and the cursor offsets all
 * describe the same fourteen columns in the same order, with binding shifted by one because SQL
 * parameters start at 1. bindValues copies an entity into a statement, readEntity turns a cursor
 * row back into an entity, and updateKeyAfterInsert stores the new row id so later calls can find
 * the row by key.
 */
package com.sollerio.sonic.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class Table_CategoryDao extends AbstractDao<Table_Category, Long> {

    /**
     * The name must match the quoted table name in createTable and dropTable, which repeat it as a
     * literal rather than using this constant.
     */
    public static final String TABLENAME = "TABLE__CATEGORY";

    /**
     * Properties of entity Table_Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset in
         * readEntity, and is one less than its bind position; for example Sort is 13, read at
         * offset + 13 and bound at 14. Id is the only primary-key property and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tw_name = new Property(1, String.class, "tw_name", false, "TW_NAME");
        public final static Property En_name = new Property(2, String.class, "en_name", false, "EN_NAME");
        public final static Property Jp_name = new Property(3, String.class, "jp_name", false, "JP_NAME");
        public final static Property Wardrobe_height = new Property(4, int.class, "wardrobe_height", false, "WARDROBE_HEIGHT");
        public final static Property Onbox_height = new Property(5, int.class, "onbox_height", false, "ONBOX_HEIGHT");
        public final static Property Backplane_height = new Property(6, int.class, "backplane_height", false, "BACKPLANE_HEIGHT");
        public final static Property Desktop_height = new Property(7, int.class, "desktop_height", false, "DESKTOP_HEIGHT");
        public final static Property Cabinet_height = new Property(8, int.class, "cabinet_height", false, "CABINET_HEIGHT");
        public final static Property System_height = new Property(9, int.class, "system_height", false, "SYSTEM_HEIGHT");
        public final static Property Thumbnail_url = new Property(10, String.class, "thumbnail_url", false, "THUMBNAIL_URL");
        public final static Property Thumbnail_path = new Property(11, String.class, "thumbnail_path", false, "THUMBNAIL_PATH");
        public final static Property IsAlive = new Property(12, boolean.class, "isAlive", false, "IS_ALIVE");
        public final static Property Sort = new Property(13, int.class, "sort", false, "SORT");
    }


    public Table_CategoryDao(DaoConfig config) {
        super(config);
    }

    public Table_CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement succeeds when the table already exists instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted highest row. Text columns are nullable and are read with null checks. The int
        // and boolean columns are NOT NULL because readEntity reads them without any null check.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TW_NAME\" TEXT," + // 1: tw_name
                "\"EN_NAME\" TEXT," + // 2: en_name
                "\"JP_NAME\" TEXT," + // 3: jp_name
                "\"WARDROBE_HEIGHT\" INTEGER NOT NULL ," + // 4: wardrobe_height
                "\"ONBOX_HEIGHT\" INTEGER NOT NULL ," + // 5: onbox_height
                "\"BACKPLANE_HEIGHT\" INTEGER NOT NULL ," + // 6: backplane_height
                "\"DESKTOP_HEIGHT\" INTEGER NOT NULL ," + // 7: desktop_height
                "\"CABINET_HEIGHT\" INTEGER NOT NULL ," + // 8: cabinet_height
                "\"SYSTEM_HEIGHT\" INTEGER NOT NULL ," + // 9: system_height
                "\"THUMBNAIL_URL\" TEXT," + // 10: thumbnail_url
                "\"THUMBNAIL_PATH\" TEXT," + // 11: thumbnail_path
                "\"IS_ALIVE\" INTEGER NOT NULL ," + // 12: isAlive
                "\"SORT\" INTEGER NOT NULL );"); // 13: sort
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_Category entity) {
        // Null fields are left unbound. Clearing first keeps a value from a previously bound
        // entity out of a null column, since a cleared parameter binds as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 as NULL, so on insert SQLite assigns a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tw_name = entity.getTw_name();
        if (tw_name != null) {
            stmt.bindString(2, tw_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(3, en_name);
        }
 
        String jp_name = entity.getJp_name();
        if (jp_name != null) {
            stmt.bindString(4, jp_name);
        }
        stmt.bindLong(5, entity.getWardrobe_height());
        stmt.bindLong(6, entity.getOnbox_height());
        stmt.bindLong(7, entity.getBackplane_height());
        stmt.bindLong(8, entity.getDesktop_height());
        stmt.bindLong(9, entity.getCabinet_height());
        stmt.bindLong(10, entity.getSystem_height());
 
        String thumbnail_url = entity.getThumbnail_url();
        if (thumbnail_url != null) {
            stmt.bindString(11, thumbnail_url);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(12, thumbnail_path);
        }
        // The boolean is stored as 1 or 0, which readEntity turns back into a boolean by testing
        // for nonzero.
        stmt.bindLong(13, entity.getIsAlive() ? 1L: 0L);
        stmt.bindLong(14, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_Category entity) {
        // Binds the same values to the same positions as the DatabaseStatement overload, so a
        // column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tw_name = entity.getTw_name();
        if (tw_name != null) {
            stmt.bindString(2, tw_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(3, en_name);
        }
 
        String jp_name = entity.getJp_name();
        if (jp_name != null) {
            stmt.bindString(4, jp_name);
        }
        stmt.bindLong(5, entity.getWardrobe_height());
        stmt.bindLong(6, entity.getOnbox_height());
        stmt.bindLong(7, entity.getBackplane_height());
        stmt.bindLong(8, entity.getDesktop_height());
        stmt.bindLong(9, entity.getCabinet_height());
        stmt.bindLong(10, entity.getSystem_height());
 
        String thumbnail_url = entity.getThumbnail_url();
        if (thumbnail_url != null) {
            stmt.bindString(11, thumbnail_url);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(12, thumbnail_path);
        }
        stmt.bindLong(13, entity.getIsAlive() ? 1L: 0L);
        stmt.bindLong(14, entity.getSort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the row's offset, returning null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_Category readEntity(Cursor cursor, int offset) {
        // Arguments must follow the order of the constructor's parameters. Swapping two columns of
        // the same type, such as two heights, compiles but mixes up their values. With offset 0,
        // id is column 0 and sort is column 13.
        Table_Category entity = new Table_Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tw_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // en_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // jp_name
            cursor.getInt(offset + 4), // wardrobe_height
            cursor.getInt(offset + 5), // onbox_height
            cursor.getInt(offset + 6), // backplane_height
            cursor.getInt(offset + 7), // desktop_height
            cursor.getInt(offset + 8), // cabinet_height
            cursor.getInt(offset + 9), // system_height
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbnail_url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnail_path
            cursor.getShort(offset + 12) != 0, // isAlive
            cursor.getInt(offset + 13) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_Category entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructing
        // overload, so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTw_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEn_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJp_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWardrobe_height(cursor.getInt(offset + 4));
        entity.setOnbox_height(cursor.getInt(offset + 5));
        entity.setBackplane_height(cursor.getInt(offset + 6));
        entity.setDesktop_height(cursor.getInt(offset + 7));
        entity.setCabinet_height(cursor.getInt(offset + 8));
        entity.setSystem_height(cursor.getInt(offset + 9));
        entity.setThumbnail_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnail_path(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any nonzero IS_ALIVE value reads as true, for example 1 or 2.
        entity.setIsAlive(cursor.getShort(offset + 12) != 0);
        entity.setSort(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_Category entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, it equals the rowid, so storing rowId lets later
        // updates and deletes of this instance reach its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_Category entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_Category entity) {
        // True once an id is set, for instance by updateKeyAfterInsert after an insert. Unlike
        // getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks this type as updatable, which matches the setters that readEntity
        // uses to refill an existing instance.
        return true;
    }
    
}
