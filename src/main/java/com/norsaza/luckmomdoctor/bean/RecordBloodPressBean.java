/*
 * Read-only blood pressure reading for one time of day, with systolic and diastolic as ints and no
 * range checks.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 指标列表一天里的一次血压（RecordKPIBean 的 bp_data）
 * Data:bp_type(1 早 2 中 3 晚):bp_systolic:bp_diastolic
 */
public class RecordBloodPressBean extends BaseBean {
	private int bp_type;
	private int bp_systolic;
	private int bp_diastolic;

	public int getBp_type() {
		return bp_type;
	}

	public int getBp_systolic() {
		return bp_systolic;
	}

	public int getBp_diastolic() {
		return bp_diastolic;
	}
}
