package com.welritor.android;

import android.app.Application;
import android.content.Context;

/**
 * Base application: publishes the application context and the display size before any screen
 * starts.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        AndroidUtilities.checkDisplaySize(applicationContext);
    }
}
