/*
 * Lazily creates one ObjectMapper on first use with double-checked locking; volatile makes the
 * fully built mapper visible to other threads.
 */
package com.welritor.android.io.json;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared Jackson ObjectMapper.
 */
public class JacksonMapper {

    private static volatile ObjectMapper instance;

    public static ObjectMapper getInstance() {
        if (instance == null) {
            synchronized (JacksonMapper.class) {
                if (instance == null) {
                    instance = new ObjectMapper();
                }
            }
        }
        return instance;
    }
}
