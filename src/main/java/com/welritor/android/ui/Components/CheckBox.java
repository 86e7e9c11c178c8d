package com.welritor.android.ui.Components;

import android.content.Context;
import android.widget.ImageView;

/**
 * A check mark drawn from the given drawable; callers show or hide it.
 */
public class CheckBox extends ImageView {

    public CheckBox(Context context, int resId) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(resId);
    }
}
