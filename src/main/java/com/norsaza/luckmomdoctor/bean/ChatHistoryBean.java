package com.norsaza.luckmomdoctor.bean;

/**
 * 服务器上的一条聊天记录：msg 为消息的 XML（message 标签带 from、time 属性，body 为内容）
 */
public class ChatHistoryBean extends BaseBean {

	private String msg;

	public String getMsg() {
		return msg;
	}
}
