/*
 * Read-only question row from the quick-ask list.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 问答列表的一条提问（/reply/getQuickAsk）
 */
public class WenDaBean extends BaseBean {
	private int question_id;
	/** 悬赏金额 */
	private String price;
	private String content;
	/** 提问者类型 1:用户 2:医生 */
	private int user_type;
	private int user_id;
	private String user_name;
	private String user_phone;
	/** 提问时间（秒） */
	private long add_time;
	/** 图片ID，逗号分隔 */
	private String img_file_ids;

	public int getQuestion_id() {
		return question_id;
	}

	public String getPrice() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public int getUser_type() {
		return user_type;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public long getAdd_time() {
		return add_time;
	}

	public String getImg_file_ids() {
		return img_file_ids;
	}
}
