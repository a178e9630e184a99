/*
 * Serializable wrapper holding one teacher id, used as the element type of Bean_Content's teacher
 * array.
 */
package com.myproject.bean;

import java.io.Serializable;

public class Bean_Courceteachers implements Serializable {
	private int teacherid;

	public int getTeacherid() {
		return teacherid;
	}

	public void setTeacherid(int teacherid) {
		this.teacherid = teacherid;
	}

}
