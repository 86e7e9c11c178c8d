package com.welritor.android.ui.input.pages;

import android.content.Context;
import android.os.Bundle;

import com.welritor.android.ui.Components.SlideView;
import com.welritor.android.ui.input.template.IPageTemplate;

/**
 * A page of a PageInputBaseActivity.
 */
public abstract class InputPage extends SlideView {

    public InputPage(Context context) {
        super(context);
    }

    /** Called when the page is shown; {@code fromPage} is the index of the page left. */
    public void setParams(IPageTemplate template, int fromPage, Bundle params) {
        setParams(params);
    }

    /** True when back on this page closes the screen instead of going to {@link #onBackPressed()}. */
    public abstract boolean needFinish();
}
