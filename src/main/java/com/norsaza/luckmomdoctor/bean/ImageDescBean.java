/*
 * Pairs an image file id, kept as a string, with its text description. Both fields are stored
 * unchecked.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 带描述的图片
 * */
public class ImageDescBean extends BaseBean {
	private String img_file_id;
	private String desc;

	public String getImg_file_id() {
		return img_file_id;
	}

	public void setImg_file_id(String img_file_id) {
		this.img_file_id = img_file_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
