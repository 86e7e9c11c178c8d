/*
 * Shows a placeholder while an image path loads through CloudImagesManager, then shows the bitmap,
 * with rounded corners when a radius above 0 is set. path records the last requested image and
 * bitmap the one currently shown. showBitmap is where both a cache hit and an asynchronous load
 * end, and setRound redraws the held bitmap. Setting a resource or bitmap directly clears path, so
 * a load still in flight no longer applies.
 */
package com.welritor.images.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welritor.images.CloudImagesManager;

/**
 * Shows the placeholder at once, then the image at the given URL or file path once it is loaded,
 * with its corners rounded by the radius given to setRound.
 */
public class CloudImageView extends ImageView {
    private Drawable placeholder;
    private String path;
    private Bitmap bitmap;
    private int round;

    public CloudImageView(Context context) {
        super(context);
    }

    public CloudImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CloudImageView create(Context context) {
        return new CloudImageView(context);
    }

    public static CloudImageView create(Context context, Drawable placeholder) {
        CloudImageView view = new CloudImageView(context);
        view.setPlaceholderImage(placeholder);
        return view;
    }

    public void setRound(int radius) {
        round = radius;
        // Redraws only a bitmap that was shown through showBitmap; a placeholder or an image set
        // directly is left as it is.
        if (bitmap != null) {
            showBitmap(bitmap);
        }
    }

    public void setPlaceholderImage(Drawable drawable) {
        placeholder = drawable;
        // While a loaded bitmap is shown, the new placeholder is only stored, ready for the next
        // setImagePath.
        if (bitmap == null) {
            super.setImageDrawable(drawable);
        }
    }

    /**
     * An empty path leaves the placeholder. A load that finishes after another path was set is
     * dropped.
     */
    public void setImagePath(String imagePath) {
        path = imagePath;
        // Clearing bitmap before the placeholder is shown keeps setRound from redrawing the
        // previous image.
        bitmap = null;
        super.setImageDrawable(placeholder);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Bitmap cached = CloudImagesManager.getInstance().getCached(imagePath);
        if (cached != null) {
            showBitmap(cached);
            return;
        }
        CloudImagesManager.getInstance().load(imagePath, new CloudImagesManager.Callback() {
            @Override
            public void onLoaded(String loadedPath, Bitmap loaded) {
                // Comparing paths drops a load for an earlier path that finishes after a newer
                // setImagePath. For example, if path a is set and then path b, a late result for a
                // is ignored. A null result leaves the placeholder showing.
                if (loaded != null && loadedPath.equals(path)) {
                    showBitmap(loaded);
                }
            }
        });
    }

    /**
     * Shows an image resource, rounded like a loaded image.
     */
    public void setImagePath(int resId) {
        path = null;
        bitmap = null;
        // Decoding the resource into a bitmap lets it be rounded. When BitmapFactory cannot decode
        // the resource, it falls back to setImageResource without rounding.
        Bitmap decoded = BitmapFactory.decodeResource(getResources(), resId);
        if (decoded != null) {
            showBitmap(decoded);
        } else {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageResource(int resId) {
        path = null;
        bitmap = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        path = null;
        bitmap = null;
        super.setImageBitmap(bm);
    }

    private void showBitmap(Bitmap loaded) {
        bitmap = loaded;
        if (round > 0) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), loaded);
            drawable.setCornerRadius(round);
            super.setImageDrawable(drawable);
        } else {
            super.setImageDrawable(new BitmapDrawable(getResources(), loaded));
        }
    }
}
