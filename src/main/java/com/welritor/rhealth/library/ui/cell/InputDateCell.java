/*
 * Turns the select cell into a date field: the value line shows the chosen date as yyyy-MM-dd, and
 * tapping the row opens a dialog holding a DatePicker. The backing Calendar is assigned only by
 * setValue, so setValue has to run before onSelect, getDateValue or getValue. While the dialog is
 * open, each date change runs updateTitle, which bounds the picker's fields by today's date and
 * rebuilds the dialog title. Confirming writes the picker's date back into the Calendar and the
 * value line.
 */
package com.welritor.rhealth.library.ui.cell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.welritor.android.time.FastDateFormat;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.ui.components.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InputDateCell extends InputSelectCell {
    private DatePicker datePicker;
    private AlertDialog dialog;
    private Calendar calendar;

    public InputDateCell(Context context) {
        super(context);
        initView(context);
    }

    public InputDateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InputDateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private String updateTitle(final int year, final int month, final int day) {
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Years run from the current year back 120 years.
        datePicker.setYearField(currentYear, currentYear - 120);

        // In the current year the month is clamped to this month, and when the chosen month is
        // this month or later the day is clamped to today; an earlier month gets its full length.
        if (year == currentYear) {
            if (month > currentMonth) {
                datePicker.setMonth(currentMonth);
            }
            datePicker.setMonthField(currentMonth + 1, 1);
            if (month >= currentMonth) {
                if (day > currentDay) {
                    datePicker.setDay(currentDay);
                }
                datePicker.setDayField(currentDay, 1);
            } else {
                Calendar c = Calendar.getInstance();
                // c.set changes only year, month and day, and getActualMaximum then gives that
                // month's length, for example 29 for February in a leap year.
                c.set(year, month, day);
                int maxDayField = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                datePicker.setDayField(maxDayField, 1);
            }

        } else {
            // Other years allow all 12 months and the full length of the chosen month.
            datePicker.setMonthField(12, 1);
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            datePicker.setDayField(c.getActualMaximum(Calendar.DAY_OF_MONTH), 1);
        }


        // Calendar months are 0-based, so picker month index 2 becomes "03" after adding 1 and
        // padding.
        String monthString = String.valueOf(datePicker.getMonth() + 1);
        if (datePicker.getMonth() + 1 < 10) {
            monthString = "0" + monthString;
        }
        String dayString = String.valueOf(datePicker.getDayOfMonth());
        if (datePicker.getDayOfMonth() < 10) {
            dayString = "0" + dayString;
        }
        // The title uses the year that was passed in but the picker's month and day, which may
        // have just been clamped above.
        return year + "年" + monthString + "月" + dayString + "日";
    }

    private void initView(Context context) {
        setAction(AppResources.Drawables.ic_date_range_black_24dp);
    }

    @Override
    protected void onSelect() {
        String dateString = new SimpleDateFormat("yyyy年MM月dd日").format(getDateValue());
        datePicker = new DatePicker(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(dateString);
        builder.setView(datePicker);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Runs before init so the picker's field bounds match the starting date; the returned
        // title is not used because the builder already has one.
        updateTitle(year, month, day);

        datePicker.init(year, month, day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // dialog is assigned at create below, before the user can change a date,
                        // so it is set whenever this listener fires.
                        dialog.setTitle(updateTitle(year, monthOfYear, dayOfMonth));
                    }
                });
        builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // This writes into the same Calendar object that was given to setValue, then
                // reformats the value line.
                calendar.set(year, month, day);
                setValue(calendar);
            }
        });
        builder.setNegativeButton("取消", null);
        dialog = builder.create();
        dialog.show();
    }

    public Date getDateValue() {
        return calendar.getTime();
    }

    public String getValue() {
        return FastDateFormat.getInstance("yyyy-MM-dd").format(calendar);
    }

    @Override
    public void onDetachedFromWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    public void setValue(Calendar date) {
        calendar = date;
        setValue(FastDateFormat.getInstance("yyyy-MM-dd").format(date));
    }

    public void setValue(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setValue(calendar);
    }
}
