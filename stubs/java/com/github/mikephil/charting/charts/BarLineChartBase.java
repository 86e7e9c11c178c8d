/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. Draws a chart with two value axes plainly on the canvas:
 * value labels and grid lines, bars as rectangles, lines as polylines with a dot per entry, the
 * values when a data set draws them, the x labels given, the legend, and the selected entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private static final int AXIS_COLOR = Color.GRAY;
    private static final int GRID_COLOR = Color.LTGRAY;
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");
    /** Plot area and slot width of the last draw; touches are mapped through them. */
    private final RectF content = new RectF();
    private float slotWidth;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private boolean drawBarShadow;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    // This stand-in has no drag, scale or pinch gestures: the chart always shows all its slots.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    private BarData barData() {
        if (mData instanceof CombinedData) {
            return ((CombinedData) mData).getBarData();
        }
        return mData instanceof BarData ? (BarData) mData : null;
    }

    private YAxis axisFor(DataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    /**
     * Bottom, top and label step of an axis: from its minimum (or 0, or the lowest value below 0)
     * to a round step past 10% above the highest value of the sets that depend on it, or of all
     * sets when none does.
     */
    private float[] range(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            for (DataSet<?> set : mData.getDataSets()) {
                if (pass == 1 || set.getAxisDependency() == axis.getAxisDependency()) {
                    for (Entry e : set.getYVals()) {
                        min = Math.min(min, e.getVal());
                        max = Math.max(max, e.getVal());
                    }
                }
            }
        }
        min = axis.hasAxisMinValue() ? axis.getAxisMinValue() : Math.min(0, min);
        if (!(max > min)) {
            max = min + 1;
        }
        max += (max - min) * 0.1f;
        float rough = (max - min) / 5;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(rough)));
        float step = rough / magnitude;
        step = (step <= 1 ? 1 : step <= 2 ? 2 : step <= 5 ? 5 : 10) * magnitude;
        return new float[]{min, min + (float) Math.ceil((max - min) / step) * step, step};
    }

    private float xCenter(int xIndex) {
        return content.left + (xIndex + 0.5f) * slotWidth;
    }

    private float yPixel(float value, float[] range) {
        return content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
    }

    /** Bar `index` of `count` bar sets, side by side within the slot, from the base line to the value. */
    private RectF barRect(int xIndex, int index, int count, float value, float[] range) {
        float width = slotWidth * 0.8f / count;
        float left = content.left + xIndex * slotWidth + slotWidth * 0.1f + index * width;
        float y = yPixel(value, range);
        float base = yPixel(Math.min(Math.max(0, range[0]), range[1]), range);
        return new RectF(left, Math.min(y, base), left + width, Math.max(y, base));
    }

    private float labelWidth(float[] range) {
        float width = 0;
        for (float value = range[0]; value <= range[1] + range[2] / 2; value += range[2]) {
            width = Math.max(width, paint.measureText(valueFormat.format(value)));
        }
        return width;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float dp = density;
        float[] leftRange = range(axisLeft);
        float[] rightRange = range(axisRight);
        XAxis.XAxisPosition position = xAxis.getPosition();
        boolean labelsTop = position != XAxis.XAxisPosition.BOTTOM && position != XAxis.XAxisPosition.BOTTOM_INSIDE;
        boolean labelsBottom = position != XAxis.XAxisPosition.TOP && position != XAxis.XAxisPosition.TOP_INSIDE;
        float lineHeight = paint.getTextSize() * 1.5f;
        float legendHeight = legend.isEnabled() ? Math.max(legend.getFormSize() * dp, lineHeight) + 4 * dp : 0;
        content.set(getPaddingLeft() + 4 * dp + (axisLeft.isEnabled() ? labelWidth(leftRange) + 4 * dp : 0),
                getPaddingTop() + 8 * dp + (labelsTop ? lineHeight : 0),
                getWidth() - getPaddingRight() - 4 * dp - (axisRight.isEnabled() ? labelWidth(rightRange) + 4 * dp : 0),
                getHeight() - getPaddingBottom() - 4 * dp - (labelsBottom ? lineHeight : 0) - legendHeight);
        int slots = mData.getXValCount();
        slotWidth = content.width() / slots;
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        paint.setStrokeWidth(dp);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftRange, content.left - 4 * dp, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, rightRange, content.right + 4 * dp, Paint.Align.LEFT);
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(GRID_COLOR);
            for (int i = 0; i < slots; i++) {
                canvas.drawLine(xCenter(i), content.top, xCenter(i), content.bottom, paint);
            }
        }
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(content, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        drawData(canvas);

        // Every selected entry, bar or line point, is marked only by one vertical line across the
        // plot in its set's highlight color. MPAndroidChart instead redraws a selected bar in that
        // color, and draws crosshair lines through a selected line point.
        if (highlight != null) {
            paint.setColor(mData.getDataSetByIndex(highlight.getDataSetIndex()).getHighLightColor());
            float x = getMarkerPosition(highlight)[0];
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }

        List<String> labels = mData.getXVals();
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        int step = Math.max(1, (int) Math.ceil((widest + xAxis.getSpaceBetweenLabels() * paint.measureText("h")) / slotWidth));
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i += step) {
            if (labelsTop) {
                canvas.drawText(labels.get(i), xCenter(i), content.top - 4 * dp, paint);
            }
            if (labelsBottom) {
                canvas.drawText(labels.get(i), xCenter(i), content.bottom + paint.getTextSize() + 2 * dp, paint);
            }
        }

        if (legend.isEnabled()) {
            drawLegend(canvas, getHeight() - getPaddingBottom() - 4 * dp - legendHeight / 2);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextAlign(align);
        for (float value = range[0]; value <= range[1] + range[2] / 2; value += range[2]) {
            float y = yPixel(value, range);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(GRID_COLOR);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(AXIS_COLOR);
            canvas.drawText(valueFormat.format(value), x, y + paint.getTextSize() / 3, paint);
        }
        float lineX = align == Paint.Align.RIGHT ? content.left : content.right;
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }

    private void drawLegend(Canvas canvas, float centerY) {
        float size = legend.getFormSize() * density;
        float x = content.left;
        paint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<?> set : mData.getDataSets()) {
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, centerY, size / 2, paint);
            } else if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, centerY - density, x + size, centerY + density, paint);
            } else {
                canvas.drawRect(x, centerY - size / 2, x + size, centerY + size / 2, paint);
            }
            x += size + 4 * density;
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x, centerY + paint.getTextSize() / 3, paint);
            x += paint.measureText(label) + 12 * density;
        }
    }

    /** Draws the data; a bar chart has only bars. */
    protected void drawData(Canvas canvas) {
        drawBars(canvas, barData());
    }

    protected void drawBars(Canvas canvas, BarData data) {
        if (data == null) {
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            BarDataSet set = sets.get(i);
            float[] range = range(axisFor(set));
            for (BarEntry e : set.getYVals()) {
                RectF bar = barRect(e.getXIndex(), i, sets.size(), e.getVal(), range);
                if (drawBarShadow) {
                    paint.setColor(set.getBarShadowColor());
                    canvas.drawRect(bar.left, content.top, bar.right, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(bar, paint);
                drawValue(canvas, set, e.getVal(), bar.centerX(), bar.top);
            }
        }
    }

    protected void drawLines(Canvas canvas, LineData data) {
        if (data == null) {
            return;
        }
        for (LineDataSet set : data.getDataSets()) {
            float[] range = range(axisFor(set));
            Path path = new Path();
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    path.moveTo(xCenter(e.getXIndex()), yPixel(e.getVal(), range));
                } else {
                    path.lineTo(xCenter(e.getXIndex()), yPixel(e.getVal(), range));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(density);
            for (Entry e : entries) {
                float x = xCenter(e.getXIndex());
                float y = yPixel(e.getVal(), range);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 3 * density, paint);
                drawValue(canvas, set, e.getVal(), x, y - 3 * density);
            }
        }
    }

    private void drawValue(Canvas canvas, DataSet<?> set, float value, float x, float y) {
        if (set.isDrawValuesEnabled()) {
            paint.setColor(set.getValueTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(valueFormat.format(value), x, y - 3 * density, paint);
        }
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        DataSet<?> set = mData.getDataSetByIndex(h.getDataSetIndex());
        Entry e = set.getEntryForXIndex(h.getXIndex());
        float[] range = range(axisFor(set));
        if (set instanceof BarDataSet) {
            List<BarDataSet> bars = barData().getDataSets();
            RectF bar = barRect(h.getXIndex(), bars.indexOf(set), bars.size(), e.getVal(), range);
            return new float[]{bar.centerX(), bar.top};
        }
        return new float[]{xCenter(h.getXIndex()), yPixel(e.getVal(), range)};
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (slotWidth <= 0 || x < content.left || x >= content.right) {
            return null;
        }
        int xIndex = (int) ((x - content.left) / slotWidth);
        List<? extends DataSet<?>> sets = mData.getDataSets();
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i).getEntryForXIndex(xIndex) != null) {
                Highlight h = new Highlight(xIndex, i);
                float distance = Math.abs(getMarkerPosition(h)[1] - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = h;
                }
            }
        }
        return best;
    }
}
