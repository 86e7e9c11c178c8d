/*
 * Holds one stage's values for SegmentalCurve together with its colour, legend square size, legend
 * text size, title and optional reference value. SegmentalCurve reads the colour as a resource id,
 * and draws a legend entry only for a non-empty title, so the default empty title shows none. The
 * reference line is off until setStandardData is called.
 */
package com.welritor.rhealth.ui.cell;

import android.graphics.Color;

import com.welritor.android.AndroidUtilities;

import java.util.List;

public class SegmentalCurveData {

    private int color;
    private List<Float> yValues;// Y轴的值
    private int legendSize;
    private float legendTextSize;
    private String title;
    private float standardData;
    /**
     * Set only by setStandardData; no call here clears it again.
     */
    private boolean ifSetStandardLine;

    public SegmentalCurveData(List<Float> yValues) {
        this.yValues = yValues;
        this.color = Color.BLUE;
        this.legendSize = AndroidUtilities.dp(8);
        this.legendTextSize = AndroidUtilities.dp(9);
        this.title = "";
        this.ifSetStandardLine = false;
    }

    public int getColor() {
        return color;
    }

    public int getLegendSize() {
        return legendSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public float getStandardData() {
        return standardData;
    }

    public String getTitle() {
        return title;
    }

    public float getYValue(int index) {
        return yValues.get(index);
    }

    public List<Float> getyValues() {
        return yValues;
    }

    public boolean isIfSetStandardLine() {
        return ifSetStandardLine;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLegendSize(int legendSize) {
        this.legendSize = legendSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public void setStandardData(float standardData) {
        this.standardData = standardData;
        ifSetStandardLine = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setyValues(List<Float> yValues) {
        this.yValues = yValues;
    }

    public int size() {
        return yValues.size();
    }

    @Override
    public String toString() {
        // Example: title "A", three values and reference 80 give A===3===80.0[1.0, 2.0, 3.0].
        return title + "===" + size() + "===" + standardData + yValues.toString();
    }
}
