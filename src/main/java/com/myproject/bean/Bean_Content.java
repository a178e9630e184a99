/*
 * Serializable description of one evaluation item: id, name, two icon paths, a label code and
 * text, the grades it fits, and a set of per-role fields. For parents, course teachers, main
 * teachers and admin teachers it holds whether that role can evaluate, a method code and the
 * method's text. Icon getters prefix the stored path with the server base address from
 * RetrofitUtils at call time, while setters store the bare path. Every other field is returned
 * exactly as stored.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Content implements Serializable {
	private int itemid;
	private String itemname;
	private String activeicon;
	private String inactiveicon;
	private int label;
	private String labeltxt;
	/**
	 * Null until set, because the field has no initializer; callers must check before reading its
	 * length.
	 */
	private int[] fitschoolgrades;
	/**
	 * Each role group below keeps its code and its text in separate fields, and setting one never
	 * updates the other.
	 */
	private boolean parent_canevaluate;
	private int parent_evaluatemthod;
	private String parent_evaluatemthodtxt;
	private boolean courceteacher_canevaluate;
	private int courceteacher_evaluatemethod;
	private String courceteacher_evaluatemethodtxt;
	private boolean mainteacher_canevaluate;
	private int mainteacher_evaluatemethod;
	private String mainteacher_evaluatemethodtxt;
	private boolean adminteacher_canevaluate;
	private int adminteacher_evaluatemthod;
	private String adminteacher_evaluatemthodtxt;
	/**
	 * Null until set; the getter returns the stored array itself, so changes to its elements show
	 * up here.
	 */
	private Bean_Courceteachers[] courceteachers;

	public Bean_Courceteachers[] getCourceteachers() {
		return courceteachers;
	}

	public void setCourceteachers(Bean_Courceteachers[] courceteachers) {
		this.courceteachers = courceteachers;
	}

	/**
	 * Prefixes the stored relative path with the server's base address. A null path yields the base
	 * followed by "null".
	 */
	public String getActiveicon() {
		return com.myproject.retrofit2.RetrofitUtils.getBaseUrl() + activeicon;
	}

	public void setActiveicon(String activeicon) {
		// Stores the path as given; passing the result of getActiveicon back in would prefix the
		// base address twice.
		this.activeicon = activeicon;
	}

	public String getInactiveicon() {
		// Built the same way as getActiveicon, so a null path also ends in "null".
		return com.myproject.retrofit2.RetrofitUtils.getBaseUrl() + inactiveicon;
	}

	public void setInactiveicon(String inactiveicon) {
		this.inactiveicon = inactiveicon;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public int getLabel() {
		return label;
	}

	public void setLabel(int label) {
		this.label = label;
	}

	public String getLabeltxt() {
		return labeltxt;
	}

	public void setLabeltxt(String labeltxt) {
		this.labeltxt = labeltxt;
	}

	public int[] getFitschoolgrades() {
		return fitschoolgrades;
	}

	public void setFitschoolgrades(int[] fitschoolgrades) {
		this.fitschoolgrades = fitschoolgrades;
	}

	public boolean isParent_canevaluate() {
		return parent_canevaluate;
	}

	public void setParent_canevaluate(boolean parent_canevaluate) {
		this.parent_canevaluate = parent_canevaluate;
	}

	public int getParent_evaluatemthod() {
		return parent_evaluatemthod;
	}

	public void setParent_evaluatemthod(int parent_evaluatemthod) {
		this.parent_evaluatemthod = parent_evaluatemthod;
	}

	public String getParent_evaluatemthodtxt() {
		return parent_evaluatemthodtxt;
	}

	public void setParent_evaluatemthodtxt(String parent_evaluatemthodtxt) {
		this.parent_evaluatemthodtxt = parent_evaluatemthodtxt;
	}

	public boolean isCourceteacher_canevaluate() {
		return courceteacher_canevaluate;
	}

	public void setCourceteacher_canevaluate(boolean courceteacher_canevaluate) {
		this.courceteacher_canevaluate = courceteacher_canevaluate;
	}

	public int getCourceteacher_evaluatemethod() {
		return courceteacher_evaluatemethod;
	}

	public void setCourceteacher_evaluatemethod(int courceteacher_evaluatemethod) {
		this.courceteacher_evaluatemethod = courceteacher_evaluatemethod;
	}

	public String getCourceteacher_evaluatemethodtxt() {
		return courceteacher_evaluatemethodtxt;
	}

	public void setCourceteacher_evaluatemethodtxt(
			String courceteacher_evaluatemethodtxt) {
		this.courceteacher_evaluatemethodtxt = courceteacher_evaluatemethodtxt;
	}

	public boolean isMainteacher_canevaluate() {
		return mainteacher_canevaluate;
	}

	public void setMainteacher_canevaluate(boolean mainteacher_canevaluate) {
		this.mainteacher_canevaluate = mainteacher_canevaluate;
	}

	public int getMainteacher_evaluatemethod() {
		return mainteacher_evaluatemethod;
	}

	public void setMainteacher_evaluatemethod(int mainteacher_evaluatemethod) {
		this.mainteacher_evaluatemethod = mainteacher_evaluatemethod;
	}

	public String getMainteacher_evaluatemethodtxt() {
		return mainteacher_evaluatemethodtxt;
	}

	public void setMainteacher_evaluatemethodtxt(
			String mainteacher_evaluatemethodtxt) {
		this.mainteacher_evaluatemethodtxt = mainteacher_evaluatemethodtxt;
	}

	public boolean isAdminteacher_canevaluate() {
		return adminteacher_canevaluate;
	}

	public void setAdminteacher_canevaluate(boolean adminteacher_canevaluate) {
		this.adminteacher_canevaluate = adminteacher_canevaluate;
	}

	public int getAdminteacher_evaluatemthod() {
		return adminteacher_evaluatemthod;
	}

	public void setAdminteacher_evaluatemthod(int adminteacher_evaluatemthod) {
		this.adminteacher_evaluatemthod = adminteacher_evaluatemthod;
	}

	public String getAdminteacher_evaluatemthodtxt() {
		return adminteacher_evaluatemthodtxt;
	}

	public void setAdminteacher_evaluatemthodtxt(
			String adminteacher_evaluatemthodtxt) {
		this.adminteacher_evaluatemthodtxt = adminteacher_evaluatemthodtxt;
	}

}
