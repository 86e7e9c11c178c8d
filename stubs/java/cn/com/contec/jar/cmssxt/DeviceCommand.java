package cn.com.contec.jar.cmssxt;

import com.contec.jar.ContecFrame;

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
        return ContecFrame.build(0x01);
    }

    public static byte[] command_VerifyTime() {
        Calendar now = Calendar.getInstance();
        return ContecFrame.build(0x02, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public static byte[] command_VerifyTimeSS() {
        return ContecFrame.build(0x03, Calendar.getInstance().get(Calendar.SECOND));
    }

    public static byte[] command_requestData() {
        return ContecFrame.build(0x04);
    }
}
