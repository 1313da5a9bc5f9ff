/*
 * Keeps one process-wide DaoSession over the Sonic.db database and hands out its table DAOs.
 * getInstance builds the manager lazily with double-checked locking on the volatile field, so
 * concurrent first calls create a single instance. The private constructor opens the database
 * writable through DaoMaster's DevOpenHelper, whose upgrade drops all tables. Every getter returns
 * the DAO held by that one session.
 */
package com.sollerio.sonic.Database;

import android.content.Context;

public class DBManager {
    private final static String DB_NAME = "Sonic.db";
    private static volatile DBManager instance;
    private DaoSession daoSession;

    private DBManager(Context context){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,DB_NAME);
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        daoSession = master.newSession();
    }

    public static DBManager getInstance(Context context){
        if(instance==null){
            synchronized (DBManager.class){
                if(instance==null) {
                    // Keeps the application context rather than the caller's, so an Activity
                    // passed in is not retained; the context passed on any later call is ignored.
                    instance = new DBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Table_CaseDao getCaseDao(){
        return daoSession.getTable_CaseDao();
    }

    public Table_ElementDao getElementDao(){
        return daoSession.getTable_ElementDao();
    }

    public Table_UnitDao getUnitDao(){
        return daoSession.getTable_UnitDao();
    }

    public Table_ButtonDao getButtonDao(){
        return daoSession.getTable_ButtonDao();
    }

    public Table_CategoryDao getCategoryDao(){
        return daoSession.getTable_CategoryDao();
    }

    public Table_ProductDao getProductDao(){
        return daoSession.getTable_ProductDao();
    }

    public Table_CaseInfoDao getCaseInfoDao(){
        return daoSession.getTable_CaseInfoDao();
    }

    public Table_FileDao getFileDao(){
        return daoSession.getTable_FileDao();
    }
    public Table_ActionRecordDao getActionRecordDao(){
        return daoSession.getTable_ActionRecordDao();
    }

}
