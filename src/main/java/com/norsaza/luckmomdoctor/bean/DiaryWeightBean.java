/*
 * Read-only weight chart data: the weight list, two lists of expected bounds, the end date, a
 * left-data flag and the last menstruation date, all kept as received.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

/**
 * 体重曲线：to_date 之前的体重记录和每个点的期望体重上下限
 */
public class DiaryWeightBean extends BaseBean {

	private String to_date;
	private int exist_left_data;
	private String last_menstruation;
	/**
	 * Nothing here checks that the three lists have the same length, and any of them may be null
	 * if absent.
	 */
	private List<Double> weight;
	private List<Double> expect_weight_max;
	private List<Double> expect_weight_min;

	public String getTo_date() {
		return to_date;
	}

	public int getExist_left_data() {
		return exist_left_data;
	}

	public String getLast_menstruation() {
		return last_menstruation;
	}

	public List<Double> getWeight() {
		return weight;
	}

	public List<Double> getExpect_weight_max() {
		return expect_weight_max;
	}

	public List<Double> getExpect_weight_min() {
		return expect_weight_min;
	}
}
