/*
 * Renders a vertical picker from a WheelViewAdapter. onDraw asks the adapter for the rows from
 * three above to three below currentItem, shifts them by scrollOffset and draws divider lines
 * around the middle row. Drags from the GestureDetector and fling frames from the Scroller both go
 * through doScroll, which folds each whole row height of offset into a change of currentItem. When
 * the finger lifts or a fling ends, justify animates the leftover offset to a row boundary. The
 * end of that animation fires the finished listeners matching the started call made by the first
 * drag or fling.
 */
package com.welritor.rhealth.ui.components.weelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.ui.components.weelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel showing five of the adapter's items with the current one in the middle row.
 * It is dragged or flung and then settles on the nearest item; a tap reports the item tapped.
 * A cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends View {
    /**
     * Rows the measured height asks for. onDraw draws one more on each side, so rows sliding in at
     * the edges are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * Cached height of one row. Zero means not yet measured, and setViewAdapter resets it to zero.
     */
    private int itemHeight;
    // Pixels the items are moved down from their rest position, always less than one item.
    private int scrollOffset;
    private boolean scrolling;
    /**
     * True while justify's settle animation runs. It lets computeScroll tell the end of a settle,
     * which finishes scrolling, from the end of a fling, which still needs settling.
     */
    private boolean justifying;
    /**
     * The Scroller's last applied position. Both fling and settle start it at 0, so only the
     * difference since the previous frame is passed to doScroll.
     */
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Views kept for adapter reuse, one per drawn slot; slot s uses entry s + 3.
     */
    private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
    private final Paint linePaint = new Paint();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        scroller = new Scroller(context);
        linePaint.setColor(0xffbdbdbd);
        linePaint.setStrokeWidth(AndroidUtilities.dp(1));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch halts any fling or settle. Clearing justifying keeps an interrupted
                // settle from firing the finished listeners.
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous minus the new finger position, so it is negated;
                // dragging down gives a positive delta and moves the rows down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The fling limits are effectively unbounded; doScroll enforces the wheel's own
                // ends and stops the Scroller there.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap's distance from the centre into whole rows. For example, with
                // height 180, rows of 36, offset 0 and a tap at y = 20, (20 − 90) / 36 = −1.94
                // rounds to −2, giving the item two above the current one. normalize returns −1
                // beyond the ends of a non-cyclic wheel, and then no listener is told.
                int index = normalize(currentItem + Math.round((e.getY() - getHeight() / 2f - scrollOffset) / getItemHeight()));
                if (index >= 0) {
                    // Iterates over a copy, so a listener may add listeners during the callback
                    // without a ConcurrentModificationException.
                    for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
                        l.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The cached row height and reused views belong to the old adapter and are dropped.
        // currentItem is kept as it is.
        itemHeight = 0;
        Arrays.fill(itemViews, null);
        requestLayout();
        invalidate();
    }

    /**
     * Moves to the item at once; an index out of range is wrapped on a cyclic wheel and clamped
     * otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Example with 12 items: index −1 becomes ((−1 % 12) + 12) % 12 = 11 on a cyclic wheel and
        // 0 otherwise. Setting the item drops any partial offset.
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * The adapter index shown for a wheel position, or -1 where a non-cyclic wheel has no item.
     */
    private int normalize(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            // Measures item 0 with no size limits. With no items, a null view or a zero height, it
            // falls back to 36 dp.
            View v = getItemsCount() > 0 ? viewAdapter.getItem(0, null, null) : null;
            if (v != null) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = v.getMeasuredHeight();
            }
            if (itemHeight == 0) {
                itemHeight = AndroidUtilities.dp(36);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses 80 dp only when the width is unconstrained; otherwise it takes the given size, even
        // under AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? AndroidUtilities.dp(80) : MeasureSpec.getSize(widthMeasureSpec);
        // Asks for five rows of height, limited by the parent's height spec.
        setMeasuredDimension(width, resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        int center = getHeight() / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int slot = -half; slot <= half; slot++) {
            int index = normalize(currentItem + slot);
            if (index < 0) {
                continue;
            }
            // The adapter may return the same view, a new view or null; null slots are skipped.
            View v = viewAdapter.getItem(index, itemViews[slot + half], null);
            itemViews[slot + half] = v;
            if (v == null) {
                continue;
            }
            v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            v.layout(0, 0, getWidth(), h);
            canvas.save();
            // Slot 0 is centred on the middle line. For example, with height 180, rows of 36, slot
            // −1 and offset 10, the row's top is 90 − 18 − 36 + 10 = 46.
            canvas.translate(0, center - h / 2 + slot * h + scrollOffset);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
        canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is consumed but ignored; doScroll's cyclic wrap and normalize
        // both need a non-zero count.
        if (getItemsCount() == 0) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Settles at once only when no fling is running; after a fling, computeScroll calls
        // justify once the Scroller stops.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by delta pixels, turning whole items into a change of the current item. A
     * non-cyclic wheel stops at its first and last items.
     */
    private void doScroll(int delta) {
        int h = getItemHeight();
        int count = getItemsCount();
        scrollOffset += delta;
        // Java division truncates toward zero, so rest keeps the offset's sign. For example, with
        // rows of 36 and currentItem 5, an offset of 80 gives item 3 and rest 8, while −50 gives
        // item 6 and rest −14.
        int item = currentItem - scrollOffset / h;
        int rest = scrollOffset % h;
        // A cyclic wheel wraps the item. Otherwise, item 0 with a positive rest (space above the
        // first row) or the last item with a negative rest counts as past an end, just like an
        // index outside the range.
        if (cyclic) {
            item = ((item % count) + count) % count;
        } else if (item < 0 || item == 0 && rest > 0 || item > count - 1 || item == count - 1 && rest < 0) {
            // Past an end: stay on the end item and stop a fling there.
            item = item <= 0 ? 0 : count - 1;
            rest = 0;
            scroller.forceFinished(true);
        }
        currentItem = item;
        scrollOffset = rest;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Each fling or settle frame enters doScroll as the step since the previous frame, the
            // same path a drag takes.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                if (justifying) {
                    justifying = false;
                    finishScrolling();
                } else {
                    justify();
                }
            } else {
                // Requests another frame so computeScroll keeps being called until the Scroller
                // finishes.
                invalidate();
            }
        }
    }

    /**
     * Settles on the item nearest the middle row.
     */
    private void justify() {
        int h = getItemHeight();
        // Moves to the nearer row boundary. For example, with rows of 36, an offset of 20 (more
        // than 18) gives a distance of 16; doScroll then turns the full 36 px into the previous
        // item with rest 0. An offset of −10 gives a distance of 10, returning to 0.
        int distance = scrollOffset > h / 2 ? h - scrollOffset : scrollOffset < -h / 2 ? -h - scrollOffset : -scrollOffset;
        if (distance == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        // A 200 ms animation from 0, applied frame by frame through computeScroll.
        scroller.startScroll(0, 0, 0, distance, 200);
        invalidate();
    }

    private void startScrolling() {
        // Repeated onScroll calls announce the start only once per gesture, until finishScrolling
        // clears the flag.
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }
}
