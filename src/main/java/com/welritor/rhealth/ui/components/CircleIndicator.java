/*
 * Draws one small dot per page of the attached ViewPager's adapter, evenly spaced and centred in
 * the view, with the dot at the current index in the theme primary colour and the rest in grey.
 * Nothing shows until setViewPager runs. That call records the pager's current page and adds a
 * page listener that updates the index and redraws on each selection.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;

/**
 * One dot per page of a ViewPager, centred in a row; the dot of the current page is drawn in the
 * theme colour and moves with the pager.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Index of the highlighted dot. It is set on attach and again on every page selection, not
     * while the pager is being dragged.
     */
    private int current;

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The page count is read on every draw, so a missing pager or adapter simply draws
        // nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = AndroidUtilities.dp(3);
        float gap = AndroidUtilities.dp(10);
        // Leftmost dot centre, chosen so the centres span (count − 1) gaps around the middle. For
        // example, with a 200 px width, 5 pages and a 20 px gap, x = (200 − 80) / 2 = 60, and the
        // centres fall at 60, 80, 100, 120 and 140.
        float x = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? getResources().getColor(R.color.theme_primary) : 0xffbdbdbd);
            canvas.drawCircle(x + i * gap, cy, radius, paint);
        }
    }
}
