/*
 * Draws a compact 48dp strip of bars, one per value, with a value label at the top and a title at
 * the bottom. setValue stores the values, the scale bound, an optional standard value and the
 * colours. onDraw then splits the width into equal slots and draws each bar from the bottom up,
 * scaled so that the larger of the maximum and the standard reaches two thirds of the height. When
 * the standard is positive, a line marks it, and any part of a bar above that line is painted
 * again in the out colour.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class DataCell extends FrameLayout {
    /**
     * Holds the values in draw order; setValue clears and refills this list, so later changes to
     * the caller's list do not change the drawing.
     */
    private final List<Float> values = new ArrayList<>();
    /**
     * Scale bound set by setValue; bars up to this value span the chart height unless
     * standardValue is larger.
     */
    private Float maxValue;
    private float standardValue;

    /**
     * Equals values.size() after each setValue; onDraw uses it as the slot count.
     */
    private int count = 0;
    private Paint paint;
    private Paint chatPaint;
    private Paint standardPaint;
    /**
     * True only when setValue got a standardValue above zero; it turns on the standard line and
     * the over-standard overlay.
     */
    private boolean drawStandard = false;


    private TextView titleText;
    private TextView valueText;

    public DataCell(Context context) {
        super(context);
        initView(context);
    }

    public DataCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DataCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Fills one bar from the baseline y up by value * heightScale plus offset, so even a value of
     * zero leaves a strip offset pixels tall. Example: y 94, offset 2, value 10 and scale 3 give a
     * rect from 62 down to 94.
     */
    private void drawChat(Canvas canvas, float value, float heightScale, float start, float end, float y, float offset) {
        RectF rectF = new RectF(start, y - value * heightScale - offset, end, y);
        canvas.drawRect(rectF, chatPaint);
    }

    /**
     * Paints only the part of a bar above the standard. Screen y grows downward, so valueY <
     * standardY means the value is larger. With y 94, offset 2 and scale 3, a value of 10 gives 62
     * and a standard of 6 gives 74, so the band from 62 to 74 is drawn in the out colour.
     */
    private void drawOutChat(Canvas canvas, float value, float standardValue, float heightScale, float start, float end, float y, float offset) {
        float valueY = y - value * heightScale - offset;
        float standardY = y - standardValue * heightScale - offset;
        if (valueY < standardY) {
            canvas.drawRect(new RectF(start, valueY, end, standardY), standardPaint);
        }
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(5f);
        }

        if (chatPaint == null) {
            chatPaint = new Paint();
            chatPaint.setStyle(Paint.Style.FILL);
        }

        if (standardPaint == null) {
            standardPaint = new Paint();
            standardPaint.setStrokeWidth(AndroidUtilities.dp(1));
        }

        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextColor(0xff000000);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        AndroidUtilities.setMaterialTypeface(valueText);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        titleText.setTextColor(0xff212121);
        titleText.setGravity(Gravity.CENTER);
        AndroidUtilities.setMaterialTypeface(titleText);

        addView(valueText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 8, 0, 0));
        addView(titleText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline sits minOffset above the canvas bottom, and every bar also gets minOffset
        // of extra height.
        int minOffset = AndroidUtilities.dp(2);
        int width = canvas.getWidth();
        int height = canvas.getHeight() - minOffset;
        // The arithmetic is done in integers before the float conversion: a height of 94 gives 188
        // / 3 = 62 pixels of chart height.
        float charHeight = height * 2 / 3;
        float heightScale = 0;
        // The larger of standardValue and maxValue maps to charHeight, so both the bars and the
        // standard line fit. Otherwise, a maxValue of zero or below gives scale 0 instead of
        // dividing by it, which flattens every bar to its minOffset strip.
        if (standardValue > maxValue) {
            heightScale = charHeight / standardValue;
        } else {
            heightScale = maxValue <= 0 ? 0 : charHeight / maxValue;
        }
        float start, end;
        if (count > 0) {
            // width / count is integer division, so slots are whole pixels; the last slot ends at
            // width to take the remainder. Example: width 100 with 3 values gives slots 0-33,
            // 33-66 and 66-100.
            float stepWidth = width / count;
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    start = i * stepWidth;
                    end = width;
                    drawChat(canvas, values.get(i), heightScale, start, end, height, minOffset);
                    if (drawStandard) {
                        drawOutChat(canvas, values.get(i), standardValue, heightScale, start, end, height, minOffset);
                    }
                } else {
                    start = i * stepWidth;
                    end = (i + 1) * stepWidth;
                    drawChat(canvas, values.get(i), heightScale, start, end, height, minOffset);
                    if (drawStandard) {
                        drawOutChat(canvas, values.get(i), standardValue, heightScale, start, end, height, minOffset);
                    }
                }
            }
        } else {
            // With no values, one zero-value bar across the full width still draws the minOffset
            // strip in the value colour.
            drawChat(canvas, 0, 0, 0, width, height, minOffset);
        }
        // The standard line is drawn after the bars so it stays on top, in the out colour with a
        // 1dp stroke.
        if (drawStandard) {
            float standardY = height - standardValue * heightScale - minOffset;
            canvas.drawLine(0, standardY, width, standardY, standardPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at exactly 48dp and width follows the parent; the bars scale to the
        // canvas height that results.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    /**
     * Sets everything onDraw reads. Passing null or an empty list gives count 0. valueColor fills
     * the bars, outColor paints the standard line and the over-standard parts, and backgroundColor
     * fills the cell.
     */
    public void setValue(CharSequence title, List<Float> values, float maxValue, float standardValue, int valueColor,
                         int outColor, int backgroundColor) {
        setBackgroundColor(backgroundColor);

        titleText.setText(title);

        chatPaint.setColor(valueColor);
        standardPaint.setColor(outColor);
        this.values.clear();
        if (values != null && values.size() > 0) {
            this.values.addAll(values);
        }
        count = this.values.size();
        float currentValue = 0;
        if (count > 0) {
            // The label shows the last value, or 0 when there are none, through String.valueOf, so
            // 72.5f reads "72.5" and 80f reads "80.0"; setValueText can replace it afterwards.
            currentValue = this.values.get(count - 1);
        }
        valueText.setText(String.valueOf(currentValue));
        this.maxValue = maxValue;
        this.standardValue = standardValue;
        // A standard of zero or below turns off both the line and the overlays.
        drawStandard = standardValue > 0;
        // A ViewGroup skips onDraw by default; clearing that flag lets the bars be drawn.
        setWillNotDraw(false);
    }

    public void setValueText(CharSequence text) {
        valueText.setText(text);
    }
}
