/*
 * Translates Table_File objects to and from SQLite rows for greenDAO's AbstractDao, which drives
 * insert, update, load and delete and calls the hooks defined here. On write, bindValues copies
 * the entity's getters into a prepared statement. On read, readEntity builds or refreshes an
 * entity from cursor columns, and readKey pulls out the key alone. After an insert,
 * updateKeyAfterInsert stores the row id back into the entity, so getKey and hasKey then see it.
 * Any column change has to be made together in the DDL, Properties, both bindValues overloads,
 * both readEntity methods and the Table_File constructor.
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
 * DAO mapping Table_File to TABLE__FILE. The key is the server's id of the archive entry. Column
 * order in createTable, the Properties ordinals, the bind indices and the cursor offsets all
 * follow one numbering, from 0 for "_id" to 23 for OLD_DATE.
 */
public class Table_FileDao extends AbstractDao<Table_File, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TABLE__FILE";

    /**
     * Properties of entity Table_File.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal must equal the column's position in createTable, and only Id
         * has the primary-key flag set.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Button_id = new Property(1, Long.class, "button_id", false, "BUTTON_ID");
        /**
         * long.class rather than Long.class marks a primitive field, matching the NOT NULL column
         * and the unconditional bind.
         */
        public final static Property Parent_id = new Property(2, long.class, "parent_id", false, "PARENT_ID");
        public final static Property File_id = new Property(3, Long.class, "file_id", false, "FILE_ID");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Date = new Property(7, String.class, "date", false, "DATE");
        public final static Property Order = new Property(8, int.class, "order", false, "ORDER");
        public final static Property Thumbnail_url = new Property(9, String.class, "thumbnail_url", false, "THUMBNAIL_URL");
        public final static Property Thumbnail_path = new Property(10, String.class, "thumbnail_path", false, "THUMBNAIL_PATH");
        public final static Property File_url = new Property(11, String.class, "file_url", false, "FILE_URL");
        public final static Property File_path = new Property(12, String.class, "file_path", false, "FILE_PATH");
        public final static Property File_extension = new Property(13, String.class, "file_extension", false, "FILE_EXTENSION");
        public final static Property Mime_type = new Property(14, String.class, "mime_type", false, "MIME_TYPE");
        public final static Property Size = new Property(15, int.class, "size", false, "SIZE");
        public final static Property CurrentSize = new Property(16, int.class, "currentSize", false, "CURRENT_SIZE");
        /**
         * The boolean properties are declared boolean.class but live in INTEGER columns as 1 or 0.
         */
        public final static Property File_needDownload = new Property(17, boolean.class, "file_needDownload", false, "FILE_NEED_DOWNLOAD");
        public final static Property IsLike = new Property(18, boolean.class, "isLike", false, "IS_LIKE");
        public final static Property IsAlive = new Property(19, boolean.class, "isAlive", false, "IS_ALIVE");
        public final static Property Old_name = new Property(20, String.class, "old_name", false, "OLD_NAME");
        public final static Property Old_description = new Property(21, String.class, "old_description", false, "OLD_DESCRIPTION");
        public final static Property Old_thumbnail_url = new Property(22, String.class, "old_thumbnail_url", false, "OLD_THUMBNAIL_URL");
        /**
         * Ordinal 23 is the last one, so a new column would take ordinal 24 and bind index 25.
         */
        public final static Property Old_date = new Property(23, String.class, "old_date", false, "OLD_DATE");
    }


    public Table_FileDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as above, but also hands daoSession to AbstractDao.
     */
    public Table_FileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is, so a changed column list here
        // never reaches a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ORDER is an SQL keyword; it works as a column because every column name is quoted.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BUTTON_ID\" INTEGER," + // 1: button_id
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 2: parent_id
                "\"FILE_ID\" INTEGER," + // 3: file_id
                "\"TYPE\" TEXT," + // 4: type
                "\"NAME\" TEXT," + // 5: name
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"DATE\" TEXT," + // 7: date
                "\"ORDER\" INTEGER NOT NULL ," + // 8: order
                "\"THUMBNAIL_URL\" TEXT," + // 9: thumbnail_url
                "\"THUMBNAIL_PATH\" TEXT," + // 10: thumbnail_path
                "\"FILE_URL\" TEXT," + // 11: file_url
                "\"FILE_PATH\" TEXT," + // 12: file_path
                "\"FILE_EXTENSION\" TEXT," + // 13: file_extension
                "\"MIME_TYPE\" TEXT," + // 14: mime_type
                "\"SIZE\" INTEGER NOT NULL ," + // 15: size
                "\"CURRENT_SIZE\" INTEGER NOT NULL ," + // 16: currentSize
                "\"FILE_NEED_DOWNLOAD\" INTEGER NOT NULL ," + // 17: file_needDownload
                "\"IS_LIKE\" INTEGER NOT NULL ," + // 18: isLike
                "\"IS_ALIVE\" INTEGER NOT NULL ," + // 19: isAlive
                "\"OLD_NAME\" TEXT," + // 20: old_name
                "\"OLD_DESCRIPTION\" TEXT," + // 21: old_description
                "\"OLD_THUMBNAIL_URL\" TEXT," + // 22: old_thumbnail_url
                "\"OLD_DATE\" TEXT);"); // 23: old_date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL fail. Either way, dropping
        // the table removes every stored entry.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_File entity) {
        // Clearing first makes each null field skipped below bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // Each bind index is the column number plus one, because statement parameters start at 1
        // while columns and ordinals start at 0; id, column 0, binds at 1.
        Long id = entity.getId();
        // A null id leaves _id NULL. Since _id is an INTEGER PRIMARY KEY, SQLite then picks the
        // row id itself, and updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long button_id = entity.getButton_id();
        if (button_id != null) {
            stmt.bindLong(2, button_id);
        }
        // NOT NULL columns are bound unconditionally from primitives; a top-level entry binds 0
        // here.
        stmt.bindLong(3, entity.getParent_id());
 
        Long file_id = entity.getFile_id();
        if (file_id != null) {
            stmt.bindLong(4, file_id);
        }
 
        String type = entity.getType();
        // Text columns get SQL NULL when the field is null, so a later read returns null, not an
        // empty string.
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(8, date);
        }
        // order, column 8, binds at 9 and is always written; a fresh entity stores 0.
        stmt.bindLong(9, entity.getOrder());
 
        String thumbnail_url = entity.getThumbnail_url();
        if (thumbnail_url != null) {
            stmt.bindString(10, thumbnail_url);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(11, thumbnail_path);
        }
 
        String file_url = entity.getFile_url();
        if (file_url != null) {
            stmt.bindString(12, file_url);
        }
 
        String file_path = entity.getFile_path();
        if (file_path != null) {
            stmt.bindString(13, file_path);
        }
 
        String file_extension = entity.getFile_extension();
        if (file_extension != null) {
            stmt.bindString(14, file_extension);
        }
 
        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(15, mime_type);
        }
        // size and currentSize, columns 15 and 16, bind at 16 and 17 and are written even when
        // they are 0.
        stmt.bindLong(16, entity.getSize());
        stmt.bindLong(17, entity.getCurrentSize());
        // Booleans become 1L for true and 0L for false because the columns are INTEGER; readEntity
        // turns them back with != 0.
        stmt.bindLong(18, entity.getFile_needDownload() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsLike() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsAlive() ? 1L: 0L);
 
        // The old_ values are written independently of the plain ones. Equal values are stored
        // twice, and nothing here compares them.
        String old_name = entity.getOld_name();
        if (old_name != null) {
            stmt.bindString(21, old_name);
        }
 
        String old_description = entity.getOld_description();
        if (old_description != null) {
            stmt.bindString(22, old_description);
        }
 
        String old_thumbnail_url = entity.getOld_thumbnail_url();
        if (old_thumbnail_url != null) {
            stmt.bindString(23, old_thumbnail_url);
        }
 
        String old_date = entity.getOld_date();
        if (old_date != null) {
            // old_date, the last column (23), binds at 24, the highest index this statement uses.
            stmt.bindString(24, old_date);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_File entity) {
        // Must stay identical to the DatabaseStatement overload above; only the statement type
        // differs.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long button_id = entity.getButton_id();
        if (button_id != null) {
            stmt.bindLong(2, button_id);
        }
        stmt.bindLong(3, entity.getParent_id());
 
        Long file_id = entity.getFile_id();
        if (file_id != null) {
            stmt.bindLong(4, file_id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(8, date);
        }
        stmt.bindLong(9, entity.getOrder());
 
        String thumbnail_url = entity.getThumbnail_url();
        if (thumbnail_url != null) {
            stmt.bindString(10, thumbnail_url);
        }
 
        String thumbnail_path = entity.getThumbnail_path();
        if (thumbnail_path != null) {
            stmt.bindString(11, thumbnail_path);
        }
 
        String file_url = entity.getFile_url();
        if (file_url != null) {
            stmt.bindString(12, file_url);
        }
 
        String file_path = entity.getFile_path();
        if (file_path != null) {
            stmt.bindString(13, file_path);
        }
 
        String file_extension = entity.getFile_extension();
        if (file_extension != null) {
            stmt.bindString(14, file_extension);
        }
 
        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(15, mime_type);
        }
        stmt.bindLong(16, entity.getSize());
        stmt.bindLong(17, entity.getCurrentSize());
        // A liked, live entry that still needs downloading binds 1, 1, 1 at indices 18 to 20; with
        // all three false it binds 0, 0, 0.
        stmt.bindLong(18, entity.getFile_needDownload() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsLike() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsAlive() ? 1L: 0L);
 
        String old_name = entity.getOld_name();
        if (old_name != null) {
            stmt.bindString(21, old_name);
        }
 
        String old_description = entity.getOld_description();
        if (old_description != null) {
            stmt.bindString(22, old_description);
        }
 
        String old_thumbnail_url = entity.getOld_thumbnail_url();
        if (old_thumbnail_url != null) {
            stmt.bindString(23, old_thumbnail_url);
        }
 
        String old_date = entity.getOld_date();
        if (old_date != null) {
            stmt.bindString(24, old_date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset + 0, and a NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_File readEntity(Cursor cursor, int offset) {
        // Passes the columns to the Table_File constructor in column order. With offset 0, name
        // comes from column 5; with a nonzero offset, as when the entity's columns start later in
        // a result row, every index shifts by the same amount.
        Table_File entity = new Table_File( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // button_id
            cursor.getLong(offset + 2), // parent_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // file_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // date
            cursor.getInt(offset + 8), // order
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbnail_url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbnail_path
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // file_url
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // file_path
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // file_extension
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mime_type
            cursor.getInt(offset + 15), // size
            cursor.getInt(offset + 16), // currentSize
            cursor.getShort(offset + 17) != 0, // file_needDownload
            cursor.getShort(offset + 18) != 0, // isLike
            cursor.getShort(offset + 19) != 0, // isAlive
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // old_name
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // old_description
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // old_thumbnail_url
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // old_date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_File entity, int offset) {
        // Refreshes an existing object in place by overwriting all 24 fields. A NULL column
        // therefore sets its field to null instead of leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setButton_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // NOT NULL columns are read without an isNull check, because the schema keeps NULL out of
        // them.
        entity.setParent_id(cursor.getLong(offset + 2));
        entity.setFile_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOrder(cursor.getInt(offset + 8));
        entity.setThumbnail_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbnail_path(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFile_url(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFile_path(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFile_extension(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMime_type(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSize(cursor.getInt(offset + 15));
        entity.setCurrentSize(cursor.getInt(offset + 16));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean, and any other nonzero
        // value also reads as true.
        entity.setFile_needDownload(cursor.getShort(offset + 17) != 0);
        entity.setIsLike(cursor.getShort(offset + 18) != 0);
        entity.setIsAlive(cursor.getShort(offset + 19) != 0);
        entity.setOld_name(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOld_description(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setOld_thumbnail_url(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setOld_date(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_File entity, long rowId) {
        // rowId is the row id SQLite reports for the insert. Because _id is an INTEGER PRIMARY
        // KEY, it equals _id, whether that was bound from a server id or chosen by SQLite. Writing
        // it back lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_File entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_File entity) {
        // True once an id is set, either from the server or by updateKeyAfterInsert; an entry with
        // a null id counts as new.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing rows of this entity may be updated
        // through their key.
        return true;
    }
    
}
