/*
 * Holder for one teacher comment about the child; every scalar field is a String, including id and
 * date, so no number or date parsing happens here.
 */
package com.draroren.xqjyp.entity;

import java.util.ArrayList;

/**
 * A teacher's comment about the child, with pictures.
 */
public class Comment {
	private String id;
	private String teacherName;
	private String detail;
	private String date;
	/**
	 * The field and its accessors are spelled avartar, so any name-based mapping must use that
	 * exact spelling.
	 */
	private String avartar;
	/**
	 * An ArrayList rather than a List, and null until set.
	 */
	private ArrayList<PictureBean> childpic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}


	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}


	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}


	public String getAvartar() {
		return avartar;
	}

	public void setAvartar(String avartar) {
		this.avartar = avartar;
	}


	public ArrayList<PictureBean> getChildpic() {
		return childpic;
	}

	public void setChildpic(ArrayList<PictureBean> childpic) {
		this.childpic = childpic;
	}
}
