/*
 * Read-only timeline day holding its date, its month text and the list of that day's entries; the
 * list may be null.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

/**
 * 孕期日记时间轴的一天 /users/getTimeLineDataByMonth 中 month_data_list 的一项
 * Data:date(yyyy-MM-dd):month(yyyy-MM):date_data_list
 */
public class PregnantDiaryMonthBean extends BaseBean {
	private String date;
	private String month;
	private List<PregnantDiaryDayBean> date_data_list;

	public String getDate() {
		return date;
	}

	public String getMonth() {
		return month;
	}

	public List<PregnantDiaryDayBean> getDate_data_list() {
		return date_data_list;
	}
}
