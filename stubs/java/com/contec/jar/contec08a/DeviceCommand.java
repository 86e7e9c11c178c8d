package com.contec.jar.contec08a;

import java.util.Calendar;

/**
 * Stand-in for the Contec 08A SDK's commands (vendor code not available), in the frame of
 * DevicePackManager:
 * <pre>
 *   0x01 handshake   0x02 time notice   0x03 time: yy month day hour minute second
 *   0x04 send stored readings   0x05 delete stored readings   0x06 readings received
 * </pre>
 */
public class DeviceCommand {
    public static byte[] correct_time_notice = frame(0x02);

    public static byte[] REQUEST_HANDSHAKE() {
        return frame(0x01);
    }

    public static byte[] Correct_Time() {
        Calendar now = Calendar.getInstance();
        return frame(0x03, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] REQUEST_BLOOD_PRESSURE() {
        return frame(0x04);
    }

    public static byte[] DELETE_BP() {
        return frame(0x05);
    }

    public static byte[] REPLAY_CONTEC08A() {
        return frame(0x06);
    }

    private static byte[] frame(int id, int... payload) {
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
}
