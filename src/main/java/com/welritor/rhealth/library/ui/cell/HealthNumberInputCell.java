/*
 * Combines a TextDetailSettingsCell at the top with a row below it that holds a NumberPicker and a
 * label. The picker works in one of two modes: setRange gives a plain numeric range from min to
 * max, and setDisplayValues shows an array of strings whose indices become the values. getValue
 * and setNumber read and set the picker's value, which in the second mode is an index into that
 * array.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.NumberPicker;
import com.welritor.android.ui.cells.TextDetailSettingsCell;

public class HealthNumberInputCell extends FrameLayout {
    private TextDetailSettingsCell settingsCell;
    private NumberPicker numberPicker;
    private TextView labelView;

    public HealthNumberInputCell(Context context) {
        super(context);
        initView(context);
    }

    public HealthNumberInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HealthNumberInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        settingsCell = new TextDetailSettingsCell(context);
        addView(settingsCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The 64 dp top margin leaves room above the row for the settings cell pinned to the top
        // of the frame.
        addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 8, 64, 8, 8));

        numberPicker = new NumberPicker(context);
        // Width 0 with weight 1 for both the picker and the label splits the row into equal
        // halves.
        contentLayout.addView(numberPicker, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 16, 8, 16, 8));

        labelView = new TextView(context);
        labelView.setTextColor(-570425344);
        AndroidUtilities.setTextSize(labelView, 16);
        labelView.setSingleLine(true);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setGravity(Gravity.CENTER);
        contentLayout.addView(labelView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 8, 16, 8, 16));
    }

    public void setRange(int min, int max, CharSequence label) {
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        labelView.setText(label);
    }

    public void setTextAndValue(CharSequence name, CharSequence value, boolean divider) {
        settingsCell.setTextAndValue(name, value, divider);
    }

    public void setDisplayValues(String[] arr, CharSequence label) {
        // Detaching the old array first means the new minimum and maximum are never applied while
        // a previous array of a different length is still attached.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        // Indices run from 0 to length - 1, so three strings give the range 0..2, and an empty
        // array gives a maximum of -1.
        numberPicker.setMaxValue(arr.length - 1);
        numberPicker.setDisplayedValues(arr);
        labelView.setText(label);
    }

    public int getValue() {
        return numberPicker.getValue();
    }

    public void setNumber(int value) {

        numberPicker.setValue(value);
    }

}
