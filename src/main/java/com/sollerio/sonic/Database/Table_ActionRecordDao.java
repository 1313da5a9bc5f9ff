/*
 * Maps Table_ActionRecord objects to the six-column TABLE__ACTION_RECORD table and back for
 * greenDAO's AbstractDao. Writing goes from the entity through bindValues to statement parameters
 * 1 to 6, and reading goes from cursor columns offset+0 to offset+5 through readEntity, with
 * readKey pulling just the id. After an insert, updateKeyAfterInsert stores the new rowid in the
 * entity, and getKey and hasKey then let the base class find or save it by that id. Properties,
 * createTable, both bindValues overloads and both readEntity methods must all keep the same column
 * order.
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
 * DAO mapping Table_ActionRecord to TABLE__ACTION_RECORD with a Long key assigned on insert.
 */
public class Table_ActionRecordDao extends AbstractDao<Table_ActionRecord, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "TABLE__ACTION_RECORD";

    /**
     * Properties of entity Table_ActionRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position, which equals the cursor offset
         * used in readEntity; true marks "_id" as the key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property File_id = new Property(1, String.class, "file_id", false, "FILE_ID");
        public final static Property Action = new Property(2, String.class, "action", false, "ACTION");
        public final static Property Longitude = new Property(3, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(4, String.class, "latitude", false, "LATITUDE");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
    }


    public Table_ActionRecordDao(DaoConfig config) {
        super(config);
    }

    public Table_ActionRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Plain INTEGER PRIMARY KEY without AUTOINCREMENT: the id aliases the rowid, so after the
        // highest row is deleted SQLite may hand its id to the next insert.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__ACTION_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_ID\" TEXT," + // 1: file_id
                "\"ACTION\" TEXT," + // 2: action
                "\"LONGITUDE\" TEXT," + // 3: longitude
                "\"LATITUDE\" TEXT," + // 4: latitude
                "\"DATE\" TEXT);"); // 5: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws instead of passing silently.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__ACTION_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_ActionRecord entity) {
        // Clearing first makes each null field skipped below bind as NULL instead of keeping the
        // previous entity's value. A null id lets SQLite pick the rowid on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Statement parameters are 1-based while Property positions are 0-based, so file_id at
        // position 1 binds as parameter 2, and date at position 5 as parameter 6.
        String file_id = entity.getFile_id();
        if (file_id != null) {
            stmt.bindString(2, file_id);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(4, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(5, latitude);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_ActionRecord entity) {
        // Must stay identical to the DatabaseStatement overload above; only the statement type
        // differs.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String file_id = entity.getFile_id();
        if (file_id != null) {
            stmt.bindString(2, file_id);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(4, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(5, latitude);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 3 the id is
        // read from column 3; a NULL id comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_ActionRecord readEntity(Cursor cursor, int offset) {
        // Builds a fresh object from six consecutive columns; each NULL column becomes a null
        // field because every field is an object type.
        Table_ActionRecord entity = new Table_ActionRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // file_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // action
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // latitude
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_ActionRecord entity, int offset) {
        // Overwrites every field of the given object, including with null, so nothing from its
        // earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFile_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_ActionRecord entity, long rowId) {
        // Called by greenDAO after an insert with the rowid SQLite assigned, which is the new id
        // since "_id" aliases the rowid; an insert that got rowid 12 leaves getId() returning 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_ActionRecord entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_ActionRecord entity) {
        // The entity must not be null here; a null id means the record was never stored, and
        // greenDAO's save() uses this to choose insert over update.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity mutable, which updateKeyAfterInsert and the in-place readEntity rely
        // on since both write through setters.
        return true;
    }
    
}
