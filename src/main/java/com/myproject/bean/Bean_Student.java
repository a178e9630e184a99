/*
 * A student's id and name; Serializable so it can travel as an Intent or Bundle extra.
 */
package com.myproject.bean;

import java.io.Serializable;

/**
 * 学生
 */
public class Bean_Student implements Serializable {
	private int stuid;
	private String stuname;

	public int getStuid() {
		return stuid;
	}

	public String getStuname() {
		return stuname;
	}
}
