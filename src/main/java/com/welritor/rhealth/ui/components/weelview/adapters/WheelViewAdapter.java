package com.welritor.rhealth.ui.components.weelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * 获取条目个数
     */
    int getItemsCount();

    /**
     * Gets a view item
     * <p>
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    View getItem(final int index, View convertView, ViewGroup parent);

    /**
     * Gets an empty view item
     * <p>
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel empty item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * <p>
     * @param observer the object that gets notified when the data set changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered
     * <p>
     * @param observer the object to unregister
     * @see #registerDataSetObserver(android.database.DataSetObserver)
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
