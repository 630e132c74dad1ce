/*
 * Read-only contact details. occupation and education are numeric codes, and work_field is a
 * comma-separated string of codes that callers split to read each one.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 孕妇个人信息 RecordInfomationBean 的 contact
 * Data:birthday:real_name:occupation(1-10):work_field("0,2"):education(0-4)
 */
public class RecordInformationContactBean extends BaseBean {
	private String birthday;
	private String real_name;
	private int occupation;
	private String work_field;
	private int education;

	public String getBirthday() {
		return birthday;
	}

	public String getReal_name() {
		return real_name;
	}

	public int getOccupation() {
		return occupation;
	}

	public String getWork_field() {
		return work_field;
	}

	public int getEducation() {
		return education;
	}
}
