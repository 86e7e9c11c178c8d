package com.contec.jar.contec08a;

import com.contec.jar.ContecFrame;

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
    public static byte[] correct_time_notice = ContecFrame.build(0x02);

    public static byte[] REQUEST_HANDSHAKE() {
        return ContecFrame.build(0x01);
    }

    public static byte[] Correct_Time() {
        Calendar now = Calendar.getInstance();
        return ContecFrame.build(0x03, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] REQUEST_BLOOD_PRESSURE() {
        return ContecFrame.build(0x04);
    }

    public static byte[] DELETE_BP() {
        return ContecFrame.build(0x05);
    }

    public static byte[] REPLAY_CONTEC08A() {
        return ContecFrame.build(0x06);
    }
}
