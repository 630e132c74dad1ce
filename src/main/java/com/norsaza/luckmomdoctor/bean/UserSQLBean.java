/*
 * One notice, in the format shared by the local table, the server list and push extras. The
 * three-argument constructor fills only id, server_client and from_user_type, and the other fields
 * stay 0 or null until set.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 一条消息通知（lm_notice 表的一行，也是 /system/getmynotice 和推送附加数据的格式）
 */
public class UserSQLBean extends BaseBean {

	private int id;
	private int server_client;
	private int from_user_type;
	/**
	 * Neither constructor sets this field and it has no setter, the same as other_datatype, so it
	 * keeps its default unless filled by parsing.
	 */
	private int from_user_id;
	private int other_id;
	private int notice_type;
	private String notice_content;
	private int other_datatype;

	public UserSQLBean() {
	}

	public UserSQLBean(int id, int server_client, int from_user_type) {
		this.id = id;
		this.server_client = server_client;
		this.from_user_type = from_user_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServer_client() {
		return server_client;
	}

	public int getFrom_user_type() {
		return from_user_type;
	}

	public int getFrom_user_id() {
		return from_user_id;
	}

	public int getOther_id() {
		return other_id;
	}

	public void setOther_id(int other_id) {
		this.other_id = other_id;
	}

	public int getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public int getOther_datatype() {
		return other_datatype;
	}
}
