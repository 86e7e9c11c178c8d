/*
 * Draws one day of blood glucose for the current user as a bar chart over six four-hour ranges.
 * onCreate reads the day from the intent and the user from CurrentUser, builds the layout, fills
 * the chart with buildGluBarData, then styles it with initChart. The data must be set before
 * initChart so that its Y animation runs on real bars. Stored values that are not decimals are
 * charted as 0.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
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

public class OneDayGluTendActivity extends BaseActionBarActivity {

    private BarChart chart;
    private String userId;
    private int dayOfWeek;

    private List<HealthInfoEntity> gluList;

    /**
     * Entry i from the query is shown under label i; for example, index 4 is 16:00-20:00.
     */
    private String[] xLabels = new String[]{"0:00-4:00",
            "4:00-8:00", "8:00-12:00", "12:00-16:00",
            "16:00-20:00", "20:00-24:00"};

    /**
     * Turns off drag, scale and pinch but keeps touch, so the marker view can show a tapped bar's
     * value. The grid, border and description colours are fully transparent.
     */
    private void initChart() {
        chart.setDescription(""); // 数据描述
        chart.setNoDataTextDescription("You need to provide data for the chart."); // 如果没有数据的时候，会显示这个，类似listview的emtpyview

        chart.setDrawGridBackground(false); // 是否显示表格颜色
        chart.setTouchEnabled(true); // 设置是否可以触摸
        chart.setDragEnabled(false);// 是否可以拖拽
        chart.setScaleEnabled(false);// 是否可以缩放

        chart.setPinchZoom(false);

        chart.setBackgroundColor(Color.parseColor("#01000000"));// 设置背景


        chart.setGridBackgroundColor(Color.parseColor("#00000000"));
        chart.setBorderColor(Color.parseColor("#00000000"));
        chart.setDescriptionColor(Color.parseColor("#00000000"));

        chart.setDrawBorders(false);
        chart.animateY(1000);// 立即执行的动画,Y轴

        MarkerViewCell mv = new MarkerViewCell(getApplicationContext(), R.layout.markerview_layout);
        chart.setMarkerView(mv); //设置点击markerview
    }

    /**
     * Queries the GLU hourly values for dayOfWeek and userId, so both fields must be set first;
     * the bar set is tied to the left axis.
     */
    private BarData buildGluBarData() {
        BarData barData = new BarData(xLabels);
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        gluList = new HealthInfoRepository().getHourlyValues(dayOfWeek, userId, "GLU");
        for (int i = 0; i < gluList.size(); i++) {
            String value = gluList.get(i).getValue(); //调用getValue方法获取表中数据
            // Non-decimal text becomes "0", so parsing yields a number and the bar still appears,
            // at zero height.
            value = NumberValidator.isDecimal(value) ? value : "0";
            barEntries.add(new BarEntry(Float.parseFloat(value), i));
        }
        BarDataSet barDataSet = new BarDataSet(barEntries, "血糖");
        barDataSet.setValueTextColor(Color.parseColor("#FF8F9D"));
        barData.addDataSet(barDataSet);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return barData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 when the extra is missing; passed on to the query unchanged.
        dayOfWeek = intent.getIntExtra("dayofweek", -1);
        userId = CurrentUser.getInstance().getCurrentUser().getId();
        ActionBarLayout.LinearLayoutContainer contentLayout = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("今日血糖趋势");
        contentLayout.addView(actionBar);
        setContentView(contentLayout, actionBar);
        contentLayout.setBackgroundColor(0xfff0f0f0);

        FrameLayout trendFrame = new FrameLayout(this);
        trendFrame.setBackgroundResource(R.drawable.corner_background);
        contentLayout.addView(trendFrame, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 400, Gravity.TOP, 8, 8, 8, 0));

        chart = new BarChart(this);
        // Data is attached before initChart, whose animateY call animates it.
        chart.setData(buildGluBarData());
        trendFrame.addView(chart, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER, 8, 8, 8, 8));


        initChart();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
    }
}
