/*
 * Ties the nine DAO classes to schema version 44 and one SQLiteDatabase. The static
 * createAllTables, dropAllTables and upgradeAllTables each call the matching static method of
 * every DAO in a fixed order. DevOpenHelper routes its creation and upgrade hooks to these
 * methods. The constructor registers each DAO class, and newSession builds a DaoSession from the
 * collected configuration. A new table needs an entry in all four lists and in DaoSession.
 */
package com.welritor.rhealth.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welritor.rhealth.library.db.BaseDaoMater;

import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends BaseDaoMater {

    /**
     * Each DAO compares the old version against its own bound: AdviceDao rebuilds for 42 or lower,
     * HealthInfoDao for below 44. Raising this value without changing those bounds leaves both
     * tables untouched on the next upgrade.
     */
    public static final int SCHEMA_VERSION = 44;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        HomeUserDao.createTable(db, ifNotExists);
        UserProfileDao.createTable(db, ifNotExists);
        HealthInfoDao.createTable(db, ifNotExists);
        HomeUserLabelDao.createTable(db, ifNotExists);
        SyncDao.createTable(db, ifNotExists);
        HealthTypeDao.createTable(db, ifNotExists);
        PhysicalBillDao.createTable(db, ifNotExists);
        PhysicalBillResultDao.createTable(db, ifNotExists);
        AdviceDao.createTable(db, ifNotExists);
    }
    
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        HomeUserDao.dropTable(db, ifExists);
        UserProfileDao.dropTable(db, ifExists);
        HealthInfoDao.dropTable(db, ifExists);
        HomeUserLabelDao.dropTable(db, ifExists);
        SyncDao.dropTable(db, ifExists);
        HealthTypeDao.dropTable(db, ifExists);
        PhysicalBillDao.dropTable(db, ifExists);
        PhysicalBillResultDao.dropTable(db, ifExists);
        AdviceDao.dropTable(db, ifExists);
    }

    /**
     * No version check happens here; each DAO decides from oldVersion whether to act.
     */
    public static void upgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        HomeUserDao.upgradeTable(db, oldVersion, newVersion);
        UserProfileDao.upgradeTable(db, oldVersion, newVersion);
        HealthInfoDao.upgradeTable(db, oldVersion, newVersion);
        HomeUserLabelDao.upgradeTable(db, oldVersion, newVersion);
        SyncDao.upgradeTable(db, oldVersion, newVersion);
        HealthTypeDao.upgradeTable(db, oldVersion, newVersion);
        PhysicalBillDao.upgradeTable(db, oldVersion, newVersion);
        PhysicalBillResultDao.upgradeTable(db, oldVersion, newVersion);
        AdviceDao.upgradeTable(db, oldVersion, newVersion);
    }

    /**
     * Opens the named file with SCHEMA_VERSION as the version the helper expects.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        protected void onCreateAllTables(SQLiteDatabase db) {
            // Creates tables without IF NOT EXISTS, so an existing table of the same name makes
            // creation fail.
            DaoMaster.createAllTables(db, false);
        }

        @Override
        protected void onUpgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeAllTables(db, oldVersion, newVersion);
        }
    }

    /**
     * Registering fills daoConfigMap, which newSession passes on to DaoSession.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HomeUserDao.class);
        registerDaoClass(UserProfileDao.class);
        registerDaoClass(HealthInfoDao.class);
        registerDaoClass(HomeUserLabelDao.class);
        registerDaoClass(SyncDao.class);
        registerDaoClass(HealthTypeDao.class);
        registerDaoClass(PhysicalBillDao.class);
        registerDaoClass(PhysicalBillResultDao.class);
        registerDaoClass(AdviceDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // With the Session identity scope, greenDAO returns the same object when a session loads
        // the same key twice.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
