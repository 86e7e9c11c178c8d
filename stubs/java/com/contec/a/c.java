package com.contec.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Contec CMS50D SDK's step readings (vendor code not available): 6-byte
 * records, see d.
 */
public class c {
    private final List<byte[]> records = new ArrayList<>();

    public List<byte[]> a() {
        return records;
    }

    /** Clears the readings. */
    public void b() {
        records.clear();
    }
}
