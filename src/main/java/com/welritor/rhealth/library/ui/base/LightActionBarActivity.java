package com.welritor.rhealth.library.ui.base;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.library.AppResources;

/**
 * A screen whose action bar is white with a grey back arrow and grey pressed states.
 */
public class LightActionBarActivity extends BaseActionBarActivity {

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setBackgroundColor(0xffffffff);
        actionBar.setItemsBackground(AppResources.Drawables.list_selector);
        BackDrawable back = new BackDrawable(false);
        back.setColor(0xff757575);
        actionBar.setBackButtonDrawable(back);
    }
}
