/*
 * Answers questions about the current user's stored health measurements: whether any record is
 * older than a given day, and which records were created on one calendar day, grouped into nodes.
 * getInstance refreshes the static user id from CurrentUser on every call, and both queries filter
 * by that id. Results therefore follow whichever user was current at the last getInstance call.
 * Day arguments count back from today, with 0 meaning today.
 */
package com.welritor.rhealth.device;

import android.text.TextUtils;

import com.welritor.android.rx.RxObservable;
import com.welritor.android.time.FastDateFormat;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.model.HealthRecordNode;
import com.welritor.rhealth.stats.CurrentUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HealthRecordManager {
    private static volatile HealthRecordManager instance = null;

    private static String userId;

    public static HealthRecordManager getInstance() {
        userId = CurrentUser.getInstance().getCurrentUser().getId();
        HealthRecordManager localInstance = instance;
        if (localInstance == null) {
            synchronized (HealthRecordManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new HealthRecordManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Formats the date day days before now, e.g. 0 gives today's date and 1 gives yesterday's, in
     * the yyyy-MM-dd form that loadRecordNodes compares with createFilter.
     */
    public String getDateString(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -day);
        return FastDateFormat.getInstance("yyyy-MM-dd").format(calendar);
    }

    public boolean hasRecordBefore(int day, String healthType) {
        Calendar calendar = Calendar.getInstance();
        // The cutoff is midnight at the start of the day that lies day-1 days back: day 1 gives
        // today's midnight, day 2 gives yesterday's.
        calendar.add(Calendar.DAY_OF_YEAR, -day + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        HealthInfoDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        HealthInfoEntity infoEntity;
        // An empty type means any type; otherwise only that health type counts. Either way only
        // the earliest record by createdate is fetched.
        if (TextUtils.isEmpty(healthType)) {
            infoEntity = dao.queryBuilder()
                    .where(HealthInfoDao.Properties.userId.eq(userId))
                    .orderAsc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
        } else {
            infoEntity = dao.queryBuilder()
                    .where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.healthtype.eq(healthType))
                    .orderAsc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
        }

        // createdate is compared as seconds, hence the multiplication. The result is true only
        // when a record exists and the earliest one predates the cutoff.
        return infoEntity != null && infoEntity.getCreatedate() * 1000L < calendar.getTimeInMillis();
    }

    public Observable<List<HealthRecordNode>> loadRecordNodes(int day) {
        // Date formatting and grouping run on computation threads and the query on an io thread.
        // Nothing runs until the caller subscribes, and the list arrives on a computation thread
        // unless the caller adds its own observeOn.
        return RxObservable.just(day)
                .observeOn(Schedulers.computation())
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer integer) {
                        return getDateString(integer);
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<String, List<HealthInfoEntity>>() {
                    @Override
                    public List<HealthInfoEntity> call(String s) {
                        // Matches records whose createFilter equals that date string, newest
                        // first, so records that share a createdate sit next to each other.
                        return DBInterface.instance()
                                .openReadableDb().getHealthInfoDao().queryBuilder()
                                .where(
                                        HealthInfoDao.Properties.createFilter.eq(s),
                                        HealthInfoDao.Properties.userId.eq(userId)
                                )
                                .orderDesc(HealthInfoDao.Properties.createdate)//按照创建时间倒序
                                .list();
                    }
                }).observeOn(Schedulers.computation())
                .map(new Func1<List<HealthInfoEntity>, List<HealthRecordNode>>() {
                    @Override
                    public List<HealthRecordNode> call(List<HealthInfoEntity> infoEntityList) {
                        // Grouping walks the newest-first list: each entry joins the current node
                        // until the node's group value is positive and differs from the entry's
                        // createdate. At that point the node is closed and a new one starts with
                        // that entry and its health type. An empty list gives an empty result.
                        List<HealthRecordNode> groupNodes = new ArrayList<>();
                        if (infoEntityList != null) {
                            HealthRecordNode node = null;
                            for (HealthInfoEntity current : infoEntityList) {
                                if (node == null) {
                                    node = new HealthRecordNode(current.getHealthtype());
                                }
                                if (node.getGroup() > 0 && !node.getGroup().equals(current.getCreatedate())) {
                                    groupNodes.add(node);
                                    node = new HealthRecordNode(current.getHealthtype());
                                    node.put(current);
                                } else {
                                    node.put(current);
                                }
                            }

                            if (node != null) {
                                groupNodes.add(node);
                            }
                        }
                        return groupNodes;
                    }
                });
    }
}
