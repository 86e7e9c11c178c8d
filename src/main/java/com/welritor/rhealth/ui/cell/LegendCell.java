/*
 * Draws a one-line chart legend. Each label gets a filled square in its color, followed by its
 * text, with the next entry placed further right. The setters replace the arrays or sizes and
 * invalidate, so onDraw repaints with the new values.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welritor.android.AndroidUtilities;

public class LegendCell extends View {

    /**
     * Color resource ids, resolved through getResources().getColor and matched to legendTexts by
     * index. When non-empty, the array must be at least as long as legendTexts.
     */
    private int[] legendColors = {};
    private String[] legendTexts = {};

    private float legendSize = AndroidUtilities.dp(8);
    private float legendTextSize = AndroidUtilities.dp(9);
    private float blankSize = AndroidUtilities.dp(6);

    public LegendCell(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(legendTextSize);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative, so paintHeight is the full line height, and baseText equals -ascent,
        // which puts the text's top at y 0. For example, ascent -9 and descent 3 give a height of
        // 12 and a baseline of 9, and margin places an 8-pixel square at y 2.
        float paintHeight = fontMetrics.descent - fontMetrics.ascent;
        float baseText = paintHeight - fontMetrics.descent;
        float margin = (paintHeight - legendSize) / 2;

        float offsetX = 0;
        float offsetY = margin;
        for (int i = 0; i < legendTexts.length; i++) {
            // With an empty color array, every square and text uses the paint's default color.
            if (legendColors.length > 0) {
                int color = getResources().getColor(legendColors[i]);
                paint.setColor(color);
            }

            canvas.drawRect(offsetX, offsetY, offsetX + legendSize, offsetY + legendSize, paint);
            canvas.drawText(legendTexts[i], offsetX + legendSize + blankSize, baseText, paint);
            // Each entry advances by its square, a gap, its text width and a trailing gap, so
            // entries never overlap.
            offsetX += (legendSize + blankSize + paint.measureText(legendTexts[i]) + blankSize);
        }
    }

    public void setLegendColors(int[] colors) {
        legendColors = colors;
        this.invalidate();
    }

    public void setLegendTexts(String[] texts) {
        legendTexts = texts;
        this.invalidate();
    }

    public void setlegendSize(float size) {
        legendSize = size;
        this.invalidate();
    }

    public void setlegendTextSize(float size) {
        legendTextSize = size;
        this.invalidate();
    }
}
