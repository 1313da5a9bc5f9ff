/*
 * Stores and loads Table_Unit objects as rows of the SQLite table TABLE__UNIT through greenDAO's
 * AbstractDao, which calls these hooks during insert, update, load and refresh. createTable and
 * dropTable manage the table. Both bindValues variants copy an entity's 29 fields into statement
 * parameters 1 to 29. readKey and the two readEntity methods copy cursor columns offset to
 * offset+28 back into an entity. The Properties ordinals, the CREATE TABLE column order, the bind
 * indexes (ordinal plus one) and the cursor offsets (offset plus ordinal) must all stay aligned,
 * so adding, removing or reordering a column means editing every one of them together. Booleans
 * are stored as INTEGER 0 or 1, null strings become SQL NULL, and a new row's generated id is
 * written back through updateKeyAfterInsert.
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
 * DAO for table "TABLE__UNIT".
*/
public class Table_UnitDao extends AbstractDao<Table_Unit, Long> {

    /**
     * Table name exposed to callers; createTable and dropTable repeat the same name as a literal,
     * so renaming the table means changing those strings too.
     */
    public static final String TABLENAME = "TABLE__UNIT";

    /**
     * Properties of entity Table_Unit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, the entity field name, a primary-key flag
         * and the column name. The ordinal is the column's position relative to the cursor offset
         * in readEntity, and one less than its bind index in bindValues. Id is the only property
         * flagged as primary key, and it maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Language = new Property(2, String.class, "language", false, "LANGUAGE");
        public final static Property Tw_name = new Property(3, String.class, "tw_name", false, "TW_NAME");
        public final static Property Jp_name = new Property(4, String.class, "jp_name", false, "JP_NAME");
        public final static Property En_name = new Property(5, String.class, "en_name", false, "EN_NAME");
        /**
         * Declared with primitive boolean.class, matching the NOT NULL INTEGER column and the
         * unconditional 1/0 binding in bindValues; the other boolean properties follow the same
         * pattern.
         */
        public final static Property IsPublic = new Property(6, boolean.class, "isPublic", false, "IS_PUBLIC");
        public final static Property Background_url = new Property(7, String.class, "background_url", false, "BACKGROUND_URL");
        public final static Property Background_path = new Property(8, String.class, "background_path", false, "BACKGROUND_PATH");
        public final static Property Background_need_download = new Property(9, boolean.class, "background_need_download", false, "BACKGROUND_NEED_DOWNLOAD");
        public final static Property Tool_update_file_url = new Property(10, String.class, "tool_update_file_url", false, "TOOL_UPDATE_FILE_URL");
        public final static Property Tool_update_file_path = new Property(11, String.class, "tool_update_file_path", false, "TOOL_UPDATE_FILE_PATH");
        public final static Property Tool_update_file_need_download = new Property(12, boolean.class, "tool_update_file_need_download", false, "TOOL_UPDATE_FILE_NEED_DOWNLOAD");
        public final static Property Tool_update_active_file_url = new Property(13, String.class, "tool_update_active_file_url", false, "TOOL_UPDATE_ACTIVE_FILE_URL");
        public final static Property Tool_update_active_file_path = new Property(14, String.class, "tool_update_active_file_path", false, "TOOL_UPDATE_ACTIVE_FILE_PATH");
        public final static Property Tool_update_active_need_download = new Property(15, boolean.class, "tool_update_active_need_download", false, "TOOL_UPDATE_ACTIVE_NEED_DOWNLOAD");
        public final static Property Tool_member_logout_file_url = new Property(16, String.class, "tool_member_logout_file_url", false, "TOOL_MEMBER_LOGOUT_FILE_URL");
        public final static Property Tool_member_logout_file_path = new Property(17, String.class, "tool_member_logout_file_path", false, "TOOL_MEMBER_LOGOUT_FILE_PATH");
        public final static Property Tool_member_logout_file_need_download = new Property(18, boolean.class, "tool_member_logout_file_need_download", false, "TOOL_MEMBER_LOGOUT_FILE_NEED_DOWNLOAD");
        public final static Property Tool_member_file_url = new Property(19, String.class, "tool_member_file_url", false, "TOOL_MEMBER_FILE_URL");
        public final static Property Tool_member_file_path = new Property(20, String.class, "tool_member_file_path", false, "TOOL_MEMBER_FILE_PATH");
        public final static Property Tool_member_file_need_download = new Property(21, boolean.class, "tool_member_file_need_download", false, "TOOL_MEMBER_FILE_NEED_DOWNLOAD");
        public final static Property Tool_group_file_url = new Property(22, String.class, "tool_group_file_url", false, "TOOL_GROUP_FILE_URL");
        public final static Property Tool_group_file_path = new Property(23, String.class, "tool_group_file_path", false, "TOOL_GROUP_FILE_PATH");
        public final static Property Tool_group_file_need_download = new Property(24, boolean.class, "tool_group_file_need_download", false, "TOOL_GROUP_FILE_NEED_DOWNLOAD");
        public final static Property Update_at = new Property(25, String.class, "update_at", false, "UPDATE_AT");
        public final static Property IsAlive = new Property(26, boolean.class, "isAlive", false, "IS_ALIVE");
        public final static Property Tag = new Property(27, String.class, "tag", false, "TAG");
        /**
         * Tag2 has the highest ordinal, 28, so the entity spans 29 columns and the last bind index
         * used is 29.
         */
        public final static Property Tag2 = new Property(28, String.class, "tag2", false, "TAG2");
    }


    /**
     * Builds the DAO from the column and statement configuration alone, with no session attached.
     */
    public Table_UnitDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor but also attaches the DaoSession that owns this DAO.
     */
    public Table_UnitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix keeps its trailing space so the SQL stays well formed. For example, true
        // gives "CREATE TABLE IF NOT EXISTS \"TABLE__UNIT\" (...", and false gives "CREATE TABLE
        // \"TABLE__UNIT\" (...", which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, "_id" declared as INTEGER PRIMARY KEY aliases the rowid, so a row inserted
        // with a NULL id gets a new rowid; that value is what updateKeyAfterInsert later receives.
        // Every boolean column is NOT NULL because bindValues binds each one on every call.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__UNIT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LANGUAGE\" TEXT," + // 2: language
                "\"TW_NAME\" TEXT," + // 3: tw_name
                "\"JP_NAME\" TEXT," + // 4: jp_name
                "\"EN_NAME\" TEXT," + // 5: en_name
                "\"IS_PUBLIC\" INTEGER NOT NULL ," + // 6: isPublic
                "\"BACKGROUND_URL\" TEXT," + // 7: background_url
                "\"BACKGROUND_PATH\" TEXT," + // 8: background_path
                "\"BACKGROUND_NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 9: background_need_download
                "\"TOOL_UPDATE_FILE_URL\" TEXT," + // 10: tool_update_file_url
                "\"TOOL_UPDATE_FILE_PATH\" TEXT," + // 11: tool_update_file_path
                "\"TOOL_UPDATE_FILE_NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 12: tool_update_file_need_download
                "\"TOOL_UPDATE_ACTIVE_FILE_URL\" TEXT," + // 13: tool_update_active_file_url
                "\"TOOL_UPDATE_ACTIVE_FILE_PATH\" TEXT," + // 14: tool_update_active_file_path
                "\"TOOL_UPDATE_ACTIVE_NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 15: tool_update_active_need_download
                "\"TOOL_MEMBER_LOGOUT_FILE_URL\" TEXT," + // 16: tool_member_logout_file_url
                "\"TOOL_MEMBER_LOGOUT_FILE_PATH\" TEXT," + // 17: tool_member_logout_file_path
                "\"TOOL_MEMBER_LOGOUT_FILE_NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 18: tool_member_logout_file_need_download
                "\"TOOL_MEMBER_FILE_URL\" TEXT," + // 19: tool_member_file_url
                "\"TOOL_MEMBER_FILE_PATH\" TEXT," + // 20: tool_member_file_path
                "\"TOOL_MEMBER_FILE_NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 21: tool_member_file_need_download
                "\"TOOL_GROUP_FILE_URL\" TEXT," + // 22: tool_group_file_url
                "\"TOOL_GROUP_FILE_PATH\" TEXT," + // 23: tool_group_file_path
                "\"TOOL_GROUP_FILE_NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 24: tool_group_file_need_download
                "\"UPDATE_AT\" TEXT," + // 25: update_at
                "\"IS_ALIVE\" INTEGER NOT NULL ," + // 26: isAlive
                "\"TAG\" TEXT," + // 27: tag
                "\"TAG2\" TEXT);"); // 28: tag2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement fails when the table is missing; with true, dropping
        // an absent table does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__UNIT\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity using the greenDAO
     * DatabaseStatement wrapper. The SQLiteStatement overload below repeats exactly the same
     * index-to-field mapping, so any change must be made in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_Unit entity) {
        // The statement may be reused across entities. Strings that are null are skipped rather
        // than bound, so without this reset a null field would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // The id goes to parameter 1. Leaving it unbound when null keeps it NULL after
        // clearBindings, which lets SQLite assign the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each nullable string field follows the same rule: it is bound at its ordinal plus one
        // only when non-null, and otherwise stays NULL from clearBindings.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(3, language);
        }
 
        String tw_name = entity.getTw_name();
        if (tw_name != null) {
            stmt.bindString(4, tw_name);
        }
 
        String jp_name = entity.getJp_name();
        if (jp_name != null) {
            stmt.bindString(5, jp_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(6, en_name);
        }
        // Booleans are always bound, as 1 or 0. For example, getIsPublic() true binds 1L at index
        // 7, which readEntity turns back into true because the stored value is not zero.
        stmt.bindLong(7, entity.getIsPublic() ? 1L: 0L);
 
        String background_url = entity.getBackground_url();
        if (background_url != null) {
            stmt.bindString(8, background_url);
        }
 
        String background_path = entity.getBackground_path();
        if (background_path != null) {
            stmt.bindString(9, background_path);
        }
        // Parameter 10 corresponds to ordinal 9, background_need_download. The same
        // ordinal-plus-one rule places every later flag, up to isAlive at 27.
        stmt.bindLong(10, entity.getBackground_need_download() ? 1L: 0L);
 
        String tool_update_file_url = entity.getTool_update_file_url();
        if (tool_update_file_url != null) {
            stmt.bindString(11, tool_update_file_url);
        }
 
        String tool_update_file_path = entity.getTool_update_file_path();
        if (tool_update_file_path != null) {
            stmt.bindString(12, tool_update_file_path);
        }
        stmt.bindLong(13, entity.getTool_update_file_need_download() ? 1L: 0L);
 
        String tool_update_active_file_url = entity.getTool_update_active_file_url();
        if (tool_update_active_file_url != null) {
            stmt.bindString(14, tool_update_active_file_url);
        }
 
        String tool_update_active_file_path = entity.getTool_update_active_file_path();
        if (tool_update_active_file_path != null) {
            stmt.bindString(15, tool_update_active_file_path);
        }
        stmt.bindLong(16, entity.getTool_update_active_need_download() ? 1L: 0L);
 
        String tool_member_logout_file_url = entity.getTool_member_logout_file_url();
        if (tool_member_logout_file_url != null) {
            stmt.bindString(17, tool_member_logout_file_url);
        }
 
        String tool_member_logout_file_path = entity.getTool_member_logout_file_path();
        if (tool_member_logout_file_path != null) {
            stmt.bindString(18, tool_member_logout_file_path);
        }
        stmt.bindLong(19, entity.getTool_member_logout_file_need_download() ? 1L: 0L);
 
        String tool_member_file_url = entity.getTool_member_file_url();
        if (tool_member_file_url != null) {
            stmt.bindString(20, tool_member_file_url);
        }
 
        String tool_member_file_path = entity.getTool_member_file_path();
        if (tool_member_file_path != null) {
            stmt.bindString(21, tool_member_file_path);
        }
        stmt.bindLong(22, entity.getTool_member_file_need_download() ? 1L: 0L);
 
        String tool_group_file_url = entity.getTool_group_file_url();
        if (tool_group_file_url != null) {
            stmt.bindString(23, tool_group_file_url);
        }
 
        String tool_group_file_path = entity.getTool_group_file_path();
        if (tool_group_file_path != null) {
            stmt.bindString(24, tool_group_file_path);
        }
        stmt.bindLong(25, entity.getTool_group_file_need_download() ? 1L: 0L);
 
        // update_at is bound as plain text exactly as the entity holds it. No date parsing or
        // formatting happens in this DAO.
        String update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindString(26, update_at);
        }
        stmt.bindLong(27, entity.getIsAlive() ? 1L: 0L);
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(28, tag);
        }
 
        String tag2 = entity.getTag2();
        if (tag2 != null) {
            // Parameter 29 is the last one and matches ordinal 28, the final column in
            // createTable.
            stmt.bindString(29, tag2);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, used when greenDAO works with a raw Android
     * SQLiteStatement. Keep the indexes in step with the other overload and with Properties.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_Unit entity) {
        // Clears the bindings for the same reason as the other overload: a null string skipped
        // below must not inherit a value from the previously bound entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // The id is bound at 1 only when set, so an insert of a new entity leaves "_id" NULL and
        // SQLite picks the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(3, language);
        }
 
        String tw_name = entity.getTw_name();
        if (tw_name != null) {
            stmt.bindString(4, tw_name);
        }
 
        String jp_name = entity.getJp_name();
        if (jp_name != null) {
            stmt.bindString(5, jp_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(6, en_name);
        }
        // isPublic is written as 1 or 0 at index 7, regardless of any other field.
        stmt.bindLong(7, entity.getIsPublic() ? 1L: 0L);
 
        String background_url = entity.getBackground_url();
        if (background_url != null) {
            stmt.bindString(8, background_url);
        }
 
        String background_path = entity.getBackground_path();
        if (background_path != null) {
            stmt.bindString(9, background_path);
        }
        stmt.bindLong(10, entity.getBackground_need_download() ? 1L: 0L);
 
        String tool_update_file_url = entity.getTool_update_file_url();
        if (tool_update_file_url != null) {
            stmt.bindString(11, tool_update_file_url);
        }
 
        String tool_update_file_path = entity.getTool_update_file_path();
        if (tool_update_file_path != null) {
            stmt.bindString(12, tool_update_file_path);
        }
        stmt.bindLong(13, entity.getTool_update_file_need_download() ? 1L: 0L);
 
        String tool_update_active_file_url = entity.getTool_update_active_file_url();
        if (tool_update_active_file_url != null) {
            stmt.bindString(14, tool_update_active_file_url);
        }
 
        String tool_update_active_file_path = entity.getTool_update_active_file_path();
        if (tool_update_active_file_path != null) {
            stmt.bindString(15, tool_update_active_file_path);
        }
        stmt.bindLong(16, entity.getTool_update_active_need_download() ? 1L: 0L);
 
        String tool_member_logout_file_url = entity.getTool_member_logout_file_url();
        if (tool_member_logout_file_url != null) {
            stmt.bindString(17, tool_member_logout_file_url);
        }
 
        String tool_member_logout_file_path = entity.getTool_member_logout_file_path();
        if (tool_member_logout_file_path != null) {
            stmt.bindString(18, tool_member_logout_file_path);
        }
        stmt.bindLong(19, entity.getTool_member_logout_file_need_download() ? 1L: 0L);
 
        String tool_member_file_url = entity.getTool_member_file_url();
        if (tool_member_file_url != null) {
            stmt.bindString(20, tool_member_file_url);
        }
 
        String tool_member_file_path = entity.getTool_member_file_path();
        if (tool_member_file_path != null) {
            stmt.bindString(21, tool_member_file_path);
        }
        stmt.bindLong(22, entity.getTool_member_file_need_download() ? 1L: 0L);
 
        String tool_group_file_url = entity.getTool_group_file_url();
        if (tool_group_file_url != null) {
            stmt.bindString(23, tool_group_file_url);
        }
 
        String tool_group_file_path = entity.getTool_group_file_path();
        if (tool_group_file_path != null) {
            stmt.bindString(24, tool_group_file_path);
        }
        stmt.bindLong(25, entity.getTool_group_file_need_download() ? 1L: 0L);
 
        String update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindString(26, update_at);
        }
        // isAlive at index 27 follows the same 1/0 encoding, and readEntity decodes it at
        // offset+26.
        stmt.bindLong(27, entity.getIsAlive() ? 1L: 0L);
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(28, tag);
        }
 
        String tag2 = entity.getTag2();
        if (tag2 != null) {
            // tag2 at index 29 closes the mapping. A column appended to the table would need index
            // 30 here and in the other overload.
            stmt.bindString(29, tag2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block. The offset lets greenDAO
        // read this entity from a cursor whose columns start later, such as a joined query. A NULL
        // "_id" yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Table_Unit readEntity(Cursor cursor, int offset) {
        // Creates a new entity through its all-field constructor, passing values in ordinal order.
        // String columns become null when NULL. Boolean columns are read with getShort and
        // compared to zero without a NULL check, because createTable makes them NOT NULL. For
        // example, a stored 0 gives false and any nonzero value gives true.
        Table_Unit entity = new Table_Unit(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // language
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tw_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jp_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // en_name
            cursor.getShort(offset + 6) != 0, // isPublic
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // background_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // background_path
            cursor.getShort(offset + 9) != 0, // background_need_download
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tool_update_file_url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tool_update_file_path
            cursor.getShort(offset + 12) != 0, // tool_update_file_need_download
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tool_update_active_file_url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tool_update_active_file_path
            cursor.getShort(offset + 15) != 0, // tool_update_active_need_download
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // tool_member_logout_file_url
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // tool_member_logout_file_path
            cursor.getShort(offset + 18) != 0, // tool_member_logout_file_need_download
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // tool_member_file_url
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // tool_member_file_path
            cursor.getShort(offset + 21) != 0, // tool_member_file_need_download
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // tool_group_file_url
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // tool_group_file_path
            cursor.getShort(offset + 24) != 0, // tool_group_file_need_download
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // update_at
            cursor.getShort(offset + 26) != 0, // isAlive
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // tag
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28) // tag2
        );
        // Returns the newly built instance. The cursor is not moved here, so callers control its
        // position.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the cursor row, for example when
     * refreshing an object already in memory. All 29 columns are reassigned, so nothing from the
     * old state survives.
     */
    @Override
    public void readEntity(Cursor cursor, Table_Unit entity, int offset) {
        // A NULL "_id" sets the id to null instead of 0, keeping hasKey consistent with what is
        // stored.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLanguage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTw_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJp_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEn_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The flag is decoded as getShort != 0, matching the 1/0 written by bindValues; each
        // boolean setter below uses the same test at its own offset.
        entity.setIsPublic(cursor.getShort(offset + 6) != 0);
        entity.setBackground_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBackground_path(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBackground_need_download(cursor.getShort(offset + 9) != 0);
        entity.setTool_update_file_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTool_update_file_path(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTool_update_file_need_download(cursor.getShort(offset + 12) != 0);
        entity.setTool_update_active_file_url(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTool_update_active_file_path(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTool_update_active_need_download(cursor.getShort(offset + 15) != 0);
        entity.setTool_member_logout_file_url(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTool_member_logout_file_path(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTool_member_logout_file_need_download(cursor.getShort(offset + 18) != 0);
        entity.setTool_member_file_url(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTool_member_file_path(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTool_member_file_need_download(cursor.getShort(offset + 21) != 0);
        entity.setTool_group_file_url(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTool_group_file_path(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setTool_group_file_need_download(cursor.getShort(offset + 24) != 0);
        entity.setUpdate_at(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsAlive(cursor.getShort(offset + 26) != 0);
        entity.setTag(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // The last column read is offset+28, the same position the constructor-based readEntity
        // uses for tag2.
        entity.setTag2(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
     }
    
    /**
     * Called after an insert with the rowid that SQLite generated or kept. It stores that rowid in
     * the entity's id, so a newly saved entity can later be updated or deleted by key, and returns
     * the same value boxed as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Table_Unit entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's id as the primary key. A null entity gives null instead of throwing,
     * and so does an entity not yet inserted.
     */
    @Override
    public Long getKey(Table_Unit entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Table_Unit entity) {
        // Reports whether the entity already carries an id. Unlike getKey it reads the entity
        // directly, so the caller must pass a non-null entity.
        return entity.getId() != null;
    }

    /**
     * Returning true tells greenDAO that entities of this type may be changed after loading, so
     * update and refresh operations are allowed on them.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
