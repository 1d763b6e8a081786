/*
 * Holds one teacher's profile as fourteen String fields, each read and written only through its
 * own getter and setter pair. There is no validation, conversion or rule linking fields. Every
 * field starts null and keeps whatever the last setter call passed, so callers decide formats and
 * what counts as empty.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

/**
 * Java serialization can handle this class because all its fields are Strings. No serialVersionUID
 * is declared, so the runtime derives one from the class shape, and adding or renaming a field
 * changes it.
 */
public class Teacher implements Serializable{
	private String teacherId;//老师id
	private String teacherName;//老师姓名
	private String teacherAvatar;//老师头像
	private String teacherSex;//老师性别
	/**
	 * Stored as text, so leading zeros and symbols survive unchanged.
	 */
	private String teacherTelphone;//老师电话
	/**
	 * Stored as free text rather than a date type, so nothing here parses or checks its format;
	 * any date maths is left to callers.
	 */
	private String teacherBirthday;//老师生日
	private String teacherSummary;//个人简介
	private String teacherQQ;//老师QQ
	private String teacherWeibo;//老师微博
	private String teacherEmail;//老师邮箱
	private String teacherAddress;//老师地址
	private String teacherWeixin;//老师微信号
	private String teacherAlternate;
	private String teacherEducational;//学历
	
	/**
	 * The getX/setX names over each field x follow the JavaBean pattern that bean-based tools map
	 * by name, so renaming a method changes the property.
	 */
	public String getTeacherId() {
		return teacherId;
	}
	/**
	 * Like every setter here, stores the argument as is, including null or an empty string.
	 */
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTeacherAvatar() {
		return teacherAvatar;
	}
	public void setTeacherAvatar(String teacherAvatar) {
		this.teacherAvatar = teacherAvatar;
	}
	public String getTeacherSex() {
		return teacherSex;
	}
	public void setTeacherSex(String teacherSex) {
		this.teacherSex = teacherSex;
	}
	public String getTeacherTelphone() {
		return teacherTelphone;
	}
	public void setTeacherTelphone(String teacherTelphone) {
		this.teacherTelphone = teacherTelphone;
	}
	public String getTeacherBirthday() {
		return teacherBirthday;
	}
	public void setTeacherBirthday(String teacherBirthday) {
		this.teacherBirthday = teacherBirthday;
	}
	public String getTeacherSummary() {
		return teacherSummary;
	}
	public void setTeacherSummary(String teacherSummary) {
		this.teacherSummary = teacherSummary;
	}
	public String getTeacherQQ() {
		return teacherQQ;
	}
	public void setTeacherQQ(String teacherQQ) {
		this.teacherQQ = teacherQQ;
	}
	public String getTeacherWeibo() {
		return teacherWeibo;
	}
	public void setTeacherWeibo(String teacherWeibo) {
		this.teacherWeibo = teacherWeibo;
	}
	public String getTeacherEmail() {
		return teacherEmail;
	}
	public void setTeacherEmail(String teacherEmail) {
		this.teacherEmail = teacherEmail;
	}
	public String getTeacherAddress() {
		return teacherAddress;
	}
	public void setTeacherAddress(String teacherAddress) {
		this.teacherAddress = teacherAddress;
	}
	public String getTeacherWeixin() {
		return teacherWeixin;
	}
	public void setTeacherWeixin(String teacherWeixin) {
		this.teacherWeixin = teacherWeixin;
	}
	public String getTeacherAlternate() {
		return teacherAlternate;
	}
	public void setTeacherAlternate(String teacherAlternate) {
		this.teacherAlternate = teacherAlternate;
	}
	public String getTeacherEducational() {
		return teacherEducational;
	}
	public void setTeacherEducational(String teacherEducational) {
		this.teacherEducational = teacherEducational;
	}
	

}
