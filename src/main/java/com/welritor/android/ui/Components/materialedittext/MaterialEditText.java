/*
 * Subclasses the library's MaterialEditText and adds no behaviour. Each of the three standard view
 * constructors forwards unchanged, so the view can be built in code or inflated from XML, with or
 * without a style.
 */
package com.welritor.android.ui.Components.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The material edit text of the served com.rengwuxian.materialedittext library.
 */
public class MaterialEditText extends com.rengwuxian.materialedittext.MaterialEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
