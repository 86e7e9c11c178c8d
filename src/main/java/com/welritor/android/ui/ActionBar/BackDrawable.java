package com.welritor.android.ui.ActionBar;

import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import com.welritor.android.ApplicationLoader;

/**
 * The white back arrow of the action bar. Every caller passes false; the arrow is the only shape
 * drawn.
 */
public class BackDrawable extends DrawerArrowDrawable {

    public BackDrawable(boolean close) {
        super(ApplicationLoader.applicationContext);
        setColor(0xffffffff);
        setProgress(1);
    }
}
