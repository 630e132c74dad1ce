/*
 * Read-only paging state. More pages remain while page_no is below page_total; for example, page 2
 * of 3 has one more page.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 分页信息：总页数和当前页（从1开始）
 */
public class PageInfo extends BaseBean {

	private int page_total;
	private int page_no;

	public int getPage_total() {
		return page_total;
	}

	public int getPage_no() {
		return page_no;
	}
}
