/*
 * Plots one reading as a single dot centred horizontally, optionally against a dashed reference
 * line labelled with its value. When no reading has been set, it shows a dashed empty box with a
 * message instead. Each onDraw reads the canvas size, recomputes the padded plot box in
 * prepareLayout, then picks the vertical scale so that the larger of the reading and twice the
 * reference fills the plot height. setWrap decides whether the reference label's reserved width is
 * measured or fixed at four times the text size.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.util.ConstantOffsets;

import java.text.DecimalFormat;

public class SinglePointChart extends View{
    private boolean wrap;
    /**
     * Null until setData is called; the empty state is drawn only while it is null, and no setter
     * here sets it back to null.
     */
    private Float data;
    private String noDataText;
    private float width;
    private float height;
    private float plotWidth;
    private float plotHeight;
    private float leftPadding;
    private float bottom;
    private float yScale;
    private float padding;
    private int color;
    /**
     * Null until setStandardData is called; once set, it drives the scale and the reference line.
     */
    private Float standardValue;
    private float standardOffset;
    private float pointSize;

    private void init() {
        pointSize = AndroidUtilities.dp(5);
        padding = AndroidUtilities.dp(6);
        color = getResources().getColor(AppResources.ColorResources.md_blue_600);
        // With wrap true, the label's reserved width is the measured width of its text.
        wrap = true;
        // Default message for the empty state; setNoDataInfo replaces it.
        noDataText = "暂无数据";
    }

    /**
     * Must run after onDraw stores the canvas size. Recomputing plotWidth here on each frame
     * undoes the label-width subtraction from the previous frame.
     */
    private void prepareLayout() {
        leftPadding = padding;
        bottom = (height - padding);
        plotWidth = (width - leftPadding - padding);
        plotHeight = (bottom - padding);

    }

    public SinglePointChart(Context context) {
        super(context);
        init();
    }
    public SinglePointChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SinglePointChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        height = canvas.getHeight();
        width = canvas.getWidth();
        prepareLayout();
        if (data == null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ConstantOffsets.withOffsetA(color));
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            // The box spans from leftPadding to plotWidth; the message is centred at plotWidth /
            // 2, halfway between the padded top and bottom, with its baseline lowered by the
            // descent.
            canvas.drawRect(leftPadding, padding, plotWidth, bottom , paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(AndroidUtilities.dp(16));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float offset = fontMetrics.descent;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, plotWidth / 2, (padding + bottom) / 2 + offset, paint);
            return;
        }
        // Without a standard a nonzero reading sits halfway up, since data * yScale = plotHeight / 2;
        // a zero reading sits on the bottom.
        this.yScale = data == 0 ? 0 : plotHeight / (data * 2);
        if (standardValue != null){
            // Example: with plotHeight 100, reference 10 and reading 15, 15 ≤ 20 so yScale is 5:
            // the line sits 50 px up and the dot 75 px up. With reading 30, yScale is 100 / 30, so
            // the dot reaches the top and the line sits about 33 px up.
            if (data <= standardValue * 2){
                yScale = plotHeight / (standardValue * 2);
            } else {
                yScale = plotHeight / data;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ConstantOffsets.withOffsetA(color));
            paint.setTextSize(AndroidUtilities.dp(12));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float offset = fontMetrics.descent;
            DecimalFormat formatter = new DecimalFormat("0.0");
            String value = formatter.format(standardValue);
            float valueWidth;
            if (wrap) {
                valueWidth = paint.measureText(value);
            } else {
                // With wrap false, the label gets a fixed width of four times the 12 dp text size,
                // so different reference values leave the dot and line in the same place.
                valueWidth = paint.getTextSize() * 4;
            }
            plotWidth -= valueWidth;
            // Measured up from bottom with no minimum subtracted, so zero always maps to the
            // bottom edge.
            standardOffset = standardValue * yScale;
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            Path path = new Path();
            // The dashed line starts at x 0 and ends at the separator at plotWidth.
            path.moveTo(0, bottom - standardOffset);
            path.lineTo(plotWidth, bottom - standardOffset);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            // The label starts one padding right of the separator, with its baseline lowered by
            // the descent from the line.
            canvas.drawText(value, plotWidth + padding, offset + (bottom - standardOffset), paint);
            paint.setColor(Color.parseColor("#d9d9d9"));
            // The separator runs from bottom up to the top edge of the view.
            canvas.drawLine(plotWidth, bottom, plotWidth, 0, paint);
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(pointSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The dot sits at half of plotWidth, which already excludes the label width when a
        // reference is shown.
        canvas.drawPoint(plotWidth / 2, bottom - data * yScale, paint);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Boxed into data; takes effect at the next onDraw.
     */
    public void setData(float value) {
        this.data = value;
    }

    public void setNoDataInfo(String text) {
        this.noDataText = text;
    }

    /**
     * Clamps the size to 1 to 10 dp, so 0 becomes 1 dp and 12 becomes 10 dp.
     */
    public void setPointSize(float size){
        if (size > 10){
            size = 10;
        } else if (size < 1){
            size = 1;
        }
        pointSize = AndroidUtilities.dp(size);
    }
    public void setStandardData(float value) {
        this.standardValue = value;
    }
    //标准值文字所占宽度是否按文字实际宽度计算
    public void setWrap(boolean wrap){
        this.wrap = wrap;
    }
}
