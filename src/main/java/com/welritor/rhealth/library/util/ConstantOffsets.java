/*
 * Adds one of two fixed constants to an int; a sum past Integer.MAX_VALUE wraps to a negative
 * value.
 */
package com.welritor.rhealth.library.util;

public class ConstantOffsets {

    public static int withOffsetA(int i) {
        return i + 1426063360;
    }

    public static int withOffsetB(int i) {
        return i + 1996488704;
    }
}
