/*
 * Login request body; Gson writes the three fields as JSON under their own names when
 * RetrofitUtils posts it to /api/account/login.
 */
package com.myproject.model;

/**
 * 登录请求
 */
public class Model_Login {
	private String account;
	private String password;
	private String getui_clientid;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGetui_clientid(String getui_clientid) {
		this.getui_clientid = getui_clientid;
	}
}
