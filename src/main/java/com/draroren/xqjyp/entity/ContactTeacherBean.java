/*
 * Plain holder for one teacher contact; the contact details are stored as given strings, and
 * nothing here formats or validates them.
 */
package com.draroren.xqjyp.entity;

/**
 * A teacher the parent can chat with or call (prefs "contact_info").
 */
public class ContactTeacherBean {
	/**
	 * id is a long, so assigning it to an int id elsewhere needs an explicit narrowing cast.
	 */
	private long id;
	private String nurseryName;
	private String teacherAvatar;
	private String teacherEmail;
	private String teacherName;
	/**
	 * teacherTel is kept raw, so any dialing or display code must handle spaces, prefixes or null
	 * itself.
	 */
	private String teacherTel;
	private String teacherWeixin;
	/**
	 * userType is an int that stays 0 until set; no values are checked here.
	 */
	private int userType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public String getNurseryName() {
		return nurseryName;
	}

	public void setNurseryName(String nurseryName) {
		this.nurseryName = nurseryName;
	}


	public String getTeacherAvatar() {
		return teacherAvatar;
	}

	public void setTeacherAvatar(String teacherAvatar) {
		this.teacherAvatar = teacherAvatar;
	}


	public String getTeacherEmail() {
		return teacherEmail;
	}

	public void setTeacherEmail(String teacherEmail) {
		this.teacherEmail = teacherEmail;
	}


	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}


	public String getTeacherTel() {
		return teacherTel;
	}

	public void setTeacherTel(String teacherTel) {
		this.teacherTel = teacherTel;
	}


	public String getTeacherWeixin() {
		return teacherWeixin;
	}

	public void setTeacherWeixin(String teacherWeixin) {
		this.teacherWeixin = teacherWeixin;
	}


	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
