/*
 * Shows the user's health measurement history as a list that loads one page at a time and can be
 * filtered by measurement type. Scrolling to the end of the list calls loadNextPage. That method
 * asks HealthRecordManager whether an older page exists, loads it, links same-type nodes on a
 * background scheduler, filters them by the current type and appends them under a new section
 * header. The activity fields `records`, `sections`, `pageIndex`, `hasMore` and `loading` hold the
 * paging state. RecordAdapter and SectionAdapter read that state to draw rows. Choosing another
 * filter resets all of it, and the scroll listener then loads again.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.R;
import com.welritor.rhealth.device.HealthRecordManager;
import com.welritor.rhealth.library.ui.adapter.SectionAdapter;
import com.welritor.rhealth.model.HealthRecordNode;
import com.welritor.rhealth.ui.cell.HistoryCell;
import com.welritor.rhealth.ui.components.ToastCell;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HistoryActivity extends BaseActionBarActivity {
    private TextView emptyText;
    /**
     * Read once when the activity is created; a value of 1 hides the filter bar and makes
     * updateFilterType pin the filter to weight records.
     */
    private final int deviceMode = AppApplication.getChannelCode();

    private SectionAdapter recordAdapter;
    private RecordAdapter contentAdapter;
    /**
     * Null means every health type is accepted; otherwise it holds the type string that a record's
     * getHealthType must equal.
     */
    private String healthTypeFilter = null;
    /**
     * Index into filterOptions, so 0 is "all" and 1 to 3 select weight, blood pressure and blood
     * glucose in updateFilterType.
     */
    private int selectedFilter = 0;
    /**
     * Index of the last page appended, starting at -1 so the first request asks for page 0, which
     * is labelled as today.
     */
    private int pageIndex = -1;
    /**
     * Each section's start position is an index into records, so both lists must be cleared and
     * appended together.
     */
    private final List<SectionAdapter.Section> sections = new ArrayList<>();
    private final List<HealthRecordNode> records = new ArrayList<>();

    /**
     * Stops the scroll listener from starting a second request while one runs, and makes
     * RecordAdapter add a trailing loading row.
     */
    private boolean loading = false;
    /**
     * Turns false once the manager reports no earlier page for the current filter, after which
     * loadNextPage does nothing until a filter change resets it.
     */
    private boolean hasMore = true;
    /**
     * The request in flight; it is cancelled on a filter change and in onDestroy, so a stale page
     * is never appended.
     */
    private Subscription loadSubscription;

    private void buildLayout() {
        ActionBarLayout.LinearLayoutContainer contentLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getResources().getString(R.string.history));
        contentLayout.addView(actionBar);
        contentLayout.setBackgroundColor(0xfff0f0f0);
        setContentView(contentLayout, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        // The order of these labels must match the index checks in updateFilterType, because the
        // selected position is used as the filter code.
        final List<String> filterOptions = new ArrayList<String>();
        filterOptions.add("全部");
        filterOptions.add("体重");
        filterOptions.add("血压");
        filterOptions.add("血糖");

        //main content layout
        FilterBar filterBar = new FilterBar(this);
        filterBar.setBackgroundColor(0x66cfd8dc);
        filterBar.setSelectedText(filterOptions.get(selectedFilter));
        contentLayout.addView(filterBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // In this mode only weight records are shown, so there is nothing to choose.
        if (deviceMode == 1) {
            filterBar.setVisibility(View.GONE);

        }

        final ListPopupWindow popupWindow = new ListPopupWindow(this);

        final FilterAdapter filterAdapter = new FilterAdapter();
        filterAdapter.setOptions(filterOptions);
        popupWindow.setAdapter(filterAdapter);
        // The popup drops down from the bordered box that shows the current choice, not from the
        // whole bar.
        popupWindow.setAnchorView(filterBar.spinnerBox);

        FrameLayout container = new FrameLayout(this);
        contentLayout.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyText = new TextView(this);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyText.setTextColor(getResources().getColor(R.color.md_grey_500));
        // The empty-state message names the selected type, or no type when "all" (index 0) is
        // selected.
        String title = "您还没有" + (selectedFilter == 0 ? "" : filterOptions.get(selectedFilter)) + "测量数据";
        emptyText.setText(title);
        emptyText.setVisibility(View.INVISIBLE);
        emptyText.setGravity(Gravity.CENTER);
        container.addView(emptyText,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 16, 16, 16, 16));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        // The divider drawable is removed but a height is kept, so rows are separated by an 8dp
        // gap.
        listView.setDividerHeight(AndroidUtilities.dp(8));
        contentAdapter = new RecordAdapter();
        // SectionAdapter wraps RecordAdapter and inserts the date headers at the positions stored
        // in each Section.
        recordAdapter = new SectionAdapter(this, contentAdapter);
        listView.setAdapter(recordAdapter);
        container.addView(listView,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 8, 8, 8, 8));

        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Picking the option that is already selected keeps the loaded list and the
                // request in flight.
                if (selectedFilter != position) {
                    selectedFilter = position;
                    updateFilterType();
                    filterBar.setSelectedText(filterOptions.get(selectedFilter));
                    //reload list
                    hasMore = true;
                    pageIndex = -1;
                    // The old request would otherwise deliver a page filtered by the previous type
                    // into the new list.
                    if (loadSubscription != null) {
                        loadSubscription.unsubscribe();
                    }
                    loading = false;
                    records.clear();
                    sections.clear();
                    // Clearing the adapter empties the list. The scroll listener's end check then
                    // passes with 0 + 0 == 0, so loading restarts from page 0 without an explicit
                    // call.
                    recordAdapter.setSections(sections.toArray(new SectionAdapter.Section[0]));
                    recordAdapter.notifyDataSetChanged();
                    String title = "您还没有" + (selectedFilter == 0 ? "" : filterOptions.get(selectedFilter)) + "测量数据";
                    emptyText.setText(title);
                    // Stays hidden until a load under the new filter finds no records at all.
                    emptyText.setVisibility(View.INVISIBLE);
                }
            }
        });

        // loadmore
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page whenever the last row is visible and no request is running.
                // An empty or short list satisfies this check too, which is how the first page
                // gets requested.
                if (!loading) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * Notifying the adapter is needed because RecordAdapter's count and last view type depend on
     * this flag.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the same list instance when no filter is set, and a new list of matching nodes
     * otherwise. The filter is recomputed first, so it always reflects selectedFilter.
     */
    private List<HealthRecordNode> filterByType(List<HealthRecordNode> rawRecords) {
        List<HealthRecordNode> results = new ArrayList<>();
        updateFilterType();
        if (healthTypeFilter != null) {
            for (HealthRecordNode node : rawRecords) {
                if (node.getHealthType().equals(healthTypeFilter)) {
                    results.add(node);
                }
            }
        } else {
            results = rawRecords;
        }
        return results;
    }

    private void loadNextPage() {
        // The request targets the page after the last appended one, but pageIndex itself only
        // moves once the result arrives.
        int nextIndex = pageIndex + 1;
        if (hasMore) {
            // Checked before each request, with the current filter, so the recursive skip over
            // empty pages stops when no earlier matching page exists.
            hasMore = HealthRecordManager.getInstance().hasRecordBefore(nextIndex, healthTypeFilter);
            if (!hasMore) {
                // The empty text shows only when nothing was ever appended; if earlier pages
                // loaded, running out of pages just removes the loading row.
                if (records.size() <= 0 && !hasMore) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                setLoading(false);
            } else {
                // Raises the loading flag before the request starts, so scroll events during the
                // load do not start another one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });
                // The manager's observable supplies the raw nodes for page nextIndex. Node linking
                // runs on the computation scheduler, and the result is handled on the main thread,
                // where the views and lists are touched.
                loadSubscription = HealthRecordManager.getInstance().loadRecordNodes(nextIndex)
                        .observeOn(Schedulers.computation())
                        .map(new Func1<List<HealthRecordNode>, List<HealthRecordNode>>() {
                            @Override
                            public List<HealthRecordNode> call(List<HealthRecordNode> rawData) {
                                // For every pair of positions j <= i with equal health type, calls
                                // putNext on node j with node i, including each node with itself.
                                // Example with types A, B, A at 0, 1, 2: node 0 receives node 2
                                // and then itself, while nodes 1 and 2 receive only themselves.
                                // Work grows with the square of the page size.
                                int length = rawData.size();
                                if (length > 0) {
                                    //逆序遍历，连接节点
                                    for (int i = length - 1; i >= 0; i--) {
                                        HealthRecordNode node = rawData.get(i);
                                        for (int j = i; j >= 0; j--) {
                                            HealthRecordNode reference = rawData.get(j);
                                            if (reference.getHealthType().equals(node.getHealthType())) {
                                                rawData.get(j).putNext(node);
                                            }
                                        }
                                    }
                                }

                                return rawData;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<HealthRecordNode>>() {
                            @Override
                            public void call(List<HealthRecordNode> rawData) {
                                // Incremented even when the filtered page turns out empty, so the
                                // next recursive call moves on to the following page.
                                pageIndex++;
                                List<HealthRecordNode> list = filterByType(rawData);
                                // A page with no records of the selected type adds no header and
                                // immediately requests the next page, leaving the loading row
                                // visible meanwhile.
                                if (list.size() > 0) {
                                    String section = pageIndex == 0 ? "今天" :
                                            HealthRecordManager.getInstance().getDateString(pageIndex);
                                    // The header starts at the current record count. Example: with
                                    // 5 records already shown and a 3-record page, the header sits
                                    // at position 5, above the new records 5 to 7.
                                    SectionAdapter.Section record = new SectionAdapter.Section(records.size(), section);
                                    sections.add(record);
                                    recordAdapter.setSections(sections.toArray(new SectionAdapter.Section[0]));
                                    records.addAll(list);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setLoading(false);
                                        }
                                    });
                                } else {
                                    //auto load next page when empty
                                    loadNextPage();
                                }
                            }
                        }, new Action1<Throwable>() {
                            // On failure loading is cleared but hasMore stays true, so scrolling
                            // to the end again retries the same page.
                            @Override
                            public void call(Throwable throwable) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                    }
                                });
                                ToastCell.toast(HistoryActivity.this, "加载历史数据发生异常");
                                Log.e("throwable", throwable.toString());
                            }
                        });
            }
        }
    }

    /**
     * Maps selectedFilter to the type string used both in the manager's hasRecordBefore query and
     * in filterByType. Device mode 1 overrides the selection with weight.
     */
    private void updateFilterType() {
        if (deviceMode == 1) {
            healthTypeFilter = "DEVICE_WEIGHT";
        } else {
            if (selectedFilter == 1) {
                healthTypeFilter = "DEVICE_WEIGHT";
            } else if (selectedFilter == 2) {
                healthTypeFilter = "DEVICE_BLOOD_PRESSURE";
            } else if (selectedFilter == 3) {
                healthTypeFilter = "DEVICE_BLOOD_GLUCOSE";
            } else {
                healthTypeFilter = null;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the main-thread callback from touching the lists and views after
        // the activity is gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Horizontal bar with a fixed label on the left and a bordered box holding the current choice,
     * a thin divider and a drop-down arrow. The whole bar is clickable, while only the box anchors
     * the popup.
     */
    private class FilterBar extends LinearLayout {

        private LinearLayout spinnerBox;
        private TextView filterLabel;
        private TextView selectedText;

        public FilterBar(Context context) {
            super(context);
            setupViews(context);
        }

        private void setupViews(Context context) {
            setOrientation(HORIZONTAL);
            filterLabel = new TextView(context);
            filterLabel.setMaxLines(1);
            filterLabel.setSingleLine(true);
            filterLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            filterLabel.setTextColor(0xff212121);
            filterLabel.setText("筛选");
            filterLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(filterLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

            spinnerBox = new LinearLayout(context);
            spinnerBox.setOrientation(HORIZONTAL);
            spinnerBox.setBackgroundResource(R.drawable.border_radius);
            // Fills the rest of the row; its left margin is 0 because the label's right margin
            // already spaces them.
            addView(spinnerBox, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 8, 8, 8));

            selectedText = new TextView(context);
            selectedText.setMaxLines(1);
            selectedText.setSingleLine(true);
            selectedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            selectedText.setTextColor(getResources().getColor(R.color.md_grey_500));
            selectedText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Weight 1 lets the selected text take the free width, pushing the divider and arrow
            // to the right edge.
            spinnerBox.addView(selectedText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1f, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

            //divider
            View divider = new View(context);
            divider.setBackgroundColor(getResources().getColor(R.color.md_grey_500));
            // One pixel wide and as tall as the box, separating the text from the arrow.
            spinnerBox.addView(divider, LayoutHelper.createLinear(1, LayoutHelper.MATCH_PARENT));

            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
            spinnerBox.addView(icon, LayoutHelper.createLinear(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 8, 0));

        }

        public void setSelectedText(String text) {
            this.selectedText.setText(text);
        }
    }

    private class FilterAdapter extends BaseAdapter {
        List<String> options = new ArrayList<String>();

        public String getOption(int index) {
            return options.get(index);
        }

        /**
         * Copies the given options into this adapter's own list, so later changes to the caller's
         * list are not seen. A null or empty argument leaves the adapter empty.
         */
        public void setOptions(List<String> results) {
            options.clear();
            if (results != null && results.size() > 0) {
                options.addAll(results);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always TextViews created below, and every property is reset on
            // each call, so reuse carries no stale styling.
            TextView convertViewLocal = (TextView) convertView;
            if (convertViewLocal == null) {
                convertViewLocal = new TextView(HistoryActivity.this);
            }

            convertViewLocal.setPadding(AndroidUtilities.dp(16),
                    AndroidUtilities.dp(8), AndroidUtilities.dp(16),
                    AndroidUtilities.dp(8));

            String name = getOption(position);
            convertViewLocal.setText(name);
            convertViewLocal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            convertViewLocal.setGravity(Gravity.CENTER_VERTICAL);
            convertViewLocal.setTextColor(0xff212121);
            convertViewLocal.setSingleLine();
            convertViewLocal.setEllipsize(TextUtils.TruncateAt.END);
            return convertViewLocal;
        }
    }

    /**
     * Rows come from the activity's records list. When loading is true, one extra LoadingCell row
     * is added at the end, and SectionAdapter wraps all of these rows.
     */
    private class RecordAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int i) {
            // Rows are display-only and cannot be clicked.
            return false;
        }

        @Override
        public int getCount() {
            // Example: 4 records while loading gives 5 rows, with position 4 being the loading
            // row.
            return records.size() + (loading ? 1 : 0);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            if (loading && position == getCount() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep the list from recycling a LoadingCell into a position that casts its
            // view to HistoryCell.
            return 2;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if (getItemViewType(i) == 1) {
                if (convertView == null) {
                    convertView = new LoadingCell(HistoryActivity.this);
                }
            } else {
                HistoryCell convertViewLocal = (HistoryCell) convertView;
                if (convertViewLocal == null) {
                    convertViewLocal = new HistoryCell(HistoryActivity.this);
                }
                // Non-loading positions are always below records.size(), because the loading row
                // is the only extra one and is last.
                convertViewLocal.bindValue(records.get(i));
                convertView = convertViewLocal;
            }
            return convertView;
        }
    }
}
