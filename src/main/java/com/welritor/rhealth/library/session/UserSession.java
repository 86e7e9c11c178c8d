package com.welritor.rhealth.library.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.model.UserEntity;
import com.welritor.rhealth.library.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account, kept in the "user_session" preferences under the names of the sign-in
 * reply, so the app knows at start who is signed in.
 */
public class UserSession {

    private static final String PREFS = "user_session";
    private static final String[] KEYS = {"TOKEN", "ACCOUNTID", "USERID", "USERNAME", "PHONE", "ORGGUID", "ORG", "NAME", "AVATAR", "EMAIL"};
    private static volatile UserSession instance = null;
    private static volatile boolean syncedUserInfo = false;
    private final Map<String, String> values = new HashMap<>();
    private String password;
    private int status;

    private UserSession() {
        prepare();
    }

    public static UserSession getInstance() {
        UserSession inst = instance;
        if (inst == null) {
            synchronized (UserSession.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new UserSession();
                }
            }
        }
        return inst;
    }

    private static SharedPreferences prefs() {
        return LibApplication.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored session.
     */
    public synchronized void prepare() {
        SharedPreferences sp = prefs();
        values.clear();
        for (String key : KEYS) {
            values.put(key, sp.getString(key, null));
        }
        password = sp.getString("PASSWORD", null);
        status = sp.getInt("STATUS", 0);
    }

    /**
     * Stores the sign-in reply and the hashed password, and drops the cached token and account id
     * so they are read from this session.
     */
    public void signIn(JsonNode reply, String passwordHash) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : KEYS) {
            editor.putString(key, reply.path(key).asText(""));
        }
        editor.putString("PASSWORD", passwordHash);
        editor.putInt("STATUS", reply.path("STATUS").asInt());
        editor.commit();
        prepare();
        syncedUserInfo = true;
        clearSession();
    }

    public static boolean isReady() {
        UserSession session = getInstance();
        return !TextUtils.isEmpty(session.getToken()) && !TextUtils.isEmpty(session.getUserId());
    }

    /**
     * True from a sign-in until resetSyncState.
     */
    public static boolean hasSyncedUserInfo() {
        return syncedUserInfo;
    }

    public void resetSyncState() {
        syncedUserInfo = false;
    }

    public synchronized String getToken() {
        return values.get("TOKEN");
    }

    public synchronized String getAccountId() {
        return values.get("ACCOUNTID");
    }

    public synchronized String getUserId() {
        return values.get("USERID");
    }

    public synchronized String getUserName() {
        return values.get("USERNAME");
    }

    public synchronized String getPhone() {
        return values.get("PHONE");
    }

    public synchronized String getOrgGuid() {
        return values.get("ORGGUID");
    }

    public synchronized String getOrg() {
        return values.get("ORG");
    }

    /**
     * The password as hashPassword made it.
     */
    public synchronized String getPassword() {
        return password;
    }

    public synchronized UserEntity getCurrentUser() {
        return new UserEntity(values.get("USERID"), values.get("NAME"), values.get("AVATAR"), values.get("PHONE"), values.get("EMAIL"), status);
    }

    /**
     * Drops the cached token and account id; the account's data stays.
     */
    public void clearSession() {
        SessionToken.getInstance().clear();
        SessionAccount.getInstance().clear();
    }

    /**
     * Forgets the stored session, so the next start asks for sign-in.
     */
    public static void clearLoginInfo() {
        UserSession session = getInstance();
        prefs().edit().clear().commit();
        session.prepare();
        syncedUserInfo = false;
        session.clearSession();
    }

    /**
     * Ends the session and posts userLoggedOut, on which the main screen closes and opens the guide.
     */
    public static void logout() {
        clearLoginInfo();
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.userLoggedOut);
    }

    /**
     * Both password forms are the MD5 hex of the text, so a password set by SMS matches later
     * sign-ins and old-password checks.
     */
    public static String hashPassword(String password) {
        return Md5Utils.md5Hex(password);
    }

    public static String encryptPassword(String password) {
        return hashPassword(password);
    }
}
