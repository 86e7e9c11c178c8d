/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. The view a chart draws at the entry selected by a tap;
 * the chart lays it out at its wrap size and draws it at the entry's point plus the offsets.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before each draw with the selected entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset();

    public abstract int getYOffset();
}
