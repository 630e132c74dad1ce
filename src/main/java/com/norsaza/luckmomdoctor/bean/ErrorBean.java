/*
 * Read-only error code and message, except that setError_info lets callers replace the message.
 * error_code is a string, so codes are compared with equals and keep their leading zeros.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 接口返回的错误信息：data.ERROR 里的 error_code / error_info
 */
public class ErrorBean extends BaseBean {

	/** "000001" 表示未登录 */
	private String error_code;
	private String error_info;

	public String getError_code() {
		return error_code;
	}

	public String getError_info() {
		return error_info;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}
}
