/*
 * Draws one day of blood pressure and pulse for the current user as a combined chart over six
 * four-hour ranges. onCreate reads the day from the intent and the user from CurrentUser, builds
 * the layout, then calls buildBpLineData for the systolic and diastolic lines and
 * buildPulseBarData for the pulse bars. Both methods query HealthInfoRepository.getHourlyValues
 * with those two values, so the values must be set first. Each entry's index picks its x label,
 * and any stored value that is not a decimal is charted as 0.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthInfoRepository;
import com.welritor.rhealth.ui.cell.MarkerViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压全天趋势
 */
public class OneDayBpTrendActivity extends BaseActionBarActivity {

    private final int segmentCount = 6;

    private CombinedChart chart;
    private String userId;
    private int dayOfWeek;

    /**
     * Raw rows from the latest build calls; each build method overwrites its own list.
     */
    private List<HealthInfoEntity> sbpList, dbpList, pulseList;

    /**
     * Builds two line sets from separate queries: systolic in orange and diastolic in green. Entry
     * i is placed at x index i, matching the i-th label given to CombinedData, so index 2 falls
     * under 8:00-12:00.
     */
    private LineData buildBpLineData() {
        LineData lineData = new LineData();
        ArrayList<Entry> sbpValues = new ArrayList<>();
        sbpList = new HealthInfoRepository().getHourlyValues(dayOfWeek, userId, "SBP");
        for (int i = 0; i < sbpList.size(); i++) {
            String value = sbpList.get(i).getValue();
            // Non-decimal text is swapped for "0" so Float.parseFloat receives a number; the point
            // is still drawn, at zero.
            value = new NumberValidator().isDecimal(value) ? value : "0";
            float val = Float.parseFloat(value);
            sbpValues.add(new Entry(val, i));
        }
        ArrayList<Entry> dbpValues = new ArrayList<>();
        dbpList = new HealthInfoRepository().getHourlyValues(dayOfWeek, userId, "DBP");
        for (int i = 0; i < dbpList.size(); i++) {
            String value = dbpList.get(i).getValue();
            value = new NumberValidator().isDecimal(value) ? value : "0";
            float val = Float.parseFloat(value);
            dbpValues.add(new Entry(val, i));
        }
        LineDataSet lineDataSet = new LineDataSet(sbpValues, "收缩压");
        lineDataSet.setColor(getResources().getColor(R.color.md_orange_300));
        lineDataSet.setCircleColor(getResources().getColor(R.color.md_orange_300));
        lineDataSet.setFillColor(getResources().getColor(R.color.md_orange_300));

        LineDataSet lineDataSet1 = new LineDataSet(dbpValues, "舒张压");
        lineDataSet1.setColor(getResources().getColor(R.color.md_green_300));
        lineDataSet1.setCircleColor(getResources().getColor(R.color.md_green_300));
        lineDataSet1.setFillColor(getResources().getColor(R.color.md_green_300));


        lineData.addDataSet(lineDataSet);
        lineData.addDataSet(lineDataSet1);

        return lineData;
    }

    /**
     * Builds one bar set of pulse values tied to the left axis. This BarData gets no x labels of
     * its own; it is shown against the six labels given to CombinedData.
     */
    private BarData buildPulseBarData() {
        BarData barData = new BarData();

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        pulseList = new HealthInfoRepository().getHourlyValues(dayOfWeek, userId, "PULSE");
        for (int i = 0; i < pulseList.size(); i++) {
            String value = pulseList.get(i).getValue();
            value = new NumberValidator().isDecimal(value) ? value : "0";
            barEntries.add(new BarEntry(Float.parseFloat(value), i));
        }
        BarDataSet barDataSet = new BarDataSet(barEntries, "心率");
        barDataSet.setValueTextColor(Color.parseColor("#FF8F9D"));
        barData.addDataSet(barDataSet);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        return barData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 is used when the extra is missing and is passed to the repository unchanged.
        dayOfWeek = intent.getIntExtra("dayofweek", -1);
        // Must be set before the build methods run, since each query filters by this id.
        userId = CurrentUser.getInstance().getCurrentUser().getId();
        ActionBarLayout.LinearLayoutContainer contentLayout = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("今日血压趋势");
        contentLayout.addView(actionBar);
        setContentView(contentLayout, actionBar);
        contentLayout.setBackgroundColor(0xfff0f0f0);

        FrameLayout trendFrame = new FrameLayout(this);
        trendFrame.setBackgroundResource(R.drawable.corner_background);
        // Fixed height of 400, with margins of 8 on the top and sides, below the action bar.
        contentLayout.addView(trendFrame, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 400, Gravity.TOP, 8, 8, 8, 0));

        chart = new CombinedChart(this);
        trendFrame.addView(chart, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER, 8, 8, 8, 8));
        chart.setDescription("");
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        // Bars come first in the draw order, so the pressure lines are painted over them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.LINE});

        // 设置起始Y轴为0
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinValue(0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(0f);

        XAxis xAxis1 = chart.getXAxis();
        xAxis1.setPosition(XAxis.XAxisPosition.BOTH_SIDED);

        // Six labels, one per four-hour range; entry index i in every data set lines up with label
        // i.
        CombinedData combinedData = new CombinedData(new String[]{"0:00-4:00",
                "4:00-8:00", "8:00-12:00", "12:00-16:00",
                "16:00-20:00", "20:00-24:00",});
        // CombinedData keeps line data and bar data in separate slots, so these two calls add to
        // each other rather than replace.
        combinedData.setData(buildBpLineData());
        combinedData.setData(buildPulseBarData());

        chart.setData(combinedData);
        chart.invalidate();
        // Replays the drawing over 1000 ms, growing values up from the axis.
        chart.animateY(1000);

        MarkerViewCell mv = new MarkerViewCell(getApplicationContext(), R.layout.markerview_layout);
        chart.setMarkerView(mv); //设置点击markerview
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 closes the screen; other ids do nothing here.
                if (id == -1) {
                    finish();
                }
            }
        });
    }
}
