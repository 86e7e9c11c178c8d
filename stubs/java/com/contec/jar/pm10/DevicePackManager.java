package com.contec.jar.pm10;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Contec PM10 ECG recorder SDK's frame parser (vendor code not available).
 * Frames both ways, over the serial (RFCOMM) link:
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
 *   sum = (id + lenHi + lenLo + every payload byte) &amp; 0xFF
 *
 * recorder to app (id is element 0 of what arrangeMessage returns)
 *   0xF2  time set                  -
 *   0xE0  number of records         nHi nLo (mCount)
 *   0xE1  a record's information    iHi iLo, then the information bytes (mDeviceData)
 *   0xFF  a record's waveform       iHi iLo, then the samples (mDeviceData)
 *   0xC0  records deleted           -
 * app to recorder: see DeviceCommand.
 * </pre>
 * A frame may arrive in pieces; {0} is returned until it is whole, and for a frame with a bad sum.
 */
public class DevicePackManager {
    public int mCount;
    public DeviceData mDeviceData;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public byte[] arrangeMessage(byte[] buf, int len) {
        byte[] frame = nextFrame(buf, len);
        if (frame == null) {
            return new byte[]{0};
        }
        int id = frame[0] & 0xFF;
        if (id == 0xE0 && frame.length >= 3) {
            mCount = (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF);
        } else if ((id == 0xE1 || id == 0xFF) && frame.length >= 3) {
            byte[] payload = new byte[frame.length - 3];
            System.arraycopy(frame, 3, payload, 0, payload.length);
            mDeviceData = new DeviceData((frame[1] & 0xFF) << 8 | (frame[2] & 0xFF), payload);
        }
        return new byte[]{frame[0]};
    }

    /**
     * Adds the bytes read; returns the next whole frame with a good sum as its id followed by
     * its payload, or null.
     */
    private byte[] nextFrame(byte[] buf, int len) {
        pending.write(buf, 0, len);
        byte[] data = pending.toByteArray();
        int start = 0;
        while (start < data.length && (data[start] & 0xFF) != 0xAA) {
            start++;
        }
        int end = data.length - start < 5 ? Integer.MAX_VALUE
                : start + 4 + ((data[start + 2] & 0xFF) << 8 | (data[start + 3] & 0xFF));
        pending.reset();
        if (data.length <= end) {
            pending.write(data, start, data.length - start);
            return null;
        }
        pending.write(data, end + 1, data.length - end - 1);
        int sum = 0;
        for (int i = start + 1; i < end; i++) {
            sum += data[i] & 0xFF;
        }
        if ((sum & 0xFF) != (data[end] & 0xFF)) {
            return null;
        }
        byte[] frame = new byte[end - start - 3];
        frame[0] = data[start + 1];
        System.arraycopy(data, start + 4, frame, 1, frame.length - 1);
        return frame;
    }
}
