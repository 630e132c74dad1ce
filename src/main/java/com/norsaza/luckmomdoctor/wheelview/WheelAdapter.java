/*
 * Supplies a wheel with its item count, the text of each item by index, and a maximum length.
 */
package com.norsaza.luckmomdoctor.wheelview;

public interface WheelAdapter {

    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
