/*
 * Describes a consult service together with the offering doctor's profile. The service part holds
 * its id, name, times and days, message and day limits, a list price and a custom price, a
 * description and a status. The doctor part holds the hospital, name, rank, department, doctor id
 * and duty. DoctorPayBean carries one of these as its service info, and every field is a plain
 * stored value with no checks.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 我的服务
 * */
public class MyConsultBean extends BaseBean {
	/**
	 * belong_doctor_id and doctor_id are kept separately, and nothing here makes them equal.
	 */
	private int belong_doctor_id;
	private int service_id;
	private String name;
	private int times;
	private int days;
	private int ds_id;
	/**
	 * limited_msg and limited_days are plain ints. The bean does not apply them against times or
	 * days.
	 */
	private int limited_msg;
	private int limited_days;
	/**
	 * Both prices are doubles, and the bean does not choose between them. Callers decide whether
	 * custom_price overrides price, and an unset price reads 0.0.
	 */
	private double price;
	private double custom_price;
	private String description;
	/**
	 * status is a raw int with no values defined here.
	 */
	private int status;
	private String hospital;
	private String real_name;
	private String doc_rank_name;
	private String depart;
	private int doctor_id;
	private String duty;

	public int getBelong_doctor_id() {
		return belong_doctor_id;
	}

	public void setBelong_doctor_id(int belong_doctor_id) {
		this.belong_doctor_id = belong_doctor_id;
	}

	public int getService_id() {
		return service_id;
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getDs_id() {
		return ds_id;
	}

	public void setDs_id(int ds_id) {
		this.ds_id = ds_id;
	}

	public int getLimited_msg() {
		return limited_msg;
	}

	public void setLimited_msg(int limited_msg) {
		this.limited_msg = limited_msg;
	}


	public int getLimited_days() {
		return limited_days;
	}

	public void setLimited_days(int limited_days) {
		this.limited_days = limited_days;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getCustom_price() {
		return custom_price;
	}

	public void setCustom_price(double custom_price) {
		this.custom_price = custom_price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getDoc_rank_name() {
		return doc_rank_name;
	}

	public void setDoc_rank_name(String doc_rank_name) {
		this.doc_rank_name = doc_rank_name;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public int getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

}
