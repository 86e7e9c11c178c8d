package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * A single-line text with an optional drawable on its left. Text sizes are in dp.
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setCompoundDrawablePadding(AndroidUtilities.dp(4));
    }

    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /** The view becomes the drawable's callback, so an animated drawable redraws; null removes it. */
    public void setLeftDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
