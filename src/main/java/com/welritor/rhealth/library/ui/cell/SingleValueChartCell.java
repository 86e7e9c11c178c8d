/*
 * Draws a fixed-height card for one measurement: a title at the top left, a single-dot chart in
 * the left two thirds, and the formatted value with its subtitle centred in the right third.
 * onDraw runs the steps in a fixed order. drawLabel returns the height the title uses,
 * computeLayout turns it into the top of the plot box, and drawChart places the dot and any
 * reference line. drawSummary and drawDivider then draw the value text and the bottom line. The
 * steps share the paints, path and formatter held in fields, so each step sets the paint
 * properties it needs. setData must be called before the first draw, because every step reads
 * data.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.util.ConstantOffsets;

import java.text.DecimalFormat;

public class SingleValueChartCell extends View {
    /**
     * Holds what one card shows, with fields set only in the constructor. A null value means not
     * measured, drawn as the empty box and "----"; a null standardValue means no reference line.
     */
    public static class ChartValue {
        private String label;
        private Float value;
        private Float standardValue;
        private String subtitle;

        public ChartValue(String label, Float value, Float standardValue, String subtitle) {
            this.label = label;
            this.value = value;
            this.standardValue = standardValue;
            this.subtitle = subtitle;
        }
    }

    private float width;
    private float height;
    private float plotWidth;
    private float plotHeight;
    private float paddingLeft;
    private float bottom;
    private float padding;

    private int color;
    private float pointSize;
    /**
     * Must be non-null before drawing, because drawLabel, drawChart and drawSummary all
     * dereference it.
     */
    private ChartValue data;
    /**
     * false by default, so the reference label gets a fixed width unless setWrap(true) is called.
     */
    private boolean wrap;
    private String noDataText;

    private boolean showDivider;

    //绘图函数中的局部变量
    private final Paint textPaint = new Paint();
    private final Paint dashPaint = new Paint();
    /**
     * Built once and shared by the empty-state box and the reference line.
     */
    private final DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    private final DecimalFormat formatter = new DecimalFormat("0.0");
    private final Path path = new Path();

    private void init() {
        pointSize = AndroidUtilities.dp(5);
        padding = AndroidUtilities.dp(8);
        color = 0xFF1E88E5;
        wrap = false;
        showDivider = false;
        noDataText = "未测量";

        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(AndroidUtilities.dp(2));

        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(AndroidUtilities.dp(2));

    }

    public SingleValueChartCell(Context context) {
        this(context, null);
    }

    public SingleValueChartCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleValueChartCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 120 - 8 - 8 = 104 dp whatever the parent offers; width follows the
        // parent's spec.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(120 - 8 - 8), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float drawLabel(Canvas canvas) {

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);
        textPaint.setTextSize(AndroidUtilities.dp(16));
        // LEFT has to be set here because drawChart and drawSummary leave textPaint CENTER-aligned
        // from the previous frame.
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float height = fontMetrics.descent - fontMetrics.ascent;

        // Using padding - ascent as the baseline (ascent is negative) puts the top of the text at
        // padding.
        canvas.drawText(data.label, padding, padding - fontMetrics.ascent, textPaint);

        // The return value is the y where the title's descent ends; computeLayout treats it as the
        // space taken above the plot.
        return padding + height;
    }

    private void computeLayout(Canvas canvas, float top) {
        height = canvas.getHeight();
        width = canvas.getWidth();
        paddingLeft = padding;
        bottom = (height - padding);
        // Example: a 300 px canvas with 8 px padding gives plotWidth 300 × 2 / 3 − 16 = 184,
        // leaving the third from 200 to 300 for drawSummary.
        plotWidth = (width * 2 / 3 - paddingLeft - padding);
        // The plot top is bottom - plotHeight = padding + top, one padding below the title.
        plotHeight = (bottom - padding - top);
    }

    private void drawChart(Canvas canvas) {
        // Resets the stroke width that the previous frame changed to pointSize and then to 1 dp,
        // so the grey separator is drawn 2 dp wide.
        textPaint.setStrokeWidth(AndroidUtilities.dp(2));

        if (data.value == null) {
            //没有测量时, 画虚线方框
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setColor(ConstantOffsets.withOffsetA(color));
            dashPaint.setPathEffect(dashEffect);

            // The empty-state box fills the whole plot area, from the plot top to bottom and from
            // paddingLeft to paddingLeft + plotWidth.
            canvas.drawRect(paddingLeft, bottom - plotHeight, paddingLeft + plotWidth, bottom, dashPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(AndroidUtilities.dp(16));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(ConstantOffsets.withOffsetA(color));

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float y = bottom - plotHeight / 2;

            // The message is centred horizontally in the box and vertically around the box's
            // middle, with its baseline lowered by the descent.
            canvas.drawText(noDataText, plotWidth / 2 + paddingLeft, y + fontMetrics.descent, textPaint);
        } else {

            //画标准值
            float yScale;
            if (data.standardValue != null) {
                //计算比例尺
                if (data.value <= data.standardValue * 2) {
                    // Example: plotHeight 60, standard 5, value 7: 7 ≤ 10 so yScale is 6, the line
                    // sits 30 px up and the dot 42 px up. With value 12, yScale is 5, the dot
                    // reaches the top and the line sits 25 px up.
                    yScale = plotHeight / (data.standardValue * 2);
                } else {
                    yScale = plotHeight / (data.value);
                }

                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(ConstantOffsets.withOffsetA(color));
                textPaint.setTextSize(AndroidUtilities.dp(12));

                float offset = textPaint.getFontMetrics().descent;

                String value = formatter.format(data.standardValue);
                float valueWidth;

                if (wrap) {
                    valueWidth = textPaint.measureText(value);
                } else {
                    // The fixed width is four times the 12 dp text size, so the dot and line stay
                    // put whatever the reference value is.
                    valueWidth = textPaint.getTextSize() * 4;
                }

                // Applies to this frame only; computeLayout restores plotWidth on the next draw,
                // and drawSummary does not use it.
                plotWidth -= valueWidth;

                //绘制标准值
                float standardOffset = data.standardValue * yScale;
                dashPaint.setStyle(Paint.Style.STROKE);
                dashPaint.setColor(ConstantOffsets.withOffsetA(color));
                dashPaint.setPathEffect(dashEffect);

                path.reset();
                // The dashed line runs from paddingLeft to the separator at plotWidth.
                path.moveTo(paddingLeft, bottom - standardOffset);
                path.lineTo(plotWidth, bottom - standardOffset);
                canvas.drawPath(path, dashPaint);

                textPaint.setPathEffect(null);
                textPaint.setStyle(Paint.Style.FILL);
                // The label starts one padding right of the separator, with its baseline lowered
                // by the descent from the line.
                canvas.drawText(value, plotWidth + padding, offset + (bottom - standardOffset), textPaint);

                textPaint.setColor(0xFFd9d9d9);
                // The separator spans only the plot's height, from bottom up to the plot top.
                canvas.drawLine(plotWidth, bottom, plotWidth, bottom - plotHeight, textPaint);
            } else {
                // Without a standard a non-zero value sits at half the plot height, and zero at the
                // bottom.
                yScale = data.value == 0 ? 0 : plotHeight / (data.value * 2);
            }

            //绘制数据值
            textPaint.setColor(color);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(pointSize);
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            // The dot sits at half of plotWidth; with a reference shown, plotWidth already
            // excludes the label width.
            canvas.drawPoint(plotWidth / 2, bottom - data.value * yScale, textPaint);
        }
    }

    private void drawSummary(Canvas canvas) {
        // Example: width 300 gives centerX 250, the middle of the right third from 200 to 300.
        float centerX = width - width / 6;
        // The vertical middle of the plot box, so the value text and the chart share a centre
        // line.
        float centerY = bottom - plotHeight / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        //绘制当前值
        textPaint.setColor(color);
        textPaint.setTextSize(AndroidUtilities.dp(25));

        // Formats to one decimal place, so 36.48 shows as "36.5".
        String valueText = data.value == null ? "----" : formatter.format(data.value);
        // Raising the baseline by the descent keeps the value text above centerY.
        canvas.drawText(valueText, centerX, centerY - textPaint.getFontMetrics().descent, textPaint);
        //绘制单位栏
        textPaint.setColor(0xFF616161);
        textPaint.setTextSize(AndroidUtilities.dp(16));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // Putting the baseline at centerY plus the full text height (descent − ascent) places the
        // subtitle just below the centre line.
        canvas.drawText(data.subtitle, centerX, centerY + fontMetrics.descent - fontMetrics.ascent, textPaint);
    }

    private void drawDivider(Canvas canvas) {
        textPaint.setColor(0xFFd9d9d9);
        textPaint.setStrokeWidth(AndroidUtilities.dp(1));
        // Drawn at y equal to the canvas height, along the bottom edge, across the full width.
        canvas.drawLine(0, height, width, height, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        System.currentTimeMillis();

        // drawLabel must run first, because its result sets the plot top used by every later step.
        float top = drawLabel(canvas);

        computeLayout(canvas, top);
        drawChart(canvas);
        drawSummary(canvas);

        if (showDivider) {
            drawDivider(canvas);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Takes effect at the next onDraw; no redraw is requested here.
     */
    public void setData(ChartValue data) {
        this.data = data;
    }

    public void setNeedDivider(boolean show) {
        this.showDivider = show;
    }

    public void setNoDataInfo(String text) {
        this.noDataText = text;
    }

    /**
     * Clamps the size to 1 to 10 dp, so 0.2 becomes 1 dp and 20 becomes 10 dp.
     */
    public void setPointSize(float size) {
        if (size > 10) {
            size = 10;
        } else if (size < 1) {
            size = 1;
        }
        pointSize = AndroidUtilities.dp(size);
    }

    //标准值文字所占宽度是否按文字实际宽度计算
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }
}
