/*
 * Keeps a process-wide copy of the account id taken from UserSession and refreshed by reload().
 * clear() empties it and drops the singleton, so the next getInstance() builds a new one from
 * UserSession.
 */
package com.welritor.rhealth.library.session;

public class SessionAccount {

    private static final Object lock = new Object();
    private static volatile SessionAccount instance = null;
    private String accountId;

    SessionAccount() {
        reload();
    }

    /**
     * Uses double-checked locking on the volatile field. The new instance reads UserSession in its
     * constructor and again through reload().
     */
    public static SessionAccount getInstance() {
        SessionAccount localInstance = instance;
        if (localInstance == null) {
            synchronized (SessionAccount.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SessionAccount();
                    instance.reload();
                }
            }
        }
        return localInstance;
    }

    public void reload() {
        synchronized (lock) {
            UserSession session = UserSession.getInstance();
            accountId = session.getAccountId();
        }
    }

    public void clear() {
        synchronized (lock) {
            accountId = null;
            instance = null;
        }
    }
}
