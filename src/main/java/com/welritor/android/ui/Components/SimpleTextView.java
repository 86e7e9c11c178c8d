package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * The single-line text view of {@link com.welritor.android.ui.ActionBar.SimpleTextView}.
 */
public class SimpleTextView extends com.welritor.android.ui.ActionBar.SimpleTextView {

    public SimpleTextView(Context context) {
        super(context);
    }
}
