/*
 * A grade with its id, its name and its classrooms; with no setters, the fields can only be filled
 * by reflection-based reading such as Gson's.
 */
package com.myproject.bean;

import java.util.List;

/**
 * 年级及其班级
 */
public class Bean_Grade {
	private int gradeid;
	private String gradename;
	private List<Bean_Classroom> classrooms;

	public int getGradeid() {
		return gradeid;
	}

	public String getGradename() {
		return gradename;
	}

	public List<Bean_Classroom> getClassrooms() {
		return classrooms;
	}
}
