/*
 * Draws three dots in a row. While started, it sizes each dot from the time since start and asks
 * for a redraw every frame until stop.
 */
package com.welritor.rhealth.library.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.welritor.android.AndroidUtilities;

/**
 * Three dots that swell one after another while started, as in "connecting...". Stopped, they
 * stay small.
 */
public class TypingDotsDrawable extends Drawable {
    private static final int CYCLE_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;
    /**
     * Uptime when start ran; every dot's phase is measured from it.
     */
    private long startTime;

    public TypingDotsDrawable(int color) {
        paint.setColor(color);
    }

    public void start() {
        started = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    public void stop() {
        started = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = AndroidUtilities.dp(2);
        float cy = b.exactCenterY();
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            float scale = 0.6f;
            if (started) {
                // Each dot runs a third of a cycle behind the one before it.
                float phase = ((elapsed + CYCLE_MS - i * CYCLE_MS / 3) % CYCLE_MS) / (float) CYCLE_MS;
                // Scale rises from 0.6 to 1 over the first half of the phase and falls back over
                // the second. At elapsed 450 ms, dot 0 has (450 + 900) % 900 = 450, phase 0.5 and
                // scale 1. Dot 1 has (450 + 900 - 300) % 900 = 150, phase about 0.17 and scale
                // about 0.73. Adding CYCLE_MS keeps the sum from going negative in the first 600
                // ms.
                scale = 0.6f + 0.4f * (phase < 0.5f ? phase * 2 : (1 - phase) * 2);
            }
            // Centres sit 1, 4 and 7 radii from the left edge, leaving one radius between
            // full-size dots.
            canvas.drawCircle(b.left + radius * (1 + 3 * i), cy, radius * scale, paint);
        }
        // Asking for another draw from inside draw keeps the animation going; stop's own
        // invalidate then draws the small dots once.
        if (started) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(18);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(8);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
