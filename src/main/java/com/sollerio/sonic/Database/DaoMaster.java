/*
 * Sets up greenDAO for schema version 2: it registers the nine table DAO classes, creates or drops
 * their tables, and opens sessions over one database. OpenHelper creates all tables when the
 * database file is new. DevOpenHelper adds an upgrade that drops every table and recreates it, so
 * stored rows are lost when the file's version is below SCHEMA_VERSION. The base class collects
 * one DaoConfig per registered DAO, and each newSession call hands those configs to a new
 * DaoSession.
 */
package com.sollerio.sonic.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Compared on open with the version stored in the database file; raising it triggers
     * onUpgrade, which in DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, a table that already exists is skipped instead of causing an
        // error; onCreate passes false because it runs only on a new database.
        Table_CategoryDao.createTable(db, ifNotExists);
        Table_ButtonDao.createTable(db, ifNotExists);
        Table_CaseInfoDao.createTable(db, ifNotExists);
        Table_UnitDao.createTable(db, ifNotExists);
        Table_CaseDao.createTable(db, ifNotExists);
        Table_ActionRecordDao.createTable(db, ifNotExists);
        Table_ElementDao.createTable(db, ifNotExists);
        Table_ProductDao.createTable(db, ifNotExists);
        Table_FileDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        Table_CategoryDao.dropTable(db, ifExists);
        Table_ButtonDao.dropTable(db, ifExists);
        Table_CaseInfoDao.dropTable(db, ifExists);
        Table_UnitDao.dropTable(db, ifExists);
        Table_CaseDao.dropTable(db, ifExists);
        Table_ActionRecordDao.dropTable(db, ifExists);
        Table_ElementDao.dropTable(db, ifExists);
        Table_ProductDao.dropTable(db, ifExists);
        Table_FileDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true, so a table absent from the old schema does not stop the
            // upgrade, then rebuilds every table through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opens the database through DevOpenHelper, so its drop-on-upgrade behaviour applies to
        // sessions made here too.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO must be registered before newSession, because DaoSession looks up each config
        // by DAO class and fails on a missing one.
        registerDaoClass(Table_CategoryDao.class);
        registerDaoClass(Table_ButtonDao.class);
        registerDaoClass(Table_CaseInfoDao.class);
        registerDaoClass(Table_UnitDao.class);
        registerDaoClass(Table_CaseDao.class);
        registerDaoClass(Table_ActionRecordDao.class);
        registerDaoClass(Table_ElementDao.class);
        registerDaoClass(Table_ProductDao.class);
        registerDaoClass(Table_FileDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key within one session, so loading the same key
        // twice returns the same object until clear() is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
