/*
 * Gson target wrapping the news list with its status. The status stays a String, so any check
 * compares text rather than numbers.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * School website news list (Gson; status "1" = ok).
 */
public class WebsiteBean {
	private String status;
	private List<Website> data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public List<Website> getData() {
		return data;
	}

	public void setData(List<Website> data) {
		this.data = data;
	}
}
