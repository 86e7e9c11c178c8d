/*
 * Empty abstract base that adds nothing to BaseActionBarActivity.
 */
package com.welritor.rhealth.library.ui.base;

import com.welritor.android.ui.base.BaseActionBarActivity;

public abstract class BaseActivity extends BaseActionBarActivity {

}
