/*
 * Maps index i to the text of minValue + i. The count is maxValue - minValue + 1; any index
 * outside it gives null. getMaximumLength compares the text of both ends, so a minus sign is
 * counted, e.g. -10..5 gives 3.
 */
package com.norsaza.luckmomdoctor.wheelview;

/**
 * 数字滚轮的数据：从 minValue 到 maxValue 的整数，下标 0 是 minValue
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
