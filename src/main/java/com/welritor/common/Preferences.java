/*
 * Asks the server whether a newer app version exists and compares dotted version strings.
 * checkForUpdates sends the app id, package name and running version to Handle/GetAppVersion. The
 * delegate then compares the returned VERSION with the running version through compareVersions and
 * shows the outcome in a toast. compareVersions uses parse, so a part that is not a whole number
 * counts as 0.
 */
package com.welritor.common;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.rhealth.config.ApiUrls;
import com.welritor.sdk.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class Preferences {

    /**
     * Asks the app's server (Handle/GetAppVersion) for the newest version of this package and
     * tells the user in a toast whether it is newer than the running one. Needs
     * com.welritor.sdk.Preferences.init first.
     */
    public static void checkForUpdates() {
        final Context context = com.welritor.sdk.Preferences.getContext();
        final AppConfig config = com.welritor.sdk.Preferences.getConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("APPID", config.getAppId());
        params.put("PACKAGENAME", config.getPackageName());
        params.put("VERSION", config.getVersionName());
        FacadeProtocol protocol = new FacadeProtocol(ApiUrls.getBaseUrl(), "Handle", "GetAppVersion", params);
        RMConnect connect = new RMConnect.Builder(Preferences.class).withProtocol(protocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message result, Message error) {
                String text;
                // Either an error or a non-null msg on the result counts as a failed check; the
                // response body is read only when neither is present.
                if (error != null || result.msg != null) {
                    text = "检查更新失败";
                } else {
                    // path does not throw when VERSION is absent from the JSON body, and asText
                    // then turns the node into text.
                    String newest = ((JsonNode) ((ResponseProtocol) result.protocol).getResponse()).path("VERSION").asText();
                    // Only a strictly higher server version shows the new-version text. An equal
                    // or lower version shows the up-to-date text.
                    text = compareVersions(newest, config.getVersionName()) > 0 ? "发现新版本 " + newest : "已是最新版本";
                }
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }).build();
        ConnectManager.getInstance().request(context, connect);
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.2.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // The loop runs to the end of the longer list and reads a missing part as 0, so 1.2 equals
        // 1.2.0. For example, 1.10.0 against 1.9.2 ties at 1, then 10 > 9 returns 1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        // Surrounding spaces are trimmed first. A part that is not a whole number, such as 2-beta,
        // counts as 0.
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
