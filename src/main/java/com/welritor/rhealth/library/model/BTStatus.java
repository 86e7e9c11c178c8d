/*
 * Tracks a Bluetooth connection state as one of three codes, together with the text and ARGB
 * colour to show for it. Each no-argument on... method supplies a default text and colour and
 * calls its two-argument form, which goes through change so that all three fields are updated
 * together. Until the first such call, status is NO_CONNECT while statusText is null and
 * statusColor is zero.
 */
package com.welritor.rhealth.library.model;

public class BTStatus {

    public final static int NO_CONNECT = 0;
    public final static int CONNECTING = 1;
    public final static int CONNECTED = 2;
    public String statusText;
    public int statusColor;
    public int status = NO_CONNECT;

    public void onNoConnect() {
        onNoConnect("未连接", 0xffbdbdbd);
    }

    public void onNoConnect(String statusText, int statusColor) {
        change(NO_CONNECT, statusText, statusColor);
    }

    public void onConnecting() {
        onConnecting("正在连接...", 0xffbdbdbd);
    }

    public void onConnecting(String statusText, int statusColor) {
        change(CONNECTING, statusText, statusColor);
    }

    public void onConnected() {
        onConnected("已连接", 0xff1e88e5);
    }

    public void onConnected(String statusText, int statusColor) {
        change(CONNECTED, statusText, statusColor);
    }

    private void change(int status, String statusText, int statusColor) {
        this.status = status;
        this.statusText = statusText;
        this.statusColor = statusColor;
    }

    public boolean isNoConnect() {
        return (status == NO_CONNECT);
    }

    public boolean isConnecting() {
        return (status == CONNECTING);
    }

    public boolean isConnected() {
        return (status == CONNECTED);
    }

}
