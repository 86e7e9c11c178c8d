package com.contec.jar.pm10;

import com.contec.jar.ContecFrame;


/**
 * Stand-in for the Contec PM10 ECG recorder SDK's frame parser (vendor code not available).
 * Frames of com.contec.jar.ContecFrame both ways, over the serial (RFCOMM) link:
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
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

    private final ContecFrame frames = new ContecFrame();

    public byte[] arrangeMessage(byte[] buf, int len) {
        byte[] frame = frames.next(buf, len);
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
}
