/*
 * Shows a list of views as ViewPager pages, with an optional caption bar over the bottom edge.
 * start fills the page and title lists and installs an adapter over them. startAutoPlay then posts
 * a runnable that moves one page on and reposts itself. Swipes and timed turns both update the
 * caption through the page-change listener, and touches pause and re-arm the timer while auto-play
 * is on.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of views that can turn its pages by itself, going round from the last page to the
 * first. A page's title, when given, is shown at the bottom. Auto-play pauses while the banner is
 * touched.
 */
public class DecentBanner extends FrameLayout {

    private final ViewPager pager;
    private final TextView titleView;
    private final List<View> views = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private int intervalMs;
    private boolean autoPlay;

    /**
     * Turns one page and schedules itself again, so a single post keeps the cycle going until its
     * callbacks are removed.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With one page or none nothing turns, yet the timer keeps running.
            if (views.size() > 1) {
                // The modulo wraps the last page to the first: with 3 views, from page 2 it goes
                // to (2 + 1) % 3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size(), true);
            }
            postDelayed(this, intervalMs);
        }
    };

    public DecentBanner(Context context) {
        this(context, null);
    }

    public DecentBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x66000000);
        titleView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        titleView.setVisibility(GONE);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    /**
     * Shows the pages, with one title per page or none. Pages turn every intervalSeconds once
     * auto-play starts; the pager's own smooth scroll is used, so scrollDuration is not applied.
     */
    public void start(List<View> views, List<String> titles, int intervalSeconds, int scrollDuration) {
        this.views.clear();
        this.views.addAll(views);
        this.titles.clear();
        this.titles.addAll(titles);
        // Seconds become the millisecond delay used by every postDelayed here; until start runs it
        // is 0.
        this.intervalMs = intervalSeconds * 1000;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return DecentBanner.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the page view itself, so identity decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = DecentBanner.this.views.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A view can have only one parent, so it is taken off the container before the
                // pager may add it again.
                container.removeView((View) object);
            }
        });
        // The pager reports no selection for its first page, so the caption for page 0 is set
        // here.
        showTitle(0);
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Dropping any pending turn first keeps repeated calls from running two timers at once.
        removeCallbacks(nextPage);
        postDelayed(nextPage, intervalMs);
    }

    private void showTitle(int position) {
        // Titles match pages by index. A page past the end of the title list hides the bar: with 3
        // pages and 1 title, only page 0 shows one.
        boolean hasTitle = position < titles.size();
        titleView.setVisibility(hasTitle ? VISIBLE : GONE);
        if (hasTitle) {
            titleView.setText(titles.get(position));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoPlay) {
            int action = ev.getActionMasked();
            // A press cancels the next turn, and a release or cancel schedules it a full interval
            // later, so the pager does not move under the finger.
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(nextPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                postDelayed(nextPage, intervalMs);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting runnable when the banner leaves the window.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
