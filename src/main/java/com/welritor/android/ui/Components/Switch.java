package com.welritor.android.ui.Components;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

/**
 * The appcompat switch.
 */
public class Switch extends SwitchCompat {

    public Switch(Context context) {
        super(context);
    }

    /** Measures and lays the switch out again. */
    public void resetLayout() {
        requestLayout();
    }
}
