package com.contec.a;

import com.contec.jar.ContecFrame;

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
        return ContecFrame.build(0x01);
    }

    public static byte[] b() {
        return ContecFrame.build(0x02);
    }

    public static byte[] a(String height, String weight, int sex, int age, int stepGoal, int x, int y) {
        return ContecFrame.build(0x03, Integer.parseInt(height), Integer.parseInt(weight), sex, age,
                stepGoal >> 8, stepGoal, x, y);
    }

    public static byte[] c() {
        return ContecFrame.build(0x04);
    }

    public static byte[] d() {
        return ContecFrame.build(0x05);
    }

    public static byte[] e() {
        return ContecFrame.build(0x06);
    }

    public static byte[] f() {
        return ContecFrame.build(0x07);
    }

    public static byte[] g() {
        return ContecFrame.build(0x08);
    }

    public static byte[] h() {
        return ContecFrame.build(0x09);
    }
}
