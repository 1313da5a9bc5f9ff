package com.sollerio.sonic.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO mapping Table_Element to TABLE__ELEMENT with a Long key. Column order in createTable, the
 * Properties ordinals, the bind indices and the cursor offsets all follow one numbering, from 0
 * for "_id" to 18 for DESKTOP_ID. A change to one must be made in all of them.
 */
public class Table_ElementDao extends AbstractDao<Table_Element, Long> {

    /**
     * The same quoted name is spelled out in createTable and dropTable, so a rename must change
     * all three.
     */
    public static final String TABLENAME = "TABLE__ELEMENT";

    /**
     * Properties of entity Table_Element.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position. It is also the cursor offset in readEntity and one
         * less than the bind index in bindValues. For example, Incase_id has ordinal 1, bind index
         * 2 and cursor offset + 1. Reordering here requires matching changes in createTable, both
         * bindValues and both readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Incase_id = new Property(1, int.class, "incase_id", false, "INCASE_ID");
        public final static Property Case_id = new Property(2, Long.class, "case_id", false, "CASE_ID");
        /**
         * Product_id sits at ordinal 3, before Img_path. The constructor and every reader and
         * binder below use this order, even though the entity's getters are declared in a
         * different order.
         */
        public final static Property Product_id = new Property(3, Long.class, "product_id", false, "PRODUCT_ID");
        public final static Property Img_path = new Property(4, String.class, "img_path", false, "IMG_PATH");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property X = new Property(6, int.class, "x", false, "X");
        public final static Property Y = new Property(7, int.class, "y", false, "Y");
        public final static Property Width = new Property(8, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(9, int.class, "height", false, "HEIGHT");
        /**
         * Stored as REAL, bound with bindDouble and read with getDouble, so fractional ratios keep
         * their precision.
         */
        public final static Property HeightToWidthRate = new Property(10, double.class, "heightToWidthRate", false, "HEIGHT_TO_WIDTH_RATE");
        public final static Property RuleWidth = new Property(11, String.class, "ruleWidth", false, "RULE_WIDTH");
        public final static Property RuleHeight = new Property(12, String.class, "ruleHeight", false, "RULE_HEIGHT");
        public final static Property Rules = new Property(13, String.class, "rules", false, "RULES");
        public final static Property LeftBlock_id = new Property(14, int.class, "leftBlock_id", false, "LEFT_BLOCK_ID");
        public final static Property RightBlock_id = new Property(15, int.class, "rightBlock_id", false, "RIGHT_BLOCK_ID");
        public final static Property TopBlock_id = new Property(16, int.class, "topBlock_id", false, "TOP_BLOCK_ID");
        public final static Property DownBlock_id = new Property(17, int.class, "downBlock_id", false, "DOWN_BLOCK_ID");
        public final static Property Desktop_id = new Property(18, int.class, "desktop_id", false, "DESKTOP_ID");
    }


    public Table_ElementDao(DaoConfig config) {
        super(config);
    }

    public Table_ElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement also succeeds when the table already exists. With
        // false, it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" uses AUTOINCREMENT, so ids of deleted rows are never handed out again, unlike
        // TABLE__CATEGORY. CASE_ID and PRODUCT_ID are nullable because their fields are Long.
        // Every int and double field is NOT NULL because readEntity reads it without a null check.
        // The nullable columns (CASE_ID, PRODUCT_ID, IMG_PATH, RULE_WIDTH, RULE_HEIGHT, RULES) are
        // exactly the ones bound and read with null checks. The NOT NULL columns map to primitive
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE__ELEMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INCASE_ID\" INTEGER NOT NULL ," + // 1: incase_id
                "\"CASE_ID\" INTEGER," + // 2: case_id
                "\"PRODUCT_ID\" INTEGER," + // 3: product_id
                "\"IMG_PATH\" TEXT," + // 4: img_path
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"X\" INTEGER NOT NULL ," + // 6: x
                "\"Y\" INTEGER NOT NULL ," + // 7: y
                "\"WIDTH\" INTEGER NOT NULL ," + // 8: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 9: height
                "\"HEIGHT_TO_WIDTH_RATE\" REAL NOT NULL ," + // 10: heightToWidthRate
                "\"RULE_WIDTH\" TEXT," + // 11: ruleWidth
                "\"RULE_HEIGHT\" TEXT," + // 12: ruleHeight
                "\"RULES\" TEXT," + // 13: rules
                "\"LEFT_BLOCK_ID\" INTEGER NOT NULL ," + // 14: leftBlock_id
                "\"RIGHT_BLOCK_ID\" INTEGER NOT NULL ," + // 15: rightBlock_id
                "\"TOP_BLOCK_ID\" INTEGER NOT NULL ," + // 16: topBlock_id
                "\"DOWN_BLOCK_ID\" INTEGER NOT NULL ," + // 17: downBlock_id
                "\"DESKTOP_ID\" INTEGER NOT NULL );"); // 18: desktop_id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE__ELEMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Table_Element entity) {
        // The same statement is reused for many entities. Clearing it first makes each null field
        // skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite picks the next AUTOINCREMENT value on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // incase_id is a primitive int, so it is always bound. case_id and product_id below are
        // Long and become NULL when unset.
        stmt.bindLong(2, entity.getIncase_id());
 
        Long case_id = entity.getCase_id();
        if (case_id != null) {
            stmt.bindLong(3, case_id);
        }
 
        Long product_id = entity.getProduct_id();
        if (product_id != null) {
            stmt.bindLong(4, product_id);
        }
 
        String img_path = entity.getImg_path();
        if (img_path != null) {
            stmt.bindString(5, img_path);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getX());
        stmt.bindLong(8, entity.getY());
        stmt.bindLong(9, entity.getWidth());
        stmt.bindLong(10, entity.getHeight());
        stmt.bindDouble(11, entity.getHeightToWidthRate());
 
        String ruleWidth = entity.getRuleWidth();
        if (ruleWidth != null) {
            stmt.bindString(12, ruleWidth);
        }
 
        String ruleHeight = entity.getRuleHeight();
        if (ruleHeight != null) {
            stmt.bindString(13, ruleHeight);
        }
 
        String rules = entity.getRules();
        if (rules != null) {
            stmt.bindString(14, rules);
        }
        stmt.bindLong(15, entity.getLeftBlock_id());
        stmt.bindLong(16, entity.getRightBlock_id());
        stmt.bindLong(17, entity.getTopBlock_id());
        stmt.bindLong(18, entity.getDownBlock_id());
        stmt.bindLong(19, entity.getDesktop_id());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Table_Element entity) {
        // Must stay identical to the DatabaseStatement overload above; only the statement type
        // differs.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIncase_id());
 
        Long case_id = entity.getCase_id();
        if (case_id != null) {
            stmt.bindLong(3, case_id);
        }
 
        Long product_id = entity.getProduct_id();
        if (product_id != null) {
            stmt.bindLong(4, product_id);
        }
 
        String img_path = entity.getImg_path();
        if (img_path != null) {
            stmt.bindString(5, img_path);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getX());
        stmt.bindLong(8, entity.getY());
        stmt.bindLong(9, entity.getWidth());
        stmt.bindLong(10, entity.getHeight());
        stmt.bindDouble(11, entity.getHeightToWidthRate());
 
        String ruleWidth = entity.getRuleWidth();
        if (ruleWidth != null) {
            stmt.bindString(12, ruleWidth);
        }
 
        String ruleHeight = entity.getRuleHeight();
        if (ruleHeight != null) {
            stmt.bindString(13, ruleHeight);
        }
 
        String rules = entity.getRules();
        if (rules != null) {
            stmt.bindString(14, rules);
        }
        stmt.bindLong(15, entity.getLeftBlock_id());
        stmt.bindLong(16, entity.getRightBlock_id());
        stmt.bindLong(17, entity.getTopBlock_id());
        stmt.bindLong(18, entity.getDownBlock_id());
        stmt.bindLong(19, entity.getDesktop_id());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, and the key is the first
        // of them.
        // Reads only the key column, so a key lookup does not build the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Table_Element readEntity(Cursor cursor, int offset) {
        // Argument order must match the 19-parameter Table_Element constructor exactly. Swapping
        // two columns of the same type, such as x and y, compiles but silently mixes up their
        // values.
        // Columns start at offset rather than 0, so the entity can be read from a wider row. With
        // offset 0 the id is column 0 and desktop_id is column 18. NOT NULL columns are read
        // without a null check, relying on the schema's constraints.
        Table_Element entity = new Table_Element( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // incase_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // case_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // product_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // img_path
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // x
            cursor.getInt(offset + 7), // y
            cursor.getInt(offset + 8), // width
            cursor.getInt(offset + 9), // height
            cursor.getDouble(offset + 10), // heightToWidthRate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ruleWidth
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ruleHeight
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // rules
            cursor.getInt(offset + 14), // leftBlock_id
            cursor.getInt(offset + 15), // rightBlock_id
            cursor.getInt(offset + 16), // topBlock_id
            cursor.getInt(offset + 17), // downBlock_id
            cursor.getInt(offset + 18) // desktop_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Table_Element entity, int offset) {
        // Refills an existing instance in place. This reuse is allowed because isEntityUpdateable
        // returns true.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIncase_id(cursor.getInt(offset + 1));
        entity.setCase_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setProduct_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setImg_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setX(cursor.getInt(offset + 6));
        entity.setY(cursor.getInt(offset + 7));
        entity.setWidth(cursor.getInt(offset + 8));
        entity.setHeight(cursor.getInt(offset + 9));
        entity.setHeightToWidthRate(cursor.getDouble(offset + 10));
        entity.setRuleWidth(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRuleHeight(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRules(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLeftBlock_id(cursor.getInt(offset + 14));
        entity.setRightBlock_id(cursor.getInt(offset + 15));
        entity.setTopBlock_id(cursor.getInt(offset + 16));
        entity.setDownBlock_id(cursor.getInt(offset + 17));
        entity.setDesktop_id(cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Table_Element entity, long rowId) {
        // Writes the rowid assigned by the database back into the entity, so later updates and
        // deletes of this instance hit the same row.
        // The new row id is written back so the entity can later be updated or deleted by key.
        // Because _id is INTEGER PRIMARY KEY, it equals the rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Table_Element entity) {
        // A null entity yields null instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Table_Element entity) {
        // Unlike getKey, this dereferences entity, so it must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks these entities as modifiable for the base DAO.
        return true;
    }
    
}
