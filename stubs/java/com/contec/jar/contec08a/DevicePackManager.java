package com.contec.jar.contec08a;

import com.contec.jar.ContecFrame;

import java.util.ArrayList;

/**
 * Stand-in for the Contec 08A blood-pressure monitor SDK's frame parser (vendor code not
 * available). Frames of com.contec.jar.ContecFrame both ways, over the serial (RFCOMM) link:
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
 *
 * monitor to app (id is the function id arrangeMessage returns)
 *   72 (0x48)  ready for the next request     optional payload: user flag (Flag_User)
 *   48 (0x30)  asks for the time              -
 *   64 (0x40)  asks for a new handshake       -
 *   70 (0x46)  stored readings                k records of 11 bytes:
 *              sysHi sysLo dia pulse mean yy month day hour minute second
 * app to monitor: see DeviceCommand.
 * </pre>
 * A frame may arrive in pieces; 0 is returned until it is whole, and for a frame with a bad sum.
 */
public class DevicePackManager {
    public static int Flag_User;

    public DeviceData mDeviceData = new DeviceData();

    private final ContecFrame frames = new ContecFrame();

    /**
     * state is the caller's step in the exchange; the frame's id alone decides the result.
     */
    public byte arrangeMessage(byte[] buf, int len, int state) {
        byte[] frame = frames.next(buf, len);
        if (frame == null) {
            return 0;
        }
        byte id = frame[0];
        if (id == 72 && frame.length > 1) {
            Flag_User = frame[1] & 0xFF;
        } else if (id == 70) {
            ArrayList<byte[]> records = new ArrayList<>();
            for (int i = 1; i + 11 <= frame.length; i += 11) {
                byte[] record = new byte[11];
                System.arraycopy(frame, i, record, 0, 11);
                records.add(record);
            }
            mDeviceData.mData_blood = records;
        }
        return id;
    }
}
