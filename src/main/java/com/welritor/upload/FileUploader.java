/*
 * Uploads one local file per call. Each task reads the whole file into memory, posts it with this
 * instance's URL and headers through XConnectionManager, and parses the JSON reply. On success the
 * main looper receives onProgress with the full byte count and then onSuccess with the returned
 * address. Any exception, including a reply without a URL, becomes onFailure instead.
 */
package com.welritor.upload;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.io.Files;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.www.XConnectionManager;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads a file as the raw body of a POST to url?ID={id}; the server answers {"URL": "..."}, the
 * address the file is served from. Callbacks arrive on the main thread.
 */
public class FileUploader {
    /**
     * Static, so every instance shares one worker thread and uploads run one at a time in
     * submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final Map<String, String> headers;

    public FileUploader(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void upload(final String id, final String filePath, final UploadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = readFile(filePath);
                    // The type is guessed from the file name's extension, falling back to
                    // image/jpeg when the extension is unknown.
                    String type = URLConnection.guessContentTypeFromName(filePath);
                    // The id is encoded as UTF-8 so characters such as spaces or & cannot break
                    // the query string.
                    String body = XConnectionManager.getInstance().post(FileUploader.this, url + "?ID=" + URLEncoder.encode(id, "UTF-8"),
                            headers, type != null ? type : "image/jpeg", data);
                    JsonNode root = new JSONNodeParser().parse(body);
                    if (root == null || !root.hasNonNull("URL")) {
                        // A null parse result or a reply without a non-null URL is raised as a
                        // failure, using the server's ERROR text as the message when the reply has
                        // one.
                        throw new IOException(root != null && root.has("ERROR") ? root.get("ERROR").asText() : "no URL in reply");
                    }
                    final String link = root.get("URL").asText();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is reported once, as the whole file size, just before
                            // success; there are no partial updates.
                            callback.onProgress(id, (long) data.length);
                            callback.onSuccess(id, link);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message may be null for some exceptions; the second argument
                            // always carries the exception's class and message.
                            callback.onFailure(id, e.getMessage(), e.toString());
                        }
                    });
                }
            }
        });
    }

    private static byte[] readFile(String path) throws IOException {
        return Files.toByteArray(new File(path));
    }

    public interface UploadCallback {
        void onFailure(String id, String message, String detail);

        void onProgress(String id, Long progress);

        void onSuccess(String id, String url);
    }
}
