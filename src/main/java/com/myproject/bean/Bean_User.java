/*
 * The logged-in user's profile, held in AppStatus.user; the volunteer page compares getGender with
 * 100 to decide whether the add button opens the upload page. Only the header image has a setter,
 * so it alone can change after loading.
 */
package com.myproject.bean;

import java.util.List;

/**
 * 登录用户。gender 100 为家长，2 为行政老师
 */
public class Bean_User {
	private int userid;
	private String name;
	private int gender;
	private String headerimg;
	private List<Bean_Classroom> classrooms;

	public int getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public int getGender() {
		return gender;
	}

	public String getHeaderimg() {
		return headerimg;
	}

	public void setHeaderimg(String headerimg) {
		this.headerimg = headerimg;
	}

	public List<Bean_Classroom> getClassrooms() {
		return classrooms;
	}
}
