package com.contec.jar.pm10;

import com.contec.jar.ContecFrame;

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
        return ContecFrame.build(0x01, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] GET_DATA_INFO(int mode, int index) {
        return ContecFrame.build(0x02, mode, index >> 8, index);
    }

    public static byte[] GET_DATA(int index) {
        return ContecFrame.build(0x03, index >> 8, index);
    }
}
