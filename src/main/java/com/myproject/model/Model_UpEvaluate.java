/*
 * Body for posting one evaluation to /api/info/upevaluate. With setters only, the caller fills the
 * fields that apply and the rest go out as defaults: zero for ints and false for ischeck, while
 * null arrays and strings are left out, as Gson skips nulls by default.
 */
package com.myproject.model;

/**
 * 上传评价请求，字段名即 JSON 键
 */
public class Model_UpEvaluate {
	private int itemid;
	private int typeid;
	private int evaluatemethod;
	private boolean ischeck;
	private int score;
	/**
	 * An array, so a single post can name several students at once.
	 */
	private int[] studentids;
	private String[] images;
	private String words;
	private String serviceposition;
	/**
	 * servicedate and servicelog carry the same names that Bean_Evaluates exposes and
	 * Adapter_Volunteer shows as date and log.
	 */
	private String servicedate;
	private String servicelog;
	private int itemlabel;
	private int fingerposition;

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public void setEvaluatemethod(int evaluatemethod) {
		this.evaluatemethod = evaluatemethod;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setStudentids(int[] studentids) {
		this.studentids = studentids;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public void setServiceposition(String serviceposition) {
		this.serviceposition = serviceposition;
	}

	public void setServicedate(String servicedate) {
		this.servicedate = servicedate;
	}

	public void setServicelog(String servicelog) {
		this.servicelog = servicelog;
	}

	public void setItemlabel(int itemlabel) {
		this.itemlabel = itemlabel;
	}

	public void setFingerposition(int fingerposition) {
		this.fingerposition = fingerposition;
	}
}
