/*
 * Serializable holder for an id, an academic year id and two names, read and written through plain
 * getters and setters that do no checks.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Academic implements Serializable {
	private int id;
	/**
	 * Links to an academic year only by id; nothing here checks that the id exists.
	 */
	private int academicyearid;
	private String name;
	private String academicname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAcademicyearid() {
		return academicyearid;
	}

	public void setAcademicyearid(int academicyearid) {
		this.academicyearid = academicyearid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAcademicname() {
		return academicname;
	}

	public void setAcademicname(String academicname) {
		this.academicname = academicname;
	}

}
