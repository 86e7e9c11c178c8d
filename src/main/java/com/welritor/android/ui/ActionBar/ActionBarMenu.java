/*
 * Holds a horizontal row of ActionBarMenuItem views for its parent ActionBar and routes their
 * clicks back to it. Each item keeps a reference to this menu and calls onItemClick here, which
 * passes the id on to ActionBar.onItemClick.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * The right-hand row of icon items of an {@link ActionBar}.
 */
public class ActionBarMenu extends LinearLayout {

    private final ActionBar parentActionBar;

    ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    /** Adds a 48dp icon item that reports {@code id} when tapped. */
    public ActionBarMenuItem addItem(int id, int icon) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id, icon);
        // A value of 0 means the bar has no items background yet, so the item keeps its default.
        if (parentActionBar.getItemsBackground() != 0) {
            item.setBackgroundResource(parentActionBar.getItemsBackground());
        }
        addView(item, LayoutHelper.createLinear(48, LayoutHelper.MATCH_PARENT));
        return item;
    }

    /**
     * Only reaches items already added. Items added later get the value in addItem instead.
     */
    void setItemsBackground(int resId) {
        for (int a = 0; a < getChildCount(); a++) {
            getChildAt(a).setBackgroundResource(resId);
        }
    }

    void onItemClick(int id) {
        parentActionBar.onItemClick(id);
    }
}
