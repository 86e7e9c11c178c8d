/*
 * Lays out children like any FrameLayout and can also draw a colored vertical bar at its left
 * edge. The bar appears only after drawTag has been called, because that call turns on drawing for
 * this container.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;

public class TagContainer extends FrameLayout {

    /**
     * Per instance, so drawTag on one container changes only the color that container draws
     * with.
     */
    private Paint tagPaint;

    public TagContainer(Context context) {
        super(context);
        initPaint(context);
    }

    public TagContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TagContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        if (tagPaint == null) {
            tagPaint = new Paint();
            tagPaint.setColor(0xffd9d9d9);
            tagPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    /**
     * FrameLayout skips onDraw by default, so setWillNotDraw(false) is what makes the bar appear
     * at all; until this runs, the default color set in initPaint is never drawn.
     */
    public void drawTag(int tagColor) {
        tagPaint.setColor(tagColor);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is 6 dp wide and inset 4 dp from the top and bottom; in a 48 dp tall container
        // it spans from 4 dp to 44 dp.
        canvas.drawRect(0, AndroidUtilities.dp(4), AndroidUtilities.dp(6), getHeight() - AndroidUtilities.dp(4), tagPaint);
    }
}
