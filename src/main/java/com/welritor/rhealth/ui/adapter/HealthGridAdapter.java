/*
 * Drives a RecyclerView grid of weekly health data made of sections laid out row after row.
 * setData sets the item count to the sum of the section sizes. Positions 0 to 6 are status cells
 * taken from a WeekSection, which show a label chosen by level colour. Later positions are
 * DataCells taken from a ValueSection, found by index / GRID_COUNT, with the column given by the
 * remainder. selectedIndex highlights one column with a light grey background. Tapping a data cell
 * in section 1 or 2 that has values opens a dialog comparing the standard value with the last
 * recorded one.
 */
package com.welritor.rhealth.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.cell.DataCell;
import com.welritor.rhealth.ui.cell.HealthStatusCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HealthGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int STATUS_CELL = 0;
    private static final int DATA_CELL = 1;
    /**
     * The number of grid columns per section. index / 7 picks the section and index % 7 picks the
     * day.
     */
    private static final int GRID_COUNT = 7;

    private Context context;
    private int itemCount = 0;
    private int selectedIndex = 0;
    private SparseArray<Section> sections;

    public HealthGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * sections is read with get(i) for i from 0 to size-1, so its keys must run from 0 with no
     * gaps. For example, a WeekSection (7) plus two ValueSections over 7 week dates gives an item
     * count of 21.
     */
    public void setData(int selectedIndex, SparseArray<Section> sections) {
        this.selectedIndex = selectedIndex;
        this.sections = sections;
        itemCount = 0;
        for (int i = 0, size = sections.size(); i < size; i++) {
            itemCount += sections.get(i).size();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Only the first seven positions are status cells. The casts in onBindViewHolder therefore
        // need section 0 to be a WeekSection and every later section to be a ValueSection.
        if (position < GRID_COUNT) {
            return STATUS_CELL;
        } else {
            return DATA_CELL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        final int type = getItemViewType(index);
        if (type == STATUS_CELL) {
            final HealthStatusCell headerCell = (HealthStatusCell) viewHolder.itemView;
            int sectionIndex = index / GRID_COUNT;

            final WeekSection weekSection = (WeekSection) sections.get(sectionIndex);
            // index is used directly as the day index. A day missing from days is shown as not measured.
            if (index >= weekSection.days.size()) {
                headerCell.setStatus(R.color.md_grey_400,
                        "未测量",
                        index == selectedIndex ? 0xFFF0F0F0 : 0,
                        0xFFB3E5FC);
                return;
            }
            final HealthStats.BmiLevelItem item = weekSection.days.get(index);

            String statusValue = null;
            // The label is chosen by comparing colour resource ids. A colour not listed here
            // leaves the label null.
            if (item.getColor() == R.color.md_yellow_600) {
                statusValue = context.getString(R.string.standard);
            } else if (item.getColor() == R.color.md_red_400) {
                statusValue = "肥胖";
            } else if (item.getColor() == R.color.md_grey_400) {
                statusValue = "未测量";
            } else if (item.getColor() == R.color.md_red_200) {
                statusValue = "超重";
            } else if (item.getColor() == R.color.md_yellow_400) {
                statusValue = "偏瘦";
            }

            headerCell.setStatus(item.getColor(),
                    statusValue,
                    index == selectedIndex ? 0xFFF0F0F0 : 0,
                    0xFFB3E5FC);
        } else if (type == DATA_CELL) {
            DataCell dataCell = (DataCell) viewHolder.itemView;
            // For example, index 16 gives section 2 and column 2.
            int sectionIndex = index / GRID_COUNT;
            final ValueSection valueSection = (ValueSection) sections.get(sectionIndex);
            final int position = index - sectionIndex * GRID_COUNT;
            final List<Float> values = valueSection.valuesByIndex.get(position);

            // The highlight here compares the column with selectedIndex. The status row compares
            // the raw index, which is the same number in section 0.
            dataCell.setValue(valueSection.title, values, valueSection.maxValue, valueSection.standardValue, valueSection.minRange, valueSection.maxRange, position == selectedIndex ? 0xFFF0F0F0 : 0);
            // The listener is set on every bind, replacing the one from a recycled view, so the
            // dialog always uses this section's values.
            dataCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sectionIndex == 2 && values.size() > 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // The last value in the day's list is shown as the current one, which is
                        // the last matching record in the order given to ValueSection.
                        alertDialog.setTitle("提示").setMessage("横线表示您的标准体重为" + valueSection.standardValue + "\n您当前的体重为" + values.get(values.size() - 1)).setNegativeButton("我知道了", null);
                        alertDialog.create().show();
                    } else if (sectionIndex == 1 && values.size() > 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("提示").setMessage("横线表示您的标准BMI指数为" + valueSection.standardValue + "\n您当前的BMI为" + values.get(values.size() - 1)).setNegativeButton("我知道了", null);
                        alertDialog.create().show();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == STATUS_CELL) {
            HealthStatusCell headerCell = new HealthStatusCell(context);
            return new CellViewHolder(headerCell);
        } else {
            DataCell dataCell = new DataCell(parent.getContext());
            dataCell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CellViewHolder(dataCell);
        }
    }

    private static class CellViewHolder extends RecyclerView.ViewHolder {

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * size is the number of grid positions the section takes up in the item count.
     */
    public static abstract class Section {
        public abstract int size();
    }

    public static class WeekSection extends Section {

        private final int type;
        /**
         * A copy of the given days. A null or empty list leaves it empty, so all seven cells show
         * as not measured.
         */
        private final List<HealthStats.BmiLevelItem> days = new ArrayList<>();

        public WeekSection(int type, List<HealthStats.BmiLevelItem> days) {
            this.type = type;

            if (null != days && days.size() > 0) {
                this.days.addAll(days);
            }
        }

        @Override
        public int size() {
            // Always seven positions, however many days were given.
            return GRID_COUNT;
        }
    }

    public static class ValueSection extends Section {

        private final int type;

        private final int minRange;
        private final int maxRange;
        private final String title;
        /**
         * Maps each position in HealthStats.getWeekDates to the values recorded on that date.
         */
        private final SparseArray<List<Float>> valuesByIndex = new SparseArray<>();
        private float maxValue = 0;
        private float standardValue = 0;

        /**
         * Creates an empty list for every week date, then puts each record's value, converted to
         * Float, into the list whose date equals getCreateFilter. Null records and records outside
         * the week are skipped. For example, a record whose createFilter matches the fourth week
         * date lands in list 3.
         */
        public ValueSection(int type, int minRange, int maxRange, String title, List<HealthInfoEntity> recordWeeks, float standardValue) {
            this.type = type;
            this.minRange = minRange;
            this.maxRange = maxRange;
            this.title = title;
            this.standardValue = standardValue;

            List<String> weekDates = HealthStats.getWeekDates();
            for (int i = 0; i < weekDates.size(); i++) {
                valuesByIndex.put(i, new ArrayList<Float>());
            }

            if (null != recordWeeks) {
                int size = recordWeeks.size();
                for (int i = 0; i < size; i++) {
                    HealthInfoEntity recordWeek = recordWeeks.get(i);
                    if (null != recordWeek) {
                        int indexOf = weekDates.indexOf(recordWeek.getCreateFilter());
                        if (indexOf >= 0) {
                            valuesByIndex.get(indexOf).add(Float.valueOf(recordWeek.getValue()));
                        }
                    }
                }
            }

            // maxValue is the largest value over all days. It starts at 0, so with no records, or
            // only negative values, it stays 0.
            for (int i = 0, sectionSize = size(); i < sectionSize; i++) {
                List<Float> item = valuesByIndex.valueAt(i);
                float currentMax = item.size() > 0 ? Collections.max(item) : 0;
                maxValue = Math.max(maxValue, currentMax);
            }
        }

        @Override
        public int size() {
            // The size is the number of week dates, because the constructor creates one list per
            // date.
            return valuesByIndex.size();
        }
    }
}
