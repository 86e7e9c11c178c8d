package com.contec.a;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Contec CMS50D pulse oximeter SDK's frame parser (vendor code not available).
 * Frames both ways, over the serial (RFCOMM) link:
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
 *   sum = (id + lenHi + lenLo + every payload byte) &amp; 0xFF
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
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public int a(byte[] buf, int len) {
        byte[] frame = nextFrame(buf, len);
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
