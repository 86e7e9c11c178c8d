/*
 * Reads and writes per-user health measurements through the greenDAO HealthInfoDao, keyed by a
 * HealthIndicator key and stamped with epoch-second timestamps. Most readers split time into fixed
 * windows: six 4-hour slots of one day, seven days, 30 days or twelve calendar months. Each window
 * gives either its newest row or a value-"0" placeholder, so charts always get a list of fixed
 * length. getRecordsThisWeek instead returns every row between the Sunday and Saturday strings of
 * getWeekRange. saveWeightRecord turns one scale reading into one row per present measurement, and
 * getBmiLevels grades the seven daily BMI entries and maps each grade to a color.
 */
package com.welritor.rhealth.stats;

import android.util.Pair;

import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.library.util.DateUtils2;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthStats extends BaseHealthInfoRepository {

    long weekStartMillis = DateUtils2.getTodayStartTimestamp();
    String weekStartDate = DateUtils2.formatDate(weekStartMillis);
    /**
     * Seconds, not milliseconds, matching the second-based timestamps saveWeightRecord writes;
     * e.g. the third daily window starts at todayStartMillis + 172800.
     */
    long dayMillis = 86400;//一天秒数
    /**
     * Start of the seven windows in getDailyRecordsForWeek, fixed from
     * DateUtils2.getWeekAgoStartTimestamp() when the instance is built, so a long-lived instance
     * keeps the windows of its creation day.
     */
    long todayStartMillis = DateUtils2.getWeekAgoStartTimestamp();

    /**
     * Overwritten by each month's query in getMonthlyAverages; after that method returns it holds
     * the last month's rows.
     */
    List<HealthInfoEntity> records = new ArrayList<>();

    public HealthStats() {

    }

    /**
     * Week forced to start on Sunday whatever the locale; called on a Wednesday it gives the
     * Sunday three days earlier and the Saturday three days later, both as yyyy-MM-dd.
     */
    public static Pair<String, String> getWeekRange() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();

        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        // set to this week's sunday
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.getTime();
        String first = f.format(cal.getTime());

        // set to this week's saturday
        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
        // getActualMaximum(DAY_OF_WEEK) is 7, Calendar.SATURDAY, so this stays inside the same
        // Sunday-first week.
        String last = f.format(cal.getTime());

        return new Pair<>(first, last);
    }

    public static List<String> getWeekDates() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        List<String> dates = new ArrayList<>();

        // Calendar.SUNDAY through SATURDAY are 1 through 7, so the list holds seven dates, Sunday
        // first.
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            cal.set(Calendar.DAY_OF_WEEK, i);

            cal.getTime();
            dates.add(f.format(cal.getTime()));
        }
        return dates;
    }

    /**
     * @return 指定日期当天结束前最新的体重纪录
     */
    public HealthInfoEntity getWeightBefore(int weekday, String userId) {
        long timestamp = DateUtils2.getWeekdayTimestamp(weekday);
        // Adding 86400 s moves to the next day's timestamp, and le() includes it, so the newest
        // weight at or before that instant is returned. limit(1) keeps unique() to one row, and it
        // yields null when no such weight exists.
        timestamp += 24 * 60 * 60;// 加一天

        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId),
                        HealthInfoDao.Properties.key.eq(HealthIndicator.WEIGHT.getKey()),
                        HealthInfoDao.Properties.createdate.le(timestamp))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    /**
     * Newest weight row for the user by createdate, or null when there is none.
     */
    public HealthInfoEntity getLatestWeight(String mine) {
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(mine),
                        HealthInfoDao.Properties.key.eq(HealthIndicator.WEIGHT.getKey()))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    public HealthInfoEntity findRecord(String userId, long timestamp, String key) {
        HealthInfoDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        // Exact match on user, key and createdate second. With no limit, unique() gives null for
        // no match and throws when more than one row shares that second.
        return dao.queryBuilder().where(
                HealthInfoDao.Properties.userId.eq(userId),
                HealthInfoDao.Properties.key.eq(key),
                HealthInfoDao.Properties.createdate.eq(timestamp)
        ).unique();
    }

    /**
     * @return 指定日期按4小时分段的纪录
     */
    public List<HealthInfoEntity> getWeeklyRecords(int weekday, String userId, String key) {
        long timestamp = DateUtils2.getWeekdayTimestamp(weekday);

        HealthInfoDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        List<HealthInfoEntity> list = new ArrayList<>();

        // Six 4-hour slots cover one day: slot i spans timestamp+14400*(i-1), included, to
        // timestamp+14400*i, excluded, e.g. slot 2 is 04:00-08:00. Slots filter on updatedate, not
        // createdate.
        for (int i = 1; i < 7; i++) {
            // Among rows whose updatedate lies in the slot, the one with the latest createdate
            // wins.
            HealthInfoEntity entity = dao.queryBuilder()
                    .where(HealthInfoDao.Properties.userId.eq(userId),
                            HealthInfoDao.Properties.key.eq(key),
                            HealthInfoDao.Properties.updatedate.ge(timestamp + 4 * 60 * 60 * (i - 1)),
                            HealthInfoDao.Properties.updatedate.lt(timestamp + 4 * 60 * 60 * i))
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            if (entity == null) {
                // An empty slot gets a placeholder holding only the key and value "0" (no user or
                // dates), so exactly six entries come back, in slot order.
                list.add(new HealthInfoEntity.Builder()
                        .buildKey(key)
                        .buildValue("0")
                        .build());
            } else {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * 本周纪录
     */
    public List<HealthInfoEntity> getRecordsThisWeek(String key, String userId) {
        Pair<String, String> range = getWeekRange();

        HealthInfoDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        // Filters on createFilter against the two date strings, with BETWEEN including both ends;
        // all matches come back oldest first, or an empty list.
        return dao.queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId),
                        HealthInfoDao.Properties.key.eq(key),
                        HealthInfoDao.Properties.createFilter.between(range.first, range.second))
                .orderAsc(HealthInfoDao.Properties.createdate)
                .list();
    }


    /**
     * 保存体重秤纪录
     */
    public void saveWeightRecord(WeightRecord record) {
        // One timestamp for the whole reading, so every row gets the same createdate, filter value
        // and updatedate.
        Long nowSeconds = TimeUtils.currentTimeSeconds();
        List<HealthInfoEntity> list = new ArrayList<>();
        String userId = record.getUserId();
        Float weight = record.getWeight();

        // Each measurement is optional: only non-null fields become rows, each with a generated
        // guid, type DEVICE_WEIGHT and the unit HealthIndicator gives for its key. Values are
        // stored via Float.toString, e.g. 65.5f becomes "65.5".
        if (weight != null) {
            list.add(new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.WEIGHT.getKey())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(weight.toString())
                    .withCreateAndFrilter(nowSeconds)
                    .buildUpdate(nowSeconds)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.WEIGHT.getKey()))
                    .withUserId(userId)
                    .build());
        }

        Float fat = record.getFat();
        if (fat != null) {
            list.add(new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.FAT.getKey())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(fat.toString())
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.FAT.getKey()))
                    .withCreateAndFrilter(nowSeconds)
                    .withUserId(userId)
                    .buildUpdate(nowSeconds)
                    .build());
        }
        // Bone is stored under the BONES key; below, kcal goes under CALORIE and hydration under
        // WATER, so readers must query those keys.
        Float bone = record.getBone();
        if (bone != null) {
            list.add(new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.BONES.getKey())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(bone.toString())
                    .withCreateAndFrilter(nowSeconds)
                    .buildUpdate(nowSeconds)
                    .withUserId(userId)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.BONES.getKey()))
                    .build());
        }

        Float muscle = record.getMuscle();
        if (muscle != null) {
            list.add(new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.MUSCLE.getKey())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(muscle.toString())
                    .withCreateAndFrilter(nowSeconds)
                    .buildUpdate(nowSeconds)
                    .withUserId(userId)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.MUSCLE.getKey()))
                    .build());
        }

        Float kcal = record.getKcal();
        if (kcal != null) {
            list.add(new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.CALORIE.getKey())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(kcal.toString())
                    .withCreateAndFrilter(nowSeconds)
                    .buildUpdate(nowSeconds)
                    .withUserId(userId)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.CALORIE.getKey()))
                    .build());
        }

        Float hydration = record.getHydration();
        if (hydration != null) {
            list.add(new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.WATER.getKey())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(hydration.toString())
                    .withCreateAndFrilter(nowSeconds)
                    .buildUpdate(nowSeconds)
                    .withUserId(userId)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.WATER.getKey()))
                    .build());
        }

        Float bmi = record.getBmi();
        if (bmi != null) {
            list.add(new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.BMI.getKey())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(bmi.toString())
                    .withCreateAndFrilter(nowSeconds)
                    .buildUpdate(nowSeconds)
                    .withUserId(userId)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.BMI.getKey()))
                    .build());
        }

        // insertOrReplaceInTx writes the whole list in one transaction, so a reading's rows are
        // saved together.
        DBInterface.instance().openWritableDb().getHealthInfoDao().insertOrReplaceInTx(list);
    }

    /**
     * Every weight row for the user, newest first; an empty list when there are none.
     */
    public List<HealthInfoEntity> getWeightHistory(String userId) {
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId),
                        HealthInfoDao.Properties.key.eq(HealthIndicator.WEIGHT.getKey()))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .list();
    }

    /**
     * 获得一周列表，按天
     *
     * @return 一周内的每天纪录
     */
    public List<HealthInfoEntity> getDailyRecordsForWeek(String key, String userId) {
        HealthInfoDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        List<HealthInfoEntity> list = new ArrayList<>();

        // Window i runs from todayStartMillis + 86400*(i-1) to todayStartMillis + 86400*i, with
        // both ends included by between(); e.g. i = 7 spans +518400 to +604800. Each window yields
        // its newest row or a value-"0" placeholder, so seven entries always come back.
        for (int i = 1; i <= 7; i++) {
            HealthInfoEntity entity = dao.queryBuilder()
                    .where(HealthInfoDao.Properties.userId.eq(userId),
                            HealthInfoDao.Properties.key.eq(key),
                            HealthInfoDao.Properties.createdate.between(todayStartMillis + dayMillis * (i - 1), todayStartMillis + dayMillis * i))
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            if (entity == null) {
                list.add(new HealthInfoEntity.Builder()
                        .buildKey(key)
                        .buildValue("0")
                        .build());
            } else {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * @return 最近30天首日0:0:0的秒级时间戳
     */
    public long getThirtyDayStart() {
        Calendar rightNowLeft = Calendar.getInstance();

        // Going back 29 days and truncating to local midnight makes the 30 one-day windows end
        // with today; dividing by 1000 turns milliseconds into the stored seconds.
        rightNowLeft.add(Calendar.DAY_OF_YEAR, -29);
        rightNowLeft.set(Calendar.HOUR_OF_DAY, 0);
        rightNowLeft.set(Calendar.MINUTE, 0);
        rightNowLeft.set(Calendar.SECOND, 0);
        rightNowLeft.set(Calendar.MILLISECOND, 0);
        return rightNowLeft.getTime().getTime() / 1000;
    }

    /**
     * @return 一周内的每天BMI等级
     */
    public List<BmiLevelItem> getBmiLevels(String userId) {
        List<BmiLevelItem> result = new ArrayList<>();

        // Placeholders are included, so every day yields an item, measured or not.
        List<HealthInfoEntity> entities = getDailyRecordsForWeek(HealthIndicator.BMI.getKey(), userId);
        for (HealthInfoEntity entity : entities) {
            String valueString = entity.getValue();
            // Parsing comes before the "0" test, so a non-numeric value throws
            // NumberFormatException. The test matches the exact string, so a stored "0.0" parses
            // to 0 and grades THINER rather than UNMEASURE.
            float value = Float.parseFloat(entity.getValue());
            if (valueString.equals("0")) {
                result.add(new BmiLevelItem(BmiLevel.UNMEASURE));
            } else if (value >= 18.5 && value < 24) {
                result.add(new BmiLevelItem(BmiLevel.GOOD));
            } else if (value < 18.5) {
                result.add(new BmiLevelItem(BmiLevel.THINER));
            } else if (value >= 24 && value < 28) {
                result.add(new BmiLevelItem(BmiLevel.HEAVIER));
            } else if (value >= 28) {
                result.add(new BmiLevelItem(BmiLevel.TOHEAVY));
            }
        }
        return result;
    }

    /**
     * Wraps one day's grade. getColor returns an Android color resource id, not an ARGB value.
     */
    public static class BmiLevelItem {
        private final BmiLevel level;

        public BmiLevelItem(BmiLevel level) {
            this.level = level;
        }

        public int getColor() {
            // GOOD maps to yellow 600, THINER to yellow 400, HEAVIER to red 200 and TOHEAVY to red
            // 400; UNMEASURE or a null level falls through to grey 400.
            return level == BmiLevel.GOOD ? R.color.md_yellow_600 :
                    level == BmiLevel.THINER ? R.color.md_yellow_400 :
                            level == BmiLevel.HEAVIER ? R.color.md_red_200 :
                                    level == BmiLevel.TOHEAVY ? R.color.md_red_400 :
                                            R.color.md_grey_400;
        }
    }

    public static enum BmiLevel {

        /**
         * UNMEASURE marks a day whose entry was the "0" placeholder.
         */
        GOOD, THINER, HEAVIER, TOHEAVY, UNMEASURE;
    }

    /**
     * 最近30天的纪录
     */
    public List<HealthInfoEntity> getThirtyDayRecords(String key, String userId) {
        HealthInfoDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        List<HealthInfoEntity> list = new ArrayList<>();

        // x is local midnight 29 days ago. Window i spans x + 86400*i to x + 86400*(i+1) with both
        // ends included, so i = 29 covers today and 30 entries always return, placeholders filling
        // empty days.
        long x = getThirtyDayStart();
        for (int i = 0; i < 30; i++) {

            HealthInfoEntity entity = dao.queryBuilder()
                    .where(HealthInfoDao.Properties.key.eq(key),
                            HealthInfoDao.Properties.userId.eq(userId),
                            HealthInfoDao.Properties.createdate.between(x + 86400L * i, x + 86400L * (i + 1)))
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            if (entity == null) {
                list.add(new HealthInfoEntity.Builder()
                        .buildKey(key)
                        .buildValue("0")
                        .build());
            } else {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Twelve averages, oldest month first and ending with the current calendar month; a month
     * without rows yields 0.
     */
    public List<Float> getMonthlyAverages(String key, String userId) {
        HealthInfoDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        List<Float> list = new ArrayList<>();


        Calendar rightNowLeft = Calendar.getInstance();
        int currentMonth = rightNowLeft.get(Calendar.MONTH);//获取当前月份

        // Day 1 and midnight make each window start exactly at a month boundary. MONTH is 0-based,
        // and currentMonth - 11 may be negative, which the lenient Calendar rolls into the
        // previous year; e.g. index 2 gives -9, which is index 3 of last year.
        rightNowLeft.set(Calendar.DAY_OF_MONTH, 1);
        rightNowLeft.set(Calendar.HOUR_OF_DAY, 0);
        rightNowLeft.set(Calendar.MINUTE, 0);
        rightNowLeft.set(Calendar.SECOND, 0);
        rightNowLeft.set(Calendar.MILLISECOND, 0);
        rightNowLeft.set(Calendar.MONTH, currentMonth - 11);


        for (int i = 0; i <= 11; i++) {
            float value;

            // This month's and next month's first midnights in seconds; add() keeps day 1, so
            // consecutive windows tile the twelve months.
            long timeToday = rightNowLeft.getTimeInMillis() / 1000;
            rightNowLeft.add(Calendar.MONTH, 1);

            long timeNextDay = rightNowLeft.getTimeInMillis() / 1000;

            // Replaces the records field with this month's rows, counted between both inclusive
            // bounds.
            records = dao.queryBuilder()
                    .where(HealthInfoDao.Properties.userId.eq(userId),
                            HealthInfoDao.Properties.key.eq(key),
                            HealthInfoDao.Properties.createdate.between(timeToday, timeNextDay)
                    )
                    .list();
            if (records.size() > 0) {
                value = 0f;

                int errors = 0;
                for (int j = 0; j < records.size(); j++) {
                    String valueStr = records.get(j).getValue();
                    // Values NumberValidator rejects count as errors and are left out of both sum
                    // and divisor; e.g. "60", "62" and "abc" give 122 / 2 = 61. If every value is
                    // an error, 0f / 0 yields NaN.
                    if (NumberValidator.isDecimal(valueStr)) {
                        value += Float.parseFloat(valueStr);
                    } else {
                        value += 0f;
                        errors += 1;
                    }
                }
                value = value / (records.size() - errors);
            } else {
                value = 0f;
            }
            list.add(value);
        }
        return list;
    }

}
