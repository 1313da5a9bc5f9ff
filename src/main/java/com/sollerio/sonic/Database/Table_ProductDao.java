/*
 * Maps Table_Product objects to rows of the TABLE__PRODUCT SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long id. createTable and dropTable run the schema statements.
 * The two bindValues overloads write an entity's fields into statement parameters 1 to 14 for
 * inserts and updates, and the readEntity overloads turn a cursor row back into fields from a
 * given column offset. Properties, the CREATE TABLE column list, the bind indexes and the cursor
 * offsets all follow one column order, so adding or moving a column means changing all four
 * together. After an insert, updateKeyAfterInsert copies the new row id into the entity.
 */
package com.sollerio.sonic.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TABLE__PRODUCT".
*/
public class Table_ProductDao extends AbstractDao<Table_Product, Long> {

    /**
     * The double underscore is part of the real table name and must match the quoted name used in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "TABLE__PRODUCT";

    /**
     * Properties of entity Table_Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal equals the cursor offset used by readEntity and is one less than the
         * bind index in bindValues, e.g. Sort has ordinal 13, is read at offset+13 and bound at
         * 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Category_id = new Property(1, Long.class, "category_id", false, "CATEGORY_ID");
        public final static Property Label = new Property(2, String.class, "label", false, "LABEL");
        public final static Property Tw_name = new Property(3, String.class, "tw_name", false, "TW_NAME");
        public final static Property En_name = new Property(4, String.class, "en_name", false, "EN_NAME");
        public final static Property Jp_name = new Property(5, String.class, "jp_name", false, "JP_NAME");
        /**
         * Type_id, Witdh, Height, IsAlive and Sort use primitive types to match NOT NULL columns,
         * so bindValues binds them every time and the entity can never hold null for them.
         */
        public final static Property Type_id = new Property(6, int.class, "type_id", false, "TYPE_ID");
        public final static Property Witdh = new Property(7, int.class, "witdh", false, "WITDH");
        public final static Property Height = new Property(8, int.class, "height", false, "HEIGHT");
        public final static Property Des = new Property(9, String.class, "des", false, "DES");
        public final static Property Thumbnail_url = new Property(10, String.class, "thumbnail_url", false, "THUMBNAIL_URL");
        public final static Property Thumbnail_path = new Property(11, String.class, "thumbnail_path", false, "THUMBNAIL_PATH");
        /**
         * Stored as an INTEGER column holding 1 or 0, since SQLite has no boolean type.
         */
        public final static Property IsAlive = new Property(12, boolean.class, "isAlive", false, "IS_ALIVE");
        public final static Property Sort = new Property(13, int.class, "sort", false, "SORT");
    }


    /**
     * Builds the DAO from a config alone, with no DaoSession attached.
     */
    public Table_ProductDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant used when the DAO belongs to a DaoSession, which is handed to the base class.
     */
    public Table_ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call on an existing table a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the rowid: inserting with id left
        // unbound assigns the next rowid, which updateKeyAfterInsert then stores back in the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__PRODUCT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CATEGORY_ID\" INTEGER," + // 1: category_id
                "\"LABEL\" TEXT," + // 2: label
                "\"TW_NAME\" TEXT," + // 3: tw_name
                "\"EN_NAME\" TEXT," + // 4: en_name
                "\"JP_NAME\" TEXT," + // 5: jp_name
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 6: type_id
                "\"WITDH\" INTEGER NOT NULL ," + // 7: witdh
                "\"HEIGHT\" INTEGER NOT NULL ," + // 8: height
                "\"DES\" TEXT," + // 9: des
                "\"THUMBNAIL_URL\" TEXT," + // 10: thumbnail_url
                "\"THUMBNAIL_PATH\" TEXT," + // 11: thumbnail_path
                "\"IS_ALIVE\" INTEGER NOT NULL ," + // 12: isAlive
                "\"SORT\" INTEGER NOT NULL );"); // 13: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__PRODUCT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_Product entity) {
        // Resets every parameter to NULL first, so a nullable field skipped below is written as
        // NULL instead of keeping the value bound for the previous entity on this reused
        // statement.
        stmt.clearBindings();
 
        // A null id stays unbound, which lets SQLite choose the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(2, category_id);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        String tw_name = entity.getTw_name();
        if (tw_name != null) {
            stmt.bindString(4, tw_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(5, en_name);
        }
 
        String jp_name = entity.getJp_name();
        if (jp_name != null) {
            stmt.bindString(6, jp_name);
        }
        // Primitive fields are bound without a null check; a product with type_id 3, witdh 200 and
        // height 100 binds 3, 200 and 100 to parameters 7, 8 and 9.
        stmt.bindLong(7, entity.getType_id());
        stmt.bindLong(8, entity.getWitdh());
        stmt.bindLong(9, entity.getHeight());
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(10, des);
        }
 
        String thumbnail_url = entity.getThumbnail_url();
        if (thumbnail_url != null) {
            stmt.bindString(11, thumbnail_url);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(12, thumbnail_path);
        }
        // The boolean is written as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(13, entity.getIsAlive() ? 1L: 0L);
        stmt.bindLong(14, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_Product entity) {
        // Same bindings as the DatabaseStatement overload but on a raw Android SQLiteStatement;
        // the two bodies must stay identical or rows will differ depending on which statement type
        // runs.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(2, category_id);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        String tw_name = entity.getTw_name();
        if (tw_name != null) {
            stmt.bindString(4, tw_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(5, en_name);
        }
 
        String jp_name = entity.getJp_name();
        if (jp_name != null) {
            stmt.bindString(6, jp_name);
        }
        stmt.bindLong(7, entity.getType_id());
        stmt.bindLong(8, entity.getWitdh());
        stmt.bindLong(9, entity.getHeight());
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(10, des);
        }
 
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
        // The key is the first of the entity's columns, at offset itself; a NULL _id gives null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_Product readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway into a cursor row, e.g. with offset 5 the
        // id comes from column 5 and sort from column 18; the arguments are positional, so they
        // must follow the Table_Product constructor's parameter order.
        Table_Product entity = new Table_Product(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // category_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tw_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // en_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jp_name
            cursor.getInt(offset + 6), // type_id
            cursor.getInt(offset + 7), // witdh
            cursor.getInt(offset + 8), // height
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // des
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbnail_url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnail_path
            cursor.getShort(offset + 12) != 0, // isAlive
            cursor.getInt(offset + 13) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_Product entity, int offset) {
        // Refills an existing entity in place with the same column mapping, overwriting every
        // field, including setting nullable ones back to null when the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTw_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEn_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJp_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType_id(cursor.getInt(offset + 6));
        entity.setWitdh(cursor.getInt(offset + 7));
        entity.setHeight(cursor.getInt(offset + 8));
        entity.setDes(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbnail_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnail_path(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any non-zero stored value reads as true, matching the 1 or 0 written by bindValues.
        entity.setIsAlive(cursor.getShort(offset + 12) != 0);
        entity.setSort(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_Product entity, long rowId) {
        // rowId is the id SQLite reported for the inserted row; storing it lets later update or
        // delete calls on this same object find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_Product entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_Product entity) {
        // Unlike getKey this has no null check, so the entity passed in must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update operations on this entity type.
        return true;
    }
    
}
