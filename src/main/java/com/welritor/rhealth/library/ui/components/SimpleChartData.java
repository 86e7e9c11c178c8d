/*
 * Holds one series for SimpleChart: its y values, a colour resource id, an optional standard
 * value, and legend and title settings. The values list is kept as given, not copied, and init
 * fills the defaults that both constructors share.
 */
package com.welritor.rhealth.library.ui.components;

import com.welritor.rhealth.library.AppResources;

import java.util.List;

/**
 * 单组数据的封装类
 */
public class SimpleChartData {
    //线条属性
    private int color;
    private int legendSize;
    private float legendTextSize;

    //标准线属性
    private boolean ifSetStandardLine;
    private float standardData;

    private String title;
    private List<Float> yValues;

    public SimpleChartData(List<Float> yValues, String title) {
        this.yValues = yValues;
        this.title = title;
        init();
    }

    /**
     * Leaves title null.
     */
    public SimpleChartData(List<Float> yValues) {
        this.yValues = yValues;
        init();
    }

    private void init() {
        // color is a colour resource id that SimpleChart resolves through getResources().getColor,
        // so setColor expects an id, not an ARGB value.
        color = AppResources.ColorResources.md_blue_600;
        legendSize = 8;
        legendTextSize = 9f;
        ifSetStandardLine = false;
        standardData = 0;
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

    public Float getYValue(int position) {
        return yValues.get(position);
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

    /**
     * Any value, including 0, turns the standard line on; nothing here turns it off again.
     */
    public void setStandardData(float standardData) {
        ifSetStandardLine = true;
        this.standardData = standardData;
    }

    /**
     * SimpleChart uses this count to choose between a curve, a single point and treating the
     * series as empty.
     */
    public int size() {
        return yValues.size();
    }
}
