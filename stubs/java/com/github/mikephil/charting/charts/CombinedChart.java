/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. Bars and lines over the same x slots, drawn in the order
 * the caller sets; kinds without data here (bubble, candle, scatter) draw nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.CombinedData;

import java.util.EnumSet;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR, BUBBLE, LINE, CANDLE, SCATTER
    }

    private DrawOrder[] drawOrder = DrawOrder.values();

    public CombinedChart(Context context) {
        super(context);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        EnumSet<DrawOrder> drawn = EnumSet.noneOf(DrawOrder.class);
        for (DrawOrder kind : drawOrder) {
            if (!drawn.add(kind)) {
                continue;
            }
            if (kind == DrawOrder.BAR) {
                drawBars(canvas, mData.getBarData());
            } else if (kind == DrawOrder.LINE) {
                drawLines(canvas, mData.getLineData());
            }
        }
    }
}
