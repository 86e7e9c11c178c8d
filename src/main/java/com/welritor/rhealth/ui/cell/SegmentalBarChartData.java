/*
 * Holds one stage's values and its two colours for SegmentalBarChart, which uses the light colour
 * for bars and the deep colour for the part above the reference line.
 */
package com.welritor.rhealth.ui.cell;

import java.util.List;

public class SegmentalBarChartData {

    private List<Float> yValues;// Y轴的值
    /**
     * Both stay 0, a fully transparent colour int, until set.
     */
    private int deepColor, lightColor;

    public SegmentalBarChartData(List<Float> yValues) {
        this.yValues = yValues;
    }

    public int getDeepColor() {
        return deepColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public float getYValue(int index) {
        return yValues.get(index);
    }

    public List<Float> getYValues() {
        return yValues;
    }

    public void setDeepColor(int deepColor) {
        this.deepColor = deepColor;
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }

    public int size() {
        return yValues.size();
    }
}
