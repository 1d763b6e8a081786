/*
 * Plain holder for one knowledge article; every field is a String, kept as set with no parsing.
 */
package com.draroren.xqjyp.entity;

/**
 * A knowledge article.
 */
public class KnowledgeItem {
	private String id;
	private String title;
	private String date;
	private String detail;
	/**
	 * childAudio is stored apart from detail and is null until set, so callers must check it
	 * before playback.
	 */
	private String childAudio;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}


	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}


	public String getChildAudio() {
		return childAudio;
	}

	public void setChildAudio(String childAudio) {
		this.childAudio = childAudio;
	}
}
