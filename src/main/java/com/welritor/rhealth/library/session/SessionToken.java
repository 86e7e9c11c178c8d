/*
 * Keeps a process-wide copy of the session token taken from UserSession, read with getToken() and
 * refreshed by reload(). clear() empties it and drops the singleton, so the next getInstance()
 * loads again from UserSession.
 */
package com.welritor.rhealth.library.session;

public class SessionToken {

    private static final Object lock = new Object();
    private static volatile SessionToken instance = null;
    private String token = null;

    SessionToken() {
        reload();
    }

    public static SessionToken getInstance() {
        SessionToken localInstance = instance;
        if (localInstance == null) {
            synchronized (SessionToken.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SessionToken();
                    instance.reload();
                }
            }
        }
        return localInstance;
    }

    public void reload() {
        synchronized (lock) {
            UserSession session = UserSession.getInstance();
            token = session.getToken();
        }
    }

    public void clear() {
        synchronized (lock) {
            token = null;
            instance = null;
        }
    }

    /**
     * Reads under the same lock that reload and clear write under. After clear, an instance
     * already held returns null until reload is called.
     */
    public String getToken() {
        synchronized (lock) {
            return token;
        }
    }

}
