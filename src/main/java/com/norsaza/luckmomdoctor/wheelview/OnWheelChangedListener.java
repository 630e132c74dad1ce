/*
 * Callback a wheel uses to report a change from an old value to a new one.
 */
package com.norsaza.luckmomdoctor.wheelview;

public interface OnWheelChangedListener {
    public void onChanged(WheelView wheel,  int oldValue, int newValue);
}
