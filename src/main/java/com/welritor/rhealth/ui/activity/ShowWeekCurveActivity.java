/*
 * Shows seven bar charts, one each for WEIGHT, FAT, WATER, BONES, MUSCLE, CALORIE and BMI, all for
 * the current user and one day taken from the "dayofweek" extra. onCreate builds the screen, then
 * calls buildBarData once per item; each call loads records from HealthStats and turns them into a
 * BarData. The results go into chartDataList, which ChartAdapter reads to bind each chart into a
 * BarChartCell. The activity registers for weekCurveChanged in onCreate and unregisters in
 * onDestroy, but didReceivedNotification has an empty body, so notifications change nothing.
 */
package com.welritor.rhealth.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.cell.BarChartCell;

import java.util.ArrayList;
import java.util.List;

public class ShowWeekCurveActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * The intent extra plus one: extra 2 gives 3, and a missing extra (default -1) gives 0.
     */
    private int dayOfWeek;
    /**
     * barData, entries, labels and records are overwritten on every buildBarData call. After
     * onCreate they hold only the BMI chart's data.
     */
    private BarData barData;
    private ArrayList<BarEntry> entries = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ListView listView;
    private ChartAdapter adapter;
    private List<HealthInfoEntity> records;
    private HomeUserEntity user;
    /**
     * List order is row order in the list: WEIGHT first, BMI last.
     */
    private List<BarData> chartDataList = new ArrayList<>();

    @Override
    public void didReceivedNotification(int id, Object... args) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the removal in onDestroy.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.weekCurveChanged);
        user = CurrentUser.getInstance().getCurrentUser();
        dayOfWeek = this.getIntent().getIntExtra("dayofweek", -1) + 1;
        ActionBarLayout.LinearLayoutContainer contaier = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        contaier.addView(actionBar);
        setContentView(contaier, actionBar);
        actionBar.setTitle(getString(R.string.weight_curve));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The base handler runs first, then id -1 closes the activity.
                super.onItemClick(id);
                if (id == -1) {
                    ShowWeekCurveActivity.this.finish();
                }
            }
        });

        contaier.setBackgroundColor(0xfff0f0f0);
        listView = new ListView(this);
        contaier.addView(listView);
        // The adapter reads chartDataList through getCount only when the list lays out, so filling
        // the list after setAdapter, within onCreate, still shows all seven charts.
        adapter = new ChartAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        chartDataList.add(buildBarData(user.getId(), "WEIGHT"));
        chartDataList.add(buildBarData(user.getId(), "FAT"));
        chartDataList.add(buildBarData(user.getId(), "WATER"));
        chartDataList.add(buildBarData(user.getId(), "BONES"));
        chartDataList.add(buildBarData(user.getId(), "MUSCLE"));
        chartDataList.add(buildBarData(user.getId(), "CALORIE"));
        chartDataList.add(buildBarData(user.getId(), "BMI"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.weekCurveChanged);
    }

    public class ChartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chartDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is created only when there is none to recycle. setChartData runs on every
            // bind, so a reused cell takes the chart for its new position.
            if (convertView == null) {
                BarChartCell barChartCell = new BarChartCell(ShowWeekCurveActivity.this);
                convertView = barChartCell;
            }
            ((BarChartCell) convertView).setChartData(chartDataList.get(position));
            return convertView;
        }
    }

    /**
     * Allocates fresh label and entry lists so that no two charts share entries. The six labels
     * are fixed four-hour slots. Each record's value is parsed as a float and placed at x index i,
     * so record i sits under label i. A value that is not a float string makes parseFloat throw
     * NumberFormatException.
     */
    private BarData buildBarData(String userid, String itemid) {
        labels = new ArrayList<>();
        entries = new ArrayList<>();
        labels.add("0:00-4:00");
        labels.add("4:00-8:00");
        labels.add("8:00-12:00");
        labels.add("12:00-16:00");
        labels.add("16:00-20:00");
        labels.add("20:00-24:00");
        records = new HealthStats().getWeeklyRecords(dayOfWeek, userid, itemid);

        for (int i = 0; i < records.size(); i++) {
            entries.add(new BarEntry(Float.parseFloat(records.get(i).getValue()), i));
        }
        BarDataSet dataSet = new BarDataSet(entries, "柱状图");
        // An alpha of 0x01 makes the bar shadow almost invisible.
        dataSet.setBarShadowColor(Color.parseColor("#01000000"));

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        dataSet.setValueTextColor(Color.parseColor("#FF8F9D"));
        dataSet.setDrawValues(true);
        // The six slot labels become the x values, paired with the single data set.
        barData = new BarData(labels, dataSets);
        return barData;
    }
}
