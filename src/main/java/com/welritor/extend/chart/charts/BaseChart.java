/*
 * Base class for chart views that renders the view into a bitmap and writes it out as PNG.
 * getChartBitmap paints the background, or white if none is set, and then the view itself. Both
 * save methods call it, so the view must already be laid out. saveToGallery writes into the
 * external DCIM folder and registers the file with the media store, while saveToPath writes under
 * external storage without registration.
 */
package com.welritor.extend.chart.charts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class BaseChart extends View {
    public BaseChart(Context context) {
        super(context);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取Bitmap本地资源
     *
     * @return Bitmap资源
     */
    public Bitmap getChartBitmap() {
        // Sized from the view's current dimensions, so createBitmap throws when width or height is
        // zero, as before layout. RGB_565 has no alpha, so a background is always painted first.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = getBackground();
        if (drawable == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            drawable.draw(canvas);
        }
        draw(canvas);
        return bitmap;
    }

    /**
     * 保存文件到图库中
     *
     * @param fileName 文件名
     * @param quality_v 文件压缩质量
     */
    public Pair<String,Boolean> saveToGallery(String fileName, int quality_v) {
        // Out-of-range quality falls back to 50; PNG is lossless, so compress ignores this value
        // anyway.
        if (quality_v < 0 || quality_v > 100) {
            quality_v = 50;
        }
        long dateTaken = System.currentTimeMillis();
        File sd = Environment.getExternalStorageDirectory();
        File outDir = new File(sd.getAbsolutePath() + "/DCIM");
        if (!outDir.exists()) {
            if (!outDir.mkdirs()) {
                return new Pair<String, Boolean>(null,false);
            }
        }
        // For fileName "chart" this gives <external>/DCIM/chart.png, overwriting any existing file
        // of that name.
        String path = outDir.getAbsolutePath() + "/" + fileName + ".png";
        try {
            FileOutputStream fos = new FileOutputStream(path);
            try {
                Bitmap src = getChartBitmap();
                src.compress(Bitmap.CompressFormat.PNG, quality_v, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Pair<String,Boolean>(null,false);
        }
        File outFile = new File(path);
        long size = outFile.length();
        ContentValues values = new ContentValues(8);
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // DATE_ADDED is stored in seconds, hence the division of the millisecond time.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DESCRIPTION, "SampleChart Save");
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, size);
        ContentResolver resolver = getContext().getContentResolver();
        Uri insertUri = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The path is returned even when the media insert fails, because the file is already
        // written; only the Boolean reports registration.
        return new Pair<String, Boolean>(path,insertUri != null);
    }

    public boolean saveToPath(String fileName, String path) {
        Bitmap bitmap = getChartBitmap();
        try {
            // path is appended directly after the storage root, so it needs a leading slash:
            // "/charts" gives <external>/charts/chart.png. The folder is not created, so a missing
            // folder returns false.
            OutputStream fout = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + path + "/" + fileName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, fout);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
