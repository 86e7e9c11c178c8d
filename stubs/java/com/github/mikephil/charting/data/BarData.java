/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. The bar sets of a chart and their x labels.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData() {
        super(null);
    }

    public BarData(String[] xVals) {
        super(Arrays.asList(xVals));
    }

    public BarData(List<String> xVals) {
        super(xVals);
    }

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals);
        for (BarDataSet set : dataSets) {
            addDataSet(set);
        }
    }
}
