/*
 * Pulls physical-exam bills, bill results and health advices from the remote facade service,
 * stores them in the local tables through HealthStore, and then reports the outcome to a
 * ResultCallback on the Android main thread. The two sync methods are incremental: they first read
 * the newest local record on an IO thread, send its time as LASTTIME, and save only what the
 * server returns. In each network reply, the second element of the Pair holds an error message
 * when it is non-null. That message is rethrown, so the error branch wraps it in
 * PhysicalSyncException.
 */
package com.welritor.rhealth.stats;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.rx.RxObservable;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;
import com.welritor.rhealth.library.session.SessionToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhysicalBillSync {

    /**
     * Gets either a result with a null e, or a null result with the wrapped failure; a successful
     * bill sync can still pass a null result when no bill is stored locally afterwards.
     */
    public static interface ResultCallback<T> {
        public void onResult(T t, PhysicalSyncException e);
    }

    /**
     * Keeps the underlying failure as its cause, including an RxException built from the server's
     * error message.
     */
    public static class PhysicalSyncException extends Exception {

        public PhysicalSyncException(Throwable error) {
            super(error);
        }
    }

    /**
     * Uses the newest local bill's createDate as the cursor ("0" when there is none) and requests
     * newer bills. It stamps each bill with the id from DBInterface.loadMy(), saves them, and
     * reports the current user's newest bill rather than the downloaded list. A null callback is
     * skipped.
     */
    public static final void syncPhysicalBills(final Activity activity, final ResultCallback<PhysicalBillEntity> callback) {
        RxObservable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        PhysicalBillEntity latestEntity = HealthStore.queryLatestPhysicalBill(CurrentUser.getInstance().getCurrentUserId());
                        String lastTime = "0";
                        if (latestEntity != null) {
                            lastTime = latestEntity.getCreateDate();
                        }
                        return lastTime;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String lastTime) {
                        Map<String, Object> params = new FacadeArgs.MapBuilder().build();
                        params.put("LASTTIME", lastTime);
                        // The endpoint comes from the rhealth.bill.url system property, with a
                        // built-in default.
                        FacadeProtocol protocol = new FacadeProtocol(System.getProperty("rhealth.bill.url", "https://health-api.example/"), "Health", "GetPhysicalListFromUser", params);
                        protocol.withToken(SessionToken.getInstance().getToken());
                        SimpleRxConnectManager.request(activity, activity.getClass(), protocol, new RxAckDelegate() {
                            @Override
                            public void onResult(Observable<Pair<Message, Message>> rpcRx) {
                                rpcRx
                                        .observeOn(Schedulers.io())
                                        .map(new Func1<Pair<Message, Message>, PhysicalBillEntity>() {
                                            @Override
                                            public PhysicalBillEntity call(Pair<Message, Message> result) {
                                                // A non-null error message becomes an exception
                                                // here, so the subscriber's error branch reports it
                                                // instead of the success branch.
                                                if (result.second != null) {
                                                    throw new RxException(result.second.msg);
                                                }
                                                ResponseProtocol protocol1 = (ResponseProtocol) result.first.protocol;
                                                List<PhysicalBillEntity> entities = new ArrayList<>();
                                                // Iterates the response as a JSON array with one
                                                // bill per element; an empty array saves nothing,
                                                // and the latest local bill is still reported.
                                                JsonNode listNode = (JsonNode) protocol1.getResponse();
                                                String targetId = DBInterface.instance().loadMy().getId();
                                                for (JsonNode item : listNode) {
                                                    PhysicalBillEntity entity = new PhysicalBillEntity(item);
                                                    entity.setUserGuid(targetId);
                                                    entities.add(entity);
                                                }
                                                HealthStore.savePhysicalBills(entities);

                                                // Reread after saving, so the callback sees the
                                                // newest bill among old and new rows, looked up by
                                                // CurrentUser's id.
                                                PhysicalBillEntity latestEntity = HealthStore.queryLatestPhysicalBill(CurrentUser.getInstance().getCurrentUserId());
                                                return latestEntity;
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<PhysicalBillEntity>() {
                                            @Override
                                            public void call(PhysicalBillEntity billEntity) {
                                                if (callback != null) {
                                                    callback.onResult(billEntity, null);
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                if (callback != null) {
                                                    callback.onResult(null, new PhysicalSyncException(throwable));
                                                }
                                            }
                                        });
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures before the request, such as reading the local cursor, are only
                        // logged, and the callback is not invoked for them.
                        Log.e("getPhysicalListFromUser", "获取本地最大时间失败：" + throwable.toString());
                    }
                });
    }

    /**
     * Fetches the result rows of one bill by its GUID, saves them and reports the parsed list. No
     * local cursor is used, so the whole set is requested each time. The callback is called
     * without a null check here, so it must be supplied.
     */
    public static final void fetchPhysicalBillResults(final Activity activity, final String billGuid, final ResultCallback<List<PhysicalBillResultEntity>> callback) {
        Map<String, Object> params = new FacadeArgs.MapBuilder().build();
        params.put("GUID", billGuid);
        FacadeProtocol protocol = new FacadeProtocol(System.getProperty("rhealth.bill.url", "https://health-api.example/"), "Health", "GetPhysicalDataFromPhyGuId", params);
        protocol.withToken(SessionToken.getInstance().getToken());
        SimpleRxConnectManager.request(activity, activity.getClass(), protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> rpcRx) {
                rpcRx
                        .observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, List<PhysicalBillResultEntity>>() {
                            @Override
                            public List<PhysicalBillResultEntity> call(Pair<Message, Message> result) {
                                if (result.second != null) {
                                    throw new RxException(result.second.msg);
                                }
                                ResponseProtocol protocol1 = (ResponseProtocol) result.first.protocol;
                                List<PhysicalBillResultEntity> results = new ArrayList<>();
                                JsonNode listNode = (JsonNode) protocol1.getResponse();
                                for (JsonNode item : listNode) {
                                    PhysicalBillResultEntity entity = new PhysicalBillResultEntity(item);
                                    results.add(entity);
                                }
                                // Saved before returning, so the local table matches what the
                                // callback receives; rows already stored under the same key are
                                // overwritten.
                                HealthStore.savePhysicalBillResults(results);
                                return results;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<PhysicalBillResultEntity>>() {
                            @Override
                            public void call(List<PhysicalBillResultEntity> results) {
                                callback.onResult(results, null);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                callback.onResult(null, new PhysicalSyncException(throwable));
                            }
                        });
            }
        });
    }

    /**
     * Reads all local advices and sends the updated time of the first one (newest by createDate)
     * as LASTTIME, or 0 when the table is empty, to request changes since then.
     */
    public static final void syncAdvices(final Activity activity, final ResultCallback<List<AdviceEntity>> callback) {

        RxObservable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<AdviceEntity>>() {
                    @Override
                    public List<AdviceEntity> call(Object o) {
                        return HealthStore.queryAdvices();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<List<AdviceEntity>>() {
                    @Override
                    public void call(final List<AdviceEntity> adviceEntities) {
                        //获取本地最新的时间
                        long lastTime = 0l;
                        if (adviceEntities != null && adviceEntities.size() > 0) {
                            AdviceEntity entity = adviceEntities.get(0);
                            lastTime = entity.getUpdated();
                        }
                        Map<String, Object> params = new FacadeArgs.MapBuilder().build();
                        // Sent as a number here, while syncPhysicalBills sends its cursor as a
                        // string.
                        params.put("LASTTIME", lastTime);
                        FacadeProtocol protocol = new FacadeProtocol(System.getProperty("rhealth.bill.url", "https://health-api.example/"), "Health", "syncAllPhysicalSuggestFromUser", params);
                        protocol.withToken(SessionToken.getInstance().getToken());
                        SimpleRxConnectManager.request(activity, activity.getClass(), protocol, new RxAckDelegate() {
                            @Override
                            public void onResult(Observable<Pair<Message, Message>> rpcRx) {
                                rpcRx
                                        .observeOn(Schedulers.io())
                                        .map(new Func1<Pair<Message, Message>, List<AdviceEntity>>() {
                                            @Override
                                            public List<AdviceEntity> call(Pair<Message, Message> result) {
                                                if (result.second != null) {
                                                    throw new RxException(result.second.msg);
                                                }
                                                ResponseProtocol protocol1 = (ResponseProtocol) result.first.protocol;
                                                List<AdviceEntity> results = new ArrayList<>();
                                                JsonNode listNode = (JsonNode) protocol1.getResponse();
                                                // An empty reply means nothing changed, so the list
                                                // read before the request is returned without
                                                // touching the database.
                                                if (listNode.size() == 0) {
                                                    //采用本地数据
                                                    return adviceEntities;
                                                }
                                                for (JsonNode item : listNode) {
                                                    AdviceEntity entity = new AdviceEntity(item);
                                                    results.add(entity);
                                                }
                                                // The server sends only changed advices, so after
                                                // saving, the full table is read again to return old
                                                // and new items together, newest first.
                                                HealthStore.saveAdvices(results);
                                                //会获取所有的建议信息
                                                return HealthStore.queryAdvices();
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<List<AdviceEntity>>() {
                                            @Override
                                            public void call(List<AdviceEntity> results) {
                                                if (callback != null) {
                                                    callback.onResult(results, null);
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                if (callback != null) {
                                                    callback.onResult(null, new PhysicalSyncException(throwable));
                                                }
                                            }
                                        });
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // As in syncPhysicalBills, failures before the request are only logged and
                        // never reach the callback.
                        Log.e("getPhysicalListFromUser", "同步健康建议失败" + throwable.toString());
                    }
                });
    }
}
