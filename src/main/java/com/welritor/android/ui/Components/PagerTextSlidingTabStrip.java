/*
 * Rebuilds one TextView tab per adapter page whenever the pager or the expand mode changes, and
 * listens to the pager. Scroll events update the indicator position and scroll the strip, while
 * page selection updates the text colours. onDraw paints the underline and then an indicator that
 * is interpolated between the current and next tab. setViewPager must run before any tabs exist;
 * until then setShouldExpand only stores its value.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * A row of text tabs for a ViewPager, one per page title. Tapping a tab selects its page; an
 * indicator line follows the pager under the current tab, above a thin full-width underline. The
 * selected tab's text takes the indicator colour, the others the tab text colour.
 */
public class PagerTextSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint();
    private ViewPager pager;
    /**
     * Together with currentPositionOffset, this follows the pager while it scrolls and positions
     * the indicator.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Changed only in onPageSelected. During a drag the indicator moves, but the text colours
     * switch only once a page is selected.
     */
    private int selectedPosition;
    /**
     * The last value passed to scrollTo, so a repeated position does not scroll again.
     */
    private int lastScrollX;

    private boolean shouldExpand;
    private boolean shouldColorFilterIcon;
    private int indicatorColor = 0xff666666;
    private int underlineColor = 0x1a000000;
    private int tabTextColor = 0xff666666;
    private int indicatorHeight = AndroidUtilities.dp(2);
    private int underlineHeight = AndroidUtilities.dp(1);

    public PagerTextSlidingTabStrip(Context context) {
        super(context);
        // Lets the tab row stretch to the full width when its tabs are narrower, which expanded
        // tabs need.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and onDraw here paints the underline and indicator.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True spreads the tabs evenly over the width. */
    public void setShouldExpand(boolean value) {
        shouldExpand = value;
        // Weights are fixed when the tabs are built, so the tabs are rebuilt. Without a pager this
        // returns early and the value takes effect in setViewPager.
        notifyDataSetChanged();
    }

    /** True tints tab icons with the tab's text colour. */
    public void setShouldColorFilterIcon(boolean value) {
        shouldColorFilterIcon = value;
        // Only affects compound drawables the tabs carry; the filter is set or cleared on each
        // one.
        updateTabStyles();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        // A drawing-only change, so invalidate suffices and no relayout is requested.
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        updateTabStyles();
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    /** Text colour of the tabs that are not selected. */
    public void initTabTextColor(int color) {
        tabTextColor = color;
        updateTabStyles();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // The scroll offset is a fraction of the current tab's width. For example,
                    // offset 0.5 on a tab 200px wide gives 100px.
                    scrollToChild(position, (int) (positionOffset * tab.getWidth()));
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }
        });
        // Both positions start at the pager's page, so colour and indicator match it before any
        // scroll event.
        selectedPosition = currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Without a pager or adapter, the existing tabs stay as they are.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener captures its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // In expand mode, width 0 with weight 1 gives every tab an equal share of the width.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Only the tab at selectedPosition takes the indicator colour.
            int color = i == selectedPosition ? indicatorColor : tabTextColor;
            tab.setTextColor(color);
            for (Drawable drawable : tab.getCompoundDrawables()) {
                if (drawable == null) {
                    continue;
                }
                if (shouldColorFilterIcon) {
                    // SRC_IN keeps the icon's shape and replaces its pixels with the colour.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                } else {
                    // Clearing the filter is what turning the option off needs; otherwise the old
                    // tint would remain.
                    drawable.clearColorFilter();
                }
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int newScrollX = tab.getLeft() + offset;
        // At rest on the first tab (position 0, offset 0), the strip stays at that tab's left
        // edge. Otherwise the tab is centred. For example, view width 400 and a tab at left 300
        // that is 100 wide: 300 - (200 - 50) = 150. HorizontalScrollView.scrollTo clamps the value
        // to the scroll range.
        if (position > 0 || offset > 0) {
            newScrollX -= getWidth() / 2 - tab.getWidth() / 2;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // The layout editor preview, or a position with no tab yet, draws nothing extra.
        if (isInEditMode() || currentTab == null) {
            return;
        }
        int height = getHeight();
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = tabsContainer.getChildAt(currentPosition + 1);
        // The edges blend linearly toward the next tab. For example, offset 0.25 with the current
        // tab at 0..100 and the next at 100..250 gives 25..137.5.
        if (currentPositionOffset > 0f && nextTab != null) {
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(underlineColor);
        // Spans the tab row's full width, not just the visible part, because drawing is in
        // scrolled content coordinates.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        rectPaint.setColor(indicatorColor);
        // Drawn after the underline, so it covers it where both fill the same bottom rows.
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
    }
}
