/*
 * Wraps another ListAdapter and inserts header rows at chosen positions, so a list shows titled
 * groups above the wrapped rows. setSections sorts the headers and gives each one a flat position
 * in the combined list. Every other method first asks isSection about a flat position, then either
 * draws a header TextView or maps the position back through getWrappedPosition and delegates to
 * the wrapped adapter. An observer registered in the constructor keeps hasItems in step with the
 * wrapped adapter and forwards its change and invalidate events.
 */
package com.welritor.rhealth.library.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

import java.util.Arrays;
import java.util.Comparator;

public class SectionAdapter extends BaseAdapter {

    /**
     * Starts true, so until the wrapped adapter first reports a change, getCount includes the
     * headers even if that adapter is empty.
     */
    private boolean hasItems = true;
    /**
     * Keyed by flat position. SparseArray keeps its keys in ascending order, and
     * getWrappedPosition relies on that order when it walks the values.
     */
    private SparseArray<Section> sections = new SparseArray<Section>();
    private Context context;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    protected ListAdapter wrappedAdapter;

    public SectionAdapter(Context context, ListAdapter wrappedAdapter) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
        this.wrappedAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                hasItems = !SectionAdapter.this.wrappedAdapter.isEmpty();
                SectionAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                hasItems = false;
                SectionAdapter.this.notifyDataSetInvalidated();
            }

        });
    }

    /**
     * Subtracts one for each header at or before the flat position. With headers at flat 0 and 4,
     * flat 5 passes both and maps to wrapped 3, while flat 3 stops at the second header and maps
     * to 2. A header position gives -1.
     */
    public int getWrappedPosition(int sectionedPosition) {
        if (isSection(sectionedPosition)) {
            return -1;
        } else {
            int offset = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (sections.valueAt(i).flatPosition > sectionedPosition) {
                    break;
                }

                --offset;
            }

            return sectionedPosition + offset;
        }
    }

    /**
     * The values are stored raw and passed through AndroidUtilities.dp each time a header is
     * bound. Nothing is notified, so only headers bound after this call change.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Sorts the caller's array in place and writes flatPosition into its Section objects. A
     * header's flat position is its wrapped position plus the number of earlier headers, so
     * wrapped positions 0 and 3 give flat 0 and 4.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();

        Arrays.sort(sections, new Comparator<Section>() {

            public int compareSections(Section first, Section second) {
                return (first.position == second.position ? 0 : (first.position < second.position ? -1 : 1));
            }

            @Override
            public int compare(Section first, Section second) {
                return compareSections(first, second);
            }

        });

        int offset = 0;
        for (Section section : sections) {
            section.flatPosition = (section.position + offset);
            this.sections.append(section.flatPosition, section);
            ++offset;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Returning false makes the list ask isEnabled for each row, and that is how headers are kept
     * from being selected.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isSection(int sectionedPosition) {
        return (sections.get(sectionedPosition) != null);
    }

    /**
     * Zero whenever hasItems is false, so the headers disappear together with the wrapped rows.
     */
    @Override
    public int getCount() {
        return (hasItems ? (wrappedAdapter.getCount() + sections.size()) : 0);
    }

    @Override
    public Object getItem(int position) {
        return (isSection(position) ? sections.get(position) : wrappedAdapter.getItem(getWrappedPosition(position)));
    }

    /**
     * Header ids count down from Integer.MAX_VALUE by the header's index among all headers: the
     * first header gets MAX_VALUE and the second gets MAX_VALUE minus one.
     */
    @Override
    public long getItemId(int position) {
        return (isSection(position) ? (Integer.MAX_VALUE - sections.indexOfKey(position)) :
                wrappedAdapter.getItemId(getWrappedPosition(position)));
    }

    /**
     * Headers take the last type index, which is the extra one that getViewTypeCount adds, so the
     * list recycles header TextViews only for other headers.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        if (isSection(position)) {
            itemViewType = getViewTypeCount() - 1;
        } else {
            itemViewType = wrappedAdapter.getItemViewType(getWrappedPosition(position));
        }
        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (isSection(position)) {
            v = (convertView == null ? new TextView(context) : convertView);

            TextView textView = (TextView) v;

            textView.setBackgroundColor(0xfff0f0f0);
            textView.setTextColor(0xff212121);
            textView.setText(sections.get(position).title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setPadding(AndroidUtilities.dp(paddingLeft), AndroidUtilities.dp(paddingTop), AndroidUtilities.dp(paddingRight), AndroidUtilities.dp(paddingBottom));
        } else {
            v = wrappedAdapter.getView(getWrappedPosition(position), convertView, parent);
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        // one extra view type for section headers
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    /**
     * Looks only at the wrapped adapter, so headers alone never make this adapter non-empty.
     */
    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return (isSection(position) ? false : wrappedAdapter.isEnabled(getWrappedPosition(position)));
    }

    /**
     * position is the wrapped-adapter index that the header sits directly before. flatPosition is
     * filled in only by setSections.
     */
    public static class Section {

        public int flatPosition;
        public CharSequence title;
        public int position;

        public Section(int firstPosition, CharSequence sectionTitle) {
            position = firstPosition;
            title = sectionTitle;
        }

    }

}
