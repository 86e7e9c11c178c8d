/*
 * Gives each greenDAO session its own copy of the master's DeviceDao config, with an identity
 * scope of the requested type. It registers the resulting DAO for DeviceEntity. It records every
 * cloned config in sessionDaoConfigMap so that clear() can empty each session's entity cache.
 */
package com.welritor.rhealth.library.db;

import android.database.sqlite.SQLiteDatabase;

import com.welritor.rhealth.library.db.dao.DeviceDao;
import com.welritor.rhealth.library.db.entity.DeviceEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

public class BaseDaoSession extends AbstractDaoSession {

    protected final HashMap<Class<? extends AbstractDao>, DaoConfig> sessionDaoConfigMap = new HashMap<>();

    private final DeviceDao deviceDao;

    public BaseDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        this.deviceDao = new DeviceDao(createDaoConfig(type, daoConfigMap, DeviceDao.class), this);
        // Registering by entity class lets AbstractDaoSession's generic entity methods find
        // deviceDao for DeviceEntity objects.
        registerDao(DeviceEntity.class,deviceDao);
    }

    protected DaoConfig createDaoConfig(IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, Class<? extends AbstractDao> clazz) {
        // The config is cloned so this session's identity scope is not shared with the master or
        // other sessions; if the map has no entry for clazz, the get returns null and the clone
        // throws NullPointerException.
        DaoConfig daoConfig = daoConfigMap.get(clazz).clone();
        daoConfig.initIdentityScope(type);

        // Only configs recorded here are reached by clear(), so a subclass should build each extra
        // DAO through this method.
        sessionDaoConfigMap.put(clazz, daoConfig);
        return daoConfig;
    }

    /**
     * Clears the identity scopes of all DAO configs of this session.
     */
    public void clear() {
        for (Map.Entry<Class<? extends AbstractDao>, DaoConfig> daoConfigEntry : sessionDaoConfigMap.entrySet()) {
            daoConfigEntry.getValue().getIdentityScope().clear();
        }
    }

    public DeviceDao getDeviceDao(){
        return deviceDao;
    }
}
