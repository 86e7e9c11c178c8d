/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. The x labels and the data sets of one chart; entry i is
 * drawn in slot i, under label i.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets = new ArrayList<>();

    protected ChartData(List<String> xVals) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int index) {
        return getDataSets().get(index);
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** Number of x slots: one per label, more if an entry lies past the last label. */
    public int getXValCount() {
        int count = xVals.size();
        for (T set : getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) {
            count += set.getYVals().size();
        }
        return count;
    }
}
