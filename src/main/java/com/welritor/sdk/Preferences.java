package com.welritor.sdk;

import android.content.Context;

/**
 * Holds the app's context and AppConfig for the SDK's calls, such as the update check.
 */
public class Preferences {
    private static Context context;
    private static AppConfig config;

    public static void init(Context appContext, AppConfig appConfig, int launcherIconRes, Class<?> mainActivityClass) {
        context = appContext;
        config = appConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static AppConfig getConfig() {
        return config;
    }
}
