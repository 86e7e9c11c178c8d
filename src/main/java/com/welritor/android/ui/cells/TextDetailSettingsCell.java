/*
 * Extends the tip cell with a fixed row height and a divider it draws itself;
 * setTextAndValue(text, value, divider) sets both texts and whether the divider and its extra
 * pixel are present.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.ui.cell.TextTipCell;

/**
 * A 64dp row: title above a grey detail line, with an optional bottom divider.
 */
public class TextDetailSettingsCell extends TextTipCell {

    /**
     * Shared by every instance and created by the first constructor call.
     */
    private static Paint paint;
    private boolean needDivider;

    public TextDetailSettingsCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One pixel is added only when a divider shows, so the line sits below the 64dp of
        // content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        setTextAndValue(text, value);
        needDivider = divider;
        // With no divider the view is marked as drawing nothing, so onDraw is not called at all.
        setWillNotDraw(!divider);
        requestLayout();
    }
}
