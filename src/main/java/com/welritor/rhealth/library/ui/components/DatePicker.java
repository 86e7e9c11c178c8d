package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels whose ranges can be narrowed, e.g. so no date after today can be
 * picked. It starts on today. Months are 0-based in the API, as in Calendar, and shown as 1 to 12.
 * Only a change made by the user is reported to the listener.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateChangedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        yearPicker = addPicker(context, year - 120, year + 100, year);
        monthPicker = addPicker(context, 1, 12, today.get(Calendar.MONTH) + 1);
        dayPicker = addPicker(context, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // The wheels are scrolled, not typed into.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onUserChange(picker);
            }
        });
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /**
     * A new year or month resets the day range to that month's length, which also pulls a day
     * such as 31 back into February.
     */
    private void onUserChange(NumberPicker picker) {
        if (picker != dayPicker) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(getYear(), getMonth(), 1);
            setDayField(c.getActualMaximum(Calendar.DAY_OF_MONTH), 1);
        }
        if (listener != null) {
            listener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    /**
     * Sets the shown date within the current ranges; a value outside a range is clamped to it.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        yearPicker.setValue(year);
        setMonth(monthOfYear);
        setDay(dayOfMonth);
        this.listener = listener;
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue() - 1;
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public void setDay(int day) {
        dayPicker.setValue(day);
    }

    public void setMonth(int month) {
        monthPicker.setValue(month + 1);
    }

    private static void setRange(NumberPicker picker, int max, int min) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
    }

    public void setDayField(int max, int min) {
        setRange(dayPicker, max, min);
    }

    /**
     * Months here are 1 to 12.
     */
    public void setMonthField(int max, int min) {
        setRange(monthPicker, max, min);
    }

    public void setYearField(int max, int min) {
        setRange(yearPicker, max, min);
    }
}
