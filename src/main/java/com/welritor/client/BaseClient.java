package com.welritor.client;

import android.content.Context;

import com.welritor.upload.FileUploader;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's server for files: uploads go to {host}Upload/Image with the token and the
 * app's id and name in headers.
 */
public class BaseClient {
    private final FileUploader uploader;

    public BaseClient(Context context, String host, String token, String appId, String appName) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", token);
        headers.put("X-App-Id", appId);
        headers.put("X-App-Name", appName);
        uploader = new FileUploader(host + "Upload/Image", headers);
    }

    public void upload(String uploadId, String filePath, FileUploader.UploadCallback callback) {
        uploader.upload(uploadId, filePath, callback);
    }
}
