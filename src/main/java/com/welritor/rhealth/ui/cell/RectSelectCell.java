/*
 * Selectable tile drawn by hand: a solid rectangle fills the view, in the primary text color when
 * selected and light grey otherwise, with white text centered across it. onMeasure fixes its
 * height at 32dp. setSelected and setText store state and invalidate, so draw repaints with it.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;

public class RectSelectCell extends View {

    /**
     * Static, so all instances share these paints. The first instance creates them, and every draw
     * sets the fill color again before using it.
     */
    private static Paint paint;
    private static Paint fontPaint;
    private String text = "";
    private boolean selected;

    public RectSelectCell(Context context) {
        super(context);
        this.init();
    }

    public RectSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public RectSelectCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        if (paint == null) {
            paint = new Paint();
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        if (fontPaint == null) {
            fontPaint = new Paint();
            DisplayMetrics metric = new DisplayMetrics();
            float scaledDensity = this.getResources().getDisplayMetrics().density;

            // Size is 12 times the display density in pixels, fixed by whichever instance creates
            // the paint first.
            fontPaint.setTextSize(12 * scaledDensity);
            fontPaint.setColor(android.graphics.Color.WHITE);
            fontPaint.setDither(true);
            fontPaint.setStyle(Paint.Style.STROKE);
            fontPaint.setAntiAlias(true);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle is painted after super.draw, so it covers the view's background.
        super.draw(canvas);
        if (selected) {
            paint.setColor(getResources().getColor(R.color.text_primary));
        } else {
            paint.setColor(Color.parseColor("#F0F0F0"));
        }

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        // Half the height is used as the baseline, so the text sits just above the vertical
        // middle.
        canvas.drawText(text, canvas.getWidth() / 2 - fontPaint.measureText(text) / 2, canvas.getHeight() / 2, fontPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with exactly 32dp; width is measured as usual.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the flag here and repaints. super.setSelected is not called, so View's own
        // selected state stays unchanged.
        this.selected = selected;
        this.invalidate();
    }

    public void setText(String text) {
        this.text = text;
        this.invalidate();
    }

}
