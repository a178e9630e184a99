/*
 * Serializable settings for one project: a school term stage code, a type id, a period type code
 * and text, the limiting school terms as a string, a score-counting method code and text, and a
 * name. Every field is stored and returned as given, with no checks.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Project implements Serializable {

	/**
	 * Stored as an int; nothing here maps it to the boolean flag that Adapter_Value takes.
	 */
	private int schooltermstage;
	private int typeid;
	private int peroidtype;
	private String peroidtypetxt;
	/**
	 * Kept as one raw string; nothing here splits or parses it.
	 */
	private String limitschoolterms;
	/**
	 * Its code and countscoremethodtxt are set separately, so they can disagree unless callers set
	 * both.
	 */
	private int countscoremethod;
	private String countscoremethodtxt;
	private String name;

	public int getSchooltermstage() {
		return schooltermstage;
	}

	public void setSchooltermstage(int schooltermstage) {
		this.schooltermstage = schooltermstage;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getPeroidtype() {
		return peroidtype;
	}

	public void setPeroidtype(int peroidtype) {
		this.peroidtype = peroidtype;
	}

	public int getCountscoremethod() {
		return countscoremethod;
	}

	public void setCountscoremethod(int countscoremethod) {
		this.countscoremethod = countscoremethod;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeroidtypetxt() {
		return peroidtypetxt;
	}

	public void setPeroidtypetxt(String peroidtypetxt) {
		this.peroidtypetxt = peroidtypetxt;
	}

	public String getLimitschoolterms() {
		return limitschoolterms;
	}

	public void setLimitschoolterms(String limitschoolterms) {
		this.limitschoolterms = limitschoolterms;
	}

	public String getCountscoremethodtxt() {
		return countscoremethodtxt;
	}

	public void setCountscoremethodtxt(String countscoremethodtxt) {
		this.countscoremethodtxt = countscoremethodtxt;
	}

}
