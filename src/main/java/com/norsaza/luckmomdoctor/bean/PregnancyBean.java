/*
 * Read-only header data for a pregnancy diary, except the diagnosis list, which callers may
 * replace. All dates are strings as received.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

/**
 * 孕妇日记头部信息 /users/getTimeLineDataByMonth 的 client_data
 * Data:backname:user_name:real_name:birthday:last_menstruation:diacrisis_list
 */
public class PregnancyBean extends BaseBean {
	private String backname;
	private String user_name;
	private String real_name;
	private String birthday;
	private String last_menstruation;
	/**
	 * May be null when absent, and setDiacrisis_list lets a caller swap in another list.
	 */
	private List<DiacrisisBean> diacrisis_list;

	public String getBackname() {
		return backname;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getLast_menstruation() {
		return last_menstruation;
	}

	public List<DiacrisisBean> getDiacrisis_list() {
		return diacrisis_list;
	}

	public void setDiacrisis_list(List<DiacrisisBean> diacrisis_list) {
		this.diacrisis_list = diacrisis_list;
	}
}
