/*
 * Read-only value that pairs a gift kind with its unit price; it has no setters.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 感谢礼物种类：key 1鲜花 2锦旗 3房子，unit_price 单价
 */
public class AdvisoryThanksGiftBean extends BaseBean {
	private int key;
	private int unit_price;

	public int getKey() {
		return key;
	}

	public int getUnit_price() {
		return unit_price;
	}
}
