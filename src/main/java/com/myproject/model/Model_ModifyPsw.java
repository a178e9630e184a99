/*
 * Change-password body sent by RetrofitUtils.setModifyPsw; it has only setters, and the field
 * names become the JSON keys exactly as written.
 */
package com.myproject.model;

/**
 * 修改密码请求
 */
public class Model_ModifyPsw {
	private String oldpassword;
	private String password;
	private String comfirmpassword;

	public void setOldpassword(String oldpassword) {
		this.oldpassword = oldpassword;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setComfirmpassword(String comfirmpassword) {
		this.comfirmpassword = comfirmpassword;
	}
}
