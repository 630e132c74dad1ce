/*
 * Holds the logged-in doctor's profile. LMApplication saves and restores the whole object as JSON,
 * password included, and derives the login uid from doctor_id and the chat username from
 * doctor_phone. Only phone, password, real name, status and register have setters.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 医生信息（/doctor/login 的返回），登录后连同密码保存在 LMApplication 里
 */
public class DoctorBean extends BaseBean {

	/**
	 * Returned by LMApplication.getLoginUid, where 0 also means no doctor, so a real id of 0
	 * cannot be told apart from that case.
	 */
	private int doctor_id;
	/**
	 * Together with password, it must be non-null for LMApplication.initLoginInfo to allow
	 * auto-login.
	 */
	private String doctor_phone;
	/** 登录密码，由客户端在登录成功后写入 */
	private String password;
	private String real_name;
	private String hospital;
	private String hospital_rank_name;
	private String depart;
	private String duty;
	private String doc_rank_name;
	private String skill;
	private String introduce;
	/**
	 * Kept as a string as received, not as a number.
	 */
	private String follow_cnt;
	/** 认证状态 0:未提交 1:审核中 2:已通过 3:未通过 */
	private int status;
	/** 待支付的数目 */
	private int havetopay;
	/**
	 * Has no getter, so it is read back only through serialisation such as the Gson JSON.
	 */
	private boolean register;
	/** 旧版登录界面按它跳转：审核状态、是否已进入过、驳回的证件和原因 */
	private DoctorAuditDataBean audit_data;

	public int getDoctor_id() {
		return doctor_id;
	}

	public String getDoctor_phone() {
		return doctor_phone;
	}

	public void setDoctor_phone(String doctor_phone) {
		this.doctor_phone = doctor_phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getHospital() {
		return hospital;
	}

	public String getHospital_rank_name() {
		return hospital_rank_name;
	}

	public String getDepart() {
		return depart;
	}

	public String getDuty() {
		return duty;
	}

	public String getDoc_rank_name() {
		return doc_rank_name;
	}

	public String getSkill() {
		return skill;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getFollow_cnt() {
		return follow_cnt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getHavetopay() {
		return havetopay;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public DoctorAuditDataBean getAudit_data() {
		return audit_data;
	}
}
