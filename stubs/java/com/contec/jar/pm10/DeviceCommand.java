package com.contec.jar.pm10;

import java.util.Calendar;

/**
 * Stand-in for the Contec PM10 SDK's commands (vendor code not available), in the frame of
 * DevicePackManager:
 * <pre>
 *   0x01 set the time: yy month day hour minute second
 *   0x02 record information: mode iHi iLo (mode 0 with index 0 asks for the number of records)
 *   0x03 record waveform: iHi iLo
 * </pre>
 */
public class DeviceCommand {

    public static byte[] SET_TIME() {
        Calendar now = Calendar.getInstance();
        return frame(0x01, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] GET_DATA_INFO(int mode, int index) {
        return frame(0x02, mode, index >> 8, index);
    }

    public static byte[] GET_DATA(int index) {
        return frame(0x03, index >> 8, index);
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
