package cn.drarebex.ble.sdk;

/**
 * Stand-in for the Drarebex BLE SDK's command templates of the height scale (vendor code not
 * available). Each command is 9 bytes, written to the scale as one GATT write:
 * <pre>
 *   0xFD  code  b2 .. b7 (arguments, filled in by the caller)  b8 = (b1 + .. + b7) &amp; 0xFF
 * </pre>
 * The scale answers a command with a frame whose byte 1 is the same code.
 */
public class BluetoothBuffer {
    public static byte[] GrowAddUserBuffer = template(0x50);
    public static byte[] GrowDeleUserBuffer = template(0x51);
    public static byte[] GrowSeleUserBuffer = template(0x52);
    public static byte[] GrowSynchronizeDateBuffer = template(0x60);
    public static byte[] GrowDataShallowBuffer = template(0x61);
    public static byte[] GrowDataDeepBuffer = template(0x6A);

    private static byte[] template(int code) {
        return new byte[]{(byte) 0xFD, (byte) code, 0, 0, 0, 0, 0, 0, (byte) code};
    }
}
