package com.welritor.rhealth.library.ui.base;

/**
 * The library's name for the framework screen with a dark action bar.
 */
public class DarkActionBarActivity extends com.welritor.android.ui.base.DarkActionBarActivity {

}
