/*
 * Plain holder for one class of the parent; the setters store values as given and check nothing.
 */
package com.draroren.xqjyp.entity;

/**
 * A class the parent belongs to (current one and prefs "otherclass").
 */
public class ClassBean {
	private int classId;
	private String className;
	private String nurseryName;
	/**
	 * nurseryId is a String while classId is an int, so compare nurseryId with equals, not ==.
	 */
	private String nurseryId;
	/**
	 * type is a plain int that stays 0 until set.
	 */
	private int type;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}


	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}


	public String getNurseryName() {
		return nurseryName;
	}

	public void setNurseryName(String nurseryName) {
		this.nurseryName = nurseryName;
	}


	public String getNurseryId() {
		return nurseryId;
	}

	public void setNurseryId(String nurseryId) {
		this.nurseryId = nurseryId;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
