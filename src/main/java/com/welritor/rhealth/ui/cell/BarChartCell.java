/*
 * Shows a bar chart from the MPAndroidChart library inside a flat, rounded card on a light grey
 * cell that is always 300dp tall. Every constructor calls initView, which builds and styles the
 * chart once, so barChart exists before any other method runs. Callers then pass a prepared
 * BarData to setChartData. Touch stays on while dragging, scaling and pinch zoom are off, so the
 * chart takes taps but cannot be moved or zoomed.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class BarChartCell extends FrameLayout {

    private BarChart barChart;

    public BarChartCell(Context context) {
        super(context);
        initView(context);
    }

    public BarChartCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BarChartCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        barChart = new BarChart(context);
        // An empty description, together with the transparent description colour set below, keeps
        // the chart's description text from showing.
        barChart.setDescription("");
        barChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable / disable drawing of the grid background (the grid lines)
        barChart.setDrawGridBackground(false);
        // Touch stays enabled so taps still reach the chart, while the next three calls stop it
        // from panning or zooming inside the card.
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        // Alpha 1 of 255 makes the chart background almost fully transparent, so the card behind
        // it shows through.
        barChart.setBackgroundColor(Color.parseColor("#01000000"));
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        // Hiding the legend and the right-hand axis leaves only the left value axis and the bottom
        // x axis.
        barChart.getLegend().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.setGridBackgroundColor(Color.parseColor("#00000000"));
        barChart.setDrawGridBackground(false);
        barChart.setBorderColor(Color.parseColor("#00000000"));
        barChart.setDescriptionColor(Color.parseColor("#00000000"));
        barChart.setDrawBarShadow(false);

        // modify the legend ...
        barChart.setDrawBorders(false);
        Legend l = barChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(4f);
        l.setTextColor(Color.parseColor("#00000000"));

        XAxis xl = barChart.getXAxis();
        // X-axis labels sit below the bars, and no vertical grid lines are drawn.
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setSpaceBetweenLabels(2);

        // The Y animation starts here at build time, before any data has been set, and runs for
        // 1000 ms.
        barChart.animateY(1000);

        CardView cardView = new CardView(context);
        cardView.setRadius(AndroidUtilities.dp(2));
        cardView.setCardElevation(0);
        // The chart fills the card, and the card fills the cell inside its 8 inset.
        cardView.addView(barChart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 4, 8, 4, 12));
        addView(cardView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 8, 8, 8, 8));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but height is forced to exactly 300dp whatever the
        // parent offers, so the chart's size does not depend on the layout that holds it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(300), MeasureSpec.EXACTLY));
    }

    /**
     * Hands the data straight to the chart; barChart is created in initView, so this can be called
     * right after construction.
     */
    public void setChartData(BarData barData) {
        barChart.setData(barData);
    }
}
