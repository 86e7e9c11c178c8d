package com.contec.a;

import com.contec.jar.ContecFrame;

/**
 * Stand-in for the Contec CMS50D pulse oximeter SDK's frame parser (vendor code not available).
 * Frames of com.contec.jar.ContecFrame both ways, over the serial (RFCOMM) link:
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
 *
 * oximeter to app: id is the message type a(byte[], int) returns, 1 to 20, e.g.
 *   1 connected   2 asks for the user settings   5 SpO2 readings   12 step readings
 *   type 5 payload:  records of 8 bytes, spo2 pulse yy month day hour minute second (b())
 *   type 12 payload: records of 6 bytes, yy month day hour stepsHi stepsLo (c())
 * app to oximeter: see class a.
 * </pre>
 * A frame may arrive in pieces; 0 is returned until it is whole, and for a frame with a bad sum.
 */
public class d {
    private final b spo2 = new b();
    private final c steps = new c();
    private final ContecFrame frames = new ContecFrame();

    public int a(byte[] buf, int len) {
        byte[] frame = frames.next(buf, len);
        if (frame == null) {
            return 0;
        }
        if (frame[0] == 5) {
            spo2.a().clear();
            split(frame, 8, spo2.a());
        } else if (frame[0] == 12) {
            split(frame, 6, steps.a());
        }
        return frame[0] & 0xFF;
    }

    /** The SpO2 readings of the last type 5 message. */
    public b b() {
        return spo2;
    }

    /** The step readings received until c().b() clears them. */
    public c c() {
        return steps;
    }

    private static void split(byte[] frame, int size, java.util.List<byte[]> out) {
        for (int i = 1; i + size <= frame.length; i += size) {
            byte[] record = new byte[size];
            System.arraycopy(frame, i, record, 0, size);
            out.add(record);
        }
    }
}
