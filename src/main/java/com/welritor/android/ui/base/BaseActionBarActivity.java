package com.welritor.android.ui.base;

import android.view.View;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.rhealth.ui.activity.BaseActivity;

/**
 * A screen with its own {@link ActionBar} view. The bar is registered by either setContentView
 * overload, gets the default styling (theme colour, back button) and is returned by
 * {@link #getMyActionBar()}. Dialog and progress handling come from {@link BaseActivity}.
 */
public class BaseActionBarActivity extends BaseActivity {

    /** Sets the content and registers the bar, which the caller places inside the content. */
    public void setContentView(View contentView, ActionBar actionBar) {
        setContentWithActionBar(contentView, actionBar);
    }

    /** Inflates the layout and registers the ActionBar it holds under {@code actionBarId}. */
    public void setContentView(int layoutResID, int actionBarId) {
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        setContentWithActionBar(contentView, (ActionBar) contentView.findViewById(actionBarId));
    }

    public ActionBar getMyActionBar() {
        return getAppActionBar();
    }

    public void needShowProgress(String message) {
        showProgress(message);
    }

    /** Does nothing when no progress dialog is shown. */
    public void needHideProgress() {
        hideProgress();
    }

    protected void setActionBarTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    protected void setActionBarColor(ActionBar actionBar, int color) {
        actionBar.setBackgroundColor(color);
    }
}
