/*
 * Keeps at most one Link thread per BleSession: connect cancels the current link before starting
 * the next, and close cancels it. open must run first, because the thread reads the adapter field
 * and reports failure when it is null. Each link reports progress through onMessage with the
 * STATE_ codes and passes every block read to handleReceived along with the socket's output
 * stream. Its socket is closed on every exit path. Once a link is cancelled, it sends no closed or
 * failure message.
 */
package com.welritor.ble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Runs a BaseDeviceSession over an RFCOMM (serial port profile) socket to its device, on a
 * thread of its own: connect, write the session's first command, then hand it every block read
 * until the link ends or close() is called.
 */
public class BleSession {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothAdapter adapter;
    /**
     * The current link, replaced or cleared only while holding this object's lock.
     */
    private Link link;

    public BleSession(Context context) {
    }

    public void open() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized void connect(BaseDeviceSession session) {
        if (link != null) {
            link.cancel();
        }
        link = new Link(session);
        link.start();
    }

    public synchronized void close() {
        if (link != null) {
            link.cancel();
            link = null;
        }
    }

    private class Link extends Thread {
        private final BaseDeviceSession session;
        /**
         * Volatile because it is set on the caller's thread and read on the link thread.
         */
        private volatile boolean cancelled;
        private BluetoothSocket socket;

        Link(BaseDeviceSession session) {
            super("BleSession");
            this.session = session;
        }

        @Override
        public void run() {
            if (adapter == null) {
                session.onMessage(BaseDeviceSession.STATE_FAILED, "蓝牙不可用");
                return;
            }
            try {
                session.onMessage(BaseDeviceSession.STATE_CONNECTING, "正在连接设备");
                // Checked and set under the same lock that closeSocket uses, so a cancel either
                // finds the socket to close or is seen here before any socket is made.
                synchronized (this) {
                    if (cancelled) {
                        return;
                    }
                    socket = session.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
                }
                // Discovery is stopped before connecting because a running scan slows RFCOMM
                // connections.
                adapter.cancelDiscovery();
                socket.connect();
                session.onMessage(BaseDeviceSession.STATE_CONNECTED, "设备已连接");
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                session.writeInitialCommand(out);
                byte[] buffer = new byte[1024];
                int size;
                // A read returning 0 or -1 ends the loop. The buffer is reused, so handleReceived
                // must use the bytes before it returns.
                while (!cancelled && (size = in.read(buffer)) > 0) {
                    session.handleReceived(buffer, size, 0, out);
                }
                if (!cancelled) {
                    session.onMessage(BaseDeviceSession.STATE_CLOSED, "连接已断开");
                }
            } catch (IOException e) {
                // An IOException caused by cancel closing the socket is not reported.
                if (!cancelled) {
                    session.onMessage(BaseDeviceSession.STATE_FAILED, "连接失败: " + e.getMessage());
                }
            } finally {
                // Runs on every exit; closing again after cancel is harmless because close errors
                // are swallowed.
                closeSocket();
            }
        }

        void cancel() {
            cancelled = true;
            closeSocket();
            // A blocked read on a socket stream may only return on interrupt.
            interrupt();
        }

        private synchronized void closeSocket() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
