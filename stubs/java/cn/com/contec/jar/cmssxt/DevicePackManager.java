package cn.com.contec.jar.cmssxt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the Contec CMSSXT glucose meter SDK's frame parser (vendor code not available).
 * Frames both ways, over the serial (RFCOMM) link:
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
 *   sum = (id + lenHi + lenLo + every payload byte) &amp; 0xFF
 *
 * meter to app (id is the function id arrangeMessage returns)
 *   8  device id read (payload: the id, not used)     9  time set, send the seconds
 *   3  ready to send the readings                     1  readings: k records of 6 bytes
 *      gHi gLo month day hour minute  (glucose in mmol/L x 10, so 56 is 5.6)
 *   2  sending failed   4  setting the time failed   7  no readings
 * app to meter: see DeviceCommand.
 * </pre>
 * A frame may arrive in pieces; 0 is returned until it is whole, and for a frame with a bad sum.
 */
public class DevicePackManager {
    /**
     * Readings received, added to by every readings frame until the caller clears it.
     */
    public ArrayList<CmssxtDataJar> m_DeviceDatas = new ArrayList<>();

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public byte arrangeMessage(byte[] buf, int len) {
        byte[] frame = nextFrame(buf, len);
        if (frame == null) {
            return 0;
        }
        if (frame[0] == 1) {
            for (int i = 1; i + 6 <= frame.length; i += 6) {
                CmssxtDataJar data = new CmssxtDataJar();
                data.m_data = ((frame[i] & 0xFF) << 8 | (frame[i + 1] & 0xFF)) / 10.0;
                data.m_saveDate = String.format(Locale.US, "%02d-%02d %02d:%02d", frame[i + 2] & 0xFF,
                        frame[i + 3] & 0xFF, frame[i + 4] & 0xFF, frame[i + 5] & 0xFF);
                m_DeviceDatas.add(data);
            }
        }
        return frame[0];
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
