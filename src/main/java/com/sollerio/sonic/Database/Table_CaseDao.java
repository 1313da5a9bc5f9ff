/*
 * Maps Table_Case objects to the twelve-column TABLE__CASE table for greenDAO's AbstractDao. The
 * six reference fields (id, category_id and four strings) are nullable and bound only when set.
 * The five int fields and one double live in NOT NULL columns that are always bound and read
 * without a null check. Writes go from the entity through bindValues to parameters 1 to 12, reads
 * go from cursor columns offset+0 to offset+11 through readEntity, and updateKeyAfterInsert puts
 * the generated id back into the entity. Property positions, the CREATE TABLE columns, the bind
 * indexes and the cursor offsets must all stay in one order.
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
 * DAO mapping Table_Case to TABLE__CASE with a Long key. Column order follows the Table_Case
 * constructor, so UPDATE_AT sits before MAX_HEIGHT.
 */
public class Table_CaseDao extends AbstractDao<Table_Case, Long> {

    public static final String TABLENAME = "TABLE__CASE";

    /**
     * Properties of entity Table_Case.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Category_id = new Property(1, Long.class, "category_id", false, "CATEGORY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Thumbnail_path = new Property(3, String.class, "thumbnail_path", false, "THUMBNAIL_PATH");
        public final static Property Background_path = new Property(4, String.class, "background_path", false, "BACKGROUND_PATH");
        public final static Property Update_at = new Property(5, String.class, "update_at", false, "UPDATE_AT");
        /**
         * Properties 6 to 11 use primitive types; their columns are declared NOT NULL in
         * createTable, matching the fact that an int or double field cannot hold null.
         */
        public final static Property MaxHeight = new Property(6, int.class, "maxHeight", false, "MAX_HEIGHT");
        public final static Property RealMaxHeight = new Property(7, int.class, "realMaxHeight", false, "REAL_MAX_HEIGHT");
        public final static Property HeightScaleRate = new Property(8, double.class, "heightScaleRate", false, "HEIGHT_SCALE_RATE");
        public final static Property BackplaneRuleHeight = new Property(9, int.class, "backplaneRuleHeight", false, "BACKPLANE_RULE_HEIGHT");
        public final static Property DownCabinetRuleHeight = new Property(10, int.class, "downCabinetRuleHeight", false, "DOWN_CABINET_RULE_HEIGHT");
        public final static Property TopLine = new Property(11, int.class, "topLine", false, "TOP_LINE");
    }


    public Table_CaseDao(DaoConfig config) {
        super(config);
    }

    public Table_CaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is, so a changed column list here
        // does not reach databases that already have the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" uses AUTOINCREMENT, so the id of a deleted case, which also names its images and
        // keys its elements and info, is never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__CASE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CATEGORY_ID\" INTEGER," + // 1: category_id
                "\"NAME\" TEXT," + // 2: name
                "\"THUMBNAIL_PATH\" TEXT," + // 3: thumbnail_path
                "\"BACKGROUND_PATH\" TEXT," + // 4: background_path
                "\"UPDATE_AT\" TEXT," + // 5: update_at
                "\"MAX_HEIGHT\" INTEGER NOT NULL ," + // 6: maxHeight
                "\"REAL_MAX_HEIGHT\" INTEGER NOT NULL ," + // 7: realMaxHeight
                "\"HEIGHT_SCALE_RATE\" REAL NOT NULL ," + // 8: heightScaleRate
                "\"BACKPLANE_RULE_HEIGHT\" INTEGER NOT NULL ," + // 9: backplaneRuleHeight
                "\"DOWN_CABINET_RULE_HEIGHT\" INTEGER NOT NULL ," + // 10: downCabinetRuleHeight
                "\"TOP_LINE\" INTEGER NOT NULL );"); // 11: topLine
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__CASE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_Case entity) {
        // Clearing first makes each null field skipped below bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL so SQLite generates the next AUTOINCREMENT value; a
        // set id is inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Parameter index is the Property position plus one, so category_id at position 1 binds as
        // 2 and update_at at position 5 as 6.
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(2, category_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(4, thumbnail_path);
        }
 
        String background_path = entity.getBackground_path();
        if (background_path != null) {
            stmt.bindString(5, background_path);
        }
 
        // update_at is the last nullable column; everything bound after it is a primitive and
        // never skipped.
        String update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindString(6, update_at);
        }
        // The primitive fields need no null check: each int is widened to long for bindLong, so a
        // maxHeight of 2400 is bound as 2400L and stored as an INTEGER.
        stmt.bindLong(7, entity.getMaxHeight());
        stmt.bindLong(8, entity.getRealMaxHeight());
        // Stored in a REAL column, which SQLite keeps as an 8-byte IEEE double, so the value reads
        // back unchanged through getDouble.
        stmt.bindDouble(9, entity.getHeightScaleRate());
        stmt.bindLong(10, entity.getBackplaneRuleHeight());
        stmt.bindLong(11, entity.getDownCabinetRuleHeight());
        stmt.bindLong(12, entity.getTopLine());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_Case entity) {
        // Must stay identical to the DatabaseStatement overload above; only the statement type
        // differs.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(2, category_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(4, thumbnail_path);
        }
 
        String background_path = entity.getBackground_path();
        if (background_path != null) {
            stmt.bindString(5, background_path);
        }
 
        String update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindString(6, update_at);
        }
        stmt.bindLong(7, entity.getMaxHeight());
        stmt.bindLong(8, entity.getRealMaxHeight());
        stmt.bindDouble(9, entity.getHeightScaleRate());
        stmt.bindLong(10, entity.getBackplaneRuleHeight());
        stmt.bindLong(11, entity.getDownCabinetRuleHeight());
        stmt.bindLong(12, entity.getTopLine());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 0 the key comes
        // from column 0, and a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_Case readEntity(Cursor cursor, int offset) {
        // Argument order must match the 12-parameter Table_Case constructor.
        Table_Case entity = new Table_Case( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // category_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnail_path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // background_path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // update_at
            cursor.getInt(offset + 6), // maxHeight
            cursor.getInt(offset + 7), // realMaxHeight
            cursor.getDouble(offset + 8), // heightScaleRate
            cursor.getInt(offset + 9), // backplaneRuleHeight
            cursor.getInt(offset + 10), // downCabinetRuleHeight
            cursor.getInt(offset + 11) // topLine
        );
        // The returned object is new; the overload below fills an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_Case entity, int offset) {
        // Overwrites all twelve fields, setting nullable ones to null where the column is NULL, so
        // no earlier state of the object remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail_path(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBackground_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdate_at(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // NOT NULL columns are read directly with getInt, without the isNull check used for the
        // nullable columns above.
        entity.setMaxHeight(cursor.getInt(offset + 6));
        entity.setRealMaxHeight(cursor.getInt(offset + 7));
        entity.setHeightScaleRate(cursor.getDouble(offset + 8));
        entity.setBackplaneRuleHeight(cursor.getInt(offset + 9));
        entity.setDownCabinetRuleHeight(cursor.getInt(offset + 10));
        entity.setTopLine(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_Case entity, long rowId) {
        // Receives the rowid of the new row, which with this key column is the id: an insert that
        // produced rowid 5 makes getId() return 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_Case entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_Case entity) {
        // The entity must not be null; a null id marks a case not yet stored, which greenDAO's
        // save() inserts rather than updates.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity mutable, which updateKeyAfterInsert and the in-place readEntity need
        // since both use setters.
        return true;
    }
    
}
