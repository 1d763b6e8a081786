/*
 * A plain mutable record of one story in the story book lists: ids, title, cover image, publisher,
 * link, and a numeric date, with only getters and setters.
 */
package com.draroren.xqjyp.entity;

/**
 * A story of the story books (baby, class and story lists).
 */
public class StoryBean {
	private int id;
	private String title;
	private int pid;
	/**
	 * A long with no conversion applied, so its unit is whatever the filler supplies.
	 */
	private long date;
	private String image;
	private String publisher;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}


	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}


	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}


	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
