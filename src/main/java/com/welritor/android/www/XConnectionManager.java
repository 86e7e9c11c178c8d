/*
 * Sends HTTP POST requests over HttpURLConnection through one shared instance and tracks each open
 * connection in a map keyed by the caller's tag. post registers its connection before any network
 * work and unregisters it in finally. cancelRequest takes a tag's whole set out of the map and
 * disconnects each connection, which can break off a post still waiting on the network. The map is
 * guarded by its own monitor, and disconnecting happens outside that lock.
 */
package com.welritor.android.www;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The HTTP engine under the request managers. Requests run under a tag, so cancelRequest(tag)
 * can break off the ones still running.
 */
public class XConnectionManager {
    private static final XConnectionManager instance = new XConnectionManager();
    /**
     * Maps each tag to the connections still open under it; an entry goes away when its set
     * empties or the tag is cancelled.
     */
    private final Map<Object, Set<HttpURLConnection>> running = new HashMap<>();

    public static XConnectionManager getInstance() {
        return instance;
    }

    public void cancelRequest(Object tag) {
        Set<HttpURLConnection> connections;
        synchronized (running) {
            // The set is removed under the lock but disconnected outside it, so a slow disconnect
            // does not hold up requests registering.
            connections = running.remove(tag);
        }
        if (connections != null) {
            for (HttpURLConnection connection : connections) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends body with a POST and returns the response body as UTF-8 text. A status outside 2xx
     * throws, with the status and the response body in the message.
     */
    public String post(Object tag, String url, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        // The connection is registered before it is set up, so a cancel arriving during connect or
        // write already reaches it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        synchronized (running) {
            Set<HttpURLConnection> set = running.get(tag);
            if (set == null) {
                set = new HashSet<>();
                running.put(tag, set);
            }
            set.add(connection);
        }
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            // Headers with a null value are skipped; caller headers are set after Content-Type and
            // Accept, so a header of the same name replaces those.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // On a non-2xx status the body comes from the error stream, which may be null; read
            // then returns an empty string, so a bodiless 500 throws with the message "HTTP 500 ".
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new IOException("HTTP " + status + " " + text);
            }
            return text;
        } finally {
            connection.disconnect();
            synchronized (running) {
                Set<HttpURLConnection> set = running.get(tag);
                // If the tag was cancelled and reused meanwhile, the set found is a new one that
                // lacks this connection, so remove returns false and that set is left alone.
                if (set != null && set.remove(connection) && set.isEmpty()) {
                    running.remove(tag);
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // The whole body is read before decoding, so no multi-byte UTF-8 character is split.
        byte[] bytes = ByteStreams.toByteArray(in);
        in.close();
        return new String(bytes, "UTF-8");
    }
}
