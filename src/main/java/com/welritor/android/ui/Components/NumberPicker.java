/*
 * Passes the context straight to the platform picker and adds nothing of its own.
 */
package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * The platform number picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }
}
