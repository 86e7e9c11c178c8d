/*
 * Holds a lazily created singleton whose field is copied from the current user of the session
 * package's UserSession, first on construction and again on each refreshUser() call.
 */
package com.welritor.rhealth.library.bluetooth;

import com.welritor.rhealth.library.model.UserEntity;

public class UserSession {

    private static volatile UserSession instance = null;

    private UserEntity user;

    private UserSession() {
        refreshUser();
    }

    public static UserSession getInstance() {
        UserSession inst = instance;
        if (inst == null) {
            synchronized (UserSession.class) {
                // Re-read under the lock so two threads that both saw null create only one
                // instance; volatile makes the published object visible to other threads.
                inst = instance;
                if (inst == null) {
                    instance = inst = new UserSession();
                }
            }
        }
        return inst;
    }

    public void refreshUser() {
        user = com.welritor.rhealth.library.session.UserSession.getInstance().getCurrentUser();
    }

}
