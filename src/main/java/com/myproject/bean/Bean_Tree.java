/*
 * Serializable triple of an integer apple value, a float score and an apple name, with plain
 * accessors.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Tree implements Serializable {

	private int applevalue;
	/**
	 * Float, unlike the integer apple value, so scores can carry fractions such as 4.5.
	 */
	private float score;
	private String applename;

	public int getApplevalue() {
		return applevalue;
	}

	public void setApplevalue(int applevalue) {
		this.applevalue = applevalue;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getApplename() {
		return applename;
	}

	public void setApplename(String applename) {
		this.applename = applename;
	}
}
