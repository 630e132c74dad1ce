/*
 * Read-only thanks record. gift_nums counts items of one gift_type, so the total is gift_nums
 * times the unit price of the AdvisoryThanksGiftBean with the same key; for example, 3 gifts at 5
 * give 15.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 医生收到的一条感谢：送礼用户、礼物种类（1鲜花 2锦旗 3房子）、数量与感谢内容
 */
public class UserThanksBean extends BaseBean {
	private String user_phone;
	private int gift_type;
	private int gift_nums;
	private String content;
	private int user_id;

	public String getUser_phone() {
		return user_phone;
	}

	public int getGift_type() {
		return gift_type;
	}

	public int getGift_nums() {
		return gift_nums;
	}

	public String getContent() {
		return content;
	}

	public int getUser_id() {
		return user_id;
	}
}
