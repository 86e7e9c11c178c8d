/*
 * Feeds a list of DropdownItem objects to an Android adapter view and shows each item's label in a
 * SpinnerDropdownCell. Items are copied into an internal list, and positions index straight into
 * it.
 */
package com.welritor.rhealth.library.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.rhealth.library.ui.cell.SpinnerDropdownCell;

import java.util.ArrayList;
import java.util.List;

public class DropdownAdapter<T extends DropdownAdapter.DropdownItem> extends BaseAdapter {

    private final List<T> items = new ArrayList<>();
    private Context context;

    public DropdownAdapter(Context context) {
        this(context, null);
    }

    public DropdownAdapter(Context context, List<T> items) {
        this.context = context;
        setItems(items);
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show here;
     * null or empty input leaves the adapter empty. It does not call notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Uses the position as the id, so an id refers to a different item after setItems replaces the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView is cast to SpinnerDropdownCell, so this method depends on getting
     * back only views it created itself.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            result = new SpinnerDropdownCell(context);
        } else {
            result = convertView;
        }
        SpinnerDropdownCell cell = (SpinnerDropdownCell) result;

        T item = items.get(position);

        cell.setValue(item.label);
        return cell;
    }

    public static class DropdownItem {
        public final String key;
        public final CharSequence label;


        /**
         * The label is passed in as a String but kept as a CharSequence.
         */
        public DropdownItem(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }
}
