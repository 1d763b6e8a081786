/*
 * Gson target for one news item of the school website: id, picture link, date, title and page
 * link, all kept as the strings they arrive as, so the date is not parsed here.
 */
package com.draroren.xqjyp.entity;

/**
 * A news item of the school website (Gson).
 */
public class Website {
	private String id;
	private String picurl;
	private String date;
	private String title;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}


	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
