/*
 * Carries the content and time of the latest message in a thread, as built by
 * MessageManager.getRecentMsgToThread. The content is fixed at construction and the time is set
 * afterwards.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 一次咨询的最近一条聊天记录
 */
public class ChartHisBean extends BaseBean {
	private String content;
	/** 消息时间 yyyy-MM-dd HH:mm:ss */
	private String noticeTime;

	public ChartHisBean(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
}
