/*
 * Serializable record of one school grade within an academic year: grade id, name and order, the
 * year's id and name, and the grade's school terms. Fields pass through plain accessors with no
 * checks.
 */
package com.myproject.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bean_Semester implements Serializable {

	private int schoolgradeid;
	private String schoolgradename;
	/**
	 * Only stored; nothing here sorts by it, so callers must order grades themselves.
	 */
	private int schoolgradeorder;
	private int academicyearid;
	private String academicyearname;
	/**
	 * Starts empty rather than null, and the getter returns this same list, so changes through it
	 * affect this object.
	 */
	private List<Bean_Schoolterm> schoolterms = new ArrayList<Bean_Schoolterm>();

	public int getSchoolgradeid() {
		return schoolgradeid;
	}

	public void setSchoolgradeid(int schoolgradeid) {
		this.schoolgradeid = schoolgradeid;
	}

	public String getSchoolgradename() {
		return schoolgradename;
	}

	public void setSchoolgradename(String schoolgradename) {
		this.schoolgradename = schoolgradename;
	}

	public int getSchoolgradeorder() {
		return schoolgradeorder;
	}

	public void setSchoolgradeorder(int schoolgradeorder) {
		this.schoolgradeorder = schoolgradeorder;
	}

	public int getAcademicyearid() {
		return academicyearid;
	}

	public void setAcademicyearid(int academicyearid) {
		this.academicyearid = academicyearid;
	}

	public String getAcademicyearname() {
		return academicyearname;
	}

	public void setAcademicyearname(String academicyearname) {
		this.academicyearname = academicyearname;
	}

	public List<Bean_Schoolterm> getSchoolterms() {
		return schoolterms;
	}

	public void setSchoolterms(List<Bean_Schoolterm> schoolterms) {
		this.schoolterms = schoolterms;
	}

}
