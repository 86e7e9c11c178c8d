package com.welritor.rhealth.ui.components.weelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel view starts scrolling
 * <p>The onScrollingFinished() method is called when the wheel view finishes scrolling
 * <p>Wheel scrolling event listener
 */
public interface OnWheelScrollListener {
    /** Callback method to be invoked when wheel view scrolling started. */
    void onScrollingStarted(WheelView wheel);

    /** Callback method to be invoked when wheel view scrolling finished. */
    void onScrollingFinished(WheelView wheel);
}
