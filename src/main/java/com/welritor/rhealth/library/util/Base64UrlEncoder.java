/*
 * Encodes the UTF-8 bytes of a string as Base64, then replaces each '=' with '-' and each '+' with
 * '_'; null or empty input yields an empty string.
 */
package com.welritor.rhealth.library.util;

import com.welritor.android.network.core.Base64;

import java.nio.charset.Charset;

public class Base64UrlEncoder {
    public static String encodeUrlSafe(String text) {
        if (text != null && text.length() > 0) {
            String base64 = Base64.encodeBase64String(text.getBytes(Charset.forName("utf-8")));
            return base64.replace("=", "-").replace("+", "_");
        }
        return "";
    }
}
