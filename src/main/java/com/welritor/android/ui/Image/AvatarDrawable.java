package com.welritor.android.ui.Image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * An avatar placeholder: a filled circle with the first letter of the name in white. Without an
 * explicit colour the name picks one of a fixed set, so one name always gets the same colour.
 */
public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String letter = "";

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(COLORS[0]);
    }

    public void setInfo(String name) {
        // The name's hash picks the colour. For example, "a" hashes to 97, and 97 % 7 = 6 gives
        // COLORS[6]. A null name uses hash 0, which gives COLORS[0].
        setInfo(name, COLORS[Math.abs(name == null ? 0 : name.hashCode()) % COLORS.length]);
    }

    public void setInfo(String name, int color) {
        // offsetByCodePoints takes the first whole code point, so a surrogate pair is not split.
        // An empty or null name leaves no letter, and only the circle is drawn.
        letter = TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase();
        circlePaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the shorter side. In a 48x40 box the radius is 20.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        if (letter.length() > 0) {
            // Text size equals the radius, so the letter scales with the avatar.
            textPaint.setTextSize(radius);
            textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
            // Subtracting the glyph's own vertical centre moves the baseline so the letter sits
            // centred rather than resting on the middle line.
            canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
