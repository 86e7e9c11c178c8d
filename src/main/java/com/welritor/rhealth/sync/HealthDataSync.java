/*
 * Syncs health records and family-member data with the server using per-category watermarks stored
 * as SyncEntity rows. Each key maps to a cached SyncEntity whose updated time is the last synced
 * timestamp. The cache is loaded from the database at construction and by reloadSyncEntities, and
 * getSyncEntity creates a zero-time row for a new key. syncHealthData uploads local health rows
 * changed since the watermark, stores the returned rows and moves the watermark to the newest
 * local row. syncFamilyUsers marks the user and label categories in progress during the request,
 * then applies the reply and advances both watermarks.
 */
package com.welritor.rhealth.sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.rhealth.config.ApiUrls;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.dao.HomeUserDao;
import com.welritor.rhealth.db.dao.HomeUserLabelDao;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.db.entities.SyncEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.session.SessionToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HealthDataSync {

    /**
     * Keys of the three SyncEntity rows. Each row's updated time is the watermark for one
     * category: health records, family users or their labels.
     */
    private static final String SYNC_HEALTH_DATA = "sync_health_data";
    private static final String SYNC_HOME_USER = "sync_home_user";
    private static final String SYNC_HOME_USER_LABEL = "sync_home_user_label";
    private static volatile HealthDataSync instance = null;
    /**
     * Name of the field whose presence in a family-sync reply marks it as failed.
     */
    private final String errorValue = "ERROR";
    /**
     * Cache of SyncEntity rows by key, read and written only while holding lock. Each change is
     * also written to the sync table.
     */
    private final HashMap<String, SyncEntity> syncEntities = new HashMap<>();
    private final Object lock = new Object();

    /**
     * Loads the cache from the database, so the first getInstance() call does a database read.
     */
    private HealthDataSync() {
        reloadSyncEntities();
    }

    /**
     * Rows with updatedate at or after lastTime are sent: the watermark is the newest local row in
     * whole seconds, so a row saved later in that same second must still go up. The server keeps
     * rows by GUID, so sending one again does no harm. With no such rows the result is an empty
     * array.
     */
    private JsonNode buildHealthInfoJson(long lastTime) {
        List<HealthInfoEntity> list = DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder().where(HealthInfoDao.Properties.updatedate.ge(lastTime)).list();
        ArrayNode arrayNode = JacksonMapper.getInstance().createArrayNode();
        ObjectNode tempNode;
        for (HealthInfoEntity healthInfoEntity : list) {
            tempNode = JacksonMapper.getInstance().createObjectNode();
            tempNode.put("GUID", healthInfoEntity.getGuid());
            tempNode.put("HEALTHTYPE", healthInfoEntity.getHealthtype());
            tempNode.put("KEY", healthInfoEntity.getKey());
            tempNode.put("VALUE", healthInfoEntity.getValue());
            tempNode.put("UNIT", healthInfoEntity.getUnit());
            tempNode.put("CREATED", healthInfoEntity.getCreatedate());
            tempNode.put("UPDATED", healthInfoEntity.getUpdatedate());
            tempNode.put("USERID", healthInfoEntity.getUserId());
            arrayNode.add(tempNode);
        }
        return arrayNode;
    }

    /**
     * Double-checked locking on the volatile field builds one instance. Later calls return it
     * without taking the class lock.
     */
    public static HealthDataSync getInstance() {
        HealthDataSync localInstance = instance;
        if (localInstance == null) {
            synchronized (HealthDataSync.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new HealthDataSync();
                }
            }
        }
        return localInstance;
    }

    /**
     * Sets the watermark for a cached key, clears its progress flag and writes the row with
     * insertOrReplace. A key not yet cached is ignored, so callers fetch it through getSyncEntity
     * first, as both sync methods do.
     */
    private void saveSyncTime(String key, Long time) {
        synchronized (lock) {
            if (syncEntities.containsKey(key)) {
                SyncEntity entity = syncEntities.get(key);
                entity.setProgress(0);
                entity.setUpdated(time);
                DBInterface.instance().openWritableDb().getSyncDao().insertOrReplace(entity);
                syncEntities.put(key, entity);
            }
        }
    }

    /**
     * Stores progress as 1 or 0 using update, which needs the row to exist. getSyncEntity inserts
     * the row for every cached key, and uncached keys are ignored.
     */
    private void setSyncProgress(String key, boolean progress) {
        synchronized (lock) {
            if (syncEntities.containsKey(key)) {
                SyncEntity entity = syncEntities.get(key);
                entity.setProgress(progress ? 1 : 0);
                DBInterface.instance().openWritableDb().getSyncDao().update(entity);
            }
        }
    }

    /**
     * Starts the watermark at 0, so the first health sync selects every row with updatedate 0 or
     * more. It is called only from getSyncEntity, under lock.
     */
    private SyncEntity createSyncEntity(String key) {
        SyncEntity entity = new SyncEntity(key, 0L);
        DBInterface.instance().openWritableDb().getSyncDao().insert(entity);
        return entity;
    }

    /**
     * Finds the newest updatedate among local health rows by sorting descending and taking one
     * row. Returns 0 when the table is empty.
     */
    private Long getLatestHealthUpdate() {
        HealthInfoEntity entity = DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder().orderDesc(HealthInfoDao.Properties.updatedate).limit(1).unique();
        return entity == null ? Long.valueOf(0L) : entity.getUpdatedate();
    }

    /**
     * Same query for family users on their updated column, returning 0 when the table is empty.
     */
    private Long getLatestHomeUserUpdate() {
        HomeUserEntity entity = DBInterface.instance().openReadableDb().getHomeUserDao().queryBuilder().orderDesc(HomeUserDao.Properties.updated).limit(1).unique();
        return entity == null ? Long.valueOf(0L) : entity.getUpdated();
    }

    private Long getLatestLabelUpdate() {
        HomeUserLabelEntity entity = DBInterface.instance().openReadableDb().getUserLabelDao().queryBuilder().orderDesc(HomeUserLabelDao.Properties.updatedate).limit(1).unique();
        return entity == null ? Long.valueOf(0L) : entity.getUpdatedate();
    }

    /**
     * Returns the cached row, or creates, inserts and caches a zero-watermark row. Doing both
     * under lock means two threads asking for the same new key insert it only once.
     */
    public SyncEntity getSyncEntity(String key) {
        synchronized (lock) {
            SyncEntity entity;
            if (syncEntities.containsKey(key)) {
                entity = syncEntities.get(key);
            } else {
                entity = createSyncEntity(key);
                syncEntities.put(key, entity);
            }
            return entity;
        }
    }

    public void syncHealthData(Activity activity) {
        syncHealthData(activity, null);
    }

    /**
     * Parsing and database writes run on the io scheduler. The callback may be null, and runs on
     * the main thread.
     */
    public void syncHealthData(Activity activity, final SyncCallback callback) {
        Long lastTime = getSyncEntity(SYNC_HEALTH_DATA).getUpdated();
        Map<String, Object> request = new HashMap<>();
        // LASTTIME is the watermark as a number. HEALTHDATA is the row array serialized to a JSON
        // string.
        request.put("LASTTIME", lastTime);
        request.put("HEALTHDATA", buildHealthInfoJson(lastTime).toString());
        FacadeProtocol protocol = new FacadeProtocol(ApiUrls.getBaseUrl(), "Health", "GetFamily_User_Health", request);
        protocol.withToken(SessionToken.getInstance().getToken());

        SimpleRxConnectManager.request(activity, activity.getClass(), protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.io()).map(new Func1<Pair<Message, Message>, List<HealthInfoEntity>>() {
                    @Override
                    public List<HealthInfoEntity> call(Pair<Message, Message> pair) {
                        // A non-null second message carries the server error. Throwing turns it
                        // into an onError, which the error action below handles.
                        if (pair.second != null) {
                            throw new RxException(pair.second.msg);
                        }
                        JsonNode node = (JsonNode) ((ResponseProtocol) pair.first.protocol).getResponse();
                        List<HealthInfoEntity> entities = new ArrayList<>();
                        // Each element of the reply becomes one entity. insertOrReplaceInTx then
                        // writes them all in one transaction, replacing rows that share a key.
                        for (JsonNode entity : node) {
                            entities.add(new HealthInfoEntity(entity));
                        }
                        // The watermark moves only when rows came back, and it moves to the newest
                        // local row after the write. Example: if that row has updatedate 1000, the
                        // next call sends rows with updatedate 1000 or more, including that row.
                        if (entities.size() > 0) {
                            DBInterface.instance().openWritableDb().getHealthInfoDao().insertOrReplaceInTx(entities);
                            saveSyncTime(SYNC_HEALTH_DATA, getLatestHealthUpdate());
                        }
                        return entities;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<HealthInfoEntity>>() {
                    @Override
                    public void call(List<HealthInfoEntity> healthInfoEntities) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached for a server error, which leaves the watermark unchanged, and
                        // for any exception thrown in the mapping step.
                        Log.e("Sync_Throwable", throwable.toString());
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the caller's JSON with both family watermarks. When the reply has no error field, it
     * advances the user and label watermarks to the newest local rows. Always returns true at
     * once; the outcome is reported only through the callback.
     */
    public boolean syncFamilyUsers(Context context, JsonNode rootNode, final SyncCallback callback) {
        // Calling getSyncEntity here also makes sure both rows are cached, which setSyncProgress
        // and saveSyncTime need.
        long lastUserTime = getSyncEntity(SYNC_HOME_USER).getUpdated();
        long lastLabelTime = getSyncEntity(SYNC_HOME_USER_LABEL).getUpdated();
        Map<String, Object> request = new HashMap<>();
        request.put("USERLASTTIME", lastUserTime);
        request.put("LABELLASTTIME", lastLabelTime);
        // Unlike HEALTHDATA, this value is passed as a node rather than a string.
        request.put("JSON", rootNode);
        FacadeProtocol facadeProtocol = new FacadeProtocol(ApiUrls.getBaseUrl(), "Health", "SynchronizeFamilyUserInfo", request);
        facadeProtocol.withToken(SessionToken.getInstance().getToken());
        // Both progress flags stay at 1 while the request is in flight. They go back to 0 at the
        // start of onResult, for success and error alike.
        setSyncProgress(SYNC_HOME_USER, true);
        setSyncProgress(SYNC_HOME_USER_LABEL, true);
        // JSONNodeParser makes the response a JsonNode, which the cast in onResult relies on.
        RMConnect connect = new RMConnect.Builder(HealthDataSync.class).withProtocol(facadeProtocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message res, Message err) {
                setSyncProgress(SYNC_HOME_USER, false);
                setSyncProgress(SYNC_HOME_USER_LABEL, false);
                if (err == null) {
                    JsonNode rootNode = (JsonNode) ((ResponseProtocol) res.protocol).getResponse();
                    // A reply with an ERROR field skips the local writes and leaves the watermarks
                    // alone, and the callback below reports it as a failure.
                    if (!rootNode.has(errorValue)) {
                        FamilyMember.handleDownloadData(rootNode);
                        // Watermarks are read after handleDownloadData, so they include whatever
                        // that call wrote locally.
                        long latestTime = getLatestHomeUserUpdate();
                        saveSyncTime(SYNC_HOME_USER, latestTime);
                        latestTime = getLatestLabelUpdate();
                        saveSyncTime(SYNC_HOME_USER_LABEL, latestTime);
                    }
                    if (callback != null) {
                        if (rootNode.has(errorValue)) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess();
                        }
                    }
                    // Posted after the callback, which may switch away from a deleted member.
                    if (!rootNode.has(errorValue)) {
                        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.familyUsersSynced);
                    }
                } else {
                    // A transport error reports failure and leaves both watermarks unchanged.
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }).build();
        ConnectManager.getInstance().request(context, connect);
        return true;
    }

    /**
     * Sends an empty JSON object as the payload, so the request holds only the watermarks and that
     * empty object.
     */
    public boolean syncFamilyUsers(Context context, final SyncCallback callback) {
        ObjectNode rootNode = JacksonMapper.getInstance().createObjectNode();
        return syncFamilyUsers(context, rootNode, callback);
    }

    /**
     * Replaces the whole cache with the table's rows. Entities obtained from earlier calls are no
     * longer the cached ones, so later saveSyncTime calls do not change them.
     */
    public void reloadSyncEntities() {
        synchronized (lock) {
            syncEntities.clear();
            List<SyncEntity> list = DBInterface.instance().openReadableDb().getSyncDao().queryBuilder().list();
            for (SyncEntity entity : list) {
                syncEntities.put(entity.getKey(), entity);
            }
        }
    }

    /**
     * Completion hooks, optional in both sync methods. syncHealthData calls them on the main
     * thread; syncFamilyUsers calls them on the thread that runs onResult.
     */
    public interface SyncCallback {
        void onSuccess();

        void onFailure();
    }
}
