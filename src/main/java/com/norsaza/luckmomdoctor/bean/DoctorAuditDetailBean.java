/*
 * Describes one certificate entry read by UserNoAuditAdapter: item picks the row's text and sample
 * images (1, 2 or 3), and img_ids holds comma-separated integer file ids.
 */
package com.norsaza.luckmomdoctor.bean;

public class DoctorAuditDetailBean extends BaseBean  {

	private int item;
	private String img_ids;
	private String img_flag;
	

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public String getImg_ids() {
		return img_ids;
	}

	public void setImg_ids(String img_ids) {
		this.img_ids = img_ids;
	}

	public String getImg_flag() {
		return img_flag;
	}

	public void setImg_flag(String img_flag) {
		this.img_flag = img_flag;
	}
}
