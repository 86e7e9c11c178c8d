/*
 * Draws a list of float readings as round dots, scaled so the lowest value sits on the bottom edge
 * of the plot area and the highest at its top, with an optional dashed reference line labelled
 * with its value. Callers set the list, colour, dot size and reference through setters. Each
 * onDraw reads the canvas size and recomputes the layout. prepareData then sorts the list. onDraw
 * widens the value range to include the reference and derives the vertical scale from it. Dots are
 * laid out left to right in sorted order, so a dot's horizontal position shows its rank, not its
 * input order.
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
import java.util.List;

public class ScatterChart extends View {
    /**
     * This is the list passed to setData, held by reference; prepareData sorts it in place, so the
     * caller's own list is reordered by each draw.
     */
    private List<Float> data;

    private float width;
    private float height;

    private float plotWidth;
    private float plotHeight;

    private float leftPadding;
    private float bottom;

    private float xStep;
    /**
     * This field and minValue are rebuilt each frame from the sorted list and may then be
     * stretched to include standardValue; both start at 0.
     */
    private float maxValue;
    private float minValue;
    /**
     * Pixels per data unit. prepareData sets a default of a tenth of the plot height, which is
     * kept when every value is zero.
     */
    private float yScale;

    private float padding;

    private int color;

    /**
     * Stays null until setStandardData is called; only then are the reference line, its label and
     * the grey separator drawn.
     */
    private Float standardValue;
    private float standardOffset;
    private float pointSize;

    private void init() {
        // Used as the stroke width with a round cap, so it is the dot diameter in pixels;
        // setPointSize overrides it within 1 to 10 dp.
        pointSize = AndroidUtilities.dp(5);
        padding = AndroidUtilities.dp(6);
        color = getResources().getColor(AppResources.ColorResources.md_blue_600);
    }

    private void prepareData(){
        // The layout comes from width and height, which onDraw reads from the canvas just before
        // calling this, so the call must not run earlier.
        leftPadding = padding;
        bottom = (height - padding);
        plotWidth = (width - leftPadding - padding);
        plotHeight = (bottom - padding);
        // These defaults give ten horizontal slots and a tenth of the height per unit. onDraw
        // replaces xStep when there are more than 10 points, and replaces yScale when the range is
        // nonzero or all values share one nonzero value.
        xStep = plotWidth / 10;
        yScale = plotHeight / 10;
        maxValue = 0;
        minValue = 0;
        int n = data.size();
        float value1;
        float value2;
        // sort ascending so the first and last entries are the min and max
        for (int i = n-1; i>0; i--){
            for (int j = 0; j<i; j++){
                value1 = data.get(j);
                value2 = data.get(j+1);
                if (value2 < value1){
                    data.set(j, value2);
                    data.set(j+1, value1);
                }
            }
        }
        if (data.size() > 0) {
            minValue = data.get(0);
            maxValue = data.get(data.size() - 1);
        }
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for a null or empty list, so prepareData never sees one.
        if (data == null || data.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        height = canvas.getHeight();
        width = canvas.getWidth();
        prepareData();
        // Stretches the range so the reference line stays inside the plot; for example, values 4
        // to 8 with a standard of 10 give a range of 4 to 10.
        if (standardValue != null){
            if (standardValue < minValue){
                minValue = standardValue;
            } else if (standardValue > maxValue){
                maxValue = standardValue;
            }
        }
        float span = maxValue - minValue;
        // Example: a range of 4 to 10 with plotHeight 120 gives span 6 and yScale 20, so a value
        // of 7 is drawn 60 px above bottom. When all values are equal, every dot's offset (v -
        // min) is 0 and it lands on bottom whatever yScale is.
        if (span > 0){
            yScale = plotHeight / span;
        } else if (span == 0 && minValue != 0){
            yScale = plotHeight / (minValue * 2);
        }
        if (standardValue != null){
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ConstantOffsets.withOffsetA(color));
            paint.setTextSize(AndroidUtilities.dp(12));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float offset = fontMetrics.descent;
            DecimalFormat formatter = new DecimalFormat("0.0");
            String value = formatter.format(standardValue);
            float valueWidth = paint.measureText(value);
            // Reserves room at the right for the label text. prepareData recomputes plotWidth on
            // every frame, so this subtraction does not build up across draws.
            plotWidth -= valueWidth;
            // Height of the reference line above bottom, measured on the same scale as the dots.
            standardOffset = (standardValue - minValue) * yScale;
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            Path path = new Path();
            // The dashed line starts at x 0, not at leftPadding, and ends at the separator.
            path.moveTo(0, bottom - standardOffset);
            path.lineTo(plotWidth, bottom - standardOffset);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            // The label starts one padding to the right of the separator, with its baseline
            // lowered by the font descent from the line's y.
            canvas.drawText(value, plotWidth + padding, offset + (bottom - standardOffset), paint);
            paint.setColor(Color.parseColor("#d9d9d9"));
            // The vertical separator runs from bottom up to the top edge of the view.
            canvas.drawLine(plotWidth, bottom, plotWidth, 0, paint);
        }
        int n = data.size();
        // Up to 10 points keep the tenth-width step from prepareData, which was computed before
        // the label width was removed. More points share the reduced width: 20 points over 200 px
        // get 10 px each.
        if (n > 10){
            xStep = plotWidth / n;
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(pointSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i=0; i<data.size(); i++){
            // Dots start at leftPadding; with FILL style and a round cap, drawPoint draws a disc
            // of diameter pointSize.
            canvas.drawPoint(leftPadding  + i * xStep, bottom - (data.get(i) - minValue)*yScale, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Takes effect at the next onDraw; no redraw is requested here, and the same holds for the
     * other setters.
     */
    public void setData(List<Float> data) {
        this.data = data;
    }

    /**
     * Clamps the size to 1 to 10 dp, so 0.5 becomes 1 dp and 15 becomes 10 dp.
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

}
