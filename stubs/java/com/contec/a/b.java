package com.contec.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Contec CMS50D SDK's SpO2 readings (vendor code not available): 8-byte records,
 * see d.
 */
public class b {
    private final List<byte[]> records = new ArrayList<>();

    public List<byte[]> a() {
        return records;
    }
}
