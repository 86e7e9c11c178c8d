/*
 * Runs a listener's retry callback one second after each request, on a fresh Timer, and counts how
 * many retries have fired. A maxRetries of 0 means no limit. reset() clears the count, cancels any
 * pending retry and tells the listener. Every change to the count, flag and timer happens under
 * this object's monitor, but onRetry runs outside it on the Timer's own thread.
 */
package com.welritor.rhealth.library.bluetooth;

import com.welritor.android.log.FileLog;

import java.util.Timer;
import java.util.TimerTask;

public class ReconnectHandler {

    private final ReconnectListener listener;

    private boolean scheduled = false;
    private int retryCount = 0;
    private int maxRetries = 0;

    private Timer timer;

    public ReconnectHandler(ReconnectListener listener) {
        this(listener, 0);
    }

    public ReconnectHandler(ReconnectListener listener, int maxRetries) {
        this.listener = listener;
        this.maxRetries = maxRetries;
    }

    public synchronized boolean scheduleRetry() {

        try {
            // Cancelling the earlier timer means only the newest request fires; a request replaced
            // before it ran never increments retryCount.
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {
            FileLog.e("BTDeviceAutoHandler", ex);
        }

        // Uses > rather than >=: with maxRetries 2, requests made at counts 0, 1 and 2 are
        // scheduled, so three retries run, and the fourth request returns false.
        if (maxRetries != 0 && retryCount > maxRetries) {
            scheduled = false;
        } else {
            scheduled = true;
            final Timer t = new Timer();
            timer = t;
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (ReconnectHandler.this) {
                        retryCount++;

                        try {
                            t.cancel();
                            // Clears the field only when it still holds this task's timer, so a
                            // newer timer installed by a later scheduleRetry is not lost.
                            if (timer == t) {
                                timer = null;
                            }
                        } catch (Exception ex) {
                            FileLog.e("BaseLocationAdapter", ex);
                        }
                    }

                    // Called after leaving the synchronized block, so the monitor is not held
                    // while listener code runs.
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            }, 1000);
            return true;
        }
        return false;
    }

    public synchronized void reset() {
        try {
            // Zeroing the count restarts the maxRetries limit from the beginning.
            retryCount = 0;
            scheduled = false;
            if (timer != null) timer.cancel();
            if (listener != null) {
                listener.onReset();
            }
        } catch (Exception ex) {
            FileLog.e("BTDeviceAutoHandler", ex);
        }
    }

    public interface ReconnectListener {

        public void onRetry();

        public void onReset();

    }
}
