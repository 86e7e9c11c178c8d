/*
 * Application entry point that derives channel-based feature switches from a fixed channel value.
 * On process start it registers activity tracking and initialises the SDK preferences.
 * getChannelFlag feeds getChannelCode, which in turn backs getAppType and the logo checks, so all
 * of them change together when the value in getChannelFlag changes.
 */
package com.welritor.rhealth;

import android.text.TextUtils;

import com.welritor.sdk.AppConfig;
import com.welritor.sdk.Preferences;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.metrics.ActivityStack;
import com.welritor.rhealth.ui.activity.MainActivity;

public class AppApplication extends LibApplication {
    public static boolean isFirstLaunch = true;

    /**
     * 提供渠道类型标识码
     */
    public static int getChannelFlag() {
        String channelFlag = "acme";
        // With the value set just above, this comparison fails, so the flag is 0 and every code
        // derived from it below is 0 as well.
        if (TextUtils.equals(channelFlag, "njxszk")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 提供渠道类型标识码
     */
    public static int getChannelCode() {
        int channelCode;
        switch (getChannelFlag()) {
            case 1:
                channelCode = 1;
                break;
            default:
                channelCode = 0;
                break;
        }
        return channelCode;
    }

    /**
     * The app type follows the channel; 1 is the scale-only build with a one-page guide.
     */
    public static int getAppType() {
        return getChannelCode();
    }

    /**
     * The company logo belongs to the channel 1 build, in the drawer and on the guide page.
     */
    public static boolean isLogoEnabled() {
        return getChannelCode() == 1;
    }

    public static boolean showCompanyLogo() {
        return isLogoEnabled();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate so the callbacks are in place before the first activity starts.
        registerActivityLifecycleCallbacks(new ActivityStack());
        isFirstLaunch = false;
        initialized = false;
        AppConfig appConfig = new AppConfig.Builder(this, "YOUR_APP_ID")
                .setPackageName("com.welritor.rhealth")
                .setVersionName("1.7.4")
                .setChannel("acme")
                .build();
        Preferences.init(getApplicationContext(), appConfig, R.mipmap.ic_launcher, MainActivity.class);
    }
}
