/*
 * One body shape serves both /api/account/register and /api/account/resetpassword: an id number,
 * the new password and its confirmation, written under the field names.
 */
package com.myproject.model;

/**
 * 注册、重置密码请求
 */
public class Model_Register {
	private String idnumber;
	private String password;
	private String comfirmpassword;

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setComfirmpassword(String comfirmpassword) {
		this.comfirmpassword = comfirmpassword;
	}
}
