/*
 * Plain holder for one child of the signed-in parent, filled field by field through its setters;
 * it parses and checks nothing.
 */
package com.draroren.xqjyp.entity;

/**
 * A child of the signed-in parent, filled by hand from the login reply's "childid" array.
 */
public class Children {
	/**
	 * childID and classId are ints that stay 0 until set, so a 0 cannot be told apart from a value
	 * that was never set.
	 */
	private int childID;
	private int classId;
	private String childName;
	/**
	 * childAvatar and childAvatarUrl are separate fields, and nothing here derives one from the
	 * other.
	 */
	private String childAvatar;
	private String childAvatarUrl;
	private String className;
	private String classType;
	private String jobName;
	/**
	 * A plain int; no range or meaning is enforced here.
	 */
	private int food;

	public int getChildID() {
		return childID;
	}

	public void setChildID(int childID) {
		this.childID = childID;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getChildAvatar() {
		return childAvatar;
	}

	public void setChildAvatar(String childAvatar) {
		this.childAvatar = childAvatar;
	}

	public String getChildAvatarUrl() {
		return childAvatarUrl;
	}

	public void setChildAvatarUrl(String childAvatarUrl) {
		this.childAvatarUrl = childAvatarUrl;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public int getFood() {
		return food;
	}

	public void setFood(int food) {
		this.food = food;
	}
}
