/*
 * Offers a year-and-month picker built from two wheels side by side: years from 1000 up to the
 * year at construction, and months from 1 up to a limit that depends on the chosen year.
 * mCurrentYear and mCurrentMonth hold the selection, and allMonth holds the highest selectable
 * month. Every change, whether from a wheel scroll, a wheel click, setCurrentTime or setDate,
 * updates these fields first and then rebuilds the wheel adapters through updateYear and
 * updateMonth. getTime reports the selection as year/month.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.rhealth.ui.components.weelview.OnWheelClickedListener;
import com.welritor.rhealth.ui.components.weelview.OnWheelScrollListener;
import com.welritor.rhealth.ui.components.weelview.WheelView;
import com.welritor.rhealth.ui.components.weelview.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Date;

public class TimeCell extends LinearLayout {
    /**
     * Zero-based like Calendar.MONTH, so 0 is January; it is also the month wheel's item index.
     */
    int mCurrentYear;
    int mCurrentMonth;
    /**
     * Index 0 is the year wheel and index 1 the month wheel; initYear and initMonth fill the two
     * slots.
     */
    private WheelView[] views = new WheelView[2];
    private int[] dayOfMonth = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Highest selectable zero-based month; the month wheel shows 1 through allMonth + 1. allYear
     * is the year at construction and the year wheel's last value.
     */
    int allMonth;
    int allYear;

    public TimeCell(Context context) {
        super(context);
        init(context);
    }

    public TimeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        Calendar calendar = Calendar.getInstance();
        allMonth = calendar.get(Calendar.MONTH);
        allYear = calendar.get(Calendar.YEAR);
        // initYear runs before initMonth so the year wheel is added on the left, and both must run
        // before the loop below, which reads both array slots.
        initYear(context);
        initMonth(context);
        for (int i = 0; i < views.length; i++) {
            views[i].addClickingListener(new OnWheelClickedListener() {
                @Override
                public void onItemClicked(WheelView wheel, int itemIndex) {
                    wheel.setCurrentItem(itemIndex);
                }
            });
        }
    }

    public String getTime() {
        // Pads the one-based month to two digits: year 2024 with mCurrentMonth 2 gives 2024/03,
        // and with mCurrentMonth 10 gives 2024/11.
        return mCurrentYear + "/" + (mCurrentMonth + 1 > 9 ? (mCurrentMonth + 1) : "0" + (mCurrentMonth + 1));
    }

    public void initMonth(Context context) {
        views[1] = new WheelView(context);
        mCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        // Values run from 1 to allMonth + 1, so the item index equals the zero-based month; in
        // April of the current year allMonth is 3 and the wheel shows 1 to 4.
        WheelNumericAdapter adapter = new WheelNumericAdapter(context, 1, allMonth + 1, mCurrentMonth);
        views[1].setViewAdapter(adapter);
        views[1].setCurrentItem(mCurrentMonth);
        views[1].setCyclic(false);
        addView(views[1], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        views[1].addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mCurrentMonth = wheel.getCurrentItem();
                updateMonth(getContext());
            }
        });
        views[1].addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                mCurrentMonth = itemIndex;
                updateMonth(getContext());
            }
        });
    }

    public void initYear(Context context) {
        views[0] = new WheelView(context);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mCurrentYear = year;
        // The item index is the year minus 1000, so the year 2024 is item 1024 of a wheel that
        // ends at allYear.
        WheelNumericAdapter adapter = new WheelNumericAdapter(context, 1000, allYear, year - 1000);
        views[0].setViewAdapter(adapter);
        views[0].setCurrentItem(year - 1000);
        addView(views[0], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        views[0].addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // This compares the newly selected year with the current year: the current year is
                // limited to the current month, and any other year opens all twelve months.
                allMonth = wheel.getCurrentItem() + 1000 == allYear ? Calendar.getInstance().get(Calendar.MONTH) : 11;
                // Clamps the month to the new limit. If November (10) was chosen in an earlier
                // year and the current year is then picked while the current month is 4, the month
                // becomes 4.
                mCurrentMonth = Math.min(mCurrentMonth, allMonth);
                mCurrentYear = wheel.getCurrentItem() + 1000;
                // The year adapter is rebuilt first, then the month adapter, so the month wheel
                // picks up both the new range and the clamped selection.
                updateYear(getContext());
                updateMonth(getContext());
            }
        });
        views[0].addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // A click applies the same rule as a finished scroll, using the clicked index
                // instead of the wheel's current item.
                allMonth = itemIndex + 1000 == allYear ? Calendar.getInstance().get(Calendar.MONTH) : 11;
                mCurrentMonth = Math.min(mCurrentMonth, allMonth);
                mCurrentYear = itemIndex + 1000;
                updateYear(getContext());
                updateMonth(getContext());
            }
        });
    }

    public boolean isLeap(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    public void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH);
        // mCurrentYear is compared with allYear, the year captured at construction, to choose
        // between the current month and all twelve months.
        allMonth = mCurrentYear == allYear ? mCurrentMonth : 11;
        updateYear(getContext());
        updateMonth(getContext());
    }

    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        mCurrentMonth = calendar.get(Calendar.MONTH);
        // Same rule as the year wheel: only the current year is limited to the current month.
        allMonth = calendar.get(Calendar.YEAR) == allYear ? Calendar.getInstance().get(Calendar.MONTH) : 11;
        mCurrentYear = calendar.get(Calendar.YEAR);
        updateYear(getContext());
        updateMonth(getContext());
    }

    void updateMonth(Context context) {
        // A new adapter is built on every update so that the range and the highlighted index match
        // the current fields.
        WheelNumericAdapter monthadapter = new WheelNumericAdapter(context, 1, allMonth + 1, mCurrentMonth);
        views[1].setViewAdapter(monthadapter);
        views[1].setCurrentItem(mCurrentMonth);
    }

    void updateYear(Context context) {
        WheelNumericAdapter yearadapter = new WheelNumericAdapter(context, 1000, allYear, mCurrentYear - 1000);
        views[0].setViewAdapter(yearadapter);
        views[0].setCurrentItem(mCurrentYear - 1000);
    }

    /**
     * Numeric adapter that colours the item at selectedIndex blue and gives every item a
     * sans-serif face.
     */
    private class WheelNumericAdapter extends NumericWheelAdapter {
        int selectedIndex;
        int itemIndex;

        public WheelNumericAdapter(Context context, int minValue, int maxValue, int selectedIndex) {
            super(context, minValue, maxValue);
            this.selectedIndex = selectedIndex;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // itemIndex holds the index from the most recent getItem call, recorded before the
            // base class is asked for the view.
            if (itemIndex == selectedIndex) {
                view.setTextColor(0xff0000f0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stored before calling super, so configureTextView compares the right index if it is
            // reached during this call.
            itemIndex = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
