/*
 * A ViewPager whose swipe paging can be turned off with setScanScroll(false) and back on with
 * true, which is the default. The flag only gates touch handling, so setCurrentItem and scrollTo
 * still change pages from code.
 */
package com.welritor.rhealth.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnScrollableViewpager extends ViewPager {

    private boolean isCanScroll = true;

    public UnScrollableViewpager(Context context) {
        super(context);
    }

    public UnScrollableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is off, both this and onTouchEvent return false, so the pager never consumes
        // the gesture and touches go to the child pages instead.
        return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll ? super.onTouchEvent(ev) : false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }
}
