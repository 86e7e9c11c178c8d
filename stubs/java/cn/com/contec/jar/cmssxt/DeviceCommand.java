package cn.com.contec.jar.cmssxt;

import java.util.Calendar;

/**
 * Stand-in for the Contec CMSSXT SDK's commands (vendor code not available), in the frame of
 * DevicePackManager:
 * <pre>
 *   0x01 read the device id   0x02 time: yy month day hour minute   0x03 seconds: ss
 *   0x04 send the readings
 * </pre>
 */
public class DeviceCommand {

    public static byte[] command_ReadID() {
        return frame(0x01);
    }

    public static byte[] command_VerifyTime() {
        Calendar now = Calendar.getInstance();
        return frame(0x02, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public static byte[] command_VerifyTimeSS() {
        return frame(0x03, Calendar.getInstance().get(Calendar.SECOND));
    }

    public static byte[] command_requestData() {
        return frame(0x04);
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
