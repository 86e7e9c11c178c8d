/*
 * Keeps one process-wide access point to a per-user SQLite database managed through greenDAO. The
 * private constructor picks the file from the session user id, and initDbHelp or initDBHelpForUser
 * can later switch to another file by closing the current helper and opening a new one. Every
 * query method first gets a fresh DaoSession from openReadableDb or openWritableDb, and both fail
 * fast through isInitOk when no helper is open. Because instance() never rebuilds the object, a
 * caller that runs close() must call one of the init methods before any further query.
 */
package com.welritor.rhealth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.db.dao.DaoMaster;
import com.welritor.rhealth.db.dao.DaoSession;
import com.welritor.rhealth.db.dao.HomeUserDao;
import com.welritor.rhealth.db.dao.UserProfileDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.UserProfile;
import com.welritor.rhealth.library.session.UserSession;

import java.util.List;

public class DBInterface {

    /**
     * volatile so that the double-checked locking in instance() publishes a fully constructed
     * object to other threads.
     */
    private static volatile DBInterface dbInterface = null;

    /**
     * Null after close(); isInitOk checks it before any database access.
     */
    private DaoMaster.DevOpenHelper openHelper = null;

    /**
     * File name of the open database, cleared together with the helper in close().
     */
    private String currDBName;

    /**
     * With no user id the shared "rhealth.db" is used; otherwise the id is embedded in the name,
     * so id "42" opens "rhealth_42.db" and each user gets a separate file.
     */
    private DBInterface() {
        String haid = UserSession.getInstance().getUserId();
        if (TextUtils.isEmpty(haid)) {
            initDbHelp(AppApplication.applicationContext, "rhealth.db");
        } else {
            initDbHelp(AppApplication.applicationContext, String.format("rhealth_%s.db", haid));
        }
    }

    /**
     * The outer null test skips locking once the instance exists, and the inner test stops two
     * threads that both saw null from each constructing one.
     */
    public static DBInterface instance() {
        if (dbInterface == null) {
            synchronized (DBInterface.class) {
                if (dbInterface == null) {
                    dbInterface = new DBInterface();
                }
            }
        }
        return dbInterface;
    }

    /**
     * Throws instead of returning a flag, so the open methods need no check of their own.
     */
    private void isInitOk() {
        if (openHelper == null) {
            throw new RuntimeException("DBInterface#isInit not success or start,cause by openHelper is null");
        }
    }

    /**
     * Does nothing when no helper is open, so repeated calls have no effect; initDbHelp relies on
     * this to release the old file before opening a new one.
     */
    public void close() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
            currDBName = null;
        }
    }

    /**
     * Looks the row up by id, deletes it and returns the removed entity; greenDAO's unique()
     * yields null when no row matches and throws when several do.
     */
    public HomeUserEntity deleteHomeUser(String guid) {
        HomeUserDao dao = openReadableDb().getHomeUserDao();
        HomeUserEntity entity = dao.queryBuilder().where(HomeUserDao.Properties.id.eq(guid)).unique();
        dao.delete(entity);
        return entity;
    }

    /**
     * Returns the primary key of the profile row that matches both the user id and the key.
     */
    public long getKey(long userId, String ckey) {
        return openReadableDb().getUserProfileDao().queryBuilder()
                .where(UserProfileDao.Properties.userid.eq(userId), UserProfileDao.Properties.key.eq(ckey)).unique()
                .getId();
    }

    /**
     * True when loadMy finds an active self entry.
     */
    public boolean hasMyInfo() {
        return loadMy() != null;
    }

    /**
     * Uses the same file naming as the constructor does for a non-empty id.
     */
    public void initDBHelpForUser(Context context, String haid) {
        initDbHelp(context, String.format("rhealth_%s.db", haid));
    }

    /***
     * 开启DB
     * <p>
     * Closes any previously opened helper and opens the given database file.
     *
     * @param context
     * @param dbName
     */
    public void initDbHelp(Context context, String dbName) {
        // Validates before touching the current helper, so a rejected call leaves the previous
        // database open.
        if (context == null || TextUtils.isEmpty(dbName)) {
            throw new RuntimeException("#DBInterface# init DB exception!");
        }
        // Releases the previous file so that only one helper is open at a time.
        close();
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        currDBName = dbName;
    }

    /**
     * insertOrReplace overwrites any row with the same primary key and returns the SQLite row id.
     */
    public long insertOrUpdateHealthInfo(HealthInfoEntity healthInfoEntity) {
        return openWritableDb().getHealthInfoDao().insertOrReplace(healthInfoEntity);
    }

    public long insertOrUpdateHomeUser(HomeUserEntity homeUserEntity) {
        return openWritableDb().getHomeUserDao().insertOrReplace(homeUserEntity);
    }

    /**
     * Passes the single profile to the varargs transactional call, so it is written in its own
     * transaction.
     */
    public void insertOrUpdateUserProfile(UserProfile userProfile) {
        openWritableDb().getUserProfileDao().insertOrReplaceInTx(userProfile);
    }

    public void insertOrUpdateUserProfile(List<UserProfile> userProfile) {
        openWritableDb().getUserProfileDao().insertOrReplaceInTx(userProfile);
    }

    public HomeUserEntity loadHomeUser(String userHid) {
        HomeUserDao dao = openReadableDb().getHomeUserDao();
        return dao.queryBuilder().where(HomeUserDao.Properties.id.eq(userHid)).unique();
    }

    /**
     * Active users (status "1") in ascending id order.
     */
    public List<HomeUserEntity> loadHomeUser() {
        HomeUserDao dao = openReadableDb().getHomeUserDao();
        return dao.queryBuilder().where(HomeUserDao.Properties.status.eq("1")).orderAsc(HomeUserDao.Properties.id)
                .list();
    }

    /**
     * The same active users, with the most recently created first.
     */
    public List<HomeUserEntity> loadHomeUserByMe() {
        HomeUserDao dao = openReadableDb().getHomeUserDao();
        return dao.queryBuilder().where(HomeUserDao.Properties.status.eq("1")).orderDesc(HomeUserDao.Properties.created).list();
    }

    /**
     * Active users, leaving out the self entry marked by isOnlySelf 1.
     */
    public List<HomeUserEntity> loadHomeUserNotMe() {
        HomeUserDao dao = openReadableDb().getHomeUserDao();
        return dao.queryBuilder().where(HomeUserDao.Properties.status.eq("1"), HomeUserDao.Properties.isOnlySelf.notEq(1)).orderAsc(HomeUserDao.Properties.id).list();
    }

    public HomeUserEntity loadMy() {
        HomeUserDao dao = openReadableDb().getHomeUserDao();
        // limit(1) keeps unique() from throwing when several active self rows exist.
        return dao.queryBuilder().where(HomeUserDao.Properties.isOnlySelf.eq(1), HomeUserDao.Properties.status.eq(1)).limit(1).unique();
    }

    public HomeUserEntity loadMyselfHomeUser() {
        HomeUserDao dao = openReadableDb().getHomeUserDao();
        // Has no status filter, so an inactive self row also matches.
        return dao.queryBuilder().where(HomeUserDao.Properties.isOnlySelf.eq(1)).unique();
    }

    /**
     * Returns all profile rows for the user, or an empty list when there are none.
     */
    public List<UserProfile> loadUserProfile(Long userid) {
        UserProfileDao dao = openReadableDb().getUserProfileDao();
        return dao.queryBuilder().where(UserProfileDao.Properties.userid.eq(userid)).list();
    }

    /**
     * Builds a new DaoMaster and session on each call, so no entity cache is shared between calls.
     */
    public DaoSession openReadableDb() {
        isInitOk();
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
        return daoMaster.newSession();
    }

    /**
     * Write counterpart of openReadableDb, used by the insert methods.
     */
    public DaoSession openWritableDb() {
        isInitOk();
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
        return daoMaster.newSession();
    }
}
