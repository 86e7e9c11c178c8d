package cn.com.contec.jar.cmssxt;

import com.contec.jar.ContecFrame;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the Contec CMSSXT glucose meter SDK's frame parser (vendor code not available).
 * Frames of com.contec.jar.ContecFrame both ways, over the serial (RFCOMM) link:
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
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

    private final ContecFrame frames = new ContecFrame();

    public byte arrangeMessage(byte[] buf, int len) {
        byte[] frame = frames.next(buf, len);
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
}
