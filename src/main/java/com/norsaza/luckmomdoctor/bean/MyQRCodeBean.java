/*
 * Describes one coupon code held by a user, as listed in DoctorPayBean's coupon list. It holds the
 * code string and name, the service type and a double deduction amount, and validity as date
 * strings plus effected and expired ints. It also records the coupon, producer, doctor and owner
 * ids, along with how it was obtained. Fields are stored and returned without checks.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 我的服务券码
 * */
public class MyQRCodeBean extends BaseBean {
	/**
	 * coupon_no is a string, so codes keep any leading zeros or letters.
	 */
	private String coupon_no;
	private int effected;
	private int service_type;
	/**
	 * The deduction is a double, unlike the String amount in MyConponBean, so floating point
	 * rounding applies to sums of it.
	 */
	private double deduct_money;
	/**
	 * Dates are unvalidated strings. The bean does not derive expired from expired_date, so the
	 * two can disagree.
	 */
	private String expired_date;
	private String effect_date;
	private int belong_doctor_id;
	private int got_by_logid;
	private int expired;
	private int doctor_id;
	private int coupon_id;
	/**
	 * The owner is recorded as a type and an id pair, both 0 when unset.
	 */
	private int owner_user_type;
	private int owner_user_id;
	private String name;
	private int producer_id;
	private String doctor_name;

	public int getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}

	public int getOwner_user_type() {
		return owner_user_type;
	}

	public void setOwner_user_type(int owner_user_type) {
		this.owner_user_type = owner_user_type;
	}

	public int getOwner_user_id() {
		return owner_user_id;
	}

	public void setOwner_user_id(int owner_user_id) {
		this.owner_user_id = owner_user_id;
	}

	public int getProducer_id() {
		return producer_id;
	}

	public void setProducer_id(int producer_id) {
		this.producer_id = producer_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoupon_no() {
		return coupon_no;
	}

	public void setCoupon_no(String coupon_no) {
		this.coupon_no = coupon_no;
	}

	public int getEffected() {
		return effected;
	}

	public void setEffected(int effected) {
		this.effected = effected;
	}

	public int getService_type() {
		return service_type;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public double getDeduct_money() {
		return deduct_money;
	}

	public void setDeduct_money(double deduct_money) {
		this.deduct_money = deduct_money;
	}

	public String getExpired_date() {
		return expired_date;
	}

	public void setExpired_date(String expired_date) {
		this.expired_date = expired_date;
	}

	public String getEffect_date() {
		return effect_date;
	}

	public void setEffect_date(String effect_date) {
		this.effect_date = effect_date;
	}

	public int getBelong_doctor_id() {
		return belong_doctor_id;
	}

	public void setBelong_doctor_id(int belong_doctor_id) {
		this.belong_doctor_id = belong_doctor_id;
	}

	public int getGot_by_logid() {
		return got_by_logid;
	}

	public void setGot_by_logid(int got_by_logid) {
		this.got_by_logid = got_by_logid;
	}

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public int getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
}
