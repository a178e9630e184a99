/*
 * A course label with its evaluations. The two-argument constructor sets only id and name, leaving
 * evaluates null, which Adapter_FiveFingers checks before looping.
 */
package com.myproject.bean;

/**
 * 课程标签及其评价
 */
public class Bean_Label {
	private int label;
	private String labelname;
	private Bean_Evaluates[] evaluates;

	public Bean_Label() {
	}

	public Bean_Label(int label, String labelname) {
		this.label = label;
		this.labelname = labelname;
	}

	public int getLabel() {
		return label;
	}

	public String getLabelname() {
		return labelname;
	}

	public Bean_Evaluates[] getEvaluates() {
		return evaluates;
	}
}
