package com.welritor.android.ui.ActionBar;

import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import com.welritor.android.ApplicationLoader;

/**
 * The white three-bar menu icon of the action bar.
 */
public class MenuDrawable extends DrawerArrowDrawable {

    public MenuDrawable() {
        super(ApplicationLoader.applicationContext);
        setColor(0xffffffff);
    }
}
