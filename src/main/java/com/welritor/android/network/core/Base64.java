package com.welritor.android.network.core;

public class Base64 {
    /**
     * Standard Base64 on one line, with '=' padding.
     */
    public static String encodeBase64String(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
