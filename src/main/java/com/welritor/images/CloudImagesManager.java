/*
 * Loads bitmaps from http(s) URLs or file paths on a two-thread pool, caches each decoded bitmap
 * under its path, and posts the result back to the main thread. A caller first checks getCached
 * and calls load only on a miss. The callback receives the path along with the bitmap, so the
 * caller can tell which request finished. A single shared instance is created on first use.
 */
package com.welritor.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for CloudImageView from http(s) URLs or local file paths on a background pool and
 * keeps the decoded bitmaps in a memory cache.
 */
public class CloudImagesManager {
    private static CloudImagesManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cache is measured in bytes: sizeOf counts each bitmap's pixel bytes against an 8 MiB
     * limit, and the least recently used entries are evicted once the limit is passed. For
     * example, a 1000x1000 ARGB_8888 bitmap takes 4,000,000 bytes, so two fit and a third evicts
     * one.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CloudImagesManager();
        }
    }

    public static CloudImagesManager getInstance() {
        init(null);
        return instance;
    }

    public Bitmap getCached(String path) {
        return cache.get(path);
    }

    /**
     * The callback runs on the main thread, with null when the image could not be had.
     */
    public void load(final String path, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                        try {
                            connection.setConnectTimeout(15000);
                            connection.setReadTimeout(30000);
                            InputStream in = connection.getInputStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                // The stream and the connection are closed in finally blocks even
                                // when decoding throws.
                                in.close();
                            }
                        } finally {
                            connection.disconnect();
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                } catch (Exception e) {
                    // Any failure is logged with the path and leaves bitmap null, and the callback
                    // is still posted.
                    Log.w("CloudImagesManager", path, e);
                }
                // A failed load is not cached, so a later load of the same path tries again.
                if (bitmap != null) {
                    cache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(path, result);
                    }
                });
            }
        });
    }

    public interface Callback {
        void onLoaded(String path, Bitmap bitmap);
    }
}
