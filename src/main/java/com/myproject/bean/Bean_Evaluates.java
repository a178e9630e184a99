/*
 * Serializable record of one evaluation: a date, a flag for teacher evaluations, image paths,
 * words, an integer score, position and log text, and an integer finger position.
 * Bean_Itemevaluate holds an array of these, and Adapter_Value shows how many it holds.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Evaluates implements Serializable {
	private String servicedate;
	private boolean isteacherevaluate;
	/**
	 * Null until set; the getter returns the stored array, not a copy.
	 */
	private String[] images;
	private String words;
	/**
	 * Defaults to 0 when never set, so an unset score looks the same as a zero score.
	 */
	private int score;
	private String serviceposition;
	private String servicelog;
	private int fingerposition;

	public int getFingerposition() {
		return fingerposition;
	}

	public void setFingerposition(int fingerposition) {
		this.fingerposition = fingerposition;
	}

	public String getServicelog() {
		return servicelog;
	}

	public void setServicelog(String servicelog) {
		this.servicelog = servicelog;
	}

	public String getServiceposition() {
		return serviceposition;
	}

	public void setServiceposition(String serviceposition) {
		this.serviceposition = serviceposition;
	}

	public String getServicedate() {
		return servicedate;
	}

	public void setServicedate(String servicedate) {
		this.servicedate = servicedate;
	}

	/**
	 * Named with the "is" prefix followed by the field name, so the accessor name repeats "is".
	 */
	public boolean isIsteacherevaluate() {
		return isteacherevaluate;
	}

	public void setIsteacherevaluate(boolean isteacherevaluate) {
		this.isteacherevaluate = isteacherevaluate;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
