/*
 * Serializable holder for one picture, so it can be written out with a serialized CircleItem.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

/**
 * A picture of a post or comment.
 */
public class PictureBean implements Serializable {
	private String id;
	private String isrc;
	/**
	 * picwidth and picheight are ints that stay 0 until set, so a layout that divides by them must
	 * guard against zero.
	 */
	private int picwidth;
	private int picheight;
	private String albid;
	private String classid;
	/**
	 * delete is a local boolean flag; its getter is isDelete, the bean form for booleans.
	 */
	private boolean delete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}


	public int getPicwidth() {
		return picwidth;
	}

	public void setPicwidth(int picwidth) {
		this.picwidth = picwidth;
	}


	public int getPicheight() {
		return picheight;
	}

	public void setPicheight(int picheight) {
		this.picheight = picheight;
	}


	public String getAlbid() {
		return albid;
	}

	public void setAlbid(String albid) {
		this.albid = albid;
	}


	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}


	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
