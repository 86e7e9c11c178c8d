/*
 * Renders one history card: a title and a time line, then a chart beside a grid of latest values
 * for the WEIGHT, SBP, DBP and GLU indicators. bindValue gathers each indicator's points from a
 * HealthRecordNode into an insertion-ordered map. It feeds the series to SimpleChart in that order
 * and builds one ValueGridView entry per series from its last point. The title and time are
 * written as a side effect while the map is being built.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.library.ui.components.SimpleChart;
import com.welritor.rhealth.library.ui.components.SimpleChartData;
import com.welritor.rhealth.library.ui.components.ValueGridView;
import com.welritor.rhealth.model.HealthRecordNode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryCell extends LinearLayout {
    private TextView titleView;
    private TextView timeView;

    private SimpleChart chart;
    private ValueGridView valueView;

    /**
     * One decimal place, used in bindValue only for readings that fail the whole-number test.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Time of day only; no part of the date is shown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    public HistoryCell(Context context) {
        super(context);
        init(context);
    }

    public HistoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds a series only when the node has at least one point for the key; a null or empty list
     * adds nothing. Title and time come from the last point of the list. Because getValueMap calls
     * this in a fixed order, the last indicator that has data decides what the header shows.
     */
    private void addValueMapEntry(LinkedHashMap<String, SimpleChartData> valueMap, HealthRecordNode node, String healthKey, Integer color) {
        List<HealthRecordNode.ChartPoint> list = node.getChartPoints(healthKey);
        if (list != null && list.size() > 0) {

            int size = list.size();
            HealthRecordNode.ChartPoint chartPoint = list.get(size - 1);
            titleView.setText(HealthIndicator.getCategory(chartPoint.getKey()));
            // createTime is read as seconds. The 1000L factor converts it to the milliseconds
            // SimpleDateFormat expects, and it does so in long arithmetic, so large values cannot
            // overflow int.
            timeView.setText(dateFormat.format(chartPoint.getCreateTime() * 1000L));

            List<Float> values = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                chartPoint = list.get(i);
                Float value = chartPoint.getValue();
                values.add(new Float(value));
            }
            SimpleChartData chartData = new SimpleChartData(values);

            // The indicator's default value is attached to the series as its standard data.
            chartData.setStandardData(HealthIndicator.getDefaultValue(healthKey));

            if (color != null) {
                chartData.setColor(color);
            }
            valueMap.put(healthKey, chartData);
        }
    }

    private LinkedHashMap<String, SimpleChartData> getValueMap(HealthRecordNode node) {
        LinkedHashMap<String, SimpleChartData> valueMap = new LinkedHashMap<>();

        // LinkedHashMap keeps this call order, so chart series and grid entries appear as WEIGHT,
        // SBP, DBP, GLU, with any key that has no points skipped.
        addValueMapEntry(valueMap, node, HealthIndicator.WEIGHT.getKey(), HealthIndicator.getColor(HealthIndicator.WEIGHT.getKey()));
        addValueMapEntry(valueMap, node, HealthIndicator.SBP.getKey(), HealthIndicator.getColor(HealthIndicator.SBP.getKey()));
        addValueMapEntry(valueMap, node, HealthIndicator.DBP.getKey(), HealthIndicator.getColor(HealthIndicator.DBP.getKey()));
        addValueMapEntry(valueMap, node, HealthIndicator.GLU.getKey(), HealthIndicator.getColor(HealthIndicator.GLU.getKey()));

        return valueMap;
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        this.addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 16, 8, 16, 0));

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeView.setTextColor(0x80000000);
        this.addView(timeView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 16, 0, 16, 0));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(layout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setBackgroundResource(R.drawable.corner_background);

        chart = new SimpleChart(context);
        chart.setIfDrawPoint(true);
        layout.addView(chart, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f, 8, 8, 0, 8));

        valueView = new ValueGridView(context);
        valueView.setTextSizeForValue(26);
        valueView.setTextSizeForName(14);
        layout.addView(valueView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.5f, 0, 8, 0, 0));
    }

    /**
     * If none of the four keys has points, the chart gets an empty list and the grid gets no
     * values. The title and time keep whatever an earlier bind wrote.
     */
    public void bindValue(HealthRecordNode node) {
        LinkedHashMap<String, SimpleChartData> valueMap = getValueMap(node);

        List<SimpleChartData> list = new ArrayList<>();
        List<ValueGridView.Value> values = new ArrayList<>();
        for (String key : valueMap.keySet()) {
            SimpleChartData chartData = valueMap.get(key);
            list.add(chartData);
            // Last point of the series in list order; this is the value shown in the grid.
            float value1 = chartData.getYValue(chartData.size() - 1);
            String original = value1 + "";
            String displayName = HealthIndicator.getDisplayName(key);
            String value = "";
            // Whole-number test. For example, 72.0 / 0.01 gives 7200, remainder 0, so "72" is
            // shown. 72.5 gives 7250, remainder 50, so decimalFormat yields "72.5".
            if (value1 / 0.01 % 100 == 0) {
                int intValue = (int) value1;
                value += intValue;
            } else {
                value += decimalFormat.format(new Float(original));
            }

            // chartData.getColor() is resolved here as a colour resource id, so the values passed
            // in from HealthIndicator.getColor must be colour resources.
            values.add(new ValueGridView.Value(displayName, value, HealthIndicator.getUnit(key), getResources().getColor(chartData.getColor())));
        }

        chart.setData(list);
        valueView.bindValue(values);
    }
}
