/*
 * Adds indicator-specific lookups, chart series and writes for blood pressure, pulse and glucose
 * records on top of the base health-info queries. Time windows are in seconds and come either from
 * fields computed once at construction (weekStart, dayLength) or from local-time Calendar month
 * starts. Chart methods run one query per slot and put a placeholder entity with value "0" in each
 * empty slot, so each returned list has a fixed length for its period. getMonthlyAverages keeps
 * each month's rows in the healthInfos field and replaces them on every month it visits.
 */
package com.welritor.rhealth.stats;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util.DateUtils2;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthInfoRepository extends BaseHealthInfoRepository {

    long baseTime = DateUtils2.getTodayStartTimestamp();
    String todayText = DateUtils2.formatDate(baseTime);
    /**
     * One day in seconds, the step between slots in getWeeklyValues and getDailyValues.
     */
    long dayLength = 86400L;
    /**
     * Computed once when the instance is created, so the seven-day window of getWeeklyValues stays
     * fixed for the life of the object, even across midnight.
     */
    long weekStart = DateUtils2.getWeekAgoStartTimestamp();
    /**
     * Holds the rows of the month that getMonthlyAverages is currently averaging; replaced on each
     * pass of its loop.
     */
    List<HealthInfoEntity> healthInfos = new ArrayList<>();

    /**
     * Returns midnight local time on the first day of the current month, in seconds since the
     * epoch (Calendar milliseconds divided by 1000); getDailyValues counts its day windows from
     * this point.
     */
    public long getMonthStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime() / 1000;
    }

    /**
     * Same as getMonthStart, but for a 0-based Calendar month of the current year: month 2 gives
     * midnight on 1 March. Calendar is lenient by default, so a month past 11 rolls into the next
     * year.
     */
    public long getMonthStartOf(int month) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime() / 1000;
    }

    /**
     * Newest systolic reading created up to the end of the day window, so it may come from an
     * earlier day; returns null when the user has none.
     */
    public HealthInfoEntity getLatestSystolic(int day, String userId) {
        long timestamp = DateUtils2.getWeekdayTimestamp(day);
        return DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(
                        HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(HealthIndicator.SBP.getKey())
                        , HealthInfoDao.Properties.createdate.le(timestamp + 86400L)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    /**
     * Splits the day into six 4-hour slots of 14400 s each, from 0–4 h up to 20–24 h after the day
     * timestamp, and keeps the newest record in each slot by createdate, so the result always has
     * six entries.
     */
    public List<HealthInfoEntity> getHourlyValues(int day, String userId, String key) {
        long timestamp = DateUtils2.getWeekdayTimestamp(day);
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb()
                .getHealthInfoDao();
        List<HealthInfoEntity> list = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            // A slot includes its start and excludes its end, so a record on a boundary matches
            // only the later slot.
            HealthInfoEntity data = healthInfoDao
                    .queryBuilder()
                    .where(
                            HealthInfoDao.Properties.userId.eq(userId)
                            , HealthInfoDao.Properties.key.eq(key)
                            , HealthInfoDao.Properties.updatedate.ge(timestamp + 14400L * (i - 1))
                            , HealthInfoDao.Properties.updatedate.lt(timestamp + 14400L * i)
                    )
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            // An empty slot gets an entity that carries only the key and value "0", so a chart
            // draws a zero point instead of skipping the slot.
            if (data == null) {
                list.add(new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build());
            } else {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Stores one glucose reading and stamps it with the current time in seconds as both create and
     * update time; the unit comes from HealthIndicator for the glucose key.
     */
    public void saveGlucose(String glucose, String userId) {
        Long timestamp = TimeUtils.currentTimeSeconds();
        List<HealthInfoEntity> infos = new ArrayList<>();
        infos.add(new HealthInfoEntity.Builder()
                .withAutoGuid()
                .buildKey(HealthIndicator.GLU.getKey())
                .buildHealthtype("DEVICE_BLOOD_GLUCOSE")
                .buildValue(glucose)
                .withCreateAndFrilter(timestamp)
                .buildUpdate(timestamp)
                .buildUnit(HealthIndicator.getUnit(HealthIndicator.GLU.getKey()))
                .withUserId(userId)
                .build());
        DBInterface dbInterface = DBInterface.instance();
        dbInterface.openWritableDb().getHealthInfoDao().insertOrReplaceInTx(infos);
    }

    /**
     * Writes systolic, diastolic and pulse as three rows that share one timestamp and one health
     * type, so the per-key queries line up by time; insertOrReplaceInTx writes all three in a
     * single transaction.
     */
    public void saveBloodPressure(String SBP, String DBP, String PULSE, String userId) {
        Long timestamp = TimeUtils.currentTimeSeconds();
        List<HealthInfoEntity> infos = new ArrayList<>();
        infos.add(new HealthInfoEntity.Builder()
                        .withAutoGuid()
                        .buildKey(HealthIndicator.SBP.getKey())
                        .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                        .buildValue(SBP)
                        .withCreateAndFrilter(timestamp)
                        .buildUpdate(timestamp)
                        .buildUnit(HealthIndicator.getUnit(HealthIndicator.SBP.getKey()))
                        .withUserId(userId)
                        .build()
        );
        infos.add(new HealthInfoEntity.Builder()
                        .withAutoGuid()
                        .buildKey(HealthIndicator.DBP.getKey())
                        .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                        .buildValue(DBP)
                        .withCreateAndFrilter(timestamp)
                        .buildUpdate(timestamp)
                        .buildUnit(HealthIndicator.getUnit(HealthIndicator.DBP.getKey()))
                        .withUserId(userId)
                        .build()
        );
        infos.add(new HealthInfoEntity.Builder()
                        .withAutoGuid()
                        .buildKey(HealthIndicator.PULSE.getKey())
                        .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                        .buildValue(PULSE)
                        .withCreateAndFrilter(timestamp)
                        .buildUpdate(timestamp)
                        .buildUnit(HealthIndicator.getUnit(HealthIndicator.PULSE.getKey()))
                        .withUserId(userId)
                        .build()
        );
        DBInterface dbInterface = DBInterface.instance();
        dbInterface.openWritableDb().getHealthInfoDao().insertOrReplaceInTx(infos);
    }

    /**
     * Same lookup as getLatestSystolic, for the diastolic key.
     */
    public HealthInfoEntity getLatestDiastolic(int day, String userId) {
        long timestamp = DateUtils2.getWeekdayTimestamp(day);
        return DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(
                        HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(HealthIndicator.DBP.getKey())
                        , HealthInfoDao.Properties.createdate.le(timestamp + 86400L)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    /**
     * 获取最近7天的数据
     */
    public List<HealthInfoEntity> getWeeklyValues(String key, String userId) {
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb()
                .getHealthInfoDao();
        List<HealthInfoEntity> list = new ArrayList<>();
        // Day i spans weekStart + (i-1)·86400 to weekStart + i·86400. Because between includes
        // both ends, a record exactly at midnight can qualify for two adjacent days. Each day
        // keeps its newest record or gets a "0" placeholder, which gives seven entries.
        for (int i = 1; i <= 7; i++) {
            HealthInfoEntity data = healthInfoDao
                    .queryBuilder()
                    .where(
                            HealthInfoDao.Properties.userId.eq(userId)
                            , HealthInfoDao.Properties.key.eq(key)
                            , HealthInfoDao.Properties.createdate.between(weekStart + dayLength * (i - 1), weekStart + dayLength * i)
                    )
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            if (data == null) {
                list.add(new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build());
            } else {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Same as getLatestGlucose, but matches the key against the literal "GLU" instead of
     * HealthIndicator.GLU.getKey().
     */
    public HealthInfoEntity getLatestGlucoseByString(int day, String userId) {
        long timestamp = DateUtils2.getWeekdayTimestamp(day);
        HealthInfoEntity healthInfo = DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(
                        HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq("GLU")
                        , HealthInfoDao.Properties.createdate.le(timestamp + 86400L)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
        return healthInfo;
    }

    /**
     * Returns one average per month from January up to the current month: in June (Calendar.MONTH
     * 5) the loop runs i = 0..5 and yields six values.
     */
    public List<Float> getMonthlyAverages(String key, String userId) {
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb()
                .getHealthInfoDao();
        List<Float> list = new ArrayList<>();
        //求平均值
        int CurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        getMonthStartOf(CurrentMonth);
        for (int i = 0; i <= CurrentMonth; i++) {
            float value;
            // Months 0–10 use the next month's start as the upper bound; between includes both
            // ends, so a record exactly on a month boundary counts in both months.
            if (i < 11) {
                healthInfos = healthInfoDao
                        .queryBuilder()
                        .where(
                                HealthInfoDao.Properties.userId.eq(userId)
                                , HealthInfoDao.Properties.key.eq(key)
                                , HealthInfoDao.Properties.createdate.between(getMonthStartOf(i), getMonthStartOf(i + 1))
                        )
                        .list();
            }
            // December: range covers 31 days from the start of the month
            else {
                healthInfos = healthInfoDao
                        .queryBuilder()
                        .where(
                                HealthInfoDao.Properties.key.eq(key)
                                , HealthInfoDao.Properties.userId.eq(userId)
                                , HealthInfoDao.Properties.createdate.between(getMonthStartOf(i), getMonthStartOf(i) + 31L * 86400L)
                        ).list();
            }
            // Non-decimal values are counted in j and left out of the divisor: "120", "130" and
            // "abc" give j = 1 and 250 / 2 = 125. A month with no rows averages to 0.
            if (healthInfos.size() > 0) {
                float v = 0;
                String value1;
                int j = 0;
                for (int k = 0; k < healthInfos.size(); k++) {
                    value1 = healthInfos.get(k).getValue();
                    if (NumberValidator.isDecimal(value1)) {
                        v += Float.parseFloat(value1);
                    } else {
                        v += 0f;
                        j++;
                    }
                }
                value = v / (healthInfos.size() - j);
            } else {
                value = 0f;
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Newest glucose reading created up to the end of the day window; returns null when none
     * exists.
     */
    public HealthInfoEntity getLatestGlucose(int day, String userId) {
        long timestamp = DateUtils2.getWeekdayTimestamp(day);
        return DBInterface.instance().openReadableDb()
                .getHealthInfoDao()
                .queryBuilder()
                .where(
                        HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(HealthIndicator.GLU.getKey())
                        , HealthInfoDao.Properties.createdate.le(timestamp + 86400L)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    /**
     * Returns one entry per day from the 1st up to today, so there are 15 entries on the 15th.
     * Each day window starts at getMonthStart() plus (i-1)·86400 s and holds the newest record
     * created in it, or a "0" placeholder.
     */
    public List<HealthInfoEntity> getDailyValues(String key, String userId) {
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb()
                .getHealthInfoDao();
        List<HealthInfoEntity> list = new ArrayList<>();


        int dayOfCurrentMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        long timestample = getMonthStart();
        for (int i = 1; i <= dayOfCurrentMonth; i++) {
            HealthInfoEntity data = healthInfoDao
                    .queryBuilder()
                    .where(
                            HealthInfoDao.Properties.userId.eq(userId)
                            , HealthInfoDao.Properties.key.eq(key)
                            , HealthInfoDao.Properties.createdate.between(timestample + dayLength * (i - 1), timestample + dayLength * i)
                    )
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            if (data == null) {
                list.add(new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build());
            } else {
                list.add(data);
            }
        }
        return list;
    }
}
