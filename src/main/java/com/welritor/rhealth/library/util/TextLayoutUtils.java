/*
 * Measures and draws single-string text with a tail ellipsis. getTextHeight gives the font's line
 * height with a lower bound. createEllipsizedLayout cuts the text to a width and builds a
 * StaticLayout. drawEllipsizedText places that layout at a point on a canvas and restores the
 * canvas afterwards.
 */
package com.welritor.rhealth.library.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextLayoutUtils {
    public static float getTextHeight(Paint paint, float minHeight) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so their difference is the full line height;
        // for example, ascent -28.3 and descent 7.4 give 35.7, rounded up to 36, and with
        // minHeight 40 the result is 40.
        float height = (float) Math.ceil(fm.descent - fm.ascent);

        return Math.max(minHeight, height);
    }

    public static final StaticLayout createEllipsizedLayout(CharSequence text, TextPaint textPaint, float maxWidth, Layout.Alignment alignment) {
        // Cutting the text first means the layout measures a string that already fits maxWidth
        // with its trailing ellipsis.
        text = TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END);
        final StaticLayout textLayout = new StaticLayout(
                text, // layout text
                0, // output start point
                text.length(), // out text length
                textPaint, // layout text style
                (int) maxWidth, // layout width
                alignment, // align
                1.0f, // line spacing multiplier
                0.0f, // line spacing additional
                true, // include padding
                TextUtils.TruncateAt.END, // use ellipsize text
                (int) maxWidth);//maximum ellipsize width

        return textLayout;
    }

    public static final void drawEllipsizedText(CharSequence text, Canvas canvas, TextPaint textPaint, float x, float y, float maxWidth, Layout.Alignment alignment) {
        final int saveCount = canvas.save();
        // A StaticLayout draws from its own top-left origin, so translating puts the top of the
        // text, not its baseline, at (x, y).
        canvas.translate(x, y);
        final StaticLayout textLayout = createEllipsizedLayout(text, textPaint, maxWidth, alignment);
        textLayout.draw(canvas);
        // Restoring to the saved count undoes the translation, leaving the caller's canvas matrix
        // as it was.
        canvas.restoreToCount(saveCount);
    }

}
