/*
 * Plain holder for one ranked parent; the getters and setters store values as given.
 */
package com.draroren.xqjyp.entity;

/**
 * A parent in the story ranking.
 */
public class PeopleRateBean {
	private int parentsid;
	/**
	 * parentssex is an int that stays 0 until set, and nothing here maps it to text.
	 */
	private int parentssex;
	/**
	 * xing_avg is a float, so it can carry a fraction, and it is not rounded here.
	 */
	private float xing_avg;
	private String parentsname;
	private String parentsavatar;

	public int getParentsid() {
		return parentsid;
	}

	public void setParentsid(int parentsid) {
		this.parentsid = parentsid;
	}


	public int getParentssex() {
		return parentssex;
	}

	public void setParentssex(int parentssex) {
		this.parentssex = parentssex;
	}


	public float getXing_avg() {
		return xing_avg;
	}

	public void setXing_avg(float xing_avg) {
		this.xing_avg = xing_avg;
	}


	public String getParentsname() {
		return parentsname;
	}

	public void setParentsname(String parentsname) {
		this.parentsname = parentsname;
	}


	public String getParentsavatar() {
		return parentsavatar;
	}

	public void setParentsavatar(String parentsavatar) {
		this.parentsavatar = parentsavatar;
	}
}
