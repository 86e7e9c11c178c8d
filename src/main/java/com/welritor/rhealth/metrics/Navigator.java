package com.welritor.rhealth.metrics;

import android.content.Context;
import android.content.Intent;

import com.welritor.rhealth.ui.activity.GuideActivity;
import com.welritor.rhealth.ui.activity.MainActivity;

/**
 * Opens the app's top-level screens; callers finish their own screen.
 */
public class Navigator {

    public static void openMainActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * After logout the guide starts a new task, so back does not return to signed-in screens.
     */
    public static void openGuideActivity(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
