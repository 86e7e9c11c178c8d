/*
 * Shows a small spinning progress bar centered at the top of a bordered frame.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class RefreshCell extends FrameLayout {
    private ProgressBar progressBar;

    public RefreshCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(AppResources.Drawables.refresh_border);
        progressBar = new ProgressBar(context);
        // The bar that is added is this one, built with the platform's default progressBarStyle
        // attribute.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);

        // A 32dp square with 8dp margins on every side, pinned to the top center.
        addView(progressBar, LayoutHelper.createFrame(32, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 8, 8, 8, 8));
    }
}
