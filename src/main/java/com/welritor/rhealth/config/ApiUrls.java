package com.welritor.rhealth.config;

/**
 * API接口API
 */
public class ApiUrls {
    /**
     * 接口Base地址
     */
    public static String getBaseUrl() {
        // The trailing slash lets relative endpoint paths be appended after index.php.
        // The system property rhealth.api.url points the app at another server, e.g. a local stand-in.
        String apiBaseUrl = System.getProperty("rhealth.api.url", "https://api.health-service.example/index.php/");
        return apiBaseUrl;
    }
}
