/*
 * Read-only title and url pair for one guide entry.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 使用指南的一项 /system/getUserGuideList
 * Data:title:url（相对站点根的网页地址）
 */
public class FaqBean extends BaseBean {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
