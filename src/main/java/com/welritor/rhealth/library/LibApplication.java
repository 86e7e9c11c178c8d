/*
 * Base application class. On creation it sets up the cloud image manager with the application
 * context and turns off logging for network requests and file logs. It also holds a volatile
 * initialized flag.
 */
package com.welritor.rhealth.library;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.images.CloudImagesManager;

public abstract class LibApplication extends ApplicationLoader {

    public static volatile boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CloudImagesManager.init(applicationContext);
        ConnectManager.setEnableLog(false);
        FileLog.setEnableLog(false);
    }
}
