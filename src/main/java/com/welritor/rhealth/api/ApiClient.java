/*
 * Builds the API client on BaseClient with the host from ApiUrls, the SessionToken token as read
 * at creation time, and fixed app id and app name strings, so a changed token needs a new client.
 */
package com.welritor.rhealth.api;

import android.content.Context;

import com.welritor.client.BaseClient;
import com.welritor.rhealth.config.ApiUrls;
import com.welritor.rhealth.library.session.SessionToken;

public class ApiClient extends BaseClient {
    ApiClient(Context context, String host, String getToken, String getAppId, String appName) {
        super(context, host, getToken, getAppId, appName);
    }

    public static ApiClient create(Context context) {
        return new ApiClient(context, ApiUrls.getBaseUrl(), SessionToken.getInstance().getToken(), "10034140", "mobile");
    }
}
