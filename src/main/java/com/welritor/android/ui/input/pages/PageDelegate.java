package com.welritor.android.ui.input.pages;

import android.os.Bundle;

import com.welritor.android.ui.input.template.IPageTemplate;

/**
 * The host of input pages, which moves between them.
 */
public interface PageDelegate {

    void gotoPage(int page, boolean animated, IPageTemplate template, Bundle params, boolean back);
}
