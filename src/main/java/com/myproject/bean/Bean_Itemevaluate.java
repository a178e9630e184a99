/*
 * Serializable evaluation item: id, name, two icon paths, a label code and the evaluations made on
 * it. Icon getters prefix the stored path with the RetrofitUtils base address each time they are
 * called. Adapter_Value reads the active icon for display and the evaluations array for its count.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Itemevaluate implements Serializable {
	private int itemid;
	private String itemname;
	private String activeicon;
	private String inactiveicon;
	private int itemlabel;
	/**
	 * Null until set; Adapter_Value shows null as zero and otherwise uses the array length, capped
	 * at 99.
	 */
	private Bean_Evaluates[] evaluates;

	/**
	 * Returns the server's base address plus the stored path. A null path gives the base followed by
	 * "null".
	 */
	public String getActiveicon() {
		return com.myproject.retrofit2.RetrofitUtils.getBaseUrl() + activeicon;
	}

	/**
	 * Keeps the bare path; getActiveicon adds the base address when it is read.
	 */
	public void setActiveicon(String activeicon) {
		this.activeicon = activeicon;
	}

	public String getInactiveicon() {
		// Same prefixing as getActiveicon, null included.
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

	public int getItemlabel() {
		return itemlabel;
	}

	public void setItemlabel(int itemlabel) {
		this.itemlabel = itemlabel;
	}

	public Bean_Evaluates[] getEvaluates() {
		return evaluates;
	}

	public void setEvaluates(Bean_Evaluates[] evaluates) {
		this.evaluates = evaluates;
	}

}
