/*
 * Returns a new random (type 4) UUID in its 36-character hyphenated string form.
 */
package com.welritor.rhealth.library.util;

import java.util.UUID;

public class UuidUtils {

    public static String getRandomUuid(){
        return  UUID.randomUUID().toString();
    }
}
