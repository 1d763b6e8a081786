/*
 * Plain holder for one event, with getters and setters only and no checks or derived values, so
 * each field holds whatever was last set, or 0 or null if never set.
 */
package com.draroren.xqjyp.entity;

/**
 * An event of the nursery (活动分享), filled from the activity list reply.
 */
public class ActionShareBean {
	private int id;
	private String title;
	private int nurseryid;
	private int is_baoming;
	/**
	 * startdate and enddate are raw long values; nothing here converts or compares them, so their
	 * unit is whatever the reply uses.
	 */
	private long startdate;
	private long enddate;
	private String picurl;
	private int cnt;
	private String name;
	/**
	 * url is kept apart from picurl, and nothing here builds one from the other.
	 */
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


	public int getNurseryid() {
		return nurseryid;
	}

	public void setNurseryid(int nurseryid) {
		this.nurseryid = nurseryid;
	}


	public int getIs_baoming() {
		return is_baoming;
	}

	public void setIs_baoming(int is_baoming) {
		this.is_baoming = is_baoming;
	}


	public long getStartdate() {
		return startdate;
	}

	public void setStartdate(long startdate) {
		this.startdate = startdate;
	}


	public long getEnddate() {
		return enddate;
	}

	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}


	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}


	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
