package com.welritor.android.network;

/**
 * One side of a call's outcome. On the result message, protocol holds the parsed response and a
 * non-null msg is the server's ERROR text; on the error message, msg tells what failed.
 */
public class Message {
    public Object protocol;
    public String msg;
}
