package com.welritor.android.core;

import android.os.Looper;
import android.util.SparseArray;

import com.welritor.android.AndroidUtilities;

import java.util.ArrayList;

/**
 * Observers registered by notification id. A post reaches every observer of its id on the main
 * thread: directly when posted there, otherwise through the main-thread handler.
 */
public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static volatile NotificationCenter instance;

    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    protected NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }
        return instance;
    }

    /** Adding the same observer for the same id again has no effect. */
    public void addObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /** Removing an observer that is not registered for the id has no effect. */
    public void removeObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    public void postNotificationName(final int id, final Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    postNotificationName(id, args);
                }
            });
            return;
        }
        ArrayList<NotificationCenterDelegate> copy;
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : copy) {
            // An observer removed by an earlier one during this delivery is skipped.
            synchronized (observers) {
                ArrayList<NotificationCenterDelegate> list = observers.get(id);
                if (list == null || !list.contains(observer)) {
                    continue;
                }
            }
            observer.didReceivedNotification(id, args);
        }
    }
}
