/*
 * Holds one drawable and becomes its callback, so the drawable's invalidations redraw this view.
 * Each onDraw computes a box of the requested size, or of the view's size, centred in the view,
 * sets it as the drawable's bounds, and clips to a rounded rectangle when a radius is set.
 */
package com.welritor.android.ui.Image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws one drawable centred in the view, at a given size and clipped to rounded corners.
 */
public class BackupImageView extends View {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private Drawable drawable;
    private int roundRadius;
    /**
     * A width or height of 0 or less falls back to the view's own size in onDraw.
     */
    private int width = -1;
    private int height = -1;

    public BackupImageView(Context context) {
        super(context);
    }

    /** Corner radius in px; half the size draws a circle. */
    public void setRoundRadius(int value) {
        roundRadius = value;
        invalidate();
    }

    /** Image size in px; by default the image fills the view. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        invalidate();
    }

    public void setImageDrawable(Drawable value) {
        if (drawable != null) {
            // Detaching the old drawable stops it from invalidating this view after it has been
            // replaced.
            drawable.setCallback(null);
        }
        drawable = value;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations from the current drawable would be rejected and it would not
        // redraw.
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int w = width > 0 ? width : getWidth();
        int h = height > 0 ? height : getHeight();
        // The box is centred. For example, a 100x100 view with setSize(60, 60) gives x = y = 20
        // and bounds 20..80.
        int x = (getWidth() - w) / 2;
        int y = (getHeight() - h) / 2;
        drawable.setBounds(x, y, x + w, y + h);
        // save and restore limit the clip path to this drawable's drawing.
        canvas.save();
        if (roundRadius > 0) {
            rect.set(x, y, x + w, y + h);
            clipPath.reset();
            clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        drawable.draw(canvas);
        canvas.restore();
    }
}
