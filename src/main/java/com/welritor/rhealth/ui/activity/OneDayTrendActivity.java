/*
 * Shows one day of body measurements for the current user as seven bar charts from the layout:
 * weight, fat, water, muscle, bones, calories and BMI. For each chart, onCreate calls buildBarData
 * with a type key. That method queries HealthStats.getWeeklyRecords by day, user and type and maps
 * each record to a bar under one of six four-hour labels. styleChart then attaches the data and
 * applies the shared look. dayOfWeek and userId must be read before the first build.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.cell.MarkerViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应各个数据的趋势
 */
public class OneDayTrendActivity extends BaseActionBarActivity {
    private String userId;
    private int dayOfWeek;

    /**
     * Replaced by new lists on each buildBarData call, so each chart's BarData keeps its own lists
     * while these fields hold only the latest type's.
     */
    private ArrayList<BarEntry> entries;
    private ArrayList<String> labels;

    private List<HealthInfoEntity> healthList;

    /**
     * Record i becomes the bar at x index i under label i, so the third record sits under
     * 8:00-12:00. The six labels and the single data set are wrapped into one BarData.
     */
    private BarData buildBarData(String type) {
        labels = new ArrayList<>();
        entries = new ArrayList<>();
        labels.clear();
        entries.clear();
        labels.add("0:00-4:00");
        labels.add("4:00-8:00");
        labels.add("8:00-12:00");
        labels.add("12:00-16:00");
        labels.add("16:00-20:00");
        labels.add("20:00-24:00");

        healthList = new HealthStats().getWeeklyRecords(dayOfWeek, userId, type);
        for (int i = 0; i < healthList.size(); i++) {
            String value = healthList.get(i).getValue(); //调用getValue方法获取表中数据
            // Non-decimal text is charted as 0 instead of reaching Float.parseFloat.
            value = new NumberValidator().isDecimal(value) ? value : "0";
            float val = Float.parseFloat(value);
            entries.add(new BarEntry(val, i));
        }
        BarDataSet barDataSet = new BarDataSet(entries, "柱状图");
        barDataSet.setBarShadowColor(Color.parseColor("#01000000"));// 柱状图阴影颜色
        ArrayList<BarDataSet> dataSets = new ArrayList<>(); // 添加数据集
        dataSets.add(barDataSet);
        barDataSet.setValueTextColor(Color.parseColor("#FF8F9D"));// 数据,颜色
        barDataSet.setDrawValues(true);// 显示图上数据

        BarData barData = new BarData(labels, dataSets);
        return barData;
    }

    /**
     * 贴近样式，可自定义
     */
    private void styleChart(BarChart chart, BarData barData) {
        // Applies the shared look and attaches barData. setData runs before animateY, so the
        // animation has bars to grow. The legend is turned off and the right Y axis is hidden,
        // which leaves the left axis and the bottom labels.
        chart.setDescription(""); // 数据描述
        chart.setNoDataTextDescription("You need to provide data for the chart."); // 如果没有数据的时候，会显示这个，类似listview的emtpyview

        chart.setDrawGridBackground(false); // 是否显示表格颜色
        chart.setTouchEnabled(true); // 设置是否可以触摸
        chart.setDragEnabled(false);// 是否可以拖拽
        chart.setScaleEnabled(false);// 是否可以缩放

        chart.setPinchZoom(false);

        chart.setBackgroundColor(Color.parseColor("#01000000"));// 设置背景

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false); // 是否开启绘制阴影

        Legend legend = chart.getLegend();
        legend.setEnabled(false);// 不显示图例
        chart.setData(barData);
        chart.getAxisRight().setEnabled(false); // 不显示右侧y轴

        chart.setGridBackgroundColor(Color.parseColor("#00000000"));
        chart.setDrawGridBackground(false);
        chart.setBorderColor(Color.parseColor("#00000000"));
        chart.setDescriptionColor(Color.parseColor("#00000000"));

        chart.setDrawBarShadow(false);
        chart.setDrawBorders(false);

        Legend mLegend = chart.getLegend(); // 设置比例图标示
        mLegend.setForm(Legend.LegendForm.CIRCLE);// 样式
        mLegend.setFormSize(4f);// 字号
        mLegend.setTextColor(Color.parseColor("#00000000"));
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 重点写下这个x轴在下方
        xAxis.setDrawGridLines(false);// 不显示子线
        // Spacing between x labels; six labels are set, one per bar.
        xAxis.setSpaceBetweenLabels(2);// 设置间隔几个显示柱状图标题 Label

        chart.animateY(1000);// 立即执行的动画,Y轴
        MarkerViewCell mv = new MarkerViewCell(getApplicationContext(), R.layout.markerview_layout);
        chart.setMarkerView(mv); //设置点击markerview
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold BarChart views with the seven ids used below, plus an action bar
        // with R.id.action_bar; each findViewById result is cast to BarChart.
        setContentView(R.layout.trend_activity_layout, R.id.action_bar);
        Intent intent = getIntent();
        // -1 when the extra is missing; passed unchanged to every query.
        dayOfWeek = intent.getIntExtra("dayofweek", -1);

        userId = CurrentUser.getInstance().getCurrentUser().getId();

        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.today_trend));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 closes the screen; other ids reach only the base handler.
                if (id == -1) {
                    finish();
                }
            }
        });

        // Each chart is built and then styled in turn, since styleChart is what attaches the data
        // to the chart.
        BarChart weightChart = (BarChart) findViewById(R.id.weightChart);
        BarData barData = buildBarData("WEIGHT"); //获取BarData
        styleChart(weightChart, barData); //样式设置

        BarChart fatChart = (BarChart) findViewById(R.id.fatChart);
        BarData fatBarData = buildBarData("FAT"); //获取BarData
        styleChart(fatChart, fatBarData);

        BarChart waterChart = (BarChart) findViewById(R.id.waterChart);
        BarData waterBarData = buildBarData("WATER"); //获取BarData
        styleChart(waterChart, waterBarData);

        BarChart muscleChart = (BarChart) findViewById(R.id.muscleChart);
        BarData muscleBarData = buildBarData("MUSCLE"); //获取BarData
        styleChart(muscleChart, muscleBarData);

        BarChart bonesChart = (BarChart) findViewById(R.id.bonesChart);
        BarData bonesBarData = buildBarData("BONES"); //获取BarData
        styleChart(bonesChart, bonesBarData);

        BarChart kcalChart = (BarChart) findViewById(R.id.kcalChart);
        BarData kcalBarData = buildBarData("CALORIE"); //获取BarData
        styleChart(kcalChart, kcalBarData);

        BarChart bmiChart = (BarChart) findViewById(R.id.bmiChart);
        BarData bmiBarData = buildBarData("BMI"); //获取BarData
        styleChart(bmiChart, bmiBarData);
    }
}
