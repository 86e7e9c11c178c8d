/*
 * Keeps one process-wide cached home user. switchUser loads a user by id, stores that id in
 * private preferences and then broadcasts userSwitched, while both getters fall back to
 * DBInterface.loadMy() whenever nothing is cached.
 */
package com.welritor.rhealth.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;

public class CurrentUser {
    private volatile static CurrentUser instance = null;
    /**
     * Static, so one cached user is shared by all callers; switchUser may set it to null, and the
     * getters then reload it through loadMy().
     */
    private volatile static HomeUserEntity currentUser;

    private CurrentUser() {
    }


    /**
     * Double-checked locking: volatile makes the new instance visible to threads that skip the
     * lock.
     */
    public static CurrentUser getInstance() {
        if (instance == null) {
            synchronized (CurrentUser.class) {
                if (instance == null) {
                    instance = new CurrentUser();
                }
            }
        }
        return instance;
    }

    public void switchUser(String userId) {
        currentUser = DBInterface.instance().loadHomeUser(userId);

        SharedPreferences sharedPreferences = AppApplication.applicationContext.getSharedPreferences("lastUserId",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing first leaves the lastUserId file holding only this key. commit() writes
        // synchronously, so the id is stored before listeners hear of the switch.
        editor.clear();
        editor.putString("lastUserId", userId);
        editor.commit();

        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.userSwitched, userId);
    }

    public HomeUserEntity getCurrentUser() {
        if (currentUser == null) {
            currentUser = DBInterface.instance().loadMy();
        }
        return currentUser;
    }

    public String getCurrentUserId() {
        if (currentUser == null) {
            currentUser = DBInterface.instance().loadMy();
        }

        // Null when nothing is cached and loadMy() finds no user.
        return currentUser == null ? null : currentUser.getId();
    }

}
