/*
 * Carries a doctor's certification data: three certificate strings plus a used string, a status, a
 * reject option and a reject reason.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 医生认证
 * */
public class DoctorAuditDataBean extends BaseBean {

	/**
	 * The certificate fields are free strings with no format checked here. When unset they stay
	 * null.
	 */
	private String certificate_professional;
	private String certificate_qualification;
	private String certificate_job;

	private String used;
	/**
	 * status and reject_option are raw ints with no values defined in this code. When unset they
	 * are 0, which callers must tell apart from a real code.
	 */
	private int status;
	private int reject_option;
	private String reject_reason;

	public String getCertificate_professional() {
		return certificate_professional;
	}

	public void setCertificate_professional(String certificate_professional) {
		this.certificate_professional = certificate_professional;
	}

	public String getCertificate_qualification() {
		return certificate_qualification;
	}

	public void setCertificate_qualification(String certificate_qualification) {
		this.certificate_qualification = certificate_qualification;
	}

	public String getCertificate_job() {
		return certificate_job;
	}

	public void setCertificate_job(String certificate_job) {
		this.certificate_job = certificate_job;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReject_option() {
		return reject_option;
	}

	public void setReject_option(int reject_option) {
		this.reject_option = reject_option;
	}

	public String getReject_reason() {
		return reject_reason;
	}

	public void setReject_reason(String reject_reason) {
		this.reject_reason = reject_reason;
	}
}
