/*
 * Groups data that travels together: an account record, a list of coupon codes as MyQRCodeBean,
 * and the service settings as MyConsultBean. The setters store the given list and objects as they
 * are, without copying.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class DoctorPayBean extends BaseBean {

	private MyAccountBean acount_info;

	private List<MyQRCodeBean> couponlist;

	private MyConsultBean doctor_service_info;

	public List<MyQRCodeBean> getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(List<MyQRCodeBean> couponlist) {
		this.couponlist = couponlist;
	}

	public MyConsultBean getDoctor_service_info() {
		return doctor_service_info;
	}

	public void setDoctor_service_info(MyConsultBean doctor_service_info) {
		this.doctor_service_info = doctor_service_info;
	}

	public MyAccountBean getAcount_info() {
		return acount_info;
	}

	public void setAcount_info(MyAccountBean acount_info) {
		this.acount_info = acount_info;
	}
}
