package com.welritor.userdata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user's data (id, org, phone and the like), collected and then written in one go
 * by save() to the "userdata" preferences.
 */
public class Preferences {
    private static final Map<String, String> pending = new LinkedHashMap<>();
    private static Context context;

    public static synchronized void setUserId(String userId) {
        pending.put("UserId", userId);
    }

    public static synchronized void putUserData(Context ctx, String key, String value) {
        context = ctx.getApplicationContext();
        pending.put(key, value);
    }

    /**
     * Does nothing until putUserData has given a context.
     */
    public static synchronized void save() {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : pending.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        pending.clear();
    }
}
