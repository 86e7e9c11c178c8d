/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. A chart is a renderer: this base keeps the data, texts,
 * legend and x axis the screens set, selects an entry on a tap and draws the marker view there.
 * There is no animation, drag or zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected Highlight highlight;
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private String description = "";
    private String noDataTextDescription;
    private int descriptionColor = Color.BLACK;
    private boolean touchEnabled = true;
    private MarkerView markerView;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        highlight = null;
        invalidate();
    }

    /** Draws the final state at once. */
    public void animateY(int millis) {
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    /** Second line of the text shown while the chart has no entries. */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Draws axes, data and legend, in the current plot area. */
    protected abstract void drawChart(Canvas canvas);

    /** Point of the highlighted entry in view coordinates. */
    protected abstract float[] getMarkerPosition(Highlight h);

    /** The entry nearest a touch, or null when the touch misses the plot. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(10 * density);
        paint.setStyle(Paint.Style.FILL);
        if (mData == null || mData.getEntryCount() == 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + 16 * density, paint);
            }
            return;
        }
        drawChart(canvas);
        if (description != null && description.length() > 0) {
            paint.setColor(descriptionColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, paint);
        }
        if (highlight != null && markerView != null) {
            markerView.refreshContent(mData.getDataSetByIndex(highlight.getDataSetIndex())
                    .getEntryForXIndex(highlight.getXIndex()), highlight);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            float[] point = getMarkerPosition(highlight);
            canvas.save();
            canvas.translate(point[0] + markerView.getXOffset(), point[1] + markerView.getYOffset());
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlight = getHighlightByTouchPoint(event.getX(), event.getY());
            invalidate();
            performClick();
        }
        return true;
    }
}
