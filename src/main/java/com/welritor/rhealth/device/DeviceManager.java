/*
 * Keeps an in-memory cache of paired measuring devices, grouped by measurement key, in step with
 * the device table. loadDevices rebuilds the whole cache off the main thread, swaps it in on the
 * main thread and posts devicesLoaded. saveDevice stores one device, re-reads that key's rows,
 * replaces only that key's list and posts deviceSaved. createDeviceEntity turns a scanned
 * Bluetooth device into an entity whose group and type record which supported model it is; group 0
 * and type 0 mark an unsupported device, which the cache queries leave out. The read methods
 * consult only the cache, so they return nothing until the first load has finished.
 */
package com.welritor.rhealth.device;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.rx.RxObservable;
import com.welritor.ble.creativa.CreativaDeviceResolver;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.bluetooth.DeviceModelResolver;
import com.welritor.rhealth.library.bluetooth.DeviceTypeResolver;
import com.welritor.rhealth.library.db.dao.DeviceDao;
import com.welritor.rhealth.library.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceManager {

    /**
     * Written on the main thread by loadDevices and saveDevice.
     */
    private final HashMap<String, List<DeviceEntity>> devicesByKey = new HashMap<>();

    private static volatile DeviceManager instance = null;

    /**
     * The constructor only starts the asynchronous load; the cache is still empty when getInstance
     * first returns.
     */
    private DeviceManager() {
        loadDevices();
    }

    /**
     * Double-checked locking on the volatile field; only the call that creates the instance
     * triggers loadDevices.
     */
    public static DeviceManager getInstance() {
        DeviceManager localInstance = instance;
        if (localInstance == null) {
            synchronized (DeviceManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DeviceManager();
                }
            }
        }
        return localInstance;
    }

    public void loadDevices() {
        RxObservable.create(new Observable.OnSubscribe<List<DeviceEntity>>() {
            @Override
            public void call(Subscriber<? super List<DeviceEntity>> subscriber) {
                // Runs on an io thread. Rows with group 0 or type 0 are excluded, and ascending
                // UserDate order puts the row with the largest UserDate last for each key.
                DeviceDao deviceDao = DBInterface.instance().openReadableDb().getDeviceDao();
                subscriber.onNext(deviceDao
                        .queryBuilder()
                        .where(
                                DeviceDao.Properties.Group.notEq(0),
                                DeviceDao.Properties.Type.notEq(0)
                        )
                        .orderAsc(DeviceDao.Properties.UserDate)
                        .list()
                );
            }
        }).subscribeOn(Schedulers.io()
        ).observeOn(Schedulers.newThread()
        ).map(new Func1<List<DeviceEntity>, HashMap<String, List<DeviceEntity>>>() {
            @Override
            public HashMap<String, List<DeviceEntity>> call(List<DeviceEntity> deviceEntityList) {
                // Builds a fresh map on a new thread so the shared cache is untouched until the
                // main-thread step. Appending in query order keeps each key's list sorted by
                // UserDate.
                HashMap<String, List<DeviceEntity>> devicesByKey = new HashMap<>();
                for (DeviceEntity deviceEntity : deviceEntityList) {
                    if (!devicesByKey.containsKey(deviceEntity.getKey())) {
                        devicesByKey.put(deviceEntity.getKey(), new ArrayList<DeviceEntity>());
                    }
                    devicesByKey.get(deviceEntity.getKey()).add(deviceEntity);
                }
                return devicesByKey;
            }
        })
                .observeOn(AndroidSchedulers.mainThread()
                ).subscribe(new Action1<HashMap<String, List<DeviceEntity>>>() {
            @Override
            public void call(HashMap<String, List<DeviceEntity>> devicesByKey) {
                // Clearing and refilling on the main thread replaces the whole cache at once and
                // drops keys that no longer have rows.
                DeviceManager.this.devicesByKey.clear();
                DeviceManager.this.devicesByKey.putAll(devicesByKey);
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.devicesLoaded);
            }
        });
    }

    /**
     * Returns the last element of the key's cached list, which is the entry with the largest
     * UserDate. Gives null for an unknown key or an empty list, and also before the first load
     * completes.
     */
    public DeviceEntity getLatestDevice(String measureModelKey) {
        DeviceEntity deviceEntity = null;
        if (devicesByKey.containsKey(measureModelKey)) {
            List<DeviceEntity> deviceModels = devicesByKey.get(measureModelKey);
            int size = deviceModels.size();
            if (size > 0) {
                deviceEntity = deviceModels.get(size - 1);
            }
        }
        return deviceEntity;
    }

    /**
     * Picks the model by probing resolvers in order: the CreativaDeviceResolver code first,
     * DeviceTypeResolver only when that code is 0, and DeviceModelResolver only when both are 0.
     * The code must also match the requested key; e.g. key MEASURE_BP with a Creativa code of 0
     * and a device type of 100 gives group 1, type 101, while the same device under MEASURE_GLU
     * falls through to the unsupported entity at the end.
     */
    public DeviceEntity createDeviceEntity(String key, BluetoothDevice bluetoothDevice) {
        int bpCode = CreativaDeviceResolver.getDeviceCode(bluetoothDevice);
        DeviceEntity.Builder builder;
        if (bpCode == 0) {
            int deviceType = DeviceTypeResolver.getDeviceType(bluetoothDevice);
            if (deviceType != 0) {
                if (TextUtils.equals("MEASURE_BP", key)) {
                    if (deviceType == 100) {
                        builder = new DeviceEntity.Builder(key)
                                .withName("爱奥乐血压计")
                                .withDeviceName(bluetoothDevice.getName())
                                .withDeviceAddress(bluetoothDevice.getAddress())
                                .withGroup(1)
                                .withType(101)
                                .withUserDate();
                        return builder.build();
                    }
                } else if (TextUtils.equals("MEASURE_GLU", key)) {
                    if (deviceType == 200) {
                        builder = new DeviceEntity.Builder(key)
                                .withName("爱奥乐血糖仪")
                                .withDeviceName(bluetoothDevice.getName())
                                .withDeviceAddress(bluetoothDevice.getAddress())
                                .withGroup(1)
                                .withType(102)
                                .withUserDate();
                        return builder.build();
                    }
                }
            } else {
                // Reached only when both earlier codes are 0, and the model code is checked only
                // for the MEASURE_WEIGHT key.
                int modelCode = DeviceModelResolver.getDeviceModel(bluetoothDevice);
                if (modelCode != 0) {
                    if (TextUtils.equals("MEASURE_WEIGHT", key)) {
                        if (modelCode == 100) {
                            builder = new DeviceEntity.Builder(key)
                                    .withName(AppApplication.applicationContext.getString(R.string.device_name))
                                    .withDeviceName(bluetoothDevice.getName())
                                    .withDeviceAddress(bluetoothDevice.getAddress())
                                    .withGroup(3)//体重，体成分
                                    .withType(301)
                                    .withUserDate();
                            return builder.build();
                        }
                    }
                }
            }
        } else {
            // A non-zero Creativa code takes this branch and never reaches the other resolvers.
            if (TextUtils.equals("MEASURE_BP", key)) {
                if (bpCode == 100) {
                    builder = new DeviceEntity.Builder(key)
                            .withName("康泰血压计")
                            .withDeviceName(bluetoothDevice.getName())
                            .withDeviceAddress(bluetoothDevice.getAddress())
                            .withGroup(2)
                            .withType(201)
                            .withUserDate();
                    return builder.build();
                }
            } else if (TextUtils.equals("MEASURE_GLU", key)) {
                if (bpCode == 200) {
                    builder = new DeviceEntity.Builder(key)
                            .withName("康泰血糖仪")
                            .withDeviceName(bluetoothDevice.getName())
                            .withDeviceAddress(bluetoothDevice.getAddress())
                            .withGroup(2)
                            .withType(202)
                            .withUserDate();
                    return builder.build();
                }
            } else if (TextUtils.equals("MEASURE_SPO2", key)) {
                if (bpCode == 400) {
                    builder = new DeviceEntity.Builder(key)
                            .withName("康泰脉搏血氧仪")
                            .withDeviceName(bluetoothDevice.getName())
                            .withDeviceAddress(bluetoothDevice.getAddress())
                            .withGroup(2)
                            .withType(204)
                            .withUserDate();
                    return builder.build();
                }
            } else {
                // Any key other than the three above, including MEASURE_WEIGHT and null, is
                // matched against code 300 here.
                if (bpCode == 300) {
                    builder = new DeviceEntity.Builder(key)
                            .withName("康泰心电计")
                            .withDeviceName(bluetoothDevice.getName())
                            .withDeviceAddress(bluetoothDevice.getAddress())
                            .withGroup(2)
                            .withType(203)
                            .withUserDate();
                    return builder.build();
                }
            }
        }
        // Fallback for every unmatched combination. Group 0 and type 0 keep the entity out of
        // loadDevices, the saveDevice lookup and its reload, though saveDevice can still store it.
        return new DeviceEntity.Builder(key)
                .withName("暂未支持设备")
                .withDeviceName(bluetoothDevice.getName())
                .withDeviceAddress(bluetoothDevice.getAddress())
                .withGroup(0)
                .withType(0)
                .withUserDate()
                .build();
    }

    /**
     * Runs asynchronously: the lookup and write, then the reload, happen on io threads, and the
     * cache update happens on the main thread, so the cache is not yet updated when this method
     * returns.
     */
    public void saveDevice(DeviceEntity entity) {
        RxObservable.just(entity)
                .observeOn(Schedulers.io())
                .map(new Func1<DeviceEntity, DeviceEntity>() {
                    @Override
                    public DeviceEntity call(DeviceEntity deviceEntity) {
                        DeviceDao dao = DBInterface.instance().openReadableDb().getDeviceDao();
                        // Looks for an earlier supported row with the same key and Bluetooth
                        // address, taking the one with the lowest id. Reusing its id makes
                        // insertOrReplace overwrite that row instead of adding a duplicate; the
                        // passed entity is modified in place.
                        DeviceEntity exist = dao.queryBuilder()
                                .where(
                                        DeviceDao.Properties.Key.eq(deviceEntity.getKey()),
                                        DeviceDao.Properties.DeviceAddress.eq(deviceEntity.getDeviceAddress()),
                                        DeviceDao.Properties.Group.notEq(0),
                                        DeviceDao.Properties.Type.notEq(0)
                                )
                                .orderAsc(DeviceDao.Properties.Id)
                                .limit(1)
                                .unique();
                        if (exist != null) {
                            deviceEntity.setId(exist.getId());
                        }
                        long id = DBInterface.instance().openWritableDb().getDeviceDao().insertOrReplace(deviceEntity);
                        // A negative row id is treated as a failed write and mapped to null, which
                        // the next step passes along.
                        return id < 0 ? null : deviceEntity;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<DeviceEntity, Pair<String, List<DeviceEntity>>>() {
                    @Override
                    public Pair<String, List<DeviceEntity>> call(DeviceEntity deviceEntity) {
                        if (deviceEntity == null) {
                            return null;
                        }

                        String key = deviceEntity.getKey();
                        // Re-reading the table instead of editing the cached list keeps the key's
                        // list ordered and free of the overwritten copy.
                        DeviceDao dao = DBInterface.instance().openReadableDb().getDeviceDao();
                        // This reload filters by key and leaves out group 0 or type 0 rows, as
                        // loadDevices does. Order stays ascending by UserDate.
                        List<DeviceEntity> models = dao
                                .queryBuilder()
                                .where(
                                        DeviceDao.Properties.Key.eq(key),
                                        DeviceDao.Properties.Group.notEq(0),
                                        DeviceDao.Properties.Type.notEq(0)
                                )
                                .orderAsc(DeviceDao.Properties.UserDate)
                                .list();
                        return Pair.create(key, models);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<String, List<DeviceEntity>>>() {
                    @Override
                    public void call(Pair<String, List<DeviceEntity>> saved) {
                        // A null result after a failed save is skipped here, so the cache changes
                        // and deviceSaved fires only for stored devices.
                        if (saved != null) {
                            // Only this key's list is replaced; other keys keep what the last full
                            // load put there. When an unsupported device was stored, the reloaded
                            // list leaves it out, but the notification still fires for a non-empty
                            // key.
                            devicesByKey.put(saved.first, saved.second);
                            if (!TextUtils.isEmpty(saved.first)) {
                                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.deviceSaved, saved.first);
                            }
                        }
                    }
                });
    }

    public HashMap<String, List<DeviceEntity>> getAllDevices() {
        // HashMap.clone is shallow: callers get their own map but share the same list objects as
        // the cache.
        return (HashMap<String, List<DeviceEntity>>) devicesByKey.clone();
    }

    public List<DeviceEntity> getDevicesByKey(String key) {
        // Returns a new list so callers can change it without touching the cache; an unknown key
        // gives an empty list.
        List<DeviceEntity> deviceEntityList = new ArrayList<>();
        if (devicesByKey.containsKey(key)) {
            deviceEntityList.addAll(devicesByKey.get(key));
        }
        return deviceEntityList;
    }

    /**
     * Maps the three known keys to fixed display names, and any other key, including null, to a
     * generic one.
     */
    public String getDeviceName(String key) {
        if (TextUtils.equals("MEASURE_BP", key)) {
            return "血压计";
        } else if (TextUtils.equals("MEASURE_GLU", key)) {
            return "血糖仪";
        } else if (TextUtils.equals("MEASURE_WEIGHT", key)) {
            return "体脂秤";
        }
        return "其他";
    }
}
