package com.norsaza.luckmomdoctor.bean;

import java.util.List;

/**
 * 体重图表数据 /weight/get30DaysWeight, /weight/getNearDaysWeight
 * Data:to_date:exist_left_data:last_menstruation:weight:expect_weight_max:expect_weight_min
 * weight 与 expect_weight_* 每天一个值（到 to_date 为止），没有记录的一天为 0
 */
public class DiaryWeightBean extends BaseBean {
	private String to_date;
	private int exist_left_data;
	private String last_menstruation;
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
