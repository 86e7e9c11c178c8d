/*
 * Declares an abstract activity base that adds nothing to PageInputBaseActivity and keeps its page
 * type bound to InputPage.
 */
package com.welritor.rhealth.library.ui.input;

import com.welritor.android.ui.input.PageInputBaseActivity;
import com.welritor.android.ui.input.pages.InputPage;

public abstract class PageInputActivity<V extends InputPage> extends PageInputBaseActivity<V> {
}
