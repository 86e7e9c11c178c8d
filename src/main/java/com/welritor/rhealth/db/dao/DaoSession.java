/*
 * Builds and holds one DAO per entity type for a single database and identity scope. For each DAO,
 * the constructor derives a config for that class from the master's map, creates the DAO with this
 * session and registers it under its entity class, so session-level operations can find the DAO
 * for an entity. The getters return these same instances for the session's lifetime. DBInterface
 * creates a new session on each call, so these DAOs are rebuilt each time.
 */
package com.welritor.rhealth.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HealthTypeEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;
import com.welritor.rhealth.db.entities.SyncEntity;
import com.welritor.rhealth.db.entities.UserProfile;
import com.welritor.rhealth.library.db.BaseDaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends BaseDaoSession {

    /**
     * All final and assigned once in the constructor, so each getter returns a fixed instance.
     */
    private final HomeUserDao homeUserDao;
    private final UserProfileDao userProfileDao;
    private final HealthInfoDao healthInfoDao;
    private final HomeUserLabelDao userLabelDao;
    private final SyncDao syncDao;
    private final HealthTypeDao healthTypeDao;
    private final PhysicalBillDao physicalBillDao;
    private final PhysicalBillResultDao physicalBillResultDao;
    private final AdviceDao adviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db, type, daoConfigMap);

        // Passing this gives the DAO access to its owning session.
        homeUserDao = new HomeUserDao(createDaoConfig(type, daoConfigMap, HomeUserDao.class), this);
        registerDao(HomeUserEntity.class, homeUserDao);

        userProfileDao = new UserProfileDao(createDaoConfig(type, daoConfigMap, UserProfileDao.class), this);
        registerDao(UserProfile.class, userProfileDao);

        healthInfoDao = new HealthInfoDao(createDaoConfig(type, daoConfigMap, HealthInfoDao.class), this);
        registerDao(HealthInfoEntity.class, healthInfoDao);

        // The field and getter are named userLabelDao, although the class is HomeUserLabelDao.
        userLabelDao = new HomeUserLabelDao(createDaoConfig(type, daoConfigMap, HomeUserLabelDao.class), this);
        registerDao(HomeUserLabelEntity.class, userLabelDao);

        syncDao = new SyncDao(createDaoConfig(type, daoConfigMap, SyncDao.class), this);
        registerDao(SyncEntity.class, syncDao);

        healthTypeDao = new HealthTypeDao(createDaoConfig(type, daoConfigMap, HealthTypeDao.class), this);
        registerDao(HealthTypeEntity.class, healthTypeDao);

        physicalBillDao = new PhysicalBillDao(createDaoConfig(type, daoConfigMap, PhysicalBillDao.class), this);
        registerDao(PhysicalBillEntity.class, physicalBillDao);

        // Registration follows the same order as the DAO list in DaoMaster.
        physicalBillResultDao = new PhysicalBillResultDao(createDaoConfig(type, daoConfigMap, PhysicalBillResultDao
                .class), this);
        registerDao(PhysicalBillResultEntity.class, physicalBillResultDao);

        adviceDao = new AdviceDao(createDaoConfig(type, daoConfigMap, AdviceDao.class), this);
        registerDao(AdviceEntity.class, adviceDao);
    }

    /**
     * The getters are listed alphabetically, not in construction order.
     */
    public AdviceDao getAdviceDao() {
        return adviceDao;
    }

    public HealthInfoDao getHealthInfoDao() {
        return healthInfoDao;
    }

    public HealthTypeDao getHealthTypeDao() {
        return healthTypeDao;
    }

    public HomeUserDao getHomeUserDao() {
        return homeUserDao;
    }

    public PhysicalBillDao getPhysicalBillDao() {
        return physicalBillDao;
    }

    public PhysicalBillResultDao getPhysicalBillResultDao() {
        return physicalBillResultDao;
    }

    public SyncDao getSyncDao() {
        return syncDao;
    }

    public HomeUserLabelDao getUserLabelDao() {
        return userLabelDao;
    }

    public UserProfileDao getUserProfileDao() {
        return userProfileDao;
    }
}
