/*
 * Holds an id, a date string and four double values indexed by type 1 to 4. Nothing here checks
 * their range or ties them to a unit.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 血糖区域范围
 * */
public class BloodSugarPercentBean extends BaseBean {
	/**
	 * A long id; when unset, it and the four doubles default to 0.
	 */
	private long id;
	private String bs_date;
	/**
	 * Four parallel values, one per type index. The bean enforces no relation between them, such
	 * as a fixed total.
	 */
	private double bs_type_1;
	private double bs_type_2;
	private double bs_type_3;
	private double bs_type_4;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBs_date() {
		return bs_date;
	}

	public void setBs_date(String bs_date) {
		this.bs_date = bs_date;
	}

	public double getBs_type_1() {
		return bs_type_1;
	}

	public void setBs_type_1(double bs_type_1) {
		this.bs_type_1 = bs_type_1;
	}

	public double getBs_type_2() {
		return bs_type_2;
	}

	public void setBs_type_2(double bs_type_2) {
		this.bs_type_2 = bs_type_2;
	}

	public double getBs_type_3() {
		return bs_type_3;
	}

	public void setBs_type_3(double bs_type_3) {
		this.bs_type_3 = bs_type_3;
	}

	public double getBs_type_4() {
		return bs_type_4;
	}

}
