/*
 * Maps Table_CaseInfo objects to the seven-column TABLE__CASE_INFO table for greenDAO's
 * AbstractDao. Unlike a generated id, the key comes from outside, so the value in case_id before
 * insert decides which row is written. Writes go from the entity through bindValues to parameters
 * 1 to 7, and reads go from cursor columns offset+0 to offset+6 through readEntity. After an
 * insert, updateKeyAfterInsert copies the stored rowid into case_id. Property positions, the
 * CREATE TABLE columns, bind indexes and cursor offsets must stay in the same order.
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
 * DAO mapping Table_CaseInfo to TABLE__CASE_INFO. The key column is CASE_ID, the id of the case the
 * info belongs to, so load and deleteByKey take the case id.
 */
public class Table_CaseInfoDao extends AbstractDao<Table_CaseInfo, Long> {

    public static final String TABLENAME = "TABLE__CASE_INFO";

    /**
     * Properties of entity Table_CaseInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property's column is CASE_ID, so queries on the key must use that name; this
         * table has no "_id" column.
         */
        public final static Property Case_id = new Property(0, Long.class, "case_id", true, "CASE_ID");
        public final static Property Project_name = new Property(1, String.class, "project_name", false, "PROJECT_NAME");
        public final static Property Person_name = new Property(2, String.class, "person_name", false, "PERSON_NAME");
        public final static Property Tel = new Property(3, String.class, "tel", false, "TEL");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
    }


    public Table_CaseInfoDao(DaoConfig config) {
        super(config);
    }

    public Table_CaseInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table keeps its old columns even if this statement
        // changes.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CASE_ID is the INTEGER PRIMARY KEY, so it aliases the rowid. Callers always give it on
        // insert.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__CASE_INFO\" (" + //
                "\"CASE_ID\" INTEGER PRIMARY KEY ," + // 0: case_id
                "\"PROJECT_NAME\" TEXT," + // 1: project_name
                "\"PERSON_NAME\" TEXT," + // 2: person_name
                "\"TEL\" TEXT," + // 3: tel
                "\"EMAIL\" TEXT," + // 4: email
                "\"ADDRESS\" TEXT," + // 5: address
                "\"REMARK\" TEXT);"); // 6: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__CASE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_CaseInfo entity) {
        // Clearing first makes each null field skipped below bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // If case_id is null, parameter 1 stays NULL and SQLite assigns a rowid itself; that rowid
        // then becomes case_id via updateKeyAfterInsert and need not match any case.
        Long case_id = entity.getCase_id();
        if (case_id != null) {
            stmt.bindLong(1, case_id);
        }
 
        // Parameters are 1-based, so project_name at Property position 1 binds as 2 and remark at
        // position 6 as 7.
        String project_name = entity.getProject_name();
        if (project_name != null) {
            stmt.bindString(2, project_name);
        }
 
        String person_name = entity.getPerson_name();
        if (person_name != null) {
            stmt.bindString(3, person_name);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(4, tel);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_CaseInfo entity) {
        // Must stay identical to the DatabaseStatement overload above; only the statement type
        // differs.
        stmt.clearBindings();
 
        Long case_id = entity.getCase_id();
        if (case_id != null) {
            stmt.bindLong(1, case_id);
        }
 
        String project_name = entity.getProject_name();
        if (project_name != null) {
            stmt.bindString(2, project_name);
        }
 
        String person_name = entity.getPerson_name();
        if (person_name != null) {
            stmt.bindString(3, person_name);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(4, tel);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor; a NULL key column yields null,
        // not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_CaseInfo readEntity(Cursor cursor, int offset) {
        // Builds a new object from seven consecutive columns; every field is nullable, so each
        // read checks isNull first.
        Table_CaseInfo entity = new Table_CaseInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // case_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // project_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // person_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tel
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // address
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_CaseInfo entity, int offset) {
        // Fills the given object in place and overwrites every field, nulls included.
        entity.setCase_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProject_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPerson_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_CaseInfo entity, long rowId) {
        // When case_id was given, SQLite stores the row under that value, so rowId equals it:
        // inserting info for case 7 returns 7 and leaves case_id at 7.
        entity.setCase_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_CaseInfo entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getCase_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_CaseInfo entity) {
        // When case_id is set before the first write, this is already true for a row not yet
        // stored; greenDAO's save() updates whenever hasKey is true, so such a first write must go
        // through insert or insertOrReplace.
        return entity.getCase_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity mutable, which updateKeyAfterInsert and the in-place readEntity need
        // since both call setters.
        return true;
    }
    
}
