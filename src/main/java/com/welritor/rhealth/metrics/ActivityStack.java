/*
 * Keeps an ordered list of live activities by following the application's activity lifecycle
 * callbacks.
 */
package com.welritor.rhealth.metrics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first. Registered by AppApplication, it adds each activity on
 * create and drops it on destroy.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    /**
     * Public and static, so any code can read it; this class changes it only in the create and
     * destroy callbacks.
     */
    public static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activity does not override equals, so remove drops this exact instance; a recreated
        // activity was added as a new entry when it was created.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
