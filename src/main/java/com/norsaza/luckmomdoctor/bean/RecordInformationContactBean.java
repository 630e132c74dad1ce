package com.norsaza.luckmomdoctor.bean;

/**
 * 孕妇个人信息 RecordInfomationBean 的 contact
 * Data:birthday
 */
public class RecordInformationContactBean extends BaseBean {
	private String birthday;

	public String getBirthday() {
		return birthday;
	}
}
