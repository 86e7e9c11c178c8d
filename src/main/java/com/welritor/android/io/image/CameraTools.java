/*
 * openCamera or openPicture starts a system activity, and the owning activity must pass its result
 * to onActivityResult, which picks the pending camera file or the picked Uri by request code.
 * process then runs on a new thread. A picked image is first copied to a private PICK_ file. The
 * source is then scaled twice by scale, once to PHOTO_SIZE and once to THUMB_SIZE, and each pass
 * reads the EXIF orientation through rotation. Only the copied source is deleted afterwards, and a
 * failure anywhere on that thread is logged without calling the delegate.
 */
package com.welritor.android.io.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.common.io.ByteStreams;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the system camera or picks one from the gallery, then scales it, turns it
 * upright and writes it and a thumbnail as JPEG files. The owning activity forwards its
 * onActivityResult here; the delegate gets both file paths on the main thread.
 */
public class CameraTools {

    public interface Delegate {
        void onProcessCompleted(String photoPath, String thumbPath);
    }

    /**
     * The request codes tell the two flows apart in onActivityResult; any other request code is
     * ignored there.
     */
    private static final int REQUEST_CAMERA = 13;
    private static final int REQUEST_GALLERY = 14;
    /**
     * Bounds in pixels on the longer side of the written photo and thumbnail.
     */
    private static final int PHOTO_SIZE = 800;
    private static final int THUMB_SIZE = 160;

    /** The file the camera writes the pending photo to; kept across recreation by the activity. */
    public String currentPicturePath;

    private final Activity activity;
    private final Delegate delegate;

    public CameraTools(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void openCamera() {
        try {
            File file = newFile("IMG_");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Stored before the activity starts because the result arrives later, possibly after
            // recreation; onActivityResult reads and clears it.
            currentPicturePath = file.getAbsolutePath();
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            // Cleared so that a later REQUEST_CAMERA result returns early instead of processing a
            // file the camera never received.
            currentPicturePath = null;
            FileLog.e(e);
        }
    }

    public void openPicture() {
        try {
            // setType alone would drop the gallery's Uri.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            FileLog.e(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            // Read and cleared first so a result is processed at most once; a null path means no
            // photo is pending, and the result is dropped.
            final String path = currentPicturePath;
            currentPicturePath = null;
            if (path == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled or failed capture removes any file the camera may have left at the
                // target path.
                new File(path).delete();
                return;
            }
            process(null, path);
        } else if (requestCode == REQUEST_GALLERY) {
            // Cancelled picks and results without a Uri are ignored, and the delegate is not
            // called.
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            process(data.getData(), null);
        }
    }

    /** Processes off the main thread: a picked Uri is first copied to a file. */
    private void process(final Uri uri, final String path) {
        // A plain thread per result keeps bitmap decoding and JPEG writing off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source = null;
                try {
                    source = path != null ? new File(path) : copyToFile(uri);
                    final String photoPath = scale(source, PHOTO_SIZE, "photo_");
                    final String thumbPath = scale(source, THUMB_SIZE, "thumb_");
                    // Only the temporary copy of a picked image is deleted; the camera's file at
                    // path is kept.
                    if (path == null) {
                        source.delete();
                    }
                    // Reached only when both scale calls succeeded, so the delegate always gets
                    // two absolute paths on the main thread.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onProcessCompleted(photoPath, thumbPath);
                        }
                    });
                } catch (Exception e) {
                    FileLog.e(e);
                    // source is still null when copyToFile itself failed, and copyToFile deletes
                    // its own file when the copy fails.
                    if (path == null && source != null) {
                        source.delete();
                    }
                }
            }
        }).start();
    }

    private File newFile(String prefix) throws IllegalArgumentException {
        // Falls back to an app-private "pictures" folder when getExternalFilesDir returns null
        // because external storage is unavailable.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            // IllegalArgumentException lets openCamera's catch cover this; inside process it is
            // caught as a general Exception.
            throw new IllegalArgumentException("cannot create " + dir);
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private File copyToFile(Uri uri) throws IOException {
        File file = newFile("PICK_");
        // openInputStream can return null, which becomes an IOException so process logs it and
        // stops.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            ByteStreams.copy(in, out);
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            // Both streams are closed whether or not the copy succeeded.
            in.close();
            out.close();
        }
        return file;
    }

    /** Writes the image, at most maxSize px on its longer side and turned upright, as a JPEG. */
    private String scale(File source, int maxSize, String prefix) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels; a file that is not an
        // image leaves them non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            throw new IOException("not an image: " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // inSampleSize becomes the largest power of two that keeps the decoded longer side at or
        // above maxSize. For a 4000 px image and maxSize 800 it steps 1, 2, 4 and stops because
        // 4000/8 = 500 < 800, so the image decodes at 1000 px.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        // The exact scale shrinks the decoded longer side to maxSize but never enlarges it: 1000
        // px gives 0.8, while a 600 px image keeps 1.
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // createBitmap fits the rotated bounds, so a 90 or 270 degree turn swaps width and height.
        matrix.postRotate(rotation(source));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File file = newFile(prefix);
        OutputStream out = new FileOutputStream(file);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        // createBitmap can return the same bitmap when the matrix changes nothing, so in that case
        // it is recycled only once.
        if (result != bitmap) {
            result.recycle();
        }
        bitmap.recycle();
        return file.getAbsolutePath();
    }

    private static int rotation(File file) {
        try {
            // A missing tag reads as normal, and flipped or transposed orientations fall through
            // to 0.
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            FileLog.e(e);
        }
        return 0;
    }
}
