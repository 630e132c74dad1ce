package com.norsaza.luckmomdoctor.bean;

import com.google.gson.JsonObject;

/**
 * 接口返回的外层：status 为 0 时成功，data 里是 BIZDATA 或 ERROR
 */
public class ResultBean {

	private int status;
	private JsonObject data;

	public int getStatus() {
		return status;
	}

	public JsonObject getData() {
		return data;
	}
}
