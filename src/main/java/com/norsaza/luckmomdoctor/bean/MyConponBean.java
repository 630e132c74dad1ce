/*
 * Describes a coupon definition: its name and service type, the deduction amount, counts and
 * bounds for generating and scanning, validity in days and as date strings, and the owning doctor
 * and publishing user. It also carries a shuffle code and a producer id. Every field is read and
 * written through a plain getter and setter, with no validation or derived values.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 我的优惠券
 * */
public class MyConponBean extends BaseBean {
	private String name;
	private int service_type;
	/**
	 * deduct_money is a String here, while MyQRCodeBean keeps a field of the same name as a
	 * double, so code that moves the amount between them must parse or format it.
	 */
	private String deduct_money;
	/**
	 * The bean enforces no relation between these counts. For example, it does not check that the
	 * generated count stays within capacity or that generate_min is at most generate_max, and
	 * every setter stores any int.
	 */
	private int capacity_count;
	private int generrated_count;
	private int generate_min;
	private int generate_max;
	private int user_scan_max;
	/**
	 * delay_days and effect_days are plain day counts. The bean does not derive the date strings
	 * below from them.
	 */
	private int delay_days;
	private int effect_days;
	/**
	 * Dates are kept as strings with no format checked, and they stay null until set.
	 */
	private String expired_date;
	private String effect_date;
	private int belong_doctor_id;
	private int for_user_type;
	/**
	 * star_flag and effected are int flags whose values are not defined here. When unset they read
	 * 0.
	 */
	private int star_flag;
	private int effected;
	/**
	 * The publishing user is stored as a separate id, type and name, and nothing keeps these three
	 * consistent with one another.
	 */
	private int publish_user_id;
	private int publish_user_type;
	private String publish_user_name;
	private String shuffle_code;
	private int producer_id;

	public String getShuffle_code() {
		return shuffle_code;
	}

	public void setShuffle_code(String shuffle_code) {
		this.shuffle_code = shuffle_code;
	}

	public int getProducer_id() {
		return producer_id;
	}

	public void setProducer_id(int producer_id) {
		this.producer_id = producer_id;
	}

	public int getPublish_user_type() {
		return publish_user_type;
	}

	public void setPublish_user_type(int publish_user_type) {
		this.publish_user_type = publish_user_type;
	}

	public int getPublish_user_id() {
		return publish_user_id;
	}

	public void setPublish_user_id(int publish_user_id) {
		this.publish_user_id = publish_user_id;
	}

	public String getPublish_user_name() {
		return publish_user_name;
	}

	public void setPublish_user_name(String publish_user_name) {
		this.publish_user_name = publish_user_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDeduct_money() {
		return deduct_money;
	}

	public void setDeduct_money(String deduct_money) {
		this.deduct_money = deduct_money;
	}

	public int getCapacity_count() {
		return capacity_count;
	}

	public void setCapacity_count(int capacity_count) {
		this.capacity_count = capacity_count;
	}

	public int getGenerrated_count() {
		return generrated_count;
	}

	public void setGenerrated_count(int generrated_count) {
		this.generrated_count = generrated_count;
	}

	public int getGenerate_min() {
		return generate_min;
	}

	public void setGenerate_min(int generate_min) {
		this.generate_min = generate_min;
	}

	public int getGenerate_max() {
		return generate_max;
	}

	public void setGenerate_max(int generate_max) {
		this.generate_max = generate_max;
	}

	public int getUser_scan_max() {
		return user_scan_max;
	}

	public void setUser_scan_max(int user_scan_max) {
		this.user_scan_max = user_scan_max;
	}

	public int getDelay_days() {
		return delay_days;
	}

	public void setDelay_days(int delay_days) {
		this.delay_days = delay_days;
	}

	public int getEffect_days() {
		return effect_days;
	}

	public void setEffect_days(int effect_days) {
		this.effect_days = effect_days;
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

	public int getFor_user_type() {
		return for_user_type;
	}

	public void setFor_user_type(int for_user_type) {
		this.for_user_type = for_user_type;
	}

	public int getStar_flag() {
		return star_flag;
	}

	public void setStar_flag(int star_flag) {
		this.star_flag = star_flag;
	}
}
