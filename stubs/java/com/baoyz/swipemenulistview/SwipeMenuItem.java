/*
 * Stand-in for the outside swipe-menu list library (com.baoyz.swipemenulistview), which no
 * registry serves; written from this project's callers. One button of a swipe menu: its
 * background (a colour or drawable resource), icon resource and width in pixels.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    private int background;
    private int icon;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public int getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public int getIcon() {
        return icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
