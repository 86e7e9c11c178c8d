package com.contec.jar.pm10;

import java.util.Arrays;

/**
 * Stand-in for the Contec PM10 SDK's record (vendor code not available): a record's number and
 * the information or waveform bytes the recorder sent for it.
 */
public class DeviceData {
    public final int mIndex;
    public final byte[] mData;

    public DeviceData(int index, byte[] data) {
        mIndex = index;
        mData = data;
    }

    @Override
    public String toString() {
        return "record " + mIndex + ": " + Arrays.toString(mData);
    }
}
