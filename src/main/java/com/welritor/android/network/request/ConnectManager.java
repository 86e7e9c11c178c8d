/*
 * Each request runs Connect.execute on a cached thread pool, and the resulting pair is posted to
 * the main thread through one shared handler. Requests without a delegate still run, but their
 * outcome is discarded.
 */
package com.welritor.android.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.welritor.android.network.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a background pool and hands each outcome to its delegate on the main thread.
 * A request is not tied to the context's lifetime.
 */
public class ConnectManager {
    private static final ConnectManager instance = new ConnectManager();
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests never queue
     * behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ConnectManager getInstance() {
        return instance;
    }

    public static void setEnableLog(boolean enable) {
        Connect.enableLog = enable;
    }

    /**
     * The context is not used; the call returns at once and never blocks the caller.
     */
    public void request(Context context, final Connect connect) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Pair<Message, Message> outcome = connect.execute();
                if (connect.delegate != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connect.delegate.onResult(outcome.first, outcome.second);
                        }
                    });
                }
            }
        });
    }
}
