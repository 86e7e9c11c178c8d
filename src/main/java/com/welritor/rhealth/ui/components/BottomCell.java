/*
 * Builds a horizontal tab bar whose tabs have equal width, each tagged with the child index it
 * gets when added. A click reads that tag and calls select. select lets the delegate veto the
 * change, then broadcasts an "updateData" intent carrying a one-based position. It then tells
 * every ITabCell child whether its index is the chosen one. Only setSelected records the position
 * that getSelected returns; selection by click leaves it as it was.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class BottomCell extends LinearLayout implements View.OnClickListener {
    /**
     * When null, every selection is allowed.
     */
    private BottomCellDelegate delegate;
    private Context mContext;
    private ViewPager pager;
    private int mCurrentPosition;

    public BottomCell(Context context) {
        super(context);
        init(context);
    }

    public BottomCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * selectedTabId is compared with child indices. Children that are not ITabCell, such as the
     * frames made by addTab(View), are skipped and never get a selected state.
     */
    private void onSelectedChanged(int selectedTabId) {
        final int cCount = getChildCount();

        for (int a = 0; a < cCount; a++) {
            final View child = getChildAt(a);
            if (child instanceof ITabCell) {
                ITabCell button = (ITabCell) child;
                button.onSelectChanged(a == selectedTabId);
            }
        }
    }

    public TabIconCell addTab() {
        TabIconCell cell = new TabIconCell(mContext);
        cell.setClickable(true);
        cell.setBackgroundResource(R.drawable.list_selector);
        cell.setOnClickListener(this);
        // The tag is the index this cell is about to take, because the child count is read before
        // addView. This only holds while tabs are appended and never removed or reordered.
        cell.setTag(getChildCount());
        addView(cell, LayoutHelper.createLinear(0, LayoutParams.MATCH_PARENT, 1.0f));
        return cell;
    }

    /**
     * The wrapper frame gets an index tag but no click listener. It is not an ITabCell, so it
     * neither triggers select by tapping nor shows a selected state.
     */
    public void addTab(View view) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setTag(getChildCount());

        addView(frameLayout, LayoutHelper.createLinear(0, LayoutParams.MATCH_PARENT, 1.0f));
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getSelected() {
        return mCurrentPosition;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            // The tag is parsed through toString, so a tag that is not an integer throws
            // NumberFormatException. A vetoed selection shakes the tapped view instead of changing
            // anything.
            if (!select(Integer.parseInt(tag.toString()))) {
                AndroidUtilities.shakeView(v, 2, 0);
            }
        }
    }

    /**
     * Returns false with no broadcast and no highlight change when the delegate refuses.
     */
    public boolean select(int position) {
        if (delegate != null && !delegate.onTabSelected(position)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("updateData");
        // The broadcast position is one higher than the tab index: tab 0 sends 1.
        intent.putExtra("position", position + 1);
        mContext.sendBroadcast(intent);
        onSelectedChanged(position);
        return true;
    }

    public void setDelegate(BottomCellDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * For example, with four children, positon 1 and yesCheck true, children 0 and 1 become
     * unclickable and children 2 and 3 clickable. Passing false swaps the two groups.
     */
    public void setEnable(boolean yesCheck, int positon) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i > positon) {
                getChildAt(i).setClickable(yesCheck);
            } else {
                getChildAt(i).setClickable(!yesCheck);
            }
        }
    }

    /**
     * The highlight moves before the delegate is asked, so it changes even if select is vetoed. On
     * success, select highlights again. mCurrentPosition is stored in either case.
     */
    public void setSelected(int position) {
        onSelectedChanged(position);
        select(position);
        mCurrentPosition = position;
    }

    public void setUpWithPager(ViewPager viewPager) {
        this.pager = viewPager;
    }

    public interface BottomCellDelegate {
        boolean onTabSelected(int id);
    }
}
