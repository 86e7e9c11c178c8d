package com.welritor.android.ui.base;

import com.welritor.android.R;
import com.welritor.android.ui.ActionBar.ActionBar;

/**
 * A screen whose action bar is dark (the primary text colour) with white title and icons, as
 * the input and step screens use it.
 */
public class DarkActionBarActivity extends BaseActionBarActivity {

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setBackgroundResource(R.color.text_primary);
    }
}
