/*
 * Serializable record of one classroom: its id, its grade id, class and grade names, and the
 * students in it. Fields pass through plain accessors with no checks.
 */
package com.myproject.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bean_Classroom implements Serializable {

	private int classroomid;
	private int schoolgradeid;
	private String classname;
	private String schoolgrade;

	/**
	 * Starts as an empty list, so a fresh object never returns null here unless setStudents stores
	 * null. The getter returns this same list, so callers that add to it change this object.
	 */
	private List<Bean_Student> students = new ArrayList<Bean_Student>();

	public int getClassroomid() {
		return classroomid;
	}

	public void setClassroomid(int classroomid) {
		this.classroomid = classroomid;
	}

	public int getSchoolgradeid() {
		return schoolgradeid;
	}

	public void setSchoolgradeid(int schoolgradeid) {
		this.schoolgradeid = schoolgradeid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getSchoolgrade() {
		return schoolgrade;
	}

	public void setSchoolgrade(String schoolgrade) {
		this.schoolgrade = schoolgrade;
	}

	public List<Bean_Student> getStudents() {
		return students;
	}

	public void setStudents(List<Bean_Student> students) {
		this.students = students;
	}

}
