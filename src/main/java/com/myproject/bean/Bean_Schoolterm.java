/*
 * Serializable record of one school term: its id, name, grade name, and whether it is the current
 * term.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Schoolterm implements Serializable {
	private int schooltermid;
	private String schooltermname;
	/**
	 * Defaults to false, so a term is only current once setIscurrent(true) has been called.
	 */
	private boolean iscurrent;
	private String schoolgradename;

	public int getSchooltermid() {
		return schooltermid;
	}

	public void setSchooltermid(int schooltermid) {
		this.schooltermid = schooltermid;
	}

	public String getSchooltermname() {
		return schooltermname;
	}

	public void setSchooltermname(String schooltermname) {
		this.schooltermname = schooltermname;
	}

	public boolean isIscurrent() {
		return iscurrent;
	}

	public void setIscurrent(boolean iscurrent) {
		this.iscurrent = iscurrent;
	}

	public String getSchoolgradename() {
		return schoolgradename;
	}

	public void setSchoolgradename(String schoolgradename) {
		this.schoolgradename = schoolgradename;
	}

}
