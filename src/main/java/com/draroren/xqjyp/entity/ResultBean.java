/*
 * Gson target for a bare status-and-message reply. Unlike StatusInfo, both fields start null.
 */
package com.draroren.xqjyp.entity;

/**
 * Plain {"status","info"} reply (Gson).
 */
public class ResultBean {
	private String status;
	private String info;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
