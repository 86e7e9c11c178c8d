/*
 * Shows one measurement as a colored title above a row that holds a SinglePointChart beside a
 * stacked value and unit. setValue writes the number into the value text and feeds it to the
 * chart. setColor recolors the chart, value and title together, and setDivider decides whether
 * onDraw paints a bottom rule. The title, value and unit start with built-in texts until the
 * setters replace them.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

/**
 * 图表
 */

public class ChartValueCell extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private TextView unitView;
    private SinglePointChart chart;
    private int accentColor;

    public ChartValueCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChartValueCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // This accent color drives the title and value text until setColor overrides it; the unit
        // text always stays grey.
        accentColor = getResources().getColor(AppResources.ColorResources.md_blue_600);
        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setText("体重");
        titleView.setTextColor(accentColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout actionPanel = new LinearLayout(context);
        actionPanel.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 8, 8));
        // The row has weight 1 with MATCH_PARENT height, so it fills whatever vertical space the
        // title leaves.
        addView(actionPanel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f, 16, 0, 8, 8));


        chart = new SinglePointChart(context);
        chart.setWrap(false);
        // Sets the text the chart shows while it holds no data point.
        chart.setNoDataInfo("等待测量");
        actionPanel.addView(chart, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64, 1f, 0, 0, 8, 0));

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        valueView = new TextView(context);
        valueView.setText("100");
        valueView.setTextColor(accentColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);


        unitView = new TextView(context);
        unitView.setText("KG");
        unitView.setTextColor(getResources().getColor(AppResources.ColorResources.md_grey_700));
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        unitView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        contentView.addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));
        contentView.addView(unitView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));

        // The chart and the value column share the row through weights 1 and 2.
        actionPanel.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is built on every draw. The line uses the divider_1 color with a 1 dp stroke
        // along the bottom edge, at y equal to the canvas height.
        Paint dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(getResources().getColor(AppResources.ColorResources.divider_1));
        dividerPaint.setStrokeWidth(AndroidUtilities.dp(1));

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawLine(0, height, width, height, dividerPaint);
    }

    public void setColor(int color) {
        chart.setColor(color);
        valueView.setTextColor(color);
        titleView.setTextColor(color);
    }

    public void setDivider(boolean arg) {
        // Toggles the will-not-draw flag. Passing true clears it, so the framework calls onDraw
        // and the bottom line appears; passing false skips onDraw entirely.
        setWillNotDraw(!arg);
    }

    public void setStandardData(float standardData){
        chart.setStandardData(standardData);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }

    public void setValue(Float value) {
        if (value != null) {
            // The Float is converted by string concatenation, so 72.5f shows as "72.5" and 70f as
            // "70.0".
            valueView.setText(value + "");
            chart.setData(new Float(value));
        } else {
            // A null value only replaces the text with dashes; the chart keeps any data it was
            // given earlier.
            valueView.setText("----");
        }
    }

}
