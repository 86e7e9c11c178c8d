package com.welritor.rhealth.ui.components.weelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    /**
     * 获取最大长度
     */
    int getMaximumLength();
    /**
     * 获取条目个数
     */
    int getItemsCount();

    /**
     * Gets a wheel item text
     */
    String getItem(int index);

}
