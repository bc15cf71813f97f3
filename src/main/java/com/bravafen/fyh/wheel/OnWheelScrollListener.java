package com.bravafen.fyh.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() Method is called when the Wheel started scrolling
 * <p>The onScrollingFinished() Method is called when the Wheel stopped scrolling
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
