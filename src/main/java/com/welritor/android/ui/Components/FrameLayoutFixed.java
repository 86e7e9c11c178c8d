/*
 * A FrameLayout that adds no behaviour. Its three constructors forward to the matching platform
 * constructors, so it can be created in code or inflated from XML, with or without a default style
 * attribute.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutFixed extends FrameLayout {

    public FrameLayoutFixed(Context context) {
        super(context);
    }

    public FrameLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutFixed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
