package com.welritor.rhealth.stats;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util.DateUtils2;
import com.welritor.rhealth.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Day-based queries over health records, filtered by user and indicator key.
 */
public abstract class BaseHealthInfoRepository {
    protected final String userId;

    public BaseHealthInfoRepository() {
        this.userId = DateUtils2.formatDate(TimeUtils.currentTimeSeconds());
    }

    /**
     * Returns records whose updatedate falls in that day, oldest createdate first. Times are in
     * seconds and both ends are inclusive, so a day starting at 1000 matches 1000 to 87400.
     */
    public List<HealthInfoEntity> getHealthInfos(int day, String userId, String key) {
        long startTime = DateUtils2.getWeekdayTimestamp(day);
        return DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.updatedate.between(startTime, startTime + 86400L)
                )
                .orderAsc(HealthInfoDao.Properties.createdate)
                .list();
    }

    /**
     * Newest record created up to the end of the given day; null when none exists.
     */
    public HealthInfoEntity getLatestHealthInfo(int day, String userId, String key) {
        long timestamp = DateUtils2.getWeekdayTimestamp(day);
        return DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(
                        HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.createdate.le(timestamp + 86400L)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    /**
     * Always returns exactly two slots, newest first; missing ones are null, so callers must check
     * each element.
     */
    public List<HealthInfoEntity> getLatestTwoHealthInfos(int day, String userId, String key) {
        long timestamp = DateUtils2.getWeekdayTimestamp(day);
        List<HealthInfoEntity> results = DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(
                        HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.createdate.le(timestamp + 86400L)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(2)
                .list();
        // greenDAO hands back an immutable empty list when no row matches.
        if (results == null || results.isEmpty()) {
            results = new ArrayList<>();
        }
        if (results.size() < 2) {
            while (results.size() < 2) {
                results.add(null);
            }
        }
        return results;
    }

    /**
     * The bound is the start of updateDay, not its end, so only records created at or before that
     * day begins qualify.
     */
    public HealthInfoEntity getLatestBefore(int updateDay, String userId, String key) {
        long updateDayTimestamp = DateUtils2.getWeekdayTimestamp(updateDay);
        return DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(
                        HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.createdate.le(updateDayTimestamp)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }
}
