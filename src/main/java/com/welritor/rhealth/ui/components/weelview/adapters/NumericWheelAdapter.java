/*
 * Serves a WheelView with one TextView per integer from minValue to maxValue inclusive; item i
 * shows minValue + i. getItem reuses a cached TextView when it gets one, sets the number and
 * reapplies configureTextView every time, so a reused view never keeps another item's styling.
 * Observers are stored in a DataSetObservable, but nothing here notifies them, and the range is
 * fixed at construction.
 */
package com.welritor.rhealth.ui.components.weelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * Wheel items for the whole numbers from minValue to maxValue, one centred text row each.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;
    /**
     * Read by configureTextView whenever an item is built, so a change applies from the next
     * getItem call.
     */
    private int textSize = 24;
    private final DataSetObservable observable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Styles an item; called for every item built, so subclasses can restyle single items.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(0xff585858);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setLines(1);
        view.setPadding(0, AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6));
    }

    @Override
    public int getItemsCount() {
        // Both ends are included; for example, 1900 to 2020 gives 121 items.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An index out of range yields null, which WheelView skips when drawing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A cached view that is not a TextView is ignored and a new TextView is made.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setText(String.valueOf(minValue + index));
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // A blank row that keeps whatever styling the given view already has.
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
