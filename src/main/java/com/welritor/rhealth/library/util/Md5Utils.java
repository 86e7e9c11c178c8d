/*
 * Hashes the bytes of a string with MD5 and returns the digest as 32 lowercase hex characters. It
 * returns null, after logging, if no MD5 provider exists.
 */
package com.welritor.rhealth.library.util;

import com.welritor.android.log.FileLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5Hex(String text) {
        String ret;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // on another charset; null text throws NullPointerException.
            md5.update(text.getBytes());
            ret = toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            FileLog.e(Md5Utils.class.toString(), e);
            ret = null;
        }
        return ret;
    }

    private static String toHex(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (byte d : digest) {
            // Taking each nibble with & 0xf keeps leading zeros and drops sign extension: byte
            // 0x0A gives "0a", and byte -1 gives "ff".
            int i = (d >> 4) & 0xf;
            builder.append(Integer.toHexString(i));
            i = d & 0xf;
            builder.append(Integer.toHexString(i));
        }
        return builder.toString();
    }
}
