package com.contec.a;

/**
 * Stand-in for the Contec CMS50D SDK's commands (vendor code not available), in the frame of
 * class d; each command is a frame of its own id:
 * <pre>
 *   a() 0x01 connect   b() 0x02 ask for the user settings
 *   a(height, weight, sex, age, stepGoal, x, y) 0x03: height weight sex age goalHi goalLo x y
 *   c() 0x04   d() 0x05   e() 0x06   f() 0x07   g() 0x08   h() 0x09
 * </pre>
 */
public class a {

    public static byte[] a() {
        return frame(0x01);
    }

    public static byte[] b() {
        return frame(0x02);
    }

    public static byte[] a(String height, String weight, int sex, int age, int stepGoal, int x, int y) {
        return frame(0x03, Integer.parseInt(height), Integer.parseInt(weight), sex, age,
                stepGoal >> 8, stepGoal, x, y);
    }

    public static byte[] c() {
        return frame(0x04);
    }

    public static byte[] d() {
        return frame(0x05);
    }

    public static byte[] e() {
        return frame(0x06);
    }

    public static byte[] f() {
        return frame(0x07);
    }

    public static byte[] g() {
        return frame(0x08);
    }

    public static byte[] h() {
        return frame(0x09);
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
