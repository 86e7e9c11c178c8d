/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. One value axis of a chart, left or right.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private boolean customMin;
    private float axisMinValue;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Fixes the bottom of the axis; without it the axis starts at 0 or the lowest value below. */
    public void setAxisMinValue(float min) {
        customMin = true;
        axisMinValue = min;
    }

    public boolean hasAxisMinValue() {
        return customMin;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }
}
