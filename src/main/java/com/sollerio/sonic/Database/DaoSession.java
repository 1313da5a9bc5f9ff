/*
 * Owns one DAO per table for a single session. The constructor takes each DAO class's shared
 * DaoConfig from DaoMaster and clones it so its identity cache belongs to this session alone. It
 * then starts that cache with the requested scope, builds the DAO on the clone and registers the
 * DAO under its entity class. clear() empties all of these caches, and the getters return the same
 * DAO instances for the session's lifetime.
 */
package com.sollerio.sonic.Database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies, each holding this session's identity cache, which clear() resets.
     */
    private final DaoConfig table_CategoryDaoConfig;
    private final DaoConfig table_ButtonDaoConfig;
    private final DaoConfig table_CaseInfoDaoConfig;
    private final DaoConfig table_UnitDaoConfig;
    private final DaoConfig table_CaseDaoConfig;
    private final DaoConfig table_ActionRecordDaoConfig;
    private final DaoConfig table_ElementDaoConfig;
    private final DaoConfig table_ProductDaoConfig;
    private final DaoConfig table_FileDaoConfig;

    /**
     * Assigned once in the constructor and final, so every getter call returns the same DAO
     * object.
     */
    private final Table_CategoryDao table_CategoryDao;
    private final Table_ButtonDao table_ButtonDao;
    private final Table_CaseInfoDao table_CaseInfoDao;
    private final Table_UnitDao table_UnitDao;
    private final Table_CaseDao table_CaseDao;
    private final Table_ActionRecordDao table_ActionRecordDao;
    private final Table_ElementDao table_ElementDao;
    private final Table_ProductDao table_ProductDao;
    private final Table_FileDao table_FileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so two sessions never share a cache. A DAO
        // class missing from daoConfigMap makes get return null, and the clone call then throws
        // NullPointerException.
        table_CategoryDaoConfig = daoConfigMap.get(Table_CategoryDao.class).clone();
        // The scope type decides whether loaded entities are cached by key; DBManager's session is
        // opened with IdentityScopeType.Session.
        table_CategoryDaoConfig.initIdentityScope(type);

        table_ButtonDaoConfig = daoConfigMap.get(Table_ButtonDao.class).clone();
        table_ButtonDaoConfig.initIdentityScope(type);

        table_CaseInfoDaoConfig = daoConfigMap.get(Table_CaseInfoDao.class).clone();
        table_CaseInfoDaoConfig.initIdentityScope(type);

        table_UnitDaoConfig = daoConfigMap.get(Table_UnitDao.class).clone();
        table_UnitDaoConfig.initIdentityScope(type);

        table_CaseDaoConfig = daoConfigMap.get(Table_CaseDao.class).clone();
        table_CaseDaoConfig.initIdentityScope(type);

        table_ActionRecordDaoConfig = daoConfigMap.get(Table_ActionRecordDao.class).clone();
        table_ActionRecordDaoConfig.initIdentityScope(type);

        table_ElementDaoConfig = daoConfigMap.get(Table_ElementDao.class).clone();
        table_ElementDaoConfig.initIdentityScope(type);

        table_ProductDaoConfig = daoConfigMap.get(Table_ProductDao.class).clone();
        table_ProductDaoConfig.initIdentityScope(type);

        table_FileDaoConfig = daoConfigMap.get(Table_FileDao.class).clone();
        table_FileDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all nine configs are ready, and each one receives this
        // session.
        table_CategoryDao = new Table_CategoryDao(table_CategoryDaoConfig, this);
        table_ButtonDao = new Table_ButtonDao(table_ButtonDaoConfig, this);
        table_CaseInfoDao = new Table_CaseInfoDao(table_CaseInfoDaoConfig, this);
        table_UnitDao = new Table_UnitDao(table_UnitDaoConfig, this);
        table_CaseDao = new Table_CaseDao(table_CaseDaoConfig, this);
        table_ActionRecordDao = new Table_ActionRecordDao(table_ActionRecordDaoConfig, this);
        table_ElementDao = new Table_ElementDao(table_ElementDaoConfig, this);
        table_ProductDao = new Table_ProductDao(table_ProductDaoConfig, this);
        table_FileDao = new Table_FileDao(table_FileDaoConfig, this);

        // Registering each DAO by entity class lets generic session methods such as insert(entity)
        // or load(Class, key) find the right DAO from the entity's type.
        registerDao(Table_Category.class, table_CategoryDao);
        registerDao(Table_Button.class, table_ButtonDao);
        registerDao(Table_CaseInfo.class, table_CaseInfoDao);
        registerDao(Table_Unit.class, table_UnitDao);
        registerDao(Table_Case.class, table_CaseDao);
        registerDao(Table_ActionRecord.class, table_ActionRecordDao);
        registerDao(Table_Element.class, table_ElementDao);
        registerDao(Table_Product.class, table_ProductDao);
        registerDao(Table_File.class, table_FileDao);
    }
    
    /**
     * Empties all nine identity caches, so later loads read fresh rows from the database; entity
     * objects already handed out are left as they are.
     */
    public void clear() {
        table_CategoryDaoConfig.clearIdentityScope();
        table_ButtonDaoConfig.clearIdentityScope();
        table_CaseInfoDaoConfig.clearIdentityScope();
        table_UnitDaoConfig.clearIdentityScope();
        table_CaseDaoConfig.clearIdentityScope();
        table_ActionRecordDaoConfig.clearIdentityScope();
        table_ElementDaoConfig.clearIdentityScope();
        table_ProductDaoConfig.clearIdentityScope();
        table_FileDaoConfig.clearIdentityScope();
    }

    public Table_CategoryDao getTable_CategoryDao() {
        return table_CategoryDao;
    }

    public Table_ButtonDao getTable_ButtonDao() {
        return table_ButtonDao;
    }

    public Table_CaseInfoDao getTable_CaseInfoDao() {
        return table_CaseInfoDao;
    }

    public Table_UnitDao getTable_UnitDao() {
        return table_UnitDao;
    }

    public Table_CaseDao getTable_CaseDao() {
        return table_CaseDao;
    }

    public Table_ActionRecordDao getTable_ActionRecordDao() {
        return table_ActionRecordDao;
    }

    public Table_ElementDao getTable_ElementDao() {
        return table_ElementDao;
    }

    public Table_ProductDao getTable_ProductDao() {
        return table_ProductDao;
    }

    public Table_FileDao getTable_FileDao() {
        return table_FileDao;
    }

}
