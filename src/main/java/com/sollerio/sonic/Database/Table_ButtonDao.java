/*
 * Maps Table_Button objects to and from rows of the TABLE__BUTTON SQLite table through greenDAO's
 * AbstractDao, keyed by a Long. Properties lists 22 columns in a fixed order. createTable builds
 * the table in that order, bindValues writes an entity's fields to 1-based statement parameters,
 * and the readEntity overloads read them back from 0-based cursor positions. AbstractDao drives
 * these hooks and calls updateKeyAfterInsert after an insert, so the id SQLite assigns lands in
 * the entity. A column change has to be made the same way in Properties, createTable, both
 * bindValues overloads and both readEntity overloads.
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
 * The key type is Long so that a null button_id can mark an entity with no row yet; getKey and
 * hasKey both read that field.
 */
public class Table_ButtonDao extends AbstractDao<Table_Button, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable, including the double underscore,
     * so all three must change together.
     */
    public static final String TABLENAME = "TABLE__BUTTON";

    /**
     * Properties of entity Table_Button.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, used as the cursor offset and, plus
         * one, as the bind index. The true flag marks this property as the primary key, stored in
         * the "_id" column while the Java name stays button_id.
         */
        public final static Property Button_id = new Property(0, Long.class, "button_id", true, "_id");
        public final static Property Unit_id = new Property(1, Long.class, "unit_id", false, "UNIT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Updated_at = new Property(3, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Function_type = new Property(4, String.class, "function_type", false, "FUNCTION_TYPE");
        public final static Property Function_content = new Property(5, String.class, "function_content", false, "FUNCTION_CONTENT");
        public final static Property Left_x = new Property(6, double.class, "left_x", false, "LEFT_X");
        public final static Property Left_y = new Property(7, double.class, "left_y", false, "LEFT_Y");
        public final static Property Right_x = new Property(8, double.class, "right_x", false, "RIGHT_X");
        public final static Property Right_y = new Property(9, double.class, "right_y", false, "RIGHT_Y");
        public final static Property Old_left_x = new Property(10, double.class, "old_left_x", false, "OLD_LEFT_X");
        public final static Property Old_left_y = new Property(11, double.class, "old_left_y", false, "OLD_LEFT_Y");
        public final static Property Old_right_x = new Property(12, double.class, "old_right_x", false, "OLD_RIGHT_X");
        public final static Property Old_right_y = new Property(13, double.class, "old_right_y", false, "OLD_RIGHT_Y");
        public final static Property Thumbnail_url = new Property(14, String.class, "thumbnail_url", false, "THUMBNAIL_URL");
        public final static Property Thumbnail_path = new Property(15, String.class, "thumbnail_path", false, "THUMBNAIL_PATH");
        /**
         * The four boolean properties, ordinals 16 to 19, are stored as INTEGER 1 or 0; see
         * bindValues and readEntity.
         */
        public final static Property Need_download = new Property(16, boolean.class, "need_download", false, "NEED_DOWNLOAD");
        public final static Property IsLogin = new Property(17, boolean.class, "isLogin", false, "IS_LOGIN");
        public final static Property IsVisible = new Property(18, boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property IsAlive = new Property(19, boolean.class, "isAlive", false, "IS_ALIVE");
        public final static Property Tag = new Property(20, String.class, "tag", false, "TAG");
        public final static Property Tag2 = new Property(21, String.class, "tag2", false, "TAG2");
    }


    /**
     * Builds the DAO from its config alone; the second constructor also hands a DaoSession to
     * AbstractDao.
     */
    public Table_ButtonDao(DaoConfig config) {
        super(config);
    }
    
    public Table_ButtonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so repeated calls
        // are harmless; with false, SQLite rejects it if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by Java primitives, the eight coordinates and four flags, are NOT NULL
        // because those fields can't hold null, while Long and String columns stay nullable. An
        // INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserting NULL there makes SQLite
        // pick the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__BUTTON\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: button_id
                "\"UNIT_ID\" INTEGER," + // 1: unit_id
                "\"NAME\" TEXT," + // 2: name
                "\"UPDATED_AT\" TEXT," + // 3: updated_at
                "\"FUNCTION_TYPE\" TEXT," + // 4: function_type
                "\"FUNCTION_CONTENT\" TEXT," + // 5: function_content
                "\"LEFT_X\" REAL NOT NULL ," + // 6: left_x
                "\"LEFT_Y\" REAL NOT NULL ," + // 7: left_y
                "\"RIGHT_X\" REAL NOT NULL ," + // 8: right_x
                "\"RIGHT_Y\" REAL NOT NULL ," + // 9: right_y
                "\"OLD_LEFT_X\" REAL NOT NULL ," + // 10: old_left_x
                "\"OLD_LEFT_Y\" REAL NOT NULL ," + // 11: old_left_y
                "\"OLD_RIGHT_X\" REAL NOT NULL ," + // 12: old_right_x
                "\"OLD_RIGHT_Y\" REAL NOT NULL ," + // 13: old_right_y
                "\"THUMBNAIL_URL\" TEXT," + // 14: thumbnail_url
                "\"THUMBNAIL_PATH\" TEXT," + // 15: thumbnail_path
                "\"NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 16: need_download
                "\"IS_LOGIN\" INTEGER NOT NULL ," + // 17: isLogin
                "\"IS_VISIBLE\" INTEGER NOT NULL ," + // 18: isVisible
                "\"IS_ALIVE\" INTEGER NOT NULL ," + // 19: isAlive
                "\"TAG\" TEXT," + // 20: tag
                "\"TAG2\" TEXT);"); // 21: tag2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that doesn't exist makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__BUTTON\"";
        db.execSQL(sql);
    }

    /**
     * Fills a cached insert or update statement from entity, binding each field at its Properties
     * ordinal plus one, e.g. Tag, ordinal 20, at index 21 and Tag2 at 22. Null Long and String
     * values are skipped, leaving that parameter NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_Button entity) {
        // Statements are reused across entities, so without clearing, a field that is null now
        // would keep the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null key stays unbound, so on insert SQLite assigns a new rowid, which
        // updateKeyAfterInsert then copies into the entity.
        Long button_id = entity.getButton_id();
        if (button_id != null) {
            stmt.bindLong(1, button_id);
        }
 
        Long unit_id = entity.getUnit_id();
        if (unit_id != null) {
            stmt.bindLong(2, unit_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(4, updated_at);
        }
 
        String function_type = entity.getFunction_type();
        if (function_type != null) {
            stmt.bindString(5, function_type);
        }
 
        String function_content = entity.getFunction_content();
        if (function_content != null) {
            stmt.bindString(6, function_content);
        }
        // Coordinate getters return primitives, so they are bound with no null check, matching the
        // NOT NULL REAL columns.
        stmt.bindDouble(7, entity.getLeft_x());
        stmt.bindDouble(8, entity.getLeft_y());
        stmt.bindDouble(9, entity.getRight_x());
        stmt.bindDouble(10, entity.getRight_y());
        stmt.bindDouble(11, entity.getOld_left_x());
        stmt.bindDouble(12, entity.getOld_left_y());
        stmt.bindDouble(13, entity.getOld_right_x());
        stmt.bindDouble(14, entity.getOld_right_y());
 
        String thumbnail_url = entity.getThumbnail_url();
        if (thumbnail_url != null) {
            stmt.bindString(15, thumbnail_url);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(16, thumbnail_path);
        }
        // Flags are bound as 1 for true and 0 for false in their NOT NULL INTEGER columns.
        stmt.bindLong(17, entity.getNeed_download() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsLogin() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsVisible() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsAlive() ? 1L: 0L);
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(21, tag);
        }
 
        String tag2 = entity.getTag2();
        if (tag2 != null) {
            stmt.bindString(22, tag2);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for AbstractDao paths that use Android's
     * SQLiteStatement directly. A change to one overload must be repeated in the other, or the two
     * paths would write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_Button entity) {
        stmt.clearBindings();
 
        Long button_id = entity.getButton_id();
        if (button_id != null) {
            stmt.bindLong(1, button_id);
        }
 
        Long unit_id = entity.getUnit_id();
        if (unit_id != null) {
            stmt.bindLong(2, unit_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(4, updated_at);
        }
 
        String function_type = entity.getFunction_type();
        if (function_type != null) {
            stmt.bindString(5, function_type);
        }
 
        String function_content = entity.getFunction_content();
        if (function_content != null) {
            stmt.bindString(6, function_content);
        }
        stmt.bindDouble(7, entity.getLeft_x());
        stmt.bindDouble(8, entity.getLeft_y());
        stmt.bindDouble(9, entity.getRight_x());
        stmt.bindDouble(10, entity.getRight_y());
        stmt.bindDouble(11, entity.getOld_left_x());
        stmt.bindDouble(12, entity.getOld_left_y());
        stmt.bindDouble(13, entity.getOld_right_x());
        stmt.bindDouble(14, entity.getOld_right_y());
 
        String thumbnail_url = entity.getThumbnail_url();
        if (thumbnail_url != null) {
            stmt.bindString(15, thumbnail_url);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(16, thumbnail_path);
        }
        stmt.bindLong(17, entity.getNeed_download() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsLogin() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsVisible() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsAlive() ? 1L: 0L);
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(21, tag);
        }
 
        String tag2 = entity.getTag2();
        if (tag2 != null) {
            stmt.bindString(22, tag2);
        }
    }

    /**
     * The key is the first column of the entity's block, so it is read at offset + 0; a NULL there
     * gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_Button readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row, where offset is the cursor position of this entity's
        // first column, so rows with other columns in front can be read too. Each value sits at
        // its Properties ordinal plus offset, e.g. tag at offset + 20. Nullable columns are
        // checked with isNull so SQL NULL becomes Java null. The constructor's argument order must
        // follow this column order.
        Table_Button entity = new Table_Button( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // button_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // unit_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // updated_at
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // function_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // function_content
            cursor.getDouble(offset + 6), // left_x
            cursor.getDouble(offset + 7), // left_y
            cursor.getDouble(offset + 8), // right_x
            cursor.getDouble(offset + 9), // right_y
            cursor.getDouble(offset + 10), // old_left_x
            cursor.getDouble(offset + 11), // old_left_y
            cursor.getDouble(offset + 12), // old_right_x
            cursor.getDouble(offset + 13), // old_right_y
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // thumbnail_url
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbnail_path
            cursor.getShort(offset + 16) != 0, // need_download
            cursor.getShort(offset + 17) != 0, // isLogin
            cursor.getShort(offset + 18) != 0, // isVisible
            cursor.getShort(offset + 19) != 0, // isAlive
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // tag
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // tag2
        );
        // Flags were read as nonzero-is-true, so the 1 and 0 written by bindValues come back as
        // true and false.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_Button entity, int offset) {
        // Overwrites every field of an existing entity in place from the row at offset, using the
        // same positions as the other readEntity, so an instance can be reloaded without creating
        // a new object.
        entity.setButton_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUnit_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdated_at(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFunction_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFunction_content(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLeft_x(cursor.getDouble(offset + 6));
        entity.setLeft_y(cursor.getDouble(offset + 7));
        entity.setRight_x(cursor.getDouble(offset + 8));
        entity.setRight_y(cursor.getDouble(offset + 9));
        entity.setOld_left_x(cursor.getDouble(offset + 10));
        entity.setOld_left_y(cursor.getDouble(offset + 11));
        entity.setOld_right_x(cursor.getDouble(offset + 12));
        entity.setOld_right_y(cursor.getDouble(offset + 13));
        entity.setThumbnail_url(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumbnail_path(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Same rule as the other readEntity: a stored 0 reads as false, any other value as true.
        entity.setNeed_download(cursor.getShort(offset + 16) != 0);
        entity.setIsLogin(cursor.getShort(offset + 17) != 0);
        entity.setIsVisible(cursor.getShort(offset + 18) != 0);
        entity.setIsAlive(cursor.getShort(offset + 19) != 0);
        entity.setTag(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTag2(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_Button entity, long rowId) {
        // Receives the rowid SQLite gave the new row; because _id aliases rowid, that is the key.
        // E.g. an insert with a null button_id that gets rowId 7 sets button_id to 7 and returns
        // 7.
        entity.setButton_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_Button entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getButton_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_Button entity) {
        // Unlike getKey, this calls a getter on entity directly, so entity must not be null; true
        // means the entity already carries a button_id.
        return entity.getButton_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that Table_Button entities are mutable, consistent with
        // updateKeyAfterInsert and the in-place readEntity writing into them.
        return true;
    }
    
}
