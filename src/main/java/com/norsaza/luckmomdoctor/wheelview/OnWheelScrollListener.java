/*
 * Callbacks marking when a wheel's scrolling starts and when it finishes.
 */
package com.norsaza.luckmomdoctor.wheelview;

public interface OnWheelScrollListener {

    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);
}
