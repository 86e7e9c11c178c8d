/*
 * Lets a tab child be told whether it is the selected tab.
 */
package com.welritor.rhealth.ui.components;

public interface ITabCell {
    void onSelectChanged(boolean selected);
}
