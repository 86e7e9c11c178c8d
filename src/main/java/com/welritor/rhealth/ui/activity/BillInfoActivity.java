/*
 * Shows the results of one physical bill, chosen by the "PHYSICAL_BILL_GUID" extra, as a list of
 * cards with one card per indicator group. onCreate reads the extra and then builds the views, and
 * building the views starts the first load. loadBillResults reads stored results on an IO thread
 * and, back on the main thread, either groups them with groupByType for MeasureAdapter or, when
 * nothing is stored, asks PhysicalBillSync to fetch them. A failed fetch shows an error overlay
 * whose retry button runs the same load again. The progress indicator shown at the start is hidden
 * in each result branch.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;
import com.welritor.rhealth.library.ui.cell.SingleValueChartCell;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.stats.HealthStore;
import com.welritor.rhealth.stats.PhysicalBillSync;
import com.welritor.rhealth.ui.cell.MeasureInfoCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BillInfoActivity extends BaseActionBarActivity {

    private String physicalBillGuid;
    private MeasureAdapter measureAdapter;
    private FrameLayout errorLayout;

    /**
     * Turns raw results into a map from group code to chart values. Because the outer loop walks
     * HealthIndicator.values(), an entity whose key matches no indicator is dropped, and two
     * entities with the same key are both kept. Map order follows the first indicator of each
     * group in declaration order: if indicator A (group 1) is declared before B (group 0), results
     * {B, A} give keys 1 then 0, and MeasureAdapter shows its rows in that order.
     */
    private LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> groupByType(List<PhysicalBillResultEntity> source) {
        // keep only known indicators, ordered as the indicators are declared
        List<PhysicalBillResultEntity> tempList = new ArrayList<>();
        for (HealthIndicator indicator : HealthIndicator.values()) {
            for (PhysicalBillResultEntity entity : source) {
                if (indicator.getKey().equals(entity.getKey())) {
                    tempList.add(entity);
                }
            }
        }

        LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> results = new LinkedHashMap<>();
        for (PhysicalBillResultEntity entity : tempList) {
            String indicator = entity.getKey();
            // This group code becomes the map key, and MeasureAdapter.getView picks the card title
            // and colours from it.
            int group = HealthIndicator.getGroupCode(indicator);
            List<SingleValueChartCell.ChartValue> list = null;
            if (results.containsKey(group)) {
                list = results.get(group);
            } else {
                list = new ArrayList<>();
                results.put(group, list);
            }
            String label = HealthIndicator.getDisplayName(indicator);
            // The value stays null when the text is not a decimal, so parseFloat only sees strings
            // that NumberValidator accepted; a value of "abc" reaches the chart as null.
            Float value = null;
            if (NumberValidator.isDecimal(entity.getValue())) {
                value = Float.parseFloat(entity.getValue());
            }
            // The standard and unit come from the indicator definition, not from the stored
            // entity.
            Float standard = HealthIndicator.getDefaultValue(indicator);
            String rdx = HealthIndicator.getUnit(indicator);

            list.add(new SingleValueChartCell.ChartValue(label, value, standard, rdx));
        }
        return results;
    }

    /**
     * physicalBillGuid is null if the extra is missing; both the store query and the network fetch
     * use it.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        physicalBillGuid = intent.getStringExtra("PHYSICAL_BILL_GUID");
    }

    private void initViews() {
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(container, actionBar);
        container.addView(actionBar);
        container.setBackgroundColor(0xfff0f0f0);

        // actionbar
        actionBar.setTitle("体检报告");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Only item id -1 closes the screen; other ids go no further than super.
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout layout = new FrameLayout(this);
        container.addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ListView listView = new ListView(this);
        // setDivider(null) resets the divider height to zero, so the 8dp height has to be set
        // afterwards; it leaves an 8dp gap between cards with no line drawn.
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        measureAdapter = new MeasureAdapter();
        listView.setAdapter(measureAdapter);
        layout.addView(listView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP, 8, 8, 8, 8));

        // The overlay starts hidden. It is added after the list in the same FrameLayout, so it
        // draws above the list when shown.
        errorLayout = new FrameLayout(getApplicationContext());
        errorLayout.setVisibility(View.GONE);

        TextView errorTextView = new TextView(getApplicationContext());
        errorTextView.setText("获取体检信息失败，请检查网络后重试");
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        errorTextView.setTextColor(getResources().getColor(R.color.md_grey_500));

        TextView refreshButton = new TextView(getApplicationContext());
        refreshButton.setText("点击重试");
        refreshButton.setClickable(true);
        refreshButton.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8),
                AndroidUtilities.dp(8));
        refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        refreshButton.setTextColor(getResources().getColor(R.color.md_grey_700));
        refreshButton.setBackgroundResource(R.drawable.btn_grey);

        // The top margins of 96dp and 144dp stack the message above the retry button.
        errorLayout.addView(errorTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 96, 16, 16));
        errorLayout.addView(refreshButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 144, 16, 16));

        layout.addView(errorLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry repeats the whole load, so the store is checked again before any network
                // fetch.
                loadBillResults();
            }
        });
        // The first load starts only after measureAdapter and errorLayout exist, because its
        // callbacks use both.
        loadBillResults();
    }

    private void loadBillResults() {
        // The progress indicator is shown before the async work starts. Every result branch below
        // hides it.
        needShowProgress("正在获取体检报告...");

        // just(null) only starts the chain. The first observeOn moves the store query in map onto
        // an IO thread, and the second one delivers the result on the main thread, where the views
        // are changed.
        RxObservable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<PhysicalBillResultEntity>>() {
                    @Override
                    public List<PhysicalBillResultEntity> call(Object o) {
                        return HealthStore.queryPhysicalBillResults(physicalBillGuid);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PhysicalBillResultEntity>>() {
                    @Override
                    public void call(List<PhysicalBillResultEntity> physicalBillResultEntities) {
                        // A null or empty result from the store falls through to a network fetch.
                        // Stored data is shown straight away and leaves the error overlay as it
                        // is.
                        if (physicalBillResultEntities != null && physicalBillResultEntities.size() != 0) {
                            measureAdapter.setGroups(groupByType(physicalBillResultEntities));
                            needHideProgress();
                        } else {
                            PhysicalBillSync.fetchPhysicalBillResults(BillInfoActivity.this, physicalBillGuid, new PhysicalBillSync.ResultCallback<List<PhysicalBillResultEntity>>() {
                                @Override
                                public void onResult(List<PhysicalBillResultEntity> physicalBillResultEntities, PhysicalBillSync.PhysicalSyncException error) {
                                    // On success the fetched list is grouped and the overlay is
                                    // hidden, which also clears an overlay left by an earlier
                                    // failed try. On error setGroups is not called, so any rows
                                    // already shown stay.
                                    if (error == null) {
                                        measureAdapter.setGroups(groupByType(physicalBillResultEntities));
                                        errorLayout.setVisibility(View.GONE);
                                    } else {
                                        errorLayout.setVisibility(View.VISIBLE);
                                    }
                                    needHideProgress();
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure of the store query only hides the progress indicator. It
                        // neither shows the overlay nor tries a fetch.
                        needHideProgress();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be read before initViews, because initViews starts the load that uses
        // physicalBillGuid.
        readIntentExtras();
        initViews();
    }

    /**
     * One row per group. groupKeys maps a row position to a group key in the order of the map
     * passed to setGroups.
     */
    private class MeasureAdapter extends BaseAdapter {

        private LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> groups;
        private ArrayList<Integer> groupKeys;


        public MeasureAdapter() {
            groups = new LinkedHashMap<>();
            groupKeys = new ArrayList<>();
        }

        public List<SingleValueChartCell.ChartValue> getGroupItems(int groupPosition) {
            return groups.get(groupKeys.get(groupPosition));
        }

        /**
         * A null map is ignored and the current rows are kept. Otherwise the entries are copied
         * into this adapter's own map and key list, so the two stay in step.
         */
        public void setGroups(LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> groups) {
            if (groups != null) {
                this.groups.clear();
                this.groupKeys.clear();
                this.groups.putAll(groups);
                this.groupKeys.addAll(groups.keySet());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be selected or clicked.
            return false;
        }

        @Override
        public Object getItem(int position) {
            return getGroupItems(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            final int groupType = groupKeys.get(position);
            if (cell == null) {
                cell = new MeasureInfoCell(getApplicationContext());
                // The tag records which group this cell was filled for.
                cell.setTag(groupType);
            }
            MeasureInfoCell infoCell = (MeasureInfoCell) cell;

            int cach = (int) cell.getTag();
            // A recycled cell that held another group is cleared so the isEmpty check below
            // refills it. For example, a cell filled for group 1 and reused at a group 0 position
            // is cleared, tagged 0, and then given the group 0 values.
            if (cach != groupType) {
                infoCell.clear();
                cell.setTag(groupType);
            }

            // Only groups 0, 1 and 2 get a title and colours (red, orange and green drawables).
            // Any other code keeps whatever the cell already had.
            if (groupType == 0) {
                infoCell.setTitle("体重测量");
                infoCell.setActionBarBackgroundResource(R.drawable.actionbar_border_red);
                infoCell.setColor(getResources().getColor(R.color.md_red_400));
            } else if (groupType == 1) {
                infoCell.setTitle("血压测量");
                infoCell.setActionBarBackgroundResource(R.drawable.actionbar_border_orange);
                infoCell.setColor(getResources().getColor(R.color.md_orange_400));
            } else if (groupType == 2) {
                infoCell.setTitle("血糖测量");
                infoCell.setActionBarBackgroundResource(R.drawable.actionbar_border_green);
                infoCell.setColor(getResources().getColor(R.color.md_green_300));
            }

            // Values are added only to an empty cell, so a cell reused for the same group is not
            // filled twice.
            if (infoCell.isEmpty()) {
                infoCell.addHealthInfo(groups.get(groupType));
            }

            return cell;
        }
    }
}
