package com.welritor.android.ui.input.template;

/**
 * Describes the content an input page is opened with.
 */
public interface IPageTemplate {
}
