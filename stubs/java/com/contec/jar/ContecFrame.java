package com.contec.jar;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in code shared by the Contec SDK stand-ins (08A, CMSSXT, PM10 and CMS50D; vendor code not
 * available): the one frame they all use both ways over the serial (RFCOMM) link.
 * <pre>
 *   0xAA  id  lenHi lenLo  payload (len bytes)  sum
 *   sum = (id + lenHi + lenLo + every payload byte) &amp; 0xFF
 * </pre>
 * An instance gathers the bytes read, since a frame may arrive in pieces.
 */
public class ContecFrame {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * A frame of the given id with the payload bytes (each taken as its low 8 bits).
     */
    public static byte[] build(int id, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) id;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        int sum = id + (payload.length >> 8) + (payload.length & 0xFF);
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * Adds the bytes read; returns the next whole frame with a good sum as its id followed by
     * its payload, or null.
     */
    public byte[] next(byte[] buf, int len) {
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
