/*
 * Read-only diagnosis entry with its content, doctor name and creation date, all kept as strings
 * and not parsed or checked here.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 医生诊断 client_data.diacrisis_list 的一项
 * Data:diacrisis_content:doctor_name:create_date
 */
public class DiacrisisBean extends BaseBean {
	private String diacrisis_content;
	private String doctor_name;
	private String create_date;

	public String getDiacrisis_content() {
		return diacrisis_content;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getCreate_date() {
		return create_date;
	}
}
