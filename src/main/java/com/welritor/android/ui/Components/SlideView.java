package com.welritor.android.ui.Components;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * One page of a paged screen (guide, step or input pages). The hosting activity shows one page at
 * a time and forwards its lifecycle and navigation to it; every hook here does nothing by default.
 */
public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        super(context);
    }

    public void setParams(Bundle params) {
    }

    public void onShow() {
    }

    public void onBackPressed() {
    }

    public void onNextPressed() {
    }

    /** The action bar title while this page is shown. */
    public String getHeaderName() {
        return "";
    }

    public boolean needBackButton() {
        return false;
    }

    public boolean needNextButton() {
        return false;
    }

    public void saveStateParams(Bundle bundle) {
    }

    public void restoreStateParams(Bundle bundle) {
    }

    public void onDestroyActivity() {
    }
}
