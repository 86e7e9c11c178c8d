package com.welritor.ble.manager.protocol;

/**
 * Frames of the Bioland blood-pressure monitor and glucose meter, one frame per GATT
 * notification or write:
 * <pre>
 *   0x55  type  len  payload (len bytes)  sum
 *   sum = (type + len + every payload byte) &amp; 0xFF
 *
 * device to app
 *   type 1  acknowledgement           no payload
 *   type 2  cuff pressure             pHi pLo (mmHg)
 *   type 3  result, blood pressure    sysHi sysLo dia pulse (mmHg, mmHg, beats/min)
 *           result, glucose           gHi gLo (mmol/L x 10, so 56 is 5.6)
 *   type 4  end of session (error or nothing to send)
 * app to device
 *   type 1  handshake                 kind (1 blood pressure, 2 glucose)
 *   type 2  start measuring / send the reading
 *   type 5  end of session acknowledged
 * </pre>
 * A frame with a wrong header, length or sum parses as type 0 and is ignored.
 */
public class BleProtocolParser {
    public static final int HEADER = 0x55;
    public static final int CMD_HANDSHAKE = 1;
    public static final int CMD_MEASURE = 2;

    private final int deviceKind;

    /**
     * deviceKind 1 reads results as blood pressure, 2 as glucose.
     */
    public BleProtocolParser(int deviceKind) {
        this.deviceKind = deviceKind;
    }

    public BleMeasureRecord parse(byte[] value) {
        if (value == null || value.length < 4 || (value[0] & 0xFF) != HEADER) {
            return new BleMeasureRecord(0);
        }
        int type = value[1] & 0xFF;
        int len = value[2] & 0xFF;
        if (value.length < len + 4) {
            return new BleMeasureRecord(0);
        }
        int sum = type + len;
        for (int i = 0; i < len; i++) {
            sum += value[3 + i] & 0xFF;
        }
        if ((sum & 0xFF) != (value[3 + len] & 0xFF)) {
            return new BleMeasureRecord(0);
        }
        if (type == 3) {
            if (deviceKind == 1 && len >= 4) {
                return new BpMeasureResult(u16(value, 3), value[5] & 0xFF, value[6] & 0xFF);
            } else if (deviceKind == 2 && len >= 2) {
                return new GlucoseRecord(u16(value, 3) / 10.0);
            }
            return new BleMeasureRecord(0);
        }
        return new BleMeasureRecord(type);
    }

    /**
     * A frame of the given type with the payload bytes (each taken as its low 8 bits).
     */
    public static byte[] frame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) HEADER;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        int sum = type + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    private static int u16(byte[] value, int index) {
        return (value[index] & 0xFF) << 8 | (value[index + 1] & 0xFF);
    }
}
