/*
 * Holds the app identity values the SDK is set up with, filled only through the nested Builder.
 * The builder writes straight into one AppConfig instance, so build returns that same object and
 * later setter calls on the builder still change it. The package name starts as the context's own
 * and may be overridden.
 */
package com.welritor.sdk;

import android.content.Context;

/**
 * What the SDK knows about the app: its id, package, version and distribution channel.
 */
public class AppConfig {
    private String appId;
    private String packageName;
    private String versionName;
    private String channel;

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public static class Builder {
        private final AppConfig config = new AppConfig();

        /**
         * The context is used only to read the default package name and is not kept.
         */
        public Builder(Context context, String appId) {
            config.appId = appId;
            config.packageName = context.getPackageName();
        }

        public Builder setPackageName(String packageName) {
            config.packageName = packageName;
            return this;
        }

        public Builder setVersionName(String versionName) {
            config.versionName = versionName;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public AppConfig build() {
            return config;
        }
    }
}
