/*
 * Mutable username and password pair. LMApplication.getLoginConfig keeps one instance and
 * overwrites both fields whenever a doctor is saved.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 聊天服务器的登录账号和密码
 */
public class LoginConfig extends BaseBean {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
