/*
 * Builds a rounded card that shows the latest blood-pressure and pulse reading. Every constructor
 * runs initView once, which creates two parts. The first is a 32-high header with a fixed title
 * and a time label. The second is an 80-high row split into three equal columns for systolic
 * pressure, diastolic pressure and heart rate, each with a small grey label and a large value.
 * Callers fill the card afterwards through the setters, which write into the value and time views
 * kept in fields; until then those views show nothing.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class LastMeasureCell extends FrameLayout {

    /**
     * Header title, set once in initView and never changed afterwards.
     */
    private TextView titleText;
    /**
     * Header time label, empty until setTimeTitle is called.
     */
    private TextView timeTitle;
    private TextView lowPressureText;
    private TextView lpValueText;
    private TextView highPressureText;
    private TextView hpValueText;
    private TextView heartRateText;
    private TextView hrValueText;

    public LastMeasureCell(Context context) {
        super(context);
        this.initView(context);
    }

    public LastMeasureCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public LastMeasureCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    /**
     * Runs after super in every constructor, so the background and all child views exist before
     * any setter can touch the fields. A second call would add another full set of children and
     * repoint the fields at the new ones.
     */
    public void initView(Context context) {
        this.setBackgroundResource(R.drawable.corner_background);

        // Wraps the header frame. Its orientation is never set, so it stays horizontal and the
        // frame inside takes its full width.
        LinearLayout layout = new LinearLayout(context);
        FrameLayout titles = new FrameLayout(context);
        layout.addView(titles, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 32));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTextColor(this.getResources().getColor(R.color.md_grey_700));
        titleText.setText("上次测量记录");
        titles.addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 19, 16, 0, 0, 0));

        timeTitle = new TextView(context);
        timeTitle.setTextColor(this.getResources().getColor(R.color.md_grey_700));
        // No text size is set here, so unlike the other texts the time label keeps the TextView
        // default size.
        titles.addView(timeTitle, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 21, 0, 0, 16, 0));
        // The header is 32 high and pinned to the top.
        this.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 32, 48));

        LinearLayout measureTab = new LinearLayout(context);
        measureTab.setOrientation(LinearLayout.HORIZONTAL);
        // The 32 in these parameters equals the header's height, so the three-column row begins
        // where the header ends.
        this.addView(measureTab, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 80, 48, 0, 32, 0, 0));

        FrameLayout highPressure = new FrameLayout(context);
        FrameLayout lowPressure = new FrameLayout(context);
        FrameLayout heartRate = new FrameLayout(context);

        // Width 0 with weight 1 in all three calls splits the row's width equally, however long
        // the labels or values are.
        measureTab.addView(highPressure, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f, Gravity.LEFT));
        measureTab.addView(lowPressure, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f, Gravity.CENTER));
        measureTab.addView(heartRate, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f, Gravity.RIGHT));

        //高压：
        highPressureText = new TextView(context);
        highPressureText.setText("收缩压");
        highPressureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        highPressureText.setTextColor(this.getResources().getColor(R.color.md_grey_700));

        // No color is given here; the value keeps the default TextView color until setSbpValue
        // passes one.
        hpValueText = new TextView(context);
        hpValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        hpValueText.setGravity(Gravity.CENTER);
        highPressure.addView(highPressureText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 49, 0, 12, 0, 0));
        // The other two columns repeat these exact parameters, so all labels and all values line
        // up across the row.
        highPressure.addView(hpValueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 81, 0, 0, 0, 8));
        //低压：
        lowPressureText = new TextView(context);
        lowPressureText.setText("舒张压");
        lowPressureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        lowPressureText.setTextColor(this.getResources().getColor(R.color.md_grey_700));

        lpValueText = new TextView(context);
        lpValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        lpValueText.setGravity(Gravity.CENTER);
        lowPressure.addView(lowPressureText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 49, 0, 12, 0, 0));
        lowPressure.addView(lpValueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 81, 0, 0, 0, 8));
        //心率：
        heartRateText = new TextView(context);
        heartRateText.setText("心率");
        heartRateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        heartRateText.setTextColor(this.getResources().getColor(R.color.md_grey_700));

        hrValueText = new TextView(context);
        hrValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        hrValueText.setGravity(Gravity.CENTER);
        heartRate.addView(heartRateText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 49, 0, 12, 0, 0));
        heartRate.addView(hrValueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 81, 0, 0, 0, 8));
    }

    /**
     * Writes the heart-rate column, setting its text and color together on every call.
     */
    public void setPulseValue(CharSequence value, int color) {
        hrValueText.setText(value);
        hrValueText.setTextColor(color);
    }

    /**
     * Writes the systolic column, which is held in the field named for high pressure.
     */
    public void setSbpValue(CharSequence value, int color) {
        hpValueText.setText(value);
        hpValueText.setTextColor(color);
    }

    /**
     * The only header text that changes after construction.
     */
    public void setTimeTitle(CharSequence text) {
        timeTitle.setText(text);
    }

    /**
     * Writes the diastolic column, which is held in lpValueText.
     */
    public void setdbpValue(CharSequence value, int color) {
        lpValueText.setText(value);
        lpValueText.setTextColor(color);
    }
}
