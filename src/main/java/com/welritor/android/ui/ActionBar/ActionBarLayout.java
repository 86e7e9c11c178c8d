package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

public class ActionBarLayout {

    /** A vertical container: the action bar on top, the screen's content below. */
    public static class LinearLayoutContainer extends LinearLayout {

        public LinearLayoutContainer(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
